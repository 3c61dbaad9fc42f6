package com.bixolon.mpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.bixolon.mpos.print.BitmapManager;
import com.bixolon.mpos.printer.property.CodePageManager;
import com.bixolon.mpos.service.PrintJob;
import com.bixolon.mpos.services.runnable.EventRunnable;
import com.bixolon.mpos.services.runnable.InputRunnable;
import com.bixolon.mpos.utility.CommandDisplay;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Controller for a display device reached through the shared connectivity layer. Public calls
 * return 0 on success or a numeric code. Display commands are sent only while isConnected is true,
 * and only mBCDHandler sets it true.
 */
public class MPosControllerBCD extends MPosControllerDevices
{
	// trace
	private static final String TAG = "MPosControllerBCD";

	/**
	 * Static, so every instance shares it. The handler puts status events here, and the
	 * EventRunnable submitted in executeRunnbles takes them.
	 */
	public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();

	protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
	/**
	 * Backs the shared static pool. shutdownThreadPool clears it along with eventQueue.
	 */
	protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();

	protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();

	/** LinkedBlockingQueue for CountDownLatch. **/
	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();

	/**
	 * Used as both core and maximum size. With the unbounded workQueue, tasks beyond four wait in
	 * the queue instead of adding threads.
	 */
	protected static final int MAXIMUN_POOL_SIZE = 4;

	/** Thread pool executor for the runnables. **/
	private static ThreadPoolExecutor threadPoolExecutor;

	/** Member Variable. **/
	public long nRet = 0L;
	/**
	 * A value of 0 makes the handler close the service again when a connected message arrives.
	 */
	public int mDevID = 0;

	/**
	 * openService does not set this. It becomes true only when the handler gets a connected
	 * message, so calls made before that return 1006.
	 */
	public boolean isConnected = false;

	/**
	 * closeService and shutdownThreadPool use this stored value, not their arguments. At 0 or
	 * below, shutdown polls in 100 ms steps.
	 */
	private int timeout = 0;

	CountDownTimer mCountDownTimer = null;

	public MPosControllerBCD()
	{
		dataListeners = new Vector();
		directIOListeners = new Vector();
		errorListeners = new Vector();
		outputCompleteListeners = new Vector();
		statusUpdateListeners = new Vector();
	}

	/**
	 * Interface Setting
	 * 
	 * @param InterfaceType
	 *            - interface type
	 * @param address
	 *            - interface address: port
	 * @return result - JPOS_SUCCESS :success JPOS_E_Exception JPOS_E_Illegal :illegal error JPOS_E_INVALID_DATA :unsupported type
	 */
	public long selectInterface(int InterfaceType, String address)
	{
		return super.selectInterface(InterfaceType, address);
	}

	/**
	 * Get current deviceID information
	 * 
	 * @return result - deviceID
	 */
	public int getCurrentDeviceID()
	{
		return mDevID;
	}

	/**
	 * Open print service.
	 * 
	 * @param context - Use android.content.Context class.
	 * 
	 * @return result - JPOS_SUCCESS :success JPOS_E_NOTSUCCESSION :not success JPOS_E_FAILURE :open fail JPOS_E_ALREADYOPENED :if you open device already
	 */
	public long openService(Context context)
	{
		// dont knock on the door if we are already open
		nRet = 0L;

		// When already connected, this returns 1 and leaves the existing link untouched.
		if (isConnected)
		{
			nRet = 1L;
		}
		else
		{
			try
			{
				nRet = super.openService(context, mBCDHandler);
			}
			catch (Exception e)
			{
				// Any exception from the base open is reported as 1000, and no queue or device ID
				// is set.
				return 1000L;
			}

			if (nRet != 0L)
			{ // return value check after open
			  // did not work so do not try any of the following...
				return nRet;
			}

			// The reader queue is registered only after the base open returned 0.
			mServiceManager.setReaderQueue(readQueue);

			// This overload always uses device ID 110. The other overload takes the caller's ID.
			mDevID = 110;

			// This result is what gets returned. The connection state itself changes later,
			// through mBCDHandler.
			nRet = mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mBCDHandler);
		}

