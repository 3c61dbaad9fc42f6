package com.bixolon.mpos.connectivity;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Per device id tables that every controller registers in and the ConnectivityManager reads. The
 * tables are static, so the one instance and every manager share them; an id is one byte (0 to
 * 255) and indexes each table.
 */
public class ConnectivityHandler {

	private static ConnectivityHandler mConnectivityHandler;

	// handler, interface type and address of each id
	static final Handler[] handlers = new Handler[256];
	static final int[] interfaces = new int[256];
	static final String[] addresses = new String[256];
	// an entry holds its own id while that device is open, else 0
	static final byte[] connectedList = new byte[256];
	// the id that write(byte[], Handler) frames with for the handler registered at an entry
	static final int[] deviceIDs = new int[256];
	// an entry holds its own id while the hub reports that device attached, else 0
	static final int[] physicallyConnectedList = new int[256];

	private ConnectivityHandler() {
	}

	/**
	 * The context and handler are not kept: messages go to the handlers registered per id.
	 */
	public static synchronized ConnectivityHandler getInstance(Context context, Handler handler) {
		if (mConnectivityHandler == null)
			mConnectivityHandler = new ConnectivityHandler();
		return mConnectivityHandler;
	}

	/**
	 * Registers the device: its handler, interface and address, its entry in the connected list and
	 * the id its writes are framed with. Always 0.
	 */
	public long checkInvalidHandler(int devID, int interfaceType, String address, Handler handler) {
		handlers[devID] = handler;
		interfaces[devID] = interfaceType;
		addresses[devID] = address;
		connectedList[devID] = (byte) devID;
		deviceIDs[devID] = devID;
		return 0;
	}

	public void setInterface(int interfaceType, int devID) {
		interfaces[devID] = interfaceType;
	}

	public void setInterfaceAddress(String address, int devID) {
		addresses[devID] = address;
	}

	public void setHandler(Handler handler, int devID) {
		handlers[devID] = handler;
	}

	/**
	 * Posts the link state (what 1, arg1 the state) once to each distinct handler: the one the link
	 * was opened with, which may not be registered yet, and every registered one.
	 */
	static void sendState(Handler opener, int state) {
		List<Handler> targets = new ArrayList<Handler>();
		if (opener != null)
			targets.add(opener);
		for (Handler handler : handlers) {
			if (handler != null && !targets.contains(handler))
				targets.add(handler);
		}
		for (Handler handler : targets)
			handler.obtainMessage(1, state, 0).sendToTarget();
	}

	/**
	 * Posts data from a device (what 2, obj the bytes) to the handler registered for its id. The IC
	 * readers register at 19 and talk through the devices at 10 to 18, so they get those too.
	 */
	static void sendData(int devID, byte[] data) {
		if (handlers[devID] != null)
			handlers[devID].obtainMessage(2, data).sendToTarget();
		if (devID >= 10 && devID <= 18 && handlers[19] != null)
			handlers[19].obtainMessage(2, data).sendToTarget();
	}
}
