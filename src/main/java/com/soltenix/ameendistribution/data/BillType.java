/*
 * Moves bill-type records between server JSON, a local SQLite table and in-memory objects. The
 * static SaveInDatabase overloads parse JSON and insert rows, the query methods read rows back
 * into new instances by column position, and the instance methods insert or update a single row.
 * Each database method opens its own DBAdapter, works through the static DBAdapter.database handle
 * and closes the adapter in a finally block. Errors are reported through
 * GlobalClass.StaticCore.SendRepotEx and returned as false, null, -1 or an empty list rather than
 * thrown. The bill counter lives in the LastBuNumber column and, under per-type numbering, also in
 * shared preferences keyed by the row's Guid.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of the bill-type table with public fields that the readers below fill directly. The
 * readers use SELECT * and read columns 0 to 24 in the same order as the KEY_ constants, so they
 * depend on the table's columns keeping exactly that order.
 */
public class BillType implements Serializable {
    /**
     * Not final, so it can be reassigned at run time; every query in this class reads it at call
     * time rather than capturing it once.
     */
    public static String DATABASE_TABLE = "DistDeviceBt000";
    public static final String KEY_GUID = "Guid";
    public static final String KEY_SORT_NUM = "SortNum";
    public static final String KEY_NAME = "Name";
    public static final String KEY_LATIN_NAME = "LatinName";
    public static final String KEY_ABBREV = "Abbrev";
    public static final String KEY_BILL_TYPE = "BillType";
    public static final String KEY_DEF_PRICE = "DefPrice";
    public static final String KEY_B_IS_INPUT = "bIsInput";
    public static final String KEY_B_IS_OUTPUT = "bIsOutput";
    public static final String KEY_B_PRINT_RECEIPT = "bPrintReceipt";
    public static final String KEY_B_NO_ENTRY = "bNoEntry";
    public static final String KEY_B_NO_POST = "bNoPost";
    public static final String KEY_TYPE = "Type";
    public static final String KEY_STORE_GUID = "StoreGuid";
    public static final String KEY_BT_GUID = "btGuid";
    public static final String KEY_VAT_SYSTEM = "VatSystem";
    public static final String KEY_Use_Sales_Tax = "UseSalesTax";
    public static final String KEY_Calc_Tax_Before_Discount = "CalcTaxBeforeDiscount";
    public static final String KEY_Calc_Tax_Before_Extra = "CalcTaxBeforeExtra";
    public static final String KEY_Apply_Tax_On_Gifts = "ApplyTaxOnGifts";
    public static final String KEY_Include_TTC_Diff_OnSales = "IncludeTTCDiffOnSales";
    public static final String KEY_PAY_TERMS = "PayTerms";
    public static final String KEY_PAY_TERMS_DAYS = "PayTermsDays";
    public static final String KEY_B_CASH_BILL = "bCashBill";
    public static final String KEY_LAST_BU_NUMBER = "LastBuNumber";
    /**
     * Guid is the key used by Delete, both update methods and the shared-preferences entry, while
     * btGuid is the key used by Get and GetBillType.
     */
    public String Guid;
    public int SortNum;
    public String Name;
    public String LatinName;
    public String Abbrev;
    public int BillType;
    public int DefPrice;
    public boolean bIsInput;
    public boolean bIsOutput;
    public boolean bPrintReceipt;
    public boolean bNoEntry;
    public boolean bNoPost;
    public int Type;
    public String StoreGuid;
    public String btGuid;
    public int VatSystem;
    public boolean UseSalesTax;
    public boolean CalcTaxBeforeDiscount;
    public boolean CalcTaxBeforeExtra;
    public boolean ApplyTaxOnGifts;
    public boolean IncludeTTCDiffOnSales;
    public boolean PayTerms;
    public int PayTermsDays;
    public boolean bCashBill;
    public int LastBuNumber;
    /**
     * Assigns all twenty-five fields in table column order, which is also the order
     * SaveInDatabase(Context) writes them.
     */
    public BillType(String guid, int sortNum, String name, String latinName, String abbrev, int billType, int defPrice, boolean bIsInput, boolean bIsOutput, boolean bPrintReceipt, boolean bNoEntry, boolean bNoPost, int type, String storeGuid,String btGuid,int vatSystem, boolean useSalesTax, boolean CalcTaxBeforeDiscount, boolean CalcTaxBeforeExtra, boolean ApplyTaxOnGifts, boolean IncludeTTCDiffOnSales, boolean PayTerms, int PayTermsDays, boolean bCashBill, int LastBuNumber) {
        this.Guid = guid;
        this.SortNum = sortNum;
        this.Name = name;
        this.LatinName = latinName;
        this.Abbrev = abbrev;
        this.BillType = billType;
        this.DefPrice = defPrice;
        this.bIsInput = bIsInput;
        this.bIsOutput = bIsOutput;
        this.bPrintReceipt = bPrintReceipt;
        this.bNoEntry = bNoEntry;
        this.bNoPost = bNoPost;
        this.Type = type;
        this.StoreGuid = storeGuid;
        this.btGuid = btGuid;
        this.VatSystem = vatSystem;
        this.UseSalesTax = useSalesTax;
        this.CalcTaxBeforeDiscount = CalcTaxBeforeDiscount;
        this.CalcTaxBeforeExtra = CalcTaxBeforeExtra;
        this.ApplyTaxOnGifts = ApplyTaxOnGifts;
        this.IncludeTTCDiffOnSales = IncludeTTCDiffOnSales;
        this.PayTerms = PayTerms;
        this.PayTermsDays = PayTermsDays;
        this.bCashBill = bCashBill;
        this.LastBuNumber = LastBuNumber;
    }
    /**
     * Leaves strings null, numbers 0 and flags false; the readers create instances this way and
     * then set each field from the cursor.
     */
    public BillType() {

    }
    /**
     * A null array returns false and an empty array returns true. Elements are saved one at a time
     * through the per-object overload, and the loop stops at the first element that fails. Rows
     * saved before that element are not removed here.
     */
    public static boolean SaveInDatabase(Context context, JSONArray jsonArray) {
        if (jsonArray != null) {
            try {
                // Each element opens and closes its own DBAdapter inside the overload, so one call
                // performs a separate insert per element.
                for (int i = 0; i < jsonArray.length(); i++)
                    if (!SaveInDatabase(context, jsonArray.getJSONObject(i))) {
                        return false;
                    }
                return true;
            }
            catch (Exception ex){
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
                return false;
            }
        }
        else return false;
    }
    /**
     * Builds one ContentValues from the JSON object, using the same column names as the KEY_
     * constants, and inserts it. Keys read with getString, getInt or getBoolean must be present,
     * or a JSONException is thrown and turned into false by the catch. A null object skips the
     * insert and returns false.
     */
    public static boolean SaveInDatabase(Context context,JSONObject jsonObject) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            if (jsonObject != null) {
                dbAdapter.Open();
                ContentValues values = new ContentValues();
                values.put(KEY_GUID, jsonObject.getString("Guid"));
                values.put(KEY_SORT_NUM, jsonObject.getInt("SortNum"));
                values.put(KEY_NAME, jsonObject.getString("Name"));
                values.put(KEY_LATIN_NAME, jsonObject.getString("LatinName"));
                values.put(KEY_ABBREV, jsonObject.getString("Abbrev"));
                values.put(KEY_BILL_TYPE, jsonObject.getInt("BillType"));
                values.put(KEY_DEF_PRICE, jsonObject.getInt("DefPrice"));
                values.put(KEY_B_IS_INPUT, jsonObject.getBoolean("bIsInput"));
                values.put(KEY_B_IS_OUTPUT, jsonObject.getBoolean("bIsOutput"));
                values.put(KEY_B_PRINT_RECEIPT, jsonObject.getBoolean("bPrintReceipt"));
                values.put(KEY_B_NO_ENTRY, jsonObject.getBoolean("bNoEntry"));
                values.put(KEY_B_NO_POST, jsonObject.getBoolean("bNoPost"));
                values.put(KEY_TYPE, jsonObject.getInt("Type"));
                values.put(KEY_STORE_GUID, jsonObject.getString("StoreGuid"));
                values.put(KEY_BT_GUID, jsonObject.getString("btGuid"));
                values.put(KEY_VAT_SYSTEM, jsonObject.getInt("VatSystem"));
                // Only the five tax flags tolerate a missing key or a JSON null. isNull is true in
                // both cases, so the flag is stored as false. For example, {"UseSalesTax": null}
                // stores false, whereas a missing PayTerms makes the whole save fail.
                boolean val=!jsonObject.isNull("UseSalesTax")&&jsonObject.getBoolean("UseSalesTax");
                values.put(KEY_Use_Sales_Tax, val);
                 val=!jsonObject.isNull("CalcTaxBeforeDiscount")&&jsonObject.getBoolean("CalcTaxBeforeDiscount");
                values.put(KEY_Calc_Tax_Before_Discount, val);
                 val=!jsonObject.isNull("CalcTaxBeforeExtra")&&jsonObject.getBoolean("CalcTaxBeforeExtra");
                values.put(KEY_Calc_Tax_Before_Extra, val);
                 val=!jsonObject.isNull("ApplyTaxOnGifts")&&jsonObject.getBoolean("ApplyTaxOnGifts");
                values.put(KEY_Apply_Tax_On_Gifts, val);
                 val=!jsonObject.isNull("IncludeTTCDiffOnSales")&&jsonObject.getBoolean("IncludeTTCDiffOnSales");
                values.put(KEY_Include_TTC_Diff_OnSales, val);
                values.put(KEY_PAY_TERMS, jsonObject.getBoolean("PayTerms"));
                values.put(KEY_PAY_TERMS_DAYS, jsonObject.getInt("PayTermsDays"));
                values.put(KEY_B_CASH_BILL, jsonObject.getBoolean("bCashBill"));
                values.put(KEY_LAST_BU_NUMBER, jsonObject.getInt("LastBuNumber"));
                // Runs only when the distributor numbers bills separately for each type. It
                // records LastBuNumber in the shared-preferences file named by
                // GlobalClass.SaveBillTypelstNumber under the bill type's Guid. For example, Guid
                // "g1" with LastBuNumber 41 stores 41 under "g1".
                if(GlobalClass.Distributor_2.GetTypeOfNumberingBill().equals(Distributor.TypeOfSortNumberBill.numberingForEveryType)){
                SharedPreferences myPrefs = context.getSharedPreferences(GlobalClass.SaveBillTypelstNumber,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = myPrefs.edit();
                prefsEditor.putInt(jsonObject.getString("Guid"),jsonObject.getInt("LastBuNumber"));
                // apply() writes asynchronously. Because this happens before the insert, the
                // preference is written even if the insert on the next line fails.
                prefsEditor.apply();}
                // SQLiteDatabase.insert returns the new row id, or -1 on error, so any value above
                // -1 means the row was stored.
                return DBAdapter.database.insert(DATABASE_TABLE, null, values) > -1;
            }
            return false;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }
    }
    /**
     * A null where clause removes every row. delete returns the number of rows removed, so an
     * already empty table still gives true; only an exception gives false.
     */
    public static boolean DeleteAll(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            return DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }
    }
    /**
     * Matches on Guid, not btGuid, with the value bound as a parameter. Zero matching rows still
     * counts as success because the row count is never below 0.
     */
    public static boolean Delete(Context context, String strGuid) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            return DBAdapter.database.delete(DATABASE_TABLE, KEY_GUID + "=?", new String[]{String.valueOf(strGuid)}) > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }
    }


    /**
     * Returns every row sorted by Name and never returns null. If reading fails part way, the rows
     * already read are returned and the error is reported.
     */
    public static ArrayList<BillType> GetBillTypesList(Context context) {
        ArrayList<BillType> arrayList = new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            String sql = "SELECT * FROM " + DATABASE_TABLE + " ORDER BY Name";
            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(sql, null);
            // moveToFirst is false on an empty table, so the loop body never runs and the list
            // comes back empty.
            if (cursor.moveToFirst()) {
                do {
                    BillType billType = new BillType();
                    billType.Guid = cursor.getString(0);
                    billType.SortNum = cursor.getInt(1);
                    billType.Name = cursor.getString(2);
                    billType.LatinName = cursor.getString(3);
                    billType.Abbrev = cursor.getString(4);
                    billType.BillType = cursor.getInt(5);
                    billType.DefPrice = cursor.getInt(6);
                    // Flags are stored as integers. Values written from Java booleans come back as
                    // 1 or 0, and only 1 is read as true.
                    billType.bIsInput = (cursor.getInt(7) == 1);
                    billType.bIsOutput = (cursor.getInt(8) == 1);
                    billType.bPrintReceipt = (cursor.getInt(9) == 1);
                    billType.bNoEntry = (cursor.getInt(10) == 1);
                    billType.bNoPost = (cursor.getInt(11) == 1);
                    billType.Type = cursor.getInt(12);
                    billType.StoreGuid = cursor.getString(13);
                    billType.btGuid = cursor.getString(14);
                    billType.VatSystem = cursor.getInt(15);
                    billType.UseSalesTax = cursor.getInt(16)==1;
                    billType.CalcTaxBeforeDiscount = cursor.getInt(17)==1;
                    billType.CalcTaxBeforeExtra = cursor.getInt(18)==1;
                    billType.ApplyTaxOnGifts = cursor.getInt(19)==1;
                    billType.IncludeTTCDiffOnSales = cursor.getInt(20)==1;
                    billType.PayTerms = cursor.getInt(21)==1;
                    billType.PayTermsDays= cursor.getInt(22);
                    billType.bCashBill= (cursor.getInt(23) == 1);
                    billType.LastBuNumber= cursor.getInt(24);
                    arrayList.add(billType);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            dbAdapter.Close();
        }
        return arrayList;
    }
    /**
     * Looks up the row whose btGuid equals the lower-cased argument. It returns the first match,
     * or null when nothing matches or an error occurs. A null argument throws inside the try at
     * toLowerCase, which is caught and also yields null. A stored btGuid in upper case will not
     * match here.
     */
    public static BillType Get(Context context, String billTypeGuid) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_BT_GUID + "=?";
            // The argument is lower-cased but the column is compared as stored, so the match
            // depends on how btGuid was written by SaveInDatabase.
            Cursor cursor = DBAdapter.database.rawQuery(query, new String[]{billTypeGuid.toLowerCase()});
            BillType billType=null;
            if (cursor.moveToFirst()) {
                billType=new BillType();
                billType.Guid = cursor.getString(0);
                billType.SortNum = cursor.getInt(1);
                billType.Name = cursor.getString(2);
                billType.LatinName = cursor.getString(3);
                billType.Abbrev = cursor.getString(4);
                billType.BillType = cursor.getInt(5);
                billType.DefPrice = cursor.getInt(6);
                billType.bIsInput = (cursor.getInt(7) == 1);
                billType.bIsOutput = (cursor.getInt(8) == 1);
                billType.bPrintReceipt = (cursor.getInt(9) == 1);
                billType.bNoEntry = (cursor.getInt(10) == 1);
                billType.bNoPost = (cursor.getInt(11) == 1);
                billType.Type = cursor.getInt(12);
                billType.StoreGuid = cursor.getString(13);
                billType.btGuid = cursor.getString(14);
                billType.VatSystem = cursor.getInt(15);
                billType.UseSalesTax = cursor.getInt(16)==1;
                billType.CalcTaxBeforeDiscount = cursor.getInt(17)==1;
                billType.CalcTaxBeforeExtra = cursor.getInt(18)==1;
                billType.ApplyTaxOnGifts = cursor.getInt(19)==1;
                billType.IncludeTTCDiffOnSales = cursor.getInt(20)==1;
                billType.PayTerms = cursor.getInt(21)==1;
                billType.PayTermsDays= cursor.getInt(22);
                billType.bCashBill= (cursor.getInt(23) == 1);
                billType.LastBuNumber= cursor.getInt(24);
            }
            cursor.close();
            return billType;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        } finally {
            dbAdapter.Close();
        }
    }
    /**
     * Reads only the BillType column for the matching btGuid. -1 means either no row matched or
     * the query failed, so callers cannot tell these apart.
     */
    public static int GetBillType(Context context, String billTypeGuid) {
        DBAdapter dbAdapter = new DBAdapter(context);
        // Initialised before the try so that the catch can return the same -1 sentinel.
        int iType = -1;
        try {
            dbAdapter.Open();
            String query = "SELECT "+KEY_BILL_TYPE+" FROM " + DATABASE_TABLE + " WHERE " + KEY_BT_GUID + "=?";
            Cursor cursor = DBAdapter.database.rawQuery(query, new String[]{billTypeGuid.toLowerCase()});
            if (cursor.moveToFirst())
                iType = cursor.getInt(0);
            cursor.close();
            return iType;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return iType;
        } finally {
            dbAdapter.Close();
        }
    }
    /**
     * Finds a bill type by display name regardless of case. Both sides are lowered and COLLATE
     * NOCASE also ignores ASCII case, so "Sales", "SALES" and "sales" match the same row. Only the
     * first matching row is returned, null when none match or on error.
     */
    public static BillType GetByName(Context context, String billTypeName) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE LOWER(" + KEY_NAME + ")=? COLLATE NOCASE";
            Cursor cursor = DBAdapter.database.rawQuery(query, new String[]{billTypeName.toLowerCase()});
            BillType billType=null;
            if (cursor.moveToFirst()) {
                billType=new BillType();
                billType.Guid = cursor.getString(0);
                billType.SortNum = cursor.getInt(1);
                billType.Name = cursor.getString(2);
                billType.LatinName = cursor.getString(3);
                billType.Abbrev = cursor.getString(4);
                billType.BillType = cursor.getInt(5);
                billType.DefPrice = cursor.getInt(6);
                billType.bIsInput = (cursor.getInt(7) == 1);
                billType.bIsOutput = (cursor.getInt(8) == 1);
                billType.bPrintReceipt = (cursor.getInt(9) == 1);
                billType.bNoEntry = (cursor.getInt(10) == 1);
                billType.bNoPost = (cursor.getInt(11) == 1);
                billType.Type = cursor.getInt(12);
                billType.StoreGuid = cursor.getString(13);
                billType.btGuid = cursor.getString(14);
                billType.VatSystem = cursor.getInt(15);
                billType.UseSalesTax = cursor.getInt(16)==1;
                billType.CalcTaxBeforeDiscount = cursor.getInt(17)==1;
                billType.CalcTaxBeforeExtra = cursor.getInt(18)==1;
                billType.ApplyTaxOnGifts = cursor.getInt(19)==1;
                billType.IncludeTTCDiffOnSales = cursor.getInt(20)==1;
                billType.PayTerms = cursor.getInt(21)==1;
                billType.PayTermsDays= cursor.getInt(22);
                billType.bCashBill= (cursor.getInt(23) == 1);
                billType.LastBuNumber= cursor.getInt(24);
            }
            cursor.close();
            return billType;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        } finally {
            dbAdapter.Close();
        }
    }
    /**
     * Inserts this instance's current field values as a new row in the KEY_ column order. No
     * existing row is updated. Whether a second row with the same Guid is accepted depends on the
     * table's constraints.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            ContentValues values = new ContentValues();
            values.put(KEY_GUID, Guid);
            values.put(KEY_SORT_NUM, SortNum);
            values.put(KEY_NAME, Name);
            values.put(KEY_LATIN_NAME, LatinName);
            values.put(KEY_ABBREV, Abbrev);
            values.put(KEY_BILL_TYPE, BillType);
            values.put(KEY_DEF_PRICE, DefPrice);
            values.put(KEY_B_IS_INPUT, bIsInput);
            values.put(KEY_B_IS_OUTPUT, bIsOutput);
            values.put(KEY_B_PRINT_RECEIPT, bPrintReceipt);
            values.put(KEY_B_NO_ENTRY, bNoEntry);
            values.put(KEY_B_NO_POST, bNoPost);
            values.put(KEY_TYPE, Type);
            values.put(KEY_STORE_GUID, StoreGuid);
            values.put(KEY_BT_GUID, btGuid);
            values.put(KEY_VAT_SYSTEM, VatSystem);
            values.put(KEY_Use_Sales_Tax, UseSalesTax);
            values.put(KEY_Calc_Tax_Before_Discount, CalcTaxBeforeDiscount);
            values.put(KEY_Calc_Tax_Before_Extra, CalcTaxBeforeExtra);
            values.put(KEY_Apply_Tax_On_Gifts, ApplyTaxOnGifts);
            values.put(KEY_Include_TTC_Diff_OnSales, IncludeTTCDiffOnSales);
            values.put(KEY_PAY_TERMS, PayTerms);
            values.put(KEY_PAY_TERMS_DAYS, PayTermsDays);
            values.put(KEY_B_CASH_BILL, bCashBill);
            values.put(KEY_LAST_BU_NUMBER,LastBuNumber);
            return DBAdapter.database.insert(DATABASE_TABLE, null, values) > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }
    }
    /**
     * Picks the label to show. Under an Arabic default locale, or when LatinName is null or empty,
     * it returns Name; otherwise it returns LatinName. For example, locale "en" with LatinName
     * "Sales" returns "Sales", and locale "en" with LatinName "" returns Name.
     */
    public String getName() {
        if (Locale.getDefault().getLanguage().equals("ar") || LatinName == null || LatinName .isEmpty())
            return Name;
        else
            return LatinName;
    }
    /**
     * Takes the next bill number from the type of GlobalClass.CurrentBill rather than from this
     * instance's own fields. It adds 1 to the stored counter, updates the in-memory value and
     * writes it back to that type's row. For example, LastBuNumber 41 returns 42 and leaves 42
     * both in memory and in the table.
     */
    public int GetNewNumber(Context context){
        DBAdapter dbAdapter = new DBAdapter(context);
        ContentValues values = new ContentValues();
        // 1 is returned only if an exception occurs before the increment, such as CurrentBill or
        // its Type being null.
        int iNewNumber = 1;
        try {
            iNewNumber= 1+GlobalClass.CurrentBill.Type.LastBuNumber;
            values.put(KEY_LAST_BU_NUMBER, iNewNumber);
            // The in-memory counter changes before the database write. If the write then throws,
            // the method still returns the incremented number while the row keeps the old value.
            GlobalClass.CurrentBill.Type.LastBuNumber=iNewNumber;
            dbAdapter.Open();
            // The row is chosen by the current bill type's Guid, inserted directly into the where
            // clause rather than bound as a parameter.
            DBAdapter.database.update(DATABASE_TABLE,values,"Guid = " +"'"+ GlobalClass.CurrentBill.Type.Guid +"'", null);
            dbAdapter.Close();
        }
        catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        finally {
            dbAdapter.Close();
        }
        return iNewNumber;
    }
    /**
     * Writes this instance's LastBuNumber to the row with the same Guid. The caller must set
     * LastBuNumber first, because only that one column is written. update returns the count of
     * rows changed, so a Guid that matches no row still returns true.
     */
    public boolean UpdateLastNumberForBillType(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            ContentValues values = new ContentValues();
            values.put(KEY_LAST_BU_NUMBER, LastBuNumber);
            return DBAdapter.database.update(DATABASE_TABLE, values, KEY_GUID + "='" +Guid  + "'", null) > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }
    }
}
