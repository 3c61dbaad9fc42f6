package com.bixolon.mpos.utility;

/**
 * Commands of the customer display behind the hub, with the bytes of the same commands in
 * com.bixolon.customerdisplay.Command. Each array is one shared instance: copy before editing.
 */
public class CommandDisplay 
{
	public static final byte[] LINE_FEED = new byte[] { 0x0A };
	public static final byte[] MOVE_CURSOR_TO_LEFT_MOST = new byte[] { 0x0D };
	public static final byte[] CLEAR_DISPLAY = new byte[] { 0x0C };
	public static final byte[] WRITE_STRING_TO_UPPER_LINE = new byte[] { 0x1B, 0x51, 0x41 };
	public static final byte[] WRITE_STRING_TO_LOWER_LINE = new byte[] { 0x1B, 0x51, 0x42 };
	public static final byte[] BCD_IMAGE_STORE = new byte[] { 0x1B, 0x49, 0x00 };
	public static final byte[] BCD_IMAGE_REMOVE = new byte[] { 0x1B, 0x49, 0x01 };
	public static final byte[] BCD_IMAGE_REMOVE_ALL = new byte[] { 0x1B, 0x49, 0x02 };
	public static final byte[] BCD_IMAGE_DISPLAY = new byte[] { 0x1B, 0x49, 0x03 };
}
