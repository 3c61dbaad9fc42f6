/*
 * Stand-in for the maker's commonlib BLE searcher (com.bixolon.commonlib.connectivity.searcher.BXLBluetoothLE),
 * which no registry serves. Only the member MPosControllerLookup calls; nothing in the build starts an
 * LE search, so the last search found no device.
 */
package com.bixolon.commonlib.connectivity.searcher;

import android.bluetooth.BluetoothDevice;

import java.util.LinkedHashSet;
import java.util.Set;

public class BXLBluetoothLE {

	public static Set<BluetoothDevice> getSearchedDevices() {
		return new LinkedHashSet<BluetoothDevice>();
	}
}
