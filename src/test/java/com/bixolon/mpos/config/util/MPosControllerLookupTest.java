/*
 * Tests MPosControllerLookup's static search, pairing and unpairing calls under Robolectric. The
 * network search takes its ports from the system property bxl.network.search.ports and is checked
 * against a real loopback ServerSocket, while the Bluetooth calls act on shadowed adapter and
 * device objects. Setup grants BLUETOOTH_CONNECT before each test, and teardown clears the port
 * property so one test's port list does not reach the next. The codes seen are 0 on success, 1000
 * when a search finds nothing or the type is unknown, and 1004 for a negative argument.
 */
package com.bixolon.mpos.config.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class MPosControllerLookupTest {
	private static final String MAC = "00:11:22:33:44:55";

	@Before
	public void grantBluetooth() {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
	}

	@After
	public void clearPorts() {
		System.clearProperty("bxl.network.search.ports");
	}

	// LK1
	@Test
	public void networkSearchFindsLoopbackListenerAndForgetsItWhenGone() throws Exception {
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// Nothing listens on port 1 of loopback, so only the ServerSocket's port should yield a
		// device, giving exactly one entry.
		System.setProperty("bxl.network.search.ports", "1," + server.getLocalPort());
		assertEquals(0L, MPosControllerLookup.refreshDeviceList(1, 2));
		MPosControllerLookup.MPosDeviceInfo[] found = MPosControllerLookup.getDeviceList(1);
		assertEquals(1, found.length);
		assertEquals("127.0.0.1", found[0].ipAddress);
		assertEquals(server.getLocalPort(), found[0].portNumber);
		assertEquals(Collections.singleton("127.0.0.1"), MPosControllerLookup.getWifiDevicesList());

		server.close();
		// With the listener closed, the type-2 search finds nothing, returns 1000 and leaves
		// getDeviceList(2) null.
		assertEquals(1000L, MPosControllerLookup.refreshDeviceList(2, 2));
		assertNull(MPosControllerLookup.getDeviceList(2));
	}

	@Test
	public void unknownTypeAndNegativeTimeoutAreRefused() {
		assertEquals(1000L, MPosControllerLookup.refreshDeviceList(3, 1));
		assertNull(MPosControllerLookup.getDeviceList(16));
		// A negative value in either argument is refused with 1004.
		assertEquals(1004L, MPosControllerLookup.initWithTimeout(-1, 1));
		assertEquals(1004L, MPosControllerLookup.initWithTimeout(1, -0.5F));
	}

	// LK2
	@Test
	public void pairedBluetoothDevicesComeBackByNameAndMac() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		// The shadow's name is what the lookup returns as deviceName.
		shadowOf(device).setName("SPP-R200III");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));

		assertEquals(0L, MPosControllerLookup.refreshDeviceList(4, 1));
		MPosControllerLookup.MPosDeviceInfo[] found = MPosControllerLookup.getDeviceList(4);
		assertEquals(1, found.length);
		assertEquals("SPP-R200III", found[0].deviceName);
		assertEquals(MAC, found[0].macAddress);
	}

	// LK3
	@Test
	public void pairingGivesThePinAndUnpairingRemovesTheBond() {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
		ShadowBluetoothDevice shadow = shadowOf(device);
		// Lets the shadowed createBond succeed, so requestPairing leaves the device bonded.
		shadow.setCreatedBond(true);

		assertEquals(0L, MPosControllerLookup.requestPairing(RuntimeEnvironment.getApplication(), MAC, "1234", 5));
		assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());
		// The pairing-request broadcast for this device is what makes requestPairing's receiver
		// set the PIN "1234".
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Idling the main looper delivers the broadcast before the PIN is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals("1234".getBytes(), shadow.getPin());

		assertEquals(0L, MPosControllerLookup.unpairDevice(RuntimeEnvironment.getApplication(), MAC));
		assertEquals(BluetoothDevice.BOND_NONE, device.getBondState());
	}
}
