/*
 * Stores discount lines that belong to a parent record in a local SQLite table and reads them back
 * by parent, or by parent and discount together. Rows are written either from loose arguments
 * through the static SaveInDatabase or from an instance's fields, and the customer-changed flag is
 * stored as an integer and read back as true only for 1. Each method opens its own DBAdapter, uses
 * the static DBAdapter.database handle and closes the adapter in a finally block. The readers take
 * SELECT * columns by position, so the table's column order must match the indexes used in Get and
 * GetBillDiscountsList. Errors are reported through GlobalClass.StaticCore.SendRepotEx rather than
 * thrown.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;

public class BillDiscount implements Serializable {
    public static String DATABASE_TABLE = "DistDeviceDi000";
    /**
     * Column names used by both writers. The readers use them only in WHERE clauses and map values
     * by position in the order Guid, ParentGuid, DiscountGuid, Number, Value, Notes, Custom_VALUE,
     * Percent, isChange.
     */
    public static final String KEY_GUID = "Guid";
    public static final String KEY_PARENT_GUID = "ParentGuid";
    public static final String KEY_DISCOUNT_GUID = "DiscountGuid";
    public static final String KEY_NUMBER = "Number";
    public static final String KEY_VALUE = "Value";
    public static final String KEY_NOTES = "Notes";
    public static final String KEY_Custom_VALUE = "Custom_VALUE";
    public static final String KEY_Percent = "Percent";
    public static final String KEY_isChange = "isChange";


    public String Guid;
    public  String ParentGuid;
    public String DiscountGuid;
    public int Number;
    /**
     * Kept in the isChange column and read back as true only when the stored integer is 1.
     */
    public  boolean CustomerChanged;
    public double Value;
    public double CustomValue;
    public double percent;
    public  String Notes;

    public BillDiscount() {
    }

    /**
     * Parameter order differs from column order: number comes first, and the notes text comes
     * before value. Callers must follow this signature, not the table layout.
     */
    public BillDiscount(int number, String guid, String parentGuid, String discountGuid, String Notes_value,
                        double value, double customValue, double percen, boolean isChange) {
        this.Guid=guid;
        this.ParentGuid=parentGuid;
        this.DiscountGuid=discountGuid;
        this.Number=number;
        this.Value=value;
        this.Notes=Notes_value;
        this.CustomValue=customValue;
        this.percent=percen;
        this.CustomerChanged=isChange;

    }

    /**
     * Writes a row straight from the arguments without building an instance. number is a double
     * here, while the Number field is an int that the readers fill with getInt. True means no
     * exception was thrown, because the result of insert is not checked.
     */
    public static boolean SaveInDatabase(Context context, double number, String guid, String parent_guid, String discount_Guid,
                                         String notes_value, double value, double custom_value, double percent, boolean iscustomerchanged) {
        DBAdapter myDbHelper = new DBAdapter(context);
        try {
            myDbHelper.Open();
            ContentValues initialValues = new ContentValues();

            initialValues.put(KEY_GUID, guid);
            initialValues.put(KEY_PARENT_GUID, parent_guid);
            initialValues.put(KEY_DISCOUNT_GUID, discount_Guid);
            initialValues.put(KEY_NUMBER, number);
            initialValues.put(KEY_NOTES, notes_value);
            initialValues.put(KEY_VALUE, value);
            initialValues.put(KEY_Custom_VALUE, custom_value);
            initialValues.put(KEY_Percent, percent);
            // Android's SQLite binding stores a Boolean from ContentValues as 1 or 0, which the
            // readers then compare against 1.
            initialValues.put(KEY_isChange, iscustomerchanged);

            DBAdapter.database.insert(DATABASE_TABLE, null, initialValues);


            myDbHelper.Close();

            return true;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            myDbHelper.Close();
        }

    }

    public static boolean DeleteAll(Context ctx) {
        DBAdapter myDbHelper = new DBAdapter(ctx);
        try {
            myDbHelper.Open();

            // delete returns the number of removed rows, which is never negative, so this is true
            // whenever the statement completes.
            return (DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1);

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            myDbHelper.Close();
        }
    }

    /**
     * Removes every discount line belonging to one parent and returns true even when no row
     * matched.
     */
    public static boolean DeleteByParentGuid(Context ctx, String ParentGuid) {
        DBAdapter myDbHelper = new DBAdapter(ctx);
        try {
            myDbHelper.Open();

            DBAdapter.database.delete(DATABASE_TABLE, KEY_PARENT_GUID + "=?", new String[]{String.valueOf(ParentGuid)});
            myDbHelper.Close();
            return true;

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            myDbHelper.Close();
        }
    }

    public static BillDiscount Get(Context ctx, String parentGuid, String discountGuid) {


        BillDiscount discount = null;
        DBAdapter myDbHelper = new DBAdapter(ctx);
        try {
            // DISTINCT does not narrow the match to a single row. If several rows share this
            // parent and discount pair, only the first row reached by moveToFirst is returned.
            String selectQuery = "SELECT DISTINCT * FROM " + DATABASE_TABLE + " WHERE "
                    + KEY_PARENT_GUID + "= ?" + " AND " + KEY_DISCOUNT_GUID + "= ?";

            myDbHelper.Open();
            Cursor result = DBAdapter.database.rawQuery(selectQuery,
                    new String[]{String.valueOf(parentGuid), String.valueOf(discountGuid)});

            if (result.moveToFirst()) {
                discount = new BillDiscount();

                // Indexes 0 to 8 follow the table's column order because the query uses SELECT *,
                // so adding or reordering columns would shift every one of these reads.
                discount.Guid = result.getString(0);
                discount.ParentGuid = result.getString(1);
                discount.DiscountGuid = result.getString(2);
                discount.Number = result.getInt(3);
                discount.Value = result.getDouble(4);
                discount.Notes = result.getString(5);
                discount.CustomValue = result.getDouble(6);
                discount.percent = result.getDouble(7);
                // Any stored value other than 1, including 0, reads as false.
                discount.CustomerChanged=result.getInt(8)==1;


            }
            result.close();
            myDbHelper.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            // A failed query returns null, which callers cannot tell apart from finding no
            // matching row.
            return  null;
        }
        finally {
            myDbHelper.Close();
        }

        return discount;
    }

    /**
     * Returns all discount lines for one parent in cursor order. An unknown parent gives an empty
     * list, and a failure partway through returns the rows read before it.
     */
    public static ArrayList<BillDiscount> GetBillDiscountsList(Context ctx, String parentGuid) {

        ArrayList<BillDiscount> itemList = new ArrayList<>();

        DBAdapter myDbHelper = new DBAdapter(ctx);
        try {


            String selectQuery = "SELECT * FROM " + DATABASE_TABLE + " WHERE "
                    + KEY_PARENT_GUID + "= ?";

            myDbHelper.Open();
            Cursor result = DBAdapter.database.rawQuery(selectQuery, new String[]{String.valueOf(parentGuid)});

            if (result.moveToFirst()) {


                do {
                    // The same positional mapping as Get, advanced with a running index, so both
                    // readers must change together if the table layout changes.
                    int column = 0;

                    BillDiscount item = new BillDiscount();

                    item.Guid = result.getString(column++);
                    item.ParentGuid = result.getString(column++);
                    item.DiscountGuid = result.getString(column++);
                    item.Number = result.getInt(column++);
                    item.Value = result.getDouble(column++);
                    item.Notes=result.getString(column++);
                    item.CustomValue=result.getDouble(column++);
                    item.percent=result.getDouble(column++);
                    item.CustomerChanged= result.getInt(column++)==1;


                    itemList.add(item);

                } while (result.moveToNext());
            }
            result.close();
            myDbHelper.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();

        } finally {
            myDbHelper.Close();
        }

        return itemList;
    }

    /**
     * Inserts the instance's fields as a new row. Nothing here checks for an existing row with the
     * same Guid, and true means only that no exception was thrown.
     */
    public boolean SaveInDatabase(Context ctx) {
        DBAdapter myDbHelper = new DBAdapter(ctx);
        try {
            myDbHelper.Open();
            ContentValues initialValues = new ContentValues();


            initialValues.put(KEY_GUID, Guid);
            initialValues.put(KEY_PARENT_GUID, ParentGuid);
            initialValues.put(KEY_DISCOUNT_GUID, DiscountGuid);
            initialValues.put(KEY_NUMBER, Number);
            initialValues.put(KEY_VALUE, Value);
            initialValues.put(KEY_NOTES, Notes);
            initialValues.put(KEY_Custom_VALUE, CustomValue);
            initialValues.put(KEY_Percent, percent);
            initialValues.put(KEY_isChange, CustomerChanged);


            DBAdapter.database.insert(DATABASE_TABLE, null, initialValues);


            myDbHelper.Close();

            return true;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {

            myDbHelper.Close();
        }
    }


}
