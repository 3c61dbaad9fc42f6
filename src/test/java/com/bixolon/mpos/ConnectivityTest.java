package com.bixolon.mpos;

import static com.bixolon.mpos.HubTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.hub.HubStandIn;

/** Choosing the link, and the hub frames every controller sends (C1, C2). */
@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final HubTestSupport.Events events = new HubTestSupport.Events();
	private final MPosControllerMSR msr = new MPosControllerMSR();
	private HubStandIn hub;

	@Before
	public void startHub() throws Exception {
		hub = new HubStandIn(0);
		hub.start();
		msr.addStatusUpdateListener(events);
	}

	@After
	public void close() throws Exception {
		msr.closeService(0);
		msr.selectCommandMode(0);
		hub.close();
	}

	// C1
	@Test
	public void addressFormsAndOpenWithoutInterface() {
		assertEquals(0L, msr.selectInterface(1, "127.0.0.1:9101"));
		assertEquals("127.0.0.1", MPosControllerDevices.mAddress);
		assertEquals(9101, MPosControllerDevices.mPort);
		assertEquals(0L, msr.selectInterface(2, "127.0.0.1"));
		assertEquals(9100, MPosControllerDevices.mPort);
		assertEquals(1004L, msr.selectInterface(1, "127.0.1"));
		assertEquals(1004L, msr.selectInterface(2, "127.0.0.1:1:2"));

		msr.initInterface();
		assertEquals(1001L, msr.openService(context));
	}

	// C1: command mode 1 talks to a printer directly, unframed, and its replies come back from device 10
	@Test
	public void commandModeOneSendsAndReadsRawBytes() throws Exception {
		hub.raw = true;
		hub.addResponder((h, devId, payload) -> devId == 10 ? "OK".getBytes() : null);
		msr.selectCommandMode(1);
		msr.selectInterface(1, "127.0.0.1:" + hub.getPort());
		assertEquals(0L, msr.openService(context));
		await(() -> events.hasStatus(msr, 2001));

		assertArrayEquals("OK".getBytes(), msr.byDirectIO(new byte[] {'r', 'a', 'w'}));
		// no read mode or transaction frames in this mode: the printer got the request alone
		List<byte[]> sent = hub.received(10);
		assertEquals(1, sent.size());
		assertArrayEquals(new byte[] {'r', 'a', 'w'}, sent.get(0));
	}

	// C2
	@Test
	public void readModeAndTransactionGoToTheHubWithTheDeviceId() throws Exception {
		msr.selectInterface(1, "127.0.0.1:" + hub.getPort());
		assertEquals(0L, msr.openService(context));
		await(() -> events.hasStatus(msr, 2001));
		assertEquals(0L, msr.setTransaction(1));
		// a page is open: only mode 0 sends anything
		assertEquals(0L, msr.setTransaction(1));
		assertEquals(0L, msr.setTransaction(0));
		assertEquals(0L, msr.setReadMode(2));
		List<byte[]> sent = hub.awaitReceived(0, 4, 5000);
		// read mode 1 is set when the MSR comes up
		assertArrayEquals(new byte[] {0x72, 30, 1}, sent.get(0));
		assertArrayEquals(new byte[] {0x70, 30}, sent.get(1));
		assertArrayEquals(new byte[] {0x71, 30}, sent.get(2));
		assertArrayEquals(new byte[] {0x72, 30, 2}, sent.get(3));

		msr.setPrinterPageMode(true);
		assertEquals(1004L, msr.setTransaction(1));
	}
}
