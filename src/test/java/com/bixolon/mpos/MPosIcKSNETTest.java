package com.bixolon.mpos;

import static com.bixolon.mpos.HubTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.hub.HubStandIn;
import stubs.hub.IcReaderReplies;

/** The KSNET IC reader: its frames through device 10 of the hub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MPosIcKSNETTest {
	private final HubTestSupport.Events events = new HubTestSupport.Events();
	private HubStandIn hub;
	private MPosIcKSNET ksnet;

	@Before
	public void open() throws Exception {
		hub = new HubStandIn(0);
		hub.start();
		ksnet = new MPosIcKSNET();
		ksnet.addStatusUpdateListener(events);
		assertEquals(0L, ksnet.selectInterface(1, "127.0.0.1:" + hub.getPort()));
		assertEquals(0L, ksnet.openService(RuntimeEnvironment.getApplication()));
		await(ksnet::isOpen);
	}

	@After
	public void close() throws Exception {
		// a second closeService finds no connectivity manager
		if (ksnet.mConnectivityManager != null)
			ksnet.closeService(0);
		hub.close();
	}

	@Test
	public void takesDevice10ReadsItsInformationAndCloses() throws Exception {
		assertEquals(10L, ksnet.getDeviceId());
		byte[] info = new byte[18];
		assertEquals(0L, ksnet.getDeviceInformation("24".getBytes(), info));
		assertEquals("KSNET-READER V1.00", new String(info));
		await(() -> events.hasStatus(ksnet, 2001));

		ksnet.closeService(0);
		assertFalse(ksnet.isOpen());
		await(() -> hub.getLinkCount() == 0);
	}

	@Test
	public void creditTransactionSendsTimePriceAndTimeout() throws Exception {
		byte[] result = new byte[64];
		int[] size = new int[1];
		assertEquals(0L, ksnet.creditTransaction("240102030405".getBytes(), "000001000".getBytes(), 7, result, size));
		// the reader echoes the 23 data bytes
		assertEquals(23, size[0]);
		assertEquals("24010203040500000100007", new String(result, 0, 23));
	}

	@Test
	public void checkIntegrityKeepsTheSecondAnswerAfterA0() throws Exception {
		byte[] result = new byte[3];
		assertEquals(0L, ksnet.checkIntegrity("MODEL-0123456789".getBytes(), result));
		assertEquals("00S", new String(result));
		assertEquals(2, hub.received(10).size());
	}

	@Test
	public void cardInsertedAndRemovedAreStatusEvents() throws Exception {
		hub.push(10, IcReaderReplies.ksnetFrame(0xD6, "XYZ".getBytes()));	// a notice of no kind it knows
		hub.push(10, IcReaderReplies.ksnetFrame(0xD6, "INS".getBytes()));
		await(() -> events.hasStatus(ksnet, 1003));
		hub.push(10, IcReaderReplies.ksnetFrame(0xD6, "DEL".getBytes()));
		await(() -> events.hasStatus(ksnet, 1002));
	}

	// a card removed while the cancel waits for its answer is still a status event
	@Test
	public void cancelTransactionAndACardRemovedMeanwhile() throws Exception {
		hub.pushBeforeNextReply(10, IcReaderReplies.ksnetFrame(0xD6, "DEL".getBytes()));
		byte[] result = new byte[2];
		assertEquals(0L, ksnet.cancelTransaction(result));
		assertEquals("00", new String(result));
		assertEquals((byte) 0xC1, hub.received(10).get(0)[8]);
		await(() -> events.hasStatus(ksnet, 1002));
	}

	@Test
	public void secondGenerateAndFallbackSendTheirFields() throws Exception {
		byte[] result = new byte[64];
		int[] size = new int[1];
		// time, price, response code, IC code, then the EMV data; the reader echoes them (id 0xC3)
		assertEquals(0L, ksnet.secondGenerate("240102030405".getBytes(), "000001000".getBytes(), "00".getBytes(),
				"123".getBytes(), "EMV".getBytes(), result));
		assertEquals("24010203040500000100000123EMV", new String(result, 0, 29));

		// the error code goes big-endian after seven spaces where the price was, then the timeout (id 0xC5)
		assertEquals(0L, ksnet.fallbackTransaction("240102030405".getBytes(), 0x4142, 7, result, size));
		assertEquals(23, size[0]);
		assertEquals("240102030405       AB07", new String(result, 0, 23));
		assertEquals((byte) 0xC5, hub.received(10).get(1)[8]);
	}

	@Test
	public void directIOWritesToTheReader() throws Exception {
		assertEquals(0L, ksnet.directIO("RAW-KSNET".getBytes()));
		assertArrayEquals("RAW-KSNET".getBytes(), hub.awaitReceived(10, 1, 5000).get(0));
	}
}
