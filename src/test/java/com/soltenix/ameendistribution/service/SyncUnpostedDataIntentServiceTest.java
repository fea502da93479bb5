/*
 * Robolectric tests of uploading records made on the device. Each test starts from a fresh
 * install, syncs from a local BackOfficeServer, points the app at it, and turns on work_online and
 * background_sync. Helpers save an unsynced customer, visits, a receipt, a cheque, bills
 * (optionally with a serial-numbered phone) and a shelve share. The tests then run the intent
 * service or call SyncUnpostedData directly, and check what the server stored through server.saved
 * or serverRows and the sync flags kept locally. The server is a field because a test may stop it
 * and start another, and stop closes whichever one is current.
 */
package com.soltenix.ameendistribution.service;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soltenix.ameendistribution.activities.FreshInstall;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.BackOffice;
import com.soltenix.ameendistribution.activities.LogInActivity;
import com.soltenix.ameendistribution.activities.MainActivity;
import com.soltenix.ameendistribution.activities.SyncActivityTest;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.Cheque;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Entry;
import com.soltenix.ameendistribution.data.LocationData;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.SN_serialNumber;
import com.soltenix.ameendistribution.data.ShelveShare;
import com.soltenix.ameendistribution.data.Trip;
import com.soltenix.ameendistribution.data.Visit;
import com.soltenix.ameendistribution.data.VisitDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;
import java.util.UUID;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Upload of unposted data and location posting (SyncUnpostedDataIntentService). */
@RunWith(RobolectricTestRunner.class)
public class SyncUnpostedDataIntentServiceTest {
    /**
     * Bill type keys used by bill: a cash sale, and a debt return that the rejection test removes
     * from the server.
     */
    private static final String CASH_SALE = "b1000000-0000-4000-8000-000000000001";
    private static final String DEBT_RETURN = "b1000000-0000-4000-8000-000000000004";
    private static final String COLA = "a2000000-0000-4000-8000-000000000001";
    private static final String PHONE = "a2000000-0000-4000-8000-000000000004";
    /**
     * Gives each test a new file for the server built by SyncActivityTest.server.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private BackOfficeServer server;

    @Before
    public void syncedDeviceWorkingOnline() throws Exception {
        // The reset comes before the sync so no rows from earlier tests remain. After the commit,
        // UpdateSetting reads the two switches back into GlobalClass.
        FreshInstall.reset(RuntimeEnvironment.getApplication());
        BackOffice.grantPermissions(app);
        BackOffice.sync(app);
        server = BackOffice.pointAppAt(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("work_online", true)
                .putBoolean("background_sync", true).commit();
        GlobalClass.UpdateSetting(app);
    }

    @After
    public void stop() throws Exception {
        // Stops the current server, which may be a replacement, then resets so no record carries
        // into the next test.
        server.stop();
        FreshInstall.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void backgroundServicePostsTheUnpostedRecordsAndMarksThemSynced() throws Exception {
        Customer customer = newCustomer();
        Visit finished = visit(customer, true);
        Visit open = visit(customer, false);
        Entry receipt = receipt(customer);
        // The cheque is built with a positional constructor; its number 77001 is what the server
        // is later checked for.
        Cheque cheque = new Cheque(UUID.randomUUID().toString(), "00000000-0000-0000-0000-000000000000",
                "b5000000-0000-4000-8000-000000000001", "77001", 300, "c1000000-0000-4000-8000-000000000001", 1,
                new Date(), new Date(), customer.AccountGuid, "", "b2000000-0000-4000-8000-000000000001", null, false, 1, customer.CustomerGuid);
        cheque.SaveInDatabase(app);
        Bill bill = bill(customer, CASH_SALE, "X1-0001");
        ShelveShare share = shelveShare(customer);

        // Started at login when background sync is on; working offline it neither posts nor runs again.
        Robolectric.buildActivity(LogInActivity.class).setup();
        // The service intent started by the login screen is reused for both manual runs below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncUnpostedDataIntentService.class.getName(), started.getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Offline run: no next alarm is scheduled and the customer is still waiting. Online run:
        // the records are sent and the next run is scheduled.
        GlobalClass.WorkOnline = false;
        Robolectric.buildIntentService(SyncUnpostedDataIntentService.class, started).create().handleIntent();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(1, Customer.GetCustomersListForSync(app, "", "").size());
        GlobalClass.WorkOnline = true;
        Robolectric.buildIntentService(SyncUnpostedDataIntentService.class, started).create().handleIntent();
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());

        // After one online run the customer has left the to-sync list and appears in the server's
        // customer list.
        assertTrue(Customer.GetCustomersListForSync(app, "", "").isEmpty());
        assertTrue(serverRows("GetCustomersList").toString().contains(customer.Guid));
        // Only the finished visit is sent, with its detail. The open one stays local and is the
        // only visit the list read with true returns.
        assertTrue(server.saved(BackOffice.DB, "SaveVisit").has(finished.Guid));
        assertFalse(server.saved(BackOffice.DB, "SaveVisit").has(open.Guid));
        assertTrue(server.saved(BackOffice.DB, "SaveVisitDetails").has(finished.Details.get(0).Guid));
        assertEquals(1, Visit.GetVisitsList(app, true).size());
        assertEquals(open.Guid, Visit.GetVisitsList(app, true).get(0).Guid);
        // The receipt arrives marked Generated and the local entry is flagged synced; the cheque
        // arrives with its number.
        assertTrue(server.saved(BackOffice.DB, "entries").getAsJsonObject(receipt.Guid).get("Generated").getAsBoolean());
        assertTrue(Entry.Get(app, receipt.Guid).IsSync);
        assertEquals("77001", server.saved(BackOffice.DB, "cheques").getAsJsonObject(cheque.Guid).get("Number").getAsString());
        assertTrue(Cheque.GetChequesList(app).get(0).IsSync);
        // The bill is stored on the server, is flagged synced, and holds number 101 after posting.
        // The serial it sold has Qty 0 on the server, and no serial is left waiting locally.
        assertTrue(server.saved(BackOffice.DB, "bills").has(bill.Header.Guid));
        Bill posted = Bill.Get(app, bill.Header.Guid, false);
        assertTrue(posted.Header.IsSync);
        assertEquals(101, posted.Header.Bill_Number);
        assertEquals(0, serialQty("X1-0001"), 0);
        assertTrue(SN_serialNumber.GetNotAsyncSerialNumber(app).isEmpty());
        assertTrue(server.saved(BackOffice.DB, "SaveShelveShare").has(share.Guid));
        assertTrue(ShelveShare.GetAllShelveShareList(app).get(0).Synced);
    }

    @Test
    public void rejectedBillsAreListedInOneDialogAndTheKindsAfterBillsWait() throws Exception {
        // The default server is replaced by one whose bill-type list lacks entry 3, and dnsHost is
        // pointed at its port, so a debt-return bill is rejected.
        server.stop();
        // The back office no longer has the debt-return bill type that the device still holds.
        server = SyncActivityTest.server(data -> {
            JsonArray types = data.getAsJsonObject("databases").getAsJsonObject(BackOffice.DB)
                    .getAsJsonArray("distributors").get(0).getAsJsonObject().getAsJsonArray("GetBillTypes");
            types.remove(3);
        }, folder.newFile());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dnsHost", "127.0.0.1:" + server.port()).commit();
        Customer customer = newCustomer();
        Bill rejected = bill(customer, DEBT_RETURN, null);
        Bill accepted = bill(customer, CASH_SALE, null);
        ShelveShare share = shelveShare(customer);
        // The screen is passed to SyncUnpostedData, so the failure is shown as an alert dialog on
        // it.
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The call returns false when a bill fails. The dialog has the error2 title and mentions
        // bill_syn.
        assertFalse(SyncUnpostedDataIntentService.SyncUnpostedData(screen, screen));
        assertTrue(BackOffice.texts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).toString()
                .contains(screen.getString(R.string.bill_syn)));
        assertEquals(screen.getString(R.string.error2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The accepted cash sale is still posted and the customer sent, but the shelve share, a
        // kind handled after bills, is neither sent nor flagged.
        assertFalse(Bill.Get(app, rejected.Header.Guid, false).Header.IsSync);
        assertTrue(Bill.Get(app, accepted.Header.Guid, false).Header.IsSync);
        assertTrue(Customer.GetCustomersListForSync(app, "", "").isEmpty());
        assertFalse(ShelveShare.GetAllShelveShareList(app).get(0).Synced);
        assertFalse(server.saved(BackOffice.DB, "SaveShelveShare").has(share.Guid));
    }

    @Test
    public void aSerialAlreadySoldStopsTheBillsWithItsMessage() throws Exception {
        // X1-0004 is a serial already sold, so the bill is refused. The dialog's second text is
        // serial_number_used, and the bill stays unsent locally and absent on the server.
        Bill bill = bill(newCustomer(), CASH_SALE, "X1-0004");
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(SyncUnpostedDataIntentService.SyncUnpostedData(screen, screen));
        assertEquals(screen.getString(R.string.serial_number_used), BackOffice.texts(BackOffice.dialog().getWindow().getDecorView())
                .get(1));
        assertFalse(Bill.Get(app, bill.Header.Guid, false).Header.IsSync);
        assertFalse(server.saved(BackOffice.DB, "bills").has(bill.Header.Guid));
    }

    @Test
    public void myLocationIsPostedAndKeptForTheNextRunWhenThePostFails() throws Exception {
        // With the preference on, a run posts the last known GPS fix. With the server stopped, the
        // call fails and the fix is kept as one local row with its latitude.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("send_my_location_to_server", true).commit();
        fix(33.3152, 44.3661);
        server.stop();
        assertFalse(SyncUnpostedDataIntentService.SyncUnpostedData(app, null));
        assertEquals(1, LocationData.GetLocationList(app).size());
        assertEquals(33.3152, LocationData.GetLocationList(app).get(0).getLat(), 1e-9);

        // With a new server and a second fix, the run succeeds and empties the local list.
        server = BackOffice.pointAppAt(app);
        fix(33.32, 44.37);
        assertTrue(SyncUnpostedDataIntentService.SyncUnpostedData(app, null));
        assertTrue(LocationData.GetLocationList(app).isEmpty());
        JsonObject locations = server.saved(BackOffice.DB, "SaveLocation");
        assertEquals(1, locations.size()); // both fixes fall in the same minute, the key of a location
        // The single record carries this distributor's guid and the first fix's 33.3152, not the
        // newer 33.32.
        for (java.util.Map.Entry<String, JsonElement> location : locations.entrySet()) {
            assertEquals(GlobalClass.Distributor_2.Guid, location.getValue().getAsJsonObject().get("distributorGuid").getAsString());
            assertEquals("33.3152", location.getValue().getAsJsonObject().get("lat").getAsString());
        }
    }

    private void fix(double latitude, double longitude) {
        // Sets the fix as the shadow LocationManager's last known GPS location, stamped with the
        // current time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private Customer newCustomer() {
        // Synced false puts the customer on the list that GetCustomersListForSync returns.
        Customer customer = new Customer();
        customer.Name = "Opened offline";
        customer.Synced = false;
        customer.SaveInDatabase(app);
        return customer;
    }

    private Visit visit(Customer customer, boolean finished) {
        // A null FinishTime leaves the visit open. The visit is saved through
        // GlobalClass.CurrentVisit, because the static save takes only the context, so the global
        // is set first.
        Visit visit = new Visit();
        visit.Guid = UUID.randomUUID().toString();
        visit.TripGuid = Trip.Get(app).Guid;
        visit.CustomerGuid = customer.CustomerGuid;
        visit.StartTime = new Date();
        visit.FinishTime = finished ? new Date() : null;
        // One detail with new guids gives SaveVisitDetails something to send for the finished
        // visit.
        VisitDetail detail = new VisitDetail();
        detail.Guid = UUID.randomUUID().toString();
        detail.VisitGuid = visit.Guid;
        detail.ObjectGuid = UUID.randomUUID().toString();
        detail.CustNotes = "";
        detail.DistNotes = "";
        visit.Details.add(detail);
        GlobalClass.CurrentVisit = visit;
        Visit.SaveInDatabase(app);
        return visit;
    }

    private Entry receipt(Customer customer) {
        // A receipt entry of credit 25 for the customer.
        Entry entry = new Entry();
        entry.TypeGuid = "e1000000-0000-4000-8000-000000000001";
        entry.CustomerGuid = customer.CustomerGuid;
        entry.Credit = 25;
        entry.SaveInDatabase(app);
        return entry;
    }

    /** A bill of one cola and, when a serial is given, one phone with that serial. */
    private Bill bill(Customer customer, String type, String serial) {
        Bill bill = new Bill();
        bill.Header.TypeGuid = type;
        bill.Header.CustomerGuid = customer.CustomerGuid;
        bill.Items.add(item(bill, COLA, 1));
        if (serial != null) {
            BillItem phone = item(bill, PHONE, 2);
            bill.Items.add(phone);
            new SN_serialNumber(UUID.randomUUID().toString(), 1, serial, "", phone.Guid, PHONE, "",
                    GlobalClass.Distributor_2.Guid, false, 1).SaveInDateBate(app);
        }
        // CurrentBill is set before the save, and the save must succeed.
        GlobalClass.CurrentBill = bill;
        assertTrue(bill.SaveInDatabase(app));
        return bill;
    }

