// Stand-in for the vendor's printer SDK (Bixolon), a device SDK no registry serves.
package com.bixolon.printer.print;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapManager {

    public static int getBitmapHeight(Bitmap bitmap, int width) {
        return (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
    }

    public static int bytesOfWidth(int dots) {
        return (dots + 7) / 8;
    }

    // 1-bit raster rows, MSB first, scaled to width; a dot is black when darker than saturation %.
    public static byte[] bitmap2printerData(Bitmap bitmap, int width, int saturation, int mode, boolean dither) {
        int height = getBitmapHeight(bitmap, width);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        int rowBytes = bytesOfWidth(width);
        byte[] data = new byte[rowBytes * height];
        int threshold = 255 * saturation / 100;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) > 127 && gray < threshold) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }
}
