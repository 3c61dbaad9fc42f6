/*
 * Collects the MPOS command set as shared constant byte arrays. It holds the multi-byte headers
 * and printer-bypass sequences, plus one-byte codes for configuration, Bluetooth, serial-number,
 * custom-device, page, alarm and reboot requests. There are no methods. Get and set, or read and
 * write, variants of one setting take adjacent codes. Each array is a single shared instance, so
 * callers must treat its contents as read-only.
 */
package com.bixolon.mpos.utility;

public class Command 
{
	/** MPOS Header & Command **/
	public static final byte[] HEADER = new byte[] { 'B','X','L' };
	public static final byte[] HEADER_FW = new byte[] { 0x1B, 0x1C, 'm', 0x00, '0' };
	/**
	 * Differs from HEADER_FW only in its last byte, so choosing between the two headers changes
	 * just that byte.
	 */
	public static final byte[] HEADER_FW_BFS = new byte[] { 0x1B, 0x1C, 'm', 0x00, (byte)0xB0 };
	
	// Command for printer bypass
	public static final byte[] PRINTER_BYPASS_ON = new byte[] { 0x1B, 0x1C, (byte)0x01, 0x0D };
	/**
	 * Matches PRINTER_BYPASS_ON in every byte but the third, which is 0x01 for on and 0x80 for
	 * off.
	 */
	public static final byte[] PRINTER_BYPASS_OFF = new byte[] { 0x1B, 0x1C, (byte)0x80, 0x0D };
	
	public static final byte[] PNP_DISABLE = new byte[] { 0x00 };			// Unset the automatic check.
	public static final byte[] PNP_ENABLE = new byte[] { 0x01 };			// Set the automatic check. 

	public static final byte[] SET_SERIAL_CONFIG = new byte[] { 0x02 };
	public static final byte[] GET_SERIAL_CONFIG = new byte[] { 0x03 };
	
	public static final byte[] SET_SERIAL_CONFIG_FLOW = new byte[] { 0x0C };
	public static final byte[] GET_SERIAL_CONFIG_FLOW = new byte[] { 0x0D };
	
	public static final byte[] BLUETOOTH_CONNECTION_MODE = new byte[] { 0x10 };
	public static final byte[] BLUETOOTH_NAME = new byte[] { 0x11 };
	public static final byte[] BLUETOOTH_PIN_CODE = new byte[] { 0x12 };
	public static final byte[] BLUETOOTH_CERTIFICATION_STATUS = new byte[] { 0x13 };
	public static final byte[] BLUETOOTH_SETTING = new byte[] { 0x14 };
	public static final byte[] BLUETOOTH_DUT_MODE = new byte[] { 0x57 };
	public static final byte[] BLUETOOTH_AUTO_CONNECTION_READ = new byte[] { 0x58 };
	public static final byte[] BLUETOOTH_AUTO_CONNECTION_WRITE = new byte[] { 0x59 };
	public static final byte[] PRINT_BLUETOOTH_CONFIG = new byte[] { 0x15 };
	
	public static final byte[] PRINT_MPOS_FIRMWARE_VERTION = new byte[] { 0x16 };
	public static final byte[] PRINT_WLAN_CONFIG = new byte[] { 0x22 };
	
	public static final byte[] PRINTER_READ_USB_STATUS = new byte[] { 0x0A };
	
	public static final byte[] PRINTER_WRITE_SERIAL_NUMBER = new byte[] { 0x17 };
	public static final byte[] PRINTER_READ_SERIAL_NUMBER = new byte[] { 0x18 };
	public static final byte[] PRINTER_RESET_SERIAL_NUMBER = new byte[] { 0x19 };
	
	// Custom device management
	public static final byte[] GET_CUSTOM_DEVICE = new byte[] { 0x40 };
	/**
	 * The custom-device codes run consecutively from 0x40 to 0x45. MPosProcess gives the same
	 * operations request ids 300 to 305 and message types 34 to 39, in the same order.
	 */
	public static final byte[] ADD_CUSTOM_DEVICE = new byte[] { 0x41 };
	public static final byte[] DEL_CUSTOM_DEVICE = new byte[] { 0x42 };
	public static final byte[] RE_INIT_CUSTOM_DEVICE = new byte[] { 0x43 };
	public static final byte[] LIST_USB_ID = new byte[] { 0x44 };
	public static final byte[] FIND_DEVICE_MATCH_USB_VID_PID = new byte[] { 0x45 };
	
	public static final byte[] START_PAGE = new byte[] { 0x70 };
	public static final byte[] FINISH_PAGE = new byte[] { 0x71 };
	
	public static final byte[] READ_DEVICE_INFO = new byte[] { 0x72 };
	
	public static final byte[] WAIT_FOR_RESPONSE = new byte[] { 0x73 };
	
	public static final byte[] ALARM_DEVICE_WRITING = new byte[] { 0x7E };
	public static final byte[] ALARM_BGATE_SYSTEM = new byte[] { 0x7F };
	
	public static final byte[] MPOS_REBOOT = new byte[] { 0x60 };
	
	/** MPOS section **/
	public static final byte[] MPOS_ID_MODEL_NAME = new byte[] { 0x50 };
	/**
	 * Carries the same values, 0x50 and 0x51, as MPosProcess.MPOS_ID_MODEL_NAME and
	 * MPOS_ID_FIRMWARE_VERSION, but as one-byte arrays ready to append to a command rather than as
	 * int identifiers.
	 */
	public static final byte[] MPOS_ID_FIRMWARE_VERSION = new byte[] { 0x51 };
}
