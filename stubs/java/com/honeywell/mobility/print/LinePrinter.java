// Stand-in for the vendor's printer SDK (Honeywell), a device SDK no registry serves.
// It "connects" to the paired address in its "bt://" uri and keeps the last graphic it is sent.
package com.honeywell.mobility.print;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Base64;

public class LinePrinter {

    /** The last graphic sent, as decoded image bytes. */
    public static byte[] lastPrinted;

    public static class ExtraSettings {

        private Context context;

        public void setContext(Context context) {
            this.context = context;
        }
    }

    private final String uri;
    private boolean connected;

    public LinePrinter(String commandAttributes, String printerId, String uri, ExtraSettings settings) {
        this.uri = uri;
    }

    public void connect() throws LinePrinterException {
        String address = uri.startsWith("bt://") ? uri.substring(5) : "";
        if (!BluetoothAdapter.checkBluetoothAddress(address))
            throw new LinePrinterException("Cannot connect to " + uri);
        connected = true;
    }

    // The stand-in printer reports no fault codes.
    public int[] getStatus() throws LinePrinterException {
        checkConnected();
        return new int[0];
    }

    public void writeGraphicBase64(String base64, int rotation, int offset, int width, int height)
            throws LinePrinterException {
        checkConnected();
        lastPrinted = Base64.decode(base64, Base64.DEFAULT);
    }

    public void newLine(int lines) throws LinePrinterException {
        checkConnected();
    }

    public void disconnect() {
        connected = false;
    }

    public void close() {
        connected = false;
    }

    private void checkConnected() throws LinePrinterException {
        if (!connected) throw new LinePrinterException("Not connected");
    }
}
