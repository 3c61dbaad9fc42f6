/*
 * Turns the connection and data messages of the shared service layer into events for registered
 * listeners, for one device ID. openService opens the service through the parent, points the
 * reader queue at the shared read queue and registers mHIDHandler under mDevID, which is 20 unless
 * a devID is given. The handler reacts to what 1 messages (arg1 1002 connects and starts worker
 * tasks, arg1 1000 disconnects) and what 2 messages (received bytes) by putting events on the
 * static eventQueue. That queue is handed to an EventRunnable on a four-thread pool that all
 * instances share. The nested callbacks class passes each event to every listener in the matching
 * Vector.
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

public class MPosControllerHID extends MPosControllerDevices {
	private final static String TAG = "MPosControllerHID";
	
	/**
	 * All five listener Vectors are created here, so the listener methods and callbacks can lock
	 * them without null checks.
	 */
	public MPosControllerHID() {
		dataListeners = new Vector();
		directIOListeners = new Vector();
		errorListeners = new Vector();
		outputCompleteListeners = new Vector();
		statusUpdateListeners = new Vector();
	}    

	private EventCallbacks eventCallbacks;
	
	public long nRet = 0L;
	public int mDevID = 0;
	public boolean isConnected = false;
	/**
	 * This field is separate from the parent's private timeout and is read only by
	 * shutdownThreadPool, where a value of 0 or less means 100 ms.
	 */
	private int timeout = 0;
	
	public long selectInterface(int interfaceType, String address) {
		return super.selectInterface(interfaceType, address);
	}
	
	/**
	 * Overrides the parent, so frames built by setReadMode, setTransaction and directIO carry
	 * mDevID.
	 */
	public int getCurrentDeviceID() {
		return mDevID;
	}

	/**
	 * Returns 1 if already connected, the parent's nonzero code if opening failed, 1000 if it
	 * threw, and otherwise the handler registration result. isConnected becomes true only when the
	 * handler later receives a 1002 message.
	 */
	public long openService(Context context) {
		nRet = 0L;
		
		if(isConnected){ 
			nRet = 1L;
		} else {
			try
			{
				if((nRet = super.openService(context,mHIDHandler)) != 0L){return nRet;}
			}
			catch (Exception e)
			{
				return 1000L;
			}

			// byDirectIO then polls the same static queue that connect was given.
			mServiceManager.setReaderQueue(readQueue);
			mDevID = 20;
			nRet = mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType,mAddress,mHIDHandler);
		}

		return nRet;
	}

	/**
	 * A devID of 0 makes the later 1002 message close the service instead of connecting.
	 */
	public long openService(int devID, Context context) {
		nRet = 0L;
		
		if(isConnected){ 
			nRet = 1L;
		} else {
			try
			{
				if((nRet = super.openService(context,mHIDHandler)) != 0L){return nRet;}
			}
			catch (Exception e)
			{
				return 1000L;
			}

			mServiceManager.setReaderQueue(readQueue);
			mDevID = devID;
			nRet = mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType,mAddress,mHIDHandler);
		}

		return nRet;
	}
	
	public long setTimeout(int timeout) {
		super.setTimeout(timeout);
		
		return 0L;
	}
	
	/**
	 * Read mode 2 is sent first, while the link still exists. This device's slot is then cleared,
	 * the link is dropped only when no other device remains, and the handler's per-device entries
	 * are reset. Finally the parent releases the shared managers if the count is zero. The result
	 * is always 0.
	 */
	public long closeService(int closeTimeout) {
		int connectedCount;
		
		setReadMode(2);
		isConnected = false;
		if (mConnectivityManager != null) {
	    	mConnectivityManager.setConnectedList(0, mDevID);
	    	connectedCount = mConnectivityManager.getConnectedListCnt();
			if(connectedCount == 0){
				mConnectivityManager.disconnect(mHIDHandler);
			}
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

	/**
	 * Returns 1006 without sending anything when not connected.
	 */
	public long directIO(byte[] sendData) {
		long nRet = 0L;
		if(isConnected){ 
			setCurrentDeviceID(mDevID);
			nRet = super.directIO(sendData);
		} else {
			nRet = 1006L;
		}
		return nRet;
	}
	
	public long selectForceConvertHIDInputDeviceTo(int simulateDeviceType) {
		return super.selectForceConvertHIDInputDeviceTo(simulateDeviceType);
	}
	
	public long getResult() {
		return super.getResult();
	}
	
	public long setReadMode(int control){
		setCurrentDeviceID(mDevID);

		return super.setReadMode(control);
	}
	
	public long getTransaction() {
		return super.getTransaction();
	}
	
	public long setTransaction(int mode){
		return super.setTransaction(mode);
	}

	/**
	 * Built with the constructing thread's Looper, so the controller must be created on a thread
	 * that has one, and messages run on that thread.
	 */
	private final Handler mHIDHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "mScaleHandler.handleMessage("+msg+")");
			switch (msg.what) {
			case 1:
				// Status 2000 is queued only when an open connection ends, so repeated 1000
				// messages produce one event.
				if(msg.arg1 == 1000 && isConnected)
				{
					isConnected = false;
					try {
						eventQueue.put(new StatusUpdateEvent(MPosControllerHID.this, 2000));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// openService also sends 1002 when the address is already connected. With mDevID
				// 0, closeService sets isConnected to false, so the 1000 it posts to itself emits
				// no event.
				if(msg.arg1 == 1002)
				{
					if(mDevID != 0)
					{
						executeRunnbles();
						isConnected = true;
						try {
							eventQueue.put(new StatusUpdateEvent(MPosControllerHID.this, 2001));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						setReadMode(1);
					}
					else
					{
						closeService(0);
						mHIDHandler.obtainMessage(1, 1000, 0).sendToTarget(); 
					}
				}
				break;
			case 2:
				// Senders of what 2 must attach a byte[] in obj, because the cast is unchecked.
				byte[] readBuf = (byte[]) msg.obj;
				
				try {
					eventQueue.put(new DataEvent(MPosControllerHID.this, readBuf));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}				
				break;
			}

			// Returning false lets the Handler's own handleMessage run afterward, and that method
			// does nothing in a plain Handler.
			return false;
		}
	});
	
/*
    ===================================================
    =================== THREAD HANDLING ===============
    ===================================================
*/
	
    protected class MPosControllerHIDCallbacks implements EventCallbacks {

		public MPosControllerDevices getEventSource() {
			return MPosControllerHID.this;
		}

		@Override
		public void fireDataEvent(DataEvent e) {
			// Listeners run while the Vector's lock is held, so add and remove calls from other
			// threads wait for the whole pass to finish.
			synchronized (dataListeners) {
	            for (int x = 0; x < dataListeners.size(); x++) {
	                ((DataListener)dataListeners.elementAt(x)).dataOccurred(e);
	            }
	        }			
		}

		@Override
		public void fireDirectIOEvent(DirectIOEvent e) {
			synchronized (directIOListeners) {
	            for (int x = 0; x < directIOListeners.size(); x++) {
	                ((DirectIOListener)directIOListeners.elementAt(x)).directIOOccurred(e);
	            }
	        }			
		}

		@Override
		public void fireErrorEvent(ErrorEvent e) {
			synchronized (errorListeners) {
	            for (int x = 0; x < errorListeners.size(); x++) {
	                ((ErrorListener)errorListeners.elementAt(x)).errorOccurred(e);
	            }
	        }
		}

		@Override
		public void fireOutputCompleteEvent(OutputCompleteEvent e) {
			synchronized (outputCompleteListeners) {
	            for (int x = 0; x < outputCompleteListeners.size(); x++) {
	                ((OutputCompleteListener)outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
	            }
	        }
		}

		@Override
		public void fireStatusUpdateEvent(StatusUpdateEvent e) {
			synchronized (statusUpdateListeners) {
	            for (int x = 0; x < statusUpdateListeners.size(); x++) {
	                ((StatusUpdateListener)statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
	            }
	        }			
		}
    }
	
    /**
     * The first call submits two tasks to a four-thread pool.
     */
    public void executeRunnbles() {
        // Have multiple threads to service the SDK
        if (eventCallbacks == null) {
            // The callbacks object is created once per instance, even when the pool already
            // exists.
            eventCallbacks = createEventCallbacks();
        }
        
        // Once per pool: those runnables take from the static queues for every later connect.
        if (threadPoolExecutor != null)
            return;
        // This first call to getThreadPoolExecutor creates the static pool.
        getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
        getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
    }
    
    /**
     * Core and maximum size are both 4 with no keep-alive, so tasks beyond four wait in the
     * unbounded static workQueue.
     */
    protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
        if (threadPoolExecutor == null) {
            if(this instanceof MPosControllerHID)
            	threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0L, TimeUnit.MILLISECONDS, workQueue);
        }
        return threadPoolExecutor;
    }

    /**
     * shutdownNow interrupts running tasks, then the loop waits in slices of timeout, or 100 ms,
     * until all tasks end; an interrupt stops the wait early. The field is nulled either way, so
     * the next executeRunnbles builds a new pool, and pending events and queued tasks are
     * discarded.
     */
    protected void shutdownThreadPool() {
    	if (threadPoolExecutor != null) {
    		threadPoolExecutor.shutdownNow();
    		try {
    			while(!threadPoolExecutor.awaitTermination(timeout > 0 ? timeout : 100, TimeUnit.MILLISECONDS));
    		} catch (InterruptedException e) {
    			// Do nothing, just continue...
    		} finally {
    			threadPoolExecutor = null;
    		}
    	}
    	eventQueue.clear();
    	workQueue.clear();
	}
	
    /**
     * Return the EventCallbacks object of this controller.
     *
     * @return eventCallbacks
     */
    public EventCallbacks getEventCallbacks() {
        return eventCallbacks;
    }

    protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
    /**
     * Public and static: the handler of every controller puts its events on this one queue.
     */
    public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();
    /**
     * These static queues hide the parent's same-named fields, so InputRunnable gets this
     * printQueue rather than MPosControllerDevices.printQueue.
     */
    protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
    protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();
    private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();

    protected final static LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
    protected final static int MAXIMUN_POOL_SIZE = 4;
    private static ThreadPoolExecutor threadPoolExecutor;

    protected EventCallbacks createEventCallbacks() {
        return new MPosControllerHIDCallbacks();
    }
	
	CountDownTimer mCountDownTimer = null;	
	
	/**
	 * These are raw Vectors, and the fire methods cast each element, so only the typed add methods
	 * should fill them.
	 */
	protected Vector dataListeners;
	protected Vector directIOListeners;
	protected Vector errorListeners;
	protected Vector outputCompleteListeners;
	protected Vector statusUpdateListeners;
	
    /**
     * Add a DataListener to the list of listeners.
     */
    public void addDataListener(DataListener l) {
        synchronized (dataListeners) {
            // Duplicates are kept, so a listener added twice gets each event twice, and one
            // removal drops only the first copy.
            dataListeners.addElement(l);
        }
    }

    /**
     * Remove a DataListener to the list of listeners.
     */
    public void removeDataListener(DataListener l) {
        synchronized (dataListeners) {
            dataListeners.removeElement(l);
        }
    }
    
    /**
     * Add a DirectIOListener to the list of listeners.
     */
    public void addDirectIOListener(DirectIOListener l) {
        synchronized (directIOListeners) {
            directIOListeners.addElement(l);
        }
    }

    /**
     * Remove a DirectIOListener to the list of listeners.
     */
    public void removeDirectIOListener(DirectIOListener l) {
        synchronized (directIOListeners) {
            directIOListeners.removeElement(l);
        }
    }

    /**
     * Add a StatusUpdateListener to the list of listeners.
     */
    public void addStatusUpdateListener(StatusUpdateListener l) {
        synchronized (statusUpdateListeners) {
            statusUpdateListeners.addElement(l);
        }
    }

    /**
     * Remove a StatusUpdateListener to the list of listeners.
     */
    public void removeStatusUpdateListener(StatusUpdateListener l) {
        synchronized (statusUpdateListeners) {
            statusUpdateListeners.removeElement(l);
        }
    }
	
}
