/*
 * Keeps route days in the local SQLite table RoutDay. A JSON array is inserted in one transaction,
 * the whole table can be read back as RoutDay objects, and DeleteAll empties it. Each method opens
 * its own DBAdapter, works through the static DBAdapter.database handle and closes the adapter
 * before returning. Exceptions are reported through GlobalClass.StaticCore.SendRepotEx and turned
 * into false or an empty list.
 */
package com.soltenix.ameendistribution.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;

import org.json.JSONArray;

public class RoutDay {

    public static String DATABASE_TABLE = "RoutDay";

    public static final String KEY_NUMBER = "Number";
    public static final String KEY_DATE = "Date";
    public static final String KEY_STRING_DATE = "StringDate";


    public int Number;
    public String Date, StringDate;


    /**
     * Returns true after inserting every object of the array, or false after reporting an
     * exception. Each object must carry Number, Date and StringDate keys. A missing key throws and
     * ends the loop, so setTransactionSuccessful is skipped and endTransaction in the finally
     * block rolls back every row already inserted. An empty array commits nothing and returns
     * true.
     */
    public static boolean SaveInDatabase(Context context, JSONArray list) {
        boolean b = true;
        DBAdapter dbAdapter = new DBAdapter(context);
        SQLiteStatement stmt = null;
        try {
            dbAdapter.Open();
            // set SQL statement you want the query
            String sql = "INSERT INTO " + DATABASE_TABLE + " (Number,Date,StringDate) VALUES (?, ?, ?)";
            // open transaction
            DBAdapter.database.beginTransaction();
            stmt = DBAdapter.database.compileStatement(sql);
            // One compiled statement is reused for all rows; clearBindings resets its parameters
            // before the next row is bound.
            for (int i = 0; i < list.length(); ++i) {
                stmt.bindString(1, list.getJSONObject(i).getString(KEY_NUMBER));
                stmt.bindString(2, list.getJSONObject(i).getString(KEY_DATE));
                stmt.bindString(3, list.getJSONObject(i).getString(KEY_STRING_DATE));
                stmt.execute();
                stmt.clearBindings();
            }
            // set flag for transaction as successful
            DBAdapter.database.setTransactionSuccessful();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            DBAdapter.database.endTransaction();
            dbAdapter.Close();
        }

        return b;
    }

    public static ArrayList<RoutDay> GetRoutDaysList(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        ArrayList<RoutDay> list = new ArrayList<RoutDay>();

        try {
            String selectQuery = "SELECT * FROM " + DATABASE_TABLE;
            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(selectQuery, null);
            // Columns are read by position, so the table must hold Number, Date and StringDate in
            // that order; an empty table gives an empty list.
            if (cursor.moveToFirst()) {
                do {
                    RoutDay routDay = new RoutDay();
                    routDay.Number = cursor.getInt(0);
                    routDay.Date = cursor.getString(1);
                    routDay.StringDate = cursor.getString(2);
                    list.add(routDay);
                } while (cursor.moveToNext());
            }
            cursor.close();
            dbAdapter.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return list;
    }

    public static boolean DeleteAll(Context context) {
        boolean b = false;
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            dbAdapter.Open();
            // delete returns the number of rows removed, so this is true even for an already empty
            // table; false comes only from the catch.
            b = DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }

        return b;
    }
}
