package com.bixolon.mpos;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric's USB connection, whose bulk IN transfers wait for what the other end sends in
 * (incoming()) instead of writing into the outgoing pipe, as the framework shadow does; so a
 * reader on the IN endpoint no longer races the writers for that pipe. Registered in
 * robolectric.properties.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbLink extends ShadowUsbDeviceConnection {
	private final LinkedBlockingQueue<byte[]> incoming = new LinkedBlockingQueue<byte[]>();
	private volatile boolean closed;

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT)
			return super.bulkTransfer(endpoint, buffer, length, timeout);
		try {
			byte[] data;
			while ((data = incoming.poll(100, TimeUnit.MILLISECONDS)) == null) {
				if (closed)
					return -1;
			}
			int n = Math.min(data.length, length);
			System.arraycopy(data, 0, buffer, 0, n);
			return n;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}

	@Implementation
	protected void close() {
		closed = true;
	}

	/** What is written here comes in through the IN endpoint, a write per transfer. */
	public OutputStream incoming() {
		return new OutputStream() {
			@Override
			public void write(int b) {
				write(new byte[] {(byte) b}, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				incoming.add(Arrays.copyOfRange(b, off, off + len));
			}
		};
	}
}
