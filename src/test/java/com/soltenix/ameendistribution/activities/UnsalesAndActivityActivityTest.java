/*
 * Drives the screen that records no-sale reasons and visit activities, and checks what it writes
 * to the current visit held in GlobalClass. Before each test, the back office is synced and a
 * visit is started by tapping the first customer in the list. Each test opens the reasons screen
 * from one of the visit screen's buttons through open, ticks rows with check, and stores them with
 * save, which also confirms a dialog. The tests then read GlobalClass.CurrentVisit.Details and how
 * the visit screen reacts to its buttons. After each test the install is reset, so the next test
 * starts from a fresh database.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.VisitDetail;
import com.soltenix.ameendistribution.visitOperations.VisitOperationsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** No-sale reasons and visit activities, kept on the visit. */
@RunWith(RobolectricTestRunner.class)
public class UnsalesAndActivityActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private VisitOperationsActivity visit;

    /** Starts a visit from the customer list (first customer of today's route). */
    @Before
    public void startVisit() {
        BackOffice.grantPermissions(app);
        BackOffice.sync(app);
        CustomersListActivity list = Robolectric.buildActivity(CustomersListActivity.class).setup().get();
        // Waits until the list's loading finishes and its progress field is cleared, so that row 0
        // exists before it is tapped.
        BackOffice.waitFor(() -> list.progress == null);
        ListView lv = list.findViewById(R.id.lvCustomers);
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        // The visit screen is built from the intent the list started, so it gets the customer
        // chosen by the tap.
        visit = Robolectric.buildActivity(VisitOperationsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @After
    public void leaveAFreshInstall() {
        FreshInstall.reset(app);
    }

    /** Presses the visit screen's button and opens the reasons screen it starts. */
    private UnsalesAndActivityActivity open(int button) {
        visit.findViewById(button).performClick();
        // Uses the intent the click actually started, so the reasons screen sees the same extras a
        // real launch would pass.
        Intent started = shadowOf(visit).getNextStartedActivity();
        return Robolectric.buildActivity(UnsalesAndActivityActivity.class, started).setup().get();
    }

    private static void check(UnsalesAndActivityActivity screen, int row) {
        ListView lv = screen.findViewById(R.id.listView1);
        // A click toggles the row's checked state, so calling check on a ticked row unticks it, as
        // the second test does.
        lv.performItemClick(lv.getChildAt(row), row, 0);
    }

    private static void save(UnsalesAndActivityActivity screen) {
        // Menu item 0 saves. It shows a confirmation, and its positive button commits the ticked
        // rows and the notes.
        shadowOf(screen).clickMenuItem(0);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void checkedNoSaleReasonWithNotesBecomesTheVisitsDetail() {
        UnsalesAndActivityActivity screen = open(R.id.btnUnsales);
        assertEquals(screen.getString(R.string.no_sale), screen.getTitle().toString());
        ListView lv = screen.findViewById(R.id.listView1);
        assertEquals(Arrays.asList("Enough stock", "Shop closed"), Arrays.asList(
                ((TextView) lv.getChildAt(0)).getText().toString(), ((TextView) lv.getChildAt(1)).getText().toString()));
        check(screen, 1);
        shadowOf(screen).clickMenuItem(1); // close with a ticked reason asks first
        assertEquals(screen.getString(R.string.discard_entry_confirmation), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Declining the discard confirmation must keep the screen open with the tick still in
        // place.
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.etCustomerNotes)).setText("Come back Monday");
        ((EditText) screen.findViewById(R.id.etDistributorNotes)).setText("Full shelves");
        save(screen);
        assertEquals(screen.getString(R.string.done), ShadowToast.getTextOfLatestToast());

        // Type 0 marks a no-sale reason, while activities are stored as Type 1, as the other test
        // shows. The detail is tied to the visit by its Guid and carries both notes.
        VisitDetail detail = GlobalClass.CurrentVisit.Details.get(0);
        assertEquals(1, GlobalClass.CurrentVisit.Details.size());
        assertEquals(0, detail.Type);
        assertEquals("f6000000-0000-4000-8000-000000000001", detail.ObjectGuid);
        assertEquals(GlobalClass.CurrentVisit.Guid, detail.VisitGuid);
        assertEquals("Come back Monday", detail.CustNotes);
        assertEquals("Full shelves", detail.DistNotes);
        // Saving a no-sale reason also sets the visit's temporary type to "U".
        assertEquals("U", GlobalClass.temptypeOfVisit);
        shadowOf(screen).clickMenuItem(1); // saved: close needs no confirmation
        assertTrue(screen.isFinishing());

        // Reopening the screen must restore the saved tick and notes from the visit's details.
        screen = open(R.id.btnUnsales);
        assertTrue(((ListView) screen.findViewById(R.id.listView1)).isItemChecked(1));
        assertEquals("Come back Monday", ((EditText) screen.findViewById(R.id.etCustomerNotes)).getText().toString());
    }

    @Test
    public void noSaleBlocksBillsAndIsRefusedOnceTheBillHasItems() {
        UnsalesAndActivityActivity activities = open(R.id.btnActivities);
        assertEquals(activities.getString(R.string.activities), activities.getTitle().toString());
        check(activities, 0);
        save(activities);
        visit.findViewById(R.id.btnBill).performClick(); // activities do not block a bill
        // The bill button showing its dialog, instead of a refusal toast, shows that the saved
        // activity did not block it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        UnsalesAndActivityActivity reasons = open(R.id.btnUnsales);
        check(reasons, 0);
        save(reasons);
        // One activity detail plus one no-sale detail.
        assertEquals(2, GlobalClass.CurrentVisit.Details.size());
        visit.findViewById(R.id.btnBill).performClick();
        // While a no-sale reason is saved, the bill button only shows a toast and starts nothing.
        assertEquals(visit.getString(R.string.cannot_add_invoice_with_no_sales_exists), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(visit).getNextStartedActivity());

        reasons = open(R.id.btnUnsales);
        check(reasons, 0); // unchecked again
        save(reasons);
        // Unticking and saving removes the reason's detail, which leaves only the activity, Type
        // 1.
        assertEquals(1, GlobalClass.CurrentVisit.Details.size());
        assertEquals(1, GlobalClass.CurrentVisit.Details.get(0).Type);

        GlobalClass.CurrentBill = new Bill(); // a bill under way with an item on it
        GlobalClass.CurrentBill.Items.add(new BillItem());
        visit.findViewById(R.id.btnUnsales).performClick();
        // The block also works the other way: a bill with any item stops the no-sale screen from
        // opening.
        assertEquals(visit.getString(R.string.cannot_add_no_sales_with_invoice_exists), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(visit).getNextStartedActivity());
        // CurrentBill is static state, so clearing it keeps this bill out of later tests.
        GlobalClass.CurrentBill = null;
    }
}
