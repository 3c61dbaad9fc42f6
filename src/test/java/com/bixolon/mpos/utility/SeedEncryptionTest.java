package com.bixolon.mpos.utility;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SeedEncryptionTest {

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	// RFC 4269, appendix B.3
	@Test
	public void encryptsTheRfc4269Vector() {
		int[] roundKey = new int[32];
		byte[] out = new byte[16];

		SeedEncryption.SeedRoundKey(roundKey, hex("4706480851E61BE85D74BFB3FD956185"));
		SeedEncryption.SeedEncrypt(hex("83A2F8A288641FB9A4E9A5CC2F131C7D"), roundKey, out);

		assertArrayEquals(hex("EE54D13EBCAE706D226BC3142CD40D4A"), out);
	}
}
