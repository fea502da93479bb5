/*
 * Keeps currency records in the local SQLite table my000 and reads them back as Currency objects.
 * Inserts come from JSON, one object per connection and transaction. The readers map SELECT *
 * columns by position, so the table must hold Guid, Name, Code, CurrencyVal, PartPrecision,
 * PartName, LatinName and LatinPartName in that order. GetCurrenciesList depends on
 * GlobalClass.TransactionByMultiCurrency: in multi-currency mode it returns every row, and
 * otherwise only the currency named by an AmeenOption setting. Failures are reported through
 * GlobalClass.StaticCore.SendRepotEx and turned into false, a default object, null or a shorter
 * list.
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

public class Currency implements Serializable {
    public static String DATABASE_TABLE = "my000";
    public static final String KEY_GUID = "Guid";
    public static final String KEY_NAME = "Name";
    public static final String KEY_CODE = "Code";
    public static final String KEY_CURRENCY_VAL = "CurrencyVal";
    public static final String KEY_PART_PRECISION = "PartPrecision";
    public static final String KEY_PART_NAME = "PartName";
    public static final String KEY_LATIN_NAME = "LatinName";
    public static final String KEY_LATIN_PART_NAME = "LatinPartName";
    public String Guid;
    public String Name;
    public String Code;
    public double CurrencyVal;
    public int PartPrecision;
    public String PartName;
    public String LatinName;
    public String LatinPartName;


    public Currency(String guid, String name, String code, double currencyVal, int partPrecision,
                    String partName, String latinName, String latinPartName) {
        Guid = guid;
        Name = name;
        Code = code;
        CurrencyVal = currencyVal;
        PartPrecision = partPrecision;
        PartName = partName;
        LatinName = latinName;
        LatinPartName = latinPartName;
    }

    /**
     * Gives the name fields empty strings and sets CurrencyVal and PartPrecision to 1. Get and
     * GetDefaultCurrency return such an object unchanged when no row matches, so their callers
     * receive these defaults rather than null.
     */
    public Currency() {
        Guid = "00000000-0000-0000-0000-000000000000";
        Name = "";
        Code = "";
        CurrencyVal = 1;
        PartPrecision = 1;
        PartName = "";
        LatinName = "";
        LatinPartName = "";
    }

    /**
     * Inserts the objects in order and stops at the first failure; earlier rows stay saved,
     * because each object has its own transaction. A null array gives false and an empty one gives
     * true.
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
     * Reads all eight fields under the same key names as the columns. A missing or unconvertible
     * key throws JSONException, which is reported as false. This version also catches any other
     * exception from the insert path. insert gives -1 on failure, so any row id from zero up
     * counts as success.
     */
    public static boolean SaveInDatabase(Context context, JSONObject jsonObj) {
        DBAdapter adapter = new DBAdapter(context);
        try {
            long result = 1;
            adapter.Open();
            adapter.database.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(KEY_GUID, jsonObj.getString(KEY_GUID));
                values.put(KEY_NAME, jsonObj.getString(KEY_NAME));
                values.put(KEY_CODE, jsonObj.getString(KEY_CODE));
                values.put(KEY_CURRENCY_VAL, jsonObj.getDouble(KEY_CURRENCY_VAL));
                values.put(KEY_PART_PRECISION, jsonObj.getInt(KEY_PART_PRECISION));
                values.put(KEY_PART_NAME, jsonObj.getString(KEY_PART_NAME));
                values.put(KEY_LATIN_NAME, jsonObj.getString(KEY_LATIN_NAME));
                values.put(KEY_LATIN_PART_NAME, jsonObj.getString(KEY_LATIN_PART_NAME));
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
            } catch (Exception e) {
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
     * Removes every row; the returned count is zero or more, so a delete that completes always
     * yields true.
     */
    public static boolean DeleteAll(Context context) {
        DBAdapter adapter = new DBAdapter(context);
        try {int result = 0;
            adapter.Open();
            adapter.database.beginTransaction();
            result =  adapter.database.delete(DATABASE_TABLE, null, null);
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
     * Matches Guid exactly. String.valueOf turns a null argument into the text 'null', so a null
     * GUID finds no row unless a Guid holds that text. With no match, or on an error, the default
     * object from the no-argument constructor is returned.
     */
    public static Currency Get(Context context, String Guid ){
        DBAdapter adapter = new DBAdapter(context);
        Currency obj = new Currency();
        try {
            String querySelect = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_GUID + "=?";
            adapter.Open();
            Cursor cur = adapter.database.rawQuery(querySelect, new String[]{String.valueOf(Guid)});
            if (cur.moveToFirst()) {
                obj.Guid = cur.getString(0);
                obj.Name = cur.getString(1);
                obj.Code = cur.getString(2);
                obj.CurrencyVal = cur.getDouble(3);
                obj.PartPrecision = cur.getInt(4);
                obj.PartName = cur.getString(5);
                obj.LatinName = cur.getString(6);
                obj.LatinPartName = cur.getString(7);
            }
            cur.close();
            adapter.Close();
        }
        catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);ex.printStackTrace();
        }
        finally {
            adapter.Close();
        }
        return obj;
    }
    /**
     * Returns the first row whose CurrencyVal is exactly 1. The query has no ORDER BY, so if
     * several rows hold 1, which one comes back is not fixed. With no such row the default object
     * is returned, and an error is reported without a printed stack trace.
     */
    public static Currency GetDefaultCurrency(Context context) {
        DBAdapter adapter = new DBAdapter(context);
        Currency obj = new Currency();
        try {
            String querySelect = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_CURRENCY_VAL + "=1";
            adapter.Open();
            Cursor cur = adapter.database.rawQuery(querySelect, null);
            if (cur.moveToFirst()) {
                obj.Guid = cur.getString(0);
                obj.Name = cur.getString(1);
                obj.Code = cur.getString(2);
                obj.CurrencyVal = cur.getDouble(3);
                obj.PartPrecision = cur.getInt(4);
                obj.PartName = cur.getString(5);
                obj.LatinName = cur.getString(6);
                obj.LatinPartName = cur.getString(7);
            }
            cur.close();
            adapter.Close();
        }catch (Exception e){GlobalClass.StaticCore.SendRepotEx(e);
            return obj;
        }
        finally {
            adapter.Close();
        }
        return obj;
    }
    /**
     * In multi-currency mode the list holds every stored row, and a failure part-way keeps the
     * rows already read. Otherwise it holds at most one entry, the currency whose GUID is the
     * default-currency option's Value. If that option exists but its GUID matches no row, Get
     * still adds a default Currency, so the list is not empty in that case.
     */
    public static ArrayList<Currency> GetCurrenciesList(Context context) {
        ArrayList<Currency> ret = new ArrayList<>();
        if (GlobalClass.TransactionByMultiCurrency) {

            DBAdapter adapter = new DBAdapter(context);
            try {
                String querySelect = "SELECT * FROM " + DATABASE_TABLE;
                adapter.Open();
                Cursor cur = adapter.database.rawQuery(querySelect, null);
                // The inner finally closes the cursor even when a column getter throws, before the
                // outer catch reports the error.
                try {
                if (cur.moveToFirst()) {
                    do {
                        Currency obj = new Currency();
                        obj.Guid = cur.getString(0);
                        obj.Name = cur.getString(1);
                        obj.Code = cur.getString(2);
                        obj.CurrencyVal = cur.getDouble(3);
                        obj.PartPrecision = cur.getInt(4);
                        obj.PartName = cur.getString(5);
                        obj.LatinName = cur.getString(6);
                        obj.LatinPartName = cur.getString(7);
                        ret.add(obj);
                    } while (cur.moveToNext());
                }
                } finally {
                cur.close();
                }
                adapter.Close();
            }
            catch (Exception ex){
                GlobalClass.StaticCore.SendRepotEx(ex);ex.printStackTrace();
            }
            finally {
                adapter.Close();
            }
        }
        else {
            // A null option leaves the list empty.
            AmeenOption defCurAmnOpt= AmeenOption.GetByName(context,
                    AmeenOption.KEY_AmnCfg_DefaultCurrency);
            if (defCurAmnOpt!=null) {
                ret.add(Get(context, defCurAmnOpt.Value));
            }
        }
        return ret;
    }

    /**
     * Matches Name or LatinName ignoring case, like the cheque type lookup. Unlike that lookup, it
     * returns null both when nothing matches and when an exception occurs, including a null
     * argument, so callers must check for null.
     */
    public static Currency GetByName(Context context, String name){
        DBAdapter adapter = new DBAdapter(context);
        Currency obj = null;
        try {
            adapter.Open();
            Cursor cur = adapter.database.rawQuery("SELECT * FROM " + DATABASE_TABLE + " WHERE LOWER("+KEY_NAME+")=?" +
                    " COLLATE NOCASE"+
                    " OR LOWER("+KEY_LATIN_NAME+")=?" +
                    " COLLATE NOCASE",
                    new String[]{name.toLowerCase(), name.toLowerCase()});
            if (cur.moveToFirst()) {
                obj = new Currency();
                obj.Guid = cur.getString(0);
                obj.Name = cur.getString(1);
                obj.Code = cur.getString(2);
                obj.CurrencyVal = cur.getDouble(3);
                obj.PartPrecision = cur.getInt(4);
                obj.PartName = cur.getString(5);
                obj.LatinName = cur.getString(6);
                obj.LatinPartName = cur.getString(7);
            }
            cur.close();
            adapter.Close();
        }
        catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        }finally {
            adapter.Close();
        }
        return obj;

    }
    /**
     * Same language rule as cheque types: Name on Arabic locales or when LatinName is null or
     * empty, and LatinName otherwise. For example, LatinName 'US Dollar' is shown on an English
     * device.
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
