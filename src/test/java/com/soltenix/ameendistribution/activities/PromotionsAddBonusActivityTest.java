/*
 * Robolectric tests for PromotionsAddBonusActivity, which opens when checking a bill's offers
 * finds an indirect promotion. There the user enters how much of the free quantity each bonus item
 * gets. The first test enters the full free quantity and checks the gift line added to the bill.
 * The second shows that entries above the free quantity, or above stock without negative-stock
 * permission, are cleared with a toast. It also shows that back is refused, while the close item
 * finishes the screen without adding a line. Bills.reset runs after each test.
 */
package com.soltenix.ameendistribution.activities;

import android.widget.EditText;
import android.widget.ListView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.bill.Bills;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.BillItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Spread an indirect promotion's free quantity over its bonus items. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsAddBonusActivityTest {

    @After
    public void reset() {
        Bills.reset();
    }

    @Test
    public void freeQuantityIsAddedAsGiftLine() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        Bills.addLine(bill, "M003", "10"); // "Any 10 juices or chips, 1 chips free"
        PromotionsAddBonusActivity bonus = checkOffers(bill);
        assertTrue(BackOffice.texts(bonus.getWindow().getDecorView()).contains(bonus.getString(R.string.bonus_quantity) + ": 1.0"));
        // The add item (mnu0) stays disabled until a bonus quantity is entered.
        assertFalse(bonus.mnu0.isEnabled());
        quantity(bonus).setText("1");
        assertTrue(bonus.mnu0.isEnabled());
        shadowOf(bonus).clickMenuItem(0);
        assertTrue(bonus.isFinishing());
        // Adding the bonus sets BillActivity.ProChkBillIsDone, which the close path in the other
        // test leaves false.
        assertTrue(BillActivity.ProChkBillIsDone);
        // The gift is the bill's second line, after the 10 chips that were sold.
        BillItem gift = GlobalClass.CurrentBill.Items.get(1);
        assertEquals("M003", gift.ItemProduct.Code);
        // The gift line carries 1 as bonus quantity in the first unit and 0 as sold quantity.
        assertEquals(1, gift.getBonusQtyByFirstUnite(), 0);
        assertEquals(0, gift.Qty, 0);
        assertEquals(2, gift.ProNumber);
    }

    @Test
    public void quantityIsLimitedAndBackDoesNotClose() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        Bills.addLine(bill, "M003", "300"); // all the chips in stock: 30 free
        PromotionsAddBonusActivity bonus = checkOffers(bill);
        EditText quantity = quantity(bonus);
        // 31 is one more than the 30 free, so the entry is refused and the field is emptied.
        quantity.setText("31");
        assertEquals(bonus.getString(R.string.cannot_add_more_than_promotion_bonus_quantity), ShadowToast.getTextOfLatestToast());
        assertEquals("", quantity.getText().toString());
        // With OutNegative set on Distributor_2, even 30 is refused, since the 300 sold already
        // use all the chips in stock.
        GlobalClass.Distributor_2.OutNegative = true;
        quantity.setText("30");
        assertEquals(bonus.getString(R.string.neg_no_permissions), ShadowToast.getTextOfLatestToast());
        assertEquals("", quantity.getText().toString());
        assertFalse(bonus.mnu0.isEnabled());

        // Back does not close the screen while no bonus has been set.
        bonus.onBackPressed();
        assertEquals(bonus.getString(R.string.must_set_bonus_before_closing), ShadowToast.getTextOfLatestToast());
        assertFalse(bonus.isFinishing());
        shadowOf(bonus).clickMenuItem(1); // close
        assertTrue(bonus.isFinishing());
        // Closing through menu item 1 adds no gift line and leaves the offer check undone.
        assertFalse(BillActivity.ProChkBillIsDone);
        assertEquals(1, GlobalClass.CurrentBill.Items.size());
    }

    /** Checks the bill's offers and opens the bonus screen that the indirect offer starts. */
    static PromotionsAddBonusActivity checkOffers(BillActivity bill) {
        // Menu item 4 checks the offers; the indirect promotion starts the bonus screen, which is
        // built from that intent.
        shadowOf(bill).clickMenuItem(4);
        return Robolectric.buildActivity(PromotionsAddBonusActivity.class, shadowOf(bill).getNextStartedActivity()).setup().get();
    }

    /** The quantity field of the first bonus item. */
    static EditText quantity(PromotionsAddBonusActivity bonus) {
        ListView rows = bonus.findViewById(R.id.lvPromotionsAddBonusList);
        // getChildAt counts laid-out rows, and child 1 is taken as the first bonus item's row.
        return rows.getChildAt(1).findViewById(R.id.tvProMatQty);
    }
}
