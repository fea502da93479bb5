/*
 * Robolectric tests that reach the customer card from the customer list's menu or from the visit
 * screen, and check local saving, back-office sync, the validation messages, location capture and
 * the dial icons. Every test starts after BackOffice grants permissions and syncs, and ends with
 * FreshInstall.reset. The helpers chain screens the same way: a click on one activity starts an
 * intent, getNextStartedActivity takes it, and Robolectric builds the next activity from it. So
 * each helper needs the previous click to have actually started something. save clicks menu item 0
 * and answers Yes only to the save confirmation, so a failed validation is left for the test to
 * read as a toast or dialog.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.CustomerType;
import com.soltenix.ameendistribution.data.DistributionChannel;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new customer from the customer list, or the visited customer's card; the customer info's dial icons. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCardActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed through Robolectric so tests can switch providers on and off and feed fixes without
     * a device.
     */
    private final LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Runs before each test, granting permissions before the sync is requested.
     */
    @Before
    public void syncFromBackOffice() {
        BackOffice.grantPermissions(app);
        BackOffice.sync(app);
    }

    /**
     * The app's data outlives a test in this JVM, so every test ends with a reset rather than
     * relying on the next test's setup.
     */
    @After
    public void leaveAFreshInstall() {
        FreshInstall.reset(app);
    }

    /**
     * setup() drives the list through its lifecycle; waiting until its progress field is null
     * holds the test until loading finishes, so the adapter is read only after it is filled.
     */
    private CustomersListActivity openList() {
        CustomersListActivity list = Robolectric.buildActivity(CustomersListActivity.class).setup().get();
        BackOffice.waitFor(() -> list.progress == null);
        return list;
    }

    /** Taps the named customer (all customers shown) and opens the visit screen it starts. */
    private VisitOperationsActivity visit(String name) {
        CustomersListActivity list = openList();
        ((RadioButton) list.findViewById(R.id.rbAll)).setChecked(true);
        // Clicking View after choosing All reloads the list, so the second wait is needed before
        // rows are searched.
        list.findViewById(R.id.btnView).performClick();
        BackOffice.waitFor(() -> list.progress == null);
        ListView lv = list.findViewById(R.id.lvCustomers);
        // Linear search by getName with no bound check, so the name must be among the rows; here
        // getName matches the Latin name when one was typed, which is why the first test visits
        // "New Shop Latin".
        int row = 0;
        while (!name.equals(((Customer) lv.getAdapter().getItem(row)).getName()))
            row++;
        // performItemClick needs a row view, so the adapter builds one for that position; the
        // click starts the visit screen.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, 0);
        return Robolectric.buildActivity(VisitOperationsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private void workOnline() {
        // commit writes synchronously, so the preference is stored before UpdateSetting runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("work_online", true).commit();
        GlobalClass.UpdateSetting(app);
    }

    /** The customer list's "new customer" menu item, and the card it opens. */
    private CustomerCardActivity newCustomer() {
        CustomersListActivity list = openList();
        // Menu item 4 is the list's new-customer entry.
        shadowOf(list).clickMenuItem(4);
        return Robolectric.buildActivity(CustomerCardActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    private static void type(CustomerCardActivity card, int field, String text) {
        ((EditText) card.findViewById(field)).setText(text);
    }

    private static String text(CustomerCardActivity card, int field) {
        return ((EditText) card.findViewById(field)).getText().toString();
    }

    /** Save, and Yes on the confirmation when it comes. */
    private static void save(CustomerCardActivity card) {
        // The dialog seen before the click is kept so that an older dialog is never mistaken for a
        // new confirmation; the identity check compares the objects, not their text.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(card).clickMenuItem(0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Only the save confirmation gets Yes; any other dialog, such as the duplicate-name one,
        // stays open for the test to inspect.
        if (confirm != before && shadowOf(confirm).getMessage().toString().equals(card.getString(R.string.save_customer_confirmation)))
            BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    private static Location at(double latitude, double longitude) {
        // A GPS fix stamped with the current time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The customer as the back office holds it (its GetCustomersList), or null. */
    private static JSONObject atBackOffice(String guid) throws Exception {
        // Queries the same back-office endpoint the app uses, for this DB and the synced
        // distributor.
        URL url = new URL(GlobalClass.StaticCore.GetEndPointURL() + "GetCustomersList?dbName=" + BackOffice.DB
                + "&distributorGuid=" + GlobalClass.Distributor_2.Guid);
        try (InputStream in = url.openStream()) {
            // The \A delimiter makes the Scanner return the whole response as one token, which is
            // parsed as the object holding GetCustomersListResult.
            JSONArray rows = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next())
                    .getJSONArray("GetCustomersListResult");
            // Rows are matched on their Guid; the first match is returned.
            for (int i = 0; i < rows.length(); i++)
                if (rows.getJSONObject(i).getString("Guid").equals(guid))
                    return rows.getJSONObject(i);
        }
        // Reached when no row has the guid; the stream is already closed by try-with-resources.
        return null;
    }

    @Test
    public void newCustomerIsSavedLocallyWithItsLocationAndRememberedOffline() {
        // GPS must be on before the card asks for a location, or the disabled-GPS toast appears
        // instead.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CustomerCardActivity card = newCustomer();
        type(card, R.id.etName, "New Shop");
        type(card, R.id.etLatinName, "New Shop Latin");
        type(card, R.id.etBarCode, "CU100");
        type(card, R.id.etArea, "South");
        type(card, R.id.etStreet, "Street 9");
        type(card, R.id.etMobile, "07700000100");
        card.findViewById(R.id.ivGetLocation).performClick();
        // The fix is delivered only after the main looper idles, since the listener runs on the
        // main thread.
        shadowOf(gps).simulateLocation(at(33.3123456, 44.3654321));
        shadowOf(Looper.getMainLooper()).idle();
        // Coordinates are rounded to 5 decimals: 33.3123456 becomes 33.31235 (next digit 5 rounds
        // up) and 44.3654321 becomes 44.36543.
        assertEquals("33.31235,44.36543", text(card, R.id.etLocation));
        save(card);
        assertEquals(card.getString(R.string.done), ShadowToast.getTextOfLatestToast());

        Customer saved = Customer.GetByBarcode(app, "CU100");
        assertEquals("New Shop", saved.Name);
        assertEquals("New Shop Latin", saved.LatinName);
        assertEquals("South", saved.Area);
        assertEquals("Street 9", saved.Street);
        assertEquals("07700000100", saved.Mobile);
        assertEquals("c2000000-0000-4000-8000-000000000001", saved.CustomerTypeGuid);
        assertEquals("c3000000-0000-4000-8000-000000000001", saved.TradeChannelGuid);
        assertEquals(33.31235, saved.Latitude, 0);
        assertEquals(44.36543, saved.Longtude, 0);
        // 3 is the new-customer default price; the edited customer below keeps its own price of 1.
        assertEquals(3, saved.DefaultPrice);
        // Routes are comma-wrapped: today's route first, then three 0 slots.
        assertEquals("," + BackOffice.todaysRoute(app) + ",0,0,0,", saved.Routes);
        // Saved while offline, the customer stays unsynced and its Guid is remembered under
        // NewCustomerGuids_key for a later upload.
        assertFalse(saved.Synced);
        assertEquals(saved.Guid, app.getSharedPreferences(GlobalClass.NewCustomerGuids_key, 0).getString("Guids", ""));

        // It joined today's route. Visited online, the back office is asked whether it has it: not yet.
        workOnline();
        // The flag is preset to true so that only the back office's negative answer can turn it
        // false.
        GlobalClass.CustomerSaved = true;
        visit("New Shop Latin");
        BackOffice.waitFor(() -> !GlobalClass.CustomerSaved);
    }

    @Test
    public void onlineNewAndEditedCustomersReachTheBackOffice() throws Exception {
        workOnline();
        CustomerCardActivity card = newCustomer();
        type(card, R.id.etName, "Online Shop");
        // '#' and '&' are URL delimiters; the barcode and notes must reach the back office
        // unchanged despite them.
        type(card, R.id.etBarCode, "CU#7&1");
        type(card, R.id.etNotes, "gate #3 & back door");
        save(card);
        assertEquals(card.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        Customer saved = Customer.GetByName(app, "Online Shop");
        assertTrue(saved.Synced);
        assertEquals(0.0, saved.Latitude, 0); // no location given: 0.0,0.0
        JSONObject stored = atBackOffice(saved.Guid);
        assertEquals("Online Shop", stored.getString("Name"));
        assertEquals("CU#7&1", stored.getString("BarCode"));
        assertEquals("gate #3 & back door", stored.getString("Notes"));
        // An online save that reached the back office leaves no Guid pending.
        assertEquals("", app.getSharedPreferences(GlobalClass.NewCustomerGuids_key, 0).getString("Guids", ""));

        // Visited, the back office confirms it has the new customer.
        GlobalClass.CustomerSaved = false;
        visit("Online Shop");
        BackOffice.waitFor(() -> GlobalClass.CustomerSaved);

        // The visit screen's card edits the visited customer.
        VisitOperationsActivity visit = visit("Hope Grocery");
        // The visit sets CurrentCustomer, which the card then shows and edits.
        Customer visited = GlobalClass.CurrentCustomer;
        visit.findViewById(R.id.btnCustomerCard).performClick();
        card = Robolectric.buildActivity(CustomerCardActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        // The card's action-bar title is the edited customer's name.
        assertEquals(visited.getName(), card.getActionBar().getTitle().toString());
        assertEquals(visited.Mobile, text(card, R.id.etMobile));
        type(card, R.id.etMobile, "07799999999");
        save(card);
        assertEquals("07799999999", Customer.Get(app, visited.CustomerGuid).Mobile);
        assertEquals(1, Customer.Get(app, visited.CustomerGuid).DefaultPrice); // its own price, not NewCustomerDefaultPrice (3)
        assertTrue(Customer.Get(app, visited.CustomerGuid).Synced);
        assertEquals("07799999999", atBackOffice(visited.Guid).getString("Mobile"));

        // With the back office stopped, saving still stores the customer locally, unsynced, and
        // shows the will-sync toast instead of done.
        BackOffice.pointAppAt(app).stop(); // the back office is out of reach
        card = newCustomer();
        type(card, R.id.etName, "Shop Saved Later");
        save(card);
        assertEquals(card.getString(R.string.no_connection_customer_will_synced_when_connection_available), ShadowToast.getTextOfLatestToast());
        assertFalse(Customer.GetByName(app, "Shop Saved Later").Synced);
    }

    @Test
    public void refusedWithoutPermissionNameTypeChannelOrWithAnotherCustomersBarcodeOrName() {
        // With adding disallowed, the menu item only toasts and starts no card.
        BackOffice.distributorOption(app, d -> d.CanAddNewCust = false);
        CustomersListActivity list = openList();
        shadowOf(list).clickMenuItem(4);
        assertEquals(list.getString(R.string.no_permission_to_add_new_customers), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
        // CanAddNewCust is still false here; disallowing updates leaves the card read-only except
        // for the barcode.
        BackOffice.distributorOption(app, d -> d.CanUpdateCust = false);
        VisitOperationsActivity visit = visit("Al Noor Market");
        visit.findViewById(R.id.btnCustomerCard).performClick();
        CustomerCardActivity card = Robolectric.buildActivity(CustomerCardActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        assertFalse(shadowOf(card).getOptionsMenu().findItem(0).isEnabled());
        assertFalse(card.findViewById(R.id.etName).isEnabled());
        assertTrue(card.findViewById(R.id.etBarCode).isEnabled()); // CanChangeCustBarcode

        BackOffice.distributorOption(app, d -> d.CanAddNewCust = true);
        card = newCustomer();
        // An empty name is the first check to fail.
        save(card);
        assertEquals(card.getString(R.string.set_customer_name), ShadowToast.getTextOfLatestToast());
        type(card, R.id.etName, "Al Noor Market");
        type(card, R.id.etBarCode, "CU002");
        save(card);
        assertEquals(card.getString(R.string.bar_code_exists_with_other_customer), ShadowToast.getTextOfLatestToast());
        // With the barcode cleared, an exact duplicate name brings up a dialog, which save leaves
        // unanswered since it is not the save confirmation.
        type(card, R.id.etBarCode, "");
        save(card);
        assertEquals(card.getString(R.string.duplicate_cus_name), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A name differing only in letter case is refused with a toast instead; either way the
        // count of 5 shows nothing was saved.
        type(card, R.id.etName, "AL NOOR MARKET");
        save(card);
        assertEquals(card.getString(R.string.customer_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(5, Customer.GetCustomersList(app, null, null).size());

        // Menu item 1 closes, asking for confirmation because fields were changed.
        shadowOf(card).clickMenuItem(1); // close with changes
        assertEquals(card.getString(R.string.discard_customer_confirmation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        DistributionChannel.DeleteAll(app);
        card = newCustomer();
        type(card, R.id.etName, "Shop Without Channel");
        save(card);
        assertEquals(card.getString(R.string.set_customer_channel), ShadowToast.getTextOfLatestToast());
        // With both types and channels now gone, the type message wins, so the type is checked
        // before the channel.
        CustomerType.DeleteAll(app);
        card = newCustomer();
        type(card, R.id.etName, "Shop Without Type");
        save(card);
        assertEquals(card.getString(R.string.set_customer_type), ShadowToast.getTextOfLatestToast());
        assertEquals(5, Customer.GetCustomersList(app, null, null).size());
    }

    @Test
    public void locationNeedsTheGpsOnAndAFix() {
        // With both GPS and network providers off, the card only toasts about enabling GPS.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(gps).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        CustomerCardActivity card = newCustomer();
        card.findViewById(R.id.ivGetLocation).performClick();
        assertEquals(card.getString(R.string.your_gps_disale_do_you_want_enable), ShadowToast.getTextOfLatestToast());

        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        card.findViewById(R.id.ivGetLocation).performClick();
        // GPS on but no fix delivered: within 20 simulated seconds the card gives up, toasts, and
        // leaves the location empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(card.getString(R.string.cannot_get_current_location), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(card, R.id.etLocation));
    }

    @Test
    public void cardDialsTheCustomersNumbersOnlyWithASim() {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With no SIM, the mobile icon is hidden.
        assertEquals(View.INVISIBLE, newCustomer().findViewById(R.id.ivMobile).getVisibility());

        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        VisitOperationsActivity visit = visit("Al Noor Market");
        visit.findViewById(R.id.btnCustomerCard).performClick();
        CustomerCardActivity card = Robolectric.buildActivity(CustomerCardActivity.class, shadowOf(visit).getNextStartedActivity()).setup().get();
        card.findViewById(R.id.ivMobile).performClick();
        // The dial icon opens the dialer on the customer's mobile rather than placing a call.
        Intent dial = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + GlobalClass.CurrentCustomer.Mobile, dial.getDataString());
        // Al Noor Market has no phone number, so this icon starts nothing.
        card.findViewById(R.id.ivPhone).performClick(); // no phone number
        assertNull(shadowOf(card).getNextStartedActivity());
    }
}
