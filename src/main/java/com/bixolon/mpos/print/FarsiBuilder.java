package com.bixolon.mpos.print;

import com.ibm.icu.text.Bidi;

/**
 * Farsi text to the printer's Farsi code page (ESC t 27, laid out as the Iran System code page):
 * each letter takes the byte of its contextual form (isolated, final, initial or medial, chosen by
 * whether it joins the letters beside it), and the bytes come in visual order, left to right as
 * the printer prints them. One byte a character at most: lam and alef share the one byte of their
 * ligature, a zero width non-joiner gives none, and characters below 0x80 stay as they are.
 */
public class FarsiBuilder {

	private static final String LETTERS =
			"\u0627\u0623\u0625\u0622\u0628\u067E\u062A\u062B\u062C\u0686\u062D\u062E\u062F\u0630\u0631\u0632" +
			"\u0698\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063A\u0641\u0642\u06A9\u0643\u06AF\u0644\u0645" +
			"\u0646\u0648\u0624\u0647\u0629\u06CC\u064A\u0649\u0626\u0621\u0640\u060C\u061F";

	/**
	 * Bytes of each letter above: isolated, final, initial, medial. A final of 0 does not join the
	 * letter before it, an initial of 0 does not join the letter after it.
	 */
	private static final int[][] FORMS = {
		{ 0x90, 0x91, 0, 0 }, { 0x90, 0x91, 0, 0 }, { 0x90, 0x91, 0, 0 }, { 0x8D, 0x8D, 0, 0 },	// alef, madda
		{ 0x92, 0x92, 0x93, 0x93 }, { 0x94, 0x94, 0x95, 0x95 }, { 0x96, 0x96, 0x97, 0x97 },		// beh peh teh
		{ 0x98, 0x98, 0x99, 0x99 }, { 0x9A, 0x9A, 0x9B, 0x9B }, { 0x9C, 0x9C, 0x9D, 0x9D },		// theh jeem tcheh
		{ 0x9E, 0x9E, 0x9F, 0x9F }, { 0xA0, 0xA0, 0xA1, 0xA1 },									// hah khah
		{ 0xA2, 0xA2, 0, 0 }, { 0xA3, 0xA3, 0, 0 }, { 0xA4, 0xA4, 0, 0 }, { 0xA5, 0xA5, 0, 0 },	// dal thal reh zain
		{ 0xA6, 0xA6, 0, 0 }, { 0xA7, 0xA7, 0xA8, 0xA8 }, { 0xA9, 0xA9, 0xAA, 0xAA },				// jeh seen sheen
		{ 0xAB, 0xAB, 0xAC, 0xAC }, { 0xAD, 0xAD, 0xAE, 0xAE },									// sad dad
		{ 0xAF, 0xAF, 0xAF, 0xAF }, { 0xE0, 0xE0, 0xE0, 0xE0 },									// tah zah
		{ 0xE1, 0xE2, 0xE4, 0xE3 }, { 0xE5, 0xE6, 0xE8, 0xE7 },									// ain ghain
		{ 0xE9, 0xE9, 0xEA, 0xEA }, { 0xEB, 0xEB, 0xEC, 0xEC },									// feh qaf
		{ 0xED, 0xED, 0xEE, 0xEE }, { 0xED, 0xED, 0xEE, 0xEE }, { 0xEF, 0xEF, 0xF0, 0xF0 },		// keheh kaf gaf
		{ 0xF1, 0xF1, 0xF3, 0xF3 }, { 0xF4, 0xF4, 0xF5, 0xF5 }, { 0xF6, 0xF6, 0xF7, 0xF7 },		// lam meem noon
		{ 0xF8, 0xF8, 0, 0 }, { 0xF8, 0xF8, 0, 0 },												// waw
		{ 0xF9, 0xF9, 0xFB, 0xFA }, { 0xF9, 0xF9, 0, 0 },											// heh, teh marbuta
		{ 0xFD, 0xFC, 0xFE, 0xFE }, { 0xFD, 0xFC, 0xFE, 0xFE }, { 0xFD, 0xFC, 0xFE, 0xFE },		// yeh
		{ 0xFD, 0xFC, 0x8E, 0x8E }, { 0x8F, 0, 0, 0 },											// yeh hamza, hamza
		{ 0x8B, 0x8B, 0x8B, 0x8B }, { 0x8A, 0, 0, 0 }, { 0x8C, 0, 0, 0 }							// tatweel , ?
	};

	private static final int LAM_ALEF = 0xF2;

	/**
	 * A Farsi text (one line) in visual order of a right-to-left paragraph: Farsi runs read from
	 * the right, runs of Latin letters and of digits keep their own order.
	 */
	public static byte[] UnicodeToIran(String data) {
		return toIran(data, Bidi.RTL);
	}

	/**
	 * The bytes of the text in visual order of a paragraph of the given direction (Bidi.RTL or
	 * Bidi.LTR). The form of a letter is chosen in logical order, before the reordering.
	 */
	static byte[] toIran(String data, byte paragraphLevel) {
		int length = data.length();
		int[] codes = new int[length];

		for (int i = 0; i < length; i++) {
			char c = data.charAt(i);
			int letter = LETTERS.indexOf(c);

			if (c < 0x80) {
				codes[i] = c;
			} else if (c >= '\u06F0' && c <= '\u06F9') {
				codes[i] = 0x80 + c - '\u06F0';
			} else if (c >= '\u0660' && c <= '\u0669') {
				codes[i] = 0x80 + c - '\u0660';
			} else if (c == '\u200C') {
				codes[i] = -1;
			} else if (letter < 0) {
				codes[i] = '?';
			} else {
				boolean joinsBefore = FORMS[letter][1] != 0 && i > 0 && joinsAfter(data.charAt(i - 1));
				boolean joinsNext = FORMS[letter][2] != 0 && i + 1 < length && joinsBefore(data.charAt(i + 1));

				// the first four letters are the alefs
				int next = i + 1 < length ? LETTERS.indexOf(data.charAt(i + 1)) : -1;

				if (c == '\u0644' && next >= 0 && next <= 3) {
					// lam alef ligature: one byte for both letters
					codes[i] = LAM_ALEF;
					codes[++i] = -1;
				} else if (joinsBefore && joinsNext) {
					codes[i] = FORMS[letter][3];
				} else if (joinsNext) {
					codes[i] = FORMS[letter][2];
				} else if (joinsBefore) {
					codes[i] = FORMS[letter][1];
				} else {
					codes[i] = FORMS[letter][0];
				}
			}
		}

		int[] visualMap = null;
		if (length > 0) {
			Bidi bidi = new Bidi();
			bidi.setPara(data, paragraphLevel, null);
			visualMap = bidi.getVisualMap();
		}

		byte[] buffer = new byte[length];
		int count = 0;
		for (int v = 0; v < length; v++) {
			int code = codes[visualMap[v]];
			if (code >= 0)
				buffer[count++] = (byte) code;
		}

		byte[] out = new byte[count];
		System.arraycopy(buffer, 0, out, 0, count);
		return out;
	}

	private static boolean joinsAfter(char c) {
		int letter = LETTERS.indexOf(c);
		return letter >= 0 && FORMS[letter][2] != 0;
	}

	private static boolean joinsBefore(char c) {
		int letter = LETTERS.indexOf(c);
		return letter >= 0 && FORMS[letter][1] != 0;
	}
}
