/*
 * Stores and loads the detail rows of visits in DistVd000, one row per Guid, grouped by VisitGuid.
 * Get returns only the first row for a visit and GetVisitDetailesList all of them;
 * DeleteVisitDetails removes one visit's rows and DeleteAll clears the table. SaveInDatabase
 * inserts a new row while Update rewrites the row with the same Guid. Each method opens its own
 * DBAdapter and closes it, and any cursor, in finally. Exceptions are sent to
 * GlobalClass.StaticCore.SendRepotEx and turned into null, false or a list, never rethrown.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;

public class VisitDetail implements Serializable
{
    public static final String KEY_GUID = "Guid";
    public static final String KEY_VISIT_GUID = "VisitGuid";
    public static final String KEY_TYPE = "Type";
    public static final String KEY_OBJECT_GUID = "ObjectGuid";
    public static final String KEY_FLAG= "Flag";
    public static final String KEY_CUST_NOTES = "CustNotes";
    public static final String KEY_DIST_NOTES = "DistNotes";
    public static final String KEY_SYNCED = "Synced";
    public static String DATABASE_TABLE = "DistVd000";

    public String Guid;
    public String VisitGuid;
    /**
     * Defaults for a detail built in code; a read from the table overwrites both with the stored
     * values.
     */
    public int Type = 3;
    public String ObjectGuid;
    public int Flag = 1;
    public String CustNotes;
    public String DistNotes;
    /**
     * Written through ContentValues as a boolean, which SQLite stores as 1 or 0; reads map 1 to
     * true and any other value to false.
     */
    public boolean Synced;

    /**
     * Reads columns by position, not by name, so it depends on the table order Guid, VisitGuid,
     * Type, ObjectGuid, Flag, CustNotes, DistNotes, Synced; reordering columns would load the
     * wrong fields. Only the first matching row is used, and null means no row or a failure.
     */
    public static VisitDetail Get(Context contex, String visitguid)
    {
        DBAdapter _dbAdapter = new DBAdapter(contex);
        VisitDetail vd = null;
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM " + DATABASE_TABLE + " WHERE VisitGuid=?";
            _dbAdapter.Open();
            // String.valueOf turns a null visitguid into the text null, which is then compared as
            // text rather than as SQL NULL.
            cursor = _dbAdapter.database.rawQuery(selectQuery, new String[]{String.valueOf(visitguid)});

            if (cursor.moveToFirst()) {
                vd = new VisitDetail();
                vd.Guid = cursor.getString(0);
                vd.VisitGuid = cursor.getString(1);
                vd.Type = cursor.getInt(2);
                vd.ObjectGuid = cursor.getString(3);
                vd.Flag = cursor.getInt(4);
                vd.CustNotes = cursor.getString(5);
                vd.DistNotes = cursor.getString(6);
                vd.Synced = cursor.getInt(7) == 1? true : false;
            }

            return vd;
        }
        catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            _dbAdapter.Close();
        }
    }
    /**
     * Null where and arguments make the delete remove every row in the table.
     */
    public static boolean DeleteAll(Context contex) {

        DBAdapter _dbAdapter = new DBAdapter(contex);
        try
        {
            _dbAdapter.Open();
            if (_dbAdapter.database.delete(DATABASE_TABLE, null, null) > -1)
            {
                return true;
            }
            else
                return false;
        }
        catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
        finally {
            _dbAdapter.Close();
        }
    }

    /**
     * Removes all detail rows of one visit in a single delete; a visit with no rows still gives
     * true, since the count 0 is above -1.
     */
    public static boolean DeleteVisitDetails(Context contex,String visitGuid) {

        DBAdapter _dbAdapter = new DBAdapter(contex);

        try
        {
            _dbAdapter.Open();

            String where = KEY_VISIT_GUID + "=?";
            if (_dbAdapter.database.delete(DATABASE_TABLE, where, new String[]{String.valueOf(visitGuid)}) > -1)
            {
                return true;
            }
            else
                return false;
        }
        catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
        finally {
            _dbAdapter.Close();
        }
    }
    /**
     * Uses the same positional mapping as Get; if an exception is thrown part way, the rows read
     * so far are still returned, and with no rows or an early failure the list is empty.
     */
    public static ArrayList<VisitDetail> GetVisitDetailesList(Context contex,String visitGuid)
    {
        DBAdapter _dbAdapter = new DBAdapter(contex);
        ArrayList<VisitDetail> vdlist = new ArrayList<>();
        Cursor cursor = null;

        try
        {

            String selectQuery = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_VISIT_GUID + " = ?";



            _dbAdapter.Open();
            cursor = _dbAdapter.database.rawQuery(selectQuery, new String[]{String.valueOf(visitGuid)});

            if (cursor.moveToFirst()) {
                do
                {
                    VisitDetail vd = new VisitDetail();

                    vd.Guid = cursor.getString(0);
                    vd.VisitGuid = cursor.getString(1);
                    vd.Type = cursor.getInt(2);
                    vd.ObjectGuid = cursor.getString(3);
                    vd.Flag = cursor.getInt(4);
                    vd.CustNotes = cursor.getString(5);
                    vd.DistNotes = cursor.getString(6);
                    vd.Synced = cursor.getInt(7) == 1? true : false;

                    vdlist.add(vd);

                } while (cursor.moveToNext());
            }


        }
        catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            _dbAdapter.Close();
        }

        return vdlist;
    }
    /**
     * Only ever inserts; changing a stored row by its Guid goes through Update.
     */
    public boolean SaveInDatabase(Context context) {

        DBAdapter dbAdapter = new DBAdapter(context);
        try
        {
            dbAdapter.Open();
            ContentValues updatedValues = new ContentValues();
            updatedValues.put(KEY_GUID,Guid);
            updatedValues.put(KEY_VISIT_GUID,VisitGuid);
            updatedValues.put(KEY_FLAG,Flag);
            updatedValues.put(KEY_TYPE,Type);
            updatedValues.put(KEY_OBJECT_GUID,ObjectGuid);
            updatedValues.put(KEY_CUST_NOTES,CustNotes);
            updatedValues.put(KEY_DIST_NOTES,DistNotes);
            updatedValues.put(KEY_SYNCED,Synced);


            // insert gives -1 instead of throwing when the row is not saved.
            return dbAdapter.database.insert(DATABASE_TABLE,null,updatedValues) != -1;
        }
        catch(Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
        finally
        {
            dbAdapter.Close();
        }
    }
    /**
     * Rewrites every column of the row whose Guid equals this object's Guid; update returns the
     * count of changed rows, so a Guid with no row gives 0 and still returns true.
     */
    public boolean Update(Context context)
    {
        DBAdapter _dbAdapter = new DBAdapter(context);

        try
        {
            _dbAdapter.Open();

            ContentValues updatedValues = new ContentValues();
            updatedValues.put(KEY_GUID,Guid);
            updatedValues.put(KEY_VISIT_GUID,VisitGuid);
            updatedValues.put(KEY_FLAG,Flag);
            updatedValues.put(KEY_TYPE,Type);
            updatedValues.put(KEY_OBJECT_GUID,ObjectGuid);
            updatedValues.put(KEY_CUST_NOTES,CustNotes);
            updatedValues.put(KEY_DIST_NOTES,DistNotes);
            updatedValues.put(KEY_SYNCED,Synced);


            String where = KEY_GUID + "=?";
            if (_dbAdapter.database.update(DATABASE_TABLE, updatedValues, where, new String[]{String.valueOf(Guid)}) > -1)
            {
                return true;
            }
            else
                return false;
        }
        catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return false;
        }
        finally
        {
            _dbAdapter.Close();
        }
    }
}
