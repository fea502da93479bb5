/*
 * Persists expense definitions in a local SQLite table through DBAdapter. Each database method
 * opens the adapter, runs one statement on the shared static DBAdapter.database and closes it in a
 * finally block, so callers need no setup beforehand. Rows come either from an object built in
 * code or from JSON objects whose keys match the column names, and they are read back into new
 * objects by column position. Failures go to GlobalClass.StaticCore.SendRepotEx and become false
 * or a possibly partial list instead of being thrown.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Expenses implements Serializable {

    public static String DATABASE_TABLE = "DistExpenses000";

    /**
     * These constants serve as both column names and JSON keys, so JSON import needs incoming
     * fields named exactly like the columns.
     */
    public static final String KEY_GUID = "Guid";
    public static final String KEY_ENTRY_TYPE_GUID = "EntryTypeGuid";
    public static final String KEY_NUMBER = "Number";
    public static final String KEY_NAME = "Name";
    public static final String KEY_LATINNAME = "LatinName";
    public static final String KEY_CODE = "Code";
    public static final String KEY_ACCOUNT_GUID = "AccountGuid";

    public String Guid;
    public String EntryTypeGuid;
    public int Number;
    public String Name;
    public String LatinName;
    public String Code;
    public String AccountGuid;

    /**
     * Gives each new instance a random UUID and empty strings, so an object saved without further
     * setup has a unique Guid and no null text columns.
     */
    public Expenses() {
        Guid = UUID.randomUUID().toString();
        EntryTypeGuid = "";
        Number = 0;
        Name = "";
        LatinName = "";
        Code = "";
        AccountGuid="";
    }

    /**
     * Uses a plain insert, never an update, so it does not overwrite a stored row; insert returns
     * the new row id or -1, so ret is true only for a successful insert and stays false on an
     * exception.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter db = new DBAdapter(context);
        boolean ret = false;
        try {
            db.Open();
            ContentValues values = new ContentValues();
            values.put(KEY_GUID, Guid);
            values.put(KEY_ENTRY_TYPE_GUID, EntryTypeGuid);
            values.put(KEY_ACCOUNT_GUID, AccountGuid);
            values.put(KEY_NUMBER, Number);
            values.put(KEY_NAME, Name);
            values.put(KEY_LATINNAME, LatinName);
            values.put(KEY_CODE, Code);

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
     * Returns true only when at least one row with this object's Guid was removed; no match or an
     * exception gives false.
     */
    public boolean Delete(Context context) {
        DBAdapter db = new DBAdapter(context);
        boolean result = false;
        try {
            db.Open();
            result = (DBAdapter.database.delete(DATABASE_TABLE, KEY_GUID + "=?", new String[]{String.valueOf(Guid)}) > 0);
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return false;
        } finally {
            db.Close();
        }
        return result;
    }


    /**
     * delete returns the number of rows removed, so the check passes for any call that completes,
     * including on an already empty table.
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
     * Fields are taken by position, so the table's columns must run Number, Guid, Name, LatinName,
     * Code, AccountGuid, EntryTypeGuid. If an exception occurs, the rows read before it are still
     * returned.
     */
    public static ArrayList<Expenses> GetExpensesList(Context context) {
        DBAdapter db = new DBAdapter(context);
        Expenses Item = null;
        Cursor c = null;
        ArrayList<Expenses> arrays = new ArrayList<>();
        try {

            String selectQuery = "SELECT * FROM " + DATABASE_TABLE;
            db.Open();
            c = DBAdapter.database.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    Item = new Expenses();
                    Item.Number = c.getInt(0);
                    Item.Guid = c.getString(1);
                    Item.Name = c.getString(2);
                    Item.LatinName = c.getString(3);
                    Item.Code = c.getString(4);
                    Item.AccountGuid = c.getString(5);
                    Item.EntryTypeGuid = c.getString(6);
                    arrays.add(Item);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            db.Close();
        }
        return arrays;
    }

    /**
     * Builds Entry objects from fourteen positional columns. Date is parsed from text in
     * yyyy-MM-dd form, and Deleted and IsSync are true only for a stored 1.
     */
    public static ArrayList<Entry> GetExpensesEntriesList(Context context) {
        DBAdapter db = new DBAdapter(context);
        Entry Item = null;
        Cursor c = null;
        ArrayList<Entry> arrays = new ArrayList<>();
        try {

            // entries without a visit
            String selectQuery = "SELECT * FROM " + Entry.DATABASE_TABLE
                    + " WHERE VisitGuid='00000000-0000-0000-0000-000000000000'";
            db.Open();
            c = DBAdapter.database.rawQuery(selectQuery, null);
            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    Item = new Entry();
                    Item.Guid = c.getString(0);
                    Item.TripGuid = c.getString(1);
                    Item.TypeGuid = c.getString(2);
                    Item.Number = c.getInt(3);
                    Item.CustomerGuid = c.getString(4);
                    Item.Date = GlobalClass.StaticCore.StringToDate(c.getString(5), "yyyy-MM-dd");
                    Item.Notes = c.getString(6);
                    Item.Debit = c.getDouble(7);
                    Item.Credit = c.getDouble(8);
                    Item.Deleted = c.getInt(9) == 1;
                    Item.VisitGuid = c.getString(10);
                    Item.IsSync = c.getInt(11) == 1;
                    Item.CurrencyGuid = c.getString(12);
                    Item.CurrencyVal = c.getDouble(13);
                    arrays.add(Item);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
            db.Close();
        }
        return arrays;
    }

    /**
     * Each element is saved with its own open and close. The first failure returns false and
     * leaves earlier elements inserted. An empty array returns true, and a null array throws
     * inside the try and gives false.
     */
    public static boolean SaveInDatabase(Context context, JSONArray jarr) {
        try {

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
     * All seven keys are required, because getString and getInt throw JSONException for a missing
     * key; that exception is caught and returns false before any insert.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jsonObject) {
        DBAdapter db = new DBAdapter(context);
        boolean ret = false;
        try {
            db.Open();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_GUID, jsonObject.getString(KEY_GUID));
                values.put(KEY_ACCOUNT_GUID, jsonObject.getString(KEY_ACCOUNT_GUID));
                values.put(KEY_CODE, jsonObject.getString(KEY_CODE));
                values.put(KEY_ENTRY_TYPE_GUID, jsonObject.getString(KEY_ENTRY_TYPE_GUID));
                values.put(KEY_LATINNAME, jsonObject.getString(KEY_LATINNAME));
                values.put(KEY_NAME, jsonObject.getString(KEY_NAME));
                values.put(KEY_NUMBER, jsonObject.getInt(KEY_NUMBER));


                ret = DBAdapter.database.insert(DATABASE_TABLE, null, values) > -1;


            } catch (JSONException ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
                ret =  false;
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            ret =  false;
        } finally {
            db.Close();
        }
        return ret;
    }

    /**
     * Falls back to Name when the device language is "ar" or LatinName is null or empty. For
     * example, with language "en" and LatinName "Fuel" it returns "Fuel".
     */
    public  String getName(){
        String curentLang = Locale.getDefault().getLanguage();
        if (!curentLang.equals("ar") && LatinName != null && !LatinName.isEmpty()) {
            return LatinName;
        }
        return Name;
    }



}
