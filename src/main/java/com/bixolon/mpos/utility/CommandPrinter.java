/*
 * Holds, as static constants, the byte sequences and text command words a host sends to receipt
 * printers, label printers and customer pole displays, plus the masks and values for reading their
 * status replies. Nothing here sends or parses data. Many arrays, such as CHARACTER_SIZE or the GS
 * ( k prefixes, end before their parameter bytes, so a command is only complete once those bytes
 * are appended. The same byte can mean different things to a printer and to a display, so the
 * block a constant sits in tells which device it is for.
 */
package com.bixolon.mpos.utility;

/**
 * All members are static, so no instance is ever needed. Marking an array final fixes only the
 * reference: its elements can still be overwritten, and such a write would change that command for
 * every user of the class, so copy an array with clone() before changing or extending it in place.
 */
public class CommandPrinter {

	// ASCII control characters used to build the command sequences
	private static final byte BS = 0x08;
	/**
	 * TAB doubles as the display's MOVE_CURSOR_RIGHT, just as BS, LF, VT, FF, CR and CAN act as
	 * single-byte display commands in the last block.
	 */
	private static final byte TAB = 0x09;
	private static final byte LF = 0x0A;
	private static final byte VT = 0x0B;
	private static final byte FF = 0x0C;
	private static final byte CR = 0x0D;
	/**
	 * DLE opens the DLE EOT real-time status requests, the DLE DC4 drawer pulses and the DLE GS
	 * buffer commands below.
	 */
	private static final byte DLE = 0x10;
	private static final byte DC4 = 0x14;
	/**
	 * EOT is listed out of numeric order; placed after DLE, the byte that follows it chooses which
	 * status the printer returns.
	 */
	private static final byte EOT = 0x04;
	private static final byte CAN = 0x18;
	private static final byte ESC = 0x1B;
	private static final byte FS = 0x1C;
	private static final byte GS = 0x1D;
	/**
	 * US starts most pole display commands; QR_CODE_VERSION writes the same value as the literal
	 * 0x1F instead of using this field.
	 */
	private static final byte US = 0x1F;

	/**
	 * The same single byte moves a pole display cursor down, as MOVE_CURSOR_DOWN.
	 */
	public static final byte[] LINE_FEED = { LF };

	/**
	 * Complete as it stands: the trailing 0x20 is the parameter of the 'A' form of GS V, so
	 * nothing is appended.
	 */
	public static final byte[] PARTIAL_CUT = { GS, 'V', 'A', (byte) 0x20 };

	public static final byte[] PARTIAL_CUT_NO_FEED = { ESC, 'i' };

	/**
	 * A shorter GS V form than PARTIAL_CUT: one mode byte, 0x01, follows 'V' and there is no
	 * further parameter.
	 */
	public static final byte[] SELECT_CUT_MODE_CUT_PAPER_EXECUTE_PARTIAL_CUT = { GS, 'V', 0x01 };

	/**
	 * The final 0 is the mode byte, but the header is not a full command: a raster image in
	 * ESC/POS still needs width and height bytes and then the image data.
	 */
	public static final byte[] RASTER_BIT_IMAGE_NORMAL = { GS, 'v', '0', 0 };

	/**
	 * ESC p takes a connector pin (0x00) and two pulse timing bytes. Both timing bytes are 0xFF
	 * and must be cast, because Java bytes are signed and stop at 127, so each is stored as -1 and
	 * still sent as 0xFF.
	 */
	public static final byte[] CASH_DRAWER_OPEN = { ESC, 'p', 0x00, (byte) 0xFF, (byte) 0xFF };

	/*-----------------------------
	 * 			[Status Commands]
	 *----------------------------*/

	public static final byte[] REAL_TIME_OFF_LINE_STATUS = { DLE, EOT, 0x02 };
	/**
	 * These are single-bit masks for the one reply byte of REAL_TIME_OFF_LINE_STATUS. A condition
	 * holds when (reply & mask) != 0, and several can hold at once: a reply of 0x24 carries both
	 * COVER_OPEN and PRINTING_STOPPED.
	 */
	public static final byte COVER_OPEN = 0x04;
	public static final byte PAPER_FED = 0x08;
	public static final byte PRINTING_STOPPED = 0x20;
	public static final byte ERROR_OCCURRED = 0x40;

	public static final byte[] REAL_TIME_PAPER_ROLL_SENSOR_STATUS = { DLE, EOT, 0x04 };
	/**
	 * Each of these masks spans two bits, 0x04 | 0x08 and 0x20 | 0x40. So (reply & 0x0C) == 0x0C
	 * is true only when both bits are set, while (reply & 0x0C) != 0 is true when either one is.
	 */
	public static final byte PAPER_NEAR_END = 0x0C;
	public static final byte PAPER_NOT_PRESENT = 0x60;

	public static final byte[] REAL_TIME_TPH_POWER_STATUS = { DLE, EOT, 0x05 };
	/**
	 * TPH_OVER_HEATING has the same value, 0x04, as COVER_OPEN, so a mask only means something
	 * against the reply to its own request.
	 */
	public static final byte TPH_OVER_HEATING = 0x04;
	public static final byte SMPS_MODE = 0x40;
	public static final byte LOW_VOLTAGE = 0x20;

	/**
	 * Continues the DLE EOT series with 0x06; no mask constants are defined for this reply.
	 */
	public static final byte[] REAL_TIME_RECEIVE_BUFFER_DATA_SIZE = { DLE, EOT, 0x06 };

	public static final byte[] BATTERY_STATUS = { GS, 'I', 'b' };
	/**
	 * These are whole reply values, not bits, running from 0x30 to 0x33, so compare them with ==.
	 * A masking test would mislead: 0x33 & 0x31 is 0x31, which is nonzero.
	 */
	public static final byte BATTERY_STATUS_FULL = 0x30;
	public static final byte BATTERY_STATUS_HIGH = 0x31;
	public static final byte BATTERY_STATUS_MID = 0x32;
	public static final byte BATTERY_STATUS_LOW = 0x33;

