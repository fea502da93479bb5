/*
 * Attaches serial numbers to a bill item before it is added to the current bill, and keeps the
 * serial tables in step when bills are saved or edited. UsingSerialNumber is the entry point: it
 * first undoes any serials the item already held (UpdateModify), then loads candidate serials,
 * from the serial table for output bills or from the customer's return records for input bills.
 * Depending on the product's flags and how many serials are available, it then adds the item
 * directly, shows an error, asks whether to enter serials, or opens a checklist or typed-entry
 * dialog. Chosen serials are recorded per material as "&&"-joined strings in BillActivity's maps
 * before the item goes through AddBillItemToList. The remaining static methods write
 * SN_serialNumber, SerialNumber and SerialNumberReturn rows for a saved item, or reverse them.
 */
package com.soltenix.ameendistribution.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.soltenix.ameendistribution.AddProduct.AddProductActivity;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.adapters.EditTextListDialogAdapter;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.SN_serialNumber;
import com.soltenix.ameendistribution.data.SerialNumber;
import com.soltenix.ameendistribution.data.SerialNumberReturn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Holds only static members; the adapter field below is shared by every edit-text dialog opened
 * through this class.
 */
public class OperationSerialNumber {
    /**
     * Request code given to each EditTextListDialogAdapter built here.
     */
    public static final int SCANNER_REQUEST_CODE = 1001;
    /**
     * Adapter of the most recently opened edit-text dialog; that dialog's OK handler reads the
     * typed entries back through this field, so opening another dialog replaces it.
     */
    public static EditTextListDialogAdapter adapter;

