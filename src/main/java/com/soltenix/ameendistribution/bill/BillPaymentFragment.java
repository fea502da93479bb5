/*
 * Shows a bill's totals, discounts, taxes and net, and lets the user pick cash, debt or cheque
 * payment, with a first payment or a debit/credit entry on debt bills. Every edit is written into
 * GlobalClass.CurrentBill, while a reopened bill is read from BillActivity.BillToLoad and static
 * BillActivity flags record saved and entry state. onCreateView binds views and the text and
 * spinner listeners, onStart binds the first-pay and entry buttons, and onResume attaches click
 * handlers. Each time the page becomes visible, setValues refreshes the figures and setPayType
 * sets up the payment buttons once. Cheques are added through a type-choice dialog and then an add
 * dialog; tapping a listed cheque offers to delete it.
 */
package com.soltenix.ameendistribution.bill;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.CheckItemsAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.AmeenOption;
import com.soltenix.ameendistribution.data.Bank;
import com.soltenix.ameendistribution.data.BillHeader;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.Cheque;
import com.soltenix.ameendistribution.data.ChequeType;
import com.soltenix.ameendistribution.data.Currency;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Entry;
import com.soltenix.ameendistribution.data.EntryType;
import com.soltenix.ameendistribution.data.Trip;
import com.soltenix.ameendistribution.enums.VATSystem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * One onClick switch serves every radio button and both payment-request buttons, and onItemClick
 * on the cheque list opens a delete confirmation.
 */
public class BillPaymentFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    //the spinners
    Spinner spDestination, spCurrency, spEntryType;

    /**
     * etFirstPay holds the amount paid up front on a debt bill and etEntryValue the amount of the
     * debit or credit entry; the listeners strip comma grouping from both before parsing.
     */
    EditText etFirstPay, etEntryValue;

    //for the type of payment
    RadioButton rbCash, rbDebt, rbCheck, rbFirstPay, rbEntry;

    //the ListViews
    ListView lvChecks;

    //the text views
    TextView tvRemaining;
    TextView tvNet;
    TextView tvTotal;
    TextView tvDiscountTotal;

    TextView tvBillAround;
    TextView tvMaxDebt;
    TextView tvBalance;
    TextView tvVATTaxTotal;
    TextView tvTotalExtra;
    TextView tvItemsDiscount;
    TextView tvSalesTax;
    /**
     * btPayReq copies the whole net into the checked payment field and btnMinPayReq copies
     * minPayReq; both are wired in onResume.
     */
    Button btPayReq;
    Button btnMinPayReq;

    //the values
    double  firstPayment;
    /**
     * Set by setValues from GlobalClass.CurrentCustomer; customerBalance and maxDebt feed
     * minPayReq.
     */
    double customerBalance;
    double maxDebt;
    double total;
    double discountTotal;
    double billAround;
    double totalExtra;
    double vatTotal;
    double salesTax;
    double itemsDiscount;
    /**
     * The bill amount after discounts, extras, taxes and rounding; btPayReq copies it into a
     * payment field and the debt option of a new bill shows it as the first remaining.
     */
    double net;
    /**
     * Last parsed entry amount. The watchers and the spinner listener set it from etEntryValue,
     * setValues sets it from the loaded entry (the larger of credit and debit), and the entry
     * button writes it back into the field.
     */
    double Entry_val;
    /**
     * Set only at the end of a setPayType run that did not throw, so the pay type defaults are
     * applied once per fragment instance; a run that throws leaves it false and the next visible
     * refresh tries again.
     */
    private boolean payTypeIsSet;

    //to keep track of date and time
    int year;
    /**
     * month is 0-based while the date picker is being opened (Calendar.MONTH) and 1-based after
     * onDateSet stores the picked date.
     */
    int month;
    int day;

    //to select checks
    Currency selectedCurrency = null;
    /**
     * Loaded in onCreateView from the default-currency option; createNewEntry and the spinner
     * listener take its Guid and CurrencyVal for new entries, so it must be loaded before an entry
     * is created.
     */
    Currency defaultCurrency = null;
    Bank selectedBank = null;
    /**
     * Names shown in the cheque type dialog, parallel by index to chequeTypesList after it has
     * been filtered.
     */
    String[] checkTypes;
    /**
     * Looked up again by Guid whenever the entry value or spinner changes; its FldDebit and
     * FldCredit flags decide which side of the entry receives the amount.
     */
    EntryType selectedEntryType;
    /**
     * Must be set through setSelectedBillType before onCreateView, which reads its tax flags right
     * away.
     */
    BillType selectedBillType;
    /**
     * Fields of the add-cheque dialog, kept on the fragment so the shared date listener can write
     * into etDate.
     */
    EditText etNumber, etValue, etDate, etNote;

    //lists
    ArrayList<ChequeType> chequeTypesList;
    /**
     * Entry types in spinner order; a spinner position indexes straight into this list.
     */
    ArrayList<EntryType> entrysTypesArrayList;
/**
 * The entry being edited: either a fresh Entry or the one held in GlobalClass.CurrentBill.Entry_2,
 * and each listener that changes it stores it back into Entry_2.
 */
