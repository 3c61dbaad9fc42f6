/*
 * Opens and closes a service to a controller device and sends it configuration commands: it lists
 * attached device ids, manages custom and USB VID/PID entries, sets and reads serial settings and
 * reads a serial number. Each query writes a command through the connectivity manager and then
 * polls the service manager's reader queue for up to 3 s for the reply, switching the process code
 * from 1000 to 1016 for the exchange. A Handler receives connection notices. On a connect with a
 * device id set, it submits input, print and event runnables over static queues to a static thread
 * pool, then queues a status-update event. An inner callbacks class dispatches events to the
 * listener vectors.
 */
package com.bixolon.mpos;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;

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
import com.bixolon.mpos.services.runnable.PrintRunnable;
import com.bixolon.mpos.utility.Command;
import com.bixolon.mpos.utility.Devices;
import com.bixolon.mpos.utility.Utility;

import java.nio.ByteBuffer;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MPosControllerDeviceConfig extends MPosControllerDevices {

    private static final String TAG = "MPosControllerDeviceConfig";
    /**
     * Holds openService's intermediate result; the early returns of 1000 bypass it, so it can
     * differ from the value openService returned.
     */
    public long nRet = 0;
    /**
     * Set by openService from Devices.DEVICE_255; while it is still 0, a connect notice on the
     * handler closes the service instead of starting the worker tasks.
     */
    public int mDevID = 0;
    private int timeout = 0;
    CountDownTimer mCountDownTimer = null;

    /**
     * These queues are static, so every instance shares them, and so do the runnables started once
     * per pool; openService hands readQueue to the service manager, which the query methods then
     * poll for replies.
     */
    protected final static LinkedBlockingQueue<byte[]> readQueue;
    protected final static LinkedBlockingQueue<MPosEvent> eventQueue;
    protected final static LinkedBlockingQueue<PrintJob> inputQueue;
    protected final static LinkedBlockingQueue<Runnable> workQueue;
    protected final static LinkedBlockingQueue<PrintJob> printQueue;
    protected final static LinkedBlockingQueue<Integer> outputIDQueue;
    private final LinkedBlockingQueue<CountDownLatch> latchQueue;

    /**
     * Number of threads in the worker pool.
     */
    protected static final int MAXIMUN_POOL_SIZE = 4;

    /**
     * Static, so one pool serves every instance; shutdownThreadPool sets it back to null so that
     * the next connect builds and fills a new pool.
     */
    private static ThreadPoolExecutor threadPoolExecutor;

    static {
        readQueue = new LinkedBlockingQueue<byte[]>();
        eventQueue = new LinkedBlockingQueue<MPosEvent>();
        inputQueue = new LinkedBlockingQueue<PrintJob>();
        workQueue = new LinkedBlockingQueue<Runnable>();
        printQueue = new LinkedBlockingQueue<PrintJob>();
        outputIDQueue = new LinkedBlockingQueue<Integer>();
    }

    {
        // An instance initializer gives every constructor its own latch queue, while the queues
        // above stay shared.
        latchQueue = new LinkedBlockingQueue<CountDownLatch>();
    }

    // Internal Callback registry
    private EventCallbacks eventCallbacks;

    /**
     * Callback interface registry
     **/
    protected Vector dataListeners;
    protected Vector directIOListeners;
    protected Vector errorListeners;
    protected Vector outputCompleteListeners;
    protected Vector statusUpdateListeners;

    /**
     * The add, remove and fire methods lock these vectors explicitly, so a dispatch loop and a
     * change to the same list cannot interleave.
     */
    public MPosControllerDeviceConfig() {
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

    /**
     * Returns 1 if already connected, 1000 if the base open throws or no connection appears within
     * 5 s, the base code if it is non-zero, and otherwise the result of checkInvalidHandler.
     */
    public long openService(Context context) {
        nRet = 0;
        if (mIsConnected) {
            nRet = 1;
        } else {
            try {
                // mDeviceConfigHandler is passed here, so connection notices for this service
                // arrive at the handler defined below.
                nRet = super.openService(context, mDeviceConfigHandler);
            } catch (Exception e) {
                return 1000;
            }
            if (nRet != 0) {
                return nRet;
            } else {
                mServiceManager.setReaderQueue(readQueue);
                // The device id must be set before the connect notice is handled, because the
                // handler closes the service when mDevID is still 0.
                mDevID = Integer.parseInt(Devices.DEVICE_255[0]);
                nRet = mConnectivityHandler.checkInvalidHandler(mDevID, mInterfaceType, mAddress, mDeviceConfigHandler);
                // This fixed 5 s block is the only wait for the connection; the check after it
                // reads mIsConnected once, with no retry.
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!mIsConnected) {
                    return 1000;
                }
            }
        }

        return nRet;
    }

    /**
     * devID is not used; the call behaves exactly like openService(context).
     */
    public long openService(int devID, Context context) {
        nRet = openService(context);
        return nRet;
    }

    @Override
    public long closeService(int closeTimeout) {
        // The device is first removed from the connected list, and the shared link is disconnected
        // only when the count then reads 0; the handler, interface, address and device id are
        // reset in either case.
        if (mConnectivityManager != null) {
            mConnectivityManager.setConnectedList(0, mDevID);

            int connectedCount = mConnectivityManager.getConnectedListCnt();
            if (connectedCount == 0) {
                mConnectivityManager.disconnect(mDeviceConfigHandler);
            }
            mConnectivityHandler.setInterface(0, 0);
            mConnectivityHandler.setInterfaceAddress(null, 0);
            mConnectivityHandler.setHandler(null, 0);
            mConnectivityManager.setDeviceID(0, 0);
        }
        super.closeService(closeTimeout);

        return 0;
    }

    @Override
    public boolean isOpen() {
        return mIsConnected;
    }

    /**
     * Returns null when no interface type is selected, when not connected, or when both polls time
     * out; otherwise it returns one int per reply byte.
     */
    public int[] searchDevices() {
        int[] devId = null;
        if (MPosControllerDevices.mInterfaceType != 0) {
            if (mIsConnected) {


                // Process code 1016 holds for the exchange and is restored to 1000 below, after
                // the reader queue is cleared, so a late reply is not left for the next query.
                MPosControllerDevices.getServiceManager().setProcess(1016);

                mServiceManager.getConnectivityManager().write(0, Command.PNP_DISABLE);
                byte[] data = null;

                try {
                    data = MPosControllerDevices.getServiceManager().getReaderQueue()
                            .poll(3000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (data != null) {
                    devId = new int[data.length];
                    for (int i = 0; i < data.length; i++) {
                        // Ids are unsigned bytes: 0x90 is 144.
                        devId[i] = data[i] & 0xFF;
                    }
                } else {
                    // If the first 3 s poll gets nothing, the same command is sent once more with
                    // a second 3 s poll, so a silent device costs about 6 s.
                    mServiceManager.getConnectivityManager().write(0, Command.PNP_DISABLE);

                    data = null;

                    try {
                        data = MPosControllerDevices.getServiceManager().getReaderQueue()
                                .poll(3000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (data != null) {
                        devId = new int[data.length];
                        for (int i = 0; i < data.length; i++) {
                            devId[i] = data[i] & 0xFF;
                        }
                    }
                }
                MPosControllerDevices.getServiceManager().getReaderQueue().clear();
                MPosControllerDevices.getServiceManager().setProcess(1000);
            }
        }

        return devId;
    }


    /**
     * Sends the command with one device-type byte from convertCmd, waits 3 s, then polls up to 3 s
     * for the list; returns null if no reply arrives.
     */
    public String[] getCustomDevices(int deviceType) {
        String[] devInfo = null;

        int capacity = Command.GET_CUSTOM_DEVICE.length + 1;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);

        buffer.put(Command.GET_CUSTOM_DEVICE);
        buffer.put((byte) convertCmd(deviceType));

        MPosControllerDevices.getServiceManager().setProcess(1016);
        mServiceManager.getConnectivityManager().write(0, buffer.array());

        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        byte[] data = null;
        try {
            data = MPosControllerDevices.getServiceManager().getReaderQueue()
                    .poll(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MPosControllerDevices.getServiceManager().setProcess(1000);

        if (data != null) {
            int numVID = 0;
            int numPID = 0;
            int index = 0;
            // The reply has a 2-byte header followed by 4-byte entries (2 VID, 2 PID); for example
            // a 10-byte reply gives (10 - 2) / 4 = 2 entries.
            devInfo = new String[(data.length - 2) / 4];
            String strData = Utility.toHexStringNoSpace(data);
            // The parsing assumes two hex digits per byte: it skips the 4 header digits, then
            // reads 8 digits per entry, so with 20 digits i takes 4 and 12 and stops at 20.
            for (int i = 4; i < strData.length(); i = i + 8) {
                numVID = Integer.parseInt(strData.substring(i, i + 4), 16);
                numPID = Integer.parseInt(strData.substring(i + 4, i + 8), 16);
                // Values are printed as four hex digits, as addCustomDevice and delCustomDevice take
                // them: VID bytes 0x12 0x34 appear as "1234".
                devInfo[index] = String.format("%04X", numVID) + "&" + String.format("%04X", numPID);
                index++;
            }
            return devInfo;
        } else {
            return devInfo;
        }
    }

    /**
     * Returns 1004 unless vid and pid are each exactly 4 characters; otherwise it writes the
     * command and returns 0 without reading any reply.
     */
    public long addCustomDevice(int deviceType, String vid, String pid) {
        if (vid.length() != 4) {
            return 1004;
        }

        if (pid.length() != 4) {
            return 1004;
        }
        // Command bytes, then 1 device-type byte, then 2 VID bytes and 2 PID bytes, high byte
        // first.
        int capacity = Command.ADD_CUSTOM_DEVICE.length + 1 + 2 + 2;

        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.put(Command.ADD_CUSTOM_DEVICE);
        buffer.put((byte) convertCmd(deviceType));

        // Each pair of hex digits becomes one byte; for example vid "1A2B" is sent as 0x1A then
        // 0x2B, and a non-hex character makes parseInt throw NumberFormatException.
        String output = vid.substring(0, 2);

        int decimal = Integer.parseInt(output, 16);
        buffer.put((byte) decimal);

        output = vid.substring(2, 4);

        decimal = Integer.parseInt(output, 16);
        buffer.put((byte) decimal);

        output = pid.substring(0, 2);

        decimal = Integer.parseInt(output, 16);
        buffer.put((byte) decimal);

        output = pid.substring(2, 4);

        decimal = Integer.parseInt(output, 16);
        buffer.put((byte) decimal);

        // The process code is not switched here because no reply is read.
        mServiceManager.getConnectivityManager().write(0, buffer.array());

        return 0;
    }


    /**
     * Uses the same checks and the same byte layout as addCustomDevice, with the delete command in
     * front; it also returns 0 without reading any reply.
     */
    public long delCustomDevice(int deviceType, String vid, String pid) {
        if (vid.length() != 4) {
            return 1004;
        }

        if (pid.length() != 4) {
            return 1004;
        }
        int capacity = Command.DEL_CUSTOM_DEVICE.length + 1 + 2 + 2;

        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.put(Command.DEL_CUSTOM_DEVICE);
        buffer.put((byte) convertCmd(deviceType));

        String output = vid.substring(0, 2);

        int decimal = Integer.parseInt(output, 16);
        buffer.put((byte) decimal);

        output = vid.substring(2, 4);

        decimal = Integer.parseInt(output, 16);
        buffer.put((byte) decimal);

        output = pid.substring(0, 2);

        decimal = Integer.parseInt(output, 16);
        buffer.put((byte) decimal);

        output = pid.substring(2, 4);

        decimal = Integer.parseInt(output, 16);
        buffer.put((byte) decimal);

        mServiceManager.getConnectivityManager().write(0, buffer.array());

        return 0;
    }

    /**
     * Writes the fixed command and returns 0 at once; nothing confirms the result.
     */
    public long reInitCustomDeviceType() {
        mServiceManager.getConnectivityManager().write(0, Command.RE_INIT_CUSTOM_DEVICE);
        return 0;
    }


    /**
     * Unlike getCustomDevices there is no fixed 3 s sleep first; the reply is polled right after
     * the write, and null is returned on timeout.
     */
    public String[] getUSBDevices() {
        MPosControllerDevices.getServiceManager().setProcess(1016);
        mServiceManager.getConnectivityManager().write(0, Command.LIST_USB_ID);

        String[] devInfo = null;

        byte[] data = null;
        try {
            data = MPosControllerDevices.getServiceManager().getReaderQueue()
                    .poll(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MPosControllerDevices.getServiceManager().setProcess(1000);

        if (data != null) {
            int numVID = 0;
            int numPID = 0;
            int index = 0;
            // Same reply layout and hex formatting as getCustomDevices.
            devInfo = new String[(data.length - 2) / 4];
            String strData = Utility.toHexStringNoSpace(data);
            for (int i = 4; i < strData.length(); i = i + 8) {
                numVID = Integer.parseInt(strData.substring(i, i + 4), 16);
                numPID = Integer.parseInt(strData.substring(i + 4, i + 8), 16);
                devInfo[index] = String.format("%04X", numVID) + "&" + String.format("%04X", numPID);
                index++;
            }
            return devInfo;
        } else {
            return devInfo;
        }
    }

    /**
     * The reply is read with no header: VID from the first 4 hex digits and PID from the next 4;
     * the result is formatted like the list entries, or null on timeout.
     */
    public String getUSBDevice(int deviceId) {
        int capacity = Command.FIND_DEVICE_MATCH_USB_VID_PID.length + 1;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);

        buffer.put(Command.FIND_DEVICE_MATCH_USB_VID_PID);
        // Only the low 8 bits of deviceId are sent.
        buffer.put((byte) deviceId);

        MPosControllerDevices.getServiceManager().setProcess(1016);
        mServiceManager.getConnectivityManager().write(0, buffer.array());

        String devInfo = null;

        byte[] data = null;
        try {
            data = MPosControllerDevices.getServiceManager().getReaderQueue()
                    .poll(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        MPosControllerDevices.getServiceManager().setProcess(1000);

        if (data != null) {
            int numVID = 0;
            int numPID = 0;
            int index = 0;
            String strData = Utility.toHexStringNoSpace(data);

            numVID = Integer.parseInt(strData.substring(0, 4), 16);
            numPID = Integer.parseInt(strData.substring(4, 8), 16);
            devInfo = String.format("%04X", numVID) + "&" + String.format("%04X", numPID);

            return devInfo;
        } else {
            return devInfo;
        }
    }

    /**
     * Sends the device id and five settings as one byte each after the command, and returns 0
     * without waiting for a reply.
     */
    public long setSerialConfig(int devID, int baudRate, int dataBit, int stopBit, int parityBit, int flowControl) {
        int capacity = Command.SET_SERIAL_CONFIG_FLOW.length + 1 + 5;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);

        buffer.put(Command.SET_SERIAL_CONFIG_FLOW);
        buffer.put((byte) devID);
        // The byte cast keeps only the low 8 bits, so a raw rate such as 300 would go out as 44;
        // callers pass values that fit in a byte.
        buffer.put((byte) baudRate);
        buffer.put((byte) dataBit);
        buffer.put((byte) stopBit);
        buffer.put((byte) parityBit);
        buffer.put((byte) flowControl);

        mServiceManager.getConnectivityManager().write(0, buffer.array());


        return 0;
    }

    /**
     * Returns the reply bytes as ints, or null if nothing arrives within 3 s.
     */
    public int[] getSerialConfig(int devID) {
        int[] serialInfo = null;
        MPosControllerDevices.getServiceManager().setProcess(1016);

        int capacity = Command.GET_SERIAL_CONFIG_FLOW.length + 1;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);

        buffer.put(Command.GET_SERIAL_CONFIG_FLOW);
        buffer.put((byte) devID);

        mServiceManager.getConnectivityManager().write(0, buffer.array());
        byte[] data = null;
        try {
            data = MPosControllerDevices.getServiceManager().getReaderQueue()
                    .poll(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (data != null) {
            serialInfo = new int[data.length];
            for (int i = 0; i < data.length; i++) {
                // The bytes are not masked with 0xFF as in searchDevices, so a reply byte 0xC8
                // comes back as -56.
                serialInfo[i] = data[i];
            }
        }
        MPosControllerDevices.getServiceManager().getReaderQueue().clear();
        MPosControllerDevices.getServiceManager().setProcess(1000);

        return serialInfo;
    }

    public String getBgateSerialNumber() {
        String serialNumber = null;
        MPosControllerDevices.getServiceManager().setProcess(1016);
        mServiceManager.getConnectivityManager().write(0, Command.PRINTER_READ_SERIAL_NUMBER);

        byte[] data = null;
        try {
            data = MPosControllerDevices.getServiceManager().getReaderQueue()
                    .poll(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (data != null) {


            // Builds the string from the raw reply with the platform default charset; null on
            // timeout.
            serialNumber = new String(data);

        }
        MPosControllerDevices.getServiceManager().getReaderQueue().clear();
        MPosControllerDevices.getServiceManager().setProcess(1000);

        return serialNumber;
    }

    /**
     * Maps the public device-type codes to the command index 0 to 9; for example 30 gives 2 and
     * 130 gives 9.
     */
    private int convertCmd(int deviceType) {
        int cmd = 0;

        switch (deviceType) {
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
            // Unknown types keep cmd at 0, so they encode the same as type 10.
            default:
                break;
        }
        return cmd;
    }

    /**
     * Runs on the thread of the Handler's looper; what 1 carries a connection status in arg1.
     */
    private final Handler mDeviceConfigHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    // Status 1000 closes the service and queues a status 2000 event for the event
                    // runnable to deliver.
                    if (msg.arg1 == 1000) {
                        // to close service
                        closeService(0);

                        try {
                            eventQueue.put(new StatusUpdateEvent(
                                    MPosControllerDeviceConfig.this,
                                    2000));
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (msg.arg1 == 1002) {
                        if (mDevID == 0) {
                            closeService(0);
                            // With no device id, the service is closed and a status 1000 message
                            // is posted to this same handler, which closes again and queues status
                            // 2000.
                            mDeviceConfigHandler.obtainMessage(
                                    1,
                                    1000, 0).sendToTarget();
                        } else {
                            // The first connect notice submits the worker tasks before status
                            // 2001 is queued.
                            executeRunnbles();
                            try {
                                eventQueue.put(new StatusUpdateEvent(
                                        MPosControllerDeviceConfig.this,
                                        2001));
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    break;
                case 2:
                    byte[] data = (byte[]) msg.obj;
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback, as
            // Android's Handler.Callback contract defines.
            return false;
        }
    });

    /**
     * Creates the event callbacks on the first call; the runnables are submitted only when no pool
     * exists yet.
     */
    public void executeRunnbles() {
        if (eventCallbacks == null) {
            eventCallbacks = createEventCallbacks();
        }
        // Once per pool: those runnables take from the static queues for every later connect.
        if (threadPoolExecutor != null)
            return;
        // At most three long-running tasks use the four-thread pool; the print task is skipped
        // when no connectivity manager is available yet.
        getThreadPoolExecutor().execute(new InputRunnable(inputQueue, printQueue));
        if (mServiceManager != null && mServiceManager.getConnectivityManager() != null) {
            getThreadPoolExecutor().execute(new PrintRunnable(this, printQueue, eventQueue, outputIDQueue, mServiceManager.getConnectivityManager()));
        }
        getThreadPoolExecutor().execute(new EventRunnable(eventQueue));
    }

    /**
     * Core and maximum size are both MAXIMUN_POOL_SIZE with zero keep-alive, and the static
     * workQueue has no bound, so extra tasks wait in it rather than being rejected.
     */
    protected synchronized ThreadPoolExecutor getThreadPoolExecutor() {
        if (threadPoolExecutor == null && this instanceof MPosControllerDeviceConfig) {
            threadPoolExecutor = new ThreadPoolExecutor(MAXIMUN_POOL_SIZE, MAXIMUN_POOL_SIZE, 0, TimeUnit.MILLISECONDS, workQueue);
        }
        return threadPoolExecutor;
    }

    protected void shutdownThreadPool() {
        if (threadPoolExecutor != null) {
            // shutdownNow interrupts the running tasks; the loop then waits in slices of timeout
            // ms, or 100 ms when timeout is not positive, until all have stopped.
            threadPoolExecutor.shutdownNow();
            try {
                while (!threadPoolExecutor.awaitTermination((timeout > 0 ? timeout : 100), TimeUnit.MILLISECONDS)) ;
            } catch (InterruptedException e) {
            } finally {
                // The field is cleared even after an interrupt, so a later executeRunnbles starts
                // a fresh pool.
                threadPoolExecutor = null;
            }
        }
        // Tasks still waiting in the shared queue are dropped so that they do not run in the next
        // pool.
        workQueue.clear();
    }

    public EventCallbacks getEventCallbacks() {
        return eventCallbacks;
    }

    /**
     * Subclasses can override this to supply their own dispatch; executeRunnbles calls it only
     * while eventCallbacks is null.
     */
    protected EventCallbacks createEventCallbacks() {
        return new MPosControllerDeviceConfigCallbacks();
    }

    public void addDataListener(DataListener l) {
        synchronized (dataListeners) { dataListeners.addElement(l); }
    }

    /**
     * Removes the given event listener.
     * @param l The event listener.
     */
    public void removeDataListener(DataListener l) {
        synchronized (dataListeners) { dataListeners.removeElement(l); }
    }

    /**
     * Adds the given event listener.
     * @param l The event listener.
     */
    public void addDirectIOListener(DirectIOListener l) {
        synchronized (directIOListeners) { directIOListeners.addElement(l); }
    }

    /**
     * Removes the given event listener.
     * @param l The event listener.
     */
    public void removeDirectIOListener(DirectIOListener l) {
        synchronized (directIOListeners) { directIOListeners.removeElement(l); }
    }

    /**
     * Adds the given event listener.
     * @param l The event listener.
     */
    public void addStatusUpdateListener(StatusUpdateListener l) {
        synchronized (statusUpdateListeners) { statusUpdateListeners.addElement(l); }
    }

    /**
     * Removes the given event listener.
     * @param l The event listener.
     */
    public void removeStatusUpdateListener(StatusUpdateListener l) {
        synchronized (statusUpdateListeners) { statusUpdateListeners.removeElement(l); }
    }

    /**
     * Callbacks for the event system.
     **/
    protected class MPosControllerDeviceConfigCallbacks implements EventCallbacks {

        /**
         * {@inheritDoc}
         */
        public MPosControllerDevices getEventSource() { return MPosControllerDeviceConfig.this; }

        /**
         * {@inheritDoc}
         */
        public void fireDataEvent(DataEvent e) {
            // The list lock is held while each listener runs, so a listener that blocks also
            // blocks add and remove calls from other threads.
            synchronized (dataListeners) {
                for (int x = 0; x < dataListeners.size(); x++) {
                    ((DataListener)dataListeners.elementAt(x)).dataOccurred(e);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        public void fireDirectIOEvent(DirectIOEvent e) {
            synchronized (directIOListeners) {
                for (int x = 0; x < directIOListeners.size(); x++) {
                    ((DirectIOListener)directIOListeners.elementAt(x)).directIOOccurred(e);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        public void fireErrorEvent(ErrorEvent e) {
            synchronized (errorListeners) {
                for (int x = 0; x < errorListeners.size(); x++) {
                    ((ErrorListener)errorListeners.elementAt(x)).errorOccurred(e);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        public void fireOutputCompleteEvent(OutputCompleteEvent e) {
            synchronized (outputCompleteListeners) {
                for (int x = 0; x < outputCompleteListeners.size(); x++) {
                    ((OutputCompleteListener)outputCompleteListeners.elementAt(x)).outputCompleteOccurred(e);
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        public void fireStatusUpdateEvent(StatusUpdateEvent e) {
            synchronized (statusUpdateListeners) {
                for (int x = 0; x < statusUpdateListeners.size(); x++) {
                    ((StatusUpdateListener)statusUpdateListeners.elementAt(x)).statusUpdateOccurred(e);
                }
            }
        }
    }
}
