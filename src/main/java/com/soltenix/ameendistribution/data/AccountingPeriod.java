/*
 * Keeps accounting periods in a local table and works out which one covers the current date. Sync
 * code saves a JSONArray one object at a time, each in its own transaction, so the stored rows
 * stay as written even if a later object fails. Dates are stored as yyyy-MM-dd text:
 * JsonDateToString and DateFormat write that format, and StringToDate parses it back when Get and
 * GetList rebuild objects. GetCurrentPriod uses GetList, keeps the periods that contain now, and
 * returns the shortest of them. When nothing matches or something fails, it returns a new default
 * object rather than null.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountingPeriod implements Serializable{

//*** Database Variables and Members ***
    public static String DATABASE_TABLE = "AccountingPeriod";
    /**
     * Get and GetList read columns by position 0 to 5 in the order these keys are listed, so the
     * table's column order must follow Guid, ParentGuid, Name, LatinName, StartDate, EndDate.
     */
    public static final String KEY_GUID = "Guid";
    public static final String KEY_PARENT_GUID = "ParentGuid";
    public static final String KEY_NAME = "Name";
    public static final String KEY_LATIN_NAME = "LatinName";
    public static final String KEY_START_DATE = "StartDate";
    public static final String KEY_END_DATE = "EndDate";
    /**
     * These defaults are what callers receive when Get finds no row or GetCurrentPriod finds no
     * covering period; both dates start as the moment of construction.
     */
    public String Guid = "00000000-0000-0000-0000-000000000000";
    public String ParentGuid = "00000000-0000-0000-0000-000000000000";
    public String Name = "";
    public String LatinName = "";
    public Date StartDate = new Date();
    public Date EndDate = new Date();
