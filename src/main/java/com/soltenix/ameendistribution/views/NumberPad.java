/*
 * Builds a numeric entry dialog in code: a centred display above rows of keys, where each digit
 * key appends to a shared StringBuilder and the backspace key drops its last character, refreshing
 * the display either way. OK hands the collected digits to numPadInputValue, while Cancel or
 * cancelling the dialog calls numPadCanceled. Each show call starts with an empty value.
 */
package com.soltenix.ameendistribution.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with digit keys, backspace, OK and Cancel. The dialog is dismissed before the callback
 * runs, so a callback may open a new pad.
 */
public class NumberPad {
    /** Flag for show: the typed digits are masked. */
    public static final int HIDE_INPUT = 1;

    /**
     * Both callbacks return a String that show ignores.
     */
    public interface numbPadInterface {
        String numPadInputValue(String value);

        String numPadCanceled();
    }

    /**
     * The constructor keeps nothing; show takes the activity again.
     */
    public NumberPad(Activity activity) {
    }

    public void show(Activity activity, String title, int flags, final numbPadInterface listener) {
        final StringBuilder value = new StringBuilder();
        final TextView display = new TextView(activity);
        display.setGravity(Gravity.CENTER);
        display.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        // Masking changes only what the display shows; the value passed to the callback still
        // holds the plain digits.
        if ((flags & HIDE_INPUT) != 0)
            display.setTransformationMethod(PasswordTransformationMethod.getInstance());

        LinearLayout pad = new LinearLayout(activity);
        pad.setOrientation(LinearLayout.VERTICAL);
        pad.addView(display);
        // The last row has two keys, so with the 0 key weighted 2 the backspace gets a third of
        // the row's width.
        String[][] rows = {{"1", "2", "3"}, {"4", "5", "6"}, {"7", "8", "9"}, {"0", "\u232B"}};
        for (String[] keys : rows) {
            LinearLayout row = new LinearLayout(activity);
            for (final String key : keys) {
                Button button = new Button(activity);
                button.setText(key);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (key.equals("\u232B")) {
                            // Backspace on an empty value does nothing, so the length never goes
                            // below zero.
                            if (value.length() > 0)
                                value.setLength(value.length() - 1);
                        } else {
                            // No length limit applies, so the value may hold any number of digits,
                            // including none when OK is pressed.
                            value.append(key);
                        }
                        display.setText(value);
                    }
                });
                // The 0 key takes the width of two keys.
                row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, key.equals("0") ? 2 : 1));
            }
            pad.addView(row);
        }

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(pad)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.numPadInputValue(value.toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.numPadCanceled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Reached when the dialog is cancelled rather than closed by a button, for
                        // example with back, so the caller still hears that no value was entered.
                        listener.numPadCanceled();
                    }
                })
                .show();
    }
}
