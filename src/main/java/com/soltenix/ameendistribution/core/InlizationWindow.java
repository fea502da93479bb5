package com.soltenix.ameendistribution.core;

import android.app.ActionBar;
import android.app.Activity;
import android.view.WindowManager;

/**
 * The window setup the activities share: full screen, keyboard hidden, app fonts, and an action
 * bar without the home icon. Call it after setContentView.
 */
public class InlizationWindow {

    public static void IniliazationWindow(Activity activity, ActionBar actionBar) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        GlobalClass.StaticCore.overrideActivityFonts(activity, activity.getWindow().getDecorView().getRootView());
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }
}
