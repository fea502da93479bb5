/*
 * Loads sales targets per period and material into the Target table and reads them back as Target
 * objects. JSON imports go row by row through the object saver, which gives each row a fresh
 * random Guid, while the instance saver keeps the object's own Guid. Get and GetTargetsList map
 * SELECT * columns by position, so they depend on the table's columns running Guid, PeriodGuid,
 * MatGuid, Unit, Target, AverageSales. Each database method opens its own DBAdapter and uses the
 * static DBAdapter.database handle while it is open.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class Target implements Serializable {

    public static final String KEY_GUID = "Guid";
    public static final String KEY_PERIOD_GUID = "PeriodGuid";
    public static final String KEY_MAT_GUID = "MatGuid";

    public static final String KEY_UNIT = "Unit";
    public static final String KEY_TARGET = "Target";
    public static final String KEY_AVERAGE_SALES = "AverageSales";

    public static String DATABASE_TABLE = "Target";

    public String Guid;
    public String PeriodGuid;
    public String MatGuid;
    public int    Unit;
    public double Target;
    public double AverageSales;


    /**
     * Stops at the first failing element, and elements saved before it stay in the table. A null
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
     * Any Guid in the JSON is ignored, so importing the same object twice yields two rows with
     * different Guids. getInt and getDouble throw JSONException for missing or non-numeric values,
     * and that returns false. The insert's -1 result is not checked, so true means only that no
     * exception occurred.
     */
    public static boolean SaveInDatabase(Context context, JSONObject Json) {
        DBAdapter db = new DBAdapter(context);
        if (Json != null) {

            try {
                db.Open();
                ContentValues Cv = new ContentValues();
                Cv.put(KEY_GUID, UUID.randomUUID().toString());
                Cv.put(KEY_PERIOD_GUID, Json.getString(KEY_PERIOD_GUID));
                Cv.put(KEY_MAT_GUID, Json.getString(KEY_MAT_GUID));
                Cv.put(KEY_UNIT, Json.getInt(KEY_UNIT));
                Cv.put(KEY_TARGET, Json.getDouble(KEY_TARGET));
                Cv.put(KEY_AVERAGE_SALES, Json.getDouble(KEY_AVERAGE_SALES));
                DBAdapter.database.insert(DATABASE_TABLE, null, Cv);
            } catch (JSONException ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
                return false;
            } catch (Exception ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
                return false;
            } finally {
                db.Close();
            }
        } else
            return false;
        return true;

    }



    /**
     * delete returns a row count of zero or more, so this returns true whenever no exception is
     * thrown.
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
     * There are three outcomes. A matching row fills the object. No match returns a Target with
     * null strings and zero numbers. An exception returns null, so callers must handle both the
     * null and the empty object. If several rows match, only the first is read.
     */
    public static Target Get(Context context, String Guid) {
        DBAdapter db = new DBAdapter(context);
        Target target = new Target();   
        try {
            String select = "SELECT * FROM " + DATABASE_TABLE + " WHERE "+KEY_GUID+"=?";
            db.Open();
            Cursor cr = DBAdapter.database.rawQuery(select, new String[]{String.valueOf(Guid)});
            if (cr.moveToFirst()) {

                    target.Guid= cr.getString(0);
                    target.PeriodGuid=cr.getString(1);
                    target.MatGuid = cr.getString(2);
                    target.Unit = cr.getInt(3);
                    target.Target = cr.getDouble(4);
                    target.AverageSales=cr.getDouble(5);
            }
            cr.close();
            db.Close();

        } catch (Exception ex) {
             GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        }
        return target;
    }

    /**
     * Builds one Target per row, in whatever order SQLite returns them, since the query has no
     * ORDER BY. An empty table gives an empty list, and an exception leaves the list holding the
     * rows read so far.
     */
    public static ArrayList<Target> GetTargetsList(Context context) {
        DBAdapter db = new DBAdapter(context);
        ArrayList<Target> targets = new ArrayList<>();
        try {
            String select = "SELECT * FROM " + DATABASE_TABLE;
            db.Open();
            Cursor cr = DBAdapter.database.rawQuery(select, null);
            if (cr.moveToFirst()) {
                do {
                    Target target = new Target();
                    target.Guid= cr.getString(0);
                    target.PeriodGuid=cr.getString(1);
                    target.MatGuid = cr.getString(2);
                    target.Unit = cr.getInt(3);
                    target.Target = cr.getDouble(4);
                    target.AverageSales=cr.getDouble(5);

                    targets.add(target);

                } while (cr.moveToNext());
            }
            cr.close();
            db.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return targets;
    }

    /**
     * Inside this method, Target and Unit refer to the instance fields, not the class. The insert
     * result is not checked, so true means only that no exception was thrown.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter db = new DBAdapter(context);
        try {
            db.Open();
            ContentValues Cv = new ContentValues();
            Cv.put(KEY_GUID, this.Guid);
            Cv.put(KEY_PERIOD_GUID,PeriodGuid );
            Cv.put(KEY_MAT_GUID, MatGuid);
            Cv.put(KEY_UNIT,Unit);
            Cv.put(KEY_TARGET, Target);
            Cv.put(KEY_AVERAGE_SALES, this.AverageSales);
            DBAdapter.database.insert(DATABASE_TABLE, null, Cv);
            db.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
