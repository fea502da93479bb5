/*
 * Turns material stock records into display rows for the inventory screen and returns them to the
 * view through its callbacks. LoadDataFromDataBase fetches records through MaterialStock and
 * passes them to the view's OnGetMaterialStockInfo. The three list builders take such records and
 * convert quantities into a chosen unit. They format each row as strings in a HashMap keyed by
 * column name, sum the totals, and report rows, count and totals to the view. Every callback also
 * receives the caller's progress dialog, which this class never shows or dismisses itself.
 */
package com.soltenix.ameendistribution.inventory;

import android.app.ProgressDialog;
import android.content.Context;

import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.InventoryOptions;
import com.soltenix.ameendistribution.data.MaterialStock;
import com.soltenix.ameendistribution.data.MaterialStockInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InventoryPresenter implements IinventoryPresenter {
    /**
     * The view doubles as the Android Context, because ShowProgressDialog and LoadDataFromDataBase
     * cast it to Context. The constructor ensures this by accepting only an InventoryActivity.
     */
    IinventoryView view;
    public InventoryPresenter(InventoryActivity view){
        this.view=view;
    }

    /**
     * Builds the dialog on the view's context and only sets its message. Showing and dismissing it
     * are left to the caller and to the view callbacks that later receive it.
     */
    @Override
    public ProgressDialog ShowProgressDialog(String message) {
        ProgressDialog progressDialog=new ProgressDialog((Context) view);
        progressDialog.setMessage(message);

        return progressDialog;
    }

    /**
     * Runs the stock query synchronously on the calling thread, with an empty string as the second
     * argument. It then forwards the records, the same dialog and inventoryOptions.viewType to the
     * view.
     */
    @Override
    public void LoadDataFromDataBase(InventoryOptions inventoryOptions, ProgressDialog progressDialog) {
        ArrayList<MaterialStockInfo> result = MaterialStock.GetMatWithGroups((Context) view, "", inventoryOptions);
        view.OnGetMaterialStockInfo(result,progressDialog,inventoryOptions.viewType);
    }

    /**
     * Produces one summary row per run of equal GroupName values, so the input must be sorted by
     * group; a group split into two runs yields two rows. Each CurQty is divided by FactUnit3 when
     * non-zero, otherwise by FactUnit2 when non-zero, otherwise taken as is. Example: A(24,
     * FactUnit3 12), A(5, no factors), B(10, FactUnit2 5) gives A = 2+5 = 7 when B is reached,
     * then B = 2 at the last index; the view gets item 2 and total 9.
     */
    @Override
    public void GetGroupItemLst(ArrayList<MaterialStockInfo> MaterialStockInfos,ProgressDialog progressDialog) {
        List<HashMap<String, String>> map = new ArrayList<>();
        Double GroupQtyTotal=0.0;

        String GroupName = "";
        // Seeding with the first group keeps the first record from closing an empty group. An
        // empty list skips the loop and reports zero groups and a zero total.
        if (MaterialStockInfos.size() > 0) {
            GroupName = MaterialStockInfos.get(0).GroupName;
        }
        int i =0;
        int item=0;
        double QtyGroupTotal=0.0;
        while (i < MaterialStockInfos.size()) {
            // A change of group closes the previous group's row before the current record is
            // added, so the current record's quantity starts the new group's total.
            if (!GroupName.equals(MaterialStockInfos.get(i).GroupName)) {
                HashMap<String, String> hashMap = new HashMap<>();
                item++;
                hashMap.put("Number", String.valueOf(item));
                hashMap.put("Name", GroupName);
                hashMap.put("Qty", GlobalClass.QtyDecimalFormat.format(GroupQtyTotal*GlobalClass.ZerAccuracyQty/GlobalClass.ZerAccuracyQty));
                QtyGroupTotal+=GroupQtyTotal;
                map.add(hashMap);
                GroupName = MaterialStockInfos.get(i).GroupName;
                GroupQtyTotal=0.0;
                }
            if(MaterialStockInfos.get(i).FactUnit3!=0)
                GroupQtyTotal=GroupQtyTotal+MaterialStockInfos.get(i).CurQty/MaterialStockInfos.get(i).FactUnit3;
            else if(MaterialStockInfos.get(i).FactUnit2!=0)
                GroupQtyTotal=GroupQtyTotal+MaterialStockInfos.get(i).CurQty/MaterialStockInfos.get(i).FactUnit2;
            else
                GroupQtyTotal=GroupQtyTotal+MaterialStockInfos.get(i).CurQty;
            // The last record closes the open group after its own quantity is added; without this
            // the final group would never be emitted. A single-record list therefore yields
            // exactly one row.
            if(i==MaterialStockInfos.size()-1){
                item++;
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("Name", GroupName);
                hashMap.put("Number", String.valueOf(item));
                hashMap.put("Qty", GlobalClass.QtyDecimalFormat.format(GroupQtyTotal*GlobalClass.ZerAccuracyQty/GlobalClass.ZerAccuracyQty));
                QtyGroupTotal+=GroupQtyTotal;
                map.add(hashMap);
                GroupName = MaterialStockInfos.get(i).GroupName;
                GroupQtyTotal=0.0;
            }

            i++;
        }
        // item is the number of group rows, and QtyGroupTotal is the sum of all group totals.
        view.OnGetGroupItems(item,QtyGroupTotal,map,progressDialog);

    }




    /**
     * Builds a flat list in which a header row holding only the group name precedes each run of
     * records that share a GroupName, followed by one row per material. Like GetGroupItemLst, it
     * relies on records being ordered by group. The list must not be empty, because the first
     * record is read before the loop and get(0) throws IndexOutOfBoundsException.
     */
    @Override
    public void GetMatWithGroupInventoryList(ArrayList<MaterialStockInfo> MaterialStockInfos,InventoryOptions inventoryOptions,int viewType,ProgressDialog progressDialog) {
        List<HashMap<String, String>> selist2 = new ArrayList<>();
        List<HashMap<String, String>> selist1 = new ArrayList<>();
        String strGroup = MaterialStockInfos.get(0).GroupName;
        HashMap<String, String> groupHeaderRow = new HashMap<>();
        groupHeaderRow.put("MatGuid", "");
        groupHeaderRow.put("Code", "");
        groupHeaderRow.put("Name", MaterialStockInfos.get(0).GroupName);
        groupHeaderRow.put("Unit", "");
        groupHeaderRow.put("Qty", "");
        groupHeaderRow.put("InQty", "");
        groupHeaderRow.put("OutQty", "");
        groupHeaderRow.put("CurQty", "");
        double countQty = 0;
        double countInQty = 0;
        double countOutQty = 0;
        double countCurrQty = 0;
        // Rows go into selist1 when viewType is 0 and into selist2 otherwise. Only the chosen list
        // is filled and passed to the view.
        if (viewType==0) {
            selist1.add(groupHeaderRow);
        } else {
            selist2.add(groupHeaderRow);
        }

        int Number = 0;
        for (int i = 0; i < MaterialStockInfos.size(); i++) {
            String str_Unit = "";
            int unit = 0;
            // A unitIndex of 0 means each material's own DefUnit. Asking for unit 2 or 3 when that
            // material has no factor for it falls back to unit 1, and any other value is used
            // directly.
            if (inventoryOptions.unitIndex == 0)
                unit = MaterialStockInfos.get(i).DefUnit;
            else if (inventoryOptions.unitIndex == 2 && MaterialStockInfos.get(i).FactUnit2 == 0)
                unit = 1;
            else if (inventoryOptions.unitIndex == 3 && MaterialStockInfos.get(i).FactUnit3 == 0)
                unit = 1;
            else unit = inventoryOptions.unitIndex;
            str_Unit = String.valueOf(MaterialStockInfos.get(i).Unity);
            HashMap<String, String> hashMap = new HashMap<>();

            // a new group starts: add a header row carrying only the group name
            if (!strGroup.equals(MaterialStockInfos.get(i).GroupName)) {
                strGroup = MaterialStockInfos.get(i).GroupName;
                hashMap.put("MatGuid", "");
                hashMap.put("Code", "");
                hashMap.put("Name", MaterialStockInfos.get(i).GroupName);
                hashMap.put("Unit", "");
                hashMap.put("Qty", "");
                hashMap.put("InQty", "");
                hashMap.put("OutQty", "");
                hashMap.put("CurQty", "");
                hashMap.put("Number", "");

                if (viewType==0)
                    selist1.add(hashMap);
                else
                    selist2.add(hashMap);
                // A fresh map keeps the material row separate from the header row just added.
                hashMap = new HashMap<>();
            }
            double unitFactor = 1;
            // Number counts material rows only; header rows carry an empty Number.
            Number++;
            hashMap.put("Code", MaterialStockInfos.get(i).MatCode);
            hashMap.put("Name", MaterialStockInfos.get(i).MatName);
            // Unit 2 or 3 divides quantities by that unit's factor and labels the row with Unit2
            // or Unit3; any other unit keeps factor 1 and the Unity label. Example: Qty 36 with
            // FactUnit2 12 and unit 2 shows 3.
            if (unit == 2) {
                unitFactor = MaterialStockInfos.get(i).FactUnit2;
                str_Unit = String.valueOf(MaterialStockInfos.get(i).Unit2);
            } else if (unit == 3) {
                unitFactor = MaterialStockInfos.get(i).FactUnit3;
                str_Unit = String.valueOf(MaterialStockInfos.get(i).Unit3);
            }
            // A zero factor can still arrive here, for instance when DefUnit is 2 but FactUnit2 is
            // 0. It is reset to 1 to avoid dividing by zero.
            if(unitFactor==0) unitFactor=1;

            hashMap.put("Number", String.valueOf(Number));
            hashMap.put("Unit", str_Unit);
            hashMap.put("MatGuid",   MaterialStockInfos.get(i).MatGuid);
            // Price is formatted as stored and is not scaled by the unit factor, unlike the four
            // quantity columns.
            hashMap.put("Price",GlobalClass.PriceDecimalFormat.format(MaterialStockInfos.get(i).Price));
            hashMap.put("Qty", GlobalClass.QtyDecimalFormat.format(MaterialStockInfos.get(i).Qty / unitFactor*GlobalClass.ZerAccuracyQty/GlobalClass.ZerAccuracyQty));
            hashMap.put("InQty", GlobalClass.QtyDecimalFormat.format(MaterialStockInfos.get(i).InQty / unitFactor*GlobalClass.ZerAccuracyQty/GlobalClass.ZerAccuracyQty));
            hashMap.put("OutQty", GlobalClass.QtyDecimalFormat.format(MaterialStockInfos.get(i).OutQty / unitFactor*GlobalClass.ZerAccuracyQty/GlobalClass.ZerAccuracyQty));
            hashMap.put("CurQty", GlobalClass.QtyDecimalFormat.format(MaterialStockInfos.get(i).CurQty / unitFactor*GlobalClass.ZerAccuracyQty/GlobalClass.ZerAccuracyQty));
            // Totals add the converted, unformatted quantities, so they follow the same per-row
            // unit choice as the displayed values.
            countQty = countQty + (MaterialStockInfos.get(i).Qty / unitFactor);
            countInQty = countInQty + (MaterialStockInfos.get(i).InQty / unitFactor);
            countOutQty = countOutQty + (MaterialStockInfos.get(i).OutQty / unitFactor);
            countCurrQty = countCurrQty + (MaterialStockInfos.get(i).CurQty / unitFactor);

            if (viewType==0)
                selist1.add(hashMap);
            else
                selist2.add(hashMap);



        }



        // The count passed is the number of records, not of list rows, so header rows are not
        // counted.
        if (viewType==0) {
            view.onGetMatWithGroupInventoryList(selist1,MaterialStockInfos.size(),countQty,countInQty,countOutQty,countCurrQty,progressDialog);
        } else {
            view.onGetMatWithGroupInventoryList(selist2,MaterialStockInfos.size(),countQty,countInQty,countOutQty,countCurrQty,progressDialog);

        }

    }



    /**
     * Uses the same unit selection and per-row conversion as the grouped list, but adds no group
     * headers, and rows are numbered from 1 by position. An empty list is accepted and reports no
     * rows and zero totals.
     */
    @Override
    public void GetMatInventoryList(ArrayList<MaterialStockInfo> MaterialInventoryInfos,InventoryOptions inventoryOptions,ProgressDialog progressDialog) {
        List<HashMap<String, String>> selist2 = new ArrayList<>();
        int Number;
        double countQty = 0;
        double countInQty = 0;
        double countOutQty = 0;
        double countCurrQty = 0;
        for (int i = 0; i < MaterialInventoryInfos.size(); i++) {
            String str_Unit = "";
            int unit = 0;
            if (inventoryOptions.unitIndex == 0)
                unit = MaterialInventoryInfos.get(i).DefUnit;
            else if (inventoryOptions.unitIndex == 2 && MaterialInventoryInfos.get(i).FactUnit2 == 0)
                unit = 1;
            else if (inventoryOptions.unitIndex == 3 && MaterialInventoryInfos.get(i).FactUnit3 == 0)
                unit = 1;
            else unit = inventoryOptions.unitIndex;
            str_Unit = String.valueOf(MaterialInventoryInfos.get(i).Unity);
            HashMap<String, String> hashMap = new HashMap<>();

            double unitFactor = 1;
            hashMap.put("Code", MaterialInventoryInfos.get(i).MatCode);
            hashMap.put("Name", MaterialInventoryInfos.get(i).MatName);
            if (unit == 2) {
                unitFactor = MaterialInventoryInfos.get(i).FactUnit2;
                str_Unit = String.valueOf(MaterialInventoryInfos.get(i).Unit2);
            } else if (unit == 3) {
                unitFactor = MaterialInventoryInfos.get(i).FactUnit3;
                str_Unit = String.valueOf(MaterialInventoryInfos.get(i).Unit3);
            }
            if(unitFactor==0) unitFactor=1;
            Number = i + 1;
            hashMap.put("MatGuid",   MaterialInventoryInfos.get(i).MatGuid);
            hashMap.put("Number", String.valueOf(Number));
            hashMap.put("Unit", str_Unit);
            hashMap.put("Price",GlobalClass.PriceDecimalFormat.format(MaterialInventoryInfos.get(i).Price));
            hashMap.put("Qty", GlobalClass.QtyDecimalFormat.format( MaterialInventoryInfos.get(i).Qty / unitFactor*GlobalClass.ZerAccuracyQty/GlobalClass.ZerAccuracyQty));
            hashMap.put("InQty",GlobalClass.QtyDecimalFormat.format(MaterialInventoryInfos.get(i).InQty / unitFactor*GlobalClass.ZerAccuracyQty/GlobalClass.ZerAccuracyQty));
            hashMap.put("OutQty", GlobalClass.QtyDecimalFormat.format( MaterialInventoryInfos.get(i).OutQty / unitFactor*GlobalClass.ZerAccuracyQty/GlobalClass.ZerAccuracyQty));
            hashMap.put("CurQty", GlobalClass.QtyDecimalFormat.format( MaterialInventoryInfos.get(i).CurQty / unitFactor*GlobalClass.ZerAccuracyQty/GlobalClass.ZerAccuracyQty));
            countQty = countQty + (MaterialInventoryInfos.get(i).Qty / unitFactor);
            countInQty = countInQty + (MaterialInventoryInfos.get(i).InQty / unitFactor);
            countOutQty = countOutQty + (MaterialInventoryInfos.get(i).OutQty / unitFactor);
            countCurrQty = countCurrQty + (MaterialInventoryInfos.get(i).CurQty / unitFactor);
            selist2.add(hashMap);

        }
        // Here the record count equals the row count, since each record yields exactly one row.
        view.onGetMaterialInventorylst(selist2,MaterialInventoryInfos.size(),countQty,countInQty,countOutQty,countCurrQty,progressDialog);

    }








}
