/*
 * Checks MPosControllerPrinter against a HubStandIn: the bytes it sends to device 10 for text,
 * page mode, graphics, barcodes, images and PDF pages, and the values it reads back for status,
 * battery, model, firmware, buffer and pushed status frames. open() builds a fresh controller on
 * the hub, waits for the link and skips the payloads sent during open. sent() then returns the
 * following payloads in order. Expected bytes are assembled with concat from the CommandPrinter
 * constants plus single-byte fields. Multi-byte numbers are low byte first.
 */
package com.bixolon.mpos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.bixolon.mpos.print.FontAttribute;
import com.bixolon.mpos.print.PrintRulesTest;
import com.bixolon.mpos.utility.CommandPrinter;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.hub.HubStandIn;

/** The receipt printer (device 10) through the hub stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MPosControllerPrinterTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the status listener registered in open(). nextStatus() drains it while idling the
	 * main looper.
	 */
	private final LinkedBlockingQueue<Integer> statuses = new LinkedBlockingQueue<Integer>();
	private HubStandIn hub;
	private MPosControllerPrinter printer;
	private int seen;

	private void open() throws Exception {
		// A test may build and configure the hub before open(), which then only starts it.
		if (hub == null)
			hub = new HubStandIn(0);
		hub.start();
		printer = new MPosControllerPrinter();
		printer.addStatusUpdateListener(new StatusUpdateListener() {
			public void statusUpdateOccurred(StatusUpdateEvent e) {
				statuses.add(e.getStatus());
			}
		});
		assertEquals(0, printer.selectInterface(1, "127.0.0.1:" + hub.getPort()));
		assertEquals(0, printer.openService(context));
		idle();
		// Without this, the first sent() would return a payload of the open rather than of the
		// call under test.
		seen = hub.received(10).size();	// the model query of the open
	}

	@After
	public void close() throws Exception {
		if (printer != null)
			printer.closeService(0);
		idle();
		if (hub != null)
			hub.close();
		// The mode is reset through a new instance, so mode 1 set by one test does not reach the
		// next.
		new MPosControllerDevices().selectCommandMode(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next payload device 10 was sent. */
	private byte[] sent() throws InterruptedException {
		// Waits up to 5000 ms for seen payloads on device 10 and returns the newest unread one, at
		// index seen-1.
		return hub.awaitReceived(10, ++seen, 5000).get(seen - 1);
	}

	/**
	 * Up to 50 rounds of idling and a 100 ms poll. It returns -1 if no status arrives, which fails
	 * the comparison.
	 */
	private int nextStatus() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			idle();
			Integer status = statuses.poll(100, TimeUnit.MILLISECONDS);
			if (status != null)
				return status;
		}
		return -1;
	}

	/**
	 * Byte arrays are copied whole. A Character or an Integer is written as one byte holding its
	 * low 8 bits, so 'c', 0xE9 and 300 all take one byte. Any other argument type fails its cast.
	 */
	private static byte[] concat(Object... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Object part : parts) {
			if (part instanceof byte[])
				out.write((byte[]) part, 0, ((byte[]) part).length);
			else
				out.write(part instanceof Character ? (Character) part : (Integer) part);
		}
		return out.toByteArray();
	}

	@Test
	public void connectAndCloseReportOnlineAndOffline() throws Exception {
		open();
		assertTrue(printer.isOpen());
		assertEquals(2001, nextStatus());

		printer.closeService(0);
		idle();
		assertEquals(2000, nextStatus());
		assertFalse(printer.isOpen());
		printer = null;
	}

	@Test
	public void notOpenReturns1006() {
		printer = new MPosControllerPrinter();
		// A controller never opened refuses both calls with 1006.
		assertEquals(1006, printer.cutPaper(0x41));
		assertEquals(1006, printer.directIO(new byte[] { 0x0A }));
	}

	// a worker's countDown with no latch queued returns, in synchronous and async mode alike
	@Test
	public void countDownWithNoLatchReturns() throws Exception {
		printer = new MPosControllerPrinter();
		final MPosControllerLabelPrinter label = new MPosControllerLabelPrinter();
		label.setAsyncMode(true);
		// If countDown blocked with nothing waiting, the worker would still be alive after the 5 s
		// join and the assertion would fail.
		Thread worker = new Thread(new Runnable() {
			public void run() {
				printer.countDown();
				label.countDown();
			}
		});
		worker.start();
		worker.join(5000);
		assertFalse(worker.isAlive());
	}

	@Test
	public void textWithAttributeAndEncodings() throws Exception {
		open();
		// The prefix a default FontAttribute puts before the text: left alignment, font A,
		// underline, emphasis and reverse off, and size byte 0.
		byte[] attributes = concat(CommandPrinter.ALIGNMENT_LEFT, CommandPrinter.DEVICE_FONT_A, CommandPrinter.UNDERLINE_OFF,
				CommandPrinter.EMPHASIZED_OFF, CommandPrinter.REVERSE_OFF, CommandPrinter.CHARACTER_SIZE, 0);
		FontAttribute attribute = new FontAttribute();
		// Empty text returns 0 and sends nothing, so the next payload is Hello.
		assertEquals(0, printer.printText("", attribute));
		assertEquals(0, printer.printText("Hello", attribute));
		assertArrayEquals(concat(attributes, "Hello".getBytes()), sent());
		// bold, centred, double width and height
		FontAttribute big = new FontAttribute();
		big.setBold(true);
		big.setAlignment(BixolonConst.MPOS_ALIGNMENT_CENTER);
		big.setFontSize(BixolonConst.MPOS_FONT_SIZE_WIDTH_1 | BixolonConst.MPOS_FONT_SIZE_HEIGHT_1);
		printer.printText("Hi", big);
		// Bold turns on emphasis, and width 1 with height 1 gives the size byte 0x11.
		assertArrayEquals(concat(CommandPrinter.ALIGNMENT_CENTER, CommandPrinter.DEVICE_FONT_A, CommandPrinter.UNDERLINE_OFF,
				CommandPrinter.EMPHASIZED_ON, CommandPrinter.REVERSE_OFF, CommandPrinter.CHARACTER_SIZE, 0x11, "Hi".getBytes()), sent());

		attribute.setTextEncoding(27);	// Farsi: seen, lam alef, meem in visual order
		printer.printText("\u0633\u0644\u0627\u0645", attribute);
		assertArrayEquals(concat(attributes, 0xF4, 0xF2, 0xA8), sent());

		attribute.setTextEncoding(864);	// Arabic, shaped: beh initial, beh final
		printer.printText("\u0628\u0628", attribute);
		assertArrayEquals(concat(attributes, 0xC8, 0xA9), sent());

		// without attributes: code page select (1252 is table 16), then the text in that code page
		printer.setTextEncoding(1252);
		printer.setCharacterset(1252);
		printer.printText("caf\u00E9", null);
		assertArrayEquals(concat(CommandPrinter.SELECT_CHARACTER_CODE_TABLE_1252_LATIN1, 'c', 'a', 'f', 0xE9), sent());
		// Both are reset to 0 so that later text is not sent in code page 1252.
		printer.setTextEncoding(0);
		printer.setCharacterset(0);
	}

	@Test
	public void cutPaperAndDrawer() throws Exception {
		open();
		assertEquals(0, printer.cutPaper(0x41));
		// Argument 0x41 gives the partial cut and 0 gives the cut with no feed.
		assertArrayEquals(CommandPrinter.PARTIAL_CUT, sent());
		printer.cutPaper(0);
		assertArrayEquals(CommandPrinter.PARTIAL_CUT_NO_FEED, sent());
		assertEquals(0, printer.openDrawer(1));
		assertArrayEquals(CommandPrinter.DRAWER_CONNECTOR_PIN5, sent());
	}

	@Test
	public void pageModeAreaDirectionPosition() throws Exception {
		open();
		printer.setPageMode(1);
		assertArrayEquals(CommandPrinter.PAGE_MODE, sent());
		printer.setPagemodePrintArea(0, 150, 384, 200);
		// x 0 goes out as 0,0 and y 150 as 44,1, that is 300. Width 384 is 128 + 1*256, and height
		// 200 goes out as 200,0.
		assertArrayEquals(concat(CommandPrinter.PRINT_AREA, 0, 0, 44, 1, 128, 1, 200, 0), sent());
		printer.setPagemodeDirection(1);
		assertArrayEquals(CommandPrinter.PRINT_DIRECION_BOTTOM_TO_TOP, sent());
		printer.setPagemodePosition(10, 20);
		// The vertical position is doubled the same way: 20 goes out as 40.
		assertArrayEquals(concat(CommandPrinter.ABSOLUTE_POSITION, 10, 0, CommandPrinter.ABSOLUTE_VERTICAL_POSITION, 40, 0), sent());
		printer.setPageMode(0);
		// Leaving page mode sends a form feed.
		assertArrayEquals(CommandPrinter.FORM_FEED, sent());
	}

	@Test
	public void lineAndBox() throws Exception {
		open();
		assertEquals(0, printer.printLine(10, 20, 300, 20, 2));
		// 300 becomes 44,1, and the trailing byte is the thickness 2.
		assertArrayEquals(concat(CommandPrinter.PRINT_LINE, 10, 0, 20, 0, 44, 1, 20, 0, 2), sent());
		assertEquals(0, printer.printBox(0, 0, 100, 50, 1));
		assertArrayEquals(concat(CommandPrinter.PRINT_BOX, 0, 0, 0, 0, 100, 0, 50, 0, 1), sent());
	}

	@Test
	public void bitmapPlainAndCompressed() throws Exception {
		open();
		// 16 x 2: left half black, then every other dot black
		Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		for (int x = 0; x < 16; x++) {
			if (x < 8)
				bitmap.setPixel(x, 0, Color.BLACK);
			if (x % 2 == 0)
				bitmap.setPixel(x, 1, Color.BLACK);
		}
		// Row 0 is 0xFF then 0x00. Row 1 is 0xAA twice, with the leftmost dot in the high bit.
		byte[] rows = { (byte) 0xFF, 0, (byte) 0xAA, (byte) 0xAA };

		assertEquals(0, printer.printBitmap(bitmap, -2, 1, 50, false, false));
		byte[] plain = sent();
		// The second argument 1 gives centre alignment, followed by 2 bytes a row and 2 rows as
		// low/high pairs.
		assertArrayEquals(concat(CommandPrinter.ALIGNMENT_CENTER, CommandPrinter.RASTER_BIT_IMAGE_NORMAL, 2, 0, 2, 0, rows), plain);
		// the file form prints the same picture
		File png = File.createTempFile("bitmap", ".png");
		png.deleteOnExit();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertEquals(0, printer.printBitmap(png.getPath(), -2, 1, 50, false, false));
		assertArrayEquals(plain, sent());

		// With the last flag true and alignment 0, the header is 0x1D 'v' 'C' 0 with the same
		// sizes, followed by run-length rows that unpack decodes.
		assertEquals(0, printer.printBitmap(bitmap, -2, 0, 50, false, true));
		byte[] compressed = sent();
		assertArrayEquals(concat(CommandPrinter.ALIGNMENT_LEFT, 0x1D, 'v', 'C', 0, 2, 0, 2, 0), Arrays.copyOf(compressed, 11));
		assertArrayEquals(rows, PrintRulesTest.unpack(compressed, 11, 2, 2));

		// A null bitmap returns 1004 instead of sending.
		assertEquals(1004, printer.printBitmap((Bitmap) null, -2, 0, 50, false, false));
	}

	@Test
	public void oneDimensionalBarcode() throws Exception {
		open();
		assertEquals(0, printer.print1dBarcode("012345678905", 101, 3, 100, 1, 2));
		byte[] expected = concat(CommandPrinter.ALIGNMENT_CENTER, CommandPrinter.BAR_CODE_WIDTH, 3, CommandPrinter.BAR_CODE_HEIGHT, 100,
				CommandPrinter.HRI_CHARACTERS_BELOW_BAR_CODE, CommandPrinter.BAR_CODE_UPC_A, 12, "012345678905".getBytes());
		// Only the prefix up to the data is compared. Any bytes after it are not checked.
		assertArrayEquals(expected, Arrays.copyOf(sent(), expected.length));
		// Empty data returns 1004.
		assertEquals(1004, printer.print1dBarcode("", 101, 3, 100, 1, 2));
	}

	@Test
	public void qrPdf417AndDataMatrix() throws Exception {
		open();
		printer.printQrCode("hello", 205, 0, 4, 49);
		// The store length 8,0 is the 5 data bytes plus 3. PDF417's 6,0 is 3 + 3 and Data Matrix's
		// 5,0 is 2 + 3. The alignment argument gives left here, right for PDF417 and centre for
		// Data Matrix.
		assertArrayEquals(concat(CommandPrinter.ALIGNMENT_LEFT, CommandPrinter.QR_CODE_MODEL2, CommandPrinter.QR_CODE_SIZE, 4,
				CommandPrinter.QR_CODE_ERROR_CORRECTION_LEVEL, 49, CommandPrinter.QR_CODE_STORE, 8, 0,
				CommandPrinter.QR_CODE_STORE_PARAMETER, "hello".getBytes(), CommandPrinter.QR_CODE_PRINT), sent());

		printer.printPDF417("pdf", 0, 2, 0, 0, 3, 3, 1);
		// Only the first 7 bytes of the error-level constant are compared, followed by the level 1
		// as its own byte.
		assertArrayEquals(concat(CommandPrinter.ALIGNMENT_RIGHT, CommandPrinter.PDF417_COLUMN_NUMBER, 0, CommandPrinter.PDF417_ROW_NUMBER, 0,
				CommandPrinter.PDF417_WIDTH, 3, CommandPrinter.PDF417_HEIGHT, 3, Arrays.copyOf(CommandPrinter.PDF417_ERROR_LEVEL, 7), 1,
				CommandPrinter.PDF417_STORE, 6, 0, CommandPrinter.PDF417_STORE_PARAMETER, "pdf".getBytes(), CommandPrinter.PDF417_PRINT), sent());

		// the stand-in's model is an SPP: the mobile printers' Data Matrix
		printer.printDataMatrix("dm", 1, 5);
		assertArrayEquals(concat(CommandPrinter.ALIGNMENT_CENTER, CommandPrinter.DATA_MATRIX_SIZE, 5, CommandPrinter.DATA_MATRIX_STORE, 5, 0,
				CommandPrinter.DATA_MATRIX_STORE_PARAMETER, "dm".getBytes(), CommandPrinter.DATA_MATRIX_PRINT), sent());
	}

	@Test
	public void statusNormalThenPaperOut() throws Exception {
		open();
		// Normal gives 0, an open cover 1 and no paper 2.
		assertEquals(0, printer.checkPrinterStatus());
		hub.printer.coverOpen = true;
		assertEquals(1, printer.checkPrinterStatus());
		hub.printer.coverOpen = false;
		hub.printer.paperOut = true;
		assertEquals(2, printer.checkPrinterStatus());
	}

	@Test
	public void battery() throws Exception {
		open();
		hub.printer.battery = 2;
		// A battery value of 2 on the hub is reported as 32.
		assertEquals(32, printer.checkBattStatus());
	}

	@Test
	public void pushedStatusBackReachesListener() throws Exception {
		open();
		assertEquals(2001, nextStatus());
		// Pushed status frames are parsed only after this enable command has gone out.
		assertEquals(0, printer.asbEnable(true));
		assertArrayEquals(CommandPrinter.ENABLE_ASB, sent());

		hub.push(10, new byte[] { 0x1C, 0, 0, 0x0F });	// paper empty, cover closed
		assertEquals(2, nextStatus());
		// getASB keeps the last status parsed from a pushed frame.
		assertEquals(2, printer.getASB());

		hub.push(10, new byte[] { 0x10 });	// a head whose tail never comes, then a whole frame
		hub.push(10, new byte[] { 0x14, 0, 0, 0x0F });	// paper back
		// Parsing resumes on the whole frame, and the status returns to 0.
		assertEquals(0, nextStatus());
	}

	@Test
	public void modelAndFirmwareAndMaxWidthOfTheModel() throws Exception {
		hub = new HubStandIn(0);
		// Set before open(), because the open reads the model.
		hub.printer.model = "SRP-350III";
		open();
		byte[] model = new byte[20];
		assertEquals(0, printer.getPrinterModel(model));
		// Replies begin with '_'. trim drops the unused zero bytes at the end of the 20-byte
		// array.
		assertEquals("_SRP-350III", new String(model).trim());
		byte[] firmware = new byte[20];
		assertEquals(0, printer.getFirmwareVersion(firmware));
		assertEquals("_" + hub.printer.firmware, new String(firmware).trim());
		// the model read at open sets the width (an unknown model would give 384)
		assertEquals(512, MPosControllerDevices.getServiceManager().getMaxWidth());

		// each R200 revision keeps its own name
		MPosControllerDevices.getServiceManager().setPrinterModel("_SPP-R200III");
		assertEquals("SPP-R200III", MPosControllerDevices.getServiceManager().getModelName());
	}

	@Test
	public void bufferSizeAndClearInCommandMode1() throws Exception {
		hub = new HubStandIn(0);
		hub.raw = true;
		hub.start();
		printer = new MPosControllerPrinter();
		printer.selectCommandMode(1);
		printer.selectInterface(1, "127.0.0.1:" + hub.getPort());
		assertEquals(0, printer.openService(context));
		idle();

		printer.printText("12345", null);	// ESC t 0 and the text: 8 bytes held
		// Gives the text time to reach the hub before the buffer size is asked for.
		Thread.sleep(300);
		int[] size = new int[1];
		assertEquals(0, printer.getPrintBufferSize(size));
		assertEquals(hub.printer.bufferCapacity - 8, size[0]);
		int[] result = new int[1];
		assertEquals(0, printer.clearPrintBuffer(result));
		// The clear reports the character '1', after which the whole capacity is free again.
		assertEquals('1', result[0]);
		printer.getPrintBufferSize(size);
		assertEquals(hub.printer.bufferCapacity, size[0]);

		// A null or zero-length result array returns 1004.
		assertEquals(1004, printer.getPrintBufferSize(null));
		assertEquals(1004, printer.clearPrintBuffer(new int[0]));
	}

	@Test
	public void byDirectIOReturnsReplyAndDirectIOFiresEvent() throws Exception {
		open();
		final LinkedBlockingQueue<byte[]> events = new LinkedBlockingQueue<byte[]>();
		printer.addDirectIOListener(new DirectIOListener() {
			public void directIOOccurred(DirectIOEvent e) {
				events.add(e.getData());
			}
		});

		printer.setReadMode(1);	// the query goes to the printer's id
		assertEquals(0, printer.directIO(CommandPrinter.PRINTER_ID_FIRMWARE_VERSION));
		byte[] event = null;
		for (int i = 0; i < 50 && event == null; i++) {
			idle();
			event = events.poll(100, TimeUnit.MILLISECONDS);
		}
		// The event carries the whole reply: '_', the firmware text and a trailing 0.
		assertArrayEquals(concat('_', hub.printer.firmware.getBytes(), 0), event);
		// Exactly one event is raised for the one directIO.
		assertNull(events.poll());
		// the directIO's reply, still in the reader queue, is no answer to the next query
		assertArrayEquals(concat('_', hub.printer.model.getBytes(), 0), printer.byDirectIO(CommandPrinter.PRINTER_ID_PRINTER_MODEL));
	}

	// the battery query takes its own reply, not the status frames pushed before it
	@Test
	public void batteryQueryTakesItsOwnReplyAfterPushedStatus() throws Exception {
		open();
		assertEquals(2001, nextStatus());
		printer.asbEnable(true);
		hub.printer.battery = 2;
		byte[] ok = CommandPrinter.AUTOMATIC_STATUS_BACK_INITIAL_VALUE, empty = {0x1C, 0, 0, 0x0F};
		// Each frame differs from the one before it, so all three raise a status: 2, 0, 2.
		for (byte[] frame : new byte[][] {empty, ok, empty})
			hub.push(10, frame);
		assertEquals(2, nextStatus());	// each frame a change
		assertEquals(0, nextStatus());
		assertEquals(2, nextStatus());
		assertEquals(32, printer.checkBattStatus());
	}

	/** A 200 x 100 point page, black in its top half. */
	private File pdf() throws Exception {
		File file = File.createTempFile("page", ".pdf");
		file.deleteOnExit();
		PDDocument document = new PDDocument();
		// PDF origin is bottom left, so the rectangle from y 50 to 100 fills the top half of the
		// page.
		PDPage page = new PDPage(new PDRectangle(200, 100));
		document.addPage(page);
		PDPageContentStream content = new PDPageContentStream(document, page);
		content.addRect(0, 50, 200, 50);
		content.fill();
		content.close();
		document.save(file);
		document.close();
		return file;
	}

	@Test
	public void pdfPagesCountAndBitmap() throws Exception {
		File file = pdf();
		// Page count and page bitmap need no open service, and printer is cleared so @After skips
		// the close.
		printer = new MPosControllerPrinter();
		assertEquals(1, printer.getCountPDFPages(context, file.getPath()));
		Bitmap page = printer.getBitmapPDFPages(context, file.getPath(), 200, 0, 0, 50);
		assertEquals(200, page.getWidth());
		// Rendered at 200 dots wide, pixel row 10 lies in the black top half and row 80 in the
		// white bottom half.
		assertEquals(Color.BLACK, page.getPixel(10, 10));
		assertEquals(Color.WHITE, page.getPixel(150, 80));
		printer = null;
	}

	@Test
	public void printPdfSendsRaster() throws Exception {
		File file = pdf();
		open();
		// at half the page's width: the whole page scaled to 100 x 50 dots
		assertEquals(0, printer.printPDF(file.getPath(), 100, 0, 0, 50));
		byte[] raster = sent();
		// 100 dots round up to 13 bytes a row (12.5), with 50 rows.
		assertArrayEquals(concat(CommandPrinter.ALIGNMENT_LEFT, 0x1D, 'v', 'C', 0, 13, 0, 50, 0), Arrays.copyOf(raster, 11));
		byte[] rows = PrintRulesTest.unpack(raster, 11, 13, 50);
		// Byte 11 of a row covers dots 88 to 95. Row 5 is in the black top half and row 40 in the
		// white bottom half.
		assertEquals((byte) 0xFF, rows[5 * 13]);		// top left: black
		assertEquals((byte) 0xFF, rows[5 * 13 + 11]);	// top right: black
		assertEquals(0, rows[40 * 13 + 11]);			// bottom right: white

		// A missing file returns 1004. So does passing 1 in place of 0 for the fourth argument
		// with this one-page file.
		assertEquals(1004, printer.printPDF(file.getPath().replace(".pdf", ".txt"), 200, 0, 0, 50));
		assertEquals(1004, printer.printPDF(file.getPath(), 200, 0, 1, 50));
	}
}
