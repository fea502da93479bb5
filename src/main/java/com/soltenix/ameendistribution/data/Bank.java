/*
 * Stores bank records in a local SQLite table and reads them back, and gives each record a display
 * name that depends on the locale. Rows come either from JSON, where an array is saved object by
 * object through the single-object overload, or from an instance's own fields. Every database
 * method opens its own DBAdapter, works through the shared static DBAdapter.database handle, then
 * closes the adapter. Get and GetByName read SELECT * columns by position. Failures are reported
 * through GlobalClass.StaticCore.SendRepotEx and become false, null or a partial list instead of
 * being thrown.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bank implements Serializable {


    public String Guid;
    public String Name;
    /**
     * Optional alternate name; when null or empty, getName falls back to Name.
     */
    public String LatinName;

    /**
     * Under an Arabic default locale this returns Name. Otherwise it prefers LatinName and uses
     * Name only when LatinName is null or empty, so Name "X" with LatinName "" under an English
     * locale gives "X".
     */
    public String getName() {

        if(Locale.getDefault().getLanguage().equals("ar"))
            return Name;

        if(LatinName!=null &&!LatinName.isEmpty())
            return LatinName;

        return Name;



    }




    /**
     * Not final, so it can be reassigned at runtime; every query below builds its SQL from the
     * current value at call time.
     */
    public static String DATABASE_TABLE = "Bank000";
    public static final String KEY_GUID = "Guid";
    public static final String KEY_NAME = "Name";
    public static final String KEY_LATIN_NAME = "LatinName";


    /**
     * Saves the objects in order and stops at the first one that fails, returning false. Rows
     * inserted before that point stay in the table, because each object goes through its own
     * insert call. A null array returns false, while an empty array returns true.
     */
    public static boolean SaveInDatabase(Context context, JSONArray jsonArray) {
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (!SaveInDatabase(context, jsonArray.getJSONObject(i)))
                        return false;
                }
                return true;
            } catch (Exception ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * All three keys must be present: a missing key makes getString throw JSONException, which is
     * reported and gives false with nothing inserted. Success means insert returned a row id,
     * since SQLiteDatabase.insert returns -1 on error.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jsonObject) {
        DBAdapter myDbHelper = new DBAdapter(context);
        try {
            myDbHelper.Open();
            ContentValues initialValues = new ContentValues();

            initialValues.put(KEY_GUID, jsonObject.getString(KEY_GUID));
            initialValues.put(KEY_NAME, jsonObject.getString(KEY_NAME));
            initialValues.put(KEY_LATIN_NAME, jsonObject.getString(KEY_LATIN_NAME));


            long rtn = DBAdapter.database.insert(DATABASE_TABLE, null, initialValues);

            return rtn > -1;
        } catch (JSONException ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            // Runs on every path, so the adapter opened above is closed even after a failed parse
            // or insert.
            myDbHelper.Close();
        }

    }

    public static boolean DeleteAll(Context ctx) {
        DBAdapter myDbHelper = new DBAdapter(ctx);
        try {
            myDbHelper.Open();

            // delete returns the count of removed rows, which is zero or more, so this is true
            // whenever the call completes, even on an already empty table.
            return (DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1);

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            myDbHelper.Close();
        }
    }

    public static boolean Delete(Context ctx, String CustGuid) {
        DBAdapter myDbHelper = new DBAdapter(ctx);
        try {
            myDbHelper.Open();

            // The guid is bound as a parameter. As with DeleteAll, true only means the statement
            // ran, not that any row matched.
            return (DBAdapter.database.delete(DATABASE_TABLE, KEY_GUID + "=?",
                    new String[]{String.valueOf(CustGuid)}) > -1);

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            myDbHelper.Close();
        }
    }

    public static ArrayList<Bank> GetList(Context ctx) {

        DBAdapter myDbHelper = new DBAdapter(ctx);
        ArrayList<Bank> fieldsList = new ArrayList<>();
        try {

            // Columns are named explicitly, so the cursor indexes 0, 1 and 2 below line up with
            // Guid, Name and LatinName whatever the table's physical column order.
            String fields = KEY_GUID + "," +
                    KEY_NAME + "," +
                    KEY_LATIN_NAME;



            String selectQuery = "SELECT " + fields + " FROM " + DATABASE_TABLE;

            myDbHelper.Open();
            Cursor result = DBAdapter.database.rawQuery(selectQuery, null);

            // moveToFirst is false for an empty table, which leaves the list empty; if an
            // exception interrupts the loop, the list returned holds only the rows read before it.
            if (result.moveToFirst()) {
                do {
                    Bank item = new Bank();

                    int column = 0;

                    item.Guid = result.getString(column++);
                    item.Name = result.getString(column++);
                    item.LatinName = result.getString(column++);

                    fieldsList.add(item);

                } while (result.moveToNext());
            }
            result.close();
            myDbHelper.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return fieldsList;
    }

    public static Bank GetByName(Context ctx, String Name) {

        DBAdapter myDbHelper = new DBAdapter(ctx);
        Bank item = null;
        try {

            // Matches either name column without regard to case, since both sides are lowercased
            // and COLLATE NOCASE is applied. So "Alpha" finds a row stored as "ALPHA" in either
            // column, and only the first matching row is used.
            String selectQuery = "SELECT * FROM " + DATABASE_TABLE
                    + " WHERE LOWER(" + KEY_NAME + ")=? COLLATE NOCASE OR "
                    + "LOWER(" + KEY_LATIN_NAME + ")=? COLLATE NOCASE";

            myDbHelper.Open();
            // A null Name throws here; the catch reports it and returns null, the same result as
            // finding no match.
            Cursor result = DBAdapter.database.rawQuery(selectQuery,
                    new String[]{Name.toLowerCase(), Name.toLowerCase()});

            if (result.moveToFirst()) {
                item = new Bank();
                // SELECT * is read by position, so these reads need the table's first three
                // columns to be Guid, Name and LatinName in that order.
                item.Guid = result.getString(0);
                item.Name = result.getString(1);
                item.LatinName = result.getString(2);

            }
            result.close();
            myDbHelper.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        } finally {
            myDbHelper.Close();
        }
        return item;
    }


    /**
     * Looks up one bank by exact Guid and returns null both when no row matches and when the query
     * fails.
     */
    public static Bank Get(Context ctx, String guid) {

        DBAdapter myDbHelper = new DBAdapter(ctx);
        Bank item = null;
        try {
            String selectQuery = "SELECT * FROM " + DATABASE_TABLE
                    + " WHERE " + KEY_GUID + "=?";

            myDbHelper.Open();
            Cursor result = DBAdapter.database.rawQuery(selectQuery, new String[]{String.valueOf(guid)});

            if (result.moveToFirst()) {
                item = new Bank();
                item.Guid = result.getString(0);
                item.Name = result.getString(1);
                item.LatinName = result.getString(2);
            }
            result.close();
            myDbHelper.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        } finally {
            myDbHelper.Close();
        }
        return item;
    }


    /**
     * Inserts this instance's current fields as a new row. The value returned by insert is not
     * examined, so the result is true whenever no exception is thrown.
     */
    public boolean SaveInDatabase(Context ctx) {
        DBAdapter myDbHelper = new DBAdapter(ctx);
        try {
            myDbHelper.Open();
            ContentValues initialValues = new ContentValues();


            initialValues.put(KEY_GUID, Guid);
            initialValues.put(KEY_NAME, Name);
            initialValues.put(KEY_LATIN_NAME, LatinName);


            DBAdapter.database.insert(DATABASE_TABLE, null, initialValues);

            myDbHelper.Close();

            return true;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
    }


}
