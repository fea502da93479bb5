/*
 * Shows a signature pad filling the screen above a row of three equal-width buttons, built in code
 * without a layout file. Any PNG passed in is decoded and handed to SignatureView.load before the
 * first layout. The view has no drawing surface until onSizeChanged creates one sized to itself,
 * and that is when the loaded image is copied onto it. Touches then draw straight into that
 * bitmap, and OK asks the view to encode it.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.soltenix.ameendistribution.R;

import java.io.ByteArrayOutputStream;

/**
 * A pad the customer signs on with a finger. It starts from the PNG bytes in the extra
 * "base64SignaturePng" when given. OK returns the drawing as PNG bytes (transparent background)
 * under the same extra, or an empty array when the pad is empty, so a cleared signature is
 * removed. Cancel and back return nothing.
 */
public class CaptureSignatureActivity extends Activity {
    /**
     * One key carries the signature in and back out, so the caller reads its result where it put
     * its input.
     */
    private static final String EXTRA_SIGNATURE = "base64SignaturePng";

    private SignatureView signatureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signatureView = new SignatureView(this);
        byte[] signature = getIntent().getByteArrayExtra(EXTRA_SIGNATURE);
        if (signature != null && signature.length > 0) {
            // decodeByteArray gives null for bytes that are not an image; load(null) then leaves
            // the pad empty.
            signatureView.load(BitmapFactory.decodeByteArray(signature, 0, signature.length));
        }

        LinearLayout buttons = new LinearLayout(this);
        buttons.addView(newButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_SIGNATURE, signatureView.toPng()));
                finish();
            }
        }));
        buttons.addView(newButton(R.string.clear, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        }));
        buttons.addView(newButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 gives the pad all the height the button row leaves free.
        root.addView(signatureView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private Button newButton(int textResId, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(textResId);
        button.setOnClickListener(listener);
        // Width 0 with weight 1 on each button splits the row into equal thirds.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * Draws the finger's strokes onto a transparent bitmap the size of the view.
     */
    static class SignatureView extends View {
        /**
         * initial holds the loaded image only until the first layout copies it; bitmap is the live
         * drawing surface the same size as the view.
         */
        private Bitmap initial;
        private Bitmap bitmap;
        private Canvas canvas;
        /**
         * Stays true until a touch draws or a non-null image is loaded, and toPng relies on it.
         */
        private boolean empty = true;
        private float lastX, lastY;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignatureView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // 4 dp turned into pixels, e.g. a density of 2 gives 8 px.
            paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Bitmap.createBitmap rejects a zero width or height, so such a layout pass keeps the
            // current surface.
            if (w == 0 || h == 0) {
                return;
            }
            // The current surface wins over the loaded image, so strokes made since loading
            // survive a size change such as a rotation.
            Bitmap old = bitmap != null ? bitmap : initial;
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // The earlier drawing is kept, scaled to fit when it does not match the new size.
            if (old != null) {
                Matrix matrix = new Matrix();
                // CENTER keeps the aspect ratio: a 400x200 drawing in a 600x600 view scales by 1.5
                // to 600x300, placed 150 px from the top.
                matrix.setRectToRect(new RectF(0, 0, old.getWidth(), old.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
                canvas.drawBitmap(old, matrix, null);
            }
        }

        @Override
        protected void onDraw(Canvas c) {
            if (bitmap != null) {
                c.drawBitmap(bitmap, 0, 0, null);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Before the first layout there is nothing to draw on, so touches are not consumed.
            if (canvas == null) {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    canvas.drawPoint(x, y, paint);
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    // Points batched since the previous event are drawn one segment at a time, so
                    // a fast stroke follows the finger instead of cutting a straight chord.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        canvas.drawLine(lastX, lastY, event.getHistoricalX(i), event.getHistoricalY(i), paint);
                        lastX = event.getHistoricalX(i);
                        lastY = event.getHistoricalY(i);
                    }
                    canvas.drawLine(lastX, lastY, x, y, paint);
                    break;
                default:
                    // Other actions, such as a cancel, change nothing and are not consumed.
                    return false;
            }
            // The end point becomes the start of the next segment.
            lastX = x;
            lastY = y;
            empty = false;
            invalidate();
            return true;
        }

        void load(Bitmap signature) {
            initial = signature;
            empty = signature == null;
        }

        void clear() {
            // Dropping initial keeps a later size change or toPng from bringing the cleared
            // signature back before layout.
            initial = null;
            if (bitmap != null) {
                bitmap.eraseColor(Color.TRANSPARENT);
            }
            empty = true;
            invalidate();
        }

        byte[] toPng() {
            // Before the first layout the pad holds only the loaded signature.
            Bitmap signature = bitmap != null ? bitmap : initial;
            // After clear the surface still exists but is transparent, so the flag, not the
            // bitmap, decides that the result is empty.
            if (empty || signature == null) {
                return new byte[0];
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            signature.compress(Bitmap.CompressFormat.PNG, 100, out);
            return out.toByteArray();
        }
    }
}
