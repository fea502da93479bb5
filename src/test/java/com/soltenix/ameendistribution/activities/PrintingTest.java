/*
 * Robolectric tests for the print and share menu items on AfterSave, ChequeActivity,
 * DistributorBillsAndPaymentsActivity and InventoryActivity. choosePrinter writes the model and
 * address to preferences and loads them with GlobalClass.UpdateSetting. print then presses a menu
 * item and confirms the print_confirmation dialog. The output is read from each printer library's
 * static lastPrinted field, which is cleared before each print and polled with BackOffice.waitFor
 * because it arrives asynchronously. shared follows the ACTION_CHOOSER intent to its ACTION_SEND
 * stream and loads that image through MediaStoreStandIn. Most checks compare the shared image's
 * height with the height of the page on screen.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.bixolon.printer.service.ServiceManager;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.PortMediator;
import com.honeywell.mobility.print.LinePrinter;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.PrintOperationTypes;
import com.soltenix.ameendistribution.data.BillHeader;
import com.soltenix.ameendistribution.inventory.InventoryActivity;
import com.soltenix.ameendistribution.visitOperations.VisitOperationsActivity;
import com.zebra.sdk.printer.ZebraPrinterFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Print and share. The printer is a paired Bluetooth device whose SDK stand-in keeps what it
 * is sent: the Intermec model gets the rendered page as an image, the Bixolon model as printer
 * commands, the Zebra model the page resized. Android's print system, which the UNKNOWN model
 * uses, is missing on this host: its PrintManager logs that printing is unavailable.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintingTest {
    /**
     * Values written to the printer_model preference, each being the model's position in the
     * settings list.
     */
    private static final String INTERMEC = "8", BIXOLON_SPP_R310 = "3", ZEBRA_MZ_220 = "6", UNKNOWN = "0", DRAVALOR_LK_P32 = "1";

    @After
    public void forgetApp() {
        // Clears the chosen printer and other app state so each test starts from a fresh install.
        FreshInstall.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void afterSavePrintsTheSavedEntryAndBillOnThePairedPrinterAndSharesThem() {
        Application app = RuntimeEnvironment.getApplication();
        VisitOperationsActivity visit = VisitSteps.startVisit(app, false);
        // The printer is chosen before the entry is saved, so AfterSave's print item sends to the
        // Intermec LinePrinter.
        choosePrinter(app, INTERMEC);
        MediaStoreStandIn media = MediaStoreStandIn.install();
        EntryActivity entry = EntryActivityTest.newEntry(visit, "40");
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        AfterSave after = VisitSteps.start(entry, AfterSave.class);
        // sameAs compares pixels, so the Intermec printer must receive exactly the page AfterSave
        // shows.
        assertTrue(printed(after, 0).sameAs(after.bitmap));
        assertEquals(after.bitmap.getHeight(), shared(after, 1, media).getHeight());

        // A bill saved in the database with a type and the current customer lets AfterSave load it
        // by its Guid.
        BillHeader bill = new BillHeader();
        bill.TypeGuid = "b1000000-0000-4000-8000-000000000001";
        bill.CustomerGuid = GlobalClass.CurrentCustomer.CustomerGuid;
        bill.SaveInDatabase(app);
        // AfterSave is built directly, with the Guid and PrintOperationTypes.bill extras, rather
        // than through the bill screen.
        after = Robolectric.buildActivity(AfterSave.class, new Intent(app, AfterSave.class).putExtra("Guid", bill.Guid)
                .putExtra("PrintOperationTypes", PrintOperationTypes.bill)).setup().get();
        assertTrue(printed(after, 0).sameAs(after.bitmap));
        choosePrinter(app, ZEBRA_MZ_220);
        for (int i = 0; i < 2; i++) { // print and print again: the page shown stays usable
            // Clearing the field each round makes waitFor wait for this round's output, not the
            // previous one.
            ZebraPrinterFactory.lastPrinted = null;
            print(after, 0);
            BackOffice.waitFor(ShadowToast::getTextOfLatestToast, () -> ZebraPrinterFactory.lastPrinted != null);
        }
        // After two Zebra prints the shared image still has the full page height.
        assertEquals(after.bitmap.getHeight(), shared(after, 1, media).getHeight());
    }

    @Test
    public void chequeIsPrintedOnlyWithBluetoothOnAndGoesToAndroidsPrintingWithoutAModel() {
        Application app = RuntimeEnvironment.getApplication();
        ChequeActivity screen = ChequeActivityTest.chequeScreen(VisitSteps.startVisit(app, false));
        ((EditText) screen.findViewById(R.id.etNumber)).setText("CH-1");
        ((EditText) screen.findViewById(R.id.etValue)).setText("100");
        screen.onOptionsItemSelected(new RoboMenuItem(1));
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        AfterSave after = VisitSteps.start(screen, AfterSave.class);
        // Clearing the log makes entry 0 of the PrintManager tag come from this print.
        ShadowLog.clear();
        // No printer model has been chosen in this test, so the print goes to Android's print
        // system, which logs that printing is unavailable.
        after.onOptionsItemSelected(new RoboMenuItem(0));
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowLog.getLogsForTag("PrintManager").get(0).msg.contains("print not available"));

        ChequeActivity opened = ChequeActivityTest.openFromReport("100.00", "Open cheque");
        choosePrinter(app, INTERMEC);
        // With Bluetooth unsupported, print item 3 only shows the bluetooth_not_supported toast.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        opened.onOptionsItemSelected(new RoboMenuItem(3));
        assertEquals(opened.getString(R.string.bluetooth_not_supported), ShadowToast.getTextOfLatestToast());
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        // Supported but disabled gives a different toast, bluetooth_not_enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        opened.onOptionsItemSelected(new RoboMenuItem(3));
        assertEquals(opened.getString(R.string.bluetooth_not_enabled), ShadowToast.getTextOfLatestToast());
        // pairPrinter enables the adapter again, so this print goes through.
        PrintingSettingsTest.pairPrinter();
        Bitmap page = printed(opened, 3);
        Bitmap rendered = opened.Currentcheque.ExportToBitmap(opened);
        // The printed page is checked by its size against a fresh ExportToBitmap of the cheque.
        assertEquals(rendered.getWidth(), page.getWidth());
        assertEquals(rendered.getHeight(), page.getHeight());
        assertEquals(rendered.getHeight(), shared(opened, 4, MediaStoreStandIn.install()).getHeight());
    }

    @Test
    public void reportAndVanStockArePrintedSharedAndThePrinterDisconnected() {
        Application app = RuntimeEnvironment.getApplication();
        VisitOperationsActivity visit = VisitSteps.startVisit(app, false);
        EntryActivityTest.newEntry(visit, "40");
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Confirms that the entry was saved and that AfterSave was started, before the report is
        // opened.
        assertEquals("AfterSave", VisitSteps.started(visit));
        MediaStoreStandIn media = MediaStoreStandIn.install();
        choosePrinter(app, BIXOLON_SPP_R310);
        DistributorBillsAndPaymentsActivity report = Robolectric.buildActivity(DistributorBillsAndPaymentsActivity.class,
                new Intent().putExtra("customerGuid", "")).setup().get();
        // Page 2 of the report is the one that ExportPaymentsToBitmap renders, as the share check
        // further down confirms.
        report.viewPager.setCurrentItem(2);
        report.onOptionsItemSelected(new RoboMenuItem(0));
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Printing connects the Bixolon printer to the paired address and keeps it in
        // GlobalClass.mBixolonPrinter.
        assertEquals(PrintingSettingsTest.PRINTER, GlobalClass.mBixolonPrinter.getMacAddress());
        // The Bixolon model receives printer commands, and a full report comes to more than 1000
        // bytes.
        assertTrue(ServiceManager.lastPrinted.length > 1000);
        // Menu item 4 disconnects the printer and clears the GlobalClass field.
        report.onOptionsItemSelected(new RoboMenuItem(4));
        assertNull(GlobalClass.mBixolonPrinter);
        assertEquals(report.ExportPaymentsToBitmap().getHeight(), shared(report, 1, media).getHeight());
        report.viewPager.setCurrentItem(3);
        // Page 3 shares the image that ExportChequesToBitmap renders.
        assertEquals(report.ExportChequesToBitmap().getHeight(), shared(report, 1, media).getHeight());

        choosePrinter(app, INTERMEC);
        InventoryActivity stock = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        // On the inventory screen, item 2 prints and item 0 shares.
        Bitmap page = printed(stock, 2);
        assertEquals(page.getHeight(), shared(stock, 0, media).getHeight());

        choosePrinter(app, DRAVALOR_LK_P32); // sent in strips, with a wait after each
        ESCPOSPrinter.lastPrinted = null;
        // The count of bytes already written to the port lets the last wait detect output that
        // comes after lastPrinted is set.
        int sent = PortMediator.getInstance().getOs().size();
        long start = System.currentTimeMillis();
        print(stock, 2);
        BackOffice.waitFor(() -> ESCPOSPrinter.lastPrinted != null);
        assertTrue(System.currentTimeMillis() - start < 10000); // the screen is not held while the strips go out, 3 s each
        BackOffice.waitFor(() -> PortMediator.getInstance().getOs().size() > sent); // the copy's closing line feed
    }

    /** The printer model (its index in the settings' list) and paired device that the user chose. */
    static void choosePrinter(Application app, String model) {
        // Pairs first, so the saved address belongs to a bonded device.
        PrintingSettingsTest.pairPrinter();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("printer_model", model)
                .putString("printer_address", PrintingSettingsTest.PRINTER).commit();
        // commit() writes synchronously, so UpdateSetting reads the new model and address into
        // GlobalClass.
        GlobalClass.UpdateSetting(app);
    }

    /** Presses the screen's print item and confirms; returns the page the Intermec printer got. */
    static Bitmap printed(android.app.Activity screen, int printItem) {
        // Cleared so waitFor cannot return output from an earlier print.
        LinePrinter.lastPrinted = null;
        print(screen, printItem);
        BackOffice.waitFor(() -> LinePrinter.lastPrinted != null);
        // The Intermec printer gets the page as encoded image bytes, so decoding them gives back
        // the page.
        return BitmapFactory.decodeByteArray(LinePrinter.lastPrinted, 0, LinePrinter.lastPrinted.length);
    }

    /** Presses the screen's print item and confirms. */
    static void print(android.app.Activity screen, int printItem) {
        screen.onOptionsItemSelected(new RoboMenuItem(printItem));
        // EntryActivityTest.message reads the dialog shown by the print item, which must ask for
        // confirmation before anything is sent.
        assertEquals(screen.getString(R.string.print_confirmation), EntryActivityTest.message());
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    /** Presses the screen's share item; returns the image sent with ACTION_SEND. */
    static Bitmap shared(android.app.Activity screen, int shareItem, MediaStoreStandIn media) {
        screen.onOptionsItemSelected(new RoboMenuItem(shareItem));
        // The share item starts a chooser whose EXTRA_INTENT is the ACTION_SEND intent with the
        // image.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // EXTRA_STREAM holds the URI that MediaStoreStandIn stored the image under; a null image
        // fails the next assertion.
        Bitmap image = media.image((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNotNull(image);
        return image;
    }
}