    /**
     * Undoes the serials held by the bill item at Index so they can be entered again. Their
     * entries leave the OldSerialNumber map, each serial's state is set to 1 on output bills and 0
     * otherwise (the opposite of what UpdateQtySerialNumberOrSaveSerial sets on save), its
     * SN_serialNumber and SerialNumberReturn rows are deleted, and the item's list is emptied. An
     * Index below 0 does nothing.
     */
    public static void UpdateModify(Context context, int Index, BillType selectBillType){
        if(Index>-1){
            // Must run before the list is replaced at the end, because it reads the item's current
            // serials to strip them from the map.
            UpdateHASHMapSerialNumber(GlobalClass.CurrentBill.Items.get(Index));

            ArrayList<SerialNumber> serialNumbers = GlobalClass.CurrentBill.Items.get(Index).serialNumbers;
            if (serialNumbers != null) {
                if (serialNumbers.size() > 0) {

                    for (SerialNumber serialNumber : serialNumbers) {
                        // Each serial is handled in its own try, so a failure is reported and the
                        // loop goes on with the next serial.
                        try {
                            if (selectBillType.bIsOutput) {
                                serialNumber.UpdateState(context, 1);
                            }
                            else {
                                serialNumber.UpdateState(context, 0);
                            }
                            // Delete sn Serial NuMBER
                            SN_serialNumber.DeleteBySerialSN_BySN(context, serialNumber.getSerialNo());
                            SerialNumberReturn.Delete(context, serialNumber.getGuid());

                        }
                        catch (Exception e)
                        {
                            GlobalClass.StaticCore.SendRepotEx(e);
                         }
                    }

                }
                // Reached only when the list was non-null; an empty list is also swapped for a new
                // one.
                GlobalClass.CurrentBill.Items.get(Index).serialNumbers = new ArrayList<>();
            }
        }
    }
    /**
     * Entry point for adding billItem to the current bill. Index names an existing item whose
     * serials are undone first; index, source, ProNumber and isNewBill are passed through
     * unchanged to AddBillItemToList. Products with SNFlag 0 skip everything else, and bill types
     * that are neither output nor input only get the UpdateModify step.
     */
    public static void UsingSerialNumber(Activity activity, int Index, BillType selectBillType , BillItem billItem, int index,
                                         int source, int ProNumber, boolean isNewBill) {

        if(billItem.ItemProduct.SNFlag==0) { // product has no serial numbers
            AddBillItemToList(activity, billItem, index, source, ProNumber, isNewBill);
            return;
        }
        // Clears the previous serials from the map and state tables before the available list is
        // loaded.
        UpdateModify(activity,Index,selectBillType);

        // الشاشة الاساسية لدى الفاتورة
        if (selectBillType.bIsOutput) {
            // Availability is enforced only when the product forces serials on input or the global
            // switch is on; otherwise any number of serials, even none, may be chosen.
            boolean CheckSerial=false;
            if (billItem.ItemProduct.ForceInSN==1 || GlobalClass.CheckSerialNumber==true ) {
                CheckSerial=true;
            }

            // get available serial number from db
            ArrayList<SerialNumber> tempSerialNumber = SerialNumber.GetSerialNumberByProduct(activity,
                    billItem.ItemProduct.MaterialGuid);

            ArrayList<SerialNumber> SerialNumbers = OperationSerialNumberController.FilterSerialNumber(tempSerialNumber,
                    billItem.ItemProduct.MaterialGuid);


            if (billItem.ItemProduct.ForceOutSN == 1) { // إلزامي
                // Mandatory case: with checking on, no available serial means the item cannot be
                // added at all.
                if (SerialNumbers.size() <= 0 && CheckSerial==true ){
                    Toast.makeText(activity, R.string.cannotusingserialnumber, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Needs one serial per unit, bonus included: for Qty 3 and BonusQty 1, four
                // serials are needed, and with only 2 available the alarm dialog reports 2.
                if(SerialNumbers.size() >= (billItem.getQty() + billItem.getBonusQty()) || CheckSerial==false) {
                    ShowDialog(activity, SerialNumbers,
                            billItem,
                            index,
                            billItem.ItemProduct.ForceOutSN,
                            source, ProNumber, isNewBill, CheckSerial, selectBillType);
                }
                else
                {
                    showAlarmDialog(activity,SerialNumbers.size());
                }
            }
            else
            {
                // Optional case: with checking on and nothing available, the item is added without
                // serials and no question is asked.
                if (SerialNumbers.size() <= 0 && CheckSerial==true ){
                    AddBillItemToList(activity, billItem, index, source, ProNumber, isNewBill);
                    return;
                }
                else
                {
                    ShowDialogChoice(activity, billItem,
                            SerialNumbers,
                            index,
                            billItem.ItemProduct.ForceOutSN,
                            source, ProNumber, isNewBill, CheckSerial, selectBillType);

                }
            }



        }
        // الشاشة اثناء الجرد
        else if (selectBillType.bIsInput) {

            // get available serial number from db
            ArrayList<SerialNumber> tempSerialNumber = GenerateSerialnumber(activity,
                    GlobalClass.Distributor_2.StoreGuid,
                    GlobalClass.CurrentCustomer.Guid,
                    billItem.ItemProduct.MaterialGuid);

            // Input bills take candidates from the SerialNumberReturn rows for this store,
            // customer and material, which UpdateSerialNumberReturn writes when an output bill is
            // saved.
            ArrayList<SerialNumber> SerialNumbers = OperationSerialNumberController.FilterSerialNumber(tempSerialNumber,
                    billItem.ItemProduct.MaterialGuid);



                // Here only ForceInSN decides whether serials are mandatory, and only the global
                // switch decides whether availability is checked; the force value reaches the
                // dialogs as a literal 1 or 0.
                if(billItem.ItemProduct.ForceInSN==1)
                {
                    if(SerialNumbers.size()<=0 && GlobalClass.CheckSerialNumber==true) {
                        Toast.makeText(activity, R.string.cannotusingserialnumber, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (SerialNumbers.size() >= (billItem.getQty() + billItem.getBonusQty()) ||GlobalClass.CheckSerialNumber==false) {

                    ShowDialog(activity, SerialNumbers,
                            billItem,
                            index,
                            1,
                            source, ProNumber, isNewBill, GlobalClass.CheckSerialNumber, selectBillType);
                    }
                    else { showAlarmDialog(activity, SerialNumbers.size());
                    }
                }
                else
                {
                    if(SerialNumbers.size()<=0 && GlobalClass.CheckSerialNumber==true) {
                        AddBillItemToList(activity, billItem, index, source, ProNumber, isNewBill);
                        return;
                    }
                    else
                    {
                        ShowDialogChoice(activity, billItem,
                                SerialNumbers,
                                index,
                                0,
                                source, ProNumber, isNewBill, GlobalClass.CheckSerialNumber, selectBillType);
                    }
                }



        }
    }

    /**
     * Adds the item according to source: 100 appends it to the current bill when isNewBill,
     * otherwise only raises the given item's Qty by one; 200 hands it to AddProductActivity with
     * index. Any other source adds nothing.
     */
    static void AddBillItemToList(Activity activity, BillItem billItem, int index, int source, int ProNumber,
                                  boolean isNewBill) {

        if (source == 100) {

            if (isNewBill)
                GlobalClass.CurrentBill.Items.add(billItem);
            else
                billItem.Qty = billItem.Qty + 1;

            Toast.makeText(activity, R.string.add2, Toast.LENGTH_SHORT).show();
        }
        else if(source == 200) {
            AddProductActivity.AddBillItemToList(activity, billItem, index);
        }
    }

    /**
     * Asks whether to enter serials for an optional-serial item; Yes opens ShowDialog with the
     * same arguments and No adds the item without serials. The dialog cannot be cancelled, so the
     * user has to pick one of the two.
     */
    static void ShowDialogChoice(Activity activity, BillItem billItem, ArrayList<SerialNumber> SerialNumbers, int index, int ForceOutSN,
                                 int source, int ProNumber, boolean isNewBill,
                                 boolean CheckSerial, BillType selectBillType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.exportserialnumber);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ShowDialog(activity,
                        SerialNumbers,
                        billItem,
                        index,
                        ForceOutSN,
                        source, ProNumber, isNewBill, CheckSerial, selectBillType);
                dialogInterface.dismiss();
            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                AddBillItemToList(activity, billItem, index, source, ProNumber, isNewBill);
                dialogInterface.dismiss();
            }
        }).setMessage(R.string.serial_number).setCancelable(false).show();


    }

