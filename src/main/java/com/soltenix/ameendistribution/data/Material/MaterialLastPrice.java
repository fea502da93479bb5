/*
 * Keeps, per customer, material and unit, the last price terms used on a bill in DistDeviceCP000,
 * and reads them back. The static SaveInDatabase updates the matching row or inserts one, and
 * GetMaterialLastPrice fetches the newest row for the same three keys. The instance SaveInDatabase
 * inserts whatever the public fields hold, and DeleteAll empties the table. Each method opens its
 * own DBAdapter and closes it in finally, so no call order is needed; exceptions go to
 * GlobalClass.StaticCore.SendRepotEx and become false or a default object.
 */
package com.soltenix.ameendistribution.data.Material;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.DBAdapter;

import java.util.Date;
import java.util.UUID;

public class MaterialLastPrice
{
    public final static String KEY_GUID = "Guid";
    public final static String KEY_PRICE = "Price";
    public final static String KEY_UNITY = "Unity";
    public final static String KEY_CPGUID = "cpGUID";
    public final static String KEY_CUSTOMER_GUID = "CustGUID";
    public final static String KEY_MATERIAL_GUID = "MatGUID";
    public final static String KEY_DISCOUNT_VALUE = "DiscValue";
    public final static String KEY_EXTRA_VALUE = "ExtraValue";
    public final static String KEY_CURRENCY_VALUE = "CurrencyVal";
    public final static String KEY_CURRENCY_GUID = "CurrencyGUID";
    public final static String KEY_DATE = "Date";

    /**
     * Not final, so it is read at each call and a reassignment redirects every later query here.
     */
    public static String DATABASE_TABLE = "DistDeviceCP000";
    public String GUID;
    public double Price;
    public int Unity;
    public String cpGUID;
    public String CustGUID;
    public String MatGUID;
    public double CurrencyVal;
    public String CurrencyGUID;
    public String Date;
    public double DiscValue;
    public double ExtraValue;

    public MaterialLastPrice() 
    {

    }
    public void GetLastPrice(Activity activity) 
    {

    }
    /**
     * Inserts the fields as a new row without looking for a matching one; insert returns -1 on
     * failure, which gives false, as does any reported exception.
     */
    public boolean SaveInDatabase(Context context)
    {

        DBAdapter dbAdapter = new DBAdapter(context);

        try
        {
            dbAdapter.Open();
            ContentValues updatedValues = new ContentValues();

            updatedValues.put(KEY_GUID,GUID);
            updatedValues.put(KEY_PRICE,Price);
            updatedValues.put(KEY_UNITY,Unity);
            updatedValues.put(KEY_CPGUID,cpGUID);
            updatedValues.put(KEY_CUSTOMER_GUID,CustGUID);
            updatedValues.put(KEY_MATERIAL_GUID,MatGUID);
            updatedValues.put(KEY_DISCOUNT_VALUE,DiscValue);
            updatedValues.put(KEY_EXTRA_VALUE,ExtraValue);
            updatedValues.put(KEY_CURRENCY_VALUE,CurrencyVal);
            updatedValues.put(KEY_CURRENCY_GUID,CurrencyGUID);
            updatedValues.put(KEY_DATE,Date);

            return dbAdapter.database.insert(DATABASE_TABLE,null,updatedValues) > -1;
        }
        catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
        finally
        {
            dbAdapter.Close();
        }
    }
    /**
     * The value set is built once and first applied as an update to all rows matching customer,
     * material and unit; only when zero rows change is it inserted. cpGUID and CurrencyGUID are
     * never put, so an update keeps their stored values. A new random Guid is made on each call,
     * so an update also replaces the row's Guid.
     */
    public static boolean SaveInDatabase(Context context,String customerGuid,BillItem item,double currencyVal)
    {
        DBAdapter dbAdapter = new DBAdapter(context);

        try
        {
            dbAdapter.Open();
            ContentValues updatedValues = new ContentValues();

            updatedValues.put(KEY_GUID, UUID.randomUUID().toString());
            updatedValues.put(KEY_PRICE,item.Price);
            updatedValues.put(KEY_UNITY,item.Unity);
            updatedValues.put(KEY_CUSTOMER_GUID,customerGuid);
            updatedValues.put(KEY_MATERIAL_GUID,item.ItemProduct.MaterialGuid);
            updatedValues.put(KEY_DISCOUNT_VALUE,item.Discount);
            updatedValues.put(KEY_EXTRA_VALUE,item.Extra);
            updatedValues.put(KEY_CURRENCY_VALUE,currencyVal);

            // yyyy-MM-dd text sorts in the same order as the days it names, which the ORDER BY in
            // GetMaterialLastPrice relies on.
            CharSequence date = DateFormat.format("yyyy-MM-dd", new Date().getTime());
            updatedValues.put(KEY_DATE, date.toString());

            String where = KEY_CUSTOMER_GUID + " =? " +
                    "AND " + KEY_MATERIAL_GUID + " =? " +
                    "AND " + KEY_UNITY + " =?";
            // String.valueOf turns a null GUID into the text null, so it is compared as that text,
            // not bound as SQL NULL.
            String[] whereArgs = new String[]{String.valueOf(customerGuid),
                    String.valueOf(item.ItemProduct.MaterialGuid), String.valueOf(item.Unity)};
            if (dbAdapter.database.update(DATABASE_TABLE, updatedValues, where, whereArgs) == 0)
            {
                // CONFLICT_IGNORE skips a row that breaks a constraint instead of throwing, so the
                // method still returns true then.
                dbAdapter.database.insertWithOnConflict(DATABASE_TABLE, null, updatedValues, SQLiteDatabase.CONFLICT_IGNORE);
            }

            dbAdapter.Close();
            return true;
        }
        catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
        finally
        {
            dbAdapter.Close();
        }
    }
    public static boolean DeleteAll(Context context) {

        DBAdapter _dbAdapter = new DBAdapter(context);
        try {
            _dbAdapter.Open();
            // A null where clause deletes every row.
            return _dbAdapter.database.delete(DATABASE_TABLE, null, null) > -1;

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            _dbAdapter.Close();
        }
        return false;
    }

