/*
 * Pairs a group title with its list of phone number rows. The constructor sets both once and the
 * getters return them as stored, so a caller editing the returned list changes this group's rows.
 */
package com.soltenix.ameendistribution.data;

import java.util.ArrayList;

/**
 * A titled group of phone number rows in PhoneExpandableListAdapter.
 */
public class ExpandableListViewHeaderListItemModel {
    private String title;
    private ArrayList<ExpandableListViewEditTextValues> arrayList;

    public ExpandableListViewHeaderListItemModel(String title, ArrayList<ExpandableListViewEditTextValues> arrayList) {
        this.title = title;
        this.arrayList = arrayList;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<ExpandableListViewEditTextValues> getArrayList() {
        return arrayList;
    }
}
