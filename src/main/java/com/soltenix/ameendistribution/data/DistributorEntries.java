/*
 * Lists accounting entries for the whole distributor or for one customer. Each row is joined to
 * its entry type and customer, so both carry a display name chosen by the device language. The two
 * list methods build their SQL the same way but differ in the customer join and in the ordering.
 * Both pass each cursor row to getDataFromCursor, which finds columns by name and turns Credit and
 * Debit into one signed Value. Errors are reported, and the entries read so far are returned.
 */
package com.soltenix.ameendistribution.data;

import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.util.ArrayList;
import java.util.Locale;

public class DistributorEntries {


	public String Guid;
	public int Number ;
	public String Type;
	public String CustomerName;
    public double Value;
	public String Date;
	public String Notes;
	public boolean IsSync;
	public String CurrencyGuid;
    public double CurrencyVal;

	/**
	 * Entry types are inner-joined, so an entry without a matching type is dropped. Customers are
	 * left-joined, so an entry without a customer stays in the list with a null name. Rows are
	 * ordered by Date, TypeGuid and then Number.
	 */
	public static ArrayList<DistributorEntries> GetDistributorEntriesList(Context context){
	    ArrayList<DistributorEntries> entries = new ArrayList<DistributorEntries>();
	    
		DBAdapter dbAdapter = new DBAdapter(context);
		
		String language = Locale.getDefault().getLanguage();

        try{
			
        	String SQLStatement = "SELECT En.Guid, En.Number,";

            // The aliases KEY_CUSTOMER_NAME and KEY_ENTRY_TYPE are the names getDataFromCursor
            // looks up, so both queries must keep them.
            if(!language.equals("ar"))
                SQLStatement += " CASE Cu.LatinName WHEN '' THEN Cu.Name ELSE Cu.LatinName END AS "+KEY_CUSTOMER_NAME+" ,";
            else
                SQLStatement += " Cu.Name AS "+KEY_CUSTOMER_NAME+" ,";

            if(!language.equals("ar"))
                SQLStatement += " CASE Et.LatinName WHEN '' THEN Et.Name ELSE Et.LatinName END AS "+KEY_ENTRY_TYPE+" ,";
            else
                SQLStatement += " Et.Name AS "+KEY_ENTRY_TYPE+" ,";


			      SQLStatement += " En.Debit, En.Credit, "
						+ "En.Date, "
						+ "En.Notes, "+
			      		"En.IsSync, "
                        + "En.CurrencyGuid, "
                        + "En.CurrencyVal"
			      		;
			      SQLStatement += " FROM "
					+ Entry.DATABASE_TABLE + " En " +
					" INNER JOIN " + EntryType.DATABASE_TABLE + " Et" +
					" ON En.TypeGuid = Et.etGuid" +
					" LEFT JOIN " + Customer.DATABASE_TABLE + " Cu" +
					" on  Cu.CustomerGuid = En.CustomerGuid" +
					" ORDER BY " +
					" En.Date, " +
					" En.TypeGuid, " +
					" En.Number"
		;


            // The adapter is opened only after the SQL is built, and the finally block closes it
            // whether or not the query succeeds.
            dbAdapter.Open();

			Cursor cursor = DBAdapter.database.rawQuery(SQLStatement, null);
			if (cursor.moveToFirst()) {
				do {
	     	        DistributorEntries entry =  getDataFromCursor(cursor);

					entries.add(entry);

				} while (cursor.moveToNext());

			}
			cursor.close();
			
		}catch(Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);
			e.printStackTrace();
		}finally{
			dbAdapter.Close();
		}
		
		
		 
