/*
 * Turns each remote operation into a synchronous call. A static helper builds the query, and
 * GetResponseObject starts a fresh instance of this task. That instance's doInBackground fetches
 * the URL with OkHttp on the worker thread and parses the body as a single JSONObject. The caller
 * blocks in get() until that finishes, then unwraps the result member or compares it with "true".
 * Every helper reads shared static state from GlobalClass (endpoint URL, dbName, Distributor_2),
 * so that state must be set before the calls that use it. SaveInvoice and SaveCheque post through
 * other task types instead of GetResponseObject.
 */
package com.soltenix.ameendistribution.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.Cheque;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.CustomerStockItem;
import com.soltenix.ameendistribution.data.Entry;
import com.soltenix.ameendistribution.data.LocationData;
import com.soltenix.ameendistribution.data.PromotionsBudget;
import com.soltenix.ameendistribution.data.QuestionnaireQuestionAnswer;
import com.soltenix.ameendistribution.data.ResponseResult;
import com.soltenix.ameendistribution.data.SN_serialNumber;
import com.soltenix.ameendistribution.data.ShelveShare;
import com.soltenix.ameendistribution.data.Visit;
import com.soltenix.ameendistribution.data.VisitDetail;
import com.soltenix.ameendistribution.enums.ResultSerialNumber;

import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Blocking HTTP GET client for the distribution service. Each static helper builds a query URL
 * from GlobalClass.dbName and, usually, GlobalClass.Distributor_2.Guid, runs one task, waits for it
 * and reads the member named after the operation plus "Result". Failures come back as null for
 * arrays and objects, false for booleans and 0 for the balance, never as exceptions, except where
 * noted on a method.
 */
public class DistributionServiceClient extends AsyncTask<String, Void, JSONObject> {

