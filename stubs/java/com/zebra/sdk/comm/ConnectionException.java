// Stand-in for the vendor's printer SDK (Zebra), a device SDK no registry serves.
package com.zebra.sdk.comm;

public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }
}
