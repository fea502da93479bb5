package com.soltenix.ameendistribution.activities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.DBAdapter;

import java.io.File;

/**
 * After a test, leaves the app as a fresh install finds it for the next test in the same JVM: the
 * database (held by DBAdapter's static helper across tests) deleted, no distributor loaded, no
 * visit, customer, bill or visit timer current.
 */
public final class FreshInstall {
    private FreshInstall() {
    }

    public static void reset(Context context) {
        DBAdapter db = new DBAdapter(context).Open();
        File file = new File(DBAdapter.database.getPath());
        db.Close();
        SQLiteDatabase.deleteDatabase(file);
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