		return nRet;
	}

	/**
	 * Open print service.
	 * 
	 * @param devID - device ID
	 * @param context - Use android.content.Context class.
	 * 
	 * @return result - JPOS_SUCCESS :success JPOS_E_NOTSUCCESSION :not success JPOS_E_FAILURE :open fail JPOS_E_ALREADYOPENED :if you open device already
	 */
	public long openService(int devID, Context context)
	{
		// dont knock on the door if we are already open
		nRet = 0L;

		if (isConnected)
		{
			nRet = 1L;
		}
		else
		{
			try
			{
				nRet = super.openService(context, mBCDHandler);
			}
			catch (Exception e)
			{
				return 1000L;
			}

			if (nRet != 0L)
			{ // return value check after open
			  // did not work so do not try any of the following...
				return nRet;
			}

			mServiceManager.setReaderQueue(readQueue);

			mDevID = devID;

			nRet = mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mBCDHandler);
		}

		return nRet;
	}

	/**
	 * Close print service.
	 * 
	 * @param timeout - [ms] not used; the stored timeout is passed on.
	 * 
	 * @return result - JPOS_SUCCESS Success JPOS_E_FAILURE Close failed
	 */
	public long closeService(int timeout)
	{
		{
			// processor free release
			{
				// Cleared first, so display calls made during teardown return 1006 and send
				// nothing.
				isConnected = false;
			}
		}

		if (mConnectivityManager != null)
		{
			// Clears only this device's entry. The physical link is dropped only when no connected
			// device remains, because the connectivity manager is shared.
			mConnectivityManager.setConnectedList(0, mDevID);

			int connectedCount = mConnectivityManager.getConnectedListCnt();

			if (connectedCount == 0)
			{
				mConnectivityManager.disconnect(mBCDHandler);
			}

			// all disconnect set null and false
			mConnectivityHandler.setInterface(0, mDevID);

			mConnectivityHandler.setInterfaceAddress(null, mDevID);
			mConnectivityHandler.setHandler(null, mDevID);

			// Each entry is keyed by mDevID, so other devices' entries are kept.
			mConnectivityManager.setDeviceID(0, mDevID);
		}

		super.closeService(timeout);

		return 0L;
	}

	/**
	 * Set timeout information
	 * 
	 * @param Timeout
	 *            - [ms] 0 : attempt to recover the printer only once(if the printer is in error state, the printer can be recovered even in offline state.)
	 * 
	 * @return result JPOS_SUCCESS: success JPOS_E_ILLEGAL: setting failure
	 */
	public long setTimeout(int Timeout)
	{
		super.setTimeout(Timeout);

		return 0L;
	}

	/**
	 * Device connect information
	 * 
	 * @return state - ture : Connected false : Not Connected
	 */
	public boolean isOpen()
	{
		return isConnected;
	}

	/**
	 * Get device ID
	 * 
	 * @return long - device ID
	 */
	public long getDeviceId()
	{
		// Gives the same value as mDevID, widened to long.
		return mDevID;
	}

	/**
	 * Direct IO command
	 * 
	 * @param cmd
	 *            - Command Data
	 * 
	 * @return result - JPOS_SUCCESS :success JPOS_E_FAILURE :failure
	 */
	public long directIO(byte[] cmd)
	{
		long nRet = 0L;
		if (isConnected)
		{
			// The current device ID is set before the base call so the command is routed to this
			// device.
			setCurrentDeviceID(mDevID);
			nRet = super.directIO(cmd);
		}
		else
		{
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * Device Setting
	 * 
	 * @param deviceType
	 *            - int.
	 * 
	 * @return result - 0
	 */
	public long selectForceConvertHIDInputDeviceTo(int deviceType)
	{
		// Does nothing and always returns 0.
		return 0L;
	}

	/**
	 * Get Result information
	 * 
	 * @return result - JPOS_SUCCESS :success
	 */
	public long getResult()
	{
		return 0L;
	}

	/**
	 * Set read mode
	 * 
	 * @param control - 0 : ASCII mode 1 : Binary mode
	 * 
	 * @return result - JPOS_SUCCESS :success JPOS_E_FAILURE :failure
	 */
	public long setReadMode(int control)
	{
		setCurrentDeviceID(mDevID);
		return super.setReadMode(control);
	}

	/**
	 * Get transaction information
	 * 
	 * @return result - JPOS_SUCCESS : success JPOS_E_FAILURE : failure
	 */
	public long getTransaction()
	{
		return super.getTransaction();
	}

	/**
	 * Set transaction information
	 * 
	 * @param mode - transaction mode.
	 * 
	 * @return result - JPOS_SUCCESS : success JPOS_E_FAILURE : failure
	 */
	public long setTransaction(int mode)
	{
		return super.setTransaction(mode);
	}

	/**
	 * Clears the screen.
	 * 
	 * @return result - JPOS_SUCCESS : success
	 */
	public long clearScreen()
	{
		long nRet = 0L;

		if (isConnected)
		{
			if ((mServiceManager == null) || (mServiceManager.getConnectivityManager() == null))
			{
				return 1000L;
			}
			mServiceManager.getConnectivityManager().write(CommandDisplay.CLEAR_DISPLAY, mBCDHandler);
		}
		else
		{
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * Display string.
	 * 
	 * @param string
	 *            - The data to display.
	 * 
	 * @return result - JPOS_SUCCESS : success JPOS_E_FAILURE : failure
	 */
	public long displayString(String string)
	{
		long nRet = 0L;

		if (isConnected)
		{
			if ((mServiceManager == null) || (mServiceManager.getConnectivityManager() == null))
			{
				return 1000L;
			}

			// Encoded with the platform default charset, unlike displayStringAtLine, which uses
			// the device code page. For "AB", the buffer is 2 bytes plus LINE_FEED.
			byte[] data = string.getBytes();

			int jobSize = (data.length + CommandDisplay.LINE_FEED.length);

			ByteBuffer buffer = ByteBuffer.allocate(jobSize);

			buffer.put(data);
			buffer.put(CommandDisplay.LINE_FEED);
			mServiceManager.getConnectivityManager().write(buffer.array(), mBCDHandler);
		}
		else
		{
			nRet = 1006L;
		}
		return nRet;
	}

	public final int UPPER_LINE = 49;
	public final int LOWER_LINE = 50;

	/**
	 * Display string at specific line in 2 line LCD.
	 * 
	 * @param line
	 *            - Index of the line. line 1 = 49. line 2 = 50.
	 * @param string
	 *            - String to write to LCD.
	 * @return return code.
	 */
	public long displayStringAtLine(int line, String string)
	{
		long nRet = 0L;

		if (isConnected)
		{
			if ((mServiceManager == null) || (mServiceManager.getConnectivityManager() == null))
			{
				return 1000L;
			}

			// Null, empty text, or a line other than UPPER_LINE or LOWER_LINE returns 0 and sends
			// nothing.
			if (string == null || string.length() <= 0 || (line != UPPER_LINE && line != LOWER_LINE))
			{
				return nRet;
			}
			byte[] data = CodePageManager.getBytes(string, Locale.getDefault(), mServiceManager.getCodepage());

			// The layout is the line-select command, then the text, then the cursor-to-leftmost
			// command.
			int jobSize = data.length + CommandDisplay.WRITE_STRING_TO_UPPER_LINE.length + CommandDisplay.MOVE_CURSOR_TO_LEFT_MOST.length;

			ByteBuffer buffer = ByteBuffer.allocate(jobSize);
			if (line == UPPER_LINE)
			{
				buffer.put(CommandDisplay.WRITE_STRING_TO_UPPER_LINE);
			}
			else
			{
				buffer.put(CommandDisplay.WRITE_STRING_TO_LOWER_LINE);
			}

			buffer.put(data);

			buffer.put(CommandDisplay.MOVE_CURSOR_TO_LEFT_MOST);

			mServiceManager.getConnectivityManager().write(buffer.array(), mBCDHandler);
		}
		else
		{
			nRet = 1006L;
		}

		return nRet;
	}

	/**
	 * Store a image in specific slot of BCD-1500. This function is for BCD-1500.
	 * 
	 * @param path - The path of specific image.
	 * @param imageWidth - Width of the image.
	 * @param slot - Slot number, at most 5.
	 * 
	 * @return result - JPOS_SUCCESS : success JPOS_E_FAILURE : failure
	 */
	public long storeImage(String path, int imageWidth, int slot)
	{
		long nRet = 0L;

		if (isConnected)
		{
			if ((mServiceManager == null) || (mServiceManager.getConnectivityManager() == null))
			{
				return 1000L;
			}

			// A width above the device maximum, or a slot above 5, returns 0 and sends nothing.
			if (imageWidth > mServiceManager.getBCDStoreImageMaxWidth() || slot > 5)
				return nRet;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The image is decoded at full size as RGB_565. The Bitmap form's result is returned,
			// and an OutOfMemoryError returns 1004 as a failed conversion does.
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bitmap = null;
			try
			{
				bitmap = BitmapFactory.decodeFile(path, opts);

				nRet = storeImage(bitmap, imageWidth, slot);
			}
			catch (OutOfMemoryError e)
			{
				e.printStackTrace();
				nRet = 1004L;
			}
		}
		else
		{
			nRet = 1006L;
		}

		return nRet;
	}

	/**
	 * Store a bitmap image in specific slot of BCD-1500. This function is for BCD-1500.
	 * 
	 * @param bitmap - The bitmap image.
	 * @param imageWidth - Width of the image.
	 * @param slot - Designate specific slot for saving image. Slot number must be less or equal to 5.
	 * @return result - JPOS_SUCCESS : success JPOS_E_FAILURE : failure
	 */
	public long storeImage(Bitmap bitmap, int imageWidth, int slot)
	{
		long nRet = 0L;

		if (isConnected)
		{
			if ((mServiceManager == null) || (mServiceManager.getConnectivityManager() == null))
			{
				return 1000L;
			}

			if (imageWidth > mServiceManager.getBCDStoreImageMaxWidth() || slot > 5)
				return nRet;

			int imageheight = BitmapManager.getBitmapHeight(bitmap, imageWidth);
			byte[] data = null;
			try
			{
				// A conversion failure returns 1004, and nothing is written.
				data = BitmapManager.bitmap2printerData(bitmap, imageWidth, imageheight, 20, 0, true, false);
			}
			catch (RuntimeException exception)
			{
				exception.printStackTrace();
				Log.e(TAG, exception.toString());
				return 1004L;
			}

			// The header is the store command, then three single bytes: slot, width in bytes, and
			// height. For example, imageWidth 128 gives a width byte of 16. The casts keep only
			// the low 8 bits, so a height of 300 is sent as 44.
			int jobSize = data.length + CommandDisplay.BCD_IMAGE_STORE.length + 3;

			ByteBuffer buffer = ByteBuffer.allocate(jobSize);

			buffer.put(CommandDisplay.BCD_IMAGE_STORE);

			buffer.put((byte) slot);
			buffer.put((byte) (imageWidth / 8));
			buffer.put((byte) imageheight);

			buffer.put(data);

			mServiceManager.getConnectivityManager().write(buffer.array(), mBCDHandler);
		}
		else
		{
			nRet = 1006L;
		}

		return nRet;
	}

	/*
	 * Clear a image in specific slot of BCD-1500. This function is for BCD-1500.
	 * 
	 * @param bIsAll : Remove all flag. If true, remove all image and slot is ignored.
	 * 
	 * @param slot : Designate specific slot for removing image. If first parameter is true, this parameter is ignored.
	 * 
	 * @return result - JPOS_SUCCESS : success JPOS_E_FAILURE : failure
	 */
	public long clearImage(boolean bIsAll, int slot)
	{
		long nRet = 0L;

		if (isConnected)
		{
			if ((mServiceManager == null) || (mServiceManager.getConnectivityManager() == null))
			{
				return 1000L;
			}

			int jobSize = CommandDisplay.BCD_IMAGE_REMOVE.length + 1;

			ByteBuffer buffer = ByteBuffer.allocate(jobSize);

			// Remove-all sends 5 as its parameter byte, and the slot argument is ignored.
			if (bIsAll)
			{
				buffer.put(CommandDisplay.BCD_IMAGE_REMOVE_ALL);
				buffer.put((byte) 5);
			}
			else
			{
				buffer.put(CommandDisplay.BCD_IMAGE_REMOVE);
				buffer.put((byte) slot);
			}

			mServiceManager.getConnectivityManager().write(buffer.array(), mBCDHandler);
		}
		else
		{
			nRet = 1006L;
		}

		return nRet;
	}

	/*
	 * Display a image in specific slot of BCD-1500. This function is for BCD-1500.
	 * 
	 * The three parameters are sent as single bytes after the display command.
	 * 
	 * @return result - JPOS_SUCCESS : success JPOS_E_FAILURE : failure
	 */
	public long displayImage(int slot, int cellSize, int numOfRows)
	{
		long nRet = 0L;

		if (isConnected)
		{
			if ((mServiceManager == null) || (mServiceManager.getConnectivityManager() == null))
			{
				return 1000L;
			}

			// Each of the three parameters is cast to one byte, so values above 255 keep only
			// their low 8 bits.
			int jobSize = CommandDisplay.BCD_IMAGE_DISPLAY.length + 3;

			ByteBuffer buffer = ByteBuffer.allocate(jobSize);

			buffer.put(CommandDisplay.BCD_IMAGE_DISPLAY);
			buffer.put((byte) slot);
			buffer.put((byte) cellSize);
			buffer.put((byte) numOfRows);

			mServiceManager.getConnectivityManager().write(buffer.array(), mBCDHandler);
		}
		else
		{
			nRet = 1006L;
		}

		return nRet;
	}

	/**
	 * what 1 carries connection state in arg1: 1000 means lost and 1002 means connected. what 2
	 * carries read bytes in obj. Returns false in every case.
	 */
	private final Handler mBCDHandler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{

			Log.d(TAG, "mBCDHandler.handleMessage(" + msg + ")");

			switch (msg.what)
			{
			case 1:
			{
				// connection lost
				if (msg.arg1 == 1000)
				{
					// Only a change from connected queues event 2000, so repeated loss messages
					// add no duplicate events.
					if (isConnected)
					{
						isConnected = false;

						try
						{
							// eventQueue is unbounded. An interruption here is only printed, and
							// the event is lost.
							eventQueue.put(new StatusUpdateEvent(MPosControllerBCD.this, 2000));
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}

				if (msg.arg1 == 1002)
				{ // CONNECTED
					// A connected message with no device ID closes the service and posts a loss
					// message. isConnected is already false, so no event is queued.
					if (mDevID == 0)
					{
						closeService(0);

						// connected false
						mBCDHandler.obtainMessage(1, 1000, 0).sendToTarget();
						break;
					}
					else
					{
						// The event runnable is submitted before isConnected is set and before
						// event 2001 is queued.
						executeRunnbles();

						isConnected = true;

						try
						{
							eventQueue.put(new StatusUpdateEvent(MPosControllerBCD.this, 2001));
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
				break;
			}
			case 2:
			{
				byte[] readBuf = (byte[]) msg.obj;
				break;
			}
			}// switch (msg.what) {

			return false;
		}
	});

	/**
	 * Callbacks are created once. The first call submits two runnables to the shared pool, which
	 * serve every reconnect.
	 */
	public void executeRunnbles()
	{
		if (eventCallbacks == null)
		{
			eventCallbacks = createEventCallbacks();
		}

		// Once per pool: those runnables take from the static queues for every later connect.
		if (threadPoolExecutor != null)
			return;
		getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));

		getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
	}

	protected synchronized ThreadPoolExecutor getThreadPoolExecutor()
	{
		// Created lazily and shared by all instances. The lock is this instance, while the pool is
		// static.
		if (threadPoolExecutor == null && this instanceof MPosControllerBCD)
		{
			threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0L, TimeUnit.MILLISECONDS, workQueue);
		}
		return threadPoolExecutor;
	}

	protected void shutdownThreadPool()
	{
		if (threadPoolExecutor != null)
		{
			threadPoolExecutor.shutdownNow();
			try
			{
				// shutdownNow interrupts the running tasks. This loop waits until all of them end.
				// An interruption abandons the wait, and the pool reference is cleared either way.
				while (!threadPoolExecutor.awaitTermination((this.timeout > 0 ? this.timeout : 100), TimeUnit.MILLISECONDS))
				{
					/* wait */}
			}
			catch (InterruptedException e)
			{
			}
			finally
			{
				threadPoolExecutor = null;
			}
		}

		// Pending events and tasks are dropped. inputQueue and printQueue keep their contents.
		eventQueue.clear();
		workQueue.clear();
	}

	public EventCallbacks getEventCallbacks()
	{
		return eventCallbacks;
	}

	private EventCallbacks eventCallbacks;

	protected EventCallbacks createEventCallbacks()
	{
		return new MPosControllerBCDCallbacks();
	}

	/**
	 * Each fire method calls its listeners on the caller's thread while holding that listener
	 * Vector's lock. Adding or removing a listener from another thread blocks until dispatch ends.
	 */
	protected class MPosControllerBCDCallbacks implements EventCallbacks
	{

		public MPosControllerDevices getEventSource()
		{
			return MPosControllerBCD.this;
		}

		@Override
		public void fireDataEvent(DataEvent e)
		{
			synchronized (dataListeners)
			{
				for (int x = 0; x < dataListeners.size(); x++)
				{
					((DataListener) dataListeners.elementAt(x)).dataOccurred(e);
				}
			}
		}

		@Override
		public void fireDirectIOEvent(DirectIOEvent e)
		{
			synchronized (directIOListeners)
			{
				for (int x = 0; x < directIOListeners.size(); x++)
				{
					((DirectIOListener) directIOListeners.elementAt(x)).directIOOccurred(e);
				}
			}
		}

		@Override
		public void fireErrorEvent(ErrorEvent e)
		{
			synchronized (errorListeners)
			{
				for (int x = 0; x < errorListeners.size(); x++)
				{
					((ErrorListener) errorListeners.elementAt(x)).errorOccurred(e);
				}
			}
		}

		@Override
		public void fireOutputCompleteEvent(OutputCompleteEvent e)
		{
			synchronized (outputCompleteListeners)
			{
				for (int x = 0; x < outputCompleteListeners.size(); x++)
				{
					((OutputCompleteListener) outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
				}
			}
		}

		@Override
		public void fireStatusUpdateEvent(StatusUpdateEvent e)
		{
			synchronized (statusUpdateListeners)
			{
				for (int x = 0; x < statusUpdateListeners.size(); x++)
				{
					((StatusUpdateListener) statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
				}
			}
		}

	}

	protected Vector dataListeners;

	/**
	 * The method dataOccurred() fires when the controlled device reads a data from its interface.
	 * 
	 * @param l
	 *            - Defines an object that will receive data events when the controlled device reads a byte from its interface.
	 */
	public void addDataListener(DataListener l)
	{
		// Adding the same listener twice makes it receive each event twice. removeElement removes
		// only the first occurrence.
		synchronized (dataListeners)
		{
			dataListeners.addElement(l);
		}
	}

	/**
	 * The method dataOccurred() fires when the controlled device reads a data from its interface.
	 * 
	 * @param l
	 *            - The DataListener that is to be removed.
	 */
	public void removeDataListener(DataListener l)
	{
		synchronized (dataListeners)
		{
			dataListeners.removeElement(l);
		}
	}

	protected Vector directIOListeners;

	/**
	 * When a DirectIO method is called an event is generated to allow back-channel communications from the controlled device. The event is processed by either an intermediate application processor or a service processor.
	 * 
	 * @param l
	 *            - Will receive a DirectIOEvent when a back-channel event is detected at the controlled device.
	 */
	public void addDirectIOListener(DirectIOListener l)
	{
		synchronized (directIOListeners)
		{
			directIOListeners.addElement(l);
		}
	}

	/**
	 * When a DirectIO method is called an event is generated to allow back-channel communications from the controlled device. The event is processed by either an intermediate application processor or a service processor.
	 * 
	 * @param l
	 *            - The DirectIOListener that is to be removed.
	 */
	public void removeDirectIOListener(DirectIOListener l)
	{
		synchronized (directIOListeners)
		{
			directIOListeners.removeElement(l);
		}
	}

	protected Vector errorListeners;
	protected Vector outputCompleteListeners;

	protected Vector statusUpdateListeners;

	/**
	 * The method statusUpdateOccurred() fires when the controlled device reports a status change.
	 * 
	 * @param l
	 *            - Defines an object that will receive status update events.
	 */
	public void addStatusUpdateListener(StatusUpdateListener l)
	{
		synchronized (statusUpdateListeners)
		{
			statusUpdateListeners.addElement(l);
		}
	}

	/**
	 * The method statusUpdateOccurred() fires when the controlled device reports a status change.
	 * 
	 * @param l
	 *            - The StatusUpdateListener that is to be removed.
	 */
	public void removeStatusUpdateListener(StatusUpdateListener l)
	{
		synchronized (statusUpdateListeners)
		{
			statusUpdateListeners.removeElement(l);
		}
	}
}
