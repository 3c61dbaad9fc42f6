package com.bixolon.mpos.print;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ArabicBuilderTest {

	@Test
	public void reorderArabicGivesContextualForms() {
		// BEH BEH: initial form then final form; ALEF alone: isolated form.
		String shaped = new String(ArabicBuilder.reorderArabic("\u0628\u0628 \u0627"), StandardCharsets.UTF_8);
		assertEquals("\uFE91\uFE90 \uFE8D", shaped);
	}
}
