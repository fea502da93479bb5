/*
 * Keeps material templates, each a Guid, number, name and group Guid, in a local SQLite table.
 * Templates are written from code or from JSON, either singly or as arrays whose elements are
 * saved one at a time. They are read back as a full list or by Guid, with columns taken by
 * position in the order Guid, Number, Name, GroupGuid. Each database method opens a DBAdapter,
 * uses the shared static DBAdapter.database and closes it in finally. Exceptions go to
 * GlobalClass.StaticCore.SendRepotEx and become false, a partial list or null.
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

public class MatTemplate implements Serializable {
    public String Guid;
    public String Name;
    public int Number;
    public String GroupGuid;

    public MatTemplate() {
    }

    public MatTemplate(Context context, String guid, int number, String name, String GroupGuid) {
        Guid = guid;
        Name = name;
        Number = number;
        this.GroupGuid= GroupGuid;
    }


    public static String DATABASE_TABLE = "DistMatTemplates000";

    public static final String KEY_GUID = "Guid";
    public static final String KEY_NUMBER = "Number";
    public static final String KEY_NAME = "Name";
    public static final String KEY_GROUP_GUID = "GroupGuid";



    /**
     * Returns true when insert gives a row id rather than -1, and false on an exception; an
     * existing row is never updated here.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter db = new DBAdapter(context);
        boolean ret = false;
        try {
            db.Open();
            ContentValues values = new ContentValues();
            values.put(KEY_GUID, Guid);
            values.put(KEY_NAME, Name);
            values.put(KEY_NUMBER, Number);
            values.put(KEY_GROUP_GUID, GroupGuid);


            ret = DBAdapter.database.insert(DATABASE_TABLE, null, values) > -1;

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            db.Close();
        }
        return ret;
    }


    /**
     * A null array gives false and an empty one gives true. Otherwise elements are saved in order,
     * and the first failure returns false, leaving earlier ones already inserted.
     */
    public static boolean SaveInDatabase(Context context, JSONArray jarr) {
        try {
            if (jarr==null)
                return false;
            for (int i = 0; i < jarr.length(); i++) {
                if(!SaveInDatabase(context,jarr.getJSONObject(i)))
                    return false;
            }
            return true;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * A null object returns false without opening the database. All four keys must be present, or
     * getString or getInt throws JSONException and nothing is inserted.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jsonObject) {
        boolean result = false;
        DBAdapter db = new DBAdapter(context);
        if (jsonObject != null) {
            try {
                db.Open();
                ContentValues values = new ContentValues();
                values.put(KEY_GUID, jsonObject.getString(KEY_GUID));
                values.put(KEY_NUMBER, jsonObject.getInt(KEY_NUMBER));
                values.put(KEY_NAME, jsonObject.getString(KEY_NAME));
                values.put(KEY_GROUP_GUID, jsonObject.getString(KEY_GROUP_GUID));

                result = DBAdapter.database.insert(DATABASE_TABLE, null, values) > -1;
            } catch (JSONException ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
                result = false;
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
                result = false;
            } finally {
                db.Close();
            }
        } else {
            result = false;
            db.Close();
        }
        return result;
    }



    /**
     * Clears every template; the result is true for any delete that completes, including on an
     * empty table.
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
     * On an exception the templates read before it are still returned, so an empty list can mean
     * either no rows or a failure on the first read.
     */
    public static ArrayList<MatTemplate> GetMatTemplatesList(Context context) {
        DBAdapter db = new DBAdapter(context);
        MatTemplate Item = null;
        ArrayList<MatTemplate> arrays = new ArrayList<>();
        try {

            String selectQuery = "SELECT * FROM " + DATABASE_TABLE;
            db.Open();
            Cursor c = DBAdapter.database.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    Item = new MatTemplate();
                    Item.Guid = c.getString(0);
                    Item.Number = c.getInt(1);
                    Item.Name = c.getString(2);
                    Item.GroupGuid = c.getString(3);
                    arrays.add(Item);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            db.Close();
        }
        return arrays;
    }






    /**
     * Returns an empty template (null Guid and Name, Number 0) when no row has this Guid, but null
     * when the query throws, so callers must handle both cases.
     */
    public static MatTemplate Get(Context context, String guid) {
        DBAdapter db = new DBAdapter(context);
        MatTemplate item = new MatTemplate();
        try {
            String selectQuery = "SELECT * FROM " + DATABASE_TABLE + " WHERE " +
                    KEY_GUID + "=?";
            db.Open();
            Cursor c = DBAdapter.database.rawQuery(selectQuery, new String[]{String.valueOf(guid)});
            // only the first matching row is read
            if (c.moveToFirst()) {
                item.Guid = c.getString(0);
                item.Number = c.getInt(1);
                item.Name = c.getString(2);
                item.GroupGuid= c.getString(3);
            }
            c.close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return null;
        } finally {
            db.Close();
        }
        return item;
    }


}
