package com.bixolon.mpos.utility;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The SEED block cipher (RFC 4269), done by bouncycastle's SEEDEngine. The engine keeps its key
 * schedule to itself, so the round key array carries the 16 key bytes, big-endian, in its first
 * four ints, and SeedEncrypt schedules the key again from them.
 */
public class SeedEncryption 
{
	public static void SeedRoundKey(int[] roundKey, byte[] key)
	{
		for (int i = 0; i < 4; i++) {
			roundKey[i] = ((key[i * 4] & 0xFF) << 24) | ((key[i * 4 + 1] & 0xFF) << 16)
					| ((key[i * 4 + 2] & 0xFF) << 8) | (key[i * 4 + 3] & 0xFF);
		}
	}

	/**
	 * Encrypts the 16-byte block at the start of in into the start of out.
	 */
	public static void SeedEncrypt(byte[] in, int[] roundKey, byte[] out)
	{
		byte[] key = new byte[16];
		for (int i = 0; i < 16; i++) {
			key[i] = (byte) (roundKey[i / 4] >>> (24 - (i % 4) * 8));
		}

		SEEDEngine engine = new SEEDEngine();
		engine.init(true, new KeyParameter(key));
		engine.processBlock(in, 0, out, 0);
	}
}
