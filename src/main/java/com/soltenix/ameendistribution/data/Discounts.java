/*
 * Stores discount rules in the local SQLite table named by DATABASE_TABLE and reads back the ones
 * that apply to the current customer. JSON from the server goes through the static SaveInDatabase
 * overloads, which insert one row per object and remap CalcType codes on the way. The instance
 * SaveInDatabase inserts a populated object directly, and DeleteAll clears the whole table.
 * GetDiscountsListForCustomer joins against the customer-type link table, keeps only rows whose
 * date range holds the given time, and maps each row to an object by column position. Each method
 * that queries or writes the table creates its own DBAdapter, works through the static
 * DBAdapter.database shared by all adapters, and closes the adapter in a finally block.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance holds one discount row: the public fields mirror the KEY_ columns, with dates held
 * as Date and the flag columns as booleans.
 */
public class Discounts {
    /**
     * Not final, so assigning it elsewhere changes the table that every query and insert in this
     * class uses.
     */
    public static String DATABASE_TABLE="DistDisc000";
    public static final String KEY_GUID="Guid";
    public static final String KEY_NAME="Name";
    public static final String KEY_CODE="Code";
    public static final String KEY_NUMBER="Number";
    public static final String KEY_LATIN_NAME="LatinName";
    public static final String KEY_GIVING_TYPE="GivingType";
    public static final String KEY_CALC_TYPE="CalcType";
    public static final String KEY_ONE_TIME="OneTime";
    public static final String KEY_PERCENT="Percent";
    public static final String KEY_VALUE="Value";
    public static final String KEY_ACCOUND_GUID="AccountGUID";
    public static final String KEY_START_DATE ="StartDate";
    public static final String KEY_END_DATE ="EndDate";
    public static final String KEY_MAT_GUID="MatGuid";
    public static final String KEY_CHANG_VAL ="ChangeVal";
    public static final String KEY_COND_VALUE="CondValue";
    public static final String KEY_COND_VALUE_TO="CondValueTo";
    public static final String KEY_MAT_TEMPLATE_GUID="MatTemplateGuid";
    public static final String KEY_GROUP_GUID="GroupGuid";
    public static final String KEY_CUST_COND_GUID="CustCondGUID";
    public static final String KEY_BRABCH_MASCK="branchMask";
    public static final String KEY_DISC_FOR_ITEMS ="DiscForItems";
    public static final String KEY_MAT_COND_GUID="MatCondGUID";
    public static final String KEY_AROUND_TYPE="AroundType";
    public static final String KEY_SECURITY="Security";
    public static final String KEY_CUSTOM_VALUE="CustomValue";
    public static final String KEY_CUSTOM_PERCENT="CustomPercent";
    public static final String KEY_CALCED_VALUE="CalcedValue";
    public static final String KEY_CALCED_PERCENT="CalcedPercent";
    public float Number;
    public String Guid;
    public String Code;
    public String Name;
    public String LatinName;
    public int GivingType;
    public int CalcType;
    public double Percent;
    public double Value;
    public double CondValue;
    public String AccountGuid;
    public Date StartTime;
    public Date EndTime;
    public String MatGuid;
    public boolean OneTime;
    public boolean ChangeValue;
    public int Security ;
    public double CondValueTo;
    public String GroupGuid;
    public String MatTemplateGuid;
    public String CustCondGuid;
    public int BranchMask;
    public boolean DiscForItems;
    public String MatCondGuid;
    public int AroundType;
    public double CustomValue;
    public double CalcedCustomValue;
    public double CustomPercent;
    public double CalcedValue;
    public double CalcedPercent;
    public boolean ChangeToZero;

