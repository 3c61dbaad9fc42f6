/*
 * Drives a label printer over a link managed by the base controller. Most draw and setting methods
 * check the link, build an ASCII command of comma-separated fields ending in
 * CommandPrinter.TERMINATER, and pass it to the connectivity manager's write together with
 * mLabelHandler. They return 1006 when the link is down, 1000 when the service or connectivity
 * manager is missing, and 0 otherwise, including when a parameter is out of range and nothing is
 * sent. openService registers mLabelHandler, and its connect message starts the input, print and
 * event tasks on a shared static pool and queues status events. Query methods such as
 * checkPrinterStatus and getModelName write a request and poll the service manager's reader queue
 * for the reply.
 */
package com.bixolon.mpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.mpos.event.DataEvent;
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
import com.bixolon.mpos.print.BitmapManager;
import com.bixolon.mpos.print.FontAttribute;
import com.bixolon.mpos.print.RunLengthEncoding;
import com.bixolon.mpos.service.PrintJob;
import com.bixolon.mpos.services.runnable.EventRunnable;
import com.bixolon.mpos.services.runnable.InputRunnable;
import com.bixolon.mpos.services.runnable.PrintRunnable;
import com.bixolon.mpos.utility.CommandPrinter;
import com.bixolon.mpos.utility.Devices;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Relies on fields of MPosControllerDevices: mIsConnected tells whether the shared link is up,
 * mServiceManager supplies the connectivity manager and reader queue, and mConnectivityManager and
 * mConnectivityHandler are refreshed by openService and cleared per device by closeService.
 */
public class MPosControllerLabelPrinter extends MPosControllerDevices{
	
	/**
	 * Tag for the Log.i call that mLabelHandler makes for every message it handles.
	 */
	private static final String TAG = "BixolonmPOSLabelPrinter";
	/**
	 * Code page passed to FontAttribute for all text except the fixed-encoding fonts. It is
	 * static, so setTextEncoding or setCharacterSet on any instance changes the encoding that
	 * every other instance uses for its next draw call.
	 */
	protected static int encoding = 437;
	/**
	 * Result of the most recent command method. Most methods overwrite it on entry, so after a
	 * call on one thread it may already hold another call's result; drawImageFile returns it after
	 * drawImage has reset it.
	 */
	public long nRet = 0L;
	/**
	 * Device id this controller registers under. It is 0 until openService assigns it, and
	 * mLabelHandler treats a connect message that arrives while it is still 0 as a failed open and
	 * closes the service.
	 */
	public int mDevID = 0;
	/**
	 * This controller's own open flag, separate from the base's mIsConnected link flag: the reuse
	 * path of openService sets it, closeService clears it, and when it is true while the link is
	 * down openService returns 1.
	 */
	public boolean isConnected = false;
	/**
	 * Interface type remembered from selectInterface so that each checkInvalidHandler call in
	 * openService can pass it along with mAddress.
	 */
	private int mInterfaceType = 0;
	/**
	 * Slice length in milliseconds for each awaitTermination wait in shutdownThreadPool; a value
	 * of 0 or below makes each slice 100 ms.
	 */
	private int timeout = 0;
	CountDownTimer mCountDownTimer = null;
	
	/**
	 * Callbacks object created lazily by executeRunnbles through createEventCallbacks and returned
	 * by getEventCallbacks; it is null until the first executeRunnbles call.
	 */
	private EventCallbacks eventCallbacks;
	
	/**
	 * Static event queue shared by every instance. mLabelHandler puts status and DirectIO events
	 * here, the pool's EventRunnable is given it, and shutdownThreadPool clears it.
	 */
	public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();
	/**
	 * Static queue of print jobs handed to the pool's InputRunnable together with printQueue;
	 * shutdownThreadPool leaves its contents in place.
	 */
	protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
	/**
	 * Task queue backing the thread pool. Because it has no capacity bound, tasks submitted while
	 * all four threads are busy wait here instead of being rejected; shutdownThreadPool clears it.
	 */
	protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Static queue of print jobs shared by InputRunnable and PrintRunnable, the two tasks that
	 * executeRunnbles submits with it.
	 */
	protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
	/**
	 * Static queue of output ids. setTransactionControl puts a new id each time transaction
	 * control goes from 1 to 0, and PrintRunnable is given this queue.
	 */
	protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();

	
	/**
	 * Per-instance latches that countDown releases one at a time, oldest first.
	 */
	private final LinkedBlockingQueue<CountDownLatch> latchQueue = 
			new LinkedBlockingQueue<CountDownLatch>(); 
	
	/**
	 * Both the core and the maximum size of the shared pool. executeRunnbles submits up to three
	 * tasks, on the first connect.
	 */
	protected static final int MAXIMUN_POOL_SIZE = 4;
	/**
	 * Shared pool for the worker tasks, static so one pool serves every instance.
	 * getThreadPoolExecutor creates it, executeRunnbles returns early once it exists, and
	 * shutdownThreadPool sets it back to null so the next connect submits fresh tasks.
	 */
	private static ThreadPoolExecutor threadPoolExecutor;

    /**
     * Listener lists, one per event kind. Each Vector is also the lock that the add, remove and
     * fire methods hold, so the constructor must create all four before any of them runs.
     */
    protected Vector directIOListeners;
	protected Vector errorListeners;
	protected Vector outputCompleteListeners;
	protected Vector statusUpdateListeners;
	
	/**
	 * Transaction control value compared by setTransactionControl; only a change from 1 to 0
	 * triggers output-id queuing and a write.
	 */
	protected int transactionControl;
	private boolean asyncMode;
	
	protected volatile int outputID;

    /**
     * Set to 0 by checkPrinterStatus when the first status byte carries none of the six flag bits
     * it tests.
     */
    public int mPrinterStatus;
    
    public MPosControllerLabelPrinter()
    {
    	// The base constructor runs first; the four listener Vectors are then created because the
    	// fire and listener methods synchronize on them and would throw on null.
    	super();
    	
    	directIOListeners = new Vector();
    	errorListeners = new Vector();
    	outputCompleteListeners = new Vector();
    	statusUpdateListeners = new Vector();
    }
	
	@Override
	public long selectInterface(int interfaceType, String address){
		
		// Stored before delegating so openService can pass the type to checkInvalidHandler; the
		// base's return value is passed through unchanged.
		mInterfaceType = interfaceType;
		
		return super.selectInterface(interfaceType, address);
	}

	@Override
	public int getCurrentDeviceID(){
		
		// Reports the id set by openService, 0 before the first open; directIO and setReadMode
		// pass this same value to setCurrentDeviceID.
		return mDevID;
	}
	
	@Override
	public long setTimeout(int timeout){
		
		// The timeout goes to the base, but 0 is returned whatever the base reports, and the
		// private timeout field used by shutdownThreadPool is not changed here.
		super.setTimeout(timeout);
		
		return 0L;
	}

