/*
 * Maps bill header rows of the DistDeviceBu000 SQLite table to BillHeader objects and back. Every
 * static method opens its own DBAdapter, runs one statement through the shared DBAdapter.database
 * handle, and closes the adapter before it returns. Reads turn rows into objects through
 * GetBillHeaderFromCursor. SaveInDatabase inserts a complete row, while UpdateNumber, Update and
 * UpdateBalance each rewrite only a few columns of the row whose Guid matches the object. Most
 * exceptions are caught inside the method and become a false, empty, default or null result.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * Each public field matches one KEY_ column, except that Vat is stored under KEY_VAT and
 * Bill_Number under KEY_BillNumber; the KEY_ constants are used both as ContentValues keys when
 * writing and as cursor column names when reading, so a rename must keep both sides in step.
 */
public class BillHeader implements Serializable {
    public static final String     KEY_GUID           				= "Guid";
    public static final String     KEY_TYPE_GUID         			= "TypeGuid";
    public static final String     KEY_NUMBER          				= "Number";
    public static final String     KEY_CUSTOMER_GUID       			= "CustomerGuid";
    public static final String     KEY_DATE           				= "Date";
    public static final String     KEY_NOTES           				= "Notes";
    public static final String     KEY_TOTAL            			= "Total";
    public static final String     KEY_AROUND_DISC       			= "AroundDisc";
    public static final String     KEY_NET            				= "Net";
    public static final String     KEY_TOTAL_DISC        			= "TotalDisc";
    public static final String     KEY_TOTAL_ITEM_DISC   			= "TotalItemDisc";
    public static final String     KEY_TOTAL_EXTRA      			= "TotalExtra";
    public static final String     KEY_PAY_TYPE         			= "PayType";
    public static final String     KEY_FIRST_PAY       			    = "FirstPay";
    public static final String     KEY_DELETED         				= "Deleted";
    public static final String     KEY_POSTED        			    = "Posted";
    public static final String     KEY_VISIT_GUID      				= "VisitGuid";
    public static final String     KEY_STORE_GUID      				= "StoreGuid";
    public static final String     KEY_IS_SYNC      			    = "IsSync";
    public static final String     KEY_IS_ORDER         			= "IsOrder";
    public static final String     KEY_VAT               			= "VAT";
    public static final String     KEY_CUR_NUMBER         			= "CurNumber";
    public static final String     KEY_CUR_VAL          			= "CurVal";
    public static final String     KEY_SIGNATURE        			= "Signature";
    public static final String     KEY_BillNumber       			= "BillNumber";
    public static final String     KEY_CURRENT_CUSTOMER_BALANCE     = "CurrentBalance";
    public static final String     KEY_PREVIOUS_CUSTOMER_BALANCE    = "PreviousBalance";
    public static final String     KEY_CURRENCY_GUID                = "CurrencyGUID";
    public static final String     KEY_CURRENCY_VALUE               = "CurrencyValue";
    /**
     * Not final, and every query in the class builds its SQL from this field at call time, so
     * assigning a new name sends all later reads and writes to that table.
     */
    public static       String     DATABASE_TABLE                   = "DistDeviceBu000";

    public String Guid;
    public String TypeGuid;
    public int    Number;
    public String CustomerGuid;
    public Date   Date;
    public String Notes = "";
    public double Total;
    public double AroundDisc;
    public double TotalDisc;
    public double TotalItemDisc;
    public double Vat;
    public double TotalExtra;
    /**
     * NONE has no numeric code of its own: SaveInDatabase writes it as 1, so a header saved with
     * NONE reads back as Debt.
     */
    public PayTypes PayType = PayTypes.NONE;
    public double FirstPay;
    public boolean Deleted;
    public boolean Posted;
    public String VisitGuid;
    public String StoreGuid;
    public boolean IsSync;
    public boolean IsOrder;
    public int CurNumber = 1;
    public double CurVal = 1;
    public byte[] Signature = null;
    /**
     * Holds -1 until it is assigned; Update is the only method that writes it alone, together with
     * IsSync.
     */
    public int Bill_Number = -1;
    public double PreviousBalance;
    public double CurrentBalance;

