/*
 * Connects one device through the shared base class with mTTYUSBHandler and turns the base's
 * messages into events. A successful openService registers the handler and read queue and takes a
 * device ID, 120 unless the caller passes one. The handler sets isConnected from 1000 and 1002
 * reports, puts StatusUpdateEvent and DataEvent objects on the static eventQueue, and on the first
 * 1002 report with a device ID starts the pool's two runnables. The pool and queues are static, so
 * all instances of this class share them. MPosControllerTTYUSBCallbacks delivers events to the
 * per-instance listener Vectors.
 */
package com.bixolon.mpos;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.DataListener;
import com.bixolon.mpos.event.DirectIOEvent;
import com.bixolon.mpos.event.DirectIOListener;
import com.bixolon.mpos.event.ErrorEvent;
import com.bixolon.mpos.event.ErrorListener;
import com.bixolon.mpos.event.EventCallbacks;
import com.bixolon.mpos.event.MPosEvent;
import com.bixolon.mpos.event.OutputCompleteEvent;
import com.bixolon.mpos.event.OutputCompleteListener;
import com.bixolon.mpos.event.StatusUpdateEvent;
import com.bixolon.mpos.event.StatusUpdateListener;
import com.bixolon.mpos.service.PrintJob;
import com.bixolon.mpos.services.runnable.EventRunnable;
import com.bixolon.mpos.services.runnable.InputRunnable;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MPosControllerTTYUSB extends MPosControllerDevices {

	private static final String TAG = "MPosControllerTTYUSB";

	public long nRet = 0L;
	public int mDevID = 0;
	public boolean isConnected = false;
	private int timeout = 0;

	CountDownTimer mCountDownTimer = null;

	private EventCallbacks eventCallbacks;
	/**
	 * Unbounded and static, so put never blocks for space and all instances of this class feed one
	 * queue, which shutdownThreadPool empties.
	 */
	public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();
	protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();
	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();

	protected static final int MAXIMUN_POOL_SIZE = 4;
	/**
	 * Stays null until executeRunnbles first needs it and again after shutdownThreadPool; that
	 * null state decides whether the runnables are submitted.
	 */
	private static ThreadPoolExecutor threadPoolExecutor;

	protected Vector dataListeners;
	protected Vector directIOListeners;
	protected Vector errorListeners;
	protected Vector outputCompleteListeners;
	protected Vector statusUpdateListeners;

	public MPosControllerTTYUSB() {
		dataListeners = new Vector();
		directIOListeners = new Vector();
		errorListeners = new Vector();
		outputCompleteListeners = new Vector();
		statusUpdateListeners = new Vector();
	}

	public long selectInterface(int type, String address) {
		return super.selectInterface(type, address);
	}

	public int getCurrentDeviceID() {
		return this.mDevID;
	}

	public long openService(Context context) {
		// Result order: 1 if already connected, 1000 if the base throws, the base's own nonzero
		// code, or else what checkInvalidHandler returns.
		nRet = 0L;
		if (isConnected) {
			nRet = 1L;
		} else {
			try {
				nRet = super.openService(context, this.mTTYUSBHandler);
			} catch (Exception e) {
				return 1000L;
			}

			if (nRet != 0L) {
				return nRet;
			}
			// Registering the read queue before the ID check means it is ready by the time
			// checkInvalidHandler runs.
			mServiceManager.setReaderQueue(readQueue);
			// This overload always takes device ID 120; the next one uses the caller's deviceId
			// instead.
			mDevID = 120;

			nRet = mConnectivityHandler.checkInvalidHandler(mDevID,
					mInterfaceType, mAddress, mTTYUSBHandler);
		}

		return nRet;
	}

	public long openService(int deviceId, Context context) {
		nRet = 0L;

		if (isConnected) {
			nRet = 1L;
		} else {

			try {
				nRet = super.openService(context, this.mTTYUSBHandler);
			} catch (Exception e) {
				return 1000L;
			}

			if (nRet != 0L) {
				return nRet;
			}

			mServiceManager.setReaderQueue(readQueue);
			mDevID = deviceId;
			nRet = mConnectivityHandler.checkInvalidHandler(mDevID,
					mInterfaceType, mAddress, mTTYUSBHandler);
		}

		return nRet;
	}

	public long setTimeout(int timeout) {
		super.setTimeout(timeout);
		return 0L;
	}

	public long closeService(int timeout) {


		// Unlike a close that first changes read mode, this one clears the flag straight away;
		// timeout only reaches super.closeService.
		this.isConnected = false;

		if (mConnectivityManager != null) {

			// Removes this device from the connected list; the shared link is disconnected only if
			// no device is left in the list.
			mConnectivityManager.setConnectedList(0, mDevID);

			int cnt = mConnectivityManager.getConnectedListCnt();

			if (cnt == 0) {

				mConnectivityManager.disconnect(mTTYUSBHandler);
			}

			// Clears the per-device interface, address, handler and ID entries keyed by mDevID;
			// the field keeps its value until the next openService.
			mConnectivityHandler.setInterface(0, mDevID);
			mConnectivityHandler.setInterfaceAddress(null, mDevID);
			mConnectivityHandler.setHandler(null, mDevID);
			mConnectivityManager.setDeviceID(0, mDevID);

		}

		super.closeService(timeout);

		return 0L;
	}

	public boolean isOpen() {
		return isConnected;
	}

	public long getDeviceId() {
		return mDevID;
	}

	public long getResult() {
		return 0L;
	}

	public long directIO(byte[] lpData) {
		long nRet = 0L;
		// Without a connection the base is not called and 1006 is returned.
		if (isConnected == true) {
			this.setCurrentDeviceID(mDevID);
			nRet = super.directIO(lpData);
	
		}else{
			nRet = 1006L;
		}

		return nRet;
	}

	@Override
	public long selectForceConvertHIDInputDeviceTo(int inputType) {
		return 0L;
	}

	@Override
	public long setReadMode(int mode) {
		this.setCurrentDeviceID(mDevID);
		return super.setReadMode(mode);
	}

	@Override
	public long getTransaction() {
		return super.getTransaction();
	}

	@Override
	public long setTransaction(int mode) {
		return super.setTransaction(mode);
	}

	/**
	 * Created during construction, so its messages run on that thread's Looper; returning false
	 * lets Handler call its own handleMessage too.
	 */
	private final Handler mTTYUSBHandler  = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {

			Log.d(TAG, "mTTYUSBHandler.handleMessage(" + msg + ")");

			switch (msg.what) {
			case 1: {
				// Checking isConnected first makes the 2000 event go out once per connection;
				// further 1000 reports do nothing until the next 1002.
				if (msg.arg1 == 1000 && isConnected) {
					isConnected = false;
					try {
						eventQueue.put(new StatusUpdateEvent(
								MPosControllerTTYUSB.this,
								2000));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (msg.arg1 == 1002) {
					  
					// A 1002 with no device ID closes the service and re-sends a 1000 report to
					// this handler, handled after this message finishes.
					if (mDevID == 0) {
						closeService(0);
						mTTYUSBHandler.obtainMessage(
								1,
								1000,
								0).sendToTarget();
					} else {
						// Tasks are submitted before the 2001 event is queued so EventRunnable can
						// take it. The first 1002 report with a device ID adds two tasks.
						executeRunnbles();
						isConnected = true;

						try {
							eventQueue.put(new StatusUpdateEvent(
									MPosControllerTTYUSB.this,
									2001));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						// Read mode 1 is requested only after the flag is set and the status event
						// is queued.
						MPosControllerTTYUSB.this.setReadMode(1);
					}
				}
			}
				break;
			case 2: {
				// msg.obj must be a byte array for what 2; an interrupted put prints the trace and
				// loses this data.
				byte[] data = (byte[]) msg.obj;

				try {
					eventQueue.put(new DataEvent(
							MPosControllerTTYUSB.this, data));

				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
				break;
			default:

				break;
			}
			return false;
		}
	});

	public void executeRunnbles() {

		// Callbacks are made even when the pool exists already, so getEventCallbacks is non-null
		// after any connect report.
		if (eventCallbacks == null) {
			eventCallbacks = createEventCallbacks();
		}

		// Once per pool: those runnables take from the static queues for every later connect.
		if (threadPoolExecutor != null)
			return;
		getThreadPoolExecutor().execute(
				new InputRunnable(inputQueue, printQueue));
		getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
	}

	/**
	 * Four fixed core threads, zero keep-alive, queued in the shared unbounded workQueue when all
	 * four are busy.
	 */
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (threadPoolExecutor == null) {
			if (this instanceof MPosControllerTTYUSB) {

				threadPoolExecutor = new ThreadPoolExecutor(
						MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0L, TimeUnit.MILLISECONDS,
						workQueue);
			}

		}
		return threadPoolExecutor;
	}

	protected void shutdownThreadPool() {
		if (threadPoolExecutor != null) {
			// Interrupts running tasks, then waits in 100 ms slices while timeout is 0 until all
			// threads end.
			threadPoolExecutor.shutdownNow();
			try {
				while (!threadPoolExecutor.awaitTermination(
						timeout > 0 ? timeout : 100, TimeUnit.MILLISECONDS)) {
				}
			} catch (InterruptedException e) {
			} finally {
				// Reset even if the wait is interrupted, so a later executeRunnbles creates a
				// fresh pool and resubmits both tasks.
				threadPoolExecutor = null;
			}
		}
		// Events and unstarted tasks still queued are thrown away.
		eventQueue.clear();
		workQueue.clear();
	}

	public EventCallbacks getEventCallbacks() {
		return this.eventCallbacks;
	}

	protected EventCallbacks createEventCallbacks() {
		return new MPosControllerTTYUSBCallbacks();
	}

	public void addDataListener(DataListener l) {
		synchronized (dataListeners) {
			dataListeners.addElement(l);
		}
	}

	public void removeDataListener(DataListener l) {
		synchronized (dataListeners) {
			dataListeners.removeElement(l);
		}
	}

	public void addDirectIOListener(DirectIOListener l) {
		synchronized (directIOListeners) {
			directIOListeners.addElement(l);
		}
	}

	public void removeDirectIOListener(DirectIOListener l) {
		synchronized (directIOListeners) {
			directIOListeners.removeElement(l);
		}
	}

	public void addStatusUpdateListener(StatusUpdateListener l) {
		synchronized (statusUpdateListeners) {
			statusUpdateListeners.addElement(l);
		}
	}

	public void removeStatusUpdateListener(StatusUpdateListener l) {
		synchronized (statusUpdateListeners) {
			statusUpdateListeners.removeElement(l);
		}
	}

	protected class MPosControllerTTYUSBCallbacks implements EventCallbacks {

		public MPosControllerDevices getEventSource() {
			return MPosControllerTTYUSB.this;
		}

		/**
		 * Each listener is called in index order on the caller's thread with the Vector locked, so
		 * concurrent add or remove waits for the loop to finish.
		 */
		public void fireDataEvent(DataEvent e) {

			synchronized (dataListeners) {
				for (int x = 0; x < dataListeners.size(); x++) {
					((DataListener) dataListeners.elementAt(x)).dataOccurred(e);
				}
			}
		}

		public void fireDirectIOEvent(DirectIOEvent e) {
			synchronized (directIOListeners) {
				for (int x = 0; x < directIOListeners.size(); x++) {
					((DirectIOListener) directIOListeners.elementAt(x))
							.directIOOccurred(e);
				}
			}
		}

		public void fireErrorEvent(ErrorEvent e) {
			synchronized (errorListeners) {
				for (int x = 0; x < errorListeners.size(); x++) {
					((ErrorListener) errorListeners.elementAt(x))
							.errorOccurred(e);
				}
			}
		}

		public void fireOutputCompleteEvent(OutputCompleteEvent e) {
			synchronized (outputCompleteListeners) {
				for (int x = 0; x < outputCompleteListeners.size(); x++) {
					((OutputCompleteListener) outputCompleteListeners
							.elementAt(x)).outputCompleteOccurred(e);
				}
			}
		}

		public void fireStatusUpdateEvent(StatusUpdateEvent e) {
			synchronized (statusUpdateListeners) {
				for (int x = 0; x < statusUpdateListeners.size(); x++) {
					((StatusUpdateListener) statusUpdateListeners
							.elementAt(x)).statusUpdateOccurred(e);
				}
			}
		}

	}
}
