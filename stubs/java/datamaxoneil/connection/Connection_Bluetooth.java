// Stand-in for the vendor's printer SDK (Datamax-O'Neil), a device SDK no registry serves.
// It "connects" to the paired address it is given and keeps the bytes written to it.
package datamaxoneil.connection;

import android.bluetooth.BluetoothAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Connection_Bluetooth extends ConnectionBase {

    /** Every byte written since the last open. */
    public static byte[] lastPrinted = new byte[0];

    private final String address;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private boolean isOpen;

    private Connection_Bluetooth(String address) {
        this.address = address;
    }

    public static Connection_Bluetooth createClient(String address) {
        return new Connection_Bluetooth(address);
    }

    @Override
    public boolean getIsOpen() {
        return isOpen;
    }

    @Override
    public boolean open() {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) return false;
        sent.reset();
        lastPrinted = new byte[0];
        isOpen = true;
        return true;
    }

    @Override
    public void write(byte[] data, int offset, int length) throws IOException {
        if (!isOpen) throw new IOException("Not connected to " + address);
        sent.write(data, offset, length);
        lastPrinted = sent.toByteArray();
    }

    @Override
    public void close() {
        isOpen = false;
    }
}
