/*
 * Stores cheques in a local SQLite table through DBAdapter, rebuilds Cheque objects from cursor
 * rows, moves a customer's OutBalance when a cheque is posted or unposted, and draws a printable
 * A4 cheque voucher. Each database method opens its own DBAdapter, runs one statement and closes
 * it in finally; failures become false, null, 1 or an empty list, and most are also passed to
 * SendRepotEx. Dates are written as yyyy-MM-dd text and parsed back with the same pattern in
 * GetCheque. UpdateNumberCheque combines Post, Delete and UpdateNumber so that removing a cheque
 * reverses its balance effect and keeps InnerNumber values contiguous.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.printing.Printing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Implements Serializable, so every public field, including the Signature bytes, travels with the
 * object when it is serialized.
 */
public class Cheque  implements Serializable{

    /**
     * Every query reads this name at call time; because it is not final, reassigning it redirects
     * all reads and writes to another table.
     */
    public static String DATABASE_TABLE = "ch000";
    public static final String KEY_GUID = "Guid";
    public static final String KEY_PARENT_GUID = "ParentGuid";
    public static final String KEY_TYPE_GUID = "TypeGuid";
    public static final String KEY_NUMBER = "Number";
    public static final String KEY_VALUE = "Value";
    public static final String KEY_CURRENCY_GUID= "CurrencyGuid";
    public static final String KEY_CURRENCY_VAL = "CurrencyVal";
    public static final String KEY_DATE ="Date";
    public static final String KEY_DUE_DATE ="DueDate";
    public static final String KEY_ACCOUNT_GUID = "AccountGuid";
    public static final String KEY_CUSTOMER_GUID = "CustomerGuid";
    public static final String KEY_NOTES = "Notes";
    public static final String KEY_BANK_GUID = "BankGuid";
    /**
     * Blob column holding the raw signature image bytes that ExportToBitmap decodes and attaches
     * to the voucher.
     */
    static final String KEY_SIGNATURE = "Signature";
    public static final String KEY_IS_SYNC = "IsSync";
    /**
     * Column holding InnerNumber, the local sequence number that GetNewNumber_Cheque extends and
     * UpdateNumberCheque compacts.
     */
    static final String KEY_InnerNumber = "In_Number";

    /**
     * Key used by Get, Update, Delete and UpdateNumber to find the single matching row.
     */
    public String Guid;
    /**
     * Links the cheque to a bill; GetChecksList filters on it and ChequeRelatedBill compares it
     * with BillHeader guids.
     */
    public String ParentGuid;
    public String TypeGuid;
    public String Number;
    /**
     * Amount in the cheque's own currency; Post multiplies it by CurrencyVal before touching
     * balances, while the printed voucher shows it unconverted.
     */
    public double Value;
    public String CurrencyGuid;
    /**
     * Conversion factor applied by Post; the default of 1 makes Value count unchanged.
     */
    public double CurrencyVal;
    /**
     * Only the day survives a save, since the time part is dropped by the yyyy-MM-dd format.
     */
    public Date Date;
    public Date DueDate;
    public String AccountGuid;
    public String CustomerGuid;
    public String Notes;
    public String BankGuid;
    public byte[] Signature;
    /**
     * Saved as an integer column; GetCheque treats only the value 1 as true.
     */
    public boolean IsSync;
    public int InnerNumber;