	/**
	 * GS a n turns automatic status back on with n = 1 and off with n = 0; while it is on, the
	 * printer sends status bytes without being asked.
	 */
	public static final byte[] ENABLE_ASB = { GS, 'a', 0x01 };
	public static final byte[] DISABLE_ASB = { GS, 'a', 0x00 };
	public static final byte AUTOMATIC_STATUS_BACK_1ST_DRAWER_PIN3_HIGH = 0x04;

	/**
	 * The first-byte values are whole patterns rather than single bits: 0x21 is 0x20 plus bit 0,
	 * and 0x3C and 0x5C both contain the drawer bit 0x04. An & test and an == test can therefore
	 * answer differently for the same byte.
	 */
	public static final byte AUTOMATIC_STATUS_BACK_1ST_BYTE_OFFLINE = 0x20;
	public static final byte AUTOMATIC_STATUS_BACK_1ST_BYTE_OFFLINE_LOW_BAT = 0x21;
	public static final byte AUTOMATIC_STATUS_BACK_1ST_BYTE_COVER_OPEN = 0x3C;
	public static final byte AUTOMATIC_STATUS_BACK_1ST_BYTE_FED_BY_FEED_BUTTON = 0x5C;

	/**
	 * NORMAL and LOW are 0 and 1, the two states of bit 0, while 4, 8, 32 and 64 are separate bits
	 * that can be set together.
	 */
	public static final byte AUTOMATIC_STATUS_BACK_2ND_BATTERY_STATUS_NORMAL = 0;
	public static final byte AUTOMATIC_STATUS_BACK_2ND_BATTERY_STATUS_LOW = 1;
	public static final byte AUTOMATIC_STATUS_BACK_2ND_MECHANICAL_ERROR = 4;
	public static final byte AUTOMATIC_STATUS_BACK_2ND_AUTO_CUTTER_ERROR = 8;
	public static final byte AUTOMATIC_STATUS_BACK_2ND_UNRECOVERABLE_ERROR = 32;
	public static final byte AUTOMATIC_STATUS_BACK_2ND_RECOVERABLE_ERROR = 64;
	/**
	 * The third-byte values are bit groups: 0x03 covers bits 0 and 1, and 28 (0x1C) covers bits 2
	 * to 4.
	 */
	public static final byte AUTOMATIC_STATUS_BACK_3RD_BYTE_PAPER_NEAR_END = 0x03;
	public static final byte AUTOMATIC_STATUS_BACK_3RD_BYTE_PAPER_NOT_PRESENT = 28;
	public static final byte AUTOMATIC_STATUS_BACK_4TH_BYTE = 0x0F;

	/**
	 * Holds one byte per status-back position. The first, 0x14, is bit 0x10 plus the drawer bit
	 * 0x04, the middle two are clear, and the last equals AUTOMATIC_STATUS_BACK_4TH_BYTE.
	 */
	public static final byte[] AUTOMATIC_STATUS_BACK_INITIAL_VALUE = { 0x14, 0x00, 0x00, 0x0F };

	/*-----------------------------
	 * 		[Character Commands]
	 *----------------------------*/

	public static final byte[] ALIGNMENT_LEFT = { ESC, 'a', 0 };
	public static final byte[] ALIGNMENT_CENTER = { ESC, 'a', 1 };
	public static final byte[] ALIGNMENT_RIGHT = { ESC, 'a', 2 };
	/**
	 * The underline selectors send the characters '0', '1' and '2', which are the bytes 0x30 to
	 * 0x32, not the raw 0 to 2 used by ESC a and ESC E.
	 */
	public static final byte[] UNDERLINE_OFF = { ESC, '-', '0' };
	public static final byte[] UNDERLINE_1DOT_THICK = { ESC, '-', '1' };
	public static final byte[] UNDERLINE_2DOT_THICK = { ESC, '-', '2' };
	public static final byte[] EMPHASIZED_OFF = { ESC, 'E', 0 };
	public static final byte[] EMPHASIZED_ON = { ESC, 'E', 1 };
	public static final byte[] REVERSE_OFF = { GS, 'B', 0 };
	public static final byte[] REVERSE_ON = { GS, 'B', 1 };
	/**
	 * The three font commands share BS 'M' 0 and differ only in their last byte, 'A', 'B' or 'C'.
	 */
	public static final byte[] DEVICE_FONT_A = { BS, 'M', 0, 'A' };
	public static final byte[] DEVICE_FONT_B = { BS, 'M', 0, 'B' };
	public static final byte[] DEVICE_FONT_C = { BS, 'M', 0, 'C' };
	public static final byte[] DOUBLE_STRIKE_MODE_OFF = { ESC, 'G', 0x00 };
	public static final byte[] DOUBLE_STRIKE_MODE_ON = { ESC, 'G', 0x01 };
	/**
	 * This is a two-byte prefix. Appending a CP_ value gives the prebuilt
	 * SELECT_CHARACTER_CODE_TABLE_ bytes: CHARACTER_CODE_PAGE plus CP_1252_LATIN1 (16) yields ESC
	 * t 0x10, the same as SELECT_CHARACTER_CODE_TABLE_1252_LATIN1.
	 */
	public static final byte[] CHARACTER_CODE_PAGE = { ESC, 't' };

