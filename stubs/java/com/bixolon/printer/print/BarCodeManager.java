// Stand-in for the vendor's printer SDK (Bixolon), a device SDK no registry serves.
// Symbols are built as generic ESC/POS commands.
package com.bixolon.printer.print;

import java.io.ByteArrayOutputStream;

/**
 * Builds ESC/POS bytes: a 1D barcode as height, width and HRI settings followed by GS k with a
 * length byte, and each 2D symbol as a GS ( k data store followed by a GS ( k print.
 */
public class BarCodeManager {

    private static boolean overFlow;

    public static byte[] get1DBarCode(byte[] data, int symbology, int width, int height, int alignment, int textSize) {
        if (data == null || data.length == 0 || data.length > 255) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1D, 0x68, (byte) height, 0x1D, 0x77, (byte) width, 0x1D, 0x48, (byte) textSize,
                0x1D, 0x6B, (byte) symbology, (byte) data.length}, 0, 13);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    public static byte[] getPdf417(byte[] data, int width, int height) {
        return symbol(48, data);
    }

    public static byte[] getQrCode(byte[] data, int model, int size, int errorCorrection, int mask) {
        overFlow = data.length > 2953;
        return symbol(49, data);
    }

    public static boolean isOverFlow() {
        return overFlow;
    }

    public static byte[] getMaxiCode(byte[] data, int mode) {
        return symbol(50, data);
    }

    public static byte[] getDataMatrix(byte[] data, int format) {
        return symbol(54, data);
    }

    // GS ( k: store the data in the symbol area, then print it.
    private static byte[] symbol(int cn, byte[] data) {
        int len = data.length + 3;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x1D, 0x28, 0x6B, (byte) len, (byte) (len >> 8), (byte) cn, 80, 48}, 0, 8);
        out.write(data, 0, data.length);
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, (byte) cn, 81, 48}, 0, 8);
        return out.toByteArray();
    }
}
