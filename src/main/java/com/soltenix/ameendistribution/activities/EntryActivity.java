/*
 * Lets a user create, view, edit or delete one debit or credit entry for a customer, with a
 * signature, a print step and an optional countdown timer. onCreate reads the customer and an
 * optional entry from the intent, and setValue records baseline values (type index, currency
 * index, amount, notes). entryIsModify compares the screen against that baseline, and the menu
 * actions branch on the result. Saving runs SaveCheck and the max-debt check, asks for
 * confirmation, then calls SaveEntry, which writes the entry, posts it, may sync it and rewrites
 * its statement row. The working entry, visit, customer and timer live in static GlobalClass
 * fields shared with other screens.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.PrintOperationTypes;
import com.soltenix.ameendistribution.core.PrintShareControl;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.AmeenOption;
import com.soltenix.ameendistribution.data.Currency;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Entry;
import com.soltenix.ameendistribution.data.EntryType;
import com.soltenix.ameendistribution.data.Statement;
import com.soltenix.ameendistribution.data.Trip;
import com.soltenix.ameendistribution.data.Visit;
import com.soltenix.ameendistribution.enums.VisitType;
import com.soltenix.ameendistribution.service.DistributionServiceClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The intent carries CustomerGuid, an optional serialized EntryToLoad and an optional
 * EntryToLoadView flag. The timer code tests whether EntryToLoadView is present, while the view
 * locking in onCreate tests its boolean value.
 */
public class EntryActivity extends Activity {
	/**
	 * The request code sent with the signature capture activity; onActivityResult accepts only
	 * results that carry this code.
	 */
	public static final int CAPTURE_SIGNATURE_REQUEST_CODE = 2;
	EditText etNotes, etValue;
	Spinner spCurrency;
	Spinner spEntryType;
	TextView tvCustomerName, tvBalance, tvCustomerDuePayment;
	Customer GlobalClassCurrentCustomer;

