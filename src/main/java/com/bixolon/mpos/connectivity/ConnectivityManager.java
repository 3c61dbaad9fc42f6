package com.bixolon.mpos.connectivity;

import android.content.Context;
import android.os.Handler;

import com.bixolon.mpos.MPosControllerDevices;
import com.bixolon.mpos.utility.Command;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

/**
 * Opens the one link that the controllers share, frames what they write and routes what comes
 * back by device id.
 * <p>
 * Command mode 0 (through the hub): every write goes to one device id inside one frame, and every
 * frame that comes back carries the id it is from. A frame is Command.HEADER, the device id (1
 * byte), the payload length (4 bytes, big-endian) and the payload; the static frame methods below
 * are the one definition, which the hub stand-in uses too. Command mode 1 (a printer connected
 * directly): bytes go out as they are, and what comes back is from device 10.
 */
public class ConnectivityManager {

	private static final int FRAME_HEAD_LENGTH = Command.HEADER.length + 1 + 4;

	private final Context mContext;
	private final Handler mHandler;

	private int mCommandMode = 0;
	private ConnectivityService mService;

	// bytes read that do not make a whole frame yet
	private final ByteArrayOutputStream mPending = new ByteArrayOutputStream();
	// set when the device-list query goes to the hub; its reply fills the attached list
	private volatile boolean mDeviceListRequested = false;

