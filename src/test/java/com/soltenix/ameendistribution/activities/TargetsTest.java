/*
 * Checks the three target screens against data loaded by a sync before each test, with the app
 * working offline unless a test switches online work on. chooseTarget opens the target choice from
 * the main screen and builds whichever activity the resulting intent names. await waits for the
 * screen's progress dialog to close, and names and totals read the product rows and whichever
 * total fields the screen has. sell saves and posts a bill before the distributor target test
 * opens its screen. The Config qualifiers give a large screen for the layouts.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillHeader;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.DistributorTarget;
import com.soltenix.ameendistribution.data.Product;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Distributor target, distributor by customers target, customer target. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h1600dp")
public class TargetsTest {
    /**
     * The customer sold to by sell and visited by the customer target test.
     */
    static final String CUSTOMER = "f1000000-0000-4000-8000-000000000001";
    static final String COLA = "a2000000-0000-4000-8000-000000000001";
    private Application app;

    @Before
    public void sync() {
        app = RuntimeEnvironment.getApplication();
        BackOffice.grantPermissions(app);
        BackOffice.sync(app);
        // Set after the sync so the target screens use the stored data unless a test switches it
        // back on.
        GlobalClass.WorkOnline = false;
    }

    /** The app's database outlives a test in this JVM: leave no sales for later syncs to post. */
    @After
    public void dropSales() {
        // Deleting bill headers and items removes every stored sale, not only those this test
        // made.
        BillHeader.DeleteAll(app);
        BillItem.DeleteAll(app);
        GlobalClass.UpdateSetting(app);
    }

    @Test
    public void distributorTargetAddsThisPeriodsSalesAndHidesAchievedOrAddsSurplus() {
        sell(COLA, 600);
        DistributorTargetActivity target = (DistributorTargetActivity) chooseTarget(0);
        assertEquals(Arrays.asList("Cola 330ml", "Orange juice 1L", "Potato chips 50g"), names(target));
        // Totals read target, sales, difference and percent: 3610 - 4000 = -390, and 3610 / 4000 =
        // 90.25%.
        assertEquals(Arrays.asList("4000.0", "3610.0", "-390.0", "%90.25"), totals(target));

        check(target, R.id.cbAddTargetSurplus);
        // The surplus option raises the sales total by 100: 3710 - 4000 = -290, and 3710 / 4000 =
        // 92.75%.
        assertEquals(Arrays.asList("4000.0", "3710.0", "-290.0", "%92.75"), totals(target));
        check(target, R.id.cbHideAchievedProducts);
        // Hiding achieved products removes the Cola row.
        assertEquals(Arrays.asList("Orange juice 1L", "Potato chips 50g"), names(target));

        // Menu item 0 closes the screen.
        shadowOf(target).clickMenuItem(0);
        assertTrue(target.isFinishing());
    }

    @Test
    public void distributorTargetOnlineReloadsTargetsOrKeepsThemWhenTheServerFails() {
        GlobalClass.WorkOnline = true;
        // With the local targets deleted, the totals shown can only come from the online reload.
        DistributorTarget.DeleteAll(app);
        DistributorTargetActivity target = Robolectric.buildActivity(DistributorTargetActivity.class).setup().get();
        BackOffice.waitFor(() -> app.getString(R.string.getting_targets_success).equals(ShadowToast.getTextOfLatestToast()));
        await();
        assertEquals(Arrays.asList("4000.0", "3110.0", "-890.0", "%77.75"), totals(target));

        // Nothing listens on port 1, so the reload fails and the screen still shows the three
        // targets loaded before.
        GlobalClass.dnsHost = "127.0.0.1:1";
        target = Robolectric.buildActivity(DistributorTargetActivity.class).setup().get();
        BackOffice.waitFor(() -> app.getString(R.string.getting_targets_fail).equals(ShadowToast.getTextOfLatestToast()));
        await();
        assertEquals(3, names(target).size());
    }

    @Test
    public void distributorByCustomersTargetSumsTheCustomersTargetsWithVanStock() {
        Activity target = chooseTarget(1);
        assertTrue(target instanceof DistributorByCustomersTargetActivity);
        assertEquals(Arrays.asList("Cola 330ml", "Potato chips 50g"), names(target));
        // Five fields: target, van stock, sales, difference and percent; 550 - 920 = -370, and 550
        // / 920 ≈ 59.78%.
        assertEquals(Arrays.asList("920.0", "780.0", "550.0", "-370.0", "%59.78"), totals(target));
        check(target, R.id.cbHideAchievedProducts);
        assertEquals(Arrays.asList("Cola 330ml", "Potato chips 50g"), names(target));
    }

    @Test
    public void customerTargetShowsTheVisitedCustomersTargetsWithStocks() {
        // The visit screen reads the current customer, so it is set before the screen is built.
        GlobalClass.CurrentCustomer = Customer.Get(app, CUSTOMER);
        MoreVisitOperationsActivity more = Robolectric.buildActivity(MoreVisitOperationsActivity.class).setup().get();
        more.findViewById(R.id.btnCustomerTarget).performClick();
        CustomerTargetActivity target = Robolectric.buildActivity(CustomerTargetActivity.class, shadowOf(more).getNextStartedActivity()).setup().get();
        await();
        assertEquals("Al Noor Market", ((TextView) target.findViewById(R.id.tvCustomerName)).getText().toString());
        assertEquals(Arrays.asList("Cola 330ml", "Potato chips 50g"), names(target));
        // Six fields: target, van stock, customer stock, sales, difference and percent; 450 - 680
        // = -230, and 450 / 680 ≈ 66.18%.
        assertEquals(Arrays.asList("680.0", "780.0", "36.0", "450.0", "-230.0", "%66.18"), totals(target));
    }

    /** Main screen → target → the choice at index. */
    private Activity chooseTarget(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnTarget).performClick();
        ListView choices = ((AlertDialog) BackOffice.dialog()).getListView();
        // Clicks the choice with a real row view, passing index as both position and id.
        choices.performItemClick(choices.getAdapter().getView(index, null, choices), index, index);
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity target;
        try {
            // The activity class is resolved by name from the intent, so each choice's own screen
            // is built; an unknown name fails the test.
            target = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        await();
        return target;
    }

    private static void check(Activity a, int box) {
        ((CheckBox) a.findViewById(box)).setChecked(true);
        await();
    }

    /** Lets the screen's calculation thread finish (its progress dialog closes). */
    private static void await() {
        // Done when no dialog is open or the latest one has closed.
        BackOffice.waitFor(() -> BackOffice.dialog() == null || !BackOffice.dialog().isShowing());
    }

    private static List<String> names(Activity a) {
        ListView lv = a.findViewById(R.id.listView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.add(BackOffice.texts(lv.getAdapter().getView(i, null, lv)).get(0));
        return out;
    }

    private static List<String> totals(Activity a) {
        List<String> out = new ArrayList<>();
        // Each screen has a different set of total fields, so ids not present are skipped: four
        // for the distributor screen, five and six for the others.
        for (int id : new int[]{R.id.tvTotalTarget, R.id.tvTotalDistStock, R.id.tvTotalCustStock, R.id.tvTotalSales, R.id.tvTotalDiff, R.id.tvTotalPercent})
            if (a.findViewById(id) != null)
                out.add(((TextView) a.findViewById(id)).getText().toString());
        return out;
    }

    /** Sells qty of a product to the customer as a saved, posted bill does. */
    private void sell(String matGuid, double qty) {
        Bill bill = new Bill();
        // Set as the current bill before saving, as the app's own flow does.
        GlobalClass.CurrentBill = bill;
        bill.Header.TypeGuid = "b1000000-0000-4000-8000-000000000001";
        bill.Header.CustomerGuid = CUSTOMER;
        bill.Header.StoreGuid = GlobalClass.Distributor_2.StoreGuid;
        bill.Header.CurrencyGUID = "c1000000-0000-4000-8000-000000000001";
        bill.Items.add(new BillItem(UUID.randomUUID().toString(), bill.Header.Guid, Product.Get(app, matGuid), 1, qty, 0, 1, 1,
                1, 1, 0, 0, "", 0, 0, qty, 0, 0, 0, "", 0, 0, 0, new ArrayList<>()));
        // Both the save and the post must succeed for the sale to count in the targets.
        assertTrue(bill.SaveInDatabase(app));
        assertTrue(Bill.Post(app, bill, true));
    }
}
