/*
 * Shows the returned bills of one customer, or of all customers, together with sales and return
 * totals split by payment type, as one page of the DistributorBillsAndPaymentsActivity pager.
 * FillDistributorBillsListView is the single refresh path, called from onCreateView, onResume,
 * setUserVisibleHint and after a delete. It resets the static totals, reads DistributorBills,
 * stores the shown bills in the activity's distBillsInput and builds one map per row for the
 * adapter. The context menu methods index distBillsInput through GlobalClass._listPosition, so
 * list rows and distBillsInput must stay in the same order. Deleting a bill renumbers the bills
 * after it, either within its bill type or across all bills with the same output flag.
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
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillDiscount;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.Cheque;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Discounts;
import com.soltenix.ameendistribution.data.Distributor;
import com.soltenix.ameendistribution.data.DistributorBills;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DistributorInBillsFragment extends Fragment {
    public View distributorBillDetailsFragment;
    View Header, Footer;
    ListView lvDistributorBillItems;
    TextView tvTotalSales, tvTotalReturns, tvDiff, tvCach, tvCheck, tvDebt, tvFooterTotalSales;
    /**
     * One map per shown row, built in the same order as the activity's distBillsInput, with keys
     * such as Number, CustomerName, Net and PayType that the adapter reads.
     */
    public List<HashMap<String, String>> distributorBillItemsList;
    public DistributorBillsItemsAdapter distBillItemsAdapter;
    /**
     * Static, so other classes can read the rows to print; after each refresh it points to the
     * same list object as distributorBillItemsList.
     */
    public static List<HashMap<String, String>> printingBillList;
    /**
     * Static running totals shared by every instance; FillDistributorBillsListView zeroes them
     * before summing, so they always describe the last refresh.
     */
    public static double totalSales = 0, totalReturns = 0, diff = 0, totalCach = 0, totalDebit = 0, totalCheck = 0, totalCashReturn = 0,
            totalReturnsDebit = 0, totalCheckReturn = 0;
    String billGuid;
    /**
     * Each id is used as both the group id and the order of its menu item, and
     * onContextItemSelected dispatches on the group id.
     */
    final int openMenuId = 0;
    final int printMenuId = 1;
    final int deleteMenuId = 2;
    final int viewMenuId = 3;
    /**
     * Reloaded from storage by guid each time the menu is built or an item is chosen, so it
     * reflects the bill at that row at that moment.
     */
    Bill selectedBill;
    Cheque selectedCheque;

    public DistributorInBillsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        distributorBillDetailsFragment = inflater.inflate(R.layout.distributor_bills_frag, container, false);
        // The header becomes list position 0, which is why the context menu subtracts one from the
        // clicked position.
        Header = View.inflate(getActivity(), R.layout.distributor_bills_list_header, null);
        Footer = View.inflate(getActivity(), R.layout.distributor_bills_list_footer, null);
        tvTotalSales = (TextView) distributorBillDetailsFragment.findViewById(R.id.tvTotalSales);
        tvTotalReturns = (TextView) distributorBillDetailsFragment.findViewById(R.id.tvTotalReturns);
        tvDiff = (TextView) distributorBillDetailsFragment.findViewById(R.id.tvDiff);
        tvCach = (TextView) distributorBillDetailsFragment.findViewById(R.id.tvCach);
        tvCheck = (TextView) distributorBillDetailsFragment.findViewById(R.id.tvCheck);
        tvDebt = (TextView) distributorBillDetailsFragment.findViewById(R.id.tvDebit);
        tvFooterTotalSales = (TextView) Footer.findViewById(R.id.tvFooterTotalSales);
        lvDistributorBillItems = (ListView) distributorBillDetailsFragment.findViewById(R.id.lvDistributorBillItems);
        lvDistributorBillItems.addHeaderView(Header);

        // Starts as an empty list so readers of printingBillList never see null before the first
        // refresh finishes.
        printingBillList = new ArrayList<>();
        registerForContextMenu(lvDistributorBillItems);
        // The cast throws ClassCastException if the host is another activity; the null check only
        // covers a detached fragment.
        if (((DistributorBillsAndPaymentsActivity) getActivity()) != null)
            FillDistributorBillsListView(((DistributorBillsAndPaymentsActivity) getActivity()), ((DistributorBillsAndPaymentsActivity) getActivity()).customerGuid, null, null);
        return distributorBillDetailsFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (((DistributorBillsAndPaymentsActivity) getActivity()) != null)
            FillDistributorBillsListView(((DistributorBillsAndPaymentsActivity) getActivity()), ((DistributorBillsAndPaymentsActivity) getActivity()).customerGuid, null, null);
    }

    /**
     * Sums every bill into the sales or returns totals by PayType, then lists only returned bills.
     * Example: a sales bill with Net 100, PayType 1 and FirstPay 30 adds 100 to totalSales, 70 to
     * totalDebit and 30 to totalCach; a PayType outside 0 to 2 counts only in totalSales. An empty
     * customerGuid loads every distributor bill. When both from and to are given, only returns
     * dated in that range are listed and their Net is summed for the footer; the totals still
     * cover all bills regardless of date.
     */
    @SuppressLint("SetTextI18n")
    public void FillDistributorBillsListView(DistributorBillsAndPaymentsActivity distributorBillsAndPaymentsActivity, String customerGuid, Date from, Date to) {

        // Any failure, including a null customerGuid, is reported through SendRepotEx and leaves
        // the labels and list as far as they got.
        try {
            distributorBillItemsList = new ArrayList<>();
            double viewedSales = 0;
            totalCheck = 0;
            totalCheckReturn = 0;
            totalSales = 0;
            totalReturns = 0;
            totalCashReturn = 0;
            totalReturnsDebit = 0;
            diff = 0;
            totalCach = 0;
            totalDebit = 0;
            ArrayList<DistributorBills> distBillsList;
            // An empty guid means all customers.
            if (!customerGuid.equals("")) {//not for all customers
                distBillsList = DistributorBills.GetCustomerBillsList(distributorBillsAndPaymentsActivity, customerGuid);
            } else {
                distBillsList = DistributorBills.GetDistributorBillsList(distributorBillsAndPaymentsActivity);
            }
            // With a null list no rows are built and the totals stay zero, but the labels and an
            // empty adapter are still set below.
            if (distBillsList != null) {
                for (int i = 0; i < distBillsList.size(); i++) {
                    if (distBillsList.get(i).BillIsInput == 0) {//sales
                        totalSales += distBillsList.get(i).Net;
                        switch (distBillsList.get(i).PayType) {
                            case 0://cash
                                totalCach += distBillsList.get(i).Net;
                                break;
                            case 1://debit
                                totalDebit += (distBillsList.get(i).Net - distBillsList.get(i).FirstPay);
                                totalCach += distBillsList.get(i).FirstPay;
                                break;
                            case 2://check
                                totalCheck += distBillsList.get(i).Net;
                                break;
                        }
                    } else if (distBillsList.get(i).BillIsInput == 1) {//sales return
                        totalReturns += distBillsList.get(i).Net;
                        switch (distBillsList.get(i).PayType) {
                            case 0://cash
                                totalCashReturn += distBillsList.get(i).Net;
                                break;
                            case 1://debit
                                totalReturnsDebit += (distBillsList.get(i).Net - distBillsList.get(i).FirstPay);
                                totalCashReturn += distBillsList.get(i).FirstPay;
                                break;
                            case 2://check
                                totalCheckReturn += distBillsList.get(i).Net;
                                break;
                        }
                    }
                }
                // Example: sales 500 and returns 120 give a diff of 380.
                diff = totalSales - totalReturns;
                // Replaced on every refresh; the context menu reads bills from this list by row
                // position.
                distributorBillsAndPaymentsActivity.distBillsInput = new ArrayList<>();
                try {
                    for (DistributorBills dist : distBillsList) {
                        // When IsInBillFrag is false nothing is added, so the list shows no rows
                        // while the totals are still shown.
                        if (GlobalClass.IsInBillFrag) {
                            if (dist.BillIsInput == 1)//bill is returned
                            {
                                if (from != null && to != null) {
                                    // Bill dates are stored as text in yyyy-MM-dd form and parsed
                                    // here before the range test.
                                    Date currentDate = GlobalClass.StaticCore.StringToDate(dist.Date, "yyyy-MM-dd");
                                    if (DistributorBillsAndPaymentsActivity.BetweenTwoDates(currentDate, from, to)) {

                                        distributorBillsAndPaymentsActivity.distBillsInput.add(dist);
                                        viewedSales += dist.Net;
                                    }
                                } else
                                    distributorBillsAndPaymentsActivity.distBillsInput.add(dist);
                            }
                        }

                    }
                } catch (Exception ex) {
                    // Rows collected before the failure are still shown, because the map building
                    // below runs after this catch.
                    GlobalClass.StaticCore.SendRepotEx(ex);
                }

                // Maps are built in distBillsInput order so that a row position minus the header
                // maps straight to a bill.
                for (int i = 0; i < distributorBillsAndPaymentsActivity.distBillsInput.size(); i++) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Number", String.valueOf(distributorBillsAndPaymentsActivity.distBillsInput.get(i).Number));
                    map.put("CustomerName", distributorBillsAndPaymentsActivity.distBillsInput.get(i).CustomerName);
                    map.put("Name", distributorBillsAndPaymentsActivity.distBillsInput.get(i).Type);
                    map.put("Date", distributorBillsAndPaymentsActivity.distBillsInput.get(i).Date);
                    map.put("Net", String.valueOf(distributorBillsAndPaymentsActivity.distBillsInput.get(i).Net));
                    map.put("Date", distributorBillsAndPaymentsActivity.distBillsInput.get(i).Date);
                    map.put("Notes", distributorBillsAndPaymentsActivity.distBillsInput.get(i).Notes);
                    map.put("PayType", String.valueOf(distributorBillsAndPaymentsActivity.distBillsInput.get(i).PayType));
                    map.put("IsSync", String.valueOf(distributorBillsAndPaymentsActivity.distBillsInput.get(i).IsSync));
                    // String.valueOf turns a null currency into the text "null" rather than
                    // failing.
                    map.put("CurrencyName", String.valueOf(distributorBillsAndPaymentsActivity.distBillsInput.get(i).currency));
                    distributorBillItemsList.add(map);
                }
            }
            // Each amount goes through DecimalNumberPrint, back to a double, then
            // PriceDecimalFormat, so rounding and display format are applied in that order.
            tvTotalSales.setText(getResources().getString(R.string.sales) + " " + GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalSales))));
            tvTotalReturns.setText(getResources().getString(R.string.returns) + " " + GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalReturns))));
            tvDiff.setText(getResources().getString(R.string.diff) + " " + GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(diff))));
            // The same three labels show the return breakdown when IsInBillFrag is set and the
            // sales breakdown otherwise.
            if (GlobalClass.IsInBillFrag) {
                tvCach.setText(getResources().getString(R.string.returns_cash) + " " + GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalCashReturn))));
                tvDebt.setText(getResources().getString(R.string.returns_debit) + " " + GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalReturnsDebit))));
                tvCheck.setText(getResources().getString(R.string.check_return) + " " + GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalCheckReturn))));

            } else {
                tvCach.setText(getResources().getString(R.string.cash_sales) + " " + GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalCach))));
                tvDebt.setText(getResources().getString(R.string.debit_sales) + " " + GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalDebit))));
                tvCheck.setText(getResources().getString(R.string.check_sales) + " " + GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalCheck))));
            }
            // A new adapter is made on each refresh over the newly built row list.
            distBillItemsAdapter = new DistributorBillsItemsAdapter(getActivity(), distributorBillItemsList, 6);
            printingBillList = distributorBillItemsList;

            lvDistributorBillItems.setAdapter(distBillItemsAdapter);
            distBillItemsAdapter.notifyDataSetChanged();
            // The footer, with the sum of the listed returns, appears only for a date range that
            // produced rows; otherwise it is removed.
            if (from != null && to != null && distributorBillItemsList.size() > 0) {
                if (lvDistributorBillItems.areFooterDividersEnabled())
                    lvDistributorBillItems.removeFooterView(Footer);
                lvDistributorBillItems.addFooterView(Footer);
                tvFooterTotalSales.setText(GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(viewedSales))));
            } else
                lvDistributorBillItems.removeFooterView(Footer);
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }
    }

    /**
     * The clicked position counts the header as 0, so subtracting one gives the index into
     * distBillsInput; a long press on the header gives -1 and builds no menu.
     */
    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        GlobalClass._listPosition = info.position - 1;
        if (GlobalClass._listPosition > -1) {//header do not open menu
            try {

                billGuid = ((DistributorBillsAndPaymentsActivity) getActivity()).distBillsInput.get(GlobalClass._listPosition).Guid;
                selectedBill = Bill.Get(getActivity(), billGuid, true);
                menu.setHeaderTitle(getResources().getString(R.string.choose_action));

                // Online mode, no update permission or an already synced bill allow only viewing;
                // otherwise the bill can be opened for editing. Either item appears only on pager
                // pages 0 and 1.
                if (GlobalClass.WorkOnline || !(GlobalClass.Distributor_2.CanUpdateBill) || selectedBill.Header.IsSync) {
                    if (((DistributorBillsAndPaymentsActivity) getActivity()).viewPager.getCurrentItem() == 0 || ((DistributorBillsAndPaymentsActivity) getActivity()).viewPager.getCurrentItem() == 1) {
                        menu.add(viewMenuId, v.getId(), viewMenuId, getResources().getString(R.string.view_bill) + " " + ((DistributorBillsAndPaymentsActivity) getActivity()).distBillsInput.get(GlobalClass._listPosition).Number);

                    }
                } else {
                    if (((DistributorBillsAndPaymentsActivity) getActivity()).viewPager.getCurrentItem() == 0 || ((DistributorBillsAndPaymentsActivity) getActivity()).viewPager.getCurrentItem() == 1) {
                        menu.add(openMenuId, v.getId(), openMenuId, getResources().getString(R.string.open_bill) + " " + ((DistributorBillsAndPaymentsActivity) getActivity()).distBillsInput.get(GlobalClass._listPosition).Number);
                    }

                }
                // Deleting needs offline mode, the delete permission and a bill not yet synced.
                if (!GlobalClass.WorkOnline && GlobalClass.Distributor_2.CanDeleteBill && !selectedBill.Header.IsSync)
                    menu.add(deleteMenuId, v.getId(), deleteMenuId, getResources().getString(R.string.delete_bill) + " " + ((DistributorBillsAndPaymentsActivity) getActivity()).distBillsInput.get(GlobalClass._listPosition).Number);

                // Print is offered for every bill row.
                menu.add(printMenuId, v.getId(), printMenuId, getResources().getString(R.string.print));


            } catch (IndexOutOfBoundsException e) {
                GlobalClass.StaticCore.SendRepotEx(e);
            }
        }
    }

    /**
     * Context item clicks reach every fragment in the activity until one returns true, so this one
     * acts only while the pager shows page 1 and returns false otherwise. It reloads the bill at
     * the position saved when the menu was built.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            if (((DistributorBillsAndPaymentsActivity) getActivity()).viewPager.getCurrentItem() == 1) {
                billGuid = ((DistributorBillsAndPaymentsActivity) getActivity()).distBillsInput.get(GlobalClass._listPosition).Guid;
                selectedBill = Bill.Get(getActivity(), billGuid, true);
                if (item.getGroupId() == openMenuId) {
                    Intent intent = new Intent(getActivity(), BillActivity.class);
                    // The whole bill goes into the intent, so Bill must be serializable or
                    // parcelable for putExtra to accept it.
                    intent.putExtra("BillToLoad", selectedBill);
                    startActivity(intent);
                } else if (item.getGroupId() == printMenuId) {
                    // Printing reads global state, so the customer and the discounts valid on the
                    // bill date are set first; these globals change even if the user then declines
                    // to print.
                    GlobalClass.CurrentCustomer = Customer.Get(getActivity(), selectedBill.Header.CustomerGuid);
                    ArrayList<Discounts> discountsArrayList = Discounts.GetDiscountsListForCustomer(getActivity(), selectedBill.Header.Date);
                    GlobalClass.CustomerDiscount = new Discounts[discountsArrayList.size()];
                    GlobalClass.CustomerDiscount = discountsArrayList.toArray(GlobalClass.CustomerDiscount);
                    ArrayList<BillDiscount> billDiscountsArrayList = BillDiscount.GetBillDiscountsList(getActivity(), selectedBill.Header.Guid);
                    // For each customer discount, the first bill discount with the same guid
                    // supplies the value stored on the bill; discounts with no match keep whatever
                    // CalcedCustomValue they loaded with.
                    for (int i = 0; i < GlobalClass.CustomerDiscount.length; i++) {
                        if (billDiscountsArrayList != null) {
                            for (int j = 0; j < billDiscountsArrayList.size(); j++) {
                                if (GlobalClass.CustomerDiscount[i].Guid.equals(billDiscountsArrayList.get(j).DiscountGuid)) {
                                    GlobalClass.CustomerDiscount[i].CalcedCustomValue = billDiscountsArrayList.get(j).Value;
                                    break;
                                }
                            }
                        }
                    }
                    AlertDialog.Builder alertbuilder = new AlertDialog.Builder(getActivity());
                    alertbuilder.setTitle(getResources().getString(R.string.confirm));
                    alertbuilder.setMessage(getResources().getString(R.string.print_confirmation));
                    alertbuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selectedBill.Print(getActivity());
                        }
                    });

                    alertbuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = alertbuilder.create();
                    // Keeps the soft keyboard visible while the confirmation dialog shows.
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    alert.show();
                } else if (item.getGroupId() == viewMenuId) {
                    Intent intent = new Intent(getActivity(), BillActivity.class);
                    intent.putExtra("BillToLoad", selectedBill);
                    // The extra carries viewMenuId's value, 3, alongside the bill so BillActivity
                    // can tell it is opened for viewing.
                    intent.putExtra("BillToLoadViewOnly", viewMenuId);
                    startActivity(intent);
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
                                    // Per-type and max-number numbering renumber only bills of the
                                    // deleted bill's type and pass 0 so the type's last number
                                    // also drops; any other mode renumbers across all bills of the
                                    // same direction.
                                    Distributor.TypeOfSortNumberBill typeOfSortNumberBill = GlobalClass.Distributor_2.GetTypeOfNumberingBill();
                                    if (typeOfSortNumberBill.equals(Distributor.TypeOfSortNumberBill.numberingForEveryType) || typeOfSortNumberBill.equals(Distributor.TypeOfSortNumberBill.numberingByMaxNumber))
                                        UpdateListOfDistBillForEveryType(getActivity(), selectedBill, 0);
                                    else//for all type
                                        UpdateNumberOfBillForAllType(getContext(), selectedBill);
                                    // Refreshes the list so the deleted bill disappears and the
                                    // totals are recomputed.
                                    FillDistributorBillsListView(((DistributorBillsAndPaymentsActivity) getActivity()), ((DistributorBillsAndPaymentsActivity) getActivity()).customerGuid, null, null);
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
                // Returning true stops the click from being passed to other fragments.
                return true;
            }

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }
        return false;
    }


    /**
     * The pager calls this when pages change, possibly before the view exists; isVisible() is
     * false until then, which keeps the list view from being used too early.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible()) {
            // we check that the fragment is becoming visible
            if (isVisibleToUser) {
                registerForContextMenu(lvDistributorBillItems);
                FillDistributorBillsListView(((DistributorBillsAndPaymentsActivity) getActivity()), ((DistributorBillsAndPaymentsActivity) getActivity()).customerGuid, null, null);

            }
        }
    }

    /**
     * Fetches every bill of the deleted bill's type; each other bill numbered at or above it is
     * moved down by one and saved, and the bill itself is deleted. Example: bills 3, 4 and 5 with
     * 4 deleted leave 3 and 4, and with isForAllType 0 LastBuNumber goes from 5 to 4. The delete
     * happens only if the fetched list contains the bill.
     */
    private static void UpdateListOfDistBillForEveryType(Context context, Bill bill, int isForAllType) {
        ArrayList<Bill> lstForUpdateListOfbill = Bill.GetBillsListByBillType(context, bill.Header.TypeGuid);
        for (Bill updateList : lstForUpdateListOfbill) {
            if (updateList.Header.Number >= bill.Header.Number) {
                // A different bill with the same number as the deleted one is also moved down by
                // one.
                if (!bill.Header.Guid.equals(updateList.Header.Guid)) {
                    updateList.Header.Number = updateList.Header.Number - 1;
                    updateList.Header.UpdateNumber(context);

                } else {
                    Bill.Delete(context, bill.Header.Guid);
                    if (isForAllType == 0) {
                        bill.Type.LastBuNumber = bill.Type.LastBuNumber - 1;
                        bill.Type.UpdateLastNumberForBillType(context);
                    }
                }
            }
        }
    }

    /**
     * Returns a new list of the bills whose type has the same bIsOutput flag, so all sales types
     * share one numbering and all return types another; the input list is left unchanged.
     */
    private static ArrayList<Bill> FilterBillByType(ArrayList<Bill> lstBill, BillType billType) {
        ArrayList<Bill> filterBillList = new ArrayList<>();
        for (Bill itemType : lstBill)
            if (itemType.Type.bIsOutput == billType.bIsOutput)
                filterBillList.add(itemType);

        return filterBillList;
    }

    /**
     * Renumbers across every bill in the same direction as the deleted one, deletes it and lowers
     * the distributor's matching counter. Example: with sales numbered 1 to 6 across several types
     * and sale 2 deleted, sales 3 to 6 become 2 to 5 and lstNumberSales drops by one.
     */
    private static void UpdateNumberOfBillForAllType(Context context, Bill bill) {
        ArrayList<Bill> lstBill = Bill.GetBillsList(context, false);
        ArrayList<Bill> lstBillFilterByBillType = FilterBillByType(lstBill, bill.Type);
        for (Bill updateList : lstBillFilterByBillType) {
            if (updateList.Header.Number >= bill.Header.Number) {
                if (!bill.Header.Guid.equals(updateList.Header.Guid)) {
                    updateList.Header.Number = updateList.Header.Number - 1;
                    updateList.Header.UpdateNumber(context);

                } else {
                    Bill.Delete(context, bill.Header.Guid);
                    // Output bills use the sales counter and the others the sales return counter;
                    // DeleteNumberAllTypeSales is told which one changed.
                    if (bill.Type.bIsOutput) {
                        GlobalClass.Distributor_2.lstNumberSales = GlobalClass.Distributor_2.lstNumberSales - 1;
                        GlobalClass.Distributor_2.DeleteNumberAllTypeSales(context, bill.Type.bIsOutput);
                    } else {
                        GlobalClass.Distributor_2.lstNumberSalesReturn = GlobalClass.Distributor_2.lstNumberSalesReturn - 1;
                        GlobalClass.Distributor_2.DeleteNumberAllTypeSales(context, bill.Type.bIsOutput);
                    }
                }
            }
        }


    }


}