	public ConnectivityManager(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void selectCommandMode(int commandMode) {
		mCommandMode = commandMode;
	}

	/**
	 * Bluetooth. The readQueue is not kept here: each controller hands its queue to the
	 * ServiceManager itself after opening, and replies go to the ServiceManager's queue.
	 */
	public long connect(String address, BlockingQueue<byte[]> readQueue) throws Exception {
		open(new BluetoothService(mContext, mHandler, address));
		return 0;
	}

	/**
	 * USB: throws when no attached device can be opened.
	 */
	public void connect(BlockingQueue<byte[]> readQueue) throws Exception {
		open(new UsbService(mContext, mHandler, readQueue));
	}

	/**
	 * Network.
	 */
	public void connect(String address, int port, int timeout, BlockingQueue<byte[]> readQueue) throws Exception {
		open(new NetworkService(mContext, mHandler, address, port, timeout));
	}

	private void open(ConnectivityService service) throws Exception {
		// a new link: what the last one had attached and left unread is gone
		Arrays.fill(ConnectivityHandler.physicallyConnectedList, 0);
		mPending.reset();
		// kept only once it connects, so a failed connect leaves nothing to disconnect
		service.connect();
		mService = service;
	}

	/**
	 * Closes the link; the handlers hear 1000 from it.
	 */
	public void disconnect(Handler handler) {
		if (mService != null) {
			mService.disconnect();
			mService = null;
		}
	}

	/**
	 * Writes data to one device: framed with its id in command mode 0, as it is in mode 1.
	 */
	public void write(int devID, byte[] data) {
		if (mService == null)
			return;
		if (mCommandMode == 0) {
			if (devID == 0 && Arrays.equals(data, Command.PNP_DISABLE))
				mDeviceListRequested = true;
			mService.write(frame(devID, data));
		} else {
			mService.write(data);
		}
	}

	/**
	 * Writes data to the device whose handler this is.
	 */
	public void write(byte[] data, Handler handler) {
		for (int i = 0; i < ConnectivityHandler.handlers.length; i++) {
			if (ConnectivityHandler.handlers[i] == handler) {
				write(ConnectivityHandler.deviceIDs[i], data);
				return;
			}
		}
	}

	/**
	 * Writes data as it is, without a frame, in either command mode. Both callers want that: the
	 * printer in command mode 1 passes false, the firmware download (whose data carries its own
	 * header) passes true, so the flag changes nothing.
	 */
	public void write(byte[] data, boolean isBypass) {
		if (mService != null)
			mService.write(data);
	}

	/**
	 * Called by the link's thread with each block it reads.
	 */
	public void read(byte[] data) {
		if (mCommandMode != 0) {
			receive(10, data);
			return;
		}
		mPending.write(data, 0, data.length);
		byte[] frame;
		while ((frame = takeFrame(mPending)) != null)
			receive(frameDeviceID(frame), framePayload(frame));
	}

	/**
	 * Offers a copy of the payload to the ServiceManager's reader queue, which the queries poll (a
	 * query that wipes what it passes over leaves the handler's bytes alone), then posts the
	 * payload to the handler of the device it is from: a reply that an app has heard of is already
	 * in the queue when its next query empties it. The hub's answer to the device-list query also
	 * fills the attached list.
	 */
	private void receive(int devID, byte[] payload) {
		if (devID == 0 && mDeviceListRequested) {
			mDeviceListRequested = false;
			Arrays.fill(ConnectivityHandler.physicallyConnectedList, 0);
			for (byte id : payload)
				ConnectivityHandler.physicallyConnectedList[id & 0xFF] = id & 0xFF;
		}
		if (MPosControllerDevices.getServiceManager() != null && MPosControllerDevices.getServiceManager().getReaderQueue() != null)
			MPosControllerDevices.getServiceManager().getReaderQueue().offer(payload.clone());
		ConnectivityHandler.sendData(devID, payload);
	}

	public byte[] getConnectedList() {
		return ConnectivityHandler.connectedList;
	}

	public void setConnectedList(int value, int devID) {
		ConnectivityHandler.connectedList[devID] = (byte) value;
	}

	public int getConnectedListCnt() {
		int count = 0;
		for (byte id : ConnectivityHandler.connectedList) {
			if (id != 0)
				count++;
		}
		return count;
	}

	public void setDeviceID(int value, int devID) {
		ConnectivityHandler.deviceIDs[devID] = value;
	}

	public int getInterface(int devID) {
		return ConnectivityHandler.interfaces[devID];
	}

	public String getInterfaceAddress(int devID) {
		return ConnectivityHandler.addresses[devID];
	}

	public int getCntPhysicallyconnectedList() {
		int count = 0;
		for (int id : ConnectivityHandler.physicallyConnectedList) {
			if (id != 0)
				count++;
		}
		return count;
	}

	public int getPhysicallyconnectedList(int devID) {
		return ConnectivityHandler.physicallyConnectedList[devID];
	}

	/**
	 * One frame: Command.HEADER, the device id (1 byte), the payload length (4 bytes, big-endian),
	 * the payload.
	 */
	public static byte[] frame(int devID, byte[] payload) {
		ByteBuffer buffer = ByteBuffer.allocate(FRAME_HEAD_LENGTH + payload.length);
		buffer.put(Command.HEADER);
		buffer.put((byte) devID);
		buffer.putInt(payload.length);
		buffer.put(payload);
		return buffer.array();
	}

	/**
	 * Takes the first whole frame off the front of pending and returns it; null while no whole
	 * frame is there. Bytes before a header are dropped.
	 */
	public static byte[] takeFrame(ByteArrayOutputStream pending) {
		byte[] bytes = pending.toByteArray();
		int start = 0;
		while (start < bytes.length && !isHeaderAt(bytes, start))
			start++;
		byte[] frame = null;
		if (bytes.length - start >= FRAME_HEAD_LENGTH) {
			int length = FRAME_HEAD_LENGTH + ByteBuffer.wrap(bytes, Command.HEADER.length + 1 + start, 4).getInt();
			if (bytes.length - start >= length) {
				frame = Arrays.copyOfRange(bytes, start, start + length);
				start += length;
			}
		}
		pending.reset();
		pending.write(bytes, start, bytes.length - start);
		return frame;
	}

	/**
	 * True when the bytes from start are the header, or the start of one that the end cuts off.
	 */
	private static boolean isHeaderAt(byte[] bytes, int start) {
		for (int i = 0; i < Command.HEADER.length && start + i < bytes.length; i++) {
			if (bytes[start + i] != Command.HEADER[i])
				return false;
		}
		return true;
	}

	public static int frameDeviceID(byte[] frame) {
		return frame[Command.HEADER.length] & 0xFF;
	}

	public static byte[] framePayload(byte[] frame) {
		return Arrays.copyOfRange(frame, FRAME_HEAD_LENGTH, frame.length);
	}
}
