// Stand-in for the vendor's printer SDK (GPrinter), a device SDK no registry serves.
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Vector;

/**
 * Appends bytes to one growing Vector that getCommand returns as is; the raster rows follow an
 * eight-byte header giving bytes per row and height, each low byte first.
 */
public class EscCommand {

    private final Vector<Byte> command = new Vector<>();

    // GS v 0: a 1-bit raster of the image scaled to width, MSB first.
    public void addRastBitImage(Bitmap bitmap, int width, int mode) {
        int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        int rowBytes = (width + 7) / 8;
        byte[] header = {0x1D, 0x76, 0x30, (byte) mode, (byte) rowBytes, (byte) (rowBytes >> 8),
                (byte) height, (byte) (height >> 8)};
        for (byte b : header) command.add(b);
        for (int y = 0; y < height; y++) {
            for (int i = 0; i < rowBytes; i++) {
                int b = 0;
                for (int x = i * 8; x < i * 8 + 8 && x < width; x++) {
                    int c = pixels[y * width + x];
                    if (Color.alpha(c) > 127 && (Color.red(c) + Color.green(c) + Color.blue(c)) / 3 < 128)
                        b |= 0x80 >> (x % 8);
                }
                command.add((byte) b);
            }
        }
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
