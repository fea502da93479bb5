// Stand-in for the vendor's printer SDK (Dravalor), a device SDK no registry serves.
package com.dravalor.jpos.request;

import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {

    private static final RequestQueue instance = new RequestQueue();

    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();

    public static RequestQueue getInstance() {
        return instance;
    }

    public void addRequest(byte[] data) {
        queue.add(data);
    }

    public void addRequest(byte[] data, boolean wait) {
        addRequest(data);
    }

    public byte[] getRequest() throws InterruptedException {
        return queue.take();
    }
}
