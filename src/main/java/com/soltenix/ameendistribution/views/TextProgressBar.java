package com.soltenix.ameendistribution.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with a line of text drawn in its centre. setText may be called from
 * any thread: it only stores the text and asks for a redraw.
 */
public class TextProgressBar extends ProgressBar {
    private volatile String text = "";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String s = text;
        textPaint.getTextBounds(s, 0, s.length(), bounds);
        canvas.drawText(s, getWidth() / 2f - bounds.centerX(), getHeight() / 2f - bounds.centerY(), textPaint);
    }
}
