/*
 * Callback that receives the connected Socket when a connection is made.
 */
package com.soltenix.ameendistribution.service;

import java.net.Socket;

public interface PrinterServerListener {
    public void onConnect(Socket socket);
}
