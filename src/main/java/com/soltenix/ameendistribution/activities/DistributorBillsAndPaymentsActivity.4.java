package com.soltenix.ameendistribution.activities;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.DistributorCheque;
import com.soltenix.ameendistribution.data.DistributorEntries;
import com.soltenix.ameendistribution.printing.Printing;
import com.soltenix.ameendistribution.service.SyncUnpostedDataIntentService;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Hosts a ViewPager whose pages, in order, are bills, in-bills, payments and cheques. The refresh
 * after syncing relies on that page order.
 */
public class DistributorBillsAndPaymentsActivity extends FragmentActivity {


    public String customerGuid;
    public ViewPager viewPager;

    /**
     * Syncing runs on a worker thread so the UI stays responsive behind the progress dialog. Only
     * the page being shown is reloaded afterwards.
     */
    void startSyncUnpostedData() {
        final ProgressDialog progress = ProgressDialog.show(this, getResources().getString(R.string.please_wait), getString(R.string.now_syncing), true);
        new Thread(new Runnable() {
            public void run() {
                try {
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
                            int PageNumber = viewPager.getCurrentItem();
                            // Each index is cast to a fixed fragment type. Reordering the
                            // adapter's pages without changing these branches throws
                            // ClassCastException.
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
                    // The reload above is only posted to the UI thread, so this dismiss can happen
                    // before the list has been refilled.
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Exception e) {
                    // Any failure is reported and swallowed. The caller gets no result either way.
                    GlobalClass.StaticCore.SendRepotEx(e);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // Keeps the entries or cheques whose date lies between the two given dates
    static <T> ArrayList<T> GetObjectFilterByDate(ArrayList<T> object, Date from, Date to) {
        ArrayList<T> customers = new ArrayList<>();

        // The element type is taken from the first item only, so an empty list throws
        // IndexOutOfBoundsException. A list mixing types fails on the cast.
        if (DistributorEntries.class.isInstance(object.get(0))) {
            for (T customer : object) {
                DistributorEntries distributorEntries = ((DistributorEntries) customer);
                if (BetweenTwoDates(GlobalClass.StaticCore.StringToDate(distributorEntries.Date, "yyyy-MM-dd"), from, to))
                    customers.add(customer);
            }
        } else if (DistributorCheque.class.isInstance(object.get(0))) {
            for (T customer : object) {
                DistributorCheque cheque = ((DistributorCheque) customer);
                // Dates are parsed as "yyyy-MM-dd". Whether the ends of the range count is decided
                // by BetweenTwoDates.
                if (BetweenTwoDates(GlobalClass.StaticCore.StringToDate(cheque.Date, "yyyy-MM-dd"), from, to))
                    customers.add(customer);
            }

        }
        // Lists of any other element type come back empty.
        return customers;
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // A null customerGuid throws here and is reported by the catch below. An empty one
            // means no customer, so no timer is started.
            if (!customerGuid.equals("")) {
                Customer customer = Customer.Get(this, this.customerGuid);
                if (customer != null) {
                    ((TextView) findViewById(R.id.tvCustomerName)).setText(customer.Name);
                }

                if (TimeCountDown.useTimer) {
                    // The timer is shared through GlobalClass and is only built when onPause has
                    // cleared it. It ticks every 1000 ms.
                    if (GlobalClass.timer == null) {
                        GlobalClass.timer = new TimeCountDown(TimeCountDown.startTime, 1000L, (TextView) (findViewById(R.id.tvTimer)));
                        TimeCountDown.mediaPlayer = MediaPlayer.create(this, R.raw.beep);
                        // Both alpha values are 1.0, so this animation leaves the view fully
                        // opaque.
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

    @Override
    public void onPause() {
        // The timer is cancelled and dropped, so the next onResume builds a new one starting again
        // from TimeCountDown.startTime.
        if (TimeCountDown.useTimer && GlobalClass.timer != null) {
            GlobalClass.timer.cancel();
            GlobalClass.timer = null;
            TimeCountDown.mediaPlayer = null;
            TimeCountDown.anim = null;
        }
        super.onPause();
    }

    public void PrintBills() {
        Printing printing = new Printing();
        // The job name is "MyBills#" followed by the date from convertToHindi. PrintInBills uses
        // the same prefix.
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
}
