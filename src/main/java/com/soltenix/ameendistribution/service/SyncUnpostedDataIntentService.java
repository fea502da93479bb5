/*
 * Uploads locally stored records that have not yet reached the server, one kind at a time, and
 * marks each uploaded record as synced in the local database. SyncUnpostedData does the work: it
 * reloads preferences into GlobalClass statics through UpdateSetting, then goes through customers,
 * visits, promotion budgets, entries, cheques, bills, shelve shares, questionnaire answers and
 * customer stock items, and finally retries stored locations. Bills first push their serial
 * numbers with SendSerialNumber and roll them back with RemoveSerialNumber when the invoice is
 * refused. Error dialogs appear only when an Activity is passed in. Run as a service,
 * onHandleIntent books its own next run through AlarmManager, so the upload repeats until a run
 * starts with WorkOnline false.
 */
package com.soltenix.ameendistribution.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.DeviceUuidFactory;
import com.soltenix.ameendistribution.core.GPSTracker;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.ReadMoreTextView;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.Cheque;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.CustomerStockItem;
import com.soltenix.ameendistribution.data.Distributor;
import com.soltenix.ameendistribution.data.Entry;
import com.soltenix.ameendistribution.data.LocationData;
import com.soltenix.ameendistribution.data.PromotionsBudget;
import com.soltenix.ameendistribution.data.QuestionnaireQuestionAnswer;
import com.soltenix.ameendistribution.data.ResponseResult;
import com.soltenix.ameendistribution.data.SN_serialNumber;
import com.soltenix.ameendistribution.data.ShelveShare;
import com.soltenix.ameendistribution.data.Visit;
import com.soltenix.ameendistribution.enums.ResultSerialNumber;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class SyncUnpostedDataIntentService extends IntentService {


    /**
     * The name passed to super is the name of the worker thread that IntentService runs
     * onHandleIntent on.
     */
    public SyncUnpostedDataIntentService() {
        super("SyncUnpostedDataIntentService");

    }

    /**
     * Returns true only when every stage has finished; the first server refusal or exception in
     * any stage before the location retry returns false. Records a stage has already marked synced
     * stay marked, and later stages wait for the next call. Runs network calls on the calling
     * thread, so it must not be called from the UI thread. activity may be null, in which case no
     * dialogs are shown.
     */
    public static boolean SyncUnpostedData(Context context, final Activity activity) {
        // Stays blank if reading the device id fails, and that blank value is then sent with
        // invoices and stock items.
        String uniqueId = "";

        // Reloads the settings first so this run uses the current hosts, flags and distributor
        // even when started by the alarm.
        UpdateSetting(context);

        try {
            uniqueId = new com.soltenix.ameendistribution.core.DeviceUuidFactory(activity).getDeviceUuid().toString();
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        //send my location to server (and add it in local database if don't send to server).
        try {
            // Failures in this block are ignored, so a location problem never stops the data
            // upload below.
            if (GlobalClass.SendMyLocationToServer) {
                GPSTracker gpsTracker = new GPSTracker(context);
                LocationData locationData = new LocationData(uniqueId.toUpperCase(), GlobalClass.Distributor_2.Guid, gpsTracker.getLatitude(), gpsTracker.getLongitude(), GlobalClass.ConvertInArabicNumberFormat(new Date())
                        , false);
                // A location the server refuses is kept locally and retried by the last block of
                // this method, which in the same run picks up the row just saved.
                if (!DistributionServiceClient.SaveLocation(locationData)) {
                    locationData.SaveInDatabase(context);
                }
            }
        } catch (Exception ex) {

        }

        try {
            ArrayList<Customer> mCustomersList = Customer.GetCustomersListForSync(context, "", "");
            if (mCustomersList != null && mCustomersList.size() > 0) {
                for (int i = 0; i < mCustomersList.size(); i++) {
                    Customer customer = mCustomersList.get(i);
                    // Customers are uploaded before visits, bills and other records, and one
                    // refused customer ends the whole sync.
                    if (!DistributionServiceClient.SaveCustomer(customer)) return false;
                    customer.Synced = true;
                    customer.Update(context);
                }
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return false;
        }

        try {
            // The true argument is passed through to Visit.GetVisitsList; visits already marked
            // synced are not skipped again in this loop.
            ArrayList<Visit> visits = Visit.GetVisitsList(context, true);

            if (visits != null && visits.size() > 0) {

                for (Visit visit : visits) {
                    // Visits that have not finished yet are left for a later run.
                    if (visit.FinishTime == null || visit.FinishTime.toString().equals("")) continue;
                    boolean ok = false;
                    ok = DistributionServiceClient.SaveVisit(visit);
                    if (ok) {
                        if (visit.Details != null) {
                            for (int x = 0; x < visit.Details.size(); x++) {
                                // Each detail row is sent and saved locally in turn, and the loop
                                // stops at the first one that fails either step.
                                ok = DistributionServiceClient.SaveVisitDetails(visit.Details.get(x));
                                visit.Details.get(x).Synced = true;
                                ok = ok && visit.Details.get(x).Update(context);
                                if (!ok) break;
                            }
                        }
                        // The visit itself is marked synced only after all its details went
                        // through.
                        if (!ok) return false;
                        visit.Synced = true;
                        visit.Update(context);
                    } else return false;

                }
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return false;
        }

        try {
            ArrayList<PromotionsBudget> promotionsBudgets = PromotionsBudget.GetListProBudget(context, true);

            if (promotionsBudgets != null && promotionsBudgets.size() > 0) {

                for (PromotionsBudget budget : promotionsBudgets) {
                    // Budgets already flagged IS_Syn are skipped, so a list holding only synced
                    // budgets makes no calls.
                    if (!budget.IS_Syn) {
                        boolean ok = false;
                        ok = DistributionServiceClient.SavePromotionsBudgets(budget);
                        if (ok) {
                            budget.IS_Syn = true;
                            budget.UpdateNewValue(context);
                        } else return false;
                    }
                }
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return false;
        }

        //region Enteries
        try {
            ArrayList<Entry> entries = Entry.GetEntriesList(context);
            if (entries != null && entries.size() > 0) {
                for (int i = 0; i < entries.size(); i++) {

                    Entry entry = entries.get(i);
                    if (!entry.IsSync) {
                        boolean ok = DistributionServiceClient.SaveEntry(entries.get(i));
                        if (!ok) return false;
                        entry.IsSync = true;
                        entry.Update(context);
                    }
                }
                // Called whenever the entry list is non-empty, even if every entry was already
                // synced and nothing was sent in this run.
                DistributionServiceClient.GenerateEntries();
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return false;
        }
//endregion
        try {
            ArrayList<Cheque> cheques = Cheque.GetChequesList(context);
            if (cheques != null && cheques.size() > 0) {
                for (int i = 0; i < cheques.size(); i++) {
                    Cheque cheque = cheques.get(i);
                    if (!cheque.IsSync) {
                        // A fresh device id is read for every cheque instead of reusing uniqueId.
                        boolean ok = DistributionServiceClient.SaveCheque(context, cheques.get(i), new com.soltenix.ameendistribution.core.DeviceUuidFactory(activity).getDeviceUuid().toString());
                        if (!ok) return false;
                        cheque.IsSync = true;
                        cheque.Update(context);
                    }
                }
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return false;
        }

        try {
            // ok and responseResults are shared across the loop, so one refused bill does not stop
            // later bills from being sent.
            ArrayList<Bill> bills = Bill.GetBillsList(context, true);
            if (bills != null && bills.size() > 0) {
                boolean ok = true;
                JSONObject jsonObject = null;
                ArrayList<ResponseResult> responseResults = new ArrayList<>();
                for (Bill bill : bills) {

                    // Serial numbers must reach the server before the invoice; if that fails the
                    // whole sync stops at once, without a result entry for this bill.
                    ok = SendSerialNumber(bill.Items, activity);

                    if (ok) {
                        // SaveInvoice returns the server's JSON reply, which Gson maps onto
                        // ResponseResult.
                        jsonObject = DistributionServiceClient.SaveInvoice(context, bill, uniqueId);
                        ResponseResult responseResult = null;
                        if (jsonObject != null) {

                            Gson gson = new Gson();
                            responseResult = gson.fromJson(jsonObject.toString(), new TypeToken<ResponseResult>() {
                            }.getType());
                        }
                        // The server's Name field holds the bill number it assigned; a non-numeric
                        // value throws, which ends the sync with false.
                        if (responseResult != null && responseResult.ISsuccess) {
                            bill.Header.IsSync = true;
                            bill.Header.Bill_Number = Integer.parseInt(responseResult.Name);
                            bill.Header.Update(context);
                        } else {
                            // On a refused or missing reply the bill's serial numbers are removed
                            // again on the server so they can be resent with the bill later.
                            RemoveSerialNumber(bill.Items, context);
                            ok = false;
                            // A null reply gets a substitute result carrying the bill's Guid and
                            // Number, so it still appears in the error list.
                            if (responseResult == null)
                                responseResult = new ResponseResult(false, " JsonObject Is Null ", bill.Header.Guid, bill.Header.Number + "");
                            responseResults.add(responseResult);
                        }
                    } else {
                        return false;
                    }
                }
                // Any refused bill makes this stage return false after all bills have been tried,
                // so the later stages wait for the next run.
                if (responseResults.size() > 0) {
                    String msg = ResponseResult.GetResultMsg(responseResults);
                    String result = ResponseResult.GetResult(responseResults);
                    String moreMessage = context.getString(R.string.bill_syn) + " " + msg;
                    // Without an Activity, such as in a run started by the alarm, the errors are
                    // not shown.
                    if (activity != null)
                        ShowDialogError(activity, moreMessage, result);
                    return false;
                }


            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return false;
        }
        try {
            // Shelve shares, questionnaire answers and stock items each follow the same pattern:
            // send only unsynced rows, mark and save each one after the server accepts it, and
            // stop the sync at the first refusal.
            ArrayList<ShelveShare> shelveShares = ShelveShare.GetAllShelveShareList(context);
            if (shelveShares != null && shelveShares.size() > 0) {
                for (int i = 0; i < shelveShares.size(); i++) {
                    ShelveShare shelveShare = shelveShares.get(i);
                    if (!shelveShare.Synced) {
                        boolean ok = DistributionServiceClient.SaveShelveShare(shelveShares.get(i));
                        if (!ok) return false;
                        shelveShare.Synced = true;
                        shelveShare.Update(context);
                    }
                }
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return false;
        }


        try {
            ArrayList<QuestionnaireQuestionAnswer> qQuestionAnswers = QuestionnaireQuestionAnswer.GetList(context);
            if (qQuestionAnswers != null && qQuestionAnswers.size() > 0) {
                for (int i = 0; i < qQuestionAnswers.size(); i++) {
                    QuestionnaireQuestionAnswer questionAnswer = qQuestionAnswers.get(i);
                    if (!questionAnswer.Synced) {
                        boolean ok = DistributionServiceClient.SaveQuestionnaireQuestionAnswer(qQuestionAnswers.get(i));
                        if (!ok) return false;
                        questionAnswer.Synced = true;
                        questionAnswer.Update(context);
                    }
                }
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return false;
        }

        try {
            ArrayList<CustomerStockItem> arrayList = CustomerStockItem.GetList(context);
            if (arrayList != null && arrayList.size() > 0) {
                for (int i = 0; i < arrayList.size(); i++) {
                    CustomerStockItem customerStockItem = arrayList.get(i);
                    if (arrayList.get(i).IsSync == false) {
                        // Stock items carry the device id, which may be blank if it could not be
                        // read above.
                        boolean ok = DistributionServiceClient.SaveCustomerStockItem(arrayList.get(i), uniqueId);
                        if (!ok) return false;
                        arrayList.get(i).IsSync = true;
                        customerStockItem.Update(context);
                    }
                }
            }

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return false;
        }
        //send location to server.
        try {
            // Stored locations are retried last; a refused one stays stored for the next run and
            // does not change the result.
            ArrayList<LocationData> listLocations = LocationData.GetLocationList(context);
            if (listLocations != null && listLocations.size() > 0) {
                for (int i = 0; i < listLocations.size(); i++) {
                    LocationData locationData = listLocations.get(i);
                    boolean ok = DistributionServiceClient.SaveLocation(locationData);
                    if (ok)
                        locationData.Delete(context, locationData.getGuid());
                }
            }
            // Reaching this point means every earlier stage succeeded.
            return true;

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return false;

        }
    }

    /**
     * Undoes the serial-number upload for a bill's items: every serial number found for an item is
     * sent for removal, whether or not it is flagged synced. Each one the server removes is
     * flagged unsynced locally, so SendSerialNumber sends it again next time. Failures are
     * reported, not thrown.
     */
    private static void RemoveSerialNumber(ArrayList<BillItem> items, Context context) {
        try {
            for (BillItem billItem : items) {
                ArrayList<SN_serialNumber> sn_serialNumbers = SN_serialNumber.GetSerialNOByBillGuid(context, billItem.Guid);
                if (sn_serialNumbers != null && sn_serialNumbers.size() > 0) {
                    for (SN_serialNumber serialNumber : sn_serialNumbers) {
                        // A serial number the server did not remove keeps its local flag.
                        if (DistributionServiceClient.RemoveSerialNumber(serialNumber)) {
                            serialNumber._IsSync = false;
                            serialNumber.Update(context);
                        }
                    }

                }
            }

        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }

    /**
     * Sends each unsynced serial number of the given items and returns false at the first one not
     * accepted, leaving the rest for a later run. Serial numbers sent before that point stay
     * flagged synced. activity also serves as the Context for database access.
     */
    private static boolean SendSerialNumber(ArrayList<BillItem> items, Activity activity) {

        for (BillItem billItem : items) {
            try {
                // Serial numbers are looked up by each item's Guid.
                ArrayList<SN_serialNumber> sn_serialNumbers = SN_serialNumber.GetSerialNOByBillGuid(activity, billItem.Guid);
                if (sn_serialNumbers != null && sn_serialNumbers.size() > 0) {
                    for (SN_serialNumber serialNumber : sn_serialNumbers) {
                        if (!serialNumber._IsSync) {
                            // The server returns an int that is compared with ordinals of
                            // ResultSerialNumber, so the order of that enum's constants must match
                            // the codes the server sends.
                            int resultSerialNumber = DistributionServiceClient.SaveSerialNumber(serialNumber);
                            if (resultSerialNumber == ResultSerialNumber.Operation_Successful.ordinal()) {
                                serialNumber._IsSync = true;
                                serialNumber.Update(activity);
                            } else if (resultSerialNumber == ResultSerialNumber.SerialExist.ordinal()) {
                                // A serial number already known to the server gets its own error
                                // message for the user; any other code fails quietly.
                                if (activity != null) {
                                    try {
                                        String msg = serialNumber.GetErrorMessage(activity);
                                        ShowDialogError(activity, msg);
                                    } catch (Exception ex) {
                                        GlobalClass.StaticCore.SendRepotEx(ex);
                                    }
                                }
                                return false;
                            } else {
                                return false;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                GlobalClass.StaticCore.SendRepotEx(ex);
                return false;
            }

        }
        return true;
    }

    /**
     * Shows a non-cancelable error dialog with a single OK button that closes it.
     */
    private static void ShowDialogError(final Activity activity, final String message) {
        // Sync runs on a worker thread, so the dialog is built and shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new MaterialDialog.Builder(activity).content(message)
                        .title(activity.getResources().getString(R.string.error2))
                        .positiveText(R.string.ok)
                        .cancelable(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

    }


    private static void ShowDialogError(final Activity activity, final ArrayList<ResponseResult> responseResults) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                String msg = ResponseResult.GetResultMsg(responseResults);
                String result = ResponseResult.GetResult(responseResults);
                String moreMessage = activity.getString(R.string.bill_syn) + " (" + msg + ")";

                builder.setTitle(R.string.error2);
                builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setIcon(android.R.drawable.stat_notify_error);

                builder.setView(ReadMoreTextView.CreateReadMore(activity, moreMessage, result));
                builder.create().show();
            }
        });

    }


    /**
     * Shows an error dialog whose body is a ReadMoreTextView with msg as the visible text and
     * detailsMsg as the expandable detail, closed by the neutral Close button.
     */
    private static void ShowDialogError(final Activity activity, final String msg, final String detailsMsg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setTitle(R.string.error2);
                builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setIcon(android.R.drawable.stat_notify_error);

                builder.setView(ReadMoreTextView.CreateReadMore(activity, msg, detailsMsg));
                builder.create().show();
            }
        });

    }

    /**
     * Alarm-started entry point, run on IntentService's worker thread, one intent at a time.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // WorkOnline still holds the value loaded by the last UpdateSetting call, because this
        // check runs before SyncUnpostedData reloads it. Returning here also skips booking the
        // next run, so the repeating chain ends.
        if (!GlobalClass.WorkOnline) return;

        try {
            // The next run is booked before syncing, so the chain goes on even when this sync
            // throws or returns false.
            ScheduleNextExecution();
            // A null Activity means no dialogs are shown during background runs.
            SyncUnpostedData(this, null);
        } catch (Exception ex) {
        }


    }

    /**
     * Books a one-shot alarm that starts this service again after GlobalClass.PostingDataDelay
     * milliseconds; with a delay of 60000 the next run starts one minute from now.
     */
    private void ScheduleNextExecution() {
        try {
            Intent service = new Intent(this, this.getClass());
            // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each call,
            // so the alarm for it is replaced, not added.
            PendingIntent pending = PendingIntent.getService(this, 0, service, PendingIntent.FLAG_UPDATE_CURRENT);
            long next = System.currentTimeMillis() + GlobalClass.PostingDataDelay;
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // RTC uses wall-clock time and does not wake a sleeping device; the alarm fires when
            // the device next wakes.
            alarmManager.set(AlarmManager.RTC, next, pending);
        } catch (Exception ex) {
        }

    }

    /**
     * Copies the stored preferences into GlobalClass statics, with default values for keys not yet
     * set.
     */
    private static void UpdateSetting(Context context) {
        GlobalClass.SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        GlobalClass.localHost = GlobalClass.SharedPreferences.getString("localHost", "");
        GlobalClass.staticHost = GlobalClass.SharedPreferences.getString("staticHost", "");
        GlobalClass.dnsHost = GlobalClass.SharedPreferences.getString("dnsHost", "");
        GlobalClass.deviceName = GlobalClass.SharedPreferences.getString("DistributorDeviceName", "");
        GlobalClass.dbName = GlobalClass.SharedPreferences.getString("DbName", "Select database name...");
        GlobalClass.CustomCompanyName = GlobalClass.SharedPreferences.getString("custom_company_name", "Al Ameen Distribution");
        GlobalClass.WorkOnline = GlobalClass.SharedPreferences.getBoolean("work_online", false);

        GlobalClass.Show_Indian_Numbers = GlobalClass.SharedPreferences.getBoolean("show_indian_number", false);
        GlobalClass.SendMyLocationToServer = GlobalClass.SharedPreferences.getBoolean("send_my_location_to_server", false);
        // numbers_format is stored as a string index into LocalNumbersFormat; "0" selects the
        // first constant, and a non-numeric or out-of-range value throws out of this method and
        // therefore out of SyncUnpostedData.
        GlobalClass.localNumbersFormat = GlobalClass.LocalNumbersFormat.values()[Integer.parseInt(GlobalClass.SharedPreferences.getString("numbers_format", "0"))];

        GlobalClass.initFormats(context);

        Distributor distributor = Distributor.Get(context);

        // Distributor_2 keeps its earlier value when no distributor is stored locally.
        if (distributor != null)
            GlobalClass.Distributor_2 = distributor;
    }
}
