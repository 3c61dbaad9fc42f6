package com.bixolon.mpos;

import static com.bixolon.mpos.HubTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bixolon.mpos.config.util.MPosControllerConfig;
import com.bixolon.mpos.connectivity.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hub.HubStandIn;

/** The static hub configuration of config.util.MPosControllerConfig, on the link an open controller made (CF1 to CF3). */
@RunWith(RobolectricTestRunner.class)
public class ControllerConfigTest {
	private final MPosControllerScale scale = new MPosControllerScale();
	private HubStandIn hub;

	@Before
	public void open() throws Exception {
		hub = new HubStandIn(0);
		hub.start();
		scale.selectInterface(1, "127.0.0.1:" + hub.getPort());
		assertEquals(0L, scale.openService(RuntimeEnvironment.getApplication()));
		await(() -> MPosControllerDevices.mIsConnected);
		// device data earlier tests left unpolled
		MPosControllerDevices.readQueue.clear();
	}

	@After
	public void close() throws Exception {
		scale.closeService(0);
		hub.close();
	}

	// CF1: the answer also fills the manager's attached list
	@Test
	public void searchDevicesListsWhatIsAttached() {
		hub.setAttached(10, 30);
		assertArrayEquals(new int[] {10, 30}, MPosControllerConfig.searchDevices());
		ConnectivityManager manager = MPosControllerDevices.getServiceManager().getConnectivityManager();
		assertEquals(2, manager.getCntPhysicallyconnectedList());
		assertEquals(30, manager.getPhysicallyconnectedList(30));
		assertEquals(0, manager.getPhysicallyconnectedList(40));
	}

	// CF2
	@Test
	public void customDevices() {
		assertEquals(0L, MPosControllerConfig.addCustomDevice(130, "0A0B", "0C0D"));
		assertEquals(0L, MPosControllerConfig.addCustomDevice(130, "0001", "0002"));
		assertEquals(0L, MPosControllerConfig.delCustomDevice(130, "0001", "0002"));
		assertArrayEquals(new String[] {"2571&3085"}, MPosControllerConfig.getCustomDevices(130));
		assertEquals(0L, MPosControllerConfig.reInitCustomDeviceType());
		assertArrayEquals(new String[0], MPosControllerConfig.getCustomDevices(130));
	}

	// CF3
	@Test
	public void usbLookup() {
		hub.setUsbId(130, 0x0922, 0x8003);
		assertArrayEquals(new String[] {"2338&32771"}, MPosControllerConfig.getUSBDevices());
		assertEquals("2338&32771", MPosControllerConfig.getUSBDevice(130));
	}
}
