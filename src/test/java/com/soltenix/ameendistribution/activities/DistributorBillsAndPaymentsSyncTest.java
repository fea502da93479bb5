/*
 * Runs the bills-and-payments screen's sync paths against a local back-office server and checks
 * what each path leaves in the database and the preferences. Each test has pointAt start a server
 * from edited data and store its port in the "dnsHost" preference, then builds the screen. The
 * setup runs one sync, then rewinds "LastSyncDate", clears "DATA_SYNCED" and deletes every
 * product, so a later full sync shows up as four products, a newer date and the flag set. The
 * chooser helper opens the post/full-sync list through reflection, because the menu's licence
 * check refuses before that list appears.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Distributor;
import com.soltenix.ameendistribution.data.Product;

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

import java.lang.reflect.Method;
import java.util.function.Consumer;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync menu of the bills-and-payments screen (its report is tested elsewhere). */
@RunWith(RobolectricTestRunner.class)
public class DistributorBillsAndPaymentsSyncTest {
    /**
     * Supplies the file that pointAt hands to the server, new for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only pointAt sets this, so each test has to call pointAt before stop runs.
     */
    private BackOfficeServer server;

    @Before
    public void syncedDevice() throws Exception {
        // The install is reset first, so the preliminary sync starts from empty data.
        FreshInstall.reset(RuntimeEnvironment.getApplication());
        BackOffice.sync(app);
        // The tests read these two values afterwards: after a full sync the date no longer starts
        // with 2000 and the flag is true, and a refused sync leaves both as written here.
        prefs().edit().putString("LastSyncDate", "2000-01-01 00:00").putBoolean("DATA_SYNCED", false).commit();
        // With no products left, any product found later can only have come from a sync run inside
        // the test.
        Product.DeleteAll(app);
    }

    @After
    public void stop() throws Exception {
        // The server from pointAt is stopped, then the install is wiped so this test's preferences
        // and data are gone before the next test.
        server.stop();
        FreshInstall.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void licenceRefusesThenFullSyncAndPostingBehindTheUploadPassword() throws Exception {
        // The back office has since given the distributor an upload password.
        pointAt(data -> distributor(data).getAsJsonObject("GetDistributorOptions").addProperty("UploadPassword", "5555"));
        DistributorBillsAndPaymentsActivity screen = screen();
        // Menu item 2 starts the sync, and the licence check refuses it: the error joins the two
        // licence messages with a newline, and the rewound date and the empty product table show
        // that nothing was synced.
        shadowOf(screen).clickMenuItem(2);
        assertEquals(screen.getString(R.string.wrong_license_count) + "\n" + screen.getString(R.string.wrong_license_no),
                SyncActivityTest.errorMessage());
        assertEquals("2000-01-01 00:00", prefs().getString("LastSyncDate", ""));
        assertTrue(Product.GetProductsListBySearchString(app, "", null).isEmpty());

        // Behind the check: full sync (no upload password held yet).
        chooser(screen, 1);
        // Choice 1 is full sync, which runs on a thread. Waiting for both the "done" toast and a
        // cleared running flag makes sure the work has finished before the database is read.
        BackOffice.waitFor(() -> screen.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()) && !screen.syncThreadIsRunning);
        assertEquals(4, Product.GetProductsListBySearchString(app, "", null).size());
        // The full sync also stores the distributor options, including the upload password the
        // server was given.
        assertEquals("5555", Distributor.Get(app).UploadPassword);
        assertTrue(prefs().getBoolean("DATA_SYNCED", false));
        assertFalse(prefs().getString("LastSyncDate", "").startsWith("2000"));

        // An unsynced customer gives posting something to send, so an empty sync list afterwards
        // shows the post went through.
        Customer offline = new Customer();
        offline.Name = "Opened offline";
        offline.Synced = false;
        offline.SaveInDatabase(app);
        chooser(screen, 0);
        // Choice 0 posts data, which now asks on the pad for the upload password. A wrong one only
        // toasts and leaves the customer queued.
        SettingsPasswordTest.typeOnPad("1234");
        assertEquals(screen.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
        assertFalse(Customer.GetCustomersListForSync(app, "", "").isEmpty());
        chooser(screen, 0);
        SettingsPasswordTest.typeOnPad("5555");
        BackOffice.waitFor(() -> screen.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Customer.GetCustomersListForSync(app, "", "").isEmpty());
    }

    @Test
    public void fullSyncReloadsNothingWhenPostingIsOffOrTheBalanceIsAboveZero() throws Exception {
        // The distributor's balance on the server is set to 40, and the local post_data preference
        // is turned off.
        pointAt(data -> distributor(data).addProperty("Balance", 40));
        prefs().edit().putBoolean(app.getString(R.string.post_data), false).commit();
        DistributorBillsAndPaymentsActivity screen = screen();
        // With posting off, the full sync fails with the general sync-data error and loads no
        // products.
        chooser(screen, 1);
        BackOffice.waitFor(() -> ShadowToast.showedToast(screen.getString(R.string.error_sync_data)));
        assertTrue(Product.GetProductsListBySearchString(app, "", null).isEmpty());

        prefs().edit().putBoolean(app.getString(R.string.post_data), true).commit();
        // With posting on, the balance of 40 blocks the sync with its own message. The products
        // stay empty and DATA_SYNCED stays false.
        chooser(screen, 1);
        BackOffice.waitFor(() -> screen.getString(R.string.can_not_sync_data_without_zero_distributor_balance).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Product.GetProductsListBySearchString(app, "", null).isEmpty());
        assertFalse(prefs().getBoolean("DATA_SYNCED", false));
    }

    /** The screen as the main screen's "my bills" button opens it. */
    private DistributorBillsAndPaymentsActivity screen() {
        // The extra is given as an empty string, as the main screen's button does.
        Intent intent = new Intent(app, DistributorBillsAndPaymentsActivity.class).putExtra("customerGuid", "");
        return Robolectric.buildActivity(DistributorBillsAndPaymentsActivity.class, intent).setup().get();
    }

    /** The sync chooser that a passed licence check opens, and the choice in it. */
    private static void chooser(DistributorBillsAndPaymentsActivity screen, int choice) throws Exception {
        // Show_Dialog is called through reflection with access forced, which skips the licence
        // check that the menu runs first.
        Method show = DistributorBillsAndPaymentsActivity.class.getDeclaredMethod("Show_Dialog");
        show.setAccessible(true);
        show.invoke(screen);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // These asserts pin the list order that the choice indices depend on: 0 posts data and 1
        // runs a full sync.
        assertEquals(screen.getString(R.string.post_data), chooser.getListView().getAdapter().getItem(0));
        assertEquals(screen.getString(R.string.full_sync), chooser.getListView().getAdapter().getItem(1));
        shadowOf(chooser).clickOnItem(choice);
    }

    private void pointAt(Consumer<JsonObject> change) throws Exception {
        // SyncActivityTest.server applies change to the back-office data before serving it.
        server = SyncActivityTest.server(change, folder.newFile());
        // After the local host and port are saved, UpdateSetting reloads the settings so the
        // screen built next talks to this server.
        prefs().edit().putString("dnsHost", "127.0.0.1:" + server.port()).commit();
        GlobalClass.UpdateSetting(app);
    }

    private static JsonObject distributor(JsonObject data) {
        // This is the first distributor in the BackOffice.DB database of the server data.
        return data.getAsJsonObject("databases").getAsJsonObject(BackOffice.DB).getAsJsonArray("distributors").get(0).getAsJsonObject();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }
}
