/*
 * Declares the table name and column names for serial transaction rows, plus public fields for one
 * row; the class has no query or storage code of its own.
 */
package com.soltenix.ameendistribution.data;

import java.io.Serializable;

public class SerialNumberTransaction implements Serializable
{
	public static  final String KEY_GUID="Guid";
	public static  final String KEY_StGuid = "StGuid";

	public static  final String KEY_BiGuid="BiGuid";
	public static  final String KEY_ParentGuid = "ParentGuid";
	public static  final String KEY_BuGuid = "BuGuid";
	public static  final String KEY_Item = "Item";
	public static  final String KEY_Notes = "Notes";
	public static  final String KEY_BillType = "BillType";
	public static  final String KEY_IS_SYNC = "IsSync";



	/**
	 * Not final, so assigning it changes the table name that every user of this field sees.
	 */
	public static  String DATABASE_TABLE = "DistDeviceSnt000";

	  public String Guid ;
	  public String StGuid ;
	  public String BiGuid ;
	  public String ParentGuid ;
	  public String BuGuid ;
	  public double Item ;
	  public String Notes ;
	  public boolean IsSync;
	  public int _billType;
}
