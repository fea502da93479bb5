// Stand-in for the vendor's printer SDK (Zebra), a device SDK no registry serves.
// Its printer keeps the last image it is sent.
package com.zebra.sdk.printer;

import android.graphics.Bitmap;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;

public class ZebraPrinterFactory {

    /** The last image a printer was sent. */
    public static Bitmap lastPrinted;

    public static ZebraPrinter getInstance(Connection connection)
            throws ConnectionException, ZebraPrinterLanguageUnknownException {
        if (!connection.isConnected()) throw new ConnectionException("Connection is not open");
        // Unlike Zebra's SDK, this stub asks the printer nothing about its language, so the
        // language exception never arises.
        return new LinkOsPrinter(connection);
    }

    public static ZebraPrinterLinkOs createLinkOsPrinter(ZebraPrinter printer) {
        return printer instanceof ZebraPrinterLinkOs ? (ZebraPrinterLinkOs) printer : null;
    }

    private static class LinkOsPrinter implements ZebraPrinterLinkOs {

        private final Connection connection;

        LinkOsPrinter(Connection connection) {
            this.connection = connection;
        }

        @Override
        public PrinterStatus getCurrentStatus() throws ConnectionException {
            if (!connection.isConnected()) throw new ConnectionException("Connection is not open");
            PrinterStatus status = new PrinterStatus() {
            };
            // Always ready, unlike Zebra's SDK, which reads these flags from the printer.
            status.isReadyToPrint = true;
            return status;
        }

        @Override
        public void printImage(ZebraImageAndroid image, int x, int y, int width, int height, boolean insideFormat)
                throws ConnectionException {
            if (!connection.isConnected()) throw new ConnectionException("Connection is not open");
            lastPrinted = image.getBitmap();
        }
    }
}
