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

import java.util.Arrays;
import java.util.List;

import stubs.hub.HubStandIn;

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
		assertEquals(1004L, kicc.creditTransaction("", "1", "20240102030405", "000001000", "12345678", "0", "1", "0", "0123456789ABCDEF", 5, result));
		assertEquals(0L, kicc.creditTransaction("F", "1", "20240102030405", "000001000", "12345678", "0", "1", "0", "0123456789ABCDEF", 5, result));

		// one frame (the empty field sent nothing): LEN counts 6 + 52 bytes; the reader echoes the 52 data bytes
		List<byte[]> sent = hub.received(10);
		assertEquals(1, sent.size());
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
}