      return entries;
	    
	}

	/**
	 * Unlike the full list, this method inner-joins customers and filters them by the bound guid.
	 * Rows are ordered by TypeGuid, Number and then Date, and a guid with no entries gives an
	 * empty list.
	 */
	public static ArrayList<DistributorEntries> GetCustomerEntriesList(Context context, String customerGuid){
	    ArrayList<DistributorEntries> entries = new ArrayList<DistributorEntries>();
	    
		DBAdapter dbAdapter = new DBAdapter(context);
		
		String language = Locale.getDefault().getLanguage();

        try{
			
        	String SQLStatement = "SELECT En.Guid, En.Number,";

            if(!language.equals("ar"))
                SQLStatement += " CASE Cu.LatinName WHEN '' THEN Cu.Name ELSE Cu.LatinName END AS "+KEY_CUSTOMER_NAME+" ,";
            else
                SQLStatement += " Cu.Name AS "+KEY_CUSTOMER_NAME+" ,";

            if(!language.equals("ar"))
                SQLStatement += " CASE Et.LatinName WHEN '' THEN Et.Name ELSE Et.LatinName END AS "+KEY_ENTRY_TYPE+" ,";
            else
                SQLStatement += " Et.Name AS "+KEY_ENTRY_TYPE+" ,";


			      SQLStatement += " En.Debit, En.Credit, "
						+ "En.Date, "
						+ "En.Notes, "+
			      		"En.IsSync, "
                        + "En.CurrencyGuid, "
                        + "En.CurrencyVal"
			      		;

			      SQLStatement += " FROM "
							+ Entry.DATABASE_TABLE + " En" +
							" INNER JOIN " + EntryType.DATABASE_TABLE + " Et" +
							" ON En.TypeGuid = Et.etGuid" +
							" INNER JOIN " + Customer.DATABASE_TABLE + " Cu" +
							" on  Cu.CustomerGuid = En.CustomerGuid" +
							" WHERE Cu.CustomerGuid=?" +
							" ORDER BY " +
					" En.TypeGuid, " +
					" En.Number, " +
					" En.Date"

					 +" ;";


            dbAdapter.Open();
			Cursor cursor = DBAdapter.database.rawQuery(SQLStatement, new String[]{customerGuid});
			if (cursor.moveToFirst()) {
				do {
					DistributorEntries entry =  getDataFromCursor(cursor);

					entries.add(entry);

				} while (cursor.moveToNext());

			}
			cursor.close();
			dbAdapter.Close();
		}catch(Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);
			e.printStackTrace();
		}finally{
			dbAdapter.Close();
		}
		
		
		 
      return entries;
	    
	}

	public static final String KEY_CURRENCY_GUID = "CurrencyGuid";
	public static final String KEY_CURRENCY_VAL = "CurrencyVal";
	public static final String KEY_NUMBER = "Number";
	public static final String KEY_GUID = "Guid";
	public static final String KEY_TYPE = "Type";

    public static final String KEY_CREDIT = "Credit";
    public static final String KEY_DEBIT = "Debit";
    public static final String KEY_DATE = "Date";
    public static final String KEY_NOTE = "Notes";
    public static final String KEY_IS_SYNC = "IsSync";
    public static final String KEY_VALUE = "Value";
    /**
     * Alias of the entry type name, which is read back into Type; KEY_TYPE is not used for this
     * lookup.
     */
    public static final String KEY_ENTRY_TYPE= "TypeName";
    /**
     * Alias under which both queries return the chosen customer name.
     */
    public static final String KEY_CUSTOMER_NAME= "Name";

	/**
	 * Maps the current cursor row without moving the cursor. Value is Credit minus Debit, so
	 * credit 100 and debit 40 give 60, and debit 50 with credit 0 gives -50.
	 */
	private static DistributorEntries getDataFromCursor(Cursor cursor) {
		DistributorEntries distributorEntry = new DistributorEntries();

		distributorEntry.Guid = cursor.getString(cursor.getColumnIndex(KEY_GUID));
		distributorEntry.Number = cursor.getInt(cursor.getColumnIndex(KEY_NUMBER));
		distributorEntry.CustomerName = cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_NAME));
		distributorEntry.Type = cursor.getString(cursor.getColumnIndex(KEY_ENTRY_TYPE));
	    distributorEntry.Value = cursor.getDouble(cursor.getColumnIndex(KEY_CREDIT))-cursor.getDouble(cursor.getColumnIndex(KEY_DEBIT));
		distributorEntry.Date = cursor.getString(cursor.getColumnIndex(KEY_DATE));
		distributorEntry.Notes = cursor.getString(cursor.getColumnIndex(KEY_NOTE));
		distributorEntry.IsSync = cursor.getInt(cursor.getColumnIndex(KEY_IS_SYNC))==1;
		distributorEntry.CurrencyGuid = cursor.getString(cursor.getColumnIndex(KEY_CURRENCY_GUID));
		distributorEntry.CurrencyVal = cursor.getDouble(cursor.getColumnIndex(KEY_CURRENCY_VAL));
		return distributorEntry;
	}
}
