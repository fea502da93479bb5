/*
 * Sends a rendered bitmap, such as a bill or report, to one of many kinds of printer found at the
 * Bluetooth address in GlobalClass.printerAddress. PrintBitmap is the entry point: it switches on
 * PrinterModel, scales the image by divisors chosen from GlobalClass.PrintStringSize, opens a
 * connection and sends. Some branches send on the calling thread, some on worker threads that
 * prepare a Looper, and two (G_PRINTER_PT_380, Xprinter_XP_P800) finish later in service and
 * connection callbacks. The constructor sets static resolution factors that A4Paper's getters
 * divide layout constants by, so a Printing must be built after PrintStringSize is set and before
 * those sizes are read.
 */
package com.soltenix.ameendistribution.printing;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.print.PrintHelper;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.gprinter.aidl.GpService;
import com.gprinter.command.EscCommand;
import com.gprinter.service.GpPrintService;
import com.honeywell.mobility.print.LinePrinter;
import com.honeywell.mobility.print.LinePrinterException;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.PrinterStatus;
import com.zebra.sdk.printer.SGD;
import com.zebra.sdk.printer.ZebraPrinter;
import com.zebra.sdk.printer.ZebraPrinterFactory;
import com.zebra.sdk.printer.ZebraPrinterLanguageUnknownException;
import com.zebra.sdk.printer.ZebraPrinterLinkOs;

import datamaxoneil.connection.ConnectionBase;
import datamaxoneil.connection.Connection_Bluetooth;
import datamaxoneil.printer.DocumentDPL;
import datamaxoneil.printer.DocumentExPCL_LP;
import datamaxoneil.printer.DocumentLP;
import datamaxoneil.printer.ParametersDPL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import jpos.POSPrinter;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.service.PosprinterService;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;

import org.apache.commons.lang.ArrayUtils;

/**
 * Instance fields hold the context, bitmap and service handles of the current job, while static
 * fields and GlobalClass fields (adapter, posPrinter, mBixolonPrinter, printerAddress,
 * PrintStringSize, printerModel) are shared by every instance and thread.
 */
public class Printing {

    /**
     * Dot width handed to POSPrinter.printBitmap in bxlPrint and to DocumentLP.writeImage in
     * printDataMax; it is static and not final, so one write changes it for both paths.
     */
    private static int m_printHeadWidth = 576;

    /**
     * Divisor for text sizes in A4Paper; stays 1 until a Printing constructor runs, then becomes
     * 1.8, 1.4 or 1 for PrintStringSize 0, 1 or 2.
     */
    static double resolutionFactor2 = 1;
    /**
     * Divisor for widths, spacings and column starts in A4Paper; set by the constructor to 1.4,
     * 1.2 or 1 for PrintStringSize 0, 1 or 2.
     */
    static double resolutionFactor3 = 1;
    /**
     * Integer divisor fixed at 1, so getters that use it do integer division and return their
     * constants unchanged, e.g. get_pageHigh gives 1170 / 1 = 1170.
     */
    private static int resolutionFactor = 1;

    /**
     * Chooses the branch in PrintBitmap; A4Paper also checks GlobalClass.printerModel against
     * DATECS_DPP_350 and G_PRINTER_PT_380 to pick model-specific sizes.
     */
    public enum PrinterModel {
        UNKNOWN,
        DRAVALOR_LK_P32,
        BIXOLON_SPP_R300,
        BIXOLON_SPP_R310,
        DATAMAX_ONEIL_LP,
        DATAMAX_ONEIL_DPL,
        ZEBRA_MZ_220,
        ZEBRA_MZ_230,
        INTERMEC_PR2_PR3,
        DATECS_DPP_350,
        G_PRINTER_PT_380,
        EXCON,
        IMP002,
        APEX3,
        Xprinter_XP_P800
    }

    //region Zebra Printer
    void showToast(final Activity activity, final String msg) {
        // Posts the toast to the UI thread so the ZEBRA_MZ_220 and ZEBRA_MZ_230 worker threads can
        // report; callers cast mContext to Activity, so those branches need an Activity context.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, msg,
                        Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Looks up the name of the bonded device whose address equals macAdr and returns an empty
     * string when none matches; bxlPrint needs the name because POSPrinter.open is given a device
     * name, not an address.
     */
    private static String getBoundedDeviceName(String macAdr) {
        // Fills the shared adapter on first use so later calls and other classes reuse the same
        // GlobalClass field.
        if (GlobalClass.mBluetoothAdapter == null) {
            GlobalClass.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        String btDevName = "";
        // The bonded set is fetched and turned into an array again on every pass, and the match
        // uses String.equals, so the address must match in case and format exactly.
        for (int i = 0; i < GlobalClass.mBluetoothAdapter.getBondedDevices().size(); ++i) {
            BluetoothDevice dev = (BluetoothDevice) GlobalClass.mBluetoothAdapter.getBondedDevices()
                    .toArray()[i];
            String btDevAdd = dev.getAddress();

            if (btDevAdd.equals(macAdr)) {
                btDevName = dev.getName();
                break;
            }
        }
        return btDevName;
    }

    /**
     * Stretches x and y separately to the requested size without keeping the aspect ratio; with
     * filtering on, a 576x1000 bitmap asked for 500 by 694.4 is scaled by about 0.868 across and
     * 0.694 down.
     */
    public static Bitmap resizeImage(Bitmap bitmap, double newWidth, double newHeight) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Matrix m = new Matrix();
        m.postScale((float) newWidth / width, (float) newHeight / height);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
        return resizedBitmap;
    }

    /**
     * Keeps the aspect ratio by deriving the height from the width: 576x1000 with newWidth 288
     * gives scaleWidth 0.5, newHeight (int) 500 and scaleHeight 0.5, so truncation can shrink the
     * height by under one pixel.
     */
    public static Bitmap resizeImage2(Bitmap bitmap, double newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        int newHeight = (int) (scaleWidth * height);
        float scaleHeight = ((float) newHeight) / height;
        Matrix m = new Matrix();
        m.postScale(scaleWidth, scaleHeight);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
        return resizedBitmap;
    }

    //endregion

    //region Excon Printer

    public static final String TAG = "BixolonPrinterSample";
    /**
     * Created on first EXCON job and reused by later jobs on the same instance; each job ends by
     * calling DisConnected on it.
     */
    private BlueToothService mBTService;
    //endregion

    //region G Printer
    private static PrinterServiceConnection printerServiceConnection;
    //endregion

    //region DataMax
    private static ConnectionBase conn = null;
    //endregion

    private Context mContext;

    int CurrCopy = 0;
    /**
     * Printer profile JSON passed to the LinePrinter constructor in the INTERMEC_PR2_PR3 branch;
     * readAssetFiles must fill it first, and a failed read leaves its earlier value.
     */
    private String jsonCmdAttribStr = "";

    //region Xprinter
    public static IMyBinder binder;
    /**
     * Image handed from PrintBitmap (Xprinter branch) to the asynchronous print callback;
     * processDataBeforeSend replaces it with its scaled copy, and newBxlPrint also stores its
     * input here.
     */
    Bitmap bitmap;
    //endregion

    //region BixolonPrinter

    Handler mHandler = new Handler(new Handler.Callback() {
        // Messages from the BixolonPrinter created in newBxlPrint are only logged; returning true
        // marks each one handled.
        @Override
        public boolean handleMessage(Message msg) {

            Log.d(TAG, "mHandler.handleMessage(" + msg + ")");

            return true;
        }
    });


    /**
     * Continuation of the Xprinter_XP_P800 branch: binding PosprinterService delivers the binder
     * here, which starts the Bluetooth connection whose success callback prints this.bitmap.
     */
    ServiceConnection connect = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only because this connection is bound to PosprinterService, whose
            // binder is stored in the static field for connectBluetooth and printPicture.
            binder = (IMyBinder) service;
            connectBluetooth(mContext);
            // Keeps a static reference to this ServiceConnection once the service is bound.
            connection = connect;
            Log.e("binder", "connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Disconnection is only logged; the static binder keeps pointing at the old service.
            Log.e("disbinder", "disconnected");
        }
    };
    public static ServiceConnection connection;

