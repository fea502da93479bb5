/*
 * Holds the app's shared state as static fields that activities, fragments and services read and
 * write directly, together with the helpers they use. onCreate records the application context,
 * creates the process's single GPSHelper and calls UpdateSetting. UpdateSetting copies every
 * preference into the fields, rebuilds the number formats through initFormats, and loads the
 * distributor and trip from the database. The formatting helpers here depend on those fields, for
 * example convertToHindi on Show_Indian_Numbers, so they give the configured output only after the
 * settings are loaded. The nested StaticCore class holds stateless helpers for dates, including
 * the back office's JSON date form, number text, fonts, networking checks and error reporting.
 */
package com.soltenix.ameendistribution.core;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.CustomerStockItem;
import com.soltenix.ameendistribution.data.DBAdapter;
import com.soltenix.ameendistribution.data.Discounts;
import com.soltenix.ameendistribution.data.Distributor;
import com.soltenix.ameendistribution.data.Entry;
import com.soltenix.ameendistribution.data.ProItem;
import com.soltenix.ameendistribution.data.Trip;
import com.soltenix.ameendistribution.data.Visit;
import com.soltenix.ameendistribution.printing.BixolonPrinter;
import com.soltenix.ameendistribution.printing.Printing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Process-wide state, settings and helpers. It is the manifest's application class, so the
 * settings are loaded at process start, also when only SyncUnpostedDataIntentService runs.
 * Types whose simple names equal a field name (SharedPreferences) are written
 * fully qualified here.
 */
public class GlobalClass extends Application {