    /**
     * Lets the user pick serials for billItem from SerialN. TypeOfSerialNumber 0 shows a
     * checklist; any other value opens typed entry through CreateEditTextDialog, where strings not
     * in SerialN may also be entered. CheckSerial and selectBillType are used only by the typed
     * path.
     */
    public static void ShowDialog(Activity currentActivity, ArrayList<SerialNumber> SerialN,
                                  final BillItem billItem, final int index, final int ForceUsingSerialNumber,
                                  final int source, final int ProNumber, final boolean isNewBill,
                                  final boolean CheckSerial,
                                  final BillType selectBillType) {

        // Parallel arrays: items[i] is the serial string of SerialN[i] and items2[i] its checked
        // flag, all starting unchecked.
        final String[] items = new String[SerialN.size()];
        final boolean[] items2 = new boolean[SerialN.size()];
        for (int i = 0; i < SerialN.size(); i++) {
            items[i] = SerialN.get(i).getSerialNo();
            items2[i] = false;
        }
        // 0: pick the serials from a check list, otherwise type them in
        if(GlobalClass.TypeOfSerialNumber==0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(currentActivity);
            alertDialog.setMultiChoiceItems(items, items2,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                            // Live check on every toggle (ClickPostive 1): it only toasts when the
                            // count is reached or exceeded and does not block the click.
                            items2[indexSelected] = isChecked;
                            checkSerial(currentActivity, items2, (billItem.getQty() + billItem.getBonusQty()), 1, ForceUsingSerialNumber);

                        }
                    });


