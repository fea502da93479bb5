/*
 * Stores product rows in one SQLite table and reads them back as Product objects; it also keeps
 * stock counters and works out prices. Rows arrive in bulk from a JSON array through
 * SaveInDatabase. They are read back by text search, by group, by material GUID or by barcode.
 * Each read copies cursor rows with GetProduectFromCurser and then passes the objects to
 * CalculateCurrency, so callers get prices already converted rather than the stored values. Every
 * static method creates its own DBAdapter and must call Open before touching the shared static
 * DBAdapter.database. Each closes it in finally, and on an exception it reports through
 * SendRepotEx and returns false, 0, null, an empty string, an empty list or a blank Product.
 */
package com.soltenix.ameendistribution.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;

/**
 * Each instance holds one row of DATABASE_TABLE in public fields named after the KEY_ column
 * constants. It implements Serializable, so instances can be written with standard Java
 * serialization as long as every field type allows it.
 */
public class Product implements Serializable {
    /**
     * Not final: every query in this class builds its SQL by concatenating this name, so assigning
     * a new value redirects all later reads and writes to another table.
     */
    public static String DATABASE_TABLE = "DistDeviceMt000";

    /**
     * These constants are the SQLite column names that GetProduectFromCurser looks up with
     * getColumnIndex. SaveInDatabase also uses some of them as JSON keys, but several JSON keys
     * differ from the column names (Qty, InQty, OutQty, BarCode, DefUnit, MatTemplateGuid, mtGuid,
     * bHide), so a column constant is not always a valid JSON key.
     */
    public static final String KEY_GUID = "Guid";
    public static final String KEY_GROUP_GUID = "GroupGuid";
    public static final String KEY_CODE = "Code";
    public static final String KEY_NAME = "Name";
    public static final String KEY_LATIN_NAME = "LatinName";
    public static final String KEY_QUANTITY = "Quantity";
    public static final String KEY_IN_QUANTITY = "InQuantity";
    public static final String KEY_OUT_QUANTITY = "OutQuantity";
    public static final String KEY_BARCODE = "Barcode";
    public static final String KEY_BARCODE2 = "Barcode2";
    public static final String KEY_BARCODE3 = "Barcode3";
    public static final String KEY_UNITY = "Unity";
    public static final String KEY_UNIT2 = "Unit2";
    public static final String KEY_UNIT3 = "Unit3";
    public static final String KEY_PRICE1 = "Price1";
    public static final String KEY_PRICE2 = "Price2";
    public static final String KEY_PRICE3 = "Price3";
    public static final String KEY_PRICE4 = "Price4";
    public static final String KEY_PRICE5 = "Price5";
    public static final String KEY_PRICE6 = "Price6";
    public static final String KEY_PRICE1_UNIT2 = "Price1Unit2";
    public static final String KEY_PRICE2_UNIT2 = "Price2Unit2";
    public static final String KEY_PRICE3_UNIT2 = "Price3Unit2";
    public static final String KEY_PRICE4_UNIT2 = "Price4Unit2";
    public static final String KEY_PRICE5_UNIT2 = "Price5Unit2";
    public static final String KEY_PRICE6_UNIT2 = "Price6Unit2";
    public static final String KEY_PRICE1_UNIT3 = "Price1Unit3";
    public static final String KEY_PRICE2_UNIT3 = "Price2Unit3";
    public static final String KEY_PRICE3_UNIT3 = "Price3Unit3";
    public static final String KEY_PRICE4_UNIT3 = "Price4Unit3";
    public static final String KEY_PRICE5_UNIT3 = "Price5Unit3";
    public static final String KEY_PRICE6_UNIT3 = "Price6Unit3";
    public static final String KEY_UNIT2_FACT = "Unit2Fact";
    public static final String KEY_UNIT3_FACT = "Unit3Fact";
    public static final String KEY_DEFAULT_UNIT = "DefaultUnit";
    public static final String KEY_SN_FLAG = "SNFlag";
    public static final String KEY_FORCE_IN_SN = "ForceInSN";
    public static final String KEY_FORCE_OUT_SN = "ForceOutSN";
    public static final String KEY_MATERIAL_TEMPLATE_GUID = "MaterialTemplateGuid";
    public static final String KEY_MATERIAL_GUID = "MaterialGuid";
    public static final String KEY_ORDER_QUANTITY = "OrderQuantity";
    public static final String KEY_ORDER_UNITY = "OrderUnity";
    public static final String KEY_BONUS_ONE = "BonusOne";
    public static final String KEY_BONUS = "Bonus";
    public static final String KEY_VAT = "VAT";
    public static final String KEY_PROMOTIONS = "Promotions";
    public static final String KEY_DISCOUNTS = "Discounts";
    public static final String KEY_HIDDEN = "Hidden";
    public static final String KEY_PICTURE_PATH = "PicturePath";
    public static final String KEY_CURRENCY_GUID = "CurrencyGUID";
    public static final String KEY_CURRENCY_VALUE = "CurrencyValue";

    /**
     * Guid and MaterialGuid are separate columns. Delete matches on Guid, while Get,
     * GetMatTemplateGuid, GetMaterialName and UpdateMatQty match on MaterialGuid, so callers must
     * pass the right one.
     */
    public String Guid;
    public String GroupGuid;
    public String Code;
    public String Name;
    public String LatinName;
    /**
     * Available stock in the product table is Quantity + InQuantity - OutQuantity, and the
     * empty-material filters test exactly that. UpdateMatQty moves only InQuantity or OutQuantity,
     * and ResetValues clears both while leaving Quantity alone.
     */
    public double Quantity;
    public double InQuantity;
    public double OutQuantity;
    public String Barcode;
    public String Barcode2;
    public String Barcode3;
    public String Unity;
    public String Unit2;
    public String Unit3;
    /**
     * There are six price levels for the base unit, each repeated for Unit2 and Unit3.
     * GetMatPriceOfUnit reads them. On objects that were loaded through this class,
     * CalculateCurrency has already overwritten all eighteen in place with converted values.
     */
    public double Price1;
    public double Price2;
    public double Price3;
    public double Price4;
    public double Price5;
    public double Price6;
    public double Price1Unit2;
    public double Price2Unit2;
    public double Price3Unit2;
    public double Price4Unit2;
    public double Price5Unit2;
    public double Price6Unit2;
    public double Price1Unit3;
    public double Price2Unit3;
    public double Price3Unit3;
    public double Price4Unit3;
    public double Price5Unit3;
    public double Price6Unit3;
    /**
     * These are multipliers from the base unit to Unit2 and Unit3. GetMatPriceOfUnit uses them to
     * derive a unit price from a base price when that unit's own price is 0.
     */
    public double Unit2Fact;
    public double Unit3Fact;
    public int DefaultUnit;
    public int SNFlag;
    public int ForceInSN;
    public int ForceOutSN;
    public String MaterialTemplateGuid;
    public String MaterialGuid;
    public double OrderQuantity;
    public int OrderUnity;
    public double BonusOne;
    public double Bonus;
    public double VAT;
    public String Promotions;
    public String Discounts;
    /**
     * Stored as an integer column. GetProduectFromCurser sets it to true only when the stored
     * value is exactly 1.
     */
    public boolean Hidden;
    public String PicturePath;
    public String CurrencyGUID;
    /**
     * Used as the divisor for every price in CalculateCurrency. A value of 0 there makes double
     * division give Infinity or NaN instead of throwing.
     */
    public double CurrencyValue;

