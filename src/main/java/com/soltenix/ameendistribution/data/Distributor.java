/*
 * Holds one distributor's settings and counters and moves them between a server JSON object, a
 * single SQLite table reached through DBAdapter, and the shared GlobalClass.Distributor_2
 * instance. The static SaveInDatabase reads every KEY_ property from JSON into a new row, the
 * instance SaveInDatabase writes an object's fields as a row, and Get reads the first row back by
 * column position. Get also builds the enabled price list from the LstPrices bit mask. The counter
 * methods advance values on GlobalClass.Distributor_2 and write them to every row of the table.
 * checkActivity compares today's route day with the current customer's Routes to set the current
 * visit state.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Each public field mirrors one table column named by a KEY_ constant. Get fills the fields by
 * column index 0 to 78, so the table's column order has to match the order of the reads in Get, or
 * values land in the wrong fields.
 */
public class Distributor implements Serializable {
    /**
     * Each KEY_ value is both the JSON property name read by the static SaveInDatabase and the
     * SQLite column name written by both SaveInDatabase methods and the counter update methods.
     */
    public static final String KEY_GUID = "Guid";
    public static final String KEY_NAME = "Name";
    public static final String KEY_LATIN_NAME = "LatinName";
    public static final String KEY_NUMBER = "Number";
    public static final String KEY_CODE = "Code";
    public static final String KEY_DISTRIBUTOR_PASSWORD = "DistributorPassword";
    public static final String KEY_SUPERVISOR_PASSWORD = "SupervisorPassword";
    public static final String KEY_LICENSE = "License";
    public static final String KEY_STORE_GUID = "StoreGuid";
    public static final String KEY_MATERIAL_SORT_FIELD = "MatSortFld";
    public static final String KEY_CUSTOMER_SORT_FIELD = "CustSortFld";
    public static final String KEY_DEFAULT_PAY_TYPE = "DefaultPayType";
    public static final String KEY_CAN_CHANGE_PRICE = "CanChangePrice";
    public static final String KEY_VISIT_PERDAY = "VisitPerDay";
    public static final String KEY_ITEM_DISCOUNT_TYPE = "ItemDiscType";
    public static final String KEY_ACCESS_BY_BARCODE = "AccessByBarcode";
    public static final String KEY_USE_STOCK_OF_CUSTOMER = "UseStockOfCust";
    public static final String KEY_USE_SHELF_SHARE = "UseShelfShare";
    public static final String KEY_USE_ACTIVITY = "UseActivity";
    public static final String KEY_USE_CUSTOMER_TARGET = "UseCustTarget";
    public static final String KEY_SHOW_CUSTOMER_INFO = "ShowCustInfo";
    public static final String KEY_SHOW_QUESTIONNAIRE = "ShowQuestionnaire";
    public static final String KEY_SHOW_BILLS = "ShowBills";
    public static final String KEY_SHOW_ENTRIES = "ShowEntries";
    public static final String KEY_SHOW_REQUIRED_MATERIALS = "ShowRequiredMaterials";
    public static final String KEY_SPECIFY_ORDER = "SpecifyOrder";
    public static final String KEY_NO_OVER_TAKE_MAX_DEBIT = "NoOverTakeMaxDebit";
    public static final String KEY_OUT_NEGATIVE = "OutNegative";
    public static final String KEY_SHOW_TODAY_ROUTE = "ShowTodayRoute";
    public static final String KEY_USE_CUSTOMER_LAST_PRICE = "UseCustLastPrice";
    public static final String KEY_CUSTOMER_BARCODE_HAS_VALIDATE = "CustBarcodeHasValidate";
    public static final String KEY_CAN_CHANGE_CUSTOMER_BARCODE = "CanChangeCustBarcode";
    public static final String KEY_EXPORT_SERIAL_NUMBER_FLAG = "ExportSerialNumFlag";
    public static final String KEY_PRINT_PRICE = "PrintPrice";
    public static final String KEY_CHECK_BILL_OFFERS = "CheckBillOffers";
    public static final String KEY_CAN_ADD_BONUS = "CanAddBonus";
    public static final String KEY_ADD_MATERIAL_BY_BARCODE = "AddMatByBarcode";
    public static final String KEY_CAN_UPDATE_OFFER = "CanUpdateOffer";
    public static final String KEY_CAN_ADD_NEW_CUSTOMER = "CanAddNewCust";
    public static final String KEY_CAN_UPDATE_CUSTOMER = "CanUpdateCust";
    public static final String KEY_ACCESS_BY_RFID = "AccessByRFID";
    public static final String KEY_IGNORE_EMPTY_VISIT = "IgnoreEmptyVisit";
    public static final String KEY_VISITS_OUT_OF_ROUTE = "VisitsOutOfRoute";
    public static final String KEY_CAN_UPDATE_BILL = "CanUpdateBill";
    public static final String KEY_CAN_DELETE_BILL = "CanDeleteBill";
    public static final String KEY_EXPORT_DETAILED_CUSTOMER_ACCOUNT = "ExportDetailedCustAcc";
    public static final String KEY_END_VISIT_BY_BARCODE = "EndVisitByBarcode";
    /**
     * Column for the bill counter that updateLastBuNumbers advances. The stored name differs from
     * the constant name, so use the constant rather than a literal in queries.
     */
    public static final String KEY_LAST_BILL_NUMBER = "LastBuNumber";
    public static final String KEY_LAST_ENTRY_NUMBER = "LastEnNumber";
    public static final String KEY_UPLOAD_PASSWORD = "UploadPassword";
    public static final String KEY_ORDER_BILL_TYPE_GUID = "OrderBtGuid";
    public static final String KEY_ORDER_TRANSFER_GUID = "OrderTsGuid";
    public static final String KEY_ORDER_MAX_BALANCE = "OrderMaxBalance";
    public static final String KEY_ORDER_PRICE_TYPE = "OrderPriceType";
    public static final String KEY_ORDER_AUTO_GENERATE = "OrderAutoGen";
    public static final String KEY_ORDER_CAN_UPDATE = "OrderCanUpdate";
    public static final String KEY_PRICE1_NAME = "Price1Name";
    public static final String KEY_PRICE2_NAME = "Price2Name";
    public static final String KEY_PRICE3_NAME = "Price3Name";
    public static final String KEY_PRICE4_NAME = "Price4Name";
    public static final String KEY_PRICE5_NAME = "Price5Name";
    public static final String KEY_PRICE6_NAME = "Price6Name";
    public static final String KEY_LIST_PRICES = "LstPrices";
    /**
     * Column for the numbering mode: GetTypeOfNumberingBill maps 0, 1 and 2 to the
     * TypeOfSortNumberBill values.
     */
    public static final String KEY_ResetDaily = "ResetDaily";
    public static final String KEY_SYNC_DATE = "SyncDate";
    public static final String KEY_NEW_CUSTOMER_DEFULT_PRICE = "NewCustomerDefaultPrice";
    public static final String KEY_SYNC_NUMBER_OF_DATE = "SyncNumOfDate";
    public static final String KEY_COVERAGE_ROUTE_COUNT = "CoverageRouteCount";
    public static final String KEY_USE_CUSTOMER_PRICE = "UseCustomerPrice";
    public static final String KEY_HIDE_EMPTY_MATERIAL_IN_ENTRY_BILLS = "HideEmptyMatInEntryBills";
    public static final String KEY_USER_GUID = "UserGuid";
    public static final String KEY_CAN_USE_GPRS = "CanUseGPRS";
    public static final String KEY_VERIFICATION_STORE = "VerificationStore";
    public static final String KEY_GPRS_TRANSFER_TYPE = "GPRSTransferType";
    public static final String KEY_AVERAGE_VISIT_PERIOD = "AverageVisitPeriod";
    public static final String KEY_SHOW_NEAR_BY_CUSTOMER_ONLY = "ShowNearbyCustomersOnly";
    /**
     * This key and KEY_LAST_BU_NUMBER_RS are also the SharedPreferences keys written by the static
     * SaveInDatabase. They are the columns that GetNewNumberAllTypeSales and
     * DeleteNumberAllTypeSales update.
     */
    public static final String KEY_LAST_BU_NUMBER_S = "LastSalesNumber";
    public static final String KEY_LAST_BU_NUMBER_RS = "LastReturnNumber";
    public static final String KEY_Auto_NewCust_To_Route = "AutoNewCustToRoute";
    /**
     * Every query and update in this class targets this table name. It is a static field that is
     * not final, so reassigning it redirects all of them.
     */
    public static String DATABASE_TABLE = "Distributor";
    /**
     * Shared by all calls to checkActivity and reset at the start of each call.
     */
    static int dayNumber = -1;
    public String Guid;
    public String Name;
    public String LatinName;
    /**
     * Read with getDouble in both the JSON and the cursor paths, so a fractional value survives a
     * round trip.
     */
    public double Number;
    public String Code;
    public String DistributorPassword;
    public String SupervisorPassword;
    public String License;
    public String StoreGuid;
    public String MatSortFld;
    public String CustSortFld;
    public int DefaultPayType;
    /**
     * Boolean settings are written through ContentValues as true/false, stored by SQLite as 1/0,
     * and rebuilt in Get by comparing with 1.
     */
    public boolean CanChangePrice;
    public int VisitPerDay;
    public int ItemDiscType;
    public boolean AccessByBarcode;
    /**
     * These settings are kept as raw ints rather than booleans, so their values are passed through
     * unchanged by every load and save.
     */
    public int UseStockOfCust;
    public int UseShelfShare;
    public int UseActivity;
    public int UseCustTarget;
    public int ShowCustInfo;
    public int ShowQuestionnaire;
    public int ShowBills;
    public int ShowEntries;
    public int ShowRequiredMaterials;
    public boolean SpecifyOrder;
    public boolean NoOverTakeMaxDebit;
    public boolean OutNegative;
    public boolean ShowTodayRoute;
    public boolean UseCustLastPrice;
    public boolean CustBarcodeHasValidate;
    public boolean CanChangeCustBarcode;
    public int ExportSerialNumFlag;
    public int PrintPrice;
    public boolean CheckBillOffers;
    public boolean CanAddBonus;
    public boolean AddMatByBarcode;
    public boolean CanUpdateOffer;
    public boolean CanAddNewCust;
    public boolean CanUpdateCust;
    public boolean AccessByRFID;
    public boolean IgnoreEmptyVisit;
    /**
     * Allowance that updateVisitsOutOfRoute lowers by one on each call.
     */
    public int VisitsOutOfRoute;
    public boolean CanUpdateBill;
    public boolean CanDeleteBill;
    public boolean ExportDetailedCustAcc;
    public boolean EndVisitByBarcode;
    /**
     * Counters read from the row by Get and advanced by updateLastBuNumbers and
     * updateLastEnNumbers through GlobalClass.Distributor_2.
     */
    public int LastBuNumber;
    public int LastEnNumber;
    public String UploadPassword;
    public String OrderBtGuid;
    public String OrderTsGuid;
    public double OrderMaxBalance;
    public int OrderPriceType;
    public boolean OrderAutoGen;
    public boolean OrderCanUpdate;
    public String Price1Name;
    public String Price2Name;
    public String Price3Name;
    public String Price4Name;
    public String Price5Name;
    public String Price6Name;
    /**
     * Bit mask of enabled price slots. Get turns it into binary text and GetProductPrices reads
     * one character per slot.
     */
    public int LstPrices;
    public String SyncDate;
    public int SyncNumOfDate;
    public int CoverageRouteCount;
    public boolean UseCustomerPrice;
    public boolean HideEmptyMatInEntryBills;
    public boolean CanUseGPRS;
    public String VerificationStore;
    public String GPRSTransferType;
    /**
     * Held as a float here but read from JSON with getDouble. The value is narrowed to float
     * precision when it comes back through Get.
     */
    public float AverageVisitPeriod;
    public boolean ShowNearbyCustomersOnly;
    public int NewCustomerDefaultPrice;
    public String UserGuid;
    /**
     * Drives GetTypeOfNumberingBill. A value outside 0 to 2 yields no numbering mode.
     */
    public int ResetDaily;
    /**
     * Running counters for sales and sales returns, advanced by GetNewNumberAllTypeSales and
     * written back by DeleteNumberAllTypeSales.
     */
    public int lstNumberSales;
    public int lstNumberSalesReturn;
    public boolean AutoNewCustToRoute;
    /**
     * Built only by Get from LstPrices and the six price names. It is not a table column, so
     * neither save method stores it, and objects not created by Get leave it null.
     */
    public ArrayList<Price> ProductPrices;