    private static BillItem item(Bill bill, String product, int number) {
        // Quantity goes through setQty rather than a field, with a price of 10 per line.
        BillItem item = new BillItem();
        item.Guid = UUID.randomUUID().toString();
        item.ParentGuid = bill.Header.Guid;
        item.ItemProduct = Product.Get(RuntimeEnvironment.getApplication(), product);
        item.MatGuid = product;
        item.Number = number;
        item.setQty(1);
        item.Price = 10;
        item.Notes = "";
        return item;
    }

    private ShelveShare shelveShare(Customer customer) {
        ShelveShare share = new ShelveShare(UUID.randomUUID().toString(), 1, customer.CustomerGuid,
                "a1000000-0000-4000-8000-000000000001", new Date(), 40, "a4000000-0000-4000-8000-000000000001", "", false);
        share.SaveInDatabase(app);
        return share;
    }

    /** A list of this distributor on the server, read with a plain GET. */
    private JsonArray serverRows(String operation) throws Exception {
        // Distributor_2.Guid is sent as both distributorGuid and DistGuid. The reply is an object
        // whose list sits under the operation name followed by Result.
        java.net.URL url = new java.net.URL(GlobalClass.StaticCore.GetEndPointURL() + operation + "?dbName=" + BackOffice.DB
                + "&distributorGuid=" + GlobalClass.Distributor_2.Guid + "&DistGuid=" + GlobalClass.Distributor_2.Guid);
        try (java.io.InputStreamReader in = new java.io.InputStreamReader(url.openStream(), java.nio.charset.StandardCharsets.UTF_8)) {
            return com.google.gson.JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray(operation + "Result");
        }
    }

    private double serialQty(String serial) throws Exception {
        // Returns the Qty of the serial's row in the distributor's serial list; a missing serial
        // fails the test.
        for (JsonElement row : serverRows("GetDistributorMatsSerialNumbers"))
            if (serial.equals(row.getAsJsonObject().get("SN").getAsString()))
                return row.getAsJsonObject().get("Qty").getAsDouble();
        throw new AssertionError("no serial " + serial);
    }
}
