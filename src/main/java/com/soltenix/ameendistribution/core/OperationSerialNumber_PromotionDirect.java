/*
 * Walks the details of a direct promotion one at a time, building a bill item for each product and
 * collecting it in TotalBillItemDirect. Products without serials are added at once and the walk
 * recurses to the next detail, ending through OperationSerialNumberController.FinishPromotion
 * after the last one. Products with serials stop the walk at a controller dialog or an error. The
 * static list and cursor persist between calls, so each call consumes the detail at
 * indexProDirect.
 */
package com.soltenix.ameendistribution.core;

import android.app.Activity;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.Promotion;
import com.soltenix.ameendistribution.data.PromotionsDetails;
import com.soltenix.ameendistribution.data.SerialNumber;

import java.util.ArrayList;

public class OperationSerialNumber_PromotionDirect {

    /**
     * Value of GlobalClass.TypeOfSerialNumber that selects the checkbox dialog.
     */
    public static int UsingCheckBox;
    /**
     * Bill items produced so far for the current promotion, kept across recursive calls.
     */
    static public ArrayList<BillItem> TotalBillItemDirect = new ArrayList<>();
    /**
     * Cursor into promotionsDetailsList; each call reads the detail at it and advances it by one.
     */
    public static int indexProDirect = 0;



    /**
     * Handles one detail: the quantity is the detail's Qty times TimeUnits (2 per unit over 3
     * units gives 6), priced at the printed price of the detail's unity. Returns
     * promotionSerialNumber whenever a dialog or error is shown instead of finishing.
     */
    static CalculatePromotion.PromotionResult UsingSerialNumber
            (Activity activity,
             ArrayList<PromotionsDetails> promotionsDetailsList, Promotion promotion, int TimeUnits, BillType selectBillType) {

        PromotionsDetails promotionsDetails =  promotionsDetailsList.get(indexProDirect++);
        Product product = Product.Get(activity, promotionsDetails.ProductOrGroupGuid);
        double Qty = promotionsDetails.getQty() * TimeUnits;
        double  MyPriceUnity_unityPrice = CalculatePromotion.GetPrintedPrice (promotionsDetails.Unity, product);

        BillItem billItem = CalculatePromotion.GetBillItem(product, promotion.Name,
                 Qty, promotionsDetails.Unity,promotionsDetails.Unity, MyPriceUnity_unityPrice,
                promotion.ProNumber,new ArrayList<>());

        // get available serial number from db
        final ArrayList<SerialNumber> tempSerialNumber = SerialNumber.GetSerialNumberByProduct(activity,
                product.MaterialGuid);

        // Serials are loaded and filtered before the SNFlag test, so this runs even for products
        // without serials.
        final ArrayList<SerialNumber> SerialNumberObj = OperationSerialNumberController.FilterSerialNumber(tempSerialNumber,
                product.MaterialGuid);

        if (product.SNFlag==0) {
            TotalBillItemDirect.add(billItem);
            if (promotionsDetailsList.size() > indexProDirect)
                return UsingSerialNumber(activity, promotionsDetailsList, promotion, TimeUnits,selectBillType);
            else {
                  return OperationSerialNumberController.FinishPromotion(activity);
            }
        }
        boolean CheckSerial=false;
        if (billItem.ItemProduct.ForceInSN==1 || GlobalClass.CheckSerialNumber==true )
            CheckSerial=true;

        if(product.ForceOutSN==1)
        {
          // The mandatory threshold is Qty alone, with no bonus quantity added.
          if(SerialNumberObj.size() >= Qty || CheckSerial==false) {
              final String[] items = new String[SerialNumberObj.size()];
              final boolean[] items2 = new boolean[SerialNumberObj.size()];
              for (int i = 0; i < SerialNumberObj.size(); i++) {
                  items[i] = SerialNumberObj.get(i).getSerialNo();
                  items2[i] = false;
              }

              if (GlobalClass.TypeOfSerialNumber == UsingCheckBox) {
                  OperationSerialNumberController.ShowCheckBoxDialog(activity,billItem,items,SerialNumberObj,items2,
                          promotionsDetailsList,promotion,TimeUnits,selectBillType);
              }
              else {
                  OperationSerialNumberController.ShowEditTextDialog(activity,billItem,items,SerialNumberObj,promotionsDetailsList,promotion,TimeUnits,selectBillType
                  ,CheckSerial);
              }

          }
            else
          {

              // Zero serials gets the cannot-use message; a shortage shows the available count and
              // the mandatory error; both messages name the product.
              if(SerialNumberObj.size() ==0) {

                  OperationSerialNumberController.ShowErrorDialog(activity,activity.getResources().getString(R.string.cannotusingserialnumber)+ " ("+product.getName()+" )" );

              } else
                  OperationSerialNumberController.ShowErrorDialog(activity,activity.getResources().getString(R.string.serial_number_error3) +
                          " ("+product.getName()+" ) ="+ SerialNumberObj.size() + "\n "+ activity.getResources().getString(R.string.serial_number_error2));
           }
        }
        else   // ForceOutSN=0 // اختياري
        { // ask for user if want to enter serial number for this product

            // Optional serials: with checking on and none available, the item is added without
            // serials and the walk goes on; otherwise the user is asked.
            if(SerialNumberObj.size() ==0  && CheckSerial==true) {
                TotalBillItemDirect.add(billItem);
                if (promotionsDetailsList.size() > indexProDirect)
                    return UsingSerialNumber(activity,promotionsDetailsList,promotion,TimeUnits,selectBillType);
                else
                    return OperationSerialNumberController.FinishPromotion(activity);
            }
            else
                OperationSerialNumberController.ShowChoiceDialog(activity,billItem, SerialNumberObj,promotionsDetailsList,promotion,TimeUnits,selectBillType,CheckSerial);
        }

        return CalculatePromotion.PromotionResult.promotionSerialNumber;
    }

}
