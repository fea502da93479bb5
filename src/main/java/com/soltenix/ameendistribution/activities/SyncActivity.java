/*
 * Lets the user point the app at a server by local IP, static IP or DNS host, pick a server
 * database, choose which data groups to download, and then run a long background sync that posts
 * unposted data and replaces local tables with server lists. The button handlers save the entered
 * hosts to the default SharedPreferences and copy them into GlobalClass static fields. They then
 * call iSAvailableStartSync, which checks the network and a license response through VolleyService
 * before startSync launches the worker thread. The volatile syncThreadIsRunning flag is shared by
 * the UI and the worker: it blocks a second run, stops the text watchers from clearing
 * GlobalClass.host mid-run, and lets the close dialog stop most later steps. Group choices made in
 * SelectSyncTables are stored under localized string keys that startSync reads back, while
 * progress and log lines go to a TextProgressBar and a list.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.SyncLogAdapter;
import com.soltenix.ameendistribution.core.DeviceUuidFactory;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Account;
import com.soltenix.ameendistribution.data.AccountingPeriod;
import com.soltenix.ameendistribution.data.AmeenOption;
import com.soltenix.ameendistribution.data.Bank;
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
import com.soltenix.ameendistribution.data.DistributorTarget;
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
import com.soltenix.ameendistribution.data.UserMaxDiscounts;
import com.soltenix.ameendistribution.service.DistributionServiceClient;
import com.soltenix.ameendistribution.service.IResult;
import com.soltenix.ameendistribution.service.SyncUnpostedDataIntentService;
import com.soltenix.ameendistribution.service.VolleyService;
import com.soltenix.ameendistribution.views.TextProgressBar;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single screen that owns both the connection settings UI and the sync worker; all state lives in
 * instance fields plus GlobalClass statics, so these handlers and the worker thread read and write
 * the same values.
 */
public class SyncActivity extends Activity {

    EditText etLocalIp, etStaticIp, etDns;
    EditText etDeviceName;
    Button btnLocalSync, btnStaticSync, btnDnsSync, btnGetDBs;
    TextProgressBar syncProgressBar;
    ListView lvLog;
    Spinner spDB_Name;
    ProgressDialog progressDialog;
    SyncLogAdapter adapter;
    /**
     * Device UUID string, set once in onCreate; sent as the "di" query parameter in the license
     * check and passed to GetDistributorOptions and InitDataForDistributor during the sync.
     */
    String deviceId;
    /**
     * Worker thread from the latest startSync call; startSync refuses to start another while this
     * thread is still alive.
     */
    Thread syncThread = null;
    /**
     * Volatile because it is written by the UI thread (close dialog, startSync) and by the worker
     * and Volley callbacks; true from the first step of a run until the run ends, fails or is
     * cancelled, and most sync steps are skipped once it turns false.
     */
    volatile boolean syncThreadIsRunning = false;
    /**
     * Backing list of the log ListView; only addToLog appends to it, on the UI thread, and
     * startSync clears it at the start of each run.
     */
    ArrayList<String> logList = new ArrayList<>();
    /**
     * Current spinner entries; starts with the saved name only and is replaced wholesale by the
     * database list fetched from the server.
     */
    String[] dbNames = new String[]{};
    TextView tvDeviceId;
    RadioButton rbIP, rbDns;
    LinearLayout IpGroup, DnsGroup;
    RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sync_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The UUID is computed before any view is set up because the device-id label and every
        // later server call need it.
        deviceId = new DeviceUuidFactory(this).getDeviceUuid().toString();

        radioGroup = findViewById(R.id.rdgroup);
        IpGroup = findViewById(R.id.linearip);
        DnsGroup = findViewById(R.id.lineardomain);
        rbIP = findViewById(R.id.rdip);
        rbDns = findViewById(R.id.rddomain);

        tvDeviceId = findViewById(R.id.tvDeviceId);
        tvDeviceId.setText(deviceId.toUpperCase());
        // Applied after setContentView so that the whole view tree under the decor root already
        // exists when the fonts are replaced.
        GlobalClass.StaticCore.overrideActivityFonts(this, this.getWindow().getDecorView().getRootView());

