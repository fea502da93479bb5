/*
 * Declares a public interface with no methods in the service package.
 */
package com.soltenix.ameendistribution.service;

public interface ApiInterface {

}
