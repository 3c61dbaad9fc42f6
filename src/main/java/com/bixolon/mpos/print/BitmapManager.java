package com.bixolon.mpos.print;

import android.graphics.Bitmap;

/**
 * Turns a Bitmap into one-bit raster rows: the data of ESC/POS GS v 0. Each row is
 * bytesOfWidth(width) bytes, the most significant bit is the leftmost dot and a set bit is a black
 * dot, so a picture of width w and height h gives exactly bytesOfWidth(w) * h bytes. Bits past the
 * width in the last byte of a row stay 0.
 */
public class BitmapManager {

	/**
	 * Height in dots of the bitmap scaled to the given width, keeping its aspect ratio.
	 */
	public static int getBitmapHeight(Bitmap bitmap, int width)
	{
		return (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
	}

	/**
	 * Bytes a raster row of the given width in dots takes: 8 dots a byte, rounded up.
	 */
	public static int bytesOfWidth(int width)
	{
		return (width + 7) / 8;
	}

	/**
	 * Raster rows by a plain threshold, without dithering.
	 *
	 * @param level darkness 0 to 100: a dot is black when its luminance is below level percent of
	 * white, so 50 cuts at mid grey and a higher level prints more black.
	 * @param startY first row of the scaled picture that is taken
	 */
	public static byte[] bitmap2printerData(Bitmap bitmap, int width, int height, int level, int startY)
	{
		return bitmap2printerData(bitmap, width, height, level, startY, false, false);
	}

	/**
	 * Raster rows of the bitmap scaled to width dots, height rows taken from row startY on.
	 * Transparent pixels count as white paper.
	 *
	 * @param level without dithering, the darkness threshold of the 5-argument form; with
	 * dithering, the brightness 0 to 100 of the greys (50 leaves the picture as it is, higher is
	 * lighter; white and black stay) applied before Floyd-Steinberg error diffusion.
	 * @param isReverse true sets the bits of the white dots instead of the black ones: the label
	 * printer's reversed image ("LCR").
	 * @throws RuntimeException when the bitmap cannot be read (recycled, width not positive, or rows
	 * asked for that the picture does not have)
	 */
	public static byte[] bitmap2printerData(Bitmap bitmap, int width, int height, int level, int startY,
			boolean isDithering, boolean isReverse)
	{
		Bitmap scaled = bitmap;
		if (width != bitmap.getWidth())
			scaled = Bitmap.createScaledBitmap(bitmap, width, getBitmapHeight(bitmap, width), true);

		if (height < 1 || startY < 0 || startY + height > scaled.getHeight())
			throw new IllegalArgumentException("rows " + startY + ".." + (startY + height) + " of " + scaled.getHeight());

		int[] pixels = new int[width * height];
		scaled.getPixels(pixels, 0, width, 0, startY, width, height);

		// luminance 0 (black) to 255 (white), blended over white by the alpha
		int[] gray = new int[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int lum = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
			gray[i] = 255 - (255 - lum) * (p >>> 24) / 255;
			// the brightness bends the greys by a power curve, so white stays white and black black
			if (isDithering)
				gray[i] = (int) Math.round(255 * Math.pow(gray[i] / 255.0, Math.pow(2, (50 - level) / 25.0)));
		}

		int widthBytes = bytesOfWidth(width);
		byte[] data = new byte[widthBytes * height];
		int threshold = isDithering ? 128 : level * 255 / 100;

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = y * width + x;
				boolean black = gray[i] < threshold;

				if (isDithering) {
					// Floyd-Steinberg: the rounding error goes 7/16 right, 3/16 down-left, 5/16
					// down and 1/16 down-right.
					int err = gray[i] - (black ? 0 : 255);
					if (x + 1 < width)
						gray[i + 1] += err * 7 / 16;
					if (y + 1 < height) {
						if (x > 0)
							gray[i + width - 1] += err * 3 / 16;
						gray[i + width] += err * 5 / 16;
						if (x + 1 < width)
							gray[i + width + 1] += err / 16;
					}
				}

				if (black != isReverse)
					data[y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
			}
		}

		return data;
	}
}
