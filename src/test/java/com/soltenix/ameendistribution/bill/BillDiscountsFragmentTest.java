/*
 * Tests the discounts tab (tab 3) of a debt-sale bill for NOOR whose line M002 × 10 is worth
 * 13.80. It covers overriding a customer discount with a percent and a fixed value and saving that
 * override with the bill. It also checks the limits on an override and how bill-value discounts
 * are split by product template. The helpers change entries of GlobalClass.CustomerDiscount in
 * place after the bill is open, so the tab reads the changed values. edit taps the edit icon of
 * the row at child index 1 of lvDiscount.
 */
package com.soltenix.ameendistribution.bill;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.BackOffice;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillDiscount;
import com.soltenix.ameendistribution.data.Discounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Override a customer discount on the bill. */
@RunWith(RobolectricTestRunner.class)
public class BillDiscountsFragmentTest {

    @After
    public void reset() {
        // Clears the static app state, including the changed discount objects, before the next
        // test.
        Bills.reset();
    }

    @Test
    public void changedDiscountIsUsedAndSavedWithTheBill() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        Bills.addLine(bill, "M002", "10"); // 13.80
        // The discount is made changeable only after the line exists and before the tab is shown.
        Discounts loyal = changeable();
        View tab = Bills.tab(bill, 3).getView();
        edit(tab);
        ((EditText) tab.findViewById(R.id.etPercentDiscount)).setText("10");
        ((EditText) tab.findViewById(R.id.etConstDiscount)).setText("1");
        // 10% of 13.80 is 1.38, and the fixed 1 brings the total to 2.38.
        assertEquals("2.38", text(tab, R.id.tvTotalDiscount));
        // Applying the change hides the edit form and stores 2.38 as the discount's custom value,
        // which the bill's total discount then uses.
        tab.findViewById(R.id.btnChangValue).performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.linear_layout).getVisibility());
        assertEquals(2.38, loyal.CalcedCustomValue, 1e-9);
        assertEquals("2.38", text(tab, R.id.total_custom));
        assertEquals(2.38, GlobalClass.CurrentBill.GetTotalDisc(), 1e-9);

        // Menu item 4 runs the offer check before saving, as the other saving tests here do.
        shadowOf(bill).clickMenuItem(4);
        Bills.save(bill);
        // The bill is read back from the database, so the discount value checked below is the
        // saved one.
        BillDiscount saved = Bill.Get(bill, GlobalClass.CurrentBill.Header.Guid, false).Discounts.get(0);
        assertEquals(loyal.Guid, saved.DiscountGuid);
        assertEquals(2.38, saved.Value, 1e-9);
    }

    @Test
    public void overrideStaysWithinItsLimits() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        Bills.addLine(bill, "M002", "10");
        Discounts loyal = GlobalClass.CustomerDiscount[0];
        View tab = Bills.tab(bill, 3).getView();
        edit(tab);
        // Left as synced, the discount is refused with the condition message. Raising CondValueTo
        // alone gives a different error, because ChangeValue is still false.
        assertEquals(bill.getString(R.string.error_discount_Condition), shadowOf((AlertDialog) BackOffice.dialog()).getMessage().toString());
        loyal.CondValueTo = 1000;
        edit(tab);
        assertEquals(bill.getString(R.string.error_discount), shadowOf((AlertDialog) BackOffice.dialog()).getMessage().toString());

        changeable();
        edit(tab);
        // A second edit while the form is already open is refused with a please-save toast.
        edit(tab);
        assertEquals(bill.getString(R.string.please_save), ShadowToast.getTextOfLatestToast());
        EditText percent = tab.findViewById(R.id.etPercentDiscount);
        percent.setText("101");
        // 101% is more than the bill, so the field is put back to "0" and a toast is shown.
        assertEquals(bill.getString(R.string.new_value_bigger_than_total), ShadowToast.getTextOfLatestToast());
        assertEquals("0", percent.getText().toString());
        EditText value = tab.findViewById(R.id.etConstDiscount);
        // 14 is more than the 13.80 total, so the field falls back to "0".
        value.setText("14");
        assertEquals("0", value.getText().toString());
        percent.setText("95");
        value.setText("1"); // 13.11 + 1 > 13.80
        assertEquals("0", value.getText().toString());
        // Cancelling hides the form and leaves no custom value on the discount.
        tab.findViewById(R.id.btnCancel).performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.linear_layout).getVisibility());
        assertEquals(0, loyal.CalcedCustomValue, 0);
    }

    @Test
    public void billValueDiscountsTakeTheirOwnTemplatesTotal() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        Bills.addLine(bill, "M002", "10"); // soft drinks, 13.80
        Bills.addLine(bill, "M003", "10"); // snacks, 3.30
        // The customer's first discount and a new one become 10% bill-value discounts, each on its
        // own template. The new one gets its own Guid.
        Discounts drinks = billValue(GlobalClass.CustomerDiscount[0], "a3000000-0000-4000-8000-000000000001");
        Discounts snacks = billValue(new Discounts(), "a3000000-0000-4000-8000-000000000002");
        snacks.Guid = "e4000000-0000-4000-8000-000000000002";
        // The array is replaced before the tab is first shown, so the tab computes from these two
        // discounts only.
        GlobalClass.CustomerDiscount = new Discounts[]{drinks, snacks};
        View tab = Bills.tab(bill, 3).getView();
        assertEquals(1.38, drinks.CalcedValue, 1e-9);
        assertEquals(0.33, snacks.CalcedValue, 1e-9);
        // Each discount takes 10% of its own template's lines: 1.38 + 0.33 = 1.71.
        assertEquals("1.71", text(tab, R.id.total_calced));
    }

    /** The discount made a 10% bill-value discount on the template's items, for totals up to 1000. */
    static Discounts billValue(Discounts discount, String templateGuid) {
        // CalcType 4 marks the discount as a bill-value discount.
        discount.CalcType = 4;
        discount.Percent = 10;
        discount.CondValueTo = 1000;
        discount.MatTemplateGuid = templateGuid;
        return discount;
    }

    /** The loyal-customer discount made changeable for bills up to 1000. */
    static Discounts changeable() {
        // The discount is changed in place, so the tab's list sees the change.
        Discounts loyal = GlobalClass.CustomerDiscount[0];
        loyal.ChangeValue = true;
        loyal.CondValueTo = 1000;
        return loyal;
    }

    /** Taps the edit icon of the first discount row. */
    static void edit(View tab) {
        ListView rows = tab.findViewById(R.id.lvDiscount);
        rows.getChildAt(1).findViewById(R.id.ImEditDisc001).performClick();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
