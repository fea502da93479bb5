/*
 * Lists all stored cheques together with their customer's display name. A single query left-joins
 * the cheque table to customers, sorts the rows, and maps each row into an instance by column
 * position. The customer name follows the device language: the Latin name is used unless the
 * language is Arabic or that name is empty. Errors are reported, and the rows read so far are
 * returned.
 */
package com.soltenix.ameendistribution.data;

import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;
import java.util.Locale;

public class DistributorCheque {


    public static final String KEY_CURRENCY_GUID = "CurrencyGuid";
    public static final String KEY_CURRENCY_VAL = "CurrencyVal";
    public static final String KEY_NUMBER = "Number";
    public static final String KEY_InnerNumber = "In_Number";
    public static final String KEY_GUID = "Guid";
    public static final String KEY_TYPE_GUID = "TypeGuid";
    public String CustomerName;
    public String CurrencyGuid;
    public double CurrencyVal;
    public int Number;
    public int In_Number;
    public String Guid;
    public String Type_Guid;
    public double Value;
    public String AccountGuid;
    public String Notes;
    public String ParentGuid;
    public boolean IsSync;
    public String Date;
    public String Due_Date;

    public static final String KEY_ACCOUNT_GUID = "AccountGuid";
    public static final String KEY_NOTES = "Notes";
    public static final String KEY_DATE = "Date";
    public static final String KEY_DUE_DATE = "DueDate";
    public static final String KEY_VALUE = "Value";
    public static final String KEY_IS_SYNC = "IsSync";
    public static final String KEY_PARENT_GUID = "ParentGuid";

    /**
     * Because of the LEFT JOIN, a cheque whose customer guid matches no customer still appears,
     * with a null CustomerName. Rows are sorted by Date, then TypeGuid, then In_Number.
     */
    public static ArrayList<DistributorCheque> GetDistributorChequesList(Context context) {
        ArrayList<DistributorCheque> result = new ArrayList<DistributorCheque>();
        DBAdapter dbAdapter = new DBAdapter(context);
        String language = Locale.getDefault().getLanguage();
        try {

            // The order of this select list matters. The loop below reads columns 0 to 11 by
            // index, so inserting or moving a column shifts every later field.
            String SQLStatement = "SELECT "+
                    "Ch.Guid, " +
                    "Ch.In_Number, " +
                    "Ch.TypeGuid, " +
                    "Ch.Value, " +
                    "Ch.CurrencyGuid, " +
                    "Ch.CurrencyVal, " +
                    "Ch.Date, " +
                    "Ch.DueDate, " +
                    "Ch.IsSync, " +
                    "Ch.AccountGuid, " +
                    "Ch.Notes,";
            if(!language.equals("ar"))
                SQLStatement += " CASE Cu.LatinName WHEN '' THEN Cu.Name ELSE Cu.LatinName END";
            else
                SQLStatement += " Cu.Name" ;

            SQLStatement += " FROM "
                    + Cheque.DATABASE_TABLE + " Ch " +
                    " LEFT JOIN " + Customer.DATABASE_TABLE + " Cu" +
                    " on  Cu.CustomerGuid = Ch.CustomerGuid" +
                    " ORDER BY " +
                    " Ch.Date, " +
                    " Ch.TypeGuid, " +
                    " Ch.In_Number"
                    ;


            // Open must run before DBAdapter.database is used, and the finally block closes the
            // adapter again even after an exception.
            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(SQLStatement, null);
            if (cursor.moveToFirst()) {
                do {

                    DistributorCheque distributorCheque = new DistributorCheque();

                    distributorCheque.Guid=cursor.getString(0);
                    distributorCheque.In_Number=cursor.getInt(1);
                    distributorCheque.Type_Guid=cursor.getString(2);
                    distributorCheque.Value=cursor.getDouble(3);
                    distributorCheque.CurrencyGuid=cursor.getString(4);
                    distributorCheque.CurrencyVal=cursor.getDouble(5);
                    distributorCheque.Date=cursor.getString(6);
                    distributorCheque.Due_Date=cursor.getString(7);
                    // IsSync is stored as an integer: 1 maps to true and any other value maps to
                    // false.
                    distributorCheque.IsSync=cursor.getInt(8)==1;
                    distributorCheque.AccountGuid=cursor.getString(9);
                    distributorCheque.Notes=cursor.getString(10);
                    distributorCheque.CustomerName=cursor.getString(11);

                    result.add(distributorCheque);

                } while (cursor.moveToNext());

            }
            cursor.close();
            dbAdapter.Close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            dbAdapter.Close();
        }
        return result;
    }
}