    /**
     * Runs one GET on a new task instance and waits for it. A new instance is needed per call
     * because an AsyncTask may be executed only once. Returns the parsed body. It returns null
     * when doInBackground gave null, which covers a non-2xx status, a body that is not a JSON
     * object, or a network error. It returns the empty object made below when execute or get
     * throws.
     */
    public static JSONObject GetResponseObject(String url) {

        // Starts as an empty object, not null. After an InterruptedException or
        // ExecutionException, callers get an object with no members. Their getJSONArray or
        // getString then throws JSONException, and their own catch supplies the failure value.
        JSONObject resultJson = new JSONObject();

        // Looper.prepare throws when the thread already has a Looper, so it runs only on threads
        // that have none yet.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        try {
            DistributionServiceClient task = new DistributionServiceClient();

            // execute starts the task and get blocks this thread until doInBackground returns.
            // With the default serial executor, tasks started this way run one after another. With
            // the 480-second timeouts in doInBackground, a single call can hold the caller for
            // many minutes.
            resultJson = task.execute(url).get();
        } catch (Exception e) {

        }
        return resultJson;
    }

    /**
     * Needs only the endpoint and dbName. Unlike the other list helpers, it returns the whole
     * response object, which may be null or empty. The caller must read GetDistributorsListResult
     * itself.
     */
    public static JSONObject GetDistributorsList() {
        String url = GlobalClass.StaticCore.GetEndPointURL() + "GetDistributorsList?dbName=" + GlobalClass.dbName;
        return GetResponseObject(url);
    }

    /**
     * palmUserName and di go into the query unencoded, so a space, & or = in either value changes
     * the query. Any failure returns null, and this catch neither reports nor prints.
     */
    public static JSONObject GetDistributorOptions(String palmUserName,String di) {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetDistributorOptions?dbName=" + GlobalClass.dbName + "&palmUserName=" + palmUserName + "&di=" + di;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONObject("GetDistributorOptionsResult");
        } catch (Exception ex) {

        }
        return null;
    }

    /**
     * Checks Distributor_2 first and returns null with no request and no report when none is
     * selected. Most other distributor-scoped helpers dereference Distributor_2 directly. They
     * reach their catch through a NullPointerException, which is reported.
     */
    public static JSONArray GetCustomersList() {
        try {
            if (GlobalClass.Distributor_2 != null) {
                String url = GlobalClass.StaticCore.GetEndPointURL() + "GetCustomersList?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
                JSONObject json = GetResponseObject(url);
                if (json != null)
                    return json.getJSONArray("GetCustomersListResult");
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The service operation here is GetAccounts, so the member read is GetAccountsResult rather
     * than one named after this method. Exceptions are reported but not printed.
     */
    public static JSONArray GetAccountsList() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetAccounts?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetAccountsResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        return null;
    }

    /**
     * Scoped by dbName alone. A null response returns null without a report. A response lacking
     * the member throws JSONException, which is reported before null comes back.
     */
    public static JSONArray GetDistCalendar() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetDistCalendar?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetDistCalendarResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        return null;
    }

    /**
     * Options for the whole database, with no distributor in the query, so it works before a
     * distributor is chosen.
     */
    public static JSONArray GetOptions() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetOptions?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetOptionsResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Per-distributor list. A null Distributor_2 makes URL building throw NullPointerException,
     * which is reported and turned into null.
     */
    public static JSONArray GetUserMaxDiscounts() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetUserMaxDiscounts?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetUserMaxDiscountsResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The operation segment and the member key must carry the same name, as written, for the
     * lookup to find the result.
     */
    public static JSONArray GetRoutDays() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetRoutDays?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetRoutDaysResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * There is no null check on the response. A null from GetResponseObject fails at getJSONObject
     * with NullPointerException, which is reported and gives null. The nested object is turned
     * back into text so Gson can bind it to ResponseResult.
     */
    public static ResponseResult InitDataForDistributor(String di) {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "InitDataForDistributor?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid + "&di=" + di;
            JSONObject json = GetResponseObject(url);
            json = json.getJSONObject("InitDataForDistributorResult");
            Gson gson = new Gson();
            return gson.fromJson(json.toString(), new TypeToken<ResponseResult>() {
            }.getType());
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * getString turns a JSON boolean into text, so both true and "true" give true. The comparison
     * is case-sensitive, so "True" or "1" give false, as does any failure.
     */
    public static boolean InitMatOfDistributor(String di) {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "InitMatOfDistributor?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid + "&di=" + di;
            JSONObject json = GetResponseObject(url);
            if (json != null) {
                String _result = json.getString("InitMatOfDistributorResult");
                return _result.equals("true");
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Scoped by dbName only, like the other catalogue lists that take no distributor.
     */
    public static JSONArray GetDistributionChannels() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetDistributionChannels?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetDistributionChannelsResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Same unwrap rule: a missing member becomes a reported JSONException and null.
     */
    public static JSONArray GetCustomersTypes() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetCustomersTypes?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetCustomersTypesResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Groups are fetched per distributor, so Distributor_2 must be set.
     */
    public static JSONArray GetProductsGroupsList() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetProductsGroupsList?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetProductsGroupsListResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The operation is GetStores and the member GetStoresResult. The method name differs from
     * both, so a rename must keep the URL segment and the key in step.
     */
    public static JSONArray GetStoresList() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetStores?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetStoresResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Product list per distributor. Null on a null response, a missing member or a missing
     * distributor.
     */
    public static JSONArray GetProductsList() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetProductsList?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetProductsListResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Free-text fields go through URLEncoder with UTF-8, while Guids, type Guids, coordinates and
     * the route are appended raw. URLEncoder.encode throws on a null string, so every text field,
     * including Notes and Phone2, must be non-null. Otherwise the save is reported and returns
     * false.
     */
    public static boolean SaveCustomer(Customer customer) {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "SaveCustomer?dbName=" + GlobalClass.dbName + "&Guid=" + customer.Guid + "&distributorGuid=" + GlobalClass.Distributor_2.Guid + "&customerGuid=" + customer.CustomerGuid + "&newBarcode=" + URLEncoder.encode(customer.BarCode, "UTF-8") +
                    "&newNotes=" + URLEncoder.encode(customer.Notes, "UTF-8") + "&name=" + URLEncoder.encode(customer.Name, "UTF-8") + "&latinName=" + URLEncoder.encode(customer.LatinName, "UTF-8") + "&area=" + URLEncoder.encode(customer.Area, "UTF-8") +
                    "&street=" + URLEncoder.encode(customer.Street, "UTF-8") + "&phone=" + URLEncoder.encode(customer.Phone, "UTF-8") + "&Address=" + URLEncoder.encode(customer.Address, "UTF-8") +
                    "&mobile=" + URLEncoder.encode(customer.Mobile, "UTF-8") + "&mobile2=" + URLEncoder.encode(customer.Phone2, "UTF-8") + "&pager=" + URLEncoder.encode(customer.Pager, "UTF-8") +
                    "&ZipCode=" + URLEncoder.encode(customer.ZipCode, "UTF-8") + "&personalName=" + URLEncoder.encode(customer.PersonalName, "UTF-8") +
                    "&customerTypeGuid=" + customer.CustomerTypeGuid + "&tradeChannelGuid=" + customer.TradeChannelGuid;
            // Contracted is an int flag. Only 1 sends contracted=true; any other value, such as 0
            // or 2, sends false.
            if (customer.Contracted == 1)
                url += "&contracted=" + Boolean.toString(true);
            else
                url += "&contracted=" + Boolean.toString(false);

            // Latitude and Longtude go out in Java's default text form through concatenation.
            // route1 carries the single number that getRoute extracts from Routes.
            url += "&latitude=" + customer.Latitude + "&longtude=" + customer.Longtude + "&route1=" + getRoute(customer.Routes);

            JSONObject json = GetResponseObject(url);
            if (json != null) {
                String _result = json.getString("SaveCustomerResult");
                return _result.equals("true");
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Returns the second comma-separated piece of str as an int, so "3,7" splits to ["3","7"] and
     * gives 7. "5" has no second piece, so temp[1] throws; the error is reported and 0 comes back.
     * "3, 7" also gives 0 after a report, because parseInt does not trim the space. An empty
     * string gives 0 without a report. A null str throws from length() outside the try, and that
     * exception reaches SaveCustomer's catch.
     */
    private static int getRoute(String str) {
        if (str.length() > 0) {
            try {
                String[] temp = str.split(",");
                return Integer.parseInt(temp[1]);
            } catch (java.lang.Exception ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
            }
        }
        return 0;
    }

    /**
     * Uses isNull on the member instead of checking the response. A missing member or a JSON null
     * both give null with no report. A null response throws NullPointerException, which is
     * reported.
     */
    public static JSONObject GetDistributorTrip() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetDistributorTrip?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (!json.isNull("GetDistributorTripResult"))
                return json.getJSONObject("GetDistributorTripResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Start and finish times use yyyy-MM-dd_HH:mm, which joins date and time with an underscore so
     * the raw value holds no space. Every value here, including State and the flags, is appended
     * unencoded.
     */
    public static boolean SaveVisit(Visit visit) {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "SaveVisit?dbName=" + GlobalClass.dbName + "&Guid=" + visit.Guid +
                    "&tripGuid=" + visit.TripGuid + "&customerGuid=" + visit.CustomerGuid + "&startTime=" + GlobalClass.StaticCore.DateToString(visit.StartTime, "yyyy-MM-dd_HH:mm") +
                    "&finishTime=" + GlobalClass.StaticCore.DateToString(visit.FinishTime, "yyyy-MM-dd_HH:mm") + "&state=" + visit.State + "&entryStockOfCust=" + visit.EntryStockOfCust +
                    "&entryVisibility=" + visit.EntryVisibility + "&distributorGuid=" + GlobalClass.Distributor_2.Guid + "&useCustBarcode=" + visit.UseCustBarcode
                    + "&useCustGPSLocation=" + visit.UseCustGPSLocation;
            JSONObject json = GetResponseObject(url);
            if (json != null) {
                String _result = json.getString("SaveVisitResult");
                return _result.equals("true");
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Bill types for the current distributor. Null on any failure.
     */
    public static JSONArray GetBillTypes() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetBillTypes?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetBillTypesResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Sales taxes per distributor, unwrapped from GetSalesTaxesResult.
     */
    public static JSONArray GetSalesTaxes() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetSalesTaxes?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetSalesTaxesResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Entry types per distributor. A missing member is reported and returns null.
     */
    public static JSONArray GetEntryTypes() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetEntryTypes?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetEntryTypesResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Stock list per distributor, unwrapped the same way as the other list helpers.
     */
    public static JSONArray GetMaterialStock() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetMaterialStock?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetMaterialStockResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();

        }
        return null;
    }

    /**
     * Sends the same parameters as SaveEntry but to the SaveAndGenerateEntry operation. Notes is
     * the only encoded field and must be non-null. Debit, Credit and CurrencyVal go out in their
     * default Java text form.
     */
    public static boolean SaveAndGenerateEntry(Entry entry) {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "SaveAndGenerateEntry?dbName=" + GlobalClass.dbName + "&guid=" + entry.Guid + "&distributorGuid=" + GlobalClass.Distributor_2.Guid +
                    "&tripGuid=" + entry.TripGuid + "&typeGuid=" + entry.TypeGuid + "&number=" + entry.Number + "&customerGuid=" +
                    entry.CustomerGuid + "&date=" + GlobalClass.StaticCore.DateToString(entry.Date, "yyyy-MM-dd") + "&notes=" + URLEncoder.encode(entry.Notes, "UTF-8") +
                    "&debit=" + entry.Debit + "&credit=" + entry.Credit + "&deleted=" + entry.Deleted + "&visitGuid=" + entry.VisitGuid + "&isSync=" + entry.IsSync
                    + "&currencyGuid=" + entry.CurrencyGuid + "&currencyVal=" + entry.CurrencyVal;
            JSONObject json = GetResponseObject(url);
            if (json != null) {
                String _result = json.getString("SaveAndGenerateEntryResult");
                return _result.equals("true");
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();

        }
        return false;
    }

    /**
     * Same request shape as SaveAndGenerateEntry, aimed at SaveEntry. The outcome is held in
     * isValid, which stays false for a null response or any exception.
     */
    public static boolean SaveEntry(Entry entry) {
        boolean isValid = false;
        try {

            String url = GlobalClass.StaticCore.GetEndPointURL() + "SaveEntry?dbName=" + GlobalClass.dbName + "&guid=" + entry.Guid + "&distributorGuid=" + GlobalClass.Distributor_2.Guid +
                    "&tripGuid=" + entry.TripGuid + "&typeGuid=" + entry.TypeGuid + "&number=" + entry.Number + "&customerGuid=" +
                    entry.CustomerGuid + "&date=" + GlobalClass.StaticCore.DateToString(entry.Date, "yyyy-MM-dd") + "&notes=" + URLEncoder.encode(entry.Notes, "UTF-8") +
                    "&debit=" + entry.Debit + "&credit=" + entry.Credit + "&deleted=" + entry.Deleted + "&visitGuid=" + entry.VisitGuid + "&isSync=" + entry.IsSync
                    + "&currencyGuid=" + entry.CurrencyGuid + "&currencyVal=" + entry.CurrencyVal;
            JSONObject json = GetResponseObject(url);
            if (json != null) {
                String _result = json.getString("SaveEntryResult");
                isValid = _result.equals("true");
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return isValid;
    }

    /**
     * Sends only dbName and the distributor Guid. Returns true only when the member reads exactly
     * "true".
     */
    public static boolean GenerateEntries() {
        boolean isValid = false;
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GenerateEntries?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null) {
                String _result = json.getString("GenerateEntriesResult");
                isValid = _result.equals("true");
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return isValid;
    }

    /**
     * Deletes by guid under dbName alone, with no distributor in the query, so it does not depend
     * on Distributor_2.
     */
    public static boolean DeleteBill(String guid) {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "DeleteBill?dbName=" + GlobalClass.dbName + "&guid=" + guid;
            JSONObject json = GetResponseObject(url);
            if (json != null) {
                String _result = json.getString("DeleteBillResult");
                return _result.equals("true");
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike DeleteBill, there is no null check on the response. A null from GetResponseObject
     * becomes a NullPointerException in getString, which is reported and leaves isValid false.
     */
    public static boolean DeleteEntry(String guid) {
        boolean isValid = false;
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "DeleteEntry?dbName=" + GlobalClass.dbName + "&guid=" + guid;
            JSONObject json = GetResponseObject(url);
            String _result = json.getString("DeleteEntryResult");
            isValid = _result.equals("true");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return isValid;
    }

    /**
     * Starts at 0 and keeps that value on any failure, so a real zero balance and a failed call
     * look the same to the caller. getDouble also accepts a numeric string such as "12.5".
     */
    public static double GetDistributorBalance() {
        double balance = 0;
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetDistributorBalance?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                balance = json.getDouble("GetDistributorBalanceResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return balance;
    }

    /**
     * The URL is built before the try. A null Distributor_2, or a GetEndPointURL that throws,
     * reaches the caller as an exception instead of null.
     */
    public static JSONArray GetDiscountsDetails() {
        String url = GlobalClass.StaticCore.GetEndPointURL() + "GetDiscountsDetails?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
        try {
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetDiscountsDetailsResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Also builds its URL outside the try, so only exceptions from the request and the unwrap are
     * turned into null.
     */
    public static JSONArray GetDiscounts() {
        String url = GlobalClass.StaticCore.GetEndPointURL() + "GetDiscounts?dbName=" + GlobalClass.dbName;
        try {
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetDiscountsResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Customer types tied to discounts, fetched per distributor.
     */
    public static JSONArray GetCustomersTypesForDiscounts() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetCustomersTypesForDiscounts?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetCustomersTypesForDiscountsResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Promotions per distributor. A null response returns null without a report.
     */
    public static JSONArray GetPromotions() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetPromotions?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetPromotionsResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same unwrap rule as the other lists, using the member GetPromotionsBudgetResult.
     */
    public static JSONArray GetPromotionsBudget() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetPromotionsBudget?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject jsonv = GetResponseObject(url);
            if (jsonv != null)
                return jsonv.getJSONArray("GetPromotionsBudgetResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Promotion detail rows per distributor. Null on any failure.
     */
    public static JSONArray GetPromotionsDetails() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetPromotionsDetails?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetPromotionsDetailsResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * getBoolean accepts a JSON boolean or the strings "true" and "false" in any letter case. A
     * value like "yes" throws JSONException, which is reported and gives false. ProQty is appended
     * in its default text form.
     */
    public static boolean SavePromotionsBudgets(PromotionsBudget promotionsBudget) {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "SavePromotionsBudgets?dbName=" + GlobalClass.dbName + "&guid=" + promotionsBudget.Guid + "&proGuid=" + promotionsBudget.ProGuid
                    + "&distributorGuid=" + GlobalClass.Distributor_2.Guid + "&proQty=" + promotionsBudget.ProQty;
            JSONObject jsonv = GetResponseObject(url);
            if (jsonv != null)
                return jsonv.getBoolean("SavePromotionsBudgetsResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the integer code from PostSNResult. On any failure it returns the ordinal of
     * ResultSerialNumber.Error_Exception, so reordering that enum changes the failure value
     * callers compare against. IsNewSerialNumber is true only when _Qty is -1; 0 or 5, for
     * example, send false. The serial, note and Guid fields are appended unencoded.
     */
    public static Integer SaveSerialNumber(SN_serialNumber serialNumber) {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "PostSN?dbName=" + GlobalClass.dbName + "&guid=" + serialNumber._Guid
                    + "&item=" + serialNumber._Item + "&sn=" + serialNumber._Sn
                    + "&InGuid=" + serialNumber._InGuid + "&OutGuid=" + serialNumber._OutGuid
                    + "&Note=" + serialNumber._Notes + "&mtGuid=" + serialNumber._mtGuid
                    + "&Distributor=" + serialNumber._DistributorGuid+""+"&IsNewSerialNumber="+((serialNumber._Qty==-1)?true:false);
            JSONObject json = GetResponseObject(url);
            if (json != null) {
                return json.getInt("PostSNResult");
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return ResultSerialNumber.Error_Exception.ordinal();
    }

    /**
     * Sends only the guid of sn. A null sn throws while the URL is built, which is reported and
     * returns false.
     */
    public static boolean RemoveSerialNumber(SN_serialNumber sn) {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "RemoveSerialNumber?dbName=" + GlobalClass.dbName + "&guid=" + sn._Guid;

            JSONObject json = GetResponseObject(url);
            if (json != null) {
                String _result = json.getString("RemoveSerialNumberResult");
                return _result.equals("true");
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Customer statements per distributor. Null on a null response or a missing member.
     */
    public static JSONArray GetCustomersStatements() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetCustomersStatements?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetCustomersStatementsResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Expense list for the database, with no distributor in the query.
     */
    public static JSONArray GetExpenseList() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetExpenseList?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetExpenseListResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Currencies for the database. Null on any failure.
     */
    public static JSONArray GetCurrenciesList() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetCurrenciesList?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetCurrenciesListResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Lookup list for the database, unwrapped from GetLookupListResult.
     */
    public static JSONArray GetLookupList() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetLookupList?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetLookupListResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A null detail counts as saved and returns true without a request, so only real requests can
     * report failure. Both note fields are encoded and must be non-null. The catch reports but
     * does not print.
     */
    public static boolean SaveVisitDetails(VisitDetail visitDetail) {
        if (visitDetail == null)
            return true;

        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "SaveVisitDetails?dbName=" + GlobalClass.dbName
                    + "&guid=" + visitDetail.Guid + "&visitGuid=" + visitDetail.VisitGuid + "&type=" + visitDetail.Type + "&objectGuid=" + visitDetail.ObjectGuid
                    + "&flag=" + visitDetail.Flag + "&custNotes=" + URLEncoder.encode(visitDetail.CustNotes, "UTF-8")
                    + "&distNotes=" + URLEncoder.encode(visitDetail.DistNotes, "UTF-8");
            JSONObject json = GetResponseObject(url);
            if (json != null) {
                String _result = json.getString("SaveVisitDetailsResult");
                return _result.equals("true");
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

        }
        return false;
    }

    /**
     * Material templates for the database. Null on any failure.
     */
    public static JSONArray GetMatTemplates() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetMatTemplates?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetMatTemplatesResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Companies list for the database, used with no distributor scope.
     */
    public static JSONArray GetDistCompanies() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetDistCompanies?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetDistCompaniesResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    // Database names come from the POS configuration service, not the distribution service
    public static JSONArray GetDatabasesNames() {
        try {
            // replace swaps the distribution-service path segment for the POS-configuration one.
            // When the endpoint URL lacks that exact segment, the URL is left as it is and the
            // request goes to GetDatabasesNames under the original path. No dbName is sent.
            String url = GlobalClass.StaticCore.GetEndPointURL().replace("/DistributionService/DistributionWebHttpEndPoint/", "/PosConfigService/PosConfigWebHttpEndPoint/") + "GetDatabasesNames";
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetDatabasesNamesResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * There is no null check on the response. A null response becomes a NullPointerException in
     * getString, which is reported and returns false. Date is formatted as yyyy-MM-dd and the
     * other fields are appended raw.
     */
    public static boolean SaveShelveShare(ShelveShare shelveShare) {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "SaveShelveShare?dbName=" + GlobalClass.dbName + "&guid=" + shelveShare.Guid + "&number=" + shelveShare.Number
                    + "&customerGuid=" + shelveShare.CustomerGuid + "&groupGuid=" + shelveShare.GroupGuid + "&date=" + GlobalClass.StaticCore.DateToString(shelveShare.Date, "yyyy-MM-dd")
                    + "&visibility=" + shelveShare.Visibility + "&companyGuid=" + shelveShare.CompanyGuid
                    + "&visitGuid=" + shelveShare.VisitGuid;
            JSONObject json = GetResponseObject(url);
            String _result = json.getString("SaveShelveShareResult");
            return _result.equals("true");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Questionnaires for the database. Null on any failure.
     */
    public static JSONArray GetQuestionnaires() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetQuestionnaires?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetQuestionnairesResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Questions for all questionnaires of the database, with no filter in the query.
     */
    public static JSONArray GetQuestionnairesQuestions() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetQuestionnairesQuestions?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetQuestionnairesQuestionsResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Choices for all questions, unwrapped from GetQuestionnairesQuestionsChoicesResult.
     */
    public static JSONArray GetQuestionnairesQuestionsChoices() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetQuestionnairesQuestionsChoices?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetQuestionnairesQuestionsChoicesResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same null-means-success rule as SaveVisitDetails. Answer is encoded and must be
     * non-null. A null response throws in getString and gives false.
     */
    public static boolean SaveQuestionnaireQuestionAnswer(QuestionnaireQuestionAnswer questionnaireQuestionAnswer) {
        if (questionnaireQuestionAnswer == null)
            return true;

        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "SaveQuestionnaireQuestionAnswer?dbName=" + GlobalClass.dbName + "&guid=" + questionnaireQuestionAnswer.Guid + "&questionGuid=" + questionnaireQuestionAnswer.QuestionGuid
                    + "&customerGuid=" + questionnaireQuestionAnswer.CustomerGuid + "&answer=" + URLEncoder.encode(questionnaireQuestionAnswer.Answer, "UTF-8")
                    + "&visitGuid=" + questionnaireQuestionAnswer.VisitGuid;
            JSONObject json = GetResponseObject(url);
            String _result = json.getString("SaveQuestionnaireQuestionAnswerResult");
            return _result.equals("true");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Accounting periods for the database. Null on any failure.
     */
    public static JSONArray GetAccountingPeriods() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetAccountingPeriods?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetAccountingPeriodsResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * periodGuid is appended unencoded next to the distributor Guid. Null on a missing member or a
     * missing distributor.
     */
    public static JSONArray GetDistributorMatsTargets(String periodGuid) {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetDistributorMatsTargets?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid
                    + "&periodGuid=" + periodGuid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetDistributorMatsTargetsResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same query shape as GetDistributorMatsTargets, aimed at customer product targets.
     */
    public static JSONArray GetCustomerProductsTargets(String periodGuid) {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetCustomerProductsTargets?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid
                    + "&periodGuid=" + periodGuid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetCustomerProductsTargetsResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * The URL is built before the try, so a null Distributor_2 throws to the caller instead of
     * giving null.
     */
    public static JSONArray GetCustomersStock() {
        String url = GlobalClass.StaticCore.GetEndPointURL() + "GetCustomersStock?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
        try {
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetCustomersStockResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * A null item returns true without a request. NewDate is sent as yyyy-MM-dd. Notes is encoded
     * and must be non-null, and di goes out raw. A null response throws in getString and gives
     * false.
     */
    public static boolean SaveCustomerStockItem(CustomerStockItem item, String di) {
        if (item == null)
            return true;

        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "SaveCustomerStockItem?dbName=" + GlobalClass.dbName + "&guid=" + item.Guid + "&distributorGuid=" + GlobalClass.Distributor_2.Guid
                    + "&custGuid=" + item.CustomerGuid + "&matGuid=" + item.MatGuid + "&newDate=" + GlobalClass.StaticCore.DateToString(item.NewDate, "yyyy-MM-dd")
                    + "&newQty=" + item.NewQty + "&visitGuid=" + item.VisitGuid + "&unity=" + item.Unity
                    + "&notes=" + URLEncoder.encode(item.Notes, "UTF-8") + "&di=" + di;
            JSONObject json = GetResponseObject(url);
            String _result = json.getString("SaveCustomerStockItemResult");
            return _result.equals("true");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes by visitGuid alone, without a distributor. A null response is reported and gives
     * false.
     */
    public static boolean DeleteCustomerStock(String visitGuid) {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "DeleteCustomerStock?dbName=" + GlobalClass.dbName + "&visitGuid=" + visitGuid;
            JSONObject json = GetResponseObject(url);
            String _result = json.getString("DeleteCustomerStockResult");
            return _result.equals("true");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false with no request and no report when the distributor, its Guid or dbName is
     * missing. A null locationData throws inside the try, which is reported and gives false.
     */
    public static boolean SaveLocation(LocationData locationData) {
        try {
            if (GlobalClass.Distributor_2 == null || GlobalClass.Distributor_2.Guid == null || GlobalClass.dbName == null)
                return false;

            String url = GlobalClass.StaticCore.GetEndPointURL() + "SaveLocation?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid
                    + "&lat=" + locationData.getLat() + "&lon=" + locationData.getLon() + "&date=" + locationData.getDate();
            JSONObject json = GetResponseObject(url);
            if (json != null) {
                String _result = json.getString("SaveLocationResult");
                return _result.equals("true");
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Reloads the bill through Bill.Get using the header Guid of bl, so the posted content is
     * whatever Bill.Get returns, not bl itself. That load happens before the distributor check.
     * With no distributor selected, it returns null without sending anything.
     */
    public static JSONObject SaveInvoice(Context context, Bill bl, String di) {
        try {
            JSONObject json = null;
            BillPoster task = new BillPoster();
            task.bill = Bill.Get(context, bl.Header.Guid, false);

            if (GlobalClass.Distributor_2 != null) {
                String url = GlobalClass.StaticCore.GetEndPointURL() + "SaveInvoice?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid + "&di=" + di;
                // Returns the BillPoster task's whole result, not an unwrapped member, so the
                // caller reads the outcome from it.
                json = task.execute(url).get();
            }
            return json;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    public static JSONArray GetChequeTypes() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetChequeTypes?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetChequeTypesResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    public static JSONArray GetDistributorMatsSerialNumbers() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetDistributorMatsSerialNumbers?dbName=" + GlobalClass.dbName + "&DistGuid=" + GlobalClass.Distributor_2.Guid;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetDistributorMatsSerialNumbersResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    public static JSONArray GetBanks() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetBanks?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetBanksResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }


    /**
     * The cheque travels as a field of the ChequePoster task, while the URL carries only the scope
     * and CustomerGuid, appended raw. Only InterruptedException and ExecutionException are caught,
     * so a NullPointerException from a null Distributor_2 or cheque reaches the caller.
     */
    public static boolean SaveCheque(Context context, Cheque cheque, String di) {
        try {
            ChequePoster task = new ChequePoster();
            task.cheque = cheque;

            String url = GlobalClass.StaticCore.GetEndPointURL() + "SaveCheque?dbName=" + GlobalClass.dbName + "&distributorGuid=" + GlobalClass.Distributor_2.Guid + "&di=" + di + "&CustomerGuid=" + cheque.CustomerGuid;
            return task.execute(url).get();

        } catch (InterruptedException | ExecutionException ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Calls the DeleteCheque operation. There is no response null check, so a null response is
     * reported and leaves isValid false.
     */
    public static boolean DeleteCheck(String guid) {
        boolean isValid = false;
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "DeleteCheque?dbName=" + GlobalClass.dbName + "&guid=" + guid;
            JSONObject json = GetResponseObject(url);
            String _result = json.getString("DeleteChequeResult");
            isValid = _result.equals("true");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return isValid;
    }

    /**
     * Exchange rates for the database. Null on any failure.
     */
    public static JSONArray GetCurrencyExchangeRatesList() {
        try {
            String url = GlobalClass.StaticCore.GetEndPointURL() + "GetCurrencyExchangeRatesList?dbName=" + GlobalClass.dbName;
            JSONObject json = GetResponseObject(url);
            if (json != null)
                return json.getJSONArray("GetCurrencyExchangeRatesListResult");
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);

            ex.printStackTrace();
        }
        return null;
    }

    /**
     * No setup is done before the request starts.
     */
    @Override
    protected void onPreExecute() {

    }

    /**
     * Callers receive the result through get() in GetResponseObject, so this adds nothing beyond
     * the base call.
     */
    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
    }

    /**
     * Uses strings[0] only and ignores any extra arguments. Every failure path ends in null, and
     * the empty catch records nothing.
     */
    @Override
    protected JSONObject doInBackground(String... strings) {
        try {
            // Builds a new client for each request, with 480-second connect, write and read
            // timeouts, so each phase may wait up to eight minutes before failing.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(480, TimeUnit.SECONDS)
                    .writeTimeout(480, TimeUnit.SECONDS)
                    .readTimeout(480, TimeUnit.SECONDS)
                    .build();
            String url = strings[0];

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Response response = httpClient.newCall(request).execute();

            // The body is read before the status check. string() consumes and closes it, so it
            // cannot be read a second time, and error bodies are read and then dropped.
            String str_response = response.body().string();

            // isSuccessful holds for codes 200 to 299, so a 404 or 500 gives null even when its
            // body is valid JSON.
            if (response.isSuccessful()) {
                // new JSONObject throws JSONException when the body is a JSON array or plain text,
                // and the catch below turns that into null.
                JSONObject json = new JSONObject(str_response);
                return json;
            } else {
                return null;
            }
        } catch (Exception ex) {
        }
        return null;
    }
}
