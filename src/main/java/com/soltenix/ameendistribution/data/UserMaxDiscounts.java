/*
 * Stores per-bill-type discount limits in a local SQLite table and reads them back. Rows arrive as
 * a JSON array and SaveInDatabase inserts them inside one transaction; DeleteAll clears the table,
 * GetList loads every row and GetByBillTypeGuid loads one. Each method creates its own DBAdapter,
 * works through the static DBAdapter.database handle and closes the adapter before returning.
 * Errors are passed to GlobalClass.StaticCore.SendRepotEx and turned into a false, null or partial
 * result instead of being thrown.
 */
package com.soltenix.ameendistribution.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;

public class UserMaxDiscounts implements Serializable {

    public static String DATABASE_TABLE = "UserMaxDiscounts";

    public static final String KEY_BILL_TYPE_GUID = "BillTypeGuid";
    public static final String KEY_MAX_DISCOUNT = "MaxDiscount";
    public static final String KEY_MIN_PRICE = "MinPrice";

    public String BillTypeGuid;
    public double MaxDiscount;
    public int MinPrice;

    /**
     * Returns true only after every element is inserted and the transaction is marked successful.
     * An empty array commits nothing and still returns true, and a null array returns false
     * without opening the database.
     */
    public static boolean SaveInDatabase(Context context, JSONArray listResult) {
        DBAdapter adapter = new DBAdapter(context);
        if (listResult != null) {
            boolean transactionStarted = false;
            try {
                adapter.Open();
                String sql = "INSERT INTO " + DATABASE_TABLE + " ("
                        + KEY_BILL_TYPE_GUID + "," + KEY_MAX_DISCOUNT + "," + KEY_MIN_PRICE + ") VALUES (?, ?, ?)";
                // Because all inserts share one transaction, a failure partway through (for
                // example a missing key in the third element) skips setTransactionSuccessful, so
                // endTransaction rolls back every row from this call.
                DBAdapter.database.beginTransaction();
                transactionStarted = true;
                // The statement is compiled once and rebound for each element, and clearBindings
                // resets its three parameters before the next row.
                SQLiteStatement stmt = DBAdapter.database.compileStatement(sql);
                for (int i = 0; i < listResult.length(); i++) {
                    // Parameter positions 1 to 3 must follow the column order in the INSERT text
                    // above.
                    stmt.bindString(1, listResult.getJSONObject(i).getString("BillTypeGuid"));
                    stmt.bindDouble(2, listResult.getJSONObject(i).getDouble("MaxDiscount"));
                    stmt.bindLong(3, listResult.getJSONObject(i).getInt("MinPrice"));
                    stmt.execute();
                    stmt.clearBindings();
                }
                DBAdapter.database.setTransactionSuccessful();
            } catch (Exception ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
                return false;
            } finally {
                // The flag stops endTransaction from running when Open or beginTransaction threw
                // before any transaction existed.
                if (transactionStarted)
                    DBAdapter.database.endTransaction();
                adapter.Close();
            }
            return true;
        } else {
            adapter.Close();
            return false;
        }
    }

    public static boolean DeleteAll(Context context) {
        boolean result = false;
        DBAdapter adapter = new DBAdapter(context);
        try {
            adapter.Open();
            // A null where clause deletes every row and returns the count. Any completed call,
            // even on an empty table, therefore gives true; only an exception leaves false.
            int re = DBAdapter.database.delete(DATABASE_TABLE, null, null);
            if (re > -1)
                result = true;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            adapter.Close();
        }
        return result;
    }

    /**
     * On an exception this returns the rows read before the failure, which may be an empty list.
     */
    public static ArrayList<UserMaxDiscounts> GetList(Context context) {
        ArrayList<UserMaxDiscounts> list = new ArrayList<>();
        DBAdapter adapter = new DBAdapter(context);
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + DATABASE_TABLE;
            adapter.Open();
            cursor = DBAdapter.database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    UserMaxDiscounts maxDiscounts = new UserMaxDiscounts();
                    // Columns are read by position, so the table's columns must be in the order
                    // BillTypeGuid, MaxDiscount, MinPrice.
                    maxDiscounts.BillTypeGuid = cursor.getString(0);
                    maxDiscounts.MaxDiscount = cursor.getDouble(1);
                    maxDiscounts.MinPrice = cursor.getInt(2);
                    list.add(maxDiscounts);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            adapter.Close();
        }
        return list;
    }

    /**
     * Returns the first matching row, or null when nothing matches, when guid is null, or on any
     * database error.
     */
    public static UserMaxDiscounts GetByBillTypeGuid(Context context, String guid) {
        UserMaxDiscounts result = null;
        DBAdapter adapter = new DBAdapter(context);
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_BILL_TYPE_GUID + "=?";
            // The argument is lowercased, so a lookup for "ABC" compares against "abc". A row is
            // found only if its stored value matches that lowercase text.
            String[] args = new String[]{guid.toLowerCase()};
            adapter.Open();
            cursor = DBAdapter.database.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                result = new UserMaxDiscounts();
                result.BillTypeGuid = cursor.getString(0);
                result.MaxDiscount = cursor.getDouble(1);
                result.MinPrice = cursor.getInt(2);
            }
            cursor.close();
            adapter.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
            adapter.Close();
        }
        return result;
    }

}
