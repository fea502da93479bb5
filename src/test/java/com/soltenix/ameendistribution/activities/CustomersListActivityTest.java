/*
 * Exercises the customer list screen under Robolectric against data synced from the BackOffice
 * test server before each test, and resets the app after each one. open() builds the screen and
 * waits until its background load clears progress; view() presses View with the current filters
 * and waits again, and shown() reads the names straight from the adapter. Expected lists are
 * either literal names from the synced data or computed by routeOf from the stored route days, so
 * they follow the date the tests run on. Visits are started by tapping rows or answering scanner
 * requests, and the started intents show which customer's visit began.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Distributor;
import com.soltenix.ameendistribution.data.RoutDay;
import com.soltenix.ameendistribution.data.Visit;
import com.soltenix.ameendistribution.visitOperations.VisitOperationsActivity;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer list, customer info, starting a visit, changing a customer's barcode. */
@RunWith(RobolectricTestRunner.class)
public class CustomersListActivityTest {
    /**
     * Robolectric's application, shared by every helper that reads the database or system
     * services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void syncFromBackOffice() {
        BackOffice.grantPermissions(app);
        // Each test starts from data just synced from the back office, with permissions granted
        // first.
        BackOffice.sync(app);
    }

    @After
    public void leaveAFreshInstall() {
        // Distributor options, visits and stored data changed by a test are wiped so the next one
        // starts clean.
        FreshInstall.reset(app);
    }

    /** Opens the list the way MainActivity's "new visit" tile does and waits for the first fill. */
    private CustomersListActivity open() {
        // setup() runs the lifecycle up to resumed; the customers load in the background and
        // progress is null again once the fill is done.
        CustomersListActivity list = Robolectric.buildActivity(CustomersListActivity.class).setup().get();
        BackOffice.waitFor(() -> list.progress == null);
        return list;
    }

    /** Presses View and returns the names in the list, as shown. */
    private static List<String> view(CustomersListActivity list) {
        list.findViewById(R.id.btnView).performClick();
        BackOffice.waitFor(() -> list.progress == null);
        return shown(list);
    }

    private static List<String> shown(CustomersListActivity list) {
        ListView lv = list.findViewById(R.id.lvCustomers);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            names.add(BackOffice.texts(lv.getAdapter().getView(i, null, lv)).get(0));
        return names;
    }

    private static String count(CustomersListActivity list) {
        return ((TextView) list.findViewById(R.id.CountCustomer)).getText().toString();
    }

