package com.bixolon.mpos;

import static com.bixolon.mpos.HubTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bixolon.mpos.config.util.MPosControllerConfig;
import com.bixolon.mpos.connectivity.ConnectivityManager;
import com.bixolon.mpos.utility.Command;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;

import stubs.hub.HubStandIn;

/** The hub configuration of config.util.MPosControllerConfig, on the link an open controller made (CF1 to CF4). */
@RunWith(RobolectricTestRunner.class)
public class ControllerConfigTest {
	private final MPosControllerScale scale = new MPosControllerScale();
	private MPosControllerDevices opened = scale;
	private HubStandIn hub;

	@Before
	public void open() throws Exception {
		hub = new HubStandIn(0);
		hub.start();
		scale.selectInterface(1, "127.0.0.1:" + hub.getPort());
		assertEquals(0L, scale.openService(RuntimeEnvironment.getApplication()));
		// the hub has taken the link as well, so what it pushes goes out on it
		await(() -> MPosControllerDevices.mIsConnected && hub.getLinkCount() == 1);
	}

	@After
	public void close() throws Exception {
		opened.closeService(0);
		hub.close();
	}

	// CF1: the answer also fills the manager's attached list
	@Test
	public void searchDevicesListsWhatIsAttached() {
		hub.setAttached(10, 30, 130);
		assertArrayEquals(new int[] {10, 30, 130}, MPosControllerConfig.searchDevices());
		ConnectivityManager manager = MPosControllerDevices.getServiceManager().getConnectivityManager();
		assertEquals(3, manager.getCntPhysicallyconnectedList());
		assertEquals(30, manager.getPhysicallyconnectedList(30));
		assertEquals(0, manager.getPhysicallyconnectedList(40));
	}

	// CF2
	@Test
	public void customDevices() {
		assertEquals(0L, MPosControllerConfig.addCustomDevice(130, "0A0B", "0C0D"));
		assertEquals(0L, MPosControllerConfig.addCustomDevice(130, "0001", "0002"));
		assertEquals(0L, MPosControllerConfig.delCustomDevice(130, "0001", "0002"));
		assertArrayEquals(new String[] {"0A0B&0C0D"}, MPosControllerConfig.getCustomDevices(130));
		assertEquals(0L, MPosControllerConfig.reInitCustomDeviceType());
		assertArrayEquals(new String[0], MPosControllerConfig.getCustomDevices(130));
	}

	// CF3, after the scale pushed a weight
	@Test
	public void usbLookup() throws Exception {
		hub.setUsbId(130, 0x0922, 0x8003);
		hub.push(130, "ST,+0001.50kg".getBytes());
		await(() -> !MPosControllerDevices.getServiceManager().getReaderQueue().isEmpty());
		assertArrayEquals(new String[] {"0922&8003"}, MPosControllerConfig.getUSBDevices());
		assertEquals("0922&8003", MPosControllerConfig.getUSBDevice(130));
	}

	// CF4: the hub's firmware; where the printer model is no BGT, only a HEADER_FW_BFS image goes
	@Test
	public void downloadsFirmware() throws Exception {
		// the receipt printer hands its model on when it makes the link
		scale.closeService(0);
		MPosControllerPrinter printer = new MPosControllerPrinter();
		opened = printer;
		assertEquals(0L, printer.openService(RuntimeEnvironment.getApplication()));
		MPosControllerConfig config = MPosControllerDevices.getServiceManager().getMPosControllerConfig();
		assertEquals(1008L, config.downloadFirmware("missing.bin", true, 0));

		// the header, then an image of 4 bytes
		ByteBuffer fw = ByteBuffer.allocate(304);
		fw.put(Command.HEADER_FW_BFS).put((byte) 1).putShort((short) 0).putInt(4);
		fw.position(300);
		fw.put(new byte[] {1, 2, 3, 4});
		File file = File.createTempFile("firmware", ".bin");
		file.deleteOnExit();
		Files.write(file.toPath(), fw.array());

		HubTestSupport.Events events = new HubTestSupport.Events();
		config.addStatusUpdateListener(events);
		FutureTask<Long> download = new FutureTask<Long>(() -> config.downloadFirmware(file.getPath(), true, 0));
		Thread thread = new Thread(download);
		thread.start();
		await(() -> hub.firmware().size() == 1);
		// cuts short the 20 s the download gives the hub to write the image
		thread.interrupt();
		await(() -> events.hasStatus(config, 2000));
		assertEquals(0L, (long) download.get());
		assertArrayEquals(fw.array(), hub.firmware().get(0));
	}
}
