// Stand-in for the vendor's printer SDK (Zebra), a device SDK no registry serves.
package com.zebra.sdk.printer;

public class ZebraPrinterLanguageUnknownException extends Exception {

    public ZebraPrinterLanguageUnknownException(String message) {
        super(message);
    }
}
