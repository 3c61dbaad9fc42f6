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

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import stubs.hub.HubStandIn;
import stubs.hub.IcReaderReplies;

/** The KICC IC reader: its frames through device 10 of the hub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MPosIcKICCTest {
	private HubStandIn hub;
	private MPosIcKICC kicc;

	@Before
	public void open() throws Exception {
		hub = new HubStandIn(0);
		hub.start();
		kicc = new MPosIcKICC();
		assertEquals(0L, kicc.selectInterface(1, "127.0.0.1:" + hub.getPort()));
		assertEquals(0L, kicc.openService(RuntimeEnvironment.getApplication()));
		await(kicc::isOpen);
	}

	@After
	public void close() throws Exception {
		// a second closeService finds no connectivity manager
		if (kicc.mConnectivityManager != null)
			kicc.closeService(0);
		hub.close();
	}

	@Test
	public void takesDevice10ReadsItsInformationAndCloses() throws Exception {
		assertEquals(10L, kicc.getDeviceId());
		byte[] info = new byte[30];
		assertEquals(0L, kicc.getDeviceInformation(info));
		assertEquals("KICC-READER   V1.00 0000000001", new String(info));

		kicc.closeService(0);
		assertFalse(kicc.isOpen());
		await(() -> hub.getLinkCount() == 0);
	}

	@Test
	public void creditTransactionSendsTheFieldsAtTheirWidths() throws Exception {
		byte[] result = new byte[1024];
		// An empty first field returns 1004 and sends no frame, so the second call's frame is the
		// only one recorded.
		assertEquals(1004L, kicc.creditTransaction("", "1", "20240102030405", "000001000", "12345678", "0", "1", "0", "0123456789ABCDEF", 5, result));
		assertEquals(0L, kicc.creditTransaction("F", "1", "20240102030405", "000001000", "12345678", "0", "1", "0", "0123456789ABCDEF", 5, result));

		// one frame (the empty field sent nothing): LEN counts 6 + 52 bytes; the reader echoes the 52 data bytes
		List<byte[]> sent = hub.received(10);
		assertEquals(1, sent.size());
		// Bytes 6 and 7 hold LEN big-endian: 0x003A is 58, that is 6 plus the 52 data bytes
		// (1+1+14+9+8+1+1+1+16 from the fields).
		assertArrayEquals(new byte[] {0x00, 0x3A}, Arrays.copyOfRange(sent.get(0), 6, 8));
		assertEquals("F120240102030405000001000123456780100123456789ABCDEF", new String(result, 0, 52));
	}

	@Test
	public void cancelTransaction() throws Exception {
		byte[] result = new byte[4];
		assertEquals(0L, kicc.cancelTransaction(result));
		assertEquals("00", new String(result, 0, 2));
		assertFalse(kicc.getCancelReadICCard());
	}

	@Test
	public void checkIntegrity() throws Exception {
		byte[] result = new byte[3];
		assertEquals(0L, kicc.checkIntegrity(result));
		assertEquals("000", new String(result));
	}

	@Test
	public void fallbackWaitsForThePushedFrameAndSecondGenerateSends0x18() throws Exception {
		byte[] result = new byte[8];
		// fallback sends nothing: the frame the reader pushes (command id 0x20) is the answer
		FutureTask<Long> fallback = new FutureTask<Long>(() -> kicc.fallbackTransaction(result));
		new Thread(fallback).start();
		// The frame is pushed again every 200 ms until the task ends, so the result does not
		// depend on whether fallbackTransaction was already waiting when a frame came in.
		while (!fallback.isDone()) {
			hub.push(10, IcReaderReplies.kiccFrame(1, 0x20, "FALLBACK".getBytes()));
			Thread.sleep(200);
		}
		assertEquals(0L, (long) fallback.get());
		assertEquals("FALLBACK", new String(result));
		assertTrue(hub.received(10).isEmpty());

		// the reader echoes the request's data
		byte[] request = "8A023030".getBytes();
		assertEquals(0L, kicc.secondGenerate(request, result));
		assertArrayEquals(request, result);
		// Fallback sent nothing, so the first recorded frame is secondGenerate's; byte 11 holds
		// its command id.
		assertEquals(0x18, hub.received(10).get(0)[11]);
	}

	@Test
	public void directIOWritesToTheReader() throws Exception {
		assertEquals(0L, kicc.directIO("RAW-KICC".getBytes()));
		// directIO writes the bytes raw, with no frame around them; awaitReceived waits up to 5000
		// ms for that one write.
		assertArrayEquals("RAW-KICC".getBytes(), hub.awaitReceived(10, 1, 5000).get(0));
	}
}
