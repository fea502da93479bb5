// Stand-in for the vendor's printer SDK (Bixolon's JavaPOS for Android), a device SDK no registry serves.
// It keeps the last image it is sent.
package jpos;

import android.content.Context;
import android.graphics.Bitmap;

public class POSPrinter {

    /** The last image sent to print. */
    public static Bitmap lastPrinted;

    private String deviceName;
    private boolean enabled;

    public POSPrinter(Context context) {
    }

    public void open(String logicalName) {
        deviceName = logicalName;
    }

    public void claim(int timeout) {
        if (deviceName == null) throw new IllegalStateException("Not open");
    }

    public void setDeviceEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void printBitmap(int station, Bitmap bitmap, int width, int alignment) {
        if (!enabled) throw new IllegalStateException("Device not enabled");
        lastPrinted = bitmap;
    }
}
