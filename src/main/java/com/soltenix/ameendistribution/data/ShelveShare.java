/*
 * Stores records that tie a customer, group, company and visit Guid to a number, a visibility
 * value and a date in the local SQLite table DistCg000, converting between JSON objects, instances
 * of this class and table rows. Rows come in either from a JSONArray, which is saved object by
 * object through the JSONObject overload, or from a filled-in instance that is inserted or updated
 * by Guid. Readers build objects by column position, so the table must keep its columns in the
 * order Guid, Number, CustomerGuid, GroupGuid, Date, Visibility, CompanyGuid, VisitGuid, Synced.
 * Each method opens its own DBAdapter, works through the static DBAdapter.database and closes it
 * again. Exceptions are passed to GlobalClass.StaticCore.SendRepotEx and turned into false, null
 * or a partial list.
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
import org.json.JSONException;
import org.json.JSONObject;

public class ShelveShare implements Serializable {
    public static String DATABASE_TABLE = "DistCg000";

    public static final String KEY_GUID = "Guid";
    public static final String KEY_NUMBER = "Number";
    public static final String KEY_CUSTOMER_GUID = "CustomerGuid";
    public static final String KEY_GROUP_GUID = "GroupGuid";
    public static final String KEY_DATE = "Date";
    public static final String KEY_VISIBILITY = "Visibility";
    public static final String KEY_COMPANY_GUID = "CompanyGuid";
    public static final String KEY_VISIT_GUID = "VisitGuid";
    /**
     * Only the instance insert and Update write this column; the JSON import path never puts it.
     */
    public static final String KEY_SYNCED = "Synced";

    public String Guid;
    public double Number;
    public String CustomerGuid;
    public String GroupGuid;
    public Date Date;
    public double Visibility;
    public String CompanyGuid;
    public String VisitGuid;
    /**
     * Written through ContentValues as a boolean, which SQLite stores as 1 or 0; readers treat
     * only 1 as true.
     */
    public boolean Synced;

    public ShelveShare() {
    }

    public ShelveShare(String guid, double number, String customerGuid, String groupGuid, Date date, double visibility, String companyGuid, String visitGuid, boolean synced) {
        Guid = guid;
        Number = number;
        CustomerGuid = customerGuid;
        GroupGuid = groupGuid;
        Date = date;
        Visibility = visibility;
        CompanyGuid = companyGuid;
        VisitGuid = visitGuid;
        Synced = synced;
    }

    /**
     * Saves the objects in array order and stops at the first one that fails, returning false. No
     * transaction wraps the loop, so rows saved before the failure stay in the table. For example,
     * with three objects where the second lacks "Number", the first is inserted, false is returned
     * and the third is never tried. An empty array returns true and a null array returns false.
     */
    public static boolean SaveInDatabase(Context context,JSONArray jsonArray){
        boolean isSaved;
        if (jsonArray != null){
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    isSaved = SaveInDatabase(context, jsonArray.getJSONObject(i));
                    if (!isSaved)
                        return false;
                }
                return true;
            }catch (Exception ex){
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
                return false;
            }
        }else
            return false;
    }

    /**
     * The JSON keys match the column names, so the KEY_ constants are used to read the object as
     * well as to fill the row. Any missing key makes getString or getDouble throw a JSONException,
     * which is reported and gives false.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jsonShelve) {
        DBAdapter dbAdapter = new DBAdapter(context);
        if (jsonShelve != null) {
            try {
                dbAdapter.Open();
                ContentValues content = new ContentValues();
                content.put(KEY_GUID, jsonShelve.getString("Guid"));
                content.put(KEY_NUMBER, jsonShelve.getDouble(KEY_NUMBER));
                content.put(KEY_CUSTOMER_GUID, jsonShelve.getString(KEY_CUSTOMER_GUID));
                content.put(KEY_GROUP_GUID, jsonShelve.getString(KEY_GROUP_GUID));
                // The server's date text is converted by JsonDateToString into "yyyy-MM-dd" form,
                // which matches the pattern the readers pass to StringToDate.
                content.put(KEY_DATE, GlobalClass.StaticCore.JsonDateToString(jsonShelve.getString(KEY_DATE), "yyyy-MM-dd"));
                content.put(KEY_VISIBILITY, jsonShelve.getDouble(KEY_VISIBILITY));
                content.put(KEY_COMPANY_GUID, jsonShelve.getString(KEY_COMPANY_GUID));
                content.put(KEY_VISIT_GUID, jsonShelve.getString(KEY_VISIT_GUID));
                // The row id returned by insert is not checked, so true only means that no
                // exception was thrown.
                DBAdapter.database.insert(DATABASE_TABLE, null, content);
                return true;
            } catch (JSONException ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
                return false;
            } catch (Exception ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
                return false;
            } finally {
                dbAdapter.Close();
            }
        } else
            return false;
    }

    /**
     * delete returns the number of rows it removed, which is never negative. The result is
     * therefore true whenever the call does not throw, even when no row has this Guid.
     */
    public static boolean Delete(Context context, String shelveShareGuid) {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean result;
        try {
            dbAdapter.Open();
            if (DBAdapter.database.delete(DATABASE_TABLE, KEY_GUID + "=?", new String[]{String.valueOf(shelveShareGuid)}) > -1) {
                result = true;
            } else
                result = false;
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            result = false;
        }finally {
            dbAdapter.Close();
        }
        return result;
    }

    /**
     * Removes every row of the visit in one call. The literal column name is the same text as
     * KEY_VISIT_GUID. As with Delete, the result is true even when nothing matched.
     */
    public static boolean DeleteByVisit(Context context, String visitGuid) {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean result;
        try {
            dbAdapter.Open();
            if (DBAdapter.database.delete(DATABASE_TABLE, "VisitGuid" + "=?", new String[]{String.valueOf(visitGuid)}) > -1) {
                result = true;
            } else
                result = false;
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            result = false;
        }finally {
            dbAdapter.Close();
        }
        return result;
    }

    /**
     * Inserts this instance as a new row. The Date is formatted with android DateFormat as
     * "yyyy-MM-dd", so the time of day is dropped. A null Date throws inside the try block and the
     * method returns false.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            ContentValues content = new ContentValues();
            content.put(KEY_GUID, Guid);
            content.put(KEY_NUMBER, Number);
            content.put(KEY_CUSTOMER_GUID, CustomerGuid);
            content.put(KEY_GROUP_GUID, GroupGuid);
            content.put(KEY_DATE, DateFormat.format("yyyy-MM-dd", Date.getTime()).toString());
            content.put(KEY_VISIBILITY, Visibility);
            content.put(KEY_COMPANY_GUID, CompanyGuid);
            content.put(KEY_VISIT_GUID, VisitGuid);
            content.put(KEY_SYNCED, Synced);
            DBAdapter.database.insert(DATABASE_TABLE, null, content);
            return true;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }
    }

    /**
     * Empties the table; the result is true unless delete throws.
     */
    public static boolean DeleteAll(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            dbAdapter.Open();
            boolean result = DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1;
            dbAdapter.Close();
            return result;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Matches on all four Guids and reads only the first row found. When no row matches, the
     * result is a new ShelveShare whose Guid is null, not null itself; null is returned only after
     * an exception. String.valueOf turns a null argument into the text "null", which is then
     * compared as a literal value.
     */
    public static ShelveShare Get(Context context, String companyGuid, String customerGuid, String groupGuid, String visitGuid) {
        ShelveShare result = new ShelveShare();
        DBAdapter dbAdapter = new DBAdapter(context);
        String selectSql;
        Cursor cursor = null;
        try {
            selectSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE CompanyGuid=? AND CustomerGuid=? AND GroupGuid=? AND VisitGuid=?";
            dbAdapter.Open();
            cursor = DBAdapter.database.rawQuery(selectSql, new String[]{String.valueOf(companyGuid), String.valueOf(customerGuid), String.valueOf(groupGuid), String.valueOf(visitGuid)});
            if (cursor.moveToFirst()) {
                result.Guid = cursor.getString(0);
                result.Number = cursor.getDouble(1);
                result.CustomerGuid = cursor.getString(2);
                result.GroupGuid = cursor.getString(3);
                result.Date = GlobalClass.StaticCore.StringToDate(cursor.getString(4), "yyyy-MM-dd");
                result.Visibility = cursor.getDouble(5);
                result.CompanyGuid = cursor.getString(6);
                result.VisitGuid = cursor.getString(7);
                // Any stored value other than 1, including 0, gives false.
                result.Synced = (cursor.getInt(8) == 1);
            }
            return result;
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            return  null;
        }finally {
            if (cursor != null)
                cursor.close();
            dbAdapter.Close();
        }
    }

    /**
     * Uses the same positional mapping as Get for every row of the visit. If an exception occurs
     * partway through, the rows read before it are still returned.
     */
    public static ArrayList<ShelveShare> GetShelveShareListOfVisit(Context context, String visitGuid) {
        ArrayList<ShelveShare> result = new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        String selectSql;
        Cursor cursor = null;
        try {
            selectSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_VISIT_GUID + " = ?";
            dbAdapter.Open();
            cursor = DBAdapter.database.rawQuery(selectSql, new String[]{String.valueOf(visitGuid)});
            if (cursor.moveToFirst()) {
                do {
                    ShelveShare shelveShare = new ShelveShare();
                    shelveShare.Guid = cursor.getString(0);
                    shelveShare.Number = cursor.getDouble(1);
                    shelveShare.CustomerGuid = cursor.getString(2);
                    shelveShare.GroupGuid = cursor.getString(3);
                    shelveShare.Date = GlobalClass.StaticCore.StringToDate(cursor.getString(4), "yyyy-MM-dd");
                    shelveShare.Visibility = cursor.getDouble(5);
                    shelveShare.CompanyGuid = cursor.getString(6);
                    shelveShare.VisitGuid = cursor.getString(7);
                    shelveShare.Synced = (cursor.getInt(8) == 1);
                    result.add(shelveShare);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            dbAdapter.Close();
        }
        return result;
    }

    /**
     * Loads every row in the order the table returns them; on an exception it returns the rows
     * read so far.
     */
    public static ArrayList<ShelveShare> GetAllShelveShareList(Context context) {
        ArrayList<ShelveShare> result = new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        String selectSql;
        Cursor cursor = null;
        try {
            selectSql = "SELECT * FROM " + DATABASE_TABLE ;
            dbAdapter.Open();
            cursor = DBAdapter.database.rawQuery(selectSql, null);
            if (cursor.moveToFirst()) {
                do {
                    ShelveShare shelveShare = new ShelveShare();
                    shelveShare.Guid = cursor.getString(0);
                    shelveShare.Number = cursor.getDouble(1);
                    shelveShare.CustomerGuid = cursor.getString(2);
                    shelveShare.GroupGuid = cursor.getString(3);
                    shelveShare.Date = GlobalClass.StaticCore.StringToDate(cursor.getString(4), "yyyy-MM-dd");
                    shelveShare.Visibility = cursor.getDouble(5);
                    shelveShare.CompanyGuid = cursor.getString(6);
                    shelveShare.VisitGuid = cursor.getString(7);
                    shelveShare.Synced = (cursor.getInt(8) == 1);
                    result.add(shelveShare);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            dbAdapter.Close();
        }
        return result;
    }

    /**
     * Rewrites every column of the row whose Guid equals this Guid, including the Guid itself with
     * the same value. update returns the count of changed rows, so true is returned even when no
     * row matched. The Date's toString text is handed to JsonDateToString with the "yyyy-MM-dd"
     * pattern.
     */
    public boolean Update(Context context){
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean result;
        try {
            dbAdapter.Open();
            ContentValues content = new ContentValues();
            content.put(KEY_GUID, Guid);
            content.put(KEY_NUMBER, Number);
            content.put(KEY_CUSTOMER_GUID, CustomerGuid);
            content.put(KEY_GROUP_GUID, GroupGuid);
            content.put(KEY_DATE, GlobalClass.StaticCore.JsonDateToString(String.valueOf(Date),"yyyy-MM-dd"));
            content.put(KEY_VISIBILITY, Visibility);
            content.put(KEY_COMPANY_GUID, CompanyGuid);
            content.put(KEY_VISIT_GUID, VisitGuid);
            content.put(KEY_SYNCED, Synced);
            if (DBAdapter.database.update(ShelveShare.DATABASE_TABLE, content, KEY_GUID + "=?", new String[]{String.valueOf(Guid)}) > -1) {
                result = true;
            } else
                result = false;
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            result = false;
        }finally {
            dbAdapter.Close();
        }
        return result;
    }
}
