/*
 * Maps customer records between three forms: the SQLite table named by DATABASE_TABLE, JSON
 * objects sent by a server, and Serializable in-memory Customer objects. Each database method
 * creates its own DBAdapter, calls Open, works through the static DBAdapter.database, and calls
 * Close in a finally block, so DBAdapter.database must only be touched between those two calls.
 * Reads go through the private GetCustomer(Cursor), which fills every field from a SELECT * row,
 * and instance writes go through PutValue, which puts every field into ContentValues. A new column
 * therefore has to be added to the KEY_ constants, the fields, both of those helpers, the bulk
 * JSON insert and ConvertJsonToObject. Failures are passed to GlobalClass.StaticCore.SendRepotEx
 * and turned into false, null, a default Customer or a partial list instead of being rethrown.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.text.format.DateFormat;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public field mirrors one column named by the matching KEY_ constant. Guid and CustomerGuid
 * are separate columns, and the methods disagree on which one identifies a row: Delete,
 * UpdateBalance and UpdateLastVisitType match on Guid, while Get, Update, updateCustomerBarCode,
 * updateAroundBalance and both bill balance helpers match on CustomerGuid.
 */
public class Customer implements Serializable {


    /**
     * Not final, unlike the column keys, and every query against this table builds its table name
     * from this field at call time, including the join in GetCustomerChequesList.
     */
    public static String DATABASE_TABLE = "DistDeviceCu000";
    /**
     * These constants are used as column names in ContentValues and in Cursor.getColumnIndex
     * lookups. The JSON keys read in SaveInDatabase(Context, JSONArray) and ConvertJsonToObject
     * are separate string literals with the same text, so renaming a constant here does not change
     * what is read from JSON.
     */
    public static final String KEY_GUID = "Guid";
    public static final String KEY_NAME = "Name";
    public static final String KEY_LATIN_NAME = "LatinName";
    public static final String KEY_BARCODE = "BarCode";
    public static final String KEY_BALANCE = "Balance";
    public static final String KEY_IN_BALANCE = "InBalance";
    public static final String KEY_OUT_BALANCE = "OutBalance";
    public static final String KEY_PAY_TYPE_TERM = "PayTypeTerm";
    public static final String KEY_AREA = "Area";
    public static final String KEY_STREET = "Street";
    public static final String KEY_IN_ROUTE = "InRoute";
    public static final String KEY_ORDER_IN_ROUTE = "OrderInRoute";
    public static final String KEY_TARGET_FROM_DATE = "TargetFromDate";
    public static final String KEY_TARGET_TO_DATE = "TargetToDate";
    public static final String KEY_TARGET = "Target";
    public static final String KEY_REALIZED = "Realized";
    public static final String KEY_LAST_VISIT = "LastVisit";
    public static final String KEY_MAX_DEBT = "MaxDebt";
    public static final String KEY_CUSTOMER_TYPE_GUID = "CustomerTypeGuid";
    public static final String KEY_TRADE_CHANNEL_GUID = "TradeChannelGuid";
    public static final String KEY_PERSONAL_NAME = "PersonalName";
    public static final String KEY_CONTRACT_NUMBER = "ContractNum";
    public static final String KEY_CONTRACTED = "Contracted";
    public static final String KEY_ROUTE_TIME = "RouteTime";
    public static final String KEY_SORT_ID = "SortID";
    public static final String KEY_STORE_GUID = "StoreGuid";
    public static final String KEY_NOTES = "Notes";
    public static final String KEY_AROUND_BALANCE = "AroundBalance";
    public static final String KEY_LAST_BU_DATE = "LastBuDate";
    public static final String KEY_LAST_BU_TOTAL = "LastBuTotal";
    public static final String KEY_LAST_BU_FIRST_PAY = "LastBuFirstPay";
    public static final String KEY_LAST_EN_DATE = "LastEnDate";
    public static final String KEY_LAST_EN_TOTAL = "LastEnTotal";
    public static final String KEY_CUSTOMER_GUID = "CustomerGuid";
    public static final String KEY_ACCOUNT_GUID = "AccountGuid";
    public static final String KEY_CUSTOMER_TYPE = "CustomerType";
    public static final String KEY_TRADE_CHANNEL = "TradeChannel";
    public static final String KEY_DEFAULT_PRICE = "DefaultPrice";
    public static final String KEY_MOBILE = "Mobile";
    public static final String KEY_PHONE = "Phone";
    public static final String KEY_PROMOTIONS = "Promotions";
    public static final String KEY_DISCOUNTS = "Discounts";
    public static final String KEY_ROUTES = "Routes";
    public static final String KEY_HIDEN = "Hiden";
    public static final String KEY_PAY_TERMS_DAYS = "PayTermsDays";
    public static final String KEY_HAS_BILLS_MUST_BE_PAID = "HasBillsMustBePaid";
    public static final String KEY_LATITUDE = "Latitude";
    public static final String KEY_LONGTUDE = "Longtude";
    public static final String KEY_LAST_VISIT_TYPE = "LastVisitType";
    public static final String KEY_SYNCED = "Synced";
    public static final String KEY_ISNEWCUSTOMER = "IsNewCustomer";
    public static final String KEY_PHONE2 = "Phone2";
    public static final String KEY_PAGER = "pager";
    public static final String KEY_ADDRESS = "Address";
    public static final String KEY_ZIPCODE = "ZipCode";
    public static final String KEY_TaxNumber = "TaxNumber";
    public static final String KEY_TaxCode = "TaxCode";
    public static final String KEY_LocationName = "LocationName";
    public static final String KEY_LocationLatinName = "LocationLatinName";
    public static final String KEY_CUSTOMERDUEPAYMENTS = "CustomerDuePayments";



    /**
     * Row identity for Delete, UpdateBalance and UpdateLastVisitType; the no-argument constructor
     * fills it with a random UUID that is independent of CustomerGuid.
     */
    public String Guid;
    public String Name;
    public String LatinName;
    public String BarCode;
    /**
     * GetBalance combines this with InBalance and OutBalance as Balance + InBalance - OutBalance.
     * The bill balance helpers only move InBalance and OutBalance and write Balance back
     * unchanged.
     */
    public double Balance;
    public double InBalance;
    public double OutBalance;
    public String Area;
    public String Street;
    public int InRoute;
    public int OrderInRoute;
    /**
     * PutValue stores these dates as yyyy-MM-dd text, the JSON bulk insert stores them as
     * yyyy-MM-dd HH:mm text, and GetCustomer parses them back with the yyyy-MM-dd pattern.
     */
    public Date TargetFromDate;
    public Date TargetToDate;
    public double Target;
    public double Realized;
    public Date LastVisit;
    public double MaxDebt;
    public String CustomerTypeGuid;
    public String TradeChannelGuid;
    public String PersonalName;
    public String ContractNum;
    public int Contracted;
    public String RouteTime;
    public int SortID;
    public String StoreGuid;
    public String Notes;
    public double AroundBalance;
    public Date LastBuDate;
    public double LastBuTotal;
    public double LastBuFirstPay;
    public Date LastEnDate;
    public double LastEnTotal;
    public String CustomerGuid;
    public String AccountGuid;
    /**
     * Held in the CustomerType column (KEY_CUSTOMER_TYPE) and read from the JSON key CustomerType.
     */
    public String CustomerType_2;
    public String TradeChannel;
    public int DefaultPrice;
    public String Mobile;
    public String Phone;
    public String Promotions;
    public String Discounts;
    /**
     * Both JSON paths wrap the server value in a leading and a trailing comma, so every stored
     * value starts and ends with a comma, like the constructor default.
     */
    public String Routes;
    public boolean Hiden;
    public int PayTypeTerm;
    public int PayTermsDays;
    public boolean HasBillsMustBePaid;
    int TaxCode;
    public double Latitude;
    public double Longtude;
    public String LastVisitType;
    /**
     * GetCustomersListForSync selects only rows where this column is 0. Rows loaded from JSON are
     * always written with 1, so they are excluded there until something stores 0 for them.
     */
    public boolean Synced = true;
    /**
     * The JSON bulk insert writes 0 here, while both constructors set it to true regardless of
     * input.
     */
    public boolean IsNewCustomer = true;
    public String Address;
    public String Pager;
    public String Phone2;
    public String ZipCode;
    String TaxNumber;
    String LocationName;
    String LocationLatinName;
    public double CustomerDuePayments;





