// Stand-in for the vendor's printer SDK (Xprinter), a device SDK no registry serves.
package net.posprinter.posprinterface;

public interface IMyBinder {

    void connectBtPort(String address, UiExecute execute);

    void writeDataByYouself(UiExecute execute, ProcessData data);
}
