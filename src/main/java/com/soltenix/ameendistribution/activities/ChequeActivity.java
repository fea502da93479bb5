/*
 * Lets the user record a new cheque for the current customer, or view and edit a cheque passed in
 * the intent under "ChequeToLoad", then save, delete, print, share or sign it. onCreate runs
 * GetDataFromIntent, InilizationUI, setValue and SetActionListener in that order: it loads the
 * lookup lists and copies the cheque, enables or locks the widgets, fills the spinners and records
 * the Old_ baseline, and then attaches the date and value listeners. chequeIsModify compares the
 * form with that baseline, and its answer gates the menu actions, the back key and the discard
 * prompt. Saving runs from a confirmation dialog through SaveCheque, which writes and posts the
 * cheque, rewrites the customer's statement line, may send the cheque to the online service, and
 * then hands the cheque Guid to AfterSave. The countdown timer, current customer, visit, printer
 * and distributor permissions are shared through GlobalClass.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.DeviceUuidFactory;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.PrintOperationTypes;
import com.soltenix.ameendistribution.core.PrintShareControl;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.core.Utilities;
import com.soltenix.ameendistribution.data.AmeenOption;
import com.soltenix.ameendistribution.data.Bank;
import com.soltenix.ameendistribution.data.Cheque;
import com.soltenix.ameendistribution.data.ChequeType;
import com.soltenix.ameendistribution.data.Currency;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Statement;
import com.soltenix.ameendistribution.data.Visit;
import com.soltenix.ameendistribution.printing.Printing;
import com.soltenix.ameendistribution.service.DistributionServiceClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Both modes share this screen: a null chequeToLoad means a new cheque, and a non-null one means
 * the saved cheque is shown for editing.
 */
public class ChequeActivity extends Activity {

    Spinner spType, spCurrency, spDestination;
    EditText etDate, etNumber, etNotes, etValue;
    TextView tvCustomerName, tvBalance_old, tvBalance_new, tvCustomerDuePayment;
    /**
     * The date click listener and the date-set listener both write these fields, so they hold
     * whichever listener ran last; month is zero-based after a click and one-based after a date is
     * picked.
     */
    int day,month,year;
    /**
     * Passed to startActivityForResult for the signature screen and matched in onActivityResult.
     */
    public static final int CAPTURE_SIGNATURE_REQUEST_CODE = 2;

