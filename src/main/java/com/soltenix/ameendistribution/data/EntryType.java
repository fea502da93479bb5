/*
 * Keeps entry-type records in the DistDeviceEt000 table and reads them back as EntryType objects.
 * Rows arrive as JSON, singly or in arrays, or from an object's own fields, and can be removed all
 * at once or by Guid. Readers find a type by etGuid or by name, or take the first debit-only or
 * credit-only row. getName picks the name to show for the device language. Each database method
 * opens its own DBAdapter, works through the static DBAdapter.database field and closes the
 * adapter in a finally block. Exceptions go to GlobalClass.StaticCore.SendRepotEx and become
 * false, null or a partial list.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Guid is the row key, while etGuid is the value Get and GetByTypeGuid search by; FldDebit and
 * FldCredit are the booleans the pay and receive lookups filter on.
 */
public class EntryType implements Serializable {
    public static String DATABASE_TABLE= "DistDeviceEt000";

    public static final String KEY_GUID = "Guid";
    public static final String KEY_SORT_NUM= "SortNum";
    public static final String KEY_NAME= "Name";
    public static final String KEY_ABBREV= "Abbrev";
    public static final String KEY_ENTRY_TYPE= "EntryType";
    public static final String KEY_FLD_DEBIT= "FldDebit";
    public static final String KEY_FLD_CREDIT= "FldCredit";
    public static final String KEY_ET_GUID= "etGuid";
    public static final String KEY_LATIN_NAME="LatinName";

    /**
     * These defaults mean an object from the no-argument constructor has no null fields until a
     * query overwrites them.
     */
    public String Guid="";
    public int SortNum=0;
    public String Name="";
    public String Abbrev="";
    public int EntryType=0;
    public boolean FldDebit=false;
    public boolean FldCredit =false;
    public String etGuid="";
    public String LatinName="";


    public EntryType(String guid, int sortNum, String name, String abbrev, int entryType, boolean fldDebit, boolean fldCredit, String etGuid, String latinName) {
        Guid = guid;
        SortNum = sortNum;
        Name = name;
        Abbrev = abbrev;
        EntryType = entryType;
        FldDebit = fldDebit;
        FldCredit = fldCredit;
        this.etGuid = etGuid;
        LatinName=latinName;
    }

    public EntryType() {

    }

    /**
     * Loads each object through the single-object overload and stops at the first failure. Earlier
     * rows are already committed, because each object is written in its own transaction. An empty
     * array returns true and a null one returns false.
     */
    public static boolean SaveInDatabase(Context context, JSONArray array) {

        if(array == null) return  false;
        try {
            for (int i = 0; i < array.length(); i++) {
                if (!SaveInDatabase(context, array.getJSONObject(i)))
                    return false;
            }
            return true;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copies the nine KEY_ fields from the JSON; a missing field or a wrong type throws inside the
     * try, is reported and returns false.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jsonObject){
        if (jsonObject == null) return false;
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            if (jsonObject != null) {
                dbAdapter.Open();
                // The finally block marks this transaction successful and ends it on every path,
                // so whatever the insert wrote is committed.
                DBAdapter.database.beginTransaction();

                ContentValues Items = new ContentValues();

                Items.put(KEY_GUID, jsonObject.getString(KEY_GUID));
                Items.put(KEY_SORT_NUM, jsonObject.getInt(KEY_SORT_NUM));
                Items.put(KEY_NAME, jsonObject.getString(KEY_NAME));
                Items.put(KEY_ABBREV, jsonObject.getString(KEY_ABBREV));
                Items.put(KEY_ENTRY_TYPE, jsonObject.getInt(KEY_ENTRY_TYPE));
                // ContentValues booleans are bound as 1 or 0, which matches the readers' == 1
                // checks.
                Items.put(KEY_FLD_DEBIT, jsonObject.getBoolean(KEY_FLD_DEBIT));
                Items.put(KEY_FLD_CREDIT, jsonObject.getBoolean(KEY_FLD_CREDIT));
                Items.put(KEY_ET_GUID, jsonObject.getString(KEY_ET_GUID));
                Items.put(KEY_LATIN_NAME, jsonObject.getString(KEY_LATIN_NAME));


                return (DBAdapter.database.insert(DATABASE_TABLE, null, Items) > -1);
            }

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            e.printStackTrace();
        } finally {
            DBAdapter.database.setTransactionSuccessful();
            DBAdapter.database.endTransaction();
            dbAdapter.Close();
        }
        return false;
    }

    /**
     * Removes every entry type inside a transaction that the finally block commits. delete returns
     * a row count, so any call that does not throw returns true.
     */
    public static boolean DeleteAll(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            DBAdapter.database.beginTransaction();

            return (DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1);
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            e.printStackTrace();
            // Toast.makeText needs a thread with a Looper, normally the main thread.
            Toast.makeText(context,e.getMessage(),Toast.LENGTH_LONG).show();
        } finally {
            DBAdapter.database.setTransactionSuccessful();
            DBAdapter.database.endTransaction();
            dbAdapter.Close();
        }

