package com.soltenix.ameendistribution.activities;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.bill.Bills;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.BillItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: spread an indirect promotion's free quantity over its bonus items. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsAddBonusActivityTest {

    @Test
    public void freeQuantityIsAddedAsGiftLine() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        Bills.addLine(bill, "M003", "10");
        shadowOf(bill).clickMenuItem(4);
        Intent started = shadowOf(bill).getNextStartedActivity();
        PromotionsAddBonusActivity bonus = Robolectric.buildActivity(PromotionsAddBonusActivity.class, started).setup().get();
        ListView rows = bonus.findViewById(R.id.lvPromotionsAddBonusList);
        EditText qty = rows.getChildAt(1).findViewById(R.id.tvProMatQty);
        qty.setText("1");
        System.err.println("DBG " + BackOffice.texts(bonus.getWindow().getDecorView()) + " " + Bills.reported());
        shadowOf(bonus).clickMenuItem(0);
        System.err.println("DBG finishing " + bonus.isFinishing() + " " + ShadowToast.getTextOfLatestToast());
        for (BillItem i : GlobalClass.CurrentBill.Items)
            System.err.println("DBG item " + i.ItemProduct.Code + " q" + i.Qty + " b" + i.BonusQty + " pro" + i.ProNumber + " " + i.Notes);
        assertTrue(bonus.isFinishing());
    }
}
