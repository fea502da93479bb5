/*
 * Maps promotion rules between the server's JSON, a local SQLite table and in-memory Promotion
 * objects, and tracks how much of each promotion's quantity remains. The static SaveInDatabase
 * methods and DeleteAll load the table from sync data. The readers join it with the budget table,
 * which holds remaining quantities, and with the customer-type table, which links promotions to
 * customers. updateProQty writes remaining quantities back, and GetPromotionsQTYList caches them
 * in GlobalClass.UsedProQtyList. updatePromotionQTY subtracts bill quantities from a loaded list,
 * and the tool methods convert quantities between units using a cartons factor.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Promotion implements Serializable {
    /**
     * Table name used by every query in this class; the KEY_ constants below serve both as its
     * column names and as the JSON keys read during sync.
     */
    public static String DATABASE_TABLE = "DistDevicePro000";

    public static final String KEY_GUID = "Guid";
    public static final String KEY_PRO_GUID = "ProGuid";
    public static final String KEY_NAME = "Name";
    public static final String KEY_START_DATE = "StartDate";
    public static final String KEY_END_DATE = "EndDate";
    public static final String KEY_COND_QTY = "CondQty";
    public static final String KEY_FREE_QTY = "FreeQty";
    public static final String KEY_PRO_BUDGET = "ProBudget";
    public static final String KEY_PRO_QTY = "ProQty";
    public static final String KEY_PRO_NUMBER = "ProNumber";
    public static final String KEY_COND_TYPE = "CondType";
    public static final String KEY_Free_TYPE = "FreeType";
    public static final String KEY_CHK_EXACTTLY_QTY = "ChkExactlyQty";
    public static final String KEY_IMAGE_PATH = "ImagePath";
    public static final String KEY_COND_UNITY = "CondUnity";
    public static final String KEY_FREE_UNITY = "FreeUnity";

    public String Guid;
    public String ProGuid;
    public String Name;
    public Date StartDate;
    public Date EndDate;
    public double CondQty;
    public double FreeQty;
    public int ProBudget;
    public int ProQty;
    public int ProNumber;
    public int CondType;
    public int FreeType;
    public boolean ChkExactlyQty;
    public String ImagePath;
    public int CondUnity;
    public int FreeUnity;

    /**
     * Not a table column: the SELECTs return it as the constant 0, and updatePromotionQTY
     * decrements it alongside ProQty.
     */
    public int ProQty2;


    public Promotion(Context context, String guid, String proGuid, String name, Date startDate, Date endDate, double condQty, double freeQty, int proBudget, int proQty, int proQty2, int proNumber, int condType, int freeType, boolean chkExactlyQty, String imagePath, int condUnity, int freeUnity) {
        this.Guid = guid;
        this.ProGuid = proGuid;
        this.Name = name;
        this.StartDate = startDate;
        this.EndDate = endDate;
        this.CondQty = condQty;
        this.FreeQty = freeQty;
        this.ProBudget = proBudget;
        this.ProQty = proQty;
        this.ProQty2 = proQty2;
        this.ProNumber = proNumber;
        this.CondType = condType;
        this.FreeType = freeType;
        this.ChkExactlyQty = chkExactlyQty;
        this.ImagePath = imagePath;
        this.CondUnity = condUnity;
        this.FreeUnity = freeUnity;
    }

    public Promotion(){
    }


    /**
     * Saves each element in order and stops at the first row that fails, so rows saved before the
     * failure stay in the table. A null array returns false and an empty array returns true.
     */
    public static boolean SaveInDatabase(Context context, JSONArray jPromotion) {
        if (jPromotion != null) {
            try {
                for (int i = 0; i < jPromotion.length(); i++) {
                    if (!Promotion.SaveInDatabase(context, jPromotion.getJSONObject(i))) {
                        return false;
                    }
                }
                return true;
            } catch (Exception ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Every key is read with a strict getter, so a missing key throws a JSONException, which is
     * reported and turns into false. Dates are stored as the JSON text, exactly as received.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jPromotion) {
        DBAdapter db = new DBAdapter(context);
        boolean result = false;
        try {
            db.Open();

            ContentValues dataRow = new ContentValues();

            dataRow.put(KEY_GUID, jPromotion.getString(KEY_GUID));
            dataRow.put(KEY_PRO_GUID, jPromotion.getString(KEY_PRO_GUID));
            dataRow.put(KEY_NAME, jPromotion.getString(KEY_NAME));
            dataRow.put(KEY_START_DATE, jPromotion.getString(KEY_START_DATE));
            dataRow.put(KEY_END_DATE, jPromotion.getString(KEY_END_DATE));
            dataRow.put(KEY_COND_QTY, jPromotion.getDouble(KEY_COND_QTY));
            dataRow.put(KEY_FREE_QTY, jPromotion.getDouble(KEY_FREE_QTY));
            dataRow.put(KEY_PRO_BUDGET, jPromotion.getInt(KEY_PRO_BUDGET));
            dataRow.put(KEY_PRO_QTY, jPromotion.getInt(KEY_PRO_QTY));
            dataRow.put(KEY_PRO_NUMBER, jPromotion.getInt(KEY_PRO_NUMBER));
            dataRow.put(KEY_COND_TYPE, jPromotion.getInt(KEY_COND_TYPE));
            dataRow.put(KEY_Free_TYPE, jPromotion.getInt(KEY_Free_TYPE));
            dataRow.put(KEY_CHK_EXACTTLY_QTY, jPromotion.getBoolean(KEY_CHK_EXACTTLY_QTY));
            dataRow.put(KEY_IMAGE_PATH, jPromotion.getString(KEY_IMAGE_PATH));
            dataRow.put(KEY_COND_UNITY, jPromotion.getInt(KEY_COND_UNITY));
            dataRow.put(KEY_FREE_UNITY, jPromotion.getInt(KEY_FREE_UNITY));

            // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so only a
            // real insert yields true.
            long flag = db.database.insert(DATABASE_TABLE, null, dataRow);
            if (flag > -1) {
                result = true;
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            result = false;

        } finally {
            db.Close();
        }
        return result;
    }

    /**
     * Removes every promotion row before a fresh sync. delete returns the number of rows removed,
     * which is never negative, so the result is true unless an exception occurs.
     */
    public static boolean DeleteAll(Context context) {
        DBAdapter db = new DBAdapter(context);
        boolean result = false;
        try {
            db.Open();
            long flag = db.database.delete(DATABASE_TABLE, null, null);
            if (flag > -1) {
                result = true;
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            result = false;
        } finally {
            db.Close();
        }
        return result;
    }

    /**
     * Returns the promotions linked to a customer type, or null if any step throws. The INNER JOIN
     * drops promotions that have no customer-type row, even when no customer is given. The LEFT
     * JOIN keeps promotions that have no budget row.
     */
    public static ArrayList<Promotion> GetPromotionsList(Context context, int typeFilter, String customerGuid) {
        DBAdapter db = new DBAdapter(context);

        ArrayList<Promotion> proList = new ArrayList<>();
        String query;
        try {
            query = " SELECT DISTINCT " +
                    "  pr." + KEY_GUID +
                    " ,pr." + KEY_PRO_GUID +
                    " ,pr." + KEY_NAME +
                    " ,pr." + KEY_START_DATE +
                    " ,pr." + KEY_END_DATE +
                    " ,pr." + KEY_COND_QTY +
                    " ,pr." + KEY_FREE_QTY +
                    " ,pr." + KEY_PRO_BUDGET +
                    " ,pb.ProQty" +
                    " ,0 AS ProQty2 " +
                    " ,pr." + KEY_PRO_NUMBER +
                    " ,pr." + KEY_COND_TYPE +
                    " ,pr." + KEY_Free_TYPE +
                    " ,pr." + KEY_CHK_EXACTTLY_QTY +
                    " ,pr." + KEY_IMAGE_PATH +
                    " ,pr." + KEY_COND_UNITY +
                    " ,pr." + KEY_FREE_UNITY +
                    " FROM " + Promotion.DATABASE_TABLE + " AS pr" +
                    " LEFT JOIN " + PromotionsBudget.DATABASE_TABLE + " AS pb ON pb.ProGuid = pr." + Promotion.KEY_PRO_GUID +
                    " INNER JOIN " + CustomerTypeForDiscountAndPromotions.DATABASE_TABLE + " as ct on ct.ObjectGuid = pr." + Promotion.KEY_PRO_GUID + "" +
                    " WHERE 1 = 1 ";

            // Only 0 and 1 filter on CondType; any other typeFilter value returns both condition
            // types.
            if (typeFilter == 0 || typeFilter == 1) {
                query += " AND pr." + Promotion.KEY_COND_TYPE + " = " + typeFilter;
            }

            String[] args = null;
            // The customer GUID is bound as a parameter. Without it, every linked promotion is
            // returned and the date check below is skipped.
            if (customerGuid != null && !customerGuid.equals("")) {
                query += " AND ct.ParentGuid = ?";
                args = new String[]{customerGuid};
            }

            query += " ORDER BY pr." + KEY_COND_QTY;


            db.Open();
            Cursor cursor = db.database.rawQuery(query, args);
            // Columns are read by position, so the order of the fields in the SELECT list must
            // match the indexes 0 to 16 used below.
            if (cursor.moveToFirst()) {
                do {
                    final Date currentDate = new java.util.Date();
                    final Date dateStart = GlobalClass.StaticCore.JsonDateToDate(cursor.getString(3), "yyyy-MM-dd HH:mm");
                    final Date dateEnd = GlobalClass.StaticCore.JsonDateToDate(cursor.getString(4), "yyyy-MM-dd HH:mm");
                    // With a customer, only promotions whose start/end window contains the current
                    // moment are kept; the window test itself is done by isDateBetween.
                    if (customerGuid == null || customerGuid.equals("") || GlobalClass.StaticCore.isDateBetween(currentDate, dateStart, dateEnd)) {
                        Promotion newPro = new Promotion();
                        newPro.Guid = cursor.getString(0);
                        newPro.ProGuid = cursor.getString(1);
                        newPro.Name = cursor.getString(2);
                        newPro.StartDate = GlobalClass.StaticCore.JsonDateToDate(cursor.getString(3), "yyyy-MM-dd HH:mm");
                        newPro.EndDate = GlobalClass.StaticCore.JsonDateToDate(cursor.getString(4), "yyyy-MM-dd HH:mm");
                        newPro.CondQty = cursor.getDouble(5);
                        newPro.FreeQty = cursor.getDouble(6);
                        newPro.ProBudget = cursor.getInt(7);
                        // Reads the quantity from the budget row (pb.ProQty) rather than the
                        // promotion's own ProQty column.
                        newPro.ProQty = cursor.getInt(8);
                        newPro.ProQty2 = cursor.getInt(9);
                        newPro.ProNumber = cursor.getInt(10);
                        newPro.CondType = cursor.getInt(11);
                        newPro.FreeType = cursor.getInt(12);
                        // Any stored value other than 1 leaves ChkExactlyQty at its default of
                        // false.
                        if (cursor.getInt(13) == 1) {
                            newPro.ChkExactlyQty = true;
                        }
                        // The stored file name is URL-encoded and appended to the endpoint's
                        // GetImage query, so ImagePath holds a full download URL rather than the
                        // raw column value.
                        newPro.ImagePath = GlobalClass.StaticCore.GetEndPointURL() + "GetImage?fileName=" + URLEncoder.encode(cursor.getString(14));
                        newPro.CondUnity = cursor.getInt(15);
                        newPro.FreeUnity = cursor.getInt(16);
                        proList.add(newPro);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        } finally {
            db.Close();
        }
        return proList;
    }

    /**
     * Rebuilds GlobalClass.UsedProQtyList as a map from ProGuid to remaining quantity.
     * customerGuid must not be null, because equals is called on it. Only its emptiness matters:
     * the promotion filter comes from GlobalClass.CurrentCustomer.Promotions.
     */
    public static void GetPromotionsQTYList(Context context, int typeFilter, String customerGuid) {
        DBAdapter db = new DBAdapter(context);
        GlobalClass.UsedProQtyList.clear();
        db.Open();
        try {
            String query = " SELECT DISTINCT " +
                    "  pr." + KEY_START_DATE +
                    " ,pr." + KEY_END_DATE +
                    " ,pr." + KEY_PRO_GUID +
                    " ,pr." + KEY_PRO_QTY +
                    " FROM " + Promotion.DATABASE_TABLE + " AS pr" +
                    "  WHERE 1 = 1 ";
            String[] args = null;
            if (!customerGuid.equals("")) {
                // Splits the customer's comma-separated promotion numbers and binds each one as a
                // parameter. For example, "3, 7" becomes ["3","7"] after trimming, and the query
                // gains "IN (?,?)".
                String[] proNumbers = String.valueOf(GlobalClass.CurrentCustomer.Promotions).split(",");
                StringBuilder placeholders = new StringBuilder();
                for (int i = 0; i < proNumbers.length; i++) {
                    placeholders.append(i == 0 ? "?" : ",?");
                    proNumbers[i] = proNumbers[i].trim();
                }
                query += "AND pr." + Promotion.KEY_PRO_NUMBER + " IN (" + placeholders + ")";
                args = proNumbers;
            }

            query += " ORDER BY pr." + KEY_PRO_GUID;
            Cursor cursor = db.database.rawQuery(query, args);
            if (cursor.moveToFirst()) {
                do {
                    final Date dateStart = GlobalClass.StaticCore.JsonDateToDate(cursor.getString(0), "yyyy-MM-dd HH:mm");
                    final Date dateEnd = GlobalClass.StaticCore.JsonDateToDate(cursor.getString(1), "yyyy-MM-dd HH:mm");
                    // With a customer, a promotion counts only if the current time is strictly
                    // after its start and strictly before its end.
                    if (customerGuid.equals("") || (new Date().after(dateStart) && dateEnd.after(new Date()))) {

                        String budgetQuery = " SELECT ProQty" +
                                " FROM " + PromotionsBudget.DATABASE_TABLE +
                                " WHERE ProGuid = ?";

                        Cursor cursor2 = db.database.rawQuery(budgetQuery, new String[]{String.valueOf(cursor.getString(2))});
                        int qty = 0;
                        // The budget table's ProQty is used when a row exists for this ProGuid;
                        // otherwise the promotion's own ProQty column is the fallback.
                        if (cursor2.moveToFirst()) {
                            qty = cursor2.getInt(0);
                        } else {
                            qty = cursor.getInt(3);
                        }
                        // Rows are ordered by ProGuid, and put overwrites, so when a ProGuid
                        // appears in several rows the last one read wins.
                        GlobalClass.UsedProQtyList.put(cursor.getString(2), qty);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }

    /**
     * Reads only the first matching row. When no row matches, the result is a blank Promotion with
     * default field values; it is null only if an exception occurs.
     */
    public static Promotion GetPromotion(Context context, String proGuid) {
        DBAdapter db = new DBAdapter(context);
        Promotion newPro = new Promotion();
        String query;
        try {
            query = " SELECT DISTINCT " +
                    "  pr." + KEY_GUID +
                    " ,pr." + KEY_PRO_GUID +
                    " ,pr." + KEY_NAME +
                    " ,pr." + KEY_START_DATE +
                    " ,pr." + KEY_END_DATE +
                    " ,pr." + KEY_COND_QTY +
                    " ,pr." + KEY_FREE_QTY +
                    " ,pr." + KEY_PRO_BUDGET +
                    " ,pb.ProQty" +
                    " ,0 AS ProQty2 " +
                    " ,pr." + KEY_PRO_NUMBER +
                    " ,pr." + KEY_COND_TYPE +
                    " ,pr." + KEY_Free_TYPE +
                    " ,pr." + KEY_CHK_EXACTTLY_QTY +
                    " ,pr." + KEY_IMAGE_PATH +
                    " ,pr." + KEY_COND_UNITY +
                    " ,pr." + KEY_FREE_UNITY +
                    " FROM " + Promotion.DATABASE_TABLE + " AS pr" +
                    " LEFT JOIN " + PromotionsBudget.DATABASE_TABLE + " AS pb ON pb.ProGuid = pr." + Promotion.KEY_PRO_GUID +
                    " WHERE pr." + Promotion.KEY_PRO_GUID + " = ?";


            db.Open();
            Cursor cursor = db.database.rawQuery(query, new String[]{String.valueOf(proGuid)});
            if (cursor.moveToFirst()) {
                newPro.Guid = cursor.getString(0);
                newPro.ProGuid = cursor.getString(1);
                newPro.Name = cursor.getString(2);
                newPro.StartDate = GlobalClass.StaticCore.JsonDateToDate(cursor.getString(3), "yyyy-MM-dd HH:mm");
                newPro.EndDate = GlobalClass.StaticCore.JsonDateToDate(cursor.getString(4), "yyyy-MM-dd HH:mm");
                newPro.CondQty = cursor.getDouble(5);
                newPro.FreeQty = cursor.getDouble(6);
                newPro.ProBudget = cursor.getInt(7);
                newPro.ProQty = cursor.getInt(8);
                newPro.ProQty2 = cursor.getInt(9);
                newPro.ProNumber = cursor.getInt(10);
                newPro.CondType = cursor.getInt(11);
                newPro.FreeType = cursor.getInt(12);
                if (cursor.getInt(13) == 1) {
                    newPro.ChkExactlyQty = true;
                }
                newPro.ImagePath = GlobalClass.StaticCore.GetEndPointURL() + "GetImage?fileName=" + URLEncoder.encode(cursor.getString(14));
                newPro.CondUnity = cursor.getInt(15);
                newPro.FreeUnity = cursor.getInt(16);
            }
            cursor.close();
            db.Close();
            return newPro;

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        }
    }

    /**
     * With proCategory 0, counts the condition products of a promotion for the given detail Type.
     * Any other proCategory returns the promotion's CondQty, truncated to an int.
     */
    public static int GetProMatsCount(Context context, String proGuid, int budgetHalf, int proNumber, int proCategory) {
        DBAdapter db = new DBAdapter(context);
        String query;
        int count = 0;
        db.Open();
        if (proCategory == 0) {

            try {
                // The four LIKE patterns match proNumber as the first, a middle, the last or the
                // only entry of the product's comma-separated Promotions list. For proNumber 5
                // they match "5,8", "2,5,8", "2,5" and "5", but not "15,8".
                query = " SELECT pd.ProductOrGroupGuid, pd.Qty FROM " + PromotionsDetails.DATABASE_TABLE + " AS pd" +
                        " INNER JOIN " + Product.DATABASE_TABLE + " AS mt  ON mt.MaterialGuid = pd.ProductOrGroupGuid" +
                        " OR mt.GroupGuid = pd.ProductOrGroupGuid" +
                        " WHERE pd.Type = " + budgetHalf + "" +
                        " AND pd.ParentGuid = ?" +
                        " AND (mt.Promotions LIKE '" + proNumber + ",%'" +
                        " OR mt.Promotions LIKE '%," + proNumber + ",%'" +
                        " OR mt.Promotions LIKE '%," + proNumber + "'" +
                        " OR mt.Promotions LIKE '" + proNumber + "')";

                Cursor cursor = db.database.rawQuery(query, new String[]{String.valueOf(proGuid)});

                // The join repeats a group detail row once for every product in that group, so
                // only a change of ProductOrGroupGuid between consecutive rows increments count.
                String lastMatGuid = "00000000-0000-0000-0000-000000000000";
                if (cursor.moveToFirst()) {
                    do {
                        if (!cursor.getString(0).equals(lastMatGuid)) {
                            count++;
                            lastMatGuid = cursor.getString(0);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                db.Close();

            } catch (Exception ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                return 0;
            }
        } else {
            // This branch is outside the try block, so exceptions here propagate to the caller
            // instead of being reported.
            query = " SELECT " + Promotion.KEY_COND_QTY + " FROM " + DATABASE_TABLE + " WHERE " + KEY_PRO_GUID + " = ?";
            Cursor cursor = db.database.rawQuery(query, new String[]{String.valueOf(proGuid)});
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            db.Close();
        }

        return count;
    }

    /**
     * Returns the FreeUnity of the first promotion with this ProNumber, or 0 when none matches or
     * the query throws.
     */
    public static int GetFreeMatsUnit(Context context, int proNumber) {
        DBAdapter db = new DBAdapter(context);
        String query;
        int Unity = 0;
        try {
            query = " SELECT " + Promotion.KEY_FREE_UNITY +
                    " FROM " + Promotion.DATABASE_TABLE +
                    " WHERE " + Promotion.KEY_PRO_NUMBER + " = " + String.valueOf(proNumber) + " ";

            db.Open();
            Cursor cursor = db.database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                Unity = cursor.getInt(0);
            }
            cursor.close();
            db.Close();
            return Unity;

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return 0;
        }
    }


    /**
     * Sets the remaining quantity in the budget table for one promotion, creating the row if it is
     * missing. Negative quantities are ignored.
     */
    public static void updateProQty(Context context, String proGuid, int proQty) {
        DBAdapter db = new DBAdapter(context);
        if (proQty < 0) {
            return;
        }
        try {
            String query = " SELECT *" +
                    " FROM " + PromotionsBudget.DATABASE_TABLE + " WHERE ProGuid = ?";

            db.Open();
            Cursor cursor = db.database.rawQuery(query, new String[]{String.valueOf(proGuid)});

            if (!cursor.moveToFirst()) {
                db.Open();

                ContentValues newRow = new ContentValues();
                // A new budget row gets a random GUID and ProSyn 0.
                newRow.put("Guid", UUID.randomUUID().toString());
                newRow.put("ProGuid", proGuid);
                newRow.put("ProQty", proQty);
                newRow.put("ProSyn", 0);
                db.database.insert(PromotionsBudget.DATABASE_TABLE, null, newRow);
            } else {
                // Single quotes in the GUID are doubled so the literal stays a valid SQL string;
                // proQty is an int and is inserted as-is.
                String sumQuery = "UPDATE " + PromotionsBudget.DATABASE_TABLE + " SET ProQty = " + String.valueOf(proQty) + " WHERE ProGuid = '" + String.valueOf(proGuid).replace("'", "''") + "'";
                db.ExecuteSQL(sumQuery);
            }
            cursor.close();
            db.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }


    /**
     * Inserts this object as a new row. Dates are written as date-only text ("yyyy-MM-dd"), and a
     * null StartDate or EndDate throws inside the try block, so the method returns false. The
     * result reflects only whether an exception occurred, not the value returned by insert.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter db = new DBAdapter(context);
        try {
            db.Open();
            ContentValues dataRow = new ContentValues();
            dataRow.put(KEY_GUID, Guid);
            dataRow.put(KEY_PRO_GUID, ProGuid);
            dataRow.put(KEY_NAME, Name);
            dataRow.put(KEY_START_DATE, DateFormat.format("yyyy-MM-dd", StartDate.getTime()).toString());
            dataRow.put(KEY_END_DATE, DateFormat.format("yyyy-MM-dd", EndDate.getTime()).toString());
            dataRow.put(KEY_COND_QTY, CondQty);
            dataRow.put(KEY_FREE_QTY, FreeQty);
            dataRow.put(KEY_PRO_BUDGET, ProBudget);
            dataRow.put(KEY_PRO_QTY, ProQty);
            dataRow.put(KEY_PRO_NUMBER, ProNumber);
            dataRow.put(KEY_COND_TYPE, CondType);
            dataRow.put(KEY_Free_TYPE, FreeType);
            dataRow.put(KEY_CHK_EXACTTLY_QTY, ChkExactlyQty);
            dataRow.put(KEY_IMAGE_PATH, ImagePath);
            dataRow.put(KEY_COND_UNITY, CondUnity);
            dataRow.put(KEY_FREE_UNITY, FreeUnity);

            db.database.insert(DATABASE_TABLE, null, dataRow);
            db.Close();
            return true;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Subtracts the quantities of promoted bill items from the matching promotions in
     * PromotionsList, changing that list in place. Returns the same list under "Promotion" and the
     * promoted items under "BillItems".
     */
    public HashMap<String, ArrayList> updatePromotionQTY(ArrayList<BillItem> billList, ArrayList<Promotion> PromotionsList) {
        HashMap<String, ArrayList> result = new HashMap<String, ArrayList>();
        ArrayList<BillItem> filterList = new ArrayList<>();

        for (BillItem b : billList) {
            // Items with ProType 1 or ProNumber 0 are left out of both the subtraction and the
            // returned item list.
            if (b.ProType != 1 && b.ProNumber != 0) {
                filterList.add(b);
                for (Promotion pr : PromotionsList) {
                    if (pr.ProNumber == b.ProNumber) {
                        // Converts bonus and ordered quantities to the first unit and adds them,
                        // so both count against the promotion.
                        double totalQty = (b.getBonusQtyByFirstUnite() + b.getQtyByFirstUnite());
                        // A deduction that would drive the quantity below zero is skipped entirely
                        // rather than clamped. With ProQty 10 and totalQty 4, ProQty becomes 6;
                        // with ProQty 3 and totalQty 4, it stays 3. The compound assignment
                        // truncates the double result back to int.
                        pr.ProQty -= (pr.ProQty - totalQty < 0) ? 0 : totalQty;
                        pr.ProQty2 -= (pr.ProQty2 - totalQty < 0) ? 0 : totalQty;
                    }
                }
            }
        }
        result.put("Promotion", PromotionsList);
        result.put("BillItems", filterList);

        return result;
    }


    //tools
    public double getCondQtyByFirstUnite(double ItemCartoons) {
        // Scales the condition quantity by the carton factor. For example, CondQty 2 with 12 per
        // carton gives 24.
        return (CondQty * ItemCartoons);
    }

    public double getCondQty() {
        return (CondQty);
    }

    public void setCondQty(double value) {
        CondQty = value;
    }

    public double getCondQtyByUnite(double CartoonQty) {
        // Inverse of getCondQtyByFirstUnite: 24 / 12 gives 2. A CartoonQty of 0 yields Infinity or
        // NaN, since this is double division.
        return (CondQty / CartoonQty);
    }

    public double getFreeQtyByUnite(double CartoonQty) {
        // Divides by the carton factor, the same way as getCondQtyByUnite.
        return (FreeQty / CartoonQty);
    }

    public double getFreeQty() {
        return (FreeQty);
    }

    public void setFreeQty(double value) {
        FreeQty = value;
    }

    public double getFreeQtyByFirstUnite(double ItemCartoons) {
        // Multiplies by the carton factor, the same way as getCondQtyByFirstUnite.
        return (FreeQty * ItemCartoons);
    }

    public void setCondQtyByFirstUnite(double value) {
        // Stores the value without converting it back from the first unit.
        CondQty = value;
    }

    public void setFreeQtyByFirstUnite(double value) {
        // Stores the value without converting it back from the first unit, like
        // setCondQtyByFirstUnite.
        FreeQty = value;
    }

    /**
     * Builds a comma-separated list of the ProNumbers linked to a customer, the same shape that
     * GetPromotionsQTYList splits. Returns an empty string when none are found and "0" when the
     * query throws.
     */
    public static String GetProNumber(Context context, String customerGuid) {
        DBAdapter db = new DBAdapter(context);
        String proNumbers = "";
        db.Open();
        String query = "SELECT pr." + KEY_PRO_NUMBER +
                " From " + DATABASE_TABLE + " AS pr" +
                " INNER JOIN " + CustomerTypeForDiscountAndPromotions.DATABASE_TABLE + " AS ct ON pr." + KEY_PRO_GUID + " = ct.ObjectGuid" +
                " WHERE ct.ParentGuid = ?;";
        try {
            Cursor cursor = db.database.rawQuery(query, new String[]{String.valueOf(customerGuid)});
            if (cursor.moveToFirst()) {
                do {
                    proNumbers += cursor.getInt(cursor.getColumnIndex(KEY_PRO_NUMBER)) + ",";

                } while (cursor.moveToNext());
            }
            cursor.close();
            if (proNumbers.length() > 0) {
                // Drops the trailing comma left by the loop: "3,7," becomes "3,7".
                proNumbers = proNumbers.substring(0, proNumbers.length() - 1);
            }
            return proNumbers;

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return "0";
        } finally {
            db.Close();
        }

    }


}
