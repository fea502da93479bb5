/*
 * Prints a tall report bitmap in horizontal strips on a Bluetooth ESC/POS printer. Once connTask
 * connects, a worker thread runs PrintReport, which cuts the bitmap into strips. It writes each
 * strip to one shared JPEG file, prints that file, and waits between strips. The whole strip set
 * repeats CopyCount times before the port disconnects. IsBusy is cleared on every path that ends a
 * job, and DisconnPrinter also stops the request-handler thread that connTask starts.
 */
package com.soltenix.ameendistribution.printing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.dravalor.jpos.printer.CPCLPrinter;
import com.dravalor.jpos.printer.ESCPOSPrinter;
import com.dravalor.port.android.BluetoothPort;
import com.dravalor.request.android.RequestHandler;
import com.soltenix.ameendistribution.core.GlobalClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Prints a report bitmap through a Dravalor ESC/POS printer over Bluetooth. ConnectToPrinter
 * connects, and a successful connect calls PrintReport with Main_bitmap.
 */
public class PrintReport_DRAVALOR_ESCPOS {
    Context context;
    Activity Activity;
    /**
     * Multiplies the number of strips; 1.5 turns four strips into six.
     */
    float ImageCountFactor;
    int PageWidth;
    Bitmap Main_bitmap;
    String BPrinter_MAC_ID;
    /**
     * Number of times the full strip set is printed, each time followed by two line feeds.
     */
    public int CopyCount = 1;
    int CurrCopy = 0;
    ArrayList<Bitmap> InvImgList;
    ArrayList<Bitmap> InvImgList_2;
    View ReportView;


    protected CPCLPrinter cpclPrinter;
    private BluetoothPort bluetoothPort;
    private ESCPOSPrinter posPtr;
    private Thread hThread;
    private BluetoothAdapter mBluetoothAdapter;
    private final char ESC = 0x1b;
    private final char LF = 0x0a;
    private int paperType;

    /**
     * This class only clears the flag, on failure and after printing; callers can read it to see
     * that a job is over.
     */
    public boolean IsBusy = false;

    public PrintReport_DRAVALOR_ESCPOS(
            Context context, Activity activity, Bitmap main_bitmap, int pagewidth, float image_count_factor, String bDevice) {
        this.context = context;
        this.Activity = activity;
        this.BPrinter_MAC_ID = bDevice;
        this.Main_bitmap = main_bitmap;
        this.PageWidth = pagewidth;
        this.ImageCountFactor = image_count_factor;
    }

    /**
     * Splits main_bitmap into strips about 150 rows tall or less, prints each strip through a
     * file, repeats for CopyCount copies, then disconnects.
     */
    public void PrintReport(Bitmap main_bitmap) throws IOException {

        InvImgList = new ArrayList<>();
        InvImgList_2 = new ArrayList<>();

        //***********************************
        double maxHeight = 150;

        double divide = main_bitmap.getHeight();
        divide = divide / maxHeight;
        divide = Math.ceil(divide);
        divide = divide * ImageCountFactor;
        divide = Math.ceil(divide);

        double height = Math.ceil(main_bitmap.getHeight() / divide);
        int y = 0;
        for (double x = 0; x < divide; x++) {
            // The last strip takes the rows left over minus one: for 600 rows in four strips of
            // 150, it starts at 450 and is 149 rows tall.
            if (x == divide - 1) {
                height = main_bitmap.getHeight() - y - 1;

            }

            // Returns a bitmap of the given region of the source: the full width, from row y for
            // height rows.
            Bitmap bm = Bitmap.createBitmap(main_bitmap, 0, y, main_bitmap.getWidth(), (int) height);

            InvImgList.add(bm);
            y = y + (int) height;
        }

        //***********************************

        CurrCopy = 0;
        for (int i = 0; i < CopyCount; i++) {

            for (Bitmap img : InvImgList) {

                // Every strip overwrites the same file, so it must be fully written and closed
                // before printBitmap reads it by path.
                File root = Environment.getExternalStorageDirectory();
                File pictureFile = new File(root, "a1.jpg");


                try {
                    FileOutputStream fos = new FileOutputStream(pictureFile);
                    img.compress(Bitmap.CompressFormat.JPEG, 70, fos);

                    fos.flush();
                    fos.close();

                    main_bitmap.recycle();

                } catch (Exception error) {
                    GlobalClass.StaticCore.SendRepotEx(error);
                    error.printStackTrace();


                }

                // A new printer object is made for each strip; the lineFeed after the strip loop
                // uses the one made last.
                posPtr = new ESCPOSPrinter();
                posPtr.printBitmap("//sdcard//a1.jpg", 1, 50);
                try {
                    // Waits 3 s per strip. Five strips and two copies wait 30 s in total. The
                    // method runs on the thread that onPostExecute starts, not on the main thread.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                    e.printStackTrace();
                }
            }
            posPtr.lineFeed(2);
        }
        IsBusy = false;
        if (IsBusy == true) {
            return;
        }

        DisconnPrinter();

    }