            alertDialog.setCancelable(false);
            alertDialog.setTitle(R.string.choiceserialnumber);
            alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    double qtyItem = billItem.getQty() + billItem.getBonusQty();
                    // Final check with ClickPostive 0; when it fails, nothing is recorded and the
                    // item is not added.
                    if (checkSerial(currentActivity, items2, qtyItem, 0, ForceUsingSerialNumber)) {
                        // Chosen strings go into the main-item map and are matched back to their
                        // SerialNumber objects before the item is added, so the item already
                        // carries its serials when it reaches the bill.
                        ArrayList<String> SerialNumberCheck = GetSerialCheck(items2, items);
                        AddSerialToHashMap(SerialNumberCheck, billItem.ItemProduct.MaterialGuid, 1);
                        billItem.serialNumbers = GetSerialNumberObject(SerialN, SerialNumberCheck);
                        AddBillItemToList(currentActivity, billItem, index, source, ProNumber, isNewBill);

                    }


                }
            });
            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                }
            });

            final AlertDialog alert = alertDialog.create();
            alert.show();
        }
        else
        {
            CreateEditTextDialog(currentActivity,items,SerialN,billItem,index,source,ProNumber,isNewBill,
                     selectBillType, CheckSerial);
        }

    }

    /**
     * Compares the number of checked flags with qtyItem. Equal (after truncating qtyItem to int)
     * passes; more fails with an error toast; fewer at OK (ClickPostive 0) passes when serials are
     * optional and fails with a toast when forced; fewer during a live click returns false with no
     * toast. Example: qtyItem 4, 3 checked, OK pressed, ForceUsingSerialNumber 0 gives true, so
     * the item is added with three serials.
     */
    public static boolean checkSerial(Activity activity,
                                      boolean[] items, double qtyItem,
                                      int ClickPostive, int ForceUsingSerialNumber) {
        int countSelect = GetCountSerialCheck(items);
        if ((int) qtyItem == countSelect) {

            if (ClickPostive == 1)
                Toast.makeText(activity, R.string.serial_number_complete, Toast.LENGTH_SHORT).show();
            return true;

        } else if ((int) countSelect > qtyItem) {

            Toast.makeText(activity, R.string.serial_number_error1, Toast.LENGTH_LONG).show();
            return false;
        } else if (((int) countSelect < qtyItem) && ClickPostive == 0 && ForceUsingSerialNumber == 0) {
            return true;
        } else if (((int) countSelect < qtyItem) && ClickPostive == 0 && ForceUsingSerialNumber == 1) {
            Toast.makeText(activity, R.string.serial_number_error2, Toast.LENGTH_LONG).show();
            return false;
        }
        return false;
    }

    /**
     * Returns the strings whose flag is set, in array order; mItems must be at least as long as
     * items.
     */
    public static ArrayList<String> GetSerialCheck(boolean[] items, String[] mItems) {

        ArrayList<String> SerialNumberCheck = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (items[i]) {
                SerialNumberCheck.add(mItems[i]);
            }
        }
        return SerialNumberCheck;
    }

    public static int GetCountSerialCheck(boolean[] items) {
        int countSelect = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i]) {
                countSelect++;
            }
        }
        return countSelect;
    }

    /**
     * Appends each serial plus a trailing "&&" to the string stored under MaterialGuid, creating
     * the entry if absent. IsMainItem 1 writes OldSerialNumber and any other value writes
     * OldSerialNumber_Bonus_item. Example: ["A","B"] on an existing "C&&" gives "C&&A&&B&&"; an
     * empty list leaves an existing entry unchanged and stores "" for a new one.
     */
    public static void AddSerialToHashMap(ArrayList<String> SerialNumberCheck, String MaterialGuid, int IsMainItem) {
        String SerialNumberBuildString = "";//build string separator by && for SerialNumber
        for (String item : SerialNumberCheck)
            SerialNumberBuildString = SerialNumberBuildString + item + "&&";

        /// ADD SERIAL NUMBER TO HASH MAP
        if (IsMainItem == 1) {
            String ProductSerialNumberOld = BillActivity.OldSerialNumber.get(MaterialGuid);
            if (ProductSerialNumberOld == null) {
                BillActivity.OldSerialNumber.put(MaterialGuid, SerialNumberBuildString); // for to check not using serialnumber after use it
            }
            else {
                ProductSerialNumberOld = ProductSerialNumberOld + SerialNumberBuildString;
                BillActivity.OldSerialNumber.put(MaterialGuid, ProductSerialNumberOld);
            }
        }
        else {
            String ProductSerialNumberOld = BillActivity.OldSerialNumber_Bonus_item.get(MaterialGuid);
            if (ProductSerialNumberOld == null) {
                BillActivity.OldSerialNumber_Bonus_item.put(MaterialGuid, SerialNumberBuildString); // for to check not using serialnumber after use it
            }
            else {
                ProductSerialNumberOld = ProductSerialNumberOld + SerialNumberBuildString;
                BillActivity.OldSerialNumber_Bonus_item.put(MaterialGuid, ProductSerialNumberOld);
            }
        }
    }

    /**
     * Keeps the objects of SerialNumberList whose serial is among the checked strings, in
     * SerialNumberList order.
     */
    public static ArrayList<SerialNumber> GetSerialNumberObject(ArrayList<SerialNumber> SerialNumberList, ArrayList<String> SerialNumberCheck) {
        ArrayList<SerialNumber> NewSerialNumberList = new ArrayList<>();
        for (SerialNumber item : SerialNumberList) {
            if (SerialNumberCheck.contains(item.getSerialNo())) {
                NewSerialNumberList.add(item);
            }
        }
        return NewSerialNumberList;
    }

    /**
     * Maps typed strings to objects in typed order, reusing the known object for a serial and
     * creating one with a random GUID for any other string. The last constructor argument is -1.0
     * on output bills and 1.0 otherwise; UpdateQtySerialNumberOrSaveSerial inserts output serials
     * whose Qty is -1.
     */
    public static ArrayList<SerialNumber> GetSerialNumberObject2(ArrayList<SerialNumber> SerialNumberList, ArrayList<String> SerialNumberCheck,String MatGuid
            , BillType selectBillType) {
        ArrayList<SerialNumber> NewSerialNumberList = new ArrayList<>();
        for (String item : SerialNumberCheck) {

            SerialNumber serialnumber =  GetSerialNumber(item,SerialNumberList);
            if(serialnumber==null) // serial not in the list: create a new one
                serialnumber = new SerialNumber(UUID.randomUUID().toString(),item,MatGuid,selectBillType.bIsOutput ? -1.0  : 1.0);

            NewSerialNumberList.add(serialnumber);

        }
        return NewSerialNumberList;
    }
    /**
     * Linear search returning the first object with exactly that serial, or null when none
     * matches.
     */
    private static SerialNumber GetSerialNumber(String Snum,ArrayList<SerialNumber> SerialNumberList)
    {
        for (SerialNumber item : SerialNumberList)
            if(item.getSerialNo().equals(Snum))
                return item;

        return null;
    }
    /**
     * Shows the shortage error with the number of serials actually available appended.
     */
    private static void showAlarmDialog(Activity context, int Count) {

        new MaterialDialog.Builder(context)
                .content(context.getResources().getString(R.string.serial_number_error3) + " " + Count)
                .title(context.getResources().getString(R.string.error))
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Opens a list of text fields for typing or scanning serials. There is one field per unit of
     * Qty plus BonusQty, truncated to int, except that with CheckSerial on it is capped at the
     * number of known serials: Qty 5, BonusQty 0 and three known serials give three fields.
     */
    public static void CreateEditTextDialog(final Activity context, final String[] SerialNumberString,
                                            final ArrayList<SerialNumber> SerialN,
                                            final BillItem billItem, final int index,
                                            final int source, final int ProNumber, final boolean isNewBill,
                                            final BillType selectBillType, final boolean CheckSerial) {
        int size =(int)(billItem.getQty()+billItem.getBonusQty());
        if(size>SerialNumberString.length&& CheckSerial==true )
         adapter = new EditTextListDialogAdapter(context, SerialNumberString.length,SCANNER_REQUEST_CODE);
        else
          adapter = new EditTextListDialogAdapter(context, size, SCANNER_REQUEST_CODE);
        // Known serial strings, passed to the validator with each typed entry.
        final List<String> strings = Arrays.asList(SerialNumberString);

        new MaterialDialog.Builder(context)
                .title(R.string.insertserialnumber)
                .adapter(adapter, null)
                .positiveText(R.string.ok)
                .cancelable(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {



                        final ArrayList<String> SerialNumbersItem = new ArrayList<>();
                        final ArrayList<String> SerialNumbersString = new ArrayList<>();
                        final ArrayList< OperationSerialNumberController.InvalidSerial> serialError = new ArrayList<>();
                        // Empty fields are skipped; each filled one is validated against the known
                        // strings and the entries already accepted or rejected, and lands in
                        // exactly one of the two lists.
                        for (int i = 0; i < adapter.SerialNumber.size(); i++) {
                            String CodeSerialNumber = adapter.SerialNumber.get(i);
                            StringBuilder Reason = new StringBuilder("");
                            if (!CodeSerialNumber.equals("")) {
                                if (OperationSerialNumberController.isValidSerialNumber(context,
                                        CodeSerialNumber, strings, SerialNumbersItem, SerialNumbersString, Reason,
                                        CheckSerial)) {
                                    SerialNumbersItem.add(CodeSerialNumber);
                                } else {
                                    serialError.add(new OperationSerialNumberController.InvalidSerial(CodeSerialNumber, Reason.toString()));
                                    SerialNumbersString.add(CodeSerialNumber);
                                }
                            }
                        }
                        // Success needs as many accepted entries as the adapter has items; objects
                        // are then built before the map update and the add, in the same order as
                        // the checklist path.
                        if (SerialNumbersItem.size() == adapter.getItemCount()) {
                            billItem.serialNumbers = GetSerialNumberObject2(SerialN, SerialNumbersItem,
                                    billItem.ItemProduct.MaterialGuid,selectBillType);
                            AddSerialToHashMap(SerialNumbersItem, billItem.ItemProduct.MaterialGuid, 1);
                            AddBillItemToList(context, billItem, index, source, ProNumber, isNewBill);
                            dialog.dismiss();
                        } else {
                            // Invalid entries are listed with their reasons; when there were none,
                            // a toast is shown and the dialog is opened again with a newly built
                            // adapter.
                            if (serialError.size() > 0) {
                                OperationSerialNumberController.ShowErrorMessageInvalidSerialNumber(serialError, context);
                            } else {
                                Toast.makeText(context, R.string.serial_number_error4, Toast.LENGTH_LONG).show();
                                CreateEditTextDialog(context, SerialNumberString, SerialN, billItem, index, source,
                                        ProNumber, isNewBill, selectBillType, CheckSerial);
                            }
                        }
                    }
                }).show();

    }


    /**
     * Turns the SerialNumberReturn rows for this store, customer and material into SerialNumber
     * objects that carry the row's serial GUID, serial and material, with 0.0 as the last
     * argument.
     */
    private static ArrayList<SerialNumber> GenerateSerialnumber (Activity activity, String StoreGuid,
                                                                 String CustomerGuid, String MaterialGuid)
    {
        ArrayList<SerialNumber> serialNumbers = new ArrayList<>();
        for (SerialNumberReturn ser:
             SerialNumberReturn.GetListSerialNumberForCustomer(activity, StoreGuid, CustomerGuid, MaterialGuid)) {
            SerialNumber serialNumber =  new SerialNumber(ser.SerialGuid,ser.Serial,ser.MatGuid,0.0);
            serialNumbers.add(serialNumber);
        }
        return serialNumbers;
    }

    /**
     * Writes one SN_serialNumber row with a new random GUID for each serial of the item. The
     * item's Guid goes in the first bill slot for input bills and the second for output bills,
     * with the constant GUID in the other slot; Qty is truncated to int. Saving stops at the first
     * failed row and returns false, leaving earlier rows saved; an item with no serials returns
     * true.
     */
    public static boolean InsertSerialNumber_SN(BillItem billItem,Context context,BillType selectBillType) {
        // add records into table sn_serialnumber
        ArrayList<SN_serialNumber> sn_serialNumbers = new ArrayList<>();
// Position of each serial in the item's list, stored with its row.
int i =0;
        for (SerialNumber serialNumber : billItem.serialNumbers) {
            SN_serialNumber sn_serialNumber = new SN_serialNumber (UUID.randomUUID().toString(),
                    i,
                    serialNumber.serialNo,
                    (selectBillType.bIsInput) ? billItem.Guid : "00000000-0000-0000-0000-000000000000",
                    (selectBillType.bIsOutput) ? billItem.Guid : "00000000-0000-0000-0000-000000000000" ,// في صفحة الفاتورة
                    billItem.ItemProduct.MaterialGuid,
                    GlobalClass.Distributor_2.StoreGuid,
                    GlobalClass.Distributor_2.Guid,
                    false,
                    (int)serialNumber.Qty);
           i++;
            sn_serialNumbers.add(sn_serialNumber);
        }
        if(sn_serialNumbers.size()>0) {
            for (SN_serialNumber item : sn_serialNumbers) {
               if(item.SaveInDateBate(context)==false)
                   return false;
            }
        }
        return true;
    }


    /**
     * Updates serial state when a bill is saved. Output bills insert serials whose Qty is -1 and
     * set state 0 on the rest, returning false at the first failed update; input bills set state 1
     * on serials already in the table and insert the others with Qty 1. Apart from that failed
     * output update, the method returns true.
     */
    public static boolean UpdateQtySerialNumberOrSaveSerial(Context context, ArrayList<SerialNumber> serialNumbers,BillType selectBillType){


        if (selectBillType.bIsOutput) {
            // الشاشة الاساسية لدى الفاتورة
            for (SerialNumber serialNumber : serialNumbers) {
                if (serialNumber.Qty == -1) {  // serial added on this bill, not yet in the serial table
                    serialNumber.SaveInDatabase(context);
                } else { // serial already in the serial table
                    if (serialNumber.UpdateState(context, 0) == false)
                        return false;
                }
            }
        } else if (selectBillType.bIsInput) {
            // الشاشة اثناء جرد - عند ادخال سيريال غير مدخل سابقا
            for (SerialNumber serialNumber : serialNumbers) {

                if (SerialNumber.ExistInserialNumberTable(context,serialNumber.serialNo,-1) == true) // serial exist already
                    serialNumber.UpdateState(context, 1);
                else
                {
                    // Qty is forced to 1 before the insert, whatever it held.
                    serialNumber.Qty = 1;
                    serialNumber.SaveInDatabase(context);
                }


            }
        }
        return true;
    }

    // Output bills record the item's serials in the SerialNumberReturn table, input bills remove them
    public static void UpdateSerialNumberReturn(Activity activity, BillItem billItem,BillType selectBillType)
    {
        // Each output serial gets a new return row tied to the current store and customer and
        // stamped with the current time; GenerateSerialnumber later offers these rows on input
        // bills for the same customer.
        if (selectBillType.bIsOutput) {
            // الشاشة الاساسية لدى الفاتورة
            for (SerialNumber serialNumber : billItem.serialNumbers) {

                new SerialNumberReturn(UUID.randomUUID().toString(),
                        GlobalClass.Distributor_2.StoreGuid,
                        GlobalClass.CurrentCustomer.Guid,
                        serialNumber.Guid,
                        serialNumber.serialNo,
                        billItem.ItemProduct.MaterialGuid,
                        new Date())
                        .SaveInDatabase(activity);
            }
        } else if (selectBillType.bIsInput) {
            // الشاشة اثناء جرد
            for (SerialNumber serialNumber : billItem.serialNumbers) {

                // Input bills delete the return rows by the serial's GUID.
                SerialNumberReturn.Delete(activity,serialNumber.getGuid());
            }
        }


    }

    // Reverses UpdateSerialNumberReturn for a serial number removed from a bill item
    public static void UpdateSerialNumberReturnDelete(Context context,SerialNumber serialNumber,BillType selectBillType)
    {
        // Input removal re-creates the return row from the serial's own ProductGuid, because no
        // bill item is given; output removal deletes it by serial GUID.
        if (selectBillType.bIsInput) {
            new SerialNumberReturn(UUID.randomUUID().toString(),
                    GlobalClass.Distributor_2.StoreGuid,
                    GlobalClass.CurrentCustomer.Guid,
                    serialNumber.Guid,
                    serialNumber.serialNo,
                    serialNumber.ProductGuid,
                    new Date())
                    .SaveInDatabase(context);
        } else if (selectBillType.bIsOutput) {
                SerialNumberReturn.Delete(context,serialNumber.getGuid());
        }
    }


    //when user want to update quentity for prodcut and the product have a serial number so remove those numbers and use the new one
    public static void UpdateHASHMapSerialNumber (BillItem billItem)
    {
        // Looks up the "&&"-joined string for the item's material; a missing or empty entry is
        // left as is.
        String ProductSerialNumber = BillActivity.OldSerialNumber.get(billItem.ItemProduct.MaterialGuid);
        if(ProductSerialNumber!=null)
        {
            if(ProductSerialNumber.length()>0) {
                // split drops the trailing empty piece after the last "&&", and Arrays.asList
                // gives a fixed-size list, so removals build a new list instead. Example:
                // "A&&B&&C&&" with serial B on the item becomes "A&&C&&".
                List<String> SerialArray = Arrays.asList(ProductSerialNumber.split("&&"));
                for (SerialNumber slNumber :billItem.serialNumbers)
                if(SerialArray.contains(slNumber.getSerialNo())) {
                    // Removes every occurrence of that serial.
                    SerialArray = removeSerialNumber(SerialArray, slNumber.getSerialNo());
                }

                String SerialNumberBuildString="" ;//build string separator by && for SerialNumber
                for(String Snumber:SerialArray)
                    if(Snumber!=null)
                        SerialNumberBuildString+=Snumber +"&&";

                // If all serials are removed, the entry becomes an empty string rather than being
                // deleted.
                BillActivity.OldSerialNumber.put(billItem.ItemProduct.MaterialGuid,SerialNumberBuildString);
            }
        }


    }
    /**
     * Copies the list without any element equal to SerialNo; elements are expected to be non-null,
     * as those from split are.
     */
    private static  List<String> removeSerialNumber (List<String> SerialNumber,String SerialNo)
    {
        ArrayList<String> SerialNewArray = new ArrayList<String>();
        for(String Snumber: SerialNumber)
        {   if (Snumber.equals(SerialNo) == false)
            SerialNewArray.add(Snumber);
        }
        return SerialNewArray;
    }




}