	/**
	 * New_value follows the typed amount through the TextWatcher and entryIsModify. Old_value is
	 * the baseline amount from the loaded entry's credit or debit, and it stays 0.0 for a new
	 * entry.
	 */
	double New_value, Old_value;
	/**
	 * Becomes true when setValue loads an existing entry or when SaveEntry succeeds. It decides
	 * whether "new", save and delete treat the entry as already stored.
	 */
	boolean savedInDatabase = false;
	String defaultCurrencyName = "";
	Currency selectedCurrency = null;
	Currency DefaultCurrency = null;
	EntryType selectedEntryType = null;
	/**
	 * Null means a new entry. After a successful update, SaveEntry points this at the refreshed
	 * GlobalClass.CurrentEntry, so later saves take the update path again.
	 */
	public Entry EntryToLoad;
	/**
	 * Set from Entry.EntryRelatedBill. Deleting such an entry needs CanUpdateBill and shows a
	 * different confirmation message.
	 */
	boolean entry_related_with_bill = false;
	ArrayList<EntryType> entrysTypesArrayList = new ArrayList<EntryType>();
	ArrayList<Currency> currenciesArrayList = new ArrayList<Currency>();
	/**
	 * Holds the last result of DistributionServiceClient.SaveAndGenerateEntry. It stays false when
	 * working offline, so the "will sync when connected" toast is shown instead of "done".
	 */
	boolean synced = false;
	/**
	 * Spinner positions of the loaded entry's type and currency, or 0 and the default currency's
	 * position for a new entry. onCreate applies them as the initial selections, and entryIsModify
	 * compares against them.
	 */
	int Old_index_EntryType, Old_index_Currency;
	String Old_Notes = "";
	/**
	 * True when the activity is recreated. setValue then keeps an existing
	 * GlobalClass.CurrentEntry instead of replacing it with a blank entry.
	 */
	boolean restoringState = false;
	/**
	 * The entry's debit and credit in the default currency before an edit. They are captured in
	 * SaveEntry so AddEntryToStatement can subtract the old statement amounts before adding the
	 * new ones.
	 */
	double Old_stmtDebit, Old_stmtCredit;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys "entryLoad" and "saveInDateBase" must match the ones read in
		// onRestoreInstanceState.
		outState.putSerializable("entryLoad", EntryToLoad);
		outState.putBoolean("saveInDateBase", savedInDatabase);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so this replaces the EntryToLoad read from the intent with the copy
		// saved with the instance state.
		EntryToLoad = (Entry) savedInstanceState.getSerializable("entryLoad");
		savedInDatabase = savedInstanceState.getBoolean("saveInDateBase");
		// setValue is run again after recreation so that GlobalClass.CurrentEntry and the baseline
		// indices match the restored entry. It runs before the views are restored, so typed values
		// are kept.
		setValue();
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry_activity);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		GlobalClass.StaticCore.overrideActivityFonts(this, this.getWindow().getDecorView().getRootView());
		// The customer comes from the CustomerGuid extra. For a loaded entry, setValue later
		// replaces it with the customer named in the entry.
		GlobalClassCurrentCustomer = Customer.Get(this, getIntent().getStringExtra("CustomerGuid"));
		EntryToLoad = (Entry) getIntent().getSerializableExtra("EntryToLoad");
		// Must be set before setValue runs, because setValue uses it to decide whether to keep the
		// current GlobalClass.CurrentEntry.
		restoringState = savedInstanceState != null;
		// Both lists must be loaded before setValue, which searches them to find the baseline
		// spinner indices.
		entrysTypesArrayList = EntryType.GetEntryTypesList(this);
		currenciesArrayList = Currency.GetCurrenciesList(this);

		// The views are looked up first because setValue writes the balance, notes and amount into
		// them.
		InilizationUI();
		setValue();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		tvCustomerName.setText(GlobalClassCurrentCustomer.getName());

		Intent intent = getIntent();
		// The countdown runs only for a loaded entry outside view mode. An existing shared timer
		// is cancelled and rebuilt so that it drives this screen's tvTimer view.
		if (TimeCountDown.useTimer && !intent.hasExtra("EntryToLoadView")) {
			if (EntryToLoad != null) {
				if (GlobalClass.timer == null) {
					GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000,
							(TextView) findViewById(R.id.tvTimer));
					TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
					TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
				} else {
					if (intent.hasExtra("EntryToLoadView")) {
						TimeCountDown.useTimer = false;
					} else {
						GlobalClass.timer.cancel();
						GlobalClass.timer = null;
						GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000,
								(TextView) findViewById(R.id.tvTimer));
						TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
						TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
					}
				}
				GlobalClass.timer.start();
			}

		}
		// The spinners list names only; SaveEntry maps the selected name back to an object with
		// GetByName, so list order and names must match the stored records.
		if (entrysTypesArrayList.size() > 0) {
			CharSequence[] Presentationlist = new CharSequence[entrysTypesArrayList.size()];
			for (int i = 0; i < entrysTypesArrayList.size(); i++) {
				Presentationlist[i] = entrysTypesArrayList.get(i).getName();
			}
			ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(EntryActivity.this,
					R.layout.simple_spinner_item, Presentationlist);

			spEntryType.setAdapter(adapter1);
			// Applies the baseline index computed by setValue, so an untouched screen makes
			// entryIsModify return false.
			spEntryType.setSelection(Old_index_EntryType);
		}
		if (currenciesArrayList.size() > 0) {
			CharSequence[] Presentationlist = new CharSequence[currenciesArrayList.size()];
			for (int i = 0; i < currenciesArrayList.size(); i++) {
				Presentationlist[i] = currenciesArrayList.get(i).getName();
			}
			ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(EntryActivity.this,
					R.layout.simple_spinner_item, Presentationlist);
			spCurrency.setAdapter(adapter1);
			spCurrency.setSelection(Old_index_Currency);
		}
		// In view mode every direct child of Entrylayout is disabled and the timer is switched off
		// for later lifecycle calls.
		if (getIntent().getBooleanExtra("EntryToLoadView", false)) {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.Entrylayout);
			for (int i = 0; i < rl.getChildCount(); i++) {
				rl.getChildAt(i).setEnabled(false);
			}
			TimeCountDown.useTimer = false;
		}

		// Added after setValue, so the first setText of the amount does not fire it, while later
		// setText calls, including the one after recreation, do.
		etValue.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable etd) {
				try {
					// An empty field leaves New_value at its previous value. Unparsable text sets
					// it to 0.0 and is reported; for example "1,250.5" becomes 1250.5.
					if (!etValue.getText().toString().equals(""))
						New_value = Double.parseDouble(etValue.getText().toString().replace(",", ""));
				} catch (Exception e) {
					GlobalClass.StaticCore.SendRepotEx(e);
					New_value = 0.0;
				}
			}
		});
	}

	/**
	 * Sets the shared current entry and the baselines used by entryIsModify, then fills the
	 * balance, notes, amount and due-payment views. It is called from onCreate and again from
	 * onRestoreInstanceState.
	 */
	private void setValue() {
		if (EntryToLoad != null) {
			savedInDatabase = true;
			// The loaded object itself becomes the shared current entry, so SaveEntry's edits
			// change EntryToLoad too.
			GlobalClass.CurrentEntry = EntryToLoad;
			selectedCurrency = Currency.Get(this, GlobalClass.CurrentEntry.CurrencyGuid);
			GlobalClassCurrentCustomer = Customer.Get(this, EntryToLoad.CustomerGuid);
			// The entry's own visit is used when it exists; otherwise the current visit is kept.
			GlobalClass.CurrentVisit = (Visit.Get(this, GlobalClass.CurrentEntry.VisitGuid) != null
					? Visit.Get(this, GlobalClass.CurrentEntry.VisitGuid) : GlobalClass.CurrentVisit);
			entry_related_with_bill = Entry.EntryRelatedBill(this, EntryToLoad);
			// GUIDs are compared case-insensitively. If no type matches, Old_index_EntryType keeps
			// its previous value, which is 0 on a fresh activity.
			for (int i = 0; i < entrysTypesArrayList.size(); i++) {
				if (entrysTypesArrayList.get(i).etGuid.toLowerCase()
						.equals(EntryToLoad.TypeGuid.toLowerCase())) {
					Old_index_EntryType = i;
					break;
				}
			}
			Old_Notes = EntryToLoad.Notes;

			// Whether the baseline amount is the credit or the debit follows the entry type's
			// FldCredit flag. An unknown type leaves Old_value unchanged.
			EntryType etEntryType = EntryType.Get(this, GlobalClass.CurrentEntry.TypeGuid);
			if (etEntryType != null) {
				if (etEntryType.FldCredit)
					Old_value = EntryToLoad.Credit;
				else
					Old_value = EntryToLoad.Debit;
			}
		} else {
			// A new entry starts with the currency named by the default-currency option.
			selectedCurrency = Currency
					.Get(this,
							AmeenOption.GetByName(this, AmeenOption.KEY_AmnCfg_DefaultCurrency).Value);
			// Only a fresh start, or a restore with no current entry, creates a blank entry tied
			// to the current visit. This keeps an in-progress entry across recreation.
			if (!restoringState || GlobalClass.CurrentEntry == null) {
				GlobalClass.CurrentEntry = new Entry();
				GlobalClass.CurrentEntry.VisitGuid = GlobalClass.CurrentVisit.Guid;
			}
		}
		// The balance label always uses the default currency's name, whatever currency is selected
		// for the entry.
		DefaultCurrency = Currency.GetDefaultCurrency(this);
		set_DefaultItemInSpinner(selectedCurrency);
		double customerBalance = GlobalClassCurrentCustomer.GetBalance();
		tvBalance.setText(getResources().getString(R.string.balance) + ": "
				+ GlobalClass.PriceDecimalFormat
						.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(customerBalance)))
				+ " " + DefaultCurrency.getName());
		etNotes.setText(GlobalClass.CurrentEntry.Notes);
		// The amount is shown through DecimalNumberPrint and PriceDecimalFormat. entryIsModify
		// rounds Old_value to DeciamlFormatNumber places so that this shown text compares equal.
		etValue.setText(GlobalClass.PriceDecimalFormat
				.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(Old_value))));
		// The due-payment label is written only when the customer is flagged; otherwise it keeps
		// its layout text.
		if (GlobalClassCurrentCustomer.HasBillsMustBePaid) {
			tvCustomerDuePayment.setText(getResources().getString(R.string.DuePayment)
					+ ": "
					+ GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore
							.DecimalNumberPrint(GlobalClassCurrentCustomer.CustomerDuePayments))));
		}
	}

	/**
	 * Finds the list position of the given currency by case-insensitive GUID and stores it as the
	 * baseline currency index. With no match the index is left as it was.
	 */
	void set_DefaultItemInSpinner(Currency defaultCurrencyName) {
		for (int i = 0; i < currenciesArrayList.size(); i++) {
			if (currenciesArrayList.get(i).Guid.equalsIgnoreCase(defaultCurrencyName.Guid)) {
				Old_index_Currency = i;
				break;
			}
		}
	}

	/**
	 * Caches the view references; this must run before setValue and before any listener uses them.
	 */
	private void InilizationUI() {
		etNotes = (EditText) findViewById(R.id.etNotes);
		etValue = (EditText) findViewById(R.id.etValue);
		tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
		spCurrency = (Spinner) findViewById(R.id.spCurrency);
		spEntryType = (Spinner) findViewById(R.id.spEntryType);
		tvCustomerDuePayment = (TextView) findViewById(R.id.tvCustomerDuePayment);
		tvBalance = (TextView) findViewById(R.id.tvBalance);
		tvCustomerDuePayment = (TextView) findViewById(R.id.tvCustomerDuePayment);
	}

	/**
	 * Stops the shared timer and releases its beep player when leaving the screen, and clears the
	 * fields so onResume builds fresh ones. View mode switches the timer off.
	 */
	@Override
	public void onPause() {
		Intent intent = getIntent();
		if (intent.hasExtra("EntryToLoadView")) {
			TimeCountDown.useTimer = false;
		}
		if (TimeCountDown.useTimer == true && !intent.hasExtra("EntryToLoadView")) {
			if (GlobalClass.timer != null) {
				GlobalClass.timer.cancel();
				GlobalClass.timer = null;
				if (TimeCountDown.mediaPlayer != null)
					TimeCountDown.mediaPlayer.release();
				TimeCountDown.mediaPlayer = null;
				TimeCountDown.anim = null;
			} else {
				// With no running timer, a loaded entry turns the timer flag off.
				if (EntryToLoad != null || intent.hasExtra("EntryToLoadView"))
					TimeCountDown.useTimer = false;
			}
		}
		super.onPause();
	}

	/**
	 * The item ids 0, 1, 2, 3, 5, 6 and 7 are the cases handled in onOptionsItemSelected, so the
	 * two must be changed together.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem mi0 = menu.add(0, 0, 0, getResources().getString(R.string._new));
		mi0.setIcon(R.drawable.ic_menu_new_bill);
		mi0.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// "New" is hidden while editing a loaded entry, and "Print" is hidden for a new one,
		// because print uses EntryToLoad.Guid.
		if (EntryToLoad != null)
			mi0.setVisible(false);
		MenuItem mi01 = menu.add(0, 1, 1, getResources().getString(R.string.ok));
		mi01.setIcon(R.drawable.ic_menu_save);
		mi01.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem mi5 = menu.add(0, 2, 2, getResources().getString(R.string.delete));
		mi5.setIcon(R.drawable.ic_menu_delete);
		mi5.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		MenuItem mi7 = menu.add(0, 3, 3, getResources().getString(R.string.print));
		mi7.setIcon(R.drawable.ic_menu_print);

		mi7.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if (EntryToLoad == null)
			mi7.setVisible(false);

		MenuItem mi9 = menu.add(0, 5, 5, getResources().getString(R.string.close));
		mi9.setIcon(R.drawable.ic_menu_cancel);
		mi9.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		MenuItem mi8 = menu.add(0, 6, 6, getResources().getString(R.string.signature));
		mi8.setIcon(R.drawable.signature);
		mi8.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItem mi10 = menu.add(0, 7, 7, getResources().getString(R.string.printer));
		mi10.setIcon(R.drawable.printing_error);
		mi10.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	/**
	 * Reports whether the type, currency, amount or notes differ from the baselines set in
	 * setValue. It also refreshes New_value from the field when the field is not empty.
	 */
	boolean entryIsModify() {
		int iDefaultCurrencyIndex, iDefaultEntryIndex;
		iDefaultEntryIndex = spEntryType.getSelectedItemPosition();
		iDefaultCurrencyIndex = spCurrency.getSelectedItemPosition();

		// An empty field keeps the last New_value, so clearing the text alone does not count as a
		// change unless New_value already differs.
		if (!etValue.getText().toString().equals(""))
			New_value = parseValueText(etValue.getText().toString());
		String Notes = etNotes.getText().toString();

		// Old_value is compared at the number of decimals the field shows, so an untouched field
		// compares equal.
		return (iDefaultEntryIndex != Old_index_EntryType || iDefaultCurrencyIndex != Old_index_Currency
				|| New_value != Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Old_value))
				|| !Notes.equals(Old_Notes));
	}

	/**
	 * Strips thousands separators and parses the amount, returning 0 for text that is not a
	 * number; for example "2,000" gives 2000 and "abc" gives 0.
	 */
	private double parseValueText(String text) {
		try {
			return Double.parseDouble(text.replace(",", ""));
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		// "New": unsaved changes ask for confirmation first. A stored entry is closed and a blank
		// entry is opened for the same customer. An unchanged, unsaved entry does nothing.
		case 0:
			if (entryIsModify() && !savedInDatabase)
				ShowPrepareNewBillDialog();
			else if (savedInDatabase) {
				finish();
				CreateNewEntry();
			}
			break;
		// The checks run in order: synced entries are refused, then a stored entry with no
		// changes, then the max-debt limit, then SaveCheck, and only after that is confirmation
		// asked.
		case 1:
			if (GlobalClass.CurrentEntry.IsSync)
				Toast.makeText(this, getResources().getString(R.string.cannot_save_synced_entry),
						Toast.LENGTH_SHORT).show();
			else if (savedInDatabase && !entryIsModify())
				Toast.makeText(this, getResources().getString(R.string.entry_saved_previously),
						Toast.LENGTH_SHORT).show();
			else if (IsCustomerAccountOverMaxDebt()) {
				Toast.makeText(
						this,
						getResources()
								.getString(R.string.customer_account_over_max_debt),
						Toast.LENGTH_SHORT).show();
			} else if (SaveCheck()) {
				// Simplifies to: confirm when the entry is not stored, or when it is stored,
				// modified and CanUpdateBill is set. A stored, unchanged entry was already handled
				// above, so the else branch only sees a missing update permission.
				if (!(savedInDatabase && (!savedInDatabase || !entryIsModify() || !GlobalClass.Distributor_2.CanUpdateBill))) {
					ShowSaveConfirmationDialog();
				} else {
					if (!GlobalClass.Distributor_2.CanUpdateBill) {
						Toast.makeText(
								this,
								getResources().getString(R.string.no_permission_to_update_entry),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		// A synced entry cannot be deleted. A stored entry needs CanDeleteBill. A bill-related
		// entry also needs CanUpdateBill. An unsaved entry that is not bill-related shows nothing.
		case 2:
			if (!GlobalClass.CurrentEntry.IsSync) {
				if (savedInDatabase && !GlobalClass.Distributor_2.CanDeleteBill) {
					Toast.makeText(
							this,
							getResources().getString(R.string.no_permission_to_delete_entry),
							Toast.LENGTH_SHORT).show();
				} else {
					if (entry_related_with_bill) {
						if (!GlobalClass.Distributor_2.CanUpdateBill) {
							Toast.makeText(
									this,
									getResources()
											.getString(R.string.cannot_delete_releted_bill_entry),
									Toast.LENGTH_LONG).show();
						} else
							ShowDeleteConfirmationDialog(getResources()
									.getString(R.string.delete_entry_confirmation2));
					} else if (savedInDatabase)
						ShowDeleteConfirmationDialog(getResources()
								.getString(R.string.delete_entry_confirmation));
				}
			} else
				Toast.makeText(this, getResources().getString(R.string.cannot_delete_synced_entry),
						Toast.LENGTH_SHORT).show();
			break;
		// Hands the stored entry's GUID to the after-save screen for printing or sharing. The menu
		// item is visible only when EntryToLoad is set.
		case 3:
			PrintShareControl.startAfterSave(EntryActivity.this, AfterSave.class, EntryToLoad.Guid, PrintOperationTypes.entry);
			break;
		// "Close" asks before discarding changes. Otherwise it goes through onBackPressed, which
		// checks the same condition again and finishes.
		case 5: {
			if (entryIsModify()) {
				ShowDiscardConfirmationDialog();
			} else {
				onBackPressed();
			}
		}
			break;
		// Passes any existing signature bytes so the capture screen can show them. The result
		// returns through onActivityResult with the same key.
		case 6:
			intent = new Intent(this, CaptureSignatureActivity.class);
			if (GlobalClass.CurrentEntry.Signature != null && GlobalClass.CurrentEntry.Signature.length > 0)
				intent.putExtra("base64SignaturePng", GlobalClass.CurrentEntry.Signature);
			startActivityForResult(intent, CAPTURE_SIGNATURE_REQUEST_CODE);
			break;
		// Disconnects and clears the shared printer object. Any failure is only reported.
		case 7:
			try {
				if (GlobalClass.mBixolonPrinter != null) {
					GlobalClass.mBixolonPrinter.disconnect();
					GlobalClass.mBixolonPrinter = null;
				}
			} catch (Exception e) {
				GlobalClass.StaticCore.SendRepotEx(e);
			}
			break;
		}
		return true;
	}

	/**
	 * Exports the current entry as a bitmap and offers it through a chooser, but only for a stored
	 * or loaded entry. A null image URI sends nothing, and errors are shown as a toast and
	 * reported.
	 */
	private void Share() {
		try {
			if (GlobalClass.CurrentEntry != null && (savedInDatabase || EntryToLoad != null)) {
				Intent share = new Intent();
				share.setAction(Intent.ACTION_SEND);
				Uri uri = GlobalClass.StaticCore.getImageUri(this, GlobalClass.CurrentEntry.ExportToBitmap(this));
				if (uri != null) {
					share.putExtra(Intent.EXTRA_STREAM, uri);
					share.setType("image/*");
					startActivity(Intent.createChooser(share,
							getResources().getString(R.string.share_by)));
				}
			}
		} catch (Exception ex) {
			Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
			GlobalClass.StaticCore.SendRepotEx(ex);
		}
	}

	/**
	 * A "yes" finishes the activity without saving; "no" leaves the screen as it is.
	 */
	private void ShowDiscardConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.confirm));
		builder.setMessage(getResources().getString(R.string.discard_entry_confirmation));
		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * A "yes" prints GlobalClass.CurrentEntry directly with this activity as context.
	 */
	private void ShowPrintConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.confirm));
		builder.setMessage(getResources().getString(R.string.print_confirmation));
		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						GlobalClass.CurrentEntry.Print(EntryActivity.this);
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * Builds a new entry or updates the loaded one, syncs it when working online, and then, on
	 * success, rewrites its statement row. Returns whether the local save succeeded.
	 */
	private boolean SaveEntry() {
		// The type and currency are looked up by the names shown in the spinners, so a duplicate
		// name resolves to whatever GetByName returns.
		selectedEntryType = EntryType.GetByName(this, spEntryType.getSelectedItem().toString());
		selectedCurrency = Currency.GetByName(this, spCurrency.getSelectedItem().toString());
		boolean save_entry = false;

		// A new entry receives a fresh GUID, the next number, the trip, the customer, the current
		// visit and the current date. Credit or debit is set from FldCredit.
		if (EntryToLoad == null) {
			if (selectedCurrency != null) {
				if (selectedEntryType.FldCredit)
					GlobalClass.CurrentEntry.Credit = New_value;
				else
					GlobalClass.CurrentEntry.Debit = New_value;
				GlobalClass.CurrentEntry.Guid = UUID.randomUUID().toString();
				GlobalClass.CurrentEntry.TypeGuid = selectedEntryType.etGuid;
				GlobalClass.CurrentEntry.CurrencyGuid = selectedCurrency.Guid;
				GlobalClass.CurrentEntry.CurrencyVal = selectedCurrency.CurrencyVal;
				GlobalClass.CurrentEntry.TripGuid = Trip.Get(this).Guid;
				GlobalClass.CurrentEntry.Number = Entry.GetNewNumber(this);
				GlobalClass.CurrentEntry.CustomerGuid = GlobalClassCurrentCustomer.CustomerGuid;
				GlobalClass.CurrentEntry.Date = new Date();
				GlobalClass.CurrentEntry.VisitGuid = GlobalClass.CurrentVisit.Guid;
				GlobalClass.CurrentEntry.Deleted = false;
				GlobalClass.CurrentEntry.Notes = etNotes.getText().toString();
			}
		}
		if (EntryToLoad != null && selectedCurrency != null) {

			try {
				// The default-currency amounts are read before anything changes, so
				// AddEntryToStatement can remove exactly what the old statement row added.
				Entry oldEntryDM = Entry.GetEntryByDefaultCurrency(this, GlobalClass.CurrentEntry);
				Old_stmtDebit = oldEntryDM.Debit;
				Old_stmtCredit = oldEntryDM.Credit;
				// The old posting is removed before the amounts change, and it is posted again
				// only after Update succeeds.
				Entry.Post(this, GlobalClass.CurrentEntry.Guid, false);
				if (selectedEntryType.FldCredit) {
					GlobalClass.CurrentEntry.Credit = New_value;
					GlobalClass.CurrentEntry.Debit = 0.0;
				} else {
					GlobalClass.CurrentEntry.Debit = New_value;
					GlobalClass.CurrentEntry.Credit = 0.0;
				}
				GlobalClass.CurrentEntry.Notes = etNotes.getText().toString();
				// The "modified" marker is appended only once, so repeated edits do not stack it.
				if (!GlobalClass.CurrentEntry.Notes
						.contains(getResources().getString(R.string.modified)))
					GlobalClass.CurrentEntry.Notes += getResources()
							.getString(R.string.modified);
				GlobalClass.CurrentEntry.TypeGuid = selectedEntryType.etGuid;

				GlobalClass.CurrentEntry.CurrencyGuid = selectedCurrency.Guid;
				GlobalClass.CurrentEntry.CurrencyVal = selectedCurrency.CurrencyVal;
				// Update's result decides the outcome. Any exception in this block is reported and
				// makes the save return false.
				save_entry = GlobalClass.CurrentEntry.Update(this);
				if (save_entry) {
					Entry.Post(this, GlobalClass.CurrentEntry.Guid, true);
					GlobalClassCurrentCustomer = Customer.Get(this,
							GlobalClassCurrentCustomer.CustomerGuid);
					if (GlobalClass.CurrentVisit != null) {
						GlobalClass.activeVisit = true;

					} else
						GlobalClass.activeVisit = false;
					// When online, the entry is sent to the service, its IsSync flag is stored,
					// and it is reloaded so the shared entry matches the database.
					if (GlobalClass.WorkOnline) {

						synced = DistributionServiceClient
								.SaveAndGenerateEntry(GlobalClass.CurrentEntry);
						GlobalClass.CurrentEntry.IsSync = synced;
						GlobalClass.CurrentEntry.Update(this);
						GlobalClass.CurrentEntry = Entry.Get(this,
								GlobalClass.CurrentEntry.Guid);
					}

					// The first successful update of a loaded entry keeps EntryToLoad pointing at
					// the refreshed object, so the next save is again treated as an update.
					EntryToLoad = GlobalClass.CurrentEntry;
				}
			} catch (Exception e) {
				GlobalClass.StaticCore.SendRepotEx(e);
				save_entry = false;
			}

		}

		// EntryToLoad is still null only for a new entry, so this is the insert path.
		if (EntryToLoad == null) {
			save_entry = GlobalClass.CurrentEntry.SaveInDatabase(this);
			if (save_entry) {
				Entry.Post(this, GlobalClass.CurrentEntry.Guid, true);
				GlobalClassCurrentCustomer = Customer.Get(this,
						GlobalClassCurrentCustomer.CustomerGuid);
				if (GlobalClass.CurrentVisit != null) {
					// Marks the current visit as containing an entry, adding the marker only if it
					// is not already in temptypeOfVisit.
					if (!GlobalClass.temptypeOfVisit.contains(VisitType.ISEntry.getValue()))
						GlobalClass.temptypeOfVisit += VisitType.ISEntry.getValue();
					GlobalClass.activeVisit = true;

				} else
					GlobalClass.activeVisit = false;

				// Records the numbers used so far, after the insert succeeds and before any sync.
				GlobalClass.Distributor_2.updateLastEnNumbers(this);
				if (GlobalClass.WorkOnline) {

					synced = DistributionServiceClient
							.SaveAndGenerateEntry(GlobalClass.CurrentEntry);
					GlobalClass.CurrentEntry.IsSync = synced;
					GlobalClass.CurrentEntry.Update(this);
					GlobalClass.CurrentEntry = Entry.Get(this, GlobalClass.CurrentEntry.Guid);
				}

			}
		}

		// A credit that covers the due amount clears the customer's due flag; for example, due 500
		// and credit 500 clears it. It applies only to a saved entry; with CustomerDuePayments at
		// 0.0 this condition always holds.
		if (save_entry && GlobalClass.CurrentEntry.Credit >= GlobalClassCurrentCustomer.CustomerDuePayments) {
			GlobalClassCurrentCustomer.HasBillsMustBePaid = false;
			GlobalClassCurrentCustomer.CustomerDuePayments = 0.0;
			GlobalClassCurrentCustomer.Update(this);
			GlobalClassCurrentCustomer = Customer.Get(this, GlobalClassCurrentCustomer.CustomerGuid);
		}

		// The refreshed customer is published to GlobalClass so other screens see the new balance.
		if (save_entry) {
			if (synced)
				Toast.makeText(this, getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(
						this,
						getResources().getString(
								R.string.no_connection_entry_synced_when_connection_available),
						Toast.LENGTH_LONG).show();

			GlobalClass.CurrentCustomer = GlobalClassCurrentCustomer;
		}
		if (save_entry)
			AddEntryToStatement();
		return save_entry;
	}

	/**
	 * Checks that must pass before the save dialog opens. A loaded entry must belong to the
	 * current visit, and its visit must not be both synced and finished. A new entry needs an
	 * amount of at least 0.01, and the trial version allows at most 10 entries.
	 */
	private boolean SaveCheck() {
		try {
			if (EntryToLoad != null) {
				// Falls back to the current visit when the entry's own visit is not found.
				Visit tempVisitObj = Visit.Get(this, EntryToLoad.VisitGuid) != null ? Visit.Get(
						this, EntryToLoad.VisitGuid) : GlobalClass.CurrentVisit;
				if (GlobalClass.CurrentVisit != null
						&& !EntryToLoad.VisitGuid.equals(GlobalClass.CurrentVisit.Guid)) {
					Toast.makeText(
							this,
							getResources().getString(R.string.visit_crached),
							Toast.LENGTH_SHORT).show();
					return false;
				}
				if (tempVisitObj.Synced && tempVisitObj.FinishTime.toString().length() > 0) {
					Toast.makeText(
							this,
							getResources()
									.getString(R.string.can_not_update_entry_visit_finished),
							Toast.LENGTH_SHORT).show();
					return false;
				}
			} else {
				// Text that is not a number parses to 0, so it is rejected like an empty field;
				// "0.005" is rejected as well.
				if (etValue.getText().length() == 0
						|| parseValueText(etValue.getText().toString()) < 0.01) {
					Toast.makeText(this,
							getResources().getString(R.string.enter_value), Toast.LENGTH_SHORT).show();
					return false;
				}
				// With 10 stored entries, the eleventh is refused in the trial version.
				if (GlobalClass.TrialVersion && Entry.GetEntriesCount(this) >= 10) {
					Toast.makeText(
							this,
							getResources().getString(R.string.max_entry_count_is_10),
							Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		} catch (Exception x) {
			// Any lookup failure is reported and blocks the save.
			GlobalClass.StaticCore.SendRepotEx(x);
			return false;
		}
		return true;
	}

	/**
	 * Rebuilds and starts the shared timer when it was cleared in onPause, unless the screen is in
	 * view mode. It then refreshes the customer name and today's date.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		if (TimeCountDown.useTimer && !intent.hasExtra("EntryToLoadView")) {
			if (GlobalClass.timer == null) {
				GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000,
						(TextView) findViewById(R.id.tvTimer));
				TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
				TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);

			} else {
				if (intent.hasExtra("EntryToLoadView"))
					TimeCountDown.useTimer = false;
			}
			GlobalClass.timer.start();
		} else if (intent.hasExtra("EntryToLoadView") && EntryToLoad != null) {
			TimeCountDown.useTimer = false;
		}
		try {
			((TextView) findViewById(R.id.tvCustomerName)).setText(GlobalClassCurrentCustomer
					.getName());
			// The date is formatted with the device's default locale, for example 2024-03-09 style
			// digits where the locale uses Western numerals.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			Date d = new Date();
			String date = format.format(d);
			((TextView) findViewById(R.id.tvDate)).setText(date);
		} catch (Exception e) {
			e.printStackTrace();
			GlobalClass.StaticCore.SendRepotEx(e);
		}
	}

	private void ShowSaveConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.confirm));
		builder.setMessage(getResources().getString(R.string.save_entry_confirmation));
		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The save result becomes the stored flag. On success the after-save
						// screen opens for the new or updated entry's GUID; on failure a toast is
						// shown.
						savedInDatabase = SaveEntry();
						if (savedInDatabase) {
							PrintShareControl.startAfterSave(EntryActivity.this, AfterSave.class, GlobalClass.CurrentEntry.Guid, PrintOperationTypes.entry);
						} else
							Toast.makeText(EntryActivity.this,
									getResources().getString(R.string.can_not_save_entry),
									Toast.LENGTH_SHORT).show();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * Confirms starting a blank entry when the current one has unsaved changes.
	 */
	private void ShowPrepareNewBillDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.confirm));
		builder.setMessage(getResources().getString(R.string.new_entry_confirmation));
		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
						CreateNewEntry();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * Closes this screen and opens a fresh EntryActivity with only the customer GUID, so setValue
	 * takes the new-entry path.
	 */
	private void CreateNewEntry() {
		finish();
		Intent intent = new Intent(EntryActivity.this, EntryActivity.class);
		intent.putExtra("CustomerGuid", GlobalClassCurrentCustomer.CustomerGuid);
		startActivity(intent);
	}

	/**
	 * The caller chooses the message, which differs for bill-related entries. "Yes" runs
	 * DeleteEntry.
	 */
	private void ShowDeleteConfirmationDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getResources().getString(R.string.confirm));
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DeleteEntry();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();
	}

	/**
	 * The amounts are read before the entry is unposted and deleted, so the statement total is
	 * reduced by the same default-currency values that were added when the entry was saved.
	 */
	protected void DeleteEntry() {
		try {
			Entry entryDM = Entry.GetEntryByDefaultCurrency(this, GlobalClass.CurrentEntry);
			Entry.Post(this, GlobalClass.CurrentEntry.Guid, false);
			Entry.Delete(this, GlobalClass.CurrentEntry.Guid);
			Statement.DeleteWithUpdateTotal(this, GlobalClass.CurrentEntry.Guid,
					GlobalClass.CurrentEntry.CustomerGuid, entryDM.Debit,
					entryDM.Credit);
			// The server delete runs only for a stored entry while working online; offline deletes
			// stay local.
			if (savedInDatabase) {
				if (GlobalClass.WorkOnline)
					DistributionServiceClient
							.DeleteEntry(GlobalClass.CurrentEntry.Guid);
			}

			Toast.makeText(this, getResources().getString(R.string.entry_deleted), Toast.LENGTH_SHORT).show();
			// Leaves through onBackPressed, which can still show the discard dialog if the fields
			// differ from the baseline.
			onBackPressed();
		} catch (Exception e) {
			Toast.makeText(this, getResources().getString(R.string.error_deleting_entry), Toast.LENGTH_SHORT).show();
			GlobalClass.StaticCore.SendRepotEx(e);
		}
	}

	/**
	 * True only for a debit type when MaxDebt is above 0, NoOverTakeMaxDebit is set, and the
	 * amount minus the balance exceeds MaxDebt. For example, MaxDebt 1000, balance -200 and amount
	 * 900 give 1100, which is over the limit. It also stores the selected type's GUID on the
	 * current entry.
	 */
	private boolean IsCustomerAccountOverMaxDebt() {
		double customerMaxDept = GlobalClassCurrentCustomer.MaxDebt;

		double customerBalance = GlobalClassCurrentCustomer.GetBalance();
		if (etValue.getText().toString().length() > 0) {
			if (spEntryType.getCount() > 0)
				selectedEntryType = EntryType.GetByName(this, spEntryType.getSelectedItem()
						.toString());
			if (selectedEntryType != null) {
				GlobalClass.CurrentEntry.TypeGuid = selectedEntryType.etGuid;
				if (selectedEntryType.FldDebit
						&& !etValue.getText().toString().equals("")) {
					double entryValue = Double.valueOf(etValue.getText().toString()
							.replace(",", ""));
					// A MaxDebt of 0 or less means no limit is checked.
					if (customerMaxDept > 0
							&& (entryValue - customerBalance) > customerMaxDept
							&& GlobalClass.Distributor_2.NoOverTakeMaxDebit) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Rebuilds the statement row from the default-currency view of the saved entry. For an edit,
	 * the old row is removed first and its old amounts are subtracted, then the new amounts are
	 * added; editing a debit from 100 to 150 gives -100 and then +150.
	 */
	private void AddEntryToStatement() {
		Entry entryDM = Entry.GetEntryByDefaultCurrency(this, GlobalClass.CurrentEntry);
		Statement stmt = new Statement(entryDM.Guid, entryDM.CustomerGuid, entryDM.Debit,
				entryDM.Credit, entryDM.Date, EntryType.GetByTypeGuid(this, entryDM.TypeGuid),
				300, 0.0, "", 0.0, String.valueOf(entryDM.Number));
		if (EntryToLoad != null)
			Statement.DeleteWithUpdateTotal(this, entryDM.Guid, entryDM.CustomerGuid, Old_stmtDebit,
					Old_stmtCredit);
		stmt.SaveInDatabase(this);
		// This must follow the insert so the running total includes the new row's debit and
		// credit.
		Statement.UpdateTotal(this, entryDM.CustomerGuid, entryDM.Debit, entryDM.Credit);
	}

	/**
	 * Back asks before discarding changes, using the same comparison as "close".
	 */
	@Override
	public void onBackPressed() {
		if (entryIsModify()) {
			ShowDiscardConfirmationDialog();
		} else {
			finish();
		}
	}

	// Handles the result of the signature capture activity
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == CAPTURE_SIGNATURE_REQUEST_CODE && resultCode == RESULT_OK) {
			// The byte array is read under the same key that the signature menu case sends, and a
			// copy is stored on the shared current entry.
			byte[] signature = data.getByteArrayExtra("base64SignaturePng");
			if (signature != null)
				GlobalClass.CurrentEntry.Signature = signature.clone();
		}
	}

}
