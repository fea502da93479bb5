/*
 * Shows the stock of one store as a plain list of materials, as materials under group heading
 * rows, or as one total row per group, and can share or print the material rows as a rendered page
 * image. onCreate reads the saved options and the first store, picks the adapters for the view
 * type and asks the presenter to load stock from the local database. The presenter answers through
 * OnGetMaterialStockInfo and then one of the list callbacks, which replace the row lists, fill the
 * total labels and dismiss the progress dialog. onResume, when the distributor may use the network
 * and the app works online, refreshes the local stock table on a background thread and then
 * reloads. The row lists MatItemsList and GroupItemsList and the three check flags are read by
 * search, sharing and printing, so they must match the current view before those run.
 */
package com.soltenix.ameendistribution.inventory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.InventoryGroupItemsAdapter;
import com.soltenix.ameendistribution.adapters.InventoryHeaderGroupItemsAdapter;
import com.soltenix.ameendistribution.adapters.InventoryHeaderMatItemsAdapter;
import com.soltenix.ameendistribution.adapters.InventoryMatItemsAdapter;
import com.soltenix.ameendistribution.core.DeviceUuidFactory;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Distributor;
import com.soltenix.ameendistribution.data.InventoryOptions;
import com.soltenix.ameendistribution.data.MaterialStock;
import com.soltenix.ameendistribution.data.MaterialStockInfo;
import com.soltenix.ameendistribution.data.Price;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.SerialNumber;
import com.soltenix.ameendistribution.data.Store;
import com.soltenix.ameendistribution.printing.Printing;
import com.soltenix.ameendistribution.service.DistributionServiceClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;

/**
 * Implements IinventoryView so the presenter can hand results back through the On... callbacks,
 * and the query listener so the search box can filter the rows on each keystroke.
 */
public class InventoryActivity extends Activity implements SearchView.OnQueryTextListener, IinventoryView
{
    /**
     * lvInventory holds the data rows, while lvHeaderInventory only ever gets a header adapter for
     * the column titles.
     */
    ListView lvInventory;
    ListView lvHeaderInventory;
    /**
     * The four material totals and the count label are written by FillMatInventoryListView,
     * FillMatWithGroupInventoryListView and SetToatalQtys; tvCurQtyTotal_group and number_group
     * belong to the group view.
     */
    TextView tvCurQtyTotal;
    TextView tvInQtyTotal;
    TextView tvOutQtyTotal;
    TextView tvQtyLoadTotal;
    TextView number;
    TextView number_group;
    TextView tvCurQtyTotal_group;
    /**
     * Footer panels toggled so that only one is visible; the long-click handler treats Tab_Group
     * being GONE as the sign that the rows are materials.
     */
    LinearLayout Tab_Group;
    LinearLayout Tab_Material;
    TextView tvDistributorName;
    InventoryGroupItemsAdapter groupItemsAdapter;
    InventoryHeaderGroupItemsAdapter headergroupItemsAdapter;
    /**
     * Raw stock rows from the presenter; null until the first non-empty result arrives, which is
     * why the material-with-group search checks it for null.
     */
    ArrayList<MaterialStockInfo> materialStockInfoList;
    SearchView editsearch;
    TextView tvDate;
    InventoryHeaderMatItemsAdapter headerItemsAdapter;
    InventoryMatItemsAdapter matItemsAdapter;
    /**
     * Loaded in onCreate before GetInventoryOptions, which takes its first entry as the default
     * store.
     */
    ArrayList<Store> AllStore;
    /**
     * Device UUID string set in IniliazeUI and passed to
     * DistributionServiceClient.InitMatOfDistributor during the refresh in onResume.
     */
    private String di;
    /**
     * The same object is handed to InventoryOptionsFragment by reference, so changes made in that
     * fragment are seen here without copying back.
     */
    InventoryOptions inventoryOptions;
    IinventoryPresenter presenter;
   /**
    * Drawing cursor for ExportToBitmap; y is reset to 0 at the start of each export because these
    * fields outlive a single call.
    */
   public int y = 0;
    public int x ;

    /**
     * Material rows read by the material adapters, by search, by the print menu check and by
     * ExportToBitmap for both page height and row loop; each row maps keys such as Number, Code,
     * Name, Unit, Price, Qty, InQty, OutQty, CurQty and MatGuid to display strings.
     */
    List<HashMap<String, String>> MatItemsList = new ArrayList<>();
    List<HashMap<String, String>> GroupItemsList = new ArrayList<>();
    /**
     * setHeaderList leaves exactly one of these three flags true, and onQueryTextChange uses them
     * to choose how to filter; the initial values match the plain material view.
     */
    boolean check_ShowGroup = false;
    boolean check_ShowMaterial = true;
    boolean check_ShowMat_Grp = false;


    /**
     * The steps run in a fixed order: IniliazeUI reads GlobalClass.Distributor_2, so it must
     * already be set when the activity starts; AllStore must be loaded before GetInventoryOptions
     * picks the first store; setHeaderList then fixes adapters, flags and priceType before the
     * load starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_activity);
        IniliazeUI(); //Initilize XML Elements

        presenter = new InventoryPresenter(this);

         AllStore = Store.GetAllStore(this);
        inventoryOptions = GetInventoryOptions();

        setHeaderList(inventoryOptions);

        CheckUsing_CanUseGPRS();

        // Long press opens the serial numbers of a material only while material rows are shown;
        // the row tag is the InventoryMatItemsAdapter holder, so this cast depends on that adapter
        // being the one attached.
        lvInventory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                if (Tab_Group.getVisibility() == View.GONE)
                {
                    InventoryMatItemsAdapter.View_Holder viewHolder = (InventoryMatItemsAdapter.View_Holder) view.getTag();
                    if (viewHolder != null)
                    {
                        String guid = viewHolder.Guid;
                        String matName = viewHolder.tvName.getText().toString();

                        // An empty Guid means there is no material to look up, so no dialog is
                        // shown.
                        if (!guid.isEmpty()) ShowDialogSerialNumber(guid, matName);
                    }
                }

                // Returning false leaves the long press unconsumed, as Android defines for this
                // listener.
                return false;
            }
        });


        // The dialog shown here travels through the presenter and is dismissed by whichever
        // callback ends the load.
        ProgressDialog progress = presenter.ShowProgressDialog(getResources().getString(R.string.please_wait));
        progress.show();
        presenter.LoadDataFromDataBase(inventoryOptions, progress);

    }

    /**
     * Chooses the header and row adapters by view type and sets the search flags.
     * ShowMaterialsWithGroups and the default branch build the same adapters and differ only in
     * the flags; only the default branch switches the footer tabs, the others leave that to the
     * fill methods or to OnGetMaterialStockInfo. Also resolves the price type from the
     * distributor's price list.
     */
    private void setHeaderList(InventoryOptions inventoryOptions)
    {
        if (inventoryOptions.viewType == InventoryOptions.ViewType.ShowMaterialsWithGroups)
        {
            headerItemsAdapter = new InventoryHeaderMatItemsAdapter(this, 7);
            lvHeaderInventory.setAdapter(headerItemsAdapter);

            matItemsAdapter = new InventoryMatItemsAdapter(InventoryActivity.this, MatItemsList, 7);
            lvInventory.setAdapter(matItemsAdapter);
            matItemsAdapter.notifyDataSetChanged();

            check_ShowGroup = false;
            check_ShowMat_Grp = true;
            check_ShowMaterial = false;

        }
        else if (inventoryOptions.viewType == InventoryOptions.ViewType.ShowGroups)
        {
            headergroupItemsAdapter = new InventoryHeaderGroupItemsAdapter(this, 2);
            lvHeaderInventory.setAdapter(headergroupItemsAdapter);

            groupItemsAdapter = new InventoryGroupItemsAdapter(this, GroupItemsList, 2);
            lvInventory.setAdapter(groupItemsAdapter);
            groupItemsAdapter.notifyDataSetChanged();

            check_ShowGroup = true;
            check_ShowMat_Grp = false;
            check_ShowMaterial = false;

        }
        else
        {
            headerItemsAdapter = new InventoryHeaderMatItemsAdapter(this, 7);
            lvHeaderInventory.setAdapter(headerItemsAdapter);

            matItemsAdapter = new InventoryMatItemsAdapter(InventoryActivity.this, MatItemsList, 7);
            lvInventory.setAdapter(matItemsAdapter);
            matItemsAdapter.notifyDataSetChanged();

            check_ShowGroup = false;
            check_ShowMat_Grp = false;
            check_ShowMaterial = true;

            Tab_Group.setVisibility(View.GONE);
            Tab_Material.setVisibility(View.VISIBLE);

        }



        // Reloads the distributor when it or its price list is missing, so the lookup below has a
        // list to read.
        if (GlobalClass.Distributor_2 == null || GlobalClass.Distributor_2.ProductPrices == null)
        {
            GlobalClass.Distributor_2 = Distributor.Get(this);
        }
        // priceTypePosition must be a valid index into ProductPrices, otherwise get throws.
        inventoryOptions.priceType = GlobalClass.Distributor_2.ProductPrices.get(inventoryOptions.priceTypePosition).priceType;

    }


