package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.visitOperations.VisitOperationsActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the receipt, expense, cheque and printing tests. */
final class VisitSteps {
    private VisitSteps() {
    }

    /** Syncs, sets work_online, and starts a visit to the first listed customer by tapping it. */
    static VisitOperationsActivity startVisit(Application app, boolean online) {
        syncedApp(app, online);
        CustomersListActivity list = Robolectric.buildActivity(CustomersListActivity.class).setup().get();
        ListView customers = list.findViewById(R.id.lvCustomers);
        BackOffice.waitFor(() -> customers.getAdapter() != null && customers.getAdapter().getCount() > 0);
        shadowOf(customers).performItemClick(0);
        return start(list, VisitOperationsActivity.class);
    }

    /** A fresh, synced app with work_online set so. */
    static void syncedApp(Application app, boolean online) {
        FreshInstall.reset(app);
        BackOffice.grantPermissions(app);
        BackOffice.sync(app);
        setOnline(app, online);
    }

    static void setOnline(Application app, boolean online) {
        setting(app, "work_online", online);
    }

    /** The user changes a checkbox setting; the app reloads its settings on return. */
    static void setting(Application app, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
        GlobalClass.UpdateSetting(app);
    }

    /** Builds the activity that the caller started last, checking its class. */
    static <T extends Activity> T start(Activity caller, Class<T> expected) {
        Intent started = shadowOf(caller).getNextStartedActivity();
        if (started == null || !expected.getName().equals(started.getComponent().getClassName()))
            throw new AssertionError("Expected " + expected.getSimpleName() + " started, got " + started);
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /** The simple class name of the activity that the caller started last, or null. */
    static String started(Activity caller) {
        Intent started = shadowOf(caller).getNextStartedActivity();
        return started == null ? null : started.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    /** Long-presses the list's row showing the text; picks the context-menu item starting so. */
    static void contextAction(ListView list, String rowText, String itemStart) {
        int row = 0;
        while (!BackOffice.texts(list.getChildAt(row)).contains(rowText))
            if (++row == list.getChildCount())
                throw new AssertionError(rowText + " not in " + BackOffice.texts(list));
        list.getChildAt(row).performLongClick();
        ShadowLooper.idleMainLooper();
        ListView items = ((AlertDialog) BackOffice.dialog()).getListView();
        for (int i = 0; i < items.getChildCount(); i++)
            if (BackOffice.texts(items.getChildAt(i)).get(0).startsWith(itemStart)) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError(itemStart + " not in " + BackOffice.texts(items));
    }

    /** What the back-office replacement kept of what the app sent (GetSaved). */
    static JSONObject saved(String table) {
        try (InputStream in = new URL(GlobalClass.StaticCore.GetEndPointURL() + "GetSaved?dbName=" + BackOffice.DB
                + "&table=" + table).openStream()) {
            String body = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            return new JSONObject(body).getJSONObject("GetSavedResult");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
