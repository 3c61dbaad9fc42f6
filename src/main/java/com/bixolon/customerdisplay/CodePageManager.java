/*
 * Turns display text into bytes for the character table the display was told to use.
 * BixolonCustomerDisplay.writeString passes its mCodePage, which setCharacterFontTable sets and
 * which is -1 before that call and after close. Each listed code-page constant selects a charset
 * from the printer charset package, except Katakana, which the JDK looks up by name. Any other
 * number falls back to an encoding picked from the default locale.
 */
package com.bixolon.customerdisplay;

import com.bixolon.printer.charset.Cp437;
import com.bixolon.printer.charset.Cp737;
import com.bixolon.printer.charset.Cp775;
import com.bixolon.printer.charset.Cp850;
import com.bixolon.printer.charset.Cp852;
import com.bixolon.printer.charset.Cp857;
import com.bixolon.printer.charset.Cp858;
import com.bixolon.printer.charset.Cp860;
import com.bixolon.printer.charset.Cp863;
import com.bixolon.printer.charset.Cp864;
import com.bixolon.printer.charset.Cp865;
import com.bixolon.printer.charset.Cp866;
import com.bixolon.printer.charset.Windows1250;
import com.bixolon.printer.charset.Windows1251;
import com.bixolon.printer.charset.Windows1252;
import com.bixolon.printer.charset.Windows1253;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Locale;

final class CodePageManager {

	
	/**
	 * value must not be null, because getBytes is called on it directly; the display's writeString
	 * methods skip null and empty text before calling. Every branch, including the exception path,
	 * assigns data.
	 */
	public static byte[] getBytes(String value, int codePage) {
		byte[] data = null;
		
		// Cases match by value, not by order. The constants are not sequential, so
		// setCharacterFontTable(29) selects Cp737 here and 14 selects Windows1250.
		switch (codePage) {
		case BixolonCustomerDisplay.CP_437_STANDARD_EUROPEAN:
			data = value.getBytes(new Cp437());
			break;
			
		// The Katakana page holds ASCII and the half-width Katakana of JIS X 0201.
		case BixolonCustomerDisplay.CP_JAPANESE_KATAKANA:
			data = value.getBytes(Charset.forName("JIS_X0201"));
			break;
			
		case BixolonCustomerDisplay.CP_850_MULTILINGUAL:
			data = value.getBytes(new Cp850());
			break;
			
		case BixolonCustomerDisplay.CP_860_PORTUGUESE:
			data = value.getBytes(new Cp860());
			break;
			
		case BixolonCustomerDisplay.CP_863_CANADIAN_FRENCH:
			data = value.getBytes(new Cp863());
			break;
			
		case BixolonCustomerDisplay.CP_865_NORDIC:
			data = value.getBytes(new Cp865());
			break;
			
		case BixolonCustomerDisplay.CP_1250_CENTRAL_EUROPEAN_WINDOWS:
			data = value.getBytes(new Windows1250());
			break;
			
		case BixolonCustomerDisplay.CP_1251_CYRILLIC_WINDOWS:
			data = value.getBytes(new Windows1251());
			break;
			
		case BixolonCustomerDisplay.CP_1252_WESTERN_EUROPEAN_WINDOWS:
			data = value.getBytes(new Windows1252());
			break;
			
		case BixolonCustomerDisplay.CP_866_CYRILLIC2_RUSSIAN:
			data = value.getBytes(new Cp866());
			break;
			
		case BixolonCustomerDisplay.CP_852_LATIN2_SLAVONIC:
			data = value.getBytes(new Cp852());
			break;
			
		case BixolonCustomerDisplay.CP_858_EURO:
			data = value.getBytes(new Cp858());
			break;
			
		case BixolonCustomerDisplay.CP_775_BALTIC:
			data = value.getBytes(new Cp775());
			break;		

		case BixolonCustomerDisplay.CP_737_GREEK:
			data = value.getBytes(new Cp737());
			break;	
			
		case BixolonCustomerDisplay.CP_1253_GREEK_WINDOWS:
			data = value.getBytes(new Windows1253());
			break;
			
		case BixolonCustomerDisplay.CP_857_TURKISH:
			data = value.getBytes(new Cp857());
			break;
			
		case BixolonCustomerDisplay.CP_864_ARABIC:
			data = value.getBytes(new Cp864());
			break;
			
		// Reached for -1 when no table was set, or for an unlisted number such as 6. Example: a
		// Korean locale gives EUC_KR, ja_JP gives SHIFT_JIS, zh_CN gives EUC_CN and zh_TW gives
		// BIG5.
		default:
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			String country = locale.getCountry();
			try {
				if (language.equals(new Locale("ko").getLanguage())) {
					data = value.getBytes("EUC_KR");
				} else if (language.equals(new Locale("ja").getLanguage())) {
					data = value.getBytes("SHIFT_JIS");
				} else if (language.equals(new Locale("zh").getLanguage())) {
					if (country.equals("CN")) {
						data = value.getBytes("EUC_CN");
					} else {
						data = value.getBytes("BIG5");
					}
				} else {
					// Any other language uses the platform default charset.
					data = value.getBytes();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				data = value.getBytes();
			}
			break;
		}
		
		return data;
	}
}
