/*
 * Checks the bytes BixolonCustomerDisplay writes to a USB customer display emulated by
 * Robolectric. attach registers a device in the shadow UsbManager. open opens the display on that
 * device and starts a thread that copies the connection's outgoing stream into sent. sent() waits
 * for the stream to empty, stops the thread and returns every byte since open. Each test compares
 * the whole byte sequence once, so sent() must run before display.close closes the stream, and
 * tearDown calls it when a test has not.
 */
package com.bixolon.customerdisplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class BixolonCustomerDisplayTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final BixolonCustomerDisplay display = new BixolonCustomerDisplay(context);
	/**
	 * Keeps what every drain has copied until reset, across a close and a second open.
	 */
	private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
	private InputStream outgoing;
	private Thread drain;

	@After
	public void tearDown() throws Exception {
		// A test that never called sent() still has its drain thread running, and it is stopped
		// before close closes the stream it reads.
		if (drain != null) {
			sent();
		}
		display.close();
	}

	/** Attaches a device (replacing the one attached before) with one interface of bulk IN and OUT. */
	private void attach(int vendorId, int productId) {
		// Bulk IN at 0x81 and bulk OUT at 0x02, both with 64-byte packets, on an interface of
		// class CDC data.
		UsbInterface intf = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
		intf.setEndpoints(new Parcelable[] {new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
		UsbConfiguration config = new UsbConfiguration(1, null, 0, 0);
		config.setInterfaces(new Parcelable[] {intf});
		// The same device path on every call, so a second attach replaces the first device; true
		// grants permission, so open needs no request.
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, null, null, "1.0",
				new UsbConfiguration[] {config}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
	}

	/** Opens a display of that product id and drains what it is sent on another thread. */
	private void open(int productId) {
		// Vendor 0x1504 is opened here, while the first test shows vendor 0x04B8 refused.
		attach(0x1504, productId);
		assertTrue(display.open());
		// The connection sits in the display's private connectivity manager and is reached by
		// reflection; its shadow hands out what was written to it as a stream.
		UsbDeviceConnection connection = ReflectionHelpers.getField(
				ReflectionHelpers.getField(display, "mConnectivityManager"), "usbDeviceConnection");
		outgoing = shadowOf(connection).getOutgoingDataStream();
		drain = new Thread(() -> {
			byte[] buffer = new byte[1024];
			try {
				// Ends when read returns 0 or -1, or when it throws on interrupt.
				for (int n; (n = outgoing.read(buffer)) > 0; ) {
					sent.write(buffer, 0, n);
				}
			} catch (IOException e) {
				// interrupted by sent()
			}
		});
		drain.start();
	}

	/** Everything the display was sent since open, once the pipe is empty; call it before close, which closes the pipe. */
	private byte[] sent() throws Exception {
		// available() at zero means the drain has taken every byte written so far, and it is
		// polled every 10 ms.
		while (outgoing.available() > 0) {
			Thread.sleep(10);
		}
		drain.interrupt();
		drain.join();
		// Cleared so tearDown does not stop the thread twice; a later open starts a new one.
		drain = null;
		return sent.toByteArray();
	}

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < b.length; i++) {
			// The cast keeps the low 8 bits, so 0xC8 becomes -56 and unsigned protocol bytes can
			// be written as ints.
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	public void opensOnlyTheDisplayAndWritesInCallOrderUntilClosed() throws Exception {
		attach(0x04B8, 0x0011);
		assertFalse(display.open());
		open(0x0020);
		display.clearScreen();
		display.executeSelfTest();
		assertArrayEquals(bytes(0x0C, 0x1F, 0x40), sent());
		display.close();
		// After close, a command must not throw.
		display.clearScreen();
	}

	@Test
	public void writesTextInTheSelectedCodePage() throws Exception {
		open(0x0020);
		// An empty string sends nothing, with or without a line: the expected bytes start at 'H'.
		display.writeString("");
		display.writeString("", BixolonCustomerDisplay.UPPER_LINE);
		display.writeString("Hi");
		display.setInternationalCodeSet(BixolonCustomerDisplay.INTERNATIONAL_CODE_FRANCE);
		display.setCharacterFontTable(BixolonCustomerDisplay.CP_864_ARABIC);
		// France gives 0x1B 0x52 1 and code page 864 gives 0x1B 0x74 27; the lower line puts 0x1B
		// 0x51 0x42 before the text and 0x0D after it.
		display.writeString("\u0628\u0627", BixolonCustomerDisplay.LOWER_LINE);
		// The Katakana table is 0x1B 0x74 1, and U+FF71 and U+FF72 go out as 0xB1 and 0xB2, their
		// JIS X 0201 codes.
		display.setCharacterFontTable(BixolonCustomerDisplay.CP_JAPANESE_KATAKANA);
		display.writeString("\uFF71\uFF72");	// half-width Katakana a, i
		// beh and alef shaped to their initial and final forms, which code page 864 holds
		assertArrayEquals(bytes('H', 'i', 0x1B, 0x52, 1, 0x1B, 0x74, 27, 0x1B, 0x51, 0x42, 0xC8, 0xA8, 0x0D,
				0x1B, 0x74, 1, 0xB1, 0xB2), sent());
	}

	@Test
	public void movesTheCursorAndClears() throws Exception {
		open(0x0020);
		display.moveCursor(BixolonCustomerDisplay.POSITION_UP);
		// Sent as 0x1F 0x24 5 2, so the two arguments go out in reverse order.
		display.moveCursor(2, 5);
		// With 3 as the first argument, nothing is sent.
		display.moveCursor(3, 5);
		display.setCursor(false);
		display.clearLine();
		display.initialize();
		assertArrayEquals(bytes(0x1F, 0x0A, 0x1F, 0x24, 5, 2, 0x1F, 0x43, 0, 0x18, 0x1B, 0x40), sent());
	}

	@Test
	public void setsModesAndDimsOnlyTheDimmableModel() throws Exception {
		open(0x0011);
		display.setScrollMode(BixolonCustomerDisplay.MODE_VERTICAL);
		// 200 goes out as the single byte 0xC8.
		display.setBlinkInterval(200);
		// LOWER_LINE goes out as '2' (0x32), and UPPER_LINE as '1' (0x31) in the next call.
		display.setLineBlinking(BixolonCustomerDisplay.LOWER_LINE);
		display.clearLineBlinking(BixolonCustomerDisplay.UPPER_LINE);
		display.setReversedCharacterMode(true);
		display.setDimmingControl(BixolonCustomerDisplay.BRIGHTNESS_40);
		assertArrayEquals(bytes(0x1F, 0x02, 0x1F, 0x45, 0xC8, 0x1F, 0x11, 0x32, 0x1F, 0x12, 0x31, 0x1F, 0x72, 1, 0x1F, 0x58, 2),
				sent());
		display.close();
		// sent still holds what the first open drained, so it is emptied before the second device
		// is checked.
		sent.reset();
		open(0x0020);
		// On product 0x0020 dimming sends nothing, while on 0x0011 it sent 0x1F 0x58 2.
		display.setDimmingControl(BixolonCustomerDisplay.BRIGHTNESS_40);
		assertEquals(0, sent().length);
	}

	@Test
	public void setsAndShowsTheTime() throws Exception {
		open(0x0020);
		// Both values go out as single bytes: 0x1F 0x54 13 5.
		display.setTime(13, 5);
		display.displayTime();
		assertArrayEquals(bytes(0x1F, 0x54, 13, 5, 0x1F, 0x55), sent());
	}

	@Test
	public void storesShowsAndClearsImages() throws Exception {
		// 20 x 2 dots: the upper row black, the lower white; a line takes 3 bytes
		Bitmap bitmap = Bitmap.createBitmap(20, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		for (int x = 0; x < 20; x++) {
			// A 20-dot row packs into 3 bytes: 8 + 8 + 4 set bits give 0xFF 0xFF 0xF0, and the
			// white row gives three zero bytes.
			bitmap.setPixel(x, 0, Color.BLACK);
		}
		File file = File.createTempFile("image", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG at quality 100 is lossless, so the file decodes to the same dots and
			// storeImageFile sends the same data as storeImage.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		open(0x0020);
		try {
			// A width of 161 is rejected with this message, and none of its bytes appear in the
			// expected output.
			display.storeImage(bitmap, 161, 2, 1);
			fail();
		} catch (Exception e) {
			assertEquals("Invalid parameter", e.getMessage());
		}
		// Sends 0x1B 0x49 0, image 1, 3 bytes per line and 2 lines, then the six data bytes.
		display.storeImage(bitmap, 20, 2, 1);
		display.storeImageFile(file.getPath(), 20, 2, 2);
		// Sent as 0x1B 0x49 3 3 4 1, so the image number moves after the other two arguments.
		display.displayImage(1, 3, 4);
		// clearImage(false, 1) gives 0x1B 0x49 1 1, and clearImage(true, 0) gives 0x1B 0x49 2 5.
		display.clearImage(false, 1);
		display.clearImage(true, 0);
		file.delete();
		assertArrayEquals(bytes(0x1B, 0x49, 0, 1, 3, 2, 0xFF, 0xFF, 0xF0, 0, 0, 0, 0x1B, 0x49, 0, 2, 3, 2, 0xFF, 0xFF, 0xF0, 0, 0, 0,
				0x1B, 0x49, 3, 3, 4, 1, 0x1B, 0x49, 1, 1, 0x1B, 0x49, 2, 5), sent());
	}

	@Test
	public void runsMacrosSelectsPeripheralsAndTestsItself() throws Exception {
		open(0x0020);
		// The start and the end of a macro both send 0x1F 0x3A, and the text written between them
		// goes out as well.
		display.startMacroDefinition();
		display.writeString("A");
		display.endMacroDefinition();
		display.executeDefinedMacro(2, 10);
		// true sends 0x1B 0x3D 2 and false sends 0x1B 0x3D 1.
		display.selectPeripheralDevices(true);
		display.selectPeripheralDevices(false);
		display.executeSelfTest();
		assertArrayEquals(bytes(0x1F, 0x3A, 'A', 0x1F, 0x3A, 0x1F, 0x5E, 2, 10, 0x1B, 0x3D, 2, 0x1B, 0x3D, 1, 0x1F, 0x40), sent());
	}
}
