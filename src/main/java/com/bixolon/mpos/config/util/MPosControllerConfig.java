/*
 * Configures a controller device through the shared connectivity layer: it lists attached device
 * ids and USB VID/PID pairs, edits the controller's custom USB device table, and sends firmware to
 * the controller or to a printer behind it. The query methods share one pattern. They set the
 * service manager's process value to 1016, write a command on channel 0 or 10, and wait up to
 * three seconds on the reader queue for one reply. Then they set the process value back to 1000.
 * Each firmware download that sends data ends by posting message 31 to this instance's Handler.
 * The Handler turns it into a status event on a static queue, drained by one EventRunnable on a
 * static four-thread pool. The static methods use the static connectivity manager that the
 * constructor assigns, so an instance must be built first.
 */
package com.bixolon.mpos.config.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bixolon.mpos.MPosControllerDevices;
import com.bixolon.mpos.connectivity.ConnectivityHandler;
import com.bixolon.mpos.connectivity.ConnectivityManager;
import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.DirectIOEvent;
import com.bixolon.mpos.event.ErrorEvent;
import com.bixolon.mpos.event.EventCallbacks;
import com.bixolon.mpos.event.MPosEvent;
import com.bixolon.mpos.event.OutputCompleteEvent;
import com.bixolon.mpos.event.StatusUpdateEvent;
import com.bixolon.mpos.event.StatusUpdateListener;
import com.bixolon.mpos.service.ServiceManager;
import com.bixolon.mpos.services.runnable.EventRunnable;
import com.bixolon.mpos.utility.Command;
import com.bixolon.mpos.utility.CommandPrinter;
import com.bixolon.mpos.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MPosControllerConfig {
	public static String TAG = MPosControllerConfig.class.getName();
	
	public MPosControllerConfig mPosControllerConfig;	
	public ServiceManager mServiceManager;
	public ConnectivityHandler mConnectivityHandler;
	/**
	 * Static, so it is shared by all instances and by the static query methods; each construction
	 * overwrites it with the service manager's current instance.
	 */
	public static ConnectivityManager mConnectivityManager;
	
	// 폴링방식 Event  사용
	private EventCallbacks eventCallbacks;
	/**
	 * Shared by every instance: the handler puts status events here and the EventRunnable started
	 * in executeRunnbles takes them out.
	 */
	protected static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();
	/**
	 * Used as both the core and the maximum size, so the pool holds a fixed four threads.
	 */
	protected static final int MAXIMUN_POOL_SIZE = 4;
	/**
	 * Unbounded queue backing the pool; shutdownThreadPool clears it.
	 */
	protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();	
	private static ThreadPoolExecutor threadPoolExecutor;
	/**
	 * Only read by shutdownThreadPool as its wait step; zero means steps of 100 ms.
	 */
	private int timeout = 0;
	/**
	 * Guarded by synchronizing on the Vector itself in the add, remove and fire methods.
	 */
	protected Vector statusUpdateListeners;
	
	
	/**
	 * The handler passed below is already set, because field initializers run before this body.
	 * The same interface type, address and handler are registered for channel 0 and for channel
	 * 0xFF. They come from the static MPosControllerDevices settings, which must therefore be
	 * filled before construction.
	 */
	public MPosControllerConfig()
	{
		mServiceManager = MPosControllerDevices.getServiceManager();
		mConnectivityHandler = mServiceManager.getConnectivityHandler();
		mConnectivityManager = mServiceManager.getConnectivityManager();
		
		mConnectivityHandler.setInterface(MPosControllerDevices.mInterfaceType, 0);
		mConnectivityHandler.setInterfaceAddress(MPosControllerDevices.mAddress, 0);
		mConnectivityHandler.setHandler(mConfigHandler, 0);
		
		mConnectivityHandler.setInterface(MPosControllerDevices.mInterfaceType, 0xFF);
		mConnectivityHandler.setInterfaceAddress(MPosControllerDevices.mAddress, 0xFF);
		mConnectivityHandler.setHandler(mConfigHandler, 0xFF);
		
		executeRunnbles();
		statusUpdateListeners = new Vector();
	}
	
	/**
	 * Lazily builds a second instance, stores it on this object and returns it on every later
	 * call. The first call repeats the constructor's registration on channels 0 and 0xFF, so both
	 * now point at the new instance's handler.
	 */
	public MPosControllerConfig getMPosControllerConfig() {
		if(mPosControllerConfig == null)
		{
			mPosControllerConfig = new MPosControllerConfig();
		}		
		return mPosControllerConfig;
	}
	
	/**
	 * Requests the ids of the devices attached to the controller.
	 */	
	public static int[] searchDevices()
	{
		// Returns null when the interface type is 0 or when no reply arrives within three seconds.
		int[] devId = null;
		byte[] data = null;
		
		if(MPosControllerDevices.mInterfaceType != 0)
		{
			MPosControllerDevices.getServiceManager().setProcess(1016);
			try {
				// Three-second pause after the process switch and before the command is written.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			//Disable PNP
			mConnectivityManager.write(0, Command.PNP_DISABLE);			
			
			try {			
				// The whole reply is read as one byte per attached device.
				data = MPosControllerDevices.getServiceManager().getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if(data != null)
			{			
				devId = new int[data.length];
				for(int i=0; i< data.length; i++)
				{
					// Masking makes each id unsigned, so byte 0xC8 becomes 200 rather than -56.
					devId[i] = data[i] & 0xFF;
				}
			}
			// Clearing drops any further replies so they are not taken as the answer to the next
			// query.
			MPosControllerDevices.getServiceManager().getReaderQueue().clear();
			MPosControllerDevices.getServiceManager().setProcess(1000);
		}
		
		return devId;		
	}	
	
	/**
	 * Maps a device type code to the index byte that the custom-device commands carry; for example
	 * 30 gives 2 and 130 gives 9. Any type not listed maps to 0, the same as 10.
	 */
	private static int convertCmd(int deviceType)
	{
		int cmd = 0;
		switch(deviceType)
		{
			case 10:
				cmd = 0;
				break;
			case 1:
				cmd = 1;
				break;
			case 30:
				cmd = 2;
				break;
			case 40:
				cmd = 3;
				break;
			case 60:
				cmd = 4;
				break;
			case 70:
				cmd = 5;
				break;
			case 80:
				cmd = 6;
				break;
			case 110:
				cmd = 7;
				break;
			case 120:
				cmd = 8;
				break;
			case 130:
				cmd = 9;
				break;
		}
		return cmd;
	}
	
	/**
	 * This command is get custom USB devices that device type to set for customer.
	 * @param deviceType device type code
	 */
	public static String[] getCustomDevices(int deviceType)
	{
		String[] devInfo = null;
		byte[] data = null;
		
		// Command bytes plus one byte for the mapped device type.
		int capacity = Command.GET_CUSTOM_DEVICE.length + 1;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		buffer.put(Command.GET_CUSTOM_DEVICE);
		buffer.put((byte)convertCmd(deviceType));
		
		MPosControllerDevices.getServiceManager().setProcess(1016);
		mConnectivityManager.write(0, buffer.array());		
		
		try {
			// Here the three-second pause comes after the write, so the reply can sit in the
			// reader queue until it is polled.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		try {			
			data = MPosControllerDevices.getServiceManager().getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MPosControllerDevices.getServiceManager().setProcess(1000);
		
		if(data != null)
		{
			int numVID = 0, numPID = 0, index = 0;
			// The first two reply bytes are skipped and each entry takes four bytes, so a 10-byte
			// reply holds (10-2)/4 = 2 entries.
			devInfo = new String[(data.length-2)/4];
			String strData = Utility.toHexStringNoSpace(data);
			
			// Each byte is two hex characters, so i starts at 4 to skip two bytes and advances by
			// 8 per entry. Entry bytes 12 34 AB CD yield "1234&ABCD".
			for(int i=4; i< strData.length(); )
			{
				numVID = Integer.parseInt(strData.substring(i, i+4),16);
				numPID = Integer.parseInt(strData.substring(i+4, i+8),16);
				devInfo[index] = String.format("%04X", numVID)+"&"+String.format("%04X", numPID);				
				index++;	
				i+=8;
			}
			
			return devInfo;	
		}
		else
		{			
			return devInfo;
		}
	}
	
	/**
	 * This command is to add a new custom device.
	 * @param deviceType device type code
	 * @param vid 4-digit hex string
	 * @param pid 4-digit hex string
	 */
	public static long addCustomDevice(int deviceType, String vid, String pid)
	{
		// Both ids must be exactly four characters; otherwise 1004 is returned and nothing is
		// written.
		if (vid.length() != 4) return 1004;
		if (pid.length() != 4) return 1004;
		
		// Command bytes, one type byte, then two bytes each for VID and PID.
		int capacity = Command.ADD_CUSTOM_DEVICE.length + 1 + 2 + 2;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		buffer.put(Command.ADD_CUSTOM_DEVICE);
		buffer.put((byte)convertCmd(deviceType));
		
		// Each id is split into its high byte and then its low byte, so "12AB" becomes 0x12 then
		// 0xAB. A non-hex character makes Integer.parseInt throw NumberFormatException.
		String output = vid.substring(0, 2);
		int decimal = Integer.parseInt(output, 16);
		buffer.put( (byte)decimal );
		
		output = vid.substring(2, 4);
		decimal = Integer.parseInt(output, 16);
		buffer.put( (byte)decimal );
				
		output = pid.substring(0, 2);
		decimal = Integer.parseInt(output, 16);
		buffer.put( (byte)decimal );
				
		output = pid.substring(2, 4);
		decimal = Integer.parseInt(output, 16);
		buffer.put( (byte)decimal );
		
		// No reply is read, so 0 only means the command was written.
		mConnectivityManager.write(0, buffer.array());
		return 0;
	}
	
	/**
	 * This command is to delete a custom device.
	 * @param deviceType device type code
	 * @param vid 4-digit hex string
	 * @param pid 4-digit hex string
	 */
	public static long delCustomDevice(int deviceType, String vid, String pid)
	{
		// Same length rule and byte layout as addCustomDevice, but with the delete command.
		if (vid.length() != 4) return 1004;
		if (pid.length() != 4) return 1004;
		
		int capacity = Command.DEL_CUSTOM_DEVICE.length + 1 + 2 + 2;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		buffer.put(Command.DEL_CUSTOM_DEVICE);
		buffer.put((byte)convertCmd(deviceType));
		
		
		String output = vid.substring(0, 2);
		int decimal = Integer.parseInt(output, 16);
		buffer.put( (byte)decimal );

		output = vid.substring(2, 4);
		decimal = Integer.parseInt(output, 16);
		buffer.put( (byte)decimal );

		output = pid.substring(0, 2);
		decimal = Integer.parseInt(output, 16);
		buffer.put( (byte)decimal );

		output = pid.substring(2, 4);
		decimal = Integer.parseInt(output, 16);
		buffer.put( (byte)decimal );

		
		mConnectivityManager.write(0, buffer.array());
		return 0;
	}
	
	/**
	 * Re-initialises the custom device types.
	 */
	public static long reInitCustomDeviceType() {
		// Writes the command without waiting for a reply and returns 0.
		mConnectivityManager.write(0, Command.RE_INIT_CUSTOM_DEVICE);
		
		return 0;
	}
	
	/**
	 * getUSBDevices()
	 * return String[] : "VID and PID"
	 */
	public static  String[] getUSBDevices(){
		MPosControllerDevices.getServiceManager().setProcess(1016);
		mConnectivityManager.write(0, Command.LIST_USB_ID);
		String[] devInfo = null;
		byte[] data = null;
		try {			
			data = MPosControllerDevices.getServiceManager().getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MPosControllerDevices.getServiceManager().setProcess(1000);
		
		// The reply uses the same two-byte prefix and four-byte VID/PID entries as
		// getCustomDevices, but no pause precedes the poll.
		if(data != null)
		{
			int numVID = 0, numPID = 0, index = 0;
			devInfo = new String[(data.length-2)/4];
			String strData = Utility.toHexStringNoSpace(data);
			
			for(int i=4; i< strData.length(); )
			{
				numVID = Integer.parseInt(strData.substring(i, i+4),16);
				numPID = Integer.parseInt(strData.substring(i+4, i+8),16);
				devInfo[index] = String.format("%04X", numVID)+"&"+String.format("%04X", numPID);				
				index++;	
				i+=8;
			}
			
			return devInfo;	
		}
		else
		{			
			return devInfo;
		}
	}
	
	/**
	 * getUSBDevice()
	 * return String : "VID and PID"
	 */
	public static String getUSBDevice(int deviceId){
		// deviceId is cast to a byte, so only its low eight bits are sent; 300 goes out as 44.
		int capacity = Command.FIND_DEVICE_MATCH_USB_VID_PID.length + 1;
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		buffer.put(Command.FIND_DEVICE_MATCH_USB_VID_PID);
		buffer.put((byte)deviceId);
		
		MPosControllerDevices.getServiceManager().setProcess(1016);
		mConnectivityManager.write(0, buffer.array());		
		
		String devInfo = null;
		byte[] data = null;
		try {			
			data = MPosControllerDevices.getServiceManager().getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MPosControllerDevices.getServiceManager().setProcess(1000);
		
		if(data != null)
		{
			int numVID = 0, numPID = 0, index = 0;
				
			// This reply has no prefix: its first four bytes are the VID and PID, so bytes 12 34
			// AB CD give "1234&ABCD".
			String strData = Utility.toHexStringNoSpace(data);
			
			numVID = Integer.parseInt(strData.substring(0, 4),16);
			numPID = Integer.parseInt(strData.substring(4, 8),16);
			devInfo = String.format("%04X", numVID)+"&"+String.format("%04X", numPID);				
			
			return devInfo;	
		}
		else
		{			
			return devInfo;
		}
	}
	
	/**
	 * Bootloading
	 */
	public long downloadFirmware(String fileName, boolean isBgate, int deviceId) {
		// Returns 1008 for a missing, unreadable or too-short file and 1005 when no usable version
		// reply arrives. Otherwise it returns the result of the chosen download path.
		long nRet = 0;
		
		byte[] fwData = getFWData(fileName);
		// getFWData returns an empty array for a missing file, so that case lands here; six bytes
		// also covers the header checks that read indexes 0 to 5.
		if(fwData.length < 6)
		{			
			return 1008;
		}
		
		String version = getFWVersion(isBgate);
		// The minimum length covers the substrings read below, up to index 11 for the controller;
		// on the printer path the version is only checked for length.
		if(version == null || version.length() < (isBgate ? 12 : 9))
		{
			return 1005;
		}
		
		if(isBgate)
		{
			// Characters 3-4 and 6-7 are joined and parsed as decimal, so "01" and "02" give
			// "0102", which is 102; a non-digit throws NumberFormatException. Characters 9-11 are
			// passed on so checkFWHeader can test them against "BRI".
			String strVer = version.substring(3,5);
			strVer = strVer+version.substring(6,8);
			int nVersionCode = Integer.parseInt(strVer);
			
			String strBRI = version.substring(9,12);			
			nRet = checkFWHeader(fwData, nVersionCode, strBRI);			
		}
		else
		{
			nRet = downloadPrinterFirmware(fwData, deviceId);
		}
		
		return nRet;
	}
	
	private String getFWVersion(boolean bBGate)
	{
		// Clearing first keeps a stale reply from being taken as the version.
		MPosControllerDevices.getServiceManager().getReaderQueue().clear();
		
		String strVer = null;
		byte[] data = null;
		if(bBGate)
		{
			// The controller version is requested on channel 0, the printer version on channel 10.
			mConnectivityManager.write(0, Command.MPOS_ID_FIRMWARE_VERSION);
		}
		else
		{			
			mConnectivityManager.write(10, CommandPrinter.PRINTER_ID_FIRMWARE_VERSION);
		}
		try {
			
			data = MPosControllerDevices.getServiceManager().getReaderQueue().poll(3000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if(data != null && data.length > 0)
		{
			if(bBGate)
			{
				// A controller reply counts only if its first byte equals the request's first
				// byte; otherwise null is returned.
				if(data[0] == Command.MPOS_ID_FIRMWARE_VERSION[0])
				{
					// new String(byte[]) decodes with the platform default charset.
					strVer = new String(data);	
				}
			}
			else
			{
				strVer = new String(data);
			}
		}
		
		return strVer;
	}
	
	
	
	/**
	 * Reads the whole file into memory. A missing file gives a null stream and an empty array, and
	 * an I/O error during the read also yields an empty array.
	 */
	private byte[] getFWData(String filename)
	{
		byte[] fwData;
		int length = 0;
		
		File file = new File(filename);
		InputStream is = null;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		if ((null != is)) {
			try {
				// The buffer is sized from available() and then filled by a single read call.
				length = is.available();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					is.close();
				} catch (IOException e1) {
				}
			}
		}

		fwData = new byte[length];

		if ((null != is)) {
			try {
				is.read(fwData);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				fwData = new byte[0];
				try {
					is.close();
				} catch (IOException e1) {
				}
			}
		}
		
		return fwData;
	}
	
	/**
	 * Picks a path from the model name, the version code and the file header. For a model name
	 * containing "BGT" at version 101 with "BRI", a HEADER_FW file gives 1023 and a HEADER_FW_BFS
	 * file is sent. At 101 without "BRI", only a HEADER_FW file is sent, else 1024. From 102 on,
	 * HEADER_FW gives 1025, HEADER_FW_BFS is sent, else 1026. Below 101, HEADER_FW is sent,
	 * HEADER_FW_BFS gives 1025, else 1026. Other models accept only HEADER_FW_BFS, else 1026.
	 */
	private long checkFWHeader(byte[] fwData, int nVersionCode, String strBRI)
	{
		long nRet = 0;
		
		if(mServiceManager.getModelName().indexOf("BGT") >= 0)// BGT 100
		{
			if(nVersionCode == 101)//Version 1.01
			{	
				if(strBRI.equals("BRI"))// BootROM
				{	
					// FW header와 version check
					if( fwData[0] == Command.HEADER_FW[0] &&
							fwData[1] == Command.HEADER_FW[1] &&
							fwData[2] == Command.HEADER_FW[2] &&
							fwData[3] == Command.HEADER_FW[3] &&
							fwData[4] == Command.HEADER_FW[4])
					{
						nRet = 1023;
					}
					else if(fwData[0] == Command.HEADER_FW_BFS[0] &&
							fwData[1] == Command.HEADER_FW_BFS[1] &&
							fwData[2] == Command.HEADER_FW_BFS[2] &&
							fwData[3] == Command.HEADER_FW_BFS[3] &&
							fwData[4] == Command.HEADER_FW_BFS[4])
					{
						nRet = downloadFirmwareforBGT100PBFS(fwData);
					}
				}
				else // POS Firmware
				{
					if( fwData[0] == Command.HEADER_FW[0] &&
							fwData[1] == Command.HEADER_FW[1] &&
							fwData[2] == Command.HEADER_FW[2] &&
							fwData[3] == Command.HEADER_FW[3] &&
							fwData[4] == Command.HEADER_FW[4])
					{
						nRet = downloadFirmwareforBGT100PFLS(fwData);						
					}
					else
					{
						nRet = 1024;
					}
				}
				
			}
			else if(nVersionCode >= 102) // Version 1.02 or later
			{
				if( fwData[0] == Command.HEADER_FW[0] &&
						fwData[1] == Command.HEADER_FW[1] &&
						fwData[2] == Command.HEADER_FW[2] &&
						fwData[3] == Command.HEADER_FW[3] &&
						fwData[4] == Command.HEADER_FW[4])
				{
					nRet = 1025;
				}
				else if( fwData[0] == Command.HEADER_FW_BFS[0] &&
						fwData[1] == Command.HEADER_FW_BFS[1] &&
						fwData[2] == Command.HEADER_FW_BFS[2] &&
						fwData[3] == Command.HEADER_FW_BFS[3] &&
						fwData[4] == Command.HEADER_FW_BFS[4])
				{
					nRet = downloadFirmwareforBGT100PBFS(fwData);
				}
				else
				{
					nRet = 1026;
				}
			}
			else
			{
				if( fwData[0] == Command.HEADER_FW[0] &&
						fwData[1] == Command.HEADER_FW[1] &&
						fwData[2] == Command.HEADER_FW[2] &&
						fwData[3] == Command.HEADER_FW[3] &&
						fwData[4] == Command.HEADER_FW[4])
				{
					nRet = downloadFirmwareforBGT100PFLS(fwData);						
				}
				else if( fwData[0] == Command.HEADER_FW_BFS[0] &&
						fwData[1] == Command.HEADER_FW_BFS[1] &&
						fwData[2] == Command.HEADER_FW_BFS[2] &&
						fwData[3] == Command.HEADER_FW_BFS[3] &&
						fwData[4] == Command.HEADER_FW_BFS[4])
				{
					nRet = 1025;
				}				
				else
				{
					nRet = 1026;
				}
			}
		}		
		else
		{
			if( fwData[0] == Command.HEADER_FW_BFS[0] &&
					fwData[1] == Command.HEADER_FW_BFS[1] &&
					fwData[2] == Command.HEADER_FW_BFS[2] &&
					fwData[3] == Command.HEADER_FW_BFS[3] &&
					fwData[4] == Command.HEADER_FW_BFS[4])
			{
				nRet = downloadFirmwareforBGT100PBFS(fwData);						
			}
			else
			{
				nRet = 1026;
			}
		}
		return nRet;
	}
	
	/**
	 * Splits the file after HEADER_FW into images. Each image is an 11-byte header, whose first
	 * four bytes give the data length, followed by that data; header and data are sent together.
	 */
	private long downloadFirmwareforBGT100PFLS(byte[] fw) {
		ByteBuffer sendBuf = null;
		int cnt = 0;
		int startPos=0, endPos = 0;
		int sendDataLen = 0, totalSendDataLen = 0;
		int imageHeaderLen = 11;// bulk_header + image_header_length + fls_data_length
		int byte0Weight=0x01000000, byte1Weight=0x010000, byte2Weight = 0x0100;
		int sleepTime = 60000;// 60seconds
		
		startPos += Command.HEADER_FW.length;
		if(fw.length - startPos < imageHeaderLen)
		{
			return 1026;
		}
		// The image count is read once, from byte 10 of the first image header.
		cnt = fw[startPos+10] & 0xFF;// number of image				 
		for(int i=0; i<cnt; i++)
		{			
			if(fw.length - startPos < imageHeaderLen)
			{
				return 1026;
			}
			// Big-endian length: bytes 00 01 02 03 give 0x00010203 = 66051. A first byte of 0x80
			// or more overflows int to a negative value, and the next check rejects it with 1026,
			// as it does a length that runs past the file.
			sendDataLen = (fw[startPos] & 0xFF) * byte0Weight;
			sendDataLen += (fw[startPos+1] & 0xFF) * byte1Weight;
			sendDataLen += (fw[startPos+2] & 0xFF) * byte2Weight;
			sendDataLen += (fw[startPos+3] & 0xFF);
			
			if(sendDataLen < 0 || sendDataLen > fw.length - startPos - imageHeaderLen)
			{
				return 1026;
			}
			
			endPos = startPos + imageHeaderLen + sendDataLen;
			totalSendDataLen = imageHeaderLen + sendDataLen;
			sendBuf = ByteBuffer.allocate(totalSendDataLen);
							
			for(int j=startPos; j<endPos; j++)
			{
				sendBuf.put(fw[j]);					
			}
			
			// HEADER_FW itself is sent once, ahead of the first image only.
			if(i == 0)
			{
				mConnectivityManager.write(Command.HEADER_FW, true);
			}
			
			mConnectivityManager.write(sendBuf.array(), true);
			
			try {
				// Each image is followed by a fixed 60-second pause, so n images block the caller
				// for at least n minutes.
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// The next image header starts right after this image's data.
			startPos = endPos;
					
		}
		
		// Reached only after all images are sent; the handler turns message 31 into a status
		// event.
		mConfigHandler.obtainMessage(31).sendToTarget();
			
		return 0;
	}

	/**
	 * After HEADER_FW_BFS it requires 1+2+4+32+256 = 295 header bytes, else it returns 1026. It
	 * copies the version, checksum, size, compatibility information and signature into local
	 * arrays.
	 */
	private long downloadFirmwareforBGT100PBFS(byte[] fw) {
		int startPos=0;
		int sendDataLen = 0, totalSendDataLen = 0;
		int byte0Weight=0x01000000, byte1Weight=0x010000, byte2Weight = 0x0100;
		
		byte headerVer[] = new byte[1];// header ver 1 byte	
		byte headerCheckSum[] = new byte[2]; // header checksum 2 byte
		byte flsSize[] = new byte[4]; // fls size 4 byte
		byte flsInfo[] = new byte[32]; // fls compatible information 32 byte
		byte flsSig[] = new byte[256]; // fls signature 256 byte
		
		startPos += Command.HEADER_FW_BFS.length;
		
		if(fw.length - startPos < headerVer.length + headerCheckSum.length + flsSize.length + flsInfo.length + flsSig.length)
		{
			return 1026;
		}
		
		for(int i=0; i<headerVer.length; i++)
		{
			headerVer[i] = fw[startPos];
			startPos += 1;
		}
		
		for(int i=0; i<headerCheckSum.length; i++)
		{
			headerCheckSum[i] = fw[startPos];
			startPos += 1;
		}
		
		for(int i=0; i<flsSize.length; i++)
		{
			flsSize[i] = fw[startPos];
			startPos += 1;
		}
		
		sendDataLen = (flsSize[0] & 0xFF) * byte0Weight;
		sendDataLen += (flsSize[1] & 0xFF) * byte1Weight;
		sendDataLen += (flsSize[2] & 0xFF) * byte2Weight;
		sendDataLen += (flsSize[3] & 0xFF);
		
		for(int i=0; i<flsInfo.length; i++)
		{
			flsInfo[i] = fw[startPos];
			startPos += 1;
		}
		
		for(int i=0; i<flsSig.length; i++)
		{
			flsSig[i] = fw[startPos];
			startPos += 1;
		}
		
		// The whole file, HEADER_FW_BFS included, goes out in one write, followed by a fixed
		// 20-second pause.
		mConnectivityManager.write(fw, true);
		
		try {
			Thread.sleep(20000);// 20seconds
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		mConfigHandler.obtainMessage(31).sendToTarget();
		
		return 0;
	}
		
	private long downloadPrinterFirmware(byte[] fw, int devID)
	{
		// Only files whose first six bytes match the fixed signature below are sent; anything else
		// returns 1026 and nothing is written.
		long nRet = 0;
		// check the printer firmware file header
		
		if((fw[0]== 0x08) && (fw[1] == 0x23) && (fw[2] == 0x6D) && (fw[3] == 0x50) && (fw[4] == 0x4F) && (fw[5] == 0x53))
		{	
			// The order is bypass on with the target device id appended, then the whole file, then
			// bypass off, so the file is framed between the two bypass commands.
			int capacity = Command.PRINTER_BYPASS_ON.length + 1;
			ByteBuffer byBuf = ByteBuffer.allocate(capacity);
			byBuf.put(Command.PRINTER_BYPASS_ON);
			byBuf.put((byte)devID);
						
			mConnectivityManager.write(byBuf.array(), true);
				
			capacity = fw.length;
			byBuf = ByteBuffer.allocate(capacity);	
			byBuf.put(fw);
			mConnectivityManager.write(byBuf.array(), true);
				
			capacity = Command.PRINTER_BYPASS_OFF.length;
			byBuf = ByteBuffer.allocate(capacity);	
			byBuf.put(Command.PRINTER_BYPASS_OFF);
			
			mConnectivityManager.write(byBuf.array(), true);
			
			mConfigHandler.obtainMessage(31).sendToTarget();
		}
		else
		{
			nRet = 1026;		
		}			
		
		return nRet;
	}
	
	/**
	 * Handles messages from the connectivity handler and the firmware download.
	 */
	
	private final Handler mConfigHandler = new Handler(new Handler.Callback()
	{
		// Runs on the Looper of the thread that created this object, because Handler(Callback)
		// binds to the current thread's Looper; that thread must have one or construction throws.
		@Override
		public boolean handleMessage(Message msg) {
			Log.i(TAG, "mConfigHandler.handleMessage(" + msg + ")");

			switch (msg.what) {
			// Received Message from Connectivity Handler
			case 1: // Toast Message
			{
				int tost = msg.arg1;

				if (msg.arg1 == 1002)
				{
					
				}
			}
				break;	
				
			case 2: // Read Message
			{
				byte[] readData = (byte[]) msg.obj;
			}
				break;
				
			case 31: //bootloading end
			{
				try {
					// Queues status 2000 for the EventRunnable; the queue is unbounded, so put
					// does not wait in practice.
					eventQueue.put(new StatusUpdateEvent(MPosControllerConfig.this, 2000));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			break;
			
			}
			// Every message is reported as handled, including unknown what values.
			return true;
		}
	});
	
	/**
	 * Executing Thread Pool.
	 */
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		// Created lazily and kept in a static field, so all instances share one pool.
		if (threadPoolExecutor == null) {
			if (this instanceof MPosControllerConfig) {
				// Zero keep-alive with equal core and maximum sizes: four fixed threads, with
				// extra tasks waiting in workQueue.
				threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE,
						MAXIMUN_POOL_SIZE, 0, TimeUnit.MILLISECONDS, workQueue);
			}
		}
		return threadPoolExecutor;
	}

	protected void shutdownThreadPool() {
		if (threadPoolExecutor != null) {
			// shutdownNow interrupts the running EventRunnable. The loop then waits in steps until
			// every thread ends, and an interrupt of this thread stops the wait early.
			threadPoolExecutor.shutdownNow();
			try {
				while (!threadPoolExecutor
						.awaitTermination(timeout > 0 ? timeout : 100,
								TimeUnit.MILLISECONDS)) {
				}
			} catch (InterruptedException ex) {
			} finally {
				// Nulling in finally lets the next executeRunnbles build a new pool and start a
				// new EventRunnable.
				threadPoolExecutor = null;
			}
		}
		// Pending events are dropped for all instances, since both queues are static.
		eventQueue.clear();
		workQueue.clear();
	}

	public void executeRunnbles() {
		// The callbacks object is made once per instance even when the pool already exists.
		if (eventCallbacks == null) {
			eventCallbacks = createEventCallbacks();
		}
		// Once per pool: those runnables take from the static queues for every later connect.
		if (threadPoolExecutor != null)
			return;
		getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
	}

	public EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}

	/**
	 * Subclasses can override this to supply their own callbacks; executeRunnbles calls it at most
	 * once per instance.
	 */
	protected EventCallbacks createEventCallbacks() {
		return new MPosControllerConfigCallbacks();
	}

	protected class MPosControllerConfigCallbacks implements EventCallbacks {

		public MPosControllerConfig getEventSource() {
			return MPosControllerConfig.this;
		}

		public void fireDataEvent(DataEvent e)
		{

		}

		public void fireDirectIOEvent(DirectIOEvent e) {
		}

		/**
		 * Listeners are called in the order added while the Vector's lock is held, so an add or
		 * remove from another thread waits until delivery ends.
		 */
		public void fireStatusUpdateEvent(StatusUpdateEvent e) {
			synchronized (statusUpdateListeners) {
				for (int x = 0; x < statusUpdateListeners.size(); x++)
					((StatusUpdateListener) statusUpdateListeners.elementAt(x))
							.statusUpdateOccurred(e);
			}
		}

		public void fireErrorEvent(ErrorEvent e) {
		}

		public void fireOutputCompleteEvent(OutputCompleteEvent e) {
		}
	}

	/**
	 * Duplicates are allowed: a listener added twice receives each event twice, and removeElement
	 * drops only its first copy.
	 */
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

}