    /**
     * Opens the shared POSPrinter once (open by bonded name, claim, enable, the order JavaPOS
     * requires) and prints the bitmap; if printing throws, it builds a new POSPrinter, opens it
     * the same way and retries once, with retry failures only logged.
     */
    private void bxlPrint(Context context, Bitmap bitmap) {

        try {
            // Four bytes are packed and read back as one int by getInt(0), ByteBuffer's default
            // big-endian order making the first put the most significant byte; that int is the
            // first printBitmap argument on both attempts.
            ByteBuffer shortBuffer = ByteBuffer.allocate(4);
            shortBuffer.put((byte) 0x02);
            shortBuffer.put((byte) 50);
            shortBuffer.put((byte) 0x00);
            shortBuffer.put((byte) 0x00);

            try {

                // The cached instance skips reopening, so a printer opened for one address keeps
                // being used until a print failure forces the rebuild below.
                if (GlobalClass.posPrinter == null) {
                    GlobalClass.posPrinter = new POSPrinter(context);

                    String Devicename = getBoundedDeviceName(GlobalClass.printerAddress);
                    GlobalClass.posPrinter.open(Devicename);
                    GlobalClass.posPrinter.claim(0);
                    GlobalClass.posPrinter.setDeviceEnabled(true);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                GlobalClass.posPrinter.printBitmap(shortBuffer.getInt(0), bitmap, m_printHeadWidth, -1);
            } catch (Exception ex) {
                // The retry replaces the cached instance unconditionally; its own exceptions are
                // caught and printed, so the caller sees only the first toast.
                Toast.makeText(context, "Ex 1: " + ex.getMessage(), Toast.LENGTH_LONG).show();

                try {
                    GlobalClass.posPrinter = new POSPrinter(context);

                    String Devicename = getBoundedDeviceName(GlobalClass.printerAddress);
                    GlobalClass.posPrinter.open(Devicename);
                    GlobalClass.posPrinter.claim(0);
                    GlobalClass.posPrinter.setDeviceEnabled(true);
                    GlobalClass.posPrinter.printBitmap(shortBuffer.getInt(0), bitmap, m_printHeadWidth, -1);
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, "Ex 2: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Always drops any existing BixolonPrinter, creates and connects a new one for
     * GlobalClass.printerAddress, then scales the image by PrintStringSize and sends it through
     * PrintReport; everything runs on the calling thread, including PrintReport's 2 second wait.
     */
    private void newBxlPrint(Context context, Bitmap bitmap, Handler handler, Looper looper) {
        try {
            this.bitmap = bitmap;

            try {
                // Errors from disconnecting a stale printer are swallowed so they cannot stop the
                // new connection from being made.
                if (GlobalClass.mBixolonPrinter != null) {
                    GlobalClass.mBixolonPrinter.disconnect();
                    GlobalClass.mBixolonPrinter = null;
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
            try {

                if (GlobalClass.mBixolonPrinter == null) {
                    // The new printer reports through mHandler, which only logs, and is built on
                    // the looper argument, which both shown callers pass as null.
                    GlobalClass.mBixolonPrinter = new BixolonPrinter(context, mHandler, looper);
                    GlobalClass.mBixolonPrinter.connect(GlobalClass.printerAddress);

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(context, "Ex 3: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }

        try {

            // Size 0 divides width by 1.43 and height by 1.44 (576x1000 becomes about 403x694);
            // size 1 uses 1.67 and 1.69 (about 345x592); any other value prints nothing.
            switch (GlobalClass.PrintStringSize) {

                case 0:
                    double d = bitmap.getWidth();
                    Double.isNaN(d);
                    double newWidth = d / 1.43;
                    double d2 = bitmap.getHeight();
                    Double.isNaN(d2);
                    double newHeight = d2 / 1.44;

                    PrintReport(resizeImage(bitmap, newWidth, newHeight));

                    break;
                case 1:
                    double d1 = bitmap.getWidth();
                    Double.isNaN(d1);
                    double newWidth2 = d1 / 1.67;
                    double d3 = bitmap.getHeight();
                    Double.isNaN(d3);
                    double newHeight2 = d3 / 1.69;
                    PrintReport(resizeImage(bitmap, newWidth2, newHeight2));
                    break;
                case 2:
                    // Size 2 halves both sides with integer division before widening, so a
                    // 577-pixel width becomes 288.
                    PrintReport(resizeImage(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2));
                    break;
            }


        } catch (Exception ex) {
            // printing errors are ignored here
        }

    }


    /**
     * Blocks the calling thread for 2 seconds, then sends the bitmap centered; it relies on
     * GlobalClass.mBixolonPrinter set by newBxlPrint, and any exception from a null printer is
     * swallowed by newBxlPrint's catch.
     */
    public void PrintReport(Bitmap report) throws IOException {
        try {
            // An interrupt only cuts the wait short; the print still goes ahead.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // BITMAP_WIDTH_NONE is passed, so the width produced by the scaling in newBxlPrint is what
        // reaches the printer.
        GlobalClass.mBixolonPrinter.printBitmap(report, BixolonPrinter.ALIGNMENT_CENTER, BixolonPrinter.BITMAP_WIDTH_NONE, 50, false, false, true);
    }

    //endregion

    public Printing () {

        // Both switches write static fields, so constructing any Printing changes every A4Paper
        // size process-wide; a PrintStringSize outside 0 to 2 leaves the previous factors in
        // place.
        switch (GlobalClass.PrintStringSize) {
            case 0:
                resolutionFactor2 = 1.8;
                break;
            case 1:
                resolutionFactor2 = 1.4;
                break;
            case 2:
                resolutionFactor2 = 1;
                break;
        }

        // With size 0 the pair is 1.8 for text and 1.4 for layout, so text shrinks faster than
        // columns: get_textSizeMidume gives 65 / 1.8 = 36 while get_pageWidth gives 1160 / 1.4 =
        // 828.
        switch (GlobalClass.PrintStringSize) {
            case 0:
                resolutionFactor3 = 1.4;
                break;
            case 1:
                resolutionFactor3 = 1.2;
                break;
            case 2:
                resolutionFactor3 = 1;
                break;
        }

    }

    /**
     * Dispatches one print job by model; the context is kept in mContext for callbacks and
     * readAssetFiles, and several branches cast it to Activity or use the handler argument, so
     * both must suit the chosen model.
     */
    public void PrintBitmap(Context mContext, PrinterModel model, Bitmap image, String jobName, int scaleModel, final Handler handler) {
        this.mContext = mContext;


        switch (model) {
            // Hands the image to the platform print framework in monochrome with the caller's
            // scale mode, on the calling thread.
            case UNKNOWN: {
                PrintHelper printHelper = new PrintHelper(mContext);
                printHelper.setScaleMode(scaleModel);
                printHelper.setColorMode(PrintHelper.COLOR_MODE_MONOCHROME);
                printHelper.printBitmap(jobName, image);
            }
            break;

            // Width is fixed at 500 pixels while the height is divided by 1.44, 1.69 or 2, so the
            // aspect ratio changes; 576x1000 at size 0 becomes about 500x694.
            case DRAVALOR_LK_P32:
                try {
                    PrintReport_DRAVALOR_ESCPOS dravalorPrinter = null;
                    switch (GlobalClass.PrintStringSize) {
                        case 0:
                            dravalorPrinter = new PrintReport_DRAVALOR_ESCPOS(mContext, (Activity) mContext,
                                    resizeImage(image, 500, image.getHeight() / 1.44), 500, 1.0f,
                                    GlobalClass.printerAddress);
                            break;
                        case 1:
                            dravalorPrinter = new PrintReport_DRAVALOR_ESCPOS(mContext, (Activity) mContext,
                                    resizeImage(image, 500, image.getHeight() / 1.69), 500, 1.0f,
                                    GlobalClass.printerAddress);
                            break;
                        case 2:
                            dravalorPrinter = new PrintReport_DRAVALOR_ESCPOS(mContext, (Activity) mContext,
                                    resizeImage(image, 500, image.getHeight() / 2), 500, 1.0f,
                                    GlobalClass.printerAddress);
                            break;
                    }
                    // The copy count is set before ConnectToPrinter is called on the object built
                    // above.
                    dravalorPrinter.CopyCount = 1;
                    dravalorPrinter.ConnectToPrinter();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(mContext, "app .:" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                break;

            // Runs on a worker thread because printDataMax blocks for at least 5 seconds; the
            // Looper lets its Toast.makeText calls work off the main thread, and the image is sent
            // unscaled.
            case DATAMAX_ONEIL_LP:

                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }

                        printDataMax(mContext, image, "LP");

                    }
                });
                th.start();

                break;
            // Same as the LP branch but builds a DPL document instead.
            case DATAMAX_ONEIL_DPL:

                Thread th2 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        printDataMax(mContext, image, "DPL");

                    }
                });
                th2.start();

                break;
            // Both Bixolon models share newBxlPrint and run on the calling thread, so the caller
            // waits through connection and the 2 second delay.
            case BIXOLON_SPP_R300:
                newBxlPrint(mContext, image, null, null);

                break;
            case BIXOLON_SPP_R310:

                newBxlPrint(mContext, image, null, null);

                break;

            // On a worker thread: scale, open an insecure Bluetooth link, set the printer language
            // to ZPL, read its status, print only when ready, otherwise toast the first matching
            // fault, then close.
            case ZEBRA_MZ_220:


                Thread th3 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Looper.myLooper() == null) {
                                Looper.prepare();
                            }

                            Bitmap scaledImage = null;
                            Connection connection = null;

                            try {
                                // Size 0 divides by 1.53 and 1.44 (576x1000 becomes about
                                // 376x694), size 1 by 1.77 and 1.69 (about 325x592), size 2 by 3.5
                                // and 3.4 (about 165x294).
                                switch (GlobalClass.PrintStringSize) {
                                    case 0:
                                        double d = image.getWidth();
                                        Double.isNaN(d);
                                        double scaledWidth = d / 1.53;
                                        double d2 = image.getHeight();
                                        Double.isNaN(d2);
                                        double scaledHeight = d2 / 1.44;
                                        scaledImage = resizeImage(image, scaledWidth, scaledHeight);
                                        break;
                                    case 1:
                                        double d3 = image.getWidth();
                                        Double.isNaN(d3);
                                        double scaledWidth1 = d3 / 1.77;
                                        double d4 = image.getHeight();
                                        Double.isNaN(d4);
                                        double scaledHeight1 = d4 / 1.69;
                                        scaledImage = resizeImage(image, scaledWidth1, scaledHeight1);

                                        break;
                                    case 2:


                                        double scaledWidth2 = ((double) image.getWidth()) / 3.5;
                                        double scaledHeight2 = ((double) image.getHeight()) / 3.4;
                                        scaledImage = resizeImage(image, scaledWidth2, scaledHeight2);
                                        break;
                                }


                                showToast((Activity) mContext,GlobalClass.printerAddress);
                                // Instantiate insecure connection for given Bluetooth&reg; MAC Address.
                                connection = new BluetoothConnection(GlobalClass.printerAddress);

                                // Initialize
                                connection.open();
                                ZebraPrinter printer = ZebraPrinterFactory.getInstance(connection);

                                // To set the printer language.
                                SGD.SET("device.languages", "zpl", connection);
                                // The language read back only feeds the toast; printing goes ahead
                                // whatever value it returns.
                                String printerLanguage = SGD.GET("device.languages", connection);
                                showToast((Activity) mContext, "Printer Language is " + printerLanguage + "\nLanguage set to ZPL");

                                ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(printer);

                                // createLinkOsPrinter gives null for printers without Link-OS, in
                                // which case status comes from the basic printer object.
                                PrinterStatus printerStatus = (linkOsPrinter != null) ? linkOsPrinter.getCurrentStatus() : printer.getCurrentStatus();


                                // Checks run in this order and the first true flag decides the
                                // message, so a printer both paused and out of paper reports only
                                // the pause.
                                if (printerStatus.isReadyToPrint) {
                                    // Print the image using ZPL
                                    try {
                                        ZebraImageAndroid zebraImageAndroid = new ZebraImageAndroid(scaledImage);
                                        printer.printImage(zebraImageAndroid, 0, 0, -1, -1, false);
                                    } catch (ConnectionException e) {
                                        showToast((Activity) mContext,e.getMessage());
                                    }

                                } else if (printerStatus.isHeadOpen) {
                                    showToast((Activity) mContext,
                                            "Error: Head Open \nPlease Close Printer Head to Print.");
                                } else if (printerStatus.isPaused) {
                                    showToast((Activity) mContext,"Error: Printer Paused.");
                                } else if (printerStatus.isPaperOut) {
                                    showToast((Activity) mContext,
                                            "Error: Media Out \nPlease Load Media to Print.");
                                } else {
                                    showToast((Activity) mContext,"Error: Please check the Connection of the Printer.");
                                }
                                connection.close();
                            } catch (ConnectionException e) {
                                showToast((Activity) mContext,e.getMessage());
                            } catch (ZebraPrinterLanguageUnknownException err) {
                                showToast((Activity) mContext,err.getMessage());
                            } finally {
                                // Only the scaled copy is recycled; the caller's image stays
                                // usable. Quitting ends the Looper prepared at the top of this
                                // thread.
                                if (scaledImage != null) scaledImage.recycle();
                                Looper.myLooper().quit();
                            }

                        } catch (Exception ex) {
                            showToast((Activity) mContext,ex.getMessage());
                            ex.printStackTrace();
                        }

                    }
                });
                th3.start();
                break;

            // Same steps and divisors as ZEBRA_MZ_220; a change to one branch has to be copied to
            // the other to keep them alike.
            case ZEBRA_MZ_230:
                Thread th4 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (Looper.myLooper() == null) {
                                Looper.prepare();
                            }

                            Bitmap scaledImage = null;
                            Connection connection = null;

                            try {
                                switch (GlobalClass.PrintStringSize) {
                                    case 0:
                                        double d = image.getWidth();
                                        Double.isNaN(d);
                                        double scaledWidth = d / 1.53;
                                        double d2 = image.getHeight();
                                        Double.isNaN(d2);
                                        double scaledHeight = d2 / 1.44;
                                        scaledImage = resizeImage(image, scaledWidth, scaledHeight);
                                        break;
                                    case 1:
                                        double d3 = image.getWidth();
                                        Double.isNaN(d3);
                                        double scaledWidth1 = d3 / 1.77;
                                        double d4 = image.getHeight();
                                        Double.isNaN(d4);
                                        double scaledHeight1 = d4 / 1.69;
                                        scaledImage = resizeImage(image, scaledWidth1, scaledHeight1);

                                        break;
                                    case 2:


                                        double scaledWidth2 = ((double) image.getWidth()) / 3.5;
                                        double scaledHeight2 = ((double) image.getHeight()) / 3.4;
                                        scaledImage = resizeImage(image, scaledWidth2, scaledHeight2);
                                        break;
                                }


                                showToast((Activity) mContext,GlobalClass.printerAddress);
                                // Instantiate insecure connection for given Bluetooth&reg; MAC Address.
                                connection = new BluetoothConnection(GlobalClass.printerAddress);

                                // Initialize
                                connection.open();
                                ZebraPrinter printer = ZebraPrinterFactory.getInstance(connection);

                                // To set the printer language.
                                SGD.SET("device.languages", "zpl", connection);
                                String printerLanguage = SGD.GET("device.languages", connection);
                                showToast((Activity) mContext, "Printer Language is " + printerLanguage + "\nLanguage set to ZPL");

                                ZebraPrinterLinkOs linkOsPrinter = ZebraPrinterFactory.createLinkOsPrinter(printer);

                                PrinterStatus printerStatus = (linkOsPrinter != null) ? linkOsPrinter.getCurrentStatus() : printer.getCurrentStatus();


                                if (printerStatus.isReadyToPrint) {
                                    // Print the image using ZPL
                                    try {
                                        ZebraImageAndroid zebraImageAndroid = new ZebraImageAndroid(scaledImage);
                                        printer.printImage(zebraImageAndroid, 0, 0, -1, -1, false);
                                    } catch (ConnectionException e) {
                                        showToast((Activity) mContext,e.getMessage());
                                    }

                                } else if (printerStatus.isHeadOpen) {
                                    showToast((Activity) mContext,
                                            "Error: Head Open \nPlease Close Printer Head to Print.");
                                } else if (printerStatus.isPaused) {
                                    showToast((Activity) mContext,"Error: Printer Paused.");
                                } else if (printerStatus.isPaperOut) {
                                    showToast((Activity) mContext,
                                            "Error: Media Out \nPlease Load Media to Print.");
                                } else {
                                    showToast((Activity) mContext,"Error: Please check the Connection of the Printer.");
                                }
                                connection.close();
                            } catch (ConnectionException e) {
                                showToast((Activity) mContext,e.getMessage());
                            } catch (ZebraPrinterLanguageUnknownException err) {
                                showToast((Activity) mContext,err.getMessage());
                            } finally {
                                if (scaledImage != null) scaledImage.recycle();
                                Looper.myLooper().quit();
                            }

                        } catch (Exception ex) {
                            showToast((Activity) mContext,ex.getMessage());
                            ex.printStackTrace();
                        }

                    }
                });
                th4.start();
                break;

