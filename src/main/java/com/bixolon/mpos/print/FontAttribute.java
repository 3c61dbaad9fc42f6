package com.bixolon.mpos.print;

import com.bixolon.mpos.utility.CommandPrinter;

/**
 * Attributes of a text: the six ESC/POS commands that printText sends before it, at first the
 * printer's defaults (left aligned, font A, no underline, not bold, not reversed, normal size),
 * and the text encoding, a code page number as BixolonConst's MPOS_CODEPAGE_* values. The setters
 * take BixolonConst's MPOS_ALIGNMENT_*, MPOS_FONT_TYPE_*, MPOS_FONT_UNDERLINE_* and
 * MPOS_FONT_SIZE_WIDTH_* | MPOS_FONT_SIZE_HEIGHT_* values.
 */
public class FontAttribute {

	private byte[] alignment = CommandPrinter.ALIGNMENT_LEFT;
	private byte[] fontType = CommandPrinter.DEVICE_FONT_A;
	private byte[] underline = CommandPrinter.UNDERLINE_OFF;
	private byte[] bold = CommandPrinter.EMPHASIZED_OFF;
	private byte[] reverse = CommandPrinter.REVERSE_OFF;
	/** GS ! n, n = width times in the high nibble and height times in the low nibble. */
	private byte[] fontSize = { CommandPrinter.CHARACTER_SIZE[0], CommandPrinter.CHARACTER_SIZE[1], 0 };

	private int textEncoding = 0;

	public byte[] getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		this.alignment = pick(alignment,
				CommandPrinter.ALIGNMENT_LEFT, CommandPrinter.ALIGNMENT_CENTER, CommandPrinter.ALIGNMENT_RIGHT);
	}

	public byte[] getFontType() {
		return fontType;
	}

	public void setFontType(int fontType) {
		this.fontType = pick(fontType,
				CommandPrinter.DEVICE_FONT_A, CommandPrinter.DEVICE_FONT_B, CommandPrinter.DEVICE_FONT_C);
	}

	public byte[] getUnderline() {
		return underline;
	}

	public void setUnderline(int underline) {
		this.underline = pick(underline,
				CommandPrinter.UNDERLINE_OFF, CommandPrinter.UNDERLINE_1DOT_THICK, CommandPrinter.UNDERLINE_2DOT_THICK);
	}

	public byte[] getBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold ? CommandPrinter.EMPHASIZED_ON : CommandPrinter.EMPHASIZED_OFF;
	}

	public byte[] getReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse ? CommandPrinter.REVERSE_ON : CommandPrinter.REVERSE_OFF;
	}

	public byte[] getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = new byte[] { CommandPrinter.CHARACTER_SIZE[0], CommandPrinter.CHARACTER_SIZE[1],
				(byte) fontSize };
	}

	public int getTextEncoding() {
		return textEncoding;
	}

	public void setTextEncoding(int textEncoding) {
		this.textEncoding = textEncoding;
	}

	/**
	 * The command at the index of a BixolonConst value (0, 1 or 2); the first, the default, for
	 * any other value.
	 */
	private static byte[] pick(int value, byte[]... commands) {
		return value > 0 && value < commands.length ? commands[value] : commands[0];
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
