package com.bixolon.printer.print;

import android.util.Log;

import com.bixolon.printer.BixolonPrinter;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Run-length compression of raster image data for the printer.
 */
public class RunLengthEncoding {
    /**
     * Bands are written in order: a header, the compressed rows, then a trailer. The first band
     * covers HEIGHT_OFFSET rows and every later band covers 300 rows.
     */
    private static final String TAG = RunLengthEncoding.class.getSimpleName();

    /** Header written before each compressed band */
    private static final byte[] RLE_COMMAND1 = { 0x08, 0x43, 0x52, 0x00, 0x00,
            0x00, 0x00, 0x00 };
    /** Rows in the first band */
    private static int HEIGHT_OFFSET = 100;
    /**
     * Fixed size of the output buffer. If all bands together need more bytes, ByteBuffer.put
     * throws BufferOverflowException.
     */
    private static int CAPACITY = 172032;
    /** Trailer written after each compressed band */
    private static final byte[] RLE_COMMAND3 = { 0x08, 0x43, 0x52, (byte) 0xFF, 0x00 };

    /**
     * Returns the banded run-length stream for a 1-bit image x dots wide and y rows high. data
     * must hold at least widthPerLine * y bytes.
     */
    public static byte[] encode(byte[] data, int x, int y) {
        byte[] result = null;
        ByteBuffer b = ByteBuffer.allocate(CAPACITY);
        // Bytes per row, rounded up to whole bytes. For example, x = 570 gives 72 bytes, so 576
        // dots are sent.
        int widthPerLine = x % 8 == 0 ? x / 8 : (x / 8) + 1;

        int check = HEIGHT_OFFSET;
        boolean isFirstLine = true;
        int idx = 0;
        int rowMax = 0;
        // For y = 750 the bands are 100, 300, 300 and 50 rows. The last band sets y to 0, and
        // subtracting check then ends the loop.
        while (y > 0) {
            if (y > check) {
                b.put(RLE_COMMAND1);

                b.put((byte) ((widthPerLine * 8) % 256)); // low byte of dots
                // in x
                b.put((byte) ((widthPerLine * 8) / 256)); // high byte of
                // dots in x
                b.put((byte) (check % 256)); // low byte of dots in y
                b.put((byte) (check / 256)); // high byte of dots in y

                // rowMax is the byte offset where the current band ends, so no run can reach into
                // the next band.
                rowMax += (check * widthPerLine);

                if(BixolonPrinter.D) Log.d(TAG, "compress("+data+", "+b.position()+", "+(check * widthPerLine)+", "+idx+", "+rowMax+")");
                idx += compress(data, b, (check * widthPerLine), idx, rowMax);

            } else {
                b.put(RLE_COMMAND1);

                b.put((byte) ((widthPerLine * 8) % 256)); // low byte of dots
                // in x
                b.put((byte) ((widthPerLine * 8) / 256)); // high byte of
                // dots in x
                b.put((byte) (y % 256)); // low byte of dots in y
                b.put((byte) (y / 256)); // high byte of dots in y

                rowMax += (y * widthPerLine);
                idx += compress(data, b, (y * widthPerLine), idx, rowMax);
                y = 0;
            }
            b.put(RLE_COMMAND3);
            y -= check;

            if (isFirstLine) {
                isFirstLine = false;
                check = 300; // later bands are taller
            }
        }

        result = Arrays.copyOfRange(b.array(), 0, b.position());
        if(BixolonPrinter.D) Log.i(TAG, "New array lenght: " + result.length);
        return result;
    }

    /**
     * Zero and 0xFF bytes become a value/count pair. Every other byte is copied as it is. The
     * result is always max, because no run goes past rowMax.
     */
    private static int compress(byte[] data, ByteBuffer b, int max, int idx,
                                int rowMax) {
        int count = 0;
        int i = 0;

        for (i = 0; i < max; i++) {
            if (data[idx + i] == 0) {
                count = getCodeCount(data, (byte) 0, idx + i, rowMax);
                b.put((byte) 0);
                b.put((byte) count);
                // Skips the rest of the run. The loop's own i++ covers its first byte.
                i += (count - 1);
            } else if ((0x00FF & (int) data[idx + i]) == 0xFF) {
                count = getCodeCount(data, (byte) 0xFF, idx + i, rowMax);
                b.put((byte) 0xFF);
                b.put((byte) count);
                i += (count - 1);
            } else {
                b.put(data[idx + i]);
            }
        }

        return i;
    }

    /**
     * Counts equal bytes from idx up to, but not past, rowMax.
     */
    private static int getCodeCount(byte[] data, byte value, int idx,
                                    int rowMax) {
        int c = 0;
        while (idx < rowMax) {
            if (value == data[idx]) {
                c++;
                // The count is written into one byte, so a run stops at 255 and any longer run is
                // split into several pairs.
                if (c == 0xFF) {
                    break;
                }
            } else {
                break;
            }

            idx++;
        }

        return c;
    }
}
