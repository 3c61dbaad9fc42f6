/*
 * Connects one device through the shared base class and turns the base's handler messages into
 * events. openService registers mScannerHandler and the read queue with the base and gets a device
 * ID. The handler then puts StatusUpdateEvent and DataEvent objects on the static eventQueue. On
 * the first connect report, executeRunnbles starts an InputRunnable and an EventRunnable in a
 * four-thread pool; the pool and queues are static, so all instances of this class share them.
 * MPosControllerScannerCallbacks walks the per-instance listener Vectors, holding each Vector's
 * lock.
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

public class MPosControllerScanner extends MPosControllerDevices {

	private static final String TAG = "MPosControllerScanner";

	public long nRet = 0L;
	public int mDevID = 0;
	public boolean isConnected = false;
	private int timeout = 0;

	CountDownTimer mCountDownTimer = null;

	private EventCallbacks eventCallbacks;
	/**
	 * Static and unbounded, so put never waits for space, and events from every instance of this
	 * class land in one queue; shutdownThreadPool clears it.
	 */
	public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();
	protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();
	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();
	
	protected static final int MAXIMUN_POOL_SIZE = 4;
	/**
	 * Null until the first executeRunnbles after construction or after shutdownThreadPool;
	 * executeRunnbles uses this null check to submit its runnables once per pool.
	 */
	private static ThreadPoolExecutor threadPoolExecutor;

	protected Vector dataListeners;
	protected Vector directIOListeners;
	protected Vector errorListeners;
	protected Vector outputCompleteListeners;
	protected Vector statusUpdateListeners;

	public MPosControllerScanner() {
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
		// Returns 1 at once when already connected, 1000 if the base throws while opening, or the
		// base's nonzero code unchanged; otherwise it returns the result of checkInvalidHandler.
		nRet = 0L;
		if (isConnected) {
			nRet = 1L;
		} else {
			try {
				nRet = super.openService(context, this.mScannerHandler);
			} catch (Exception e) {
				 return 1000L;
			}

			if (nRet != 0L) {
				return nRet;
			}
			// The read queue is registered before the device ID is set and checked, so it is in
			// place when checkInvalidHandler runs.
			mServiceManager.setReaderQueue(readQueue);
			// This overload always uses device ID 40; the overload below takes the ID from the
			// caller.
			mDevID = 40;

			nRet = mConnectivityHandler.checkInvalidHandler(mDevID,
					mInterfaceType, mAddress, mScannerHandler);
		}

		return nRet;
	}

	public long openService(int deviceId, Context context) {
		nRet = 0L;

		if (isConnected) {
			nRet = 1L;
		} else {

			try {
				nRet = super.openService(context, this.mScannerHandler);
			} catch (Exception e) {
				 return 1000L;
			}

			if (nRet != 0L) {
				return nRet;
			}

			mServiceManager.setReaderQueue(readQueue);
			mDevID = deviceId;
			nRet = mConnectivityHandler.checkInvalidHandler(mDevID,
					mInterfaceType, mAddress, mScannerHandler);
		}

		return nRet;
	}

	public long setTimeout(int timeout) {
		super.setTimeout(timeout);
		return 0L;
	}

	/**
	 * Read mode 2 is set first, while mDevID still holds this device's ID, because setReadMode
	 * copies mDevID into the base's current device ID; timeout is passed only to
	 * super.closeService.
	 */
	public long closeService(int timeout) {


		setReadMode(2);
		this.isConnected = false;

		if (mConnectivityManager != null) {

			// Drops this device from the connected list; the shared link is disconnected only when
			// the count then reaches 0, so other open devices keep it.
			mConnectivityManager.setConnectedList(0, mDevID);

			int cnt = mConnectivityManager
					.getConnectedListCnt();

			if (cnt == 0) {

				mConnectivityManager.disconnect(mScannerHandler);
			}

			// Clears this device's interface, address, handler and ID entries; mDevID itself is
			// kept until the next openService assigns it again.
			mConnectivityHandler.setInterface(0,
					mDevID);
			mConnectivityHandler.setInterfaceAddress(null,
					mDevID);
			mConnectivityHandler.setHandler(null, mDevID);
			mConnectivityManager
					.setDeviceID(0, mDevID);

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

	/**
	 * Returns 1006 without calling the base while isConnected is false, which holds until the
	 * handler sees a 1002 report with a device ID set.
	 */
	public long directIO(byte[] lpData) {
		long nRet = 0L;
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
	 * Built in a field initializer, so it binds to the Looper of the thread that constructs this
	 * object, and every message runs there; returning false lets Handler go on to its own
	 * handleMessage.
	 */
	private final Handler mScannerHandler  = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {

			Log.d(TAG, "mScannerHandler.handleMessage(" + msg + ")");

			switch (msg.what) {
			case 1: {
				// The isConnected check makes the 2000 event fire once per connection; later 1000
				// reports are ignored until the next 1002.
				if (msg.arg1 == 1000 && isConnected) {
					isConnected = false;
					try {
						eventQueue.put(new StatusUpdateEvent(
								MPosControllerScanner.this,
								2000));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (msg.arg1 == 1002) {
					  
					// With no device ID set, the service is closed and a 1000 report is posted
					// back through this same handler, to be handled after the current message
					// returns.
					if (mDevID == 0) {
						closeService(0);
						mScannerHandler.obtainMessage(
								1,
								1000,
								0).sendToTarget();
					} else {
						// Worker tasks start before the 2001 status event is queued, so
						// EventRunnable is running to take it. Only the first such report submits
						// tasks.
						executeRunnbles();
						isConnected = true;

						try {
							eventQueue.put(new StatusUpdateEvent(
									MPosControllerScanner.this,
									2001));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						MPosControllerScanner.this.setReadMode(1);
					}
				}
			}
				break;
			case 2: {
				// For what 2, msg.obj must be a byte array or the cast throws; if put is
				// interrupted, the stack trace is printed and this data is dropped.
				byte[] data = (byte[]) msg.obj;

				try {
					eventQueue.put(new DataEvent(
							MPosControllerScanner.this, data));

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

		// Callbacks are created even when the pool already exists, so getEventCallbacks is
		// non-null after any connect report.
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
	 * Fixed pool of MAXIMUN_POOL_SIZE (4) core threads with zero keep-alive; any task beyond four
	 * waits in the unbounded static workQueue.
	 */
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (threadPoolExecutor == null) {
			if (this instanceof MPosControllerScanner) {

				threadPoolExecutor = new ThreadPoolExecutor(
						MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0L, 
						TimeUnit.MILLISECONDS, workQueue);
			}

		}
		return threadPoolExecutor;
	}

	protected void shutdownThreadPool() {
		if (threadPoolExecutor != null) {
			// shutdownNow interrupts the running tasks; with timeout at 0 the loop waits in 100 ms
			// slices until all threads have ended.
			threadPoolExecutor.shutdownNow();
			try {
				while (!threadPoolExecutor.awaitTermination(
						timeout > 0 ? timeout : 100,
						TimeUnit.MILLISECONDS)) {
				}
			} catch (InterruptedException e) {
			} finally {
				// Set to null even when the wait is interrupted, so the next executeRunnbles
				// builds a new pool and submits both runnables again.
				threadPoolExecutor = null;
			}
		}
		// Pending events and tasks not yet started are discarded, not delivered.
		eventQueue.clear();
		workQueue.clear();
	}

	public EventCallbacks getEventCallbacks() {
		return this.eventCallbacks;
	}

	protected EventCallbacks createEventCallbacks() {
		return new MPosControllerScannerCallbacks();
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

	protected class MPosControllerScannerCallbacks implements EventCallbacks {

		public MPosControllerDevices getEventSource() {
			return MPosControllerScanner.this;
		}

		/**
		 * Listeners run in index order on the calling thread while the Vector's lock is held, so
		 * add or remove calls from other threads wait until dispatch ends.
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
