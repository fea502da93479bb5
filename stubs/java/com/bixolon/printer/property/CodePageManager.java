// Stand-in for the vendor's printer SDK (Bixolon), a device SDK no registry serves.
package com.bixolon.printer.property;

import java.util.Locale;

public class CodePageManager {

    // The stand-in printer takes text in the platform charset whatever the code page.
    public static byte[] getBytes(String text, Locale locale, int codePage) {
        return text.getBytes();
    }
}
