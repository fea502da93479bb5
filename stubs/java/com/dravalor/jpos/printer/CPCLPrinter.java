// Stand-in for the vendor's printer SDK (Dravalor), a device SDK no registry serves.
package com.dravalor.jpos.printer;

public class CPCLPrinter {
}
