/*
 * Stand-in for the maker's commonlib Bluetooth searcher (com.bixolon.commonlib.connectivity.searcher.BXLBluetooth),
 * which no registry serves. Only the members MPosControllerLookup calls, through the Android Bluetooth API.
 */
package com.bixolon.commonlib.connectivity.searcher;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class BXLBluetooth {

	/* null when the device has no Bluetooth adapter */
	public static Set<BluetoothDevice> getPairedDevices() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter == null ? null : adapter.getBondedDevices();
	}

	/*
	 * Starts bonding with bdAddress; when the system asks for the PIN of that device within
	 * timeout seconds, pin is given.
	 */
	public static boolean requestPairing(final Context context, String bdAddress, final String pin, int timeout) {
		final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bdAddress);
		final BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (device.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) {
					device.setPin(pin.getBytes());
				}
			}
		};

		context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST));
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				context.unregisterReceiver(receiver);
			}
		}, timeout * 1000L);

		return device.createBond();
	}

	public static boolean unpairDevice(String btMacAddress) {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btMacAddress).removeBond();
	}
}