    /**
     * Appends every object in the array as a new row inside one transaction, reusing a single
     * compiled statement. It returns true only when all rows were executed. Any missing key or a
     * value that cannot be converted throws a JSONException, which makes it skip
     * setTransactionSuccessful, so no row from this call is committed. It does not clear old rows
     * first; DeleteAll does that.
     */
    public static boolean SaveInDatabase(Context context, JSONArray jsonArray) {
        DBAdapter dbHelper = new DBAdapter(context);
        try {
            dbHelper.Open();
            SQLiteStatement insertStatement;
            // The 51 columns and 51 placeholders are positional. Bind index n in the loop below
            // must target the nth column of this list, so adding or moving a column means changing
            // the list, the placeholder count and the bind indices together.
            String INSERT_QUERY = "INSERT INTO " + DATABASE_TABLE +
                    " (Guid,GroupGuid,Code,Name,LatinName,Quantity,InQuantity,OutQuantity," +
                    "Barcode,Barcode2,Barcode3,Unity,Unit2,Unit3," +
                    "Price1,Price2,Price3,Price4,Price5,Price6,Price1Unit2,Price2Unit2,Price3Unit2," +
                    "Price4Unit2,Price5Unit2,Price6Unit2,Price1Unit3,Price2Unit3,Price3Unit3," +
                    "Price4Unit3,Price5Unit3,Price6Unit3,Unit2Fact,Unit3Fact," +
                    "DefaultUnit,SNFlag,ForceInSN,ForceOutSN,MaterialTemplateGuid,MaterialGuid," +
                    "OrderQuantity,OrderUnity,BonusOne,Bonus,VAT,Promotions,Discounts,Hidden," +
                    "PicturePath,CurrencyGUID,CurrencyValue" +
                    ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?," +
                    " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                    " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?," +
                    " ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            // The transaction is started before compiling and is always ended in finally. Whether
            // the inserts stick depends only on whether setTransactionSuccessful was reached.
            DBAdapter.database.beginTransaction();
            insertStatement = DBAdapter.database.compileStatement(INSERT_QUERY);

            // Each field reads the same i-th object again with getJSONObject(i). Row order in the
            // table follows the array order.
            for (int i = 0; i < jsonArray.length(); i++) {
                insertStatement.bindString(1, jsonArray.getJSONObject(i).getString(KEY_GUID));
                insertStatement.bindString(2, jsonArray.getJSONObject(i).getString(KEY_GROUP_GUID));
                insertStatement.bindString(3, jsonArray.getJSONObject(i).getString(KEY_CODE));
                insertStatement.bindString(4, jsonArray.getJSONObject(i).getString(KEY_NAME));
                insertStatement.bindString(5, jsonArray.getJSONObject(i).getString(KEY_LATIN_NAME));
                // The JSON quantity keys are Qty, InQty and OutQty, but they are stored in the
                // Quantity, InQuantity and OutQuantity columns.
                insertStatement.bindDouble(6, jsonArray.getJSONObject(i).getDouble("Qty"));
                insertStatement.bindDouble(7, jsonArray.getJSONObject(i).getDouble("InQty"));
                insertStatement.bindDouble(8, jsonArray.getJSONObject(i).getDouble("OutQty"));
                // The JSON spells these BarCode with a capital C, while the columns and
                // KEY_BARCODE use Barcode.
                insertStatement.bindString(9, jsonArray.getJSONObject(i).getString("BarCode"));
                insertStatement.bindString(10, jsonArray.getJSONObject(i).getString("BarCode2"));
                insertStatement.bindString(11, jsonArray.getJSONObject(i).getString("BarCode3"));
                insertStatement.bindString(12, jsonArray.getJSONObject(i).getString(KEY_UNITY));
                insertStatement.bindString(13, jsonArray.getJSONObject(i).getString(KEY_UNIT2));
                insertStatement.bindString(14, jsonArray.getJSONObject(i).getString(KEY_UNIT3));
                insertStatement.bindDouble(15, jsonArray.getJSONObject(i).getDouble(KEY_PRICE1));
                insertStatement.bindDouble(16, jsonArray.getJSONObject(i).getDouble(KEY_PRICE2));
                insertStatement.bindDouble(17, jsonArray.getJSONObject(i).getDouble(KEY_PRICE3));
                insertStatement.bindDouble(18, jsonArray.getJSONObject(i).getDouble(KEY_PRICE4));
                insertStatement.bindDouble(19, jsonArray.getJSONObject(i).getDouble(KEY_PRICE5));
                insertStatement.bindDouble(20, jsonArray.getJSONObject(i).getDouble(KEY_PRICE6));
                insertStatement.bindDouble(21, jsonArray.getJSONObject(i).getDouble(KEY_PRICE1_UNIT2));
                insertStatement.bindDouble(22, jsonArray.getJSONObject(i).getDouble(KEY_PRICE2_UNIT2));
                insertStatement.bindDouble(23, jsonArray.getJSONObject(i).getDouble(KEY_PRICE3_UNIT2));
                insertStatement.bindDouble(24, jsonArray.getJSONObject(i).getDouble(KEY_PRICE4_UNIT2));
                insertStatement.bindDouble(25, jsonArray.getJSONObject(i).getDouble(KEY_PRICE5_UNIT2));
                insertStatement.bindDouble(26, jsonArray.getJSONObject(i).getDouble(KEY_PRICE6_UNIT2));
                insertStatement.bindDouble(27, jsonArray.getJSONObject(i).getDouble(KEY_PRICE1_UNIT3));
                insertStatement.bindDouble(28, jsonArray.getJSONObject(i).getDouble(KEY_PRICE2_UNIT3));
                insertStatement.bindDouble(29, jsonArray.getJSONObject(i).getDouble(KEY_PRICE3_UNIT3));
                insertStatement.bindDouble(30, jsonArray.getJSONObject(i).getDouble(KEY_PRICE4_UNIT3));
                insertStatement.bindDouble(31, jsonArray.getJSONObject(i).getDouble(KEY_PRICE5_UNIT3));
                insertStatement.bindDouble(32, jsonArray.getJSONObject(i).getDouble(KEY_PRICE6_UNIT3));
                insertStatement.bindDouble(33, jsonArray.getJSONObject(i).getDouble("Unit2Fact"));
                insertStatement.bindDouble(34, jsonArray.getJSONObject(i).getDouble("Unit3Fact"));
                // The JSON key DefUnit fills the DefaultUnit column. getInt accepts numeric
                // strings and truncates decimals.
                insertStatement.bindLong(35, jsonArray.getJSONObject(i).getInt("DefUnit"));
                insertStatement.bindLong(36, jsonArray.getJSONObject(i).getInt("SNFlag"));
                insertStatement.bindLong(37, jsonArray.getJSONObject(i).getInt("ForceInSN"));
                insertStatement.bindLong(38, jsonArray.getJSONObject(i).getInt("ForceOutSN"));
                // The JSON keys MatTemplateGuid and mtGuid fill MaterialTemplateGuid and
                // MaterialGuid, and the latter is the key the lookup methods search on.
                insertStatement.bindString(39, jsonArray.getJSONObject(i).getString("MatTemplateGuid"));
                insertStatement.bindString(40, jsonArray.getJSONObject(i).getString("mtGuid"));
                insertStatement.bindDouble(41, jsonArray.getJSONObject(i).getDouble("OrderQty"));
                insertStatement.bindLong(42, jsonArray.getJSONObject(i).getInt("OrderUnity"));
                insertStatement.bindDouble(43, jsonArray.getJSONObject(i).getDouble("BonusOne"));
                insertStatement.bindDouble(44, jsonArray.getJSONObject(i).getDouble("Bonus"));
                insertStatement.bindDouble(45, jsonArray.getJSONObject(i).getDouble("VAT"));
                insertStatement.bindString(46, jsonArray.getJSONObject(i).getString("Promotions"));
                insertStatement.bindString(47, jsonArray.getJSONObject(i).getString("Discounts"));
                // The JSON boolean bHide is stored as 1 or 0, which matches the == 1 test when the
                // row is read back into Hidden.
                insertStatement.bindLong(48, jsonArray.getJSONObject(i).getBoolean("bHide") ? 1 : 0);
                insertStatement.bindString(49, jsonArray.getJSONObject(i).getString("PicturePath"));
                insertStatement.bindString(50, jsonArray.getJSONObject(i).getString("CurrencyGUID"));
                insertStatement.bindDouble(51, jsonArray.getJSONObject(i).getDouble("CurrencyValue"));
                // After each execute the bindings are cleared so the next object starts with no
                // leftover values on the reused statement.
                insertStatement.execute();
                insertStatement.clearBindings();
            }

            // Reached only after the last object. For example, if object 3 of 10 lacks VAT,
            // getDouble throws there, objects 1 and 2 are rolled back by endTransaction, and the
            // method returns false.
            DBAdapter.database.setTransactionSuccessful();
            return true;
        } catch (Exception exp) {
            GlobalClass.StaticCore.SendRepotEx(exp);
            exp.printStackTrace();
            return false;
        } finally {
            DBAdapter.database.endTransaction();
            dbHelper.Close();
        }
    }

