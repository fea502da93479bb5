// Stand-in for the vendor's printer SDK (Xprinter), a device SDK no registry serves.
package net.posprinter.utils;

public class BitmapToByteData {

    public enum BmpType {
        Dithering
    }

    public enum AlignType {
        Left
    }
}
