package com.bixolon.mpos.print;

import java.nio.charset.Charset;

/**
 * Finds the charset of a code page numbered as BixolonConst's MPOS_CODEPAGE_* values: most are the
 * IBM or Windows code page numbers, whose JDK charsets are named "Cp" and the number.
 */
public class CharsetBuilder {

	/**
	 * The charset of the code page, or the default charset for a page the JDK has none for (and
	 * for 0, the printer's default).
	 */
	public static Charset getCharset(int codepage) {
		String name;

		switch (codepage) {
			case 932:
				name = "MS932";
				break;
			case 949:
				name = "MS949";
				break;
			case 950:
				name = "MS950";
				break;
			case 54936:
				name = "GB18030";
				break;
			default:
				name = "Cp" + codepage;
				break;
		}

		return Charset.isSupported(name) ? Charset.forName(name) : Charset.defaultCharset();
	}
}