    /**
     * Leaves every field at its Java default, and the context argument is not stored. Get uses
     * this constructor and then assigns each field from the cursor.
     */
    public Distributor(Context c) {

    }

    //Create
    public Distributor(String guid, String name, String LatinName, double number, String code, String distributorPassword,
                       String supervisorPassword, String license, String storeGuid, String matSortFld, String custSortFld,
                       int defaultPayType, boolean canChangePrice, int visitPerDay, int itemDiscType,
                       boolean accessByBarcode, int useStockOfCust, int useShelfShare, int useActivity,
                       int useCustTarget, int showCustInfo, int showQuestionnaire, int showBills, int showEntries,
                       int ShowRequiredMaterials, boolean specifyOrder, boolean noOverTakeMaxDebit, boolean outNegative,
                       boolean showTodayRoute, boolean useCustLastPrice, boolean custBarcodeHasValidate,
                       boolean canChangeCustBarcode, int exportSerialNumFlag, int printPrice, boolean checkBillOffers,
                       boolean canAddBonus, boolean addMatByBarcode, boolean canUpdateOffer, boolean canAddNewCust,
                       boolean canUpdateCust, boolean accessByRFID, boolean ignoreEmptyVisit, int visitsOutOfRoute,
                       boolean canUpdateBill, boolean canDeleteBill, boolean exportDetailedCustAcc,
                       boolean endVisitByBarcode, int lastBuNumber, int lastEnNumber, String uploadPassword,
                       String orderBtGuid, String orderTsGuid, double orderMaxBalance, int orderPriceType,
                       boolean orderAutoGen, boolean orderCanUpdate, String price1Name, String price2Name,
                       String price3Name, String price4Name, String price5Name, String price6Name, int lstPrices,
                       String syncDate, int syncNumOfDate, int coverageRouteCount, boolean useCustomerPrice,
                       boolean HideEmptyMatInEntryBills, boolean CanUseGPRS, String verificationStore,
                       String gPRSTransferType, float averageVisitPeriod, boolean showNearbyCustomersOnly,
                       int newCustomerDefaultPrice, String userGuid, int ResetDaily, int lstNumberSales, int lstNumberSalesReturn, boolean AutoNewCustToRoute) {

        // Copies each argument into the matching field. ProductPrices is not set here and stays
        // null until something assigns it.
        this.Guid = guid;
        this.Name = name;
        this.LatinName = LatinName;
        this.Number = number;
        this.Code = code;
        this.DistributorPassword = distributorPassword;
        this.SupervisorPassword = supervisorPassword;
        this.License = license;
        this.StoreGuid = storeGuid;
        this.MatSortFld = matSortFld;
        this.CustSortFld = custSortFld;
        this.DefaultPayType = defaultPayType;
        this.CanChangePrice = canChangePrice;
        this.VisitPerDay = visitPerDay;
        this.ItemDiscType = itemDiscType;
        this.AccessByBarcode = accessByBarcode;
        this.UseStockOfCust = useStockOfCust;
        this.UseShelfShare = useShelfShare;
        this.UseActivity = useActivity;
        this.UseCustTarget = useCustTarget;
        this.ShowCustInfo = showCustInfo;
        this.ShowQuestionnaire = showQuestionnaire;
        this.ShowBills = showBills;
        this.ShowEntries = showEntries;
        this.ShowRequiredMaterials = ShowRequiredMaterials;
        this.SpecifyOrder = specifyOrder;
        this.NoOverTakeMaxDebit = noOverTakeMaxDebit;
        this.OutNegative = outNegative;
        this.ShowTodayRoute = showTodayRoute;
        this.UseCustLastPrice = useCustLastPrice;
        this.CustBarcodeHasValidate = custBarcodeHasValidate;
        this.CanChangeCustBarcode = canChangeCustBarcode;
        this.ExportSerialNumFlag = exportSerialNumFlag;
        this.PrintPrice = printPrice;
        this.CheckBillOffers = checkBillOffers;
        this.CanAddBonus = canAddBonus;
        this.AddMatByBarcode = addMatByBarcode;
        this.CanUpdateOffer = canUpdateOffer;
        this.CanAddNewCust = canAddNewCust;
        this.CanUpdateCust = canUpdateCust;
        this.AccessByRFID = accessByRFID;
        this.IgnoreEmptyVisit = ignoreEmptyVisit;
        this.VisitsOutOfRoute = visitsOutOfRoute;
        this.CanUpdateBill = canUpdateBill;
        this.CanDeleteBill = canDeleteBill;
        this.ExportDetailedCustAcc = exportDetailedCustAcc;
        this.EndVisitByBarcode = endVisitByBarcode;
        this.LastBuNumber = lastBuNumber;
        this.LastEnNumber = lastEnNumber;
        this.UploadPassword = uploadPassword;
        this.OrderBtGuid = orderBtGuid;
        this.OrderTsGuid = orderTsGuid;
        this.OrderMaxBalance = orderMaxBalance;
        this.OrderPriceType = orderPriceType;
        this.OrderAutoGen = orderAutoGen;
        this.OrderCanUpdate = orderCanUpdate;
        this.Price1Name = price1Name;
        this.Price2Name = price2Name;
        this.Price3Name = price3Name;
        this.Price4Name = price4Name;
        this.Price5Name = price5Name;
        this.Price6Name = price6Name;
        this.LstPrices = lstPrices;
        this.SyncDate = syncDate;
        this.SyncNumOfDate = syncNumOfDate;
        this.CoverageRouteCount = coverageRouteCount;
        this.UseCustomerPrice = useCustomerPrice;
        this.HideEmptyMatInEntryBills = HideEmptyMatInEntryBills;
        this.CanUseGPRS = CanUseGPRS;
        this.VerificationStore = verificationStore;
        this.GPRSTransferType = gPRSTransferType;
        this.AverageVisitPeriod = averageVisitPeriod;
        this.ShowNearbyCustomersOnly = showNearbyCustomersOnly;
        this.NewCustomerDefaultPrice = newCustomerDefaultPrice;
        this.UserGuid = userGuid;
        this.ResetDaily = ResetDaily;
        this.lstNumberSales = lstNumberSales;
        this.lstNumberSalesReturn = lstNumberSalesReturn;
        this.AutoNewCustToRoute = AutoNewCustToRoute;

    }

