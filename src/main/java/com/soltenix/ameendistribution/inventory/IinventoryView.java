/*
 * Callbacks that deliver inventory results to the screen: group rows with an item count and total,
 * raw stock records with the chosen view type, and material or material-with-group rows as string
 * maps with a count and four sums. Each callback also receives the progress dialog opened for the
 * load.
 */
package com.soltenix.ameendistribution.inventory;

import android.app.ProgressDialog;

import com.soltenix.ameendistribution.data.InventoryOptions;
import com.soltenix.ameendistribution.data.MaterialStockInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface IinventoryView {

    void OnGetGroupItems(int totalItemCount, double total, List<HashMap<String, String>> list, ProgressDialog progressDialog);
    void OnGetMaterialStockInfo(ArrayList<MaterialStockInfo> materialStockInfo, ProgressDialog pDialog,InventoryOptions.ViewType viewType);

    void onGetMaterialInventorylst(List<HashMap<String, String>> list, int TotalCount, double Sum0, double Sum1, double Sum2, double Sum3, ProgressDialog progressDialog);

    void onGetMatWithGroupInventoryList(List<HashMap<String, String>> list, int TotalCount, double Sum0, double Sum1, double Sum2, double Sum3, ProgressDialog progressDialog);
}