    /**
     * Lays out a view at the sizes in its layout params and draws it into a new bitmap; those
     * params must hold pixel sizes, because they are passed as EXACTLY specs.
     */
    public static Bitmap loadBitmapFromView(View v) {
        v.measure(
                View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().width,
                        View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getLayoutParams().height,
                        View.MeasureSpec.EXACTLY));

        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // RGB_565 stores two bytes per pixel with no alpha, so a 576 by 1200 view needs 1,382,400
        // bytes.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        v.draw(c);

        return b;
    }

    /**
     * With no adapter it returns at once; a disabled adapter only clears IsBusy and logs, and the
     * connection is still attempted.
     */
    public void ConnectToPrinter() {
        bluetoothPort = BluetoothPort.getInstance();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            IsBusy = false;
            Log.d("PPPPPPPP", "NULL");
            return;
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                IsBusy = false;
                Log.d("PPPPPPPP", "NOTisEnabled");
            }
        }

        try {
            Log.d("PPPPPPPP", "connTask");
            // getRemoteDevice throws IllegalArgumentException for a malformed address, which the
            // catch below handles.
            new connTask().execute(mBluetoothAdapter.getRemoteDevice(BPrinter_MAC_ID));
            Log.d("PPPPPPPP", BPrinter_MAC_ID);
        } catch (IllegalArgumentException e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            IsBusy = false;
            Log.e("Sewooo", e.getMessage(), e);
        }
    }

    /**
     * Clears IsBusy and disconnects; a disconnect error is reported, not thrown, and the
     * request-handler thread is interrupted if it is still running.
     */
    public void DisconnPrinter() {
        try {
            IsBusy = false;
            bluetoothPort.disconnect();
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
            Log.e("Dravalor", e.getMessage(), e);
        }

        if (hThread != null) {
            if (hThread.isAlive()) {
                hThread.interrupt();
            }
        }
    }

    /**
     * Connects on the AsyncTask background thread and returns 0 on success or -1 after an
     * IOException; onPostExecute branches on that code.
     */
    class connTask extends AsyncTask<BluetoothDevice, Void, Integer> {
        /**
         * Built when the task is constructed, from the stored Activity, and shown from
         * onPreExecute.
         */
        private final ProgressDialog dialog = new ProgressDialog(PrintReport_DRAVALOR_ESCPOS.this.Activity);

        @Override
        protected void onPreExecute() {
            this.dialog.setTitle("Connecting ...");
            this.dialog.setMessage("Connecting ...");
            this.dialog.show();

            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(BluetoothDevice... params) {
            Integer retVal = null;

            try {
                bluetoothPort.connectSecure(params[0]);

                retVal = 0;
            } catch (IOException e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                IsBusy = false;
                Log.e("DravaLor", e.getMessage());
                retVal = -1;
            }

            return retVal;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the main thread. On success the request-handler thread starts before
            // printing, which runs on a thread of its own, and DisconnPrinter interrupts it later.
            if (result == 0) {
                RequestHandler rh = new RequestHandler();

                hThread = new Thread(rh);
                hThread.start();

                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            PrintReport(Main_bitmap);


                        } catch (IOException e) {
                            GlobalClass.StaticCore.SendRepotEx(e);
                            IsBusy = false;
                            e.printStackTrace();
                            DisconnPrinter();
                        }
                    }
                }).start();

            } else {
                // On failure the dialog is dismissed and DisconnPrinter releases the port without
                // printing.
                if (this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }

                DisconnPrinter();
            }

            super.onPostExecute(result);
        }
    }
}
