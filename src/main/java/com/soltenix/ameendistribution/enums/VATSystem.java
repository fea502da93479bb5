/*
 * Three VAT modes, None, VAT and TTC, exposing integer codes 0, 1 and 2.
 */
package com.soltenix.ameendistribution.enums;

public enum VATSystem {
    None(0),
    VAT(1),
    TTC(2);

    private final int value;

    VATSystem(int i) {
        this.value = i;
    }

    public int getValue() {
        return value;
    }
}
