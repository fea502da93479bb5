/*
 * Exercises the bill screen from start to finish: creating a bill for a visited customer, adding
 * lines, the checks run on save, storing the bill and posting it to the back-office replacement,
 * and adding products by barcode. Setup and shared steps come from the Bills and BackOffice
 * helpers. Bills.backOfficeWith is given pairs of JSON fragments that steer what the back office
 * answers, and Bills.reset runs after each test. On the bill screen, menu item 1 saves, item 4
 * checks offers and item 0 starts a new bill. The tests read the outcome from toasts, dialogs, the
 * next started activity and the stored bill, and several of them change GlobalClass.Distributor_2
 * flags along the way.
 */
package com.soltenix.ameendistribution.bill;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenix.ameendistribution.AddProduct.AddProductActivity;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.AfterSave;
import com.soltenix.ameendistribution.activities.BackOffice;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillHeader;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.Material.MaterialLastPrice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Create, save and post a bill. */
@RunWith(RobolectricTestRunner.class)
public class BillActivityTest {

    @After
    public void reset() {
        Bills.reset();
    }
    /**
     * The product the tests call juice. It is added as M002 and scanned by its box and can
     * barcodes below.
     */
    static final String JUICE = "a2000000-0000-4000-8000-000000000002";

    @Test
    public void savedBillIsStoredPostedAndNumberedByTheBackOffice() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", true);
        // The numbers expected below are one past the LastBuNumber values given here: 201 for
        // Number and 501 for Bill_Number.
        Bills.backOfficeWith("\"bCashBill\":false,\"LastBuNumber\":200", "\"bCashBill\":false,\"LastBuNumber\":500");
        Bills.addLine(bill, "M002", "4");
        ((EditText) Bills.tab(bill, 1).getView().findViewById(R.id.etNote)).setText("back door");
        // Without this offers check, saving stops with check_bonus, as saveChecksRunInOrder shows.
        shadowOf(bill).clickMenuItem(4); // check offers
        Bills.save(bill);
        // Waits until the background post marks the stored header as synced.
        BackOffice.waitFor(Bills::reported, () -> GlobalClass.CurrentBill.Header.IsSync);

        // After saving, the screen hands over to AfterSave and passes the bill's Guid.
        Intent after = shadowOf(bill).getNextStartedActivity();
        assertEquals(AfterSave.class.getName(), after.getComponent().getClassName());
        assertEquals(GlobalClass.CurrentBill.Header.Guid, after.getStringExtra("Guid"));
        assertEquals(bill.getString(R.string.invoice_saved), ShadowToast.getTextOfLatestToast());
        Bill saved = Bill.Get(bill, GlobalClass.CurrentBill.Header.Guid, false);
        assertEquals(201, saved.Header.Number);
        assertEquals(501, saved.Header.Bill_Number);
        assertTrue(saved.Header.IsSync);
        assertEquals("back door", saved.Header.Notes);
        assertEquals(1, saved.Items.size());
        // The 120 in stock less the 4 sold leaves 116 of the first unit.
        assertEquals(116, Product.GetStockDouble(bill, JUICE, Bills.STORE, 1), 0);
        assertEquals(1.38, MaterialLastPrice.GetMaterialLastPrice(bill, Bills.NOOR, JUICE, 1).Price, 0);
        MaterialLastPrice later = new MaterialLastPrice(); // the back office also lists a later cola sale (0.55 on 2024-06-01 synced)
        later.GUID = UUID.randomUUID().toString();
        later.CustGUID = Bills.NOOR;
        later.MatGUID = "a2000000-0000-4000-8000-000000000001";
        later.Unity = 1;
        later.Price = 0.6;
        later.Date = "2024-07-01";
        later.SaveInDatabase(bill); // as sync saves each listed row
        // The row saved here must be the one returned, ahead of the cola price the sync brought.
        assertEquals(0.6, MaterialLastPrice.GetMaterialLastPrice(bill, Bills.NOOR, later.MatGUID, 1).Price, 0);

