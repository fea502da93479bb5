/*
 * Stores link rows that tie a parent Guid to an object Guid with a type code;
 * CustomerType.GetProCustsTypes joins this table to list the customer types of a discount object.
 * Rows arrive through the JSONArray overload, which calls the JSONObject overload for each
 * element, or from a filled instance. DeleteAll empties the table. Each call opens and closes its
 * own DBAdapter, with no transaction. Both readers take columns by position in the order Guid,
 * ParentGuid, Number, ObjectGuid, ObjectType, so the table's columns must follow that order for
 * SELECT * to map correctly.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerTypeForDiscountAndPromotions {
    /**
     * Column names, which are also the JSON keys read by the JSONObject overload of
     * SaveInDatabase.
     */
    public static final String
            KEY_NUMBER ="Number",
            KEY_GUID ="Guid",
            KEY_PARENT_GUID ="ParentGuid",
            KEY_OBJECT_GUID ="ObjectGuid",
            KEY_OBJECT_TYPE ="ObjectType"
    ;

    public int Number;
    public String Guid;
    public String ParentGuid;
    public String ObjectGuid;
    /**
     * Type code of the linked object, and CustomerType.GetProCustsTypes only picks rows where it
     * equals 2.
     */
    public int ObjectType;

    public static String DATABASE_TABLE = "DistDeviceCtd000";

    public CustomerTypeForDiscountAndPromotions(Context context) {
    }

    /**
     * Sets the fields that have a matching member, but the value of $topGuid and the Context are
     * not stored.
     */
    public CustomerTypeForDiscountAndPromotions(Context context, String guid,String $topGuid,String parentGuid, int number,int objectType,String objectGuid) {
        Number = number;
        Guid = guid;
        ParentGuid = parentGuid;
        ObjectGuid=objectGuid;
        ObjectType=objectType;
    }


    /**
     * Returns false at the first element that fails, leaving earlier rows inserted. A null array
     * gives false, and an empty array gives true.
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
     * This overload has no null check, so a null jsonObj throws inside the try, is reported and
     * gives false. A missing or mistyped key takes the same path through the strict getters.
     */
    public static boolean SaveInDatabase(Context context,JSONObject jsonObj) {
        DBAdapter db = new DBAdapter(context);
        boolean returned=false;
        try {
            // Open database
            db.Open();
            ContentValues values = new ContentValues();

            values.put(KEY_NUMBER, jsonObj.getInt(KEY_NUMBER));
            values.put(KEY_GUID, jsonObj.getString(KEY_GUID));
            values.put(KEY_PARENT_GUID, jsonObj.getString(KEY_PARENT_GUID));
            values.put(KEY_OBJECT_GUID, jsonObj.getString(KEY_OBJECT_GUID));
            values.put(KEY_OBJECT_TYPE, jsonObj.getInt(KEY_OBJECT_TYPE));

            // An insert result of -1 counts as failure, and any row id counts as success.
            returned=db.database.insert(DATABASE_TABLE, null, values)> -1;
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
     * Returns true when the insert succeeds, and false when it reports failure or throws.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter db = new DBAdapter(context);
        boolean returned=false;
        try {
            // Open database
            db.Open();
            // Each call writes a single row with a single insert and opens no transaction.
            ContentValues values = new ContentValues();

            values.put(KEY_NUMBER, Number);
            values.put(KEY_GUID, Guid);
            values.put(KEY_PARENT_GUID, ParentGuid);
            values.put(KEY_OBJECT_GUID, ObjectGuid);
            values.put(KEY_OBJECT_TYPE, ObjectType);

            returned=db.database.insert(DATABASE_TABLE, null, values)> -1;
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
     * A completed delete returns a count of 0 or more, so the result is true unless an exception
     * occurs.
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
     * Returns every link row, and an empty table gives an empty list. On an error the list holds
     * the rows read before it.
     */
    public static ArrayList<CustomerTypeForDiscountAndPromotions> GetCustomerListOfDisc(Context context) {
        DBAdapter dbAdapter = new DBAdapter(context);
        ArrayList<CustomerTypeForDiscountAndPromotions> links = new ArrayList<>();
        CustomerTypeForDiscountAndPromotions newObject;

        try {

            String query="SELECT * FROM "  + DATABASE_TABLE;

            dbAdapter.Open();
            Cursor c=dbAdapter.database.rawQuery(query, null);

            if( c.moveToFirst())
                {
                do {
                    newObject=new CustomerTypeForDiscountAndPromotions(context);

                    // These positions expect the table's columns in the order Guid, ParentGuid,
                    // Number, ObjectGuid, ObjectType, which is not the order of the KEY constants.
                    newObject.Guid=c.getString(0);
                    newObject.ParentGuid=c.getString(1);
                    newObject.Number=c.getInt(2);
                    newObject.ObjectGuid=c.getString(3);
                    newObject.ObjectType=c.getInt(4);

                    links.add(newObject);
                } while (c.moveToNext());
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
        return  links;
        }


    /**
     * Returns the link rows whose ParentGuid equals discGuid. A null discGuid becomes the text
     * "null" through String.valueOf, so it matches only rows holding that text.
     */
    public static ArrayList<CustomerTypeForDiscountAndPromotions> GetMatListOfDisc(Context context
            ,String discGuid
    ) {
        ArrayList<CustomerTypeForDiscountAndPromotions> returned = new ArrayList<>();
        CustomerTypeForDiscountAndPromotions newObject;
        DBAdapter dbAdapter = new DBAdapter(context);

        try {

            String query="SELECT * FROM "  + DATABASE_TABLE
                    +" WHERE "
                    +KEY_PARENT_GUID +" = ?";

            dbAdapter.Open();
            Cursor c=dbAdapter.database.rawQuery(query, new String[]{String.valueOf(discGuid)});

            if( c.moveToFirst())
            {
                do {
                    newObject=new CustomerTypeForDiscountAndPromotions(context);
                    newObject.Guid=c.getString(0);
                    newObject.ParentGuid=c.getString(1);
                    // Number is read from position 2, after the two Guid columns, to match the
                    // table layout assumed above.
                    newObject.Number=c.getInt(2);
                    newObject.ObjectGuid=c.getString(3);
                    newObject.ObjectType=c.getInt(4);

                    returned.add(newObject);
                } while (c.moveToNext());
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
        return  returned;
    }

}
