// Stand-in for the vendor's printer SDK (Zebra), a device SDK no registry serves.
package com.zebra.sdk.printer;

public abstract class PrinterStatus {

    public boolean isReadyToPrint;
    public boolean isHeadOpen;
    public boolean isPaused;
    public boolean isPaperOut;
}
