/*
 * Stores serial numbers recorded against a StGuid, a CuGuid and a product in a local SQLite table,
 * with the date kept as yyyy-MM-dd text. Rows are inserted with SaveInDatabase, listed by all
 * three GUIDs, and removed by Guid, by SerialGUID, all at once, or by age. For removal by age,
 * Delete(Context, Date) computes a cutoff, GetExpiredDate collects the older rows, and DeleteSNR
 * removes each one. Each method opens and closes its own DBAdapter and reports exceptions through
 * SendRepotEx instead of throwing them.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SerialNumberReturn implements Serializable {

    /**
     * Not final, so assigning it changes the table for every method here.
     */
    public static  String DATABASE_TABLE = "DistDeviceSnr000";

    public static  final String KEY_GUID="Guid";

    public static  final String KEY_StGuid = "StGuid";

    public static  final String KEY_CuGuid = "CuGuid";

    public static  final  String KEY_SerialGuid = "SerialGUID";

    public static  final  String KEY_SerialNumber ="SN";

    public static  final  String KEY_MatGuid ="MatGUID";
    public static  final  String KEY_Date ="Date";
    /**
     * Serial is stored in the SN column and date in the Date column.
     */
    public String Guid, StGuid, SerialGuid, Serial, MatGuid, CuGuid;
    public Date date;



    /**
     * SerialGuid comes before SN in the parameters, which differs from the field declaration
     * order.
     */
    public SerialNumberReturn(String guid, String StGuid,String CuGuid, String SerialGuid, String SN, String MatGuid,Date date){
        this.Guid = guid;
        this.StGuid = StGuid;
        this.CuGuid =CuGuid;
        this.Serial = SN;
        this.SerialGuid = SerialGuid;
        this.MatGuid = MatGuid;
        this.date = date;
    }
    /**
     * The string fields start empty, but date starts null.
     */
    public SerialNumberReturn(){
        Guid = "";
        StGuid = "";
        CuGuid = "";
        Serial = "";
        MatGuid = "";
        SerialGuid ="";
        date = null;

    }
    /**
     * Returns rows matching StGuid, CuGuid and matGuid together, sorted by SN, or an empty list on
     * no match or error.
     */
    public static ArrayList<SerialNumberReturn> GetListSerialNumberForCustomer(Context context, String StGuid,  String CuGuid,
                                                                               String matGuid)
    {
        ArrayList<SerialNumberReturn> dList =new ArrayList<SerialNumberReturn>();
        DBAdapter dbAdapter = new DBAdapter(context);
        try
        {
            String query =
                    "SELECT * FROM " + DATABASE_TABLE +  " WHERE " + KEY_StGuid + " = ? AND "+ KEY_CuGuid + " = ? AND " +
                            KEY_MatGuid + " = ? ORDER BY " + KEY_SerialNumber ;

            dbAdapter.Open();
            Cursor cursor = dbAdapter.database.rawQuery(query,
                    new String[]{String.valueOf(StGuid), String.valueOf(CuGuid), String.valueOf(matGuid)});
            if(cursor.moveToFirst())
            {
                do
                {
                    SerialNumberReturn sn = new SerialNumberReturn();
                    // Positions 0 to 6 assume the column order Guid, StGuid, CuGuid, SerialGUID,
                    // SN, MatGUID, Date.
                    sn.Guid =cursor.getString(0);
                    sn.StGuid=cursor.getString(1);
                    sn.CuGuid =cursor.getString(2);
                    sn.SerialGuid = cursor.getString(3);
                    sn.Serial = cursor.getString(4);
                    sn.MatGuid = cursor.getString(5);
                    // Parsed with the same pattern that SaveInDatabase uses to write the date.
                    sn.date = GlobalClass.StaticCore.StringToDate(cursor.getString(6), "yyyy-MM-dd");
                    dList.add(sn);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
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
    public boolean SaveInDatabase(Context context) {
        boolean result = false;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();

            long rowInserted = 0;
            ContentValues initialValues = new ContentValues();

            initialValues.put(KEY_GUID, Guid);
            initialValues.put(KEY_StGuid, StGuid);
            initialValues.put(KEY_CuGuid, CuGuid);
            initialValues.put(KEY_SerialGuid, SerialGuid);
            initialValues.put(KEY_SerialNumber, Serial);
            initialValues.put(KEY_MatGuid, MatGuid);
            // Only the calendar day is kept; GetListSerialNumberForCustomer and GetExpiredDate
            // parse it back with the same pattern.
            initialValues.put(KEY_Date,GlobalClass.StaticCore.DateToString(date,"yyyy-MM-dd" ));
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

    /**
     * Empties the whole table, whatever StGuid, CuGuid or date the rows carry.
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

    /**
     * The cutoff is date minus 15 days. With date D, a row dated 16 days before D is removed and
     * one dated 14 days before D is kept.
     */
    public static void Delete(Context context, Date date)
    {
        Calendar calc = Calendar.getInstance();
        calc.setTime(date);
        calc.add(Calendar.DATE, -15);
        Date dt = calc.getTime();
        // Collection and deletion are separate steps; each expired row is then deleted through its
        // own adapter, using its Guid.
        ArrayList<SerialNumberReturn> snrl = GetExpiredDate(context, dt);
        if (snrl.size() > 0)DeleteNonActiveSerialNumber(context, snrl);
    }
    private static void DeleteNonActiveSerialNumber(Context context, ArrayList<SerialNumberReturn> snrl)
    {
        for (SerialNumberReturn snr : snrl)
        {
            snr.DeleteSNR(context);
        }
    }

    /**
     * Deletes every row with the given SerialGUID, which can be more than one row.
     */
    public static boolean Delete(Context context, String serialGuid)
    {
        boolean result=false;
        DBAdapter dbAdapter = new DBAdapter(context);
        try{
            dbAdapter.Open();

            int delete =dbAdapter.database.delete(DATABASE_TABLE, KEY_SerialGuid + "=?", new String[]{String.valueOf(serialGuid)}) ;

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
     * Removes only the row with this object's Guid; it is called for each entry built by
     * GetExpiredDate.
     */
    private boolean DeleteSNR(Context context)
    {
        boolean result=false;
        DBAdapter dbAdapter = new DBAdapter(context);
        try{
            dbAdapter.Open();

            int erase = dbAdapter.database.delete(DATABASE_TABLE, KEY_GUID + "=?", new String[]{String.valueOf(Guid)}) ;

            if (erase>-1) {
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
     * Reads the whole table and filters in Java, because the date is stored as text. before() is
     * strict, so a row whose parsed date equals the cutoff is kept.
     */
    public static ArrayList<SerialNumberReturn> GetExpiredDate(Context context, Date date)
    {
        ArrayList<SerialNumberReturn> dList =new ArrayList<SerialNumberReturn>();
        DBAdapter dbAdapter = new DBAdapter(context);
        try
        {
            String query =
                    "SELECT * FROM " + DATABASE_TABLE;

            dbAdapter.Open();
            android.database.Cursor cursor = dbAdapter.database.rawQuery(query, null);
            if(cursor.moveToFirst())
            {
                do
                {

                    Date serialDate = GlobalClass.StaticCore.StringToDate(cursor.getString(6), "yyyy-MM-dd");
                    if (serialDate.before(date))
                    {

                        SerialNumberReturn sn = new SerialNumberReturn();

                        sn.Guid =cursor.getString(0);
                        sn.StGuid=cursor.getString(1);
                        sn.CuGuid =cursor.getString(2);
                        sn.SerialGuid = cursor.getString(3);
                        sn.Serial = cursor.getString(4);
                        sn.MatGuid = cursor.getString(5);
                        sn.date = serialDate;
                        dList.add(sn);
                    }

                }
                while (cursor.moveToNext());
            }
            cursor.close();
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

}
