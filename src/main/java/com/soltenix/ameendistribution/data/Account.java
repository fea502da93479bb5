/*
 * Stores accounts in the local SQLite table and turns rows back into Account objects. The static
 * JSONArray save inserts a whole sync batch in one transaction, and the instance save writes the
 * current object's fields. The lookups return a list of all rows, the first row whose Name or
 * LatinName matches a name, or the row with a given ACGUID. Every method creates its own
 * DBAdapter, works through its database field and closes it in finally, so no connection is shared
 * between calls. getName chooses which stored name to show from the device language.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Plain holder with public fields; the static readers build new instances, and the instance
 * SaveInDatabase writes whatever the fields hold at call time.
 */
public class Account implements Serializable {

//*** constructor ***
    public Account(){}

//*** database variables ***
    public static String DATABASE_TABLE = "ac000";
    /**
     * Column names shared by the ContentValues insert and every cursor read, so renaming one
     * changes both the write and the read side.
     */
    public static final String KEY_ACCOUNT_GUID      = "ACGUID";
    public static final String KEY_CUSTOMER_GUID = "CustGuid";
    public static final String KEY_NAME            = "Name";
    public static final String KEY_LATIN_NAME      = "LatinName";

//*** Members ***
    public String ACGuid;
    /**
     * Customer key; Delete removes every row carrying it, so one customer can have several account
     * rows.
     */
    public String CustGuid;
    public String Name;
    public String LatinName;

//*** methods database ***
    /*** Save Account Service ***/
    public static boolean SaveInDatabase(Context context,JSONArray list){
        DBAdapter dbAdapter;
        dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            // Placeholder order fixes the bind indexes below: 1 CustGuid, 2 ACGUID, 3 Name, 4
            // LatinName; the JSON key for the account id is ACGuid while the column is ACGUID.
            String query = "INSERT INTO " + DATABASE_TABLE + " (CustGuid,ACGUID,Name,LatinName) VALUES ( ?, ?, ?, ?)";
            // One transaction spans the whole array; if item 5 lacks a key, getString throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back items 0 to 4 as
            // well.
            dbAdapter.database.beginTransaction();
            // Compiled once and reused for every row, rebinding only the parameters.
            SQLiteStatement stmt = dbAdapter.database.compileStatement(query);
            for(int i=0;i<list.length();i++) {
                stmt.bindString(1, list.getJSONObject(i).getString("CustGuid"));
                stmt.bindString(2, list.getJSONObject(i).getString("ACGuid"));
                stmt.bindString(3, list.getJSONObject(i).getString("Name"));
                stmt.bindString(4, list.getJSONObject(i).getString("LatinName"));
                stmt.execute();
                // Resets the four parameters before the next row binds them again.
                stmt.clearBindings();
            }
            // Reached only after every row has executed; an empty array commits nothing and the
            // method returns true.
            dbAdapter.database.setTransactionSuccessful();
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }finally {
            // Commits if marked successful above, otherwise rolls back; it runs on both the
            // success and the exception path.
            dbAdapter.database.endTransaction();
            dbAdapter.Close();
        }
        return true;
    }
    /*** Save Account Database***/
    public boolean SaveInDatabase(Context context) {
        DBAdapter dbAdapter;
        dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            // Even the single insert is wrapped in a transaction so the commit or rollback in
            // finally mirrors the batch save.
            dbAdapter.database.beginTransaction();
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_ACCOUNT_GUID, this.ACGuid);
            initialValues.put(KEY_CUSTOMER_GUID, this.CustGuid);
            initialValues.put(KEY_NAME, this.Name);
            initialValues.put(KEY_LATIN_NAME, this.LatinName);
            dbAdapter.database.insert(DATABASE_TABLE, null, initialValues);
            dbAdapter.database.setTransactionSuccessful();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.database.endTransaction();
            dbAdapter.Close();
        }
        return true;
    }
    /*** delete all account ***/
    public static boolean DeleteAll(Context context) {
        DBAdapter dbAdapter;
        dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            // A null where clause deletes every row and returns the count removed, so an already
            // empty table gives 0 and still true; false comes only from an exception.
            int i = dbAdapter.database.delete(DATABASE_TABLE, null, null);
            if (i > -1)
                return true;
            else
                return false;
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }
        finally {
            dbAdapter.Close();
        }
    }
    /*** Delete Account by CustomerGoid **/
    public static boolean Delete(Context context, String CustomerGuid) {
        DBAdapter dbAdapter;
        dbAdapter = new DBAdapter(context);
        try {
            dbAdapter.Open();
            dbAdapter.database.beginTransaction();
            // String.valueOf turns a null id into the text "null", so a null argument matches only
            // rows whose CustGuid is that literal text.
            int i = dbAdapter.database.delete(DATABASE_TABLE, "CustGuid=?", new String[]{String.valueOf(CustomerGuid)});
            dbAdapter.database.setTransactionSuccessful();
            if (i > -1)
                return true;
            else
                return false;
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        }finally {
            dbAdapter.database.endTransaction();
            dbAdapter.Close();
        }
    }
    /*** get accounts list **/
    public static ArrayList<Account> GetList(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        ArrayList<Account> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            String Query = "SELECT * FROM " + DATABASE_TABLE ;
            dbAdapter.Open();
            dbAdapter.database.beginTransaction();
            cursor = dbAdapter.database.rawQuery(Query, null);
            if (cursor.moveToFirst()) {
                Account temp_item;
                do {
                    temp_item = new Account();
                    // Columns are found by name through getColumnIndex, so these reads do not
                    // depend on the table's column order.
                    temp_item.ACGuid = cursor.getString(cursor.getColumnIndex(KEY_ACCOUNT_GUID));
                    temp_item.CustGuid = cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_GUID));
                    temp_item.Name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                    temp_item.LatinName = cursor.getString(cursor.getColumnIndex(KEY_LATIN_NAME));
                    list.add(temp_item);
                } while (cursor.moveToNext());
            }
            dbAdapter.database.setTransactionSuccessful();
            cursor.close();
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }finally {
            if (cursor != null)
                cursor.close();
            dbAdapter.database.endTransaction();
            dbAdapter.Close();
        }
        // After an exception this holds the rows read before the failure, possibly none; the
        // method never returns null.
        return list;
    }
    /*** Funname:get account by name **/
    public static Account GetByName(Context context, String Name) {
        DBAdapter dbAdapter = new DBAdapter(context);
        // Stays null when no row matches, so callers get null both for no match and for an error.
        Account account = null;
        Cursor cursor = null;
        try {
            dbAdapter.Open();
            dbAdapter.database.beginTransaction();
            // Both sides are lowered and compared with NOCASE; for example "ACME" matches Name
            // "Acme" or LatinName "acme", and only the first matching row is read.
            String Query = "SELECT * FROM " + DATABASE_TABLE + " WHERE LOWER(Name)=? COLLATE NOCASE OR LOWER(LatinName)=? COLLATE NOCASE";
            // A null Name throws here; the catch reports it and the method returns null.
            cursor = dbAdapter.database.rawQuery(Query, new String[]{Name.toLowerCase(), Name.toLowerCase()});
            if (cursor.moveToFirst()) {
                account = new Account();
                account.ACGuid = cursor.getString(cursor.getColumnIndex(KEY_ACCOUNT_GUID));
                account.CustGuid = cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_GUID));
                account.Name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                account.LatinName = cursor.getString(cursor.getColumnIndex(KEY_LATIN_NAME));
            }
             dbAdapter.database.setTransactionSuccessful();
             cursor.close();
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        }finally {
            dbAdapter.database.endTransaction();
            dbAdapter.Close();
        }
        return account;
    }
    /*** Get AccountInfo By account Guid ***/
    public static Account Get(Context context, String Guid) {
        DBAdapter dbAdapter = new DBAdapter(context);
        Account account = null;
        try {
            // Exact match on ACGUID; if several rows share it, only the first is returned.
            String Query = "SELECT * FROM " + DATABASE_TABLE + " WHERE ACGUID=?";
            dbAdapter.Open();
            dbAdapter.database.beginTransaction();
            Cursor cursor = dbAdapter.database.rawQuery(Query, new String[]{String.valueOf(Guid)});
            if (cursor.moveToFirst()) {
                account = new Account();
                account.ACGuid = cursor.getString(cursor.getColumnIndex(KEY_ACCOUNT_GUID));
                account.CustGuid = cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_GUID));
                account.Name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                account.LatinName = cursor.getString(cursor.getColumnIndex(KEY_LATIN_NAME));
            }
            dbAdapter.database.setTransactionSuccessful();
            cursor.close();
        }catch (Exception ex){
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        }finally {
            dbAdapter.database.endTransaction();
            dbAdapter.Close();
        }
        return account;
    }
    /*** funname getName ***/
    public String getName(){
        // Any language other than Arabic prefers LatinName when it is non-empty; with an English
        // locale and LatinName "" the method falls back to Name, and under Arabic it always
        // returns Name.
        if(!Locale.getDefault().getLanguage().equals("ar"))
            if(this.LatinName !=null && !this.LatinName.isEmpty())
                return this.LatinName;
        return this.Name;
    }

}
