package com.bixolon.mpos.utility;

import java.util.Arrays;

public class Utility 
{
	/**
	 * Two upper-case hex digits a byte, no separators: { 0x04, (byte) 0xB8 } gives "04B8".
	 */
	public static String toHexStringNoSpace(byte[] data)
	{
		StringBuilder builder = new StringBuilder(data.length * 2);
		for (byte b : data) {
			builder.append(String.format("%02X", b & 0xFF));
		}
		return builder.toString();
	}

	public static byte[] copyOfRange(byte[] original, int from, int to)
	{
		return Arrays.copyOfRange(original, from, to);
	}
}
