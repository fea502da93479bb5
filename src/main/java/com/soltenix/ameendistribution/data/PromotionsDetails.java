/*
 * Stores promotion detail rows in a local SQLite table and reads them back. Each row names a
 * product or group, a unit, a type and a quantity under a parent promotion Guid. Imported JSON
 * arrays are inserted one object at a time. GetList returns the details of one parent promotion
 * and type by joining against Promotion's table. isGroup checks the referenced Guid against
 * ProductGroup's table, and the two Unite helpers scale Qty by a unit factor the caller supplies.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionsDetails implements Serializable{
    public static final String KEY_GUID="Guid";
    public static final String KEY_PARENT_GUID="ParentGuid";
    public static final String KEY_PRODUCT_OR_GROUP_GUID="ProductOrGroupGuid";
    public static final String KEY_UNITY="Unity";
    public static final String KEY_TYPE="Type";
    public static final String KEY_QTY="Qty";
    public String Guid;
    public String ParentGuid;
    public String ProductOrGroupGuid;
    public int Unity;
    public int Type;
    public double Qty;
    /**
     * The table name is a public, non-final static, so reassigning it redirects every method in
     * this class.
     */
    public static String DATABASE_TABLE = "DistDeviceProDetail000";
    /**
     * Stops at the first object that fails and keeps the rows already inserted, because each
     * insert uses its own adapter. A null array gives false and an empty array gives true.
     */
    public static boolean SaveInDatabase(Context c,JSONArray array){
        try {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    if(SaveInDatabase(c, array.getJSONObject(i))==false)
                        return false;
                }
                return true;

            }
            else
                return false;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
    }
    public static boolean SaveInDatabase(Context c,JSONObject obj){
        DBAdapter pAdapter = new DBAdapter(c);
        try {
            pAdapter.Open();
            ContentValues values = new ContentValues();
            values.put(KEY_GUID, obj.getString("Guid"));
            // The JSON key MatGuid feeds the ProductOrGroupGuid column.
            values.put(KEY_PRODUCT_OR_GROUP_GUID,obj.getString("MatGuid"));
            values.put(KEY_PARENT_GUID,obj.getString("ParentGuid"));
            values.put(KEY_UNITY, obj.getInt("Unity"));
            values.put(KEY_TYPE, obj.getInt("Type"));
            // getInt drops any fraction, so a JSON quantity of 2.75 is stored as 2. The instance
            // SaveInDatabase stores the double Qty unchanged.
            values.put(KEY_QTY, obj.getInt("Qty"));

            return DBAdapter.database.insert(DATABASE_TABLE, null, values)> -1 ;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            pAdapter.Close();
        }
    }
    public static boolean DeleteAll(Context context) {
        DBAdapter pAdapter = new DBAdapter(context);
        try {
            pAdapter.Open();
            return DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1 ;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            pAdapter.Close();
        }
    }
    public static ArrayList<PromotionsDetails> GetList(Context c,String ParentGuid,int ProType,int ProUnity){
        DBAdapter pAdapter = new DBAdapter(c);
        PromotionsDetails pdl;
        ArrayList<PromotionsDetails> pdList = new ArrayList<PromotionsDetails>();

        try {
            // The inner join keeps only the details whose ParentGuid exists as a ProGuid in the
            // promotion table. DISTINCT removes the repeats that arise when several promotion rows
            // share that ProGuid. ProType is written into the SQL as an integer, while ParentGuid
            // is bound as a parameter.
            String sql=" SELECT DISTINCT pd.* FROM "
                    + DATABASE_TABLE+" AS pd INNER JOIN "
                    +Promotion.DATABASE_TABLE+"  AS pro ON pro."
                    +"ProGuid = pd."
                    +PromotionsDetails.KEY_PARENT_GUID+" WHERE pd."
                    +PromotionsDetails.KEY_PARENT_GUID+" = ? AND "
                    +"pd."+PromotionsDetails.KEY_TYPE+" = "+ProType;
            pAdapter.Open();
            Cursor cursor = pAdapter.database.rawQuery(sql, new String[]{String.valueOf(ParentGuid)});

            if (cursor.moveToFirst()) {
                do {

                    pdl = new PromotionsDetails();
                    // Reads the columns by position (Guid, ParentGuid, ProductOrGroupGuid, Qty,
                    // Type, Unity), so the table must keep that order even though inserts name
                    // their columns.
                    pdl.Guid=cursor.getString(0);
                    pdl.ParentGuid=cursor.getString(1);
                    pdl.ProductOrGroupGuid=cursor.getString(2);
                    // getDouble keeps any fraction stored in the column, for example 1.5 is read
                    // as 1.5.
                    pdl.Qty=cursor.getDouble(3);
                    pdl.Type=cursor.getInt(4);
                    pdl.Unity=cursor.getInt(5);
                    pdList.add(pdl);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            pAdapter.Close();
        }
        // Returns an empty list when nothing matches or the query fails. If the failure happens
        // midway, it returns the rows read so far.
        return pdList;
    }
    /**
     * Returns true only when some ProductGroup row has a GroupGuid equal to ProductOrGroupGuid. A
     * failed query also yields false, so an error looks the same as "not a group".
     */
    public boolean isGroup(Context context){
        DBAdapter pAdapter = new DBAdapter(context);
        try {
            String sql=" SELECT * FROM "
                    + ProductGroup.DATABASE_TABLE+ " WHERE "
                    +"GroupGuid = ?";
            pAdapter.Open();
            Cursor cursor = pAdapter.database.rawQuery(sql, new String[]{String.valueOf(ProductOrGroupGuid)});
            boolean p= cursor.moveToFirst();
            cursor.close();
            pAdapter.Close();
            return p;

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
    }
    public boolean SaveInDatabase(Context c){
        DBAdapter pAdapter = new DBAdapter(c);
        try {
            pAdapter.Open();
            ContentValues values = new ContentValues();
            values.put(KEY_GUID, Guid);
            values.put(KEY_PARENT_GUID,ParentGuid);
            values.put(KEY_PRODUCT_OR_GROUP_GUID,ProductOrGroupGuid);
            values.put(KEY_TYPE, Type);
            values.put(KEY_QTY, Qty);
            values.put(KEY_UNITY, Unity);

            long result = DBAdapter.database.insert(DATABASE_TABLE, null, values);
            pAdapter.Close();
            return result > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
    }
    public double getQty() {
        return Qty;
    }
    /**
     * Multiplies by the factor. For example, Qty 2 with factor 12 gives 24.
     */
    public double getByFirstUnite(double itemUniteFactor){
        return Qty*itemUniteFactor;
    }
    /**
     * Divides by the factor. For example, Qty 24 with factor 12 gives 2. Double division does not
     * throw, so a factor of 0 yields Infinity, or NaN when Qty is also 0.
     */
    public double getQtyByUnite(double itemUniteFactor){
        return Qty/itemUniteFactor;
    }
}