    /**
     * The platform creates the application object through this public no-argument constructor.
     */
    public GlobalClass() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so that code falling back to APP_CTX, such as DeviceUuidFactory given a null
        // Context, finds it.
        APP_CTX = getApplicationContext();
        // No activity is attached yet, so connect does nothing until setActivity is called.
        gpsHelper = new GPSHelper();
        UpdateSetting(this);
    }

    public enum LocalNumbersFormat {
        ARABIC_INDIC('\u0660'),
        EXTENDED_ARABIC_INDIC('\u06F0');

        /**
         * The ten digits of each set are consecutive code points, so adding 0–9 to zero gives the
         * matching digit.
         */
        final char zero;

        LocalNumbersFormat(char zero) {
            this.zero = zero;
        }
    }

    /**
     * A DecimalFormat that also formats numeric strings, such as the text of DecimalNumberPrint.
     * DecimalFormat.format(Object) is final and refuses a String, so the String overload is
     * chosen at compile time through the declared type of PriceDecimalFormat/QtyDecimalFormat.
     */
    public static class TextDecimalFormat extends DecimalFormat {
        TextDecimalFormat(String pattern) {
            super(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        }

        public String format(String number) {
            // Going through BigDecimal keeps the decimal value of the text exact, e.g. "1234.5"
            // with two digits gives "1,234.50". Text that is not a number makes BigDecimal throw
            // NumberFormatException.
            return format(new BigDecimal(number.trim()));
        }
    }

    public static Context APP_CTX;
    public static android.content.SharedPreferences SharedPreferences;

    /**
     * host is not read from the preferences here; GetEndPointURL tries it before the stored hosts.
     */
    public static String host = "", localHost = "", staticHost = "", dnsHost = "", deviceName = "", dbName = "";
    public static boolean UsingDns, WorkOnline, BackgroundSync, SendMyLocationToServer, ShowSyncReminderMessage,
            EnforceDailySync, AutoCheckOffers, AddOfferAsDiscount, Show_Indian_Numbers;
    /**
     * These initial values apply only until UpdateSetting overwrites them at process start.
     */
    public static LocalNumbersFormat localNumbersFormat = LocalNumbersFormat.ARABIC_INDIC;
    public static String CustomCompanyName = "", LoginBackgroundUriString = "", Customer_Header = "", TAX_NUMBER = "";
    public static int AddProductsMethod, ProductsViewStyle;
    public static boolean ShowAddProductActivity = true, ShowQuantityOnProductImage = true, ShowProductNameOnImage = true;
    public static boolean PrintLatinName = true, PrintGroupProduct = true, ShowUnitFieldInPrint, ShowSinglePriceFieldInPrint,
            ShowTotalFieldInPrint = true, ShowItemDiscFieldInPrint, ShowVatValueInPrint, ShowVatRatioInPrint,
            ShowBonusFieldInPrint = true, ShowPrintedPriceFieldInPrint, ShowUsingPrintModel2, ShowCustomerTaxNumber,
            ShowItemNameH = true;
    public static boolean HeaderShowBillTypeTitleField = true, HeaderShowDistributorField = true,
            HeaderShowDistributorCodeField = true, HeaderShowBillNumberField = true, HeaderShowPayTypeField = true,
            HeaderShowDateField = true, HeaderShowCustomerField = true, HeaderShowAddressField = true, HeaderShowNoteField;
    public static boolean FooterShowPrevBalanceField, FooterShowTotalField = true, FooterShowDiscountField = true,
            FooterShowTotalTaxField = true, FooterShowNetField = true, FooterShowBalanceField = true,
            FooterShowFirstPayField = true, FooterShowRemainingField = true;
    public static boolean Add_Decimal_Number_Bonus, TransactionByMultiCurrency, CheckSerialNumber = true, AllowRepeatProduct = true;
    public static int PrintStringSize = 1, PrintStringType = 1, TypeOfSerialNumber;
    public static Printing.PrinterModel printerModel = Printing.PrinterModel.UNKNOWN;
    public static String printerAddress = "";

    /**
     * Null until initFormats runs, which UpdateSetting does.
     */
    public static TextDecimalFormat PriceDecimalFormat, QtyDecimalFormat;
    public static int DeciamlFormatNumber = 2, DeciamlFormatQty = 2;
    /**
     * Each factor is 10 to the power of the matching digit count, so the initial 100 fits the
     * initial 2 digits.
     */
    public static double ZerAccuracy = 100, ZerAccuracyQty = 100;

    /** Interval of the background upload, in ms (five minutes). */
    public static long PostingDataDelay = 300000L;
    /** The trial limit (50 bills, 10 entries) checked by BillActivity and EntryActivity. */
    public static boolean TrialVersion = true;

    public static final String BarcodeScannerApkFileName = "/mnt/sdcard/barcode_scanner_4.7.3.apk";
    public static final String SaveBilllstNumber = "SaveBillLastNumber";
    public static final String SaveBillTypelstNumber = "SaveBillTypeLastNumber";
    public static final String NewCustomerGuids_key = "NewCustomerGuids";
    private static final String SAVED_VISIT_KEY = "SavedVisit";

    public static Distributor Distributor_2;
    public static Trip Trip_2;
    public static Bill CurrentBill;
    public static Customer CurrentCustomer;
    /**
     * Static fields disappear with the process; saveObjectInPreferences can keep the visit beyond
     * that.
     */
    public static Visit CurrentVisit;
    public static Entry CurrentEntry;
    public static Discounts[] CustomerDiscount;
    public static ArrayList<CustomerStockItem> CurrentCustomerStockItemsList;
    /**
     * These start as empty collections rather than null.
     */
    public static ArrayList<ProItem> SelectedBonus = new ArrayList<>();
    public static HashMap<String, Integer> UsedProQtyList = new HashMap<>();
    public static TimeCountDown timer;
    public static String temptypeOfVisit = "";
    public static boolean activeVisit, IsInBillFrag, CustomerSaved, CustomerUpdated;
    public static int _listPosition, promotionId;
    public static Locale CurrentLocale;
    public static GPSHelper gpsHelper;
    public static BluetoothAdapter mBluetoothAdapter;
    public static jpos.POSPrinter posPrinter;
    public static BixolonPrinter mBixolonPrinter;

    /**
     * Loads every setting field from the default preferences (keys and defaults as in
     * PrefsFragment.onSharedPreferenceChanged), the formats, and the distributor and trip from
     * the local database. A distributor already loaded is kept when none is stored.
     */
    public static void UpdateSetting(Context ctx) {
        // The default preferences are the ones read everywhere else in this class.
        android.content.SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences = p;
        localHost = p.getString("localHost", "");
        staticHost = p.getString("staticHost", "");
        dnsHost = p.getString("dnsHost", "");
        UsingDns = p.getBoolean("UsingDns", false);
        deviceName = p.getString("DistributorDeviceName", "");
        dbName = p.getString("DbName", "Select database name...");
        WorkOnline = p.getBoolean("work_online", false);
        BackgroundSync = p.getBoolean("background_sync", false);
        SendMyLocationToServer = p.getBoolean("send_my_location_to_server", false);
        ShowSyncReminderMessage = p.getBoolean("show_sync_reminder_message", false);
        EnforceDailySync = p.getBoolean("enforce_daily_sync", false);
        AutoCheckOffers = p.getBoolean("auto_check_offers", false);
        AddOfferAsDiscount = p.getBoolean("add_offer_as_Discount", false);
        Show_Indian_Numbers = p.getBoolean("show_indian_number", false);
        // The stored string is an index into the enum: "0" picks ARABIC_INDIC and "1"
        // EXTENDED_ARABIC_INDIC.
        localNumbersFormat = LocalNumbersFormat.values()[Integer.parseInt(p.getString("numbers_format", "0"))];
        CustomCompanyName = p.getString("custom_company_name", "Example Company");
        LoginBackgroundUriString = p.getString("background", "");
        // List preferences store strings, so numeric settings are parsed here; text that is not a
        // number makes parseInt throw.
        AddProductsMethod = Integer.parseInt(p.getString("add_products_method", "0"));
        // Method 0, the default, opens AddProductActivity for a tapped or scanned product.
        ShowAddProductActivity = AddProductsMethod == 0;
        ShowQuantityOnProductImage = p.getBoolean("show_quantity_on_product_image", true);
        ShowProductNameOnImage = p.getBoolean("show_product_name_on_image", true);
        ProductsViewStyle = Integer.parseInt(p.getString("products_view_style", "0"));
        PrintLatinName = p.getBoolean("show_LatinName_field", true);
        PrintGroupProduct = p.getBoolean("print_group_product_field", true);
        Customer_Header = p.getString("custon_header", "");
        ShowUnitFieldInPrint = p.getBoolean("show_unit_field", false);
        ShowSinglePriceFieldInPrint = p.getBoolean("show_single_price_field", false);
        ShowTotalFieldInPrint = p.getBoolean("show_total_field", true);
        ShowItemDiscFieldInPrint = p.getBoolean("show_item_disc_field", false);
        ShowVatValueInPrint = p.getBoolean("show_tax_value", false);
        ShowVatRatioInPrint = p.getBoolean("show_tax_ratio", false);
        ShowUsingPrintModel2 = p.getBoolean("using_print_model2", false);
        ShowBonusFieldInPrint = p.getBoolean("show_bonus_field", true);
        ShowPrintedPriceFieldInPrint = p.getBoolean("show_printed_price_field", false);
        ShowCustomerTaxNumber = p.getBoolean("show_customer_tax_number", false);
        TAX_NUMBER = p.getString("tax_number_et", "");
        HeaderShowBillTypeTitleField = p.getBoolean("show_bill_type_title", true);
        HeaderShowDistributorField = p.getBoolean("show_distributor_field", true);
        HeaderShowDistributorCodeField = p.getBoolean("show_distributor_code_field", true);
        HeaderShowBillNumberField = p.getBoolean("show_bill_number_field", true);
        HeaderShowPayTypeField = p.getBoolean("show_pay_type_field", true);
        Add_Decimal_Number_Bonus = p.getBoolean("Add_Decimal_Number_Bonus", false);
        HeaderShowDateField = p.getBoolean("show_date_field", true);
        HeaderShowCustomerField = p.getBoolean("show_customer_field", true);
        HeaderShowAddressField = p.getBoolean("show_address_field", true);
        HeaderShowNoteField = p.getBoolean("show_note_field", false);
        ShowItemNameH = p.getBoolean("show_item_name", true);
        TransactionByMultiCurrency = p.getBoolean("transactions_by_Several_Currency", false);
        FooterShowPrevBalanceField = p.getBoolean("show_prev_balance_field", false);
        FooterShowTotalField = p.getBoolean("show_total1_field", true);
        FooterShowDiscountField = p.getBoolean("show_discount_field", true);
        FooterShowTotalTaxField = p.getBoolean("show_total_Tax_field", true);
        FooterShowNetField = p.getBoolean("show_net_field", true);
        FooterShowBalanceField = p.getBoolean("show_balance_field", true);
        FooterShowFirstPayField = p.getBoolean("show_first_pay_field", true);
        FooterShowRemainingField = p.getBoolean("show_remaining_field", true);
        PrintStringSize = Integer.parseInt(p.getString("print_string_size", "1"));
        CheckSerialNumber = p.getBoolean("CheckSerialNumber", true);
        TypeOfSerialNumber = Integer.parseInt(p.getString("typeofserialnumber", "0"));
        PrintStringType = Integer.parseInt(p.getString("print_string_type", "1"));
        AllowRepeatProduct = p.getBoolean("allow_repeat_product_in_bill", true);
        // The stored string is an index into PrinterModel.values(), in declaration order.
        printerModel = Printing.PrinterModel.values()[Integer.parseInt(p.getString("printer_model", "0"))];
        printerAddress = p.getString("printer_address", "");

        // Uses the digit counts as they stand, which this method does not read from the
        // preferences.
        initFormats(ctx);

        Distributor distributor = Distributor.Get(ctx);
        if (distributor != null)
            Distributor_2 = distributor;
        // Unlike the distributor, Trip_2 always takes whatever Trip.Get returns.
        Trip_2 = Trip.Get(ctx);
    }

    /**
     * Builds the money and quantity formats from the digit counts, and the matching rounding
     * factors. The formats use '.' and ',' whatever the device locale, since readers strip ",".
     */
    public static void initFormats(Context ctx) {
        PriceDecimalFormat = new TextDecimalFormat(formatPattern(DeciamlFormatNumber));
        QtyDecimalFormat = new TextDecimalFormat(formatPattern(DeciamlFormatQty));
        // E.g. 2 digits give 100, so a price times ZerAccuracy is counted in hundredths.
        ZerAccuracy = Math.pow(10, DeciamlFormatNumber);
        ZerAccuracyQty = Math.pow(10, DeciamlFormatQty);
    }

    private static String formatPattern(int digits) {
        // E.g. 2 digits give "#,##0.00" and 0 digits give "#,##0" with no point.
        StringBuilder pattern = new StringBuilder("#,##0");
        if (digits > 0)
            pattern.append('.');
        for (int i = 0; i < digits; i++)
            pattern.append('0');
        return pattern.toString();
    }

    /**
     * Quantities at or below this are treated as zero: half of the smallest shown quantity.
     */
    public static double zeroAccQty() {
        // E.g. 2 quantity digits give 0.5 / 100 = 0.005.
        return 0.5 / ZerAccuracyQty;
    }

    /**
     * With Show_Indian_Numbers on, replaces the ASCII digits by the digits of localNumbersFormat;
     * otherwise returns the text unchanged.
     */
    public static String convertToHindi(String text) {
        // null is passed through as it is.
        if (!Show_Indian_Numbers || text == null)
            return text;
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c >= '0' && c <= '9')
                sb.setCharAt(i, (char) (localNumbersFormat.zero + (c - '0')));
        }
        return sb.toString();
    }

    public static String convertToHindi(double value) {
        // DecimalNumberPrint has no grouping, so 1234.5 is mapped from "1234.5".
        return convertToHindi(StaticCore.DecimalNumberPrint(value));
    }

    public static String convertToHindi(int value) {
        return convertToHindi(String.valueOf(value));
    }

    /**
     * Style 1 gives the date (dd-MM-yyyy), style 2 the date and time (dd-MM-yyyy HH:mm).
     */
    public static String convertToHindi(Date date, int style) {
        // Any style other than 2 gives the date alone.
        return convertToHindi(StaticCore.DateToString(date, style == 2 ? "dd-MM-yyyy HH:mm" : "dd-MM-yyyy"));
    }

    /**
     * Replaces Arabic-Indic and Extended Arabic-Indic digits, and the Arabic decimal separator,
     * by their ASCII forms.
     */
    public static String arabicToDecimal(String text) {
        // The text must not be null, since the StringBuilder constructor needs a string.
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            // E.g. U+0661 U+0662 U+066B U+0665 becomes "12.5".
            if (c >= '\u0660' && c <= '\u0669')
                sb.setCharAt(i, (char) ('0' + (c - '\u0660')));
            else if (c >= '\u06F0' && c <= '\u06F9')
                sb.setCharAt(i, (char) ('0' + (c - '\u06F0')));
            else if (c == '\u066B')
                sb.setCharAt(i, '.');
        }
        return sb.toString();
    }

    /**
     * Rounds half up to the given number of decimal places.
     */
    public static double round(double value, int places) {
        // BigDecimal.valueOf throws on NaN and infinities, so they are returned unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        // valueOf uses the shortest decimal text of the double, so 2.675 rounds to 2.68 rather
        // than following its binary value down.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Draws the words wrapped into lines of at most maxChars characters, the first at (x, y),
     * each next one lineSpacing lower. Returns the y one line below the last drawn line.
     */
    public static int Methodsub(int maxChars, int x, int y, Canvas canvas, String[] words, Paint paint, int lineSpacing) {
        StringBuilder line = new StringBuilder();
        for (String word : words) {
            // With maxChars 10 and words "aa bbb cccc dd": "aa bbb" has 6 characters, adding
            // "cccc" would make 11, so it is drawn; "cccc dd" follows, and y grows by two
            // spacings. A single word longer than maxChars still gets a line of its own.
            if (line.length() > 0 && line.length() + 1 + word.length() > maxChars) {
                canvas.drawText(line.toString(), x, y, paint);
                y += lineSpacing;
                line.setLength(0);
            }
            // The space goes only between words.
            if (line.length() > 0)
                line.append(' ');
            line.append(word);
        }
        // With no words nothing is drawn and y is returned unchanged.
        if (words.length > 0) {
            canvas.drawText(line.toString(), x, y, paint);
            y += lineSpacing;
        }
        return y;
    }

    public static Bitmap decodeBase64(String input) {
        // decodeByteArray returns null when the bytes are not an image.
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static String encodeTobase64(Bitmap image) {
        return Base64.encodeToString(bitmapToByte(image), Base64.DEFAULT);
    }

    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored and transparency is kept.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Stacks top above bottom on white, each centred on the wider width.
     */
    public static Bitmap mergeBitmaps(Bitmap top, Bitmap bottom) {
        int width = Math.max(top.getWidth(), bottom.getWidth());
        // E.g. a 300x100 top and a 200x50 bottom give 300x150, the bottom drawn 50 px in at y 100.
        Bitmap result = Bitmap.createBitmap(width, top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(top, (width - top.getWidth()) / 2f, 0, null);
        canvas.drawBitmap(bottom, (width - bottom.getWidth()) / 2f, top.getHeight(), null);
        return result;
    }

    /**
     * Date and time with Latin digits, without spaces, for the location's date parameter.
     */
    public static String ConvertInArabicNumberFormat(Date date) {
        // An underscore stands where a space would be.
        return StaticCore.DateToString(date, "yyyy-MM-dd_HH:mm");
    }

    /**
     * Largest logo side in pixels: the width of the printed page.
     */
    public static int GetMaxWidth() {
        return Printing.A4Paper.get_pageWidth();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Without a focused view a fresh one supplies the window token, so the call always gets a
        // view.
        if (view == null)
            view = new View(activity);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Starts the barcode scanner app for a result. Without it, the bundled scanner is offered for
     * installation.
     */
    public static void scan(Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), requestCode);
        } catch (ActivityNotFoundException e) {
            try {
                installBarcodeScannerApp(activity);
            } catch (Exception ex) {
                // A failed install is reported, not thrown, so scan returns normally.
                StaticCore.SendRepotEx(ex);
            }
        }
    }

    /**
     * Copies assets/apk/barcode_scanner_4.7.3.apk to BarcodeScannerApkFileName and hands it to
     * the package installer. Throws when the copy fails.
     */
    public static void installBarcodeScannerApp(Context context) {
        File file = new File(BarcodeScannerApkFileName);
        try {
            InputStream in = context.getAssets().open("apk/barcode_scanner_4.7.3.apk");
            OutputStream out;
            try {
                // copy has not run yet, so the input must be closed here before the error goes on.
                out = new FileOutputStream(file);
            } catch (IOException e) {
                in.close();
                throw e;
            }
            copy(in, out);
        } catch (IOException e) {
            // Callers see a failed copy as an unchecked exception and the installer is not
            // started.
            throw new RuntimeException(e);
        }
        Intent install = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed to start an activity from a Context that is not an activity.
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(install);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = in.read(buffer)) > 0)
                out.write(buffer, 0, length);
        } finally {
            // Both streams are closed even when reading or writing fails.
            in.close();
            out.close();
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Reported, then "" is returned.
            StaticCore.SendRepotEx(e);
            return "";
        }
    }

    /**
     * Stores now as "LastSyncDate" (yyyy-MM-dd HH:mm) and applies the editor.
     */
    public static void SaveLastSyncDate(android.content.SharedPreferences.Editor editor) {
        editor.putString("LastSyncDate", StaticCore.DateToString(new Date(), "yyyy-MM-dd HH:mm"));
        // apply writes in the background and also commits any other edits the caller put in this
        // editor.
        editor.apply();
    }

    /**
     * Keeps the object (the current visit) serialized in the default preferences.
     */
    public static void saveObjectInPreferences(Context context, Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // The object must be Serializable; otherwise writeObject throws an IOException, which
            // is reported and nothing is stored.
            out.writeObject(object);
            out.close();
            // One fixed key, so each save replaces the previous object. Base64 turns the bytes
            // into text the preferences can hold.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(SAVED_VISIT_KEY, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT)).apply();
        } catch (IOException e) {
            StaticCore.SendRepotEx(e);
        }
    }

    /**
     * The object kept by saveObjectInPreferences, or null.
     */
    public static Object getObjectFromPreferences(Context context) {
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString(SAVED_VISIT_KEY, "");
        // The "" default means nothing has been saved.
        if (stored.isEmpty())
            return null;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.DEFAULT)));
            try {
                // The caller casts the result to the type it saved.
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            // Unreadable data is reported and treated as nothing saved.
            StaticCore.SendRepotEx(e);
            return null;
        }
    }

    public static void saveFloatInPreferences(Context context, float value, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(key, value).apply();
    }

    public static float getFloatFromPreferences(Context context, String key) {
        // Gives 0 when the key is missing.
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, 0);
    }

    /**
     * Copies the database file to external storage as DBAdapter.DATABASE_BACKUP_NAME.
     */
    public static boolean BackupData(Context context) {
        try {
            InputStream in = new FileInputStream(context.getDatabasePath(DBAdapter.DATABASE_NAME));
            OutputStream out;
            try {
                // The backup goes to the root of external storage, replacing any earlier backup of
                // that name.
                out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), DBAdapter.DATABASE_BACKUP_NAME));
            } catch (IOException e) {
                in.close();
                throw e;
            }
            copy(in, out);
            // true only after the whole file has been copied.
            return true;
        } catch (IOException e) {
            StaticCore.SendRepotEx(e);
            return false;
        }
    }

    /**
     * Closes the database and copies the chosen file over it; the next Open reads the copy.
     */
    public static boolean RestoreData(Context context, File backup) {
        try {
            // The database is closed before its file is overwritten.
            new DBAdapter(context).Close();
            InputStream in = new FileInputStream(backup);
            OutputStream out;
            try {
                out = new FileOutputStream(context.getDatabasePath(DBAdapter.DATABASE_NAME));
            } catch (IOException e) {
                in.close();
                throw e;
            }
            copy(in, out);
            return true;
        } catch (IOException e) {
            StaticCore.SendRepotEx(e);
            return false;
        }
    }

    public static class StaticCore {
        /**
         * Group 1 holds the milliseconds, which may be negative; the optional zone group is
         * matched but not used.
         */
        private static final Pattern JSON_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");

        /**
         * Logs the exception and hands it to the crash reporter. Never throws.
         */
        public static void SendRepotEx(Throwable e) {
            // Catching Throwable keeps reporting from throwing in turn, for example if the crash
            // reporter cannot take the exception.
            try {
                Log.e("GlobalClass", "Reported exception", e);
                Crashlytics.logException(e);
            } catch (Throwable ignored) {
            }
        }

        /**
         * Plain number text that Double.valueOf reads back: Latin digits, '.', no grouping and
         * no trailing zeros, e.g. 5.0 gives "5" and 2.50 gives "2.5".
         */
        public static String DecimalNumberPrint(double value) {
            // A new format per call means no instance is shared between threads. At most ten
            // fraction digits are kept, e.g. 1.0/3 gives "0.3333333333".
            return new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
        }

        /**
         * Null when the text is null or does not match the pattern.
         */
        public static Date StringToDate(String text, String pattern) {
            if (text == null)
                return null;
            try {
                // A new parser per call avoids sharing one between threads; Locale.US fixes
                // English names and Latin digits.
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException e) {
                return null;
            }
        }

        /**
         * "" for a null date.
         */
        public static String DateToString(Date date, String pattern) {
            if (date == null)
                return "";
            // Formatted with Locale.US as well, so the result always has Latin digits and English
            // names.
            return new SimpleDateFormat(pattern, Locale.US).format(date);
        }

        /**
         * "http://" + host + the service path, the host taken from the settings: the host chosen
         * for the current sync, else the DNS name when UsingDns, else the local address, else the
         * static one. "" when none is set.
         */
        public static String GetEndPointURL() {
            String address = host;
            if (address == null || address.isEmpty())
                address = UsingDns ? dnsHost : (localHost != null && !localHost.isEmpty() ? localHost : staticHost);
            if (address == null || address.isEmpty())
                return "";
            return "http://" + address + "/DistributionService/DistributionWebHttpEndPoint/";
        }

        /**
         * Reads the back office's "/Date(ms+zone)/" form, else text in the pattern, else the
         * text of Date.toString(). Null when none matches.
         */
        public static Date JsonDateToDate(String json, String pattern) {
            if (json == null)
                return null;
            Matcher matcher = JSON_DATE.matcher(json);
            // The milliseconds already count from the epoch in UTC, so the zone suffix is not
            // needed to build the Date.
            if (matcher.find())
                return new Date(Long.parseLong(matcher.group(1)));
            Date date = StringToDate(json, pattern);
            // The last pattern is the form Date.toString() produces.
            return date != null ? date : StringToDate(json, "EEE MMM dd HH:mm:ss zzz yyyy");
        }

        public static String JsonDateToString(String json, String pattern) {
            // Normalizes any accepted form into the pattern; text that cannot be read gives "".
            return DateToString(JsonDateToDate(json, pattern), pattern);
        }

        /**
         * "/Date(ms+zone)/", read back by JsonDateToDate; null for a null date.
         */
        public static String DateToJsonDate(Date date) {
            if (date == null)
                return null;
            // "Z" gives the offset as a sign and four digits, e.g. "+0300", which is the form the
            // pattern accepts.
            return "/Date(" + date.getTime() + new SimpleDateFormat("Z", Locale.US).format(date) + ")/";
        }

        /**
         * Inclusive range test; a null bound leaves that side open.
         */
        public static boolean isDateBetween(Date date, Date start, Date end) {
            // The date itself must not be null.
            return (start == null || !date.before(start)) && (end == null || !date.after(end));
        }

        public static long get_count_of_days(Date from, Date to) {
            // toDays truncates toward zero: 36 hours give 1, and to before from gives a negative
            // count.
            return TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
        }

        public static boolean isSameDay(Date first, Date second) {
            if (first == null || second == null)
                return false;
            // Both dates are compared in the device's default time zone.
            Calendar a = Calendar.getInstance();
            a.setTime(first);
            Calendar b = Calendar.getInstance();
            b.setTime(second);
            return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
        }

        public static double GetDistanceByMeters(double lat1, double lng1, double lat2, double lng2) {
            float[] results = new float[1];
            // distanceBetween writes the distance in meters to results[0].
            Location.distanceBetween(lat1, lng1, lat2, lng2, results);
            return results[0];
        }

        /**
         * At least six binary digits (one per price slot), e.g. 7 gives "000111".
         */
        public static String DecimalToBinary(int value) {
            // Shorter results are padded with zeros on the left; longer ones keep all their
            // digits, e.g. 100 gives "1100100".
            return String.format("%6s", Integer.toBinaryString(value)).replace(' ', '0');
        }

        /**
         * Sets the app font (assets/fonts/tahoma.ttf) on every TextView under root.
         */
        public static void overrideActivityFonts(Context context, View root) {
            try {
                // A missing or unreadable font is reported and the views keep their fonts.
                applyTypeface(root, Typeface.createFromAsset(context.getAssets(), "fonts/tahoma.ttf"));
            } catch (Exception e) {
                SendRepotEx(e);
            }
        }

        private static void applyTypeface(View view, Typeface typeface) {
            // Buttons and edit texts are TextViews too, so they get the font as well.
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            } else if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // Walks the whole tree depth first.
                for (int i = 0; i < group.getChildCount(); i++)
                    applyTypeface(group.getChildAt(i), typeface);
            }
        }

        public static void overrideAdapterFonts(Context context, View view) {
            overrideActivityFonts(context, view);
        }

        /**
         * Saves the bitmap to the media store and returns its content Uri, or null.
         */
        public static Uri getImageUri(Context context, Bitmap bitmap) {
            // The title is made unique with the current time; insertImage gives null when the
            // insert fails.
            String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "share_" + System.currentTimeMillis(), null);
            return path == null ? null : Uri.parse(path);
        }

        public static boolean IsNetworkAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network getActiveNetworkInfo returns null, which counts as offline.
            return info != null && info.isConnected();
        }

        public static boolean IsSupportBluetooth() {
            // A device without Bluetooth has no default adapter.
            return BluetoothAdapter.getDefaultAdapter() != null;
        }

        public static boolean IsBluetoothEnabled() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        }
    }
}
