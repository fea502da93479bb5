/*
 * Robolectric tests of the bill-type chooser on the visit screen, driven through the Bills helper.
 * startVisit opens a visit for a customer, chooseBillType picks a type by its shown name and
 * returns the intent it starts, or null when refused, and open builds the BillActivity from that
 * intent. Refusals are checked through toasts and dialogs after changing GlobalClass state or
 * AmeenOption rows, and Bills.reset runs after each test.
 */
package com.soltenix.ameendistribution.visitOperations;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.BackOffice;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.bill.Bills;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.AmeenOption;
import com.soltenix.ameendistribution.data.MaterialStock;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.VisitDetail;
import com.soltenix.ameendistribution.data.Visit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose a bill type on the visit screen and open a new bill. */
@RunWith(RobolectricTestRunner.class)
public class BillTypeChoiceTest {

    @After
    public void reset() {
        Bills.reset();
    }

    @Test
    public void chosenBillTypeOpensBillWithFiveTabs() {
        VisitOperationsActivity visit = Bills.startVisit(Bills.NOOR, false);
        Intent started = Bills.chooseBillType(visit, "Debt sale");
        // The intent targets BillActivity, which opens with five action bar tabs, the type and
        // customer names, and an empty CurrentBill of the chosen type.
        assertEquals(BillActivity.class.getName(), started.getComponent().getClassName());
        BillActivity bill = Bills.open(started);
        assertEquals(5, bill.getActionBar().getTabCount());
        assertEquals("Debt sale", ((TextView) bill.findViewById(R.id.tvBillName)).getText().toString());
        assertEquals("Al Noor Market", ((TextView) bill.findViewById(R.id.tvCustomerName)).getText().toString());
        assertEquals("b1000000-0000-4000-8000-000000000002", GlobalClass.CurrentBill.Header.TypeGuid);
        assertTrue(GlobalClass.CurrentBill.Items.isEmpty());
    }

    @Test
    public void billIsRefusedAfterNoSaleForLatePaymentsAndOnStopDates() throws Exception {
        VisitOperationsActivity visit = Bills.startVisit(Bills.NOOR, false);
        Visit current = GlobalClass.CurrentVisit;
        // Without a current visit, the bill button shows no chooser at all.
        GlobalClass.CurrentVisit = null;
        visit.findViewById(R.id.btnBill).performClick();
        assertNull(BackOffice.dialog());

        GlobalClass.CurrentVisit = current;
        current.Details = new ArrayList<>();
        // A detail of type 0 is a no-sale, and a bill is then refused with a toast. The list is
        // cleared again so the later checks do not hit this rule.
        VisitDetail noSale = new VisitDetail();
        noSale.Type = 0;
        current.Details.add(noSale);
        assertNull(Bills.chooseBillType(visit, "Debt sale"));
        assertEquals(visit.getString(R.string.cannot_add_invoice_with_no_sales_exists), ShadowToast.getTextOfLatestToast());
        current.Details.clear();

        // With AmncfStopCustomer at 1, late payments refuse a debt sale with a dialog whose text
        // ends with the due amount, 75 shown as 75.0. A cash sale still opens.
        GlobalClass.CurrentCustomer.HasBillsMustBePaid = true;
        GlobalClass.CurrentCustomer.CustomerDuePayments = 75;
        option(visit, "AmncfStopCustomer", "1");
        assertNull(Bills.chooseBillType(visit, "Debt sale"));
        assertEquals(visit.getString(R.string.there_are_late_payments) + ": 75.0",
                shadowOf((AlertDialog) BackOffice.dialog()).getMessage().toString());
        assertEquals(BillActivity.class.getName(), Bills.chooseBillType(visit, "Cash sale").getComponent().getClassName());
        option(visit, "AmncfStopCustomer", "0");

        // A stop date in the future refuses the bill with a toast but leaves the chooser showing;
        // a date in the past lifts the rule.
        option(visit, AmeenOption.KEY_AmnCfg_StopDate, "2999-01-01");
        assertNull(Bills.chooseBillType(visit, "Debt sale"));
        assertEquals(visit.getString(R.string.error_stop_date), ShadowToast.getTextOfLatestToast());
        assertTrue(BackOffice.dialog().isShowing()); // the chooser stays open
        option(visit, AmeenOption.KEY_AmnCfg_StopDate, "2020-01-01");

        // The bill-stop date applies only with IsBillStoped set; once it lies in the past, a debt
        // sale opens again.
        option(visit, AmeenOption.KEY_AmnCfg_IsBillStoped, "1");
        option(visit, AmeenOption.KEY_AmnCfg_BillStopDate, "2999-01-01");
        assertNull(Bills.chooseBillType(visit, "Debt sale"));
        assertEquals(visit.getString(R.string.error_stop_bill_date), ShadowToast.getTextOfLatestToast());
        option(visit, AmeenOption.KEY_AmnCfg_BillStopDate, "2020-01-01");
        assertEquals(BillActivity.class.getName(), Bills.chooseBillType(visit, "Debt sale").getComponent().getClassName());
    }

    @Test
    public void gprsDistributorReloadsStockOnlineAndCannotWorkOffline() {
        VisitOperationsActivity visit = Bills.startVisit(Bills.NOOR, true);
        // The back office is changed to give Qty 90 where it gave 120. After the success toast the
        // local stock reads 90, so opening the bill reloaded it.
        Bills.backOfficeWith("\"StoreGuid\":\"d3000000-0000-4000-8000-000000000001\",\"Qty\":120", "\"StoreGuid\":\"d3000000-0000-4000-8000-000000000001\",\"Qty\":90");
        GlobalClass.Distributor_2.CanUseGPRS = true;
        Intent started = Bills.chooseBillType(visit, "Debt sale");
        BillActivity bill = Bills.open(started);
        BackOffice.waitFor(() -> bill.getString(R.string.getting_stock_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(90, Product.GetStockDouble(bill, "a2000000-0000-4000-8000-000000000002", Bills.STORE, 1), 0);

        // Offline, the same intent opens a BillActivity that warns and is already finishing.
        GlobalClass.WorkOnline = false;
        BillActivity offline = Bills.open(started);
        assertEquals(bill.getString(R.string.can_not_use_offline_mode), ShadowToast.getTextOfLatestToast());
        assertTrue(offline.isFinishing());
    }

    private static void option(VisitOperationsActivity visit, String name, String value) throws Exception {
        // Deleting first leaves one row for the name, holding the new value.
        AmeenOption.Delete(visit, name);
        AmeenOption.SaveInDatabase(visit, new JSONObject().put("Name", name).put("Value", value));
    }
}
