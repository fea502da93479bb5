/*
 * Robolectric tests for the promotions list that the bill menu opens, and for the details screen
 * each row leads to. After a sync, one bill line is run through CalculatePromotion.updateBudgetPro
 * with "+" to use part of a promotion's budget. The details screen should then show the reduced
 * remaining budget. Rows are read as the joined texts of adapter views, skipping header views. A
 * large-screen qualifier gives the screens room to lay out their lists.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.CalculatePromotion;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.Promotion;
import com.soltenix.ameendistribution.data.PromotionsBudget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The promotions list (bill menu) and a promotion's details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h1600dp")
public class PromotionsTest {
    private Application app;

    /** The app's database outlives a test in this JVM: leave no used budget for later syncs to post. */
    @After
    public void dropUsedBudget() {
        // Removes the budget usage this test recorded, which would otherwise stay in the database
        // for later syncs.
        PromotionsBudget.DeleteAll(app);
    }

    @Test
    public void listOpensEachPromotionsConditionsBonusCustomerTypesBudgetDatesAndImage() {
        app = RuntimeEnvironment.getApplication();
        BackOffice.grantPermissions(app);
        BackOffice.sync(app);
        // a bill gave 4 free cans: promotion 1 (2 free per 24) used twice
        ArrayList<BillItem> items = new ArrayList<>();
        items.add(new BillItem(UUID.randomUUID().toString(), UUID.randomUUID().toString(), Product.Get(app, "a2000000-0000-4000-8000-000000000001"),
                1, 0, 4, 1, 1, 0.5, 1, 0, 0, "", 0, 0, 0, 1, 0, 0, "", 0, 0, 0, new ArrayList<>()));
        // With "+", the line's free cans are recorded as uses of the promotion's budget: 4 free
        // cans at 2 per 24 is 2 uses, so 500 available leaves 498 remaining.
        new CalculatePromotion().updateBudgetPro(app, items, Promotion.GetPromotionsList(app, -1, "c2000000-0000-4000-8000-000000000001"), "+");
        // the customer type's offers of one condition type: the indirect one
        assertEquals("Any 10 juices or chips, 1 chips free", Promotion.GetPromotionsList(app, 1, "c2000000-0000-4000-8000-000000000001").get(0).Name);

        // the bill screen's menu passes the bill type's price type
        PromotionsListActivity list = Robolectric.buildActivity(PromotionsListActivity.class,
                new Intent(app, PromotionsListActivity.class).putExtra("priceType", 3)).setup().get();
        ListView rows = list.findViewById(R.id.lvPromotionsList);
        // The priceType extra 3 lists both promotions, in this order.
        assertEquals(Arrays.asList("Buy 24 cans, get 2 free", "Any 10 juices or chips, 1 chips free"), names(rows));

        PromotionsDetailsActivity cans = details(list, rows, 0);
        assertEquals("Buy 24 cans, get 2 free", cans.getActionBar().getTitle());
        assertEquals(Arrays.asList("Product Cola 330ml 24.0 Can"), rows(cans, R.id.lvPromotionsProducts));
        assertEquals(Arrays.asList("Cola 330ml 2.0 Can"), rows(cans, R.id.lvPromotionsBonus));
        // Each customer type is followed by a newline, including the last.
        assertEquals("Shop\nKiosk\n", text(cans, R.id.tvPro_CustomerType));
        assertEquals("Available: 500", text(cans, R.id.tvProAvailable));
        assertEquals("Remaining: 498", text(cans, R.id.tvProRemaind));
        assertEquals("Start date: 2024-01-01", text(cans, R.id.tvProStartDate));
        assertEquals("End date: 2030-12-31", text(cans, R.id.tvProEndDate));
        ImageView image = cans.findViewById(R.id.imageIcon);
        // The promotion image loads asynchronously, so the test waits for a drawable before
        // tapping it.
        BackOffice.waitFor(() -> image.getDrawable() != null);
        image.performClick();
        // Tapping the image shows it in a dialog.
        assertTrue(BackOffice.dialog().isShowing());

        PromotionsDetailsActivity any = details(list, rows, 1);
        // An indirect promotion's conditions list both a group and a product.
        assertEquals(Arrays.asList("Group Juices", "Product Potato chips 50g"), rows(any, R.id.lvPromotionsProducts));
        assertEquals(Arrays.asList("Potato chips 50g"), rows(any, R.id.lvPromotionsBonus));
        assertEquals("Quantity: 10.0", text(any, R.id.tvQty_Mat));
        assertEquals("Unit: First unit", text(any, R.id.tvUnit_Mat));
        assertEquals("Quantity: 1.0", text(any, R.id.tvQty_Bonus));
        // Nothing was recorded against this promotion's budget, so the 200 remaining is its full
        // amount.
        assertEquals("Remaining: 200", text(any, R.id.tvProRemaind));
    }

    /** Taps the info icon of a promotion's row and opens the details it starts. */
    private PromotionsDetailsActivity details(PromotionsListActivity list, ListView rows, int row) {
        // Adapter positions include the header views, so the row index is offset by their count.
        int position = rows.getHeaderViewsCount() + row;
        // The row view is built fresh from the adapter, and its info icon is clicked rather than
        // the list item.
        rows.getAdapter().getView(position, null, rows).findViewById(R.id.ivProInfo).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(PromotionsDetailsActivity.class, started).setup().get();
    }

    private static String text(PromotionsDetailsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView lv) {
        List<String> out = new ArrayList<>();
        // Each row's texts are joined with spaces, so a row with "Product", "Cola 330ml", "24.0"
        // and "Can" reads "Product Cola 330ml 24.0 Can".
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++)
            out.add(String.join(" ", BackOffice.texts(lv.getAdapter().getView(i, null, lv))));
        return out;
    }

    private static List<String> rows(PromotionsDetailsActivity a, int list) {
        return names(a.findViewById(list));
    }
}
