/*
 * Stores detail rows that tie a discount Guid to a material and a material template, and reads
 * back the rows of one discount. Rows arrive through the JSONArray overload, which passes each
 * element to the JSONObject overload, or from a filled instance. DeleteAll empties the table. Each
 * method opens and closes its own DBAdapter, with no transaction. GetMatListOfDisc maps columns by
 * position, so the table must keep the order Guid, DiscGUID, MatGUID, MatTemplateGuid.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscountDetails {
    /**
     * Table column names. Two of them differ in letter case from the JSON keys read when saving.
     */
    public static  final String
            KEY_GUID="Guid",
            KEY_DISC_GUID="DiscGUID",
            KEY_MAT_GUID="MatGUID",
            KEY_MAT_TEMPLATE_GUID="MatTemplateGuid"
    ;

    /**
     * Returns false at the first element that fails to save, leaving earlier rows in the table. A
     * null array gives false, and an empty array gives true.
     */
    public static boolean SaveInDatabase(Context context,JSONArray jsonArray) {
        boolean returned=false;
        if(jsonArray!=null) {
            try {
                for(int i = 0;i<jsonArray.length();i++) {
                    JSONObject jsonObj=jsonArray.getJSONObject(i);
                    if(!SaveInDatabase(context,jsonObj)){
                        return false;
                    }
                }
                returned=true;
            }   catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
                return false;
            }
        }
        return returned;
    }

    /**
     * A null jsonObj returns false without any insert. A missing or mistyped key makes the strict
     * getters throw, which is reported and gives false.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jsonObj) {
        DBAdapter db = new DBAdapter(context);
        boolean returned=false;

        if(jsonObj!=null) {
            try {
                // Open database
                db.Open();
                ContentValues values = new ContentValues();

                values.put(KEY_GUID, jsonObj.getString(KEY_GUID));
                // The JSON keys are "DiscGuid" and "MatGuid", while the columns are DiscGUID and
                // MatGUID. A change to either spelling has to keep the two sides mapped.
                values.put(KEY_DISC_GUID, jsonObj.getString("DiscGuid"));
                values.put(KEY_MAT_GUID, jsonObj.getString("MatGuid"));
                values.put(KEY_MAT_TEMPLATE_GUID, jsonObj.getString(KEY_MAT_TEMPLATE_GUID));

                // An insert result of -1 counts as failure, and any row id counts as success.
                returned=db.database.insert(DATABASE_TABLE, null, values)> -1;
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
                return false;
            }
            finally {
                db.Close();
            }
        }
        else
            db.Close();
        return returned;
    }

    /**
     * Writes the instance's four fields as one row, and returns true only when insert does not
     * return -1.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter db = new DBAdapter(context);
        boolean returned=false;
        try {
            // Open database
            db.Open();
            ContentValues values = new ContentValues();

            values.put(KEY_GUID, Guid);
            values.put(KEY_DISC_GUID, DiscGUID);
            values.put(KEY_MAT_GUID, MatGUID);
            values.put(KEY_MAT_TEMPLATE_GUID, MatTemplateGuid);

            returned=db.database.insert(DATABASE_TABLE, null, values)> -1;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        }
        finally {
            db.Close();
        }
        return returned;
    }

    /**
     * Returns true unless an exception occurs, even when the table was already empty, because a
     * row count of 0 is above -1.
     */
    public static boolean DeleteAll(Context context) {
        DBAdapter db = new DBAdapter(context);
        boolean deleted=false;
        try {
            db.Open();
            deleted= db.database.delete(DATABASE_TABLE, null, null) > -1;
        }
        catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        }
        finally {
            db.Close();
        }
        return deleted;
    }

    /**
     * Returns the detail rows whose DiscGUID equals guid, in the order the query yields them. No
     * match gives an empty list, and an error gives the rows read before it.
     */
    public static ArrayList<DiscountDetails> GetMatListOfDisc(Context context, String guid) {
        DBAdapter dbAdapter = new DBAdapter(context);
        ArrayList<DiscountDetails> returned = new ArrayList<>();
        DiscountDetails newDiscountDetails;
        try {
            String query = "SELECT *"
                    + " FROM " + DATABASE_TABLE
                    + " WHERE " + KEY_DISC_GUID + " = ?";

            dbAdapter.Open();

            Cursor c = dbAdapter.database.rawQuery(query, new String[]{String.valueOf(guid)});

            if (c.moveToFirst()) {
                do {
                    newDiscountDetails = new DiscountDetails();

                    // Positions 0 to 3 follow the table's column order, because the query uses
                    // SELECT *.
                    newDiscountDetails.Guid = c.getString(0);
                    newDiscountDetails.DiscGUID = c.getString(1);
                    newDiscountDetails.MatGUID = c.getString(2);
                    newDiscountDetails.MatTemplateGuid = c.getString(3);

                    returned.add(newDiscountDetails);
                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            dbAdapter.Close();
        }
        return returned;
    }

    public String Guid;
    public String DiscGUID;
    public String MatGUID;
    public String MatTemplateGuid;

    /**
     * Table name used by every insert, delete and query in this class. It is not final, so
     * assigning to it elsewhere changes the target of all of them.
     */
    public static String DATABASE_TABLE = "DistDeviceDiscDetail000";
}
