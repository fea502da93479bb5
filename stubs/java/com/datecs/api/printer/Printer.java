// Stand-in for the vendor's printer SDK (Datecs), a device SDK no registry serves.
// It keeps the last image it is sent.
package com.datecs.api.printer;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Printer {

    /** The last image sent to print. */
    public static Bitmap lastPrinted;

    private final OutputStream out;

    public static void setDebug(boolean debug) {
    }

    public Printer(InputStream in, OutputStream out) {
        this.out = out;
    }

    public void reset() throws IOException {
        out.write(new byte[]{0x1B, 0x40});
    }

    public void printCompressedImage(int[] argb, int width, int height, int align, boolean dither) {
        lastPrinted = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    public void feedPaper(int lines) throws IOException {
        out.write(new byte[]{0x1B, 0x4A, (byte) lines});
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() {
    }
}
