/*
 * Serializable item holding a product or group GUID, its name, a quantity, a unit selector, up to
 * three unit names and the conversion factors for units 2 and 3.
 */
package com.soltenix.ameendistribution.data;

import java.io.Serializable;

public class ProItem implements Serializable{

    public String   ProductOrGroupGuid;
    public String   ProductName;
    public double   Quantity;
    public int      Unity;
    public String   Unit1Name;
    public String   Unit2Name;
    public String   Unit3Name;
    public double   Unit2Fact;
    public double   Unit3Fact;

    public ProItem(String proGuid,String proName,double quantity,int unity,String unit1Name,String unit2Name,String unit3Name, double unit2Fact, double unit3Fact){

        this.ProductOrGroupGuid=proGuid;
        this.ProductName=proName;
        this.Quantity=quantity;
        this.Unity=unity;
        this.Unit1Name=unit1Name;
        this.Unit2Name=unit2Name;
        this.Unit3Name=unit3Name;
        this.Unit2Fact=unit2Fact;
        this.Unit3Fact=unit3Fact;

    }

    /**
     * Leaves strings null and numbers zero so callers can fill the public fields directly.
     */
    public ProItem(){

    }
}
