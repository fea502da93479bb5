/*
 * Shows a distributor's payment entries, for one customer or for all customers, in a list with a
 * header row, per-currency received totals and an optional footer total. Each refill through
 * FillDistributorEntrysListView loads entries onto the activity and, when a date range is given,
 * narrows them to it. It then groups them by currency into row maps, sums each currency, converts
 * those sums to the default currency, and flattens and sorts the rows by number for the adapter.
 * The static TotalRecived map and TotalRecived_DefaultCurrency are overwritten on every refill, so
 * they hold the most recent fill's figures. A long press builds a context menu for the chosen row
 * and stores its entry, and the open, print and delete actions later act on that stored entry.
 */
package com.soltenix.ameendistribution.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.DistributorEntrysItemsAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.AmeenOption;
import com.soltenix.ameendistribution.data.Currency;
import com.soltenix.ameendistribution.data.DistributorEntries;
import com.soltenix.ameendistribution.data.Entry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DistributorPaymentsFragment extends Fragment
{
    /**
     * Per-currency received totals keyed by currency Guid; cleared at the start of every refill,
     * and only currencies whose sum is above zero are put back.
     */
    public static HashMap<String, Double> TotalRecived = new HashMap<>();
    /**
     * Sum of TotalRecived converted to the default currency; recomputed on each fill that loads an
     * entry list, and also the value shown in the footer.
     */
    public static double TotalRecived_DefaultCurrency = 0;
    TextView tvTotalReceivedEveryCurrency;
    ListView lvDistributorEntryItems;
    TextView tvTotalReceived;

    public View distributorEntrysDetailsFragment;
    DistributorEntrysItemsAdapter distEntryItemsAdapter;
    /**
     * Flattened, number-sorted rows that back the adapter; the context menu looks up the pressed
     * row in it by list position.
     */
    static ArrayList<HashMap<String, String>> OneLstForAllEntries;

    /**
     * One row list per currency, in the order Currency.GetCurrenciesList returns them; cleared and
     * rebuilt on each refill.
     */
    public List<ArrayList<HashMap<String, String>>> distributorEntryItemsListForAllCurrencies;
    View Header;
    View Footer;
    TextView tvFooterTotalSales;
    /**
     * These are menu group ids, and onContextItemSelected switches on the group; the open or view
     * item is added with Menu.NONE, which is 0 and so falls into the openMenuId case.
     */
    final int openMenuId = 0;
    final int printMenuId = 1;
    final int deleteMenuId = 2;

    /**
     * Entry behind the row last long-pressed; set in onCreateContextMenu and read later by
     * whichever menu action is chosen.
     */
    Entry selectedEntry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        distributorEntrysDetailsFragment = inflater.inflate(R.layout.distributor_payments_frag, container, false);

        // The header becomes the list's first row, which moves every adapter row down by one list
        // position.
        Header =   View.inflate(getActivity(),R.layout.distributor_payment_list_header_7col,null);

        tvTotalReceivedEveryCurrency = (TextView) distributorEntrysDetailsFragment.findViewById(R.id.tvTotalReceivedOlyCurrency);
        tvTotalReceived = (TextView) distributorEntrysDetailsFragment.findViewById(R.id.tvTotalReceived);
        lvDistributorEntryItems = (ListView) distributorEntrysDetailsFragment.findViewById(R.id.lvDistributorEntryItems);

        // The footer is inflated once here, but a refill attaches it only when it has a date range
        // and at least one row.
        Footer = View.inflate(getActivity(), R.layout.distributor_bills_list_footer, null);
        tvFooterTotalSales = (TextView) Footer.findViewById(R.id.tvFooterTotalSales);



        lvDistributorEntryItems.addHeaderView(Header);

        distributorEntryItemsListForAllCurrencies = new ArrayList<>();
        registerForContextMenu(lvDistributorEntryItems);

        return distributorEntrysDetailsFragment;
    }



    @Override
    public void onResume()
    {
        super.onResume();
        // The host must be a DistributorBillsAndPaymentsActivity or the cast throws; a null
        // customerGuid skips the refill and leaves the list as it was.
        DistributorBillsAndPaymentsActivity activity = (DistributorBillsAndPaymentsActivity) getActivity();
        String customerGuid = activity.customerGuid;
        if(customerGuid!=null)
            FillDistributorEntrysListView(activity, customerGuid,null,null);

    }




    /**
     * Rebuilds everything from scratch. An empty customerGuid loads entries for all customers and
     * any other value loads that customer's entries, storing the result on the activity's
     * distEntries. from and to narrow the list only when both are non-null and it is not empty.
     */
    public void FillDistributorEntrysListView(DistributorBillsAndPaymentsActivity activity, String customerGuid, Date from, Date to)
    {
        TotalRecived.clear();
        distributorEntryItemsListForAllCurrencies.clear();
        if (!customerGuid.equals(""))
        {
            activity.distEntries = DistributorEntries.GetCustomerEntriesList(getActivity(),customerGuid);
        }
        else
        {
            activity.distEntries = DistributorEntries.GetDistributorEntriesList(getActivity());
        }
        if (activity.distEntries != null && activity.distEntries.size() > 0)
        {
            if (from != null && to != null)
            {
                activity.distEntries = DistributorBillsAndPaymentsActivity.GetObjectFilterByDate(activity.distEntries, from, to);
            }

        }

        // If no entry list was loaded, the totals text views keep their previous text, while the
        // list below is still rebuilt from the just-cleared per-currency lists and so shows no
        // rows.
        if (activity.distEntries!=null)
        {

            List<Currency> Currencies = Currency.GetCurrenciesList(getContext());
            String TotalRecivedEveryCurrency = "";
            for (int i = 0; i < Currencies.size(); i++)
            {
                ArrayList<HashMap<String, String>> entries = new ArrayList<>();
                double currencyTotalReceive = 0;
                for (int j = 0; j < activity.distEntries.size(); j++)
                {
                    // A row joins the current currency's group when its currency matches, or when
                    // multi-currency transactions are off and the entry's currency is not the
                    // default one.
                    if (activity.distEntries.get(j).CurrencyGuid.equals(Currencies.get(i).Guid) ||
                            !GlobalClass.TransactionByMultiCurrency && !activity.distEntries.get(j).CurrencyGuid.equals(Currency.GetDefaultCurrency(getContext()).Guid))
                    {
                        HashMap<String, String> item = new HashMap<>();
                        item.put("Guid", String.valueOf(activity.distEntries.get(j).Guid));
                        // For a single customer the row number is the entry's position in the
                        // loaded list, starting at 1; for all customers it is the entry's own
                        // Number. The sort further down orders rows by this value.
                        if (!customerGuid.equals(""))
                            item.put("Number", String.valueOf(j + 1));
                        else
                            item.put("Number", String.valueOf(activity.distEntries.get(j).Number));
                        item.put("Name", activity.distEntries.get(j).CustomerName);
                        item.put("Type", activity.distEntries.get(j).Type);
                        // The shown value is the absolute amount, while the running total two
                        // lines below adds the signed Value.
                        item.put("Value", GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(Math.abs(activity.distEntries.get(j).Value)))));
                        item.put("Date", activity.distEntries.get(j).Date);
                        item.put("Notes", activity.distEntries.get(j).Notes);
                        item.put("IsSync", String.valueOf(activity.distEntries.get(j).IsSync));
                        item.put("CurrencyGuid", activity.distEntries.get(j).CurrencyGuid);
                        item.put("CurrencyVal", String.valueOf(activity.distEntries.get(j).CurrencyVal));
                        currencyTotalReceive += activity.distEntries.get(j).Value;
                        entries.add(item);
                    }
                }
                distributorEntryItemsListForAllCurrencies.add(entries);
                // A currency total is recorded and shown only when it is above zero. Two such
                // currencies give summary text shaped like "<received>(A):x    ||
                // <received>(B):y", with the separator added only between items.
                if (currencyTotalReceive > 0)
                {
                    TotalRecived.put(Currencies.get(i).Guid, currencyTotalReceive);
                    if (!TotalRecivedEveryCurrency.equals(""))
                        TotalRecivedEveryCurrency += "    ||    ";
                    TotalRecivedEveryCurrency += getResources().getString(R.string.received) + "(" + Currencies.get(i).getName() + "):"
                            + GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(currencyTotalReceive)));
                }
            }

            if (!TotalRecivedEveryCurrency.equals(""))
                tvTotalReceivedEveryCurrency.setText(TotalRecivedEveryCurrency);
            else
                tvTotalReceivedEveryCurrency.setText("");


            //convert and sum all entries by default currency
            TotalRecived_DefaultCurrency = GetTotalRecieve_DefaultCurrency(TotalRecived);
            // With multi-currency off the converted total is hidden. Otherwise it is shown only
            // when it is at least 1, and its text is cleared below that.
            if (!GlobalClass.TransactionByMultiCurrency)
                tvTotalReceived.setVisibility(View.GONE);
            else
            {
                if (TotalRecived_DefaultCurrency >= 1)
                {
                    String str = getResources().getString(R.string.receivedTotal) + "(" + Currency.Get(getActivity(), AmeenOption.GetByName(getActivity(), AmeenOption.KEY_AmnCfg_DefaultCurrency).Value).getName() + "):"
                            + GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(TotalRecived_DefaultCurrency)));
                    tvTotalReceived.setTextColor(getResources().getColor(R.color.Brown));
                    tvTotalReceived.setText(str);
                }
                else
                    tvTotalReceived.setText("");

            }
        }

        // Rows are flattened in currency order and then sorted by Number, so the adapter gets one
        // list across all currencies.
        OneLstForAllEntries = SortOneLstForAllEntries(GetOneLstEntries(distributorEntryItemsListForAllCurrencies));

        distEntryItemsAdapter = new DistributorEntrysItemsAdapter(getActivity(), OneLstForAllEntries);
        lvDistributorEntryItems.setAdapter(distEntryItemsAdapter);

        // The footer total appears only for a date-ranged fill that has rows, and it holds the
        // default-currency total rather than a sum of the shown absolute values.
        if (from != null && to != null && OneLstForAllEntries.size() > 0) {

            if (lvDistributorEntryItems.areFooterDividersEnabled())
                lvDistributorEntryItems.removeFooterView(Footer);
            lvDistributorEntryItems.addFooterView(Footer);
            tvFooterTotalSales.setText(GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(TotalRecived_DefaultCurrency))));

        }
        else
        lvDistributorEntryItems.removeFooterView(Footer);

    }

    /**
     * Concatenates the per-currency lists into one list, keeping currency order and the row order
     * within each list; the same row maps are added by reference.
     */
    private ArrayList GetOneLstEntries(List<ArrayList<HashMap<String, String>>> list) {
        ArrayList result = new ArrayList();
        for (ArrayList<HashMap<String, String>> map : list) {
            for (HashMap<String, String> entry : map) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Insertion sort of the list in place, ascending by the integer value of each row's Number,
     * with equal numbers keeping their order. Numbers 3,1,2 become 1,3,2 after the first pass,
     * where 1 shifts ahead of 3, and 1,2,3 after the second, where 2 moves past 3 and stops after
     * 1. Integer.parseInt throws NumberFormatException for a Number that is not an integer.
     */
    private ArrayList<HashMap<String, String>> SortOneLstForAllEntries(ArrayList<HashMap<String, String>> oneLstForAllEntries) {
        int n = oneLstForAllEntries.size();
        int temp = 0;
        for (int i = 1; i < n; i++) {// Start with the 2nd element
            temp = Integer.parseInt(oneLstForAllEntries.get(i).get("Number"));// Select an element
            HashMap<String, String> tempObj = oneLstForAllEntries.get(i);

            int k;
            for (k = i - 1; (k >= 0) && (temp < Integer.parseInt(oneLstForAllEntries.get(k).get("Number"))); k--) {
                oneLstForAllEntries.set(k + 1, oneLstForAllEntries.get(k));
            }
            oneLstForAllEntries.set(k + 1, tempObj);
        }

        return oneLstForAllEntries;
    }

    /**
     * Converts each currency's total found in the map to the default currency and adds them up;
     * currencies absent from the map, including any whose sum was not positive, add nothing.
     */
    double GetTotalRecieve_DefaultCurrency(HashMap<String, Double> oneLstForAllEntries) {
        double sum = 0;

        List<Currency> currencies = Currency.GetCurrenciesList(getContext());
        for (Currency cRead : currencies) {
            if (cRead != null && oneLstForAllEntries.get(cRead.Guid) != null) {
                double totalRecieve = oneLstForAllEntries.get(cRead.Guid);
                sum += GetEntryByDefaultCurrency(getActivity(), cRead.Guid, totalRecieve);
            }
        }
        return sum;
    }

    /**
     * Returns the amount unchanged when its currency is the default one, with Guids compared
     * ignoring case. Otherwise it scales the amount by the entry currency's CurrencyVal over the
     * default's: with 1500 for the entry currency and 1 for the default, 10 becomes 15000.
     */
    public static double GetEntryByDefaultCurrency(Context c, String entryCurrencyGuid, double totalRecieve) {
            Currency DefCurrency = Currency.Get(c, AmeenOption.GetByName(c, AmeenOption.KEY_AmnCfg_DefaultCurrency).Value);
            if (!entryCurrencyGuid.equalsIgnoreCase(DefCurrency.Guid)) {
                double currencyVal = Currency.Get(c, entryCurrencyGuid).CurrencyVal;
                double def_currencyVal = DefCurrency.CurrencyVal;
                totalRecieve = totalRecieve * currencyVal / def_currencyVal;
            }
        return totalRecieve;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // A fresh empty Entry is assigned first, so selectedEntry is reset even when the press
        // falls outside the data rows.
        selectedEntry = new Entry();
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int lstPosition = acmi.position;
        // List position 0 is the header, so the row index is the position minus 1. A press on the
        // header gives -1 and a press on the footer gives an index equal to the row count, and
        // neither builds a menu.
        GlobalClass._listPosition = lstPosition - 1;

        if (GlobalClass._listPosition > -1 && GlobalClass._listPosition < OneLstForAllEntries.size())
        {
            String guid = OneLstForAllEntries.get(GlobalClass._listPosition).get("Guid");
            selectedEntry = Entry.Get(getActivity(), guid);

            menu.setHeaderTitle(getResources().getString(R.string.choose_action));
            // Offline with update rights, the first item opens the entry; in every other case it
            // only views it. Both labels go in group Menu.NONE and are handled as the open case.
            if (!GlobalClass.WorkOnline && GlobalClass.Distributor_2.CanUpdateBill)
            {
                menu.add(Menu.NONE, v.getId(), Menu.NONE, getResources().getString(R.string.open_entry) + " " + selectedEntry.Number);
            }
            else
                {
                menu.add(Menu.NONE, v.getId(), Menu.NONE, getResources().getString(R.string.view_entry) + " " + selectedEntry.Number);
            }
            menu.add(printMenuId, v.getId(), printMenuId, getResources().getString(R.string.print_entry) + " " + selectedEntry.Number);
            // Delete is offered only for unsynced entries when the distributor may delete; an
            // entry that Entry.EntryRelatedBill reports as tied to a bill also needs update
            // rights.
            if (GlobalClass.Distributor_2.CanDeleteBill && !selectedEntry.IsSync) {
                if (Entry.EntryRelatedBill(getActivity(), selectedEntry)) {//if related bill(sale not sync)
                    if (GlobalClass.Distributor_2.CanUpdateBill) {
                        menu.add(deleteMenuId, v.getId(), deleteMenuId, getResources().getString(R.string.delete_entry) + " " + selectedEntry.Number);
                    }
                }else menu.add(deleteMenuId, v.getId(), deleteMenuId, getResources().getString(R.string.delete_entry) + " " + selectedEntry.Number);
            }

        }
    }

    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        // Acts only once the view exists and the page is shown, since isVisible is false before
        // onCreateView. Each time the page becomes visible, the list is refilled with no date
        // range.
        if (this.isVisible() && visible)
        {
            registerForContextMenu(lvDistributorEntryItems);
            DistributorBillsAndPaymentsActivity activity = (DistributorBillsAndPaymentsActivity) getActivity();
            FillDistributorEntrysListView(activity, activity.customerGuid,null,null);
        }
    }

    public boolean onContextItemSelected(MenuItem item)
    {
        try
        {
            // Context item callbacks are passed to the activity's fragments, so the action is
            // taken only while the pager shows index 2; on any other page the item goes straight
            // to super.
            if (((DistributorBillsAndPaymentsActivity) getActivity()).viewPager.getCurrentItem() == 2)
            {
                switch (item.getGroupId())
                {
                    case openMenuId:
                        Intent intent = new Intent(getActivity(), EntryActivity.class);
                        intent.putExtra("EntryToLoad", selectedEntry);
                        intent.putExtra("CustomerGuid", selectedEntry.CustomerGuid);
                        startActivity(intent);
                        break;
                    case printMenuId:
                        // The progress dialog is dismissed by the confirmation's show listener, so
                        // it closes as soon as the confirmation appears.
                        final ProgressDialog progress = ProgressDialog.show(getActivity(),
                                getResources().getString(R.string.please_wait), getString(R.string.printing), true, true);
                        MaterialDialog mdPrint = new MaterialDialog.Builder(getActivity())
                                .title(R.string.confirm)
                                .content(R.string.print_confirmation)
                                .contentColorRes(android.R.color.black)
                                .titleColorRes(android.R.color.black)
                                .positiveText(R.string.ok)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                    {
                                        selectedEntry.Print(getActivity());
                                    }
                                }).showListener(new DialogInterface.OnShowListener()
                                {
                                    @Override
                                    public void onShow(DialogInterface dialogInterface)
                                    {
                                        if (progress != null && progress.isShowing())
                                            progress.dismiss();
                                    }
                                }).show();
                        break;
                    case deleteMenuId:
                        try
                        {
                            MaterialDialog mdDelete = new MaterialDialog.Builder(getActivity())
                                    .title(R.string.delete_entry)
                                    .content(R.string.delete_entry_confirmation)
                                    .contentColorRes(android.R.color.black)
                                    .titleColorRes(android.R.color.black)
                                    .positiveText(R.string.ok)
                                    .negativeText(R.string.cancel)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                        {

                                            // After the Entry call, the list and totals are
                                            // rebuilt with no date range for the activity's
                                            // current customer.
                                            Entry.UpdateNumberEntry(getActivity(),selectedEntry);
                                            FillDistributorEntrysListView((DistributorBillsAndPaymentsActivity) getActivity(), ((DistributorBillsAndPaymentsActivity) getActivity()).customerGuid,null,null);
                                        }
                                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    }).show();

                        }
                        catch (Exception ex)
                        {
                            GlobalClass.StaticCore.SendRepotEx(ex);
                        }
                        break;
                }
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }
        // The result of super is returned in every case, including after an action has run.
        return super.onContextItemSelected(item);
    }
}
