package com.bixolon.mpos;

import static com.bixolon.mpos.HubTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.bixolon.mpos.event.DataEvent;
import com.bixolon.mpos.event.DataListener;
import com.bixolon.mpos.event.MPosEvent;
import com.bixolon.mpos.event.StatusUpdateEvent;
import com.bixolon.mpos.event.StatusUpdateListener;
import com.bixolon.mpos.print.FontAttribute;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.hub.HubStandIn;

/** The input devices behind the hub, over the network, Bluetooth and USB, and the printers that share their link. */
@RunWith(RobolectricTestRunner.class)
public class InputDevicesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final HubTestSupport.Events events = new HubTestSupport.Events();
	private final List<MPosControllerDevices> opened = new ArrayList<MPosControllerDevices>();
	private HubStandIn hub;

	@Before
	public void startHub() throws Exception {
		hub = new HubStandIn(0);
		hub.start();
	}

	@After
	public void closeAll() throws Exception {
		for (MPosControllerDevices controller : opened)
			controller.closeService(0);
		hub.close();
	}

	/** Opens a controller with its default device id. */
	private MPosControllerDevices open(Class<? extends MPosControllerDevices> type) throws Exception {
		MPosControllerDevices controller = type.newInstance();
		type.getMethod("addDataListener", DataListener.class).invoke(controller, events);
		type.getMethod("addStatusUpdateListener", StatusUpdateListener.class).invoke(controller, events);
		assertEquals(0L, type.getMethod("openService", Context.class).invoke(controller, context));
		opened.add(controller);
		return controller;
	}

	/** Once open (2001), a frame pushed to the device arrives as its DataEvent, and directIO reaches the hub under its id. */
	private void exchange(MPosControllerDevices controller, int devId) throws Exception {
		await2001(controller);
		byte[] data = {'d', (byte) devId};
		hub.push(devId, data);
		await(() -> events.hasData(controller, data));
		byte[] command = {0x1B, 'x', (byte) devId};
		assertEquals(0L, controller.directIO(command));
		assertArrayEquals(command, hub.awaitReceived(devId, 1, 5000).get(0));
	}

	@Test
	public void eachInputDeviceSharesTheLinkGetsItsFramesAndHearsItGo() throws Exception {
		Object[][] devices = {{MPosControllerMSR.class, 30}, {MPosControllerNFC.class, 80}, {MPosControllerScanner.class, 40},
				{MPosControllerHID.class, 20}, {MPosControllerDallasKey.class, 70}, {MPosControllerRFID.class, 60},
				{MPosControllerScale.class, 130}, {MPosControllerTTYUSB.class, 120}};
		selectHub();
		for (Object[] device : devices) {
			@SuppressWarnings("unchecked")
			MPosControllerDevices controller = open((Class<? extends MPosControllerDevices>) device[0]);
			exchange(controller, (Integer) device[1]);
		}
		// the first open made the link, the other seven reused it
		assertEquals(1, hub.getLinkCount());

		hub.dropLinks();
		for (MPosControllerDevices controller : opened)
			await(() -> events.hasStatus(controller, 2000));
	}

	// C1 with a paired name, C3 over Bluetooth
	@Test
	public void scannerOverBluetoothByPairedName() throws Exception {
		shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName("BGT-100P");
		BluetoothDevice unnamed = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(unnamed, device)));
		// Robolectric hands every RFCOMM connect the same socket
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		hub.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder(), null);

		MPosControllerScanner scanner = new MPosControllerScanner();
		assertEquals(1004L, scanner.selectInterface(4, "BGT-999"));
		assertEquals(0L, scanner.selectInterface(4, "BGT-100P"));
		assertEquals("00:11:22:33:44:55", MPosControllerDevices.mAddress);
		exchange(open(MPosControllerScanner.class), 40);
	}

	// C3 over USB (ShadowUsbLink carries what the hub sends in)
	@Test
	public void rfidOverUsb() throws Exception {
		UsbInterface intf = new UsbInterface(0, 0, null, 0x07, 0x01, 0x02);
		intf.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
		UsbConfiguration config = new UsbConfiguration(1, null, 0, 0);
		config.setInterfaces(new Parcelable[] {intf});
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1504, 0x0020, 0, 0, 0, null, null, "1.0",
				new UsbConfiguration[] {config}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);

		assertEquals(0L, new MPosControllerRFID().selectInterface(16, ""));
		MPosControllerDevices rfid = open(MPosControllerRFID.class);
		Object usbService = serveUsbLink();
		Thread reader = ReflectionHelpers.getField(usbService, "waiterThread");
		exchange(rfid, 60);
		// closed and opened again at once: the closed link's reader, whose end waits until the new link
		// is up, leaves that link alone
		synchronized (usbService) {
			rfid.closeService(0);
			assertEquals(0L, ((MPosControllerRFID) rfid).openService(context));
		}
		serveUsbLink();
		reader.join(5000);
		assertTrue(MPosControllerDevices.mIsConnected);
	}

	/** The hub serves the USB link open now, and returns its service. */
	private Object serveUsbLink() {
		Object usbService = ReflectionHelpers.getField(MPosControllerDevices.getServiceManager().getConnectivityManager(), "mService");
		UsbDeviceConnection connection = ReflectionHelpers.getField(usbService, "usbDeviceConnection");
		hub.serve(shadowOf(connection).getOutgoingDataStream(), ((ShadowUsbLink) Shadow.extract(connection)).incoming(), null);
		return usbService;
	}

	private void selectHub() {
		assertEquals(0L, new MPosControllerDevices().selectInterface(1, "127.0.0.1:" + hub.getPort()));
	}

	private MPosControllerDevices await2001(MPosControllerDevices controller) throws Exception {
		await(() -> events.hasStatus(controller, 2001));
		return controller;
	}

	/** A receipt printed now reaches the hub under device 10. */
	private void prints(MPosControllerPrinter printer) throws Exception {
		int seen = hub.received(10).size();
		assertEquals(0L, printer.printText("receipt\n", new FontAttribute()));
		assertTrue(new String(hub.awaitReceived(10, seen + 1, 5000).get(seen)).endsWith("receipt\n"));
	}

	// 1: both printers open on the link the MSR made, with what the service manager holds, hear "connected", print and get their events
	@Test
	public void printersOpenAndPrintOnTheLinkOfAnotherController() throws Exception {
		selectHub();
		await2001(open(MPosControllerMSR.class));
		MPosControllerPrinter printer = new MPosControllerPrinter();
		MPosControllerLabelPrinter label = new MPosControllerLabelPrinter();
		printer.addStatusUpdateListener(events);
		label.addStatusUpdateListener(events);
		List<byte[]> directIO = new CopyOnWriteArrayList<byte[]>();
		label.addDirectIOListener(e -> directIO.add(e.getData()));
		opened.add(printer);
		opened.add(label);
		assertEquals(0L, printer.openService(context));
		assertEquals(0L, label.openService(context));
		await2001(printer);
		await2001(label);
		prints(printer);
		assertEquals(0L, label.printRawData(new byte[] {'L'}));
		assertArrayEquals(new byte[] {'L'}, hub.awaitReceived(1, 1, 5000).get(0));
		hub.label.status = 0x10;
		assertEquals(0L, label.directIO("^cu".getBytes()));
		await(() -> directIO.size() == 1);
		assertArrayEquals(new byte[] {0x10}, directIO.get(0));
		assertEquals(1, hub.getLinkCount());
	}

	// 2: a receipt printer opened on a live link, then closed, opens again with a link of its own
	@Test
	public void receiptPrinterOpensAgainAfterClose() throws Exception {
		selectHub();
		MPosControllerPrinter printer = new MPosControllerPrinter();
		printer.addStatusUpdateListener(events);
		opened.add(printer);
		assertEquals(0L, printer.openService(context));
		// the link is up now, so this open shares it
		assertEquals(0L, printer.openService(context));
		printer.closeService(0);
		await(() -> events.hasStatus(printer, 2000));
		assertEquals(0L, printer.openService(context));
		prints(printer);
	}

	// 3: the fourth device on a link hears "connected" once and gets its frames in order
	@Test
	public void fourthDeviceOnALinkGetsOneNoticeAndItsFramesInOrder() throws Exception {
		selectHub();
		await2001(open(MPosControllerMSR.class));
		await2001(open(MPosControllerScanner.class));
		await2001(open(MPosControllerHID.class));
		MPosControllerDevices key = await2001(open(MPosControllerDallasKey.class));
		StringBuilder expected = new StringBuilder("2001");
		for (int i = 0; i < 20; i++) {
			hub.push(70, new byte[] {'k', (byte) i});
			expected.append(' ').append(i);
		}
		await(() -> events.hasData(key, new byte[] {'k', 19}));
		StringBuilder got = new StringBuilder();
		for (MPosEvent e : events.events) {
			if (e.getSource() == key)
				got.append(got.length() == 0 ? "" : " ").append(e instanceof DataEvent
						? ((DataEvent) e).getData()[1] : ((StatusUpdateEvent) e).getStatus());
		}
		assertEquals(expected.toString(), got.toString());
	}

	// 4: the NFC with no interface selected fails as the other input devices do
	@Test
	public void nfcWithoutInterfaceReturns1001() {
		MPosControllerNFC nfc = new MPosControllerNFC();
		opened.add(nfc);
		nfc.initInterface();
		assertEquals(1001L, nfc.openService(context));
	}
}