Entry entry;

    /**
     * Root view inflated in onCreateView; after recreation onActivityCreated replaces it with the
     * view of the fragment that BillActivity kept.
     */
    View billPaymentFragment;

    //the adapters
    CheckItemsAdapter checksAdapter;
    /**
     * How much must be paid now so the customer's balance stays within maxDebt; computed in
     * setValues.
     */
    double minPayReq;

    /**
     * @param selectedBillType the selectedBillType to set
     */
    public void setSelectedBillType(BillType selectedBillType) {
        this.selectedBillType = selectedBillType;
    }

    /**
     * Inflates the layout, binds views, prefills a payment field from a reopened bill and attaches
     * both text watchers and the entry-type spinner. rbFirstPay and rbEntry are bound later, in
     * onStart.
     */
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        billPaymentFragment = inflater.inflate(R.layout.bill_payments_frag, container, false);
        //the text views
        tvTotal = billPaymentFragment.findViewById(R.id.tvTotal);
        tvDiscountTotal = billPaymentFragment.findViewById(R.id.tvDiscountTotal);
        tvItemsDiscount = billPaymentFragment.findViewById(R.id.tvItemsDiscount);
        tvBillAround = billPaymentFragment.findViewById(R.id.tvBillArround);
        tvTotalExtra = billPaymentFragment.findViewById(R.id.tvTotalExtra);
        tvSalesTax = billPaymentFragment.findViewById(R.id.tvSalesTax);
        tvVATTaxTotal = billPaymentFragment.findViewById(R.id.tvVATTaxTotal);
        tvRemaining = billPaymentFragment.findViewById(R.id.tvRemaining);
        tvBalance = billPaymentFragment.findViewById(R.id.tvBalance);
        tvMaxDebt = billPaymentFragment.findViewById(R.id.tvMaxDebt);
        tvNet = billPaymentFragment.findViewById(R.id.tvNet);

        // The sales tax row shows only when the bill type uses sales tax, and the VAT row only for
        // the VAT or TTC systems.
        tvSalesTax.setVisibility(selectedBillType.UseSalesTax ? View.VISIBLE : View.GONE);
        tvVATTaxTotal.setVisibility(selectedBillType.VatSystem == VATSystem.VAT.getValue() || selectedBillType.VatSystem == VATSystem.TTC.getValue() ? View.VISIBLE : View.GONE);

        //text views that are always disabled
        tvMaxDebt.setEnabled(false);

        //EditTexts
        etFirstPay = billPaymentFragment.findViewById(R.id.etFirstPayment);
        etEntryValue = billPaymentFragment.findViewById(R.id.etPaymentValue);

        //Radio buttons
        rbCash = billPaymentFragment.findViewById(R.id.rbCash);
        rbDebt = billPaymentFragment.findViewById(R.id.rbDebt);
        rbCheck = billPaymentFragment.findViewById(R.id.rbCheck);

        //ListView
        lvChecks = billPaymentFragment.findViewById(R.id.lvChecks);

        //spEntryType
        spEntryType = billPaymentFragment.findViewById(R.id.spEntryType);
        //tvMinPayReq
        btnMinPayReq = billPaymentFragment.findViewById(R.id.tvMinPayReq);
        //btn_PayReq
        btPayReq = billPaymentFragment.findViewById(R.id.btn_PayReq);
        // Starts at zero; setValues and the debt option replace it with the computed minimum.
        btnMinPayReq.setText((getResources().getString(R.string.min_pay_req) + ": " + getResources().getString(R.string.zero)));

        try {
            // Reads the default currency Guid from the options and loads that currency; if either
            // lookup throws, the trace is printed and defaultCurrency stays null.
            defaultCurrency = Currency.Get(getActivity(),AmeenOption.GetByName(getActivity(), AmeenOption.KEY_AmnCfg_DefaultCurrency).Value);
        } catch (Exception e) {
            e.printStackTrace();        }
        // For a reopened bill only one payment field is prefilled: the entry credit if positive,
        // else the entry debit, else the header's first payment, which is also kept in
        // firstPayment as the watcher's fallback.
        if ( ((BillActivity) getActivity()).BillToLoad!= null) {
            if (((BillActivity) getActivity()).BillToLoad.Entry_2 != null) {
                // The entry type comes from GlobalClass.CurrentBill.Entry_2, while the amounts
                // below come from BillToLoad.Entry_2.
                selectedEntryType = EntryType.Get(getActivity(), GlobalClass.CurrentBill.Entry_2.TypeGuid);
            }

            if (((BillActivity) getActivity()).BillToLoad.Entry_2.Credit > 0) {
                // Locale.ENGLISH keeps a dot as the decimal mark so the watchers can parse the
                // text back; 12.3456 shows as 12.35.
                etEntryValue.setText(String.format(Locale.ENGLISH, "%.2f", ((BillActivity) getActivity()).BillToLoad.Entry_2.Credit));
            } else if (((BillActivity) getActivity()).BillToLoad.Entry_2.Debit > 0) {
                etEntryValue.setText(String.format(Locale.ENGLISH, "%.2f", ((BillActivity) getActivity()).BillToLoad.Entry_2.Debit));
            } else if (((BillActivity) getActivity()).BillToLoad.Header.FirstPay > 0) {


                etFirstPay.setText(String.format(Locale.ENGLISH, "%.2f", ((BillActivity) getActivity()).BillToLoad.Header.FirstPay));
                firstPayment = ((BillActivity) getActivity()).BillToLoad.Header.FirstPay;

            }
        }


        //set on type changed listener

        etFirstPay.addTextChangedListener(new TextWatcher() {
            // Kept between watcher calls: when the field is empty, the previously parsed value
            // remains and is what beforeTextChanged writes into the header.
            double firstPaymentValue;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before each edit and writes the field's current value into Header.FirstPay.
                // Example: clearing 50 stores 50 here, afterTextChanged then skips the empty text,
                // and FirstPay stays 50.
                try {
                    if (!etFirstPay.getText().toString().equals("")) {
                        // Commas are removed so grouped text such as 1,250.50 parses as 1250.5.
                        firstPaymentValue = Double.valueOf(etFirstPay.getText().toString().replace(",", ""));
                    }
                    GlobalClass.CurrentBill.Header.FirstPay = firstPaymentValue;
                } catch (Exception e) {
                    firstPaymentValue = 0;
                    GlobalClass.StaticCore.SendRepotEx(e);
                }

            }


            @Override
            public void afterTextChanged(Editable s) {

                // A parse failure falls back to 0 and is reported rather than ending the text
                // change with an exception.
                try {
                    if (!etFirstPay.getText().toString().equals("")) {
                        firstPaymentValue = Double.valueOf(etFirstPay.getText().toString().replace(",", ""));
                    }
                } // prevent application crash if firstPaymentValue is invalid
                catch (Exception e) {
                    firstPaymentValue = 0;
                    GlobalClass.StaticCore.SendRepotEx(e);

                }

                // Header.FirstPay follows the text; if parsing fails it reverts to firstPayment,
                // the value loaded with the bill or set by setValues.
                try {
                    if (!etFirstPay.getText().toString().equals(""))
                        GlobalClass.CurrentBill.Header.FirstPay = Double.valueOf(etFirstPay.getText().toString().replace(",", ""));
                } catch (Exception e) {
                    GlobalClass.CurrentBill.Header.FirstPay = firstPayment;
                    GlobalClass.StaticCore.SendRepotEx(e);
                }


                // Remaining is recomputed from the whole bill so the label reflects the new first
                // payment at once.
                double remaining = GlobalClass.CurrentBill.GetRemaining(getContext());
                tvRemaining.setText(getResources().getString(R.string.remaining) + ": " + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(remaining)));
                // Entry_val is refreshed as well, so a later press of the entry button shows the
                // current entry amount.
                if (!etEntryValue.getText().toString().equals("")) {
                    try {
                        Entry_val = Double.parseDouble(etEntryValue.getText().toString().replace(",", ""));
                    } catch (NumberFormatException e) {
                        Entry_val = 0;
                    }
                }
                else Entry_val=0;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Each edit of the entry amount builds or updates the bill's entry and refreshes the
        // remaining label.
        etEntryValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Nothing happens while the spinner has no selection, which is the case when no
                // entry types exist.
                if (spEntryType.getSelectedItem() != null) {

                    selectedEntryType = EntryType.Get(getActivity(), entrysTypesArrayList.get(spEntryType.getSelectedItemPosition()).etGuid);

                    // A new bill not yet saved gets a fresh entry on every edit, with a new Guid
                    // and the next entry number; otherwise the entry already on
                    // GlobalClass.CurrentBill is updated in place.
                    if ((((BillActivity) getActivity()).BillToLoad == null) &&
                            (!BillActivity.savedInDatabase))
                        entry = createNewEntry();

                    else
                        entry = GlobalClass.CurrentBill.Entry_2;

                    // Empty text leaves the entry's amounts as they were; only the Entry_2
                    // reference and the remaining label are refreshed.
                    if (!etEntryValue.getText().toString().equals("")) {
                        if (!etEntryValue.getText().toString().equals("")) {
                            try {
                                Entry_val = Double.parseDouble(etEntryValue.getText().toString().replace(",", ""));
                            } catch (NumberFormatException e) {
                                Entry_val = 0;
                            }
                        }
                        else Entry_val=0;
                        // FldDebit puts the amount in Debit and zeroes Credit, FldCredit does the
                        // reverse, and FldDebit wins if both are set. Formatting to two decimals
                        // and parsing back rounds the amount, so 12.3456 becomes 12.35. With
                        // neither flag set, both amounts stay as they were.
                        if (selectedEntryType.FldDebit) {
                            entry.Debit = Double.parseDouble(
                                    String.format(
                                            Locale.ENGLISH, "%.2f",
                                            Entry_val
                                    ));
                            entry.Credit = 0;
                        } else if (selectedEntryType.FldCredit) {
                            entry.Debit = 0;
                            entry.Credit = Double.parseDouble(
                                    String.format(
                                            Locale.ENGLISH, "%.2f",
                                            Entry_val
                                    ));

                        }
                    }
                    // Stored back even when unchanged, so GetRemaining below reads this entry.
                    GlobalClass.CurrentBill.Entry_2 = entry;
                    double remaining = GlobalClass.CurrentBill.GetRemaining(getContext());
                    tvRemaining.setText(getResources().getString(R.string.remaining) + ": " + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(remaining)));
                }
            }

        });
        //fill the spEntryType and add the listener
        entrysTypesArrayList = EntryType.GetEntryTypesList(getActivity());
        // The spinner and its listener are set up only when at least one entry type exists;
        // otherwise spEntryType stays empty and setPayType keeps the entry controls disabled.
        if (entrysTypesArrayList.size() > 0) {
            int pos = 0;

            if (((BillActivity) getActivity()).BillToLoad != null) {
                if (((BillActivity) getActivity()).BillToLoad.Entry_2 != null) {
                    selectedEntryType = EntryType.Get(getActivity(), GlobalClass.CurrentBill.Entry_2.TypeGuid);
                }
            }

            CharSequence[] entryTypesNames = new CharSequence[entrysTypesArrayList.size()];

            // Picks the starting position: the type whose name matches the current entry's type,
            // else the last type whose side fits the bill's direction (debit for input bills,
            // credit for output bills). Example: types [A credit, B debit, C debit] on an input
            // bill with no entry give position 2. With no match it stays 0.
            for (int i = 0; i < entrysTypesArrayList.size(); i++) {
                entryTypesNames[i] = entrysTypesArrayList.get(i).getName();

                if(selectedEntryType!=null){
                    if(entrysTypesArrayList.get(i).getName().equals(selectedEntryType.getName())){
                        pos = i;
                    }
                }else if((selectedBillType.bIsInput && entrysTypesArrayList.get(i).FldDebit) || (selectedBillType.bIsOutput && entrysTypesArrayList.get(i).FldCredit))
                {
                    pos = i;
                }
            }

            // Adapter positions match entrysTypesArrayList indexes, and the listeners rely on
            // that.
            ArrayAdapter<CharSequence> entryAdapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_item, entryTypesNames);
            spEntryType.setAdapter(entryAdapter);
            spEntryType.setSelection(pos);
            spEntryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The current amount is read first; empty or unparsable text counts as 0.
                    double Entry_ValEdit=0;
                    if (!etEntryValue.getText().toString().equals("")) {
                        try {
                            Entry_ValEdit = Double.parseDouble(etEntryValue.getText().toString().replace(",", ""));
                        } catch (NumberFormatException e) {
                            Entry_ValEdit = 0;
                        }
                    }
                    if (spEntryType.getCount() > 0) {

                        // The type is fetched again by the Guid at the selected position.
                        selectedEntryType = EntryType.Get(getActivity(), entrysTypesArrayList.get(spEntryType.getSelectedItemPosition()).etGuid);

                        if (selectedEntryType != null) {
                            // New bill: a positive amount moves onto the side of the newly chosen
                            // type; empty text builds a blank entry numbered LastEnNumber + 1 from
                            // the distributor record; a non-empty amount of 0 or less leaves the
                            // entry unchanged. The result is then stored in Entry_2.
                            if ((((BillActivity) getActivity()).BillToLoad == null) ) {
                                if (!etEntryValue.getText().toString().equals("")) {
                                    if ((Entry_ValEdit > 0)) {

                                        try {
                                            entry.TypeGuid = selectedEntryType.etGuid;

                                            // Both flag checks run in order, so a type with both
                                            // flags ends with the amount in Credit; failures in
                                            // this block are reported rather than thrown.
                                            if (selectedEntryType.FldDebit) {

                                                entry.Debit = Entry_ValEdit;
                                                entry.Credit = 0;
                                                Entry_val = entry.Debit;
                                            }
                                            if (selectedEntryType.FldCredit) {

                                                entry.Credit = Entry_ValEdit;
                                                entry.Debit = 0;
                                                Entry_val = entry.Credit;
                                            }
                                        } catch (Exception e) {
                                            try {
                                                GlobalClass.StaticCore.SendRepotEx(e);
                                            } catch (Exception e1) {
                                                GlobalClass.StaticCore.SendRepotEx(e1);
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    try {
                                        // Zero debit and credit; the entry watcher fills in the
                                        // amount later. The fields match createNewEntry apart from
                                        // the number.
                                        entry = new Entry(UUID.randomUUID().toString(), Trip.Get(getActivity()).Guid,
                                                selectedEntryType.etGuid, GlobalClass.Distributor_2.LastEnNumber + 1,
                                                GlobalClass.CurrentCustomer.CustomerGuid, GlobalClass.CurrentBill.Header.Date,
                                                "", 0, 0, false, GlobalClass.CurrentVisit.Guid, false, defaultCurrency.Guid, defaultCurrency.CurrencyVal, null,GlobalClass.CurrentBill.Header.Guid);
                                    } catch (Exception e) {
                                        GlobalClass.StaticCore.SendRepotEx(e);
                                    }

                                }
                                GlobalClass.CurrentBill.Entry_2 = entry;
                            } else {
                                    // Reopened bill: the type change is applied to the bill's
                                    // existing entry, and a positive amount also checks the entry
                                    // button and enables the field before moving to the new side.
                                    entry = GlobalClass.CurrentBill.Entry_2;
                                    entry.TypeGuid = selectedEntryType.etGuid;

                                if (!etEntryValue.getText().toString().equals("")) {
                                    if ((Entry_ValEdit > 0)) {
                                        try {
                                            rbEntry.setChecked(true);
                                            etEntryValue.setEnabled(true);
                                            try {
                                                if (selectedEntryType.FldDebit) {
                                                    entry.Debit = Entry_ValEdit;
                                                    entry.Credit = 0;
                                                    Entry_val = entry.Debit;
                                                }
                                                if (selectedEntryType.FldCredit) {
                                                    entry.Credit = Entry_ValEdit;
                                                    entry.Debit = 0;
                                                    Entry_val = entry.Credit;
                                                }
                                            } catch (Exception e) {
                                                GlobalClass.StaticCore.SendRepotEx(e);
                                            }
                                        } catch (Exception e) {
                                            GlobalClass.StaticCore.SendRepotEx(e);

                                            e.printStackTrace();
                                        }
                                    }
                                }
                                GlobalClass.CurrentBill.Entry_2 = entry;
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }

        return billPaymentFragment;
    }

    // on start
    public void onStart() {
        // rbFirstPay and rbEntry are bound here rather than in onCreateView, so code that uses
        // them, such as onResume, relies on this having run first.
        super.onStart();

        rbFirstPay = billPaymentFragment.findViewById(R.id.chkFirstPay);
        rbEntry = billPaymentFragment.findViewById(R.id.chkEntry);
    }

    // on Resume
    public void onResume() {
        // Listeners are attached on every resume; setting the same listener again just replaces
        // it.
        super.onResume();
        //add the btn_PayReq listener
        btPayReq.setOnClickListener(this);

        //add minPayReq listener
        btnMinPayReq.setOnClickListener(this);

        //add the radio buttons listeners
        rbCash.setOnClickListener(this);
        rbDebt.setOnClickListener(this);
        rbCheck.setOnClickListener(this);
        rbFirstPay.setOnClickListener(this);
        rbEntry.setOnClickListener(this);

        //add the list view item click listener
        lvChecks.setOnItemClickListener(this);

    }

    /**
     * Builds an empty entry for the current bill: new Guid, current trip, selected entry type,
     * next entry number from storage, current customer, bill date, blank notes, zero debit and
     * credit, current visit, the default currency and its rate, and the bill header Guid as
     * parent. selectedEntryType and defaultCurrency must be set first.
     */
    public Entry createNewEntry() {
        return new Entry(
                UUID.randomUUID().toString(),
                Trip.Get(getActivity()).Guid,
                selectedEntryType.etGuid,
                Entry.GetNewNumber(getActivity()),
                GlobalClass.CurrentCustomer.CustomerGuid,
                GlobalClass.CurrentBill.Header.Date, "",
                0, 0,
                false, GlobalClass.CurrentVisit.Guid,false,defaultCurrency.Guid,defaultCurrency.CurrencyVal,null,GlobalClass.CurrentBill.Header.Guid);
    }

    /**
     * Keeps this instance on BillActivity so onActivityCreated can recover its view after
     * recreation.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        ((BillActivity)getActivity()).billPaymentFragment = this;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only on recreation: the root view is taken from the instance BillActivity kept in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            billPaymentFragment = ((BillActivity) getActivity()).billPaymentFragment.getView();
        }
    }

    /**
     * Asks before removing the cheque at position from GlobalClass.CurrentBill.cheques; the
     * position comes from the list, whose adapter wraps that same list.
     */
    private void ShowDeleteCheckConfirmationDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Set dialog title
        builder.setTitle(getResources().getString(R.string.confirm));
        // Set builder message
        builder.setMessage(getResources().getString(R.string.delete_confirmation));
        // Add the buttons
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                //remove the check
                GlobalClass.CurrentBill.cheques.remove(position);

                // Inform the adapter of the removed check
                if (checksAdapter != null)
                    checksAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        // Create and Set builder as the alert dialog
        AlertDialog dialog = builder.create();
        // Asks for the soft keyboard to be visible while the dialog shows.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Lists the cheque types the user may pick and opens the add dialog for the chosen one, with
     * remaining as its starting value. It stops with a toast if there are no banks (checked first)
     * or no cheque types.
     */
    private void ShowCheckTypeChoiceDialog(final double remaining) {
        chequeTypesList = ChequeType.GetList(getActivity());
        final ArrayList<Bank> banks_name = Bank.GetList(getActivity());
        if (banks_name.size() == 0) {
            Toast.makeText(getActivity(), R.string.no_bank_declared, Toast.LENGTH_SHORT).show();
            return;
        }

        if (chequeTypesList.size() == 0) {
            Toast.makeText(getActivity(), R.string.no_checks_declared, Toast.LENGTH_SHORT).show();
            return;
        }

        //keep only the check types used by the checks already added to the bill
        for (int i = 0; i < GlobalClass.CurrentBill.cheques.size(); i++) {
            // For each cheque already on the bill, every type with a different Guid is removed,
            // walking backwards so removals do not shift indexes still to be visited. With no
            // cheques the full list stays; otherwise only a type equal to every existing cheque's
            // type survives.
            for (int j = chequeTypesList.size() - 1; j >= 0; j--) {
                if (!GlobalClass.CurrentBill.cheques.get(i).TypeGuid.equals(chequeTypesList.get(j).Guid))
                    chequeTypesList.remove(j);
            }
        }

        checkTypes = new String[chequeTypesList.size()];

        for (int i = 0; i < chequeTypesList.size(); i++)
            checkTypes[i] = chequeTypesList.get(i).getName();
        //build the Alert Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.select_check_type));
        builder.setItems(checkTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The chosen type is reloaded by name; a null result, like a remaining of 0 or
                    // less, shows the zero-net toast instead of the add dialog.
                    ChequeType selectedCheckType = ChequeType.GetByName(getActivity(), chequeTypesList.get(which).Name);
                    if ((selectedCheckType != null) && (remaining > 0))
                        ShowAddCheckDialog(selectedCheckType.Guid, remaining, banks_name);
                    else
                        Toast.makeText(getActivity(), R.string.invoice_net_is_0, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                    e.printStackTrace();
                }
                // The choice dialog closes in every case, including after an error.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog checkTypeChoiceDialog = builder.create();
        checkTypeChoiceDialog.show();
    }

    /**
     * Builds the add-cheque dialog: the value is prefilled from the remaining amount, the due date
     * defaults to today, banks come from banks_name and the currency is fixed to the default. OK
     * validates input, creates the cheque, appends it to the bill and rebinds the cheque list.
     */
    private void ShowAddCheckDialog(final String selectedCheckTypeGuid, double value, final ArrayList<Bank> banks_name) {

        final Dialog addChequeDialog = new Dialog(getActivity());
        addChequeDialog.setContentView(R.layout.add_check_dialog);
        addChequeDialog.setTitle((getActivity().getResources().getString(R.string.add_check)));
        //get the text views
        etNumber = addChequeDialog.findViewById(R.id.etNumber);
        etValue = addChequeDialog.findViewById(R.id.etValue);
        etDate = addChequeDialog.findViewById(R.id.etDate);
        etNote = addChequeDialog.findViewById(R.id.etNote);

        //update value
        etValue.setText(value + "");

        //get default date
        String date = GlobalClass.StaticCore.DateToString(new Date(), "yyyy-MM-dd");

        //update etDate
        etDate.setText(date);

        //add listener to the etDate
        etDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today's date, not on the date already in etDate;
                // myDateSetListener checks the pick and writes it.
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), myDateSetListener, year, month, day);
                datePickerDialog.show();
            }
        });

        //get the spinners
        spDestination = addChequeDialog.findViewById(R.id.spDestination);

        // bankNames is filled in the same order as banks_name, so the spinner position picks the
        // matching Bank on OK.
        ArrayList<String> bankNames = new ArrayList<String>();

        //fill spDestination
        if (banks_name != null)
            for (Bank bank : banks_name)
                bankNames.add(bank.Name);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, bankNames);
        spDestination.setAdapter(adapter);

        spCurrency = addChequeDialog.findViewById(R.id.spCurrency);
        //fill spCurrency

        ArrayList<com.soltenix.ameendistribution.data.Currency> currenciesArrayList = Currency.GetCurrenciesList(getActivity());

        ArrayList<String> currencyNames = new ArrayList<String>();
        Integer pos=0;
        // pos ends at the index of the default currency, which is read again on every pass; with
        // no match it stays 0.
        for (int i = 0; i < currenciesArrayList.size(); i++) {
            currencyNames.add(currenciesArrayList.get(i).Name);
            com.soltenix.ameendistribution.data.Currency currency = Currency.Get(getActivity(),AmeenOption.GetByName(getActivity(), AmeenOption.KEY_AmnCfg_DefaultCurrency).Value);
            if(currenciesArrayList.get(i).Guid.equals(currency.Guid))
                pos=i;
        }

        ArrayAdapter<String> currenciesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, currencyNames);
        spCurrency.setAdapter(currenciesAdapter);
        spCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spCurrency.getCount() > 0)
                    selectedCurrency = Currency.GetByName(getActivity(), currenciesArrayList.get(spCurrency.getSelectedItemPosition()).Name);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        try {
            spCurrency.setSelection(pos);
            // The spinner is disabled after the default is selected, so the user cannot choose
            // another currency here.
            spCurrency.setEnabled(false);

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }
        //add the listeners to the buttons
        Button btnDialogOk = addChequeDialog.findViewById(R.id.btnDialogOk);
        btnDialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only number keeps the dialog open with a toast.
                if (etNumber.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), R.string.set_check_number, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Currency and bank are read from the spinners here rather than relying on
                // selection callbacks.
                if (spCurrency.getCount() > 0)
                    selectedCurrency = Currency.GetByName(getActivity(), currenciesArrayList.get(spCurrency.getSelectedItemPosition()).Name);

                if (spDestination.getCount() > 0)
                    selectedBank = Bank.GetByName(getActivity(), banks_name.get(spDestination.getSelectedItemPosition()).Name);

                double chequeValue;
                // A value that does not parse returns focus to the value field and keeps the
                // dialog open; commas are not stripped here, so 1,000 is rejected.
                try {
                    chequeValue = Double.parseDouble(etValue.getText().toString());
                } catch (NumberFormatException e) {
                    etValue.requestFocus();
                    return;
                }

                //create the check
                Cheque cheque = new Cheque(UUID.randomUUID().toString(), GlobalClass.CurrentBill.Header.Guid,
                        selectedCheckTypeGuid, etNumber.getText().toString(),
                        chequeValue, selectedCurrency.Guid, selectedCurrency.CurrencyVal,
                        new Date(), GlobalClass.StaticCore.StringToDate(etDate.getText().toString(), "yyyy-MM-dd"),
                        GlobalClass.CurrentCustomer.AccountGuid,
                        etNote.getText().toString(), selectedBank.Guid, GlobalClass.CurrentBill.Header.Signature, false, Cheque.GetNewNumber_Cheque(getContext()), GlobalClass.CurrentCustomer.CustomerGuid);

                //add the check to the Bill
                GlobalClass.CurrentBill.cheques.add(cheque);

                // Inform the adapter to add the checks
                checksAdapter = new CheckItemsAdapter(getActivity(), GlobalClass.CurrentBill.cheques);
                // A new adapter over the bill's cheque list is set on each add; a non-null
                // checksAdapter is also what rbCash and rbDebt test before clearing the cheques.
                lvChecks.setAdapter(checksAdapter);
                checksAdapter.notifyDataSetChanged();

                //close the dialog
                if (addChequeDialog != null && addChequeDialog.isShowing())
                    addChequeDialog.dismiss();
            }
        });
        Button btnDialogCancel = addChequeDialog.findViewById(R.id.btnDialogCancel);
        btnDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addChequeDialog.dismiss();
            }
        });
        //show the dialog
        addChequeDialog.show();
    }

    /**
     * Called when a pager page's visibility changes; the refresh runs only if the fragment is
     * already visible, so a hint delivered before the view is attached does nothing. setValues
     * runs on every showing, while setPayType applies its defaults once.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisible() && isVisibleToUser) {
            //set the values
            setValues();

            //set the types of the pay
            setPayType();
        }
    }

    /**
     * Fills the totals and payment fields. A reopened bill already saved takes header figures and
     * computes net here; otherwise values come from GlobalClass.CurrentBill after CalcDiscounts.
     * Both paths record the remaining in BillActivity.oldRemaining. Any exception shows a toast
     * and is reported.
     */
    private void setValues() {
        try {
            if ( ((BillActivity) getActivity()).BillToLoad!= null&&BillActivity.savedInDatabase) {
                total = ((BillActivity) getActivity()).BillToLoad.Header.Total;
                discountTotal = ((BillActivity) getActivity()).BillToLoad.Header.TotalDisc;
                itemsDiscount = ((BillActivity) getActivity()).BillToLoad.Header.TotalItemDisc;
                billAround = ((BillActivity) getActivity()).BillToLoad.Header.AroundDisc;
                totalExtra = ((BillActivity) getActivity()).BillToLoad.GetTotalExtra();
                vatTotal = ((BillActivity) getActivity()).BillToLoad.GetTotalItemsVAT();
                BillActivity.oldRemaining = ((BillActivity) getActivity()).BillToLoad.GetRemaining(getActivity());
                salesTax = com.soltenix.ameendistribution.data.Bill.GetSalesTaxes(getContext(), selectedBillType, total, discountTotal + itemsDiscount, totalExtra);
                // net = total − bill discount − item discounts + extras + VAT + sales tax −
                // rounding. Example: 1000 − 50 − 20 + 30 + 100 + 0 − 10 = 1050.
                net = total - discountTotal - itemsDiscount + totalExtra + vatTotal + salesTax - billAround;
                firstPayment = ((BillActivity) getActivity()).BillToLoad.Header.FirstPay;

                // The loaded entry's amount is whichever side is larger.
                if (((BillActivity) getActivity()).BillToLoad.Entry_2.Credit >
                        ((BillActivity) getActivity()).BillToLoad.Entry_2.Debit) {
                    Entry_val= ((BillActivity) getActivity()).BillToLoad.Entry_2.Credit;
                } else {
                    Entry_val= ((BillActivity) getActivity()).BillToLoad.Entry_2.Debit;
                }

            } else {
                // Discounts are recalculated first so the totals below reflect the current items.
                GlobalClass.CurrentBill.CalcDiscounts(billPaymentFragment.getContext());
                total = GlobalClass.CurrentBill.GetVisibleTotal(getContext());
                discountTotal = GlobalClass.CurrentBill.GetTotalDisc();
                itemsDiscount = GlobalClass.CurrentBill.GetTotalItemDisc();
                totalExtra = GlobalClass.CurrentBill.GetTotalExtra();
                vatTotal = GlobalClass.CurrentBill.GetTotalItemsVAT();
                BillActivity.oldRemaining = GlobalClass.CurrentBill.GetRemaining(getContext());
                billAround = GlobalClass.CurrentBill.GetBillAround(getContext());
                salesTax = com.soltenix.ameendistribution.data.Bill.GetSalesTaxes(getContext(), selectedBillType, total, discountTotal + itemsDiscount, totalExtra);
                net = GlobalClass.CurrentBill.GetNet(getContext());
                firstPayment = GlobalClass.CurrentBill.Header.FirstPay;

            }
            customerBalance = GlobalClass.CurrentCustomer.GetBalance();
            maxDebt = GlobalClass.CurrentCustomer.MaxDebt;
            // net − (maxDebt − balance) is the part of the bill that would take the balance over
            // the limit. Example: net 500, maxDebt 1000, balance 800 gives 500 − 200 = 300; 0 or
            // less means no minimum.
            minPayReq = net - (maxDebt - customerBalance);

            tvTotal.setText(getResources().getString(R.string.total) + ": "
                    + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(total)));

            tvDiscountTotal.setText(getResources().getString(R.string.discount_total) + ": "
                    + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(discountTotal)));
            tvItemsDiscount.setText(getResources().getString(R.string.items_discount) + ": " +
                    GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(itemsDiscount)));


            // A positive rounding is labelled as a discount; a negative one is negated and
            // labelled as an extra, so the figure shown is never negative. The negation changes
            // the billAround field itself.
            if (billAround > 0)
                tvBillAround.setText(getResources().getString(R.string.bill_arround) + ": " +
                        GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(billAround)) + " " + getResources().getString(R.string.arround_discount));

            else if (billAround < 0) {
                billAround = (-1) * billAround;
                tvBillAround.setText(getResources().getString(R.string.bill_arround) + ": " +
                        GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(billAround)) + " " + getResources().getString(R.string.arround_extra));

            } else
                tvBillAround.setText(getResources().getString(R.string.bill_arround) + ": " +
                        GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(billAround)));

            tvTotalExtra.setText(getResources().getString(R.string.tax) + ": " +
                    GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(totalExtra)));
            tvSalesTax.setText(getResources().getString(R.string.salesTax) + ": " + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(salesTax)));

            tvVATTaxTotal.setText(getResources().getString(R.string.VATTaxTotal) + ": " + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(vatTotal)));
            tvNet.setText(getResources().getString(R.string.net) + ": "
                    + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(net)));

            //fill the first pay
            etFirstPay.setText(GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(firstPayment)));
            // BillActivity.check_find_entry records whether this bill carries an entry amount.
            if((Entry_val)>0){
                rbEntry.setChecked(true);
                BillActivity.check_find_entry=true;
            }
            else BillActivity.check_find_entry=false;


            if (firstPayment > 0) {
                rbFirstPay.setChecked(true);
            }

            // This also fires the entry watcher, which creates or updates the bill's entry from
            // the amount.
            etEntryValue.setText(String.format(Locale.ENGLISH, "%.2f", (Entry_val)));

            //fill the balance
            GlobalClass.CurrentCustomer = Customer.Get(getActivity(), GlobalClass.CurrentCustomer.CustomerGuid);

            tvBalance.setText(getResources().getString(R.string.balance) + ": " + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(customerBalance)));

            //fill the max debt
            if (maxDebt > 0) {
                // The debt limit and minimum are shown only for a customer with a positive
                // maxDebt; otherwise max debt reads zero and the minimum button keeps its earlier
                // text.
                tvMaxDebt.setEnabled(true);
                tvMaxDebt.setText(getResources().getString(R.string.max_debt) +
                        ": " + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(maxDebt)));


                if (minPayReq > 0) {

                    btnMinPayReq.setEnabled(true);
                    btnMinPayReq.refreshDrawableState();
                    btnMinPayReq.setText(getResources().getString(R.string.min_pay_req) + ": "
                            + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(minPayReq)));

                } else {
                    // With no minimum required the button text turns gray and shows zero;
                    // setPayType decides whether it is enabled.
                    btnMinPayReq.setTextColor(ContextCompat.getColor(getActivity(), R.color.Gray));
                    btnMinPayReq.setText(getResources().getString(R.string.min_pay_req) + ": "
                            + getResources().getString(R.string.zero));
                }
            } else {
                tvMaxDebt.setText(getResources().getString(R.string.max_debt) +
                        ": " + getResources().getString(R.string.zero));
            }

        } catch (Exception e) {
            Toast.makeText(getContext(), "setValues" + e.getMessage(), Toast.LENGTH_SHORT).show();
            GlobalClass.StaticCore.SendRepotEx(e);
        }

    }

    /**
     * Sets which payment buttons are enabled and checked, once per fragment. A reopened bill is
     * enabled by the customer's cash-only rule or the distributor's DefaultPayType, then the
     * button matching its saved PayType is checked. A new bill gets the same kind of enabling and
     * also has Header.PayType chosen and written. Afterwards first pay, entry and the minimum
     * button are enabled only for debt.
     */
    private void setPayType() {
        //set the pay type
        try {
            if (!payTypeIsSet) {
               if(((BillActivity)getActivity()).BillToLoad !=null){
                   // A customer type limited to cash disables all three buttons; which one is
                   // checked is still taken from the saved bill below.
                   if (GlobalClass.CurrentCustomer.isPayTypeCashOnlyForCustomerType(getActivity().getApplicationContext(), GlobalClass.CurrentCustomer.CustomerTypeGuid)) {

                       rbCash.setEnabled(false);
                       rbDebt.setEnabled(false);
                       rbCheck.setEnabled(false);
                   } else {
                   // For a reopened bill only enabling is decided here: cases 0 and 2 lock all
                   // three buttons, case 1 unlocks all of them, and any other value unlocks cash
                   // and debt only.
                   switch (GlobalClass.Distributor_2.DefaultPayType) {
                       case 0://PayTypes.Cache:
                           //cash only
                           rbCash.setEnabled(false);
                           rbDebt.setEnabled(false);
                           rbCheck.setEnabled(false);
                           break;

                       case 1://PayTypes.Cache_Debt:
                           //can choose between cash and debt
                           rbCash.setEnabled(true);
                           rbDebt.setEnabled(true);
                           rbCheck.setEnabled(true);
                           break;

                       case 2://PayTypes.Depends_CustomerTerm:
                           rbCash.setEnabled(false);
                           rbDebt.setEnabled(false);
                           rbCheck.setEnabled(false);
                           break;

                       default:
                           rbCash.setEnabled(true);
                           rbDebt.setEnabled(true);
                           break;
                   }
               }
                   if (((BillActivity)getActivity()).BillToLoad.Header.PayType==BillHeader.PayTypes.Cash) {
                   rbCash.setChecked(true);
                   rbDebt.setChecked(false);
                   rbCheck.setChecked(false);
               }
                   else if (((BillActivity)getActivity()).BillToLoad.Header.PayType==BillHeader.PayTypes.Debt) {
                       rbCash.setChecked(false);
                       rbDebt.setChecked(true);
                       rbCheck.setChecked(false);
                   }
                   else if (((BillActivity)getActivity()).BillToLoad.Header.PayType==BillHeader.PayTypes.Check){
                       rbCash.setChecked(false);
                       rbDebt.setChecked(false);
                       rbCheck.setChecked(true);
                   }
                   else {
                       // An unrecognised saved pay type is shown and stored as cash.
                       rbCash.setChecked(true);
                       rbDebt.setChecked(false);
                       rbCheck.setChecked(false);
                       GlobalClass.CurrentBill.Header.PayType =BillHeader.PayTypes.Cash;
                   }


               }
               else  {
               // New bill for a cash-only customer type: cash is forced and locked.
               if (GlobalClass.CurrentCustomer.isPayTypeCashOnlyForCustomerType(getActivity().getApplicationContext(), GlobalClass.CurrentCustomer.CustomerTypeGuid)) {

                   rbCash.setEnabled(false);
                   rbDebt.setEnabled(false);
                   rbCheck.setEnabled(false);


                   rbCash.setChecked(true);
                   rbDebt.setChecked(false);
                   rbCheck.setChecked(false);
                   GlobalClass.CurrentBill.Header.PayType = BillHeader.PayTypes.Cash;
               } else {
                   switch (GlobalClass.Distributor_2.DefaultPayType) {
                       case 0://PayTypes.Cache:
                           //cash only
                           rbCash.setEnabled(false);
                           rbDebt.setEnabled(false);
                           rbCheck.setEnabled(false);

                           rbCash.setChecked(true);
                           rbDebt.setChecked(false);
                           rbCheck.setChecked(false);
                           GlobalClass.CurrentBill.Header.PayType = BillHeader.PayTypes.Cash;
                           break;

                       case 1://PayTypes.Cache_Debt:
                           // Case 1 unlocks all three buttons and picks cash for cash bill types,
                           // debt for the rest.
                           if (selectedBillType.bCashBill) {
                               rbCash.setEnabled(true);
                               rbDebt.setEnabled(true);
                               rbCheck.setEnabled(true);

                               rbCash.setChecked(true);
                               rbDebt.setChecked(false);
                               rbCheck.setChecked(false);
                               GlobalClass.CurrentBill.Header.PayType = BillHeader.PayTypes.Cash;
                           } else {
                               rbCash.setEnabled(true);
                               rbDebt.setEnabled(true);
                               rbCheck.setEnabled(true);

                               rbCash.setChecked(false);
                               rbDebt.setChecked(true);
                               rbCheck.setChecked(false);
                               GlobalClass.CurrentBill.Header.PayType = BillHeader.PayTypes.Debt;
                           }
                           break;

                       case 2://PayTypes.Depends_CustomerTerm:
                           // Case 2 locks the buttons and lets the customer's PayTypeTerm decide:
                           // 0 or 1 gives cash, any other value gives debt.
                           if (GlobalClass.CurrentCustomer.PayTypeTerm == 0 ||
                                   GlobalClass.CurrentCustomer.PayTypeTerm == 1) {
                               rbCash.setEnabled(false);
                               rbDebt.setEnabled(false);
                               rbCheck.setEnabled(false);

                               rbCash.setChecked(true);
                               rbDebt.setChecked(false);
                               rbCheck.setChecked(false);
                               GlobalClass.CurrentBill.Header.PayType = BillHeader.PayTypes.Cash;
                               break;
                           } else {
                               rbCash.setEnabled(false);
                               rbDebt.setEnabled(false);
                               rbCheck.setEnabled(false);

                               rbCash.setChecked(false);
                               rbDebt.setChecked(true);
                               rbCheck.setChecked(false);
                               GlobalClass.CurrentBill.Header.PayType = BillHeader.PayTypes.Debt;
                               break;
                           }

                       default:
                           // Any other DefaultPayType behaves like case 1.
                           if (selectedBillType.bCashBill) {
                               rbCash.setEnabled(true);
                               rbDebt.setEnabled(true);
                               rbCheck.setEnabled(true);

                               rbCash.setChecked(true);
                               rbDebt.setChecked(false);
                               rbCheck.setChecked(false);
                               GlobalClass.CurrentBill.Header.PayType = BillHeader.PayTypes.Cash;
                           } else {
                               rbCash.setEnabled(true);
                               rbDebt.setEnabled(true);
                               rbCheck.setEnabled(true);

                               rbCash.setChecked(false);
                               rbDebt.setChecked(true);
                               rbCheck.setChecked(false);
                               GlobalClass.CurrentBill.Header.PayType = BillHeader.PayTypes.Debt;
                               break;
                           }
                   }


               }

           }



            //set the possibility to enter the first payment
            rbFirstPay.setEnabled((GlobalClass.CurrentBill.Header.PayType == BillHeader.PayTypes.Debt));
            // The entry type spinner and entry button are enabled only for debt, and stay disabled
            // when there are no entry types.
            if (spEntryType.getSelectedItem() != null) {
                spEntryType.setEnabled((GlobalClass.CurrentBill.Header.PayType == BillHeader.PayTypes.Debt));
                rbEntry.setEnabled((GlobalClass.CurrentBill.Header.PayType == BillHeader.PayTypes.Debt));
            } else {
                spEntryType.setEnabled(false);
                rbEntry.setEnabled(false);
            }
            //set the possibility to enter the min payment required

            btnMinPayReq.setEnabled((GlobalClass.CurrentBill.Header.PayType == BillHeader.PayTypes.Debt));
            payTypeIsSet = true;

            }

        }catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }

    }

    /**
     * Handles every button on the payment page. The two request buttons only copy an amount into
     * the checked payment field and let its watcher update the bill; the payment options switch
     * fields on and off, reset amounts, and may clear cheques or open the cheque dialog.
     */
    public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvMinPayReq:
                    // The minimum is copied only when it is positive, no more than the customer's
                    // MaxDebt, and the net is positive. Example: minPayReq 300 with MaxDebt 1000
                    // and net 500 writes 300 into the checked field.
                    if (minPayReq > 0 && minPayReq <= GlobalClass.CurrentCustomer.MaxDebt) {
                        if (net > 0) {
                            if (rbFirstPay.isChecked())
                                etFirstPay.setText(GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(minPayReq)));
                            else if (rbEntry.isChecked()) {
                                etEntryValue.setText(GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(minPayReq)));
                            }
                        }
                    }
                    break;

                case R.id.btn_PayReq:
                    // The whole net goes into the first-pay field if that option is checked,
                    // otherwise into the entry field if that one is.
                    if (net > 0) {
                        if (rbFirstPay.isChecked())
                            etFirstPay.setText(GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(net)));
                        else if (rbEntry.isChecked()) {
                            etEntryValue.setText(GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(net)));
                        }
                    }
                    break;

                case R.id.chkFirstPay:
                    // savedInDatabase is cleared before the entry field is zeroed, so on a new
                    // bill the entry watcher builds a fresh entry with zero amounts.
                    // check_Delete_entry is set true here, as for cash and cheque, and false for
                    // the entry option.
                    BillActivity.savedInDatabase=false;
                    etFirstPay.setEnabled(true);
                    rbEntry.setChecked(false);
                    etEntryValue.setText("0.0");
                    etEntryValue.setEnabled(false);
                    spEntryType.setEnabled(false);
                    // The first-pay field gets back the amount held in firstPayment.
                    etFirstPay.setText(firstPayment + "");
                    BillActivity.check_Delete_entry=true;
                    break;

                case R.id.chkEntry:
                    // Reopened bill: the entry field is enabled and first pay is zeroed (its
                    // watcher writes 0 into Header.FirstPay). If the loaded entry has an amount, a
                    // separate Entry copied field by field from BillToLoad.Entry_2 becomes the
                    // bill's entry and its amount is shown.
                    if(((BillActivity)getActivity()).BillToLoad !=null){
                        rbEntry.setEnabled((EntryType.GetEntryTypesList(getActivity()).size() > 0));
                        etEntryValue.setEnabled(true);
                        etFirstPay.setEnabled(false);
                        rbFirstPay.setEnabled(true);
                        rbFirstPay.setChecked(false);
                        etEntryValue.setText(Entry_val + "");
                        etFirstPay.setText("0");
                        tvRemaining.setText("");
                        rbEntry.setChecked(true);
                        if ((((BillActivity)getActivity()).BillToLoad.Entry_2.Credit >0) ||
                                (((BillActivity)getActivity()).BillToLoad.Entry_2.Debit >0)) {
                            GlobalClass.CurrentBill.Entry_2=
                                    new Entry(((BillActivity)getActivity()).BillToLoad.Entry_2.Guid, ((BillActivity)getActivity()).BillToLoad.Entry_2.TripGuid,
                                            ((BillActivity)getActivity()).BillToLoad.Entry_2.TypeGuid, ((BillActivity)getActivity()).BillToLoad.Entry_2.Number,
                                            ((BillActivity)getActivity()).BillToLoad.Entry_2.CustomerGuid, ((BillActivity)getActivity()).BillToLoad.Entry_2.Date,
                                            ((BillActivity)getActivity()).BillToLoad.Entry_2.Notes, ((BillActivity)getActivity()).BillToLoad.Entry_2.Debit,
                                            ((BillActivity)getActivity()).BillToLoad.Entry_2.Credit, ((BillActivity)getActivity()).BillToLoad.Entry_2.Deleted,
                                            ((BillActivity)getActivity()).BillToLoad.Entry_2.VisitGuid, ((BillActivity)getActivity()).BillToLoad.Entry_2.IsSync,
                                            ((BillActivity)getActivity()).BillToLoad.Entry_2.CurrencyGuid, ((BillActivity)getActivity()).BillToLoad.Entry_2.CurrencyVal,
                                            ((BillActivity)getActivity()).BillToLoad.Entry_2.Signature,((BillActivity)getActivity()).BillToLoad.Entry_2.ParentGuid);
                            double remaining = ((BillActivity)getActivity()).BillToLoad.GetRemaining(getContext());
                            tvRemaining.setText(getResources().getString(R.string.remaining) + ": " + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(remaining)));
                            if (((BillActivity)getActivity()).BillToLoad.Entry_2.Credit > 0) {
                                etEntryValue.setText(((BillActivity)getActivity()).BillToLoad.Entry_2.Credit + "");
                            } else if (((BillActivity)getActivity()).BillToLoad.Entry_2.Debit > 0) {
                                etEntryValue.setText(((BillActivity)getActivity()).BillToLoad.Entry_2.Debit + "");
                            }
                        } else {
                            double remaining = GlobalClass.CurrentBill.GetRemaining(getContext());
                            tvRemaining.setText(getResources().getString(R.string.remaining) + ": " + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(remaining)));
                        }
                    }else {
                        // New bill: first pay is zeroed and locked; the entry controls are enabled
                        // and checked only when an entry type is selected, and the field is filled
                        // with Entry_val.
                        BillActivity.savedInDatabase = false;
                        etFirstPay.setText("0");
                        etFirstPay.setEnabled(false);
                        rbFirstPay.setChecked(false);
                        tvRemaining.setText("");
                        double remaining = GlobalClass.CurrentBill.GetRemaining(getContext());
                        tvRemaining.setText(getResources().getString(R.string.remaining) + ": " + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(remaining)));
                        if (spEntryType.getSelectedItem() != null) {
                            spEntryType.setEnabled(true);
                            etEntryValue.setEnabled(true);
                            rbEntry.setEnabled(true);
                            rbEntry.setChecked(true);
                        }
                        else{
                            spEntryType.setEnabled(false);
                            etEntryValue.setEnabled(false);
                            rbEntry.setEnabled(false);
                            rbEntry.setChecked(false);

                        }
                        etEntryValue.setText(Entry_val + "");

                    }
                    BillActivity.check_Delete_entry=false;
                    break;

                case R.id.rbCash:
                    // Cash: both payment fields are zeroed through their watchers and locked, the
                    // remaining label is cleared, and cheques already added are removed. The
                    // removal happens only once checksAdapter exists, that is after a cheque has
                    // been added in this fragment.
                    BillActivity.savedInDatabase=false;
                    GlobalClass.CurrentBill.Header.PayType =
                            BillHeader.PayTypes.Cash;
                    etFirstPay.setText("0.0");
                    etEntryValue.setText("0.0");
                    etFirstPay.setEnabled(false);
                    etEntryValue.setEnabled(false);
                    rbFirstPay.setChecked(false);
                    rbEntry.setChecked(false);
                    rbEntry.setEnabled(false);
                    rbFirstPay.setEnabled(false);
                    tvRemaining.setEnabled(false);

                    lvChecks.setEnabled(false);
                    spEntryType.setEnabled(false);
                    rbDebt.setChecked(false);
                    rbCheck.setChecked(false);
                    if(rbCash.isChecked()) {
                        btnMinPayReq.setText((getResources().getString(R.string.min_pay_req) + ": " + getResources().getString(R.string.zero)));
                        GlobalClass.CurrentBill.Header.PayType =
                                BillHeader.PayTypes.Cash;
                    }
                    tvRemaining.setText("");
                    BillActivity.check_Delete_entry=true;

                    if (checksAdapter != null) {
                        GlobalClass.CurrentBill.cheques.clear();

                        // Inform the adapter of the cleared checks
                        checksAdapter.notifyDataSetChanged();
                    }
                    break;

                case R.id.rbDebt:
                    // Reopened bill: debt is stored, first pay and entry are unlocked, and the
                    // saved first payment or, failing that, a copy of the saved entry is restored,
                    // with the remaining recomputed from BillToLoad.
                    if(((BillActivity)getActivity()).BillToLoad !=null) {
                        GlobalClass.CurrentBill.Header.PayType =
                                BillHeader.PayTypes.Debt;
                        rbFirstPay.setEnabled(true);
                        rbEntry.setEnabled((EntryType.GetEntryTypesList(getActivity()).size() > 0));
                        tvRemaining.setVisibility(View.VISIBLE);
                        double remaining = ((BillActivity)getActivity()).BillToLoad.GetRemaining(getContext());
                        tvRemaining.setText(getResources().getString(R.string.remaining) + ": " + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(remaining)));

                        if ( (((BillActivity)getActivity()).BillToLoad.Header.FirstPay > 0)) {
                            rbFirstPay.setChecked(( ((BillActivity) getActivity()).BillToLoad.Header.FirstPay > 0));
                            rbEntry.setChecked(false);
                            etFirstPay.setEnabled(true);
                            etFirstPay.setText(((BillActivity) getActivity()).BillToLoad.Header.FirstPay + "");
                            tvRemaining.setText(getResources().getString(R.string.remaining) + ": " + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(remaining)));

                        } else if ((((BillActivity)getActivity()).BillToLoad.Entry_2.Credit >0) ||
                                (((BillActivity)getActivity()).BillToLoad.Entry_2.Debit >0)) {
                            rbFirstPay.setChecked(false);
                            rbEntry.setChecked((EntryType.GetEntryTypesList(getActivity()).size() > 0));
                            GlobalClass.CurrentBill.Entry_2=
                                    new Entry(((BillActivity)getActivity()).BillToLoad.Entry_2.Guid, ((BillActivity)getActivity()).BillToLoad.Entry_2.TripGuid,
                                            ((BillActivity)getActivity()).BillToLoad.Entry_2.TypeGuid, ((BillActivity)getActivity()).BillToLoad.Entry_2.Number,
                                            ((BillActivity)getActivity()).BillToLoad.Entry_2.CustomerGuid, ((BillActivity)getActivity()).BillToLoad.Entry_2.Date,
                                            ((BillActivity)getActivity()).BillToLoad.Entry_2.Notes, ((BillActivity)getActivity()).BillToLoad.Entry_2.Debit,
                                            ((BillActivity)getActivity()).BillToLoad.Entry_2.Credit, ((BillActivity)getActivity()).BillToLoad.Entry_2.Deleted,
                                            ((BillActivity)getActivity()).BillToLoad.Entry_2.VisitGuid, ((BillActivity)getActivity()).BillToLoad.Entry_2.IsSync,
                                            ((BillActivity)getActivity()).BillToLoad.Entry_2.CurrencyGuid, ((BillActivity)getActivity()).BillToLoad.Entry_2.CurrencyVal,
                                            ((BillActivity)getActivity()).BillToLoad.Entry_2.Signature,((BillActivity)getActivity()).BillToLoad.Entry_2.ParentGuid);
                           double remaining1 = ((BillActivity)getActivity()).BillToLoad.GetRemaining(getContext());
                            tvRemaining.setText(getResources().getString(R.string.remaining) + ": " + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(remaining1)));
                            if (((BillActivity)getActivity()).BillToLoad.Entry_2.Credit > 0) {

                                etEntryValue.setText(((BillActivity)getActivity()).BillToLoad.Entry_2.Credit + "");
                            } else if (((BillActivity)getActivity()).BillToLoad.Entry_2.Debit > 0) {
                                etEntryValue.setText(((BillActivity)getActivity()).BillToLoad.Entry_2.Debit + "");
                            }
                        }

                    }
                    else {
                        // New bill: debt is stored and the remaining starts at the full net, since
                        // no first pay or entry has been entered; both fields stay locked until
                        // the user checks one of those options.
                        GlobalClass.CurrentBill.Header.PayType =
                                BillHeader.PayTypes.Debt;
                        tvRemaining.setVisibility(View.VISIBLE);
                        tvRemaining.setEnabled(true);
                        tvRemaining.setText(getResources().getString(R.string.remaining) + ": " + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(net)));
                        rbFirstPay.setEnabled(true);
                        rbEntry.setEnabled((EntryType.GetEntryTypesList(getActivity()).size() > 0));
                        etEntryValue.setEnabled(false);
                        etFirstPay.setEnabled(false);
                        spEntryType.setEnabled(false);
                        rbCash.setChecked(false);
                        rbCheck.setChecked(false);
                        lvChecks.setEnabled(false);

                        // The minimum is shown only when debt is checked and the customer has a
                        // debt limit.
                        if (rbDebt.isChecked() && maxDebt > 0) {

                            btnMinPayReq.setText((getResources().getString(R.string.min_pay_req) + ": "
                                    + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(minPayReq))));
                        } else {

                            btnMinPayReq.setText((getResources().getString(R.string.min_pay_req) + ": " + getResources().getString(R.string.zero)));
                        }

                        if(rbDebt.isChecked())
                        GlobalClass.CurrentBill.Header.PayType =
                                BillHeader.PayTypes.Debt;

                        if (checksAdapter != null) {
                            GlobalClass.CurrentBill.cheques.clear();

                            // Inform the adapter of the cleared checks
                            checksAdapter.notifyDataSetChanged();
                        }
                    }

                    break;

                case R.id.rbCheck:
                    // Cheque: the payment fields are zeroed and locked, the remaining label is
                    // hidden and the cheque list is enabled.
                    BillActivity.savedInDatabase=false;
                    GlobalClass.CurrentBill.Header.PayType =
                            BillHeader.PayTypes.Check;
                    etFirstPay.setText("0");
                    etEntryValue.setText("0");
                    etFirstPay.setEnabled(false);
                    tvRemaining.setEnabled(true);
                    tvRemaining.setVisibility(View.INVISIBLE);
                    etEntryValue.setEnabled(false);
                    rbFirstPay.setChecked(false);
                    rbEntry.setChecked(false);
                    rbEntry.setEnabled(false);
                    rbFirstPay.setEnabled(false);
                    lvChecks.setEnabled(true);
                    spEntryType.setEnabled(false);
                    rbDebt.setChecked(false);
                    rbCash.setChecked(false);
                    //calculate needed pay and update remaining
                    double needed = GlobalClass.CurrentBill.GetNet(getActivity());
                    double enteredChecks = 0;
                    for (Cheque cheque : GlobalClass.CurrentBill.cheques)
                        enteredChecks += cheque.Value;
                    needed -= enteredChecks;

                    //check if there is remaining to need for checks
                    if (GlobalClass.CurrentBill.Items.size() > 0 && needed > 0)
                        ShowCheckTypeChoiceDialog(needed);
                    BillActivity.check_Delete_entry=true;


                    break;
            }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes GlobalClass.CurrentBill.cheques directly.
        ShowDeleteCheckConfirmationDialog(position);
    }

    /**
     * Checks a picked cheque due date and writes it to the add dialog's etDate; past dates are
     * refused with a toast.
     */
    DatePickerDialog.OnDateSetListener myDateSetListener
            = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The parameter year hides the field, so the field is set through the outer instance;
            // month and day have different parameter names.
            BillPaymentFragment.this.year = year;
            //month start from 0 in dialog
            month = monthOfYear + 1;
            day = dayOfMonth;

            // The string is built without zero padding, so month 3 and day 7 give -3-7; that is
            // why the check below also compares today with the date parsed and reformatted as
            // yyyy-MM-dd.
            String date = year + "-" + month + "-" + day;
            Date d = GlobalClass.StaticCore.StringToDate(date, "yyyy-MM-dd");
            // The date is accepted when it equals today in either form or is not before the
            // current moment; otherwise a toast refuses it and etDate keeps its value. An accepted
            // pick is written unpadded.
            String today = GlobalClass.StaticCore.DateToString(new Date(), "yyyy-MM-dd");
            //check if the date is previous date
            //to prevent it
            if (today.equals(date) || today.equals(GlobalClass.StaticCore.DateToString(d, "yyyy-MM-dd")) || !d.before(new Date()))
                etDate.setText(date);
            else
                Toast.makeText(getActivity(), R.string.cannot_set_previous_date, Toast.LENGTH_SHORT).show();
        }
    };
}
