/*
 * Keeps distribution channel records in a local SQLite table: rows arrive as JSON or as filled
 * instances, are inserted one at a time, and are read back either all together or by name. Each
 * database method opens its own DBAdapter, works through the shared static DBAdapter.database
 * handle, and closes the adapter in a finally block, so Open must come before any use of that
 * handle. Failures are passed to GlobalClass.StaticCore.SendRepotEx and become false, null or an
 * empty list instead of being thrown.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributionChannel {

    public static String DATABASE_TABLE = "DistributionChannel";

    public static final String KEY_NUMBER = "Number";
    public static final String KEY_GUID = "Guid";
    public static final String KEY_CODE = "Code";
    public static final String KEY_NAME = "Name";
    public static final String KEY_LATIN_NAME = "LatinName";

    public double Number;
    public String Guid;
    public String Code;
    public String Name;
    public String LatinName;
    /**
     * Returns LatinName when the device language is not Arabic ("ar") and LatinName is neither
     * null nor empty; otherwise returns Name. For example, with an English locale and LatinName ""
     * the result is Name.
     */
    public String getName() {
        if(!Locale.getDefault().getLanguage().equals("ar") && LatinName !=null&&!LatinName.isEmpty())
            return LatinName;
        else
            return Name;
    }
    /**
     * The context is not used; fields keep their defaults until the caller or a cursor fills them.
     */
    public DistributionChannel(Context context) {


    }
    public DistributionChannel(Context context, double number, String guid, String code, String name, String latinName){
        this.Number = number;
        this.Guid = guid;
        this.Code=code;
        this.Name = name;
        this.LatinName = latinName;
    }

    /**
     * Inserts the objects of the array in order and stops at the first one that fails, returning
     * false. Rows inserted before that point stay in the table, because each object is saved
     * through its own open and close. A null array gives false and an empty one gives true.
     */
    public static boolean SaveInDatabase(Context context, JSONArray JArray) {
        if (JArray != null) {
            try {
                for (int i = 0; i < JArray.length(); i++) {

                    JSONObject json = JArray.getJSONObject(i);

                    if (!DistributionChannel.SaveInDatabase(context,json))
                        return false;

                }
                return true;
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Copies the five keyed fields from the JSON object into one new row. A missing key makes
     * getDouble or getString throw JSONException, which is reported and yields false, and a null
     * object also yields false. A result of true means insert ran without throwing; the row id it
     * returns is not inspected.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jsonObject) {


        DBAdapter db = new DBAdapter(context);
        try {
            if (jsonObject != null) {
                db.Open();

                ContentValues newValues = new ContentValues();
                newValues.put(KEY_NUMBER, jsonObject.getDouble(KEY_NUMBER));
                newValues.put(KEY_GUID, jsonObject.getString(KEY_GUID));
                newValues.put(KEY_CODE, jsonObject.getString(KEY_CODE));
                newValues.put(KEY_NAME, jsonObject.getString(KEY_NAME));
                newValues.put(KEY_LATIN_NAME, jsonObject.getString(KEY_LATIN_NAME));


                DBAdapter.database.insert(DATABASE_TABLE,
                        null, newValues);
            } else {
                return false;
            }
        } catch (JSONException e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        } finally {
            db.Close();
        }
        return true;

    }
    /**
     * Inserts this instance's current field values as a new row and returns true once insert has
     * run without an exception.
     */
    public boolean SaveInDatabase(Context context) {
        Boolean result = false;
        DBAdapter db = new DBAdapter(context);
        try {
            db.Open();
            ContentValues newValues = new ContentValues();
            newValues.put(KEY_NUMBER, Number);
            newValues.put(KEY_GUID, Guid);
            newValues.put(KEY_CODE, Code);
            newValues.put(KEY_NAME, Name);
            newValues.put(KEY_LATIN_NAME, LatinName);
            DBAdapter.database.insert(DATABASE_TABLE,
                    null, newValues);
            result = true;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        } finally {
            db.Close();
        }
        return result;
    }

    /**
     * A null where clause removes every row of the table; the count returned by delete is compared
     * with -1 to form the result.
     */
    public static boolean DeleteAll(Context context) {

        DBAdapter db = new DBAdapter(context);
        Boolean result = false;
        try {
            db.Open();
            int r = DBAdapter.database.delete(DATABASE_TABLE, null, null);
            result = (r > -1);
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        } finally {
            db.Close();
        }
        return result;

    }
    /**
     * Returns the first row whose Name equals the argument exactly, with the name bound as a
     * parameter rather than concatenated into the SQL. Returns null when nothing matches or when
     * any exception occurs.
     */
    public static DistributionChannel GetByName(Context context,String name) {
        DBAdapter db = new DBAdapter(context);
        try {
            db.Open();

            Cursor cursor = DBAdapter.database.query(DATABASE_TABLE, new String[]{KEY_NUMBER, KEY_GUID, KEY_CODE, KEY_NAME, KEY_LATIN_NAME}, KEY_NAME + "=?", new String[]{name}, null, null, null);
            DistributionChannel disChannel=null;
            if (cursor.moveToFirst()) {
                disChannel = new DistributionChannel(context);
                // Columns are read by position and match the order of the projection array in the
                // query above.
                disChannel.Number = cursor.getInt(0);
                disChannel.Guid = cursor.getString(1);
                disChannel.Code = cursor.getString(2);
                disChannel.Name = cursor.getString(3);
                disChannel.LatinName = cursor.getString(4);
            }
            cursor.close();
            return disChannel;

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return null;
        } finally {
            db.Close();
        }
    }

    /**
     * Returns all rows of the table as a new list, which is empty when the table is empty. After
     * an exception the list still holds the rows added before it.
     */
    public static ArrayList<DistributionChannel> GetDistributionChannelsList(Context context) {
        ArrayList<DistributionChannel> disChannelsList = new ArrayList<>();
        DBAdapter db = new DBAdapter(context);
        try {
            String SQL_STATMEBT = "SELECT * FROM " + DATABASE_TABLE

                    ;

            db.Open();
            Cursor cursor = DBAdapter.database.rawQuery(SQL_STATMEBT, null);

            if (cursor.moveToFirst()) {

                do {
                    DistributionChannel disChannelObject = new DistributionChannel(context);

                    // columns in table order: Number, Guid, Code, Name, LatinName
                    disChannelObject.Number = cursor.getInt(0);
                    disChannelObject.Guid = cursor.getString(1);
                    disChannelObject.Code = cursor.getString(2);
                    disChannelObject.Name = cursor.getString(3);
                    disChannelObject.LatinName = cursor.getString(4);

                    disChannelsList.add(disChannelObject);

                } while (cursor.moveToNext());

            }
            cursor.close();
            db.Close();


        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            db.Close();
        }
        return disChannelsList;
    }


}
