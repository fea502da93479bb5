// Stand-in for the vendor's printer SDK (Zebra), a device SDK no registry serves.
// It "connects" to the paired address it is given.
package com.zebra.sdk.comm;

import android.bluetooth.BluetoothAdapter;

public class BluetoothConnection implements Connection {

    private final String address;
    private boolean connected;

    public BluetoothConnection(String address) {
        this.address = address;
    }

    @Override
    public void open() throws ConnectionException {
        if (!BluetoothAdapter.checkBluetoothAddress(address))
            throw new ConnectionException("Could not connect to device: " + address);
        connected = true;
    }

    @Override
    public void close() throws ConnectionException {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }
}
