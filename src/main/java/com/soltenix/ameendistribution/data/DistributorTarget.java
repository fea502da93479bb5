/*
 * Stores per-period, per-material targets in the DistributorTarget table and builds a
 * target-versus-sales report from customer targets. Rows come in from JSON arrays or objects, each
 * receiving a new random Guid, or from an object's own fields. They can be cleared all at once,
 * fetched by Guid or listed by material. GetDistributorByCustomersTargetsList does not read this
 * table: it sums CustomerTarget rows and joins them to stock and material tables. Each method
 * opens its own DBAdapter and works through the static DBAdapter.database field, and exceptions
 * are passed to GlobalClass.StaticCore.SendRepotEx and turned into false, null or the rows read so
 * far.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributorTarget implements Serializable {
    public static String DATABASE_TABLE= "DistributorTarget";
    public static final String KEY_GUID = "Guid";
    public static final String KEY_PERIOD_GUID = "PeriodGuid";
    public static final String KEY_MAT_GUID = "MatGuid";
    public static final String KEY_UNIT = "Unit";
    public static final String KEY_TARGET = "Target";
    public static final String KEY_AVERAGE_SALES = "AverageSales";

    public String Guid;
    public String PeriodGuid;
    public String MatGuid;
    /**
     * Unit number; the report query maps 2 to the material's Unit2, 3 to Unit3 and any other value
     * to Unity.
     */
    public int Unit;
    public double Target  ;
    public double AverageSales;

    /**
     * Inserts the objects in order through the single-object overload and stops at the first
     * failed row. Rows inserted before that stay in the table, since each row is written with its
     * own adapter and no enclosing transaction. An empty array returns true and a null one returns
     * false.
     */
    public static boolean SaveInDatabase(Context context, JSONArray array){
        if(array == null) return  false;
        try {
            for (int i = 0; i < array.length(); i++) {
                if (!SaveInDatabase(context, array.getJSONObject(i)))
                    return false;
            }
            return true;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            e.printStackTrace();
        }
        return false;
    }

    public static boolean SaveInDatabase(Context context, JSONObject jsonObject){
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();

            ContentValues Items = new ContentValues();

            // The Guid is never taken from the JSON: each insert gets a fresh random UUID, so
            // loading the same data twice gives duplicate rows with different keys.
            Items.put(KEY_GUID, UUID.randomUUID().toString());
            // A missing or mistyped JSON field throws here, is reported and makes the method
            // return false.
            Items.put(KEY_PERIOD_GUID, jsonObject.getString(KEY_PERIOD_GUID));
            Items.put(KEY_MAT_GUID, jsonObject.getString(KEY_MAT_GUID));
            Items.put(KEY_UNIT, jsonObject.getInt(KEY_UNIT));
            Items.put(KEY_TARGET, jsonObject.getDouble(KEY_TARGET));
            Items.put(KEY_AVERAGE_SALES, jsonObject.getDouble(KEY_AVERAGE_SALES));

            // SQLiteDatabase.insert returns the new row ID or -1 on error, so only -1 counts as
            // failure.
            return (DBAdapter.database.insert(DATABASE_TABLE, null, Items) > -1);
        } catch (JSONException e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            e.printStackTrace();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            e.printStackTrace();
        } finally {
            dbAdapter.Close();
        }
        return false;
    }

    public static boolean DeleteAll(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            // delete returns the number of rows removed, so any call that does not throw returns
            // true, including on an empty table.
            return (DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1);
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            e.printStackTrace();
        } finally {
            dbAdapter.Close();
        }
        return false;
    }

    /**
     * Columns are read by position from SELECT *, so this relies on the table order Guid,
     * PeriodGuid, MatGuid, Unit, Target, AverageSales. With no match it returns an object whose
     * fields keep their defaults (null strings, zeros) rather than null; null comes back only
     * after an exception.
     */
    public static DistributorTarget Get(Context context, String Guid){
        DBAdapter dbAdapter = new DBAdapter(context);
        DistributorTarget distributorTarget = new DistributorTarget();
        Cursor cursor = null;
        try {
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE Guid=?";
            dbAdapter.Open();
            cursor = DBAdapter.database.rawQuery(query, new String[]{Guid});

            if (cursor.moveToFirst()) {
                distributorTarget.Guid = cursor.getString(0);
                distributorTarget.PeriodGuid = cursor.getString(1);
                distributorTarget.MatGuid = cursor.getString(2);
                distributorTarget.Unit = cursor.getInt(3);
                distributorTarget.Target = cursor.getDouble(4);
                distributorTarget.AverageSales = cursor.getDouble(5);
            }
            return  distributorTarget;
        }
        catch (Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);

        }
        finally {
            if (cursor != null) cursor.close();
            dbAdapter.Close();
        }
        return  null;
    }

    /**
     * Returns every row ordered by MatGuid; if an exception occurs, the rows read so far are
     * returned.
     */
    public static ArrayList<DistributorTarget> GetDistributorTargetsList(Context context, boolean ascending){
        DBAdapter dbAdapter = new DBAdapter(context);
        ArrayList<DistributorTarget>  distributorTargets = new ArrayList<>();
        try {
            String query = "SELECT * "
                    + " FROM " + DATABASE_TABLE
                    + " ORDER BY MatGuid";

            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                do {
                    DistributorTarget distributorTarget = new DistributorTarget();
                    distributorTarget.Guid = cursor.getString(0);
                    distributorTarget.PeriodGuid = cursor.getString(1);
                    distributorTarget.MatGuid = cursor.getString(2);
                    distributorTarget.Unit = cursor.getInt(3);
                    distributorTarget.Target = cursor.getDouble(4);
                    distributorTarget.AverageSales = cursor.getDouble(5);

                    distributorTargets.add(distributorTarget);

                } while (cursor.moveToNext());
            }
            cursor.close();
            dbAdapter.Close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();

        }
        return distributorTargets;
    }

    /**
     * Inserts this object's own field values, Guid included. The result reflects only whether an
     * exception was thrown, not the value insert returns.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();

            ContentValues Items = new ContentValues();

            Items.put(KEY_GUID, Guid);
            Items.put(KEY_PERIOD_GUID,PeriodGuid);
            Items.put(KEY_MAT_GUID,MatGuid);
            Items.put(KEY_UNIT,Unit);
            Items.put(KEY_TARGET,Target);
            Items.put(KEY_AVERAGE_SALES,AverageSales);

            DBAdapter.database.insert(DATABASE_TABLE, null, Items);
            dbAdapter.Close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);

            e.printStackTrace();
            return false;
        }
        return true;
    }

    // belowTargetOnly keeps only materials whose average sales are still under the customers' target
    public static ArrayList<CustomerTarget>GetDistributorByCustomersTargetsList(Context context,String periodGuid, String storeGuid, boolean belowTargetOnly){
        DBAdapter dbAdapter = new DBAdapter(context);
        ArrayList<CustomerTarget>  customerTargets = new ArrayList<>();
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        try {
            ArrayList<String> args = new ArrayList<>();
            String query ="";
            // Under an Arabic default locale the material's Name is shown. Otherwise LatinName is
            // used, falling back to Name when LatinName is the empty string; a NULL LatinName does
            // not match '' and comes back as NULL.
            if(!lang.equals("ar"))
            {
                query ="SELECT DISTINCT "
                        + " t1.MatGuid, "
                        + " CASE p.LatinName WHEN '' THEN p.Name ELSE p.LatinName END, ";
            }
            else {
                query ="SELECT DISTINCT "
                        + " t1.MatGuid, "
                        + " p.Name, ";
            }

            // A summed CustTarget of 200 with AverageSales of 150 gives Diff 50 and Percent 75.
            // DistStock is the stock row's Qty plus InQty minus OutQty.
            query+=  " t1.Unit, "
            + " CASE t1.Unit WHEN 2 THEN p.Unit2 WHEN 3 THEN p.Unit3 ELSE p.Unity END UnitName,  "
            + " t1.CustTarget,  "
            + " t1.AverageSales,  t1.CustTarget - t1.AverageSales Diff, (t1.AverageSales * 100) / t1.CustTarget  Percent,  ms.Qty+ms.InQty-ms.OutQty DistStock " ;


            // Two customers with targets 100 and 50 for the same material and unit collapse into
            // one row with CustTarget 150.
            query+= " FROM  "
                    + "(Select MatGuid, "
                    + "SUM(CustTarget) CustTarget, "
                    + "Unit, "
                    + "SUM(AverageSales) AverageSales"
                    + " FROM CustomerTarget"
                    + " WHERE PeriodGuid = ?"
                    + " GROUP BY MatGuid, Unit"
                    + ") AS t1 "
                    + " LEFT JOIN DistDeviceMs000 ms ON t1.MatGuid = ms.MatGuid "
                    + "INNER  JOIN DistDeviceMt000 p ON p.MaterialGuid = t1.MatGuid"
                    + "  WHERE 1=1 " ;
            // Arguments must follow placeholder order: periodGuid fills the ? inside the subquery,
            // before the optional store filter's ?.
            args.add(periodGuid);
            // An empty storeGuid skips the store filter. When the filter is applied in WHERE,
            // materials without a matching DistDeviceMs000 row are dropped, because their ms
            // columns are NULL.
            if(storeGuid.length() > 0) {
                query += " AND ms.StoreGuid = ? ";
                args.add(storeGuid);
            }
            if(belowTargetOnly) {
                query += " AND t1.AverageSales < t1.CustTarget ";
            }
            query +=  " ORDER BY " + "p.Code";
            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(query, args.toArray(new String[0]));
            if (cursor.moveToFirst()) {
                do {
                    CustomerTarget customerTarget = new CustomerTarget();
                    customerTarget.MatGuid = cursor.getString(0);
                    customerTarget.MatName = cursor.getString(1);
                    customerTarget.Unit = cursor.getInt(2);
                    customerTarget.UnitName= cursor.getString(3);
                    customerTarget.CustTarget = cursor.getDouble(4);
                    customerTarget.AverageSales = cursor.getDouble(5);
                    customerTarget.Diff = cursor.getDouble(6);
                    customerTarget.Percent = cursor.getDouble(7);
                    customerTarget.DistStock = cursor.getDouble(8);


                    customerTargets.add(customerTarget);

                } while (cursor.moveToNext());
            }
            cursor.close();
            dbAdapter.Close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();

        }
        return customerTargets;
    }
}
