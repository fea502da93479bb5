// Stand-in for the vendor's printer SDK (Bixolon), a device SDK no registry serves.
// It "connects" to the address it is given and keeps the bytes sent to the printer.
package com.bixolon.printer.service;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

public class ServiceManager {

    /** Every byte sent to the printer since the last connect. */
    public static byte[] lastPrinted = new byte[0];

    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private String address;
    private int codePage;

    public ServiceManager(int id, Context context, Handler handler, Looper looper) {
    }

    public void findBluetoothPrinters() {
    }

    public void connect(String address, boolean secure) {
        this.address = address;
        sent.reset();
        lastPrinted = new byte[0];
    }

    public void connect(String address, int port, int timeout) {
        connect(address, false);
    }

    public void connect() {
    }

    public void connect(UsbDevice device) {
        connect(device.getDeviceName(), false);
    }

    public void findUsbPrinters() {
    }

    public void findUsbPrintersBySerial() {
    }

    public void connectUsb(String serial) {
        connect(serial, false);
    }

    public void findNetworkPrinters(int timeout) {
    }

    public void disconnect() {
        address = null;
    }

    public void shutDown() {
        disconnect();
    }

    // Status requests get no reply from the stand-in; 27 sets the code page.
    public void executeCommand(int process, int arg) {
        if (process == 27) codePage = arg;
    }

    public void executeCommand(int process, byte[] data) {
        executeCommand(data, false);
    }

    public void executeCommand(byte[] data, boolean mode) {
        if (address == null) return;
        sent.write(data, 0, data.length);
        lastPrinted = sent.toByteArray();
    }

    public String getUsbSerial() {
        return null;
    }

    public String getMacAddress() {
        return address;
    }

    public int getCodePage() {
        return codePage;
    }

    // A 3-inch head: 576 dots.
    public int getMaxWidth() {
        return 576;
    }

    public int getBitmapMode() {
        return 0;
    }
}
