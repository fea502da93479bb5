/*
 * Two tax kinds, Addition and Discount, exposing integer codes 0 and 1.
 */
package com.soltenix.ameendistribution.enums;

public enum TaxType {

    Addition(0), Discount(1);
    private final int value;
    TaxType(int i) {
        value = i;
    }
    public int getValue() {
        return value;
    }
}
