// Stand-in for the vendor's printer SDK (Dravalor), a device SDK no registry serves.
// It keeps the last image it is sent to print.
package com.dravalor.jpos.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dravalor.jpos.request.RequestQueue;

import java.io.File;

public class ESCPOSPrinter {

    /** The last image sent to print. */
    public static Bitmap lastPrinted;

    // Returns 0, or -1 when the file can't be read. "/sdcard" is the device's link to the external storage.
    public int printBitmap(String path, int alignment, int size) {
        String p = path.replaceAll("/+", "/");
        File file = new File(p);
        if (!file.exists() && p.startsWith("/sdcard/"))
            file = new File(Environment.getExternalStorageDirectory(), p.substring("/sdcard/".length()));
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) return -1;
        lastPrinted = bitmap;
        return 0;
    }

    public void lineFeed(int lines) {
        RequestQueue.getInstance().addRequest(new byte[]{0x1B, 0x64, (byte) lines});
    }
}
