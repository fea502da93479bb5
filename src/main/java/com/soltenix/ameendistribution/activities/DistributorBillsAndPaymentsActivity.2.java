package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.DistributorBills;
import com.soltenix.ameendistribution.data.DistributorCheque;
import com.soltenix.ameendistribution.data.DistributorEntries;
import com.soltenix.ameendistribution.printing.Printing;
import com.soltenix.ameendistribution.views.NumberPad;
import java.util.ArrayList;
import java.util.Date;

/**
 * Shows a distributor's output bills, input bills, payments and cheques as four pager tabs (0 to
 * 3). The options menu prints, shares, syncs, closes, disconnects the printer and filters by date.
 */
public class DistributorBillsAndPaymentsActivity extends FragmentActivity {

    /**
     * Holds the same tab order as the pager: 0 output bills, 1 input bills, 2 payments, 3 cheques.
     * Printing and sharing pick their content from it.
     */
    private int tabSelectedIndex;
    public ArrayList<DistributorBills> distBillsOutput;
    public ArrayList<DistributorBills> distBillsInput;
    public ArrayList<DistributorEntries> distEntries;
    public ArrayList<DistributorCheque> distCheques;
    public String customerGuid;
    public ViewPager viewPager;
    TextView txtFrom ;
    TextView txtTo;
    Date fromDate;
    Date toDate;
    String f_selectedDate;
    //-----------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu item ids 0 to 5 map to print, share, sync, close, printer disconnect and date
        // filter. The method returns false for every item.
        switch (item.getItemId()) {
             case 0:
                 // The Bluetooth checks run only when a printer model is known. With UNKNOWN, the
                 // confirmation opens without them.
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
                iSAvailableStartSync();
                break;
            case 3:
                finish();
                break;
            case 4:
                try {
                    // The shared reference is cleared only after disconnect returns. A failure is
                    // reported and the reference is left as it was.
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
                    FilterByDate();
                } catch (Exception ex) {
                    // Errors while building the filter dialog are shown to the user instead of
                    // closing the screen.
                    Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return false;
    }
    //-----------------------------------------------------------
    private void FilterByDate() {
        setCurrentDateOnView();
        // Both dates are reset on every open, so Apply needs both picked again in this dialog.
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
        Button button ;
        Button button1 ;
        button = (Button) view.findViewById(R.id.btnFrom);
        button1 = (Button) view.findViewById(R.id.btnTo);
        buttonApply = (Button) view.findViewById(R.id.btnfilter);
        txtFrom = (TextView) view.findViewById(R.id.txtFrom);
        txtTo = (TextView) view.findViewById(R.id.txtTo);

        //set to-date button listener
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.startAnimation(AnimationUtils.loadAnimation(
                        DistributorBillsAndPaymentsActivity.this, R.anim.image_click));
                // Dialog id 1 belongs to the to-date button. The from-date button uses id 0.
                showDialog(1);

            }
        });
        //set from-date button listener
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.startAnimation(AnimationUtils.loadAnimation(
                        DistributorBillsAndPaymentsActivity.this, R.anim.image_click));
                showDialog(0);
            }
        });
        // The dialog is shown before the Apply listener is wired, because that listener captures d
        // to dismiss it.
        final AlertDialog d =  builder.show();
        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(DistributorBillsAndPaymentsActivity.this, R.anim.image_click));

                // The range is inclusive and a single day is allowed. If a date is missing or
                // to-date is before from-date, the dialog just closes and no list is refilled.
                if (toDate != null && fromDate != null &&
                        (toDate.after(fromDate) || toDate.compareTo(fromDate)==0)) {

                    int pageSelected = viewPager.getCurrentItem();
                    // The adapter returns the fragment at the current page. Each cast below
                    // depends on page 0 to 3 holding the matching fragment type.
                    Fragment fragment = (Fragment)viewPager.getAdapter().instantiateItem(viewPager, pageSelected);
                    if(pageSelected == 0) { // if selected tab is distributor output bills
                        DistributorBillsFragment distributorBillsFragment = (DistributorBillsFragment) fragment;
                        // The fragment's root view is stored before filling, so the list is filled
                        // in this view.
                        distributorBillsFragment.distributorBillDetailsFragment = fragment.getView();
                        distributorBillsFragment.FillDistributorBillsListView
                            (DistributorBillsAndPaymentsActivity.this, customerGuid, fromDate, toDate);
                    }
                    else if(pageSelected == 1) { // if selected tab is distributor input bills
                        DistributorInBillsFragment distributorBillsFragment = (DistributorInBillsFragment) fragment;
                        distributorBillsFragment.distributorBillDetailsFragment = fragment.getView();
                        distributorBillsFragment.FillDistributorBillsListView
                            (DistributorBillsAndPaymentsActivity.this, customerGuid, fromDate, toDate);

                    }
                    else if(pageSelected == 2) { // if selected tab is distributor payments
                        DistributorPaymentsFragment distributorPayementsFragment = (DistributorPaymentsFragment) fragment;
                        distributorPayementsFragment.distributorEntrysDetailsFragment= fragment.getView();
                        distributorPayementsFragment.FillDistributorEntrysListView
                                (DistributorBillsAndPaymentsActivity.this, customerGuid, fromDate, toDate);
                    }
                    else if(pageSelected == 3) { // if selected tab is distributor cheques
                        DistributorChequesFragment distributorPayementsFragment = (DistributorChequesFragment) fragment;
                        distributorPayementsFragment.distributorChequesDetailsFragment= fragment.getView();
                        distributorPayementsFragment.FillDistributorChequesListView
                                (DistributorBillsAndPaymentsActivity.this, customerGuid, fromDate, toDate);
                    }

                }

                if (d != null && d.isShowing())
                    d.dismiss();
            }
        });

    }

    /**
     * Inclusive on both ends. With minDate Jan 1 and maxDate Jan 31, both Jan 1 and Jan 31 return
     * true. A null argument throws, because Date.compareTo dereferences it.
     */
    static boolean BetweenTwoDates(Date date, Date minDate, Date maxDate) {
        if (date.compareTo(minDate) > 0 && date.compareTo(maxDate) < 0)
            return true;
        return date.compareTo(minDate) == 0 || date.compareTo(maxDate) == 0;
    }
    //------------------- ShowPrintConfirmationDialog
    private void ShowPrintConfirmationDialog() {

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(getResources().getString(R.string.confirm));
        b.setMessage(getResources().getString(R.string.print_confirmation));
        b.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                // Nothing is printed when the selected tab's list is empty. The dialog then just
                // closes.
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
        // The soft keyboard is requested visible when this dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }
    //------------------- Show_Dialog
    private void Show_Dialog() {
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
                            // With no Distributor_2, or an empty UploadPassword, the sync starts
                            // with no password prompt.
                            if (GlobalClass.Distributor_2 != null)
                            {
                                if (GlobalClass.Distributor_2.UploadPassword.equals("")) {
                                    startSyncUnpostedData();
                                } else {
                                    new NumberPad(DistributorBillsAndPaymentsActivity.this).show(DistributorBillsAndPaymentsActivity.this, getResources().getString(R.string.enter_password), NumberPad.HIDE_INPUT, new NumberPad.numbPadInterface() {
                                        @Override
                                        public String numPadInputValue(String value) {
                                            // The typed value must equal the stored password
                                            // exactly. Any mismatch only shows a toast, and no
                                            // sync starts.
                                            if (value.equals(GlobalClass.Distributor_2.UploadPassword)) {
                                                startSyncUnpostedData();
                                            } else {
                                                Toast.makeText(DistributorBillsAndPaymentsActivity.this, getResources().getString(R.string.incorrect_password), Toast.LENGTH_SHORT).show();
                                            }
                                            // The number pad result is not used, so null is
                                            // returned in both callbacks.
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
                        // Full sync uses the same password gate as posting unposted data.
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
                    // Exceptions are reported and logged, and the chooser is still dismissed
                    // below.
                    GlobalClass.StaticCore.SendRepotEx(ex);
                    ex.printStackTrace();
                }
                // The list dialog closes right away in every case. The number pad, when shown,
                // stays open on its own.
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
    //-----  Share()
    private void Share() {
        try {
            Bitmap screenshot;
            // Only tabs 0 and 1 have their own export. Every other tab, including cheques at 3,
            // exports payments.
            if (tabSelectedIndex == 0) // if selected tab is distributor output bills
                screenshot = ExportBillToBitmap();
            else if (tabSelectedIndex == 1) // if selected tab is distributor input bills
                screenshot = ExportInBillToBitmap();
            else  // any other tab exports the payments
                screenshot = ExportPaymentsToBitmap();
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            Uri uri = GlobalClass.StaticCore.getImageUri(DistributorBillsAndPaymentsActivity.this, screenshot);
            // A null Uri ends the share silently, with no chooser and no message.
            if (uri != null) {
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/*");

                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_by)));
            }
        } catch (Exception ex) {
            // Export or share failures are reported and their message is shown as a long toast.
            GlobalClass.StaticCore.SendRepotEx(ex);
            Toast.makeText(DistributorBillsAndPaymentsActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
