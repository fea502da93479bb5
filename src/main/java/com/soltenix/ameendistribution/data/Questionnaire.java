/*
 * Holds questionnaires, each a Guid, number, code, name, start date and end date, in a local
 * SQLite table and converts them between JSON, table rows and objects. Imports go through the
 * array form of SaveInDatabase, which inserts one JSON object per row. Get, GetByName and GetList
 * rebuild objects by reading the columns by position and parsing both dates with
 * GlobalClass.StaticCore.StringToDate. Each method that touches the table opens its own DBAdapter.
 * Failures are reported through GlobalClass.StaticCore.SendRepotEx and become false, null or the
 * list built so far.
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
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Questionnaire implements Serializable {

    public static final String KEY_GUID="Guid";
    public static final String KEY_NUMBER="Number";
    public static final String KEY_CODE="Code";
    public static final String KEY_NAME="Name";
    public static final String KEY_START_DATE="StartDate";
    public static final String KEY_END_DATE="EndDate";
    /**
     * The table name is a public, non-final static, so reassigning it redirects every method in
     * this class.
     */
    public static String DATABASE_TABLE="Questionnaire";
    public String Guid;
    public int Number;
    public String Code;
    public String Name;
    public Date StartDate;
    public Date EndDate;


    public Questionnaire (Context c,String Guid,int Number,String Code,String Name ,Date StartDate,Date EndDate){
        this.Guid=Guid;
        this.Number=Number;
        this.Code=Code;
        this.Name=Name;
        this.StartDate=StartDate;
        this.EndDate=EndDate;
    }
    /**
     * Gives a fresh random Guid, number 0, empty code and name, and 1980-01-01 for both dates. Get
     * returns an object in this state when no row matches.
     */
    public Questionnaire (Context c){
        this.Guid= UUID.randomUUID().toString();
        this.Number=0;
        this.Code="";
        this.Name="";
        this.StartDate=GlobalClass.StaticCore.StringToDate("1980-01-01","yyyy-MM-dd");
        this.EndDate=GlobalClass.StaticCore.StringToDate("1980-01-01","yyyy-MM-dd");
    }
    /**
     * Stops at the first object that fails and keeps the rows already inserted. A null array gives
     * false and an empty array gives true.
     */
    public static boolean SaveInDatabase(Context c,JSONArray array){

        try {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    if (SaveInDatabase(c, array.getJSONObject(i)) == false)
                        return false;
                }
                return true;

            }
            else
                return false;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
    }
    public static boolean SaveInDatabase(Context c,JSONObject obj){
        DBAdapter pAdapter = new DBAdapter(c);
        try {
            pAdapter.Open();
            ContentValues values=new ContentValues();
            values.put(KEY_GUID, obj.getString("Guid"));
            values.put(KEY_NUMBER, obj.getInt("Number"));
            values.put(KEY_CODE, obj.getString("Code"));
            values.put(KEY_NAME, obj.getString("Name"));
            // JSON imports store both dates in the "yyyy-MM-dd HH:mm" pattern, while the instance
            // SaveInDatabase stores "yyyy-MM-dd" only. Every reader parses with "yyyy-MM-dd".
            values.put(KEY_START_DATE, GlobalClass.StaticCore.JsonDateToString(obj.getString("StartDate"),"yyyy-MM-dd HH:mm"));
            values.put(KEY_END_DATE, GlobalClass.StaticCore.JsonDateToString(obj.getString("EndDate"),"yyyy-MM-dd HH:mm"));
            return DBAdapter.database.insert(DATABASE_TABLE, null, values)> -1 ;
        }catch ( JSONException e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        }
        catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
        finally {
            pAdapter.Close();
        }
    }
    public static  boolean DeleteAll(Context c){
        DBAdapter pAdapter = new DBAdapter(c);
        try {
            pAdapter.Open();
            return DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1 ;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            pAdapter.Close();
        }
    }
    public static  boolean Delete(Context c,String Guid){
        DBAdapter pAdapter = new DBAdapter(c);
        try {
            pAdapter.Open();
            // Returns true even when no row has this Guid, because delete then removes 0 rows and
            // 0 is greater than -1.
            return DBAdapter.database.delete(DATABASE_TABLE, KEY_GUID+"=?", new String[]{Guid}) > -1 ;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            pAdapter.Close();
        }
    }
    /**
     * Reads the columns by position: Guid, Number, Code, Name, StartDate, EndDate. Rows read
     * before an exception are still returned.
     */
    public static ArrayList<Questionnaire> GetList(Context c){
        DBAdapter pAdapter = new DBAdapter(c);
        Questionnaire pdl;
        ArrayList<Questionnaire> pdList = new ArrayList<Questionnaire>();

        try {
            String sql="SELECT * FROM " + DATABASE_TABLE;
            pAdapter.Open();
            Cursor cursor = pAdapter.database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    pdl = new Questionnaire(c);
                    pdl.Guid = cursor.getString(0);
                    pdl.Number = cursor.getInt(1);
                    pdl.Code = cursor.getString(2);
                    pdl.Name = cursor.getString(3);
                    pdl.StartDate = GlobalClass.StaticCore.StringToDate(cursor.getString(4),"yyyy-MM-dd");
                    pdl.EndDate = GlobalClass.StaticCore.StringToDate(cursor.getString(5),"yyyy-MM-dd");
                    pdList.add(pdl);
                } while (cursor.moveToNext());
            }
            cursor.close();
            pAdapter.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return pdList;
    }
    public static Questionnaire Get(Context c,String Guid){
        // Starts from a default object, so a Guid with no matching row gives back that object,
        // with its random Guid and 1980 dates, instead of null. Null is returned only on an
        // exception.
        Questionnaire pdl=new Questionnaire(c);
        DBAdapter pAdapter = new DBAdapter(c);
        try {
            String sql="SELECT * FROM " + DATABASE_TABLE+" WHERE "+KEY_GUID+"=?";
            pAdapter.Open();
            Cursor cursor = pAdapter.database.rawQuery(sql, new String[]{String.valueOf(Guid)});
            if (cursor.moveToFirst()) {
                pdl.Guid = cursor.getString(0);
                pdl.Number = cursor.getInt(1);
                pdl.Code = cursor.getString(2);
                pdl.Name = cursor.getString(3);
                pdl.StartDate = GlobalClass.StaticCore.StringToDate(cursor.getString(4),"yyyy-MM-dd");
                pdl.EndDate = GlobalClass.StaticCore.StringToDate(cursor.getString(5),"yyyy-MM-dd");
            }
            cursor.close();
            pAdapter.Close();
            return pdl;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        }
    }
    public static Questionnaire GetByName(Context c,String Name){
        Questionnaire pdl=null;
        DBAdapter pAdapter = new DBAdapter(c);
        Cursor cursor = null;
        try {
            // Lowercases both the column and the argument and also applies COLLATE NOCASE, so
            // "Survey A" matches a stored "SURVEY a". Only the first matching row is used, and
            // null means no match.
            String sql=" SELECT * FROM " + DATABASE_TABLE+" WHERE "
                    +"LOWER("+KEY_NAME+")"+"=?"+" COLLATE NOCASE";
            pAdapter.Open();
            // A null Name makes toLowerCase throw NullPointerException, which is caught, so the
            // method returns null.
            cursor = pAdapter.database.rawQuery(sql, new String[]{Name.toLowerCase()});
            if (cursor.moveToFirst()) {
                pdl = new Questionnaire(c);
                pdl.Guid = cursor.getString(0);
                pdl.Number = cursor.getInt(1);
                pdl.Code = cursor.getString(2);
                pdl.Name = cursor.getString(3);
                pdl.StartDate = GlobalClass.StaticCore.StringToDate(cursor.getString(4),"yyyy-MM-dd");
                pdl.EndDate = GlobalClass.StaticCore.StringToDate(cursor.getString(5),"yyyy-MM-dd");
            }
            return pdl;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        } finally {
            // Runs on every path, the early return included. It closes the cursor only if the
            // query created one, and always closes the adapter.
            if (cursor != null)
                cursor.close();
            pAdapter.Close();
        }
    }
    public boolean SaveInDatabase(Context c){
        DBAdapter pAdapter = new DBAdapter(c);
        try {
            pAdapter.Open();
            ContentValues values=new ContentValues();
            values.put(KEY_GUID, Guid);
            values.put(KEY_NUMBER, Number);
            values.put(KEY_CODE, Code);
            values.put(KEY_NAME, Name);
            // Formats the Date's millisecond value as "yyyy-MM-dd", which drops the time of day. A
            // null date throws, and the method then returns false.
            values.put(KEY_START_DATE, DateFormat.format("yyyy-MM-dd",StartDate.getTime()).toString());
            values.put(KEY_END_DATE, DateFormat.format("yyyy-MM-dd",EndDate.getTime()).toString());
            long id = DBAdapter.database.insert(DATABASE_TABLE, null, values);
            pAdapter.Close();
            return id > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
    }
}
