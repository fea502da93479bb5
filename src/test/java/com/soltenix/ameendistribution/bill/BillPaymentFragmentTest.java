/*
 * Tests the bill's payment tab (tab 2). One test pays a debt bill through a payment entry, then
 * saves it and checks the statement lines and the sync to the back office. Another adds, checks,
 * deletes and saves cheques. The third shows how the customer type, the maximum debt and missing
 * cheque types or banks restrict the payment choices. debtBill syncs, sets the distributor's
 * default pay type, and opens a debt-sale bill from a fresh visit. addChequeDialog answers the
 * cheque-type choice that rbCheck opens and returns the add-cheque dialog.
 */
package com.soltenix.ameendistribution.bill;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.BackOffice;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bank;
import com.soltenix.ameendistribution.data.Bill;
import com.soltenix.ameendistribution.data.BillHeader.PayTypes;
import com.soltenix.ameendistribution.data.ChequeType;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Statement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment of the bill: cash, debt, cheques, first payment and payment entry. */
@RunWith(RobolectricTestRunner.class)
public class BillPaymentFragmentTest {

    @After
    public void reset() {
        Bills.reset();
    }

    @Test
    public void debtBillPaidByEntryIsSavedWithEntryAndStatementLines() {
        // Works online so the saved bill is posted and its IsSync flag can be awaited.
        BillActivity bill = debtBill(Bills.NOOR, true);
        Bills.addLine(bill, "M002", "10");
        View pay = Bills.tab(bill, 2).getView();
        assertTrue(((RadioButton) pay.findViewById(R.id.rbDebt)).isChecked());
        double net = GlobalClass.CurrentBill.GetNet(bill);
        assertEquals(bill.getString(R.string.net) + ": " + GlobalClass.PriceDecimalFormat.format(GlobalClass.StaticCore.DecimalNumberPrint(net)), text(pay, R.id.tvNet));
        // The customer's balance of 150.50 comes from the synced data.
        assertEquals(bill.getString(R.string.balance) + ": 150.50", text(pay, R.id.tvBalance));
        pay.findViewById(R.id.chkEntry).performClick();
        // Once the entry is enabled, btn_PayReq fills the whole net in as the entry's credit.
        pay.findViewById(R.id.btn_PayReq).performClick(); // pay it all
        assertEquals(net, GlobalClass.CurrentBill.Entry_2.Credit, 0.001);

        shadowOf(bill).clickMenuItem(4);
        Bills.save(bill);
        // The bill is read back from the database, so the pay type, entry and cheques checked
        // below are the stored ones.
        Bill saved = Bill.Get(bill, GlobalClass.CurrentBill.Header.Guid, false);
        assertEquals(PayTypes.Debt, saved.Header.PayType);
        assertEquals(net, saved.Entry_2.Credit, 0.001);
        // The payment entry is linked to the bill through ParentGuid.
        assertEquals(saved.Header.Guid, saved.Entry_2.ParentGuid);
        // Statement lines of type 200 keyed by the bill's Guid must add up to the net as debit.
        // Lines of type 300 keyed by the entry's Guid must add up to the net as credit.
        double debit = 0, credit = 0;
        for (Statement line : Statement.GetStatementsListOfCust(bill, Bills.NOOR)) {
            if (line.Guid.equals(saved.Header.Guid) && line.LineType == 200) debit += line.Debit;
            if (line.Guid.equals(saved.Entry_2.Guid) && line.LineType == 300) credit += line.Credit;
        }
        assertEquals(net, debit, 0.001);
        assertEquals(net, credit, 0.001);
        // Bills::reported supplies the stack traces of reported exceptions as the failure message
        // if the wait runs out.
        BackOffice.waitFor(Bills::reported, () -> GlobalClass.CurrentBill.Header.IsSync);
        assertTrue(GlobalClass.CurrentBill.Entry_2.IsSync); // posted with the bill
    }

