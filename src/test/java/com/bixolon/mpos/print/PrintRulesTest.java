package com.bixolon.mpos.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PrintRulesTest {

	/** Unpacks height rows of widthBytes from RunLengthEncoding's packets at offset. */
	public static byte[] unpack(byte[] in, int offset, int widthBytes, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = offset;
		while (out.size() < widthBytes * height) {
			int c = in[i++] & 0xFF;
			if (c < 0x80) {
				out.write(in, i, c + 1);
				i += c + 1;
			} else {
				for (int n = 0; n < c - 0x7E; n++)
					out.write(in[i]);
				i++;
			}
		}
		return out.toByteArray();
	}

	@Test
	public void bitmapRowsAreExactAndBadBitmapThrows() {
		Bitmap bitmap = Bitmap.createBitmap(10, 3, Bitmap.Config.ARGB_8888);	// transparent: paper
		bitmap.setPixel(0, 0, Color.BLACK);
		bitmap.setPixel(9, 0, Color.BLACK);
		for (int x = 0; x < 10; x++)
			bitmap.setPixel(x, 1, Color.WHITE);
		bitmap.setPixel(1, 2, Color.DKGRAY);

		assertEquals(2, BitmapManager.bytesOfWidth(10));
		assertArrayEquals(new byte[] { (byte) 0x80, 0x40, 0, 0, 0x40, 0 },
				BitmapManager.bitmap2printerData(bitmap, 10, 3, 50, 0));
		// reversed (label): white dots set, the bits past the width stay 0
		assertArrayEquals(new byte[] { 0x7F, (byte) 0x80, (byte) 0xFF, (byte) 0xC0, (byte) 0xBF, (byte) 0xC0 },
				BitmapManager.bitmap2printerData(bitmap, 10, 3, 50, 0, false, true));
		// a dark grey (luminance 68) is black at level 30 and white at level 20
		assertEquals(0x40, BitmapManager.bitmap2printerData(bitmap, 10, 1, 30, 2)[0]);
		assertEquals(0, BitmapManager.bitmap2printerData(bitmap, 10, 1, 20, 2)[0]);

		bitmap.recycle();
		try {
			BitmapManager.bitmap2printerData(bitmap, 10, 3, 50, 0, true, false);
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void ditheringSpreadsMidGreyAndBrightnessShiftsIt() {
		Bitmap grey = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		grey.eraseColor(Color.rgb(128, 128, 128));
		assertEquals(0, blackDots(BitmapManager.bitmap2printerData(grey, 16, 16, 50, 0)));	// threshold: all white
		int half = blackDots(BitmapManager.bitmap2printerData(grey, 16, 16, 50, 0, true, false));
		assertTrue(half > 100 && half < 156);
		// the brightness bends the grey: 100 leaves most of it white, 0 most of it black
		assertTrue(blackDots(BitmapManager.bitmap2printerData(grey, 16, 16, 100, 0, true, false)) < half / 2);
		assertTrue(blackDots(BitmapManager.bitmap2printerData(grey, 16, 16, 0, 0, true, false)) > 192);
	}

	private static int blackDots(byte[] rows) {
		int dots = 0;
		for (byte b : rows)
			dots += Integer.bitCount(b & 0xFF);
		return dots;
	}

	@Test
	public void runLengthFormatsRoundTrip() {
		// 3 rows of 20 bytes: runs, literals, a run crossing the row end, a run longer than 129
		byte[] rows = new byte[60];
		Arrays.fill(rows, 0, 17, (byte) 0xFF);
		rows[17] = 1;
		rows[18] = 2;
		Arrays.fill(rows, 19, 24, (byte) 7);
		for (int i = 40; i < 60; i++)
			rows[i] = (byte) (i % 3);
		byte[] label = RunLengthEncoding.encodeforLabel(rows, 160, 3);
		assertArrayEquals(rows, unpack(label, 0, 20, 3));

		byte[] wide = new byte[300];
		assertArrayEquals(wide, unpack(RunLengthEncoding.encodeforLabel(wide, 2400, 1), 0, 300, 1));
		assertEquals(6, RunLengthEncoding.encodeforLabel(wide, 2400, 1).length);

		ByteBuffer out = ByteBuffer.allocate(RunLengthEncoding.BUFFER_CAPACITY);
		RunLengthEncoding.encode(rows, 153, 3, out);
		byte[] receipt = Arrays.copyOf(out.array(), out.position());
		assertArrayEquals(new byte[] { 0x1D, 'v', 'C', 0, 20, 0, 3, 0 }, Arrays.copyOf(receipt, 8));
		assertArrayEquals(rows, unpack(receipt, 8, 20, 3));
		assertEquals(8 + label.length, receipt.length);
	}

	@Test
	public void farsiTakesContextualFormsInVisualOrder() {
		// ain initial, medial, final; Persian digits keep their order
		assertArrayEquals(bytes(0xE2, 0xE3, 0xE4), FarsiBuilder.UnicodeToIran("\u0639\u0639\u0639"));
		assertArrayEquals(bytes(0x81, 0x82), FarsiBuilder.UnicodeToIran("\u06F1\u06F2"));
		// a Latin word sits right of the Farsi one in a Farsi line, left of it in an English line
		assertArrayEquals(bytes(0xF4, 0xF2, 0xA8, ' ', 'A', 'B'), FarsiBuilder.UnicodeToIran("AB \u0633\u0644\u0627\u0645"));
		assertArrayEquals(bytes('A', 'B', ' ', 0xF4, 0xF2, 0xA8), FarsiBuilderforEng.UnicodeToIranforEng("AB \u0633\u0644\u0627\u0645"));
	}

	private static byte[] bytes(int... values) {
		byte[] out = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			out[i] = (byte) values[i];
		return out;
	}
}
