/*
 * Keeps customer account statement lines in the local SQLite table DistDeviceStatement000 and
 * assembles them into one customer's statement. Lines arrive from JSON arrays or from instances
 * and are saved one row at a time. GetStatementsListOfCust orders the output as the LineType 100
 * line, then the detail lines, then the 400 and 500 lines. UpdateTotal and DeleteWithUpdateTotal
 * keep the customer's LineType 400 row in step as lines are added or removed, creating the 400 and
 * 500 rows when neither exists. Every method opens a DBAdapter and works through the static
 * DBAdapter.database; exceptions are reported through GlobalClass.StaticCore.SendRepotEx and end
 * in false, a partial list or no effect.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Statement implements Serializable {
    public static String DATABASE_TABLE = "DistDeviceStatement000";
    public static final String KEY_GUID = "Guid";
    public static final String KEY_CUST_GUID = "CustGuid";
    public static final String KEY_DEBIT = "Debit";
    public static final String KEY_CREDIT = "Credit";
    /**
     * The column is named "date" in lower case, while the JSON import reads the value from the key
     * "Date".
     */
    public static final String KEY_DATE = "date";
    /**
     * This column is filled from the JSON key "Notes" and from the Notes field, so the names
     * differ between column and object.
     */
    public static final String KEY_NOTE = "Note";
    public static final String KEY_LINE_TYPE = "LineType";
    public static final String KEY_QTY = "Qty";
    public static final String KEY_UNIT = "Unit";
    public static final String KEY_PRICE = "Price";
    public static final String KEY_ITEM_NUMBER = "ItemNumber";
    public String Guid;
    public String CustGuid;
    public double Debit;
    public double Credit;
    public Date Date;
    public String Notes;
    /**
     * This code gives three values a special role. LineType 100 is taken as a single opening line.
     * LineType 400 carries the running totals with the total1 note, and LineType 500 has the
     * current_bal note. All other values are treated as detail lines.
     */
    public int LineType;
    public double Qty;
    public String Unit;
    public double Price;
    public String ItemNumber;

    public Statement() {
    }

    public Statement(String guid, String custGuid, double debit, double credit, Date date, String notes, int lineType, double qty, String unit, double price, String itemNumber) {
        Guid = guid;
        CustGuid = custGuid;
        Debit = debit;
        Credit = credit;
        Date = date;
        Notes = notes;
        LineType = lineType;
        Qty = qty;
        Unit = unit;
        Price = price;
        ItemNumber = itemNumber;
    }

    /**
     * Saves the objects in order and stops at the first failure; rows inserted before it remain.
     * An empty array returns true and a null array returns false.
     */
    public static boolean SaveInDatabase(Context context, JSONArray jsonArray){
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
     * The date is stored as the raw JSON text without reformatting, and readers parse it back with
     * JsonDateToDate using "yyyy-MM-dd HH:mm". A null object throws on the first getString and
     * yields false.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jsonObject) {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean result;
        try {
            dbAdapter.Open();
            ContentValues content = new ContentValues();
            content.put(KEY_GUID, jsonObject.getString(KEY_GUID));
            content.put(KEY_CUST_GUID, jsonObject.getString(KEY_CUST_GUID));
            content.put(KEY_DEBIT, jsonObject.getDouble(KEY_DEBIT));
            content.put(KEY_CREDIT, jsonObject.getDouble(KEY_CREDIT));
            content.put(KEY_DATE, jsonObject.getString("Date"));
            content.put(KEY_NOTE, jsonObject.getString("Notes"));
            content.put(KEY_LINE_TYPE, jsonObject.getInt(KEY_LINE_TYPE));
            content.put(KEY_QTY, jsonObject.getDouble(KEY_QTY));
            content.put(KEY_UNIT, jsonObject.getString(KEY_UNIT));
            content.put(KEY_PRICE, jsonObject.getDouble(KEY_PRICE));
            content.put(KEY_ITEM_NUMBER, jsonObject.getString(KEY_ITEM_NUMBER));
            // insert returns -1 when SQLite rejects the row, which makes the result false.
            result = DBAdapter.database.insert(DATABASE_TABLE, null, content) > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            result = false;
        } finally {
            dbAdapter.Close();
        }
        return result;
    }

    /**
     * Empties the table; the result is true unless delete throws, because the delete count is
     * never negative.
     */
    public static boolean DeleteAll(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean result;
        try {
            dbAdapter.Open();
            if (DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1) {
                result = true;
            } else
                result = false;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            result = false;
        } finally {
            dbAdapter.Close();
        }
        return result;
    }

    /**
     * The result is true whenever delete does not throw, even when no row has this Guid.
     */
    public static boolean Delete(Context context, String guid) {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean result;
        try {
            dbAdapter.Open();
            if (DBAdapter.database.delete(DATABASE_TABLE, KEY_GUID + "=?", new String[]{String.valueOf(guid)}) > -1) {
                result = true;
            } else
                result = false;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            result = false;
        } finally {
            dbAdapter.Close();
        }
        return result;
    }

    /**
     * Builds objects by column position in the order Guid, CustGuid, Debit, Credit, date, Note,
     * LineType, Qty, Unit, Price, ItemNumber. After an exception, the rows collected so far are
     * still returned.
     */
    public static ArrayList<Statement> GetStatementsList(Context context) {
        ArrayList<Statement> result = new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        String selectSql;
        try {
            selectSql = "SELECT * FROM " + DATABASE_TABLE ;
            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(selectSql, null);
            if (cursor.moveToFirst()) {
                do {
                    Statement statement = new Statement();
                    statement.Guid = cursor.getString(0);
                    statement.CustGuid = cursor.getString(1);
                    statement.Debit = cursor.getDouble(2);
                    statement.Credit = cursor.getDouble(3);
                    statement.Date = GlobalClass.StaticCore.JsonDateToDate(cursor.getString(4),"yyyy-MM-dd HH:mm");
                    statement.Notes = cursor.getString(5);
                    statement.LineType = cursor.getInt(6);
                    statement.Qty = cursor.getDouble(7);
                    statement.Unit = cursor.getString(8);
                    statement.Price = cursor.getDouble(9);
                    statement.ItemNumber = cursor.getString(10);
                    result.add(statement);
                } while (cursor.moveToNext());
            }
            cursor.close();
            dbAdapter.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Runs three queries for the customer and appends their results in a fixed order. First comes
     * the opening LineType 100 line. Next come the detail lines, which exclude 100, 400 and 500
     * and are sorted by the stored date text, then item number, then line type. Last come the 400
     * and 500 lines. For a customer with one 100 row, three detail rows and both total rows, the
     * list holds 100, the three details, 400 and 500.
     */
    public static ArrayList<Statement> GetStatementsListOfCust(Context context, String custGuid) {
        ArrayList<Statement> result = new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        String selectSql;
        String selectSqlCustDetail;
        String selectSqlTotals;
        try {
            selectSql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_CUST_GUID + "=? And " + KEY_LINE_TYPE +  " = 100";
            // ORDER BY on the date column compares the stored text, so the order follows the text
            // form the date was saved in.
            selectSqlCustDetail = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_CUST_GUID + "=? And " + KEY_LINE_TYPE +  " NOT IN (100, 400, 500 ) ORDER BY " + KEY_DATE + " , " + KEY_ITEM_NUMBER + " , " + KEY_LINE_TYPE ;
            selectSqlTotals = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_CUST_GUID + "=? And ( " + KEY_LINE_TYPE +  " = 400 OR " + KEY_LINE_TYPE +  " = 500 ) ORDER BY " + KEY_LINE_TYPE ;
            String[] selectArgs = new String[]{String.valueOf(custGuid)};
            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(selectSql, selectArgs);
            Cursor cursorCustDetail = DBAdapter.database.rawQuery(selectSqlCustDetail, selectArgs);
            Cursor cursorTotals = DBAdapter.database.rawQuery(selectSqlTotals, selectArgs);
            // Only the first LineType 100 row is read, even if the customer has several.
            if (cursor.moveToFirst()) {
                    Statement statement = new Statement();
                    statement.Guid = cursor.getString(0);
                    statement.CustGuid = cursor.getString(1);
                    statement.Debit = cursor.getDouble(2);
                    statement.Credit = cursor.getDouble(3);
                    statement.Date = GlobalClass.StaticCore.JsonDateToDate(cursor.getString(4),"yyyy-MM-dd HH:mm");
                    statement.Notes = cursor.getString(5);
                    statement.LineType = cursor.getInt(6);
                    statement.Qty = cursor.getDouble(7);
                    statement.Unit = cursor.getString(8);
                    statement.Price = cursor.getDouble(9);
                    statement.ItemNumber = cursor.getString(10);
                    result.add(statement);
            }
            if (cursorCustDetail.moveToFirst()) {
                do {
                    Statement statement = new Statement();
                    statement.Guid = cursorCustDetail.getString(0);
                    statement.CustGuid = cursorCustDetail.getString(1);
                    statement.Debit = cursorCustDetail.getDouble(2);
                    statement.Credit = cursorCustDetail.getDouble(3);
                    statement.Date = GlobalClass.StaticCore.JsonDateToDate(cursorCustDetail.getString(4),"yyyy-MM-dd HH:mm");
                    statement.Notes = cursorCustDetail.getString(5);
                    statement.LineType = cursorCustDetail.getInt(6);
                    statement.Qty = cursorCustDetail.getDouble(7);
                    statement.Unit = cursorCustDetail.getString(8);
                    statement.Price = cursorCustDetail.getDouble(9);
                    statement.ItemNumber = cursorCustDetail.getString(10);
                    result.add(statement);
                } while (cursorCustDetail.moveToNext());
            }
            // ORDER BY LineType places the 400 row before the 500 row.
            if (cursorTotals.moveToFirst()) {
                do {
                    Statement statement = new Statement();
                    statement.Guid = cursorTotals.getString(0);
                    statement.CustGuid = cursorTotals.getString(1);
                    statement.Debit = cursorTotals.getDouble(2);
                    statement.Credit = cursorTotals.getDouble(3);
                    statement.Date = GlobalClass.StaticCore.JsonDateToDate(cursorTotals.getString(4),"yyyy-MM-dd HH:mm");
                    statement.Notes = cursorTotals.getString(5);
                    statement.LineType = cursorTotals.getInt(6);
                    statement.Qty = cursorTotals.getDouble(7);
                    statement.Unit = cursorTotals.getString(8);
                    statement.Price = cursorTotals.getDouble(9);
                    statement.ItemNumber = cursorTotals.getString(10);
                    result.add(statement);
                } while (cursorTotals.moveToNext());
            }
            cursorCustDetail.close();
            cursor.close();
            cursorTotals.close();
            dbAdapter.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Subtracts the removed line's debit and credit from the customer's LineType 400 row, then
     * deletes the line by Guid; the 500 row is not changed. The amounts are concatenated into the
     * SQL as Java double text. For example, a debit of 25.0 and a credit of 0.0 give "Credit =
     * Credit - 0.0 , Debit = Debit - 25.0". If the customer has no 400 row, the update changes
     * nothing but the line is still deleted. Errors are only reported.
     */
    public static void DeleteWithUpdateTotal(Context context, String guid, String custGuid, double debit, double credit) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            String totalSql = "UPDATE " +DATABASE_TABLE+ " SET "+KEY_CREDIT+" = " + KEY_CREDIT + " - " + credit +" , "+KEY_DEBIT+" = " + KEY_DEBIT + " - " + debit + " WHERE "
                    + KEY_CUST_GUID + "=? And  " + KEY_LINE_TYPE + " = 400 ";
            DBAdapter.database.execSQL(totalSql, new Object[]{String.valueOf(custGuid)});
            dbAdapter.Close();

            // The delete runs on a second adapter opened after the first was closed. An exception
            // between the two steps leaves the total adjusted without removing the line.
            DBAdapter dbAdapter1 = new DBAdapter(context);
            dbAdapter1.Open();
            DBAdapter.database.delete(DATABASE_TABLE,KEY_GUID+"=?" , new String[]{String.valueOf(guid)});
            dbAdapter1.Close();
        } catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
    }

    /**
     * If the customer already has a 400 or 500 row, adds the amounts to the 400 row only. For
     * example, a 400 row with Debit 100 and Credit 40, called with debit 20 and credit 0, becomes
     * Debit 120 and Credit 40. Otherwise it creates a 400 row and a 500 row, both seeded with the
     * given debit and credit. Because the check matches either line type, a customer with only a
     * 500 row takes the update branch and nothing changes.
     */
    public static void UpdateTotal(Context context, String custGuid, double debit, double credit) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            String selectSqlTotals = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_CUST_GUID + "=? And ( " + KEY_LINE_TYPE +  " = 400 OR " + KEY_LINE_TYPE +  " = 500 ) ORDER BY " + KEY_LINE_TYPE ;
            dbAdapter.Open();
            Cursor cursorTotals = DBAdapter.database.rawQuery(selectSqlTotals, new String[]{String.valueOf(custGuid)});
            if (cursorTotals.moveToFirst()) {
                String totalSql = "UPDATE " + DATABASE_TABLE + " SET " + KEY_CREDIT + " = " + KEY_CREDIT + " + " + credit + " , " + KEY_DEBIT + " = " + KEY_DEBIT + " + " + debit + " WHERE "
                        + KEY_CUST_GUID + "=? And  " + KEY_LINE_TYPE + " = 400 ";
                dbAdapter.Open();
                DBAdapter.database.execSQL(totalSql, new Object[]{String.valueOf(custGuid)});
                dbAdapter.Close();
            } else {
                // The new total row gets a random Guid, the current time, the total1 text as its
                // note, zero quantity and price, an empty unit and item number "0".
                Statement statementTotal = new Statement(UUID.randomUUID().toString(), custGuid, debit, credit, new Date(),context.getResources().getString(R.string.total1), 400, 0, "", 0, "0");
                statementTotal.SaveInDatabase(context);
                Statement statementCurrent;
                // The current-balance row takes the date of GlobalClass.CurrentEntry when one is
                // set, and the current time otherwise.
                if (GlobalClass.CurrentEntry != null){
                    statementCurrent = new Statement(UUID.randomUUID().toString(), custGuid, debit, credit, GlobalClass.CurrentEntry.Date,context.getResources().getString(R.string.current_bal), 500, 0, "", 0, "0");
                }else {
                    statementCurrent = new Statement(UUID.randomUUID().toString(), custGuid, debit, credit, new Date(),context.getResources().getString(R.string.current_bal), 500, 0, "", 0, "0");
                }
                statementCurrent.SaveInDatabase(context);
            }
            cursorTotals.close();
            dbAdapter.Close();
        } catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Inserts this instance with its Date converted by DateToJsonDate. The result is false when
     * insert returns -1 or an exception is thrown.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean result;
        try {
            dbAdapter.Open();
            ContentValues content = new ContentValues();
            content.put(KEY_GUID, Guid);
            content.put(KEY_CUST_GUID, CustGuid);
            content.put(KEY_DEBIT, Debit);
            content.put(KEY_CREDIT, Credit);
            content.put(KEY_DATE, GlobalClass.StaticCore.DateToJsonDate(Date));
            content.put(KEY_NOTE, Notes);
            content.put(KEY_LINE_TYPE, LineType);
            content.put(KEY_QTY, Qty);
            content.put(KEY_UNIT, Unit);
            content.put(KEY_PRICE, Price);
            content.put(KEY_ITEM_NUMBER, ItemNumber);
            result = DBAdapter.database.insert(DATABASE_TABLE, null, content) > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            result = false;
        } finally {
            dbAdapter.Close();
        }
        return result;
    }

    /**
     * Loads every row through GetStatementsList and deletes each one whose date is strictly after
     * the given date, one Delete call per row. Rows dated exactly at the given date are kept.
     * Totals are not adjusted.
     */
    public static void DeleteAll(Context context, Date date) {

        ArrayList<Statement> statements = Statement.GetStatementsList(context);
        for (Statement statement : statements){
            // GetStatementsList leaves Date null for rows it cannot parse
            if (statement.Date != null && statement.Date.after(date)){
                Statement.Delete(context, statement.Guid);
            }
        }
    }
}
