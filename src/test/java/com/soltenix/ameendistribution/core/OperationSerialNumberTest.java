/*
 * Robolectric tests of serial numbers on bill lines. Each test adds a serial-tracked product
 * through phones, then either ticks serials in the choice dialog with tick or types them with
 * typeSerials, and checks what reaches GlobalClass.CurrentBill, the local serial list and the back
 * office. The tests share static state such as GlobalClass.CurrentBill and
 * GlobalClass.TypeOfSerialNumber, so reset clears bill state after each test and
 * typedSerialsAreChecked puts the serial type back in finally. Order matters: phones must press OK
 * and idle the looper before tick or typeSerials, because those two act on whatever dialog is on
 * top.
 */
package com.soltenix.ameendistribution.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.ListView;

import com.soltenix.ameendistribution.AddProduct.AddProductActivity;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.BackOffice;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.bill.Bills;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.SerialNumber;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Serial numbers of the lines of products that have them. */
@RunWith(RobolectricTestRunner.class)
public class OperationSerialNumberTest {

    /**
     * Bills.reset runs after every test, whether it passed or failed, so one test's bills don't
     * reach the next.
     */
    @After
    public void reset() {
        Bills.reset();
    }
    /**
     * Material guid the phones' serials are stored and posted under; the local stock query and the
     * server checks below both use it.
     */
    static final String PHONE = "a2000000-0000-4000-8000-000000000004";

    @Test
    public void pickedSerialsAreSavedAndPosted() throws Exception {
        // The last argument is true only in the two tests that post to the back office, and false
        // in the others.
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", true);
        phones(bill, "2");
        tick(0, 1); // X1-0001, X1-0002
        // The positive button confirms the ticked serials, and only then does the bill get its
        // first line carrying them.
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        BillItem line = GlobalClass.CurrentBill.Items.get(0);
        assertEquals(serials("X1-0001", "X1-0002"), numbers(line.serialNumbers));

        Bills.save(bill);
        // Posting runs in the background, so the checks below wait until the back office has
        // reported and the header is marked synced.
        BackOffice.waitFor(Bills::reported, () -> GlobalClass.CurrentBill.Header.IsSync);
        List<String> inStock = new ArrayList<>();
        for (SerialNumber serial : SerialNumber.GetSerialNumberByProduct(bill, PHONE))
            inStock.add(serial.getSerialNo());
        // Of the three serials in stock only X1-0003 is still listed on the device; the two sold
        // ones are gone.
        assertEquals(serials("X1-0003"), inStock);
        // Reads the back office's own serial list over HTTP: a sold serial is posted with Qty 0,
        // and an unsold one keeps Qty 1.
        String onServer = get("GetDistributorMatsSerialNumbers?dbName=AmeenDemo&distributorGuid=d1000000-0000-4000-8000-000000000001");
        assertTrue(onServer, onServer.contains("\"SN\":\"X1-0001\",\"MatGuid\":\"" + PHONE + "\",\"Qty\":0"));
        assertTrue(onServer, onServer.contains("\"SN\":\"X1-0003\",\"MatGuid\":\"" + PHONE + "\",\"Qty\":1"));
    }

    @Test
    public void serialCountsAreChecked() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        // Asking for 4 units with only 3 serials in stock raises a dialog that names the available
        // count.
        AddProductActivity add = phones(bill, "4"); // 3 serials in stock
        assertTrue(BackOffice.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString(),
                BackOffice.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(bill.getString(R.string.serial_number_error3) + " 3"));
        ShadowDialog.getLatestDialog().dismiss();
        add.findViewById(R.id.btnClear).performClick();
        Bills.type(add, "2");
        add.findViewById(R.id.btnOK).performClick();
        // Ticking three serials for a quantity of two is refused with a toast, and the positive
        // button then adds no line.
        tick(0, 1, 2);
        assertEquals(bill.getString(R.string.serial_number_error1), ShadowToast.getTextOfLatestToast());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(GlobalClass.CurrentBill.Items.isEmpty());
        add.findViewById(R.id.btnOK).performClick();
        // The opposite case, one serial for two units, is refused when the dialog is confirmed;
        // the bill stays empty either way.
        tick(0);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(bill.getString(R.string.serial_number_error2), ShadowToast.getTextOfLatestToast());
        assertTrue(GlobalClass.CurrentBill.Items.isEmpty());

