// Stand-in for the maker's USB-serial driver library (com.bixolon.usbserial.driver.UsbSerialDriver),
// which no registry serves: only the device the customer display opened, which
// customerdisplay.ConnectivityManager sets and BixolonCustomerDisplay reads.
package com.bixolon.usbserial.driver;

import android.hardware.usb.UsbDevice;

public class UsbSerialDriver {
	/** The USB device the customer display last opened; null before the first open. */
	public static UsbDevice mDevice;
}
