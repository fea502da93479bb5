/*
 * Queues ESCPOS command requests on the RequestQueue singleton for subclasses, and provides
 * MSRReaderTask, a background loop that gathers port bytes into blocks. A TimeChecker starts on
 * the first bytes of a block and, 2000 ms later, marks the block done and queues a status check.
 * The next read that returns then ends the block, which is handed to the subclass's
 * sendRecvMSRData. The loop repeats until exitForce is seen after a block, or until the stream
 * reports its end.
 */
package com.dravalor.request.android;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.dravalor.jpos.command.ESCPOS;
import com.dravalor.jpos.request.BlockingReadStatus;
import com.dravalor.jpos.request.RequestQueue;
import com.dravalor.port.PortMediator;

import java.io.IOException;
import java.io.InputStream;

public abstract class BaseMSR {

	protected ESCPOS escpos;
	protected RequestQueue requestQueue;
	protected Handler handler;
	
	public BaseMSR(){
		escpos = new ESCPOS();
		requestQueue = RequestQueue.getInstance();
	}
	
	protected abstract void sendRecvMSRData(byte[] data, int length);
	
	/**
	 * Uses BlockingReadStatus with its default 4000 ms timeout and returns its length or -1.
	 */
	protected int readByteData(byte[] recvData) throws IOException, InterruptedException{
		BlockingReadStatus br = new BlockingReadStatus();
		return br.readData(recvData);
	}
	
	public void setHandler(Handler hnd){
		handler = hnd;
	}
	
	public Handler getHandler(){
		return handler;
	}
	
	protected void sendMSRInit(){
		requestQueue.addRequest(escpos.msrdataRequest(), false);
	}
	
	protected void sendMSRMode(int select){
		requestQueue.addRequest(escpos.FS_M(select), false);
	}

	protected void sendMSRStatusCheck(){
		requestQueue.addRequest(escpos.DLE_EOT(5), false);
	}
	
	protected void sendMSRtoNormalMode(){
		requestQueue.addRequest(escpos.DLE_EOT(7), false);
	}
	
	protected void sendPrinterStatus(){
		requestQueue.addRequest(escpos.DLE_EOT(1), false);
	}
	
	class MSRReaderTask extends AsyncTask<Void, Void, Void> {
		private final String TAG = "MSRReadBack";
		private volatile boolean exitRead = false;
		private volatile boolean exitForce = false;
		private Thread tThread;
		/**
		 * Size of the array that each block is collected into.
		 */
		private int bufSize = 384;

		public MSRReaderTask(int bufSize){
			this.bufSize = bufSize;
		}
		
		public MSRReaderTask(){
		}
		

		public void setExitForce(boolean force) {
			exitForce = force;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try{
			while(true){
				// Cleared before each block so that only this block's TimeChecker can end it.
				exitRead= false;
				byte[] data = new byte[bufSize];
				//Read MSR data
				int len = readWaitBlock(data);
				// exitRead is false here only when readWaitBlock stopped for exitForce, so a
				// forced stop delivers no data.
				if(exitRead == true){
					sendRecvMSRData(data, len);
					Log.d(TAG, "exitRead");
				}
				if(exitForce){
					break;
				}
			}
			}catch(IOException e){
				Log.e(TAG, "doInBackground() "+e.getMessage());
			}

			return null;
		}

		protected int readWaitBlock(byte[] d) throws IOException {
			int sum = 0;
			byte[] readData;
			InputStream is = PortMediator.getInstance().getIs();
			boolean isFirst = true;
			while(true){
				readData = new byte[256];
				int r = is.read(readData);
				// A negative count means end of stream, and the thrown IOException ends
				// doInBackground.
				if(r < 0){
					throw new IOException("Port stream closed");
				}
				if(exitRead == true || exitForce == true){
					break;
				}
				
				if(r > 0){
					// Start the timeout checker on the first received data
					if (isFirst == true) {
						// Starts a new checker only when none is still running, so two timers
						// never race on exitRead.
						if (tThread == null || tThread.isAlive() == false) {
							tThread = new Thread(new TimeChecker());
							tThread.start();
						}
						isFirst = false;
					}
					// A chunk that would reach or pass the array's length is skipped whole, for
					// example sum 300 and r 100 with length 384 stores nothing.
					if ((sum + r) < d.length) {
						System.arraycopy(readData, 0, d, sum, r);
						sum += r;
					}
				}
				Log.d(TAG, "readWaitBlock() reads "+r);
			}
			Log.d(TAG, "readWaitBlock() All reads "+sum);
			
			return sum;
		}
		
		class TimeChecker implements Runnable{
			final String TAG = "TimeChecker";
			
			long startTime;

			public TimeChecker(){
				startTime = System.currentTimeMillis();
			}
			
			@Override
			public void run() {
				boolean run = true;
				while(run){
					try{
					// Counts 2000 ms from the first data of the block, not from the latest bytes,
					// checking every 25 ms.
					if(System.currentTimeMillis() - startTime > 2000){
						exitRead = true;
						run = false;
						sendMSRStatusCheck();
					}
					Thread.sleep(25);
					}catch(Exception e){
						Log.e(TAG, "run() :"+e.getMessage());
						break;
					}
				}
				
			}
		
		}
	}
}
