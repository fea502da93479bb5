/*
 * Builds read-only lists of stored bills, either for the whole distributor or for one customer,
 * joining each bill header to its bill type, customer and currency. initSQLStatment produces the
 * shared SELECT and FROM part. Each list method appends its own filter and ORDER BY, runs the
 * query through the static DBAdapter.database handle after Open, and maps each row to an instance.
 * The Net amount of each row is computed in Java from the stored totals plus the sales taxes
 * returned by Bill.GetSalesTaxes. Exceptions are reported, and the list built so far is returned.
 */
package com.soltenix.ameendistribution.data;

import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;
import java.util.Locale;

public class DistributorBills {

    public String Guid;
    public int Number ;
    public String Type;
    public int Bill_Type;
    public String CustomerName;
    public String Date;
    public double Total;
    public String Notes;
    //1 = input ,0= output
    public int BillIsInput;
    public int PayType;
    public double FirstPay;
    public boolean IsSync;
    /**
     * Derived rather than stored: the list methods fill it from the bill's totals, discounts,
     * extras, VAT and sales taxes.
     */
    public double Net;
    public String currency;

    /**
     * Returns all joined bills ordered by bill Number. Columns are fetched by the aliases set in
     * initSQLStatment, so renaming an alias there must be matched here.
     */
    public static ArrayList<DistributorBills> GetDistributorBillsList(Context context) {
        ArrayList<DistributorBills> result = new ArrayList<DistributorBills>();
        DBAdapter dbAdapter = new DBAdapter(context);
        try {

            String SQLStatement = initSQLStatment()+" ORDER BY  Bu.Number";

            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(SQLStatement, null);
            if (cursor.moveToFirst()) {
                do {

                    DistributorBills distributorBill = new DistributorBills();

                    distributorBill.Guid = cursor.getString(cursor.getColumnIndex("Guid"));
                    distributorBill.Number = cursor.getInt(cursor.getColumnIndex("Number"));
                    distributorBill.Type = cursor.getString(cursor.getColumnIndex("Type"));
                    distributorBill.Bill_Type = cursor.getInt(cursor.getColumnIndex("TypeNumber"));
                    distributorBill.CustomerName = cursor.getString(cursor.getColumnIndex("CustomerName"));
                    distributorBill.Date = cursor.getString(cursor.getColumnIndex("Date"));
                    distributorBill.Total = cursor.getDouble(cursor.getColumnIndex("Total"));
                    distributorBill.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
                    distributorBill.BillIsInput = cursor.getInt(cursor.getColumnIndex("bIsInput"));
                    distributorBill.PayType=cursor.getInt(cursor.getColumnIndex("PayType"));
                    distributorBill.FirstPay=cursor.getDouble(cursor.getColumnIndex("FirstPay"));
                    // IsSync is stored as an integer, and only 1 counts as true.
                    distributorBill.IsSync = cursor.getInt(cursor.getColumnIndex("IsSync")) == 1;

                    double totalDisc = cursor.getDouble(cursor.getColumnIndex("TotalDisc"));
                    double globalDisc = cursor.getDouble(cursor.getColumnIndex("AroundDisc"));
                    double totalItemDisc = cursor.getDouble(cursor.getColumnIndex("TotalItemDisc"));
                    double totalExtra = cursor.getDouble(cursor.getColumnIndex("TotalExtra"));
                    double totalVAT = cursor.getDouble(cursor.getColumnIndex("VAT"));

                    String billTypeGuid = cursor.getString(cursor.getColumnIndex("TypeGuid"));
                    // The bill type is loaded separately for each row. When it is not found,
                    // salesTaxes stays 0 and Net is computed without it.
                    BillType billType = BillType.Get(context, billTypeGuid);
                    double salesTaxes = 0;

                    if (billType != null) {
                        // Item discounts and whole-bill discounts are added together before being
                        // passed, so 50 and 20 are passed as 70.
                        salesTaxes = Bill.GetSalesTaxes(context, billType, distributorBill.Total, totalDisc + totalItemDisc, totalExtra);
                    }

                    // Net = Total - TotalDisc - TotalItemDisc + TotalExtra + VAT + salesTaxes -
                    // AroundDisc. For example, Total 1000, TotalDisc 50, TotalItemDisc 20,
                    // TotalExtra 10, VAT 30, salesTaxes 0 and AroundDisc 5 give 1000 - 50 - 20 +
                    // 10 + 30 + 0 - 5 = 965.
                    distributorBill.Net = (distributorBill.Total - totalDisc - totalItemDisc + totalExtra + totalVAT + salesTaxes) - globalDisc;

                    distributorBill.currency=cursor.getString(cursor.getColumnIndex("CurrencyName"));
                    result.add(distributorBill);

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
    /**
     * Uses the same mapping as GetDistributorBillsList but is limited to one customer. The guid is
     * bound to the ? placeholder, and a customer with no bills gives an empty list.
     */
    public static ArrayList<DistributorBills> GetCustomerBillsList(Context context, String customerGuid) {
        ArrayList<DistributorBills> result = new ArrayList<DistributorBills>();
        DBAdapter dbAdapter = new DBAdapter(context);
        try {

            String SQLStatement = initSQLStatment()+ " WHERE Cu.CustomerGuid=? ORDER BY  Bu.Number";

            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(SQLStatement, new String[]{customerGuid});
            if (cursor.moveToFirst()) {
                do {

                    DistributorBills distributorBill = new DistributorBills();

                    distributorBill.Guid = cursor.getString(cursor.getColumnIndex("Guid"));
                    distributorBill.Number = cursor.getInt(cursor.getColumnIndex("Number"));
                    distributorBill.Type = cursor.getString(cursor.getColumnIndex("Type"));
                    distributorBill.Bill_Type = cursor.getInt(cursor.getColumnIndex("TypeNumber"));
                    distributorBill.CustomerName = cursor.getString(cursor.getColumnIndex("CustomerName"));
                    distributorBill.Date = cursor.getString(cursor.getColumnIndex("Date"));
                    distributorBill.Total = cursor.getDouble(cursor.getColumnIndex("Total"));
                    distributorBill.Notes = cursor.getString(cursor.getColumnIndex("Notes"));
                    distributorBill.BillIsInput = cursor.getInt(cursor.getColumnIndex("bIsInput"));
                    distributorBill.PayType=cursor.getInt(cursor.getColumnIndex("PayType"));
                    distributorBill.FirstPay=cursor.getDouble(cursor.getColumnIndex("FirstPay"));
                    distributorBill.IsSync = cursor.getInt(cursor.getColumnIndex("IsSync")) == 1;

                    double totalDisc = cursor.getDouble(cursor.getColumnIndex("TotalDisc"));
                    double globalDisc = cursor.getDouble(cursor.getColumnIndex("AroundDisc"));
                    double totalItemDisc = cursor.getDouble(cursor.getColumnIndex("TotalItemDisc"));
                    double totalExtra = cursor.getDouble(cursor.getColumnIndex("TotalExtra"));
                    double totalVAT = cursor.getDouble(cursor.getColumnIndex("VAT"));

                    String billTypeGuid = cursor.getString(cursor.getColumnIndex("TypeGuid"));
                    BillType billType = BillType.Get(context, billTypeGuid);
                    double salesTaxes = 0;

                    if (billType != null) {
                        salesTaxes = Bill.GetSalesTaxes(context, billType, distributorBill.Total, totalDisc + totalItemDisc, totalExtra);
                    }

                    distributorBill.Net = (distributorBill.Total - totalDisc - totalItemDisc + totalExtra + totalVAT + salesTaxes) - globalDisc;

                    distributorBill.currency=cursor.getString(cursor.getColumnIndex("CurrencyName"));
                    result.add(distributorBill);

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

    /**
     * Returns only the SELECT and FROM part, with no WHERE or ORDER BY, so callers can append
     * either one. The inner joins drop any bill whose type, customer or currency row is missing,
     * and DISTINCT merges rows that come out identical. The device language decides whether type
     * and customer names come from Name or from LatinName.
     */
    private static String initSQLStatment() {
        String language = Locale.getDefault().getLanguage();
        String SQLStatement ="";
        // In a CASE with WHEN '', only an empty LatinName falls back to Name. A NULL LatinName
        // does not equal '' and therefore yields NULL.
        if (!language.equals("ar")) {
            SQLStatement = "SELECT DISTINCT Bu.Guid, Bu.Number,";

            // fall back to the Arabic name when no Latin name is set
            SQLStatement += " CASE Bt.LatinName WHEN '' THEN Bt.Name ELSE Bt.LatinName END AS Type,";

        }
        else {
            SQLStatement = "SELECT DISTINCT Bu.Guid, Bu.Number,";
            SQLStatement +=    " Bt.Name Type,";

        }

        // TypeNumber carries the numeric bill type that is read into Bill_Type; the alias must
        // stay in step with the getColumnIndex calls.
        SQLStatement +=   " Bt.BillType TypeNumber,";


        if (!language.equals("ar")) {
            SQLStatement += " CASE Cu.LatinName WHEN '' THEN Cu.Name ELSE Cu.LatinName END AS CustomerName,";
        } else {
            SQLStatement += " Cu.Name AS CustomerName ,";
        }
        SQLStatement +=
                " Bu.Date , Bu.Total , Bu.Notes ,  Bt.bIsInput ," +

                "  Bu.PayType ,  Bu.FirstPay ,  Bu.IsSync ," +

                "  Bu.TotalDisc ,  Bu.AroundDisc ,  Bu.TotalItemDisc ,  Bu.TotalExtra ,  Bu.VAT ," +
                "  Cy.Name CurrencyName,  Bu.TypeGuid";
        // The bill type is matched on Bt.btGuid and the currency on Bu.CurrencyGUID, while the
        // customer join uses CustomerGuid on both sides.
        SQLStatement += " FROM "
                + BillHeader.DATABASE_TABLE + " Bu" +
                " INNER JOIN " + BillType.DATABASE_TABLE + " Bt" +
                " ON Bu.TypeGuid = Bt.btGuid" +
                " INNER JOIN " + Customer.DATABASE_TABLE + " Cu" +
                " on Cu.CustomerGuid = Bu.CustomerGuid" +
                " INNER JOIN " + Currency.DATABASE_TABLE + " Cy" +
                " on Cy.Guid = Bu.CurrencyGUID"
;
        return SQLStatement;
    }
}
