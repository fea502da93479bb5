package com.soltenix.ameendistribution.bill;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.soltenix.ameendistribution.activities.FreshInstall;
import com.soltenix.ameendistribution.AddProduct.AddProductActivity;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.activities.BackOffice;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.BillType;
import com.soltenix.ameendistribution.data.Customer;
import com.soltenix.ameendistribution.data.Product;
import com.soltenix.ameendistribution.data.ProductGroup;
import com.soltenix.ameendistribution.data.Visit;
import com.soltenix.ameendistribution.visitOperations.VisitOperationsActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;

import backoffice.BackOfficeServer;

import static org.robolectric.Shadows.shadowOf;

/** Test steps shared by the bill jobs' tests: a synced device, a visit, a bill of a type, product lines. */
public final class Bills {
    public static final String NOOR = "f1000000-0000-4000-8000-000000000001";
    public static final String KIOSK = "f1000000-0000-4000-8000-000000000003";
    public static final String STORE = "d3000000-0000-4000-8000-000000000001";
    private static BackOfficeServer other;

    private Bills() {
    }

    /** Syncs (online or not), starts a visit of the customer the way CustomersListActivity does and opens the visit screen. */
    public static VisitOperationsActivity startVisit(String customerGuid, boolean online) {
        sync(online);
        return visit(Customer.Get(RuntimeEnvironment.getApplication(), customerGuid));
    }

