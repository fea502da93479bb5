/*
 * Builds a journal summary of bills, entries and cheques, either for one customer or for the whole
 * distributor. onCreateView inflates the layout and caches its text views, and onStart then calls
 * FillDistributorBillsListView to load the data and write the totals into those views. The host
 * must be a DistributorBillsAndPaymentsActivity: its customerGuid picks the scope, and the loaded
 * bill lists are stored back into its distBillsInput and distBillsOutput fields. Totals are
 * recomputed from storage on every start, and nothing is cached between runs.
 */
package com.soltenix.ameendistribution.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Cheque;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.DistributorBills;
import com.soltenix.ameendistribution.data.Entry;

import java.util.ArrayList;

public class DistributorJournalSummaryFragment extends Fragment {
    /**
     * Root of the inflated layout; every cached view below is looked up inside it, so it must be
     * inflated first.
     */
    public View distributorBillDetailsFragment;
    /**
     * Bound once in onCreateView; FillDistributorBillsListView writes into them and so needs
     * onCreateView to have run first.
     */
    TextView tvCashSales, tvCashRetrun, tvCashDifference;
    TextView tvFuturesSales, tvFuturesReturn, tvFuturesDifference;
    TextView tvEntryPay, tvEntryCatch, tvEntrySpending, tvEntryDiff;
    TextView tv_total;
    TextView tvChequeTotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        distributorBillDetailsFragment = inflater.inflate(R.layout.distributor_journal_summary_frag, container, false);
        tvCashSales= (TextView) distributorBillDetailsFragment.findViewById(R.id.tv_cash_sales);
        tvCashRetrun= (TextView) distributorBillDetailsFragment.findViewById(R.id.tv_cash_retrun);
        tvCashDifference= (TextView) distributorBillDetailsFragment.findViewById(R.id.tv_cash_difference);
        tvFuturesSales= (TextView) distributorBillDetailsFragment.findViewById(R.id.tv_futures_sales);
        tvFuturesReturn= (TextView) distributorBillDetailsFragment.findViewById(R.id.tv_futures_return);
        tvFuturesDifference= (TextView) distributorBillDetailsFragment.findViewById(R.id.tv_futures_difference);
        tvEntryPay= (TextView) distributorBillDetailsFragment.findViewById(R.id.tv_entry_pay);
        tvEntryCatch= (TextView) distributorBillDetailsFragment.findViewById(R.id.tv_entry_catch);
        tvEntrySpending= (TextView) distributorBillDetailsFragment.findViewById(R.id.tv_entry_spending);
        tvEntryDiff= (TextView) distributorBillDetailsFragment.findViewById(R.id.tv_entry_diff);
        tv_total= (TextView) distributorBillDetailsFragment.findViewById(R.id.tv_total);
        tvChequeTotal= (TextView) distributorBillDetailsFragment.findViewById(R.id.tv_cheque_total);