    /**
     * Removes every row of the product table by passing a null where clause. The stock table is
     * not touched.
     */
    public static boolean DeleteAll(Context context) {

        DBAdapter dbHelper = new DBAdapter(context);
        try {
            dbHelper.Open();
            // delete returns the number of rows removed, which is 0 or more, so this test is true
            // whenever no exception occurs; false comes only from the catch.
            if (DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1)
                return true;
            else
                return false;

        } catch (Exception exp) {
            GlobalClass.StaticCore.SendRepotEx(exp);
            exp.printStackTrace();
            return false;
        } finally {
            dbHelper.Close();
        }
    }

    /**
     * Deletes rows whose Guid column matches, not MaterialGuid. If nothing matches it still
     * returns true, because delete then returns 0.
     */
    public static boolean Delete(Context context, String matGuid) {
        DBAdapter dbHelper = new DBAdapter(context);
        try {
            dbHelper.Open();
            return DBAdapter.database.delete(DATABASE_TABLE, "Guid=?", new String[]{matGuid}) > -1;
        } catch (Exception exp) {
            GlobalClass.StaticCore.SendRepotEx(exp);
            exp.printStackTrace();
            return false;
        } finally {
            dbHelper.Close();
        }
    }

    /**
     * Returns the products whose name, Latin name, any of the three barcodes or code contains
     * searchKey. For output bill types it can drop materials with no stock, and it orders the
     * result by the configured sort field. Prices come back converted by CalculateCurrency. On any
     * exception the rows collected so far are returned, which means an empty list when the failure
     * happens before the cursor loop.
     */
    public static ArrayList<Product> GetProductsListBySearchString(Context context, String searchKey, BillType billType) {
        ArrayList<Product> products = new ArrayList<>();
        Cursor cursor;
        DBAdapter dbHelper = new DBAdapter(context);
        try {
            String query = "SELECT * FROM " + DATABASE_TABLE +
                    " WHERE (Name LIKE ? " +
                    " OR LatinName LIKE ? " +
                    " OR Barcode LIKE ? " +
                    " OR Barcode2 LIKE ? " +
                    " OR Barcode3 LIKE ? " +
                    " OR Code LIKE ?) ";
            // Wraps the key for a substring match, so "abc" becomes "%abc%". Any % or _ typed by
            // the user also act as LIKE wildcards. The same pattern is bound to all six
            // placeholders.
            String pattern = "%" + searchKey + "%";
            String[] args = {pattern, pattern, pattern, pattern, pattern, pattern};

            // The stock filter applies only when a bill type is given and its bIsOutput flag is
            // set, and only if the distributor setting asks to hide empty materials.
            if (billType != null && billType.bIsOutput) { // فقط في مستندات الإخراج
                if (GlobalClass.Distributor_2.HideEmptyMatInEntryBills) {
                    // Appended with "and" after the closing parenthesis of the search group, so it
                    // narrows all six LIKE tests together. A row is kept only when Quantity +
                    // InQuantity - OutQuantity is strictly greater than the threshold from
                    // zeroAccQty. For example, 5 + 2 - 7 = 0 is dropped unless that threshold is
                    // negative.
                    query += "and ((Quantity+InQuantity-OutQuantity) > " + GlobalClass.zeroAccQty() + ") ";
                }
            }

            // A switch on a String is case-sensitive and throws on null; the exception is caught,
            // so a null sort field yields the empty list. Values other than the three listed here,
            // including "BarCode", add no ORDER BY, so row order is whatever SQLite returns.
            if (GlobalClass.Distributor_2 != null) {
                switch (GlobalClass.Distributor_2.MatSortFld) {
                    case "Name":
                        query = query + " ORDER BY Name";
                        break;
                    case "Code":
                        query = query + " ORDER BY Code";
                        break;
                    case "Barcode":
                        query = query + " ORDER BY Barcode";
                        break;
                }
            }

            // The connection is opened only after the SQL text is complete, so failures while
            // building the string never touch the database.
            dbHelper.Open();

            cursor = DBAdapter.database.rawQuery(query, args);

            // moveToFirst returns false on an empty result, leaving the list empty. Each row is
            // copied before moveToNext advances.
            if (cursor.moveToFirst()) {
                do {
                    products.add(GetProduectFromCurser(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception exp) {
            GlobalClass.StaticCore.SendRepotEx(exp);
            exp.printStackTrace();
        } finally {
            dbHelper.Close();
        }

        // Runs after dbHelper is closed and also when the query failed. It changes the price
        // fields of the listed objects in place.
        CalculateCurrency(context, products);

        return products;
    }

    /**
     * Lists products of one group, or of every group when groupGuid is "All". It can hide
     * materials with no stock when bFilterEmptyMat is true and the distributor setting is on, and
     * it always sorts when Distributor_2 exists. A null groupGuid or null bFilterEmptyMat throws
     * inside the try, and the method then returns an empty list.
     */
    public static ArrayList<Product> GetProductsListOfGroup(Context context, String groupGuid, Boolean bFilterEmptyMat) {
        ArrayList<Product> products = new ArrayList<>();
        Cursor cursor;
        DBAdapter dbHelper = new DBAdapter(context);
        try {
            String query = "SELECT * FROM  " + DATABASE_TABLE;
            String[] args = null;

            // "All" adds no group condition. A WHERE clause appears only if the stock filter is
            // active, and it uses WHERE rather than "and" because nothing precedes it.
            if (groupGuid.equals("All")) { // في حال كانت مجموعة بحث شاملة
                if (bFilterEmptyMat) {
                    if (GlobalClass.Distributor_2.HideEmptyMatInEntryBills) {
                        query += " WHERE ((Quantity+InQuantity-OutQuantity) > " + GlobalClass.zeroAccQty() + ") ";
                    }
                }
            } else {
                // Here the group condition always comes first, so the stock filter below joins it
                // with "and". The single argument fills the one placeholder.
                query += " WHERE GroupGuid=? ";
                args = new String[]{groupGuid};
                if (bFilterEmptyMat) {
                    if (GlobalClass.Distributor_2.HideEmptyMatInEntryBills) {
                        query += "and ((Quantity+InQuantity-OutQuantity) > " + GlobalClass.zeroAccQty() + ") ";
                    }
                }
            }

            // Unlike the search method, any unmatched value defaults to ordering by Name. The
            // Barcode case here matches the spelling "BarCode".
            if (GlobalClass.Distributor_2 != null) {
                query += " ORDER BY ";
                switch (GlobalClass.Distributor_2.MatSortFld) {
                    case "Name":
                        query += "Name";
                        break;
                    case "Code":
                        query += "Code";
                        break;
                    case "BarCode":
                        query += "Barcode";
                        break;
                    default:
                        query += "Name";
                }
            }

            dbHelper.Open();

            // args stays null on the "All" path, which rawQuery accepts because that query has no
            // placeholders.
            cursor = DBAdapter.database.rawQuery(query, args);

            if (cursor.moveToFirst()) {
                do {
                    products.add(GetProduectFromCurser(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception exp) {
            GlobalClass.StaticCore.SendRepotEx(exp);
            exp.printStackTrace();
        } finally {
            dbHelper.Close();
        }

        CalculateCurrency(context, products);
        return products;
    }

    /**
     * Copies the cursor's current row into a new Product without moving the cursor. Columns are
     * looked up by name, so the query must return every KEY_ column of the product table (SELECT *
     * or mt.*); a missing column gives index -1, and reading that index throws. A NULL text column
     * comes back as null and a NULL number as 0.
     */
    private static Product GetProduectFromCurser(Cursor cursor) {
        Product product = new Product();
        product.Guid = cursor.getString(cursor.getColumnIndex(KEY_GUID));
        product.GroupGuid = cursor.getString(cursor.getColumnIndex(KEY_GROUP_GUID));
        product.Code = cursor.getString(cursor.getColumnIndex(KEY_CODE));
        product.Name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
        product.LatinName = cursor.getString(cursor.getColumnIndex(KEY_LATIN_NAME));
        product.Quantity = cursor.getDouble(cursor.getColumnIndex(KEY_QUANTITY));
        product.InQuantity = cursor.getDouble(cursor.getColumnIndex(KEY_IN_QUANTITY));
        product.OutQuantity = cursor.getDouble(cursor.getColumnIndex(KEY_OUT_QUANTITY));
        product.Barcode = cursor.getString(cursor.getColumnIndex(KEY_BARCODE));
        product.Barcode2 = cursor.getString(cursor.getColumnIndex(KEY_BARCODE2));
        product.Barcode3 = cursor.getString(cursor.getColumnIndex(KEY_BARCODE3));
        product.Unity = cursor.getString(cursor.getColumnIndex(KEY_UNITY));
        product.Unit2 = cursor.getString(cursor.getColumnIndex(KEY_UNIT2));
        product.Unit3 = cursor.getString(cursor.getColumnIndex(KEY_UNIT3));

        product.Price1 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE1));
        product.Price2 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE2));
        product.Price3 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE3));
        product.Price4 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE4));
        product.Price5 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE5));
        product.Price6 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE6));

        product.Price1Unit2 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE1_UNIT2));
        product.Price2Unit2 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE2_UNIT2));
        product.Price3Unit2 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE3_UNIT2));
        product.Price4Unit2 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE4_UNIT2));
        product.Price5Unit2 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE5_UNIT2));
        product.Price6Unit2 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE6_UNIT2));

        product.Price1Unit3 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE1_UNIT3));
        product.Price2Unit3 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE2_UNIT3));
        product.Price3Unit3 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE3_UNIT3));
        product.Price4Unit3 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE4_UNIT3));
        product.Price5Unit3 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE5_UNIT3));
        product.Price6Unit3 = cursor.getDouble(cursor.getColumnIndex(KEY_PRICE6_UNIT3));

        product.Unit2Fact = cursor.getDouble(cursor.getColumnIndex(KEY_UNIT2_FACT));
        product.Unit3Fact = cursor.getDouble(cursor.getColumnIndex(KEY_UNIT3_FACT));

        product.DefaultUnit = cursor.getInt(cursor.getColumnIndex(KEY_DEFAULT_UNIT));
        product.SNFlag = cursor.getInt(cursor.getColumnIndex(KEY_SN_FLAG));
        product.ForceInSN = cursor.getInt(cursor.getColumnIndex(KEY_FORCE_IN_SN));
        product.ForceOutSN = cursor.getInt(cursor.getColumnIndex(KEY_FORCE_OUT_SN));
        product.MaterialTemplateGuid = cursor.getString(cursor.getColumnIndex(KEY_MATERIAL_TEMPLATE_GUID));
        product.MaterialGuid = cursor.getString(cursor.getColumnIndex(KEY_MATERIAL_GUID));
        product.OrderQuantity = cursor.getDouble(cursor.getColumnIndex(KEY_ORDER_QUANTITY));
        product.OrderUnity = cursor.getInt(cursor.getColumnIndex(KEY_ORDER_UNITY));
        product.BonusOne = cursor.getDouble(cursor.getColumnIndex(KEY_BONUS_ONE));
        product.Bonus = cursor.getDouble(cursor.getColumnIndex(KEY_BONUS));
        product.VAT = cursor.getDouble(cursor.getColumnIndex(KEY_VAT));
        product.Promotions = cursor.getString(cursor.getColumnIndex(KEY_PROMOTIONS));
        product.Discounts = cursor.getString(cursor.getColumnIndex(KEY_DISCOUNTS));
        // Anything other than exactly 1, such as 0, 2 or NULL, reads as false.
        product.Hidden = (cursor.getInt(cursor.getColumnIndex(KEY_HIDDEN)) == 1);
        product.PicturePath = cursor.getString(cursor.getColumnIndex(KEY_PICTURE_PATH));
        product.CurrencyGUID = cursor.getString(cursor.getColumnIndex(KEY_CURRENCY_GUID));
        product.CurrencyValue = cursor.getDouble(cursor.getColumnIndex(KEY_CURRENCY_VALUE));

        return product;
    }

    /**
     * Looks the product up by MaterialGuid and copies only the first matching row. If no row
     * matches or the query fails, the returned object is a blank Product with null strings and
     * zero numbers, so callers can detect a miss by a null Guid.
     */
    public static Product Get(Context context, String matGuid) {
        Product mat = new Product();
        Cursor cursor;
        DBAdapter dbHelper = new DBAdapter(context);
        try {
            String query = "SELECT * FROM  " + DATABASE_TABLE +
                    " WHERE MaterialGuid=?";
            dbHelper.Open();
            cursor = DBAdapter.database.rawQuery(query, new String[]{matGuid});
            if (cursor.moveToFirst()) {
                mat = GetProduectFromCurser(cursor);
            }
            cursor.close();
        } catch (Exception exp) {
            GlobalClass.StaticCore.SendRepotEx(exp);
            exp.printStackTrace();
        } finally {
            dbHelper.Close();
        }

        // Wraps the single object in a list to reuse CalculateCurrency. get(0) returns the same
        // object that CalculateCurrency changed in place.
        ArrayList<Product> list = new ArrayList<Product>();
        list.add(mat);
        CalculateCurrency(context, list);

        return list.get(0);
    }

    /**
     * Finds the product whose three barcode columns match the scanned text, or whose serial number
     * matches with an sn.Qty of '1' or '-1'. Because of the inner join, the product also needs at
     * least one stock row. The joins can return the same product once per stock or serial row, and
     * only the first row is read. With no match it returns a blank Product, as Get does.
     */
    public static Product GetByBarcode(Context context, String barcode) {
        Product mat = new Product();

        Cursor cursor;
        DBAdapter dbHelper = new DBAdapter(context);
        try {
            // Selecting mt.* keeps only the product columns in the result, so joined columns with
            // the same name, such as the stock table's Guid and Qty, cannot shadow them in
            // GetProduectFromCurser.
            String query = "SELECT mt.* FROM " + DATABASE_TABLE + " as mt " +
                    " INNER JOIN " + MaterialStock.DATABASE_TABLE + " ms on ms.MatGuid = mt.MaterialGuid" +
                    " LEFT JOIN " + SerialNumber.DATABASE_TABLE + " as sn ON mt.MaterialGuid = sn.MatGUID" +
                    " WHERE (mt.Barcode=? OR mt.Barcode2=? OR mt.Barcode3=?" +
                    " OR (sn.SN=? AND sn.Qty IN ('1','-1'))" +
                    ")";
            String[] args = {barcode, barcode, barcode, barcode};
            dbHelper.Open();
            cursor = DBAdapter.database.rawQuery(query, args);

            if (cursor.moveToFirst()) {
                mat = GetProduectFromCurser(cursor);
            }
            cursor.close();
        } catch (Exception exp) {
            GlobalClass.StaticCore.SendRepotEx(exp);
            exp.printStackTrace();
        } finally {
            dbHelper.Close();
        }

        ArrayList<Product> list = new ArrayList<Product>();
        list.add(mat);
        CalculateCurrency(context, list);

        return list.get(0);
    }

    /**
     * Adds qty to, or subtracts it from, the in or out counter in two places: the product table,
     * matched by MaterialGuid, and the stock row for the store and material pair, which is created
     * if it is missing. The steps run as separate statements with no transaction, so a failure
     * after the first update leaves the product row changed and returns false. For example,
     * bIsOutput true, bIsAdd true and qty 5 produce "OutQuantity = OutQuantity+5.0".
     */
    static boolean UpdateMatQty(Context context, String storeGuid, String matGuid, double qty, boolean bIsOutput, boolean bIsAdd) {
        DBAdapter dbHelper = new DBAdapter(context);
        try {
            dbHelper.Open();
            String IO_Feel;
            String IO_Feel2;
            if (bIsOutput) {
                IO_Feel = "OutQuantity = OutQuantity";
                IO_Feel2 = "OutQty = OutQty";
            } else {
                IO_Feel = "InQuantity = InQuantity";
                IO_Feel2 = "InQty = InQty";
            }

            String IO_Operacion;
            if (bIsAdd)
                IO_Operacion = "+";
            else
                IO_Operacion = "-";

            //تحديث الكمية في ماستر المواد -
            String query = " UPDATE " + DATABASE_TABLE +
                    " SET " + IO_Feel + IO_Operacion + String.valueOf(qty);
            // Every product row with this MaterialGuid gets the same change. qty is inlined as
            // text from String.valueOf, while the GUID is bound as a parameter.
            query += " WHERE MaterialGuid = ?";
            DBAdapter.database.execSQL(query, new Object[]{matGuid});

            //تحديث الكمية في جدول الأرصدة - فيازة-كمية-واردة-مصروفة
            String matStoreGeid = "";
            query = " SELECT Guid FROM " + MaterialStock.DATABASE_TABLE + " WHERE " +    //استعلام لجلت الغيد
                    "StoreGuid = ? AND " +
                    "MatGuid = ?";

            dbHelper.Open();
            Cursor cursor = DBAdapter.database.rawQuery(query, new String[]{storeGuid, matGuid});

            // If the store already has a stock row for this material, only the first row's Guid is
            // used, and that row's InQty or OutQty gets the same operator and amount as the
            // product table.
            if (cursor.moveToFirst()) {      //في حال كانت المادة سبق وأن تم إضافتها إلى أرصدة المستودع
                matStoreGeid = cursor.getString(0);

                query = " UPDATE " + MaterialStock.DATABASE_TABLE +
                        " SET " + IO_Feel2 + IO_Operacion + String.valueOf(qty);
                query += " WHERE Guid = ?";
                DBAdapter.database.execSQL(query, new Object[]{matStoreGeid});
                cursor.close();
            } else {   //في حال كانت المادة أول مرة يتم إضافتها إلى أرصدة المستودع

                // This is the first movement of the material in this store. A new stock row gets a
                // random GUID, Qty 0, and qty placed in OutQty for output or in InQty for input,
                // with the other counter set to 0.
                String matStockGuid = UUID.randomUUID().toString();     //  إنشاء غيد عشوائي
                query = " INSERT INTO " + MaterialStock.DATABASE_TABLE + " (Guid,MatGuid,StoreGuid,Qty,InQty,OutQty)";
                query += " VALUES (?, ?, ?, ";
                query += " 0, ";
                if (bIsOutput)
                    query += "0, " + String.valueOf(qty) + ")";
                else
                    query += String.valueOf(qty) + ", 0 )";
                DBAdapter.database.execSQL(query, new Object[]{matStockGuid, matGuid, storeGuid});
                cursor.close();
            }
        } catch (Exception exp) {
            GlobalClass.StaticCore.SendRepotEx(exp);
            exp.printStackTrace();
            return false;
        } finally {
            dbHelper.Close();
        }

        // Reached only when both the product update and the stock update or insert finished
        // without an exception.
        return true;
    }

    /**
     * Returns the balance of one material in one store from the stock table as Qty + InQty -
     * OutQty. For example, 10 + 3 - 4.5 gives 8.5. It returns 0 when there is no stock row or the
     * query fails, so a missing row cannot be told apart from a zero balance.
     */
    public static double GetStockDouble(Context context, String matGuid, String storeGuid, int unityCode) {
        double stock = 0;
        Cursor cursor;
        DBAdapter dbHelper = new DBAdapter(context);
        try {
            // Each term is rounded to 10 decimal places before the sum, which limits
            // floating-point residue in the stored values.
            String query = "SELECT " +
                    " ROUND(Qty, 10) +" +
                    " ROUND(InQty, 10) -" +
                    " ROUND(OutQty, 10) " +
                    " FROM " + MaterialStock.DATABASE_TABLE +
                    " WHERE MatGuid=?" +
                    " AND StoreGuid=?";
            dbHelper.Open();
            cursor = DBAdapter.database.rawQuery(query, new String[]{matGuid, storeGuid});
            if (cursor.moveToFirst()) {
                stock = cursor.getDouble(0);
            }
            cursor.close();
        } catch (Exception exp) {
            GlobalClass.StaticCore.SendRepotEx(exp);
            exp.printStackTrace();

            return 0;
        } finally {
            dbHelper.Close();
        }

        return stock;
    }

    /**
     * Returns the template GUID of the first product with this MaterialGuid. It returns "" when no
     * row matches or on error, and null when the stored column is NULL.
     */
    static String GetMatTemplateGuid(Context context, String matGuid) {
        String matTemplateGuid = "";
        Cursor cursor;
        DBAdapter dbHelper = new DBAdapter(context);
        try {
            String query = "SELECT MaterialTemplateGuid FROM  " + DATABASE_TABLE +
                    " WHERE MaterialGuid=?";
            dbHelper.Open();
            cursor = DBAdapter.database.rawQuery(query, new String[]{matGuid});
            if (cursor.moveToFirst()) {
                matTemplateGuid = cursor.getString(0);
            }
            cursor.close();
        } catch (Exception exp) {
            GlobalClass.StaticCore.SendRepotEx(exp);
            exp.printStackTrace();
            return "";
        } finally {
            dbHelper.Close();
        }

        return matTemplateGuid;
    }

    /**
     * Sums item quantities of this material on bills whose type has bIsOutput = 1 and whose date
     * falls between the two dates inclusive. It can be narrowed to one customer and to bills with
     * IsSync = 0. The dates are formatted as yyyy-MM-dd and placed in the SQL as quoted literals,
     * so bu.Date is compared as text.
     */
    private static double GetTotalOutputQuantity(Context context, String matGuid, boolean bNotPostedOnly, Date fromDate,
                                                 Date toDate, String customerGuid) {
        Cursor cursor;
        DBAdapter dbHelper = new DBAdapter(context);

        double quantity;
        try {
            String query = " SELECT " +
                    " SUM(bi.Qty) AS TotalSales " +
                    " FROM " + BillItem.DATABASE_TABLE + " bi " +
                    " JOIN " + BillHeader.DATABASE_TABLE + " bu" +
                    " ON bu.Guid = bi.ParentGuid " +
                    " JOIN " + BillType.DATABASE_TABLE + " bt" +
                    " ON bt.btGuid = bu.TypeGuid" +
                    " WHERE " +
                    " bu.Date BETWEEN '"
                    + GlobalClass.StaticCore.DateToString(fromDate, "yyyy-MM-dd")
                    + "' AND '"
                    + GlobalClass.StaticCore.DateToString(toDate, "yyyy-MM-dd") + "'" +
                    " AND bi.MatGuid = ? AND bt.bIsOutput = 1 ";
            ArrayList<String> args = new ArrayList<>();
            args.add(matGuid);

            // An empty customerGuid means all customers. A null one throws, which the catch turns
            // into a result of 0.
            if (customerGuid.length() > 0) {
                query += " AND bu.CustomerGuid = ?";
                args.add(customerGuid);
            }

            if (bNotPostedOnly)
                query += " AND bu.IsSync = 0 ";

            dbHelper.Open();
            cursor = DBAdapter.database.rawQuery(query, args.toArray(new String[0]));
            // The aggregate always returns exactly one row. SUM gives NULL when no item matches,
            // and getDouble reads that as 0.
            quantity = 0;

            if (cursor.moveToFirst()) {
                quantity = cursor.getDouble(0);
            }
            cursor.close();
        } catch (Exception exp) {
            GlobalClass.StaticCore.SendRepotEx(exp);
            exp.printStackTrace();
            return 0;
        } finally {
            dbHelper.Close();
        }

        return quantity;
    }

    /**
     * Works the same way as the output total, except that it selects bill types with bIsInput = 1.
     */
    private static double GetTotalInputQuantity(Context context, String matGuid, boolean bNotPostedOnly, Date fromDate,
                                                Date toDate, String customerGuid) {
        Cursor cursor;
        DBAdapter dbHelper = new DBAdapter(context);

        double quantity;
        try {
            String query = " SELECT " +
                    " SUM(bi.Qty) AS TotalSales " +
                    " FROM " + BillItem.DATABASE_TABLE + " bi " +
                    " JOIN " + BillHeader.DATABASE_TABLE + " bu" +
                    " ON bu.Guid = bi.ParentGuid " +
                    " JOIN " + BillType.DATABASE_TABLE + " bt" +
                    " ON bt.btGuid = bu.TypeGuid" +
                    " WHERE " +
                    " bu.Date BETWEEN '"
                    + GlobalClass.StaticCore.DateToString(fromDate, "yyyy-MM-dd")
                    + "' AND '"
                    + GlobalClass.StaticCore.DateToString(toDate, "yyyy-MM-dd") + "'" +
                    " AND bi.MatGuid = ? AND bt.bIsInput = 1 ";
            ArrayList<String> args = new ArrayList<>();
            args.add(matGuid);

            if (customerGuid.length() > 0) {
                query += " AND bu.CustomerGuid = ?";
                args.add(customerGuid);
            }

            if (bNotPostedOnly)
                query += " AND bu.IsSync = 0 ";

            dbHelper.Open();
            cursor = DBAdapter.database.rawQuery(query, args.toArray(new String[0]));
            quantity = 0;

            if (cursor.moveToFirst()) {
                quantity = cursor.getDouble(0);
            }
            cursor.close();
        } catch (Exception exp) {
            GlobalClass.StaticCore.SendRepotEx(exp);
            exp.printStackTrace();
            return 0;
        } finally {
            dbHelper.Close();
        }

        return quantity;
    }

    /**
     * Gives net sales as output quantity minus input quantity over the same filters. For example,
     * output 12 and input 2 give 10. Each helper returns 0 on its own failure, so one failed query
     * changes the difference without any sign to the caller.
     */
    public static double GetTotalSalesQuantity(Context context, String matGuid, boolean bNotPostedOnly, Date fromDate,
                                               Date toDate, String customerGuid) {
        double totalOutputQuantity = GetTotalOutputQuantity(context, matGuid, bNotPostedOnly, fromDate, toDate, customerGuid);
        double totalInputQuantity = GetTotalInputQuantity(context, matGuid, bNotPostedOnly, fromDate, toDate, customerGuid);
        return totalOutputQuantity - totalInputQuantity;
    }

    /**
     * Selects a price by level (2–6, anything else means level 1) and by unit (2 or 3, anything
     * else means the base unit). If the unit's own price is 0, it falls back to the base price of
     * the same level multiplied by that unit's factor. For the base unit the factor stays 1, so a
     * zero base price still gives 0.
     */
    public double GetMatPriceOfUnit(int mtPriceIndex, int mtUnitIndex) {
        double fact = 1;
        double mtPrice = 0;
        switch (mtUnitIndex) {
            case 2:
                fact = this.Unit2Fact;
                mtPrice = this.Price1Unit2;
                if (mtPriceIndex == 2)
                    mtPrice = this.Price2Unit2;
                else if (mtPriceIndex == 3)
                    mtPrice = this.Price3Unit2;
                else if (mtPriceIndex == 4)
                    mtPrice = this.Price4Unit2;
                else if (mtPriceIndex == 5)
                    mtPrice = this.Price5Unit2;
                else if (mtPriceIndex == 6)
                    mtPrice = this.Price6Unit2;
                break;
            case 3:
                fact = this.Unit3Fact;
                mtPrice = this.Price1Unit3;
                if (mtPriceIndex == 2)
                    mtPrice = this.Price2Unit3;
                else if (mtPriceIndex == 3)
                    mtPrice = this.Price3Unit3;
                else if (mtPriceIndex == 4)
                    mtPrice = this.Price4Unit3;
                else if (mtPriceIndex == 5)
                    mtPrice = this.Price5Unit3;
                else if (mtPriceIndex == 6)
                    mtPrice = this.Price6Unit3;
                break;
            default:
                mtPrice = this.Price1;
                if (mtPriceIndex == 2)
                    mtPrice = this.Price2;
                else if (mtPriceIndex == 3)
                    mtPrice = this.Price3;
                else if (mtPriceIndex == 4)
                    mtPrice = this.Price4;
                else if (mtPriceIndex == 5)
                    mtPrice = this.Price5;
                else if (mtPriceIndex == 6)
                    mtPrice = this.Price6;
        }

        // No price set for this unit: derive it from the base unit price
        if (mtPrice == 0) {
            // The unit switch above has set fact. For example, for unit 2 at level 3 with
            // Price3Unit2 = 0, Price3 = 2.5 and Unit2Fact = 12, the result is 2.5 * 12 = 30.
            if (mtPriceIndex == 2)
                mtPrice = this.Price2 * fact;
            else if (mtPriceIndex == 3)
                mtPrice = this.Price3 * fact;
            else if (mtPriceIndex == 4)
                mtPrice = this.Price4 * fact;
            else if (mtPriceIndex == 5)
                mtPrice = this.Price5 * fact;
            else if (mtPriceIndex == 6)
                mtPrice = this.Price6 * fact;
            else
                mtPrice = this.Price1 * fact;
        }

        return mtPrice;
    }

    /**
     * Returns Name when the device language is Arabic or when LatinName is null or empty, and
     * LatinName otherwise.
     */
    public String getName(){
        if (Locale.getDefault().getLanguage().equals("ar") || LatinName == null || LatinName.isEmpty()) {
            return Name;
        } else {
            return LatinName;
        }
    }

    /**
     * Returns the Name of the first product with this MaterialGuid, or null when none matches or
     * the query fails. The getColumnIndex lookup works because Name is the selected column.
     */
    public static String GetMaterialName(Context context, String matGuid) {
        String matName = null;
        Cursor cursor;
        DBAdapter dbHelper = new DBAdapter(context);
        try {
            String query = "SELECT Name FROM  " + DATABASE_TABLE +
                    " WHERE MaterialGuid=?";
            dbHelper.Open();
            cursor = DBAdapter.database.rawQuery(query, new String[]{matGuid});
            if (cursor.moveToFirst()) {
                matName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
            }
            cursor.close();
        } catch (Exception exp) {
            GlobalClass.StaticCore.SendRepotEx(exp);
            exp.printStackTrace();
            return null;
        } finally {
            dbHelper.Close();
        }

        return matName;
    }

    /**
     * Rewrites all eighteen price fields of each product in place and returns the same list. Each
     * price is divided by the product's stored CurrencyValue, multiplied by the current rate of
     * its own currency, and divided by the current rate of the default currency. Calling it twice
     * on the same objects converts them twice. Exceptions are swallowed without the SendRepotEx
     * report the other methods make, and a failure in the default-currency lookup leaves every
     * price unconverted.
     */
    public static ArrayList<Product> CalculateCurrency(Context context, ArrayList<Product> products) {
        double defaultCurVal = 1, futurCurrencyVal = 1;
        try {
            AmeenOption defaultCurAmnCfg = AmeenOption.GetByName(context, AmeenOption.KEY_AmnCfg_DefaultCurrency);
            Currency defaultCurrency = Currency.Get(context, defaultCurAmnCfg.Value);
            defaultCurVal = defaultCurrency.CurrencyVal;

            // The currency is looked up once per product, so the cost of the lookup grows with the
            // size of the list.
            for (Product mat1 : products) {
                Currency futurCurrency = Currency.Get(context, mat1.CurrencyGUID);
                futurCurrencyVal = futurCurrency.CurrencyVal;

                // For example, Price1 = 100, CurrencyValue = 2, product currency rate 4 and
                // default rate 1 give (100 / 2) * 4 / 1 = 200. The factors Unit2Fact and Unit3Fact
                // are not changed.
                mat1.Price1 = (mat1.Price1 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price1Unit2 = (mat1.Price1Unit2 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price1Unit3 = (mat1.Price1Unit3 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price2 = (mat1.Price2 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price2Unit2 = (mat1.Price2Unit2 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price2Unit3 = (mat1.Price2Unit3 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price3 = (mat1.Price3 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price3Unit2 = (mat1.Price3Unit2 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price3Unit3 = (mat1.Price3Unit3 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price4 = (mat1.Price4 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price4Unit2 = (mat1.Price4Unit2 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price4Unit3 = (mat1.Price4Unit3 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price5 = (mat1.Price5 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price5Unit2 = (mat1.Price5Unit2 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price5Unit3 = (mat1.Price5Unit3 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price6 = (mat1.Price6 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price6Unit2 = (mat1.Price6Unit2 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
                mat1.Price6Unit3 = (mat1.Price6Unit3 / mat1.CurrencyValue) * futurCurrencyVal / defaultCurVal;
            }
        } catch (Exception e) {
            // on failure the remaining prices are left unconverted
        }

        return products;
    }

    /**
     * Sets InQuantity and OutQuantity to 0 on every product row and keeps Quantity. The stock
     * table's InQty and OutQty are not touched. It returns false only when an exception occurs.
     */
    public static boolean ResetValues(Context context) {
        DBAdapter dbHelper = new DBAdapter(context);

        String query = "UPDATE " + DATABASE_TABLE +
                " SET InQuantity=0, OutQuantity=0";

        try {
            dbHelper.Open();
            DBAdapter.database.execSQL(query);
        } catch (Exception exp) {
            GlobalClass.StaticCore.SendRepotEx(exp);
            exp.printStackTrace();
            return false;
        } finally {
            dbHelper.Close();
        }

        return true;
    }

}