	public long openService(Context context){
		
		// Cleared first because every branch below either returns early or leaves its own result
		// in this shared field.
		nRet = 0L;
		
        // A live link is shared. The handler is registered for this device id and told the link is
        // up; there is no new open and no wait.
        if (mIsConnected)
		{
        	isConnected = true;
        	// On this path the link is already up, so the connectivity handler and manager are
        	// taken from the service manager instead of from a new open.
        	mConnectivityHandler = mServiceManager.getConnectivityHandler();
        	mConnectivityManager = mServiceManager.getConnectivityManager();
        	// Command mode 1 takes the device id from the first entry of Devices.DEVICE_10, parsed
        	// with Integer.parseInt, so a non-numeric entry throws NumberFormatException; any
        	// other mode uses id 1.
        	if(getSelectCommandMode() == 1)
        	{
        		mDevID=Integer.parseInt(Devices.DEVICE_10[0]);
        		nRet = mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mLabelHandler);
        	}
        	else
        	{
        		mDevID=1;
        		nRet = mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mLabelHandler);
        	}
        	// Posts what 1 with arg1 1002 to mLabelHandler, whose connect branch starts the worker
        	// tasks and queues status 2001; the message is handled later on the handler's thread,
        	// not inside this call.
        	mLabelHandler.obtainMessage(1, 1002, 0).sendToTarget();
		}
		else if (!isConnected)
		{ 
			// The id is chosen before opening because super.openService takes it along with the
			// handler.
			if(getSelectCommandMode() == 1)
        	{
        		mDevID=Integer.parseInt(Devices.DEVICE_10[0]);
        	}
        	else
        	{
        		mDevID=1;
        	}
			try{
				// Any exception from the base open becomes 1000, and nothing below runs.
				nRet = super.openService(mDevID, context, mLabelHandler);
	    	}catch(Exception e){
	    		return 1000L;
	    	}
			
			// A nonzero base result is returned unchanged, before the reader queue or the handler
			// is registered.
			if(nRet != 0L)
			{
				return nRet;
			}
			
			// The base's readQueue, when present, is given to the service manager;
			// checkPrinterStatus, getModelName and getFirmwareVersion poll the service manager's
			// reader queue for their replies.
			if(readQueue != null)
			{
				mServiceManager.setReaderQueue(readQueue);
			}

			// Both branches make the same call; the command mode only affected the device id
			// chosen above.
			if(getSelectCommandMode() == 1)
			{
				nRet = mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mLabelHandler);
			}
			else
			{
				nRet = mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mLabelHandler);
			}
        	
	    	try 
	    	{
				// A fixed five-second pause gives the link time to come up before mIsConnected is
				// checked; the calling thread blocks for the full time even when the link is ready
				// sooner, and an interrupt only cuts the pause short.
				Thread.sleep(5000);
			}
	    	catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
	    	
	    	// If the link is still down after the pause the open is reported as 1000; otherwise
	    	// the result of checkInvalidHandler is returned.
	    	if(!mIsConnected)
			{
	    		return 1000L;
			}
		}
		else
		{
			// Reached when this controller's isConnected is still true while the base reports no
			// link; 1 is returned and nothing is opened.
			nRet = 1L;
		}
        
        return nRet;
	}
	
	/**
	 * Same flow as openService(Context) but with a caller-chosen device id and no command-mode
	 * check. Here the base open is called without the id, and mDevID is assigned only after that
	 * open returns 0.
	 */
	public long openService(int devID, Context context){
		
		nRet = 0L;
		
        if (mIsConnected)
		{
        	isConnected = true;
        	mConnectivityHandler = mServiceManager.getConnectivityHandler();
        	mConnectivityManager = mServiceManager.getConnectivityManager();
        	mDevID=devID;
        	nRet = mConnectivityHandler.checkInvalidHandler(devID, mInterfaceType, mAddress, mLabelHandler);
        	mLabelHandler.obtainMessage(1, 1002, 0).sendToTarget();
		}
		else if (!isConnected)
		{
			try{
				nRet = super.openService(context, mLabelHandler);
	    	}catch(Exception e){
	    		return 1000L;
	    	}
			
			if(nRet != 0L)
			{
				return nRet;
			}
			
			if(readQueue != null)
			{
				mServiceManager.setReaderQueue(readQueue);
			}
			
			// Assigned only after the open succeeds, so a failed open leaves the previous mDevID
			// untouched.
			mDevID=devID;
			nRet = mConnectivityHandler.checkInvalidHandler(devID, mInterfaceType, mAddress, mLabelHandler);
	    	
	    	try 
	    	{
				// Same fixed five-second wait as the other overload, followed by the same
				// mIsConnected check that turns a link still down into 1000.
				Thread.sleep(5000);
			}
	    	catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
	    	
	    	if(!mIsConnected)
			{
	    		return 1000L;
			}
			
		}
		else
		{
			// As in the other overload, a stale isConnected flag with the link down yields 1
			// without opening anything.
			nRet = 1L;
		}
	
        return nRet;
	}
	
	@Override
	public long closeService(int closeTimeout){
		
		// Cleared first, so the fresh-open branch of openService is reachable again after this
		// call.
		isConnected = false;
		if(mConnectivityManager != null)
		{
			// Marks this device id as disconnected in the manager's list before counting, so the
			// count reflects only the other devices still using the link.
			mConnectivityManager.setConnectedList(0, mDevID);
			int connectedCount = mConnectivityManager.getConnectedListCnt();
			// The link itself is dropped only when no device remains in the connected list;
			// otherwise the other devices keep using it.
			if (connectedCount == 0)
			{
				if(mLabelHandler != null)
				{
					if (mConnectivityManager != null)
						mConnectivityManager.disconnect(mLabelHandler);
				}
			}
			// The per-device interface, address, handler and id entries for mDevID are reset
			// whether or not the link was dropped.
			mConnectivityHandler.setInterface( 0, mDevID);
			mConnectivityHandler.setInterfaceAddress(null, mDevID);
			mConnectivityHandler.setHandler(null, mDevID);
			mConnectivityManager.setDeviceID(0, mDevID);
		}
		// The base close runs last, after the shared link bookkeeping; its result is ignored and
		// this method returns 0.
		super.closeService(closeTimeout);
		
		return 0L;
	}
	
	@Override
	public boolean isOpen(){
		
		// Reports the base's mIsConnected link flag rather than this controller's isConnected
		// field.
		return mIsConnected;
	}
	
	public long getDeviceId(){
		
		// Same value as getCurrentDeviceID, widened to long.
		return mDevID;
	}

	@Override
	public long directIO(byte[] data){
		
		long nRet = 0L;

		if (mIsConnected)
		{
			// setCurrentDeviceID is called with this controller's id right before delegating, so
			// the base call runs with mDevID as the current device; with the link down nothing is
			// sent and 1006 is returned.
			setCurrentDeviceID(mDevID);
			nRet = super.directIO(data);
		}
		else
		{
			nRet = 1006L;
		}

		return nRet;
	}

	@Override
	public byte[] byDirectIO(byte[] data){
		
		// Returns null when the link is down; otherwise the reply bytes come from the base after
		// the current device id is set to mDevID.
		byte[] readData = null;

		if (mIsConnected)
		{
			setCurrentDeviceID(mDevID);
			readData = super.byDirectIO(data);
		}

		return readData;
	}
	
	@Override
	public long selectForceConvertHIDInputDeviceTo(int deviceType)	
	{
		// Accepts any deviceType, sends nothing and returns 0.
		return 0;
	}

	@Override
	public long getResult(){
		
		// Returns 0 in every case; this class keeps no separate result for it.
		return 0;
	}
	
	@Override
	public long setReadMode(int control){
		
		// Points the base at this device before changing the read mode; checkPrinterStatus, and
		// the query methods outside command mode 1, call this with 1 before writing a request.
		setCurrentDeviceID(mDevID);
		return super.setReadMode(control);
	}
	
	@Override
	public long getTransaction(){
		
		return super.getTransaction();
	}
	
	@Override
	public long setTransaction(int mode){
		
		// Pass-through to the base. checkPrinterStatus and the query methods bracket a request
		// write with setTransaction(1) and setTransaction(0).
		return super.setTransaction(mode);
	}
	
	public long  initializePrinter(){
		
		nRet = 0L;

		if (mIsConnected)
		{
			// The manager check comes only after the link check, so a missing manager with the
			// link down still yields 1006.
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			// Sends "@" followed by CommandPrinter.TERMINATER. As with the other command methods,
			// 0 means the bytes were handed to write; the outcome of the write is not checked.
			String strCommandPrinter = "@";
			
			// The buffer is sized to exactly the command plus the terminator: ByteBuffer.put
			// throws BufferOverflowException if a put exceeds it, and unused space would be sent
			// as zero bytes because the whole backing array is written. The same sizing rule holds
			// for every ByteBuffer command below.
			int bytesOfStrCommandPrinter = strCommandPrinter.getBytes().length;

			int bytesOfTerminaterCommandPrinter = CommandPrinter.TERMINATER.getBytes().length;
			int nLenBuffer = 0;
			nLenBuffer += bytesOfStrCommandPrinter;
			nLenBuffer += bytesOfTerminaterCommandPrinter;

			ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
			buffer.put(strCommandPrinter.getBytes());
      		buffer.put(CommandPrinter.TERMINATER.getBytes());
      
			// Written through the connectivity manager with mLabelHandler; unlike directIO, no
			// current device id is set first.
			mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	public long  printerInformation(byte[] deviceID){

		nRet = 0L;

		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			// Sends "PI" plus the terminator, sized and written the same way as initializePrinter.
			String strCommandPrinter = "PI";
			
			int bytesOfStrCommandPrinter = strCommandPrinter.getBytes().length;

			int bytesOfTerminaterCommandPrinter = CommandPrinter.TERMINATER.getBytes().length;
			int nLenBuffer = 0;
			nLenBuffer += bytesOfStrCommandPrinter;
			nLenBuffer += bytesOfTerminaterCommandPrinter;
			
			ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
			buffer.put(strCommandPrinter.getBytes());
      		buffer.put(CommandPrinter.TERMINATER.getBytes());
      
			mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	public long  bufferClear(byte[] deviceID){

		nRet = 0L;

		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			// Sends "CB" plus the terminator, in the same form as initializePrinter.
			String strCommandPrinter = "CB";
			
			int bytesOfStrCommandPrinter = strCommandPrinter.getBytes().length;

			int bytesOfTerminaterCommandPrinter = CommandPrinter.TERMINATER.getBytes().length;
			int nLenBuffer = 0;
			nLenBuffer += bytesOfStrCommandPrinter;
			nLenBuffer += bytesOfTerminaterCommandPrinter;
			
			ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
			buffer.put(strCommandPrinter.getBytes());
      		buffer.put(CommandPrinter.TERMINATER.getBytes());
      
			mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	public long setTextEncoding(int textEncoding){
		
		long nRet = 0L;

		if (mIsConnected)
		{
			// Changes the static encoding only while the link is up; the value is not checked, and
			// it applies to the later draw calls of every instance. While disconnected 1006 is
			// returned and the encoding is kept.
			encoding = textEncoding;
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	public int getTextEncoding(){
		
		// Returns the static encoding, which setCharacterSet also overwrites.
		return encoding;
	}
	
	
	public long drawTextDeviceFont(String data, int xPos, int yPos, char fontSelection, int fontWidth, int fontHeight,
					  			int rightSpace, int rotation, boolean reverse, boolean bold, boolean rightToLeft, int textAlignment){
		
		// Builds T<x>,<y>,<font>,<w>,<h>,<space>,<rotation>,<R|N>,<B|N>,<align>,'<text>'. Example:
		// "AB" at (10,20), font '0', size 1x1, space 0, rotation 0, not reversed, not bold, left
		// to right and alignment 0 gives T10,20,0,1,1,0,0,N,N,F,'AB' plus the terminator.
		nRet = 0L;

		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			byte[] sendBytes = null; 
			
			// Fonts 'a' to 'f', 'm', 'n' and 'j' always encode the text with their own fixed code
			// page, whatever the static encoding holds; every other font uses the static encoding.
			if ((fontSelection >= 'a' && fontSelection <= 'f') || fontSelection == 'm' || fontSelection == 'n' || fontSelection=='j')
			{
				if (fontSelection >= 'a' && fontSelection <= 'f')
				{
					fontAttribute.setTextEncoding(949);
					sendBytes = fontAttribute.getTextEncodingValue(data);
				}
				else if (fontSelection == 'm')
				{
					fontAttribute.setTextEncoding(936);
					sendBytes = fontAttribute.getTextEncodingValue(data);
				}
				else if (fontSelection == 'n')
				{
					fontAttribute.setTextEncoding(950);
					sendBytes = fontAttribute.getTextEncodingValue(data);
				}
				else if (fontSelection == 'j')
				{
					fontAttribute.setTextEncoding(932);
					sendBytes = fontAttribute.getTextEncodingValue(data);
				}
			}
			else
			{
				fontAttribute.setTextEncoding(encoding); 
				sendBytes = fontAttribute.getTextEncodingValue(data);
			}
			
			// Invalid parameters are silently ignored
			if (data != null && data.length() > 0 && fontWidth >= 1 && fontWidth <= 6 && fontHeight >= 1 && fontHeight <= 6
					&& rotation >= 0 && rotation <= 3)
			{
				// Each field's length is counted here in the same order the puts below use; a
				// field added to one list and not the other breaks the exact-size buffer.
				int bytesOfTCommandPrinter = "T".getBytes().length;
				int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
				int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
				int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
				// The font is put as a single byte below, so it counts as 1.
				int bytesOfFCommandPrinter = 1;
				int bytesOfWCommandPrinter = Integer.toString(fontWidth).getBytes().length;
				int bytesOfHCommandPrinter = Integer.toString(fontHeight).getBytes().length;
				int bytesOfLSCommandPrinter = Integer.toString(rightSpace).getBytes().length;
				int bytesOfOCommandPrinter = Integer.toString(rotation).getBytes().length;
				int bytesOfRCommandPrinter = "R".getBytes().length;
				int bytesOfBCommandPrinter = "B".getBytes().length;
				int bytesOfTextCommandPrinter = "'".getBytes().length;
				// Length of the encoded text, which can differ from data.length() for multi-byte
				// code pages.
				int bytesOfTextEnCommandPrinter = sendBytes.length;
				
				int nLenBuffer = 0;
				nLenBuffer += bytesOfTCommandPrinter;
				nLenBuffer += bytesOfXCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfYCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfFCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfWCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				
				// one more byte for the 'C' / 'E' prefix
				if(rightSpace == 0)
					nLenBuffer += bytesOfLSCommandPrinter;
				else
					nLenBuffer += 1 + bytesOfLSCommandPrinter; 

				nLenBuffer += bytesOfDataSpaceCommandPrinter;			
				nLenBuffer += bytesOfOCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				
				nLenBuffer += bytesOfRCommandPrinter;			
				nLenBuffer += bytesOfDataSpaceCommandPrinter;			
				nLenBuffer += bytesOfBCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;			
				
				// alignment character and the following comma
				if (rightToLeft || textAlignment == 0 || textAlignment == 1)
					nLenBuffer += 2;
				else
					nLenBuffer += 1;
				
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += bytesOfTextEnCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
				buffer.put("T".getBytes());
				buffer.put(Integer.toString(xPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(yPos).getBytes());

				buffer.put(",".getBytes());
				// The char is narrowed to a byte, keeping only its low eight bits.
				buffer.put((byte)fontSelection);

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(fontWidth).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(fontHeight).getBytes());

				buffer.put(",".getBytes());
				// A positive space gets a 'C' prefix and a negative one 'E', and the number keeps
				// its sign: 5 gives C5, -3 gives E-3, and 0 is sent as a bare 0.
				if(rightSpace > 0)
					buffer.put((byte)67);  // C
				else if(rightSpace < 0)
					buffer.put((byte)69);	// E				
				buffer.put(Integer.toString(rightSpace).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(rotation).getBytes());

				buffer.put(",".getBytes());
				// Reverse goes as R or N, and bold after it as B or N.
				if(reverse)
					buffer.put("R".getBytes());
				else
					buffer.put("N".getBytes());

				buffer.put(",".getBytes());
				if(bold)
					buffer.put("B".getBytes());
				else
					buffer.put("N".getBytes());

				buffer.put(",".getBytes());
				// Right-to-left overrides the alignment and sends R. Otherwise 0 sends F, 1 sends
				// L, and any other value leaves the field empty between two commas, matching the
				// single byte counted for that case.
				if(rightToLeft)
				{
					buffer.put("R".getBytes());
				}
				else
				{
					switch(textAlignment)
					{
						case 0 :
							buffer.put("F".getBytes());
							break;
						case 1 :
							buffer.put("L".getBytes());
							break;
						default :
							break;
					}
				}

				buffer.put(",".getBytes());
				buffer.put("'".getBytes());
				// The encoded text goes between single quotes without escaping, so a quote inside
				// the text is sent as it is.
				buffer.put(sendBytes);
				buffer.put("'".getBytes());
				
				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	/**
	 * Builds V<x>,<y>,<font>,<w>,<h>,<space>,<B|N>,<R|N>,<I|N>,<rotation>,<align>,<0|1>,'<text>'.
	 * Unlike the device-font command, bold comes before reverse, rotation comes after the style
	 * flags, and font width and height are not range-checked.
	 */
	public long drawTextVectorFont(String data, int xPos, int yPos, char fontSelection, int fontWidth, int fontHeight,
			  						int rightSpace, int rotation, boolean reverse, boolean bold, boolean italic, boolean rightToLeft, int alignment){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			byte[] sendBytes = null; 
			
			// Fonts 'K', 'G', 'B' and 'J' encode with their own fixed code pages; any other font
			// uses the static encoding.
			if ((fontSelection == 'K'))
			{
				fontAttribute.setTextEncoding(949);
				sendBytes = fontAttribute.getTextEncodingValue(data);
			}
			else if ((fontSelection == 'G'))
			{
				fontAttribute.setTextEncoding(936);
				sendBytes = fontAttribute.getTextEncodingValue(data);
			}
			else if ((fontSelection == 'B'))
			{
				fontAttribute.setTextEncoding(950);
				sendBytes = fontAttribute.getTextEncodingValue(data);
			}
			else if ((fontSelection == 'J'))
			{
				fontAttribute.setTextEncoding(932);
				sendBytes = fontAttribute.getTextEncodingValue(data);
			}
			else
			{
				fontAttribute.setTextEncoding(encoding); 
				sendBytes = fontAttribute.getTextEncodingValue(data);
			}
			
			// Only non-empty data and rotation 0..3 are required; anything else sends nothing and
			// still returns 0.
			if (data != null && data.length() > 0 && rotation >= 0 && rotation <= 3)
			{
				int bytesOfVCommandPrinter = "V".getBytes().length;
				int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
				int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
				int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
				int bytesOfFCommandPrinter = 1;
				int bytesOfWCommandPrinter = Integer.toString(fontWidth).getBytes().length;
				int bytesOfHCommandPrinter = Integer.toString(fontHeight).getBytes().length;
				int bytesOfLSCommandPrinter = Integer.toString(rightSpace).getBytes().length;
				int bytesOfBCommandPrinter = "B".getBytes().length;
				int bytesOfRCommandPrinter = "R".getBytes().length;
				int bytesOfICommandPrinter = "I".getBytes().length;
				// Counts one byte for the rotation digit, which holds because rotation is limited
				// to 0..3 above.
				int bytesOfOCommandPrinter = Integer.toString(0).getBytes().length;
				// Counts two bytes: the '0' or '1' direction byte and the comma after it.
				int bytesOfRACommandPrinter = Integer.toString(48).getBytes().length;
				int bytesOfTextCommandPrinter = "'".getBytes().length;
				int bytesOfTextEnCommandPrinter = sendBytes.length;
				
				int nLenBuffer = 0;
				nLenBuffer += bytesOfVCommandPrinter;
				nLenBuffer += bytesOfXCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfYCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfFCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfWCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				
				// one more byte for the 'C' / 'E' prefix
				if(rightSpace == 0)
					nLenBuffer += bytesOfLSCommandPrinter;
				else
					nLenBuffer += 1 + bytesOfLSCommandPrinter; 
					
				nLenBuffer += bytesOfDataSpaceCommandPrinter;			
				nLenBuffer += bytesOfBCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;			
				nLenBuffer += bytesOfRCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;	
				nLenBuffer += bytesOfICommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;			
				nLenBuffer += bytesOfOCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;			
				nLenBuffer += bytesOfRACommandPrinter;	
				nLenBuffer += bytesOfDataSpaceCommandPrinter;			
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += bytesOfTextEnCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
				
				// the alignment letter; the comma after it is among the four above
				if (alignment == 0 || alignment == 1 || alignment == 2)
					nLenBuffer += 1;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
				buffer.put("V".getBytes());
				buffer.put(Integer.toString(xPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(yPos).getBytes());

				buffer.put(",".getBytes());
				// The font char is narrowed to one byte, as in drawTextDeviceFont.
				buffer.put((byte)fontSelection);

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(fontWidth).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(fontHeight).getBytes());

				buffer.put(",".getBytes());
				if(rightSpace > 0)
					buffer.put((byte)67);	// C
				else if(rightSpace < 0)
					buffer.put((byte)69);	 // E
				buffer.put(Integer.toString(rightSpace).getBytes());
				
				buffer.put(",".getBytes());

				if(bold)
					buffer.put("B".getBytes());
				else
					buffer.put("N".getBytes());

				buffer.put(",".getBytes());

				if(reverse)
					buffer.put("R".getBytes());
				else
					buffer.put("N".getBytes());

				buffer.put(",".getBytes());

				if(italic)
					buffer.put("I".getBytes());
				else
					buffer.put("N".getBytes());

				buffer.put(",".getBytes());

				buffer.put(Integer.toString(rotation).getBytes());

				buffer.put(",".getBytes());

				// Alignment 0, 1 and 2 send L, R and C; any other value leaves an empty field,
				// which is why the alignment byte is counted only for those three.
				switch(alignment)
				{
					case 0 :	// L
						buffer.put("L".getBytes());	
						break;
					case 1 :	// R
						buffer.put("R".getBytes());
						break;
					case 2 : 	// C
						buffer.put("C".getBytes());
						break;	
					default :
						break;
				}
				
				buffer.put(",".getBytes());
				// Direction goes as the ASCII digit '1' for right-to-left and '0' otherwise.
				if(rightToLeft)
					buffer.put((byte)49);
				else
					buffer.put((byte)48);

				buffer.put(",".getBytes());
				buffer.put("'".getBytes());
				buffer.put(sendBytes);
				buffer.put("'".getBytes());
				
				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	/**
	 * Builds B1<x>,<y>,<type>,<narrow>,<wide>,<height>,<rotation>,<hri>,[<quiet>,]'<data>'.
	 * Example: "123" at (50,100), type 0, widths 2 and 4, height 48, rotation 0, hri 0 and quiet
	 * zone 3 gives B150,100,0,2,4,48,0,0,3,'123'; there is no separator between B1 and x.
	 */
	public long drawBarcode1D(String data, int xPos, int yPos, int barcodeType, int widthNarrow, int widthWide, int height,
		      			  int hri, int quietZoneWidth, int rotation){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			// Barcode data always uses the static encoding; no font-based override applies here.
			fontAttribute.setTextEncoding(encoding); 
			byte[] sendBytes = fontAttribute.getTextEncodingValue(data);
			
			// Type 0..16, rotation 0..3 and hri 0..8 are required; widths, height and quiet zone
			// are not range-checked here.
			if (data != null && data.length() > 0 && barcodeType >= 0 && barcodeType <= 16 && rotation >= 0 && rotation <= 3
					&& hri >= 0 && hri <= 8)
			{
				int bytesOfBCommandPrinter = "B1".getBytes().length;
				int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
				int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
				int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
				int bytesOfCDCommandPrinter = Integer.toString(barcodeType).getBytes().length;
				int bytesOfNCommandPrinter = Integer.toString(widthNarrow).getBytes().length;
				int bytesOfWCommandPrinter = Integer.toString(widthWide).getBytes().length;
				int bytesOfHCommandPrinter = Integer.toString(height).getBytes().length;
				int bytesOfOCommandPrinter = Integer.toString(rotation).getBytes().length;
				int bytesOfHRICommandPrinter = Integer.toString(hri).getBytes().length;
				int bytesOfQCommandPrinter = Integer.toString(quietZoneWidth).getBytes().length;
				int bytesOfTextCommandPrinter = "'".getBytes().length;
				int bytesOfTextENCommandPrinter = sendBytes.length;
				
				int nLenBuffer = 0;
				nLenBuffer += bytesOfBCommandPrinter;
				nLenBuffer += bytesOfXCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfYCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfCDCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfNCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfWCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfOCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHRICommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += bytesOfTextENCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
				// A quiet zone outside 0..20 drops the field and its comma from both the length
				// and the command rather than rejecting the call.
				if (quietZoneWidth >= 0 && quietZoneWidth <= 20)
				{
					nLenBuffer += bytesOfQCommandPrinter;
					nLenBuffer += bytesOfDataSpaceCommandPrinter;
				}
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
				buffer.put("B1".getBytes());
				buffer.put(Integer.toString(xPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(yPos).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(barcodeType).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(widthNarrow).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(widthWide).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(height).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(rotation).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(hri).getBytes());
				
				buffer.put(",".getBytes());
				if (quietZoneWidth >= 0 && quietZoneWidth <= 20)
				{
					buffer.put(Integer.toString(quietZoneWidth).getBytes());
					buffer.put(",".getBytes());
				}
				buffer.put("'".getBytes());
				buffer.put(sendBytes);
				buffer.put("'".getBytes());
				
				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	/**
	 * Builds B2<x>,<y>,M,<mode>,'<data>'. Only modes 0, 2, 3 and 4 are accepted; mode 1 or any
	 * other value sends nothing and returns 0.
	 */
	public long drawBarcodeMaxiCode(String data, int xPos, int yPos, int mode){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			fontAttribute.setTextEncoding(encoding); 
			byte[] sendBytes = fontAttribute.getTextEncodingValue(data);
			
			if (data != null && data.length() > 0 && (mode == 0 || mode == 2 || mode == 3 || mode == 4))
			{
				int bytesOfBCommandPrinter = "B2".getBytes().length;
				int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
				int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
				int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
				int bytesOfMCommandPrinter = "M".getBytes().length;
				int bytesOfModeCommandPrinter = Integer.toString(mode).getBytes().length;
				int bytesOfTextCommandPrinter = "'".getBytes().length;
				int bytesOfTextENCommandPrinter = sendBytes.length;
				
				int nLenBuffer = 0;
				nLenBuffer += bytesOfBCommandPrinter;
				nLenBuffer += bytesOfXCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfYCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;			
				nLenBuffer += bytesOfMCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;			
				nLenBuffer += bytesOfModeCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += bytesOfTextENCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
				buffer.put("B2".getBytes());
				buffer.put(Integer.toString(xPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(yPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("M".getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(mode).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("'".getBytes());
				buffer.put(sendBytes);
				buffer.put("'".getBytes());

				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	/**
	 * Builds B2<x>,<y>,P,<rows>,<columns>,<ecc>,<compression>,<hri>,<start>,<module width>,<bar
	 * height>,<rotation>,'<data>'. Every numeric field except the position is range-checked before
	 * anything is sent.
	 */
	public long drawBarcodePDF417(String data, int xPos, int yPos, int rowCount, int columnCount, int eccLevel,
	      			   			  int dataCompression, boolean hri, int startPosition, int moduleWidth, int barHeight, int rotation){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			fontAttribute.setTextEncoding(encoding); 
			byte[] sendBytes = fontAttribute.getTextEncodingValue(data);
			
			int nHri = 0;
			
			// Ranges: rows 3..90, columns 1..30, ECC 0..8, compression 0..2, start position 0..1,
			// module width 2..9, bar height 4..99, rotation 0..3; a single failure sends nothing.
			if (data != null && data.length() > 0 && rowCount >= 3 && rowCount <= 90 && columnCount >= 1 && columnCount <= 30
					&& eccLevel >= 0 && eccLevel <= 8 && dataCompression >= 0 && dataCompression <= 2
					&& startPosition >= 0 && startPosition <= 1 && moduleWidth >= 2 && moduleWidth <= 9
					&& barHeight >= 4 && barHeight <= 99 && rotation >= 0 && rotation <= 3)
			{
				// The boolean hri is sent as the digit 1 or 0.
				if (hri == true)
					nHri = 1;

				int bytesOfBCommandPrinter = "B2".getBytes().length;
				int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
				int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
				int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
				int bytesOfPCommandPrinter = "P".getBytes().length;
				int bytesOfRCommandPrinter = Integer.toString(rowCount).getBytes().length;
				int bytesOfCCommandPrinter = Integer.toString(columnCount).getBytes().length;
				int bytesOfECCCommandPrinter = Integer.toString(eccLevel).getBytes().length;
				int bytesOfDCCommandPrinter = Integer.toString(dataCompression).getBytes().length;
				int bytesOfHriCommandPrinter = Integer.toString(nHri).getBytes().length;
				int bytesOfSPCommandPrinter = Integer.toString(startPosition).getBytes().length;
				int bytesOfWCommandPrinter = Integer.toString(moduleWidth).getBytes().length;
				int bytesOfHCommandPrinter = Integer.toString(barHeight).getBytes().length;
				int bytesOfOCommandPrinter = Integer.toString(rotation).getBytes().length;
				int bytesOfTextCommandPrinter = "'".getBytes().length;
				int bytesOfTextENCommandPrinter = sendBytes.length;
				
				int nLenBuffer = 0;
				nLenBuffer += bytesOfBCommandPrinter;
				nLenBuffer += bytesOfXCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfYCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;			
				nLenBuffer += bytesOfPCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;			
				nLenBuffer += bytesOfRCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfCCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfECCCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfDCCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHriCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfSPCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfWCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfOCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += bytesOfTextENCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
				buffer.put("B2".getBytes());
				buffer.put(Integer.toString(xPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(yPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("P".getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(rowCount).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(columnCount).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(eccLevel).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(dataCompression).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(nHri).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(startPosition).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(moduleWidth).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(barHeight).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(rotation).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("'".getBytes());
				buffer.put(sendBytes);
				buffer.put("'".getBytes());
				
				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	/**
	 * Builds B2<x>,<y>,Q,<model>,<ecc>,<size>,<rotation>,'<data>'. Model must be 1 or 2, size 1..4
	 * and rotation 0..3.
	 */
	public long drawBarcodeQRCode(String data, int xPos, int yPos, int size, int model, int eccLevel, int rotation){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			fontAttribute.setTextEncoding(encoding); 
			byte[] sendBytes = fontAttribute.getTextEncodingValue(data);
			
			// eccLevel is one of 'L', 'M', 'Q', 'H'
			if (data != null && data.length() > 0 && model >= 1 && model <= 2
					&& (eccLevel == 76 || eccLevel == 77 || eccLevel == 81 || eccLevel == 72)
					&& size >= 1 && size <= 4 && rotation >= 0 && rotation <= 3)
			{
				int bytesOfBCommandPrinter = "B2".getBytes().length;
				int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
				int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
				int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
				int bytesOfQCommandPrinter = "Q".getBytes().length;
				int bytesOfMCommandPrinter = Integer.toString(model).getBytes().length;
				// The ECC level is put as one raw byte, so it counts as 1; passing 'M' (77) puts
				// the letter M.
				int bytesOfECCCommandPrinter = 1;
				int bytesOfSCommandPrinter = Integer.toString(size).getBytes().length;
				int bytesOfOCommandPrinter = Integer.toString(rotation).getBytes().length;
				int bytesOfTextCommandPrinter = "'".getBytes().length;
				int bytesOfTextENCommandPrinter = sendBytes.length;
				
				int nLenBuffer = 0;
				nLenBuffer += bytesOfBCommandPrinter;
				nLenBuffer += bytesOfXCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfYCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;			
				nLenBuffer += bytesOfQCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;			
				nLenBuffer += bytesOfMCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfECCCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfSCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfOCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += bytesOfTextENCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
				buffer.put("B2".getBytes());
				buffer.put(Integer.toString(xPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(yPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("Q".getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(model).getBytes());

				buffer.put(",".getBytes());
				buffer.put((byte)eccLevel);
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(size).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(rotation).getBytes());
							
				buffer.put(",".getBytes());
				buffer.put("'".getBytes());
				buffer.put(sendBytes);
				buffer.put("'".getBytes());
				
				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	/**
	 * Builds B2<x>,<y>,D,<size>,<R|N>,<rotation>,'<data>' with size 1..4 and rotation 0..3;
	 * reverse selects R, otherwise N.
	 */
	public long drawBarcodeDataMatrix(String data, int xPos, int yPos, int size, boolean reverse, int rotation){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			fontAttribute.setTextEncoding(encoding); 
			byte[] sendBytes = fontAttribute.getTextEncodingValue(data);
			
			if (data != null && data.length() > 0 && size >= 1 && size <= 4 && rotation >= 0 && rotation <= 3)
			{
				int bytesOfBCommandPrinter = "B2".getBytes().length;
				int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
				int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
				int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
				int bytesOfDCommandPrinter = "D".getBytes().length;
				int bytesOfSCommandPrinter = Integer.toString(size).getBytes().length;
				int bytesOfRCommandPrinter = "R".getBytes().length;
				int bytesOfOCommandPrinter = Integer.toString(rotation).getBytes().length;
				int bytesOfTextCommandPrinter = "'".getBytes().length;
				int bytesOfTextENCommandPrinter = sendBytes.length;
				
				int nLenBuffer = 0;
				nLenBuffer += bytesOfBCommandPrinter;
				nLenBuffer += bytesOfXCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfYCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfDCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfSCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfRCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfOCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += bytesOfTextENCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
				buffer.put("B2".getBytes());
				buffer.put(Integer.toString(xPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(yPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("D".getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(size).getBytes());

				buffer.put(",".getBytes());
				
				if(reverse)
					buffer.put("R".getBytes());
				else
					buffer.put("N".getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(rotation).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("'".getBytes());
				buffer.put(sendBytes);
				buffer.put("'".getBytes());
				
				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	/**
	 * Builds B2<x>,<y>,A,<size>,<extended>,<ecc>,<menu>,<symbols>,<id>,<rotation>,'<data>'; the
	 * two booleans go as 1 or 0, and the optional id is sent without quotes.
	 */
	public long drawBarcodeAztec(String data, int xPos, int yPos, int size, boolean extendedChannel, int eccLevel,
				      			 boolean menuSymbol, int numberOfSymbols, String optionalID, int rotation){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			fontAttribute.setTextEncoding(encoding); 
			byte[] sendBytes = fontAttribute.getTextEncodingValue(data);
			
			// optionalID is read before the data check, and its character count, not its byte
			// count, must be 1..24.
			int lenOptionalID = optionalID.length();
			int nExtendedChannel = 0;
			int nMenuSymbol = 0;
			
			// Accepted ECC values are 0..99, 101..104, 201..204 and exactly 300; size must be
			// 1..10 and the symbol count 1..26.
			if (data != null && data.length() > 0 && size >= 1 && size <= 10 && (eccLevel >= 0 && eccLevel <= 99
				   || eccLevel >= 101 && eccLevel <= 104
				   || eccLevel >= 201 && eccLevel <= 204
				   || eccLevel == 300) && numberOfSymbols >= 1 && numberOfSymbols <= 26 && lenOptionalID >= 1 && lenOptionalID <= 24
				   && rotation >= 0 && rotation <= 3)
			{
				if (extendedChannel == true)
					nExtendedChannel = 1;
				if (menuSymbol == true)
					nMenuSymbol = 1;

				int bytesOfBCommandPrinter = "B2".getBytes().length;
				int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
				int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
				int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
				int bytesOfACommandPrinter = "A".getBytes().length;
				int bytesOfSCommandPrinter = Integer.toString(size).getBytes().length;			
				int bytesOfXCCommandPrinter = Integer.toString(nExtendedChannel).getBytes().length;
				int bytesOfEECommandPrinter = Integer.toString(eccLevel).getBytes().length;
				int bytesOfMMCommandPrinter = Integer.toString(nMenuSymbol).getBytes().length;
				int bytesOfNNCommandPrinter = Integer.toString(numberOfSymbols).getBytes().length;
				// The id's byte length under the default charset sizes the buffer, matching the
				// getBytes call that puts it.
				int bytesOfIDCommandPrinter = optionalID.getBytes().length;
				int bytesOfOCommandPrinter = Integer.toString(rotation).getBytes().length;
				int bytesOfTextCommandPrinter = "'".getBytes().length;
				int bytesOfTextENCommandPrinter = sendBytes.length;
				
				int nLenBuffer = 0;
				nLenBuffer += bytesOfBCommandPrinter;
				nLenBuffer += bytesOfXCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfYCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;  
				nLenBuffer += bytesOfACommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;			
				nLenBuffer += bytesOfSCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfXCCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfEECommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfMMCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfNNCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfIDCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfOCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += bytesOfTextENCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
				buffer.put("B2".getBytes());
				buffer.put(Integer.toString(xPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(yPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("A".getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(size).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(nExtendedChannel).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(eccLevel).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(nMenuSymbol).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(numberOfSymbols).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(optionalID.getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(rotation).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("'".getBytes());
				buffer.put(sendBytes);
				buffer.put("'".getBytes());
				
				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	/**
	 * Builds B2<x>,<y>,F,<narrow>,<wide>,<height>,<hri>,<starting mode>,<rotation>,'<data>' with
	 * hri 0..2, starting mode 0..7 and rotation 0..3; widths and height are not checked.
	 */
	public long drawBarcodeCode49(String data, int xPos, int yPos, int widthNarrow, int widthWide, int height,
								  	int hri, int startingMode, int rotation){

		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			fontAttribute.setTextEncoding(encoding); 
			byte[] sendBytes = fontAttribute.getTextEncodingValue(data);
			if (data != null && data.length() > 0 && hri >= 0 && hri <= 2 && startingMode >= 0 && startingMode <= 7
					&& rotation >= 0 && rotation <= 3)
			{
				int bytesOfBCommandPrinter = "B2".getBytes().length;
				int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
				int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
				int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
				int bytesOfFCommandPrinter = "F".getBytes().length;			
				int bytesOfWCommandPrinter = Integer.toString(widthNarrow).getBytes().length;
				int bytesOfWWCommandPrinter = Integer.toString(widthWide).getBytes().length;
				int bytesOfHHCommandPrinter = Integer.toString(height).getBytes().length;
				int bytesOfHriCommandPrinter = Integer.toString(hri).getBytes().length;
				int bytesOfSCommandPrinter = Integer.toString(startingMode).getBytes().length;
				int bytesOfOCommandPrinter = Integer.toString(rotation).getBytes().length;			
				int bytesOfTextCommandPrinter = "'".getBytes().length;
				int bytesOfTextENCommandPrinter = sendBytes.length;
				
				int nLenBuffer = 0;
				nLenBuffer += bytesOfBCommandPrinter;
				nLenBuffer += bytesOfXCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfYCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfFCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfWCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfWWCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHHCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHriCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfSCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfOCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += bytesOfTextENCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
				buffer.put("B2".getBytes());
				buffer.put(Integer.toString(xPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(yPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("F".getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(widthNarrow).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(widthWide).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(height).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(hri).getBytes());
							
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(startingMode).getBytes());
							
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(rotation).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("'".getBytes());
				buffer.put(sendBytes);
				buffer.put("'".getBytes());
				
				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	/**
	 * Builds B2<x>,<y>,C,<narrow>,<wide>,<height>,<security>,<columns>,<mode>,<encode>,0,'<data>'.
	 * Data columns must be 2..62 and mode 'A', 'E' or 'F'; a call that fails the checks sends
	 * nothing and returns 0.
	 */
	public long drawBarcodeCodaBlock(String data, int xPos, int yPos, int widthNarrow, int widthWide, int height,
										    boolean securityLevel, int dataColumns, char mode, int encode){

		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			fontAttribute.setTextEncoding(encoding); 
			byte[] sendBytes = fontAttribute.getTextEncodingValue(data);
			
			// Defaults to 1; a true securityLevel sends 0, so the boolean and the digit run
			// opposite ways.
			int nSecurityLevel = 1;
			
			boolean bOK = false;
			
			if (data != null && data.length() > 0 && dataColumns >= 2 && dataColumns <= 62
					&& (mode == 'A' || mode == 'E' || mode == 'F'))
			{
				if(securityLevel)
					nSecurityLevel = 0;
				
				// The encode range depends on mode: 'A' allows 1..18, while 'E' and 'F' allow
				// 2..4. bOK stays false otherwise, and the command is skipped.
				if(mode == 'A')
				{
					if(encode >= 1 && encode <= 18)
						bOK = true;
				}
				else if (mode == 'E' || mode == 'F')
				{
					if(encode >= 2 && encode <= 4)
						bOK = true;
				}
				
				if(bOK)
				{
					int bytesOfBCommandPrinter = "B2".getBytes().length;
					int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
					int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
					int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
					int bytesOfCCommandPrinter = "C".getBytes().length;
					int bytesOfWCommandPrinter = Integer.toString(widthNarrow).getBytes().length;
					int bytesOfWWCommandPrinter = Integer.toString(widthWide).getBytes().length;
					int bytesOfHHCommandPrinter = Integer.toString(height).getBytes().length;
					int bytesOfNNCommandPrinter = Integer.toString(nSecurityLevel).getBytes().length;
					int bytesOfDDCommandPrinter = Integer.toString(dataColumns).getBytes().length;
					int bytesOfMMCommandPrinter = Integer.toString(mode).getBytes().length;
					int bytesOfEECommandPrinter = Integer.toString(encode).getBytes().length;
					// A constant 0 field always follows the encode field.
					int bytesOfCFCommandPrinter = Integer.toString(0).getBytes().length;
					int bytesOfTextCommandPrinter = "'".getBytes().length;
					int bytesOfTextENCommandPrinter = sendBytes.length;
					
					int nLenBuffer = 0;
					nLenBuffer += bytesOfBCommandPrinter;
					nLenBuffer += bytesOfXCommandPrinter;
					nLenBuffer += bytesOfDataSpaceCommandPrinter;
					nLenBuffer += bytesOfYCommandPrinter;
					nLenBuffer += bytesOfDataSpaceCommandPrinter;
					nLenBuffer += bytesOfCCommandPrinter;
					nLenBuffer += bytesOfDataSpaceCommandPrinter;
					nLenBuffer += bytesOfWCommandPrinter;
					nLenBuffer += bytesOfDataSpaceCommandPrinter;
					nLenBuffer += bytesOfWWCommandPrinter;
					nLenBuffer += bytesOfDataSpaceCommandPrinter;
					nLenBuffer += bytesOfHHCommandPrinter;
					nLenBuffer += bytesOfDataSpaceCommandPrinter;
					nLenBuffer += bytesOfNNCommandPrinter;
					nLenBuffer += bytesOfDataSpaceCommandPrinter;
					nLenBuffer += bytesOfDDCommandPrinter;
					nLenBuffer += bytesOfDataSpaceCommandPrinter;
					nLenBuffer += bytesOfMMCommandPrinter;
					nLenBuffer += bytesOfDataSpaceCommandPrinter;
					nLenBuffer += bytesOfEECommandPrinter;
					nLenBuffer += bytesOfDataSpaceCommandPrinter;
					nLenBuffer += bytesOfCFCommandPrinter;			
					nLenBuffer += bytesOfDataSpaceCommandPrinter;
					nLenBuffer += bytesOfTextCommandPrinter;
					nLenBuffer += bytesOfTextENCommandPrinter;
					nLenBuffer += bytesOfTextCommandPrinter;
					nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
					
					ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
					buffer.put("B2".getBytes());
					buffer.put(Integer.toString(xPos).getBytes());
					
					buffer.put(",".getBytes());
					buffer.put(Integer.toString(yPos).getBytes());
					
					buffer.put(",".getBytes());
					buffer.put("C".getBytes());

					buffer.put(",".getBytes());
					buffer.put(Integer.toString(widthNarrow).getBytes());

					buffer.put(",".getBytes());
					buffer.put(Integer.toString(widthWide).getBytes());
					
					buffer.put(",".getBytes());
					buffer.put(Integer.toString(height).getBytes());
					
					buffer.put(",".getBytes());
					buffer.put(Integer.toString(nSecurityLevel).getBytes());
					
					buffer.put(",".getBytes());
					buffer.put(Integer.toString(dataColumns).getBytes());
					
					buffer.put(",".getBytes());
					buffer.put(Integer.toString(mode).getBytes());
					
					buffer.put(",".getBytes());
					buffer.put(Integer.toString(encode).getBytes());
					
					buffer.put(",".getBytes());
					buffer.put(Integer.toString(0).getBytes());
					
					buffer.put(",".getBytes());
					buffer.put("'".getBytes());
					buffer.put(sendBytes);
					buffer.put("'".getBytes());
					
					buffer.put(CommandPrinter.TERMINATER.getBytes());
      
					mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
				}
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	/**
	 * Builds B2<x>,<y>,B,<module width>,<height>,<mode>,<rotation>,'<data>' with module width
	 * 2..8, height 1..99, mode 0..33 and rotation 0..3.
	 */
	public long drawBarcodeMicroPDF(String data, int xPos, int yPos, int moduleWidth, int  height, int mode, int rotation){

		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			fontAttribute.setTextEncoding(encoding); 
			byte[] sendBytes = fontAttribute.getTextEncodingValue(data);
			
			if (data != null && data.length() > 0 && moduleWidth >= 2 && moduleWidth <= 8 && height >= 1 && height <= 99
					&& mode >= 0 && mode <= 33 && rotation >= 0 && rotation <= 3)
			{
				int bytesOfBCommandPrinter = "B2".getBytes().length;
				int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
				int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
				int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
				int bytesOfMicroPDFCommandPrinter = "B".getBytes().length;
				int bytesOfWCommandPrinter = Integer.toString(moduleWidth).getBytes().length;
				int bytesOfHCommandPrinter = Integer.toString(height).getBytes().length;
				int bytesOfMCommandPrinter = Integer.toString(mode).getBytes().length;
				int bytesOfOCommandPrinter = Integer.toString(rotation).getBytes().length;
				int bytesOfTextCommandPrinter = "'".getBytes().length;
				int bytesOfTextENCommandPrinter = sendBytes.length;
				
				int nLenBuffer = 0;
				nLenBuffer += bytesOfBCommandPrinter;
				nLenBuffer += bytesOfXCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfYCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfMicroPDFCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfWCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfMCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfOCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += bytesOfTextENCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
				buffer.put("B2".getBytes());
				buffer.put(Integer.toString(xPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(yPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("B".getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(moduleWidth).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(height).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(mode).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(rotation).getBytes());
							
				buffer.put(",".getBytes());
				buffer.put("'".getBytes());
				buffer.put(sendBytes);
				buffer.put("'".getBytes());
				
				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	/**
	 * Builds B3<x>,<y>,I,<rotation>,<hri>,'<data>'; rotation precedes hri in the command, while
	 * the lengths are summed in the other order, which gives the same total.
	 */
	public long drawBarcodeIMB(String data, int xPos, int yPos, boolean hri, int rotation){

		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			fontAttribute.setTextEncoding(encoding);
			byte[] sendBytes = fontAttribute.getTextEncodingValue(data);
			int nHri = 0;
			
			if (data != null && data.length() > 0 && rotation >= 0 && rotation <= 3)
			{
				if(hri)
					nHri = 1;

				int bytesOfBCommandPrinter = "B3".getBytes().length;
				int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
				int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
				int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
				int bytesOfICommandPrinter = "I".getBytes().length;
				int bytesOfHriCommandPrinter = Integer.toString(nHri).getBytes().length;
				int bytesOfOCommandPrinter = Integer.toString(rotation).getBytes().length;
				int bytesOfTextCommandPrinter = "'".getBytes().length;
				int bytesOfTextENCommandPrinter = sendBytes.length;
				
				int nLenBuffer = 0;
				nLenBuffer += bytesOfBCommandPrinter;
				nLenBuffer += bytesOfXCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfYCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfICommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfOCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHriCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += bytesOfTextENCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
				buffer.put("B3".getBytes());
				buffer.put(Integer.toString(xPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(yPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("I".getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(rotation).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(nHri).getBytes());
							
				buffer.put(",".getBytes());
				buffer.put("'".getBytes());
				buffer.put(sendBytes);
				buffer.put("'".getBytes());
				
				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	/**
	 * Builds B3<x>,<y>,M,<narrow>,<wide>,<height>,<check digit>,<print
	 * check>,<rotation>,<hri>,'<data>'. Check digit must be 0..3, hri 0..1 and rotation 0..3;
	 * printCheckDigit is sent as 1 or 0.
	 */
	public long drawBarcodeMSI(String data, int xPos, int yPos, int widthNarrow, int widthWide, int height,
							   int checkDigit, boolean printCheckDigit, int hri, int rotation){

		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			fontAttribute.setTextEncoding(encoding); 
			byte[] sendBytes = fontAttribute.getTextEncodingValue(data);
			
			int nPrintCheckDigit = 0;
			
			if (data != null && data.length() > 0 && checkDigit >= 0 && checkDigit <= 3 && rotation >= 0 && rotation <= 3
					&& hri >= 0 && hri <= 1)
			{
				if(printCheckDigit)
					nPrintCheckDigit = 1;

				int bytesOfBCommandPrinter = "B3".getBytes().length;
				int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
				int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
				int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
				int bytesOfMCommandPrinter = "M".getBytes().length;
				int bytesOfWCommandPrinter = Integer.toString(widthNarrow).getBytes().length;
				int bytesOfWWCommandPrinter = Integer.toString(widthWide).getBytes().length;
				int bytesOfHCommandPrinter = Integer.toString(height).getBytes().length;
				int bytesOfCCommandPrinter = Integer.toString(checkDigit).getBytes().length;
				int bytesOfPrintCheckDigitCommandPrinter = Integer.toString(nPrintCheckDigit).getBytes().length;
				int bytesOfOCommandPrinter = Integer.toString(rotation).getBytes().length;
				int bytesOfHriCommandPrinter = Integer.toString(hri).getBytes().length;
				int bytesOfTextCommandPrinter = "'".getBytes().length;
				int bytesOfTextENCommandPrinter = sendBytes.length;
				
				int nLenBuffer = 0;
				nLenBuffer += bytesOfBCommandPrinter;
				nLenBuffer += bytesOfXCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfYCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfMCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfWCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfWWCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfCCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfPrintCheckDigitCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfOCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHriCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += bytesOfTextENCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
				buffer.put("B3".getBytes());
				buffer.put(Integer.toString(xPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(yPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("M".getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(widthNarrow).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(widthWide).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(height).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(checkDigit).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(nPrintCheckDigit).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(rotation).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(hri).getBytes());
							
				buffer.put(",".getBytes());
				buffer.put("'".getBytes());
				buffer.put(sendBytes);
				buffer.put("'".getBytes());
				
				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	/**
	 * Builds B3<x>,<y>,P,<narrow>,<wide>,<height>,<print check>,<rotation>,<hri>,'<data>' with hri
	 * 0..2 and rotation 0..3; printCheckDigit goes as 1 or 0.
	 */
	public long drawBarcodePlessey(String data, int xPos, int yPos, int widthNarrow, int widthWide, int height,
								  	boolean printCheckDigit, int hri, int rotation){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			fontAttribute.setTextEncoding(encoding); 
			byte[] sendBytes = fontAttribute.getTextEncodingValue(data);
			
			int nPrintCheckDigit = 0;
			
			if (data != null && data.length() > 0 && rotation >= 0 && rotation <= 3 && hri >= 0 && hri <= 2)
			{
				if(printCheckDigit)
					nPrintCheckDigit = 1;

				int bytesOfBCommandPrinter = "B3".getBytes().length;
				int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
				int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
				int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
				int bytesOfPCommandPrinter = "P".getBytes().length;
				int bytesOfWCommandPrinter = Integer.toString(widthNarrow).getBytes().length;
				int bytesOfWWCommandPrinter = Integer.toString(widthWide).getBytes().length;
				int bytesOfHCommandPrinter = Integer.toString(height).getBytes().length;
				int bytesOfPrintCheckDigitCommandPrinter = Integer.toString(nPrintCheckDigit).getBytes().length;
				int bytesOfOCommandPrinter = Integer.toString(rotation).getBytes().length;
				int bytesOfHriCommandPrinter = Integer.toString(hri).getBytes().length;
				int bytesOfTextCommandPrinter = "'".getBytes().length;
				int bytesOfTextENCommandPrinter = sendBytes.length;
				
				int nLenBuffer = 0;
				nLenBuffer += bytesOfBCommandPrinter;
				nLenBuffer += bytesOfXCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfYCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfPCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfWCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfWWCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfPrintCheckDigitCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfOCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHriCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += bytesOfTextENCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
				buffer.put("B3".getBytes());
				buffer.put(Integer.toString(xPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(yPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("P".getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(widthNarrow).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(widthWide).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(height).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(nPrintCheckDigit).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(rotation).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(hri).getBytes());
							
				buffer.put(",".getBytes());
				buffer.put("'".getBytes());
				buffer.put(sendBytes);
				buffer.put("'".getBytes());
				
				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	/**
	 * Builds B3<x>,<y>,T,<narrow>,<wide>,<height>,<row height>,<narrow width>,<rotation>,'<data>'.
	 * The MicroPDF417 row height must be 1..255 and its narrow width 1..10; the other widths and
	 * the height are not checked.
	 */
	public long drawBarcodeTLC39(String data, int xPos, int yPos, int widthNarrow, int widthWide, int height,
									int rowHeightOfMicroPDF417, int narrowWidthOfMicroPDF417, int rotation){

		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			fontAttribute.setTextEncoding(encoding); 
			byte[] sendBytes = fontAttribute.getTextEncodingValue(data);
			
			if (data != null && data.length() > 0 && rowHeightOfMicroPDF417 >= 1 && rowHeightOfMicroPDF417 <= 255
					&& narrowWidthOfMicroPDF417 >= 1 && narrowWidthOfMicroPDF417 <= 10 && rotation >= 0 && rotation <= 3)
			{
				int bytesOfBCommandPrinter = "B3".getBytes().length;
				int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
				int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
				int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
				int bytesOfTCommandPrinter = "T".getBytes().length;
				int bytesOfWCommandPrinter = Integer.toString(widthNarrow).getBytes().length;
				int bytesOfWWCommandPrinter = Integer.toString(widthWide).getBytes().length;
				int bytesOfHCommandPrinter = Integer.toString(height).getBytes().length;
				int bytesOfHHCommandPrinter = Integer.toString(rowHeightOfMicroPDF417).getBytes().length;
				int bytesOfNCommandPrinter = Integer.toString(narrowWidthOfMicroPDF417).getBytes().length;
				int bytesOfOCommandPrinter = Integer.toString(rotation).getBytes().length;
				int bytesOfTextCommandPrinter = "'".getBytes().length;
				int bytesOfTextENCommandPrinter = sendBytes.length;
				
				int nLenBuffer = 0;
				nLenBuffer += bytesOfBCommandPrinter;
				nLenBuffer += bytesOfXCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfYCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfTCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfWCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfWWCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHHCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfNCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfOCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += bytesOfTextENCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
				buffer.put("B3".getBytes());
				buffer.put(Integer.toString(xPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(yPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("T".getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(widthNarrow).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(widthWide).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(height).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(rowHeightOfMicroPDF417).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(narrowWidthOfMicroPDF417).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(rotation).getBytes());
							
				buffer.put(",".getBytes());
				buffer.put("'".getBytes());
				buffer.put(sendBytes);
				buffer.put("'".getBytes());
				
				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	/**
	 * Builds B3<x>,<y>,R,<type>,<magnification>,<separator height>,<height>,<segment
	 * width>,<rotation>,'<data>'. Only type 0..11, rotation 0..3 and non-empty data are checked.
	 */
	public long drawBarcodeRSS(String data, int xPos, int yPos, int barcodeType, int magnification, int separatorHeight, 
								int height, int segmentWidth, int rotation){

		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			FontAttribute fontAttribute = new FontAttribute();
			fontAttribute.setTextEncoding(encoding); 
			byte[] sendBytes = fontAttribute.getTextEncodingValue(data);
			
			if (data != null && data.length() > 0 && barcodeType >= 0 && barcodeType <= 11 && rotation >= 0 && rotation <= 3)
			{
				int bytesOfBCommandPrinter = "B3".getBytes().length;
				int bytesOfDataSpaceCommandPrinter = ",".getBytes().length;
				int bytesOfXCommandPrinter = Integer.toString(xPos).getBytes().length;
				int bytesOfYCommandPrinter = Integer.toString(yPos).getBytes().length;
				int bytesOfRCommandPrinter = "R".getBytes().length;
				int bytesOfCCommandPrinter = Integer.toString(barcodeType).getBytes().length;
				int bytesOfNNCommandPrinter = Integer.toString(magnification).getBytes().length;
				int bytesOfHHCommandPrinter = Integer.toString(separatorHeight).getBytes().length;
				int bytesOfSSCommandPrinter = Integer.toString(height).getBytes().length;
				int bytesOfWWCommandPrinter = Integer.toString(segmentWidth).getBytes().length;
				int bytesOfRRCommandPrinter = Integer.toString(rotation).getBytes().length;
				int bytesOfTextCommandPrinter = "'".getBytes().length;
				int bytesOfTextENCommandPrinter = sendBytes.length;
				
				int nLenBuffer = 0;
				nLenBuffer += bytesOfBCommandPrinter;
				nLenBuffer += bytesOfXCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfYCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfRCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfCCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfNNCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfHHCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfSSCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfWWCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfRRCommandPrinter;
				nLenBuffer += bytesOfDataSpaceCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += bytesOfTextENCommandPrinter;
				nLenBuffer += bytesOfTextCommandPrinter;
				nLenBuffer += CommandPrinter.TERMINATER.getBytes().length;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
      
				buffer.put("B3".getBytes());
				buffer.put(Integer.toString(xPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(yPos).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put("R".getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(barcodeType).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(magnification).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(separatorHeight).getBytes());

				buffer.put(",".getBytes());
				buffer.put(Integer.toString(height).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(segmentWidth).getBytes());
				
				buffer.put(",".getBytes());
				buffer.put(Integer.toString(rotation).getBytes());
							
				buffer.put(",".getBytes());
				buffer.put("'".getBytes());
				buffer.put(sendBytes);
				buffer.put("'".getBytes());
				
				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	/**
	 * Builds BD<x1>,<y1>,<x2>,<y2>,<option>[,<thickness>] in a StringBuffer, so no length is
	 * precomputed. Example: (10,10) to (200,100) with option "B" and thickness 3 gives
	 * BD10,10,200,100,B,3; options O, E and D leave the thickness out.
	 */
	public long drawBlock(int startPosX, int startPosY, int endPosX, int  endPosY, String option, int thickness){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			// The option must be exactly one of the five one-letter strings; any other string
			// sends nothing and returns 0.
			if (option.equals("O") || option.equals("E") || option.equals("D") || option.equals("S") 
				   || option.equals("B"))
			{
				StringBuffer buffer = new StringBuffer("BD");
				buffer.append(startPosX);
				buffer.append(",");
				buffer.append(startPosY);
				buffer.append(",");
				buffer.append(endPosX);
				buffer.append(",");
				buffer.append(endPosY); 
				buffer.append(","); 
				buffer.append(option);
				
				// Of the accepted options, "S" and "B" get a thickness field.
				if (option.equals("S") || option.equals("B"))
				{
					buffer.append(","); 
					buffer.append(thickness); 
				}
				buffer.append(CommandPrinter.TERMINATER); 
				
				// The built string is encoded with the platform default charset, which covers the
				// ASCII digits, letters and commas used here.
				mServiceManager.getConnectivityManager().write(buffer.toString().getBytes(), mLabelHandler);	
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	/**
	 * Builds CD<x>,<y>,<size>,<multiplier> with size 1..6 and multiplier 1..4; values outside
	 * those ranges send nothing.
	 */
	public long drawCircle(int startPosX, int startPosY, int size, int multiplier){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			if (size >= 1 && size <= 6 && multiplier >= 1 && multiplier <= 4)
			{
				StringBuffer buffer = new StringBuffer("CD");
				buffer.append(startPosX);
				buffer.append(",");
				buffer.append(startPosY); 
				buffer.append(",");
				buffer.append(size);	
				buffer.append(",");
				buffer.append(multiplier); 
				buffer.append(CommandPrinter.TERMINATER); 
				
				mServiceManager.getConnectivityManager().write(buffer.toString().getBytes(), mLabelHandler);	
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	public long printBuffer(int numberOfCopies){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			// Copies must be 1..65535. The count fills both fields of the command, so 3 copies
			// send P3,3 plus the terminator.
			if (numberOfCopies >= 1 && numberOfCopies <= 65535)
			{
				StringBuffer buffer = new StringBuffer("P");
				buffer.append(numberOfCopies); 
				buffer.append(",");
				buffer.append(numberOfCopies);
				buffer.append(CommandPrinter.TERMINATER); 
				
				mServiceManager.getConnectivityManager().write(buffer.toString().getBytes(), mLabelHandler);	
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	public long printRawData(byte[] rawData){
		nRet = 0L;

		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}

			// The raw bytes go to write without any check, framing or terminator.
			mServiceManager.getConnectivityManager().write(rawData, mLabelHandler);
		}
		else
		{
			nRet = 1006L;
		}

		return nRet;
	}

	public long setCharacterSet(int characterSet, int internationalCharacterSet){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			// International set must be 0..15 and character set 0..22; the international set comes
			// first in the CS command, so (5, 2) sends CS2,5.
			if (internationalCharacterSet >= 0 && internationalCharacterSet <= 15 && characterSet >= 0 && characterSet <= 22)
			{
				// The character set number also replaces the static encoding, so later text and
				// barcode calls on every instance pass it to FontAttribute.
				encoding = characterSet; 
				
				StringBuffer buffer = new StringBuffer("CS");
				buffer.append(internationalCharacterSet); 
				buffer.append(",");
				buffer.append(characterSet);
				buffer.append(CommandPrinter.TERMINATER); 
				
				mServiceManager.getConnectivityManager().write(buffer.toString().getBytes(), mLabelHandler);	
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	public long setPrintingType(char printingType){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			// Only 'd' and 't' are sent, as STd or STt; any other char is dropped.
			if (printingType == 'd' || printingType == 't')
			{
				StringBuffer buffer = new StringBuffer("ST");
				buffer.append(printingType); 
				buffer.append(CommandPrinter.TERMINATER); 
				
				mServiceManager.getConnectivityManager().write(buffer.toString().getBytes(), mLabelHandler);	
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	public long setMarginValue(int horizontalMargin, int verticalMargin){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			// No range check: both margins are sent as signed decimals, so (-5, 10) gives SM-5,10.
			StringBuffer buffer = new StringBuffer("SM");
			buffer.append(horizontalMargin);  
			buffer.append(",");  
			buffer.append(verticalMargin); 
			buffer.append(CommandPrinter.TERMINATER); 
			
			mServiceManager.getConnectivityManager().write(buffer.toString().getBytes(), mLabelHandler);			
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	public long setBackFeedOption(boolean bEnable, int stepQuantity){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			// Enabled sends SF1,<steps>; disabled sends SF0 and ignores stepQuantity.
			StringBuffer buffer = new StringBuffer("SF");
			if(bEnable)
			{
				buffer.append(1);
				buffer.append(",");
				buffer.append(stepQuantity); 
			}
			else
			{
				buffer.append(0); 
			}
			buffer.append(CommandPrinter.TERMINATER);
			mServiceManager.getConnectivityManager().write(buffer.toString().getBytes(), mLabelHandler);			
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	public long setLength(int labelLength, int gapLength, char mediaType, int offsetLength){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			// Label length must be non-negative and the media type G, C or B; the gap length is
			// not checked.
			if (labelLength >= 0 && (mediaType == 'G' || mediaType == 'C' || mediaType == 'B'))
			{
				StringBuffer buffer = new StringBuffer("SL");
				buffer.append(labelLength); 
				buffer.append(",");
				buffer.append(gapLength); 
				buffer.append(",");
				buffer.append(Character.toChars(mediaType));
				buffer.append(",");
				// The comma before the offset is always sent; an offset of 0 or below leaves the
				// field empty, so (400, 24, 'G', 0) gives SL400,24,G, plus the terminator.
				if (offsetLength > 0)
					buffer.append(offsetLength); 
				buffer.append(CommandPrinter.TERMINATER); 
				
				mServiceManager.getConnectivityManager().write(buffer.toString().getBytes(), mLabelHandler);			
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	public long setWidth(int labelWidth){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			// Any non-negative width is sent as SW<width>; a negative one sends nothing.
			if (labelWidth >= 0)
			{
				StringBuffer buffer = new StringBuffer("SW");
				buffer.append(labelWidth); 
				buffer.append(CommandPrinter.TERMINATER); 
				
				mServiceManager.getConnectivityManager().write(buffer.toString().getBytes(), mLabelHandler);			
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	public long setBufferMode(boolean doubleBuffer){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			// Double buffering sends SB1, single buffering SB0.
			StringBuffer buffer = new StringBuffer("SB");
			if(doubleBuffer)
				buffer.append(1);
			else
				buffer.append(0);
			buffer.append(CommandPrinter.TERMINATER); 
			
			mServiceManager.getConnectivityManager().write(buffer.toString().getBytes(), mLabelHandler);			
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	public long setSpeed(int speed){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			// Speed 0..6 is sent as SS<speed>; other values are dropped.
			if (speed >= 0 && speed <= 6)
			{
				StringBuffer buffer = new StringBuffer("SS");
				buffer.append(speed); 
				buffer.append(CommandPrinter.TERMINATER); 
				
				mServiceManager.getConnectivityManager().write(buffer.toString().getBytes(), mLabelHandler);			
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	public long setDensity(int density){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			// Density 0..20 is sent as SD<density>; other values are dropped.
			if (density >= 0 && density <= 20)
			{
				StringBuffer buffer = new StringBuffer("SD");
				buffer.append(density); 
				buffer.append(CommandPrinter.TERMINATER); 
				
				mServiceManager.getConnectivityManager().write(buffer.toString().getBytes(), mLabelHandler);			
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	public long setOrientation(int orientation){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			// 'T' or 'B'
			if (orientation == 84 || orientation == 66)
			{
				StringBuffer buffer = new StringBuffer("SO");
				// The int is turned back into its character, so 84 sends SOT.
				buffer.append(Character.toChars(orientation)); 
				buffer.append(CommandPrinter.TERMINATER); 
				
				mServiceManager.getConnectivityManager().write(buffer.toString().getBytes(), mLabelHandler);			
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	public long setOffset(int offset){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			// Offsets -100..100 are sent with their sign, so -20 gives SA-20.
			if (offset >= -100 && offset <= 100)
			{
				StringBuffer buffer = new StringBuffer("SA");
				buffer.append(offset); 
				buffer.append(CommandPrinter.TERMINATER); 
				
				mServiceManager.getConnectivityManager().write(buffer.toString().getBytes(), mLabelHandler);			
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	public long setCutterPosition(int offset){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			// Same range and form as setOffset, under the TA command.
			if (offset >= -100 && offset <= 100)
			{
				StringBuffer buffer = new StringBuffer("TA");
				buffer.append(offset); 
				buffer.append(CommandPrinter.TERMINATER); 
				
				mServiceManager.getConnectivityManager().write(buffer.toString().getBytes(), mLabelHandler);			
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	public long setAutoCutter(boolean enableAutoCutter, int cuttingPeriod){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			String out = null;
			if(enableAutoCutter)
			{
				out = "CUTy"; 
				// A period of 0 or below sends a bare CUTy; a positive one is appended, so 5 gives
				// CUTy,5.
				if (cuttingPeriod > 0)
					out = out + "," + cuttingPeriod;
				out = out + CommandPrinter.TERMINATER;
				mServiceManager.getConnectivityManager().write(out.getBytes(), mLabelHandler);	
			}
			else
			{
				out = "CUTn" + CommandPrinter.TERMINATER;
				mServiceManager.getConnectivityManager().write(out.getBytes(), mLabelHandler);
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}
	
	public long checkPrinterStatus(){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			// Process 202 is set while the ^cu request is outstanding; mLabelHandler's read branch
			// only queues DirectIO events for process 25, so it does not do so under this code.
			mServiceManager.setProcess(202);
			
			// Read mode 1 and transaction 1 are set before the write, which goes by device id
			// rather than through mLabelHandler, and transaction 0 follows it.
			setReadMode(1);
			setTransaction(1);
			mServiceManager.getConnectivityManager().write(mDevID, "^cu".getBytes());
			setTransaction(0);
			try
			{
				// Half a second pause before polling; the poll itself then waits up to three more
				// seconds.
				Thread.sleep(500);
			}
	    	catch (InterruptedException e) 
			{
				e.printStackTrace();
			}
			
			try {
				// A missing first reply within 3000 ms returns 1005 at once.
				byte[] data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
				
				if(data == null) {
					return 1005L;
				}
				
				// Each of the top six bits of the first byte adds its own power of two: 0x80 adds
				// 1, 0x40 adds 2, and so on down to 0x04 adding 32. For example 0xC0 gives 3 and
				// 0x24 gives 36; the two low bits are ignored.
				if((data[0] & 0x80) == 0x80)
					nRet += 1L;
				if((data[0] & 0x40) == 0x40)
					nRet += 2L;
				if((data[0] & 0x20) == 0x20)
					nRet += 4L;
				if((data[0] & 0x10) == 0x10)
					nRet += 8L;
				if((data[0] & 0x08) == 0x08)
					nRet += 16L;
				if((data[0] & 0x04) == 0x04)
					nRet += 32L;
				
				// Only when no flag is set is a second request, ^cp, sent under process 203 with
				// the same read-mode, transaction and pause sequence.
				if (nRet == 0){
					mPrinterStatus = 0;
					
					mServiceManager.setProcess(203);
					
					setReadMode(1);
					setTransaction(1);
					mServiceManager.getConnectivityManager().write(mDevID, "^cp".getBytes());
					setTransaction(0);
					try
					{
						Thread.sleep(500);
					}
			    	catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
					
					data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
					
					// The second reply counts only when it is exactly two bytes. Its flags replace
					// the result rather than add to it, and later checks win: 0xA0 in the second
					// byte gives 256, not 64.
					if(data!=null && data.length == 2) {
						if((data[1] & 0x80) == 0x80)
							nRet = 64L;
						if((data[1] & 0x40) == 0x40)
							nRet = 128L;
						if((data[1] & 0x20) == 0x20)
							nRet = 256L;
					}
				}
								
				// Reached after both queries whether or not the second reply arrived; a missing
				// second reply leaves the result at 0.
				mServiceManager.setProcess(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

		}  
		else
		{
			nRet = 1006L;
		}
		
		return nRet;	
	}
	
	public long drawImageFile(String pathName, int xPos, int yPos, int width, int level, boolean isDithering){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			if(pathName != null && pathName.length() > 0)
			{
				// Decodes the whole file at full resolution into RGB_565.
				BitmapFactory.Options opts = new BitmapFactory.Options(); 
				opts.inJustDecodeBounds = false;  // true to scan size only, false to scan content
				opts.inSampleSize = 1;
				opts.inPreferredConfig = Bitmap.Config.RGB_565 ; 
				
				try{
								
					// decodeFile returns null for a missing or undecodable file, and drawImage
					// skips a null bitmap. drawImage's return value is dropped; this method
					// returns the shared nRet, which drawImage resets to 0.
					Bitmap image = BitmapFactory.decodeFile(pathName, opts);
					drawImage(image, xPos, yPos, width, level, isDithering);
					
				}catch(OutOfMemoryError e){
					
					// The retry decodes with inSampleSize 2, halving each dimension; a second
					// OutOfMemoryError from it is not caught and reaches the caller.
					opts.inSampleSize = 2;
					
					Bitmap image = BitmapFactory.decodeFile(pathName, opts);
					drawImage(image, xPos, yPos, width, level, isDithering);
				}
			}
		}
		else
		{
			nRet = 1006L;
		}
				
		
		return nRet;
	}
	
	/**
	 * Sends LCR, a zero byte, then x, y, bytes per row and height as two-byte low-first values,
	 * then the run-length-encoded image and the terminator.
	 */
	public long drawImage(Bitmap bitmap, int xPos, int yPos, int width, int level, boolean isDithering){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			
			if(bitmap != null)
			{
				// Any negative width, -2 included, selects the bitmap's own width.
				if(width == -2 || (width < 0))
					width = bitmap.getWidth();
				
				// Rows are padded to whole bytes: a width of 203 dots gives 25 full bytes plus 1,
				// so 26 bytes per row.
				int bytesPerRow = width % 8 == 0 ? width / 8 : width / 8 + 1;	
				// The height for the given width comes from BitmapManager, and the same width and
				// height are used both to convert and to encode the image.
				int height = BitmapManager.getBitmapHeight(bitmap, width);
				// level and isDithering pass straight through to the conversion into printer data.
				byte[] bitmapData = BitmapManager.bitmap2printerData(bitmap, width, height, level, 0, isDithering, true);
				byte[] compressedData = RunLengthEncoding.encodeforLabel(bitmapData, width, height);
				
				String strCommandPrinter = "LC";
				strCommandPrinter += "R";
							
				int bytesOfStrCommandCPCLPrinter = strCommandPrinter.length();
				// One zero byte plus four two-byte values make the 9 header bytes.
				int bytesOfHeaderCPCLPrinter = 1 + 8;
				int bytesOfImageData = compressedData.length;
				int bytesOfTerminaterCPCLPrinter = CommandPrinter.TERMINATER.getBytes().length;
				
				int nLenBuffer = bytesOfStrCommandCPCLPrinter + bytesOfHeaderCPCLPrinter +
								 bytesOfImageData + bytesOfTerminaterCPCLPrinter;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);

				buffer.put(strCommandPrinter.getBytes());
				buffer.put((byte)0);

				// Values go low byte first: xPos 300 is put as 44 and then 1.
				buffer.put((byte)(xPos % 256));
				buffer.put((byte)(xPos / 256));
			
				buffer.put((byte)(yPos % 256));
				buffer.put((byte)(yPos / 256));
			
				buffer.put((byte)(bytesPerRow % 256));
				buffer.put((byte)(bytesPerRow / 256));
			
				buffer.put((byte)(height % 256));
				buffer.put((byte)(height / 256));
				
				buffer.put(compressedData);
				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				// The command goes out in a single write of 3 command bytes, 9 header bytes, the
				// compressed data and the terminator.
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);	
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	/**
	 * Same decode and retry as the other drawImageFile, but the image is drawn with the fixed
	 * threshold and dithering of drawImage(Bitmap, int, int, int).
	 */
	public long drawImageFile(String pathName, int xPos, int yPos, int width){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}

			if(pathName != null && pathName.length() > 0)
			{
				BitmapFactory.Options opts = new BitmapFactory.Options(); 
				opts.inJustDecodeBounds = false;  // 'true' to scan size only, false to scan content
				opts.inSampleSize = 1;
				opts.inPreferredConfig = Bitmap.Config.RGB_565 ; 

				try
				{				
					Bitmap image = BitmapFactory.decodeFile(pathName, opts);
					drawImage(image, xPos, yPos, width);

				}
				catch(OutOfMemoryError e)
				{				
					opts.inSampleSize = 2;				
					Bitmap image = BitmapFactory.decodeFile(pathName, opts);
					drawImage(image, xPos, yPos, width);
				}
			}
		}
		else
		{
			nRet = 1006L;
		}
		return nRet;
	}

	public long drawImage(Bitmap bitmap, int xPos, int yPos, int width){
		
		nRet = 0L;
		
		if (mIsConnected)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return 1000L;
			}
			if(bitmap != null)
			{
				// Unlike the six-argument drawImage, width is used as given, with no fallback to
				// the bitmap width for negative values.
				int bytesPerRow = width % 8 == 0 ? width / 8 : width / 8 + 1;
				// A fixed level of 10 with dithering on replaces the caller-supplied level and
				// dithering flag of the other overload.
				int threshold = 10;
				int height = BitmapManager.getBitmapHeight(bitmap, width);
				byte[] bitmapData = BitmapManager.bitmap2printerData(bitmap, width, height, threshold, 0, true, true);
				byte[] compressedData = RunLengthEncoding.encodeforLabel(bitmapData, width, height);
				
				String strCommandPrinter = "LC";
				strCommandPrinter += "R";
							
				int bytesOfStrCommandCPCLPrinter = strCommandPrinter.length();
				int bytesOfHeaderCPCLPrinter = 1 + 8;
				int bytesOfImageData = compressedData.length;
				int bytesOfTerminaterCPCLPrinter = CommandPrinter.TERMINATER.getBytes().length;
				
				int nLenBuffer = bytesOfStrCommandCPCLPrinter + bytesOfHeaderCPCLPrinter +
								 bytesOfImageData + bytesOfTerminaterCPCLPrinter;
				
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);

				buffer.put(strCommandPrinter.getBytes());
				buffer.put((byte)0);

				buffer.put((byte)(xPos % 256));
				buffer.put((byte)(xPos / 256));
			
				buffer.put((byte)(yPos % 256));
				buffer.put((byte)(yPos / 256));
			
				buffer.put((byte)(bytesPerRow % 256));
				buffer.put((byte)(bytesPerRow / 256));
			
				buffer.put((byte)(height % 256));
				buffer.put((byte)(height / 256));
				
				buffer.put(compressedData);

				buffer.put(CommandPrinter.TERMINATER.getBytes());
      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);	
			}
		}
		else
		{
			nRet = 1006L;
		}
		
		return nRet;
	}

	/**
	 * Requests ^PI0 and assembles the reply from up to two chunks of the reader queue. Returns
	 * null when the link is down, a manager is missing, or no usable reply arrives in time.
	 */
	public String getModelName(){

		byte[] readData = null;
		String strModel = null;

		if(mIsConnected == true)
		{
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return null;
			}
			
			// In command mode 1 the request is written directly, without read mode, transaction
			// bracketing or the half-second pause of the other branch.
			if(getSelectCommandMode() == 1)
			{
				mServiceManager.setProcess(1030);
				String strCommandPrinter = "^PI0";
				strCommandPrinter +=  CommandPrinter.TERMINATER;
				
				int nLenBuffer = strCommandPrinter.length();
	
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
	      
	      		buffer.put("^PI0".getBytes());
	      		buffer.put(CommandPrinter.TERMINATER.getBytes());
	      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
			}
			else
			{
				mServiceManager.setProcess(1030);
				// Outside mode 1 the request is bracketed by read mode 1 and transactions 1 and 0,
				// and the thread pauses half a second before polling.
				setReadMode(1);
				setTransaction(1);
				String strCommandPrinter = "^PI0";
				strCommandPrinter +=  CommandPrinter.TERMINATER;
				
				int nLenBuffer = strCommandPrinter.length();
	
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
	      
	      		buffer.put("^PI0".getBytes());
	      		buffer.put(CommandPrinter.TERMINATER.getBytes());
	      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
				setTransaction(0);
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Holds the joined reply. It grows for chunks totalling more than 20 bytes, and a
			// shorter reply leaves trailing zero chars in the returned string.
			byte [] joinedReply = new byte [20]; 
			try {
				// Waits up to three seconds for the first chunk; a timeout or an interrupt leaves
				// readData null, and the method returns null.
				readData = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if(readData != null){
				int cnt = 0;
				// A one-byte first chunk is complete only when that byte is LF (0x0a); otherwise a
				// second chunk is awaited.
				if(readData.length == 1)
				{
					// the reply may arrive in more than one chunk
					if(readData[readData.length-1]!= (byte)0x0a )
					{						
						// Copies the single byte to the start of the joined reply.
						for(int i = 0; i < readData.length; i++)
						{	
							joinedReply[cnt] = readData[i];
							cnt++; 
						}
						try {
							// If the second chunk does not arrive within three seconds, strModel
							// stays null even though one byte was received.
							readData = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(readData != null)
						{
							// Math.max keeps the array at its current length unless the chunks
							// need more room, so a 1-byte chunk followed by a 30-byte chunk grows
							// it to 31.
							joinedReply = Arrays.copyOf(joinedReply, Math.max(joinedReply.length, cnt + readData.length));
							for(int i = 0; i < readData.length; i++)
							{	
								joinedReply[cnt] = readData[i];
								cnt++; 
							}
							strModel = new String(joinedReply);
						}						
						
					}
					else
					{
						// A lone LF is returned as a one-character string.
						strModel = new String(readData);
					}
				}
				else if(readData.length >= 2)
				{
					// A chunk of two or more bytes ending in CR LF is taken as the whole reply;
					// any other ending means more may follow.
					if(readData[readData.length-2]!= (byte)0x0d || readData[readData.length-1]!= (byte)0x0a)
					{						
						joinedReply = Arrays.copyOf(joinedReply, Math.max(joinedReply.length, cnt + readData.length));
						for(int i = 0; i < readData.length; i++)
						{	
							joinedReply[cnt] = readData[i];
							cnt++; 
						}
						// Fewer than 9 bytes so far waits for one more chunk, while 9 or more is
						// returned as received. For example a 4-byte first chunk plus a 6-byte
						// second chunk give 10 bytes in the joined reply.
						if((cnt < 9))
						{	
							try {
								readData = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if(readData != null)
							{
								joinedReply = Arrays.copyOf(joinedReply, Math.max(joinedReply.length, cnt + readData.length));
								for(int i = 0; i < readData.length; i++)
								{	
									joinedReply[cnt] = readData[i];
									cnt++; 
								}
								strModel = new String(joinedReply);
							}
						}
						else
						{
							// A partial reply of 9 bytes or more is returned without waiting for
							// its CR LF.
							strModel = new String(joinedReply);
						}
					}
					else
					{
						// A reply already ending in CR LF keeps those two bytes in the returned
						// string.
						strModel = new String(readData);
					}
				}
				
			}		
		}
		return strModel;
	}
	
	/**
	 * Requests ^PI2 and returns the first reply chunk as a string, or null when the link is down,
	 * a manager is missing, or nothing arrives in three seconds; unlike getModelName, no
	 * multi-chunk assembly is done.
	 */
	public String getFirmwareVersion(){
		
		byte[] readData = null;
		String strVersion = null;

		if(mIsConnected == true)
		{			
			if(mServiceManager==null || mServiceManager.getConnectivityManager()==null)
			{
				return null;
			}
			
			if(getSelectCommandMode()==1){
				try{
					// Command mode 1 waits two seconds before sending, then writes without read
					// mode or transaction bracketing.
					Thread.sleep(2000);
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
				mServiceManager.setProcess(1031);

				String strCommandPrinter = "^PI2";
				strCommandPrinter +=  CommandPrinter.TERMINATER;
				
				int nLenBuffer = strCommandPrinter.length();
	
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
	      
	      		buffer.put("^PI2".getBytes());
	      		buffer.put(CommandPrinter.TERMINATER.getBytes());
	      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
				
				try {
					readData = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if(readData != null)
				{
					// The reply is decoded with the platform default charset and keeps any
					// trailing line ending.
					strVersion = new String(readData);	
				}
			}
			else
			{
				mServiceManager.setProcess(1031);
				
				// Outside mode 1 the request is bracketed by read mode 1 and transactions 1 and 0,
				// followed by a half-second pause before polling.
				setReadMode(1);
				setTransaction(1);
				String strCommandPrinter = "^PI2";
				strCommandPrinter +=  CommandPrinter.TERMINATER;
				
				int nLenBuffer = strCommandPrinter.length();
	
				ByteBuffer buffer= ByteBuffer.allocate(nLenBuffer);
	      
	      		buffer.put("^PI2".getBytes());
	      		buffer.put(CommandPrinter.TERMINATER.getBytes());
	      
				mServiceManager.getConnectivityManager().write(buffer.array(), mLabelHandler);
				setTransaction(0);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				try {
					readData = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(readData != null)
				{
					strVersion = new String(readData);	
				}
			}
		}
		return strVersion;
	}
	
	/**
	 * In synchronous mode (the base's asyncMode, set by setAsyncMode) this releases the oldest
	 * queued latch, and returns at once when none is queued. It does nothing in async mode, and an
	 * interrupt is swallowed.
	 */
	@Override
	public void countDown() {
		CountDownLatch countDownLatch;

		try {
			if (!super.asyncMode) {
				countDownLatch = latchQueue.poll(0, TimeUnit.MILLISECONDS);
				if (countDownLatch != null)
					countDownLatch.countDown();
			}
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void setOutputID(int outputID) {
		super.setOutputID(outputID);
	}

	@Override
	public int increateAndGetOutputID() {
		return super.increateAndGetOutputID();
	}

	public long getTransactionControl() {
		return transactionControl;
	}

	public void setTransactionControl(int control) {
		// Only a change from 1 to 0 acts: the next output id is queued first and the
		// PRINTER_ID_MANUFACTURER command is written after it, so the id is already in
		// outputIDQueue when the write starts.
		if ((transactionControl == 1) && (control == 0)) {
			
			try {
				// An interrupt while putting is swallowed, and the write below still runs.
				outputIDQueue.put(increateAndGetOutputID());
			} catch (InterruptedException e) {
			}
			mServiceManager.getConnectivityManager().write(
					CommandPrinter.PRINTER_ID_MANUFACTURER, mLabelHandler);
		}
		
		// The new value is stored last, so the comparison above sees the previous one.
		transactionControl = control;

	}

	/**
	 * Submits the worker tasks to the shared pool once. The print task is skipped when there is no
	 * connectivity manager to write to.
	 */
	public void executeRunnbles() {
		// Callbacks are created before the early return, so every call leaves eventCallbacks set
		// even when the tasks are already running.
		if (eventCallbacks == null) {
			eventCallbacks = createEventCallbacks();	
		}
		
		
		// Once per pool: those runnables take from the static queues for every later connect.
		if (threadPoolExecutor != null)
			return;
		// InputRunnable receives inputQueue and printQueue.
		getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
		
		if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
		{
			// PrintRunnable gets this controller, the print, event and output-id queues, and the
			// connectivity manager current at submission.
			getThreadPoolExecutor().execute(new PrintRunnable(this, 
					printQueue, eventQueue, outputIDQueue, mServiceManager.getConnectivityManager()));
		}
		

		// EventRunnable is submitted last and gets the event queue that mLabelHandler fills.
		getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
	}

	/**
	 * Bound to the looper of the thread that constructs the controller, since no Looper is passed.
	 * openService registers it through checkInvalidHandler, and the command writes pass it along.
	 */
	private final Handler mLabelHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
                Log.i(TAG, "mLabelHandler.handleMessage("  + msg + ")");
                

                // what 1 carries a connection state in arg1 and what 2 carries read bytes in obj;
                // any other what is ignored.
                switch (msg.what) {
                case 1: // connection state changed
                	
                	if (msg.arg1 == 1000){ // no connection
                		
                		// closeService runs only while the connected list still has entries; with
                		// an empty list the status event is queued without closing.
                		if (mConnectivityManager != null)
                		{
	                		int connectedCount = mConnectivityManager.getConnectedListCnt();
	            			if (connectedCount != 0)
	            			{
	            				closeService(0);
	            			}
                		}
                		
                		try 
                		{
                			// Status 2000 is queued on every no-connection message, including the
                			// one posted below for an unset device id.
                			eventQueue.put(new StatusUpdateEvent(MPosControllerLabelPrinter.this, 2000));
						} catch (InterruptedException e) 
						{
							e.printStackTrace();
						}
                	}
                    
                	if (msg.arg1 == 1002) { // connected
                		
                		// A connect seen while mDevID is still 0 is treated as a failed open: the
                		// service is closed and a no-connection message is posted to this same
                		// handler, which then queues status 2000.
                		if(mDevID==0)
                		{
                			closeService(0);
                			mLabelHandler.obtainMessage(1, 1000, 0).sendToTarget();                		
                		}
                		else
                		{
                        	// The input, print and event tasks are started on the first connect,
                        	// before status 2001 is reported.
                        	executeRunnbles();
                        	
                        	try 
                    		{
                    			// Status 2001 is queued only after executeRunnbles has returned.
                    			eventQueue.put(new StatusUpdateEvent(MPosControllerLabelPrinter.this, 2001));
    						} catch (InterruptedException e) 
    						{
    							e.printStackTrace();
    						}
                		}
                        
                    }
                    break;

	            case 2: // data read
	                // The bytes are taken from the message before the process check, though only
	                // process 25 uses them.
	                final byte[] readData = (byte[]) msg.obj;
	                if (mServiceManager != null)
	                {
	                    switch  (mServiceManager.getProcess())
	                    {
		    				// Under process 25 the bytes become a DirectIOEvent on the event queue
		    				// and the process is reset to 1000, so a following read is not turned
		    				// into an event unless the process is set to 25 again.
		    				case 25:
		    					try {
		    						eventQueue.put(new DirectIOEvent(MPosControllerLabelPrinter.this, readData));
		    					} catch (InterruptedException e) {
		    						e.printStackTrace();
						  	   	}
		    					mServiceManager.setProcess(1000);
						  	   	break;
		    				default:
		    					break;
	                    }
	                }
                    break;

	            default:
	            	break;
                }
			// Returning false lets the Handler's own handleMessage run after this callback, as the
			// Handler.Callback contract defines.
			return false;
		}
	});
	
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if( (threadPoolExecutor == null) && (this instanceof MPosControllerLabelPrinter) ) {
			// Created lazily with core and maximum size both MAXIMUN_POOL_SIZE and the shared
			// workQueue; with a queue that has no capacity bound, no thread beyond the core size
			// is ever started.
			threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, 
					MAXIMUN_POOL_SIZE, 0, TimeUnit.MILLISECONDS, workQueue);
		}
		
		return threadPoolExecutor;
	}
	
	protected void shutdownThreadPool() {
		
		if (threadPoolExecutor != null) {
			// shutdownNow interrupts the running tasks and removes queued ones; the loop then
			// waits in slices until every task has ended.
			threadPoolExecutor.shutdownNow();
			
			try {
				
				// Each slice lasts timeout milliseconds, or 100 when timeout is 0 or below; the
				// loop has no overall limit.
				while (!threadPoolExecutor.awaitTermination( (timeout > 0 ? timeout : 100), 
						TimeUnit.MILLISECONDS)) {
					// wait until all tasks have stopped
				}
				
			} catch (InterruptedException e) {
			} finally {
				// The field is cleared even when the wait is interrupted, so the next
				// executeRunnbles builds a new pool and submits the tasks again.
				threadPoolExecutor = null;
			}
		}
		
		// Pending events and tasks are discarded; inputQueue, printQueue and outputIDQueue keep
		// their contents.
		eventQueue.clear();
		workQueue.clear();				
	}
	
	public EventCallbacks getEventCallbacks() {
		
		// Null until executeRunnbles has run once.
		return eventCallbacks;
	}

	protected EventCallbacks createEventCallbacks() {
		
		// executeRunnbles stores whatever this returns, so a subclass can override it to supply
		// other callbacks.
		return new MPosControllerLabelPrinterCallbacks();
	}

	
	/**
	 * Dispatches events to the listener Vectors of the enclosing controller; getEventSource
	 * returns that controller.
	 */
	protected class MPosControllerLabelPrinterCallbacks implements EventCallbacks
	{
		public MPosControllerDevices getEventSource(){ return MPosControllerLabelPrinter.this; }
		
		/**
		 * Data events are accepted and dropped; there is no data listener list.
		 */
		@Override
		public void fireDataEvent(DataEvent e) {}			
		
		@Override
		public void fireDirectIOEvent(DirectIOEvent e) {
        	// Listeners run in registration order while the Vector's monitor is held, so add or
        	// remove calls from other threads wait until dispatch ends, and a listener that throws
        	// stops the rest from being called.
        	synchronized(directIOListeners) {
        		
        		for(int x = 0; x < directIOListeners.size();x++) {
        			  ((DirectIOListener)directIOListeners.elementAt(x)).directIOOccurred(e);
        			
        		}
        			
        	}
		}
		
		@Override
		public void fireErrorEvent(ErrorEvent e) {
		   // Same locked, in-order dispatch as for DirectIO events.
		   synchronized(errorListeners) {
		      for(int x = 0; x < errorListeners.size();x++)
		         ((ErrorListener)errorListeners.elementAt(x)).errorOccurred(e);
		   }
		}
		
		@Override
		public void fireOutputCompleteEvent(OutputCompleteEvent e) { 
		   // Same locked, in-order dispatch as for DirectIO events.
		   synchronized(outputCompleteListeners) {
		      for(int x = 0; x < outputCompleteListeners.size();x++)
		         ((OutputCompleteListener)outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
		   }
		} 
		     
		@Override
		public void fireStatusUpdateEvent(StatusUpdateEvent e) { 
		   // Same locked, in-order dispatch as for DirectIO events.
		   synchronized(statusUpdateListeners) {
		      for(int x = 0; x < statusUpdateListeners.size();x++)
		         ((StatusUpdateListener)statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
		   }
		} 
	
	}
	
	public void addDirectIOListener(DirectIOListener l) {
		// Adds under the same monitor that dispatch holds; adding the same listener twice makes it
		// called twice per event.
		synchronized(directIOListeners) {
			directIOListeners.addElement(l);
		}
	}

	public void removeDirectIOListener(DirectIOListener l) {
		// removeElement drops only the first matching entry, so a listener added twice needs two
		// removals.
		synchronized(directIOListeners) {
			directIOListeners.removeElement(l);
		}
	}

	
	public void addStatusUpdateListener(StatusUpdateListener l) {
		// Same locking and duplicate rules as addDirectIOListener.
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
