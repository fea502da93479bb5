/*
 * A single Robolectric test that writes a receipt into a synced customer's statement, opens the
 * statement from the visit screen, and checks its rows, running balance and totals. It then
 * repeats with a customer in credit and closes the screen through its menu. openFromVisit sets
 * GlobalClass.CurrentCustomer before building the visit screen without an intent, so the
 * statements button opens the screen for that customer.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Statement;
import com.soltenix.ameendistribution.visitOperations.VisitOperationsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The visited customer's statement (visit screen → statements). */
@RunWith(RobolectricTestRunner.class)
public class CustomerStatementActivityTest {
    /**
     * Customer guids present after the back-office sync.
     */
    static final String CUSTOMER = "f1000000-0000-4000-8000-000000000001";
    static final String KIOSK = "f1000000-0000-4000-8000-000000000003";

    @Test
    public void statementShowsLinesWithRunningBalanceAndTotals() {
        Application app = RuntimeEnvironment.getApplication();
        BackOffice.grantPermissions(app);
        Statement.DeleteAll(app); // the app's database outlives a test in this JVM
        BackOffice.sync(app);
        // a receipt of 30, written to the statement as the entry screen writes it
        new Statement(UUID.randomUUID().toString(), CUSTOMER, 0, 30, new Date(), "Receipt", 300, 0, "", 0, "8").SaveInDatabase(app);
        // Updates the customer's stored total by the same 30 the statement line records.
        Statement.UpdateTotal(app, CUSTOMER, 0, 30);

        CustomerStatementActivity statement = openFromVisit(app, CUSTOMER);
        // Running balance: opening 100.00, plus a 120.00 debt sale gives 220.00, minus the 69.50
        // receipt gives 150.50, minus today's 30.00 receipt gives 120.50.
        assertEquals(Arrays.asList("100.00 Opening balance", "2024-06-01 120.00 Debt sale 201 220.00",
                "2024-06-01 69.50 Receipt 7 150.50", GlobalClass.StaticCore.DateToString(new Date(), "yyyy-MM-dd") + " 30.00 Receipt 120.50"),
                rows(statement));
        // Row 1 sums debits 100 + 120 = 220.00 and credits 69.50 + 30 = 99.50; row 2 is the
        // movement without the opening line, 120 − 99.50 = 20.50; row 3 is the balance, 220 −
        // 99.50 = 120.50. A debit balance leaves the credit cells empty.
        assertEquals("220.00", text(statement, R.id.debit1));
        assertEquals("99.50", text(statement, R.id.credit1));
        assertEquals("20.50Dinar", text(statement, R.id.debit2));
        assertEquals("", text(statement, R.id.credit2));
        assertEquals("120.50Dinar", text(statement, R.id.debit3));
        assertEquals("", text(statement, R.id.credit3));
        assertEquals("120.50Dinar", text(statement, R.id.tvcurrent_balance_first_currency));
        assertEquals("20.50Dinar", text(statement, R.id.tvmovement_balance_first_currency));

        // a customer in credit: the balance moves to the credit column; no movement besides the opening line
        new Statement(UUID.randomUUID().toString(), KIOSK, 0, 50, new Date(), "Receipt", 300, 0, "", 0, "9").SaveInDatabase(app);
        statement = openFromVisit(app, KIOSK);
        assertEquals("", text(statement, R.id.debit3));
        assertEquals("8.00Dinar", text(statement, R.id.credit3));
        assertEquals("50.00Dinar", text(statement, R.id.credit2));

        // Menu item 0 finishes the statement screen.
        shadowOf(statement).clickMenuItem(0);
        assertTrue(statement.isFinishing());
    }

    private static CustomerStatementActivity openFromVisit(Application app, String customer) {
        GlobalClass.CurrentCustomer = Customer.Get(app, customer);
        // Built with no intent, so the visit screen works on the CurrentCustomer set just above.
        VisitOperationsActivity visit = Robolectric.buildActivity(VisitOperationsActivity.class).setup().get();
        visit.findViewById(R.id.btnStatements).performClick();
        Intent started = shadowOf(visit).getNextStartedActivity();
        return Robolectric.buildActivity(CustomerStatementActivity.class, started).setup().get();
    }

    private static String text(CustomerStatementActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each row's texts are joined with single spaces, in view order, giving strings like "100.00
     * Opening balance".
     */
    private static List<String> rows(CustomerStatementActivity a) {
        ListView lv = a.findViewById(R.id.lvStatementsList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            out.add(String.join(" ", BackOffice.texts(lv.getAdapter().getView(i, null, lv))));
        return out;
    }
}