    /** The customers whose route holds the route day of the given date, by name, as the list sorts them. */
    private List<String> routeOf(String date) {
        // Stays -1 when no route day has that date, so no customer matches.
        int number = -1;
        for (RoutDay day : RoutDay.GetRoutDaysList(app))
            if (day.StringDate.equals(date))
                number = day.Number;
        List<String> names = new ArrayList<>();
        for (Customer c : Customer.GetCustomersList(app, null, null))
            if (c.Routes.contains("," + number + ","))
                names.add(c.getName());
        return names;
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Locale.US keeps ASCII digits whatever the device locale, matching RoutDay.StringDate and
        // the date the screen shows.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * The GPS is on with its last fix at Star Grocery: Al Noor Market (~800 m) and City Kiosk
     * (~860 m) are within the back office's customer range (1000 m), the others are not.
     */
    private void standAtStarGrocery() {
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(33.3189);
        here.setLongitude(44.3588);
        // The location is stamped with the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf(gps).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void listOpensOnTodaysRouteAndShowsAllOnRequest() {
        CustomersListActivity list = open();
        // With no filter chosen the list opens on today's route, and the counter shows its label
        // plus the row count.
        assertEquals(routeOf(day(0)), shown(list));
        assertEquals(list.getString(R.string.count_customer) + " " + routeOf(day(0)).size(), count(list));

        ((RadioButton) list.findViewById(R.id.rbAll)).setChecked(true);
        // The expected order is the list's own sort, not alphabetical.
        assertEquals(Arrays.asList("Al Noor Market", "City Kiosk", "Green Corner", "Star Grocery", "Hope Grocery"), view(list));
        assertEquals(list.getString(R.string.count_customer) + " 5", count(list));
    }

    @Test
    public void filtersByAreaStreetNameBarcodeBalanceGpsAndDay() {
        CustomersListActivity list = open();
        ((RadioButton) list.findViewById(R.id.rbAll)).setChecked(true);
        Spinner area = list.findViewById(R.id.spArea), street = list.findViewById(R.id.spStreet);
        area.setSelection(2);
        // The area's selection listener runs only when the main looper is idled; street position 2
        // below is then taken from North's streets.
        ShadowLooper.idleMainLooper();
        assertEquals("North", area.getSelectedItem());
        assertEquals(Arrays.asList("Star Grocery", "Hope Grocery"), view(list));
        street.setSelection(2);
        assertEquals("Street 2", street.getSelectedItem());
        assertEquals(Arrays.asList("Hope Grocery"), view(list));
        // Position 0 drops the area filter again, so the later searches see every area.
        area.setSelection(0);
        ShadowLooper.idleMainLooper();

        SearchView search = list.findViewById(R.id.svSearch);
        // Matching ignores case, so "GROCERY" finds both groceries and the lower-case "cu003"
        // finds City Kiosk by its code.
        search.setQuery("GROCERY", false);
        assertEquals(Arrays.asList("Star Grocery", "Hope Grocery"), view(list));
        search.setQuery("cu003", false);
        assertEquals(Arrays.asList("City Kiosk"), view(list));
        search.setQuery("", false);

        list.findViewById(R.id.hide_empty_balance).performClick();
        // Hiding empty balances leaves the two customers with a balance; the second click turns it
        // off again.
        assertEquals(Arrays.asList("Al Noor Market", "City Kiosk"), view(list));
        list.findViewById(R.id.hide_empty_balance).performClick();

        standAtStarGrocery();
        list.findViewById(R.id.chkUseGps).performClick();
        // With the GPS filter the list keeps only customers within range and orders them by
        // distance: Star Grocery at 0 m, Al Noor Market at about 800 m, City Kiosk at about 860 m.
        assertEquals(Arrays.asList("Star Grocery", "Al Noor Market", "City Kiosk"), view(list));
        list.findViewById(R.id.chkUseGps).performClick();

        ((RadioButton) list.findViewById(R.id.rbSpecificDay)).setChecked(true);
        // Checking the specific-day radio opens a date picker at once.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(day(1), ((TextView) list.findViewById(R.id.tvSelectedDay)).getText().toString());
        // The chosen day replaces today both in the label and in which route is listed.
        assertEquals(routeOf(day(1)), view(list));
    }

    @Test
    public void holidayAndNoMatchAreTold() throws Exception {
        RoutDay.DeleteAll(app);
        // A single route day numbered 0 for today turns today into a holiday.
        RoutDay.SaveInDatabase(app, new JSONArray().put(new JSONObject()
                .put("Number", 0).put("Date", "").put("StringDate", day(0))));
        CustomersListActivity list = open();
        // A holiday shows an empty list and its own toast.
        assertEquals(0, shown(list).size());
        assertEquals(list.getString(R.string.holiday), ShadowToast.getTextOfLatestToast());

        ((RadioButton) list.findViewById(R.id.rbAll)).setChecked(true);
        ((SearchView) list.findViewById(R.id.svSearch)).setQuery("zzz", false);
        assertEquals(0, view(list).size());
        // A search that matches nobody shows the no_customers toast and a count of 0.
        assertEquals(list.getString(R.string.no_customers), ShadowToast.getTextOfLatestToast());
        assertEquals(list.getString(R.string.count_customer) + " 0", count(list));
    }

    /** Taps the row of the named customer. */
    private static void tap(CustomersListActivity list, String name) {
        ListView lv = list.findViewById(R.id.lvCustomers);
        int i = shown(list).indexOf(name);
        // The click is made with a freshly built row view, so the customer need not be on screen.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, 0);
    }

    /** A customer of today's route and one outside it, by name. */
    private String inRoute() {
        // Assumes today's route has at least one customer.
        return routeOf(day(0)).get(0);
    }

    private String outOfRoute() {
        // Hope Grocery is left out of the candidates; a later test taps it as the visit refused
        // once the out-of-route allowance is used.
        List<String> all = new ArrayList<>(Arrays.asList("Al Noor Market", "City Kiosk", "Green Corner", "Star Grocery"));
        all.removeAll(routeOf(day(0)));
        return all.get(0);
    }

    @Test
    public void infoDialogDialsAndNavigates() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM lets the mobile number be dialled; at the end the SIM is removed and the
        // same tap starts nothing.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        CustomersListActivity list = open();
        ((RadioButton) list.findViewById(R.id.rbAll)).setChecked(true);
        view(list);
        ListView lv = list.findViewById(R.id.lvCustomers);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ivInfo).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // Row 0 is Al Noor Market; the dialog's texts are its name, area and street, each with a
        // leading space, then the mobile number.
        assertEquals(Arrays.asList(" Al Noor Market", " Centre", " Street 1", "07700000001"), BackOffice.texts(info.getWindow().getDecorView()));

