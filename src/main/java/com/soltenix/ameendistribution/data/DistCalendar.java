/*
 * Keeps a local SQLite table of dates, one Date column per row, filled from JSON or from an
 * instance and read back as DistCalendar objects. Both save paths pass the text through
 * GlobalClass.StaticCore.JsonDateToString with the pattern yyyy-MM-dd. Delete matches rows by
 * exact text, so its argument must be in the same text form that was stored. Each method that
 * touches the table creates its own DBAdapter and closes it in finally.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistCalendar {

   public static String DATABASE_TABLE="DistCalendar000";
   public static final String KEY_DATE="Date";
   /**
    * Holds the date as text, exactly as stored in the column, not as a java.util.Date.
    */
   public String Date;

    /**
     * The context argument is not used. The date is assigned afterwards, as GetCalendarList does.
     */
    public DistCalendar(Context context){

    }
    public DistCalendar(Context context,String date) {
        this.Date = date;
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
     * Converts the JSON Date value and inserts one row. A missing Date key raises JSONException
     * and gives false; otherwise the result is true whatever insert returns.
     */
    public static boolean SaveInDatabase(Context context,JSONObject jsonObject){

        DBAdapter dbAdapter=new DBAdapter(context);
        if(jsonObject!=null){
            try {
                dbAdapter.Open();
                ContentValues values=new ContentValues();
                values.put(KEY_DATE,GlobalClass.StaticCore.JsonDateToString(jsonObject.getString("Date"),"yyyy-MM-dd"));
                DBAdapter.database.insert(DATABASE_TABLE,null,values);
                dbAdapter.Close();
            } catch (JSONException e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
                return false;
            }catch (Exception e){
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
                return false;
            }
            finally {
                dbAdapter.Close();
            }
        }else{
            dbAdapter.Close();
            return false;
        }
        return true;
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
     * Removes the rows whose text equals date exactly. The result is true even when no row
     * matched.
     */
    public static boolean Delete(Context context,String date){
        DBAdapter dbAdapter=new DBAdapter(context);
        boolean flag=false;
        try{
            dbAdapter.Open();
            if(DBAdapter.database.delete(DATABASE_TABLE,KEY_DATE+"=?",new String[]{date})>-1){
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
     * Reads the first column of each row as the date text. It returns an empty list for an empty
     * table, and the entries built so far if an exception occurs.
     */
    public static ArrayList<DistCalendar> GetCalendarList(Context context) {
        ArrayList<DistCalendar> distCalendars=new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            String readQuery = "SELECT * FROM " + DATABASE_TABLE;
            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(readQuery, null);
            if (cursor.moveToFirst()) {
                DistCalendar tempDistCalendar;
                do {
                    tempDistCalendar=new DistCalendar(context);
                    tempDistCalendar.Date=cursor.getString(0);
                    distCalendars.add(tempDistCalendar);
                } while (cursor.moveToNext());
            }
            cursor.close();
            dbAdapter.Close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            dbAdapter.Close();
        }
        return distCalendars;
    }
    /**
     * Passes Date through the same conversion as the JSON path before inserting. The result is
     * true whenever no exception is thrown.
     */
    public boolean SaveInDatabase(Context context) {

        DBAdapter dbAdapter=new DBAdapter(context);

        try {
            dbAdapter.Open();
            ContentValues values=new ContentValues();
            values.put(KEY_DATE, GlobalClass.StaticCore.JsonDateToString(Date,"yyyy-MM-dd"));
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