    @Test
    public void chequesAreAddedCheckedRemovedAndSaved() {
        BillActivity bill = debtBill(Bills.NOOR);
        Bills.addLine(bill, "M002", "10");
        View pay = Bills.tab(bill, 2).getView();
        // rbCheck opens the cheque-type choice that addChequeDialog answers.
        pay.findViewById(R.id.rbCheck).performClick();
        Dialog cheque = addChequeDialog("Cheque");
        // OK with no cheque number is refused with a toast.
        cheque.findViewById(R.id.btnDialogOk).performClick();
        assertEquals(bill.getString(R.string.set_check_number), ShadowToast.getTextOfLatestToast());
        // A cheque date of yesterday is refused when the date picker's positive button is pressed.
        cheque.findViewById(R.id.etDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.onClick(picker, DatePickerDialog.BUTTON_POSITIVE);
        assertEquals(bill.getString(R.string.cannot_set_previous_date), ShadowToast.getTextOfLatestToast());
        ((EditText) cheque.findViewById(R.id.etNumber)).setText("C-77");
        cheque.findViewById(R.id.btnDialogOk).performClick();
        assertEquals(1, GlobalClass.CurrentBill.cheques.size());
        // A new cheque defaults to the whole net of the bill.
        assertEquals(GlobalClass.CurrentBill.GetNet(bill), GlobalClass.CurrentBill.cheques.get(0).Value, 0.001);

        Dialog last = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.rbCheck).performClick(); // fully paid: no cheque type choice
        // With the net fully covered by cheques, rbCheck opens no new dialog, so the latest dialog
        // is still the same instance.
        assertTrue(last == ShadowDialog.getLatestDialog());
        ListView cheques = pay.findViewById(R.id.lvChecks);
        // Tapping a cheque asks for confirmation, and the positive button removes the cheque.
        cheques.performItemClick(cheques.getChildAt(0), 0, 0);
        assertEquals(bill.getString(R.string.delete_confirmation), shadowOf((AlertDialog) BackOffice.dialog()).getMessage().toString());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(GlobalClass.CurrentBill.cheques.isEmpty());

        // With no cheques left, rbCheck offers the type choice again.
        pay.findViewById(R.id.rbCheck).performClick();
        cheque = addChequeDialog("Cheque");
        ((EditText) cheque.findViewById(R.id.etNumber)).setText("C-78");
        cheque.findViewById(R.id.btnDialogOk).performClick();
        shadowOf(bill).clickMenuItem(4);
        Bills.save(bill);
        Bill saved = Bill.Get(bill, GlobalClass.CurrentBill.Header.Guid, false);
        assertEquals(PayTypes.Check, saved.Header.PayType);
        assertEquals(1, saved.cheques.size());
        assertEquals("C-78", saved.cheques.get(0).Number);
        // The test never picks a bank, so the saved bank comes from what the dialog filled in.
        assertEquals("b2000000-0000-4000-8000-000000000001", saved.cheques.get(0).BankGuid);
    }

    @Test
    public void payTypeLocksFirstPaymentMinimumAndChequePrerequisites() {
        BillActivity kiosk = debtBill(Bills.KIOSK); // customer type: cash only
        Bills.addLine(kiosk, "M002", "1");
        View pay = Bills.tab(kiosk, 2).getView();
        assertTrue(((RadioButton) pay.findViewById(R.id.rbCash)).isChecked());
        assertFalse(pay.findViewById(R.id.rbDebt).isEnabled());
        assertFalse(pay.findViewById(R.id.chkFirstPay).isEnabled());
        assertFalse(pay.findViewById(R.id.chkEntry).isEnabled());
        assertEquals(PayTypes.Cash, GlobalClass.CurrentBill.Header.PayType);

        // A fresh visit and bill for NOOR, without another sync, so the state already synced is
        // reused.
        BillActivity bill = Bills.open(Bills.chooseBillType(Bills.visit(Customer.Get(RuntimeEnvironment.getApplication(), Bills.NOOR)), "Debt sale"));
        Bills.addLine(bill, "M002", "4000");
        pay = Bills.tab(bill, 2).getView();
        // A maximum debt of 5000 with a 150.50 balance leaves 4849.50 of room, so the first
        // payment must cover net - 4849.50.
        double minimum = GlobalClass.CurrentBill.GetNet(bill) - (5000 - 150.5); // net less the room under the max debt
        pay.findViewById(R.id.chkFirstPay).performClick();
        // Tapping the minimum label writes that minimum into the header's FirstPay.
        pay.findViewById(R.id.tvMinPayReq).performClick();
        assertEquals(minimum, GlobalClass.CurrentBill.Header.FirstPay, 0.01);
        pay.findViewById(R.id.rbCash).performClick();
        assertEquals(PayTypes.Cash, GlobalClass.CurrentBill.Header.PayType);
        // Switching to cash locks the first-payment field.
        assertFalse(pay.findViewById(R.id.etFirstPayment).isEnabled());

        // With cheque types deleted, rbCheck reports that none are declared.
        ChequeType.DeleteAll(bill);
        pay.findViewById(R.id.rbCheck).performClick();
        assertEquals(bill.getString(R.string.no_checks_declared), ShadowToast.getTextOfLatestToast());
        Bank.DeleteAll(bill);
        pay.findViewById(R.id.rbCheck).performClick();
        // With banks also gone the bank message is shown, so banks are checked before cheque
        // types.
        assertEquals(bill.getString(R.string.no_bank_declared), ShadowToast.getTextOfLatestToast());
    }

    /** Syncs offline with the distributor allowed cash or debt, and opens a debt-sale bill of the customer. */
    static BillActivity debtBill(String customer) {
        // Offline by default.
        return debtBill(customer, false);
    }

    static BillActivity debtBill(String customer, boolean online) {
        Bills.sync(online);
        // Set after the sync so the value stands when the bill opens.
        GlobalClass.Distributor_2.DefaultPayType = 1;
        return Bills.open(Bills.chooseBillType(Bills.visit(Customer.Get(RuntimeEnvironment.getApplication(), customer)), "Debt sale"));
    }

    /** Picks the cheque type in the choice that rbCheck opens; returns the add-cheque dialog. */
    static Dialog addChequeDialog(String type) {
        // Every item whose text equals the type is clicked. The main looper is then idled so the
        // dialog the click opens is showing before it is returned.
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < types.getCount(); i++)
            if (types.getItemAtPosition(i).toString().equals(type))
                types.performItemClick(types.getAdapter().getView(i, null, types), i, i);
        // Runs the pending main-thread work, so the dialog opened by the click is the latest one.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
