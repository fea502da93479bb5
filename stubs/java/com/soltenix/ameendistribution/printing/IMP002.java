// Stand-in for the printer vendor's code (the IMP002 printer wrapper), a device SDK no registry serves.
// It "connects" to the paired address it is given and keeps the last image it is sent.
package com.soltenix.ameendistribution.printing;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;

public class IMP002 {

    /** The last image sent to print. */
    public static Bitmap lastPrinted;

    private String address;

    public IMP002(Context context) {
    }

    public void openConnetcion(String address) {
        if (BluetoothAdapter.checkBluetoothAddress(address)) this.address = address;
    }

    public void printImage(Bitmap bitmap) {
        if (address == null) throw new IllegalStateException("Not connected");
        lastPrinted = bitmap;
    }
}
