/*
 * Drives the login screen's settings button under Robolectric. Before any sync, the button must
 * start the preferences screen directly with request code 0. After a sync, it must open a number
 * pad that rejects the distributor password with a toast and starts the settings only for the
 * supervisor password. The test then hands the login screen a cancelled result and checks that
 * GlobalClass.deviceName picks up a value written to the default shared preferences. typeOnPad and
 * key find the pad's digit buttons by their labels and press OK.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.core.PrefsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings behind the supervisor password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPasswordTest {

    /**
     * The first half of the test expects settings to open without a password, so the reset must
     * come before the first click.
     */
    @Before
    public void noSyncYet() throws Exception {
        FreshInstall.reset(RuntimeEnvironment.getApplication());
    }

    /**
     * Resetting again afterwards keeps the sync this test performs from carrying over into later
     * tests in the same JVM.
     */
    @After
    public void leaveAFreshDevice() throws Exception {
        FreshInstall.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsOpenFreelyBeforeTheFirstSyncThenBehindTheSupervisorPassword() {
        BackOffice.grantPermissions(RuntimeEnvironment.getApplication());
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        login.findViewById(R.id.btnSettings).performClick();
        // getNextStartedActivityForResult takes the recorded start off the queue, so a later call
        // sees only starts made after this one.
        ShadowActivity.IntentForResult opened = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SetPreferenceActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(0, opened.requestCode);
        // The settings activity is built from the captured intent to check that it places a
        // PrefsFragment in the content view.
        SetPreferenceActivity settings = Robolectric.buildActivity(SetPreferenceActivity.class, opened.intent).setup().get();
        assertTrue(settings.getFragmentManager().findFragmentById(android.R.id.content) instanceof PrefsFragment);

        BackOffice.sync(RuntimeEnvironment.getApplication());
        login.findViewById(R.id.btnSettings).performClick();
        typeOnPad(BackOffice.DISTRIBUTOR_PASSWORD);
        assertEquals(login.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
        // The earlier call already took the first start, so null here means the wrong password
        // started nothing.
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        typeOnPad(BackOffice.SUPERVISOR_PASSWORD);
        opened = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SetPreferenceActivity.class.getName(), opened.intent.getComponent().getClassName());

        // Back from the settings (whatever the result) the settings are loaded again.
        PreferenceManager.getDefaultSharedPreferences(login).edit().putString("DistributorDeviceName", "VAN2").commit();
        // The preference was written before the result arrives, so deviceName can only read "VAN2"
        // if handling the result reloads the settings, even for RESULT_CANCELED.
        shadowOf(login).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
        assertEquals("VAN2", GlobalClass.deviceName);
    }

    /** Presses the pad's keys (its buttons: the pad's display also shows the digits typed) and OK. */
    static void typeOnPad(String digits) {
        AlertDialog pad = (AlertDialog) BackOffice.dialog();
        for (char c : digits.toCharArray())
            key(pad.getWindow().getDecorView(), String.valueOf(c)).performClick();
        pad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the OK click posted to the main looper, such as the toast or the activity
        // start, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search in child order that returns the first Button whose text equals text, or
     * null when the tree has none.
     */
    private static View key(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
