/*
 * Creates, opens and migrates the app's single SQLite database through one SQLiteOpenHelper that
 * every DBAdapter shares. The first adapter builds the helper. Open or ExecuteSQL then asks it for
 * a writable database, and the helper runs onCreate on a missing file or onUpgrade when the stored
 * version is below DATABASE_VERSION. onCreate writes the whole current schema in one pass.
 * onUpgrade brings an older file to the same shape through repeatable steps, so the two must
 * describe the same columns. Close releases the helper's connection.
 */
package com.soltenix.ameendistribution.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Material.MaterialLastPrice;

import java.util.Date;

/**
 * Holds no per-instance database state besides the context. The opened database and the helper are
 * static, so every instance reads and writes the same two fields.
 */
public class DBAdapter {
	public static final String DATABASE_NAME = "DistributionData.db";
	/**
	 * Computed once, when the class is first loaded: everything before the last dot of
	 * DATABASE_NAME, an underscore, the current date as yyyy-MM-dd, then _backup.db. That gives
	 * DistributionData_YYYY-MM-DD_backup.db, and the date stays the one from class loading for the
	 * life of the process. The colon replacement runs over the whole string, so the resulting name
	 * holds no colon.
	 */
	public static final String DATABASE_BACKUP_NAME = (DATABASE_NAME.substring(0, DATABASE_NAME.lastIndexOf(".")) + "_"+ GlobalClass.StaticCore.DateToString(new Date(), "yyyy-MM-dd") + "_backup.db").replace(":", "_");
	/**
	 * SQLiteOpenHelper stores this number in the database file. Raising it makes the next open of
	 * an existing file call onUpgrade with the old and new numbers. A fresh file goes straight to
	 * onCreate and is stamped with this value.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * Public and static, so callers anywhere can use it after Open. It holds whatever the last
	 * Open or ExecuteSQL call obtained and stays null until one of them runs.
	 */
	public static SQLiteDatabase database = null;
	/**
	 * Kept per instance, but only the first instance's context ever reaches the shared helper.
	 */
	final Context context;
	/**
	 * Created by the first constructor and then reused by every later instance, so all adapters
	 * share one helper and the connection it caches.
	 */
	private static DatabaseHelper databaseHelper = null;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		// The null check keeps a single helper for the process, so a later adapter built with a
		// different context does not replace it.
		if(databaseHelper == null) {
			databaseHelper = new DatabaseHelper(this.context);
		}
	}

	/**
	 * The first call in a process is where the file is created or upgraded, because
	 * getWritableDatabase runs onCreate or onUpgrade before it returns. A failing upgrade step
	 * therefore surfaces here as an exception. Returning this lets a caller write new
	 * DBAdapter(ctx).Open() as one expression.
	 */
	public DBAdapter Open() throws SQLException {
		// Once the database is open, getWritableDatabase hands back the helper's cached instance,
		// so repeated Open calls do not reopen the file.
		database = databaseHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Runs one statement that returns no rows, such as INSERT, UPDATE, DELETE or DDL, through
	 * execSQL. Before that, it replaces the static database field with the helper's writable
	 * database. If execSQL throws, the exception reaches the caller and the close on the following
	 * line does not run.
	 */
	public void ExecuteSQL(String sql) {
		database = databaseHelper.getWritableDatabase();
		database.execSQL(sql);
		database.close();
	}

	/**
	 * Closes through the helper, which closes the database it holds if one is open. A later Open
	 * gets a fresh one from the same helper.
	 */
	public void Close() {
		databaseHelper.close();
	}

	/**
	 * An inner, non-static class, so the helper keeps a reference to the DBAdapter that created
	 * it, which is always the first one.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		private DatabaseHelper(Context context) {
			// Null selects the default cursor factory. The file name and version come from the
			// outer class's constants.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * SQLiteOpenHelper calls this only when the database file does not exist yet, and runs it
		 * inside a transaction. The scripts describe the full version-4 schema, including every
		 * column and table that onUpgrade adds, so a new column must be written both here and as
		 * an upgrade step. Only the distributor, customer and material last price tables declare
		 * Guid as PRIMARY KEY; every other table accepts rows with duplicate Guids. None of the
		 * columns that onUpgrade adds carry a DEFAULT here, so on a fresh install a row inserted
		 * without them stores NULL, where an upgraded file stores the step's default.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// region { CREATE_TABLE_SCRIPTS

			// distributor create table script
			final String CREATE_DISTRIBUTOR_TABLE_SCRIPT = "CREATE TABLE "
					+ Distributor.DATABASE_TABLE + " (Guid TEXT PRIMARY KEY, Name TEXT, LatinName TEXT, Number REAL, "
					+ "Code TEXT, DistributorPassword TEXT, SupervisorPassword TEXT, License TEXT,"
					+ " StoreGuid TEXT, MatSortFld TEXT, CustSortFld TEXT, DefaultPayType INTEGER, "
					+ "CanChangePrice INTEGER, VisitPerDay INTEGER, ItemDiscType INTEGER,"
					+ " AccessByBarcode INTEGER, UseStockOfCust INTEGER, UseShelfShare INTEGER, UseActivity INTEGER, "
					+ "UseCustTarget INTEGER, ShowCustInfo INTEGER, ShowQuestionnaire INTEGER,"
					+ " ShowBills INTEGER, ShowEntries INTEGER,  ShowRequiredMaterials INTEGER, SpecifyOrder INTEGER,"
					+ " NoOverTakeMaxDebit INTEGER, OutNegative INTEGER, ShowTodayRoute INTEGER, UseCustLastPrice INTEGER,"
					+ " CustBarcodeHasValidate INTEGER, CanChangeCustBarcode INTEGER, ExportSerialNumFlag INTEGER, "
					+ "PrintPrice INTEGER, CheckBillOffers INTEGER, CanAddBonus INTEGER,"
					+ " AddMatByBarcode INTEGER, CanUpdateOffer INTEGER, CanAddNewCust INTEGER, CanUpdateCust INTEGER, "
					+ "AccessByRFID INTEGER, IgnoreEmptyVisit INTEGER, VisitsOutOfRoute INTEGER,"
					+ " CanUpdateBill INTEGER, CanDeleteBill INTEGER, ExportDetailedCustAcc INTEGER,"
					+ " EndVisitByBarcode INTEGER, LastBuNumber INTEGER,"
					+ " LastEnNumber INTEGER, UploadPassword TEXT, OrderBtGuid TEXT, OrderTsGuid TEXT, OrderMaxBalance REAL, "
					+ "OrderPriceType INTEGER, OrderAutoGen INTEGER, OrderCanUpdate INTEGER, Price1Name TEXT, Price2Name TEXT, Price3Name TEXT, "
					+ "Price4Name TEXT, Price5Name TEXT, Price6Name TEXT, LstPrices INTEGER, SyncDate TEXT, "
					+ "SyncNumOfDate INTEGER, CoverageRouteCount INTEGER, UseCustomerPrice INTEGER, HideEmptyMatInEntryBills INTEGER, CanUseGPRS INTEGER,VerificationStore TEXT, GPRSTransferType TEXT,AverageVisitPeriod REAL,ShowNearbyCustomersOnly INTEGER,NewCustomerDefaultPrice INTEGER,UserGuid TEXT,ResetDaily INTEGER, LastSalesNumber INTEGER, LastReturnNumber INTEGER, AutoNewCustToRoute INTEGER );";

			// Guid is the primary key, so inserting a second customer with the same Guid fails
			// unless the insert names a conflict rule. CustomerDuePayments at the end is the
			// column the first upgrade step adds.
			final String CREATE_CUSTOMERS_TABLE_SCRIPT = "CREATE TABLE " + Customer.DATABASE_TABLE
					+ " (Guid TEXT PRIMARY KEY, Name TEXT, LatinName TEXT, "
					+ "BarCode TEXT, Balance REAL, InBalance REAL, OutBalance REAL, Area TEXT, Street TEXT, InRoute INTEGER, OrderInRoute INTEGER,"
					+ " TargetFromDate TEXT, TargetToDate TEXT, Target REAL, Realized REAL, LastVisit TEXT,"
					+ " MaxDebt REAL, CustomerTypeGuid TEXT, TradeChannelGuid TEXT, PersonalName TEXT, ContractNum TEXT, Contracted INTEGER,"
					+ " RouteTime TEXT, SortID INTEGER, StoreGuid TEXT, Notes TEXT, AroundBalance REAL,"
					+ " LastBuDate TEXT, LastBuTotal REAL, LastBuFirstPay REAL, LastEnDate TEXT, LastEnTotal REAL, "
					+ "CustomerGuid TEXT, AccountGuid TEXT, CustomerType TEXT, TradeChannel TEXT, "
					+ "DefaultPrice INTEGER, Mobile TEXT, Phone TEXT, Promotions TEXT, Discounts TEXT, "
					+ "Routes TEXT, Hiden INTEGER, PayTypeTerm INTEGER, PayTermsDays INTEGER,"
					+ " HasBillsMustBePaid INTEGER, TaxCode INTEGER, Latitude REAL, Longtude REAL, LastVisitType TEXT,Synced INTEGER, IsNewCustomer INTEGER, "
					+ "Address TEXT, pager TEXT, Phone2 TEXT, ZipCode TEXT, TaxNumber TEXT, LocationName TEXT, LocationLatinName TEXT, CustomerDuePayments REAL );";

			// A single Date column with no key, so the same date can be stored more than once.
			final String CREATE_DIST_CALENDAR_TABLE_SCRIPT = "CREATE TABLE "
					+ DistCalendar.DATABASE_TABLE + " (Date TEXT );";

			// Name and Value pairs with no key or uniqueness rule, so two rows with the same Name
			// can sit side by side.
			final String CREATE_DIST_AMEEN_OPTION_TABLE_SCRIPT = "CREATE TABLE "
					+ AmeenOption.DATABASE_TABLE + " (Name TEXT, Value TEXT );";

			final String CREATE_ROUT_DAYS_TABLE_SCRIPT = "CREATE TABLE "
					+ RoutDay.DATABASE_TABLE + " (Number INTEGER, Date TEXT, StringDate TEXT );";

			final String CREATE_DISTRIBUTION_CHANNEL_TABLE_SCRIPT = "CREATE TABLE "
					+ DistributionChannel.DATABASE_TABLE
					+ " (Number REAL, Guid TEXT, Code TEXT, Name TEXT, LatinName TEXT);";

			final String CREATE_CUSTOMER_TYPE_TABLE_SCRIPT = "CREATE TABLE "
					+ CustomerType.DATABASE_TABLE
					+ " (Number REAL, Guid TEXT, Code TEXT, Name TEXT, LatinName TEXT, PossibilityItemDisc INTEGER, PayTypeCashOnly INTEGER);";

			final String CREATE_PRODUCT_GROUP_TABLE_SCRIPT = "CREATE TABLE "
					+ ProductGroup.DATABASE_TABLE +
					" (Guid TEXT, ParentGuid TEXT, Name TEXT, LatinName TEXT, HasMats INTEGER, Level INTEGER, GroupGuid TEXT, AllChildMatsIsEmpty INTEGER );";

			// CurrencyGUID and CurrencyValue at the end of the list are the two columns the
			// upgrade adds to this table.
			final String CREATE_PRODUCT_TABLE_SCRIPT = "CREATE TABLE "
					+ Product.DATABASE_TABLE
					+ " (Guid TEXT, GroupGuid TEXT, Code TEXT, Name TEXT, LatinName TEXT, Quantity REAL, InQuantity REAL,OutQuantity REAL,"
					+ "Barcode TEXT, Barcode2 TEXT, Barcode3 TEXT, Unity TEXT, Unit2 TEXT, Unit3 TEXT, Price1 REAL, Price2 REAL, Price3 REAL, Price4 REAL, Price5 REAL,"
					+ " Price6 REAL, Price1Unit2 REAL, Price2Unit2 REAL, Price3Unit2 REAL, Price4Unit2 REAL, Price5Unit2 REAL,"
					+ " Price6Unit2 REAL, Price1Unit3 REAL, Price2Unit3 REAL, Price3Unit3 REAL, Price4Unit3 REAL, Price5Unit3 REAL,"
					+ " Price6Unit3 REAL, Unit2Fact REAL, Unit3Fact REAL, DefaultUnit INTEGER, SNFlag INTEGER, ForceInSN INTEGER,"
					+ " ForceOutSN INTEGER, MaterialTemplateGuid TEXT, MaterialGuid TEXT,"
					+ " OrderQuantity REAL, OrderUnity INTEGER, BonusOne REAL, Bonus REAL, VAT REAL, Promotions TEXT, Discounts TEXT,"
					+ " Hidden INTEGER, PicturePath TEXT,CurrencyGUID TEXT, CurrencyValue REAL);";

			final String CREATE_TRIP_TABLE_SCRIPT = "CREATE TABLE "
					+ Trip.DATABASE_TABLE
					+ " (Number REAL, Guid TEXT, Date TEXT, VanGuid TEXT, VisitReq INTEGER, State INTEGER);";

			final String CREATE_VISIT_TABLE_SCRIPT = "CREATE TABLE "
					+ Visit.DATABASE_TABLE
					+ " (Number REAL, Guid TEXT, TripGuid TEXT, CustomerGuid TEXT,"
					+ " StartTime TEXT, FinishTime TEXT, State INTEGER, EntryStockOfCust INTEGER, "
					+ "EntryVisibility INTEGER, UseCustBarcode INTEGER, UseCustGPSLocation INTEGER, Synced INTEGER);";

			final String CREATE_BILL_TYPES_TABLE_SCRIPT = "CREATE TABLE "
					+ BillType.DATABASE_TABLE
					+ " (Guid TEXT, SortNum INTEGER, Name TEXT, LatinName TEXT, Abbrev TEXT, BillType INTEGER, DefPrice INTEGER,"
					+ " bIsInput INTEGER, bIsOutput INTEGER, bPrintReceipt INTEGER, bNoEntry INTEGER, bNoPost INTEGER,"
					+ " Type INTEGER, StoreGuid TEXT, btGuid TEXT, VatSystem INTEGER, UseSalesTax INTEGER,"
					+ " CalcTaxBeforeDiscount INTEGER, CalcTaxBeforeExtra INTEGER, ApplyTaxOnGifts INTEGER, IncludeTTCDiffOnSales INTEGER,"
					+ " PayTerms INTEGER, PayTermsDays INTEGER, bCashBill INTEGER, LastBuNumber INTEGER );";

			// The column names come from constants on SalesTax. Renaming a constant renames the
			// column on new installs only, because onUpgrade leaves this table alone on existing
			// files.
			final String CREATE_SALES_TAXES_TABLE_SCRIPT = "CREATE TABLE "
					+ SalesTax.DATABASE_TABLE
					+ " ("
					+ SalesTax.KEY_SORT_NUM + " INTEGER, "
					+ SalesTax.KEY_GUID+" TEXT, "
					+ SalesTax.KEY_Bill_Type_Guid+" TEXT, "
					+ SalesTax.KEY_NAME+" TEXT, "
					+ SalesTax.KEY_Value_Type+" INTEGER, "
					+ SalesTax.KEY_Value+" REAL, "
					+ SalesTax.KEY_Account_Guid+" TEXT, "
					+ SalesTax.KEY_Tax_Type+" INTEGER );";

			// BillNumber, CurrencyGUID, CurrencyValue, CurrentBalance and PreviousBalance near the
			// end are the columns the upgrade steps add to this table.
			final String CREATE_BILL_HEADER_TABLE_SCRIPT = "CREATE TABLE "
					+ BillHeader.DATABASE_TABLE
					+ " (Guid TEXT, TypeGuid TEXT, Number INTEGER, CustomerGuid TEXT, Date TEXT,"
					+ " Notes TEXT, Total REAL, TotalDisc REAL, AroundDisc REAL, TotalItemDisc REAL, TotalExtra REAL, PayType INTEGER,"
					+ " FirstPay REAL, Deleted INTEGER, Posted INTEGER, VisitGuid TEXT, "
					+ "StoreGuid TEXT, IsSync INTEGER, IsOrder INTEGER, VAT TEXT, CurNumber TEXT, CurVal TEXT, Signature BLOB,BillNumber INTEGER, "
					+ "CurrencyGUID TEXT, CurrencyValue REAL,CurrentBalance REAL,PreviousBalance REAL);";

			final String CREATE_BILL_ITEMS_TABLE_SCRIPT = "CREATE TABLE "
					+ BillItem.DATABASE_TABLE
					+ " (Guid TEXT, ParentGuid TEXT, MatGuid TEXT, Number INTEGER, Qty REAL, BonusQty REAL,"
					+ " Unity INTEGER, BonusUnity INTEGER, Price REAL, Discount REAL, Extra REAL, Notes TEXT, ProNumber INTEGER,"
					+ " ProType INTEGER, VAT REAL,VATRatio REAL,PrintPrice REAL, TotalDiscountPercent REAL, TotalExtraPercent REAL);";

			// There is no key, so the schema allows several rows for the same MatGuid and
			// StoreGuid pair.
			final String CREATE_MATERIAL_STOCK_TABLE_SCRIPT = "CREATE TABLE " + MaterialStock.DATABASE_TABLE 
					+ " (Guid TEXT, MatGuid TEXT, StoreGuid TEXT, Qty REAL, InQty REAL, OutQty REAL );";

			final String CREATE_ENTRY_TYPES_TABLE_SCRIPT = "CREATE TABLE " + EntryType.DATABASE_TABLE
					+ " (Guid TEXT, SortNum INTEGER, Name TEXT, Abbrev TEXT,"
					+ " EntryType INTEGER, FldDebit INTEGER, FldCredit INTEGER, etGuid TEXT, LatinName TEXT );";

			final String CREATE_ENTRY_TABLE_SCRIPT = "CREATE TABLE " + Entry.DATABASE_TABLE
					+ " (Guid TEXT, TripGuid TEXT, TypeGuid TEXT, ParentGuid TEXT, Number INTEGER,"
					+ " CustomerGuid TEXT, Date TEXT, Notes TEXT, Debit REAL, Credit REAL,"
					+ " Deleted INTEGER, VisitGuid TEXT, IsSync INTEGER, CurrencyGuid TEXT, CurrencyVal REAL, Signature BLOB );";

			final String CREATE_DISCOUNTS_TABLE_SCRIPT = "CREATE TABLE " + Discounts.DATABASE_TABLE
					+ " (Number INTEGER, Guid TEXT, Code TEXT, Name TEXT, LatinName TEXT, GivingType INTEGER,"
					+ " CalcType INTEGER, Percent REAL, Value REAL, CondValue REAL, AccountGUID TEXT, StartDate TEXT,"
					+ " EndDate TEXT, MatGuid TEXT, OneTime INTEGER, ChangeVal INTEGER, Security INTEGER, CondValueTo REAL,"
					+ " GroupGuid TEXT, MatTemplateGuid TEXT, CustCondGUID TEXT,"
					+ " branchMask INTEGER, DiscForItems INTEGER, MatCondGUID TEXT, AroundType INTEGER,"
					+ "CustomValue REAL, CustomPercent REAL, CalcedValue REAL, CalcedPercent REAL);";

			final String CREATE_DISCOUNTS_DETELS_TABLE_SCRIPT = "CREATE TABLE " + DiscountDetails.DATABASE_TABLE
					+ " (Guid TEXT, DiscGUID TEXT, MatGUID TEXT, MatTemplateGuid TEXT );";

			final String CREATE_CUSTOMER_TYPE_FOR_DISCOUNTS_DETELS_TABLE_SCRIPT = "CREATE TABLE " + CustomerTypeForDiscountAndPromotions.DATABASE_TABLE
					+ " (Guid TEXT, ParentGuid TEXT, Number INTEGER,ObjectGuid TEXT, ObjectType INTEGER);";

			final String CREATE_DEST_DEVICE_DI_TABLE_SCRIPT = "CREATE TABLE " + BillDiscount.DATABASE_TABLE
					+ " (Guid TEXT, ParentGuid TEXT, DiscountGuid TEXT, Number INTEGER,"
					+ "Value REAL, Notes TEXT, Custom_VALUE REAL, Percent REAL, isChange INTEGER );";

			final String CREATE_PROMOTION_TABLE_SCRIPT = "CREATE TABLE " + Promotion.DATABASE_TABLE
					+ " (Guid TEXT, ProGuid TEXT, Name TEXT, StartDate TEXT, EndDate TEXT, CondQty REAL,"
					+ " FreeQty REAL, ProBudget INTEGER, ProQty INTEGER, ProNumber INTEGER,"
					+ " CondType INTEGER, FreeType INTEGER, ChkExactlyQty INTEGER, ImagePath TEXT, CondUnity INTEGER, FreeUnity INTEGER );";

			final String CREATE_PROMOTION_BUDGET_TABLE_SCRIPT = "CREATE TABLE " + PromotionsBudget.DATABASE_TABLE
					+ " (Guid TEXT, ProGuid TEXT, ProQty INTEGER, ProSyn INTEGER );";

			final String CREATE_PROMOTION_DETAIL_TABLE_SCRIPT = "CREATE TABLE " + PromotionsDetails.DATABASE_TABLE
					+ " (Guid TEXT, ParentGuid TEXT, ProductOrGroupGuid TEXT, Qty INTEGER, Type INTEGER, Unity INTEGER );";

			final String CREATE_STATEMENT_TABLE_SCRIPT = "CREATE TABLE " + Statement.DATABASE_TABLE
					+ " (Guid TEXT, CustGuid TEXT, Debit REAL, Credit REAL, "
					+ "date TEXT, Note TEXT, LineType INTEGER, Qty REAL, Unit TEXT, Price REAL, ItemNumber TEXT );";

			final String CREATE_CURRENCY_TABLE_SCRIPT = "CREATE TABLE " + Currency.DATABASE_TABLE
					+ " (Guid TEXT, Name TEXT, Code TEXT, CurrencyVal REAL,"
					+ " PartPrecision INTEGER, PartName TEXT, LatinName TEXT, LatinPartName REAL );";

			final String CREATE_EXPENSES_TABLE_SCRIPT = "CREATE TABLE " + Expenses.DATABASE_TABLE
					+ " (Number INTEGER, Guid TEXT, Name TEXT, LatinName TEXT, Code TEXT, AccountGuid TEXT, EntryTypeGuid TEXT);";

			final String CREATE_UNSALES_AND_ACTIVITIES_TABLE_SCRIPT = "CREATE TABLE "
					+ UnsaleAndActivity.DATABASE_TABLE
					+ " (Guid TEXT, Number REAL, Name TEXT, Used INTEGER, Type INTEGER, Synced INTEGER);";

			final String CREATE_MAT_TEMPLATES_TABLE_SCRIPT = "CREATE TABLE "
					+ MatTemplate.DATABASE_TABLE
					+ " (Guid TEXT, Number INTEGER, Name TEXT, GroupGuid TEXT);";

			final String CREATE_DIST_COMPANIES_TABLE_SCRIPT = "CREATE TABLE "
					+ DistCompany.DATABASE_TABLE
					+ " (Guid TEXT, Number INTEGER, Name TEXT );";

			final String CREATE_SHELVE_SHARE_TABLE_SCRIPT = "CREATE TABLE "
					+ ShelveShare.DATABASE_TABLE
					+ " (Guid TEXT, Number REAL, CustomerGuid TEXT, GroupGuid TEXT,"
					+ " Date TEXT, Visibility REAL, CompanyGuid TEXT, VisitGuid TEXT,"
					+ " Synced INTEGER);";

			final String CREATE_QUESTIONNAIRE_TABLE_SCRIPT = "CREATE TABLE "
					+ Questionnaire.DATABASE_TABLE
					+ " (Guid TEXT, Number INTEGER, Code TEXT, Name TEXT,"
					+ " StartDate TEXT, EndDate TEXT);";

			final String CREATE_QUESTIONNAIRE_QUESTION_TABLE_SCRIPT = "CREATE TABLE "
					+ QuestionnaireQuestion.DATABASE_TABLE
					+ " (Guid TEXT, Number INTEGER, ParentGuid TEXT, Text TEXT,"
					+ " Type INTEGER);";

			final String CREATE_QUESTIONNAIRE_QUESTION_CHOICE_TABLE_SCRIPT = "CREATE TABLE "
					+ QuestionnaireQuestionChoice.DATABASE_TABLE
					+ " (Guid TEXT, Number INTEGER, ParentGuid TEXT, Choice TEXT);";

			final String CREATE_QUESTIONNAIRE_QUESTION_ANSWER_TABLE_SCRIPT = "CREATE TABLE "
					+ QuestionnaireQuestionAnswer.DATABASE_TABLE
					+ " (Guid TEXT, QuestionGuid TEXT, CustomerGuid TEXT,"
					+ " Answer TEXT, VisitGuid TEXT, Synced INTEGER);";

			final String CREATE_STORES_TABLE_SCRIPT = "CREATE TABLE " + Store.DATABASE_TABLE
					+ " (Guid TEXT, ParentGuid TEXT, CustGuid TEXT,"
					+ " Name TEXT, LatinName TEXT, stGuid TEXT);";

			final String CREATE_ACCOUNTING_PERIOD_TABLE_SCRIPT = "CREATE TABLE "
					+ AccountingPeriod.DATABASE_TABLE
					+ " (Guid TEXT, ParentGuid TEXT, Name TEXT, LatinName TEXT,"
					+ " StartDate TEXT, EndDate TEXT);";

			final String CREATE_DISTRIBUTOR_TARGET_TABLE_SCRIPT = "CREATE TABLE "
					+ DistributorTarget.DATABASE_TABLE
					+ " (Guid TEXT, PeriodGuid TEXT, MatGuid TEXT, Unit INTEGER, Target REAL, AverageSales REAL);";

			final String CREATE_CUSTOMER_TARGET_TABLE_SCRIPT = "CREATE TABLE "
					+ CustomerTarget.DATABASE_TABLE
					+ " (Guid TEXT, PeriodGuid TEXT, CustGuid TEXT, MatGuid TEXT,"
					+ " CustTarget REAL, Unit INTEGER, AverageSales REAL);";

			final String CREATE_CUSTOMER_STOCK_TABLE_SCRIPT = "CREATE TABLE "
					+ CustomerStockItem.DATABASE_TABLE
					+ " (Guid TEXT, CustomerGuid TEXT, MatGuid TEXT, NewDate TEXT,"
					+ " NewQty REAL, VisitGuid TEXT, Unity INTEGER, Notes TEXT, IsSync INTEGER);";

			final String CREATE_VISIT_DETAILS_TABLE_SCRIPT = "CREATE TABLE "
					+ VisitDetail.DATABASE_TABLE + " (Guid TEXT, VisitGuid TEXT,"
					+ " Type INTEGER, ObjectGuid TEXT, Flag INTEGER,"
					+ " CustNotes TEXT, DistNotes TEXT, Synced INTEGER);";

			final String CREATE_CHECK_TYPES_TABLE_SCRIPT = "CREATE TABLE "
					+ ChequeType.DATABASE_TABLE
					+ " (Guid TEXT, Name TEXT, LatinName TEXT);";

			final String CREATE_BANK_TABLE_SCRIPT = "CREATE TABLE "
					+ Bank.DATABASE_TABLE + " (Guid TEXT, Name TEXT, LatinName TEXT);";


			final String CREATE_SerialNumber_TABLE_SCRIPT = "CREATE TABLE " + SerialNumber.DATABASE_TABLE
					+ " (Guid TEXT, SN TEXT, MatGUID TEXT,Qty INTEGER );";

			final String CREATE_SerialNumberTansaction_TABLE_SCRIPT = "CREATE TABLE " + SerialNumberTransaction.DATABASE_TABLE
					+ " (Guid TEXT, Item INTEGER, BiGuid TEXT,StGuid TEXT,ParentGuid TEXT,BuGuid TEXT,IsSync INTEGER ,BillType INTEGER);";

			// SQLite type names are case-insensitive, so Text here gives the same TEXT affinity as
			// TEXT elsewhere.
			final String CREATE_SerialNumberSN_TABLE_SCRIPT = "CREATE TABLE " + SN_serialNumber.DATABASE_TABLE
					+ " (Guid TEXT, Item INTEGER, SN TEXT,InGuid TEXT,OutGuid TEXT,Note TEXT," +
					"mtGuid Text ,DistributorGuid Text ,IsSync INTEGER ,Qty INTEGER);";

			final String CREATE_SerialNumberRerturn_TABLE_SCRIPT = "CREATE TABLE " + SerialNumberReturn.DATABASE_TABLE
					+ " (Guid TEXT, StGuid TEXT, CuGuid TEXT,SerialGUID TEXT,SN TEXT,MatGUID TEXT,Date TEXT );";

			// Like the sales tax table, this one is built from key constants on LocationData, so
			// its column names follow those constants on new installs.
			final String CREATE_LOCATION_TABLE_SCRIPT = "CREATE TABLE "
					+ LocationData.DATABASE_TABLE + " ("
					+ LocationData.KEY_GUID + " TEXT, "
					+ LocationData.KEY_DISTRIBUTORGUID +  " INTEGER, "
					+ LocationData.KEY_LAT + " REAL, "
					+ LocationData.KEY_LON + " REAL, "
					+ LocationData.KEY_DATE + " TEXT, "
					+ LocationData.KEY_IS_SYNC + " INTEGER);";

			final String CREATE_ACCOUNT_TABLE_SCRIPT = "CREATE TABLE "
					+ Account.DATABASE_TABLE + " (CustGuid TEXT, ACGUID TEXT,"
					+ " Name TEXT, LatinName TEXT);";

			final String CREATE_CHECK_TABLE_SCRIPT = "CREATE TABLE "
					+ Cheque.DATABASE_TABLE + " (Guid TEXT, ParentGuid TEXT,"
					+ " TypeGuid TEXT, Number TEXT, Value REAL, CurrencyGuid TEXT,"
					+ " CurrencyVal REAL, Date TEXT, DueDate TEXT, AccountGuid TEXT,"
					+ " CustomerGuid TEXT, Notes TEXT, BankGuid TEXT, Signature BLOB,IsSync INTEGER, In_Number INTEGER );";

			final String CREATE_USER_MAX_DISCOUNTS_TABLE_SCRIPT = "CREATE TABLE "
					+ UserMaxDiscounts.DATABASE_TABLE
					+ " (BillTypeGuid TEXT, MaxDiscount REAL, MinPrice INTEGER);";

			// Guid is the primary key. onUpgrade repeats this statement, and both copies must stay
			// the same for fresh and upgraded files to match.
			final String CREATE_MATERIAL_LAST_PRICE_TABLE_SCRIPT = "CREATE TABLE "
					+ MaterialLastPrice.DATABASE_TABLE
					+ " (Guid TEXT PRIMARY KEY, Price REAL, Unity INTEGER, cpGUID TEXT, CustGUID TEXT, MatGUID TEXT,"
					+ " DiscValue REAL, ExtraValue REAL, CurrencyVal REAL, CurrencyGUID TEXT, Date TEXT );";

			// endregion }

			try {
				// No script declares a foreign key, so the order only decides which tables already
				// exist if a statement fails partway through.
				db.execSQL(CREATE_DISTRIBUTOR_TABLE_SCRIPT);
				db.execSQL(CREATE_CUSTOMERS_TABLE_SCRIPT);
				db.execSQL(CREATE_DIST_CALENDAR_TABLE_SCRIPT);
				db.execSQL(CREATE_DIST_AMEEN_OPTION_TABLE_SCRIPT);
				db.execSQL(CREATE_ROUT_DAYS_TABLE_SCRIPT);
				db.execSQL(CREATE_DISTRIBUTION_CHANNEL_TABLE_SCRIPT);
				db.execSQL(CREATE_CUSTOMER_TYPE_TABLE_SCRIPT);
				db.execSQL(CREATE_PRODUCT_GROUP_TABLE_SCRIPT);
				db.execSQL(CREATE_PRODUCT_TABLE_SCRIPT);
				db.execSQL(CREATE_TRIP_TABLE_SCRIPT);
				db.execSQL(CREATE_VISIT_TABLE_SCRIPT);
				db.execSQL(CREATE_BILL_TYPES_TABLE_SCRIPT);
				db.execSQL(CREATE_SALES_TAXES_TABLE_SCRIPT);
				db.execSQL(CREATE_BILL_HEADER_TABLE_SCRIPT);
				db.execSQL(CREATE_BILL_ITEMS_TABLE_SCRIPT);
				db.execSQL(CREATE_MATERIAL_STOCK_TABLE_SCRIPT);
				db.execSQL(CREATE_ENTRY_TYPES_TABLE_SCRIPT);
				db.execSQL(CREATE_ENTRY_TABLE_SCRIPT);
				db.execSQL(CREATE_CUSTOMER_TYPE_FOR_DISCOUNTS_DETELS_TABLE_SCRIPT);
				db.execSQL(CREATE_DISCOUNTS_TABLE_SCRIPT);
				db.execSQL(CREATE_DISCOUNTS_DETELS_TABLE_SCRIPT);
				db.execSQL(CREATE_DEST_DEVICE_DI_TABLE_SCRIPT);
				db.execSQL(CREATE_PROMOTION_TABLE_SCRIPT);
				db.execSQL(CREATE_PROMOTION_BUDGET_TABLE_SCRIPT);
				db.execSQL(CREATE_PROMOTION_DETAIL_TABLE_SCRIPT);
				db.execSQL(CREATE_STATEMENT_TABLE_SCRIPT);
				db.execSQL(CREATE_CURRENCY_TABLE_SCRIPT);
				db.execSQL(CREATE_EXPENSES_TABLE_SCRIPT);
				db.execSQL(CREATE_UNSALES_AND_ACTIVITIES_TABLE_SCRIPT);
				db.execSQL(CREATE_MAT_TEMPLATES_TABLE_SCRIPT);
				db.execSQL(CREATE_DIST_COMPANIES_TABLE_SCRIPT);
				db.execSQL(CREATE_SHELVE_SHARE_TABLE_SCRIPT);
				db.execSQL(CREATE_QUESTIONNAIRE_TABLE_SCRIPT);
				db.execSQL(CREATE_QUESTIONNAIRE_QUESTION_TABLE_SCRIPT);
				db.execSQL(CREATE_QUESTIONNAIRE_QUESTION_CHOICE_TABLE_SCRIPT);
				db.execSQL(CREATE_QUESTIONNAIRE_QUESTION_ANSWER_TABLE_SCRIPT);
				db.execSQL(CREATE_STORES_TABLE_SCRIPT);
				db.execSQL(CREATE_ACCOUNTING_PERIOD_TABLE_SCRIPT);
				db.execSQL(CREATE_DISTRIBUTOR_TARGET_TABLE_SCRIPT);
				db.execSQL(CREATE_CUSTOMER_TARGET_TABLE_SCRIPT);
				db.execSQL(CREATE_CUSTOMER_STOCK_TABLE_SCRIPT);
				db.execSQL(CREATE_VISIT_DETAILS_TABLE_SCRIPT);
				db.execSQL(CREATE_CHECK_TYPES_TABLE_SCRIPT);
				db.execSQL(CREATE_BANK_TABLE_SCRIPT);
				db.execSQL(CREATE_CHECK_TABLE_SCRIPT);
				db.execSQL(CREATE_ACCOUNT_TABLE_SCRIPT);
				db.execSQL(CREATE_USER_MAX_DISCOUNTS_TABLE_SCRIPT);
				db.execSQL(CREATE_SerialNumber_TABLE_SCRIPT);
				db.execSQL(CREATE_SerialNumberTansaction_TABLE_SCRIPT);
				db.execSQL(CREATE_SerialNumberSN_TABLE_SCRIPT);
				db.execSQL(CREATE_SerialNumberRerturn_TABLE_SCRIPT);
				db.execSQL(CREATE_LOCATION_TABLE_SCRIPT);
				db.execSQL(CREATE_MATERIAL_LAST_PRICE_TABLE_SCRIPT);
			} catch (Exception e) {
				// The exception is reported through SendRepotEx and printed but not rethrown, so
				// onCreate returns normally and no statement after the failing one runs.
				GlobalClass.StaticCore.SendRepotEx(e);
				e.printStackTrace();
			}
		}//end of onCreate fun

		/**
		 * SQLiteOpenHelper calls this inside a transaction when the file's stored version is lower
		 * than DATABASE_VERSION. There is no onDowngrade override, so a file with a higher stored
		 * version hits the helper's default downgrade handling, which throws.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if(newVersion > oldVersion){
				// Every upgrade runs the same list whatever oldVersion is, so a step from any
				// older version to 4 applies all of it. A column or table that an earlier upgrade
				// already added is skipped; any other failure stops the rest and is thrown.
				try {
					// ALTER TABLE ADD COLUMN fills every existing customer row with the DEFAULT,
					// here 0, and uses it for later inserts that leave the column out.
					execUpgradeStep(db, "ALTER TABLE "+ Customer.DATABASE_TABLE +" ADD COLUMN CustomerDuePayments REAL DEFAULT 0");
					// Existing bill headers get BillNumber -1 after the upgrade, not NULL or 0.
					execUpgradeStep(db, "ALTER TABLE "+ BillHeader.DATABASE_TABLE +" ADD COLUMN BillNumber INTEGER DEFAULT -1");
					// All steps share the helper's transaction. If a later step fails, this one is
					// rolled back too, and on the next open it runs on a table that lacks the
					// column again.
					execUpgradeStep(db, "ALTER TABLE "+ Product.DATABASE_TABLE +" ADD COLUMN CurrencyGUID TEXT DEFAULT '00000000-0000-0000-0000-000000000000'");
					execUpgradeStep(db, "ALTER TABLE "+ Product.DATABASE_TABLE +" ADD COLUMN CurrencyValue REAL DEFAULT 0");
					execUpgradeStep(db, "ALTER TABLE "+ BillHeader.DATABASE_TABLE +" ADD COLUMN CurrencyGUID TEXT DEFAULT '00000000-0000-0000-0000-000000000000'");
					execUpgradeStep(db, "ALTER TABLE "+ BillHeader.DATABASE_TABLE +" ADD COLUMN CurrencyValue REAL DEFAULT 0");
					execUpgradeStep(db, "ALTER TABLE "+ BillHeader.DATABASE_TABLE +" ADD COLUMN CurrentBalance REAL DEFAULT 0");
					execUpgradeStep(db, "ALTER TABLE "+ BillHeader.DATABASE_TABLE +" ADD COLUMN PreviousBalance REAL DEFAULT 0");


					// A file at any earlier version may lack this table, so it is created here
					// with the same column list as the onCreate copy.
					final String CREATE_MATERIAL_LAST_PRICE_TABLE_SCRIPT = "CREATE TABLE "
							+ MaterialLastPrice.DATABASE_TABLE
							+ " (Guid TEXT PRIMARY KEY, Price REAL, Unity INTEGER, cpGUID TEXT, CustGUID TEXT, MatGUID TEXT,"
							+ " DiscValue REAL, ExtraValue REAL, CurrencyVal REAL, CurrencyGUID TEXT, Date TEXT );";

					// The script has no IF NOT EXISTS, so when the table is already there, the
					// step relies on execUpgradeStep to pass over the already exists error.
					execUpgradeStep(db, CREATE_MATERIAL_LAST_PRICE_TABLE_SCRIPT);
				} catch (Exception e){
					// Thrown on, so SQLiteOpenHelper rolls the upgrade back and keeps the old
					// version: the whole list runs again on the next open.
					e.printStackTrace();
					throw e;
				}
			}
		}//end of onUpgrade fun

		/**
		 * Runs one upgrade statement. SQLite refuses a column or table that is already there, as
		 * after an earlier upgrade; that step is then done already and is skipped.
		 */
		private void execUpgradeStep(SQLiteDatabase db, String sql) {
			try {
				db.execSQL(sql);
			} catch (SQLiteException e) {
				// getMessage can return null. String.valueOf turns that into the text null, which
				// matches neither phrase, so the error is rethrown instead of causing a
				// NullPointerException.
				String message = String.valueOf(e.getMessage());
				// For example, rerunning the first step on a file that already has
				// CustomerDuePayments makes SQLite report a duplicate column name, so the step is
				// skipped. A misspelled table name gives a no such table message, which matches
				// neither phrase and is rethrown.
				if (!message.contains("duplicate column name") && !message.contains("already exists")) {
					throw e;
				}
			}
		}

	}//End of class DatabaseHelper
}
