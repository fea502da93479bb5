/*
 * Checks the login screen's gate: before a sync the button only asks for one, and after it a
 * password typed on the pad is checked, with the distributor's password opening the main screen.
 * It also checks that a later login click and the back key each ask first, and that only the
 * positive answer finishes the screen.
 */
package com.soltenix.ameendistribution.activities;

import android.app.AlertDialog;
import android.content.Intent;

import com.soltenix.ameendistribution.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with the distributor password. */
@RunWith(RobolectricTestRunner.class)
public class LogInActivityTest {

    @Test
    public void loginBeforeSyncAsksForSyncThenPasswordOpensMainScreen() {
        BackOffice.grantPermissions(RuntimeEnvironment.getApplication());
        LogInActivity login = Robolectric.buildActivity(LogInActivity.class).setup().get();
        // Nothing synced yet, so there is only a toast and no started screen.
        login.findViewById(R.id.btnlogin).performClick();
        assertEquals(login.getString(R.string.sync_data_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        BackOffice.sync(RuntimeEnvironment.getApplication());
        login.findViewById(R.id.btnlogin).performClick();
        // A wrong password leaves a toast and starts nothing.
        BackOffice.typeOnPad("1111");
        assertEquals(login.getString(R.string.incorrect_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        BackOffice.typeOnPad(BackOffice.DISTRIBUTOR_PASSWORD);
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Built from the intent the login screen started, as the system would build it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        assertTrue(main.findViewById(R.id.btnNewVisit).isShown());

        login.findViewById(R.id.btnlogin).performClick();
        // The dialog a second click shows; declining it starts nothing and keeps the login screen
        // open.
        BackOffice.clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());

        login.onBackPressed();
        BackOffice.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
    }
}
