// Stand-in for the vendor's printer SDK (Datecs), a device SDK no registry serves.
package com.datecs.api.universalreader;

import java.io.InputStream;
import java.io.OutputStream;

public class UniversalReader {

    public UniversalReader(InputStream in, OutputStream out) {
    }
}
