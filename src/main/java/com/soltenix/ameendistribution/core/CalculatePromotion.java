/*
 * Applies the customer's promotions to the bill held in GlobalClass.CurrentBill. The public
 * CalculatePromotion method removes some lines from the bill, merges the remaining lines into one
 * summed copy per product, and checks each promotion that still has budget against those copies. A
 * per-detail check (CondType 0) or a pooled-quantity check (any other CondType) decides how many
 * times a promotion applies, capped by its remaining budget. It marks qualifying copies by writing
 * '1' into their PossiblePro string at the promotion's index. Qualifying promotions then either
 * add gift lines to the bill after a stock check (FreeType 0) or open PromotionsAddBonusActivity
 * so the gifts are picked there. addProNumber copies the promotion stamp from the merged copies
 * back onto the real lines, and updateBudgetPro later adds or subtracts applications from each
 * promotion's used quantity and saves the budget rows.
 */
package com.soltenix.ameendistribution.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.PromotionsAddBonusActivity;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.bill.BillDetailsFragment;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.Promotion;
import com.soltenix.ameendistribution.data.PromotionsBudget;
import com.soltenix.ameendistribution.data.PromotionsDetails;
import com.soltenix.ameendistribution.data.SerialNumber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.UUID;

public class CalculatePromotion {
    /**
     * Outcome of checking one promotion. Only promotionNegativeQTY, shown as a toast, and
     * promotionSerialNumber, which makes CalculatePromotion return false, change what happens
     * afterwards; the other values pass silently.
     */
    enum PromotionResult {
        promotionSuccess, promotionLowBudget, promotionlowQTY, promotionproductLowQTY, promotionNegativeQTY, promotionSerialNumber,
        promtionException;
    }

    /**
     * Divides a quantity by the product's unit factor for unit 2 or 3; unit 1 or any other value
     * returns it unchanged. With Unit2Fact 12, a quantity of 24 in unit 2 gives 2.
     */
    public static double getBonusQtyByUnite(Product product, int bonusUnite, double bQty) {
        switch (bonusUnite) {
            case 1:
                break;
            case 2:
                bQty = bQty / product.Unit2Fact;
                break;
            case 3:
                bQty = bQty / product.Unit3Fact;
                break;
        }
        return bQty;
    }


    /**
     * Builds a gift bill line with ProType 2 for the current bill, numbered after its existing
     * lines, with an empty PossiblePro. Under AddOfferAsDiscount the gift is a sold quantity with
     * a 100 percent discount; otherwise it is a bonus quantity at price 0.
     */
    public static BillItem GetBillItem(Product product, String ProName, double qty, int Unity, int bonusUnit, double price, int proNumber, ArrayList<SerialNumber> serialNumbers) {

        double discount = 0, bonusQty = 0, tempQTY = 0, bonusDiscount = 0, itemPrice = 0;

        int TempUnity=0;

        // the gift is added either as a fully discounted sold item or as a bonus quantity
        if (GlobalClass.AddOfferAsDiscount) {
            bonusDiscount = 100;

            bonusQty = 0;
            tempQTY = qty;
            // The discount is the converted quantity times the price: 24 in unit 2 with Unit2Fact
            // 12 and price 5 gives 2 × 5 = 10.
            discount = getBonusQtyByUnite(product, bonusUnit, qty) * price;
            itemPrice = price;
            // In discount mode the sold line is kept in the bonus unit, so the Unity argument is
            // not used.
            TempUnity = bonusUnit;
        } else {
            // Bonus mode leaves the sold quantity, price and discount at zero and keeps the
            // caller's Unity.
            bonusQty = qty;
            TempUnity=Unity;
        }
        // Arguments follow the order used in getListNonRepeatedItem. tempQTY goes in as Qty,
        // bonusQty as BonusQty, itemPrice as Price and discount as Discount, with the promotion
        // name in Notes. It also sets ProType 2, an empty PossiblePro, the printed price as
        // PrintPrice and bonusDiscount as TotalDiscountPercent.
        return new BillItem(UUID.randomUUID().toString(),
                GlobalClass.CurrentBill.Header.Guid,
                product,
                GlobalClass.CurrentBill.Items.size() + 1,
                tempQTY,
                bonusQty,
                TempUnity,
                bonusUnit,
                itemPrice,
                0,
                discount,
                0,
                ProName,
                0,
                0,
                0,
                proNumber,
                2,
                0,
                "",
                price,
                bonusDiscount,
                0,
                serialNumbers);


    }

