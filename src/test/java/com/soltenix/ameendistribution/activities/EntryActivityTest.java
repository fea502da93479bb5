/*
 * Tests the payment and receipt entry screen, both inside a customer visit and when it is reopened
 * from the bills-and-payments report. Each test checks the saved Entry, the customer's balance,
 * the matching statement line and what the back office holds. The tests share static helpers:
 * newEntry opens the screen from a visit and presses save, openFromReport runs a row action on the
 * report's payments tab, message reads the shown dialog's text, and statementLine finds an entry's
 * line in the customer's statement. The worked balances start from the customer's 150.50.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.bill.Bills;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.AmeenOption;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Entry;
import com.soltenix.ameendistribution.data.EntryType;
import com.soltenix.ameendistribution.data.Statement;
import com.soltenix.ameendistribution.visitOperations.VisitOperationsActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A payment or receipt entry. */
@RunWith(RobolectricTestRunner.class)
public class EntryActivityTest {
    /**
     * This is the customer of the visits started here. The balance and statement checks read this
     * customer.
     */
    private static final String CUSTOMER = "f1000000-0000-4000-8000-000000000001";

    @After
    public void forgetApp() {
        // The reset runs after every test because the tests change GlobalClass statics such as
        // Distributor_2 and CurrentCustomer, as well as stored data.
        FreshInstall.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void receiptIsSavedPostedStatedAndSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With true, the save reaches the back office: the entry comes back with IsSync set and
        // appears among the saved entries, unlike the tests that pass false.
        VisitOperationsActivity visit = VisitSteps.startVisit(app, true);
        visit.findViewById(R.id.btnEntry).performClick();
        EntryActivity screen = VisitSteps.start(visit, EntryActivity.class);
        assertTrue(BackOffice.texts(screen.getWindow().getDecorView()).contains("Balance: 150.50 Dinar"));
        ((EditText) screen.findViewById(R.id.etValue)).setText("40");
        ((EditText) screen.findViewById(R.id.etNotes)).setText("cash");
        // Menu item 1 saves, but only after a confirmation dialog is accepted.
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(screen.getString(R.string.save_entry_confirmation), message());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        // The receipt of 40 is entry number 1 of the current visit. It takes the balance from
        // 150.50 to 110.50 and adds a statement line with credit 40.
        assertEquals(screen.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        Entry saved = Entry.GetEntriesList(app).get(0);
        assertEquals(40.0, saved.Credit, 0);
        assertEquals(1, saved.Number);
        assertEquals(GlobalClass.CurrentVisit.Guid, saved.VisitGuid);
        assertTrue(saved.IsSync);
        assertEquals(110.5, Customer.Get(app, CUSTOMER).GetBalance(), 0.001);
        assertEquals(40.0, statementLine(app, saved.Guid).Credit, 0);
        // The back office stores the credit as the string "40.0" and marks the entry Generated.
        JSONObject sent = VisitSteps.saved("entries").getJSONObject(saved.Guid);
        assertEquals("40.0", sent.getString("credit"));
        assertTrue(sent.getBoolean("Generated"));
        // After the save, the screen finishes and starts AfterSave with the new entry's guid.
        AfterSave after = VisitSteps.start(screen, AfterSave.class);
        assertTrue(screen.isFinishing());
        assertEquals(saved.Guid, after.guid);
    }

    @Test
    public void receiptInAnotherCurrencyIsStatedInTheDefaultCurrency() {
        Application app = RuntimeEnvironment.getApplication();
        VisitOperationsActivity visit = Bills.startVisit(CUSTOMER, false);
        // The setting is turned on after the visit starts and before the entry screen opens, so
        // the screen offers the currency spinner.
        VisitSteps.setting(app, "transactions_by_Several_Currency", true);
        visit.findViewById(R.id.btnEntry).performClick();
        EntryActivity screen = VisitSteps.start(visit, EntryActivity.class);
        ((Spinner) screen.findViewById(R.id.spCurrency)).setSelection(1); // Dollar, rate 1.4
        ((EditText) screen.findViewById(R.id.etValue)).setText("10");
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        String guid = Entry.GetEntriesList(app).get(0).Guid;
        // 10 dollars at rate 1.4 count as 14 in the default currency, so the statement credit is
        // 14 and the balance is 150.50 − 14 = 136.50.
        assertEquals(136.5, Customer.Get(app, CUSTOMER).GetBalance(), 0.001);
        assertEquals(14.0, statementLine(app, guid).Credit, 0.001);
    }

    @Test
    public void entryOpenedFromTheReportIsEditedThenDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        VisitOperationsActivity visit = VisitSteps.startVisit(app, false);
        // In an offline visit the save stores the entry, shows the no-connection toast and still
        // moves on to AfterSave.
        EntryActivity screen = newEntry(visit, "40");
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.no_connection_entry_synced_when_connection_available), ShadowToast.getTextOfLatestToast());
        assertEquals("AfterSave", VisitSteps.started(screen));
        String guid = Entry.GetEntriesList(app).get(0).Guid;

        // In this test the stored entry's row offers "Open entry 1", and the screen opens with its
        // value in two decimals.
        EntryActivity opened = openFromReport("40.00", "Open entry 1");
        assertEquals("40.00", ((EditText) opened.findViewById(R.id.etValue)).getText().toString());
        ((EditText) opened.findViewById(R.id.etValue)).setText("60");
        opened.onOptionsItemSelected(new RoboMenuItem(1));
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Entry edited = Entry.Get(app, guid);
        assertEquals(60.0, edited.Credit, 0);
        // Editing tags the notes with the "modified" suffix and replaces the statement credit with
        // 60. The balance becomes 150.50 − 60 = 90.50, not 150.50 − 40 − 60.
        assertTrue(edited.Notes.endsWith(app.getString(R.string.modified)));
        assertEquals(60.0, statementLine(app, guid).Credit, 0);
        assertEquals(90.5, Customer.Get(app, CUSTOMER).GetBalance(), 0.001);
        assertEquals("AfterSave", VisitSteps.started(opened));

        VisitSteps.setOnline(app, true);
        // Once online, the row offers "View entry 1". Menu item 2 deletes after confirmation,
        // which removes the entry and its statement line, restores the 150.50 balance and finishes
        // the screen.
        opened = openFromReport("60.00", "View entry 1");
        opened.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(opened.getString(R.string.delete_entry_confirmation), message());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(opened.getString(R.string.entry_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(opened.isFinishing());
        assertTrue(Entry.GetEntriesList(app).isEmpty());
        assertNull(statementLine(app, guid));
        assertEquals(150.5, Customer.Get(app, CUSTOMER).GetBalance(), 0.001);
        assertFalse(VisitSteps.saved("entries").has(guid));
    }

    @Test
    public void entryScreenOpensOnlyWithCustomerTypesAndBeforeTheStopDate() {
        Application app = RuntimeEnvironment.getApplication();
        VisitOperationsActivity visit = VisitSteps.startVisit(app, false);
        // The back office's stop date lies ahead.
        AmeenOption.Delete(app, AmeenOption.KEY_AmnCfg_StopDate);
        AmeenOption stop = new AmeenOption();
        stop.Name = AmeenOption.KEY_AmnCfg_StopDate;
        stop.Value = "2099-01-01";
        stop.SaveInDatabase(app);
        // With this stop date stored, the entry button only toasts error_stop_date and starts no
        // screen.
        visit.findViewById(R.id.btnEntry).performClick();
        assertEquals(visit.getString(R.string.error_stop_date), ShadowToast.getTextOfLatestToast());
        assertNull(VisitSteps.started(visit));

        EntryType.DeleteAll(app); // the back office declares no entry types
        // With no entry types stored, the button toasts no_entries_declared.
        visit.findViewById(R.id.btnEntry).performClick();
        assertEquals(visit.getString(R.string.no_entries_declared), ShadowToast.getTextOfLatestToast());

        GlobalClass.CurrentCustomer = null; // the visit lost its customer
        // Without a current customer, the button toasts and finishes the visit screen itself, and
        // still starts nothing.
        visit.findViewById(R.id.btnEntry).performClick();
        assertEquals(visit.getString(R.string.error_current_customer), ShadowToast.getTextOfLatestToast());
        assertTrue(visit.isFinishing());
        assertNull(VisitSteps.started(visit));
    }

    @Test
    public void newEntryChecksValueDebtTrialLimitAndConfirmsLeaving() {
        Application app = RuntimeEnvironment.getApplication();
        VisitOperationsActivity visit = VisitSteps.startVisit(app, false);
        // A value of 0.001 is refused as if no value had been entered.
        EntryActivity screen = newEntry(visit, "0.001");
        assertEquals(screen.getString(R.string.enter_value), ShadowToast.getTextOfLatestToast());

        GlobalClass.Distributor_2.NoOverTakeMaxDebit = true; // back-office option: no payment beyond MaxDebt
        ((Spinner) screen.findViewById(R.id.spEntryType)).setSelection(1);
        ((EditText) screen.findViewById(R.id.etValue)).setText("5200");
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(screen.getString(R.string.customer_account_over_max_debt), ShadowToast.getTextOfLatestToast());

        // Ten stored entries reach the trial limit, so a valid value of 100 is still refused.
        for (int i = 0; i < 10; i++) // ten entries stored already: the trial version's limit
            new Entry().SaveInDatabase(app);
        ((EditText) screen.findViewById(R.id.etValue)).setText("100");
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(screen.getString(R.string.max_entry_count_is_10), ShadowToast.getTextOfLatestToast());

        // Menu item 5 asks before discarding, and the negative button keeps the screen open. Menu
        // item 0 asks before starting a new entry, and the positive button finishes this screen
        // and starts another EntryActivity.
        screen.onOptionsItemSelected(new RoboMenuItem(5));
        assertEquals(screen.getString(R.string.discard_entry_confirmation), message());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        screen.onOptionsItemSelected(new RoboMenuItem(0));
        assertEquals(screen.getString(R.string.new_entry_confirmation), message());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals("EntryActivity", VisitSteps.started(screen));
        // The count is still the ten blank entries, so none of the refused or abandoned saves
        // stored anything.
        assertEquals(10, Entry.GetEntriesCount(app));
    }

    @Test
    public void loadedEntryChecksChangesPermissionsVisitAndSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        VisitOperationsActivity visit = VisitSteps.startVisit(app, false);
        newEntry(visit, "40");
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("AfterSave", VisitSteps.started(visit));
        EntryActivity opened = openFromReport("40.00", "Open entry 1");
        // Saving a loaded entry that has no changes only toasts entry_saved_previously.
        opened.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(opened.getString(R.string.entry_saved_previously), ShadowToast.getTextOfLatestToast());
        GlobalClass.Distributor_2.CanUpdateBill = false; // back-office permissions taken away
        GlobalClass.Distributor_2.CanDeleteBill = false;
        ((EditText) opened.findViewById(R.id.etValue)).setText("50");
        // With the permissions removed, both the update and the delete are refused, and the stored
        // credit stays 40.
        opened.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(opened.getString(R.string.no_permission_to_update_entry), ShadowToast.getTextOfLatestToast());
        opened.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(opened.getString(R.string.no_permission_to_delete_entry), ShadowToast.getTextOfLatestToast());
        assertEquals(40.0, Entry.GetEntriesList(app).get(0).Credit, 0);
        GlobalClass.Distributor_2.CanUpdateBill = true; // given back: half a unit more, then a note
        ((EditText) opened.findViewById(R.id.etValue)).setText("40.5");
        // The changed value raises a dialog (its failing message is the latest toast). The
        // negative button cancels it, and the save that follows, after a note is added, stores
        // both the value and the note.
        opened.onOptionsItemSelected(new RoboMenuItem(1));
        assertTrue(ShadowToast.getTextOfLatestToast(), BackOffice.dialog().isShowing());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        ((EditText) opened.findViewById(R.id.etNotes)).setText("paid in cash");
        opened.onOptionsItemSelected(new RoboMenuItem(1));
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Entry edited = Entry.GetEntriesList(app).get(0);
        assertEquals(40.5, edited.Credit, 0);
        assertTrue(edited.Notes, edited.Notes.startsWith("paid in cash"));

        // An expense belongs to no visit: while this visit runs it can't be changed here.
        GlobalClass.UpdateSetting(app);
        ExpensesActivity expense = Robolectric.buildActivity(ExpensesActivity.class).setup().get();
        ((EditText) expense.findViewById(R.id.etValue)).setText("7");
        expense.onOptionsItemSelected(new RoboMenuItem(1));
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The expense is stored as entry 2. Editing it from the report while this visit runs is
        // refused with visit_crached.
        opened = openFromReport("7.00", "Open entry 2");
        ((EditText) opened.findViewById(R.id.etValue)).setText("8");
        opened.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(opened.getString(R.string.visit_crached), ShadowToast.getTextOfLatestToast());

        VisitSteps.setOnline(app, true);
        opened = openFromReport("40.50", "View entry 1");
        ((EditText) opened.findViewById(R.id.etValue)).setText("50");
        opened.onOptionsItemSelected(new RoboMenuItem(1));
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("AfterSave", VisitSteps.started(opened));
        String guid = Entry.GetEntriesList(app).get(0).Guid;
        assertEquals("50.0", VisitSteps.saved("entries").getJSONObject(guid).getString("credit"));
        opened = openFromReport("50.00", "View entry 1");
        // Once synced, the entry can be neither saved nor deleted here, and both entries remain.
        opened.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(opened.getString(R.string.cannot_save_synced_entry), ShadowToast.getTextOfLatestToast());
        opened.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(opened.getString(R.string.cannot_delete_synced_entry), ShadowToast.getTextOfLatestToast());
        assertEquals(2, Entry.GetEntriesCount(app));
    }

    /** Opens the entry screen from the visit and types the value, then presses save. */
    static EntryActivity newEntry(VisitOperationsActivity visit, String value) {
        visit.findViewById(R.id.btnEntry).performClick();
        EntryActivity screen = VisitSteps.start(visit, EntryActivity.class);
        ((EditText) screen.findViewById(R.id.etValue)).setText(value);
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        return screen;
    }

    /** The main screen's bills and payments, payments tab: the action on the row showing the value. */
    static EntryActivity openFromReport(String value, String action) {
        // Page 2 of the pager is the payments tab. Idling the main looper lets the list fill
        // before its row is searched.
        DistributorBillsAndPaymentsActivity report = Robolectric.buildActivity(DistributorBillsAndPaymentsActivity.class,
                new Intent().putExtra("customerGuid", "")).setup().get();
        report.viewPager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        VisitSteps.contextAction((ListView) report.findViewById(R.id.lvDistributorEntryItems), value, action);
        return VisitSteps.start(report, EntryActivity.class);
    }

    static String message() {
        return ((android.widget.TextView) BackOffice.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    static Statement statementLine(Application app, String guid) {
        // Looks through the customer's statement for the line with the entry's guid, and returns
        // null when the entry has none, for example after it is deleted.
        for (Statement s : Statement.GetStatementsListOfCust(app, CUSTOMER))
            if (guid.equals(s.Guid))
                return s;
        return null;
    }
}
