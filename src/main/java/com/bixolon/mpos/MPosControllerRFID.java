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

/**
 * Controller for the RFID device. The queues and the thread pool are static, so every instance of
 * this class shares them, and events from all instances pass through one eventQueue.
 */
public class MPosControllerRFID extends MPosControllerDevices {

	private static final String TAG = "MPosControllerRFID";

	/**
	 * The nRet.
	 */
	public long nRet = 0;

	/**
	 * The current device id.
	 */
	public int mDevID = 0;

	/** The is connected. */
	public boolean isConnected = false;

	/** The timeout. */
	private int timeout = 0;

	/** The m count down timer. */
	CountDownTimer mCountDownTimer = null;

	/**
	 * Special queue to dispatch events.
	 */
	public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();

	/**
	 * Special queue to dispatch input.
	 */
	protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();

	/**
	 * Special queue use to dispatch thread.
	 */
	protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

	/**
	 * Special queue to dispatch print jobs.
	 */
	protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();

	/**
	 * {@link LinkedBlockingQueue} that handle the output ids.
	 */
	protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();

	/** The latch queue. */
	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();

	/**
	 * Maximun of treads.
	 */
	protected static final int MAXIMUN_POOL_SIZE = 4;

	/**
	 * {@link ThreadPoolExecutor} instance.
	 */
	private static ThreadPoolExecutor threadPoolExecutor;

	/**
	 * Array of {@link DataListener}.
	 */
	protected Vector dataListeners;

	/**
	 * Array of {@link DirectIOListener}.
	 */
	protected Vector directIOListeners;

	/**
	 * Array of {@link ErrorListener}.
	 */
	protected Vector errorListeners;

	/**
	 * Array of {@link OutputCompleteListener}.
	 */
	protected Vector outputCompleteListeners;

	/**
	 * Array of {@link StatusUpdateListener}.
	 */
	protected Vector statusUpdateListeners;

	/** The event callbacks. */
	private EventCallbacks eventCallbacks;

	/**
	 * Constructs a new {@link MPosControllerRFID} with empty listener lists.
	 */
	public MPosControllerRFID() {

		// The add and remove methods and the callbacks all lock on these same Vector objects.
		this.dataListeners = new Vector();
		this.directIOListeners = new Vector();
		this.errorListeners = new Vector();
		this.outputCompleteListeners = new Vector();
		this.statusUpdateListeners = new Vector();

	}
	
	/**
	 * Selects the interface type and address.
	 *
	 * @param interfaceType the interface Type
	 * @param address the address
	 * @return nRet 0 or an error code
	 */
	@Override
	public long selectInterface(int interfaceType, String address) {

		return super.selectInterface(interfaceType, address);
	}

	/**
	 * Gets the current device id.
	 *
	 * @return The Device ID
	 */
	@Override
	public int getCurrentDeviceID(){
		return mDevID;
	}
	
	/**
	 * Opens RFID service
	 *
	 * @param context the context
	 * @return nRet 0 on success, 1 if already connected, 1000 on exception, or an error code
	 */
	public long openService(Context context) {

		// Only openService writes this field; the other methods declare a local nRet that shadows
		// it.
		nRet = 0;

		// Already open: returns 1 without touching the service or the device id.
		if (isConnected) {
			nRet = 1;
			return nRet;
		} else {
			try {
				nRet = super.openService(context, mRFIDHandler);
			} catch (Exception e) {
				// Any exception from the base open is reported as 1000.
				return 1000;
			}
			if (nRet != 0) {
				return nRet;
			} else {
				// Reached only when the base open returned 0; mDevID is set only on this path.
				mServiceManager.setReaderQueue(readQueue);
				mDevID = 60;

				nRet = mConnectivityHandler.checkInvalidHandler(mDevID,
						mInterfaceType, mAddress, mRFIDHandler);
			}
		}

		return nRet;
	}
	
	/**
	 * Reopen RFID service
	 *
	 * @param devID the devID
	 * @param context the context
	 * @return nRet 0 on success, 1 if already connected, 1000 on exception, or an error code
	 */
	public long openService(int devID, Context context) {

		nRet = 0;

		if (isConnected) {
			nRet = 1;
			return nRet;
		} else {
			try {
				nRet = super.openService(context, mRFIDHandler);
			} catch (Exception e) {
				return 1000;
			}
			if (nRet != 0) {
				return nRet;
			} else {
				mServiceManager.setReaderQueue(readQueue);
				// The caller chooses the id. An id of 0 makes the handler close the link again on
				// connect.
				mDevID = devID;

				nRet = mConnectivityHandler.checkInvalidHandler(mDevID,
						mInterfaceType, mAddress, mRFIDHandler);
			}
		}

		return nRet;
	}
	