    /** Syncs the device from the back office, working online or not. */
    public static void sync(boolean online) {
        Application app = RuntimeEnvironment.getApplication();
        BackOffice.grantPermissions(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("work_online", online).commit();
        BackOffice.sync(app);
        Crashlytics.reported.clear();
    }

    /** Starts a visit of the customer the way CustomersListActivity does and opens the visit screen. */
    public static VisitOperationsActivity visit(Customer customer) {
        Application app = RuntimeEnvironment.getApplication();
        GlobalClass.CurrentCustomer = customer;
        GlobalClass.CurrentVisit = new Visit(-1, UUID.randomUUID().toString(), GlobalClass.Trip_2.Guid, customer.CustomerGuid,
                new Date(), null, 0, 0, 0, false, false, false);
        Intent intent = new Intent(app, VisitOperationsActivity.class)
                .putExtra("CurrentVisit", (Visit) Visit.Start(app).get("Visit"));
        return Robolectric.buildActivity(VisitOperationsActivity.class, intent).setup().get();
    }

    /** Taps the bill button and the type in the chooser; returns what the visit screen started (or null). */
    public static Intent chooseBillType(VisitOperationsActivity visit, String typeName) {
        visit.findViewById(R.id.btnBill).performClick();
        if (!(BackOffice.dialog() instanceof AlertDialog) || !BackOffice.dialog().isShowing())
            return shadowOf(visit).getNextStartedActivity();
        ListView types = BackOffice.dialog().findViewById(R.id.lstBillName);
        for (int i = 0; types != null && i < types.getCount(); i++)
            if (((BillType) types.getItemAtPosition(i)).Name.equals(typeName))
                types.performItemClick(types.getAdapter().getView(i, null, types), i, i);
        return shadowOf(visit).getNextStartedActivity();
    }

    /** A visit of the customer and a new bill of the type opened from it. */
    public static BillActivity open(String customerGuid, String typeName, boolean online) {
        return open(chooseBillType(startVisit(customerGuid, online), typeName));
    }

    public static BillActivity open(Intent started) {
        return Robolectric.buildActivity(BillActivity.class, started).setup().get();
    }

    /** The live fragment of the tab, shown. */
    public static Fragment tab(BillActivity bill, int position) {
        BillActivity.viewPager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        return (Fragment) BillActivity.viewPager.getAdapter().instantiateItem(BillActivity.viewPager, position);
    }

    /** Taps the product in the products tab (group "show all"); returns the AddProductActivity it opens, or null (other starts stay queued). */
    public static AddProductActivity tapProduct(BillActivity bill, String productCode) {
        android.view.View products = tab(bill, 0).getView();
        ListView groups = products.findViewById(R.id.lvProductsGroups);
        for (int i = 0; i < groups.getCount(); i++)
            if (((ProductGroup) groups.getItemAtPosition(i)).getName().equals(bill.getString(R.string.show_all))) {
                groups.performItemClick(groups.getAdapter().getView(i, null, groups), i, i);
                break;
            }
        GridView grid = products.findViewById(R.id.gvProducts);
        for (int i = 0; i < grid.getCount(); i++)
            if (((Product) grid.getItemAtPosition(i)).Code.equals(productCode))
                grid.performItemClick(null, i, i);
        Intent started = shadowOf(bill).peekNextStartedActivity();
        if (started == null || started.getComponent() == null || !started.getComponent().getClassName().equals(AddProductActivity.class.getName()))
            return null;
        return Robolectric.buildActivity(AddProductActivity.class, shadowOf(bill).getNextStartedActivity()).setup().get();
    }

    /** Types on the product screen's keypad (into the field in focus); '.' is the decimal point. */
    public static void type(AddProductActivity add, String digits) {
        for (char c : digits.toCharArray())
            add.findViewById(add.getResources().getIdentifier(c == '.' ? "btn_comma" : "btn_" + c, "id", add.getPackageName())).performClick();
    }

    /** Presses OK on the product screen and hands its (empty) result back to the bill. */
    public static void ok(BillActivity bill, AddProductActivity add) {
        add.findViewById(R.id.btnOK).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(bill).receiveResult(add.getIntent(), Activity.RESULT_CANCELED, null);
    }

    /** Adds a line of the product with the quantity through the product screen. */
    public static void addLine(BillActivity bill, String productCode, String quantity) {
        AddProductActivity add = tapProduct(bill, productCode);
        type(add, quantity);
        ok(bill, add);
    }

    /** Saves the bill through its menu and confirms. */
    public static void save(BillActivity bill) {
        shadowOf(bill).clickMenuItem(1);
        AlertDialog confirm = (AlertDialog) BackOffice.dialog();
        if (!bill.getString(R.string.save_bill_confirmation).equals(shadowOf(confirm).getMessage().toString()))
            throw new AssertionError("not saved: " + ShadowToast.getTextOfLatestToast());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** Points the app at a second back office holding data.json with each text `replacements[i]` replaced by `replacements[i + 1]`. */
    public static void backOfficeWith(String... replacements) {
        try {
            String data = new String(Files.readAllBytes(new File("stubs/server/backoffice/data.json").toPath()), StandardCharsets.UTF_8);
            for (int i = 0; i < replacements.length; i += 2) {
                if (!data.contains(replacements[i]))
                    throw new AssertionError("not in data.json: " + replacements[i]);
                data = data.replace(replacements[i], replacements[i + 1]);
            }
            File file = File.createTempFile("backoffice", ".json");
            file.deleteOnExit();
            Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
            if (other != null)
                other.stop();
            other = BackOfficeServer.start(0, file);
            pointAt("127.0.0.1:" + other.port());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Points the app's host setting at the address (e.g. one where nothing answers). */
    public static void pointAt(String host) {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dnsHost", host).commit();
        GlobalClass.UpdateSetting(app);
    }

    /**
     * Leaves the app as freshly installed for the next test (the database helper and the loaded
     * distributor are static and outlive a test): no database, no distributor, bill, visit or customer.
     */
    public static void reset() {
        FreshInstall.reset(RuntimeEnvironment.getApplication());
        if (other != null)
            other.stop();
        other = null;
    }

    /** Reported exceptions, for a test's failure message. */
    public static String reported() {
        StringBuilder s = new StringBuilder();
        for (Throwable t : Crashlytics.reported)
            s.append(android.util.Log.getStackTraceString(t)).append('\n');
        return s.toString();
    }
}
