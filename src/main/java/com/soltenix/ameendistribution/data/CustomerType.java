/*
 * Keeps a local table of customer types filled from JSON data and reads it back for display and
 * discount checks. Rows arrive through the JSONArray overload of SaveInDatabase, which passes each
 * element to the JSONObject overload, or from a filled instance. DeleteAll empties the table. Each
 * method opens its own DBAdapter and closes it in a finally block, so no connection is held
 * between calls. GetCustomersTypesList reads columns by position, so the table must keep the order
 * Number, Guid, Code, Name, LatinName, PossibilityItemDisc, PayTypeCashOnly. GetProCustsTypes
 * joins this table with the link table of CustomerTypeForDiscountAndPromotions to list the types
 * tied to a discount object.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerType {
    /**
     * Table column names, which are also the JSON keys read when saving from a JSONObject.
     */
    public static final String
            KEY_NUMBER ="Number",
            KEY_GUID ="Guid",
            KEY_CODE ="Code",
            KEY_NAME ="Name",
            KEY_LATIN_NAME ="LatinName",
            KEY_POSSIBILITY_ITEM_DISC ="PossibilityItemDisc",
            KEY_PAY_TYPE_CASH_ONLY ="PayTypeCashOnly"
    ;

    public double Number;
    public String Guid;
    public String  Code;
    public String Name;
    public String LatinName;
    /**
     * Stored as an int, and CustomerPossibilityItemDisc treats only the value 1 as allowing item
     * discounts.
     */
    public int PossibilityItemDisc;
    /**
     * Reads back as true only when the stored integer is exactly 1.
     */
    public boolean PayTypeCashOnly;

    public static String DATABASE_TABLE = "CustomerType";

    public CustomerType(Context context) {
    }

    /**
     * Leaves PossibilityItemDisc at 0 and PayTypeCashOnly at false, and does not keep the Context.
     */
    public CustomerType(Context context,double number, String guid, String code, String name, String latinName) {
        Number = number;
        Guid = guid;
        Code = code;
        Name = name;
        LatinName = latinName;
    }


    /**
     * Saves the elements one by one and returns false at the first failure, so rows saved before
     * that point stay in the table. A null array returns false, and an empty array returns true
     * with nothing written.
     */
    public static boolean SaveInDatabase(Context context,JSONArray jsonArray) {
        boolean returned=false;
        if(jsonArray!=null) {
            try {
                // Each element gets its own adapter and transaction inside the JSONObject
                // overload.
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
     * Reads every field with the strict JSONObject getters, so a missing or mistyped key throws,
     * is reported and gives false.
     */
    public static boolean SaveInDatabase(Context context,JSONObject jsonObj) {
        DBAdapter db = new DBAdapter(context);
        boolean returned=false;
        if(jsonObj!=null) {
            try {
                // Open database
                db.Open();
                db.database.beginTransaction();
                ContentValues values = new ContentValues();

                values.put(KEY_NUMBER, jsonObj.getDouble(KEY_NUMBER));
                values.put(KEY_GUID, jsonObj.getString(KEY_GUID));
                values.put(KEY_CODE, jsonObj.getString(KEY_CODE));
                values.put(KEY_NAME, jsonObj.getString(KEY_NAME));
                values.put(KEY_LATIN_NAME, jsonObj.getString(KEY_LATIN_NAME));
                values.put(KEY_POSSIBILITY_ITEM_DISC, jsonObj.getInt(KEY_POSSIBILITY_ITEM_DISC));
                values.put(KEY_PAY_TYPE_CASH_ONLY, jsonObj.getBoolean(KEY_PAY_TYPE_CASH_ONLY));

                // An insert result of -1 counts as failure, and any row id counts as success.
                returned=db.database.insert(DATABASE_TABLE, null, values)> -1;
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
                return false;
            }
            finally {
                db.database.setTransactionSuccessful();
                db.database.endTransaction();
                db.Close();
            }
        }
        else
        {
            db.database.setTransactionSuccessful();
            db.database.endTransaction();
            db.Close();
        }
        return returned;
    }

    /**
     * Marks the transaction successful only after insert returns something other than -1. The
     * finally block ends the transaction and closes the adapter on every path, including the early
     * return of false.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter db = new DBAdapter(context);
        boolean returned=false;
        try {
            // Open database
            db.Open();
            db.database.beginTransaction();
            ContentValues values = new ContentValues();

            values.put(KEY_NUMBER, Number);
            values.put(KEY_GUID, Guid);
            values.put(KEY_CODE, Code);
            values.put(KEY_NAME, Name);
            values.put(KEY_LATIN_NAME, LatinName);
            values.put(KEY_POSSIBILITY_ITEM_DISC, PossibilityItemDisc);
            values.put(KEY_PAY_TYPE_CASH_ONLY, PayTypeCashOnly);

            if (db.database.insert(DATABASE_TABLE, null, values) == -1) {
                return false;
            }
            db.database.setTransactionSuccessful();
            returned=true;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            return false;
        }
        finally {
            db.database.endTransaction();
            db.Close();
        }

        return returned;
    }

    /**
     * Because delete returns a row count of 0 or more, any completed call returns true, even on an
     * empty table. Only an exception gives false.
     */
    public static boolean DeleteAll(Context context) {
        DBAdapter db = new DBAdapter(context);
        boolean returned=false;
        try {
            db.Open();
            returned= db.database.delete(DATABASE_TABLE, null, null) > -1;
        }
        catch (Exception e) {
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
     * Returns every row as a CustomerType, and an empty table gives an empty list. On an error the
     * list holds the rows read before it.
     */
    public static ArrayList<CustomerType> GetCustomersTypesList(Context context) {
        CustomerType newObj;
        ArrayList<CustomerType> returned = new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            String query = "SELECT * FROM " + DATABASE_TABLE;

            dbAdapter.Open();
            Cursor c = dbAdapter.database.rawQuery(query, null);

            if (c.moveToFirst()) {
                do {
                    newObj = new CustomerType(context);
                    // Positions 0 to 6 follow the table's own column order, because the query uses
                    // SELECT *.
                    newObj.Number = c.getDouble(0);
                    newObj.Guid = c.getString(1);
                    newObj.Code = c.getString(2);
                    newObj.Name = c.getString(3);
                    newObj.LatinName = c.getString(4);
                    newObj.PossibilityItemDisc = c.getInt(5);
                    // For example, a stored 1 gives true, while 0 or 2 gives false.
                    newObj.PayTypeCashOnly = c.getInt(6)==1;

                    returned.add(newObj);
                }
                while (c.moveToNext());
            }
            c.close();
        }
        catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        finally {
            dbAdapter.Close();
        }

        return returned;
    }

    /**
     * Matches Name exactly, and when several rows share a name only the first row returned is
     * used. Returns null when nothing matches or an error occurs.
     */
    public static CustomerType Get(Context context,String name) {
        CustomerType returned = null;
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            dbAdapter.Open();
            // The explicit column list makes positions 0 to 6 below follow this list rather than
            // the table layout.
            Cursor cursor = dbAdapter.database.query
                    (
                            DATABASE_TABLE,
                            new String[]
                                    {
                                            KEY_NUMBER,
                                            KEY_GUID,
                                            KEY_CODE,
                                            KEY_NAME,
                                            KEY_LATIN_NAME,
                                            KEY_POSSIBILITY_ITEM_DISC,
                                            KEY_PAY_TYPE_CASH_ONLY
                                    },
                            KEY_NAME + "=?", new String[]{name},
                            null,
                            null,
                            null
                    );
            if (cursor.moveToFirst()) {

                returned = new CustomerType(context);

                returned.Number = cursor.getDouble(0);
                returned.Guid = cursor.getString(1);
                returned.Code = cursor.getString(2);
                returned.Name = cursor.getString(3);
                returned.LatinName = cursor.getString(4);
                returned.PossibilityItemDisc = cursor.getInt(5);
                returned.PayTypeCashOnly = cursor.getInt(6) == 1;
            }
            cursor.close();
            }
            catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            returned = null;
        }
        finally {
            dbAdapter.Close();
        }
        return returned;
    }

    /**
     * Returns true only when a row with this Guid exists and its PossibilityItemDisc is 1. No
     * match, any other value, or an error all give false.
     */
    public static boolean CustomerPossibilityItemDisc(Context context,String guid)
    {
        DBAdapter dbAdapter = new DBAdapter(context);
        int possibilityItemDisc= 0;
        boolean retuened=false;
        try {
            String query="SELECT " +KEY_POSSIBILITY_ITEM_DISC
                    +" FROM "  + DATABASE_TABLE
                    + " WHERE " +KEY_GUID +" = ?";

            dbAdapter.Open();

            // String.valueOf turns a null guid into the text "null", so the query searches for
            // that text instead of binding a null.
            Cursor c=dbAdapter.database.rawQuery(query, new String[]{String.valueOf(guid)});
            if( c.moveToFirst())
            {
                possibilityItemDisc=c.getInt(0);
                retuened=possibilityItemDisc==1;
            }
            c.close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return false;
        }
        finally {
            dbAdapter.Close();
        }

        return retuened;
    }

    /**
     * Builds a list of Name values, each followed by a newline, for customer types linked to the
     * given discount object through link rows whose ObjectType is 2. For example, two matches "A"
     * and "B" give "A\nB\n". No match returns an empty string, and an error returns the names
     * gathered so far.
     */
    public static String GetProCustsTypes(Context context,String DiscObjGuid)
    {
        String returned="";
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            // The join matches the link row's ParentGuid to the customer type's Guid and filters
            // on the link row's ObjectGuid.
            String query =" SELECT Name  FROM "  + DATABASE_TABLE+" As "+"ct"+" INNER JOIN "
                    + CustomerTypeForDiscountAndPromotions.DATABASE_TABLE + " AS ctd" +" On "+"ct"+"."+KEY_GUID
                    + " = ctd."+ CustomerTypeForDiscountAndPromotions.KEY_PARENT_GUID
                    +" WHERE " +"ctd."+ CustomerTypeForDiscountAndPromotions.KEY_OBJECT_TYPE
                    +" = 2"
                    + " AND "+ "ctd."+ CustomerTypeForDiscountAndPromotions.KEY_OBJECT_GUID +" = ?";

            dbAdapter.Open();

            Cursor c=dbAdapter.database.rawQuery(query, new String[]{String.valueOf(DiscObjGuid)});
            if( c.moveToFirst())
            {
                do {
                    returned+=(c.getString(0)+"\n");

                } while (c.moveToNext());
            }
            c.close();

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return returned;
        }
        finally {
            dbAdapter.Close();
        }

        return returned;
    }


    /**
     * Returns Name when the default locale language is "ar" or when LatinName is null or empty,
     * and LatinName otherwise. For example, in an English locale with LatinName "Retail" it
     * returns "Retail", but with LatinName "" it falls back to Name.
     */
    public String getName() {
        String returned="";
        if(Locale.getDefault().getLanguage().equals("ar") || LatinName==null || LatinName.isEmpty())
        {
            returned=Name;
        }
        else
        {
            returned=LatinName;
        }
        return returned;
    }
}
