/*
 * Shows the items of the shared current bill (the global CurrentBill) as a list with a header row,
 * together with the item count, the total quantity and a note field that writes straight into the
 * bill header. When the hosting activity was started with the view-only code 3, the fragment hides
 * the bottom layout and instead shows a read-only summary of total, discount, rounding, tax, net,
 * customer balance, payment and remaining. The list is rebuilt from CurrentBill on start, when the
 * page becomes visible, through update() and after each edit or delete. A long press opens a
 * context menu to modify an item, which launches AddProductActivity with its stock, target and
 * total, or to delete it. Deleting a promotion item removes every item of that promotion, and the
 * items are then renumbered from 1. The static flags savedInDatabase and ProChkBillIsDone are
 * shared with BillActivity and are reset whenever the items change.
 */
package com.soltenix.ameendistribution.bill;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.AddProduct.AddProductActivity;
import com.soltenix.ameendistribution.Contract.Updatable;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.BillItemsAdapter;
import com.soltenix.ameendistribution.core.OperationSerialNumber;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.CustomerTarget;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.Promotion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.soltenix.ameendistribution.bill.BillActivity.ProChkBillIsDone;
import static com.soltenix.ameendistribution.bill.BillActivity.savedInDatabase;
import static com.soltenix.ameendistribution.core.GlobalClass.CurrentBill;
import static com.soltenix.ameendistribution.core.GlobalClass.CurrentCustomer;
import static com.soltenix.ameendistribution.core.GlobalClass.Distributor_2;
import static com.soltenix.ameendistribution.core.GlobalClass.PriceDecimalFormat;
import static com.soltenix.ameendistribution.core.GlobalClass.QtyDecimalFormat;
import static com.soltenix.ameendistribution.core.GlobalClass.ShowAddProductActivity;
import static com.soltenix.ameendistribution.core.GlobalClass.StaticCore;
import static com.soltenix.ameendistribution.core.GlobalClass.WorkOnline;

/**
 * Implements Updatable so that outside code can call update() to rebuild the list after the bill
 * changes.
 */
public class BillDetailsFragment extends Fragment implements Updatable {
    View billDetailsFragment, Header;
    ListView lvBillItems;
    EditText etNote;
    TextView tvItemsCount, tvTotalQuantity;
    /**
     * Holds one map per bill item, with the keys Number, MatGuid (which holds the product name,
     * not a guid), Qty, Price, Total, Unity, BonusUnity, BonusQty, Discount, VAT and VATRatio.
     * FillBillItemsListView hands this list to BillItemsAdapter.
     */
    List<HashMap<String, String>> billItemsList;
    /**
     * The field is static, so it points at the adapter of whichever instance filled its list last.
     * It is replaced by a new adapter on every fill.
     */
    static BillItemsAdapter billItemsAdapter;
    /**
     * Index into CurrentBill.Items of the row last long-pressed. onCreateContextMenu sets it, and
     * it is -1 when the header row was pressed.
     */
    int _listPosition = 0;
    /**
     * Passed to Bill.GetSalesTaxes only in the view-only summary, so the setter must run before
     * onCreateView for that tax figure to use it.
     */
    BillType selectedBillType;

    public void setSelectedBillType(BillType selectedBillType) {
        this.selectedBillType = selectedBillType;
    }
/**
 * These views are static and are shared by all instances, so they always refer to the views of the
 * latest onCreateView.
 */
static LinearLayout layout,linearLayoutJ;
    static TextView tvremainingJ,tvBillNumber,tvpaymenJ,tvbalanceJ,tvnetJ, tvTotalJ, tvtaxJ,tvbill_arroundJ ,tvdiscount_totalJ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        billDetailsFragment = inflater.inflate(R.layout.bill_details_frag, container, false);
        tvItemsCount = (TextView) billDetailsFragment.findViewById(R.id.tvItemsCount);
        tvTotalQuantity = (TextView) billDetailsFragment.findViewById(R.id.tvTotalQuantity);

