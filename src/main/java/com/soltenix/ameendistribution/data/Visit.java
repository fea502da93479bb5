/*
 * Stores a sales visit to a customer and persists it in a SQLite table through DBAdapter. Most
 * static methods act on the shared GlobalClass.CurrentVisit rather than on a parameter. Start
 * resumes or closes a visit left in preferences, then records the current one there. End stamps
 * the finish time, inserts the row and its details, updates a per-day visit counter, uploads the
 * visit and details when online, and clears CurrentVisit. The other methods read, list, update and
 * delete rows by Guid, with dates stored as "yyyy-MM-dd HH:mm" strings.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.service.DistributionServiceClient;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Serializable so that Start and End can pass instances to GlobalClass.saveObjectInPreferences and
 * read them back with getObjectFromPreferences.
 */
public class Visit implements Comparable, Serializable
{

    public double Number;
    public String Guid;
    public String TripGuid;
    public String CustomerGuid;
    public Date StartTime;
    public Date FinishTime;
    /**
     * End drops a visit whose State is 0 when the distributor's IgnoreEmptyVisit is on.
     */
    public int State;
    public int EntryStockOfCust;
    public int EntryVisibility;
    public boolean UseCustBarcode;
    public boolean UseCustGPSLocation;
    /**
     * Becomes true only after the visit and all its details are accepted online;
     * GetVisitsList(context, true) returns the rows where it is still false.
     */
    public boolean Synced=false;
    /**
     * A null list and an empty list behave differently: SaveInDatabase saves each element of a
     * list, but deletes every stored detail of this visit when the list is null.
     */
    public ArrayList<VisitDetail>Details;


    public Visit()
    {
        // Only this constructor creates the details list; the full constructor leaves Details
        // null.
        Details=new ArrayList<VisitDetail>();

    }

    public Visit(double Number,String Guid,String TripGuid, String CustomerGuid,Date StartTime,Date FinishTime,
                 int State,int EntryStockOfCust,int EntryVisibility, boolean UseCustBarcode,boolean UseCustGPSLocation,
                 boolean Synced)
    {
        this.Number=Number;
        this.Guid=Guid;
        this.TripGuid=TripGuid;
        this.CustomerGuid=CustomerGuid;
        this.StartTime=StartTime;
        this.FinishTime=FinishTime;
        this.State=State;
        this.EntryStockOfCust=EntryStockOfCust;
        this.EntryVisibility=EntryVisibility;
        this.UseCustBarcode=UseCustBarcode;
        this.UseCustGPSLocation=UseCustGPSLocation;
        this.Synced=Synced;
    }





    //-------------------------------------
    //--------- Database-------------------

    //Database
    public  static  String DATABASE_TABLE="DistDeviceVi000";
    /**
     * Get and GetVisitsList read columns by position 0 to 11 in this order (Number first, Synced
     * last), so the table's column order has to match these keys.
     */
    public static  final String KEY_NUMBER="Number";
    public static  final String KEY_GUID="Guid";
    public static  final String KEY_TRIP_GUID="TripGuid";
    public static  final String KEY_CUSTOMER_GUID="CustomerGuid";
    public static  final String KEY_START_TIME="StartTime";
    public static  final String KEY_FINISH_TIME="FinishTime";
    public static  final String KEY_STATE="State";
    public static  final String KEY_ENTRY_STOCK_OF_CUST="EntryStockOfCust";
    public static  final String KEY_ENTRY_VISIBILITY="EntryVisibility";
    public static  final String KEY_USE_CUST_BARCODE="UseCustBarcode";
    public static  final String KEY_USE_CUST_GPS_LOCATION="UseCustGPSLocation";
    public static  final String KEY_SYNCED="Synced";






    //-------------------------------------
    //--------- Static Methodes------------


