package com.soltenix.ameendistribution.activities;

import static com.soltenix.ameendistribution.printing.Printing.A4Paper;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.DistributorChequesItemsAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.ChequeType;
import com.soltenix.ameendistribution.data.Currency;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DistributorBillsAndPaymentsActivity extends FragmentActivity {

    // Draws the distributor's cheques report on an A4 page; on error the uncropped page is returned.
    public Bitmap ExportChequesToBitmap() {
        int currentheight = 0;
        // The page is allocated at the maximum paper height because the row count and wrapped
        // heights are not known in advance; it is cropped at the end.
        Bitmap bitmap = Bitmap.createBitmap(A4Paper.get_pageWidth(), A4Paper.get_maxPaperHigh(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/tahoma.ttf");
        typeface = Typeface.create(typeface,  Typeface.NORMAL);
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setStrokeWidth(3);
        String CurrentLang = Locale.getDefault().getLanguage();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DistributorBillsAndPaymentsActivity.this);
            String imageString = prefs.getString("logo", "");
            // The logo is drawn only when the "logo" preference is non-empty. If decoding or
            // drawing fails, the error is reported and the page goes on with currentheight
            // unchanged.
            if (imageString.length() > 0) {
                try {
                    Bitmap logo_bitmap = GlobalClass.decodeBase64(GlobalClass.SharedPreferences.getString("logo_bitmap", ""));
                    int height = logo_bitmap.getHeight();
                    int width = logo_bitmap.getWidth();
                    // Centers the logo horizontally. For example, a 1240-wide page and a 400-wide
                    // logo give x = 420.
                    int x = (A4Paper.get_pageWidth() - width) / 2;
                    int y = (currentheight) + A4Paper.get_horizontalPadding();

                    if(CurrentLang.equals("ar")){
                        canvas.drawBitmap(logo_bitmap, x, y, paint);
                    }
                    else {

                        canvas.drawBitmap(logo_bitmap, x, y, paint);
                    }
                    // Only the logo height is added, not the padding used as its top offset at y.
                    currentheight = currentheight + height;
                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                    ex.printStackTrace();
                }
            }
            // With CENTER alignment, x is the horizontal midpoint of the title.
            paint.setTextAlign(Paint.Align.CENTER);
            int x = (A4Paper.get_pageWidth()) / 2;
            paint.setTextSize(A4Paper.get_textSizeLarge());
            // drawText positions text by its baseline, so the height is advanced before each line
            // is drawn, not after.
            currentheight = currentheight + A4Paper.get_newLineForTitle();
            canvas.drawText(GlobalClass.CustomCompanyName, x,currentheight , paint);
            // For Arabic the text is right-aligned and x starts at the right margin. Every column
            // below then steps left by subtracting widths, and the other languages mirror this by
            // adding.
            if(CurrentLang.equals("ar"))
            {
                paint.setTextAlign(Paint.Align.RIGHT);
                x=A4Paper.get_pageWidth()- A4Paper.get_horizontalPadding();
            }
            else
            {
                paint.setTextAlign(Paint.Align.LEFT);
                x=A4Paper.get_horizontalPadding();
            }
            paint.setTextSize(A4Paper.get_textSizeMidume());
            currentheight=currentheight+A4Paper.get_newLineForHeader();
            // The line advance below runs even when there is no distributor, so a blank line is
            // left in its place.
            if(GlobalClass.Distributor_2!=null)
            {
                canvas.drawText(getResources().getString(R.string.distributor) + ": " + GlobalClass.Distributor_2.getName(), x, currentheight, paint);
            }
            currentheight=currentheight+A4Paper.get_newLineForHeader();
            canvas.drawText(getResources().getString(R.string.date) + ": " +GlobalClass.convertToHindi(new Date(),1), x, currentheight, paint);
            currentheight=currentheight+A4Paper.get_Space_Item();
            canvas.drawLine(A4Paper.get_horizontalPadding(), currentheight, A4Paper.get_pageWidth() - A4Paper.get_horizontalPadding(), currentheight, paint);
            paint.setTextSize(A4Paper.get_textSizeSmall());
            currentheight=currentheight+A4Paper.get_Space_Item();
            //print header
            ArrayList<HashMap<String, String>> lst = new DistributorChequesItemsAdapter().SortOneLstForAllCheques(new DistributorChequesItemsAdapter().GetOneLstCheques(DistributorChequesFragment.distributorChequeItemsListForAllCurrencies));
            if(CurrentLang.equals("ar"))
            {

                // With ShowItemNameH, a row is the number and wrapped name, with type, date, value
                // and notes on a line below them. The header labels only that lower line and uses
                // the non-"2" column widths.
                if(GlobalClass.ShowItemNameH) {
                    canvas.drawText(getResources().getString(R.string.type), x, currentheight, paint);
                    x = x - A4Paper.get_typeField();
                    canvas.drawText(getResources().getString(R.string.date), x, currentheight, paint);
                    x = x - A4Paper.get_dateField();
                    canvas.drawText(getResources().getString(R.string.value), x, currentheight, paint);
                    x = x - A4Paper.get_netField();
                    canvas.drawText(getResources().getString(R.string.notes), x, currentheight, paint);
                }
                else
                {
                    canvas.drawText(getResources().getString(R.string.num), x, currentheight, paint);
                    x = x - A4Paper.get_noField2();
                    canvas.drawText(getResources().getString(R.string.name), x, currentheight, paint);
                    x = x - A4Paper.get_nameField2();
                    canvas.drawText(getResources().getString(R.string.type), x, currentheight, paint);
                    x = x - A4Paper.get_typeField2();
                    canvas.drawText(getResources().getString(R.string.date), x, currentheight, paint);
                    x = x - A4Paper.get_dateField2();
                    canvas.drawText(getResources().getString(R.string.net), x, currentheight, paint);
                    x = x - A4Paper.get_netField2();
                     // The extra 50 leaves room for the currency name after the value. The rows
                     // below add the same 50 in the multi-currency case, so the Notes header stays
                     // above the Notes column.
                     if(GlobalClass.TransactionByMultiCurrency)
                        x = x-50;

                    canvas.drawText(getResources().getString(R.string.notes), x, currentheight, paint);
                }
            }
            else
            {
                if(GlobalClass.ShowItemNameH)
                {
                        canvas.drawText(getResources().getString(R.string.type), x, currentheight, paint);
                        x = x + A4Paper.get_typeField();
                        canvas.drawText(getResources().getString(R.string.date), x, currentheight, paint);
                        x = x + A4Paper.get_dateField();
                        canvas.drawText(getResources().getString(R.string.value), x, currentheight, paint);
                        x = x + A4Paper.get_netField();
                        canvas.drawText(getResources().getString(R.string.notes), x, currentheight, paint);

                }
                else
                {
                    canvas.drawText(getResources().getString(R.string.num), x, currentheight, paint);
                    x = x + A4Paper.get_noField2();
                    canvas.drawText(getResources().getString(R.string.name), x, currentheight, paint);
                    x = x + A4Paper.get_nameField2();
                    canvas.drawText(getResources().getString(R.string.type), x, currentheight, paint);
                    x = x + A4Paper.get_typeField2();
                    canvas.drawText(getResources().getString(R.string.date), x, currentheight, paint);
                    x = x + A4Paper.get_dateField2();
                    canvas.drawText(getResources().getString(R.string.net), x, currentheight, paint);
                    x = x + A4Paper.get_netField2();
                      if(GlobalClass.TransactionByMultiCurrency)
                        x = x+50;

                    canvas.drawText(getResources().getString(R.string.notes), x, currentheight, paint);
                }
            }
            paint.setStrokeWidth(3);
            currentheight=currentheight+ A4Paper.get_underLine();
            canvas.drawLine(A4Paper.get_horizontalPadding(), currentheight, A4Paper.get_pageWidth() - A4Paper.get_horizontalPadding(), currentheight, paint);
            for (int i=0;i<lst.size();i++)
            {
                HashMap<String,String> item=lst.get(i);
                // Each row starts Space_Item below the previous separator line.
                currentheight=currentheight+A4Paper.get_Space_Item();
                if(!GlobalClass.ShowItemNameH)
                {
                    if(CurrentLang.equals("ar"))
                    {
                        x=A4Paper.get_pageWidth()-A4Paper.get_horizontalPadding();
                        canvas.drawText(GlobalClass.convertToHindi(item.get("In_Number")), x, currentheight, paint);
                        x = x - A4Paper.get_noField2();
                        //multiln
                        String []Lines=item.get("Name").split(" ");
                        int CurrentHCol1;
                        CurrentHCol1=new GlobalClass().Methodsub(14,x,currentheight,canvas,Lines,paint,A4Paper.get_Space_Item());
                        x = x - A4Paper.get_nameField2();
                        canvas.drawText(ChequeType.Get(this,item.get("TypeGuid")).getName(), x, currentheight, paint);
                        x = x - A4Paper.get_typeField2();
                        if( GlobalClass.Show_Indian_Numbers)
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate(item.get("DueDate"),"yyyy-MM-dd"),1), x, currentheight, paint);
                        else
                            canvas.drawText( GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(item.get("DueDate"),"yyyy-MM-dd"),"dd-MM-yyyy"), x, currentheight, paint);

                        x = x - A4Paper.get_dateField2();
                        // Starts at 0 so that, when the currency is not wrapped, the comparison
                        // below always keeps the name column's height.
                        int CurrentHCol2=0;
                        if(GlobalClass.TransactionByMultiCurrency)
                        {
                            String CurrentCurrency = Currency.Get(this, item.get("CurrencyGuid")).getName();
                            /*if multiline*/
                            if(CurrentCurrency.length()>9)
                            {
                                // Value is read as text, grouping commas are stripped, then it is
                                // rounded to DeciamlFormatNumber places in Locale.ENGLISH so the
                                // decimal mark is always '.' and Double.parseDouble can read it
                                // back. For example "1,234.5" with 2 places becomes "1234.50",
                                // then 1234.5. A missing or non-numeric Value throws here, and the
                                // outer catch then returns the whole uncropped page.
                                canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH,"%."+GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(item.get("Value").replace(",", ""))))))), x, currentheight, paint);
                                // The wrapped currency starts totalFieldForDetailWay + 10 to the
                                // left of the value. The LTR branch mirrors this to the right.
                                CurrentHCol2=new GlobalClass().Methodsub(9,x-A4Paper.get_totalFieldForDetailWay()-10,currentheight,canvas,CurrentCurrency.split(" "),paint,A4Paper.get_Space_Item());
                            }
                            else
                            {
                                String Current = Currency.Get(this,item.get("CurrencyGuid") ).getName();
                                canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH,"%."+GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(item.get("Value").replace(",", ""))))))) + " " + Current, x, currentheight, paint);
                            }
                            x-=A4Paper.get_netField2();
                            x-=50;
                        }
                        else
                        {
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH,"%."+GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(item.get("Value").replace(",", ""))))))) + "  ", x, currentheight, paint);
                            x-=A4Paper.get_netField2();
                        }

                        // Notes text is passed to drawText as it is; a row with no "Notes" entry
                        // throws and ends drawing through the outer catch.
                        canvas.drawText(item.get("Notes"), x, currentheight, paint);
                        if(CurrentHCol2 > CurrentHCol1)
                            CurrentHCol1 = CurrentHCol2;
                        // The row ends at the taller of the name column and the wrapped currency
                        // column. The separator is drawn at this height, and the next row adds
                        // Space_Item again.
                        currentheight=CurrentHCol1-A4Paper.get_Space_Item()+A4Paper.get_underLine();
                    }
                    else
                    {
                        x=A4Paper.get_horizontalPadding();
                        canvas.drawText(GlobalClass.convertToHindi(item.get("In_Number")), x, currentheight, paint);
                        x = x + A4Paper.get_noField2();
                        //multiln
                        String []Lines=item.get("Name").split(" ");
                        int CurrentHCol1;
                        CurrentHCol1=new GlobalClass().Methodsub(14,x,currentheight,canvas,Lines,paint,A4Paper.get_Space_Item());
                        x = x + A4Paper.get_nameField2();
                        canvas.drawText(ChequeType.Get(this,item.get("TypeGuid")).getName(), x, currentheight, paint);
                        x = x + A4Paper.get_typeField2();
                        if( GlobalClass.Show_Indian_Numbers)
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate(item.get("DueDate"),"yyyy-MM-dd"),1), x, currentheight, paint);
                        else
                            canvas.drawText( GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(item.get("DueDate"),"yyyy-MM-dd"),"dd-MM-yyyy"), x, currentheight, paint);

                        x = x + A4Paper.get_dateField2();
                        int CurrentHCol2=0;
                        if(GlobalClass.TransactionByMultiCurrency)
                        {
                            String CurrentCurrency = Currency.Get(this, item.get("CurrencyGuid")).getName();
                            /*if multiline*/
                            if(CurrentCurrency.length()>9)
                            {
                                canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH,"%."+GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(item.get("Value").replace(",", ""))))))), x, currentheight, paint);
                                CurrentHCol2=new GlobalClass().Methodsub(9,A4Paper.get_totalFieldForDetailWay()+x+10,currentheight,canvas,CurrentCurrency.split(" "),paint,A4Paper.get_Space_Item());
                                x+=A4Paper.get_netField2();
                                x+=50;
                            }
                            else
                            {
                                String Current = Currency.Get(this,item.get("CurrencyGuid") ).getName();
                                canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH,"%."+GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(item.get("Value").replace(",", ""))))))) + " " + Current, x, currentheight, paint);
                                x+=A4Paper.get_netField2();
                                x+=50;
                            }

                        }
                        else
                        {
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH,"%."+GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(item.get("Value").replace(",", ""))))))), x, currentheight, paint);
                            x+=A4Paper.get_netField2();
                        }

                        canvas.drawText(item.get("Notes"), x, currentheight, paint);
                        if(CurrentHCol2 > CurrentHCol1)
                            CurrentHCol1 = CurrentHCol2;
                        currentheight=CurrentHCol1-A4Paper.get_Space_Item()+A4Paper.get_underLine();
                    }
                }
                else
                {
                    if(!CurrentLang.equals("ar"))
                    {
                        x=A4Paper.get_horizontalPadding();
                        canvas.drawText(GlobalClass.convertToHindi(item.get("In_Number")), x, currentheight, paint);
                        //multiln
                        String[] Lines = item.get("Name").split(" ");
                        int CurrentHCol1;
                        CurrentHCol1 = new GlobalClass().Methodsub(60,A4Paper.get_noField2()+ x, currentheight, canvas, Lines, paint, A4Paper.get_Space_Item());
                        // Drawn at the height returned after wrapping the name, so this line sits
                        // under the name rather than beside it. x is reset to the number column's
                        // start.
                        canvas.drawText(ChequeType.Get(this,item.get("TypeGuid")).getName(), x, CurrentHCol1, paint);
                        x = x+A4Paper.get_typeField();
                        if( GlobalClass.Show_Indian_Numbers)
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate(item.get("DueDate"),"yyyy-MM-dd"),1), x, CurrentHCol1, paint);
                        else
                            canvas.drawText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(item.get("DueDate"),"yyyy-MM-dd"),"dd-MM-yyyy"), x, CurrentHCol1, paint);
                        x = x +A4Paper.get_dateField();
                        int CurrentHCol2=0;
                        if(GlobalClass.TransactionByMultiCurrency)
                        {
                            String Current = Currency.Get(this,item.get("CurrencyGuid")).getName();
                            // This layout wraps only names longer than 12 characters, against 9 in
                            // the other layout.
                            if(Current.length()>12)
                            {

                                canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH,"%."+GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(item.get("Value").replace(",", ""))))))), x, CurrentHCol1, paint);
                                CurrentHCol2=GlobalClass.Methodsub(12,A4Paper.get_totalFieldForDetailWay()+x+50,CurrentHCol1,canvas,Current.split(" "),paint,A4Paper.get_Space_Item());
                            }
                            else
                            {
                                String CurrentName = Currency.Get(this,item.get("CurrencyGuid")).getName();
                                canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH,"%."+GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(item.get("Value").replace(",", ""))))))) + " " + CurrentName ,x, CurrentHCol1, paint);

                            }

                        }
                        else
                        {
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH,"%."+GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(item.get("Value").replace(",", ""))))))), x, CurrentHCol1, paint);
                        }
                        x = x + A4Paper.get_netField();
                        canvas.drawText(item.get("Notes"), x, CurrentHCol1, paint);
                        if(CurrentHCol2>CurrentHCol1)
                            CurrentHCol1=CurrentHCol2;
                        // Unlike the other layout, Space_Item is not subtracted here, so this
                        // layout leaves that much more space above the separator.
                        currentheight=CurrentHCol1+A4Paper.get_underLine();
                    }
                    else
                    {
                        int CurrentHCol2=0;
                        int CurrentHCol1;
                        x=A4Paper.get_pageWidth();
                        x = x - A4Paper.get_horizontalPadding();
                        canvas.drawText(GlobalClass.convertToHindi(item.get("In_Number")), x, currentheight, paint);
                        //multiln
                        String []Lines=item.get("Name").split(" ");

                        CurrentHCol1=new GlobalClass().Methodsub(60,x-A4Paper.get_noField2(),currentheight,canvas,Lines,paint,A4Paper.get_Space_Item());
                        canvas.drawText(ChequeType.Get(this,item.get("TypeGuid")).getName(), x, CurrentHCol1, paint);
                        x = x - A4Paper.get_typeField();
                        if( GlobalClass.Show_Indian_Numbers)
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate(item.get("DueDate"),"yyyy-MM-dd"),1), x, CurrentHCol1, paint);
                        else
                            canvas.drawText( GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(item.get("DueDate"),"yyyy-MM-dd"),"dd-MM-yyyy"), x, CurrentHCol1, paint);
                        x = x - A4Paper.get_dateField();

                        if(GlobalClass.TransactionByMultiCurrency)
                        {
                            String Current = Currency.Get(this,item.get("CurrencyGuid")).getName();
                            if(Current.length()>12)
                            {

                                canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH,"%."+GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(item.get("Value").replace(",", ""))))))), x, CurrentHCol1, paint);
                                CurrentHCol2=new GlobalClass(). Methodsub(12,x-A4Paper.get_totalFieldForDetailWay()-50,CurrentHCol1,canvas,Current.split(" "),paint,A4Paper.get_Space_Item());
                            }
                            else
                            {
                                String CurrentName = Currency.Get(this,item.get("CurrencyGuid")).getName();
                                canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH,"%."+GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(item.get("Value").replace(",", ""))))))) + " " + CurrentName ,x, CurrentHCol1, paint);
                            }

                        }
                        else
                        {
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH,"%."+GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(item.get("Value").replace(",", ""))))))), x, CurrentHCol1, paint);
                        }

                        x = x - A4Paper.get_netField();
                        canvas.drawText(item.get("Notes"), x, CurrentHCol1, paint);
                        if(CurrentHCol2>CurrentHCol1)
                            CurrentHCol1=CurrentHCol2;
                        currentheight=CurrentHCol1+A4Paper.get_underLine();
                    }

                }

                // Stroke width is set again before each separator so the row lines keep the same
                // thickness.
                paint.setStrokeWidth(3);
                canvas.drawLine(A4Paper.get_horizontalPadding(), currentheight, A4Paper.get_pageWidth() - A4Paper.get_horizontalPadding(), currentheight, paint);

            }
         paint.setTextSize(A4Paper.get_textSizeMidume());
            if(!CurrentLang.equals("ar"))
            {
                x=A4Paper.get_horizontalPadding();
            }
            else
            {
                x=A4Paper.get_pageWidth();
                x=x-A4Paper.get_horizontalPadding();
            }
            // The totals block moves down by the large text size per line, not by the item spacing
            // used for rows.
            currentheight = currentheight+ A4Paper.get_textSizeLarge();
            // One line is printed per currency that has a received total, in the order of the
            // currency list.
            if(GlobalClass.TransactionByMultiCurrency) {
                int count_currencies = 0;
                for (Currency currncy : Currency.GetCurrenciesList(this)) {
                    if (DistributorChequesFragment.TotalRecived.containsKey(currncy.Guid)) {
                        count_currencies++;
                        canvas.drawText(getResources().getString(R.string.received) + ": " + GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(GlobalClass.PriceDecimalFormat.format(DistributorChequesFragment.TotalRecived.get(currncy.Guid)).replace(",", "")))) + "   " + Currency.Get(this, currncy.Guid).getName(), x, currentheight, paint);
                        currentheight = currentheight+A4Paper.get_textSizeLarge();
                    }
                }
              // The default-currency grand total is added only when more than one currency
              // appeared. It is printed straight from PriceDecimalFormat, without the comma
              // stripping and DecimalNumberPrint used on the per-currency lines.
              if (count_currencies > 1) {
                  canvas.drawLine(A4Paper.get_horizontalPadding(), currentheight, A4Paper.get_pageWidth() - A4Paper.get_horizontalPadding(), currentheight, paint);
                  currentheight = currentheight + A4Paper.get_textSizeLarge();

                  canvas.drawText(getResources().getString(R.string.receivedTotal) + ": " + GlobalClass.convertToHindi(GlobalClass.PriceDecimalFormat.format(DistributorChequesFragment.TotalRecived_DefaultCurrency)) + "   " + Currency.GetDefaultCurrency(this).getName(),x, currentheight, paint);
                  currentheight = currentheight+A4Paper.get_textSizeLarge();
              }
       }
            else
            {
                // With a single currency, only the default-currency total is printed.
                canvas.drawText(getResources().getString(R.string.received) + ": " + GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(GlobalClass.PriceDecimalFormat.format(DistributorChequesFragment.TotalRecived_DefaultCurrency).replace(",", "")))) + "   " + Currency.GetDefaultCurrency(this).getName(), x, currentheight, paint);

            }

            currentheight = currentheight + A4Paper.get_textSizeForLines();
            // adjust size
            int orgwidth = bitmap.getWidth();
            // Crops to the height actually used plus bottom padding, keeping the full width. If
            // rows ran past the allocated page height, createBitmap throws
            // IllegalArgumentException and the outer catch returns the full-height page, with rows
            // past the bottom clipped off.
            return Bitmap.createBitmap(bitmap, 0, 0, orgwidth, currentheight + A4Paper.get_verticalPadding());
        } catch (Exception e) {
            // Any failure while drawing is reported, and the partly drawn full page is returned
            // below.
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        return bitmap;


    }
    /**
     * Can be called from a worker thread; both the dialog dismissal and the toast are posted to
     * the UI thread.
     */
    private void showToastinThread(final ProgressDialog p, final String message) {
        DistributorBillsAndPaymentsActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                // Dismisses only a dialog that exists and is still shown, so a null or closed
                // dialog is left alone.
                if (p != null && p.isShowing())
                    p.dismiss();
                Toast.makeText(DistributorBillsAndPaymentsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
