/*
 * Wraps the common library's network and Bluetooth searchers behind static calls that return
 * numeric result codes or plain device records. A caller first runs refreshDeviceList, which sets
 * the network search time through initWithTimeout and then triggers a search for the chosen
 * interface code. It then calls getDeviceList, which reads the results the searchers now hold and
 * copies them into MPosDeviceInfo records. Codes 1 and 2 go through the network searcher, 4
 * through the paired Bluetooth set, and 8 through the BLE searcher's found devices. Pairing and
 * unpairing are handed straight to the Bluetooth searcher.
 */
package com.bixolon.mpos.config.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.bixolon.commonlib.connectivity.searcher.BXLBluetooth;
import com.bixolon.commonlib.connectivity.searcher.BXLBluetoothLE;
import com.bixolon.commonlib.connectivity.searcher.BXLNetwork;
import com.bixolon.commonlib.log.LogService;

import java.util.Iterator;
import java.util.Set;

public class MPosControllerLookup {
	static {
		try {
			System.loadLibrary("bxl_common");
			LogService.LogD(3, "CommonLib", "JAR CommonLibrary Version : V1.1.6");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String TAG = MPosControllerLookup.class.getSimpleName();

	/**
	 * Plain record filled by getDeviceList: network entries set only ipAddress and portNumber,
	 * Bluetooth entries set only deviceName and macAddress, and the remaining fields keep these
	 * defaults.
	 */
	public static class MPosDeviceInfo {
		/* interface type: 1 network, 2 wifi, 4 bluetooth, 8 BLE */
		public long interfaceType = 4L;
		public String deviceName = "";
		public String macAddress = "";
		public String ipAddress = "";
		public int portNumber = 0;
	}

	/**
	 * Returns 0 when at least one device was found, otherwise 1000; that includes a null or empty
	 * result and any code outside 1, 2 and 4, so code 8 is never searched here. The timeout
	 * becomes the network search time, with a single ping timeout of 1.
	 */
	public static long refreshDeviceList(int interfaceType, int timeout) {
		long result = 1000L;
		Set<CharSequence> networkDevice = null;
		Set<BluetoothDevice> bluetoothDevices = null;

		// A negative timeout makes initWithTimeout return 1004 without changing the options, and
		// the search below still runs with the previous settings.
		initWithTimeout(timeout, 1.0F);

		switch (interfaceType) {
			case 1 :
				networkDevice = refreshWifiDevicesList();
				if (networkDevice != null && networkDevice.size() > 0) {
					result = 0L;
				}
				break;
			case 2 :
				networkDevice = refreshEthernetDevicesList();
				if (networkDevice != null && networkDevice.size() > 0) {
					result = 0L;
				}
				break;
			case 4 :
				bluetoothDevices = refreshBluetoothDevicesList();
				if (bluetoothDevices != null && bluetoothDevices.size() > 0) {
					result = 0L;
				}
				break;
			default :
				// nothing to do (returns the search error code)
				break;
		}

		return result;
	}

	/**
	 * Returns null for an unknown code or when nothing was found; otherwise it returns one record
	 * per device, in the set's iteration order.
	 */
	public static MPosDeviceInfo[] getDeviceList(int interfaceType) {
		MPosDeviceInfo[] deviceInfos = null;
		Set<CharSequence> address = null;
		Set<UsbDevice> usbDevices = null;
		int[] port = null;
		Set<BluetoothDevice> bluetoothDevices = null;
		int i = 0;

		switch (interfaceType) {
			case 1 :
			case 2 :
				address = BXLNetwork.getSearchedAddress();
				port = BXLNetwork.getSearchedPort();
				// Addresses and ports come from two separate calls and are paired by position: the
				// i-th address in iteration order takes port[i], so the port array must be at
				// least as long as the address set.
				if (address != null && address.size() > 0 && port != null) {
					Iterator<CharSequence> iterAddress = address.iterator();
					deviceInfos = new MPosDeviceInfo[address.size()];

					while (iterAddress.hasNext()) {
						deviceInfos[i] = new MPosDeviceInfo();
						deviceInfos[i].interfaceType = interfaceType;
						deviceInfos[i].ipAddress = (String) iterAddress.next();
						deviceInfos[i].portNumber = port[i];
						i++;
					}
				}
				break;
			case 4 :
				bluetoothDevices = BXLBluetooth.getPairedDevices();
				if (bluetoothDevices != null && bluetoothDevices.size() > 0) {
					deviceInfos = new MPosDeviceInfo[bluetoothDevices.size()];
					for (BluetoothDevice device : bluetoothDevices) {
						deviceInfos[i] = new MPosDeviceInfo();
						deviceInfos[i].interfaceType = interfaceType;
						deviceInfos[i].deviceName = device.getName();
						deviceInfos[i].macAddress = device.getAddress();
						i++;
					}
				}
				break;
			case 8 :
				bluetoothDevices = BXLBluetoothLE.getSearchedDevices();
				if (bluetoothDevices != null && bluetoothDevices.size() > 0) {
					deviceInfos = new MPosDeviceInfo[bluetoothDevices.size()];
					for (BluetoothDevice device : bluetoothDevices) {
						deviceInfos[i] = new MPosDeviceInfo();
						deviceInfos[i].interfaceType = interfaceType;
						deviceInfos[i].deviceName = device.getName();
						deviceInfos[i].macAddress = device.getAddress();
						i++;
					}
				}
				break;
			default :
				// nothing to do (return : null)
				break;
		}

		return deviceInfos;
	}

	/**
	 * Returns 1004 if either value is negative and changes nothing in that case. Otherwise it
	 * returns 0, and the total timeout is truncated to a whole number, so 2.7 becomes 2, while the
	 * ping timeout is passed on as given.
	 */
	public static long initWithTimeout(float timeOut, float singlePingTimeout) {
		if ((timeOut < 0) || (singlePingTimeout < 0)) {
			return 1004L;
		}

		BXLNetwork.setWifiSearchOption((int) timeOut, singlePingTimeout);

		return 0L;
	}

	/**
	 * The refresh methods pass 2 to getNetworkPrinters and the get methods below pass 0; the Wi-Fi
	 * and Ethernet variants make the same call.
	 */
	public static Set<CharSequence> refreshEthernetDevicesList() {
		return BXLNetwork.getNetworkPrinters(2);
	}

	public static Set<CharSequence> refreshWifiDevicesList() {
		return BXLNetwork.getNetworkPrinters(2);
	}

	public static Set<BluetoothDevice> refreshBluetoothDevicesList() {
		return BXLBluetooth.getPairedDevices();
	}

	public static Set<CharSequence> getEthernetDevicesList() {
		return BXLNetwork.getNetworkPrinters(0);
	}

	public static Set<CharSequence> getWifiDevicesList() {
		return BXLNetwork.getNetworkPrinters(0);
	}

	public static Set<BluetoothDevice> getBluetoothDevicesList() {
		return BXLBluetooth.getPairedDevices();
	}

	/**
	 * Always returns 0, whatever the outcome of the pairing request.
	 */
	public static long requestPairing(Context context, String bdAddress, String pin, int timeout) {
		BXLBluetooth.requestPairing(context, bdAddress, pin, timeout);
		return 0L;
	}

	public static long unpairDevice(Context context, String btMacAddress) {
		BXLBluetooth.unpairDevice(btMacAddress);
		return 0L;
	}

}
