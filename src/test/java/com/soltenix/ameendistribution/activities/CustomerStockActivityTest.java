/*
 * Drives the stock-taking screen of a visit under Robolectric, reaching it through InVisit from
 * the more-visit-operations screen, and checks both the local CustomerStockItem rows and, online,
 * the server's rows. Products enter the count three ways: a product group then the grid, the
 * search field then the grid, or a scanner result. Each way ends in the quantity dialog returned
 * by BackOffice.dialog(). The details page of the pager lists the counted rows, and options menu
 * item 1 saves, item 2 deletes and item 5 closes. Each test keys its storage checks on
 * GlobalClass.CurrentVisit.Guid.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.CustomerStockItem;
import com.soltenix.ameendistribution.service.DistributionServiceClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Count the customer's shelf stock (more visit operations, stock taking). */
@RunWith(RobolectricTestRunner.class)
public class CustomerStockActivityTest {
    /**
     * Barcode fed back by the scan helper; the first test expects it to pick Cola with its Pack
     * unit preselected.
     */
    private static final String COLA_PACK_BARCODE = "6210000000101";

    @Test
    public void countFromGroupsSearchAndScanThenSaveOnline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Started with true, the mode where the delete item (id 2) is absent and a save reaches
        // the server; the second test starts with false and sees the delete item.
        CustomerStockActivity stock = InVisit.open(InVisit.start(app, true), R.id.btnStockTaking, CustomerStockActivity.class);
        assertNull(shadowOf(stock).getOptionsMenu().findItem(2)); // delete only offline

        ListView groups = stock.findViewById(R.id.lvProductsGroups);
        // The group is found by its shown text, so the test does not depend on the order of the
        // groups.
        InVisit.tap(groups, BackOffice.texts(groups).indexOf("Snacks"));
        InVisit.tap((GridView) stock.findViewById(R.id.gvProducts), 0);
        Dialog quantity = BackOffice.dialog();
        assertEquals("Potato chips 50g", ((TextView) quantity.findViewById(R.id.tvProductName)).getText().toString());
        ((EditText) quantity.findViewById(R.id.etQuantity)).setText("4");
        ((Spinner) quantity.findViewById(R.id.spUnitName)).setSelection(1);
        ((EditText) quantity.findViewById(R.id.etNotes)).setText("top shelf & back");
        // OK adds the first details row: 4 of unit position 1, which for this product shows "Box"
        // and is stored as Unity 2.
        quantity.findViewById(R.id.btnOk).performClick();

        search(stock, "Cola");
        InVisit.tap((GridView) stock.findViewById(R.id.gvProducts), 0);
        // The dialog opens at 1 Can for Cola, so one press of ibAdd makes the row 2.00 Can.
        BackOffice.dialog().findViewById(R.id.ibAdd).performClick();
        BackOffice.dialog().findViewById(R.id.btnOk).performClick();

        // Scanning the same product with the pack code adds a separate row rather than merging,
        // since its unit differs.
        scan(stock, COLA_PACK_BARCODE);
        assertEquals("Pack", ((Spinner) BackOffice.dialog().findViewById(R.id.spUnitName)).getSelectedItem());
        BackOffice.dialog().findViewById(R.id.btnOk).performClick();

        // Rows come flattened four cells at a time: running number, product name, quantity with
        // two decimals, unit name.
        assertEquals(Arrays.asList("1", "Potato chips 50g", "4.00", "Box", "2", "Cola 330ml", "2.00", "Can",
                "3", "Cola 330ml", "1.00", "Pack"), detailsRows(stock));
        shadowOf(stock).clickMenuItem(1);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(stock.getString(R.string.stock_saved), ShadowToast.getTextOfLatestToast());

