// Stand-in for the vendor's printer SDK (Zebra), a device SDK no registry serves.
// The stand-in printer keeps the settings it is given.
package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.util.HashMap;
import java.util.Map;

public class SGD {

    private static final Map<String, String> settings = new HashMap<>();

    public static void SET(String name, String value, Connection connection) throws ConnectionException {
        if (!connection.isConnected()) throw new ConnectionException("Connection is not open");
        settings.put(name, value);
    }

    public static String GET(String name, Connection connection) throws ConnectionException {
        if (!connection.isConnected()) throw new ConnectionException("Connection is not open");
        return settings.containsKey(name) ? settings.get(name) : "";
    }
}
