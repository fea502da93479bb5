/*
 * Stores cheque type records (a GUID, a name and a Latin name) in the local SQLite table nt000 and
 * reads them back. JSON arrays are inserted one object at a time through the single-object save,
 * and each database call opens and closes its own DBAdapter connection. Readers map cursor columns
 * by position, so the table's first three columns must be Guid, Name and LatinName in that order.
 * Errors are reported through GlobalClass.StaticCore.SendRepotEx and turned into false or an empty
 * result rather than thrown.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//ChequeType نوع الصك
public class ChequeType implements Serializable {
    public static String DATABASE_TABLE = "nt000";
    public static final String KEY_GUID = "Guid";
    public static final String KEY_NAME = "Name";
    public static final String KEY_LATIN_NAME = "LatinName";
    public String Guid;
    public String Name;
    public String LatinName;
    public ChequeType() {

    }

    /**
     * Saves the array's objects in order and stops at the first one that fails; rows inserted
     * before that failure stay in the table, because each object is written in its own
     * transaction. A null array gives false and an empty one gives true. Any exception escaping
     * the single-object save is reported here and gives false.
     */
    public static boolean SaveInDatabase(Context context, JSONArray jsonArray) {
        boolean returnValue = true;
        if (jsonArray != null) {
            try {
                JSONObject obj = null;
                for (int i = 0; i < jsonArray.length(); i++) {
                    obj = jsonArray.getJSONObject(i);
                    returnValue = SaveInDatabase(context, obj);
                    if (returnValue == false)
                        return returnValue;
                }
                return returnValue;
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);e.printStackTrace();
                return false;
            }
        } else
            return false;
    }

    /**
     * A missing Guid, Name or LatinName key raises JSONException, which is reported and returns
     * false before any insert. SQLiteDatabase.insert returns -1 on failure, so any row id of zero
     * or more counts as success. The finally block runs on every return path and ends the
     * transaction and the connection.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jsonObj) {
        DBAdapter adapter = new DBAdapter(context);
        try {
            long result = 1;
            adapter.Open();
            adapter.database.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_GUID, jsonObj.getString("Guid"));
                values.put(KEY_NAME, jsonObj.getString("Name"));
                values.put(KEY_LATIN_NAME, jsonObj.getString("LatinName"));

                result = adapter.database.insert(DATABASE_TABLE, null,
                        values);

                if (result > -1) {
                    return true;
                } else {
                    return false;
                }

            } catch (JSONException e) {
                GlobalClass.StaticCore.SendRepotEx(e);e.printStackTrace();
                return false;
            }

        } finally {
            adapter.database.setTransactionSuccessful();
            adapter.database.endTransaction();
            adapter.Close();
        }
    }

    /**
     * Empties the table: delete with a null where clause removes every row and returns their
     * count. That count is never negative, so any delete that completes returns true.
     */
    public static boolean DeleteAll(Context context) {
        DBAdapter adapter = new DBAdapter(context);
        try {int result = 0;
            adapter.Open();
            adapter.database.beginTransaction();
             result =  adapter.database.delete(DATABASE_TABLE,null, null);
            return result>-1?true : false;
        }catch (Exception e){GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return  false;
        }
        finally {
            adapter.database.setTransactionSuccessful();
            adapter.database.endTransaction();
            adapter.Close();
        }
    }


    /**
     * Matches Guid exactly and case-sensitively, unlike Get. The row count is zero or more, so
     * true comes back even when nothing matched; only an exception gives false.
     */
    public static boolean Delete(Context context,String Guid) {
        int result = 0;
        DBAdapter adapter = new DBAdapter(context);
        try {

            adapter.Open();
            result =adapter.database.delete(DATABASE_TABLE, "Guid=?", new String[]{Guid});
            return  result > -1 ? true : false;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);e.printStackTrace();
            return false;
        } finally {
            adapter.Close();
        }
    }
    /**
     * Returns all cheque types sorted by Name. On an error the list built so far is returned,
     * possibly empty, so a failure looks the same as an empty table.
     */
    public static ArrayList<ChequeType> GetList(Context context){
        DBAdapter adapter = new DBAdapter(context);
        ArrayList<ChequeType> listRet = new ArrayList<>();
        Cursor cur = null;
        try {
            String querySelect = "SELECT " + KEY_GUID + ",Name," + KEY_LATIN_NAME + " FROM " + DATABASE_TABLE + " ORDER BY Name";
            adapter.Open();

            cur = adapter.database.rawQuery(querySelect,null);
            if (cur.moveToFirst()) {
                do{
                    ChequeType obj = new ChequeType();
                    obj.Guid = cur.getString(0);
                    obj.Name = cur.getString(1);
                    obj.LatinName = cur.getString(2);
                    listRet.add(obj);
                } while (cur.moveToNext());
            }
            cur.close();
            adapter.Close();
            return listRet;
        }
        catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);ex.printStackTrace();
            return listRet;
        }
        finally {
            if (cur != null)
                cur.close();
            adapter.Close();
        }

    }
    /**
     * The argument is lowercased and compared with LOWER of Name or LatinName under NOCASE, so the
     * match ignores case. Only the first matching row is used. With no match, or with a null
     * argument whose toLowerCase throws inside the try, an object with all fields null is returned
     * instead of null.
     */
    public static ChequeType GetByName(Context context, String name ){
        ChequeType obj = new ChequeType();
        DBAdapter adapter = new DBAdapter(context);
        try {
            adapter.Open();
            Cursor cur = adapter.database.rawQuery("SELECT * FROM " + DATABASE_TABLE + " WHERE LOWER("+KEY_NAME+")=?" +
                    " COLLATE NOCASE "+
                    " OR LOWER("+KEY_LATIN_NAME+")=?" +
                    " COLLATE NOCASE ",
                    new String[]{name.toLowerCase(), name.toLowerCase()});
            if (cur.moveToFirst()) {
                obj.Guid = cur.getString(0);
                obj.Name = cur.getString(1);
                obj.LatinName = cur.getString(2);
            }
            cur.close();
            adapter.Close();
        }
        catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);ex.printStackTrace();
            return obj;
        }
        finally {
            adapter.Close();
        }
        return obj;

    }
    /**
     * Compares GUIDs ignoring case, so 'ABC-1' and 'abc-1' find the same row. A miss returns an
     * object whose fields are all null.
     */
    public static ChequeType Get(Context context, String guid ){
        ChequeType obj = new ChequeType();
        DBAdapter adapter = new DBAdapter(context);
        try {
            adapter.Open();
            Cursor cur = adapter.database.rawQuery("SELECT * FROM " + DATABASE_TABLE + " WHERE LOWER("+KEY_GUID+")=?" +
                    " COLLATE NOCASE ", new String[]{guid.toLowerCase()});
            if (cur.moveToFirst()) {
                obj.Guid = cur.getString(0);
                obj.Name = cur.getString(1);
                obj.LatinName = cur.getString(2);
            }
            cur.close();
            adapter.Close();
        }
        catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);ex.printStackTrace();
            return obj;
        }
        finally {
            adapter.Close();
        }
        return obj;

    }

    /**
     * Inserts this object's current fields without a transaction. The insert result is not
     * checked, so true means only that no exception was thrown.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter adapter = new DBAdapter(context);
        try {

            adapter.Open();
            ContentValues values = new ContentValues();
            values.put(KEY_GUID, Guid);
            values.put(KEY_NAME, Name);
            values.put(KEY_LATIN_NAME, LatinName);

            adapter.database.insert(DATABASE_TABLE, null,
                    values);
            adapter.Close();
            return true;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);e.printStackTrace();
            return false;
        }
    }
    /**
     * Returns Name when the default locale's language is Arabic or LatinName is null or empty, and
     * LatinName otherwise. For example, with LatinName 'Cheque' an English device shows 'Cheque'
     * and an Arabic one shows Name.
     */
    public String getName() {
        if (Locale.getDefault().getLanguage().equals("ar") || LatinName == null ||
                LatinName.isEmpty()) {
            return Name;
        } else {
            return LatinName;
        }
    }
}
