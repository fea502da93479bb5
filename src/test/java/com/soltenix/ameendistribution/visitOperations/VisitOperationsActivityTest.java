/*
 * Robolectric tests of ending a visit and of the visit countdown. Each test syncs back-office
 * data, picks a customer in or out of today's route, and taps it in the customer list to open
 * VisitOperationsActivity. It then ends the visit by close, back or barcode and looks the visit up
 * in local storage by guid. GlobalClass.CurrentVisit and CurrentCustomer hold the open visit and
 * are read right after startVisit, and FreshInstall.reset afterwards drops everything the test
 * stored. The timer tests advance the main looper's clock instead of waiting.
 */
package com.soltenix.ameendistribution.visitOperations;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.BackOffice;
import com.soltenix.ameendistribution.activities.CustomersListActivity;
import com.soltenix.ameendistribution.activities.FreshInstall;
import com.soltenix.ameendistribution.activities.UnsalesAndActivityActivity;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.RoutDay;
import com.soltenix.ameendistribution.data.Visit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ending a visit, and the visit timer, on the visit screen. */
@RunWith(RobolectricTestRunner.class)
public class VisitOperationsActivityTest {
    /**
     * The warning colour of the timer, compared as an int.
     */
    private static final int RED = Color.parseColor("#FF1111");
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void syncFromBackOffice() {
        BackOffice.grantPermissions(app);
        BackOffice.sync(app);
    }

    @After
    public void leaveAFreshInstall() {
        FreshInstall.reset(app);
    }

    /** A customer in today's route (inRoute) or out of it. */
    private Customer customer(boolean inRoute) {
        // Routes is a comma-wrapped list, so searching for ",5," cannot match 15. Returns the
        // first customer that fits, or null.
        for (Customer c : Customer.GetCustomersList(app, null, null))
            if (c.Routes.contains("," + BackOffice.todaysRoute(app) + ",") == inRoute)
                return c;
        return null;
    }

