/*
 * Keeps trip rows in the DistDeviceTr000 table and loads the first one back as a Trip. A JSON
 * import inserts one row and then refreshes GlobalClass.Trip_2 from the table. Get reads only the
 * first row SQLite returns, so any further rows are never seen. Dates are stored as yyyy-MM-dd
 * text on both save paths and parsed back with the same pattern in Get, so those patterns must
 * change together.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Trip {
    /**
     * These field defaults are what Get returns when the table is empty.
     */
    public double Number = 0;
    public String Guid = "00000000-0000-0000-0000-000000000000";
    public Date Date = new Date();
    public String VanGuid = "00000000-0000-0000-0000-000000000000";
    public int VisitReq = 0;
    public int State = 0;
    public final static String KEY_NUMBER = "Number";
    public final static String KEY_GUID   = "Guid";
    public final static String KEY_DATE   = "Date";
    public final static String KEY_VAN_GUID = "VanGuid";
    public final static String KEY_VISIT_REQ = "VisitReq";
    public final static String KEY_STATE      = "State";

    public static String DATABASE_TABLE = "DistDeviceTr000";

    /**
     * JsonDateToString rewrites the JSON date into yyyy-MM-dd text. After a successful insert, the
     * adapter is closed and Trip.Get reloads the table into GlobalClass.Trip_2, so that global
     * holds the first stored row rather than the JSON directly. A missing key or an insert result
     * of -1 returns false without touching the global.
     */
    public static boolean SaveInDatabase(Context context, JSONObject Json) {
        DBAdapter db = new DBAdapter(context);
        if (Json != null) {

            try {
                db.Open();
                ContentValues Cv = new ContentValues();
                Cv.put(KEY_NUMBER, Json.getDouble(KEY_NUMBER));
                Cv.put(KEY_GUID, Json.getString(KEY_GUID));
                Cv.put(KEY_DATE, GlobalClass.StaticCore.JsonDateToString(Json.getString(KEY_DATE), "yyyy-MM-dd"));
                Cv.put(KEY_VAN_GUID, Json.getString(KEY_VAN_GUID));
                Cv.put(KEY_VISIT_REQ, Json.getInt(KEY_VISIT_REQ));
                Cv.put(KEY_STATE, Json.getInt(KEY_STATE));
                if (DBAdapter.database.insert(DATABASE_TABLE, null, Cv) == -1)
                    return false;

                db.Close();
                GlobalClass.Trip_2=Trip.Get(context);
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
        } else {
            db.Close();
            return false;
        }
        return true;
    }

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
     * Columns are looked up by name with getColumnIndex, so their order in the table does not
     * matter here. An exception leaves whatever fields were set before it and still returns the
     * object, never null.
     */
    public static Trip Get(Context context) {
        DBAdapter db = new DBAdapter(context);
        Trip Trip=new Trip();

        try {
            String select = "SELECT * FROM " + DATABASE_TABLE;
            db.Open();
            Cursor cr = DBAdapter.database.rawQuery(select, null);
            if (cr.moveToFirst()) {
                Trip.Number=cr.getDouble(cr.getColumnIndex(KEY_NUMBER));
                Trip.Guid=cr.getString(cr.getColumnIndex(KEY_GUID));
                Trip.Date= GlobalClass.StaticCore.StringToDate(cr.getString(cr.getColumnIndex(KEY_DATE)),"yyyy-MM-dd");
                Trip.VanGuid=cr.getString(cr.getColumnIndex(KEY_VAN_GUID));
                Trip.VisitReq=cr.getInt(cr.getColumnIndex(KEY_VISIT_REQ));
                Trip.State=cr.getInt(cr.getColumnIndex(KEY_STATE));
            }
            cr.close();
            db.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();

        }
        return Trip;
    }

    /**
     * android.text.format.DateFormat produces the same yyyy-MM-dd text that Get parses back.
     * Returns false when insert gives -1.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter db = new DBAdapter(context);

        try {
            db.Open();
            ContentValues Cv = new ContentValues();
            Cv.put(KEY_NUMBER, this.Number);
            Cv.put(KEY_GUID, this.Guid);
            Cv.put(KEY_DATE, DateFormat.format("yyyy-MM-dd", this.Date).toString());
            Cv.put(KEY_VAN_GUID, this.VanGuid);
            Cv.put(KEY_VISIT_REQ, this.VisitReq);
            Cv.put(KEY_STATE, this.State);
            if (DBAdapter.database.insert(DATABASE_TABLE, null, Cv) == -1) {
                db.Close();
                return false;
            }
            db.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