	/**
	 * Sets the timeout.
	 *
	 * @param timeout the timeout
	 * @return nRet code by long
	 */
	@Override
	public long setTimeout(int timeout) {

		// The base result is not passed back; this always returns 0.
		super.setTimeout(timeout);

		return 0;
	}
	
	/**
	 * Close RFID service
	 *
	 * @param closeTimeout the close timeout
	 * @return nRet code by long
	 */
	@Override
	public long closeService(int closeTimeout) {

		
		// Sent first, while isConnected is still true and the handler is still registered for this
		// device id.
		setReadMode(2);

		isConnected = false;

		if (mConnectivityManager != null) {
			mConnectivityManager.setConnectedList(0, mDevID);
			// This device was just dropped from the connected list, so the count covers only other
			// devices. The shared link is disconnected only when none remain.
			int connectedCount = mConnectivityManager.getConnectedListCnt();
			if (connectedCount == 0) {
				mConnectivityManager.disconnect(mRFIDHandler);
			}
			mConnectivityHandler.setInterface(0, mDevID);
			mConnectivityHandler.setInterfaceAddress(null, mDevID);
			mConnectivityHandler.setHandler(null, mDevID);
			mConnectivityManager.setDeviceID(0, mDevID);
		}

		super.closeService(closeTimeout);

		return 0;
	}
	
	/**
	 * Checks if it is isConnected.
	 *
	 * @return true, if checks if is open
	 */
	@Override
	public boolean isOpen() {
		return isConnected;
	}
	
	/**
	 * Gets the device id.
	 *
	 * @return the device id
	 */
	public long getDeviceId() {

		// Widens the int id to long through its decimal text, e.g. 60 becomes 60L.
		return mDevID;

	}
	
	/**
	 * DirectIO function. This function can be used to send a customized
	 * command to the RFID device.
	 *
	 * @param data the data
	 * @return nRet by long, 1006 if not connected
	 */
	@Override
	public long directIO(byte[] data) {
		
		long nRet = 0;
		
		if (isConnected){
			// Points the shared base class at this device before the command goes out.
			setCurrentDeviceID(mDevID);
			nRet = super.directIO(data);
		} else {
			nRet = 1006;
		}

		return nRet;
	}
	

	/**
	 * Not supported; always returns 0.
	 *
	 * @param deviceType the device type
	 * @return nRet code by long
	 */
	@Override
	public long selectForceConvertHIDInputDeviceTo(int deviceType) {
		return 0;
	}
	
	/**
	 * Not supported; always returns 0.
	 *
	 * @return nRet code by long
	 */
	@Override
	public long getResult() {
		return 0;
	}
	
	/**
	 * Sets the read mode of the RFID device.
	 *
	 * @param control the read mode
	 * @return nRet code by long
	 */
	@Override
	public long setReadMode(int control) {

		// No connection check here, unlike directIO.
		setCurrentDeviceID(mDevID);
		return super.setReadMode(control);

	}
	
	/**
	 * Gets the transaction.
	 *
	 * @return nRet number of error
	 */
	@Override
	public long getTransaction() {
		return super.getTransaction();
	}
	
