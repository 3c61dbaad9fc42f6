/*
 * Holds the connection settings and command framing that device controllers share: selectInterface
 * stores an interface type and address, and openService uses them to build a single ServiceManager
 * kept in a static field. selectInterface must run before openService, because openService reads
 * the static type and address and returns 1001 while the type is still 0. directIO and byDirectIO
 * send setReadMode(1) and setTransaction(1) to device 0 before the payload and setTransaction(0)
 * after it. byDirectIO also waits for one reply on the service manager's reader queue. Because
 * these fields are static, every instance shares one interface, address, port, command mode and
 * service manager.
 */
package com.bixolon.mpos;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.bixolon.mpos.config.util.MPosControllerConfig;
import com.bixolon.mpos.config.util.MPosControllerLookup;
import com.bixolon.mpos.connectivity.ConnectivityHandler;
import com.bixolon.mpos.connectivity.ConnectivityManager;
import com.bixolon.mpos.service.PrintJob;
import com.bixolon.mpos.service.ServiceManager;
import com.bixolon.mpos.utility.Command;

import java.nio.ByteBuffer;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MPosControllerDevices {

	private final static String TAG = "MPosControllerDevices";
	
	/**
	 * These fields are static, so every controller instance sees the type, address and port set by
	 * the most recent selectInterface call.
	 */
	public static boolean DF = false;
	public static int mInterfaceType = 0;
	public static String mAddress = null;
	public static int mPort = 0;
	
	/**
	 * Passed to connect for interface types 1 and 2; it is 0 until setTimeout is called.
	 */
	private int timeout = 0;
	public static boolean mIsConnected = false;
	
	public MPosControllerConfig mPosControllerConfig;
    public MPosControllerConfig mMPosControllerConfig;
    
    public ConnectivityManager mConnectivityManager;
    public ConnectivityHandler mConnectivityHandler;
    
    protected static final BlockingQueue<PrintJob>   printQueue    = new LinkedBlockingQueue<PrintJob>();
    /**
     * Every connect call in openService is given this static queue, so all instances read replies
     * from one queue.
     */
    protected static final LinkedBlockingQueue<byte[]> readQueue = new LinkedBlockingQueue<byte[]>();
    protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();
    
    public boolean asyncMode;
    
	/**
	 * Static; openService passes it to the connectivity manager, and setReadMode and
	 * setTransaction write frames only while it is 0.
	 */
	private static int mCommandMode = 0x00; // 0 : mPOS command
    private final LinkedBlockingQueue<CountDownLatch> latchQueue   = new LinkedBlockingQueue<CountDownLatch>();
    
	/**
	 * With the type back at 0, a later openService returns 1001 until selectInterface runs again.
	 */
	public void initInterface() {
		mInterfaceType = 0x00000000;
	}
	
    // Find device with device name and bring back device address.
    // It will be used for Bluetooth Communication connection.
	private String getBluetoothAddress(String printerName){
		String mBTAddress = null;
		
		// When the lookup gives no set, the method returns null.
		Set<BluetoothDevice> bluetoothDeviceSet = MPosControllerLookup.getBluetoothDevicesList();

		if (bluetoothDeviceSet != null){
			try{
				// Names and addresses go into parallel arrays, so index i in both refers to the
				// same device.
				String[] itemName = new String[bluetoothDeviceSet.size()];
				String[] itemAddress = new String[bluetoothDeviceSet.size()];
				int index = 0;
				
				for(BluetoothDevice device : bluetoothDeviceSet) { 
					itemName[index] = device.getName(); 
					itemAddress[index] = device.getAddress(); 
					index++;
				}
				
				for(int i = 0; i < itemName.length; i++){
					// The first exact, case-sensitive name match wins, and a device with a null
					// name never matches; printerName must not be null.
					if(printerName.equals(itemName[i])){
						mBTAddress = itemAddress[i];
						break;
					}
				}
			} catch (IllegalStateException e){
				e.printStackTrace();
			}
		}
		
		return mBTAddress;
	}

	/**
	 * The type is stored first, so a rejected address still changes mInterfaceType. Returns 0 on
	 * success and 1004 when the address can't be used; types other than 1, 2, 4 and 8 store only
	 * the type.
	 */
	public long selectInterface(int interfaceType, String address) {
		long nRet = 0L;
		
		mInterfaceType = interfaceType;
		if(mInterfaceType == 4){
			// An address containing one of these fixed substrings is used as given. Any other
			// value is treated as a device name and resolved through the Bluetooth device list,
			// and a failed lookup sets mAddress to null and returns 1004.
			if (address.indexOf("74:F0:7D")>-1 || address.indexOf("00:06")>-1 || address.indexOf("00:10")>-1 || address.indexOf("00:15")>-1 || address.indexOf("00:19")>-1) {
				mAddress = address;
			} else if((mAddress = getBluetoothAddress(address)) == null){
				/* Bluetooth could not find. Please Recheck.*/
				nRet = 1004L;
			}
		} else if (mInterfaceType == 1) {
			String[] array = address.split("[:]");
			if (array.length == 2) {
				mAddress = array[0];
				try {
					mPort = Integer.parseInt(array[1]);
				} catch (NumberFormatException e) {
					nRet = 1004L;
				}
			}
			else if (array.length == 1) {
				array = address.split("[.]");
				if (array.length == 4) {
					mAddress = address;
					mPort = 9100;
				}
				else {
					nRet = 1004L;
				}
			}
			else {
				// Two or more colons give more than two parts and yield 1004.
				nRet = 1004L;
			}
			
		} else if (mInterfaceType == 2) {
			// Parsing here is identical to type 1.
			String[] array = address.split("[:]");
			if (array.length == 2) {
				mAddress = array[0];
				try {
					mPort = Integer.parseInt(array[1]);
				} catch (NumberFormatException e) {
					nRet = 1004L;
				}
			}
			else if (array.length == 1) {
				array = address.split("[.]");
				if (array.length == 4) {
					mAddress = address;
					mPort = 9100;
				}
				else {
					nRet = 1004L;
				}
			}
			else {
				nRet = 1004L;
			}
			
		} else if (mInterfaceType == 8) {
			// Type 8 stores the address unchanged, without any checks.
			mAddress = address;
			
		}
			
		return nRet;
	}
	
	/**
	 * selectInterface does not set this ID; MPosControllerHID overrides getCurrentDeviceID, so
	 * there setting this value does not change the ID used in frames.
	 */
	private int mCurDevID = 0;
	
	public int getCurrentDeviceID() {
		return mCurDevID;
	}
	
	public void setCurrentDeviceID(int devID) {
		mCurDevID = devID;
	}

	public int getSelectCommandMode() {
		return mCommandMode;
	}
	
	public long selectCommandMode(int commandMode) {
		mCommandMode = commandMode;
		return 0L;
	}

    private boolean isPrinterPageMode = false;
		
    public boolean getPrinterPageMode() {
    	return isPrinterPageMode;
    }
    
    public void setPrinterPageMode(boolean pageMode) {
    	isPrinterPageMode = pageMode;
    }

    protected volatile int outputID;
	
    public long setTimeout(int timeout) {
    	this.timeout = timeout;
    	
    	return 0L;
    }
    
    public void setOutputID(int outputID) {
        this.outputID = outputID;
    }

    /**
     * Pre-increments, so after setOutputID(5) this returns 6.
     */
    public int increateAndGetOutputID() {
        this.outputID++;

        return this.outputID;
    }
    
	public static ServiceManager getServiceManager() {
		return mServiceManager;
	}
	
	/**
	 * Creates the shared ServiceManager on first use and copies its connectivity objects into this
	 * instance before checking the interface, so they are set even when 1001 is returned. Returns
	 * 0 when the device is already connected, which is reported only as a handler message with
	 * what 1 and arg1 1002. Any exception becomes 1000. For type 4 the connect result is returned,
	 * while results for types 1, 2 and 16 are ignored.
	 */
	public long openService(Context context, Handler handler) throws Exception {
		long nRet = 0L;

		try{
			if (mServiceManager == null)
				mServiceManager = new ServiceManager(context, handler);
			
			mServiceManager.getConnectivityManager().selectCommandMode(mCommandMode);
			
			mConnectivityHandler = mServiceManager.getConnectivityHandler();
			mConnectivityManager = mServiceManager.getConnectivityManager();
			mMPosControllerConfig = mServiceManager.getMPosControllerConfig();
			
			if(mInterfaceType == 0){
				nRet = 1001L;
			} else {
				boolean IsAlreadyGetConnected = false;
				
				// When the service manager has no config, a new one is created and registered with
				// it.
				if(mMPosControllerConfig == null){
					mMPosControllerConfig = new MPosControllerConfig();
					mServiceManager.setMPosControllerConfig(mMPosControllerConfig);
				}
				
				// Each nonzero entry, read as an unsigned byte, is used to look up that
				// connection's interface and address.
				byte[] connectedList = mServiceManager.getConnectivityManager().getConnectedList();

				for(int i=0;i<connectedList.length;i++){
					if((connectedList[i]&0xFF) != 0x00){
						// Any existing interface-16 connection without an address blocks a new
						// connect, whatever type is requested.
						if(mServiceManager.getConnectivityManager().getInterface(connectedList[i]&0xFF)==16){
							if(mServiceManager.getConnectivityManager().getInterfaceAddress(connectedList[i]&0xFF) ==null){
								IsAlreadyGetConnected = true;
								handler.obtainMessage(1, 1002, 0).sendToTarget();
								break;
							}
						} else {
							// On other interfaces, a stored address equal to mAddress counts as a
							// duplicate and stops the scan. A null stored address throws here and
							// is returned as 1000.
							if(mServiceManager.getConnectivityManager().getInterfaceAddress(connectedList[i]&0xFF).equals(mAddress)){ // Check, If request connecting device is already connected.
								IsAlreadyGetConnected = true;
								handler.obtainMessage(1, 1002, 0).sendToTarget();
								break;
							}						
						}
					}
				}
				
				if(!IsAlreadyGetConnected){
					// Type 8 has no case here, so it keeps its address but opens no connection.
					switch(mInterfaceType)
					{
						case 4:
							nRet = mConnectivityManager.connect(mAddress, readQueue);
							break;
						case 16:
							mConnectivityManager.connect(readQueue);
							break;
						case 1:
							mConnectivityManager.connect(mAddress, mPort, timeout, readQueue);
							break;
						case 2:
							mConnectivityManager.connect(mAddress, mPort, timeout, readQueue);
							break;
					}
				}
			} 
		} catch (Exception e) {
			nRet = 1000L;
		}

		return nRet;
	}
	
	/**
	 * devID is not used; this calls the two-argument form.
	 */
	public long openService(int devID, Context context, Handler handler) throws Exception {
		return openService(context, handler);
	}
    
	/**
	 * Tears down shared state only when no connections remain. The connectivity manager, handler
	 * and config are cleared on this instance and on the service manager, then the static manager
	 * is dropped so the next openService builds a new one. closeTimeout is not used, and the
	 * result is always 0.
	 */
	public long closeService(int closeTimeout) {
		if(mConnectivityManager != null){
			int connectedCount = mConnectivityManager.getConnectedListCnt();
			
			if(connectedCount == 0) {
														
				if(mConnectivityManager != null){ 
					mConnectivityManager = null; 
					if(mServiceManager != null)
						mServiceManager.setConnectivityManager(mConnectivityManager); 
				}
				
				if(mConnectivityHandler != null){ 
					mConnectivityHandler = null;
					if(mServiceManager != null)
						mServiceManager.setConnectivityHandler(mConnectivityHandler); 
				}
				
				if(mMPosControllerConfig != null){ 
					mMPosControllerConfig = null;
					if(mServiceManager != null)
						mServiceManager.setMPosControllerConfig(mMPosControllerConfig); 
				}
				
				mServiceManager = null;
			}
						
		}
		
		return 0L;
	}
	
	public boolean isOpen() {
		return false;
	}
	
	// Single-byte commands in these ranges are written to device 0
	private boolean isMposCommand(byte[] sendData) {
		boolean isMpos = false;
		
		// Java bytes are signed, so 0x80 to 0xFF are negative and never match. 0x00, 0x01 and 0x30
		// to 0x3F are outside every range too. For example, {0x12} goes to device 0, while {0x35}
		// or any longer array goes to the current device.
		if( sendData.length == 1 && (
			(sendData[0] >= 0x02 && sendData[0] <= 0x0F) ||
			(sendData[0] >= 0x10 && sendData[0] <= 0x1F) ||
			(sendData[0] >= 0x20 && sendData[0] <= 0x2F) ||
			(sendData[0] >= 0x40 && sendData[0] <= 0x4F) ||
			(sendData[0] >= 0x50 && sendData[0] <= 0x5F) ||
			(sendData[0] >= 0x60 && sendData[0] <= 0x6F) ||
			(sendData[0] >= 0x70 && sendData[0] <= 0x7F) ) )
			isMpos = true;
		
		return isMpos;
	}
	
	/**
	 * mServiceManager must already exist, because the first line dereferences it.
	 */
	public long directIO(byte[] sendData) {
		mServiceManager.setProcess(25);
		
		setReadMode(1);
		setTransaction(1);
		if (isMposCommand(sendData)) {
			mServiceManager.getConnectivityManager().write(0, sendData);
		} else
			mServiceManager.getConnectivityManager().write(getCurrentDeviceID(), sendData);
		setTransaction(0);
		
		return 0L;
	}
	
	/**
	 * Sends the same framing as directIO, then waits up to 3000 ms for one reply. Returns null on
	 * timeout, on interrupt (the thread's interrupt flag is restored) or when sendData is null;
	 * transaction 0 is sent after the wait.
	 */
	public byte[] byDirectIO(byte[] sendData) {
		byte[] recvData = null;
		
		if(sendData == null)
			return recvData;

		mServiceManager.setProcess(40);
	
		setReadMode(1);
		setTransaction(1);
		if (isMposCommand(sendData)) {
			mServiceManager.getConnectivityManager().write(0, sendData);
		} else {
			mServiceManager.getConnectivityManager().write(getCurrentDeviceID(), sendData);
		}
		
		try {
			recvData = mServiceManager.getReaderQueue().poll(3000L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
			Thread.currentThread().interrupt();
		}
		setTransaction(0);

		return recvData;
	}

	public long selectForceConvertHIDInputDeviceTo(int simulateDeviceType) {
		return 0L;
	}
	
	public long getResult() {
		return 0L;
	}
	/**
	 * Builds the frame READ_DEVICE_INFO, then the device ID, then the control byte, and writes it
	 * to device 0. The (byte) cast keeps the low 8 bits, so ID 300 is sent as 44. allocate
	 * zero-fills, so controls other than 0, 1 and 2 send a final 0, the same as control 0.
	 */
	public long setReadMode(int control){
		int outSize;
		ByteBuffer byteBuf;
		
		if (mServiceManager == null || mServiceManager.getConnectivityManager() == null)
			return 1000L;
		else {
			if (getSelectCommandMode() == 0) {
				outSize = Command.READ_DEVICE_INFO.length + 1 + 1;
				
				byteBuf = ByteBuffer.allocate(outSize);

				byteBuf.put(Command.READ_DEVICE_INFO);	
				
				byteBuf.put((byte)getCurrentDeviceID());
				
				switch(control) {
				case 0:
					byteBuf.put((byte)0x00);
					break;
				case 1:
					byteBuf.put((byte)0x01);
					break;
				case 2:
					byteBuf.put((byte)0x02);
					break;
				}
				
				mServiceManager.getConnectivityManager().write(0, byteBuf.array()); // Set read mode variables in printer
			}
		}

		return 0L;
	}
		
	public long getTransaction() {
		return transaction;
	}

	// 1 after a START_PAGE command was sent, 0 after FINISH_PAGE
	protected int transaction;	
	/**
	 * With no page open, any mode, even 0, sends START_PAGE and sets transaction to 1. With a page
	 * open, only mode 0 sends FINISH_PAGE and resets it. Page mode returns 1004 without sending,
	 * and other command modes send nothing and return 0.
	 */
	public long setTransaction(int mode){
		long nRet = 0L;
		int outSize;
		ByteBuffer byteBuf;

		if (mServiceManager == null || mServiceManager.getConnectivityManager() == null)
			return 1000L;
		else {
			if (getSelectCommandMode() == 0) {
				if (!isPrinterPageMode) {
					outSize = Command.START_PAGE.length + 1;
					
					byteBuf = ByteBuffer.allocate(outSize);
					
					if (getTransaction() == 1) {
						if (mode == 0) {
							transaction = 0;
							byteBuf.put(Command.FINISH_PAGE); // finish page
							byteBuf.put((byte)getCurrentDeviceID());
						}
					} else {
						transaction = 1; 
						byteBuf.put(Command.START_PAGE); // start page
						byteBuf.put((byte)getCurrentDeviceID());
					}
					
					// With a page open, another mode put nothing in the buffer, and nothing is sent.
					if (byteBuf.position() != 0)
						mServiceManager.getConnectivityManager().write(0, byteBuf.array()); // Send set initial transaction variables to printer
				} else
					nRet = 1004L;
			} else {
				getTransaction();
			}
		}

		return nRet;
	}
		
	public void countDown(){
	}
		
	public boolean isAsyncMode() {
        return this.asyncMode;
    }

    public void setAsyncMode(boolean asyncMode) {
        this.asyncMode = asyncMode;
    }
    
    /**
     * openService creates this shared manager and closeService drops it once no connection
     * remains.
     */
    public static ServiceManager mServiceManager;
}
