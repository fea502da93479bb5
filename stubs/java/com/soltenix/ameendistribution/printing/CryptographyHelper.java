// Stand-in for the printer vendor's code (the Datecs reader's key helper), a device SDK no registry serves.
package com.soltenix.ameendistribution.printing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptographyHelper {

    /** The stand-in's AES data key. */
    public static final byte[] AES_DATA_KEY_BYTES = "StandInAESDataK1".getBytes();

    // Block: key type, key id, version, then the key, AES-encrypted under the key-encryption key when one is given.
    public static byte[] createKeyExchangeBlock(int keyType, int keyId, int version, byte[] key, byte[] kek)
            throws IOException {
        byte[] body = key;
        if (kek != null) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(kek, "AES"));
                body = cipher.doFinal(key);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(keyType);
        out.write(keyId);
        out.write(version);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }
}
