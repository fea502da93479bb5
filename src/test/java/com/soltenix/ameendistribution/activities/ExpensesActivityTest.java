/*
 * Drives the expense screen from the main screen in Robolectric and checks what a saved expense
 * entry holds and what it sends, and how the screen guards its inputs and its leaving. Menu item 1
 * saves after a confirmation dialog, item 0 starts the next expense and item 2 leaves, each
 * answered through BackOffice's dialog helpers. Each test begins from mainScreen, which syncs the
 * app first, and forgetApp wipes the database and global state afterwards, so the tests share
 * nothing.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;
import android.widget.Spinner;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.data.Entry;
import com.soltenix.ameendistribution.data.Expenses;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An expense. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesActivityTest {

    /**
     * Runs after each test so a later test in the same JVM starts from a fresh install's database
     * and globals.
     */
    @After
    public void forgetApp() {
        FreshInstall.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void expenseIsSavedAgainstItsAccountAndSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Online, so the saved entry is expected to be sent at once and marked synced.
        MainActivity main = mainScreen(app, true);
        VisitSteps.setting(app, "transactions_by_Several_Currency", true);
        main.findViewById(R.id.btnExpense).performClick();
        ExpensesActivity screen = VisitSteps.start(main, ExpensesActivity.class);
        ((Spinner) screen.findViewById(R.id.spExpenseType)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.spCurrency)).setSelection(1);
        ((EditText) screen.findViewById(R.id.etNotes)).setText("lunch");
        ((EditText) screen.findViewById(R.id.etValue)).setText("5");
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(screen.getString(R.string.save_entry_confirmation), EntryActivityTest.message());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        assertEquals(screen.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        Entry saved = Entry.GetEntriesList(app).get(0);
        // The value 5 typed with the second currency selected is expected to be stored as a debit
        // of 7.0, not as typed.
        assertEquals(7.0, saved.Debit, 0.0001);
        assertEquals("f3000000-0000-4000-8000-000000000002", saved.CustomerGuid);
        assertEquals("e1000000-0000-4000-8000-000000000003", saved.TypeGuid);
        // The stored notes carry the picked type's name before the typed notes.
        assertEquals("Meals: lunch", saved.Notes);
        assertEquals(1, saved.Number);
        assertTrue(saved.IsSync);
        // The entry is also looked up by its Guid among what the back office stored under
        // "entries", with the debit there as the string "7.0".
        JSONObject sent = VisitSteps.saved("entries").getJSONObject(saved.Guid);
        assertEquals("7.0", sent.getString("debit"));
        assertEquals("00000000-0000-0000-0000-000000000000", sent.getString("visitGuid"));

        // Saving from the same screen again only warns with a toast, and the entry count stays at
        // 1, so one screen saves one entry.
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals(screen.getString(R.string.expense_saved_previously), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Entry.GetEntriesCount(app));

        // The next expense: the value is typed first, the type and the currency picked after it.
        screen.onOptionsItemSelected(new RoboMenuItem(0));
        // The screen started by the new-expense item, built from the intent it started.
        ExpensesActivity next = VisitSteps.start(screen, ExpensesActivity.class);
        ((EditText) next.findViewById(R.id.etValue)).setText("5");
        ((Spinner) next.findViewById(R.id.spExpenseType)).setSelection(1);
        ((Spinner) next.findViewById(R.id.spCurrency)).setSelection(1);
        next.onOptionsItemSelected(new RoboMenuItem(1));
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Typing the value before picking type and currency must give the same debit, customer and
        // type as the first order did.
        Entry second = Entry.GetEntriesList(app).get(1);
        assertEquals(7.0, second.Debit, 0.0001);
        assertEquals("f3000000-0000-4000-8000-000000000002", second.CustomerGuid);
        assertEquals("e1000000-0000-4000-8000-000000000003", second.TypeGuid);
    }

    @Test
    public void expenseChecksValueTypeAndConfirmsLeaving() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = mainScreen(app, false);
        main.findViewById(R.id.btnExpense).performClick();
        ExpensesActivity screen = VisitSteps.start(main, ExpensesActivity.class);
        // With no value typed, saving shows no confirmation dialog at all.
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        assertNull(BackOffice.dialog());
        ((EditText) screen.findViewById(R.id.etValue)).setText("0");
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(screen.getString(R.string.enter_value), ShadowToast.getTextOfLatestToast());

        screen.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(screen.getString(R.string.discard_entry_confirmation), EntryActivityTest.message());
        // Declining the leave confirmation keeps the screen open.
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        screen.onOptionsItemSelected(new RoboMenuItem(0));
        assertEquals(screen.getString(R.string.new_expense_confirmation), EntryActivityTest.message());
        // Confirming the new-expense item finishes this screen and starts another
        // ExpensesActivity.
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals("ExpensesActivity", VisitSteps.started(screen));

        // With every expense type deleted, the main screen won't open the expense screen, so it is
        // built directly.
        Expenses.DeleteAll(app);
        ExpensesActivity noTypes = Robolectric.buildActivity(ExpensesActivity.class).setup().get();
        ((EditText) noTypes.findViewById(R.id.etValue)).setText("5");
        noTypes.onOptionsItemSelected(new RoboMenuItem(1));
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(noTypes.getString(R.string.select_expense), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.btnExpense).performClick();
        assertEquals(main.getString(R.string.no_expenses_declared), ShadowToast.getTextOfLatestToast());
        assertNull(VisitSteps.started(main));
        // None of the refused saves wrote an entry.
        assertEquals(0, Entry.GetEntriesCount(app));
    }

    /**
     * Syncs the app with work_online set as given, then builds the main screen on that data.
     */
    private static MainActivity mainScreen(Application app, boolean online) {
        VisitSteps.syncedApp(app, online);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
