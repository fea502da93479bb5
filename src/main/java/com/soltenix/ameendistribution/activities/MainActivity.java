/*
 * Runs the distributor's home screen: each tile opens another screen, the target tile first asks
 * which target view to open, and a once-a-day reminder can start a full sync. The sync runs on one
 * background thread. It posts unposted data, fetches the distributor record and balance, then goes
 * table by table through DistributionServiceClient, replacing each local table from the server
 * response. Most steps are gated by a per-table boolean preference and by the volatile
 * syncThreadIsRunning flag, which the early exits and the final Volley callback clear. The last
 * step, material last prices, comes through VolleyService and is saved in its callback, which also
 * records DATA_SYNCED and LastAlertDate.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.DeviceUuidFactory;
import com.soltenix.ameendistribution.core.GlobalClass;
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
import com.soltenix.ameendistribution.data.RoutDay;
import com.soltenix.ameendistribution.data.SalesTax;
import com.soltenix.ameendistribution.data.SerialNumber;
import com.soltenix.ameendistribution.data.SerialNumberReturn;
import com.soltenix.ameendistribution.data.Statement;
import com.soltenix.ameendistribution.data.Store;
import com.soltenix.ameendistribution.data.Trip;
import com.soltenix.ameendistribution.data.UnsaleAndActivity;
import com.soltenix.ameendistribution.inventory.InventoryActivity;
import com.soltenix.ameendistribution.service.DistributionServiceClient;
import com.soltenix.ameendistribution.service.IResult;
import com.soltenix.ameendistribution.service.SyncUnpostedDataIntentService;
import com.soltenix.ameendistribution.service.VolleyService;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    FrameLayout btnExpense, btnNewVisit, btnMyBills, btnStock, btnClose, btnVisitsReport, btnTarget;
    TextView tvDistributorName;
    /**
     * Written by the sync thread and by the Volley callbacks and read between sync steps, so it is
     * volatile to make each write visible to the other thread. Once cleared, every later step that
     * tests it is skipped. The steps gated only by the distributor_table preference still run.
     */
    volatile boolean syncThreadIsRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Fonts are overridden on the inflated view tree, so this must come after setContentView;
        // called earlier, there would be no child views to restyle.
        GlobalClass.StaticCore.overrideActivityFonts(this, getWindow().getDecorView().getRootView());

        tvDistributorName = findViewById(R.id.tvDistributorName);
        // Distributor_2 is filled by a successful sync (see startFullSync), so on a device that
        // has never synced it can be null and the label keeps its layout text.
        if (GlobalClass.Distributor_2 != null) {
            tvDistributorName.setText(GlobalClass.Distributor_2.getName());
        }

        btnNewVisit = findViewById(R.id.btnNewVisit);
        btnNewVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tile plays the same image_click animation on the tapped view before
                // acting, so the visual feedback does not depend on which screen is opened.
                v.startAnimation(AnimationUtils.loadAnimation(MainActivity.this,
                        R.anim.image_click));
                // A failure to launch is sent through SendRepotEx and printed instead of
                // propagating, so a broken target screen does not crash the home screen.
                try {
                    startActivity(new Intent().setClass(MainActivity.this, CustomersListActivity.class));
                }catch (Exception exception){
                    GlobalClass.StaticCore.SendRepotEx(exception);
                    exception.printStackTrace();
                }
            }
        });

        btnMyBills = findViewById(R.id.btnMyBills);
        btnMyBills.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(MainActivity.this,
                        R.anim.image_click));
                try {
                    Intent intent = new Intent(MainActivity.this, DistributorBillsAndPaymentsActivity.class);
                    // The bills screen is started from here with an empty customerGuid extra
                    // rather than the GUID of one customer.
                    intent.putExtra("customerGuid", "");
                    startActivity(intent);
                }catch (Exception exception){
                    GlobalClass.StaticCore.SendRepotEx(exception);
                    exception.printStackTrace();
                }
            }
        });

        btnStock = findViewById(R.id.btnStock);
        btnStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(MainActivity.this,
                        R.anim.image_click));
                try {
                    startActivity(new Intent().setClass(MainActivity.this, InventoryActivity.class));
                }catch (Exception exception){
                    GlobalClass.StaticCore.SendRepotEx(exception);
                    exception.printStackTrace();
                }
            }
        });

        btnExpense = findViewById(R.id.btnExpense);
        btnExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(MainActivity.this,
                        R.anim.image_click));
                try {
                    // The expenses list is read from the local table that the sync fills. With
                    // zero declared expense types the user gets a toast and the expenses screen is
                    // never opened.
                    ArrayList<Expenses> expenses = Expenses.GetExpensesList(MainActivity.this);
                    if (expenses.size() == 0) {
                        Toast.makeText(MainActivity.this, getResources().getString(
                                R.string.no_expenses_declared), Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(new Intent().setClass(MainActivity.this, ExpensesActivity.class));
                    }
                }catch (Exception exception){
                    GlobalClass.StaticCore.SendRepotEx(exception);
                    exception.printStackTrace();
                }
            }
        });

        btnVisitsReport = findViewById(R.id.btnVisitsReport);
        btnVisitsReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(MainActivity.this,
                        R.anim.image_click));
                // Unlike the other tiles, this launch has no try/catch, so an exception while
                // starting the visits report is not reported through SendRepotEx.
                startActivity(new Intent().setClass(MainActivity.this, VisitsReportActivity.class));
            }
        });

        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(MainActivity.this,
                        R.anim.image_click));
                // Closing goes through onBackPressed, so it behaves exactly like the hardware back
                // key on this screen.
                onBackPressed();
            }
        });

        btnTarget = findViewById(R.id.btnTarget);
        btnTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(MainActivity.this,
                        R.anim.image_click));
                ShowTargetChoiceDialog();
            }
        });

        if (GlobalClass.ShowSyncReminderMessage) {
            // check last alert date, if not match today, then show reminder message.
            SharedPreferences sp = GlobalClass.SharedPreferences;
            // The 1980 default can never equal today's date, so a device with no stored
            // LastAlertDate always sees the reminder on its first launch.
            String lastAlertDate = sp.getString("LastAlertDate",
                    "1980-01-01");
            // Locale.US keeps the formatted digits and separators fixed, so the stored string and
            // today's string compare equal on any device locale. For example, a value saved
            // earlier today matches and no dialog appears.
            String postfix = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.US).format(new Date());
            if (!lastAlertDate.equals(postfix)) {
                ShowSyncReminderDialog();
                // Today's date is stored as soon as the dialog is shown, not after a sync, so
                // cancelling the reminder still suppresses it until the date changes.
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("LastAlertDate", new SimpleDateFormat(
                        "yyyy-MM-dd", Locale.US).format(new Date()));
                edit.apply();
            }
        }

    }

    /**
     * Offers two list items. Picking one starts the matching target screen, and the negative
     * button only closes the dialog.
     */
    private void ShowTargetChoiceDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getResources().getString(R.string.select));
        String[] items = new String[]{getResources().getString(R.string.distributor_target),
                getResources().getString(R.string.distributor_customers_target)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent;
                try {
                    // Index 0 opens DistributorTargetActivity. Index 1, and any other index
                    // through the default branch, opens DistributorByCustomersTargetActivity.
                    switch (which) {
                        case 0: {
                            intent = new Intent(MainActivity.this, DistributorTargetActivity.class);
                            break;
                        }
                        case 1: {
                            intent = new Intent(MainActivity.this, DistributorByCustomersTargetActivity.class);
                            break;
                        }
                        default: {
                            intent = new Intent(MainActivity.this, DistributorByCustomersTargetActivity.class);
                            break;
                        }
                    }
                    startActivity(intent);
                }catch (Exception exception){
                    GlobalClass.StaticCore.SendRepotEx(exception);
                    exception.printStackTrace();
                }
                // Dismissal comes after the try/catch, so the dialog closes even when starting the
                // activity throws.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * The positive button starts a full sync. The negative button either just closes the dialog
     * or, under enforced daily sync, shows it again.
     */
    private void ShowSyncReminderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                MainActivity.this);
        // Under EnforceDailySync the dialog cannot be dismissed by back or an outside touch, so
        // the buttons are the only way out.
        builder.setCancelable(!GlobalClass.EnforceDailySync);
        builder.setTitle(getResources().getString(R.string.confirm));
        builder.setMessage(getResources().getString(R.string.sync_welcome));
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        int which) {
                        startFullSync();
                    }
                });

        builder.setNegativeButton(
                getResources().getString(R.string.cancel ),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        int which) {
                        // Re-showing the dialog from its own cancel handler keeps the reminder on
                        // screen until the user presses OK when daily sync is enforced.
                        if (GlobalClass.EnforceDailySync) {
                            ShowSyncReminderDialog();
                        }
                    }
                });
        AlertDialog alertDialog = builder.create();
        // The window soft input mode is set on the created dialog before show(), since the builder
        // gives no access to the window.
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    /**
     * Shows an indeterminate progress dialog, stamps the last sync date, then starts one
     * background thread that downloads every enabled table. Each table is replaced only from a
     * usable response. The progress dialog is closed on the UI thread either at an early exit or
     * after the last step.
     */
    void startFullSync() {
        // The final true argument makes the dialog indeterminate, because the number of sync steps
        // is not reported back.
        final ProgressDialog progress = ProgressDialog.show(
                this,
                getResources().getString(R.string.please_wait),
                getString(R.string.now_syncing),
                true);
        SharedPreferences.Editor syncEditor = GlobalClass.SharedPreferences.edit();
        // The last sync date is saved on the UI thread before the worker starts, so it is recorded
        // even when the sync later aborts or fails.
        GlobalClass.SaveLastSyncDate(syncEditor);
        Thread thFullSync = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                    // This editor is shared by the worker and the Volley callbacks. Each writer
                    // calls apply itself, so its flags persist whichever path ends the sync.
                    final SharedPreferences.Editor edit = sp.edit();

                    try {
                        // After this block the flag is true whatever its value was before, so a
                        // second tap while a sync is running does not stop it from starting.
                        if (!syncThreadIsRunning) {
                            syncThreadIsRunning = true;
                        }

                        DeviceUuidFactory deviceUuidFactory = new DeviceUuidFactory(MainActivity.this);
                        // The device UUID string identifies this handset to the server. It is sent
                        // both when fetching distributor options and when initialising distributor
                        // data.
                        String deviceGUID = deviceUuidFactory.getDeviceUuid().toString();

                        //Posting data
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.post_data), true)) {
                            SyncUnpostedDataIntentService.SyncUnpostedData(MainActivity.this, null);
                        }

                        //Syncing Distributor data
                        if (sp.getBoolean(
                                getResources().getString(R.string.distributor_table), true)) {
                            JSONObject distributorOptions = DistributionServiceClient.GetDistributorOptions(GlobalClass.deviceName, deviceGUID);
                            // A null options response aborts the whole sync: the flag is cleared,
                            // the progress dialog is closed and an error toast shown on the UI
                            // thread. The return skips every later table and the final "done"
                            // toast.
                            if (distributorOptions == null) {
                                syncThreadIsRunning = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progress != null && progress.isShowing()) {
                                            progress.dismiss();
                                        }
                                        Toast.makeText(MainActivity.this,
                                                getResources().getString(R.string.error_sync_data), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                return;
                            } else {
                                // The distributor table is cleared and refilled from the response,
                                // then Distributor_2 is reloaded from the database so the rest of
                                // the sync uses the fresh record (for example its Guid in the
                                // material price URL).
                                Distributor.DeleteAll(MainActivity.this);
                                Distributor.SaveInDatabase(MainActivity.this, distributorOptions);
                                GlobalClass.Distributor_2 = Distributor.Get(MainActivity.this);
                            }
                        }
                        // The balance is fetched on every sync, not only when the distributor
                        // table is enabled. Any value above zero, say 12.5, stops the sync before
                        // any table below is touched. Zero or a negative balance lets it continue.
                        double distributorBalance = DistributionServiceClient.GetDistributorBalance();
                        if (distributorBalance > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progress != null && progress.isShowing()) {
                                        progress.dismiss();
                                    }
                                    Toast.makeText(MainActivity.this, getResources().getString(R.string.can_not_sync_data_without_zero_distributor_balance), Toast.LENGTH_SHORT).show();
                                }
                            });
                            syncThreadIsRunning = false;
                            return;
                        }

                        //Distributor Options
                        if (sp.getBoolean(
                                getResources().getString(R.string.distributor_table), true)) {
                            // InitDataForDistributor is called once here with the device GUID,
                            // before the options and route-day requests that follow it.
                            DistributionServiceClient.InitDataForDistributor(deviceGUID);
                            JSONArray distributorOptions = DistributionServiceClient.GetOptions();
                            // Throughout the sync a table is deleted and refilled only when the
                            // response is non-null and non-empty. A failed or empty download
                            // therefore leaves the previous local rows in place.
                            if (distributorOptions != null && distributorOptions.length() > 0) {
                                AmeenOption.DeleteAll(MainActivity.this);
                                AmeenOption.SaveInDatabase(MainActivity.this, distributorOptions);
                            }

                            //RoutDay
                            distributorOptions = DistributionServiceClient.GetRoutDays();
                            if (distributorOptions != null && distributorOptions.length() > 0) {
                                RoutDay.DeleteAll(MainActivity.this);
                                RoutDay.SaveInDatabase(MainActivity.this, distributorOptions);
                            }
                        }

                        //Customers Data

                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.customer_table), true)) {
                            JSONArray customersList = DistributionServiceClient.GetCustomersList();
                            if (customersList != null && customersList.length() > 0) {
                                // Customers no longer in use are removed first. Then every
                                // customer referenced by a local entry or bill is updated in
                                // place, and any other customer is inserted as a new row.
                                Customer.DeleteUnusedCustomers(MainActivity.this);
                                ArrayList<String> en_cus_guidList = Entry.GetEn_Cus_GuidList(MainActivity.this);
                                ArrayList<String> bu_cus_guidList = BillHeader.GetBu_Cus_GuidList(MainActivity.this);
                                try {
                                    // The array is read from the last index down to zero. A
                                    // JSONException stops the loop at the failing item, so the
                                    // customers not yet read are left unsaved, and the error is
                                    // reported.
                                    for (int i = customersList.length() - 1; i >= 0; i--) {
                                        JSONObject jsonItem = customersList.getJSONObject(i);
                                        Customer customer = Customer.ConvertJsonToObject(jsonItem);
                                        if (!en_cus_guidList.contains(customer.CustomerGuid) && !bu_cus_guidList.contains(customer.CustomerGuid))
                                            customer.SaveInDatabase(MainActivity.this);
                                        else
                                            customer.Update(MainActivity.this);
                                    }
                                } catch (JSONException e) {
                                    GlobalClass.StaticCore.SendRepotEx(e);
                                }
                            }

                            //Accounts
                            customersList = DistributionServiceClient.GetAccountsList();
                            if (customersList != null && customersList.length() > 0) {
                                Account.DeleteAll(MainActivity.this);
                                Account.SaveInDatabase(MainActivity.this, customersList);
                            }
                        }
                        //Customer Category  (Distributor Channel)
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.distributorchannel_table), true)) {
                            JSONArray categoriesList = DistributionServiceClient.GetDistributionChannels();
                            if (categoriesList != null && categoriesList.length() > 0) {
                                DistributionChannel.DeleteAll(MainActivity.this);
                                DistributionChannel.SaveInDatabase(MainActivity.this, categoriesList);
                            }
                        }

                        //Customers Types
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.customer_table), true)) {
                            JSONArray customersTypesList = DistributionServiceClient.GetCustomersTypes();
                            if (customersTypesList != null && customersTypesList.length() > 0) {
                                CustomerType.DeleteAll(MainActivity.this);
                                CustomerType.SaveInDatabase(MainActivity.this, customersTypesList);
                            }
                        }

                        //Product Groups
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.product_table), true)) {
                            JSONArray productGroupList = DistributionServiceClient.GetProductsGroupsList();
                            if (productGroupList != null && productGroupList.length() > 0) {
                                ProductGroup.DeleteAll(MainActivity.this);
                                ProductGroup.SaveInDatabase(MainActivity.this, productGroupList);
                            }
                        }

                        //Products
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.product_table), true)) {
                            JSONArray productList = DistributionServiceClient.GetProductsList();
                            if (productList != null && productList.length() > 0) {
                                Product.DeleteAll(MainActivity.this);
                                Product.SaveInDatabase(MainActivity.this, productList);
                            }
                        }

                        //Stores list
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.stores_table), true)) {
                            JSONArray storeList = DistributionServiceClient.GetStoresList();
                            if (storeList != null && storeList.length() > 0) {
                                Store.DeleteAll(MainActivity.this);
                                Store.SaveInDatabase(MainActivity.this, storeList);
                            }
                        }

                        // This block, like the distributor options block above, checks only the
                        // distributor_table preference and not syncThreadIsRunning.
                        if (sp.getBoolean(
                                getResources().getString(R.string.distributor_table), true)) {
                            //Distributor Trip
                            JSONObject trip = DistributionServiceClient.GetDistributorTrip();
                            if (trip != null) {
                                Trip.DeleteAll(MainActivity.this);
                                Trip.SaveInDatabase(MainActivity.this, trip);
                            }
                            //BillType
                            JSONArray billTypes = DistributionServiceClient.GetBillTypes();
                            if (billTypes != null && billTypes.length() > 0) {
                                BillType.DeleteAll(MainActivity.this);
                                BillType.SaveInDatabase(MainActivity.this, billTypes);
                            }
                            //SalesTaxes
                            JSONArray salesTaxes = DistributionServiceClient.GetSalesTaxes();
                            if (salesTaxes != null && salesTaxes.length() > 0) {
                                SalesTax.DeleteAll(MainActivity.this);
                                SalesTax.SaveInDatabase(MainActivity.this, salesTaxes);
                            }
                            //EntryType
                            JSONArray entryTypes = DistributionServiceClient.GetEntryTypes();
                            if (entryTypes != null && entryTypes.length() > 0) {
                                EntryType.DeleteAll(MainActivity.this);
                                EntryType.SaveInDatabase(MainActivity.this, entryTypes);
                            }
                        }

                        //MaterialStock
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.material_stock_table), true)) {
                            JSONArray materialStock = DistributionServiceClient.GetMaterialStock();
                            // MaterialStock is checked only for null, not for length. An empty
                            // array still clears the local stock table and saves nothing, unlike
                            // most other tables.
                            if (materialStock != null) {
                                MaterialStock.DeleteAll(MainActivity.this);
                                MaterialStock.SaveInDatabase(MainActivity.this, materialStock);
                            }
                        }

                        //Discounts list
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.discounts_table), true)) {
                            JSONArray discountList = DistributionServiceClient.GetDiscounts();
                            if (discountList != null && discountList.length() > 0) {
                                Discounts.DeleteAll(MainActivity.this);
                                Discounts.SaveInDatabase(MainActivity.this, discountList);
                            }
                        }
                        //DiscountsDetails list
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.discounts_table), true)) {
                            JSONArray discountList = DistributionServiceClient.GetDiscountsDetails();
                            if (discountList != null && discountList.length() > 0) {
                                DiscountDetails.DeleteAll(MainActivity.this);
                                DiscountDetails.SaveInDatabase(MainActivity.this, discountList);
                            }
                        }
                        //CustomerTypesForPromoAndDiscounts list
                        if (syncThreadIsRunning && (
                                sp.getBoolean(
                                        getResources().getString(R.string.promotion_table), true)
                                        || sp.getBoolean(
                                        getResources().getString(R.string.discounts_table), true))
                        ) {
                            JSONArray discountList = DistributionServiceClient.GetCustomersTypesForDiscounts();
                            if (discountList != null && discountList.length() > 0) {
                                CustomerTypeForDiscountAndPromotions.DeleteAll(MainActivity.this);
                                CustomerTypeForDiscountAndPromotions.SaveInDatabase(MainActivity.this, discountList);
                            }
                        }

                        //PromotionsList list
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.promotion_table), true)) {
                            JSONArray promotion = DistributionServiceClient.GetPromotions();
                            if (promotion != null && promotion.length() > 0) {
                                // PromotionsBudget is cleared and filled here from the promotions
                                // array itself. The next block may then replace it again from the
                                // dedicated budget request.
                                Promotion.DeleteAll(MainActivity.this);
                                PromotionsBudget.DeleteAll(MainActivity.this);
                                Promotion.SaveInDatabase(MainActivity.this, promotion);
                                PromotionsBudget.SaveInDatabase(MainActivity.this, promotion);
                            }
                        }
                        //Promotions Budgets
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.promotion_table), true)) {
                            // When the dedicated budget response is non-empty it replaces what the
                            // promotions step just saved. When it is empty, the budgets derived
                            // from the promotions array stay.
                            JSONArray promotionBudget = DistributionServiceClient.GetPromotionsBudget();
                            if (promotionBudget != null && promotionBudget.length() > 0) {
                                PromotionsBudget.DeleteAll(MainActivity.this);
                                PromotionsBudget.SaveInDatabase(MainActivity.this, promotionBudget);
                            }
                        }

                        //Promotions Details
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.promotion_table), true)) {
                            JSONArray promotionsDetails = DistributionServiceClient.GetPromotionsDetails();
                            if (promotionsDetails != null && promotionsDetails.length() > 0) {
                                PromotionsDetails.DeleteAll(MainActivity.this);
                                PromotionsDetails.SaveInDatabase(MainActivity.this, promotionsDetails);
                            }
                        }

                        if (sp.getBoolean(
                                getResources().getString(R.string.distributor_table), true)) {
                            //Currencies list
                            JSONArray currencyList = DistributionServiceClient.GetCurrenciesList();
                            if (currencyList != null && currencyList.length() > 0) {
                                Currency.DeleteAll(MainActivity.this);
                                Currency.SaveInDatabase(MainActivity.this, currencyList);
                            }
                        }

                        //Statement (Customers Balances)
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.statement_table), true)) {
                            JSONArray statementList = DistributionServiceClient.GetCustomersStatements();
                            // Statements are deleted before the response is checked. A null or
                            // empty response therefore leaves the customer balances table empty
                            // instead of keeping the old rows.
                            Statement.DeleteAll(MainActivity.this);
                            if (statementList != null && statementList.length() > 0) {
                                Statement.SaveInDatabase(MainActivity.this, statementList);
                            }
                        }

                        //Expenses
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.expenses_table), true)) {
                            JSONArray expensesList = DistributionServiceClient.GetExpenseList();
                            if (expensesList != null && expensesList.length() > 0) {
                                Expenses.DeleteAll(MainActivity.this);
                                Expenses.SaveInDatabase(MainActivity.this, expensesList);
                            }
                        }

                        //UnsaleAndActivity Lookups
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.unsale_and_activity_table), true)) {
                            JSONArray lookupList = DistributionServiceClient.GetLookupList();
                            if (lookupList != null && lookupList.length() > 0) {
                                UnsaleAndActivity.DeleteAll(MainActivity.this);
                                UnsaleAndActivity.SaveInDatabase(MainActivity.this, lookupList);
                            }
                        }

                        //MatTemplates list
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.mat_template_table), true)) {
                            JSONArray matTemplateList = DistributionServiceClient.GetMatTemplates();
                            if (matTemplateList != null && matTemplateList.length() > 0) {
                                MatTemplate.DeleteAll(MainActivity.this);
                                MatTemplate.SaveInDatabase(MainActivity.this, matTemplateList);
                            }
                        }

                        //DistCompany list
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.dist_company_table), true)) {
                            JSONArray distCompanyList = DistributionServiceClient.GetDistCompanies();
                            if (distCompanyList != null && distCompanyList.length() > 0) {
                                DistCompany.DeleteAll(MainActivity.this);
                                DistCompany.SaveInDatabase(MainActivity.this, distCompanyList);
                            }
                        }

                        //Questionnaire list
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.questionnaire_table), true)) {
                            JSONArray questionnaireList = DistributionServiceClient.GetQuestionnaires();
                            if (questionnaireList != null && questionnaireList.length() > 0) {
                                Questionnaire.DeleteAll(MainActivity.this);
                                Questionnaire.SaveInDatabase(MainActivity.this, questionnaireList);
                            }
                            //GetQuestionnairesQuestions list
                            JSONArray questionnaireQuestionList = DistributionServiceClient.GetQuestionnairesQuestions();
                            if (questionnaireQuestionList != null && questionnaireQuestionList.length() > 0) {
                                QuestionnaireQuestion.DeleteAll(MainActivity.this);
                                QuestionnaireQuestion.SaveInDatabase(MainActivity.this, questionnaireQuestionList);
                            }
                            //GetQuestionnairesQuestionsChoices list
                            JSONArray questionnaireQuestionsChoicesList = DistributionServiceClient.GetQuestionnairesQuestionsChoices();
                            if (questionnaireQuestionsChoicesList != null && questionnaireQuestionsChoicesList.length() > 0) {
                                QuestionnaireQuestionChoice.DeleteAll(MainActivity.this);
                                QuestionnaireQuestionChoice.SaveInDatabase(MainActivity.this, questionnaireQuestionsChoicesList);
                            }
                        }

                        //Targets
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.targets_table), true)) {
                            //Accounting Period
                            JSONArray accountingPeriodList = DistributionServiceClient.GetAccountingPeriods();
                            // Like material stock, accounting periods are replaced whenever the
                            // response is non-null, even if it is an empty array.
                            if (accountingPeriodList != null) {
                                AccountingPeriod.DeleteAll(MainActivity.this);
                                AccountingPeriod.SaveInDatabase(MainActivity.this, accountingPeriodList);
                            }
                            //Distributor Targets
                            JSONArray distributorMatsTargetsList = DistributionServiceClient.GetDistributorMatsTargets(AccountingPeriod.GetCurrentPriod(MainActivity.this).Guid);
                            if (distributorMatsTargetsList != null && distributorMatsTargetsList.length() > 0) {
                                DistributorTarget.DeleteAll(MainActivity.this);
                                DistributorTarget.SaveInDatabase(MainActivity.this, distributorMatsTargetsList);
                            }
                            //Customer Targets (Customer Product Budget)
                            JSONArray customerProductBudgetList = DistributionServiceClient.GetCustomerProductsTargets(AccountingPeriod.GetCurrentPriod(MainActivity.this).Guid);
                            if (customerProductBudgetList != null && customerProductBudgetList.length() > 0) {
                                CustomerTarget.DeleteAll(MainActivity.this);
                                // The period Guid is looked up again and passed with the list, so
                                // every saved customer target row carries the current period.
                                String AP_GUID = AccountingPeriod.GetCurrentPriod(MainActivity.this).Guid;
                                CustomerTarget.SaveInDatabase(MainActivity.this, customerProductBudgetList, AP_GUID);
                            }
                        }

                        //CustomersStock
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.customers_stock_table), true)) {
                            JSONArray customersStock = DistributionServiceClient.GetCustomersStock();
                            if (customersStock != null && customersStock.length() > 0) {
                                CustomerStockItem.DeleteAll(MainActivity.this);
                                CustomerStockItem.SaveInDatabase(MainActivity.this, customersStock);
                            }
                        }

                        //SerialNumbers
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.serial_number_table), true)) {
                            // Serial-number returns are deleted for the current date before, and
                            // whether or not, the serial-number download returns anything.
                            SerialNumberReturn.Delete(MainActivity.this, new Date());
                            JSONArray customersStock = DistributionServiceClient.GetDistributorMatsSerialNumbers();
                            if (customersStock != null && customersStock.length() > 0) {
                                SerialNumber.DeleteAll(MainActivity.this);
                                SerialNumber.SaveInDatabase(MainActivity.this, customersStock);
                            }
                        }

                        //ChequeType
                        if (syncThreadIsRunning && sp.getBoolean(
                                getResources().getString(R.string.check_types_table), true)) {
                            JSONArray checkTypesList = DistributionServiceClient.GetChequeTypes();
                            if (checkTypesList != null && checkTypesList.length() > 0) {
                                ChequeType.DeleteAll(MainActivity.this);
                                ChequeType.SaveInDatabase(MainActivity.this, checkTypesList);
                            }
                            //Bank
                            JSONArray bankList = DistributionServiceClient.GetBanks();
                            if (bankList != null && bankList.length() > 0) {
                                Bank.DeleteAll(MainActivity.this);
                                Bank.SaveInDatabase(MainActivity.this, bankList);
                            }
                        }

                        //GetMaterialLastPriceList (MaterialLastPrice)
                        if (syncThreadIsRunning) {
                            // The URL is built from the endpoint, the database name and the Guid
                            // of the distributor loaded earlier in this sync. This step has no
                            // preference of its own and runs whenever the flag is still set.
                            String url = GlobalClass.StaticCore.GetEndPointURL()+"GetMaterialLastPriceList?dbName="+GlobalClass.dbName+"&distributorGuid="+GlobalClass.Distributor_2.Guid;
                            // Local last prices are cleared before the request is sent. If the
                            // request fails, the table stays empty until a later sync succeeds.
                            MaterialLastPrice.DeleteAll(MainActivity.this);
                            IResult resultCallback = new IResult() {
                                @Override
                                public void notifySuccess(JSONObject response) {
                                    try {
                                        if (response != null) {
                                            // The prices come in the
                                            // GetMaterialLastPriceListResult array of the
                                            // response. A null response or an empty array saves
                                            // nothing but still marks the sync as done below.
                                            JSONArray list = response.getJSONArray("GetMaterialLastPriceListResult");
                                            if (list != null && list.length() > 0) {
                                                Gson gson = new Gson();
                                                // A TypeToken is needed because Gson cannot learn
                                                // the element type of a generic ArrayList at run
                                                // time; without it the items would not be built as
                                                // MaterialLastPrice.
                                                Type listType = new TypeToken<ArrayList<MaterialLastPrice>>() {
                                                }.getType();
                                                ArrayList<MaterialLastPrice> materialLastPrices = gson.fromJson(list.toString(), listType);
                                                for (MaterialLastPrice mat : materialLastPrices) {
                                                    mat.SaveInDatabase(MainActivity.this);
                                                }
                                            }
                                        }
                                        // DATA_SYNCED becomes true only on this success path, and
                                        // only if no other path has cleared the flag yet.
                                        // LastAlertDate is stamped with today so the reminder is
                                        // not shown again today.
                                        if (syncThreadIsRunning) {
                                            edit.putBoolean("DATA_SYNCED", true);
                                            edit.putString("LastAlertDate", new SimpleDateFormat(
                                                    "yyyy-MM-dd", Locale.US).format(new Date()));
                                            edit.apply();
                                            syncThreadIsRunning = false;
                                        }
                                    }catch (Exception exception){
                                        // An exception while parsing or saving records DATA_SYNCED
                                        // as false but still stamps today's alert date.
                                        if (syncThreadIsRunning) {
                                            edit.putBoolean("DATA_SYNCED", false);
                                            edit.putString("LastAlertDate", new SimpleDateFormat(
                                                    "yyyy-MM-dd", Locale.US).format(new Date()));
                                            edit.apply();
                                            syncThreadIsRunning = false;
                                        }
                                    }
                                }

                                @Override
                                public void notifyError(VolleyError error) {
                                    // A network or server error marks the data as not synced and
                                    // clears the flag without checking it first, and today's alert
                                    // date is still stamped.
                                    edit.putBoolean("DATA_SYNCED", false);
                                    edit.putString("LastAlertDate", new SimpleDateFormat(
                                            "yyyy-MM-dd", Locale.US).format(new Date()));
                                    edit.apply();
                                    syncThreadIsRunning = false;
                                }
                            };
                            VolleyService mVolleyService = new VolleyService(MainActivity.this, resultCallback);
                            // The thread never reads a result from getDataVolley. The prices are
                            // saved and the sync flags written only inside resultCallback.
                            mVolleyService.getDataVolley(url);
                        }

                        // This apply commits whatever the editor holds at this point; the Volley
                        // callbacks apply their own writes separately.
                        edit.apply();
                    } catch (Exception e) {
                        GlobalClass.StaticCore.SendRepotEx(e);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this,
                                        getResources().getString(R.string.error_sync_data) + " " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        edit.putBoolean("DATA_SYNCED", false);
                        edit.apply();
                    }

                    // This block runs after both a normal pass and the catch above, so the
                    // progress dialog is closed after a failure too. The "done" toast appears only
                    // if the dialog was still showing.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null && progress.isShowing()) {
                                progress.dismiss();
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.done), Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }catch (Exception e){
                    // The outer catch covers failures outside the sync steps, such as reading
                    // preferences; these are reported and printed without closing the progress
                    // dialog.
                    GlobalClass.StaticCore.SendRepotEx(e);
                    e.printStackTrace();
                }
            }
        });
        thFullSync.start();
    }

}
