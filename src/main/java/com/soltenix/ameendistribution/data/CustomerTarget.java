/*
 * Holds sales targets per customer and material for a period in the CustomerTarget table, and
 * reads them back joined with product, store stock and customer stock tables. SaveInDatabase loads
 * a JSON array in bulk inside one transaction. GetCustomerTargetsList builds display rows with
 * unit name, gap, percent and both stock figures, and GetCustomerProductTarget fetches the raw row
 * for one customer and material. Each method opens the static DBAdapter connection and closes it
 * before returning.
 */
package com.soltenix.ameendistribution.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;

public class CustomerTarget implements Serializable {
	 
	static final  String KEY_CUST_GUID = "CustGuid";
	static final  String KEY_CUST_TAREGET = "CustTarget";
	static final  String KEY_UNIT = "Unit";
	static final  String KEY_AVERAGE_SALES = "AverageSales";
	 
		 
	static public final  String KEY_GUID = "Guid";
	static final  String KEY_PERIOD_GUID = "PeriodGuid"; 
	static public final  String KEY_MAT_GUID = "MatGuid"; 
	
	static public String DATABASE_TABLE = "CustomerTarget";
 
	public String Guid;
	public String PeriodGuid;
	public String CustGuid;
	public String MatGuid;
	/**
	 * Target and average sales are in the unit given by Unit; the list query picks the unit name
	 * Unit2 for 2, Unit3 for 3 and Unity for anything else.
	 */
	public double  CustTarget;  
	public int  Unit;
	public double  AverageSales;
	
	/**
	 * Derived columns filled by GetCustomerTargetsList; GetCustomerProductTarget leaves them at
	 * their defaults.
	 */
	public String  MatName ;
	public String  UnitName ;
	public double  Diff ;
	public double  Percent ;

	public double  DistStock ;
	public double  CustStock ;
	
	public CustomerTarget() {
		 
	}
	
	 
	/**
	 * Inserts every element with a new random Guid and the given period, reusing one compiled
	 * statement and clearing its bindings between rows. All rows share one transaction: a missing
	 * key, a bad value or a null array throws before setTransactionSuccessful. endTransaction then
	 * rolls back the whole batch and the method returns false.
	 */
	public static  boolean SaveInDatabase(Context context, JSONArray dataArray, String periodGuid){
		DBAdapter dbAdapter = new DBAdapter(context);
		SQLiteStatement mStatement = null;
		 
		try {

			dbAdapter.Open();
 
			String insertQuery = "INSERT INTO " + DATABASE_TABLE
					+ " (" + KEY_GUID + "," + KEY_PERIOD_GUID + ","
					+ KEY_CUST_GUID + "," + KEY_MAT_GUID + ","
					+ KEY_CUST_TAREGET + "," + KEY_UNIT + ","
					+ KEY_AVERAGE_SALES + ")" + " VALUES (?, ?, ?, ?, ?, ?, ?)";

			DBAdapter.database.beginTransaction();

			mStatement = DBAdapter.database .compileStatement(insertQuery);

			for (int i = 0; i < dataArray.length(); i++) {
				mStatement.bindString(1, UUID.randomUUID().toString()); 
				mStatement.bindString(2, periodGuid);
				mStatement.bindString(3,dataArray.getJSONObject(i).getString("CustGuid"));
				mStatement.bindString(4, dataArray.getJSONObject(i).getString("MatGuid"));
				mStatement.bindDouble(5,dataArray.getJSONObject(i).getDouble("CustTarget"));
				mStatement.bindLong(6, dataArray.getJSONObject(i).getInt("Unit"));
				mStatement.bindDouble(7,dataArray.getJSONObject(i).getDouble("AverageSales"));
		 
				mStatement.execute();
				mStatement.clearBindings();
			}

			DBAdapter.database.setTransactionSuccessful();
			
		} catch (Exception ex) {
			GlobalClass.StaticCore.SendRepotEx(ex);
			ex.printStackTrace();
			return false;
		} finally {

			if (mStatement != null)
				mStatement.close();
			DBAdapter.database.endTransaction();
			dbAdapter.Close();
		}
		return true;
 
	}
	