    /**
     * Gives every text field an empty string rather than null, so getAddress and getPhone can call
     * isEmpty and equals on a fresh object. Guid and CustomerGuid get two different random UUIDs.
     * ConvertJsonToObject returns an instance built here when any JSON key is missing, and Get
     * returns one when no row matches.
     */
    public Customer() {
        Guid = java.util.UUID.randomUUID().toString();
        Name = "";
        LatinName = "";
        BarCode = "";
        Balance = 0;
        InBalance = 0;
        OutBalance = 0;
        Area = "";
        Street = "";
        InRoute = 0;
        OrderInRoute = 0;
        // All five date fields start from the same fixed date string, parsed with the same
        // yyyy-MM-dd pattern that GetCustomer uses for stored dates.
        TargetFromDate = GlobalClass.StaticCore.StringToDate("1980-01-01","yyyy-MM-dd");
        TargetToDate = GlobalClass.StaticCore.StringToDate("1980-01-01","yyyy-MM-dd");
        Target = 0;
        Realized = 0;
        LastVisit = GlobalClass.StaticCore.StringToDate("1980-01-01","yyyy-MM-dd");
        MaxDebt = 0;
        CustomerTypeGuid = "";
        TradeChannelGuid = "";
        PersonalName = "";
        ContractNum = "";
        Contracted = 0;
        RouteTime = "";
        SortID = 0;
        StoreGuid = "";
        Notes = "";
        AroundBalance = 0;
        LastBuDate = GlobalClass.StaticCore.StringToDate("1980-01-01","yyyy-MM-dd");
        LastBuTotal = 0;
        LastBuFirstPay = 0;
        LastEnDate = GlobalClass.StaticCore.StringToDate("1980-01-01","yyyy-MM-dd");
        LastEnTotal = 0;
        CustomerGuid = java.util.UUID.randomUUID().toString();
        AccountGuid = "00000000-0000-0000-0000-000000000000";
        CustomerType_2 = "";
        TradeChannel = "";
        DefaultPrice = 0;
        Mobile = "";
        Phone = "";
        // Promotions and Discounts are text columns, so their zero default is the string "0"
        // rather than a number.
        Promotions = "0";
        Discounts = "0";
        Routes =",0,0,0,0,";
        Hiden = false;
        PayTypeTerm = 0;
        PayTermsDays = 0;
        HasBillsMustBePaid = false;
        TaxCode = 0;
        Latitude = 0d;
        Longtude = 0d;
        LastVisitType = "";
        Synced = true;
        IsNewCustomer = true;
        Address = "";
        Pager = "";
        Phone2 = "";
        ZipCode = "";
        TaxNumber = "";
        LocationName = "";
        LocationLatinName = "";
        CustomerDuePayments =0;

    }

    /**
     * Arguments are matched by position only, and many neighbours share a type (long runs of
     * String and double). A swapped pair in ConvertJsonToObject would therefore still compile, so
     * the argument order there has to track this parameter list exactly.
     */
    public Customer(String guid, String name, String latinName, String barCode, double balance,
                    double inBalance, double outBalance,
                    String area, String street, int inRoute, int orderInRoute, Date targetFromDate,
                    Date targetToDate, double target, double realized, Date lastVisit, double maxDebt,
                    String customerTypeGuid, String tradeChannelGuid, String personalName, String contractNum,
                    int contracted, String routeTime, int sortID, String storeGuid, String notes, double aroundBalance,
                    Date lastBuDate, double lastBuTotal, double lastBuFirstPay, Date lastEnDate, double lastEnTotal,
                    String customerGuid, String accountGuid, String customerType, String tradeChannel, int defaultPrice,
                    String mobile, String phone, String promotions, String discounts, String routes, boolean hiden,
                    int payTypeTerm, int payTermsDays, boolean hasBillsMustBePaid, int taxCode, double latitude,
                    double longtude, boolean synced,  String address, String pager, String phone2,
                    String zipCode, String taxNumber, String locationName, String locationLatinName, double customerDuePayments
        )
    {
        Guid=guid;
        Name=name;
        LatinName=latinName;
        BarCode=barCode;
        Balance=balance;
        InBalance = inBalance;
        OutBalance = outBalance;
        Area=area;
        Street=street;
        InRoute=inRoute;
        OrderInRoute=orderInRoute;
        TargetFromDate=targetFromDate;
        TargetToDate=targetToDate;
        Target=target;
        Realized=realized;
        LastVisit=lastVisit;
        MaxDebt=maxDebt;
        CustomerTypeGuid=customerTypeGuid;
        TradeChannelGuid=tradeChannelGuid;
        PersonalName=personalName;
        ContractNum=contractNum;
        Contracted=contracted;
        RouteTime=routeTime;
        SortID=sortID;
        StoreGuid=storeGuid;
        Notes=notes;
        AroundBalance=aroundBalance;
        LastBuDate=lastBuDate;
        LastBuTotal=lastBuTotal;
        LastBuFirstPay=lastBuFirstPay;
        LastEnDate=lastEnDate;
        LastEnTotal=lastEnTotal;
        CustomerGuid=customerGuid;
        AccountGuid=accountGuid;
        CustomerType_2=customerType;
        TradeChannel=tradeChannel;
        DefaultPrice=defaultPrice;
        Mobile=mobile;
        Phone=phone;
        Promotions=promotions;
        Discounts=discounts;
        Routes=routes;
        Hiden=hiden;
        PayTypeTerm=payTypeTerm;
        PayTermsDays=payTermsDays;
        HasBillsMustBePaid=hasBillsMustBePaid;
        TaxCode=taxCode;
        Latitude=latitude;
        Longtude=longtude;
        // No parameter feeds LastVisitType or IsNewCustomer; every instance built here starts with
        // an empty visit type and IsNewCustomer true.
        LastVisitType="";
        Synced=synced;
        IsNewCustomer=true;
        Address=address;
        Pager=pager;
        Phone2=phone2;
        ZipCode=zipCode;
        TaxNumber=taxNumber;
        LocationName=locationName;
        LocationLatinName=locationLatinName;
        CustomerDuePayments=customerDuePayments;

    }