        return false;
    }

    /**
     * Deletes by the Guid column, not by etGuid. It returns true whenever no exception is thrown,
     * even if no row matched.
     */
    public static boolean Delete(Context context, String guid){
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            return (DBAdapter.database.delete(DATABASE_TABLE, "Guid=?", new String[]{guid}) > -1);
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            e.printStackTrace();
        } finally {
            dbAdapter.Close();
        }
        return false;
    }

    /**
     * Rows are ordered by FldDebit, so rows storing 0 come before rows storing 1; the order within
     * each group is up to SQLite.
     */
    public static ArrayList<EntryType> GetEntryTypesList(Context context){
        DBAdapter dbAdapter = new DBAdapter(context);
        ArrayList<EntryType>  entryTypes = new ArrayList<>();
        try {
            String query = "SELECT * "
                    + " FROM " + DATABASE_TABLE
                    +" ORDER BY FldDebit"
                    ;

            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    EntryType entryType = new EntryType();
                    // Columns are read by position from SELECT *, so the table must keep the order
                    // Guid, SortNum, Name, Abbrev, EntryType, FldDebit, FldCredit, etGuid,
                    // LatinName; every lookup below repeats this mapping.
                    entryType.Guid = cursor.getString(0);
                    entryType.SortNum = cursor.getInt(1);
                    entryType.Name = cursor.getString(2);
                    entryType.Abbrev = cursor.getString(3);
                    entryType.EntryType = cursor.getInt(4);

                    // Any stored value other than 1 reads as false.
                    entryType.FldDebit = cursor.getInt(5) == 1;
                    entryType.FldCredit = cursor.getInt(6) == 1;

                    entryType.etGuid = cursor.getString(7);
                    entryType.LatinName = cursor.getString(8);

                    entryTypes.add(entryType);

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            e.printStackTrace();
        }
        finally {
            dbAdapter.Close();
        }
        return  entryTypes;
    }

    /**
     * Returns true when the table holds at least one row; LIMIT 1 keeps the query from reading
     * further.
     */
    public static boolean IsEntryTypeExist(Context context){
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            String query = "SELECT * "
                    + " FROM " + DATABASE_TABLE
                    +" limit 1"
                    ;

            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
            return false;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            e.printStackTrace();
        }
        finally {
            dbAdapter.Close();
        }
        return  false;
    }

    /**
     * Returns the first row whose etGuid equals the argument after it is lowered with the default
     * locale. It returns null when nothing matches, or after an exception such as a null argument.
     */
    public static EntryType Get(Context context,String etGuid){
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            EntryType entryType=null;

            String query = "SELECT * "
                    + " FROM " + DATABASE_TABLE
                    + " WHERE "+ KEY_ET_GUID +"=?"
                    ;

            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(query, new String[]{etGuid.toLowerCase()});

            if (cursor.moveToFirst()) {
                entryType= new EntryType();
                entryType.Guid = cursor.getString(0);
                entryType.SortNum = cursor.getInt(1);
                entryType.Name = cursor.getString(2);
                entryType.Abbrev = cursor.getString(3);
                entryType.EntryType = cursor.getInt(4);

                entryType.FldDebit = cursor.getInt(5) == 1;
                entryType.FldCredit = cursor.getInt(6) == 1;

                entryType.etGuid = cursor.getString(7);
                entryType.LatinName = cursor.getString(8);


            }
            cursor.close();
            dbAdapter.Close();
            return (entryType);

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

        }
        finally {
            dbAdapter.Close();
        }
        return  null;
    }

    /**
     * Returns only the Name of the row whose etGuid matches, and unlike Get it does not lower the
     * argument. The result is an empty string when no row matches and null after an exception, so
     * callers can tell the two apart.
     */
    public static String GetByTypeGuid(Context context,String typeGuid){
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            String name = "";

            dbAdapter.Open();

            String query = "SELECT "+ KEY_NAME +" FROM " + DATABASE_TABLE
                    + " WHERE "+ KEY_ET_GUID +"=?";

            Cursor cursor = DBAdapter.database.rawQuery(query, new String[]{typeGuid});

            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
            dbAdapter.Close();
            return (name);

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

        }
        finally {
            dbAdapter.Close();
        }
        return  null;
    }

    /**
     * Matches LatinName or Name regardless of case: the argument is lowered in Java, the column by
     * LOWER, with NOCASE on top. For example, "Receipt" and "RECEIPT" both find a row whose Name
     * is "receipt". With several matches, the first row SQLite returns wins; no match or an error
     * gives null.
     */
    public static EntryType GetByName(Context context,String name){
        DBAdapter dbAdapter = new DBAdapter(context);
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();

        try {
            EntryType entryType=null;

            dbAdapter.Open();

            String query = "SELECT * "
                    + " FROM " + DATABASE_TABLE
                    + " WHERE LOWER("+ KEY_LATIN_NAME +")=? COLLATE NOCASE"
                    + " OR LOWER("+ KEY_NAME + ")=? COLLATE NOCASE"
                    ;

            Cursor cursor = DBAdapter.database.rawQuery(query, new String[]{name.toLowerCase(), name.toLowerCase()});

            if (cursor.moveToFirst()) {
                entryType= new EntryType();
                entryType.Guid = cursor.getString(0);
                entryType.SortNum = cursor.getInt(1);
                entryType.Name = cursor.getString(2);
                entryType.Abbrev = cursor.getString(3);
                entryType.EntryType = cursor.getInt(4);

                entryType.FldDebit = cursor.getInt(5) == 1;
                entryType.FldCredit = cursor.getInt(6) == 1;

                entryType.etGuid = cursor.getString(7);
                entryType.LatinName = cursor.getString(8);

            }
            cursor.close();
            dbAdapter.Close();
            return (entryType);

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

        }
        finally {
            dbAdapter.Close();
        }
        return  null;
    }

    /**
     * Returns the first row flagged debit only (FldDebit 1, FldCredit 0), or null if none exists.
     * There is no ORDER BY, so when several rows qualify, SQLite decides which comes first.
     */
    public static EntryType GetPayEntryType(Context context){
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            EntryType entryType=null;

            dbAdapter.Open();

            String query = "SELECT * "
                    + " FROM " + DATABASE_TABLE
                    + " Where FldDebit = 1 AND FldCredit = 0"
                    ;

            Cursor cursor = DBAdapter.database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                entryType= new EntryType();
                entryType.Guid = cursor.getString(0);
                entryType.SortNum = cursor.getInt(1);
                entryType.Name = cursor.getString(2);
                entryType.Abbrev = cursor.getString(3);
                entryType.EntryType = cursor.getInt(4);

                entryType.FldDebit = cursor.getInt(5) == 1;
                entryType.FldCredit = cursor.getInt(6) == 1;

                entryType.etGuid = cursor.getString(7);
                entryType.LatinName = cursor.getString(8);

            }
            cursor.close();
            dbAdapter.Close();
            return (entryType);

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

        }
        finally {
            dbAdapter.Close();
        }
        return  null;
    }

    /**
     * Same as GetPayEntryType but for the credit-only row (FldDebit 0, FldCredit 1), with null
     * when none exists.
     */
    public static EntryType GetReceiveEntryType(Context context){
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            EntryType entryType=null;

            dbAdapter.Open();

            String query = "SELECT * "
                    + " FROM " + DATABASE_TABLE
                    + " Where FldDebit = 0 AND FldCredit = 1"
                    ;

            Cursor cursor = DBAdapter.database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                entryType= new EntryType();
                entryType.Guid = cursor.getString(0);
                entryType.SortNum = cursor.getInt(1);
                entryType.Name = cursor.getString(2);
                entryType.Abbrev = cursor.getString(3);
                entryType.EntryType = cursor.getInt(4);

                entryType.FldDebit = cursor.getInt(5) == 1;
                entryType.FldCredit = cursor.getInt(6) == 1;

                entryType.etGuid = cursor.getString(7);
                entryType.LatinName = cursor.getString(8);

            }
            cursor.close();
            dbAdapter.Close();
            return (entryType);

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

        }
        finally {
            dbAdapter.Close();
        }
        return  null;
    }

    /**
     * Inserts this object's fields as a new row, Guid included. The result shows only whether an
     * exception was thrown, not what insert returned.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();

            ContentValues Items = new ContentValues();

            Items.put(KEY_GUID, Guid);
            Items.put(KEY_SORT_NUM, SortNum);
            Items.put(KEY_NAME, Name);
            Items.put(KEY_ABBREV, Abbrev);
            Items.put(KEY_ENTRY_TYPE, EntryType);
            Items.put(KEY_FLD_DEBIT, FldDebit);
            Items.put(KEY_FLD_CREDIT, FldCredit);
            Items.put(KEY_ET_GUID, etGuid);
            Items.put(KEY_LATIN_NAME, LatinName);

            DBAdapter.database.insert(DATABASE_TABLE, null, Items);
            dbAdapter.Close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            e.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }
        return true;
    }

    /**
     * Arabic locales always get Name. Other languages get LatinName, or Name when LatinName is
     * null or empty; for example, Name "Cash" with LatinName "" returns "Cash" under English.
     */
    public String getName(){
        String lang = Locale.getDefault().getLanguage();
        if(lang.equals("ar"))
            return this.Name;
        else{
            if(this.LatinName == null || this.LatinName.isEmpty()){
                return this.Name;
            }
            else{
                return this.LatinName;
            }
        }
    }
}
