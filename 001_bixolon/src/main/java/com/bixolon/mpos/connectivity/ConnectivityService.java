package com.bixolon.mpos.connectivity;

import android.content.Context;
import android.os.Handler;

import com.bixolon.mpos.MPosControllerDevices;

/**
 * One link to the hub (or, in command mode 1, to a printer). A subclass opens it in connect(),
 * hands what it reads to the ConnectivityManager on its own thread, and reports the link state.
 */
public abstract class ConnectivityService {

	private final Handler mHandler;

	ConnectivityService(Context context, Handler handler) {
		mHandler = handler;
	}

	abstract void connect() throws Exception;

	abstract void disconnect();

	abstract void write(byte[] buffer);

	/**
	 * 1001 connecting, 1002 connected, 1000 none. The connected flag is set here, on the link's
	 * thread, because the printer, label printer and DeviceConfig sleep in openService and then
	 * read it; the controllers hear the state through their handlers.
	 */
	void setState(int state) {
		if (state == 1002)
			MPosControllerDevices.mIsConnected = true;
		else if (state == 1000)
			MPosControllerDevices.mIsConnected = false;
		ConnectivityHandler.sendState(mHandler, state);
	}
}
