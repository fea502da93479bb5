/*
 * Dialog for choosing the inventory screen's sort order, unit, price type, store, view mode and
 * empty-item hiding. onCreateDialog fills four spinners from string resources, the global price
 * list and the saved stores, and preselects each one from the shared InventoryOptions object. The
 * three hide flags come from the activity's private preferences and fall back to the options'
 * values. The checkbox listener keeps the two quantity radio buttons in step with the checkbox.
 * The positive button copies the widget state back into the same options object and, unless the
 * store id equals the empty string, opens a progress dialog and asks a presenter to reload.
 */
package com.soltenix.ameendistribution.inventory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.InventoryOptions;
import com.soltenix.ameendistribution.data.Price;
import com.soltenix.ameendistribution.data.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The caller sets inventoryOptions before showing this dialog; when the system recreates the
 * dialog, onCreateDialog takes the host InventoryActivity's options instead. OK writes the choices
 * back, saves the hide flags and reloads the data. Cancel changes nothing.
 */
public class InventoryOptionsFragment extends DialogFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * The OK handler changes this object in place, so whoever holds the same reference sees the
     * new choices without any return value.
     */
    public InventoryOptions inventoryOptions;
    private Spinner spSort;
    private Spinner spUnit;
    private Spinner spStore;
    private Spinner spPrice;
    /**
     * Holds stores in the same order as spStore's entries, so a spinner position indexes this list
     * directly. It is null when GetAllStore returns null.
     */
    private ArrayList<Store> AllStore;
    private RadioButton rbViewProducts;
    private RadioButton rbViewProductsGroups;
    private RadioButton rbGroupByProductsGroups;
    private RadioButton rbViewProductsQty;
    private RadioButton rbViewProductsCurrentQty;
    private CheckBox chkShowEmpty;
    private RadioGroup rgViewQtyHideOptions;
    /**
     * Price names fill spPrice in this order, and OK matches the chosen name back to a Price to
     * read its priceType.
     */
    List<Price> productPrices;

    IinventoryPresenter presenter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // This list must be non-null because its size is read below to build the price spinner.
        productPrices= GlobalClass.Distributor_2.ProductPrices;
        // A dialog the system recreated (e.g. on rotation) has lost the caller's field; it takes
        // the host's own options, the object SelectOptions hands over.
        if (inventoryOptions == null) inventoryOptions = ((InventoryActivity) getActivity()).inventoryOptions;
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.inventory_options_fragment, null);

        // The cast throws ClassCastException unless the host activity is an InventoryActivity.
        presenter =new InventoryPresenter((InventoryActivity)getActivity());
        // All three handles come from getPreferences on the same activity, so they refer to one
        // private file, and each key below is written through its own editor.
        SharedPreferences sharedPreferences_hide_empty_Qty = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences_hide_empty_Current_Qty = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences sharedPreferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        spSort = view.findViewById(R.id.spSortBy);
        spPrice = view.findViewById(R.id.spPrice);
        // Position 0 is name and 1 is code; sortBy stores that position.
        String[] items = new String[]{getResources().getString(R.string.name), getResources().getString(R.string.code)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        spSort.setAdapter(adapter);
        spSort.setSelection(inventoryOptions.sortBy);
        spUnit = view.findViewById(R.id.spUnit);
        // Position 0 is the default unit and positions 1 to 3 are the first to third units;
        // unitIndex stores that position.
        items = new String[]{getResources().getString(R.string.default_unit),
                getResources().getString(R.string.first_unit),
                getResources().getString(R.string.second_unit),
                getResources().getString(R.string.third_unit)
        };
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        spUnit.setAdapter(adapter);
        spUnit.setSelection(inventoryOptions.unitIndex);

        // Each spinner position equals the index in productPrices, so priceTypePosition restores
        // the previous pick.
        items=new String[productPrices.size()];
        for(int i=0;i<productPrices.size();i++) items[i]=productPrices.get(i).name;

        adapter=new ArrayAdapter<>(getActivity(),android.R.layout.simple_spinner_item,items);
        spPrice.setAdapter(adapter);
        spPrice.setSelection(inventoryOptions.priceTypePosition);

        spStore = view.findViewById(R.id.spStore);
        // With no stores the adapter is empty and getCount is 0, so OK leaves storeGuid unchanged.
        items = new String[0];
        AllStore = Store.GetAllStore(getActivity());
        if (AllStore != null) {
            items = new String[AllStore.size()];
            for (int i = 0; i < AllStore.size(); i++)
                items[i] = AllStore.get(i).getName();
        }

        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, items);
        spStore.setAdapter(adapter);
        if (AllStore != null && AllStore.size() > 0) {
            // Select the store of the current options, or the first one if none matches
            int pos = 0;
            // Example: with stores A, B and C and storeGuid equal to B's StGuid, pos is 1.
            // Objects.equals also lets a null storeGuid match a store whose StGuid is null.
            for (int i = 0; i < AllStore.size(); i++)
                if (Objects.equals(AllStore.get(i).StGuid, inventoryOptions.storeGuid)) {
                    pos = i;
                    break;
                }
            spStore.setSelection(pos);
        }
        rbViewProducts = view.findViewById(R.id.rbViewProducts);
        rbViewProductsGroups = view.findViewById(R.id.rbViewProductsGroups);
        rbGroupByProductsGroups = view.findViewById(R.id.rbGroupByProductsGroups);
        rbViewProductsQty = view.findViewById(R.id.rbViewProductsQty);
        rbViewProductsCurrentQty = view.findViewById(R.id.rbViewProductsCurrentQty);
        rgViewQtyHideOptions = view.findViewById(R.id.rgViewQtyHideOptions);

        chkShowEmpty = view.findViewById(R.id.chkShowEmptyItems);
        // The listener is attached first, so restoring the checkbox runs onCheckedChanged whenever
        // the box changes state. The next two lines then apply the saved radio states over the
        // default that handler sets.
        chkShowEmpty.setOnCheckedChangeListener(this);
        // A saved preference wins, and the options' value is used only when the key was never
        // written.
        chkShowEmpty.setChecked(sharedPreferences.getBoolean("HideEmptyProductsCheck", inventoryOptions.hide_empty_Products));
        rbViewProductsQty.setChecked(sharedPreferences_hide_empty_Qty.getBoolean("HideEmptyProductsQty", inventoryOptions.hide_empty_Qty));
        rbViewProductsCurrentQty.setChecked(sharedPreferences_hide_empty_Current_Qty.getBoolean("HideEmptyProductsCurrentQty", inventoryOptions.hide_empty_Current_Qty));
        // Each radio is checked only when viewType equals its mode. If none matches, none is
        // checked, and OK then falls back to ShowMaterials.
        rbViewProducts.setChecked(inventoryOptions.viewType == InventoryOptions.ViewType.ShowMaterials);
        rbViewProductsGroups.setChecked(inventoryOptions.viewType == InventoryOptions.ViewType.ShowGroups);
        rbGroupByProductsGroups.setChecked(inventoryOptions.viewType == InventoryOptions.ViewType.ShowMaterialsWithGroups);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(view);

        // Add action buttons

        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The getCount guards keep the old value when a spinner has no entries, because
                // getSelectedItemPosition would otherwise return INVALID_POSITION (-1).
                if (spSort.getCount() > 0) inventoryOptions.sortBy = spSort.getSelectedItemPosition();
                if (spUnit.getCount() > 0) inventoryOptions.unitIndex = spUnit.getSelectedItemPosition();
                // getCount > 0 here implies AllStore is non-null, since an empty array was used
                // when it was null.
                if (spStore.getCount() > 0)
                    inventoryOptions.storeGuid = AllStore.get(spStore.getSelectedItemPosition()).StGuid;

                // The three editors share one file, and each puts only its own key before apply.
                SharedPreferences.Editor hide_empty_Qty_Editor = sharedPreferences_hide_empty_Qty.edit();
                SharedPreferences.Editor hide_empty_Current_Qty_Editor = sharedPreferences_hide_empty_Current_Qty.edit();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                inventoryOptions.hide_empty_Products = chkShowEmpty.isChecked();
                editor.putBoolean("HideEmptyProductsCheck", inventoryOptions.hide_empty_Products);
                inventoryOptions.hide_empty_Qty = rbViewProductsQty.isChecked();
                hide_empty_Qty_Editor.putBoolean("HideEmptyProductsQty", inventoryOptions.hide_empty_Qty);
                inventoryOptions.hide_empty_Current_Qty = rbViewProductsCurrentQty.isChecked();
                hide_empty_Current_Qty_Editor.putBoolean("HideEmptyProductsCurrentQty", inventoryOptions.hide_empty_Current_Qty);
                hide_empty_Qty_Editor.apply();
                hide_empty_Current_Qty_Editor.apply();
                editor.apply();
                // Checked in priority order: grouped materials, then groups, and otherwise plain
                // materials.
                if (rbGroupByProductsGroups.isChecked())
                    inventoryOptions.viewType = InventoryOptions.ViewType.ShowMaterialsWithGroups;
                else if (rbViewProductsGroups.isChecked())
                    inventoryOptions.viewType = InventoryOptions.ViewType.ShowGroups;
                else
                    inventoryOptions.viewType = InventoryOptions.ViewType.ShowMaterials;

                // The match is by name, ignoring case, rather than by position. With duplicate
                // names such as "Retail" and "retail" the last match wins, and with no match
                // priceType keeps its old value.
                for (Price p: productPrices){
                    if (p.name.equalsIgnoreCase(spPrice.getSelectedItem().toString()) )
                    {
                        inventoryOptions.priceType=p.priceType;
                    }
                }

                // The position is saved beside priceType so that reopening the dialog selects the
                // same spinner entry.
                inventoryOptions.priceTypePosition = spPrice.getSelectedItemPosition();
                // Only a storeGuid equal to the empty string skips the reload; a null value still
                // loads. The dialog from ShowProgressDialog is passed on to LoadDataFromDataBase.
                if (!Objects.equals(inventoryOptions.storeGuid, "")) {
                    ProgressDialog progressDialog = presenter.ShowProgressDialog(getResources().getString(R.string.please_wait));
                    presenter.LoadDataFromDataBase(inventoryOptions, progressDialog);
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // The button handlers read the widget fields when clicked, so they see whatever the user
        // last changed.
        return builder.create();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the show-empty checkbox is handled. Unchecking it disables and unchecks both
        // quantity radios, and checking it enables them.
        int id = buttonView.getId();
        if (id == R.id.chkShowEmptyItems) {
            rbViewProductsQty.setEnabled(isChecked);
            rbViewProductsCurrentQty.setEnabled(isChecked);
            if (!isChecked) {
                rbViewProductsQty.setChecked(false);
                rbViewProductsCurrentQty.setChecked(false);
            } else {
                // The group is cleared first, then the quantity radio is checked as the default,
                // so turning the box on resets any earlier current-quantity choice.
                rgViewQtyHideOptions.clearCheck();
                rbViewProductsQty.setChecked(true);//Default
            }
        }
    }


}
