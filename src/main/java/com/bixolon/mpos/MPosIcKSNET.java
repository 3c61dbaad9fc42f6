/*
 * Talks to an IC card reader over the controller's connectivity layer and turns its replies and
 * notifications into method results and status events. openService sets the reader queue, takes
 * the first physically connected device in slots 10 to 19 whose connected entry is 0 or 10, and
 * binds it to virtual slot 19 with mKSNETHandler. The device only counts as connected once that
 * handler gets a what 1, arg1 1002 message, which also starts the shared input and event
 * runnables. Each request method builds a payload and calls SendRecv, which frames and writes it,
 * then parses the reply from the reader queue into a buffer and leaves its length in m_nRxSize.
 * Unsolicited what 2 messages go to isDetectedIcCard, which posts insert and remove status events
 * to the static eventQueue, and the inner callbacks class delivers events to the listener vectors.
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

/**
 * Connection state and reply parser state are per instance, while the event, input, print and work
 * queues and the thread pool are static, so every instance posts events to the same eventQueue and
 * shares one set of runnables.
 */
public class MPosIcKSNET extends MPosControllerDevices {

    // Tag
    private static final String TAG = "MPosIcKSNET" ;

    // Return code from service
    public long nRet = 0 ;

    /**
     * Physical device ID taken from the first matching slot in openService; 0 means none was
     * found. directIO and setReadMode select it with setCurrentDeviceID before calling the base
     * class.
     */
    public int mDevID = 0;

    /**
     * Slot that openService binds to, fixed at 19 once a device is found; closeService clears this
     * slot, so a close before any device is found clears slot 0.
     */
    public int mVirtualDevID = 0;

    /**
     * Set true only when mKSNETHandler gets a connect message (arg1 1002), and false on a
     * disconnect message (arg1 1000) or in closeService; every request method checks it first.
     */
    public boolean isConnected = false;

    // for timeout control
    private int timeout = 0 ;

    CountDownTimer mCountDownTimer = null;

    /**
     * Count of data bytes SendRecv stored in the receive buffer; request methods copy exactly this
     * many bytes to the caller. Reset to 0 before every request and whenever the parser starts
     * over.
     */
    private int m_nRxSize = 0;

    /**
     * States of the reply parser in SendRecv, in frame order: wait for STX 0x02, two length bytes,
     * command id, data, ETX, LRC, then done; STEP_MISMATCH makes the parser drop the current chunk
     * and start over.
     */
    public enum KS_NET_STEP{
        STEP_INI, STEP_LEN, STEP_CID, STEP_DAT, STEP_ETX, STEP_LRC, STEP_END, STEP_MISMATCH
    }
    /**
     * Reset to STEP_INI at the start of each SendRecv and kept across polled chunks, so a reply
     * split over several chunks still parses.
     */
    KS_NET_STEP nStep = KS_NET_STEP.STEP_INI ;
    /**
     * Set true when SendRecv starts waiting; if it reads false after a poll, SendRecv stops with
     * 1018.
     */
    private boolean m_bReceiveData = true ;

    /**
     * mKSNETHandler and isDetectedIcCard put status events here for the EventRunnable started in
     * executeRunnbles; shutdownThreadPool clears it.
     */
    public static final LinkedBlockingQueue<MPosEvent> eventQueue = new LinkedBlockingQueue<MPosEvent>();

    /**
     * Handed together with printQueue to the InputRunnable started in executeRunnbles.
     */
    protected static final LinkedBlockingQueue<PrintJob> inputQueue = new LinkedBlockingQueue<PrintJob>();
    /**
     * Task queue of the pool; it has no bound, so with core size equal to the maximum the pool
     * never grows past four threads.
     */
    protected static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
    protected static final LinkedBlockingQueue<PrintJob> printQueue = new LinkedBlockingQueue<PrintJob>();
    protected static final LinkedBlockingQueue<Integer> outputIDQueue = new LinkedBlockingQueue<Integer>();
    private final LinkedBlockingQueue<CountDownLatch> latchQueue = new LinkedBlockingQueue<CountDownLatch>();