        shadowOf(bill).clickMenuItem(1);
        // A bill that has already been posted cannot be saved again.
        assertEquals(bill.getString(R.string.cannot_sync_data_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveChecksRunInOrder() {
        Bills.sync(false);
        GlobalClass.Distributor_2.DefaultPayType = 1; // cash or debt
        // With the debt limit enforced, 4000 units push the customer over the maximum debt.
        GlobalClass.Distributor_2.NoOverTakeMaxDebit = true;
        BillActivity bill = Bills.open(Bills.chooseBillType(Bills.visit(Customer.Get(RuntimeEnvironment.getApplication(), Bills.NOOR)), "Debt sale"));
        shadowOf(bill).clickMenuItem(1);
        // The first check is for a bill with no lines.
        assertEquals(bill.getString(R.string.no_items), ShadowToast.getTextOfLatestToast());

        Bills.addLine(bill, "M002", "4000");
        shadowOf(bill).clickMenuItem(1);
        // The second check is for offers not yet checked after lines were added.
        assertEquals(bill.getString(R.string.check_bonus), ShadowToast.getTextOfLatestToast());
        shadowOf(bill).clickMenuItem(4);
        shadowOf(bill).clickMenuItem(1);
        // The third check, once offers are checked, is the debt limit.
        assertEquals(bill.getString(R.string.customer_account_over_max_debt), ShadowToast.getTextOfLatestToast());

        GlobalClass.Distributor_2.NoOverTakeMaxDebit = false;
        // Choosing cheque payment with no cheque entered is refused through a dialog, not a toast.
        Bills.tab(bill, 2).getView().findViewById(R.id.rbCheck).performClick();
        BackOffice.dialog().dismiss(); // the cheque type choice
        shadowOf(bill).clickMenuItem(1);
        assertEquals(bill.getString(R.string.no_checks), shadowOf((AlertDialog) BackOffice.dialog()).getMessage().toString());

        Bills.tab(bill, 2).getView().findViewById(R.id.rbDebt).performClick();
        Customer before = Customer.Get(bill, Bills.NOOR);
        Bills.save(bill);
        // With every check passed the bill is stored locally, and since this run is offline it is
        // not posted.
        assertTrue(BillActivity.savedInDatabase);
        assertEquals("", Bills.reported());
        Customer now = Customer.Get(bill, Bills.NOOR); // the net less the first payment, once
        // The customer's balance moves once, by the bill's net less its first payment.
        assertEquals(GlobalClass.CurrentBill.GetNet(bill) - GlobalClass.CurrentBill.Header.FirstPay,
                (now.InBalance - now.OutBalance) - (before.InBalance - before.OutBalance), 0.001);
        assertEquals(AfterSave.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
        shadowOf(bill).clickMenuItem(1);
        // Saving an already stored bill again only reports that it was saved before, or refuses
        // outright if the distributor may not update bills.
        assertEquals(bill.getString(R.string.invoice_saved_previously), ShadowToast.getTextOfLatestToast());
        GlobalClass.Distributor_2.CanUpdateBill = false;
        shadowOf(bill).clickMenuItem(1);
        assertEquals(bill.getString(R.string.no_permission_to_update_invoice), ShadowToast.getTextOfLatestToast());
        GlobalClass.Distributor_2.CanUpdateBill = true;

        BillHeader stored = Bill.Get(bill, GlobalClass.CurrentBill.Header.Guid, false).Header;
        List<String> copies = new ArrayList<>();
        // Each pass gives the same header a new Guid, so each save stores one more bill until the
        // count reaches 50.
        while (BillHeader.GetBillsCount(bill) < 50) { // the trial's limit
            copies.add(stored.Guid = UUID.randomUUID().toString());
            stored.SaveInDatabase(bill);
        }
        // The finally block deletes the copies even when an assertion fails, so the inflated count
        // does not carry into other tests.
        try {
            shadowOf(bill).clickMenuItem(0); // new bill
            BillActivity next = Bills.open(shadowOf(bill).getNextStartedActivity());
            Bills.addLine(next, "M002", "1");
            shadowOf(next).clickMenuItem(4);
            shadowOf(next).clickMenuItem(1);
            // With 50 bills stored, the new bill is refused when saved.
            assertEquals(next.getString(R.string.max_invoices_count_is_10), ShadowToast.getTextOfLatestToast());
            next.onBackPressed(); // unsaved
            assertEquals(next.getString(R.string.discard_bill_confirmation), shadowOf((AlertDialog) BackOffice.dialog()).getMessage().toString());
            // Confirming the discard finishes the screen and clears the global current bill.
            BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
            assertTrue(next.isFinishing());
            assertNull(GlobalClass.CurrentBill);
        } finally {
            for (String copy : copies)
                BillHeader.Delete(bill, copy);
        }
    }

    @Test
    public void backOfficeRefusalsAndFailuresOnPosting() {
        Bills.sync(true);
        // The back office is made to report bills that must be paid, so it refuses the posting.
        Bills.backOfficeWith("\"HasBillsMustBePaid\":false,\"TaxCode\":0,\"Latitude\":33.3152", "\"HasBillsMustBePaid\":true,\"TaxCode\":0,\"Latitude\":33.3152");
        BillActivity bill = Bills.open(Bills.chooseBillType(Bills.visit(Customer.Get(RuntimeEnvironment.getApplication(), Bills.NOOR)), "Debt sale"));
        Bills.addLine(bill, "M002", "1");
        shadowOf(bill).clickMenuItem(4);
        int bills = BillHeader.GetBillsCount(bill);
        Bills.save(bill);
        BackOffice.waitFor(() -> bill.getString(R.string.there_are_late_payments).equals(ShadowToast.getTextOfLatestToast()));
        // The count is back where it was because the refused bill is removed from the device.
        assertEquals(bills, BillHeader.GetBillsCount(bill)); // the local bill is deleted
        assertFalse(BillActivity.savedInDatabase);

        shadowOf(bill).clickMenuItem(0); // new bill, its items unsaved
        // Starting a new bill while the current one has unsaved lines asks for confirmation first.
        assertEquals(bill.getString(R.string.new_bill_confirmation), shadowOf((AlertDialog) BackOffice.dialog()).getMessage().toString());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        BillActivity next = Bills.open(shadowOf(bill).getNextStartedActivity());
        Bills.addLine(next, "M002", "1");
        shadowOf(next).clickMenuItem(4);
        // Sends posts to a port where no server answers, so posting fails for lack of a
        // connection.
        Bills.pointAt("127.0.0.1:1"); // nothing answers there
        Bills.save(next);
        String noConnection = next.getString(R.string.no_connection_invoice_will_synced_when_connection_availabl);
        BackOffice.waitFor(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
        // The save still counts: AfterSave starts and the stored header stays unsynced.
        assertEquals(AfterSave.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Bill.Get(next, GlobalClass.CurrentBill.Header.Guid, false).Header.IsSync); // kept for a later upload
    }

    @Test
    public void billOfCustomerNotOnTheBackOfficeIsNotPosted() {
        Bills.sync(true);
        // The customer's GUID in the back office's answer is swapped for another, so the back
        // office does not list this customer.
        Bills.backOfficeWith("\"CustomerGuid\":\"f1000000-0000-4000-8000-000000000001\"", "\"CustomerGuid\":\"f1000000-0000-4000-8000-0000000000ff\"");
        Customer created = Customer.Get(RuntimeEnvironment.getApplication(), Bills.NOOR);
        created.IsNewCustomer = true; // as one added on the device
        BillActivity bill = Bills.open(Bills.chooseBillType(Bills.visit(created), "Debt sale"));
        Bills.addLine(bill, "M002", "1");
        shadowOf(bill).clickMenuItem(4);
        Bills.save(bill);
        String noConnection = bill.getString(R.string.no_connection_invoice_will_synced_when_connection_availabl);
        BackOffice.waitFor(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()));
        // Both toasts appear: one that the customer is not synced, and one that the bill waits for
        // a later upload.
        assertTrue(ShadowToast.showedToast(bill.getString(R.string.no_syn_custumer)));
        assertFalse(Bill.Get(bill, GlobalClass.CurrentBill.Header.Guid, false).Header.IsSync);
    }

    @Test
    public void scannedBarcodeAddsOneOfItsUnit() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        scanWithScanner(bill, "6210000000102"); // juice, box barcode
        BillItem box = GlobalClass.CurrentBill.Items.get(0);
        assertEquals(JUICE, box.ItemProduct.MaterialGuid);
        // The box barcode adds one box, unit 2, which counts as 12 of the first unit, while the
        // items count reads 1.00.
        assertEquals(2, box.Unity);
        assertEquals(12, box.getQtyByFirstUnite(), 0);
        assertEquals(bill.getString(R.string.items_count) + ": 1.00", ((TextView) Bills.tab(bill, 1).getView().findViewById(R.id.tvItemsCount)).getText().toString());

        scanWithCamera(bill, "6210000000001"); // cola, can barcode
        assertEquals(2, GlobalClass.CurrentBill.Items.size());
        // The can barcode adds one of unit 1 as a second line.
        assertEquals(1, GlobalClass.CurrentBill.Items.get(1).getQtyByFirstUnite(), 0);
        assertEquals(1, GlobalClass.CurrentBill.Items.get(1).Unity);
    }

    @Test
    public void unknownDuplicateAndShortStockScans() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        scanWithScanner(bill, "999");
        // An unknown code typed into the scan field gives bar_code_error.
        assertEquals(bill.getString(R.string.bar_code_error), ShadowToast.getTextOfLatestToast());
        scanWithCamera(bill, "999");
        // The same unknown code from the camera gives product_not_found followed by the code, and
        // neither route adds a line.
        assertEquals(bill.getString(R.string.product_not_found) + "\n999", ShadowToast.getTextOfLatestToast());
        assertTrue(GlobalClass.CurrentBill.Items.isEmpty());

        Bills.addLine(bill, "M002", "110");
        scanWithScanner(bill, "6210000000002");
        // Scanning a product already on the bill warns of the duplicate, and the total in the
        // first unit goes from 110 to 111.
        assertTrue(ShadowToast.showedToast(bill.getString(R.string.duplicated_product)));
        assertEquals(111, GlobalClass.CurrentBill.Items.stream().mapToDouble(BillItem::getQtyByFirstUnite).sum(), 0);

        GlobalClass.Distributor_2.AddMatByBarcode = true; // the product screen opens on the scanned unit
        scanWithScanner(bill, "6210000000102");
        Intent add = shadowOf(bill).getNextStartedActivity();
        assertEquals(AddProductActivity.class.getName(), add.getComponent().getClassName());
        // With AddMatByBarcode on, the scan opens AddProductActivity on the scanned unit, 2 for
        // the box, instead of adding a line directly.
        assertEquals(2, add.getIntExtra("barcodeScanedUnit", 0));
        GlobalClass.Distributor_2.AddMatByBarcode = false;

        GlobalClass.Distributor_2.OutNegative = true; // 120 in stock, 111 on the bill
        scanWithScanner(bill, "6210000000102");
        // A box adds 12, and 111 + 12 = 123 is more than the 120 in stock, so the scan is refused
        // and the total stays at 111.
        assertEquals(bill.getString(R.string.neg_no_permissions), ShadowToast.getTextOfLatestToast());
        assertEquals(111, GlobalClass.CurrentBill.Items.stream().mapToDouble(BillItem::getQtyByFirstUnite).sum(), 0);
    }

    /** A hardware scanner types the code and a newline into the scan field. */
    static void scanWithScanner(BillActivity bill, String code) {
        ((EditText) bill.findViewById(R.id.edScanBarCode)).setText(code + "\n");
        // Runs queued main-thread work, so the scan's effect is in place before the caller checks
        // the bill.
        ShadowLooper.idleMainLooper();
    }

    /** The products tab's scan button, answered by the scanner app. */
    static void scanWithCamera(BillActivity bill, String code) {
        Bills.tab(bill, 0).getView().findViewById(R.id.btnScan).performClick();
        Intent scan = shadowOf(bill).getNextStartedActivity();
        // The button must launch the zxing scan intent. receiveResult then returns the code as
        // SCAN_RESULT with RESULT_OK, as the scanner app would.
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(bill).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        ShadowLooper.idleMainLooper();
    }

}
