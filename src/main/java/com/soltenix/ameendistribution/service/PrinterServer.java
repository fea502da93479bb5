package com.soltenix.ameendistribution.service;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Network printer server; PrintDatecs_DPP_350 only closes it.
 */
public class PrinterServer {
    private ServerSocket mServerSocket;

    public void close() throws IOException {
        if (mServerSocket != null) {
            mServerSocket.close();
        }
    }
}
