/*
 * Contract for loading inventory data from stock records and InventoryOptions. The caller first
 * gets a dialog from ShowProgressDialog and then passes it into a loading call. The options dialog
 * does exactly this with LoadDataFromDataBase, and each list method takes the dialog as well.
 */
package com.soltenix.ameendistribution.inventory;

import android.app.ProgressDialog;

import com.soltenix.ameendistribution.data.InventoryOptions;
import com.soltenix.ameendistribution.data.MaterialStockInfo;

import java.util.ArrayList;

public interface IinventoryPresenter {
    void GetMatInventoryList(ArrayList<MaterialStockInfo> matGlobal, InventoryOptions inventoryOptions, ProgressDialog progressDialog);
    void GetGroupItemLst(ArrayList<MaterialStockInfo> matGlobal, ProgressDialog progressDialog);
    void GetMatWithGroupInventoryList(ArrayList<MaterialStockInfo> materialStockInfo, InventoryOptions inventoryOptions, int StGuid, ProgressDialog progressDialog);
    void LoadDataFromDataBase(InventoryOptions inventoryOptions, ProgressDialog progressDialog);
    ProgressDialog ShowProgressDialog(String message);
}
