package com.soltenix.ameendistribution.activities;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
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
import com.soltenix.ameendistribution.data.ResponseResult;
import com.soltenix.ameendistribution.data.RoutDay;
import com.soltenix.ameendistribution.data.SalesTax;
import com.soltenix.ameendistribution.data.SerialNumber;
import com.soltenix.ameendistribution.data.SerialNumberReturn;
import com.soltenix.ameendistribution.data.Statement;
import com.soltenix.ameendistribution.data.Store;
import com.soltenix.ameendistribution.data.Trip;
import com.soltenix.ameendistribution.data.UnsaleAndActivity;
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

/**
 * This screen shows a distributor's bills, in-bills, payments and cheques on pager pages. It can
 * run a full sync that reloads local tables from the server.
 */
public class DistributorBillsAndPaymentsActivity extends FragmentActivity {


    /**
     * This is the customer whose bills, payments and cheques are reloaded after a sync.
     */
    public String customerGuid;
    /**
     * After a sync, the pager's current page decides which list is refreshed.
     */
    public ViewPager viewPager;
    /**
     * The flag is volatile because it is read and written from the sync thread and from the
     * request callbacks.
     */
    volatile boolean syncThreadIsRunning;

    /**
     * Runs a full data synchronisation on a background thread, pulling the enabled
     * lists from the server into the local database and then refreshing the
     * currently shown bills, payments or cheques page.
     */
    void startFullSync() {

        // The progress dialog is created on the calling thread. Every exit path that shows a toast
        // or refreshes the page passes it along so it can be dismissed.
        final ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.please_wait),
                getString(R.string.now_syncing), true);
        // The last sync date is saved before the background work starts. It is saved whatever the
        // outcome of this run.
        GlobalClass.SaveLastSyncDate(PreferenceManager.getDefaultSharedPreferences(this).edit());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(DistributorBillsAndPaymentsActivity.this);
                    final SharedPreferences.Editor editor = settings.edit();
                    try {
                        // The flag is set here and cleared on every early exit and in the price
                        // callbacks. The blocks below check it before each download.
                        if (!syncThreadIsRunning) syncThreadIsRunning = true;
                        String deviceUuid = new DeviceUuidFactory(DistributorBillsAndPaymentsActivity.this).getDeviceUuid().toString();
                        boolean postDataSuccess = false;
                        // Unposted local data is uploaded before any table is deleted and
                        // reloaded, so local work is sent to the server before the server lists
                        // replace it. If post_data is turned off, postDataSuccess stays false and
                        // the whole download is skipped through the else branch.
                        if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.post_data), true)) {
                            postDataSuccess = SyncUnpostedDataIntentService.SyncUnpostedData(DistributorBillsAndPaymentsActivity.this, DistributorBillsAndPaymentsActivity.this);
                        }

                        if (postDataSuccess) {

                            // The distributor row is replaced and the global copy reloaded from
                            // the database. Later requests and the price URL read that global
                            // copy.
                            if (settings.getBoolean(getResources().getString(R.string.distributor_table), true)) {
                                JSONObject distributorJson = DistributionServiceClient.GetDistributorOptions(GlobalClass.deviceName, deviceUuid);
                                // A missing distributor response stops the sync, with nothing
                                // deleted yet for this table.
                                if (distributorJson == null) {
                                    syncThreadIsRunning = false;
                                    showToastinThread(progress, getResources().getString(R.string.error_sync_data));
                                    return;
                                }
                                Distributor.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                Distributor.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, distributorJson);
                                GlobalClass.Distributor_2 = Distributor.Get(DistributorBillsAndPaymentsActivity.this);
                            }
                            // The balance is fetched even when distributor_table is off. Any value
                            // above zero stops the sync before any other list is downloaded. Zero
                            // or a negative balance lets it continue.
                            double distributorBalance = DistributionServiceClient.GetDistributorBalance();
                            // Returning here leaves run() without reaching the page refresh at the
                            // end.
                            if (distributorBalance > 0) {
                                showToastinThread(progress,
                                        getResources().getString(R.string.can_not_sync_data_without_zero_distributor_balance));
                                syncThreadIsRunning = false;
                                return;
                            }

                            if (settings.getBoolean(getResources().getString(R.string.distributor_table), true)) {
                                // When the server refuses or gives no answer, the sync stops. The
                                // stop dialog is shown only when a response with a message came
                                // back, but the progress dialog is dismissed either way.
                                ResponseResult responseResult = DistributionServiceClient.InitDataForDistributor(deviceUuid);
                                try {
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

                                JSONArray optionsList = DistributionServiceClient.GetOptions();
                                // Tables in this method are replaced only when the download is
                                // non-null and non-empty. A failed or empty download keeps the old
                                // local rows instead of wiping them.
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
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.customer_table), true)) {
                                JSONArray customerList = DistributionServiceClient.GetCustomersList();
                                // This runs before the download result is checked, so unused
                                // customers are removed even when the list comes back null or
                                // empty.
                                Customer.DeleteUnusedCustomers(DistributorBillsAndPaymentsActivity.this);
                                if (customerList != null && customerList.length() > 0) {
                                    // customers referenced by local entries or bills are updated instead of re-inserted
                                    ArrayList<String> customerGuidList = Entry.GetEn_Cus_GuidList(DistributorBillsAndPaymentsActivity.this);
                                    // Both guid lists are merged into one. Duplicates do no harm
                                    // because the list is only queried with contains.
                                    customerGuidList.addAll(BillHeader.GetBu_Cus_GuidList(DistributorBillsAndPaymentsActivity.this));
                                    try {
                                        // The array is walked from last to first. Each customer
                                        // already referenced locally is updated in place, and any
                                        // other is inserted as a new row.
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


                            // Product groups and products are fetched in two blocks under the same
                            // setting. Each block replaces its table only on a non-empty result.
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
                            // This block and the other distributor_table blocks further down are
                            // not gated by syncThreadIsRunning, unlike the neighbouring table
                            // blocks.
                            if (settings.getBoolean(getResources().getString(R.string.distributor_table), true)) {
                                JSONObject tripObject = DistributionServiceClient.GetDistributorTrip();
                                if (tripObject != null) {
                                    Trip.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    Trip.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, tripObject);
                                }
                            }

                            // Bill types, sales taxes and entry types each follow the non-empty
                            // replace rule on their own. One of them failing does not stop the
                            // others.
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

                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.material_stock_table), true)) {
                                JSONArray stocksArray = DistributionServiceClient.GetMaterialStock();
                                // Unlike most tables, stock is replaced on any non-null array. An
                                // empty server list therefore clears the local stock.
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

                            // Customer types for discounts are needed by both promotions and
                            // discounts. This block runs when either setting is on.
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
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.statement_table), true)) {
                                JSONArray statementsList = DistributionServiceClient.GetCustomersStatements();
                                // Statements are deleted before the download is checked. A null or
                                // empty response leaves the table empty rather than keeping the
                                // old statements.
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
                            // The questionnaires, their questions and their choices are each
                            // replaced only when their own download is non-empty.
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

                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.targets_table), true)) {
                                JSONArray accountingPeriodArray = DistributionServiceClient.GetAccountingPeriods();
                                // Periods are replaced on any non-null array, even an empty one.
                                // The target requests below look up the current period from this
                                // fresh table.
                                if (accountingPeriodArray != null) {
                                    AccountingPeriod.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    AccountingPeriod.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, accountingPeriodArray);
                                }
                                // The current period is looked up again for each target request
                                // and for CustomerTarget. All of them therefore read the period
                                // table as saved just above.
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
                            // Cheque types and banks are replaced independently under the same
                            // setting.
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
                                    // Serial number returns are cleared using the current date
                                    // before the serial numbers themselves are replaced. This
                                    // happens only when the server sent at least one serial
                                    // number.
                                    SerialNumberReturn.Delete(DistributorBillsAndPaymentsActivity.this, new Date());
                                    SerialNumber.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                    SerialNumber.SaveInDatabase(DistributorBillsAndPaymentsActivity.this, serialNumbersArray);
                                }
                            }
                            if (syncThreadIsRunning && settings.getBoolean(getResources().getString(R.string.last_Material_price_table), true)) {
                                // The URL uses GlobalClass.Distributor_2, which is refreshed
                                // earlier in this run only when distributor_table is on. Otherwise
                                // it uses whatever distributor was loaded before.
                                String getMaterialLastPriceListUrl = GlobalClass.StaticCore.GetEndPointURL() + "GetMaterialLastPriceList?dbName=" + GlobalClass.dbName
                                        + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
                                // The table is cleared before the request is sent. If the request
                                // fails or returns an empty list, it stays empty until a later
                                // sync fills it.
                                MaterialLastPrice.DeleteAll(DistributorBillsAndPaymentsActivity.this);
                                // The price list comes back through the IResult callbacks rather
                                // than as a return value. DATA_SYNCED and the end of the run flag
                                // are therefore written in those callbacks, which may happen after
                                // the page refresh below.
                                VolleyService service = new VolleyService(DistributorBillsAndPaymentsActivity.this, new IResult() {
                                    @Override
                                    public void notifySuccess(JSONObject response) {
                                        try {
                                            if (response != null) {
                                                JSONArray productsLastPriceList = response.getJSONArray("GetMaterialLastPriceListResult");
                                                if (productsLastPriceList != null && productsLastPriceList.length() > 0) {
                                                    // A TypeToken is used because Gson cannot recover
                                                    // the element type of a generic ArrayList from the
                                                    // class alone.
                                                    Gson gson = new Gson();
                                                    Type listType = new TypeToken<ArrayList<MaterialLastPrice>>() {
                                                    }.getType();
                                                    ArrayList<MaterialLastPrice> productsPricesArrayList = gson.fromJson(productsLastPriceList.toString(), listType);
                                                    for (MaterialLastPrice productPrice : productsPricesArrayList) {
                                                        productPrice.SaveInDatabase(DistributorBillsAndPaymentsActivity.this);
                                                    }
                                                }
                                            }
                                            // Success is recorded only while the flag is still
                                            // set, and clearing it here marks the sync as
                                            // finished. The date is written as yyyy-MM-dd with
                                            // Locale.US so the stored digits do not depend on the
                                            // device locale.
                                            if (syncThreadIsRunning) {
                                                GlobalClass.initFormats(DistributorBillsAndPaymentsActivity.this);
                                                editor.putBoolean("DATA_SYNCED", true);
                                                editor.putString("LastAlertDate", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                                                editor.apply();
                                                syncThreadIsRunning = false;
                                            }
                                        } catch (Exception ex) {
                                            // A parse or save failure inside the callback records
                                            // DATA_SYNCED as false. It does this only if no
                                            // earlier path has already ended the run.
                                            if (syncThreadIsRunning) {
                                                editor.putBoolean("DATA_SYNCED", false);
                                                editor.apply();
                                                syncThreadIsRunning = false;
                                            }
                                        }
                                    }

                                    @Override
                                    public void notifyError(VolleyError error) {
                                        // A network or server error from the price request marks
                                        // the whole sync as not synced, whatever the earlier
                                        // tables did.
                                        editor.putBoolean("DATA_SYNCED", false);
                                        editor.apply();
                                        syncThreadIsRunning = false;
                                    }
                                });
                                service.getDataVolley(getMaterialLastPriceListUrl);
                            }

                        } else {
                            // Reached when the upload failed or was turned off. Nothing was
                            // deleted or reloaded, so local tables keep their previous contents
                            // and DATA_SYNCED is set to false.
                            syncThreadIsRunning = false;
                            showToastinThread(progress, getResources().getString(R.string.error_sync_data));
                            editor.putBoolean("DATA_SYNCED", false);
                            editor.apply();
                        }
                    } catch (Exception ex) {
                        GlobalClass.StaticCore.SendRepotEx(ex);
                        showToastinThread(progress, getResources().getString(R.string.error_sync_data)+" "+ex.getMessage());
                        editor.putBoolean("DATA_SYNCED", false);
                        editor.apply();
                    }
                    // The page refresh runs after a normal pass and after an exception caught in
                    // the inner try. It does not run after the early returns above.
                    DistributorBillsAndPaymentsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progress != null && progress.isShowing())
                                progress.dismiss();
                            // The casts assume the pager holds bills at 0, in-bills at 1, payments
                            // at 2 and cheques at 3. Any other index shows only the toast.
                            int curFragmentIndex = viewPager.getCurrentItem();
                            // The fragment's current view is handed to it before its list is
                            // refilled for customerGuid. The two null arguments are passed the
                            // same way on every page.
                            Fragment curFragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, curFragmentIndex);
                            if (curFragmentIndex == 0) {
                                DistributorBillsFragment fragmentBills = (DistributorBillsFragment) curFragment;
                                fragmentBills.distributorBillDetailsFragment = curFragment.getView();
                                fragmentBills.FillDistributorBillsListView(DistributorBillsAndPaymentsActivity.this, customerGuid, null, null);
                            } else if (curFragmentIndex == 1) {
                                DistributorInBillsFragment flagmentInBillsPayment = (DistributorInBillsFragment) curFragment;
                                flagmentInBillsPayment.distributorBillDetailsFragment = curFragment.getView();
                                flagmentInBillsPayment.FillDistributorBillsListView(DistributorBillsAndPaymentsActivity.this, customerGuid, null, null);
                            } else if (curFragmentIndex == 2) {
                                DistributorPaymentsFragment flagmentEntryPayment = ( DistributorPaymentsFragment) curFragment;
                                flagmentEntryPayment.distributorEntrysDetailsFragment = curFragment.getView();
                                flagmentEntryPayment.FillDistributorEntrysListView(DistributorBillsAndPaymentsActivity.this, customerGuid, null, null);
                            } else if (curFragmentIndex == 3) {
                                DistributorChequesFragment flagmentEntryCheque = ( DistributorChequesFragment) curFragment;
                                flagmentEntryCheque.distributorChequesDetailsFragment = curFragment.getView();
                                flagmentEntryCheque.FillDistributorChequesListView(DistributorBillsAndPaymentsActivity.this, customerGuid, null, null);
                            }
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

}