        etDeviceName = findViewById(R.id.etDeviceName);
        etLocalIp = findViewById(R.id.etLocalIp);
        // The combined flags ask for a phone-style keypad, which offers digits and the dot that an
        // IPv4 address needs, while keeping the text visible.
        etLocalIp.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_PHONE);
        // One filter instance that accepts only text that can still grow into a dotted IPv4
        // address; returning an empty string rejects the typed characters, and returning null
        // keeps them as typed.
        InputFilter[] filters = new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only insertions are checked; deletions (end == start) always pass, so a user can
                // erase "192.168." back to "192" without being blocked.
                if (end > start) {

                    String destTxt = dest.toString();
                    // Rebuilds the text as it would look after the edit: the part before dstart,
                    // the inserted characters, then the part after dend. Example: the field holds
                    // "19" and "2" is typed at the end (dstart = dend = 2), giving "192".
                    String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend);
                    if (!resultingTxt.matches("^\\d{1,3}(\\." +
                            "(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                        return "";
                    } else {
                        // Each group is checked for a value above 255. String.split drops trailing
                        // empty strings, so "192." yields just "192", and the regex has already
                        // ensured every group is one to three digits, so Integer.valueOf gets
                        // numeric text. Example: "10.256" is rejected at 256, and "10.255" is
                        // kept.
                        String[] splits = resultingTxt.split("\\.");
                        for (String split1 : splits) {
                            int input = Integer.valueOf(split1);
                            if (input > 255) {
                                return "";
                            }
                        }
                    }
                }
                // Null tells the framework to keep the source text unchanged.
                return null;
            }
        }};

        // The same filter array is reused for the static IP field, so both fields obey the same
        // address rule.
        etLocalIp.setFilters(filters);

        etLocalIp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Editing a host clears the host chosen earlier, so a later action has to set it
                // again. This is skipped while a sync runs, so the value chosen when the run
                // started stays in place.
                if (!syncThreadIsRunning) {
                    GlobalClass.host = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Static IP field, set up exactly like the local IP field: same keypad flags, same filter,
        // and the same clearing of GlobalClass.host while idle.
        etStaticIp = findViewById(R.id.etStaticIp);
        etStaticIp.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_PHONE);
        etStaticIp.setFilters(filters);
        etStaticIp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!syncThreadIsRunning) {
                    GlobalClass.host = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // The DNS field gets no filter because a host name is free text; it only shares the
        // idle-time clearing of GlobalClass.host.
        etDns = findViewById(R.id.etDns);
        etDns.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!syncThreadIsRunning) {
                    GlobalClass.host = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        btnLocalSync = findViewById(R.id.btnLocalSync);
        btnStaticSync = findViewById(R.id.btnStaticSync);
        btnDnsSync = findViewById(R.id.btnDnsSync);
        // Restores the saved device name, hosts, database name and connection mode so that the
        // form reopens with the previous values.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String deviceName = sharedPreferences.getString("DistributorDeviceName", "");
        String localIp = sharedPreferences.getString("localHost", "");
        String staticIp = sharedPreferences.getString("staticHost", "");
        String dnsIp = sharedPreferences.getString("dnsHost", "");

        // When nothing was saved, the literal "DbName" becomes the only spinner entry until the
        // user fetches the real list.
        String dbName = sharedPreferences.getString("DbName", "DbName");

        // Saved connection mode; false (the default) means the IP fields are shown, true means the
        // DNS field is shown.
        Boolean UsingDns = sharedPreferences.getBoolean("UsingDns", false);

        // Shows one input group and hides the other, and mirrors the mode into
        // GlobalClass.UsingDns. The radio-group listener applies the same logic when the user
        // switches modes later.
        if (UsingDns) {

            rbDns.setChecked(true);
            GlobalClass.UsingDns = true;
            IpGroup.setVisibility(View.GONE);
            DnsGroup.setVisibility(View.VISIBLE);
            rbIP.setChecked(false);

            etDns.setFocusable(true);
        } else {
            rbIP.setChecked(true);
            GlobalClass.UsingDns = false;
            etLocalIp.setFocusable(true);
            DnsGroup.setVisibility(View.GONE);
            IpGroup.setVisibility(View.VISIBLE);
            rbDns.setChecked(false);

        }
        // Filling the fields fires the text watchers; no sync is running during onCreate, so each
        // of these calls clears GlobalClass.host.
        etDeviceName.setText(deviceName);
        etLocalIp.setText(localIp);
        etStaticIp.setText(staticIp);
        etDns.setText(dnsIp);
        syncProgressBar = findViewById(R.id.syncProgressBar);
        lvLog = findViewById(R.id.lvLog);
        // The list is replaced before the adapter is built, so the adapter and addToLog work on
        // this same instance from now on.
        logList = new ArrayList<>();
        adapter = new SyncLogAdapter(this, logList);
        lvLog.setAdapter(adapter);
        spDB_Name = findViewById(R.id.spDB_Name);
        btnGetDBs = findViewById(R.id.btnGetDBs);
        // The spinner starts with the single saved name so that a selection exists before any
        // server list is fetched.
        dbNames = new String[1];
        dbNames[0] = dbName;
        ArrayAdapter<String> spAdapter = new ArrayAdapter(this, R.layout.simple_spinner_item, dbNames);
        spDB_Name.setAdapter(spAdapter);
        // DNS sync: it copies the spinner choice into GlobalClass.dbName and requires only a
        // non-empty DNS field. It saves the device name and DNS host, makes the DNS host the
        // active host, then runs the license check.
        btnDnsSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(SyncActivity.this, R.anim.image_click));
                // The null check covers the case where btnGetDBs has cleared the spinner adapter
                // and the new list has not arrived yet, which leaves no selected item.
                if (dbNames.length > 0 && spDB_Name.getSelectedItem() != null)
                    GlobalClass.dbName = (String) spDB_Name.getSelectedItem();
                String dns = etDns.getText().toString();

                if (dns.length() == 0) {
                    Toast.makeText(SyncActivity.this, getResources().getString(R.string.set_dns), Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SyncActivity.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("DistributorDeviceName", etDeviceName.getText().toString());
                    editor.putString("dnsHost", etDns.getText().toString());
                    // apply() writes to disk in the background but updates the in-memory
                    // preferences at once, so the reads that follow already return the values just
                    // stored.
                    editor.apply();
                    GlobalClass.dnsHost = sharedPreferences.getString("dnsHost", "");
                    GlobalClass.host = GlobalClass.dnsHost;
                    iSAvailableStartSync();
                }
            }
        });

        // Local-IP sync: both IP fields pass through GlobalClass.arabicToDecimal before they are
        // checked and stored. The local IP must be non-empty and the device name filled in; then
        // both IPs are saved and the local one becomes GlobalClass.host.
        btnLocalSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(SyncActivity.this, R.anim.image_click));
                String localIp = GlobalClass.arabicToDecimal(etLocalIp.getText().toString());
                String staticIp = GlobalClass.arabicToDecimal(etStaticIp.getText().toString());
                if (dbNames.length > 0 && spDB_Name.getSelectedItem() != null)
                    GlobalClass.dbName = (String) spDB_Name.getSelectedItem();

                // The checks run in order and stop at the first failure: missing local IP first,
                // then missing device name, each with its own toast.
                if (localIp.length() == 0) {
                    Toast.makeText(SyncActivity.this, getResources().getString(R.string.set_ip), Toast.LENGTH_SHORT).show();
                } else if (etDeviceName.getText().toString().isEmpty()) {
                    Toast.makeText(SyncActivity.this, getResources().getString(R.string.set_device_name), Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SyncActivity.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("DistributorDeviceName", etDeviceName.getText().toString());
                    editor.putString("localHost", localIp);
                    editor.putString("staticHost", staticIp);

                    editor.apply();
                    GlobalClass.localHost = sharedPreferences.getString("localHost", "");
                    GlobalClass.staticHost = sharedPreferences.getString("staticHost", "");
                    GlobalClass.host = GlobalClass.localHost;

                    iSAvailableStartSync();
                }
            }
        });
        // Static-IP sync: mirrors the local-IP handler but requires the static IP and makes it the
        // active host. It does not read the spinner here; startSync copies the spinner choice into
        // GlobalClass.dbName when the worker is created.
        btnStaticSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(SyncActivity.this, R.anim.image_click));
                String localIp = GlobalClass.arabicToDecimal(etLocalIp.getText().toString());
                String staticIp = GlobalClass.arabicToDecimal(etStaticIp.getText().toString());
                if (staticIp.length() == 0) {
                    Toast.makeText(SyncActivity.this, getResources().getString(R.string.set_ip), Toast.LENGTH_SHORT).show();
                } else if (etDeviceName.getText().toString().isEmpty()) {
                    Toast.makeText(SyncActivity.this, getResources().getString(R.string.set_device_name), Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SyncActivity.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("DistributorDeviceName", etDeviceName.getText().toString());
                    editor.putString("localHost", localIp);
                    editor.putString("staticHost", staticIp);
                    editor.apply();
                    GlobalClass.localHost = sharedPreferences.getString("localHost", "");
                    GlobalClass.staticHost = sharedPreferences.getString("staticHost", "");
                    GlobalClass.host = GlobalClass.staticHost;
                    iSAvailableStartSync();
                }
            }
        });
        // Fetches the server's database names for the spinner. Any one of the three host fields is
        // enough; all fields are saved, copied into GlobalClass, and GlobalClass.host is cleared
        // before the request.
        btnGetDBs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String localIp = GlobalClass.arabicToDecimal(etLocalIp.getText().toString());
                String staticIp = GlobalClass.arabicToDecimal(etStaticIp.getText().toString());
                String dns = etDns.getText().toString();

                if (localIp.isEmpty() && staticIp.isEmpty() && dns.isEmpty()) {
                    Toast.makeText(SyncActivity.this, getResources().getString(R.string.set_ip), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SyncActivity.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("DistributorDeviceName", etDeviceName.getText().toString());
                    editor.putString("localHost", localIp);
                    editor.putString("staticHost", staticIp);
                    editor.putString("dnsHost", etDns.getText().toString());
                    editor.apply();
                    GlobalClass.localHost = sharedPreferences.getString("localHost", "");
                    GlobalClass.staticHost = sharedPreferences.getString("staticHost", "");
                    GlobalClass.dnsHost = sharedPreferences.getString("dnsHost", "");
                    GlobalClass.deviceName = sharedPreferences.getString("DistributorDeviceName", "");
                    // Reloads the stored database name into GlobalClass.dbName; the fallback text
                    // applies only when "DbName" has never been saved.
                    GlobalClass.dbName = sharedPreferences.getString("DbName", "Select database name...");
                    GlobalClass.host = "";
                }
                // The network check comes after the save, so the entered hosts are kept even when
                // the device is offline and the fetch is skipped.
                if (!GlobalClass.StaticCore.IsNetworkAvailable(SyncActivity.this)) {
                    Toast.makeText(SyncActivity.this, getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Emptying the spinner makes getSelectedItem() return null until the new list
                    // arrives, which the sync handlers check before reading it.
                    spDB_Name.setAdapter(null);
                }
                // The dialog is indeterminate and can be cancelled; cancelling only hides it, and
                // the fetch thread keeps running.
                progressDialog = ProgressDialog.show(SyncActivity.this, getResources().getString(R.string.please_wait), getString(R.string.loading), true);
                progressDialog.setCancelable(true);
                // GetDatabasesNames is called directly on a new thread so that the request does
                // not run on the UI thread; the results are handed back through runOnUiThread.
                Thread getDBsThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONArray arr = DistributionServiceClient.GetDatabasesNames();
                            if (arr != null && arr.length() > 0) {
                                // The field is replaced by a new array sized to the response. Each
                                // element is cast to String, so the spinner shows the names in
                                // server order.
                                dbNames = new String[arr.length()];
                                for (int i = 0; i < arr.length(); i++) {
                                    dbNames[i] = (String) arr.get(i);
                                }
                                final ArrayAdapter<String> spAdapter = new ArrayAdapter(SyncActivity.this, R.layout.simple_spinner_item, dbNames);
                                // Dismissing the dialog and attaching the adapter touch views, so
                                // they are posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();
                                        spDB_Name.setAdapter(spAdapter);

                                        // Selecting the first entry makes it the current choice,
                                        // which the spinner listener then stores as "DbName" and
                                        // in GlobalClass.dbName.
                                        if (dbNames.length > 0)
                                            spDB_Name.setSelection(0);
                                    }
                                });
                            } else {
                                // A null or empty response leaves the spinner empty and shows the
                                // generic sync error after the dialog is dismissed.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.dismiss();

                                        Toast.makeText(SyncActivity.this, getResources().getString(R.string.error_sync_data), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A JSON read error on an element is reported through SendRepotEx and
                            // printed; no message is shown to the user on this path.
                            GlobalClass.StaticCore.SendRepotEx(e);
                            e.printStackTrace();
                        }

                    }
                });
                getDBsThread.start();
            }
        });
        // Every selection, including the programmatic one after a fetch, becomes
        // GlobalClass.dbName and is saved as "DbName", so the choice survives a restart.
        spDB_Name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SyncActivity.this);
                GlobalClass.dbName = parent.getItemAtPosition(position).toString();
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("DbName", GlobalClass.dbName);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        etLocalIp.requestFocus();


        // Switching between IP and DNS saves the choice as "UsingDns", updates
        // GlobalClass.UsingDns, and swaps which input group is visible.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SyncActivity.this);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // True only for the domain radio button; any other checked id is treated as IP
                // mode.
                boolean UsingDns = checkedId == R.id.rddomain;

                editor.putBoolean("UsingDns", UsingDns);
                editor.apply();
                if (checkedId == R.id.rddomain) {

                    GlobalClass.UsingDns = true;
                    IpGroup.setVisibility(View.GONE);
                    DnsGroup.setVisibility(View.VISIBLE);
                    rbIP.setChecked(false);

                    etDns.setFocusable(true);
                } else {
                    // In IP mode the false value is written and applied a second time; the end
                    // result is the same stored false.
                    editor.putBoolean("UsingDns", false);
                    editor.apply();

                    GlobalClass.UsingDns = false;
                    etLocalIp.setFocusable(true);
                    DnsGroup.setVisibility(View.GONE);
                    IpGroup.setVisibility(View.VISIBLE);
                    rbDns.setChecked(false);

                }

            }
        });
    }

    /**
     * Gate in front of startSync. It checks the network first, then whether a run is already
     * active, and only then sends the license request. startSync is called only from the success
     * callback, and only when both license flags are true.
     */
    void iSAvailableStartSync() {
        try {

            if (!GlobalClass.StaticCore.IsNetworkAvailable(SyncActivity.this)) {
                Toast.makeText(SyncActivity.this, getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            } else if (syncThreadIsRunning) {
                Toast.makeText(SyncActivity.this, getResources().getString(R.string.now_syncing), Toast.LENGTH_SHORT).show();
            } else {
                // This dialog stays up until one of the Volley callbacks dismisses it.
                final ProgressDialog progress = new ProgressDialog(SyncActivity.this);
                progress.setTitle(getResources().getString(R.string.please_wait));
                progress.setMessage(getString(R.string.please_wait));
                progress.show();
                // Callbacks for the license request: the success path reads two validity flags,
                // and the error path maps the Volley error to a message.
                IResult check_license_count_result = new IResult() {
                    @Override
                    public void notifySuccess(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            try {
                                if (progress != null && progress.isShowing())
                                    progress.dismiss();

                                Boolean licenseIsValid, deviceIsValid;
                                // Both flags sit inside the "GetDistributorCustomersResult"
                                // object. A missing key throws a JSONException, which the catch
                                // below reports; the progress dialog is already closed by then,
                                // and no error dialog is shown.
                                licenseIsValid = jsonObject.getJSONObject("GetDistributorCustomersResult").getBoolean("SmartDeviceCountIsValid");
                                deviceIsValid = jsonObject.getJSONObject("GetDistributorCustomersResult").getBoolean("SmartDeviceIdIsValid");

                                // Builds one message from whichever checks failed. For example, if
                                // both are false, the text is the license-count message, a
                                // newline, then the license-number message; if only one fails,
                                // there is no newline.
                                String ErrorText = "";
                                if (!licenseIsValid)
                                    ErrorText = getResources().getString(R.string.wrong_license_count);
                                if (!deviceIsValid) {
                                    if (ErrorText.length() > 0)
                                        ErrorText += "\n";
                                    ErrorText += getResources().getString(R.string.wrong_license_no);
                                }
                                if (licenseIsValid && deviceIsValid)
                                    startSync();
                                else {
                                    final AlertDialog.Builder dialog = new AlertDialog.Builder(SyncActivity.this);
                                    dialog.setTitle(R.string.error);
                                    dialog.setMessage(ErrorText);
                                    dialog.show();
                                }

                            } catch (Exception ex) {
                                GlobalClass.StaticCore.SendRepotEx(ex);
                            }
                        }
                    }

                    @Override
                    public void notifyError(final VolleyError error) {

                        try {
                            if (progress != null && progress.isShowing())
                                progress.dismiss();

                        } catch (Exception ex) {
                            GlobalClass.StaticCore.SendRepotEx(ex);
                        }
                        // Default message for any error not matched below.
                        String errorText = getResources().getString(R.string.no_response);

                        // A refused TCP connection points to a wrong address, so it gets the
                        // wrong-IP text; a ServerError means the host answered but the service
                        // failed, so it gets the wrong-services text.
                        if (error instanceof NoConnectionError && error.getMessage().contains("java.net.ConnectException: Connection refused")) {
                            errorText = getResources().getString(R.string.wrong_ip);
                        } else if (error instanceof ServerError) {
                            errorText = getResources().getString(R.string.wrong_ip_services);
                        }

                        final AlertDialog.Builder dialog = new AlertDialog.Builder(SyncActivity.this);
                        dialog.setTitle(R.string.error);
                        dialog.setMessage(errorText);
                        // The dialog is shown only while the activity is still alive, because a
                        // response may arrive after the screen has been closed.
                        if (!SyncActivity.this.isFinishing())
                            dialog.show();
                    }
                };
                VolleyService mVolleyService = new VolleyService(SyncActivity.this, check_license_count_result);
                // The query string is built by joining the endpoint with the selected database,
                // the device name typed in the form and the device UUID.
                mVolleyService.getDataVolley(GlobalClass.StaticCore.GetEndPointURL() + "GetDistributorCustomers?dbName=" + GlobalClass.dbName + "&palmUserName=" + etDeviceName.getText().toString() + "&di=" + deviceId);
            }
        } catch (Exception e) {
            // Any exception while setting up the check is reported; no sync starts.
            GlobalClass.StaticCore.SendRepotEx(e);
        }
    }

    /**
     * Called from the worker thread and from Volley callbacks. The change is posted to the UI
     * thread so the list and adapter are only touched there, and the list is scrolled to the
     * newest entry.
     */
    void addToLog(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logList.add(str);
                adapter.notifyDataSetChanged();
                lvLog.setSelection(adapter.getCount() - 1);
            }
        });
    }

    /**
     * Shows a multi-choice dialog of sync groups. The three parallel lists (labels, checked states
     * and switch cases) must stay in the same index order; all 23 entries are indexed 0 to 22, and
     * index 0 is "select all".
     */
    private void SelectSyncTables() {

        final CharSequence[] tableNames = new CharSequence[]{
                getResources().getString(R.string.select_all),
                getResources().getString(R.string.post_data),
                getResources().getString(R.string.distributor_table),
                getResources().getString(R.string.customer_table),
                getResources().getString(R.string.distributorchannel_table),
                getResources().getString(R.string.product_table),
                getResources().getString(R.string.stores_table),
                getResources().getString(R.string.material_stock_table),
                getResources().getString(R.string.discounts_table),
                getResources().getString(R.string.promotion_table),
                getResources().getString(R.string.promotionBudget_table),
                getResources().getString(R.string.statement_table),
                getResources().getString(R.string.expenses_table),
                getResources().getString(R.string.unsale_and_activity_table),
                getResources().getString(R.string.mat_template_table),
                getResources().getString(R.string.dist_company_table),
                getResources().getString(R.string.questionnaire_table),
                getResources().getString(R.string.targets_table),
                getResources().getString(R.string.customers_stock_table),
                getResources().getString(R.string.check_types_table),
                getResources().getString(R.string.serial_number_table),
                getResources().getString(R.string.currency_exchange_rates_table),
                getResources().getString(R.string.last_Material_price_table),
        };
        // Every group defaults to checked when no value is stored. The keys are the localized
        // label strings, so after a language change the saved choices are not found and all groups
        // read as checked again.
        final boolean[] checkedTableNames = new boolean[]{
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.select_all), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.post_data), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.distributor_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.customer_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.distributorchannel_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.product_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.stores_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.material_stock_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.discounts_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.promotion_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.promotionBudget_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.statement_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.expenses_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.unsale_and_activity_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.mat_template_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.dist_company_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.questionnaire_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.targets_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.customers_stock_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.check_types_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.serial_number_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.currency_exchange_rates_table), true),
                GlobalClass.SharedPreferences.getBoolean(getResources().getString(R.string.last_Material_price_table), true),
        };
        // False until a run has reached the end of the last-price step successfully. Until then,
        // checkbox changes are not saved and every group keeps its default of checked.
        final boolean DATA_SYNCED = GlobalClass.SharedPreferences.getBoolean("DATA_SYNCED", false);
        // create the builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SyncActivity.this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.select_data_to_sync))
                .setMultiChoiceItems(tableNames, checkedTableNames,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(SyncActivity.this);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // Before the first full sync, a tap still changes the check mark
                                // shown in the dialog, but nothing is persisted, and OK shows a
                                // reminder toast instead.
                                if (DATA_SYNCED) {
                                    switch (which) {
                                        case 0:
                                            editor.putBoolean(getResources().getString(R.string.select_all), isChecked);
                                            // "Select all" sets every row, including itself, in
                                            // the list view, in the backing array and in the
                                            // preferences. Unchecking a single row later does not
                                            // clear the "select all" entry.
                                            for (int i = 0; i < tableNames.length; i++) {
                                                ((AlertDialog) dialog).getListView().setItemChecked(i, isChecked);
                                                checkedTableNames[i] = isChecked;
                                                editor.putBoolean((String) tableNames[i], isChecked);
                                            }
                                            break;
                                        case 1:
                                            editor.putBoolean(getResources().getString(R.string.post_data), isChecked);
                                            break;
                                        case 2:
                                            editor.putBoolean(getResources().getString(R.string.distributor_table), isChecked);
                                            break;
                                        case 3:
                                            editor.putBoolean(getResources().getString(R.string.customer_table), isChecked);
                                            break;
                                        case 4:
                                            editor.putBoolean(getResources().getString(R.string.distributorchannel_table), isChecked);
                                            break;
                                        case 5:
                                            editor.putBoolean(getResources().getString(R.string.product_table), isChecked);
                                            break;
                                        case 6:
                                            editor.putBoolean(getResources().getString(R.string.stores_table), isChecked);
                                            break;
                                        case 7:
                                            editor.putBoolean(getResources().getString(R.string.material_stock_table), isChecked);
                                            break;
                                        case 8:
                                            editor.putBoolean(getResources().getString(R.string.discounts_table), isChecked);
                                            break;
                                        case 9:
                                            editor.putBoolean(getResources().getString(R.string.promotion_table), isChecked);
                                            break;
                                        case 10:
                                            editor.putBoolean(getResources().getString(R.string.promotionBudget_table), isChecked);
                                            break;
                                        case 11:
                                            editor.putBoolean(getResources().getString(R.string.statement_table), isChecked);
                                            break;
                                        case 12:
                                            editor.putBoolean(getResources().getString(R.string.expenses_table), isChecked);
                                            break;
                                        case 13:
                                            editor.putBoolean(getResources().getString(R.string.unsale_and_activity_table), isChecked);
                                            break;
                                        case 14:
                                            editor.putBoolean(getResources().getString(R.string.mat_template_table), isChecked);
                                            break;
                                        case 15:
                                            editor.putBoolean(getResources().getString(R.string.dist_company_table), isChecked);
                                            break;
                                        case 16:
                                            editor.putBoolean(getResources().getString(R.string.questionnaire_table), isChecked);
                                            break;
                                        case 17:
                                            editor.putBoolean(getResources().getString(R.string.targets_table), isChecked);
                                            break;
                                        case 18:
                                            editor.putBoolean(getResources().getString(R.string.customers_stock_table), isChecked);
                                            break;
                                        case 19:
                                            editor.putBoolean(getResources().getString(R.string.check_types_table), isChecked);
                                            break;
                                        case 20:
                                            editor.putBoolean(getResources().getString(R.string.serial_number_table), isChecked);
                                            break;
                                        case 21:
                                            editor.putBoolean(getResources().getString(R.string.currency_exchange_rates_table), isChecked);
                                            break;

                                        case 22:
                                            editor.putBoolean(getResources().getString(R.string.last_Material_price_table), isChecked);
                                            break;
                                    }

                                    // One apply after the switch saves the single changed key, or
                                    // all keys when "select all" was tapped.
                                    editor.apply();
                                }
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!DATA_SYNCED) {
                            Toast.makeText(SyncActivity.this, getResources().getString(R.string.you_must_sync_all_data_at_first_time), Toast.LENGTH_SHORT).show();
                        }
                    }
                }).create().show();
    }

    /**
     * Closing while a run is active asks for confirmation. "Yes" clears the flag so the worker
     * skips its remaining guarded steps, then closes the screen; "No" does nothing. When no run is
     * active, the screen closes at once.
     */
    private void ShowCloseConfirmDialog() {
        try {
            if (syncThreadIsRunning) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(getResources().getString(R.string.confirm));
                dialog.setMessage(getResources().getString(R.string.stop_sync_confirmation));
                dialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        syncThreadIsRunning = false;
                        onBackPressed();
                    }
                });

                dialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                final AlertDialog ad = dialog.create();
                // The soft input mode can only be set once the dialog window exists, which is why
                // it is set after create() and before show().
                Objects.requireNonNull(ad.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                ad.show();
            } else
                onBackPressed();

        } catch (IllegalStateException e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Records the current locale in a global each time the screen comes to the front, so a
            // language change made while it was paused is picked up.
            GlobalClass.CurrentLocale = getResources().getConfiguration().locale;
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            e.printStackTrace();
        }
    }

    /**
     * Three always-visible action items with ids 0, 1 and 2, which onOptionsItemSelected matches
     * to sync, choose groups and close.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        //MenuItem Add
        MenuItem item = menu.add(Menu.NONE, 0, 0, getResources().getString(R.string._new));
        item.setIcon(R.drawable.ic_menu_data_sync);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        //MenuItem Add
        item = menu.add(Menu.NONE, 1, 1, getResources().getString(R.string.select_data_to_sync));
        item.setIcon(R.drawable.ic_menu_check_list);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        //MenuItem Add
        item = menu.add(Menu.NONE, 2, 2, getResources().getString(R.string.close));
        item.setIcon(R.drawable.ic_menu_cancel);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // The menu's sync action: it needs any one host and a device name, saves every
                // field including the spinner choice (an empty string when nothing is selected),
                // and copies them into GlobalClass. GlobalClass.host is left as it is before the
                // license check.
                String localIp = GlobalClass.arabicToDecimal(etLocalIp.getText().toString());
                String staticIp = GlobalClass.arabicToDecimal(etStaticIp.getText().toString());
                String dbName = "";
                if (spDB_Name.getSelectedItem() != null)
                    dbName = (String) spDB_Name.getSelectedItem();
                String dnsIp = etDns.getText().toString();

                if (localIp.isEmpty() && staticIp.isEmpty() && dnsIp.isEmpty()) {
                    Toast.makeText(SyncActivity.this, getResources().getString(R.string.set_ip), Toast.LENGTH_SHORT).show();
                    // Returning false on a validation failure reports the menu event as not
                    // handled; the toast has already explained why.
                    return false;
                } else if (etDeviceName.getText().toString().isEmpty()) {
                    Toast.makeText(SyncActivity.this, getResources().getString(R.string.set_device_name), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SyncActivity.this);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("localHost", localIp);
                    editor.putString("staticHost", staticIp);
                    editor.putString("DbName", dbName);
                    editor.putString("dnsHost", etDns.getText().toString());
                    editor.putString("DistributorDeviceName", etDeviceName.getText().toString());
                    editor.apply();
                    GlobalClass.dnsHost = sharedPreferences.getString("dnsHost", "");
                    GlobalClass.localHost = sharedPreferences.getString("localHost", "");
                    GlobalClass.staticHost = sharedPreferences.getString("staticHost", "");
                    GlobalClass.deviceName = sharedPreferences.getString("DistributorDeviceName", "");
                    // The fallback text is never used here because "DbName" was written just
                    // above, possibly as an empty string.
                    GlobalClass.dbName = sharedPreferences.getString("DbName", "Select database name...");
                    iSAvailableStartSync();
                }
                return true;

            case 1://Select data to sync
                SelectSyncTables();
                return true;
            case 2://Close
                ShowCloseConfirmDialog();
                return true;
        }
        return false;
    }

    /**
     * Starts a run unless the flag is set or an earlier worker is still alive. It records the sync
     * date and clears the log before the thread starts, then the worker runs each selected group
     * in a fixed order with rising progress values.
     */
    void startSync() {
        if (syncThreadIsRunning || (syncThread != null && syncThread.isAlive()))
            return;
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        // The last-sync date is saved as soon as a run is accepted, before any step has succeeded.
        GlobalClass.SaveLastSyncDate(editor);
        // The log list is cleared directly; the adapter refreshes on the next addToLog call.
        logList.clear();
        if (dbNames.length > 0 && spDB_Name.getSelectedItem() != null)
            GlobalClass.dbName = (String) spDB_Name.getSelectedItem();
        try {
            syncThread = new Thread() {
                @Override
                public void run() {
                    // لا تقم بتشغيل مزامنة أخرى إذا تم تشغيلها في الخلفية
                    if (!syncThreadIsRunning) {
                        // Setting the flag inside the thread means it stays true until a failure,
                        // a cancel or the final step clears it.
                        syncThreadIsRunning = true;
                        syncProgressBar.setText(getResources().getString(R.string.loading));
                        syncProgressBar.setProgress(0);
                    }
                    // Post
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.post_data), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.post_unposted_data));
                        if (SyncUnpostedDataIntentService.SyncUnpostedData(SyncActivity.this, SyncActivity.this)) {
                            addToLog(getResources().getString(R.string.post_data) + "..." + getResources().getString(R.string.log_success));
                        } else
                            addToLog(getResources().getString(R.string.post_data) + "..." + getResources().getString(R.string.log_failed));
                        syncProgressBar.setProgress(0);
                    }

                    // The distributor group is not guarded by the running flag. Local distributor
                    // rows are deleted before the fetch, so a null response stops the run with
                    // that table left empty and the progress bar showing the error at 5.
                    if (sharedPreferences.getBoolean(getResources().getString(R.string.distributor_table), true)) {
                        Distributor.DeleteAll(SyncActivity.this);
                        JSONObject distributor = DistributionServiceClient.GetDistributorOptions(etDeviceName.getText().toString(), deviceId);
                        if (distributor == null) {
                            syncThreadIsRunning = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SyncActivity.this, getResources().getString(R.string.error_sync_data), Toast.LENGTH_SHORT).show();
                                }
                            });
                            syncProgressBar.setText(getResources().getString(R.string.error_sync_data));
                            syncProgressBar.setProgress(5);
                            return;
                        }
                        if (syncThreadIsRunning) {
                            syncProgressBar.setText(getResources().getString(R.string.loading_distributor));
                            boolean isSaved = Distributor.SaveInDatabase(SyncActivity.this, distributor);
                            // The distributor is reloaded into GlobalClass.Distributor_2 right
                            // after saving. The last-price step later builds its URL from this
                            // object's Guid.
                            GlobalClass.Distributor_2 = Distributor.Get(SyncActivity.this);
                            // A failed save ends the run: the flag is cleared, progress is reset
                            // and the thread returns before the balance check.
                            if (!isSaved) {
                                addToLog(getResources().getString(R.string.loading_distributor) + getResources().getString(R.string.log_failed));
                                syncThreadIsRunning = false;
                                syncProgressBar.setText(getResources().getString(R.string.error_sync_data));
                                syncProgressBar.setProgress(0);
                                return;
                            } else
                                addToLog(getResources().getString(R.string.loading_distributor) + getResources().getString(R.string.log_success));
                            syncProgressBar.setProgress(10);
                        }
                    }

                    // The balance check runs on every run, whatever groups are selected. A balance
                    // above zero, for example 12.5, aborts the run with a toast; zero or a
                    // negative value lets it continue.
                    double balanceAccount = DistributionServiceClient.GetDistributorBalance();
                    if (balanceAccount > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SyncActivity.this, getResources().getString(R.string.can_not_sync_data_without_zero_distributor_balance), Toast.LENGTH_SHORT).show();
                            }
                        });
                        syncThreadIsRunning = false;
                        syncProgressBar.setText(getResources().getString(R.string.error_sync_data));
                        syncProgressBar.setProgress(0);
                        return;
                    }

                    // Asks the server to prepare this device's data. A null result or ISsuccess ==
                    // false stops the run, and the error dialog is shown only when a result object
                    // came back, using its message.
                    if (sharedPreferences.getBoolean(getResources().getString(R.string.distributor_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.initializing_distributor_data));
                        final ResponseResult responseResult = DistributionServiceClient.InitDataForDistributor(deviceId);
                        // The try block covers only the checks and the posted UI work; if they
                        // throw, the exception is printed and the run carries on with the options
                        // step.
                        try {
                            if (responseResult == null || !responseResult.ISsuccess) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (responseResult != null)
                                            showStopDialog(responseResult.ResultMessage, SyncActivity.this);
                                        syncThreadIsRunning = false;
                                        syncProgressBar.setText(getResources().getString(R.string.error_initializing_distributor_data));
                                        syncProgressBar.setProgress(0);
                                        addToLog(getResources().getString(R.string.initializing_distributor_data) + getResources().getString(R.string.log_failed));
                                    }
                                });
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        syncProgressBar.setProgress(18);
                        // Options are replaced whatever came back: the local rows are deleted,
                        // then the fetched array is saved.
                        JSONArray arr = DistributionServiceClient.GetOptions();
                        AmeenOption.DeleteAll(SyncActivity.this);
                        AmeenOption.SaveInDatabase(SyncActivity.this, arr);

                        addToLog(getResources().getString(R.string.initializing_distributor_data) + getResources().getString(R.string.log_success));
                        syncProgressBar.setProgress(20);

                        // الحد الأقصى للحسومات المسموحة
                        arr = DistributionServiceClient.GetUserMaxDiscounts();
                        if (arr != null && arr.length() > 0) {
                            UserMaxDiscounts.DeleteAll(SyncActivity.this);
                            UserMaxDiscounts.SaveInDatabase(SyncActivity.this, arr);
                        }
                        syncProgressBar.setProgress(21);

                        syncProgressBar.setText(getResources().getString(R.string.loading_route_days));
                        // Route days follow the same rule: old rows survive an empty response,
                        // which is logged as "not exists".
                        arr = DistributionServiceClient.GetRoutDays();
                        if (arr != null && arr.length() > 0) {
                            RoutDay.DeleteAll(SyncActivity.this);
                            if (RoutDay.SaveInDatabase(SyncActivity.this, arr)) {
                                addToLog(getResources().getString(R.string.loading_route_days) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_route_days) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_route_days) + getResources().getString(R.string.not_exists));
                        }

                        syncProgressBar.setProgress(22);
                    }

                    // العملاء وحساباتهم
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.customer_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_customers));
                        JSONArray customers = DistributionServiceClient.GetCustomersList();
                        Customer.DeleteAll(SyncActivity.this);
                        if (customers != null && customers.length() > 0) {
                            if (Customer.SaveInDatabase(SyncActivity.this, customers)) {
                                addToLog(getResources().getString(R.string.loading_customers) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_customers) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_customers) + getResources().getString(R.string.not_exists));
                        }
                        JSONArray msgResults = DistributionServiceClient.GetAccountsList();
                        if (msgResults != null) {
                            if (msgResults.length() > 0) {
                                Account.DeleteAll(SyncActivity.this);
                                if (Account.SaveInDatabase(SyncActivity.this, msgResults)) {
                                    addToLog(getResources().getString(R.string.loading_customers_accounts) + getResources().getString(R.string.log_success));
                                } else {
                                    addToLog(getResources().getString(R.string.loading_customers_accounts) + getResources().getString(R.string.log_failed));
                                }
                            } else {
                                addToLog(getResources().getString(R.string.loading_customers_accounts) + getResources().getString(R.string.not_exists));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_customers_accounts) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(26);
                    }

                    // منافذ البيع
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.distributorchannel_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_distribution_channels));
                        JSONArray channels = DistributionServiceClient.GetDistributionChannels();
                        if (channels != null && channels.length() > 0) {
                            DistributionChannel.DeleteAll(SyncActivity.this);
                            if (DistributionChannel.SaveInDatabase(SyncActivity.this, channels)) {
                                addToLog(getResources().getString(R.string.loading_distribution_channels) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_distribution_channels) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_distribution_channels) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(28);
                    }

                    // أنواع العملاء
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.customer_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_customers_types));
                        JSONArray customersTypes = DistributionServiceClient.GetCustomersTypes();
                        if (customersTypes != null && customersTypes.length() > 0) {
                            CustomerType.DeleteAll(SyncActivity.this);
                            if (CustomerType.SaveInDatabase(SyncActivity.this, customersTypes)) {
                                addToLog(getResources().getString(R.string.loading_customers_types) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_customers_types) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_customers_types) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(30);
                    }


                    // مجموعات المواد
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.product_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_products_groups));
                        JSONArray matGroups = DistributionServiceClient.GetProductsGroupsList();
                        if (matGroups != null && matGroups.length() > 0) {
                            ProductGroup.DeleteAll(SyncActivity.this);
                            if (ProductGroup.SaveInDatabase(SyncActivity.this, matGroups)) {
                                addToLog(getResources().getString(R.string.loading_products_groups) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_products_groups) + getResources().getString(R.string.log_failed));
                            }

                        } else {
                            addToLog(getResources().getString(R.string.loading_products_groups) + getResources().getString(R.string.not_exists));
                        }

                        syncProgressBar.setProgress(32);
                    }


                    // المواد
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.product_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_products));
                        JSONArray matList = DistributionServiceClient.GetProductsList();
                        Product.DeleteAll(SyncActivity.this);
                        if (matList != null && matList.length() > 0) {
                            if (Product.SaveInDatabase(SyncActivity.this, matList)) {
                                addToLog(getResources().getString(R.string.loading_products) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_products) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_products) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(50);
                    }

                    // المستودعات
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.stores_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_stores));
                        JSONArray storesList = DistributionServiceClient.GetStoresList();
                        if (storesList != null && storesList.length() > 0) {
                            Store.DeleteAll(SyncActivity.this);
                            if (Store.SaveInDatabase(SyncActivity.this, storesList)) {
                                addToLog(getResources().getString(R.string.loading_stores) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_stores) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_stores) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(51);

                    }
                    // معلومات الرحلة المسندة للموزع
                    if (sharedPreferences.getBoolean(getResources().getString(R.string.distributor_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_trip));
                        JSONObject o = DistributionServiceClient.GetDistributorTrip();
                        if (o != null) {
                            Trip.DeleteAll(SyncActivity.this);
                            if (Trip.SaveInDatabase(SyncActivity.this, o)) {
                                addToLog(getResources().getString(R.string.loading_trip) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_trip) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_trip) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(52);
                    }

                    // أنواع الفواتير والضرائب وأنواع القيود
                    if (sharedPreferences.getBoolean(getResources().getString(R.string.distributor_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_invoice_types));
                        JSONArray invoiceTypes = DistributionServiceClient.GetBillTypes();
                        if (invoiceTypes != null && invoiceTypes.length() > 0) {
                            BillType.DeleteAll(SyncActivity.this);
                            if (BillType.SaveInDatabase(SyncActivity.this, invoiceTypes)) {
                                addToLog(getResources().getString(R.string.loading_invoice_types) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_invoice_types) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_invoice_types) + getResources().getString(R.string.not_exists));
                        }

                        syncProgressBar.setProgress(54);
                        syncProgressBar.setText(getResources().getString(R.string.loading_sales_taxes));
                        JSONArray salesTaxes = DistributionServiceClient.GetSalesTaxes();
                        if (salesTaxes != null && salesTaxes.length() > 0) {
                            SalesTax.DeleteAll(SyncActivity.this);
                            if (SalesTax.SaveInDatabase(SyncActivity.this, salesTaxes)) {
                                addToLog(getResources().getString(R.string.loading_sales_taxes) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_sales_taxes) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_sales_taxes) + getResources().getString(R.string.not_exists));
                        }

                        syncProgressBar.setProgress(55);
                        syncProgressBar.setText(getResources().getString(R.string.loading_entry_types));
                        JSONArray entryTypes = DistributionServiceClient.GetEntryTypes();
                        EntryType.DeleteAll(SyncActivity.this);
                        if (entryTypes != null && entryTypes.length() > 0) {
                            if (EntryType.SaveInDatabase(SyncActivity.this, entryTypes)) {
                                addToLog(getResources().getString(R.string.loading_entry_types) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_entry_types) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_entry_types) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(56);
                    }

                    //مخزون المواد
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.material_stock_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_products_stock));
                        JSONArray matStock = DistributionServiceClient.GetMaterialStock();
                        if (matStock != null && matStock.length() > 0) {
                            MaterialStock.DeleteAll(SyncActivity.this);
                            if (MaterialStock.SaveInDatabase(SyncActivity.this, matStock)) {
                                addToLog(getResources().getString(R.string.loading_products_stock) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_products_stock) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_products_stock) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(60);
                    }

                    // الحسومات
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.discounts_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_discounts));
                        Discounts.DeleteAll(SyncActivity.this);
                        JSONArray discounts = DistributionServiceClient.GetDiscounts();
                        if (discounts != null && discounts.length() > 0) {
                            if (Discounts.SaveInDatabase(SyncActivity.this, discounts)) {
                                addToLog(getResources().getString(R.string.loading_discounts) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_discounts) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_discounts) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(62);
                    }
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.discounts_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_discounts_details));
                        DiscountDetails.DeleteAll(SyncActivity.this);
                        JSONArray discountsDetails = DistributionServiceClient.GetDiscountsDetails();
                        if (discountsDetails != null && discountsDetails.length() > 0) {
                            if (DiscountDetails.SaveInDatabase(SyncActivity.this, discountsDetails)) {
                                addToLog(getResources().getString(R.string.loading_discounts_details) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_discounts_details) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_discounts_details) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(64);
                    }
                    // The customer-type mapping for discounts and promotions is refreshed when
                    // either of the two groups is selected, since both depend on it.
                    if (syncThreadIsRunning && (sharedPreferences.getBoolean(getResources().getString(R.string.promotion_table), true)
                            || sharedPreferences.getBoolean(getResources().getString(R.string.discounts_table), true))) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_customer_type_for_discount));
                        CustomerTypeForDiscountAndPromotions.DeleteAll(SyncActivity.this);
                        JSONArray customerTypeForDiscount = DistributionServiceClient.GetCustomersTypesForDiscounts();
                        if (customerTypeForDiscount != null && customerTypeForDiscount.length() > 0) {
                            if (CustomerTypeForDiscountAndPromotions.SaveInDatabase(SyncActivity.this, customerTypeForDiscount)) {
                                addToLog(getResources().getString(R.string.loading_customer_type_for_discount) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_customer_type_for_discount) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_customer_type_for_discount) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(66);
                    }
                    // العروض الترويجية
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.promotion_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_promotions));
                        JSONArray promotions = DistributionServiceClient.GetPromotions();
                        if (promotions != null && promotions.length() > 0) {
                            Promotion.DeleteAll(SyncActivity.this);
                            if (Promotion.SaveInDatabase(SyncActivity.this, promotions)) {
                                addToLog(getResources().getString(R.string.loading_promotions) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_promotions) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_promotions) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(68);
                    }
                    // ميزانية العروض الترويجية
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.promotionBudget_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_promotions_budgets));
                        JSONArray promoBudget = DistributionServiceClient.GetPromotionsBudget();
                        PromotionsBudget.DeleteAll(SyncActivity.this);
                        if (promoBudget != null && promoBudget.length() > 0) {
                            if (PromotionsBudget.SaveInDatabase(SyncActivity.this, promoBudget)) {
                                addToLog(getResources().getString(R.string.loading_promotions_budgets) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_promotions_budgets) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_promotions_budgets) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(69);
                    }
                    // تفاصيل العروض الترويجية
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.promotion_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_promotions_details));
                        JSONArray promoDetails = DistributionServiceClient.GetPromotionsDetails();
                        PromotionsDetails.DeleteAll(SyncActivity.this);
                        if (promoDetails != null && promoDetails.length() > 0) {
                            if (PromotionsDetails.SaveInDatabase(SyncActivity.this, promoDetails)) {
                                addToLog(getResources().getString(R.string.loading_promotions_details) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_promotions_details) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_promotions_details) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(70);
                    }


                    // العملات
                    if (sharedPreferences.getBoolean(getResources().getString(R.string.distributor_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_currencies));
                        JSONArray currency = DistributionServiceClient.GetCurrenciesList();
                        Currency.DeleteAll(SyncActivity.this);
                        if (currency != null && currency.length() > 0) {
                            if (Currency.SaveInDatabase(SyncActivity.this, currency)) {
                                addToLog(getResources().getString(R.string.loading_currencies) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_currencies) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_currencies) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(72);
                    }

                    // كشوف حسابات الزبائن
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.statement_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_customers_statements));
                        JSONArray statements = DistributionServiceClient.GetCustomersStatements();
                        Statement.DeleteAll(SyncActivity.this);
                        if (statements != null && statements.length() > 0) {
                            if (Statement.SaveInDatabase(SyncActivity.this, statements)) {
                                addToLog(getResources().getString(R.string.loading_customers_statements) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_customers_statements) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_customers_statements) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(80);
                    }

                    // المصاريف
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.expenses_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_expenses));
                        JSONArray expenses = DistributionServiceClient.GetExpenseList();
                        Expenses.DeleteAll(SyncActivity.this);
                        if (expenses != null && expenses.length() > 0) {
                            if (Expenses.SaveInDatabase(SyncActivity.this, expenses)) {
                                addToLog(getResources().getString(R.string.loading_expenses) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_expenses) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_expenses) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(82);
                    }

                    // أسباب البيع الضائع والنشاطات الأخرى
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.unsale_and_activity_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_no_sales_and_activities));
                        JSONArray no_sales_and_activity = DistributionServiceClient.GetLookupList();
                        UnsaleAndActivity.DeleteAll(SyncActivity.this);
                        if (no_sales_and_activity != null && no_sales_and_activity.length() > 0) {
                            if (UnsaleAndActivity.SaveInDatabase(SyncActivity.this, no_sales_and_activity)) {
                                addToLog(getResources().getString(R.string.loading_no_sales_and_activities) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_no_sales_and_activities) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_no_sales_and_activities) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(84);
                    }
                    // قوالب المواد
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.mat_template_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_products_templates));
                        JSONArray mat_templates = DistributionServiceClient.GetMatTemplates();
                        MatTemplate.DeleteAll(SyncActivity.this);
                        if (mat_templates != null && mat_templates.length() > 0) {
                            if (MatTemplate.SaveInDatabase(SyncActivity.this, mat_templates)) {
                                addToLog(getResources().getString(R.string.loading_products_templates) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_products_templates) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_products_templates) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(86);
                    }

                    // شركات الموزع المرتبطة
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.dist_company_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_dist_companies));
                        JSONArray dist_companies = DistributionServiceClient.GetDistCompanies();
                        DistCompany.DeleteAll(SyncActivity.this);
                        if (dist_companies != null && dist_companies.length() > 0) {
                            if (DistCompany.SaveInDatabase(SyncActivity.this, dist_companies)) {
                                addToLog(getResources().getString(R.string.loading_dist_companies) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_dist_companies) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_dist_companies) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(88);
                    }

                    // Questionnaires
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.questionnaire_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_questionnaires));
                        JSONArray questionnaire = DistributionServiceClient.GetQuestionnaires();
                        Questionnaire.DeleteAll(SyncActivity.this);
                        if (questionnaire != null && questionnaire.length() > 0) {
                            if (Questionnaire.SaveInDatabase(SyncActivity.this, questionnaire)) {
                                addToLog(getResources().getString(R.string.loading_questionnaires) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_questionnaires) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_questionnaires) + getResources().getString(R.string.not_exists));
                        }

                        syncProgressBar.setText(getResources().getString(R.string.loading_questionnaires_questions));
                        JSONArray questionnaires_questions = DistributionServiceClient.GetQuestionnairesQuestions();
                        QuestionnaireQuestion.DeleteAll(SyncActivity.this);
                        if (questionnaires_questions != null && questionnaires_questions.length() > 0) {
                            if (QuestionnaireQuestion.SaveInDatabase(SyncActivity.this, questionnaires_questions)) {
                                addToLog(getResources().getString(R.string.loading_questionnaires_questions) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_questionnaires_questions) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_questionnaires_questions) + getResources().getString(R.string.not_exists));
                        }

                        syncProgressBar.setText(getResources().getString(R.string.loading_questionnaires_questions_choices));
                        JSONArray questionnaire_questionChoice = DistributionServiceClient.GetQuestionnairesQuestionsChoices();
                        QuestionnaireQuestionChoice.DeleteAll(SyncActivity.this);
                        if (questionnaire_questionChoice != null && questionnaire_questionChoice.length() > 0) {
                            if (QuestionnaireQuestionChoice.SaveInDatabase(SyncActivity.this, questionnaire_questionChoice)) {
                                addToLog(getResources().getString(R.string.loading_questionnaires_questions_choices) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_questionnaires_questions_choices) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_questionnaires_questions_choices) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(90);
                    }
                    // TARGETS
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.targets_table), true)) {

                        // Accounting periods are checked only for null; an empty array is still
                        // handed to SaveInDatabase after the old periods are deleted.
                        JSONArray accPeriodsJsonArray = DistributionServiceClient.GetAccountingPeriods();
                        AccountingPeriod.DeleteAll(SyncActivity.this);
                        if (accPeriodsJsonArray != null) {
                            if (AccountingPeriod.SaveInDatabase(SyncActivity.this, accPeriodsJsonArray)) {
                                addToLog(getResources().getString(R.string.loading_accounting_periods) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_accounting_periods) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_accounting_periods) + getResources().getString(R.string.not_exists));
                        }

                        syncProgressBar.setText(getResources().getString(R.string.loading_dist_targets));
                        // The current period is looked up after the periods were just saved, so
                        // both target requests use the freshly loaded period's Guid.
                        JSONArray msgResults = DistributionServiceClient.GetDistributorMatsTargets(AccountingPeriod.GetCurrentPriod(SyncActivity.this).Guid);
                        DistributorTarget.DeleteAll(SyncActivity.this);
                        if (msgResults != null) {
                            if (msgResults.length() > 0) {
                                if (DistributorTarget.SaveInDatabase(SyncActivity.this, msgResults)) {
                                    addToLog(getResources().getString(R.string.loading_dist_targets) + getResources().getString(R.string.log_success));
                                } else {
                                    addToLog(getResources().getString(R.string.loading_dist_targets) + getResources().getString(R.string.log_failed));
                                }
                            } else {
                                addToLog(getResources().getString(R.string.loading_dist_targets) + getResources().getString(R.string.not_exists));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_dist_targets) + getResources().getString(R.string.not_exists));
                        }

                        syncProgressBar.setText(getResources().getString(R.string.loading_cust_targets));
                        JSONArray msgResults_2 = DistributionServiceClient.GetCustomerProductsTargets(AccountingPeriod.GetCurrentPriod(SyncActivity.this).Guid);
                        CustomerTarget.DeleteAll(SyncActivity.this);
                        if (msgResults_2 != null && msgResults_2.length() > 0) {
                            // The period Guid is read again to tag each saved customer target.
                            String accPeriod = AccountingPeriod.GetCurrentPriod(SyncActivity.this).Guid;
                            if (CustomerTarget.SaveInDatabase(SyncActivity.this, msgResults_2, accPeriod)) {
                                addToLog(getResources().getString(R.string.loading_cust_targets) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_cust_targets) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_cust_targets) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(93);
                    }

                    // Customer stock is deleted first, so an empty response clears it.
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.customers_stock_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_customers_stock));
                        JSONArray stockArr_2 = DistributionServiceClient.GetCustomersStock();
                        CustomerStockItem.DeleteAll(SyncActivity.this);
                        if (stockArr_2 != null && stockArr_2.length() > 0) {
                            if (CustomerStockItem.SaveInDatabase(SyncActivity.this, stockArr_2)) {
                                addToLog(getResources().getString(R.string.loading_customers_stock) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_customers_stock) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_customers_stock) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(95);
                    }
                    // الأرقام التسلسلية للمواد
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.serial_number_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.serial_number_table));
                        JSONArray matSerial = DistributionServiceClient.GetDistributorMatsSerialNumbers();
                        SerialNumber.DeleteAll(SyncActivity.this);
                        if (matSerial != null && matSerial.length() > 0) {
                            // يجب حذف أرقام التسلسل المرتجع بعد تحميل أرقام التسلسل مرة أخرى
                            SerialNumberReturn.Delete(SyncActivity.this, new Date());
                            if (SerialNumber.SaveInDatabase(SyncActivity.this, matSerial)) {
                                addToLog(getResources().getString(R.string.serial_number_table) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.serial_number_table) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.serial_number_table) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(96);
                    }

                    // Cheque types and banks share the cheque-types checkbox, and both are deleted
                    // before saving.
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.check_types_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.loading_check_types));
                        JSONArray chqTypes = DistributionServiceClient.GetChequeTypes();
                        ChequeType.DeleteAll(SyncActivity.this);
                        if (chqTypes != null && chqTypes.length() > 0) {
                            if (ChequeType.SaveInDatabase(SyncActivity.this, chqTypes)) {
                                addToLog(getResources().getString(R.string.loading_check_types) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_check_types) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_check_types) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setText(getResources().getString(R.string.loading_banks));
                        JSONArray banks = DistributionServiceClient.GetBanks();
                        Bank.DeleteAll(SyncActivity.this);
                        if (banks != null && banks.length() > 0) {
                            if (Bank.SaveInDatabase(SyncActivity.this, banks)) {
                                addToLog(getResources().getString(R.string.loading_banks) + getResources().getString(R.string.log_success));
                            } else {
                                addToLog(getResources().getString(R.string.loading_banks) + getResources().getString(R.string.log_failed));
                            }
                        } else {
                            addToLog(getResources().getString(R.string.loading_banks) + getResources().getString(R.string.not_exists));
                        }
                        syncProgressBar.setProgress(98);
                    }
                    // قائمة اخر اسعار المواد
                    if (syncThreadIsRunning && sharedPreferences.getBoolean(getResources().getString(R.string.last_Material_price_table), true)) {
                        syncProgressBar.setText(getResources().getString(R.string.last_Material_price_table));
                        String getEndPointUrl = GlobalClass.StaticCore.GetEndPointURL() + "GetMaterialLastPriceList?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
                        // بما أن هذه القائمة سوف تفرًغ فينبغي بداية تجهيز الرابط الذي سيتم استخدامه لسحب البيانات ومن ثمًّ حذفها
                        MaterialLastPrice.DeleteAll(SyncActivity.this);
                        IResult Last_Material_Price = new IResult() {
                            @Override
                            public void notifySuccess(JSONObject jsonObject) {
                                try {
                                    if (jsonObject != null) {
                                        JSONArray arr = jsonObject.getJSONArray("GetMaterialLastPriceListResult");
                                        if (arr != null && arr.length() > 0) {
                                            // The result array is turned into MaterialLastPrice
                                            // objects with Gson and saved one by one; an error
                                            // while parsing or saving jumps to the catch, which
                                            // marks the data as not synced.
                                            Gson gson = new Gson();
                                            Type type = new TypeToken<ArrayList<MaterialLastPrice>>() {
                                            }.getType();
                                            ArrayList<MaterialLastPrice> lastPriceArrayList = gson.fromJson(arr.toString(), type);
                                            for (MaterialLastPrice lastPrice : lastPriceArrayList) {
                                                lastPrice.SaveInDatabase(SyncActivity.this);
                                            }
                                            addToLog(getResources().getString(R.string.last_Material_price_table) + getResources().getString(R.string.log_success));
                                        } else {
                                            addToLog(getResources().getString(R.string.last_Material_price_table) + getResources().getString(R.string.not_exists));
                                        }
                                    } else {
                                        addToLog(getResources().getString(R.string.last_Material_price_table) + getResources().getString(R.string.not_exists));
                                    }

                                    // The only path that sets DATA_SYNCED to true, and only if the
                                    // run was not cancelled meanwhile. LastAlertDate is written
                                    // with Locale.US so the date digits stay ASCII whatever the
                                    // device language.
                                    if (syncThreadIsRunning) {
                                        syncProgressBar.setText(getResources().getString(R.string.done));
                                        addToLog(getResources().getString(R.string.done));
                                        syncProgressBar.setProgress(100);
                                        editor.putBoolean("DATA_SYNCED", true);
                                        editor.putString("LastAlertDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                                        editor.apply();

                                        syncThreadIsRunning = false;
                                    }
                                } catch (Exception e) {
                                    addToLog(getResources().getString(R.string.last_Material_price_table) + getResources().getString(R.string.log_failed));
                                    if (syncThreadIsRunning) {
                                        syncProgressBar.setText(getResources().getString(R.string.done));
                                        addToLog(getResources().getString(R.string.done));
                                        syncProgressBar.setProgress(100);
                                        editor.putBoolean("DATA_SYNCED", false);
                                        editor.putString("LastAlertDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                                        editor.apply();

                                        syncThreadIsRunning = false;
                                    }
                                }

                            }

                            @Override
                            public void notifyError(VolleyError error) {
                                addToLog(getResources().getString(R.string.last_Material_price_table) + getResources().getString(R.string.log_failed));
                                editor.putBoolean("DATA_SYNCED", false);
                                editor.putString("LastAlertDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                                editor.apply();
                                syncThreadIsRunning = false;
                            }
                        };
                        VolleyService mVolleyService = new VolleyService(SyncActivity.this, Last_Material_Price);
                        mVolleyService.getDataVolley(getEndPointUrl);

                        // Set right after the request is queued, while the response is still
                        // pending.
                        syncProgressBar.setProgress(96);
                    } else
                        syncThreadIsRunning = false;


                }

            };
            // The thread runs until its steps finish or it returns early; nothing joins it, and
            // startSync uses isAlive() to detect it.
            syncThread.start();
        } catch (Exception ex) {
            // Covers failures while creating or starting the thread: the error is reported, shown
            // in a toast, and the data is marked as not synced.
            GlobalClass.StaticCore.SendRepotEx(ex);
            Toast.makeText(SyncActivity.this, getResources().getString(R.string.error_sync_data) + " " + ex.getMessage(), Toast.LENGTH_SHORT).show();
            editor.putBoolean("DATA_SYNCED", false);
            editor.apply();
        }
    }


    /**
     * Static so that it can be called with any activity; the raw server message is turned into
     * friendlier text before it is shown.
     */
    static void showStopDialog(String msg, Activity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.error2).setMessage(GetDetialsErrorMessage(msg, activity));
        dialog.show();
    }


    /**
     * Maps known server error texts to localized messages. A timeout gets a fixed message. A
     * primary-key error is cut into table and key parts: for "Violation of PRIMARY KEY constraint
     * 'PK_A'. Cannot insert duplicate key in object 'dbo.A'. The duplicate key value is (7).", the
     * table is "dbo.A'. " and the key is "(7)". Any other text is returned unchanged.
     */
    private static CharSequence GetDetialsErrorMessage(String msg, Activity activity) {
        if (msg.contains("Execution Timeout Expired")) {
            return activity.getString(R.string.timeout_execption);
        } else if (msg.contains("PRIMARY KEY constraint")) {
            try {
                // The table part runs from the first "dbo." up to the first "The". If "The" comes
                // earlier, or a marker is missing, substring throws and the raw message is
                // returned.
                String tableName = msg.substring(msg.indexOf("dbo."), msg.indexOf("The"));
                // The key part is the first parenthesised text, brackets included; with no "(" the
                // index is -1, substring throws, and the catch returns the raw message.
                String constraint = msg.substring(msg.indexOf("("), msg.indexOf(")") + 1);
                return String.format(activity.getString(R.string.deplicate_primary_key), tableName, constraint);
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                return msg;
            }
        } else {
            return msg;
        }
    }
}
