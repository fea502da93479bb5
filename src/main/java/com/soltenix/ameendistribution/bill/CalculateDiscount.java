/*
 * Declares CalculateDiscount as a class with no fields or methods.
 */
package com.soltenix.ameendistribution.bill;

public class CalculateDiscount {
}