            // Runs on the calling thread and sleeps there up to 4 seconds; the service is created
            // lazily and connected only when its state is not yet 3.
            case EXCON:
                try {
                    if (mBTService == null)
                        mBTService = new BlueToothService(mContext, handler);

                    // state 3 = connected
                    if (mBTService.getState() != 3) {
                        mBTService.ConnectToDevice(GlobalClass.printerAddress);
                        if (!mBTService.IsOpen()) {
                            mBTService.OpenDevice();
                        }
                    }

                    // Waits 2 seconds before each of two checks, and every check that finds state
                    // 3 sends the image with a 5000 argument to PrintImage.
                    for (int i = 0; i < 2; i++) {
                        Thread.sleep(2000);
                        if (mBTService.getState() == 3) {
                            Bitmap bitmap1;
                            if (image.getHeight() > 384)
                                bitmap1 = resizeImage(image, 384, 384);
                            else
                                bitmap1 = image;

                            // Whatever the source size, the image sent is 384x384, so a 576x1000
                            // image is squeezed to a square.
                            mBTService.PrintImage(resizeImage(bitmap1, 384, 384), 5000);

                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                } finally {
                    // Disconnects after every job, including failed ones, while mBTService itself
                    // is kept for the next job.
                    if (mBTService != null) {
                        mBTService.DisConnected();
                    }
                }
                break;

            case INTERMEC_PR2_PR3:


                Thread th5 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }

                        // Must run before the LinePrinter is built, since it fills
                        // jsonCmdAttribStr.
                        readAssetFiles();

                        LinePrinter lp = null;

                        try {
                            LinePrinter.ExtraSettings exSettings =
                                    new LinePrinter.ExtraSettings();

                            exSettings.setContext(mContext);
                            lp = new LinePrinter(
                                    jsonCmdAttribStr, "PR3",
                                    "bt://" + GlobalClass.printerAddress,
                                    exSettings);

                            int i;
                            // On success the break leaves i at 0 or 1; after two failures i is 2
                            // and the final connect below runs, its exception going to the outer
                            // catch.
                            for (i = 0; i < 2; i++) {
                                try {
                                    lp.connect();
                                    break; //NOTE: we only want to exit if above command successful
                                } catch (LinePrinterException lpe) {
                                    // connection attempt failed, retry
                                }
                                //NOTE: Only hit this if connection failed!
                                Thread.sleep(1000);
                            }

                            //NOTE: One more ditch effort to connect!
                            if (i == 2) {
                                lp.connect();
                            }

                            // Status values 223 and 227 abort the job with messages for paper out
                            // and lid open before any image data is sent.
                            int[] printerStatus = lp.getStatus();

                            if (printerStatus != null) {
                                for (int status : printerStatus) {
                                    if (status == 223) {
                                        throw new Exception("Paper out");
                                    } else if (status == 227) {
                                        throw new Exception("Printer lid open");
                                    }
                                }
                            }

                            // PNG is lossless, so quality 100 has no effect; the base64 text is
                            // written at 0,0 with width 576 and the image's own height, without
                            // scaling.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            image.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            String base64Image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

                            lp.writeGraphicBase64(base64Image, 0, 0, 576, image.getHeight());
                            lp.newLine(1);

                        } catch (Exception E) {
                            Toast.makeText(mContext, E.getMessage(), Toast.LENGTH_SHORT).show();
                            E.printStackTrace();
                        } finally {
                            try {
                                // Disconnect comes before close; failures in either are ignored so
                                // cleanup never throws.
                                if (lp != null) {
                                    lp.disconnect();
                                    lp.close();
                                }
                            } catch (Exception ignored) {
                            }

                        }

                    }
                });
                th5.start();
                break;

            // The worker thread builds its own PrintDatecs_DPP_350 and sends the scaled image to
            // GlobalClass.printerAddress; the object created at the top of this case is not used
            // afterwards.
            case DATECS_DPP_350: {
                new PrintDatecs_DPP_350(mContext);
                Thread th6 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        PrintDatecs_DPP_350 printDatecs_dpp_350 = new PrintDatecs_DPP_350(mContext);
                        try {
                            double scaledWidth;
                            double scaledHeight;
                            // Size 0 divides by 1.53 and 1.44, size 1 by 1.77 and 1.69; size 2
                            // divides width by 2.1 and halves the height with integer division, so
                            // 576x1001 becomes about 274x500.
                            switch (GlobalClass.PrintStringSize) {
                                case 0:
                                    double d = image.getWidth();
                                    Double.isNaN(d);
                                    scaledWidth = d / 1.53;
                                    double d2 = image.getHeight();
                                    Double.isNaN(d2);
                                    scaledHeight = d2 / 1.44;

                                    printDatecs_dpp_350.printImage(resizeImage(image, scaledWidth, scaledHeight), GlobalClass.printerAddress);

                                    break;
                                case 1:
                                    double d1 = image.getWidth();
                                    Double.isNaN(d1);
                                    scaledWidth = d1 / 1.77;
                                    double d2_ = image.getHeight();
                                    Double.isNaN(d2_);
                                    scaledHeight = d2_ / 1.69;

                                    printDatecs_dpp_350.printImage(resizeImage(image, scaledWidth, scaledHeight), GlobalClass.printerAddress);
                                    break;
                                case 2:
                                    double d3 = image.getWidth();
                                    Double.isNaN(d3);
                                    scaledWidth = d3 / 2.1;
                                    scaledHeight = image.getHeight() / 2;

                                    printDatecs_dpp_350.printImage(resizeImage(image, scaledWidth, scaledHeight), GlobalClass.printerAddress);
                                    break;
                            }


                        } catch (Exception ex) {
                            // A failure closes this object's connection without any message to the
                            // user.
                            printDatecs_dpp_350.closeActiveConnection();
                        }
                    }
                });
                th6.start();
            }
            break;

            // Binds GpPrintService and shows a dialog at once; sending happens only when Yes is
            // pressed, using mGpService set by PrinterServiceConnection once binding completes.
            case G_PRINTER_PT_380:
                try {

                    printerServiceConnection = new PrinterServiceConnection();
                    Intent intent = new Intent(mContext, GpPrintService.class);
                    // Binding is asynchronous, so mGpService is still null here; pressing Yes
                    // before onServiceConnected runs sends nothing.
                    mContext.bindService(intent, printerServiceConnection, Context.BIND_AUTO_CREATE);

                    AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
                    alert.setMessage("Write your message here.");
                    alert.setCancelable(true);

                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The null check is the only guard against a service not yet bound or
                            // already disconnected.
                            if (mGpService != null) {
                                try {
                                    Bitmap bmp = null;
                                    // All three sizes give the same result: width 560 and the
                                    // original height.
                                    switch (GlobalClass.PrintStringSize) {
                                        case 0:
                                            bmp = resizeImage(image, 560, image.getHeight());
                                            break;

                                        case 1:
                                            bmp = resizeImage(image, 560, image.getHeight());
                                            break;

                                        case 2:
                                            bmp = resizeImage(image, 560, image.getHeight());
                                            break;

                                    }

                                    // The raster command gets the full scaled width, and its bytes
                                    // come back as a Vector of boxed Bytes.
                                    EscCommand esc = new EscCommand();
                                    esc.addRastBitImage(bmp, bmp.getWidth(), 0);
                                    Vector datas = esc.getCommand(); //Gets the command bytes
                                    // The boxed bytes are unboxed with ArrayUtils.toPrimitive,
                                    // then base64 encoded because sendEscCommand takes a string;
                                    // Base64.DEFAULT adds line breaks every 76 characters.
                                    Byte[] Bytes = (Byte[]) datas.toArray(new Byte[datas.size()]);
                                    byte[] bytes = ArrayUtils.toPrimitive(Bytes);
                                    String str = Base64.encodeToString(bytes, Base64.DEFAULT);
                                    mGpService.sendEscCommand(0, str);

                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    });
                    // No only closes port 0; the service binding stays in place.
                    alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            try {
                                if (mGpService != null)
                                    mGpService.closePort(0);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                    // The positive button shows a wait label, and the handler argument puts back
                    // "ok" after 5 seconds, so this branch needs a non-null handler on a thread
                    // that can touch the view.
                    Button pos = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    pos.setText("please wait ....");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pos.setText("ok");

                        }
                    }, 5000);

                } catch (Exception ex) {
                    Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    ex.printStackTrace();
                }
                break;

            // Opens a connection and sends on the calling thread with any print error ignored,
            // then continues into the APEX3 code below, so an IMP002 job also sends the image
            // through the APEX3 path.
            case IMP002:

                IMP002 imp002 = new IMP002(mContext);

                imp002.openConnetcion(GlobalClass.printerAddress);

                try {
                    switch (GlobalClass.PrintStringSize) {
                        case 0:
                            // Height is divided by 3 as an int before widening, so 1000 becomes
                            // 333.0; width is divided as a double, 576 / 3.1 being about 186.
                            double scaledWidth0 = ((double) image.getWidth()) / 3.1;

                            double scaledHeight0 = image.getHeight() / 3;

                            imp002.printImage(resizeImage(image, scaledWidth0, scaledHeight0));
                            break;
                        case 1:
                            double d1 = image.getWidth();
                            Double.isNaN(d1);
                            double scaledWidth1 = d1 / 3.5;
                            double d2_ = image.getHeight();
                            Double.isNaN(d2_);
                            double scaledHeight1 = d2_ / 3.4;


                            imp002.printImage(resizeImage(image, scaledWidth1, scaledHeight1));
                            break;
                        case 2:
                            double d3 = image.getWidth();
                            Double.isNaN(d3);
                            double scaledWidth2 = d3 / 3.9;
                            double d4 = image.getHeight();
                            Double.isNaN(d4);
                            double scaledHeight2 = d4 / 3.8;

                            imp002.printImage(resizeImage(image, scaledWidth2, scaledHeight2));
                            break;
                    }


                } catch (Exception ex) {
                    // printing errors are ignored here
                }
                // falls through to APEX3
            case APEX3:

                // Shared by APEX3 and, through fall-through, IMP002: builds an ExPCL line document
                // from the image, opens a new Bluetooth client and writes the bytes in pieces.
                try {
                    String address = GlobalClass.printerAddress;
                    try {
                        DocumentExPCL_LP docExPCL = new DocumentExPCL_LP(0);

                        // Size 0 divides width by 2.6 and halves height with integer division
                        // (576x1000 to about 222x500); size 1 halves width as an int and divides
                        // height by 1.7 (288x588); size 2 uses 1.7 and 1.2 (about 339x833).
                        switch (GlobalClass.PrintStringSize) {
                            case 0:
                                double d = image.getWidth();
                                Double.isNaN(d);
                                docExPCL.writeImage(resizeImage(image, d / 2.6, image.getHeight() / 2), 1032);
                                break;
                            case 1:
                                double d2 = image.getHeight();
                                Double.isNaN(d2);
                                docExPCL.writeImage(resizeImage(image, image.getWidth() / 2, d2 / 1.7), 1032);
                                break;
                            case 2:
                                double d3 = image.getWidth();
                                Double.isNaN(d3);
                                double d4 = image.getHeight();
                                Double.isNaN(d4);
                                docExPCL.writeImage(resizeImage(image, d3 / 1.7, d4 / 1.2), 1032);
                                break;
                        }

                        byte[] documentData = docExPCL.getDocumentData();
                        // A new client is made for each job, separate from the static conn used by
                        // printDataMax.
                        ConnectionBase base = Connection_Bluetooth.createClient(address);
                        if (!base.getIsOpen()) {
                            base.open();
                        }

                        // send the document in chunks of up to 1024 bytes
                        int offset = 0;
                        // For 2500 bytes the writes are 1024 at offset 0, 1024 at 1024, then
                        // remaining 452 is under 1024 so the last write is 452 at 2048; an empty
                        // document skips the loop and only opens and closes.
                        int remaining = documentData.length;
                        int chunkSize = 1024;
                        while (offset < documentData.length) {
                            if (remaining < chunkSize) {
                                chunkSize = remaining;
                            }
                            base.write(documentData, offset, chunkSize);
                            offset += chunkSize;
                            remaining -= chunkSize;
                            // Waits 100 ms after each chunk, about 300 ms for the 2500-byte case.
                            Thread.sleep(100);
                        }
                        // Closed only after the whole document is written.
                        base.close();
                    } catch (Exception ex) {
                        // The catch closes the static DataMax connection held in conn if one
                        // exists.
                        if (conn != null) {
                            conn.close();
                        }
                        ex.printStackTrace();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case  Xprinter_XP_P800:
                // Only starts the bind; printing continues through connect.onServiceConnected,
                // connectBluetooth and printPicture, which read this.bitmap, so the image is
                // stored before binding.
                Intent intent2 = new Intent(mContext, PosprinterService.class);
                this.bitmap = image;
                mContext.bindService(intent2, connect, Context.BIND_AUTO_CREATE);
                break;

            default:
                // Same print framework call as UNKNOWN but on a worker thread with a prepared
                // Looper.
                Thread th7 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        PrintHelper printHelper = new PrintHelper(mContext);
                        printHelper.setScaleMode(scaleModel);
                        printHelper.setColorMode(PrintHelper.COLOR_MODE_MONOCHROME);
                        printHelper.printBitmap(jobName, image);
                    }
                });
                th7.start();


                break;
        }// switch
    }

    /**
     * Tracks the GpService binder for the G_PRINTER_PT_380 branch: opening port 0 as soon as it
     * connects and clearing the reference on disconnect.
     */
    private class PrinterServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes both dialog buttons skip their service calls.
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mGpService = GpService.Stub.asInterface(service);
            try {
                // Port 0 is the same port id that sendEscCommand and closePort use in the dialog
                // handlers.
                mGpService.openPort(0, 4, GlobalClass.printerAddress, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    //region GPrinter
    private GpService mGpService = null;
    //endregion

    //region Xprinter

    private void connectBluetooth(Context context) {

        // Asks the bound Xprinter service to connect to GlobalClass.printerAddress; only success
        // goes on to printPicture, failure just records the flag.
        binder.connectBtPort(GlobalClass.printerAddress, new UiExecute() {
            @Override
            public void onsucess() {
                isConnected = true;
                printPicture(context);

            }

            @Override
            public void onfailed() {
                isConnected = false;
            }
        });
    }

    /**
     * Reflects the result of the last connectBtPort callback.
     */
    boolean isConnected = false;

    /**
     * Sends the command list built in processDataBeforeSend through the binder; the two callbacks
     * only toast the outcome on the given context.
     */
    private void printPicture(Context context) {

        binder.writeDataByYouself(new UiExecute() {
            @Override
            public void onsucess() {
                Toast.makeText(context, "onsucess", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onfailed() {

                Toast.makeText(context, "failure", Toast.LENGTH_SHORT).show();
            }
        }, new ProcessData() {
            @Override
            public List<byte[]> processDataBeforeSend() {
                // Size 0 divides both sides by 1.455 (576x1000 to about 396x687), size 1 by 1.7
                // (about 339x588), size 2 width by 2.1 and height by 1.98 (about 274x505); other
                // sizes send the bitmap unscaled.
                switch (GlobalClass.PrintStringSize) {

                    case 0:
                        double d = bitmap.getWidth();
                        Double.isNaN(d);
                        double scaledWidth = d / 1.455;
                        double d2 = bitmap.getHeight();
                        Double.isNaN(d2);
                        double scaledHeight = d2 / 1.455;
                        // The scaled copy replaces the field, so the next read of bitmap sees the
                        // smaller image.
                        bitmap = resizeImage(bitmap, scaledWidth, scaledHeight);
                        break;
                    case 1:
                        double d1 = bitmap.getWidth();
                        Double.isNaN(d1);
                        double scaledWidth2 = d1 / 1.7;
                        double d2_ = bitmap.getHeight();
                        Double.isNaN(d2_);
                        double scaledHeight2 = d2_ / 1.7;
                        bitmap = resizeImage(bitmap, scaledWidth2, scaledHeight2);

                        break;
                    case 2:
                        double d4 = bitmap.getWidth();
                        double scaledWidth3 = d4 / 2.1;
                        Double.isNaN(d4);
                        double d5 = bitmap.getHeight();
                        Double.isNaN(d5);
                        double d6 = d5 / 1.98;
                        bitmap = resizeImage(bitmap, scaledWidth3, d6);
                        break;
                }

                // Order matters: initialize first, then the dithered, left-aligned raster at width
                // 576, then the cut command last.
                List<byte[]> lst = new ArrayList<>();
                //start printer
                lst.add(DataForSendToPrinterPos80.initializePrinter());

                //print bitmap
                lst.add(DataForSendToPrinterPos80.printRasterBmp(0, bitmap,
                        BitmapToByteData.BmpType.Dithering, BitmapToByteData.AlignType.Left, 576));

                lst.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(0x42, 0x01));
                return lst;
            }

        });


    }

    //endregion

    //region DataMax
    private static void printDataMax(Context context, Bitmap image, String language) {
        // Starts as one zero byte, so a language other than DPL or LP still opens the link and
        // sends that single byte.
        byte[] printbuffer = new byte[1];
        printbuffer[0] = 0;

        // Both documents are built up front, though only the one matching language is filled.
        DocumentDPL doc = new DocumentDPL();
        DocumentLP docLP = new DocumentLP("!");

        try {

            switch (language) {
                case "DPL":
                    final int startX = 0;
                    final int startY = 0;
                    ParametersDPL parms = new ParametersDPL();
                    // DPL places the image as an 8-bit BMP at the origin with default parameters
                    // and sends getDocumentImageData, while LP sends getDocumentData.
                    doc.writeImage(image, DocumentDPL.ImageType.BMP_8Bit, startX, startY, parms);
                    printbuffer = doc.getDocumentImageData();
                    break;

                case "LP":
                    // LP lays the image out for the 576-dot head width in m_printHeadWidth.
                    docLP.writeImage(image, m_printHeadWidth);
                    printbuffer = docLP.getDocumentData();
                    break;

                default:
                    break;
            }

            // Harmless when the calling thread already prepared a Looper; needed for the Toast
            // calls in the catch and finally blocks.
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            // The client goes into the static conn, which the finally block below and the APEX3
            // catch both close.
            conn = Connection_Bluetooth.createClient(GlobalClass.printerAddress);

            if (conn.getIsOpen() == false) {
                conn.open();
            }
            conn.write(printbuffer);

            // Holds the link open 5 seconds after the write before closing; this blocks, which is
            // why PrintBitmap calls it from worker threads.
            Thread.sleep(5000);

            // Closed here on success and again in the finally block on every path.
            conn.close();
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            try {
                // Close failures are reported by toast instead of being thrown.
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
        }
    }

    //endregion

    //region Intermec
    private void readAssetFiles() {
        // Reads the printer_profiles.JSON asset into jsonCmdAttribStr through a 1 KB buffer.
        AssetManager assets = mContext.getAssets();
        InputStream in = null;
        ByteArrayOutputStream jsonCmdAttrib = null;
        try {
            in = assets.open("printer_profiles.JSON");
            // 8000 is only a starting capacity; the stream grows for larger files.
            jsonCmdAttrib = new ByteArrayOutputStream(8000);
            byte[] buf = new byte[1024];
            int n;
            // The loop stops when read returns -1 at end of stream, and also on a read of 0 bytes.
            while (0 < (n = in.read(buf))) {
                jsonCmdAttrib.write(buf, 0, n);
            }
            in.close();
            jsonCmdAttrib.flush();
            jsonCmdAttrib.close();
            // toString decodes with the platform default charset, UTF-8 on Android.
            jsonCmdAttribStr = jsonCmdAttrib.toString();

        } catch (Exception e) {
            // A failed read only toasts, so the LinePrinter is then built with whatever
            // jsonCmdAttribStr held before.
            Toast.makeText(mContext, "Error reading asset file: " + "printer_profiles.JSON", Toast.LENGTH_SHORT).show();
        } finally {
            try {
                // The second close of each stream is harmless; closing a ByteArrayOutputStream has
                // no effect.
                if (in != null) {
                    in.close();
                }
                if (jsonCmdAttrib != null) {
                    jsonCmdAttrib.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
    //endregion

    public static class A4Paper {

        /**
         * Public and mutable, so any code can change this share for every later layout.
         */
        public static double productFildPercentage = 0.2;

        /**
         * Base sizes in pixels for the report layout; callers read them through the getters below,
         * which divide by the static factors set in the Printing constructor.
         */
        static final int pageWidth = 1160;
        static final int pageWidth_PModel_DPP350 = 1200;
        static final int pageHigh = 1170;
        static final int maxPaperHigh = 10000;
        static final int horizontalPadding = 10;
        static final int verticalPadding = 50;
        static final int textSizeSmall = 39;
        static final int textSizeSmall_G_PrintModel = 45;
        static final int textSizeVerySmall = 25;
        static final int textSizeMidume = 65;
        static final int textSizeForLines = 100 ;
        static final int newLineForHeader = 65 ;
        static final int SpaceSizeLarge = 80;
        static final int underLine = 20;

        static final int Space_Item = 40;
        static final int Space_Item_J_Print_Model=48;

        static final int billHeader_Footer_Space = 1500;
        static final int Size_Inventory_text = 45;
        static final int billItem_Space = 120;

        //region Ar

        static final int ar_productFieldStart = 288;
        /**
         * Arabic column starts, each scaled by resolutionFactor3 in its getter except the product
         * column.
         */
        static final int ar_qtyFieldStart = 90;
        static final int ar_classFieldStart = 150;
        static final int ar_unitFieldStart = 90;
        static final int ar_priceFieldStart = 110;
        static final int ar_totalFieldStart = 120;
        static final int ar_printedPriceFieldStart = 120;
        static final int ar_bonusFieldStart = 80;

        //endregion

        //region En


        static final int en_productFieldStart = 292;

        /**
         * English column starts; the _UAE variants are alternatives with different widths, chosen
         * by the caller.
         */
        static final int en_qtyFieldStart = 70;
        static final int en_qtyFieldStart_UAE = 110;
        static final int en_classFieldStart = 150;

        static final int en_unitFieldStart = 80;
        static final int en_unitFieldStart_UAE = 115;
        static final int en_priceFieldStart = 100;
        static final int en_priceFieldStart_UAE = 130;
        static final int en_printedPriceFieldStart_UAE = 120;
        static final int en_printedPriceFieldStart = 150;
        static final int en_totalFieldStart_UAE = 130;
        static final int en_totalFieldStart = 100;
        static final int en_bonusFieldStart = 50;
        static final int en_bonusFieldStart_UAE = 100;
        static final int ar_discFieldStart = 100;
        static final int ItemDiscFieldFieldForDetailWay = 140;
        static final int ItemDiscFieldFieldForDetailWay_UAE = 110;
        static final int vatFieldForDetailWay = 100;



        //endregion


        static final int qtyFieldForDetailWay  = 70;
        /**
         * Column widths for the detailed layout, again with _UAE alternatives.
         */
        static final int qtyFieldForDetailWay_UAE  = 105;
        static final int unitFieldForDetailWay = 80;
        static final int unitFieldForDetailWay_UAE = 100;
        static final int classFieldForDetailWay = 150;
        static final int priceFieldForDetailWay = 100;
        static final int priceFieldForDetailWay_UAE = 100;
        static final int printedPriceFieldForDetailWay = 150;
        static final int printedPriceFieldForDetailWay_UAE = 160;
        static final int totalFieldForDetailWay_UAE = 130;
        static final int totalFieldForDetailWay = 100;
        static final int bonusFieldForDetailWay = 100;
        static final int bonusFieldForDetailWay_UAE = 105;

        /**
         * Widths for summary-list columns; numberField goes through the integer factor, the rest
         * through resolutionFactor3.
         */
        static final int numberField = 160;
        static final int typeField = 320;
        static final int dateField = 350;
        static final int netField = 300;
        static final int typeField2 = 200;
        static final int dateField2 = 250;
        static final int netField2 = 180;

        static final int nameField2 = 250;
        static final int noField2 = 100;

        static final int logoSize = 500;


        static final int textSizeLarge = 80;

        /**
         * DATECS_DPP_350 gets the wider base of 1200: at size 1 (factor 1.2) this gives 1000
         * against 966 for 1160 / 1.2, and at size 0 (1.4) 857 against 828.
         */
        public static int get_pageWidth() {
            // Reads GlobalClass.printerModel, so it must be set before this getter is called.
            if (GlobalClass.printerModel.equals(PrinterModel.DATECS_DPP_350)) {
                return (int) (1200.0 / resolutionFactor3);
            } else {
                return (int) (1160.0 / resolutionFactor3);
            }

        }

        /**
         * Integer division by a factor of 1, so the result is always 1170.
         */
        public static int get_pageHigh() {
            return pageHigh / resolutionFactor;
        }

        public static int get_maxPaperHigh() {
            return maxPaperHigh / resolutionFactor;
        }

        /**
         * At size 0, 1500 / 1.4 gives 1071.
         */
        public static int get_billHeader_Footer_Space() {
            return (int) (billHeader_Footer_Space / resolutionFactor3);
        }

        public static int get_horizontalPadding() {
            return (int) (horizontalPadding / resolutionFactor3);
        }

        /**
         * Uses the integer factor, so the result stays 50 at every size.
         */
        public static int get_verticalPadding() {
            return verticalPadding / resolutionFactor;
        }

        /**
         * At size 0, 25 / 1.8 is 13.9, truncated to 13.
         */
        public static int get_textSizeVerySmall() {

            return (int) (textSizeVerySmall / resolutionFactor2);
        }

        /**
         * Returns a fixed table instead of dividing by a factor: G_PRINTER_PT_380 gets 30, 34 or
         * 45 and other models 26, 30 or 39 for sizes 0, 1 or 2.
         */
        public static int get_textSizeSmall() {
            if (GlobalClass.printerModel.equals(PrinterModel.G_PRINTER_PT_380)) {
                switch (GlobalClass.PrintStringSize) {
                    case 0:
                        return 30;
                    case 1:
                        return 34;
                    case 2:
                        return textSizeSmall_G_PrintModel;

                }
            } else {
                switch (GlobalClass.PrintStringSize) {
                    case 0:
                        return 26;
                    case 1:
                        return 30;
                    case 2:
                        return textSizeSmall;

                }
            }

            // Reached only for a PrintStringSize outside 0 to 2, giving a text size of 0.
            return 0;
        }

        public static int get_textSizeMidume() {
            return (int) (textSizeMidume / resolutionFactor2);
        }

        public static int get_textSizeLarge() {
            return (int) (textSizeLarge / resolutionFactor2);
        }

        /**
         * Gives 90, 100 or 110 for sizes 0, 1 or 2 and 100 otherwise, unchanged by the integer
         * division by 1.
         */
        public static int get_textSizeForLines() {
            switch (GlobalClass.PrintStringSize) {

                case 0:
                    return (textSizeForLines-10) / resolutionFactor;
                case 1:
                    return (textSizeForLines) / resolutionFactor;
                case 2:
                    return (textSizeForLines+10) / resolutionFactor;
                default:
                    return textSizeForLines / resolutionFactor;
            }


        }

        /**
         * Shares the base 80 with get_newSpaceForPrintr but divides by the layout factor: at size
         * 0 this gives 80 / 1.4 = 57 while that one gives 80 / 1.8 = 44.
         */
        public static int get_newLineForTitle() {
            return (int) (SpaceSizeLarge / resolutionFactor3);
        }

        /**
         * Uses the text factor, so it shrinks faster than get_newLineForTitle as PrintStringSize
         * goes down.
         */
        public static int get_newSpaceForPrintr() {

            return (int) (SpaceSizeLarge / resolutionFactor2);
        }

        /**
         * Header and item line spacing come from the same base and factor, so they always match.
         */
        public static int get_newLineForHeader() {
            return (int) (newLineForHeader / resolutionFactor3);
        }

        /**
         * Changing newLineForHeader changes this spacing too.
         */
        public static int get_newLineForItems() {
            return (int) (newLineForHeader / resolutionFactor3);
        }

        /**
         * Uses the literal 20, equal to underLine; at size 0 it gives 14.
         */
        public static int get_underLine() {
            return (int) (20 / resolutionFactor3);
        }

        /**
         * G_PRINTER_PT_380 gets the larger base of 48: at size 0 it gives 34 against 28 for other
         * models.
         */
        public static int get_Space_Item() {
            if (GlobalClass.printerModel.equals(PrinterModel.G_PRINTER_PT_380)) {
                return (int) (Space_Item_J_Print_Model/ resolutionFactor3);
            } else {
                return (int) (Space_Item / resolutionFactor3);
            }
        }

        /**
         * At size 0, 45 / 1.8 gives 25.
         */
        public static int get_Size_Inventory() {
            return (int) ((Size_Inventory_text / resolutionFactor2));
        }

        public static int get_Size_BillItemSpace() {
            return (int) (billItem_Space / resolutionFactor3);
        }

        /**
         * Unlike the other Arabic columns, uses the integer factor, so the product column stays
         * 288 at every size.
         */
        public static int get_ar_productFieldStart() {
            return ar_productFieldStart / resolutionFactor;
        }

        /**
         * At size 0, 90 / 1.4 gives 64.
         */
        public static int get_ar_qtyFieldStart() {
            return (int) (ar_qtyFieldStart / resolutionFactor3);
        }

        public static int get_ar_classFieldStart() {
            return (int) (ar_classFieldStart / resolutionFactor3);
        }

        public static int get_ar_unitFieldStart() {
            return (int) (ar_unitFieldStart / resolutionFactor3);
        }

        public static int get_ar_priceFieldStart() {
            return (int) (ar_priceFieldStart / resolutionFactor3);
        }

        public static int get_ar_totalFieldStart() {
            return (int) (ar_totalFieldStart / resolutionFactor3);
        }

        public static int get_ar_bonusFieldStart() {
            return (int) (ar_bonusFieldStart / resolutionFactor3);
        }

        public static int get_ar_printedPriceFieldStart() {
            return (int) (ar_printedPriceFieldStart / resolutionFactor3);
        }
        public static int get_ar_itemDisc() {
            return (int) (ar_discFieldStart / resolutionFactor3);
        }

        /**
         * The English printed-price column base is 150 while the _UAE variant is 120.
         */
        public static int get_en_printedPriceFieldStart() {
            return  (int) (en_printedPriceFieldStart / resolutionFactor3);
        }

        public static int get_en_printedPriceFieldStart_UAE() {
            return  (int) (en_printedPriceFieldStart_UAE / resolutionFactor3);
        }


        public static int get_en_classFieldStart() {
            return (int) (en_classFieldStart / resolutionFactor3);
        }

        public static int get_en_qtyFieldStart() {
            return (int) (en_qtyFieldStart / resolutionFactor3);
        }

        public static int get_en_qtyFieldStart_UAE() {
            return (int) (en_qtyFieldStart_UAE / resolutionFactor3);
        }

        public static int get_en_unitFieldStart() {
            return (int) (en_unitFieldStart / resolutionFactor3);
        }

        public static int get_en_unitFieldStart_UAE() {
            return (int) (en_unitFieldStart_UAE / resolutionFactor3);
        }


        public static int get_en_priceFieldStart() {
            return (int) (en_priceFieldStart / resolutionFactor3);
        }

        public static int get_en_priceFieldStart_UAE() {
            return (int) (en_priceFieldStart_UAE / resolutionFactor3);
        }

        public static int get_en_totalFieldStart() {
            return (int) (en_totalFieldStart / resolutionFactor3);
        }

        public static int get_en_totalFieldStart_UAE() {
            return (int) (en_totalFieldStart_UAE / resolutionFactor3);
        }
        public static int get_en_bonusFieldStart() {
            return (int) (en_bonusFieldStart / resolutionFactor3);
        }
        public static int get_en_bonusFieldStart_UAE() {
            return (int) (en_bonusFieldStart_UAE / resolutionFactor3);
        }

        /**
         * At size 0, 70 / 1.4 gives 50.
         */
        public static int get_qtyFieldForDetailWay() {
            return (int) (qtyFieldForDetailWay / resolutionFactor3);
        }
        public static int get_qtyFieldForDetailWay_UAE() {
            return (int) (qtyFieldForDetailWay_UAE / resolutionFactor3);
        }

        public static int get_unitFieldForDetailWay() {
            return (int) (unitFieldForDetailWay / resolutionFactor3);
        }

        public static int get_unitFieldForDetailWay_UAE() {
            return (int) (unitFieldForDetailWay_UAE / resolutionFactor3);
        }

        public static int get_class_FieldForDetailWay() {
            return (int) (classFieldForDetailWay / resolutionFactor3);
        }

        public static int get_priceFieldForDetailWay() {
            return (int) (priceFieldForDetailWay / resolutionFactor3);
        }

        public static int get_priceFieldForDetailWay_UAE() {
            return (int) (priceFieldForDetailWay_UAE / resolutionFactor3);
        }

        public static int get_printedPriceFieldForDetailWay() {
            return (int) (printedPriceFieldForDetailWay / resolutionFactor3);
        }

        public static int get_printedPriceFieldForDetailWay_UAE() {
            return (int) (printedPriceFieldForDetailWay_UAE / resolutionFactor3);
        }

        /**
         * Uses the literal 150, so the inventory column has no named constant to change.
         */
        public static int get_Field_Inventory() {
            return (int) (150 / resolutionFactor3);
        }

        public static int get_totalFieldForDetailWay() {
            return (int) (totalFieldForDetailWay / resolutionFactor3);
        }

        public static int get_totalFieldForDetailWay_UAE() {
            return (int) (totalFieldForDetailWay_UAE / resolutionFactor3);
        }

        public static int get_VatFieldForDetailWay() {
            return (int) (vatFieldForDetailWay / resolutionFactor3);
        }

        public static int get_ItemDiscFieldForDetailWay() {
            return (int) (ItemDiscFieldFieldForDetailWay / resolutionFactor3);
        }

        public static int get_ItemDiscFieldForDetailWay_UAE() {
            return (int) (ItemDiscFieldFieldForDetailWay_UAE / resolutionFactor3);
        }

        public static int get_bonusFieldForDetailWay() {
            return (int) (bonusFieldForDetailWay / resolutionFactor3);
        }

        public static int get_bonusFieldForDetailWay_UAE() {
            return (int) (bonusFieldForDetailWay_UAE / resolutionFactor3);
        }

        /**
         * Integer factor, so the result stays 160.
         */
        public static int get_numberField() {
            return numberField / resolutionFactor;
        }

        /**
         * At size 1, 320 / 1.2 gives 266.
         */
        public static int get_typeField() {
            return (int) (typeField / resolutionFactor3);
        }

        public static int get_dateField() {
            return (int) (dateField / resolutionFactor3);
        }

        public static int get_netField() {
            return (int) (netField / resolutionFactor3);
        }

        public static int get_typeField2() {
            return (int) (typeField2 / resolutionFactor3);
        }

        public static int get_dateField2() {
            return (int) (dateField2 / resolutionFactor3);
        }

        public static int get_netField2() {
            return (int) (netField2 / resolutionFactor3);
        }

        public static int get_nameField2() {
            return (int) (nameField2 / resolutionFactor3);
        }

        public static int get_noField2() {
            return (int) (noField2 / resolutionFactor3);
        }

        /**
         * At size 0, 500 / 1.4 gives 357; at size 1, 416.
         */
        public static int get_logoSize() {
            return (int) (logoSize / resolutionFactor3);
        }


        /**
         * Fixed shares that do not vary with PrintStringSize or printer model.
         */
        public static double get_FieldPercentageInDetailWay() {
            return 0.13;
        }

        public static double get_FieldPercentageInDetailWay_UAE() {
            return 0.16;
        }


        /**
         * Same 0.16 as the detail-way UAE share, kept as a separate getter.
         */
        public static double get_otherFildPercentage() {
            return 0.16;

        }
    }

}
