/*
 * Stores customer debit and credit entries as rows of one SQLite table and turns a single entry
 * into a printable receipt image. Each static or instance method opens a DBAdapter, runs one query
 * or write through the shared DBAdapter.database handle, and closes it again. Rows are read back
 * through GetEntry, which maps each column by name. SaveInDatabase and Update write every column,
 * with the date as yyyy-MM-dd text. Post applies an entry's amounts, scaled by its currency rate,
 * to the linked customer's running balances; UpdateNumberEntry calls it to reverse an entry before
 * deleting that row and renumbering the later ones.
 */
package com.soltenix.ameendistribution.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.printing.Printing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import static com.soltenix.ameendistribution.printing.Printing.A4Paper;

public class Entry implements Serializable {
    public static String DATABASE_TABLE = "DistDeviceEn000";
    public static final String KEY_GUID = "Guid", KEY_NUMBER = "Number", KEY_CUSTOMER_GUID = "CustomerGuid",
            KEY_DATE = "Date", KEY_NOTES = "Notes", KEY_IS_SYNC = "IsSync", KEY_PARENT_GUID = "ParentGuid";
    /**
     * GetEntry reads every one of these columns by name, so the table must contain all of them or
     * building an entry from a row fails.
     */
    static final String KEY_TRIP_GUID = "TripGuid", KEY_TYPE_GUID = "TypeGuid", KEY_DEBIT = "Debit",
            KEY_CREDIT = "Credit", KEY_DELETED = "Deleted", KEY_VISIT_GUID = "VisitGuid",
            KEY_CURRENCY_GUID = "CurrencyGuid", KEY_CURRENCY_VAL = "CurrencyVal", KEY_SIGNATURE = "Signature";

    /**
     * ParentGuid is the link that Get_EntryByBill and EntryRelatedBill compare against bill GUIDs;
     * the other GUIDs are looked up in their own tables, such as Customer.Get and Currency.Get.
     */
    public String Guid,TripGuid, TypeGuid,CustomerGuid, CurrencyGuid, VisitGuid,ParentGuid;
    public int Number;
    public Date Date;
    public String Notes = "";
    /**
     * Debit and Credit are in the entry's own currency; CurrencyVal is the rate Post multiplies
     * them by before changing customer balances.
     */
    public double Debit, Credit, CurrencyVal;
    public boolean Deleted, IsSync;
    /**
     * Encoded image bytes; when non-empty, ExportToBitmap decodes them with BitmapFactory and
     * merges them onto the cropped receipt.
     */
    public byte[] Signature;
    /**
     * Used only by getName; neither field is written by SaveInDatabase or Update nor filled by
     * GetEntry.
     */
    public String Name, LatinName;

    /**
     * Full constructor used by GetEntry to rebuild a stored row; every argument is kept as given,
     * with no checks.
     */
    public Entry(String Guid, String TripGuid, String TypeGuid, int Number, String CustomerGuid, Date Date,
                 String Notes, double Debit, double Credit, boolean Deleted,
                 String VisitGuid, boolean IsSync, String CurrencyGuid, double CurrencyVal, byte[] Signature,
                 String ParentGuid) {
        super();
        this.Guid = Guid;
        this.TripGuid = TripGuid;
        this.TypeGuid = TypeGuid;
        this.Number = Number;
        this.CustomerGuid = CustomerGuid;
        this.Date = Date;
        this.Notes = Notes;
        this.Debit = Debit;
        this.Credit = Credit;
        this.Deleted = Deleted;
        this.VisitGuid = VisitGuid;
        this.IsSync = IsSync;
        this.CurrencyGuid = CurrencyGuid;
        this.CurrencyVal = CurrencyVal;
        this.Signature = Signature;
        this.ParentGuid = ParentGuid;
    }

    /**
     * Blank entry with a fresh random Guid, today's date, empty link GUIDs, zero amounts and rate
     * 1; Get and Get_EntryByBill hand back such an object when no row matches.
     */
    public Entry() {
        super();
        this.Guid = UUID.randomUUID().toString();
        this.TripGuid = "";
        this.TypeGuid = "";
        this.Number = 0;
        this.CustomerGuid = "";
        this.Date = new Date();
        this.Notes = "";
        this.Debit = 0d;
        this.Credit = 0d;
        this.Deleted = false;
        this.VisitGuid = "";
        this.CurrencyGuid = "";
        this.CurrencyVal = 1d;
        this.Signature = null;
        this.IsSync = false;
        this.ParentGuid = "00000000-0000-0000-0000-000000000000";
    }