        info.findViewById(R.id.customer_mobile).performClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:07700000001", dial.getDataString());
        info.findViewById(R.id.customer_phone).performClick();
        // The phone line starts no activity for this customer.
        assertNull(shadowOf(list).getNextStartedActivity());
        info.findViewById(R.id.ivLocation).performClick();
        Intent map = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Location opens a maps view with the customer's coordinates as the destination.
        assertEquals("http://maps.google.com/maps?daddr=33.3152,44.3661", map.getDataString());

        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.ivInfo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.customer_mobile).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void tapStartsVisitOnVisitScreen() {
        CustomersListActivity list = open();
        tap(list, inRoute());
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(VisitOperationsActivity.class.getName(), started.getComponent().getClassName());
        // The visit travels to the visit screen as the serializable CurrentVisit extra.
        Visit visit = (Visit) started.getSerializableExtra("CurrentVisit");
        assertEquals(Customer.GetByName(app, inRoute()).CustomerGuid, visit.CustomerGuid);
        // Building the visit screen from that very intent checks that it can show the customer.
        VisitOperationsActivity screen = Robolectric.buildActivity(VisitOperationsActivity.class, started).setup().get();
        assertEquals(inRoute(), ((TextView) screen.findViewById(R.id.tvCustomerName)).getText().toString());
        // An in-route visit leaves VisitsOutOfRoute at 1; the next test sees it fall to 0 after
        // one out-of-route visit, after which another is refused.
        assertEquals(1, Distributor.Get(app).VisitsOutOfRoute);
    }

    @Test
    public void unfinishedVisitResumesAndOutOfRouteVisitsAreCounted() {
        CustomersListActivity list = open();
        tap(list, inRoute());
        Visit first = (Visit) shadowOf(list).getNextStartedActivity().getSerializableExtra("CurrentVisit");
        tap(list, inRoute());
        // Tapping the same customer again resumes the unfinished visit under the same guid.
        assertEquals(first.Guid, ((Visit) shadowOf(list).getNextStartedActivity().getSerializableExtra("CurrentVisit")).Guid);
        // An unfinished visit is not yet found in storage.
        assertNull(Visit.Get(app, first.Guid));

        ((RadioButton) list.findViewById(R.id.rbAll)).setChecked(true);
        view(list);
        tap(list, outOfRoute());
        Visit second = (Visit) shadowOf(list).getNextStartedActivity().getSerializableExtra("CurrentVisit");
        assertEquals(Customer.GetByName(app, outOfRoute()).CustomerGuid, second.CustomerGuid);
        // Starting a visit with another customer ends the first one, which is then stored with a
        // finish time.
        assertNotNull(Visit.Get(app, first.Guid).FinishTime); // the other customer's visit was ended
        assertEquals(0, Distributor.Get(app).VisitsOutOfRoute);

        tap(list, "Hope Grocery");
        assertEquals(list.getString(R.string.over_max_visit_out_of_route), ShadowToast.getTextOfLatestToast());
        // The refused visit starts no activity.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** The camera scanner answers the last scan request with the code. */
    private static void scanned(CustomersListActivity list, String code) {
        ShadowActivity.IntentForResult scan = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(list).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    /** The customer of the visit screen started since the last call (scan requests skipped), or null. */
    private static String visitCustomer(CustomersListActivity list) {
        // Drains every started intent, skipping scanner requests, and returns the customer of the
        // first one carrying a visit.
        for (Intent started; (started = shadowOf(list).getNextStartedActivity()) != null; )
            if (started.hasExtra("CurrentVisit"))
                return ((Visit) started.getSerializableExtra("CurrentVisit")).CustomerGuid;
        return null;
    }

    @Test
    public void barcodeAccessStartsVisitsByTheCustomersCodeOnly() {
        // AccessByBarcode makes a row tap ask for the customer's barcode instead of starting a
        // visit.
        BackOffice.distributorOption(app, d -> d.AccessByBarcode = true);
        CustomersListActivity list = open();
        Customer customer = Customer.GetByName(app, inRoute());
        tap(list, inRoute());
        // The tap only toasts and starts a scanner request, which scanned then answers.
        assertEquals(list.getString(R.string.must_use_customer_barcode_to_start_visit), ShadowToast.getTextOfLatestToast());
        assertNull(visitCustomer(list));
        scanned(list, "CU005");
        // CU005 belongs to another customer, so it is refused and the toast repeats the code.
        assertEquals(list.getString(R.string.customer_bar_code_error) + "\nCU005", ShadowToast.getTextOfLatestToast());
        assertNull(visitCustomer(list));
        tap(list, inRoute());
        scanned(list, customer.BarCode);
        assertEquals(customer.CustomerGuid, visitCustomer(list));

        shadowOf(list).clickMenuItem(1); // the toolbar's scan
        scanned(list, "NO-SUCH-CODE");
        // Through the toolbar scan an unknown code gets the error toast without the code appended.
        assertEquals(list.getString(R.string.customer_bar_code_error), ShadowToast.getTextOfLatestToast());
        assertNull(visitCustomer(list));
        shadowOf(list).clickMenuItem(1);
        scanned(list, customer.BarCode);
        assertEquals(customer.CustomerGuid, visitCustomer(list));

        EditText hardware = list.findViewById(R.id.edScanBarCode);
        // The hardware scanner types into edScanBarCode; the trailing newline triggers the lookup.
        hardware.setText("NO-SUCH-CODE\n");
        assertEquals(list.getString(R.string.customer_bar_code_error), ShadowToast.getTextOfLatestToast());
        assertNull(visitCustomer(list));
        hardware.setText(customer.BarCode + "\n");
        assertEquals(customer.CustomerGuid, visitCustomer(list));
        // The field is cleared after a successful lookup.
        assertEquals("", hardware.getText().toString());

        // With activity checking on, the scan intent has no app to handle it, and an alert titled
        // "No Scanner Found" is shown instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no scanner app on the device
        shadowOf(list).clickMenuItem(1);
        assertEquals("No Scanner Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void mismatchedScanOffersToChangeTheBarcodeButNotToAnotherCustomersCode() {
        BackOffice.distributorOption(app, d -> d.AccessByBarcode = true);
        CustomersListActivity list = open();
        String name = inRoute();
        tap(list, name);
        scanned(list, "NEW-CODE");
        // A code no customer holds offers a MaterialDialog to change the tapped customer's
        // barcode.
        MaterialDialog change = (MaterialDialog) ShadowDialog.getLatestDialog();
        change.getInputEditText().setText("CU005");
        change.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(list.getString(R.string.bar_code_exists_with_other_customer), ShadowToast.getTextOfLatestToast());
        // A code held by another customer is refused and stays with Hope Grocery.
        assertEquals("Hope Grocery", Customer.GetByBarcode(app, "CU005").getName());

        tap(list, name);
        scanned(list, "NEW-CODE");
        change = (MaterialDialog) ShadowDialog.getLatestDialog();
        change.getInputEditText().setText("NEW-CODE");
        change.getActionButton(DialogAction.POSITIVE).performClick();
        // An accepted change toasts "update" and the customer is then found by the new code.
        assertEquals("update", ShadowToast.getTextOfLatestToast());
        assertEquals(name, Customer.GetByBarcode(app, "NEW-CODE").getName());

        // After the list is reloaded, scanning the new code starts the visit.
        view(list);
        tap(list, name);
        scanned(list, "NEW-CODE");
        assertEquals(Customer.GetByName(app, name).CustomerGuid, visitCustomer(list));

        // Without CanChangeCustBarcode a mismatched code only toasts the error with the code; no
        // change dialog opens.
        BackOffice.distributorOption(app, d -> d.CanChangeCustBarcode = false);
        tap(list, name);
        scanned(list, "OTHER-CODE");
        assertEquals(list.getString(R.string.customer_bar_code_error) + "\nOTHER-CODE", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof MaterialDialog);
    }

    @Test
    public void nearbyOnlyDistributorGetsTheGpsFilterLockedOnFromLogin() {
        BackOffice.distributorOption(app, d -> d.ShowNearbyCustomersOnly = true);
        standAtStarGrocery();

        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        login.findViewById(R.id.btnlogin).performClick();
        // The distributor logs in on the number pad; the main screen and the list are then built
        // from the intents each screen starts.
        BackOffice.typeOnPad(BackOffice.DISTRIBUTOR_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.btnNewVisit).performClick();
        CustomersListActivity list = Robolectric.buildActivity(CustomersListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        BackOffice.waitFor(() -> list.progress == null);
        CheckBox gps = list.findViewById(R.id.chkUseGps);
        assertTrue(gps.isChecked());
        // ShowNearbyCustomersOnly leaves the GPS filter checked and disabled, so even All lists
        // only the nearby customers, nearest first.
        assertFalse(gps.isEnabled());
        ((RadioButton) list.findViewById(R.id.rbAll)).setChecked(true);
        assertEquals(Arrays.asList("Star Grocery", "Al Noor Market", "City Kiosk"), view(list));
    }
}
