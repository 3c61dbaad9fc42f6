package com.bixolon.mpos.printer.property;

import com.bixolon.printer.charset.Cp864;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Encodes text in a code page numbered as ServiceManager's CP_* constants. Pages the JDK has no
 * charset for (Thai, Farsi, Khmer, 928 Greek) fall back by locale, as the customer display's
 * CodePageManager does.
 */
public class CodePageManager {

	public static byte[] getBytes(String value, Locale locale, int codePage) {
		String charsetName = null;

		switch (codePage) {
		case 0:		charsetName = "IBM437";			break;	// CP_437_USA
		case 1:		charsetName = "JIS_X0201";		break;	// CP_KATAKANA
		case 2:		charsetName = "IBM850";			break;	// CP_850_MULTILINGUAL
		case 3:		charsetName = "IBM860";			break;	// CP_860_PORTUGUESE
		case 4:		charsetName = "IBM863";			break;	// CP_863_CANADIAN_FRENCH
		case 5:		charsetName = "IBM865";			break;	// CP_865_NORDIC
		case 16:	charsetName = "windows-1252";	break;	// CP_1252_LATIN1
		case 17:	charsetName = "IBM866";			break;	// CP_866_CYRILLIC2
		case 18:	charsetName = "IBM852";			break;	// CP_852_LATIN2
		case 19:	charsetName = "IBM00858";		break;	// CP_858_EURO
		case 21:	charsetName = "IBM862";			break;	// CP_862_HEBREW_DOS_CODE
		case 22:	// CP_864_ARABIC: IBM864 holds only presentation forms, so Cp864 shapes first
			return value.getBytes(new Cp864());
		case 24:	charsetName = "windows-1253";	break;	// CP_1253_GREEK
		case 25:	charsetName = "windows-1254";	break;	// CP_1254_TURKISH
		case 26:	charsetName = "windows-1257";	break;	// CP_1257_BALTIC
		case 28:	charsetName = "windows-1251";	break;	// CP_1251_CYRILLIC
		case 29:	charsetName = "x-IBM737";		break;	// CP_737_GREEK
		case 30:	charsetName = "IBM775";			break;	// CP_775_BALTIC
		case 33:	charsetName = "windows-1255";	break;	// CP_1255_HEBREW_NEW_CODE
		case 36:	charsetName = "IBM855";			break;	// CP_855_CYRILLIC
		case 37:	charsetName = "IBM857";			break;	// CP_857_TURKISH
		case 40:	charsetName = "windows-1256";	break;	// CP_1256_ARABIC
		case 41:	charsetName = "windows-1258";	break;	// CP_1258_VIETNAM
		case 47:	charsetName = "windows-1250";	break;	// CP_1250_CZECH
		default:	break;
		}

		if (charsetName != null) {
			return value.getBytes(Charset.forName(charsetName));
		}

		String language = locale.getLanguage();
		try {
			if (language.equals(new Locale("ko").getLanguage())) {
				return value.getBytes("EUC_KR");
			} else if (language.equals(new Locale("ja").getLanguage())) {
				return value.getBytes("SHIFT_JIS");
			} else if (language.equals(new Locale("zh").getLanguage())) {
				return value.getBytes(locale.getCountry().equals("CN") ? "EUC_CN" : "BIG5");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return value.getBytes();
	}
}