    /**
     * Inserts every element of the array in one transaction, reusing one compiled statement for
     * all rows. Any exception, such as a missing JSON key, a value that cannot be converted, or a
     * SQLite constraint error, skips setTransactionSuccessful, returns false, and makes
     * endTransaction roll back every row inserted so far. For example, with three objects where
     * the third lacks "Notes", getString throws and none of the three rows remains.
     */
    public static boolean SaveInDatabase(Context context, JSONArray jsonArray) {
        final DBAdapter mDbHelper = new DBAdapter(context);
        SQLiteStatement stmt = null;
        try {

            mDbHelper.Open();

            // The column order here fixes the bind index of each value: Guid is 1 and
            // CustomerDuePayments is 60. A new column needs its name, one more ? and a matching
            // bind call at the same position.
            String query = "INSERT INTO " + Customer.DATABASE_TABLE + " (Guid,Name,LatinName,BarCode,Balance,InBalance,OutBalance,Area,Street," +
                    "InRoute,OrderInRoute,TargetFromDate," +
                    "TargetToDate,Target,Realized,LastVisit," +
                    "MaxDebt,CustomerTypeGuid,TradeChannelGuid,PersonalName," +
                    "ContractNum,Contracted,RouteTime,SortID," +
                    "StoreGuid,Notes,AroundBalance,LastBuDate," +
                    "LastBuTotal,LastBuFirstPay,LastEnDate,LastEnTotal," +
                    "CustomerGuid,AccountGuid,CustomerType,TradeChannel," +
                    "DefaultPrice,Mobile,Phone,Promotions,Discounts,Routes," +
                    "Hiden,PayTypeTerm,PayTermsDays,HasBillsMustBePaid," +
                    "TaxCode,Latitude,Longtude,LastVisitType,Synced," +
                    "IsNewCustomer,Address,pager,Phone2,ZipCode,TaxNumber," +
                    "LocationName,LocationLatinName,CustomerDuePayments)" +

                    " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?,?)";
            // The transaction starts before the statement is compiled and the loop runs, so all
            // rows either commit together or roll back together.
            DBAdapter.database.beginTransaction();
            stmt = DBAdapter.database.compileStatement(query);
            for (int i = 0; i < jsonArray.length(); i++) {
                stmt.bindString(1, jsonArray.getJSONObject(i).getString("Guid"));
                stmt.bindString(2, jsonArray.getJSONObject(i).getString("Name"));
                stmt.bindString(3, jsonArray.getJSONObject(i).getString("LatinName"));
                stmt.bindString(4, jsonArray.getJSONObject(i).getString("BarCode"));
                stmt.bindDouble(5, jsonArray.getJSONObject(i).getDouble("Balance"));
                stmt.bindDouble(6, jsonArray.getJSONObject(i).getDouble("InBalance"));
                stmt.bindDouble(7, jsonArray.getJSONObject(i).getDouble("OutBalance"));
                stmt.bindString(8, jsonArray.getJSONObject(i).getString("Area"));
                stmt.bindString(9, jsonArray.getJSONObject(i).getString("Street"));
                stmt.bindLong(10, jsonArray.getJSONObject(i).getInt("InRoute"));
                stmt.bindLong(11, jsonArray.getJSONObject(i).getInt("OrderInRoute"));
                // Server date strings are converted by JsonDateToString into yyyy-MM-dd HH:mm text
                // before binding, unlike PutValue, which writes yyyy-MM-dd only.
                stmt.bindString(12, GlobalClass.StaticCore.JsonDateToString(jsonArray.getJSONObject(i).getString("TargetFromDate"), "yyyy-MM-dd HH:mm"));
                stmt.bindString(13, GlobalClass.StaticCore.JsonDateToString(jsonArray.getJSONObject(i).getString("TargetToDate"), "yyyy-MM-dd HH:mm"));
                stmt.bindDouble(14, jsonArray.getJSONObject(i).getDouble("Target"));
                stmt.bindDouble(15, jsonArray.getJSONObject(i).getDouble("Realized"));
                stmt.bindString(16, GlobalClass.StaticCore.JsonDateToString(jsonArray.getJSONObject(i).getString("LastVisit"), "yyyy-MM-dd HH:mm"));
                stmt.bindDouble(17, jsonArray.getJSONObject(i).getDouble("MaxDebt"));
                stmt.bindString(18, jsonArray.getJSONObject(i).getString("CustomerTypeGuid"));
                stmt.bindString(19, jsonArray.getJSONObject(i).getString("TradeChannelGuid"));
                stmt.bindString(20, jsonArray.getJSONObject(i).getString("PersonalName"));
                stmt.bindString(21, jsonArray.getJSONObject(i).getString("ContractNum"));
                stmt.bindLong(22, jsonArray.getJSONObject(i).getInt("Contracted"));
                stmt.bindString(23, jsonArray.getJSONObject(i).getString("RouteTime"));
                stmt.bindLong(24, jsonArray.getJSONObject(i).getInt("SortID"));
                stmt.bindString(25, jsonArray.getJSONObject(i).getString("StoreGuid"));
                stmt.bindString(26, jsonArray.getJSONObject(i).getString("Notes"));
                stmt.bindDouble(27, jsonArray.getJSONObject(i).getDouble("AroundBalance"));
                stmt.bindString(28, GlobalClass.StaticCore.JsonDateToString(jsonArray.getJSONObject(i).getString("LastBuDate"), "yyyy-MM-dd HH:mm"));
                stmt.bindDouble(29, jsonArray.getJSONObject(i).getDouble("LastBuTotal"));
                stmt.bindDouble(30, jsonArray.getJSONObject(i).getDouble("LastBuFirstPay"));
                stmt.bindString(31, GlobalClass.StaticCore.JsonDateToString(jsonArray.getJSONObject(i).getString("LastEnDate"), "yyyy-MM-dd HH:mm"));
                stmt.bindDouble(32, jsonArray.getJSONObject(i).getDouble("LastEnTotal"));
                stmt.bindString(33, jsonArray.getJSONObject(i).getString("CustomerGuid"));
                stmt.bindString(34, jsonArray.getJSONObject(i).getString("AccountGuid"));
                stmt.bindString(35, jsonArray.getJSONObject(i).getString("CustomerType"));
                stmt.bindString(36, jsonArray.getJSONObject(i).getString("TradeChannel"));
                stmt.bindLong(37, jsonArray.getJSONObject(i).getInt("DefaultPrice"));
                stmt.bindString(38, jsonArray.getJSONObject(i).getString("Mobile"));
                stmt.bindString(39, jsonArray.getJSONObject(i).getString("Phone"));
                stmt.bindString(40, jsonArray.getJSONObject(i).getString("Promotions"));
                stmt.bindString(41, jsonArray.getJSONObject(i).getString("Discounts"));
                // A server value such as 3,7 is stored as ,3,7, to match the comma-wrapped form
                // used by ConvertJsonToObject and the constructor default.
                stmt.bindString(42, "," + jsonArray.getJSONObject(i).getString("Routes") + ",");
                // Booleans are bound as 1 or 0 because GetCustomer turns these columns back into
                // booleans with getInt(...) == 1.
                stmt.bindLong(43, jsonArray.getJSONObject(i).getBoolean("Hiden") ? 1 : 0);
                stmt.bindLong(44, jsonArray.getJSONObject(i).getInt("PayTypeTerm"));
                stmt.bindLong(45, jsonArray.getJSONObject(i).getInt("PayTermsDays"));
                stmt.bindLong(46, jsonArray.getJSONObject(i).getBoolean("HasBillsMustBePaid") ? 1 : 0);
                stmt.bindLong(47, jsonArray.getJSONObject(i).getInt("TaxCode"));
                stmt.bindDouble(48, jsonArray.getJSONObject(i).getDouble("Latitude"));
                stmt.bindDouble(49, jsonArray.getJSONObject(i).getDouble("Longtude"));
                // LastVisitType, Synced and IsNewCustomer are not taken from JSON. Each row gets
                // an empty visit type, Synced 1 and IsNewCustomer 0.
                stmt.bindString(50, "");
                stmt.bindLong(51, 1);
                stmt.bindLong(52, 0);
                stmt.bindString(53, jsonArray.getJSONObject(i).getString("Address"));
                stmt.bindString(54, jsonArray.getJSONObject(i).getString("pager"));
                stmt.bindString(55, jsonArray.getJSONObject(i).getString("Phone2"));
                stmt.bindString(56, jsonArray.getJSONObject(i).getString("ZipCode"));
                stmt.bindString(57,jsonArray.getJSONObject(i).getString("TaxNumber"));
                stmt.bindString(58, jsonArray.getJSONObject(i).getString("LocationName"));
                stmt.bindString(59, jsonArray.getJSONObject(i).getString("LocationLatinName"));
                stmt.bindDouble(60, jsonArray.getJSONObject(i).getDouble("CustomerDuePayments"));
                stmt.execute();
                // All 60 parameters are rebound on every pass; clearBindings resets them to null
                // between rows, so a later row cannot reuse an earlier row's value through this
                // statement.
                stmt.clearBindings();
            }
            DBAdapter.database.setTransactionSuccessful();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        } finally {
            if (stmt != null) {
                stmt.close();
            }
            // Commits when setTransactionSuccessful was reached and rolls back otherwise, then the
            // helper is closed.
            DBAdapter.database.endTransaction();

            mDbHelper.Close();
        }

        return true;
    }

    /**
     * A null where clause deletes every row. delete returns the row count, which is zero or more,
     * so the result is true whenever no exception occurs, including on an already empty table.
     */
    public static boolean DeleteAll(Context context) {
        final DBAdapter mDbHelper = new DBAdapter(context);
        {
            try {
                mDbHelper.Open();
                return DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1;
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
                return false;
            } finally {
                mDbHelper.Close();
            }
        }
    }

    /**
     * Removes customers whose CustomerGuid appears in neither DistDeviceBu000 nor DistDeviceEn000.
     * The result is true only when at least one row was deleted, so false covers both "nothing to
     * delete" and an error. Under SQL rules, a NULL CustomerGuid in either subquery makes NOT IN
     * unknown for every row, and then nothing is deleted.
     */
    public static boolean DeleteUnusedCustomers(Context context) {
        final DBAdapter mDbHelper = new DBAdapter(context);
        boolean isSuccess = false;
        try {
            mDbHelper.Open();
            String table = DATABASE_TABLE;
            String sqlStatement = "CustomerGuid NOT IN (SELECT DISTINCT CustomerGuid " +
                    "FROM DistDeviceBu000" +
                    " UNION All SELECT DISTINCT CustomerGuid " +
                    "FROM DistDeviceEn000) ";
            int ret =DBAdapter.database.delete(table, sqlStatement, null);
            isSuccess = (ret > 0);
            mDbHelper.Close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        } finally {
            mDbHelper.Close();
        }
        return isSuccess;
    }

    /**
     * Matches the Guid column, not CustomerGuid. True only when exactly one row was removed; zero
     * matches, or several rows sharing the Guid, return false even though the matching rows are
     * gone.
     */
    public static boolean Delete(Context context, String guid) {
        final DBAdapter mDbHelper = new DBAdapter(context);
        try {
            mDbHelper.Open();
            int i = DBAdapter.database.delete(DATABASE_TABLE, KEY_GUID + "=?", new String[]{guid});
            mDbHelper.Close();

            return (i == 1);
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        } finally {
            mDbHelper.Close();
        }
    }

