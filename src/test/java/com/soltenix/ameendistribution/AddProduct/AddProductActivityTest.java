/*
 * Drives the product screen through the bill screen with Robolectric. Each test opens a debt-sale
 * bill for the NOOR customer through the Bills helper and taps a product, which gives an
 * AddProductActivity. It then types on the screen's keypad, presses OK, and reads either the line
 * that lands in GlobalClass.CurrentBill or the latest toast. touch() moves the keypad's target to
 * another field, and select() lets the main looper run so a spinner choice takes effect before
 * fields are read. Several tests change static GlobalClass and Distributor_2 flags partway
 * through, and reset() runs Bills.reset after every test.
 */
package com.soltenix.ameendistribution.AddProduct;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.bill.Bills;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillItem;
import com.soltenix.ameendistribution.data.UserMaxDiscounts;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add or edit a product line on the product screen's keypad. */
@RunWith(RobolectricTestRunner.class)
public class AddProductActivityTest {

    @After
    public void reset() {
        // Runs after every test, passed or failed, so the static bill state and flags changed by
        // one test are handed to Bills.reset before the next test starts.
        Bills.reset();
    }

    @Test
    public void lineIsAddedWithUnitBonusPriceLevelDiscountAndNotesThenEdited() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        AddProductActivity add = Bills.tapProduct(bill, "M001");
        assertEquals("Cola 330ml", ((TextView) add.findViewById(R.id.tvName)).getText().toString());
        // Unit position 1 is the pack of six, so a count of 3 packs is later read back as 18 in
        // the first unit.
        select(add, R.id.spUnit, 1); // Pack (6 cans)
        // Price position 0 fills etPrice with the wholesale price, 3, which is the price the line
        // keeps.
        select(add, R.id.spPrice, 0); // Wholesale
        assertEquals("3", text(add, R.id.etPrice));
        // No field has been touched yet, so the keypad types into the count; the edit screen later
        // shows this 3 on btnCount.
        Bills.type(add, "3");
        // Touching the bonus field moves the keypad's target there, so the next digit sets a bonus
        // of 1 instead of adding to the count.
        touch(add.findViewById(R.id.etBonus));
        Bills.type(add, "1");
        // Touching the item discount field routes the next digits to the discount.
        touch(add.findViewById(R.id.etItemDisc));
        Bills.type(add, "5"); // percent of the line total
        ((EditText) add.findViewById(R.id.etNotes)).setText("cold ones");
        // Bills.ok presses OK and the screen finishes. The line is now on the current bill but is
        // not yet saved in the database, as the last assertion below shows.
        Bills.ok(bill, add);
        assertTrue(add.isFinishing());

        BillItem line = GlobalClass.CurrentBill.Items.get(0);
        // getQtyByFirstUnite converts the count to the first unit, so 3 packs x 6 gives 18; Unity
        // 2 records the pack unit picked at position 1.
        assertEquals(18, line.getQtyByFirstUnite(), 0);
        assertEquals(2, line.Unity);
        assertEquals(1, line.BonusQty, 0);
        assertEquals(3.0, line.Price, 0);
        assertEquals(0.45, line.Discount, 1e-9); // 5% of 3 x 3.0
        assertEquals("cold ones", line.Notes);
        assertFalse(BillActivity.savedInDatabase);

