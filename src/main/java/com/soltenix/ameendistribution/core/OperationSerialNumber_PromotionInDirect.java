/*
 * Walks through the bonus items picked for an indirect promotion one at a time, building a bill
 * line for each and deciding how its serial numbers are handled. Products without serial tracking
 * go straight into the shared static list. The method then calls itself for the next entry of
 * GlobalClass.SelectedBonus, or finishes the promotion through OperationSerialNumberController.
 * Serial-tracked products are handed to a checkbox, text-entry, choice or error dialog in that
 * controller, along with the same lists and promotion. indexPro is only ever incremented here, so
 * its value carries over from one run to the next.
 */
package com.soltenix.ameendistribution.core;

import android.app.Activity;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.PromotionsAddBonusActivity;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.ProItem;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.Promotion;
import com.soltenix.ameendistribution.data.SerialNumber;

import java.util.ArrayList;

public class OperationSerialNumber_PromotionInDirect {


    /**
     * Collects the bonus lines across the recursive calls; being static, it is shared by every
     * caller.
     */
    public static ArrayList<BillItem> TotalBillItem_InDirect = new ArrayList<>();
    /**
     * Position of the next item to take; the first call reads index 0.
     */
    public static int indexPro = 0;

    /**
     * Compared with GlobalClass.TypeOfSerialNumber: equal picks the checkbox dialog, any other
     * value picks the text-entry dialog.
     */
    static public int UsingCheckBox = 0;

    public static void UsingSerialNumber(final Activity context, final ArrayList<ProItem> ProListDialog, final ArrayList<BillItem> currentBillItems, final Promotion updatePromotion, final BillType type) {

        // Post-increment reads the current item and then advances, so the size checks below
        // compare against items already consumed. Recursive calls read from
        // GlobalClass.SelectedBonus whatever list the first call received.
        final ProItem proItem = ProListDialog.get(indexPro++);
        Product product = Product.Get(context, proItem.ProductOrGroupGuid);
        double PrintedPrice = CalculatePromotion.GetPrintedPrice(proItem.Unity, product);
        CalculatePromotion.addProNumber(currentBillItems, GlobalClass.CurrentBill.Items, updatePromotion, PromotionsAddBonusActivity.promotionIndexNumber, updatePromotion.ProNumber);
        // Builds the bonus line at the printed price for the item's unit, tagged with the
        // promotion's name and number and an empty serial list.
        BillItem billItem = CalculatePromotion.GetBillItem(product, updatePromotion.Name, proItem.Quantity, proItem.Unity, proItem.Unity, PrintedPrice, updatePromotion.ProNumber, new ArrayList<>());


        ArrayList<SerialNumber> serialNumbersList = SerialNumber.GetSerialNumberByProduct(context, product.MaterialGuid);
        // The size of this filtered list decides below whether enough serials exist for the
        // requested quantity.
        serialNumbersList = OperationSerialNumberController.FilterSerialNumber(serialNumbersList, product.MaterialGuid);

        // SNFlag 0 skips all serial handling, so the line is added at once.
        if (product.SNFlag == 0) {
            TotalBillItem_InDirect.add(billItem);

            // continue with the next selected bonus item, if any
            if (GlobalClass.SelectedBonus.size() > indexPro) {
                UsingSerialNumber(context, GlobalClass.SelectedBonus, currentBillItems, updatePromotion, type);
            } else {
                OperationSerialNumberController.FinishPromotionInDirection(context);
            }
        } else {

            // Caneed holds when the product forces input serials or the global check is on; only
            // then does a shortage of serials block the item.
            boolean Caneed = false;
            if (billItem.ItemProduct.ForceInSN == 1 || GlobalClass.CheckSerialNumber == true) {
                Caneed = true;
            }

            if (product.ForceOutSN == 1) {
                // Example: quantity 3 with 2 serials goes to the error branch when Caneed is true;
                // with Caneed false the picking dialog opens anyway.
                if (serialNumbersList.size() >= proItem.Quantity || !Caneed) {

                    String[] serialNumbersStringArray = new String[serialNumbersList.size()];
                    boolean[] check = new boolean[serialNumbersList.size()];

                    for (int i = 0; i < serialNumbersList.size(); i++) {
                        serialNumbersStringArray[i] = serialNumbersList.get(i).getSerialNo();
                        check[i] = false;
                    }
                    if (GlobalClass.TypeOfSerialNumber == UsingCheckBox) {
                        OperationSerialNumberController.ShowCheckBoxDialogInDirect(context, billItem, serialNumbersStringArray, serialNumbersList, check, ProListDialog, updatePromotion, currentBillItems, type);
                    } else {
                        OperationSerialNumberController.ShowEditTextDialogIndirect(context, billItem, serialNumbersStringArray, serialNumbersList, ProListDialog, updatePromotion, currentBillItems, type, Caneed);

                    }

                } else {
                    BillActivity.ProChkBillIsDone = true;
                    // With no serials at all, the shorter message is shown; otherwise the message
                    // also states how many are available.
                    if (serialNumbersList.size() == 0) {

                        String Msg = context.getResources().getString(R.string.cannotusingserialnumber) + " (" + product.getName() + " )";
                        OperationSerialNumberController.ShowErrorDialog(context, ProListDialog, Msg, currentBillItems, updatePromotion, type);
                    } else {
                        String Msg = context.getResources().getString(R.string.serial_number_error3) + " (" + product.getName() + " ) = " + serialNumbersList.size() + "\n " + context.getResources().getString(R.string.serial_number_error2);
                        OperationSerialNumberController.ShowErrorDialog(context, ProListDialog, Msg, currentBillItems, updatePromotion, type);
                    }
                }


            } else {
                // Output serials are not forced here, so an item with no serials and Caneed set is
                // added without any, and the walk continues as for untracked products.
                if (serialNumbersList.size() == 0 && Caneed) {
                    TotalBillItem_InDirect.add(billItem);

                    if (GlobalClass.SelectedBonus.size() > indexPro) {
                        UsingSerialNumber(context, GlobalClass.SelectedBonus, currentBillItems, updatePromotion, type);
                    } else {
                        OperationSerialNumberController.FinishPromotionInDirection(context);
                    }
                } else {

                    // This branch neither recurses nor finishes the promotion here.
                    OperationSerialNumberController.ShowChoiceDialogInDirect(context, billItem, serialNumbersList, ProListDialog, updatePromotion, currentBillItems, type, Caneed);

                }

            }
        }
    }


}
