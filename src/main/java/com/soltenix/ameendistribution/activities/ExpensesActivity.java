/*
 * Records one expense as an Entry. The expense-type spinner is filled from
 * Expenses.GetExpensesList and the currency spinner from Currency.GetCurrenciesList. The value
 * field's watcher fills expenseEntry as the user types, and both text fields set the changed flag.
 * The options menu offers new, save and close: save asks for confirmation and then calls
 * SaveEntry, which checks the form with SaveCheck, completes the Entry, stores it locally and,
 * when GlobalClass.WorkOnline is set, sends it through DistributionServiceClient. Once a save
 * succeeds, savedInDatabase blocks any further save, and "new" finishes this screen and opens a
 * fresh instance.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Currency;
import com.soltenix.ameendistribution.data.Entry;
import com.soltenix.ameendistribution.data.Expenses;
import com.soltenix.ameendistribution.service.DistributionServiceClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * صفحة النفقات
 */
public class ExpensesActivity extends Activity {

    /**
     * Its items are the expense names in expenseArrayList order. Lookups match the selected text
     * against Expenses.getName, not the position.
     */
    Spinner spExpenseType;
    /**
     * Positions line up one-to-one with currenciesArrayList, so the selected position indexes that
     * list directly.
     */
    Spinner spCurrency;
    EditText etNotes;
    EditText etValue;
    /**
     * The one Entry this screen builds. The value watcher fills it partly, and SaveEntry completes
     * it before storing.
     */
    Entry expenseEntry;
    /**
     * Set when text is typed into notes or value, and cleared after a local save. Close asks
     * before discarding only while this is true.
     */
    boolean changed;
    /**
     * Becomes true after the first successful local save. From then on, save only shows the
     * saved-previously toast, and new opens a fresh form without asking.
     */
    boolean savedInDatabase = false;
    ArrayList<Expenses> expenseArrayList;
    ArrayList<Currency> currenciesArrayList;
    /**
     * Copied from the Expenses row whose name matches the selected type. SaveEntry writes them
     * into TypeGuid and CustomerGuid.
     */
    String entryTypeGuid, accountGuid;
    String Note = "";
    /**
     * The last number the value watcher parsed. SaveEntry parses the field again rather than
     * reading this.
     */
    float value = 0;
    TextView tvDistributorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expenses_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);  //hide status bar
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); //hide soft keyboard
        GlobalClass.StaticCore.overrideActivityFonts(this, getWindow().getDecorView().getRootView());
        // The expense list is loaded before the watchers are attached and before the spinner
        // adapter is built from it further down.
        expenseArrayList = Expenses.GetExpensesList(this);
        // Each activity instance starts from a new Entry, which is why CreateNewExpense opens a
        // new instance to get an empty form.
        expenseEntry = new Entry();
        etNotes = (EditText) findViewById(R.id.etNotes);
        etNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only non-empty text marks the form changed, so clearing the notes again does not
                // reset the flag.
                if (s.length() > 0) {
                    changed = true;
                    Note = etNotes.getText().toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etValue = (EditText) findViewById(R.id.etValue);
        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On each edit with a non-empty field, the value is parsed and the current type
                // and currency are resolved, then the entry is prefilled. For example, typing
                // "12.5" sets value to 12.5 and Debit to 12.5. An input such as "." makes
                // Float.valueOf throw, and the catch below keeps whatever was set before.
                if (etValue.getText().toString().length() > 0) {
                    try {
                        value = Float.valueOf(etValue.getText().toString());
                        if (spExpenseType.getCount() > 0) {
                            for (int i = 0; i < expenseArrayList.size(); i++) {
                                // Because types are matched by name, two expense types with the
                                // same name always resolve to the first one in the list.
                                if (expenseArrayList.get(i).getName().equals(spExpenseType.getSelectedItem())) {
                                    entryTypeGuid = expenseArrayList.get(i).EntryTypeGuid.toString();
                                    accountGuid = expenseArrayList.get(i).AccountGuid;
                                    break;
                                }
                            }
                        }
                        Currency currency = null;
                        if (spCurrency.getCount() > 0)
                            currency = currenciesArrayList.get(spCurrency.getSelectedItemPosition());
                        expenseEntry.CurrencyGuid = currency.Guid;
                        expenseEntry.CurrencyVal = currency.CurrencyVal;

                        // This Debit is the raw typed amount. SaveEntry later replaces it with the
                        // amount multiplied by CurrencyVal.
                        expenseEntry.Debit = (etValue.getText().toString().isEmpty()) ? 0 : Double.valueOf(etValue.getText().toString());
                        expenseEntry.Credit = 0;
                        changed = true;
                    } catch (Exception e) {
                        // A parse or lookup failure goes to GlobalClass.StaticCore.SendRepotEx,
                        // and the fields already set on expenseEntry stay as they were.
                        GlobalClass.StaticCore.SendRepotEx(e);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide status bar
        tvDistributorName = (TextView) findViewById(R.id.tvDistributorName);
        // Distributor_2 may be null, so the name label is filled only when it exists.
        if (GlobalClass.Distributor_2 != null)
            tvDistributorName.setText(GlobalClass.Distributor_2.getName());
        //expense type names
        spExpenseType = (Spinner) findViewById(R.id.spExpenseType);
        // The names array is parallel to expenseArrayList: spinner item i is expense i.
        CharSequence[] expenseNames = new CharSequence[expenseArrayList.size()];
        for (int i = 0; i < expenseArrayList.size(); i++) {
            expenseNames[i] = expenseArrayList.get(i).getName();
        }

        ArrayAdapter<CharSequence> expenseAdapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.select_dialog_singlechoice, expenseNames);

        spExpenseType.setAdapter(expenseAdapter);
        //currencies names
        spCurrency = (Spinner) findViewById(R.id.spCurrency);
        currenciesArrayList = Currency.GetCurrenciesList(this);
        // The same parallel build is done for currencies, which is what lets SaveEntry index
        // currenciesArrayList by the spinner position.
        CharSequence[] currenciesStrings = new CharSequence[currenciesArrayList.size()];
        for (int i = 0; i < currenciesArrayList.size(); i++) {
            currenciesStrings[i] = currenciesArrayList.get(i).getName();
        }

        ArrayAdapter<CharSequence> adapter3 = new ArrayAdapter<CharSequence>(this,
                android.R.layout.select_dialog_singlechoice, currenciesStrings);

        spCurrency.setAdapter(adapter3);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item ids 0, 1 and 2 are the cases handled in onOptionsItemSelected, and the order
        // arguments show new, ok and close in that sequence.
        MenuItem refresh = menu.add(0, 0, 0, getResources().getString(R.string._new));
        refresh.setIcon(R.drawable.ic_menu_new_bill);
        refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem Save = menu.add(0, 1, 1, getResources().getString(R.string.ok));
        Save.setIcon(R.drawable.ic_menu_save);
        Save.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem exit = menu.add(0, 2, 2, getResources().getString(R.string.close));
        exit.setIcon(R.drawable.ic_menu_cancel);
        exit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // With a value typed and not yet saved, the user confirms first. After a save, a fresh
            // form opens directly. With an empty value and nothing saved, nothing happens.
            case 0:  //new
                if (etValue.getText().length() > 0) {
                    if (!savedInDatabase)
                        ShowPrepareNewBillDialog();
                    else
                        CreateNewExpense();
                } else if (savedInDatabase)
                    CreateNewExpense();

                break;

            case 1: //save
                // Save goes ahead only with a non-empty value; with an empty field the tap is
                // ignored without a message.
                if (savedInDatabase)
                    Toast.makeText(this, getResources().getString(R.string.expense_saved_previously),
                            Toast.LENGTH_SHORT).show();
                else if (!savedInDatabase && etValue.getText().length() > 0)
                    ShowSaveConfirmationDialog();
                break;
            case 2://exit
                // Close asks for confirmation only if something was typed since the last local
                // save.
                if (changed)
                    ShowDiscardConfirmationDialog();
                else
                    onBackPressed();

                break;
            default:
                break;
        }
        return true;
    }

    private void ShowDiscardConfirmationDialog() {

        // Yes calls onBackPressed, which this class does not override, so the activity finishes
        // and the typed data is dropped. No just closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getResources().getString(R.string.confirm));
        alert.setMessage(getResources().getString(R.string.discard_entry_confirmation));
        alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                onBackPressed();
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alertDlg = alert.create();
        alertDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDlg.show();
    }

    /**
     * Returns true only when the local save succeeded. The server result only decides IsSync and
     * which toast appears.
     */
    private boolean SaveEntry() {
        if (!SaveCheck())
            return false;
        // A new random Guid is made on each call. SaveCheck's savedInDatabase guard stops a second
        // call from storing the same form again under another Guid.
        expenseEntry.Guid = UUID.randomUUID().toString();
        // The type is resolved again here because the user may change the spinner after last
        // editing the value, and the watcher runs only on value edits.
        for (int i = 0; i < expenseArrayList.size(); i++) {
            if (expenseArrayList.get(i).getName().equals(spExpenseType.getSelectedItem())) {
                entryTypeGuid = expenseArrayList.get(i).EntryTypeGuid.toString();
                accountGuid = expenseArrayList.get(i).AccountGuid;
                break;
            }
        }
        // The currency is re-read for the same reason, so the entry uses the selection shown at
        // save time.
        if (spCurrency.getCount() > 0) {
            Currency currency = currenciesArrayList.get(spCurrency.getSelectedItemPosition());
            expenseEntry.CurrencyGuid = currency.Guid;
            expenseEntry.CurrencyVal = currency.CurrencyVal;
        }
        expenseEntry.TypeGuid = entryTypeGuid;
        expenseEntry.TripGuid = "00000000-0000-0000-0000-000000000000";
        // The number is the stored entry count plus one. For example, 41 stored entries give
        // number 42.
        expenseEntry.Number = Entry.GetEntriesCount(this) + 1;
        expenseEntry.CustomerGuid = accountGuid;
        expenseEntry.Date = new Date();
        expenseEntry.VisitGuid = "00000000-0000-0000-0000-000000000000";
        expenseEntry.Deleted = false;
        // For example, type "Fuel" with notes "paid" gives "Fuel: paid", and empty notes give
        // "Fuel: ".
        expenseEntry.Notes = spExpenseType.getSelectedItem() + ": " + etNotes.getText().toString();
        // The typed amount is multiplied by the selected currency's CurrencyVal. For example, 10
        // with CurrencyVal 3.75 stores a Debit of 37.5.
        expenseEntry.Debit = Double.parseDouble(etValue.getText().toString()) * expenseEntry.CurrencyVal;
        Entry.Post(this, expenseEntry.Guid, false);
        boolean savedInLocalDatabase = false;
        boolean IsGeneratedInServer = false;
        // The server call happens only after the local save succeeds, and only when WorkOnline is
        // set. A failed local save leaves savedInDatabase false, so the user can try saving again.
        if (expenseEntry.SaveInDatabase(this)) {
            savedInLocalDatabase = true;
            savedInDatabase = true;
            if (GlobalClass.WorkOnline)
                IsGeneratedInServer = DistributionServiceClient.SaveAndGenerateEntry(expenseEntry);
        }
        // Clearing changed after a local save means close no longer asks.
        if (savedInLocalDatabase)
            changed = false;
        // IsSync is set and written back only when the server call succeeded. Otherwise it is left
        // as it was.
        if (IsGeneratedInServer) {
            expenseEntry.IsSync = true;
            expenseEntry.Update(this);
        }

        // Offline work with a local save shows "done". Online work shows "done" only on server
        // success. A local save the server did not confirm shows the will-sync-later message.
        if (savedInLocalDatabase && !GlobalClass.WorkOnline)
            Toast.makeText(this, getResources().getString(R.string.done),
                    Toast.LENGTH_SHORT).show();
        else if (IsGeneratedInServer)
            Toast.makeText(this, getResources().getString(R.string.done),
                    Toast.LENGTH_SHORT).show();
        else if (savedInLocalDatabase)
            Toast.makeText(this, getResources().getString(R.string.no_connection_entry_synced_when_connection_available),
                    Toast.LENGTH_LONG).show();
        return savedInLocalDatabase;
    }

    /**
     * Checks run in this order: already saved, empty value, a value that parses to zero or fails
     * to parse, and no expense types. The first failure shows its toast and returns false. For
     * example, "0.00" and "abc" both give the enter-value toast.
     */
    private boolean SaveCheck() {
        boolean savedInLocalDatabase = false;
        if (savedInDatabase) {
            Toast.makeText(this, getResources().getString(R.string.expense_saved_previously),
                    Toast.LENGTH_SHORT).show();
            savedInLocalDatabase = false;
            return savedInLocalDatabase;
        }
        if (etValue.getText().length() == 0) {
            Toast.makeText(this, getResources().getString(R.string.enter_value),
                    Toast.LENGTH_SHORT).show();
            savedInLocalDatabase = false;
            return savedInLocalDatabase;
        }
        double enteredValue;
        try {
            enteredValue = Double.parseDouble(etValue.getText().toString());
        } catch (NumberFormatException e) {
            enteredValue = 0;
        }
        if (enteredValue == 0) {
            Toast.makeText(this, getResources().getString(R.string.enter_value),
                    Toast.LENGTH_SHORT).show();
            savedInLocalDatabase = false;
            return savedInLocalDatabase;
        }
        // The count is zero when GetExpensesList returned no expense types.
        if (spExpenseType.getCount() <= 0) {
            savedInLocalDatabase = false;
            Toast.makeText(this, getResources().getString(R.string.select_expense),
                    Toast.LENGTH_SHORT).show();
            return savedInLocalDatabase;
        }
        return true;
    }


    /**
     * Returns true in every case.
     */
    protected boolean CheckValidation() {
        boolean ret = true;

        return ret;
    }

    @Override
    protected void onResume() {
        // On every resume, this records the current locale in GlobalClass.CurrentLocale and
        // refreshes the date label in yyyy-MM-dd form. Failures go to SendRepotEx.
        super.onResume();
        try {
            GlobalClass.CurrentLocale = getResources().getConfiguration().locale;
            TextView tv_date = (TextView) findViewById(R.id.tvDate);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date currentDate = new Date();
            tv_date.setText(formatter.format(currentDate));
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
    }

    private void ShowSaveConfirmationDialog() {
        // Yes runs SaveEntry. Its boolean result is not used here, because SaveEntry reports the
        // outcome itself through toasts.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getResources().getString(R.string.confirm));
        alert.setMessage(getResources().getString(R.string.save_entry_confirmation));
        alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                SaveEntry();
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alertDlg = alert.create();
        alertDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDlg.show();
    }

    private void ShowPrepareNewBillDialog() {

        // Asks before a typed but unsaved expense is dropped for a new form.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getResources().getString(R.string.confirm));
        alert.setMessage(getResources().getString(R.string.new_expense_confirmation));
        alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                CreateNewExpense();
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        AlertDialog alertDlg = alert.create();
        alertDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDlg.show();
    }

    /**
     * onBackPressed finishes this instance, and the new ExpensesActivity starts with an empty form
     * and its own Entry, so the old screen does not stay on the back stack.
     */
    private void CreateNewExpense() {

        onBackPressed();
        startActivity(new Intent().setClass(this, ExpensesActivity.class));
    }
}