    /**
     * Used as both core and maximum pool size.
     */
    protected static final int MAXIMUN_POOL_SIZE = 4;
    /**
     * Null until executeRunnbles first starts the runnables and again after shutdownThreadPool, so
     * the next connect starts them anew.
     */
    private static ThreadPoolExecutor threadPoolExecutor;


    /**
     * Each listener vector is also the lock for adding, removing and delivering, so a delivery
     * loop never sees its list change midway.
     */
    protected Vector dataListeners;
    protected Vector directIOListeners;
    protected Vector errorListeners;
    protected Vector outputCompleteListeners;
    protected Vector statusUpdateListeners;


    private EventCallbacks eventCallbacks;

    /**
     * The vectors are created here so the fire methods never meet a null vector.
     */
    public MPosIcKSNET() {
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
    public int getCurrentDeviceID(){
        return mDevID;
    }

    /**
     * Returns 1 without reopening when already connected, 1000 if the base open throws, and the
     * base code unchanged when that is not 0. A return of 0 only means a device was bound;
     * isConnected is set later by the handler.
     */
    public long openService(Context context) {
        nRet = 0L;

        if(isConnected){
            nRet = 1L;
        } else {
            try {
                nRet = super.openService(context, mKSNETHandler);
            } catch (Exception e) {
                return 1000L;
            }

            if (nRet != 0L) {
                return nRet;
            }

            // SendRecv polls this queue, so it must be set before any request.
            mServiceManager.setReaderQueue(readQueue);
            byte[] data = null;
            // When nothing is physically connected yet, a device search runs and its IDs are
            // packed one per byte into data; if it finds none, 1005 is set and the service closed.
            if(mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() == 0) {
                int[] devArr = MPosControllerConfig.searchDevices();
                if (devArr != null && devArr.length > 0) {
                    ByteBuffer dataBuf = ByteBuffer.allocate(devArr.length);

                    for (int i = 0; i < devArr.length; i++) {
                        dataBuf.put((byte) devArr[i]);
                    }
                    data = dataBuf.array();
                } else {
                    nRet = 1005L;
                    closeService(0);
                }
            }

            // Checked again because after the search devices may now be physically connected, or
            // still none.
            if (mServiceManager != null && mServiceManager.getConnectivityManager().getCntPhysicallyconnectedList() != 0) {


                // An interface type of 0 gives 1001 and, unlike the cases below, does not close
                // the service.
                if (mInterfaceType != 0) {
                    // For example, if slot 10 is empty and slot 11 holds ID 5 with connected entry
                    // 0, mDevID becomes 5 and the virtual slot 19.
                    for (int i = 10; i < 20; i++) {
                        if (mConnectivityManager.getPhysicallyconnectedList(i) != 0 && (mConnectivityManager.getConnectedList()[i] == 0 || mConnectivityManager.getConnectedList()[i] == 10)) {
                            mDevID = mConnectivityManager.getPhysicallyconnectedList(i);
                            mVirtualDevID = 19;
                            break;
                        }
                    }
                    if (mDevID != 0) {
                        // Registers the handler, interface and address under the virtual slot;
                        // only a 0 result sets the process to 1000, otherwise, as when no slot
                        // matched, 1006 is set and the service closed.
                        if (mConnectivityHandler.checkInvalidHandler(mVirtualDevID, mInterfaceType, mAddress, mKSNETHandler) == 0L) {
                            mServiceManager.setProcess(1000);
                        } else {
                            nRet = 1006L;
                            closeService(0);
                        }
                    } else {
                        nRet = 1006L;
                        closeService(0);
                    }
                } else {
                    nRet = 1001L;
                }
            }
        }
        return nRet;
    }

    /**
     * Returns 0 whatever the base call reports.
     */
    @Override
    public long setTimeout(int timeout) {
        super.setTimeout(timeout);
        return 0L;
    }

    /**
     * Always returns 0 and leaves mDevID and the thread pool as they are.
     */
    @Override
    public long closeService(int closeTimeout) {
        isConnected = false;
        mConnectivityManager.setConnectedList(0, mVirtualDevID);
        int pos = mConnectivityManager.getConnectedListCnt();
        // The shared connection is disconnected only once no slot is still marked connected, so
        // other devices on it stay up.
        if (pos == 0) {
            mConnectivityManager.disconnect(mKSNETHandler);
        }
        // Clears interface, address, handler and device ID for this slot before the base close.
        mConnectivityHandler.setInterface(0, mVirtualDevID);
        mConnectivityHandler.setInterfaceAddress(null, mVirtualDevID);
        mConnectivityHandler.setHandler(null, mVirtualDevID);
        mConnectivityManager.setDeviceID(0, mVirtualDevID);
        super.closeService(closeTimeout);

        return 0L;
    }


    /**
     * Reports the handler's connect state, not whether openService returned 0.
     */
    @Override
    public boolean isOpen() {
        return isConnected;
    }

    public long getDeviceId() {
        return mDevID;
    }

    /**
     * Selects mDevID as the current device before the base send; returns 1006 without sending when
     * not connected.
     */
    @Override
    public long directIO(byte[] data) {
        long nRet = 0L;
        if (isConnected) {
            setCurrentDeviceID(mDevID);
            nRet = super.directIO(data);
        } else {
            nRet = 1006L;
        }
        return nRet;
    }

    /**
     * Does nothing and reports 0.
     */
    @Override
    public long selectForceConvertHIDInputDeviceTo(int deviceType) {
        return 0L;
    }



    /**
     * Always 0.
     */
    @Override
    public long getResult() {
        return 0L;
    }

    /**
     * Selects mDevID first; unlike the request methods it does not check isConnected.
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

    @Override
    public long setTransaction(int mode) {
        return super.setTransaction(mode);
    }

    /**
     * Sends command 0xC0 with a 3-byte payload, the first two bytes of byYear then ASCII '1', and
     * waits up to 3 s. On success it copies m_nRxSize bytes, at most 128, into byResultData; on
     * failure byResultData is left unchanged.
     */
    public long getDeviceInformation(byte []byYear, byte []byResultData)
    {
        if(isConnected)
        {
            int nSize = 0;
            byte[] byData = new byte[3];
            byte []byResponse = new byte[128];
            m_nRxSize = 0;

            byData[nSize++] = byYear[0];
            byData[nSize++] = byYear[1];
            byData[nSize++] = '1';

            nRet = SendRecv((byte)0xC0, byData, nSize, byResponse, true,3000);
            if(nRet == 0L){
                System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);

                if(byResponse != null) {
                    // The local reply copy is overwritten with 0xFF, then with 0, and a collection
                    // is requested; the caller's byResultData keeps its copy.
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
            nRet = 1006L;
        }
        return nRet ;
    }

    /**
     * Sends command 0xC2 with a 23-byte payload: 12 bytes of currentTime, 9 of totalPrice and the
     * timeout as two ASCII digits. The reply, up to 2048 bytes, goes to byResultData and its
     * length to responseSize[0] when that array is given.
     */
    public long creditTransaction(byte []currentTime,byte []totalPrice, int timeOut, byte []byResultData, int[] responseSize)
    {
        if(isConnected)
        {
            int nSize = 0;
            byte[] byData = new byte[64];
            byte []byResponse = new byte[2048];
            m_nRxSize = 0;

            for(int i = 0 ; i < 12; i++) {
                byData[nSize++] = currentTime[i];
            }

            for(int i = 0 ; i < 9; i++) {
                byData[nSize++] = totalPrice[i];
            }
            // Zero-padded, so 5 becomes "05"; only the first two characters are sent, so 100 or
            // more sends "10" while the wait below still uses the full value.
            String strTimeOut = String.format("%02d", timeOut);
            byte [] byTimeOut = strTimeOut.getBytes();
            byData[nSize++] = byTimeOut[0];
            byData[nSize++] = byTimeOut[1];

            // The wait allows 5 s beyond the reader's own timeout: 30 gives 35000 ms.
            nRet = SendRecv((byte)0xC2, byData, nSize, byResponse, true,(timeOut * 1000) + 5000);
            if(nRet == 0L){
                System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);
                if (responseSize != null) {
                    responseSize[0] = m_nRxSize;
                }
                if(byResponse != null) {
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
            nRet = 1006L;
        }
        return nRet ;
    }

    /**
     * Sends command 0xC3 with 12 bytes of currentTime, 9 of totalPrice, 2 of rspCode, 3 of icCode
     * and all of emv, then waits up to 5 s for a reply of at most 128 bytes copied to
     * byResultData.
     */
    public long secondGenerate(byte []currentTime  ,byte []totalPrice, byte []rspCode  ,byte []icCode, byte []emv, byte []byResultData)
    {
        if(isConnected)
        {
            int nSize = 0;
            byte[] byData = new byte[512];
            byte []byResponse = new byte[128];
            m_nRxSize = 0;

            for(int i = 0 ; i < 12; i++) {
                byData[nSize++] = currentTime[i];
            }

            for(int i = 0 ; i < 9; i++) {
                byData[nSize++] = totalPrice[i];
            }

            for(int i = 0 ; i < 2; i++) {
                byData[nSize++] = rspCode[i];
            }

            for(int i = 0 ; i < 3; i++) {
                byData[nSize++] = icCode[i];
            }

            // The fixed part is 26 bytes, so an emv longer than 486 bytes overruns the 512-byte
            // buffer and throws before anything is sent.
            for(int i = 0; i < emv.length ; i++){ 
                byData[nSize++] = emv[i];
            }

            nRet = SendRecv((byte)0xC3, byData, nSize, byResponse, true,5000);
            if(nRet == 0L){
                System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);
                if(byResponse != null) {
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
            nRet = 1006L;
        }
        return nRet ;
    }

    /**
     * Sends command 0xC4 twice with the 16-byte model number followed first by 'K', then by 'S'.
     * The first reply is copied into byResultData, the second replaces it only when
     * byResultData[0] is '0', and the returned code is that of the second request.
     */
    public long checkIntegrity(byte []modelNumber  ,byte []byResultData)
    {
        if(isConnected)
        {
            int nSize = 0;
            byte[] byData = new byte[17];
            byte []byResponse = new byte[128];
            m_nRxSize = 0;

            // Leaves nSize at 16, so the marker byte makes a 17-byte payload.
            for(nSize = 0; nSize < 16; nSize++) {
                byData[nSize] = modelNumber[nSize];
            }
            byData[nSize++] = 'K';
            nRet = SendRecv((byte)0xC4, byData, nSize, byResponse, true,3000);
            if(nRet == 0L){
                System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);
            }

            m_nRxSize = 0;
            for(nSize = 0; nSize < 16; nSize++) {
                byData[nSize] = modelNumber[nSize];
            }
            byData[nSize++] = 'S';
            nRet = SendRecv((byte)0xC4, byData, nSize, byResponse, true,3000);
            if(nRet == 0L){

                // If the first request failed, byResultData was not written, so this test reads
                // whatever the caller passed in.
                if(byResultData[0] == '0' && byResultData[0] == '0')
                {
                    System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);
                }

                if(byResponse != null) {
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
            nRet = 1006L;
        }
        return nRet ;
    }


    /**
     * Sends command 0xC5 with 12 bytes of currentTime, 7 spaces, errorCode as two binary bytes and
     * the timeout as two ASCII digits, 23 bytes in all, with the same wait and result handling as
     * creditTransaction.
     */
    public long fallbackTransaction(byte []currentTime,int errorCode, int timeOut, byte []byResultData, int[] responseSize)
    {
        if(isConnected)
        {
            int nSize = 0;
            byte[] byData = new byte[64];
            byte []byResponse = new byte[2048];
            m_nRxSize = 0;

            for(int i = 0 ; i < 12; i++) {
                byData[nSize++] = currentTime[i];
            }

            for(int i = 0 ; i < 7; i++) {
                byData[nSize++] = ' ';
            }
            // High byte first and only the low 16 bits kept: 0x0102 gives 0x01, 0x02.
            byData[nSize++] =  (byte)((errorCode >>> 8) & 0xFF);
            byData[nSize++] = (byte)(errorCode & 0xFF);

            String strTimeOut = String.format("%02d", timeOut);
            byte [] byTimeOut = strTimeOut.getBytes();
            byData[nSize++] = byTimeOut[0];
            byData[nSize++] = byTimeOut[1];

            nRet = SendRecv((byte)0xC5, byData, nSize, byResponse, true,(timeOut * 1000) + 5000);
            if(nRet == 0L){
                System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);
                if (responseSize != null) {
                    responseSize[0] = m_nRxSize;
                }
                if(byResponse != null) {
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
            nRet = 1006L;
        }
        return nRet ;
    }

    /**
     * Sends command 0xC1 with no payload and waits up to 3 s; the reply, up to 1024 bytes, is
     * copied but the local buffer is not wiped.
     */
    public long cancelTransaction(byte []byResultData)
    {
        if(isConnected)
        {
            byte []byResponse = new byte[1024];
            m_nRxSize = 0;

            nRet = SendRecv((byte)0xC1, null, 0, byResponse, true,3000);
            if(nRet == 0L){
                System.arraycopy(byResponse, 0, byResultData, 0, m_nRxSize);
            }
        }
        else
        {
            nRet = 1006L;
        }
        return nRet ;
    }

    /**
     * Frames the payload, writes it and, when bResponse is true, polls for the reply until it
     * parses, the time limit passes (1017) or m_bReceiveData is false (1018). Returns 0 on success
     * with the reply data in byRxBuffer and its length in m_nRxSize; with bResponse false it
     * returns 0 right after the write.
     */
    public long SendRecv(byte byCmdId,byte[] byData, int nDataSize, byte[] byRxBuffer, boolean bResponse, int nTimeOut) {
        long nRet = 0L;
        // 11 bytes of framing: 5 header bytes, STX, 2 length bytes, command id, ETX and LRC.
        byte []byCommand = new byte[nDataSize + 11];
        int nCount = 0;
        // Size of the inner frame from STX to LRC: the payload plus 6.
        int nCapacity = nDataSize + 6;
        long lStartTime = 0 ;
        long lEndTime = 0 ;
        byte bData= 0;
        boolean bHiLen = true ;
        int nLength = 0;
        int nHiLen = 0;
        int nLowLen = 0;

        nStep = KS_NET_STEP.STEP_INI ;

        // 1st Clear Queue
        mServiceManager.getReaderQueue().clear();
        // Dropping queued chunks first means the parser only sees data that arrives after this
        // request; zeroing the receive buffer makes bytes past m_nRxSize read as 0.
        if (byRxBuffer != null) {
            Arrays.fill(byRxBuffer, (byte)0x00);
        } // Array Clear

        try {
            // Wrapper header with little-endian payload size, then STX, big-endian length, command id, data, ETX, LRC
            byCommand[nCount++] = 0x1F;
            byCommand[nCount++] = 0x54;
            byCommand[nCount++] = 0;
            // For getDeviceInformation's 3-byte payload the frame is 14 bytes: 1F 54 00 09 00 02
            // 00 05 C0, the three data bytes, 03 and the LRC.
            byCommand[nCount++] = (byte)((nCapacity) & 0xFF);
            byCommand[nCount++] = (byte)(nCapacity >> 8 & 0xff);
            byCommand[nCount++] = 0x02;
            byCommand[nCount++] = (byte)(((nDataSize + 2) >>> 8) & 0xFF);
            byCommand[nCount++] = (byte)((nDataSize + 2) & 0xFF);
            byCommand[nCount++] = byCmdId;

            for (int i = 0; i < nDataSize; i++) {
                byCommand[nCount++] = byData[i];
            }

            byCommand[nCount++] = 0x03;
            // nCount here is the LRC's own index, payload size plus 10.
            byCommand[nCount++] = getLRC(byCommand, nCount);

            // Always written to connection slot 10, not to mDevID.
            mServiceManager.getConnectivityManager().write(10, byCommand);

            if(bResponse) {
                nCount = 0;
                m_nRxSize = 0;
                lStartTime = System.currentTimeMillis();
                m_bReceiveData = true ;
                do {

                    // Waits at most 1 s per chunk; a null result falls through to the time check.
                    byte[] byRsp = mServiceManager.getReaderQueue().poll(1000, TimeUnit.MILLISECONDS);
                    // Starts at index 5 in every chunk, skipping the 5-byte wrapper header each
                    // chunk is expected to carry.
                    for (int i = 5;  (byRsp != null && i < byRsp.length); i++) {
                        bData = byRsp[i];
                        if(nStep == KS_NET_STEP.STEP_INI) {
                            if(bData == 0x02) {
                                nStep =  KS_NET_STEP.STEP_LEN ;
                            }
                        }
                        else if(nStep == KS_NET_STEP.STEP_LEN) {
                            if(bHiLen) {
                                // Java bytes are signed, so negatives get 256 added to give 0 to
                                // 255.
                                nHiLen = (bData < 0) ? bData + 256 : bData ;
                                bHiLen = false ;
                            }
                            else {
                                nLowLen = (bData < 0) ? bData + 256 : bData ;
                                // Big-endian: 0x00 then 0x05 gives 5.
                                nLength = (nHiLen << 8) | nLowLen ;
                                nStep =  KS_NET_STEP.STEP_CID ;
                                m_nRxSize = 0;
                            }
                        }
                        else if(nStep == KS_NET_STEP.STEP_CID) {
                            // A reply carries the request's command id with bit 0x10 set, so 0xC2
                            // expects 0xD2. An id of 0xD6, the one card notifications use,
                            // restarts the search for STX within this chunk; any other id is a
                            // mismatch.
                            int reqCID = (byCmdId < 0) ? byCmdId + 256 : byCmdId ;
                            int resCID = (bData < 0) ? bData + 256 : bData ;
                            int compareCID = 0xD6 ;
                            if((reqCID | 0x10) != resCID) {
                                if(resCID == compareCID) {
                                    nStep = KS_NET_STEP.STEP_INI ;
                                    bHiLen = true ;
                                }
                                else
                                    nStep = KS_NET_STEP.STEP_MISMATCH ;
                            }
                            else {
                                nStep =  KS_NET_STEP.STEP_DAT ;
                            }
                        }
                        else if(nStep == KS_NET_STEP.STEP_DAT) {
                            // A reply longer than byRxBuffer is treated as a mismatch and dropped
                            // rather than written past the buffer.
                            if(m_nRxSize >= byRxBuffer.length) {
                                nStep = KS_NET_STEP.STEP_MISMATCH ;
                            }
                            else {
                                byRxBuffer[m_nRxSize++] = bData;
                                // The length field counts 2 bytes beyond the data, matching the
                                // payload plus 2 written on send, so data ends after nLength − 2
                                // bytes.
                                if(m_nRxSize == (nLength - 2)) {
                                    nStep =  KS_NET_STEP.STEP_ETX ;
                                }
                            }
                        }
                        else if(nStep == KS_NET_STEP.STEP_ETX) {
                            // ETX and LRC are consumed without being compared.
                            nStep = KS_NET_STEP.STEP_LRC ;
                        }
                        else if(nStep == KS_NET_STEP.STEP_LRC) {
                            nStep = KS_NET_STEP.STEP_END ;
                            break ;
                        }

                        // Resets all parser state and drops the rest of this chunk; parsing
                        // resumes with the next polled chunk.
                        if(nStep == KS_NET_STEP.STEP_MISMATCH) {
                            nStep = KS_NET_STEP.STEP_INI ;
                            nLength = 0 ;
                            bHiLen = true ;
                            m_nRxSize = 0;
                            break ;
                        }
                    }
                    // Each chunk is wiped and dropped after parsing, as the request methods do
                    // with their reply buffers.
                    if(byRsp != null) {
                        Arrays.fill(byRsp, (byte) 0xFF);
                        Arrays.fill(byRsp, (byte) 0x00);
                        byRsp = null;
                        System.gc();
                        Runtime.getRuntime().gc();
                    }

                    if (nStep == KS_NET_STEP.STEP_END) {
                        break ;
                    }

                    if(!m_bReceiveData) {
                        nRet = 1018L ;
                        break ;
                    }

                    // The limit is checked only after each poll, so the wait can overrun nTimeOut
                    // by up to about 1 s.
                    lEndTime = System.currentTimeMillis();
                    if ((lEndTime - lStartTime) > nTimeOut) {
                        nRet = 1017L;
                        break;
                    }
                } while (true);
            }

        } catch (InterruptedException e) {
            // An interrupt while polling is reported as 1017, like a timeout.
            nRet = 1017L;
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            // A null byData with a positive size, or a null byRxBuffer once data arrives, also
            // ends as 1017.
            nRet = 1017L;
            e.printStackTrace();
        }
        return nRet;
    }

    // XOR over the length, command id and data bytes (between STX and ETX)
    public byte getLRC(byte[] byData, int nSize) {
        int nTemp = 0;
        int nLRC = 0x00;
        // nSize is the LRC's index, so starting at offset 6 with nSize − 7 steps stops just before
        // ETX; for a 3-byte payload, nSize 13 covers indexes 6 to 11.
        for (int i = 0; i < nSize - 7; i++) {
            nTemp = (byData[i + 6] < 0) ? byData[i + 6] + 256 : byData[i + 6];
            nLRC ^= nTemp;
        }
        return (byte)(nLRC & 0xFF);
    }

    /**
     * Maps one ASCII hex digit, '0' to '9' or 'A' to 'F', to its value: '7' gives 7, 'B' gives 11.
     */
    public byte CONVERTINT(byte h) {
        return (byte)(h > 0x39 ? 10 + (h - 0x41) : h - 0x30);
    }

    /**
     * Turns each pair of hex characters into one byte, high digit first: "A5" gives 0xA0 plus 5,
     * that is 0xA5. The input length must be even, since each step reads two characters.
     */
    public byte[] convertHexaToInteger(byte[] szHexa){
        byte[] szIntr = new byte[szHexa.length / 2] ;
        byte ch1 = 0;
        byte ch2 = 0;
        byte bData = 0 ;
        for(int i=0,j=0; j < szHexa.length; i++) {
            ch1 = CONVERTINT(szHexa[j++]);
            bData = (byte)(ch1 << 4);
            ch2 = CONVERTINT(szHexa[j++]);
            bData += (ch2 & 0x0F) ;
            szIntr[i] = bData ;
        }
        return szIntr ;
    }

    /**
     * Holds one 14-byte notification frame. Each new frame replaces what it holds, and an INS or
     * DEL frame clears it once recognised.
     */
    private ByteBuffer byRead = ByteBuffer.allocate(14);

    public void isDetectedIcCard(byte []readData) {
        try
        {
            // Only chunks starting with the 1F 54 00 header and holding 0xD6 at index 8, the
            // command id position after header, STX and length, replace the buffer.
            if(readData.length >= 9)
            {
                if ((readData[0] & 0xff) == 0x1F && (readData[1] & 0xff) == 0x54) {
                    if ((readData[2] & 0xff) == 0) {
                        if (readData[8] == (byte)0xD6) {
                            // The little-endian size from the header plus its 5 bytes limits the
                            // copy to one frame, which is then capped at the 14-byte buffer.
                            int len = (readData[3] & 0xff) + (readData[4] & 0xff) * 256;
                            int count = (readData.length > len + 5) ? len + 5 : readData.length;
                            byRead.clear();
                            byRead.put(readData, 0, Math.min(count, byRead.remaining()));
                        }
                    }
                }
            }
            // "INS" / "DEL" notifications from the reader
            if (byRead.position() == byRead.capacity()) {
                // Only a full 14-byte frame is checked: 1F 54 00 09 00 02 00 05 D6 'I' 'N' 'S' 03
                // LRC posts status 1003, and 'D' 'E' 'L' in its place posts 1002. A shorter frame
                // stays in the buffer without an event.
                if(byRead.get(8)==(byte)0xD6){
                    if(byRead.get(9) == (byte)'I' && byRead.get(10) == (byte)'N' && byRead.get(11) == (byte)'S'){
                        eventQueue.put(new StatusUpdateEvent(this, 1003));
                        byRead.clear();
                    }else if(byRead.get(9) == (byte)'D' && byRead.get(10) == (byte)'E' && byRead.get(11) == (byte)'L'){
                        eventQueue.put(new StatusUpdateEvent(this, 1002));
                        byRead.clear();
                    }
                }
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives messages from the connectivity layer: what 1 carries connection state in arg1, what
     * 2 carries received bytes in obj. Built with the Handler(Callback) constructor, it uses the
     * Looper of the thread that creates this object.
     */
    private final Handler mKSNETHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            Log.d(TAG, "mMSRHandler.handleMessage(" + msg + ")");

            switch (msg.what) {
                case 1:

                    // A disconnect posts status 2000 only when the device was connected, so
                    // repeated disconnect messages post a single event.
                    if (msg.arg1 == 1000) {
                        if (isConnected == true) {
                            isConnected = false;
                            try {
                                eventQueue.put(new StatusUpdateEvent(MPosIcKSNET.this, 2000));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Starts the runnables if not yet running, then marks the device connected and
                    // posts 2001; each connect message posts it again, even when already
                    // connected.
                    if (msg.arg1 == 1002) {
                        executeRunnbles();
                        isConnected = true;

                        try {
                            eventQueue.put(new StatusUpdateEvent(MPosIcKSNET.this, 2001));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case 2:

                    // obj must be a byte array; isDetectedIcCard only catches
                    // InterruptedException, so a null one throws out of the handler.
                    isDetectedIcCard((byte[]) msg.obj);

                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    /**
     * The callbacks are created before the pool check, so each instance gets its own callbacks
     * while the runnables start only once.
     */
    public void executeRunnbles() {
        if (eventCallbacks == null) {
            eventCallbacks = createEventCallbacks();
        }
        // The pool is static, fixed at four threads and shared by all instances.
        // Once per pool: those runnables take from the static queues for every later connect.
        if (threadPoolExecutor != null)
            return;
        getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
        getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
    }

    /**
     * Creates the pool on first call with four core and maximum threads, a keep-alive of 0 and
     * workQueue, then returns that pool until shutdownThreadPool clears it.
     */
    protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
        if (threadPoolExecutor == null) {
            if (this instanceof MPosIcKSNET){
                threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE,
                        0L, TimeUnit.MILLISECONDS, workQueue);
            }
        }
        return threadPoolExecutor;
    }

    /**
     * Interrupts the pool's threads and waits in steps of timeout ms, 100 when timeout is 0 or
     * less, until they end; an interrupt during the wait stops waiting. The field is cleared in
     * every case, so executeRunnbles starts fresh runnables later.
     */
    protected void shutdownThreadPool() {
        if (threadPoolExecutor != null) {
            threadPoolExecutor.shutdownNow();
            try {
                while (!threadPoolExecutor.awaitTermination(timeout > 0 ? timeout : 100, TimeUnit.MILLISECONDS)) {
                }
            } catch (InterruptedException ex) {
            } finally {
                threadPoolExecutor = null;
            }
        }
        // eventQueue and workQueue are cleared, but inputQueue and printQueue keep their jobs.
        eventQueue.clear();
        workQueue.clear();
    }

    public EventCallbacks getEventCallbacks() {
        return eventCallbacks;
    }

    /**
     * Protected so subclasses can supply their own callbacks; executeRunnbles calls it once per
     * instance.
     */
    protected EventCallbacks createEventCallbacks() {
        return new MPosIcKSNETCallbacks();
    }

    /**
     * Event listener management
     */
    public void addDataListener(DataListener l) {
        // addElement does not check for duplicates, so a listener added twice is called twice, and
        // removeElement removes one occurrence.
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
     * Event Callbacks
     */
    protected class MPosIcKSNETCallbacks implements EventCallbacks {

        /**
         * The outer instance is the event source.
         */
        public MPosControllerDevices getEventSource() {
            return MPosIcKSNET.this;
        }

        @Override
        public void fireDataEvent(DataEvent e) {
            // Listeners run on the calling thread while the vector is locked, so adds and removes
            // from other threads wait until delivery ends.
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
