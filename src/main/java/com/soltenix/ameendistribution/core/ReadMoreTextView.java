/*
 * Builds a padded text view that starts collapsed, showing the message followed by a localized
 * details prompt, and swaps in the full details on each tap. CreateReadMore constructs it, the
 * private constructor wires the tap toggle, and showText rebuilds the whole text from the expanded
 * flag.
 */
package com.soltenix.ameendistribution.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.soltenix.ameendistribution.R;

/**
 * A message that shows its details when tapped and hides them on the next tap.
 */
public class ReadMoreTextView extends TextView {
    private final String message;
    private final String details;
    private boolean expanded;

    private ReadMoreTextView(Context context, String message, String details) {
        super(context);
        this.message = message;
        this.details = details;
        showText();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                showText();
            }
        });
    }

    private void showText() {
        setText(expanded ? message + "\n\n" + details : message + "\n\n" + getContext().getString(R.string.details) + " ...");
    }

    public static View CreateReadMore(Activity activity, String message, String details) {
        ReadMoreTextView view = new ReadMoreTextView(activity, message, details);
        // Converts 16 dp to pixels: at density 2.0 that gives 32 px on every side, truncated to an
        // int.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }
}
