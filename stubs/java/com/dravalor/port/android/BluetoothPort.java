// Stand-in for the vendor's printer SDK (Dravalor), a device SDK no registry serves.
// It "connects" to the paired device it is given.
package com.dravalor.port.android;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;

public class BluetoothPort {

    private static final BluetoothPort instance = new BluetoothPort();

    private String address;

    public static BluetoothPort getInstance() {
        return instance;
    }

    public void connectSecure(BluetoothDevice device) throws IOException {
        if (device == null || !BluetoothAdapter.checkBluetoothAddress(device.getAddress()))
            throw new IOException("No device to connect to");
        address = device.getAddress();
    }

    public void disconnect() {
        address = null;
    }
}