	public static  boolean DeleteAll(Context context){
		
		DBAdapter dbAdapter = new DBAdapter(context);
		boolean deleted = false;
		try {
 
			dbAdapter.Open();
			// delete returns a row count, so this is true whenever no exception occurs.
			if (DBAdapter.database.delete(DATABASE_TABLE,null, null) > -1)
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
	 * Builds one display row for each material target of a customer in a period; with justRemained
	 * set, it keeps only targets whose average sales are still below the target.
	 */
	public static ArrayList<CustomerTarget> GetCustomerTargetsList(Context context, String periodGuid, String storeGuid,  String custGuid,  boolean justRemained ) {

		DBAdapter dbAdapter = new DBAdapter(context);

		ArrayList<CustomerTarget> traList = new ArrayList<CustomerTarget>();
		Cursor mCursor = null;
		String currentLanguage = Locale.getDefault().getLanguage();
		try {
 
			String selectQuery = " SELECT DISTINCT  p.MaterialGuid, ";
			
				
		 		// Arabic uses the local name; other languages prefer the Latin name when present
		 		selectQuery +=  currentLanguage.equals("ar") ? " p.Name, " :  " CASE p.LatinName WHEN '' THEN p.Name ELSE p.LatinName END, ";
		 		// Diff is the target minus the average and Percent is the average times 100 over
		 		// the target; target 200 and average 150 give Diff 50 and Percent 75. DistStock is
		 		// Qty plus InQty minus OutQty, so 10 + 5 - 3 gives 12.
		 		selectQuery +=  " tr.Unit,  CASE tr.Unit  WHEN 2 THEN p.Unit2  WHEN 3 THEN p.Unit3  ELSE  p.Unity  END UnitName,  tr.CustGuid,  tr.CustTarget,  tr.AverageSales,  tr.CustTarget - tr.AverageSales Diff,  (tr.AverageSales * 100) / tr.CustTarget  Percent,  ms.Qty+ms.InQty-ms.OutQty DistStock,  cm.NewQty CustStock " ;
		 		// The customer stock join must match material, customer and unit, so CustStock is
		 		// a count in the same unit as the target.
		 		selectQuery +=  " FROM  CustomerTarget tr  LEFT JOIN DistDeviceMs000 ms ON tr.MatGuid = ms.MatGuid  INNER JOIN DistDeviceMt000 p ON p.MaterialGuid = tr.MatGuid  LEFT JOIN DistDeviceCm000 cm ON cm.MatGuid = tr.MatGuid AND tr.CustGuid = cm.CustomerGuid AND tr.Unit =   cm.Unity  WHERE 1=1 ";
		 		// Because ms is filtered in WHERE, a target with no stock row for this store is
		 		// dropped despite the LEFT JOIN.
		 		selectQuery +=  " AND ms.StoreGuid = ? "  ;
		 		selectQuery +=  " AND tr.CustGuid = ? " ;
		 		selectQuery +=  " AND tr.PeriodGuid = ? " ;
		 		
		 		if(justRemained)
		 			selectQuery += " AND tr.AverageSales < tr.CustTarget ";
		 		
		 		
		 		selectQuery += " ORDER BY p.Code" ; 
 
			dbAdapter.Open();
			// Arguments follow the placeholder order: store, customer, period.
			mCursor = dbAdapter.database.rawQuery(selectQuery, new String[] { String.valueOf(storeGuid), String.valueOf(custGuid), String.valueOf(periodGuid) });

			if (mCursor.moveToFirst()) {
				do {
					CustomerTarget c = new CustomerTarget();
					c.MatGuid = mCursor.getString(0);
					c.MatName = mCursor.getString(1);
					c.Unit = mCursor.getInt(2);
					c.UnitName = mCursor.getString(3);
					c.CustGuid = mCursor.getString(4);
					c.CustTarget = mCursor.getDouble(5);
					
					c.AverageSales = mCursor.getDouble(6);
					c.Diff = mCursor.getDouble(7); 
					c.Percent = mCursor.getDouble(8); 
					
					c.DistStock = mCursor.getDouble(9); 
					c.CustStock = mCursor.getDouble(10); 
					traList.add(c);
	 
				} while (mCursor.moveToNext());
			}

			mCursor.close();
			dbAdapter.Close();

		} catch (Exception ex) {
	 
			GlobalClass.StaticCore.SendRepotEx(ex);
			ex.printStackTrace();
		}
		return traList;
	}
	 
	/**
	 * Returns the first row the query yields for the customer and material, from any period, as
	 * long as the material exists in the product table. With no match, or on error, the result is
	 * an empty object.
	 */
	public static CustomerTarget GetCustomerProductTarget(Context context, String custGuid, String matGuid, int unit) {
		
		DBAdapter dbAdapter = new DBAdapter(context);

		 
		Cursor mCursor = null;
		CustomerTarget c = new CustomerTarget();
		try {
 
			String selectQuery = "SELECT t.* FROM " + DATABASE_TABLE +" t INNER JOIN " + Product.DATABASE_TABLE + " p ON t.MatGuid = p.MaterialGuid " ;
			   selectQuery += "WHERE t."+ KEY_CUST_GUID + "=?" ;
			   selectQuery += " AND t."+ KEY_MAT_GUID + " = ?" ;
			  
			dbAdapter.Open();
			mCursor = dbAdapter.database.rawQuery(selectQuery, new String[] { String.valueOf(custGuid), String.valueOf(matGuid) });

			if (mCursor.moveToFirst()) {
				 
					// t.* is read by position, so the column order must be Guid, PeriodGuid,
					// CustGuid, MatGuid, CustTarget, Unit, AverageSales.
					c.Guid = mCursor.getString(0);
					c.PeriodGuid =  mCursor.getString(1);
					c.CustGuid = mCursor.getString(2);
					c.MatGuid = mCursor.getString(3);
					c.CustTarget = mCursor.getDouble(4);
					c.Unit = mCursor.getInt(5);
					c.AverageSales = mCursor.getDouble(6);  
	 
			}

			mCursor.close();
			dbAdapter.Close();

		} catch (Exception ex) {

			GlobalClass.StaticCore.SendRepotEx(ex);
			ex.printStackTrace();
		}
		return c;
	 
	}
}
