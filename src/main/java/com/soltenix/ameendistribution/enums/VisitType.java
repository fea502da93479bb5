package com.soltenix.ameendistribution.enums;

public enum VisitType {
    /**
     * One-letter markers appended once each to GlobalClass.temptypeOfVisit and kept as the
     * customer's LastVisitType, so they must stay single distinct characters.
     */
    IsBill("B"), ISEntry("E"), ISUnSales("U");
    private final String value;
    VisitType(String s) {
        value = s;
    }
    public String getValue() {
        return value;
    }
}
