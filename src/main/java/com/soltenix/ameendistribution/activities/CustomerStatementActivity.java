/*
 * Shows one customer's account statement as a list with debit, credit and balance totals beneath
 * it, and runs a countdown timer while the screen is visible. onCreate binds the views, resets the
 * static running figures, writes the distributor name and today's date, then calls FillListView.
 * FillListView loads the statements for GlobalClass.CurrentCustomer, turns each into a string map
 * for StatementsListAdapter and fills the footer text views. The timer is kept in the static
 * GlobalClass.timer: onCreate and onResume create and start it, and onPause cancels it and frees
 * its sound, so a resume after a pause builds a fresh one.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.StatementsListAdapter;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.AmeenOption;
import com.soltenix.ameendistribution.data.Currency;
import com.soltenix.ameendistribution.data.Statement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CustomerStatementActivity extends Activity {
    ListView lvStatements;
    TextView tvDistributorName,tvDate,tvcurrent_balance_first_currency,tvmovement_balance_first_currency;
    StatementsListAdapter adapter;
    TextView tvtotalDebit,tvtotalCredit,tvCurrentbalanceDebit,tvCurrentbalanceCredit,
            tvMovementBalanceCredit,tvMovementBalanceDebit;
    List<HashMap<String, String>> statementItemsList;
    List<HashMap<String, String>> footerItemsList;
    LayoutInflater inflater;
    /**
     * Static, so the value outlives this activity; FillListView overwrites it on each row with
     * that row's Qty times Price, so after the loop it holds only the last row's product.
     */
    public static double  total;
    /**
     * Static running balance that FillListView adds to row by row; it must start at zero for each
     * statement.
     */
    public static double  balnce= 0;
    View Header;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statement_list_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GlobalClass.StaticCore.overrideActivityFonts(this,getWindow().getDecorView().getRootView());
        // Reset here because the static values survive from an earlier visit; without it the first
        // row's balance would carry on from the previous statement's final balance.
        total = 0;
        balnce= 0;
        lvStatements= (ListView)findViewById(R.id.lvStatementsList);

        tvtotalDebit=(TextView)findViewById(R.id.debit1);
        tvtotalCredit=(TextView)findViewById(R.id.credit1);
        tvMovementBalanceDebit=(TextView)findViewById(R.id.debit2);
        tvMovementBalanceCredit=(TextView)findViewById(R.id.credit2);
        tvCurrentbalanceCredit=(TextView)findViewById(R.id.credit3);
        tvCurrentbalanceDebit=(TextView)findViewById(R.id.debit3);
        tvcurrent_balance_first_currency=(TextView)findViewById(R.id.tvcurrent_balance_first_currency);
        tvmovement_balance_first_currency=(TextView)findViewById(R.id.tvmovement_balance_first_currency);

        statementItemsList=new ArrayList<HashMap<String, String>>();
        footerItemsList=new ArrayList<HashMap<String, String>>();

        
        lvStatements.setItemsCanFocus(false);
        registerForContextMenu(lvStatements);

        try
        {
            tvDistributorName =(TextView)findViewById(R.id.tvDistributorName);
            if(GlobalClass.Distributor_2!=null) {
	            tvDistributorName.setText(GlobalClass.Distributor_2.getName());
	        }
            GlobalClass.CurrentLocale=getResources().getConfiguration().locale;

            tvDate=(TextView)findViewById(R.id.tvDate);
            // Uses a fixed year-month-day pattern for the header, unlike the list rows, which
            // switch to day-month-year when the default language is Arabic.
            SimpleDateFormat myFormatDate= new SimpleDateFormat("yyyy-MM-dd");
            tvDate.setText(myFormatDate.format(new Date()));
        }
        catch(Exception ex)
        {GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }

        // Runs after the header is set up, whether or not that step threw.
        FillListView(this);
        //on Timer
        if( TimeCountDown.useTimer) {
            // When a timer is left over in the shared field it is cancelled and replaced, so only
            // one countdown runs and it draws into this screen's tvTimer view.
            if (GlobalClass.timer == null) {
                GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer));
                TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
                TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
            } else {
                GlobalClass.timer.cancel();
                GlobalClass.timer = null;
                GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView) findViewById(R.id.tvTimer));
                TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
                TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
            }
            GlobalClass.timer.start();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void FillListView(Context context)
    {
        // The currency comes from the stored default-currency option; its name is appended to the
        // footer amounts and its CurrencyVal converts them into the default currency further down.
        Currency currency = Currency.Get(this, AmeenOption.GetByName(this, AmeenOption.KEY_AmnCfg_DefaultCurrency).Value);
        statementItemsList.clear();
        // GlobalClass.CurrentCustomer must already be set when this screen opens.
        ArrayList<Statement> list=Statement.GetStatementsListOfCust(context, GlobalClass.CurrentCustomer.CustomerGuid);
        double credit=0,debit=0;
        TextView text=null;
        // A null or empty list returns before the adapter is set, so the list stays empty and the
        // footer views keep their layout text.
        if(list==null) {
            return;
        }
        if (list.size()==0) {
            return;
        }
                  
        HashMap<String, String> item;
        
        SimpleDateFormat myFormatDate;
        if(Locale.getDefault().getLanguage().equals("ar"))
            myFormatDate=new SimpleDateFormat("dd-MM-yyyy");
        else
            myFormatDate=new SimpleDateFormat("yyyy-MM-dd");
        for (int j=0;j< list.size();j++)
        {
             item= new HashMap<String, String>();
            // Rows of type 400 or 500 are left out of the debit and credit sums here and out of
            // the shown list below, but they can still change the running balance.
            if(list.get(j).LineType!=400 && list.get(j).LineType!=500) {
            	credit+=list.get(j).Credit;
            	debit+=list.get(j).Debit;
            }
            item.put("Guid",list.get(j).Guid);
            // A zero amount gives an empty string, so the cell shows blank instead of 0; this
            // holds for Debit, Price and Qty as well.
            item.put("Credit", list.get(j).Credit!=0 ? GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(list.get(j).Credit))) : "");
            item.put("CustGuid",list.get(j).CustGuid);
            if(list.get(j).Date!=null) {
                // Because && binds tighter than ||, the test reads (Date not null and type 200) or
                // type 300; inside the outer null check this means only types 200 and 300 get a
                // formatted date. A row with a null Date gets no "date" key at all.
                item.put("date",list.get(j).Date!=null && list.get(j).LineType==200 || list.get(j).LineType==300 ? myFormatDate.format(list.get(j).Date) : "");
            }
            item.put("Debit", list.get(j).Debit!=0 ? GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(list.get(j).Debit))) : "");
            item.put("ItemNumber", String.valueOf(list.get(j).ItemNumber));
            item.put("LineType", String.valueOf(list.get(j).LineType));
            item.put("Note", list.get(j).Notes);
            item.put("Price",   list.get(j).Price!=0 ? GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(list.get(j).Price))) : "");

            item.put("Unit", list.get(j).Unit);
            item.put("Qty",list.get(j).Qty!=0 ? GlobalClass.QtyDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(list.get(j).Qty))) : "");
            // Rows whose Notes contain the cash or bill-value text are skipped; every other row
            // adds Debit minus Credit. For example, from 0, a row with Debit 100 gives 100, then a
            // row with Credit 30 gives 70. Notes must not be null here.
            if(list.get(j).Notes.contains(getResources().getString(R.string.cash))||list.get(j).Notes.contains(getResources().getString(R.string.bill_value)) ){
            	
            }
            else{
            	balnce+=list.get(j).Debit-list.get(j).Credit;
            }
            // For example, Qty 3 at Price 2.5 gives 7.5, shown in the row's TOTAL cell.
            total=list.get(j).Qty*list.get(j).Price;
            
            // The running balance is shown only on type 200 and 300 rows and only when it is not
            // zero.
            item.put("Balance", balnce!=0 && (list.get(j).LineType==200 || list.get(j).LineType==300)? GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(balnce)))  : "");
            item.put("TOTAL", total!=0 ?GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(total))): "");
            if(list.get(j).LineType!=500 && list.get(j).LineType!=400)
            	statementItemsList.add(item);
        }

        adapter=new StatementsListAdapter(this,
                statementItemsList,false);
        lvStatements.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //Total
        double total=debit-credit;
        // Movement balance leaves out the opening line
        double movement=total;
        // The local total shadows the static field. When the first row is of type 100, its amounts
        // are taken out of the movement. For example, debit 500 and credit 200 give a total of
        // 300; if that first row has Debit 150, the movement is (500-150)-200 = 150.
        if(list.get(0).LineType==100)
            movement=(debit-list.get(0).Debit)-(credit-list.get(0).Credit);
        
        text=(TextView)tvtotalDebit;
        text.setText(GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(debit))));

        text=(TextView)tvtotalCredit;
        text.setText(GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(credit))));
        
        // The sign picks the column: a negative figure goes in the credit view and a positive one
        // in the debit view, both as absolute values. A zero figure leaves both views blank.
        tvMovementBalanceCredit.setText(movement<0 ? GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(Math.abs(movement))))+currency.getName() : "");

        tvMovementBalanceDebit.setText(movement>0 ? GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(Math.abs(movement))))+currency.getName() : "");
        
        tvCurrentbalanceCredit.setText(total<0 ? GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(Math.abs(total))))+currency.getName() : "");
        
        tvCurrentbalanceDebit.setText(total>0 ? GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(Math.abs(total))))+currency.getName() : "");
        
        // The first-currency lines multiply the absolute balance by the statement currency's
        // CurrencyVal and drop the sign. For example, a total of -300 with CurrencyVal 2 shows 600
        // followed by the default currency's name.
        Currency currencyDefult = Currency.GetDefaultCurrency(this);
        
        tvcurrent_balance_first_currency.setText(GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(Math.abs(currency.CurrencyVal*total))))+currencyDefult.getName());
        
        tvmovement_balance_first_currency.setText(GlobalClass.PriceDecimalFormat.format(Double.valueOf(GlobalClass.StaticCore.DecimalNumberPrint(Math.abs(movement*currency.CurrencyVal))))+currencyDefult.getName());


    }

    /**
     * Runs after onCreate as well, so on first display the timer that onCreate built is started a
     * second time. After a pause, the cleared field makes this build a new timer and sound.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if( TimeCountDown.useTimer){
            if(GlobalClass.timer==null) {
                GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000,(TextView) findViewById(R.id.tvTimer));
                TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
                TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
            }
            GlobalClass.timer.start();
        }
    }

    @Override
    public void onPause() {
        // Cancels the timer, releases the beep player and clears the static fields, so the next
        // onResume has to rebuild all three.
        if( TimeCountDown.useTimer) {
            if (GlobalClass.timer != null) {
                GlobalClass.timer.cancel();
                GlobalClass.timer = null;
                if (TimeCountDown.mediaPlayer != null) {
                    TimeCountDown.mediaPlayer.release();
                }
                TimeCountDown.mediaPlayer = null;
                TimeCountDown.anim = null;
            }
        }
        super.onPause();
    }

    //***************************************************************
    // Menu
    //***************************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Adds a single Close action, always shown in the action bar, with item id 0.
        MenuItem menuItem = menu.add(0, 0, 0, getResources().getString(R.string.close));
        menuItem.setIcon(R.drawable.ic_menu_cancel);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any selected item closes the screen the same way the back key does, and the selection is
        // always reported as handled.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
