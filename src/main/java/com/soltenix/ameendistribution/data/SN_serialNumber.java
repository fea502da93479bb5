/*
 * Stores serial numbers attached to bill lines in the local table DistDeviceSn000, each row with
 * its own Guid, the inbound and outbound bill Guids, notes, a sync flag and a quantity. Rows are
 * inserted one at a time from an object's fields, read back by sync state or by bill, marked as
 * synced, and deleted by Guid, by serial text or all together. DeleteSerial ties this table to
 * SerialNumber and OperationSerialNumber when a bill's serials are undone. Each method opens its
 * own DBAdapter, uses the static DBAdapter.database handle and reports exceptions through
 * GlobalClass.StaticCore.SendRepotEx.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.OperationSerialNumber;

import java.util.ArrayList;

public class SN_serialNumber {

    public static String DATABASE_TABLE = "DistDeviceSn000";

    public static final String KEY_GUID = "Guid";
    public static final String KEY_Item = "Item";
    public static final String KEY_Sn = "SN";
    public static final String KEY_InGuid = "InGuid";
    public static final String KEY_OutGuid = "OutGuid";

    public static final String KEY_Notes = "Note";
    public static final String KEY_MatGuid = "mtGuid";
    public static final String KEY_DistributorGuid = "DistributorGuid";
    public static final String KEY_IS_SYNC = "IsSync";
    public static final String KEY_qty = "Qty";

    public String _Guid, _Sn, _InGuid, _OutGuid;
    public String _Notes;
    public String _mtGuid, _DistributorGuid;
    public boolean _IsSync;
    public int _Qty, _Item;

    public SN_serialNumber(String Guid, int Item, String Sn, String InGuid, String OutGuid,
                           String mtGuid, String Notes, String DistributorGuid, boolean IsSync, int Qty) {
        _Guid = Guid;
        _Item = Item;
        _Sn = Sn;
        _InGuid = InGuid;
        _OutGuid = OutGuid;
        _mtGuid = mtGuid;
        _Notes = Notes;
        _DistributorGuid = DistributorGuid;
        _IsSync = IsSync;
        _Qty = Qty;
    }

    /**
     * Starts from empty strings, zero and false, so objects built from cursor rows have known
     * values before each field is overwritten.
     */
    public SN_serialNumber() {
        _Guid = "";
        _Item = 0;
        _Sn = "";
        _InGuid = "";
        _OutGuid = "";
        _mtGuid = "";
        _Notes = "";
        _DistributorGuid = "";
        _IsSync = false;
        _Qty = 0;
    }

    //استرجاع جميع الارقام التسلسلية غير متزامنة
    public static ArrayList<SN_serialNumber> GetNotAsyncSerialNumber(Context context) {
        ArrayList<SN_serialNumber> list = new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);

        try {

            // Selects the rows whose IsSync column holds zero, the ones Update has not yet marked
            // as synced. Fields are filled by column position: Guid, Item, SN, InGuid, OutGuid,
            // Note, mtGuid, DistributorGuid, IsSync, Qty; the table layout must keep that order.
            String selectQuery = "SELECT * FROM " + DATABASE_TABLE +
                    " WHERE " + KEY_IS_SYNC + " = '0' ";
            dbAdapter.Open();

            Cursor cursor = DBAdapter.database.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    SN_serialNumber SerialNumber = new SN_serialNumber();
                    SerialNumber._Guid = cursor.getString(0);
                    SerialNumber._Item = cursor.getInt(1);
                    SerialNumber._Sn = cursor.getString(2);
                    SerialNumber._InGuid = cursor.getString(3);
                    SerialNumber._OutGuid = cursor.getString(4);
                    SerialNumber._Notes = cursor.getString(5);
                    SerialNumber._mtGuid = cursor.getString(6);
                    SerialNumber._DistributorGuid = cursor.getString(7);
                    // IsSync is stored as an integer, and only 1 maps to true.
                    SerialNumber._IsSync = cursor.getInt(8) == 1;
                    SerialNumber._Qty = cursor.getInt(9);

                    list.add(SerialNumber);
                } while (cursor.moveToNext());
            }
            cursor.close();
            dbAdapter.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            dbAdapter.Close();
        }

        return list;
    }

    //تحديث حالة التزامن للسطر
    public boolean Update(Context context) {
        boolean b = false;
        DBAdapter dbAdapter = new DBAdapter(context);
        try {

            dbAdapter.Open();
            ContentValues newValues = new ContentValues();
            // Only the IsSync flag is written, and the row is found by _Guid; the other fields of
            // this object are ignored. update returns the count of changed rows, so the result is
            // true even when no row has that Guid.
            newValues.put(KEY_IS_SYNC, _IsSync ? 1 : 0);
            b = DBAdapter.database.update(DATABASE_TABLE, newValues, KEY_GUID + "=?",
                    new String[]{String.valueOf(_Guid)}) > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }

        return b;
    }

    //حذف سطر من الباركود تسلسلي
    public static boolean Delete(Context context, String guid) {
        boolean b = false;
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            dbAdapter.Open();
            // As in Update, a delete that matches no row still gives true, because delete reports
            // a count rather than -1.
            b = DBAdapter.database.delete(DATABASE_TABLE, KEY_GUID + "=?",
                    new String[]{String.valueOf(guid)}) > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }

        return b;
    }

    //حذف جميع السطور
    public static boolean DeleteAll(Context context) {
        boolean b = false;
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            dbAdapter.Open();
            b = DBAdapter.database.delete(DATABASE_TABLE, null, null) > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }

        return b;
    }

    //حفظ رقم تسلسلي بقاعدة البيانات
    public boolean SaveInDateBate(Context context) {
        boolean b = false;
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            dbAdapter.Open();
            ContentValues newValues = new ContentValues();
            newValues.put(KEY_GUID, _Guid);
            newValues.put(KEY_Item, _Item);
            newValues.put(KEY_Sn, _Sn);
            newValues.put(KEY_InGuid, _InGuid);
            newValues.put(KEY_OutGuid, _OutGuid);
            newValues.put(KEY_Notes, _Notes);
            newValues.put(KEY_MatGuid, _mtGuid);
            newValues.put(KEY_DistributorGuid, _DistributorGuid);
            // Every field is written as a new row, including the caller's _Guid. insert returns -1
            // when the row cannot be stored, for example on a constraint conflict, and that
            // becomes false here.
            newValues.put(KEY_IS_SYNC, _IsSync);
            newValues.put(KEY_qty, _Qty);

            // returns true if insert is successful.
            b = DBAdapter.database.insert(DATABASE_TABLE, null, newValues) > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;

        } finally {
            dbAdapter.Close();
        }

        return b;
    }

    //استرجاع كل السطور حسب معرف الفاتورة الفريد
    public static ArrayList<SN_serialNumber> GetSerialNOByBillGuid(Context context, String billGuid) {
        ArrayList<SN_serialNumber> list = new ArrayList<>();
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            // A serial row belongs to a bill when the bill Guid appears as either its OutGuid or
            // its InGuid, so the same value is bound to both placeholders. Columns are read in the
            // same order as in GetNotAsyncSerialNumber.
            String selectQuery = "SELECT * FROM " + DATABASE_TABLE +
                    " WHERE " + KEY_OutGuid + " = ?" +
                    " OR " + KEY_InGuid + " = ?";

            dbAdapter.Open();
            Cursor cursor = DBAdapter.database.rawQuery(selectQuery,
                    new String[]{String.valueOf(billGuid), String.valueOf(billGuid)});
            if (cursor.moveToFirst()) {
                do {
                    SN_serialNumber SerialNumber = new SN_serialNumber();
                    SerialNumber._Guid = cursor.getString(0);
                    SerialNumber._Item = cursor.getInt(1);
                    SerialNumber._Sn = cursor.getString(2);
                    SerialNumber._InGuid = cursor.getString(3);
                    SerialNumber._OutGuid = cursor.getString(4);
                    SerialNumber._Notes = cursor.getString(5);
                    SerialNumber._mtGuid = cursor.getString(6);
                    SerialNumber._DistributorGuid = cursor.getString(7);
                    SerialNumber._IsSync = cursor.getInt(8) == 1;
                    SerialNumber._Qty = cursor.getInt(9);

                    list.add(SerialNumber);
                } while (cursor.moveToNext());
            }
            cursor.close();
            dbAdapter.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            dbAdapter.Close();
        }

        return list;
    }

    //حذف جميع الارقام التسلسلية للفاتورة
    public static void DeleteSerial(Context context, String billGuid, BillType billType) {
        // Nothing happens when the bill has no serial rows or when billType is null. For each row,
        // the matching SerialNumber record is looked up by its SN text. Rows whose serial is not
        // found are left untouched.
        ArrayList<SN_serialNumber> serialNOByBillGuid = GetSerialNOByBillGuid(context, billGuid);
        if (serialNOByBillGuid.size() > 0 && billType != null) {
            try {
                for (SN_serialNumber SN : serialNOByBillGuid) {
                    SerialNumber sn = SerialNumber.GetSerialNumber(context, SN._Sn);
                    if (sn != null) {
                        // A Qty of -1 deletes the SerialNumber record itself. Any other Qty keeps
                        // the record and sets its state to 1 for output bill types and to 0
                        // otherwise. In both cases the bill's serial row is then deleted, and
                        // OperationSerialNumber is called with the same bill type.
                        if (sn.Qty != -1) {
                            if (billType.bIsOutput)
                                sn.UpdateState(context, 1);
                            else sn.UpdateState(context, 0);
                        } else sn.Delete(context);
                        SN_serialNumber.Delete(context, SN._Guid);
                        OperationSerialNumber.UpdateSerialNumberReturnDelete(context, sn, billType);
                    }
                }
            } catch (Exception ex) {
                // An exception stops the loop at that row. Rows handled before it stay changed,
                // and the exception is reported without being rethrown.
                GlobalClass.StaticCore.SendRepotEx(ex);
            }
        }

    }

    //حذف الرقم التسلسلي حسب الرقم
    public static boolean DeleteBySerialSN_BySN(Context context, String SerialSN) {
        boolean b = false;
        DBAdapter dbAdapter = new DBAdapter(context);

        try {
            dbAdapter.Open();
            String sql = KEY_Sn + "=?";
            // Removes every row with this serial text, whatever bill or Guid it belongs to.
            b = DBAdapter.database.delete(DATABASE_TABLE, sql, new String[]{String.valueOf(SerialSN)}) > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            dbAdapter.Close();
        }

        return b;
    }

    public String GetErrorMessage(Context context) {
        // The resource text is a template. Every '*' becomes the serial, every '+' the number of
        // the bill that holds the bill item named by _OutGuid, and every '-' that item's notes.
        // Example: serial A7 on bill 15 turns each '*' into A7 and each '+' into 15. Without an
        // OutGuid, or when the bill item's ParentGuid is empty, the template is returned
        // unchanged.
        String error = context.getResources().getString(R.string.serial_number_used);
        if (_OutGuid != null && !_OutGuid.isEmpty()) {
            BillItem billItem = BillItem.GetBillItemByGuid(context, _OutGuid);
            if (!billItem.ParentGuid.isEmpty()) {
                int billNumber = BillHeader.GetBillNumber(context, billItem.ParentGuid);
                error = error.replace("*", _Sn).
                        replace("+", String.valueOf(billNumber));
                // Without notes, the '-' marks stay in the text.
                if (billItem.Notes != null && !billItem.Notes.isEmpty()) {
                    error = error.replace("-", String.valueOf(billItem.Notes));
                }
            }
        }
        return error;

    }
}
