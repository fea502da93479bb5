// Stand-in for the vendor's printer SDK (Bixolon), a device SDK no registry serves.
package com.bixolon.printer.utility;

public class Utility {

    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02X ", b));
        return sb.toString().trim();
    }
}
