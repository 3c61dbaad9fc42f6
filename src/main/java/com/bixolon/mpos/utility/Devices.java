package com.bixolon.mpos.utility;

/**
 * Device ids of the hub as text; element 0 is the id that controllers parse.
 */
public class Devices 
{
	public static final String[] DEVICE_10 = new String[] { "10" };			// printer
	public static final String[] DEVICE_255 = new String[] { "255" };		// hub configuration (MPosControllerDeviceConfig)
}
