/*
 * An IBillPresenter implementation that declares no members of its own.
 */
package com.soltenix.ameendistribution.bill;

public class BillPresenter implements IBillPresenter {

}
