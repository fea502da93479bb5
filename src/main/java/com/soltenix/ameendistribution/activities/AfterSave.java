/*
 * Shows a saved bill, entry or cheque as an image and lets the user print it, share it, close the
 * screen or disconnect the printer. onCreate reads the Guid and PrintOperationTypes extras, after
 * restoring the GlobalClass fields from a saved bundle. onStart loads the record by Guid, renders
 * it to a bitmap, adds a VisitDetail to the current visit for bills and entries, and shows the
 * bitmap through Glide. The menu actions use that bitmap and the number label set while building
 * it. The GlobalClass fields are saved in onSaveInstanceState and read back in both onCreate and
 * onRestoreInstanceState.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.InlizationWindow;
import com.soltenix.ameendistribution.core.PrintOperationTypes;
import com.soltenix.ameendistribution.core.PrintShareControl;
import com.soltenix.ameendistribution.core.TimeCountDown;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.Cheque;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Distributor;
import com.soltenix.ameendistribution.data.Entry;
import com.soltenix.ameendistribution.data.Visit;
import com.soltenix.ameendistribution.data.VisitDetail;
import com.soltenix.ameendistribution.printing.Printing;

import java.util.ArrayList;
import java.util.UUID;

public class AfterSave extends Activity {
    /**
     * Label such as "Invoice#" plus the header number, passed to the print dialog; null until a
     * record loads.
     */
    String number;
    PrintOperationTypes selectedOperation;
    String guid = "";
    /**
     * Stays null when the record is not found, and the print and share actions then do nothing.
     */
    Bitmap bitmap;
    ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_after_save);
        InlizationWindow.IniliazationWindow(this, getActionBar());

        imageView=(ImageView) findViewById(R.id.imageBill);
        // Restores the shared fields before UpdateSetting runs, so that call sees the restored
        // formats and timer; temptypeOfVisit is restored after it.
        if(savedInstanceState != null) {
            GlobalClass.printerModel = (Printing.PrinterModel) savedInstanceState.getSerializable("printerModel");
            GlobalClass.CurrentCustomer = (Customer) savedInstanceState.getSerializable("CurrentCustomer");
            GlobalClass.CurrentVisit=(Visit) savedInstanceState.getSerializable("CurrentVisit");
            GlobalClass.Distributor_2=(Distributor) savedInstanceState.getSerializable("Distributor");
            GlobalClass.QtyDecimalFormat=(GlobalClass.TextDecimalFormat) savedInstanceState.getSerializable("QtyDecimalFormat");
            GlobalClass.PriceDecimalFormat=(GlobalClass.TextDecimalFormat) savedInstanceState.getSerializable("PriceDecimalFormat");
            GlobalClass.timer=(TimeCountDown) savedInstanceState.getSerializable("timer");
            GlobalClass.ShowProductNameOnImage = savedInstanceState.getBoolean("ShowProductNameOnImage");
            GlobalClass.UpdateSetting(this);
            GlobalClass.temptypeOfVisit = savedInstanceState.getString("temptypeOfVisit");
        }
        Intent i = getIntent();
        // Requires the launching intent to carry extras; a null getExtras() throws here.
        guid =  i.getExtras().getString("Guid");
        selectedOperation=(PrintOperationTypes) i.getExtras().getSerializable("PrintOperationTypes");

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The bitmap is rebuilt on every start. A bill or entry adds a VisitDetail to the current
        // visit only once.
        new Printing();
        try{
            // A null selectedOperation throws inside the switch, and that exception is caught and
            // reported below.
            switch (selectedOperation){
                case bill:
                    createBillBitmap();
                    break;
                case entry:
                    createEntryBitmap();
                    break;
                case cheque:
                    createChequeBitmap();
                    break;
            }
            if(bitmap!=null) {
                // thumbnail(0.5f) shows a half-size preview while the full image loads from the
                // bitmap's bytes.
                Glide.with(this)
                        .load(GlobalClass.bitmapToByte(bitmap))
                        .thumbnail(0.5f)
                        .into(imageView);
            }
        }catch (Exception ex){
            // On failure the error is reported and the screen stays open with an empty image.
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys must match the ones read in onCreate and onRestoreInstanceState, or those
        // fields come back null or false.
        savedInstanceState.putSerializable("printerModel",GlobalClass.printerModel);
        savedInstanceState.putSerializable("CurrentCustomer",GlobalClass.CurrentCustomer);
        savedInstanceState.putSerializable("CurrentVisit",GlobalClass.CurrentVisit);
        savedInstanceState.putSerializable("Distributor",GlobalClass.Distributor_2);
        savedInstanceState.putSerializable("QtyDecimalFormat",GlobalClass.QtyDecimalFormat);
        savedInstanceState.putSerializable("PriceDecimalFormat",GlobalClass.PriceDecimalFormat);
        savedInstanceState.putSerializable("timer",GlobalClass.timer);
        savedInstanceState.putBoolean("ShowProductNameOnImage",GlobalClass.ShowProductNameOnImage);
        savedInstanceState.putString("temptypeOfVisit",GlobalClass.temptypeOfVisit);

    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        GlobalClass.printerModel = (Printing.PrinterModel)savedInstanceState.getSerializable("printerModel");
        GlobalClass.CurrentCustomer=(Customer) savedInstanceState.getSerializable("CurrentCustomer");
        GlobalClass.CurrentVisit=(Visit) savedInstanceState.getSerializable("CurrentVisit");
        GlobalClass.Distributor_2=(Distributor) savedInstanceState.getSerializable("Distributor");
        GlobalClass.QtyDecimalFormat=(GlobalClass.TextDecimalFormat) savedInstanceState.getSerializable("QtyDecimalFormat");
        GlobalClass.PriceDecimalFormat=(GlobalClass.TextDecimalFormat) savedInstanceState.getSerializable("PriceDecimalFormat");
        GlobalClass.timer=(TimeCountDown) savedInstanceState.getSerializable("timer");
        GlobalClass.ShowProductNameOnImage=savedInstanceState.getBoolean("ShowProductNameOnImage");
        GlobalClass.temptypeOfVisit=savedInstanceState.getString("temptypeOfVisit");
    }
    @Override
    public void onPause() {
        // Only when the timer feature is on: cancels the shared timer and releases its media
        // player, so nothing keeps playing after the screen leaves.
        if(TimeCountDown.useTimer) {
            if (GlobalClass.timer != null) {
                GlobalClass.timer.cancel();
                GlobalClass.timer = null;
                if (TimeCountDown.mediaPlayer != null)
                    TimeCountDown.mediaPlayer.release();
                TimeCountDown.mediaPlayer = null;
                TimeCountDown.anim = null;
            }
        }
        super.onPause();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids 0 to 3 are the cases handled in onOptionsItemSelected; changing one requires
        // changing the other.
        MenuItem miPrint=menu.add(0,0,0,getResources().getString(R.string.print));
        miPrint.setIcon(R.drawable.ic_menu_print);
        miPrint.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem miShare=menu.add(0,1,1,getResources().getString(R.string.share));
        miShare.setIcon(android.R.drawable.ic_menu_share);
        miShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        MenuItem miClose=menu.add(0,2,2,getResources().getString(R.string.close));
        miClose.setIcon(R.drawable.ic_menu_cancel);
        miClose.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem miPrinter=menu.add(0,3,3,getResources().getString(R.string.printer));
        miPrinter.setIcon(R.drawable.printing_error);
        miPrinter.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }
    // Handle event for system dialog with request code and permission array is received
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 2909 it shares whenever a bitmap exists; grantResults is not read here.
        if(requestCode == 2909){
            if(bitmap != null){
                PrintShareControl.Share(this,bitmap);
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // Prints only when checkPrinter passes and a bitmap was built.
                if(checkPrinter()){
                    if(bitmap != null){
                        PrintShareControl.ShowPrintConfirmationDialog(this,bitmap,number);
                    }
                }
                break;
            case 1:
                if(bitmap != null){
                    PrintShareControl.Share(this,bitmap);
                }
                break;
            case 2:
                this.finish();
                break;
            case 3:
                PrintShareControl.disconnectPrinter();
                break;
        }
        return true;
    }
    private boolean checkPrinter(){
        // With printerModel UNKNOWN both Bluetooth checks are skipped and the method returns true.
        if(GlobalClass.printerModel != Printing.PrinterModel.UNKNOWN && !GlobalClass.StaticCore.IsSupportBluetooth()) {
            Toast.makeText(this,getResources().getString(R.string.bluetooth_not_supported),Toast.LENGTH_SHORT).show();
            return false;
        }
        if(GlobalClass.printerModel != Printing.PrinterModel.UNKNOWN && !GlobalClass.StaticCore.IsBluetoothEnabled()){
            Toast.makeText(this,getResources().getString(R.string.bluetooth_not_enabled),Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    private void createBillBitmap(){
        Bill bill=Bill.Get(this,guid,true);
        if(bill!=null) {
            number= "Invoice#" + bill.Header.Number;
            bitmap= bill.ExportToBitmap(this);
            // Records the visit detail under the loaded header's Guid, not under the guid extra.
            SaveVisitDetails(bill.Header.Guid, VisitDetailType.Bill);
        }
    }
    private void createEntryBitmap(){
        Entry entry=Entry.Get(this,guid);
        if (entry != null) {
            number= "Entry#"+entry.Number;
            bitmap= entry.ExportToBitmap(this);
            SaveVisitDetails(entry.Guid, VisitDetailType.Entry);
        }

    }
    /**
     * Unlike bills and entries, a cheque adds no VisitDetail.
     */
    private void createChequeBitmap(){
        Cheque cheque=Cheque.Get(this,guid);
        if(cheque!=null) {
            number= "Cheque#"+cheque.Number;
            bitmap= cheque.ExportToBitmap(this);
        }
    }
    /**
     * Does nothing without a current visit. Each call adds a new detail with its own random Guid,
     * unless a detail for the same object already exists.
     */
    public void SaveVisitDetails(String guid, VisitDetailType type) {
        try {

            if (GlobalClass.CurrentVisit != null) {
                // Creates the list on first use so the duplicate check and add below always have a
                // list.
                if (GlobalClass.CurrentVisit.Details == null) {
                    GlobalClass.CurrentVisit.Details = new ArrayList<VisitDetail>();
                }
                for (VisitDetail existing : GlobalClass.CurrentVisit.Details) {
                    // A null guid never matches, so each call with a null guid adds another
                    // detail.
                    if (guid != null && guid.equals(existing.ObjectGuid)) {
                        return;
                    }
                }
                VisitDetail d = new VisitDetail();
                d.Guid = UUID.randomUUID().toString();
                d.VisitGuid = GlobalClass.CurrentVisit.Guid;
                d.ObjectGuid = guid;
                d.CustNotes = "";
                d.DistNotes = "";
                d.Flag = 1;

                // Bill is stored as Type 3 and Entry as Type 2; UnSale matches no case, so Type
                // keeps whatever VisitDetail starts with.
                switch (type) {
                    case Bill:
                        d.Type = 3;
                        break;
                    case Entry:
                        d.Type = 2;
                        break;
                }
                GlobalClass.CurrentVisit.Details.add(d);
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
    }
    /**
     * Kinds passed to SaveVisitDetails; only Bill and Entry get a Type code there.
     */
    enum VisitDetailType {
        Bill,
        Entry,
        UnSale
    }
}
