// Stand-in for the vendor's printer SDK (Zebra), a device SDK no registry serves.
package com.zebra.sdk.comm;

public interface Connection {

    void open() throws ConnectionException;

    void close() throws ConnectionException;

    boolean isConnected();
}
