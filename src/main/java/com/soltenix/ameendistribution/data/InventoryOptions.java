/*
 * Holds editable inventory-view settings with defaults; clone gives a copy that can be changed
 * without affecting the original.
 */
package com.soltenix.ameendistribution.data;

public class InventoryOptions implements Cloneable {
    public enum ViewType {
        ShowMaterials,
        ShowGroups,
        ShowMaterialsWithGroups
    }
    public int sortBy = 0;
    public int unitIndex = 0;
    public int priceTypePosition = 0;
    public String storeGuid = "";
    public int priceType = 0;
    public boolean hide_empty_Products = true;
    public boolean hide_empty_Qty = true;
    public boolean hide_empty_Current_Qty = true;
    public ViewType viewType = ViewType.ShowMaterials;

    /**
     * Object.clone copies field by field, and every field is a primitive, a String or an enum
     * constant, so the copies share nothing mutable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
