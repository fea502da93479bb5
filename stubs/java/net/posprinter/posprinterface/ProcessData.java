// Stand-in for the vendor's printer SDK (Xprinter), a device SDK no registry serves.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {

    List<byte[]> processDataBeforeSend();
}