    /**
     * Fills every column-backed field except Security and the Custom and Calced values, which stay
     * 0, and ChangeToZero, which stays false. The float arguments widen into the double fields.
     */
    public Discounts(float number, String guid, String code, String name, String latinName, int givingType, int calcType, float percent, float value, float condValue, String accountGuid, Date startTime, Date endTime, String matGuid, boolean oneTime, boolean changeValue, float condValueTo, String groupGuid, String matTemplateGuid, String custCondGuid, int branchMask, boolean discForItems, String matCondGuid, int aroundType) {
        Number = number;
        Guid = guid;
        Code = code;
        Name = name;
        LatinName = latinName;
        GivingType = givingType;
        CalcType = calcType;
        Percent = percent;
        Value = value;
        CondValue = condValue;
        AccountGuid = accountGuid;
        StartTime = startTime;
        EndTime = endTime;
        MatGuid = matGuid;
        OneTime = oneTime;
        ChangeValue = changeValue;
        CondValueTo = condValueTo;
        GroupGuid = groupGuid;
        MatTemplateGuid = matTemplateGuid;
        CustCondGuid = custCondGuid;
        BranchMask = branchMask;
        DiscForItems = discForItems;
        MatCondGuid = matCondGuid;
        AroundType = aroundType;
    }

    /**
     * Used by the reader, which assigns the fields one by one after a row passes the date filter.
     */
    public Discounts() {

    }

