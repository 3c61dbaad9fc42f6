package com.bixolon.customerdisplay;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.bixolon.usbserial.driver.UsbSerialDriver;

/**
 * Opens the customer display on USB and writes commands to its bulk OUT endpoint, on the caller's
 * thread.
 */
public class ConnectivityManager {
	private static final int VENDOR_ID = 0x1504;

	private final UsbManager usbManager;

	private UsbDeviceConnection usbDeviceConnection;
	private UsbInterface usbInterface;
	private UsbEndpoint endpointOut;

	public ConnectivityManager(Context context) {
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	/**
	 * Closes any open display, then opens the first attached device that yields a display
	 * interface and can be opened and claimed; returns false if none does.
	 */
	public boolean open() {
		close();
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			UsbInterface intf = findUsbInterface(device);
			if (intf != null) {
				UsbDeviceConnection connection = usbManager.openDevice(device);
				if (connection != null) {
					// Passing true lets Android detach a kernel driver that holds the interface.
					if (connection.claimInterface(intf, true)) {
						usbDeviceConnection = connection;
						usbInterface = intf;
						endpointOut = findEndpointOut(intf);
						UsbSerialDriver.mDevice = device;
						return true;
					}
					connection.close();
				}
			}
		}
		return false;
	}

	/**
	 * UsbSerialDriver.mDevice keeps the last opened device.
	 */
	public void close() {
		if (usbDeviceConnection != null) {
			usbDeviceConnection.releaseInterface(usbInterface);
			usbDeviceConnection.close();
			usbDeviceConnection = null;
			usbInterface = null;
			endpointOut = null;
		}
	}

	// Data written while closed is dropped without error.
	public void write(byte[] buffer) {
		if (usbDeviceConnection != null) {
			usbDeviceConnection.bulkTransfer(endpointOut, buffer, buffer.length, 0);
		}
	}

	/**
	 * Returns the first interface with a bulk OUT endpoint, or null; a device with another vendor
	 * id always yields null.
	 */
	private UsbInterface findUsbInterface(UsbDevice device) {
		if (device.getVendorId() == VENDOR_ID) {
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				UsbInterface intf = device.getInterface(i);
				if (findEndpointOut(intf) != null) {
					return intf;
				}
			}
		}
		return null;
	}

	private UsbEndpoint findEndpointOut(UsbInterface intf) {
		for (int i = 0; i < intf.getEndpointCount(); i++) {
			UsbEndpoint ep = intf.getEndpoint(i);
			if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
				return ep;
			}
		}
		return null;
	}
}
