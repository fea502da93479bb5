/*
 * Shows the products for a bill as a group list beside a product grid or list, and opens the
 * add-product screen for a tapped product. onCreateView wires each widget and then calls
 * FillGroupsListView, which lists the child groups of a group and passes on to
 * FillProductsGridView to load products by group or by search text. GlobalClass.ProductsViewStyle
 * decides once, at view creation, whether the grid (style 0) or the list is shown and which click
 * handler is attached, and FillProductsGridView fills the matching adapter. The static
 * selectedItemIndex keeps the last clicked position so later lifecycle calls can scroll back to
 * it.
 */
package com.soltenix.ameendistribution.bill;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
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
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.AddProduct.AddProductActivity;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.ProductsGroupsAdapter;
import com.soltenix.ameendistribution.adapters.ProductsListAdapter;
import com.soltenix.ameendistribution.adapters.ProductsSquaredImagesGridAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.CustomerStockItem;
import com.soltenix.ameendistribution.data.CustomerTarget;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.ProductGroup;
import com.soltenix.ameendistribution.data.Promotion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillProductsFragment extends Fragment {

    View billProductsFragment;
    /**
     * Group whose children the group list currently shows; btnGoOneStepUp moves to the parent of
     * this group, not of the last tapped one.
     */
    String currentGroupGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Group last tapped in the group list; setUserVisibleHint reloads this group's products when
     * the page becomes visible to the user.
     */
    String selectedGroupGuid = "00000000-0000-0000-0000-000000000000";
    ProductsGroupsAdapter productsGroupsAdapter;
    ProductsListAdapter productsListAdapter;
    ProductsSquaredImagesGridAdapter productsSquaredImagesGridAdapter;
    GridView gvProducts;
    TextView tvCurrentGroupName;
    ImageButton btnScan;
    SearchView svSearch;
    ListView lvProducts;
    ListView lvProductsGroups;
    /**
     * Static, so it outlives this instance and is shared by the grid and the list; it starts at 1
     * and is set by both click handlers.
     */
    static int selectedItemIndex = 1;

    Button btnGoTop;
    Button btnGoOneStepUp;
    /**
     * Rows backing the list style: each map holds only MaterialGuid and Name, so the list click
     * handler has to load the full Product again by MaterialGuid.
     */
    List<HashMap<String, String>> _productsList = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept in a field because FillProductsGridView takes its context from it
        // and onActivityCreated may replace it.
        billProductsFragment = inflater.inflate(R.layout.customer_stock_products_frag, container, false);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Replaces the field's initial id so a page-visibility reload before any tap targets the
        // root group.
        selectedGroupGuid = ProductGroup.GetRootGroupGuid(getActivity());

        tvCurrentGroupName = (TextView) billProductsFragment.findViewById(R.id.tvCurrentGroupName);


        lvProductsGroups = (ListView) billProductsFragment.findViewById(R.id.lvProductsGroups);
        lvProductsGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Remember the tapped group so setUserVisibleHint can reload its products later.
                selectedGroupGuid = ((ProductGroup) productsGroupsAdapter.getItem(position)).GroupGuid;

                final CheckedTextView checkedTextView = (CheckedTextView) view;
                // Clears every check mark first, nested rows included, so only the tapped row ends
                // up with the marked drawable.
                uncheckAllChildrenCascade(lvProductsGroups);
                checkedTextView.setCheckMarkDrawable(android.R.drawable.presence_online);

                // Descends into the tapped group: its children replace the list only if it has
                // any, and its products are loaded either way.
                FillGroupsListView(selectedGroupGuid);
            }
        });

        btnScan = (ImageButton) billProductsFragment.findViewById(R.id.btnScan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan result goes to the hosting activity under SCANNER_REQUEST_CODE, not to
                // this fragment.
                GlobalClass.scan(getActivity(), BillActivity.SCANNER_REQUEST_CODE);
            }
        });

        btnGoTop = (Button) billProductsFragment.findViewById(R.id.btnGoTop);
        btnGoTop.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click));
                        // Returns to the top level, where FillGroupsListView inserts a show-all
                        // entry at the start of the list.
                        FillGroupsListView("00000000-0000-0000-0000-000000000000");
                    }
                });

        btnGoOneStepUp = (Button) billProductsFragment.findViewById(R.id.btnGoOneStepUp);
        btnGoOneStepUp.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.image_click));
                        FillGroupsListView(ProductGroup.GetParentGroupGuid(getActivity(), currentGroupGuid));
                    }
                });

        gvProducts = (GridView) billProductsFragment.findViewById(R.id.gvProducts);
        lvProducts = (ListView) billProductsFragment.findViewById(R.id.lvProducts);
        // Restores the last clicked position before any adapter is set; onActivityCreated and
        // onResume repeat it once data exists.
        lvProducts.setSelection(selectedItemIndex);
        gvProducts.setSelection(selectedItemIndex);
        // The listener and visibility chosen here must match the adapter FillProductsGridView
        // builds, which checks the same flag again on every load.
        if (GlobalClass.ProductsViewStyle == 0) {
            gvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid adapter already holds full Product objects whose PicturePath was
                    // rewritten while loading.
                    Product selectedProduct = productsSquaredImagesGridAdapter.getItem(position);
                    selectedItemIndex = position;
                    gvProducts.setSelection(selectedItemIndex);
                    OpenAddProductActivity(selectedProduct);
                }
            });

            lvProducts.setVisibility(View.GONE);
            gvProducts.setVisibility(View.VISIBLE);
        } else {
            lvProducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List rows carry only the id, so the product is fetched again and its
                    // PicturePath is rewritten exactly as FillProductsGridView does for grid
                    // items.
                    Product selectedProduct = Product.Get(getActivity(), _productsList.get(position).get("MaterialGuid"));
                    if (selectedProduct.PicturePath.equals("")) {
                        selectedProduct.PicturePath = selectedProduct.getName();
                    } else {
                        selectedProduct.PicturePath = GlobalClass.StaticCore.GetEndPointURL() + "GetImage?fileName=" + URLEncoder.encode(selectedProduct.PicturePath);
                    }

                    selectedItemIndex = position;
                    lvProducts.setSelection(selectedItemIndex);

                    OpenAddProductActivity(selectedProduct);
                }
            });

            lvProducts.setVisibility(View.VISIBLE);
            gvProducts.setVisibility(View.GONE);
        }


        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        svSearch = (SearchView) billProductsFragment.findViewById(R.id.svSearch);
        // Keeps the search box from taking focus and raising the keyboard when the page opens.
        svSearch.setFocusableInTouchMode(false);
        svSearch.clearFocus();
        svSearch.setIconifiedByDefault(false);
        svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Hides the keyboard through the window token of the currently focused view before
                // running the search.
                InputMethodManager imm = (InputMethodManager) billProductsFragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity)billProductsFragment.getContext()).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // A submitted query searches by text; the empty group id then only affects the
                // group-name lookup at the end of FillProductsGridView.
                FillProductsGridView("", query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the box reloads with group id "All" and no text; any other typed text
                // does nothing until it is submitted.
                if (newText.equals("")) {
                    FillProductsGridView("All", "");
                }
                return false;
            }
        });

        // First load: top-level groups with their show-all entry, then their products.
        FillGroupsListView("00000000-0000-0000-0000-000000000000");

        return billProductsFragment;
    }


    /**
     * يقوم بإضافة صنف إلى الفاتورة
     *
     * @param selectedProduct الصنف المختار
     */
    private void OpenAddProductActivity(Product selectedProduct) {
        // When AllowRepeatProduct is set and the bill has lines, a toast is shown on the first
        // line with the same MaterialGuid; the loop breaks but the method does not return, so the
        // steps below still run.
        if (GlobalClass.AllowRepeatProduct && GlobalClass.CurrentBill.Items.size() > 0) {
            for (int i = 0; i < GlobalClass.CurrentBill.Items.size(); i++) {
                if (selectedProduct.MaterialGuid.equals(GlobalClass.CurrentBill.Items.get(i).ItemProduct.MaterialGuid)) {
                    Toast.makeText(getActivity(), R.string.duplicated_product, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }

        // Nothing happens when ShowAddProductActivity is off; with AddMatByBarcode on, a tap only
        // starts the scanner instead of opening the add screen.
        if (GlobalClass.ShowAddProductActivity) {
            if (GlobalClass.Distributor_2.AddMatByBarcode) {
                Toast.makeText(getActivity(), getResources().getString(R.string.must_use_barcode_to_add_product), Toast.LENGTH_LONG).show();
                GlobalClass.scan(getActivity(), BillActivity.SCANNER_REQUEST_CODE);
            } else {
                // An existing line blocks editing when its ProNumber is non-zero and its
                // first-unit bonus is not positive, and with several matching lines the last one
                // decides. Example: ProNumber 2 with bonus 0 gives canEdit false; ProNumber 2 with
                // bonus 1 gives true.
                boolean canEdit = true;
                for (int i = 0; i < GlobalClass.CurrentBill.Items.size(); i++)
                    if (selectedProduct.MaterialGuid.equals(GlobalClass.CurrentBill.Items.get(i).ItemProduct.MaterialGuid)) {
                        canEdit = GlobalClass.CurrentBill.Items.get(i).ProNumber == 0 || GlobalClass.CurrentBill.Items.get(i).getBonusQtyByFirstUnite() > 0;
                    }
                if (canEdit) {
                    Intent i = new Intent(getActivity(), AddProductActivity.class);
                    i.putExtra("barcodeScanedUnit", -1);
                    i.putExtra("selectedProduct", selectedProduct);
                    i.putExtra("selectedBillType", ((BillActivity) getActivity()).selectedBillType);
                    // proCount is sent only when bill offers are checked, as the size of the
                    // activity's customer promotion list.
                    if (GlobalClass.Distributor_2.CheckBillOffers)
                        i.putExtra("proCount", ((BillActivity) getActivity()).customerPromotionsList.size());

                    String stockStore = "";
                    // Stock is read from VerificationStore when CanUseGPRS is set, otherwise from
                    // StoreGuid, in the product's default unit.
                    if (GlobalClass.Distributor_2.CanUseGPRS)
                        stockStore = GlobalClass.Distributor_2.VerificationStore;
                    else
                        stockStore = GlobalClass.Distributor_2.StoreGuid;

                    // Target and average sales are looked up for the current customer, this
                    // product and its default unit.
                    CustomerTarget customerProductTarget =
                            CustomerTarget.GetCustomerProductTarget(getActivity(), GlobalClass.CurrentCustomer.CustomerGuid, selectedProduct.MaterialGuid, selectedProduct.DefaultUnit);

                    i.putExtra("distStock", Product.GetStockDouble(getActivity(), selectedProduct.MaterialGuid, stockStore, selectedProduct.DefaultUnit));
                    i.putExtra("custStock", CustomerStockItem.GetStock(getActivity(), selectedProduct.MaterialGuid, GlobalClass.CurrentCustomer.CustomerGuid));
                    i.putExtra("custTarget", customerProductTarget.CustTarget);
                    i.putExtra("sales", customerProductTarget.AverageSales);

                    // Passes on the notes of a bill line with the same product; if several lines
                    // match, the last one's notes win.
                    if (GlobalClass.CurrentBill.Items != null && GlobalClass.CurrentBill.Items.size() > 0) {
                        for (BillItem item : GlobalClass.CurrentBill.Items) {
                            if (selectedProduct.MaterialGuid.equals(item.ItemProduct.MaterialGuid)) {
                                i.putExtra("itemNotes", item.Notes);
                            }
                        }
                    }

                    // Started on the activity, so the result is delivered to BillActivity under
                    // ADD_PRODUCT_REQUEST_CODE.
                    getActivity().startActivityForResult(i, BillActivity.ADD_PRODUCT_REQUEST_CODE);
                } else
                    Toast.makeText(getActivity(), getActivity().getString(R.string.cannot_modify_pro_item), Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Adds a scanned product to the current bill through BillItem.getBillItemByBarCode, choosing
     * the unit by which barcode matched, then clears the activity's savedInDatabase flag and shows
     * a toast. A null product Guid only shows a no-such-product toast; both branches return false.
     */
    private boolean addBillMatItemsByBarCodeTurkey(Product product, String pickedMatBarcode, Activity act, ArrayList<Promotion> customerPromotionsList, BillType selectedBillType, boolean checkFirstUnit, String itemNotes) {
        boolean blockQuantity;
        if (product.Guid == null) {
            Toast.makeText(act, R.string.no_such_product, Toast.LENGTH_SHORT).show();
            blockQuantity = false;
        } else {
            int selectedUnite = 1;
            // Barcode2 is tested first: a code equal to Barcode3 only gives unit 3, a code equal
            // to both gives unit 2, anything else keeps unit 1.
            if (product.Barcode2 != null && pickedMatBarcode.equals(product.Barcode2)) {
                selectedUnite = 2;
            } else if (product.Barcode3 != null && pickedMatBarcode.equals(product.Barcode3)) {
                selectedUnite = 3;
            }

            // Only the count of customer promotions is passed, not the list itself.
            BillItem.getBillItemByBarCode(act, product, selectedUnite, customerPromotionsList.size(), selectedBillType, checkFirstUnit, itemNotes);

            ((BillActivity)getActivity()).savedInDatabase = false;
            Toast.makeText(act, R.string.add2, Toast.LENGTH_SHORT).show();


            blockQuantity = false;
        }
        return blockQuantity;
    }


    @Override
    public void onSaveInstanceState(Bundle oState) {
        // Stores this instance on BillActivity so onActivityCreated can take its view back after
        // recreation.
        super.onSaveInstanceState(oState);
        ((BillActivity)getActivity()).billProductsFragment = this;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the root view field is taken from the instance BillActivity kept in
        // onSaveInstanceState.
        if (savedInstanceState != null){
            //Restore the fragment's instance
            billProductsFragment = ((BillActivity)getActivity()).billProductsFragment.getView();
        }

        lvProducts.setSelection(selectedItemIndex);
        gvProducts.setSelection(selectedItemIndex);

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    /**
     * Makes groupGuid the current group, shows its child groups and loads its products. If the
     * group has no children, the group list keeps its previous rows while the products still
     * change.
     */
    public void FillGroupsListView(String groupGuid) {

        currentGroupGuid = groupGuid;
        ArrayList<ProductGroup> groupsList = ProductGroup.GetChiledGroups(getActivity(), groupGuid);

        if (groupsList != null && groupsList.size() > 0) {
            ProductGroup[] groupArray = new ProductGroup[groupsList.size()];
            for (int i = 0; i < groupsList.size(); i++)
                groupArray[i] = groupsList.get(i);

            // At the top-level id, compared ignoring case, a show-all entry is inserted at index 0
            // of the list given to the adapter.
            if (groupGuid.equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))
                groupsList.add(0, new ProductGroup(getActivity(), "", "00000000-0000-0000-0000-000000000000", getActivity().getResources().getString(R.string.show_all), "", 0, 0, "All", false));

            // A new adapter is built each time, so check marks from the previous level do not
            // carry over.
            productsGroupsAdapter = new ProductsGroupsAdapter(getActivity(), groupsList, true);

            lvProductsGroups.setAdapter(productsGroupsAdapter);
            productsGroupsAdapter.notifyDataSetChanged();
        }

        // Products are loaded even when the group has no children.
        FillProductsGridView(groupGuid, "");
    }


    /**
     * Loads products of a group when searchText is empty, otherwise by text search for the current
     * bill type, rewrites each PicturePath and fills the adapter for the current view style. Any
     * exception is reported and swallowed, leaving the views as they were when it was thrown.
     */
    private void FillProductsGridView(String productGroupGuid, String searchText) {
        try {
            ArrayList<Product> list = null;
            if (searchText.equals("")) {
                // Group loading filters by the bill type's bIsOutput flag, while the search passes
                // the whole static bill type.
                list = Product.GetProductsListOfGroup(billProductsFragment.getContext(), productGroupGuid, BillActivity.staticSelectedBillType.bIsOutput);
            } else {
                list = Product.GetProductsListBySearchString(billProductsFragment.getContext(), searchText, BillActivity.staticSelectedBillType);
            }

            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    // An empty path is replaced by the product name; any other becomes a GetImage
                    // URL on the service endpoint with the file name URL-encoded, so "a b.jpg"
                    // becomes ...GetImage?fileName=a+b.jpg.
                    if (list.get(i).PicturePath.equals("")) {
                        list.get(i).PicturePath = list.get(i).getName();
                    } else {
                        list.get(i).PicturePath = GlobalClass.StaticCore.GetEndPointURL() + "GetImage?fileName=" + URLEncoder.encode(list.get(i).PicturePath);
                    }
                }
            }

            if (GlobalClass.ProductsViewStyle == 0) {
                productsSquaredImagesGridAdapter = new ProductsSquaredImagesGridAdapter(billProductsFragment.getContext(), R.id.ivItemImage, list);
                gvProducts.setAdapter(productsSquaredImagesGridAdapter);
                productsSquaredImagesGridAdapter.notifyDataSetChanged();
            } else {
                // Cleared and refilled in place because the list click handler indexes into this
                // same list by position.
                _productsList.clear();
                for (int i = 0; i < list.size(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("MaterialGuid", list.get(i).MaterialGuid);
                    map.put("Name", list.get(i).getName());
                    _productsList.add(map);
                }

                productsListAdapter = new ProductsListAdapter(billProductsFragment.getContext(), _productsList);
                lvProducts.setAdapter((productsListAdapter));
                productsListAdapter.notifyDataSetChanged();
            }

            // The heading changes only when the id resolves to a group; otherwise it keeps the
            // last name shown.
            ProductGroup group = ProductGroup.Get(getActivity(), productGroupGuid);
            if (group != null) {
                tvCurrentGroupName.setText(group.getName());
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Restores the last clicked position each time the page resumes.
        lvProducts.setSelection(selectedItemIndex);
        gvProducts.setSelection(selectedItemIndex);
        super.onStart();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads the last tapped group's products only when the page is set visible to the user
        // and the fragment is already visible.
        if (isVisible() && isVisibleToUser == true) {
            FillProductsGridView(selectedGroupGuid, "");
        }
    }


    /**
     * Walks the view tree depth first, setting every CheckedTextView to the unmarked drawable;
     * other views that are not groups are left unchanged.
     */
    private void uncheckAllChildrenCascade(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View child = parent.getChildAt(i);
            if (child instanceof CheckedTextView) {
                ((CheckedTextView) child).setCheckMarkDrawable(android.R.drawable.presence_invisible);
            } else if (child instanceof ViewGroup) {
                uncheckAllChildrenCascade((ViewGroup) child);
            }
        }
    }



    /**
     * Copies the bundled scanner APK from assets to a file under external storage, then asks the
     * system to install the file named by GlobalClass.BarcodeScannerApkFileName.
     */
    public void installApk() {

        String newFileName = "barcode_scanner_4.7.3.apk";
        String localPath = "mnt/sdcard/" + newFileName;

        File f = new File(localPath);

        InputStream in = null;
        FileOutputStream fo = null;
        try {

            f.createNewFile();

            AssetManager assetManager = getActivity().getAssets();
            in = assetManager.open("apk/barcode_scanner_4.7.3.apk");

            fo = new FileOutputStream(f);

            int size = in.available();

            byte[] buffer = new byte[size];
            int length = -1;

            // Writes each chunk read until read returns zero or -1.
            while ((length = in.read(buffer)) > 0) {
                fo.write(buffer, 0, length);
            }

            fo.flush();
            fo.close();
            in.close();

        } catch (Exception e) {
            System.out.println("Error in creating new database at mobile..." + e);
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return;
        } finally {
            // Closes again on every path so streams are released when an exception skipped the
            // closes in the try block.
            try { if (fo != null) fo.close(); } catch (Exception e) { }
            try { if (in != null) in.close(); } catch (Exception e) { }
        }

        Intent promptInstall = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(GlobalClass.BarcodeScannerApkFileName)),
                        "application/vnd.android.package-archive");
        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(promptInstall);

    }
}