    /** Taps the customer in the list (all customers shown) and opens the visit screen that the tap starts. */
    private VisitOperationsActivity startVisit(Customer customer) {
        CustomersListActivity list = Robolectric.buildActivity(CustomersListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lvCustomers);
        // Waits for the first adapter, then for a new adapter after View, so the All filter is
        // applied before the rows are scanned.
        BackOffice.waitFor(() -> lv.getAdapter() != null);
        ((RadioButton) list.findViewById(R.id.rbAll)).setChecked(true);
        Object before = lv.getAdapter();
        list.findViewById(R.id.btnView).performClick();
        BackOffice.waitFor(() -> lv.getAdapter() != before);
        int row = 0;
        // Walks the rows until one equals the customer.
        while (!customer.equals(lv.getAdapter().getItem(row)))
            row++;
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
        // The intent started by the tap builds the visit screen.
        return Robolectric.buildActivity(VisitOperationsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** The visit stored locally under the guid (with its details), or null. */
    private Visit saved(String guid) {
        for (Visit visit : Visit.GetVisitsList(app, false))
            if (visit.Guid.equals(guid))
                return visit;
        return null;
    }

    @Test
    public void closeEndsAndSavesTheVisit() throws Exception {
        // Closing finishes the screen and clears CurrentVisit. The saved visit has a finish time,
        // is unsynced while offline, and raises the day's count in the default preferences to 1.
        VisitOperationsActivity screen = startVisit(customer(true));
        String guid = GlobalClass.CurrentVisit.Guid;
        screen.findViewById(R.id.btnClose).performClick();
        BackOffice.waitFor(screen::isFinishing);
        assertNull(GlobalClass.CurrentVisit);
        Visit saved = saved(guid);
        assertNotNull(saved.FinishTime);
        assertEquals(3, saved.State); // in today's route, nothing done
        assertFalse(saved.Synced);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("dayVisitsCount", 0));

        RoutDay.DeleteAll(app); // today is route day 5; a customer of route day 15 only is out of route
        RoutDay.SaveInDatabase(app, new JSONArray().put(new JSONObject().put("Number", 5).put("Date", "")
                .put("StringDate", GlobalClass.StaticCore.DateToString(new Date(), "yyyy-MM-dd"))));
        Customer other = customer(false);
        // ",1,15,0,0," holds 15 but not 5, so this customer is out of route; Update stores that
        // before the list is opened.
        other.Routes = ",1,15,0,0,";
        other.Update(app);
        screen = startVisit(other);
        guid = GlobalClass.CurrentVisit.Guid;
        screen.findViewById(R.id.btnClose).performClick();
        BackOffice.waitFor(screen::isFinishing);
        assertEquals(0, saved(guid).State); // out of today's route, nothing done
    }

    @Test
    public void onlineBackEndsVisitSendsItWithItsNoSaleReasonAndMarksLastVisitType() {
        // UpdateSetting reads the stored switch, so ending the visit sends it to the server.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("work_online", true).commit();
        GlobalClass.UpdateSetting(app);
        VisitOperationsActivity screen = startVisit(customer(true));
        Customer customer = GlobalClass.CurrentCustomer;
        String guid = GlobalClass.CurrentVisit.Guid;

        screen.findViewById(R.id.btnUnsales).performClick();
        UnsalesAndActivityActivity reasons = Robolectric.buildActivity(UnsalesAndActivityActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView lv = reasons.findViewById(R.id.listView1);
        // Picks the first no-sale reason, saves it with menu item 0 and confirms the dialog.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        shadowOf(reasons).clickMenuItem(0);
        BackOffice.clickDialogButton(android.app.AlertDialog.BUTTON_POSITIVE);

        // The test waits for both the finish and the cleared CurrentVisit before reading the saved
        // visit and its detail.
        screen.onBackPressed();
        BackOffice.waitFor(screen::isFinishing);
        BackOffice.waitFor(() -> GlobalClass.CurrentVisit == null);
        Visit saved = saved(guid);
        assertTrue(saved.Synced);
        assertEquals(1, saved.Details.size());
        assertEquals(0, saved.Details.get(0).Type);
        assertTrue(saved.Details.get(0).Synced);
        assertEquals("U", Customer.Get(app, customer.CustomerGuid).LastVisitType);
    }

    @Test
    public void endingByBarcodeNeedsTheCustomersCode() {
        // With EndVisitByBarcode, close is refused with a toast and a scan is started with request
        // code 0. A scan with the wrong code gives an error toast.
        BackOffice.distributorOption(app, d -> d.EndVisitByBarcode = true);
        VisitOperationsActivity screen = startVisit(customer(true));
        String guid = GlobalClass.CurrentVisit.Guid, code = GlobalClass.CurrentCustomer.BarCode;
        screen.findViewById(R.id.btnClose).performClick();
        assertEquals(screen.getString(R.string.must_use_customer_barcode_to_end_visit), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(0, scan.requestCode);
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "CU999"));
        assertEquals(screen.getString(R.string.customer_bar_code_error), ShadowToast.getTextOfLatestToast());
        // editText2 takes codes typed by a hardware scanner. A wrong full code clears the field,
        // and the visit stays open and unsaved.
        TextView hardware = screen.findViewById(R.id.editText2);
        hardware.setText("CU99");
        hardware.setText("CU999");
        assertEquals("", hardware.getText().toString());
        assertFalse(screen.isFinishing());
        assertNull(saved(guid));

        // Back also asks for a scan, and the customer's own code finishes and saves the visit.
        screen.onBackPressed();
        scan = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        BackOffice.waitFor(screen::isFinishing);
        assertNotNull(saved(guid));

        screen = startVisit(customer(true));
        guid = GlobalClass.CurrentVisit.Guid;
        ((TextView) screen.findViewById(R.id.editText2)).setText(code);
        BackOffice.waitFor(screen::isFinishing);
        assertNotNull(saved(guid));
    }

    @Test
    public void emptyVisitIsNotSavedWhenTheOptionSaysSo() {
        // With IgnoreEmptyVisit, an out-of-route visit with nothing done is dropped, while an
        // in-route one is still saved.
        BackOffice.distributorOption(app, d -> d.IgnoreEmptyVisit = true);
        VisitOperationsActivity screen = startVisit(customer(false));
        String guid = GlobalClass.CurrentVisit.Guid;
        screen.findViewById(R.id.btnClose).performClick();
        BackOffice.waitFor(screen::isFinishing);
        assertNull(saved(guid));

        screen = startVisit(customer(true));
        guid = GlobalClass.CurrentVisit.Guid;
        screen.findViewById(R.id.btnClose).performClick();
        BackOffice.waitFor(screen::isFinishing);
        assertNotNull(saved(guid)); // in today's route: not empty
    }

    /** The seconds that the timer (mm:ss) shows. */
    private static int left(TextView timer) {
        // For example, "03:40" gives 3 × 60 + 40 = 220.
        String[] mmss = timer.getText().toString().split(":");
        return Integer.parseInt(mmss[0]) * 60 + Integer.parseInt(mmss[1]);
    }

    private static void idle(Duration time) {
        // Advances the main looper's clock, so the countdown runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void timerCountsDownTheAverageVisitPeriodTurnsRedBeepsAndTimesOut() {
        // Makes any media source load, so the beep can start under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        VisitOperationsActivity screen = startVisit(customer(true)); // AverageVisitPeriod: 15 minutes
        TextView timer = screen.findViewById(R.id.tvTimer);
        // The count starts at 900 s. After 650 s, 250 are left, above a quarter (225), so the text
        // is not red; 30 s later 220 is under 225 and it turns red. Each reading allows 1 s either
        // way.
        assertEquals(15 * 60, left(timer), 1);
        idle(Duration.ofSeconds(11 * 60 - 10));
        assertEquals(4 * 60 + 10, left(timer), 1);
        assertNotEquals(RED, timer.getCurrentTextColor());
        idle(Duration.ofSeconds(30)); // under a quarter of the period is left
        assertEquals(3 * 60 + 40, left(timer), 1);
        assertEquals(RED, timer.getCurrentTextColor());

        // The activities screen shows the same countdown, and no beep yet. After 161 s more, 59 s
        // are left and the player has started; another minute gives Time Out.
        screen.findViewById(R.id.btnActivities).performClick();
        UnsalesAndActivityActivity activities = Robolectric.buildActivity(UnsalesAndActivityActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        TextView shown = activities.findViewById(R.id.tvTimer);
        assertEquals(3 * 60 + 40, left(shown), 1);
        assertFalse(TimeCountDown.mediaPlayer.isPlaying());
        idle(Duration.ofSeconds(160 + 1));
        assertEquals(59, left(shown), 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(TimeCountDown.mediaPlayer).getState());
        idle(Duration.ofSeconds(60));
        assertEquals("Time Out", shown.getText().toString());
    }

    @Test
    public void noTimerWithoutAverageVisitPeriod() {
        // With AverageVisitPeriod at 0, the timer text stays empty even after time passes.
        BackOffice.distributorOption(app, d -> d.AverageVisitPeriod = 0);
        VisitOperationsActivity screen = startVisit(customer(true));
        idle(Duration.ofSeconds(5));
        assertEquals("", ((TextView) screen.findViewById(R.id.tvTimer)).getText().toString());
    }
}
