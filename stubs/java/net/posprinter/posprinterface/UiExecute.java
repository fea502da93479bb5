// Stand-in for the vendor's printer SDK (Xprinter), a device SDK no registry serves.
package net.posprinter.posprinterface;

public interface UiExecute {

    void onsucess();

    void onfailed();
}
