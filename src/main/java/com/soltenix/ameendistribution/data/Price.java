/*
 * Serializable holder pairing a price type number with its display name and amount.
 */
package com.soltenix.ameendistribution.data;

import java.io.Serializable;

public class Price implements Serializable {
    public int priceType =0;
    public String name="";
    public double value=0;
    public Price(int ptype, String pname,double pvalue ){
        priceType= ptype;
        name=pname;
        value= pvalue;
    }
}