	/**
	 * The CP_ numbers are written in decimal and the SELECT arrays give the same numbers in hex,
	 * for example 16 is 0x10, 33 is 0x21 and 47 is 0x2F. The values 20, 32 and 43 to 46 have no
	 * constant.
	 */
	public static final byte CP_437_USA = 0x00;
	public static final byte CP_KATAKANA = 0x01;
	public static final byte CP_850_MULTILINGUAL = 0x02;
	public static final byte CP_860_PORTUGUESE = 0x03;
	public static final byte CP_863_CANADIAN_FRENCH = 0x04;
	public static final byte CP_865_NORDIC = 0x05;
	public static final byte CP_1252_LATIN1 = 16; // WPC1252
	public static final byte CP_866_CYRILLIC2 = 17;
	public static final byte CP_852_LATIN2 = 18;
	public static final byte CP_858_EURO = 19;
	public static final byte CP_862_HEBREW_DOS_CODE = 21;
	public static final byte CP_864_ARABIC = 22;
	public static final byte CP_THAI42 = 23;
	public static final byte CP_1253_GREEK = 24; // WPC1253
	public static final byte CP_1254_TURKISH = 25; // WPC1254
	public static final byte CP_1257_BALTIC = 26; // WPC1257
	public static final byte CP_FARSI = 27;
	public static final byte CP_1251_CYRILLIC = 28; // WPC1251
	public static final byte CP_737_GREEK = 29;
	public static final byte CP_775_BALTIC = 30;
	public static final byte CP_THAI14 = 31;
	public static final byte CP_1255_HEBREW_NEW_CODE = 33; // WPC1255/ISO
															// 8859-8-2
	public static final byte CP_THAI11 = 34;
	public static final byte CP_THAI18 = 35;
	public static final byte CP_855_CYRILLIC = 36;
	public static final byte CP_857_TURKISH = 37;
	public static final byte CP_928_GREEK = 38;
	public static final byte CP_THAI16 = 39;
	public static final byte CP_1256_ARABIC = 40; // WPC1256
	public static final byte CP_1258_VIETNAM = 41; // WPC1258
	public static final byte CP_KHMER_CAMBODIA = 42;
	public static final byte CP_1250_CZECH = 47; // WPC1250
	/**
	 * Both values exceed 127, so they are cast and hold -1 and -2 as Java bytes; code that reads
	 * them as ints must mask with 0xFF to get 255 and 254.
	 */
	public static final byte USER_CODE_PAGE = (byte) 0xFF;
	public static final byte CP_TCVN3 = (byte) 0xFE;

