package com.soltenix.ameendistribution.bill;

import android.app.AlertDialog;
import android.content.Intent;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.AfterSave;
import com.soltenix.ameendistribution.activities.BackOffice;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bill;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13: create, save and post a bill. */
@RunWith(RobolectricTestRunner.class)
public class BillActivityTest {

    @Test
    public void savedBillIsStoredPostedAndNumberedByTheBackOffice() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", true);
        Bills.addLine(bill, "M002", "4");
        assertEquals(1, GlobalClass.CurrentBill.Items.size());
        shadowOf(bill).clickMenuItem(4); // check offers
        shadowOf(bill).clickMenuItem(1); // save
        assertEquals(bill.getString(R.string.save_bill_confirmation), shadowOf((AlertDialog) BackOffice.dialog()).getMessage().toString());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        BackOffice.waitFor(() -> "toasts " + ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast() + " dialog " + BackOffice.texts(BackOffice.dialog().getWindow().getDecorView()) + Bills.reported(), () -> GlobalClass.CurrentBill.Header.IsSync || Bills.reported().length() > 0);
        assertEquals("", Bills.reported());
        Intent after = shadowOf(bill).getNextStartedActivity();
        assertEquals(AfterSave.class.getName(), after.getComponent().getClassName());
        assertEquals(bill.getString(R.string.invoice_saved), ShadowToast.getTextOfLatestToast());
        Bill saved = Bill.Get(bill, GlobalClass.CurrentBill.Header.Guid, false);
        assertNotNull(saved);
        assertEquals(201, saved.Header.Bill_Number);
        assertTrue(saved.Header.IsSync);
    }
}
