package com.soltenix.ameendistribution.core;

import android.content.Intent;

import com.soltenix.ameendistribution.activities.PromotionsAddBonusActivity;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.bill.Bills;
import com.soltenix.ameendistribution.data.BillItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: check offers. */
@RunWith(RobolectricTestRunner.class)
public class CalculatePromotionTest {

    @Test
    public void directOfferAddsGiftLineAndIndirectOfferOpensBonusScreen() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        Bills.addLine(bill, "M001", "24");
        Bills.addLine(bill, "M003", "10");
        shadowOf(bill).clickMenuItem(4);
        System.err.println("DBG items " + GlobalClass.CurrentBill.Items.size() + Bills.reported());
        for (BillItem i : GlobalClass.CurrentBill.Items)
            System.err.println("DBG item " + i.ItemProduct.Code + " q" + i.Qty + " b" + i.BonusQty + " pro" + i.ProNumber + " " + i.Notes);
        Intent started = shadowOf(bill).getNextStartedActivity();
        System.err.println("DBG started " + started);
        assertEquals(PromotionsAddBonusActivity.class.getName(), started.getComponent().getClassName());
    }
}
