/*
 * Tests the offer check that menu item 4 runs on debt-sale bills for NOOR. A direct offer adds a
 * gift line, and an indirect offer starts PromotionsAddBonusActivity. Checking again does not
 * double the gifts, and saving records the budget used both locally and on the back office. The
 * other tests show that the remaining budget and the gift stock limit the gifts, and that gifts
 * can instead be added as fully discounted lines. gifts() picks out the gift lines of the current
 * bill.
 */
package com.soltenix.ameendistribution.core;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.BackOffice;
import com.soltenix.ameendistribution.activities.PromotionsAddBonusActivity;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.bill.Bills;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.Promotion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check offers: direct gifts, the indirect gift screen, budgets and gift stock. */
@RunWith(RobolectricTestRunner.class)
public class CalculatePromotionTest {

    @After
    public void reset() {
        Bills.reset();
    }
    /**
     * The "Buy 24 cans, get 2 free" offer whose budget the tests set and read.
     */
    static final String COLA_OFFER = "e3000000-0000-4000-8000-000000000001";

    @Test
    public void directOfferAddsGiftLineAndIndirectOfferOpensBonusScreen() throws Exception {
        // Online, so the saved bill syncs and the back office's budget record can be queried.
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", true);
        Bills.addLine(bill, "M001", "48"); // "Buy 24 cans, get 2 free", twice
        Bills.addLine(bill, "M003", "10"); // "Any 10 juices or chips, 1 chips free"
        shadowOf(bill).clickMenuItem(4);
        // The flag shows the offer check has run on this bill.
        assertTrue(BillActivity.ProChkBillIsDone);
        List<BillItem> gifts = gifts();
        assertEquals(1, gifts.size());
        assertEquals("M001", gifts.get(0).ItemProduct.Code);
        // 48 cans are 2 applications of 24, so the gift is 2 × 2 = 4 cans.
        assertEquals(4, gifts.get(0).getBonusQtyByFirstUnite(), 0);
        assertEquals("Buy 24 cans, get 2 free", gifts.get(0).Notes);
        Intent indirect = shadowOf(bill).getNextStartedActivity();
        assertEquals(PromotionsAddBonusActivity.class.getName(), indirect.getComponent().getClassName());
        // Ten units of the qualifying items give one free item, chosen on the bonus screen.
        assertEquals(1, indirect.getDoubleExtra("ProFreeQty", 0), 0);

        shadowOf(bill).clickMenuItem(4); // checked again: the gifts are not doubled
        assertEquals(1, gifts().size());
        Bills.save(bill);
        // The offer's used quantity counts applications, not gift units.
        assertEquals(2, Promotion.GetPromotion(bill, COLA_OFFER).ProQty); // budget used: two applications
        BackOffice.waitFor(Bills::reported, () -> GlobalClass.CurrentBill.Header.IsSync);
        // The back office's budget list must show the same two applications for this offer.
        String budgets = OperationSerialNumberTest.get("GetPromotionsBudget?dbName=AmeenDemo&distributorGuid=d1000000-0000-4000-8000-000000000001");
        assertTrue(budgets, budgets.contains("\"ProGuid\":\"" + COLA_OFFER + "\",\"ProQty\":2"));
    }

    @Test
    public void budgetAndGiftStockLimitTheGifts() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        // A used quantity of 500 leaves no budget, so no gift line is added.
        Promotion.updateProQty(bill, COLA_OFFER, 500); // budget used up
        Bills.addLine(bill, "M001", "48");
        shadowOf(bill).clickMenuItem(4);
        assertTrue(gifts().isEmpty());

        Promotion.updateProQty(bill, COLA_OFFER, 499); // one application left of 500
        shadowOf(bill).clickMenuItem(4);
        // Only one application fits the budget, so the gift is 2 cans even though 48 cans qualify
        // for two.
        assertEquals(2, gifts().get(0).getBonusQtyByFirstUnite(), 0);

        Promotion.updateProQty(bill, COLA_OFFER, 0);
        GlobalClass.Distributor_2.OutNegative = true; // 480 in stock: 478 sold leave no room for the gifts
        // The lines now total 48 + 430 = 478 cans.
        Bills.addLine(bill, "M001", "430");
        shadowOf(bill).clickMenuItem(4);
        // The toast joins the offer's name and the negative-stock message.
        assertEquals("Buy 24 cans, get 2 free  " + bill.getString(R.string.some_bonus_stock_is_negative), ShadowToast.getTextOfLatestToast());
        assertTrue(gifts().isEmpty());
    }

    @Test
    public void giftsAddedAsDiscountedLinesUseTheBudgetToo() {
        // Set before the bill opens, so the offer check adds gifts as discounted sale lines.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("add_offer_as_Discount", true).commit();
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        Bills.addLine(bill, "M001", "48");
        shadowOf(bill).clickMenuItem(4);
        assertEquals(4, GlobalClass.CurrentBill.Items.get(1).Qty, 0); // the gift, sold at full discount
        Bills.save(bill);
        // The discounted gift still uses two applications of the budget.
        assertEquals(2, Promotion.GetPromotion(bill, COLA_OFFER).ProQty);
    }

    static List<BillItem> gifts() {
        List<BillItem> gifts = new ArrayList<>();
        // A gift line has a bonus quantity and no sold quantity, so gifts added as discounted
        // lines are not counted here.
        for (BillItem item : GlobalClass.CurrentBill.Items)
            if (item.BonusQty > 0 && item.Qty == 0)
                gifts.add(item);
        return gifts;
    }
}
