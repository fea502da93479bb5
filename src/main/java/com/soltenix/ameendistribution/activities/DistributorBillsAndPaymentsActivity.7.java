package com.soltenix.ameendistribution.activities;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Currency;
import com.soltenix.ameendistribution.printing.Printing;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DistributorBillsAndPaymentsActivity extends FragmentActivity {

    /**
     * Draws the distributor's payment entries onto an A4-width bitmap and returns it cropped to
     * the height actually used. If anything throws, the catch at the end returns the full-height
     * page as drawn so far.
     */
    public Bitmap ExportPaymentsToBitmap() {
        int wheight = 0;
        // Allocated at the maximum paper height because the row count and the wrapped text heights
        // are only known after drawing. It is cropped at the end.
        Bitmap b = Bitmap.createBitmap(Printing.A4Paper.get_pageWidth(), Printing.A4Paper.get_maxPaperHigh(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Typeface font5 = Typeface.createFromAsset(getAssets(),"fonts/tahoma.ttf");
        Typeface font = Typeface.create(font5, Typeface.NORMAL);
        Paint paint = new Paint();
        paint.setTypeface(font);
        paint.setStrokeWidth(3);
        int xpos = 0;
        // Only "ar" switches to the right-to-left layout. Every other language, including other
        // right-to-left ones, gets the left-to-right columns.
        String currLang = Locale.getDefault().getLanguage();
        try {
            String temp_logo = PreferenceManager.getDefaultSharedPreferences(
                    DistributorBillsAndPaymentsActivity.this).getString("logo", "");
            // The "logo" preference only decides whether a logo is drawn. The image itself is
            // decoded from "logo_bitmap" in GlobalClass.SharedPreferences.
            if (temp_logo.length() > 0) {

                // A logo failure is caught here so the title and table still render without it.
                try {
                    Bitmap temp_logo_pipmap = GlobalClass.decodeBase64(GlobalClass.SharedPreferences.getString("logo_bitmap", ""));
                    int temp_logo_pipmap_height = temp_logo_pipmap.getHeight();
                    int temp_logo_pipmap_width = temp_logo_pipmap.getWidth();
                    // Centres the logo horizontally; for example, a page width of 1000 and a logo
                    // width of 400 give x = 300.
                    int x = (Printing.A4Paper.get_pageWidth() - temp_logo_pipmap_width) / 2;
                    int y = Printing.A4Paper.get_horizontalPadding();
                    if (currLang.equals("ar")) {
                        c.drawBitmap(temp_logo_pipmap, x, y, paint);
                    } else {
                        c.drawBitmap(temp_logo_pipmap, x, y, paint);
                    }

                    // Only the logo's height is added, not its top offset. Everything below is
                    // placed from this value, and it stays 0 when there is no logo.
                    wheight = wheight + temp_logo_pipmap_height;
                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                    ex.printStackTrace();
                }
            }
            int width = Printing.A4Paper.get_pageWidth();
            int ypos = wheight + 0;

            paint.setTextAlign(Paint.Align.CENTER);

            xpos = width / 2;
            paint.setTextSize(Printing.A4Paper.get_textSizeLarge());
            ypos = ypos + Printing.A4Paper.get_newLineForTitle();
            c.drawText(GlobalClass.CustomCompanyName,
                    xpos, ypos, paint);
            // In Arabic the text is right-aligned and anchored at the right padding edge, so each
            // later column is reached by subtracting widths. Otherwise it is left-aligned from the
            // left padding and widths are added.
            if(currLang.equals("ar")){
                paint.setTextAlign(Paint.Align.RIGHT);
                xpos=Printing.A4Paper.get_pageWidth()- Printing.A4Paper.get_horizontalPadding();
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                xpos= Printing.A4Paper.get_horizontalPadding();
            }
            paint.setTextSize(Printing.A4Paper.get_textSizeMidume());
            ypos = ypos + Printing.A4Paper.get_newLineForHeader();
            // When no distributor is set its line is skipped, but the advance below still runs and
            // leaves an empty row.
            if(GlobalClass.Distributor_2 != null) {
                c.drawText(getResources().getString(R.string.distributor)  + ": " + GlobalClass.Distributor_2.getName(), xpos, ypos, paint);
            }
            ypos = ypos + Printing.A4Paper.get_newLineForHeader();

            c.drawText(getResources().getString(R.string.date)  + ": " + GlobalClass.convertToHindi(new Date(), 1), xpos, ypos, paint);
            ypos = ypos + Printing.A4Paper.get_Space_Item();

            c.drawLine( Printing.A4Paper.get_horizontalPadding(), ypos, Printing.A4Paper.get_pageWidth() -  Printing.A4Paper.get_horizontalPadding(), ypos, paint);
            //******************Items Table Header******************//
            paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
            ypos = ypos + Printing.A4Paper.get_Space_Item();
            int space = 0;
            // The header x steps must match the steps used for the rows in the loop, or the titles
            // drift away from their columns. The two layouts use different width sets: the plain
            // widths with ShowItemNameH and the "2" widths without it.
            if(currLang.equals("ar")) {
                // With ShowItemNameH the header has no number or name columns, because the rows
                // print the number and wrapped name on their own line above the details.
                if(GlobalClass.ShowItemNameH) {
                    //RTL
                    c.drawText(getResources().getString(R.string.type), xpos, ypos, paint);
                    space = Printing.A4Paper.get_typeField();
                    xpos = xpos - space;
                    c.drawText(getResources().getString(R.string.date), xpos, ypos, paint);
                    space = Printing.A4Paper.get_dateField();
                    xpos = xpos - space;
                    c.drawText(getResources().getString(R.string.value), xpos, ypos, paint);
                    space = (Printing.A4Paper.get_netField());
                    xpos = xpos - space;
                    c.drawText(getResources().getString(R.string.notes), xpos, ypos, paint);
                } else {
                    c.drawText(getResources().getString(R.string.num), xpos, ypos, paint);
                    space = Printing.A4Paper.get_noField2();
                    xpos = xpos - space;
                    c.drawText(getResources().getString(R.string.name), xpos, ypos, paint);
                    space = Printing.A4Paper.get_nameField2();
                    xpos = xpos - space;
                    c.drawText(getResources().getString(R.string.type), xpos, ypos, paint);
                    space = Printing.A4Paper.get_typeField2();
                    xpos = xpos - space;
                    c.drawText(getResources().getString(R.string.date), xpos, ypos, paint);
                    space = Printing.A4Paper.get_dateField2();
                    xpos = xpos - space;
                    c.drawText(getResources().getString(R.string.net), xpos, ypos, paint);
                    space = Printing.A4Paper.get_netField2();
                    // The extra 50 px before the notes column matches the 50 the multi-currency
                    // rows add after the value, which leaves room for the currency name.
                    if (GlobalClass.TransactionByMultiCurrency) {
                        xpos = xpos - space -50;
                    } else {
                        xpos = xpos - space;
                    }
                    c.drawText(getResources().getString(R.string.notes), xpos, ypos, paint);
                }
            } else {
                if(GlobalClass.ShowItemNameH) {
                    c.drawText(getResources().getString(R.string.type), xpos, ypos, paint);
                    space = Printing.A4Paper.get_typeField();
                    xpos = xpos + space;
                    c.drawText(getResources().getString(R.string.date), xpos, ypos, paint);
                    space = Printing.A4Paper.get_dateField();
                    xpos = xpos + space;
                    c.drawText(getResources().getString(R.string.value), xpos, ypos, paint);
                    space = Printing.A4Paper.get_netField();
                    xpos = xpos + space;
                    c.drawText(getResources().getString(R.string.notes), xpos, ypos, paint);
                } else {
                    c.drawText(getResources().getString(R.string.num), xpos, ypos, paint);
                    space = Printing.A4Paper.get_noField2();
                    xpos = xpos + space;
                    c.drawText(getResources().getString(R.string.name), xpos, ypos, paint);
                    space = Printing.A4Paper.get_nameField2();
                    xpos = xpos + space;
                    c.drawText(getResources().getString(R.string.type), xpos, ypos, paint);
                    space = Printing.A4Paper.get_typeField2();
                    xpos = xpos + space;
                    c.drawText(getResources().getString(R.string.date), xpos, ypos, paint);
                    space = Printing.A4Paper.get_dateField2();
                    xpos = xpos + space;
                    c.drawText(getResources().getString(R.string.net), xpos, ypos, paint);
                    space = Printing.A4Paper.get_netField2();
                    if (GlobalClass.TransactionByMultiCurrency) {
                        xpos = xpos + space + 50;
                    } else {
                        xpos = xpos + space;
                    }
                    c.drawText(getResources().getString(R.string.notes), xpos, ypos, paint);
                }

            }

            paint.setStrokeWidth(3);
            ypos = ypos + Printing.A4Paper.get_underLine();
            c.drawLine( Printing.A4Paper.get_horizontalPadding(), ypos, Printing.A4Paper.get_pageWidth() -  Printing.A4Paper.get_horizontalPadding(), ypos, paint);


            // Each entry is read by the keys Number, Name, Type, Date (parsed as yyyy-MM-dd),
            // Value (may contain thousands commas), CurrencyGuid and Notes. Any exception in this
            // loop skips the totals and the crop.
            for (int i = 0; i < DistributorPaymentsFragment.OneLstForAllEntries.size(); i++) {
                HashMap<String,String> item=DistributorPaymentsFragment.OneLstForAllEntries.get(i);
                ypos=ypos+ Printing.A4Paper.get_Space_Item();
                String ItemName="";
                int h=0;
                // There are four variants here (Arabic or not, with or without ShowItemNameH). A
                // column change has to be repeated in each one and in the header above.
                if (currLang.equals("ar")) {
                    //RTL
                    if (!GlobalClass.ShowItemNameH) {
                        // xpos is reset to the starting edge on every row because the previous row
                        // left it at the notes column.
                        xpos = Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding();
                        c.drawText(GlobalClass.convertToHindi(item.get("Number")), xpos, ypos, paint);
                        xpos = xpos - Printing.A4Paper.get_noField2();
                        int ny=ypos;
                        String key = item.get("Name");
                        ItemName = key;
                        String[] arr = ItemName.split(" ");
                        GlobalClass g = new GlobalClass();
                        // The y that Methodsub returns is kept as ny and later decides the row
                        // height, so long names push the next row down.
                        ny = g.Methodsub(14, xpos, ypos, c, arr, paint,Printing.A4Paper.get_Space_Item());
                        xpos = xpos - Printing.A4Paper.get_nameField2();
                        c.drawText(item.get("Type"), xpos, ypos, paint);
                        xpos = xpos - Printing.A4Paper.get_typeField2();
                        if(GlobalClass.Show_Indian_Numbers){
                            c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate(item.get("Date"),"yyyy-MM-dd"), 1), xpos, ypos, paint);
                        } else {
                            c.drawText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(item.get("Date"),"yyyy-MM-dd"),"dd-MM-yyyy"), xpos, ypos, paint);
                        }
                        xpos = xpos - Printing.A4Paper.get_dateField2();
                        int mn = 0;
                        if (GlobalClass.TransactionByMultiCurrency) {
                            String key5 = item.get("CurrencyGuid");
                            Currency t = Currency.Get(DistributorBillsAndPaymentsActivity.this,key5);
                            String netcurrency= t.getName();
                            // Currency names longer than 9 characters (12 in the ShowItemNameH
                            // layout) are passed to Methodsub beside the value instead of being
                            // appended to it. The y it returns is kept in mn so the row height
                            // covers them as well.
                            if (netcurrency.length()> 9) {
                                c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                        Double.parseDouble(
                                                String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(item.get("Value").replace(",", "")))))), xpos, ypos, paint);
                                arr = netcurrency.split(" ");
                                g = new GlobalClass();
                                mn = g.Methodsub(9, xpos - Printing.A4Paper.get_totalFieldForDetailWay() - 10, ypos, c, arr, paint,Printing.A4Paper.get_Space_Item());
                            } else {
                                String key4 = item.get("CurrencyGuid");
                                Currency t3 = Currency.Get(DistributorBillsAndPaymentsActivity.this,key4);
                                c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                        Double.parseDouble(
                                                String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(item.get("Value").replace(",", "")))))) + " " +
                                        t3.getName(), xpos, ypos, paint);
                            }
                            // The extra 50 matches the header offset in multi-currency mode,
                            // keeping the notes under their title.
                            xpos = xpos - Printing.A4Paper.get_netField2() - 50;
                        } else {
                            c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                    Double.parseDouble(
                                            String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f",
                                                    Double.parseDouble(item.get("Value").replace(",", "")))))) + "  "
                                    , xpos, ypos, paint);
                            xpos = xpos - Printing.A4Paper.get_netField2();
                        }
                        c.drawText(item.get("Notes"), xpos, ypos, paint);

                        // The row ends at the lower of the wrapped name (ny) and the wrapped
                        // currency name (mn). mn stays 0 when the currency was not wrapped, so ny
                        // decides.
                        h = mn>ny?mn:ny;
                        // In this layout the details share the first line with the number. The
                        // separator's y is taken from the wrapped bottom minus one item spacing,
                        // plus the underline gap.
                        h= h-Printing.A4Paper.get_Space_Item() + Printing.A4Paper.get_underLine();
                    } else {
                        xpos = Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding();
                        c.drawText(GlobalClass.convertToHindi(item.get("Number")), xpos, ypos, paint);
                        int ny=ypos;
                        String key = item.get("Name");
                        String[] arr=null;
                        // Name may be null in this layout. When it is, ny stays at ypos and the
                        // details are drawn on the number's line.
                        if (key!=null)
                        {
                            ItemName = key;
                            arr = ItemName.split(" ");
                            GlobalClass g = new GlobalClass();
                            ny = g.Methodsub(60, xpos-Printing.A4Paper.get_noField2(), ypos, c, arr, paint,Printing.A4Paper.get_Space_Item());
                        }
                        // The details are drawn at ny, the y returned for the name, so they sit
                        // under the number and name. xpos is still at the number column because
                        // the name was drawn at an offset without moving xpos.
                        c.drawText(item.get("Type"), xpos, ny, paint);
                        // The plain field widths are used here, matching the ShowItemNameH header.
                        // Without ShowItemNameH the "2" widths are used.
                        xpos = xpos - Printing.A4Paper.get_typeField();
                        // With Show_Indian_Numbers the date goes through convertToHindi. Otherwise
                        // it is reformatted from yyyy-MM-dd to dd-MM-yyyy.
                        if(GlobalClass.Show_Indian_Numbers){
                            c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate(item.get("Date"),"yyyy-MM-dd"), 1), xpos, ny, paint);
                        } else {
                            c.drawText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(item.get("Date"),"yyyy-MM-dd"),"dd-MM-yyyy"), xpos, ny, paint);
                        }
                        xpos = xpos - Printing.A4Paper.get_dateField();
                        int mn = 0;
                        if (GlobalClass.TransactionByMultiCurrency) {
                            String key5 = item.get("CurrencyGuid");
                            Currency t = Currency.Get(DistributorBillsAndPaymentsActivity.this,key5);
                            String netcurrency= t.getName();
                            if (netcurrency.length() > 12) {
                                c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                        Double.parseDouble(
                                                String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(item.get("Value").replace(",", ""))))))
                                        , xpos, ny, paint);
                                arr = netcurrency.split(" ");
                                GlobalClass g = new GlobalClass();
                                mn = g.Methodsub(12, xpos - Printing.A4Paper.get_totalFieldForDetailWay() - 50, ny, c, arr, paint,Printing.A4Paper.get_Space_Item());
                            } else {
                                String key4 = item.get("CurrencyGuid");
                                Currency t3 = Currency.Get(DistributorBillsAndPaymentsActivity.this,key4);
                                c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                        Double.parseDouble(
                                                String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(item.get("Value").replace(",", ""))))))
                                        + " " + t3.getName(), xpos, ny, paint);
                            }
                        } else {
                            c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                    Double.parseDouble(
                                            String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(item.get("Value").replace(",", ""))))))
                                    , xpos, ny, paint);
                        }
                        xpos = xpos - Printing.A4Paper.get_netField();
                        c.drawText(item.get("Notes"), xpos, ny, paint);
                        h = mn>ny?mn:ny;
                        // Here the separator sits one underline gap below the details line,
                        // because the details already start at ny.
                        h=h+Printing.A4Paper.get_underLine();
                    }
                } else if (!GlobalClass.ShowItemNameH) {
                    xpos = Printing.A4Paper.get_horizontalPadding();
                    c.drawText(GlobalClass.convertToHindi(item.get("Number")), xpos, ypos, paint);
                    xpos = xpos + Printing.A4Paper.get_noField2();
                    int ny=ypos;
                    String key = item.get("Name");
                    ItemName = key;
                    String[] arr = ItemName.split(" ");
                    GlobalClass g = new GlobalClass();
                    ny = g.Methodsub(14, xpos, ypos, c, arr, paint,Printing.A4Paper.get_Space_Item());
                    xpos = xpos + Printing.A4Paper.get_nameField2();
                    c.drawText(item.get("Type"), xpos, ypos, paint);
                    xpos = xpos + Printing.A4Paper.get_typeField2();
                    if(GlobalClass.Show_Indian_Numbers){
                        c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate(item.get("Date"),"yyyy-MM-dd"), 1), xpos, ypos, paint);
                    } else {
                        c.drawText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(item.get("Date"),"yyyy-MM-dd"),"dd-MM-yyyy"), xpos, ypos, paint);
                    }
                    xpos = xpos + Printing.A4Paper.get_dateField2();
                    int mn = 0;
                    if (GlobalClass.TransactionByMultiCurrency) {
                        String key5 = item.get("CurrencyGuid");
                        Currency t = Currency.Get(DistributorBillsAndPaymentsActivity.this,key5);
                        String netcurrency= t.getName();
                        if (netcurrency.length()> 9) {
                            c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                    Double.parseDouble(
                                            String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(item.get("Value").replace(",", "")))))), xpos, ypos, paint);
                            arr = netcurrency.split(" ");
                            g = new GlobalClass();
                            mn = g.Methodsub(9, xpos + Printing.A4Paper.get_totalFieldForDetailWay() + 10, ypos, c, arr, paint,Printing.A4Paper.get_Space_Item());
                        } else {
                            String key4 = item.get("CurrencyGuid");
                            Currency t3 = Currency.Get(DistributorBillsAndPaymentsActivity.this,key4);
                            c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                    Double.parseDouble(
                                            String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(item.get("Value").replace(",", "")))))) + " " +
                                    t3.getName(), xpos, ypos, paint);
                        }
                        xpos = xpos + Printing.A4Paper.get_netField2() + 50;
                    } else {
                        c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                Double.parseDouble(
                                        String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f",
                                                Double.parseDouble(item.get("Value").replace(",", ""))))))
                                , xpos, ypos, paint);
                        xpos = xpos + Printing.A4Paper.get_netField2();
                    }
                    c.drawText(item.get("Notes"), xpos, ypos, paint);

                    h = mn>ny?mn:ny;
                    h= h-Printing.A4Paper.get_Space_Item() + Printing.A4Paper.get_underLine();
                } else {
                    xpos = Printing.A4Paper.get_horizontalPadding();
                    c.drawText(GlobalClass.convertToHindi(item.get("Number")), xpos, ypos, paint);
                    int ny=ypos;
                    String key = item.get("Name");
                    ItemName = key;
                    String[] arr = ItemName.split(" ");
                    GlobalClass g = new GlobalClass();
                    ny = g.Methodsub(60, xpos+Printing.A4Paper.get_noField2(), ypos, c, arr, paint,Printing.A4Paper.get_Space_Item());
                    c.drawText(item.get("Type"), xpos, ny, paint);
                    xpos = xpos + Printing.A4Paper.get_typeField();
                    if(GlobalClass.Show_Indian_Numbers){
                        c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate(item.get("Date"),"yyyy-MM-dd"), 1), xpos, ny, paint);
                    } else {
                        c.drawText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(item.get("Date"),"yyyy-MM-dd"),"dd-MM-yyyy"), xpos, ny, paint);
                    }
                    xpos = xpos + Printing.A4Paper.get_dateField();
                    int mn = 0;
                    if (GlobalClass.TransactionByMultiCurrency) {
                        String key5 = item.get("CurrencyGuid");
                        Currency t = Currency.Get(DistributorBillsAndPaymentsActivity.this,key5);
                        String netcurrency= t.getName();
                        if (netcurrency.length() > 12) {
                            c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                    Double.parseDouble(
                                            String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(item.get("Value").replace(",", ""))))))
                                    , xpos, ny, paint);
                            arr = netcurrency.split(" ");
                            g = new GlobalClass();
                            mn = g.Methodsub(12, xpos + Printing.A4Paper.get_totalFieldForDetailWay() + 50, ny, c, arr, paint,Printing.A4Paper.get_Space_Item());
                        } else {
                            String key4 = item.get("CurrencyGuid");
                            Currency t3 = Currency.Get(DistributorBillsAndPaymentsActivity.this,key4);
                            c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                    Double.parseDouble(
                                            String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(item.get("Value").replace(",", ""))))))
                                            + " " + t3.getName(), xpos, ny, paint);
                        }
                    } else {
                        c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                Double.parseDouble(
                                        String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(item.get("Value").replace(",", ""))))))
                                        , xpos, ny, paint);
                    }
                    xpos = xpos + Printing.A4Paper.get_netField2();
                    c.drawText(item.get("Notes"), xpos, ny, paint);
                    h = mn>ny?mn:ny;
                    h=h+Printing.A4Paper.get_underLine();
                }
                // The next row starts from this row's separator, so a tall wrapped cell never
                // overlaps the following entry.
                ypos=h;
                paint.setStrokeWidth(3);
                c.drawLine(Printing.A4Paper.get_horizontalPadding(), ypos, Printing.A4Paper.get_pageWidth() -  Printing.A4Paper.get_horizontalPadding(), ypos, paint);
            }
            paint.setTextSize(Printing.A4Paper.get_textSizeMidume());
            // The large text size is used as the line step for the totals block.
            ypos=ypos+ Printing.A4Paper.get_textSizeLarge();
            xpos = Printing.A4Paper.get_horizontalPadding();
            if(currLang.equals("ar")) {
                xpos =  Printing.A4Paper.get_pageWidth() -  Printing.A4Paper.get_horizontalPadding();
            }

            // In multi-currency mode there is one "received" line for each currency that has an
            // entry in TotalRecived, in the order GetCurrenciesList returns them.
            if(GlobalClass.TransactionByMultiCurrency) {
                int countCurrenciesPaid = 0;
                for( Currency curr : Currency.GetCurrenciesList(DistributorBillsAndPaymentsActivity.this)){
                    if(DistributorPaymentsFragment.TotalRecived.containsKey(curr.Guid)){
                        countCurrenciesPaid++;
                        c.drawText(getResources().getString(R.string.received) + ": " + GlobalClass.convertToHindi(
                                        GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(
                                                GlobalClass.PriceDecimalFormat.format(DistributorPaymentsFragment.TotalRecived.get(curr.Guid))
                                                        .replace(",",""))))
                                        + "   " + Currency.Get(DistributorBillsAndPaymentsActivity.this,curr.Guid).getName(),
                                xpos, ypos, paint);
                        ypos=ypos+ Printing.A4Paper.get_textSizeLarge();
                    }
                }
                // The combined total in the default currency is printed only when more than one
                // currency was received. With a single currency, its own line already is the
                // total.
                if(countCurrenciesPaid>1) {
                    c.drawLine( Printing.A4Paper.get_horizontalPadding(), ypos, Printing.A4Paper.get_pageWidth() -  Printing.A4Paper.get_horizontalPadding(), ypos, paint);
                    ypos = ypos + Printing.A4Paper.get_textSizeLarge();
                    c.drawText(getResources().getString(R.string.receivedTotal) + ": " + GlobalClass.convertToHindi(GlobalClass.PriceDecimalFormat.format(DistributorPaymentsFragment.TotalRecived_DefaultCurrency))
                                    + "   " + Currency.GetDefaultCurrency(DistributorBillsAndPaymentsActivity.this).getName(),
                            xpos, ypos , paint);
                    ypos=ypos+ Printing.A4Paper.get_textSizeLarge();
                }
            } else {
                // In single-currency mode the total is always printed in the default currency,
                // even when it is zero.
                c.drawText(getResources().getString(R.string.received) + ": " + GlobalClass.convertToHindi(
                                GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(
                                GlobalClass.PriceDecimalFormat.format(DistributorPaymentsFragment.TotalRecived_DefaultCurrency)
                                        .replace(",",""))))
                                + "   " + Currency.GetDefaultCurrency(DistributorBillsAndPaymentsActivity.this).getName(),
                        xpos, ypos , paint);
            }
            ypos=ypos+ Printing.A4Paper.get_textSizeForLines();
            // The crop keeps the used height plus the vertical padding. If that exceeds the
            // allocated page height, Bitmap.createBitmap throws IllegalArgumentException, and the
            // catch returns the uncropped page.
            Bitmap cropedImage = Bitmap.createBitmap(b, 0, 0, b.getWidth(), ypos + Printing.A4Paper.get_verticalPadding());
            return cropedImage;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();

        }
        // Reached only after an exception. The page keeps its full maximum height and holds
        // whatever was drawn before the failure.
        return b;
    }
}
