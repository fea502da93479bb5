// Stand-in for the vendor's printer SDK (Xprinter), a device SDK no registry serves.
// It "connects" to the paired address it is given and keeps the bytes of the last write.
package net.posprinter.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class PosprinterService extends Service {

    /** The bytes of the last write to the printer. */
    public static byte[] lastPrinted;

    private final MyBinder binder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class MyBinder extends Binder implements IMyBinder {

        private String address;

        @Override
        public void connectBtPort(String address, UiExecute execute) {
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                execute.onfailed();
                return;
            }
            this.address = address;
            execute.onsucess();
        }

        @Override
        public void writeDataByYouself(UiExecute execute, ProcessData data) {
            List<byte[]> list = data.processDataBeforeSend();
            if (address == null || list == null) {
                execute.onfailed();
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] bytes : list) out.write(bytes, 0, bytes.length);
            lastPrinted = out.toByteArray();
            execute.onsucess();
        }
    }
}