        List<String> stored = new ArrayList<>();
        for (CustomerStockItem item : CustomerStockItem.GetCustomerStockList(app, InVisit.CUSTOMER, GlobalClass.CurrentVisit.Guid)) {
            // Only the last two characters of the 36-character material guid are kept, enough to
            // tell chips (03) from cola (01); an empty note leaves a trailing space.
            stored.add(item.MatGuid.substring(34) + " " + item.NewQty + " " + item.Unity + " " + item.Notes);
            // An online save with the server reachable marks every stored row as synced.
            assertTrue(item.IsSync);
        }
        assertEquals(Arrays.asList("03 4.0 2 top shelf & back", "01 2.0 1 ", "01 1.0 2 "), stored);
        List<String> onServer = new ArrayList<>();
        // The server returns stock rows of other visits too, so rows are filtered by this visit's
        // guid.
        JSONArray rows = DistributionServiceClient.GetCustomersStock();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (row.getString("VisitGuid").equals(GlobalClass.CurrentVisit.Guid))
                onServer.add(row.getString("MatGuid").substring(34) + " " + row.getDouble("NewQty") + " " + row.getInt("Unity")
                        + " " + row.getString("Notes") + " " + row.getString("CustGuid").equals(InVisit.CUSTOMER));
        }
        assertEquals(Arrays.asList("03 4.0 2 top shelf & back true", "01 2.0 1  true", "01 1.0 2  true"), onServer);
    }

    @Test
    public void checksOnSaveScanCloseDetailsAndDelete() {
        Application app = RuntimeEnvironment.getApplication();
        // Kept so the screen can be reopened for the same visit at the end.
        MoreVisitOperationsActivity more = InVisit.start(app, false);
        CustomerStockActivity stock = InVisit.open(more, R.id.btnStockTaking, CustomerStockActivity.class);
        // Saving an empty count only shows the no_items toast.
        shadowOf(stock).clickMenuItem(1);
        assertEquals(stock.getString(R.string.no_items), ShadowToast.getTextOfLatestToast());
        Dialog before = BackOffice.dialog();
        scan(stock, "999");
        assertEquals(stock.getString(R.string.product_not_found) + "\n999", ShadowToast.getTextOfLatestToast());
        // An unknown code shows a toast with the code on a new line and opens no quantity dialog,
        // so the latest dialog is still the earlier one.
        assertSame(before, BackOffice.dialog());

        InVisit.tap((GridView) stock.findViewById(R.id.gvProducts), 0); // Cola, 1 can
        BackOffice.dialog().findViewById(R.id.btnOk).performClick();
        scan(stock, COLA_PACK_BARCODE);
        BackOffice.dialog().findViewById(R.id.btnOk).performClick();
        // Long-pressing a details row opens a list dialog whose item 0 modifies and item 1
        // deletes.
        details(stock).getChildAt(0).performLongClick();
        InVisit.tap(((AlertDialog) BackOffice.dialog()).getListView(), 0); // modify
        Dialog modify = BackOffice.dialog();
        // The modify dialog shows the stored quantity as a raw double, not in the two-decimal form
        // of the list.
        assertEquals("1.0", ((EditText) modify.findViewById(R.id.etQuantity)).getText().toString());
        ((EditText) modify.findViewById(R.id.etQuantity)).setText("6");
        ((Spinner) modify.findViewById(R.id.spUnitName)).setSelection(2);
        modify.findViewById(R.id.btnOk).performClick();
        details(stock).getChildAt(1).performLongClick();
        InVisit.tap(((AlertDialog) BackOffice.dialog()).getListView(), 1); // delete
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Deleting the Pack row leaves one row, renumbered 1.
        assertEquals(Arrays.asList("1", "Cola 330ml", "6.00", "Box"), detailsRows(stock));

        // With unsaved changes, both the close item and the back key ask for confirmation; the
        // negative button keeps the screen open.
        shadowOf(stock).clickMenuItem(5);
        assertEquals(stock.getString(R.string.discard_changes_confirmation), shadowOf((AlertDialog) BackOffice.dialog()).getMessage());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        stock.onBackPressed();
        assertEquals(stock.getString(R.string.discard_changes_confirmation), shadowOf((AlertDialog) BackOffice.dialog()).getMessage());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(stock.isFinishing());

        shadowOf(stock).clickMenuItem(1);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(stock.getString(R.string.stock_saved), ShadowToast.getTextOfLatestToast());
        shadowOf(stock).clickMenuItem(1);
        // Saving again with nothing changed only reports that the count was saved before.
        assertEquals(stock.getString(R.string.stock_saved_previously), ShadowToast.getTextOfLatestToast());
        ArrayList<CustomerStockItem> stored = CustomerStockItem.GetCustomerStockList(app, InVisit.CUSTOMER, GlobalClass.CurrentVisit.Guid);
        assertEquals(1, stored.size());
        assertEquals(6.0, stored.get(0).NewQty, 0);
        assertEquals(3, stored.get(0).Unity);
        // Offline, saved rows stay unsynced.
        assertFalse(stored.get(0).IsSync);
        // After a save there is nothing to discard, so close finishes without asking.
        shadowOf(stock).clickMenuItem(5);
        assertTrue(stock.isFinishing());

        CustomerStockActivity again = InVisit.open(more, R.id.btnStockTaking, CustomerStockActivity.class);
        // Reopening for the same visit loads the saved count back into the details page.
        assertEquals(Arrays.asList("1", "Cola 330ml", "6.00", "Box"), detailsRows(again));
        assertNotNull(shadowOf(again).getOptionsMenu().findItem(2)); // delete, offline
        shadowOf(again).clickMenuItem(2);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(stock.getString(R.string.stock_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
        assertTrue(CustomerStockItem.GetCustomerStockList(app, InVisit.CUSTOMER, GlobalClass.CurrentVisit.Guid).isEmpty());
    }

    @Test
    public void saveOnlineWithoutConnectionKeepsRowsUnsynced() {
        Application app = RuntimeEnvironment.getApplication();
        CustomerStockActivity stock = InVisit.open(InVisit.start(app, true), R.id.btnStockTaking, CustomerStockActivity.class);
        // Stops the back office the app points at, so the online save cannot reach the server.
        BackOffice.pointAppAt(app).stop();
        InVisit.tap((GridView) stock.findViewById(R.id.gvProducts), 0);
        BackOffice.dialog().findViewById(R.id.btnOk).performClick();
        shadowOf(stock).clickMenuItem(1);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The failed upload keeps the row stored locally and unsynced.
        assertEquals(stock.getString(R.string.no_connection_data_will_be_synced_when_connection_available), ShadowToast.getTextOfLatestToast());
        ArrayList<CustomerStockItem> stored = CustomerStockItem.GetCustomerStockList(app, InVisit.CUSTOMER, GlobalClass.CurrentVisit.Guid);
        assertEquals(1, stored.size());
        assertFalse(stored.get(0).IsSync);
    }

    /** The user taps the search field, types and submits. */
    private static void search(CustomerStockActivity stock, String text) {
        SearchView search = stock.findViewById(R.id.svSearch);
        // The SearchView's inner text field has a framework id, looked up by name in the android
        // package.
        View field = search.findViewById(stock.getResources().getIdentifier("search_src_text", "id", "android"));
        field.requestFocus();
        // Focus is set on both the view and the activity's shadow before submitting, as a user's
        // tap would.
        shadowOf(stock).setCurrentFocus(field);
        // true submits the query, running the screen's submit listener and not only the
        // text-change one.
        search.setQuery(text, true);
    }

    /** btnScan starts the scanner (request 0), which answers with the code. */
    private static void scan(CustomerStockActivity stock, String code) {
        stock.findViewById(R.id.btnScan).performClick();
        // The started request must be the ZXing scan action; receiveResult then delivers RESULT_OK
        // with SCAN_RESULT back to the activity.
        Intent scanner = shadowOf(stock).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(stock).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    private static ListView details(CustomerStockActivity stock) {
        ((ViewPager) stock.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Idling the main looper lets the page switch and the list fill run before lvItems is
        // read.
        ShadowLooper.idleMainLooper();
        return stock.findViewById(R.id.lvItems);
    }

    private static List<String> detailsRows(CustomerStockActivity stock) {
        return BackOffice.texts(details(stock));
    }
}
