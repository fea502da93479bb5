/*
 * Checks the screen shown after a save. Each test saves a bill with the bill-screen helpers and
 * builds AfterSave from the intent the save started, or opens it directly through open(). It then
 * checks the rendered bitmap, the document number, and the visit detail added for the document. It
 * also checks the menu items: print, share and close. The second test prints with Bluetooth turned
 * off and then unsupported.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.bill.Bills;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.PrintOperationTypes;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Distributor;
import com.soltenix.ameendistribution.data.VisitDetail;
import com.soltenix.ameendistribution.printing.Printing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The after-save screen: the rendered document and its print, share and close offers. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaveTest {

    @After
    public void reset() {
        Bills.reset();
    }

    @Test
    public void savedBillIsShownWithPrintShareAndClose() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        Bills.addLine(bill, "M002", "2");
        shadowOf(bill).clickMenuItem(4);
        Bills.save(bill);
        // Saving finishes the bill screen and starts AfterSave. The intent is kept so the screen
        // can be rebuilt later from saved state.
        Intent started = shadowOf(bill).getNextStartedActivity();
        assertTrue(bill.isFinishing());
        ActivityController<AfterSave> shown = Robolectric.buildActivity(AfterSave.class, started).setup();
        AfterSave after = shown.get();
        assertNotNull(after.bitmap);
        // The number is Invoice# followed by the number of the bill reloaded from the database.
        assertEquals("Invoice#" + Bill.Get(after, GlobalClass.CurrentBill.Header.Guid, false).Header.Number, after.number);
        assertEquals(3, GlobalClass.CurrentVisit.Details.get(GlobalClass.CurrentVisit.Details.size() - 1).Type); // a bill in the visit

        // Menu item 0 asks for print confirmation, and the negative button dismisses that dialog.
        shadowOf(after).clickMenuItem(0);
        assertEquals(after.getString(R.string.print_confirmation), shadowOf((AlertDialog) BackOffice.dialog()).getMessage().toString());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        shadowOf(after).clickMenuItem(1);
        Intent share = shadowOf(after).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        shown.pause().stop().restart().start().resume(); // back from the share sheet
        // Counts the visit details pointing at this document: coming back from the share sheet
        // must not add a second one.
        int details = 0;
        for (VisitDetail detail : GlobalClass.CurrentVisit.Details)
            if (after.guid.equals(detail.ObjectGuid))
                details++;
        assertEquals(1, details);

        // Rebuilt after the process was stopped, the screen brings the distributor back as saved.
        Bundle state = new Bundle();
        // The state is saved before Distributor_2 is cleared, then a second AfterSave is built
        // from it; assertSame shows the same distributor object is restored.
        shown.saveInstanceState(state);
        Distributor distributor = GlobalClass.Distributor_2;
        GlobalClass.Distributor_2 = null;
        Robolectric.buildActivity(AfterSave.class, started).setup(state);
        assertSame(distributor, GlobalClass.Distributor_2);

        // Menu item 2 closes the screen.
        shadowOf(after).clickMenuItem(2);
        assertTrue(after.isFinishing());
    }

    @Test
    public void paymentEntryAndChequeAreShownAndPrinterNeedsBluetooth() {
        // Syncs first and sets DefaultPayType 1, then opens the bill through a visit to NOOR with
        // the Debt sale bill type.
        Bills.sync(false);
        GlobalClass.Distributor_2.DefaultPayType = 1;
        BillActivity bill = Bills.open(Bills.chooseBillType(Bills.visit(Customer.Get(RuntimeEnvironment.getApplication(), Bills.NOOR)), "Debt sale"));
        Bills.addLine(bill, "M002", "2");
        View pay = Bills.tab(bill, 2).getView();
        // On the payment tab, the entry check box and the pay request button are pressed, so
        // saving also records an entry, read below as Entry_2.
        pay.findViewById(R.id.chkEntry).performClick();
        pay.findViewById(R.id.btn_PayReq).performClick();
        shadowOf(bill).clickMenuItem(4);
        Bills.save(bill);
        Bill saved = Bill.Get(bill, GlobalClass.CurrentBill.Header.Guid, false);
        // Opens AfterSave directly from the entry's guid and type, without the bill's started
        // intent.
        AfterSave entry = open(saved.Entry_2.Guid, PrintOperationTypes.entry);
        assertNotNull(entry.bitmap);
        assertEquals("Entry#" + saved.Entry_2.Number, entry.number);
        assertEquals(2, GlobalClass.CurrentVisit.Details.get(GlobalClass.CurrentVisit.Details.size() - 1).Type); // an entry in the visit
        // An unknown guid leaves the bitmap null.
        assertNull(open("no-such-guid", PrintOperationTypes.cheque).bitmap);

        // The printer model at enum index 1 is set so that the print menu reaches the Bluetooth
        // checks.
        GlobalClass.printerModel = Printing.PrinterModel.values()[1];
        try {
            // With the adapter off, print shows the not-enabled toast; once Bluetooth is marked
            // unsupported, it shows the not-supported toast.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
            shadowOf(entry).clickMenuItem(0);
            assertEquals(entry.getString(R.string.bluetooth_not_enabled), ShadowToast.getTextOfLatestToast());
            ShadowBluetoothAdapter.setIsBluetoothSupported(false);
            shadowOf(entry).clickMenuItem(0);
            assertEquals(entry.getString(R.string.bluetooth_not_supported), ShadowToast.getTextOfLatestToast());
        } finally {
            // The finally block restores the shadow adapter and the printer model so later tests
            // print as before.
            ShadowBluetoothAdapter.reset();
            GlobalClass.printerModel = Printing.PrinterModel.UNKNOWN;
        }
    }

    static AfterSave open(String guid, PrintOperationTypes type) {
        // Passes the document guid and the PrintOperationTypes value as the two extras this
        // AfterSave is built from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AfterSave.class).putExtra("Guid", guid).putExtra("PrintOperationTypes", type);
        return Robolectric.buildActivity(AfterSave.class, intent).setup().get();
    }
}
