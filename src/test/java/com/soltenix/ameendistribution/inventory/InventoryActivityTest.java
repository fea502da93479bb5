/*
 * Robolectric tests of the van stock screen, using data loaded by BackOffice.sync and running
 * offline unless a test turns WorkOnline on. Each list row is read as the visible texts of a
 * freshly built adapter view, joined by spaces, so one expected string checks the name, unit,
 * price, four quantity columns and the running row number together. sell saves and posts a bill
 * through the app's own code, so a screen opened afterwards shows the sold quantity. options opens
 * the options dialog from the menu and returns its view, and ok confirms it; the dialog must be
 * open before ok is called.
 */
package com.soltenix.ameendistribution.inventory;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.BackOffice;
import com.soltenix.ameendistribution.activities.MainActivity;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillHeader;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The van's stock (main screen → stock). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h1600dp")
public class InventoryActivityTest {
    /**
     * Fixed keys of the store and products; Product.Get must find each of them in the synced data.
     */
    static final String STORE = "d3000000-0000-4000-8000-000000000001";
    static final String COLA = "a2000000-0000-4000-8000-000000000001";
    static final String JUICE = "a2000000-0000-4000-8000-000000000002";
    static final String CHIPS = "a2000000-0000-4000-8000-000000000003";
    static final String PHONE = "a2000000-0000-4000-8000-000000000004";
    private Application app;

    @Before
    public void sync() {
        app = RuntimeEnvironment.getApplication();
        BackOffice.grantPermissions(app);
        BackOffice.sync(app);
        // Offline by default, so the screen shows local stock; tests that need the host turn
        // WorkOnline back on themselves.
        GlobalClass.WorkOnline = false;
    }

    /** The app's database outlives a test in this JVM: leave no sales for later syncs to post, and
     * the distributor as stored. */
    @After
    public void dropSales() {
        // Both header and item rows go, so no posted sale changes the stock figures the next test
        // sees.
        BillHeader.DeleteAll(app);
        BillItem.DeleteAll(app);
        GlobalClass.UpdateSetting(app);
    }