    /**
     * Checks a promotion whose condition is a list of details, each naming a product or group with
     * its own required quantity, against the merged bill items. Every detail must be met. The
     * number of applications is the smallest whole multiple met across the details, capped by the
     * remaining budget, and it is handed to the gift step.
     */
    private PromotionResult calculatePromotionDirect(Activity context, ArrayList<PromotionsDetails> proDetailsList,
                                                     ArrayList<BillItem> billItems, Promotion currentPromotion, int index, BillType currentBillType) {

        try {
            PromotionResult promotionResult = PromotionResult.promotionSuccess;
            int promotionCount = 0;
            // With no condition details nothing is checked or flagged, and promotionSuccess is
            // returned without gifts.
            if (proDetailsList != null && proDetailsList.size() > 0) {
                // Holds one pass/fail entry per condition detail. A detail that no bill item
                // matches gets no entry, which the size check below treats as a failure.
                HashMap<PromotionsDetails, Boolean> proDetailsResults = new HashMap<>();
                for (PromotionsDetails proDetails : proDetailsList) {

                    // isGroup decides whether ProductOrGroupGuid names a single material, matched
                    // against MaterialGuid, or a group, matched against GroupGuid with the
                    // quantities pooled.
                    if (!proDetails.isGroup(context)) {
                        for (BillItem billItem : billItems) {
                            // Items with a nonzero ProNumber already belong to a promotion and are
                            // skipped; CalculatePromotion clears ProNumber on flagged lines before
                            // merging.
                            if (billItem.ProNumber == 0) {
                                if (billItem.ItemProduct.MaterialGuid.equals(proDetails.ProductOrGroupGuid)) {
                                    // With ChkExactlyQty the first-unit quantity must equal the
                                    // detail quantity; without it, any quantity at or above it
                                    // qualifies. A matching item that fails records false and sets
                                    // promotionlowQTY, which the final all-details check later
                                    // replaces.
                                    if ((billItem.getQtyByFirstUnite() == proDetails.getQty() && currentPromotion.ChkExactlyQty)
                                            || (billItem.getQtyByFirstUnite() >= proDetails.getQty() && !currentPromotion.ChkExactlyQty)) {

                                        // Truncating division gives how many whole times this
                                        // detail is met: 17 against a required 5 gives 3.
                                        int qtyCount = (int) (billItem.getQtyByFirstUnite() / proDetails.getQty());
                                        // Together with the next test, this keeps promotionCount
                                        // at the smallest count over the details seen so far. Zero
                                        // means no count yet, or a reset after an empty budget, so
                                        // the first count is taken as is. For details needing 5
                                        // and 3, with quantities 12 and 10, the counts 2 and 3
                                        // leave 2.
                                        if (promotionCount == 0) {
                                            promotionCount = qtyCount;
                                        }
                                        if (promotionCount >= qtyCount) {
                                            promotionCount = qtyCount;
                                        }
                                        // ProBudget minus ProQty is the number of applications
                                        // left. With 1 left, a count of 2 is cut to 1.
                                        if ((currentPromotion.ProBudget - currentPromotion.ProQty) > 0) {
                                            if (promotionCount >= (currentPromotion.ProBudget - currentPromotion.ProQty)) {
                                                promotionCount = currentPromotion.ProBudget - currentPromotion.ProQty;
                                            }
                                            // Flags this merged item as qualifying for the
                                            // promotion at position index; addProNumber reads this
                                            // flag later. PossiblePro must already hold at least
                                            // index + 1 characters, otherwise the write throws and
                                            // the method returns promtionException.
                                            char[] possiblePro = billItem.PossiblePro.toCharArray();
                                            possiblePro[index] = '1';
                                            billItem.PossiblePro = new String(possiblePro);
                                            proDetailsResults.put(proDetails, true);
                                        } else {
                                            // With no budget left the detail fails, the count
                                            // drops to zero and promotionLowBudget is recorded.
                                            // The final check still turns any failed detail into
                                            // promotionproductLowQTY.
                                            proDetailsResults.put(proDetails, false);
                                            promotionCount = 0;
                                            promotionResult = PromotionResult.promotionLowBudget;
                                        }
                                    } else {
                                        proDetailsResults.put(proDetails, false);
                                        promotionResult = PromotionResult.promotionlowQTY;
                                    }
                                }
                            }
                        }
                    } else {
                        // For a group detail, all unpromoted items of that group are pooled. Lines
                        // of 4 and 7 units against a required 10 sum to 11, which passes when
                        // ChkExactlyQty is off.
                        ArrayList<BillItem> ItemsSelectedGroup = new ArrayList<>();
                        double itemQty = 0;
                        //loop on billItems >>> loop on ProDetails >> check ProductOrGroupGuid
                        for (int billItem = 0; billItem < billItems.size(); billItem++) {
                            if (billItems.get(billItem).ProNumber == 0) {
                                if (billItems.get(billItem).ItemProduct.GroupGuid.equals(proDetails.ProductOrGroupGuid)) {
                                    itemQty = itemQty + billItems.get(billItem).getQtyByFirstUnite();
                                    ItemsSelectedGroup.add(billItems.get(billItem));
                                }
                            }
                        }
                        if ((itemQty == proDetails.getQty() && currentPromotion.ChkExactlyQty)
                                || (itemQty >= proDetails.getQty() && !currentPromotion.ChkExactlyQty)) {
                            int qtyCount = (int) (itemQty / proDetails.getQty());
                            if (promotionCount == 0) {
                                promotionCount = qtyCount;
                            }
                            if (promotionCount >= qtyCount) {
                                promotionCount = qtyCount;
                            }
                            if ((currentPromotion.ProBudget - currentPromotion.ProQty) > 0) {
                                if (promotionCount >= (currentPromotion.ProBudget - currentPromotion.ProQty)) {
                                    promotionCount = currentPromotion.ProBudget - currentPromotion.ProQty;
                                }
                                // Every pooled item of the group is flagged, not only enough of
                                // them to reach the required quantity.
                                for (BillItem item : ItemsSelectedGroup) {
                                    char[] possiblePro = item.PossiblePro.toCharArray();
                                    possiblePro[index] = '1';
                                    item.PossiblePro = new String(possiblePro);
                                }
                                proDetailsResults.put(proDetails, true);
                            } else {
                                promotionCount = 0;
                                promotionResult = PromotionResult.promotionLowBudget;
                                proDetailsResults.put(proDetails, false);
                            }
                        } else {
                            proDetailsResults.put(proDetails, false);
                            promotionResult = PromotionResult.promotionlowQTY;
                        }
                    }
                }
                // Gifts are added only when every condition detail has an entry and all entries
                // are true. A single false entry makes the & over the unboxed Booleans false.
                Boolean addGifts = true;
                if (proDetailsResults.size() > 0 && proDetailsResults.size() == proDetailsList.size()) {
                    for (PromotionsDetails promotionsDetails : proDetailsList) {
                        addGifts = addGifts & proDetailsResults.get(promotionsDetails);
                    }
                } else {
                    addGifts = false;
                }
                // FreeType 0 adds the fixed bonus materials directly; any other FreeType opens the
                // screen where the gifts are picked.
                if (addGifts) {
                    if (currentPromotion.FreeType == 0) {
                        promotionResult = calculateGiftsDirect(context, billItems, currentPromotion, index, promotionCount, currentBillType);
                    } else {
                        promotionResult = calculateGiftsInDirect(context, billItems, currentPromotion, index, promotionCount, currentBillType);
                    }
                } else {
                    // Any failed detail ends as promotionproductLowQTY, replacing the more
                    // specific lowQTY or lowBudget set in the loop.
                    promotionResult = PromotionResult.promotionproductLowQTY;
                }
            }
            return promotionResult;
        } catch (Exception ex) {
            // Any exception is reported and mapped to promtionException, which CalculatePromotion
            // passes over when it reads the results.
            GlobalClass.StaticCore.SendRepotEx(ex);
            return PromotionResult.promtionException;
        }
    }

