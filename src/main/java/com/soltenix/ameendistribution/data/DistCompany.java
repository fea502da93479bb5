/*
 * Keeps a local SQLite table of companies, each row holding Guid, Number and Name. The table is
 * filled from JSON or from an instance and read back either by Guid or as a full list. Both
 * readers map columns by position, Guid at 0, Number at 1 and Name at 2, so they depend on that
 * column order. Each method that touches the table creates its own DBAdapter and closes it in
 * finally.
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

public class DistCompany implements Serializable {

    public static String DATABASE_TABLE="DistCompanies000";
    public static final String KEY_GUID="Guid";
    public static final String KEY_NUMBER="Number";
    public static final String KEY_NAME="Name";
    public String Guid;
    public int Number;
    public String Name;

    /**
     * The context argument is not used.
     */
    public DistCompany(Context context,String guid, int number, String name) {
        this.Guid = guid;
        this.Number = number;
        this.Name = name;
    }
    public DistCompany() {
        ;
    }
    /**
     * Saves the elements in order and returns false at the first failing element; rows saved
     * before it remain. A null array gives false and an empty array gives true.
     */
    public static boolean SaveInDatabase(Context context, JSONArray jsonArray) {
        if (jsonArray!=null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if(!SaveInDatabase(context,jsonArray.getJSONObject(i))) return false;
                }
                return true;
            }catch (Exception e){
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
                return false;
            }
        }else return false;
    }

    /**
     * This overload has no null check: a null jsonObject makes the first getter throw
     * NullPointerException, which is caught, so the result is false. Number is read with getString
     * and stored as text, while the instance save stores it as an int. The readers' getInt parses
     * either form.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jsonObject) {
        boolean flag=false;
        DBAdapter dbAdapter=new DBAdapter(context);
        try{
            dbAdapter.Open();
            ContentValues values=new ContentValues();
            values.put(KEY_GUID,jsonObject.getString("Guid"));
            values.put(KEY_NUMBER,jsonObject.getString("Number"));
            values.put(KEY_NAME,jsonObject.getString("Name"));
            // SQLiteDatabase.insert returns -1 on failure, so any row id counts as success.
            if(DBAdapter.database.insert(DATABASE_TABLE,null,values)>-1){
                flag=true;
            }else flag=false;
        } catch (JSONException e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            flag=false;
        }catch (Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            flag=false;
        }
        finally {
            dbAdapter.Close();
        }
        return flag;
    }

    /**
     * Removes every row. The result is true unless an exception is thrown, because the row count
     * from delete is never negative.
     */
    public static boolean DeleteAll(Context context){
        DBAdapter dbAdapter=new DBAdapter(context);
        boolean flag=false;
        try{
            dbAdapter.Open();
            if(DBAdapter.database.delete(DATABASE_TABLE,null,null)>-1){
                flag=true;
            }
        }catch (Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            flag=false;
        }
        finally {
            dbAdapter.Close();
        }
        return flag;
    }

    /**
     * When no row matches, the returned object is empty, with null Guid and Name and Number 0,
     * rather than null. Null is returned only when the query throws. If several rows share the
     * guid, the first one read wins. A null guid becomes the text "null" through String.valueOf.
     */
    public static DistCompany Get(Context context,String guid){
        DBAdapter dbAdapter=new DBAdapter(context);
        DistCompany distCompany=new DistCompany();
        try{
            String readQuery="SELECT * FROM "+DATABASE_TABLE+" WHERE Guid=?";
            dbAdapter.Open();
            Cursor cursor=DBAdapter.database.rawQuery(readQuery,new String[]{String.valueOf(guid)});
            if(cursor.moveToFirst()){
                distCompany.Guid=cursor.getString(0);
                distCompany.Number=cursor.getInt(1);
                distCompany.Name=cursor.getString(2);
            }
            cursor.close();
        }catch (Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);
            return null;
        }
        finally {
            dbAdapter.Close();
        }
        return distCompany;
    }
    /**
     * Returns every row as the query yields them. It returns an empty list for an empty table, and
     * the companies built so far if an exception occurs.
     */
    public static ArrayList<DistCompany> GetDistCompaniesList(Context context) {

        ArrayList<DistCompany> distCompanies=new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            String readQuery = "SELECT * FROM " + DATABASE_TABLE ;
            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(readQuery, null);
            if (cursor.moveToFirst()) {
                DistCompany tempDistCompany;
                do {
                    tempDistCompany=new DistCompany();
                    tempDistCompany.Guid=cursor.getString(0);
                    tempDistCompany.Number=cursor.getInt(1);
                    tempDistCompany.Name=cursor.getString(2);
                    distCompanies.add(tempDistCompany);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            dbAdapter.Close();
        }
        return distCompanies;
    }
    /**
     * Inserts this object's three fields. The result is true whenever no exception is thrown,
     * whatever insert returns.
     */
    public boolean SaveInDatabase(Context context) {

        DBAdapter dbAdapter=new DBAdapter(context);

        try {
            dbAdapter.Open();
            ContentValues values=new ContentValues();
            values.put(KEY_GUID,Guid);
            values.put(KEY_NAME,Name);
            values.put(KEY_NUMBER,Number);
            DBAdapter.database.insert(DATABASE_TABLE,null,values);
            dbAdapter.Close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        }
        finally {
            dbAdapter.Close();
        }

        return true;
    }
}
