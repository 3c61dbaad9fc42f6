/*
 * Drives an IC card reader attached to an mPOS controller: openService picks a physically
 * connected device in slots 10 to 19, registers it under virtual id 19 with mKICCHandler, and that
 * handler marks the reader connected once a 1002 notice arrives. Each transaction checks
 * isConnected and calls SendRecv, which frames the request, writes it and parses the reply block
 * by block from the reader queue into the caller's buffer, leaving the data length in m_nRxSize.
 * Status events go onto a static queue served by a shared four-thread pool and reach listeners
 * kept in synchronized vectors.
 */
package com.bixolon.mpos;

import android.content.Context;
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
import com.bixolon.mpos.service.PrintJob;
import com.bixolon.mpos.services.runnable.EventRunnable;
import com.bixolon.mpos.services.runnable.InputRunnable;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MPosIcKICC extends MPosControllerDevices {
	private static final String TAG = "MPosIcKICC";


    /**
     * States of the reply parser in SendRecv; each byte after a block's transport header either
     * moves it forward or leaves it waiting, and reaching STEP_END means a complete reply was
     * copied out.
     */
    public enum KICC_STEP
    {
        STEP_INI,
        STEP_NAK,
        STEP_LEN,
        STEP_CNT,
        STEP_CID,
        STEP_GCD,
        STEP_FCD,
        STEP_DAT,
        STEP_ETX,
        STEP_CRC,
        STEP_END
    }

    /**
     * Result of the most recent openService or transaction call; the transaction methods store
     * SendRecv's code here as well as returning it.
     */
    public long nRet = 0;
    public int mDevID = 0;
    /**
     * Slot under which openService registers this reader with the connectivity handler and
     * manager; closeService clears the same slot.
     */
    public int mVirtualDevID = 0;

	/**
	 * Changed only by mKICCHandler (true on a 1002 notice, false on 1000) and by closeService;
	 * directIO and each transaction method return 1006 while it is false.
	 */
	public boolean isConnected = false;
	private int timeout = 0;

	CountDownTimer mCountDownTimer = null;

	KICC_STEP nStep = KICC_STEP.STEP_INI;
	public byte[] mbyRxBuffer;
	/**
	 * Number of data bytes SendRecv copied into the caller's buffer; callers use it as the copy
	 * length into byResultData, so that array must hold at least this many bytes.
	 */
	private int m_nRxSize = 0;
	long lStartTime = 0;
	long lEndTime = 0;
	int nTimeOut;
	private boolean bResponse = false;
	/**
	 * Frame counter sent with each request; it advances only after a reply's data is fully read
	 * and wraps from 255 back to 1, so it stays within 1..255.
	 */
	private int mICCnt = 0x01;

	private byte STX = 0x02;
	private byte CMD = (byte) 0xFB;
	private byte GroupCode = 0x11;
	/**
	 * Counted only in the LEN value; the request carries the command id in this position instead.
	 */
	private byte FunctionCode = 0x20;
	private byte ETX = 0x03;

	private EventCallbacks eventCallbacks;

	/**
	 * Static, so every instance feeds the same queue; the status events put here are handed to the
	 * EventRunnable that executeRunnbles starts.
	 */
	public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();

	protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
	protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();
	private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();

	protected static final int MAXIMUN_POOL_SIZE = 4;
	private static ThreadPoolExecutor threadPoolExecutor;

	protected Vector dataListeners;
	protected Vector directIOListeners;
	protected Vector errorListeners;
	protected Vector outputCompleteListeners;
	protected Vector statusUpdateListeners;

	public MPosIcKICC() {
		super();
		dataListeners = new Vector();
		directIOListeners = new Vector();
		errorListeners = new Vector();
		outputCompleteListeners = new Vector();
		statusUpdateListeners = new Vector();
	}

	@Override
	public long selectInterface(int interfaceType, String address) {

		return super.selectInterface(interfaceType, address);

	}

	@Override
	public int getCurrentDeviceID() {
		return mDevID;
	}

	/**
	 * Returns 1 if already open, 1000 if the base open throws, the base code if it is nonzero,
	 * 1005 when no device is found, 1006 when mDevID stays 0 or the handler check fails, 1001 for
	 * interface type 0, otherwise 0. Success does not set isConnected; that waits for the 1002
	 * notice in mKICCHandler.
	 */
	public long openService(Context context) {

		nRet = 0;

		if (isConnected == true) {
			nRet = 1;

		} else {

			try {
				nRet = super.openService(context, mKICCHandler);
			} catch (Exception e) {
				return 1000;
			}

			if (nRet != 0)
				return nRet;

			// The reader queue must be installed before any SendRecv call, which polls and clears
			// it.
			mServiceManager.setReaderQueue(readQueue);

			byte[] data = null;

			// With nothing physically attached, asks the config for device ids; a null or empty
			// result closes the service and ends with 1005.
			if (mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {

				int[] devArr = MPosControllerConfig.searchDevices();

				if (devArr != null && devArr.length > 0) {

					ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);
					for (int i = 0; i < devArr.length; i++)
						dataBuf.put((byte) devArr[i]);

					data = dataBuf.array();

				} else {
					nRet = 1005;
					closeService(0);
				}
			}
			
	        if (mServiceManager != null && mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() != 0) {

		        if (mInterfaceType != 0) {
		        	
		            // Takes the first slot in 10..19 that has a physical device and whose
		            // connected-list entry is 0 or 10; e.g. a device in slot 12 with entry 0 gives
		            // mDevID from slot 12 and virtual id 19.
		            for (int i =10; i<20; i++) {
			           	if (mConnectivityManager.getPhysicallyconnectedList(i) != 0 && (mConnectivityManager.getConnectedList()[i] == 0 || mConnectivityManager.getConnectedList()[i] == 10)) {
		            	    mDevID = mConnectivityManager.getPhysicallyconnectedList(i);
		            	    mVirtualDevID = 19;
		            	    break;
		            	}
		            }
		            
		            if(mDevID != 0) {
		            	
						// Only a result of 0 lets the process start; any other value closes the
						// service and gives 1006.
						if(mConnectivityHandler.checkInvalidHandler(mVirtualDevID, mInterfaceType, mAddress, mKICCHandler) == 0){
							
				    	    mServiceManager.setProcess(1000);
							
						}else {	
							nRet = 1006;
							closeService(0);
						}
		            }else {	
						nRet = 1006;
						closeService(0);
					}
		        }else{
					nRet = 1001;
				}
	        }
		}
		return nRet;
	}

	@Override
	public long setTimeout(int timeout) {


		super.setTimeout(timeout);

		return 0;
	}

	/**
	 * Frees slot mVirtualDevID, drops the physical link only when no other slot stays connected,
	 * then resets the handler registrations before the base close; it always returns 0.
	 */
	@Override
	public long closeService(int closeTimeout) {


		isConnected = false;

		mConnectivityManager.setConnectedList(0, mVirtualDevID);
        
        int pos = mConnectivityManager.getConnectedListCnt();
        if(pos == 0){
        	mConnectivityManager.disconnect(mKICCHandler);
        }             

		mConnectivityHandler.setInterface(0, mVirtualDevID);
		mConnectivityHandler.setInterfaceAddress(null, mVirtualDevID);
		mConnectivityHandler.setHandler(null, mVirtualDevID);
		mConnectivityManager.setDeviceID(0, mVirtualDevID);

		super.closeService(closeTimeout);

		return 0;
	}

	@Override
	public boolean isOpen() {
		return isConnected;
	}

	public long getDeviceId() {
		return mDevID;
	}

	/**
	 * Points the base at this reader before forwarding raw bytes; returns 1006 without sending
	 * when not connected.
	 */
	@Override
	public long directIO(byte[] data) {
		long nRet = 0;

		if (isConnected == true) {

			setCurrentDeviceID(mDevID);

			nRet = super.directIO(data);


		} else {
			nRet = 1006;
		}

		return nRet;
	}

	@Override
	public long selectForceConvertHIDInputDeviceTo(int deviceType) {

		return 0;

	}


	@Override
	public long getResult() {


		return 0;
	}


	@Override
	public long setReadMode(int control) {

		setCurrentDeviceID(mDevID);

		return super.setReadMode(control);
	}

	@Override
	public long getTransaction() {

		return super.getTransaction();

	}

	@Override
	public long setTransaction(int mode) {

		return super.setTransaction(mode);
	}

	/**
	 * Sends command 0x18 with the request bytes and waits up to 5000 ms; on success copies
	 * m_nRxSize reply bytes into byResultData.
	 */
	public long secondGenerate(byte[] byRequestData, byte[] byResultData)
	{
		if (isConnected == true)
		{
			byte[] byResponse = new byte[1024];
			m_nRxSize = 0;
			nRet = SendRecv((byte) 0x18, byRequestData, byRequestData.length, byResponse, true, 5000, false);
			if (nRet == 0)
			{
				System.arraycopy (byResponse, 0, byResultData, 0, m_nRxSize);

				// Overwrites the temporary reply buffer with 0xFF and then 0x00 after the copy and
				// asks the runtime to collect; the same sequence follows each transaction below.
				if (byResponse != null) {
					Arrays.fill(byResponse, (byte) 0xFF);
					Arrays.fill(byResponse, (byte) 0x00);

					byResponse = null;
					System.gc();

					Runtime.getRuntime().gc();
				}
			}
		}
		else
			nRet = 1006;
		return nRet;
	}

	/**
	 * Each string must be non-empty (else 1004) and supply at least its field width in
	 * default-charset bytes, since only the first N bytes are copied and a shorter one makes
	 * arraycopy throw. Widths in order: separator 1, type 1, date 14, price 9, tid 8, pin 1, input
	 * 1, strEmvMs 1, seed 16, total 52.
	 */
	public long creditTransaction(String strSeparator, String strType, String strDate,
			String strPrice, String strTid, String strPin, String strInput, String strEmvMs,
			String strSeedData, final int timeOut, byte[] byResultData) {

		if (isConnected == true) {
			
			
			if (strSeparator.length() == 0 || strType.length() == 0 || strDate.length() == 0
					|| strPrice.length() == 0 || strTid.length() == 0 || strPin.length() == 0
					|| strInput.length() == 0 || strEmvMs.length() == 0 || strSeedData.length() == 0) {
				return 1004;
			}

			byte[] byRequestData = new byte[52];

			byte[] byResponse = new byte[1024];

			int i = 0;
			System.arraycopy(strSeparator.getBytes(), 0, byRequestData, i, 1);
			i += 1;
			System.arraycopy(strType.getBytes(), 0, byRequestData, i, 1);
			i += 1;
			System.arraycopy(strDate.getBytes(), 0, byRequestData, i, 14);
			i += 14;
			System.arraycopy(strPrice.getBytes(), 0, byRequestData, i, 9);
			i += 9;
			System.arraycopy(strTid.getBytes(), 0, byRequestData, i, 8);
			i += 8;
			System.arraycopy(strPin.getBytes(), 0, byRequestData, i, 1);
			i += 1;
			System.arraycopy(strInput.getBytes(), 0, byRequestData, i, 1);
			i += 1;
			System.arraycopy(strEmvMs.getBytes(), 0, byRequestData, i, 1);
			i += 1;
			System.arraycopy(strSeedData.getBytes(), 0, byRequestData, i, 16);



			m_nRxSize = 0;
			// timeOut is in seconds with one second added; for timeOut 30 the reply wait is 30 *
			// 1000 + 1000 = 31000 ms.
			nRet = SendRecv((byte) 0x20, byRequestData, byRequestData.length, byResponse,
					true, (timeOut * 1000) + 1000, false);

			if (nRet == 0) {
				System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);

				if (byResponse != null) {
					Arrays.fill(byResponse, (byte) 0xFF);
					Arrays.fill(byResponse, (byte) 0x00);

					byResponse = null;
					System.gc();

					Runtime.getRuntime().gc();
				}
			}

		}

		else {
			nRet = 1006;
		}

		return nRet;

	}
	
	public long fallbackTransaction(byte[] byResultData) 
	{

		if (isConnected == true)
		{

			byte[] byResponse = new byte[1024];


			// Fallback writes nothing and only waits up to 31000 ms for a 0x20 reply; SendRecv
			// resets m_nRxSize itself.
			nRet = SendRecv((byte) 0x20, null, 0, byResponse, true, 31000, true);

			if (nRet == 0) 
			{
				System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);

				if (byResponse != null) 
				{
					Arrays.fill(byResponse, (byte) 0xFF);
					Arrays.fill(byResponse, (byte) 0x00);

					byResponse = null;
					System.gc();

					Runtime.getRuntime().gc();
				}
			}

		}
		
		else 
		{
			nRet = 1006;
		}

		return nRet;
	}


	public long checkIntegrity(byte[] byResultData) {

		if (isConnected == true) {

			// With a 3-byte buffer, a reply carrying more than 3 data bytes fails the length check
			// in SendRecv with 1017.
			byte[] byResponse = new byte[3];



			m_nRxSize = 0;
			nRet = SendRecv((byte) 0x30, null, 0, byResponse, true, 5000, false);

			if (nRet == 0) {
				System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);

				if (byResponse != null) {
					Arrays.fill(byResponse, (byte) 0xFF);
					Arrays.fill(byResponse, (byte) 0x00);

					byResponse = null;
					System.gc();

					Runtime.getRuntime().gc();
				}
			}

		}

		else {
			nRet = 1006;
		}

		return nRet;
	}

	public long getDeviceInformation(byte[] byResultData) {

		if (isConnected == true) {

			// A reply with more than 30 data bytes fails SendRecv's length check with 1017.
			byte[] byResponse = new byte[30];


			m_nRxSize = 0;

			nRet = SendRecv((byte) 0x40, null, 0, byResponse, true, 5000, false);

			if (nRet == 0) {
				System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);

				if (byResponse != null) {
					Arrays.fill(byResponse, (byte) 0xFF);
					Arrays.fill(byResponse, (byte) 0x00);

					byResponse = null;
					System.gc();

					Runtime.getRuntime().gc();
				}
			}

		}

		else {
			nRet = 1006;
		}

		return nRet;

	}

	/**
	 * While true, SendRecv keeps scanning a block past an ACK byte (0x06) instead of moving on to
	 * the next block.
	 */
	public boolean isCancel = false;

	public boolean getCancelReadICCard() {

		return isCancel;
	}

	public void setCancelReadICCard(boolean bCancel) {

		isCancel = bCancel;
	}

	public long cancelTransaction(byte[] byResultData) {

		if (isConnected == true) {

			// The cancel flag is set before the exchange so an ACK does not end block scanning,
			// and it is cleared afterwards whatever the result.
			setCancelReadICCard(true);
			byte[] byResponse = new byte[1024];


			m_nRxSize = 0;
			nRet = SendRecv((byte) 0x50, null, 0, byResponse, true, 5000, false);

			if (nRet == 0) {
				System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);

				if (byResponse != null) {
					Arrays.fill(byResponse, (byte) 0xFF);
					Arrays.fill(byResponse, (byte) 0x00);

					byResponse = null;
					System.gc();

					Runtime.getRuntime().gc();
				}
			}

			setCancelReadICCard(false);

		}

		else {
			nRet = 1006;
		}

		return nRet;

	}

	public void setResponse(boolean bResponse) {
		this.bResponse = bResponse;
	}

	public boolean getResponse() {
		return this.bResponse;
	}

	/**
	 * LEN counts its own two bytes, the counter, CMD, group, the command byte and nDataSize data bytes.
	 * For nDataSize = 52 that is 58, giving {0x00, 0x3A}. The CNT value never changes the result.
	 */
	public byte[] getLenICPacket(int CNT, int nDataSize) {
		byte[] LEN = new byte[2];

		byte[] CNT1byte = new byte[1];
		CNT1byte[0] = (byte) (CNT & 0xFF);

		int len;
		len = (LEN.length + CNT1byte.length + new byte[] { CMD }.length + new byte[] { GroupCode }.length
				+ new byte[] { FunctionCode }.length + nDataSize);

		LEN[0] = (byte) (len / 256);
		LEN[1] = (byte) (len % 256);

		return LEN;
	}

	// Sends a framed command to the IC reader (unless fallback) and parses the response into byRxBuffer.
	public long SendRecv(byte byCmdId, byte[] byData, int nDataSize, byte[] byRxBuffer, boolean bResponse,
			int nTimeOut, boolean isFallback) {

		// Returns 0 when the reply's data is copied, 1004 on a NAK, and 1017 on timeout, bad
		// length, overflow, interruption or a null dereference. byRxBuffer is zeroed first, so a
		// failed read leaves no earlier bytes in it.
		long nRet = 0;
		// Request layout: 5 transport bytes (0x1F, 0x54, 0x00, capacity low, capacity high), then
		// STX, LEN (2), counter, CMD, group, byCmdId, data, ETX and 2 CRC bytes, nDataSize + 15
		// bytes in all.
		byte[] byCommand = new byte[nDataSize + 5 + 10];
		byte[] byCheckSum = new byte[nDataSize + 9];
		int nCount = 0;
		int nCountChk = 0;
		// Counts the frame after the transport header: STX, LEN, counter, three command bytes,
		// data, ETX and CRC; for 52 data bytes that is 62, sent as 0x3E, 0x00.
		int nCapacity = nDataSize + 10;
		int nCheckSumIndex = 6;
		long lStartTime = 0;
		long lEndTime = 0;
		int nLength = 0;

		nStep = KICC_STEP.STEP_INI;
		// Drops blocks left from an earlier exchange so only replies to this request are parsed.
		mServiceManager.getReaderQueue().clear();

		for (int i = 0; i < byRxBuffer.length; i++) {
			byRxBuffer[i] = 0;
		}

		try {
			if (!isFallback) {
				byCommand[nCount++] = 0x1F;
				byCommand[nCount++] = 0x54;
				byCommand[nCount++] = 0x00;
				byCommand[nCount++] = (byte) (nCapacity & 0xFF);
				byCommand[nCount++] = (byte) ((nCapacity >> 8) & 0xFF);
				byCommand[nCount++] = STX;
				byCommand[nCount++] = getLenICPacket(mICCnt, nDataSize)[0];
				byCommand[nCount++] = getLenICPacket(mICCnt, nDataSize)[1];
				byCommand[nCount++] = (byte) mICCnt;
				byCommand[nCount++] = CMD;
				byCommand[nCount++] = GroupCode;
				byCommand[nCount++] = byCmdId;
				for (int i = 0; i < nDataSize; i++) {
					byCommand[nCount++] = byData[i];
				}
				byCommand[nCount++] = ETX;

				byCheckSum[nCountChk++] = getLenICPacket(mICCnt, nDataSize)[0];
				byCheckSum[nCountChk++] = getLenICPacket(mICCnt, nDataSize)[1];
				byCheckSum[nCountChk++] = (byte) mICCnt;
				byCheckSum[nCountChk++] = CMD;
				byCheckSum[nCountChk++] = GroupCode;
				byCheckSum[nCountChk++] = byCmdId;
				for (int i = 0; i < nDataSize; i++) {
					byCheckSum[nCountChk++] = byData[i];
				}
				byCheckSum[nCountChk++] = ETX;

				// The CRC covers LEN through ETX: byCommand.length - 6 - 2 = nDataSize + 7 bytes,
				// exactly the bytes placed in byCheckSum.
				byCommand[nCount++] = getCheckSum(byCheckSum, byCommand.length - nCheckSumIndex - 2)[0];
				byCommand[nCount++] = getCheckSum(byCheckSum, byCommand.length - nCheckSumIndex - 2)[1];

				mServiceManager.getConnectivityManager().write(10, byCommand);
			}

			nCount = 0;
			m_nRxSize = 0;
			lStartTime = System.currentTimeMillis();
			int nPollCount = 0;

			do {
				nPollCount++;
				// Each poll waits at most a second, so the overall wait can run up to about a
				// second past nTimeOut before the check below fires.
				byte[] byTempRsp = mServiceManager.getReaderQueue().poll(1000L, TimeUnit.MILLISECONDS);

				// the first 5 bytes of each received block are the transport header
				for (int i = 5; byTempRsp != null && i < byTempRsp.length; i++) {
					byte ch = byTempRsp[i];

					if (nStep == KICC_STEP.STEP_INI) {
						if (ch == STX) {
							nStep = KICC_STEP.STEP_LEN;
						}
						// An ACK ends scanning of this block and the loop polls for the next one,
						// unless a cancel is under way.
						if (ch == 0x06 && !getCancelReadICCard()) {
							break;
						}
						if (ch == 0x15) {
							nStep = KICC_STEP.STEP_NAK;
						}
					} else if (nStep == KICC_STEP.STEP_LEN) {
						// LEN is read as two bytes from here; STEP_CNT then consumes the low LEN
						// byte, and the GCD, FCD and CID states each skip bytes until CMD, the
						// group code and byCmdId appear in turn.
						if (i + 1 >= byTempRsp.length) {
							nRet = 1017;
							break;
						}
						nLength = (ch & 0xFF) * 256 + (byTempRsp[i + 1] & 0xFF);
						// The whole frame must arrive in one block: 5 header bytes + STX + nLength
						// + ETX + 2 CRC bytes = nLength + 9. nLength - 6 is the data count and
						// must fit byRxBuffer; e.g. nLength 58 needs a 67-byte block and room for
						// 52 bytes.
						if (nLength + 9 != byTempRsp.length || nLength - 6 > byRxBuffer.length) {
							nRet = 1017;
							break;
						}
						nStep = KICC_STEP.STEP_CNT;
						m_nRxSize = 0;
					} else if (nStep == KICC_STEP.STEP_CNT) {
						nStep = KICC_STEP.STEP_GCD;
					} else if (nStep == KICC_STEP.STEP_GCD) {
						if (ch == CMD) {
							nStep = KICC_STEP.STEP_FCD;
						}
					} else if (nStep == KICC_STEP.STEP_FCD) {
						if (ch == GroupCode) {
							nStep = KICC_STEP.STEP_CID;
						}
					} else if (nStep == KICC_STEP.STEP_CID) {
						if (ch == byCmdId) {
							nStep = KICC_STEP.STEP_DAT;
						}
					} else if (nStep == KICC_STEP.STEP_DAT) {
						if (m_nRxSize >= byRxBuffer.length) {
							nRet = 1017;
							break;
						}
						byRxBuffer[m_nRxSize++] = ch;
						// The data ends after nLength - 6 bytes, since LEN, counter and the three
						// command bytes make up the other six; only then does the request counter
						// advance.
						if (m_nRxSize == nLength - 6) {
							nStep = KICC_STEP.STEP_ETX;
							if (mICCnt >= 255) {
								mICCnt = 1;
							} else {
								mICCnt++;
							}
						}
					} else if (nStep == KICC_STEP.STEP_ETX) {
						// The first byte after the data completes the reply.
						nStep = KICC_STEP.STEP_END;
						break;
					}

					// Checked after the state handling so a 0x15 seen in STEP_INI stops at once
					// with 1004.
					if (nStep == KICC_STEP.STEP_NAK) {
						nRet = 1004;
						break;
					}
				}

				if (byTempRsp != null) {
					Arrays.fill(byTempRsp, (byte) 0xFF);
					Arrays.fill(byTempRsp, (byte) 0x00);

					byTempRsp = null;
					System.gc();

					Runtime.getRuntime().gc();
					// Clearing here discards any further queued blocks; the next poll waits for
					// new data.
					mServiceManager.getReaderQueue().clear();
				}

				if (nStep == KICC_STEP.STEP_END) {
					return nRet;
				}

				lEndTime = System.currentTimeMillis();
				if (lEndTime - lStartTime > nTimeOut) {
					nRet = 1017;
					return nRet;
				}
			} while (nRet == 0);

			return nRet;

		} catch (InterruptedException e) {
			nRet = 1017;
			// An InterruptedException from poll and a NullPointerException, for example a null
			// byData with nDataSize above 0, both map to 1017.
			e.printStackTrace();
		} catch (NullPointerException e1) {
			nRet = 1017;
			e1.printStackTrace();
		}

		return nRet;
	}

	// CRC-16 (seed 0x8005) over the packet, returned low byte first
	public byte[] getCheckSum(byte[] pData, int usnLen) {

		long  usTemp;
		long usCRC16;
		long usSeed;
		usSeed = 0x8005;
		usSeed = usSeed & 0xFFFF;
		usCRC16 = 0xFFFF;
		int nPosOfData = 0;

		// Starting from 0xFFFF, bits go in least significant first, the register shifts right and
		// XORs the seed whenever the compared low bits differ; the result is complemented and
		// byte-swapped. The do-while reads at least one byte, so a usnLen of 0 or less still
		// processes pData[0].
		do {
			usTemp = (pData[nPosOfData++] & 0xFF);
			for (int i = 0; i < 8; i++) {
				long nCRCTemp = (((usCRC16 & 0x01) ^ (usTemp & 0x01)) & 0xFFFF);

				if (nCRCTemp != 0) {
					usCRC16 = (((usCRC16 >> 1) ^ (usSeed & 0xFFFF)) & 0xFFFF);
				} else {
					usCRC16 = usCRC16 >> 1;
				}
				usTemp = usTemp >> 1;
			}
		} while (--usnLen > 0);

		usCRC16 = ~(usCRC16 & 0xFFFF);
		usTemp = (usCRC16 & 0xFFFF);

		long usCRC16_TMP1 = usTemp >> 8;
		long usCRC16_TMP2 = usCRC16_TMP1 & 0xFF;
		long usCRC16_TMP3 = usCRC16_TMP2 & 0x00FF;
		long usCRC16_TMP4 = usCRC16 << 8;
		long usCRC16_TMP5 = usCRC16_TMP4 & 0xFF00;

		usCRC16 = usCRC16_TMP3 | usCRC16_TMP5;

		byte[] usCRC = new byte[2];

		usCRC[0] = (byte) ((usCRC16 & 0xFF00) >> 8);
		usCRC[1] = (byte) (usCRC16 & 0xFF);

		return usCRC;
	}

	/**
	 * XORs bytes from index 5 up to nSize - 1, skipping the 5-byte transport header; an nSize of 5
	 * or less yields 0.
	 */
	public static byte getLRC(byte[] pData, int nSize) {
		byte byLRC = 0;

		for (int i = 5; i < nSize; i++) {
			byLRC ^= pData[i];
		}
		return byLRC;
	}

	/**
	 * Digits give 0..9 and 'A'..'F' give 10..15; any byte above '9' is treated as an uppercase
	 * letter, so 'a' gives 42.
	 */
	public static byte CONVERTINT(byte cInput) {
		byte bRet;

		if (cInput > '9')
			bRet = (byte) (10 + (cInput - 'A'));
		else
			bRet = (byte) (cInput - '0');

		return bRet;
	}

	/**
	 * Packs two hex digits per byte, first digit high; e.g. "1F" gives 0x1F. An odd length throws
	 * ArrayIndexOutOfBoundsException on the missing second digit, and an empty input gives an
	 * empty array.
	 */
	public static byte[] convertHexaToInteger(byte[] szHexa) {
		byte[] szIntr = new byte[szHexa.length / 2];

		int i = 0;

		for (int j = 0; j < szHexa.length; ++i) {
			byte ch1 = CONVERTINT(szHexa[j++]);
			byte bData = (byte) (ch1 << 4);

			byte ch2 = CONVERTINT(szHexa[j++]);
			bData += ch2 & 0x0F;

			szIntr[i] = bData;
		}

		return szIntr;
	}

	/**
	 * Runs on the looper of the thread that created this instance; message 1 with arg1 1000 marks
	 * the link lost and queues event 2000 only if it was connected, while arg1 1002 starts the
	 * runnables, marks it connected and queues event 2001.
	 */
	private final Handler mKICCHandler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message message) {

			Log.d(TAG, "mMSRHandler.handleMessage(" + message + ")");
			switch (message.what) {

			case 1: {

				if (message.arg1 == 1000) {
					if (isConnected == true) {
						
						isConnected = false;
						
						try {
							eventQueue.put(new StatusUpdateEvent(MPosIcKICC.this, 2000));
		
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				if (message.arg1 == 1002) {
					// The input and event runnables are started, once per pool, before the
					// connected event is queued.
					executeRunnbles();
					
					isConnected = true;

					try {
						eventQueue.put(new StatusUpdateEvent(MPosIcKICC.this, 2001));

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				break;
			}
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	public void executeRunnbles() {

		// Callbacks are created on the first call and reused afterwards.
		if (eventCallbacks == null) {
			eventCallbacks = createEventCallbacks();
		}

		// Once per pool: those runnables take from the static queues for every later connect.
		if (threadPoolExecutor != null)
			return;
		getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));

		getThreadPoolExecutor().execute(new EventRunnable(eventQueue));

	}

	/**
	 * The pool is static and shared by all instances, with four fixed threads and the unbounded
	 * static workQueue. The first executeRunnbles call submits two tasks.
	 */
	protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (threadPoolExecutor == null && this instanceof MPosIcKICC) {
			threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0L,
					TimeUnit.MILLISECONDS, workQueue);
		}
		return threadPoolExecutor;
	}

	/**
	 * Interrupts the pool threads and waits in slices of the timeout field, or 100 ms when that is
	 * not positive, until they end; the reference is dropped even after an interrupt so the next
	 * executeRunnbles builds a fresh pool. Only eventQueue and workQueue are cleared; inputQueue
	 * and printQueue keep their contents.
	 */
	protected void shutdownThreadPool() {
		if (threadPoolExecutor != null) {
			threadPoolExecutor.shutdownNow();
			try {


				while (!threadPoolExecutor.awaitTermination(timeout > 0 ? timeout : 100,
						TimeUnit.MILLISECONDS)) {
				}
			} catch (InterruptedException e) {

			} finally {
				threadPoolExecutor = null;
			}
		}
		eventQueue.clear();
		workQueue.clear();
	}

	public EventCallbacks getEventCallbacks() {
		return this.eventCallbacks;
	}

	protected EventCallbacks createEventCallbacks() {
		return new MPosIcKICCCallbacks();
	}

	/**
	 * Each listener list is guarded by its own monitor, so add and remove wait while an event is
	 * being delivered from that list.
	 */
	public void addDataListener(DataListener dataListener) {
		synchronized (dataListeners) {
			dataListeners.addElement(dataListener);
		}
	}

	public void removeDataListener(DataListener dataListener) {
		synchronized (dataListeners) {
			dataListeners.removeElement(dataListener);
		}
	}

	public void addDirectIOListener(DirectIOListener directIOListener) {
		synchronized (directIOListeners) {
			directIOListeners.addElement(directIOListener);
		}
	}

	public void removeDirectIOListener(DirectIOListener directIOListener) {
		synchronized (directIOListeners) {
			directIOListeners.removeElement(directIOListener);
		}
	}

	public void addStatusUpdateListener(StatusUpdateListener statusUpdateListener) {

		synchronized (statusUpdateListeners) {
			statusUpdateListeners.addElement(statusUpdateListener);
		}
	}

	public void removeStatusUpdateListener(StatusUpdateListener statusUpdateListener) {
		synchronized (statusUpdateListeners) {
			statusUpdateListeners.removeElement(statusUpdateListener);
		}
	}

	/**
	 * Delivers events to the outer instance's listener lists; each fire method holds the list's
	 * lock for the whole loop, so a slow listener delays the rest and blocks add or remove calls
	 * from other threads.
	 */
	protected class MPosIcKICCCallbacks implements EventCallbacks {

		/**
		 * Reports the outer reader as the source of every event.
		 */
		public MPosControllerDevices getEventSource() {
			return MPosIcKICC.this;
		}

		@Override
		public void fireDataEvent(DataEvent e) {
			synchronized (dataListeners) {
				for (int x = 0; x < dataListeners.size(); x++)
					((DataListener) dataListeners.elementAt(x)).dataOccurred(e);
			}
		}

		@Override
		public void fireDirectIOEvent(DirectIOEvent e) {
			synchronized (directIOListeners) {
				for (int x = 0; x < directIOListeners.size(); x++)
					((DirectIOListener) directIOListeners.elementAt(x)).directIOOccurred(e);
			}
		}

		@Override
		public void fireErrorEvent(ErrorEvent e) {
			synchronized (errorListeners) {
				for (int x = 0; x < errorListeners.size(); x++)
					((ErrorListener) errorListeners.elementAt(x)).errorOccurred(e);
			}
		}

		@Override
		public void fireOutputCompleteEvent(OutputCompleteEvent e) {
			synchronized (outputCompleteListeners) {
				for (int x = 0; x < outputCompleteListeners.size(); x++)
					((OutputCompleteListener) outputCompleteListeners.elementAt(x))
							.outputCompleteOccurred(e);
			}
		}

		@Override
		public void fireStatusUpdateEvent(StatusUpdateEvent e) {
			synchronized (statusUpdateListeners) {
				for (int x = 0; x < statusUpdateListeners.size(); x++)
					((StatusUpdateListener) statusUpdateListeners.elementAt(x))
							.statusUpdateOccurred(e);
			}
		}
	}

}
