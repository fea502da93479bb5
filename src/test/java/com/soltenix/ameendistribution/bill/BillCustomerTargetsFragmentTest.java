/*
 * Checks the bill's targets tab (tab 4) for the customer NOOR. One target is stored that the
 * customer has already passed, and a debt-sale bill is opened. The test then reads the six totals
 * and the row count, flips the two checkboxes, and taps a row. That tap should start the product
 * screen for a result, carrying the target and sales figures. The totals helper re-reads the
 * totals row until it matches, because the values may not be shown yet when the tab opens.
 */
package com.soltenix.ameendistribution.bill;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.ameendistribution.AddProduct.AddProductActivity;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.BackOffice;
import com.soltenix.ameendistribution.data.CustomerTarget;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer's targets in the bill: the list, its totals and the two switches. */
@RunWith(RobolectricTestRunner.class)
public class BillCustomerTargetsFragmentTest {

    @After
    public void reset() {
        // Static state such as the database helper and the loaded distributor outlives a test, so
        // the app is put back to a fresh install after each one.
        Bills.reset();
    }

    @Test
    public void targetsListTotalsAndSwitches() throws Exception {
        // The visit and bill are built by hand below rather than through Bills.open(guid, ...), so
        // no second sync runs after the target has been saved.
        Bills.sync(false);
        // One target the customer has already passed: juice, 130 sold of 100.
        CustomerTarget.SaveInDatabase(RuntimeEnvironment.getApplication(), new JSONArray().put(new JSONObject()
                .put("CustGuid", Bills.NOOR).put("MatGuid", BillActivityTest.JUICE).put("CustTarget", 100).put("Unit", 1).put("AverageSales", 130)),
                "e2000000-0000-4000-8000-000000000001");
        // Each step feeds the next: the visit screen, then the intent its bill chooser starts,
        // then the built BillActivity.
        BillActivity bill = Bills.open(Bills.chooseBillType(Bills.visit(com.soltenix.ameendistribution.data.Customer.Get(RuntimeEnvironment.getApplication(), Bills.NOOR)), "Debt sale"));
        // Position 4 of the view pager is the targets tab.
        View tab = Bills.tab(bill, 4).getView();
        // cola 480 (sold 300, 480 in stock, 36 at the customer) and chips 200 (sold 150, 300 in stock)
        totals(tab, "680.0", "780.0", "36.0", "450.0", "-230.0", "%66.18");
        // The juice target is already passed, so it is hidden while cbHideAchievedProducts is
        // checked, leaving only cola and chips.
        assertEquals(2, ((ListView) tab.findViewById(R.id.listView)).getCount());

        assertTrue(((CheckBox) tab.findViewById(R.id.cbHideAchievedProducts)).isChecked()); // as the list starts
        tab.findViewById(R.id.cbHideAchievedProducts).performClick(); // off: the passed target too
        // Juice adds 100 to the target and 120 to the distributor stock. Sales of 130 count as
        // 100, so 450 + 100 = 550, and 550 / 780 = 70.51%.
        totals(tab, "780.0", "900.0", "36.0", "550.0", "-230.0", "%70.51"); // sales capped at the target
        // The passed juice target now shows as a third row.
        assertEquals(3, ((ListView) tab.findViewById(R.id.listView)).getCount());
        tab.findViewById(R.id.cbAddTargetSurplus).performClick();
        // Adding the surplus counts the 30 juice sold over its target: sales 580, difference 580 -
        // 780 = -200, and 580 / 780 = 74.36%.
        totals(tab, "780.0", "900.0", "36.0", "580.0", "-200.0", "%74.36");

        ListView rows = tab.findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(0), 0, 0); // cola
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(bill).getNextStartedActivityForResult();
        // The row starts the product screen with request code 2.
        assertEquals(2, started.requestCode);
        Intent add = started.intent;
        assertEquals(AddProductActivity.class.getName(), add.getComponent().getClassName());
        // The extras carry the cola row's own target and sales, not the tab totals.
        assertEquals(480, add.getDoubleExtra("custTarget", 0), 0);
        assertEquals(300, add.getDoubleExtra("sales", 0), 0);
    }

    /** Waits for the totals row to show the values. */
    static void totals(View tab, String... expected) {
        // The order of these ids matches the order of the expected values that callers pass.
        int[] ids = {R.id.tvTotalTarget, R.id.tvTotalDistStock, R.id.tvTotalCustStock, R.id.tvTotalSales, R.id.tvTotalDiff, R.id.tvTotalPercent};
        String[] shown = new String[ids.length];
        // shown is refilled on every check, so the first lambda describes the values read most
        // recently.
        BackOffice.waitFor(() -> Arrays.toString(shown), () -> {
            for (int i = 0; i < ids.length; i++)
                shown[i] = ((TextView) tab.findViewById(ids[i])).getText().toString();
            return Arrays.equals(expected, shown);
        });
    }
}