        // Tab 1 of the bill lists its lines. The context menu is opened on child 1 of that list,
        // the row this test treats as the line just added.
        ListView lines = Bills.tab(bill, 1).getView().findViewById(R.id.lvBillItems);
        lines.showContextMenuForChild(lines.getChildAt(1));
        // The context menu comes up through the main looper, so the looper is idled before the
        // menu's items are searched.
        ShadowLooper.idleMainLooper();
        clickContextItem(bill.getString(R.string.modify));
        // Choosing Modify starts AddProductActivity. The intent it started is taken from the bill
        // and built into a live screen to edit the line.
        AddProductActivity edit = Robolectric.buildActivity(AddProductActivity.class, shadowOf(bill).getNextStartedActivity()).setup().get();
        // The edit screen opens with the line's own count of 3 packs.
        assertEquals("3", ((TextView) edit.findViewById(R.id.btnCount)).getText().toString());
        // btnAdd adds one to whichever field is the keypad's target. Here count 3 becomes 4, then
        // bonus 1 becomes 2, then the discount goes from 5% to 6%.
        edit.findViewById(R.id.btnAdd).performClick(); // +1
        touch(edit.findViewById(R.id.etBonus));
        edit.findViewById(R.id.btnAdd).performClick(); // 1 + 1
        touch(edit.findViewById(R.id.etItemDisc));
        edit.findViewById(R.id.btnAdd).performClick(); // 5 + 1 percent
        Bills.ok(bill, edit);
        // The edit replaces the line rather than adding a second one: the bill still has one line,
        // holding 4 x 6 = 24 in the first unit.
        assertEquals(1, GlobalClass.CurrentBill.Items.size());
        assertEquals(24, GlobalClass.CurrentBill.Items.get(0).getQtyByFirstUnite(), 0);
        assertEquals(2, GlobalClass.CurrentBill.Items.get(0).BonusQty, 0);
        assertEquals(0.72, GlobalClass.CurrentBill.Items.get(0).Discount, 1e-9); // 6% of 4 x 3.0
    }

    @Test
    public void keypadAndOkRefuseWhatTheRulesForbid() throws Exception {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        AddProductActivity add = Bills.tapProduct(bill, "M002");
        // OK with neither a count nor a bonus set is refused.
        add.findViewById(R.id.btnOK).performClick();
        assertEquals(add.getString(R.string.set_quantity_or_bonus), ShadowToast.getTextOfLatestToast());

        // The eleventh digit is refused: the count keeps its first ten digits and the Infinate
        // toast is shown.
        Bills.type(add, "12345678901");
        assertEquals(add.getString(R.string.Infinate), ShadowToast.getTextOfLatestToast());
        assertEquals("1234567890", text(add, R.id.btnCount));
        // Clears the count before the bonus field is tried.
        add.findViewById(R.id.btnClear).performClick();

        touch(add.findViewById(R.id.etBonus));
        // The bonus field refuses a decimal point and shows the comma message.
        Bills.type(add, ".");
        assertEquals(add.getString(R.string.comma), ShadowToast.getTextOfLatestToast());

        // Clicking the count button makes the count the keypad's target again, so 200 goes to the
        // count.
        add.findViewById(R.id.btnCount).performClick();
        Bills.type(add, "200");
        touch(add.findViewById(R.id.etItemDisc));
        // 101% of the 200-unit line is more than the line total, so OK is refused.
        Bills.type(add, "101");
        add.findViewById(R.id.btnOK).performClick();
        assertEquals(add.getString(R.string.item_discount_bigger_than_item_total), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.btnClear).performClick();
        // After clearing, 20% passes the line-total check but is refused as above the allowed
        // discount level.
        Bills.type(add, "20");
        add.findViewById(R.id.btnOK).performClick();
        assertEquals(add.getString(R.string.discount_is_greater_than_allowed_level), ShadowToast.getTextOfLatestToast());
        // The discount is cleared so that the next OK gets past the discount checks and reaches
        // the stock check.
        add.findViewById(R.id.btnClear).performClick();

        // With OutNegative set, the 200 count against 120 in stock is refused with the
        // no-permission message. The flag is put back at once so the price checks below are not
        // stopped here.
        GlobalClass.Distributor_2.OutNegative = true; // 120 in stock
        add.findViewById(R.id.btnOK).performClick();
        assertEquals(add.getString(R.string.neg_no_permissions), ShadowToast.getTextOfLatestToast());
        GlobalClass.Distributor_2.OutNegative = false;

        // Stores the user's debt-sale limits with minimum-price code 4 before the price checks
        // run.
        debtSaleLimits(add, 4);
        touch(add.findViewById(R.id.etPrice));
        // Clear empties the price field once it is the target, so typing 1 sets a price of exactly
        // 1.
        add.findViewById(R.id.btnClear).performClick();
        Bills.type(add, "1"); // under Price1 (1.25)
        add.findViewById(R.id.btnOK).performClick();
        // The refused line is not added to the bill and the screen stays open.
        assertEquals(add.getString(R.string.price_is_lower_than_allowed_level), ShadowToast.getTextOfLatestToast());
        assertTrue(GlobalClass.CurrentBill.Items.isEmpty());
        assertFalse(add.isFinishing());
        // Under code 32 the test expects 1.4, which is above Price3 and below Price4, to be
        // refused as well.
        debtSaleLimits(add, 32);
        add.findViewById(R.id.btnClear).performClick();
        Bills.type(add, "1.4"); // over Price3 (1.38), under Price4 (1.44)
        // Clears the toast history so the assertion sees a toast from this OK, not the identical
        // toast left by the previous refusal.
        ShadowToast.reset();
        add.findViewById(R.id.btnOK).performClick();
        assertEquals(add.getString(R.string.price_is_lower_than_allowed_level), ShadowToast.getTextOfLatestToast());
        assertTrue(GlobalClass.CurrentBill.Items.isEmpty());
        // Puts code 4 back for the rest of the test.
        debtSaleLimits(add, 4);

        // A new product screen is opened on the same bill; the screen above is left unfinished.
        AddProductActivity box = Bills.tapProduct(bill, "M002");
        select(box, R.id.spUnit, 1); // Box of 12 at 16.5
        touch(box.findViewById(R.id.etPrice));
        // Typing into the price field appends to the filled-in 16.5 instead of replacing it, which
        // gives 16.55.
        Bills.type(box, "5");
        assertEquals("16.55", text(box, R.id.etPrice));

        // With ItemDiscType 1 the discount field takes an amount off the line instead of a
        // percent.
        GlobalClass.Distributor_2.ItemDiscType = 1; // an amount off the line
        AddProductActivity amount = Bills.tapProduct(bill, "M002");
        Bills.type(amount, "10"); // 10 x 1.38 = 13.80
        touch(amount.findViewById(R.id.etItemDisc));
        Bills.type(amount, "1"); // about 7% of the line
        // Every earlier OK in this test was refused and the box screen never pressed OK, so this
        // is the bill's first line, read below as Items.get(0).
        Bills.ok(bill, amount);
        assertTrue(amount.isFinishing());
        // The stored Discount is the typed amount 1 itself, not a share of the 13.80 line.
        assertEquals(1, GlobalClass.CurrentBill.Items.get(0).Discount, 0);

        // LstPrices 0 leaves the price field at 0 after a unit is chosen.
        GlobalClass.Distributor_2.LstPrices = 0; // no price offered
        AddProductActivity noPrices = Bills.tapProduct(bill, "M003");
        select(noPrices, R.id.spUnit, 1);
        assertEquals("0", text(noPrices, R.id.etPrice));
        // The stock text shows the stock counted in the chosen unit: 300 / 20 = 15.
        assertTrue(text(noPrices, R.id.tvDistStock).contains("(15")); // 300 bags in boxes of 20

        // With bonus and price changes forbidden, those two fields open disabled while the
        // discount stays editable.
        GlobalClass.Distributor_2.CanAddBonus = false;
        GlobalClass.Distributor_2.CanChangePrice = false;
        AddProductActivity locked = Bills.tapProduct(bill, "M002");
        assertFalse(locked.findViewById(R.id.etBonus).isEnabled());
        assertFalse(locked.findViewById(R.id.etPrice).isEnabled());
        assertTrue(locked.findViewById(R.id.etItemDisc).isEnabled());
    }

    @Test
    public void editOfASavedLineChecksTheStockOnEveryOk() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        // Adds 100 of M002 with the keypad, leaving 20 of the 120 in stock.
        Bills.addLine(bill, "M002", "100"); // of 120 in stock
        shadowOf(bill).clickMenuItem(4); // check offers
        // Saves the bill, then reloads it from the database and passes it to a fresh BillActivity
        // in the BillToLoad extra.
        Bills.save(bill);
        BillActivity saved = Bills.open(new Intent(bill, BillActivity.class)
                .putExtra("BillToLoad", Bill.Get(bill, GlobalClass.CurrentBill.Header.Guid, true)));
        ListView lines = Bills.tab(saved, 1).getView().findViewById(R.id.lvBillItems);
        lines.showContextMenuForChild(lines.getChildAt(1));
        ShadowLooper.idleMainLooper();
        clickContextItem(saved.getString(R.string.modify));
        AddProductActivity edit = Robolectric.buildActivity(AddProductActivity.class, shadowOf(saved).getNextStartedActivity()).setup().get();
        // The static distStock shows the stock left after the saved line: 120 - 100 = 20.
        assertEquals(20, AddProductActivity.distStock, 0);
        // OutNegative is set so that any OK exceeding the stock is refused.
        GlobalClass.Distributor_2.OutNegative = true;
        touch(edit.findViewById(R.id.etItemDisc));
        // The OK is refused for its discount level, not for stock, which shows that the line's 100
        // units passed the stock check.
        Bills.type(edit, "50");
        edit.findViewById(R.id.btnOK).performClick(); // 100 fit in 20 + the line's own 100
        assertEquals(edit.getString(R.string.discount_is_greater_than_allowed_level), ShadowToast.getTextOfLatestToast());
        // Clears the discount, then moves to the count and clears it, so 200 replaces the 100.
        edit.findViewById(R.id.btnClear).performClick();
        edit.findViewById(R.id.btnCount).performClick();
        edit.findViewById(R.id.btnClear).performClick();
        Bills.type(edit, "200");
        edit.findViewById(R.id.btnOK).performClick();
        // The refused 200 leaves the stored line at 100.
        assertEquals(100, GlobalClass.CurrentBill.Items.get(0).getQtyByFirstUnite(), 0);
        assertEquals(edit.getString(R.string.neg_no_permissions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void productsTabOpensTheProductScreenByItsRules() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        // Puts a line of 5 M002 on the bill before the product is tapped again.
        Bills.addLine(bill, "M002", "5");
        AddProductActivity again = Bills.tapProduct(bill, "M002"); // repeated products allowed: a new line
        // With repeats allowed, tapping the product again shows the duplicate warning and opens an
        // empty count for a second line.
        assertEquals(bill.getString(R.string.duplicated_product), ShadowToast.getTextOfLatestToast());
        assertEquals("0", text(again, R.id.btnCount));
        GlobalClass.AllowRepeatProduct = false;
        // try/finally puts the static flag back even when the assertion fails, so later tests
        // still see repeats allowed.
        try {
            assertEquals("5", text(Bills.tapProduct(bill, "M002"), R.id.btnCount)); // edits the line
        } finally {
            GlobalClass.AllowRepeatProduct = true;
        }

        GlobalClass.AddOfferAsDiscount = true; // gifts become discounted sold lines
        try {
            // A 24-unit M001 line is added and menu item 4 runs. Tapping that product afterwards
            // opens no screen and shows the cannot-modify message.
            Bills.addLine(bill, "M001", "24");
            shadowOf(bill).clickMenuItem(4);
            // tapProduct yields null here because no product screen opens for that line.
            assertEquals(null, Bills.tapProduct(bill, "M001"));
            assertEquals(bill.getString(R.string.cannot_modify_pro_item), ShadowToast.getTextOfLatestToast());
        } finally {
            GlobalClass.AddOfferAsDiscount = false;
        }

        // With AddMatByBarcode on, the tap is refused and a scan intent is started instead of the
        // product screen.
        GlobalClass.Distributor_2.AddMatByBarcode = true;
        assertEquals(null, Bills.tapProduct(bill, "M003"));
        assertEquals(bill.getString(R.string.must_use_barcode_to_add_product), ShadowToast.getTextOfLatestToast());
        assertEquals("com.google.zxing.client.android.SCAN", shadowOf(bill).getNextStartedActivity().getAction());
        GlobalClass.Distributor_2.AddMatByBarcode = false;
        // With ShowAddProductActivity off, tapping a product opens no product screen.
        GlobalClass.ShowAddProductActivity = false;
        try {
            assertEquals(null, Bills.tapProduct(bill, "M003"));
        } finally {
            GlobalClass.ShowAddProductActivity = true;
        }
    }

    /** The user's limits on debt sales: a 10% maximum discount and the minimum-price code. */
    static void debtSaleLimits(AddProductActivity add, int minPrice) throws Exception {
        // DeleteAll comes first so exactly one limits row exists. That row is keyed by the
        // debt-sale bill type's guid and holds MaxDiscount 10 and the given minimum-price code.
        UserMaxDiscounts.DeleteAll(add);
        UserMaxDiscounts.SaveInDatabase(add, new JSONArray().put(new JSONObject()
                .put("BillTypeGuid", "b1000000-0000-4000-8000-000000000002").put("MaxDiscount", 10).put("MinPrice", minPrice)));
    }

    static String text(AddProductActivity add, int id) {
        return ((TextView) add.findViewById(id)).getText().toString();
    }

    static void select(AddProductActivity add, int spinner, int position) {
        ((Spinner) add.findViewById(spinner)).setSelection(position);
        // Lets queued main-looper work run after setSelection, so the screen has reacted to the
        // new choice before the caller reads its fields.
        ShadowLooper.idleMainLooper();
    }

    static void touch(View field) {
        // Sends a down event then an up event at (1,1), a full tap on the field; the tests rely on
        // this to move the keypad's target to that field.
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Taps the item of the context menu on top. */
    static void clickContextItem(String title) {
        // Reads the item list of the newest dialog, which is the context menu opened by
        // showContextMenuForChild.
        ListView items = ((android.app.AlertDialog) com.soltenix.ameendistribution.activities.BackOffice.dialog()).getListView();
        // Clicks every item whose text equals the title; if none matches, nothing is clicked.
        for (int i = 0; i < items.getCount(); i++)
            if (items.getItemAtPosition(i).toString().equals(title))
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
        // Idles the main looper so the click's results, such as a started activity, are in place
        // before the caller reads them.
        ShadowLooper.idleMainLooper();
    }
}
