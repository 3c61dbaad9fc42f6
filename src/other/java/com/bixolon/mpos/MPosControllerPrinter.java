package com.bixolon.mpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.mpos.config.util.MPosControllerConfig;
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
import com.bixolon.mpos.print.BarCodeManager;
import com.bixolon.mpos.print.BitmapManager;
import com.bixolon.mpos.print.CharsetBuilder;
import com.bixolon.mpos.print.EscapeSequenceBuilder;
import com.bixolon.mpos.print.FarsiBuilder;
import com.bixolon.mpos.print.FarsiBuilderforEng;
import com.bixolon.mpos.print.FontAttribute;
import com.bixolon.mpos.service.PrintJob;
import com.bixolon.mpos.services.runnable.EventRunnable;
import com.bixolon.mpos.services.runnable.InputRunnable;
import com.bixolon.mpos.services.runnable.PrintRunnable;
import com.bixolon.mpos.services.runnable.ReaderRunnable;
import com.bixolon.mpos.utility.CommandPrinter;
import com.bixolon.mpos.utility.Devices;

import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MPosControllerPrinter extends MPosControllerDevices {

	private static final String TAG = "MPosControllerPrinter";
	public long nRet = 0L;
	/**
	 * Static, so code page and text encoding are shared by all instances, unlike
	 * internationalChar. printText uses them when no FontAttribute is given.
	 */
	protected static int codepage = 0;
	protected static int encoding = 0;
	private int internationalChar = 0;
	/**
	 * Only setPageMode changes this; print area and direction commands are sent only while it is
	 * true.
	 */
	private boolean mIsPageMode = false;
	/**
	 * 0 means no device has been claimed; checkModel sets the slot ID it takes.
	 */
	public int mDevID = 0;
	public boolean isConnected = false;
	private int timeout = 0;
	CountDownTimer mCountDownTimer = null;
	private EventCallbacks eventCallbacks;
	public int mPrinterStatus;

	/**
	 * These queues are static and so shared by every instance. readQueue is also handed to the
	 * service manager as its reader queue.
	 */
	protected static final LinkedBlockingQueue<byte[]> readQueue = new LinkedBlockingQueue<byte[]>();
	protected static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();
	protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();
	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();

	protected static final int MAXIMUN_POOL_SIZE = 4;

	/**
	 * Static and created lazily by getThreadPoolExecutor; shutdownThreadPool sets it back to null.
	 */
	private static ThreadPoolExecutor threadPoolExecutor;

	/*
	 * event listener Vector
	 */
	protected Vector dataListeners;
	protected Vector directIOListeners;
	protected Vector errorListeners;
	protected Vector outputCompleteListeners;
	protected Vector statusUpdateListeners;

	private boolean occuredErrorEvent = false;
	private boolean occuredErrorPrinting = false;
	private boolean batteryLow = false;
	private boolean coverOpen = false;
	private boolean paperEmpty = false;
	private boolean nearEnd = false;

	protected volatile int outputID;

	private boolean asyncMode;
	private int asbValue;

	protected static ReaderRunnable readerRunnable;

	public MPosControllerPrinter() {
		dataListeners = new Vector();
		directIOListeners = new Vector();
		errorListeners = new Vector();
		outputCompleteListeners = new Vector();
		statusUpdateListeners = new Vector();
	}

	/**
	 * selectInterface
	 * 
	 * @param interfaceType
	 *            a connectivity interface type
	 * @param address
	 *            specify a target address for connecting to a device via the
	 *            interface
	 * @return error code
	 */
	@Override
	public long selectInterface(int interfaceType, String address) {
		return super.selectInterface(interfaceType, address);
	}

	@Override
	public int getCurrentDeviceID() {
		return mDevID;
	}

	/**
	 * Check model
	 * 
	 * This method checks printer model
	 * 
	 */
	private long checkModel(boolean isTarget, int targetDevID) {
		long nRet = 0L;
		byte[] data = null;

		// Select command mode 1 skips slot discovery. After a fixed two-second wait it assumes
		// DEVICE_10 and queries the model directly. 1005 means no reply within 3 s; 1006 means the
		// service manager found no model name in the reply.
		if (getSelectCommandMode() == 1) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			mDevID = Integer.parseInt(Devices.DEVICE_10[0]);

			mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mPrinterHandler);

			mServiceManager.setProcess(1012);
			mServiceManager.getConnectivityManager().write(CommandPrinter.PRINTER_ID_PRINTER_MODEL,
					false);

			try {
				data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

			if (data != null) {
				mServiceManager.setPrinterModel(new String(data));
				if (mServiceManager.getModelName() == null) {
					nRet = 1006L;
				} else {
					nRet = 0L;
				}
			} else {
				nRet = 1005L;
			}
		} else {
			if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
				int[] devArr = MPosControllerConfig.searchDevices();
				if (devArr != null && devArr.length > 0) {

					ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);
					for (int i = 0; i < devArr.length; i++) {
						dataBuf.put((byte) devArr[i]);
					}
					data = dataBuf.array();
				} else {
					nRet = 1005L;
				}
			}

			if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() != 0) {
				if (mInterfaceType == 0) {
					nRet = 1001L;
				} else {
					if (!isTarget) {
						// Slots are scanned from 19 down to 10. The first one that is physically
						// present and either free (0) or already held by device 10 is taken.
						for (int i = 19; i >= 10; i--) {
							if (mConnectivityManager.getPhysicallyconnectedList(i) != 0
									&& (mConnectivityManager.getConnectedList()[i] == 0
											|| mConnectivityManager.getConnectedList()[i] == 10)) {
								mDevID = mConnectivityManager.getPhysicallyconnectedList(i);
								break;
							}
						}
					} else {
						// With a target, only that slot is checked. If it is absent or taken,
						// mDevID keeps its previous value, and the result is 1006 when that value
						// is 0.
						if (mConnectivityManager.getPhysicallyconnectedList(targetDevID) != 0
								&& (mConnectivityManager.getConnectedList()[targetDevID] == 0
										|| mConnectivityManager.getConnectedList()[targetDevID] == 10)) {
							mDevID = mConnectivityManager.getPhysicallyconnectedList(targetDevID);
						}
					}

					if (mDevID != 0) {

						if (mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress,
								mPrinterHandler) == 0L) {

							// Only device 10 is asked for its model name; any other device is
							// announced as connected straight away.
							if (mDevID == 10) {
								mServiceManager.setProcess(1012);
								setReadMode(1);
								// Read mode 1 and transaction 1 are set before the write, and the
								// transaction is ended right after it. The reply is then awaited
								// with a 500 ms sleep plus up to 3 s on the reader queue. Firmware
								// and status queries use the same sequence.
								setTransaction(1);

								mServiceManager.getConnectivityManager().write(mDevID,
										CommandPrinter.PRINTER_ID_PRINTER_MODEL);

								setTransaction(0);

								try {
									Thread.sleep(500);
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}

								try {
									data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}

								if (data != null) {
									mServiceManager.setPrinterModel(new String(data));
									if (mServiceManager.getModelName() == null) {
										nRet = 1006L;
									} else {
										mPrinterHandler.obtainMessage(1, 1002, 0).sendToTarget();
										nRet = 0L;
									}
								} else {
									nRet = 1005L;
								}
							} else {
								mPrinterHandler.obtainMessage(1, 1002, 0).sendToTarget();
								nRet = 0L;
							}
							// The process code returns to 1000 whatever the outcome of the model
							// query.
							mServiceManager.setProcess(1000);
						} else {
							nRet = 1006L;
						}
					} else {
						nRet = 1006L;
					}
				}
			}
		}
		return nRet;
	}

	/**
	 * setTimeout
	 * 
	 * This method is used to set the timeout before library calls which are
	 * transaction operations.
	 * 
	 * @param timeout
	 *            timeout in milliseconds
	 * 
	 * @return error code
	 */
	@Override
	public long setTimeout(int timeout) {
		long nRet = 0L;
		// Also sets the wait slice in shutdownThreadPool and the timeout closeService passes on.
		this.timeout = timeout;
		return nRet;
	}

	/**
	 * Initialize the Controller
	 * 
	 * 
	 * @param context
	 *            a context for use when loading the related resources
	 * @return error code
	 */
	public long openService(Context context) {
		nRet = 0L;
		// An instance that is already connected returns 1 without reopening.
		if (isConnected) {
			nRet = 1L;
		} else {
			nRet = super.openService(context, mPrinterHandler);
			if (nRet != 0L) {
				return nRet;
			}

			/* In the reader thread, store and use a required data to the queue */
			mServiceManager.setReaderQueue(readQueue);

			// checkModel only posts message 1002. isConnected becomes true later, when
			// mPrinterHandler processes that message, so a 0 return does not yet mean the print
			// methods accept calls.
			nRet = checkModel(false, 0);
		}
		return nRet;
	}

	/**
	 * Initialize the Controller
	 * 
	 * 
	 * @param devID
	 *            Target Device ID
	 * 
	 * @param context
	 *            a context for use when loading the related resources
	 * @return error code
	 */
	public long openService(int devID, Context context) {
		nRet = 0L;
		if (isConnected) {
			nRet = 1L;
		} else {
			nRet = super.openService(context, mPrinterHandler);
			if (nRet != 0L) {
				return nRet;
			}

			/* In the reader thread, store and use a required data to the queue */
			mServiceManager.setReaderQueue(readQueue);

			nRet = checkModel(true, devID);
		}
		return nRet;
	}

	@Override
	public long closeService(int closeTimeout) {
		long nRet = 0L;
		isConnected = false;

		if (mConnectivityManager != null) {
			// This device's slot is released first. The physical link is dropped only when no
			// other device still holds a connected slot.
			mConnectivityManager.setConnectedList(0, mDevID);
			int connectedCount = mConnectivityManager.getConnectedListCnt();
			if (connectedCount == 0) {
				mConnectivityManager.disconnect(mPrinterHandler);
			}
			mConnectivityHandler.setInterface(0, mDevID);
			mConnectivityHandler.setInterfaceAddress(null, mDevID);
			mConnectivityHandler.setHandler(null, mDevID);
			mConnectivityManager.setDeviceID(0, mDevID);
		}
		super.closeService(timeout);
		return nRet;
	}

	@Override
	public boolean isOpen() {
		return isConnected;
	}

	public long getDeviceId() {
		return mDevID;
	}

	/**
	 * directIO
	 * 
	 * This method is used for method direct I/O.
	 * 
	 * @return error code
	 */
	@Override
	public long directIO(byte[] data) {
		long nRet = 0L;
		if (isConnected) {
			// The base class acts on the current device ID, so it is pointed at this printer's
			// slot before delegating; setReadMode does the same.
			setCurrentDeviceID(mDevID);
			nRet = super.directIO(data);
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	@Override
	public long selectForceConvertHIDInputDeviceTo(int deviceType) {
		return 0L;
	}

	@Override
	public long getResult() {
		return 0L;
	}

	// ---------------------------------------------------------

	/**
	 * setInternationalCharacterset
	 * 
	 * This method is used to set the international character set of the printer.
	 * 
	 * @param internationalCharacterset
	 *            international character setting value
	 * 
	 * @return error code
	 */
	public long setInternationalCharacterset(int internationalCharacterset) {
		long nRet = 0L;

		internationalChar = internationalCharacterset;

		return nRet;
	}

	public int getInternationalCharacterset() {
		return internationalChar;
	}

	/**
	 * setCharacterset
	 * 
	 * This method is used to set the international code page of the printer.
	 * 
	 * @param characterset
	 *            international character setting value
	 * 
	 * @return error code
	 */
	public long setCharacterset(int characterset) {
		long nRet = 0L;

		codepage = characterset;

		return nRet;
	}

	public int getCharacterset() {
		return codepage;
	}

	/**
	 * setTextEncoding
	 * 
	 * This method is used to set the text encoding used for printing text.
	 * 
	 * @param textEncoding
	 *            text encoding value
	 * 
	 * @return error code
	 */
	public long setTextEncoding(int textEncoding) {
		long nRet = 0L;

		encoding = textEncoding;

		return nRet;
	}

	public int getTextEncoding() {
		return encoding;
	}

	/**
	 * printText
	 * 
	 * @param data
	 *            the string data to print
	 * 
	 * @return error code
	 */
	public long printText(String data, FontAttribute attribute) {
		long nRet = 0L;
		byte[] byData = null;
		if (isConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}
			if (attribute != null) {
				byte[] bytes = null;
				// Encodings 27 and 28 go through the Farsi converters; every other value uses the
				// attribute's own encoder.
				if (attribute.getTextEncoding() == 27) {
					bytes = FarsiBuilder.UnicodeToIran(data);
				} else if (attribute.getTextEncoding() == 28) {
					bytes = FarsiBuilderforEng.UnicodeToIranforEng(data);
				} else {
					bytes = attribute.getTextEncodingValue(data);
				}
				// Capacity is the sum of the default command lengths plus one byte. Each attribute
				// getter must return no more bytes than its matching constant, or put throws
				// BufferOverflowException.
				int capacity = CommandPrinter.ALIGNMENT_LEFT.length
						+ CommandPrinter.DEVICE_FONT_A.length
						+ CommandPrinter.UNDERLINE_OFF.length
						+ CommandPrinter.EMPHASIZED_OFF.length
						+ CommandPrinter.REVERSE_OFF.length + CommandPrinter.CHARACTER_SIZE.length
						+ 1 + bytes.length;
				ByteBuffer buffer = ByteBuffer.allocate(capacity);
				buffer.put(attribute.getAlignment());
				buffer.put(attribute.getFontType());
				buffer.put(attribute.getUnderline());
				buffer.put(attribute.getBold());
				buffer.put(attribute.getReverse());
				buffer.put(attribute.getFontSize());
				buffer.put(bytes);
				mServiceManager.getConnectivityManager().write(buffer.array(), mPrinterHandler);
			} else {
				byData = EscapeSequenceBuilder.build(data, CharsetBuilder.getCharset(getTextEncoding()),
						getCharacterset());
				mServiceManager.getConnectivityManager().write(byData, mPrinterHandler);
			}
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * cutPaper
	 * 
	 * This method is used to cut the paper.
	 * 
	 * @param cutType
	 *            indicates cutpaper
	 * 
	 * @return error code
	 */
	public long cutPaper(int cutType) {
		long nRet = 0L;
		if (isConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}
			ByteBuffer buffer = null;
			// Only 65 selects PARTIAL_CUT; every other value sends PARTIAL_CUT_NO_FEED.
			if (cutType == 65) {
				int capacity = CommandPrinter.PARTIAL_CUT.length;
				buffer = ByteBuffer.allocate(capacity);
				buffer.put(CommandPrinter.PARTIAL_CUT);
			} else {
				int capacity = CommandPrinter.PARTIAL_CUT_NO_FEED.length;
				buffer = ByteBuffer.allocate(capacity);
				buffer.put(CommandPrinter.PARTIAL_CUT_NO_FEED);
			}
			mServiceManager.getConnectivityManager().write(buffer.array(), mPrinterHandler);
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * setPageMode
	 * 
	 * This method is used to set the page mode.
	 * 
	 * @param pagemode
	 *            indicates pagemode
	 * 
	 * @return error code
	 */
	public long setPageMode(int pagemode) {
		long nRet = 0L;
		if (isConnected) {

			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}

			byte[] byData = null;

			if (pagemode == 1) {
				mIsPageMode = true;
				setPrinterPageMode(mIsPageMode);
				byData = CommandPrinter.PAGE_MODE;
			} else {
				// Leaving page mode sends FORM_FEED when page mode was on and STANDARD_MODE
				// otherwise; mIsPageMode is cleared either way.
				if (mIsPageMode) {
					byData = CommandPrinter.FORM_FEED;
				} else {
					byData = CommandPrinter.STANDARD_MODE;
				}

				mIsPageMode = false;
				setPrinterPageMode(mIsPageMode);
			}
			mServiceManager.getConnectivityManager().write(byData, mPrinterHandler);
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * setPagemodePrintArea
	 * 
	 * This method is used to set the printing area in the page mode.
	 * 
	 * @param x
	 *            indicates the x-coordinate of the starting point of printing
	 *            area
	 * @param y
	 *            indicates the y-coordinate of the starting point of printing
	 *            area
	 * @param width
	 *            indicates printing width for printing area
	 * @param height
	 *            indicates printing height for printing area
	 * 
	 * @return error code
	 */
	public long setPagemodePrintArea(int x, int y, int width, int height) {
		long nRet = 0L;
		if (isConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}
			if (mIsPageMode) {
				// Each value goes low byte first, then high byte, and y is doubled first. Example:
				// x = 300 gives 44, 1; y = 100 becomes 200, giving 200, 0. Values outside 0 to
				// 65535 after doubling do not fit two bytes. Outside page mode nothing is sent and
				// 0 is returned.
				int capacity = CommandPrinter.PRINT_AREA.length + 8;
				ByteBuffer buffer = ByteBuffer.allocate(capacity);
				buffer.put(CommandPrinter.PRINT_AREA);
				buffer.put((byte) (x % 256));
				buffer.put((byte) (x / 256));
				buffer.put((byte) ((y * 2) % 256));
				buffer.put((byte) ((y * 2) / 256));
				buffer.put((byte) (width % 256));
				buffer.put((byte) (width / 256));
				buffer.put((byte) (height % 256));
				buffer.put((byte) (height / 256));
				mServiceManager.getConnectivityManager().write(buffer.array(), mPrinterHandler);
			}
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * setPagemodeDirection
	 * 
	 * This method is used to set the print direction in the page mode.
	 * 
	 * @param direction
	 *            indicates pagemodedirection
	 * 
	 * @return error code
	 */
	public long setPagemodeDirection(int direction) {
		long nRet = 0L;
		if (isConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}
			if (mIsPageMode) {
				// 1 is bottom-to-top, 2 right-to-left and 3 top-to-bottom; any other value falls
				// back to left-to-right. Nothing is sent outside page mode.
				switch (direction) {
				case 1:
					mServiceManager.getConnectivityManager().write(CommandPrinter.PRINT_DIRECION_BOTTOM_TO_TOP,
							false);
					break;
				case 2:
					mServiceManager.getConnectivityManager().write(CommandPrinter.PRINT_DIRECION_RIGHT_TO_LEFT,
							false);
					break;
				case 3:
					mServiceManager.getConnectivityManager().write(CommandPrinter.PRINT_DIRECION_TOP_TO_BOTTOM,
							false);
					break;
				default:
					mServiceManager.getConnectivityManager().write(CommandPrinter.PRINT_DIRECION_LEFT_TO_RIGHT,
							false);
					break;
				}
			}
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * setPagemodePosition
	 * 
	 * This method is used to set the starting position of printing in the page
	 * mode.
	 * 
	 * @param x
	 *            indicates the x-coordinate of the starting point of printing
	 *            area
	 * @param y
	 *            indicates the y-coordinate of the starting point of printing
	 *            area
	 * 
	 * @return error code
	 */
	public long setPagemodePosition(int x, int y) {
		long nRet = 0L;
		if (isConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}
			// Unlike the print area, the position is sent whether or not page mode is on. It uses
			// the same encoding: x low and high, then doubled y low and high.
			int capacity = CommandPrinter.ABSOLUTE_POSITION.length + 2
					+ CommandPrinter.ABSOLUTE_VERTICAL_POSITION.length + 2;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			buffer.put(CommandPrinter.ABSOLUTE_POSITION);
			buffer.put((byte) (x % 256));
			buffer.put((byte) (x / 256));
			buffer.put(CommandPrinter.ABSOLUTE_VERTICAL_POSITION);
			buffer.put((byte) ((y * 2) % 256));
			buffer.put((byte) ((y * 2) / 256));
			mServiceManager.getConnectivityManager().write(buffer.array(), mPrinterHandler);
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * setReadMode
	 * 
	 * This method is used to by the application must be separately configured in
	 * accordance with the processing of data to be read to be processed. After
	 * you configure the read mode through the method, you can obtain Events
	 * through the DataListener available
	 * 
	 * @param control
	 *            read mode
	 * 
	 * @return error code
	 */
	@Override
	public long setReadMode(int control) {
		setCurrentDeviceID(mDevID);
		return super.setReadMode(control);
	}

	@Override
	public long getTransaction() {
		return super.getTransaction();
	}

	/**
	 * setTransaction
	 * 
	 * 
	 * @param mode
	 *            sets the initial state of the transaction.
	 * 
	 * @return error code
	 */
	@Override
	public long setTransaction(int mode) {
		return super.setTransaction(mode);
	}

	/**
	 * printBitmap
	 * 
	 * This method allows the printer to print a bitmap file.
	 * 
	 * @param pathName
	 *            the path of file name for printing.
	 * @param width
	 *            indicates the width of the printing area to print the image
	 * @param alignment
	 *            the alignment method
	 * @param brightness
	 *            the brightness of the printed bitmap (0 to 100)
	 * @param isDithering
	 *            decide to apply dithering
	 */
	public long printBitmap(String pathName, int width, int alignment, int brightness, boolean isDithering,
			boolean isCompress) {
		long nRet = 0L;
		if (isConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}

			// The file is decoded at full size as RGB_565. A file that cannot be decoded reaches
			// the overload as null and returns 1004. An OutOfMemoryError is logged and returns 1021,
			// as a failed bitmap conversion does.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;

			try {
				Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
				nRet = printBitmap(bitmap, width, alignment, brightness, isDithering, isCompress);
			} catch (OutOfMemoryError ome) {
				ome.printStackTrace();
				nRet = 1021L;
			}
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * printBitmap
	 * 
	 * This method allows the printer to print a bitmap file.
	 * 
	 * @param bitmap
	 *            the bitmap data for printing.
	 * @param width
	 *            indicates the width of the printing area to print the image
	 * @param alignment
	 *            the alignment method
	 * @param brightness
	 *            the brightness of the printed bitmap (0 to 100)
	 * @param isDithering
	 *            decide to apply dithering
	 */
	public long printBitmap(Bitmap bitmap, int width, int alignment, int brightness, boolean isDithering,
			boolean isCompress) {
		long nRet = 0L;
		if (isConnected) {

			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}

			if (bitmap == null) {
				return 1004L;
			}

			int maxWidth = mServiceManager.getMaxWidth();
			// -1 means the printer's maximum width; -2 or any other negative value means the
			// bitmap's own width. Either result is then capped at the maximum.
			if (width == -1) {
				width = maxWidth;
			} else if (width == -2 || width < 0) {
				width = bitmap.getWidth();
			}

			if (width > maxWidth) {
				width = maxWidth;
			}

			int level = 0;
			// Brightness 0 to 100 maps to level 100 - brightness, so 70 gives 30. Values outside
			// that range leave level at 0.
			if (brightness >= 0 && brightness <= 100) {
				level = 100 - brightness;
			}

			int height = BitmapManager.getBitmapHeight(bitmap, width);
			byte[] printerData = null;
			try {
				printerData = BitmapManager.bitmap2printerData(bitmap, width, height, level, 0);
			} catch (RuntimeException e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
				return 1021L;
			}
			int len = CommandPrinter.ALIGNMENT_LEFT.length
					+ CommandPrinter.RASTER_BIT_IMAGE_NORMAL.length + 4 + printerData.length;
			byte[] lenData = new byte[2];
			lenData[0] = (byte) (len / 256);
			lenData[1] = (byte) (len % 256);

			// The layout is the alignment command, the raster command, width in bytes and height
			// (each low byte first), then the image data. Example: a height of 300 goes out as 44,
			// 1. Capacity counts ALIGNMENT_LEFT, so the center and right commands must be no
			// longer.
			int capacity = CommandPrinter.ALIGNMENT_LEFT.length + 4
					+ CommandPrinter.RASTER_BIT_IMAGE_NORMAL.length + printerData.length;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);

			switch (alignment) {
			case 1:
				buffer.put(CommandPrinter.ALIGNMENT_CENTER);
				break;
			case 2:
				buffer.put(CommandPrinter.ALIGNMENT_RIGHT);
				break;
			default:
				buffer.put(CommandPrinter.ALIGNMENT_LEFT);
			}
			buffer.put(CommandPrinter.RASTER_BIT_IMAGE_NORMAL);
			int widthBytes = BitmapManager.bytesOfWidth(width);
			buffer.put((byte) (widthBytes % 256));
			buffer.put((byte) (widthBytes / 256));
			buffer.put((byte) (height % 256));
			buffer.put((byte) (height / 256));
			buffer.put(printerData);
			mServiceManager.getConnectivityManager().write(buffer.array(), mPrinterHandler);
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * print1dBarcode
	 * 
	 * This method is used to print a one-dimensional barcode.
	 * 
	 * @param data
	 *            contents
	 * @param symbology
	 *            barcode type
	 * @param width
	 *            barcode width
	 * @param height
	 *            barcode height
	 * @param alignment
	 *            barcode print alignment
	 * @param textPosition
	 *            barcode text position
	 */
	public long print1dBarcode(String data, int symbology, int width, int height, int alignment,
			int textPosition) {
		long nRet = 0L;
		if (isConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}

			if (data == null || data.length() == 0) {
				return 1004L;
			}

			// Only the listed symbologies print; any other value sends nothing and returns 0.
			switch (symbology) {
			case 101:
			case 102:
			case 103:
			case 104:
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
				byte[] barCodeData = BarCodeManager.get1DBarCode(data, symbology, alignment, width, height,
						textPosition);
				if (barCodeData == null) {
					return 1004L;
				}
				int len = barCodeData.length;
				if (len == 0) {
					return 1004L;
				}
				int capacity = CommandPrinter.ALIGNMENT_LEFT.length
						+ CommandPrinter.BAR_CODE_WIDTH.length + 1
						+ CommandPrinter.BAR_CODE_HEIGHT.length + 1
						+ CommandPrinter.HRI_CHARACTERS_NOT_PRINTED.length
						+ CommandPrinter.BAR_CODE_UPC_A.length + 1 + len;
				ByteBuffer buffer = ByteBuffer.allocate(capacity);
				switch (alignment) {
				case 1:
					buffer.put(CommandPrinter.ALIGNMENT_CENTER);
					break;
				case 2:
					buffer.put(CommandPrinter.ALIGNMENT_RIGHT);
					break;
				default:
					buffer.put(CommandPrinter.ALIGNMENT_LEFT);
				}

				// Width outside 1 to 6 becomes 3 and height outside 1 to 255 becomes 162, so each
				// fits the single byte written after its command.
				if (width < 1 || width > 6)
					width = 3;
				buffer.put(CommandPrinter.BAR_CODE_WIDTH);
				buffer.put((byte) width);
				if (height < 1 || height > 255)
					height = 162;
				buffer.put(CommandPrinter.BAR_CODE_HEIGHT);
				buffer.put((byte) height);

				switch (textPosition) {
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
				}

				buffer.put(barCodeData);
				mServiceManager.getConnectivityManager().write(buffer.array(), mPrinterHandler);
			}
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * printQrCode
	 * 
	 * This method is used to print a QR-code.
	 *
	 * @param data
	 *            barcode data
	 * @param model
	 *            QR code model
	 * @param alignment
	 *            barcode print alignment
	 * @param size
	 *            QR code size
	 * @param errorCorrectionLevel
	 *            QR code error correction level
	 */
	public long printQrCode(String data, int model, int alignment, int size, int errorCorrectionLevel) {
		long nRet = 0L;

		if (isConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}

			// getBytes() uses the platform default charset, so non-ASCII content depends on the
			// device's setting; printPDF417 and printDataMatrix do the same.
			byte[] out = BarCodeManager.getQrCode(data.getBytes(), model, size, errorCorrectionLevel, 0);
			if (out == null) {
				return 1004L;
			}
			int capacity = CommandPrinter.ALIGNMENT_LEFT.length + out.length;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			switch (alignment) {
			case 1:
				buffer.put(CommandPrinter.ALIGNMENT_CENTER);
				break;
			case 2:
				buffer.put(CommandPrinter.ALIGNMENT_RIGHT);
				break;
			default:
				buffer.put(CommandPrinter.ALIGNMENT_LEFT);
			}
			buffer.put(out);
			mServiceManager.getConnectivityManager().write(buffer.array(), mPrinterHandler);

		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * printPDF417
	 * 
	 * This method is used to print a PDF417 barcode.
	 * 
	 * @param data
	 *            barcode data
	 * @param symbol
	 * @param alignment
	 *            barcode print alignment
	 * @param columnNumber
	 * @param rowNumber
	 * @param moduleWidth
	 * @param moduleHeight
	 * @param eccLevel
	 */
	public long printPDF417(String data, int symbol, int alignment, int columnNumber, int rowNumber,
			int moduleWidth, int moduleHeight, int eccLevel) {
		long nRet = 0L;

		if (isConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}

			byte[] out = BarCodeManager.getPdf417(data.getBytes(), columnNumber, rowNumber, moduleWidth,
					moduleHeight, eccLevel);

			if (out == null || out.length == 0) {
				return 1004L;
			}
			int len = CommandPrinter.ALIGNMENT_LEFT.length + out.length;

			byte[] lenData = new byte[2];
			lenData[0] = (byte) (len / 256);
			lenData[1] = (byte) (len % 256);
			int capacity = CommandPrinter.ALIGNMENT_LEFT.length + out.length;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			switch (alignment) {
			case 1:
				buffer.put(CommandPrinter.ALIGNMENT_CENTER);
				break;
			case 2:
				buffer.put(CommandPrinter.ALIGNMENT_RIGHT);
				break;
			default:
				buffer.put(CommandPrinter.ALIGNMENT_LEFT);
			}
			buffer.put(out);
			mServiceManager.getConnectivityManager().write(buffer.array(), mPrinterHandler);
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * printGS1Databar
	 * 
	 * GS1 DataBar printing is not implemented; only the connection state is
	 * checked.
	 * 
	 * @param data
	 *            barcode data
	 * @param symbol
	 *            symbology type
	 * @param alignment
	 *            barcode print alignment
	 * @param moduleSize
	 *            module size
	 */
	public long printGS1Databar(String data, int symbol, int alignment, int moduleSize) {
		long nRet = 0L;
		if (!isConnected) {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * printCompositeBarcode
	 * 
	 * Composite barcode printing is not implemented; only the connection state
	 * is checked.
	 * 
	 * @param data
	 *            2D data
	 * @param symbol
	 *            symbology type
	 * @param alignment
	 *            barcode print alignment
	 * @param size
	 *            module size
	 */
	public long printCompositeBarcode(String data, int symbol, int alignment, int size) {

		long nRet = 0L;

		if (!isConnected) {
			nRet = 1006L;
		}

		return nRet;
	}

	/**
	 * printDataMatrix
	 * 
	 * This method is used to print DataMatrix
	 * 
	 * @param data
	 *            barcode data
	 * @param alignment
	 *            barcode print alignment
	 * @param moduleSize
	 *            barcode module size
	 */
	public long printDataMatrix(String data, int alignment, int moduleSize) {
		long nRet = 0L;

		if (isConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}

			byte[] out = BarCodeManager.getDataMatrix(data.getBytes(), moduleSize);
			int capacity = CommandPrinter.ALIGNMENT_LEFT.length + out.length;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			switch (alignment) {
			case 1:
				buffer.put(CommandPrinter.ALIGNMENT_CENTER);
				break;
			case 2:
				buffer.put(CommandPrinter.ALIGNMENT_RIGHT);
				break;
			default:
				buffer.put(CommandPrinter.ALIGNMENT_LEFT);
			}
			buffer.put(out);
			mServiceManager.getConnectivityManager().write(buffer.array(), mPrinterHandler);
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * checkPrinterStatus()
	 * 
	 * This method is used to check the printer status.
	 * 
	 */
	public long checkPrinterStatus() {
		long nRet = 0L;
		if (isConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}

			// Two queries run in order: offline status first, then the paper roll sensor only if
			// the first reply lacked bit 0x04. The result is 1 for bit 0x04 in byte 0 of the first
			// reply, and 2 when both 0x20 and 0x40 are set in byte 0 of the second. Otherwise it
			// is 0, including when a reply times out. Each query sleeps 500 ms and waits up to 3
			// s, so the call can block for about 7 s.
			setReadMode(1);
			setTransaction(1);

			mPrinterStatus = 0;
			mServiceManager.setProcess(102);

			mServiceManager.getConnectivityManager().write(
					CommandPrinter.REAL_TIME_OFF_LINE_STATUS,
					mPrinterHandler);

			setTransaction(0);

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			try {
				byte[] data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);

				if (data != null && (data[0] & 0x04) == 0x04)
					nRet = 1L;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (nRet != 1L) {

				setReadMode(1);
				setTransaction(1);

				mServiceManager.setProcess(103);

				mServiceManager.getConnectivityManager().write(
						CommandPrinter.REAL_TIME_PAPER_ROLL_SENSOR_STATUS,
						mPrinterHandler);

				setTransaction(0);

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				try {
					byte[] data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);

					if (data != null && (data[0] & 0x60) == 0x60) {
						nRet = 2L;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else {
			nRet = 1006L;
		}

		return nRet;
	}

	/*
	 * This method is used to check the battery status.
	 */
	public long checkBattStatus() {
		long nRet = 0L;
		if (isConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}

			mServiceManager.setProcess(113);
			mServiceManager.getConnectivityManager().write(CommandPrinter.BATTERY_STATUS, mPrinterHandler);

			try {
				byte[] data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
				if (data != null) {
					// Byte 2 of the reply maps 0x30 to 0, 0x31 to 16, 0x32 to 32 and 0x33 to 64.
					// Any other value, or no reply within 3 s, returns 0. Unlike the other queries
					// there is no sleep before polling.
					if (data[2] == 0x30) {
						nRet = 0L;
					} else if (data[2] == 0x31) {
						nRet = 16L;
					} else if (data[2] == 0x32) {
						nRet = 32L;
					} else if (data[2] == 0x33) {
						nRet = 64L;
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * This method is used to enable or disable the automatic status back of the
	 * printer. The method transmits a command to the printer so that status
	 * data is sent automatically to the controller.
	 * 
	 * @param bEnable
	 *            true-open automatic status monitoring mechanism, false-close
	 *            automatic status monitoring mechanism
	 */
	public long asbEnable(boolean bEnable) {
		long nRet = 0L;
		if (isConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}

			if (bEnable) {
				mServiceManager.getConnectivityManager().write(CommandPrinter.ENABLE_ASB, mPrinterHandler);
				mServiceManager.setProcess(104);
			} else {
				mServiceManager.getConnectivityManager().write(CommandPrinter.DISABLE_ASB, mPrinterHandler);
				mServiceManager.setProcess(105);
			}
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * This method returns the newest data of automatic status monitoring.
	 * 
	 * @return the last automatic status value, or an error code when not
	 *         connected
	 */
	public long getASB() {
		long nRet = 0L;
		if (isConnected) {
			// This is the value last stored by setASB: the latest code from the status back
			// parser, or 0 right after connecting.
			nRet = this.asbValue;
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	public void setASB(int asb) {
		this.asbValue = asb;
	}

	/**
	 * getFirmwareVersion
	 * 
	 * This method gets printer firmware version.
	 * 
	 * @param byResultData
	 *            byte array to receive the firmware version
	 * 
	 * @return error code
	 */
	public long getFirmwareVersion(byte[] byResultData) {
		long nRet = 0L;

		byte[] data = null;

		if (isConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				nRet = 1000L;
				return nRet;
			}

			if (getSelectCommandMode() == 1) {
				mServiceManager.setProcess(1015);
				mServiceManager.getConnectivityManager().write(CommandPrinter.PRINTER_ID_FIRMWARE_VERSION,
						false);

				try {
					data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

				if (data != null) {
					// The whole reply is copied into the caller's array, which must be at least as
					// long or arraycopy throws. On timeout the array is left untouched and 0 is
					// still returned.
					System.arraycopy(data, 0, byResultData, 0, data.length);
				}
			} else {
				mServiceManager.setProcess(1015);
				setReadMode(1);
				setTransaction(1);
				mServiceManager.getConnectivityManager().write(mDevID,
						CommandPrinter.PRINTER_ID_FIRMWARE_VERSION);
				setTransaction(0);

				try {
					Thread.sleep(500);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

				try {
					data = mServiceManager.getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}

				if (data != null) {
					System.arraycopy(data, 0, byResultData, 0, data.length);
				}
			}

		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	/**
	 * openDrawer
	 * 
	 * This method is used to open drawer kick out.
	 * 
	 * @param pinNumber
	 *            the drawer connector pin. 0: using pin 2, otherwise: using
	 *            pin 5.
	 * 
	 * @return error code
	 */
	public long openDrawer(int pinNumber) {
		long nRet = 0L;
		if (isConnected) {
			if (mServiceManager == null || mServiceManager.getConnectivityManager() == null) {
				return 1000L;
			}
			// Capacity uses the pin-2 command length, so the pin-5 command must be no longer.
			int capacity = CommandPrinter.DRAWER_CONNECTOR_PIN2.length;
			ByteBuffer buffer = ByteBuffer.allocate(capacity);
			if (pinNumber == 0) {
				buffer.put(CommandPrinter.DRAWER_CONNECTOR_PIN2);
			} else {
				buffer.put(CommandPrinter.DRAWER_CONNECTOR_PIN5);
			}
			mServiceManager.getConnectivityManager().write(buffer.array(), mPrinterHandler);
		} else {
			nRet = 1006L;
		}
		return nRet;
	}

	@Override
	public void countDown() {
		// Only in synchronous mode (the base's asyncMode, set by setAsyncMode), each call takes the
		// oldest latch and counts it down; with no latch queued it returns at once.
		if (!super.asyncMode) {
			try {
				CountDownLatch countDownLatch = latchQueue.poll(0, TimeUnit.MILLISECONDS);
				if (countDownLatch != null) {
					countDownLatch.countDown();
				}
			} catch (InterruptedException ie) {
			}
		}
	}

	@Override
	public boolean isAsyncMode() {
		return super.asyncMode;
	}

	@Override
	public void setAsyncMode(boolean asyncMode) {
		super.setAsyncMode(asyncMode);
	}

	@Override
	public void setOutputID(int outputID) {
		super.setOutputID((outputID));
	}

	@Override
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
	 * Holds one four-byte status frame across calls. It is touched only through
	 * isAutomaticStatusBack, which only mPrinterHandler calls.
	 */
	private ByteBuffer readBuf = ByteBuffer.allocate(4);

	/*
	 * Collects automatic status back bytes and, once a complete 4-byte status is
	 * buffered, queues the matching status update and error events.
	 */
	private boolean isAutomaticStatusBack(byte[] readData) throws InterruptedException {

		// A frame arrives either as all four bytes at once or as a one-byte head followed by a
		// three-byte tail. A piece is appended only when its fixed bits match: in the head, bits
		// 0x01, 0x02 and 0x80 are clear and 0x10 is set, and the last byte is 0x0f. A head or a
		// full frame first discards any partial frame; a tail is appended only right after a head.
		// Pieces that do not match are dropped without touching the buffer.
		if (readData.length == 1 && (readData[0] & 0x01) == 0 && (readData[0] & 0x02) == 0
				&& (readData[0] & 0x10) == 0x10 && (readData[0] & 0x80) == 0) {
			readBuf.clear();
			readBuf.put(readData);

		} else if (readData.length == 3 && (readData[0] & 0x01) == 0 && (readData[0] & 0x02) == 0
				&& (readData[0] & 0x80) == 0 && (readData[1] & 0x10) == 0
				&& (readData[1] & 0x20) == 0 && (readData[1] & 0x40) == 0 && (readData[1] & 0x80) == 0
				&& readData[2] == (byte) 0x0f && readBuf.position() == 1) {
			readBuf.put(readData);
		} else if (readData.length == 4 && (readData[0] & 0x01) == 0 && (readData[0] & 0x02) == 0
				&& (readData[0] & 0x10) == 0x10 && (readData[0] & 0x80) == 0
				&& (readData[2] & 0x20) == 0 && (readData[2] & 0x40) == 0 && (readData[2] & 0x80) == 0
				&& readData[3] == (byte) 0x0f) {
			readBuf.clear();
			readBuf.put(readData);
		}

		// The assembled frame is checked again as a whole, so a head followed by an unrelated tail
		// produces no events. Only a frame that passes this check is evaluated and then cleared.
		if (readBuf.position() >= 4) {
			if ((readBuf.get(0) & 0x01) == 0 && (readBuf.get(0) & 0x02) == 0
					&& (readBuf.get(0) & 0x10) == 0x10 && (readBuf.get(0) & 0x80) == 0
					&& (readBuf.get(2) & 0x20) == 0 && (readBuf.get(2) & 0x40) == 0
					&& (readBuf.get(2) & 0x80) == 0 && readBuf.get(3) == (byte) 0x0f) {
				// A frame equal to the initial value re-arms error reporting. While
				// occuredErrorEvent is true, later faults still send status updates but no further
				// ErrorEvent.
				if (readBuf.get(0) == CommandPrinter.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[0]
						&& readBuf.get(1) == CommandPrinter.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[1]
						&& readBuf.get(2) == CommandPrinter.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[2]
						&& readBuf.get(3) == CommandPrinter.AUTOMATIC_STATUS_BACK_INITIAL_VALUE[3]) {
					occuredErrorEvent = false;
				}

				// Status 128 is reported on every frame where bit 0x20 of byte 1 is set, not only
				// when it changes.
				if ((readBuf.get(1) & 0x20) == 0x20 || (readBuf.get(1) & 0x21) == 0x21) {
					eventQueue.put(new StatusUpdateEvent(this, 128));
					setASB(128);
				}

				// Each state below is edge-triggered. Its flag remembers the last reported state,
				// so a status update goes out only on a change. An ErrorEvent for an open cover is
				// raised only while printQueue holds a job.
				if (!isCoverOpen() && (readBuf.get(0) & 0x3c) == 0x3c) {
					coverOpen = true;
					eventQueue.put(new StatusUpdateEvent(this, 1));
					setASB(1);
					if (!printQueue.isEmpty()) {
						occuredErrorPrinting = true;
						if (!occuredErrorEvent) {
							occuredErrorEvent = true;
							eventQueue.put(new ErrorEvent(this, 1));
							setASB(1);
						}
					}
				} else if (isCoverOpen() && (readBuf.get(0) & 0x3c) != 0x3c) {
					coverOpen = false;
					eventQueue.put(new StatusUpdateEvent(this, 0));
					setASB(0);
				}

				// Unlike cover and paper, a low battery raises ErrorEvent 64 even when nothing is
				// queued for printing.
				if (!isBatteryLow() && (readBuf.get(1) & 0x01) == 0x01) {
					batteryLow = true;
					eventQueue.put(new StatusUpdateEvent(this, 64));
					occuredErrorPrinting = true;
					if (!occuredErrorEvent) {
						occuredErrorEvent = true;
						eventQueue.put(new ErrorEvent(this, 64));
					}
				} else if (isBatteryLow() && (readBuf.get(1) & 0x01) != 0x01) {
					batteryLow = false;
					eventQueue.put(new StatusUpdateEvent(this, 0));
					setASB(0);
				}

				// Every cover-open pattern (0x3c) also contains 0x1c, so the cover flag is checked
				// to keep an open cover from being reported as paper empty. This block must stay
				// after the cover block, which sets coverOpen for the same frame.
				if (!isPaperEmpty() && (readBuf.get(0) & 0x1c) == 0x1c) {
					if (!isCoverOpen() && (readBuf.get(0) & 0x5c) != 0x5c) {
						paperEmpty = true;
						eventQueue.put(new StatusUpdateEvent(this, 2));
						setASB(2);
						if (!printQueue.isEmpty()) {
							occuredErrorPrinting = true;
							if (!occuredErrorEvent) {
								occuredErrorEvent = true;
								eventQueue.put(new ErrorEvent(this, 2));
								setASB(2);
							}
						}
					}
				} else {
					if (isPaperEmpty() && (readBuf.get(0) & 0x1c) != 0x1c) {
						paperEmpty = false;
						eventQueue.put(new StatusUpdateEvent(this, 0));
						setASB(0);
					}
				}

				// Near-end uses bits 0x03 of byte 2 and sends the same status updates whether or
				// not the cover is open. Only with the cover closed does it also raise ErrorEvent
				// 2 while a job is queued.
				if (isCoverOpen()) {
					if (!isPaperNearEnd() && (readBuf.get(2) & 0x03) == 0x03) {
						nearEnd = true;
						eventQueue.put(new StatusUpdateEvent(this, 4));
						setASB(4);
					} else if (isPaperNearEnd() && (readBuf.get(2) & 0x03) != 0x03) {
						nearEnd = false;
						eventQueue.put(new StatusUpdateEvent(this, 0));
						setASB(0);
					}
				} else {
					if (!isCoverOpen()) {
						if (!isPaperNearEnd() && (readBuf.get(2) & 0x03) == 0x03) {
							nearEnd = true;
							eventQueue.put(new StatusUpdateEvent(this, 4));
							setASB(4);
							if (!printQueue.isEmpty()) {
								occuredErrorPrinting = true;
								if (!occuredErrorEvent) {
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
				}

				// Clearing resets the position to 0, so the next frame starts at index 0, which
				// the index-based get() calls above rely on.
				readBuf.clear();
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the callbacks once and starts three workers on the shared pool. mServiceManager must
	 * be set, since PrintRunnable is given its connectivity manager.
	 */
	public void executeRunnbles() {
		if (eventCallbacks == null) {
			eventCallbacks = createEventCallbacks();
		}

		getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
		getThreadPoolExecutor().execute(
				new PrintRunnable(this, printQueue, eventQueue, outputIDQueue, mServiceManager.getConnectivityManager()));
		getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
	}

	/*
	 * Handles connection state changes and data received from the printer.
	 */
	private final Handler mPrinterHandler = new Handler(new Handler.Callback() {
		// Runs on the looper of the thread that created this instance. What 1 carries the
		// connection state in arg1 (1000 lost, 1002 established). What 2 carries bytes read from
		// the printer in obj. Returning false lets the handler's own handleMessage run as well.
		public boolean handleMessage(Message msg) {

			Log.d(TAG, "mPrinterHandler.handleMessage(" + msg + ")");
			switch (msg.what) {

			case 1: {
				if (msg.arg1 == 1000) {
					isConnected = false;
					try {
						eventQueue.put(new StatusUpdateEvent(MPosControllerPrinter.this, 2000));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				if (msg.arg1 == 1002) {
					// mDevID 0 means checkModel claimed no device. The service is closed and a
					// 1000 message is posted, so listeners get the 2000 disconnect update.
					if (mDevID == 0) {
						closeService(0);
						mPrinterHandler.obtainMessage(1, 1000, 0).sendToTarget();
					} else {

						// The workers are started before isConnected is set and 2001 is queued, so
						// the connected update already has a running EventRunnable to take it.
						executeRunnbles();
						isConnected = true;
						try {
							eventQueue.put(new StatusUpdateEvent(MPosControllerPrinter.this, 2001));
							setASB(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				break;
			}

			case 2: {
				byte[] readData = (byte[]) msg.obj;
				try {
					// Every incoming chunk is first offered to the status back parser. The same
					// bytes are then handled according to the current process code.
					isAutomaticStatusBack(readData);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				switch (mServiceManager.getProcess()) {
				// Process 25 hands the bytes to DataListeners and returns to idle 1000, so only
				// the first chunk after setting 25 becomes a DataEvent.
				case 25:
					try {
						eventQueue.put(new DataEvent(MPosControllerPrinter.this, readData));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					mServiceManager.setProcess(1000);
					break;
				case 1013:

					// A 1013 reply starting with 0x5F carries a code page name in the remaining
					// bytes. Each byte is decoded on its own with the platform default charset,
					// and the result is trimmed. A reply without that leading byte leaves process
					// 1013 in place.
					if (readData[0] == 0x5F) {
						mServiceManager.setProcess(1000);

						String value = "";
						for (int i = 1; i < readData.length; i++) {
							value += new String(readData, i, 1);
						}
						value = value.trim();

						mServiceManager.setCodepage(value);
					}
					break;
				}
				break;
			}
			}
			return false;
		}
	});

	/**
	 * The pool has four core threads, no keep-alive and an unbounded work queue, so it never grows
	 * past four threads. Each executeRunnbles call submits three tasks, and tasks beyond four
	 * running ones wait in workQueue. synchronized keeps two callers from each building a pool.
	 */
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (threadPoolExecutor == null && this instanceof MPosControllerPrinter) {
			threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0L,
					TimeUnit.MILLISECONDS, workQueue);
		}
		return threadPoolExecutor;
	}

	protected void shutdownThreadPool() {
		if (threadPoolExecutor != null) {
			// shutdownNow interrupts the workers. The loop then waits in slices of timeout ms (100
			// when timeout is 0 or less) until they end. An interrupt stops the wait, and the
			// field is cleared in any case, so the next getThreadPoolExecutor call builds a fresh
			// pool.
			threadPoolExecutor.shutdownNow();
			try {
				while (!threadPoolExecutor.awaitTermination(timeout > 0 ? timeout : 100,
						TimeUnit.MILLISECONDS))
					;
			} catch (InterruptedException e) {
			} finally {
				threadPoolExecutor = null;
			}
		}
		// Pending events and tasks are discarded so nothing queued for the old session is
		// delivered after a restart.
		eventQueue.clear();
		workQueue.clear();
	}

	public EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}

	protected EventCallbacks createEventCallbacks() {
		return new MPosControllerPrinterCallbacks();
	}

	/*
	 * listener management
	 */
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

	/**
	 * Listeners run on the calling thread in registration order while the list's lock is held. A
	 * slow listener delays the rest and blocks add and remove calls from other threads.
	 */
	protected class MPosControllerPrinterCallbacks implements EventCallbacks {

		public MPosControllerDevices getEventSource() {
			return MPosControllerPrinter.this;
		}

		@Override
		public void fireDataEvent(DataEvent e) {
			synchronized (dataListeners) {
				for (int x = 0; x < dataListeners.size(); x++) {
					((DataListener) dataListeners.elementAt(x)).dataOccurred(e);
				}
			}
		}

		@Override
		public void fireDirectIOEvent(DirectIOEvent e) {
			synchronized (directIOListeners) {
				for (int x = 0; x < directIOListeners.size(); x++) {
					((DirectIOListener) directIOListeners.elementAt(x)).directIOOccurred(e);
				}
			}
		}

		@Override
		public void fireErrorEvent(ErrorEvent e) {
			synchronized (errorListeners) {
				for (int x = 0; x < errorListeners.size(); x++) {
					((ErrorListener) errorListeners.elementAt(x)).errorOccurred(e);
				}
			}
		}

		@Override
		public void fireOutputCompleteEvent(OutputCompleteEvent e) {
			synchronized (outputCompleteListeners) {
				for (int x = 0; x < outputCompleteListeners.size(); x++) {
					((OutputCompleteListener) outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
				}
			}
		}

		@Override
		public void fireStatusUpdateEvent(StatusUpdateEvent e) {
			synchronized (statusUpdateListeners) {
				for (int x = 0; x < statusUpdateListeners.size(); x++) {
					((StatusUpdateListener) statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
				}
			}
		}
	}
}
