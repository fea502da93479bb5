package com.soltenix.ameendistribution.enums;

public enum ValueType {
    /**
     * The SalesTax ValueType code of a tax charged as a percent of the bill. Any other code is a
     * fixed amount added once per bill.
     */
    Percent(0);
    private final int value;
    ValueType(int i) {
        value = i;
    }
    public int getValue() {
        return value;
    }
}
