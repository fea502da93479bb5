/*
 * Flat row holding one material's stock together with its name, group, selected price and units,
 * filled column by column by MaterialStock.GetMatWithGroups.
 */
package com.soltenix.ameendistribution.data;

public class MaterialStockInfo {

    public String MatGuid;
    public String MatName;
    public String GroupName;
    public String MatCode;
    public double Qty;
    public double InQty;
    public double OutQty;
    public double CurQty;
    public double Price;
    public String Unity;
    public String Unit2;
    public String Unit3;
    public int DefUnit;
    public float FactUnit2;
    public float FactUnit3;

}
