// Stand-in for the vendor's printer SDK (Dravalor), a device SDK no registry serves.
package com.dravalor.jpos.command;

public class ESCPOS {

    public byte[] msrdataRequest() {
        return new byte[]{0x1C, 0x4D, 0x00};
    }

    public byte[] FS_M(int n) {
        return new byte[]{0x1C, 0x4D, (byte) n};
    }

    public byte[] DLE_EOT(int n) {
        return new byte[]{0x10, 0x04, (byte) n};
    }
}
