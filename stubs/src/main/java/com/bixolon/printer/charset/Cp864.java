// Stand-in for the maker's com.bixolon.printer.charset.Cp864 (code page 864, Arabic), which no
// registry serves: the JDK's IBM864 after ICU's ArabicShaping, since IBM864 holds only the
// presentation forms that shaping gives.
package com.bixolon.printer.charset;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

public class Cp864 extends JdkCharset {
	public Cp864() {
		super("IBM864");
	}

	@Override
	public CharsetEncoder newEncoder() {
		return new CharsetEncoder(this, 1, 1) {
			@Override
			protected CoderResult encodeLoop(CharBuffer in, ByteBuffer out) {
				// letters are shaped by their neighbours, so the whole input is shaped at once
				String text = in.toString();
				in.position(in.limit());
				try {
					text = new ArabicShaping(ArabicShaping.LETTERS_SHAPE).shape(text);
				} catch (ArabicShapingException e) {
					// left unshaped
				}
				return jdk.newEncoder().onMalformedInput(malformedInputAction())
						.onUnmappableCharacter(unmappableCharacterAction()).encode(CharBuffer.wrap(text), out, true);
			}
		};
	}
}
