/*
 * Declares IBillPresenter as an interface with no methods.
 */
package com.soltenix.ameendistribution.bill;

public interface IBillPresenter {
}
