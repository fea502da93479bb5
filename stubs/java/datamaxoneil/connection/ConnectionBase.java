// Stand-in for the vendor's printer SDK (Datamax-O'Neil), a device SDK no registry serves.
package datamaxoneil.connection;

import java.io.IOException;

public abstract class ConnectionBase {

    public abstract boolean getIsOpen();

    public abstract boolean open();

    public void write(byte[] data) throws IOException {
        write(data, 0, data.length);
    }

    public abstract void write(byte[] data, int offset, int length) throws IOException;

    public abstract void close();
}