    public static boolean SaveInDatabase(Context context)
    {
        // Every value is read from GlobalClass.CurrentVisit, so that field must be set before
        // calling; a null StartTime or CurrentVisit ends in the catch and returns false.
        DBAdapter dbConnection = new DBAdapter(context);
        try {
            dbConnection.Open();
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_NUMBER,GlobalClass.CurrentVisit.Number);
            initialValues.put(KEY_GUID,GlobalClass.CurrentVisit.Guid);
            initialValues.put(KEY_TRIP_GUID, GlobalClass.CurrentVisit.TripGuid);
            initialValues.put(KEY_CUSTOMER_GUID, GlobalClass.CurrentVisit.CustomerGuid);
            String NowDateString ="";
            // Dates keep only minute precision, so seconds are lost when the row is read back.
            NowDateString = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", GlobalClass.CurrentVisit.StartTime).toString();
            initialValues.put(KEY_START_TIME,NowDateString);
            // An unfinished visit is stored with an empty string, which the list readers turn back
            // into a null FinishTime.
            if(GlobalClass.CurrentVisit.FinishTime== null)
                initialValues.put(KEY_FINISH_TIME,"");
            else
            {
                NowDateString = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", GlobalClass.CurrentVisit.FinishTime).toString();
                initialValues.put(KEY_FINISH_TIME, NowDateString);
            }
            initialValues.put(KEY_STATE,GlobalClass.CurrentVisit.State);
            initialValues.put(KEY_ENTRY_STOCK_OF_CUST, GlobalClass.CurrentVisit.EntryStockOfCust);
            initialValues.put(KEY_ENTRY_VISIBILITY, GlobalClass.CurrentVisit.EntryVisibility);
            initialValues.put(KEY_USE_CUST_BARCODE, GlobalClass.CurrentVisit.UseCustBarcode);
            initialValues.put(KEY_USE_CUST_GPS_LOCATION, GlobalClass.CurrentVisit.UseCustGPSLocation);
            initialValues.put(KEY_SYNCED, GlobalClass.CurrentVisit.Synced);
            // A plain insert, so calling this twice for the same Guid writes a second row; later
            // changes go through UpdateCurrentVisit or Update.
            DBAdapter.database.insert(DATABASE_TABLE, null, initialValues);
            // The connection is closed before the details are saved, and each detail saves itself
            // through its own SaveInDatabase call.
            dbConnection.Close();

            //Save Visit Details In Database
            if (GlobalClass.CurrentVisit.Details != null)
            {
                for (int i = 0; i < GlobalClass.CurrentVisit.Details.size(); i++)
                    (GlobalClass.CurrentVisit.Details.get(i)).SaveInDatabase(context);
            }
            else
            {
                // With no details list, any previously stored details for this visit Guid are
                // removed.
                VisitDetail.DeleteVisitDetails(context,GlobalClass.CurrentVisit.Guid);
            }
            return true;
        }
        catch (Exception ex)
        {
            // Any failure is reported and mapped to false, and the details may be partly saved by
            // then.
            GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
            dbConnection.Close();
            return false;
        }
    }
    /**
     * Returns the visit with the given Guid, or null when no row matches or reading fails.
     */
    public static Visit Get(Context context, String guid)
    {
        DBAdapter dbConnection = new DBAdapter(context);
        Cursor cursor = null;
        try
        {
            Visit visit = null;
            String sqlStmt = "SELECT * FROM " + DATABASE_TABLE +
                    " WHERE " + KEY_GUID + "=?";

            dbConnection.Open();
            cursor = DBAdapter.database.rawQuery(sqlStmt, new String[]{String.valueOf(guid)});
            // Only the first matching row is used, and its details are not loaded.
            if (cursor.moveToFirst()) {
                visit = new Visit();
                visit.Number= cursor.getDouble(0);
                visit.Guid = cursor.getString(1);
                visit.TripGuid = cursor.getString(2);
                visit.CustomerGuid = cursor.getString(3);
                visit.StartTime =GlobalClass.StaticCore.StringToDate(cursor.getString(4),"yyyy-MM-dd HH:mm");
                // The finish column is parsed even when it holds the empty string used for
                // unfinished visits; GetVisitsList tests for that case first.
                visit.FinishTime =GlobalClass.StaticCore.StringToDate(cursor.getString(5),"yyyy-MM-dd HH:mm");
                visit.State= cursor.getInt(6);
                visit.EntryStockOfCust = cursor.getInt(7);
                visit.EntryVisibility = cursor.getInt(8);
                visit.UseCustBarcode =cursor.getInt(9)==1;
                visit.UseCustGPSLocation =cursor.getInt(10)==1;
                visit.Synced =cursor.getInt(11)==1;
            }
            cursor.close();
            dbConnection.Close();
            return visit;
        }
        catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
            if (cursor != null) cursor.close();
            dbConnection.Close();
            return null;
        }
    }
    /**
     * Fills the customers map with customer Guid to display name as a second output, and returns
     * every visit joined to its customer, with details loaded.
     */
    public static ArrayList<Visit> GetReportVisitsList(Context context, LinkedHashMap<String, String>customers)
    {
        DBAdapter dbConnection = new DBAdapter(context);
        ArrayList<Visit> list = new ArrayList<Visit>();
        String userLang = Locale.getDefault().getLanguage();
        try
        {
            String sqlStmt = "SELECT * FROM " + DATABASE_TABLE +
                    " INNER JOIN "+ Customer.DATABASE_TABLE+
                    " ON "+ Customer.DATABASE_TABLE+"."+KEY_CUSTOMER_GUID+
                    " = "+ DATABASE_TABLE+"."+KEY_CUSTOMER_GUID+
                    " ORDER BY " +
                    Customer.DATABASE_TABLE+"."+(userLang.equals("ar")?"Name":"LatinName")+ " ASC";
            dbConnection.Open();
            Cursor cursor = DBAdapter.database.rawQuery(sqlStmt, null);
            if (cursor.moveToFirst())
            {
                do
                {
                    // Reads by column name because SELECT * over the join also returns the
                    // customer table's columns, which would shift fixed positions.
                    Visit item = GetVisitFromCursor(cursor);
                    String customerName=cursor.getString(cursor.getColumnIndex("Name"));
                    String customerLatinName=cursor.getString(cursor.getColumnIndex("LatinName"));
                    // A customer with several visits is put again under the same key with the same
                    // name, so the map keeps one entry per customer.
                    customers.put(cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_GUID)),getName(customerName,customerLatinName));
                    list.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
            dbConnection.Close();

            // Details are fetched only after this query's cursor and connection are closed, one
            // lookup per visit.
            for (Visit visit : list) {
                visit.Details=VisitDetail.GetVisitDetailesList(context,visit.Guid);
            }
        }
        catch (Exception ex)
        {
            // On failure the visits read so far are returned, and the customers map may be partly
            // filled.
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * GlobalClass.CurrentVisit must already hold the new visit, because its CustomerGuid is
     * compared with the saved one.
     */
    public static HashMap Start(Context context)
    {
        HashMap  res=new HashMap();

        Visit visit =(Visit)GlobalClass.getObjectFromPreferences(context);
        // A visit saved in preferences with no finish time was never ended; one that End finished
        // has a FinishTime and is ignored here.
        if(visit!=null && visit.FinishTime==null)
        {
            if(visit.CustomerGuid.equals(GlobalClass.CurrentVisit.CustomerGuid))
            {
                // For the same customer the saved visit replaces the new one, so the earlier visit
                // resumes with its Guid and StartTime.
                GlobalClass.CurrentVisit =visit;
            }
            else
            {
                // For a different customer the saved visit is swapped in only so End can finish
                // and store it, then the new visit is put back. On success End sets CurrentVisit
                // to null and clears CurrentBill.
                Visit temp = GlobalClass.CurrentVisit;
                GlobalClass.CurrentVisit =visit;
                End(context);
                GlobalClass.CurrentVisit =temp;
            }
        }

        // Recording the visit now lets a later Start find it if the app stops before End runs.
        GlobalClass.saveObjectInPreferences(context,GlobalClass.CurrentVisit);

        // VisitState is always true; callers read the active visit from the "Visit" entry.
        res.put("VisitState", true);
        res.put("Visit", GlobalClass.CurrentVisit);
        return res;
    }
    public static boolean End(Context context)
    {
        if(GlobalClass.CurrentVisit ==null)return true;
        // The state (route and activity) is set first, so that the empty-visit rule reads it.
        Distributor.checkActivity(context);
        // With IgnoreEmptyVisit on, a visit in State 0 (out of route, nothing done) is dropped
        // unsaved but reported as ended.
        if(GlobalClass.Distributor_2 !=null && GlobalClass.Distributor_2.IgnoreEmptyVisit &&
                GlobalClass.CurrentVisit.State==0)return true;
        // Compares the Date references, not their values, so this returns early when both fields
        // are null or hold the same object.
        if(GlobalClass.CurrentVisit.StartTime==GlobalClass.CurrentVisit.FinishTime)return true;
        boolean result=false;
        try
        {
            // Saving the finished visit to preferences before the database write means Start no
            // longer treats it as open, even if the insert fails.
            GlobalClass.CurrentVisit.FinishTime=(new Date());
            GlobalClass.saveObjectInPreferences(context, GlobalClass.CurrentVisit);

            // From here the result is the outcome of the local insert; the online branch below may
            // override it.
            result=SaveInDatabase(context);

            // A non-empty pending visit type is copied to the current customer and stored, whether
            // or not the insert succeeded.
            if(GlobalClass.temptypeOfVisit!=null && !GlobalClass.temptypeOfVisit.equals("")){
                GlobalClass.CurrentCustomer.LastVisitType =GlobalClass.temptypeOfVisit;
                Customer.UpdateLastVisitType(context, GlobalClass.CurrentCustomer);
            }

            if(result)
            {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPref.edit();

                int dayVisitsCount=sharedPref.getInt("dayVisitsCount",0);
                // "2099-01-01 00:00" marks that no visit date has been stored yet.
                String VisitDateString=sharedPref.getString("VisitDate","2099-01-01 00:00");

                boolean IsSameDay = GlobalClass.StaticCore.isSameDay(GlobalClass.StaticCore.StringToDate(VisitDateString,"yyyy-MM-dd HH:mm"),new Date());
                // Counts up within the same day. Example: stored date today with count 3 gives 4.
                // The first visit ever, or a zero count, starts from the stored count and stamps
                // today.
                if(IsSameDay||dayVisitsCount==0 || VisitDateString.equals("2099-01-01 00:00") )
                {
                    editor.putInt("dayVisitsCount",dayVisitsCount+1);
                    editor.putString("VisitDate", GlobalClass.StaticCore.DateToString(new Date(),"yyyy-MM-dd HH:mm") );
                    editor.apply();
                }
                else if( GlobalClass.StaticCore.StringToDate(VisitDateString,"yyyy-MM-dd HH:mm").before(new Date()))
                {
                    editor.putInt("dayVisitsCount",1);
                    editor.putString("VisitDate", GlobalClass.StaticCore.DateToString(new Date(),"yyyy-MM-dd HH:mm"));
                    editor.apply();
                }

                if (GlobalClass.WorkOnline)
                {
                    // Details are uploaded only after the visit itself is accepted.
                    boolean saveVisitResult = DistributionServiceClient.SaveVisit(GlobalClass.CurrentVisit);
                    boolean saveVisitDetailesResult = true;
                    if(saveVisitResult)
                    {
                        if (GlobalClass.CurrentVisit.Details!=null && GlobalClass.CurrentVisit.Details.size()>0)
                        {
                            for (int i = 0; i < GlobalClass.CurrentVisit.Details.size(); i++)
                            {
                                // Each accepted detail is marked Synced and updated locally, and
                                // the loop stops at the first upload or update that fails, leaving
                                // later details unsynced.
                                saveVisitDetailesResult = DistributionServiceClient.SaveVisitDetails(GlobalClass.CurrentVisit.Details.get(i));
                                if (saveVisitDetailesResult && GlobalClass.WorkOnline)
                                {
                                    GlobalClass.CurrentVisit.Details.get(i).Synced=true;
                                    saveVisitDetailesResult=GlobalClass.CurrentVisit.Details.get(i).Update(context);
                                }
                                if (!saveVisitDetailesResult)break;
                            }
                        }
                    }
                    // A failed upload makes End return false even though the visit is already
                    // saved locally with Synced false.
                    result=saveVisitResult && saveVisitDetailesResult;

                    // Once the visit and all its details are accepted, the return value becomes the
                    // outcome of the local update alone.
                    if(saveVisitResult && saveVisitDetailesResult)
                    {
                        GlobalClass.CurrentVisit.Synced=true;
                        result=UpdateCurrentVisit(context);
                    }
                }
                // CurrentVisit is cleared whenever the local insert succeeded, even if the upload
                // failed; it stays set only when the insert failed or an exception occurred.
                GlobalClass.CurrentVisit =null;
            }
        }
        catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        finally
        {
            // Runs only once the try block is entered; the early returns above leave CurrentBill
            // as it is.
            GlobalClass.CurrentBill =null;
        }
        return result;
    }
    /**
     * Writes every column of GlobalClass.CurrentVisit into the row with the same Guid.
     */
    public static boolean UpdateCurrentVisit(Context context)
    {
        DBAdapter dbConnection = new DBAdapter(context);
        try
        {
            dbConnection.Open();
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_NUMBER,GlobalClass.CurrentVisit.Number);
            initialValues.put(KEY_GUID,GlobalClass.CurrentVisit.Guid);
            initialValues.put(KEY_TRIP_GUID, GlobalClass.CurrentVisit.TripGuid);
            initialValues.put(KEY_CUSTOMER_GUID, GlobalClass.CurrentVisit.CustomerGuid);
            String NowDateString ="";
            NowDateString = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", GlobalClass.CurrentVisit.StartTime).toString();
            initialValues.put(KEY_START_TIME,NowDateString);
            if(GlobalClass.CurrentVisit.FinishTime== null)
                initialValues.put(KEY_FINISH_TIME,"");
            else
            {
                NowDateString = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", GlobalClass.CurrentVisit.FinishTime).toString();
                initialValues.put(KEY_FINISH_TIME, NowDateString);
            }
            initialValues.put(KEY_STATE,GlobalClass.CurrentVisit.State);
            initialValues.put(KEY_ENTRY_STOCK_OF_CUST, GlobalClass.CurrentVisit.EntryStockOfCust);
            initialValues.put(KEY_ENTRY_VISIBILITY, GlobalClass.CurrentVisit.EntryVisibility);
            initialValues.put(KEY_USE_CUST_BARCODE, GlobalClass.CurrentVisit.UseCustBarcode);
            initialValues.put(KEY_USE_CUST_GPS_LOCATION, GlobalClass.CurrentVisit.UseCustGPSLocation);
            initialValues.put(KEY_SYNCED, GlobalClass.CurrentVisit.Synced);
            // update returns the number of rows changed, so this is true whenever no exception
            // occurs, including when no row matched (0 > -1).
            return DBAdapter.database.update(DATABASE_TABLE,initialValues,KEY_GUID+"=?",new String[]{String.valueOf(GlobalClass.CurrentVisit.Guid)})>-1;
        }
        catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
            return false;
        }
        finally
        {
            dbConnection.Close();
        }
    }
    /**
     * With Unsynced true, only rows not yet marked Synced are returned; otherwise all rows.
     * Details are loaded for each row.
     */
    public static ArrayList<Visit> GetVisitsList(Context context,boolean Unsynced)
    {
        DBAdapter dbConnection = new DBAdapter(context);
        ArrayList<Visit>list = new ArrayList<Visit>();
        Cursor cursor = null;
        try
        {
            String sqlStmt="SELECT * FROM "+ DATABASE_TABLE;
            if(Unsynced)
                sqlStmt+=" Where "+KEY_SYNCED+" = '0'";
            dbConnection.Open();
            cursor=DBAdapter.database.rawQuery(sqlStmt,null);
            if(cursor.moveToFirst())
            {
                do
                {
                    Visit item = new Visit();
                    item.Number= cursor.getDouble(0);
                    item.Guid = cursor.getString(1);
                    item.TripGuid = cursor.getString(2);
                    item.CustomerGuid = cursor.getString(3);
                    item.StartTime =GlobalClass.StaticCore.StringToDate(cursor.getString(4),"yyyy-MM-dd HH:mm");
                    // The empty string written for an unfinished visit maps back to a null
                    // FinishTime.
                    if(cursor.getString(5).equals(""))
                    {
                        item.FinishTime =null;
                    }
                    else
                    {
                        item.FinishTime =GlobalClass.StaticCore.StringToDate(cursor.getString(5),"yyyy-MM-dd HH:mm");
                    }

                    item.State= cursor.getInt(6);
                    item.EntryStockOfCust = cursor.getInt(7);
                    item.EntryVisibility = cursor.getInt(8);
                    item.UseCustBarcode =cursor.getInt(9)==1;
                    item.UseCustGPSLocation =cursor.getInt(10)==1;
                    item.Synced =cursor.getInt(11)==1;
                    // Details are fetched while the cursor is still open, one lookup per visit
                    // row.
                    item.Details=VisitDetail.GetVisitDetailesList(context,item.Guid);
                    list.add(item);
                }
                while (cursor.moveToNext());

            }
            cursor.close();
            dbConnection.Close();
        }
        catch (Exception ex)
        {
            // On failure the visits read before the error are returned.
            GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
            if (cursor != null) cursor.close();
            dbConnection.Close();
        }
        return  list;
    }
    /**
     * Removes every visit row but leaves details, bills and entries untouched, unlike Delete.
     */
    public static boolean DeleteAll(Context context)
    {
        DBAdapter dbConnection = new DBAdapter(context);
        try
        {
            dbConnection.Open();
            return  DBAdapter.database.delete(DATABASE_TABLE,null,null)>-1;
        }

        catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
            return false;
        }
        finally
        {
            dbConnection.Close();
        }
    }
    /**
     * Removes the visit's bills and entries, then the visit row itself; the visit's details are
     * not deleted here.
     */
    public static boolean Delete(Context context,String VisitGuid)
    {
        DBAdapter dbConnection = new DBAdapter(context);
        try
        {

            //Delete Bills
            ArrayList<Bill> Bills=Bill.GetBillsList(context,false);
            if (Bills != null) {
                for (int i = 0; i < Bills.size(); i++) {
                    // equals is called on each bill's VisitGuid, so a bill with a null VisitGuid
                    // throws and the method returns false before the visit row is deleted.
                    if (Bills.get(i).Header.VisitGuid.equals(VisitGuid))
                        Bills.get(i).Delete(context);
                }
            }

            //Delete Entries
            ArrayList<Entry> Entries=Entry.GetEntriesList(context);
            if (Entries != null) {
                for (int i = 0; i < Entries.size(); i++) {
                    if (Entries.get(i).VisitGuid.equals(VisitGuid))
                        Entries.get(i).Delete(context);
                }
            }

            // The connection opens only after bills and entries are handled, and the delete result
            // uses the same >-1 test, so it is true even when no row matched.
            dbConnection.Open();
            return  DBAdapter.database.delete(DATABASE_TABLE,KEY_GUID+"=?",new String[]{String.valueOf(VisitGuid)})>-1;
        }

        catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
            return false;
        }
        finally
        {
            dbConnection.Close();
        }
    }




    //-------------------------------------
    //--------- Methodes------------

    public boolean Update(Context context)
    {
        // Works like UpdateCurrentVisit but writes this object's own fields, so it can update a
        // visit that is not the current one.
        DBAdapter dbConnection = new DBAdapter(context);
        try
        {
            dbConnection.Open();
            ContentValues initialValues = new ContentValues();
            initialValues.put(KEY_NUMBER,Number);
            initialValues.put(KEY_GUID,Guid);
            initialValues.put(KEY_TRIP_GUID,TripGuid);
            initialValues.put(KEY_CUSTOMER_GUID, CustomerGuid);
            String NowDateString ="";
            NowDateString = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", StartTime).toString();
            initialValues.put(KEY_START_TIME,NowDateString);
            if(FinishTime== null)
                initialValues.put(KEY_FINISH_TIME,"");
            else
            {
                NowDateString = android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", FinishTime).toString();
                initialValues.put(KEY_FINISH_TIME, NowDateString);
            }
            initialValues.put(KEY_STATE,State);
            initialValues.put(KEY_ENTRY_STOCK_OF_CUST, EntryStockOfCust);
            initialValues.put(KEY_ENTRY_VISIBILITY, EntryVisibility);
            initialValues.put(KEY_USE_CUST_BARCODE, UseCustBarcode);
            initialValues.put(KEY_USE_CUST_GPS_LOCATION, UseCustGPSLocation);
            initialValues.put(KEY_SYNCED, Synced);
            return DBAdapter.database.update(DATABASE_TABLE,initialValues,KEY_GUID+"=?",new String[]{String.valueOf(Guid)})>-1;
        }
        catch (Exception ex)
        {
            GlobalClass.StaticCore.SendRepotEx(ex);
                ex.printStackTrace();
            return false;
        }
        finally
        {
            dbConnection.Close();
        }
    }

    /**
     * Reads by column name so it still works on joined queries. CustomerGuid exists in both tables
     * but holds the same value because of the join condition.
     */
    private static Visit GetVisitFromCursor(Cursor cursor)
    {
        Visit item = new Visit();
        item.Number= cursor.getDouble(cursor.getColumnIndex(KEY_NUMBER));
        item.Guid = cursor.getString(cursor.getColumnIndex(KEY_GUID));
        item.TripGuid = cursor.getString(cursor.getColumnIndex(KEY_TRIP_GUID));
        item.CustomerGuid = cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_GUID));
        item.StartTime =GlobalClass.StaticCore.StringToDate(cursor.getString(cursor.getColumnIndex(KEY_START_TIME)),"yyyy-MM-dd HH:mm");
        // getString returning null for this column would throw here, and callers catch it.
        if(cursor.getString(cursor.getColumnIndex(KEY_FINISH_TIME)).equals(""))
        {
            item.FinishTime =null;
        }
        else
        {
            item.FinishTime =GlobalClass.StaticCore.StringToDate(cursor.getString(cursor.getColumnIndex(KEY_FINISH_TIME)),"yyyy-MM-dd HH:mm");
        }

        item.State= cursor.getInt(cursor.getColumnIndex(KEY_STATE));
        item.EntryStockOfCust = cursor.getInt(cursor.getColumnIndex(KEY_ENTRY_STOCK_OF_CUST));
        item.EntryVisibility = cursor.getInt(cursor.getColumnIndex(KEY_ENTRY_VISIBILITY));
        item.UseCustBarcode =cursor.getInt(cursor.getColumnIndex(KEY_USE_CUST_BARCODE))==1;
        item.UseCustGPSLocation =cursor.getInt(cursor.getColumnIndex(KEY_USE_CUST_GPS_LOCATION))==1;
        item.Synced =cursor.getInt(cursor.getColumnIndex(KEY_SYNCED))==1;
        return item;
    }
    /**
     * Picks the customer name to show. Example: with the device language "en" and LatinName "Ali
     * Store", it returns "Ali Store"; with language "ar", or a null or empty LatinName, it returns
     * Name.
     */
    public static String getName(String Name, String LatinName)
    {
        String userLang = Locale.getDefault().getLanguage();
        if(!userLang.equals("ar") && LatinName!=null && !LatinName.isEmpty())return LatinName;
        return Name;
    }


    /**
     * @param another
     * @return difference in minutes between the other visit's start time and this one's
     */
    @Override
    public int compareTo(@NonNull Object another) {
        // Another visit that starts later gives a positive value, so sorting with this order puts
        // the newest visit first. Example: this at 10:00, other at 10:30 gives 30; visits less
        // than a minute apart compare as 0.
        Visit anotherVisit = (Visit) another;
        long diff = anotherVisit.StartTime.getTime() - StartTime.getTime();
        long difInMinutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);
        return (int) difInMinutes;
    }

}
