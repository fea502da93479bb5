// Stand-in for the vendor's printer SDK (Honeywell), a device SDK no registry serves.
package com.honeywell.mobility.print;

public class LinePrinterException extends Exception {

    public LinePrinterException(String message) {
        super(message);
    }
}