    /**
     * Neither constructor sets these two fields, so a header keeps null and 0.0 until a caller
     * assigns them or GetBillHeaderFromCursor reads them from a row.
     */
    public String    CurrencyGUID;
    public double    CurrencyValue;


    /**
     * Gives each new header a fresh random UUID as its Guid and the current time as Date; every
     * other field starts empty, zero or false, except CurNumber and CurVal at 1 and Bill_Number at
     * -1.
     */
    public BillHeader() {
        Guid = UUID.randomUUID().toString();
        TypeGuid = "";
        Number = 0;
        CustomerGuid = "";
        Date = new java.util.Date();
        Notes = "";
        Total = 0.0;
        TotalDisc = 0.0;
        AroundDisc = 0.0;
        TotalItemDisc = 0.0;
        TotalExtra = 0.0;
        PayType = PayTypes.NONE;
        FirstPay = 0.0;
        Deleted = false;
        Posted = false;
        VisitGuid = "";
        StoreGuid = "";
        IsSync = false;
        IsOrder = false;
        Vat = 0.0;
        CurNumber = 1;
        CurVal = 1.0;
        Signature = null;
        Bill_Number = -1;
        PreviousBalance=0.0;
        CurrentBalance=0.0;
    }

    /**
     * Copies each argument into the field of the same name, with BillNumber going to Bill_Number;
     * the caller must provide the Guid because none is generated here.
     */
    public BillHeader(String Guid, String TypeGuid, int Number, String CustomerGuid, java.util.Date Date, String Notes, double Total, double TotalDisc, double AroundDisc, double TotalItemDisc, double TotalExtra, PayTypes PayType, double FirstPay, boolean Deleted, boolean Posted, String VisitGuid, String StoreGuid, boolean IsSync, boolean IsOrder, double NetTotal, double Vat, int CurNumber, double CurVal, byte[] Signature, int BillNumber, double PreviousBalance, double CurrentBalance) {
        this.Guid = Guid;
        this.TypeGuid = TypeGuid;
        this.Number = Number;
        this.CustomerGuid = CustomerGuid;
        this.Date = Date;
        this.Notes = Notes;
        this.Total = Total;
        this.TotalDisc = TotalDisc;
        this.AroundDisc = AroundDisc;
        this.TotalItemDisc = TotalItemDisc;
        this.TotalExtra = TotalExtra;
        this.PayType = PayType;
        this.FirstPay = FirstPay;
        this.Deleted = Deleted;
        this.Posted = Posted;
        this.VisitGuid = VisitGuid;
        this.StoreGuid = StoreGuid;
        this.IsSync = IsSync;
        this.IsOrder = IsOrder;
        this.Vat = Vat;
        this.CurNumber = CurNumber;
        this.CurVal = CurVal;
        this.Signature = Signature;
        this.Bill_Number = BillNumber;
        this.PreviousBalance = PreviousBalance;
        this.CurrentBalance = CurrentBalance;
    }

    /**
     * A delete with a null where clause removes every row and returns how many it removed, which
     * is never negative, so the result is true whenever the call finishes without an exception,
     * even on an already empty table.
     */
    public static boolean DeleteAll(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean result = false;

        try {
            dbAdapter.Open();
            result = DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbAdapter.Close();
        }

        return result;
    }

    /**
     * Returns true as soon as the delete statement runs, whether or not any row had this guid;
     * only an exception gives false.
     */
    public static boolean Delete(Context context, String guid) {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean result = false;

        try {
            dbAdapter.Open();
            DBAdapter.database.delete(DATABASE_TABLE, KEY_GUID + "=?", new String[]{String.valueOf(guid)});
            dbAdapter.Close();
            result = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            dbAdapter.Close();
        }

        return result;
    }