    /**
     * Sorting by the Date text descending puts the latest day first, so moveToFirst reads it; with
     * no match or on an exception the object keeps null strings and zero numbers.
     */
    public static MaterialLastPrice GetMaterialLastPrice(Context context, String customerGUID, String matGUID, int unity)
    {
        MaterialLastPrice lp= new MaterialLastPrice();

        DBAdapter _dbAdapter = new DBAdapter(context);

        try
        {
            String selectQuery = "SELECT * FROM " + DATABASE_TABLE + " WHERE " +
                    " " + KEY_CUSTOMER_GUID + " =? AND " +
                    " " + KEY_MATERIAL_GUID + " =? AND " +
                    " " + KEY_UNITY + " =? ORDER BY " + KEY_DATE + " DESC";

           _dbAdapter.Open();
            Cursor cursor = _dbAdapter.database.rawQuery(selectQuery, new String[]{String.valueOf(customerGUID),
                    String.valueOf(matGUID), String.valueOf(unity)});

            if(cursor.moveToFirst())
            {
                lp.GUID = cursor.getString(cursor.getColumnIndex(KEY_GUID));
                lp.Price = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE));
                lp.Unity = cursor.getInt(cursor.getColumnIndex(KEY_UNITY));
                lp.cpGUID = cursor.getString(cursor.getColumnIndex(KEY_CPGUID));
                lp.CustGUID = cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_GUID));
                lp.MatGUID = cursor.getString(cursor.getColumnIndex(KEY_MATERIAL_GUID));
                lp.DiscValue = cursor.getDouble(cursor.getColumnIndex(KEY_DISCOUNT_VALUE));
                lp.ExtraValue = cursor.getDouble(cursor.getColumnIndex(KEY_EXTRA_VALUE));
                lp.CurrencyVal = cursor.getDouble(cursor.getColumnIndex(KEY_CURRENCY_VALUE));
                lp.CurrencyGUID = cursor.getString(cursor.getColumnIndex(KEY_CURRENCY_GUID));
                lp.Date = cursor.getString(cursor.getColumnIndex(KEY_DATE));
            }

            cursor.close();
            _dbAdapter.Close();
        }
        catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        finally {
            _dbAdapter.Close();
        }
        // Set after the lookup so the caller always gets back the unit it asked for; an empty
        // table and unity 3 give Price 0 and Unity 3.
        lp.Unity = unity;

        return lp;
    }
}
