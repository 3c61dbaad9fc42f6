package com.bixolon.mpos;

import static com.bixolon.mpos.HubTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stubs.hub.HubStandIn;
import stubs.hub.IcReaderReplies;

/** The NICE IC reader: its frames through device 10 of the hub stand-in, and its SEED helpers. */
@RunWith(RobolectricTestRunner.class)
public class MPosIcNICETest {
	private HubStandIn hub;
	private MPosIcNICE nice;

	@Before
	public void open() throws Exception {
		hub = new HubStandIn(0);
		hub.start();
		nice = new MPosIcNICE();
		assertEquals(0L, nice.selectInterface(1, "127.0.0.1:" + hub.getPort()));
		assertEquals(0L, nice.openService(RuntimeEnvironment.getApplication()));
		await(nice::isOpen);
	}

	@After
	public void close() throws Exception {
		// a second closeService finds no connectivity manager
		if (nice.mConnectivityManager != null)
			nice.closeService(0);
		hub.close();
	}

	@Test
	public void takesDevice10ReadsItsInformationAndCloses() throws Exception {
		assertEquals(10L, nice.getDeviceId());
		byte[] info = new byte[17];
		assertEquals(0L, nice.getSystemInformation(info));
		assertEquals("NICE-READER V1.00", new String(info));

		nice.closeService(0);
		assertFalse(nice.isOpen());
		await(() -> hub.getLinkCount() == 0);
	}

	@Test
	public void resetTakesSeconds0To9AndWaitsForTheAck() throws Exception {
		assertEquals(1004L, nice.reset(10));
		assertEquals(0L, nice.reset(9));
		// the length goes as BCD digits, then the seconds
		assertArrayEquals(new byte[] {'2', 0x00, 0x01, 9}, Arrays.copyOfRange(hub.received(10).get(0), 6, 10));
	}

	@Test
	public void creditTransactionGivesTheDataAfterTheResultCode() throws Exception {
		byte[] request = "05CREDIT 000001000".getBytes();
		// the reader answers result code 0 and the request's data; the whole answer is copied first
		byte[] result = new byte[request.length + 1];
		assertEquals(0L, nice.creditTransaction(request, result));
		assertArrayEquals(request, Arrays.copyOf(result, request.length));

		// 15 bytes: an answer of 16 data bytes, whose transport header's size byte 0x15 is no NAK
		request = "05CREDIT 000100".getBytes();
		assertEquals(0L, nice.creditTransaction(request, result));
		assertArrayEquals(request, Arrays.copyOf(result, request.length));
	}

	@Test
	public void cancelTransaction() throws Exception {
		byte[] result = new byte[3];
		assertEquals(0L, nice.cancelTransaction(result));

		// the cancel's answer and a credit result in one read, with no credit waiting: the next command gets its own answer
		byte[] cancel = IcReaderReplies.niceFrame('@', new byte[] {0});
		byte[] cancelAndCredit = concat(cancel, IcReaderReplies.niceFrame('l', new byte[] {0, 'A', 'B'}));
		hub.pushBeforeNextReply(10, cancelAndCredit);
		nice.cancelTransaction(result);
		awaitAnswer();
		assertEquals(0L, nice.checkIntegrity(result));
		assertEquals("OK", new String(result, 0, 2));

		// a credit transaction that a cancel ends gives the data after the credit result's code
		hub.pushBeforeNextReply(10, cancelAndCredit);
		assertEquals(0L, nice.creditTransaction("05CREDIT".getBytes(), result));
		assertEquals("AB", new String(result, 0, 2));
		awaitAnswer();

		// one whose cancel answer is too short to carry the credit result fails
		hub.pushBeforeNextReply(10, concat(cancel, new byte[] {0x1F, 0x54, 0x00, 0, 0}));
		assertEquals(1017L, nice.creditTransaction("05CREDIT".getBytes(), result));
	}

	@Test
	public void cardInsertedIsAStatusEvent() throws Exception {
		HubTestSupport.Events events = new HubTestSupport.Events();
		nice.addStatusUpdateListener(events);
		hub.push(10, IcReaderReplies.ksnetFrame(0xD6, "INS".getBytes()));
		await(() -> events.hasStatus(nice, 1003));
	}

	/** The reader's own answer to the last command, which came after the pushed frame, has arrived. */
	private static void awaitAnswer() throws InterruptedException {
		await(() -> !MPosControllerDevices.getServiceManager().getReaderQueue().isEmpty());
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] both = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, both, a.length, b.length);
		return both;
	}

	@Test
	public void checkIntegrity() throws Exception {
		byte[] result = new byte[2];
		assertEquals(0L, nice.checkIntegrity(result));
		assertEquals("OK", new String(result));
	}

	@Test
	public void mutualAuthenticationKeysAreSeedOfTheRandomsInTheirOrder() throws Exception {
		byte[] p = "PPPPpppp".getBytes(), r = "RRRRrrrr".getBytes(), key = "0123456789ABCDEF".getBytes();
		byte[] out = new byte[16];

		assertEquals(0L, nice.createMessageSessionKey2(p, r, key, out));
		assertArrayEquals(seed(key, "RRRRppppPPPPrrrr"), out);
		assertEquals(0L, nice.createAuthenticationSessionKey(p, r, key, out));
		assertArrayEquals(seed(key, "RRRRpppprrrrPPPP"), out);
		assertEquals(0L, nice.createEncryptedRND(p, r, key, out));
		assertArrayEquals(seed(key, "PPPPrrrrppppRRRR"), out);
	}

	@Test
	public void keyDownloadsSecondGenerateAndFallbackGiveTheDataAfterTheResultCode() throws Exception {
		// the reader answers result code 0 and the request's data for each
		byte[] request = "05KEYDATA".getBytes(), result = new byte[request.length];
		assertEquals(0L, nice.DIKDownload(request, result));
		assertArrayEquals(request, result);
		assertEquals(0L, nice.safeCardKeySync(request, result));
		assertArrayEquals(request, result);
		assertEquals(0L, nice.safeCardKeyDownload(request));
		assertEquals(0L, nice.secondGenerate(request, result));
		assertArrayEquals(request, result);
		assertEquals(0L, nice.fallbackTransaction(request, result));
		assertArrayEquals(request, result);

		// one command id each: DIK '=', key sync 'j', key download 'k', second generate 'm', fallback 'n'
		StringBuilder ids = new StringBuilder();
		for (byte[] sent : hub.received(10))
			ids.append((char) sent[6]);
		assertEquals("=jkmn", ids.toString());
	}

	@Test
	public void directIOWritesToTheReader() throws Exception {
		assertEquals(0L, nice.directIO("RAW-NICE".getBytes()));
		assertArrayEquals("RAW-NICE".getBytes(), hub.awaitReceived(10, 1, 5000).get(0));
	}

	private static byte[] seed(byte[] key, String block) {
		SEEDEngine engine = new SEEDEngine();
		engine.init(true, new KeyParameter(key));
		byte[] out = new byte[16];
		engine.processBlock(block.getBytes(), 0, out, 0);
		return out;
	}
}
