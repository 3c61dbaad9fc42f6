package com.bixolon.mpos.connectivity;

import android.content.Context;
import android.os.Handler;

import com.bixolon.mpos.MPosControllerDevices;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * TCP link (interface types 1 and 2). connect() returns at once; the socket is opened, and then
 * read, on its own thread.
 */
public class NetworkService extends ConnectivityService {

	private final String mAddress;
	private final int mPort;
	private final int mTimeout;

	private final Socket mSocket = new Socket();
	private volatile OutputStream mOutputStream;
	private Thread mThread;

	public NetworkService(Context context, Handler handler, String address, int port, int timeout) {
		super(context, handler);
		mAddress = address;
		mPort = port;
		mTimeout = timeout;
	}

	void connect() {
		mThread = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				int bytes;
				try {
					setState(1001);
					// A timeout of 0 waits without limit.
					mSocket.connect(new InetSocketAddress(mAddress, mPort), mTimeout);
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
	 * Returns once the link's thread has reported 1000.
	 */
	void disconnect() {
		try {
			mSocket.close();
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