    /**
     * Blanks LastVisitType on every row of the table at once. The result is true unless an
     * exception occurs.
     */
    public static boolean DeleteLastVisitType(Context context) {
        final DBAdapter mDbHelper = new DBAdapter(context);
        {
            try {
                mDbHelper.Open();
                ContentValues args = new ContentValues();
                args.put(KEY_LAST_VISIT_TYPE, "");
                return DBAdapter.database.update(DATABASE_TABLE, args, null, null) > -1;
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
                return false;
            } finally {
                mDbHelper.Close();
            }
        }
    }

    /**
     * Returns every non-empty BarCode in table order, duplicates included. If an exception occurs
     * part way through, the codes collected so far are still returned.
     */
    public static ArrayList<String> GetCustomersBarCode(Context context) {
        Cursor cursor = null;
        ArrayList<String> barCodeList = new ArrayList<String>();
        final DBAdapter mDbHelper = new DBAdapter(context);

        try {
            String query = "SELECT " + KEY_BARCODE + " FROM " + DATABASE_TABLE;
            mDbHelper.Open();
            cursor = DBAdapter.database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    if (!cursor.getString(0).isEmpty())
                        barCodeList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            mDbHelper.Close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();

        } finally {

            mDbHelper.Close();
        }
        return barCodeList;
    }

