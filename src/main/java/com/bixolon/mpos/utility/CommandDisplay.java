package com.bixolon.mpos.utility;

/**
 * Commands of the customer display behind the hub: those of com.bixolon.customerdisplay.Command,
 * and the line feed that it lacks. Each array is one shared instance: copy before editing.
 */
public class CommandDisplay implements com.bixolon.customerdisplay.Command
{
	public static final byte[] LINE_FEED = new byte[] { 0x0A };
}
