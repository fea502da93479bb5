/*
 * Stores recorded coordinates for a distributor in a local SQLite table, along with a sync flag
 * per row. Each database method opens a DBAdapter, works on the shared static DBAdapter.database
 * and closes it in finally. The setters for Guid, DistributorGUID and Date turn null into an empty
 * string, while the six-argument constructor and the list reader assign values directly. Rows are
 * inserted, listed, updated by Guid for the flag, deleted by a given Guid, or cleared all at once.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;

public class LocationData {

    private String Guid;
    private String DistributorGUID;
    private double Lat;
    private double Lon;
    private String Date;
    private boolean IsSync;


    public static String DATABASE_TABLE = "DistLocation000";
    public static String KEY_GUID = "Guid";
    public static String KEY_DISTRIBUTORGUID = "DistributorGUID";
    public static String KEY_LAT = "Lat";
    public static String KEY_LON = "Lon";
    public static String KEY_DATE = "Date";
    public static String KEY_IS_SYNC = "IsSync";

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String guid) {
        if (guid!=null)
            Guid = guid;
        else
        Guid="";
    }

    public LocationData(String guid, String distributorGuid, double lat, double lon, String date, boolean isSync) {
        Guid = guid;
        DistributorGUID = distributorGuid;
        Lat = lat;
        Lon = lon;
        Date = date;
        IsSync = isSync;
    }

    public LocationData() {
    }


    public boolean getSync() {
        return IsSync;
    }

    public void setSync(boolean IsSync) {
        this.IsSync = IsSync;
    }

    public String getDistributorGUID() {
        return DistributorGUID;
    }

    public void setDistributorGUID(String distributorGUID) {
        if (distributorGUID!=null)
            DistributorGUID = distributorGUID;
        else
            DistributorGUID ="";
    }

    public double getLat() {
        return Lat;
    }

    public void setLat(double lat) {
        Lat = lat;
    }

    public double getLon() {
        return Lon;
    }

    public void setLon(double lon) {
        Lon = lon;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        if (date!=null)
            Date = date;
        else
            Date="";
    }

    /**
     * Inserts a new row; the boolean flag goes in through ContentValues and is read back in
     * GetLocationList as true for 1. Returns true unless insert gives -1, and false on any
     * exception.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter db = new DBAdapter(context);
        boolean result = false;
        try {
            db.Open();
            ContentValues values = new ContentValues();
            values.put(KEY_GUID, getGuid());
            values.put(KEY_DISTRIBUTORGUID, getDistributorGUID());
            values.put(KEY_LAT, getLat());
            values.put(KEY_LON, getLon());
            values.put(KEY_DATE, getDate());
            values.put(KEY_IS_SYNC, getSync());
            result = DBAdapter.database.insert(DATABASE_TABLE, null, values) > -1;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return false;
        } finally {
            db.Close();
        }
        return result;
    }


    /**
     * The count check is true for any delete that completes, even when no rows were removed.
     */
    public static boolean DeleteAll(Context context) {
        DBAdapter db = new DBAdapter(context);
        boolean ret = false;
        try {
            db.Open();

            ret = DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            ret = false;
        } finally {
            db.Close();
        }
        return ret;
    }

    /**
     * Reads columns by position in the order Guid, DistributorGUID, Lat, Lon, Date, IsSync.
     * Returns an empty list for an empty table but null on any exception, so callers must check
     * for null.
     */
    public static ArrayList<LocationData> GetLocationList(Context context) {
        ArrayList<LocationData> ret = new ArrayList<>();
        DBAdapter db = new DBAdapter(context);

        try {

            String selectQuery = "SELECT * FROM " + DATABASE_TABLE ;
            db.Open();
            Cursor c = DBAdapter.database.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {

                    LocationData Item = new LocationData();
                    Item.Guid = c.getString(0);
                    Item.DistributorGUID = c.getString(1);
                    Item.Lat = c.getDouble(2);
                    Item.Lon = c.getDouble(3);
                    Item.Date =c.getString(4);
                    Item.IsSync = c.getInt(5)==1;

                    ret.add(Item);

                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return null;
        } finally {
            db.Close();
        }
        return ret;
    }

    /**
     * Writes only the sync flag, to the row whose Guid equals this object's; the other stored
     * columns keep their values.
     */
    public boolean UpdateStatu(Context context) {
        DBAdapter db = new DBAdapter(context);
        boolean result = false;
        try {
            db.Open();
            ContentValues values = new ContentValues();
            values.put(KEY_IS_SYNC, IsSync);
            result = (DBAdapter.database.update(DATABASE_TABLE, values, KEY_GUID + "=?", new String[]{String.valueOf(Guid)})>-1);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.Close();
        }
        return result;
    }

    /**
     * The Guid parameter shadows the field, so this deletes the row matching the passed value, not
     * this object's own Guid.
     */
    public boolean Delete(Context context,String Guid) {
        DBAdapter db = new DBAdapter(context);
        boolean result = false;
        try {
            db.Open();
            result = (DBAdapter.database.delete(DATABASE_TABLE, KEY_GUID + "=?", new String[]{String.valueOf(Guid)}) > -1);
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        } finally {
            db.Close();
        }
        return result;
    }
}