    /**
     * Inserts the elements in array order and returns false at the first one whose insert fails or
     * that is not a JSONObject. Rows already inserted stay in the table, because each element is
     * saved in its own open and close cycle. A null array gives false and an empty array gives
     * true.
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
     * Copies the expected JSON keys into ContentValues and inserts one row. A missing key, or a
     * value the getter cannot coerce, makes the getter throw; the exception is reported and the
     * result is false. Success also needs insert to return a row id, because SQLiteDatabase.insert
     * returns -1 on failure.
     */
    public static boolean SaveInDatabase(Context context,JSONObject jsonObject){

        boolean flag=false;
        DBAdapter dbAdapter=new DBAdapter(context);
        if(jsonObject!=null){
            try{
                dbAdapter.Open();
                ContentValues values=new ContentValues();
                values.put(KEY_GUID,jsonObject.getString("Guid"));
                values.put(KEY_CODE,jsonObject.getString("Code"));
                values.put(KEY_NAME,jsonObject.getString("Name"));
                values.put(KEY_NUMBER,jsonObject.getDouble("Number"));
                values.put(KEY_LATIN_NAME,jsonObject.getString("LatinName"));
                values.put(KEY_GIVING_TYPE,jsonObject.getInt("GivingType"));
                // Server calc type codes are remapped to the local ordering
                switch (jsonObject.getInt("CalcType")){
                    // For example, a server CalcType of 2 is stored as 1, and a CalcType of 1 is
                    // stored as 4. Codes 0 and 5 keep their values. A code outside 0 to 5 puts no
                    // CalcType value into the row at all.
                    case 0:values.put(KEY_CALC_TYPE,0);break;
                    case 1:values.put(KEY_CALC_TYPE,4);break;
                    case 2:values.put(KEY_CALC_TYPE,1);break;
                    case 3:values.put(KEY_CALC_TYPE,2);break;
                    case 4:values.put(KEY_CALC_TYPE,3);break;
                    case 5:values.put(KEY_CALC_TYPE,5);break;
                }
                values.put(KEY_PERCENT,jsonObject.getDouble("Percent"));
                values.put(KEY_VALUE,jsonObject.getDouble("Value"));
                values.put(KEY_COND_VALUE,jsonObject.getDouble("CondValue"));
                values.put(KEY_ACCOUND_GUID,jsonObject.getString("AccountGuid"));
                // Both dates are stored as the raw JSON strings. The customer reader later parses
                // them with the pattern yyyy-MM-dd HH:mm.
                values.put(KEY_START_DATE ,jsonObject.getString("StartDate"));
                values.put(KEY_END_DATE ,jsonObject.getString("EndDate"));
                values.put(KEY_MAT_GUID,jsonObject.getString("MatGuid"));
                // OneTime and ChangeVal are stored as the JSON ints, while DiscForItems is read as
                // a JSON boolean. The reader turns a stored 1 into true for all three.
                values.put(KEY_ONE_TIME,jsonObject.getInt("OneTime"));
                values.put(KEY_CHANG_VAL,jsonObject.getInt("ChangeVal"));
                values.put(KEY_SECURITY,jsonObject.getInt("Security"));
                values.put(KEY_COND_VALUE_TO,jsonObject.getDouble("CondValueTo"));
                values.put(KEY_GROUP_GUID,jsonObject.getString("GroupGuid"));
                values.put(KEY_MAT_TEMPLATE_GUID,jsonObject.getString("MatTemplateGuid"));
                values.put(KEY_CUST_COND_GUID,jsonObject.getString("CustCondGuid"));
                values.put(KEY_BRABCH_MASCK,jsonObject.getInt("BranchMask"));
                values.put(KEY_DISC_FOR_ITEMS ,jsonObject.getBoolean("DiscForItems"));
                values.put(KEY_MAT_COND_GUID,jsonObject.getString("MatCondGuid"));
                values.put(KEY_AROUND_TYPE,jsonObject.getInt("AroundType"));
                if(DBAdapter.database.insert(DATABASE_TABLE,null,values)>-1){
                    flag=true;
                }else flag=false;
            }catch (Exception e){
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
                flag=false;
            }
            finally {
                dbAdapter.Close();
            }
        }else{
            dbAdapter.Close();
            flag=false;
        }

        return  flag;
    }
    /**
     * Deletes every row. SQLiteDatabase.delete returns the count of rows removed, which is never
     * negative, so the result is true unless an exception is thrown.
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
     * Returns the discounts linked to the current customer's type whose start and end dates
     * enclose userSettingTime, sorted by the local CalcType codes written during import. It reads
     * GlobalClass.CurrentCustomer, so that must be set first; if it is null, the
     * NullPointerException is caught and an empty list is returned. If an exception occurs
     * mid-scan, the rows built so far are returned.
     */
    public static ArrayList<Discounts> GetDiscountsListForCustomer(Context context, Date userSettingTime) {
        ArrayList<Discounts> discountses=new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        Cursor cursor = null;
        try {
            // DISTINCT keeps a discount from appearing twice when several link rows with
            // ObjectType 1 point at it for the same customer type.
            String readQuery = "SELECT DISTINCT dd.* FROM " + DATABASE_TABLE + " dd  Inner Join " + CustomerTypeForDiscountAndPromotions.DATABASE_TABLE + " ctd on dd.Guid = ctd.ObjectGuid WHERE(ctd.ObjectType = " + 1 + " AND ctd.ParentGuid = ?)  ORDER BY CalcType";
            dbAdapter.Open();
            cursor = DBAdapter.database.rawQuery(readQuery, new String[]{String.valueOf(GlobalClass.CurrentCustomer.CustomerTypeGuid)});
            if (cursor.moveToFirst()) {
                do {
                    // Indices 11 and 12 are the StartDate and EndDate columns. Rows outside the
                    // range are skipped before any field is mapped.
                    if (GlobalClass.StaticCore.isDateBetween(userSettingTime, GlobalClass.StaticCore.JsonDateToDate(cursor.getString(11), "yyyy-MM-dd HH:mm"), GlobalClass.StaticCore.JsonDateToDate(cursor.getString(12), "yyyy-MM-dd HH:mm"))) {
                        Discounts discounts=new Discounts();
                        // Columns are read by position, from Number at 0 to CalcedPercent at 28.
                        // This mapping holds only while the table keeps this column order; adding
                        // or reordering a column shifts every later index.
                        discounts.Number=cursor.getFloat(0);
                        discounts.Guid=cursor.getString(1);
                        discounts.Code=cursor.getString(2);
                        discounts.Name=cursor.getString(3);
                        discounts.LatinName=cursor.getString(4);
                        discounts.GivingType=cursor.getInt(5);
                        discounts.CalcType=cursor.getInt(6);
                        discounts.Percent=cursor.getFloat(7);
                        discounts.Value=cursor.getFloat(8);
                        discounts.CondValue=cursor.getFloat(9);
                        discounts.AccountGuid=cursor.getString(10);
                        discounts.StartTime=GlobalClass.StaticCore.JsonDateToDate(cursor.getString(11), "yyyy-MM-dd HH:mm");
                        discounts.EndTime=GlobalClass.StaticCore.JsonDateToDate(cursor.getString(12), "yyyy-MM-dd HH:mm");
                        discounts.MatGuid=cursor.getString(13);
                        // A stored 1 becomes true, and any other value, including 0 and null,
                        // becomes false.
                        discounts.OneTime= (cursor.getInt(14)==1);
                        discounts.ChangeValue=(cursor.getInt(15)==1);
                        discounts.Security=cursor.getInt(16);
                        discounts.CondValueTo=cursor.getFloat(17);
                        discounts.GroupGuid=cursor.getString(18);
                        discounts.MatTemplateGuid=cursor.getString(19);
                        discounts.CustCondGuid=cursor.getString(20);
                        discounts.BranchMask=cursor.getInt(21);
                        discounts.DiscForItems=(cursor.getInt(22)==1);
                        discounts.MatCondGuid=cursor.getString(23);
                        discounts.AroundType=cursor.getInt(24);
                        discounts.CustomValue=cursor.getFloat(25);
                        discounts.CustomPercent=cursor.getFloat(26);
                        discounts.CalcedValue=cursor.getFloat(27);
                        discounts.CalcedPercent=cursor.getFloat(28);
                        // ChangeToZero has no column and starts false for every loaded discount.
                        discounts.ChangeToZero=false;
                        discountses.add(discounts);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            System.err.print(e);
        } finally {
            if (cursor != null) cursor.close();
            dbAdapter.Close();
        }
        return discountses;
    }
    /**
     * Returns the AroundType of the first row with local CalcType 5; server code 5 maps to itself
     * on import. It returns -1 when no such row exists or the query throws.
     */
    public static int GetAroundType(Context context){
        int AroundType = -1;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            String readQuery = "SELECT AroundType FROM " + DATABASE_TABLE + " WHERE CalcType = 5;";
            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(readQuery, null);
            if (cursor.moveToFirst()) {
                AroundType =cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        } finally {
            dbAdapter.Close();
        }

        return  AroundType;
    }
    /**
     * Inserts this object's fields as one row. CalcType is written as held, without the remapping
     * the JSON overload applies, and the dates are formatted as yyyy-MM-dd with no time part. A
     * null StartTime or EndTime throws inside the try and returns false. Otherwise the result is
     * true whenever no exception occurs, whatever insert returns.
     */
    public boolean SaveInDatabase(Context context){
        DBAdapter dbAdapter=new DBAdapter(context);
        try{
            dbAdapter.Open();
            ContentValues values=new ContentValues();
            values.put(KEY_GUID,Guid);
            values.put(KEY_NAME,Name);
            values.put(KEY_CODE,Code);
            values.put(KEY_NUMBER,Number);
            values.put(KEY_LATIN_NAME,LatinName);
            values.put(KEY_GIVING_TYPE,GivingType);
            values.put(KEY_CALC_TYPE,CalcType);
            values.put(KEY_PERCENT,Percent);
            values.put(KEY_VALUE,Value);
            values.put(KEY_COND_VALUE,CondValue);
            values.put(KEY_ACCOUND_GUID,AccountGuid);
            values.put(KEY_START_DATE,DateFormat.format("yyyy-MM-dd",StartTime.getTime()).toString());
            values.put(KEY_END_DATE,DateFormat.format("yyyy-MM-dd",EndTime.getTime()).toString());
            values.put(KEY_MAT_GUID,MatGuid);
            values.put(KEY_ONE_TIME,OneTime);
            values.put(KEY_CHANG_VAL,ChangeValue);
            values.put(KEY_SECURITY,Security);
            values.put(KEY_COND_VALUE_TO,CondValueTo);
            values.put(KEY_GROUP_GUID,GroupGuid);
            values.put(KEY_MAT_TEMPLATE_GUID,MatTemplateGuid);
            values.put(KEY_CUST_COND_GUID,CustCondGuid);
            values.put(KEY_BRABCH_MASCK,BranchMask);
            values.put(KEY_DISC_FOR_ITEMS,DiscForItems);
            values.put(KEY_MAT_COND_GUID,MatCondGuid);
            values.put(KEY_AROUND_TYPE,AroundType);

            DBAdapter.database.insert(DATABASE_TABLE,null,values);
        }catch (Exception e){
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