    /**
     * Returns one customer Guid per bill row, so a customer with three bills appears three times;
     * after an exception it is reported and the list gathered so far is returned.
     */
    public static ArrayList<String> GetBu_Cus_GuidList(Context context) {
        ArrayList<String> BillList = new ArrayList<>();
        String selectQuery = "SELECT " + KEY_CUSTOMER_GUID + " FROM " + DATABASE_TABLE;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    BillList.add(cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_GUID)));
                } while (cursor.moveToNext());
            }

            cursor.close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            dbAdapter.Close();
        }

        return BillList;
    }

    /**
     * Inserts a new row from every field and returns true only when insert gives back a row id
     * other than -1; an insert failure or an exception yields false.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {

            dbAdapter.Open();

            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_GUID, Guid);
            contentValues.put(KEY_TYPE_GUID, TypeGuid);
            contentValues.put(KEY_NUMBER, Number);
            contentValues.put(KEY_CUSTOMER_GUID, CustomerGuid);
            // Date is stored as yyyy-MM-dd text, the same pattern GetBillHeaderFromCursor parses
            // back, so a reloaded Date carries only the day and not the time.
            contentValues.put(KEY_DATE, DateFormat.format("yyyy-MM-dd", Date.getTime()).toString());
            contentValues.put(KEY_DATE, GlobalClass.StaticCore.DateToString(Date,"yyyy-MM-dd"));
            contentValues.put(KEY_NOTES, Notes);
            contentValues.put(KEY_TOTAL, Total);
            contentValues.put(KEY_TOTAL_DISC, TotalDisc);
            contentValues.put(KEY_AROUND_DISC, AroundDisc);
            contentValues.put(KEY_TOTAL_ITEM_DISC, TotalItemDisc);
            contentValues.put(KEY_TOTAL_EXTRA, TotalExtra);
			// Pay type codes are Cash 0, Debt 1 and Check 2; any other value, which here means
			// NONE, is written as 1, and GetBillHeaderFromCursor maps the same three codes back.
			if (PayType == PayTypes.Cash) {
				contentValues.put(KEY_PAY_TYPE, 0);
			} else if (PayType == PayTypes.Debt) {
				contentValues.put(KEY_PAY_TYPE, 1);
			} else if (PayType == PayTypes.Check) {
				contentValues.put(KEY_PAY_TYPE, 2);
			}
			else contentValues.put(KEY_PAY_TYPE, 1);
            contentValues.put(KEY_FIRST_PAY, FirstPay);
            contentValues.put(KEY_DELETED, Deleted);
            contentValues.put(KEY_POSTED, Posted);
            contentValues.put(KEY_VISIT_GUID, VisitGuid);
            contentValues.put(KEY_STORE_GUID, StoreGuid);
            // The row is written as not synced whatever IsSync holds, so a new bill shows up in
            // GetBillHeaderList(context, true) until Update stores the field's value.
            contentValues.put(KEY_IS_SYNC, false);
            contentValues.put(KEY_IS_ORDER, IsOrder);
            contentValues.put(KEY_VAT, Vat);
            contentValues.put(KEY_CUR_NUMBER, CurNumber);
            contentValues.put(KEY_CUR_VAL, CurVal);
            // A null Signature is stored as SQL NULL and is read back with getBlob.
            contentValues.put(KEY_SIGNATURE, Signature);
            contentValues.put(KEY_BillNumber, Bill_Number);
            contentValues.put(KEY_CURRENCY_GUID, CurrencyGUID);
      		contentValues.put(KEY_CURRENCY_VALUE, CurrencyValue);
           	contentValues.put(KEY_CURRENT_CUSTOMER_BALANCE, CurrentBalance);
           	contentValues.put(KEY_PREVIOUS_CUSTOMER_BALANCE, PreviousBalance);
            long rowId = DBAdapter.database.insert(DATABASE_TABLE, null, contentValues);
            dbAdapter.Close();
            return rowId != -1;
        } catch (Exception ex) {
			ex.printStackTrace();
        } finally {
            dbAdapter.Close();
        }
        return false;
    }

    /**
     * Rewrites only the Number column of the row with this Guid. update returns the count of
     * changed rows, so the result is also true when no row has this Guid and only an exception
     * makes it false.
     */
    public boolean UpdateNumber(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean result = false;

        try {
            dbAdapter.Open();

            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_NUMBER, Number);

            result = DBAdapter.database.update(DATABASE_TABLE, contentValues, KEY_GUID + "=?", new String[]{String.valueOf(Guid)}) > -1;
        } catch (Exception ex) {
			ex.printStackTrace();
        } finally {
            dbAdapter.Close();
        }

        return result;
    }

    /**
     * Writes IsSync and Bill_Number back to the row with this Guid; this is how a caller records
     * the synced state after SaveInDatabase has stored the row as unsynced.
     */
    public boolean Update(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean result = false;

        try {
            dbAdapter.Open();

            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_IS_SYNC, IsSync);
            contentValues.put(KEY_BillNumber, Bill_Number);

            result = DBAdapter.database.update(DATABASE_TABLE, contentValues, KEY_GUID + "=?", new String[]{String.valueOf(Guid)}) > -1;
        } catch (Exception ex) {
			ex.printStackTrace();
        } finally {
            dbAdapter.Close();
        }

        return result;
    }

    /**
     * Writes only the two customer balance columns of the row with this Guid, leaving every other
     * column as it was.
     */
    public boolean UpdateBalance(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        boolean result = false;

        try {
            dbAdapter.Open();

            ContentValues contentValues = new ContentValues();
            contentValues.put(KEY_PREVIOUS_CUSTOMER_BALANCE, PreviousBalance);
            contentValues.put(KEY_CURRENT_CUSTOMER_BALANCE, CurrentBalance);

            result = DBAdapter.database.update(DATABASE_TABLE, contentValues, KEY_GUID + "=?", new String[]{String.valueOf(Guid)}) > -1;
        } catch (Exception ex) {
			ex.printStackTrace();
        } finally {
            dbAdapter.Close();
        }

        return result;
    }

    /**
     * When no row matches, the header created first is returned, with a new random Guid and
     * default values, so callers get a non-null object and must compare its Guid to tell a miss.
     * Open and rawQuery run before the try block, so exceptions from them reach the caller.
     */
    public static BillHeader GetBillHeader(Context context, String bill_Guid) {
        BillHeader billHeader = new BillHeader();

        String selectQuery = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_GUID + " = ?";
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.Open();
        Cursor cursor = DBAdapter.database.rawQuery(selectQuery, new String[]{String.valueOf(bill_Guid)});

        try {
            if (cursor.moveToFirst()) {
                billHeader = GetBillHeaderFromCursor(cursor);
            }

            cursor.close();
            dbAdapter.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            cursor.close();
            dbAdapter.Close();
        }
        
        return billHeader;
    }

    /**
     * Reads only the Number column of the row with this guid and returns 0 when no row matches.
     */
    public static int GetBillNumber(Context context, String bill_Guid) {
        int number = 0;
        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.Open();

        String selectQuery = "SELECT " + KEY_NUMBER + " FROM " + DATABASE_TABLE + " WHERE " + KEY_GUID + " = ?";
        Cursor cursor = DBAdapter.database.rawQuery(selectQuery, new String[]{String.valueOf(bill_Guid)});

        try {
            if (cursor.moveToFirst()) {
                number = cursor.getInt(cursor.getColumnIndex(KEY_NUMBER));
            }

            cursor.close();
            dbAdapter.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            cursor.close();
            dbAdapter.Close();
        } finally {
            dbAdapter.Close();
        }

        return number;
    }

    /**
     * Passing true keeps only rows whose IsSync column equals '0', that is rows not yet marked
     * synced, while false returns every row; the result is in the order the query yields and is
     * empty when no row qualifies.
     */
    public static ArrayList<BillHeader> GetBillHeaderList(Context context, boolean isSync) {
        ArrayList<BillHeader> BillList = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + DATABASE_TABLE;

        if (isSync) {
            selectQuery += " WHERE " + KEY_IS_SYNC + " = '0'";
        }

        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.Open();
        Cursor cursor = DBAdapter.database.rawQuery(selectQuery, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    BillList.add(GetBillHeaderFromCursor(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
            dbAdapter.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            cursor.close();
            dbAdapter.Close();
        }

        return BillList;
    }

    /**
     * Returns every header of one bill type sorted by Number ascending, for example numbers 1, 2
     * and 5 in that order.
     */
    public static ArrayList<BillHeader> GetBillHeaderListByBillType(Context context, String billTypeGuid) {
        ArrayList<BillHeader> billList = new ArrayList<>();

        DBAdapter dbAdapter = new DBAdapter(context);
        dbAdapter.Open();
        
        String selectQuery = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_TYPE_GUID + " = ? ORDER BY " + KEY_NUMBER;
        Cursor cursor = DBAdapter.database.rawQuery(selectQuery, new String[]{String.valueOf(billTypeGuid)});
        
        try {
            if (cursor.moveToFirst()) {
                do {
                    billList.add(GetBillHeaderFromCursor(cursor));
                } while (cursor.moveToNext());
            }

            cursor.close();
            dbAdapter.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            cursor.close();
            dbAdapter.Close();
        }

        return billList;
    }

    /**
     * Collects the Guid of every row in the table; after an exception it is reported and the Guids
     * read so far are returned.
     */
    protected static ArrayList<String> GetBillsListGuid(Context context) {
        ArrayList<String> BillList = new ArrayList<String>();
        String selectQuery = "SELECT " + KEY_GUID + " FROM " + DATABASE_TABLE;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    BillList.add(cursor.getString(cursor.getColumnIndex(KEY_GUID)));
                } while (cursor.moveToNext());
            }

            cursor.close();
            dbAdapter.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            dbAdapter.Close();
        }

        return BillList;
    }

    /**
     * The COUNT(*) query returns one row holding the number of bills; if an exception occurs it is
     * reported and the starting value of count is returned.
     */
    public static int GetBillsCount(Context context) {
        int count = 6;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            String countQuery = "SELECT COUNT(*) FROM " + DATABASE_TABLE;
            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(countQuery, null);

            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            cursor.close();
            dbAdapter.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        } finally {
            dbAdapter.Close();
        }

        return count;
    }

    /**
     * Returns the Number of every row, across all bill types, in ascending order; unlike the other
     * list readers it returns null when an exception occurs.
     */
    static ArrayList<Integer> GetBillsnumberList(Context context) {
        ArrayList<Integer> Billnumberlist = new ArrayList<Integer>();
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            String selectQuery = "SELECT " + KEY_NUMBER + " FROM " + DATABASE_TABLE + " ORDER By " + KEY_NUMBER;
            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    // The temporary header serves only to carry the number read from the row; each
                    // one also draws a fresh random Guid in its constructor.
                    BillHeader billHeader = new BillHeader();
                    billHeader.Number = cursor.getInt(cursor.getColumnIndex(KEY_NUMBER));
                    Billnumberlist.add(billHeader.Number);
                } while (cursor.moveToNext());
            }

            cursor.close();
            dbAdapter.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        } finally {
            dbAdapter.Close();
        }

        return Billnumberlist;
    }

    /**
     * Yields the next bill number for one bill type as the largest stored Number plus 1: with
     * numbers 3 and 7 saved for a type the result is 8.
     */
    public static int GetNewNumber(Context context, String billTypeGuid) {
        int number = 0;
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            String selectQuery = "SELECT MAX(" + KEY_NUMBER + ") FROM " + DATABASE_TABLE + " WHERE " + KEY_TYPE_GUID + " = ?";
            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(selectQuery, new String[]{String.valueOf(billTypeGuid)});

            if (cursor.moveToFirst()) {
                // With no bill of this type, MAX returns NULL, which getInt reads as 0, so the
                // first bill of a type gets number 1.
                number = cursor.getInt(0);
            }

            cursor.close();
            dbAdapter.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            // Any failure while reading falls back to 1 rather than reporting an error to the
            // caller.
            return 1;
        } finally {
            dbAdapter.Close();
        }

        return number + 1;
    }
    
    /**
     * Expects a cursor positioned on a row that contains every KEY_ column, which is why callers
     * use SELECT *; the row is read into a fresh header, so fields without a matching column keep
     * their constructor defaults.
     */
    private static BillHeader GetBillHeaderFromCursor(Cursor cursor){
    	BillHeader billHeader = new BillHeader();
    	billHeader.Guid = cursor.getString(cursor.getColumnIndex(KEY_GUID));
        billHeader.TypeGuid = cursor.getString(cursor.getColumnIndex(KEY_TYPE_GUID));
        billHeader.Number = cursor.getInt(cursor.getColumnIndex(KEY_NUMBER));
        billHeader.CustomerGuid = cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_GUID));
        // Parses the stored text with the same yyyy-MM-dd pattern that SaveInDatabase writes.
        billHeader.Date = GlobalClass.StaticCore.StringToDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)), "yyyy-MM-dd");
        billHeader.Notes = cursor.getString(cursor.getColumnIndex(KEY_NOTES));
        billHeader.Total = cursor.getDouble(cursor.getColumnIndex(KEY_TOTAL));
        billHeader.TotalDisc = cursor.getDouble(cursor.getColumnIndex(KEY_TOTAL_DISC));
        billHeader.AroundDisc = cursor.getDouble(cursor.getColumnIndex(KEY_AROUND_DISC));
        billHeader.TotalItemDisc = cursor.getDouble(cursor.getColumnIndex(KEY_TOTAL_ITEM_DISC));
        billHeader.TotalExtra = cursor.getDouble(cursor.getColumnIndex(KEY_TOTAL_EXTRA));
        // A stored code other than 0, 1 or 2 matches no case and leaves PayType at NONE from the
        // constructor.
        switch (cursor.getInt(cursor.getColumnIndex(KEY_PAY_TYPE))) {
        	case 0:
        		billHeader.PayType = PayTypes.Cash;
        		break;
        	case 1:
        		billHeader.PayType = PayTypes.Debt;
        		break;
        	case 2:
        		billHeader.PayType = PayTypes.Check;
        		break;
        }
        billHeader.FirstPay = cursor.getDouble(cursor.getColumnIndex(KEY_FIRST_PAY));
        // Boolean columns count as true only when they hold exactly 1; 0, any other number or NULL
        // reads as false.
        billHeader.Deleted = cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1;
        billHeader.Posted = cursor.getInt(cursor.getColumnIndex(KEY_POSTED)) == 1;
        billHeader.VisitGuid = cursor.getString(cursor.getColumnIndex(KEY_VISIT_GUID));
        billHeader.StoreGuid = cursor.getString(cursor.getColumnIndex(KEY_STORE_GUID));
        billHeader.IsSync = cursor.getInt(cursor.getColumnIndex(KEY_IS_SYNC)) == 1;
        billHeader.IsOrder = cursor.getInt(cursor.getColumnIndex(KEY_IS_ORDER)) == 1;
        billHeader.Vat = cursor.getDouble(cursor.getColumnIndex(KEY_VAT));
        billHeader.CurNumber = cursor.getInt(cursor.getColumnIndex(KEY_CUR_NUMBER));
        billHeader.CurVal = cursor.getDouble(cursor.getColumnIndex(KEY_CUR_VAL));
        billHeader.Signature = cursor.getBlob(cursor.getColumnIndex(KEY_SIGNATURE));
        billHeader.Bill_Number = cursor.getInt(cursor.getColumnIndex(KEY_BillNumber));
        billHeader.CurrencyGUID = cursor.getString(cursor.getColumnIndex(KEY_CURRENCY_GUID));
		billHeader.CurrencyValue = cursor.getDouble(cursor.getColumnIndex(KEY_CURRENCY_VALUE));
		billHeader.CurrentBalance=cursor.getDouble(cursor.getColumnIndex(KEY_CURRENT_CUSTOMER_BALANCE));
		billHeader.PreviousBalance=cursor.getDouble(cursor.getColumnIndex(KEY_PREVIOUS_CUSTOMER_BALANCE));

        return billHeader;
    }
    
    /**
     * Only Cash, Debt and Check have their own stored codes, 0, 1 and 2; NONE is written as 1.
     */
    public enum PayTypes {
        Cash,
        Debt,
        Check,
        NONE
    }
}
