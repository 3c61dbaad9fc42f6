package com.bixolon.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import stubs.hub.HubStandIn;

/** The customer display behind the hub (device 110) through the hub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MPosControllerBCDTest {
	private HubStandIn hub;
	private MPosControllerBCD bcd;
	/**
	 * Counts the payloads of device 110 already read. sent() raises it before waiting, so it is
	 * also how many payloads must exist.
	 */
	private int seen;

	private void open() throws Exception {
		hub = new HubStandIn(0);
		hub.start();
		bcd = new MPosControllerBCD();
		assertEquals(0, bcd.selectInterface(1, "127.0.0.1:" + hub.getPort()));
		assertEquals(0, bcd.openService(RuntimeEnvironment.getApplication()));
		// A 0 from openService does not start the test. It waits until isOpen reports true.
		HubTestSupport.await(() -> bcd.isOpen());
	}

	@After
	public void close() throws Exception {
		if (bcd != null)
			bcd.closeService(0);
		// Runs whatever the close left on the main looper before the hub's sockets go away.
		shadowOf(Looper.getMainLooper()).idle();
		if (hub != null)
			hub.close();
	}

	/** The next payload device 110 was sent. */
	private byte[] sent() throws InterruptedException {
		// Waits up to 5000 ms for at least seen payloads, then takes index seen-1. The first call
		// waits for 1 payload and returns index 0, the second waits for 2 and returns index 1.
		return hub.awaitReceived(110, ++seen, 5000).get(seen - 1);
	}

	// B1
	@Test
	public void connectAndCloseThenCallsAreRefused() throws Exception {
		// A controller that was never opened answers 1006, and so does one after closeService.
		assertEquals(1006, new MPosControllerBCD().clearScreen());
		open();
		bcd.closeService(0);
		assertFalse(bcd.isOpen());
		assertEquals(1006, bcd.displayString("AB"));
		// Cleared so the @After close does not close it a second time.
		bcd = null;
	}

	// B2, B3, B6
	@Test
	public void clearTextInTheCodePageAndDirectIO() throws Exception {
		open();
		bcd.clearScreen();
		assertArrayEquals(new byte[] { 0x0C }, sent());

		// The code page is set on the shared service manager, so later text from this controller
		// is encoded in it. Each of the six letters below becomes one byte.
		MPosControllerDevices.getServiceManager().setCodepage("PC866");
		assertEquals(0, bcd.displayStringAtLine(51, "AB"));	// neither line: nothing sent
		bcd.displayStringAtLine(bcd.LOWER_LINE, "\u041f\u0440\u0438\u0432\u0435\u0442");
		assertArrayEquals(new byte[] { 0x1B, 0x51, 0x42, (byte) 0x8F, (byte) 0xE0, (byte) 0xA8, (byte) 0xA2, (byte) 0xA5, (byte) 0xE2, 0x0D },
				sent());
		// Plain displayString ends with 0x0A, whereas the line form above ends with 0x0D.
		bcd.displayString("AB");
		assertArrayEquals(new byte[] { 'A', 'B', 0x0A }, sent());

		assertEquals(0, bcd.directIO(new byte[] { 0x1B, 0x40 }));
		assertArrayEquals(new byte[] { 0x1B, 0x40 }, sent());
	}

	// B4, B5
	@Test
	public void storeClearAndDisplayImages() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(128, 32, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLACK);
		File file = File.createTempFile("bcd", ".png");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		open();
		assertEquals(0, bcd.storeImage(bitmap, 128, 6));	// slot past 5: nothing sent
		assertEquals(0, bcd.storeImage(bitmap, 161, 2));	// wider than the store limit (160): nothing sent
		bcd.storeImage(bitmap, 128, 2);
		// 128 dots / 8 = 16 bytes a row and 32 rows, so the payload is a 6-byte header plus 512
		// image bytes.
		byte[] stored = sent();
		// store command, slot, width in bytes, height, then 16 x 32 bytes of black dots at level 20
		assertArrayEquals(new byte[] { 0x1B, 0x49, 0x00, 2, 16, 32 }, Arrays.copyOf(stored, 6));
		byte[] black = new byte[16 * 32];
		Arrays.fill(black, (byte) 0xFF);
		assertArrayEquals(black, Arrays.copyOfRange(stored, 6, stored.length));

		// the path form stores the same picture, at its full width
		bcd.storeImage(file.getPath(), 128, 3);
		// The path form differs only in the slot byte at index 3, so the earlier payload is
		// patched and reused.
		stored[3] = 3;
		assertArrayEquals(stored, sent());

		// white stays white at level 20
		bitmap.eraseColor(Color.WHITE);
		bcd.storeImage(bitmap, 128, 2);
		// Only the image part is compared, and for white it is all zeros.
		assertArrayEquals(new byte[16 * 32], Arrays.copyOfRange(sent(), 6, stored.length));

		bcd.clearImage(false, 2);
		assertArrayEquals(new byte[] { 0x1B, 0x49, 0x01, 2 }, sent());
		bcd.clearImage(true, 2);
		// With true, the command byte is 0x02 and the last byte is 5, not the slot passed in.
		assertArrayEquals(new byte[] { 0x1B, 0x49, 0x02, 5 }, sent());
		bcd.displayImage(3, 1, 2);
		assertArrayEquals(new byte[] { 0x1B, 0x49, 0x03, 3, 1, 2 }, sent());
	}
}
