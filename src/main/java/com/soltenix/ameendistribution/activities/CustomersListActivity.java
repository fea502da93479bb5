/*
 * Shows the distributor's customers and starts a visit for the customer picked from the list,
 * typed into the barcode box or scanned with the camera. view() builds the list on a worker
 * thread: it queries by the area and street spinners, then narrows in turn by today's route, GPS
 * range, a picked day, the search text and non-zero balance, and posts the result to
 * FillCustomerListView on the UI thread. The three visit-start paths apply the same out-of-route
 * rule against todayRouteCustomersList, which view() fills. They then set
 * GlobalClass.CurrentCustomer and CurrentVisit, arm the visit countdown and call Visit.Start, and
 * startVisitOperation opens VisitOperationsActivity with the resulting visit. Most state is shared
 * through static GlobalClass fields and through fields such as adapter.selectedIndex, dayNumber
 * and resultedCustomersList, which the filter helpers overwrite.
 */
package com.soltenix.ameendistribution.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.CustomersListAdapter;
import com.soltenix.ameendistribution.core.GPSHelper;
import com.soltenix.ameendistribution.core.GPSTracker;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.AmeenOption;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.RoutDay;
import com.soltenix.ameendistribution.data.Visit;
import com.soltenix.ameendistribution.visitOperations.VisitOperationsActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class CustomersListActivity extends Activity implements GPSHelper.OnLocationChangedListener {

    /**
     * Id passed to the deprecated showDialog(int); onCreateDialog matches it to build the date
     * picker for the specific-day filter.
     */
    static final int DATE_DIALOG_ID = 0;
    /**
     * Intent action sent by scan(); when no installed activity handles it, scan() falls back to
     * installing a scanner or to the market download dialog.
     */
    static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    /**
     * Request code for the fine-location request made in onCreate; onRequestPermissionsResult
     * matches it and connects the GPS helper once the permission is granted.
     */
    private static final int LOCATION_PERMISSION_ID = 1001;
    /**
     * Replaced with a new adapter on every list refresh; its selectedIndex holds the tapped row
     * and is read by startVisit, onActivityResult and viewCustomerOnMap.
     */
    CustomersListAdapter adapter;
    ListView lvCustomers;
    RadioButton rbAll, rbTodayRoute, rbSpecificDay;
    /**
     * todayRouteCustomersList is built once, while still null, inside view() and decides whether a
     * visit is out of route; resultedCustomersList holds whatever the last filter helper returned.
     */
    ArrayList<Customer> todayRouteCustomersList,
            allCustomersList, resultedCustomersList;
    /**
     * Route days loaded lazily on the first view() pass; GetCustomerListByDate searches them for
     * the selected date.
     */
    ArrayList<RoutDay> routDaysList;
    TextView tvSelectedDay, CountCustomer;
    /**
     * Map returned by Visit.Start: "VisitState" (a Boolean) decides whether the visit screen
     * opens, and "Visit" is the object handed to it.
     */
    HashMap<String, Object> CurrentVisitMap;
    SearchView svSearch;
    EditText edBarCode;
    CheckBox hide_empty_balance;
    ProgressDialog progress;
    Button btnView;
    /**
     * Reassigned by each filter step on view()'s worker thread, then read by the posted UI
     * runnable that fills the list.
     */
    ArrayList<Customer> filteredCustomersList = new ArrayList<>();
    CheckBox chkUseGps;
    /**
     * Fix taken once from GPSTracker in onCreate and passed to every adapter; onLocationChanged
     * does not refresh it.
     */
    Location location;
    ArrayList<String> result_street = new ArrayList<>();
    /**
     * Row chosen for the map action; view() resets it to -1 before each rebuild.
     */
    int _listPosition = -1;

    /**
     * Position of the last tapped row, or -1. onActivityResult offers to change the barcode only
     * while it is not -1, and resets it before showing that dialog.
     */
    int item = -1;

    /**
     * Request codes for the scanner. 101 checks a scan against the tapped customer's barcode; 102,
     * used from the toolbar, looks up a customer by the scanned code.
     */
    final int ScanByCamera_selectCustomer = 101;
    final int ScanByCamera_selectToolbarIcon = 102;

    // start area customer
    Spinner spArea, spStreet;
    ArrayAdapter<String> customersAreaAdapter, customersStreetAdapter;
    ArrayList<String> customerStreet = new ArrayList<>(), customerArea = new ArrayList<>();
    /**
     * Scratch array reused to turn the street list into adapter data.
     */
    String[] stockArr;
    /**
     * Builds and shows a yes/no alert whose yes button opens a market search for the scanner
     * package; if no store app can take that intent, the error is reported and nothing else
     * happens. Returns the dialog already shown.
     */
    private static AlertDialog showDialog(final Activity act, CharSequence title,
                                          CharSequence message, CharSequence buttonYes, CharSequence buttonNo) {
        AlertDialog.Builder downloadDialog = new AlertDialog.Builder(act);
        downloadDialog.setTitle(title);
        downloadDialog.setMessage(message);

        downloadDialog.setPositiveButton(buttonYes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Uri uri = Uri.parse("market://search?q=pname:"
                                + "com.google.zxing.client.android");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            act.startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            GlobalClass.StaticCore.SendRepotEx(anfe);
                        }
                    }
                });
        downloadDialog.setNegativeButton(buttonNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return downloadDialog.show();
    }
    /**
     * Number of the route day matched by GetCustomerListByDate. A value of 0 left behind makes
     * FillCustomerListView show the holiday toast; -1 means no pending match.
     */
    int dayNumber =-1;

    /**
     * Read by startVisit: while this is false and barcode access is on, tapping a row asks for a
     * camera scan instead of starting the visit.
     */
    boolean startVisitByScanner = false;
    /**
     * Keeps customers within distance metres of the given point, comparing after rounding: 1000.4
     * m rounds to 1000 and is kept for a range of 1000, while 1000.6 m rounds to 1001 and is
     * dropped. Customers stored at latitude and longitude 0,0 are kept whatever the distance. A
     * null list gives an empty result.
     */
    public static ArrayList<Customer> GetNearbyCustomers(
            ArrayList<Customer> items, double myLat, double myLng, int distance) {
        ArrayList<Customer> resultList = new ArrayList<Customer>();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                double myDistance = GlobalClass.StaticCore.GetDistanceByMeters(myLat, myLng, items.get(i).Latitude, items.get(i).Longtude);
                if (items.get(i).Latitude == 0 && items.get(i).Longtude == 0) { // customers without a location are always kept
                    resultList.add(items.get(i));
                } else if (Math.round(myDistance) <= distance) {
                    resultList.add(items.get(i));
                }
            }
        }
        return resultList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.customer_list_activity);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);



            // Only asks for fine location when it is not yet granted; the answer comes back
            // through onRequestPermissionsResult, which connects the GPS helper on a grant.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_ID);
            }

            GlobalClass.StaticCore.overrideActivityFonts(this, this.getWindow().getDecorView().getRootView());

            lvCustomers = (ListView) findViewById(R.id.lvCustomers);
            GlobalClass.UpdateSetting(CustomersListActivity.this);

            TextView tvDistributorName = (TextView) findViewById(R.id.tvDistributorName);

            if (GlobalClass.Distributor_2 != null) {
                tvDistributorName.setText(GlobalClass.Distributor_2.getName());
            }


            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            edBarCode = (EditText) findViewById(R.id.edScanBarCode);
            // The barcode box accepts input only when the distributor is allowed barcode access.
            edBarCode.setEnabled(GlobalClass.Distributor_2.AccessByBarcode);

            // Handles scanners that type a code followed by a newline. Once a newline appears, the
            // code is looked up and a visit starts through StartVisitByBarCode.
            edBarCode.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                public void onTextChanged(final CharSequence s, int start,
                                          int before, int count) {

                    GlobalClass.hideKeyboard(CustomersListActivity.this);

                    if (GlobalClass.Distributor_2 != null) {

                        // Clearing the box further down calls this listener again with empty text;
                        // the isEmpty test makes that second pass do nothing.
                        if ((GlobalClass.Distributor_2.AccessByBarcode)
                                && !edBarCode.getText().toString().isEmpty()) {
                            if (s.toString().contains("\n")) {
                                // Drops only the last character, so the newline must come last:
                                // "12345\n" becomes "12345".
                                String s1 = s.subSequence(0, s.length() - 1).toString();

                                // Checks that the code exists before GetByBarcode, so
                                // StartVisitByBarCode receives a customer that was found;
                                // otherwise the user gets the barcode error toast.
                                if (Customer.isBarCode_CusName_ExistInDatabase(CustomersListActivity.this, s1, "")) {
                                    Customer customer = Customer.GetByBarcode(CustomersListActivity.this, s1);
                                    StartVisitByBarCode(customer);

                                } else {
                                    Toast.makeText(CustomersListActivity.this, R.string.customer_bar_code_error, Toast.LENGTH_LONG).show();
                                }
                                // Empties the box after every newline-terminated entry, found or
                                // not, so the next scan starts clean.
                                edBarCode.setText("");
                            }
                        }

                    }
                }
            });
            CountCustomer = (TextView) findViewById(R.id.CountCustomer);

            svSearch = (SearchView) findViewById(R.id.svSearch);
            svSearch.clearFocus();
            svSearch.setFocusableInTouchMode(false);
            // Submitting a search hides the keyboard and runs view(), where the query becomes the
            // name, Latin-name and barcode filter. Returning false leaves the SearchView's default
            // handling in place.
            svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    view();
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // When the query is cleared, the list shows the whole area and street result
                    // again. That path skips the route, GPS and balance filters that view() would
                    // apply.
                    if (svSearch.getQuery().length() <= 0) {
                        filteredCustomersList = Customer.GetCustomersList(CustomersListActivity.this
                                , spArea.getSelectedItem() == null ? getResources().getString(R.string.area) : spArea.getSelectedItem().toString()
                                , spStreet.getSelectedItem() == null ? getResources().getString(R.string.street) : spStreet.getSelectedItem().toString());

                        // Called from the UI thread, so the progress dialog is shown, the list
                        // filled and the dialog dismissed within one pass.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progress = ProgressDialog.show(
                                        CustomersListActivity.this,
                                        getResources().getString(R.string.please_wait),
                                        getString(R.string.loading), true,
                                        true);
                                progress.setCancelable(false);
                                FillCustomerListView(filteredCustomersList);
                                if (progress != null && progress.isShowing()) {
                                    progress.dismiss();
                                }
                                progress = null;
                            }
                        });
                    }
                    return false;
                }
            });

            //call Area Data
            spArea = (Spinner) findViewById(R.id.spArea);
            spStreet = (Spinner) findViewById(R.id.spStreet);
            // Area names for the spinner. GetCustomerStreetSort keeps the first entry at the top
            // and sorts the rest, and the first entry is selected.
            customerArea = Customer.getCustomersAreasList(CustomersListActivity.this);

            if (customerArea != null) {
                String[] stockArrArea = new String[customerArea.size()];
                for (int i = 0; i < customerArea.size(); i++) {
                    stockArrArea[i] = customerArea.get(i);
                }
                String[] AreaName = GetCustomerStreetSort(stockArrArea);
                customersAreaAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_single_choice, AreaName);
                spArea.setAdapter(customersAreaAdapter);
                spArea.setSelection(0);
            }

            // get street data
            customerStreet = Customer.getCustomersStreetsList(CustomersListActivity.this
                    , spArea.getSelectedItem() == null ? "" : spArea.getSelectedItem().toString(), 0);
            if (customerStreet != null) {
                stockArr = new String[customerStreet.size()];
                stockArr = customerStreet.toArray(stockArr);
                String[] StreetName = GetCustomerStreetSort(stockArr);

                customersStreetAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_single_choice, StreetName);
                spStreet.setAdapter(customersStreetAdapter);
            }
            // Choosing an area reloads its streets, using both the name and the spinner position,
            // and rebuilds the street adapter. The customer list itself changes only on the next
            // view().
            spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {
                    result_street.clear();
                    // filter streets after select area
                    customerStreet = Customer.getCustomersStreetsList(CustomersListActivity.this, parent.getSelectedItem().toString(), position);

                    stockArr = new String[customerStreet.size()];
                    stockArr = customerStreet.toArray(stockArr);
                    String[] StreetName = GetCustomerStreetSort(stockArr);
                    customersStreetAdapter = new ArrayAdapter<String>(CustomersListActivity.this,
                            android.R.layout.simple_list_item_single_choice, StreetName);
                    spStreet.setAdapter(customersStreetAdapter);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }

            });

            hide_empty_balance = (CheckBox) findViewById(R.id.hide_empty_balance);

            btnView = (Button) findViewById(R.id.btnView);
            // View button: clears the current row selection so no stale index survives the
            // rebuild, plays the click animation, then refreshes through view().
            btnView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    adapter.selectedIndex = -1;
                    v.startAnimation(AnimationUtils.loadAnimation(CustomersListActivity.this, R.anim.image_click));

                    view();
                }
            });

            rbAll = (RadioButton) findViewById(R.id.rbAll);

            // Choosing all customers empties the day label; onStart installs an equivalent
            // listener again.
            rbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (rbAll.isChecked()) {
                        tvSelectedDay.setText("");
                    }

                }
            });

            rbTodayRoute = (RadioButton) findViewById(R.id.rbTodayRoute);
            rbTodayRoute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Today's route shows the current date, in yyyy-MM-dd form, in the day label.
                    if (rbTodayRoute.isChecked()) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = new Date();
                        tvSelectedDay.setText(simpleDateFormat.format(date));
                    }
                }
            });

            rbSpecificDay = (RadioButton) findViewById(R.id.rbSpecificDay);
            rbSpecificDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Choosing a specific day opens the date picker; the picked day reaches view()
                    // through selectedDate.
                    if (rbSpecificDay.isChecked()) {
                        showDialog(DATE_DIALOG_ID);
                    }
                }
            });
            tvSelectedDay = (TextView) findViewById(R.id.tvSelectedDay);

            // When the distributor is set to show today's route, that filter is preselected and
            // today's date is shown.
            if (GlobalClass.Distributor_2.ShowTodayRoute) {
                rbAll.setChecked(false);
                rbTodayRoute.setChecked(true);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                tvSelectedDay.setText(simpleDateFormat.format(date));
            }

            chkUseGps = (CheckBox) findViewById(R.id.chkUseGps);
            // Nearby-only distributors get the GPS filter forced on and locked, and the helper
            // connects right away so view() can find a last location.
            if (GlobalClass.Distributor_2.ShowNearbyCustomersOnly) {
                chkUseGps.setChecked(true);
                chkUseGps.setEnabled(false);

                GlobalClass.gpsHelper.connect();
            }

            // Checking the box connects the helper. Unchecking does not disconnect it here; view()
            // simply stops applying the range filter.
            chkUseGps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (chkUseGps.isChecked()) {
                        GlobalClass.gpsHelper.connect();
                    }
                }
            });


            // Seeds year, month and day so the date picker opens on today.
            setCurrentDateOnView();

            GPSTracker tracker = new GPSTracker(this);
            location = tracker.getLocation();

            registerForContextMenu(lvCustomers);

        } catch (Exception e) {
            Toast.makeText(CustomersListActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            GlobalClass.StaticCore.SendRepotEx(e);
        }
    }

    /**
     * Keeps customers whose balance is not zero, so negative balances stay: -50 is kept and 0 is
     * dropped.
     */
    private ArrayList<Customer> FilterCustomerByEmptyBalance(ArrayList<Customer> customersList) {
        ArrayList<Customer> listResult = new ArrayList<>();
        for (Customer customer : customersList) {
            if (customer.GetBalance() !=0) {
                listResult.add(customer);
            }
        }
        return listResult;
    }

    /**
     * Fills the list with the given customers and dismisses the given progress dialog if it is
     * still showing; the progress field itself is left as it was.
     */
    private void returnCustomerList(ArrayList<Customer> customers2, ProgressDialog progress) {
        FillCustomerListView(customers2);
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }


    }

    /**
     * Visit start for a customer found by barcode, from the typed box or a toolbar scan. Unlike
     * startVisit, it does not ask for another scan. It checks the daily limit and the out-of-route
     * allowance, records an out-of-route visit, sets the current customer and visit, arms the
     * countdown, then opens the visit screen when Visit.Start reports success.
     */
    private void StartVisitByBarCode(Customer customer) {

        boolean state;
        if (!canStartVisit()) {
            Toast.makeText(CustomersListActivity.this, getResources().getString(R.string.over_max_visit_per_day), Toast.LENGTH_LONG).show();
            return;
        } else {
            // A customer outside today's route can be visited only while the distributor's
            // VisitsOutOfRoute is above 0; otherwise the attempt stops with a toast.
            if (!todayRouteCustomersList.contains(customer)) {
                if (GlobalClass.Distributor_2.VisitsOutOfRoute > 0) {
                    // allowed to start it
                } else {
                    Toast.makeText(CustomersListActivity.this, getResources().getString(R.string.over_max_visit_out_of_route), Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // Out-of-route visits that pass the check are recorded through the distributor before
            // the visit is created.
            if (!todayRouteCustomersList.contains(customer)) {
                GlobalClass.Distributor_2.updateVisitsOutOfRoute(CustomersListActivity.this);
            }
        }


        GlobalClass.CurrentCustomer = customer;
        // Start Visit
        createNewVisit(chkUseGps.isChecked());
        // A positive average visit period restarts the countdown: any running timer is cancelled,
        // and the period is turned into milliseconds with long arithmetic, so 15 minutes gives 15
        // × 60 × 1000 = 900000. Otherwise the countdown is switched off.
        if (GlobalClass.Distributor_2.AverageVisitPeriod > 0) {
            if (GlobalClass.timer != null) {
                GlobalClass.timer.cancel();
                GlobalClass.timer = null;
            }
            // start a count down for average visit period
            try {
                TimeCountDown.startTime = (long) GlobalClass.Distributor_2.AverageVisitPeriod * (long) 60 * 1000;
                TimeCountDown.useTimer = true;

            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                e.printStackTrace();
            }

        } else
            TimeCountDown.useTimer = false;

        // Visit.Start returns the state and the visit; only a true state opens the visit screen,
        // which reads the visit from CurrentVisitMap.
        CurrentVisitMap = Visit.Start(this);
        state = (Boolean) CurrentVisitMap.get("VisitState");

        if (state) {
            startVisitOperation(this);
        }


    }

    /**
     * Keeps element 0 in first place and sorts the rest by natural String order, so
     * ["X","c","a","b"] becomes ["X","a","b","c"]. Needs at least one element, because the array
     * for the rest is sized length - 1.
     */
    private String[] GetCustomerStreetSort(String[] value) {
        String[] WithoutAllStreet = new String[value.length - 1];
        for (int x = 1; x < value.length; x++) {
            WithoutAllStreet[x - 1] = value[x];
        }
        Arrays.sort(WithoutAllStreet);
        String[] result = new String[value.length];
        for (int j = 0; j < value.length; j++) {
            if (j == 0) {
                result[j] = value[j];
            } else {
                result[j] = WithoutAllStreet[j - 1];
            }
        }

        return result;

    }
    // end area customer

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids 1, 4 and 5 are matched in onOptionsItemSelected; scan and close always show in
        // the action bar, new customer only when there is room.
        MenuItem itemScanBarcode = menu.add(0, 1, 1, getResources().getString(R.string.scan_barcode));
        itemScanBarcode.setIcon(R.drawable.qr_code);
        itemScanBarcode.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem itemNewCustomer = menu.add(0, 4, 4, getResources().getString(R.string.new_customer));
        itemNewCustomer.setIcon(R.drawable.ic_menu_new_customer);
        itemNewCustomer.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem itemClose = menu.add(0, 5, 5, getResources().getString(R.string.close));
        itemClose.setIcon(R.drawable.ic_menu_cancel);
        itemClose.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 1:
                // The toolbar scan uses the lookup request code, so its result finds a customer by
                // barcode instead of checking the selected row.
                scan(ScanByCamera_selectToolbarIcon); // to start visit by bar code as toolbar button
                return true;

            case 4:
                try {
                    // New customers can be added only when the distributor has that permission;
                    // otherwise a short toast explains why.
                    if (!GlobalClass.Distributor_2.CanAddNewCust)
                        Toast.makeText(CustomersListActivity.this, getResources().getString(R.string.no_permission_to_add_new_customers), Toast.LENGTH_SHORT).show();
                    else {
                        Intent intent = new Intent().setClass(this, CustomerCardActivity.class);
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    GlobalClass.StaticCore.SendRepotEx(e);
                }
                return true;
            case 5:
                // Close goes through onBackPressed, which also finishes the activity.
                onBackPressed();
                return true;

            default:
                return false;
        }

    }

    /**
     * Acts only when a row is selected and the item's title equals the open-map string. It reads
     * the coordinates from resultedCustomersList at the adapter position. Locale.ENGLISH keeps a
     * dot as the decimal mark, so 24.5 and 46.7 give geo:24.500000,46.700000. If anything fails,
     * it reports the error and opens a maps.google.com query URL with the same coordinates.
     * Returns false in every case.
     */
    private boolean viewCustomerOnMap(MenuItem item) {
        if (adapter.selectedIndex != -1) {
            _listPosition = adapter.selectedIndex;

            String viewMap = getResources().getString(R.string.open_map);


            Intent intent;
            if (item.getTitle().equals(viewMap)) {

                try {
                    double latitude = resultedCustomersList.get(_listPosition).Latitude;
                    double  longitude = resultedCustomersList.get(_listPosition).Longtude;
                    // Create a Uri from an intent string. Use the result to create an Intent.
                    String geoUri = String.format(Locale.ENGLISH, "geo:%f,%f", latitude, longitude);
                    Uri gmmIntentUri = Uri.parse(geoUri);
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, gmmIntentUri));


                } catch (Exception e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                    intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(
                                    "http://maps.google.com/maps?q=" + resultedCustomersList.get(_listPosition).Latitude
                                            + "," + resultedCustomersList.get(_listPosition).Longtude));
                    startActivity(intent);

                }
                return false;
            }

        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;
    }

    /**
     * Visit start for a tapped row, with code as the scan request code. With barcode access on, it
     * launches a scan and returns false, and onActivityResult continues once the scan comes back.
     * Otherwise it applies the same checks as StartVisitByBarCode and builds the visit inline, as
     * createNewVisit does. Returns true once Visit.Start has run; any exception is reported and
     * gives false.
     */
    private boolean startVisit(int code) {
        boolean state;
        try {

            if (adapter.selectedIndex != -1) {

                if (GlobalClass.Distributor_2.AccessByBarcode && startVisitByScanner == false) {
                    Toast.makeText(CustomersListActivity.this, getResources().getString(R.string.must_use_customer_barcode_to_start_visit), Toast.LENGTH_LONG).show();
                    scan(code);
                    return false;

                } else {
                    if (!canStartVisit()) {
                        Toast.makeText(CustomersListActivity.this, getResources().getString(R.string.over_max_visit_per_day), Toast.LENGTH_LONG).show();
                        return false;
                    }
                    // Out-of-route means the tapped customer is not in todayRouteCustomersList,
                    // which view() fills on its first run.
                    if (!todayRouteCustomersList.contains(adapter.getItem(adapter.selectedIndex))) {
                        if (GlobalClass.Distributor_2.VisitsOutOfRoute > 0) {
                            // allowed to start it
                        } else {
                            Toast.makeText(CustomersListActivity.this, getResources().getString(R.string.over_max_visit_out_of_route), Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }

                    if (!todayRouteCustomersList.contains(adapter.getItem(adapter.selectedIndex))) {
                        GlobalClass.Distributor_2.updateVisitsOutOfRoute(CustomersListActivity.this);
                    }
                    GlobalClass.CurrentCustomer = (Customer) adapter.getItem(adapter.selectedIndex);

                    // Start Visit
                    GlobalClass.CurrentVisit = new Visit(-1, UUID.randomUUID().toString(),
                            GlobalClass.Trip_2.Guid, GlobalClass.CurrentCustomer.CustomerGuid
                            , new Date(), null, 0, 0, 0, false, chkUseGps.isChecked(), false);

                    if (GlobalClass.Distributor_2.AverageVisitPeriod > 0) {
                        if (GlobalClass.timer != null) {
                            GlobalClass.timer.cancel();
                            GlobalClass.timer = null;
                        }
                        // start a count down for average visit period
                        try {
                            TimeCountDown.startTime = (long) GlobalClass.Distributor_2.AverageVisitPeriod * (long) 60 * 1000;
                            TimeCountDown.useTimer = true;

                        } catch (Exception e) {
                            GlobalClass.StaticCore.SendRepotEx(e);
                            e.printStackTrace();
                        }

                    } else
                        TimeCountDown.useTimer = false;

                    CurrentVisitMap = Visit.Start(this);
                    state = (Boolean) CurrentVisitMap.get("VisitState");


                    if (state) {
                        startVisitOperation(this);
                    }
                    return true;

                }
            }

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            return false;
        }
        return false;
    }

    /**
     * Rebuilds the list off the UI thread behind a progress dialog that cannot be cancelled.
     * Filters run in a fixed order, each narrowing the last: area and street, today's route, GPS
     * range (only once a last location exists), picked day, search text, non-zero balance. The
     * worker then posts FillCustomerListView back to the UI thread.
     */
    private void view() {


        try {

            progress = ProgressDialog.show(CustomersListActivity.this,
                    getResources().getString(R.string.please_wait),
                    getString(R.string.loading), true, true);
            progress.setCancelable(false);
            _listPosition = -1;
            Runnable viewRunnable = new Runnable() {

                @Override
                public void run() {
                    // Route days and today's route list are loaded only once per activity
                    // instance, on the first pass, and later passes reuse them.
                    if (routDaysList == null) {
                        routDaysList = RoutDay.GetRoutDaysList(CustomersListActivity.this);
                    }
                    if (todayRouteCustomersList == null) {
                        // Today's route is taken from the area and street query for the current
                        // date; the date helper also sets dayNumber, which FillCustomerListView
                        // checks.
                        todayRouteCustomersList = GetCustomerListByDate(GetAllCustomerList(),
                                GlobalClass.StaticCore.DateToString(new Date(), "yyyy-MM-dd"));
                    }

                    filteredCustomersList = Customer.GetCustomersList(CustomersListActivity.this
                            , spArea.getSelectedItem() == null ? getResources().getString(R.string.area) : spArea.getSelectedItem().toString()
                            , spStreet.getSelectedItem() == null ? getResources().getString(R.string.street) : spStreet.getSelectedItem().toString());
                    if (rbTodayRoute.isChecked()) {
                        filteredCustomersList = GetCustomerListByDate(filteredCustomersList, GlobalClass.StaticCore.DateToString(new Date(), "yyyy-MM-dd"));
                    }
                    if (chkUseGps.isChecked()) {
                        // Uses the helper's last known location; without one, the range filter is
                        // skipped and the list stays unnarrowed.
                        Location lastLocation = GlobalClass.gpsHelper.getmLastLocation();
                        if (lastLocation != null) {
                            filteredCustomersList = GetCustomerListByLocation(filteredCustomersList, lastLocation.getLatitude(), lastLocation.getLongitude());
                        }

                    }
                    if (rbSpecificDay.isChecked()) {
                        filteredCustomersList = GetCustomerListByDate(filteredCustomersList, selectedDate);
                    }
                    if (svSearch.getQuery().length() > 0) {
                        filteredCustomersList = GetCustomerListByName(filteredCustomersList, svSearch.getQuery().toString());
                    }
                    if (hide_empty_balance.isChecked()) {
                        filteredCustomersList = FilterCustomerByEmptyBalance(filteredCustomersList);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread because the adapter and list view must be
                            // touched there; progress may already be null after onPause.
                            FillCustomerListView(filteredCustomersList);
                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                            }
                            progress = null;
                        }
                    });
                }

            };
            Thread thread = new Thread(viewRunnable);
            thread.start();
            svSearch.clearFocus();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
    }

    /**
     * Shows the count, builds a new adapter with the GPS flag and the onCreate location, and
     * toasts when the list is empty. A null list leaves the view as it was. A dayNumber of 0 left
     * by the date filter means a holiday toast unless all customers are shown; any other value is
     * reset to -1.
     */
    private void FillCustomerListView(ArrayList<Customer> customersList) {
        try {


            if (customersList != null) {
                CountCustomer.setText(getResources().getString(R.string.count_customer) + " " + customersList.size());

                adapter = new CustomersListAdapter(this, customersList, chkUseGps.isChecked(), location);

                if (lvCustomers != null) {
                    lvCustomers.setAdapter(adapter);
                    lvCustomers.setSelection(adapter.selectedIndex);

                    adapter.notifyDataSetChanged();
                    if (lvCustomers.getAdapter().getCount() == 0) {
                        Toast.makeText(CustomersListActivity.this, getResources().getString(R.string.no_customers), Toast.LENGTH_SHORT).show();

                    }
                }
            }
            if (dayNumber == 0 && !rbAll.isChecked()) {
                Toast.makeText(CustomersListActivity.this, getResources().getString(R.string.holiday), Toast.LENGTH_SHORT).show();
            } else {
                dayNumber = -1;
            }
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }

    }

    /**
     * Queries by the spinner selections, using the area and street strings as fallbacks when
     * nothing is selected, and also stores the result in resultedCustomersList.
     */
    private ArrayList<Customer> GetAllCustomerList()  {
        resultedCustomersList = Customer.GetCustomersList(this
                , spArea.getSelectedItem() == null ? getResources().getString(R.string.area) : spArea.getSelectedItem().toString()
                , spStreet.getSelectedItem() == null ? getResources().getString(R.string.street) : spStreet.getSelectedItem().toString());

        return resultedCustomersList;
    }

    /**
     * Range in metres comes from the DistCfg_CUSTOMER_RANGE option, with dots and commas removed
     * before parsing: "1,500" becomes 1500, and "2.5" becomes 25. A missing option or empty value
     * keeps 1000. A value that does not parse is reported and also falls back to 1000.
     */
    private ArrayList<Customer> GetCustomerListByLocation(ArrayList<Customer> currentCustomerList, double latitude, double longitude) {
        int range = 1000;
        try {
            AmeenOption option = AmeenOption.GetByName(this, "DistCfg_CUSTOMER_RANGE");
            if (option != null) {
                String operationValueString = option.Value;
                if (!operationValueString.isEmpty()) {
                    operationValueString = operationValueString.replace(".", "");
                    operationValueString = operationValueString.replace(",", "");
                    range = Integer.parseInt(operationValueString);
                }
            }

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
            range = 1000;
        }
        resultedCustomersList = GetNearbyCustomers(currentCustomerList, latitude, longitude, range);

        return resultedCustomersList;
    }

    /**
     * Looks for a route day whose date equals selectedDate and takes its number. A working day
     * keeps customers whose Routes holds that number between commas, then resets dayNumber. A day
     * numbered 0, or no matching day, gives an empty list; a 0 is left in dayNumber for the
     * holiday toast.
     */
    private ArrayList<Customer> GetCustomerListByDate(ArrayList<Customer> currentCustomerList, String selectedDate)  {
        boolean isRouteDay = false;

        if (routDaysList != null) {
            for (int i = 0; i < routDaysList.size(); i++) {
                if (GlobalClass.StaticCore.StringToDate(routDaysList.get(i).StringDate,
                        "yyyy-MM-dd").equals(
                        GlobalClass.StaticCore.StringToDate(selectedDate, "yyyy-MM-dd"))) {
                    isRouteDay = true;
                    dayNumber = routDaysList.get(i).Number;
                    break;
                }
            }
        }

        ArrayList<Customer> result = new ArrayList<>();

        if (isRouteDay == true && dayNumber != 0) {

            if (currentCustomerList != null) {
                for (int i = 0; i < currentCustomerList.size(); i++) {
                    // The surrounding commas stop partial matches: with day 1, ",13," does not
                    // match but ",1,3," does. The first and last numbers in Routes therefore need
                    // commas on both sides too.
                    if (currentCustomerList.get(i).Routes.contains("," + dayNumber + ",")) {
                        result.add(currentCustomerList.get(i));
                    }
                }

            }
            dayNumber = -1;
            resultedCustomersList = result;
            return resultedCustomersList;
        }
        return result;
    }

    /**
     * Case-insensitive substring match on Name, LatinName or BarCode; a null input list gives an
     * empty result, which is also stored in resultedCustomersList.
     */
    private ArrayList<Customer> GetCustomerListByName(ArrayList<Customer> currentCustomerList, String queryText) {
        ArrayList<Customer> result = new ArrayList<>();

        if (currentCustomerList != null) {
            for (int i = 0; i < currentCustomerList.size(); i++) {

                if (currentCustomerList.get(i).Name.toLowerCase().contains(queryText.toLowerCase())
                        || currentCustomerList.get(i).LatinName.toLowerCase().contains(queryText.toLowerCase()) || currentCustomerList.get(i).BarCode.toLowerCase().contains(queryText.toLowerCase())) {

                    result.add(currentCustomerList.get(i));

                }
            }

        }
        resultedCustomersList = result;
        return resultedCustomersList;
    }

    /**
     * Builds the new current visit with a fresh random guid for the current trip and customer,
     * stamped with the present time. GlobalClass.CurrentCustomer must be set before the call.
     */
    void createNewVisit(boolean isGpsStarted) {
        GlobalClass.CurrentVisit = new Visit(-1, UUID.randomUUID().toString(),
                GlobalClass.Trip_2.Guid, GlobalClass.CurrentCustomer.CustomerGuid,
                new Date(), null, 0, 0, 0, false, isGpsStarted, false);

    }

    int year;
    int month;
    int day;
    String selectedDate;

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, datePickerListener, year,
                        month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // DatePicker months are zero-based, hence the + 1. Parsing and reformatting pads the
            // parts, so month index 2 and day 5 give ...-3-5, which becomes ...-03-05.
            selectedDate = year + "-" + (month + 1) + "-" + day;
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd");
                selectedDate = formatter.format(formatter
                        .parse(selectedDate));

            } catch (ParseException e) {
                e.printStackTrace();
                GlobalClass.StaticCore.SendRepotEx(e);
            }

            // The label shows the padded date, and view() uses selectedDate while the specific-day
            // option is checked.
            tvSelectedDay.setText(selectedDate);
        }
    };

    public void setCurrentDateOnView() {
        try {
            @SuppressWarnings("static-access")
            final Calendar c = Calendar.getInstance();
            year = c.get(c.YEAR);
            month = c.get(c.MONTH);
            day = c.get(c.DAY_OF_MONTH);

        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            lvCustomers = (ListView) findViewById(R.id.lvCustomers);

            // A row tap clears the global visit type and active-visit flag, records the position
            // as both the adapter selection and item, then starts a visit with the row-check scan
            // code.
            lvCustomers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, final int position,
                                        long id) {
                    GlobalClass.temptypeOfVisit = "";
                    GlobalClass.activeVisit = false;
                    adapter.selectedIndex = position;
                    item = position;
                    startVisit(ScanByCamera_selectCustomer);
                }
            });

            // The helper gets this activity and listener on every resume; onStop removes the
            // listener and disconnects.
            GlobalClass.gpsHelper.setActivity(this);
            GlobalClass.gpsHelper.setmOnLocationChangedListener(this);

            chkUseGps = (CheckBox) findViewById(R.id.chkUseGps);

            if (chkUseGps.isChecked()) {
                // Reconnects after onStop's disConnect, only with a provider on: connect() opens the
                // location settings otherwise, and each return here would open them again.
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                    GlobalClass.gpsHelper.connect();
                // The customer reload after an update happens only while the GPS box is checked,
                // and the flag is then cleared.
                if (GlobalClass.CustomerUpdated) {
                    allCustomersList = Customer.GetCustomersList(this
                            , spArea.getSelectedItem() == null ? getResources().getString(R.string.area) : spArea.getSelectedItem().toString()
                            , spStreet.getSelectedItem() == null ? getResources().getString(R.string.street) : spStreet.getSelectedItem().toString());

                    GlobalClass.CustomerUpdated = false;
                }
            }


            GlobalClass.CurrentLocale = this.getResources().getConfiguration().locale;
            TextView tvDate =
                    (TextView) findViewById(R.id.tvDate);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            tvDate.setText(formatter.format(new Date()));
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
        // Outside the try, so the list refreshes on every resume even when an earlier step failed.
        view();
    }

    /**
     * Starts the external scanner for a result under the given request code. If no scanner answers
     * the intent, it tries to install one and, failing that, offers the download dialog.
     */
    public void scan(int requestCodeInteger) {
        try {
            Intent intent = new Intent(ACTION_SCAN);
            startActivityForResult(intent, requestCodeInteger);

        } catch (ActivityNotFoundException e) {
            try {
                GlobalClass.installBarcodeScannerApp(this);
            } catch (Exception ex) {
                CustomersListActivity.showDialog(CustomersListActivity.this, "No Scanner Found", "Download a scanner code activity?", "Yes", "No").show();

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == ScanByCamera_selectCustomer) {
            if (resultCode == RESULT_OK) {

                String contents = intent.getStringExtra("SCAN_RESULT");


                // The scan is checked against the tapped row's customer, who becomes the current
                // customer before the comparison.
                GlobalClass.CurrentCustomer = (Customer) adapter.getItem(adapter.selectedIndex);

                // A match, or a result with no SCAN_RESULT extra, goes through the same checks and
                // start steps as the other visit paths.
                if (contents == null || GlobalClass.CurrentCustomer.BarCode.equals(contents)) {
                    // start visit
                    boolean state;

                    if (!canStartVisit()) {
                        Toast.makeText(CustomersListActivity.this, getResources().getString(R.string.over_max_visit_per_day), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        if (!todayRouteCustomersList.contains(GlobalClass.CurrentCustomer)) {
                            if (GlobalClass.Distributor_2.VisitsOutOfRoute > 0) {
                                // allowed to start it
                            } else {
                                Toast.makeText(CustomersListActivity.this, getResources().getString(R.string.over_max_visit_out_of_route), Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        if (!todayRouteCustomersList.contains(GlobalClass.CurrentCustomer)) {
                            GlobalClass.Distributor_2.updateVisitsOutOfRoute(CustomersListActivity.this);
                        }
                    }
                    createNewVisit(chkUseGps.isChecked());
                    // Start Visit
                    if (GlobalClass.Distributor_2.AverageVisitPeriod > 0) {
                        if (GlobalClass.timer != null) {
                            GlobalClass.timer.cancel();
                            GlobalClass.timer = null;
                        }
                        // start a count down for average visit period
                        try {
                            TimeCountDown.startTime = (long) GlobalClass.Distributor_2.AverageVisitPeriod * (long) 60 * 1000;
                            TimeCountDown.useTimer = true;

                        } catch (Exception e) {
                            GlobalClass.StaticCore.SendRepotEx(e);
                            e.printStackTrace();
                        }

                    } else
                        TimeCountDown.useTimer = false;

                    CurrentVisitMap = Visit.Start(this);
                    state = (Boolean) CurrentVisitMap.get("VisitState");

                    if (state) {
                        startVisitOperation(this);
                    }


                } else {

                    // A mismatch shows the scanned text. When the scan came from a tapped row and
                    // barcode changes are allowed, the user is offered a new barcode for this
                    // customer.
                    Toast.makeText(this, getResources().getString(R.string.customer_bar_code_error) + "\n" + contents, Toast.LENGTH_LONG).show();
                    if (item != -1) {// user select customer from customers list
                        if (GlobalClass.Distributor_2.CanChangeCustBarcode) {
                            // Reset before the dialog, so another mismatch offers no change until
                            // a row is tapped again.
                            item = -1;
                            new MaterialDialog.Builder(CustomersListActivity.this)
                                    .title("Change Customer Bar Code")
                                    .content("Do you want to change Customer Bar Code?")
                                    .negativeText(R.string.cancel)
                                    .positiveText("Update")
                                    .input(getResources().getString(R.string.bar_code), "", false, new MaterialDialog.InputCallback() {
                                        @Override
                                        public void onInput(MaterialDialog dialog, CharSequence input) {
                                            item = -1;

                                            // A code already stored for the database is refused
                                            // unless it equals this customer's own barcode, and
                                            // then it is written again unchanged.
                                            if (!input.toString().isEmpty() && Customer.isBarCode_CusName_ExistInDatabase(CustomersListActivity.this, input.toString(), "") && !input.toString().equals(GlobalClass.CurrentCustomer.BarCode)) {
                                                Toast.makeText(CustomersListActivity.this, R.string.bar_code_exists_with_other_customer, Toast.LENGTH_SHORT).show();

                                            } else {
                                                new Customer().updateCustomerBarCode(CustomersListActivity.this, input.toString(), GlobalClass.CurrentCustomer.CustomerGuid);
                                                Toast.makeText(CustomersListActivity.this, "update", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }).show();
                        }
                    }
                }

            }
        } else if (requestCode == ScanByCamera_selectToolbarIcon) {
            if (resultCode == RESULT_OK) {

                String contents = intent.getStringExtra("SCAN_RESULT");


                // The toolbar scan looks up whoever owns the code and starts that visit; unknown
                // codes show the barcode error.
                if (!contents.isEmpty() && Customer.isBarCode_CusName_ExistInDatabase(CustomersListActivity.this, contents, "")) {
                    Customer customer = Customer.GetByBarcode(CustomersListActivity.this, contents);
                    StartVisitByBarCode(customer);

                } else {
                    Toast.makeText(CustomersListActivity.this, R.string.customer_bar_code_error, Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == GlobalClass.gpsHelper.GPS_REQUST_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                if (chkUseGps.isChecked())
                    GlobalClass.gpsHelper.connect();
            }
        } else if (requestCode == GlobalClass.gpsHelper.GOOGLE_PLAY_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (chkUseGps.isChecked())
                    GlobalClass.gpsHelper.connect();
            }
        }
    }

    public boolean canStartVisit() {
        boolean canStart = true;
        if (GlobalClass.Distributor_2.VisitPerDay == 0) {// no limit
            canStart = true;
        } else {
            canStart = true;
        }
        return canStart;
    }


    /**
     * Installs the three radio listeners again on every start, replacing the onCreate ones with
     * the same behaviour. The null checks cover an onCreate that failed before finding the
     * buttons.
     */
    @Override
    protected void onStart() {
        super.onStart();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {

            if (rbTodayRoute != null) {

                rbTodayRoute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (rbTodayRoute.isChecked()) {
                            Date date = new Date();
                            tvSelectedDay.setText(simpleDateFormat.format(date));
                        }
                    }
                });
            }
            if (rbAll != null) {
                rbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (rbAll.isChecked()) {
                            tvSelectedDay.setText("");
                        }
                    }
                });
            }
            if (rbSpecificDay != null) {
                rbSpecificDay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (rbSpecificDay.isChecked()) {
                            showDialog(DATE_DIALOG_ID);
                        }
                    }
                });
            }


        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }

    }


    @Override
    protected void onStop() {

        super.onStop();
        // The listener is cleared before disconnecting, so no location callback reaches this
        // activity while it is stopped.
        GlobalClass.gpsHelper.setmOnLocationChangedListener(null);
        GlobalClass.gpsHelper.disConnect();

    }

    /**
     * Left empty: view() reads the helper's last location when it builds the list, so no
     * per-update handling is needed.
     */
    @Override
    public void onLocationChanged() {

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_ID) {
            // Connects only when the location permission was actually granted; a denial leaves the
            // helper disconnected.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GlobalClass.gpsHelper.connect();
            }
        }
    }


    /**
     * Reopens the date picker, but only while the specific-day option is checked.
     */
    public void SelectData(View view) {
        if (rbSpecificDay.isChecked()) {
            showDialog(DATE_DIALOG_ID);
        }
    }
    /**
     * Takes the "Visit" entry from the map stored by Visit.Start, so it must run after that call.
     * REORDER_TO_FRONT brings an existing VisitOperationsActivity forward instead of stacking
     * another.
     */
    void startVisitOperation(Activity activity) {
        Visit visit = (Visit) CurrentVisitMap.get("Visit");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setClass(activity, VisitOperationsActivity.class);
        intent.putExtra("CurrentVisit", visit);
        activity.startActivity(intent);
    }

}
