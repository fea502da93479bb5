package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Distributor;
import com.soltenix.ameendistribution.data.RoutDay;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backoffice.BackOfficeServer;

import static org.junit.Assert.assertTrue;

/**
 * Test helper: the back-office replacement of stubs/server on a loopback port, the app's settings
 * pointing at it, the sync's own steps run behind the licence check, and waiting on the main looper.
 */
public final class BackOffice {
    public static final String DB = "AmeenDemo";
    public static final String DEVICE = "VAN1";
    public static final String DISTRIBUTOR_PASSWORD = "1234";
    public static final String SUPERVISOR_PASSWORD = "9999";
    private static BackOfficeServer server;

    private BackOffice() {
    }

    /** Starts the server once per test run (fresh data) and points the app's settings at it. */
    public static synchronized BackOfficeServer pointAppAt(Context context) {
        if (server != null)
            server.stop();
        server = BackOfficeServer.start(0, new File("stubs/server/backoffice/data.json"));
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("UsingDns", true)
                .putString("dnsHost", "127.0.0.1:" + server.port())
                .putString("DbName", DB)
                .putString("DistributorDeviceName", DEVICE)
                .commit();
        GlobalClass.UpdateSetting(context);
        return server;
    }

    /** The user grants the permissions that the manifest asks for. */
    public static void grantPermissions(Context context) {
        try {
            String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            org.robolectric.Shadows.shadowOf((android.app.Application) context.getApplicationContext()).grantPermissions(permissions);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs SyncActivity's own sync steps (what follows the licence check) and waits for its end. */
    public static SyncActivity sync(Context context) {
        pointAppAt(context);
        SyncActivity activity = Robolectric.buildActivity(SyncActivity.class).setup().get();
        activity.startSync();
        waitFor(activity.logList::toString, () -> !activity.syncThreadIsRunning && activity.syncThread != null && !activity.syncThread.isAlive()
                && activity.logList.contains(activity.getString(com.soltenix.ameendistribution.R.string.done)));
        GlobalClass.UpdateSetting(context);
        return activity;
    }

    /** Lets the main looper run (Volley and AsyncTask replies arrive through it) until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        waitFor(() -> "timed out", condition);
    }

    public static void waitFor(java.util.function.Supplier<String> message, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.call()) {
                assertTrue(message.get(), System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Changes a distributor option in the local database, as a sync of other back-office options would. */
    public static void distributorOption(Context context, java.util.function.Consumer<Distributor> change) {
        Distributor d = Distributor.Get(context);
        change.accept(d);
        Distributor.DeleteAll(context);
        d.SaveInDatabase(context);
        GlobalClass.UpdateSetting(context);
    }

    /** Today's route number, or -1. */
    public static int todaysRoute(Context context) {
        String date = GlobalClass.StaticCore.DateToString(new java.util.Date(), "yyyy-MM-dd");
        for (RoutDay day : RoutDay.GetRoutDaysList(context))
            if (day.StringDate.equals(date))
                return day.Number;
        return -1;
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The dialog on top, or null. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Types the digits on the number pad on top and presses OK. */
    public static void typeOnPad(String digits) {
        AlertDialog pad = (AlertDialog) dialog();
        for (char c : digits.toCharArray())
            findByText(pad.getWindow().getDecorView(), String.valueOf(c), android.widget.Button.class).performClick();
        pad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static View findByText(View view, String text) {
        return findByText(view, text, TextView.class);
    }

    public static View findByText(View view, String text, Class<? extends TextView> type) {
        if (type.isInstance(view) && text.equals(((TextView) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    public static void clickDialogButton(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }
}
