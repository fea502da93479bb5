/*
 * Saves bills, entries and cheques straight through the data classes, then opens the
 * bills-and-payments report and reads its five pager pages: 0 outgoing bills, 1 returns, 2
 * receipts and payments, 3 cheques, 4 a cash summary. The report is reached from the main screen,
 * from the more-visit-operations screen with a customer, or built directly with an empty
 * customerGuid. page, select and list find a page's fragment and its list, rows flattens a list's
 * data rows, and longPress and choose drive the row context menus in that order, since choose acts
 * on the menu dialog on top. Every test runs offline after a sync with no documents, and documents
 * are deleted again afterwards.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillHeader;
import com.soltenix.ameendistribution.data.BillHeader.PayTypes;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.Cheque;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Entry;
import com.soltenix.ameendistribution.data.Trip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bills and payments report (main screen → my bills; more visit operations → customer data). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h1600dp")
public class DistributorBillsAndPaymentsActivityTest {
    /**
     * Guids of the synced customers, bill types, entry types and currency used by the helpers;
     * each bill type numbers its own series, as the rows show (101, 201, 301).
     */
    static final String CUSTOMER = "f1000000-0000-4000-8000-000000000001";
    static final String OTHER_CUSTOMER = "f1000000-0000-4000-8000-000000000002";
    static final String CASH_SALE = "b1000000-0000-4000-8000-000000000001";
    static final String DEBT_SALE = "b1000000-0000-4000-8000-000000000002";
    static final String CASH_RETURN = "b1000000-0000-4000-8000-000000000003";
    static final String RECEIPT = "e1000000-0000-4000-8000-000000000001";
    static final String PAYMENT = "e1000000-0000-4000-8000-000000000002";
    static final String EXPENSE = "e1000000-0000-4000-8000-000000000003";
    static final String DINAR = "c1000000-0000-4000-8000-000000000001";
    static final String ZERO = "00000000-0000-0000-0000-000000000000";
    private Application app;

    @Before
    public void syncWithoutDocumentsAndStayOffline() {
        app = RuntimeEnvironment.getApplication();
        BackOffice.grantPermissions(app);
        // Documents are dropped before the sync as well, so none left by another test are sent up.
        dropDocuments();
        BackOffice.sync(app);
        // Offline, unsynced rows offer open and delete in their context menus; the bill test shows
        // that online they offer only view.
        GlobalClass.WorkOnline = false;
    }

    /** The app's database outlives a test in this JVM (DBAdapter keeps one static helper): no documents
     * of one test may reach another's sync. */
    @After
    public void dropDocuments() {
        BillHeader.DeleteAll(app);
        BillItem.DeleteAll(app);
        Entry.DeleteAll(app);
        Cheque.DeleteAll(app);
        GlobalClass.UpdateSetting(app);
    }

    @Test
    public void myBillsShowsEveryTabWithTotalsOfTheSavedDocuments() {
        saveBill(CASH_SALE, CUSTOMER, PayTypes.Cash, 100, 0, new Date());
        saveBill(DEBT_SALE, OTHER_CUSTOMER, PayTypes.Debt, 80, 30, new Date()); // +5% sales tax: net 84
        saveBill(CASH_RETURN, CUSTOMER, PayTypes.Cash, 20, 0, new Date());
        saveEntry(RECEIPT, 50, 0, Trip.Get(app).Guid);
        saveEntry(PAYMENT, 0, 10, Trip.Get(app).Guid);
        saveEntry(EXPENSE, 0, 5, ZERO);
        saveCheque(40);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMyBills).performClick();
        DistributorBillsAndPaymentsActivity report = Robolectric.buildActivity(DistributorBillsAndPaymentsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        assertEquals(GlobalClass.Distributor_2.getName(), ((TextView) report.findViewById(R.id.tvCustomerName)).getText().toString());
        List<String> outBills = BackOffice.texts(page(report, 0).getView());
        // Sales 184 is 100 plus the taxed 84; cash sales 130 count the 100 cash sale and the 30
        // first payment of the debt sale, leaving debit sales 84 - 30 = 54.
        assertTrue(outBills.toString(), outBills.containsAll(Arrays.asList("Sales 184.00", "Returns 20.00", "Difference 164.00",
                "Cash sales 130.00", "Debit sales 54.00", "Cheque sales 0.00")));
        // The debt sale row shows its taxed total 84 under its own number series.
        assertEquals(Arrays.asList("101 Al Noor Market Cash sale 100Dinar", "201 Green Corner Debt sale 84Dinar"), rows(page(report, 0)));

        List<String> inBills = BackOffice.texts(select(report, 1).getView());
        assertTrue(inBills.toString(), inBills.containsAll(Arrays.asList("Cash returns 20.00", "Debit returns 0.00", "Cheque returns 0.00")));
        assertEquals(Arrays.asList("301 Al Noor Market Cash return 20Dinar"), rows(page(report, 1)));

        // Received is receipts minus payments minus expenses: 50 - 10 - 5 = 35.
        assertTrue(BackOffice.texts(select(report, 2).getView()).contains("Received(Dinar):35.00"));
        // The expense row shows no customer name, as saveEntry keeps it against another account.
        assertEquals(Arrays.asList("1 Al Noor Market Receipt 50.00 Dinar", "2 Al Noor Market Payment 10.00 Dinar",
                "3 Expense 5.00 Dinar"), rows(page(report, 2)));

        // Cheques are totalled apart from cash: 40.
        assertTrue(BackOffice.texts(select(report, 3).getView()).contains("Received:40.00  Dinar"));
        assertEquals(Arrays.asList("1 Al Noor Market Cheque 40.00 Dinar"), rows(page(report, 3)));

        View summary = select(report, 4).getView();
        assertEquals("130.00", text(summary, R.id.tv_cash_sales));
        assertEquals("20.00", text(summary, R.id.tv_cash_retrun));
        // Cash difference is cash sales minus cash returns, 130 - 20 = 110; the total below adds
        // the entry difference, 110 + 35 = 145, leaving debit sales and cheques out.
        assertEquals("110.00", text(summary, R.id.tv_cash_difference));
        assertEquals("54.00", text(summary, R.id.tv_futures_sales));
        assertEquals("10.00", text(summary, R.id.tv_entry_pay));
        assertEquals("50.00", text(summary, R.id.tv_entry_catch));
        assertEquals("5.00", text(summary, R.id.tv_entry_spending));
        assertEquals("35.00", text(summary, R.id.tv_entry_diff));
        assertEquals("145.00", text(summary, R.id.tv_total));
        assertEquals("40.00", text(summary, R.id.tv_cheque_total));
        Menu menu = shadowOf(report).getOptionsMenu();
        // Opened from the main screen, menu items 0 and 5 are hidden and item 1 is shown.
        assertFalse(menu.findItem(0).isVisible());
        assertFalse(menu.findItem(5).isVisible());
        assertTrue(menu.findItem(1).isVisible());
    }

    @Test
    public void customerDataShowsOnlyTheVisitedCustomersDocuments() {
        saveBill(CASH_SALE, CUSTOMER, PayTypes.Cash, 100, 0, new Date());
        // Same type and date but for another customer, so the customer view must leave it out.
        saveBill(CASH_SALE, OTHER_CUSTOMER, PayTypes.Cash, 70, 0, new Date());
        saveCheque(40);
        // The more-visit-operations screen passes the current customer's guid as the customerGuid
        // extra.
        GlobalClass.CurrentCustomer = Customer.Get(app, CUSTOMER);
        MoreVisitOperationsActivity more = Robolectric.buildActivity(MoreVisitOperationsActivity.class).setup().get();
        more.findViewById(R.id.btnCustomerData).performClick();
        Intent started = shadowOf(more).getNextStartedActivity();
        assertEquals(CUSTOMER, started.getStringExtra("customerGuid"));
        DistributorBillsAndPaymentsActivity report = Robolectric.buildActivity(DistributorBillsAndPaymentsActivity.class, started).setup().get();

        assertEquals(report.getString(R.string.customer_data), report.getActionBar().getTitle());
        assertEquals("Al Noor Market", ((TextView) report.findViewById(R.id.tvCustomerName)).getText().toString());
        assertEquals(Arrays.asList("101 Al Noor Market Cash sale 100Dinar"), rows(page(report, 0)));
        // The header total counts only this customer's bill.
        assertTrue(BackOffice.texts(page(report, 0).getView()).contains("Sales 100.00"));
        assertEquals(Arrays.asList("1 Al Noor Market Cheque 40.00 Dinar"), rows(select(report, 3)));
        assertEquals("40.00", text(select(report, 4).getView(), R.id.tv_cheque_total));
    }

    @Test
    public void dateFilterNeedsBothDatesInOrderAndListsOnlyTheRange() {
        // Same bill type, so today's bill is numbered after the old one.
        saveBill(CASH_SALE, CUSTOMER, PayTypes.Cash, 70, 0, daysAgo(10));
        saveBill(CASH_SALE, CUSTOMER, PayTypes.Cash, 100, 0, new Date());
        Entry oldReceipt = saveEntry(RECEIPT, 50, 0, Trip.Get(app).Guid);
        // Entries and cheques take their date when saved, so the old ones are back-dated by an
        // update.
        oldReceipt.Date = daysAgo(10);
        oldReceipt.Update(app);
        saveEntry(RECEIPT, 30, 0, Trip.Get(app).Guid);
        Cheque oldCheque = saveCheque(40);
        oldCheque.Date = daysAgo(10);
        oldCheque.Update(app);
        saveCheque(15);
        DistributorBillsAndPaymentsActivity report = open("");
        Fragment bills = page(report, 0);
        assertEquals(2, rows(bills).size());

        // A missing date or a start after the end leaves the list as it was; filter still checks
        // that the dialog closes.
        filter(report, null, null);
        filter(report, null, new Date());
        filter(report, new Date(), daysAgo(1));
        assertEquals(2, rows(bills).size());

        filter(report, daysAgo(3), new Date());
        // Only today's bill, number 102, lies within the last three days.
        assertEquals(Arrays.asList("102 Al Noor Market Cash sale 100Dinar"), rows(bills));
        List<String> shown = BackOffice.texts(bills.getView());
        // The row shows 100.00, while the header's Sales still counts both bills, 70 + 100 = 170.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("100.00", "Sales 170.00")));

        Fragment payments = select(report, 2);
        // The filter is applied again after each tab switch, and each page is checked with the
        // range applied while it is selected.
        filter(report, daysAgo(3), new Date());
        assertEquals(Arrays.asList("2 Al Noor Market Receipt 30.00 Dinar"), rows(payments));
        Fragment cheques = select(report, 3);
        filter(report, daysAgo(3), new Date());
        assertEquals(Arrays.asList("2 Al Noor Market Cheque 15.00 Dinar"), rows(cheques));
    }

    @Test
    public void billRowLongPressOffersOpenViewPrintDeleteAsPermissionsAndSyncStateAllow() {
        Bill first = saveBill(CASH_SALE, CUSTOMER, PayTypes.Cash, 100, 0, new Date());
        saveBill(CASH_SALE, CUSTOMER, PayTypes.Cash, 60, 0, new Date());
        Bill synced = saveBill(DEBT_SALE, CUSTOMER, PayTypes.Debt, 40, 40, new Date());
        synced.Header.IsSync = true;
        synced.Header.Update(app);
        DistributorBillsAndPaymentsActivity report = open("");
        Fragment bills = page(report, 0);

        // An unsynced bill, offline, with update and delete allowed, offers open, print and
        // delete.
        assertEquals(Arrays.asList("Open bill 101", "Print", "Delete bill 101"), longPress(bills, 0));
        choose("Open bill 101");
        Intent opened = shadowOf(report).getNextStartedActivity();
        assertEquals(BillActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(first.Header.Guid, ((Bill) opened.getSerializableExtra("BillToLoad")).Header.Guid);
        // Opening for edit leaves out the view-only extra.
        assertFalse(opened.hasExtra("BillToLoadViewOnly"));

        // Row 2 is the synced debt sale; synced bills offer print and view only.
        assertEquals(Arrays.asList("Print", "View bill 201"), longPress(bills, 2));
        choose("View bill 201");
        opened = shadowOf(report).getNextStartedActivity();
        assertEquals(synced.Header.Guid, ((Bill) opened.getSerializableExtra("BillToLoad")).Header.Guid);
        // A view opens with the BillToLoadViewOnly extra set, here to 3.
        assertEquals(3, opened.getIntExtra("BillToLoadViewOnly", 0));
        BillActivity viewed = Robolectric.buildActivity(BillActivity.class, opened).setup().get();
        assertTrue(BackOffice.texts(viewed.getWindow().getDecorView()).containsAll(
                Arrays.asList("Al Noor Market", "Debt sale", "Payment: 40.00", "Details", "Discounts", "Target")));

        // Working online turns even an unsynced bill into view only.
        GlobalClass.WorkOnline = true;
        assertEquals(Arrays.asList("Print", "View bill 101"), longPress(bills, 0));
        GlobalClass.WorkOnline = false;
        // Without update and delete permission the same bill is view only; both flags live on the
        // static distributor and are restored for the rest of this test and for later ones.
        GlobalClass.Distributor_2.CanUpdateBill = false;
        GlobalClass.Distributor_2.CanDeleteBill = false;
        assertEquals(Arrays.asList("Print", "View bill 101"), longPress(bills, 0));
        GlobalClass.Distributor_2.CanUpdateBill = true;
        GlobalClass.Distributor_2.CanDeleteBill = true;

        longPress(bills, 0);
        choose("Print");
        // Print asks for confirmation first; the negative button cancels it.
        assertEquals(report.getString(R.string.print_confirmation), shadowOf((AlertDialog) BackOffice.dialog()).getMessage().toString());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);

        longPress(bills, 0);
        choose("Delete bill 101");
        ((MaterialDialog) BackOffice.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deletion is confirmed in a MaterialDialog; idling lets the list refresh.
        ShadowLooper.idleMainLooper();
        // The remaining cash sale moves from 102 to 101, and the debt sale shows its taxed total,
        // 40 plus 5% = 42.
        assertEquals(Arrays.asList("101 Al Noor Market Cash sale 60Dinar", "201 Al Noor Market Debt sale 42Dinar"), rows(bills));
        // The type's last number is lowered too, so the next cash sale is numbered 102 again.
        assertEquals(101, BillType.Get(app, CASH_SALE).LastBuNumber);
        assertTrue(Bill.GetBillsList(app, false).stream().noneMatch(b -> b.Header.Guid.equals(first.Header.Guid)));
    }

    @Test
    public void returnRowDeleteRenumbersTheLaterReturns() {
        Bill first = saveBill(CASH_RETURN, CUSTOMER, PayTypes.Cash, 20, 0, new Date());
        saveBill(CASH_RETURN, CUSTOMER, PayTypes.Cash, 30, 0, new Date());
        DistributorBillsAndPaymentsActivity report = open("");
        Fragment returns = select(report, 1);
        assertEquals(Arrays.asList("301 Al Noor Market Cash return 20Dinar", "302 Al Noor Market Cash return 30Dinar"), rows(returns));

        assertEquals(Arrays.asList("Open bill 301", "Print", "Delete bill 301"), longPress(returns, 0));
        choose("Delete bill 301");
        ((MaterialDialog) BackOffice.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting return 301 renumbers 302 to 301 and lowers both the type's last number and the
        // header total, to 30.
        assertEquals(Arrays.asList("301 Al Noor Market Cash return 30Dinar"), rows(returns));
        assertEquals(301, BillType.Get(app, CASH_RETURN).LastBuNumber);
        assertTrue(BackOffice.texts(returns.getView()).contains("Returns 30.00"));
        assertTrue(Bill.GetBillsList(app, false).stream().noneMatch(b -> b.Header.Guid.equals(first.Header.Guid)));
    }

    @Test
    public void paymentAndChequeRowsOpenPrintOrDeleteAndRenumber() {
        Entry receipt = saveEntry(RECEIPT, 50, 0, Trip.Get(app).Guid);
        Entry payment = saveEntry(PAYMENT, 0, 10, Trip.Get(app).Guid);
        // A debt sale with a first payment of 25; the receipt saved next is tied to it through
        // ParentGuid.
        Bill bill = saveBill(DEBT_SALE, CUSTOMER, PayTypes.Debt, 100, 25, new Date());
        Entry firstPay = saveEntry(RECEIPT, 25, 0, Trip.Get(app).Guid);
        firstPay.ParentGuid = bill.Header.Guid;
        firstPay.Update(app);
        Cheque cheque = saveCheque(40);
        Cheque second = saveCheque(15);
        DistributorBillsAndPaymentsActivity report = open("");

        Fragment payments = select(report, 2);
        // Entry 1 is the plain receipt, offering open, print and delete.
        assertEquals(Arrays.asList("Open entry 1", "Print entry 1", "Delete entry 1"), longPress(payments, 0));
        choose("Open entry 1");
        Intent opened = shadowOf(report).getNextStartedActivity();
        assertEquals(EntryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(receipt.Guid, ((Entry) opened.getSerializableExtra("EntryToLoad")).Guid);
        // The entry screen also gets the entry's customer guid.
        assertEquals(CUSTOMER, opened.getStringExtra("CustomerGuid"));
        longPress(payments, 0);
        choose("Print entry 1");
        // The print confirmation here is a dialog holding the confirmation message, dismissed
        // without printing.
        assertTrue(BackOffice.texts(BackOffice.dialog().getWindow().getDecorView()).contains(report.getString(R.string.print_confirmation)));
        BackOffice.dialog().dismiss();
        GlobalClass.Distributor_2.CanUpdateBill = false;
        // Without update permission the receipt tied to the bill (entry 3) offers view and print
        // only, while entry 1 keeps delete but views instead of opens.
        assertEquals(Arrays.asList("View entry 3", "Print entry 3"), longPress(payments, 2));
        assertEquals(Arrays.asList("View entry 1", "Print entry 1", "Delete entry 1"), longPress(payments, 0));
        GlobalClass.Distributor_2.CanUpdateBill = true;
        // choose acts on the menu still open from the long-press just above.
        choose("Delete entry 1");
        ((MaterialDialog) BackOffice.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting entry 1 renumbers the rest: the payment becomes 1 and the bill's receipt 2.
        assertEquals(Arrays.asList("1 Al Noor Market Payment 10.00 Dinar", "2 Al Noor Market Receipt 25.00 Dinar"), rows(payments));
        assertTrue(Entry.GetEntriesList(app).stream().noneMatch(e -> e.Guid.equals(receipt.Guid)));
        assertEquals(1, Entry.Get(app, payment.Guid).Number);

        Fragment cheques = select(report, 3);
        Dialog shown = BackOffice.dialog();
        // Child 0 is the list's header row, whose long-press opens no menu, so the dialog on top
        // is unchanged.
        list(cheques).getChildAt(0).performLongClick(); // the header row: no menu
        assertSame(shown, BackOffice.dialog());
        assertEquals(Arrays.asList("Open cheque 1", "Print cheque 1", "Delete cheque 1"), longPress(cheques, 0));
        choose("Open cheque 1");
        opened = shadowOf(report).getNextStartedActivity();
        assertEquals(ChequeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(cheque.Guid, ((Cheque) opened.getSerializableExtra("ChequeToLoad")).Guid);
        longPress(cheques, 0);
        choose("Delete cheque 1");
        ((MaterialDialog) BackOffice.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting cheque 1 renumbers the second cheque to 1.
        assertEquals(Arrays.asList("1 Al Noor Market Cheque 15.00 Dinar"), rows(cheques));
        assertTrue(Cheque.GetChequesList(app).stream().noneMatch(c -> c.Guid.equals(cheque.Guid)));
        Cheque renumbered = Cheque.Get(app, second.Guid);
        assertEquals(1, renumbered.InnerNumber);
        renumbered.IsSync = true;
        renumbered.Update(app);
        // Once synced, the cheque offers view and print only; reselecting the tab rebuilds the
        // page from storage.
        assertEquals(Arrays.asList("View cheque 1", "Print cheque 1"), longPress(select(report, 3), 0));
    }

    /** Long-presses a data row of the fragment's list and returns the context menu's items. */
    private static List<String> longPress(Fragment f, int row) {
        ListView lv = list(f);
        // Idling lets the list lay out its rows as children first.
        ShadowLooper.idleMainLooper();
        // Converts the data row to a child index: with 1 header, row 2 and nothing scrolled, child
        // 1 + 2 - 0 = 3.
        lv.getChildAt(lv.getHeaderViewsCount() + row - lv.getFirstVisiblePosition()).performLongClick();
        ListView menu = ((AlertDialog) BackOffice.dialog()).getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            items.add(String.valueOf(menu.getAdapter().getItem(i)));
        return items;
    }

    /** Picks an item of the context menu on top. */
    private static void choose(String item) {
        ListView menu = ((AlertDialog) BackOffice.dialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (String.valueOf(menu.getAdapter().getItem(i)).equals(item)) {
                // Idling runs whatever the item posts, such as the next dialog.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, menu.getAdapter().getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        // Fails the test naming the missing item.
        throw new AssertionError("no menu item " + item);
    }

    private static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }

    /** Menu filter: picks the given dates (null: not picked) and presses the filter button. */
    private static void filter(DistributorBillsAndPaymentsActivity a, Date from, Date to) {
        // Menu item 5 opens the date filter dialog.
        shadowOf(a).clickMenuItem(5);
        AlertDialog dialog = (AlertDialog) BackOffice.dialog();
        View view = dialog.getWindow().getDecorView();
        pick(view, R.id.btnFrom, from);
        pick(view, R.id.btnTo, to);
        view.findViewById(R.id.btnfilter).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog closes on filter whether or not the dates were accepted.
        assertFalse(dialog.isShowing());
    }

    private static void pick(View filterDialog, int button, Date date) {
        // A null date leaves that button unpicked.
        if (date == null)
            return;
        filterDialog.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) BackOffice.dialog();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar months are zero-based, which is what DatePickerDialog.updateDate takes.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Built with an empty customerGuid, under which these tests see every customer's documents.
     */
    private DistributorBillsAndPaymentsActivity open(String customerGuid) {
        return Robolectric.buildActivity(DistributorBillsAndPaymentsActivity.class,
                new Intent(app, DistributorBillsAndPaymentsActivity.class).putExtra("customerGuid", customerGuid)).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The pager's fragment at a page, as the activity itself looks it up. */
    private static Fragment page(DistributorBillsAndPaymentsActivity a, int index) {
        // instantiateItem hands back the fragment the pager already holds for that position.
        return (Fragment) a.viewPager.getAdapter().instantiateItem(a.viewPager, index);
    }

    private static Fragment select(DistributorBillsAndPaymentsActivity a, int tab) {
        // Pages are switched through the action bar's navigation tabs; idling lets the pager
        // follow.
        a.getActionBar().setSelectedNavigationItem(tab);
        ShadowLooper.idleMainLooper();
        return page(a, tab);
    }

    private static ListView list(Fragment f) {
        View v = f.getView().findViewById(R.id.lvDistributorBillItems);
        // Bill pages hold lvDistributorBillItems; the entry and cheque pages hold
        // lvDistributorEntryItems.
        return (ListView) (v != null ? v : f.getView().findViewById(R.id.lvDistributorEntryItems));
    }

    /** The list's data rows as shown: number, customer, type, value and currency (date and blank notes left out). */
    private static List<String> rows(Fragment f) {
        ListView lv = list(f);
        String today = GlobalClass.StaticCore.DateToString(new Date(), "yyyy-MM-dd");
        List<String> out = new ArrayList<>();
        // Header and footer rows are skipped so only data rows are returned.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            List<String> cells = BackOffice.texts(lv.getAdapter().getView(i, null, lv));
            // Only the first cell equal to today's date is dropped, so rows dated earlier keep
            // their date.
            cells.remove(today);
            out.add(String.join(" ", cells));
        }
        return out;
    }

    private Bill saveBill(String type, String customer, PayTypes payType, double total, double firstPay, Date date) {
        Bill bill = new Bill();
        // The new bill is also set as the global current bill before it is saved.
        GlobalClass.CurrentBill = bill;
        bill.Type = BillType.Get(app, type);
        bill.Header.TypeGuid = type;
        // Numbers come from the bill type as the app issues them, giving the 101, 102 series seen
        // in the rows.
        bill.Header.Number = bill.Type.GetNewNumber(app);
        bill.Header.CustomerGuid = customer;
        bill.Header.Date = date;
        bill.Header.PayType = payType;
        bill.Header.Total = total;
        bill.Header.FirstPay = firstPay;
        bill.Header.CurrencyGUID = DINAR;
        bill.Header.CurrencyValue = 1;
        // Fails at once if the save is refused.
        assertTrue(bill.SaveInDatabase(app));
        return bill;
    }

    private Entry saveEntry(String type, double credit, double debit, String trip) {
        // An entry saved with ZERO as its trip is kept against the f3 guid rather than CUSTOMER;
        // the expense row in the first test shows no customer name.
        Entry e = new Entry(UUID.randomUUID().toString(), trip, type, Entry.GetNewNumber(app), trip.equals(ZERO) ? "f3000000-0000-4000-8000-000000000001" : CUSTOMER,
                new Date(), "", debit, credit, false, "", false, DINAR, 1, null, ZERO);
        assertTrue(e.SaveInDatabase(app));
        // Posted right after saving.
        Entry.Post(app, e.Guid, true);
        return e;
    }

    private Cheque saveCheque(double value) {
        Cheque c = new Cheque();
        c.TypeGuid = "b5000000-0000-4000-8000-000000000001";
        c.Number = "CH-1";
        c.Value = value;
        c.CurrencyGuid = DINAR;
        // InnerNumber is the number shown in the cheque rows, 1 then 2.
        c.InnerNumber = Cheque.GetNewNumber_Cheque(app);
        c.CustomerGuid = CUSTOMER;
        // The cheque takes the customer's account.
        c.AccountGuid = Customer.Get(app, CUSTOMER).AccountGuid;
        assertTrue(c.SaveInDatabase(app));
        Cheque.Post(app, c.Guid, true);
        return c;
    }
}