    /**
     * Checks a promotion whose condition is one total quantity, CondQty in unit CondUnity, that
     * the listed products and groups may reach together. The budget cap and gift dispatch work as
     * in calculatePromotionDirect.
     */
    private PromotionResult calculatePromotionInDirect(Activity context, ArrayList<PromotionsDetails> proDetailsList, ArrayList<BillItem> billItems,
                                                       Promotion currentPromotion, int index, BillType currentBillType) {
        try {
            PromotionResult promotionResult = PromotionResult.promotionSuccess;
            Boolean addGifts = false;
            int promotionCount = 0;
            double itemQty = 0;
            ArrayList<BillItem> ItemsSelected = new ArrayList<>();
            // A null detail list, or a total that misses the condition, returns promotionSuccess
            // with nothing flagged and no gifts.
            if (proDetailsList != null) {
                for (PromotionsDetails promotionsDetails : proDetailsList) {

                    if (!promotionsDetails.isGroup(context)) {
                        for (BillItem billItem : billItems) {
                            if (billItem.ProNumber == 0) {
                                if (billItem.ItemProduct.MaterialGuid.equals(promotionsDetails.ProductOrGroupGuid)) {
                                    // Quantities are converted to the promotion's condition unit
                                    // before summing. An item that matches two details, such as
                                    // its product and its group, is counted twice and listed
                                    // twice.
                                    itemQty = itemQty + billItem.getQtyByUnite(currentPromotion.CondUnity);
                                    ItemsSelected.add(billItem);
                                }
                            }
                        }
                    } else {
                        //loop on billItems >>> loop on ProDetails >> check ProductOrGroupGuid
                        for (int billItem = 0; billItem < billItems.size(); billItem++) {
                            if (billItems.get(billItem).ProNumber == 0) {
                                if (billItems.get(billItem).ItemProduct.GroupGuid.equals(promotionsDetails.ProductOrGroupGuid)) {
                                    itemQty = itemQty + billItems.get(billItem).getQtyByUnite(currentPromotion.CondUnity);
                                    ItemsSelected.add(billItems.get(billItem));
                                }
                            }
                        }
                    }
                }

                if ((itemQty == currentPromotion.getCondQty() && currentPromotion.ChkExactlyQty)
                        || (itemQty >= currentPromotion.getCondQty() && !currentPromotion.ChkExactlyQty)) {
                    // This gives the number of whole applications met: 25 units against a CondQty
                    // of 10 give 2.
                    int qtyCount = (int) (itemQty / currentPromotion.getCondQty());
                    // Here the budget cap is a plain minimum: with 2 applications met and 1 left,
                    // 1 is used.
                    if ((currentPromotion.ProBudget - currentPromotion.ProQty) > 0) {
                        promotionCount = qtyCount;
                        if (promotionCount >= (currentPromotion.ProBudget - currentPromotion.ProQty)) {
                            promotionCount = currentPromotion.ProBudget - currentPromotion.ProQty;
                        }
                        for (BillItem item : ItemsSelected) {
                            char[] possiblePro = item.PossiblePro.toCharArray();
                            possiblePro[index] = '1';
                            item.PossiblePro = new String(possiblePro);
                        }
                        addGifts = true;
                    } else {
                        promotionCount = 0;
                        addGifts = false;
                    }
                    if (addGifts) {
                        if (currentPromotion.FreeType == 0) { //Free Product
                            promotionResult = calculateGiftsDirect(context, billItems, currentPromotion, index, promotionCount, currentBillType);
                        } else {
                            promotionResult = calculateGiftsInDirect(context, billItems, currentPromotion, index, promotionCount, currentBillType);
                        }
                    } else {
                        // Reached only when the condition is met but the budget is used up.
                        promotionResult = PromotionResult.promotionproductLowQTY;
                    }
                }
            }
            return promotionResult;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return PromotionResult.promtionException;
        }
    }

