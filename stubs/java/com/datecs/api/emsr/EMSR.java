// Stand-in for the vendor's printer SDK (Datecs), a device SDK no registry serves.
// The stand-in reader keeps the key it is loaded with.
package com.datecs.api.emsr;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EMSR {

    public static class EMSRKeyInformation {
        public boolean tampered;
        public int version;
    }

    private byte[] key;

    public static void setDebug(boolean debug) {
    }

    public EMSR(InputStream in, OutputStream out) {
    }

    public EMSRKeyInformation getKeyInformation(int keyId) throws IOException {
        EMSRKeyInformation info = new EMSRKeyInformation();
        info.version = key == null ? 0 : 1;
        return info;
    }

    public void loadKey(byte[] keyBlock) throws IOException {
        key = keyBlock;
    }

    public void setEncryptionType(int type) throws IOException {
    }

    public void enable() throws IOException {
    }

    public void close() {
    }
}
