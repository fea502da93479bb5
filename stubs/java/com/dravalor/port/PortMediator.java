// Stand-in for the vendor's printer SDK (Dravalor), a device SDK no registry serves.
// The streams of the connected port: the stand-in printer sends no replies and keeps what it is sent.
package com.dravalor.port;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PortMediator {

    private static final PortMediator instance = new PortMediator();

    private final InputStream is = new ByteArrayInputStream(new byte[0]);
    private final ByteArrayOutputStream os = new ByteArrayOutputStream();

    public static PortMediator getInstance() {
        return instance;
    }

    public InputStream getIs() {
        return is;
    }

    public ByteArrayOutputStream getOs() {
        return os;
    }
}
