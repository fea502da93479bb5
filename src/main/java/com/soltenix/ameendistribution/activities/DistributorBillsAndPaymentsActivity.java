/*
 * Keeps page selection, report export and server sync tied to one visible page index. The swipe
 * pager and the action-bar tabs each update tabSelectedIndex and the shared IsInBillFrag flag, and
 * that index later chooses which report the print and share actions draw. Each report is drawn
 * onto an A4-wide bitmap from static lists and totals held by the page fragments, so it shows
 * whatever those lists hold when it runs. Sync first asks the server to validate the device
 * licence, then either posts unposted data or runs the full reload. After sync or a date filter,
 * the fragment on the visible page refills its list. A countdown timer held in GlobalClass is
 * built in onCreate and onResume and dropped in onPause.
 */
package com.soltenix.ameendistribution.activities;

import static com.soltenix.ameendistribution.printing.Printing.A4Paper;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.BillsAndPaymentsTabPagerAdapter;
import com.soltenix.ameendistribution.adapters.DistributorChequesItemsAdapter;
import com.soltenix.ameendistribution.core.DeviceUuidFactory;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.Account;
import com.soltenix.ameendistribution.data.AccountingPeriod;
import com.soltenix.ameendistribution.data.AmeenOption;
import com.soltenix.ameendistribution.data.Bank;
import com.soltenix.ameendistribution.data.BillHeader;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.ChequeType;
import com.soltenix.ameendistribution.data.Currency;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.CustomerStockItem;
import com.soltenix.ameendistribution.data.CustomerTarget;
import com.soltenix.ameendistribution.data.CustomerType;
import com.soltenix.ameendistribution.data.CustomerTypeForDiscountAndPromotions;
import com.soltenix.ameendistribution.data.DiscountDetails;
import com.soltenix.ameendistribution.data.Discounts;
import com.soltenix.ameendistribution.data.DistCompany;
import com.soltenix.ameendistribution.data.DistributionChannel;
import com.soltenix.ameendistribution.data.Distributor;
import com.soltenix.ameendistribution.data.DistributorBills;
import com.soltenix.ameendistribution.data.DistributorCheque;
import com.soltenix.ameendistribution.data.DistributorEntries;
import com.soltenix.ameendistribution.data.DistributorTarget;
import com.soltenix.ameendistribution.data.Entry;
import com.soltenix.ameendistribution.data.EntryType;
import com.soltenix.ameendistribution.data.Expenses;
import com.soltenix.ameendistribution.data.MatTemplate;
import com.soltenix.ameendistribution.data.Material.MaterialLastPrice;
import com.soltenix.ameendistribution.data.MaterialStock;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.ProductGroup;
import com.soltenix.ameendistribution.data.Promotion;
import com.soltenix.ameendistribution.data.PromotionsBudget;
import com.soltenix.ameendistribution.data.PromotionsDetails;
import com.soltenix.ameendistribution.data.Questionnaire;
import com.soltenix.ameendistribution.data.QuestionnaireQuestion;
import com.soltenix.ameendistribution.data.QuestionnaireQuestionChoice;
import com.soltenix.ameendistribution.data.ResponseResult;
import com.soltenix.ameendistribution.data.RoutDay;
import com.soltenix.ameendistribution.data.SalesTax;
import com.soltenix.ameendistribution.data.SerialNumber;
import com.soltenix.ameendistribution.data.SerialNumberReturn;
import com.soltenix.ameendistribution.data.Statement;
import com.soltenix.ameendistribution.data.Store;
import com.soltenix.ameendistribution.data.Trip;
import com.soltenix.ameendistribution.data.UnsaleAndActivity;
import com.soltenix.ameendistribution.printing.Printing;
import com.soltenix.ameendistribution.service.DistributionServiceClient;
import com.soltenix.ameendistribution.service.IResult;
import com.soltenix.ameendistribution.service.SyncUnpostedDataIntentService;
import com.soltenix.ameendistribution.service.VolleyService;
import com.soltenix.ameendistribution.views.NumberPad;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one party's bills, payments, cheques and a summary in five swipeable pages. The party is
 * either the customer whose guid arrives in the intent, or the distributor when that guid is
 * empty.
 * The options menu prints, shares, syncs, closes, disconnects the printer and filters by date. A
 * full sync reloads the local tables from the server.
 */
public class DistributorBillsAndPaymentsActivity extends FragmentActivity{
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; DATE_DIALOG_ID_From opens the
     * start-date picker and DATE_DIALOG_ID_To the end-date picker.
     */
    static final int DATE_DIALOG_ID_From = 0;
    static final int DATE_DIALOG_ID_To = 1;
    /**
     * Seed values for the two pickers in Calendar terms, where the month is zero-based, so a month
     * value of 0 means January. setCurrentDateOnView sets all six to today, and each picker
     * listener overwrites its own three with the last pick.
     */
    int f_day;
    int t_day;
    int f_month;
	int t_month;
    int f_year;
	int t_year;
	/**
	 * Zero-padded yyyy-MM-dd text of the last picked start and end dates, the same text shown in
	 * the filter dialog's labels.
	 */
	String f_selectedDate;
	String t_selectedDate;
    /**
     * Labels inside the filter dialog that is currently open. FilterByDate rebinds them each time
     * it inflates a new dialog view, and the picker listeners write into whichever dialog was
     * bound last.
     */
    TextView txtFrom;
    TextView txtTo;
    ActionBar actionBar;
    /**
     * The page order of this adapter has to match the tab order added in onCreate, because the
     * filter, sync, print and share code all treat a page index and a tab position as the same
     * number.
     */
    BillsAndPaymentsTabPagerAdapter DistributorTabAdapter;
    public ViewPager viewPager;
    final  int length_item = 14;
    final  int length_item_H = 60;
    /**
     * Read only for their size in ShowPrintConfirmationDialog, to decide whether the current tab
     * has anything to print. They must be set by the time the dialog's Yes button runs, because
     * size is called on them there.
     */
    public ArrayList<DistributorEntries> distEntries;
    public ArrayList<DistributorCheque> distCheques;
    public ArrayList<DistributorBills> distBillsInput;
    public ArrayList<DistributorBills> distBillsOutput;
    /**
     * Empty string selects distributor mode. onCreate replaces this default with the intent extra,
     * and every fragment refill gets this value so each page loads rows for the same party.
     */
    public String customerGuid = "";
    /**
     * Guards the full sync against overlapping runs. It is volatile because the worker thread, the
     * Volley last-price callback and the UI-thread menu handler all read or write it. When last
     * prices are enabled it stays true until that request answers, so iSAvailableStartSync refuses
     * a new sync until then.
     */
    volatile  boolean syncThreadIsRunning = false;
    /**
     * Holds the same tab order as the pager: 0 output bills, 1 input bills, 2 payments, 3 cheques.
     * 4 is the summary.
     * Printing and sharing pick their content from it.
     */
    private int tabSelectedIndex = 0;

    /**
     * Builds the pager and the five tabs, links them in both directions, then fills the header
     * from either the customer or the distributor. In customer mode it also starts the countdown.
     * A swipe selects the matching tab, a tab tap moves the pager, and both paths set
     * tabSelectedIndex.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distributor_bills_and_payments_activity);
        GlobalClass.StaticCore.overrideActivityFonts(this, getWindow().getDecorView().getRootView());
        DistributorTabAdapter = new BillsAndPaymentsTabPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.BillsAndPaymentPager);
        // The swipe path. Only pages 0 and 1 change IsInBillFrag, so moving to payments, cheques
        // or summary leaves it at the value from the bills page shown last.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // This method will be invoked when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {
                tabSelectedIndex = position;
                if(position==0){
                    GlobalClass.IsInBillFrag = false;
                }else if(position==1){
                    GlobalClass.IsInBillFrag = true;
                }
                // Selecting the tab here makes onTabSelected run too. That call asks the pager for
                // the page it is already on and sets tabSelectedIndex to the same position, so the
                // two listeners agree.
                actionBar = getActionBar();
                if (actionBar != null) {
                    actionBar.setSelectedNavigationItem(position);
                }
            }
        });
        viewPager.setAdapter(DistributorTabAdapter);
        actionBar = getActionBar();
        if (actionBar != null) {
            // Tab navigation mode makes the tabs added below show as a tab bar above the pager.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }
        // Runs the screen full screen, hiding the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The tap path, which mirrors the page listener: it sets IsInBillFrag for pages 0 and 1,
        // moves the pager and stores the index. Unselect and reselect events do nothing.
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                if(tab.getPosition()==0){
                    GlobalClass.IsInBillFrag = false;
                }else if(tab.getPosition()==1){
                    GlobalClass.IsInBillFrag = true;
                }
                viewPager.setCurrentItem(tab.getPosition());
                tabSelectedIndex = tab.getPosition();
            }
            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

            }
            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

            }
        };

        // Tabs are added in pager order, positions 0 to 4: output bills, input bills, payments,
        // cheques, summary. A tab position is used directly as the page index, so reordering the
        // tabs without the adapter would send filter, print and share to the wrong page.
        actionBar.addTab(
                actionBar.newTab()
                        .setText(getResources().getString(R.string.out_bill))
                        .setTabListener(tabListener)
        );
        actionBar.addTab(
                actionBar.newTab()
                        .setText(getResources().getString(R.string.in_bill))
                        .setTabListener(tabListener)
        );
        actionBar.addTab(
                actionBar.newTab()
                        .setText(getResources().getString(R.string.payments))
                        .setTabListener(tabListener)
        );
        actionBar.addTab(
                actionBar.newTab()
                        .setText(getResources().getString(R.string.cheques))
                        .setTabListener(tabListener)
        );
        actionBar.addTab(
                actionBar.newTab()
                        .setText(getResources().getString(R.string.summary))
                        .setTabListener(tabListener)
        );
        // The intent must carry customerGuid, with an empty string for distributor mode, because
        // equals is called on the value directly.
        Intent intent = getIntent();
        customerGuid = intent.getStringExtra("customerGuid");
        if(!customerGuid.equals("")){
            // Customer.Get can return null. In that case the name label keeps its layout text,
            // though the title still switches to the customer wording.
            Customer customer = Customer.Get(this,customerGuid);
            actionBar.setTitle(getResources().getString(R.string.customer_data));
            if(customer!=null) {
                ((TextView)findViewById(R.id.tvCustomerName)).setText((customer.Name));
            }
            // Only customer mode runs the countdown. An existing global timer is cancelled and
            // replaced so that the new one writes to this screen's tvTimer. Each timer counts down
            // from TimeCountDown.startTime with a 1000 ms tick.
            if(TimeCountDown.useTimer){
                if (GlobalClass.timer == null) {
                    GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView)findViewById(R.id.tvTimer));
                    // The beep player and a full-opacity animation are kept in TimeCountDown
                    // statics next to the timer. onPause releases the player and clears both.
                    TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
                    TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
                } else {
                    // Cancel and Drop current timer
                    GlobalClass.timer.cancel();
                    GlobalClass.timer = null;
                    // Start a new Timer
                    GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000,  (TextView)findViewById(R.id.tvTimer));
                    TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
                    TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
                }
                GlobalClass.timer.start();
            }

        }else{
            // Distributor mode shows the global distributor's name when one is loaded. The timer
            // label is blanked because no countdown runs in this mode.
            if(GlobalClass.Distributor_2!=null){
                ((TextView)findViewById(R.id.tvCustomerName)).setText((GlobalClass.Distributor_2.getName()));
            }
            ((TextView)findViewById(R.id.tvTimer)).setText("");
        }
    }

    /**
     * Refreshes the header on every return to the screen. The customer's name is read again from
     * storage, the countdown is rebuilt if onPause dropped it, and tvDate gets today's date in
     * yyyy-MM-dd with the default locale.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // An exception anywhere in this refresh is reported and printed, and the screen keeps the
        // header it had before.
        try {
            if (!customerGuid.equals("")) {
                Customer customer = Customer.Get(this, this.customerGuid);
                if (customer != null) {
                    ((TextView) findViewById(R.id.tvCustomerName)).setText(customer.Name);
                }

                if (TimeCountDown.useTimer) {
                    // onPause nulls the global timer, so after any pause this branch builds a new
                    // one. The new timer starts again from TimeCountDown.startTime; it does not
                    // continue the old countdown.
                    if (GlobalClass.timer == null) {
                        GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000L, (TextView) (findViewById(R.id.tvTimer)));
                        TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
                        TimeCountDown.anim = new AlphaAnimation(1.0f, 1.0f);
                    }
                    GlobalClass.timer.start();
                }
            } else {
                ((TextView) findViewById(R.id.tvTimer)).setText("");
            }

            ((TextView) findViewById(R.id.tvDate)).setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
    }

    /**
     * Stops the countdown before the activity leaves the foreground, but only when timers are
     * enabled and one exists. The timer, the released MediaPlayer and the animation are all
     * nulled, so onResume or the next onCreate creates new ones. super.onPause runs last, after
     * this cleanup.
     */
    @Override
    public void onPause() {
        if (TimeCountDown.useTimer && GlobalClass.timer != null) {
            GlobalClass.timer.cancel();
            GlobalClass.timer = null;
            if (TimeCountDown.mediaPlayer != null) {
                TimeCountDown.mediaPlayer.release();
            }
            TimeCountDown.mediaPlayer = null;
            TimeCountDown.anim = null;
        }
        super.onPause();
    }