    //***********************************STATIC FUNCTION***********************************************************
    public static boolean SaveInDatabase(Context context, JSONObject jObject) {

        // The adapter is created before the null check. For a null jObject nothing is opened, and
        // control skips to the Close and false at the end.
        DBAdapter database = new DBAdapter(context);

        if (jObject != null) {
            try {
                database.Open();
                // The JSON reads and the insert run in one transaction. setTransactionSuccessful
                // is reached only after every key has been read, so a single missing key leaves
                // the table untouched when finally ends the transaction.
                database.database.beginTransaction();
                ContentValues insert = new ContentValues();
                // The org.json getters throw JSONException when a key is absent or its value
                // cannot be coerced. For example, getInt on "abc" throws, while getInt on "12"
                // gives 12. Any such failure makes the method return false.
                insert.put(KEY_GUID, jObject.getString(KEY_GUID));
                insert.put(KEY_NAME, jObject.getString(KEY_NAME));
                insert.put(KEY_LATIN_NAME, jObject.getString(KEY_LATIN_NAME));
                insert.put(KEY_NUMBER, jObject.getDouble(KEY_NUMBER));
                insert.put(KEY_CODE, jObject.getString(KEY_CODE));
                insert.put(KEY_DISTRIBUTOR_PASSWORD, jObject.getString(KEY_DISTRIBUTOR_PASSWORD));
                insert.put(KEY_SUPERVISOR_PASSWORD, jObject.getString(KEY_SUPERVISOR_PASSWORD));
                insert.put(KEY_LICENSE, jObject.getString(KEY_LICENSE));
                insert.put(KEY_STORE_GUID, jObject.getString(KEY_STORE_GUID));
                insert.put(KEY_MATERIAL_SORT_FIELD, jObject.getString(KEY_MATERIAL_SORT_FIELD));
                insert.put(KEY_CUSTOMER_SORT_FIELD, jObject.getString(KEY_CUSTOMER_SORT_FIELD));
                insert.put(KEY_DEFAULT_PAY_TYPE, jObject.getInt(KEY_DEFAULT_PAY_TYPE));
                // The JSON boolean is stored as 1 or 0 in the column, which is the form Get
                // expects.
                insert.put(KEY_CAN_CHANGE_PRICE, jObject.getBoolean(KEY_CAN_CHANGE_PRICE));
                insert.put(KEY_VISIT_PERDAY, jObject.getInt(KEY_VISIT_PERDAY));
                insert.put(KEY_ITEM_DISCOUNT_TYPE, jObject.getInt(KEY_ITEM_DISCOUNT_TYPE));
                insert.put(KEY_ACCESS_BY_BARCODE, jObject.getBoolean(KEY_ACCESS_BY_BARCODE));
                insert.put(KEY_USE_STOCK_OF_CUSTOMER, jObject.getInt(KEY_USE_STOCK_OF_CUSTOMER));
                insert.put(KEY_USE_SHELF_SHARE, jObject.getInt(KEY_USE_SHELF_SHARE));
                insert.put(KEY_USE_ACTIVITY, jObject.getInt(KEY_USE_ACTIVITY));
                insert.put(KEY_USE_CUSTOMER_TARGET, jObject.getInt(KEY_USE_CUSTOMER_TARGET));
                insert.put(KEY_SHOW_CUSTOMER_INFO, jObject.getInt(KEY_SHOW_CUSTOMER_INFO));
                insert.put(KEY_SHOW_QUESTIONNAIRE, jObject.getInt(KEY_SHOW_QUESTIONNAIRE));
                insert.put(KEY_SHOW_BILLS, jObject.getInt(KEY_SHOW_BILLS));
                insert.put(KEY_SHOW_ENTRIES, jObject.getInt(KEY_SHOW_ENTRIES));
                insert.put(KEY_SHOW_REQUIRED_MATERIALS, jObject.getInt(KEY_SHOW_REQUIRED_MATERIALS));
                insert.put(KEY_SPECIFY_ORDER, jObject.getBoolean(KEY_SPECIFY_ORDER));
                insert.put(KEY_NO_OVER_TAKE_MAX_DEBIT, jObject.getBoolean(KEY_NO_OVER_TAKE_MAX_DEBIT));
                insert.put(KEY_OUT_NEGATIVE, jObject.getBoolean(KEY_OUT_NEGATIVE));
                insert.put(KEY_SHOW_TODAY_ROUTE, jObject.getBoolean(KEY_SHOW_TODAY_ROUTE));
                insert.put(KEY_USE_CUSTOMER_LAST_PRICE, jObject.getBoolean(KEY_USE_CUSTOMER_LAST_PRICE));
                insert.put(KEY_CUSTOMER_BARCODE_HAS_VALIDATE, jObject.getBoolean(KEY_CUSTOMER_BARCODE_HAS_VALIDATE));
                insert.put(KEY_CAN_CHANGE_CUSTOMER_BARCODE, jObject.getBoolean(KEY_CAN_CHANGE_CUSTOMER_BARCODE));
                insert.put(KEY_EXPORT_SERIAL_NUMBER_FLAG, jObject.getInt(KEY_EXPORT_SERIAL_NUMBER_FLAG));
                insert.put(KEY_PRINT_PRICE, jObject.getInt(KEY_PRINT_PRICE));
                insert.put(KEY_CHECK_BILL_OFFERS, jObject.getBoolean(KEY_CHECK_BILL_OFFERS));
                insert.put(KEY_CAN_ADD_BONUS, jObject.getBoolean(KEY_CAN_ADD_BONUS));
                insert.put(KEY_ADD_MATERIAL_BY_BARCODE, jObject.getBoolean(KEY_ADD_MATERIAL_BY_BARCODE));
                insert.put(KEY_CAN_UPDATE_OFFER, jObject.getBoolean(KEY_CAN_UPDATE_OFFER));
                insert.put(KEY_CAN_ADD_NEW_CUSTOMER, jObject.getBoolean(KEY_CAN_ADD_NEW_CUSTOMER));
                insert.put(KEY_CAN_UPDATE_CUSTOMER, jObject.getBoolean(KEY_CAN_UPDATE_CUSTOMER));
                insert.put(KEY_ACCESS_BY_RFID, jObject.getBoolean(KEY_ACCESS_BY_RFID));
                insert.put(KEY_IGNORE_EMPTY_VISIT, jObject.getBoolean(KEY_IGNORE_EMPTY_VISIT));
                insert.put(KEY_VISITS_OUT_OF_ROUTE, jObject.getInt(KEY_VISITS_OUT_OF_ROUTE));
                insert.put(KEY_CAN_UPDATE_BILL, jObject.getBoolean(KEY_CAN_UPDATE_BILL));
                insert.put(KEY_CAN_DELETE_BILL, jObject.getBoolean(KEY_CAN_DELETE_BILL));
                insert.put(KEY_EXPORT_DETAILED_CUSTOMER_ACCOUNT, jObject.getBoolean(KEY_EXPORT_DETAILED_CUSTOMER_ACCOUNT));
                insert.put(KEY_END_VISIT_BY_BARCODE, jObject.getBoolean(KEY_END_VISIT_BY_BARCODE));
                insert.put(KEY_LAST_BILL_NUMBER, jObject.getInt(KEY_LAST_BILL_NUMBER));
                insert.put(KEY_LAST_ENTRY_NUMBER, jObject.getInt(KEY_LAST_ENTRY_NUMBER));
                insert.put(KEY_UPLOAD_PASSWORD, jObject.getString(KEY_UPLOAD_PASSWORD));
                insert.put(KEY_ORDER_BILL_TYPE_GUID, jObject.getString(KEY_ORDER_BILL_TYPE_GUID));
                insert.put(KEY_ORDER_TRANSFER_GUID, jObject.getString(KEY_ORDER_TRANSFER_GUID));
                insert.put(KEY_ORDER_MAX_BALANCE, jObject.getDouble(KEY_ORDER_MAX_BALANCE));
                insert.put(KEY_ORDER_PRICE_TYPE, jObject.getInt(KEY_ORDER_PRICE_TYPE));
                insert.put(KEY_ORDER_AUTO_GENERATE, jObject.getBoolean(KEY_ORDER_AUTO_GENERATE));
                insert.put(KEY_ORDER_CAN_UPDATE, jObject.getBoolean(KEY_ORDER_CAN_UPDATE));
                insert.put(KEY_PRICE1_NAME, jObject.getString(KEY_PRICE1_NAME));
                insert.put(KEY_PRICE2_NAME, jObject.getString(KEY_PRICE2_NAME));
                insert.put(KEY_PRICE3_NAME, jObject.getString(KEY_PRICE3_NAME));
                insert.put(KEY_PRICE4_NAME, jObject.getString(KEY_PRICE4_NAME));
                insert.put(KEY_PRICE5_NAME, jObject.getString(KEY_PRICE5_NAME));
                insert.put(KEY_PRICE6_NAME, jObject.getString(KEY_PRICE6_NAME));
                insert.put(KEY_LIST_PRICES, jObject.getInt(KEY_LIST_PRICES));
                insert.put(KEY_SYNC_DATE, jObject.getString(KEY_SYNC_DATE));
                insert.put(KEY_SYNC_NUMBER_OF_DATE, jObject.getInt(KEY_SYNC_NUMBER_OF_DATE));
                insert.put(KEY_COVERAGE_ROUTE_COUNT, jObject.getInt(KEY_COVERAGE_ROUTE_COUNT));
                insert.put(KEY_USE_CUSTOMER_PRICE, jObject.getBoolean(KEY_USE_CUSTOMER_PRICE));
                insert.put(KEY_HIDE_EMPTY_MATERIAL_IN_ENTRY_BILLS, jObject.getBoolean(KEY_HIDE_EMPTY_MATERIAL_IN_ENTRY_BILLS));
                insert.put(KEY_CAN_USE_GPRS, jObject.getBoolean(KEY_CAN_USE_GPRS));
                insert.put(KEY_VERIFICATION_STORE, jObject.getString(KEY_VERIFICATION_STORE));
                insert.put(KEY_GPRS_TRANSFER_TYPE, jObject.getString(KEY_GPRS_TRANSFER_TYPE));
                // Stored as a double here; Get later narrows it with getFloat.
                insert.put(KEY_AVERAGE_VISIT_PERIOD, jObject.getDouble(KEY_AVERAGE_VISIT_PERIOD));
                insert.put(KEY_SHOW_NEAR_BY_CUSTOMER_ONLY, jObject.getBoolean(KEY_SHOW_NEAR_BY_CUSTOMER_ONLY));
                insert.put(KEY_NEW_CUSTOMER_DEFULT_PRICE, jObject.getInt(KEY_NEW_CUSTOMER_DEFULT_PRICE));
                insert.put(KEY_USER_GUID, jObject.getString(KEY_USER_GUID));
                insert.put(KEY_ResetDaily, jObject.getInt(KEY_ResetDaily));
                insert.put(KEY_LAST_BU_NUMBER_S, jObject.getInt(KEY_LAST_BU_NUMBER_S));
                insert.put(KEY_LAST_BU_NUMBER_RS, jObject.getInt(KEY_LAST_BU_NUMBER_RS));
                // The sales and return counters are copied into the SaveBilllstNumber preferences
                // as well as into the row. They are read with getString and parsed, so a JSON
                // number 12 becomes "12" and then 12, while a non-numeric value throws
                // NumberFormatException and fails the whole save.
                SharedPreferences s = context.getSharedPreferences(GlobalClass.SaveBilllstNumber, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = s.edit();
                editor.putInt(KEY_LAST_BU_NUMBER_S, Integer.parseInt(jObject.getString(KEY_LAST_BU_NUMBER_S)));
                editor.putInt(KEY_LAST_BU_NUMBER_RS, Integer.parseInt(jObject.getString(KEY_LAST_BU_NUMBER_RS)));
                insert.put(KEY_Auto_NewCust_To_Route, jObject.getBoolean(KEY_Auto_NewCust_To_Route));
                // The preferences are applied before the insert and do not belong to the database
                // transaction. They remain written even when the transaction ends without being
                // marked successful.
                editor.apply();
                // The row id returned by insert is not examined. The method reports true once the
                // calls return without an exception.
                database.database.insert(DATABASE_TABLE, null, insert);
                database.database.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                // Failures are reported through SendRepotEx and printed, and the method returns
                // false instead of propagating them.
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
                return false;
            } finally {
                // Runs after either return in the try or catch, so the transaction is ended and
                // the adapter closed on both the success and the failure path.
                database.database.endTransaction();
                database.Close();
            }
        }
        // Reached only when jObject is null.
        database.Close();
        return false;
    }

    /**
     * Removes every row by passing no where clause. delete returns the number of rows removed, so
     * an empty table gives 0, which still passes the check and returns true.
     */
    public static boolean DeleteAll(Context context) {

        boolean r = false;
        DBAdapter database = new DBAdapter(context);

        try {
            database.Open();
            if (database.database.delete(Distributor.DATABASE_TABLE, null, null) > -1)
                r = true;

        } catch (Exception e) {
            // An exception here is reported but not printed, and r keeps its initial false.
            GlobalClass.StaticCore.SendRepotEx(e);
        } finally {
            database.Close();
        }
        return r;
    }

    /**
     * Deletes the rows whose Guid column equals guid, inside a transaction. A guid that matches no
     * row still returns true, because delete returns 0.
     */
    public static boolean Delete(Context context, String guid) {

        boolean r = false;
        DBAdapter database = new DBAdapter(context);

        try {
            database.Open();
            database.database.beginTransaction();
            if (database.database.delete(Distributor.DATABASE_TABLE, KEY_GUID + "=?", new String[]{guid}) > -1)
                r = true;
            database.database.setTransactionSuccessful();
            // Returning from inside try still runs the finally block, which ends the transaction
            // and closes the adapter before the caller sees the result.
            return r;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        } finally {
            database.database.endTransaction();
            database.Close();
        }

    }

    // Get the stored distributor
    public static Distributor Get(Context context) {
        // SELECT * returns columns in table order. The index-based reads below depend on that
        // order and on the table having at least 79 columns.
        String selectQuery = "SELECT * FROM " + Distributor.DATABASE_TABLE;
        DBAdapter database = new DBAdapter(context);
        Distributor distributor = null;
        Cursor cursor = null;

        try {

            database.Open();
            cursor = database.database.rawQuery(selectQuery, null);

            // Only the first row is read, so any extra rows are ignored. If the table is empty or
            // an exception is thrown before this point, distributor stays null and the method
            // returns null.
            if (cursor.moveToFirst()) {
                distributor = new Distributor(context);
                distributor.Guid = cursor.getString(0);
                distributor.Name = cursor.getString(1);
                distributor.LatinName = cursor.getString(2);
                distributor.Number = cursor.getDouble(3);
                distributor.Code = cursor.getString(4);
                distributor.DistributorPassword = cursor.getString(5);
                distributor.SupervisorPassword = cursor.getString(6);
                distributor.License = cursor.getString(7);
                distributor.StoreGuid = cursor.getString(8);
                distributor.MatSortFld = cursor.getString(9);
                distributor.CustSortFld = cursor.getString(10);
                distributor.DefaultPayType = cursor.getInt(11);
                // A column value of 1 gives true, and any other number, including 2 or -1, gives
                // false.
                distributor.CanChangePrice = ((cursor.getInt(12) == 1));
                distributor.VisitPerDay = cursor.getInt(13);
                distributor.ItemDiscType = cursor.getInt(14);
                distributor.AccessByBarcode = (cursor.getInt(15) == 1);
                distributor.UseStockOfCust = cursor.getInt(16);
                distributor.UseShelfShare = cursor.getInt(17);
                distributor.UseActivity = cursor.getInt(18);
                distributor.UseCustTarget = cursor.getInt(19);
                distributor.ShowCustInfo = cursor.getInt(20);
                distributor.ShowQuestionnaire = cursor.getInt(21);
                distributor.ShowBills = cursor.getInt(22);
                distributor.ShowEntries = cursor.getInt(23);
                distributor.ShowRequiredMaterials = cursor.getInt(24);
                distributor.SpecifyOrder = (cursor.getInt(25) == 1);
                distributor.NoOverTakeMaxDebit = (cursor.getInt(26) == 1);
                distributor.OutNegative = (cursor.getInt(27) == 1);
                distributor.ShowTodayRoute = (cursor.getInt(28) == 1);
                distributor.UseCustLastPrice = (cursor.getInt(29) == 1);
                distributor.CustBarcodeHasValidate = (cursor.getInt(30) == 1);
                distributor.CanChangeCustBarcode = (cursor.getInt(31) == 1);
                distributor.ExportSerialNumFlag = cursor.getInt(32);
                distributor.PrintPrice = cursor.getInt(33);
                distributor.CheckBillOffers = (cursor.getInt(34) == 1);
                distributor.CanAddBonus = (cursor.getInt(35) == 1);
                distributor.AddMatByBarcode = (cursor.getInt(36) == 1);
                distributor.CanUpdateOffer = (cursor.getInt(37) == 1);
                distributor.CanAddNewCust = (cursor.getInt(38) == 1);
                distributor.CanUpdateCust = (cursor.getInt(39) == 1);
                distributor.AccessByRFID = (cursor.getInt(40) == 1);
                distributor.IgnoreEmptyVisit = (cursor.getInt(41) == 1);
                distributor.VisitsOutOfRoute = cursor.getInt(42);
                distributor.CanUpdateBill = (cursor.getInt(43) == 1);
                distributor.CanDeleteBill = (cursor.getInt(44) == 1);
                distributor.ExportDetailedCustAcc = (cursor.getInt(45) == 1);
                distributor.EndVisitByBarcode = (cursor.getInt(46) == 1);
                distributor.LastBuNumber = cursor.getInt(47);
                distributor.LastEnNumber = cursor.getInt(48);
                distributor.UploadPassword = cursor.getString(49);
                distributor.OrderBtGuid = cursor.getString(50);
                distributor.OrderTsGuid = cursor.getString(51);
                distributor.OrderMaxBalance = cursor.getDouble(52);
                distributor.OrderPriceType = cursor.getInt(53);
                distributor.OrderAutoGen = (cursor.getInt(54) == 1);
                distributor.OrderCanUpdate = (cursor.getInt(55) == 1);
                distributor.Price1Name = cursor.getString(56);
                distributor.Price2Name = cursor.getString(57);
                distributor.Price3Name = cursor.getString(58);
                distributor.Price4Name = cursor.getString(59);
                distributor.Price5Name = cursor.getString(60);
                distributor.Price6Name = cursor.getString(61);
                distributor.LstPrices = cursor.getInt(62);
                distributor.SyncDate = cursor.getString(63);
                distributor.SyncNumOfDate = cursor.getInt(64);
                distributor.CoverageRouteCount = cursor.getInt(65);
                distributor.UseCustomerPrice = (cursor.getInt(66) == 1);
                distributor.HideEmptyMatInEntryBills = (cursor.getInt(67) == 1);
                distributor.CanUseGPRS = (cursor.getInt(68) == 1);
                distributor.VerificationStore = cursor.getString(69);
                distributor.GPRSTransferType = cursor.getString(70);
                // The column holds a double written by the static save and a float written by the
                // instance save. Both are read back as float.
                distributor.AverageVisitPeriod = cursor.getFloat(71);
                distributor.ShowNearbyCustomersOnly = (cursor.getInt(72) == 1);
                distributor.NewCustomerDefaultPrice = cursor.getInt(73);
                distributor.UserGuid = cursor.getString(74);
                distributor.ResetDaily = cursor.getInt(75);
                distributor.lstNumberSales = cursor.getInt(76);
                distributor.lstNumberSalesReturn = cursor.getInt(77);
                distributor.AutoNewCustToRoute = (cursor.getInt(78) == 1);
                // The binary text of LstPrices from DecimalToBinary is reversed so that index 0
                // holds the last digit and maps to slot 1. If DecimalToBinary gives "110" for 6,
                // the reversed "011" enables slots 2 and 3.
                distributor.ProductPrices = GetProductPrices(context, new StringBuilder(GlobalClass.StaticCore.DecimalToBinary(distributor.LstPrices)).reverse().toString(),
                        distributor.Price1Name, distributor.Price2Name, distributor.Price3Name, distributor.Price4Name, distributor.Price5Name, distributor.Price6Name);
            }

            // The finally block closes the cursor again when it is not null, which also covers the
            // path where an exception skipped this line.
            cursor.close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        } finally {
            if (cursor != null)
                cursor.close();
            database.Close();
        }

        return distributor;
    }

    // Each '1' in LstPrices (reversed binary) enables the price slot at that position
    private static ArrayList<Price> GetProductPrices(Context con, String LstPrices, String Price1Name, String Price2Name,
                                                     String Price3Name, String Price4Name, String Price5Name, String Price6Name) {
        // Checks up to six mask characters in slot order 1 to 6, so the list is ordered by slot
        // number. Each entry starts with price value 0.0. For a mask "101001", slots 1, 3 and 6
        // are added.
        ArrayList<Price> Pri = new ArrayList<>();
        // An empty mask adds nothing and returns an empty list.
        if (!LstPrices.isEmpty()) {
            if (LstPrices.charAt(0) == '1') {
                // A non-empty configured name is used as is. An empty name falls back to the
                // localized string resource for that slot: whole, half, vendor, export, retail and
                // end user for slots 1 to 6.
                if (!Price1Name.equals(""))
                    Pri.add(new Price(1, Price1Name, 0.0));
                else
                    Pri.add(new Price(1, con.getResources().getString(R.string.price_whole), 0.0));
            }
            if (LstPrices.charAt(1) == '1') {
                if (!Price2Name.equals(""))
                    Pri.add(new Price(2, Price2Name, 0.0));
                else
                    Pri.add(new Price(2, con.getResources().getString(R.string.price_half), 0.0));
            }
            if (LstPrices.charAt(2) == '1') {
                if (!Price3Name.equals(""))
                    Pri.add(new Price(3, Price3Name, 0.0));
                else
                    Pri.add(new Price(3, con.getResources().getString(R.string.price_vendor), 0.0));
            }
            if (LstPrices.charAt(3) == '1') {
                if (!Price4Name.equals(""))
                    Pri.add(new Price(4, Price4Name, 0.0));
                else
                    Pri.add(new Price(4, con.getResources().getString(R.string.price_export), 0.0));
            }
            if (LstPrices.charAt(4) == '1') {
                if (!Price5Name.equals(""))
                    Pri.add(new Price(5, Price5Name, 0.0));
                else
                    Pri.add(new Price(5, con.getResources().getString(R.string.price_retail), 0.0));
            }
            if (LstPrices.charAt(5) == '1') {
                if (!Price6Name.equals(""))
                    Pri.add(new Price(6, Price6Name, 0.0));
                else
                    Pri.add(new Price(6, con.getResources().getString(R.string.price_end_user), 0.0));
            }
        }
        return Pri;
    }

    /**
     * Sets GlobalClass.CurrentVisit.State from two facts: whether a visit is active, and whether
     * the current customer's Routes contains today's route day number. Active and in route gives
     * 1, active and out of route gives 2, inactive and in route gives 3, and inactive and out of
     * route gives 0.
     */
    static void checkActivity(Context con) {
        try {
            dayNumber = -1;
            // A null list skips the search, so dayNumber stays -1 and the customer counts as out
            // of route unless Routes literally contains -1.
            ArrayList<RoutDay> routDays = RoutDay.GetRoutDaysList(con);
            if (routDays != null) {
                for (int i = 0; i < routDays.size(); i++) {
                    // Today's Date is formatted to yyyy-MM-dd text and parsed back with the same
                    // pattern, which drops the time of day, so equals compares calendar days only.
                    if (GlobalClass.StaticCore.StringToDate(routDays.get(i).StringDate, "yyyy-MM-dd").equals(GlobalClass.StaticCore.StringToDate(GlobalClass.StaticCore.DateToString(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd"))) {
                        // dayNumber is reset to -1 at the start of each call and is set here only
                        // when a route day falls on today.
                        dayNumber = routDays.get(i).Number;
                        // The first route day that falls on today wins, and later duplicates for
                        // the same date are ignored.
                        break;
                    }
                }
            }
            // Day number 0 is mapped to -1, the same value as no match. A Routes list containing
            // "0" therefore does not place the customer in route.
            if (dayNumber == 0)
                dayNumber = -1;

            if (GlobalClass.activeVisit) {
                // Routes is treated as a comma-separated list of day numbers. The list is wrapped
                // in commas and matched as a whole entry at the start, middle or end of the list.
                // For example, Routes "2,5,7" with dayNumber 5 matches ",5,". A null or empty
                // Routes counts as out of route.
                if (GlobalClass.CurrentCustomer.Routes != null && !GlobalClass.CurrentCustomer.Routes.isEmpty() && isInRoute(GlobalClass.CurrentCustomer.Routes, dayNumber)) {
                    GlobalClass.CurrentVisit.State = 1;
                } else {
                    GlobalClass.CurrentVisit.State = 2;
                }
            } else {
                // The inactive branch uses the same route test as the active branch, so a
                // customer's in-route result is the same whether or not a visit is active.
                if (GlobalClass.CurrentCustomer.Routes != null && !GlobalClass.CurrentCustomer.Routes.isEmpty() && isInRoute(GlobalClass.CurrentCustomer.Routes, dayNumber)) {
                    GlobalClass.CurrentVisit.State = 3;
                } else {
                    GlobalClass.CurrentVisit.State = 0;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null CurrentCustomer or an unparsable date, is reported and
            // logged and not rethrown. State keeps whatever value it had when the exception was
            // thrown.
            GlobalClass.StaticCore.SendRepotEx(e);
            Log.v("Test", "test" + e.getMessage());
            Log.v("Test", "test" + e.getMessage());
        }
    }
    /**
     * Wrapping both sides in commas stops partial matches: ",11,21," does not contain ",1,". The
     * match is exact text, so "2, 5" with a space does not contain ",5,".
     */
    private static boolean isInRoute(String routes, int day) {
        return ("," + routes + ",").contains("," + day + ",");
    }
    //***********************************INSTANCE FUNCTION**********************************************************

    // Save to database
    public boolean SaveInDatabase(Context context) {
        // Inserts this object's fields as a new row, with no transaction and without removing
        // existing rows. Get reads only the first row, so an older row would still be the one
        // returned. ProductPrices is not stored.
        DBAdapter database = new DBAdapter(context);

        try {

            database.Open();
            // Column values come straight from the fields, so null strings are written as SQL NULL
            // rather than rejected.
            ContentValues insert = new ContentValues();
            insert.put(KEY_GUID, this.Guid);
            insert.put(KEY_NAME, this.Name);
            insert.put(KEY_LATIN_NAME, this.LatinName);
            insert.put(KEY_NUMBER, this.Number);
            insert.put(KEY_CODE, this.Code);
            insert.put(KEY_DISTRIBUTOR_PASSWORD, this.DistributorPassword);
            insert.put(KEY_SUPERVISOR_PASSWORD, this.SupervisorPassword);
            insert.put(KEY_LICENSE, this.License);
            insert.put(KEY_STORE_GUID, this.StoreGuid);
            insert.put(KEY_MATERIAL_SORT_FIELD, this.MatSortFld);
            insert.put(KEY_CUSTOMER_SORT_FIELD, this.CustSortFld);
            insert.put(KEY_DEFAULT_PAY_TYPE, this.DefaultPayType);
            insert.put(KEY_CAN_CHANGE_PRICE, this.CanChangePrice);
            insert.put(KEY_VISIT_PERDAY, this.VisitPerDay);
            insert.put(KEY_ITEM_DISCOUNT_TYPE, this.ItemDiscType);
            insert.put(KEY_ACCESS_BY_BARCODE, this.AccessByBarcode);
            insert.put(KEY_USE_STOCK_OF_CUSTOMER, this.UseStockOfCust);
            insert.put(KEY_USE_SHELF_SHARE, this.UseShelfShare);
            insert.put(KEY_USE_ACTIVITY, this.UseActivity);
            insert.put(KEY_USE_CUSTOMER_TARGET, this.UseCustTarget);
            insert.put(KEY_SHOW_CUSTOMER_INFO, this.ShowCustInfo);
            insert.put(KEY_SHOW_QUESTIONNAIRE, this.ShowQuestionnaire);
            insert.put(KEY_SHOW_BILLS, this.ShowBills);
            insert.put(KEY_SHOW_ENTRIES, this.ShowEntries);
            insert.put(KEY_SHOW_REQUIRED_MATERIALS, this.ShowRequiredMaterials);
            insert.put(KEY_SPECIFY_ORDER, this.SpecifyOrder);
            insert.put(KEY_NO_OVER_TAKE_MAX_DEBIT, this.NoOverTakeMaxDebit);
            insert.put(KEY_OUT_NEGATIVE, this.OutNegative);
            insert.put(KEY_SHOW_TODAY_ROUTE, this.ShowTodayRoute);
            insert.put(KEY_USE_CUSTOMER_LAST_PRICE, this.UseCustLastPrice);
            insert.put(KEY_CUSTOMER_BARCODE_HAS_VALIDATE, this.CustBarcodeHasValidate);
            insert.put(KEY_CAN_CHANGE_CUSTOMER_BARCODE, this.CanChangeCustBarcode);
            insert.put(KEY_EXPORT_SERIAL_NUMBER_FLAG, this.ExportSerialNumFlag);
            insert.put(KEY_PRINT_PRICE, this.PrintPrice);
            insert.put(KEY_CHECK_BILL_OFFERS, this.CheckBillOffers);
            insert.put(KEY_CAN_ADD_BONUS, this.CanAddBonus);
            insert.put(KEY_ADD_MATERIAL_BY_BARCODE, this.AddMatByBarcode);
            insert.put(KEY_CAN_UPDATE_OFFER, this.CanUpdateOffer);
            insert.put(KEY_CAN_ADD_NEW_CUSTOMER, this.CanAddNewCust);
            insert.put(KEY_CAN_UPDATE_CUSTOMER, this.CanUpdateCust);
            insert.put(KEY_ACCESS_BY_RFID, this.AccessByRFID);
            insert.put(KEY_IGNORE_EMPTY_VISIT, this.IgnoreEmptyVisit);
            insert.put(KEY_VISITS_OUT_OF_ROUTE, this.VisitsOutOfRoute);
            insert.put(KEY_CAN_UPDATE_BILL, this.CanUpdateBill);
            insert.put(KEY_CAN_DELETE_BILL, this.CanDeleteBill);
            insert.put(KEY_EXPORT_DETAILED_CUSTOMER_ACCOUNT, this.ExportDetailedCustAcc);
            insert.put(KEY_END_VISIT_BY_BARCODE, this.EndVisitByBarcode);
            insert.put(KEY_LAST_BILL_NUMBER, this.LastBuNumber);
            insert.put(KEY_LAST_ENTRY_NUMBER, this.LastEnNumber);
            insert.put(KEY_UPLOAD_PASSWORD, this.UploadPassword);
            insert.put(KEY_ORDER_BILL_TYPE_GUID, this.OrderBtGuid);
            insert.put(KEY_ORDER_TRANSFER_GUID, this.OrderTsGuid);
            insert.put(KEY_ORDER_MAX_BALANCE, this.OrderMaxBalance);
            insert.put(KEY_ORDER_PRICE_TYPE, this.OrderPriceType);
            insert.put(KEY_ORDER_AUTO_GENERATE, this.OrderAutoGen);
            insert.put(KEY_ORDER_CAN_UPDATE, this.OrderCanUpdate);
            insert.put(KEY_PRICE1_NAME, this.Price1Name);
            insert.put(KEY_PRICE2_NAME, this.Price2Name);
            insert.put(KEY_PRICE3_NAME, this.Price3Name);
            insert.put(KEY_PRICE4_NAME, this.Price4Name);
            insert.put(KEY_PRICE5_NAME, this.Price5Name);
            insert.put(KEY_PRICE6_NAME, this.Price6Name);
            insert.put(KEY_LIST_PRICES, this.LstPrices);
            insert.put(KEY_SYNC_DATE, this.SyncDate);
            insert.put(KEY_SYNC_NUMBER_OF_DATE, this.SyncNumOfDate);
            insert.put(KEY_COVERAGE_ROUTE_COUNT, this.CoverageRouteCount);
            insert.put(KEY_USE_CUSTOMER_PRICE, this.UseCustomerPrice);
            insert.put(KEY_HIDE_EMPTY_MATERIAL_IN_ENTRY_BILLS, this.HideEmptyMatInEntryBills);
            insert.put(KEY_CAN_USE_GPRS, this.CanUseGPRS);
            insert.put(KEY_VERIFICATION_STORE, this.VerificationStore);
            insert.put(KEY_GPRS_TRANSFER_TYPE, this.GPRSTransferType);
            insert.put(KEY_AVERAGE_VISIT_PERIOD, this.AverageVisitPeriod);
            insert.put(KEY_SHOW_NEAR_BY_CUSTOMER_ONLY, this.ShowNearbyCustomersOnly);
            insert.put(KEY_NEW_CUSTOMER_DEFULT_PRICE, this.NewCustomerDefaultPrice);
            insert.put(KEY_USER_GUID, this.UserGuid);
            insert.put(KEY_ResetDaily, this.ResetDaily);
            insert.put(KEY_LAST_BU_NUMBER_S, this.lstNumberSales);
            insert.put(KEY_LAST_BU_NUMBER_RS, this.lstNumberSalesReturn);
            insert.put(KEY_Auto_NewCust_To_Route, this.AutoNewCustToRoute);

            database.database.insert(DATABASE_TABLE, null, insert);
            // The adapter is closed here and again in finally, so Close runs on both the success
            // and the exception path.
            database.Close();

            return true;

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        } finally {
            database.Close();
        }
    }

    /**
     * Reads and writes the entry counter on GlobalClass.Distributor_2, not on this instance, and
     * Distributor_2 must be set before the call. The database is updated first and the in-memory
     * value only afterwards, so a failed update leaves Distributor_2 at the old number. For
     * example, LastEnNumber 41 becomes 42 in every row and then in memory.
     */
    public void updateLastEnNumbers(Context context) {
        DBAdapter DATABASE = new DBAdapter(context);
        try {
            int tempEntryNumber = GlobalClass.Distributor_2.LastEnNumber + 1;
            ContentValues entry = new ContentValues();
            entry.put(KEY_LAST_ENTRY_NUMBER, tempEntryNumber);
            DATABASE.Open();
            // An empty where clause adds no WHERE, so every row of the table receives the new
            // value.
            DATABASE.database.update(Distributor.DATABASE_TABLE, entry, "", null);
            DATABASE.Close();
            GlobalClass.Distributor_2.LastEnNumber = tempEntryNumber;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            DATABASE.Close();
        }
    }

    /**
     * Proposes LastBuNumber + 1 and, if a stored bill already uses that number, moves to one past
     * the last element of the list from BillHeader.GetBillsnumberList. For example, LastBuNumber 9
     * with the list [8, 10, 12] finds 10 taken and stores 12 + 1 = 13. The table is written before
     * Distributor_2 is updated.
     */
    public void updateLastBuNumbers(Context context) {
        DBAdapter DATABASE = new DBAdapter(context);
        try {
            ArrayList<Integer> billsNumberList = BillHeader.GetBillsnumberList(context);
            int tempBillNumber = GlobalClass.Distributor_2.LastBuNumber + 1;
            if (billsNumberList.contains(tempBillNumber))
                tempBillNumber = billsNumberList.get(billsNumberList.size() - 1) + 1;
            ContentValues bill = new ContentValues();
            bill.put(KEY_LAST_BILL_NUMBER, tempBillNumber);
            DATABASE.Open();
            DATABASE.database.update(Distributor.DATABASE_TABLE, bill, "", null);
            DATABASE.Close();
            GlobalClass.Distributor_2.LastBuNumber = tempBillNumber;
        } catch (Exception e) {
            // Unlike the sibling update methods, this catch only prints the exception and does not
            // pass it to SendRepotEx.
            e.printStackTrace();
        } finally {
            DATABASE.Close();
        }
    }

    /**
     * Lowers the out-of-route allowance by one in every row and then on Distributor_2. No lower
     * bound is applied, so 0 becomes -1.
     */
    public void updateVisitsOutOfRoute(Context context) {
        DBAdapter DATABASE = new DBAdapter(context);
        try {
            int tempVisitsOutOfRoute = GlobalClass.Distributor_2.VisitsOutOfRoute;
            ContentValues bill = new ContentValues();
            bill.put(KEY_VISITS_OUT_OF_ROUTE, tempVisitsOutOfRoute - 1);
            DATABASE.Open();
            DATABASE.database.update(Distributor.DATABASE_TABLE, bill, "", null);
            DATABASE.Close();
            GlobalClass.Distributor_2.VisitsOutOfRoute = tempVisitsOutOfRoute - 1;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            DATABASE.Close();
        }
    }

    /**
     * Follows the same decrement pattern for VisitPerDay. For example, 5 becomes 4 in the table
     * and then in Distributor_2, with no floor at zero.
     */
    public void updateVisitsPerDay(Context context) {
        DBAdapter DATABASE = new DBAdapter(context);
        try {
            int VisitPerDay = GlobalClass.Distributor_2.VisitPerDay;
            ContentValues entry = new ContentValues();
            entry.put(KEY_VISIT_PERDAY, VisitPerDay - 1);
            DATABASE.Open();
            DATABASE.database.update(Distributor.DATABASE_TABLE, entry, "", null);
            DATABASE.Close();
            GlobalClass.Distributor_2.VisitPerDay = VisitPerDay - 1;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            DATABASE.Close();
        }
    }

    /**
     * Returns Name when the default locale language is "ar" or LatinName is null or empty, and
     * LatinName otherwise. With an English locale and LatinName "", Name is returned. An exception
     * also falls back to Name.
     */
    public String getName() {

        try {
            if (Locale.getDefault().getLanguage().equals("ar") || this.LatinName == null || this.LatinName.isEmpty())
                return this.Name;
            else
                return this.LatinName;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return this.Name;
        }
    }

    /**
     * Maps ResetDaily 0, 1 and 2 to the three numbering modes in declaration order. Any other
     * value leaves type null, so callers have to handle a null result.
     */
    public TypeOfSortNumberBill GetTypeOfNumberingBill() {
        TypeOfSortNumberBill type = null;
        switch (this.ResetDaily) {
            case 0:
                type = TypeOfSortNumberBill.numberingForEveryType;
                break;
            case 1:
                type = TypeOfSortNumberBill.numberingByMaxNumber;
                break;
            case 2:
                type = TypeOfSortNumberBill.numberingForAllType;
                break;
        }
        return type;
    }

    /**
     * Increments the sales counter when isSales is true, or the sales-return counter otherwise, on
     * Distributor_2. It writes the new value to every row and returns it. For example,
     * lstNumberSales 7 with isSales true returns 8.
     */
    public int GetNewNumberAllTypeSales(Context context, boolean isSales) {
        DBAdapter DATABASE = new DBAdapter(context);
        // Returned unchanged as 1 if an exception is thrown before either branch assigns a new
        // value, for example when Distributor_2 is null.
        int newValueNumber = 1;
        ContentValues entry = new ContentValues();

        try {
            // The in-memory counter is advanced before the database write, unlike the update
            // methods above. A failed write therefore still leaves Distributor_2 advanced and
            // still returns the new number.
            if (isSales) {
                newValueNumber = 1 + GlobalClass.Distributor_2.lstNumberSales;
                entry.put(KEY_LAST_BU_NUMBER_S, newValueNumber);
                GlobalClass.Distributor_2.lstNumberSales = newValueNumber;
            } else {
                newValueNumber = 1 + GlobalClass.Distributor_2.lstNumberSalesReturn;
                entry.put(KEY_LAST_BU_NUMBER_RS, newValueNumber);
                GlobalClass.Distributor_2.lstNumberSalesReturn = newValueNumber;
            }
            DATABASE.Open();
            DATABASE.database.update(Distributor.DATABASE_TABLE, entry, "", null);
            DATABASE.Close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            DATABASE.Close();
        }
        return newValueNumber;
    }

    /**
     * Writes this instance's own lstNumberSales or lstNumberSalesReturn back to every row, not
     * Distributor_2's, and changes no counter in memory. If this object still holds 7 while
     * Distributor_2 has reached 8, the column returns to 7.
     */
    public void DeleteNumberAllTypeSales(Context context, boolean isSales) {
        DBAdapter DATABASE = new DBAdapter(context);
        ContentValues entry = new ContentValues();

        try {
            if (isSales) {
                entry.put(KEY_LAST_BU_NUMBER_S, lstNumberSales);
            } else {
                entry.put(KEY_LAST_BU_NUMBER_RS, lstNumberSalesReturn);
            }
            DATABASE.Open();
            DATABASE.database.update(Distributor.DATABASE_TABLE, entry, "", null);
            DATABASE.Close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            DATABASE.Close();
        }
    }

    /**
     * Values returned by GetTypeOfNumberingBill for ResetDaily 0, 1 and 2 respectively. Reordering
     * the constants does not change that mapping, because the switch names each constant
     * explicitly.
     */
    public enum TypeOfSortNumberBill {
        numberingForEveryType,
        numberingByMaxNumber,
        numberingForAllType
    }
}