    /**
     * Returns the first row whose ParentGuid equals BillGuid, or a blank Entry with a new random
     * Guid when none matches or the query throws, so callers get a non-null result even when no
     * entry is stored for the bill.
     */
    static Entry Get_EntryByBill(Context context, String BillGuid) {
        DBAdapter Database = new DBAdapter(context);
        Entry entry = new Entry();
        try {
            String query = "SELECT *" + " FROM " + DATABASE_TABLE + " where " + KEY_PARENT_GUID + "=?";
            Database.Open();
            Cursor cursor = DBAdapter.database.rawQuery(query, new String[]{String.valueOf(BillGuid)});
            if (cursor.moveToFirst()) {
                entry = GetEntry(cursor);
            }
            cursor.close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        } finally {
            Database.Close();
        }
        return entry;
    }
    /**
     * Renders the receipt and prints one copy titled "Entry#" plus the number; new Handler() binds
     * to the calling thread's Looper, so this must run on a thread that has one, such as the main
     * thread.
     */
    public void Print(Context ctx) {
        Printing printing = new Printing();
        printing.PrintBitmap(ctx,  GlobalClass.printerModel,
                this.ExportToBitmap(ctx),"Entry#" + this.Number, 1, new Handler());
    }

    /**
     * Draws the receipt top-down on one page-wide bitmap: nextLine holds the current text baseline
     * and each block advances it before drawing. At the end the bitmap is cropped to the used
     * height and the signature is merged on.
     */
    public Bitmap ExportToBitmap(Context ctx) {
        // The canvas starts at the maximum paper height because the final height is only known
        // once every optional block has been drawn; it is cropped near the end.
        Bitmap myBitmap = Bitmap.createBitmap(A4Paper.get_pageWidth(),
                A4Paper.get_maxPaperHigh(), Bitmap.Config.ARGB_8888);
        Resources resources = ctx.getResources();
        String lang = Locale.getDefault().getLanguage();

        EntryType entryType;
        Customer customer;
        try {
            Canvas canvas = new Canvas(myBitmap);
            Paint paint = new Paint();
            canvas.drawColor(Color.WHITE);
            // Create font typeface
            Typeface tf = Typeface.create(Typeface.createFromAsset(ctx.getAssets(),
                    GlobalClass.PrintStringType == 0 ? "fonts/tahoma.ttf" :
                            GlobalClass.PrintStringType == 1 ? "fonts/arial.ttf" :
                                    GlobalClass.PrintStringType == 2 ? "fonts/timesnewroman.ttf" : "fonts/tahoma.ttf"), Typeface.NORMAL);
            // Apply the font to the paint
            paint.setTypeface(tf);
            // --------------------------- Start Writing-----------------------
            int nextLine = 0;
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            // The logo is drawn only when the "logo" preference in the default SharedPreferences
            // is non-empty, but the image itself is decoded from the "logo_bitmap" key of
            // GlobalClass.SharedPreferences.
            if (sharedPreferences.getString("logo", "").length() > 0) {
                try {
                    Bitmap SalBitmap = GlobalClass.decodeBase64(GlobalClass.SharedPreferences.getString("logo_bitmap", ""));
                    // Text starts below the logo, so a 120 px logo puts the first baseline at 120
                    // plus the title gap; a decode failure resets this to 0 and the receipt is
                    // drawn without a logo.
                    nextLine = SalBitmap.getHeight();
                    int Width = SalBitmap.getWidth();
                    int X = (A4Paper.get_pageWidth() - Width) / 2;
                    int Y = A4Paper.get_horizontalPadding();
                    if (lang.equals("ar")) {
                        canvas.drawBitmap(SalBitmap, X, Y, paint);
                    } else {
                        canvas.drawBitmap(SalBitmap, X, Y, paint);
                    }

                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                    ex.printStackTrace();
                    nextLine = 0;
                }
            } else {
                nextLine = 0;
            }


            // Write Header Text
            paint.setTextAlign(Paint.Align.CENTER);
            int xPos = (A4Paper.get_pageWidth() / 2);
            paint.setTextSize(A4Paper.get_textSizeMidume());
            nextLine += A4Paper.get_newLineForTitle();
            if(!GlobalClass.CustomCompanyName.isEmpty()) {
                // Splits on \n or \r\n, so a custom name entered on several lines prints as one
                // centred line per entry.
                String[] companyNames = GlobalClass.CustomCompanyName.split("\\r?\\n");

                for(String companyName : companyNames){
                    paint.setTextAlign(Paint.Align.CENTER);
                    xPos = (A4Paper.get_pageWidth() / 2);
                    paint.setTextSize(A4Paper.get_textSizeLarge());
                    // Each company line advances by the medium text size plus 10 although it is
                    // drawn at the large size; with a medium size of 24, three lines add 102 px.
                    nextLine += A4Paper.get_textSizeMidume() + 10;
                    canvas.drawText(companyName, xPos, nextLine, paint);
                }
            }


            paint.setTextAlign(Paint.Align.CENTER);
            xPos = (A4Paper.get_pageWidth() / 2);
            paint.setTextSize(A4Paper.get_textSizeLarge());
            nextLine += A4Paper.get_newLineForTitle();


            // The entry type's name is the centred title; when the type is not found, the title
            // gap above is still kept and the line stays blank.
            entryType = EntryType.Get(ctx, TypeGuid);
            if(entryType != null)
            canvas.drawText(entryType.getName(), (A4Paper.get_pageWidth() / 2), nextLine, paint);
            // Arabic right-aligns the header fields at the right padding edge, and every other
            // language left-aligns them at the left padding.
            if (lang.equals("ar")) {
                paint.setTextAlign(Paint.Align.RIGHT);
                xPos = A4Paper.get_pageWidth() - A4Paper.get_horizontalPadding();
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                xPos = A4Paper.get_horizontalPadding();
            }
            //show regarding to the field checked.
            if(GlobalClass.HeaderShowDistributorField && GlobalClass.HeaderShowDistributorCodeField) {
                // With both distributor flags on, code and name share one line as "code - name";
                // nothing is printed when no distributor is set.
                if (GlobalClass.Distributor_2 != null) {
                    paint.setTextSize(A4Paper.get_textSizeMidume());
                    nextLine += A4Paper.get_newLineForHeader();
                    canvas.drawText(ctx.getResources().getString(R.string.distributor) + ": " + GlobalClass.convertToHindi(GlobalClass.Distributor_2.Code) + " - " + GlobalClass.Distributor_2.getName(),
                            xPos, nextLine, paint);
                }
            }else if(GlobalClass.HeaderShowDistributorField || GlobalClass.HeaderShowDistributorCodeField){
                // With only one flag on, just that field gets its own line; the two lines can't
                // both appear here, because both flags together take the branch above.
                if(GlobalClass.HeaderShowDistributorField){
                    if (GlobalClass.Distributor_2 != null) {
                        paint.setTextSize(A4Paper.get_textSizeMidume());
                        nextLine += A4Paper.get_newLineForHeader();
                        canvas.drawText(ctx.getResources().getString(R.string.distributor) + ": " + GlobalClass.Distributor_2.getName(),
                                xPos, nextLine, paint);
                    }
                }
                if(GlobalClass.HeaderShowDistributorCodeField){
                    if (GlobalClass.Distributor_2 != null) {
                        paint.setTextSize(A4Paper.get_textSizeMidume());
                        nextLine += A4Paper.get_newLineForHeader();
                        canvas.drawText(ctx.getResources().getString(R.string.distributor_Code) + ": " + GlobalClass.convertToHindi(GlobalClass.Distributor_2.Code),
                                xPos, nextLine, paint);
                    }
                }
            }

            if(GlobalClass.HeaderShowBillNumberField) {
                nextLine += A4Paper.get_newLineForHeader();

                // No text size is set here, so the number uses the medium size left over from the
                // distributor lines, or the large title size when none was drawn.
                canvas.drawText(ctx.getResources().getString(R.string.number) + ": " + GlobalClass.convertToHindi(this.Number), xPos,
                        nextLine, paint);
            }

            if(GlobalClass.HeaderShowDateField) {
                nextLine += A4Paper.get_newLineForHeader();
                // The plain dd-MM-yyyy form is used only when Indian digits are off and the
                // language is exactly "en"; every other case goes through convertToHindi with mode
                // 1.
                if(!GlobalClass.Show_Indian_Numbers && lang.equals("en"))
                    canvas.drawText(ctx.getResources().getString(R.string.date) + ": " + GlobalClass.StaticCore.DateToString(this.Date, "dd-MM-yyyy"), xPos,
                            nextLine, paint);
                else
                    canvas.drawText(ctx.getResources().getString(R.string.date) + ": " + GlobalClass.convertToHindi(this.Date, 1), xPos,
                            nextLine, paint);
            }

            // The customer is looked up even when its header fields are hidden; customer and
            // address lines appear only if the lookup returns a customer.
            customer = Customer.Get(ctx, CustomerGuid);
            if (customer != null) {
                if(GlobalClass.HeaderShowCustomerField) {
                    nextLine += A4Paper.get_newLineForHeader();
                    canvas.drawText(ctx.getResources().getString(R.string.customer) + ": " + customer.Name, xPos, nextLine, paint);
                }

                if(GlobalClass.HeaderShowAddressField) {
                    nextLine += A4Paper.get_newLineForHeader();
                    // The address line is built as area and street joined by "-".
                    canvas.drawText(ctx.getResources().getString(R.string.address) + ": " + customer.Area + "-" + customer.Street, xPos, nextLine,
                            paint);
                }
            }

            if(GlobalClass.HeaderShowNoteField) {
                if (Notes != null) {
                    nextLine += A4Paper.get_newLineForHeader();
                    // Notes longer than 30 characters are cut to their first 30, so a 45-character
                    // note prints only characters 0 to 29.
                    if (Notes.length() > 30)
                        canvas.drawText(ctx.getResources().getString(R.string.note) + ": " + Notes.substring(0, 30), xPos, nextLine,
                                paint);
                    else
                        canvas.drawText(ctx.getResources().getString(R.string.note) + ": " + Notes, xPos, nextLine, paint);

                }
            }
            // Draw Lines
            paint.setTextSize(A4Paper.get_textSizeForLines());
            nextLine += A4Paper.get_newLineForHeader();
            // A rule across the page between the padding edges separates the header from the
            // amount.
            canvas.drawLine(A4Paper.get_horizontalPadding(), nextLine, A4Paper.get_pageWidth() - A4Paper.get_horizontalPadding(), nextLine, paint);

            //Write Value
            paint.setTextSize(A4Paper.get_textSizeLarge());
            nextLine += (A4Paper.get_newLineForHeader() + A4Paper.get_newLineForHeader());
            // The printed value is |Debit - Credit|, so the sign of the entry is not shown. With 2
            // decimals, Credit 125.456 formats in Locale.ENGLISH as "125.46", which is parsed back
            // to a double for DecimalNumberPrint and then written in the chosen digits.
            canvas.drawText(resources.getString(R.string.value) + ": " + GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                    Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Math.abs(this.Debit - this.Credit)))))
                    + "   " + Currency.Get(ctx, this.CurrencyGuid).getName(), xPos,
                    nextLine, paint);
            // Draw Lines
            nextLine += A4Paper.get_newLineForHeader();
            canvas.drawLine(A4Paper.get_horizontalPadding(), nextLine, A4Paper.get_pageWidth() - A4Paper.get_horizontalPadding(), nextLine, paint);

            // The entry's currency is fetched again for the balance line, which divides by the
            // currency table's rate rather than the entry's stored CurrencyVal.
            Currency currency = Currency.Get(ctx, this.CurrencyGuid);

            //Write Balance
            if(GlobalClass.FooterShowBalanceField) {
                nextLine += (A4Paper.get_newLineForHeader() + A4Paper.get_newLineForHeader());
                // The balance is the customer's balance converted into the entry's currency; a
                // balance of 30000 at a rate of 1500 prints as 20.
                canvas.drawText(resources.getString(R.string.balance) + ": " + GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint
                        (Double.parseDouble(String.format(Locale.ENGLISH,"%." + GlobalClass.DeciamlFormatNumber + "f", customer.GetBalance() / currency.CurrencyVal)))) + "   " + currency.getName()
                        ,
                        xPos, nextLine, paint);
            }
            // Draw Lines
            paint.setTextSize(A4Paper.get_textSizeForLines());
            nextLine += A4Paper.get_newLineForHeader();
            canvas.drawLine(A4Paper.get_horizontalPadding(), nextLine, A4Paper.get_pageWidth() - A4Paper.get_horizontalPadding(), nextLine, paint);

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(A4Paper.get_textSizeSmall());
            nextLine += A4Paper.get_newLineForHeader();
            // Prints the "custon_footer" preference, or the thanks string when that key is unset.
            canvas.drawText(GlobalClass.SharedPreferences.getString("custon_footer",
                            ctx.getResources().getString(R.string.thanks)),
                    (A4Paper.get_pageWidth() / 2), nextLine, paint);


            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(A4Paper.get_textSizeSmall());
            nextLine += (A4Paper.get_newLineForHeader() + A4Paper.get_textSizeSmall());
            // Stamps the print time, not the entry date, as dd-MM-yyyy HH:mm, or in
            // convertToHindi's mode 2 when Indian digits are on.
            if(!GlobalClass.Show_Indian_Numbers)
                canvas.drawText(GlobalClass.StaticCore.DateToString(new Date(), "dd-MM-yyyy   HH:mm"), (A4Paper.get_pageWidth() / 2), nextLine, paint);
            else
                canvas.drawText(GlobalClass.convertToHindi(new Date(), 2), (A4Paper.get_pageWidth() / 2), nextLine, paint);

            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(A4Paper.get_textSizeVerySmall());
            nextLine += A4Paper.get_textSizeSmall();
            canvas.drawText(resources.getString(R.string.watermark), (A4Paper.get_pageWidth()
                    / 2), nextLine, paint);

            nextLine += (A4Paper.get_newLineForHeader());
            // Crops the page to the last baseline plus one header gap and the vertical padding,
            // dropping the unused part of the maximum-height canvas.
            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), nextLine + A4Paper.get_verticalPadding());

            // The signature is added only after cropping, so mergeBitmaps receives the receipt at
            // its final height.
            if (this.Signature != null && this.Signature.length > 0) {
                Bitmap SigBitmap = BitmapFactory.decodeByteArray(this.Signature
                        , 0, this.Signature.length);
                myBitmap = GlobalClass.mergeBitmaps(
                        myBitmap,
                        SigBitmap);
            }
        } catch (Exception ex) {
            // If any step throws, the bitmap drawn so far is returned, still at full page height
            // if the failure came before the crop.
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return myBitmap;
    }

    /**
     * Returns Name under an Arabic locale or when LatinName is null or empty, otherwise LatinName;
     * if anything throws, Name is the fallback.
     */
    public String getName() {
        try {
            String lang = Locale.getDefault().getLanguage();
            if (lang.equals("ar") || this.LatinName == null || this.LatinName.isEmpty())
                return this.Name;
            else
                return this.LatinName;

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        return this.Name;
    }


    ///////////////////////////////////////////////////////
    // C R U D     O P E R A T I O N  S
    ///////////////////////////////////////////////////////

    public static boolean DeleteAll(Context context) {

        // A null where clause deletes every row; the result is true whenever the call completes,
        // because the deleted-row count is never negative, and false only after an exception.
        boolean result = false;
        DBAdapter Database = new DBAdapter(context);
        try {
            Database.Open();
            result = DBAdapter.database.delete(Entry.DATABASE_TABLE, null,
                    null) > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            Database.Close();
        }
        return result;
    }

    /**
     * Removes the row with this Guid; true even when no row matched, false only when an exception
     * was caught.
     */
    public static boolean Delete(Context context, String Guid) {
        boolean result = false;
        DBAdapter Database = new DBAdapter(context);
        try {
            Database.Open();
            result = DBAdapter.database.delete(Entry.DATABASE_TABLE, KEY_GUID + "=?",
                    new String[]{String.valueOf(Guid)}) > -1;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        } finally {
            Database.Close();
        }
        return result;
    }

    private static Entry GetEntry(Cursor cursor) {
        // Maps the cursor's current row by column name. The date is parsed with the same
        // yyyy-MM-dd pattern the writers use, so the time of day is lost. Integer 1 becomes true
        // for Deleted and IsSync, and any other value false.
        Entry entry = new Entry(cursor.getString(cursor.getColumnIndex(KEY_GUID)),
                cursor.getString(cursor.getColumnIndex(KEY_TRIP_GUID)),
                cursor.getString(cursor.getColumnIndex(KEY_TYPE_GUID)),
                cursor.getInt(cursor.getColumnIndex(KEY_NUMBER)),

                cursor.getString(cursor.getColumnIndex(KEY_CUSTOMER_GUID)),
                GlobalClass.StaticCore.StringToDate(
                        cursor.getString(cursor.getColumnIndex(KEY_DATE)),
                        "yyyy-MM-dd"),

                cursor.getString(cursor.getColumnIndex(KEY_NOTES)),
                cursor.getDouble(cursor.getColumnIndex(KEY_DEBIT)),
                cursor.getDouble(cursor.getColumnIndex(KEY_CREDIT)),
                cursor.getInt(cursor.getColumnIndex(KEY_DELETED)) == 1,

                cursor.getString(cursor.getColumnIndex(KEY_VISIT_GUID)),
                cursor.getInt(cursor.getColumnIndex(KEY_IS_SYNC)) == 1,
                cursor.getString(cursor.getColumnIndex(KEY_CURRENCY_GUID)),
                cursor.getDouble(cursor.getColumnIndex(KEY_CURRENCY_VAL)),
                cursor.getBlob(cursor.getColumnIndex(KEY_SIGNATURE)),
                cursor.getString(cursor.getColumnIndex(KEY_PARENT_GUID)));
        return entry;
    }

    /**
     * Changes the passed entry in place and returns it. Amounts are converted only when the
     * entry's currency differs from the default. For example, Debit 10 at rate 2500 becomes 20
     * against a default rate of 1250, and Debit 10 at rate 1.4 becomes 14 against a default rate
     * of 1.
     */
    public static Entry GetEntryByDefaultCurrency(Context context, Entry entry) {
        // The default currency GUID comes from the AmeenOption setting and is resolved through the
        // currency table.
        String defaultCurrency_Guid = AmeenOption.GetByName(context, AmeenOption.KEY_AmnCfg_DefaultCurrency).Value;
        Currency defaultCurrency = Currency.Get(context, defaultCurrency_Guid);
        // GUIDs are compared ignoring case; when they match, the amounts are returned unchanged.
        if (!entry.CurrencyGuid.equalsIgnoreCase(defaultCurrency.Guid)) {
            //convert to default currency
            Currency entryCurrency = Currency.Get(context, entry.CurrencyGuid);
            // The rate comes from the currency table, not the entry's stored CurrencyVal, and
            // CurrencyGuid and CurrencyVal stay as they were even after the amounts are converted.
            entry.Debit = (entry.Debit * entryCurrency.CurrencyVal) / defaultCurrency.CurrencyVal;
            entry.Credit = (entry.Credit * entryCurrency.CurrencyVal) / defaultCurrency.CurrencyVal;
        }
        return entry;
    }

    /**
     * Inserts this entry as a new row with every column; Name and LatinName are not stored.
     */
    public boolean SaveInDatabase(Context context) {
        DBAdapter Database = new DBAdapter(context);
        try {
            Database.Open();
            ContentValues newRow = new ContentValues();
            newRow.put(KEY_GUID, this.Guid);
            newRow.put(KEY_TRIP_GUID, this.TripGuid);
            newRow.put(KEY_TYPE_GUID, this.TypeGuid);
            newRow.put(KEY_PARENT_GUID, this.ParentGuid);
            newRow.put(KEY_NUMBER, this.Number);
            newRow.put(KEY_CUSTOMER_GUID, this.CustomerGuid);
            // Only the calendar date is stored, formatted as yyyy-MM-dd to match what GetEntry
            // parses.
            newRow.put(KEY_DATE,
                    DateFormat
                            .format("yyyy-MM-dd",
                                    this.Date.getTime())
                            .toString());
            newRow.put(KEY_NOTES, this.Notes);
            newRow.put(KEY_DEBIT, this.Debit);
            newRow.put(KEY_CREDIT, this.Credit);
            // ContentValues stores these booleans as 1 and 0, which is what GetEntry tests
            // against.
            newRow.put(KEY_DELETED, this.Deleted);
            newRow.put(KEY_VISIT_GUID, this.VisitGuid);
            newRow.put(KEY_IS_SYNC, this.IsSync);
            newRow.put(KEY_CURRENCY_GUID, this.CurrencyGuid);
            newRow.put(KEY_CURRENCY_VAL, this.CurrencyVal);
            newRow.put(KEY_SIGNATURE, this.Signature);
            // The row id returned by insert is not read, so the method's result reflects only
            // whether an exception was thrown.
            DBAdapter.database.insert(Entry.DATABASE_TABLE, null, newRow);
            Database.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            Database.Close();

        }
        return true;
    }

    /**
     * Overwrites every column of the row whose Guid matches this entry, itself included.
     */
    public boolean Update(Context context) {
        boolean result = false;
        DBAdapter Database = new DBAdapter(context);
        try {
            Database.Open();
            ContentValues newRow = new ContentValues();
            newRow.put(KEY_GUID, this.Guid);
            newRow.put(KEY_TRIP_GUID, this.TripGuid);
            newRow.put(KEY_TYPE_GUID, this.TypeGuid);
            newRow.put(KEY_PARENT_GUID, this.ParentGuid);
            newRow.put(KEY_NUMBER, this.Number);
            newRow.put(KEY_CUSTOMER_GUID, this.CustomerGuid);
            newRow.put(KEY_DATE,
                    DateFormat
                            .format("yyyy-MM-dd",
                                    this.Date.getTime())
                            .toString());
            newRow.put(KEY_NOTES, this.Notes);
            newRow.put(KEY_DEBIT, this.Debit);
            newRow.put(KEY_CREDIT, this.Credit);
            newRow.put(KEY_DELETED, this.Deleted);
            newRow.put(KEY_VISIT_GUID, this.VisitGuid);
            newRow.put(KEY_IS_SYNC, this.IsSync);
            newRow.put(KEY_CURRENCY_GUID, this.CurrencyGuid);
            newRow.put(KEY_CURRENCY_VAL, this.CurrencyVal);
            newRow.put(KEY_SIGNATURE, this.Signature);
            // True whenever the update completes, even if no row had this Guid, since the
            // affected-row count is never negative.
            result = DBAdapter.database.update(Entry.DATABASE_TABLE, newRow, KEY_GUID + "=?",
                    new String[]{String.valueOf(this.Guid)}) > -1;

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            Database.Close();
        }
        return result;
    }

    /**
     * Writes only the Number column for this Guid; used by UpdateNumberEntry to shift entries down
     * after a removal.
     */
    public boolean UpdateNumber(Context context) {
        boolean result = false;
        DBAdapter Database = new DBAdapter(context);
        try {
            Database.Open();
            ContentValues newRow = new ContentValues();
            newRow.put(KEY_NUMBER, this.Number);
            result = DBAdapter.database.update(Entry.DATABASE_TABLE, newRow, KEY_GUID + "=?",
                    new String[]{String.valueOf(this.Guid)}) > -1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            Database.Close();
        }
        return result;
    }

    /**
     * Deletes this entry's row by Guid without reversing its effect on the customer balance;
     * UpdateNumberEntry calls Post first for that.
     */
    public boolean Delete(Context context) {
        DBAdapter Database = new DBAdapter(context);
        boolean result = false;
        try {
            Database.Open();
            result = DBAdapter.database.delete(Entry.DATABASE_TABLE, KEY_GUID + "=?",
                    new String[]{String.valueOf(this.Guid)}) > -1;
            Database.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
            return false;
        } finally {
            Database.Close();
        }
        return result;
    }

    /**
     * Looks up one entry by Guid. If no row matches, the result is a blank Entry with a different
     * random Guid, and null is returned only when an exception is caught.
     */
    public static Entry Get(Context context, String Guid) {

        DBAdapter Database = new DBAdapter(context);
        Entry entry = new Entry();
        try {
            String query = "SELECT *" + " FROM " + DATABASE_TABLE + " where " + Entry.KEY_GUID + "=?";
            Database.Open();
            Cursor cursor = DBAdapter.database.rawQuery(query, new String[]{String.valueOf(Guid)});
            if (cursor.moveToFirst()) {
                entry = GetEntry(cursor);
            }
            cursor.close();
            Database.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return null;
        } finally {
            Database.Close();

        }
        return entry;
    }

    /**
     * Returns every row, including those flagged Deleted, in the order SQLite returns them; on
     * error, whatever was read before the failure.
     */
    public static ArrayList<Entry> GetEntriesList(Context context) {
        ArrayList<Entry> EntriesList = new ArrayList<Entry>();
        DBAdapter Database = new DBAdapter(context);
        try {
            String query = "SELECT *" + " FROM " + DATABASE_TABLE;
            Database.Open();
            Cursor cursor = DBAdapter.database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    Entry entry = GetEntry(cursor);
                    EntriesList.add(entry);
                } while (cursor.moveToNext());
            }
            cursor.close();
            Database.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();

        } finally {
            Database.Close();
        }
        return EntriesList;
    }

    /**
     * Same as GetEntriesList but limited to rows whose CustomerGuid equals the given value.
     */
    public static ArrayList<Entry> GetEntriesList_ForCustomer(Context context, String Guid) {
        ArrayList<Entry> EntriesList = new ArrayList<Entry>();
        DBAdapter Database = new DBAdapter(context);
        try {
            String query = "SELECT *" + " FROM " + DATABASE_TABLE + " WHERE " +
                    KEY_CUSTOMER_GUID + "=?";
            Database.Open();
            Cursor cursor = DBAdapter.database.rawQuery(query, new String[]{String.valueOf(Guid)});
            if (cursor.moveToFirst()) {
                do {
                    Entry entry = GetEntry(cursor);
                    EntriesList.add(entry);
                } while (cursor.moveToNext());
            }
            cursor.close();
            Database.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();

        } finally {
            Database.Close();
        }
        return EntriesList;
    }

    /**
     * Counts all rows, deleted-flag included; returns 0 on error.
     */
    public static int GetEntriesCount(Context context) {
        int count = 0;
        DBAdapter Database = new DBAdapter(context);
        try {
            String query = "SELECT COUNT(*) FROM " + DATABASE_TABLE;
            Database.Open();
            Cursor cursor = DBAdapter.database.rawQuery(query, null);
            if (cursor.moveToFirst())
                count = cursor.getInt(0);
            cursor.close();
            Database.Close();

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return 0;
        } finally {
            Database.Close();
        }
        return count;
    }

    /**
     * The next entry number is the highest stored Number plus one, so a maximum of 7 gives 8; it
     * returns 1 if the query throws.
     */
    public static int GetNewNumber(Context context) {
        int count = 0;
        DBAdapter Database = new DBAdapter(context);
        try {
            String query = "SELECT MAX(" + KEY_NUMBER + ") FROM " + DATABASE_TABLE;
            Database.Open();
            Cursor cursor = DBAdapter.database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
            Database.Close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return 1;
        } finally {
            Database.Close();
        }
        return count + 1;
    }

    /**
     * One customer GUID per row, so a customer with three entries appears three times.
     */
    public static ArrayList<String> GetEn_Cus_GuidList(Context context) {
        ArrayList<String> CustomerList = new ArrayList<String>();
        DBAdapter Database = new DBAdapter(context);
        try {
            String query = "SELECT " + KEY_CUSTOMER_GUID + " FROM " + DATABASE_TABLE + "";
            Database.Open();
            Cursor cursor = DBAdapter.database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    CustomerList.add(cursor.getString(cursor.getColumnIndex
                            (KEY_CUSTOMER_GUID)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();

        } finally {
            Database.Close();
        }
        return CustomerList;
    }

    /**
     * Removes an entry and closes the gap in numbering: with entries 3, 4 and 5 and entry 3
     * removed, entry 3 is reversed and deleted, 4 becomes 3 and 5 becomes 4. Entries with lower
     * numbers are left untouched.
     */
    public static void UpdateNumberEntry(Context context, Entry entry) {
        for (Entry entryEveryOne : Entry.GetEntriesList(context)) {
            if (entryEveryOne.Number >= entry.Number) {
                if (entry.Guid.equals(entryEveryOne.Guid)) {
                    // Post reloads the entry from the table by Guid, so the balance reversal must
                    // run before the row is deleted.
                    Entry.Post(context, entry.Guid, false);
                    Entry.Delete(context, entry.Guid);
                } else {
                    // Each later entry is shifted down by one and written back through
                    // UpdateNumber.
                    entryEveryOne.Number--;
                    entryEveryOne.UpdateNumber(context);
                }
            }
        }
    }

    /**
     * True when the entry's ParentGuid equals the GUID of any bill header returned by
     * BillHeader.GetBillsListGuid, found by a linear scan; false for an empty bill list.
     */
    public static boolean EntryRelatedBill(Context context, Entry entry) {
        ArrayList<String> billGuidList = BillHeader.GetBillsListGuid(context);
        if (billGuidList.size() > 0) {
            for (String billGuid : billGuidList) {
                if (billGuid.equals(entry.ParentGuid))
                    return true;
            }
        }
        return false;
    }

    //////////////////////////////////////
    // With Accounts
    //////////////////////////////////////
    public static boolean Post(Context context, String entryGuid,
                               boolean add) {
        // Reloads the entry from the table, so only a stored entry can be posted; a missing entry
        // or customer makes the method return false with no change.
        Entry entry = Entry.Get(context, entryGuid);
        if (entry != null) {
            // Amounts are converted by the entry's stored rate: Debit 10 at CurrencyVal 1500 adds
            // 15000 to InBalance when add is true and subtracts it when false.
            double inBalance = entry.Debit * entry.CurrencyVal;
            double outBalance = entry.Credit * entry.CurrencyVal;
            Customer customer = Customer.Get(context, entry.CustomerGuid);
            if (customer != null) {
                if (add) {
                    customer.InBalance += inBalance;
                    customer.OutBalance += outBalance;
                } else {
                    customer.InBalance -= inBalance;
                    customer.OutBalance -= outBalance;
                }
                // The new totals are written with Customer.UpdateBalance, and its result becomes
                // the method's result.
                return Customer.UpdateBalance(context, customer.Guid,
                        customer.InBalance, customer.OutBalance);
            }
        }
        return false;
    }
}
