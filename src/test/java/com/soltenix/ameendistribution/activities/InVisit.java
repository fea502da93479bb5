package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.AdapterView;

import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Visit;
import com.soltenix.ameendistribution.service.DistributionServiceClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: a visit to a synced customer, and a screen opened from MoreVisitOperationsActivity. */
final class InVisit {
    static final String CUSTOMER = "f1000000-0000-4000-8000-000000000001";

    private InVisit() {
    }

    /** Syncs, sets the work_online setting, starts the visit as CustomersListActivity does and opens MVO. */
    static MoreVisitOperationsActivity start(Application app, boolean online) {
        BackOffice.grantPermissions(app);
        BackOffice.sync(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("work_online", online).commit();
        GlobalClass.UpdateSetting(app);
        GlobalClass.CurrentCustomer = Customer.Get(app, CUSTOMER);
        GlobalClass.CurrentVisit = new Visit(-1, UUID.randomUUID().toString(), GlobalClass.Trip_2.Guid,
                CUSTOMER, new Date(), null, 0, 0, 0, false, false, false);
        Visit.Start(app);
        return more(app);
    }

    /** MoreVisitOperationsActivity as VisitOperationsActivity's btnMore starts it. */
    static MoreVisitOperationsActivity more(Application app) {
        return Robolectric.buildActivity(MoreVisitOperationsActivity.class,
                new Intent(app, MoreVisitOperationsActivity.class).putExtra("CurrentVisit", GlobalClass.CurrentVisit)).setup().get();
    }

    /** Clicks the button on MVO and builds the screen it starts with the intent it started. */
    static <T extends Activity> T open(MoreVisitOperationsActivity more, int button, Class<T> screen) {
        more.findViewById(button).performClick();
        return opened(more, screen);
    }

    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** The user taps the row at position. */
    static void tap(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** What the back office stored of one save operation (e.g. SaveShelveShare), by an HTTP GET. */
    static JSONArray savedOnServer(String op) throws JSONException {
        return DistributionServiceClient.GetResponseObject(GlobalClass.StaticCore.GetEndPointURL() + "GetSaved?dbName="
                + GlobalClass.dbName + "&op=" + op).getJSONArray("GetSavedResult");
    }
}
