/*
 * Finds an attached USB device with the matching vendor id and an interface with the matching
 * class, subclass and protocol, then opens and claims it and starts a reader thread on it.
 * connect() tries each attached device until one is claimed and throws if none is. Every attempt
 * and every disconnect goes through the synchronized setUsbInterface, which first releases and
 * closes any current connection. The reader thread owns the bulk endpoints, writes outgoing data
 * in chunks and forwards incoming data to the service manager's connectivity manager.
 */
package com.bixolon.mpos.connectivity;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.bixolon.mpos.MPosControllerDevices;
import com.bixolon.mpos.utility.Utility;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;

@SuppressWarnings("deprecation")
public class UsbService extends ConnectivityService {
	private static final String TAG = UsbService.class.getSimpleName();

	private static final int VENDOR_ID = 0x1504;
	private static final int INTERFACE_CLASS = 0x07;
	private static final int INTERFACE_SUBCLASS = 0x01;
	private static final int INTERFACE_PROTOCOL = 0x02;

	private final UsbManager usbManager;

	private UsbDeviceConnection usbDeviceConnection;
	private UsbInterface usbInterface;

	private WaiterThread waiterThread;

	public UsbService(Context context, Handler handler, BlockingQueue<byte[]> readQueue) {
		super(context, handler);
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	/**
	 * The loop stops at the first device whose interface is claimed. A device without a matching
	 * interface still goes through setUsbInterface with a null interface, which only tears down.
	 */
	void connect() throws Exception {
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			UsbInterface intf = findUsbInterface(device);
			if (setUsbInterface(device, intf)) {
				break;
			}
		}
		if (usbDeviceConnection == null) {
			throw new Exception("open failed");
		}
	}

	void disconnect() {
		setUsbInterface(null, null);
	}

	/**
	 * Returns the first interface that matches all three class values, or null when the vendor id
	 * differs or nothing matches. Resetting intf on each miss keeps a non-matching last interface
	 * from being returned.
	 */
	private UsbInterface findUsbInterface(UsbDevice device) {
		UsbInterface intf = null;
		if (device.getVendorId() == VENDOR_ID) {
			final int count = device.getInterfaceCount();
			for (int i = 0; i < count; i++) {
				intf = device.getInterface(i);
				if (intf.getInterfaceClass() == INTERFACE_CLASS && intf.getInterfaceSubclass() == INTERFACE_SUBCLASS && intf.getInterfaceProtocol() == INTERFACE_PROTOCOL) {
					break;
				} else {
					intf = null;
				}
			}
		}
		return intf;
	}

	/**
	 * Synchronized with the reader's exit path, so teardown and the check of waiterThread cannot
	 * interleave. A null argument means teardown only. The state goes to 1001 and then 1002 on
	 * success, or to 1000 if opening or claiming fails.
	 */
	private synchronized boolean setUsbInterface(UsbDevice device, UsbInterface intf) {
		if (usbDeviceConnection != null) {
			if (usbInterface != null) {
				usbDeviceConnection.releaseInterface(usbInterface);
				usbInterface = null;
			}
			usbDeviceConnection.close();
			usbDeviceConnection = null;
		}
		if (device != null && intf != null) {
			// connecting
			setState(1001);
			UsbDeviceConnection connection = usbManager.openDevice(device);
			if (connection != null) {
				if (connection.claimInterface(intf, true)) {
					usbDeviceConnection = connection;
					usbInterface = intf;
					waiterThread = new WaiterThread(usbDeviceConnection, usbInterface);
					waiterThread.start();
					// connected
					setState(1002);
					return true;
				} else {
					connection.close();
					setState(1000);
				}
			} else {
				setState(1000);
			}
		}
		// Reached after a teardown or a failed attempt; it stops the reader left from the earlier
		// connection.
		if (usbDeviceConnection == null && waiterThread != null) {
			waiterThread.interrupt();
			waiterThread = null;
			setState(1000);
		}
		return false;
	}

	@Override
	void write(byte[] buffer) {
		if (waiterThread != null) {
			waiterThread.write(buffer);
		}
	}

	private class WaiterThread extends Thread {
		private int SLEEP_TIME = 50;
		final int MAX_PACKET_SIZE = 16 * 1024;
		
		final UsbDeviceConnection deviceConnection;
		final UsbEndpoint endpointOut;
		final UsbEndpoint endpointIn;
		final String serial;

		/**
		 * Keeps the last bulk OUT and the last bulk IN endpoint found, and throws if either is
		 * missing.
		 */
		public WaiterThread(UsbDeviceConnection connection, UsbInterface intf) {
			deviceConnection = connection;
			serial = deviceConnection.getSerial();
			UsbEndpoint epOut = null;
			UsbEndpoint epIn = null;
			for (int i = 0; i < intf.getEndpointCount(); i++) {
				UsbEndpoint ep = intf.getEndpoint(i);
				if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
						epOut = ep;
					} else {
						epIn = ep;
					}
				}
			}
			if (epOut == null || epIn == null) {
				throw new IllegalArgumentException("not all endpoints found");
			}
			endpointOut = epOut;
			endpointIn = epIn;
		}

		// sends the data in packets of at most MAX_PACKET_SIZE bytes
		void write(byte[] buffer) {
			int nPos = 0;
			int nWrite = 0;
			int nCnt = 1;
			while (true)
			{
				// A 40000-byte buffer goes out as 16384, 16384 and 7232 bytes, with a 50 ms pause
				// between packets and none after the last. An empty buffer sends one zero-length
				// transfer, and a negative result abandons the rest.
				if ((buffer.length - nPos) > MAX_PACKET_SIZE)
					nWrite = MAX_PACKET_SIZE;

				else
					nWrite = buffer.length - nPos;
				byte[] buf = Utility.copyOfRange(buffer, nPos, nPos + nWrite);
				// A timeout of 0 waits without limit.
				int bytes = deviceConnection.bulkTransfer(endpointOut, buf, buf.length, 0);
				
				if (bytes < 0)
					break;
				
				nPos += nWrite;
				nCnt++;
				
				if (nPos >= buffer.length)
					break;
				
				try
				{
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			byte[] buffer = new byte[1024];
			int bytes;
			try {
				// The interrupt flag is checked only between transfers, not during a blocking
				// read.
				while (!Thread.currentThread().isInterrupted()) {
					bytes = deviceConnection.bulkTransfer(endpointIn, buffer, buffer.length, 0);
					// Zero-byte reads are skipped, and data is dropped when no service manager
					// exists.
					if (bytes > 0) {
						byte[] readBuf = Utility.copyOfRange(buffer, 0, bytes);
						if (MPosControllerDevices.getServiceManager() != null)
						{
							MPosControllerDevices.getServiceManager().mConnectivityManager.read(Utility.copyOfRange(readBuf, 0, bytes));
						}
						
						// memory clear. set all element
						if (buffer != null)
						{
							// set array
							Arrays.fill(buffer, (byte) -1);
							Arrays.fill(buffer, (byte) 0);
							// call gc
							System.gc();
							Runtime.getRuntime().gc();
						}

					} else if (bytes < 0) {
						break;
					}
				}
			} finally {
				// A link lost on the device's side closes the connection and reports state 1000; a
				// thread that is no longer the service's reader was closed by its caller, who has
				// reported 1000 already, and leaves a link opened since alone.
				synchronized (UsbService.this) {
					if (waiterThread == this) {
						disconnect();
						setState(1000);
					}
				}
			}
		}
	}
}
