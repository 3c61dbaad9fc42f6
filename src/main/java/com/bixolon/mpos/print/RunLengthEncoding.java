package com.bixolon.mpos.print;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Run-length compression of the raster rows that BitmapManager makes.
 * <p>
 * Label format (encodeforLabel): each row of bytesOfWidth(width) bytes is packed on its own, as
 * packets of a control byte c and data. c from 0x00 to 0x7F: c + 1 literal bytes follow. c from
 * 0x80 to 0xFF: one byte follows and stands for c - 0x7E copies of itself (2 to 129). A row ends
 * when its bytes are complete, so a reader that knows the width and height knows where the image
 * ends.
 * <p>
 * Receipt format (encode): the compressed raster command GS v 'C' 0, the width in bytes and the
 * height in dots (each low byte first, as GS v 0), then the rows packed as in the label format.
 */
public class RunLengthEncoding {

	/**
	 * Size of the buffer that printBitmap builds a compressed image in. A row of w bytes packs into
	 * at most w + w / 128 + 1 bytes, so this holds a 576-dot picture of about 14000 rows.
	 */
	public static final int BUFFER_CAPACITY = 1024 * 1024;

	/** GS v 'C' 0: the compressed form of RASTER_BIT_IMAGE_NORMAL. */
	private static final byte[] COMPRESSED_RASTER = { 0x1D, 'v', 'C', 0 };

	/**
	 * Puts the compressed raster command of the rows into out.
	 */
	public static void encode(byte[] source, int width, int height, ByteBuffer out)
	{
		int widthBytes = BitmapManager.bytesOfWidth(width);

		out.put(COMPRESSED_RASTER);
		out.put((byte) (widthBytes % 256));
		out.put((byte) (widthBytes / 256));
		out.put((byte) (height % 256));
		out.put((byte) (height / 256));
		out.put(encodeforLabel(source, width, height));
	}

	/**
	 * Returns the rows packed row by row, without a header.
	 */
	public static byte[] encodeforLabel(byte[] source, int width, int height)
	{
		int widthBytes = BitmapManager.bytesOfWidth(width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		for (int row = 0; row < height; row++) {
			int i = row * widthBytes;
			int end = i + widthBytes;

			while (i < end) {
				int run = 1;
				while (i + run < end && run < 129 && source[i + run] == source[i])
					run++;

				if (run > 2) {
					out.write(0x80 + run - 2);
					out.write(source[i]);
					i += run;
				} else {
					// literals last until three equal bytes start a run, so a repeat packet always
					// saves the control byte of the literal packet after it
					int literal = 1;
					while (i + literal < end && literal < 128 && !(i + literal + 2 < end
							&& source[i + literal] == source[i + literal + 1] && source[i + literal] == source[i + literal + 2]))
						literal++;

					out.write(literal - 1);
					out.write(source, i, literal);
					i += literal;
				}
			}
		}

		return out.toByteArray();
	}
}