        lvBillItems = (ListView) billDetailsFragment.findViewById(R.id.lvBillItems);
        // The header row is inflated on its own and added to the list below. It takes list
        // position 0, so the rows from the adapter are shifted by one.
        Header = View.inflate(getActivity(), R.layout.bill_items_list_row_header, null);

        layout = (LinearLayout) billDetailsFragment.findViewById(R.id.llBottom);
        linearLayoutJ = (LinearLayout) billDetailsFragment.findViewById(R.id.dataJornalInvisible);
        tvTotalJ = (TextView) billDetailsFragment.findViewById(R.id.tvTotalJ);
        tvdiscount_totalJ = (TextView) billDetailsFragment.findViewById(R.id.tvdiscount_totalJ);
        tvbill_arroundJ = (TextView) billDetailsFragment.findViewById(R.id.tvbill_arroundJ);
        tvtaxJ = (TextView) billDetailsFragment.findViewById(R.id.tvtaxJ);
        tvBillNumber = (TextView) billDetailsFragment.findViewById(R.id.tvBill_number);
        tvnetJ = (TextView) billDetailsFragment.findViewById(R.id.tvnetJ);
        tvbalanceJ = (TextView) billDetailsFragment.findViewById(R.id.tvbalanceJ);
        tvpaymenJ = (TextView) billDetailsFragment.findViewById(R.id.tvpaymenJ);
        tvremainingJ = (TextView) billDetailsFragment.findViewById(R.id.tvremainingJ);
        // The value defaults to 0 when the extra is absent, and only the value 3 switches the
        // fragment to the read-only summary.
        int BillToLoadViewOnly = getActivity().getIntent().getIntExtra("BillToLoadViewOnly",0);
        if (BillToLoadViewOnly==3) {
            layout.setVisibility(View.GONE);
            linearLayoutJ.setVisibility(View.VISIBLE);


            tvTotalJ.setText(getResources().getString(R.string.total) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.GetTotal(getActivity()))));
            tvdiscount_totalJ.setText(getResources().getString(R.string.discount_total) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.GetTotalDisc())));
            // The sign of the rounding amount picks the label. A positive amount is shown as a
            // rounding discount, and a negative one is shown by its size as an extra, so -2.5
            // appears as 2.5 with the extra label.
            if (CurrentBill.GetBillAround(getActivity()) > 0) {
                tvbill_arroundJ.setText(getResources().getString(R.string.bill_arround) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.GetBillAround(getActivity()))) + " " + getResources().getString(R.string.arround_discount));
            } else if (CurrentBill.GetBillAround(getActivity()) < 0) {
                double BillAround = CurrentBill.GetBillAround(getActivity()) * -1;
                tvbill_arroundJ.setText(getResources().getString(R.string.bill_arround) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(BillAround)) + " " + getResources().getString(R.string.arround_extra));
            } else {
                tvbill_arroundJ.setText(getResources().getString(R.string.bill_arround) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.GetBillAround(getActivity()))));
            }
            // A bill number of -1 or lower means there is no number to show, so the row is hidden.
            if (CurrentBill.Header.Bill_Number > -1) {
                tvBillNumber.setText(getResources().getText(R.string.billnumber) + ": " + CurrentBill.Header.Bill_Number);
            } else {
                tvBillNumber.setVisibility(View.GONE);
            }

            // Total tax is the items' VAT plus sales taxes. The sales taxes are worked out from
            // the bill total, the bill and item discounts combined, and the extras.
            tvtaxJ.setText(getResources().getString(R.string.all_tax) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.GetTotalItemsVAT() + Bill.GetSalesTaxes(getContext(), selectedBillType, CurrentBill.GetTotal(getActivity()), CurrentBill.GetTotalDisc() + CurrentBill.GetTotalItemDisc(), CurrentBill.GetTotalExtra()))));
            tvnetJ.setText(getResources().getString(R.string.net) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.GetNet(getActivity()))));
            tvbalanceJ.setText(getResources().getString(R.string.balance) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentCustomer.GetBalance())));

            // Only the first positive source is shown as the payment, checked in this order:
            // Entry_2.Credit, then Header.FirstPay, then Entry_2.Debit. With none of them
            // positive, the text is a fixed 0.0.
            if (CurrentBill.Entry_2.Credit > 0)
                tvpaymenJ.setText(getResources().getString(R.string.payment) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.Entry_2.Credit)));
            else if (CurrentBill.Header.FirstPay > 0) {
                tvpaymenJ.setText(getResources().getString(R.string.payment) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.Header.FirstPay)));
            } else if (CurrentBill.Entry_2.Debit > 0)
                tvpaymenJ.setText(getResources().getString(R.string.payment) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.Entry_2.Debit)));
            else
                tvpaymenJ.setText(getResources().getString(R.string.payment) + ": 0.0");



    ////---------------------------Remaining-----------------------///

            if (CurrentBill.GetRemaining(getActivity()) > 0 && CurrentBill.Header.FirstPay > 0)
                tvremainingJ.setText(getResources().getString(R.string.remaining) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.GetRemaining(getActivity()))));
            else if (CurrentBill.GetRemaining(getActivity()) > 0 && CurrentBill.Entry_2.Credit > 0) {
                if (CurrentBill.Type.bIsOutput)
                    tvremainingJ.setText(getResources().getString(R.string.remaining) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.GetNet(getActivity()) - CurrentBill.Entry_2.Credit)));
                else
                    tvremainingJ.setText(getResources().getString(R.string.remaining) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.GetNet(getActivity()) + CurrentBill.Entry_2.Credit)));

            } else if (CurrentBill.GetRemaining(getActivity()) > 0 && CurrentBill.Entry_2.Debit > 0) {
                if (CurrentBill.Type.bIsOutput)
                    tvremainingJ.setText(getResources().getString(R.string.remaining) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.GetNet(getActivity()) + CurrentBill.Entry_2.Debit)));
                else
                    tvremainingJ.setText(getResources().getString(R.string.remaining) + ": " + PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.GetNet(getActivity()) - CurrentBill.Entry_2.Debit)));

            } else
                tvremainingJ.setText(getResources().getString(R.string.remaining) + ": 0.0");

        }
        // The header is added once here, in onCreateView, which runs before onStart sets the first
        // adapter.
        lvBillItems.addHeaderView(Header);
        etNote = (EditText) billDetailsFragment.findViewById(R.id.etNote);
        // Every keystroke copies the whole note text into CurrentBill.Header.Notes. The setText
        // call in FillBillItemsListView also fires this listener, which writes the same text back.
        etNote.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CurrentBill.Header.Notes = etNote.getText().toString();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }


        });

        // The list must exist before FillBillItemsListView clears it. That method first runs from
        // onStart, after this point.
        billItemsList = new ArrayList<HashMap<String, String>>();
        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(lvBillItems);


        return billDetailsFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The fragment stores itself in BillActivity here, so that onActivityCreated can take the
        // root view back from it after the activity is re-created.
        super.onSaveInstanceState(outState);
        ((BillActivity) getActivity()).billDetailsFragment = this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null)
            billDetailsFragment = ((BillActivity) getActivity()).billDetailsFragment.getView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refilling on start brings in changes made elsewhere, such as an item edited in
        // AddProductActivity, when the user returns.
        FillBillItemsListView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can come while the fragment is not shown. The isVisible check keeps
        // the fill to the times when the fragment is added and on screen, so the views it writes
        // to are in place.
        if (isVisible() && isVisibleToUser) {
            FillBillItemsListView();
        }
    }

    public void FillBillItemsListView() {
        // Returns without touching the views when there is no current bill or it has no item list.
        if (CurrentBill == null || CurrentBill.Items == null)
            return;
        if (CurrentBill == null)
            return;
        billItemsList.clear();
        // The count is the number of entries in Items, so promotion items count the same as
        // ordinary ones.
        tvItemsCount.setText(getResources().getString(R.string.items_count) + ": " + QtyDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.Items.size())));
        double ToTotalBillQyt = 0;
        int itemsCount = CurrentBill.Items.size();
        for (int i = 0; i < itemsCount; i++) {
            HashMap<String, String> item = new HashMap<String, String>();
            Product product = CurrentBill.Items.get(i).ItemProduct;
            double ToItemQty = 0.0, ToBounousItemQty = 0.0;

            item.put("Number", String.valueOf(CurrentBill.Items.get(i).Number));
            item.put("MatGuid", product.getName());
            // getQtyByFirstUnite gives the quantity in the product's first unit, and the item's
            // Unity code converts it to the unit the item was entered in. For example, 24 pieces
            // with Unit2Fact 12 and Unity 2 show as 2. A zero factor falls back to the first-unit
            // quantity so there is no division by zero. Code 1 and any unknown code use the first
            // unit.
            switch (CurrentBill.Items.get(i).Unity) {

                case 1:
                    ToItemQty = CurrentBill.Items.get(i).getQtyByFirstUnite();
                    break;

                case 2:
                    if(product.Unit2Fact!=0)
                        ToItemQty = CurrentBill.Items.get(i).getQtyByFirstUnite() / product.Unit2Fact;
                    else
                        ToItemQty =  CurrentBill.Items.get(i).getQtyByFirstUnite();
                    break;
                case 3:
                    if(product.Unit3Fact!=0)
                        ToItemQty = CurrentBill.Items.get(i).getQtyByFirstUnite() / product.Unit3Fact;
                    else
                        ToItemQty = CurrentBill.Items.get(i).getQtyByFirstUnite();
                    break;

                default:
                    ToItemQty = CurrentBill.Items.get(i).getQtyByFirstUnite();
                    break;
            }
            // The bonus quantity is converted the same way but keyed on BonusUnity. Code 1 has no
            // case of its own because the default already uses the first unit.
            switch (CurrentBill.Items.get(i).BonusUnity) {

                case 2:
                    if(product.Unit2Fact!=0)
                        ToBounousItemQty = CurrentBill.Items.get(i).getBonusQtyByFirstUnite() / product.Unit2Fact;
                    else
                        ToBounousItemQty = CurrentBill.Items.get(i).getBonusQtyByFirstUnite();
                    break;
                case 3:
                    if(product.Unit3Fact!=0)
                        ToBounousItemQty = CurrentBill.Items.get(i).getBonusQtyByFirstUnite() / product.Unit3Fact;
                    else
                        ToBounousItemQty = CurrentBill.Items.get(i).getBonusQtyByFirstUnite();
                    break;
                default:
                    ToBounousItemQty = CurrentBill.Items.get(i).getBonusQtyByFirstUnite();
                    break;
            }
            // The total adds each item's main quantity in that item's own unit, and bonus
            // quantities are left out. So 2 boxes and 5 pieces add up to 7.
            ToTotalBillQyt += ToItemQty;
            item.put("Qty", QtyDecimalFormat.format(StaticCore.DecimalNumberPrint(ToItemQty)));
            item.put("Price", PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.Items.get(i).Price)));
            // The row total is worked out here as price times the converted quantity rather than
            // read from the bill. For example, 2 × 15.0 gives 30.0.
            item.put("Total", PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.Items.get(i).Price * ToItemQty)));
            // The unit name uses the same Unity code as the conversion above. Any code other than
            // 2 or 3 shows the first unit's name.
            switch (CurrentBill.Items.get(i).Unity) {
                case 1:
                    item.put("Unity", product.Unity);
                    break;
                case 2:
                    item.put("Unity", product.Unit2);
                    break;
                case 3:
                    item.put("Unity", product.Unit3);
                    break;
                default:
                    item.put("Unity", product.Unity);
                    break;
            }
            switch (CurrentBill.Items.get(i).BonusUnity) {
                case 1:
                    item.put("BonusUnity", product.Unity);
                    break;
                case 2:
                    item.put("BonusUnity", product.Unit2);
                    break;
                case 3:
                    item.put("BonusUnity", product.Unit3);
                    break;
                default:
                    item.put("BonusUnity", product.Unity);
                    break;
            }
            item.put("BonusQty", QtyDecimalFormat.format(StaticCore.DecimalNumberPrint(ToBounousItemQty)));
            item.put("Discount", PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.Items.get(i).Discount)));
            item.put("VAT", PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.Items.get(i).Vat)));
            item.put("VATRatio", PriceDecimalFormat.format(StaticCore.DecimalNumberPrint(CurrentBill.Items.get(i).VatRatio)));
            billItemsList.add(item);

        }
        tvTotalQuantity.setText(getResources().getString(R.string.total_quantity) + ": "
                + QtyDecimalFormat.format(StaticCore.DecimalNumberPrint(ToTotalBillQyt)));

        // A new adapter is built on every fill and stored in the static field before it is
        // attached to the list.
        billItemsAdapter = new BillItemsAdapter(getActivity(), billItemsList, 6);
        lvBillItems.setAdapter(billItemsAdapter);
        billItemsAdapter.notifyDataSetChanged();
        // Puts the bill's notes back into the field. Through the text watcher, this also writes
        // the same value back into the header.
        etNote.setText(CurrentBill.Header.Notes);

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Subtracting 1 accounts for the header row, so a long press on the header gives -1.
        // onContextItemSelected rejects that value.
        _listPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1;// -1 due to the list header

        super.onCreateContextMenu(menu, v, menuInfo);
        // No actions are added when the bill is saved and the app either works online or the
        // distributor may not update bills, or when the bill is already synced. The menu then
        // stays empty.
        if ((savedInDatabase && (WorkOnline || !Distributor_2.CanUpdateBill)) || CurrentBill.Header.IsSync)
            return;
        menu.setHeaderTitle(getResources().getString(R.string.choose_action));
        // Both entries carry the list's id, so onContextItemSelected tells them apart only by
        // their localized titles.
        menu.add(0, v.getId(), 0, getResources().getString(R.string.modify));
        menu.add(0, v.getId(), 1, getResources().getString(R.string.delete));

    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            // The choice is made by comparing the item's title with the localized strings, and
            // positions below 0 (the header row) are ignored.
            if (item.getTitle().toString().equals(getResources().getString(R.string.modify)) && _listPosition > -1) {
                // An item with a promotion number above 0 cannot be edited on its own. It can only
                // be deleted together with its whole promotion.
                if (CurrentBill.Items.get(_listPosition).ProNumber > 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.cannot_modify_pro_item), Toast.LENGTH_SHORT).show();
                } else
                    ShowItemModifyDialog();
            } else if (item.getTitle().toString().equals(getResources().getString(R.string.delete)) && _listPosition > -1) {
                if (CurrentBill.Items.get(_listPosition).ProNumber > 0) {
                    ShowDeleteProItemAlertDialog(CurrentBill.Items.get(_listPosition).ProNumber, CurrentBill.Items.get(_listPosition).ProId);
                } else
                    ShowDeleteItemConfirmationialog(_listPosition);
                // This refresh runs as soon as the dialog is shown, before the user answers. A
                // confirmed delete refreshes again from inside the dialog.
                FillBillItemsListView();
            } else
                return false;
            return true;
        } catch (Exception ex) {
            StaticCore.SendRepotEx(ex);
            return false;
        }
    }

    /**
     * When ShowAddProductActivity is false, nothing is launched and only the list is refreshed.
     * Otherwise the item at _listPosition is opened in AddProductActivity with its product, bill
     * type, stock, target, current total and notes.
     */
    private void ShowItemModifyDialog() {
        if (ShowAddProductActivity) {
            ProChkBillIsDone = false;
            Intent Aproduct;

            Aproduct = new Intent(getActivity(), AddProductActivity.class);
            double storeQty, custStock, itemsTotal =0;
            Product product = CurrentBill.Items.get(_listPosition).ItemProduct;
            int UnitNumber = CurrentBill.Items.get(_listPosition).Unity;

            Aproduct.putExtra("selectedProduct", product);
            Aproduct.putExtra("selectedBillType", ((BillActivity) getActivity()).selectedBillType);
            // Stock is read from the verification store when the distributor can use GPRS, and
            // from the distributor's own store otherwise.
            String StoreForQuantity = Distributor_2.CanUseGPRS ? Distributor_2.VerificationStore : Distributor_2.StoreGuid;

            // The target and both stock figures are asked for in the item's own unit number, so
            // they match the quantity shown in the row.
            CustomerTarget target = CustomerTarget.GetCustomerProductTarget(getActivity(), CurrentCustomer.CustomerGuid, product.MaterialGuid, UnitNumber);
            storeQty = Product.GetStockDouble(getActivity(), product.MaterialGuid, StoreForQuantity, UnitNumber);

            Aproduct.putExtra("distStock", storeQty);
            custStock = Product.GetStockDouble(getActivity(), product.MaterialGuid, CurrentCustomer.StoreGuid, UnitNumber);
            Aproduct.putExtra("custStock", custStock);

            Aproduct.putExtra("custTarget", target.CustTarget);
            Aproduct.putExtra("sales", target.AverageSales);

            // The index tells AddProductActivity which entry of CurrentBill.Items it is editing.
            Aproduct.putExtra("index", _listPosition);
            double qnt =0;
            // This is the same unit conversion as in FillBillItemsListView, with the same fallback
            // when the factor is zero.
            switch (CurrentBill.Items.get(_listPosition).Unity) {
                case 2:
                    if(CurrentBill.Items.get(_listPosition).ItemProduct.Unit2Fact!=0)
                        qnt = CurrentBill.Items.get(_listPosition).getQtyByFirstUnite() / CurrentBill.Items.get(_listPosition).ItemProduct.Unit2Fact;
                    else
                        qnt = CurrentBill.Items.get(_listPosition).getQtyByFirstUnite();
                    break;
                case 3:
                    if(CurrentBill.Items.get(_listPosition).ItemProduct.Unit3Fact!=0)
                        qnt = CurrentBill.Items.get(_listPosition).getQtyByFirstUnite() / CurrentBill.Items.get(_listPosition).ItemProduct.Unit3Fact;
                    else
                        qnt = CurrentBill.Items.get(_listPosition).getQtyByFirstUnite();
                    break;
                default:
                    qnt = CurrentBill.Items.get(_listPosition).getQtyByFirstUnite();
                    break;
            }
            // itemsTotal starts at 0 and ends up holding only this one item's price times
            // quantity, for example 3 × 10.0 = 30.0.
            itemsTotal += CurrentBill.Items.get(_listPosition).Price *qnt;
            Aproduct.putExtra("itemTotal", itemsTotal);


            if (CurrentBill.Items != null && CurrentBill.Items.size() > 0)
                Aproduct.putExtra("itemNotes", CurrentBill.Items.get(_listPosition).Notes);
            startActivity(Aproduct);


        }
        // Refreshes right after the launch. onStart fills the list again when the user comes back
        // from AddProductActivity.
        FillBillItemsListView();

    }

    /**
     * Asks before deleting the whole bill through BillActivity.DeleteBill. When BillActivity has
     * no BillToLoad, it also closes the activity and clears the global current bill.
     */
    private void ShowDeleteConfirmationDialog() {
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(getActivity());
        deleteDialog.setTitle(getResources().getString(R.string.confirm));
        deleteDialog.setMessage(getResources().getString(R.string.delete_bill_last_item_confirmation));
        deleteDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                ((BillActivity) getActivity()).DeleteBill();

                if (((BillActivity) getActivity()).BillToLoad == null) {
                    getActivity().finish();
                    CurrentBill = null;
                }

        }
        });
        deleteDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog b = deleteDialog.create();
        // The dialog's window asks for the soft keyboard to be visible while it is shown.
        b.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        b.show();


    }

    /**
     * Deletes one item after a confirmation. The order of steps matters: the bill is first marked
     * unsaved and GetNet is called, then any serial numbers are released while the item is still
     * in the list, and only then is it removed and the rest renumbered.
     */
    private void ShowDeleteItemConfirmationialog(final int itemIndex) {
        AlertDialog.Builder deleteMaterialDialog = new AlertDialog.Builder(getActivity());
        deleteMaterialDialog.setTitle(getResources().getString(R.string.confirmation));
        deleteMaterialDialog.setMessage(getResources().getString(R.string.delete_bill_item_confirmation));
        deleteMaterialDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                savedInDatabase = false;
                CurrentBill.GetNet(getActivity());
                if (CurrentBill.Items.get(itemIndex).serialNumbers != null && CurrentBill.Items.get(itemIndex).serialNumbers.size() > 0)
                    OperationSerialNumber.UpdateHASHMapSerialNumber(CurrentBill.Items.get(itemIndex));
                CurrentBill.Items.remove(itemIndex);

                updateItemNumber(CurrentBill.Items);
                // The promotion-check flag is cleared only when items remain after the delete.
                if (CurrentBill.Items.size() > 0)
                    ProChkBillIsDone = false;
                FillBillItemsListView();
            }
        });
        deleteMaterialDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog b = deleteMaterialDialog.create();
        b.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        b.show();
    }

    /**
     * Asks before deleting every item of one promotion, matched by both its number and its id.
     * Promotion quantities are updated against the customer type's promotion list before any item
     * is removed.
     */
    private void ShowDeleteProItemAlertDialog(final int proNumber, final int proId) {
        AlertDialog.Builder deleteMaterialDialog = new AlertDialog.Builder(getActivity());
        deleteMaterialDialog.setTitle(getResources().getString(R.string.alert));
        deleteMaterialDialog.setMessage(getResources().getString(R.string.delete_pro_item_will_delete_all_pro_items));
        deleteMaterialDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Promotion promotion = new Promotion();
                promotion.updatePromotionQTY(CurrentBill.Items, Promotion.GetPromotionsList(getActivity(), -1, CurrentCustomer.CustomerTypeGuid));
                int itemsCount = CurrentBill.Items.size();
                // The loop runs backwards so that removing an item does not shift the ones still
                // to be visited. For example, with matches at indexes 1 and 3, index 3 is removed
                // first and index 1 stays where it was.
                for (int i = itemsCount-1; i>=0; i--) {
                    if (CurrentBill.Items.get(i).ProNumber == proNumber && CurrentBill.Items.get(i).ProId == proId) {
                        savedInDatabase = false;
                        CurrentBill.GetNet(getActivity());
                        if(CurrentBill.Items.get(i).serialNumbers!=null && CurrentBill.Items.get(i).serialNumbers.size()>0)
                            OperationSerialNumber.UpdateHASHMapSerialNumber(CurrentBill.Items.get(i));
                        CurrentBill.Items.remove(i);
                    }
                }
                // After the promotion items are gone, the remaining items are renumbered, the list
                // is refreshed and the promotion-check flag is cleared.
                updateItemNumber(CurrentBill.Items);
                FillBillItemsListView();
                ProChkBillIsDone = false;
            }
        });

        deleteMaterialDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog b = deleteMaterialDialog.create();
        b.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        b.show();


    }

    @Override
    public void update() {
        FillBillItemsListView();
    }

    /**
     * Numbers the items 1 to n in list order, so that after a delete no gaps are left in the
     * Number field shown in each row.
     */
    private void updateItemNumber(ArrayList<BillItem> billItems) {
        int number = 0;
        for (BillItem item : billItems)
            item.Number = ++number;
    }


}
