/*
 * Walks the bonus items a promotion adds to a bill through serial-number selection, one item at a
 * time, then commits them to the current bill. The flow starts at a choice dialog, which either
 * skips the item or opens a checkbox or text-entry dialog depending on
 * GlobalClass.TypeOfSerialNumber. The accepted item goes into a shared static list
 * (TotalBillItemDirect for the direct flow, TotalBillItem_InDirect for the indirect one). The flow
 * then either re-enters that flow's UsingSerialNumber while its index is below the promotion list
 * size, or calls the matching finish method. The finish methods copy the accumulated list into
 * GlobalClass.CurrentBill and register the serials, so they must run only after every item has
 * been handled. Typed serials are checked against the offered list, against the entries already
 * typed, and against serials already in the bill or database.
 */
package com.soltenix.ameendistribution.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.PromotionsAddBonusActivity;
import com.soltenix.ameendistribution.adapters.EditTextListDialogAdapter;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.bill.BillDetailsFragment;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.ProItem;
import com.soltenix.ameendistribution.data.Promotion;
import com.soltenix.ameendistribution.data.PromotionsDetails;
import com.soltenix.ameendistribution.data.SerialNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OperationSerialNumberController {
    /**
     * Request code handed to every EditTextListDialogAdapter built here, so scanner results can be
     * routed back to the text-entry rows.
     */
    public static final int SCANNER_REQUEST_CODE = 1002;
    /**
     * Shared adapter for the text-entry dialog, replaced each time a text-entry dialog opens and
     * read again inside its OK handler, so only one such dialog can be in use at a time.
     */
    static public EditTextListDialogAdapter editTextListadapter ;


    /**
     * Pairs a rejected serial with the reason code isValidSerialNumber wrote for it, so the error
     * dialogs can group rejected entries by cause.
     */
    public static class InvalidSerial
    {
        public String serialNumber;
        public String keyMsg;

        public InvalidSerial(String serialNumber, String keyMsg)
        {
            this.serialNumber = serialNumber;
            this.keyMsg = keyMsg;
        }
    }

    /**
     * Returns the serials for a material minus those already recorded for the same guid in
     * BillActivity's old-serial maps; when nothing is recorded, it returns the input list itself
     * rather than a new one.
     */
    public static ArrayList<SerialNumber>  FilterSerialNumber(ArrayList<SerialNumber> allSerialNumber, String guid){

        ArrayList<SerialNumber>  Serial  = new ArrayList<>();
        // An empty OldSerialNumber map short-circuits the check, even if the bonus-item map holds
        // entries for this guid.
        if(BillActivity.OldSerialNumber.size()==0) return allSerialNumber;
        String oldSerial = BillActivity.OldSerialNumber.get(guid);
        String bonusSerial = BillActivity.OldSerialNumber_Bonus_item.get(guid);
        // The two stored strings are concatenated with no separator between them and then split on
        // "&&". For example, old "A&&B" with no bonus entry gives [A, B], so from offered A, B, C
        // only C is kept.
        String serialItem = (oldSerial != null ? oldSerial : "") + (bonusSerial != null ? bonusSerial : "");
        if(serialItem!=null&&serialItem.length()>0){
            // Membership is exact string equality on getSerialNo(), so differences in case or
            // spacing are not treated as matches.
            List<String> chkSerials = Arrays.asList(serialItem.split("&&"));

            for (SerialNumber item : allSerialNumber){

                if(!chkSerials.contains(item.getSerialNo()))
                    Serial.add(item);

            }
            return Serial;

        }

        else return allSerialNumber;

    }

    /**
     * Error dialog for the direct flow; pressing OK abandons the queued direct items.
     */
    static void ShowErrorDialog(final Activity currentActivity, String msg) {
        MaterialDialog dialog1 = new MaterialDialog.Builder(currentActivity).
                content(msg).title(currentActivity.getResources().getString(R.string.error))
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        dialog.dismiss();
                        // The direct list is replaced before finishing, so FinishPromotion adds no
                        // promotion items to the bill and registers no serials.
                        OperationSerialNumber_PromotionDirect.TotalBillItemDirect = new ArrayList<>();
                        OperationSerialNumberController.FinishPromotion(currentActivity);
                    }
                }).show();

    }

    /**
     * Error dialog for the indirect flow; pressing OK resumes the flow instead of abandoning it.
     */
    static void ShowErrorDialog(final Activity currentActivity, final ArrayList<ProItem> proItems, String msg, final ArrayList<BillItem> billList, final Promotion promotion, final BillType billType) {


        MaterialDialog dialog1 = new MaterialDialog.Builder(currentActivity).
                content(msg).title(currentActivity.getResources().getString(R.string.error))
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        dialog.dismiss();

                        // If indexPro has not reached the end of proItems, the next bonus item is
                        // processed; otherwise the items collected so far are committed.
                        if(proItems.size() > OperationSerialNumber_PromotionInDirect.indexPro)
                        {
                            OperationSerialNumber_PromotionInDirect.UsingSerialNumber(currentActivity, proItems,billList,promotion,billType);
                        }
                        else
                        {
                            FinishPromotionInDirection(currentActivity);
                        }

                    }
                }).show();




    }


    /**
     * First step for a direct-promotion item, asking whether serials should be exported for it.
     * The dialog is not cancelable, so the user must pick yes or no to move the flow on.
     */
    protected static void ShowChoiceDialog(final Activity currentActivity, final BillItem item, final ArrayList<SerialNumber> AllSerialNumberForthisPro, final ArrayList<PromotionsDetails> proItems, final Promotion promotion, final int posiblePro, final BillType selectBillType, final boolean checkSerialNumber)
    {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);


        alertDialogBuilder.setTitle(currentActivity.getResources().getString(R.string.exportserialnumber));
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                // Builds parallel arrays from the available serials: the display strings and an
                // all-false checked state, indexed the same way as AllSerialNumberForthisPro.
                String[] serialNumber_String = new String[AllSerialNumberForthisPro.size()];
                boolean[] checkedItems = new boolean[AllSerialNumberForthisPro.size()];

                for (int iCounter = 0; iCounter < AllSerialNumberForthisPro.size(); iCounter++) {
                    serialNumber_String[iCounter] = AllSerialNumberForthisPro.get(iCounter).getSerialNo();
                    checkedItems[iCounter] = false;
                }

                // A TypeOfSerialNumber of 0 selects picking from a checklist; any other value
                // selects typed or scanned entry.
                if (GlobalClass.TypeOfSerialNumber == 0) {
                    ShowCheckBoxDialog(currentActivity, item, serialNumber_String,AllSerialNumberForthisPro, checkedItems,proItems,promotion,posiblePro,selectBillType);
                } else {
                    ShowEditTextDialog(currentActivity, item,serialNumber_String,AllSerialNumberForthisPro,proItems,promotion,posiblePro,selectBillType,checkSerialNumber);
                }

            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // Choosing no still queues the item for the bill, carrying whatever serialNumbers
                // it already had, and then advances exactly as a successful selection would.
                OperationSerialNumber_PromotionDirect.TotalBillItemDirect.add(item);
                dialogInterface.dismiss();

                if( proItems.size()>OperationSerialNumber_PromotionDirect.indexProDirect) OperationSerialNumber_PromotionDirect.UsingSerialNumber(currentActivity,  proItems,promotion,  posiblePro,selectBillType);

                else FinishPromotion(currentActivity);

            }

        }).setMessage(currentActivity.getResources().getString(R.string.serial_number) +" ("+ item.ItemProduct.getName()+")")

                .setCancelable(false).show();


    }


    /**
     * Checklist selection for a direct item. checkedItems is shared with the listener and mutated
     * in place, so the OK handler sees the latest ticks.
     */
    protected static void ShowCheckBoxDialog(final Activity currentActivity, final BillItem item, String[] SerialNumber, final ArrayList<SerialNumber> AllSerialNumberForthisPro, final boolean[] checkedItems, final ArrayList<PromotionsDetails> proItems, final Promotion promotion, final int posiblePro, final BillType selectedBillType) {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);

        alertDialogBuilder.setMultiChoiceItems(SerialNumber, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkedItems[which] = isChecked;
                // Each toggle re-runs checkSerial with a mode argument of 1 against the item's
                // BonusQty and ForceOutSN. The result is ignored here; only the OK button acts on
                // it.
                OperationSerialNumber.checkSerial(currentActivity, checkedItems, item.BonusQty, 1,item.ItemProduct.ForceOutSN);
            }
        });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(currentActivity.getResources().getString(R.string.choiceserialnumber) +" ("+ item.ItemProduct.getName()+")");

        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The same check with a mode argument of 0 gates OK. If it fails, nothing is
                // queued and the flow does not advance.
                if (OperationSerialNumber.checkSerial(currentActivity, checkedItems, item.BonusQty, 0,item.ItemProduct.ForceOutSN)) {

                    // The ticked positions are mapped back to serial strings and then to their
                    // SerialNumber objects from the available list, and stored on the item.
                    ArrayList<String> ExportSerialNumberString = OperationSerialNumber.GetSerialCheck(checkedItems, SerialNumber);
                    item.serialNumbers = OperationSerialNumber.GetSerialNumberObject(AllSerialNumberForthisPro, ExportSerialNumberString);
                    OperationSerialNumber_PromotionDirect.TotalBillItemDirect.add(item);

                    if( proItems.size()>OperationSerialNumber_PromotionDirect.indexProDirect) OperationSerialNumber_PromotionDirect.UsingSerialNumber(currentActivity,  proItems,promotion,  posiblePro,selectedBillType);
                    else FinishPromotion(currentActivity);
                }

            }
        });

        // Cancel only closes the dialog. The item is not queued and neither UsingSerialNumber nor
        // FinishPromotion is called, so the promotion chain stops here.
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }




    /**
     * Text-entry selection for a direct item: one row per unit of quantity, each filled by typing
     * or scanning, then validated together on OK.
     */
    protected static void ShowEditTextDialog(final Activity currentActivity, final BillItem item, String[] SerialNumber, final ArrayList<SerialNumber> AllSerialNumberForthisPro, final ArrayList<PromotionsDetails> proItems, final Promotion promotion, final int posiblePro, final BillType selectBillType, final boolean checkSerialNumber)
    {



       // The row count comes from quantity plus bonus quantity. When checkSerialNumber is set and
       // there are fewer available serials, the count is capped at the available number. For
       // example, qty 3 and bonus 2 with 4 available gives 4 rows when checking and 5 rows
       // otherwise. The double is truncated by the int cast.
       double d = item.getQty() + item.getBonusQty();
    if(d> SerialNumber.length &&checkSerialNumber)
          editTextListadapter = new EditTextListDialogAdapter(currentActivity, SerialNumber.length,SCANNER_REQUEST_CODE);
    else
        editTextListadapter = new EditTextListDialogAdapter(currentActivity, (int) d,SCANNER_REQUEST_CODE);

        // The list view of the offered serials is what isValidSerialNumber treats as the allowed
        // set.
        final List<String> list = Arrays.asList(SerialNumber);

        MaterialDialog dialog = new MaterialDialog.Builder(currentActivity)
                .title(currentActivity.getResources().getString(R.string.insertserialnumber) +" ("+ item.ItemProduct.getName()+")")
                .adapter(editTextListadapter, null)
                .positiveText(R.string.ok).cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        ArrayList<String> serialNumber = new ArrayList<>();
                        ArrayList<String> serialNumberinvalid = new ArrayList<>();
                        StringBuilder reason = new StringBuilder("");
                        ArrayList<InvalidSerial>invalidSerials = new ArrayList<>();

                        // Each row's text is read from the RecyclerView child at the same index,
                        // so this assumes the child positions line up with adapter positions.
                        for (int j = 0; j < editTextListadapter.getItemCount(); j++) {

                            EditText editText = dialog.getRecyclerView().getChildAt(j).findViewById(R.id.editText);
                            String userResponse = editText.getText().toString();
                            // The reason buffer is cleared per row, so each InvalidSerial carries
                            // only the code for its own entry.
                            reason.delete(0, reason.length());

                            // Blank rows are skipped, not rejected, so any blank row makes the
                            // later count check fail and leads to the generic toast.
                            if (!userResponse .equals(""))
                            {
                                // Each entry is checked against the accepted and rejected lists
                                // built so far, so the second copy of a repeated value is reported
                                // as a duplicate.
                                if (isValidSerialNumber(currentActivity,userResponse , list, serialNumber, serialNumberinvalid,reason, checkSerialNumber))
                                    serialNumber.add(userResponse );
                                else
                                {
                                    invalidSerials.add(new InvalidSerial(userResponse,reason.toString()));
                                    serialNumberinvalid.add(userResponse );
                                }
                            }

                        }

                        // Success requires every row to hold an accepted serial; one blank or
                        // invalid row blocks the whole item.
                        if (serialNumber.size() == editTextListadapter.getItemCount()) {

                            // Unlike the checklist path, GetSerialNumberObject2 also receives the
                            // material guid and bill type, since typed serials may not be in the
                            // offered list.
                            item.serialNumbers = OperationSerialNumber.GetSerialNumberObject2(AllSerialNumberForthisPro, serialNumber,item.ItemProduct.MaterialGuid , selectBillType);
                            OperationSerialNumber_PromotionDirect.TotalBillItemDirect.add(item);
                            dialog.dismiss();
                            if( proItems.size()>OperationSerialNumber_PromotionDirect.indexProDirect) OperationSerialNumber_PromotionDirect.UsingSerialNumber(currentActivity,  proItems,promotion,  posiblePro,selectBillType);
                            else
                            {
                                FinishPromotion(currentActivity);

                            }
                        } else {
                            // Specific reasons are shown when any entry was rejected; if there
                            // were only blanks, a generic toast is shown instead.
                            if(invalidSerials.size()>0){
                                ShowErrorMessageInvalidSerialNumber(invalidSerials, currentActivity);
                            }else {
                                Toast.makeText(currentActivity, R.string.serial_number_error4, Toast.LENGTH_LONG).show();
                            }

                        }


                    }
                }).show();


    }

    /**
     * Splits rejected entries into three groups by reason code and shows one error dialog per
     * non-empty group, in this order: duplicates, then used elsewhere, then not available.
     */
    protected static void ShowErrorMessageInvalidSerialNumber(ArrayList<InvalidSerial> invalidSerials, Context context)
    {
        ArrayList<String> serialNotFound,serialNotFound2,serialDuplicate;
        serialNotFound = new ArrayList<>();
        serialNotFound2 = new ArrayList<>();
        serialDuplicate = new ArrayList<>();

        FillSerialNumber(invalidSerials,serialNotFound,serialNotFound2,serialDuplicate);

        if(serialDuplicate.size() > 0)
        {
            String errorMsg = context.getResources().getString(R.string.serial_number_duplicate2).toString();
            String errorMsgList = context.getResources().getString(R.string.serial_number_duplicate).toString();
            // A group with exactly one serial uses the singular message resource; larger groups
            // use the plural one.
            ShowErrorMessage(context,(serialDuplicate.size() ==1) ? errorMsgList : errorMsg,serialDuplicate);
        }

        if(serialNotFound.size() > 0)
        {
            String errorMsg = context.getResources().getString(R.string.serial_number_founded2).toString();
            String errorMsgList = context.getResources().getString(R.string.serial_number_founded).toString();
            ShowErrorMessage(context,(serialNotFound.size() ==1) ? errorMsgList : errorMsg,serialNotFound);
        }

        if(serialNotFound2.size() > 0)
        {
            String errorMsg = context.getResources().getString(R.string.serial_number_notfound2);
            String errorMsgList = context.getResources().getString(R.string.serial_number_notfound);
            ShowErrorMessage(context, (serialNotFound2.size() ==1) ? errorMsgList : errorMsg,serialNotFound2);
        }

    }

    /**
     * Joins the serials with " - " and puts them into the message wherever "+" appears. For
     * example, ["A","B"] with "Serials + exist" becomes "Serials A - B exist". Every "+" is
     * replaced literally, not as a pattern.
     */
    public static void ShowErrorMessage(Context context,String msg,ArrayList<String> list)
    {
        StringBuilder sb = new StringBuilder();
        for(int i = 0;i < list.size();i++)
        {
            sb.append(list.get(i));
            if(i != (list.size() - 1))
                sb.append(" - ");
        }

        msg = msg.replace("+",sb.toString());

        MaterialDialog progressBar = new MaterialDialog.Builder(context)
                .content(msg)
                .title(R.string.error).positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Sorts entries by the code isValidSerialNumber wrote: "2" goes to duplicates and "1" to
     * already used. Everything else, including "0", goes to serialNotFound2.
     */
    private static void FillSerialNumber(ArrayList<InvalidSerial> invalidSerials,ArrayList<String> serialNotFound,ArrayList<String> serialNotFound2,ArrayList<String> serialDuplicate)
    {
        for (InvalidSerial serial : invalidSerials)
        {
            if(serial.keyMsg.equals("2"))
            {
                serialDuplicate.add(serial.serialNumber);
            }
            else
            if (serial.keyMsg .equals("1"))
            {
                serialNotFound.add(serial.serialNumber);
            }
            else
            {
                serialNotFound2.add(serial.serialNumber);
            }

        }
    }

    /**
     * Commits the direct flow: appends all queued items to the current bill and registers each
     * item's serials under its material guid.
     */
    protected static CalculatePromotion.PromotionResult FinishPromotion(Activity currentActivity){

        GlobalClass.CurrentBill.Items.addAll(OperationSerialNumber_PromotionDirect.TotalBillItemDirect);
        for (BillItem billItem : OperationSerialNumber_PromotionDirect.TotalBillItemDirect)
        {
            // size() is called on every queued item's serialNumbers, so each item must carry a
            // non-null list by this point.
            if (billItem.serialNumbers.size() > 0) OperationSerialNumber.AddSerialToHashMap(GetArraySerialNumber(billItem), billItem.ItemProduct.MaterialGuid, 0);
        }

        // Only a BillActivity gets a list refresh and a success result. Any other activity
        // receives promotionSerialNumber, even though the items were already added to the bill.
        if (currentActivity instanceof BillActivity) {
            BillActivity activity = (BillActivity) currentActivity;

            ((BillDetailsFragment) BillActivity.viewPager.getAdapter().instantiateItem(BillActivity.viewPager, 1)).FillBillItemsListView();

            // Marks the promotion step as complete for the bill screen.
            BillActivity.ProChkBillIsDone = true;

            return CalculatePromotion.PromotionResult.promotionSuccess;
        }
        return CalculatePromotion.PromotionResult.promotionSerialNumber;

    }

    /**
     * Extracts the plain serial strings from an item in order, which is the form
     * AddSerialToHashMap takes.
     */
    protected static ArrayList<String> GetArraySerialNumber(BillItem item){


        ArrayList<String> serial = new ArrayList<>();
        for (SerialNumber s:item.serialNumbers) {
            serial.add(s.getSerialNo());
        }
      return   serial;


    }

    /**
     * Commits the indirect flow the same way as FinishPromotion, using TotalBillItem_InDirect, and
     * returns nothing.
     */
    protected static void FinishPromotionInDirection(Activity currentActivity){

        GlobalClass.CurrentBill.Items.addAll(OperationSerialNumber_PromotionInDirect.TotalBillItem_InDirect);
        for (BillItem billItem : OperationSerialNumber_PromotionInDirect.TotalBillItem_InDirect)
        {
            if (billItem.serialNumbers.size() > 0) OperationSerialNumber.AddSerialToHashMap(GetArraySerialNumber(billItem), billItem.ItemProduct.MaterialGuid, 0);
        }

        // Only a PromotionsAddBonusActivity is closed and flags the bill's promotion check as
        // done; from other activities the items are added but the screen stays open.
        if (currentActivity instanceof PromotionsAddBonusActivity) {
            BillActivity.ProChkBillIsDone = true;

            ((Activity)currentActivity).finish();


        }


    }

    /**
     * Indirect counterpart of ShowCheckBoxDialog. It queues into TotalBillItem_InDirect and
     * advances with indexPro and the bill item list instead of the direct counters.
     */
    protected static void ShowCheckBoxDialogInDirect(final Activity currentActivity, final BillItem item, String[] SerialNumber, final ArrayList<SerialNumber> AllSerialNumberForthisPro, final boolean[] checkedItems, final ArrayList<ProItem> proItems, final Promotion promotion, final ArrayList<BillItem> billItems, final BillType selectBillType) {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);

        alertDialogBuilder.setMultiChoiceItems(SerialNumber, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                checkedItems[which] = isChecked;
                OperationSerialNumber.checkSerial(currentActivity, checkedItems, item.BonusQty, 1,item.ItemProduct.ForceOutSN);
            }
        });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(currentActivity.getResources().getString(R.string.choiceserialnumber) +" ("+ item.ItemProduct.getName()+")");

        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // A failed check leaves the item unqueued. The dialog's cancel button, like the
                // direct one, ends the chain without finishing.
                if (OperationSerialNumber.checkSerial(currentActivity, checkedItems, item.BonusQty, 0,item.ItemProduct.ForceOutSN)) {

                    ArrayList<String> ExportSerialNumberString = OperationSerialNumber.GetSerialCheck(checkedItems, SerialNumber);
                    item.serialNumbers = OperationSerialNumber.GetSerialNumberObject(AllSerialNumberForthisPro, ExportSerialNumberString);
                    OperationSerialNumber_PromotionInDirect.TotalBillItem_InDirect.add(item);

                    if( proItems.size()>OperationSerialNumber_PromotionInDirect.indexPro) {
                        OperationSerialNumber_PromotionInDirect.UsingSerialNumber(currentActivity,  proItems,billItems,promotion,  selectBillType);

                    } else{
                        FinishPromotionInDirection(currentActivity);

                    }
                }

            }
        });

        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Indirect counterpart of ShowEditTextDialog, with the same row-count rule. For example, qty 2
     * and bonus 1 with 2 available gives 2 rows when checking.
     */
    protected static void ShowEditTextDialogIndirect(final Activity currentActivity, final BillItem item, String[] SerialNumber, final ArrayList<SerialNumber> AllSerialNumberForthisPro, final ArrayList<ProItem> proItems, final Promotion promotion, final ArrayList<BillItem> billItems, final BillType selectBillType, final boolean checkSerialNumber)
    {
        double d = item.getQty() + item.getBonusQty();
        if(d> SerialNumber.length &&checkSerialNumber)
            editTextListadapter = new EditTextListDialogAdapter(currentActivity, SerialNumber.length,SCANNER_REQUEST_CODE);
        else
        editTextListadapter = new EditTextListDialogAdapter(currentActivity, (int) d,SCANNER_REQUEST_CODE);
        final List<String> list = Arrays.asList(SerialNumber);

        MaterialDialog dialog = new MaterialDialog.Builder(currentActivity)
                .title(currentActivity.getResources().getString(R.string.insertserialnumber) +" ("+ item.ItemProduct.getName()+")")
                .adapter(editTextListadapter, null)
                .positiveText(R.string.ok).cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        ArrayList<String> serialNumber = new ArrayList<>();
                        ArrayList<String> serialNumberinvalid = new ArrayList<>();
                        StringBuilder reason = new StringBuilder("");
                        ArrayList<InvalidSerial>invalidSerials = new ArrayList<>();

                        // Values come from the adapter's SerialNumber list rather than from the
                        // row views, so the list's length sets how many entries are examined.
                        for (int j = 0; j < editTextListadapter.SerialNumber.size(); j++) {

                            String userResponse = editTextListadapter.SerialNumber.get(j);
                            reason.delete(0, reason.length());

                            if (!userResponse.equals(""))
                            {
                                if (isValidSerialNumber(currentActivity,userResponse, list, serialNumber, serialNumberinvalid,reason, checkSerialNumber))
                                    serialNumber.add(userResponse);
                                else
                                {
                                    serialNumberinvalid.add(userResponse);
                                    invalidSerials.add(new InvalidSerial(userResponse,reason.toString()));
                                }
                            }

                        }

                        // Compares accepted entries against the adapter's row count, so a blank or
                        // rejected entry, or a list shorter than the rows, blocks success.
                        if (serialNumber.size() == editTextListadapter.getItemCount()) {

                            item.serialNumbers = OperationSerialNumber.GetSerialNumberObject2(AllSerialNumberForthisPro, serialNumber,item.ItemProduct.MaterialGuid, selectBillType);

                            OperationSerialNumber_PromotionInDirect.TotalBillItem_InDirect.add(item);
                            dialog.dismiss();
                            if( proItems.size()>OperationSerialNumber_PromotionInDirect.indexPro) {
                                OperationSerialNumber_PromotionInDirect.UsingSerialNumber(currentActivity,  proItems,billItems,promotion,  selectBillType);


                            } else {
                                FinishPromotionInDirection(currentActivity);

                            }

                        } else {
                            if(invalidSerials.size()>0){
                                ShowErrorMessageInvalidSerialNumber(invalidSerials, currentActivity);
                            }else {
                                Toast.makeText(currentActivity, R.string.serial_number_error4, Toast.LENGTH_LONG).show();
                            }

                        }


                    }
                }).show();


    }


    /**
     * Indirect counterpart of ShowChoiceDialog. Here the message is the generic serial-number text
     * and the title carries the product name.
     */
    protected static void ShowChoiceDialogInDirect(final Activity currentActivity, final BillItem item, final ArrayList<SerialNumber> AllSerialNumberForthisPro, final ArrayList<ProItem> proItems, final Promotion promotion, final ArrayList<BillItem>BillItemList, final BillType selectBillType, final boolean checkSerialNumber)
    {


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(currentActivity);


        alertDialogBuilder.setTitle(currentActivity.getResources().getString(R.string.exportserialnumber) +" ("+ item.ItemProduct.getName()+")");
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();
                String[] serialNumber_String = new String[AllSerialNumberForthisPro.size()];
                boolean[] checkedItems = new boolean[AllSerialNumberForthisPro.size()];

                for (int iCounter = 0; iCounter < AllSerialNumberForthisPro.size(); iCounter++) {
                    serialNumber_String[iCounter] = AllSerialNumberForthisPro.get(iCounter).getSerialNo();
                    checkedItems[iCounter] = false;
                }

                if (GlobalClass.TypeOfSerialNumber == 0) {
                    ShowCheckBoxDialogInDirect(currentActivity, item, serialNumber_String, AllSerialNumberForthisPro, checkedItems, proItems, promotion,   BillItemList, selectBillType);
                } else {
                    ShowEditTextDialogIndirect(currentActivity, item, serialNumber_String, AllSerialNumberForthisPro,proItems,promotion,BillItemList, selectBillType,checkSerialNumber);
                }

            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // Choosing no queues the item unchanged into the indirect list before advancing.
                OperationSerialNumber_PromotionInDirect.TotalBillItem_InDirect.add(item);
                dialogInterface.dismiss();

                // This branch reads GlobalClass.SelectedBonus for both the bound check and the
                // next step, while the yes path passes proItems onward.
                if(GlobalClass.SelectedBonus.size()>OperationSerialNumber_PromotionInDirect.indexPro) {
                    OperationSerialNumber_PromotionInDirect.UsingSerialNumber(currentActivity,  GlobalClass.SelectedBonus,BillItemList,promotion,  selectBillType);
                }
                else {
                    FinishPromotionInDirection(currentActivity);

                }

            }

        }).setMessage(R.string.serial_number)

                .setCancelable(false).show();



    }

    // reason codes: "2" duplicate entry, "1" already used in the bill or database, "0" not in the available list
    protected static boolean isValidSerialNumber(Context context,String serialNumber, List<String> list, ArrayList<String> serialNumberlist, ArrayList<String> serialNumberinvalidlist, StringBuilder reason, boolean checkSerialNumber)
    {

        if(list.contains(serialNumber)) {
            // Repeats are detected against both accepted and rejected entries, so a bad value
            // typed twice is reported once as its own reason and once as a duplicate.
            if (!serialNumberlist.contains(serialNumber) && !serialNumberinvalidlist.contains(serialNumber) ) return true;
            else
            {
                reason.append("2");
                return false;
            }


        }
        else
        {
            // When checkSerialNumber is false, serials outside the offered list are accepted
            // unless the bill or database already holds them.
            if(!checkSerialNumber)
            {
                if (!serialNumberlist.contains(serialNumber) && !serialNumberinvalidlist.contains(serialNumber) )
                {
                    if(IsExistInBillSerialNumber(serialNumber, context))
                    {
                        reason.append("1");
                        return false;
                    }
                    else
                    {
                        return true;
                    }

                }
                else
                {
                    reason.append("2");
                    return false;
                }
            }
            else
            {
                // When checkSerialNumber is true, a serial outside the offered list is always
                // rejected. The code is "1" if it is already used and "0" otherwise.
                if (!serialNumberlist.contains(serialNumber) && !serialNumberinvalidlist.contains(serialNumber) )
                {
                    if(IsExistInBillSerialNumber(serialNumber, context))
                    {
                        reason.append("1");
                        return false;
                    }

                    reason.append("0");
                    return false;
                }
                else
                {
                    reason.append("2");
                    return false;
                }

            }


        }
    }


    /**
     * Checks the in-memory bill first and queries the database only when the bill does not contain
     * the serial.
     */
    private static boolean IsExistInBillSerialNumber(String serialNumber, Context context)
    {
        if(SerialNumberOfCurrentBill().contains(serialNumber)) return true;
        else if(isExistInDataBase(serialNumber,context)) return true;

        return false;

    }

    /**
     * A serial counts as existing when SerialNumber.GetSerialNumber returns a non-null record for
     * it.
     */
    private static boolean isExistInDataBase(String serialNumber, Context context)
    {
        SerialNumber serialNumber2 = SerialNumber.GetSerialNumber(context,serialNumber);
        if(serialNumber2 == null) return false;

        return true;
    }

    /**
     * Rebuilt on every call from the bill's items plus the queued direct items, so serials picked
     * earlier in the same promotion also count as used. TotalBillItem_InDirect is not scanned.
     */
    private static ArrayList<String> SerialNumberOfCurrentBill()
    {
        ArrayList<String> serialNumbers = new ArrayList<>();
        if(GlobalClass.CurrentBill != null)
        {
            for (BillItem item : GlobalClass.CurrentBill.Items)
            {
                // Null items and items without serials are skipped rather than failing the scan.
                if(item != null && item.serialNumbers != null && item.serialNumbers.size() > 0)
                {
                    for (SerialNumber serialNumber : item.serialNumbers)
                        serialNumbers.add(serialNumber.serialNo);
                }
            }
        }

        if(OperationSerialNumber_PromotionDirect.TotalBillItemDirect != null && OperationSerialNumber_PromotionDirect.TotalBillItemDirect.size() > 0)
        {
            for (BillItem item : OperationSerialNumber_PromotionDirect.TotalBillItemDirect)
            {
                if(item != null && item.serialNumbers != null && item.serialNumbers.size() > 0)
                {
                    for (SerialNumber serialNumber : item.serialNumbers)
                        serialNumbers.add(serialNumber.serialNo);
                }
            }
        }

        return serialNumbers;
    }


}