    @Test
    public void stockListsProductsWithTotalsSearchAndSerialNumbers() {
        // The screen is reached as a user reaches it: the intent started by the stock button
        // builds the InventoryActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnStock).performClick();
        InventoryActivity stock = Robolectric.buildActivity(InventoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // Row shape is name, unit, price, four quantities and a 1-based row number. With nothing
        // sold, the first and last quantities agree, e.g. 480.00 cola cans in both.
        assertEquals(Arrays.asList("Cola 330ml Can 0.50 480.00 0.00 0.00 480.00 1", "Orange juice 1L Bottle 1.25 120.00 0.00 0.00 120.00 2",
                "Phone X1 Piece 120.00 3.00 0.00 0.00 3.00 3", "Potato chips 50g Bag 0.30 300.00 0.00 0.00 300.00 4"), rows(stock));
        // Footer: product count 4, then the sums of the quantity columns, e.g. 480 + 120 + 3 + 300
        // = 903.00.
        assertEquals(Arrays.asList("4", "903.00", "0.00", "0.00", "903.00"), totals(stock));

        ((SearchView) stock.findViewById(R.id.simpleSearchView)).setQuery("juice", false);
        // Search keeps only the matching row, and clearing the query brings back all four.
        assertEquals(Arrays.asList("Orange juice 1L Bottle 1.25 120.00 0.00 0.00 120.00 2"), rows(stock));
        ((SearchView) stock.findViewById(R.id.simpleSearchView)).setQuery("", false);
        assertEquals(4, rows(stock).size());

        // Positions are 0-based: 2 is the phone, which has serials listed in a dialog; 0 is the
        // cola, which has none and gets a message instead.
        longPress(stock, 2);
        AlertDialog serials = (AlertDialog) BackOffice.dialog();
        assertEquals(Arrays.asList("X1-0001", "X1-0002", "X1-0003"), items(serials.getListView()));
        serials.dismiss();
        longPress(stock, 0);
        assertTrue(BackOffice.texts(BackOffice.dialog().getWindow().getDecorView()).contains(stock.getString(R.string.no_serial_number)));
    }

    @Test
    public void optionsPickUnitViewPriceAndHideEmptyAndOnlyTheHideFlagsPersist() {
        sell(PHONE, 3);
        InventoryActivity stock = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        // After selling 3 phones, the third quantity reads 3.00 and the last reads 3 − 3 = 0.00.
        assertEquals("Phone X1 Piece 120.00 3.00 0.00 3.00 0.00 3", rows(stock).get(2));

        // Unit position 2 shows packs and boxes (480 cans become 80 packs), and the price choice
        // changes the price column. The checked box together with the current-quantity view drops
        // the phone, whose remaining quantity is 0.
        View options = options(stock);
        ((Spinner) options.findViewById(R.id.spUnit)).setSelection(2);
        ((Spinner) options.findViewById(R.id.spPrice)).setSelection(1);
        ((CheckBox) options.findViewById(R.id.chkShowEmptyItems)).setChecked(true);
        options.findViewById(R.id.rbViewProductsCurrentQty).performClick();
        ok();
        assertEquals(Arrays.asList("Cola 330ml Pack 3.15 80.00 0.00 0.00 80.00 1", "Orange juice 1L Box 15.75 10.00 0.00 0.00 10.00 2",
                "Potato chips 50g Box 6.30 15.00 0.00 0.00 15.00 3"), rows(stock));

        options = options(stock);
        // The grouped view puts a header row before each group and keeps numbering products across
        // groups. In the quantity view the phone is listed again, here with price 0.00.
        options.findViewById(R.id.rbViewProductsQty).performClick();
        options.findViewById(R.id.rbGroupByProductsGroups).performClick();
        ok();
        assertEquals(Arrays.asList("Beverages", "Cola 330ml Pack 3.15 80.00 0.00 0.00 80.00 1", "Juices",
                "Orange juice 1L Box 15.75 10.00 0.00 0.00 10.00 2", "Phones", "Phone X1 Piece 0.00 3.00 0.00 3.00 0.00 3",
                "Snacks", "Potato chips 50g Box 6.30 15.00 0.00 0.00 15.00 4"), rows(stock));

        options = options(stock);
        // The groups view shows one row per group with a figure and a number, and search then
        // filters on group names.
        options.findViewById(R.id.rbViewProductsGroups).performClick();
        ok();
        assertEquals(Arrays.asList("Beverages 20.00 1", "Juices 10.00 2", "Phones 0.00 3", "Snacks 15.00 4"), rows(stock));
        ((SearchView) stock.findViewById(R.id.simpleSearchView)).setQuery("Snacks", false);
        assertEquals(Arrays.asList("Snacks 15.00 4"), rows(stock));

        // A new screen shows cans and all four products again, with the unit spinner back at 0; of
        // these choices only the checkbox is kept.
        InventoryActivity again = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        assertEquals("Cola 330ml Can 0.50 480.00 0.00 0.00 480.00 1", rows(again).get(0));
        assertEquals(4, rows(again).size());
        options = options(again);
        assertTrue(((CheckBox) options.findViewById(R.id.chkShowEmptyItems)).isChecked());
        assertEquals(0, ((Spinner) options.findViewById(R.id.spUnit)).getSelectedItemPosition());

        // Selling every remaining can, bottle and bag leaves no product with current stock, so the
        // current-quantity view yields a toast and an empty list.
        sell(COLA, 480);
        sell(JUICE, 120);
        sell(CHIPS, 300);
        options.findViewById(R.id.rbViewProductsCurrentQty).performClick();
        ok();
        assertEquals(again.getString(R.string.there_are_no_products_in_selected_options), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(again).isEmpty());
    }

    @Test
    public void optionsStayUsableWhenTheScreenIsRecreatedWithTheDialogOpen() {
        // recreate destroys and rebuilds the activity. The dialog fragment comes back under its
        // tag, and its button must act on the new activity, shown by the list switching to groups.
        ActivityController<InventoryActivity> controller = Robolectric.buildActivity(InventoryActivity.class).setup();
        options(controller.get());
        controller.recreate(); // e.g. the device is turned
        InventoryActivity stock = controller.get();
        ((DialogFragment) stock.getFragmentManager().findFragmentByTag("inventoryOptions")).getDialog()
                .findViewById(R.id.rbViewProductsGroups).performClick();
        ok();
        assertEquals(4, rows(stock).size()); // the four groups, no longer the products
        assertTrue(rows(stock).get(0).startsWith("Beverages "));
    }

    @Test
    public void gprsDistributorWarnsOfflineOrWithoutHostAndRefreshesStockOnline() {
        // 24 cans are sold locally, so the offline row shows 480 − 24 = 456.00 remaining.
        sell(COLA, 24);
        // A GPRS distributor cannot work offline: the screen warns but still shows local stock.
        GlobalClass.Distributor_2.CanUseGPRS = true;
        InventoryActivity stock = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        assertEquals(app.getString(R.string.can_not_use_offline_mode), ShadowToast.getTextOfLatestToast());
        assertEquals("Cola 330ml Can 0.50 480.00 0.00 24.00 456.00 1", rows(stock).get(0));

        GlobalClass.WorkOnline = true;
        // The host is saved so it can be restored. With WorkOnline on and an empty host, create
        // alone raises the missing-host warning.
        String host = GlobalClass.dnsHost;
        GlobalClass.dnsHost = "";
        Robolectric.buildActivity(InventoryActivity.class).create();
        assertEquals(app.getString(R.string.must_set_external_host_address), ShadowToast.getTextOfLatestToast());

        GlobalClass.dnsHost = host;
        // With the host back, the stock is fetched from the server. After the success toast the
        // cola row shows the server's 480.00 without the local sale, and the latest dialog is no
        // longer showing.
        stock = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        InventoryActivity refreshed = stock;
        BackOffice.waitFor(() -> app.getString(R.string.getting_stock_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Cola 330ml Can 0.50 480.00 0.00 0.00 480.00 1", rows(refreshed).get(0));
        assertFalse(BackOffice.dialog().isShowing());
    }

    /** Sells qty of a product from the van's store as a saved, posted bill does. */
    private void sell(String matGuid, double qty) {
        Bill bill = new Bill();
        // The bill becomes GlobalClass.CurrentBill before it is saved and posted. Both steps must
        // report success, so a failure shows here rather than at a later stock assertion.
        GlobalClass.CurrentBill = bill;
        bill.Header.TypeGuid = "b1000000-0000-4000-8000-000000000001";
        bill.Header.CustomerGuid = "f1000000-0000-4000-8000-000000000001";
        bill.Header.StoreGuid = STORE;
        bill.Header.CurrencyGUID = "c1000000-0000-4000-8000-000000000001";
        // Product.Get loads the synced product for the item. qty is passed twice in the long
        // positional list, and the other arguments are zeros, ones or empty strings.
        bill.Items.add(new BillItem(UUID.randomUUID().toString(), bill.Header.Guid, Product.Get(app, matGuid), 1, qty, 0, 1, 1,
                1, 1, 0, 0, "", 0, 0, qty, 0, 0, 0, "", 0, 0, 0, new ArrayList<>()));
        assertTrue(bill.SaveInDatabase(app));
        assertTrue(Bill.Post(app, bill, true));
    }

    private static View options(InventoryActivity stock) {
        // Menu item 1 opens the options. Idling the main looper lets the dialog fragment be added
        // before it is looked up by tag.
        shadowOf(stock).clickMenuItem(1);
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) stock.getFragmentManager().findFragmentByTag("inventoryOptions")).getDialog().getWindow().getDecorView();
    }

    private static void ok() {
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    private static void longPress(InventoryActivity stock, int row) {
        ListView lv = stock.findViewById(R.id.lvStoryInventory);
        ShadowLooper.idleMainLooper();
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition. The listener is called directly, and the looper is idled
        // afterwards so the dialog it opens is showing.
        View child = lv.getChildAt(row - lv.getFirstVisiblePosition());
        lv.getOnItemLongClickListener().onItemLongClick(lv, child, row, lv.getAdapter().getItemId(row));
        ShadowLooper.idleMainLooper();
    }

    private static List<String> items(ListView lv) {
        // Reads adapter items rather than views, so every entry counts, not only those laid out.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.add(String.valueOf(lv.getAdapter().getItem(i)));
        return out;
    }

    private static List<String> rows(InventoryActivity stock) {
        // getView with a null convertView builds a fresh view for each position, so rows off
        // screen are read too.
        ListView lv = stock.findViewById(R.id.lvStoryInventory);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.add(String.join(" ", BackOffice.texts(lv.getAdapter().getView(i, null, lv))));
        return out;
    }

    private static List<String> totals(InventoryActivity stock) {
        // Texts of the info bar in order: the count, then the quantity sums.
        return BackOffice.texts(stock.findViewById(R.id.llInfo));
    }
}