	public static final byte[] SELECT_CHARACTER_CODE_TABLE_USA = { ESC, 't', 0x00 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_KATAKANA = { ESC, 't', 0x01 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_850_MULTILINGUAL = { ESC, 't', 0x02 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_860_PORTUGUESE = { ESC, 't', 0x03 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_863_CANADIAN_FRENCH = { ESC, 't', 0x04 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_865_NORDIC = { ESC, 't', 0x05 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1252_LATIN1 = { ESC, 't', 0x10 }; // WPC1252
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_866_CYRILLIC2 = { ESC, 't', 0x11 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_852_LATIN2 = { ESC, 't', 0x12 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_858_EURO = { ESC, 't', 0x13 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_862_HEBREW_DOS_CODE = { ESC, 't', 0x15 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_864_ARABIC = { ESC, 't', 0x16 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_THAI42 = { ESC, 't', 0x17 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1253_GREEK = { ESC, 't', 0x18 }; // WPC1253
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1254_TURKISH = { ESC, 't', 0x19 }; // WPC1254
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1257_BALTIC = { ESC, 't', 0x1A }; // WPC1257
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_FARSI = { ESC, 't', 0x1B };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1251_CYRILLIC = { ESC, 't', 0x1C }; // WPC1251
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_737_GREEK = { ESC, 't', 0x1D };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_775_BALTIC = { ESC, 't', 0x1E };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_THAI14 = { ESC, 't', 0x1F };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1255_HEBREW_NEW_CODE = { ESC, 't', 0x21 }; // WPC1255/ISO
																										// 8859-8-2
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_THAI11 = { ESC, 't', 0x22 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_THAI18 = { ESC, 't', 0x23 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_855_CYRILLIC = { ESC, 't', 0x24 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_857_TURKISH = { ESC, 't', 0x25 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_928_GREEK = { ESC, 't', 0x26 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_THAI16 = { ESC, 't', 0x27 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1256_ARABIC = { ESC, 't', 0x28 }; // WPC1256
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1258_VIETNAM = { ESC, 't', 0x29 }; // WPC1258
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_KHMER_CAMBODIA = { ESC, 't', 0x2A };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_1250_CZECH = { ESC, 't', 0x2F }; // WPC1250
	/**
	 * The two TCVN-3 tables use 0x30 and 0x31, not the 0xFE of CP_TCVN3, so CHARACTER_CODE_PAGE
	 * plus CP_TCVN3 does not give either of these arrays.
	 */
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_TCVN_3_VIETNAMESE1 = { ESC, 't', 0x30 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_TCVN_3_VIETNAMESE2 = { ESC, 't', 0x31 };
	public static final byte[] SELECT_CHARACTER_CODE_TABLE_USER_CODE_PAGE = { ESC, 't', (byte) 0xFF };

	/**
	 * GS ! takes one size byte. The HORIZONTAL_ values fill the high nibble and the VERTICCAL_
	 * values the low nibble, each storing a multiplier n as n - 1, so one of each can be ORed:
	 * HORIZONTAL_2TIMES | VERTICCAL_3TIMES = 0x10 | 0x02 = 0x12.
	 */
	public static final byte[] CHARACTER_SIZE = { GS, '!' };
	public static final byte HORIZONTAL_1TIME = 0x00;
	public static final byte HORIZONTAL_2TIMES = 0x10;
	public static final byte HORIZONTAL_3TIMES = 0x20;
	public static final byte HORIZONTAL_4TIMES = 0x30;
	public static final byte HORIZONTAL_5TIMES = 0x40;
	public static final byte HORIZONTAL_6TIMES = 0x50;
	public static final byte HORIZONTAL_7TIMES = 0x60;
	public static final byte HORIZONTAL_8TIMES = 0x70;

	/**
	 * With both 1TIME values at 0, a size byte of 0x00 means normal size in both directions.
	 */
	public static final byte VERTICCAL_1TIME = 0x00;
	public static final byte VERTICCAL_2TIMES = 0x01;
	public static final byte VERTICCAL_3TIMES = 0x02;
	public static final byte VERTICCAL_4TIMES = 0x03;
	public static final byte VERTICCAL_5TIMES = 0x04;
	public static final byte VERTICCAL_6TIMES = 0x05;
	public static final byte VERTICCAL_7TIMES = 0x06;
	public static final byte VERTICCAL_8TIMES = 0x07;

	/**
	 * GS h and GS w each take one parameter byte after them, for bar height and module width.
	 */
	public static final byte[] BAR_CODE_HEIGHT = { GS, 'h' };
	public static final byte[] BAR_CODE_WIDTH = { GS, 'w' };
	/**
	 * GS k with a letter from 'A' to 'I' selects the form in which the next byte is the data
	 * length and the data follows. EAN13 with 12 digits, for example, appends 12 and then the 12
	 * digit bytes.
	 */
	public static final byte[] BAR_CODE_UPC_A = { GS, 'k', 'A' };
	public static final byte[] BAR_CODE_UPC_E = { GS, 'k', 'B' };
	public static final byte[] BAR_CODE_EAN13 = { GS, 'k', 'C' };
	public static final byte[] BAR_CODE_EAN8 = { GS, 'k', 'D' };
	public static final byte[] BAR_CODE_CODE39 = { GS, 'k', 'E' };
	public static final byte[] BAR_CODE_ITF = { GS, 'k', 'F' };
	public static final byte[] BAR_CODE_CODABAR = { GS, 'k', 'G' };
	public static final byte[] BAR_CODE_CODE93 = { GS, 'k', 'H' };
	public static final byte[] BAR_CODE_CODE128 = { GS, 'k', 'I' };

	public static final byte[] HRI_CHARACTERS_NOT_PRINTED = { GS, 'H', 0 };
	public static final byte[] HRI_CHARACTERS_ABOVE_BAR_CODE = { GS, 'H', 1 };
	public static final byte[] HRI_CHARACTERS_BELOW_BAR_CODE = { GS, 'H', 2 };
	public static final byte[] HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE = { GS, 'H', 3 };

	/**
	 * GS ( k carries a low/high count after 'k'. Here 3, 0 counts 0x30, 0x41 and one value byte
	 * still to be appended, so the finished command is eight bytes.
	 */
	public static final byte[] PDF417_COLUMN_NUMBER = { GS, '(', 'k', 3, (byte) 0, 0x30, 0x41 };
	public static final byte[] PDF417_ROW_NUMBER = { GS, '(', 'k', 3, (byte) 0, 0x30, 0x42 };
	public static final byte[] PDF417_WIDTH = { GS, '(', 'k', 3, (byte) 0, 0x30, 0x43 };
	public static final byte[] PDF417_HEIGHT = { GS, '(', 'k', 3, (byte) 0, 0x30, 0x44 };
	/**
	 * The count of 3 is already met by 0x30, 0x45, 0x30, so this array is complete.
	 */
	public static final byte[] PDF417_ERROR_LEVEL = { GS, '(', 'k', 3, (byte) 0, 0x30, 0x45, 0x30 };
	/**
	 * Store has no fixed count: append pL and pH for the data length + 3, then
	 * PDF417_STORE_PARAMETER, then the data. For 10 data bytes that is 13 sent as 13, 0; for 300
	 * data bytes it is 303 sent as 47, 1.
	 */
	public static final byte[] PDF417_STORE = { GS, '(', 'k' };
	public static final byte[] PDF417_STORE_PARAMETER = { 0x30, 0x50, 0x30 };
	public static final byte[] PDF417_PRINT = { GS, '(', 'k', 3, (byte) 0, 0x30, 0x51, 0x30 };

	/**
	 * The model commands use a count of 4: 0x31, 0x41, the model byte and a trailing 0x00, all
	 * present already.
	 */
	public static final byte[] QR_CODE_MODEL1 = { GS, '(', 'k', 4, (byte) 0, 0x31, 0x41, 0x31, 0x00 };
	public static final byte[] QR_CODE_MODEL2 = { GS, '(', 'k', 4, (byte) 0, 0x31, 0x41, 0x32, 0x00 };
	/**
	 * Size and error-correction level each count 3 but hold only 0x31 and the fn byte, so one
	 * value byte must be appended.
	 */
	public static final byte[] QR_CODE_SIZE = { GS, '(', 'k', 3, (byte) 0, 0x31, 0x43 };
	public static final byte[] QR_CODE_ERROR_CORRECTION_LEVEL = { GS, '(', 'k', 3, (byte) 0, 0x31, 0x45 };
	/**
	 * Stored the same way as PDF417, with its own three-byte parameter in place of
	 * PDF417_STORE_PARAMETER.
	 */
	public static final byte[] QR_CODE_STORE = { GS, '(', 'k' };
	public static final byte[] QR_CODE_STORE_PARAMETER = { 0x31, 0x50, 0x30 };
	public static final byte[] QR_CODE_PRINT = { GS, '(', 'k', 3, (byte) 0, 0x31, 0x51, 0x30 };

	/**
	 * This one is outside the GS ( k family; it starts with two 0x1F bytes, the value of US.
	 */
	public static final byte[] QR_CODE_VERSION = { 0x1F, 0x1F, 'b' };

	/**
	 * All three are complete: the count of 3 covers 0x32, 0x41 and the mode byte, which is the
	 * only byte that differs.
	 */
	public static final byte[] MAXI_CODE_MODE2 = { GS, '(', 'k', 3, (byte) 0, 0x32, 0x41, 0x32 };
	public static final byte[] MAXI_CODE_MODE3 = { GS, '(', 'k', 3, (byte) 0, 0x32, 0x41, 0x33 };
	public static final byte[] MAXI_CODE_MODE4 = { GS, '(', 'k', 3, (byte) 0, 0x32, 0x41, 0x34 };
	public static final byte[] MAXI_CODE_STORE = { GS, '(', 'k' };
	public static final byte[] MAXI_CODE_STORE_PARAMETER = { 0x32, 0x50, 0x30 };
	public static final byte[] MAXI_CODE_PRINT = { GS, '(', 'k', 3, (byte) 0, 0x32, 0x51, 0x30 };

	/**
	 * DataMatrix uses 0x33 after the count, with the same fn bytes 0x43, 0x50 and 0x51 as the
	 * other symbols.
	 */
	public static final byte[] DATA_MATRIX_SIZE = { GS, '(', 'k', 3, (byte) 0, 0x33, 0x43 };
	public static final byte[] DATA_MATRIX_STORE = { GS, '(', 'k' };
	public static final byte[] DATA_MATRIX_STORE_PARAMETER = { 0x33, 0x50, 0x30 };
	public static final byte[] DATA_MATRIX_PRINT = { GS, '(', 'k', 3, (byte) 0, 0x33, 0x51, 0x30 };

	/**
	 * These repeat the DataMatrix layout with 0x3D in place of 0x33; the fn bytes stay the same.
	 */
	public static final byte[] DATA_MATRIX_POS_SIZE = { GS, '(', 'k', 3, (byte) 0, 0x3D, 0x43 };
	public static final byte[] DATA_MATRIX_STORE_POS_PARAMETER = { 0x3D, 0x50, 0x30 };
	public static final byte[] DATA_MATRIX_POS_PRINT = { GS, '(', 'k', 3, (byte) 0, 0x3D, 0x51, 0x30 };

	/*-----------------------------
	 * 		[Initialize Commands]
	 *----------------------------*/

	public static final byte[] INITIALIZATION = { ESC, '@' };

	/*-----------------------------
	 * 		[NV Graphics Commands]
	 *----------------------------*/

	public static final byte[] NV_IMAGE_KEY_CODE_LIST = { GS, '(', 'L', 4, (byte) 0, 0x30, 0x40, 0x4B, 0x43 };
	/**
	 * Replies to NV_IMAGE_KEY_CODE_LIST are compared with 0x06, the same value as
	 * AEVI_SPECIAL_DATA_RECEVING.
	 */
	public static final byte NV_IMAGE_KEY_CODE_LIST_ACK = 0x06;

	/**
	 * GS ( L uses the same low/high count as GS ( k; 5, 0 covers exactly the five bytes after it,
	 * so the command is complete.
	 */
	public static final byte[] NV_IMAGE_ALL_REMOVAL = { GS, '(', 'L', 5, (byte) 0, 0x30, 0x41, 0x43, 0x4C, 0x52 };
	/**
	 * The count of 4 covers 0x30, 0x42 and two more bytes the caller appends, giving a nine-byte
	 * command.
	 */
	public static final byte[] NV_IMAGE_REMOVAL = { GS, '(', 'L', 4, (byte) 0, 0x30, 0x42 };
	/**
	 * The count of 6 covers 0x30, 0x45, two caller-supplied bytes and the two footer bytes.
	 * NV_IMAGE_PRINT_FOOTER goes last, and the total is eleven bytes.
	 */
	public static final byte[] NV_IMAGE_PRINT = { GS, '(', 'L', 6, (byte) 0, 0x30, 0x45 };
	public static final byte[] NV_IMAGE_PRINT_FOOTER = { 0x01, 0x01 };

	/**
	 * A definition starts with this prefix and its count, followed by NV_IMAGE_DEFINITION_FUNCTION
	 * and further fields, among them the colour count and colour bytes below. The count must cover
	 * every byte after itself.
	 */
	public static final byte[] NV_IMAGE_DEFINITION = { GS, '(', 'L' };
	public static final byte[] NV_IMAGE_DEFINITION_FUNCTION = { 0x30, 0x43, 0x30 };
	public static final byte[] NV_IMAGE_DEFINITION_COLORS_NUMBER = { 0x01 };
	public static final byte[] NV_IMAGE_DEFINITION_COLOR1 = { 0x31 };

	/*-----------------------------
	 * 	 [Read Master Key Request]
	 *----------------------------*/
	public static final byte[] READ_MASTER_KEY_REQUEST = { 'A', 'T', '+', 'M', 'K', 'E', 'Y', '?', 0x0d };

	/*-----------------------------
	 * 	 [Read Running Key Request]
	 *----------------------------*/
	public static final byte[] READ_RUNNING_KEY_REQUEST = { 'A', 'T', '+', 'R', 'K', 'E', 'Y', '?', 0x0D };

	/*-----------------------------
	 * 	 [Read Printer ID Request]
	 *----------------------------*/
	public static final byte[] PRINTER_ID_FIRMWARE_VERSION = { GS, 'I', 'A' };
	public static final byte[] PRINTER_ID_PRINTER_MODEL = { GS, 'I', 'C' };
	public static final byte[] PRINTER_ID_MANUFACTURER = { GS, 'I', 'B' };
	public static final byte[] PRINTER_ID_CODE_PAGE = { GS, 'I', 'E' };

	/*-----------------------------
	 * 		[Layout Commands]
	 *----------------------------*/

	public static final byte[] PAGE_MODE = { ESC, 'L' };

	/**
	 * ESC L enters page mode and ESC S returns to standard mode. In ESC/POS, the print direction,
	 * print area and vertical position commands take effect in page mode.
	 */
	public static final byte[] STANDARD_MODE = { ESC, 'S' };

	/**
	 * ESC T n with n from 0 to 3 sets the page-mode print direction.
	 */
	public static final byte[] PRINT_DIRECION_LEFT_TO_RIGHT = { ESC, 'T', 0 };
	public static final byte[] PRINT_DIRECION_BOTTOM_TO_TOP = { ESC, 'T', 1 };
	public static final byte[] PRINT_DIRECION_RIGHT_TO_LEFT = { ESC, 'T', 2 };
	public static final byte[] PRINT_DIRECION_TOP_TO_BOTTOM = { ESC, 'T', 3 };

	/**
	 * ESC W needs eight bytes after it: x, y, width and height, each sent low byte first. A width
	 * of 384 is sent as 128, 1.
	 */
	public static final byte[] PRINT_AREA = { ESC, 'W' };

	/**
	 * ESC $ takes a two-byte position, low byte first; 300 is sent as 44, 1.
	 */
	public static final byte[] ABSOLUTE_POSITION = { ESC, '$' };

	/**
	 * GS $ uses the same low/high scheme for the vertical position in page mode.
	 */
	public static final byte[] ABSOLUTE_VERTICAL_POSITION = { GS, '$' };

	/**
	 * In page mode, FF prints the page and returns to standard mode; the same byte clears a pole
	 * display as CLEAR_DISPLAY.
	 */
	public static final byte[] FORM_FEED = { FF };

	/**
	 * These drawing commands are FS followed by fixed letters; no parameters are included in the
	 * array.
	 */
	public static final byte[] PRINT_LINE = { FS, 'D', 'L', 'I', 'N', 'E' };

	public static final byte[] PRINT_BOX = { FS, 'D', 'B', 'O', 'X' };

	/**
	 * DLE DC4 1 m t, where m is 0 for pin 2 or 1 for pin 5 and t is 3; the two arrays differ only
	 * in the m byte.
	 */
	public static final byte[] DRAWER_CONNECTOR_PIN2 = { DLE, DC4, 1, 0, 3 };

	public static final byte[] DRAWER_CONNECTOR_PIN5 = { DLE, DC4, 1, 1, 3 };

	/*-----------------------------
	 * 	[Device Connection Commands]
	 *----------------------------*/

	public static final byte[] PRINTER_BYPASS_ON = { ESC, FS, 1, CR };

	/**
	 * The off value (byte) -128 has the bit pattern 0x80, where bypass on uses 1; both end with
	 * CR.
	 */
	public static final byte[] PRINTER_BYPASS_OFF = { ESC, FS, (byte) -128, CR };

	/*-------------------------------
	 * 	[Special Printing Mode Commands]
	 *------------------------------*/

	public static final byte[] AEVI_SPECIAL_DATA_TRANSFER = { 0x05 };

	public static final byte[] AEVI_SPECIAL_DATA_RECEVING = { 0x06 };

	/*-------------------------------
	 * 	Supportable Printer Definitions
	 *------------------------------*/
	public static final String DELIMITER = ",";
	public static final String SPACE = " ";
	/**
	 * new String(byte[]) decodes with the platform default charset. CR and LF are 0x0D and 0x0A in
	 * any ASCII-compatible charset, so these become "\r\n" and "\r" there.
	 */
	public static final String TERMINATER = new String(new byte[] { CR, LF });
	public static final String PRINT_TERMINATER = new String(new byte[] { CR });
	/**
	 * The string commands below reuse letters across fields: "P" is both PRINT and
	 * TWO_D_BARCODE_PDF417, and DRAW_SPECIAL_BARCODE has the same "B3" as DRAW_3D_BARCODE. A
	 * letter is only distinct within its own field.
	 */
	public static final String SINGLE_QUOTATION = "'";

	/*-----------------------------
	 * printer control commands
	 *---------------------------*/
	// printer initialize
	public static final String INITIALIZE_PRINTER = "@";
	// printer information
	public static final String PRINT_INFORMATION = "PI";
	// auto cutter setting
	public static final String AUTO_CUTTER_ENABLE = "CUTy";
	// auto cutter setting
	public static final String AUTO_CUTTER_DISABLE = "CUTn";
	// check the print status report
	public static final String CHECK_PRINT_STATUS_REPORT_2BYTES = "^cp";
	/**
	 * The two status report requests differ only in their last letter; the STATUS_ masks that
	 * follow are grouped by reply byte.
	 */
	public static final String CHECK_PRINT_STATUS_REPORT_1BYTES = "^cu";

	/**
	 * Each mask is a single bit, from bit 7 downward. As an int 1 << 7 is 128, but the byte cast
	 * makes it -128, so test it as (b & mask) != 0 rather than comparing an unmasked int reply
	 * with it. Bits 0 and 1 have no constant.
	 */
	public static final byte STATUS_1ST_BYTE_PAPER_EMPTY = (byte) (1 << 7);
	public static final byte STATUS_1ST_BYTE_COVER_OPEN = (byte) (1 << 6);
	public static final byte STATUS_1ST_BYTE_CUTTER_JAMMED = (byte) (1 << 5);
	public static final byte STATUS_1ST_BYTE_TPH_OVERHEAT = (byte) (1 << 4);
	public static final byte STATUS_1ST_BYTE_AUTO_SENSING_FAILURE = (byte) (1 << 3);
	public static final byte STATUS_1ST_BYTE_RIBBON_END_ERROR = (byte) (1 << 2);

	/**
	 * The second-byte masks reuse bits 7 to 5 with different meanings, so apply them only to the
	 * second reply byte; 1 << 7 is again -128 here.
	 */
	public static final byte STATUS_2ND_BYTE_BUILDING_IN_IMAGE_BUFFER = (byte) (1 << 7);
	public static final byte STATUS_2ND_BYTE_PRINTING_IN_IMAGE_BUFFER = (byte) (1 << 6);
	public static final byte STATUS_2ND_BYTE_PAUSED_IN_PEELER_UNIT = (byte) (1 << 5);

	// model name
	public static final String SEND_PRINTER_INFORMATION_MODEL_NAME = "^PI0";
	// firmware version
	public static final String SEND_PRINTER_INFORMATION_FIRMWARE_VERSION = "^PI2";

	// print the buffered data as specifed times.
	public static final String PRINT = "P";
	// draw text with device font
	public static final String DRAW_TEXT = "T";
	// text mode normal
	public static final String TEXT_NORMAL = "N";
	// text mode reverse
	public static final String TEXT_REVERSE = "R";
	// text mode bold
	public static final String TEXT_BOLD = "B";
	// text mode italic
	public static final String TEXT_ITALIC = "I";
	// text alignment left
	public static final String DRAW_DEVICE_FONT_ALIGNMENT_LEFT = "F";
	// text alignment right
	public static final String DRAW_DEVICE_FONT_ALIGNMENT_RIGHT = "L";
	// right to left
	public static final String DRAW_DEVICE_FONT_ALIGNMENT_RIGHT_TO_LEFT = "R";
	// draw text with vector font
	public static final String DRAW_VECTOR_FONT_TEXT = "V";
	// text alignment left
	public static final String DRAW_VECTOR_FONT_ALIGNMENT_LEFT = "L";
	// text alignment right
	public static final String DRAW_VECTOR_FONT_ALIGNMENT_RIGHT = "R";
	// text alignment center
	public static final String DRAW_VECTOR_FONT_ALIGNMENT_CENTER = "C";
	// draw 1D barcode
	public static final String DRAW_1D_BARCODE = "B1";
	// draw 2D barcode
	public static final String DRAW_2D_BARCODE = "B2";
	// draw 3D barcode
	public static final String DRAW_3D_BARCODE = "B3";
	// 2d barcode type maxicode
	public static final String TWO_D_BARCODE_MAXICODE = "M";
	// 2d barcode type pdf417
	public static final String TWO_D_BARCODE_PDF417 = "P";
	// 2d barcode type qr code
	public static final String TWO_D_BARCODE_QR_CODE = "Q";
	// 2d barcode type data matrix
	public static final String TWO_D_BARCODE_DATA_MATRIX = "D";
	// 2d barcode type aztec
	public static final String TWO_D_BARCODE_AZTEC = "A";
	// 2d barcode type code 49
	public static final String TWO_D_BARCODE_CODE_49 = "F";
	// 2d barcode type codablock
	public static final String TWO_D_BARCODE_CODABLOCK = "C";
	// 2d barcode type micro pdf
	public static final String TWO_D_BARCODE_MICRO_PDF = "B";
	// 3d barcode type imb
	public static final String THREE_D_BARCODE_IMB = "I";
	// 3d barcode type msi
	public static final String THREE_D_BARCODE_MSI = "M";
	// 3d barcode type plessey
	public static final String THREE_D_BARCODE_PLESSEY = "P";
	// 3d barcode type tlc39
	public static final String THREE_D_BARCODE_TLC39 = "T";
	// 3d barcode type rss
	public static final String THREE_D_BARCODE_RSS = "R";
	// draw specail 1D barcode
	public static final String DRAW_SPECIAL_BARCODE = "B3";
	// draw block
	public static final String DRAW_BLOCK = "BD";
	// draw circle
	public static final String DRAW_CIRCLE = "CD";
	// get international character set
	public static final String GET_INTERNATIONAL_CHARACTER_SET = new String(
			new byte[] { 0x2A, 0x4D, 0x42, 0x52, 0x33, 0x2C, 0x33 });
	// get code page
	public static final String GET_CODEPAGE = new String(new byte[] { 0x2A, 0x4D, 0x42, 0x52, 0x31, 0x2C, 0x33 });
	// set international character set & codepage
	public static final String SET_CHARACTER_SET = "CS";
	// set printing type
	public static final String SET_PRINTING_TYPE = "ST";
	// set margin
	public static final String SET_MARGIN = "SM";
	// set back feed option
	public static final String SET_BACK_FEED_OPTION = "SF";
	// set length
	public static final String SET_LENGTH = "SL";
	// set width
	public static final String SET_WIDTH = "SW";
	// set buffer mode
	public static final String SET_BUFFER_MODE = "SB";
	// clear buffer
	public static final String CLEAR_BUFFER = "CB";
	// set speed
	public static final String SET_SPEED = "SS";
	// set density
	public static final String SET_DENSITY = "SD";
	// set orientation
	public static final String SET_ORIENTATION = "SO";
	// set offset
	public static final String SET_OFFSET = "SA";
	// set cutter position
	public static final String SET_CUTTER_POSITION = "TA";
	// set counter
	public static final String SET_COUNTER = "SC";
	// auto counter
	public static final String AUTO_COUNTER = "AC";
	// set variable
	public static final String SET_VARIABLE = "SV";
	// get variable
	public static final String GET_VARIABLE = "?";
	// print with variable
	public static final String PRINT_WITH_VARIABLE = "PV";
	// store image
	public static final String STORE_IMAGE = "IS";
	// recall image
	public static final String RECALL_IMAGE = "IR";
	// delete image
	public static final String DELETE_IMAGE = "ID";
	// send image information
	public static final String IMAGE_INFORMATION = "II";
	// draw bitmap
	public static final String DRAW_BITMAP = "LD";
	// draw compression of bitmap
	public static final String DRAW_COMPRESSION_BITMAP = "LC";
	// draw reverse compression of bitmap
	public static final String DRAW_COMPRESSION_BITMAP_R = "R";
	// send a bitmap
	public static final String SEND_BMP = "BMP";

	/*----------------------------------------------------------------------------------------------------
	 * 										Pole Display
	 *--------------------------------------------------------------------------------------------------*/

	// Cursor
	public static final byte[] MOVE_CURSOR_LEFT = { BS };
	public static final byte[] MOVE_CURSOR_RIGHT = { TAB };
	public static final byte[] MOVE_CURSOR_DOWN = { LF };
	/**
	 * The up move and the right-most move prefix LF or CR with US, which sets them apart from the
	 * plain one-byte down and left-most moves.
	 */
	public static final byte[] MOVE_CURSOR_UP = { US, LF };
	public static final byte[] CURSOR_HOME = { VT };

	// Move. Cursor
	public static final byte[] MOVE_CURSOR_TO_LEFT_MOST = { CR };
	public static final byte[] MOVE_CURSOR_TO_RIGHT_MOST = { US, CR };
	public static final byte[] MOVE_CURSOR_TO_BOTTOM = { US, 'B' };
	/**
	 * The target position bytes are appended after US $.
	 */
	public static final byte[] MOVE_CURSOR_TO_SPECIFIED_POSITION = { US, '$' };

	// Clear Character
	public static final byte[] CLEAR_DISPLAY = { FF };
	/**
	 * CAN clears the current line, whereas FF clears the whole display.
	 */
	public static final byte[] CLEAR_LINE = { CAN };

	// Initialize
	public static final byte[] INITIALIZE_DISPLAY = { ESC, '@' };
	/**
	 * ESC = n routes data to the display with 2 and stops it with 1. INITIALIZE_DISPLAY has the
	 * same ESC @ bytes as INITIALIZATION, so which device resets depends on which one receives
	 * them.
	 */
	public static final byte[] SELECT_PERIPHERAL_DEVICE_ENABLE_DISPLAY_ONLY = { ESC, '=', 2 };
	public static final byte[] SELECT_PERIPHERAL_DEVICE_DISABLE_DISPLAY = { ESC, '=', 1 };

	// User Defined Character
	public static final byte[] SELECT_USER_DEFINED_CHARACTERS = { ESC, '%', 1 };
	/**
	 * ESC % 0 cancels what ESC % 1 selects. DELETE_USER_DEFINED_CHARACTERS has no fixed third
	 * byte, so its argument is appended.
	 */
	public static final byte[] CANCEL_USER_DEFINED_CHARACTERS = { ESC, '%', 0 };
	public static final byte[] DEFINE_USER_DEFINED_CHARACTERS = { ESC, '&', 1 };
	public static final byte[] DELETE_USER_DEFINED_CHARACTERS = { ESC, '?' };
	public static final byte[] STORE_USER_DEFINED_CHARACTERS = { ESC, 's', 1 };
	public static final byte[] RESTORE_USER_DEFINED_CHARACTERS = { ESC, 'd', 1 };

	// Select. International. Code Set
	public static final byte[] SELECT_INTERNATIONAL_CODE_SET = { ESC, 'R' };

	// Select. Character. Font. Table.
	public static final byte[] SELECT_CHARACTER_FONT_TABLE = { ESC, 't' };

	// Select/Cancel. Window. Range
	public static final byte[] SELECT_CANCEL_WINDOW_RANGE = { ESC, 'W' };
	/**
	 * The flag byte appended after SELECT_CANCEL_WINDOW_RANGE is 1 to select and 0 to cancel.
	 */
	public static final byte WINDOWS_IS_SELECTED = 1;
	public static final byte WINDOWS_IS_CANCELED = 0;

	// Mode
	public static final byte[] OVERWRITE_MODE = { US, 1 };
	/**
	 * US with the raw numbers 1, 2 or 3 selects the mode; these are not the characters '1' to '3'.
	 */
	public static final byte[] VERTICAL_SCROLL_MODE = { US, 2 };
	public static final byte[] HORIZONTAL_SCROLL_MODE = { US, 3 };

	// Blink
	public static final byte[] SET_BLINK_INTERVAL = { US, 'E' };

	// Counter
	public static final byte[] SET_DISPLAY_COUNTER = { US, 'T' };
	/**
	 * The two counter commands differ only in 'T' and 'U', and neither includes a parameter.
	 */
	public static final byte[] DISPLAY_COUNTER = { US, 'U' };

	// Brightness. Adjustment
	public static final byte[] BRIGHTNESS_ADJUSTMENT = { US, 'X' };

	// Reverse. Display
	public static final byte[] TURN_REVERSED_CHARACTER_MODE_ON = { US, 'r', 1 };
	public static final byte[] TURN_REVERSED_CHARACTER_MODE_OFF = { US, 'r', 0 };

	// Self Echo Test
	public static final byte[] EXECUTE_SELF_TEST = { US, '@' };

	// Macro
	public static final byte[] START_END_MACRO_DEFINITION = { US, ':' };
	/**
	 * The same US ':' both starts and ends a macro definition, and US '^' runs or quits the
	 * defined macro.
	 */
	public static final byte[] EXECUTE_QUIT_DEFINED_MACRO = { US, '^' };

	// Display. Cursor
	public static final byte[] SET_CURSOR_ON = { US, 'C', 1 };
	public static final byte[] SET_CURSOR_OFF = { US, 'C', 0 };

	// Select. Blinking. Line
	public static final byte[] SET_UPPER_LINE_BLINKING = { US, 0x11, '1' };
	/**
	 * Blinking uses 0x11 to set and 0x12 to clear, with the characters '1' and '2' for the upper
	 * and lower line.
	 */
	public static final byte[] SET_LOWER_LINE_BLINKING = { US, 0x11, '2' };
	public static final byte[] CLEAR_UPPER_LINE_BLINKING = { US, 0x12, '1' };
	public static final byte[] CLEAR_LOWER_LINE_BLINKING = { US, 0x12, '2' };

	// Continous. Message. Display
	public static final byte[] WRITE_STRING_TO_UPPER_LINE = { ESC, 'Q', 'A' };
	/**
	 * ESC Q with 'A' or 'B' writes a line, and with 'D' or 'O' scrolls it; the message bytes
	 * follow the three-byte prefix.
	 */
	public static final byte[] WRITE_STRING_TO_LOWER_LINE = { ESC, 'Q', 'B' };
	public static final byte[] UPPER_LINE_MESSAGE_SCROLL_CONTINUOUSLY = { ESC, 'Q', 'D' };
	public static final byte[] LOWER_LINE_MESSAGE_SCROLL_CONTINUOUSLY = { ESC, 'Q', 'O' };

	// First ESC Set
	// Image Control
	public static final byte[] BCD_IMAGE_STORE = { ESC, 'I', 0 };
	/**
	 * These limits are plain ints, not command bytes. The STORE limits and the DISPLAY limits are
	 * separate constants and give different widths for the same model, so a size check must use
	 * the pair for the command being sent.
	 */
	public static final int BCD_2000_STORE_IMAGE_MAX_WIDTH = 160;
	public static final int BCD_3000_STORE_IMAGE_MAX_WIDTH = 240;
	public static final int BCD_2000_STORE_IMAGE_MAX_HEIGHT = 64;
	public static final int BCD_3000_STORE_IMAGE_MAX_HEIGHT = 32;
	public static final byte[] BCD_IMAGE_REMOVE = { ESC, 'I', 1 };
	public static final byte[] BCD_IMAGE_REMOVE_ALL = { ESC, 'I', 2 };

	public static final byte[] BCD_IMAGE_DISPLAY = { ESC, 'I', 3 };
	public static final int BCD_2000_DISPLAY_IMAGE_MAX_WIDTH_ = 240;
	public static final int BCD_3000_DISPLAY_IMAGE_MAX_WIDTH_ = 160;
	public static final int BCD_2000_DISPLAY_IMAGE_MAX_HEIGHT_ = 64;
	public static final int BCD_3000_DISPLAY_IMAGE_MAX_HEIGHT_ = 32;

	// Buffer
	public static final byte[] BUFFER_CLEAR = { DLE, GS, 0x7F, 1 };
	/**
	 * Both buffer commands share DLE GS 0x7F and differ only in the last byte: 1 clears the buffer
	 * and 2 asks for its remaining size.
	 */
	public static final byte[] REMAIN_BUFFER_SIZE = { DLE, GS, 0x7F, 2 };

}