    /**
     * Adds the promotion's bonus materials to the bill as gift lines, each at its detail quantity
     * times promotionCount, once the stock check passes. When serial numbers are exported, it
     * hands the work to the serial-number helper instead.
     */
    private PromotionResult calculateGiftsDirect(Activity context, ArrayList<BillItem> billItems,
                                                 Promotion currentPromotion, int index, int promotionCount, BillType currentBillType) {
        PromotionResult promotionResult = PromotionResult.promotionSuccess;

        try {
            // Passing 1 loads the list used as bonus materials; 0 is passed where the condition
            // details are loaded.
            ArrayList<PromotionsDetails> proBonusMatsList = PromotionsDetails.GetList(context, currentPromotion.ProGuid, 1, currentPromotion.ProNumber);
            if (proBonusMatsList != null) {
                // An empty result, from an empty material list or a material short of stock, means
                // no gift is added at all.
                ArrayList<PromotionsDetails> proBonusMatsListTemp = CheckPromotionItemsIsNegtive(context, proBonusMatsList, promotionCount, billItems);
                if (proBonusMatsListTemp != null && proBonusMatsListTemp.size() > 0) {
                    //ItemPro ==> editing items in Bill
                    addProNumber(billItems, GlobalClass.CurrentBill.Items, currentPromotion, index, currentPromotion.ProNumber);
                    //Serial Number
                    if (GlobalClass.Distributor_2.ExportSerialNumFlag == 1) {//to check if he is enter Serial Number in this type of bill
                        // The serial-number helper keeps its progress in static fields, so they
                        // are reset before each run. Its result becomes this promotion's result,
                        // and this branch adds no gift lines itself.
                        OperationSerialNumber_PromotionDirect.indexProDirect = 0;
                        OperationSerialNumber_PromotionDirect.TotalBillItemDirect = new ArrayList<>();
                        return OperationSerialNumber_PromotionDirect.UsingSerialNumber(context, proBonusMatsListTemp, currentPromotion, promotionCount, currentBillType);
                    } else {
                        for (PromotionsDetails proBonusMats : proBonusMatsListTemp) {
                            Product product = Product.Get(context, proBonusMats.ProductOrGroupGuid);
                            // The bonus scales with the applications: 2 per application and a
                            // promotionCount of 3 give a gift of 6 in the detail's unit.
                            double bonusQty = proBonusMats.getQty() * promotionCount;
                            // The printed price for the detail's unit becomes the line's
                            // PrintPrice. Under AddOfferAsDiscount it also becomes the gift's
                            // price and the basis of its discount.
                            double price = CalculatePromotion.GetPrintedPrice(proBonusMats.Unity, product);

                            BillItem billItem = CalculatePromotion.GetBillItem(product, currentPromotion.Name, bonusQty,
                                    proBonusMats.Unity, proBonusMats.Unity, price, currentPromotion.ProNumber, new ArrayList<>());

                            // Gift lines go into the real bill, not the merged copies, so a later
                            // promotion's stock check counts them as already taken.
                            GlobalClass.CurrentBill.Items.add(billItem);
                        }
                        // The items page, at pager position 1, is redrawn only when the call comes
                        // from the bill screen.
                        if (context instanceof BillActivity) {
                            BillDetailsFragment billDetailsFragment = (BillDetailsFragment) BillActivity.viewPager.getAdapter().instantiateItem(BillActivity.viewPager, 1);
                            billDetailsFragment.FillBillItemsListView();
                        }
                        return promotionResult;
                    }
                } else {
                    return PromotionResult.promotionNegativeQTY;
                }
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return PromotionResult.promtionException;
        }
        // Reached only when no bonus material list is loaded.
        return PromotionResult.promtionException;
    }

    /**
     * Hands the gift choice to PromotionsAddBonusActivity, passing the promotion, its index, the
     * bonus materials and the merged items. promotionSuccess is returned as soon as the screen is
     * started, before any gift is chosen, so no bill line is added here.
     */
    private PromotionResult calculateGiftsInDirect(Context context, ArrayList<BillItem> billItems,
                                                   Promotion currentPromotion, int index, int promotionCount, BillType currentBillType) {
        PromotionResult promotionResult = PromotionResult.promotionSuccess;
        try {
            ArrayList<PromotionsDetails> proBonusMatsList = PromotionsDetails.GetList(context, currentPromotion.ProGuid, 1, currentPromotion.ProNumber);
            Intent intent = new Intent(context, PromotionsAddBonusActivity.class);
            intent.putExtra("ProGuid", currentPromotion.ProGuid);
            intent.putExtra("ProNumber", currentPromotion.ProNumber);
            intent.putExtra("ProName", currentPromotion.Name);
            intent.putExtra("PromotionId", GlobalClass.promotionId);
            intent.putExtra("promotionIndexNumber", index);
            // The screen receives the total free quantity: a free quantity of 4 applied twice
            // sends 8.
            intent.putExtra("ProFreeQty", currentPromotion.getFreeQty() * promotionCount);
            intent.putExtra("BillItemList", billItems);
            intent.putExtra("selectedPromotion", currentPromotion);
            intent.putExtra("proBonusMatsList", proBonusMatsList);
            intent.putExtra("selectedBillType", currentBillType);
            context.startActivity(intent);
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return PromotionResult.promtionException;
        }

        return promotionResult;
    }

    /**
     * Returns the bonus materials that may be given, or an empty list when any one of them is
     * short, so gifts are all-or-nothing. Without the OutNegative setting, every material is
     * returned whatever the stock.
     */
    private ArrayList<PromotionsDetails> CheckPromotionItemsIsNegtive(Context context, ArrayList<PromotionsDetails> proBonusMatsList, int promotionCount, ArrayList<BillItem> billItems) {
        ArrayList<PromotionsDetails> bonusItemsInStock = new ArrayList<>();
        for (PromotionsDetails proBonusMats : proBonusMatsList) {
            Product product = Product.Get(context, proBonusMats.ProductOrGroupGuid);
            double bonusQty = proBonusMats.getQty() * promotionCount;
            // Stock is read from the verification store when CanUseGPRS is set, otherwise from the
            // distributor's own store.
            String storeGuid = GlobalClass.Distributor_2.CanUseGPRS ? GlobalClass.Distributor_2.VerificationStore : GlobalClass.Distributor_2.StoreGuid;
            double ItemQTY = Product.GetStockDouble(context, product.MaterialGuid, storeGuid, 1);
            double oldProQty = 0;
            // The quantity already on the bill for this material, sold plus bonus in the first
            // unit, is taken off the stock. This includes gift lines added by earlier promotions.
            for (int i = 0; i < GlobalClass.CurrentBill.Items.size(); i++) {
                if (product.MaterialGuid.equals(GlobalClass.CurrentBill.Items.get(i).ItemProduct.MaterialGuid)) {
                    oldProQty = oldProQty + GlobalClass.CurrentBill.Items.get(i).getQtyByFirstUnite() + GlobalClass.CurrentBill.Items.get(i).getBonusQtyByFirstUnite();
                }
            }
            // Stock of 20 with 15 already on the bill leaves 5, so a bonus of 6 fails the check
            // below.
            double fineItemQTY = ItemQTY - oldProQty;

            // With OutNegative set, stock is enforced: a material with nothing left, or with less
            // than its bonus, empties the whole result.
            if (GlobalClass.Distributor_2.OutNegative) {
                if (fineItemQTY < bonusQty || fineItemQTY <= 0) {
                    return new ArrayList<>();
                } else {
                    bonusItemsInStock.add(proBonusMats);
                }
            } else {
                bonusItemsInStock.add(proBonusMats);
            }
        }
        return bonusItemsInStock;
    }

    /**
     * Entry point, run on the current bill. It returns false only when a promotion yields
     * promotionSerialNumber or an exception occurs. Every other result, failed ones included,
     * returns true, and only promotionNegativeQTY is shown to the user.
     */
    public boolean CalculatePromotion(Activity context, BillType currentBillType) {
        try {
            HashMap<Promotion, PromotionResult> promotionResultHashMap = new HashMap<>();

            ArrayList<Promotion> promotionsList = Promotion.GetPromotionsList(context, -1, GlobalClass.CurrentCustomer.CustomerTypeGuid);

            //Move Repeated PromotionBillItems from BillItems
            Promotion promotion = new Promotion();

            // The "BillItems" entry of the returned map lists lines that are removed from the bill
            // before the promotions are evaluated again.
            HashMap<String, ArrayList> updatePromotionQTY = promotion.updatePromotionQTY(GlobalClass.CurrentBill.Items, promotionsList);
            ArrayList<BillItem> promotionBillItems = (ArrayList<BillItem>) updatePromotionQTY.get("BillItems");
            GlobalClass.CurrentBill.Items.removeAll(promotionBillItems);
            //Clear ProNumber of items marked by PossiblePro
            for (BillItem billItem : GlobalClass.CurrentBill.Items) {
                // Lines that carry a PossiblePro string lose their ProNumber so they can qualify
                // again; lines with an empty string keep theirs.
                if (!Objects.equals(billItem.PossiblePro, "")) {
                    billItem.ProNumber = 0;
                }
            }


            // Evaluation works on merged copies, one per product with summed quantities.
            // PossiblePro changes stay off the real lines until addProNumber copies the stamp
            // back.
            ArrayList<BillItem> billItems = getListNonRepeatedItem(GlobalClass.CurrentBill.Items);
            // index counts only promotions that still have budget, and it is the character
            // position each promotion uses in PossiblePro.
            int index = 0;
            for (Promotion promotions : promotionsList) {
                // A promotion whose used quantity has reached its budget is not evaluated and
                // takes no index.
                if (promotions.ProQty >= promotions.ProBudget) {
                    promotionResultHashMap.put(promotions, PromotionResult.promotionLowBudget);
                } else {
                    ArrayList<PromotionsDetails> proDetailsList = PromotionsDetails.GetList(context, promotions.ProGuid, 0, promotions.ProNumber);

                    // CondType 0 selects the per-detail check; any other value selects the
                    // pooled-quantity check.
                    if (promotions.CondType == 0) {
                        //Direct Promotion
                        promotionResultHashMap.put(promotions, calculatePromotionDirect(context
                                , proDetailsList, billItems, promotions, index, currentBillType));
                    } else {
                        //IN Direct Promotion
                        promotionResultHashMap.put(promotions, calculatePromotionInDirect(context
                                , proDetailsList, billItems, promotions, index, currentBillType));
                    }
                    index++;
                }
            }

            // Results are read in list order; lowBudget, lowQTY, productLowQTY, success and
            // exception results pass silently.
            for (Promotion promotions : promotionsList) {
                PromotionResult proResult = promotionResultHashMap.get(promotions);
                switch (proResult) {
                    case promotionSuccess:
                        break;
                    case promotionLowBudget:
                        break;
                    case promotionlowQTY:
                        break;
                    case promotionproductLowQTY:
                        break;
                    case promotionNegativeQTY:
                        // The toast names the promotion whose bonus stock check failed.
                        Toast.makeText(context, promotions.Name + "  " + context.getString(R.string.some_bonus_stock_is_negative), Toast.LENGTH_LONG).show();
                        break;
                    case promotionSerialNumber:
                        // Stops at the first promotion that reports promotionSerialNumber.
                        return false;
                }
            }
            return true;
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
            return false;
        }
    }

    /**
     * Stamps the promotion's ProNumber on the merged items flagged at index, then copies the
     * promotion fields to the matching real bill lines. The copy step is needed because the merged
     * items are separate objects.
     */
    public static void addProNumber(ArrayList<BillItem> billItems, ArrayList<BillItem> OldbillItems, final Promotion currentPromotion, final int index, int ProNumber) {
        for (BillItem tempBillItem : billItems) {
            // Only items not already in a promotion and flagged at this promotion's position are
            // stamped, as ProType 1 under the global promotionId. charAt needs PossiblePro to be
            // longer than index.
            if (tempBillItem.ProNumber == 0 && tempBillItem.PossiblePro.length() > 0 && tempBillItem.PossiblePro.charAt(index) != '0') {
                tempBillItem.ProNumber = ProNumber;
                tempBillItem.ProType = 1;
                tempBillItem.ProId = GlobalClass.promotionId;
                tempBillItem.Notes = currentPromotion.Name;
            }
        }

        // A real line is updated if it has no promotion, has no bonus, or carries a PossiblePro
        // string. A line with ProNumber set, a bonus and an empty PossiblePro is left as is.
        for (BillItem billItem : OldbillItems) {
            if (billItem.ProNumber == 0 || billItem.getBonusQtyByFirstUnite() <= 0 || !billItem.PossiblePro.equals("")) {
                for (BillItem tempBillItem : billItems) {
                    // Lines are matched to merged items by product Guid, ignoring case. The line
                    // takes the merged item's values even when that item was not stamped, so a
                    // zero ProNumber is copied as well.
                    if (billItem.ItemProduct.Guid.equalsIgnoreCase(tempBillItem.ItemProduct.Guid)) {
                        billItem.ProNumber = tempBillItem.ProNumber;

                        billItem.ProType = tempBillItem.ProType;
                        billItem.ProId = tempBillItem.ProId;
                        billItem.Notes = tempBillItem.Notes;
                    }
                }
            }
        }
    }


    /**
     * Builds one copy per product Guid carrying the first line's fields, then sets its quantity
     * and bonus, in the first unit, to the sums over all lines of that product. Exceptions are
     * reported and the list built so far is returned.
     */
    private ArrayList<BillItem> getListNonRepeatedItem(ArrayList<BillItem> billItems) {
        ArrayList<BillItem> billItemList = new ArrayList<>();
        ArrayList<String> checkItemList = new ArrayList<>();
        try {
            for (BillItem billItem : billItems) {
                if (!checkItemList.contains(billItem.ItemProduct.Guid)) {
                    checkItemList.add(billItem.ItemProduct.Guid);
                    // The copy starts at zero quantity and bonus, so the summing loop below counts
                    // each line exactly once.
                    billItemList.add(new BillItem(billItem.Guid,
                            billItem.ParentGuid,
                            billItem.ItemProduct,
                            billItem.Number,
                            0.0,
                            0.0,
                            billItem.Unity,
                            billItem.BonusUnity,

                            billItem.Price,
                            billItem.PriceIndex,
                            billItem.Discount,
                            billItem.Extra,
                            billItem.Notes,
                            billItem.Vat,
                            billItem.VatRatio,
                            billItem.Total,

                            billItem.ProNumber,
                            billItem.ProType,
                            billItem.ProId,
                            billItem.PossiblePro,
                            billItem.PrintPrice,
                            billItem.TotalDiscountPercent,
                            billItem.TotalExtraPercent,
                            billItem.serialNumbers
                    ));
                }
            }

            // Lines of 3 and 5 units of one product give a copy with 8; bonus quantities add up
            // the same way.
            for (int i = 0; i < billItemList.size(); i++) {
                for (BillItem billItem1 : billItems) {
                    if (billItem1.ItemProduct.Guid.equalsIgnoreCase(billItemList.get(i).ItemProduct.Guid)) {
                        double tempQty = billItem1.getQtyByFirstUnite() + billItemList.get(i).getQtyByFirstUnite();
                        double tempBonusQty = billItem1.getBonusQtyByFirstUnite() + billItemList.get(i).getBonusQtyByFirstUnite();
                        billItemList.get(i).setQtyByFirstUnite(tempQty);
                        billItemList.get(i).setBonusQtyByFirstUnite(tempBonusQty);
                    }
                }
            }
        } catch (Exception ex) {
            GlobalClass.StaticCore.SendRepotEx(ex);
        }
        return billItemList;
    }

    /**
     * Adds ("+") or, for any other PromotionChanged value, subtracts the applications that the
     * bill's free lines represent from each promotion's ProQty. It saves each new value and
     * updates the matching budget rows. It returns all budget rows loaded at the start, changed or
     * not.
     */
    public ArrayList<PromotionsBudget> updateBudgetPro(Context context, ArrayList<BillItem> billItems, ArrayList<Promotion> promotionsList, String PromotionChanged) {
        ArrayList<Integer> proNumbers = new ArrayList<>();
        ArrayList<BillItem> freeBillItems = new ArrayList<>();
        // The budget rows are loaded once, then changed in place and saved one at a time below.
        ArrayList<PromotionsBudget> proBudgetList = PromotionsBudget.GetListProBudget(context, false);

        HashMap<Integer, Double> freeQTY = new HashMap<>();
        for (BillItem billItem : billItems) {
            if (!proNumbers.contains(billItem.ProNumber)) {
                // A free line has a bonus and no sold quantity, or is a gift line (ProType 2) that
                // AddOfferAsDiscount adds as a sold line at full discount. Only the first such
                // line per ProNumber is collected.
                if ((billItem.BonusQty > 0 && billItem.Qty <= 0) || billItem.ProType == 2) {
                    proNumbers.add(billItem.ProNumber);
                    freeBillItems.add(billItem);
                }
            }
        }
        // Free quantity in the first unit is totalled per ProNumber for FreeType 1 promotions
        // only. With one collected line per ProNumber, it is that line's bonus plus its sold
        // quantity.
        for (BillItem freeBillItem : freeBillItems) {
            for (Promotion promotion : promotionsList) {
                if (freeBillItem.ProNumber == promotion.ProNumber && promotion.FreeType == 1) {
                    Double oldFreeQTY = freeQTY.get(promotion.ProNumber);
                    freeQTY.put(promotion.ProNumber, (oldFreeQTY == null ? 0.0 : oldFreeQTY) + freeBillItem.getBonusQtyByFirstUnite() + freeBillItem.getQtyByFirstUnite());
                }
            }
        }
        for (BillItem freeBillItem : freeBillItems) {
            for (Promotion promotions : promotionsList) {
                if (freeBillItem.ProNumber == promotions.ProNumber) {
                    if (promotions.FreeType == 0) {
                        // Only the first bonus material's quantity is used as the size of one
                        // application.
                        ArrayList<PromotionsDetails> proBonusMatsList = PromotionsDetails.GetList(context, promotions.ProGuid, 1, promotions.ProNumber);
                        // The cast truncates the updated total, not just the added part: 3 used
                        // plus 25 given at 10 per application is 5.5, stored as 5.
                        if (PromotionChanged.equals("+")) {
                            // For a free-product promotion, uses are the gift quantity (bonus, or
                            // sold at full discount) divided by the quantity of the first bonus
                            // material, truncated. For example, 20 at 10 per application is 2.
                            promotions.ProQty = (int) (promotions.ProQty + (freeBillItem.getBonusQtyByFirstUnite() + freeBillItem.getQtyByFirstUnite()) / proBonusMatsList.get(0).getQty());
                        } else {
                            // Subtracting uses the same division: 5 used minus 25 at 10 per
                            // application is 2.5, stored as 2.
                            promotions.ProQty = (int) (promotions.ProQty - (freeBillItem.getBonusQtyByFirstUnite() + freeBillItem.getQtyByFirstUnite()) / proBonusMatsList.get(0).getQty());
                        }
                    } else {
                        // The unit factor of the free line's bonus unit, from getUnitFactor, is
                        // passed to getFreeQtyByFirstUnite. A FreeType other than 0 or 1 has no
                        // freeQTY entry, uses zero and leaves ProQty unchanged.
                        double proFreeQTY = freeQTY.containsKey(promotions.ProNumber) ? freeQTY.get(promotions.ProNumber) : 0;
                        if (PromotionChanged.equals("+")) {
                            // For other free types, this promotion's free quantity is divided by the
                            // promotion's free quantity, converted with the line's bonus unit
                            // factor, and then truncated to int.
                            promotions.ProQty = (int) (promotions.ProQty + proFreeQTY / promotions.getFreeQtyByFirstUnite(getUnitFactor(freeBillItem.BonusUnity, freeBillItem.ItemProduct)));
                        } else {
                            promotions.ProQty = (int) (promotions.ProQty - proFreeQTY / promotions.getFreeQtyByFirstUnite(getUnitFactor(freeBillItem.BonusUnity, freeBillItem.ItemProduct)));
                        }
                    }
                    // The new ProQty is saved for the promotion and copied to every budget row
                    // with the same ProGuid, ignoring case.
                    Promotion.updateProQty(context, promotions.ProGuid, promotions.ProQty);
                    for (PromotionsBudget proBudget : proBudgetList) {
                        if (proBudget.ProGuid.equalsIgnoreCase(promotions.ProGuid)) {
                            proBudget.ProQty = promotions.ProQty;
                            // IS_Syn is cleared before the row is saved.
                            proBudget.IS_Syn = false;
                            proBudget.UpdateNewValue(context);
                        }
                    }
                }
            }
        }
        return proBudgetList;
    }

    /**
     * Returns the stored conversion factor for unit 2 or 3; unit 1 and any other value count as 1.
     */
    public double getUnitFactor(int Unitypro, Product itemProduct) {
        switch (Unitypro) {
            case 2:
                return itemProduct.Unit2Fact;
            case 3:
                return itemProduct.Unit3Fact;
            case 1:
            default:
                return 1;
        }
    }

    /**
     * Picks the product price to print for a bonus line. The PrintPrice setting selects one of six
     * price levels, and bonusUnit selects that level's unit variant, with any unit other than 2 or
     * 3 using the first-unit price. A setting of 8 with unit 2 gives Price2Unit2.
     */
    public static double GetPrintedPrice(int bonusUnit, Product product) {
        double price;
        switch (GlobalClass.Distributor_2.PrintPrice) {
            case 4:
                switch (bonusUnit) {
                    case 1:
                    default:
                        price = product.Price1;
                        break;
                    case 2:
                        price = product.Price1Unit2;
                        break;
                    case 3:
                        price = product.Price1Unit3;
                        break;
                }
                break;
            case 8:
                switch (bonusUnit) {
                    case 1:
                    default:
                        price = product.Price2;
                        break;
                    case 2:
                        price = product.Price2Unit2;
                        break;
                    case 3:
                        price = product.Price2Unit3;
                        break;
                }
                break;
            case 16:
                switch (bonusUnit) {
                    case 1:
                    default:
                        price = product.Price3;
                        break;
                    case 2:
                        price = product.Price3Unit2;
                        break;
                    case 3:
                        price = product.Price3Unit3;
                        break;
                }
                break;
            case 32:
                switch (bonusUnit) {
                    case 1:
                    default:
                        price = product.Price4;
                        break;
                    case 2:
                        price = product.Price4Unit2;
                        break;
                    case 3:
                        price = product.Price4Unit3;
                        break;
                }
                break;
            case 64:
                switch (bonusUnit) {
                    case 1:
                    default:
                        price = product.Price5;
                        break;
                    case 2:
                        price = product.Price5Unit2;
                        break;
                    case 3:
                        price = product.Price5Unit3;
                        break;
                }
                break;
            case 128:
                switch (bonusUnit) {
                    case 1:
                    default:
                        price = product.Price6;
                        break;
                    case 2:
                        price = product.Price6Unit2;
                        break;
                    case 3:
                        price = product.Price6Unit3;
                        break;
                }
                break;
            // Any other PrintPrice setting prints the bonus at price 0.
            default:
                price = 0;
                break;
        }
        return price;
    }
}
