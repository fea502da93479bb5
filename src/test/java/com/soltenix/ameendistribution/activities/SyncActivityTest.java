/*
 * Exercises the sync screen against BackOfficeServer instances, each started on a free port from a
 * copy of the shipped data file, optionally edited by a Consumer before writing. The first test
 * reaches the screen from the settings and fetches the database list. It checks that the table
 * checklist refuses changes before a first complete sync and that the licence check refuses, then
 * calls startSync directly and checks that every table was filled and the preferences recorded.
 * The other tests cover input validation, connection errors, and the sync stopping for an unknown
 * device name or a non-zero distributor balance. Servers made through the instance helper are kept
 * in a list and stopped after each test.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.PrefsFragmentTest;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Distributor;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.ProductGroup;
import com.soltenix.ameendistribution.data.Bank;
import com.soltenix.ameendistribution.data.Statement;
import com.soltenix.ameendistribution.data.Trip;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync screen (settings → sync), and behind the licence check the sync's own steps. */
@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {
    /**
     * Gives each server its own data file, removed when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the instance server helper so stopServers can stop every server a test started.
     */
    private final List<BackOfficeServer> servers = new ArrayList<>();

    @Before
    public void freshApp() throws Exception {
        FreshInstall.reset(app);
        GlobalClass.UpdateSetting(app);
    }

    @After
    public void stopServers() throws Exception {
        // Servers are stopped before the reset so none is left listening for later tests.
        for (BackOfficeServer server : servers)
            server.stop();
        FreshInstall.reset(app);
    }

    @Test
    public void syncFromSettingsListsDatabasesLicenceRefusesAndSyncStepsFillEveryTable() throws Exception {
        // The no-op consumer serves the shipped data unchanged.
        BackOfficeServer server = server(data -> { });
        // The settings' "sync" entry starts the activity from the application context, so the
        // intent is read from the application's shadow.
        PrefsFragmentTest.click(PrefsFragmentTest.settings(new Intent()), "sync");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SyncActivity.class.getName(), started.getComponent().getClassName());
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, started).setup().get();

        // Choosing the domain option shows the domain row and hides the IP row.
        sync.findViewById(R.id.rddomain).performClick();
        assertEquals(View.VISIBLE, sync.findViewById(R.id.lineardomain).getVisibility());
        assertEquals(View.GONE, sync.findViewById(R.id.linearip).getVisibility());
        ((EditText) sync.findViewById(R.id.etDns)).setText("127.0.0.1:" + server.port());
        ((EditText) sync.findViewById(R.id.etDeviceName)).setText(BackOffice.DEVICE);
        sync.findViewById(R.id.btnGetDBs).performClick();
        Spinner databases = sync.findViewById(R.id.spDB_Name);
        // The database list arrives off the main thread; the test waits until the spinner has an
        // adapter and the progress dialog has closed.
        BackOffice.waitFor(() -> databases.getAdapter() != null && !sync.progressDialog.isShowing());
        assertEquals(1, databases.getAdapter().getCount());
        assertEquals(BackOffice.DB, databases.getSelectedItem());

        // The table checklist can't be changed before one complete sync.
        shadowOf(sync).clickMenuItem(1);
        // Item 3 maps to the customer_table preference key, which the assertions below check.
        AlertDialog checklist = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(checklist).clickOnItem(3);
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Before a complete sync, the positive button only shows this toast, and the key stays
        // unwritten.
        assertEquals(sync.getString(R.string.you_must_sync_all_data_at_first_time), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(sync.getString(R.string.customer_table)));

        // The back office's licence check refuses: its texts are shown and nothing is loaded.
        sync.findViewById(R.id.btnDnsSync).performClick();
        assertEquals(sync.getString(R.string.wrong_license_count) + "\n" + sync.getString(R.string.wrong_license_no), errorMessage());
        assertNull(Distributor.Get(app));
        assertTrue(Customer.GetCustomersList(app, null, null).isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("LastSyncDate"));

        // Behind the check: the sync's own steps, with the address, device and database chosen above.
        sync.startSync();
        // The first argument supplies the log text for a timeout message. The wait needs the
        // running flag cleared, the thread finished and "done" in the log, because the flag alone
        // may clear before the thread ends.
        BackOffice.waitFor(sync.logList::toString, () -> !sync.syncThreadIsRunning && !sync.syncThread.isAlive()
                && sync.logList.contains(sync.getString(R.string.done)));
        assertEquals("Van 1 - Sami", Distributor.Get(app).getName());
        assertEquals(5, Customer.GetCustomersList(app, null, null).size());
        assertEquals(4, ProductGroup.GetGroupsList(app).size());
        assertEquals(4, Product.GetProductsListBySearchString(app, "", null).size());
        assertEquals(4, BillType.GetBillTypesList(app).size());
        assertEquals(2, Bank.GetList(app).size());
        assertEquals(7, Statement.GetStatementsList(app).size());
        assertTrue(Trip.Get(app) != null);
        assertTrue(sync.logList.contains(sync.getString(R.string.loading_customers) + sync.getString(R.string.log_success)));
        // No step may log a failure or a missing table.
        for (String line : sync.logList)
            assertFalse(line, line.endsWith(sync.getString(R.string.log_failed)) || line.endsWith(sync.getString(R.string.not_exists)));
        assertEquals(100, sync.syncProgressBar.getProgress());
        // The last log entry must also be visible in the on-screen log list, not only in logList.
        assertEquals(sync.getString(R.string.done), ((ListView) sync.findViewById(R.id.lvLog)).getAdapter()
                .getItem(sync.logList.size() - 1));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("DATA_SYNCED", false));
        assertEquals(BackOffice.DEVICE, PreferenceManager.getDefaultSharedPreferences(app).getString("DistributorDeviceName", ""));
        assertEquals(BackOffice.DB, PreferenceManager.getDefaultSharedPreferences(app).getString("DbName", ""));

        // After a complete sync the checklist keeps the choice.
        shadowOf(sync).clickMenuItem(1);
        // After a sync the checklist needs a moment of looper time to lay out its ticked rows
        // before an item click registers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list lays out its ticked rows
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        // The default true means the assertion passes only if false was actually written by the
        // click.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(sync.getString(R.string.customer_table), true));
    }

    @Test
    public void addressDeviceNameNetworkAndServerChecks() throws Exception {
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        EditText localIp = sync.findViewById(R.id.etLocalIp);
        EditText deviceName = sync.findViewById(R.id.etDeviceName);
        EditText dns = sync.findViewById(R.id.etDns);

        // The checks run in order: with no IP the set_ip toast appears, and only with an IP does
        // the device name get checked.
        sync.findViewById(R.id.btnLocalSync).performClick();
        assertEquals(sync.getString(R.string.set_ip), ShadowToast.getTextOfLatestToast());
        localIp.setText("127.0.0.25");
        localIp.append("6");
        localIp.append("..");
        assertEquals("127.0.0.25", localIp.getText().toString());
        sync.findViewById(R.id.btnLocalSync).performClick();
        assertEquals(sync.getString(R.string.set_device_name), ShadowToast.getTextOfLatestToast());
        // The static sync shows set_ip even though the local IP field is filled.
        sync.findViewById(R.id.btnStaticSync).performClick();
        assertEquals(sync.getString(R.string.set_ip), ShadowToast.getTextOfLatestToast());

        sync.findViewById(R.id.rddomain).performClick();
        // Choosing the domain option stores UsingDns in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("UsingDns", false));
        sync.findViewById(R.id.btnDnsSync).performClick();
        assertEquals(sync.getString(R.string.set_dns), ShadowToast.getTextOfLatestToast());

        // A server that doesn't answer: the wrong-address text.
        int closedPort;
        // Port 0 lets the system pick a free port, and closing the socket at the end of the try
        // leaves nothing listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        dns.setText("127.0.0.1:" + closedPort);
        deviceName.setText(BackOffice.DEVICE);
        sync.findViewById(R.id.btnDnsSync).performClick();
        assertEquals(sync.getString(R.string.wrong_ip), errorMessage());

        // A server with no database to list.
        dns.setText("127.0.0.1:" + server(data -> data.add("databases", new JsonObject())).port());
        sync.findViewById(R.id.btnGetDBs).performClick();
        BackOffice.waitFor(() -> sync.getString(R.string.error_sync_data).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sync.progressDialog.isShowing());

        // Setting the flag makes the next click report a sync in progress.
        sync.syncThreadIsRunning = true;
        sync.findViewById(R.id.btnDnsSync).performClick();
        assertEquals(sync.getString(R.string.now_syncing), ShadowToast.getTextOfLatestToast());
        // The flag is still set when the network goes, so the no-connection check must come before
        // the running check.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sync.findViewById(R.id.btnDnsSync).performClick();
        assertEquals(sync.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncStopsForAnUnknownDeviceAndForADistributorBalanceAboveZero() throws Exception {
        // Gives the first distributor of the test database a balance of 12.5.
        BackOfficeServer server = server(data -> data.getAsJsonObject("databases").getAsJsonObject(BackOffice.DB)
                .getAsJsonArray("distributors").get(0).getAsJsonObject().addProperty("Balance", 12.5));
        // The preferences are written before the activity is built so the screen reads them at
        // creation; "VAN9" is a device the data does not list.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("UsingDns", true)
                .putString("dnsHost", "127.0.0.1:" + server.port()).putString("DbName", BackOffice.DB)
                .putString("DistributorDeviceName", "VAN9").commit();
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        sync.startSync();
        BackOffice.waitFor(() -> !sync.syncThread.isAlive() && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(sync.getString(R.string.error_sync_data), ShadowToast.getTextOfLatestToast());
        // The unknown device stops the sync with the progress bar at 5 and no distributor saved.
        assertEquals(5, sync.syncProgressBar.getProgress());
        assertNull(Distributor.Get(app));

        ((EditText) sync.findViewById(R.id.etDeviceName)).setText(BackOffice.DEVICE);
        sync.startSync();
        BackOffice.waitFor(() -> !sync.syncThread.isAlive()
                && sync.getString(R.string.can_not_sync_data_without_zero_distributor_balance).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Van 1 - Sami", Distributor.Get(app).getName());
        assertTrue(Customer.GetCustomersList(app, null, null).isEmpty());
        assertFalse(sync.syncThreadIsRunning);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("DATA_SYNCED", false));
    }

    /** Waits for the error dialog that answers a request and gives its message. */
    static String errorMessage() {
        // Waits until the latest dialog is showing with the error title, since the answer arrives
        // asynchronously and other dialogs may be open.
        BackOffice.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && RuntimeEnvironment.getApplication().getString(R.string.error).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** A back-office replacement on its own port, with the shipped data changed as given (stopped after the test). */
    private BackOfficeServer server(Consumer<JsonObject> change) throws Exception {
        // Each server gets a fresh file from the temporary folder and is recorded for stopping.
        BackOfficeServer server = server(change, folder.newFile());
        servers.add(server);
        return server;
    }

    /**
     * Public and static so a caller without this test's folder or list can start a server; such a
     * caller must stop it itself.
     */
    public static BackOfficeServer server(Consumer<JsonObject> change, File file) throws Exception {
        // The path is relative to the working directory the tests run in.
        File shipped = new File("stubs/server/backoffice/data.json");
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(shipped.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 starts the server on any free port, which port() then reports.
        return BackOfficeServer.start(0, file);
    }
}
