/*
 * Checks ChequeActivity through the visit screens. A cheque is entered from the visit's more
 * operations and saved after a confirmation dialog. It is then reopened from the distributor's
 * bills and payments report to be edited or deleted. Assertions read the stored Cheque, the
 * customer's balance, the statement lines and the data sent to the back office. In these tests,
 * startVisit(app, true) leads to a cheque that is sent and marked IsSync. With false, the save
 * shows the no-connection message instead. Each test ends with FreshInstall.reset.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bank;
import com.soltenix.ameendistribution.data.BillHeader;
import com.soltenix.ameendistribution.data.Cheque;
import com.soltenix.ameendistribution.data.ChequeType;
import com.soltenix.ameendistribution.data.Customer;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A cheque received. */
@RunWith(RobolectricTestRunner.class)
public class ChequeActivityTest {
    /**
     * The guid of the customer whose visits these tests run, and which the saved cheques carry.
     */
    private static final String CUSTOMER = "f1000000-0000-4000-8000-000000000001";

    @After
    public void forgetApp() {
        // Clears the app's state after each test so the next one starts from a fresh install.
        FreshInstall.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void chequeIsSavedPostedStatedAndSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChequeActivity screen = chequeScreen(VisitSteps.startVisit(app, true));
        ((Spinner) screen.findViewById(R.id.spDestination)).setSelection(1);
        ((EditText) screen.findViewById(R.id.etNumber)).setText("CH-77");
        ((EditText) screen.findViewById(R.id.etValue)).setText("250");
        ((EditText) screen.findViewById(R.id.etNotes)).setText("post-dated");
        // A due date ten days ahead passes the date check. The picked date is returned for the
        // comparisons with the stored and sent values.
        String due = pickDueDate(screen, 10);
        // Option item 1 is save, and it asks for confirmation before saving.
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(screen.getString(R.string.save_cheque_confirmation), EntryActivityTest.message());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        // After the positive button, the cheque is stored, marked synced and sent.
        assertEquals(screen.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        Cheque saved = Cheque.GetChequesList(app).get(0);
        assertEquals("CH-77", saved.Number);
        assertEquals(250.0, saved.Value, 0);
        // Destination position 1 selects the bank with this guid.
        assertEquals("b2000000-0000-4000-8000-000000000002", saved.BankGuid);
        assertEquals(due, GlobalClass.StaticCore.DateToString(saved.DueDate, "yyyy-MM-dd"));
        // InnerNumber is 1 because this is the first cheque of this fresh install.
        assertEquals(1, saved.InnerNumber);
        assertEquals(CUSTOMER, saved.CustomerGuid);
        assertTrue(saved.IsSync);
        // The 250 credit takes the customer's balance to -99.5.
        assertEquals(-99.5, Customer.Get(app, CUSTOMER).GetBalance(), 0.001);
        assertEquals(250.0, EntryActivityTest.statementLine(app, saved.Guid).Credit, 0);
        // The back office keeps the cheque under its guid, with the same number, customer and due
        // date.
        JSONObject sent = VisitSteps.saved("cheques").getJSONObject(saved.Guid);
        assertEquals("CH-77", sent.getString("Number"));
        assertEquals(CUSTOMER, sent.getString("CustomerGuid"));
        assertEquals(due, sent.getString("DueDate"));
        // After saving, AfterSave is started and the cheque screen finishes.
        assertEquals("AfterSave", VisitSteps.started(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void chequeOpenedFromTheReportIsEditedThenDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        ChequeActivity screen = chequeScreen(VisitSteps.startVisit(app, false));
        ((EditText) screen.findViewById(R.id.etNumber)).setText("CH-1");
        ((EditText) screen.findViewById(R.id.etValue)).setText("100");
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Without a connection the cheque is still stored locally, with a message that it will
        // sync when a connection is available.
        assertEquals(screen.getString(R.string.no_connection_cheque_synced_when_connection_available), ShadowToast.getTextOfLatestToast());
        assertEquals("AfterSave", VisitSteps.started(screen));
        String guid = Cheque.GetChequesList(app).get(0).Guid;
        assertEquals(169.5, totalCredit(app), 0.001); // the synced 400 row's 69.5 plus the cheque

        // Open cheque on the report row showing 100.00 loads the stored value for editing.
        ChequeActivity opened = openFromReport("100.00", "Open cheque");
        assertEquals("100.00", ((EditText) opened.findViewById(R.id.etValue)).getText().toString());
        ((EditText) opened.findViewById(R.id.etValue)).setText("120");
        opened.onOptionsItemSelected(new RoboMenuItem(1));
        // Saving an existing cheque asks the update question instead of the save question.
        assertEquals(opened.getString(R.string.update_cheque_confirmation), EntryActivityTest.message());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Cheque edited = Cheque.Get(app, guid);
        assertEquals(120.0, edited.Value, 0);
        // The edit marks the notes with (Modified) and moves the statement credit to 120. The
        // extra 20 lowers the balance to 30.5.
        assertTrue(edited.Notes.endsWith("(Modified)"));
        assertEquals(120.0, EntryActivityTest.statementLine(app, guid).Credit, 0);
        assertEquals(30.5, Customer.Get(app, CUSTOMER).GetBalance(), 0.001);
        assertEquals(189.5, totalCredit(app), 0.001); // the old 100 out, the new 120 in
        assertEquals("AfterSave", VisitSteps.started(opened));

        opened = openFromReport("120.00", "Open cheque");
        // Option item 2 deletes the cheque after a confirmation.
        opened.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(opened.getString(R.string.delete_cheque_confirmation), EntryActivityTest.message());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(opened.getString(R.string.cheque_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(opened.isFinishing());
        assertNull(Cheque.Get(app, guid));
        assertNull(EntryActivityTest.statementLine(app, guid));
        // Removing the 120 credit raises the balance from 30.5 to 150.5, and the total row goes
        // back to the synced 69.5.
        assertEquals(150.5, Customer.Get(app, CUSTOMER).GetBalance(), 0.001);
        assertEquals(69.5, totalCredit(app), 0.001);
    }

    @Test
    public void newChequeChecksItsFieldsAndConfirmsLeaving() {
        Application app = RuntimeEnvironment.getApplication();
        VisitOperationsActivity visit = VisitSteps.startVisit(app, false);
        visit.findViewById(R.id.btnMore).performClick();
        MoreVisitOperationsActivity more = VisitSteps.start(visit, MoreVisitOperationsActivity.class);
        more.findViewById(R.id.btnCheck).performClick();
        ChequeActivity screen = VisitSteps.start(more, ChequeActivity.class);
        ((EditText) screen.findViewById(R.id.etValue)).setText("0.001");
        // A value of 0.001 is refused with the cheque value message.
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(screen.getString(R.string.cheque_value), ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.etValue)).setText("10");
        // With a valid value but no number, the cheque number message is shown.
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(screen.getString(R.string.cheque_number), ShadowToast.getTextOfLatestToast());
        String today = ((EditText) screen.findViewById(R.id.etDate)).getText().toString();
        // A due date of yesterday is refused, and the date field keeps today's date.
        pickDueDate(screen, -1);
        assertEquals(screen.getString(R.string.cannot_set_previous_date), ShadowToast.getTextOfLatestToast());
        assertEquals(today, ((EditText) screen.findViewById(R.id.etDate)).getText().toString());
        // Delete on a cheque that was never saved is refused.
        screen.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(screen.getString(R.string.can_not_delete_cheque), ShadowToast.getTextOfLatestToast());

        // Option item 5 asks before leaving, and the negative button keeps the screen open.
        screen.onOptionsItemSelected(new RoboMenuItem(5));
        assertEquals(screen.getString(R.string.discard_cheque_confirmation), EntryActivityTest.message());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        // Option item 0 asks before starting a new cheque. Confirming finishes this screen and
        // starts a fresh ChequeActivity, and nothing is stored.
        screen.onOptionsItemSelected(new RoboMenuItem(0));
        assertEquals(screen.getString(R.string.new_cheque_confirmation), EntryActivityTest.message());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals("ChequeActivity", VisitSteps.started(screen));
        assertTrue(Cheque.GetChequesList(app).isEmpty());

        ChequeType.DeleteAll(app); // the back office declares no cheque types, then no banks
        more.findViewById(R.id.btnCheck).performClick();
        assertEquals(more.getString(R.string.no_checks_declared), ShadowToast.getTextOfLatestToast());
        // With no banks either, the bank message is checked with showedToast, which looks through
        // every toast shown rather than only the latest one.
        Bank.DeleteAll(app);
        more.findViewById(R.id.btnCheck).performClick();
        assertTrue(ShadowToast.showedToast(more.getString(R.string.no_bank_declared)));
        // Neither refusal starts a screen.
        assertNull(VisitSteps.started(more));
    }

    @Test
    public void savedChequeChecksChangesSyncPermissionsAndBillLink() {
        Application app = RuntimeEnvironment.getApplication();
        ChequeActivity screen = chequeScreen(VisitSteps.startVisit(app, true));
        ((EditText) screen.findViewById(R.id.etNumber)).setText("CH-9");
        ((EditText) screen.findViewById(R.id.etValue)).setText("50");
        // A synced cheque opened from the report with View cheque is view-only: its value is
        // disabled, and save and delete are refused.
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("AfterSave", VisitSteps.started(screen));
        ChequeActivity opened = openFromReport("50.00", "View cheque");
        assertFalse(opened.findViewById(R.id.etValue).isEnabled());
        opened.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(opened.getString(R.string.cannot_save_synced_cheque), ShadowToast.getTextOfLatestToast());
        opened.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(opened.getString(R.string.cannot_delete_synced_cheque), ShadowToast.getTextOfLatestToast());

        // A cheque taken with a bill's payment is linked to the bill.
        BillHeader bill = new BillHeader();
        // A bill header is stored so the cheque can be linked to it; the linked cheque is then
        // stored directly, not through the screen.
        bill.SaveInDatabase(app);
        Cheque linked = new Cheque();
        linked.ParentGuid = bill.Guid;
        linked.Number = "CH-10";
        linked.TypeGuid = "b5000000-0000-4000-8000-000000000001";
        linked.CurrencyGuid = "c1000000-0000-4000-8000-000000000001";
        linked.Value = 30;
        linked.CustomerGuid = CUSTOMER;
        linked.InnerNumber = 2;
        linked.SaveInDatabase(app);
        opened = openFromReport("30.00", "Open cheque");
        // Saving a bill-linked cheque from this screen is refused.
        opened.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(opened.getString(R.string.cheque_saved_previously), ShadowToast.getTextOfLatestToast());
        ((EditText) opened.findViewById(R.id.etValue)).setText("35");
        // After the value is changed, option item 3 shows the cheque warning dialog.
        opened.onOptionsItemSelected(new RoboMenuItem(3));
        assertEquals(opened.getString(R.string.dialog_cheque_warning), EntryActivityTest.message());
        GlobalClass.Distributor_2.CanDeleteBill = false; // back-office permissions taken away
        opened.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(opened.getString(R.string.no_permission_to_delete_cheque), ShadowToast.getTextOfLatestToast());
        GlobalClass.Distributor_2.CanDeleteBill = true;
        // With CanUpdateBill off, the linked cheque opens view-only, and its delete is refused
        // because of the bill link.
        GlobalClass.Distributor_2.CanUpdateBill = false;
        opened = openFromReport("30.00", "View cheque");
        assertFalse(opened.findViewById(R.id.etValue).isEnabled());
        opened.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(opened.getString(R.string.cannot_delete_releted_bill_cheque), ShadowToast.getTextOfLatestToast());
        // Both cheques are still stored after all the refusals.
        assertEquals(2, Cheque.GetChequesList(app).size());
    }

    /** The credit of the customer's statement total row (line type 400). */
    static double totalCredit(Application app) {
        // Returns the credit of the first row with line type 400, or NaN when there is none, which
        // fails any delta comparison.
        for (Statement s : Statement.GetStatementsListOfCust(app, CUSTOMER))
            if (s.LineType == 400)
                return s.Credit;
        return Double.NaN;
    }

    /** The main screen's bills and payments, cheques tab: the action on the row showing the value. */
    static ChequeActivity openFromReport(String value, String action) {
        // Builds the report with an empty customerGuid and moves to page 3, the cheques tab;
        // idling lets that page's fragment create its view.
        DistributorBillsAndPaymentsActivity report = Robolectric.buildActivity(DistributorBillsAndPaymentsActivity.class,
                new Intent().putExtra("customerGuid", "")).setup().get();
        report.viewPager.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        ListView rows = null;
        // Finds the cheques fragment among the report's fragments; rows stays null if that
        // fragment is not attached.
        for (android.support.v4.app.Fragment tab : report.getSupportFragmentManager().getFragments())
            if (tab instanceof DistributorChequesFragment)
                rows = tab.getView().findViewById(R.id.lvDistributorEntryItems);
        // Runs the context action on the row showing the value, then builds the ChequeActivity
        // that the action starts.
        VisitSteps.contextAction(rows, value, action);
        return VisitSteps.start(report, ChequeActivity.class);
    }

    /** From the visit to its more operations, then the cheque button. */
    static ChequeActivity chequeScreen(VisitOperationsActivity visit) {
        // The cheque button is on MoreVisitOperationsActivity, so the path goes through that
        // screen first.
        visit.findViewById(R.id.btnMore).performClick();
        MoreVisitOperationsActivity more = VisitSteps.start(visit, MoreVisitOperationsActivity.class);
        more.findViewById(R.id.btnCheck).performClick();
        return VisitSteps.start(more, ChequeActivity.class);
    }

    /** Picks a due date days from today in the date picker; returns it as yyyy-MM-dd. */
    static String pickDueDate(ChequeActivity screen, int days) {
        Calendar day = Calendar.getInstance();
        // A negative day count moves back in time, which the past-date check uses.
        day.add(Calendar.DAY_OF_MONTH, days);
        screen.findViewById(R.id.etDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) BackOffice.dialog();
        // Sets the picker's date, then confirms it with the positive button.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The date is formatted with an English locale and the yyyy-MM-dd pattern, so it compares
        // equal to the saved and sent date strings.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
    }
}