//*** Syn Methods ***
    /*** Funname:Save in Database Service ***/
    public static boolean SaveInDatabase(Context context,JSONArray as) {
        // A null array gives false; an empty one skips the loop and gives true.
        if(as == null)
            return  false;
        try{
            for(int i =0;i<as.length();i++){
                // Stops at the first object that fails; objects saved before it remain stored
                // because each one committed in its own transaction.
                if (!SaveInDatabase(context,as.getJSONObject(i))) return  false;
            }
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
        return  true;
    }
    /*** Funname:Save in Database Service ***/
    public static boolean SaveInDatabase(Context c , JSONObject o) {
        boolean result = false;
        DBAdapter dbAdapter;
        dbAdapter = new DBAdapter(c);
        try {
            dbAdapter.Open();
            // Each object gets its own transaction, so the array overload cannot undo earlier
            // objects.
            dbAdapter.database.beginTransaction();
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_GUID, o.getString("Guid"));
            initialValues.put(KEY_PARENT_GUID, o.getString("ParentGuid"));
            initialValues.put(KEY_NAME, o.getString("Name"));
            initialValues.put(KEY_LATIN_NAME, o.getString("LatinName"));
            // Converts the server's date string into yyyy-MM-dd text, the same format StringToDate
            // parses when the row is read back.
            initialValues.put(KEY_START_DATE, GlobalClass.StaticCore.JsonDateToString(o.getString("StartDate"),"yyyy-MM-dd"));
            initialValues.put(KEY_END_DATE, GlobalClass.StaticCore.JsonDateToString(o.getString("EndDate"),"yyyy-MM-dd"));
            long long_item = dbAdapter.database.insert(DATABASE_TABLE, null, initialValues);
            // insert returns the new row id or -1, so only a non-negative id counts as success.
            if(long_item>-1)
                result= true;
        }catch(Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }finally {
            dbAdapter.database.setTransactionSuccessful();
            dbAdapter.database.endTransaction();
            dbAdapter.Close();
        }
        return result;
    }
    /*** Funname:Save in Database method ***/
    public boolean SaveInDatabase(Context c) {
        DBAdapter dbAdapter;
        dbAdapter = new DBAdapter(c);
        try {
            dbAdapter.Open();
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_GUID, this.Guid);
            initialValues.put(KEY_PARENT_GUID, this.ParentGuid);
            initialValues.put(KEY_NAME, this.Name);
            initialValues.put(KEY_LATIN_NAME, this.LatinName);
            // Writes the same yyyy-MM-dd text as the sync path, so rows from either save method
            // parse alike on reading.
            initialValues.put(KEY_START_DATE, DateFormat.format("yyyy-MM-dd", this.StartDate).toString());
            initialValues.put(KEY_END_DATE, DateFormat.format("yyyy-MM-dd", this.EndDate).toString());
            long long_item = dbAdapter.database.insert(DATABASE_TABLE, null, initialValues);
            dbAdapter.Close();
            if (long_item == -1)
                return false;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }
        return true;
    }
    /*** delete all **/
    public static boolean DeleteAll(Context context){
        DBAdapter dbAdapter;
        dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            // Removes every period; the count is 0 or more, so true is returned unless an
            // exception occurs.
            int i = dbAdapter.database.delete(DATABASE_TABLE, null, null);
            if (i > -1)
                return true;
            else
                return false;
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
        finally {
            dbAdapter.Close();
        }
    }
    /*** get By Guid **/
    public static AccountingPeriod Get(Context context, String Guid) {
        DBAdapter dbAdapter = new DBAdapter(context);
        // Created before the query so that a missing Guid yields an object with default fields;
        // null comes only from an exception.
        AccountingPeriod obj = new AccountingPeriod();
        try {
            String Query = "SELECT * FROM " + DATABASE_TABLE + " WHERE Guid=?";
            dbAdapter.Open();
            Cursor cursor = dbAdapter.database.rawQuery(Query, new String[]{String.valueOf(Guid)});
            if (cursor.moveToFirst()) {
                // Positional reads rely on the column order noted on the key constants.
                obj.Guid = cursor.getString(0);
                obj.ParentGuid = cursor.getString(1);
                obj.Name = cursor.getString(2);
                obj.LatinName = cursor.getString(3);
                obj.StartDate = GlobalClass.StaticCore.StringToDate(cursor.getString(4), "yyyy-MM-dd");
                obj.EndDate = GlobalClass.StaticCore.StringToDate(cursor.getString(5), "yyyy-MM-dd");
            }
            cursor.close();
            dbAdapter.Close();
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        }finally {
            dbAdapter.Close();
        }
        return obj;
    }
    /*** get all AccountingPeriod **/
    public static ArrayList<AccountingPeriod> GetList(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        ArrayList<AccountingPeriod> AccountList = new ArrayList<>();
        try {
            String Query = "SELECT * FROM " + DATABASE_TABLE ;
            dbAdapter.Open();
            dbAdapter.database.beginTransaction();
            Cursor cursor = dbAdapter.database.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                AccountingPeriod temp_item;
                // Each row becomes a new object, with its dates parsed from the stored yyyy-MM-dd
                // text.
                do {
                    temp_item = new AccountingPeriod();
                    temp_item.Guid = cursor.getString(0);
                    temp_item.ParentGuid = cursor.getString(1);
                    temp_item.Name = cursor.getString(2);
                    temp_item.LatinName = cursor.getString(3);
                    temp_item.StartDate = GlobalClass.StaticCore.StringToDate(cursor.getString(4),"yyyy-MM-dd");
                    temp_item.EndDate = GlobalClass.StaticCore.StringToDate(cursor.getString(5),"yyyy-MM-dd");
                    AccountList.add(temp_item);
                } while (cursor.moveToNext());
            }
            dbAdapter.database.setTransactionSuccessful();
            cursor.close();
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }finally {
            dbAdapter.database.endTransaction();
            dbAdapter.Close();
        }
        // Never null; after an error it holds the rows read so far, possibly none.
        return AccountList;
    }
    /*** get Current AccountingPeriod **/
    public static AccountingPeriod GetCurrentPriod(Context c){
        try {
            // GetList always returns a list, so an empty table reaches the size check below with
            // no candidates.
            ArrayList<AccountingPeriod> Periods = GetList(c);
            ArrayList<AccountingPeriod> PeriodSelected = new ArrayList<AccountingPeriod>();
            if(Periods ==null)
                return new AccountingPeriod();
            for (AccountingPeriod item:Periods) {
                // Keeps every period for which isDateBetween accepts the current moment against
                // its start and end dates.
                if(GlobalClass.StaticCore.isDateBetween(new Date(),item.StartDate,item.EndDate))
                    PeriodSelected.add(item);
            }
            // No covering period yields a fresh default object, and exactly one is returned
            // directly without measuring lengths.
            if(PeriodSelected.size() == 0)
                return new AccountingPeriod();
            else if(PeriodSelected.size() == 1)
                return PeriodSelected.get(0);

            // pick the shortest of the periods that contain today
            int FinalIndex = 0;
            try {
                // Each candidate j is compared with the current best by day count using strict
                // less-than; lengths 365, 90, 30 move FinalIndex to 1 and then to 2, and an equal
                // length keeps the earlier period.
                for (int i = 0; i < PeriodSelected.size(); i++) {
                    for (int j = i + 1; j < PeriodSelected.size(); j++)
                        if (GlobalClass.StaticCore.get_count_of_days(PeriodSelected.get(j).StartDate, PeriodSelected.get(j).EndDate) < GlobalClass.StaticCore.get_count_of_days(PeriodSelected.get(FinalIndex).StartDate, PeriodSelected.get(FinalIndex).EndDate))
                            FinalIndex = j;
                }
            }catch (Exception ex){
                GlobalClass.StaticCore.SendRepotEx(ex);
                // A failure while counting days returns a default period instead of a
                // half-finished choice.
                return new AccountingPeriod();
            }
            return PeriodSelected.get(FinalIndex);
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return new AccountingPeriod();
        }
    }
}
