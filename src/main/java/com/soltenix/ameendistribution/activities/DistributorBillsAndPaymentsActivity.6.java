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
import com.soltenix.ameendistribution.printing.Printing;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DistributorBillsAndPaymentsActivity  extends FragmentActivity {

    /**
     * Draws the bills report onto one A4-wide bitmap as tall as the longest page allowed, then
     * crops it to the height actually used. If anything throws, the error is reported and the
     * bitmap is returned as drawn so far, uncropped at full height.
     */
    public Bitmap ExportInBillToBitmap() {
        String lang ;
        Bitmap a4_bitmap = Bitmap.createBitmap(Printing.A4Paper.get_pageWidth(), Printing.A4Paper.get_maxPaperHigh(), Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(a4_bitmap);
        bitmapCanvas.drawColor(Color.WHITE);
        Typeface roboto = Typeface.createFromAsset(
                getAssets(), "fonts/tahoma.ttf");
        roboto = Typeface.create(roboto, Typeface.NORMAL);
        Paint paint = new Paint();
        paint.setTypeface(roboto);
        paint.setStrokeWidth(3);

        // Only the exact language code "ar" switches to the right-to-left layout. All other
        // languages lay columns out from the left padding.
        lang = Locale.getDefault().getLanguage();


        try {


            int inlineHeight = 0;
            // The logo is drawn only when the "logo" preference is non-empty. If decoding or
            // drawing fails, the error is reported and inlineHeight stays 0, so the title starts
            // at the top of the page.
            if (PreferenceManager.getDefaultSharedPreferences(this).getString("logo", "").length() > 0) {
                try {
                    String ImageString = GlobalClass.SharedPreferences.getString("logo_bitmap", "");
                    Bitmap bmp = GlobalClass.decodeBase64(ImageString);
                    int logoHeight = bmp.getHeight();
                    int pageWidth = bmp.getWidth();

                    // center the logo horizontally
                    int leftMargin = (Printing.A4Paper.get_pageWidth() - pageWidth) / 2;
                    int topMargin = Printing.A4Paper.get_horizontalPadding();
                    if (lang.equals("ar")) {
                        bitmapCanvas.drawBitmap(bmp, leftMargin, topMargin, paint);
                    } else {
                        bitmapCanvas.drawBitmap(bmp, leftMargin, topMargin, paint);
                    }
                    // The title baseline below is measured from this height, which pushes it under
                    // the logo.
                    inlineHeight += logoHeight;
                } catch (Exception e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                    e.printStackTrace();
                }
            }

            String temp = GlobalClass.CustomCompanyName;
            paint.setTextAlign(Paint.Align.CENTER);
            // With CENTER alignment, x at half the page width centers the company name.
            int x = Printing.A4Paper.get_pageWidth() / 2;
            paint.setTextSize(Printing.A4Paper.get_textSizeMidume());
            int y = inlineHeight + Printing.A4Paper.get_newLineForTitle();
            bitmapCanvas.drawText(temp, x, y, paint);

            paint.setTextAlign(Paint.Align.CENTER);
            int xDetails = 0;

            // xDetails is the anchor of the current column. In Arabic it starts at the right
            // padding with right-aligned text and moves left by each column width. Otherwise it
            // starts at the left padding and moves right.
            if (lang.equals("ar")) {
                paint.setTextAlign(Paint.Align.RIGHT);
                xDetails = Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding();

            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                xDetails = Printing.A4Paper.get_horizontalPadding();

            }


            paint.setTextSize(Printing.A4Paper.get_textSizeMidume());

            y += Printing.A4Paper.get_newLineForHeader();
            /////////////////////////////////////////////////////////////////////////
            if (GlobalClass.Distributor_2 != null) {
                // The distributor line is drawn only when one is set, but y still advances
                // afterwards, so its line stays blank otherwise.
                String Customername = GlobalClass.Distributor_2.getName();
                temp = getResources().getString(R.string.distributor) + ": " + Customername;

                bitmapCanvas.drawText(temp, xDetails, y, paint);
            }
            y += Printing.A4Paper.get_newLineForHeader();
            // This is the print time, not any bill's date.
            temp = getResources().getString(R.string.date)+ ": "+GlobalClass.convertToHindi((new Date()), 1);
            bitmapCanvas.drawText(temp, xDetails, y, paint);

            paint.setTextSize(Printing.A4Paper.get_textSizeForLines());
            y +=Printing.A4Paper.get_newLineForHeader();
            // This is a full-width rule between the padding on both sides, separating the page
            // header from the table.
            bitmapCanvas.drawLine(Printing.A4Paper.get_horizontalPadding(), y, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), y, paint);
            ///////////////////////////////////////////////////////////////////////
            paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
            y += Printing.A4Paper.get_Space_Item();

            if (lang.equals("ar")) {
                //Field Names
                if (GlobalClass.ShowItemNameH) {
                    // With ShowItemNameH the header has four columns sized by the plain *Field
                    // widths. Without it there are six columns sized by the *Field2 widths. The
                    // rows below must step by the same widths or they drift from their headers.
                    temp =  getResources().getString(R.string.type);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                    xDetails -= Printing.A4Paper.get_typeField();

                    temp = getResources().getString(R.string.date);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                    xDetails -= Printing.A4Paper.get_dateField();

                    temp =getResources().getString(R.string.net);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                    xDetails -= Printing.A4Paper.get_netField();

                    temp =getResources().getString(R.string.notes);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                } else {
                    temp =  getResources().getString(R.string.num);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);

                    xDetails -= Printing.A4Paper.get_noField2();
                    temp = getResources().getString(R.string.name);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                    xDetails -= Printing.A4Paper.get_nameField2();

                    temp =  getResources().getString(R.string.type);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                    xDetails -= Printing.A4Paper.get_typeField2();
                    temp = getResources().getString(R.string.date);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                    xDetails -= Printing.A4Paper.get_dateField2();

                    temp =getResources().getString(R.string.net);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                    xDetails -= Printing.A4Paper.get_netField2();

                    temp =getResources().getString(R.string.notes);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                }
                //underline
                paint.setStrokeWidth(3);
                // The column headers get one underline, and after that every row draws its own
                // separator.
                y += Printing.A4Paper.get_underLine();

                bitmapCanvas.drawLine(Printing.A4Paper.get_horizontalPadding(), y, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), y, paint);
                /////////////Field Details

                paint.setTextSize(Printing.A4Paper.get_textSizeSmall());

                HashMap<String, String> BillItemPrint;
                for (int j = 0; j < DistributorInBillsFragment.printingBillList.size(); j++) {
                    BillItemPrint = DistributorInBillsFragment.printingBillList.get(j);
                    // Each row starts back at the right edge, because the previous row left
                    // xDetails at its last column.
                    xDetails = Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding();

                    y += Printing.A4Paper.get_Space_Item();

                    if (!GlobalClass.ShowItemNameH) {
                        temp = GlobalClass.convertToHindi(BillItemPrint.get("Number"));
                        bitmapCanvas.drawText(temp, xDetails, y, paint);

                        xDetails -= Printing.A4Paper.get_noField2();
                        // The customer name is split on single spaces so Methodsub can wrap it
                        // word by word. Repeated spaces give empty words.
                        String[] namerFoamt = BillItemPrint.get("CustomerName").split(" ");
                        GlobalClass global = new GlobalClass();
                        // draws the customer name word-wrapped and returns the y of its last line
                        int nameBottom = global.Methodsub(14, xDetails, y, bitmapCanvas, namerFoamt, paint, Printing.A4Paper.get_Space_Item());

                        xDetails -= Printing.A4Paper.get_nameField2();
                        // Item names longer than 19 characters keep only their first 19, so a
                        // 23-character name prints 19 characters. A missing "Name", "Net", "Date"
                        // or "CustomerName" key throws, and the outer catch ends the page at that
                        // row.
                        temp = (BillItemPrint.get("Name").length() > 19) ? BillItemPrint.get("Name").substring(0, 19) : BillItemPrint.get("Name");
                        bitmapCanvas.drawText(temp, xDetails, y, paint);

                        xDetails -= Printing.A4Paper.get_typeField2();
                        if (GlobalClass.Show_Indian_Numbers) {
                            // Dates in the list must be "yyyy-MM-dd". Without Indian numbers they
                            // are reprinted as "dd-MM-yyyy".
                            temp = GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate(BillItemPrint.get("Date"),"yyyy-MM-dd"), 1);
                            bitmapCanvas.drawText(temp, xDetails, y, paint);
                        } else {
                            temp = GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(BillItemPrint.get("Date"),"yyyy-MM-dd"), "dd-MM-yyyy");
                            bitmapCanvas.drawText(temp, xDetails, y, paint);
                        }

                        xDetails -= Printing.A4Paper.get_dateField2();
                        // Commas are stripped before parsing, so a Net of "1,234.567" becomes
                        // 1234.567. With DeciamlFormatNumber = 2 it is rounded half-up to
                        // "1234.57" and parsed again. Locale.ENGLISH keeps the dot as the
                        // separator for that second parse whatever the device language is.
                        temp = GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(BillItemPrint.get("Net").replace(",", ""))))));
                        bitmapCanvas.drawText(temp, xDetails, y, paint);

                        xDetails -= Printing.A4Paper.get_netField2();
                        temp = BillItemPrint.get("Notes");
                        bitmapCanvas.drawText(temp, xDetails, y, paint);

                        // The next loop pass adds Space_Item first, so the next row's baseline is
                        // nameBottom + underLine. For example, nameBottom 500, Space_Item 30,
                        // underLine 10 puts this separator at 480 and the next baseline at 510.
                        y = nameBottom - Printing.A4Paper.get_Space_Item();
                        y += Printing.A4Paper.get_underLine();

                    } else {
                        temp = GlobalClass.convertToHindi(BillItemPrint.get("Number"));
                        bitmapCanvas.drawText(temp, xDetails, y, paint);

                        String[] namerFoamt = BillItemPrint.get("CustomerName").split(" ");
                        // draws the customer name word-wrapped and returns the y of its last line
                        int nameBottom = GlobalClass.Methodsub(60, xDetails - Printing.A4Paper.get_noField2(), y, bitmapCanvas, namerFoamt, paint, Printing.A4Paper.get_Space_Item());
                        temp = (BillItemPrint.get("Name").length() > 19) ? BillItemPrint.get("Name").substring(0, 19) : BillItemPrint.get("Name");
                        bitmapCanvas.drawText(temp, xDetails, nameBottom, paint);

                        xDetails -= Printing.A4Paper.get_typeField();
                        if (GlobalClass.Show_Indian_Numbers) {
                            temp = GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate(BillItemPrint.get("Date"),"yyyy-MM-dd"), 1);
                            bitmapCanvas.drawText(temp, xDetails, nameBottom, paint);
                        } else {
                            temp = GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(BillItemPrint.get("Date"),"yyyy-MM-dd"), "dd-MM-yyyy");
                            bitmapCanvas.drawText(temp, xDetails, nameBottom, paint);
                        }

                        xDetails -= Printing.A4Paper.get_dateField();
                        temp = GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(BillItemPrint.get("Net").replace(",","")))))) ;
                        bitmapCanvas.drawText(temp, xDetails, nameBottom, paint);

                        xDetails -= Printing.A4Paper.get_netField();
                        temp = BillItemPrint.get("Notes");
                        bitmapCanvas.drawText(temp, xDetails, nameBottom, paint);

                        // Here the separator sits underLine below the last name line, and the next
                        // row starts one more Space_Item lower. For example, 500 + 10 puts the
                        // line at 510 and the next baseline at 540.
                        y = nameBottom + Printing.A4Paper.get_underLine();
                    }


                    paint.setStrokeWidth(3);
                    // This is a full-width separator drawn after every row, at the y the row
                    // branch left behind.
                    bitmapCanvas.drawLine(Printing.A4Paper.get_horizontalPadding(), y, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), y, paint);
                }

            } else {
                if (GlobalClass.ShowItemNameH) {
                    //field header
                    temp =  getResources().getString(R.string.type);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                    xDetails += Printing.A4Paper.get_typeField();
                    temp = getResources().getString(R.string.date);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                    xDetails += Printing.A4Paper.get_dateField();
                    temp =getResources().getString(R.string.net);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                    xDetails += Printing.A4Paper.get_netField();

                    temp =getResources().getString(R.string.note);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);

                } else {
                    //field header

                    temp =  getResources().getString(R.string.num);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);

                    xDetails += Printing.A4Paper.get_noField2();
                    temp = getResources().getString(R.string.name);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                    xDetails += Printing.A4Paper.get_nameField2();

                    temp =  getResources().getString(R.string.type);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                    xDetails += Printing.A4Paper.get_typeField2();
                    temp = getResources().getString(R.string.date);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                    xDetails += Printing.A4Paper.get_dateField2();

                    temp =getResources().getString(R.string.net);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                    xDetails += Printing.A4Paper.get_netField2();

                    temp =getResources().getString(R.string.notes);
                    bitmapCanvas.drawText(temp, xDetails, y, paint);
                }
                //end field header
                paint.setStrokeWidth(3);
                paint.setTextSize(Printing.A4Paper.get_textSizeForLines());

                y = y + Printing.A4Paper.get_underLine();
                paint.setStrokeWidth(3);
                bitmapCanvas.drawLine(Printing.A4Paper.get_horizontalPadding(), y, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), y, paint);
                paint.setTextSize(Printing.A4Paper.get_textSizeSmall());



                HashMap<String, String> BillItemPrint;
                for (int j = 0; j < DistributorBillsFragment.printingBillList.size(); j++) {
                    BillItemPrint = DistributorBillsFragment.printingBillList.get(j);

                    //fields

                    xDetails = Printing.A4Paper.get_horizontalPadding();
                    y += Printing.A4Paper.get_Space_Item();

                    if (!GlobalClass.ShowItemNameH) {
                        temp = GlobalClass.convertToHindi(BillItemPrint.get("Number"));
                        bitmapCanvas.drawText(temp, xDetails, y, paint);
                        xDetails += Printing.A4Paper.get_noField2();

                        String[] namerFoamt = BillItemPrint.get("CustomerName").split(" ");
                        GlobalClass global = new GlobalClass();
                        // draws the customer name word-wrapped and returns the y of its last line
                        int nameBottom = global.Methodsub(14, xDetails, y, bitmapCanvas, namerFoamt, paint, Printing.A4Paper.get_Space_Item());
                        xDetails += Printing.A4Paper.get_nameField2();

                        temp = (BillItemPrint.get("Name").length() > 19) ? BillItemPrint.get("Name").substring(0, 19) : BillItemPrint.get("Name");
                        bitmapCanvas.drawText(temp, xDetails, y, paint);
                        xDetails += Printing.A4Paper.get_typeField2();
                        if (GlobalClass.Show_Indian_Numbers) {
                            temp = GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate(BillItemPrint.get("Date"),"yyyy-MM-dd"), 1);
                            bitmapCanvas.drawText(temp, xDetails, y, paint);
                        } else {
                            temp = GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(BillItemPrint.get("Date"),"yyyy-MM-dd"), "dd-MM-yyyy");
                            bitmapCanvas.drawText(temp, xDetails, y, paint);
                        }
                        xDetails += Printing.A4Paper.get_dateField2();

                        temp = GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(BillItemPrint.get("Net").replace(",",""))))));
                        bitmapCanvas.drawText(temp, xDetails, y, paint);
                        xDetails += Printing.A4Paper.get_netField2();

                        temp = BillItemPrint.get("Notes");
                        bitmapCanvas.drawText(temp, xDetails, y, paint);

                        y = nameBottom - Printing.A4Paper.get_Space_Item();
                        y = y + Printing.A4Paper.get_underLine();
                    } else {
                        temp = GlobalClass.convertToHindi(BillItemPrint.get("Number"));
                        bitmapCanvas.drawText(temp, xDetails, y, paint);

                        String[] namerFoamt = BillItemPrint.get("CustomerName").split(" ");
                        GlobalClass global = new GlobalClass();
                        // draws the customer name word-wrapped and returns the y of its last line
                        int nameBottom = global.Methodsub(60, Printing.A4Paper.get_noField2() + xDetails, y, bitmapCanvas, namerFoamt, paint, Printing.A4Paper.get_Space_Item());

                        temp = (BillItemPrint.get("Name").length() > 19) ? BillItemPrint.get("Name").substring(0, 19) : BillItemPrint.get("Name");
                        bitmapCanvas.drawText(temp, xDetails, nameBottom, paint);
                        xDetails += Printing.A4Paper.get_typeField();
                        if (GlobalClass.Show_Indian_Numbers) {
                            temp = GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate(BillItemPrint.get("Date"),"yyyy-MM-dd"), 1);
                            bitmapCanvas.drawText(temp, xDetails, nameBottom, paint);
                        } else {
                            temp = GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(BillItemPrint.get("Date"),"yyyy-MM-dd"), "dd-MM-yyyy");
                            bitmapCanvas.drawText(temp, xDetails, nameBottom, paint);
                        }
                        xDetails += Printing.A4Paper.get_dateField();

                        temp = GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(BillItemPrint.get("Net").replace(",",""))))));
                        bitmapCanvas.drawText(temp, xDetails, nameBottom, paint);
                        xDetails += Printing.A4Paper.get_netField();

                        temp = BillItemPrint.get("Notes");
                        bitmapCanvas.drawText(temp, xDetails, nameBottom, paint);

                        y = nameBottom + Printing.A4Paper.get_underLine();
                    }

                    //bottom lines
                    paint.setStrokeWidth(3);
                    bitmapCanvas.drawLine(Printing.A4Paper.get_horizontalPadding(), y, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), y, paint);

                }



            }

            // These totals go on one line each, using the large text size as the line spacing. The
            // anchor is reset because the table loop left xDetails at its last column.
            paint.setTextSize(Printing.A4Paper.get_textSizeLarge());
            y += Printing.A4Paper.get_textSizeLarge();
            xDetails = (lang.equals("ar")) ? (Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding()) : Printing.A4Paper.get_horizontalPadding();

            // Each total is rounded half-up to DeciamlFormatNumber decimals before printing. For
            // example, 12.345 with 2 decimals prints from 12.35.
            temp = getResources().getString(R.string.returns) + ": " + GlobalClass.convertToHindi(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", DistributorInBillsFragment.totalReturns)));
            bitmapCanvas.drawText(temp, xDetails, y, paint);
            y += Printing.A4Paper.get_textSizeLarge();

            //////Cash
            temp = getResources().getString(R.string.returns_cash) + ": " + GlobalClass.convertToHindi(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", DistributorInBillsFragment.totalCashReturn)));
            bitmapCanvas.drawText(temp, xDetails, y, paint);
            y += Printing.A4Paper.get_textSizeLarge();
            ///////

            //////Debit
            temp = getResources().getString(R.string.returns_debit) + ": " + GlobalClass.convertToHindi(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", DistributorInBillsFragment.totalReturnsDebit)));
            bitmapCanvas.drawText(temp, xDetails, y, paint);
            y += Printing.A4Paper.get_textSizeLarge();
            ///////

            //////check
            temp = getResources().getString(R.string.check_return) + ": " + GlobalClass.convertToHindi(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", DistributorInBillsFragment.totalCheckReturn)));
            bitmapCanvas.drawText(temp, xDetails, y, paint);
            y += Printing.A4Paper.get_textSizeLarge();
            ///////

            // crop the page to the drawn height
            Bitmap b = Bitmap.createBitmap(a4_bitmap, 0, 0, a4_bitmap.getWidth(), y + Printing.A4Paper.get_verticalPadding());
            a4_bitmap = b;


        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        return a4_bitmap;

    }


}
