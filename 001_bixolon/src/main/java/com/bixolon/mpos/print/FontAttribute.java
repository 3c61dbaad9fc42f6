package com.bixolon.mpos.print;

import com.bixolon.mpos.utility.CommandPrinter;

/**
 * Attributes of a text: the six ESC/POS commands that printText sends before it, holding the
 * printer's defaults (left aligned, font A, no underline, not bold, not reversed, normal size),
 * and the text encoding, a code page number as BixolonConst's MPOS_CODEPAGE_* values.
 */
public class FontAttribute {

	private final byte[] alignment = CommandPrinter.ALIGNMENT_LEFT;
	private final byte[] fontType = CommandPrinter.DEVICE_FONT_A;
	private final byte[] underline = CommandPrinter.UNDERLINE_OFF;
	private final byte[] bold = CommandPrinter.EMPHASIZED_OFF;
	private final byte[] reverse = CommandPrinter.REVERSE_OFF;
	/** GS ! n, n = width times in the high nibble and height times in the low nibble. */
	private final byte[] fontSize = { CommandPrinter.CHARACTER_SIZE[0], CommandPrinter.CHARACTER_SIZE[1], 0 };

	private int textEncoding = 0;

	public byte[] getAlignment() {
		return alignment;
	}

	public byte[] getFontType() {
		return fontType;
	}

	public byte[] getUnderline() {
		return underline;
	}

	public byte[] getBold() {
		return bold;
	}

	public byte[] getReverse() {
		return reverse;
	}

	public byte[] getFontSize() {
		return fontSize;
	}

	public int getTextEncoding() {
		return textEncoding;
	}

	public void setTextEncoding(int textEncoding) {
		this.textEncoding = textEncoding;
	}

	/**
	 * The text in the charset of the text encoding (CharsetBuilder); null for null text.
	 */
	public byte[] getTextEncodingValue(String data) {
		if (data == null)
			return null;

		return data.getBytes(CharsetBuilder.getCharset(textEncoding));
	}
}
