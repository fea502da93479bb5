/*
 * Prints one bitmap on a Datecs printer at a given Bluetooth address, running the connection and
 * the printing on background threads. printImage starts establishBluetoothConnection, which opens
 * an RFCOMM socket on a new thread and passes its streams to initPrinter. initPrinter wraps the
 * streams in a ProtocolAdapter, builds the Printer and the EMSR on it, and then hands the print
 * job to runTask on yet another thread. Connection state lives in fields that every thread shares,
 * so the close methods are synchronized, and each print job ends by calling closeActiveConnection.
 */
package com.soltenix.ameendistribution.printing;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Log;

import com.datecs.api.emsr.EMSR;
import com.datecs.api.printer.Printer;
import com.datecs.api.printer.ProtocolAdapter;
import com.datecs.api.universalreader.UniversalReader;
import com.soltenix.ameendistribution.core.GlobalClass;
import com.soltenix.ameendistribution.service.PrinterServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class PrintDatecs_DPP_350 {

    /**
     * A job that receives the shared printer; runTask passes mPrinter to it and closes every
     * connection once it finishes.
     */
    private interface PrinterRunnable {

        public void run(Printer printer) throws IOException;

    }

    private final static String LOG_TAG = "PrinterSample";
    Activity activit;
    /**
     * Assigned only after connect() succeeds, so a failed attempt leaves it null;
     * closeBluetoothConnection clears it.
     */
    private BluetoothSocket mBtSocket;
    private PrinterServer mPrinterServer;
    private ProtocolAdapter mProtocolAdapter;
    private ProtocolAdapter.Channel mPrinterChannel;
    private ProtocolAdapter.Channel mUniversalChannel;
    private Printer mPrinter;
    private EMSR mEMSR;
    Context context;

    /**
     * On a new instance every connection field is still null, so each close step here finds
     * nothing to close.
     */
    public PrintDatecs_DPP_350(Context c) {
        context = c;
        closeActiveConnection();
    }


    /**
     * Copies the field and nulls it before closing, so a second call finds null and does nothing;
     * a close error is printed, not thrown.
     */
    private synchronized void closeBluetoothConnection() {
        BluetoothSocket socket = mBtSocket;
        mBtSocket = null;
        if (socket != null) {
            Log.d(LOG_TAG, "Close Bluetooth socket");
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns at once; connecting and printing both happen on the new thread, so the caller gets
     * no result or exception from them.
     */
    private void establishBluetoothConnection(final Bitmap bitmap ,final String address ) {
        closePrinterServer();
        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                InputStream in = null;
                OutputStream out = null;

                BluetoothSocket socket = null;
                try {
                    // Android recommends cancelling discovery before connect, because a running
                    // discovery slows the connection.
                    btAdapter.cancelDiscovery();
                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                    BluetoothDevice btDevice = btAdapter.getRemoteDevice(address);

                    socket = btDevice.createRfcommSocketToServiceRecord(uuid);
                    socket.connect();

                    // Published only after connect() returns, so the close methods never see a
                    // half-open socket.
                    mBtSocket = socket;

                    in = mBtSocket.getInputStream();
                    out = mBtSocket.getOutputStream();
                } catch (Exception e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                // Printing needs both streams, so a failure at any step above ends the thread
                // here.
                if (in != null && out != null) {
                    try {
                        initPrinter(bitmap ,in, out);
                    } catch (IOException e) {
                        GlobalClass.StaticCore.SendRepotEx(e);
                        closeActiveConnection();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * The EMSR and the Printer read from streams that the adapter supplies, so they close first
     * and the adapter closes last.
     */
    private synchronized void closePrinterConnection() {
        if(mEMSR != null){
            mEMSR.close();
        }
        if (mPrinter != null) {
            mPrinter.close();
        }
        if (mProtocolAdapter != null) {
            mProtocolAdapter.close();
        }
    }

    /**
     * Order is printer objects, then the socket under them, then the network server.
     */
    public synchronized void closeActiveConnection() {
        closePrinterConnection();
        closeBluetoothConnection();
        closePrinterServer();
    }

    private synchronized void closePrinterServer() {
        PrinterServer server = mPrinterServer;
        mPrinterServer = null;
        if (server != null) {
            Log.d(LOG_TAG, "Close Network server");
            try {
                server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses between protocol mode and raw mode from the adapter's report, builds the Printer for
     * that mode, then queues the bitmap job; the job runs even if building the Printer failed.
     */
    private void initPrinter(final Bitmap bitmap ,InputStream in, OutputStream out) throws IOException {

        Printer.setDebug(true);
        EMSR.setDebug(true);

        mProtocolAdapter = new ProtocolAdapter(in, out);

        // In protocol mode the printer and the readers share one link through numbered channels;
        // otherwise the printer uses the raw streams directly.
        if (mProtocolAdapter.isProtocolEnabled()) {
            // Printer protocol is active
            try {
                mPrinterChannel = mProtocolAdapter.getChannel(1);
                // Create new printer
                mPrinter = new Printer(mPrinterChannel.getInputStream(), mPrinterChannel.getOutputStream());
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
            }

            //================= EncUniversalReader=========
            ProtocolAdapter.Channel scanner = mProtocolAdapter.getChannel(15);
            try {
                scanner.close();
            } catch (IOException e) {
                GlobalClass.StaticCore.SendRepotEx(e);
            }

            try {
                scanner.open();

                // Create new EMSR module
                mEMSR = new EMSR(scanner.getInputStream(), scanner.getOutputStream());

                // Check the keys
                EMSR.EMSRKeyInformation info = mEMSR.getKeyInformation(1);

                // A key is loaded only when the slot is not tampered and reports version 0;
                // otherwise the key already in the reader stays.
                if (!info.tampered && info.version == 0) {
                    byte[] key =CryptographyHelper.createKeyExchangeBlock(0xFF, 1, 1, CryptographyHelper.AES_DATA_KEY_BYTES, null);
                    mEMSR.loadKey(key);

                }

                mEMSR.setEncryptionType(2);


                // Turn on readers
                mEMSR.enable();

                Log.d(LOG_TAG, "Encrypted magnetic stripe reader is available");

            } catch (IOException e) {
                GlobalClass.StaticCore.SendRepotEx(e);
                if (mEMSR != null) {
                    mEMSR.close();
                    mEMSR = null;
                }


            }

            mUniversalChannel = mProtocolAdapter.getChannel(16);
            UniversalReader reader=new UniversalReader(mUniversalChannel.getInputStream(), mUniversalChannel.getOutputStream());

            //======================

        } else {
            try {
                // Protocol mode is disabled
                mPrinter = new Printer(mProtocolAdapter.getRawInputStream(), mProtocolAdapter.getRawOutputStream());
            } catch (Exception e) {
                GlobalClass.StaticCore.SendRepotEx(e);
            }
        }

        runTask(new PrinterRunnable() {

            @Override
            public void run(Printer printer) throws IOException {

                try {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inScaled = false;

                    // Get image size
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();


                    // Allocate
                    int[] pixels = new int[width * height];
                    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    // The caller's bitmap is recycled once its pixels are copied, so it cannot be
                    // drawn or printed again.
                    bitmap.recycle();
                    // Print bitmap

                    printer.reset();

                    printer.printCompressedImage(pixels, width, height, 1, true);
                    // The flush after the feed pushes the queued commands to the printer.
                    printer.feedPaper(110);
                    printer.flush();
                } catch (Exception e) {
                    GlobalClass.StaticCore.SendRepotEx(e);
                }
            }

        });
    }
    /**
     * Starts the connect thread, then blocks the caller for one second; it does not wait for
     * printing to finish.
     */
    protected  void  printImage(Bitmap bitmap ,String address){

        try {

            establishBluetoothConnection( bitmap ,address );
        } catch (Exception e) {
            GlobalClass.StaticCore.SendRepotEx(e);
        }

       try {
            Thread.sleep(1000);
        } catch (Exception e) {
           GlobalClass.StaticCore.SendRepotEx(e);
        }
    }
    /**
     * Runs the job on a new thread and closes all connections afterwards, whether the job returns
     * or throws.
     */
    private void runTask(final PrinterRunnable task) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // Looper.prepare throws if the thread already has a looper, so it is called
                    // only when none exists.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }

                    task.run(mPrinter);
                    closeActiveConnection();
                } catch (IOException e) {
                    closeActiveConnection();
                    e.printStackTrace();
                } catch (Exception e) {
                    closeActiveConnection();
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
