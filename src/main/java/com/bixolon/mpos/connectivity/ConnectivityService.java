package com.bixolon.mpos.connectivity;

import android.content.Context;
import android.os.Handler;

import com.bixolon.mpos.MPosControllerDevices;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * One link to the hub (or, in command mode 1, to a printer). A subclass opens it in connect(),
 * hands what it reads to the ConnectivityManager on its own thread, and reports the link state.
 * The socket links (network, Bluetooth) share start(), disconnect() and write() below.
 */
public abstract class ConnectivityService {

	private final Handler mHandler;

	private Closeable mSocket;
	volatile OutputStream mOutputStream;
	private Thread mThread;

	ConnectivityService(Context context, Handler handler) {
		mHandler = handler;
	}

	abstract void connect() throws Exception;

	/**
	 * A socket link: connects the socket, keeps its output stream in mOutputStream and returns its
	 * input stream. Called on the link's own thread.
	 */
	InputStream open() throws IOException {
		throw new IOException("not a socket link");
	}

	/**
	 * Opens the socket on a thread of its own, then hands what it reads to the ConnectivityManager
	 * until the link ends.
	 */
	void start(Closeable socket) {
		mSocket = socket;
		mThread = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				int bytes;
				try {
					setState(1001);
					InputStream inputStream = open();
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
	synchronized void write(byte[] buffer) {
		if (mOutputStream != null) {
			try {
				mOutputStream.write(buffer);
			} catch (IOException e) {
				// the reading thread sees the broken link and reports it
			}
		}
	}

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