        add.findViewById(R.id.btnClear).performClick();
        Bills.type(add, "3");
        add.findViewById(R.id.btnOK).performClick();
        // With quantity 3 equal to the stock, ticking all three serials gives exactly one line.
        tick(0, 1, 2);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, GlobalClass.CurrentBill.Items.size());
        AddProductActivity more = Bills.tapProduct(bill, "M004"); // none left for a second line
        Bills.type(more, "1");
        more.findViewById(R.id.btnOK).performClick();
        // The refusal comes on OK, before any serial dialog opens, and the bill keeps its single
        // line.
        assertEquals(bill.getString(R.string.cannotusingserialnumber), ShadowToast.getTextOfLatestToast());
        assertEquals(1, GlobalClass.CurrentBill.Items.size());
    }

    @Test
    public void returnBillOffersTheSerialsSoldToTheCustomer() {
        BillActivity sale = Bills.open(Bills.NOOR, "Debt sale", false);
        phones(sale, "2");
        tick(1, 2); // X1-0002, X1-0003
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Bills.save(sale);
        // Opens a "Cash return" bill for the same customer by visiting them and choosing the bill
        // type.
        BillActivity ret = Bills.open(Bills.chooseBillType(Bills.visit(GlobalClass.CurrentCustomer), "Cash return"));
        phones(ret, "1");
        ListView offered = ((AlertDialog) BackOffice.dialog()).getListView();
        List<String> serials = new ArrayList<>();
        for (int i = 0; i < offered.getCount(); i++)
            serials.add(offered.getItemAtPosition(i).toString());
        // The return offers only what was sold, so X1-0001, still in stock, is absent.
        assertEquals(serials("X1-0002", "X1-0003"), serials);
    }

    @Test
    public void serialTakenMeanwhileIsRefusedOnPosting() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", true);
        // The back office gets two records for X1-0001, the first with Qty 1 and the second with
        // Qty 0; posting this bill is then expected to be refused.
        Bills.backOfficeWith("\"SN\":\"X1-0001\",\"MatGuid\":\"a2000000-0000-4000-8000-000000000004\",\"Qty\":1",
                "\"SN\":\"X1-0001\",\"MatGuid\":\"a2000000-0000-4000-8000-000000000004\",\"Qty\":0"); // sold by another van
        phones(bill, "1");
        tick(0);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Counted before saving, so the equal count afterwards shows the refused bill left no
        // header behind.
        int bills = com.soltenix.ameendistribution.data.BillHeader.GetBillsCount(bill);
        Bills.save(bill);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(BackOffice.texts(error.getWindow().getDecorView()).contains(bill.getString(R.string.serial_number_used) + " X1-0001"));
        assertEquals(bills, com.soltenix.ameendistribution.data.BillHeader.GetBillsCount(bill)); // the bill is deleted again
        assertTrue(!BillActivity.savedInDatabase);
    }

    @Test
    public void typedSerialsAreChecked() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        // Set before phones, because the kind of serial dialog opens when OK is pressed; any value
        // other than 0 left here would affect later tests.
        GlobalClass.TypeOfSerialNumber = 1; // typed or scanned, one row per unit
        try {
            AddProductActivity add = phones(bill, "2");
            // An empty second row is refused with a toast.
            typeSerials("X1-0001", "");
            assertEquals(bill.getString(R.string.serial_number_error4), ShadowToast.getTextOfLatestToast());
            // An unknown serial gets a message naming it, and no line is added.
            typeSerials("X1-0009", "X1-0002"); // the dialog opened again
            assertTrue(BackOffice.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Serial number not found: X1-0009"));
            assertTrue(GlobalClass.CurrentBill.Items.isEmpty());
            add.findViewById(R.id.btnOK).performClick();
            typeSerials("X1-0003", "X1-0001");
            // Rows may be typed in any order, and the line keeps them as typed: X1-0003 and then
            // X1-0001.
            assertEquals(serials("X1-0003", "X1-0001"), numbers(GlobalClass.CurrentBill.Items.get(0).serialNumbers));
        } finally {
            GlobalClass.TypeOfSerialNumber = 0;
        }
    }

    /** Types the serials into the rows of the typed-serials dialog on top and presses OK. */
    static void typeSerials(String... serials) {
        // Idling first lets the dialog and its adapter's edit texts exist; row i gets serials[i].
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < serials.length; i++)
            OperationSerialNumber.adapter.editTexts.get(i).setText(serials[i]);
        ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        // Idling again lets toasts and dialogs raised by OK appear before the caller's assertions.
        ShadowLooper.idleMainLooper();
    }

    /** Adds phones (serial numbers required) on the product screen and presses OK. */
    static AddProductActivity phones(BillActivity bill, String quantity) {
        // Returns the product screen so a test can clear it, retype the quantity and press OK
        // again.
        AddProductActivity add = Bills.tapProduct(bill, "M004");
        Bills.type(add, quantity);
        add.findViewById(R.id.btnOK).performClick();
        ShadowLooper.idleMainLooper();
        return add;
    }

    /** Ticks the serials at the positions in the choice list on top. */
    static void tick(int... positions) {
        // The position is also passed as the row id to performItemClick; the row view comes from
        // the adapter.
        ListView list = ((AlertDialog) BackOffice.dialog()).getListView();
        for (int position : positions)
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static List<String> serials(String... numbers) {
        // Arrays.asList gives a fixed-size list, which equals an ArrayList holding the same
        // elements in the same order, so the assertions also check order.
        return java.util.Arrays.asList(numbers);
    }

    static List<String> numbers(List<SerialNumber> serials) {
        // Keeps the line's order of serials, so comparisons with serials check order as well as
        // content.
        List<String> numbers = new ArrayList<>();
        for (SerialNumber serial : serials)
            numbers.add(serial.getSerialNo());
        return numbers;
    }

    static String get(String operation) throws Exception {
        // The "\\A" delimiter makes next() return the whole body as one token; an empty body makes
        // Scanner.next throw NoSuchElementException.
        try (InputStream in = new URL(GlobalClass.StaticCore.GetEndPointURL() + operation).openStream()) {
            return new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }
}
