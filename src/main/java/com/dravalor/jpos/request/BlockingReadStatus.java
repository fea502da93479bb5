/*
 * Reads one status reply from the shared port input stream within a time limit. readData starts a
 * ReadStatusThread, which waits until bytes are available and keeps a single read of up to 259
 * bytes. The caller waits for that thread or the timeout, then interrupts and joins it, and copies
 * the kept bytes into the caller's buffer. When no bytes were kept, it queues a fixed three-byte
 * request on the RequestQueue singleton and returns -1. The stream is fetched once, in the
 * constructor.
 */
package com.dravalor.jpos.request;

import android.util.Log;

import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;

public class BlockingReadStatus {
	private final InputStream inputStream;
	/**
	 * Milliseconds, counted from the start of readData, so the first 400 ms sleep is included.
	 */
	private int timeOut;
	
	private RequestQueue queue;
	
	public BlockingReadStatus(){
		this(4000);
	}
	
	public BlockingReadStatus(int t){
		timeOut = t;
		queue = RequestQueue.getInstance();
		inputStream = PortMediator.getInstance().getIs();
	}
	
	public int readData(byte[] buf) throws InterruptedException {
		int len = -1;
		// Start thread
		ReadStatusThread r = new ReadStatusThread();
		Thread rt = new Thread(r);
		rt.start();

		long startT = System.currentTimeMillis();
		// wait for the reader thread until the timeout elapses
		Thread.sleep(400);
		// Polls every 100 ms, so the wait can run up to about 100 ms past timeOut.
		while (rt.isAlive() && (System.currentTimeMillis() - startT) <= timeOut)
			Thread.sleep(100);
		rt.interrupt();
		rt.join();
		
		// If the timeout passed, the reader thread is interrupted while it waits for data, so it
		// does not take a later reply from the stream.
		byte[] b = r.getBuffer();
		// Null when the thread was interrupted before data came, read returned nothing, or an
		// IOException was logged.
		if (b == null) {// If cannot read
			queue.addRequest(new byte[] { 0x10, 0x04, 0x01 });
			Thread.sleep(100);
			len = -1;
		} else {
			// Truncates to the caller's buffer, for example a 30-byte reply into a 10-byte buf
			// copies 10 bytes and returns 10.
			if (b.length > buf.length) {
				System.arraycopy(b, 0, buf, 0, buf.length);
				len = buf.length;
			} else {
				System.arraycopy(b, 0, buf, 0, b.length);
				len = b.length;
			}
		}

		return len;
	}
	
	class ReadStatusThread implements Runnable {
		private static final String TAG = "WiFiPortConnection RThread";
		private byte[] readData;

		public ReadStatusThread() {

		}

		@Override
		public void run() {
			byte[] mb = new byte[259];
			int r = 0;

			try {
				Thread.sleep(100);
				while (inputStream.available() <= 0)
					Thread.sleep(10);
				r = inputStream.read(mb, 0, mb.length);
				if (r > 0) {
					setBuffer(mb, 0, r);
				}
			} catch (IOException ex) {
				Log.e(TAG, "run() : " + ex.getMessage());
			} catch (InterruptedException e) {
				Log.e(TAG, "run() : " + e.getMessage());
			}
		}

		/**
		 * Synchronized because the reader thread writes readData and the caller thread reads it.
		 */
		public synchronized byte[] getBuffer() {
			return readData;
		}

		public synchronized void setBuffer(byte[] b, int offset, int size) {
			readData = new byte[size - offset];
			System.arraycopy(b, offset, readData, 0, size);
		}

	}
}
