// Stand-in for the vendor's printer SDK (Bixolon), a device SDK no registry serves.
package com.bixolon.printer;

public class BixolonPrinter {

    /** Debug logging switch of the SDK. */
    public static boolean D = false;
}
