/*
 * Drives one device reached through the inherited connectivity layer. openService registers this
 * controller's handler and device ID. The connection counts as open only when the handler later
 * gets a status message, which sets isConnected, queues a status event and starts reading. Status
 * changes and read bytes become events on a static queue shared by all instances. A runnable on a
 * static four-thread pool takes events from that queue, and the callbacks object passes each one
 * to the matching listener vector. closeService reverses the registration and frees the shared
 * link once no device is left connected.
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

public class MPosControllerDallasKey extends MPosControllerDevices {

	private static final String TAG = "MPosControllerDallasKey";

	/**
	 * Holds the result of the last openService call; directIO declares its own local of the same
	 * name, so it never overwrites this field.
	 */
	public long nRet = 0;
	/**
	 * 0 means no device is assigned, and the handler closes the service on a connect message in
	 * that case; it is set only after the inherited open succeeds.
	 */
	public int mDevID = 0;
	/**
	 * Becomes true only in the handler's connect branch, so a 0 from openService does not yet mean
	 * isOpen() returns true.
	 */
	public boolean isConnected = false;
	private int timeout = 0;

	CountDownTimer mCountDownTimer = null;
	
	/**
	 * The vectors must exist before any add, remove or fire call, because each of those
	 * synchronizes on the vector itself.
	 */
	public MPosControllerDallasKey() {
		dataListeners = new Vector<DataListener>();
		directIOListeners = new Vector<DirectIOListener>();
		errorListeners = new Vector<ErrorListener>();
		outputCompleteListeners = new Vector<OutputCompleteListener>();
		statusUpdateListeners = new Vector<StatusUpdateListener>();
	}

	public long selectInterface(int interfaceType, String address) {
		return super.selectInterface(interfaceType, address);
	}

	public int getCurrentDeviceID() {
		return mDevID;
	}

	/**
	 * Returns 1 if already connected, 1000 if the inherited open throws, that call's nonzero code
	 * if it fails, else the result of registering device 70 with the connectivity handler.
	 */
	public long openService(Context context) {

		nRet = 0L;

		if (isConnected) 
			nRet = 1L;
		else {

			try {
				nRet = super.openService(context, mDallasKeyHandler);
			} catch (Exception e) {
				return 1000L;
			}

			if (nRet != 0L)
				return nRet;
			else {
				// The reader queue is handed over before the device is registered, so reads from
				// the new connection have somewhere to go.
				mServiceManager.setReaderQueue(readQueue);
				mDevID = 70;
				// This return code is passed back to the caller; the actual connected state
				// arrives later as a handler message.
				nRet = mConnectivityHandler.checkInvalidHandler(mDevID,
						mInterfaceType, mAddress, mDallasKeyHandler);
			}
		}
		return nRet;
	}

	/**
	 * Same sequence as the other openService, except that the caller supplies the device ID
	 * instead of 70.
	 */
	public long openService(int devID, Context context) {

		nRet = 0L;

		if (isConnected)
			nRet = 1L;
		else {

			try {
				nRet = super.openService(context, mDallasKeyHandler);
			} catch (Exception e) {
				return 1000L;
			}

			if (nRet != 0L)
				return nRet;
			else {
				mServiceManager.setReaderQueue(readQueue);
				// A failed open returns before this line, so mDevID keeps its previous value.
				mDevID = devID;
				nRet = mConnectivityHandler.checkInvalidHandler(mDevID,
						mInterfaceType, mAddress, mDallasKeyHandler);
			}
		}
		return nRet;
	}
	
	/**
	 * Returns 0 whatever the inherited setTimeout does with the value.
	 */
	public long setTimeout(int timeout){
		
		
		super.setTimeout(timeout);
		
		return 0L;
	}
	

	public long closeService(int closeTimeout) {
		// Read mode 2 is sent first, while mDevID still points at this device, because setReadMode
		// routes by that ID.
		setReadMode(2);

		isConnected = false;

		if (mConnectivityManager != null) {
			mConnectivityManager.setConnectedList(0, mDevID);
			int connectedCount = mConnectivityManager.getConnectedListCnt();
			// The shared link drops only when no device remains; for example, if two devices were
			// connected, one is left after this removal and the link stays up.
			if (connectedCount == 0)
				mConnectivityManager.disconnect(mDallasKeyHandler);
			// Clears this device's interface, address, handler and ID slots, so a later
			// openService starts from an empty registration.
			mConnectivityHandler.setInterface(0, mDevID);
			mConnectivityHandler.setInterfaceAddress(null, mDevID);
			mConnectivityHandler.setHandler(null, mDevID);
			mConnectivityManager.setDeviceID(0, mDevID);
		}
		super.closeService(closeTimeout);

		return 0L;
	}

	public boolean isOpen() {

		return isConnected;
	}

	public long getDeviceId() {
		return mDevID;
	}

	public long directIO(byte[] data) {
		long nRet = 0L;

		if (isConnected) {
			// Selects this device as the target before the inherited call sends the bytes; when
			// disconnected, the call returns 1006 without sending.
			setCurrentDeviceID(mDevID);
			nRet = super.directIO(data);
		} else {
			nRet = 1006L;
		}
		return nRet;
	}
	
	public long selectForceConvertHIDInputDeviceTo(int deviceType){
		return 0L;
	}
	
	public long getResult(){
		return 0L;
	}
	
	public long setReadMode(int control) {
		setCurrentDeviceID(mDevID);
		return super.setReadMode(control);
	}
	
	public long getTransaction(){
		return super.getTransaction();
	}
	
	public long setTransaction(int mode){
		return super.setTransaction(mode);
	}

	/**
	 * Built during construction, so its messages run on the looper of the thread that created the
	 * controller.
	 */
	private final Handler mDallasKeyHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "mDallasKeyHandler.handleMessage(" + msg + ")");
			switch (msg.what) {

			case 1:

				// Status 2000 is queued only on a change from connected, so repeated 1000 messages
				// produce one disconnect event.
				if (msg.arg1 == 1000) {
					if (isConnected) {
						isConnected = false;
						try {
							eventQueue
									.put(new StatusUpdateEvent(
											MPosControllerDallasKey.this,
											2000));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}

				if (msg.arg1 == 1002) {
					// No device assigned: close and report a disconnect
					if (mDevID == 0) {
						closeService(0);
						mDallasKeyHandler.obtainMessage(
								1,
								1000, 0)
								.sendToTarget();
					} else {
						// The input and event runnables are started before isConnected is set and
						// status 2001 is queued, so the event gets consumed once it is put. Only
						// the first call submits a pair of runnables to the shared pool.
						executeRunnbles();
						isConnected = true;
						try {
							eventQueue.put(new StatusUpdateEvent(
									MPosControllerDallasKey.this,
									2001));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Read mode 1 is set once the connection is marked, which is the reverse
						// of the mode 2 that closeService sends.
						setReadMode(1);
					}

				}
				break;

			case 2: {
				// The received array goes into the event as it is, without a copy.
				final byte[] readData = (byte[]) msg.obj;
				try {
					eventQueue.put(new DataEvent(MPosControllerDallasKey.this,
							readData));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
				break;
			}

			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	// //////////////////////////////////////////////////////////////////////////
	// Runnable
	// //////////////////////////////////////////////////////////////////////////

	public void executeRunnbles() {
		// Callbacks are created on the first connect and kept across reconnects; they are null
		// until then.
		if (eventCallbacks == null)
			eventCallbacks = createEventCallbacks();
		// Once per pool: those runnables take from the static queues for every later connect.
		if (threadPoolExecutor != null)
			return;
		getThreadPoolExecutor().execute(
				new InputRunnable(inputQueue, printQueue));
		getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
	}

	/**
	 * These queues are static, so every instance shares them and the single pair of runnables.
	 */
	public final static LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();
	protected final static LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
	protected final static LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	protected final static LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
	protected final static LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();
	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();
	protected static final int MAXIMUN_POOL_SIZE = 4;
	private static ThreadPoolExecutor threadPoolExecutor;

	/**
	 * Core and maximum size are both 4 with an unbounded work queue, so extra tasks wait in the
	 * queue instead of starting more threads.
	 */
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (threadPoolExecutor == null)
			if (this instanceof MPosControllerDallasKey)
				threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE,
						MAXIMUN_POOL_SIZE, 0, TimeUnit.MILLISECONDS, workQueue);
		return threadPoolExecutor;
	}

	protected void shutdownThreadPool() {
		if (threadPoolExecutor != null) {
			// shutdownNow interrupts the runnables blocked on the static queues.
			threadPoolExecutor.shutdownNow();
			try {
				// Waits in steps of timeout ms, or 100 ms when timeout is 0 or negative, until the
				// pool ends; an interrupt stops the wait early.
				while (!threadPoolExecutor.awaitTermination(
						(timeout > 0 ? timeout : 100),
						TimeUnit.MILLISECONDS))
					;
			} catch (InterruptedException e) {
			} finally {
				// Nulling the pool lets the next executeRunnbles create a new pool and submit a
				// new pair of runnables.
				threadPoolExecutor = null;
			}
		}
		// Pending events are dropped, so a new pool does not deliver status or data from the old
		// session.
		eventQueue.clear();
		workQueue.clear();
	}

	public EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}

	private EventCallbacks eventCallbacks;

	protected EventCallbacks createEventCallbacks() {
		return new MPosControllerDallasKeyCallbacks();
	}

	/**
	 * Each fire method calls its listeners in registration order, on whichever thread calls it.
	 */
	protected class MPosControllerDallasKeyCallbacks implements EventCallbacks {
		public MPosControllerDevices getEventSource() {
			return MPosControllerDallasKey.this;
		}

		public void fireDataEvent(DataEvent e) {
			// While a dispatch holds this lock, add and remove calls from other threads wait until
			// the last listener returns.
			synchronized (dataListeners) {
				for (int x = 0; x < dataListeners.size(); x++) {
					DataListener l = (DataListener) dataListeners.elementAt(x);
					l.dataOccurred(e);
				}
			}
		}

		public void fireDirectIOEvent(DirectIOEvent e) {
			synchronized (directIOListeners) {
				for (int x = 0; x < directIOListeners.size(); x++) {
					DirectIOListener l = (DirectIOListener) directIOListeners
							.elementAt(x);
					l.directIOOccurred(e);
				}
			}
		}

		public void fireErrorEvent(ErrorEvent e) {
			synchronized (errorListeners) {
				for (int x = 0; x < errorListeners.size(); x++) {
					ErrorListener l = (ErrorListener) errorListeners
							.elementAt(x);
					l.errorOccurred(e);
				}
			}
		}

		public void fireOutputCompleteEvent(OutputCompleteEvent e) {
			synchronized (outputCompleteListeners) {
				for (int x = 0; x < outputCompleteListeners.size(); x++) {
					OutputCompleteListener l = (OutputCompleteListener) outputCompleteListeners
							.elementAt(x);
					l.outputCompleteOccurred(e);
				}
			}
		}

		public void fireStatusUpdateEvent(StatusUpdateEvent e) {
			synchronized (statusUpdateListeners) {
				for (int x = 0; x < statusUpdateListeners.size(); x++) {
					StatusUpdateListener l = (StatusUpdateListener) statusUpdateListeners
							.elementAt(x);
					l.statusUpdateOccurred(e);
				}
			}
		}

	}

	protected Vector dataListeners;
	protected Vector directIOListeners;
	protected Vector errorListeners;
	protected Vector outputCompleteListeners;
	protected Vector statusUpdateListeners;

	/**
	 * Adds the specified DataListener to this EventSource.
	 * 
	 * @param l
	 *            DataListener
	 * 
	 * @return void
	 */
	public void addDataListener(DataListener l) {
		synchronized (dataListeners) {
			// Duplicates are kept, so a listener added twice receives each event twice.
			dataListeners.addElement(l);
		}
	}

	/**
	 * Removes the specified DataListener from this EventSource.
	 * 
	 * @param l
	 *            DataListener
	 * 
	 * @return void
	 */
	public void removeDataListener(DataListener l) {
		synchronized (dataListeners) {
			// removeElement deletes only the first match, so a listener added twice must be
			// removed twice.
			dataListeners.removeElement(l);
		}
	}

	/**
	 * Adds the specified DirectIOListener to this EventSource.
	 * 
	 * @param l
	 *            DirectIOListener
	 * 
	 * @return void
	 */
	public void addDirectIOListener(DirectIOListener l) {
		synchronized (directIOListeners) {
			directIOListeners.addElement(l);
		}
	}

	/**
	 * Removes the specified DirectIOListener from this EventSource.
	 * 
	 * @param l
	 *            DirectIOListener
	 * 
	 * @return void
	 */
	public void removeDirectIOListener(DirectIOListener l) {
		// Takes the same lock that fireDirectIOEvent holds, so a removal from another thread waits
		// for any dispatch in progress.
		synchronized (directIOListeners) {
			directIOListeners.removeElement(l);
		}
	}

	/**
	 * Adds the specified StatusUpdateListener to this EventSource.
	 * 
	 * @param l
	 *            StatusUpdateListener
	 * 
	 * @return void
	 */
	public void addStatusUpdateListener(StatusUpdateListener l) {
		synchronized (statusUpdateListeners) {
			statusUpdateListeners.addElement(l);
		}
	}

	/**
	 * Removes the specified StatusUpdateListener from this EventSource.
	 * 
	 * @param l
	 *            StatusUpdateListener
	 * 
	 * @return void
	 */
	public void removeStatusUpdateListener(StatusUpdateListener l) {
		// A listener removed while a status event is being sent still gets that event if the
		// removal has to wait for the lock.
		synchronized (statusUpdateListeners) {
			statusUpdateListeners.removeElement(l);
		}
	}
}
