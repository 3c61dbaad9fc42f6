package com.bixolon.mpos.connectivity;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * TCP link (interface types 1 and 2). connect() returns at once; the socket is opened, and then
 * read, on its own thread.
 */
public class NetworkService extends ConnectivityService {

	private final String mAddress;
	private final int mPort;
	private final int mTimeout;

	private final Socket mSocket = new Socket();

	public NetworkService(Context context, Handler handler, String address, int port, int timeout) {
		super(context, handler);
		mAddress = address;
		mPort = port;
		mTimeout = timeout;
	}

	void connect() {
		start(mSocket);
	}

	@Override
	InputStream open() throws IOException {
		// A timeout of 0 waits without limit.
		mSocket.connect(new InetSocketAddress(mAddress, mPort), mTimeout);
		mOutputStream = mSocket.getOutputStream();
		return mSocket.getInputStream();
	}
}
