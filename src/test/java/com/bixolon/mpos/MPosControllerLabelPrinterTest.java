/*
 * Checks the text commands, binary images and status queries that MPosControllerLabelPrinter sends
 * to a HubStandIn, together with the status events it raises. open() builds the hub and controller
 * only if a test has not already built them, so a test can configure both first. It registers a
 * listener that feeds statuses and waits for the link. sent() and sentBytes() read device's
 * payloads one by one in arrival order. close() closes the service, drains the main looper, shuts
 * the hub and returns the command mode to 0.
 */
package com.bixolon.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.bixolon.BixolonConst;
import com.bixolon.mpos.event.DirectIOEvent;
import com.bixolon.mpos.event.DirectIOListener;
import com.bixolon.mpos.event.StatusUpdateEvent;
import com.bixolon.mpos.event.StatusUpdateListener;
import com.bixolon.mpos.print.PrintRulesTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.hub.HubStandIn;

/** The label printer (device 1; 10 in command mode 1) through the hub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MPosControllerLabelPrinterTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the status listener. nextStatus() drains it while idling the main looper, where
	 * the events are delivered.
	 */
	private final LinkedBlockingQueue<Integer> statuses = new LinkedBlockingQueue<Integer>();
	private HubStandIn hub;
	private MPosControllerLabelPrinter label;
	/**
	 * Device 1 by default. The command-mode-1 test sets 10 before open(), so sent() reads that
	 * device's payloads instead.
	 */
	private int device = 1;
	/**
	 * Number of payloads already read from device. sent() raises it first and uses it as the count
	 * to wait for.
	 */
	private int seen;

	private void open() throws Exception {
		if (hub == null)
			hub = new HubStandIn(0);
		hub.start();
		if (label == null)
			label = new MPosControllerLabelPrinter();
		// Added on every open() call. Each test here calls open() only once.
		label.addStatusUpdateListener(new StatusUpdateListener() {
			public void statusUpdateOccurred(StatusUpdateEvent e) {
				statuses.add(e.getStatus());
			}
		});
		assertEquals(0, label.selectInterface(1, "127.0.0.1:" + hub.getPort()));
		assertEquals(0, label.openService(context));	// waits 5 s for the link
		// Runs the main looper so the status raised by the open reaches the listener.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void close() throws Exception {
		if (label != null)
			label.closeService(0);
		shadowOf(Looper.getMainLooper()).idle();
		if (hub != null)
			hub.close();
		// The mode is reset through a new MPosControllerDevices, so mode 1 set on a controller in
		// one test outlives that controller. Without this reset it would carry into the next test.
		new MPosControllerDevices().selectCommandMode(0);
	}

	/** The next payload the label printer's device was sent, as ISO-8859-1 text. */
	private String sent() throws InterruptedException {
		// ISO-8859-1 maps each byte to exactly one char. The expected strings therefore compare
		// the raw bytes, including single bytes above 0x7F.
		return new String(sentBytes(), StandardCharsets.ISO_8859_1);
	}

	private byte[] sentBytes() throws InterruptedException {
		return hub.awaitReceived(device, ++seen, 5000).get(seen - 1);
	}

	/**
	 * Tries at most 50 times, each time idling the looper and waiting 100 ms, so about 5 s in all.
	 * If nothing arrives it returns -1, which fails any assertEquals against a real status.
	 */
	private int nextStatus() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Integer status = statuses.poll(100, TimeUnit.MILLISECONDS);
			if (status != null)
				return status;
		}
		return -1;
	}

	// L1
	@Test
	public void connectAndCloseReportOnlineAndOffline() throws Exception {
		open();
		assertTrue(label.isOpen());
		assertEquals(2001, nextStatus());

		// opened again, it shares its live link; once that link drops, an open makes a new one
		assertEquals(0, label.openService(context));
		assertEquals(2001, nextStatus());
		// Dropping the links on the hub side alone is enough to report 2000, with no closeService.
		hub.dropLinks();
		assertEquals(2000, nextStatus());
		assertEquals(0, label.openService(context));
		assertEquals(2001, nextStatus());

		label.closeService(0);
		assertEquals(2000, nextStatus());
		assertFalse(label.isOpen());
		assertEquals(1006, label.printBuffer(1));
		// Cleared so @After does not close the controller again.
		label = null;
	}

	// L2, L7, L9, L10, L11, L12
	@Test
	public void commandsGoOutWithCrLfAndCopiesOutOfRangeSendNothing() throws Exception {
		open();
		label.initializePrinter();
		label.bufferClear(null);
		label.printerInformation(null);
		label.drawBlock(10, 20, 30, 40, "B", 2);
		label.drawBlock(10, 20, 30, 40, "S", 3);	// "S" also carries its thickness
		// This option goes out as the letter E with no thickness field.
		label.drawBlock(10, 20, 30, 40, BixolonConst.MPOS_LABEL_DRAW_BLOCK_OPTION_LINE_EXCLUSIVE_OR, 0);
		label.drawCircle(100, 50, 3, 2);
		// Copy counts of 0 and 65536 still return 0 but send nothing, so the next payload read is
		// the one for 3 copies.
		assertEquals(0, label.printBuffer(0));
		assertEquals(0, label.printBuffer(65536));
		label.printBuffer(3);
		label.setLength(800, 24, 'G', 0);
		label.setWidth(832);
		label.setMarginValue(-8, 0);
		label.setOffset(-5);
		label.setOrientation('T');
		label.setPrintingType('d');
		label.setSpeed(3);
		label.setDensity(14);
		label.setBufferMode(true);
		label.setAutoCutter(true, 5);
		label.setCutterPosition(10);
		label.setBackFeedOption(true, 30);

		// Expected commands in call order, each ending in CR LF. P3,3 repeats the count, SL ends
		// in an empty field for the last 0, and the true flags go out as 1 and y.
		for (String command : new String[] { "@", "CB", "PI", "BD10,20,30,40,B,2", "BD10,20,30,40,S,3", "BD10,20,30,40,E", "CD100,50,3,2",
				"P3,3", "SL800,24,G,", "SW832", "SM-8,0", "SA-5", "SOT", "STd", "SS3", "SD14", "SB1", "CUTy,5", "TA10", "SF1,30" })
			assertEquals(command + "\r\n", sent());
	}

	// L3
	@Test
	public void textInItsCodePageAndEmptyOrOversizedTextSendNothing() throws Exception {
		open();
		label.setCharacterSet(5, 2);
		// The two arguments go out in reverse order: 5, 2 becomes CS2,5.
		assertEquals("CS2,5\r\n", sent());

		label.setTextEncoding(1252);
		assertEquals(1252, label.getTextEncoding());
		// Empty text sends nothing. So does the call with 7 where the others pass 1, and the next
		// payload is Café.
		label.drawTextDeviceFont("", 100, 50, 'U', 1, 1, 0, 0, false, false, false, 0);
		label.drawTextDeviceFont("AB", 100, 50, 'U', 7, 1, 0, 0, false, false, false, 0);
		label.drawTextDeviceFont("Caf\u00e9", 100, 50, 'U', 1, 1, 0, 0, false, false, false, 0);
		// In code page 1252, é is a single byte, which ISO-8859-1 decoding shows as é again.
		assertEquals("T100,50,U,1,1,0,0,N,N,F,'Caf\u00e9'\r\n", sent());

		// fonts a to f carry Korean text in code page 949 whatever the encoding
		label.drawTextDeviceFont("\uac00", 0, 0, 'a', 2, 3, -5, 1, true, true, true, 0);
		// The three true flags become R,B,R. The -5 goes out as E-5, and the one Korean syllable
		// becomes two bytes.
		assertEquals("T0,0,a,2,3,E-5,1,R,B,R,'\u00b0\u00a1'\r\n", sent());

		label.drawTextVectorFont("AB", 10, 20, 'U', 25, 25, 3, 1, true, false, true, false, 2);
		assertEquals("V10,20,U,25,25,C3,N,R,I,1,C,0,'AB'\r\n", sent());
		// Sets the encoding back to 437 at the end of the test.
		label.setTextEncoding(437);
	}

	// L4, L5, L6
	@Test
	public void barcodesAndSymbolsCarryTheirFields() throws Exception {
		open();
		label.drawBarcode1D("12345", 10, 20, 0, 2, 4, 100, 1, 5, 0);
		// With a quiet zone of 30, the expected command loses its ,5 field and keeps the rest.
		label.drawBarcode1D("12345", 10, 20, 0, 2, 4, 100, 1, 30, 0);	// quiet zone out of range: left out
		label.drawBarcodeMaxiCode("DATA", 10, 20, 2);
		label.drawBarcodePDF417("DATA", 10, 20, 5, 3, 2, 0, true, 0, 3, 10, 0);
		label.drawBarcodeQRCode("DATA", 10, 20, 3, 2, 'M', 0);
		label.drawBarcodeDataMatrix("DATA", 10, 20, 2, true, 1);
		label.drawBarcodeAztec("", 10, 20, 4, true, 101, false, 1, "ID", 0);	// empty data: nothing sent, whatever the ECC
		label.drawBarcodeAztec("DATA", 10, 20, 4, true, 23, false, 1, "ID", 0);
		label.drawBarcodeCode49("DATA", 10, 20, 2, 4, 50, 1, 0, 0);
		label.drawBarcodeCodaBlock("DATA", 10, 20, 2, 4, 50, true, 10, 'A', 5);
		label.drawBarcodeMicroPDF("DATA", 10, 20, 2, 10, 5, 0);
		label.drawBarcodeIMB("0123", 10, 20, true, 0);
		label.drawBarcodeMSI("0123", 10, 20, 2, 4, 50, 1, true, 1, 0);
		label.drawBarcodePlessey("0123", 10, 20, 2, 4, 50, true, 1, 0);
		label.drawBarcodeTLC39("0123", 10, 20, 2, 4, 50, 10, 2, 0);
		label.drawBarcodeRSS("0123", 10, 20, 1, 2, 1, 50, 6, 0);

		// Booleans go out as 1 or 0. The CodaBlock mode 'A' is sent as its character code 65.
		for (String command : new String[] { "B110,20,0,2,4,100,0,1,5,'12345'", "B110,20,0,2,4,100,0,1,'12345'",
				"B210,20,M,2,'DATA'", "B210,20,P,5,3,2,0,1,0,3,10,0,'DATA'", "B210,20,Q,2,M,3,0,'DATA'",
				"B210,20,D,2,R,1,'DATA'", "B210,20,A,4,1,23,0,1,ID,0,'DATA'", "B210,20,F,2,4,50,1,0,0,'DATA'",
				"B210,20,C,2,4,50,0,10,65,5,0,'DATA'", "B210,20,B,2,10,5,0,'DATA'", "B310,20,I,0,1,'0123'",
				"B310,20,M,2,4,50,1,1,0,1,'0123'", "B310,20,P,2,4,50,1,0,1,'0123'", "B310,20,T,2,4,50,10,2,0,'0123'",
				"B310,20,R,1,2,1,50,6,0,'0123'" })
			assertEquals(command + "\r\n", sent());
	}

	// L8
	@Test
	public void imageGoesOutAsLcrWithRunLengthRows() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		// Columns 0 to 7 are black in both rows and columns 8 to 15 stay white.
		for (int x = 0; x < 8; x++) {
			bitmap.setPixel(x, 0, Color.BLACK);
			bitmap.setPixel(x, 1, Color.BLACK);
		}
		File file = File.createTempFile("label", ".png");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		open();
		// x 300 = 44 + 1*256 and y 20 = 20 + 0*256 in the header. 16 dots make 2 bytes a row, and
		// there are 2 rows.
		label.drawImage(bitmap, 300, 20, -2, 50, false);
		byte[] image = sentBytes();
		// "LCR", 0, then x, y, bytes a row and rows, each low byte first
		assertArrayEquals(new byte[] { 'L', 'C', 'R', 0, 44, 1, 20, 0, 2, 0, 2, 0 }, Arrays.copyOf(image, 12));
		// reversed: the white dots are the set bits
		assertArrayEquals(new byte[] { 0, (byte) 0xFF, 0, (byte) 0xFF }, PrintRulesTest.unpack(image, 12, 2, 2));
		assertEquals("\r\n", new String(image, image.length - 2, 2, StandardCharsets.ISO_8859_1));

		label.drawImageFile(file.getPath(), 300, 20, -2, 50, false);
		// The file form, after loading the same PNG, sends byte for byte the same payload.
		assertArrayEquals(image, sentBytes());
	}

	// L13
	@Test
	public void printerStatusFromCuThenCp() throws Exception {
		open();
		assertEquals(0, label.checkPrinterStatus());
		// A status of 0 takes both queries, ^cu and then ^cp.
		assertEquals("^cu", sent());
		assertEquals("^cp", sent());

		hub.label.status = 0xA0;	// bits 7 and 5; no second query
		assertEquals(1 + 4, label.checkPrinterStatus());
		assertEquals("^cu", sent());

		hub.label.status = 0;
		hub.label.secondStatus = new int[] { 0, 0x40 };
		// This time the first query reports 0 and the second query's byte 0x40 yields 128.
		assertEquals(128, label.checkPrinterStatus());
		assertEquals("^cu", sent());
		assertEquals("^cp", sent());
		// seen equals everything device received, so no query was sent beyond the ones read.
		assertEquals(seen, hub.received(device).size());
	}

	// L14, L15
	@Test
	public void modelFirmwareRawDataAndDirectIO() throws Exception {
		open();
		final LinkedBlockingQueue<byte[]> events = new LinkedBlockingQueue<byte[]>();
		label.addDirectIOListener(new DirectIOListener() {
			public void directIOOccurred(DirectIOEvent e) {
				events.add(e.getData());
			}
		});

		assertEquals(0, label.directIO("^PI2\r\n".getBytes()));
		assertEquals("^PI2\r\n", sent());
		byte[] event = null;
		// Waits about 5 s at most for the DirectIOEvent, idling the looper between polls.
		for (int i = 0; i < 50 && event == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			event = events.poll(100, TimeUnit.MILLISECONDS);
		}
		assertEquals(hub.label.firmware + "\r\n", new String(event));

		// the query after the event no longer finds the directIO's reply
		assertEquals(hub.label.model + "\r\n", label.getModelName());
		assertEquals("^PI0\r\n", sent());
		assertEquals(hub.label.firmware + "\r\n", label.getFirmwareVersion());
		assertEquals("^PI2\r\n", sent());

		label.printRawData(new byte[] { 0x1B, 'X', 0 });
		assertArrayEquals(new byte[] { 0x1B, 'X', 0 }, sentBytes());
		// byDirectIO hands the reply back to the caller rather than raising an event.
		assertEquals(hub.label.model + "\r\n", new String(label.byDirectIO("^PI0\r\n".getBytes())));

		// a first chunk of more than 20 bytes without CR LF is returned as it is
		hub.pushBeforeNextReply(1, "SLP-DX420 LABEL PRINTER".getBytes());
		assertEquals("SLP-DX420 LABEL PRINTER", label.getModelName());
	}

	// L1, L13, L14 in command mode 1: a label printer connected directly, as device 10
	@Test
	public void commandMode1AsksDevice10Directly() throws Exception {
		hub = new HubStandIn(0);
		// The hub flag and command mode 1 are set before open(), which reuses this hub and
		// controller.
		hub.raw = true;
		device = 10;
		label = new MPosControllerLabelPrinter();
		label.selectCommandMode(1);
		open();
		assertEquals(10, label.getDeviceId());

		assertEquals(hub.label.model + "\r\n", label.getModelName());
		assertEquals("^PI0\r\n", sent());
		hub.label.status = 0x04;
		// Status 0x04 yields 32, and only ^cu goes out for it.
		assertEquals(32, label.checkPrinterStatus());
		assertEquals("^cu", sent());
	}
}
