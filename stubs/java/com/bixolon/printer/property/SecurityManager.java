// Stand-in for the vendor's printer SDK (Bixolon), a device SDK no registry serves.
package com.bixolon.printer.property;

public class SecurityManager {

    // The stand-in printer needs no security code before text.
    public static byte[] getSecurityCode() {
        return new byte[0];
    }
}