        // Without this flag onCreateOptionsMenu below is never called, and the host's menu items
        // would stay visible.
        setHasOptionsMenu(true);
        return distributorBillDetailsFragment;
    }

    @Override
    public void onStart() {
        // Runs on each start, so totals are refreshed whenever the fragment comes back into view;
        // the casts fail if the host is any other activity.
        FillDistributorBillsListView(((DistributorBillsAndPaymentsActivity) getActivity()), ((DistributorBillsAndPaymentsActivity) getActivity()).customerGuid);
        super.onStart();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides items by position, so this relies on the host menu already holding at least six
        // items in a fixed order.
        menu.getItem(0).setVisible(false);
        menu.getItem(5).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Picks customer or distributor scope by whether cusGuid is empty, sums bills by pay type,
     * sums entries and cheques, and writes each figure into its text view; cusGuid must not be
     * null, since equals is called on it.
     */
    public void FillDistributorBillsListView(DistributorBillsAndPaymentsActivity DistributorBillsAndPaymentActivityInfo, String cusGuid) {
        //get bills list
        if (!cusGuid.equals(""))
            DistributorBillsAndPaymentActivityInfo.distBillsInput = DistributorBills.GetCustomerBillsList(DistributorBillsAndPaymentActivityInfo, cusGuid);
        else
            DistributorBillsAndPaymentActivityInfo.distBillsInput = DistributorBills.GetDistributorBillsList(DistributorBillsAndPaymentActivityInfo);
        // Both fields are filled by the same query, so each loop below filters by BillIsInput to
        // keep only its own bills.
        if (!cusGuid.equals(""))
            DistributorBillsAndPaymentActivityInfo.distBillsOutput = DistributorBills.GetCustomerBillsList(DistributorBillsAndPaymentActivityInfo, cusGuid);
        else
            DistributorBillsAndPaymentActivityInfo.distBillsOutput = DistributorBills.GetDistributorBillsList(DistributorBillsAndPaymentActivityInfo);
        // mangerBill collects PayType 2 bills; it feeds the catch figure rather than the cash or
        // futures figures.
        double cashInput = 0.00, futuresInput = 0.00, cashOutput = 0.00, futuresOutput = 0.00, mangerBill = 0.00;
        double cashDifference = 0.00, futuresDifference = 0.00;
        if(DistributorBillsAndPaymentActivityInfo.distBillsOutput!=null) {
            for (int i = 0; i < DistributorBillsAndPaymentActivityInfo.distBillsOutput.size(); i++) {
                if (DistributorBillsAndPaymentActivityInfo.distBillsOutput.get(i).BillIsInput == 0) {
                    switch (DistributorBillsAndPaymentActivityInfo.distBillsOutput.get(i).PayType) {
                        case 0:
                            // A cash bill counts its whole Net as cash sales.
                            cashInput = cashInput + DistributorBillsAndPaymentActivityInfo.distBillsOutput.get(i).Net;
                            break;
                        case 1:
                            // A futures bill is split: FirstPay counts as cash and the rest as
                            // futures, e.g. Net 100 with FirstPay 30 adds 30 to cash and 70 to
                            // futures.
                            futuresInput += (DistributorBillsAndPaymentActivityInfo.distBillsOutput.get(i).Net - DistributorBillsAndPaymentActivityInfo.distBillsOutput.get(i).FirstPay);
                            cashInput += DistributorBillsAndPaymentActivityInfo.distBillsOutput.get(i).FirstPay;
                            break;
                        case 2:
                            mangerBill += DistributorBillsAndPaymentActivityInfo.distBillsOutput.get(i).Net;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // returned bills are accumulated as negative amounts
        if(DistributorBillsAndPaymentActivityInfo.distBillsInput!=null) {
            for (int i = 0; i < DistributorBillsAndPaymentActivityInfo.distBillsInput.size(); i++) {
                if (DistributorBillsAndPaymentActivityInfo.distBillsInput.get(i).BillIsInput == 1) {
                    switch (DistributorBillsAndPaymentActivityInfo.distBillsInput.get(i).PayType) {
                        case 0:
                            // Returns are subtracted, so cashOutput and futuresOutput end up zero
                            // or negative when Net amounts are positive.
                            cashOutput -= DistributorBillsAndPaymentActivityInfo.distBillsInput.get(i).Net;
                            break;
                        case 1:
                            futuresOutput -= (DistributorBillsAndPaymentActivityInfo.distBillsInput.get(i).Net - DistributorBillsAndPaymentActivityInfo.distBillsInput.get(i).FirstPay);
                            cashOutput -= DistributorBillsAndPaymentActivityInfo.distBillsInput.get(i).FirstPay;
                            break;
                        case 2:
                            mangerBill -= DistributorBillsAndPaymentActivityInfo.distBillsInput.get(i).Net;
                            break;
                        default:
                            break;
                    }
                }
            }
            // Adding the negative return sum gives the net: sales 500 and returns 120 give -120
            // here and a difference of 380. This runs only when distBillsInput is non-null;
            // otherwise both differences stay 0.
            cashDifference = cashInput + cashOutput;
            futuresDifference = futuresInput + futuresOutput;
        }
        // Each amount passes through DecimalNumberPrint, is parsed back with Double.valueOf, and
        // is then formatted; Math.abs shows returns as positive figures.
        tvCashSales.setText(GlobalClass.PriceDecimalFormat.format(
                Math.abs(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(cashInput))))
        );
        tvCashRetrun.setText(GlobalClass.PriceDecimalFormat.format(
                Math.abs(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(cashOutput))))
        );
        // Differences keep their sign, so a negative value means returns outweighed sales.
        tvCashDifference.setText(GlobalClass.PriceDecimalFormat.format(
                Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(cashDifference))));
        tvFuturesSales.setText(GlobalClass.PriceDecimalFormat.format(
                Math.abs(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(futuresInput))))
        );
        tvFuturesReturn.setText(GlobalClass.PriceDecimalFormat.format(
                Math.abs(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(futuresOutput))))
        );
        tvFuturesDifference.setText(GlobalClass.PriceDecimalFormat.format(
                Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(futuresDifference))));

        ArrayList<Entry> entryArrayList;
        if (!cusGuid.equals(""))
            entryArrayList = Entry.GetEntriesList_ForCustomer(getActivity(), cusGuid);
        else
            entryArrayList = Entry.GetEntriesList(getActivity());
        double entriesPay = 0, entriesCatch = 0, entriesSpend = 0;
        Entry newEntry;
        // The entry list is not null-checked, unlike the bill lists.
        for (int i = 0; i < entryArrayList.size(); i++) {
            // Classification uses the amounts converted to the default currency, so all entry
            // totals share one currency.
            newEntry = Entry.GetEntryByDefaultCurrency(getActivity(), entryArrayList.get(i));
            // An entry with zero Credit is a payment; those carrying the fixed TripGuid value are
            // counted as spending instead.
            if (newEntry.Credit == 0.00) {//pay
                if (newEntry.TripGuid.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {//spend
                    entriesSpend += newEntry.Debit;
                } else {
                    entriesPay += newEntry.Debit;
                }
            } else {//catch
                // This zero-Debit check and the TripGuid test read the unconverted entry, while
                // the sums add the converted Credit. Entries with both Credit and Debit non-zero
                // are not counted anywhere.
                if (entryArrayList.get(i).Debit == 0.00) {
                    if (entryArrayList.get(i).TripGuid.equalsIgnoreCase("00000000-0000-0000-0000-000000000000")) {//spend
                        entriesSpend += newEntry.Credit;
                    } else {
                        entriesCatch += newEntry.Credit;
                    }
                }
            }
        }
        // The catch figure folds in the net PayType 2 bill amount, so it can differ from
        // entriesCatch alone.
        double totalCatch = mangerBill + entriesCatch;
        tvEntryPay.setText(GlobalClass.PriceDecimalFormat.format(
                Math.abs(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(entriesPay))))
        );
        tvEntryCatch.setText(GlobalClass.PriceDecimalFormat.format(
                Math.abs(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalCatch))))
        );
        tvEntrySpending.setText(GlobalClass.PriceDecimalFormat.format(
                Math.abs(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(entriesSpend))))
        );
        // Entry difference is catch minus pay minus spending, e.g. catch 200, pay 50 and spending
        // 30 give 120.
        tvEntryDiff.setText(GlobalClass.PriceDecimalFormat.format(
                Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalCatch - entriesPay - entriesSpend)))
        );

        // The grand total adds entriesCatch rather than totalCatch, so PayType 2 bills and futures
        // are left out: cash difference 380 with the entries above gives 500.
        tv_total.setText(GlobalClass.PriceDecimalFormat.format(
                Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(cashDifference + entriesCatch - entriesPay - entriesSpend)))
        );

        // Starts empty, so a customer guid with no matching Customer record yields a cheque total
        // of 0.
        ArrayList<Cheque> cheques = new ArrayList<>();
        if (!cusGuid.equals("")){
            if (Customer.Get(getContext(), cusGuid) != null) {
               cheques = Cheque.GetChequesListForCustomer(getActivity(),cusGuid);
            }
        }else{
            cheques = Cheque.GetChequesList(getActivity());
        }
        double totalCheques = 0;
        for (Cheque cheque :cheques){
            // Each cheque is scaled by its CurrencyVal before summing, e.g. Value 10 at
            // CurrencyVal 3.75 adds 37.5.
            totalCheques += (cheque.Value * cheque.CurrencyVal);
        }

        tvChequeTotal.setText(GlobalClass.PriceDecimalFormat.format(
                Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(totalCheques))));
    }
}