    /**
     * Each filter is skipped when its argument is null or equals the localized R.string.area or
     * R.string.street label. getCustomersAreasList and getCustomersStreetsList put those labels
     * first in their lists, so that first entry lists customers without filtering. An exception
     * returns whatever rows had been read.
     */
    public static ArrayList<Customer> GetCustomersList(Context context, String area, String street) {
        Cursor cursor = null;
        ArrayList<Customer> customerList = new ArrayList<Customer>();
        final DBAdapter mDbHelper = new DBAdapter(context);

        try {

            // The always-true "1 = 1" lets each optional filter be appended as " and ..." without
            // tracking whether it is the first condition.
            String query = "SELECT * FROM " + DATABASE_TABLE + " Where 1 = 1 ";

            if (area != null && !area.equals(context.getResources().getString(R.string.area))) {
                // Doubling single quotes keeps the literal valid SQL: an area typed as O'Hara
                // becomes 'O''Hara' in the query.
                if (area.contains("'")) {
                    area = area.replace("'", "''");
                }
                query += " and " + KEY_AREA + " = '" + area + "'";
            }


            if (street != null && !street.equals(context.getResources().getString(R.string.street))) {
                if (street.contains("'")) {
                    street = street.replace("'", "''");
                }
                query += " and " + KEY_STREET + " = '" + street + "'";

            }


            // When GlobalClass.Distributor_2 is set, its CustSortFld picks the order: "Name" sorts
            // by Name, "Code" sorts by BarCode, and "RouteTime" sorts by the parsed route time.
            // Any other value, or a null Distributor_2, adds no ORDER BY.
            if (GlobalClass.Distributor_2 != null) {
                switch (GlobalClass.Distributor_2.CustSortFld) {
                    case "Name":
                        query += " ORDER BY " + KEY_NAME;
                        break;
                    case "Code":
                        query += " ORDER BY " + KEY_BARCODE;
                        break;
                    case "RouteTime":
                        // DATETIME() makes RouteTime sort as a time value rather than as text.
                        // Values SQLite cannot parse give NULL, which sorts first in ascending
                        // order.
                        query += " ORDER BY DATETIME(" + KEY_ROUTE_TIME + ")";
                        break;
                }
            }

            mDbHelper.Open();
            cursor = DBAdapter.database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    customerList.add(GetCustomer(cursor));
                }
                while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            mDbHelper.Close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            e.printStackTrace();

        } finally {

            mDbHelper.Close();
        }
        return customerList;
    }

    /**
     * Same filtering and sorting rules as GetCustomersList, but limited to rows whose Synced
     * column is 0. Here area and street must be non-null, because equals is called on them
     * directly; the label text is turned into "" and an empty string means "no filter".
     */
    public static ArrayList<Customer> GetCustomersListForSync(Context context, String area, String street) {
        Cursor cursor = null;
        ArrayList<Customer> customerList = new ArrayList<Customer>();
        final DBAdapter mDbHelper = new DBAdapter(context);
        try {
            String query = "SELECT * FROM " + DATABASE_TABLE + " Where " + KEY_SYNCED + " = '0'";
            if (area.equals(context.getResources().getString(R.string.area)))
                area = "";

            if (street.equals(context.getResources().getString(R.string.street)))
                street = "";

            if (!area.equals("")) {
                query += " and " + KEY_AREA + " = '" + area.replace("'", "''") + "'";

            }
            if (!street.equals("")) {
                query += " and " + KEY_STREET + " = '" + street.replace("'", "''") + "'";

            }


            if (GlobalClass.Distributor_2 != null) {
                switch (GlobalClass.Distributor_2.CustSortFld) {

                    case "Name":
                        query += " ORDER BY " + KEY_NAME;
                        break;
                    case "Code":
                        query += " ORDER BY " + KEY_BARCODE;
                        break;
                    case "RouteTime":
                        query += " ORDER BY DATETIME(" + KEY_ROUTE_TIME + ")";
                        break;
                }
            }

            mDbHelper.Open();
            cursor = DBAdapter.database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    customerList.add(GetCustomer(cursor));
                }
                while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            mDbHelper.Close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

        } finally {

            mDbHelper.Close();
        }
        return customerList;
    }

    /**
     * Looks a row up by CustomerGuid, not Guid. This method never returns null: with no match or
     * an error, the caller gets a default Customer whose Guid and CustomerGuid are fresh random
     * values, so "not found" cannot be detected by a null check.
     */
    public static Customer Get(Context context, String customerGuid) {
        Cursor cursor = null;
        Customer customer = new Customer();
        final DBAdapter mDbHelper = new DBAdapter(context);

        try {
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE " +
                    KEY_CUSTOMER_GUID + "=?";
            mDbHelper.Open();
            // Prefixing "" turns a null guid into the text "null", so no null bind argument is
            // passed to rawQuery.
            cursor = DBAdapter.database.rawQuery(query, new String[]{"" + customerGuid});

            if (cursor.moveToFirst()) {
                customer = GetCustomer(cursor);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

        } finally {
            mDbHelper.Close();
        }
        return customer;
    }

    /**
     * Returns the first row with an exactly equal BarCode, or null when none matches or an error
     * occurs.
     */
    public static Customer GetByBarcode(Context context, String barcode) {
        Cursor cursor = null;
        Customer customer = null;
        final DBAdapter mDbHelper = new DBAdapter(context);

        try {
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_BARCODE + "=?";
            mDbHelper.Open();
            cursor = DBAdapter.database.rawQuery(query, new String[]{"" + barcode});

            if (cursor.moveToFirst()) {
                customer = Customer.GetCustomer(cursor);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            mDbHelper.Close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            return null;

        } finally {

            mDbHelper.Close();
        }

        return customer;
    }

    /**
     * Reads the row the cursor is already positioned on; it does not move the cursor. Columns are
     * found by name, so the query must include every KEY_ column, as SELECT * does, but their
     * order does not matter. Integer flags become true only for the value 1, and every date is
     * parsed with yyyy-MM-dd.
     */
    private static Customer GetCustomer(Cursor cursor) {
        Customer customer = new Customer();
        customer.Guid = cursor.getString(cursor.getColumnIndex(KEY_GUID));
        customer.Name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
        customer.LatinName = (cursor.getString(cursor.getColumnIndex(KEY_LATIN_NAME)));
        customer.BarCode = (cursor.getString(cursor.getColumnIndex(KEY_BARCODE)));
        customer.Balance = cursor.getDouble(cursor.getColumnIndex(KEY_BALANCE));
        customer.InBalance = cursor.getDouble(cursor.getColumnIndex(KEY_IN_BALANCE));
        customer.OutBalance = cursor.getDouble(cursor.getColumnIndex(KEY_OUT_BALANCE));
        customer.Area = cursor.getString(cursor.getColumnIndex(KEY_AREA));
        customer.Street = cursor.getString(cursor.getColumnIndex(KEY_STREET));
        customer.InRoute = cursor.getInt(cursor.getColumnIndex(KEY_IN_ROUTE));
        customer.OrderInRoute = cursor.getInt(cursor.getColumnIndex(KEY_ORDER_IN_ROUTE));
        customer.TargetFromDate = GlobalClass.StaticCore.StringToDate(cursor.getString(cursor.getColumnIndex(KEY_TARGET_FROM_DATE)), "yyyy-MM-dd");
        customer.TargetToDate = GlobalClass.StaticCore.StringToDate(cursor.getString(cursor.getColumnIndex(KEY_TARGET_TO_DATE)), "yyyy-MM-dd");
        customer.Target = cursor.getDouble(cursor.getColumnIndex(KEY_TARGET));
        customer.Realized = cursor.getDouble(cursor.getColumnIndex(KEY_REALIZED));
        customer.LastVisit = (GlobalClass.StaticCore.StringToDate(cursor.getString(cursor.getColumnIndex(KEY_LAST_VISIT)), "yyyy-MM-dd"));
        customer.MaxDebt = (cursor.getDouble(cursor.getColumnIndex(KEY_MAX_DEBT)));
        customer.CustomerTypeGuid = (cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_TYPE_GUID)));
        customer.TradeChannelGuid = (cursor.getString(cursor.getColumnIndex(KEY_TRADE_CHANNEL_GUID)));
        customer.PersonalName = (cursor.getString(cursor.getColumnIndex(KEY_PERSONAL_NAME)));
        customer.ContractNum = (cursor.getString(cursor.getColumnIndex(KEY_CONTRACT_NUMBER)));
        customer.Contracted = cursor.getInt(cursor.getColumnIndex(KEY_CONTRACTED));
        customer.RouteTime = (cursor.getString(cursor.getColumnIndex(KEY_ROUTE_TIME)));
        customer.SortID = cursor.getInt(cursor.getColumnIndex(KEY_SORT_ID));
        customer.StoreGuid = (cursor.getString(cursor.getColumnIndex(KEY_STORE_GUID)));
        customer.Notes = (cursor.getString(cursor.getColumnIndex(KEY_NOTES)));
        customer.AroundBalance = cursor.getDouble(cursor.getColumnIndex(KEY_AROUND_BALANCE));
        customer.LastBuDate = GlobalClass.StaticCore.StringToDate(cursor.getString(cursor.getColumnIndex(KEY_LAST_BU_DATE)), "yyyy-MM-dd");
        customer.LastBuTotal = cursor.getDouble(cursor.getColumnIndex(KEY_LAST_BU_TOTAL));
        customer.LastBuFirstPay = cursor.getDouble(cursor.getColumnIndex(KEY_LAST_BU_FIRST_PAY));
        customer.LastEnDate = GlobalClass.StaticCore.StringToDate(cursor.getString(cursor.getColumnIndex(KEY_LAST_EN_DATE)), "yyyy-MM-dd");
        customer.LastEnTotal = cursor.getDouble(cursor.getColumnIndex(KEY_LAST_EN_TOTAL));
        customer.CustomerGuid = (cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_GUID)));
        customer.AccountGuid = (cursor.getString(cursor.getColumnIndex(KEY_ACCOUNT_GUID)));
        customer.CustomerType_2 = (cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_TYPE)));
        customer.TradeChannel = (cursor.getString(cursor.getColumnIndex(KEY_TRADE_CHANNEL)));
        customer.DefaultPrice = (cursor.getInt(cursor.getColumnIndex(KEY_DEFAULT_PRICE)));
        customer.Mobile = (cursor.getString(cursor.getColumnIndex(KEY_MOBILE)));
        customer.Phone = (cursor.getString(cursor.getColumnIndex(KEY_PHONE)));
        customer.Promotions = (cursor.getString(cursor.getColumnIndex(KEY_PROMOTIONS)));
        customer.Discounts = (cursor.getString(cursor.getColumnIndex(KEY_DISCOUNTS)));
        customer.Routes = (cursor.getString(cursor.getColumnIndex(KEY_ROUTES)));
        customer.Hiden = cursor.getInt(cursor.getColumnIndex(KEY_HIDEN)) == 1;
        customer.PayTypeTerm = cursor.getInt(cursor.getColumnIndex(KEY_PAY_TYPE_TERM));
        customer.PayTermsDays = cursor.getInt(cursor.getColumnIndex(KEY_PAY_TERMS_DAYS));
        customer.HasBillsMustBePaid = cursor.getInt(cursor.getColumnIndex(KEY_HAS_BILLS_MUST_BE_PAID)) == 1;
        customer.TaxCode = (cursor.getInt(cursor.getColumnIndex(KEY_TaxCode)));
        customer.Latitude = cursor.getDouble(cursor.getColumnIndex(KEY_LATITUDE));
        customer.Longtude = cursor.getDouble(cursor.getColumnIndex(KEY_LONGTUDE));
        customer.LastVisitType = (cursor.getString(cursor.getColumnIndex(KEY_LAST_VISIT_TYPE)));
        customer.Synced = (cursor.getInt(cursor.getColumnIndex(KEY_SYNCED)) == 1);
        customer.IsNewCustomer = (cursor.getInt(cursor.getColumnIndex(KEY_ISNEWCUSTOMER)) == 1);
        customer.Address = (cursor.getString(cursor.getColumnIndex(KEY_ADDRESS)));
        customer.Pager = (cursor.getString(cursor.getColumnIndex(KEY_PAGER)));
        customer.Phone2 = (cursor.getString(cursor.getColumnIndex(KEY_PHONE2)));
        customer.ZipCode = (cursor.getString(cursor.getColumnIndex(KEY_ZIPCODE)));
        customer.TaxNumber = (cursor.getString(cursor.getColumnIndex(KEY_TaxNumber)));
        customer.LocationName = (cursor.getString(cursor.getColumnIndex(KEY_LocationName)));
        customer.LocationLatinName = (cursor.getString(cursor.getColumnIndex(KEY_LocationLatinName)));
        customer.CustomerDuePayments = cursor.getDouble(cursor.getColumnIndex(KEY_CUSTOMERDUEPAYMENTS));

        return customer;
    }

    /**
     * Both sides are lowercased and compared with NOCASE, so a search for "ali" finds a stored
     * "Ali". The first matching row is returned. No match, an error, or a null name (which throws
     * on toLowerCase and is caught) all give null.
     */
    public static Customer GetByName(Context context, String name) {
        Cursor cursor = null;
        Customer customer = null;
        final DBAdapter mDbHelper = new DBAdapter(context);
        try {

            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE LOWER(" + KEY_NAME + ")=? COLLATE NOCASE";
            mDbHelper.Open();
            cursor = DBAdapter.database.rawQuery(query, new String[]{name.toLowerCase()});

            if (cursor.moveToFirst()) {
                customer = Customer.GetCustomer(cursor);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            mDbHelper.Close();

        } catch (Exception e) {
            mDbHelper.Close();
            GlobalClass.StaticCore.SendRepotEx(e);

            return null;

        } finally {

            mDbHelper.Close();
        }
        return customer;
    }

    /**
     * Returns the first row whose AccountGuid matches, or null when there is no match or an error
     * occurs.
     */
    public static Customer GetByAccountGuid(Context context, String accountGuid) {
        Cursor cursor = null;
        Customer customer = null;
        final DBAdapter mDbHelper = new DBAdapter(context);
        try {
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_ACCOUNT_GUID + "=?";
            mDbHelper.Open();
            cursor = DBAdapter.database.rawQuery(query, new String[]{"" + accountGuid});

            if (cursor.moveToFirst()) {
                customer = Customer.GetCustomer(cursor);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            mDbHelper.Close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            return null;

        } finally {

            mDbHelper.Close();
        }
        return customer;
    }

    /**
     * Overwrites InBalance and OutBalance with the given values instead of adding to them, for the
     * row whose Guid matches. update returns a row count of zero or more, so the result is true
     * even when no row matched.
     */
    public static boolean UpdateBalance(Context context, String customerGuid, double inBalance, double outBalance) {
        final DBAdapter mDbHelper = new DBAdapter(context);
        {
            try {
                mDbHelper.Open();
                ContentValues args = new ContentValues();

                args.put(KEY_IN_BALANCE, inBalance);
                args.put(KEY_OUT_BALANCE, outBalance);
                String where = KEY_GUID + "=?";
                return DBAdapter.database.update(DATABASE_TABLE, args, where, new String[]{"" + customerGuid}) > -1;
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
                return false;
            } finally {
                mDbHelper.Close();
            }
        }
    }

    /**
     * Stores customer.LastVisitType for the row matching customer.Guid. Failures are only
     * reported, because the method returns nothing.
     */
    static void UpdateLastVisitType(Context context, Customer customer) {
        final DBAdapter mDbHelper = new DBAdapter(context);
        {
            try {
                mDbHelper.Open();
                ContentValues args = new ContentValues();

                args.put(KEY_LAST_VISIT_TYPE, customer.LastVisitType);
                String where = KEY_GUID + "=?";
                DBAdapter.database.update(DATABASE_TABLE, args, where, new String[]{"" + customer.Guid});
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
            } finally {
                mDbHelper.Close();
            }
        }
    }

    /**
     * Lists cheques for one customer, joined and filtered on Cu.CustomerGuid. Because the WHERE tests a Cu column, cheques with no matching customer row
     * drop out, as with an inner join. Cursor columns are read by position, so the select list
     * order must not change.
     */
    public static ArrayList<DistributorCheque> GetCustomerChequesList(Context context, String customerGuid) {
        ArrayList<DistributorCheque> distributorChequeList = new ArrayList<DistributorCheque>();
        final DBAdapter mDbHelper = new DBAdapter(context);
        // A default language of "ar" selects Name; any other language selects LatinName, falling
        // back to Name when LatinName is ''. A NULL LatinName does not match '' in the CASE, so
        // that row's name comes back null.
        String lang = Locale.getDefault().getLanguage();
        try {
            String queryChequeList = "SELECT Ch.Guid, Ch.In_Number, " +
                    " Ch.TypeGuid, " +
                    " Ch.Value, " +
                    " Ch.CurrencyGuid , " +
                    " Ch.CurrencyVal," +
                    " Ch.Date," +
                    " Ch.DueDate," +
                    " Ch.IsSync," +
                    " Ch.AccountGuid," +
                    " Ch.Notes," +
                    (lang.equals("ar") == false ?
                            " CASE Cu." + Customer.KEY_LATIN_NAME + " WHEN '' THEN Cu." + Customer.KEY_NAME + " ELSE Cu." + Customer.KEY_LATIN_NAME + " END" :
                            " Cu." + Customer.KEY_NAME) +
                    " FROM " + Cheque.DATABASE_TABLE + " Ch " +
                    " LEFT JOIN " + Customer.DATABASE_TABLE + " Cu on  Cu." + Customer.KEY_CUSTOMER_GUID + " = Ch.CustomerGuid" +
                    " WHERE Cu." + Customer.KEY_CUSTOMER_GUID + "=?" +
                    " ORDER BY " +
                    " Ch.Date, Ch.TypeGuid, Ch.In_Number";
            mDbHelper.Open();
            Cursor c = DBAdapter.database.rawQuery(queryChequeList, new String[]{"" + customerGuid});
            if (c.moveToFirst()) {
                do {
                    DistributorCheque distChq = new DistributorCheque();
                    boolean isSync = false;
                    distChq.Guid = c.getString(0);
                    distChq.In_Number = c.getInt(1);
                    distChq.Type_Guid = c.getString(2);

                    // With multi-currency transactions the stored amount is kept as is. Otherwise
                    // it is multiplied by the cheque's CurrencyVal (column 5): a Value of 100 with
                    // CurrencyVal 3.75 gives 375.
                    if (GlobalClass.TransactionByMultiCurrency) {
                        distChq.Value = c.getDouble(3);

                    } else {
                        distChq.Value = c.getDouble(3) * c.getDouble(5);
                    }
                    distChq.CurrencyGuid = c.getString(4);
                    distChq.CurrencyVal = c.getDouble(5);
                    distChq.Date = c.getString(6);
                    distChq.Due_Date = c.getString(7);

                    // Only a stored value of exactly 1 counts as synced; 0 and any other number
                    // give false.
                    if (c.getInt(8) == 1) {
                        isSync = true;
                    }
                    distChq.IsSync = isSync;
                    distChq.AccountGuid = c.getString(9);
                    distChq.Notes = c.getString(10);
                    distChq.CustomerName = c.getString(11);

                    distributorChequeList.add(distChq);

                } while (c.moveToNext());
            }

            if (c != null && !c.isClosed()) {
                c.close();
            }
            mDbHelper.Close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();

        } finally {

            mDbHelper.Close();
        }

        return distributorChequeList;
    }

    /**
     * The first entry is always the R.string.area label, added before the query runs, so the list
     * has at least one item even on an empty table or a failing query. GetCustomersList treats
     * that label as "no area filter". The != '' test excludes both empty and NULL areas, since a
     * comparison with NULL is never true.
     */
    public static ArrayList<String> getCustomersAreasList(Context context) {
        Cursor cursor = null;
        ArrayList<String> areaList = new ArrayList<String>();
        final DBAdapter mDbHelper = new DBAdapter(context);
        try {

            String query = "SELECT DISTINCT " + KEY_AREA + " FROM " + DATABASE_TABLE + " Where " + KEY_AREA + " != '' ";
            mDbHelper.Open();

            areaList.add(context.getResources().getString(R.string.area));
            cursor = DBAdapter.database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    areaList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            mDbHelper.Close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();

        } finally {

            mDbHelper.Close();
        }
        return areaList;
    }

    /**
     * Any non-zero areaSelected restricts the list to streets recorded with exactly that area;
     * zero lists distinct streets across all areas. The R.string.street label always comes first,
     * and GetCustomersList treats it as "no street filter".
     */
    public static ArrayList<String> getCustomersStreetsList(Context context, String area, int areaSelected) {
        Cursor cursor = null;
        ArrayList<String> streetList = new ArrayList<String>();
        final DBAdapter mDbHelper = new DBAdapter(context);
        try {

            String query = "SELECT DISTINCT " + KEY_STREET + " FROM " + DATABASE_TABLE + " Where " + KEY_STREET + " != ''";
            String[] selectionArgs = null;

            if (areaSelected != 0) {

                query = "SELECT DISTINCT " + KEY_STREET + " FROM " + DATABASE_TABLE + " Where " + KEY_STREET + " != '' AND " + KEY_AREA + " = ?";
                selectionArgs = new String[]{"" + area};
            }

            mDbHelper.Open();

            streetList.add(context.getResources().getString(R.string.street));
            cursor = DBAdapter.database.rawQuery(query, selectionArgs);

            if (cursor.moveToFirst()) {
                do {
                    streetList.add(cursor.getString(0));
                }
                while (cursor.moveToNext());
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            mDbHelper.Close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();

        } finally {

            mDbHelper.Close();
        }
        return streetList;
    }

    /**
     * Acts only on Debt bills. It takes the bill's remaining amount, converts it with the header's
     * CurrencyValue, and adds it when isAddBill is true or subtracts it otherwise. An output type
     * moves InBalance and an input type moves OutBalance. For example, adding an output bill with
     * remaining 50 at CurrencyValue 2 raises InBalance by 100, so GetBalance rises by 100. The
     * three balance columns are then written back by CustomerGuid.
     */
    public static void updateBalance(Context context, Boolean isAddBill, Bill bill) {

        try {
            Customer customer;

            final String customerGuid = bill.Header.CustomerGuid;
            // Get returns a default Customer instead of null when the row is missing. In that case
            // the later update matches no row and changes nothing stored.
            customer = Customer.Get(context, customerGuid);

            if (bill != null && bill.Header.PayType == BillHeader.PayTypes.Debt) {

                bill.Type = BillType.Get(context, bill.Header.TypeGuid);
                final DBAdapter mDbHelper = new DBAdapter(context);
                double outRemaining = 0;
                double inRemaining = 0;

                // The two flags are tested separately, so a bill type with both set moves
                // InBalance and OutBalance by the same amount, leaving GetBalance unchanged.
                if (bill.Type.bIsOutput) {
                    outRemaining = bill.GetRemaining(context);
                }

                if (bill.Type.bIsInput) {
                    inRemaining = bill.GetRemaining(context);
                }

                if (customer != null) {

                    if (isAddBill == true) {

                        customer.InBalance = customer.InBalance + (outRemaining * bill.Header.CurrencyValue);
                        customer.OutBalance = customer.OutBalance + (inRemaining * bill.Header.CurrencyValue);


                    } else {

                        customer.InBalance = customer.InBalance - (outRemaining * bill.Header.CurrencyValue);
                        customer.OutBalance = customer.OutBalance - (inRemaining * bill.Header.CurrencyValue);


                    }
                }

                // Balance is written back exactly as it was read; only InBalance and OutBalance
                // change here.
                ContentValues cVal = new ContentValues();
                cVal.put(Customer.KEY_BALANCE, customer.Balance);
                cVal.put(Customer.KEY_IN_BALANCE, customer.InBalance);
                cVal.put(Customer.KEY_OUT_BALANCE, customer.OutBalance);

                mDbHelper.Open();
                DBAdapter.database.update(DATABASE_TABLE, cVal, Customer.KEY_CUSTOMER_GUID + "=?", new String[]{customerGuid});
                mDbHelper.Close();

            }
            // Runs for every pay type, so a non-debt bill still gets the customer's current
            // rounded balance from GetBalance.
            bill.Header.CurrentBalance = customer.GetBalance();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }


    }

    /**
     * Always subtracts, using GetRemaining_forDelete, and does not multiply by CurrencyValue. For
     * example, an output bill with remaining 50 lowers InBalance by exactly 50. Unlike
     * updateBalance, it does not set bill.Header.CurrentBalance.
     */
    public static void updateBalance_forDelete(Context context, Bill bill) {

        try {
            Customer customer;

            if (bill != null && bill.Header.PayType == BillHeader.PayTypes.Debt) {

                bill.Type = BillType.Get(context, bill.Header.TypeGuid);
                final DBAdapter mDbHelper = new DBAdapter(context);
                double outRemaining = 0;
                double inRemaining = 0;
                String customerGuid = bill.Header.CustomerGuid;
                customer = Customer.Get(context, customerGuid);

                if (bill.Type.bIsOutput) {
                    outRemaining = bill.GetRemaining_forDelete(context,bill);
                }

                if (bill.Type.bIsInput) {
                    inRemaining = bill.GetRemaining_forDelete(context,bill);
                }

                if (customer != null) {

                    customer.InBalance = customer.InBalance - outRemaining;
                    customer.OutBalance = customer.OutBalance - inRemaining;

                }

                ContentValues cVal = new ContentValues();
                cVal.put(Customer.KEY_BALANCE, customer.Balance);
                cVal.put(Customer.KEY_IN_BALANCE, customer.InBalance);
                cVal.put(Customer.KEY_OUT_BALANCE, customer.OutBalance);

                mDbHelper.Open();
                DBAdapter.database.update(DATABASE_TABLE, cVal, Customer.KEY_CUSTOMER_GUID + "=?", new String[]{customerGuid});
                mDbHelper.Close();

            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
    }

    /**
     * An empty cusName checks for an exact BarCode match; otherwise only Name is checked, and
     * barcode is ignored. LIMIT 1 stops at the first hit. The result is false when no row matches
     * or an error occurs, including a null cusName, which throws on isEmpty and is caught.
     */
    public static boolean isBarCode_CusName_ExistInDatabase(Context c, String barcode, String cusName) {

        final DBAdapter mDbHelper = new DBAdapter(c);
        try {
            String query = "SELECT " + KEY_GUID + " FROM " + DATABASE_TABLE;
            String value;
            if (cusName.isEmpty()) {
                query += " WHERE " + KEY_BARCODE + "=? ";
                value = "" + barcode;
            } else {
                query += " WHERE " + KEY_NAME + "=? ";
                value = cusName;
            }
            query += " LIMIT 1 ";
            mDbHelper.Open();
            final Cursor c2 = DBAdapter.database.rawQuery(query, new String[]{value});
            if (c2.moveToFirst()) {
                c2.close();
                return true;
            }
            c2.close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return false;
        } finally {
            mDbHelper.Close();
        }
        return false;
    }

    /**
     * Builds a Customer from JSON without touching the database, reading the same keys as the bulk
     * insert. Dates pass through JsonDateToDate, Routes is wrapped in commas, and Synced is forced
     * to true. A missing or unconvertible key gives a default Customer with random GUIDs, never
     * null.
     */
    public static Customer ConvertJsonToObject(JSONObject jsonObject) {
        try {
            return new Customer(jsonObject.getString("Guid"),
                    jsonObject.getString("Name"),
                    jsonObject.getString("LatinName"),
                    jsonObject.getString("BarCode"),
                    jsonObject.getDouble("Balance"),
                    jsonObject.getDouble("InBalance"),
                    jsonObject.getDouble("OutBalance"),
                    jsonObject.getString("Area"),
                    jsonObject.getString("Street"),
                    jsonObject.getInt("InRoute"),
                    jsonObject.getInt("OrderInRoute"),
                    GlobalClass.StaticCore.JsonDateToDate(jsonObject.getString("TargetFromDate") , "yyyy-MM-dd HH:mm"),
                    GlobalClass.StaticCore.JsonDateToDate(jsonObject.getString("TargetToDate") , "yyyy-MM-dd HH:mm"),
                    jsonObject.getDouble("Target"),
                    jsonObject.getDouble("Realized"),
                    GlobalClass.StaticCore.JsonDateToDate(jsonObject.getString("LastVisit") , "yyyy-MM-dd HH:mm"),
                    jsonObject.getDouble("MaxDebt"),
                    jsonObject.getString("CustomerTypeGuid"),
                    jsonObject.getString("TradeChannelGuid"),
                    jsonObject.getString("PersonalName"),
                    jsonObject.getString("ContractNum"),
                    jsonObject.getInt("Contracted"),
                    jsonObject.getString("RouteTime"),
                    jsonObject.getInt("SortID"),
                    jsonObject.getString("StoreGuid"),
                    jsonObject.getString("Notes"),
                    jsonObject.getDouble("AroundBalance"),
                    GlobalClass.StaticCore.JsonDateToDate(jsonObject.getString("LastBuDate") , "yyyy-MM-dd HH:mm"),
                    jsonObject.getDouble("LastBuTotal"),
                    jsonObject.getDouble("LastBuFirstPay"),
                    GlobalClass.StaticCore.JsonDateToDate(jsonObject.getString("LastEnDate") , "yyyy-MM-dd HH:mm"),
                    jsonObject.getDouble("LastEnTotal"),
                    jsonObject.getString("CustomerGuid"),
                    jsonObject.getString("AccountGuid"),
                    jsonObject.getString("CustomerType"),
                    jsonObject.getString("TradeChannel"),
                    jsonObject.getInt("DefaultPrice"),
                    jsonObject.getString("Mobile"),
                    jsonObject.getString("Phone"),
                    jsonObject.getString("Promotions"),
                    jsonObject.getString("Discounts"),
                    "," + jsonObject.getString("Routes") + ",",
                    jsonObject.getBoolean("Hiden"),
                    jsonObject.getInt("PayTypeTerm"),
                    jsonObject.getInt("PayTermsDays"),
                    jsonObject.getBoolean("HasBillsMustBePaid"),
                    jsonObject.getInt("TaxCode"),
                    jsonObject.getDouble("Latitude"),
                    jsonObject.getDouble("Longtude"),
                    true,

                    jsonObject.getString("Address"),
                    jsonObject.getString("pager"), jsonObject.getString("Phone2"),
                    jsonObject.getString("ZipCode"), jsonObject.getString("TaxNumber"),
                    jsonObject.getString("LocationName"), jsonObject.getString("LocationLatinName"),
                    jsonObject.getDouble("CustomerDuePayments"));

        } catch (JSONException e) {
            e.printStackTrace();
            return new Customer();
        }
    }


    /**
     * Uses only its arguments, not this object's fields, and matches on CustomerGuid. The result
     * is true whenever no exception occurs, even when no row matched.
     */
    public boolean updateCustomerBarCode(Context c, String barCode, String CustomerGuid) {

        final DBAdapter mDbHelper = new DBAdapter(c);
        ContentValues args = new ContentValues();

        try {
            args.put(KEY_BARCODE, barCode);
            mDbHelper.Open();
            DBAdapter.database.update(DATABASE_TABLE, args, KEY_CUSTOMER_GUID + "=?", new String[]{CustomerGuid});
            mDbHelper.Close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return false;

        } finally {

            mDbHelper.Close();
        }
        return true;
    }

    /**
     * Inserts this object as one new row through PutValue. The result reflects only whether an
     * exception was thrown; the row id returned by insert is not examined.
     */
    public boolean SaveInDatabase(Context context) {
        final DBAdapter mDbHelper = new DBAdapter(context);
        {
            try {
                mDbHelper.Open();
                ContentValues args = new ContentValues();
                PutValue(args);
                DBAdapter.database.insert(DATABASE_TABLE, null, args);
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
                return false;
            } finally {
                mDbHelper.Close();
            }
            return true;
        }
    }

    /**
     * Writes every column, including Guid and CustomerGuid, so Update also rewrites Guid. Boolean
     * fields are stored as 1 or 0, which GetCustomer reads back with getInt(...) == 1. Each date
     * field must be non-null, because getTime is called on it, and a failure here surfaces as an
     * exception in the calling method.
     */
    private void PutValue(ContentValues args) {
        args.put(KEY_GUID, Guid);
        args.put(KEY_NAME, Name);
        args.put(KEY_LATIN_NAME, LatinName);
        args.put(KEY_BARCODE, BarCode);
        args.put(KEY_BALANCE, Balance);
        args.put(KEY_IN_BALANCE, InBalance);
        args.put(KEY_OUT_BALANCE, OutBalance);
        args.put(KEY_AREA, Area);
        args.put(KEY_STREET, Street);
        args.put(KEY_IN_ROUTE, InRoute);
        args.put(KEY_ORDER_IN_ROUTE, OrderInRoute);
        // Dates are written as yyyy-MM-dd, so any time of day is dropped on save.
        args.put(KEY_TARGET_FROM_DATE, DateFormat.format("yyyy-MM-dd", TargetFromDate.getTime()).toString());
        args.put(KEY_TARGET_TO_DATE, DateFormat.format("yyyy-MM-dd", TargetToDate.getTime()).toString());
        args.put(KEY_TARGET, Target);
        args.put(KEY_REALIZED, Realized);
        args.put(KEY_LAST_VISIT, DateFormat.format("yyyy-MM-dd", LastVisit.getTime()).toString());
        args.put(KEY_MAX_DEBT, MaxDebt);
        args.put(KEY_CUSTOMER_TYPE_GUID, CustomerTypeGuid);
        args.put(KEY_TRADE_CHANNEL_GUID, TradeChannelGuid);
        args.put(KEY_PERSONAL_NAME, PersonalName);
        args.put(KEY_CONTRACT_NUMBER, ContractNum);
        args.put(KEY_CONTRACTED, Contracted);
        args.put(KEY_ROUTE_TIME, RouteTime);
        args.put(KEY_SORT_ID, SortID);
        args.put(KEY_STORE_GUID, StoreGuid);
        args.put(KEY_NOTES, Notes);
        args.put(KEY_AROUND_BALANCE, AroundBalance);
        args.put(KEY_LAST_BU_DATE, DateFormat.format("yyyy-MM-dd", LastBuDate.getTime()).toString());
        args.put(KEY_LAST_BU_TOTAL, LastBuTotal);
        args.put(KEY_LAST_BU_FIRST_PAY, LastBuFirstPay);
        args.put(KEY_LAST_EN_DATE, DateFormat.format("yyyy-MM-dd", LastEnDate.getTime()).toString());
        args.put(KEY_LAST_EN_TOTAL, LastEnTotal);
        args.put(KEY_CUSTOMER_GUID, CustomerGuid);
        args.put(KEY_ACCOUNT_GUID, AccountGuid);
        args.put(KEY_CUSTOMER_TYPE, CustomerType_2);
        args.put(KEY_TRADE_CHANNEL, TradeChannel);
        args.put(KEY_DEFAULT_PRICE, DefaultPrice);
        args.put(KEY_MOBILE, Mobile);
        args.put(KEY_PHONE, Phone);
        args.put(KEY_PROMOTIONS, Promotions);
        args.put(KEY_DISCOUNTS, Discounts);
        args.put(KEY_ROUTES, Routes);
        args.put(KEY_HIDEN, Hiden);
        args.put(KEY_PAY_TYPE_TERM, PayTypeTerm);
        args.put(KEY_PAY_TERMS_DAYS, PayTermsDays);
        args.put(KEY_HAS_BILLS_MUST_BE_PAID, HasBillsMustBePaid);
        args.put(KEY_TaxCode, TaxCode);
        args.put(KEY_LATITUDE, Latitude);
        args.put(KEY_LONGTUDE, Longtude);
        args.put(KEY_LAST_VISIT_TYPE, LastVisitType);
        args.put(KEY_SYNCED, Synced);
        args.put(KEY_ISNEWCUSTOMER, IsNewCustomer);
        args.put(KEY_ADDRESS, Address);
        args.put(KEY_PAGER, Pager);
        args.put(KEY_PHONE2, Phone2);
        args.put(KEY_ZIPCODE, ZipCode);
        args.put(KEY_TaxNumber, TaxNumber);
        args.put(KEY_LocationName, LocationName);
        args.put(KEY_LocationLatinName, LocationLatinName);
        args.put(KEY_CUSTOMERDUEPAYMENTS, CustomerDuePayments);

    }

    /**
     * Replaces every column of the row or rows whose CustomerGuid matches this object's
     * CustomerGuid. The result is true unless an exception occurs, including when no row matched.
     */
    public boolean Update(Context context) {
        final DBAdapter mDbHelper = new DBAdapter(context);
        {
            try {
                mDbHelper.Open();
                ContentValues args = new ContentValues();
                PutValue(args);
                return DBAdapter.database.update(DATABASE_TABLE, args, KEY_CUSTOMER_GUID + "=?", new String[]{"" + CustomerGuid}) > -1;
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
                return false;
            } finally {
                mDbHelper.Close();
            }
        }
    }

    /**
     * Rounds half up to two decimals: Balance 100, InBalance 25.456 and OutBalance 10 give
     * 115.456, which becomes 11545.6 after multiplying by 100, rounds to 11546, and returns
     * 115.46.
     */
    public double GetBalance() {
        return ((double) Math.round((Balance + InBalance - OutBalance) * 100)) / 100;
    }

    /**
     * Adds around to the stored AroundBalance for custGuid rather than overwriting it: a stored
     * 3.5 plus 1.25 writes 4.75. The read and the write each open their own connection, and this
     * object's AroundBalance field is not changed.
     */
    public void updateAroundBalance(Context c, double around, String custGuid) {

        final DBAdapter mDbHelper = new DBAdapter(c);
        try {
            // GetAroundBalance returns 0 for a missing row or an error. With no row, the following
            // update matches nothing, so nothing is stored.
            double newAround = around + GetAroundBalance(c,custGuid);
            ContentValues args = new ContentValues();
            args.put(Customer.KEY_AROUND_BALANCE, newAround);
            mDbHelper.Open();

            DBAdapter.database.update(DATABASE_TABLE, args, KEY_CUSTOMER_GUID + "=?", new String[]{custGuid});
            mDbHelper.Close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

        } finally {

            mDbHelper.Close();
        }
    }

    /**
     * Returns AroundBalance from the first row matching customerGuid, or 0 when there is no row or
     * an error occurs.
     */
    public double GetAroundBalance(Context c, String customerGuid)
    {
        Cursor cursor = null;
        double  aroundBalance = 0;
        final DBAdapter mDbHelper = new DBAdapter(c);

        try {
            String query = "SELECT "  + KEY_AROUND_BALANCE + " FROM " + DATABASE_TABLE + " WHERE " +
                   KEY_CUSTOMER_GUID + "=?";

            mDbHelper.Open();

            cursor = DBAdapter.database.rawQuery(query, new String[]{"" + customerGuid});

            if (cursor.moveToFirst())
            {
                aroundBalance = cursor.getDouble(0);
            }

            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            mDbHelper.Close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            return 0;

        } finally {

            mDbHelper.Close();
        }

        return aroundBalance;
    }

    /**
     * Reads PayTypeCashOnly from the CustomerType table by Guid. Stored values 1 and 2 return
     * true; any other value, a missing row, or an error returns false.
     */
    public boolean isPayTypeCashOnlyForCustomerType(Context c, String customerTypeGuid) {

        final DBAdapter mDbHelper = new DBAdapter(c);
        try {
            String query = "Select PayTypeCashOnly From " + CustomerType.DATABASE_TABLE
                    + " Where Guid = ?";

            mDbHelper.Open();
            final Cursor c2 = DBAdapter.database.rawQuery(query, new String[]{"" + customerTypeGuid});
            if (c2.moveToFirst()) {
                int payTypeCashOnly = c2.getInt(0);
                c2.close();
                if (payTypeCashOnly == 1 || payTypeCashOnly == 2) {
                    return true;
                }
                return false;
            }
            c2.close();
            mDbHelper.Close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return false;
        } finally {
            mDbHelper.Close();
        }
        return false;
    }

    /**
     * Customers are equal when they have the same CustomerGuid, whichever query loaded them. The
     * customer list checks today's route with ArrayList.contains.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Customer && CustomerGuid != null && CustomerGuid.equals(((Customer) other).CustomerGuid);
    }

    /**
     * Hashes only CustomerGuid, with 0 for null, which keeps it consistent with equals. Changing
     * CustomerGuid after an instance has been placed in a hash-based collection leaves it under
     * the old hash.
     */
    @Override
    public int hashCode() {
        return CustomerGuid == null ? 0 : CustomerGuid.hashCode();
    }

    /**
     * An Arabic default locale always shows Name. Other locales show LatinName, falling back to
     * Name when LatinName is null or empty.
     */
    public String getName() {
        if (Locale.getDefault().getLanguage().equals("ar") || LatinName == null || LatinName.isEmpty()) {
            return Name;
        } else {
            return LatinName;

        }
    }

    /**
     * Prefers Phone and falls back to Phone2 only when Phone is exactly ""; the result can still
     * be empty when both are.
     */
    public String getPhone() {
        if (!Phone.equals("")) {
            return Phone;
        }
        return Phone2;
    }

    /**
     * Always joins the two names with one space, so two empty names give " ", and a null field
     * appears as the text "null".
     */
    public String getLocation() {
        return LocationName + " " + LocationLatinName;
    }

    /**
     * Joins Area and Street with " - " when both are present, returns whichever one is non-empty
     * when only one is, and returns "" when both are empty. For example, Area "North" and Street
     * "Fifth" give "North - Fifth".
     */
    public String getAddress() {

        if (Area.isEmpty() && Street.isEmpty()) {
            return "";
        }
        if (Area.isEmpty() && !Street.isEmpty()) {
            return Street;
        }
        if (!Area.isEmpty() && Street.isEmpty()) {
            return Area;
        }
        return Area + " - " + Street;
    }

}
