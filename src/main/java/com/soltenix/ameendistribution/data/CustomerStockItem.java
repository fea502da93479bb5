/*
 * Stores and reads each customer's product stock counts in a local SQLite table, one row per count
 * with its date, quantity, unit, visit and sync flag. Rows come in from JSON through the two
 * static SaveInDatabase methods, or from an object built in the app through the instance
 * SaveInDatabase. They go out as object lists or a single latest quantity, and are deleted by
 * guid, by visit or all at once. Each method opens the static DBAdapter connection, works on it
 * and closes it in finally, so calls need no setup beforehand. Failures are reported through
 * SendRepotEx and become false, null or an empty list instead of being thrown.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerStockItem implements Serializable {

	/**
	 * Column names of the table; the readers below read columns by position instead, Guid through
	 * IsSync as indexes 0 to 8, so the table's column order must match.
	 */
	static public final  String KEY_GUID = "Guid";
	static public final  String KEY_NUMBER = "Number";
	static public final  String KEY_MAT_GUID = "MatGuid"; 
	static public final  String KEY_CUSTOMER_GUID = "CustomerGuid"; 
	static public final  String KEY_PRODUCT_NAME = "Name";
	
	static public final  String KEY_DATE = "Date";
	static public final  String KEY_PREV_QTY = "PrevQty";
	static public final  String KEY_NEW_DATE = "NewDate";
	static public final  String KEY_NEW_QTY = "NewQty";
	static public final  String KEY_CURRENT_QTY  = "CurrentQty";
	static public final  String KEY_IS_SYNC = "IsSync";
	/**
	 * Static but not final, so reassigning it at run time would redirect every query in this
	 * class.
	 */
	public static String DATABASE_TABLE = "DistDeviceCm000";
	static public final  String KEY_VISIT_GUID = "VisitGuid";
	static public final  String KEY_UNITY = "Unity";
	static public final  String KEY_UNIT_NAME = "UnitName";
	static public final  String KEY_NOTES = "Notes";
	
	public String Guid;
	public String CustomerGuid;
	public String MatGuid;
	/**
	 * The text format this goes through depends on the path: JSON saves and GetStock use
	 * yyyy-MM-dd HH:mm, while the instance save and the list readers use yyyy-MM-dd.
	 */
	public Date  NewDate;
	public double NewQty;
	/**
	 * Stored as 1 or 0; readers treat only 1 as true, and Update writes back this flag alone.
	 */
	public boolean IsSync;
	public String  VisitGuid ;
	public int  Unity ;
	public String  Notes ;
	
	
	public CustomerStockItem() {
		 
	}
	
	/**
	 * Builds a count with IsSync false, ready for the instance SaveInDatabase to insert.
	 */
	public CustomerStockItem(String guid, String customerGuid, String matGuid, Date  newDate, double newQty, String visitGuid,  int unity, String notes) {
		this.Guid = guid;
		this.CustomerGuid = customerGuid;
		this.MatGuid = matGuid;
		this.NewDate = newDate;
		this.NewQty = newQty;
		this.VisitGuid = visitGuid;
		this.Unity = unity;
		this.Notes = notes;
		this.IsSync = false;
		 
	}
	
	
	/**
	 * Inserts each JSON object in order through the single-object overload, each with its own open
	 * and close. It stops at the first failed insert and returns false, and the rows already
	 * inserted stay in place. A null array gives false and an empty one gives true.
	 */
	public static  boolean SaveInDatabase(Context context, JSONArray jArray){
		boolean saved = true;
		if(jArray != null){
   		  try {
   			for(int i=0;i < jArray.length();i++){
   				if(! SaveInDatabase(context, jArray.getJSONObject(i))){ 
   					saved = false;
   					break;
   				}
      		} 
   		} catch(Exception ex) { 
   			GlobalClass.StaticCore.SendRepotEx(ex);
   			ex.printStackTrace();
   			return false;
      		    	 
        }
   	  }else
   		  saved = false;
   					  
   		return saved;
	}
	
	// Returns the quantity of the latest stock entry (by NewDate), 0 if none, or null on error
	public static Double GetStock( Context context,  String matGuid, String customerGuid)
	{ 
		ArrayList<CustomerStockItem> productList = new ArrayList<CustomerStockItem>();
		
		DBAdapter dbAdapter = new DBAdapter(context);
		Cursor mCursor = null;
		Double stock = 0.0;
		
		try {

			// Sorts by the stored date text, ascending; text in the yyyy-MM-dd HH:mm form sorts in
			// date order.
			String selectQuery = "SELECT * FROM  " + DATABASE_TABLE  + " Where " + KEY_MAT_GUID +" = ? AND " + KEY_CUSTOMER_GUID +" = ? Order By " + KEY_NEW_DATE ;

			dbAdapter.Open();
			 mCursor = dbAdapter.database.rawQuery(selectQuery, new String[] { String.valueOf(matGuid), String.valueOf(customerGuid) });
		
			if (mCursor.moveToFirst()) {
				do {
					CustomerStockItem customerStockItem = new CustomerStockItem();
					customerStockItem.Guid = mCursor.getString(0);
					customerStockItem.CustomerGuid = mCursor.getString(1);
					customerStockItem.MatGuid = mCursor.getString(2);
					customerStockItem.NewDate = GlobalClass.StaticCore.StringToDate(mCursor.getString(3), "yyyy-MM-dd HH:mm" );
					customerStockItem.NewQty = mCursor.getDouble(4);
					customerStockItem.VisitGuid = mCursor.getString(5);
					customerStockItem.Unity = mCursor.getInt(6);
					customerStockItem.Notes = mCursor.getString(7);
					customerStockItem.IsSync = (mCursor.getInt(8) == 1 ? true : false);
					productList.add(customerStockItem);
				} while (mCursor.moveToNext());
			}
			// Each pass overwrites stock, so the last, latest row wins; counts of 5 on the 1st and
			// 8 on the 3rd give 8.
			for (CustomerStockItem cStockItem : productList) {
			 
				 stock = cStockItem.NewQty;
			}

			mCursor.close();
			dbAdapter.Close();
		} catch (Exception ex) {

			GlobalClass.StaticCore.SendRepotEx(ex);
			stock = null;
		} finally {
			if (mCursor != null && mCursor.isClosed() == false) {
				mCursor.close();
			}
			dbAdapter.Close();
		}
		return stock;
	 
	 }
	 
  /**
   * Maps JSON keys to columns (CustGuid goes to CustomerGuid) and passes NewQty and Unity as
   * strings. A missing key throws before the insert, so the method returns false and writes
   * nothing.
   */
  public static  boolean SaveInDatabase(Context context, JSONObject jObj){
	  	
	  	DBAdapter dbAdapter = new DBAdapter(context);
		boolean saved = false;
		try {
			
			dbAdapter.Open();
			
		    ContentValues values = new ContentValues();
		    values.put(KEY_GUID, jObj.getString("Guid"));
		    values.put(KEY_CUSTOMER_GUID, jObj.getString("CustGuid"));
		    values.put(KEY_MAT_GUID, jObj.getString("MatGuid")); 
		    values.put(KEY_NEW_DATE,  GlobalClass.StaticCore.JsonDateToString(jObj.getString("NewDate"), "yyyy-MM-dd HH:mm"));
		    values.put(KEY_NEW_QTY, jObj.getString("NewQty"));
		    values.put(KEY_VISIT_GUID, jObj.getString("VisitGuid"));
		    values.put(KEY_UNITY, jObj.getString("Unity"));
		    values.put(KEY_NOTES, jObj.getString("Notes"));
		    // Rows loaded from JSON start unsynced.
		    values.put(KEY_IS_SYNC, false);
		  
			
			// insert returns -1 on failure, so only a real row id sets saved.
			if (DBAdapter.database.insert(DATABASE_TABLE, null, values) > -1)
				saved = true;
			
		} catch (Exception ex) {
			GlobalClass.StaticCore.SendRepotEx(ex);
			ex.printStackTrace();
			return false;
		} finally {
			dbAdapter.Close();
		}
			
		return saved;
	}
  
  /**
   * Removes every count taken during the given visit; it returns true even when no row matched,
   * and false only if an exception is thrown.
   */
  public static  boolean DeleteCustomerStock(Context context, String visitGuid){
	  	
	  	DBAdapter dbAdapter = new DBAdapter(context);
		try {
			
		  dbAdapter.Open();
		  DBAdapter.database.delete(DATABASE_TABLE, KEY_VISIT_GUID + "=?", new String[] { visitGuid }); 
		  dbAdapter.Close();
		 
		} catch (Exception ex) {
			GlobalClass.StaticCore.SendRepotEx(ex);
			ex.printStackTrace();
			return false;
		} finally {
			dbAdapter.Close();
		}
			
		return true;
	}
  
	public static boolean DeleteAll(Context context) {

		DBAdapter dbAdapter = new DBAdapter(context);
		boolean deleted = false;
		try {

			dbAdapter.Open();
			// delete returns the number of rows removed, never negative, so this is true whenever
			// no exception occurs.
			if (DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1)
				deleted = true;

		} catch (Exception ex) {
			GlobalClass.StaticCore.SendRepotEx(ex);
			ex.printStackTrace();
			return false;
		} finally {
			dbAdapter.Close();
		}

		return deleted;
	}
 
	/**
	 * Reads one customer's counts for one visit; on error it returns the rows read before the
	 * failure, possibly none.
	 */
	public static ArrayList<CustomerStockItem> GetCustomerStockList(Context context, String customerGuid, String visitGuid) {

		ArrayList<CustomerStockItem> traList = new ArrayList<CustomerStockItem>();

		DBAdapter dbAdapter = new DBAdapter(context);
		Cursor mCursor = null;

		try {

			String selectQuery = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_CUSTOMER_GUID + "=?"
					                              + " AND ("+ KEY_VISIT_GUID + "=?)";

			dbAdapter.Open();
			mCursor = dbAdapter.database.rawQuery(selectQuery, new String[] { String.valueOf(customerGuid), String.valueOf(visitGuid) });

			if (mCursor.moveToFirst()) {
				do {
					CustomerStockItem c = new CustomerStockItem();
					c.Guid = mCursor.getString(0);
					c.CustomerGuid = mCursor.getString(1);
					c.MatGuid = mCursor.getString(2);
					// Parsed with the date-only pattern, unlike GetStock.
					c.NewDate = GlobalClass.StaticCore.StringToDate(mCursor.getString(3), "yyyy-MM-dd" );
					c.NewQty = mCursor.getDouble(4);
					c.VisitGuid = mCursor.getString(5);
					c.Unity = mCursor.getInt(6);
					c.Notes = mCursor.getString(7);
					c.IsSync = (mCursor.getInt(8) == 1 ? true : false); 
					traList.add(c);

				} while (mCursor.moveToNext());
				
			}

			mCursor.close();
			dbAdapter.Close();

		} catch (Exception ex) {
			GlobalClass.StaticCore.SendRepotEx(ex);
			ex.printStackTrace();
		} finally {
			if (mCursor != null && mCursor.isClosed() == false) {
				mCursor.close();
			}
			dbAdapter.Close();
		}
		return traList;
	}
	
	/**
	 * Reads every row of the table with the same column mapping as GetCustomerStockList.
	 */
	public static ArrayList<CustomerStockItem> GetList(Context context) {

		ArrayList<CustomerStockItem> traList = new ArrayList<CustomerStockItem>();

		DBAdapter dbAdapter = new DBAdapter(context);
		Cursor mCursor = null;

		try {

			String selectQuery = "SELECT * FROM " + DATABASE_TABLE ;

			dbAdapter.Open();
			mCursor = dbAdapter.database.rawQuery(selectQuery, null);

			if (mCursor.moveToFirst()) {
				do {
					CustomerStockItem c = new CustomerStockItem();
					c.Guid = mCursor.getString(0);
					c.CustomerGuid = mCursor.getString(1);
					c.MatGuid = mCursor.getString(2);
					c.NewDate = GlobalClass.StaticCore.StringToDate(mCursor.getString(3), "yyyy-MM-dd" ); 
					c.NewQty = mCursor.getDouble(4); 
					c.VisitGuid = mCursor.getString(5);
					c.Unity = mCursor.getInt(6);
					c.Notes = mCursor.getString(7);
					c.IsSync = (mCursor.getInt(8) == 1 ? true : false); 
					traList.add(c);

				} while (mCursor.moveToNext());
				
			}

			mCursor.close();
			dbAdapter.Close();

		} catch (Exception ex) {
			GlobalClass.StaticCore.SendRepotEx(ex);
			ex.printStackTrace();
		} finally {			 
			if (mCursor != null && mCursor.isClosed() == false) {
				mCursor.close();
			}
			dbAdapter.Close();
		}
		return traList;
	}
	
	/**
	 * Deletes one count by Guid; the result is true even if no row had that Guid.
	 */
	public static boolean Delete(Context context,  String guid) {

		DBAdapter dbAdapter = new DBAdapter(context);
		boolean deleted = false;
		try {
			 
			dbAdapter.Open();
			deleted =   (DBAdapter.database.delete(DATABASE_TABLE, KEY_GUID + "=?", new String[] { guid }) > -1);
			dbAdapter.Close();

		} catch (Exception ex) {
			GlobalClass.StaticCore.SendRepotEx(ex);
			ex.printStackTrace();
			return false;
		} finally {
			dbAdapter.Close();
		}

		return deleted;
	}
	
	

	
	/**
	 * Inserts this object's fields, storing the date as yyyy-MM-dd text so the time of day is
	 * dropped; true means no exception was thrown, whatever insert returned.
	 */
	public boolean SaveInDatabase(Context context) {

		DBAdapter dbAdapter = new DBAdapter(context);
 
		try {

			dbAdapter.Open();
			 
			ContentValues values = new ContentValues();
			values.put(KEY_GUID, this.Guid);
			values.put(KEY_CUSTOMER_GUID, this.CustomerGuid);
			values.put(KEY_MAT_GUID, this.MatGuid);
			values.put(KEY_NEW_DATE,   DateFormat.format("yyyy-MM-dd", this.NewDate).toString());
			values.put(KEY_NEW_QTY, this.NewQty);
			values.put(KEY_VISIT_GUID, this.VisitGuid);
			values.put(KEY_UNITY,this.Unity );
			values.put(KEY_NOTES, this.Notes );
			values.put(KEY_IS_SYNC, this.IsSync);
			 
			DBAdapter.database.insert(DATABASE_TABLE, null, values);

			dbAdapter.Close();
		} catch (Exception ex) {
			GlobalClass.StaticCore.SendRepotEx(ex);
			ex.printStackTrace();
			return false;
		} finally {
			dbAdapter.Close();
		}
		return true;
	}
	
	/**
	 * Writes only IsSync back to the row with this Guid; update returns a matched-row count, so
	 * the result is true unless an exception is thrown.
	 */
	public boolean Update(Context context) {

		DBAdapter dbAdapter = new DBAdapter(context);
		boolean deleted = false;
		try {

			dbAdapter.Open();

 
			ContentValues values = new ContentValues();
			values.put(KEY_IS_SYNC, this.IsSync);

			deleted = (DBAdapter.database.update(DATABASE_TABLE, values, KEY_GUID + "=?", new String[] { Guid }) > -1);
			dbAdapter.Close();

		} catch (Exception ex) {
			GlobalClass.StaticCore.SendRepotEx(ex);
			ex.printStackTrace();
			return false;
		} finally {
			dbAdapter.Close();
		}

		return deleted;
	}
}