    /**
     * Called by the framework for a showDialog id. Each picker opens on the f_ or t_ seed values
     * it finds when it is created, and any other id returns null. The framework keeps a created
     * dialog and reuses it for later showDialog calls with the same id.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID_From:
                return new DatePickerDialog(this, datePickerListener_From, f_year, f_month,f_day);
            case DATE_DIALOG_ID_To:
                return new DatePickerDialog(this, datePickerListener_To, t_year, t_month,t_day);

        }
        return null;
    }
    /**
     * Stores the picked start date in four forms: the f_ picker fields, the padded text, the
     * fromDate value that Apply reads, and the txtFrom label.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener_From
            = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            f_year = selectedYear;
            f_month = selectedMonth;
            f_day = selectedDay;
            // DatePicker months are zero-based, hence the +1. The parts are not padded yet, so
            // year Y, month index 2 and day 5 give Y-3-5.
            f_selectedDate =f_year+"-"+(f_month+1)+"-"+f_day;
            try{
                String inputDate = f_selectedDate;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                // A lenient yyyy-MM-dd parse accepts the single-digit parts, and formatting again
                // pads them, so Y-3-5 becomes Y-03-05. StringToDate then receives the padded text.
                f_selectedDate = dateFormat.format(dateFormat.parse(inputDate));
                fromDate = GlobalClass.StaticCore.StringToDate(f_selectedDate, "yyyy-MM-dd");
            }catch (ParseException ex) {
                ex.printStackTrace();
                GlobalClass.StaticCore.SendRepotEx(ex);
            }

            // txtFrom must already be bound by FilterByDate, because this listener writes to
            // whichever filter dialog was opened last.
            txtFrom.setText(f_selectedDate);
        }
    };
    private DatePickerDialog.OnDateSetListener datePickerListener_To
            = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            t_year = selectedYear;
            t_month = selectedMonth;
            t_day = selectedDay;
            // Same zero-based month adjustment as the start picker. The unpadded end date is built
            // here and padded by the parse and format that follow.
            t_selectedDate =t_year+"-"+(t_month+1)+"-"+t_day;
            try{
                String inputDate = t_selectedDate;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                // Reformatting pads the month and day before toDate is derived from the text. On a
                // parse error, toDate keeps its previous value.
                t_selectedDate = dateFormat.format(dateFormat.parse(inputDate));

                toDate = GlobalClass.StaticCore.StringToDate(t_selectedDate, "yyyy-MM-dd");
            }catch (ParseException ex) {
                ex.printStackTrace();
                GlobalClass.StaticCore.SendRepotEx(ex);
            }
            txtTo.setText(t_selectedDate);
        }
    };
    /**
     * Range bounds read by the Apply button. Null means the date has not been picked in the
     * current dialog, and Apply needs both.
     */
    Date fromDate,toDate;
    /**
     * Seeds both ends from one Calendar reading, so both pickers would open on the same day,
     * today. Any exception is reported and the seeds keep their earlier values.
     */
    public void setCurrentDateOnView() {
        try{
            final Calendar c = Calendar.getInstance();
            f_year = c.get(Calendar.YEAR);
            f_month = c.get(Calendar.MONTH);
            f_day = c.get(Calendar.DAY_OF_MONTH);

            t_year = c.get(Calendar.YEAR);
            t_month = c.get(Calendar.MONTH);
            t_day = c.get(Calendar.DAY_OF_MONTH);
        }catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }
    }
    /**
     * Item ids 0 to 5 are the keys in the switch in onOptionsItemSelected, so a change to an id
     * must be made in both places. Print, sync, close and filter are always shown in the bar;
     * share and printer appear there only when there is room.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem menuPrint = menu.add(Menu.NONE, 0, 0, getResources().getString(R.string.print));
        menuPrint.setIcon(R.drawable.ic_menu_print);
        menuPrint.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem menuShare = menu.add(Menu.NONE, 1, 1, getResources().getString(R.string.share));
        menuShare.setIcon(android.R.drawable.ic_menu_share);
        menuShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem menuSync = menu.add(Menu.NONE, 2, 2, getResources().getString(R.string.sync));
        menuSync.setIcon(R.drawable.ic_menu_data_sync);
        menuSync.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem menuClose = menu.add(Menu.NONE, 3, 3, getResources().getString(R.string.close));
        menuClose.setIcon(R.drawable.ic_menu_cancel);
        menuClose.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem menuPrinter = menu.add(Menu.NONE, 4, 4, getResources().getString(R.string.printer));
        menuPrinter.setIcon(R.drawable.printing_error);
        menuPrinter.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem menuFilter = menu.add(Menu.NONE, 5, 5, getResources().getString(R.string.filter));
        menuFilter.setIcon(R.drawable.filter_button);
        menuFilter.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
    //-----------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
             case 0:
                 // The Bluetooth checks run only when a printer model has been chosen; with
                 // UNKNOWN the confirmation opens directly. If a check fails, a toast is shown and
                 // the case breaks, so no confirmation dialog appears.
                 if (GlobalClass.printerModel != Printing.PrinterModel.UNKNOWN) {// printer selected
                     if (!GlobalClass.StaticCore.IsSupportBluetooth()) {// bluetooth not supported
                         Toast.makeText(this, getResources().getString(R.string.bluetooth_not_supported), Toast.LENGTH_SHORT).show();
                         break;
                     }
                     if (!GlobalClass.StaticCore.IsBluetoothEnabled()) {// bluetooth is off
                         Toast.makeText(this, getResources().getString(R.string.bluetooth_not_enabled), Toast.LENGTH_SHORT).show();
                         break;
                     }
                 }
                 ShowPrintConfirmationDialog();
                break;
            case 1:
                 Share();
                break;
            case 2:
                // Starts with the licence check. The choice between posting data and a full sync
                // appears only if the server accepts this device.
                iSAvailableStartSync();
                break;
            case 3:
                finish();
                break;
            case 4:
                try {
                    // Disconnects the shared printer connection and clears its global reference. A
                    // failure while disconnecting is reported but not shown to the user.
                    if (GlobalClass.mBixolonPrinter != null) {
                        GlobalClass.mBixolonPrinter.disconnect();
                        GlobalClass.mBixolonPrinter = null;
                    }

                } catch (Exception e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                }

                break;
            case 5:
                try {
                    // An exception while building the filter dialog is shown as a toast with its
                    // message; the prefix "" keeps a null message printable.
                    FilterByDate();
                } catch (Exception ex) {
                    Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return false;
    }
    //-----------------------------------------------------------
    private void FilterByDate() {
        // Resets the picker seeds to today before the dialog is built.
        setCurrentDateOnView();
        fromDate = null;
        toDate = null;
        f_selectedDate = "";
        Button buttonApply;
        f_selectedDate = "";
        LayoutInflater inflater = getLayoutInflater();
        View  view = inflater.inflate(R.layout.filter_date_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder
                .setTitle(R.string.filter);

        builder.setView(view);
        Button btnFrom ;
        Button btnTo ;
        btnFrom = (Button) view.findViewById(R.id.btnFrom);
        btnTo = (Button) view.findViewById(R.id.btnTo);
        buttonApply = (Button) view.findViewById(R.id.btnfilter);
        txtFrom = (TextView) view.findViewById(R.id.txtFrom);
        txtTo = (TextView) view.findViewById(R.id.txtTo);

        //set to-date button listener
        btnTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.startAnimation(AnimationUtils.loadAnimation(
                        DistributorBillsAndPaymentsActivity.this, R.anim.image_click));
                // The from and to buttons only open their pickers. The chosen values arrive later
                // through the picker listeners, not through these click handlers.
                showDialog(DATE_DIALOG_ID_To);

            }
        });
        //set from-date button listener
        btnFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.startAnimation(AnimationUtils.loadAnimation(
                        DistributorBillsAndPaymentsActivity.this, R.anim.image_click));
                showDialog(DATE_DIALOG_ID_From);
            }
        });
        // The dialog is shown before the Apply listener is attached so that the listener can
        // capture the resulting AlertDialog in d and dismiss it.
        final AlertDialog d =  builder.show();
        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(DistributorBillsAndPaymentsActivity.this, R.anim.image_click));

                // Needs both ends, with toDate not before fromDate. Equal dates pass, so a single
                // day works. Otherwise nothing is reloaded and the dialog still closes.
                if (toDate != null && fromDate != null &&
                        (toDate.after(fromDate) || toDate.compareTo(fromDate)==0)) {

                    // instantiateItem on the pager's adapter gives the fragment object for the
                    // current page, and each page index is cast to its own fragment class, so the
                    // order of these checks must follow the tab order. The summary page, index 4,
                    // has no branch and is not filtered.
                    int pageSelected = viewPager.getCurrentItem();
                    Fragment fragment = (Fragment)viewPager.getAdapter().instantiateItem(viewPager, pageSelected);
                    if(pageSelected == 0) { // if selected tab is distributor output bills
                        DistributorBillsFragment distributorBillsFragment = (DistributorBillsFragment) fragment;
                        // Each fragment is given its current root view before its fill method runs
                        // with the activity, the party guid and both dates. The same pattern
                        // repeats for the input-bills, payments and cheques pages.
                        distributorBillsFragment.distributorBillDetailsFragment = fragment.getView();
                        distributorBillsFragment.FillDistributorBillsListView
                            (DistributorBillsAndPaymentsActivity.this, customerGuid, fromDate, toDate);
                    }
                    else if(pageSelected == 1) { // if selected tab is distributor input bills
                        DistributorInBillsFragment distributorInBillsFragment = (DistributorInBillsFragment) fragment;
                        distributorInBillsFragment.distributorBillDetailsFragment = fragment.getView();
                        distributorInBillsFragment.FillDistributorBillsListView
                            (DistributorBillsAndPaymentsActivity.this, customerGuid, fromDate, toDate);

                    }
                    else if(pageSelected == 2) { // if selected tab is distributor payments
                        DistributorPaymentsFragment distributorPaymentsFragment = (DistributorPaymentsFragment) fragment;
                        distributorPaymentsFragment.distributorEntrysDetailsFragment= fragment.getView();
                        distributorPaymentsFragment.FillDistributorEntrysListView
                                (DistributorBillsAndPaymentsActivity.this, customerGuid, fromDate, toDate);
                    }
                    else if(pageSelected == 3) { // if selected tab is distributor cheques
                        DistributorChequesFragment distributorChequesFragment = (DistributorChequesFragment) fragment;
                        distributorChequesFragment.distributorChequesDetailsFragment= fragment.getView();
                        distributorChequesFragment.FillDistributorChequesListView
                                (DistributorBillsAndPaymentsActivity.this, customerGuid, fromDate, toDate);
                    }

                }

                // Reached whether or not the dates were valid, so the dialog always closes on
                // Apply.
                if (d != null && d.isShowing())
                    d.dismiss();
            }
        });

    }

    /**
     * Inclusive on both ends: the date passes if it is strictly inside the range or equal to
     * either bound. For example, a date equal to minDate fails the first test because compareTo
     * returns 0, then passes the second. If minDate is after maxDate, only a date equal to one of
     * the bounds returns true.
     */
    static boolean BetweenTwoDates(Date date, Date minDate, Date maxDate) {
        if (date.compareTo(minDate) > 0 && date.compareTo(maxDate) < 0)
            return true;
        return date.compareTo(minDate) == 0 || date.compareTo(maxDate) == 0;
    }

    // Keeps the entries or cheques whose date lies between the two given dates
    static <T> ArrayList<T> GetObjectFilterByDate(ArrayList<T> object, Date from, Date to) {
        // The element type is read from the first element, so the list must hold at least one
        // item. Entries and cheques are matched on their Date string parsed as yyyy-MM-dd; a list
        // of any other type returns an empty result. The order of the input list is kept.
        ArrayList<T> customers = new ArrayList<>();

        if (DistributorEntries.class.isInstance(object.get(0))) {
            for (T customer : object) {
                DistributorEntries distributorEntries = ((DistributorEntries) customer);
                if (BetweenTwoDates(GlobalClass.StaticCore.StringToDate(distributorEntries.Date, "yyyy-MM-dd"), from, to))
                    customers.add(customer);
            }
        } else if (DistributorCheque.class.isInstance(object.get(0))) {
            for (T customer : object) {
                DistributorCheque cheque = ((DistributorCheque) customer);
                if (BetweenTwoDates(GlobalClass.StaticCore.StringToDate(cheque.Date, "yyyy-MM-dd"), from, to))
                    customers.add(customer);
            }

        }
        return customers;
    }
    /**
     * Checks before any sync starts: it refuses without a network or while a full sync is marked
     * running, then asks the server to validate this device's licence before offering the sync
     * choices. The device uuid, database name and device name go into the query string. An
     * exception while setting up the request is swallowed, with no report.
     */
    private void iSAvailableStartSync(){

        try{
            DeviceUuidFactory deviceUuidFactory  = new DeviceUuidFactory(this);
            final  String deviceId = deviceUuidFactory.getDeviceUuid().toString();
            if (!GlobalClass.StaticCore.IsNetworkAvailable(this)) {
                Toast toast = Toast.makeText(this,  getResources().getString(R.string.no_connection),Toast.LENGTH_SHORT
                );
                toast.show();
                return;
            }
            if (syncThreadIsRunning) {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.now_syncing), Toast.LENGTH_SHORT
                );
                toast.show();
                return;
            }

            // The progress dialog stays open until a reply arrives. A success reply dismisses it
            // only when the expected result object is present; the error path always dismisses it.
            final ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle(getResources().getString(R.string.please_wait));
            progress.setMessage(getString(R.string.please_wait)); // Setting Message

            progress.show(); // Display Progress Dialog
            IResult mResultCallback = new IResult() {
                @Override
                public void notifySuccess(JSONObject response) {

                    if(response!=null){
                        // A reply without GetDistributorCustomersResult, or a null reply, produces
                        // no dialog.
                        if(!response.isNull("GetDistributorCustomersResult")) {
                            try {
                                if(progress.isShowing()) {
                                    progress.dismiss();
                                }
                                String errorReason = "";
                                // Both flags are read as required booleans. If either key is
                                // absent, getBoolean throws a JSONException, which is caught and
                                // reported.
                                Boolean countIsValid =response.getJSONObject("GetDistributorCustomersResult").getBoolean("SmartDeviceCountIsValid");
                                Boolean idIsValid = response.getJSONObject("GetDistributorCustomersResult").getBoolean("SmartDeviceIdIsValid");
                                // Builds one message line per failed check. When both fail, the
                                // count message comes first, followed by a newline and the
                                // licence-number message.
                                if(!countIsValid){
                                    errorReason = getResources().getString(R.string.wrong_license_count);
                                }
                                if(!idIsValid){
                                    if(errorReason.length()>0){
                                        errorReason+="\n";
                                    }
                                    errorReason+= getResources().getString(R.string.wrong_license_no);
                                }
                                // Any failed check ends here with an error dialog. Only when both
                                // checks pass does the sync choice dialog open.
                                if(!countIsValid || !idIsValid){
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(DistributorBillsAndPaymentsActivity.this);
                                    alertDialog.setTitle(R.string.error);
                                    alertDialog.setMessage(errorReason);
                                    alertDialog.show();
                                }else{
                                    Show_Dialog();
                                }
                            } catch (Exception e) {
                                GlobalClass.StaticCore.SendRepotEx(e);
                            }
                        }
                    }
                }
                // Picks a message from the Volley error type. A refused connection points to the
                // configured address, a ServerError points to the service path, and any other
                // error gets the no-response message. The progress dialog is dismissed first.
                @Override
                public void notifyError(VolleyError error) {
                    try {
                        if(progress.isShowing()) {
                            progress.dismiss();
                        }
                    } catch (Exception e) {
                        GlobalClass.StaticCore.SendRepotEx(e);
                    }
                    String errorMsg = "";
                    // The refused-connection message needs both the NoConnectionError type and
                    // this text in the error message. Other NoConnectionErrors fall through to the
                    // no-response message.
                    if (error instanceof NoConnectionError &&
                            error.getMessage().contains("java.net.ConnectException: Connection refused")) {
                        errorMsg = getResources().getString(R.string.wrong_ip);
                    } else if (error instanceof ServerError) {
                        errorMsg = getResources().getString(R.string.wrong_ip_services);
                    } else {
                        errorMsg = getResources().getString(R.string.no_response);
                    }
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(DistributorBillsAndPaymentsActivity.this);
                    alertDialog.setTitle(R.string.error);
                    alertDialog.setMessage(errorMsg);
                    // The error dialog is not shown when the activity is finishing, so no dialog
                    // is attached to a screen that is closing.
                    if(!isFinishing()) {
                        alertDialog.show();
                    }
                }
            };
            VolleyService mVolleyService = new VolleyService(this,mResultCallback);
            // The license check calls GetDistributorCustomers on the configured endpoint with the
            // database name, device name and device uuid as query parameters.
            mVolleyService.getDataVolley(GlobalClass.StaticCore.GetEndPointURL() + "GetDistributorCustomers?dbName=" + GlobalClass.dbName + "&palmUserName=" + GlobalClass.deviceName + "&di=" + deviceId);
        }catch (Exception ex){

        }

    }
    //------------------- Show_Dialog
    private void Show_Dialog() {
        // The two entries are indexed by the switch below: position 0 posts unposted data and
        // position 1 runs the full sync.
        final CharSequence[] items;
        items = new CharSequence[2];
        items[0] = getResources().getString(R.string.post_data);
        items[1] = getResources().getString(R.string.full_sync);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.select));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            //------------------------------
            @Override
            public void onClick(DialogInterface dialog, int item) {

                try {
                    switch (item) {
                        case 0:
                            // Password rule for both choices. With no loaded distributor, or an
                            // empty UploadPassword, the action runs at once. Otherwise the
                            // NumberPad value must equal UploadPassword exactly; a wrong value
                            // shows a toast, and cancelling does nothing.
                            if (GlobalClass.Distributor_2 != null)
                            {
                                if (GlobalClass.Distributor_2.UploadPassword.equals("")) {
                                    startSyncUnpostedData();
                                } else {
                                    // HIDE_INPUT masks the digits as they are typed. The
                                    // comparison runs in the NumberPad callback, after this click
                                    // handler has returned.
                                    new NumberPad(DistributorBillsAndPaymentsActivity.this).show(DistributorBillsAndPaymentsActivity.this, getResources().getString(R.string.enter_password), NumberPad.HIDE_INPUT, new NumberPad.numbPadInterface() {
                                        @Override
                                        public String numPadInputValue(String value) {
                                            if (value.equals(GlobalClass.Distributor_2.UploadPassword)) {
                                                startSyncUnpostedData();
                                            } else {
                                                Toast.makeText(DistributorBillsAndPaymentsActivity.this, getResources().getString(R.string.incorrect_password), Toast.LENGTH_SHORT).show();
                                            }
                                            return null;
                                        }

                                        @Override
                                        public String numPadCanceled() {
                                            return null;
                                        }
                                    });
                                }
                            }
                            else
                                startSyncUnpostedData();
                            break;
                        case 1:
                            if (GlobalClass.Distributor_2 != null) {
                                if (GlobalClass.Distributor_2.UploadPassword.equals("")) {
                                    startFullSync();
                                } else {
                                    new NumberPad(DistributorBillsAndPaymentsActivity.this).show(DistributorBillsAndPaymentsActivity.this, getResources().getString(R.string.enter_password), NumberPad.HIDE_INPUT, new NumberPad.numbPadInterface() {
                                        @Override
                                        public String numPadInputValue(String value) {
                                            if (value.equals(GlobalClass.Distributor_2.UploadPassword)) {
                                                startFullSync();
                                            } else {
                                                Toast.makeText(DistributorBillsAndPaymentsActivity.this, getResources().getString(R.string.incorrect_password), Toast.LENGTH_SHORT).show();
                                            }
                                            return null;
                                        }

                                        @Override
                                        public String numPadCanceled() {
                                            return null;
                                        }
                                    });
                                }
                            }
                            else
                                startFullSync();
                            break;
                    }
                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                    ex.printStackTrace();
                }
                // The choice dialog closes after the click even when a NumberPad is still open,
                // because the password check happens later in its callback.
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posts local unposted data on a worker thread and shows done or an error. It then reloads the
     * visible list on the UI thread without a date range, so any filter applied earlier is
     * dropped.
     */
    void startSyncUnpostedData() {
        final ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getString(R.string.now_syncing), true);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // SyncUnpostedData gets the activity in both argument positions. Its boolean
                    // result picks the message, and showToastinThread also dismisses the progress
                    // dialog.
                    if (SyncUnpostedDataIntentService.SyncUnpostedData(DistributorBillsAndPaymentsActivity.this, DistributorBillsAndPaymentsActivity.this)) {
                        showToastinThread(progress, getResources().getString(R.string.done));
                    }
                    else
                    {
                        showToastinThread(progress, getResources().getString(R.string.error_sync_data));
                    }

                    // Reload the list shown on the current page
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The page index is read at the time this runnable runs on the UI
                            // thread, so the page visible then is the one refilled. Null dates ask
                            // each fragment for its full list.
                            int PageNumber = viewPager.getCurrentItem();
                            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, PageNumber);
                            if (PageNumber == 0) {
                                DistributorBillsFragment distributorBillsFragment = (DistributorBillsFragment) fragment;
                                distributorBillsFragment.distributorBillDetailsFragment = fragment.getView();
                                distributorBillsFragment. FillDistributorBillsListView(DistributorBillsAndPaymentsActivity.this, customerGuid, null, null);
                            } else if (PageNumber == 1) {
                                DistributorInBillsFragment distributorInBillsFragment = (DistributorInBillsFragment) fragment;
                                distributorInBillsFragment.distributorBillDetailsFragment = fragment.getView();
                                distributorInBillsFragment. FillDistributorBillsListView(DistributorBillsAndPaymentsActivity.this, customerGuid, null, null);
                            } else if (PageNumber == 2) {
                                DistributorPaymentsFragment distributorPaymentsFragment = (DistributorPaymentsFragment) fragment;
                                distributorPaymentsFragment.distributorEntrysDetailsFragment = fragment.getView();
                                distributorPaymentsFragment.FillDistributorEntrysListView(DistributorBillsAndPaymentsActivity.this, customerGuid, null, null);
                            } else if (PageNumber == 3) {
                                DistributorChequesFragment distributorChequesFragment = (DistributorChequesFragment) fragment;
                                distributorChequesFragment.distributorChequesDetailsFragment = fragment.getView();
                                distributorChequesFragment.FillDistributorChequesListView(DistributorBillsAndPaymentsActivity.this, customerGuid, null, null);
                            }
                        }
                    });
                    // Dismisses the dialog if it is still showing; on the normal path the task
                    // posted by showToastinThread has already dismissed it or will do so.
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs a full data synchronisation on a background thread, pulling the enabled
     * lists from the server into the local database and then refreshing the
     * currently shown bills, payments or cheques page.
     */
    void startFullSync() {

        // The indeterminate progress dialog is dismissed in one of three places: by
        // showToastinThread on an early stop, by the stop-dialog runnable when initialisation
        // fails, or by the final UI runnable.
        final ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
                getString(R.string.now_syncing), true);
        // The last sync date is saved before any work starts, so it is recorded even when the sync
        // then fails.
        GlobalClass.SaveLastSyncDate(PreferenceManager.getDefaultSharedPreferences(this).edit());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(DistributorBillsAndPaymentsActivity.this);
                    final SharedPreferences.Editor editor = settings.edit();
                    // A one-element array lets the worker set a flag that the anonymous UI
                    // runnable at the end can read; a plain local would have to be effectively
                    // final and could not be changed.
                    final boolean[] syncFailed = {false};
                    try {
                        // Marks the run as active for iSAvailableStartSync and for the table gates
                        // below. Most later steps check the flag again before they run.
                        if (!syncThreadIsRunning) syncThreadIsRunning = true;
                        String deviceUuid = new DeviceUuidFactory(DistributorBillsAndPaymentsActivity.this).getDeviceUuid().toString();
                        boolean postDataSuccess = false;
                        // Posting local data comes first, and its success is the gate for
                        // everything else. If the post_data setting is off, postDataSuccess stays
                        // false and the run goes straight to the failure branch at the end.
                        if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.post_data), true)) {
                            postDataSuccess = SyncUnpostedDataIntentService.SyncUnpostedData(DistributorBillsAndPaymentsActivity.this, DistributorBillsAndPaymentsActivity.this);
                        }

                        if (postDataSuccess) {

                            // The distributor record is replaced only after a non-null reply.
                            // GlobalClass.Distributor_2 is then reloaded from the database, so
                            // later steps such as the last-price URL use the new record.
                            if (settings.getBoolean(getResources().getString(R.string.distributor_table), true)) {
                                JSONObject distributorJson = DistributionServiceClient.GetDistributorOptions(GlobalClass.deviceName, deviceUuid);
                                if (distributorJson == null) {
                                    syncThreadIsRunning = false;
                                    showToastinThread(progress, getResources().getString(R.string.error_sync_data));
                                    // This return, like the other early returns below, leaves
                                    // run() before the final UI runnable, so no page refresh and
                                    // no done toast follow. Here the error toast also dismisses
                                    // the progress dialog.
                                    return;
                                }
                                Distributor.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                Distributor.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, distributorJson);
                                GlobalClass.Distributor_2 = Distributor.Get(DistributorBillsAndPaymentsActivity.this);
                            }
                            // A positive server balance stops the sync before any list is
                            // replaced; zero or a negative balance lets it continue. The balance
                            // is fetched even when the distributor_table setting is off.
                            double distributorBalance = DistributionServiceClient.GetDistributorBalance();
                            if (distributorBalance > 0) {
                                showToastinThread(progress,
                                        getResources().getString(R.string.can_not_sync_data_without_zero_distributor_balance));
                                syncThreadIsRunning = false;
                                return;
                            }

                            if (settings.getBoolean(getResources().getString(R.string.distributor_table), true)) {
                                ResponseResult responseResult = DistributionServiceClient.InitDataForDistributor(deviceUuid);
                                try {
                                    // A null result, or a result with ISsuccess false, stops the
                                    // sync. The stop dialog with the server message appears only
                                    // when a result object exists, and the progress dialog is
                                    // dismissed in both cases. An exception inside this check is
                                    // reported and the sync continues.
                                    if (responseResult == null || !responseResult.ISsuccess) {
                                        DistributorBillsAndPaymentsActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (responseResult != null)
                                                    SyncActivity.showStopDialog(responseResult.ResultMessage, DistributorBillsAndPaymentsActivity.this);

                                                if (progress != null && progress.isShowing())
                                                    progress.dismiss();
                                            }
                                        });
                                        syncThreadIsRunning = false;
                                        return;
                                    }
                                } catch (Exception ex) {
                                    GlobalClass.StaticCore.SendRepotEx(ex);
                                    ex.printStackTrace();
                                }

                                // The replacement pattern used for most tables: a table is cleared
                                // and refilled only when the reply is non-null and non-empty, so
                                // an empty or failed download keeps the old local rows.
                                JSONArray optionsList = DistributionServiceClient.GetOptions();
                                if (optionsList != null && optionsList.length() > 0) {
                                    AmeenOption.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    AmeenOption.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, optionsList);
                                }
                                JSONArray routDaysList = DistributionServiceClient.GetRoutDays();
                                if (routDaysList != null && routDaysList.length() > 0) {
                                    RoutDay.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    RoutDay.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, routDaysList);
                                }

                            }
                            // Customers work differently from the other tables. Unused customers
                            // are deleted before the reply is checked. Then each downloaded
                            // customer is updated if its guid is referenced by a local entry or
                            // bill header, and inserted if it is not.
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.customer_table), true)) {
                                JSONArray customerList = DistributionServiceClient.GetCustomersList();
                                Customer.DeleteUnusedCustomers(DistributorBillsAndPaymentsActivity.this);
                                if (customerList != null && customerList.length() > 0) {
                                    // customers referenced by local entries or bills are updated instead of re-inserted
                                    ArrayList<String> customerGuidList = Entry.GetEn_Cus_GuidList(DistributorBillsAndPaymentsActivity.this);
                                    // The referenced guids from entries and bill headers are
                                    // merged into one list. Duplicates do no harm, because the
                                    // list is only searched with contains.
                                    customerGuidList.addAll(BillHeader.GetBu_Cus_GuidList(DistributorBillsAndPaymentsActivity.this));
                                    try {
                                        // Walks the reply from the last element to the first. A
                                        // JSONException stops the loop and is reported, and the
                                        // customers already handled stay as written.
                                        for (int i = customerList.length() - 1; i >= 0; i--) {
                                            Customer customer = Customer.ConvertJsonToObject(customerList.getJSONObject(i));
                                            if (customerGuidList.contains(customer.CustomerGuid))
                                                customer.Update(DistributorBillsAndPaymentsActivity.this);
                                            else
                                                customer.SaveInDatabase(DistributorBillsAndPaymentsActivity.this);
                                        }
                                    } catch (JSONException ex) {
                                        GlobalClass.StaticCore.SendRepotEx(ex);
                                    }
                                }
                                // Accounts are governed by the customer_table setting, not by a
                                // setting of their own.
                                JSONArray accountsList = DistributionServiceClient.GetAccountsList();
                                if (accountsList != null && accountsList.length() > 0) {
                                    Account.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    Account.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, accountsList);
                                }

                            }

                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.distributorchannel_table), true)) {
                                JSONArray distributionChannels = DistributionServiceClient.GetDistributionChannels();
                                if (distributionChannels != null && distributionChannels.length() > 0) {
                                    DistributionChannel.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    DistributionChannel.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, distributionChannels);
                                }
                            }

                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.customer_table), true)) {
                                JSONArray customerTypes = DistributionServiceClient.GetCustomersTypes();
                                if (customerTypes != null && customerTypes.length() > 0) {
                                    CustomerType.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    CustomerType.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, customerTypes);
                                }
                            }


                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.product_table), true)) {
                                JSONArray productGroupList = DistributionServiceClient.GetProductsGroupsList();
                                if (productGroupList != null && productGroupList.length() > 0) {
                                    ProductGroup.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    ProductGroup.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, productGroupList);
                                }
                            }

                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.product_table), true)) {
                                JSONArray productList = DistributionServiceClient.GetProductsList();
                                if (productList != null && productList.length() > 0) {
                                    Product.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    Product.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, productList);
                                }
                            }
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.stores_table), true)) {
                                JSONArray storesList = DistributionServiceClient.GetStoresList();
                                if (storesList != null && storesList.length() > 0) {
                                    Store.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    Store.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, storesList);
                                }
                            }
                            // Trip, bill types, sales taxes, entry types and currencies follow
                            // only the distributor_table setting; these blocks do not check
                            // syncThreadIsRunning.
                            if (settings.getBoolean(getResources().getString(R.string.distributor_table), true)) {
                                JSONObject tripObject = DistributionServiceClient.GetDistributorTrip();
                                if (tripObject != null) {
                                    Trip.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    Trip.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, tripObject);
                                }
                            }

                            if (settings.getBoolean(getResources().getString(R.string.distributor_table), true)) {
                                JSONArray billTypes = DistributionServiceClient.GetBillTypes();
                                if (billTypes != null && billTypes.length() > 0) {
                                    BillType.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    BillType.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, billTypes);
                                }
                                JSONArray salesTaxes = DistributionServiceClient.GetSalesTaxes();
                                if (salesTaxes != null && salesTaxes.length() > 0) {
                                    SalesTax.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    SalesTax.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, salesTaxes);
                                }
                                JSONArray entTypes = DistributionServiceClient.GetEntryTypes();
                                if (entTypes != null && entTypes.length() > 0) {
                                    EntryType.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    EntryType.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, entTypes);
                                }

                            }

                            // Material stock and, below, accounting periods are checked only for
                            // null, so an empty array clears the local table.
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.material_stock_table), true)) {
                                JSONArray stocksArray = DistributionServiceClient.GetMaterialStock();
                                if (stocksArray != null) {
                                    MaterialStock.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    MaterialStock.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, stocksArray);
                                }
                            }
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.discounts_table), true)) {
                                JSONArray discountsArray = DistributionServiceClient.GetDiscounts();
                                if (discountsArray != null && discountsArray.length() > 0) {
                                    Discounts.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    Discounts.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, discountsArray);
                                }
                            }
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.discounts_table), true)) {
                                JSONArray discountsDetailsArray = DistributionServiceClient.GetDiscountsDetails();
                                if (discountsDetailsArray != null && discountsDetailsArray.length() > 0) {
                                    DiscountDetails.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    DiscountDetails.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, discountsDetailsArray);
                                }
                            }

                            // Either the promotion setting or the discounts setting enables this
                            // shared customer-type table.
                            if (syncThreadIsRunning && (settings.getBoolean(getResources().getString(R.string.promotion_table), true)
                                    || settings.getBoolean(getResources().getString(R.string.discounts_table), true))) {
                                JSONArray customerTypesForDiscounts = DistributionServiceClient.GetCustomersTypesForDiscounts();
                                if (customerTypesForDiscounts != null && customerTypesForDiscounts.length() > 0) {
                                    CustomerTypeForDiscountAndPromotions.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    CustomerTypeForDiscountAndPromotions.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, customerTypesForDiscounts);
                                }

                            }

                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.promotion_table), true)) {
                                JSONArray promotionArray = DistributionServiceClient.GetPromotions();
                                if (promotionArray != null && promotionArray.length() > 0) {
                                    Promotion.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    Promotion.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, promotionArray);
                                }
                            }
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.promotion_table), true)) {
                                JSONArray promotionsBudgetArray = DistributionServiceClient.GetPromotionsBudget();
                                if (promotionsBudgetArray != null && promotionsBudgetArray.length() > 0) {
                                    PromotionsBudget.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    PromotionsBudget.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, promotionsBudgetArray);
                                }
                            }
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.promotion_table), true)) {
                                JSONArray promotionsDetailsArray = DistributionServiceClient.GetPromotionsDetails();
                                if (promotionsDetailsArray != null && promotionsDetailsArray.length() > 0) {
                                    PromotionsDetails.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    PromotionsDetails.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, promotionsDetailsArray);
                                }
                            }

                            if (settings.getBoolean(getResources().getString(R.string.distributor_table), true)) {
                                JSONArray currenciesList = DistributionServiceClient.GetCurrenciesList();
                                if (currenciesList != null && currenciesList.length() > 0) {
                                    Currency.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    Currency.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, currenciesList);
                                }

                            }
                            // Statements are deleted before the reply is checked, so a null or
                            // empty reply leaves the statement table empty.
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.statement_table), true)) {
                                JSONArray statementsList = DistributionServiceClient.GetCustomersStatements();
                                Statement.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                if (statementsList != null && statementsList.length() > 0) {
                                    Statement.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, statementsList);
                                }
                            }
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.expenses_table), true)) {
                                JSONArray expensesList = DistributionServiceClient.GetExpenseList();
                                if (expensesList != null && expensesList.length() > 0) {
                                    Expenses.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    Expenses.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, expensesList);
                                }
                            }

                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.unsale_and_activity_table), true)) {
                                JSONArray unsaleAndActivitysList = DistributionServiceClient.GetLookupList();
                                if (unsaleAndActivitysList != null && unsaleAndActivitysList.length() > 0) {
                                    UnsaleAndActivity.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    UnsaleAndActivity.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, unsaleAndActivitysList);
                                }
                            }
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.mat_template_table), true)) {
                                JSONArray matTemplatesList = DistributionServiceClient.GetMatTemplates();
                                if (matTemplatesList != null && matTemplatesList.length() > 0) {
                                    MatTemplate.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    MatTemplate.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, matTemplatesList);
                                }
                            }
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.dist_company_table), true)) {
                                JSONArray distCompaniesList = DistributionServiceClient.GetDistCompanies();
                                if (distCompaniesList != null && distCompaniesList.length() > 0) {
                                    DistCompany.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    DistCompany.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, distCompaniesList);
                                }
                            }
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.questionnaire_table), true)) {
                                JSONArray questionnairesList = DistributionServiceClient.GetQuestionnaires();
                                if (questionnairesList != null && questionnairesList.length() > 0) {
                                    Questionnaire.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    Questionnaire.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, questionnairesList);
                                }
                                JSONArray questionnairesQuestionsList = DistributionServiceClient.GetQuestionnairesQuestions();
                                if (questionnairesQuestionsList != null && questionnairesQuestionsList.length() > 0) {
                                    QuestionnaireQuestion.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    QuestionnaireQuestion.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, questionnairesQuestionsList);
                                }
                                JSONArray questionnairesQuestionsChoicesList = DistributionServiceClient.GetQuestionnairesQuestionsChoices();
                                if (questionnairesQuestionsChoicesList != null && questionnairesQuestionsChoicesList.length() > 0) {
                                    QuestionnaireQuestionChoice.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    QuestionnaireQuestionChoice.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, questionnairesQuestionsChoicesList);
                                }
                            }

                            // Accounting periods are saved first because both target requests
                            // below take the current period's Guid from the local table.
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.targets_table), true)) {
                                JSONArray accountingPeriodArray = DistributionServiceClient.GetAccountingPeriods();
                                if (accountingPeriodArray != null) {
                                    AccountingPeriod.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    AccountingPeriod.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, accountingPeriodArray);
                                }
                                // GetCurrentPriod is dereferenced directly, so a current period
                                // must exist locally at this point. It is looked up again for each
                                // target request.
                                JSONArray distributorMatsTargetsArray = DistributionServiceClient.GetDistributorMatsTargets(AccountingPeriod.GetCurrentPriod(DistributorBillsAndPaymentsActivity.this).Guid);
                                if (distributorMatsTargetsArray != null && distributorMatsTargetsArray.length() > 0) {
                                    DistributorTarget.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    DistributorTarget.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, distributorMatsTargetsArray);
                                }
                                JSONArray customerProductsTargetsArray = DistributionServiceClient.GetCustomerProductsTargets(AccountingPeriod.GetCurrentPriod(DistributorBillsAndPaymentsActivity.this).Guid);
                                if (customerProductsTargetsArray != null && customerProductsTargetsArray.length() > 0) {
                                    CustomerTarget.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    String accountingPeriodGuid = AccountingPeriod.GetCurrentPriod(DistributorBillsAndPaymentsActivity.this).Guid;
                                    CustomerTarget.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, customerProductsTargetsArray, accountingPeriodGuid);
                                }
                            }

                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.customers_stock_table), true)) {
                                JSONArray customersStockArray = DistributionServiceClient.GetCustomersStock();
                                if (customersStockArray != null && customersStockArray.length() > 0) {
                                    CustomerStockItem.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    CustomerStockItem.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, customersStockArray);
                                }
                            }
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.check_types_table), true)) {
                                JSONArray checkTypesArray = DistributionServiceClient.GetChequeTypes();
                                if (checkTypesArray != null && checkTypesArray.length() > 0) {
                                    ChequeType.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    ChequeType.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, checkTypesArray);
                                }
                                JSONArray banksArray = DistributionServiceClient.GetBanks();
                                if (banksArray != null && banksArray.length() > 0) {
                                    Bank.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    Bank.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, banksArray);
                                }
                            }

                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.serial_number_table), true)) {
                                JSONArray serialNumbersArray = DistributionServiceClient.GetDistributorMatsSerialNumbers();
                                if (serialNumbersArray != null && serialNumbersArray.length() > 0) {
                                    // Before the serial numbers are replaced,
                                    // SerialNumberReturn.Delete runs with the current time. This
                                    // happens only when the download has rows.
                                    SerialNumberReturn.Delete(DistributorBillsAndPaymentsActivity.this, new Date());
                                    SerialNumber.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    SerialNumber.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, serialNumbersArray);
                                }
                            }
                            // Last prices are fetched asynchronously with Volley. The local table
                            // is cleared at once, and the callback saves the rows and completes
                            // the run by writing DATA_SYNCED and LastAlertDate and clearing
                            // syncThreadIsRunning. The worker does not wait, so the page refresh
                            // and done toast below can appear before the prices arrive.
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.last_Material_price_table), true)) {
                                // The URL uses Distributor_2.Guid, so a distributor must be loaded
                                // when this setting is on.
                                String getMaterialLastPriceListUrl = GlobalClass.StaticCore.GetEndPointURL() + "GetMaterialLastPriceList?dbName=" + GlobalClass.dbName
                                        + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
                                MaterialLastPrice.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                VolleyService service = new VolleyService(DistributorBillsAndPaymentsActivity.this, new IResult() {
                                    @Override
                                    public void notifySuccess(JSONObject response) {
                                        try {
                                            if (response != null) {
                                                // getJSONArray throws when the key is absent. That
                                                // exception goes to the catch, which marks the data
                                                // as unsynced.
                                                JSONArray productsLastPriceList = response.getJSONArray("GetMaterialLastPriceListResult");
                                                if (productsLastPriceList != null && productsLastPriceList.length() > 0) {
                                                    Gson gson = new Gson();
                                                    // The TypeToken passes the generic list type to
                                                    // Gson, which needs it to build MaterialLastPrice
                                                    // elements instead of plain maps.
                                                    Type listType = new TypeToken<ArrayList<MaterialLastPrice>>() {
                                                    }.getType();
                                                    ArrayList<MaterialLastPrice> productsPricesArrayList = gson.fromJson(productsLastPriceList.toString(), listType);
                                                    for (MaterialLastPrice productPrice : productsPricesArrayList) {
                                                        productPrice.SaveInDatabase(DistributorBillsAndPaymentsActivity.this);
                                                    }
                                                }
                                            }
                                            // The completion writes run only while the run is
                                            // still marked active.
                                            if (syncThreadIsRunning) {
                                                GlobalClass.initFormats(DistributorBillsAndPaymentsActivity.this);
                                                editor.putBoolean("DATA_SYNCED", true);
                                                // LastAlertDate is written as yyyy-MM-dd with
                                                // Locale.US so that the stored digits stay ASCII
                                                // whatever the device language.
                                                editor.putString("LastAlertDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                                                editor.apply();
                                                syncThreadIsRunning = false;
                                            }
                                        } catch (Exception ex) {
                                            if (syncThreadIsRunning) {
                                                editor.putBoolean("DATA_SYNCED", false);
                                                editor.apply();
                                                syncThreadIsRunning = false;
                                            }
                                        }
                                    }

                                    // Any network error on the price request marks the data as
                                    // unsynced and ends the run. The table stays empty, because it
                                    // was cleared before the request.
                                    @Override
                                    public void notifyError(VolleyError error) {
                                        editor.putBoolean("DATA_SYNCED", false);
                                        editor.apply();
                                        syncThreadIsRunning = false;
                                    }
                                });
                                service.getDataVolley(getMaterialLastPriceListUrl);
                            } else if (syncThreadIsRunning) {
                                GlobalClass.initFormats(DistributorBillsAndPaymentsActivity.this);
                                editor.putBoolean("DATA_SYNCED", true);
                                editor.putString("LastAlertDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                                editor.apply();
                                syncThreadIsRunning = false;
                            }

                        } else {
                            // Failure branch for a post that failed or was skipped: no table is
                            // downloaded, an error toast replaces the done toast, and DATA_SYNCED
                            // is cleared.
                            syncThreadIsRunning = false;
                            syncFailed[0] = true;
                            showToastinThread(progress, getResources().getString(R.string.error_sync_data));
                            editor.putBoolean("DATA_SYNCED", false);
                            editor.apply();
                        }
                    } catch (Exception ex) {
                        // Any exception from the steps above is reported, and its message is added
                        // to the error toast. Tables that were already replaced stay replaced.
                        GlobalClass.StaticCore.SendRepotEx(ex);
                        syncThreadIsRunning = false;
                        syncFailed[0] = true;
                        showToastinThread(progress, getResources().getString(R.string.error_sync_data)+" "+ex.getMessage());
                        editor.putBoolean("DATA_SYNCED", false);
                        editor.apply();
                    }
                    // Runs after success or a caught failure, but not after an early return. It
                    // dismisses the progress dialog, reloads the visible page without dates, and
                    // shows done only when syncFailed is still false.
                    DistributorBillsAndPaymentsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null && progress.isShowing())
                                progress.dismiss();
                            int curFragmentIndex = viewPager.getCurrentItem();
                            Fragment curFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, curFragmentIndex);
                            if (curFragmentIndex == 0) {
                                DistributorBillsFragment fragmentBills = (DistributorBillsFragment) curFragment;
                                fragmentBills.distributorBillDetailsFragment = curFragment.getView();
                                fragmentBills.FillDistributorBillsListView(DistributorBillsAndPaymentsActivity.this, customerGuid, null, null);
                            } else if (curFragmentIndex == 1) {
                                DistributorInBillsFragment fragmentInBills = (DistributorInBillsFragment) curFragment;
                                fragmentInBills.distributorBillDetailsFragment = curFragment.getView();
                                fragmentInBills.FillDistributorBillsListView(DistributorBillsAndPaymentsActivity.this, customerGuid, null, null);
                            } else if (curFragmentIndex == 2) {
                                DistributorPaymentsFragment fragmentPayments = ( DistributorPaymentsFragment) curFragment;
                                fragmentPayments.distributorEntrysDetailsFragment = curFragment.getView();
                                fragmentPayments.FillDistributorEntrysListView(DistributorBillsAndPaymentsActivity.this, customerGuid, null, null);
                            } else if (curFragmentIndex == 3) {
                                DistributorChequesFragment fragmentCheques = ( DistributorChequesFragment) curFragment;
                                fragmentCheques.distributorChequesDetailsFragment = curFragment.getView();
                                fragmentCheques.FillDistributorChequesListView(DistributorBillsAndPaymentsActivity.this, customerGuid, null, null);
                            }
                            if (!syncFailed[0])
                                Toast.makeText(DistributorBillsAndPaymentsActivity.this, getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                    ex.printStackTrace();
                }
            }
        }).start();

    }
    /**
     * Posts to the UI thread because the worker thread cannot touch dialogs or toasts. The
     * progress dialog is dismissed before the toast appears.
     */
    private void showToastinThread(final ProgressDialog p, final String message) {
        DistributorBillsAndPaymentsActivity.this.runOnUiThread(new Runnable() {
            public void run() {
                if (p != null && p.isShowing())
                    p.dismiss();
                Toast.makeText(DistributorBillsAndPaymentsActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    //------------------- ShowPrintConfirmationDialog
    private void ShowPrintConfirmationDialog() {

        // Yes prints the report for tabSelectedIndex, but only when that tab's list has rows. The
        // summary tab and an empty list do nothing, and No just closes the dialog.
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getResources().getString(R.string.confirm));
        b.setMessage(getResources().getString(R.string.print_confirmation));
        b.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                if (tabSelectedIndex == 0 && distBillsOutput.size()>0) // if selected tab is distributor output bills
                    PrintBills();
                else if (tabSelectedIndex == 1 && distBillsInput.size() > 0) // if selected tab is distributor input bills
                    PrintInBills();
                else if (tabSelectedIndex == 2 && distEntries.size()>0) // if selected tab is distributor payments
                    PrintPayments();
                else if (tabSelectedIndex == 3 && distCheques.size()>0) // if selected tab is distributor cheques
                    PrintCheques();

            }
        });

        b.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                return;
            }
        });


        final AlertDialog dialog = b.create();
        // Asks for the soft keyboard to be visible when the dialog window opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }
    //-----  Share()
    private void Share() {
        try {
            Bitmap screenshot;
            // Tabs 0, 1 and 3 have their own export. Every other tab, including the summary at 4,
            // exports payments.
            if (tabSelectedIndex == 0) // if selected tab is distributor output bills
                screenshot = ExportBillToBitmap();
            else if (tabSelectedIndex == 1) // if selected tab is distributor input bills
                screenshot = ExportInBillToBitmap();
            else if (tabSelectedIndex == 3) // if selected tab is distributor cheques
                screenshot = ExportChequesToBitmap();
            else  // any other tab exports the payments
                screenshot = ExportPaymentsToBitmap();
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            Uri uri = GlobalClass.StaticCore.getImageUri(DistributorBillsAndPaymentsActivity.this, screenshot);
            if (uri != null) {
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/*");

                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_by)));
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            Toast.makeText(DistributorBillsAndPaymentsActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each print method renders its report bitmap and passes it to Printing. The other arguments
     * are the selected printer model, a job name made of a prefix and the current date from
     * convertToHindi, one copy, and a Handler created on the calling thread. The input-bills
     * method uses the same MyBills# prefix as this one.
     */
    public void PrintBills() {
        Printing printing = new Printing();
        printing.PrintBitmap(this, GlobalClass.printerModel, ExportBillToBitmap(), "MyBills#" + GlobalClass.convertToHindi(new Date(), 1), 1, new Handler());
    }

    public void PrintInBills() {
        Printing printing = new Printing();
        printing.PrintBitmap(this, GlobalClass.printerModel, ExportInBillToBitmap(), "MyBills#" + GlobalClass.convertToHindi(new Date(), 1), 1, new Handler());
    }

    public void PrintPayments() {
        Printing printing = new Printing();
        printing.PrintBitmap(this, GlobalClass.printerModel, ExportPaymentsToBitmap(), "MyPayments#" + GlobalClass.convertToHindi(new Date(), 1), 1, new Handler());
    }

    public void PrintCheques() {
        Printing printing = new Printing();
        printing.PrintBitmap(this, GlobalClass.printerModel, ExportChequesToBitmap(), "MyCheques#" + GlobalClass.convertToHindi(new Date(), 1), 1, new Handler());
    }

    /**
     * Renders the sales-bills report from DistributorBillsFragment.printingBillList and its static
     * totals onto a blank page of the maximum A4 height. It then crops the page to the height used
     * plus verticalPadding. On an exception the error is reported and the full-height page is
     * returned as drawn so far.
     */
    public Bitmap ExportBillToBitmap() {

        // The page starts at the maximum paper height because the number of rows, and so the final
        // height, is known only after drawing.
        Bitmap bitmap = Bitmap.createBitmap(Printing.A4Paper.get_pageWidth(),Printing.A4Paper.get_maxPaperHigh(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);


        // The font is loaded from the assets folder on every export.
        Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/tahoma.ttf");
        tf = Typeface.create(tf, Typeface.NORMAL);
        Paint paint = new Paint();
        paint.setTypeface(tf);
        paint.setStrokeWidth(3);
        int startX, printingX;

        int startY = 0;
        // Only the language code matters: ar switches to right-aligned text with columns laid out
        // from right to left, and every other language lays them out from left to right.
        String Language = Locale.getDefault().getLanguage();
        try {


            // palace the image head
            String logo= PreferenceManager.getDefaultSharedPreferences(DistributorBillsAndPaymentsActivity.this).getString("logo", "");
            int logo_Height=0,logo_Width=0;
            // The logo is drawn only when the default preferences hold a non-empty logo entry; the
            // image itself is decoded from logo_bitmap in GlobalClass.SharedPreferences. If
            // decoding fails, the error is reported and the report continues without the logo.
            if(logo.length()>0) {
                try {
                    Bitmap bitmap_logo = GlobalClass.decodeBase64(GlobalClass.SharedPreferences.getString("logo_bitmap", ""));
                    logo_Height = bitmap_logo.getHeight();
                    logo_Width = bitmap_logo.getWidth();
                    // Centers the logo horizontally: with a page 1200 wide and a logo 400 wide, x
                    // is (1200 - 400) / 2 = 400. The logo's top sits at horizontalPadding, but
                    // startY grows only by the logo height.
                    int box_Centerx = (Printing.A4Paper.get_pageWidth() - logo_Width) / 2;
                    int y = Printing.A4Paper.get_horizontalPadding();
                    if (Language.equals("ar")) {

                        // Both language branches draw the logo at the same position.
                        canvas.drawBitmap(bitmap_logo, (box_Centerx), (y), paint);
                    } else {
                        canvas.drawBitmap(bitmap_logo, (box_Centerx), (y), paint);
                    }
                    startY += logo_Height;
                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                    ex.printStackTrace();
                }
            }

            // palace the company name

            paint.setTextAlign(Paint.Align.CENTER);
            // The company name is centered on the page width, one title step below the logo, or
            // one title step from the top when there is no logo.
            int CenterX = Printing.A4Paper.get_pageWidth() / 2;
            paint.setTextSize(Printing.A4Paper.get_textSizeMidume());
            startY += Printing.A4Paper.get_newLineForTitle();
            canvas.drawText(GlobalClass.CustomCompanyName, CenterX, startY, paint);
            //Deawing Head
			paint.setTextAlign(Paint.Align.CENTER);
            // For Arabic, text is anchored at the right padding edge with right alignment, so each
            // column offset below is subtracted. Otherwise text is anchored at the left padding
            // and the offsets are added.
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
            // The distributor line is skipped when no distributor is loaded, but its vertical
            // space is still used, because startY advances before and after it.
            if(GlobalClass.Distributor_2!=null){
                canvas.drawText(getResources().getString(R.string.distributor) + ": " + GlobalClass.Distributor_2.getName(), startX, startY, paint);
            }

            startY += Printing.A4Paper.get_newLineForHeader();
            String date = getResources().getString(R.string.date) + ": " + GlobalClass.convertToHindi(new Date(), 1);
            canvas.drawText(date, startX, startY, paint);

            // The separator under the header is drawn with the text size set for lines, and stroke
            // width 3 still applies from the start.
            paint.setTextSize(Printing.A4Paper.get_textSizeForLines());

            startY += Printing.A4Paper.get_newLineForHeader();
            // draw line.
            canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), startY, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), startY, paint);

            paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
            // deawing filed heads
            int distancefromstart;

            // Header row: with ShowItemNameH set, it names four columns using the plain field
            // widths; otherwise it names six columns using the field widths whose names end in 2.
            startY += Printing.A4Paper.get_Space_Item();
            if (Language.equals("ar")) {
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
                startY += Printing.A4Paper.get_underLine();
                canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), startY, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), startY, paint);

                paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
                // Rows come from the static list held by the bills fragment. Each entry is a map
                // with the keys Number, CustomerName, Name, Date, Net and Notes, and each value is
                // used directly.
                for (int i = 0; i < DistributorBillsFragment.printingBillList.size(); i++) {

                    HashMap hashMap = DistributorBillsFragment.printingBillList.get(i);


                    startY += Printing.A4Paper.get_Space_Item();
                    // Six-column row: the number, the wrapped customer name, Name, the date, the
                    // net and the notes all start on the row's first baseline.
                    if (!GlobalClass.ShowItemNameH) {
                        distancefromstart = startX;
                        canvas.drawText(GlobalClass.convertToHindi((String) hashMap.get("Number")), distancefromstart, startY, paint);
                        distancefromstart -= Printing.A4Paper.get_noField2();
                        // The customer name is split on single spaces, and the words are passed to
                        // Methodsub for drawing across lines.
                        String[] splitName = (((String) hashMap.get("CustomerName")).split(" "));
                        // diawing the text on many lines
                        int nameBottom = GlobalClass.Methodsub(14, distancefromstart, startY, canvas, splitName, paint, Printing.A4Paper.get_Space_Item());
                        distancefromstart -= Printing.A4Paper.get_nameField2();
                        // Name is cut to 19 characters: a 25-character value prints as its first
                        // 19 characters, and a value of 19 or fewer prints whole.
                        canvas.drawText(((String) hashMap.get("Name")).length() > 19 ? ((String) hashMap.get("Name")).substring(0, 19) : (String) hashMap.get("Name"), distancefromstart, startY, paint);
                        // Steps to the date column. The stored date is yyyy-MM-dd; with
                        // Show_Indian_Numbers it goes through convertToHindi, otherwise it is
                        // written again as dd-MM-yyyy.
                        distancefromstart -= Printing.A4Paper.get_typeField2();
                        //print date
                        if (GlobalClass.Show_Indian_Numbers)
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate((String) hashMap.get("Date"), "yyyy-MM-dd"), 1), distancefromstart, startY, paint);
                        else
                            canvas.drawText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate((String) hashMap.get("Date"), "yyyy-MM-dd"), "dd-MM-yyyy"), distancefromstart, startY, paint);

                        // Steps to the net column. The net text has its commas stripped and is
                        // parsed, then formatted with DeciamlFormatNumber decimals in
                        // Locale.ENGLISH so that parseDouble gets a dot as the decimal point. It
                        // is parsed again and passed through DecimalNumberPrint and
                        // convertToHindi. With 2 decimals, 1,234.5 becomes 1234.5, then 1234.50,
                        // then 1234.5 before the last two calls.
                        distancefromstart -= Printing.A4Paper.get_dateField2();
                        // print net
                        canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(((String) hashMap.get("Net")).replace(",", ""))))))), distancefromstart, startY, paint);
                        distancefromstart -= Printing.A4Paper.get_netField2();
                        //print notes
                        canvas.drawText((String) hashMap.get("Notes"), distancefromstart, startY, paint);
                        // The separator is placed from nameBottom, not from startY, so a customer name
                        // wrapped over several lines pushes the next row down.
                        startY = nameBottom - Printing.A4Paper.get_Space_Item() + Printing.A4Paper.get_underLine();
                    } else {


                        // Four-column row: the column position starts again at the right anchor
                        // for every row.
                        distancefromstart = startX;

                        canvas.drawText(GlobalClass.convertToHindi((String) hashMap.get("Number")), distancefromstart, startY, paint);

                        String[] splitName = (((String) hashMap.get("CustomerName")).split(" "));
                        // diawing the text on many lines
                        // In the four-column layout the wrapped customer name starts one number
                        // column inward from the number. The returned nameBottom becomes the baseline for
                        // every remaining field of the row, so those fields sit below the name
                        // block.
                        int nameBottom = GlobalClass.Methodsub(60, distancefromstart - Printing.A4Paper.get_noField2(), startY, canvas, splitName, paint, Printing.A4Paper.get_Space_Item());

                        // Name shares the number's x position but is drawn at nameBottom, under it. Names
                        // longer than 19 characters are cut to 19.
                        canvas.drawText(((String) hashMap.get("Name")).length() > 19 ? ((String) hashMap.get("Name")).substring(0, 19) : (String) hashMap.get("Name"), distancefromstart, nameBottom, paint);

                        // Date, net and notes then step left by the plain four-column widths, all
                        // on the nameBottom baseline.
                        distancefromstart -= Printing.A4Paper.get_typeField();


                        if (GlobalClass.Show_Indian_Numbers)
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate((String) hashMap.get("Date"), "yyyy-MM-dd"), 1),distancefromstart, nameBottom, paint);
                        else
                            canvas.drawText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate((String) hashMap.get("Date"), "yyyy-MM-dd"), "dd-MM-yyyy"), distancefromstart,nameBottom, paint);


                        distancefromstart -= Printing.A4Paper.get_dateField();
                        //print net
                        canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(((String) hashMap.get("Net")).replace(",", ""))))))),distancefromstart, nameBottom, paint);
                        distancefromstart -= Printing.A4Paper.get_netField();
                        //print notes
                        canvas.drawText((String) hashMap.get("Notes"), distancefromstart, nameBottom, paint);
                        // In the four-column layout the separator sits one underline gap below nameBottom,
                        // the baseline of the row's fields.
                        startY = nameBottom + Printing.A4Paper.get_underLine();

                    }

                    // Each row ends with a full-width separator at the new startY, and the next
                    // row starts one item space below it.
                    paint.setStrokeWidth(3);
                    canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), startY, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), startY, paint);
                }
            } else {

                // The left-to-right header has the same columns as the Arabic one but adds the
                // offsets. Its four-column variant labels the last column with the note string
                // instead of notes.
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
                // The separator under the left-to-right header uses the lines text size, and the
                // row text size is restored right after it.
                paint.setTextSize(Printing.A4Paper.get_textSizeForLines());
                startY += Printing.A4Paper.get_underLine();
                paint.setStrokeWidth(3);
                canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), startY, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), startY, paint);

                paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
                for (int i = 0; i < DistributorBillsFragment.printingBillList.size(); i++) {
                    // Each row starts again at the left padding, because the header and the
                    // previous row moved the column position.
                    distancefromstart = Printing.A4Paper.get_horizontalPadding();
                    HashMap hashMap = DistributorBillsFragment.printingBillList.get(i);


                    startY += Printing.A4Paper.get_Space_Item();

                    if (!GlobalClass.ShowItemNameH) {

                        canvas.drawText(GlobalClass.convertToHindi((String) hashMap.get("Number")), distancefromstart, startY, paint);
                        distancefromstart += Printing.A4Paper.get_noField2();
                        String[] splitName = (((String) hashMap.get("CustomerName")).split(" "));
                        // diawing the text on many lines
                        int nameBottom = GlobalClass.Methodsub(14, distancefromstart, startY, canvas, splitName, paint, Printing.A4Paper.get_Space_Item());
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

                        // The same row-height rule as the Arabic six-column layout, split over two
                        // statements: with nameBottom 560, Space_Item 30 and underLine 10, the
                        // separator lands at 540.
                        startY = nameBottom - Printing.A4Paper.get_Space_Item();
                        startY += Printing.A4Paper.get_underLine();
                    } else {

                        canvas.drawText(GlobalClass.convertToHindi((String) hashMap.get("Number")), distancefromstart, startY, paint);
                        String[] splitName = (((String) hashMap.get("CustomerName")).split(" "));
                        // The wrapped name starts one number column to the right of the number.
                        // Name then shares the number's x on nameBottom, and the remaining fields
                        // follow to the right on that baseline.
                        int nameBottom = GlobalClass.Methodsub(60, Printing.A4Paper.get_noField2() + distancefromstart, startY, canvas, splitName, paint, Printing.A4Paper.get_Space_Item());
                        canvas.drawText(((String) hashMap.get("Name")).length() > 19 ? ((String) hashMap.get("Name")).substring(0, 19) : (String) hashMap.get("Name"), distancefromstart, nameBottom, paint);
                        distancefromstart += Printing.A4Paper.get_typeField();

                        if (GlobalClass.Show_Indian_Numbers)
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate((String) hashMap.get("Date"), "yyyy-MM-dd"), 1), distancefromstart, nameBottom, paint);
                        else
                            canvas.drawText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate((String) hashMap.get("Date"), "yyyy-MM-dd"), "dd-MM-yyyy"), distancefromstart, nameBottom, paint);

                        distancefromstart += Printing.A4Paper.get_dateField();
                        //print net

                        canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(((String) hashMap.get("Net")).replace(",", ""))))))),distancefromstart, nameBottom, paint);

                        distancefromstart += Printing.A4Paper.get_netField();
                        //print notes
                        canvas.drawText((String) hashMap.get("Notes"), distancefromstart, nameBottom, paint);
                        startY = nameBottom + Printing.A4Paper.get_underLine();

                    }
                    paint.setStrokeWidth(3);
                    canvas.drawLine(Printing.A4Paper.get_horizontalPadding(), startY, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), startY, paint);

                }
            }
            // Totals block: four lines in the large text size, each spaced by the large text size
            // and read from the bills fragment's static totals. Each total is formatted with
            // DeciamlFormatNumber decimals and passed through convertToHindi.
            paint.setTextSize(Printing.A4Paper.get_textSizeLarge());
            startY += Printing.A4Paper.get_textSizeLarge();

            // The totals are anchored at the same edge as the header fields: the right padding for
            // Arabic and the left padding otherwise.
            printingX = Language.equals("ar") ? Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding() : Printing.A4Paper.get_horizontalPadding();
            String salesText = getResources().getString(R.string.sales) + ": " + GlobalClass.convertToHindi(Double.parseDouble((String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", DistributorBillsFragment.totalSales))));
            canvas.drawText(salesText, printingX, startY, paint);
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

            // Crops the page to the drawn height, startY plus verticalPadding, at full width.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), startY + Printing.A4Paper.get_verticalPadding());


        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Draws the returns report onto one A4-wide bitmap as tall as the longest page allowed, then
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

        lang = Locale.getDefault().getLanguage();


        try {


            int inlineHeight = 0;
            // The same logo rule as the sales report. inlineHeight carries the logo height into
            // the title position, and it stays 0 without a logo.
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
                    inlineHeight += logoHeight;
                } catch (Exception e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                    e.printStackTrace();
                }
            }

            String temp = GlobalClass.CustomCompanyName;
            paint.setTextAlign(Paint.Align.CENTER);
            int x = Printing.A4Paper.get_pageWidth() / 2;
            paint.setTextSize(Printing.A4Paper.get_textSizeMidume());
            // The title baseline is the logo height plus one title step.
            int y = inlineHeight + Printing.A4Paper.get_newLineForTitle();
            bitmapCanvas.drawText(temp, x, y, paint);

            paint.setTextAlign(Paint.Align.CENTER);
            int xDetails = 0;

            // xDetails is both the anchor for the header text and the moving column position, so
            // it is reset before every row.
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
                String Customername = GlobalClass.Distributor_2.getName();
                temp = getResources().getString(R.string.distributor) + ": " + Customername;

                bitmapCanvas.drawText(temp, xDetails, y, paint);
            }
            y += Printing.A4Paper.get_newLineForHeader();
            temp = getResources().getString(R.string.date)+ ": "+GlobalClass.convertToHindi((new Date()), 1);
            bitmapCanvas.drawText(temp, xDetails, y, paint);

            paint.setTextSize(Printing.A4Paper.get_textSizeForLines());
            y +=Printing.A4Paper.get_newLineForHeader();
            bitmapCanvas.drawLine(Printing.A4Paper.get_horizontalPadding(), y, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), y, paint);
            ///////////////////////////////////////////////////////////////////////
            paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
            y += Printing.A4Paper.get_Space_Item();

            // From here the layout follows the sales-bills report, but the rows come from
            // DistributorInBillsFragment.printingBillList and the totals from its return fields.
            if (lang.equals("ar")) {
                //Field Names
                if (GlobalClass.ShowItemNameH) {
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
                y += Printing.A4Paper.get_underLine();

                bitmapCanvas.drawLine(Printing.A4Paper.get_horizontalPadding(), y, Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding(), y, paint);
                /////////////Field Details

                paint.setTextSize(Printing.A4Paper.get_textSizeSmall());

                HashMap<String, String> BillItemPrint;
                for (int j = 0; j < DistributorInBillsFragment.printingBillList.size(); j++) {
                    BillItemPrint = DistributorInBillsFragment.printingBillList.get(j);
                    // xDetails goes back to the right edge for each row, because the header and
                    // the previous row moved it left.
                    xDetails = Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding();

                    y += Printing.A4Paper.get_Space_Item();

                    if (!GlobalClass.ShowItemNameH) {
                        temp = GlobalClass.convertToHindi(BillItemPrint.get("Number"));
                        bitmapCanvas.drawText(temp, xDetails, y, paint);

                        xDetails -= Printing.A4Paper.get_noField2();
                        String[] nameWords = BillItemPrint.get("CustomerName").split(" ");
                        // draws the customer name word-wrapped and returns the y of its last line
                        int nameBottom = GlobalClass.Methodsub(14, xDetails, y, bitmapCanvas, nameWords, paint, Printing.A4Paper.get_Space_Item());

                        xDetails -= Printing.A4Paper.get_nameField2();
                        temp = (BillItemPrint.get("Name").length() > 19) ? BillItemPrint.get("Name").substring(0, 19) : BillItemPrint.get("Name");
                        bitmapCanvas.drawText(temp, xDetails, y, paint);

                        xDetails -= Printing.A4Paper.get_typeField2();
                        if (GlobalClass.Show_Indian_Numbers) {
                            temp = GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate(BillItemPrint.get("Date"),"yyyy-MM-dd"), 1);
                            bitmapCanvas.drawText(temp, xDetails, y, paint);
                        } else {
                            temp = GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(BillItemPrint.get("Date"),"yyyy-MM-dd"), "dd-MM-yyyy");
                            bitmapCanvas.drawText(temp, xDetails, y, paint);
                        }

                        xDetails -= Printing.A4Paper.get_dateField2();
                        temp = GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(BillItemPrint.get("Net").replace(",", ""))))));
                        bitmapCanvas.drawText(temp, xDetails, y, paint);

                        xDetails -= Printing.A4Paper.get_netField2();
                        temp = BillItemPrint.get("Notes");
                        bitmapCanvas.drawText(temp, xDetails, y, paint);

                        // The row height follows nameBottom: with nameBottom 560, Space_Item 30
                        // and underLine 10, the separator goes at 540.
                        y = nameBottom - Printing.A4Paper.get_Space_Item();
                        y += Printing.A4Paper.get_underLine();

                    } else {
                        temp = GlobalClass.convertToHindi(BillItemPrint.get("Number"));
                        bitmapCanvas.drawText(temp, xDetails, y, paint);

                        String[] nameWords = BillItemPrint.get("CustomerName").split(" ");
                        // draws the customer name word-wrapped and returns the y of its last line
                        int nameBottom = GlobalClass.Methodsub(60, xDetails - Printing.A4Paper.get_noField2(), y, bitmapCanvas, nameWords, paint, Printing.A4Paper.get_Space_Item());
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

                        // In the four-column layout the separator sits one underLine below
                        // nameBottom, the baseline of the row's fields.
                        y = nameBottom + Printing.A4Paper.get_underLine();
                    }


                    paint.setStrokeWidth(3);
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
                // Left-to-right rows use the same keys and row-height rules as the Arabic rows,
                // with each offset added.
                for (int j = 0; j < DistributorInBillsFragment.printingBillList.size(); j++) {
                    BillItemPrint = DistributorInBillsFragment.printingBillList.get(j);

                    //fields

                    xDetails = Printing.A4Paper.get_horizontalPadding();
                    y += Printing.A4Paper.get_Space_Item();

                    if (!GlobalClass.ShowItemNameH) {
                        temp = GlobalClass.convertToHindi(BillItemPrint.get("Number"));
                        bitmapCanvas.drawText(temp, xDetails, y, paint);
                        xDetails += Printing.A4Paper.get_noField2();

                        String[] nameWords = BillItemPrint.get("CustomerName").split(" ");
                        // draws the customer name word-wrapped and returns the y of its last line
                        int nameBottom = GlobalClass.Methodsub(14, xDetails, y, bitmapCanvas, nameWords, paint, Printing.A4Paper.get_Space_Item());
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

                        String[] nameWords = BillItemPrint.get("CustomerName").split(" ");
                        // draws the customer name word-wrapped and returns the y of its last line
                        int nameBottom = GlobalClass.Methodsub(60, Printing.A4Paper.get_noField2() + xDetails, y, bitmapCanvas, nameWords, paint, Printing.A4Paper.get_Space_Item());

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

            // Returns totals block: four lines in the large text size, using the input-bills
            // fragment's static totals for returns, cash, debit and cheque.
            paint.setTextSize(Printing.A4Paper.get_textSizeLarge());
            y += Printing.A4Paper.get_textSizeLarge();
            xDetails = (lang.equals("ar")) ? (Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding()) : Printing.A4Paper.get_horizontalPadding();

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

    /**
     * Renders the payments report from DistributorPaymentsFragment.OneLstForAllEntries and its
     * received totals. Rows read Number, Name, Type, Date, Value, Notes and, in multi-currency
     * mode, CurrencyGuid. It follows the bill reports' page, logo and crop rules, but the title
     * uses the large text size and the first separator is one item space below the date. On an
     * exception the full-height page is returned.
     */
    public Bitmap ExportPaymentsToBitmap() {
        int logoHeight = 0;
        Bitmap b = Bitmap.createBitmap(Printing.A4Paper.get_pageWidth(), Printing.A4Paper.get_maxPaperHigh(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Typeface tahoma = Typeface.createFromAsset(getAssets(),"fonts/tahoma.ttf");
        Typeface font = Typeface.create(tahoma, Typeface.NORMAL);
        Paint paint = new Paint();
        paint.setTypeface(font);
        paint.setStrokeWidth(3);
        int xpos = 0;
        String currLang = Locale.getDefault().getLanguage();
        try {
            String temp_logo = PreferenceManager.getDefaultSharedPreferences(
                    DistributorBillsAndPaymentsActivity.this).getString("logo", "");
            if (temp_logo.length() > 0) {

                try {
                    Bitmap logoBitmap = GlobalClass.decodeBase64(GlobalClass.SharedPreferences.getString("logo_bitmap", ""));
                    int logoBitmapHeight = logoBitmap.getHeight();
                    int logoWidth = logoBitmap.getWidth();
                    int x = (Printing.A4Paper.get_pageWidth() - logoWidth) / 2;
                    int y = Printing.A4Paper.get_horizontalPadding();
                    if (currLang.equals("ar")) {
                        c.drawBitmap(logoBitmap, x, y, paint);
                    } else {
                        c.drawBitmap(logoBitmap, x, y, paint);
                    }

                    logoHeight = logoHeight + logoBitmapHeight;
                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                    ex.printStackTrace();
                }
            }
            int width = Printing.A4Paper.get_pageWidth();
            // ypos starts just below the logo, and the title goes one title step lower.
            int ypos = logoHeight;

            paint.setTextAlign(Paint.Align.CENTER);

            xpos = width / 2;
            paint.setTextSize(Printing.A4Paper.get_textSizeLarge());
            ypos = ypos + Printing.A4Paper.get_newLineForTitle();
            c.drawText(GlobalClass.CustomCompanyName,
                    xpos, ypos, paint);
            if(currLang.equals("ar")){
                paint.setTextAlign(Paint.Align.RIGHT);
                xpos=Printing.A4Paper.get_pageWidth()- Printing.A4Paper.get_horizontalPadding();
            } else {
                paint.setTextAlign(Paint.Align.LEFT);
                xpos= Printing.A4Paper.get_horizontalPadding();
            }
            paint.setTextSize(Printing.A4Paper.get_textSizeMidume());
            ypos = ypos + Printing.A4Paper.get_newLineForHeader();
            if(GlobalClass.Distributor_2 != null) {
                c.drawText(getResources().getString(R.string.distributor)  + ": " + GlobalClass.Distributor_2.getName(), xpos, ypos, paint);
            }
            ypos = ypos + Printing.A4Paper.get_newLineForHeader();

            c.drawText(getResources().getString(R.string.date)  + ": " + GlobalClass.convertToHindi(new Date(), 1), xpos, ypos, paint);
            // The rule under the date is one item space down, not one header step as in the bill
            // reports.
            ypos = ypos + Printing.A4Paper.get_Space_Item();

            c.drawLine( Printing.A4Paper.get_horizontalPadding(), ypos, Printing.A4Paper.get_pageWidth() -  Printing.A4Paper.get_horizontalPadding(), ypos, paint);
            //******************Items Table Header******************//
            paint.setTextSize(Printing.A4Paper.get_textSizeSmall());
            ypos = ypos + Printing.A4Paper.get_Space_Item();
            int space = 0;
            if(currLang.equals("ar")) {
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
                    // In multi-currency mode the notes column is pushed 50 further out, leaving
                    // room for the currency name after the value; the rows apply the same shift.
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


            // For each row, h takes the larger of two bottoms: ny, from the wrapped name, and mn,
            // from a wrapped currency name, which stays 0 when the currency is not wrapped. The
            // separator is drawn at h, and the next row starts from it.
            for (int i = 0; i < DistributorPaymentsFragment.OneLstForAllEntries.size(); i++) {
                HashMap<String,String> item=DistributorPaymentsFragment.OneLstForAllEntries.get(i);
                ypos=ypos+ Printing.A4Paper.get_Space_Item();
                String ItemName="";
                int h=0;
                if (currLang.equals("ar")) {
                    //RTL
                    if (!GlobalClass.ShowItemNameH) {
                        xpos = Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding();
                        c.drawText(GlobalClass.convertToHindi(item.get("Number")), xpos, ypos, paint);
                        xpos = xpos - Printing.A4Paper.get_noField2();
                        int ny=ypos;
                        ItemName = item.get("Name");
                        String[] arr = ItemName.split(" ");
                        // Six-column Arabic row: the name is wrapped in the second column, and the
                        // other fields stay on ypos.
                        ny = GlobalClass.Methodsub(14, xpos, ypos, c, arr, paint,Printing.A4Paper.get_Space_Item());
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
                            String currencyGuid = item.get("CurrencyGuid");
                            // The currency is looked up by guid for every row. A currency must be
                            // found, because getName is called on the result.
                            Currency currency = Currency.Get(DistributorBillsAndPaymentsActivity.this,currencyGuid);
                            String netcurrency= currency.getName();
                            // Currency names longer than 9 characters are wrapped separately to
                            // the left of the value; shorter names are added after the value with
                            // a space. So a 12-character name wraps, and an 8-character one prints
                            // on the value's line.
                            if (netcurrency.length()> 9) {
                                c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                        Double.parseDouble(
                                                String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(item.get("Value").replace(",", "")))))), xpos, ypos, paint);
                                arr = netcurrency.split(" ");
                                // The wrap starts totalFieldForDetailWay plus 10 past the value's
                                // x, further to the left.
                                mn = GlobalClass.Methodsub(9, xpos - Printing.A4Paper.get_totalFieldForDetailWay() - 10, ypos, c, arr, paint,Printing.A4Paper.get_Space_Item());
                            } else {
                                String key4 = item.get("CurrencyGuid");
                                Currency t3 = Currency.Get(DistributorBillsAndPaymentsActivity.this,key4);
                                c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                        Double.parseDouble(
                                                String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(item.get("Value").replace(",", "")))))) + " " +
                                        t3.getName(), xpos, ypos, paint);
                            }
                            // The extra 50 matches the header shift for the notes column.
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

                        // The row bottom is the larger of the two wraps, moved up by Space_Item
                        // and down by underLine. With ny 560, mn 0, Space_Item 30 and underLine
                        // 10, h is 540.
                        h = mn>ny?mn:ny;
                        h= h-Printing.A4Paper.get_Space_Item() + Printing.A4Paper.get_underLine();
                    } else {
                        xpos = Printing.A4Paper.get_pageWidth() - Printing.A4Paper.get_horizontalPadding();
                        c.drawText(GlobalClass.convertToHindi(item.get("Number")), xpos, ypos, paint);
                        int ny=ypos;
                        String name = item.get("Name");
                        String[] arr=null;
                        // Only this branch checks Name for null. With a null name, ny stays at
                        // ypos and the rest of the row uses the row's own baseline.
                        if (name!=null)
                        {
                            ItemName = name;
                            arr = ItemName.split(" ");
                            ny = GlobalClass.Methodsub(60, xpos-Printing.A4Paper.get_noField2(), ypos, c, arr, paint,Printing.A4Paper.get_Space_Item());
                        }
                        c.drawText(item.get("Type"), xpos, ny, paint);
                        xpos = xpos - Printing.A4Paper.get_typeField();
                        if(GlobalClass.Show_Indian_Numbers){
                            c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate(item.get("Date"),"yyyy-MM-dd"), 1), xpos, ny, paint);
                        } else {
                            c.drawText(GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(item.get("Date"),"yyyy-MM-dd"),"dd-MM-yyyy"), xpos, ny, paint);
                        }
                        xpos = xpos - Printing.A4Paper.get_dateField();
                        int mn = 0;
                        if (GlobalClass.TransactionByMultiCurrency) {
                            String currencyGuid = item.get("CurrencyGuid");
                            Currency currency = Currency.Get(DistributorBillsAndPaymentsActivity.this,currencyGuid);
                            String netcurrency= currency.getName();
                            // In the four-column layout, names longer than 12 characters wrap, and
                            // the wrap starts totalFieldForDetailWay plus 50 past the value.
                            if (netcurrency.length() > 12) {
                                c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                        Double.parseDouble(
                                                String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(item.get("Value").replace(",", ""))))))
                                        , xpos, ny, paint);
                                arr = netcurrency.split(" ");
                                mn = GlobalClass.Methodsub(12, xpos - Printing.A4Paper.get_totalFieldForDetailWay() - 50, ny, c, arr, paint,Printing.A4Paper.get_Space_Item());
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
                        // Here h is the larger bottom plus underLine, with no step back by
                        // Space_Item.
                        h = mn>ny?mn:ny;
                        h=h+Printing.A4Paper.get_underLine();
                    }
                } else if (!GlobalClass.ShowItemNameH) {
                    // Left-to-right six-column row: the same rules as the Arabic one, with the
                    // offsets added and the currency wrap placed to the right of the value.
                    xpos = Printing.A4Paper.get_horizontalPadding();
                    c.drawText(GlobalClass.convertToHindi(item.get("Number")), xpos, ypos, paint);
                    xpos = xpos + Printing.A4Paper.get_noField2();
                    int ny=ypos;
                    ItemName = item.get("Name");
                    String[] arr = ItemName.split(" ");
                    ny = GlobalClass.Methodsub(14, xpos, ypos, c, arr, paint,Printing.A4Paper.get_Space_Item());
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
                        String currencyGuid = item.get("CurrencyGuid");
                        Currency currency = Currency.Get(DistributorBillsAndPaymentsActivity.this,currencyGuid);
                        String netcurrency= currency.getName();
                        if (netcurrency.length()> 9) {
                            c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                    Double.parseDouble(
                                            String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(item.get("Value").replace(",", "")))))), xpos, ypos, paint);
                            arr = netcurrency.split(" ");
                            mn = GlobalClass.Methodsub(9, xpos + Printing.A4Paper.get_totalFieldForDetailWay() + 10, ypos, c, arr, paint,Printing.A4Paper.get_Space_Item());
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
                    ItemName = item.get("Name");
                    String[] arr = ItemName.split(" ");
                    ny = GlobalClass.Methodsub(60, xpos+Printing.A4Paper.get_noField2(), ypos, c, arr, paint,Printing.A4Paper.get_Space_Item());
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
                        String currencyGuid = item.get("CurrencyGuid");
                        Currency currency = Currency.Get(DistributorBillsAndPaymentsActivity.this,currencyGuid);
                        String netcurrency= currency.getName();
                        if (netcurrency.length() > 12) {
                            c.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(
                                    Double.parseDouble(
                                            String.format(Locale.ENGLISH, "%." + GlobalClass.DeciamlFormatNumber + "f", Double.parseDouble(item.get("Value").replace(",", ""))))))
                                    , xpos, ny, paint);
                            arr = netcurrency.split(" ");
                            mn = GlobalClass.Methodsub(12, xpos + Printing.A4Paper.get_totalFieldForDetailWay() + 50, ny, c, arr, paint,Printing.A4Paper.get_Space_Item());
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
                    xpos = xpos + Printing.A4Paper.get_netField();
                    c.drawText(item.get("Notes"), xpos, ny, paint);
                    h = mn>ny?mn:ny;
                    h=h+Printing.A4Paper.get_underLine();
                }
                // The next row starts from this separator.
                ypos=h;
                paint.setStrokeWidth(3);
                c.drawLine(Printing.A4Paper.get_horizontalPadding(), ypos, Printing.A4Paper.get_pageWidth() -  Printing.A4Paper.get_horizontalPadding(), ypos, paint);
            }
            paint.setTextSize(Printing.A4Paper.get_textSizeMidume());
            ypos=ypos+ Printing.A4Paper.get_textSizeLarge();
            xpos = Printing.A4Paper.get_horizontalPadding();
            if(currLang.equals("ar")) {
                xpos =  Printing.A4Paper.get_pageWidth() -  Printing.A4Paper.get_horizontalPadding();
            }

            // Multi-currency totals: one received line for each currency present in TotalRecived,
            // in the order GetCurrenciesList returns. When more than one line was printed, a rule
            // and a grand total in the default currency follow. Payments in two currencies give
            // two lines, a rule and a total; payments in one currency give only its line.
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
                if(countCurrenciesPaid>1) {
                    c.drawLine( Printing.A4Paper.get_horizontalPadding(), ypos, Printing.A4Paper.get_pageWidth() -  Printing.A4Paper.get_horizontalPadding(), ypos, paint);
                    ypos = ypos + Printing.A4Paper.get_textSizeLarge();
                    // The grand total uses PriceDecimalFormat and convertToHindi, without the
                    // DecimalNumberPrint step used for the per-currency lines.
                    c.drawText(getResources().getString(R.string.receivedTotal) + ": " + GlobalClass.convertToHindi(GlobalClass.PriceDecimalFormat.format(DistributorPaymentsFragment.TotalRecived_DefaultCurrency))
                                    + "   " + Currency.GetDefaultCurrency(DistributorBillsAndPaymentsActivity.this).getName(),
                            xpos, ypos , paint);
                    ypos=ypos+ Printing.A4Paper.get_textSizeLarge();
                }
            } else {
                // Single-currency mode prints one received line with the default currency's name.
                c.drawText(getResources().getString(R.string.received) + ": " + GlobalClass.convertToHindi(
                                GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(
                                GlobalClass.PriceDecimalFormat.format(DistributorPaymentsFragment.TotalRecived_DefaultCurrency)
                                        .replace(",",""))))
                                + "   " + Currency.GetDefaultCurrency(DistributorBillsAndPaymentsActivity.this).getName(),
                        xpos, ypos , paint);
            }
            ypos=ypos+ Printing.A4Paper.get_textSizeForLines();
            // Crops to ypos plus verticalPadding and returns from inside the try block, so the
            // final return is reached only after an exception.
            return Bitmap.createBitmap(b, 0, 0, b.getWidth(), ypos + Printing.A4Paper.get_verticalPadding());
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();

        }
        return b;
    }

    // Draws the distributor's cheques report on an A4 page; on error the uncropped page is returned.
    public Bitmap ExportChequesToBitmap() {
        int currentheight = 0;
        // The page width and heights come through the static import of A4Paper, the same object
        // the other exports reach as Printing.A4Paper.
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
            if (imageString.length() > 0) {
                try {
                    Bitmap logo_bitmap = GlobalClass.decodeBase64(GlobalClass.SharedPreferences.getString("logo_bitmap", ""));
                    int height = logo_bitmap.getHeight();
                    int width = logo_bitmap.getWidth();
                    int x = (A4Paper.get_pageWidth() - width) / 2;
                    // currentheight is still 0 here, so the logo's top is at horizontalPadding.
                    int y = (currentheight) + A4Paper.get_horizontalPadding();

                    if(CurrentLang.equals("ar")){
                        canvas.drawBitmap(logo_bitmap, x, y, paint);
                    }
                    else {

                        canvas.drawBitmap(logo_bitmap, x, y, paint);
                    }
                    currentheight = currentheight + height;
                } catch (Exception ex) {
                    GlobalClass.StaticCore.SendRepotEx(ex);
                    ex.printStackTrace();
                }
            }
            paint.setTextAlign(Paint.Align.CENTER);
            int x = (A4Paper.get_pageWidth()) / 2;
            paint.setTextSize(A4Paper.get_textSizeLarge());
            currentheight = currentheight + A4Paper.get_newLineForTitle();
            canvas.drawText(GlobalClass.CustomCompanyName, x,currentheight , paint);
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
                     // Multi-currency mode pushes the notes header 50 further out, matching the
                     // offset in the rows.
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
            // Row keys: In_Number, Name, TypeGuid, DueDate, Value, CurrencyGuid and Notes. The
            // type column shows the name of the ChequeType found by TypeGuid, so that type must
            // exist locally, and the date column shows DueDate.
            for (int i=0;i<lst.size();i++)
            {
                HashMap<String,String> item=lst.get(i);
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
                        // CurrentHCol1 and CurrentHCol2 are the bottoms of the name wrap and the
                        // currency wrap; the larger of the two places the row's separator.
                        CurrentHCol1=GlobalClass.Methodsub(14,x,currentheight,canvas,Lines,paint,A4Paper.get_Space_Item());
                        x = x - A4Paper.get_nameField2();
                        canvas.drawText(ChequeType.Get(this,item.get("TypeGuid")).getName(), x, currentheight, paint);
                        x = x - A4Paper.get_typeField2();
                        if( GlobalClass.Show_Indian_Numbers)
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.StringToDate(item.get("DueDate"),"yyyy-MM-dd"),1), x, currentheight, paint);
                        else
                            canvas.drawText( GlobalClass.StaticCore.DateToString(GlobalClass.StaticCore.StringToDate(item.get("DueDate"),"yyyy-MM-dd"),"dd-MM-yyyy"), x, currentheight, paint);

                        x = x - A4Paper.get_dateField2();
                        int CurrentHCol2=0;
                        if(GlobalClass.TransactionByMultiCurrency)
                        {
                            String CurrentCurrency = Currency.Get(this, item.get("CurrencyGuid")).getName();
                            /*if multiline*/
                            if(CurrentCurrency.length()>9)
                            {
                                canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH,"%."+GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(item.get("Value").replace(",", ""))))))), x, currentheight, paint);
                                CurrentHCol2=GlobalClass.Methodsub(9,x-A4Paper.get_totalFieldForDetailWay()-10,currentheight,canvas,CurrentCurrency.split(" "),paint,A4Paper.get_Space_Item());
                            }
                            else
                            {
                                String Current = Currency.Get(this,item.get("CurrencyGuid") ).getName();
                                canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH,"%."+GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(item.get("Value").replace(",", ""))))))) + " " + Current, x, currentheight, paint);
                            }
                            // In the Arabic six-column layout, the value column and the extra 50
                            // are stepped after either currency branch; the left-to-right layout
                            // steps them inside each branch.
                            x-=A4Paper.get_netField2();
                            x-=50;
                        }
                        else
                        {
                            canvas.drawText(GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble((String.format(Locale.ENGLISH,"%."+GlobalClass.DeciamlFormatNumber+"f", Double.parseDouble(item.get("Value").replace(",", ""))))))) + "  ", x, currentheight, paint);
                            x-=A4Paper.get_netField2();
                        }

                        canvas.drawText(item.get("Notes"), x, currentheight, paint);
                        if(CurrentHCol2 > CurrentHCol1)
                            CurrentHCol1 = CurrentHCol2;
                        // The same height rule as the payments report: with a larger bottom of
                        // 560, Space_Item 30 and underLine 10, the separator goes at 540.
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
                        CurrentHCol1=GlobalClass.Methodsub(14,x,currentheight,canvas,Lines,paint,A4Paper.get_Space_Item());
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
                                CurrentHCol2=GlobalClass.Methodsub(9,A4Paper.get_totalFieldForDetailWay()+x+10,currentheight,canvas,CurrentCurrency.split(" "),paint,A4Paper.get_Space_Item());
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
                        // Four-column left-to-right row: the name wraps one number column in, and
                        // type, due date, value and notes follow on the CurrentHCol1 baseline.
                        CurrentHCol1 = GlobalClass.Methodsub(60,A4Paper.get_noField2()+ x, currentheight, canvas, Lines, paint, A4Paper.get_Space_Item());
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
                        // The separator goes one underLine below the larger wrap bottom, with no
                        // step back by Space_Item.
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

                        CurrentHCol1=GlobalClass.Methodsub(60,x-A4Paper.get_noField2(),currentheight,canvas,Lines,paint,A4Paper.get_Space_Item());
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
                                CurrentHCol2=GlobalClass.Methodsub(12,x-A4Paper.get_totalFieldForDetailWay()-50,CurrentHCol1,canvas,Current.split(" "),paint,A4Paper.get_Space_Item());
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

                paint.setStrokeWidth(3);
                canvas.drawLine(A4Paper.get_horizontalPadding(), currentheight, A4Paper.get_pageWidth() - A4Paper.get_horizontalPadding(), currentheight, paint);

            }
         // The totals use the cheques fragment's TotalRecived map and default-currency total, with
         // the same one-line, per-currency and grand-total rules as the payments report. The text
         // is the medium size here, while the step between lines is the large size.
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
            currentheight = currentheight+ A4Paper.get_textSizeLarge();
            if(GlobalClass.TransactionByMultiCurrency) {
                int count_currencies = 0;
                for (Currency currncy : Currency.GetCurrenciesList(this)) {
                    if (DistributorChequesFragment.TotalRecived.containsKey(currncy.Guid)) {
                        count_currencies++;
                        canvas.drawText(getResources().getString(R.string.received) + ": " + GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(GlobalClass.PriceDecimalFormat.format(DistributorChequesFragment.TotalRecived.get(currncy.Guid)).replace(",", "")))) + "   " + Currency.Get(this, currncy.Guid).getName(), x, currentheight, paint);
                        currentheight = currentheight+A4Paper.get_textSizeLarge();
                    }
                }
              if (count_currencies > 1) {
                  canvas.drawLine(A4Paper.get_horizontalPadding(), currentheight, A4Paper.get_pageWidth() - A4Paper.get_horizontalPadding(), currentheight, paint);
                  currentheight = currentheight + A4Paper.get_textSizeLarge();

                  canvas.drawText(getResources().getString(R.string.receivedTotal) + ": " + GlobalClass.convertToHindi(GlobalClass.PriceDecimalFormat.format(DistributorChequesFragment.TotalRecived_DefaultCurrency)) + "   " + Currency.GetDefaultCurrency(this).getName(),x, currentheight, paint);
                  currentheight = currentheight+A4Paper.get_textSizeLarge();
              }
       }
            else
            {
                canvas.drawText(getResources().getString(R.string.received) + ": " + GlobalClass.convertToHindi(GlobalClass.StaticCore.DecimalNumberPrint(Double.parseDouble(GlobalClass.PriceDecimalFormat.format(DistributorChequesFragment.TotalRecived_DefaultCurrency).replace(",", "")))) + "   " + Currency.GetDefaultCurrency(this).getName(), x, currentheight, paint);

            }

            // The last step, the size of the lines text, becomes a bottom margin before the crop.
            currentheight = currentheight + A4Paper.get_textSizeForLines();
            // adjust size
            int orgwidth = bitmap.getWidth();
            // Crops to the drawn height plus verticalPadding at the original width and returns
            // from inside the try block.
            return Bitmap.createBitmap(bitmap, 0, 0, orgwidth, currentheight + A4Paper.get_verticalPadding());
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        return bitmap;


    }
}
