/*
 * Keeps the sales taxes that apply to bill types in the local table DistDeviceSalesTax000. Tax
 * rows arrive as JSON, are inserted one object at a time, and are read back for a single bill type
 * as SalesTax objects; DeleteAll empties the table. Every method opens its own DBAdapter, uses the
 * static DBAdapter.database handle, closes the adapter in finally and reports exceptions through
 * GlobalClass.StaticCore.SendRepotEx.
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

public class SalesTax {

    public static String DATABASE_TABLE = "DistDeviceSalesTax000";

    public static String KEY_SORT_NUM = "sortNum";
    public static String KEY_GUID = "Guid";
    public static String KEY_Bill_Type_Guid = "BillTypeGuid";
    public static String KEY_NAME = "Name";
    public static String KEY_Value_Type = "ValueType";
    public static String KEY_Value = "Value";
    public static String KEY_Account_Guid = "AccountGuid";
    public static String KEY_Tax_Type = "TaxType";


    public int SortNum;
    public String Guid;
    public String BillTypeGuid;
    public String Name;
    public int ValueType;
    public float Value;
    public String AccountGuid;
    public int TaxType;

    public SalesTax(int SortNum, String Guid, String BillTypeGuid, String Name, int ValueType,
                    float Value, String AccountGuid, int TaxType) {


        this.Guid = Guid;
       this.SortNum = SortNum;
        this.BillTypeGuid = BillTypeGuid;
        this.Name = Name;
        this.ValueType = ValueType;
        this.Value = Value;
        this.AccountGuid = AccountGuid;
        this.TaxType = TaxType;
    }


    public SalesTax() {

    }

    /**
     * Returns false for a null array and true for an empty one. Each object is inserted
     * separately, with no shared transaction. At the first failed insert the method returns false,
     * and rows stored before it stay in the table. A JSONException from reading an element is
     * reported, and the loop moves on to the next element.
     */
    public static boolean SaveInDatabase(Context context, JSONArray list) {
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                try {
                    if (!SaveInDatabase(context, list.getJSONObject(i))) {
                        return false;
                    }
                } catch (JSONException e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                }
            }
            return true;
        }
        return false;
    }

    public static boolean SaveInDatabase(Context context, JSONObject object) {
        DBAdapter dbAdapter = new DBAdapter(context);
        if (object != null) {
            try {
                dbAdapter.Open();
                ContentValues newValues = new ContentValues();
                // The JSON keys are SortNum, Guid, BillTypeGuid, Name, ValueType, Value,
                // AccountGuid and TaxType. A missing or mistyped key throws, which is reported and
                // gives false. Value is written as a double although the field is a float.
                newValues.put(KEY_SORT_NUM, object.getInt("SortNum"));
                newValues.put(KEY_GUID, object.getString("Guid"));
                newValues.put(KEY_Bill_Type_Guid, object.getString("BillTypeGuid"));
                newValues.put(KEY_NAME, object.getString("Name"));
                newValues.put(KEY_Value_Type, object.getInt("ValueType"));
                newValues.put(KEY_Value, object.getDouble("Value"));
                newValues.put(KEY_Account_Guid, object.getString("AccountGuid"));
                newValues.put(KEY_Tax_Type, object.getInt("TaxType"));
                // insert returns -1 when the row cannot be stored, which becomes false.
                return DBAdapter.database.insert(DATABASE_TABLE, null, newValues) > -1;
            } catch (Exception ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
                return false;
            } finally {
                dbAdapter.Close();
            }
        }
        dbAdapter.Close();
        return false;
    }

    public static boolean DeleteAll(Context context) {
        boolean b = false;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            // True whenever delete runs, even on an empty table, since delete returns a row count.
            b = DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }

        return b;
    }

    public static ArrayList<SalesTax> GetBillTypeSalesTaxesList(Context context, String billTypeGuid) {
        ArrayList<SalesTax> list = new ArrayList<SalesTax>();
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            String selectQuery = "SELECT * FROM " + DATABASE_TABLE +
                    " WHERE " + KEY_Bill_Type_Guid + " = ?";
            // The argument is lowercased before being bound as the match value. A null
            // billTypeGuid throws here inside the try, which gives an empty list.
            String[] selectionArgs = new String[]{billTypeGuid.toLowerCase()};
            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(selectQuery, selectionArgs);
            if (cursor.moveToFirst()) {
                do {
                    SalesTax BillsTaxs = new SalesTax();
                    // Columns are read by position in the order SortNum, Guid, BillTypeGuid, Name,
                    // ValueType, Value, AccountGuid, TaxType.
                    BillsTaxs.SortNum = cursor.getInt(0);
                    BillsTaxs.Guid = cursor.getString(1);
                    BillsTaxs.BillTypeGuid = cursor.getString(2);
                    BillsTaxs.Name = cursor.getString(3);
                    BillsTaxs.ValueType = cursor.getInt(4);
                    BillsTaxs.Value = cursor.getFloat(5);
                    BillsTaxs.AccountGuid = cursor.getString(6);
                    BillsTaxs.TaxType = cursor.getInt(7);

                    list.add(BillsTaxs);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            dbAdapter.Close();
        }
        return list;
    }
}
