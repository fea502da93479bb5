/*
 * Maps rows of a local SQLite serial-number table to SerialNumber objects and back. Static methods
 * look up serials by product, by bill item (through a join on a table with InGuid and OutGuid
 * columns) or by exact number, insert rows from JSON, and clear the table. Instance methods insert
 * this object, or delete or update the row keyed by its Guid. Every method opens its own
 * DBAdapter, works through its database field and closes it in finally, so calls share no open
 * connection. Exceptions are reported through GlobalClass.StaticCore.SendRepotEx and turned into
 * an empty list, null or false instead of being thrown.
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

public class SerialNumber implements Serializable
{
    /**
     * These column names also serve as JSON keys for Guid and Qty in SaveInDatabase(JSONObject);
     * the product there is read from the key "MatGuid", which differs in case from the MatGUID
     * column name.
     */
    public static  final String KEY_GUID= "Guid";
    public static  final String KEY_SerialNumber = "SN";
    public static  final String KEY_MatGuid = "MatGUID";
    public static  final String KEY_qty = "Qty";
    /**
     * Not final, so assigning it redirects every query and write in this class to another table.
     */
    public static  String DATABASE_TABLE = "DistDeviceSnc000";

    public String Guid;
    public String serialNo;
    public String ProductGuid;
    /**
     * Queries fill this with cursor.getInt, so only whole values come back. Rows with 1 are the
     * ones listed by product, and rows with -1 are the ones DeleteAllOperation removes.
     */
    public double Qty;


    public SerialNumber(String guid, String serialNo, String productGuid, double qty)
    {
        Guid = guid;
        this.serialNo = serialNo;
        ProductGuid = productGuid;
        Qty = qty;

    }

    /**
     * Starts with empty strings and zero quantity; the query methods then fill every field from a
     * cursor row.
     */
    public SerialNumber()
    {
        Guid = "";
        this.serialNo = "";
        ProductGuid = "";
        this.Qty = 0.0;
    }

    /**
     * Returns the product's serials whose Qty is 1, sorted by SN. The list is empty when nothing
     * matches or an exception occurs.
     */
    public static ArrayList<SerialNumber> GetSerialNumberByProduct(Context context, String productGuid)
    {
        ArrayList<SerialNumber> dList=new ArrayList<SerialNumber>();
        DBAdapter dbAdapter = new DBAdapter(context);
        try
        {

            String query="SELECT * FROM " + DATABASE_TABLE + " WHERE " +
                    KEY_MatGuid + " = ? AND " + KEY_qty + " = '1' ORDER BY " + KEY_SerialNumber ;
            dbAdapter.Open();
            // The product GUID is bound as a parameter, not concatenated into the SQL text.
            android.database.Cursor cursor = dbAdapter.database.rawQuery(query, new String[]{String.valueOf(productGuid)});
            if(cursor.moveToFirst())
            {
                do
                {
                    SerialNumber sn = new SerialNumber();
                    // Columns are read by position, which assumes the table's order is Guid, SN,
                    // MatGUID, Qty.
                    sn.Guid  =cursor.getString(0);
                    sn.serialNo=cursor.getString(1);

                    sn.ProductGuid = cursor.getString(2);

                    sn.Qty = cursor.getInt(3);


                    dList.add(sn);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            dbAdapter.Close();
        }
        catch (Exception e)
        {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        finally
        {
            dbAdapter.Close();
        }
        return dList;
    }
    /**
     * Returns serials whose SN matches a joined row where either InGuid or OutGuid equals BiGuid.
     * A serial that matches several joined rows appears once per match.
     */
    public static ArrayList<SerialNumber>  GetListSerialNumberForBillItem(Context context, String BiGuid)
    {
        ArrayList<SerialNumber> dList=new ArrayList<SerialNumber>();
        DBAdapter dbAdapter = new DBAdapter(context);
        try
        {
            String query =
                    "SELECT * FROM " + DATABASE_TABLE + " SN INNER JOIN " +
                            SN_serialNumber.DATABASE_TABLE +
                            " ST on ST.SN = SN." + KEY_SerialNumber +
                            " WHERE ST.InGuid = ? OR " +
                            "ST.OutGuid = ?" ;

            dbAdapter.Open();
            // The same BiGuid is bound twice, once for each placeholder in the OR condition.
            Cursor cursor = dbAdapter.database.rawQuery(query, new String[]{String.valueOf(BiGuid), String.valueOf(BiGuid)});
            if(cursor.moveToFirst())
            {
                do
                {
                    SerialNumber sn = new SerialNumber();
                    // With SELECT * and this table listed first in the join, positions 0 to 3 are
                    // this table's own columns.
                    sn.Guid  =cursor.getString(0);
                    sn.serialNo=cursor.getString(1);

                    sn.ProductGuid = cursor.getString(2);

                    sn.Qty = cursor.getInt(3);


                    dList.add(sn);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            dbAdapter.Close();
        }
        catch (Exception e)
        {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        finally
        {
            dbAdapter.Close();
        }
        return dList;
    }
    /**
     * Returns the first row whose SN equals serialNumber, or null when none exists or the query
     * fails.
     */
    public static SerialNumber GetSerialNumber(Context context, String serialNumber)
    {
        SerialNumber serialNumberAdapter = null;
        DBAdapter dbAdapter = new DBAdapter(context);
        try
        {
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE " +
                    KEY_SerialNumber + " = ?";
            dbAdapter.Open();
            Cursor cursor = dbAdapter.database.rawQuery(query, new String[]{String.valueOf(serialNumber)});
            if(cursor.moveToFirst())
            {
                serialNumberAdapter = new SerialNumber();
                serialNumberAdapter.Guid =cursor.getString(0);
                serialNumberAdapter.serialNo =cursor.getString(1);
                serialNumberAdapter.ProductGuid =cursor.getString(2);
                serialNumberAdapter.Qty =cursor.getInt(3);

            }
            cursor.close();
            dbAdapter.Close();
        }
        catch (Exception e)
        {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        finally
        {
            dbAdapter.Close();
        }
        return serialNumberAdapter;
    }

    /**
     * A null array gives false and an empty array gives true. Processing stops at the first object
     * that fails to save and returns false. Rows saved before it stay in the table, because each
     * object is inserted through its own adapter.
     */
    public static boolean SaveInDatabase(Context context, JSONArray jsonArray) {
        if (jsonArray != null) {
            try {
                boolean result = true;
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (!SaveInDatabase(context,jsonArray.getJSONObject(i)))
                        return false;
                }

                return result;
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();

            }
        }
        return false;
    }
    /**
     * Inserts one row from JSON keys Guid, SN, MatGuid and Qty. A missing key makes getString or
     * getDouble throw JSONException, so nothing is inserted and the method returns false.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jsonObject) {
        boolean result = false;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();

            long rowInserted = 0;
            ContentValues initialValues = new ContentValues();

            initialValues.put(KEY_GUID, jsonObject.getString(KEY_GUID));
            initialValues.put(KEY_SerialNumber, jsonObject.getString("SN"));
            initialValues.put(KEY_MatGuid, jsonObject.getString("MatGuid"));
            initialValues.put(KEY_qty, jsonObject.getDouble(KEY_qty));

            // SQLiteDatabase.insert returns -1 when the insert fails, so any row id above -1
            // counts as success.
            rowInserted = dbAdapter.database.insert(DATABASE_TABLE, null,initialValues);

            if (rowInserted > -1) {
                result = true;
            } else {
                result = false;
            }

        } catch (JSONException e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        finally {
            dbAdapter.Close();
        }

        return result;
    }

    /**
     * Removes every row. A null where clause deletes the whole table, and the call returns the
     * number of rows removed.
     */
    public static boolean DeleteAll(Context context)
    {
        boolean result=false;
        DBAdapter dbAdapter = new DBAdapter(context);
        try{
            dbAdapter.Open();

            int delete = dbAdapter.database.delete(DATABASE_TABLE, null, null);

            if (delete>-1) {
                result =true;
            } else {
                result =false;
            }
        }catch(Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();

        }finally{
            dbAdapter.Close();
        }

        return result;
    }

    public static boolean  DeleteAllOperation(Context context)
    {
        boolean result=false;
        DBAdapter dbAdapter = new DBAdapter(context);
        try{
            dbAdapter.Open();

            // Only rows whose Qty is -1 are deleted; rows in any other state stay.
            int delete = dbAdapter.database.delete(DATABASE_TABLE, KEY_qty+"==-1", null);

            if (delete>-1) {
                result =true;
            } else {
                result =false;
            }
        }catch(Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();

        }finally{
            dbAdapter.Close();
        }

        return result;
    }

    /**
     * With qty 1, only rows whose Qty is also 1 count. Any other qty ignores Qty, so for example
     * qty 0 finds the serial in any state. Only Guid is selected because just the presence of a
     * row matters.
     */
    public static boolean  ExistInserialNumberTable(Context context, String serialNumber, int qty)
    {
        DBAdapter dbAdapter = new DBAdapter(context);
        try{

            String query = "SELECT "+ KEY_GUID +" FROM " + DATABASE_TABLE + " WHERE " +
                    KEY_SerialNumber + " = ?";

            if (qty == 1)
                query += " AND " + KEY_qty +" = '"+ qty +"'";


            dbAdapter.Open();
            Cursor cursor = dbAdapter.database.rawQuery(query, new String[]{String.valueOf(serialNumber)});
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            else {
                cursor.close();
                return false;
            }

        }catch(Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;

        }finally{
            dbAdapter.Close();
        }

    }

    /**
     * Deletes the row or rows whose Guid equals this object's Guid. The result is true whenever
     * delete returns a count, including 0.
     */
    public boolean Delete(Context context)
    {
        boolean result=false;
        DBAdapter dbAdapter = new DBAdapter(context);
        try{
            dbAdapter.Open();

            int delete =dbAdapter.database.delete(DATABASE_TABLE, KEY_GUID + "=?", new String[]{String.valueOf(Guid)}) ;

            if (delete>-1) {
                result =true;
            } else {
                result =false;
            }
        }catch(Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }finally{
            dbAdapter.Close();

        }

        return result;
    }
    /**
     * Writes the current four fields as a new row, using the same columns that the JSON overload
     * fills.
     */
    public boolean SaveInDatabase(Context context) {
        boolean result = false;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();

            long rowInserted = 0;
            ContentValues initialValues = new ContentValues();

            initialValues.put(KEY_GUID, Guid);
            initialValues.put(KEY_SerialNumber, serialNo);
            initialValues.put(KEY_MatGuid, ProductGuid);
            initialValues.put(KEY_qty, Qty);

            rowInserted = dbAdapter.database.insert(DATABASE_TABLE, null,initialValues);

            if (rowInserted > -1) {
                result = true;
            } else {
                result = false;
            }

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            dbAdapter.Close();
        }

        return result;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public  String getGuid() {
        return Guid;
    }

    /**
     * Sets the Qty column of the row with this Guid to qty; this object's own Qty field keeps its
     * old value. The result is true for any count update returns, including 0 rows.
     */
    public boolean UpdateState(Context context, int qty)
    {

        boolean result=false;
        DBAdapter dbAdapter = new DBAdapter(context);
        try{
            dbAdapter.Open();
            ContentValues contentValues= new ContentValues();
            contentValues.put(KEY_qty, qty);
            int update =dbAdapter.database.update(DATABASE_TABLE, contentValues, KEY_GUID + "=?", new String[]{String.valueOf(Guid)}) ;

            if (update>-1) {
                result =true;
            } else {
                result =false;
            }
        }catch(Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();

        }finally{
            dbAdapter.Close();

        }

        return result;

    }

    /**
     * Keeps the input order and adds one string per entry, taken from getSerialNo.
     */
    public static ArrayList<String> ConvertSerialNumberToString(ArrayList<SerialNumber> sSerialNumberList) {
        ArrayList<String> keys = new ArrayList<>();
        for(SerialNumber key: sSerialNumberList)
            keys.add(key.getSerialNo());
        return keys;
    }
}
