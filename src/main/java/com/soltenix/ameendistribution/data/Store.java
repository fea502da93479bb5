/*
 * Moves store rows between server JSON, the DistDeviceSt000 SQLite table and Store objects. The
 * JSON savers import rows one at a time, the instance saver writes a single object, the delete
 * methods clear the whole table or the rows for one stGuid, and GetAllStore reads back a short
 * list. Each method that touches the table opens its own DBAdapter and then works through the
 * static DBAdapter.database handle. Failures are reported through
 * GlobalClass.StaticCore.SendRepotEx and turned into false or an empty or partial list rather than
 * thrown.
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

public class Store implements Serializable {

    public static final String KEY_CUST_GUID = "CustGuid";
    public static final String KEY_NAME = "Name";
    public static final String KEY_LATIN_NAME = "LatinName";
    public static final String KEY_GUID = "Guid";
    public static final String KEY_PARENT_GUID = "ParentGuid";
    public static final String KEY_ST_GUID = "stGuid";
    public static String DATABASE_TABLE = "DistDeviceSt000";
    public String CustGuid;
    public String StGuid;
    public String Name;
    public String LatinName;
    public String Guid;
    public String ParentGuid;

    /**
     * Saves elements in order and stops at the first one whose save fails. Rows inserted before it
     * stay in the table, because each element is written in its own open and close. A null array
     * gives false; an empty array gives true.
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
     * Every key read with getString must be present, or a JSONException ends the save with false
     * before any insert runs. insert returns -1 on a database error, which also gives false. The
     * finally block closes the adapter on each of these paths.
     */
    public static boolean SaveInDatabase(Context context, JSONObject Json) {
        DBAdapter db = new DBAdapter(context);
        if (Json != null) {

            try {
                db.Open();
                ContentValues Cv = new ContentValues();
                Cv.put(KEY_GUID, Json.getString(KEY_GUID));
                Cv.put(KEY_PARENT_GUID, Json.getString(KEY_PARENT_GUID));
                Cv.put(KEY_CUST_GUID, Json.getString(KEY_CUST_GUID));
                Cv.put(KEY_NAME, Json.getString(KEY_NAME));
                Cv.put(KEY_LATIN_NAME, Json.getString(KEY_LATIN_NAME));
                Cv.put(KEY_ST_GUID, Json.getString(KEY_ST_GUID));
                if (DBAdapter.database.insert(DATABASE_TABLE, null, Cv) == -1)
                    return false;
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
     * delete with a null where clause removes all rows and returns how many it removed. That count
     * is zero or more, so any run without an exception returns true, even on an empty table.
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
     * Rows are matched on the stGuid column, not Guid. As with DeleteAll, zero matching rows still
     * returns true.
     */
    public static boolean Delete(Context context,String StGuid) {
        DBAdapter db = new DBAdapter(context);
        boolean ret = false;
        try {
            db.Open();
            // A null argument becomes the text "null" through String.valueOf.
            if (DBAdapter.database.delete(DATABASE_TABLE, Store.KEY_ST_GUID+"=?", new String[]{String.valueOf(StGuid)}) > -1)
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
     * Only stGuid, Name and LatinName are selected, so indexes 0 to 2 follow that SELECT order,
     * and Guid, ParentGuid and CustGuid stay null on the returned objects. An empty table gives an
     * empty list. After an exception the list holds the rows read so far.
     */
    public static ArrayList<Store> GetAllStore(Context context) {
        DBAdapter db = new DBAdapter(context);
        ArrayList<Store> StoreList = new ArrayList<>();
        try {
            String select = "SELECT " + KEY_ST_GUID + "," + KEY_NAME + ","+KEY_LATIN_NAME+" FROM " + DATABASE_TABLE;
            db.Open();
            Cursor cr = DBAdapter.database.rawQuery(select, null);
            if (cr.moveToFirst()) {
                do {
                    Store st = new Store();
                    st.StGuid = cr.getString(0);
                    st.Name = cr.getString(1);
                    st.LatinName = cr.getString(2);
                    StoreList.add(st);
                } while (cr.moveToNext());
            }
            cr.close();
            db.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return StoreList;
    }

    /**
     * Writes all six fields, nulls included. The insert's return value is not checked, so true
     * means only that no exception was thrown.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter db = new DBAdapter(context);
        try {
            db.Open();
            ContentValues Cv = new ContentValues();
            Cv.put(KEY_GUID, this.Guid);
            Cv.put(KEY_PARENT_GUID, this.ParentGuid);
            Cv.put(KEY_CUST_GUID, this.CustGuid);
            Cv.put(KEY_NAME, this.Name);
            Cv.put(KEY_LATIN_NAME, this.LatinName);
            Cv.put(KEY_ST_GUID, this.StGuid);
            DBAdapter.database.insert(DATABASE_TABLE, null, Cv);
            db.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Example: with default language "en" and LatinName "Main", this returns "Main". With language
     * "ar", or with a null or empty LatinName, it falls back to Name.
     */
    public String getName() {
        if (!Locale.getDefault().getLanguage().equals("ar") && this.LatinName != null && !this.LatinName.isEmpty()) {
            return this.LatinName;
        }
        return this.Name;
    }
}
