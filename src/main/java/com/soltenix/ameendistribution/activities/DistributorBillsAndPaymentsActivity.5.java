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

public class DistributorBillsAndPaymentsActivity extends FragmentActivity {

    public Bitmap ExportBillToBitmap() {

        // Everything is drawn onto one canvas of the maximum page height and cropped at the end.
        // Anything drawn below that height is clipped.
        Bitmap bitmap = Bitmap.createBitmap(Printing.A4Paper.get_pageWidth(),Printing.A4Paper.get_maxPaperHigh(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts fully transparent, so it is filled white before anything
        // is drawn.
        canvas.drawColor(Color.WHITE);


        // The font is loaded outside the try, so a missing asset propagates to the caller instead
        // of being reported.
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/tahoma.ttf");
        tf = Typeface.create(tf, Typeface.NORMAL);
        Paint paint = new Paint();
        paint.setTypeface(tf);
        paint.setStrokeWidth(3);
        int startX, printingX;

        int startY = 0;
        // Only "ar" switches to right-to-left. That means right alignment, x anchored at the right
        // margin, and column widths subtracted instead of added.
        String Language = Locale.getDefault().getLanguage();
        try {


            // palace the image head
            String logo= PreferenceManager.getDefaultSharedPreferences(DistributorBillsAndPaymentsActivity.this).getString("logo", "");
            int logo_Height=0,logo_Width=0;
            // The logo is drawn only when the "logo" preference is non-empty, while the image
            // itself is decoded from "logo_bitmap". A failed decode is reported and skipped,
            // leaving startY at 0.
            if(logo.length()>0) {
                try {
                    Bitmap bitmap_logo = GlobalClass.decodeBase64(GlobalClass.SharedPreferences.getString("logo_bitmap", ""));
                    logo_Height = bitmap_logo.getHeight();
                    logo_Width = bitmap_logo.getWidth();
                    // Centres the logo horizontally. For example, a 1200 px page and a 400 px logo
                    // give x = 400.
                    int box_Centerx = (Printing.A4Paper.get_pageWidth() - logo_Width) / 2;
                    int y = Printing.A4Paper.get_horizontalPadding();
                    if (Language.equals("ar")) {

                        canvas.drawBitmap(bitmap_logo, (box_Centerx), (y), paint);
                    } else {
                        canvas.drawBitmap(bitmap_logo, (box_Centerx), (y), paint);
                    }
                    // Only the logo height is added, but the logo was drawn
                    // get_horizontalPadding() down. The title baseline therefore lands
                    // get_newLineForTitle() minus that padding below the logo's bottom edge.
                    startY += logo_Height;
                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                    ex.printStackTrace();
                }
            }

            // palace the company name

            paint.setTextAlign(Paint.Align.CENTER);
            int CenterX = Printing.A4Paper.get_pageWidth() / 2;
            paint.setTextSize(Printing.A4Paper.get_textSizeMidume());
            // This is the title baseline. CENTER alignment makes CenterX the midpoint of the text.
            startY += Printing.A4Paper.get_newLineForTitle();
            canvas.drawText(GlobalClass.CustomCompanyName, CenterX, startY, paint);
            //Deawing Head
			paint.setTextAlign(Paint.Align.CENTER);
            if (Language.equals("ar")) {
                paint.setTextAlign(Paint.Align.RIGHT);
                startX = Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding();
            }
            else {
                paint.setTextAlign(Paint.Align.LEFT);
                startX = Printing.A4Paper.get_horizontalPadding();
            }
            // drawing distributor name and date.

            paint.setTextSize(Printing.A4Paper.get_textSizeMidume());
            startY+=Printing.A4Paper.get_newLineForHeader();
            // With no distributor the line is skipped, but startY was already advanced, which
            // leaves a blank header line.
            if(GlobalClass.Distributor_2!=null){
                canvas.drawText(getResources().getString(R.string.distributor) + ": " + GlobalClass.Distributor_2.getName(), startX, startY, paint);
            }

            startY += Printing.A4Paper.get_newLineForHeader();
            String date = getResources().getString(R.string.date) + ": " + GlobalClass.convertToHindi(new Date(), 1);
            canvas.drawText(date, startX, startY, paint);

            paint.setTextSize(Printing.A4Paper.get_textSizeForLines());

            startY += Printing.A4Paper.get_newLineForHeader();
            // draw line.
            canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), startY, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), startY, paint);

            paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
            // deawing filed heads
            int distancefromstart;

            startY += Printing.A4Paper.get_Space_Item();
            if (Language.equals("ar")) {
                // Header columns must use the same widths, in the same order, as the rows below.
                // That means the *Field widths with four columns when ShowItemNameH is set, and
                // the *Field2 widths with six columns otherwise.
                if (GlobalClass.ShowItemNameH) {
                    distancefromstart = startX;
                    canvas.drawText(getResources().getString(R.string.type), distancefromstart, startY, paint);
                    distancefromstart -= Printing.A4Paper.get_typeField();
                    canvas.drawText(getResources().getString(R.string.date), distancefromstart, startY, paint);
                    distancefromstart -= Printing.A4Paper.get_dateField();
                    canvas.drawText(getResources().getString(R.string.net), distancefromstart, startY, paint);
                    distancefromstart -= Printing.A4Paper.get_netField();
                    canvas.drawText(getResources().getString(R.string.notes), distancefromstart, startY, paint);
                } else {
                    distancefromstart = startX;
                    canvas.drawText(getResources().getString(R.string.num), distancefromstart, startY, paint);
                    distancefromstart -= Printing.A4Paper.get_noField2();
                    canvas.drawText(getResources().getString(R.string.name), distancefromstart, startY, paint);
                    distancefromstart -= Printing.A4Paper.get_nameField2();
                    canvas.drawText(getResources().getString(R.string.type), distancefromstart, startY, paint);
                    distancefromstart -= Printing.A4Paper.get_typeField2();
                    canvas.drawText(getResources().getString(R.string.date), distancefromstart, startY, paint);
                    distancefromstart -= Printing.A4Paper.get_dateField2();
                    canvas.drawText(getResources().getString(R.string.net), distancefromstart, startY, paint);
                    distancefromstart -= Printing.A4Paper.get_netField2();
                    canvas.drawText(getResources().getString(R.string.notes), distancefromstart, startY, paint);
                }
                // diawing item information
                paint.setStrokeWidth(3);
                // The header rule sits get_underLine() below the header baseline, and each row
                // then adds get_Space_Item() before its own baseline.
                startY += Printing.A4Paper.get_underLine();
                canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), startY, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), startY, paint);

                paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
                // The rows come from DistributorBillsFragment's static list, which must be filled
                // before this is called. An empty list yields only the header and the totals.
                for (int i = 0; i < DistributorBillsFragment.printingBillList.size(); i++) {

                    HashMap hashMap = DistributorBillsFragment.printingBillList.get(i);


                    startY += Printing.A4Paper.get_Space_Item();
                    if (!GlobalClass.ShowItemNameH) {
                        distancefromstart = startX;
                        canvas.drawText(GlobalClass.convertToHindi((String) hashMap.get("Number")), distancefromstart, startY, paint);
                        distancefromstart -= Printing.A4Paper.get_noField2();
                        // A missing "CustomerName", "Name" or "Net" entry throws here or below.
                        // The outer catch then abandons the rest of the list and the totals and
                        // returns the uncropped page.
                        String[] splitName = (((String) hashMap.get("CustomerName")).split(" "));
                        // diawing the text on many lines
                        new GlobalClass();
                        int i1 = GlobalClass.Methodsub(14, distancefromstart, startY, canvas, splitName, paint, Printing.A4Paper.get_Space_Item());
                        distancefromstart -= Printing.A4Paper.get_nameField2();
                        canvas.drawText(((String) hashMap.get("Name")).length() > 19 ? ((String) hashMap.get("Name")).substring(0, 19) : (String) hashMap.get("Name"), distancefromstart, startY, paint);
                        distancefromstart -= Printing.A4Paper.get_typeField2();
                        //print date
                        if (GlobalClass.Show_Indian_Numbers)
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate((String) hashMap.get("Date"), "yyyy-MM-dd"), 1), distancefromstart, startY, paint);
                        else
                            canvas.drawText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate((String) hashMap.get("Date"), "yyyy-MM-dd"), "dd-MM-yyyy"), distancefromstart, startY, paint);

                        distancefromstart -= Printing.A4Paper.get_dateField2();
                        // print net
                        canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(((String) hashMap.get("Net")).replace(",", ""))))))), distancefromstart, startY, paint);
                        distancefromstart -= Printing.A4Paper.get_netField2();
                        //print notes
                        canvas.drawText((String) hashMap.get("Notes"), distancefromstart, startY, paint);
                        // The separator is placed from i1, not from startY, so a customer name
                        // wrapped over several lines pushes the next row down.
                        startY = i1 - Printing.A4Paper.get_Space_Item() + Printing.A4Paper.get_underLine();
                    } else {


                        distancefromstart = startX;

                        canvas.drawText(GlobalClass.convertToHindi((String) hashMap.get("Number")), distancefromstart, startY, paint);

                        String[] splitName = (((String) hashMap.get("CustomerName")).split(" "));
                        // diawing the text on many lines
                        new GlobalClass();
                        // In the four-column layout the wrapped customer name starts one number
                        // column inward from the number. The returned i1 becomes the baseline for
                        // every remaining field of the row, so those fields sit below the name
                        // block.
                        int i1 = GlobalClass.Methodsub(60, distancefromstart - Printing.A4Paper.get_noField2(), startY, canvas, splitName, paint, Printing.A4Paper.get_Space_Item());

                        // Name shares the number's x position but is drawn at i1, under it. Names
                        // longer than 19 characters are cut to 19.
                        canvas.drawText(((String) hashMap.get("Name")).length() > 19 ? ((String) hashMap.get("Name")).substring(0, 19) : (String) hashMap.get("Name"), distancefromstart, i1, paint);

                        distancefromstart -= Printing.A4Paper.get_typeField();


                        // Dates are stored as yyyy-MM-dd. With Show_Indian_Numbers they go through
                        // convertToHindi; otherwise they print as dd-MM-yyyy.
                        if (GlobalClass.Show_Indian_Numbers)
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate((String) hashMap.get("Date"), "yyyy-MM-dd"), 1),distancefromstart, i1, paint);
                        else
                            canvas.drawText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate((String) hashMap.get("Date"), "yyyy-MM-dd"), "dd-MM-yyyy"), distancefromstart,i1, paint);


                        distancefromstart -= Printing.A4Paper.get_dateField();
                        //print net
                        canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(((String) hashMap.get("Net")).replace(",", ""))))))),distancefromstart, i1, paint);
                        distancefromstart -= Printing.A4Paper.get_netField();
                        //print notes
                        canvas.drawText((String) hashMap.get("Notes"), distancefromstart, i1, paint);
                        // In the four-column layout the separator sits one underline gap below i1,
                        // the baseline of the row's fields.
                        startY = i1 + Printing.A4Paper.get_underLine();

                    }

                    paint.setStrokeWidth(3);
                    canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), startY, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), startY, paint);
                }
            } else {

                if (GlobalClass.ShowItemNameH) {
                    distancefromstart = startX;
                    canvas.drawText(getResources().getString(R.string.type), distancefromstart, startY, paint);
                    distancefromstart += Printing.A4Paper.get_typeField();
                    canvas.drawText(getResources().getString(R.string.date), distancefromstart, startY, paint);
                    distancefromstart += Printing.A4Paper.get_dateField();
                    canvas.drawText(getResources().getString(R.string.net), distancefromstart, startY, paint);
                    distancefromstart += Printing.A4Paper.get_netField();
                    canvas.drawText(getResources().getString(R.string.note), distancefromstart, startY, paint);
                } else {
                    distancefromstart = startX;
                    canvas.drawText(getResources().getString(R.string.num), distancefromstart, startY, paint);
                    distancefromstart += Printing.A4Paper.get_noField2();
                    canvas.drawText(getResources().getString(R.string.name), distancefromstart, startY, paint);
                    distancefromstart += Printing.A4Paper.get_nameField2();
                    canvas.drawText(getResources().getString(R.string.type), distancefromstart, startY, paint);
                    distancefromstart += Printing.A4Paper.get_typeField2();
                    canvas.drawText(getResources().getString(R.string.date), distancefromstart, startY, paint);
                    distancefromstart += Printing.A4Paper.get_dateField2();
                    canvas.drawText(getResources().getString(R.string.net), distancefromstart, startY, paint);
                    distancefromstart += Printing.A4Paper.get_netField2();
                    canvas.drawText(getResources().getString(R.string.notes), distancefromstart, startY, paint);
                }

                // diawing item information
                paint.setStrokeWidth(3);
                paint.setTextSize(Printing.A4Paper.get_textSizeForLines());
                startY += Printing.A4Paper.get_underLine();
                paint.setStrokeWidth(3);
                canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), startY, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), startY, paint);

                paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
                for (int i = 0; i < DistributorBillsFragment.printingBillList.size(); i++) {
                    // The column cursor restarts at the left margin on every row, so the value
                    // left over from the header or the previous row never carries over.
                    distancefromstart = Printing.A4Paper.get_horizontalPadding();
                    HashMap hashMap = DistributorBillsFragment.printingBillList.get(i);


                    startY += Printing.A4Paper.get_Space_Item();

                    if (!GlobalClass.ShowItemNameH) {

                        canvas.drawText(GlobalClass.convertToHindi((String) hashMap.get("Number")), distancefromstart, startY, paint);
                        distancefromstart += Printing.A4Paper.get_noField2();
                        String[] splitName = (((String) hashMap.get("CustomerName")).split(" "));
                        // diawing the text on many lines
                        new GlobalClass();
                        int i1 = GlobalClass.Methodsub(14, distancefromstart, startY, canvas, splitName, paint, Printing.A4Paper.get_Space_Item());
                        distancefromstart += Printing.A4Paper.get_nameField2();
                        canvas.drawText(((String) hashMap.get("Name")).length() > 19 ? ((String) hashMap.get("Name")).substring(0, 19) : (String) hashMap.get("Name"), distancefromstart, startY, paint);
                        distancefromstart += Printing.A4Paper.get_typeField2();

                        //print date
                        if (GlobalClass.Show_Indian_Numbers)
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate((String) hashMap.get("Date"), "yyyy-MM-dd"), 1), distancefromstart, startY, paint);
                        else
                            canvas.drawText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate((String) hashMap.get("Date"), "yyyy-MM-dd"), "dd-MM-yyyy"), distancefromstart, startY, paint);

                        distancefromstart += Printing.A4Paper.get_dateField2();
                        // print net
                        canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(((String) hashMap.get("Net")).replace(",", "")))))))+"", distancefromstart, startY, paint);

                        distancefromstart += Printing.A4Paper.get_netField2();
                        //print notes
                        canvas.drawText((String) hashMap.get("Notes"), distancefromstart, startY, paint);

                        startY = i1 - Printing.A4Paper.get_Space_Item();
                        startY += Printing.A4Paper.get_underLine();
                    } else {

                        canvas.drawText(GlobalClass.convertToHindi((String) hashMap.get("Number")), distancefromstart, startY, paint);
                        String[] splitName = (((String) hashMap.get("CustomerName")).split(" "));
                        new GlobalClass();
                        int i1 = GlobalClass.Methodsub(60, Printing.A4Paper.get_noField2() + distancefromstart, startY, canvas, splitName, paint, Printing.A4Paper.get_Space_Item());
                        canvas.drawText(((String) hashMap.get("Name")).length() > 19 ? ((String) hashMap.get("Name")).substring(0, 19) : (String) hashMap.get("Name"), distancefromstart, i1, paint);
                        distancefromstart += Printing.A4Paper.get_typeField();

                        if (GlobalClass.Show_Indian_Numbers)
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate((String) hashMap.get("Date"), "yyyy-MM-dd"), 1), distancefromstart, i1, paint);
                        else
                            canvas.drawText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate((String) hashMap.get("Date"), "yyyy-MM-dd"), "dd-MM-yyyy"), distancefromstart, i1, paint);

                        distancefromstart += Printing.A4Paper.get_dateField();
                        //print net

                        canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(((String) hashMap.get("Net")).replace(",", ""))))))),distancefromstart, i1, paint);

                        distancefromstart += Printing.A4Paper.get_netField();
                        //print notes
                        canvas.drawText((String) hashMap.get("Notes"), distancefromstart, i1, paint);
                        startY = i1 + Printing.A4Paper.get_underLine();

                    }
                    paint.setStrokeWidth(3);
                    canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), startY, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), startY, paint);

                }
            }
            paint.setTextSize(Printing.A4Paper.get_textSizeLarge());
            // get_textSizeLarge() doubles as the line height for each totals line.
            startY += Printing.A4Paper.get_textSizeLarge();

            // The totals rely on the text alignment set for the header (RIGHT for Arabic, LEFT
            // otherwise), which is never reset. The anchor must therefore be the matching page
            // edge.
            printingX = Language.equals("ar") ? Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding() : Printing.A4Paper.get_horizontalPadding();
            // Totals are rounded to DeciamlFormatNumber places with the same format-then-parse
            // step, but unlike the row nets they skip DecimalNumberPrint.
            String salseText = getResources().getString(R.string.sales) + ": " + GlobalClass.convertToHindi(Double.parseDouble((String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", DistributorBillsFragment.totalSales))));
            canvas.drawText(salseText, printingX, startY, paint);
            startY += Printing.A4Paper.get_textSizeLarge();
            String cashText = getResources().getString(R.string.cash) + ": " + GlobalClass.convertToHindi(Double.parseDouble((String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", DistributorBillsFragment.totalCach))));
            canvas.drawText(cashText, printingX, startY, paint);
            startY += Printing.A4Paper.get_textSizeLarge();
            String debitText =  getResources().getString(R.string.debit1) + ": " + GlobalClass.convertToHindi(Double.parseDouble((String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", DistributorBillsFragment.totalDebit))));
            canvas.drawText(debitText, printingX, startY, paint);
            startY += Printing.A4Paper.get_textSizeLarge();
            String checkText = getResources().getString(R.string.check_sales) + ": " + GlobalClass.convertToHindi(Double.parseDouble((String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", DistributorBillsFragment.totalCheck))));
            canvas.drawText(checkText, printingX, startY, paint);
            startY += Printing.A4Paper.get_textSizeLarge();

            // Crops the page to the drawn content plus bottom padding. The height must not exceed
            // get_maxPaperHigh(). If the rows ran past it, createBitmap throws, the catch below
            // reports it, and the full-height uncropped page is returned instead.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), startY + Printing.A4Paper.get_verticalPadding());


        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return bitmap;

    }
}