    /**
     * A new cheque gets a random UUID and empty strings rather than nulls, so a save right after
     * construction writes no null text columns except the signature.
     */
    public Cheque() {
        this.Guid= UUID.randomUUID().toString();
        this.ParentGuid = "00000000-0000-0000-0000-000000000000";
        this.TypeGuid ="";
        this.Number ="";
        this.Value = 0;
        CurrencyGuid ="";
        CurrencyVal = 1;
        Date = new Date();
        DueDate = new Date();
        AccountGuid="";
        CustomerGuid="";
        Notes ="";
        BankGuid ="";
        this.Signature =null;
        this.IsSync = false;
        this.InnerNumber=0;
    }
    /**
     * Argument order differs from field order: custGuid comes last and fills CustomerGuid. Values
     * are stored as given, with no null checks.
     */
    public Cheque(String guid, String parentGuid, String typeGuid, String number, double value, String currencyGuid, double currencyVal, Date date, Date dueDate, String accountGuid,String notes, String bankGuid, byte[] _signature, boolean _isSync,int _innerNumber,String custGuid) {
        Guid = guid;
        ParentGuid = parentGuid;
        TypeGuid = typeGuid;
        Number = number;
        Value = value;
        CurrencyGuid = currencyGuid;
        CurrencyVal = currencyVal;
        Date = date;
        DueDate = dueDate;
        AccountGuid = accountGuid;
        CustomerGuid = custGuid;
        Notes =notes;
        BankGuid=bankGuid;
        Signature=_signature;
        IsSync =_isSync;
        this.InnerNumber =_innerNumber;
    }
    /**
     * Inserts a row from loose values using the same column mapping as the instance
     * SaveInDatabase. The result is true whenever no exception is thrown, because the return value
     * of insert is not examined.
     */
    public static boolean SaveInDatabase(Context context,String guid, String parentGuid, String typeGuid, String number, double value, String currencyGuid, double currencyVal, Date date, Date dueDate, String accountGuid, String notes, String bankGuid, byte[] _signature, boolean _isSync,int _innerNumber, String customerGuid) {
        Boolean result = false;
        DBAdapter myDB = new DBAdapter(context);
        try {
            myDB.Open();
            ContentValues cv = new ContentValues();
            cv.put(KEY_GUID,guid);
            cv.put(KEY_PARENT_GUID,parentGuid);
            cv.put(KEY_TYPE_GUID,typeGuid);
            cv.put(KEY_NUMBER,number);
            cv.put(KEY_VALUE,value);
            cv.put(KEY_CURRENCY_GUID,currencyGuid);
            cv.put(KEY_CURRENCY_VAL,currencyVal);
            // The pattern here must match the one GetCheque parses with; changing only one side
            // makes loaded dates fail to parse.
            cv.put(KEY_DATE,GlobalClass.StaticCore.DateToString(date,"yyyy-MM-dd"));
            cv.put(KEY_DUE_DATE,GlobalClass.StaticCore.DateToString(dueDate,"yyyy-MM-dd"));
            cv.put(KEY_ACCOUNT_GUID,accountGuid);
            cv.put(KEY_CUSTOMER_GUID,customerGuid);
            cv.put(KEY_NOTES,notes);
            cv.put(KEY_BANK_GUID,bankGuid);
            cv.put(KEY_SIGNATURE,_signature);
            // SQLite stores this boolean as 1 or 0, which matches the check for 1 in GetCheque.
            cv.put(KEY_IS_SYNC,_isSync);
            cv.put(KEY_InnerNumber,_innerNumber);

            myDB.database.insert(DATABASE_TABLE, null, cv);
            result = true;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            result =false;
        } finally {
            myDB.Close();
        }
        return result;
    }
    /**
     * Converts the cheque into base value and adds it to the customer's OutBalance when isPost is
     * true, or subtracts it otherwise. For Value 100 and CurrencyVal 3.75, 375 is added. No posted
     * flag is kept here, so each call applies again, and posting and unposting must be paired by
     * callers. Returns false if the cheque or customer is missing or the update fails.
     */
    public  static boolean Post(Context context,String guidCheque, boolean isPost){
        boolean flag = false;
        Cheque cheque = Cheque.Get(context,guidCheque);
        if (cheque != null) {
            double chequeValue = cheque.Value * cheque.CurrencyVal;
            // The balance belongs to the Customer found by CustomerGuid, not by AccountGuid.
            Customer supplier = Customer.Get(context, cheque.CustomerGuid);
            if (supplier != null) {
                if (isPost)
                    supplier.OutBalance += chequeValue;
                else
                    supplier.OutBalance -= chequeValue;
                // Writes both balances back; InBalance is passed through unchanged.
                flag = Customer.UpdateBalance(context, supplier.Guid, supplier.InBalance, supplier.OutBalance);
            }
        }
        return flag;
    }
    /**
     * Returns one more than the highest In_Number: with a highest value of 7 the result is 8. On
     * an empty table MAX yields NULL, which the SQLite cursor reads as 0, so the first cheque gets
     * 1. On an exception it returns 1 directly, and finally still closes the database.
     */
    public static int GetNewNumber_Cheque(Context context){
        int result=0;
        DBAdapter myDB = new DBAdapter(context);
        try {
            String  sql="SELECT "+" MAX("+ KEY_InnerNumber+")"+ " FROM " + DATABASE_TABLE;
            myDB.Open();
            Cursor c = myDB.database.rawQuery(sql, null);
            if (c.moveToFirst())
            {
                result  = c.getInt(0);
            }
            c.close();
        }
        catch (Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);
            return 1;
        }
        finally {
            myDB.Close();
        }
        return  result+1;

    }
    /**
     * A delete with no where clause removes every row. Delete returns a row count of zero or more,
     * so the result is true whenever no exception occurs.
     */
    public static boolean DeleteAll(Context context){
        Boolean result = false;
        DBAdapter myDB = new DBAdapter(context);
        try {
            myDB.Open();
            result =  myDB.database.delete(DATABASE_TABLE, null, null)  > -1;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            result =false;
        } finally {
            myDB.Close();
        }
        return result;
    }
    /**
     * Parameterized lookup by Guid that uses only the first matching row; returns null when
     * nothing matches or the query throws.
     */
    public static Cheque Get(Context context,String guid){
        Cheque cheque = null;
        DBAdapter myDB = new DBAdapter(context);
        try {

            String sql = "SELECT * FROM " + DATABASE_TABLE + " WHERE "+ KEY_GUID + "= ?";
            myDB.Open();
            Cursor c = myDB.database.rawQuery(sql, new String[]{guid});
            if (c.moveToFirst()) {
                cheque =GetCheque(c);
            }
            c.close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            cheque = null;
        } finally {
            myDB.Close();
        }
        return cheque;

    }
    /**
     * Collects every cheque whose ParentGuid equals billGuid. Errors are reported and swallowed,
     * so a failed query and a bill with no cheques both return an empty list.
     */
    static ArrayList<Cheque> GetChecksList(Context context,String billGuid)
    {
        ArrayList<Cheque> checkList = new ArrayList<>();
        DBAdapter myDB = new DBAdapter(context);
        try {
            String sql = "SELECT * FROM " + DATABASE_TABLE + " WHERE "+ KEY_PARENT_GUID+ "= ?";
            myDB.Open();
            Cursor c = myDB.database.rawQuery(sql, new String[]{billGuid});
            if (c.moveToFirst()) {
                do {
                    Cheque cheque = GetCheque(c);
                    checkList.add(cheque);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        } finally {
            myDB.Close();
        }
        return checkList;

    }
    /**
     * Scans every bill guid from BillHeader and returns true on the first one equal to the
     * cheque's ParentGuid. An empty bill list, or a null ParentGuid, gives false.
     */
    public static boolean ChequeRelatedBill(Context context,Cheque cheque){
        boolean flag = false;
        ArrayList<String> listBills = BillHeader.GetBillsListGuid(context);
        if (listBills.size()>0){
            for (String guid :listBills){
                if (guid.equals(cheque.ParentGuid))
                {
                    flag = true;
                    break;
                }
            }
        }
        return flag;

    }
    /**
     * Rewrites only the In_Number column of this cheque's row and leaves the other columns alone.
     * Unlike the other writers, errors here are only printed and not sent to SendRepotEx.
     */
    private boolean UpdateNumber(Context context){
        boolean result = false;
        DBAdapter myDB = new DBAdapter(context);
        try {
            myDB.Open();
            ContentValues cv = new ContentValues();
            cv.put(KEY_InnerNumber,this.InnerNumber);
            String where = KEY_GUID + " = ?";
            result = (myDB.database.update(DATABASE_TABLE, cv, where, new String[]{this.Guid}) > -1);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            myDB.Close();
        }
        return result;
    }
    /**
     * Loads all cheques and visits those numbered at or above the deleted one: the deleted cheque
     * is unposted and removed, and every later one moves down by one. With numbers 1 to 5 and
     * cheque 3 deleted, 4 becomes 3 and 5 becomes 4, so GetNewNumber_Cheque next returns 5. Each
     * step opens its own connection with no shared transaction, so a failure partway leaves the
     * earlier steps applied.
     */
    public static void  UpdateNumberCheque(Context context,Cheque deleteCheque){
        ArrayList<Cheque> cheques = GetChequesList(context);
        for (Cheque item: cheques){
            if (item.InnerNumber>= deleteCheque.InnerNumber) {
                if (deleteCheque.Guid.equals(item.Guid)) {
                    // Post re-reads the cheque from the table, so it must run before Delete; in
                    // the reverse order Get would return null and the balance would not be
                    // reversed.
                    Post(context,item.Guid,false);
                    Delete(context,deleteCheque.Guid);
                }else {
                    item.InnerNumber=item.InnerNumber-1;
                    item.UpdateNumber(context);
                }

            }
        }

    }
    /**
     * Removes only the row; balances and numbering are untouched, which is why UpdateNumberCheque
     * wraps it. Returns true even when no row matched, because delete returns 0 then.
     */
    public static boolean Delete(Context context,String guidCheque)
    {
        Boolean result = false;
        DBAdapter myDB = new DBAdapter(context);
        try {
            myDB.Open();
            String where = KEY_GUID+ "=?";

            result =    myDB.database.delete(DATABASE_TABLE,where, new String[]{guidCheque})  > -1;
        }
        catch (Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            result =false;

        }
        finally {
            myDB.Close();
        }
        return  result;

    }
    /**
     * Loads every row with no ORDER BY, so the list order is whatever SQLite returns and not
     * necessarily InnerNumber order.
     */
    public static ArrayList<Cheque> GetChequesList(Context context){
        ArrayList<Cheque>  listAccounts = new ArrayList<>();
        DBAdapter myDB = new DBAdapter(context);
        try {
            String sql = "SELECT * FROM " + DATABASE_TABLE;
            myDB.Open();
            Cursor c = myDB.database.rawQuery(sql, null);
            if (c.moveToFirst()) {
                do{
                    Cheque cheque =GetCheque(c);
                    listAccounts.add(cheque);
                } while(c.moveToNext());
            }
            c.close();
        }
        catch (Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        finally {
            myDB.Close();
        }

        return listAccounts;
    }
    /**
     * Same as GetChequesList but filtered by CustomerGuid; an empty list means either no cheques
     * for that customer or a failed query.
     */
    public static ArrayList<Cheque> GetChequesListForCustomer(Context context, String custGuid){
        ArrayList<Cheque>  listAccounts = new ArrayList<>();
        DBAdapter myDB = new DBAdapter(context);
        try {
            String sql = "SELECT * FROM " + DATABASE_TABLE + " WHERE "+ KEY_CUSTOMER_GUID + "= ?";
            myDB.Open();
            Cursor c = myDB.database.rawQuery(sql, new String[]{custGuid});
            if (c.moveToFirst()) {
                do{
                    Cheque cheque =GetCheque(c);
                    listAccounts.add(cheque);
                } while(c.moveToNext());
            }
            c.close();
        }
        catch (Exception e){
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        finally {
            myDB.Close();
        }

        return listAccounts;
    }
    /**
     * Inserts this object's fields. The column mapping is repeated in the static SaveInDatabase
     * and in Update, so a new column has to be added there and in GetCheque as well.
     */
    public boolean SaveInDatabase(Context context){
        Boolean result = false;
        DBAdapter myDB = new DBAdapter(context);
        try {
            myDB.Open();
            ContentValues cv = new ContentValues();
            cv.put(KEY_GUID,this.Guid);
            cv.put(KEY_PARENT_GUID,this.ParentGuid);
            cv.put(KEY_TYPE_GUID,this.TypeGuid);
            cv.put(KEY_NUMBER,this.Number);
            cv.put(KEY_VALUE,this.Value);
            cv.put(KEY_CURRENCY_GUID,this.CurrencyGuid);
            cv.put(KEY_CURRENCY_VAL,this.CurrencyVal);
            cv.put(KEY_DATE,GlobalClass.StaticCore.DateToString(this.Date,"yyyy-MM-dd"));
            cv.put(KEY_DUE_DATE,GlobalClass.StaticCore.DateToString(this.DueDate,"yyyy-MM-dd"));
            cv.put(KEY_ACCOUNT_GUID,this.AccountGuid);
            cv.put(KEY_CUSTOMER_GUID,this.CustomerGuid);
            cv.put(KEY_NOTES,this.Notes);
            cv.put(KEY_BANK_GUID,this.BankGuid);
            cv.put(KEY_SIGNATURE,this.Signature);
            cv.put(KEY_IS_SYNC,this.IsSync);
            cv.put(KEY_InnerNumber,this.InnerNumber);


            myDB.database.insert(DATABASE_TABLE, null, cv);
            result = true;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            result =false;
        } finally {
            myDB.Close();
        }
        return result;
    }
    /**
     * Rewrites every column, including Guid itself, on the row with this Guid. update returns 0
     * when no row matches, so the result is still true for a cheque that was never saved.
     */
    public boolean Update(Context context){
        boolean flag = false;
        DBAdapter myDB = new DBAdapter(context);
        try {
            myDB.Open();
            ContentValues cv = new ContentValues();
            cv.put(KEY_GUID,this.Guid);
            cv.put(KEY_PARENT_GUID,this.ParentGuid);
            cv.put(KEY_TYPE_GUID,this.TypeGuid);
            cv.put(KEY_NUMBER,this.Number);
            cv.put(KEY_VALUE,this.Value);
            cv.put(KEY_CURRENCY_GUID,this.CurrencyGuid);
            cv.put(KEY_CURRENCY_VAL,this.CurrencyVal);
            cv.put(KEY_DATE,GlobalClass.StaticCore.DateToString(this.Date,"yyyy-MM-dd"));
            cv.put(KEY_DUE_DATE,GlobalClass.StaticCore.DateToString(this.DueDate,"yyyy-MM-dd"));
            cv.put(KEY_ACCOUNT_GUID,this.AccountGuid);
            cv.put(KEY_CUSTOMER_GUID,this.CustomerGuid);
            cv.put(KEY_NOTES,this.Notes);
            cv.put(KEY_BANK_GUID,this.BankGuid);
            cv.put(KEY_SIGNATURE,this.Signature);
            cv.put(KEY_IS_SYNC,this.IsSync);
            cv.put(KEY_InnerNumber,this.InnerNumber);

            String where = KEY_GUID + "=?";
            flag = (myDB.database.update(DATABASE_TABLE, cv, where, new String[]{this.Guid}) > -1);
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            flag = false;
        } finally {
            myDB.Close();
        }
        return flag;
    }
    /**
     * Renders the voucher, then hands the bitmap to Printing with the configured printer model and
     * a file name built from Number. new Handler() binds to the calling thread's Looper, so this
     * must be called from a thread that has one, such as the main thread.
     */
    public void Print(final Context context){

        Printing printing=new Printing();
        String fileName ="Cheque#"+this.Number;
        Bitmap bitmap = ExportToBitmap(context);
        printing.PrintBitmap(context, GlobalClass.printerModel,bitmap,fileName,1, new Handler());
    }
    /**
     * Allocates a full A4 page, draws the voucher top to bottom while currentHigh tracks the
     * current text baseline, then crops the bitmap to the height actually used and attaches the
     * signature. If anything throws, the error is reported and the bitmap is returned as drawn so
     * far, uncropped.
     */
    public Bitmap ExportToBitmap(Context context){
        int width =  Printing.A4Paper.get_pageWidth();
        int currentHigh =  Printing.A4Paper.get_pageHigh();
        Bitmap bitmap = Bitmap.createBitmap(width,currentHigh, Bitmap.Config.ARGB_8888);

        // Arabic switches the detail lines to right alignment from the right padding; every other
        // language is left-aligned.
        String currentLanguage = Locale.getDefault().getLanguage();
        try {

            Canvas canvas = new Canvas(bitmap);
            // Fill bitmap canvas with white color
            canvas.drawColor(Color.WHITE);

            // create typeface to apply new font
            String fonts = "";
            // PrintStringType picks the font asset; any value other than 1 or 2 falls back to
            // tahoma.
            switch (GlobalClass.PrintStringType) {
                case 0:
                    fonts = "fonts/tahoma.ttf";
                    break;
                case 1:
                    fonts = "fonts/arial.ttf";
                    break;

                case 2:
                    fonts = "fonts/timesnewroman.ttf";
                    break;
                default:
                    fonts = "fonts/tahoma.ttf";
                    break;
            }
            Typeface font = Typeface.createFromAsset(context.getAssets(), fonts);
            Typeface tf = Typeface.create(font, Typeface.NORMAL);

            Paint paint = new Paint();
            paint.setTypeface(tf);
            // print logo image
            currentHigh =0;
            int logoHigh = 0;
            int logoWidth = 0;
            int marginLeftLogo = 0;
            int marginTopLogo = 0;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The logo is drawn only when the default preferences hold a non-empty logo entry, but
            // the image itself is read from the logo_bitmap entry of
            // GlobalClass.SharedPreferences. A decode failure sets logoHigh to 0 so the text
            // starts at the top instead.
            if (sharedPreferences.getString("logo", "").length() > 0) {
                try {
                    final String encodedImage = GlobalClass.SharedPreferences.getString("logo_bitmap", "");
                    Bitmap logo = GlobalClass.decodeBase64(encodedImage);
                    logoHigh = logo.getHeight();
                    logoWidth = logo.getWidth();
                    // Centers the logo horizontally; for example, a 400-pixel logo on a 2480-pixel
                    // page gets a left margin of 1040.
                    marginLeftLogo = (width - logoWidth) / 2;
                    marginTopLogo =  Printing.A4Paper.get_horizontalPadding();
                    // Both branches draw the logo at the same position, so language does not
                    // affect it.
                    if (currentLanguage.equals("ar")) {
                        canvas.drawBitmap(logo, marginLeftLogo, marginTopLogo, paint);
                    } else {
                        canvas.drawBitmap(logo, marginLeftLogo, marginTopLogo, paint);
                    }
                } catch (Exception e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                    e.printStackTrace();
                    logoHigh = 0;
                }
            }

            // Only the logo height moves the cursor, not its top margin.
            currentHigh = currentHigh +logoHigh;
            //Print Company Name
            paint.setTextAlign(Paint.Align.CENTER);
            // With center alignment, the x coordinate is the middle of the text, so half the page
            // width centers it.
            int  marginLeft = width/2;
            paint.setTextSize( Printing.A4Paper.get_textSizeMidume());
            currentHigh += Printing.A4Paper.get_newLineForTitle();
            canvas.drawText(GlobalClass.CustomCompanyName, marginLeft, currentHigh, paint);
            // Print cheque type
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize( Printing.A4Paper.get_textSizeLarge());

            currentHigh += Printing.A4Paper.get_newLineForTitle();

            // The type name is drawn only when the type resolves, but the cursor has already
            // advanced, so a missing type leaves a blank line; account, currency and bank behave
            // the same way below.
            if (this.TypeGuid != null){
                ChequeType chequeType = ChequeType.Get(context,this.TypeGuid);
                if (chequeType != null){
                    //  Center the text on the page
                     marginLeft =  Printing.A4Paper.get_pageWidth() / 2;
                    canvas.drawText(chequeType.getName(), marginLeft, currentHigh, paint);
                }
            }


            // Detall Voucher

            if (currentLanguage.equals("ar")) {
                paint.setTextAlign(Paint.Align.RIGHT);
                marginLeft =  Printing.A4Paper.get_pageWidth() -  Printing.A4Paper.get_horizontalPadding();
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                marginLeft =  Printing.A4Paper.get_horizontalPadding();
            }


            paint.setTextSize( Printing.A4Paper.get_textSizeMidume());
            currentHigh += Printing.A4Paper.get_newLineForHeader();
            // Distributor Name
            if (GlobalClass.Distributor_2 != null){
                // The distributor line is skipped when none is set, yet the next line still
                // advances, so its slot stays blank.
                String line = context.getResources().getString(R.string.distributor)+": "+ GlobalClass.Distributor_2.getName();
                canvas.drawText(line, marginLeft, currentHigh, paint);
            }
            // Number
            currentHigh += Printing.A4Paper.get_newLineForHeader();
            String Number = context.getResources().getString(R.string.number) + ": " + GlobalClass.convertToHindi(GlobalClass.convertToHindi(this.Number));
            canvas.drawText(Number, marginLeft, currentHigh, paint);
            // Date
            currentHigh += Printing.A4Paper.get_newLineForHeader();
            String date="";
            // English without Show_Indian_Numbers prints dd-MM-yyyy; any other language, or
            // Show_Indian_Numbers on, uses convertToHindi instead.
            if (!GlobalClass.Show_Indian_Numbers){
                if (currentLanguage.equals("en") )
                    date = context.getResources().getString(R.string.date) + ": " + GlobalClass.StaticCore.DateToString(this.Date, "dd-MM-yyyy");
                else
                    date = context.getResources().getString(R.string.date) + ": " + GlobalClass.convertToHindi(this.Date,1);

            }else{
                date = context.getResources().getString(R.string.date) + ": " + GlobalClass.convertToHindi(this.Date,1);

            }
            canvas.drawText(date, marginLeft, currentHigh, paint);

            // Account
            currentHigh += Printing.A4Paper.get_newLineForHeader();
            // The account is looked up by AccountGuid and labeled as the customer account.
            Account account =Account.Get(context,this.AccountGuid);
            if (account != null) {
                String _Account=context.getResources().getString(R.string.customer_account) + ": " + account.getName();
                canvas.drawText(_Account, marginLeft, currentHigh, paint);
            }

            // Currency
            currentHigh += Printing.A4Paper.get_newLineForHeader();
            Currency currency = Currency.Get(context,this.CurrencyGuid);
            if (currency != null) {
                String _currency=context.getResources().getString(R.string.currency) + ": " + currency.getName();
                canvas.drawText(_currency, marginLeft, currentHigh, paint);
            }
            // Destination

            currentHigh += Printing.A4Paper.get_newLineForHeader();
            Bank bank = Bank.Get(context,this.BankGuid);
            if (bank != null){
                String _Bank=context.getResources().getString(R.string.destination) + ": " + bank.getName();
                canvas.drawText(_Bank, marginLeft, currentHigh, paint);
            }
            // Notes print only when the header setting allows it and the notes are not null; a
            // note longer than 30 characters is cut to its first 30, so a 45-character note loses
            // its last 15.
            if(GlobalClass.HeaderShowNoteField
                    && this.Notes != null){
                currentHigh += Printing.A4Paper.get_newLineForHeader();
                if (this.Notes.length()>30){
                    String line =  context.getResources().getString(R.string.note)+ ": " + this.Notes.substring(0,30) ;
                    canvas.drawText(line, marginLeft, currentHigh, paint);

                }
                else{
                    String line =  context.getResources().getString(R.string.note) + ": " + this.Notes ;
                    canvas.drawText(line, marginLeft, currentHigh, paint);

                }

            }
            paint.setTextSize( Printing.A4Paper.get_textSizeForLines());
            currentHigh += Printing.A4Paper.get_newLineForHeader();
            // Separator across the page between the left and right paddings.
            canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), currentHigh,  Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), currentHigh, paint);

            // The amount is printed only when the currency resolves. String.format with
            // Locale.ENGLISH rounds to DeciamlFormatNumber decimals with a dot separator that
            // parseDouble can read on any device locale: with 2 decimals, 1234.567 becomes 1234.57
            // before DecimalNumberPrint formats it.
            if (currency != null ) {
                paint.setTextSize( Printing.A4Paper.get_textSizeLarge());

                currentHigh += Printing.A4Paper.get_newLineForHeader();
                currentHigh += Printing.A4Paper.get_newLineForHeader();
                String billSummary = GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", this.Value)))) + " " + currency.getName();
                canvas.drawText(billSummary, marginLeft, currentHigh, paint);
            }
            paint.setTextSize( Printing.A4Paper.get_textSizeForLines());
            currentHigh += Printing.A4Paper.get_newLineForHeader();
            canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), currentHigh,  Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), currentHigh, paint);

            paint.setTextAlign(Paint.Align.CENTER);
            // set marginLeft= center of page;
            marginLeft =  Printing.A4Paper.get_pageWidth() / 2;
            paint.setTextSize( Printing.A4Paper.get_textSizeSmall());
            // thanks massage
            currentHigh += Printing.A4Paper.get_newLineForHeader();
            // Footer text comes from the custon_footer preference, falling back to the thanks
            // string.
            canvas.drawText(GlobalClass.SharedPreferences.getString("custon_footer",context.getResources().getString(R.string.thanks)), marginLeft, currentHigh, paint);
            // print Date And Time
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize( Printing.A4Paper.get_textSizeSmall());
            // These small lines advance by the small text size rather than by the header line
            // spacing, so they sit closer together.
            currentHigh += Printing.A4Paper.get_textSizeSmall();
            String dateAndTimeStr="";
            if (!GlobalClass.Show_Indian_Numbers){
                // The timestamp is the moment of printing, not the cheque's Date.
                dateAndTimeStr = GlobalClass.StaticCore.DateToString(new java.util.Date(), "dd-MM-yyyy   HH:mm");
            }else{
                dateAndTimeStr = GlobalClass.convertToHindi(new java.util.Date(), 2);

            }
            canvas.drawText(dateAndTimeStr, marginLeft, currentHigh, paint);


            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize( Printing.A4Paper.get_textSizeVerySmall());
            currentHigh += Printing.A4Paper.get_textSizeSmall();
            canvas.drawText(context.getResources().getString(R.string.watermark), marginLeft, currentHigh, paint);
            // Adds bottom padding, which becomes part of the cropped height.
            currentHigh += Printing.A4Paper.get_verticalPadding();

            // Crops to the used height; if the content ran past the page height, createBitmap
            // throws and the catch returns the uncropped page.
            bitmap = Bitmap.createBitmap(bitmap, 0,
                    0, bitmap.getWidth(), currentHigh);
            // A non-empty signature is decoded and combined with the voucher through mergeBitmaps.
            if (Signature != null && Signature.length>0){
                Bitmap bmpSignature = BitmapFactory.decodeByteArray(Signature, 0, Signature.length);
                bitmap = GlobalClass.mergeBitmaps(bitmap,bmpSignature);

            }

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        return bitmap;

    }


    /**
     * Maps the current cursor row by column name, so column order in the table does not matter,
     * but a missing column makes getColumnIndex return -1 and the read throws, which every caller
     * catches. The random UUID from the constructor is overwritten by the stored Guid.
     */
    private static Cheque GetCheque(Cursor cursor) {
        Cheque cheque = new Cheque();

        cheque.Guid = cursor.getString(cursor.getColumnIndex(KEY_GUID));
        cheque.ParentGuid = cursor.getString(cursor.getColumnIndex(KEY_PARENT_GUID));
        cheque.TypeGuid = cursor.getString(cursor.getColumnIndex(KEY_TYPE_GUID));
        cheque.Number = cursor.getString(cursor.getColumnIndex(KEY_NUMBER));
        cheque.Value = cursor.getDouble(cursor.getColumnIndex(KEY_VALUE));
        cheque.CurrencyGuid = cursor.getString(cursor.getColumnIndex(KEY_CURRENCY_GUID));
        cheque.CurrencyVal = cursor.getDouble(cursor.getColumnIndex(KEY_CURRENCY_VAL));
        String _date =  cursor.getString(cursor.getColumnIndex(KEY_DATE));
        cheque.Date = GlobalClass.StaticCore.StringToDate(_date,"yyyy-MM-dd");
        String dueDate =  cursor.getString(cursor.getColumnIndex(KEY_DUE_DATE));
        cheque.DueDate = GlobalClass.StaticCore.StringToDate(dueDate,"yyyy-MM-dd");
        cheque.AccountGuid = cursor.getString(cursor.getColumnIndex(KEY_ACCOUNT_GUID));
        cheque.CustomerGuid = cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_GUID));
        cheque.Notes = cursor.getString(cursor.getColumnIndex(KEY_NOTES));
        cheque.BankGuid = cursor.getString(cursor.getColumnIndex(KEY_BANK_GUID));
        cheque.Signature = cursor.getBlob(cursor.getColumnIndex(KEY_SIGNATURE));
        // Any stored value other than 1, including 0, yields false.
        int isSync =cursor.getInt(cursor.getColumnIndex(KEY_IS_SYNC));
        if (isSync == 1)
            cheque.IsSync = true;
        else
            cheque.IsSync = false;
        cheque.InnerNumber = cursor.getInt(cursor.getColumnIndex(KEY_InnerNumber));
        return cheque;
    }
}
