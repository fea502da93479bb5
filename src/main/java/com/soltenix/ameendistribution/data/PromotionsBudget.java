/*
 * Keeps a local SQLite table of promotion budget rows, each a Guid, a promotion Guid, a quantity
 * and a sync flag, and moves them between JSON, table rows and objects. Each method that touches
 * the table builds its own DBAdapter and calls Open before using DBAdapter.database. Each method
 * reports any exception through GlobalClass.StaticCore.SendRepotEx and then returns false, null or
 * the list built so far. Rows arrive unsynced, either from the JSON import or from SaveInDatabase,
 * and are looked up by promotion Guid. UpdateNewValue writes back their quantity and sync state.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionsBudget {
    public static final String KEY_GUID="Guid";
    public static final String KEY_PRO_GUID="ProGuid";
    public static final String KEY_PRO_QTY="ProQty";
    public static final String Key_Pro_Syn="ProSyn";
    /**
     * The table name is a public, non-final static, so code elsewhere can reassign it and redirect
     * every method in this class to another table.
     */
    public static String DATABASE_TABLE = "DistDeviceProBudget000";
    public String Guid;
    public String ProGuid;
    /**
     * Mirrors the ProSyn column, which holds 1 for true and 0 for false.
     */
    public boolean IS_Syn;
    public int ProQty;



    public PromotionsBudget(String Guid, String PGuid, int ProQty, boolean IS_Syn) {
        this.Guid = Guid;
        this.ProGuid = PGuid;
        this.ProQty = ProQty;
        this.IS_Syn = IS_Syn;

    }

    /**
     * Gives a fresh random Guid, an empty promotion Guid, a zero quantity and an unsynced flag.
     * The read methods overwrite all four from the row.
     */
    public PromotionsBudget() {
        this.Guid = UUID.randomUUID().toString();
        this.ProGuid = "";
        this.ProQty = 0;
        this.IS_Syn = false;
    }
    public static boolean DeleteAll(Context context) {
        DBAdapter pAdapter = new DBAdapter(context);
        try {
            pAdapter.Open();
            // delete returns the number of rows removed, which is never negative. So this is true
            // whenever no exception occurs, even on an empty table.
            return DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1 ;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            pAdapter.Close();
        }
    }

    /**
     * Reads the columns by position (0 Guid, 1 ProGuid, 2 ProQty, 3 ProSyn), so the table must
     * keep that column order.
     */
    public static ArrayList<PromotionsBudget> GetListProBudget(Context context, boolean OnlyNotSynced) {
        DBAdapter pAdapter = new DBAdapter(context);
        PromotionsBudget pdl;
        ArrayList<PromotionsBudget> pdList = new ArrayList<PromotionsBudget>();
        try {
            String sql="SELECT * FROM " + DATABASE_TABLE;
            // Inserts here always store ProSyn as 0, so such rows keep appearing in the unsynced
            // list until UpdateNewValue writes 1 for them.
            if(OnlyNotSynced)
                sql = sql + " Where ProSyn= '0'";
            pAdapter.Open();
            Cursor cursor = pAdapter.database.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    pdl = new PromotionsBudget();
                    pdl.Guid=cursor.getString(0);
                    pdl.ProGuid=cursor.getString(1);
                    pdl.ProQty=cursor.getInt(2);
                    // Any stored value other than 1 reads as unsynced.
                    pdl.IS_Syn=cursor.getInt(3)==1;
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
        // If an exception occurs partway through the cursor, the rows already added are still
        // returned.
        return pdList;
    }
    /**
     * Returns null when no row matches or on error. If several rows share the promotion Guid, only
     * the first row from the cursor is used.
     */
    public static PromotionsBudget GetProBudget(Context context,String ProGuid){
        DBAdapter pAdapter = new DBAdapter(context);
        PromotionsBudget pdl = null;

        try {
            String sql="SELECT * FROM " + DATABASE_TABLE +" WHERE "+ KEY_PRO_GUID+"=?";
            pAdapter.Open();
            Cursor cursor = pAdapter.database.rawQuery(sql, new String[]{String.valueOf(ProGuid)});
            if (cursor.moveToFirst()) {
                pdl = new PromotionsBudget();
                pdl.Guid=cursor.getString(0);
                pdl.ProGuid=cursor.getString(1);
                pdl.ProQty=cursor.getInt(2);
                pdl.IS_Syn=cursor.getInt(3)==1;
            }
            cursor.close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            pAdapter.Close();
        }
        return pdl;
    }
    /**
     * Stops at the first object that fails to insert and keeps the rows inserted before it, since
     * each insert opens and closes its own adapter with no transaction. For example, with three
     * objects where the second fails, the first row stays, the third is never tried and the result
     * is false. A null array gives false and an empty one gives true.
     */
    public static boolean SaveInDatabase(Context c,JSONArray array){
        try {
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    if(SaveInDatabaseArr(c, array.getJSONObject(i))==false)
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
    /**
     * A missing key makes getString or getInt throw, and the method returns false. The sync flag
     * is always stored as 0, whatever the JSON holds.
     */
    private static boolean SaveInDatabaseArr(Context c,JSONObject obj){
        DBAdapter pAdapter = new DBAdapter(c);
        try {
            pAdapter.Open();
            ContentValues values = new ContentValues();
            values.put(KEY_GUID, obj.getString("Guid"));
            values.put(KEY_PRO_GUID,obj.getString("ProGuid"));
            values.put(KEY_PRO_QTY, obj.getInt("ProQty"));
            values.put(Key_Pro_Syn, 0);
            return DBAdapter.database.insert(DATABASE_TABLE, null, values)> -1 ;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            pAdapter.Close();
        }
    }

    public boolean UpdateNewValue(Context c){
        DBAdapter pAdapter = new DBAdapter(c);
        try {
            pAdapter.Open();
            ContentValues values = new ContentValues();
            values.put(KEY_GUID, Guid);
            values.put(KEY_PRO_GUID,ProGuid);
            values.put(KEY_PRO_QTY, ProQty);
            if(IS_Syn == true){
                values.put(Key_Pro_Syn, 1);
            }else {
                values.put(Key_Pro_Syn, 0);
            }
            // Matches rows by ProGuid, not Guid. Every row with this promotion Guid gets the same
            // values, its Guid included. The result is true only if at least one row changed.
            return DBAdapter.database.update(DATABASE_TABLE, values,KEY_PRO_GUID+"=?",new String[]{ProGuid}) > 0 ;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            pAdapter.Close();
        }
    }
    public boolean SaveInDatabase(Context c){
        DBAdapter pAdapter = new DBAdapter(c);
        try {
            pAdapter.Open();
            ContentValues values = new ContentValues();
            values.put(KEY_GUID, Guid);
            values.put(KEY_PRO_GUID,ProGuid);
            values.put(KEY_PRO_QTY, ProQty);
            // Stores the row as unsynced regardless of IS_Syn. Calling UpdateNewValue afterwards
            // is what records the flag.
            values.put(Key_Pro_Syn, 0);
            long rowId = DBAdapter.database.insert(DATABASE_TABLE, null, values);
            pAdapter.Close();
            return rowId > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
    }
}
