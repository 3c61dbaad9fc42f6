package com.bixolon.mpos.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.bixolon.mpos.MPosControllerDevices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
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
	private volatile OutputStream mOutputStream;
	private Thread mThread;

	public BluetoothService(Context context, Handler handler, String address) {
		super(context, handler);
		mAddress = address;
	}

	/**
	 * Throws when the address is no Bluetooth address or the socket cannot be made.
	 */
	void connect() throws IOException {
		mSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mAddress).createRfcommSocketToServiceRecord(SPP_UUID);
		mThread = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				int bytes;
				try {
					setState(1001);
					mSocket.connect();
					InputStream inputStream = mSocket.getInputStream();
					mOutputStream = mSocket.getOutputStream();
					setState(1002);
					while ((bytes = inputStream.read(buffer)) > 0) {
						// Received data is dropped when no service manager exists.
						if (MPosControllerDevices.getServiceManager() != null)
							MPosControllerDevices.getServiceManager().mConnectivityManager.read(Arrays.copyOf(buffer, bytes));
					}
				} catch (IOException e) {
					// refused, closed by either side, or broken
				} finally {
					try {
						mSocket.close();
					} catch (IOException e) {
					}
					setState(1000);
				}
			}
		};
		mThread.start();
	}

	/**
	 * Returns once the link's thread has reported 1000. The interrupt ends a read that the close
	 * does not.
	 */
	void disconnect() {
		try {
			mSocket.close();
			mThread.interrupt();
			mThread.join();
		} catch (IOException e) {
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Writes on the caller's thread, so writes go out in call order. Data written while not
	 * connected is dropped.
	 */
	@Override
	synchronized void write(byte[] buffer) {
		if (mOutputStream != null) {
			try {
				mOutputStream.write(buffer);
			} catch (IOException e) {
				// the reading thread sees the broken link and reports it
			}
		}
	}
}
