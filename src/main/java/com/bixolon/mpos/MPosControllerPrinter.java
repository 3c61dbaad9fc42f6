package com.bixolon.mpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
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
import com.bixolon.mpos.print.ArabicBuilder;
import com.bixolon.mpos.print.BarCodeManager;
import com.bixolon.mpos.print.BitmapManager;
import com.bixolon.mpos.print.CharsetBuilder;
import com.bixolon.mpos.print.EscapeSequenceBuilder;
import com.bixolon.mpos.print.FarsiBuilder;
import com.bixolon.mpos.print.FarsiBuilderforEng;
import com.bixolon.mpos.print.FontAttribute;
import com.bixolon.mpos.print.RunLengthEncoding;
import com.bixolon.mpos.service.PrintJob;
import com.bixolon.mpos.services.runnable.EventRunnable;
import com.bixolon.mpos.services.runnable.InputRunnable;
import com.bixolon.mpos.services.runnable.PrintRunnable;
import com.bixolon.mpos.services.runnable.ReaderRunnable;
import com.bixolon.mpos.utility.CommandPrinter;
import com.bixolon.mpos.utility.Devices;
import com.bixolon.mpos.utility.Utility;
import com.bxl.mupdf.MuPDFCore;

import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MPosControllerPrinter extends MPosControllerDevices {
	private static final String TAG = MPosControllerPrinter.class.getSimpleName();

	/** The n ret. */
	public long nRet												= 0;

	/** The code page. */
	protected static int 											codepage = 0;

	/** The encoding. */
	protected static int 											encoding = 0;

	/** The International character. */
	private int 													internationalChar = 0;

	/** The is page mode. */
	private boolean 												mIsPageMode = false;

	/** The m device id. */
	public int 														mDevID = 0;

	/** The m is target. */
	public boolean 													mIsTarget = false;

	/** The timeout. */
	private int 													timeout = 0;

	/** The m count down timer. */
	CountDownTimer 													mCountDownTimer = null;

	/** The is connected. */
	private boolean 												isConnected = false;

	/** The m printer status. */
	public int														mPrinterStatus;

	/** The event callbacks. */
	private EventCallbacks 											eventCallbacks;

	/** The count down timer. */
	CountDownTimer 													countDownTimer = null;

	/** The read queue. */
	protected static final LinkedBlockingQueue<byte[]> 				readQueue = new LinkedBlockingQueue<byte[]>();

	/** The Constant eventQueue. */
	protected static final LinkedBlockingQueue<MPosEvent>			eventQueue = new LinkedBlockingQueue<MPosEvent>();

	/** The Constant inputQueue. */
	protected static final LinkedBlockingQueue<PrintJob> 			inputQueue = new LinkedBlockingQueue<PrintJob>();

	/** The Constant workQueue. */
	protected static final LinkedBlockingQueue<Runnable> 			workQueue = new LinkedBlockingQueue<Runnable>();

	/** The Constant printQueue. */
	protected static final LinkedBlockingQueue<PrintJob>			printQueue = new LinkedBlockingQueue<PrintJob>();

	/** The Constant outputIDQueue. */
	protected static final LinkedBlockingQueue<Integer> 			outputIDQueue = new LinkedBlockingQueue<Integer>();

	/** The latch queue. */
	private final LinkedBlockingQueue<CountDownLatch> 				latchQueue = new LinkedBlockingQueue<CountDownLatch>();

	/** The Constant MAXIMUN_POOL_SIZE. */
	protected static final int 										MAXIMUN_POOL_SIZE  = 4;  // Setting thread pool size

	/** The thread pool executor. */
	private static ThreadPoolExecutor 								threadPoolExecutor = null;

	/** The data listeners. */
	protected Vector												dataListeners;

	/** The direct i o listeners. */
	protected Vector												directIOListeners;

	/** The error listeners. */
	protected Vector												errorListeners;

	/** The output complete listeners. */
	protected Vector												outputCompleteListeners;

	/** The status update listeners. */
	protected Vector												statusUpdateListeners;

	/** The occured error event. */
	private boolean 												occuredErrorEvent = false;

	/** The occured error printing. */
	private boolean 												occuredErrorPrinting = false;

	/** The battery low. */
	private boolean 												batteryLow = false;

	/** The cover open. */
	private boolean 												coverOpen = false;

	/** The paper empty. */
	private boolean 												paperEmpty = false;

	/** The near end. */
	private boolean 												nearEnd = false;

	/** The output id. */
	protected volatile int 											outputID;

	/** The async mode. */
	private boolean 												asyncMode;

	/** The asb value. */
	private int														asbValue;

	/** The reader runnable. */
	protected static ReaderRunnable 								readerRunnable;

	/**
	 * Instantiates a new m pos controller printer.
	 */
	public MPosControllerPrinter()
	{
		// Listener lists belong to each instance. The queues, code page, encoding and thread pool
		// are static and shared by all instances.
		dataListeners = new Vector();
		directIOListeners = new Vector();
		errorListeners = new Vector();
		outputCompleteListeners = new Vector();
		statusUpdateListeners = new Vector();
	}

	/**
	 * Setting interface type and Remote Address for each interface.<br>
	 *
	 * @param interfaceType : Interface selection<br>
	 * @param address : Identification information for each interface is required.(If not used, use the null)<br>
	 * Bluetooth : MAC ADDRESS (i.e, XX:XX:XX:XX:XX:XX) <br>
	 * LAN : IP ADDRESS (i.e, 203.0.113.10) <br>
	 * USB : Not use
	 * @return long result of the base implementation
	 */
	public long selectInterface(int interfaceType, String address)
	{
		return super.selectInterface(interfaceType, address);
	}

	/**
	 * This function is used to get Current DeviceID.
	 * @return int
	 */
	public int getCurrentDeviceID()
	{
		return mDevID;
	}

	/**
	 * Timeout in milliseconds used when closing the service and shutting down the thread pool.
	 * @param timeout
	 * @return nRet 0 : success
	 */
	public long setTimeout(int timeout)
	{
		// This is also the wait step in shutdownThreadPool, where zero or less means steps of 100
		// ms.
		this.timeout = timeout;

		return 0;
	}

	/**
	 * This function is used to open the connected device.
	 * @param context
	 * @return long ---> 0 : success <br>
	 *         1 : already connected. <br>
	 *         1000 : open failed.
	 */
	public long openService( Context context)
	{
		nRet = 0;

		// isConnected is set here and cleared by closeService. While it is set, an open while the
		// base reports no connection returns 1 instead of reconnecting.
		if(mIsConnected ) {
			// device is connected
			isConnected = true;
			mDevID = Integer.parseInt(Devices.DEVICE_10[0]);
			mConnectivityHandler = mServiceManager.getConnectivityHandler();
			mConnectivityManager = mServiceManager.getConnectivityManager();
			nRet = mConnectivityHandler.checkInvalidHandler(mDevID,mInterfaceType,mAddress,mPrinterHandler);
			mPrinterHandler.obtainMessage(1, 1002, 0).sendToTarget();
		}
		else {
			if(isConnected ==  true) {
				// already connected device
				nRet = 1;
			}
			else {
				try{
					// Any exception from the base open is reported as 1000.
					nRet =super.openService(context, mPrinterHandler);
				}
				catch(Exception e) {
					return 1000;
				}

				if(nRet != 0) { return nRet; }
				// Replies polled by the status and ID queries arrive through this shared queue.
				mServiceManager.setReaderQueue(readQueue);
				mDevID = Integer.parseInt(Devices.DEVICE_10[0]);
				nRet = mConnectivityHandler.checkInvalidHandler(mDevID,mInterfaceType,mAddress,mPrinterHandler);

				try {
					// The connection completes asynchronously. After 3 s, mIsConnected decides
					// between success and 1000.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(!mIsConnected ) { return 1000; }

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The model name is read into 20 bytes. Unused bytes stay zero and remain part of
				// strModelName.
				byte[] byModel = new byte[20];
				getPrinterModel(byModel);
				strModelName = new String(byModel);
				// The service manager takes the model for getMaxWidth and the firmware download. It
				// tells some models apart by the length of the name, so the zero bytes are left out.
				mServiceManager.setPrinterModel(strModelName.trim());
			}
		}

		return nRet;

	}

	/**
	 * This function is used to open the connected device.
	 * @param devID device ID
	 * @param context
	 * @return long ---> 0 : success <br>
	 *         1 : already connected. <br>
	 *         1000 : open failed.
	 */
	public long openService( int devID, Context context)
	{
		nRet = 0;

		// Same as openService(Context), but registers the given device ID.
		if(mIsConnected ) {
			// device is connected
			isConnected = true;
			mDevID = devID;
			mConnectivityHandler = mServiceManager.getConnectivityHandler();
			mConnectivityManager = mServiceManager.getConnectivityManager();
			nRet = mConnectivityHandler.checkInvalidHandler(mDevID,mInterfaceType,mAddress,mPrinterHandler);
			mPrinterHandler.obtainMessage(1, 1002, 0).sendToTarget();
		}
		else {
			if(isConnected ==  true) {
				// already connected device
				nRet = 1;
			}
			else {
				try{
					nRet =super.openService(context,mPrinterHandler);
				}
				catch(Exception e) {
					return 1000;
				}

				if(nRet != 0) { return nRet; }
				mServiceManager.setReaderQueue(readQueue);
				mDevID = devID;
				nRet = mConnectivityHandler.checkInvalidHandler(mDevID,mInterfaceType,mAddress,mPrinterHandler);

				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(!mIsConnected ) { return 1000; }

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				byte[] byModel = new byte[20];
				getPrinterModel(byModel);
				strModelName = new String(byModel);
				mServiceManager.setPrinterModel(strModelName.trim());
			}
		}

		return nRet;
	}

	/**
	 * This function is used to close device which is opened.
	 * @param closeTimeout
	 * @return long 0
	 */
	public long closeService(int closeTimeout)
	{
		isConnected = false;
		// check if  device is found in list
		if( mConnectivityManager !=null) {
			// Removes this device from the connected list. The shared handler is disconnected only
			// when no device remains. The timeout from setTimeout, not closeTimeout, is passed to
			// the base close. Nothing happens when mConnectivityManager is null, and 0 is returned
			// in every case.
			mConnectivityManager.setConnectedList(0, mDevID);

			int connectedCount = mConnectivityManager.getConnectedListCnt();
			if(connectedCount == 0) {
				// when there is no more opened device, the connection handler should be removed
				if (mPrinterHandler != null && mConnectivityManager != null) {
					mConnectivityManager.disconnect(mPrinterHandler);
				}
			}

			// remove attributes from array which are needed to connect to given device
			mConnectivityHandler.setInterface(0, mDevID);
			mConnectivityHandler.setInterfaceAddress(null, mDevID);
			mConnectivityHandler.setHandler(null, mDevID);
			mConnectivityManager.setDeviceID(0, mDevID);

			super.closeService(timeout);
		}

		return 0;
	}

	/**
	 * This function is used to know if a device is opened or not.
	 * @return boolean return true for open and return false for closed
	 */
	public boolean isOpen()
	{
		return mIsConnected;
	}

	/**
	 * This method is used to get device ID which is opened
	 * @return long the device ID
	 */
	public long getDeviceId()
	{
		// Widens mDevID to long.
		return mDevID;
	}

	/**  This function is used to write directly to a port.<br><br>
	 * @param data  Data that is written to a port. <br>
	 * @return long result code. <br>
	 * 1006 : device not connected <br>
	 */
	public long directIO(byte[] data)
	{
		long nRet = 0;

		if( mIsConnected == true) {
			// The base writes to the current device, so it is set to this device first.
			setCurrentDeviceID(mDevID);

			nRet = super.directIO(data);
		}
		else {
			nRet = 1006 ;
		}

		return nRet;
	}

	@Override
	public long selectForceConvertHIDInputDeviceTo(int deviceType)
	{
		// No conversion applies to the printer, so this always returns 0.
		return 0;
	}


	/**
	 * Always returns 0 for the printer.
	 * @return long 0
	 */
	public long getResult()
	{
		return 0;
	}

	/**
	 * This function sets the international character set value.<br><br>
	 * @param internationalCharacterset   international character set value<br><br>
	 * @return  0  <br>
	 */
	public long setInternationalCharacterset(int internationalCharacterset)
	{
		internationalChar = internationalCharacterset;

		return 0;
	}

	/**
	 * This function returns the international character set value.<br><br>
	 * @return  international character set value  <br>
	 */
	public int getInternationalCharacterset()
	{
		return internationalChar;
	}

	/**
	 * This function sets the character set (code page) used for text without attributes.<br><br>
	 * @param characterset   character set value<br><br>
	 * @return  0  <br>
	 */
	public long setCharacterset(int characterset)
	{
		codepage = characterset;

		return 0;
	}

	/**
	 * This function is used to get the character set value.<br>
	 * <br>
	 * @return  <i>int</i><br>
	 */
	public int getCharacterset()
	{
		return codepage;
	}

	/**
	 * This function sets the text encoding used for text without attributes.<br>
	 * @param textEncoding  text encoding value<br>
	 *  @return  0
	 */
	public long setTextEncoding(int textEncoding)
	{
		encoding = textEncoding;

		return 0;
	}

	/**
	 * This function is used to get <i>TextEncoding</i> property value.<br><br>
	 * @return <i>int</i> <br>
	 */
	public int getTextEncoding()
	{
		return encoding;
	}


	/**
	 * This function allows you to print design text data and FontAttribute. <br><br>
	 * @param data : printing string<br>
	 * @param attribute : Printer Setting <br>
	 * @return <b>long</b><br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long printText(String data, FontAttribute attribute)
	{
		byte[] byData = null;

		// Only a missing service manager or connectivity manager returns 1000; mIsConnected is not
		// checked here. An empty string returns 0 without writing.
		if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
		{
			if(data.length() == 0)
				return 0;
		}
		else
		{
			//*** Send Fail Message***//
			return 1000;
		}

		if(attribute != null)
		{
			byte[] bytes = null;
			// Encoding 27 is converted line by line so each line is shaped on its own, and the
			// newlines are put back between the lines. Encodings 28 and 864 use their own
			// converters, and any other value goes through the attribute.
			if(attribute.getTextEncoding() == 27)
			{
				// The buffer is sized to the character count of data, so the converted lines plus
				// newlines must fit in that many bytes.
				ByteBuffer farsiBuffer = ByteBuffer.allocate(data.length());
				int newlineCount = 0;

				for(int i = 0; i < data.length(); i++)
				{
					if(data.substring(i, i+1).equals("\n"))
						newlineCount++;
				}

				String[] lines = data.split("\n");

				if(newlineCount == 0)  //have no "Enter"
					bytes = FarsiBuilder.UnicodeToIran(data);
				else
				{
					for(int i = 0; i < lines.length; i++)
					{
						farsiBuffer.put(FarsiBuilder.UnicodeToIran(lines[i]));

						// Only as many newlines are re-added as were counted in the input.
						if(i < newlineCount)
						{
							farsiBuffer.put((byte)0x0A);
						}
					}
					bytes = farsiBuffer.array();
				}
			}
			else if(attribute.getTextEncoding() == 28)
			{
				bytes = FarsiBuilderforEng.UnicodeToIranforEng(data);
			}
			else if(attribute.getTextEncoding() == 864)
			{
				bytes = ArabicBuilder.reorderArabic(data);
			}
			else
				bytes = attribute.getTextEncodingValue(data);

			// The buffer is sized from the default command lengths, so each attribute getter must
			// return an array of the same length, with the font size one byte longer. A shorter
			// array leaves zero bytes at the end of the array that is written, and a longer one
			// overflows the buffer.
			int capacity = CommandPrinter.ALIGNMENT_LEFT.length +
					CommandPrinter.DEVICE_FONT_A.length +
					CommandPrinter.UNDERLINE_OFF.length +
					CommandPrinter.EMPHASIZED_OFF.length +
					CommandPrinter.REVERSE_OFF.length +
					CommandPrinter.CHARACTER_SIZE.length + 1 +
					bytes.length;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			buffer.put(attribute.getAlignment());
			buffer.put(attribute.getFontType());
			buffer.put(attribute.getUnderline());
			buffer.put(attribute.getBold());
			buffer.put(attribute.getReverse());
			buffer.put(attribute.getFontSize());
			buffer.put(bytes);

			mServiceManager.getConnectivityManager().write(buffer.array(),mPrinterHandler);
		}
		else
		{
			// Without attributes the class-wide text encoding and code page are used. They are
			// static, so one setter call affects every instance.
			byData = EscapeSequenceBuilder.build(data,CharsetBuilder.getCharset(getTextEncoding()),getCharacterset());

			mServiceManager.getConnectivityManager().write(byData,mPrinterHandler);
		}

		return 0;

	}

	/**
	 * This function allows you to cutting paper.<br><br>
	 * @param cutType : paper cutting<br>
	 * 0x41 cut with feed<br>
	 * others cut without feed<br>
	 * @return <b>long</b><br>
	 * 0 : Success   <br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 */
	public long cutPaper(int cutType)
	{
		long nRet = 0;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}
			ByteBuffer buffer = null;

			// Only 0x41 feeds before cutting; every other value cuts without feeding.
			if(cutType == 0x41)
			{
				int capacity=CommandPrinter.PARTIAL_CUT.length;
				buffer = ByteBuffer.allocate(capacity);
				buffer.put(CommandPrinter.PARTIAL_CUT);
			}
			else
			{
				int capacity=CommandPrinter.PARTIAL_CUT_NO_FEED.length;
				buffer = ByteBuffer.allocate(capacity);
				buffer.put(CommandPrinter.PARTIAL_CUT_NO_FEED);
			}

			mServiceManager.getConnectivityManager().write(buffer.array(),mPrinterHandler);
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}

	/**
	 * This function allows you to set up Standard and Page mode.<br><br>
	 * @param pagemode  :  Standard mode Page mode Settings<br>
	 * 0 Standard mode<br>
	 * 1 Page mode<br>
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long setPageMode(int pagemode)
	{
		long nRet = 0;
		byte[] byData = null;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}
			// Any value other than 1 selects standard mode. Leaving page mode sends FORM_FEED so
			// the page buffer is output. Outside page mode only STANDARD_MODE is sent.
			if(pagemode == 1)
			{
				mIsPageMode = true;
				setPrinterPageMode(mIsPageMode);
				byData = CommandPrinter.PAGE_MODE;
			}
			else
			{
				if(mIsPageMode)
					byData = CommandPrinter.FORM_FEED;
				else
					byData = CommandPrinter.STANDARD_MODE;
				mIsPageMode = false;
				setPrinterPageMode(mIsPageMode);
			}

			mServiceManager.getConnectivityManager().write(byData,mPrinterHandler);
		}
		else
		{
			nRet = 1006 ;
		}


		return nRet;
	}

	/**
	 * This function sets the printing area in page mode.<br><br>
	 * @param x  : horizontal starting position<br>
	 * @param y  : vertical starting position<br>
	 * @param width  : area width<br>
	 * @param height  : area height<br>
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long setPagemodePrintArea(int x, int y, int width, int height)
	{
		long nRet = 0;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}

			// Outside page mode nothing is sent, yet 0 is returned.
			if(mIsPageMode)
			{
				int capacity = CommandPrinter.PRINT_AREA.length + 8;
				ByteBuffer buffer = ByteBuffer.allocate(capacity);
				buffer.put(CommandPrinter.PRINT_AREA);
				// Coordinates go out as two bytes, low byte first, and y is doubled before
				// encoding. For example, y = 150 is sent as 300, which is the bytes 44, 1. For the
				// two bytes to hold the values, x, width and height must stay within 0..65535 and
				// y within 0..32767.
				buffer.put((byte) (x % 256));
				buffer.put((byte) (x / 256));
				buffer.put((byte) ((y*2) % 256));
				buffer.put((byte) ((y*2) / 256));
				buffer.put((byte) (width % 256));
				buffer.put((byte) (width / 256));
				buffer.put((byte) (height % 256));
				buffer.put((byte) (height / 256));

				mServiceManager.getConnectivityManager().write(buffer.array(),mPrinterHandler);

			}
		}
		else
		{
			nRet = 1006 ;
		}


		return nRet;
	}

	/**
	 * This is a page mode direction command.<br><br>
	 * @param direction  : print direction in page mode.<br><br>
	 * 0 : left to right<br>
	 * 1 : bottom to top<br>
	 * 2 : right to left<br>
	 * 3 : top to bottom<br>
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long setPagemodeDirection(int direction)
	{
		long nRet = 0;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}
			// Outside page mode nothing is sent. Any direction other than 1 to 3 selects left to
			// right.
			if(mIsPageMode)
			{
				switch(direction)
				{
					case 1:
						mServiceManager.getConnectivityManager().write(CommandPrinter.PRINT_DIRECION_BOTTOM_TO_TOP,mPrinterHandler);
						break;
					case 2:
						mServiceManager.getConnectivityManager().write(CommandPrinter.PRINT_DIRECION_RIGHT_TO_LEFT,mPrinterHandler);
						break;
					case 3:
						mServiceManager.getConnectivityManager().write(CommandPrinter.PRINT_DIRECION_TOP_TO_BOTTOM,mPrinterHandler);
						break;
					default:
						mServiceManager.getConnectivityManager().write(CommandPrinter.PRINT_DIRECION_LEFT_TO_RIGHT,mPrinterHandler);
						break;
				}
			}
		}
		else
		{
			nRet = 1006 ;
		}


		return nRet;
	}

	/**
	 * This function allows you to set the horizontal and longitudinal coordinates in the page mode.<br>
	 * <br>
	 * @param x  : Starting position of x-axis setting (0 ~ )<br>
	 * @param y  : Starting position of y-axis setting (0 ~ )<br>
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long setPagemodePosition(int x, int y)
	{
		long nRet = 0;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}

			int capacity = CommandPrinter.ABSOLUTE_POSITION.length + 2 +
					CommandPrinter.ABSOLUTE_VERTICAL_POSITION.length + 2;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);

			// The position is sent whether or not page mode is on, and y is doubled as in the
			// print area.
			buffer.put(CommandPrinter.ABSOLUTE_POSITION);
			buffer.put((byte)(x % 256));
			buffer.put((byte)(x / 256));
			buffer.put(CommandPrinter.ABSOLUTE_VERTICAL_POSITION);
			buffer.put((byte)((y*2) % 256));
			buffer.put((byte)((y*2) / 256));

			mServiceManager.getConnectivityManager().write(buffer.array(),mPrinterHandler);

		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}

	/**
	 * This function allows you to set a data read settings.<br>
	 *
	 * @param control : control <br>
	 * 0 Off <br>
	 * 1 On <br>
	 * @return <b>long</b><br>
	 * result of the base implementation
	 */
	public long setReadMode(int control)
	{
		// The base applies read mode to the current device, so it is set to this device first.
		setCurrentDeviceID(mDevID);

		return super.setReadMode(control);
	}


	/**
	 * This function returns the transaction mode.<br>
	 *
	 * @return <b>long</b><br>
	 * transaction mode
	 */
	public long getTransaction()
	{
		return super.getTransaction();
	}


	/**
	 * This function allows you to set transaction.<br>
	 *
	 * @param mode : transaction mode <br>
	 * @return <b>long</b><br>
	 * result of the base implementation
	 */
	public long setTransaction(int mode)
	{
		return super.setTransaction(mode);
	}

	/**
	 * This function prints a line from the specified starting point to the specified end point. <br>
	 * The parameters<br>
	 *
	 * @param x1 : horizontal starting point position (left coordinate) <br>
	 * @param y1 : Vertical starting point position (upper coordinate) <br>
	 * @param x2 : horizontal end point position (right coordinate side) <br>
	 * @param y2: Vertical end point position (bottom coordinate) <br>
	 * @param thickness : Line thickness <br>
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long printLine(int x1, int y1, int x2, int y2, int thickness)
	{
		long nRet = 0;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}

			int capacity=CommandPrinter.PRINT_LINE.length + 9;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);

			buffer.put(CommandPrinter.PRINT_LINE);
			// Each coordinate is two bytes, low byte first, so x1 = 300 gives 44, 1. Thickness is
			// one byte, so only its low 8 bits are sent.
			buffer.put((byte)(x1 % 256));
			buffer.put((byte)(x1 / 256));
			buffer.put((byte)(y1 % 256));
			buffer.put((byte)(y1 /256));
			buffer.put((byte)(x2 %256));
			buffer.put((byte)(x2 /256));
			buffer.put((byte)(y2 % 256));
			buffer.put((byte)(y2 /256));
			buffer.put((byte)thickness);

			mServiceManager.getConnectivityManager().write(buffer.array(),mPrinterHandler);

		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}

	/**
	 * This function prints a rectangle from the specified starting point to the specified end point
	 * with the specified line thickness.<br>
	 * The parameters<br>
	 *
	 * @param x1 : horizontal starting point position (left coordinate) <br>
	 * @param y1 : Vertical starting point position (upper coordinate) <br>
	 * @param x2 : horizontal end point position (right coordinate side) <br>
	 * @param y2: Vertical end point position (bottom coordinate) <br>
	 * @param thickness : Line thickness <br>
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long printBox(int x1, int y1, int x2, int y2, int thickness)
	{
		long nRet = 0;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}

			int capacity=CommandPrinter.PRINT_BOX.length + 9;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);

			buffer.put(CommandPrinter.PRINT_BOX);
			// Same encoding as printLine: two bytes per coordinate, low byte first, and one byte
			// of thickness.
			buffer.put((byte)(x1 % 256));
			buffer.put((byte)(x1 / 256));
			buffer.put((byte)(y1 % 256));
			buffer.put((byte)(y1 /256));
			buffer.put((byte)(x2 %256));
			buffer.put((byte)(x2 /256));
			buffer.put((byte)(y2 % 256));
			buffer.put((byte)(y2 /256));
			buffer.put((byte)thickness);

			mServiceManager.getConnectivityManager().write(buffer.array(),mPrinterHandler);

		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}

	/**
	 * This function allows you to print your Bitmap. <br>
	 * The parameters<br>
	 * @param pathName : Bitmap Path <br>
	 * @param width : Bitmap width; for -2 or a negative value the original width is used.<br>
	 * @param alignment : Bitmap position <br>
	 * @param brightness:  Bitmap brightness <br>
	 * @param isDithering : Bitmap dithering <br>
	 * @param isCompress : compress <br>
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long printBitmap(String pathName, int width, int alignment, int brightness, boolean isDithering, boolean isCompress)
	{
		long nRet = 0;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}

			BitmapFactory.Options opts = new BitmapFactory.Options();

			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;

			// The bitmap is decoded at full resolution as RGB_565, 2 bytes per pixel. An
			// OutOfMemoryError is caught and 1021 is returned with nothing printed, as for a bitmap
			// that cannot be converted. A file that cannot be decoded gives null, which the
			// overload reports as 1004.
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);

				nRet = printBitmap(bitmap, width, alignment, brightness, isDithering, isCompress);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				nRet = 1021 ;
			}
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}

	/**
	 * This function allows you to print your Bitmap. <br>
	 * The parameters<br>
	 * @param bitmap : Bitmap <br>
	 * @param width : Bitmap width; for -2 or a negative value the original width is used.<br>
	 * @param alignment : Bitmap position <br>
	 * @param brightness:  Bitmap brightness <br>
	 * @param isDithering : Bitmap dithering <br>
	 * @param isCompress : compress <br>
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 * 1004 : bitmap is null  <br>
	 * 1021 : bitmap cannot be converted  <br>
	 * 0 : Success
	 */
	public long printBitmap(Bitmap bitmap, int width, int alignment, int brightness, boolean isDithering, boolean isCompress)
	{
		long nRet = 0;
		int height = 0;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return  1000;
			}

			if(bitmap == null)
				return 1004 ;

			// A width of -2 or any negative value means the bitmap's own width.
			if(width == -2 || width < 0)
				width = bitmap.getWidth();

			height = BitmapManager.getBitmapHeight(bitmap,width);

			byte[] printerData = null;

			// Without dithering, brightness is inverted, so 30 becomes 70.
			if(isDithering == false)
				brightness = 100-brightness;

			if(isCompress)
			{
				// The compressed stream is built in a fixed-size buffer, and only the bytes up to
				// its position are written.
				ByteBuffer compressedBuffer = ByteBuffer.allocate(RunLengthEncoding.BUFFER_CAPACITY);

				switch(alignment) {
					case 1:
						compressedBuffer.put(CommandPrinter.ALIGNMENT_CENTER);
						break;
					case 2:
						compressedBuffer.put(CommandPrinter.ALIGNMENT_RIGHT);
						break;
					default:
						compressedBuffer.put(CommandPrinter.ALIGNMENT_LEFT);
						break;
				}


				byte[] source = BitmapManager.bitmap2printerData(bitmap, width, height, brightness, 0, isDithering, false);
				RunLengthEncoding.encode(source, width, height, compressedBuffer);

				byte[] byBuf = Utility.copyOfRange(compressedBuffer.array(), 0, compressedBuffer.position());

				mServiceManager.getConnectivityManager().write(byBuf,mPrinterHandler);

			}
			else
			{
				try {
					printerData = BitmapManager.bitmap2printerData(bitmap, width, height, brightness, 0, isDithering, false);
				} catch(RuntimeException e) {
					e.printStackTrace();
					Log.e(TAG, e.toString());
					return 1021 ;
				}

				int len = CommandPrinter.ALIGNMENT_LEFT.length + CommandPrinter.RASTER_BIT_IMAGE_NORMAL.length + 4 + printerData.length;
				byte[] mLenData = new byte[2];
				mLenData[0] = (byte)(len/0x100);
				mLenData[1] = (byte)(len%0x100);

				int capacity = CommandPrinter.ALIGNMENT_LEFT.length + 4 + CommandPrinter.RASTER_BIT_IMAGE_NORMAL.length + printerData.length;
				ByteBuffer buffer = ByteBuffer.allocate(capacity);

				switch(alignment)
				{
					case 1:
						buffer.put(CommandPrinter.ALIGNMENT_CENTER);
						break;
					case 2:
						buffer.put(CommandPrinter.ALIGNMENT_RIGHT);
						break;
					default:
						buffer.put(CommandPrinter.ALIGNMENT_LEFT);
						break;
				}

				buffer.put(CommandPrinter.RASTER_BIT_IMAGE_NORMAL);
				// The raster header gives the width in bytes and the height in dots, each as two
				// bytes, low byte first.
				int widthBytes = BitmapManager.bytesOfWidth(width);
				buffer.put((byte)(widthBytes % 256));
				buffer.put((byte)(widthBytes / 256));
				buffer.put((byte)(height % 256));
				buffer.put((byte)(height / 256));
				buffer.put(printerData);

				mServiceManager.getConnectivityManager().write(buffer.array(),mPrinterHandler);
			}
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}

	/**
	 * getCountPDFPages
	 * 
	 * This method returns the number of pages of a PDF file.
	 * 
	 * @param fileName
	 *            file path
	 */
	public int getCountPDFPages(Context context, String fileName) {
		Bitmap bmp = null;

		if (mServiceManager != null)
			mServiceManager.getConnectivityManager();

		boolean isPdf = false;
		String fileExt = fileName.substring(fileName.lastIndexOf('.'));

		if (fileExt.equalsIgnoreCase(".pdf")) {
			isPdf = true;
		}

		try {
			Class.forName("com.bxl.mupdf.MuPDFCore");
		} catch (ClassNotFoundException ex) {
		} catch (UnsatisfiedLinkError ex) {
		}

		MuPDFCore core = null;
		try {
			core = new MuPDFCore(context, fileName);
		} catch (Exception e) {
		}

		return core.countPages();
	}

	/**
	 * getBitmapPDFPages
	 * 
	 * This method renders a page of a PDF file into a bitmap.
	 * 
	 * @param fileName
	 *            file path
	 */
	public Bitmap getBitmapPDFPages(Context context, String fileName, int width, int alignment, int page,
			int brightness) {
		Bitmap bmp = null;

		if (mServiceManager != null)
			mServiceManager.getConnectivityManager();

		boolean isPdf = false;
		String fileExt = fileName.substring(fileName.lastIndexOf('.'));

		if (fileExt.equalsIgnoreCase(".pdf")) {
			isPdf = true;
		}

		try {
			Class.forName("com.bxl.mupdf.MuPDFCore");
		} catch (ClassNotFoundException ex) {

		} catch (UnsatisfiedLinkError ex) {

		}

		MuPDFCore core = null;
		try {
			core = new MuPDFCore(context, fileName);
		} catch (Exception e) {
		}

		int endPage = core.countPages();
		// page is zero-based, and the whole page is drawn at its own size.
		PointF pageSize = core.getPageSize(page);

		int pageWidth = (int) pageSize.x;
		int pageHeight = (int) pageSize.y;

		bmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
		MuPDFCore.Cookie cookie = core.new Cookie();
		core.drawPage(bmp, page, pageWidth, pageHeight, 0, 0, pageWidth, pageHeight, cookie);

		return bmp;
	}

	/**
	 * printPDF
	 * 
	 * This method is used to print the PDF.
	 * 
	 * @param fileName
	 *            file path
	 */

	public long printPDF(String fileName, int width, int alignment, int page, int brightness) {
		long nRet = 0L;

		if (mIsConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}

			String fileExt = fileName.substring(fileName.lastIndexOf('.'));
			if (!fileExt.equalsIgnoreCase(".pdf")) {
				return 1004L;
			}

			try {
				// Loads MuPDFCore ahead of use; a missing class or native library is ignored here.
				Class.forName("com.bxl.mupdf.MuPDFCore");
			} catch (ClassNotFoundException ex) {

			} catch (UnsatisfiedLinkError ex) {
			}

			MuPDFCore core = null;
			try {
				Context context = mServiceManager.getContext();
				core = new MuPDFCore(context, fileName);
			} catch (Exception e) {
			}

			// A document that fails to open returns 1027, as does one with no pages.
			if (core == null) {
				return 1027L;
			}

			int endPage = core.countPages();
			if (endPage == 0) {
				return 1027L;
			}

			// Pages are numbered from 0; a page past the last one returns 1004.
			if (page > endPage - 1) {
				return 1004L;
			}

			nRet = printPDF(core, page, width, alignment, brightness);

		} else {
			nRet = 1006L;
		}

		return nRet;
	}

	/**
	 * printPDF
	 * 
	 * This method is used to print a page of the PDF.
	 * 
	 * @param core
	 *            the opened PDF document
	 */
	private long printPDF(MuPDFCore core, int printPage, int width, int alignment, int brightness) {
		long nRet = 0L;
		PointF pageSize = core.getPageSize(printPage);
		int pageWidth = (int) pageSize.x;
		int pageHeight = (int) pageSize.y;

		// The page is rendered at its own size into an ARGB_8888 bitmap. The cookie is released
		// right after drawing, and the bitmap is recycled in the finally block.
		Bitmap bm = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
		MuPDFCore.Cookie cookie = core.new Cookie();
		core.drawPage(bm, printPage, pageWidth, pageHeight, 0, 0, pageWidth, pageHeight, cookie);
		cookie.destroy();

		try {
			nRet = printBitmap(bm, width, alignment, brightness, true, true);
		} catch (IllegalArgumentException e) {

		} finally {
			bm.recycle();
			bm = null;
		}
		return nRet;
	}

	/**
	 * This function allows you to print 1D barcode.<br>
	 *
	 * @param data : print string data<br>
	 * @param symbology : print code index <br>
	 * @param width : barcode width <br>
	 *                 1~6 (default : 3)<br>
	 * @param height : barcode height <br>
	 *                 1~255 (default : 162)<br>
	 * @param alignment : alignment <br>
	 * @param textPosition : the location of characters <br>
	 * 0, 1, 2,3 <br>
	 *    0: No Charaters <br>
	 *    1: Above the bar code <br>
	 *    2: Below the bar code <br>
	 *    3: Both of bar and below <br>
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1004 : invalid data  <br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long print1dBarcode(String data, int symbology, int width, int height, int alignment, int textPosition)
	{
		long nRet = 0;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}

			if(data == null || data.length() == 0)
				return 1004 ;

			// Only these symbology values print. Any other value returns 0 and sends nothing.
			switch(symbology) {
				case 101:
				case 102:
				case 103:
				case 104:
				case 106:
				case 107:
				case 108:
				case 109:
				case 110:

					byte[] barCodeData = BarCodeManager.get1DBarCode(data, symbology, alignment, width, height, textPosition);

					if (barCodeData == null) {
						return 1004;
					}

					int len= barCodeData.length;
					if (len == 0) {
						return 1004;
					}

					// The capacity uses the lengths of the not-printed HRI command and the UPC-A
					// command, so the other HRI commands must be the same length.
					int capacity=CommandPrinter.ALIGNMENT_LEFT.length + CommandPrinter.BAR_CODE_WIDTH.length + 1 +
							CommandPrinter.BAR_CODE_HEIGHT.length + 1 +
							CommandPrinter.HRI_CHARACTERS_NOT_PRINTED.length +
							CommandPrinter.BAR_CODE_UPC_A.length + 1 +
							len;
					ByteBuffer buffer = ByteBuffer.allocate(capacity);

					switch(alignment) {
						case 1:
							buffer.put(CommandPrinter.ALIGNMENT_CENTER);
							break;
						case 2:
							buffer.put(CommandPrinter.ALIGNMENT_RIGHT);
							break;
						default:
							buffer.put(CommandPrinter.ALIGNMENT_LEFT);
							break;
					}

					// An out-of-range width falls back to 3 and an out-of-range height to 162.
					// Each is sent as one byte.
					if (width < 1 || width > 6)
						width = 3;

					buffer.put(CommandPrinter.BAR_CODE_WIDTH);
					buffer.put((byte)width);
					if (height < 1 || height > 255)
						height = 162;

					buffer.put(CommandPrinter.BAR_CODE_HEIGHT);
					buffer.put((byte)height);

					switch(textPosition) {
						case 1:
							buffer.put(CommandPrinter.HRI_CHARACTERS_ABOVE_BAR_CODE);
							break;
						case 2:
							buffer.put(CommandPrinter.HRI_CHARACTERS_BELOW_BAR_CODE);
							break;
						case 3:
							buffer.put(CommandPrinter.HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE);
							break;
						default:
							buffer.put(CommandPrinter.HRI_CHARACTERS_NOT_PRINTED);
							break;
					}
					buffer.put(barCodeData);

					mServiceManager.getConnectivityManager().write(buffer.array(),mPrinterHandler);
					break;

				default:
					break;
			}
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;

	}

	/**
	 * This function allows you to print a QR code.<br>
	 * Parameters<br>
	 * @param data : QR Code data string to be printed<br>
	 * @param model :   QR code symbol model<br>
	 * @param alignment : alignment<br>
	 * @param size  : QR code symbol size.<br>
	 * @param errorCorrectionLevel  :   QR code correction level<br>
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1004 : invalid data  <br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long printQrCode(String data, int model, int alignment, int size, int errorCorrectionLevel)
	{
		long nRet = 0;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}

			byte[] out = null;

			out = BarCodeManager.getQrCode(data.getBytes(), model, size, errorCorrectionLevel, 0);
			if(out == null)
				return 1004 ;

			int capacity = CommandPrinter.ALIGNMENT_LEFT.length + out.length;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);

			switch(alignment)
			{
				case 1:
					buffer.put(CommandPrinter.ALIGNMENT_CENTER);
					break;
				case 2:
					buffer.put(CommandPrinter.ALIGNMENT_RIGHT);
					break;
				default:
					buffer.put(CommandPrinter.ALIGNMENT_LEFT);
					break;
			}
			buffer.put(out);

			mServiceManager.getConnectivityManager().write(buffer.array(),mPrinterHandler);
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}

	/**
	 * This function allows you to PDF417 2D barcode printing.<br><br>
	 * <b>Parameters</b><br>
	 * @param data : PDF417 code data to print
	 * @param symbol : PDF417 symbols
	 * @param alignment : alignment
	 * @param columnNumber : columns number
	 * @param rowNumber : row number
	 * @param moduleWidth : Module width
	 * @param moduleHeight : Module height
	 * @param eccLevel : Error correction level
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long printPDF417(String data, int symbol, int alignment, int columnNumber, int rowNumber, int moduleWidth, int moduleHeight, int eccLevel)
	{
		long nRet = 0;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}

			byte[] out = BarCodeManager.getPdf417(data.getBytes(),columnNumber,rowNumber,moduleWidth,moduleHeight,eccLevel);

			int len = CommandPrinter.ALIGNMENT_LEFT.length + out.length;
			if(len == 0)
				return 1004 ;

			byte[] mLenData = new byte[2];
			mLenData[0] = (byte)(len/0x100);
			mLenData[1] = (byte)(len%0x100);

			int capacity = CommandPrinter.ALIGNMENT_LEFT.length + out.length;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);

			switch(alignment)
			{
				case 1:
					buffer.put(CommandPrinter.ALIGNMENT_CENTER);
					break;
				case 2:
					buffer.put(CommandPrinter.ALIGNMENT_RIGHT);
					break;
				default:
					buffer.put(CommandPrinter.ALIGNMENT_LEFT);
					break;
			}
			buffer.put(out);

			mServiceManager.getConnectivityManager().write(buffer.array(),mPrinterHandler);
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}

	/**
	 * GS1 Databar printing is not implemented; only the connection is checked. <br><br>
	 * @return <b>long</b><br>
	 *  0 : Success   <br>
	 * 1006: device not connected   <br>
	 */
	public long printGS1Databar(String data, int symbol, int alignment, int moduleSize)
	{
		long nRet = 0;

		if( mIsConnected == true )
		{
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}

	/**
	 * Composite barcode printing is not implemented; only the connection is checked.<br>
	 * @return <b>long</b><br>
	 *  0 : Success   <br>
	 * 1006: device not connected   <br>
	 */
	public long printCompositeBarcode(String data, int symbol, int alignment, int size)
	{
		long nRet = 0;

		if( mIsConnected == true )
		{
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}

	/**
	 * This function is used to DataMatrix Barcode printing of 2D barcode<br>
	 * Parameters<br>
	 * @param data  DataMatrix Barcode data to print
	 * @param alignment  alignment
	 * @param moduleSize  module size
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long printDataMatrix(String data, int alignment, int moduleSize)
	{
		long nRet = 0;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}
			byte[] out = null;
			// The model name read at open selects the encoder: names containing "SPP" use
			// getDataMatrix, and all others use the POS variant. When no name was read,
			// strModelName is "" and the POS variant is used.
			if(strModelName.indexOf("SPP")>=0)
				out = BarCodeManager.getDataMatrix(data.getBytes(), moduleSize);
			else
				out = BarCodeManager.getDataMatrixPOS(data.getBytes(), moduleSize);

			int capacity = CommandPrinter.ALIGNMENT_LEFT.length + out.length;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);

			switch(alignment)
			{
				case 1:
					buffer.put(CommandPrinter.ALIGNMENT_CENTER);
					break;
				case 2:
					buffer.put(CommandPrinter.ALIGNMENT_RIGHT);
					break;
				default:
					buffer.put(CommandPrinter.ALIGNMENT_LEFT);
					break;
			}
			buffer.put(out);

			mServiceManager.getConnectivityManager().write(buffer.array(),mPrinterHandler);
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}


	/**
	 * This function allows you to Printer Status Check.<br>
	 * <br>
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 * 1 : off-line status bit set <br>
	 * 2 : paper roll sensor bits set <br>
	 * 0 : Success
	 */
	public long checkPrinterStatus()
	{
		long nRet = 0;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}

			// Each query opens read mode and a transaction, pauses, marks the expected reply with
			// setProcess, writes the real-time request, pauses again and waits up to 3 s for a
			// reply. With a silent device one call can block for about 8 s: (500 + 500 + 3000) ms
			// per query, two queries.
			setReadMode(1);
			setTransaction(1);

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			mPrinterStatus = 0;

			mServiceManager.setProcess(102);
			mServiceManager.getConnectivityManager().write(CommandPrinter.REAL_TIME_OFF_LINE_STATUS,mPrinterHandler);

			setTransaction(0);

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				byte[] data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);

				if (data != null) {
					// Bit 0x04 of the off-line status is reported as 1, and the paper sensor is
					// then not queried.
					if ((data[0] & 0x04) == 0x04) {
						nRet = 1;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if(nRet != 1)
			{
				setReadMode(1);
				setTransaction(1);

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mServiceManager.setProcess(103);
				mServiceManager.getConnectivityManager().write(CommandPrinter.REAL_TIME_PAPER_ROLL_SENSOR_STATUS,mPrinterHandler);

				setTransaction(0);

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				try {
					byte[] data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);

					if (data != null) {
						// Both sensor bits in 0x60 must be set to report 2. A single bit or no
						// reply leaves 0.
						if ((data[0] & 0x60) == 0x60) {
							nRet = 2;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;

	}


	/**
	 * This function checks the battery status.<br>
	 * <br>
	 * @return <b>long</b><br>
	 * 0 : battery status '0' or no response <br>
	 * 16 : battery status '1' <br>
	 * 32 : battery status '2' <br>
	 * 64 : battery status '3' <br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail
	 */
	public long checkBattStatus()
	{
		long nRet = 0;

		if( mIsConnected == true)
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}


			mServiceManager.setProcess(113);
			mServiceManager.getConnectivityManager().write(CommandPrinter.BATTERY_STATUS,mPrinterHandler);


			try {
				byte[] data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);

				if (data != null)
				{
					// The third reply byte is an ASCII digit '0' to '3', mapped to 0, 16, 32 or
					// 64. Any other value, or no reply within 3 s, returns 0.
					if(data[2] == 0x30)
					{
						nRet = 0;
					}
					else if(data[2] == 0x31)
					{
						nRet = 16;
					}
					else if(data[2] == 0x32) {
						nRet = 32;
					}
					else if(data[2] == 0x33) {
						nRet = 64;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;

	}


	/**
	 * This function allows you to enable or disable Automatic Status Back.<br>
	 * <br>
	 * @param bEnable true to enable, false to disable
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long asbEnable(boolean bEnable)
	{
		long nRet =0;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}

			if(bEnable)
			{
				// Read mode and a transaction wrap the enable or disable command, and the process
				// code is set after the write.
				setReadMode(1);
				setTransaction(1);

				mServiceManager.getConnectivityManager().write(CommandPrinter.ENABLE_ASB,mPrinterHandler);

				mServiceManager.setProcess(104);

				setTransaction(0);
			}
			else
			{
				setReadMode(1);
				setTransaction(1);

				mServiceManager.getConnectivityManager().write(CommandPrinter.DISABLE_ASB,mPrinterHandler);

				mServiceManager.setProcess(105);
				setTransaction(0);
			}
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}

	/**
	 * This function returns the last Automatic Status Back value.<br>
	 * <br>
	 * @return <b>long</b><br>
	 * last status value <br>
	 * 1006 : function is executed in improper status.
	 */
	public long getASB()
	{
		long nRet = 0;

		if( mIsConnected == true )
		{
			// Returns the last value stored by setASB, which comes from status parsing or is 0
			// after connecting.
			nRet = asbValue;
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}

	public void setASB(int asb)
	{
		asbValue = asb;
	}

	/**
	 * This function returns printer model name.<br>
	 * <br>
	 * @param byResultData  the model name of the printer.
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long getPrinterModel(byte[] byResultData)
	{
		long nRet = 0;
		byte[] data = null;
		byte[] reply = new byte[40];

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}

			// In command mode 1 the reply may arrive in one read or two, and a two-part reply is
			// gathered into the 40-byte buffer. Either way at most byResultData.length bytes are
			// copied. When no reply arrives within 3 s nothing is copied, yet 0 is returned.
			if(getSelectCommandMode() ==  1) {
				mServiceManager.setProcess(1012);
				mServiceManager.getConnectivityManager().write(CommandPrinter.PRINTER_ID_PRINTER_MODEL,false);

				try {
					data =	mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(data != null) {
					int replyLength = 0;
					// a complete answer starts with '_' and ends with 0, otherwise a second part follows
					if (data.length > 0 && (data[0] == 0x5F) &&
							(data[data.length-1] == 0)) {
						System.arraycopy(data, 0, byResultData, 0, Math.min(data.length, byResultData.length));
					} else {
						for(int i = 0; i < data.length && replyLength < reply.length; i++) {
							reply[replyLength] = data[i];
							replyLength++;
						}

						try {
							data =	mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if(data != null) {
							for(int i = 0; i < data.length && replyLength < reply.length; i++) {
								reply[replyLength] = data[i];
								replyLength++;
							}

							System.arraycopy(reply, 0, byResultData, 0, Math.min(replyLength, byResultData.length));
						}
					}
				}
			} else {
				// In the other mode the request is written to the device by ID inside a
				// transaction. One reply is then awaited after a 500 ms pause.
				mServiceManager.setProcess(1012);
				setReadMode(1);
				setTransaction(1);
				mServiceManager.getConnectivityManager().write(mDevID, CommandPrinter.PRINTER_ID_PRINTER_MODEL);
				setTransaction(0);

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				try {
					data =	mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(data != null) {
					System.arraycopy(data, 0, byResultData, 0, Math.min(data.length, byResultData.length));
				}
			}
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}


	/**
	 * This method returns the current firmware version at the device.
	 * @param byResultData  the firmware version of the printer.
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long getFirmwareVersion(byte[] byResultData)
	{
		long nRet = 0;
		byte[] data = null;
		byte[] reply = new byte[40];

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}

			// Same exchange as getPrinterModel, using the firmware version request.
			if(getSelectCommandMode() ==  1) {
				mServiceManager.setProcess(1015);
				mServiceManager.getConnectivityManager().write(CommandPrinter.PRINTER_ID_FIRMWARE_VERSION,false);

				try {
					data =  mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(data != null) {
					int replyLength = 0;
					// a complete answer starts with '_' and ends with 0, otherwise a second part follows
					if (data.length > 0 && (data[0] == 0x5F) &&
							(data[data.length-1] == 0)) {
						System.arraycopy(data, 0, byResultData, 0, Math.min(data.length, byResultData.length));
					} else {
						for(int i = 0; i < data.length && replyLength < reply.length; i++) {
							reply[replyLength] = data[i];
							replyLength++;
						}

						try {
							data =  mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if(data != null) {
							for(int i = 0; i < data.length && replyLength < reply.length; i++) {
								reply[replyLength] = data[i];
								replyLength++;
							}

							System.arraycopy(reply, 0, byResultData, 0, Math.min(replyLength, byResultData.length));
						}
					}
				}
			} else {
				mServiceManager.setProcess(1015);
				setReadMode(1);
				setTransaction(1);
				mServiceManager.getConnectivityManager().write(mDevID, CommandPrinter.PRINTER_ID_FIRMWARE_VERSION);
				setTransaction(0);

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				try {
					data =  mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(data != null) {
					System.arraycopy(data, 0, byResultData, 0, Math.min(data.length, byResultData.length));
				}
			}
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}



	/**
	 * This function is used to opening the cash drawer.<br>
	 * Parameter<br>
	 * @param pinNumber : Cash Drawer pin <br>
	 *  0 Pin2<br>
	 *  others Pin5
	 * @return <b>long</b><br>
	 * 1006 : function is executed in improper status. <br>
	 * 1000 : Fail  <br>
	 * 0 : Success
	 */
	public long openDrawer(int pinNumber)
	{
		long nRet = 0;

		if(  mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}


			// The buffer is sized by the pin 2 command, so the pin 5 command must be the same
			// length.
			int capacity = CommandPrinter.DRAWER_CONNECTOR_PIN2.length;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			// Only 0 selects pin 2; any other number selects pin 5.
			if(pinNumber == 0)
				buffer.put(CommandPrinter.DRAWER_CONNECTOR_PIN2);
			else
				buffer.put(CommandPrinter.DRAWER_CONNECTOR_PIN5);

			mServiceManager.getConnectivityManager().write(buffer.array(),mPrinterHandler);
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}

	public void countDown() {
		// Acts only in synchronous mode (the base's asyncMode, set by setAsyncMode). It takes the
		// oldest latch and releases its waiter, and returns at once when none is queued. An
		// interrupt leaves the latch untouched.
		if (super.asyncMode == false) {
			try {
				CountDownLatch countDownLatch = latchQueue.poll(0, TimeUnit.MILLISECONDS);
				if (countDownLatch != null)
					countDownLatch.countDown();
			} catch (InterruptedException e) {

			}
		}
	}

	public boolean isAsyncMode() {
		return super.asyncMode;
	}

	public void setAsyncMode(boolean asyncMode) {
		super.setAsyncMode(asyncMode);
	}


	/**
	 * output ID of printer. <br>
	 * @param outputID
	 */
	public void setOutputID(int outputID) {
		super.setOutputID(outputID);

	}

	/**
	 * output ID of printer. <br>
	 * @return int
	 */
	public int increateAndGetOutputID() {
		return super.increateAndGetOutputID();
	}


	private boolean isBatteryLow() {
		return batteryLow;
	}

	private boolean isCoverOpen() {
		return coverOpen;
	}

	private boolean isPaperEmpty() {
		return paperEmpty;
	}

	private boolean isPaperNearEnd() {
		return nearEnd;
	}

	/**
	 * Holds the four status bytes the printer sends on its own. They may arrive in one read or be
	 * split over several, so partial bytes stay here between calls.
	 */
	private ByteBuffer readBuf = ByteBuffer.allocate(4);

	/**
	 * Parses an automatic status back frame. A read of 1, 3 or 4 bytes is buffered only if its
	 * fixed bits match the layout for that length; a head of 1 or a frame of 4 first drops a
	 * partial frame, and a tail of 3 is kept only right after a head. Returns true only after a
	 * full four-byte frame has passed the check and its status changes have been posted as events.
	 * Posting to eventQueue can block, which is why InterruptedException is declared.
	 */
	private boolean isAutomaticStatusBack(byte[] readData) throws InterruptedException{
		if (readData.length == 1) {
			if ( (readData[0] & 0x01) == 0x00 &&
					(readData[0] & 0x02) == 0x00 &&
					(readData[0] & 0x10) != 0x00 &&
					(readData[0] & 0x80) == 0x00) {
				readBuf.clear();
				readBuf.put(readData);
			}
		} else if (readData.length == 3) {
			if ((readData[0] & 0x01) == 0x00 &&
					(readData[0] & 0x02) == 0x00 &&
					(readData[0] & 0x80) == 0x00 &&
					(readData[1] & 0x10) == 0x00 &&
					(readData[1] & 0x20) == 0x00 &&
					(readData[1] & 0x40) == 0x00 &&
					(readData[1] & 0x80) == 0x00 &&
					readData[2] == 0x0F && readBuf.position() == 1) {
				readBuf.put(readData);
			}
		} else if (readData.length == 4) {
			if ((readData[0] & 0x01) == 0x00 &&
					(readData[0] & 0x02) == 0x00 &&
					(readData[0] & 0x10) != 0x00 &&
					(readData[0] & 0x80) == 0x00 &&
					(readData[2] & 0x20) == 0x00 &&
					(readData[2] & 0x40) == 0x00 &&
					(readData[2] & 0x80) == 0x00 &&
					readData[3] == 0x0F) {
				readBuf.clear();
				readBuf.put(readData);
			}
		}

		// With fewer than four bytes the frame is still incomplete, so the bytes are kept until
		// the next read.
		if (readBuf.position() < 4) {
			return false;
		} else {
			if ( (readBuf.get(0) & 0x01) == 0x00 &&
					(readBuf.get(0) & 0x02) == 0x00 &&
					(readBuf.get(0) & 0x10) != 0x00 &&
					(readBuf.get(0) & 0x80) == 0x00 &&
					(readBuf.get(2) & 0x20) == 0x00 &&
					(readBuf.get(2) & 0x40) == 0x00 &&
					(readBuf.get(2) & 0x80) == 0x00 &&
					readBuf.get(3) == 0x0F) {
				// A frame equal to the initial value means no fault is pending, so the next fault
				// may raise a new ErrorEvent.
				if (readBuf.get(0) == CommandPrinter.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[0] &&
						readBuf.get(1) == CommandPrinter.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[1] &&
						readBuf.get(2) == CommandPrinter.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[2] &&
						readBuf.get(3) == CommandPrinter.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[3]) {
					// reset error event
					occuredErrorEvent = false;
				}

				if ((readBuf.get(1) & 0x20) == 0x20 || (readBuf.get(1) & 0x21) == 0x21) {
					eventQueue.put(new StatusUpdateEvent(this,128));
					setASB(128);
				}

				// Each status test fires only on a change: the flag holds the last reported state,
				// so a repeated frame posts nothing. A cover-open ErrorEvent is raised only while
				// jobs wait in printQueue. occuredErrorEvent limits it to one ErrorEvent until the
				// initial-value frame resets it.
				if (isCoverOpen() == false && (readBuf.get(0) & 0x3C) == 0x3C) {
					coverOpen = true;
					eventQueue.put(new StatusUpdateEvent(this,1));
					setASB(1);

					if(printQueue.isEmpty() == false){
						occuredErrorPrinting = true;

						if (occuredErrorEvent == false) {
							occuredErrorEvent = true;

							eventQueue.put(new ErrorEvent(this,1));
							setASB(1);
						}
					}
				} else if (isCoverOpen() && (readBuf.get(0) & 0x3C) != 0x3C) {
					coverOpen = false;

					eventQueue.put(new StatusUpdateEvent(this,0));
					setASB(0);
				}

				// Unlike the cover and paper errors, a low battery raises its ErrorEvent whether
				// or not jobs are queued.
				if (isBatteryLow() == false && (readBuf.get(1) & 0x01) == 0x01) {
					batteryLow = true;
					eventQueue.put(new StatusUpdateEvent(this,64));
					occuredErrorPrinting = true;
					if (occuredErrorEvent == false) {
						occuredErrorEvent = true;

						eventQueue.put(new ErrorEvent(this,64));
					}
				} else if (isBatteryLow() && (readBuf.get(1) & 0x01) != 0x01) {
					batteryLow = false;
					eventQueue.put(new StatusUpdateEvent(this,0));
					setASB(0);
				}

				// Paper empty is reported only while the cover is closed, because an open cover
				// sets these bits as well (0x3C contains 0x1C).
				if (isPaperEmpty() == false && (readBuf.get(0) & 0x1C) == 0x1C) {
					if (isCoverOpen() == false && (readBuf.get(0) & 0x5C) != 0x5C) {
						paperEmpty = true;
						eventQueue.put(new StatusUpdateEvent(this,2));
						setASB(2);

						if(printQueue.isEmpty() == false){
							occuredErrorPrinting = true;

							if (occuredErrorEvent == false) {
								occuredErrorEvent = true;

								eventQueue.put(new ErrorEvent(this,2));
								setASB(2);
							}
						}
					}
				} else if (isPaperEmpty() && (readBuf.get(0) & 0x1C) != 0x1C) {
					paperEmpty = false;
					eventQueue.put(new StatusUpdateEvent(this,0));
					setASB(0);
				}

				// Near end changes are reported in both cover states. Only with the cover closed
				// and jobs queued does near end also raise an ErrorEvent, and it uses the paper
				// code 2.
				if (isCoverOpen()) {
					if (isPaperNearEnd() == false && (readBuf.get(2) & 0x03) == 0x03) {    // near end

						nearEnd = true;
						eventQueue.put(new StatusUpdateEvent(this, 4));
						setASB(4);
					} else if (isPaperNearEnd() && (readBuf.get(2) & 0x03) != 0x03) {
						nearEnd = false;
						eventQueue.put(new StatusUpdateEvent(this, 0));
						setASB(0);
					}
				} else if (isCoverOpen() == false) {
					if (isPaperNearEnd() == false && (readBuf.get(2) & 0x03) == 0x03) {    // near end

						nearEnd = true;
						eventQueue.put(new StatusUpdateEvent(this, 4));
						setASB(4);

						if(printQueue.isEmpty() == false){
							occuredErrorPrinting = true;

							if (occuredErrorEvent == false) {
								occuredErrorEvent = true;

								eventQueue.put(new ErrorEvent(this, 2));
								setASB(2);
							}
						}
					} else if (isPaperNearEnd() && (readBuf.get(2) & 0x03) != 0x03) {
						nearEnd = false;
						eventQueue.put(new StatusUpdateEvent(this, 0));
						setASB(0);
					}
				}


				// Resetting the position makes room for the next frame. A frame is consumed only
				// after it has been handled.
				readBuf.clear();
				return true;
			}
		}

		return false;
	}

	public void executeRunnbles() {
		// The callbacks are created once and reused. The print runnable starts only when a
		// connectivity manager exists; the other two always start.
		if(eventCallbacks == null)
			eventCallbacks = createEventCallbacks();

		// Input Runnable Thread
		// Once per pool: those runnables take from the static queues for every later connect.
		if (threadPoolExecutor != null)
			return;
		getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));

		// Print Runnable Thread
		if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			getThreadPoolExecutor().execute(new PrintRunnable(this, printQueue, eventQueue, outputIDQueue, mServiceManager.getConnectivityManager()));

		// Fire Event Thread
		getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
	}

	public long getPrintBufferSize(int[] bySize) {
		// 1003 stays the result when the command mode is not 1 or no reply arrives.
		long nRet = 1003;
		byte[] data = null;
		int[] size = new int[1];

		if(bySize == null || bySize.length==0)
			return 1004 ;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}

			if(getSelectCommandMode() ==  1) {

				mServiceManager.setProcess(1015);

				mServiceManager.getConnectivityManager().write(CommandPrinter.REMAIN_BUFFER_SIZE, false);

				try {
					data =	mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(data != null) {
					// The reply must hold at least nine bytes. Six ASCII digits from index 2 give
					// the size, so "012345" gives 12345.
					if (data.length >= 9) {
						// six ASCII digits starting at index 2
						size[0] = (data[2] - 0x30) * 100000;
						size[0] += (data[3] - 0x30) * 10000;
						size[0] += (data[4] - 0x30) * 1000;
						size[0] += (data[5] - 0x30) * 100;
						size[0] += (data[6] - 0x30) * 10;
						size[0] += data[7] - 0x30;

						System.arraycopy(size, 0, bySize, 0, size.length);
						nRet = 0;
					} else {
						nRet = 1000;
					}
				}
				else {
					// Without a reply only the low byte of 1003 is stored, which is -21.
					bySize[0] = (byte)nRet;
				}
			}
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}

	public long clearPrintBuffer(int[] byResult) {
		long nRet = 1003;
		byte[] data = null;
		int[] result = new int[1];

		if(byResult == null || byResult.length==0)
			return 1004 ;

		if( mIsConnected == true )
		{
			if(mServiceManager != null && mServiceManager.getConnectivityManager() != null)
			{
			}
			else
			{
				//*** Send Fail Message***//
				return 1000;
			}

			if(getSelectCommandMode() ==  1) {

				mServiceManager.setProcess(1015);
				mServiceManager.getConnectivityManager().write(CommandPrinter.BUFFER_CLEAR,false);
				try {
					data =	mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if(data != null) {
					if (data.length >= 4) {
						// Success needs '1' (0x31) at index 2. That byte is also stored, so
						// byResult[0] becomes 49.
						if (data[2] == 0x31) {
							result[0] = data[2];
							System.arraycopy(result, 0, byResult, 0, result.length);
							nRet = 0;
						} else {
							nRet = 1000;
						}
					} else {
						// A reply shorter than four bytes stores -24 and the result stays 1003.
						result[0] = -24;
						System.arraycopy(result, 0, byResult, 0, result.length);
					}
				}
			}
		}
		else
		{
			nRet = 1006 ;
		}

		return nRet;
	}

	public String strModelName = "";


	/** The m handler. */
	private final Handler mPrinterHandler = new Handler(new Handler.Callback()
	{
		// Receives messages from the connectivity layer. what 1 carries the connection state in
		// arg1, and what 2 carries a block of bytes read from the device in obj. Returning false
		// lets the Handler's own handleMessage run as well.
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1 :
				// device has been disconnected
				if(msg.arg1 == 1000) {
					// On disconnect (1000) the cached model name is cleared. This device is closed
					// if the connected list still holds entries, and listeners then get status
					// 2000.
					strModelName = "";

					if(mConnectivityManager != null) {
						int connectedCount = mConnectivityManager.getConnectedListCnt();
						if(connectedCount != 0) {
							closeService(0);
						}
					}

					try {
						if(eventQueue != null)
							eventQueue.put(new StatusUpdateEvent(MPosControllerPrinter.this, 2000));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Successfully connected
				if(msg.arg1 == 1002) {
					// A connection with no device ID opened is closed and reported as a disconnect
					// by posting a 1000 message back to this handler. Otherwise the worker
					// runnables start, listeners get status 2001, and the ASB value is reset to 0.
					if(mDevID == 0) {
						closeService(0);
						// Send fail message
						mPrinterHandler.obtainMessage(1, 1000, 0).sendToTarget();
					} else {
						executeRunnbles();

						try {
							eventQueue.put(new StatusUpdateEvent(MPosControllerPrinter.this, 2001));
							setASB(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				break;

			case 2 :
			{
				byte[] readData = (byte[]) msg.obj;

				try {
					// Every read passes through the status parser first, so status bytes are
					// tracked whatever request is pending.
					isAutomaticStatusBack(readData);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if((mServiceManager != null))
				{
					// The process code set before each request tells what a reply belongs to. Code
					// 25 forwards the raw bytes as a DirectIOEvent. Code 1013 takes a code page
					// reply starting with '_' and returns the process to 1000.
					switch(mServiceManager.getProcess()) {
						case 25:
							try {
								eventQueue.put(new DirectIOEvent(MPosControllerPrinter.this, readData));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							break;

						case 1013:
							if(readData[0] == 0x5F) {
								mServiceManager.setProcess(1000);

								String value = "";
								for(int i = 1; i < readData.length; i++) {
									value = value + new String(readData, i, 1);
								}
								value = value.trim();
								
								mServiceManager.setCodepage(value);
							}
							break;

						default:
							break;
					}
				}

			}
			break;

			default :
				break;
			}

			return false;
		}

	});


	/**
	 * Gets the thread pool executor.
	 *
	 * @return the thread pool executor
	 */
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor()
	{
		// The pool is built once and shared: four fixed threads over the unbounded workQueue.
		// Runnables beyond four wait in the queue instead of being rejected.
		if( threadPoolExecutor == null )
		{
			if(this instanceof MPosControllerPrinter )
				threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0, TimeUnit.MILLISECONDS, workQueue);
		}

		return threadPoolExecutor;
	}

	/**
	 * Shutdown thread pool.
	 */
	protected void shutdownThreadPool()
	{
		if( threadPoolExecutor != null )
		{
			// shutdownNow interrupts the running runnables. The loop waits in steps of the
			// configured timeout, or 100 ms when none is set, until all have ended. The field is
			// nulled in finally, so the next getThreadPoolExecutor builds a new pool even after an
			// interrupt.
			threadPoolExecutor.shutdownNow();

			try {
				while (!threadPoolExecutor.awaitTermination(timeout > 0 ? timeout : 100, TimeUnit.MILLISECONDS)) {}
			} catch (InterruptedException e) {}
			finally { threadPoolExecutor = null; }
		}

		// Clear event and work queues
		eventQueue.clear();
		// Pending events and tasks are dropped. inputQueue, printQueue and readQueue keep their
		// contents.
		workQueue.clear();
	}

	/**
	 * Returns the callbacks for this object.
	 */
	public EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}

	/**
	 * Creates the event callbacks.
	 *
	 * @return the event callbacks
	 */
	protected EventCallbacks createEventCallbacks() {
		return new MPosControllerPrinterCallbacks();
	}

	/**
	 * The Class MPosControllerPrinterCallbacks.
	 */
	protected class MPosControllerPrinterCallbacks implements EventCallbacks {

		@Override
		public MPosControllerDevices getEventSource() {
			return MPosControllerPrinter.this;
		}

		@Override
		public void fireDataEvent(DataEvent e) {
			// Listeners run while the list is locked, so add or remove calls from other threads
			// wait until every listener has returned.
			synchronized(dataListeners) {
				for (int x = 0; x < dataListeners.size(); x++) {
					((DataListener) dataListeners.elementAt(x)).dataOccurred(e);
				}
			}
		}

		@Override
		public void fireDirectIOEvent(DirectIOEvent e) {
			synchronized(directIOListeners) {
				for (int x = 0; x <  directIOListeners.size(); x++) {
					((DirectIOListener)  directIOListeners.elementAt(x)).directIOOccurred(e);
				}
			}
		}

		@Override
		public void fireErrorEvent(ErrorEvent e) {
			synchronized(errorListeners) {
				for (int x = 0; x < errorListeners.size(); x++) {
					((ErrorListener) errorListeners.elementAt(x)).errorOccurred(e);
				}
			}
		}

		@Override
		public void fireOutputCompleteEvent(OutputCompleteEvent e) {
			synchronized(outputCompleteListeners) {
				for (int x = 0; x < outputCompleteListeners.size(); x++) {
					((OutputCompleteListener) outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
				}
			}
		}

		@Override
		public void fireStatusUpdateEvent(StatusUpdateEvent e) {
			synchronized(statusUpdateListeners) {
				for (int x = 0; x < statusUpdateListeners.size(); x++) {
					((StatusUpdateListener) statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
				}
			}
		}
	}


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
