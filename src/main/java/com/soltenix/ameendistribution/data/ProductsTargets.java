/*
 * Keeps per-product sales targets for a period in a local SQLite table, loaded from a JSON array
 * or saved from an instance. Each JSON object becomes one row whose PeriodGuid comes from the
 * object's "Guid" field, alongside product, unit and target amount. Every call opens and closes
 * its own DBAdapter. Get reads rows back by period key.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsTargets implements Serializable {
    public static String DATABASE_TABLE = "ProductsTargets";
    final public static String KEY_PERIOD_GUID = "PeriodGuid";
    final public static String KEY_PRODUCT_GUID = "MatGuid";
    final public static String KEY_UNIT = "Unit";
    final public static String KEY_TARGET = "Target";

    public String PeriodGuid;
    public String ProductGuid;
    public int Unit;
    public double Target;

    /**
     * Parameter order is period, product, unit, target, which differs from the order the fields
     * are assigned in.
     */
    public ProductsTargets(String periodGuid,String productGuid ,int unit, double target){
        PeriodGuid = periodGuid;
        Unit = unit;
        ProductGuid = productGuid;
        Target = target;
    }
    public ProductsTargets(){

    }

    /**
     * Null gives false and an empty array gives true. Saving stops at the first element that
     * fails; earlier rows stay, because no transaction spans the loop. Errors here are only
     * printed, not sent through SendRepotEx.
     */
    public static boolean SaveInDatabase(Context context, JSONArray targets) {
        if (targets != null) {
             try {
                for (int i = 0; i < targets.length(); i++) {
                    JSONObject jTarget = targets.getJSONObject(i);
                    if (!ProductsTargets.SaveInDatabase(context, jTarget)) {
                        return false;
                    }
                }
                 return true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Inserts without a transaction and returns true as soon as insert returns, whatever row id it
     * gives back. A missing or non-numeric field throws a JSONException before insert, and the
     * method returns false.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jTarget) {
        boolean b = false;
        DBAdapter dBAdapter = new DBAdapter(context);
        if (jTarget != null) {
            try {
                dBAdapter.Open();

                ContentValues values = new ContentValues();
                values.put(KEY_PERIOD_GUID, jTarget.getString("Guid"));
                values.put(KEY_PRODUCT_GUID, jTarget.getString("MatGuid"));
                values.put(KEY_UNIT, jTarget.getInt("Unit"));
                values.put(KEY_TARGET, jTarget.getDouble("Target"));
                dBAdapter.database.insert(DATABASE_TABLE, null, values);
                return  true;
            }catch (JSONException ex){
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                dBAdapter.Close();
            }
        }
        return b;
    }

    /**
     * Empties the table. Zero deleted rows still counts as success, so false comes only from an
     * exception.
     */
    public static boolean DeleteAll(Context context) {
        DBAdapter dBAdapter = new DBAdapter(context);

        try {
            boolean b = false;
            dBAdapter.Open();
            if (dBAdapter.database.delete(DATABASE_TABLE, null, null) > -1) {
                b = true;
            }
            return b;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dBAdapter.Close();
        }
    }

    /**
     * Reads the first row whose PeriodGuid (where SaveInDatabase puts the JSON "Guid") equals the
     * key, by column index 0 to 3. Returns an empty object when no row matches and null on error.
     */
    public static ProductsTargets Get(Context context, String targetKey){
        ProductsTargets target = new ProductsTargets();
        DBAdapter dbAdapter = new DBAdapter(context);
        try{
            String query = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_PERIOD_GUID + "=?";
            dbAdapter.Open();
            Cursor c = dbAdapter.database.rawQuery(query, new String[]{targetKey});
            if(c.moveToFirst()){
                target.PeriodGuid = c.getString(0);
                target.ProductGuid = c.getString(1);
                target.Unit = c.getInt(2);
                target.Target = c.getDouble(3);
            }
            c.close();
            dbAdapter.Close();
            return target;
        }catch (Exception ex){
            return null;
        }
    }

    /**
     * Inserts this instance's four fields. True means no exception was thrown; the row id from
     * insert is not checked.
     */
    public boolean SaveInDatabase(Context context){
        DBAdapter dBAdapter = new DBAdapter(context);
        try {
            dBAdapter.Open();

            ContentValues values = new ContentValues();
            values.put(KEY_PERIOD_GUID, PeriodGuid);
            values.put(KEY_PRODUCT_GUID, ProductGuid);
            values.put(KEY_UNIT, Unit);
            values.put(KEY_TARGET, Target);
            dBAdapter.database.insert(DATABASE_TABLE, null, values);

            dBAdapter.Close();
            return  true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
}
