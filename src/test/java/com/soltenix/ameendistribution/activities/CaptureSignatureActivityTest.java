/*
 * Checks the signature path of the bill screen. Menu item 5 starts CaptureSignatureActivity for a
 * result, a stroke is drawn on its canvas, and OK returns PNG bytes under base64SignaturePng. The
 * bytes are fed back into the bill and handed to the pad again on a second signing. After the save
 * they are read back from the database.
 */
package com.soltenix.ameendistribution.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.soltenix.ameendistribution.R;
import com.soltenix.ameendistribution.bill.BillActivity;
import com.soltenix.ameendistribution.bill.Bills;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.data.Bill;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A signature taken from the bill screen is saved with the bill. */
@RunWith(RobolectricTestRunner.class)
public class CaptureSignatureActivityTest {

    @After
    public void reset() {
        Bills.reset();
    }

    @Test
    public void signatureIsSavedWithTheBill() {
        BillActivity bill = Bills.open(Bills.NOOR, "Debt sale", false);
        Bills.addLine(bill, "M002", "1");
        shadowOf(bill).clickMenuItem(5);
        ShadowActivity.IntentForResult request = shadowOf(bill).getNextStartedActivityForResult();
        assertEquals(BillActivity.CAPTURE_SIGNATURE_REQUEST_CODE, request.requestCode);
        CaptureSignatureActivity pad = Robolectric.buildActivity(CaptureSignatureActivity.class, request.intent).setup().get();
        // The drawing view is the first child of the first child of the activity's content view.
        View canvas = ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        canvas = ((ViewGroup) canvas).getChildAt(0);
        // A down, a move and an up event draw one stroke, so the pad has something to return.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
        // Finds the OK button by its text in the window and clicks it, which ends the pad with
        // RESULT_OK.
        BackOffice.findByText(pad.getWindow().getDecorView(), pad.getString(R.string.ok)).performClick();
        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        byte[] signature = shadowOf(pad).getResultIntent().getByteArrayExtra("base64SignaturePng");
        assertTrue(signature.length > 0);
        // Delivering the pad's result to the bill copies the bytes into the header's Signature.
        shadowOf(bill).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        assertArrayEquals(signature, GlobalClass.CurrentBill.Header.Signature);

        shadowOf(bill).clickMenuItem(5); // signing again starts from the signature taken
        assertArrayEquals(signature, shadowOf(bill).getNextStartedActivityForResult().intent.getByteArrayExtra("base64SignaturePng"));
        shadowOf(bill).clickMenuItem(4);
        // After the save, the bill reloaded from the database holds the same signature bytes.
        Bills.save(bill);
        assertArrayEquals(signature, Bill.Get(bill, GlobalClass.CurrentBill.Header.Guid, false).Header.Signature);
    }
}
