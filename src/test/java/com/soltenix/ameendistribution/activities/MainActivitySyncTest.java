/*
 * Checks the main screen's daily sync reminder on a synced device whose last reminder date lies in
 * the past. Confirming the reminder runs a full sync on a background thread behind a progress
 * dialog: data made offline is posted to the back office first, then the local tables are reloaded
 * and DATA_SYNCED is set. A second test points the app at a back office whose distributor owes a
 * balance and checks that the enforced reminder keeps coming back and that the sync stops without
 * loading anything. Each test starts and ends with a reset to a fresh install.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.ProductGroup;

import org.json.JSONArray;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's daily sync reminder and its full sync. */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySyncTest {
    /**
     * Holds the data file of the owing back office the second test starts.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Today in the same yyyy-MM-dd form the screen writes to LastAlertDate.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

    @Before
    public void syncedDeviceWithTheReminderOn() throws Exception {
        FreshInstall.reset(RuntimeEnvironment.getApplication());
        BackOffice.sync(app);
        // A LastAlertDate long past makes the reminder due, and DATA_SYNCED false lets the test
        // see the sync set it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_sync_reminder_message", true)
                .putString("LastAlertDate", "2000-01-01").putBoolean("DATA_SYNCED", false).commit();
        // Reloads GlobalClass's settings from the preferences just written.
        GlobalClass.UpdateSetting(app);
    }

    @After
    public void leaveAFreshDevice() throws Exception {
        FreshInstall.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void reminderOkPostsUnpostedDataFirstThenReloadsTheTables() throws Exception {
        // A customer saved locally with Synced false, the kind of data the sync must post before
        // reloading.
        Customer offline = new Customer();
        offline.Name = "Opened offline";
        offline.Synced = false;
        offline.SaveInDatabase(app);
        // Emptied so that finding them again proves the tables were reloaded.
        Product.DeleteAll(app);
        ProductGroup.DeleteAll(app);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.sync_welcome), shadowOf(reminder).getMessage().toString());
        assertTrue(shadowOf(reminder).isCancelable());
        // The date is recorded when the reminder shows, before any answer.
        assertEquals(today, prefs().getString("LastAlertDate", ""));
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.now_syncing), shadowOf((AlertDialog) progress).getMessage().toString());
        // The sync runs off the main thread, so the test polls until the done toast is up and the
        // thread flag has cleared.
        BackOffice.waitFor(() -> main.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast())
                && !main.syncThreadIsRunning);
        assertFalse(progress.isShowing());

        // No customer is left waiting for sync, and the server's list now holds the offline one.
        assertTrue(Customer.GetCustomersListForSync(app, "", "").isEmpty());
        assertTrue(serverList("GetCustomersList").toString().contains("Opened offline"));
        assertEquals(4, Product.GetProductsListBySearchString(app, "", null).size());
        assertEquals(4, ProductGroup.GetGroupsList(app).size());
        assertTrue(prefs().getBoolean("DATA_SYNCED", false));

        // Once a day: the main screen opened again today doesn't ask.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The latest dialog is still the earlier progress dialog, so the second main screen showed
        // no reminder.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void enforcedReminderCantBeCancelledAndABalanceAboveZeroStopsTheSync() throws Exception {
        // A back office whose data gives its first distributor a Balance of 40.
        BackOfficeServer owing = SyncActivityTest.server(data -> data.getAsJsonObject("databases").getAsJsonObject(BackOffice.DB)
                .getAsJsonArray("distributors").get(0).getAsJsonObject().addProperty("Balance", 40), folder.newFile());
        try {
            // dnsHost sends the app's requests to that local server's port.
            prefs().edit().putBoolean("enforce_daily_sync", true).putString("dnsHost", "127.0.0.1:" + owing.port()).commit();
            GlobalClass.UpdateSetting(app);
            Product.DeleteAll(app);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(shadowOf(reminder).isCancelable());
            // Declining an enforced reminder only brings up a new reminder.
            BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
            AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(again != reminder && again.isShowing());
            assertEquals(main.getString(R.string.sync_welcome), shadowOf(again).getMessage().toString());

            BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
            Dialog progress = ShadowDialog.getLatestDialog();
            BackOffice.waitFor(() -> main.getString(R.string.can_not_sync_data_without_zero_distributor_balance)
                    .equals(ShadowToast.getTextOfLatestToast()));
            BackOffice.waitFor(() -> !progress.isShowing());
            // Products deleted before the sync are still missing, so nothing was loaded.
            assertTrue(Product.GetProductsListBySearchString(app, "", null).isEmpty());
            assertFalse(prefs().getBoolean("DATA_SYNCED", false));
        } finally {
            // Stops the server even when an assertion fails.
            owing.stop();
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The server's list for this distributor, read with a plain GET. */
    private static JSONArray serverList(String operation) throws Exception {
        URL url = new URL(GlobalClass.StaticCore.GetEndPointURL() + operation + "?dbName=" + BackOffice.DB
                + "&distributorGuid=" + GlobalClass.Distributor_2.Guid);
        try (InputStream in = url.openStream()) {
            // The \A delimiter makes Scanner return the whole body as one token, and the list sits
            // under the operation name plus "Result".
            return new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next()).getJSONArray(operation + "Result");
        }
    }
}
