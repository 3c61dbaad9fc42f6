package com.bixolon.mpos.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * RFCOMM link to a paired device (interface type 4). connect() returns at once; the socket is
 * opened, and then read, on its own thread.
 */
@SuppressWarnings("deprecation")
public class BluetoothService extends ConnectivityService {

	// Serial Port Profile
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final String mAddress;

	private BluetoothSocket mSocket;

	public BluetoothService(Context context, Handler handler, String address) {
		super(context, handler);
		mAddress = address;
	}

	/**
	 * Throws when the address is no Bluetooth address or the socket cannot be made.
	 */
	void connect() throws IOException {
		mSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress).createRfcommSocketToServiceRecord(SPP_UUID);
		start(mSocket);
	}

	@Override
	InputStream open() throws IOException {
		mSocket.connect();
		mOutputStream = mSocket.getOutputStream();
		return mSocket.getInputStream();
	}
}
