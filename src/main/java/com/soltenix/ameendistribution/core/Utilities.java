package com.soltenix.ameendistribution.core;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.soltenix.ameendistribution.R;

/**
 * Small message helpers. Neither waits for the user.
 */
public class Utilities {

    public static void showWarningDialog(Context context, int titleResId, int messageResId) {
        new AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Shows a long toast n times in a row, so the message stays n times as long.
     */
    public static void showLongToast(Context context, String message, int n) {
        for (int i = 0; i < n; i++) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
