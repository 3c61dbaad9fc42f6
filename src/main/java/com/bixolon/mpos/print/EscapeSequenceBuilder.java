package com.bixolon.mpos.print;

import com.bixolon.mpos.utility.CommandPrinter;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Builds the ESC/POS stream of a text: the code page select (ESC t n) and the encoded text.
 */
public class EscapeSequenceBuilder {

	/**
	 * @param codepage MPOS_CODEPAGE_* value: an IBM or Windows number is turned into the
	 * printer's table number, a value up to 255 is taken as the table number itself (0 = PC437),
	 * and a page without a table (the double-byte pages) sends no select.
	 */
	public static byte[] build(String data, Charset charset, int codepage) {
		int table = getCodePageTable(codepage);
		byte[] text = data.getBytes(charset);

		ByteBuffer buffer = ByteBuffer.allocate((table < 0 ? 0 : CommandPrinter.CHARACTER_CODE_PAGE.length + 1) + text.length);
		if (table >= 0) {
			buffer.put(CommandPrinter.CHARACTER_CODE_PAGE);
			buffer.put((byte) table);
		}
		buffer.put(text);

		return buffer.array();
	}

	private static int getCodePageTable(int codepage) {
		switch (codepage) {
			case 437:	return CommandPrinter.CP_437_USA;
			case 850:	return CommandPrinter.CP_850_MULTILINGUAL;
			case 860:	return CommandPrinter.CP_860_PORTUGUESE;
			case 863:	return CommandPrinter.CP_863_CANADIAN_FRENCH;
			case 865:	return CommandPrinter.CP_865_NORDIC;
			case 1252:	return CommandPrinter.CP_1252_LATIN1;
			case 866:	return CommandPrinter.CP_866_CYRILLIC2;
			case 852:	return CommandPrinter.CP_852_LATIN2;
			case 858:	return CommandPrinter.CP_858_EURO;
			case 862:	return CommandPrinter.CP_862_HEBREW_DOS_CODE;
			case 864:	return CommandPrinter.CP_864_ARABIC;
			case 1253:	return CommandPrinter.CP_1253_GREEK;
			case 1254:	return CommandPrinter.CP_1254_TURKISH;
			case 1257:	return CommandPrinter.CP_1257_BALTIC;
			case 1251:	return CommandPrinter.CP_1251_CYRILLIC;
			case 737:	return CommandPrinter.CP_737_GREEK;
			case 775:	return CommandPrinter.CP_775_BALTIC;
			case 1255:	return CommandPrinter.CP_1255_HEBREW_NEW_CODE;
			case 855:	return CommandPrinter.CP_855_CYRILLIC;
			case 857:	return CommandPrinter.CP_857_TURKISH;
			case 928:	return CommandPrinter.CP_928_GREEK;
			case 1256:	return CommandPrinter.CP_1256_ARABIC;
			case 1258:	return CommandPrinter.CP_1258_VIETNAM;
			case 1250:	return CommandPrinter.CP_1250_CZECH;
			default:	return (codepage >= 0 && codepage <= 255) ? codepage : -1;
		}
	}
}
