// Stand-in for the printer vendor's code (the EXCON printer's Bluetooth service), a device SDK no registry serves.
// It "connects" to the paired address it is given and keeps the last image it is sent.
package com.soltenix.ameendistribution.printing;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

public class BlueToothService {

    /** The last image sent to print. */
    public static Bitmap lastPrinted;

    private int state; // 3 = connected
    private boolean open;

    public BlueToothService(Context context, Handler handler) {
    }

    public int getState() {
        return state;
    }

    public void ConnectToDevice(String address) {
        if (BluetoothAdapter.checkBluetoothAddress(address)) state = 3;
    }

    public boolean IsOpen() {
        return open;
    }

    public void OpenDevice() {
        open = true;
    }

    public void PrintImage(Bitmap bitmap, int timeout) {
        if (state == 3) lastPrinted = bitmap;
    }

    public void DisConnected() {
        state = 0;
        open = false;
    }
}
