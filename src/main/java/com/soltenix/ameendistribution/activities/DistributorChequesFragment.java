/*
 * Lists the distributor's cheques, or one customer's cheques, grouped per currency, with a
 * received total for each currency and a total converted into the default currency.
 * FillDistributorChequesListView does the work and runs from onResume, from setUserVisibleHint
 * when the page becomes visible, and after a delete; it must run after onCreateView, which creates
 * the group list and header. It stores its results in static fields and in the host activity's
 * distCheques, so the host must be DistributorBillsAndPaymentsActivity. The context menu caches
 * the pressed cheque and offers open or view, print and, when permitted, delete.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.DistributorChequesItemsAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Cheque;
import com.soltenix.ameendistribution.data.Currency;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.DistributorCheque;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DistributorChequesFragment extends Fragment {
    public View distributorChequesDetailsFragment;
    View Header,Footer;
    TextView tvTotalReceivedEveryCurrency,tvTotalReceived;
    ListView lvDistributorChequeItems;
    DistributorChequesItemsAdapter distChequesItemsAdapter;
    /**
     * One inner row list per currency, in the order GetCurrenciesList returns; cleared and rebuilt
     * on every fill and handed to the adapter.
     */
    public static List<ArrayList<HashMap<String, String>>> distributorChequeItemsListForAllCurrencies;
    /**
     * Maps a currency guid to that currency's summed cheque value; only currencies with a positive
     * sum get an entry.
     */
    public static HashMap <String,Double> TotalRecived =new HashMap<>();
    /**
     * Sum of all per-currency totals, each multiplied by its currency's CurrencyVal.
     */
    public static double TotalRecived_DefaultCurrency=0;
    
    TextView tvFooterTotalSales;
    Cheque selectedCheque;

    /**
     * Used as both group id and order of the context-menu items; onContextItemSelected dispatches
     * on the group id.
     */
    final int openMenuId = 0;
    final int printMenuId = openMenuId + 1;
    final int deleteMenuId = printMenuId + 1;
    final int viewMenuId = deleteMenuId + 1;

    public DistributorChequesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        distributorChequesDetailsFragment = inflater.inflate(
                R.layout.distributor_payments_frag, container, false);
        // Header row added to the list below; it occupies adapter position 0, which the context
        // menu offsets for.
        Header = View.inflate(getActivity(), R.layout.distributor_payment_list_header_7col,null);
        tvTotalReceivedEveryCurrency =(TextView) distributorChequesDetailsFragment.findViewById(R.id.tvTotalReceivedOlyCurrency);
        tvTotalReceived =(TextView) distributorChequesDetailsFragment.findViewById(R.id.tvTotalReceived);
        lvDistributorChequeItems = (ListView) distributorChequesDetailsFragment
                .findViewById(R.id.lvDistributorEntryItems);


        // Footer is inflated once and attached or detached by each fill depending on whether a
        // date range was given.
        Footer = View.inflate(getActivity(), R.layout.distributor_bills_list_footer,null);
        tvFooterTotalSales =(TextView) Footer.findViewById(R.id.tvFooterTotalSales);

        lvDistributorChequeItems.addHeaderView(Header);
        // Created here and only cleared afterwards, so a fill before onCreateView has nothing to
        // clear.
        distributorChequeItemsListForAllCurrencies=new ArrayList<>();
        registerForContextMenu(lvDistributorChequeItems);

        return distributorChequesDetailsFragment;

    }
    @Override
    public void onResume() {
        super.onResume();
        // Refill without a date range, using the activity's current customer guid.
        FillDistributorChequesListView((DistributorBillsAndPaymentsActivity)getActivity(), ((DistributorBillsAndPaymentsActivity) getActivity()).customerGuid,null,null);

    }
        /**
         * Loads cheques into parentAct.distCheques, optionally narrows them to the date range,
         * builds per-currency row groups and totals, then rebuilds the adapter and footer.
         */
        public void FillDistributorChequesListView(DistributorBillsAndPaymentsActivity parentAct,String customerGuid, Date startDate, Date endDate) {
        TotalRecived.clear();
        distributorChequeItemsListForAllCurrencies.clear();
            // An empty guid means all of the distributor's cheques; otherwise only that customer's
            // cheques are loaded.
            if (!customerGuid.equals("")) {
                parentAct.distCheques = Customer.GetCustomerChequesList(getActivity(), customerGuid);
            }
            else
        parentAct.distCheques = DistributorCheque.GetDistributorChequesList(getActivity());
            // The date filter applies only when both dates are given and there is at least one
            // cheque.
            if(parentAct.distCheques!=null&&parentAct.distCheques.size()>0&&(startDate != null && endDate != null)) {
                parentAct.distCheques = DistributorBillsAndPaymentsActivity.GetObjectFilterByDate(parentAct.distCheques,startDate,endDate);
            }

            // With no cheque list or no default currency the grouping and both total labels are
            // skipped, so the labels keep their previous text.
            if(parentAct.distCheques != null && Currency.GetDefaultCurrency(getContext())!=null) {
                ArrayList<Currency> allCurrencies= Currency.GetCurrenciesList(getContext());
                double TotalRecieved;
                String tvReceivedEvCurrencyText="";
                // Each currency gets its own row group and running total, even if no cheque
                // matches it.
                for (int h = 0; h < allCurrencies.size(); h++) {
                    TotalRecieved=0;
                        ArrayList<HashMap<String, String>> currencyEntryItemsList=new ArrayList<>();
                    for (int i = 0; i < parentAct.distCheques.size(); i++) {
                        // A cheque joins a currency's group when its currency matches; when
                        // multi-currency transactions are off, a cheque in any non-default
                        // currency also joins every currency's group.
                        if(parentAct.distCheques.get(i).CurrencyGuid.equals(allCurrencies.get(h).Guid)||
                           (!GlobalClass.TransactionByMultiCurrency&&!parentAct.distCheques.get(i).CurrencyGuid.equals(Currency.GetDefaultCurrency(getContext()).Guid))) {
                            HashMap<String, String> bill = new HashMap<String, String>();
                            // For a single customer the shown number is the 1-based index in the
                            // loaded list; otherwise the cheque's stored In_Number.
                            if (!customerGuid.equals(""))
                                bill.put("In_Number", String.valueOf((i+1)));
                            else
                                bill.put("In_Number", String.valueOf(parentAct.distCheques.get(i).In_Number));
                            bill.put("Name", parentAct.distCheques.get(i).CustomerName);
                            bill.put("Guid", parentAct.distCheques.get(i).Guid);
                            bill.put("TypeGuid", parentAct.distCheques.get(i).Type_Guid);
                            // The displayed value is the absolute value, while the running total
                            // below adds the signed value.
                            bill.put("Value", GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(Math.abs(parentAct.distCheques.get(i).Value)))));
                            bill.put("CurrencyGuid", parentAct.distCheques.get(i).CurrencyGuid);
                            bill.put("CurrencyVal",String.valueOf(parentAct.distCheques.get(i).CurrencyVal));
                            bill.put("Date", parentAct.distCheques.get(i).Date);
                            bill.put("DueDate", parentAct.distCheques.get(i).Due_Date);
                            bill.put("IsSync", String.valueOf(parentAct.distCheques.get(i).IsSync));
                            bill.put("AccountGuid", String.valueOf(parentAct.distCheques.get(i).AccountGuid));
                            bill.put("Notes", parentAct.distCheques.get(i).Notes);
                            TotalRecieved+=parentAct.distCheques.get(i).Value;
                            currencyEntryItemsList.add(bill);
                        }
                    }
                    distributorChequeItemsListForAllCurrencies.add(currencyEntryItemsList);
                    // Only a positive total is stored and labelled; e.g. cheques of 100 and 50 in
                    // one currency add "received:150" with that currency's name, joined to other
                    // currencies' parts by "   ||   ".
                    if(TotalRecieved>0){
                        TotalRecived.put(allCurrencies.get(h).Guid,TotalRecieved);
                        if(!tvReceivedEvCurrencyText.equals(""))
                            tvReceivedEvCurrencyText+="   ||   ";
                        tvReceivedEvCurrencyText+=getResources().getString(R.string.received) + ":"+ GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(TotalRecieved)))+"  "+allCurrencies.get(h).getName();
                    }
                }

                // If no currency had a positive total, the label is cleared.
                if(!tvReceivedEvCurrencyText.equals(""))
                    tvTotalReceivedEveryCurrency.setText(tvReceivedEvCurrencyText);
                else
                    tvTotalReceivedEveryCurrency.setText("");

                // Recomputed from the map just filled, so it reflects only currencies with a
                // positive total.
                TotalRecived_DefaultCurrency=GetTotalRecieve_DefaultCurrency(TotalRecived);
                // With multi-currency off the combined total label is hidden; otherwise it is
                // shown in brown when at least 1 and cleared below that.
                if (!GlobalClass.TransactionByMultiCurrency) {
                    tvTotalReceived.setVisibility(View.GONE);
                } else{
                    if(TotalRecived_DefaultCurrency>=1) {
                        String tvReceivedText = getResources().getString(R.string.receivedTotal) + ":" + GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(TotalRecived_DefaultCurrency)))+ "  " + Currency.GetDefaultCurrency(getContext()).getName();
                        tvTotalReceived.setTextColor(getResources().getColor(R.color.Brown));
                        tvTotalReceived.setText(tvReceivedText);
                    }
                    else
                        tvTotalReceived.setText("");
                }
            }


            // A new adapter is built on each fill over the shared group list.
            distChequesItemsAdapter =new DistributorChequesItemsAdapter(getActivity(), distributorChequeItemsListForAllCurrencies);

            lvDistributorChequeItems.setAdapter(distChequesItemsAdapter);
            distChequesItemsAdapter.notifyDataSetChanged();

            // The footer, showing the default-currency total, appears only for a date-filtered
            // fill that produced at least one currency group; otherwise it is removed.
            if(startDate != null && endDate != null && distributorChequeItemsListForAllCurrencies.size()>0) {
                if(lvDistributorChequeItems.areFooterDividersEnabled())
                    lvDistributorChequeItems.removeFooterView(Footer);

                lvDistributorChequeItems.addFooterView(Footer);
                tvFooterTotalSales.setText(GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(TotalRecived_DefaultCurrency))));
            }else {
                lvDistributorChequeItems.removeFooterView(Footer);
            }

    }

    /**
     * Converts each currency's total with its CurrencyVal; e.g. a total of 150 in a currency with
     * CurrencyVal 1500 adds 225000. Currencies absent from the map add nothing.
     */
    double GetTotalRecieve_DefaultCurrency(HashMap<String,Double> totalRecieved){
        double totalInDefaultCurrency=0;
        ArrayList<Currency> allCurrencies= Currency.GetCurrenciesList(getContext());
        for (Currency currency:allCurrencies) {
        if(currency !=null && totalRecieved.get(currency.Guid)!=null)
            totalInDefaultCurrency+= totalRecieved.get(currency.Guid)*currency.CurrencyVal;
        }
        return totalInDefaultCurrency;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // The position counts the header row, hence the minus one below to index the adapter's
        // combined cheque list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // set selected row field
        GlobalClass._listPosition = info.position - 1;
        // A long press on the header or outside the list builds no menu, leaving selectedCheque
        // unchanged.
        if (GlobalClass._listPosition < 0 || GlobalClass._listPosition >= DistributorChequesItemsAdapter.OneLstForAllCheques.size())
            return;

        // Caches the full cheque so the later menu actions use it. The rows are sorted by inner
        // number, so the row's own Guid is read.
        String chequeGuid=DistributorChequesItemsAdapter.OneLstForAllCheques.get(GlobalClass._listPosition).get("Guid");
        // Loaded fresh from storage so the sync flag and inner number used below are current.
        selectedCheque=Cheque.Get(getActivity(),chequeGuid);

        // build menu
        menu.setHeaderTitle(getResources().getString(R.string.choose_action));
                // Unsynced cheques open for editing when the user may update bills; otherwise the
                // same group offers a view label, and both start ChequeActivity.
                if(!selectedCheque.IsSync && GlobalClass.Distributor_2.CanUpdateBill) {
        menu.add(openMenuId, v.getId(), openMenuId, getResources().getString(R.string.open_cheque) + " " + selectedCheque.InnerNumber);
                }else
        menu.add(openMenuId, v.getId(), openMenuId, getResources().getString(R.string.view_cheque) + " " + selectedCheque.InnerNumber);

        // Printing is offered for every cheque, synced or not.
        menu.add(printMenuId, v.getId(), printMenuId, getResources().getString(R.string.print_cheque) + " " + selectedCheque.InnerNumber);

        // Delete is offered only for unsynced cheques and only to users allowed to delete bills.
        if (GlobalClass.Distributor_2.CanDeleteBill&&!selectedCheque.IsSync) {
            // a cheque tied to a bill may only be deleted by users who can update bills
            if (Cheque.ChequeRelatedBill(getActivity(),selectedCheque)) {
                if(GlobalClass.Distributor_2.CanUpdateBill)
                menu.add(deleteMenuId, v.getId(), deleteMenuId, getResources().getString(R.string.delete_chque) + " " + selectedCheque.InnerNumber);
            } else
                menu.add(deleteMenuId, v.getId(), deleteMenuId, getResources().getString(R.string.delete_chque) + " " + selectedCheque.InnerNumber);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            // Context-menu selections reach each fragment of the activity, so only page index 3 of
            // the pager handles them here.
            if(((DistributorBillsAndPaymentsActivity) getActivity()).viewPager.getCurrentItem() == 3) {
                switch (item.getGroupId()) {
                    case openMenuId:
                        Intent newChequeAct = new Intent(getActivity(), ChequeActivity.class);
                        // The cached cheque is passed to ChequeActivity under the key
                        // ChequeToLoad.
                        newChequeAct.putExtra("ChequeToLoad", selectedCheque);
                        startActivity(newChequeAct);
                        break;
                    case printMenuId:
                        // Printing runs only after the user confirms; declining just closes the
                        // dialog.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.confirm)
                                .setMessage(R.string.print_confirmation)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        selectedCheque.Print(getContext());
                                    }
                                })
                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        break;
                    case deleteMenuId:
                        try {
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.delete_chque)
                                    .content(R.string.delete_cheque_confirmation)
                                    .contentColorRes(android.R.color.black)
                                    .titleColorRes(android.R.color.black)
                                    .positiveText(R.string.ok)
                                    .negativeText(R.string.cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // On confirmation, UpdateNumberCheque is called with
                                            // the selected cheque and the list is refilled without
                                            // a date range.
                                            Cheque.UpdateNumberCheque(getContext(),selectedCheque);
                                            FillDistributorChequesListView((DistributorBillsAndPaymentsActivity) getActivity(),((DistributorBillsAndPaymentsActivity) getActivity()).customerGuid,null, null);
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                        } catch (Exception ex) {
                            GlobalClass.StaticCore.SendRepotEx(ex);
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            // A failure reports the exception and marks the selection unhandled; otherwise the
            // call falls through to the superclass.
            return false;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refills each time the page becomes visible, so the list reflects changes made on other
        // pages.
        if ((this.isVisible()) && (isVisibleToUser)) {
            registerForContextMenu(lvDistributorChequeItems);
            FillDistributorChequesListView((DistributorBillsAndPaymentsActivity) getActivity(),((DistributorBillsAndPaymentsActivity) getActivity()).customerGuid,null, null);
        }

    }

}
