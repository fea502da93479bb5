/*
 * Declares a public class with no members in the service package.
 */
package com.soltenix.ameendistribution.service;

public class ApiClient {

}
