// Stand-in for the vendor's printer SDK (Dravalor), a device SDK no registry serves.
// Sends the queued requests to the port until interrupted.
package com.dravalor.request.android;

import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortMediator;

public class RequestHandler implements Runnable {

    @Override
    public void run() {
        try {
            while (true) {
                byte[] request = RequestQueue.getInstance().getRequest();
                PortMediator.getInstance().getOs().write(request, 0, request.length);
            }
        } catch (InterruptedException e) {
            // disconnected
        }
    }
}
