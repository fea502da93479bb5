/*
 * Keeps per-store material stock quantities in a local SQLite table. Rows arrive as a JSON array
 * through SaveInDatabase. DeleteAll clears the table, ResetValues zeroes the in/out movements, and
 * the read methods return rows either raw or joined with product and group data. Each static
 * method creates its own DBAdapter, opens it, works through the shared static DBAdapter.database
 * handle and closes it in finally, so no connection is held between calls. GetMatWithGroups turns
 * InventoryOptions and a search text into one query that yields MaterialStockInfo rows with a
 * chosen price and a current quantity of Qty + InQty - OutQty. Exceptions are reported through
 * GlobalClass.StaticCore.SendRepotEx and become false, an empty or partial list, or null.
 */
package com.soltenix.ameendistribution.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class MaterialStock {

    public static String DATABASE_TABLE = "DistDeviceMs000";

    /**
     * Each key is used both as a column name in the SQL below and as the JSON key read by
     * SaveInDatabase, so renaming one changes the expected table schema and the payload format
     * together.
     */
    public static final String KEY_GUID = "Guid";
    public static final String KEY_MATERIAL_GUID = "MatGuid";
    public static final String KEY_STORE_GUID = "StoreGuid";
    public static final String KEY_QTY = "Qty";
    public static final String KEY_IN_QTY = "InQty";
    public static final String KEY_OUT_QTY = "OutQty";

    /**
     * These fields follow the table's column order Guid, MatGuid, StoreGuid, Qty, InQty, OutQty.
     * The readers below fetch them by position 0 to 5 from SELECT *, so a reordered schema would
     * fill the wrong fields without any error.
     */
    public String Guid;
    public String MatGuid;
    public String StoreGuid;
    public double Qty;
    public double InQty;
    public double OutQty;

    public enum HideProductsOptions {
        QTY, CURRENT_QTY
    }

    /**
     * Inserts every element of the array as one row inside a single transaction and returns true
     * on success; an empty array inserts nothing and still returns true. If any element lacks a
     * key or holds a non-numeric quantity, getString or getDouble throws. The transaction then
     * ends without being marked successful, so no row from this call is kept, and false is
     * returned. Existing rows are not removed here; DeleteAll does that.
     */
    public static boolean SaveInDatabase(Context mContext , JSONArray materialsStock) {

        DBAdapter dbAdapter = new DBAdapter(mContext);

        try {

            dbAdapter.Open();

            String INSERT_STATEMENT = "INSERT INTO " + DATABASE_TABLE + " ("
                    + KEY_GUID + ","
                    + KEY_MATERIAL_GUID + ","
                    + KEY_STORE_GUID + ","
                    + KEY_QTY + ","
                    + KEY_IN_QTY + ","
                    + KEY_OUT_QTY + ") "

                    + "VALUES (?, ?, ?, ?, ?, ?)";

            // The statement is compiled once and reused for every row, and all rows share one
            // transaction instead of one commit per row.
            DBAdapter.database.beginTransaction();

            SQLiteStatement materialsStockStatement = DBAdapter.database.compileStatement(INSERT_STATEMENT);

            for (int i = 0; i < materialsStock.length(); i++) {

                // Bind indexes 1 to 6 follow the column list in INSERT_STATEMENT, so changing that
                // list means renumbering these binds.
                materialsStockStatement.bindString(1, materialsStock.getJSONObject(i).getString(KEY_GUID));
                materialsStockStatement.bindString(2, materialsStock.getJSONObject(i).getString(KEY_MATERIAL_GUID));
                materialsStockStatement.bindString(3, materialsStock.getJSONObject(i).getString(KEY_STORE_GUID));
                materialsStockStatement.bindDouble(4, materialsStock.getJSONObject(i).getDouble(KEY_QTY));
                materialsStockStatement.bindDouble(5, materialsStock.getJSONObject(i).getDouble(KEY_IN_QTY));
                materialsStockStatement.bindDouble(6, materialsStock.getJSONObject(i).getDouble(KEY_OUT_QTY));

                materialsStockStatement.execute();
                materialsStockStatement.clearBindings();
            }
            // This is only reached after every row has inserted. endTransaction in finally then
            // commits; after an exception it rolls back instead.
            DBAdapter.database.setTransactionSuccessful();

        }
        catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        }
        finally {
            DBAdapter.database.endTransaction();
            dbAdapter.Close();
        }

        return true;

    }

    /**
     * Deletes every row. delete returns the number of rows removed, so the check is also true for
     * 0, for example on an already empty table. Failures are reported and give false.
     */
    public static boolean DeleteAll(Context mContext) {

        DBAdapter dbAdapter = new DBAdapter(mContext);

        try {
            dbAdapter.Open();

            return DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1;
        }
        catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        }
        finally {
            dbAdapter.Close();
        }

    }

    /**
     * Reads the whole table into MaterialStock objects, in no guaranteed order since the query has
     * no ORDER BY. An empty table gives an empty list. If an exception occurs, the rows read so
     * far are still returned.
     */
    public static ArrayList<MaterialStock> GetMaterialStockList(Context mContext) {

        DBAdapter dbAdapter = new DBAdapter(mContext);

        ArrayList<MaterialStock> materialStockList = new ArrayList<>();

        try {

            String SELECT_QUERY_ALL = "SELECT * FROM " + DATABASE_TABLE;

            dbAdapter.Open();

            Cursor cur = DBAdapter.database.rawQuery(SELECT_QUERY_ALL, null);

            if (cur.moveToFirst()) {
                do {
                    MaterialStock tempMaterialStock = new MaterialStock();

                    tempMaterialStock.Guid = cur.getString(0);
                    tempMaterialStock.MatGuid = cur.getString(1);
                    tempMaterialStock.StoreGuid = cur.getString(2);
                    tempMaterialStock.Qty = cur.getDouble(3);
                    tempMaterialStock.InQty = cur.getDouble(4);
                    tempMaterialStock.OutQty = cur.getDouble(5);

                    materialStockList.add(tempMaterialStock);

                } while (cur.moveToNext());
            }

            cur.close();

        }
        catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        finally {
            dbAdapter.Close();
        }

        return materialStockList;

    }

    /**
     * Returns only the first matching row, with no store filter, so a material stocked in several
     * stores yields one of them. When nothing matches, the result is a fresh MaterialStock with
     * null strings and zero quantities rather than null. Null is returned only after an exception
     * is reported.
     */
    public static MaterialStock GetByMatGuid(Context mContext, String materialGuid) {

        DBAdapter dbAdapter = new DBAdapter(mContext);

        MaterialStock materialStock = new MaterialStock();

        try {
            String SELECT_QUERY_BY_GUID = "SELECT * FROM " + DATABASE_TABLE +
                    " WHERE " + KEY_MATERIAL_GUID + "=?";

            dbAdapter.Open();

            Cursor cur = DBAdapter.database.rawQuery(SELECT_QUERY_BY_GUID, new String[]{String.valueOf(materialGuid)});

            if (cur.moveToFirst()) {

                materialStock.Guid = cur.getString(0);
                materialStock.MatGuid = cur.getString(1);
                materialStock.StoreGuid = cur.getString(2);
                materialStock.Qty = cur.getDouble(3);
                materialStock.InQty = cur.getDouble(4);
                materialStock.OutQty = cur.getDouble(5);
            }
            cur.close();
            return materialStock;

        }
        catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }
        finally {
            dbAdapter.Close();
        }
        return null;
    }

    /**
     * Builds one SELECT that joins stock rows with the Product and ProductGroup tables, takes the
     * price column, filters and sort order from options, and maps each result row to a
     * MaterialStockInfo. A failing query is reported and leaves the list empty or partly filled.
     */
    public static ArrayList<MaterialStockInfo> GetMatWithGroups(Context mContext, String sClause,
                                                                InventoryOptions options){

        boolean BySubGroup;

        // Group view changes two things below: sClause is matched against group names instead of
        // product names and codes, and results are ordered by group name first.
        if (options.viewType == InventoryOptions.ViewType.ShowGroups) {
            BySubGroup = true;
        }
        else {
            BySubGroup = false;
        }

        String storeGuid = options.storeGuid;
        int sortByCode = options.sortBy;
        int unitPosition = options.unitIndex;
        int priceType = options.priceType;


        ArrayList<MaterialStockInfo> matArr = new ArrayList<>();

        DBAdapter acc = new DBAdapter(mContext);

        String str;
        ArrayList<String> queryArgs = new ArrayList<>();
        String lang = Locale.getDefault().getLanguage();

        try {

            // Arabic locales show the native names. Otherwise LatinName is shown, falling back to
            // Name only when LatinName equals the empty string.
            if (lang.equals("ar"))
            {
                str = "SELECT DISTINCT Mt.MaterialGuid MatGuid," ;
                str += " Mt.Name ProductName," ;
                str += " Gr.Name GroupName,";

                str+= " Mt.Code ProductCode,";
            }
            else
            {
                str = "SELECT DISTINCT Mt.MaterialGuid MatGuid," ;
                str+= " CASE Mt.LatinName WHEN '' THEN Mt.Name ELSE Mt.LatinName END AS ProductName," ;
                str+= " CASE Gr.LatinName WHEN '' THEN Gr.Name ELSE Gr.LatinName END AS GroupName,";

                str+= " Mt.Code ProductCode,";
            }


            // Price column depends on the selected unit and price type
            switch (unitPosition) {
                // Unit 1 and any unrecognised unit use the base Price1 to Price6 columns, while
                // units 2 and 3 use the Unit2 and Unit3 variants. A price type outside 1 to 6
                // falls back to price 1. For example, unit 2 with price type 4 selects
                // Mt.Price4Unit2, and unit 0 with type 9 selects Mt.Price1.
                case 1:
                    switch (priceType) {

                        case 1:
                            str += " Mt.Price1, ";
                            break;
                        case 2:
                            str += " Mt.Price2, ";
                            break;
                        case 3:
                            str += " Mt.Price3, ";
                            break;
                        case 4:
                            str += " Mt.Price4, ";
                            break;
                        case 5:
                            str += " Mt.Price5, ";
                            break;
                        case 6:
                            str += " Mt.Price6, ";
                            break;

                        default:
                            str += " Mt.Price1, ";
                            break;

                    }
                    break;
                case 2:
                    switch (priceType) {

                        case 1:
                            str += " Mt.Price1Unit2, ";
                            break;
                        case 2:
                            str += " Mt.Price2Unit2, ";
                            break;
                        case 3:
                            str += " Mt.Price3Unit2, ";
                            break;
                        case 4:
                            str += " Mt.Price4Unit2, ";
                            break;
                        case 5:
                            str += " Mt.Price5Unit2, ";
                            break;
                        case 6:
                            str += " Mt.Price6Unit2, ";
                            break;

                        default:
                            str += " Mt.Price1Unit2, ";
                            break;

                    }

                    break;
                case 3:
                    switch (priceType) {

                        case 1:
                            str += " Mt.Price1Unit3, ";
                            break;
                        case 2:
                            str += " Mt.Price2Unit3, ";
                            break;
                        case 3:
                            str += " Mt.Price3Unit3, ";
                            break;
                        case 4:
                            str += " Mt.Price4Unit3, ";
                            break;
                        case 5:
                            str += " Mt.Price5Unit3, ";
                            break;
                        case 6:
                            str += " Mt.Price6Unit3, ";
                            break;

                        default:
                            str += " Mt.Price1Unit3, ";
                            break;
                    }
                    break;
                default:
                    switch (priceType) {
                        case 1:
                            str += " Mt.Price1, ";
                            break;
                        case 2:
                            str += " Mt.Price2, ";
                            break;
                        case 3:
                            str += " Mt.Price3, ";
                            break;
                        case 4:
                            str += " Mt.Price4, ";
                            break;
                        case 5:
                            str += " Mt.Price5, ";
                            break;
                        case 6:
                            str += " Mt.Price6, ";
                            break;

                        default:
                            str += " Mt.Price1, ";
                            break;

                    }
                    break;
            }

            // This select-list order fixes the cursor indexes read below: 0 MatGuid, 1 name, 2
            // group, 3 code, 4 price, 5 to 7 Qty, InQty and OutQty, 8 CurQty, 9 to 11 unit names,
            // 12 DefaultUnit, 13 and 14 unit factors. CurQty is Qty + InQty - OutQty, so Qty 10,
            // InQty 5 and OutQty 3 give 12. WHERE 1 = 1 lets every optional filter start with AND.
            str += " Ms." + KEY_QTY + " , Ms." + KEY_IN_QTY +
                    " , Ms." + KEY_OUT_QTY + " , Ms." + KEY_QTY + " + Ms." + KEY_IN_QTY + " - Ms." + KEY_OUT_QTY + " CurQty" + " , " +
                    " Mt.Unity , Mt.Unit2" +
                    " , Mt.Unit3 , Mt.DefaultUnit , Mt.Unit2Fact" +
                    " , Mt.Unit3Fact FROM " + DATABASE_TABLE + " Ms INNER JOIN " + Product.DATABASE_TABLE + " Mt ON Mt.MaterialGuid = Ms." + KEY_MATERIAL_GUID +
                    " INNER JOIN " + ProductGroup.DATABASE_TABLE+ " Gr on  Gr.GroupGuid"
                    + " = Mt.GroupGuid WHERE 1 = 1";


            // An empty storeGuid lists stock from all stores. Placeholders are appended in the
            // same order as queryArgs (store first, then search text) because rawQuery pairs them
            // by position.
            if (!storeGuid.equals("")) {
                str += " AND Ms." + KEY_STORE_GUID + " = ?";
                queryArgs.add(storeGuid);
            }

            // hide_empty_Qty takes precedence over hide_empty_Current_Qty when both are set.
            // Either way, rows whose quantity is not above the zeroAccQty threshold are dropped;
            // the threshold is concatenated into the SQL text, not bound.
            if (options.hide_empty_Products) {

                if(options.hide_empty_Qty) {

                    str += " AND Ms." + KEY_QTY + " > " + GlobalClass.zeroAccQty();

                }
                else if(options.hide_empty_Current_Qty) {

                    str += " AND ( ( Ms." +KEY_QTY + "+ Ms." + KEY_IN_QTY + ")- Ms." + KEY_OUT_QTY + ") > " + GlobalClass.zeroAccQty();

                }
            }

            // In product view the text may appear anywhere in Mt.Name or Mt.Code, so the same
            // pattern is bound twice. Even in non-Arabic locales the search uses Name, not the
            // displayed LatinName. In group view only the group Name is searched.
            if (!sClause.equals("") && !BySubGroup) {
                str += " AND (Mt.Name LIKE ? " +
                        " OR Mt.Code LIKE ? " + ") ";
                queryArgs.add("%" + sClause + "%");
                queryArgs.add("%" + sClause + "%");
            }
            else if(!sClause.equals("") && BySubGroup){
                str += " AND (Gr.Name LIKE ?)";
                queryArgs.add("%" + sClause + "%");
            }

            // Group view sorts by group name first, then by code or name. A sortBy of 1 means
            // code; any other value means name.
            if(BySubGroup)
                str += " ORDER BY Gr.Name, ";
            else
                str += " ORDER BY ";

            if (sortByCode== 1) {
                str += "Mt.Code";
            } else {
                str += "Mt.Name";
            }

            acc.Open();
            Cursor cur = DBAdapter.database.rawQuery(str, queryArgs.toArray(new String[0]));
            if (cur.moveToFirst()) {
                do {
                    MaterialStockInfo mat = new MaterialStockInfo();
                    mat.MatGuid = cur.getString(0);
                    mat.MatName = cur.getString(1);
                    mat.GroupName = cur.getString(2);
                    mat.MatCode = cur.getString(3);
                    mat.Price = cur.getDouble(4);
                    mat.Qty = cur.getDouble(5);
                    mat.InQty = cur.getDouble(6);
                    mat.OutQty = cur.getDouble(7);

                    // Math.abs(-0.0) equals 0, so a current quantity that computes to negative
                    // zero is stored as plain 0d instead.
                    if (Math.abs(cur.getDouble(8)) == 0) {
                        mat.CurQty = 0d;
                    } else
                        mat.CurQty = cur.getDouble(8);
                    mat.Unity = cur.getString(9);
                    mat.Unit2 = cur.getString(10);
                    mat.Unit3 = cur.getString(11);
                    mat.DefUnit = cur.getInt(12);
                    mat.FactUnit2 = cur.getInt(13);
                    mat.FactUnit3 = cur.getInt(14);
                    matArr.add(mat);
                } while (cur.moveToNext());
            }
            cur.close();
        }
        catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }
        finally {
            acc.Close();
        }
        return matArr;
    }

    /**
     * Zeroes InQty and OutQty on every row but keeps Qty, so afterwards the current quantity
     * computed in GetMatWithGroups equals Qty. Returns false if the update fails.
     */
    public static boolean ResetValues(Context mContext) {

        DBAdapter dbAdapter = new DBAdapter(mContext);

        String UPDATE_QUERY = "UPDATE " + DATABASE_TABLE + " " +
                "SET " + KEY_IN_QTY + "=0, " + KEY_OUT_QTY + "=0";

        try {
            dbAdapter.Open();
            DBAdapter.database.execSQL(UPDATE_QUERY);
        }
        catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        }
        finally {
            dbAdapter.Close();
        }

        return true;
    }



}
