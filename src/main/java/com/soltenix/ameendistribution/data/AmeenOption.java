/*
 * Keeps name and value option pairs in a local table and looks them up by name. The sync path
 * hands a JSONArray to the per-object save, which inserts each pair without a transaction and
 * stops at the first failure. The instance save writes this object's Name and Value the same way.
 * Every method opens and closes its own DBAdapter.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmeenOption {

//*** constructor ***
    public AmeenOption(){ }

//*** Database Variables and Members ***
    public  static String DATABASE_TABLE = "op000";

    /**
     * Names of configuration options; unlike KEY_NAME and KEY_VALUE they are not final, so any
     * code can reassign them.
     */
    public static String KEY_AmnCfg_DefaultCurrency = "AmnCfg_DefaultCurrency";
    public static String KEY_AmnCfg_BillStopDate = "AmnCfg_BillStopDate";
    public static String KEY_AmnCfg_OrderStopDate = "AmnCfg_OrderStopDate";
    public static String KEY_AmnCfg_AuditStopDate = "AmnCfg_AuditStopDate";
    public static String KEY_AmnCfg_IsBillStoped = "AmnCfg_IsBillStoped";
    public static String KEY_AmnCfg_IsOrderStoped = "AmnCfg_IsOrderStoped";
    public static String KEY_AmnCfg_StopDate = "AmnCfg_StopDate";
    /**
     * Column names used by the inserts; GetByName instead reads column 0 as Name and column 1 as
     * Value, so the table must keep that order.
     */
    public static final String KEY_VALUE = "Value";
    public static final String KEY_NAME = "Name";

    public String Value;
    public String Name;

//***Sync Methods ***
    public static boolean SaveInDatabase(Context c , JSONArray list) {
        // A null array gives false; an empty one returns true without touching the database.
        if(list == null){
            return false;
        }
        try {
            for (int i =0;i<list.length();i++){
                // Rows inserted before the failing object stay in the table, because each insert
                // is separate and untransacted.
                if(!SaveInDatabase(c , list.getJSONObject(i)))
                    return false;
            }
            return true;
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return false;
    }
    /*** Save in database **/
    public static boolean SaveInDatabase(Context c , JSONObject item) {
        DBAdapter dbAdapter = new DBAdapter(c);
        // Returns before Open is called, so a null item never touches the database.
        if(item == null) {
            dbAdapter.Close();
            return false;
        }
        boolean result = false;
        try {
            dbAdapter.Open();
            ContentValues initialValues = new ContentValues();
            initialValues.put(AmeenOption.KEY_NAME, item.getString("Name"));
            initialValues.put(AmeenOption.KEY_VALUE, item.getString("Value"));
            long long_item = dbAdapter.database.insert(DATABASE_TABLE, null, initialValues);
            // insert gives -1 on failure, so only a real row id sets the result to true.
            if (long_item > -1)
                result= true;
        }catch (JSONException ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            result =false;
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            result =false;
        }
        finally {
            dbAdapter.Close();
        }
        return result;
    }
    /*** DeleteAll **/
    public static boolean DeleteAll(Context c) {
        DBAdapter dbAdapter;
        dbAdapter = new DBAdapter(c);
        try {
            dbAdapter.Open();
            // Deletes every option row; any non-negative count, including 0, counts as success.
            int i = dbAdapter.database.delete(DATABASE_TABLE, null, null);
            if (i > -1)
                return true;
            else
                return false;
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }finally {
            dbAdapter.Close();
        }
    }
    /*** Delete by Name **/
    public static boolean Delete(Context c ,String Name) {
        DBAdapter dbAdapter;
        dbAdapter = new DBAdapter(c);
        try {
            dbAdapter.Open();
            // Plain '=' compares case-sensitively, unlike GetByName, and removes all rows that
            // share the name.
            int i = dbAdapter.database.delete(DATABASE_TABLE, "Name=?", new String[]{String.valueOf(Name)});
            if (i > -1)
                return true;
            else
                return false;
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }finally {
            dbAdapter.Close();
        }
    }
    /*** get options By Name **/
    public static AmeenOption GetByName(Context c ,String Name) {
        DBAdapter dbAdapter = new DBAdapter(c);
        AmeenOption temp_item = null;
        Cursor cursor = null;
        String Query="";
        try {
            // Case-insensitive match on the lowered name; if duplicates exist, only the first row
            // found is used.
            Query = "SELECT * FROM " + DATABASE_TABLE + " WHERE LOWER(Name)=? COLLATE NOCASE";
            String lowerName = Name.toLowerCase();
            dbAdapter.Open();
            cursor = dbAdapter.database.rawQuery(Query, new String[]{lowerName});
            if (cursor.moveToFirst()) {
                temp_item = new AmeenOption();
                // Positional reads: column 0 is taken as Name and column 1 as Value.
                temp_item.Name = cursor.getString(0);
                temp_item.Value = cursor.getString(1);
            }
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
        }finally {
            // Closes the cursor on every path, whether a row matched, none matched or the query
            // threw.
            if(cursor !=null && !cursor.isClosed()) {
                cursor.close();
            }
            dbAdapter.Close();
        }
        // Null when no row matches or on any error, including a null Name, which throws at
        // toLowerCase and is caught.
        return temp_item;
    }

    /*** Save In Loclal database **/
    public boolean SaveInDatabase(Context c) {
        DBAdapter dbAdapter;
        dbAdapter = new DBAdapter(c);
        try {
            dbAdapter.Open();
            ContentValues initialValues = new ContentValues();
            initialValues.put(AmeenOption.KEY_NAME, this.Name);
            initialValues.put(AmeenOption.KEY_VALUE, this.Value);
            // A failed insert returns false at once; the finally block still closes the adapter.
            if (dbAdapter.database.insert(DATABASE_TABLE, null, initialValues) == -1)
                return false;
            dbAdapter.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }
        return true;
    }
}
