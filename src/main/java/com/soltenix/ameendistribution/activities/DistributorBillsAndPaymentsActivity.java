package com.soltenix.ameendistribution.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.BillsAndPaymentsTabPagerAdapter;
import com.soltenix.ameendistribution.core.DeviceUuidFactory;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.DistributorBills;
import com.soltenix.ameendistribution.data.DistributorCheque;
import com.soltenix.ameendistribution.data.DistributorEntries;
import com.soltenix.ameendistribution.service.IResult;
import com.soltenix.ameendistribution.service.VolleyService;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import org.json.JSONObject;

/**
 * Shows one party's bills, payments, cheques and a summary in five swipeable pages. The party is
 * either the customer whose guid arrives in the intent, or the distributor when that guid is
 * empty.
 */
public class DistributorBillsAndPaymentsActivity extends FragmentActivity{
    static final int DATE_DIALOG_ID_From = 0;
    static final int DATE_DIALOG_ID_To = 1;
    int f_day;
    int t_day;
    int f_month;
	int t_month;
    int f_year;
	int t_year;
	String f_selectedDate;
	String t_selectedDate;
    TextView txtFrom;
    TextView txtTo;
    ActionBar actionBar;
    BillsAndPaymentsTabPagerAdapter DistributorTabAdapter;
    public ViewPager viewPager;
    final  int length_item = 14;
    final  int length_item_H = 60;
    public ArrayList<DistributorEntries> distEntries;
    public ArrayList<DistributorCheque> distCheques;
    public ArrayList<DistributorBills> distBillsInput;
    public ArrayList<DistributorBills> distBillsOutput;
    public String customerGuid = "";
    volatile  boolean syncThreadIsRunning = false;
    private int tabSelectedIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.distributor_bills_and_payments_activity);
        GlobalClass.StaticCore.overrideActivityFonts(this, getWindow().getDecorView().getRootView());
        DistributorTabAdapter = new BillsAndPaymentsTabPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.BillsAndPaymentPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // This method will be invoked when a new page becomes selected.
            @Override
            public void onPageSelected(int position) {
                // The index is kept so that both the swipe path and the tab path leave the same
                // current tab recorded.
                tabSelectedIndex = position;
                // Page 0 clears the flag and page 1 sets it. Pages 2 to 4 leave it at whatever the
                // last visited page set.
                if(position==0){
                    GlobalClass.IsInBillFrag = false;
                }else if(position==1){
                    GlobalClass.IsInBillFrag = true;
                }
                // This keeps the action bar tab in step with a swipe. Selecting the tab that is
                // already selected goes to onTabReselected, so this callback and the tab listener
                // don't keep triggering each other.
                actionBar = getActionBar();
                if (actionBar != null) {
                    actionBar.setSelectedNavigationItem(position);
                }
            }
        });
        // The listener is added before the adapter, so page changes are tracked from the first
        // page onward.
        viewPager.setAdapter(DistributorTabAdapter);
        actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        }
        // Fullscreen hides the status bar; the action bar with its tabs stays visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                if(tab.getPosition()==0){
                    GlobalClass.IsInBillFrag = false;
                }else if(tab.getPosition()==1){
                    GlobalClass.IsInBillFrag = true;
                }
                // The tab position is used directly as the pager index, so tab order must match
                // the adapter's page order.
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

        // The tabs are added in page order: out bill, in bill, payments, cheques, summary.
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
        Intent intent = getIntent();
        customerGuid = intent.getStringExtra("customerGuid");
        // A non-empty guid opens the customer view with its countdown timer. An empty guid shows
        // the distributor's name and blanks the timer text.
        if(!customerGuid.equals("")){
            Customer customer = Customer.Get(this,customerGuid);
            actionBar.setTitle(getResources().getString(R.string.customer_data));
            if(customer!=null) {
                ((TextView)findViewById(R.id.tvCustomerName)).setText((customer.Name));
            }
            // Only one shared timer may run. Any existing timer is cancelled before a new one
            // starts, so reopening this screen restarts the countdown instead of adding a second
            // one.
            if(TimeCountDown.useTimer){
                if (GlobalClass.timer == null) {
                    // The timer ticks every 1000 ms and writes into tvTimer.
                    GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000, (TextView)findViewById(R.id.tvTimer));
                    TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
                    // An alpha animation from 1.0 to 1.0 keeps the view fully opaque, so it causes
                    // no visible fade.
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
            if(GlobalClass.Distributor_2!=null){
                ((TextView)findViewById(R.id.tvCustomerName)).setText((GlobalClass.Distributor_2.getName()));
            }
            ((TextView)findViewById(R.id.tvTimer)).setText("");
        }
    }

    /**
     * The dialog id picks which date the picker edits. Each picker opens on the last year, month
     * and day stored for that side. Unknown ids get no dialog.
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
    private DatePickerDialog.OnDateSetListener datePickerListener_From
            = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            f_year = selectedYear;
            f_month = selectedMonth;
            f_day = selectedDay;
            // The picker's month is zero-based, hence +1. Month index 2 and day 5 give "-3-5"
            // here, which the parse and format below turn into "-03-05".
            f_selectedDate =f_year+"-"+(f_month+1)+"-"+f_day;
            try{
                String inputDate = f_selectedDate;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                // The round trip through parse and format zero-pads the text to yyyy-MM-dd. If
                // parsing fails, the unpadded text is still shown and fromDate keeps its previous
                // value.
                f_selectedDate = dateFormat.format(dateFormat.parse(inputDate));
                fromDate = GlobalClass.StaticCore.StringToDate(f_selectedDate, "yyyy-MM-dd");
            }catch (ParseException ex) {
                ex.printStackTrace();
                GlobalClass.StaticCore.SendRepotEx(ex);
            }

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
            // The same zero-based month shift and padding apply to the end date.
            t_selectedDate =t_year+"-"+(t_month+1)+"-"+t_day;
            try{
                String inputDate = t_selectedDate;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                t_selectedDate = dateFormat.format(dateFormat.parse(inputDate));

                // If parsing fails, toDate keeps its previous value while the unpadded text is
                // still shown.
                toDate = GlobalClass.StaticCore.StringToDate(t_selectedDate, "yyyy-MM-dd");
            }catch (ParseException ex) {
                ex.printStackTrace();
                GlobalClass.StaticCore.SendRepotEx(ex);
            }
            txtTo.setText(t_selectedDate);
        }
    };
    Date fromDate,toDate;
    /**
     * Both pickers start on today's date until the user picks another one.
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
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids 0 to 5 identify print, share, sync, close, printer and filter, in that order.
        // The same number is also each item's display order.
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
    /**
     * Asks the server whether this device's license is valid for the current database and user.
     * The sync dialog opens only when both the device count check and the device id check pass.
     */
    private void iSAvailableStartSync(){

        try{
            DeviceUuidFactory deviceUuidFactory  = new DeviceUuidFactory(this);
            final  String deviceId = deviceUuidFactory.getDeviceUuid().toString();
            // Without a network, the request is never sent and no progress dialog appears.
            if (!GlobalClass.StaticCore.IsNetworkAvailable(this)) {
                Toast toast = Toast.makeText(this,  getResources().getString(R.string.no_connection),Toast.LENGTH_SHORT
                );
                toast.show();
                return;
            }
            // This only reads the flag. A sync already running elsewhere blocks a second one.
            if (syncThreadIsRunning) {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.now_syncing), Toast.LENGTH_SHORT
                );
                toast.show();
                return;
            }

            final ProgressDialog progress = new ProgressDialog(this);
            progress.setTitle(getResources().getString(R.string.please_wait));
            progress.setMessage(getString(R.string.please_wait)); // Setting Message

            progress.show(); // Display Progress Dialog
            IResult mResultCallback = new IResult() {
                @Override
                public void notifySuccess(JSONObject response) {

                    if(response!=null){
                        if(!response.isNull("GetDistributorCustomersResult")) {
                            try {
                                if(progress.isShowing()) {
                                    progress.dismiss();
                                }
                                String errorReason = "";
                                // Both flags are read from the same result object. The server must
                                // send both, or the exception below is reported and no dialog
                                // opens.
                                Boolean countIsValid =response.getJSONObject("GetDistributorCustomersResult").getBoolean("SmartDeviceCountIsValid");
                                Boolean idIsValid = response.getJSONObject("GetDistributorCustomersResult").getBoolean("SmartDeviceIdIsValid");
                                if(!countIsValid){
                                    errorReason = getResources().getString(R.string.wrong_license_count);
                                }
                                if(!idIsValid){
                                    // If both checks fail, the two messages are shown on separate
                                    // lines of one alert.
                                    if(errorReason.length()>0){
                                        errorReason+="\n";
                                    }
                                    errorReason+= getResources().getString(R.string.wrong_license_no);
                                }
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
                    // A refused connection points to a wrong server address. A server error points
                    // to a wrong services path. Anything else is reported as no response.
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
                    // Showing a dialog while the activity is finishing would attach it to a window
                    // that is going away.
                    if(!isFinishing()) {
                        alertDialog.show();
                    }
                }
            };
            VolleyService mVolleyService = new VolleyService(this,mResultCallback);
            // The device id from DeviceUuidFactory is passed as "di" so the server can check it
            // against the license.
            mVolleyService.getDataVolley(GlobalClass.StaticCore.GetEndPointURL() + "GetDistributorCustomers?dbName=" + GlobalClass.dbName + "&palmUserName=" + GlobalClass.deviceName + "&di=" + deviceId);
        }catch (Exception ex){

        }

    }
}
