package com.bixolon.mpos.print;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class ArabicBuilderTest {

	@Test
	public void reorderArabicGivesCodePage864Forms() {
		// BEH BEH: initial form (0xC8), final form (864 has the isolated one, 0xA9); ALEF alone: 0xC7
		assertArrayEquals(new byte[] { (byte) 0xC8, (byte) 0xA9, ' ', (byte) 0xC7 },
				ArabicBuilder.reorderArabic("\u0628\u0628 \u0627"));
	}
}
