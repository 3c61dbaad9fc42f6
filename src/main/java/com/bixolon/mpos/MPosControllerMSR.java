/*
 * Drives one device id over the connection layer in MPosControllerDevices and turns its connection
 * and data messages into events for registered listeners. openService registers mMSRHandler with
 * the base service, hands over readQueue and checks the handler for mDevID. The handler later
 * receives the connection reports. On a connect report it starts the shared worker tasks, marks
 * the device connected, queues a status event and sets read mode 1. Received bytes become
 * DataEvents on the static eventQueue, which is handed to the EventRunnable submitted by
 * executeRunnbles. closeService undoes the registration, and the inner callbacks class delivers
 * events to the listener vectors under each vector's lock.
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

public class MPosControllerMSR extends MPosControllerDevices
{
    private static final String TAG = MPosControllerMSR.class.getSimpleName();
    
    /**
     * Written by openService on each call; directIO declares its own local of the same name, so it
     * leaves this field alone.
     */
    public long nRet = 0;
    public int mDevID = 0;
    /**
     * Set true only by mMSRHandler on a 1002 report with a nonzero mDevID, and cleared by
     * closeService or a 1000 report; openService and directIO both branch on it.
     */
    public boolean isConnected = false;
    /**
     * Stays 0 in the code shown, so shutdownThreadPool waits in 100 ms steps.
     */
    private int timeout = 0; // milliseconds
    
    CountDownTimer mCountDownTimer = null;
    
    /**
     * Static, so every instance of this class shares one event queue, separate from the one
     * declared in MPosControllerNFC; being unbounded, put never waits for space.
     */
    public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();    
    private EventCallbacks eventCallbacks;

    /**
     * Static like eventQueue; inputQueue and printQueue are given to the InputRunnable, and
     * workQueue backs the shared pool.
     */
    protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();        
    protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
    protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();   
    protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();
    private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();
    
    /**
     * Used as both core and maximum thread count, giving a fixed pool of 4.
     */
    protected final static int MAXIMUN_POOL_SIZE = 2 * 2;
    
    /**
     * Shared by all instances; created lazily by getThreadPoolExecutor and set back to null by
     * shutdownThreadPool, which allows a later executeRunnbles to build a fresh pool.
     */
    private static ThreadPoolExecutor threadPoolExecutor;
    
    /**
     * Raw vectors: each fire method casts every element to its own listener type, so an element of
     * another type would throw ClassCastException during delivery.
     */
    protected Vector dataListeners;	
    protected Vector directIOListeners;
    protected Vector errorListeners;
    protected Vector outputCompleteListeners;
    protected Vector statusUpdateListeners;
    
    /**
     * Only the listener vectors are built here; callbacks and the pool wait for the first connect
     * report.
     */
    public MPosControllerMSR()
    {
        dataListeners = new Vector();
        directIOListeners = new Vector();
        errorListeners = new Vector();
        outputCompleteListeners = new Vector();
        statusUpdateListeners = new Vector();
    }

    public long selectInterface(int in_interface, String address)
    {
        return super.selectInterface(in_interface, address);
    }

    public int getCurrentDeviceID() {
        return mDevID;
    }
    
    /**
     * Returns 1 without reopening when already connected, 1000 if the base open throws, the base
     * result when it is nonzero, and otherwise the checkInvalidHandler result for the fixed id 30
     * stored in mDevID.
     */
    public long openService(Context context)
    {
        nRet = 0;
        
        if (isConnected == true)
        {
            nRet = 1;
        }
        else
        {
            try
            {
                nRet = super.openService(context, mMSRHandler);
            }
            catch (Exception e)
            {
                return 1000;
            }
            
            // Returning here, before readQueue is handed over and before mDevID changes, leaves
            // the previous id in place after a failed open.
            if (nRet != 0) return nRet;
            
            // hand the read queue to the service manager
            mServiceManager.setReaderQueue(readQueue);
                                    
            mDevID = 30;
            // isConnected is not set by this method; it changes only when mMSRHandler later gets a
            // 1002 report.
            nRet = mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mMSRHandler);
        }
        
        return nRet;
    }
    
    /**
     * Same flow as the other overload, but with a caller-chosen id; passing 0 makes the later 1002
     * report close the service instead of connecting.
     */
    public long openService(int deviceID, Context context)
    {
        nRet = 0;
        
        if (isConnected == true)
        {
            nRet = 1;
        }
        else
        {
       	    try
            {
                nRet = super.openService(context, mMSRHandler);
            }
            catch (Exception e)
            {
                return 1000;
            }
       	    
            if (nRet != 0) return nRet;
            
            // hand the read queue to the service manager
            mServiceManager.setReaderQueue(readQueue);
            
            mDevID = deviceID;
            nRet = mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mMSRHandler);
        }
        
        return nRet;
    }
    
    /**
     * The base result is discarded; this always returns 0.
     */
    public long setTimeout(int milliseconds) {
        super.setTimeout(milliseconds);
        
        return 0;
    }
    
    /**
     * Read mode 2 is sent first, while mDevID is still set, since setReadMode names mDevID as the
     * current device. The base close gets the milliseconds argument.
     */
    public long closeService(int milliseconds)
    {
        setReadMode(2);

        isConnected = false;
        
        // When mConnectivityManager is null, only the flag change and the base close are applied.
        if (mConnectivityManager != null)
        {
            // The id is marked with 0 before counting, so the disconnect below runs only when
            // getConnectedListCnt then returns 0.
            mConnectivityManager.setConnectedList(0, mDevID);
            
            int count = mConnectivityManager.getConnectedListCnt(); 
            if (count == 0)
            {
                mConnectivityManager.disconnect(mMSRHandler);
            }
            
            // Clears the interface, address and handler stored for this id; mDevID itself keeps
            // its value.
            mConnectivityHandler.setInterface(0, mDevID);
            mConnectivityHandler.setInterfaceAddress(null, mDevID);
            mConnectivityHandler.setHandler(null, mDevID);
            
            mConnectivityManager.setDeviceID(0, mDevID);
        }

        // The base result is not checked, and 0 is returned in every case.
        super.closeService(milliseconds);
        
        return 0;
    }

    public boolean isOpen() {
        return isConnected;
    }
    
    public long getDeviceId()
    {
        return mDevID;
    }    

    /**
     * Returns 1006 without any device call when not connected; otherwise names mDevID as current
     * device first, as setReadMode does.
     */
    public long directIO(byte[] in_data)
    {
        long nRet = 0;
        
        if (isConnected == true)
        {
            {
                setCurrentDeviceID(mDevID);
                                
                nRet = super.directIO(in_data);
            }
        }
        else
        {
            nRet = 1006;
        }
        
        return nRet;
    }
    
    /**
     * Takes no action and always returns 0, whatever type is passed.
     */
    public long selectForceConvertHIDInputDeviceTo(int convertDeviceType)
    {
        return 0;
    }
    
    /**
     * Always returns 0.
     */
    public long getResult()
    {
        return 0;
    }

    /**
     * Each read-mode change names mDevID as current device first; closeService sends 2 and the
     * connect branch of mMSRHandler sends 1.
     */
    public long setReadMode(int control)
    {
        setCurrentDeviceID(mDevID);
        
        return super.setReadMode(control);
    }

    public long getTransaction() {
        return super.getTransaction();
    }
    
    public long setTransaction(int mode) {
        return super.setTransaction(mode);
    }
    /**
     * Created during construction, so the Handler binds to the Looper of the constructing thread,
     * and every report is handled on that thread.
     */
    private final Handler mMSRHandler = new Handler(new Handler.Callback()
    {
        @Override
		public boolean handleMessage(Message msg)
        {
        	Log.d(TAG, "mMSRHandler.handleMessage("+msg+")");
        	
            switch (msg.what)
            {
            // what 1 is a connection report carrying its code in arg1; what 2 carries received
            // bytes in obj.
            case 1:
                // Acts only while connected, so a second 1000 report after the first queues no
                // further 2000 event.
                if (msg.arg1 == 1000 && isConnected)
                {
                    isConnected = false;
                    try {
                        eventQueue.put(new StatusUpdateEvent(MPosControllerMSR.this, 2000));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (msg.arg1 == 1002)
                {
                	// With id 0 the service is closed at once and a 1000 report is posted back to
                	// this handler; since closeService has already cleared isConnected, that
                	// report queues no event.
                	if (mDevID == 0)
                	{
                        closeService(0);
                        mMSRHandler.obtainMessage(1, 1000, 0).sendToTarget();
                	}
                	else {
	                	// Order: pool and callbacks first, then the flag, then the 2001 event, and
	                	// read mode 1 last, once the device counts as connected.
	                	executeRunnbles();
	                    isConnected = true;
	                    try {
	                        eventQueue.put(new StatusUpdateEvent(MPosControllerMSR.this, 2001));
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                    }
	                    
	                    setReadMode(1);
                	}
                }
                
                break;
                
            case 2 :
                // The array is put into the DataEvent as received; an obj that is not a byte[]
                // would throw ClassCastException here.
                byte[] bytes = (byte[])msg.obj;
                try {
                    eventQueue.put(new DataEvent(MPosControllerMSR.this, bytes));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                
                break;
                
            default:
                break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    
    /**
     * Callbacks are created per instance; the first call submits two tasks to the shared pool.
     */
    public void executeRunnbles() {
    	
    	if (eventCallbacks == null) {
    		eventCallbacks = createEventCallbacks();
    		
    	}
    	
    	// Once per pool: those runnables take from the static queues for every later connect.
    	if (threadPoolExecutor != null)
    	    return;
    	// getThreadPoolExecutor creates the pool on this first call, so both tasks land in the
    	// same pool.
    	getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
    	getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
    }

    
    /**
     * With core and maximum both 4 and a 0 ms keep-alive on the unbounded workQueue, threads are
     * not reclaimed and at most 4 tasks run at once; the two tasks from executeRunnbles hold two
     * of them while they run.
     */
    protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {

        if (threadPoolExecutor == null) {
            
            if (this instanceof MPosControllerMSR) {
                threadPoolExecutor = 
                    new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, // initial pool size
                        MAXIMUN_POOL_SIZE, // max pool size
                            0, // time to wait before destroying the thread
                            TimeUnit.MILLISECONDS,
                        workQueue);
            } 
            
        }

        return threadPoolExecutor;

    }

    /**
     * shutdownNow interrupts running tasks; the loop then waits in steps of timeout ms, 100 ms
     * while timeout is 0, until the pool ends. An interrupt while waiting stops the wait, but
     * finally still clears the field.
     */
    protected void shutdownThreadPool() {

    	if (threadPoolExecutor != null) {
    			
    		threadPoolExecutor.shutdownNow();
    			
    		try {
    			while(!threadPoolExecutor.awaitTermination(timeout > 0? timeout : 100, TimeUnit.MILLISECONDS));
    		} catch (InterruptedException e) {
    				
    		} finally {
    			threadPoolExecutor = null;
    		}

    	}

    	// Pending events and queued tasks are dropped; inputQueue and printQueue keep their
    	// contents.
    	eventQueue.clear();
		workQueue.clear();
    }
    
    
    public EventCallbacks getEventCallbacks() {
        return eventCallbacks;
    }
    
    /**
     * Called at most once per instance, from executeRunnbles, while eventCallbacks is null;
     * subclasses may override it to supply other callbacks.
     */
    protected EventCallbacks createEventCallbacks() {
        return new MPosControllerMSRCallbacks();
    }
    
    /**
     * Each fire method calls listeners in insertion order while holding that vector's lock, so add
     * and remove calls from other threads wait until delivery ends; size is re-read each step, so
     * a listener that removes itself from inside its callback shifts the next one into its index,
     * and that one is skipped.
     */
    protected class MPosControllerMSRCallbacks implements EventCallbacks {
        
        public MPosControllerDevices getEventSource() {
            return MPosControllerMSR.this;
        }
        
        public void fireDataEvent(DataEvent e) {  
            synchronized(dataListeners) {
                for(int x = 0; x < dataListeners.size(); x++) 
                    ((DataListener)dataListeners.elementAt(x)).dataOccurred(e); 
            }
      
        }
       
        public void fireDirectIOEvent(DirectIOEvent e) {
            synchronized(directIOListeners) {
                for(int x = 0; x < directIOListeners.size(); x++) 
                    ((DirectIOListener)directIOListeners.elementAt(x)).directIOOccurred(e); 
            }
            
        }
         
        public void fireErrorEvent(ErrorEvent e) {
            synchronized(errorListeners) {
                for(int x = 0; x < errorListeners.size(); x++)
                    ((ErrorListener)errorListeners.elementAt(x)).errorOccurred(e); 
            }
            
        }

        public void fireOutputCompleteEvent(OutputCompleteEvent e) {  
            synchronized(outputCompleteListeners) {
                for(int x = 0; x < outputCompleteListeners.size(); x++) 
                    ((OutputCompleteListener)outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e); 
            }
      
        }
        
        public void fireStatusUpdateEvent(StatusUpdateEvent e) {
            synchronized(statusUpdateListeners) {
                for(int x = 0; x < statusUpdateListeners.size(); x++) 
                    ((StatusUpdateListener)statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e); 
            }
            
        }
    } 
    
    /**
     * Duplicates are kept: a listener added twice is called twice per event, and since
     * removeElement drops one occurrence per call, it needs two removals; removing an absent
     * listener changes nothing.
     */
    public void addDataListener(DataListener l) {
        synchronized(dataListeners) {
           dataListeners.addElement(l);
        }
    }
  
    public void removeDataListener(DataListener l) {
        synchronized(dataListeners) {
           dataListeners.removeElement(l);
        }
    }
   
    public void addDirectIOListener(DirectIOListener l) {
        synchronized(directIOListeners) {
           directIOListeners.addElement(l);
        }
    }
   
    public void removeDirectIOListener(DirectIOListener l) {
        synchronized(directIOListeners) {
           directIOListeners.removeElement(l);
        }
    }
    
    public void addStatusUpdateListener(StatusUpdateListener l) {
        synchronized(statusUpdateListeners) {
           statusUpdateListeners.addElement(l);
        }
    }
   
    public void removeStatusUpdateListener(StatusUpdateListener l) {
        synchronized(statusUpdateListeners) {
           statusUpdateListeners.removeElement(l);
        }
    }

}
