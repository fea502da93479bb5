package com.soltenix.ameendistribution.data;

/**
 * One phone number row of PhoneExpandableListAdapter.
 */
public class ExpandableListViewEditTextValues {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
