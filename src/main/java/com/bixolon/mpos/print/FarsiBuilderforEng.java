package com.bixolon.mpos.print;

import com.ibm.icu.text.Bidi;

/**
 * Farsi words inside a left-to-right (English) text, to the printer's Farsi code page: the same
 * bytes as FarsiBuilder, laid out in visual order of a left-to-right paragraph.
 */
public class FarsiBuilderforEng {

	public static byte[] UnicodeToIranforEng(String data) {
		return FarsiBuilder.toIran(data, Bidi.LTR);
	}
}
