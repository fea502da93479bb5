// Stand-in for the vendor's printer SDK (GPrinter), a device SDK no registry serves.
// It "connects" to the paired address given to openPort and keeps the bytes of the last command.
package com.gprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.gprinter.aidl.GpService;

public class GpPrintService extends Service {

    /** The bytes of the last command sent to the printer. */
    public static byte[] lastPrinted;

    private final GpService.Stub binder = new GpService.Stub() {

        private String address;

        @Override
        public int openPort(int printerId, int portType, String address, int port) {
            if (!BluetoothAdapter.checkBluetoothAddress(address)) return -1;
            this.address = address;
            return 0;
        }

        @Override
        public int sendEscCommand(int printerId, String base64) {
            if (address == null) return -1;
            lastPrinted = Base64.decode(base64, Base64.DEFAULT);
            return 0;
        }

        @Override
        public void closePort(int printerId) {
            address = null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