	/**
	 * Sets the transaction mode.
	 *
	 * @param mode the mode
	 * @return nRet number of error
	 */
	@Override
	public long setTransaction(int mode) {

		return super.setTransaction(mode);

	}
	
	
	/**
	 * This Handler receives connection state changes and read data for the
	 * RFID device.
	 */
	private final Handler mRFIDHandler = new Handler(new Handler.Callback() {

		// Runs on the thread whose Looper the handler was built with, which is the thread that
		// created the controller. Creating the controller on a thread without a Looper throws.
		public boolean handleMessage(Message msg) {

			Log.d(TAG, "mRFIDHandler.handleMessage(" + msg + ")");

			switch (msg.what) {
			case 1: // state change

				if (msg.arg1 == 1000) {
					// Only the first disconnect after a connect queues a 2000 event; repeated 1000
					// messages add nothing.
					if (isConnected) {
						isConnected = false;
						try {
							eventQueue.put(new StatusUpdateEvent(
									MPosControllerRFID.this,
									2000));
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
					}
				}

				if (msg.arg1 == 1002) {

					// mDevID stays 0 until openService succeeds. A link that comes up before then
					// is closed again, and a state-1000 message is posted to this handler. That
					// message finds isConnected already cleared by closeService, so no 2000 event
					// is queued unless a later 1002 has set the flag again.
					if(mDevID == 0) {
						closeService(0);
						mRFIDHandler.obtainMessage(1,
								1000, 0).sendToTarget();
						break;
					}
				
					// Callbacks and dispatch tasks are set up before isConnected turns true, so
					// getEventCallbacks is not null once the controller reports open. The first
					// 1002 message submits two tasks to the shared pool.
					executeRunnbles();

					isConnected = true;
					try {
						eventQueue.put(new StatusUpdateEvent(
								MPosControllerRFID.this,
								2001));
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
					// Read mode 1 is set on every connect; closeService sets mode 2.
					setReadMode(1);

				}

				break;

			case 2: // read data
				// msg.obj must be a byte array; anything else throws ClassCastException here.
				byte[] readData = (byte[]) msg.obj;

				try {

					// eventQueue is unbounded, so put never waits for room. The exception comes
					// only from an interrupt, and then this event is not queued.
					eventQueue.put(new DataEvent(MPosControllerRFID.this, readData));
				} catch (InterruptedException e) {

					e.printStackTrace();
				}

				break;
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// on a plain Handler.
			return false;
		}
	});

	/**
	 * Start threads to start {@link InputRunnable} and {@link EventRunnable}.
	 */
	public void executeRunnbles() {

		// Created on the first connect only; getEventCallbacks returns null before that.
		if (eventCallbacks == null) {

			eventCallbacks = createEventCallbacks();

		}

		// Once per pool: those runnables take from the static queues for every later connect.
		if (threadPoolExecutor != null)
			return;
		getThreadPoolExecutor();

		ThreadPoolExecutor executor = getThreadPoolExecutor();

		executor.execute(
				new InputRunnable(inputQueue, printQueue));

		executor.execute(new EventRunnable(eventQueue));

	}
	
	/**
	 * Gets the threadPoolExecutor.
	 *
	 * @return The {@link ThreadPoolExecutor} instance.
	 */
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {

		if (threadPoolExecutor == null) {

			if (this instanceof MPosControllerRFID) {

				// Core and maximum size are both 4 and workQueue is unbounded, so at most four
				// tasks run at once and the rest wait in workQueue. The 0 ms keep-alive never
				// retires a core thread. Example: after two connect messages, four tasks hold the
				// pool and a third connect's two tasks wait.
				threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE,
						MAXIMUN_POOL_SIZE, 0, TimeUnit.MILLISECONDS, workQueue);
			}

		}

		return threadPoolExecutor;

	}
	

	/**
	 * Shutdown the threadPoolExecutor.
	 */
	protected void shutdownThreadPool() {

		if (threadPoolExecutor != null) {

			threadPoolExecutor.shutdownNow();

			try {

				// timeout is never assigned in this class, so each wait step is 100 ms. The loop
				// repeats until every pool thread has ended, with no overall limit.
				while (!threadPoolExecutor.awaitTermination(timeout > 0 ? timeout
						: 100, TimeUnit.MILLISECONDS)) {

					// Do nothing
				}

			} catch (InterruptedException e) {

				// Interrupted while waiting; the executor is dropped anyway
			} finally {

				// Cleared even after an interrupt, so the next getThreadPoolExecutor builds a
				// fresh pool.
				threadPoolExecutor = null;
			}

		}

		// Events not yet delivered and tasks not yet started are dropped.
		eventQueue.clear();
		workQueue.clear();
	}
	
	/**
	 * Gets the event callbacks.
	 *
	 * @return the event callbacks
	 */
	public EventCallbacks getEventCallbacks() {

		return eventCallbacks;

	}
	
	/**
	 * Create the new {@link EventCallbacks}.
	 *
	 * @return the {@link EventCallbacks}
	 */
	protected EventCallbacks createEventCallbacks() {

		return new MPosControllerRFIDCallbacks();

	}
	
	/**
	 * Adds a {@link DataListener}.
	 *
	 * @param dataListener {@link DataListener} to add
	 * @see #removeDataListener(DataListener)
	 */
	public void addDataListener(DataListener dataListener) {

		synchronized (dataListeners) {

			dataListeners.addElement(dataListener);

		}

	}
	
	/**
	 * Removes a {@link DataListener}.
	 *
	 * @param dataListener This {@link DataListener} is the dataListener to remove
	 * @see #addDataListener(DataListener)
	 */
	public void removeDataListener(DataListener dataListener) {

		synchronized (dataListeners) {

			dataListeners.removeElement(dataListener);

		}

	}
	
	/**
	 * Adds a {@link DirectIOListener}.
	 *
	 * @param directIOListener This {@link DirectIOListener} is the directIOListener
	 * to add
	 * @see #removeDirectIOListener(DirectIOListener)
	 */
	public void addDirectIOListener(DirectIOListener directIOListener) {

		synchronized (directIOListeners) {

			directIOListeners.addElement(directIOListener);

		}

	}
	
	/**
	 * Removes {@link DirectIOListener}.
	 *
	 * @param directIOListener This {@link DirectIOListener} is a DirectIOListener
	 * to remove
	 * @see #addDirectIOListener(DirectIOListener)
	 */
	public void removeDirectIOListener(DirectIOListener directIOListener) {

		synchronized (directIOListeners) {

			directIOListeners.removeElement(directIOListener);

		}

	}
	
	/**
	 * Adds a {@link StatusUpdateListener}.
	 *
	 * @param statusUpdateListener {@link StatusUpdateListener} to add
	 * @see #removeStatusUpdateListener(StatusUpdateListener)
	 */
	public void addStatusUpdateListener(StatusUpdateListener statusUpdateListener) {

		synchronized (statusUpdateListeners) {

			statusUpdateListeners.addElement(statusUpdateListener);

		}

	}
	
	/**
	 * Removes a {@link StatusUpdateListener}.
	 *
	 * @param statusUpdateListener This {@link StatusUpdateListener} is the
	 * statusUpdateListener to remove
	 * @see #addStatusUpdateListener(StatusUpdateListener)
	 */
	public void removeStatusUpdateListener(
			StatusUpdateListener statusUpdateListener) {

		synchronized (statusUpdateListeners) {

			statusUpdateListeners.removeElement(statusUpdateListener);

		}

	}
	
	/**
	 * {@link EventCallbacks} that dispatch events to the registered listeners.
	 */
	protected class MPosControllerRFIDCallbacks implements EventCallbacks {

		public MPosControllerDevices getEventSource() {

			return MPosControllerRFID.this;

		}

		@Override
		public void fireDataEvent(DataEvent dataEvent) {

			// Listeners run while this Vector's lock is held, so add or remove calls from other
			// threads wait until dispatch ends.
			synchronized (dataListeners) {

				for (int x = 0; x < dataListeners.size(); x++) {

					DataListener listener = (DataListener) dataListeners.elementAt(x);

					listener.dataOccurred(dataEvent);

				}

			}

		}

		@Override
		public void fireDirectIOEvent(DirectIOEvent directIOEvent) {

			synchronized (directIOListeners) {

				for (int x = 0; x < directIOListeners.size(); x++) {

					DirectIOListener listener = (DirectIOListener) directIOListeners
							.elementAt(x);

					listener.directIOOccurred(directIOEvent);

				}

			}

		}

		@Override
		public void fireErrorEvent(ErrorEvent errorEvent) {

			synchronized (errorListeners) {

				for (int x = 0; x < errorListeners.size(); x++) {

					ErrorListener listener = (ErrorListener) errorListeners.elementAt(x);

					listener.errorOccurred(errorEvent);

				}

			}

		}

		@Override
		public void fireOutputCompleteEvent(
				OutputCompleteEvent outputCompleteEvent) {

			synchronized (outputCompleteListeners) {

				for (int x = 0; x < outputCompleteListeners.size(); x++) {

					OutputCompleteListener listener = (OutputCompleteListener) outputCompleteListeners
							.elementAt(x);

					listener.outputCompleteOccurred(outputCompleteEvent);

				}

			}

		}

		@Override
		public void fireStatusUpdateEvent(
				StatusUpdateEvent statusUpdateEvent) {

			synchronized (statusUpdateListeners) {

				for (int x = 0; x < statusUpdateListeners.size(); x++) {

					StatusUpdateListener listener = (StatusUpdateListener) statusUpdateListeners
							.elementAt(x);

					listener.statusUpdateOccurred(statusUpdateEvent);

				}

			}

		}

	}

}
