/*
 * Stores lookup entries of several kinds in the DistLookup000 table, telling them apart by the
 * integer Type column. JSON imports go through the object saver one entry at a time, and the
 * instance saver writes a full row including Synced. Get and both GetList overloads read rows back
 * by column position, so they depend on the columns running Guid, Number, Name, Used, Type,
 * Synced. They turn the stored Used and Synced integers back into booleans by comparing with 1.
 * Each database method opens its own DBAdapter and works through the static DBAdapter.database
 * handle.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnsaleAndActivity implements Serializable {
    public static final String KEY_GUID ="Guid";
    public static final String KEY_NUMBER ="Number";
    public static final String KEY_NAME = "Name";
    public static final String KEY_USED ="Used";
    public static final String KEY_TYPE = "Type";
    public static final String KEY_SYNCED ="Synced";

    public static String DATABASE_TABLE="DistLookup000";

    public String Guid;
    public double Number;
    public String Name;
    public boolean Used;
    public int Type;
    /**
     * Used and Synced are written through ContentValues as booleans, which SQLite keeps as 1 or 0.
     */
    public boolean Synced;

    /**
     * Stops at the first failing element, and elements saved before it remain in the table. A null
     * array gives false; an empty array gives true.
     */
    public static boolean SaveInDatabase(Context context, JSONArray Json) {
        if (Json != null) {

            try {
                for (int i = 0; i < Json.length(); i++) {
                    if (!SaveInDatabase(context, Json.getJSONObject(i))) {
                        return false;
                    }
                }

            } catch (Exception ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
                return false;
            }
        } else
            return false;
        return true;
    }

    /**
     * Synced is not written here, so imported rows take the column's default. There is no null
     * check on Json: calling getString on null throws NullPointerException, which the generic
     * catch turns into false. The result is true only when insert returns a row id rather than -1.
     */
    public static boolean SaveInDatabase(Context context, JSONObject Json) {
        DBAdapter db = new DBAdapter(context);
        boolean ret = false;
        try {
            db.Open();
            ContentValues Cv = new ContentValues();
            Cv.put(KEY_GUID, Json.getString(KEY_GUID));
            Cv.put(KEY_NUMBER,Json.getDouble(KEY_NUMBER));
            Cv.put(KEY_NAME, Json.getString(KEY_NAME));
            Cv.put(KEY_USED, Json.getBoolean(KEY_USED));
            Cv.put(KEY_TYPE, Json.getInt(KEY_TYPE));
            if(DBAdapter.database.insert(DATABASE_TABLE, null, Cv)>-1)
                ret=true;
        } catch (JSONException ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
        finally {
            db.Close();
        }
        return ret;
    }

    /**
     * delete returns a count of zero or more, so this returns true whenever no exception occurs.
     */
    public static boolean DeleteAll(Context context) {
        DBAdapter db = new DBAdapter(context);
        boolean ret = false;
        try {
            db.Open();
            if (DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1)
                ret = true;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            ret = false;
        } finally {
            db.Close();
        }
        return ret;
    }

    /**
     * No match returns an empty object: null Guid and Name, zero Number and Type, and both flags
     * false. An exception returns null instead. Any value in Used or Synced other than 1 reads as
     * false.
     */
    public static UnsaleAndActivity Get(Context context, String Guid) {
        DBAdapter db = new DBAdapter(context);
        UnsaleAndActivity unsaleAndActivity = new UnsaleAndActivity();
        try {
            String select = "SELECT * FROM " + DATABASE_TABLE + " WHERE "+KEY_GUID+"=?";
            db.Open();
            Cursor cr = DBAdapter.database.rawQuery(select, new String[]{String.valueOf(Guid)});
            if (cr.moveToFirst()) {
                unsaleAndActivity.Guid= cr.getString(0);
                unsaleAndActivity.Number= cr.getDouble(1);
                unsaleAndActivity.Name = cr.getString(2);
                unsaleAndActivity.Used = cr.getInt(3)==1;
                unsaleAndActivity.Type = cr.getInt(4);
                unsaleAndActivity.Synced = cr.getInt(5)==1;
            }
            cr.close();
            db.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        }
        return unsaleAndActivity;
    }

    /**
     * Type is an int, so it is concatenated straight into the SQL. For Type 2 the query becomes
     * SELECT * FROM DistLookup000 WHERE Type = 2 ORDER BY Name. Results are sorted by Name, and an
     * exception returns the entries read so far.
     */
    public static ArrayList<UnsaleAndActivity> GetList(Context context, int Type) {
        DBAdapter db = new DBAdapter(context);
        ArrayList<UnsaleAndActivity> unsaleAndActivities = new ArrayList<>();

        try {
            String select = "SELECT * FROM " + DATABASE_TABLE+ " WHERE "+KEY_TYPE+" = "+Type+" ORDER BY Name";
            db.Open();
            Cursor cr = DBAdapter.database.rawQuery(select, null);
            if (cr.moveToFirst()) {
                do {
                    UnsaleAndActivity unsaleAndActivity = new UnsaleAndActivity();
                    unsaleAndActivity.Guid= cr.getString(0);
                    unsaleAndActivity.Number= cr.getDouble(1);
                    unsaleAndActivity.Name = cr.getString(2);
                    unsaleAndActivity.Used = cr.getInt(3)==1;
                    unsaleAndActivity.Type = cr.getInt(4);
                    unsaleAndActivity.Synced = cr.getInt(5)==1;

                    unsaleAndActivities.add(unsaleAndActivity);

                } while (cr.moveToNext());
            }
            cr.close();
            db.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return unsaleAndActivities;
    }

    /**
     * Uses the same column mapping as the filtered overload, but returns every Type. With no ORDER
     * BY, the order is whatever SQLite gives.
     */
    public static ArrayList<UnsaleAndActivity> GetList(Context context) {
        ArrayList<UnsaleAndActivity> unsaleAndActivities = new ArrayList<>();

        DBAdapter db = new DBAdapter(context);
        try {
            String select = "SELECT * FROM " + DATABASE_TABLE;
            db.Open();
            Cursor cr = DBAdapter.database.rawQuery(select, null);
            if (cr.moveToFirst()) {
                do {
                    UnsaleAndActivity unsaleAndActivity = new UnsaleAndActivity();
                    unsaleAndActivity.Guid= cr.getString(0);
                    unsaleAndActivity.Number= cr.getDouble(1);
                    unsaleAndActivity.Name = cr.getString(2);
                    unsaleAndActivity.Used = cr.getInt(3)==1;
                    unsaleAndActivity.Type = cr.getInt(4);
                    unsaleAndActivity.Synced = cr.getInt(5)==1;

                    unsaleAndActivities.add(unsaleAndActivity);

                } while (cr.moveToNext());
            }
            cr.close();
            db.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return unsaleAndActivities;
    }

    /**
     * Unlike the JSON saver, this also writes Synced. The insert id is captured before closing and
     * checked after, so a -1 result still closes the adapter before returning false.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter db = new DBAdapter(context);

        try {
            db.Open();
            ContentValues Cv = new ContentValues();
            Cv.put(KEY_GUID, this.Guid);
            Cv.put(KEY_NUMBER, this.Number);
            Cv.put(KEY_NAME,this.Name );
            Cv.put(KEY_USED, this.Used);
            Cv.put(KEY_TYPE, this.Type);
            Cv.put(KEY_SYNCED, this.Synced);
            long id = DBAdapter.database.insert(DATABASE_TABLE, null, Cv);
            db.Close();
            if (id == -1)
                return false;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
