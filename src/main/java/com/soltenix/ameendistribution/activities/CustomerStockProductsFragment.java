/*
 * Shows the product catalogue used to record a customer's stock. A group list drives which
 * products appear, either in a squared-image grid or in a plain list, chosen by
 * GlobalClass.ProductsViewStyle. Group taps and the top and one-step-up buttons go through
 * FillGroupsListView, which always ends by calling FillProductsGridView; a submitted search calls
 * FillProductsGridView directly. Tapping a product opens ShowQuantityDialog, whose OK button adds
 * to or merges into the shared GlobalClass.CurrentCustomerStockItemsList and clears
 * CustomerStockActivity.savedInDatabase. The scan button starts an external scan intent and offers
 * a market search when nothing handles it.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.ProductsGroupsAdapter;
import com.soltenix.ameendistribution.adapters.ProductsListAdapter;
import com.soltenix.ameendistribution.adapters.ProductsSquaredImagesGridAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.CustomerStockItem;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.ProductGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class CustomerStockProductsFragment extends Fragment {

    View productsFragment;
    GridView gvProducts;
    ListView lvProductsGroups,lvProducts;
    TextView tvCurrentGroupName;
    ProductsGroupsAdapter productsGroupsAdapter;
    ProductsSquaredImagesGridAdapter productsSquaredImagesGridAdapter;
    ProductsListAdapter productsListAdapter;

    Button btnGoTop , btnGoOneStepUp;
    ImageButton btnScan;


    /**
     * currentGroupGuid is overwritten on every FillGroupsListView call and is what one-step-up
     * climbs from. selectedGroupGuid changes only here, in onCreateView and on a group tap, and is
     * what onResume and setUserVisibleHint reload. So after top or one-step-up, a resume reloads
     * the last tapped group, not currentGroupGuid.
     */
    String  currentGroupGuid = "00000000-0000-0000-0000-000000000000",
            selectedGroupGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Static, so it outlives any one fragment instance. It holds the position of the last tapped
     * product and is reapplied as the selection in onCreateView, onActivityCreated and onResume.
     * Starting at 1 selects the second row.
     */
    static int selectedItemIndex = 1;

    /**
     * Backs ProductsListAdapter in list style, one map per row with keys "MaterialGuid" and
     * "Name". The list click handler indexes it by position, so it is rebuilt in the same step
     * that sets a new adapter.
     */
    List<HashMap<String, String>> _productsList = new ArrayList<HashMap<String, String>>();

    SearchView svSearch;
    /**
     * Intent action of the external barcode scanner that scan() starts.
     */
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    /**
     * Builds and shows a two-button dialog and returns it already showing. Yes opens a market
     * search, and a failure to find a handler is only reported through SendRepotEx. No just closes
     * the dialog.
     */
    private static AlertDialog showDialog(final Activity act, CharSequence title,
                                          CharSequence message, CharSequence buttonYes, CharSequence buttonNo) {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(act);
        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);
        downloadDialog.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                Uri uri = Uri.parse("market://search?q=pname:com.google.zxing.client.android");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    act.startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    GlobalClass.StaticCore.SendRepotEx(anfe);
                }
            }
        });
        downloadDialog.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        return downloadDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The views were found in onCreateView, which runs before this, so the stored selection
        // can be reapplied here before the super call.
        lvProducts.setSelection(selectedItemIndex);
        gvProducts.setSelection(selectedItemIndex);
        super.onActivityCreated(savedInstanceState);
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        productsFragment = inflater.inflate(R.layout.customer_stock_products_frag,
                container, false);

        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Seeds selectedGroupGuid so onResume and setUserVisibleHint have a group to reload before
        // any group is tapped.
        selectedGroupGuid = ProductGroup.GetRootGroupGuid(getActivity());

        tvCurrentGroupName = (TextView) productsFragment.findViewById(R.id.tvCurrentGroupName);

        lvProductsGroups = (ListView) productsFragment.findViewById(R.id.lvProductsGroups);

        lvProductsGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The group comes from productsGroupsAdapter, which FillGroupsListView replaces.
                // The position therefore matches only while that adapter is the one set on the
                // list.
                selectedGroupGuid = ((ProductGroup) productsGroupsAdapter.getItem(position)).GroupGuid;
                // Resets the mark on every CheckedTextView among the list's current child views,
                // then marks the tapped row. This assumes each group row is a CheckedTextView.
                // Rows not currently attached are not touched.
                uncheckAllChildrenCascade(lvProductsGroups);
                ((CheckedTextView) view).setCheckMarkDrawable(android.R.drawable.presence_online);
                // Drills into the tapped group: its children replace the group list if it has any,
                // and its products are loaded.
                FillGroupsListView(selectedGroupGuid);
            }
        });

        btnScan = (ImageButton) productsFragment.findViewById(R.id.btnScan);
        btnScan.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        btnGoTop = (Button) productsFragment.findViewById(R.id.btnGoTop);
        btnGoTop.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(
                        CustomerStockProductsFragment.this.getActivity(), R.anim.image_click));
                // FillGroupsListView prepends a "show all" entry for exactly this guid.
                FillGroupsListView("00000000-0000-0000-0000-000000000000");
            }
        });


        btnGoOneStepUp = (Button) productsFragment.findViewById(R.id.btnGoOneStepUp);
        btnGoOneStepUp.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(
                        CustomerStockProductsFragment.this.getActivity(), R.anim.image_click));

                // The parent is looked up from currentGroupGuid, the group last filled, which may
                // differ from selectedGroupGuid.
                FillGroupsListView(ProductGroup.GetParentGroupGuid(getActivity(), currentGroupGuid));
            }
        });

        gvProducts = (GridView) productsFragment.findViewById(R.id.gvProducts);

        lvProducts = (ListView) productsFragment.findViewById(R.id.lvProducts);

        lvProducts.setSelection(selectedItemIndex);
        gvProducts.setSelection(selectedItemIndex);

        // Only the visible view gets a click listener. FillProductsGridView reads the same flag to
        // decide which adapter to fill, so both places must agree on it.
        if (GlobalClass.ProductsViewStyle == 0) // Squared Images
        {
            gvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // In grid style the product comes straight from the adapter. DefaultUnit is
                    // passed as the 1-based unit index the dialog expects.
                    Product product = (Product)productsSquaredImagesGridAdapter.getItem(position);
                    selectedItemIndex = position;
                    gvProducts.setSelection(selectedItemIndex);

                    ShowQuantityDialog(product, product.DefaultUnit, getActivity());
                }
            });

            gvProducts.setVisibility(View.VISIBLE);
            lvProducts.setVisibility(View.GONE);
        }
        else
        {
            lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // In list style the rows hold only guid and name, so the full Product is
                    // fetched again with Product.Get before opening the dialog.
                    HashMap<String, String> item = _productsList.get(position);

                    Product product = Product.Get(getActivity(), item.get("MaterialGuid"));
                    selectedItemIndex = position;
                    lvProducts.setSelection(selectedItemIndex);

                    ShowQuantityDialog(product, product.DefaultUnit, getActivity());
                }
            });

            gvProducts.setVisibility(View.GONE);
            lvProducts.setVisibility(View.VISIBLE);
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        svSearch = (SearchView) productsFragment.findViewById(R.id.svSearch);
        // Keeps the search box from taking focus and raising the keyboard when the fragment opens,
        // matching the hidden soft-input mode set above.
        svSearch.setFocusableInTouchMode(false);
        svSearch.clearFocus();
        svSearch.setIconifiedByDefault(false);
        svSearch.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                InputMethodManager in = (InputMethodManager) productsFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the window token of the currently focused view before
                // results are filled.
                in.hideSoftInputFromWindow(((Activity) productsFragment.getContext()).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // An empty group guid plus a non-empty query makes FillProductsGridView search by
                // text instead of by group. Returning false leaves SearchView its default
                // handling.
                FillProductsGridView("",query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {


                // Typing does not filter anything; only submitting a query searches.
                return false;
            }
        });

        // Initial load uses the same guid as the top button, so the "show all" entry appears.
        FillGroupsListView("00000000-0000-0000-0000-000000000000");

        return productsFragment;

    }

    /**
     * Linear scan of the shared stock list by item Guid, true on the first match.
     */
    protected boolean IsItemExists(String itemGuid)
    {
        for(int i=0;i<GlobalClass.CurrentCustomerStockItemsList.size();i++){
            if(GlobalClass.CurrentCustomerStockItemsList.get(i).Guid.equals(itemGuid)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the list position of the first item with this Guid, or -1. The OK handler only
     * passes a Guid that GetItemGuid just found in the same list.
     */
    protected static int GetItemIndex(String itemGuid)
    {
        for(int i=0;i<GlobalClass.CurrentCustomerStockItemsList.size();i++){
            if(GlobalClass.CurrentCustomerStockItemsList.get(i).Guid.equals(itemGuid)){
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns NewQty of the first entry for this material, whatever its unit, or 0 if there is
     * none.
     */
    protected double GetItemPrevQuantity(String matGuid)
    {
        for(CustomerStockItem item: GlobalClass.CurrentCustomerStockItemsList) {
            if(item.MatGuid.equals(matGuid)) {
                return item.NewQty;
            }
        }
        return 0;
    }

    /**
     * Finds the entry for this material in this 1-based unit. The empty string means none, and the
     * OK handler then adds a new entry. For example, material M already stored with unit 1 returns
     * "" for unit 2.
     */
    protected static String GetItemGuid(String matGuid, int unity)
    {
        String itemGuid ="";
        for(CustomerStockItem item: GlobalClass.CurrentCustomerStockItemsList){
            if(item.MatGuid.equals(matGuid)
                    && item.Unity == unity){
                itemGuid = item.Guid;
                break;
            }
        }
        return  itemGuid;
    }

    /**
     * Static so any activity can open it. selectedUnitIndex is 1-based; for example, 1 selects
     * spinner position 0.
     */
    public static  void  ShowQuantityDialog(Product product, int selectedUnitIndex, Activity activity)
    {
        //custom dialog
        final Dialog quantityDialog = new Dialog(activity);
        quantityDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        quantityDialog.setContentView(R.layout.set_quantity_dialog);
        quantityDialog.setTitle(activity.getResources().getString(R.string.set_quantity));

        TextView tvProductName = (TextView) quantityDialog.findViewById(R.id.tvProductName);
        Spinner spUnitName = (Spinner) quantityDialog.findViewById(R.id.spUnitName);
        EditText etQuantity = (EditText) quantityDialog.findViewById(R.id.etQuantity);
        EditText etNotes = (EditText) quantityDialog.findViewById(R.id.etNotes);
        ImageButton ibRemove = (ImageButton) quantityDialog.findViewById(R.id.ibRemove);
        ImageButton ibAdd = (ImageButton) quantityDialog.findViewById(R.id.ibAdd);
        Button btnOk = (Button) quantityDialog.findViewById(R.id.btnOk);
        Button btnCancel = (Button) quantityDialog.findViewById(R.id.btnCancel);

        tvProductName.setText(product.Name);

        String[] productUnitsNames;

        // The array size follows the highest non-empty unit name. A non-empty Unit3 gives three
        // slots even when Unit2 is empty, and only Unity filled gives one slot.
        if(product.Unit3.length() > 0) productUnitsNames = new String[3];
        else if(product.Unit2.length() > 0) productUnitsNames = new String[2];
        else if(product.Unity.length() > 0) productUnitsNames = new String[1];
        else productUnitsNames = new String[0];

        // With no unit names the spinner is hidden, and the OK handler then stores unit 1.
        if(productUnitsNames.length == 0)
        {
            spUnitName.setVisibility(View.GONE);
        }
        else {
            productUnitsNames[0] = product.Unity;
            if(productUnitsNames.length > 1) productUnitsNames[1] = product.Unit2;
            if(product.Unit3.length() > 0) productUnitsNames[2] = product.Unit3;

            ArrayAdapter<String> unitsNamesAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, productUnitsNames);
            unitsNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spUnitName.setAdapter(unitsNamesAdapter);
            // Converts to a 0-based spinner position; for example, DefaultUnit 2 selects position
            // 1, the Unit2 name.
            spUnitName.setSelection(selectedUnitIndex - 1);
        }

        // Default quantity is 1.
        etQuantity.setText(String.valueOf(1));

        quantityDialog.show();

        // Final copy so the OK listener can tell whether the spinner was filled.
        final String[] productUnitsNames2 = productUnitsNames;

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double qty = 0;
                String productNotes = "";
                // If the quantity does not parse, the error is reported and nothing changes. The
                // dialog stays open for correction. Notes are read in the same block.
                try
                {
                    qty = Double.parseDouble(etQuantity.getText().toString());
                    productNotes = etNotes.getText().toString();
                }
                catch (Exception e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                    return;
                }

                int unitIndex = 1; // unit 1

                if(productUnitsNames2.length > 0) {
                    // Spinner position plus one gives the stored 1-based unit; for example,
                    // position 0 gives unit 1.
                    unitIndex = spUnitName.getSelectedItemPosition() + 1;
                }

                String itemGuid = GetItemGuid(product.MaterialGuid, unitIndex);

                // Same material and unit are merged by adding quantities; for example, an entry
                // with NewQty 2 plus an entered 3 becomes 5. The notes typed now are used only
                // when a new entry is created.
                if(!itemGuid.equals(""))
                {
                    GlobalClass.CurrentCustomerStockItemsList.get(GetItemIndex(itemGuid)).NewQty += qty; // add old value.
                }
                else
                {
                    // A new entry gets a random guid, the current customer and visit, and the
                    // current time. GlobalClass.CurrentCustomer and CurrentVisit must already be
                    // set.
                    GlobalClass.CurrentCustomerStockItemsList.add(new CustomerStockItem(
                            UUID.randomUUID().toString(),
                            GlobalClass.CurrentCustomer.CustomerGuid,
                            product.MaterialGuid,
                            new Date(),
                            qty,
                            GlobalClass.CurrentVisit.Guid,
                            unitIndex,
                            productNotes
                    ));
                }

                // Cleared after every change to the shared list.
                CustomerStockActivity.savedInDatabase = false;

                // Dismisses only if the dialog is still showing.
                if(quantityDialog.isShowing()) quantityDialog.dismiss();
            }
        });

        // Text that does not parse is reported and treated as 0, so plus then gives 1.
        // String.valueOf on a double writes values such as "2.0".
        ibAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double qty = 0;
                try {
                    qty = Double.parseDouble(etQuantity.getText().toString());
                }
                catch (Exception e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                }

                etQuantity.setText(String.valueOf(qty + 1));
            }
        });

        ibRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double qty = 0;
                try {
                    qty = Double.parseDouble(etQuantity.getText().toString());
                }
                catch (Exception e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                }
                // Minus never goes below 1: at 1, or on text that does not parse, the field is
                // left unchanged.
                if(qty  > 1) etQuantity.setText(String.valueOf(qty - 1));
            }
        });

        // Deferred 50 ms so the keyboard request runs after show() has put the EditText in a
        // window.
        etQuantity.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(etQuantity, 0);
            }
        }, 50);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantityDialog.dismiss();
            }
        });
    }

    /**
     * Sets currentGroupGuid first, then asks for the child groups. The group list is replaced only
     * when children exist. For a group without children the list keeps its previous rows while the
     * products switch to that group.
     */
    public void FillGroupsListView(String groupGuid) {
        currentGroupGuid = groupGuid;
        ArrayList<ProductGroup> productsGroups =
                ProductGroup.GetChiledGroups(getActivity(), groupGuid);

        if (productsGroups.size() > 0) {
            ProductGroup[] m = new ProductGroup[productsGroups.size()];
            for (int i = 0; i < productsGroups.size(); i++) {
                m[i] = productsGroups.get(i);
            }
            // For this guid a "show all" entry with the same guid is inserted at position 0, so
            // tapping it reloads the same level.
            if (groupGuid.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {
                productsGroups.add(0, new ProductGroup(getActivity(), "",
                        "00000000-0000-0000-0000-000000000000",
                        getActivity().getResources().getString(R.string.show_all),
                        "", 0, 0, "All", false));
            }

            productsGroupsAdapter = new ProductsGroupsAdapter(getActivity(), productsGroups, true);
            lvProductsGroups.setAdapter(productsGroupsAdapter);
            productsGroupsAdapter.notifyDataSetChanged();
        }

        // Products are loaded for the group whether or not it had children.
        FillProductsGridView(groupGuid,"");

    }

    /**
     * An empty queryStr loads the group's products; any other value searches by text and ignores
     * groupGuid.
     */
    private void FillProductsGridView(String groupGuid, String queryStr) {
        ArrayList<Product> products;
        if(queryStr.equals(""))
            products = Product.GetProductsListOfGroup(productsFragment.getContext(), groupGuid, true);
        else
            products = Product.GetProductsListBySearchString(productsFragment.getContext(), queryStr, null);

        if (products != null) {
            for (int j = 0; j < products.size(); j++) {
                // Rewrites PicturePath on each returned product. An empty path becomes the product
                // name. Otherwise it becomes the endpoint's GetImage URL with the path
                // URL-encoded, so "a b.jpg" turns into "GetImage?fileName=a+b.jpg" after the
                // endpoint.
                if (products.get(j).PicturePath.equals("")) {
                    products.get(j).PicturePath = products.get(j).Name;
                } else {
                    String url = "";
                    url = GlobalClass.StaticCore.GetEndPointURL() + "GetImage?fileName=";
                    url += URLEncoder.encode(products.get(j).PicturePath);
                    products.get(j).PicturePath = url;
                }
            }

            if (GlobalClass.ProductsViewStyle == 0) // Squared Images
            {
                productsSquaredImagesGridAdapter = new ProductsSquaredImagesGridAdapter(
                        productsFragment.getContext(), R.id.ivItemImage, products);
                gvProducts.setAdapter(productsSquaredImagesGridAdapter);
                productsSquaredImagesGridAdapter.notifyDataSetChanged();
            }
            else
            {
                // Cleared and rebuilt before the new adapter is set, so row positions line up with
                // the list click handler.
                _productsList.clear();
                for (int i = 0; i < products.size(); i++) {
                    HashMap<String, String> product = new HashMap<String, String>();
                    product.put("MaterialGuid",products.get(i).MaterialGuid);
                    product.put("Name", products.get(i).Name);
                    _productsList.add(product);
                }

                productsListAdapter = new ProductsListAdapter(productsFragment.getContext(), _productsList);
                lvProducts.setAdapter(productsListAdapter);
                productsListAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            // A null result clears whichever view is in use.
            if (GlobalClass.ProductsViewStyle == 0) // Squared Images
            {
                gvProducts.setAdapter(null);
            }
            else
            {
                lvProducts.setAdapter(null);
            }
        }
        // The header is set on every call from the group looked up by groupGuid.
        tvCurrentGroupName.setText(ProductGroup.Get(getActivity(), groupGuid).Name);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ProductGroup.HasProducts(getActivity(), selectedGroupGuid)) {
            FillProductsGridView(selectedGroupGuid, "");
        }

        lvProducts.setSelection(selectedItemIndex);
        gvProducts.setSelection(selectedItemIndex);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisible() && isVisibleToUser) {
            FillProductsGridView(selectedGroupGuid,"");
        }
    }

    /**
     * Recurses into nested view groups so marks inside compound rows are reset too.
     */
    private void uncheckAllChildrenCascade(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if (child instanceof CheckedTextView) {
                ((CheckedTextView) child).setCheckMarkDrawable(android.R.drawable.presence_invisible);
            } else if (child instanceof ViewGroup) {
                uncheckAllChildrenCascade((ViewGroup) child);
            }
        }
    }

    /**
     * Copies a bundled APK asset to a file, then opens the package installer on
     * GlobalClass.BarcodeScannerApkFileName in a new task.
     */
    public void installApk()
    {
        File path = new File("mnt/sdcard/barcode_scanner_4.7.3.apk");
        InputStream ins = null;
        FileOutputStream fos = null;
        try {
        path.createNewFile();
        ins = getActivity().getAssets().open("apk/barcode_scanner_4.7.3.apk");
        fos = new FileOutputStream(path);
        // The buffer is sized from available(), and the loop writes until read returns zero or
        // less.
        byte[] buffer = new byte[ins.available()];
        int bytes = 0;
        while ((bytes = ins.read(buffer)) > 0) {
            fos.write(buffer, 0, bytes);
        }
        fos.flush();
        fos.close();
        ins.close();
    }
    catch (Exception ex) {
        System.out.println("Error in creating new database at mobile..." + ex);
        GlobalClass.StaticCore.SendRepotEx(ex);
        ex.printStackTrace();
        return;
    }
    finally {
        // Closes both streams again in case the try block exited before its own close calls;
        // errors here are ignored.
        try { if (fos != null) fos.close(); } catch (Exception e) { }
        try { if (ins != null) ins.close(); } catch (Exception e) { }
    }

        //Open the file and run the new activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(GlobalClass.BarcodeScannerApkFileName)), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Started through the host activity with request code 0, so the scan result goes to the
     * activity's onActivityResult.
     */
    public void scan() {
        try {
            Intent intent = new Intent(ACTION_SCAN);
            getActivity().startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException anfe) {
            GlobalClass.StaticCore.SendRepotEx(anfe);
            // When no app handles the scan action, the error is reported and the download prompt
            // is shown. showDialog already shows it, and show() is called once more on the
            // returned dialog.
            showDialog(getActivity(),
                    "No Scanner Found","Download a scanner code activity?", "Yes", "No").show();
        }
    }
}
