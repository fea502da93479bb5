/*
 * Checks the visits report against three visits, each one ended directly through Visit.End with a
 * set duration and active flag. The test clears stored visits, syncs, ends the visits with
 * endVisit, and then opens the report from the main screen. After each sort choice and each change
 * to the active and inactive check boxes, it reads the report's rows through rows and its four
 * totals through totals. Every visit is deleted again after the test, because the database
 * outlives a test in the same JVM.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Trip;
import com.soltenix.ameendistribution.data.Visit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The visits report (main screen → visits report). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h1600dp")
public class VisitsReportActivityTest {
    private Application app;

    /** The app's database outlives a test in this JVM: leave no visits for later syncs to post. */
    @After
    public void dropVisits() {
        Visit.DeleteAll(app);
    }

    @Test
    public void reportSortsVisitsShowsOrHidesActiveAndInactiveWithTotals() {
        app = RuntimeEnvironment.getApplication();
        BackOffice.grantPermissions(app);
        Visit.DeleteAll(app); // the app's database outlives a test in this JVM
        BackOffice.sync(app);
        GlobalClass.WorkOnline = false;
        // Durations of 30, 10 and 45 minutes give the expected totals: 3 visits, 30 + 10 + 45 = 85
        // minutes, 2 active and 1 inactive.
        endVisit("f1000000-0000-4000-8000-000000000002", 30, true);
        endVisit("f1000000-0000-4000-8000-000000000001", 10, false);
        endVisit("f1000000-0000-4000-8000-000000000003", 45, true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnVisitsReport).performClick();
        VisitsReportActivity report = Robolectric.buildActivity(VisitsReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs queued main-thread work, so the list and totals are filled before they are read.
        ShadowLooper.idleMainLooper();
        // The first listing puts the longest visit first: 45, then 30, then 10.
        assertEquals(Arrays.asList("City Kiosk Active 45", "Green Corner Active 30", "Al Noor Market Inactive 10"), rows(report));
        assertEquals(Arrays.asList("3", "85", "2", "1"), totals(report));

        // Option 1 orders the rows by customer name.
        sortBy(report, 1);
        assertEquals(Arrays.asList("Al Noor Market Inactive 10", "City Kiosk Active 45", "Green Corner Active 30"), rows(report));
        // Option 3 orders the rows by duration, shortest first.
        sortBy(report, 3);
        assertEquals(Arrays.asList("Al Noor Market Inactive 10", "Green Corner Active 30", "City Kiosk Active 45"), rows(report));
        // Option 2 gives Green Corner, City Kiosk, Al Noor Market, which is neither the name order
        // nor the duration order.
        sortBy(report, 2);
        assertEquals(Arrays.asList("Green Corner Active 30", "City Kiosk Active 45", "Al Noor Market Inactive 10"), rows(report));

        ((CheckBox) report.findViewById(R.id.daily_visit_report_value_checkBox_show_active_visit)).setChecked(false);
        assertEquals(Arrays.asList("Al Noor Market Inactive 10"), rows(report));
        // Hiding active visits leaves only the 10-minute inactive one: 1 visit, 10 minutes, 0
        // active, 1 inactive.
        assertEquals(Arrays.asList("1", "10", "0", "1"), totals(report));
        ((CheckBox) report.findViewById(R.id.daily_visit_report_value_checkBox_show_active_visit)).setChecked(true);
        ((CheckBox) report.findViewById(R.id.daily_visit_report_value_checkBox_show_inactive_visit)).setChecked(false);
        // Showing only active visits leaves 2 visits of 30 and 45 minutes, 75 minutes in total.
        assertEquals(Arrays.asList("2", "75", "2", "0"), totals(report));
        ((CheckBox) report.findViewById(R.id.daily_visit_report_value_checkBox_show_active_visit)).setChecked(false);
        assertTrue(rows(report).isEmpty());
        // With both kinds hidden the list is empty and all four totals read 0.
        assertEquals(Arrays.asList("0", "0", "0", "0"), totals(report));

        // Menu item 1 closes the report.
        shadowOf(report).clickMenuItem(1);
        assertTrue(report.isFinishing());
    }

    /** A visit of the given minutes ended as the visit screens end it; active when a document was saved in it. */
    private void endVisit(String customer, int minutes, boolean active) {
        // Visit.End is passed only the context, so the customer, visit and flags it works on are
        // the GlobalClass fields set here.
        GlobalClass.CurrentCustomer = Customer.Get(app, customer);
        // The start time is now minus the given minutes. The 60000L literal keeps the product in
        // long arithmetic, so 45 minutes gives 2,700,000 ms.
        GlobalClass.CurrentVisit = new Visit(-1, UUID.randomUUID().toString(), Trip.Get(app).Guid, customer,
                new Date(System.currentTimeMillis() - minutes * 60000L), null, 0, 0, 0, false, false, false);
        GlobalClass.activeVisit = active;
        // Clears the visit type, so a type left by an earlier visit or test does not carry into
        // this one.
        GlobalClass.temptypeOfVisit = null;
        // End must succeed, or the report would be missing this visit.
        assertTrue(Visit.End(app));
    }

    private static void sortBy(VisitsReportActivity report, int option) {
        ((Spinner) report.findViewById(R.id.daily_visit_report_value_sp_sortOption)).setSelection(option);
        // Lets the spinner's selection reach the report and re-sort the list before the caller
        // reads it.
        ShadowLooper.idleMainLooper();
    }

    /** Rows as customer, state and duration (counter, date and times left out). */
    private static List<String> rows(VisitsReportActivity report) {
        ListView lv = report.findViewById(R.id.daily_visit_report_value_lv_visit_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Builds each row's view from the adapter, so every row is read whether or not it is
            // on screen.
            List<String> cells = BackOffice.texts(lv.getAdapter().getView(i, null, lv));
            // In each row, cell 1 is the customer, cell 3 the state and the last cell the
            // duration.
            out.add(cells.get(1) + " " + cells.get(3) + " " + cells.get(cells.size() - 1));
        }
        return out;
    }

    private static List<String> totals(VisitsReportActivity report) {
        List<String> out = new ArrayList<>();
        // The totals are read in a fixed order: visit count, total minutes, active count, inactive
        // count.
        for (int id : new int[]{R.id.daily_visit_report_value_tv_total_visit, R.id.daily_visit_report_value_tv_total_duration,
                R.id.daily_visit_report_value_tv_total_active_visit, R.id.daily_visit_report_value_tv_total_inactive_visit})
            out.add(((TextView) report.findViewById(id)).getText().toString());
        return out;
    }
}
