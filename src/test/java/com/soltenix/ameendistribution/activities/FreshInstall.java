package com.soltenix.ameendistribution.activities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.DBAdapter;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Between tests in one JVM, leaves the app as a fresh install finds it: the database deleted and
 * DBAdapter's static helper (which keeps the context of the test that made it) dropped, so the next
 * test opens its own; no distributor, host, visit, customer, bill or visit timer current.
 */
public final class FreshInstall {
    private FreshInstall() {
    }

    public static void reset(Context context) {
        DBAdapter db = new DBAdapter(context).Open();
        File file = new File(DBAdapter.database.getPath());
        db.Close();
        SQLiteDatabase.deleteDatabase(file);
        try {
            Field helper = DBAdapter.class.getDeclaredField("databaseHelper");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        DBAdapter.database = null;
        GlobalClass.Distributor_2 = null;
        GlobalClass.Trip_2 = null;
        GlobalClass.host = "";
        GlobalClass.CurrentVisit = null;
        GlobalClass.CurrentCustomer = null;
        GlobalClass.CurrentBill = null;
        if (GlobalClass.timer != null)
            GlobalClass.timer.cancel();
        GlobalClass.timer = null;
        TimeCountDown.useTimer = false;
    }
}