    /**
     * Stays unchanged after loading, so it is the reference for the signature comparison in
     * chequeIsModify and supplies the old value that AddCheckToStatement removes from the
     * statement.
     */
    public Cheque chequeToLoad;
    /**
     * Working copy that SaveCheque fills from the widgets; for a loaded cheque GetDataFromIntent
     * copies every field from chequeToLoad into it.
     */
    public Cheque Currentcheque;
    Customer CurrentCustomer;
    ArrayList<Bank> banksArrayList;
    ArrayList<ChequeType> chequesTypesArrayList = new ArrayList<>();
    ArrayList<Currency> currenciesArrayList = new ArrayList<>();
    Currency selectedCurrency = null;
    /**
     * True for a loaded cheque and after a successful save; print, share and delete need it.
     */
    boolean savedInDatabase = false;
    /**
     * Set only for a loaded cheque in setValue; it blocks delete when the distributor lacks
     * bill-update permission.
     */
    boolean cheque_related_with_bill=false;
    /**
     * Result of the online send in SaveCheque; it stays false when working offline, which selects
     * the "will sync later" toast.
     */
    boolean synced=false;
    /**
     * Baseline captured in setValue; chequeIsModify reports a change when any widget differs from
     * these.
     */
    int Old_index_Bank, Old_index_ChequeType, Old_index_Currency;
    String Old_Notes = "", Old_Number = "", Old_Date = "";
    /**
     * New_value is the parsed value field, kept current by the text watcher and by chequeIsModify,
     * and SaveCheque stores it as the cheque value.
     */
    double Old_value, New_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cheque_activity);
        /* define this to make activity take full screen */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The order matters: InilizationUI reads Currentcheque.IsSync, which GetDataFromIntent
        // sets, and setValue needs both the lists and the views. Any exception is reported and the
        // screen stays partly set up.
        try {
            GlobalClass.StaticCore.overrideActivityFonts(this,getWindow().getDecorView().getRootView());
            GetDataFromIntent();
            InilizationUI();
            setValue();
            SetActionListener();
            // A loaded cheque starts its countdown here; a new cheque starts it in onResume, which
            // skips loaded cheques.
            if (TimeCountDown.useTimer && chequeToLoad != null) {
                if (GlobalClass.timer == null) {
                    // start new timer
                    GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer));
                    TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
                    TimeCountDown.anim = new AlphaAnimation(1, 1);
                } else {
                    // restart timer countDowns
                    GlobalClass.timer.cancel();
                    GlobalClass.timer = null;
                    GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer));
                    TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
                    TimeCountDown.anim = new AlphaAnimation(1, 1);
                }
                GlobalClass.timer.start();
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Each pause cancels the shared timer and releases its media player, so the next resume or
        // create builds fresh ones.
        if (TimeCountDown.useTimer) {
            if (GlobalClass.timer != null) {
                GlobalClass.timer.cancel();
                GlobalClass.timer = null;
                if (TimeCountDown.mediaPlayer != null)
                    TimeCountDown.mediaPlayer.release();
                TimeCountDown.mediaPlayer = null;
                TimeCountDown.anim = null;
            }else if ( chequeToLoad != null)
                TimeCountDown.useTimer=false;  // disable timer for a loaded cheque
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The item ids 0 to 7 are the case labels handled in onOptionsItemSelected.
        MenuItem menuItem = menu.add(0, 0, 0, getResources().getString(R.string._new));
        menuItem.setIcon(R.drawable.ic_menu_new_bill);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        menuItem = menu.add(0, 1, 1, getResources().getString(R.string.ok));
        menuItem.setIcon(R.drawable.ic_menu_save);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menuItem = menu.add(0, 2, 2, getResources().getString(R.string.delete));
        menuItem.setIcon(R.drawable.ic_menu_delete);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // =============Print option
        menuItem = menu.add(0, 3, 3, getResources().getString(R.string.print));
        menuItem.setIcon(R.drawable.ic_menu_print);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem = menu.add(0, 4, 4, getResources().getString(R.string.share));
        menuItem.setIcon(android.R.drawable.ic_menu_share);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem = menu.add(0, 5, 5, getResources().getString(R.string.close));
        menuItem.setIcon(R.drawable.ic_menu_cancel);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menuItem = menu.add(0, 6, 6, getResources().getString(R.string.signature));
        menuItem.setIcon(R.drawable.signature);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menuItem = menu.add(0, 7, 7, getResources().getString(R.string.printer));
        menuItem.setIcon(R.drawable.printing_error);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // A loaded cheque hides "new"; a new cheque hides print and share because nothing has been
        // saved yet.
        if (chequeToLoad != null) {
            menu.findItem(0).setVisible(false);
            } else {
            menu.findItem(3).setVisible(false);
            menu.findItem(4).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // "New" asks for confirmation only when an unsaved form has edits; otherwise the press
            // does nothing.
            case 0:
                if (chequeIsModify() && !savedInDatabase)
                    ShowPrepareNewBillDialog();
                break;
            // Save order: a synced cheque is refused, a saved cheque with no changes is refused,
            // and otherwise CanSave must pass before the confirmation dialog. For a new cheque
            // chequeIsModify is never called on this path because of short-circuit evaluation.
            case 1:
                if (Currentcheque.IsSync){
                    Toast.makeText(this,getResources().getString(R.string.cannot_save_synced_cheque),Toast.LENGTH_SHORT).show();
                } else if (savedInDatabase && !chequeIsModify()) {
                    Toast.makeText(this, getResources().getString(R.string.cheque_saved_previously), Toast.LENGTH_SHORT).show();
                } else if (CanSave())
                    if (!savedInDatabase || (savedInDatabase && chequeIsModify())) {
                        ShowSaveConfirmationDialog();
                    }
                break;
            // Delete checks run in order: synced, delete permission for a saved cheque, bill link
            // without update permission, then not saved; only a saved cheque that passes every
            // check reaches the confirmation dialog.
            case 2:
                if ( Currentcheque.IsSync){
                    Toast.makeText(this,getResources().getString(R.string.cannot_delete_synced_cheque),Toast.LENGTH_SHORT).show();
                }else if (savedInDatabase && !GlobalClass.Distributor_2.CanDeleteBill){
                    Toast.makeText(this,getResources().getString(R.string.no_permission_to_delete_cheque),Toast.LENGTH_SHORT).show();
                }else  if ( !GlobalClass.Distributor_2.CanUpdateBill && cheque_related_with_bill )  // if cheque is related with bill and user hasn't access to edit bill
                    {
                        Toast.makeText(ChequeActivity.this, getResources().getString(R.string.cannot_delete_releted_bill_cheque), Toast.LENGTH_LONG).show();
                    }
                else if ( !savedInDatabase)
                    {
                        Toast.makeText(ChequeActivity.this, getResources().getString(R.string.can_not_delete_cheque), Toast.LENGTH_LONG).show();
                    }
                 else if (savedInDatabase) {
                    ShowDeleteConfirmationDialog();
                }
                break;
            case 3:
                // Printing needs a saved, unchanged cheque; the Bluetooth checks apply only when a
                // printer model has been chosen.
                if (savedInDatabase && !chequeIsModify()) {
                    if(GlobalClass.printerModel != Printing.PrinterModel.UNKNOWN && !GlobalClass.StaticCore.IsSupportBluetooth()){
                        Toast.makeText(ChequeActivity.this,getResources().getString(R.string.bluetooth_not_supported),Toast.LENGTH_SHORT).show();
                    }else if(GlobalClass.printerModel != Printing.PrinterModel.UNKNOWN && !GlobalClass.StaticCore.IsBluetoothEnabled()){
                        Toast.makeText(ChequeActivity.this,getResources().getString(R.string.bluetooth_not_enabled),Toast.LENGTH_SHORT).show();
                    }else if (savedInDatabase)
                        ShowPrintConfirmationDialog();
                } else {
                    Utilities.showWarningDialog(this, R.string.dialog_warning, R.string.dialog_cheque_warning);
                }
                break;
            case 4:
                // Sharing exports the saved cheque as an image, so edits have to be saved first or
                // the warning is shown.
                if (savedInDatabase && !chequeIsModify()) {
                    Share();
                } else {
                    Utilities.showWarningDialog(this, R.string.dialog_warning, R.string.dialog_cheque_warning);
                }
                break;

            case 5:
                // Close asks before discarding only when an unsynced cheque has been edited.
                if( chequeIsModify() && !Currentcheque.IsSync){
                    ShowDiscardConfirmationDialog();
                }else {
                    onBackPressed();
                }
                break;
            case 6:
                // The existing signature goes out under the same extra key that onActivityResult
                // reads back.
                Intent intent = new Intent(this, CaptureSignatureActivity.class);
                // Pass the existing signature to the signature capture activity
                if (Currentcheque.Signature != null && Currentcheque.Signature.length > 0) {
                    intent.putExtra("base64SignaturePng", Currentcheque.Signature);
                }
                startActivityForResult(intent, CAPTURE_SIGNATURE_REQUEST_CODE);
                break;
            case 7:
                // Disconnects and clears the shared Bixolon printer; a failure is reported but not
                // shown to the user.
                try {
                    if (GlobalClass.mBixolonPrinter != null) {
                        GlobalClass.mBixolonPrinter.disconnect();
                        GlobalClass.mBixolonPrinter = null;
                    }
                }
                catch (Exception ex)
                {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only new cheques run the timer here; onPause sets the timer to null, so each resume
        // creates and starts a new one.
        if (TimeCountDown.useTimer && chequeToLoad == null ) {
            if (GlobalClass.timer == null) {
                // start new timer for a new cheque
                GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer));
                TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
                TimeCountDown.anim = new AlphaAnimation(1, 1);
          }
            GlobalClass.timer.start();
        }
    }

    @Override
    public void onBackPressed() {
        // A synced cheque cannot be saved, so it closes without a prompt even when its fields
        // differ.
        if (chequeIsModify() && !Currentcheque.IsSync) {
             ShowDiscardConfirmationDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Process results from the signature capture activity
        switch (requestCode) {
            // Only the signature request is handled; a cancelled capture keeps the current
            // signature.
            case CAPTURE_SIGNATURE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // Signature captured and the return result code is OK
                    byte[] signaturePayload = intent.getByteArrayExtra("base64SignaturePng");
                    if (signaturePayload != null)
                        Currentcheque.Signature = signaturePayload.clone();  // keep a copy of the signature

                }
                break;
        }
    }

    private void InilizationUI() {
        spType = (Spinner) findViewById(R.id.spType);
        spCurrency = (Spinner) findViewById(R.id.spCurrency);
        spDestination = (Spinner) findViewById(R.id.spDestination);
        etDate = (EditText) findViewById(R.id.etDate);
        etNumber = (EditText) findViewById(R.id.etNumber);
        etNotes = (EditText) findViewById(R.id.etNotes);
        etValue = (EditText) findViewById(R.id.etValue);
        tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
        tvBalance_old = (TextView) findViewById(R.id.tvBalance_old);
        tvBalance_new = (TextView) findViewById(R.id.tvBalance_new);
        tvCustomerDuePayment = (TextView) findViewById(R.id.tvCustomerDuePayment);
        // The fields are editable only when the cheque is unsynced and is either new or the
        // distributor may update bills; otherwise every input is locked.
        etNumber.requestFocus();

                if (!Currentcheque.IsSync && ( GlobalClass.Distributor_2.CanUpdateBill || chequeToLoad == null)) {
                    spType.setEnabled(true);
                    spCurrency.setEnabled(true);
                    spDestination.setEnabled(true);
                    etDate.setEnabled(true);
                    etNumber.setEnabled(true);
                    etValue.setEnabled(true);
                    etNotes.setEnabled(true);
                } else {
                    spType.setEnabled(false);
                    spCurrency.setEnabled(false);
                    spDestination.setEnabled(false);
                    etDate.setEnabled(false);
                    etNumber.setEnabled(false);
                    etValue.setEnabled(false);
                    etNotes.setEnabled(false);
                }
    }

    private void setValue() {
        // fill spinners and fields
        try {
            // Each spinner is filled in list order, so spinner position i is index i in its list,
            // which SaveCheque relies on. An empty list leaves its spinner without an adapter.
            if (banksArrayList.size() > 0) {
                ArrayList<String> spinnerData = new ArrayList<>();

                for (Bank bank : banksArrayList) {
                    spinnerData.add(bank.getName());
                }
                ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerData);
                spDestination.setAdapter(adapter);
            }

            if (chequesTypesArrayList.size() > 0) {
                ArrayList<String> spinnerData = new ArrayList<>();

                for (ChequeType chequeType : chequesTypesArrayList) {
                    spinnerData.add(chequeType.getName());
                }
                ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerData);
                spType.setAdapter(adapter);
            }

            if (currenciesArrayList.size() > 0) {
                ArrayList<String> spinnerData = new ArrayList<>();
                for (Currency currency : currenciesArrayList) {
                    spinnerData.add(currency.getName());
                }
                ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, spinnerData);
                spCurrency.setAdapter(adapter);
            }

            // A loaded cheque finds its baseline positions by matching Guids; an unmatched Guid
            // leaves the index at its default of 0.
            if (chequeToLoad != null) {
                selectedCurrency = Currency.Get(this, chequeToLoad.CurrencyGuid);
                cheque_related_with_bill=Cheque.ChequeRelatedBill(this,chequeToLoad);
                for (int i = 0; i < chequesTypesArrayList.size(); i++) {
                    if (chequesTypesArrayList.get(i).Guid.equals(chequeToLoad.TypeGuid)) {
                        Old_index_ChequeType = i;
                        break;
                    }
                }
                for (int i = 0; i < banksArrayList.size(); i++) {
                    if (banksArrayList.get(i).Guid.equals(chequeToLoad.BankGuid)) {
                        Old_index_Bank = i;
                        break;
                    }
                }
                Old_value = chequeToLoad.Value;
                Old_Date = GlobalClass.StaticCore.DateToString(chequeToLoad.DueDate, "yyyy-MM-dd");
                Old_Number = chequeToLoad.Number;
                Old_Notes = chequeToLoad.Notes;


            } else {
                // A new cheque takes the configured default currency and uses the blank
                // Currentcheque and today's date as its baseline.
                selectedCurrency = Currency.Get(this, AmeenOption.GetByName(this, AmeenOption.KEY_AmnCfg_DefaultCurrency).Value);
                Old_index_ChequeType = 0;
                Old_index_Bank = 0;
                Old_value = Currentcheque.Value;
                Old_Date = GlobalClass.StaticCore.DateToString(new Date(), "yyyy-MM-dd");
                Old_Number = Currentcheque.Number;
                Old_Notes = Currentcheque.Notes;
            }

            // A currency missing from the list leaves Old_index_Currency at 0.
            for (int i = 0; i < currenciesArrayList.size(); i++)
                if (currenciesArrayList.get(i).Guid.equals(selectedCurrency.Guid)) {
                    Old_index_Currency = i;
                    break;
                }

            // Selecting the baseline positions makes chequeIsModify report no change for a form
            // the user has not touched.
            spDestination.setSelection(Old_index_Bank);
            spType.setSelection(Old_index_ChequeType);
            spCurrency.setSelection(Old_index_Currency);

            // The balance is always labelled with the default currency, whichever currency the
            // cheque uses.
            tvBalance_old.setText(getResources().getString(R.string.balance) + ": " + GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(CurrentCustomer.GetBalance()))) + " " + Currency.GetDefaultCurrency(this).getName());
            etNotes.setText(Old_Notes);
            etDate.setText(Old_Date);
            etNumber.setText(Old_Number);
            // The text watcher is not attached yet when this runs, so setting the text leaves
            // New_value at 0 until the user edits the field or chequeIsModify parses it.
            etValue.setText(GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(Old_value))));
            tvCustomerName.setText(CurrentCustomer.getName());
            // The due-payment line is filled only for a customer flagged as having bills that must
            // be paid.
            if(CurrentCustomer.HasBillsMustBePaid)
                tvCustomerDuePayment.setText(getResources().getString(R.string.DuePayment)+": " + GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(CurrentCustomer.CustomerDuePayments))));
        } catch (Exception ex) {
            // Here failures are only printed, unlike the reported failures elsewhere, and they
            // leave the remaining fields unfilled.
            ex.printStackTrace();
        }
    }

    private void SetActionListener(){
         final DatePickerDialog.OnDateSetListener myDateSetListener = new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
                String strDay,strMonth;
                year = selectedYear;
                // DatePicker months are zero-based, so 1 is added before formatting.
                month = selectedMonth + 1;
                day = selectedDay;
                // Day and month are zero-padded to match the "yyyy-MM-dd" baseline; for example
                // month 3 and day 7 become "03" and "07".
                if (day < 10)
                    strDay = "0" + day;
                    else
                    strDay = "" + day;

                if (month < 10)
                    strMonth = "0" + month;
                else
                    strMonth = "" + month;

                String StringDate = year + "-" + strMonth + "-" + strDay;
                Date newDate = GlobalClass.StaticCore.StringToDate(StringDate,"yyyy-MM-dd");
                // The parsed date is at midnight, so today's date would count as before now; the
                // string match lets today through, and any later date is accepted while earlier
                // ones are refused.
                if(GlobalClass.StaticCore.DateToString(new Date(),"yyyy-MM-dd").equals(StringDate) || !newDate.before(new Date())){
                    etDate.setText(StringDate);
                }else {
                    Toast.makeText(ChequeActivity.this,R.string.cannot_set_previous_date,Toast.LENGTH_SHORT).show();
                    }
                }
            };

        etDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker always opens on today's date, not on the date already in the field.
                Calendar calendar= Calendar.getInstance();
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(ChequeActivity.this, myDateSetListener,year, month, day);
                datePickerDialog.show();
            }
         });

        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Grouping commas are stripped, so "1,250.50" parses as 1250.5; empty or
                // unparsable text sets New_value to 0 and reports the exception.
                try{
                    New_value = Double.parseDouble(etValue.getText().toString().replace(",", ""));
                }catch (Exception ex){
                    GlobalClass.StaticCore.SendRepotEx(ex);
                    New_value = 0;}
            }

        });
    }

    private void GetDataFromIntent(){
        // Null when no cheque was passed, which puts the screen in new-cheque mode.
        chequeToLoad = (Cheque) getIntent().getSerializableExtra("ChequeToLoad");
        chequesTypesArrayList = ChequeType.GetList(this);
        banksArrayList = Bank.GetList(this);
        currenciesArrayList = Currency.GetCurrenciesList(this);
        // The fields are copied one by one; Signature is copied by reference, which is why
        // onActivityResult assigns a new array instead of writing into this one.
        Currentcheque = new Cheque();
        if (chequeToLoad != null) {
            Currentcheque.Guid = chequeToLoad.Guid;
            Currentcheque.ParentGuid = chequeToLoad.ParentGuid;
            Currentcheque.TypeGuid = chequeToLoad.TypeGuid;
            Currentcheque.Number = chequeToLoad.Number;
            Currentcheque.Value = chequeToLoad.Value;
            Currentcheque.CurrencyGuid = chequeToLoad.CurrencyGuid;
            Currentcheque.CurrencyVal = chequeToLoad.CurrencyVal;
            Currentcheque.Date = chequeToLoad.Date;
            Currentcheque.DueDate = chequeToLoad.DueDate;
            Currentcheque.AccountGuid = chequeToLoad.AccountGuid;
            Currentcheque.CustomerGuid = chequeToLoad.CustomerGuid;
            Currentcheque.Notes = chequeToLoad.Notes;
            Currentcheque.BankGuid = chequeToLoad.BankGuid;
            Currentcheque.Signature = chequeToLoad.Signature;
            Currentcheque.IsSync=chequeToLoad.IsSync;
            Currentcheque.InnerNumber = chequeToLoad.InnerNumber;
            savedInDatabase = true;
            // A loaded cheque reloads its own customer from storage; a new cheque uses the
            // customer currently selected in GlobalClass.
            CurrentCustomer = Customer.Get(this, chequeToLoad.CustomerGuid);
        } else {
            savedInDatabase = false;
            CurrentCustomer = GlobalClass.CurrentCustomer;
         }
    }

    private void ShowSaveConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.confirm));
        // The update wording is used only for a saved cheque that has changes.
        if (savedInDatabase && chequeIsModify()) {
            builder.setMessage(getResources().getString(R.string.update_cheque_confirmation));
        } else {
            builder.setMessage(getResources().getString(R.string.save_cheque_confirmation));
        }
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // On success the refreshed customer from SaveCheque becomes the global current
                // customer before control passes to AfterSave with the cheque Guid.
                savedInDatabase = SaveCheque();
                if (savedInDatabase) {
                    GlobalClass.CurrentCustomer=CurrentCustomer;
                    PrintShareControl.startAfterSave(ChequeActivity.this, AfterSave.class, Currentcheque.Guid, PrintOperationTypes.cheque);
                } else {
                    Toast.makeText(ChequeActivity.this, getResources().getString(R.string.can_not_save_cheque), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog ad = builder.create();
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ad.show();
    }

    private void ShowPrepareNewBillDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.confirm));
        builder.setMessage(getResources().getString(R.string.new_cheque_confirmation));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Restarting without extras opens a blank new-cheque form.
                finish();
                 startActivity(new Intent().setClass(ChequeActivity.this, ChequeActivity.class));
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog ad = builder.create();
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ad.show();
    }

    private void ShowDeleteConfirmationDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.confirm));
        builder.setMessage(getResources().getString(R.string.delete_cheque_confirmation));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DeleteCheck();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog ad = builder.create();
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ad.show();
    }

    public void ShowPrintConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.confirm));
        builder.setMessage(getResources().getString(R.string.print_confirmation));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                 // Print is reached only for a saved, unchanged cheque.
                 Currentcheque.Print(ChequeActivity.this);
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog ad = builder.create();
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ad.show();
    }

    private void Share(){
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // The cheque is drawn as a bitmap and turned into a Uri; if no Uri comes back, nothing
            // is shared.
            Uri uri = GlobalClass.StaticCore.getImageUri(this, Currentcheque.ExportToBitmap(ChequeActivity.this));
            if (uri != null) {
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/*");
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_by)));
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
 }

    protected void DeleteCheck() {
        try {
            // The cheque is unposted before it is deleted, then its statement line is removed and
            // the customer total is adjusted by the cheque value.
            Cheque.Post(ChequeActivity.this, Currentcheque.Guid, false);
            Cheque.Delete(ChequeActivity.this, Currentcheque.Guid);
            Statement.DeleteWithUpdateTotal(ChequeActivity.this, Currentcheque.Guid, CurrentCustomer.CustomerGuid, 0, Currentcheque.Value);
            Toast.makeText(ChequeActivity.this, getResources().getString(R.string.cheque_deleted), Toast.LENGTH_SHORT).show();
            // onBackPressed closes the screen directly unless the form still differs from the
            // baseline, in which case it asks to discard.
            onBackPressed();
        } catch (Exception ex) {
            Toast.makeText(ChequeActivity.this, getResources().getString(R.string.error_deleting_cheque), Toast.LENGTH_SHORT).show();
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }

    private boolean SaveCheque() {
        boolean saved = false;
        try {

                Bank Currentbank = null;
                ChequeType CurrentchequeType = null;

                // Spinner positions index the lists; an empty list leaves the object null, the
                // Guid read below throws, and the catch returns false.
                if (spDestination.getCount() > 0)
                    Currentbank = banksArrayList.get(spDestination.getSelectedItemPosition());

                if (spType.getCount() > 0)
                    CurrentchequeType = chequesTypesArrayList.get(spType.getSelectedItemPosition());

                if (spCurrency.getCount() > 0)
                    selectedCurrency = currenciesArrayList.get(spCurrency.getSelectedItemPosition());

                Currentcheque.TypeGuid = CurrentchequeType.Guid;
                Currentcheque.BankGuid = Currentbank.Guid;
                Currentcheque.CurrencyGuid = selectedCurrency.Guid;
                Currentcheque.CurrencyVal = selectedCurrency.CurrencyVal;
                Currentcheque.Number = etNumber.getText().toString();
                Currentcheque.DueDate = GlobalClass.StaticCore.StringToDate(etDate.getText().toString(), "yyyy-MM-dd");
                // Formatting and parsing again drops the time of day, so the issue date is today
                // at midnight.
                Currentcheque.Date = GlobalClass.StaticCore.StringToDate(GlobalClass.StaticCore.DateToString(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd");
                Currentcheque.Value = New_value;
                Currentcheque.Notes = etNotes.getText().toString();

                // A new cheque gets a random Guid, the next inner number and the current
                // customer's account and customer Guids.
                if (chequeToLoad == null) {
                    Currentcheque.Guid = UUID.randomUUID().toString();
                    Currentcheque.ParentGuid = "00000000-0000-0000-0000-000000000000";
                    Currentcheque.InnerNumber = Cheque.GetNewNumber_Cheque(this);
                    Currentcheque.AccountGuid = CurrentCustomer.AccountGuid;
                    Currentcheque.CustomerGuid = CurrentCustomer.CustomerGuid;

                    if (Currentcheque.SaveInDatabase(this)) {
                        // The distributor's last numbers are refreshed only after the insert
                        // succeeds.
                        GlobalClass.Distributor_2.updateLastEnNumbers(this);
                        saved=true;
                    }
                } else {
                    // An edited cheque is unposted before the update and then reposted on success;
                    // the contains check stops " (Modified)" from being appended twice.
                    Cheque.Post(ChequeActivity.this, Currentcheque.Guid, false);
                    if (!Currentcheque.Notes.contains("(Modified)"))
                        Currentcheque.Notes += " (Modified)";

                    saved = Currentcheque.Update(this);
                    }

                if (saved) {
                    // After any successful write the cheque is posted, the customer is reloaded so
                    // its balance and dues are current, and the statement line is rebuilt.
                    Cheque.Post(ChequeActivity.this, Currentcheque.Guid, true);
                    CurrentCustomer = Customer.Get(ChequeActivity.this, CurrentCustomer.CustomerGuid);
                    saveVisitState(GlobalClass.CurrentVisit);
                    AddCheckToStatement();

                    if (GlobalClass.WorkOnline) {
                        // When online, the cheque is sent with this device's UUID and the result
                        // is stored in IsSync and written again; offline it stays unsynced.
                        synced=DistributionServiceClient.SaveCheque(ChequeActivity.this,Currentcheque,new DeviceUuidFactory(ChequeActivity.this).getDeviceUuid().toString());
                        Currentcheque.IsSync=synced;
                        Currentcheque.Update(this);
                        }

                    // A cheque that covers the due amount clears it: with 500 due, a 600 cheque
                    // sets dues to 0, while a 400 cheque leaves them unchanged.
                    if(Currentcheque.Value >= CurrentCustomer.CustomerDuePayments){
                        CurrentCustomer.HasBillsMustBePaid = false;
                        CurrentCustomer.CustomerDuePayments = 0;
                        CurrentCustomer.Update(ChequeActivity.this);
                    }
                    if (synced) {
                        Toast.makeText(ChequeActivity.this, getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ChequeActivity.this, getResources().getString(R.string.no_connection_cheque_synced_when_connection_available), Toast.LENGTH_LONG).show();
                    }
                }
        }catch (Exception ex){
            // An exception after the write returns the saved flag as it stood, so the method can
            // report success even though the later steps did not finish.
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        return saved;
    }

     private void AddCheckToStatement() {
        // 300 is the statement type used for cheques
        Statement statement = new Statement(Currentcheque.Guid, CurrentCustomer.CustomerGuid, 0, Currentcheque.Value, Currentcheque.Date, Currentcheque.Notes, 300, 0, "", 0, Currentcheque.Number);
        // An edited cheque first removes its old statement line and the old value from the total;
        // for example, going from 100 to 150 subtracts 100 and then adds 150, a net change of +50.
        if (chequeToLoad != null)
            Statement.DeleteWithUpdateTotal(this, Currentcheque.Guid, CurrentCustomer.CustomerGuid, 0, chequeToLoad.Value);
        statement.SaveInDatabase(this);
        Statement.UpdateTotal(this, CurrentCustomer.CustomerGuid, 0, Currentcheque.Value);
    }

   public void saveVisitState(Visit currentVisit) {
        if (currentVisit != null) {
            // The flag records only whether a visit object exists.
            GlobalClass.activeVisit = true;
        } else {
            GlobalClass.activeVisit = false;
        }
    }

    private boolean CanSave() {
        // The value must parse to at least 0.01, so "abc" parses as 0 and is refused; the date and
        // notes are not checked.
        if (etValue.getText().length() == 0 || parseValueText(etValue.getText().toString()) < 0.01) {
            Toast.makeText(ChequeActivity.this, getResources().getString(R.string.cheque_value), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (etNumber.getText().toString().equals("")) {
            Toast.makeText(ChequeActivity.this, getResources().getString(R.string.cheque_number), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private double parseValueText(String text) {
        try {
            // Uses the same comma stripping as the text watcher but returns 0 without reporting
            // the exception.
            return Double.parseDouble(text.replace(",", ""));
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private void ShowDiscardConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.confirm));
        builder.setMessage(getResources().getString(R.string.discard_cheque_confirmation));
        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Closes without saving anything.
                finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog ad = builder.create();
        ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        ad.show();
    }

   /**
    * Compares the current form with the Old_ baseline set in setValue, and for a loaded cheque
    * compares the signature with the loaded one. As a side effect it
    * refreshes New_value from the field, and an empty value field leaves New_value as it was.
    */
   boolean chequeIsModify() {
        int ChequeType = spType.getSelectedItemPosition();
        int currence = spCurrency.getSelectedItemPosition();
        int bank = spDestination.getSelectedItemPosition();
        String date = etDate.getText().toString();
        String number = etNumber.getText().toString();
        String Notes = etNotes.getText().toString();
        // An empty field keeps the previous New_value, so clearing the field alone does not count
        // as a change.
        if (!etValue.getText().toString().equals("")) {
            New_value = parseValueText(etValue.getText().toString());
            // Old_value is rounded to the configured number of decimals to match the formatted
            // field; with 2 decimals, 12.5 becomes 12.50 and equals the 12.5 parsed from "12.50".
            Old_value=Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f",Old_value));
        }

        // The signature counts as a change only for a loaded cheque; Arrays.equals compares the
        // bytes, not the array references.
        return (
                bank != Old_index_Bank ||
                        ChequeType != Old_index_ChequeType ||
                        currence != Old_index_Currency
                        || New_value != Old_value
                        || !Notes.equals(Old_Notes)
                        || !number.equals(Old_Number)
                        || !date.equals(Old_Date)
                        || (chequeToLoad != null && !Arrays.equals(Currentcheque.Signature, chequeToLoad.Signature)));
    }
}
