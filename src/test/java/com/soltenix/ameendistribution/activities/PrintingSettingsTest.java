/*
 * Robolectric tests that drive SetPreferenceActivity through its preference rows and dialogs, then
 * check both the default SharedPreferences and the GlobalClass fields the app reads them into. The
 * printer test pairs one Bluetooth device and picks a model, then that device. It then turns
 * Bluetooth support off and shows that only the model changes. The image test returns gallery
 * picks through an ACTION_PICK result and checks each image where it appears: as the login
 * screen's background and on a printed page. Every helper that acts on the UI idles the main
 * looper before returning, so the next dialog or result is already in place for the following
 * assertion.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.printing.Printing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing the printer, and the login background and print logo, in the settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintingSettingsTest {
    /**
     * MAC address of the single bonded device; PrintingTest pairs and selects this same address
     * through pairPrinter and choosePrinter.
     */
    static final String PRINTER = "00:11:22:33:44:55";

    @After
    public void forgetApp() {
        // Runs after every test so the printer, background and logo saved here do not carry into
        // later tests.
        FreshInstall.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void printerModelAndPairedDeviceAreChosenInThePrintingSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The device must be bonded before the settings open, because the device dialog later
        // lists it as name followed by address.
        pairPrinter();
        SetPreferenceActivity settings = Robolectric.buildActivity(SetPreferenceActivity.class, new Intent()).setup().get();
        SetPreferenceActivity printing = printingSettings(settings);
        clickPreference(printing, "Printer");
        ListView models = ((AlertDialog) BackOffice.dialog()).getListView();
        // The model dialog has one row per PrinterModel constant.
        assertEquals(Printing.PrinterModel.values().length, models.getCount());
        // While Bluetooth is supported, choosing a model opens a second dialog titled
        // select_bluetooth_device instead of closing.
        chooseItem(models, "Intermec PR2/PR3");
        assertTrue(BackOffice.texts(BackOffice.dialog().getWindow().getDecorView()).contains(printing.getString(R.string.select_bluetooth_device)));
        // A device row reads as the device name with its address in brackets, here "Receipt
        // printer[00:11:22:33:44:55]".
        chooseItem(((AlertDialog) BackOffice.dialog()).getListView(), "Receipt printer[" + PRINTER + "]");
        // The model is stored as its position in the model list, as a string; Intermec is "8",
        // matching PrintingTest's INTERMEC.
        assertEquals("8", prefs.getString("printer_model", ""));
        assertEquals(PRINTER, prefs.getString("printer_address", ""));
        // GlobalClass is updated at once, with no UpdateSetting call, so printing uses the new
        // choice right away.
        assertEquals(Printing.PrinterModel.INTERMEC_PR2_PR3, GlobalClass.printerModel);
        assertEquals(PRINTER, GlobalClass.printerAddress);

        // Without Bluetooth only the model is saved.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // A fresh printing screen is opened after support is turned off.
        printing = printingSettings(settings);
        clickPreference(printing, "Printer");
        chooseItem(((AlertDialog) BackOffice.dialog()).getListView(), "Zebra MZ 220");
        // No device dialog follows, so the model list is the last dialog and it has closed.
        assertFalse(BackOffice.dialog().isShowing());
        assertEquals("6", prefs.getString("printer_model", ""));
        assertEquals(Printing.PrinterModel.ZEBRA_MZ_220, GlobalClass.printerModel);
        // The address saved by the first choice is kept.
        assertEquals(PRINTER, prefs.getString("printer_address", ""));
    }

    @Test
    public void backgroundShowsOnTheLoginScreenAndTheLogoOnPrintedPagesUnlessTooLarge() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Images added with addToGallery get URIs that pick can hand back as the gallery's result.
        MediaStoreStandIn gallery = MediaStoreStandIn.install();
        BackOffice.grantPermissions(app);
        SetPreferenceActivity settings = Robolectric.buildActivity(SetPreferenceActivity.class, new Intent()).setup().get();
        clickPreference(settings, "Background");
        // The Background dialog's negative button is the one that leads to the gallery, since pick
        // then expects an ACTION_PICK intent.
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        pick(settings, gallery.addToGallery(image(300, 200, Color.BLUE)));
        // The chosen URI is both saved under "background" and copied into
        // GlobalClass.LoginBackgroundUriString.
        assertEquals(prefs.getString("background", ""), GlobalClass.LoginBackgroundUriString);
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        Bitmap background = ((BitmapDrawable) login.findViewById(R.id.loLogIn).getBackground()).getBitmap();
        // A width of 300 and blue at the centre point (150, 100) show that the whole picked image
        // became the background.
        assertEquals(300, background.getWidth());
        assertEquals(Color.BLUE, background.getPixel(150, 100));

        SetPreferenceActivity printing = printingSettings(settings);
        clickPreference(printing, "Logo");
        ((MaterialDialog) BackOffice.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // One pixel wider than GetMaxWidth() is enough for the logo to be refused.
        pick(printing, gallery.addToGallery(image(GlobalClass.GetMaxWidth() + 1, 100, Color.RED)));
        // The refusal text is built as size_image_msg1 + max + "*" + max + " " + pixel, with
        // GetMaxWidth() used for both sides.
        assertEquals(printing.getString(R.string.size_image_msg1) + GlobalClass.GetMaxWidth() + "*" + GlobalClass.GetMaxWidth() + " "
                + printing.getString(R.string.pixel), ((MaterialDialog) BackOffice.dialog()).getContentView().getText().toString());
        // A refused logo leaves the "logo" preference empty.
        assertEquals("", prefs.getString("logo", ""));
        clickPreference(printing, "Logo");
        ((MaterialDialog) BackOffice.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // A 200 by 100 logo is within the limit and is accepted with the done toast.
        pick(printing, gallery.addToGallery(image(200, 100, Color.RED)));
        assertEquals(printing.getString(R.string.done), ShadowToast.getTextOfLatestToast());

        // A new entry saved in a visit leads to AfterSave, whose page should carry the new logo.
        EntryActivity entry = EntryActivityTest.newEntry(VisitSteps.startVisit(app, false), "40");
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        Bitmap page = VisitSteps.start(entry, AfterSave.class).bitmap;
        // The point half the A4 page width across and 60 pixels down must be covered by the red
        // logo.
        assertEquals(Color.RED, page.getPixel(Printing.A4Paper.get_pageWidth() / 2, 60));
    }

    /**
     * Bonds one device named "Receipt printer" and enables the adapter; PrintingTest calls this as
     * well, including to re-enable Bluetooth after turning it off.
     */
    static void pairPrinter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(printer).setName("Receipt printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        shadowOf(adapter).setEnabled(true);
    }

    /** Taps "Printing settings", which opens the printing sub-screen in its own settings screen. */
    private static SetPreferenceActivity printingSettings(SetPreferenceActivity settings) {
        clickPreference(settings, "Printing settings");
        return VisitSteps.start(settings, SetPreferenceActivity.class);
    }

    /** Taps the settings row with the title. */
    private static void clickPreference(SetPreferenceActivity settings, String title) {
        // android.R.id.list is the preference screen's list, and each of its items is a Preference
        // object.
        ListView prefs = settings.findViewById(android.R.id.list);
        for (int i = 0; i < prefs.getCount(); i++)
            if (title.equals(String.valueOf(((Preference) prefs.getItemAtPosition(i)).getTitle()))) {
                prefs.performItemClick(null, i, prefs.getItemIdAtPosition(i));
                // Idling lets the dialog or screen that the click opens appear before the caller
                // inspects it.
                ShadowLooper.idleMainLooper();
                return;
            }
        // An unknown title fails the test rather than silently clicking nothing.
        throw new AssertionError(title + " not in the settings");
    }

    private static void chooseItem(ListView items, String text) {
        for (int i = 0; i < items.getCount(); i++)
            if (text.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        throw new AssertionError(text + " not in the list");
    }

    /** The gallery that the settings opened returns the user's pick. */
    private static void pick(Activity settings, Uri image) {
        // getNextStartedActivity consumes the intent, so each pick answers the most recent start
        // only once.
        Intent gallery = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The picked URI goes back as the result's data, with RESULT_OK, to the activity that
        // started the gallery.
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        ShadowLooper.idleMainLooper();
    }

    private static Bitmap image(int width, int height, int color) {
        // A single-colour ARGB_8888 image means any pixel that is checked should have that colour.
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        return image;
    }
}
