/*
 * Shows a distributor's or one customer's sales bills in a list, sums sales and returns by payment
 * type, and offers a context menu to open, view, print or delete a bill.
 * FillDistributorBillsListView is the central path, run from onCreateView, onResume,
 * setUserVisibleHint and after a delete. It reloads the bills, recomputes the static totals,
 * writes the listed bills into the host activity's distBillsOutput and rebinds the adapter. The
 * context menu depends on that list: onCreateContextMenu stores a row index in
 * GlobalClass._listPosition, and onContextItemSelected reads it back to find the bill. Deleting a
 * bill renumbers later bills, either within its own bill type or across every type with the same
 * output flag, depending on the distributor's numbering mode.
 */
package com.soltenix.ameendistribution.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.DistributorBillsItemsAdapter;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.core.CalculatePromotion;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillDiscount;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.Cheque;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Discounts;
import com.soltenix.ameendistribution.data.Distributor;
import com.soltenix.ameendistribution.data.DistributorBills;
import com.soltenix.ameendistribution.data.Promotion;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DistributorBillsFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; the summary labels and the list are looked up from it.
     */
    public View distributorBillDetailsFragment;
    TextView tvTotalSales,tvTotalReturns,tvDiff,tvCach,tvCheck,tvDebt,tvFooterTotalSales;
    /**
     * One map per listed bill, with string values under the keys read by
     * DistributorBillsItemsAdapter. It is rebuilt on every fill.
     */
    public List<HashMap<String, String>> distributorBillItemsList;
    ListView lvDistributorBillItems;
    /**
     * Static, so the last fill from any instance sets the values other code reads. Every one of
     * them is reset to zero at the start of each fill.
     */
    public static double totalCach = 0,totalCheckReturn = 0,totalDebit = 0,totalCheck = 0,totalSales = 0,totalReturns = 0,totalCashReturn = 0 ,totalReturnsDebit = 0;
    public static double diff = 0;
    public DistributorBillsItemsAdapter distBillItemsAdapter;
    /**
     * After each fill this refers to the same list object as distributorBillItemsList, so it
     * always holds the rows currently shown.
     */
    public static List<HashMap<String, String>> printingBillList;
    /**
     * Each id is used as both the group id and the order of its menu item; onContextItemSelected
     * dispatches on the group id.
     */
    final int openMenuId = 0;
    final int printMenuId = 1;
    final int deleteMenuId = 2;
    final int viewMenuId = 3;
    /**
     * Set by both menu callbacks and read later by the print and delete dialog callbacks, which
     * run after those callbacks return.
     */
    Bill selectedBill;
    Cheque selectedCheque;
    String billGuid;
    View Header;
    View Footer;


    public DistributorBillsFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        distributorBillDetailsFragment = inflater.inflate(
                R.layout.distributor_bills_frag, container, false);

        // The header is added to the list, so every adapter position is one higher than its index
        // in distBillsOutput. The footer is attached only while a date range is applied.
        Header = View.inflate(getActivity(), R.layout.distributor_bills_list_header, null);
        Footer = View.inflate(getActivity(), R.layout.distributor_bills_list_footer, null);

        tvTotalSales=(TextView)distributorBillDetailsFragment.findViewById(R.id.tvTotalSales);
        tvTotalReturns=(TextView)distributorBillDetailsFragment.findViewById(R.id.tvTotalReturns);
        tvDiff=(TextView)distributorBillDetailsFragment.findViewById(R.id.tvDiff);
        tvCach=(TextView)distributorBillDetailsFragment.findViewById(R.id.tvCach);
        tvCheck=(TextView)distributorBillDetailsFragment.findViewById(R.id.tvCheck);
        tvDebt=(TextView)distributorBillDetailsFragment.findViewById(R.id.tvDebit);
        tvFooterTotalSales = (TextView)Footer.findViewById(R.id.tvFooterTotalSales);
        lvDistributorBillItems=(ListView)distributorBillDetailsFragment.findViewById(R.id.lvDistributorBillItems);
        // The header is added here, before FillDistributorBillsListView calls setAdapter, which
        // older ListView versions require.
        lvDistributorBillItems.addHeaderView(Header);

        // Starts empty so readers see no stale rows before the first fill assigns it.
        printingBillList = new ArrayList<>();
        registerForContextMenu(lvDistributorBillItems);

        // getActivity() is null while the fragment is detached; the cast keeps that null, and the
        // fill is skipped.
        if(((DistributorBillsAndPaymentsActivity) getActivity())!=null){
            FillDistributorBillsListView(((DistributorBillsAndPaymentsActivity) getActivity()),((DistributorBillsAndPaymentsActivity) getActivity()).customerGuid,null,null);
        }

        return distributorBillDetailsFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills on every resume, so a bill edited in BillActivity, or any other change, shows
        // when this fragment returns to the foreground.
        if(((DistributorBillsAndPaymentsActivity) getActivity())!=null) {
            FillDistributorBillsListView(((DistributorBillsAndPaymentsActivity) getActivity()),((DistributorBillsAndPaymentsActivity) getActivity()).customerGuid,null,null);
        }
    }

    @SuppressLint("SetTextI18n")
    public void FillDistributorBillsListView(DistributorBillsAndPaymentsActivity distBillsActivity, String CustomerGuid, Date fromDate, Date toDate){

        distributorBillItemsList = new ArrayList<>();
        // Local sum of Net over only the output bills that fall inside the date range; it appears
        // in the footer.
        double totalBetweenDates = 0;
        totalCheck = 0;
        totalCheckReturn = 0;
        totalSales = 0;
        totalReturns = 0;
        totalCashReturn = 0 ;
        totalReturnsDebit = 0;
        diff = 0;
        totalCach = 0;
        totalDebit = 0;
        ArrayList<DistributorBills> distBillsList;
        // An empty CustomerGuid means the whole distributor's bill list; any other value limits
        // the list to that customer.
        if(!CustomerGuid.equals("")){
            distBillsList = DistributorBills.GetCustomerBillsList(distBillsActivity,CustomerGuid);
        }
        else{
            distBillsList = DistributorBills.GetDistributorBillsList(distBillsActivity);
        }

        if(distBillsList != null){
            for(int i=0;i<distBillsList.size();i++){
                // BillIsInput 0 counts toward sales and 1 toward returns. A bill with any other
                // value changes no total.
                if(distBillsList.get(i).BillIsInput == 0){ //output bill for distributor (bill sales)
                    totalSales += distBillsList.get(i).Net;
                    // PayType 0 adds Net to totalCach, 2 adds it to totalCheck, and 1 splits it.
                    // Example: Net 100 with FirstPay 30 adds 70 to totalDebit and 30 to totalCach,
                    // and totalSales gains 100 whatever the PayType.
                    switch (distBillsList.get(i).PayType){
                        case 0:
                            totalCach += distBillsList.get(i).Net;
                            break;
                        case 1:
                            totalDebit += distBillsList.get(i).Net - distBillsList.get(i).FirstPay;
                            totalCach += distBillsList.get(i).FirstPay;
                            break;
                        case 2:
                            totalCheck += distBillsList.get(i).Net;
                            break;
                    }
                }
                else if(distBillsList.get(i).BillIsInput == 1){ //input bill for distributor (bill returns)
                    totalReturns += distBillsList.get(i).Net;
                    // Same split as for sales, into the return totals. Example: Net 50 with
                    // FirstPay 20 under PayType 1 adds 30 to totalReturnsDebit and 20 to
                    // totalCashReturn.
                    switch (distBillsList.get(i).PayType){
                        case 0:
                            totalCashReturn += distBillsList.get(i).Net;
                            break;
                        case 1:
                            totalReturnsDebit += distBillsList.get(i).Net - distBillsList.get(i).FirstPay;
                            totalCashReturn += distBillsList.get(i).FirstPay;
                            break;
                        case 2:
                            totalCheckReturn += distBillsList.get(i).Net;
                            break;
                    }
                }
            }
            // Net of sales minus returns. Example: 500 in sales and 120 in returns give 380.
            diff = totalSales - totalReturns;
            // Replaces the host's list. Context-menu positions index into it, so its order must
            // match the order of the rows built below.
            distBillsActivity.distBillsOutput = new ArrayList<>();

            try {
                for (DistributorBills bill : distBillsList) {
                    if (bill.BillIsInput == 0) {
                        if(fromDate != null && toDate != null){
                            // Bill.Date is parsed with the pattern yyyy-MM-dd before the range
                            // check. Only bills that pass the check are listed and added to
                            // totalBetweenDates.
                            if(DistributorBillsAndPaymentsActivity.BetweenTwoDates(GlobalClass.StaticCore.StringToDate(bill.Date,"yyyy-MM-dd"),fromDate,toDate)){
                                distBillsActivity.distBillsOutput.add(bill);
                                totalBetweenDates += bill.Net;
                            }
                        }
                        else{
                            distBillsActivity.distBillsOutput.add(bill);
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception ends the loop, and rows are then built only from the bills added
                // before it.
                GlobalClass.StaticCore.SendRepotEx(ex);
            }

            // Rows are built in distBillsOutput order, so row i (adapter position i+1) maps back
            // to distBillsOutput.get(i).
            for (int i=0;i<distBillsActivity.distBillsOutput.size();i++){
                HashMap<String, String> map = new HashMap<>();
                map.put("Number", String.valueOf(distBillsActivity.distBillsOutput.get(i).Number));
                map.put("CustomerName", distBillsActivity.distBillsOutput.get(i).CustomerName);
                map.put("Name", distBillsActivity.distBillsOutput.get(i).Type);
                map.put("Date", distBillsActivity.distBillsOutput.get(i).Date);
                map.put("Net", String.valueOf(distBillsActivity.distBillsOutput.get(i).Net));
                map.put("Notes", distBillsActivity.distBillsOutput.get(i).Notes);
                map.put("PayType", String.valueOf(distBillsActivity.distBillsOutput.get(i).PayType));
                map.put("IsSync", String.valueOf(distBillsActivity.distBillsOutput.get(i).IsSync));
                map.put("CurrencyName", String.valueOf(distBillsActivity.distBillsOutput.get(i).currency));
                distributorBillItemsList.add(map);
            }
        }

        try{
            tvTotalSales.setText(getResources().getString(R.string.sales)+" "+GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalSales))));
            tvTotalReturns.setText(getResources().getString(R.string.returns)+" "+GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalReturns))));
            tvDiff.setText(getResources().getString(R.string.diff)+" "+GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(diff))));

            // The global IsInBillFrag flag picks which breakdown the three detail labels show: the
            // return totals or the sales totals. Sales, returns and diff are shown either way.
            if(GlobalClass.IsInBillFrag){
                tvCach.setText(getResources().getString(R.string.returns_cash)+" "+GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalCashReturn))));
                tvDebt.setText(getResources().getString(R.string.returns_debit)+" "+GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalReturnsDebit))));
                tvCheck.setText(getResources().getString(R.string.check_return)+" "+GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalCheckReturn))));
            }
            else{
                tvCach.setText(getResources().getString(R.string.cash_sales)+" "+GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalCach))));
                tvDebt.setText(getResources().getString(R.string.debit_sales)+" "+GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalDebit))));
                tvCheck.setText(getResources().getString(R.string.check_sales)+" "+GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalCheck))));
            }

            // A new adapter is built on every fill around the freshly built row list.
            distBillItemsAdapter = new DistributorBillsItemsAdapter(getActivity(), distributorBillItemsList,6);
            // Points the static at the same list object rather than a copy.
            printingBillList = distributorBillItemsList;
            lvDistributorBillItems.setAdapter(distBillItemsAdapter);
            distBillItemsAdapter.notifyDataSetChanged();
            // The footer is shown only when a date range was given and at least one bill matched
            // it.
            if(fromDate != null && toDate != null && distributorBillItemsList.size() > 0){

                if(lvDistributorBillItems.areFooterDividersEnabled())
                    lvDistributorBillItems.removeFooterView(Footer);

                // The footer text is totalBetweenDates. Example: two listed bills with Net 40 and
                // 60 show 100.
                lvDistributorBillItems.addFooterView(Footer);

                tvFooterTotalSales.setText(GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalBetweenDates))));
            }
            else{
                // Without a range, or with no matching rows, the footer is taken off so no stale
                // range total stays visible.
                lvDistributorBillItems.removeFooterView(Footer);
            }

        }
        catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // Subtracts one for the header view. A long press on the header gives -1 and adds no menu
        // items.
        GlobalClass._listPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position-1;

        if(GlobalClass._listPosition> -1) {
            try{

                    // Finds the pressed bill by its index in distBillsOutput. An index outside the
                    // list is caught below and reported.
                    billGuid = ((DistributorBillsAndPaymentsActivity) getActivity()).distBillsOutput.get(GlobalClass._listPosition).Guid;

                selectedBill = Bill.Get(getActivity(),billGuid,true);
                menu.setHeaderTitle(getResources().getString(R.string.choose_action));
                // A read-only view item is offered when working online, when the distributor may
                // not update bills, or when the bill is already synced; otherwise an open-for-edit
                // item is offered. Either item appears only on pager pages 0 and 1.
                if(GlobalClass.WorkOnline || !GlobalClass.Distributor_2.CanUpdateBill || selectedBill.Header.IsSync) {
                    if (((DistributorBillsAndPaymentsActivity) getActivity()).viewPager.getCurrentItem() == 0 || ((DistributorBillsAndPaymentsActivity) getActivity()).viewPager.getCurrentItem() == 1) {
                        menu.add(viewMenuId, v.getId(), viewMenuId, getResources().getString(R.string.view_bill) + " " + ((DistributorBillsAndPaymentsActivity) getActivity()).distBillsOutput.get(GlobalClass._listPosition).Number);
                    }
                }else {
                    if (((DistributorBillsAndPaymentsActivity) getActivity()).viewPager.getCurrentItem() == 0 || ((DistributorBillsAndPaymentsActivity) getActivity()).viewPager.getCurrentItem() == 1) {
                        menu.add(openMenuId, v.getId(), openMenuId, getResources().getString(R.string.open_bill) + " " + ((DistributorBillsAndPaymentsActivity) getActivity()).distBillsOutput.get(GlobalClass._listPosition).Number);
                    }
                }

                // Delete is offered only offline, with delete permission, and for a bill not yet
                // synced.
                if(!GlobalClass.WorkOnline && GlobalClass.Distributor_2.CanDeleteBill && !selectedBill.Header.IsSync) {
                    menu.add(deleteMenuId, v.getId(), deleteMenuId, getResources().getString(R.string.delete_bill) + " " + ((DistributorBillsAndPaymentsActivity) getActivity()).distBillsOutput.get(GlobalClass._listPosition).Number);
                }
                // Print is added for every valid row, whatever the sync or permission state.
                menu.add(printMenuId, v.getId(), printMenuId, getResources().getString(R.string.print));


            }
            catch (IndexOutOfBoundsException index) {
                GlobalClass.StaticCore.SendRepotEx(index);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        try {
            // Handles a selection only when the pager is on page 0 and returns false otherwise.
            // Fragments receive onContextItemSelected in turn until one returns true, so another
            // page can claim the item.
            if (((DistributorBillsAndPaymentsActivity) getActivity()).viewPager.getCurrentItem() == 0) {
                // The menu item does not carry the bill, so it is looked up again from the
                // position stored when the menu was built.
                billGuid = ((DistributorBillsAndPaymentsActivity ) getActivity()).distBillsOutput.get(GlobalClass._listPosition).Guid;
                selectedBill = Bill.Get(getActivity(), billGuid, true);
                if (item.getGroupId() == openMenuId) {
                    Intent in = new Intent(getActivity(), BillActivity.class);
                    in.putExtra("BillToLoad", selectedBill);
                    startActivity(in);
                } else if (item.getGroupId() == printMenuId) {
                    // Before printing, the bill's customer and the discounts valid at the bill
                    // date are stored in GlobalClass fields.
                    GlobalClass.CurrentCustomer = Customer.Get(getActivity(), selectedBill.Header.CustomerGuid);
                    ArrayList<Discounts> disc = Discounts.GetDiscountsListForCustomer(getActivity(), selectedBill.Header.Date);
                    GlobalClass.CustomerDiscount = new Discounts[disc.size()];
                    GlobalClass.CustomerDiscount = disc.toArray(GlobalClass.CustomerDiscount);
                    ArrayList<BillDiscount> billDisc = BillDiscount.GetBillDiscountsList(getActivity(), selectedBill.Header.Guid);

                    // For each customer discount, the first bill discount with the same Guid sets
                    // CalcedCustomValue. Discounts with no match keep their current value.
                    for (int i = 0; i < GlobalClass.CustomerDiscount.length; i++) {
                        if (billDisc != null) {
                            for (int j = 0; j < billDisc.size(); j++) {
                                if (GlobalClass.CustomerDiscount[i].Guid.equals(billDisc.get(j).DiscountGuid)) {
                                    GlobalClass.CustomerDiscount[i].CalcedCustomValue = billDisc.get(j).Value;
                                    break;
                                }
                            }
                        }
                    }

                    // Printing runs only when the user confirms with the positive button.
                    AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder1.setTitle(getResources().getString(R.string.confirm));
                    alertDialogBuilder1
                            .setMessage(getResources().getString(R.string.print_confirmation))
                            .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    selectedBill.Print(getActivity());
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alert = alertDialogBuilder1.create();
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    alert.show();

                } else if (item.getGroupId() == viewMenuId) { // View bill
                    Intent in = new Intent(getActivity(), BillActivity.class);
                    in.putExtra("BillToLoad", selectedBill);
                    // Carries viewMenuId (3) under this key, next to the bill itself.
                    in.putExtra("BillToLoadViewOnly", viewMenuId);
                    startActivity(in);
                } else if (item.getGroupId() == deleteMenuId) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.delete_bill)
                            .content(R.string.delete_bill_confirmation)
                            .contentColorRes(android.R.color.black)
                            .titleColorRes(android.R.color.black)
                            .positiveText(R.string.ok)
                            .negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // The numbering mode picks the path. Per-type and
                                    // by-max-number modes renumber within the bill's own type; any
                                    // other mode renumbers across every type with the same output
                                    // flag.
                                    Distributor.TypeOfSortNumberBill type = GlobalClass.Distributor_2.GetTypeOfNumberingBill();
                                    if (type.equals(Distributor.TypeOfSortNumberBill.numberingForEveryType) || type.equals(Distributor.TypeOfSortNumberBill.numberingByMaxNumber)) {
                                        UpdateListOfDistBillForEveryType(getActivity(),selectedBill,0);
                                    } else {
                                        UpdateNumberOfBillForAllType(getContext(), selectedBill);
                                    }
                                    // Refills after the delete, so the row, the totals and
                                    // distBillsOutput no longer include the removed bill.
                                    FillDistributorBillsListView(((DistributorBillsAndPaymentsActivity) getActivity()),((DistributorBillsAndPaymentsActivity) getActivity()).customerGuid,null,null);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

                return true;
            } else
                return false;
        }
        catch (Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);
            return false;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.isVisible()) {
            // we check that the fragment is becoming visible
            if (isVisibleToUser) {
                registerForContextMenu(lvDistributorBillItems);
                FillDistributorBillsListView(((DistributorBillsAndPaymentsActivity) getActivity()),((DistributorBillsAndPaymentsActivity) getActivity()).customerGuid,null,null);
            }
        }
    }

    /**
     * Loads every bill of the selected bill's type, deletes the selected bill and lowers by one
     * the number of each bill numbered above it. Example: bills 3, 4 and 5 with 3 deleted leave 3
     * and 4. The threshold comes from selectedBill, a separate object whose Number is never
     * decremented, so the order of iteration does not change which bills shift.
     */
    private static void UpdateListOfDistBillForEveryType(Context context,Bill selectedBill,int UpdateNumberForSalesTpe){
        try {
            ArrayList<Bill> billsList = Bill.GetBillsListByBillType(context,selectedBill.Header.TypeGuid);
            for(Bill bill : billsList){
                if(bill.Header.Number >= selectedBill.Header.Number){
                    if(selectedBill.Header.Guid.equals(bill.Header.Guid)){
                        // For a bill not yet synced, promotion budgets for its items are passed to
                        // updateBudgetPro with "-", for the customer type's promotions, before the
                        // bill is deleted.
                        if (!bill.Header.IsSync){
                            Customer customer = Customer.Get(context,bill.Header.CustomerGuid);
                            ArrayList<Promotion> promotionList = Promotion.GetPromotionsList(context,-1,customer.CustomerTypeGuid);
                            if (promotionList != null && promotionList.size()>0) {
                                CalculatePromotion cp = new CalculatePromotion();
                                cp.updateBudgetPro(context, bill.Items, promotionList,"-");
                            }
                        }
                        Bill.Delete(context,selectedBill.Header.Guid);
                        // The only caller in this class passes 0, which lowers the type's
                        // LastBuNumber by one and saves it.
                        if(UpdateNumberForSalesTpe == 0) {
                            selectedBill.Type.LastBuNumber = selectedBill.Type.LastBuNumber - 1;
                            selectedBill.Type.UpdateLastNumberForBillType(context);
                        }
                    }
                    else{
                        // The bill is not the selected one and its number is at least as high, so
                        // it moves down one place and is saved.
                        bill.Header.Number = bill.Header.Number - 1;
                        bill.Header.UpdateNumber(context);
                    }
                }
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }

    /**
     * Keeps the bills whose type has the same bIsOutput value as curType, so all output types fall
     * into one group and all input types into another.
     */
    private static ArrayList<Bill> FilterBillByType(ArrayList<Bill> billsList,BillType curType){
        ArrayList<Bill> billsByTypesList = new ArrayList<>();
        for (Bill ib : billsList) {
            if(ib.Type.bIsOutput == curType.bIsOutput){
                billsByTypesList.add(ib);
            }
        }
        return billsByTypesList;
    }

    /**
     * Same deletion and renumbering as UpdateListOfDistBillForEveryType, but over every bill whose
     * type shares the selected bill's output flag. It adjusts the distributor-wide counter instead
     * of a per-type one. This method catches no exceptions, so a failure reaches the dialog
     * callback.
     */
    private static void UpdateNumberOfBillForAllType(Context context,Bill selectedBill){
        ArrayList<Bill> billsList = Bill.GetBillsList(context,false);
        ArrayList<Bill> billsByTypesList = FilterBillByType(billsList,selectedBill.Type);
        for(Bill bill : billsByTypesList){
            if(bill.Header.Number >= selectedBill.Header.Number){
                if(selectedBill.Header.Guid.equals(bill.Header.Guid)){
                    // Works on selectedBill here, which has the same Guid as the loop's bill.
                    if (!selectedBill.Header.IsSync){
                        Customer customer = Customer.Get(context,selectedBill.Header.CustomerGuid);
                        ArrayList<Promotion> promotionList = Promotion.GetPromotionsList(context,-1,customer.CustomerTypeGuid);
                        if (promotionList != null && promotionList.size()>0) {
                            CalculatePromotion cp = new CalculatePromotion();
                            cp.updateBudgetPro(context, selectedBill.Items, promotionList,"-");
                        }
                    }
                    Bill.Delete(context,selectedBill.Header.Guid);
                    // Output types lower lstNumberSales and input types lower
                    // lstNumberSalesReturn, each by one. DeleteNumberAllTypeSales then receives
                    // the same output flag.
                    if(selectedBill.Type.bIsOutput){
                        GlobalClass.Distributor_2.lstNumberSales = GlobalClass.Distributor_2.lstNumberSales - 1;
                        GlobalClass.Distributor_2.DeleteNumberAllTypeSales(context,selectedBill.Type.bIsOutput);
                    }
                    else{
                        GlobalClass.Distributor_2.lstNumberSalesReturn = GlobalClass.Distributor_2.lstNumberSalesReturn -1;
                        GlobalClass.Distributor_2.DeleteNumberAllTypeSales(context,selectedBill.Type.bIsOutput);
                    }
                }
                else{
                    bill.Header.Number = bill.Header.Number - 1;
                    bill.Header.UpdateNumber(context);
                }
            }
        }
    }
}
