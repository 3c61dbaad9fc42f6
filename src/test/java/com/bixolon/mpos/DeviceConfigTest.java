package com.bixolon.mpos;

import static com.bixolon.mpos.HubTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hub.HubStandIn;

/** The hub's configuration through MPosControllerDeviceConfig (DC1 to DC6). */
@RunWith(RobolectricTestRunner.class)
public class DeviceConfigTest {
	private final HubTestSupport.Events events = new HubTestSupport.Events();
	private final MPosControllerDeviceConfig config = new MPosControllerDeviceConfig();
	private HubStandIn hub;

	@Before
	public void open() throws Exception {
		hub = new HubStandIn(0);
		hub.start();
		// Added before openService so the 2001 status of the open is kept.
		config.addStatusUpdateListener(events);
		config.selectInterface(1, "127.0.0.1:" + hub.getPort());
		assertEquals(0L, config.openService(RuntimeEnvironment.getApplication()));
	}

	@After
	public void close() throws Exception {
		// This also runs after DC1 has already closed the config, so a second close has to return
		// without failing.
		config.closeService(0);
		hub.close();
	}

	// DC1
	@Test
	public void opensAndCloses() throws Exception {
		assertTrue(config.isOpen());
		await(() -> events.hasStatus(config, 2001));
		// isOpen turns false at once, without running the looper.
		config.closeService(0);
		assertFalse(config.isOpen());
	}

	// DC2, DC4, DC5, DC6
	@Test
	public void answersFromWhatTheHubHolds() {
		assertArrayEquals(new int[] {10, 20, 30, 40, 60, 70, 80, 110, 120, 130}, config.searchDevices());

		hub.setUsbId(40, 0x1234, 0x0042);
		// Set for 40 before 30, yet getUSBDevices lists 30 first.
		hub.setUsbId(30, 0x0801, 0x0002);
		// vid and pid in hex, as addCustomDevice takes them
		assertArrayEquals(new String[] {"0801&0002", "1234&0042"}, config.getUSBDevices());
		assertEquals("1234&0042", config.getUSBDevice(40));

		// Device 120, then five values that getSerialConfig gives back unchanged.
		assertEquals(0L, config.setSerialConfig(120, 3, 8, 1, 0, 1));
		assertArrayEquals(new int[] {3, 8, 1, 0, 1}, config.getSerialConfig(120));

		assertEquals("BGT100P00001", config.getBgateSerialNumber());
	}

	// DC2, DC5, DC6 after a card came to the MSR: each query gets its own answer
	@Test
	public void queriesAfterACardGetTheirOwnAnswers() throws Exception {
		// With no selectInterface of its own, the MSR opens on the address the config selected.
		MPosControllerMSR msr = new MPosControllerMSR();
		msr.addDataListener(events);
		msr.addStatusUpdateListener(events);
		assertEquals(0L, msr.openService(RuntimeEnvironment.getApplication()));
		await(() -> events.hasStatus(msr, 2001));
		try {
			hub.setUsbId(30, 0x0801, 0x0002);
			swipe(msr, '1');
			assertArrayEquals(new String[] {"0801&0002"}, config.getUSBDevices());
			swipe(msr, '2');
			assertEquals(hub.serialNumber, config.getBgateSerialNumber());
			swipe(msr, '3');
			assertArrayEquals(new int[5], config.getSerialConfig(120));
		} finally {
			// close() does not reach the MSR, so it is closed here.
			msr.closeService(0);
		}
	}

	/** A card reaches the MSR. */
	private void swipe(MPosControllerMSR msr, char last) throws Exception {
		// Only the last digit differs, so each swipe waits for its own card and not an earlier
		// one.
		byte[] card = (";411111111111111" + last + "=2512?").getBytes();
		hub.push(30, card);
		await(() -> events.hasData(msr, card));
	}

	// DC3
	@Test
	public void customDevicesAreAddedDeletedAndReset() {
		// A vid of three hex digits here, and a pid of five on the next line, both give 1004.
		assertEquals(1004L, config.addCustomDevice(40, "12A", "0C0D"));
		assertEquals(1004L, config.delCustomDevice(40, "12AB", "0C0D0"));
		assertEquals(0L, config.addCustomDevice(40, "12AB", "0C0D"));
		assertEquals(0L, config.addCustomDevice(40, "0001", "0002"));
		assertEquals(0L, config.addCustomDevice(30, "0003", "0004"));
		// Only device 40's entries, in the order they were added, each as vid&pid.
		assertArrayEquals(new String[] {"12AB&0C0D", "0001&0002"}, config.getCustomDevices(40));
		// what the list gives is what delCustomDevice takes
		assertEquals(0L, config.delCustomDevice(40, config.getCustomDevices(40)[0].substring(0, 4), "0C0D"));
		assertArrayEquals(new String[] {"0001&0002"}, config.getCustomDevices(40));

		// The reset empties every device type, checked here on device 30.
		assertEquals(0L, config.reInitCustomDeviceType());
		assertArrayEquals(new String[0], config.getCustomDevices(30));
	}
}