    /**
     * Android calls onResume after onCreate as well, so on first start both the local database
     * load and this network refresh run; the refresh only happens when the distributor may use
     * GPRS and the app works online.
     */
    @Override
    protected void onResume()
    {
        if (GlobalClass.Distributor_2.CanUseGPRS && GlobalClass.WorkOnline)
        {
            final ProgressDialog progress;
            progress = ProgressDialog.show(InventoryActivity.this, getResources().getString(R.string.please_wait),
                    getString(R.string.loading_stock), true);

            // Network calls run on a plain thread so the UI thread is not blocked; results return
            // through runOnUiThread because toasts, dialogs and presenter calls touch views.
            final Runnable r = new Runnable()
            {
                public void run()
                {

                    DistributionServiceClient.InitMatOfDistributor(di);
                    final JSONArray array = DistributionServiceClient.GetMaterialStock();
                    // The local stock table is wiped and refilled only when the server returned an
                    // array; a null result leaves the stored stock as it was and leads to the
                    // failure toast.
                    if (array != null)
                    {
                        MaterialStock.DeleteAll(InventoryActivity.this);
                        MaterialStock.SaveInDatabase(InventoryActivity.this, array);
                    }

                    InventoryActivity.this.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            // The first dialog is checked before dismissing, since the activity
                            // may have dismissed it already.
                            if (progress != null && progress.isShowing()) progress.dismiss();
                            if (array != null)
                            {
                                Toast.makeText(InventoryActivity.this, R.string.getting_stock_success, Toast.LENGTH_SHORT).show();

                                // A reload runs only when storeGuid is not the empty string.
                                if (!Objects.equals(inventoryOptions.storeGuid, ""))
                                {
                                    ProgressDialog progress = presenter.ShowProgressDialog(getResources().getString(R.string.please_wait));
                                    presenter.LoadDataFromDataBase(inventoryOptions, progress);

                                }

                            }
                            else
                            {
                                Toast.makeText(InventoryActivity.this, R.string.getting_stock_fail, Toast.LENGTH_LONG).show();
                            }

                        }
                    });

                }
            };

            new Thread(r).start();
        }
        super.onResume();
    }



    /**
     * Only warns through toasts; the returns end this method but onCreate carries on either way.
     * The offline warning takes precedence over the missing endpoint warning.
     */
    private void CheckUsing_CanUseGPRS()
    {
        if (GlobalClass.Distributor_2.CanUseGPRS)
        {
            if (!GlobalClass.WorkOnline)
            {
                Toast.makeText(this, R.string.can_not_use_offline_mode, Toast.LENGTH_LONG).show();
                return;
            }
            else if (GlobalClass.StaticCore.GetEndPointURL().length() == 0)
            {
                Toast.makeText(this, R.string.must_set_external_host_address, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    /**
     * Builds options from this activity's private preferences: the three hide flags default to
     * false, and storeGuid is set to the first store only when stores exist. Every other field
     * keeps the value InventoryOptions starts with.
     */
    private InventoryOptions GetInventoryOptions()
    {

        InventoryOptions options = new InventoryOptions();
          SharedPreferences pref =getPreferences(MODE_PRIVATE);
        options.hide_empty_Products =  pref.getBoolean("HideEmptyProductsCheck", false);
        options.hide_empty_Qty =  pref.getBoolean("HideEmptyProductsQty", false);
        options.hide_empty_Current_Qty =  pref.getBoolean("HideEmptyProductsCurrentQty", false);
                  if (AllStore.size()>0)  options.storeGuid= AllStore.get(0).StGuid;

        return options;
    }

    /**
     * Must run after setContentView because it looks up views from that layout; it also sets the
     * distributor name and the current date in the header.
     */
    private void IniliazeUI()
    {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Stored for the network refresh in onResume.
        di = new DeviceUuidFactory(this).getDeviceUuid().toString();
        GlobalClass.StaticCore.overrideActivityFonts(this, getWindow().getDecorView().getRootView());

        lvInventory = (ListView) findViewById(R.id.lvStoryInventory);
        lvHeaderInventory = (ListView) findViewById(R.id.lvHeaderStoryInventory);
        tvCurQtyTotal = (TextView) findViewById(R.id.tvCurQtyTotal);
        tvInQtyTotal = (TextView) findViewById(R.id.tvInQtyTotal);
        tvOutQtyTotal = (TextView) findViewById(R.id.tvOutQtyTotal);
        tvQtyLoadTotal = (TextView) findViewById(R.id.tvQtyLoadTotal);
        number = (TextView) findViewById(R.id.tvNo);
        number_group = (TextView) findViewById(R.id.tvNo_group);
        tvCurQtyTotal_group = (TextView) findViewById(R.id.tvQty_group);
        Tab_Group = (LinearLayout) findViewById(R.id.llInfo_group);
        Tab_Material = (LinearLayout) findViewById(R.id.llInfo);

        tvDistributorName = (TextView) findViewById(R.id.tvDistributorName);

        editsearch = (SearchView) findViewById(R.id.simpleSearchView);
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The search view reads its searchable configuration from this activity's component, and
        // this activity receives every query change.
        editsearch.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        editsearch.setIconifiedByDefault(true);
        editsearch.setOnQueryTextListener(this);

        tvDate = (TextView) findViewById(R.id.tvDate);


        // Dereferences GlobalClass.Distributor_2, which setHeaderList only reloads later.
        tvDistributorName.setText(GlobalClass.Distributor_2.getName());
        // Shows the current time, e.g. "05-03-2024    14:30" for that format.
        tvDate.setText(GlobalClass.StaticCore.DateToString(new Date(), "dd-MM-yyyy    HH:mm"));

    }

    // Show Dialog Serial Number
    private void ShowDialogSerialNumber(String matGuid, String matName)
    {
        ArrayList<SerialNumber> serialNumbers = SerialNumber.GetSerialNumberByProduct(this, matGuid);
        ArrayList<String> ListSerialNumber = SerialNumber.ConvertSerialNumberToString(serialNumbers);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, ListSerialNumber);
        if (ListSerialNumber.size() > 0)
            builder.setAdapter(adapter, null);
        else
            builder.setMessage(R.string.no_serial_number);
        // The title ends with the material name in parentheses, taken from the long-pressed row.
        builder.setTitle(getResources().getString(R.string.exportserialnumber) + " ( " + matName + " )");
        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * The item ids 0 to 3 are the values the switch in onOptionsItemSelected matches, so changing
     * one requires changing the other; all four are forced into the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuItem menuItem0 = menu.add(0, 0, 0, getResources().getString(R.string.share));
        menuItem0.setIcon(android.R.drawable.ic_menu_share);
        menuItem0.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem menuItem1 = menu.add(0, 1, 1, getResources().getString(R.string.select_data_to_sync));
        menuItem1.setIcon(R.drawable.ic_menu_check_list);
        menuItem1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem menuItem2 = menu.add(0, 2, 2, getResources().getString(R.string.print));
        menuItem2.setIcon(R.drawable.ic_menu_print);
        menuItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        MenuItem menuItem3 = menu.add(0, 3, 3, getResources().getString(R.string.close));
        menuItem3.setIcon(R.drawable.ic_menu_cancel);
        menuItem3.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case 0:
                Share();
                break;
            case 1:
                SelectOptions();
                break;
            case 2:
                // The Bluetooth checks apply only when a printer model is configured; with UNKNOWN
                // both are skipped and the confirmation appears directly.
                if (GlobalClass.printerModel != Printing.PrinterModel.UNKNOWN && !GlobalClass.StaticCore.IsSupportBluetooth())
                {
                    Toast.makeText(this, getResources().getString(R.string.bluetooth_not_supported), Toast.LENGTH_SHORT).show();
                }
                else if (GlobalClass.printerModel != Printing.PrinterModel.UNKNOWN && !GlobalClass.StaticCore.IsBluetoothEnabled())
                {
                    Toast.makeText(this, getResources().getString(R.string.bluetooth_not_enabled), Toast.LENGTH_SHORT).show();
                } else
                {
                    // Printing draws MatItemsList, so it is offered only when that list has rows;
                    // the group callbacks do not fill it, so in group view it holds whatever
                    // material rows were last delivered, if any.
                    if (MatItemsList.size() > 0)
                    {
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setTitle(getResources().getString(R.string.confirm));
                        alert.setMessage(getResources().getString(R.string.print_confirmation));
                        alert.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                print();

                            }
                        });

                        alert.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {}
                        });

                        AlertDialog alert1 = alert.create();
                        // The window must exist before its soft input mode can be set, which is
                        // why the dialog is created before show.
                        alert1.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                        alert1.show();

                    }

                }
                break;
            case 3:
                // Closes the activity.
                finish();
                break;


        }

        // Every item is reported as handled.
        return true;
    }

    /**
     * Renders the page image and turns it into a Uri through StaticCore.getImageUri; a null Uri
     * ends quietly with no chooser. Any failure is reported and its message shown as a toast.
     */
    private void Share()
    {
        try
        {

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            Uri _uri = GlobalClass.StaticCore.getImageUri(this, ExportToBitmap());
            if (_uri != null)
            {
                shareIntent.putExtra(Intent.EXTRA_STREAM, _uri);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_by)));
            }

        } catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The fragment receives the activity's own options object, so its edits apply to the next load
     * without any copy.
     */
    private void SelectOptions()
    {

        InventoryOptionsFragment optionsFragmentFragment = new InventoryOptionsFragment();
        optionsFragmentFragment.inventoryOptions = inventoryOptions;
        optionsFragmentFragment.show(getFragmentManager(), "inventoryOptions");
    }

    /**
     * Rebuilds the rows from the cached materialStockInfoList on the calling thread without going
     * through the presenter; if that list is still null the exception is caught and reported. For
     * ShowMaterials, FillMatInventoryListView attaches its own list and does not assign
     * MatItemsList, so search and printing keep reading the list the presenter last delivered.
     */
    protected void view(InventoryOptions inventoryOptions)
    {
        try
        {
            if (inventoryOptions.viewType == InventoryOptions.ViewType.ShowMaterialsWithGroups)
            {
                // Type 0 makes the fill method return its TempGroups list; the result is kept as
                // MatItemsList.
                MatItemsList = FillMatWithGroupInventoryListView(materialStockInfoList, inventoryOptions.unitIndex, inventoryOptions.priceTypePosition,0);
                matItemsAdapter = new InventoryMatItemsAdapter(this, MatItemsList, 7);
                lvInventory.setAdapter(matItemsAdapter);
                matItemsAdapter.notifyDataSetChanged();
            }
            else if (inventoryOptions.viewType == InventoryOptions.ViewType.ShowGroups)
            {
                GroupItemsList = FillGroupInventoryListView(materialStockInfoList);
                groupItemsAdapter = new InventoryGroupItemsAdapter(this, GroupItemsList, 2);
                lvInventory.setAdapter(groupItemsAdapter);
                groupItemsAdapter.notifyDataSetChanged();
            } else
            {
                FillMatInventoryListView(materialStockInfoList, inventoryOptions.unitIndex, inventoryOptions.priceTypePosition);
            }

        } catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();

        }

    }


    /**
     * Walks the rows in order and treats each run of equal GroupName values as one group, summing
     * current quantity in the largest unit with a non-zero factor. Rows must be ordered by group:
     * a name that returns after another group starts a second row. Example: groups A, A, B give
     * rows 1 A with the sum of two materials and 2 B with one material.
     */
    private List<HashMap<String, String>> FillGroupInventoryListView(ArrayList<MaterialStockInfo> materialStockInfoList)
    {
        List<HashMap<String, String>> tempList = new ArrayList<>();
        Tab_Group.setVisibility(View.VISIBLE);
        Tab_Material.setVisibility(View.GONE);
        int groupNumber = 0;
        Double totalGroupQty = 0d;
        double total = 0d;

        // Seeding with the first group name keeps the first iteration from closing an empty group.
        String oldItem = (materialStockInfoList.size() > 0) ? materialStockInfoList.get(0).GroupName : "";
         for (int i = 0; i < materialStockInfoList.size(); i++)
        {
            // A change of group closes the previous run: its row is added, its sum goes into the
            // grand total and the running sum restarts at zero.
            if (!oldItem.equals(materialStockInfoList.get(i).GroupName))
            {
                HashMap<String, String> map = new HashMap<>();
                groupNumber += 1;
                map.put("Number", String.valueOf(groupNumber));
                map.put("Name", oldItem);
                map.put("Qty", GlobalClass.QtyDecimalFormat.format(totalGroupQty * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));

                 total = total +  totalGroupQty;
                tempList.add(map);
                oldItem = materialStockInfoList.get(i).GroupName;
                 totalGroupQty = 0d;
            }
            // Conversion example: CurQty 24 with FactUnit3 0 and FactUnit2 12 adds 24 / 12 = 2;
            // with both factors 0 it adds 24 unchanged.
            if (materialStockInfoList.get(i).FactUnit3 != 0)
            {
                totalGroupQty = totalGroupQty + (materialStockInfoList.get(i).CurQty / materialStockInfoList.get(i).FactUnit3);
            }
            else if (materialStockInfoList.get(i).FactUnit2 != 0)
            {
                totalGroupQty = totalGroupQty + (materialStockInfoList.get(i).CurQty / materialStockInfoList.get(i).FactUnit2);
            }
            else
            {
                totalGroupQty = totalGroupQty + (materialStockInfoList.get(i).CurQty);
            }

            // The last row closes the final run. If the last row also starts a new group, the
            // previous group was already added above and this adds the one-material group.
            if (i == materialStockInfoList.size() - 1)
            {

                groupNumber += 1;
                HashMap<String, String> map = new HashMap<>();
                    map.put("Name", oldItem);
                    map.put("Number", String.valueOf(groupNumber));
                     map.put("Qty", GlobalClass.QtyDecimalFormat.format(totalGroupQty * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));

                total = total +  totalGroupQty;
                tempList.add(map);
                oldItem = materialStockInfoList.get(i).GroupName;
                totalGroupQty = 0d;


             }
        }
        // On empty input no rows are added and the total shows 0, while number_group keeps its
        // previous text because it is only set when at least one group exists.
        tvCurQtyTotal_group.setText(GlobalClass.QtyDecimalFormat.format(total));
        if(groupNumber>0)number_group.setText(String.valueOf(groupNumber));
        return tempList;
    }


    /**
     * Builds one row per material, numbered from 1, with quantities shown in the resolved unit,
     * then fills the totals in those same converted units and the count label. Example: unitIndex
     * 2, FactUnit2 12, CurQty 36 shows 3 in Unit2 and adds 3 to the current total.
     */
    private void FillMatInventoryListView(ArrayList<MaterialStockInfo> materialStockInfoList, int unitIndex, int priceType)
    {
        List<HashMap<String, String>> tempList = new ArrayList<>();
        double price;
        double unitFactor = 1;
        double totalQty = 0d;
        double totalInQty = 0d;
        double totalOutQty = 0d;
        double totalCurQty = 0d;
        for (int i = 0; i < materialStockInfoList.size(); i++)
        {
            // Unit choice: 0 takes the material's DefUnit; 2 or 3 fall back to unit 1 when that
            // unit's factor is 0; any other value is used as given. Example: unitIndex 3 with
            // FactUnit3 0 resolves to 1, so the factor is 1 and the base unit name stays.
            int tempUnitIndex = (unitIndex == 0) ? materialStockInfoList.get(i).DefUnit : ((unitIndex == 2 && materialStockInfoList.get(i).FactUnit2 == 0) ? 1 : ((unitIndex == 3 && materialStockInfoList.get(i).FactUnit3 == 0) ? 1 : unitIndex));
            String unity = String.valueOf(materialStockInfoList.get(i).Unity);
            HashMap<String, String> map = new HashMap<>();
            map.put("Code", materialStockInfoList.get(i).MatCode);
            map.put("Name", materialStockInfoList.get(i).MatName);
            if (tempUnitIndex == 2)
            {
                 unitFactor = materialStockInfoList.get(i).FactUnit2;
                unity = String.valueOf(materialStockInfoList.get(i).Unit2);
            }
            else if (tempUnitIndex == 3)
            {
               unitFactor = materialStockInfoList.get(i).FactUnit3;
                unity = String.valueOf(materialStockInfoList.get(i).Unit3);
            }
            else
            {
                unitFactor = 1;
            }
            map.put("MatGuid", materialStockInfoList.get(i).MatGuid);
            map.put("Number", String.valueOf(i + 1));
            map.put("Unit", unity);
            // The price is looked up for the resolved unit, and priceType here is the position in
            // the enabled price list, not a price number.
            price = getPrice(materialStockInfoList.get(i).MatGuid, tempUnitIndex, priceType);
            map.put("Price", GlobalClass.PriceDecimalFormat.format(price));
            map.put("Qty", GlobalClass.QtyDecimalFormat.format(materialStockInfoList.get(i).Qty / unitFactor * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
            map.put("InQty", GlobalClass.QtyDecimalFormat.format(materialStockInfoList.get(i).InQty / unitFactor * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
            map.put("OutQty", GlobalClass.QtyDecimalFormat.format(materialStockInfoList.get(i).OutQty / unitFactor * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
            map.put("CurQty", GlobalClass.QtyDecimalFormat.format(materialStockInfoList.get(i).CurQty / unitFactor * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));

            totalQty = totalQty + (materialStockInfoList.get(i).Qty / unitFactor);
            totalInQty = totalInQty + (materialStockInfoList.get(i).InQty / unitFactor);
            totalOutQty = totalOutQty + (materialStockInfoList.get(i).OutQty / unitFactor);
            totalCurQty = totalCurQty + (materialStockInfoList.get(i).CurQty / unitFactor);
            tempList.add(map);

        }

        // A new adapter over tempList is attached; MatItemsList itself is not replaced here.
        matItemsAdapter = new InventoryMatItemsAdapter(this, tempList, 7);
        lvInventory.setAdapter(matItemsAdapter);
        matItemsAdapter.notifyDataSetChanged();

        tvQtyLoadTotal.setText(GlobalClass.QtyDecimalFormat.format(totalQty * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
        tvInQtyTotal.setText(GlobalClass.QtyDecimalFormat.format(totalInQty * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
        tvOutQtyTotal.setText(GlobalClass.QtyDecimalFormat.format(totalOutQty * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
        tvCurQtyTotal.setText(GlobalClass.QtyDecimalFormat.format(totalCurQty * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
        if (materialStockInfoList != null) number.setText( materialStockInfoList.size() + "");

    }


    /**
     * Collects the distributor's enabled prices in order 1 to 6, naming each with the configured
     * name or a default string when the name is empty, then asks the product for the price of the
     * entry at position in the given unit. Returns 0 when the product is not found or no price is
     * enabled.
     */
    private double getPrice(String matGuid, int unitIndex, int position)
    {
        Product product;
        String strPrice1, strPrice2, strPrice3, strPrice4, strPrice5, strPrice6, tempLstPrice;
        List<Price> prices = new ArrayList<>();
        product = Product.Get(this, matGuid);
        if (product != null)
        {
            strPrice1 = GlobalClass.Distributor_2.Price1Name;
            if (strPrice1.equals("")) strPrice1 = getResources().getString(R.string.price_whole);
            strPrice2 = GlobalClass.Distributor_2.Price2Name;
            if (strPrice2.equals("")) strPrice2 = getResources().getString(R.string.price_half);
            strPrice3 = GlobalClass.Distributor_2.Price3Name;
            if (strPrice3.equals("")) strPrice3 = getResources().getString(R.string.price_vendor);
            strPrice4 = GlobalClass.Distributor_2.Price4Name;
            if (strPrice4.equals("")) strPrice4 = getResources().getString(R.string.price_export);
            strPrice5 = GlobalClass.Distributor_2.Price5Name;
            if (strPrice5.equals("")) strPrice5 = getResources().getString(R.string.price_retail);
            strPrice6 = GlobalClass.Distributor_2.Price6Name;
            if (strPrice6.equals("")) strPrice6 = getResources().getString(R.string.price_end_user);

            // Enable flags come from LstPrices as a binary string reversed so character k decides
            // price k+1. Example: a binary string "110" reverses to "011", enabling prices 2 and
            // 3.
            tempLstPrice = new StringBuilder(GlobalClass.StaticCore.DecimalToBinary(GlobalClass.Distributor_2.LstPrices)).reverse().toString();
            if (tempLstPrice.length() > 0 && tempLstPrice.charAt(0) == '1' && !strPrice1.equals(""))
            {
                prices.add(new Price(1, strPrice1, product.Price1));
            }
            if (tempLstPrice.length() > 1 && tempLstPrice.charAt(1) == '1' && !strPrice2.equals(""))
            {
                prices.add(new Price(2, strPrice2, product.Price2));
            }
            if (tempLstPrice.length() > 2 && tempLstPrice.charAt(2) == '1' && !strPrice3.equals(""))
            {
                prices.add(new Price(3, strPrice3, product.Price3));
            }
            if (tempLstPrice.length() > 3 && tempLstPrice.charAt(3) == '1' && !strPrice4.equals(""))
            {
                prices.add(new Price(4, strPrice4, product.Price4));
            }
            if (tempLstPrice.length() > 4 && tempLstPrice.charAt(4) == '1' && !strPrice5.equals(""))
            {
                prices.add(new Price(5, strPrice5, product.Price5));
            }
            if (tempLstPrice.length() > 5 && tempLstPrice.charAt(5) == '1' && !strPrice6.equals(""))
            {
                prices.add(new Price(6, strPrice6, product.Price6));
            }
            // position indexes the filtered list, not the price number: with only prices 2 and 3
            // enabled, position 1 picks price 3. position must be below the number of enabled
            // prices.
            if (prices.size() > 0)
                return product.GetMatPriceOfUnit(prices.get(position).priceType, unitIndex);

        }
        return 0d;

    }
    /**
     * Builds material rows with a heading row at each change of group, using the same unit, price
     * and total rules as FillMatInventoryListView. Rows must be ordered by group. type only
     * chooses which of two lists collects the rows and is returned: 0 uses TempGroups, anything
     * else tempList; both get identical content. The count and total labels always reflect the
     * list passed in, so a filtered list shows filtered totals.
     */
    private List<HashMap<String, String>> FillMatWithGroupInventoryListView(ArrayList<MaterialStockInfo> materialStockInfoList, int unitIndex, int priceType, int type)
    {

        Tab_Group.setVisibility(View.GONE);
        Tab_Material.setVisibility(View.VISIBLE);
        List<HashMap<String, String>> tempList = new ArrayList<>();
        List<HashMap<String, String>> TempGroups = new ArrayList<>();
        double price;
        double unitFactor = 1;
        double totalQty = 0d;
        double totalInQty = 0d;
        double totalOutQty = 0d;
        double totalCurQty = 0d;
        int count = 0;
        String oldGroup ;
        String unity ;

        
        oldGroup = "";
        // The first heading is added before the loop; because oldGroup already equals the first
        // group name, the loop will not add it again.
        if (!materialStockInfoList.isEmpty())
        {
            oldGroup = materialStockInfoList.get(0).GroupName;
            // Heading rows carry an empty MatGuid and empty quantity strings and no Price key;
            // this first heading also has no Number key while later headings have an empty one.
            HashMap<String, String> map_g = new HashMap<>();
            map_g.put("MatGuid", "");
            map_g.put("Code", "");
            map_g.put("Name", materialStockInfoList.get(0).GroupName);
            map_g.put("Unit", "");
            map_g.put("Qty", "");
            map_g.put("InQty", "");
            map_g.put("OutQty", "");
            map_g.put("CurQty", "");
             switch (type)
            {
                case 0:
                TempGroups.add(map_g);
                   break;
                default:
                    tempList.add(map_g);
                    break;
            }
        }


        for (int i = 0; i < materialStockInfoList.size(); i++)
        {
            int tempUnitIndex = (unitIndex == 0) ? materialStockInfoList.get(i).DefUnit : ((unitIndex == 2 && materialStockInfoList.get(i).FactUnit2 == 0) ? 1 : ((unitIndex == 3 && materialStockInfoList.get(i).FactUnit3 == 0) ? 1 : unitIndex));
            unity = String.valueOf(materialStockInfoList.get(i).Unity);
            HashMap<String, String> map = new HashMap<>();
              // A heading is inserted whenever the group name differs from the previous material's
              // group.
              if (!oldGroup.equals(materialStockInfoList.get(i).GroupName))

            {
                oldGroup = materialStockInfoList.get(i).GroupName;

                map.put("MatGuid", "");
                map.put("Code", "");
                map.put("Name", materialStockInfoList.get(i).GroupName);
                map.put("Unit", "");
                map.put("Qty", "");
                map.put("InQty", "");
                map.put("OutQty", "");
                map.put("CurQty", "");
                map.put("Number","");
                switch (type)
                {
                    case 0:
                        TempGroups.add(map);
                        break;
                    default:
                        tempList.add(map);
                        break;
                }


                // A fresh map is needed because the heading map was already added; filling the
                // material into it would overwrite the heading row.
                map = new HashMap<>();

            }
            // Numbers count materials only and run on across groups: group A with two materials
            // and group B with one give 1, 2, 3.
            count++;

            map.put("Code", materialStockInfoList.get(i).MatCode);
            map.put("Name", materialStockInfoList.get(i).MatName);

            if (tempUnitIndex == 2)
            {
               unitFactor = materialStockInfoList.get(i).FactUnit2;
                unity = String.valueOf(materialStockInfoList.get(i).Unit2);
            }
            else if (tempUnitIndex == 3)
            {
                 unitFactor = materialStockInfoList.get(i).FactUnit3;
                unity = String.valueOf(materialStockInfoList.get(i).Unit3);
            }
            else
            {
                unitFactor = 1;
            }
            map.put("Number", String.valueOf(count));
            map.put("Unit", unity);
            map.put("MatGuid", materialStockInfoList.get(i).MatGuid);
            price = getPrice(materialStockInfoList.get(i).MatGuid, tempUnitIndex, priceType);
            map.put("Price", GlobalClass.PriceDecimalFormat.format(price));
            map.put("Qty", GlobalClass.QtyDecimalFormat.format(materialStockInfoList.get(i).Qty / unitFactor * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
            map.put("InQty", GlobalClass.QtyDecimalFormat.format(materialStockInfoList.get(i).InQty / unitFactor * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
            map.put("OutQty", GlobalClass.QtyDecimalFormat.format(materialStockInfoList.get(i).OutQty / unitFactor * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
            map.put("CurQty", GlobalClass.QtyDecimalFormat.format(materialStockInfoList.get(i).CurQty / unitFactor * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));

             totalQty = totalQty + (materialStockInfoList.get(i).Qty / unitFactor);
            totalInQty = totalInQty + (materialStockInfoList.get(i).InQty / unitFactor);
            totalOutQty = totalOutQty + (materialStockInfoList.get(i).OutQty / unitFactor);
            totalCurQty = totalCurQty + (materialStockInfoList.get(i).CurQty / unitFactor);
            switch (type)
            {
                case 0:
                    TempGroups.add(map);
                    break;
                default:
                    tempList.add(map);
                    break;
            }

        }



        // Totals and the count cover materials only, never heading rows.
        tvQtyLoadTotal.setText(GlobalClass.QtyDecimalFormat.format(totalQty * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
        tvInQtyTotal.setText(GlobalClass.QtyDecimalFormat.format(totalInQty * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
        tvOutQtyTotal.setText(GlobalClass.QtyDecimalFormat.format(totalOutQty * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
        tvCurQtyTotal.setText(GlobalClass.QtyDecimalFormat.format(totalCurQty * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
        number.setText(materialStockInfoList.size() + "");


        // Returns the list selected by type; the other one stays empty.
        switch (type)
        {
            case 0:
               return TempGroups;
            default:
                return tempList;
        }
    }

    /**
     * Renders the current MatItemsList and hands the bitmap to Printing.PrintBitmap with the
     * configured printer model; the Handler is bound to the calling thread, the UI thread when
     * reached from the confirmation dialog.
     */
    public void print(){

        Printing p = new Printing();
        p.PrintBitmap(InventoryActivity.this,
                GlobalClass.printerModel,
                ExportToBitmap(),"Invoice#",1,new Handler());
    }

    /**
     * Draws the company name, store name, a column header, one block per MatItemsList row, the
     * footer lines, the date and a watermark onto a white canvas, crops it to the height used,
     * saves it as PNG through mkFolderImg and returns it. Arabic locale lays columns right to left
     * from the right padding; other locales go left to right.
     */
    private Bitmap ExportToBitmap()
    {
        String language0 = Locale.getDefault().getLanguage();

         // The canvas is sized from the logo size plus a fixed allowance per row, before the real
         // layout is known; the bitmap is cropped after drawing.
         int heightInventoryPrinted = Printing.A4Paper.get_logoSize() + (MatItemsList.size() * Printing.A4Paper.get_ar_itemDisc());
        Bitmap bmp = Bitmap.createBitmap(Printing.A4Paper.get_pageWidth(), heightInventoryPrinted, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas=new Canvas(bmp);
            canvas.drawColor(Color.WHITE);
            String FontStyle="fonts/tahoma.ttf";
            // PrintStringType picks the asset font, and any value other than 0, 1 or 2 falls back
            // to tahoma.
            switch (GlobalClass.PrintStringType){
                case 0: FontStyle="fonts/tahoma.ttf";    break;
                case 1: FontStyle="fonts/arial.ttf";     break;
                case 2: FontStyle="fonts/timesnewroman.ttf";     break;
                default: FontStyle="fonts/tahoma.ttf";   break;
            }

            Typeface tf =  Typeface.create(Typeface.createFromAsset(getAssets(), FontStyle), Typeface.NORMAL);

            Paint paint = new Paint();

            paint.setTypeface(tf);
            y=0;

            paint.setTextAlign(Paint.Align.CENTER);
            x = Printing.A4Paper.get_pageWidth()/ 2;
            paint.setTextSize(Printing.A4Paper.get_textSizeMidume());
            y += Printing.A4Paper.get_newLineForTitle();
            canvas.drawText(GlobalClass.CustomCompanyName, x, y, paint);

      paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Printing.A4Paper.get_textSizeLarge());
            y += Printing.A4Paper.get_newLineForTitle();

            // Stores are loaded again here; the name of every store whose guid matches storeGuid,
            // ignoring case, is drawn centred.
            for (Store st: Store.GetAllStore(this))
            {
                if (st.StGuid.equalsIgnoreCase(inventoryOptions.storeGuid))
                    canvas.drawText(st.getName(), Printing.A4Paper.get_pageWidth()/ 2, y, paint);

            }

            if (language0.equals("ar"))
            {
                paint.setTextAlign(Paint.Align.RIGHT);
                x = Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding();
            }
            else
            {
                paint.setTextAlign(Paint.Align.LEFT);
                x = Printing.A4Paper.get_horizontalPadding();
            }
            y += Printing.A4Paper.get_newLineForHeader();
            paint.setStrokeWidth(3);
            canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), y, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), y, paint);

            paint.setTextSize(Printing.A4Paper.get_Size_Inventory());

            y += Printing.A4Paper.get_Space_Item();

            // Arabic header: each column title steps left from the right edge by Field_Inventory
            // with small adjustments; the row loop below applies the matching offsets so values
            // sit under their titles.
            if (language0.equals("ar")) {

                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(getResources().getString(R.string._class), x, y, paint);
                x=x - Printing.A4Paper.get_Field_Inventory();
                canvas.drawText(getResources().getString(R.string.qty),x, y, paint);

                x = x  - Printing.A4Paper.get_Field_Inventory()+30;
                canvas.drawText(getResources().getString(R.string.unit), x, y, paint);

                x = x - Printing.A4Paper.get_Field_Inventory();
                canvas.drawText(getResources().getString(R.string.price), x, y, paint);

                x= x - Printing.A4Paper.get_Field_Inventory();
                canvas.drawText(getResources().getString(R.string.in_qty), x, y, paint);

                x =x - Printing.A4Paper.get_Field_Inventory()-20;
                canvas.drawText(getResources().getString(R.string.out_qty), x, y, paint);

                x =x - Printing.A4Paper.get_Field_Inventory()-30;
                canvas.drawText(getResources().getString(R.string.cur), x, y, paint);


                y += Printing.A4Paper.get_underLine();
                canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), y, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), y, paint);


                // Each row starts one item space lower, with x back at the right edge.
                for (int i = 0; i < MatItemsList.size(); i++) {
                    y += Printing.A4Paper.get_Space_Item();
                    x = Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding();

                    String m = MatItemsList.get(i).get("Name");
                    // temp_y is the line where the values of this row are drawn; it moves only
                    // when the name takes a line of its own.
                    int temp_y = y;
                    if (m != null) {

                        String[] item = m.split(" ");
                        // With ShowItemNameH set and a name longer than 8 characters, the full
                        // name gets its own line and the values go on the next line.
                        if (GlobalClass.ShowItemNameH && m.length() > 8) {
                            canvas.drawText(m, x, y, paint);
                            y += Printing.A4Paper.get_Space_Item();
                            x -= Printing.A4Paper.get_printedPriceFieldForDetailWay();
                            temp_y = y;
                        } else {
                            // Otherwise the name's words go to GlobalClass.Methodsub with 8, which
                            // returns the new y; y then steps back one item space before the
                            // underline.
                            y = GlobalClass.Methodsub(8, x, y, canvas, item, paint, Printing.A4Paper.get_Space_Item());
                            x -= Printing.A4Paper.get_printedPriceFieldForDetailWay();
                            y -= Printing.A4Paper.get_Space_Item();
                        }
                    }

                    //قيمة
                    try {

                        // Heading rows have an empty Qty, so "?" is drawn; a value that fails to
                        // parse also draws "?" after being reported.
                        if (MatItemsList.get(i).get("Qty").length() > 0)
                        {
                            // Commas from the display format are stripped, then the value is
                            // re-rounded with an English locale so the decimal point is a dot.
                            // Example: "1,234.5" becomes 1234.5, formats as "1234.50" with two
                            // decimals and parses back to 1234.5.
                            String str_d_qty = String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatQty + "f", Double.valueOf(MatItemsList.get(i).get("Qty").replace(",", "")));
                            double d_qty = Double.parseDouble(str_d_qty);
                            String etQ = GlobalClass.StaticCore.DecimalNumberPrint(d_qty);
                            etQ = GlobalClass.convertToHindi(etQ);
                            canvas.drawText(etQ, x, temp_y, paint);

                        }
                        else canvas.drawText("?", x, temp_y, paint);
                    } catch (Exception e) {
                        GlobalClass.StaticCore.SendRepotEx(e);
                        canvas.drawText("?", x, temp_y, paint);
                    }

                    //وحدة
                    x = x - Printing.A4Paper.get_Field_Inventory()+30;
                    canvas.drawText(MatItemsList.get(i).get("Unit"), x, temp_y, paint);

                    // السعر
                    x = x - Printing.A4Paper.get_Field_Inventory()-20;
                    // Heading rows have no Price key, so get returns null, the call throws and the
                    // empty catch leaves the cell blank.
                    try {
                        String str_d_price = String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.valueOf(MatItemsList.get(i).get("Price").replace(",", "")));
                        double d_price = Double.parseDouble(str_d_price);
                        String etP = GlobalClass.StaticCore.DecimalNumberPrint(d_price);
                        etP = GlobalClass.convertToHindi(etP);
                        canvas.drawText(etP, x, temp_y, paint);
                    } catch (Exception e) {
                    }
                    // الوارد
                    x = x - Printing.A4Paper.get_Field_Inventory();
                    try {
                        String str_d_Pa_qty = String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatQty + "f", Double.valueOf(MatItemsList.get(i).get("InQty").replace(",", "")));
                        double d_Pa_qty = Double.parseDouble(str_d_Pa_qty);
                        String Pa_qty = GlobalClass.StaticCore.DecimalNumberPrint(d_Pa_qty);
                        Pa_qty = GlobalClass.convertToHindi(Pa_qty);
                        canvas.drawText(Pa_qty, x, temp_y, paint);

                    } catch (Exception e) {
                    }

                    // الصادر
                    x = x - Printing.A4Paper.get_Field_Inventory();
                    try {
                        String str_d_Da_qty = String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatQty + "f", Double.valueOf(MatItemsList.get(i).get("OutQty").replace(",", "")));
                        double d_Da_qty = Double.parseDouble(str_d_Da_qty);
                        String Da_qty = GlobalClass.StaticCore.DecimalNumberPrint(d_Da_qty);
                        Da_qty = GlobalClass.convertToHindi(Da_qty);
                        canvas.drawText(Da_qty, x, temp_y, paint);
                    } catch (Exception e) {
                    }

                    // الحالي
                    x = x - Printing.A4Paper.get_Field_Inventory();
                    try {
                        String str_d_At_qty = String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatQty + "f", Double.valueOf(MatItemsList.get(i).get("CurQty").replace(",", "")));
                        double d_At_qty = Double.parseDouble(str_d_At_qty);
                        String At_qty = GlobalClass.StaticCore.DecimalNumberPrint(d_At_qty);
                        At_qty = GlobalClass.convertToHindi(At_qty);
                        canvas.drawText(At_qty, x, temp_y, paint);
                    } catch (Exception e) {
                    }

                    y += Printing.A4Paper.get_underLine();
                    canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), y, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), y, paint);

                }

            }
            else
            {
                // Non-Arabic header: titles step right from the left padding, the first step by
                // the name column width and the rest by Field_Inventory.
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(getResources().getString(R.string._class), x, y, paint);

                x  = x + Printing.A4Paper.get_printedPriceFieldForDetailWay();
                canvas.drawText(getResources().getString(R.string.qty),x, y, paint);

                x=  x + Printing.A4Paper.get_Field_Inventory();
                canvas.drawText(getResources().getString(R.string.unit), x, y, paint);

                x = x + Printing.A4Paper.get_Field_Inventory();
                canvas.drawText(getResources().getString(R.string.price), x, y, paint);

                x=  x + Printing.A4Paper.get_Field_Inventory();
                canvas.drawText(getResources().getString(R.string.in_qty), x, y, paint);

                x =  x + Printing.A4Paper.get_Field_Inventory();
                canvas.drawText(getResources().getString(R.string.out_qty), x, y, paint);

                x=  x + Printing.A4Paper.get_Field_Inventory();
                canvas.drawText(getResources().getString(R.string.cur_qty), x, y, paint);


                y += Printing.A4Paper.get_underLine();
                canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), y, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), y, paint);


                // Same row layout as the Arabic branch, mirrored to move right.
                for (int i = 0; i < MatItemsList.size(); i++) {
                    y += Printing.A4Paper.get_Space_Item();
                    x = Printing.A4Paper.get_horizontalPadding();
                    String m = MatItemsList.get(i).get("Name");
                    int temp_y = y;
                    if (m != null) {

                        String[] item = m.split(" ");
                        if (GlobalClass.ShowItemNameH && m.length() > 8)
                        {
                            canvas.drawText(m, x, y, paint);
                            y += Printing.A4Paper.get_Space_Item();
                            x += Printing.A4Paper.get_printedPriceFieldForDetailWay();

                            temp_y = y;
                        }
                        else
                        {
                            y = GlobalClass.Methodsub(8, x, y, canvas, item, paint, Printing.A4Paper.get_Space_Item());
                           x += Printing.A4Paper.get_printedPriceFieldForDetailWay();
                            y -= Printing.A4Paper.get_Space_Item();
                        }
                    }

                    //قيمة
                    try {
                        // Here an empty Qty makes parseDouble throw, and the exception is
                        // swallowed, so heading rows show no quantity rather than "?".
                        double d_qty = Double.parseDouble(MatItemsList.get(i).get("Qty").replace(",", ""));
                        String str_d_qty = String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatQty + "f", d_qty);
                        d_qty = Double.parseDouble(str_d_qty);
                        String etQ = GlobalClass.StaticCore.DecimalNumberPrint(d_qty);
                        etQ = GlobalClass.convertToHindi(etQ);
                        canvas.drawText(etQ, x, temp_y, paint);


                    } catch (Exception e) {
                    }

                    //وحدة
                    x =x + Printing.A4Paper.get_Field_Inventory();
                    canvas.drawText(MatItemsList.get(i).get("Unit"), x, temp_y, paint);

                    // السعر

                    x =x + Printing.A4Paper.get_Field_Inventory()+20;
                    try {
                        String str_d_price = String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.valueOf(MatItemsList.get(i).get("Price").replace(",", "")));
                        double d_price = Double.parseDouble(str_d_price);
                        String etP = GlobalClass.StaticCore.DecimalNumberPrint(d_price);
                        etP = GlobalClass.convertToHindi(etP);
                        canvas.drawText(etP, x, temp_y, paint);
                    } catch (Exception e) {
                    }

                    // الوارد
                    x=x + Printing.A4Paper.get_Field_Inventory();
                    try {
                        String str_d_Pa_qty = String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatQty + "f", Double.valueOf(MatItemsList.get(i).get("InQty").replace(",", "")));
                        double d_Pa_qty = Double.parseDouble(str_d_Pa_qty);
                        String Pa_qty = GlobalClass.StaticCore.DecimalNumberPrint(d_Pa_qty);
                        Pa_qty = GlobalClass.convertToHindi(Pa_qty);
                        canvas.drawText(Pa_qty, x, temp_y, paint);


                    } catch (Exception e) {
                    }
                    // الصادر
                    x=x + Printing.A4Paper.get_Field_Inventory();
                    try {
                        String str_d_Da_qty = String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatQty + "f", Double.valueOf(MatItemsList.get(i).get("OutQty").replace(",", "")));
                        double d_Da_qty = Double.parseDouble(str_d_Da_qty);
                        String Da_qty = GlobalClass.StaticCore.DecimalNumberPrint(d_Da_qty);
                        Da_qty = GlobalClass.convertToHindi(Da_qty);
                        canvas.drawText(Da_qty, x, temp_y, paint);

                    }
                    catch (Exception e)
                    {
                    }
                    // الحالي
                    x=x + Printing.A4Paper.get_Field_Inventory();
                    try
                    {
                        String str_d_At_qty = String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatQty + "f", Double.valueOf(MatItemsList.get(i).get("CurQty").replace(",", "")));
                        double d_At_qty = Double.parseDouble(str_d_At_qty);

                        String At_qty = GlobalClass.StaticCore.DecimalNumberPrint(d_At_qty);
                        At_qty = GlobalClass.convertToHindi(At_qty);
                        canvas.drawText(At_qty, x, temp_y, paint);

                    } catch (Exception e)
                    {
                    }
                    y += Printing.A4Paper.get_underLine();
                        canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), y, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), y, paint);

                }
            }

            // The footer starts one large text size below the last underline.
            paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
            paint.setTextAlign(Paint.Align.CENTER);
            y+= Printing.A4Paper.get_textSizeLarge();

            // The footer comes from GlobalClass.SharedPreferences under "custon_footer",
            // defaulting to the thanks string, and is split on line breaks. Example:
            // "Thanks\r\nSee you" draws two centred lines.
            String customerFooter = GlobalClass.SharedPreferences.getString("custon_footer", getResources().getString(R.string.thanks));
            String[] ar_footer = customerFooter.split("\\r?\\n");
            for (String s_footer:ar_footer) {
                canvas.drawText(s_footer, Printing.A4Paper.get_pageWidth()/ 2, y, paint);
                y+= Printing.A4Paper.get_textSizeSmall();
            }

            paint.setTextAlign(Paint.Align.CENTER);
            y+= Printing.A4Paper.get_textSizeSmall();

            // With Show_Indian_Numbers set the date goes through convertToHindi; otherwise it uses
            // the same pattern as the header date.
            if (GlobalClass.Show_Indian_Numbers){
                canvas.drawText(GlobalClass.convertToHindi(new Date(), 2),Printing.A4Paper.get_pageWidth()/ 2, y, paint);
            }
            else {
                canvas.drawText(GlobalClass.StaticCore.DateToString(new Date(), "dd-MM-yyyy    HH:mm"),Printing.A4Paper.get_pageWidth()/ 2, y, paint);
            }

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(Printing.A4Paper.get_textSizeVerySmall());
            y+= Printing.A4Paper.get_textSizeSmall();
            canvas.drawText( getResources().getString(R.string.watermark),Printing.A4Paper.get_pageWidth()/ 2, y, paint);

            // Crops to the height actually used plus a bottom margin. That height must not exceed
            // the canvas height; if it does, createBitmap throws, the outer catch reports it and
            // the uncropped bitmap is returned without being saved.
            bmp= Bitmap.createBitmap(bmp, 0, 0,  bmp.getWidth(),  y+Printing.A4Paper.get_ar_totalFieldStart());
            FileOutputStream out = null;

            // A failed save is reported, but the bitmap is still returned, so sharing and printing
            // can go on.
            try{
                out = new FileOutputStream(mkFolderImg());
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
            }
            finally {
                try{
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                    e.printStackTrace();
                }
            }
            return bmp;


        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return bmp;

    }

    /**
     * The path is relative, so it resolves against the process's working directory; mkdir creates
     * only that last folder. The same file name is reused, so each export replaces the previous
     * file.
     */
    public File mkFolderImg(){
        String ExternalStorageDirectory = "sdcard/Image folder";
        File myDir = new File(ExternalStorageDirectory);
        if(!myDir.exists()){
            myDir.mkdir();
        }
        return new File(myDir,"image.jpeg");
    }

    //edit text search
    @Override
    public boolean onQueryTextSubmit(String query)
    {
        return false;
    }

    /**
     * Each change filters from the full data again, so deleting characters brings rows back; an
     * empty query keeps every row because contains("") is true. Matching is case-sensitive.
     */
    @Override
    public boolean onQueryTextChange(String newText)
    {
        if (check_ShowMaterial)
        {

            // Material view: keeps rows of MatItemsList whose Name contains the text, without
            // replacing MatItemsList itself.
            List<HashMap<String, String>> FilterList = new ArrayList<>();
            for (int i = 0; i < MatItemsList.size(); i++)
            {
                if (MatItemsList.get(i).get("Name").contains(newText))
                     FilterList.add(MatItemsList.get(i));

             }
            matItemsAdapter = new InventoryMatItemsAdapter(InventoryActivity.this, FilterList, 7);
            lvInventory.setAdapter(matItemsAdapter);
            matItemsAdapter.notifyDataSetChanged();
        }

        else if (check_ShowMat_Grp && materialStockInfoList != null)
        {

            // Material-with-group view: filters the raw rows by group or material name, then
            // rebuilds headings with type 1, so only groups with a match get a heading and the
            // total labels show the filtered sums.
            ArrayList<MaterialStockInfo> TempMatLst = new ArrayList<MaterialStockInfo>();

            for (int i = 0; i < materialStockInfoList.size(); i++) {
                String str_grpName = materialStockInfoList.get(i).GroupName;
                String str_matName = materialStockInfoList.get(i).MatName;
                if (str_grpName.contains(newText) || str_matName.contains(newText))
                    TempMatLst.add(materialStockInfoList.get(i));
            }

            List<HashMap<String, String>> FilterList = FillMatWithGroupInventoryListView(TempMatLst, inventoryOptions.unitIndex, inventoryOptions.priceTypePosition,1);
            matItemsAdapter = new InventoryMatItemsAdapter(InventoryActivity.this, FilterList, 7);
            lvInventory.setAdapter(matItemsAdapter);
            matItemsAdapter.notifyDataSetChanged();

        }

        else if (check_ShowGroup)
        {

            // Group view: keeps group rows whose Name contains the text; the group totals labels
            // are left as they were.
            List<HashMap<String, String>> FilterList = new ArrayList<>();
            for (int i = 0; i < GroupItemsList.size(); i++) {
                if (GroupItemsList.get(i).get("Name").contains(newText))
                    FilterList.add(GroupItemsList.get(i));
            }

            groupItemsAdapter = new InventoryGroupItemsAdapter(InventoryActivity.this, FilterList,2);
            lvInventory.setAdapter(groupItemsAdapter);
            groupItemsAdapter.notifyDataSetChanged();

         }
         // Returning false leaves suggestion handling to the SearchView, as its listener contract
         // defines.
         return false;
     }

    /**
     * First presenter callback after a load. An empty result clears the list for the reported view
     * type, resets the adapter, dismisses the dialog and shows a toast, since no later callback
     * will come. A non-empty result is cached for search and view(), the footer tab is set, and
     * the presenter is asked for the rows of that view type, passing the dialog on so the final
     * callback can dismiss it.
     */
    @Override
    public void OnGetMaterialStockInfo(ArrayList<MaterialStockInfo> materialStockInfoList, ProgressDialog progress, InventoryOptions.ViewType viewType)
    {
        // Column headers and the search mode follow the view type the options may have changed.
        setHeaderList(inventoryOptions);
        if (materialStockInfoList.isEmpty())
        {
            if (progress != null && progress.isShowing()) progress.dismiss();
            if (viewType == InventoryOptions.ViewType.ShowGroups)
            {
                // Clearing keeps the same list object while the new adapter is bound to it.
                GroupItemsList.clear();
                groupItemsAdapter = new InventoryGroupItemsAdapter(InventoryActivity.this, GroupItemsList,2);
                lvInventory.setAdapter(groupItemsAdapter);
                groupItemsAdapter.notifyDataSetChanged();
            }
            else
            {
                MatItemsList.clear();
                matItemsAdapter = new InventoryMatItemsAdapter(InventoryActivity.this, MatItemsList, 7);
                lvInventory.setAdapter(matItemsAdapter);
                matItemsAdapter.notifyDataSetChanged();
            }
            Toast.makeText(InventoryActivity.this, getResources().getString(R.string.there_are_no_products_in_selected_options), Toast.LENGTH_SHORT).show();

        }
        else
        {
            // Kept so search and view() can rebuild rows without another database load.
            this.materialStockInfoList = materialStockInfoList;
            switch (viewType)
            {
                case ShowGroups:
                    Tab_Group.setVisibility(View.VISIBLE);
                    Tab_Material.setVisibility(View.GONE);
                    presenter.GetGroupItemLst(this.materialStockInfoList, progress);
                    break;
                case ShowMaterialsWithGroups:
                    Tab_Group.setVisibility(View.GONE);
                    Tab_Material.setVisibility(View.VISIBLE);
                    // Type 0 matches the value view() uses for this layout.
                    presenter.GetMatWithGroupInventoryList(this.materialStockInfoList, inventoryOptions, 0, progress);
                    break;
                case ShowMaterials:
                    Tab_Group.setVisibility(View.GONE);
                    Tab_Material.setVisibility(View.VISIBLE);
                    presenter.GetMatInventoryList(this.materialStockInfoList, inventoryOptions, progress);
                    break;
            }

        }

    }

    /**
     * Shows the presenter's group rows and totals, replacing GroupItemsList so group search
     * filters these rows, then dismisses the dialog if it is still showing.
     */
    @Override
    public void OnGetGroupItems(int groupNum, double curQty, List<HashMap<String, String>> groupItemsList, ProgressDialog progress)
    {
        tvCurQtyTotal_group.setText(GlobalClass.QtyDecimalFormat.format(curQty));
        number_group.setText(String.valueOf(groupNum));
        GroupItemsList = groupItemsList;
        groupItemsAdapter = new InventoryGroupItemsAdapter(InventoryActivity.this, GroupItemsList, 2);
        lvInventory.setAdapter(groupItemsAdapter);
        groupItemsAdapter.notifyDataSetChanged();

        if (progress != null && progress.isShowing()) progress.dismiss();

    }

    /**
     * Replaces MatItemsList so search and printing use the new rows. Unlike the other callbacks it
     * dismisses without a null check, so the presenter must pass the dialog it received.
     */
    @Override
    public void onGetMatWithGroupInventoryList(List<HashMap<String, String>> MatItemsList, int No, double qty, double inQty, double outQty, double curQty, ProgressDialog progress)
    {
        this.MatItemsList = MatItemsList;
        SetToatalQtys(qty, inQty, outQty, curQty, No);
        matItemsAdapter = new InventoryMatItemsAdapter(InventoryActivity.this, this.MatItemsList, 7);
        lvInventory.setAdapter(matItemsAdapter);
        matItemsAdapter.notifyDataSetChanged();

        progress.dismiss();

    }

    /**
     * Same as the material-with-group callback, but tolerates a null or already closed dialog.
     */
    @Override
    public void onGetMaterialInventorylst(List<HashMap<String, String>> MatItemsList, int No, double qty, double inQty, double outQty, double curQty, ProgressDialog progress)
    {
        this.MatItemsList = MatItemsList;

        SetToatalQtys(qty, inQty, outQty, curQty, No);
        matItemsAdapter = new InventoryMatItemsAdapter(InventoryActivity.this, this.MatItemsList, 7);
        lvInventory.setAdapter(matItemsAdapter);
        matItemsAdapter.notifyDataSetChanged();

        if (progress != null && progress.isShowing()) progress.dismiss();

    }

    /**
     * Writes the four totals with the same formatting as the fill methods, and matCount as the
     * material count, which excludes heading rows.
     */
    private void SetToatalQtys(double totalQty, double totalInQty, double totalOutQty, double totalCurQty, int matCount)
    {
        tvQtyLoadTotal.setText(GlobalClass.QtyDecimalFormat.format(totalQty * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
        tvInQtyTotal.setText(GlobalClass.QtyDecimalFormat.format(totalInQty * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
        tvOutQtyTotal.setText(GlobalClass.QtyDecimalFormat.format(totalOutQty * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
        tvCurQtyTotal.setText(GlobalClass.QtyDecimalFormat.format(totalCurQty * GlobalClass.ZerAccuracyQty / GlobalClass.ZerAccuracyQty));
        number.setText(String.valueOf(matCount));

    }



}
