/*
 * Robolectric tests of the settings screen. settings starts SetPreferenceActivity and click taps
 * rows in its list. The tests check that each change reaches the matching GlobalClass static, that
 * dependent switches follow their parent, and that GlobalClass.UpdateSetting loads each value back
 * from the same key. Other tests back up and restore the database and the preferences through
 * confirmation dialogs and a file list picked with pick, and delete local transaction data after a
 * sync. FreshInstall.reset runs before and after each test, and freshDevice then loads the reset
 * preferences into GlobalClass so the statics match them.
 */
package com.soltenix.ameendistribution.core;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.soltenix.ameendistribution.activities.FreshInstall;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.BackOffice;
import com.soltenix.ameendistribution.activities.SyncActivityTest;
import com.soltenix.ameendistribution.activities.SetPreferenceActivity;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillHeader;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.DBAdapter;
import com.soltenix.ameendistribution.data.Entry;
import com.soltenix.ameendistribution.data.Material.MaterialLastPrice;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.Statement;
import com.soltenix.ameendistribution.service.SyncUnpostedDataIntentService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, database backup, preferences backup, deleting the local transaction data. */
@RunWith(RobolectricTestRunner.class)
public class PrefsFragmentTest {
    /**
     * The same application object the screens run in, so shadowOf(app) sees the services and
     * activities they start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDevice() throws Exception {
        FreshInstall.reset(RuntimeEnvironment.getApplication());
        // Loads the fresh preferences into the GlobalClass statics, so they don't keep values left
        // by an earlier test.
        GlobalClass.UpdateSetting(app);
    }

    @After
    public void leaveAFreshDevice() throws Exception {
        FreshInstall.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void switchesEnableTheirDependentsAndWorkOfflineStopsBackgroundSync() {
        PrefsFragment prefs = settings(new Intent());
        CheckBoxPreference backgroundSync = (CheckBoxPreference) prefs.findPreference("background_sync");
        CheckBoxPreference sendLocation = (CheckBoxPreference) prefs.findPreference("send_my_location_to_server");
        // On a fresh install work_online is off, so both of its dependent switches start disabled.
        assertFalse(backgroundSync.isEnabled());
        assertFalse(sendLocation.isEnabled());

        // Chain of dependency: work_online enables background_sync, which enables
        // send_my_location_to_server, and turning background sync on starts
        // SyncUnpostedDataIntentService.
        click(prefs, "work_online");
        assertTrue(GlobalClass.WorkOnline);
        assertTrue(backgroundSync.isEnabled());
        click(prefs, "background_sync");
        assertTrue(GlobalClass.BackgroundSync);
        assertTrue(sendLocation.isEnabled());
        assertEquals(SyncUnpostedDataIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        click(prefs, "send_my_location_to_server");
        assertTrue(GlobalClass.SendMyLocationToServer);

        // Turning work_online off cascades: both dependents become disabled and unchecked, their
        // statics become false, and the service is stopped.
        click(prefs, "work_online");
        assertFalse(GlobalClass.WorkOnline);
        assertFalse(backgroundSync.isEnabled() || backgroundSync.isChecked() || GlobalClass.BackgroundSync);
        assertFalse(sendLocation.isEnabled() || sendLocation.isChecked() || GlobalClass.SendMyLocationToServer);
        assertEquals(SyncUnpostedDataIntentService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Since the default given here is true, only a stored false makes this pass.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("background_sync", true));

        // The same cascade holds for show_sync_reminder_message and enforce_daily_sync.
        CheckBoxPreference enforce = (CheckBoxPreference) prefs.findPreference("enforce_daily_sync");
        click(prefs, "show_sync_reminder_message");
        assertTrue(GlobalClass.ShowSyncReminderMessage && enforce.isEnabled());
        click(prefs, "enforce_daily_sync");
        assertTrue(GlobalClass.EnforceDailySync);
        click(prefs, "show_sync_reminder_message");
        assertFalse(GlobalClass.ShowSyncReminderMessage || enforce.isEnabled() || enforce.isChecked() || GlobalClass.EnforceDailySync);

        // Serial numbers not checked: the serial-number type is forced to "1".
        ListPreference serialType = (ListPreference) prefs.findPreference("typeofserialnumber");
        // A fresh install has CheckSerialNumber on, so this tap turns it off.
        click(prefs, "CheckSerialNumber");
        assertFalse(GlobalClass.CheckSerialNumber);
        assertFalse(serialType.isEnabled());
        // The default here is "", so this proves that "1" was actually stored.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("typeofserialnumber", ""));
        assertEquals(1, GlobalClass.TypeOfSerialNumber);
    }

    @Test
    public void everyPreferenceReachesItsSettingAndIsLoadedBackFromTheSameKey() throws Exception {
        PrefsFragment prefs = settings(new Intent());
        // Pairs of preference key and public static GlobalClass field name, which is read by
        // reflection with a null instance.
        String[][] checkBoxes = {{"print_group_product_field", "PrintGroupProduct"},
                {"auto_check_offers", "AutoCheckOffers"}, {"add_offer_as_Discount", "AddOfferAsDiscount"},
                {"Add_Decimal_Number_Bonus", "Add_Decimal_Number_Bonus"}, {"transactions_by_Several_Currency", "TransactionByMultiCurrency"},
                {"allow_repeat_product_in_bill", "AllowRepeatProduct"}, {"show_quantity_on_product_image", "ShowQuantityOnProductImage"},
                {"show_product_name_on_image", "ShowProductNameOnImage"}, {"show_indian_number", "Show_Indian_Numbers"},
                {"using_print_model2", "ShowUsingPrintModel2"}, {"show_unit_field", "ShowUnitFieldInPrint"},
                {"show_single_price_field", "ShowSinglePriceFieldInPrint"}, {"show_item_disc_field", "ShowItemDiscFieldInPrint"},
                {"show_printed_price_field", "ShowPrintedPriceFieldInPrint"}, {"show_tax_value", "ShowVatValueInPrint"},
                {"show_tax_ratio", "ShowVatRatioInPrint"}, {"show_total_field", "ShowTotalFieldInPrint"},
                {"show_bonus_field", "ShowBonusFieldInPrint"}, {"show_LatinName_field", "PrintLatinName"},
                {"show_item_name", "ShowItemNameH"}, {"show_customer_tax_number", "ShowCustomerTaxNumber"},
                {"show_bill_type_title", "HeaderShowBillTypeTitleField"}, {"show_distributor_field", "HeaderShowDistributorField"},
                {"show_distributor_code_field", "HeaderShowDistributorCodeField"}, {"show_bill_number_field", "HeaderShowBillNumberField"},
                {"show_pay_type_field", "HeaderShowPayTypeField"}, {"show_date_field", "HeaderShowDateField"},
                {"show_customer_field", "HeaderShowCustomerField"}, {"show_address_field", "HeaderShowAddressField"},
                {"show_note_field", "HeaderShowNoteField"}, {"show_prev_balance_field", "FooterShowPrevBalanceField"},
                {"show_total1_field", "FooterShowTotalField"}, {"show_discount_field", "FooterShowDiscountField"},
                {"show_total_Tax_field", "FooterShowTotalTaxField"}, {"show_net_field", "FooterShowNetField"},
                {"show_balance_field", "FooterShowBalanceField"}, {"show_first_pay_field", "FooterShowFirstPayField"},
                {"show_remaining_field", "FooterShowRemainingField"}};
        for (String[] row : checkBoxes) {
            CheckBoxPreference box = (CheckBoxPreference) prefs.findPreference(row[0]);
            // Flips each box, checks the static, overwrites the static with the opposite, and
            // reloads it; only a load from the same key restores the value.
            boolean value = !box.isChecked();
            box.setChecked(value);
            assertEquals(row[0], value, GlobalClass.class.getField(row[1]).get(null));
            GlobalClass.class.getField(row[1]).set(null, !value);
            GlobalClass.UpdateSetting(app);
            assertEquals(row[0], value, GlobalClass.class.getField(row[1]).get(null));
        }
        String[][] lists = {{"products_view_style", "ProductsViewStyle"}, {"add_products_method", "AddProductsMethod"},
                {"print_string_size", "PrintStringSize"}, {"print_string_type", "PrintStringType"}, {"typeofserialnumber", "TypeOfSerialNumber"}};
        for (String[] row : lists) {
            ((ListPreference) prefs.findPreference(row[0])).setValue("2".equals(((ListPreference) prefs.findPreference(row[0])).getValue()) ? "1" : "2");
            int value = Integer.parseInt(((ListPreference) prefs.findPreference(row[0])).getValue());
            assertEquals(row[0], value, GlobalClass.class.getField(row[1]).get(null));
            // -1 is neither 1 nor 2, so matching after the reload proves UpdateSetting read the
            // stored value.
            GlobalClass.class.getField(row[1]).set(null, -1);
            GlobalClass.UpdateSetting(app);
            assertEquals(row[0], value, GlobalClass.class.getField(row[1]).get(null));
        }
        ListPreference numbers = (ListPreference) prefs.findPreference("numbers_format");
        // Entry i is chosen by value i, and its label must contain the zero digit of the format
        // that choice sets.
        for (int i = 0; i < numbers.getEntries().length; i++) { // each label shows the digits it gives
            numbers.setValue(String.valueOf(i));
            assertTrue(numbers.getEntries()[i].toString(), numbers.getEntries()[i].toString().contains(String.valueOf(GlobalClass.localNumbersFormat.zero)));
        }
        // The loop ends on the last entry, which must select EXTENDED_ARABIC_INDIC.
        assertEquals(GlobalClass.LocalNumbersFormat.EXTENDED_ARABIC_INDIC, GlobalClass.localNumbersFormat);
        String[][] texts = {{"custom_company_name", "CustomCompanyName"}, {"tax_number_et", "TAX_NUMBER"}, {"custon_header", "Customer_Header"}};
        for (String[] row : texts) {
            ((EditTextPreference) prefs.findPreference(row[0])).setText("Text of " + row[0]);
            assertEquals("Text of " + row[0], GlobalClass.class.getField(row[1]).get(null));
            // Emptied before the reload, so the text can only come back from the stored
            // preference.
            GlobalClass.class.getField(row[1]).set(null, "");
            GlobalClass.UpdateSetting(app);
            assertEquals("Text of " + row[0], GlobalClass.class.getField(row[1]).get(null));
        }
        // The tax number preference shows its text as its summary.
        assertEquals("Text of tax_number_et", prefs.findPreference("tax_number_et").getSummary());
    }

    @Test
    public void printingScreenGroupingProductsTurnsTheColumnsOff() {
        // The printing button starts another activity whose intent carries
        // ShowOurPreferenceScreen; reopening with that intent shows only the printing settings,
        // without work_online.
        click(settings(new Intent()), "button_printing_category_key");
        Intent printing = shadowOf(app).getNextStartedActivity();
        assertTrue(printing.getBooleanExtra("ShowOurPreferenceScreen", false));
        PrefsFragment prefs = settings(printing);
        assertNull(prefs.findPreference("work_online"));
        click(prefs, "show_unit_field");
        click(prefs, "show_tax_value");
        // On a fresh install group products is on, so this tap turns it off and leaves the two
        // columns just turned on still on.
        click(prefs, "print_group_product_field");
        assertFalse(GlobalClass.PrintGroupProduct);
        assertTrue(GlobalClass.ShowUnitFieldInPrint && GlobalClass.ShowVatValueInPrint);

        // Turning grouping back on unchecks the six per-item columns and clears their statics.
        click(prefs, "print_group_product_field");
        assertTrue(GlobalClass.PrintGroupProduct);
        for (String key : new String[]{"show_unit_field", "show_single_price_field", "show_item_disc_field",
                "show_printed_price_field", "show_tax_value", "show_tax_ratio"})
            assertFalse(key, ((CheckBoxPreference) prefs.findPreference(key)).isChecked());
        assertFalse(GlobalClass.ShowUnitFieldInPrint || GlobalClass.ShowVatValueInPrint);
    }

    @Test
    public void backUpTheDatabaseAndRestoreItFromThePickedFile() {
        // A customer saved before the backup and deleted after it; getting it back proves the
        // restore replaced the database.
        Customer customer = new Customer();
        customer.Name = "Kept in the backup";
        customer.SaveInDatabase(app);
        PrefsFragment prefs = settings(new Intent());
        click(prefs, "backup_data");
        assertEquals(app.getString(R.string.ask_backup), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The positive button makes the backup in external storage; the negative one, used below,
        // opens the file list to restore from.
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.backup_created) + "(" + DBAdapter.DATABASE_BACKUP_NAME + ")",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(new File(Environment.getExternalStorageDirectory(), DBAdapter.DATABASE_BACKUP_NAME).length() > 0);

        Customer.Delete(app, customer.Guid);
        assertTrue(Customer.GetCustomersList(app, null, null).isEmpty());
        click(prefs, "backup_data");
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        pick(DBAdapter.DATABASE_BACKUP_NAME);
        assertEquals(app.getString(R.string.backup_restored), ShadowToast.getTextOfLatestToast());
        assertEquals("Kept in the backup", Customer.GetCustomersList(app, null, null).get(0).Name);
    }

    @Test
    public void restoringABackupOfTheEarlierVersionUpgradesIt() {
        // the earlier version's database already has the new columns, not yet the last-price table
        new DBAdapter(app).Open();
        // The adapter is opened first so DBAdapter.database is set; dropping the last-price table
        // and setting version 3 makes the backup match the older schema.
        DBAdapter.database.execSQL("DROP TABLE " + MaterialLastPrice.DATABASE_TABLE);
        DBAdapter.database.setVersion(3);
        PrefsFragment prefs = settings(new Intent());
        click(prefs, "backup_data");
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        click(prefs, "backup_data");
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        pick(DBAdapter.DATABASE_BACKUP_NAME);
        assertEquals(app.getString(R.string.backup_restored), ShadowToast.getTextOfLatestToast());
        MaterialLastPrice lastPrice = new MaterialLastPrice();
        lastPrice.GUID = UUID.randomUUID().toString();
        // This save succeeds only if restoring upgraded the database and the dropped table exists
        // again.
        assertTrue(lastPrice.SaveInDatabase(app));
    }

    @Test
    public void backUpThePreferencesToANamedFileAndRestoreThem() throws Exception {
        PrefsFragment prefs = settings(new Intent());
        ((EditTextPreference) prefs.findPreference("custom_company_name")).setText("Ameen Foods");
        click(prefs, "backup_preferences");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText("shop1");
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.backup_created), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "shop1.pref").exists());

        ((EditTextPreference) prefs.findPreference("custom_company_name")).setText("Other name");
        // Both the company name and work_online are changed after the backup, so restoring has to
        // bring back each of them, in the stored preferences and in the statics.
        click(prefs, "work_online");
        click(prefs, "backup_preferences");
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        pick("shop1.pref");
        assertEquals(app.getString(R.string.backup_restored), ShadowToast.getTextOfLatestToast());
        assertEquals("Ameen Foods", PreferenceManager.getDefaultSharedPreferences(app).getString("custom_company_name", ""));
        assertEquals("Ameen Foods", GlobalClass.CustomCompanyName);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("work_online", false) || GlobalClass.WorkOnline);

        // A file holding any other kind of object is refused as a whole.
        HashMap<String, Object> foreign = new HashMap<>();
        foreign.put("custom_company_name", "Foreign");
        // The Date value is what makes this map a kind the restore does not accept.
        foreign.put("when", new Date());
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "foreign.pref")))) {
            out.writeObject(foreign);
        }
        // Clearing toasts first means a null toast shows the restore showed none, and the
        // unchanged name shows not even the string entry was applied.
        ShadowToast.reset();
        click(prefs, "backup_preferences");
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        pick("foreign.pref");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("Ameen Foods", PreferenceManager.getDefaultSharedPreferences(app).getString("custom_company_name", ""));
    }

    @Test
    public void deleteDataReversesUnsyncedBalancesDeletesTheDocumentsAndTheOfflineCustomers() {
        // Before any sync the delete row is disabled; after BackOffice.sync it is enabled.
        assertFalse(settings(new Intent()).findPreference("delete_data").isEnabled());
        BackOffice.sync(app);
        Customer customer = Customer.Get(app, "f1000000-0000-4000-8000-000000000001");
        BillType cashSale = BillType.Get(app, "b1000000-0000-4000-8000-000000000001");
        Bill bill = new Bill();
        bill.Header.TypeGuid = cashSale.btGuid;
        bill.Header.CustomerGuid = customer.CustomerGuid;
        bill.Header.PayType = BillHeader.PayTypes.Debt;
        bill.Header.CurrencyValue = 1;
        // An unsynced debt sale of 2 units at 10, total 20, whose bill type's last number is then
        // moved to 101.
        bill.Header.Total = 20;
        BillItem cola = new BillItem();
        cola.Guid = UUID.randomUUID().toString();
        cola.ParentGuid = bill.Header.Guid;
        cola.ItemProduct = Product.Get(app, "a2000000-0000-4000-8000-000000000001");
        cola.MatGuid = cola.ItemProduct.MaterialGuid;
        cola.setQty(2);
        cola.Price = 10;
        bill.Items.add(cola);
        GlobalClass.CurrentBill = bill;
        bill.SaveInDatabase(app);
        cashSale.LastBuNumber = 101;
        cashSale.UpdateLastNumberForBillType(app);
        Entry receipt = new Entry();
        receipt.TypeGuid = "e1000000-0000-4000-8000-000000000001";
        receipt.CustomerGuid = customer.CustomerGuid;
        // A posted receipt of 25 credit; together with the sale it moves both balances away from
        // their synced values.
        receipt.Credit = 25;
        receipt.SaveInDatabase(app);
        Entry.Post(app, receipt.Guid, true);
        assertTrue(Customer.Get(app, customer.CustomerGuid).InBalance != customer.InBalance);
        assertTrue(Customer.Get(app, customer.CustomerGuid).OutBalance != customer.OutBalance);
        Customer offline = new Customer();
        offline.Name = "Opened offline";
        offline.Area = "Centre";
        offline.Synced = false;
        offline.SaveInDatabase(app);
        // An unsynced customer whose guid is listed under the "Guids" key, the list delete_data
        // has to clear.
        app.getSharedPreferences(GlobalClass.NewCustomerGuids_key, 0).edit().putString("Guids", offline.Guid).commit();

        PrefsFragment prefs = settings(new Intent());
        assertTrue(prefs.findPreference("delete_data").isEnabled());
        click(prefs, "delete_data");
        assertEquals(app.getString(R.string.delete_data_confirmation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.delete_data_info_message), ShadowToast.getTextOfLatestToast());

        assertTrue(Bill.GetBillsList(app, false).isEmpty());
        assertTrue(Entry.GetEntriesList(app).isEmpty());
        // The bill and the receipt are gone, while the 7 statements that came from the sync stay.
        assertEquals(7, Statement.GetStatementsList(app).size()); // the synced statements stay
        // The balances come back to their values before the documents, to within 1e-9 because they
        // are doubles.
        assertEquals(customer.InBalance, Customer.Get(app, customer.CustomerGuid).InBalance, 1e-9);
        assertEquals(customer.OutBalance, Customer.Get(app, customer.CustomerGuid).OutBalance, 1e-9);
        // The bill type's last number falls back from 101 to 100 once its unsynced bill is
        // deleted.
        assertEquals(100, BillType.Get(app, cashSale.btGuid).LastBuNumber);
        // Only the synced customers remain: the offline one is deleted.
        assertEquals(5, Customer.GetCustomersList(app, null, null).size());
        assertEquals("", app.getSharedPreferences(GlobalClass.NewCustomerGuids_key, 0).getString("Guids", ""));
    }

    /** The settings screen (SetPreferenceActivity started with the intent) and its fragment. */
    public static PrefsFragment settings(Intent intent) {
        // setup runs the activity through create, start and resume, so the fragment at
        // android.R.id.content is attached and has its list view.
        SetPreferenceActivity activity = Robolectric.buildActivity(SetPreferenceActivity.class, intent).setup().get();
        return (PrefsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the preference's row in the settings list. */
    public static void click(PrefsFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // The row is found by object identity in the adapter, and the view clicked is the list's
        // child at the same index.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                // Idling runs the work the tap posted, such as dialogs and service starts, before
                // the caller checks it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        // Reached when the key has no row on this screen, for example work_online on the printing
        // screen.
        throw new AssertionError("no row " + key);
    }

    /** Picks the file by name in the restore list. */
    private static void pick(String name) {
        // The latest alert dialog must be the restore list, whose adapter items are file names
        // compared with equals.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < list.getListView().getAdapter().getCount(); i++)
            if (name.equals(list.getListView().getAdapter().getItem(i))) {
                shadowOf(list).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no file " + name);
    }

    private static View find(View view, Class<?> type) {
        // Depth-first search in child order that returns the first view of the type, or null when
        // there is none.
        if (type.isInstance(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
