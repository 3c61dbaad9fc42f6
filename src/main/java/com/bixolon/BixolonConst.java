/*
 * Named constants shared by the printer, label-printer, card-reader and connection code, grouped
 * by purpose: status and result codes, option values for commands, code pages, barcode and font
 * settings, payment-reader command and reply bytes, and message and process identifiers. Any class
 * that implements the interface can use the names without qualifying them; others qualify them
 * with the interface name. The groups number their values independently, so one number can mean
 * different things: 1000 is MPOS_FAIL, STATE_NONE and each of the MPOS_IC_*_OFFLINE values. A
 * value therefore has meaning only together with the group it was taken from.
 */
package com.bixolon;

/**
 * Every field here is implicitly public, static and final, and each primitive or String field
 * initialised with a constant expression is a constant variable. Java copies such values into the
 * classes that use them when those classes are built, so after changing a value, rebuild every
 * class that reads it.
 */
public interface BixolonConst {

	/**
	 * The DEBUG* and SAVE_BINARY switches are boolean constants, so code guarded by them is
	 * settled when the using class is built, not at run time.
	 */
	boolean DEBUG = false;
	boolean DEBUG_READ_DATA = false;

	boolean SAVE_BINARY = false;

	boolean RemobeModelCheck = false;

	boolean DEBUG_FIRMWARE = false;

	String SDK_VERSION = "V2.0.9P07";

	boolean BUILD_XAMARIN = true;

	String ADDRESS_PROP_NAME = "address";
	String SECURE_PROP_NAME = "secure";
	String WIFI_DIRECT_PINCODE = "pincode";
	String PORT_DELIMITER = ":";
	/**
	 * DEFAULT_PORT is an int, while PORT_DELIMITER is a one-character String.
	 */
	int DEFAULT_PORT = 9100;
	
	String BGT_100P = "BGT-100P";
	String BGT_102P = "BGT-102P";
	String SRP_Q300 = "SRP-Q300";
	String SRP_Q302 = "SRP-Q302";
	
	/****************************************/
	/*           Line width                 */
	/****************************************/
	int LINE_WIDTH_2INCH = 384;
	/**
	 * Line widths are plain counts. MPOS_IMAGE_WIDTH_MAX below refers to these same widths: 384,
	 * 512/576 and 832. The 604 and 400 entries are extra widths that the comment on
	 * MPOS_IMAGE_WIDTH_MAX does not list.
	 */
	int LINE_WIDTH_3INCH_180DPI = 512;
	int LINE_WIDTH_3INCH_203DPI = 576;
	int LINE_WIDTH_3INCH_203DPI_604DOT = 604;
	int LINE_WIDTH_4INCH = 832;
	int LINE_WIDTH_3INCH_80DPI = 400;

	/****************************************/
	/*           Return values		  		*/
	/****************************************/
	long MPOS_SUCCESS								= 0;
	/**
	 * Results are longs. MPOS_SUCCESS is 0 and MPOS_ALREADY_OPEN is 1, so a test for "not zero"
	 * also counts ALREADY_OPEN as not successful.
	 */
	long MPOS_ALREADY_OPEN							= 1;
 
	/**
	 * Every value from MPOS_FAIL (1000) to 1027 is a failure-range code. That range also includes
	 * MPOS_PAGEMODE_ALREADY_IN (1014), MPOS_TRANSACTION_ALREADY_IN (1015) and MPOS_CANCEL_CARD
	 * (1018), whose names do not contain FAIL, so a range test such as result >= MPOS_FAIL counts
	 * them too.
	 */
	long MPOS_FAIL									= 1000;
	long MPOS_FAIL_INVALID_INTERFACE				= 1001;
	long MPOS_FAIL_NO_OPEN							= 1002;
	long MPOS_FAIL_NOT_SUPPORT						= 1003;
	long MPOS_FAIL_INVALID_PARAMETER				= 1004;
	long MPOS_FAIL_NO_RESPONSE						= 1005;
	long MPOS_FAIL_NOT_CONNECT						= 1006;
	long MPOS_FAIL_NO_DEVICE						= 1007;
	long MPOS_FAIL_NO_FILE							= 1008;
	long MPOS_FAIL_BUSY								= 1009;
	long MPOS_FAIL_OPENED							= 1010;
	long MPOS_FAIL_TIMEOUT							= 1011;
	long MPOS_FAIL_NOT_SUPPORT_CODEPAGE				= 1012;
	long MPOS_FAIL_NOT_SUPPORT_ICS					= 1013;
	long MPOS_PAGEMODE_ALREADY_IN					= 1014;
	long MPOS_TRANSACTION_ALREADY_IN				= 1015;
	long MPOS_FAIL_2D_BARCODE						= 1016;
	long MPOS_FAIL_RESOPNSE_ERROR					= 1017;
	/**
	 * MPOS_FAIL_ALLOC_ERROR and MPOS_FAIL_RESOPNSE_ERROR both hold 1017. A returned 1017 matches
	 * either name, and the two cannot both appear as labels in one switch.
	 */
	long MPOS_FAIL_ALLOC_ERROR						= 1017;
	long MPOS_CANCEL_CARD							= 1018;
	long MPOS_FAIL_NO_PAIRED_DEVICE					= 1019;
	/**
	 * Shares 1019 with MPOS_FAIL_NO_PAIRED_DEVICE, so comparing a result against either name gives
	 * the same answer.
	 */
	long MPOS_FAIL_NOT_FOUND_DEVICE					= 1019;
	long MPOS_FAIL_ALREADY_PAIRED_DEVICE			= 1020;
	long MPOS_FAIL_OUT_OF_MEMORY					= 1021;
	long MPOS_FAIL_NOT_AVAILABLE_BLUETOOTH			= 1022;
	long MPOS_FAIL_CANNOT_DOWNLOAD					= 1023;
	long MPOS_FAIL_MUST_DOWNLOAD_BRIDGE				= 1024;
	long MPOS_FAIL_SELECT_BFS_FILE					= 1025;
	long MPOS_FAIL_NOT_MATCHED_FIRMWARE				= 1026;
	long MPOS_FAIL_PDF_COUNT_PAGES					= 1027;
	
	/**
	 * The value is negative, so it cannot be confused with a page count or page number of zero or
	 * more.
	 */
	long MPOS_PDF_PRINT_ALL							= -1;

	/**
	 * This is an int, unlike the long result codes above. Its value 2000 equals
	 * MPOS_PRINTER_OFFLINE, so it is only meaningful where the caller already knows a firmware
	 * download is being reported.
	 */
	int MPOS_COMPLETED_DOWNLOAD_FIRMWARE			= 2000;
	
	/****************************************/
	/*           Status values				*/
	/****************************************/

	// Byte 1
	int MPOS_STATUS_NORMAL							= 0x00; // 0x00
	/**
	 * Byte 1 status values are single bits that can be set together. For example, 0x03 means cover
	 * open and paper empty at once, so test each with (status & flag) != 0. MPOS_STATUS_NORMAL is
	 * 0 and must be tested with equality, because (status & 0) is always 0.
	 */
	int MPOS_STATUS_PRINTER_COVEROPEN				= 0x01; // 0x01
	int MPOS_STATUS_PRINTER_PAPEREMPTY				= 0x02; // 0x02
	int MPOS_STATUS_PRINTER_PAPER_NEAREND			= 0x04; // 0x04
	int MPOS_STATUS_ERROR							= 0x08; // 0x08		
	/**
	 * The offline bit is the top bit of the byte. If the status is held in a Java byte it reads as
	 * negative, so mask with 0xFF before comparing whole values.
	 */
	int MPOS_STATUS_PRINTER_OFFLINE					= 0x80; // 0x80

	/**
	 * These online, offline, paired and unpaired values start at 2000. They are event codes, not
	 * bits, and are compared by equality; they do not fit in a status byte.
	 */
	int MPOS_PRINTER_OFFLINE						= 2000;
	int MPOS_PRINTER_ONLINE							= 2001;

	int MPOS_PRINTER_PAIRED							= 2002;
	int MPOS_PRINTER_UNPAIRED						= 2003;
	
	// Byte 2
	int MPOS_PRINTER_CUTPAPER						= 0x01; // 0x01
	/**
	 * MPOS_PRINTER_FEEDCUT (0x41) contains the 0x01 bit of MPOS_PRINTER_CUTPAPER. A check (b &
	 * MPOS_PRINTER_CUTPAPER) != 0 is therefore also true for a feed-cut. To tell them apart,
	 * compare (b & 0x41) with 0x41 first.
	 */
	int MPOS_PRINTER_FEEDCUT						= 0x41; // 0x41

	// Battery status
	int MPOS_STATUS_BATT_FULL						= 0x00;
	/**
	 * Battery levels are separate bits above the low nibble, while MPOS_STATUS_BATT_FULL is 0.
	 * Full can only be recognised by equality after masking out the other bits, for example (s &
	 * 0x70) == 0.
	 */
	int MPOS_STATUS_BATT_HIGH						= 0x10;
	int MPOS_STATUS_BATT_MID						= 0x20;
	int MPOS_STATUS_BATT_LOW						= 0x40;	

	/****************************************/
	/*           Read Mode					*/
	/****************************************/	
	int MPOS_READMODE_ONCE							= 0;
	int MPOS_READMODE_ALWAYS						= 1;
	int MPOS_READMODE_NONE							= 2;

	/****************************************/
	/*           Interface types			*/
	/****************************************/
	int MPOS_INTERFACE_WIFI							= 1;
	/**
	 * The interface types are distinct powers of two (1, 2, 4, 8, 16), so several fit in one int
	 * as bits. For example, WIFI | BLUETOOTH is 5, and (5 & MPOS_INTERFACE_BLE) is 0.
	 */
	int MPOS_INTERFACE_ETHERNET						= 2;
	int MPOS_INTERFACE_BLUETOOTH					= 4;
	int MPOS_INTERFACE_BLE							= 8;
	int MPOS_INTERFACE_USB                          = 16;

	/****************************************/
	/*           Command Mode				*/
	/****************************************/
	int MPOS_COMMAND_MODE_DEFAULT					= 0;
	int MPOS_COMMAND_MODE_BYPASS					= 1;
	
	/****************************************/
	/*           Device type				*/
	/****************************************/
	int MPOS_DEVICE_CONFIG							= 0;
	int MPOS_DEVICE_LABEL_PRINTER					= 1;
	/**
	 * Device types step by ten (10, 20, ... 130), with 0 for config and 255 for config lookup. 255
	 * is the largest value an unsigned byte can hold.
	 */
	int MPOS_DEVICE_PRINTER							= 10;
	int MPOS_DEVICE_HID								= 20;
	int MPOS_DEVICE_MSR								= 30;
	int MPOS_DEVICE_SCANNER							= 40;
	int MPOS_DEVICE_RFID							= 60;
	int MPOS_DEVICE_DALLASKEY						= 70;
	int MPOS_DEVICE_NFC								= 80;
	int MPOS_DEVICE_KNOWN							= 100;
	int MPOS_DEVICE_DISPLAY							= 110;
	int MPOS_DEVICE_USB_TO_SERIAL					= 120;
	int MPOS_DEVICE_SCALE							= 130;
	int MPOS_DEVICE_CONFIG_LOOKUP					= 255;
	
	/****************************************/
	/*		     Margin Alignment			*/
	/****************************************/
	int MPOS_ALIGNMENT_LEFT							= 0;
	/**
	 * The order here is left 0, center 1, right 2. The label alignment group below uses right 1
	 * and center 2, so passing a value from one group to code expecting the other swaps center and
	 * right.
	 */
	int MPOS_ALIGNMENT_CENTER						= 1;	
	int MPOS_ALIGNMENT_RIGHT						= 2;
	
	/****************************************/
	/*			Code Pages flag				*/
	/****************************************/
	int MPOS_CODEPAGE_KOREA_KS5601					= 949;
	/**
	 * Most code-page numbers equal the number in the page's name, such as 949, 437 and 1252.
	 */
	int MPOS_CODEPAGE_JAPAN_SHIFTJIS				= 932;
	int MPOS_CODEPAGE_CHINA_BIG5					= 950;
	int MPOS_CODEPAGE_CHINA_GB2312					= 936;
	int MPOS_CODEPAGE_CHINA_GB18030					= 54936;

	int MPOS_CODEPAGE_CP437							= 437;
	/**
	 * A few pages use small numbers (1, 23, 27, 28, 31 to 51). These are all below 437, the
	 * smallest named page number, so the two kinds never collide.
	 */
	int MPOS_CODEPAGE_KATAKANA						= 1;
	int MPOS_CODEPAGE_CP850							= 850;
	int MPOS_CODEPAGE_CP860							= 860;
	int MPOS_CODEPAGE_CP863							= 863;
	int MPOS_CODEPAGE_CP865							= 865;

	int MPOS_CODEPAGE_WPC1252						= 1252;
	int MPOS_CODEPAGE_CP866							= 866;
	int MPOS_CODEPAGE_CP852							= 852;
	int MPOS_CODEPAGE_CP858							= 858;

	int MPOS_CODEPAGE_CP862							= 862;
	int MPOS_CODEPAGE_CP864							= 864;
	int MPOS_CODEPAGE_THAI42						= 23;
	int MPOS_CODEPAGE_WPC1253						= 1253;

	int MPOS_CODEPAGE_WPC1254						= 1254;
	int MPOS_CODEPAGE_WPC1257						= 1257;
	int MPOS_CODEPAGE_FARSI							= 27;
	int MPOS_CODEPAGE_FARSI_II						= 28;

	int MPOS_CODEPAGE_WPC1251						= 1251;
	int MPOS_CODEPAGE_CP737							= 737;
	int MPOS_CODEPAGE_CP775							= 775;
	int MPOS_CODEPAGE_THAI14						= 31;

	int MPOS_CODEPAGE_HEBREW_OLD					= 32;
	int MPOS_CODEPAGE_WPC1255						= 1255;
	int MPOS_CODEPAGE_THAI11						= 34;
	int MPOS_CODEPAGE_CP874							= 874;
	
	int MPOS_CODEPAGE_THAI18						= 35;
	int MPOS_CODEPAGE_CP855							= 855;
	int MPOS_CODEPAGE_CP857							= 857;
	int MPOS_CODEPAGE_CP928							= 928;
	
	int MPOS_CODEPAGE_THAI16						= 39;
	int MPOS_CODEPAGE_WPC1256						= 1256;
	int MPOS_CODEPAGE_WPC1258						= 1258;
	int MPOS_CODEPAGE_KHMER							= 42;
	
	int MPOS_CODEPAGE_WPC1250						= 1250;
	int MPOS_CODEPAGE_LATIN9						= 48;
	int MPOS_CODEPAGE_TCVN							= 49;
	int MPOS_CODEPAGE_TCVN_CAPTIAL					= 50;
	int MPOS_CODEPAGE_VISCII						= 51;

	/**
	 * These are text names for code pages, separate from the numeric flags above. Matching them is
	 * a String comparison by content, for example with equals.
	 */
	String MPOS_CODE_PAGE_437_USA_STANDARD_EUROPE 	= "PC437";
	String MPOS_CODE_PAGE_737_GREEK 				= "PC737";
	String MPOS_CODE_PAGE_775_BALTIC 				= "PC775";
	String MPOS_CODE_PAGE_850_MULTILINGUAL 			= "PC850";
	String MPOS_CODE_PAGE_852_LATIN2 				= "PC852";
	String MPOS_CODE_PAGE_855_CYRILLIC 				= "PC855";
	String MPOS_CODE_PAGE_857_TURKISH 				= "PC857";
	String MPOS_CODE_PAGE_858_EURO 					= "PC858";
	String MPOS_CODE_PAGE_860_PORTUGUESE 			= "PC860";
	String MPOS_CODE_PAGE_862_HEBREW_DOS_CODE 		= "PC862";
	String MPOS_CODE_PAGE_863_CANADIAN_FRENCH 		= "PC863";
	String MPOS_CODE_PAGE_864_ARABIC 				= "PC864";
	String MPOS_CODE_PAGE_865_NORDIC 				= "PC865";
	String MPOS_CODE_PAGE_866_CYRILLIC2 			= "PC866";
	String MPOS_CODE_PAGE_928_GREEK 				= "PC928";
	String MPOS_CODE_PAGE_1250_CZECH 				= "WPC1250";
	String MPOS_CODE_PAGE_1251_CYRILLIC 			= "WPC1251";
	String MPOS_CODE_PAGE_1252_LATIN1 				= "WPC1252";
	String MPOS_CODE_PAGE_1253_GREEK 				= "WPC1253";
	String MPOS_CODE_PAGE_1254_TURKISH 				= "WPC1254";
	String MPOS_CODE_PAGE_1255_HEBREW_NEW_CODE 		= "WPC1255";
	String MPOS_CODE_PAGE_1256_ARABIC 				= "WPC1256";
	String MPOS_CODE_PAGE_1257_BALTIC 				= "WPC1257";
	String MPOS_CODE_PAGE_1258_VIETNAM 				= "WPC1258";
	String MPOS_CODE_PAGE_FARSI 					= "FARSI";
	String MPOS_CODE_PAGE_KATAKANA 					= "KATAKANA";
	String MPOS_CODE_PAGE_KHMER_CAMBODIA 			= "KHMER";
	String MPOS_CODE_PAGE_THAI11 					= "THAI11";
	String MPOS_CODE_PAGE_THAI14 					= "THAI14";
	String MPOS_CODE_PAGE_THAI16 					= "THAI16";
	String MPOS_CODE_PAGE_THAI18 					= "THAI18";
	String MPOS_CODE_PAGE_THAI42 					= "THAI42";
	String MPOS_CODE_PAGE_KS5601 					= "KS5601";
	String MPOS_CODE_PAGE_BIG5 						= "BIG5";
	String MPOS_CODE_PAGE_GB2312 					= "GB2312";
	String MPOS_CODE_PAGE_SHIFT_JIS 				= "SHIFT-JIS";
	String MPOS_CODE_PAGE_TCVN3_1 					= "TCVN-3(1)";
	String MPOS_CODE_PAGE_TCVN3_2 					= "TCVN-3(2)";

	/****************************************/
	/*			internation char flag		*/
	/****************************************/
	int MPOS_ICS_USA								= 0;
	/**
	 * The values run 0 to 15 in the same order as the MPOS_LABEL_CONFIG_ICS_* group, so the same
	 * country has the same number in both groups.
	 */
	int MPOS_ICS_FRANCE								= 1;
	int MPOS_ICS_GERMANY							= 2;
	int MPOS_ICS_UK									= 3;
	int MPOS_ICS_DENMARK_I							= 4;
	int MPOS_ICS_SWEDEN								= 5;
	int MPOS_ICS_ITALY								= 6;
	int MPOS_ICS_SPAIN_I							= 7;
	int MPOS_ICS_NORWAY								= 8;
	int MPOS_ICS_DENMARK_II							= 9;
	int MPOS_ICS_JAPAN								= 10;
	int MPOS_ICS_SPAIN_II							= 11;
	int MPOS_ICS_LATIN_AMERICA						= 12;
	int MPOS_ICS_KOREA								= 13;
	int MPOS_ICS_SLOVENIA_CROATIA					= 14;
	int MPOS_ICS_CHINA								= 15;
	
	/****************************************/
	/*			Barcode Type flag			*/
	/****************************************/
	int MPOS_BARCODE_TEXT_NONE						= 0;
	/**
	 * Text-position values 0 to 3 lie below MPOS_BARCODE_KNOWN (100). The symbology values start
	 * at 101, so a position can never be mistaken for a symbology.
	 */
	int MPOS_BARCODE_TEXT_ABOVE						= 1;
	int MPOS_BARCODE_TEXT_BELOW						= 2;
	int MPOS_BARCODE_TEXT_ABOVE_BELOW				= 3;
	int MPOS_BARCODE_KNOWN							= 100;
	int MPOS_BARCODE_UPCA							= 101; 
	int MPOS_BARCODE_UPCE							= 102; 
	int MPOS_BARCODE_EAN8							= 103; 
	int MPOS_BARCODE_EAN13							= 104; 
	
	/**
	 * JAN8 and JAN13 are aliases with the same values as EAN8 (103) and EAN13 (104), so code
	 * cannot tell which name the caller used.
	 */
	int MPOS_BARCODE_JAN8							= 103; 
    int MPOS_BARCODE_JAN13							= 104; 
    
	/**
	 * No symbology in this group has the value 105; ITF follows EAN13 at 106.
	 */
	int MPOS_BARCODE_ITF							= 106; 
	int MPOS_BARCODE_CODABAR						= 107; 
	int MPOS_BARCODE_CODE39							= 108;
	int MPOS_BARCODE_CODE93							= 109;
	int MPOS_BARCODE_CODE128						= 110;
	
	/**
	 * The GS1 and RSS symbologies take 131 to 142. The four marked "New GS1" repeat UPC and EAN in
	 * a GS1 form under values different from 101 to 104.
	 */
	int MPOS_BARCODE_GS1_RSS14                      = 131;
	int MPOS_BARCODE_GS1_RSSEXPANDED   				= 132;
	int MPOS_BARCODE_GS1_RSS14STACKEDOMNIDIRECTIONAL= 133;
	int MPOS_BARCODE_GS1_RSS14STACKED  				= 134;
	int MPOS_BARCODE_GS1_RSS14TRUNCATED  			= 135;
	int MPOS_BARCODE_GS1_RSSLIMITED    				= 136;
	int MPOS_BARCODE_GS1_UPCA        				= 137;	// New GS1
	int MPOS_BARCODE_GS1_UPCE         				= 138;	// New GS1
	int MPOS_BARCODE_GS1_EAN13        				= 139;	// New GS1
	int MPOS_BARCODE_GS1_EAN8        				= 140;	// New GS1
	int MPOS_BARCODE_GS1_EAN128CC_AB  				= 141;	// New GS1 (BCCCM)
	int MPOS_BARCODE_GS1_EAN128CC_C   				= 142;	// New GS1
	
	/**
	 * The 200 range holds PDF417, MaxiCode, DataMatrix and QR. MaxiCode has both a plain value
	 * (202) and per-mode values (206 to 208).
	 */
	int MPOS_BARCODE_PDF417							= 201;
	int MPOS_BARCODE_MAXICODE						= 202;
	int MPOS_BARCODE_DATAMATRIX						= 203;
	int MPOS_BARCODE_QRCODE_MODEL1					= 204;
	int MPOS_BARCODE_QRCODE_MODEL2					= 205;
	int MPOS_BARCODE_MAXICODE_MODE2					= 206;
    
	int MPOS_BARCODE_MAXICODE_MODE3					= 207;
	int MPOS_BARCODE_MAXICODE_MODE4					= 208;

	/****************************************/
	/*			PDF417 Column flag			*/
	/****************************************/
	int MPOS_PDF417_COLUMN_AUTO						= 0;

	/****************************************/
	/*			PDF417 Row flag				*/
	/****************************************/
	int MPOS_PDF417_ROW_AUTO						= 0;
	
	/****************************************/
	/*			QR Code ECCLevel flag		*/
	/****************************************/
	int MPOS_QRCODE_ECC_LEVEL_L						= 48;	// 7%
	/**
	 * The four levels are consecutive (48 to 51), so level order matches numeric order here, as
	 * the percentage comments show.
	 */
	int MPOS_QRCODE_ECC_LEVEL_M						= 49;	// 15%
	int MPOS_QRCODE_ECC_LEVEL_Q						= 50;	// 25%
	int MPOS_QRCODE_ECC_LEVEL_H						= 51;	// 30%
	
  	int MPOS_EL_OUTPUT								= 1;
  	int MPOS_EL_INPUT								= 2;
  	int MPOS_EL_INPUT_DATA							= 3;

	int MPOS_ER_RETRY								= 11;
	int MPOS_ER_CLEAR								= 12;
	int MPOS_ER_CONTINUEINPUT						= 13;
	
  	int MPOS_PRINTER_PAGEMODE_OUT					= 0;
  	/**
  	 * The page-mode and transaction pairs both use 0 for out and 1 for in.
  	 */
  	int MPOS_PRINTER_PAGEMODE_IN					= 1;
  	
  	int MPOS_PRINTER_TRANSACTION_OUT				= 0;
  	int MPOS_PRINTER_TRANSACTION_IN					= 1;

	int MPOS_PRINTER_PD_0							= 0;
	int MPOS_PRINTER_PD_LEFT90						= 1;
	int MPOS_PRINTER_PD_180							= 2;
	int MPOS_PRINTER_PD_RIGHT90						= 3;
	
	/**
	 * Both width sentinels are negative, so neither can be mistaken for a real width in dots. -1
	 * asks for the full line width, and -2 asks for the image's own width.
	 */
	int MPOS_IMAGE_WIDTH_MAX						= -1;	// equal DLE/EOT width (2inch:384, 3inch:512/576, 4inch:832)
	int MPOS_IMAGE_WIDTH_ASIS						= -2;

	int MPOS_CASHDRAWER_PIN2						= 0;
	/**
	 * These values are indexes, not pin numbers: PIN2 is 0 and PIN5 is 1.
	 */
	int MPOS_CASHDRAWER_PIN5						= 1;	

	int MPOS_BAUDRATE_2400							= 0;
	/**
	 * Baud-rate values are indexes 0 to 7 in rising speed, not the rates themselves. For example,
	 * MPOS_BAUDRATE_9600 is 2, and passing 9600 would not match any entry.
	 */
	int MPOS_BAUDRATE_4800							= 1;
	int MPOS_BAUDRATE_9600							= 2;
	int MPOS_BAUDRATE_19200							= 3;
	int MPOS_BAUDRATE_38400							= 4;
	int MPOS_BAUDRATE_57600							= 5;
	int MPOS_BAUDRATE_115200						= 6;
	int MPOS_BAUDRATE_230400						= 7;
	
	int MPOS_DATABIT_7								= 0;
	/**
	 * The data-bit and stop-bit values are also indexes: 7 data bits is 0 and 8 is 1, and 1 stop
	 * bit is 0 and 2 is 1.
	 */
	int MPOS_DATABIT_8								= 1;
	
	int MPOS_STOPBIT_1								= 0;	
	int MPOS_STOPBIT_2								= 1;
	
	int MPOS_PARITY_NONE							= 0;
	int MPOS_PARITY_EVEN							= 1;
	int MPOS_PARITY_ODD								= 2;
	
	int MPOS_FLOW_HW								= 0;
	/**
	 * Here 0 selects hardware flow control and 1 selects none, the opposite of parity, where 0 is
	 * none.
	 */
	int MPOS_FLOW_NONE								= 1;

	int MPOS_CUSTOMDEVICE_POSPRINTER				= 0;
	/**
	 * Custom-device numbers 0 to 7 are a separate numbering from MPOS_DEVICE_*. A POS printer is 0
	 * here, but MPOS_DEVICE_PRINTER is 10 and MPOS_DEVICE_CONFIG is 0.
	 */
	int MPOS_CUSTOMDEVICE_LABELPRINTER				= 1;
	int MPOS_CUSTOMDEVICE_MSR						= 2;
	int MPOS_CUSTOMDEVICE_SCANNER					= 3;
	int MPOS_CUSTOMDEVICE_RFID						= 4;
	int MPOS_CUSTOMDEVICE_DALLASKEY					= 5;
	int MPOS_CUSTOMDEVICE_NFC						= 6;
	int MPOS_CUSTOMDEVICE_BCD						= 7;
	
	int MPOS_FONT_TYPE_A							= 0;
	/**
	 * Font types A, B and C are 0 to 2. Each has the width and height pair listed below it.
	 */
	int MPOS_FONT_TYPE_B							= 1;
	int MPOS_FONT_TYPE_C							= 2;
	
	int MPOS_FONT_A_WIDTH							= 12;
	int MPOS_FONT_A_HEIGHT							= 24;

	int MPOS_FONT_B_WIDTH							= 9;
	int MPOS_FONT_B_HEIGHT							= 17;

	int MPOS_FONT_C_WIDTH							= 9; 			
	int MPOS_FONT_C_HEIGHT							= 24;
	
	int MPOS_FONT_UNDERLINE_NONE					= 0;
	int MPOS_FONT_UNDERLINE_1						= 1;
	int MPOS_FONT_UNDERLINE_2						= 2;

	int MPOS_FONT_SIZE_WIDTH_0						= 0x10 * 0;
	/**
	 * Width multipliers sit in the high nibble (0x10 times n) and height multipliers in the low
	 * nibble (0x01 times n), so one width and one height combine into a single byte. For example,
	 * WIDTH_2 | HEIGHT_1 is 0x20 | 0x01 = 0x21, and WIDTH_7 | HEIGHT_7 is 0x77.
	 */
	int MPOS_FONT_SIZE_WIDTH_1						= 0x10 * 1;
	int MPOS_FONT_SIZE_WIDTH_2						= 0x10 * 2;
	int MPOS_FONT_SIZE_WIDTH_3						= 0x10 * 3;

	int MPOS_FONT_SIZE_WIDTH_4						= 0x10 * 4;
	int MPOS_FONT_SIZE_WIDTH_5						= 0x10 * 5;
	int MPOS_FONT_SIZE_WIDTH_6						= 0x10 * 6;
	int MPOS_FONT_SIZE_WIDTH_7						= 0x10 * 7;
	
	int MPOS_FONT_SIZE_HEIGHT_0						= 0x01 * 0;
	int MPOS_FONT_SIZE_HEIGHT_1						= 0x01 * 1;
	int MPOS_FONT_SIZE_HEIGHT_2						= 0x01 * 2;
	int MPOS_FONT_SIZE_HEIGHT_3						= 0x01 * 3;
    
	int MPOS_FONT_SIZE_HEIGHT_4						= 0x01 * 4;
	int MPOS_FONT_SIZE_HEIGHT_5						= 0x01 * 5;
	int MPOS_FONT_SIZE_HEIGHT_6						= 0x01 * 6;
	int MPOS_FONT_SIZE_HEIGHT_7						= 0x01 * 7;
  
	int MPOS_OPT_REORDER_FARSI_RTL					= 0;
	int MPOS_OPT_REORDER_FARSI_MIXED				= 1;

	/****************************************/
	/*			LabelPrint Alignment flag	*/
	/****************************************/
	int MPOS_LABEL_ALIGNMENT_LEFT					= 0;
	/**
	 * Label alignment uses left 0, right 1, center 2, which differs from MPOS_ALIGNMENT_* where
	 * center is 1.
	 */
	int MPOS_LABEL_ALIGNMENT_RIGHT					= 1;	
	int MPOS_LABEL_ALIGNMENT_CENTER					= 2;
	
	/****************************************/
	/*			LabelPrint Barcode type flag  */
	/****************************************/
    
	int MPOS_LABEL_BARCODE_HRI_BELOW_FONTSIZE1 		= 1;
	/**
	 * Odd values put the readable text below the bar and even values put it above, and the font
	 * size is (value + 1) / 2. For example, 5 is below with size 3, and 8 is above with size 4.
	 */
	int MPOS_LABEL_BARCODE_HRI_ABOVE_FONTSIZE1 		= 2;
	int MPOS_LABEL_BARCODE_HRI_BELOW_FONTSIZE2 		= 3;
	int MPOS_LABEL_BARCODE_HRI_ABOVE_FONTSIZE2 		= 4;
	int MPOS_LABEL_BARCODE_HRI_BELOW_FONTSIZE3 		= 5;
	int MPOS_LABEL_BARCODE_HRI_ABOVE_FONTSIZE3 		= 6;
	int MPOS_LABEL_BARCODE_HRI_BELOW_FONTSIZE4 		= 7;
	int MPOS_LABEL_BARCODE_HRI_ABOVE_FONTSIZE4 		= 8;
	
	int MPOS_LABEL_BARCODE_TYPE_CODE39				= 0;
	/**
	 * Label barcode types are a separate numbering (0 to 16) from the MPOS_BARCODE_* symbology
	 * values above. Code 128 is 1 here and 110 there.
	 */
	int MPOS_LABEL_BARCODE_TYPE_CODE128				= 1;
	int MPOS_LABEL_BARCODE_TYPE_I2Of5				= 2;
	int MPOS_LABEL_BARCODE_TYPE_CODABAR				= 3;
	int MPOS_LABEL_BARCODE_TYPE_CODE93				= 4;
	int MPOS_LABEL_BARCODE_TYPE_UPC_A				= 5;
	int MPOS_LABEL_BARCODE_TYPE_UPC_E				= 6;
	int MPOS_LABEL_BARCODE_TYPE_EAN13				= 7;
	int MPOS_LABEL_BARCODE_TYPE_EAN8				= 8;
	int MPOS_LABEL_BARCODE_TYPE_EAN128				= 9;
	int MPOS_LABEL_BARCODE_TYPE_CODE11				= 10;
	int MPOS_LABEL_BARCODE_TYPE_PLANET				= 11;
	int MPOS_LABEL_BARCODE_TYPE_INDUSTRIAL_2Of5		= 12;
	int MPOS_LABEL_BARCODE_TYPE_STANDARD_2Of5		= 13;
	int MPOS_LABEL_BARCODE_TYPE_LOGMARS				= 14;
	int MPOS_LABEL_BARCODE_TYPE_UPC_EAN_EXTENSIONS	= 15;
	int MPOS_LABEL_BARCODE_TYPE_POSTNET				= 16;	

	int MPOS_LABEL_MAXICODE_MODE_0					= 0;
	/**
	 * MaxiCode modes use the mode number as the value; 0, 2, 3 and 4 are defined and 1 is not.
	 */
	int MPOS_LABEL_MAXICODE_MODE_2					= 2;
	int MPOS_LABEL_MAXICODE_MODE_3					= 3;
	int MPOS_LABEL_MAXICODE_MODE_4					= 4;

	int MPOS_LABEL_BARCODE_ORIGIN_POINT_CENTER		= 0;
	int MPOS_LABEL_BARCODE_POINT_UPPER_LEFT			= 1;

	int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL0	= 0;
	/**
	 * Each error-correction value equals its level number, 0 to 8.
	 */
	int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL1	= 1;
	int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL2	= 2;
	int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL3	= 3;
	int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL4	= 4;
	int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL5	= 5;
	int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL6	= 6;
	int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL7	= 7;
	int MPOS_LABEL_BARCODE_ERROR_CORRECTION_LEVEL8	= 8;

	int MPOS_LABEL_BARCODE_DATA_COMPRESSION_METHOD_TEXT		= 0;
	int MPOS_LABEL_BARCODE_DATA_COMPRESSION_METHOD_NUMERIC	= 1;
	int MPOS_LABEL_BARCODE_DATA_COMPRESSION_METHOD_BINARY	= 2;

	int MPOS_LABEL_QRCODE_MODEL_1					= 1;
	int MPOS_LABEL_QRCODE_MODEL_2					= 2;
	/**
	 * Label QR model values equal the model number. The ECC levels are not in numeric order: H
	 * (72) is smaller than L (76), so they cannot be compared by size and must be matched by
	 * equality.
	 */
	int MPOS_LABEL_QRCODE_ECCLEVEL_L				= 76;
	int MPOS_LABEL_QRCODE_ECCLEVEL_M				= 77;
	int MPOS_LABEL_QRCODE_ECCLEVEL_Q				= 81;
	int MPOS_LABEL_QRCODE_ECCLEVEL_H				= 72;

	int MPOS_LABEL_BARCODE_CODE49_STARTING_MODE_REGULAR_ALPHANUMERIC	   	= 0;
	int MPOS_LABEL_BARCODE_CODE49_STARTING_MODE_MULTIPLE_READ_ALPHANUMERIC	= 1;
	int MPOS_LABEL_BARCODE_CODE49_STARTING_MODE_REGULAR_NUMERIC				= 2;
	int MPOS_LABEL_BARCODE_CODE49_STARTING_MODE_GROUP_ALPHANUMERIC			= 3;
	int MPOS_LABEL_BARCODE_CODE49_STARTING_MODE_REGULAR_ALPHANUMRIC_SHIFT1	= 4;
	int MPOS_LABEL_BARCODE_CODE49_STARTING_MODE_REGULAR_ALPHANUMRIC_SHIFT2	= 5;
	/**
	 * The starting modes run 0 to 5, and AUTOMATIC is 7; no mode in this group has the value 6.
	 */
	int MPOS_LABEL_BARCODE_CODE49_STARTING_MODE_AUTOMATIC					= 7;

	int MPOS_LABEL_BARCODE_CODABLACK_DISABLE					= 0;
	int MPOS_LABEL_BARCODE_CODABLACK_ENABLE						= 1;
	/**
	 * The enable pair (0, 1) and the mode letters (65, 69, 70) are separate groups that happen to
	 * sit in one block.
	 */
	int MPOS_LABEL_BARCODE_CODABLACK_MODE_A						= 65;
	int MPOS_LABEL_BARCODE_CODABLACK_MODE_E						= 69;
	int MPOS_LABEL_BARCODE_CODABLACK_MODE_F					   	= 70;

	int MPOS_LABEL_BARCODE_HRI_NONE					= 0;
	/**
	 * This three-value HRI set (none 0, below 1, above 2) is independent of the eight
	 * HRI-with-font-size values above.
	 */
	int MPOS_LABEL_BARCODE_HRI_BELOW				= 1;
	int MPOS_LABEL_BARCODE_HRI_ABOVE				= 2;

	int MPOS_LABEL_CHECKDIGIT_NONE					= 0;
	int MPOS_LABEL_CHECKDIGIT_1MOD10				= 1;
	int MPOS_LABEL_CHECKDIGIT_2MOD10				= 2;
	int MPOS_LABEL_CHECKDIGIT_1MOD11_AND_1MOD_10	= 3;
	
	/**
	 * RSS/GS1 label types run 0 to 11 with no gaps. They differ from the MPOS_BARCODE_GS1_* values
	 * 131 to 142 used for receipt printing.
	 */
	int MPOS_LABEL_RSS_BARCODE_TYPE_RSS14				    = 0;	// RSS + GS1 (existing RSS)
	int MPOS_LABEL_RSS_BARCODE_TYPE_RSS14_TRUNCATED		    = 1;	// RSS + GS1 (existing RSS)
	int MPOS_LABEL_RSS_BARCODE_TYPE_RSS14_STACKED		    = 2;	// RSS + GS1 (existing RSS)
	int MPOS_LABEL_RSS_BARCODE_TYPE_RSS14_STACKED_OMNIDIRECTIONAL	= 3;	// RSS + GS1 (existing RSS)
	int MPOS_LABEL_RSS_BARCODE_TYPE_RSS_LIMITED             = 4;	// RSS + GS1
	int MPOS_LABEL_RSS_BARCODE_TYPE_RSS_EXPANDED			= 5;	// RSS + GS1 (existing RSS)
	int MPOS_LABEL_RSS_BARCODE_TYPE_UPC_A					= 6;	// New GS1
	int MPOS_LABEL_RSS_BARCODE_TYPE_UPC_E					= 7;	// New GS1
	int MPOS_LABEL_RSS_BARCODE_TYPE_EAN13					= 8;	// New GS1
	int MPOS_LABEL_RSS_BARCODE_TYPE_EAN8           		    = 9;	// New GS1
	int MPOS_LABEL_RSS_BARCODE_TYPE_UCC_EAN128_CC_A_B		= 10;	// New GS1 (BCCCM)
	int MPOS_LABEL_RSS_BARCODE_TYPE_UCC_EAN128_CC_C		    = 11;	// New GS1

	int MPOS_LABEL_ROTATION_DEGREES_0				= 0;
	/**
	 * Rotation values are quarter-turn indexes, not degrees: 90 degrees is 1 and 270 degrees is 3.
	 */
	int MPOS_LABEL_ROTATION_DEGREES_90				= 1;
	int MPOS_LABEL_ROTATION_DEGREES_180				= 2;
	int MPOS_LABEL_ROTATION_DEGREES_270				= 3;

	int MPOS_LABEL_DEVICE_FONT_6PT                  = 0x30;
  	int MPOS_LABEL_DEVICE_FONT_8PT                  = 0x31;
  	int MPOS_LABEL_DEVICE_FONT_10PT                 = 0x32;
  	int MPOS_LABEL_DEVICE_FONT_12PT                 = 0x33;
  	int MPOS_LABEL_DEVICE_FONT_15PT                 = 0x34;
  	int MPOS_LABEL_DEVICE_FONT_20PT                 = 0x35;
  	int MPOS_LABEL_DEVICE_FONT_30PT                 = 0x36;
  	/**
  	 * Device font codes are not in size order: 30PT is 0x36, followed by 14PT, 18PT and 24PT at
  	 * 0x37 to 0x39. Picking a larger font by incrementing the code does not work.
  	 */
  	int MPOS_LABEL_DEVICE_FONT_14PT                 = 0x37;
  	int MPOS_LABEL_DEVICE_FONT_18PT                 = 0x38;
  	int MPOS_LABEL_DEVICE_FONT_24PT                 = 0x39;
  	int MPOS_LABEL_DEVICE_FONT_KOREAN1              = 0x61;
  	int MPOS_LABEL_DEVICE_FONT_KOREAN2              = 0x62;
  	int MPOS_LABEL_DEVICE_FONT_KOREAN3              = 0x63;
  	int MPOS_LABEL_DEVICE_FONT_KOREAN4              = 0x64;
  	int MPOS_LABEL_DEVICE_FONT_KOREAN5              = 0x65;
  	int MPOS_LABEL_DEVICE_FONT_KOREAN6              = 0x66;
	int MPOS_LABEL_DEVICE_FONT_GB2312               = 0x6D;
	int MPOS_LABEL_DEVICE_FONT_BIG5                 = 0x6E;
	/**
	 * SHIFT_JIS (0x6A) sits below GB2312 (0x6D) and BIG5 (0x6E), in a gap above the Korean fonts
	 * 0x61 to 0x66.
	 */
	int MPOS_LABEL_DEVICE_FONT_SHIFT_JIS            = 0x6A;
	
	int MPOS_LABEL_VECTOR_FONT_ASCII                = 0x55;
  	int MPOS_LABEL_VECTOR_FONT_KS5601               = 0x4B;
  	int MPOS_LABEL_VECTOR_FONT_BIG5                 = 0x42;
  	int MPOS_LABEL_VECTOR_FONT_GB2312               = 0x47;
  	int MPOS_LABEL_VECTOR_FONT_SHIFT_JIS            = 0x4A;
  	/**
  	 * The vector OCR fonts reuse 0x61 and 0x62, the same numbers as device KOREAN1 and KOREAN2. A
  	 * font code is only meaningful together with knowing whether a device or vector font is meant.
  	 */
  	int MPOS_LABEL_VECTOR_FONT_OCR_A                = 0x61;
  	int MPOS_LABEL_VECTOR_FONT_OCR_B                = 0x62;
	
	/********************************************************************/
	/* AZTECCODE TYPE                                                   */
	/********************************************************************/	
	int     MPOS_LABEL_BARCODE_AZTEC_EXTENDED_CHANNEL_INTERPRETATION_CODE_DISABLE	= 0x00;
	int     MPOS_LABEL_BARCODE_AZTEC_EXTENDED_CHANNEL_INTERPRETATION_CODE_ENABLE	= 0x01;

	int     MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_DEFAULT               = 0x00;
	int     MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_PERCENTAGE_1          = 0x01;
	/**
	 * Each ECC value equals the number in its name: 0x01 is 1, 0x63 is 99, 0x65 is 101, 0x68 is
	 * 104, 0xC9 is 201 and 0xCC is 204.
	 */
	int     MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_PERCENTAGE_99         = 0x63;
	int     MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_LAYER_COMPACT_SYMBLE_101		= 0x65;
	int     MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_LAYER_COMPACT_SYMBLE_104		= 0x68;
	int     MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_LAYER_FULL_RANGE_SYMBOL_201	= 0xC9;
	int     MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_LAYER_FULL_RANGE_SYMBOL_204	= 0xCC;
	/**
	 * 0x012C is 300. This is the only Aztec value here that exceeds one byte.
	 */
	int     MPOS_LABEL_BARCODE_AZTEC_ECC_TYPE_SIMPLE_RUNE                   = 0x012C;

	int     MPOS_LABEL_BARCODE_AZTEC_MENU_SYMBLE_DISABLE			= 0x00;
	int     MPOS_LABEL_BARCODE_AZTEC_MENU_SYMBLE_ENABLE            = 0x01;

	/****************************************/
	/*    LabelPrint Line  flag	            */
	/****************************************/
	String MPOS_LABEL_DRAW_BLOCK_OPTION_LINE_OVERWRITING        = "O";
	/**
	 * Block-draw options are one-letter Strings, not chars, so compare them with equals.
	 */
	String MPOS_LABEL_DRAW_BLOCK_OPTION_LINE_EXCLUSIVE_OR       = "E";
	String MPOS_LABEL_DRAW_BLOCK_OPTION_LINE_DELETE             = "D";
	String MPOS_LABEL_DRAW_BLOCK_OPTION_SLOPE      = "S";
	String MPOS_LABEL_DRAW_BLOCK_OPTION_BOX            = "B";

	/****************************************/
	/*    LabelPrint Circle  flag	            */
	/****************************************/
	int     MPOS_LABEL_DRAW_CIRCLE_SIZE_40X40       = 0x01;
  	/**
  	 * Circle sizes are indexes 1 to 6 in growing size; 0 is not defined.
  	 */
  	int     MPOS_LABEL_DRAW_CIRCLE_SIZE_56X56       = 0x02;
  	int     MPOS_LABEL_DRAW_CIRCLE_SIZE_72X72       = 0x03;
  	int     MPOS_LABEL_DRAW_CIRCLE_SIZE_88X88       = 0x04;
  	int     MPOS_LABEL_DRAW_CIRCLE_SIZE_104X104     = 0x05;
  	int     MPOS_LABEL_DRAW_CIRCLE_SIZE_168X168     = 0x06;

	/* INTERNATION CHARSET */
	int	    MPOS_LABEL_CONFIG_ICS_USA               = 0x00;
  	int     MPOS_LABEL_CONFIG_ICS_FRANCE            = 0x01;
  	int     MPOS_LABEL_CONFIG_ICS_GERMANY           = 0x02;
  	int     MPOS_LABEL_CONFIG_ICS_UK                = 0x03;
  	int     MPOS_LABEL_CONFIG_ICS_DENMARK_I         = 0x04;
  	int     MPOS_LABEL_CONFIG_ICS_SWEDEN            = 0x05;
  	int     MPOS_LABEL_CONFIG_ICS_ITALY             = 0x06;
  	int     MPOS_LABEL_CONFIG_ICS_SPAIN_I           = 0x07;
  	int     MPOS_LABEL_CONFIG_ICS_NORWAY            = 0x08;
  	int     MPOS_LABEL_CONFIG_ICS_DENMARK_II        = 0x09;
  	int     MPOS_LABEL_CONFIG_ICS_JAPAN             = 0x0A;
  	int     MPOS_LABEL_CONFIG_ICS_SPAIN_II          = 0x0B;
  	int     MPOS_LABEL_CONFIG_ICS_LATIN_AMERICA     = 0x0C;
  	int     MPOS_LABEL_CONFIG_ICS_KOREA             = 0x0D;
  	int     MPOS_LABEL_CONFIG_ICS_SLOVENIA_CROATIA  = 0x0E;
  	int     MPOS_LABEL_CONFIG_ICS_CHINA             = 0x0F;

	/* CODE PAGE */
  	int     MPOS_LABEL_CONFIG_CODEPAGE_CP437            = 0x00;   // PC437 (USA standard Europe)
  	/**
  	 * Label code pages are a compact index 0x00 to 0x16, unrelated to the MPOS_CODEPAGE_* numbers.
  	 * CP437 is 0 here but 437 there, and CP850 is 1 here but 850 there.
  	 */
  	int     MPOS_LABEL_CONFIG_CODEPAGE_CP850            = 0x01;   // PC850 (Multilingual)
  	int     MPOS_LABEL_CONFIG_CODEPAGE_CP852            = 0x02;   // PC852(Latin2)
  	int     MPOS_LABEL_CONFIG_CODEPAGE_CP860            = 0x03;   // PC860 (Portuguese)
  	int     MPOS_LABEL_CONFIG_CODEPAGE_CP863            = 0x04;   // PC863 (Canadian-French)
  	int     MPOS_LABEL_CONFIG_CODEPAGE_CP865            = 0x05;   // PC865 (Nordic)
  	int     MPOS_LABEL_CONFIG_CODEPAGE_CP1252           = 0x06;   // WPC1252
  	int     MPOS_LABEL_CONFIG_CODEPAGE_CP865_WCP1252    = 0x07;   // PC865 + WPC1252
  	int     MPOS_LABEL_CONFIG_CODEPAGE_CP857            = 0x08;   // PC857 (Turkish)
  	int     MPOS_LABEL_CONFIG_CODEPAGE_CP737            = 0x09;   // PC737 (Greek)
  	int     MPOS_LABEL_CONFIG_CODEPAGE_WPC1250          = 0x0A;   // WPC1250
    int     MPOS_LABEL_CONFIG_CODEPAGE_WPC1253          = 0x0B;   // WPC1253 (Greek)
    int     MPOS_LABEL_CONFIG_CODEPAGE_WPC1254          = 0x0C;   // WPC1254 (Turkish)
    int     MPOS_LABEL_CONFIG_CODEPAGE_CP855            = 0x0D;   // PC855 (Cyrillic)
    int     MPOS_LABEL_CONFIG_CODEPAGE_CP862            = 0x0E;   // PC862 (Hebrew [DOS code])
    int     MPOS_LABEL_CONFIG_CODEPAGE_CP866            = 0x0F;   // PC866 (Cyrillic 2)
    int     MPOS_LABEL_CONFIG_CODEPAGE_WCP1251          = 0x10;   // WPC1251 (Cyrillic)
    int     MPOS_LABEL_CONFIG_CODEPAGE_WCP1255          = 0x11;   // WPC1255 (Hebrew [New Code])
    int     MPOS_LABEL_CONFIG_CODEPAGE_CP928            = 0x12;   // PC928 (Greek)
    int     MPOS_LABEL_CONFIG_CODEPAGE_CP864            = 0x13;   // PC864 (Arabic)
    int     MPOS_LABEL_CONFIG_CODEPAGE_CP775            = 0x14;   // PC775 (Baltic)
    int     MPOS_LABEL_CONFIG_CODEPAGE_WCP1257          = 0x15;   // WPC1257(Baltic)
    int     MPOS_LABEL_CONFIG_CODEPAGE_CP858            = 0x16;   // PC858 (Euro)

	/////////////////////////////////////////////////////////////////////////////////////
	/**                                                                                *
	 * Define TPL Language Variables                                                   *
	 */                                                                                //
	int	MPOS_LABEL_ENCODING_OPTION_AUTOMATIC			    = -1;
  	/**
  	 * AUTOMATIC is -1. KSC5601, BIG5, GB2312 and GB18030 also have the top bit set, so as Java
  	 * ints they are negative too. A test such as option < 0 does not isolate AUTOMATIC.
  	 */
  	int	MPOS_LABEL_ENCODING_OPTION_ASCII				    = 0x01;
  	int	MPOS_LABEL_ENCODING_OPTION_KSC5601				  = 0x80000422;
  	int	MPOS_LABEL_ENCODING_OPTION_SHIFT_JIS			  = 0x08;
  	int	MPOS_LABEL_ENCODING_OPTION_BIG5					  = 0x80000A03;
  	int	MPOS_LABEL_ENCODING_OPTION_GB2312				  = 0x80000421;
  	int	MPOS_LABEL_ENCODING_OPTION_GB18030				= 0x80000632;
	/////////////////////////////////////////////////////////////////////////////////////

	/****************************************/
	/*			LabelPrint Status flag  */
	/****************************************/
	int MPOS_LABEL_STATUS_IDLE									= 0x00;
	/**
	 * Label status values are bits that may combine, so test each with &. MPOS_LABEL_STATUS_IDLE
	 * is 0 and can only be tested by equality.
	 */
	int MPOS_LABEL_STATUS_PRINTER_PAPEREMPTY				    = 0x01;
	int MPOS_LABEL_STATUS_PRINTER_COVEROPEN					    = 0x02;
	int MPOS_LABEL_STATUS_PRINTER_CUTTER_JAMMED				  = 0x04;
	int MPOS_LABEL_STATUS_PRINTER_TPH_OVERHEAT				  = 0x08;
	int MPOS_LABEL_STATUS_PRINTER_GAP_ERROR					    = 0x10;
	int MPOS_LABEL_STATUS_PRINTER_RIBBON_END				    = 0x20;
	int MPOS_LABEL_STATUS_PRINTER_ON_BUILDING_LABEL_TO_BE_PRINTED	= 0x40;
	int MPOS_LABEL_STATUS_PRINTER_ON_PRINTING_LABEL					= 0x80;
	/**
	 * 0x100 is the ninth bit, so the full label status needs more than one byte; holding it in a
	 * byte would drop this flag.
	 */
	int MPOS_LABEL_STATUS_PRINTER_ISSUED_LABEL_ISPAUSED				= 0x100;	

	/****************************************/
	/*			LabelPrint Printing type flag  */
	/****************************************/
	int MPOS_LABEL_PRINTING_TYPE_DIRECT_THERMAL = 0x64;
	/**
	 * The printing type is an int, while the media type below uses char constants. They are
	 * different Java types and are passed as such.
	 */
	int MPOS_LABEL_PRINTING_TYPE_THERMAL_TRANSFER = 0x74;

	char MPOS_LABEL_MEDIA_TYPE_GAP				= 'G';
	char MPOS_LABEL_MEDIA_TYPE_CONTINUOUS		= 'C';
	char MPOS_LABEL_MEDIA_TYPE_BLACK_MARK		= 'B';

	/****************************************/
	/*			LabelPrint Speed flag    */
	/****************************************/
	int MPOS_LABEL_SPEED_25IPS				= 0;
	/**
	 * Speed values are indexes 0 to 6, not the number in the name: MPOS_LABEL_SPEED_50IPS is 3.
	 */
	int MPOS_LABEL_SPEED_30IPS				= 1;
	int MPOS_LABEL_SPEED_40IPS				= 2;
	int MPOS_LABEL_SPEED_50IPS				= 3;
	int MPOS_LABEL_SPEED_60IPS				= 4;
	int MPOS_LABEL_SPEED_70IPS				= 5;
	int MPOS_LABEL_SPEED_80IPS				= 6;

	int MPOS_LABEL_PRINTING_DIRECTION_TOP_TO_BOTTOM = 0x54;
	int MPOS_LABEL_PRINTING_DIRECTION_BOTTOM_TO_TOP = 0x42;

	/**
	 * for IC Payment
	 */

	int MPOS_IC_KICC_OFFLINE												= 1000;
	/**
	 * The offline/online pair (1000, 1001) repeats with the same values in each IC payment group
	 * below.
	 */
	int MPOS_IC_KICC_ONLINE													= 1001;

	// Standard Protocol
	// command
	byte MPOS_IC_KICC_SET_SERIAL_NO										= 0x01;
	/**
	 * Command codes are single bytes. This group defines no value for 0x03, 0x05 or 0x10 to 0x17.
	 */
	byte MPOS_IC_KICC_REQUEST_MSR_INFO									= 0x02;
	byte MPOS_IC_KICC_REQUEST_PUBLIC_KEY								= 0x04;
	byte MPOS_IC_KICC_REBOOT_POS_MSR										    = 0x06;
	byte MPOS_IC_KICC_START_POS_MSR                                     = 0x07;
	byte MPOS_IC_KICC_SET_TIME														= 0x08;
	byte MPOS_IC_KICC_CARD_DETECT													= 0x09;
	byte MPOS_IC_KICC_DISTRIBUTE_PUBLIC_KEY								= 0x0A;
	byte MPOS_IC_KICC_REQUEST_VAN_CODE									= 0x0B;
	byte MPOS_IC_KICC_REQUEST_TMK												= 0x0C;
	byte MPOS_IC_KICC_REQUEST_PUBLIC_KEY_INFO							= 0x0D;	
	byte MPOS_IC_KICC_REQUEST_INPUT_KEY										    = 0x0E;
	byte MPOS_IC_KICC_REQUEST_INPUT_PIN										= 0x0F;
	byte MPOS_IC_KICC_REQUEST_COMPLETION_IC_EMV					    = 0x18;
	byte MPOS_IC_KICC_REQUEST_IC_CARD_DATA										    = 0x20;
	byte MPOS_IC_KICC_READ_MS_CARD							                    = 0x23;
	byte MPOS_IC_KICC_SET_READER															= 0x24;
	byte MPOS_IC_KICC_REQUEST_SPACE														= 0x25;
	byte MPOS_IC_KICC_REQUEST_KEYIN_CARD										    = 0x26;
	byte MPOS_IC_KICC_REQUEST_INTEGRITY										    	= 0x30;
	byte MPOS_IC_KICC_SELECT_ACCOUNT_NO														= 0x31;
	byte MPOS_IC_KICC_CHECK_READER_STATUS										    = 0x32;
	byte MPOS_IC_KICC_REAL_TIME_READER_STATUS										    = 0x33;
	byte MPOS_IC_KICC_REQUEST_TIT_READER										    = 0x34;
	byte MPOS_IC_KICC_REQUEST_INTEGRITY_HW										    = 0x40;
	byte MPOS_IC_KICC_UPLOAD_SERVER_ADDRESS										    = 0x41;
	byte MPOS_IC_KICC_REQUEST_AUTH_SERVER									= 0x42;
	byte MPOS_IC_KICC_REQUEST_CANCEL_IC_WAIT											= 0x50;

	// status code
	byte MPOS_IC_KICC_RC_SUCCESS											                    = 0x00;
	/**
	 * All three positive reply codes are small (0x00 to 0x02). The error codes start at 0xF0 and
	 * need a (byte) cast, because 0xF0 and above do not fit in a signed byte without it.
	 */
	byte MPOS_IC_KICC_RC_DATA											                        = 0x01;
	byte MPOS_IC_KICC_RC_FULLDATA											                    = 0x02;
	/**
	 * (byte)0xFF is -1 as a Java byte. A value read as an int, for example 255 from
	 * InputStream.read, is not equal to it unless the int is cast to byte or the constant is
	 * masked with & 0xFF.
	 */
	byte MPOS_IC_KICC_RC_FAILURE		 											                    = (byte)0xFF;
	byte MPOS_IC_KICC_RC_INVALID_COMMAND	                                    = (byte)0xF0;
	byte MPOS_IC_KICC_RC_INVALID_DATA									    = (byte)0xF8;
	byte MPOS_IC_KICC_RC_INVALID_KEY									    = (byte)0xF7;
	byte MPOS_IC_KICC_RC_EMPTY_KEY									    							= (byte)0xF6;
	byte MPOS_IC_KICC_RC_MESSAGE													            = (byte)0xF5;
	byte MPOS_IC_KICC_RC_ICCARD													            = (byte)0xF4;
	byte MPOS_IC_KICC_RC_FALLBACK															= (byte)0xF3;
	byte MPOS_IC_KICC_RC_NOCARD               		=	(byte)0xF2;
	/**
	 * This shares 0xF0 with MPOS_IC_KICC_RC_INVALID_COMMAND, so a received 0xF0 matches both
	 * names.
	 */
	byte MPOS_IC_KICC_RC_INVALID_INTEGRITY                                     = (byte)0xF0; /**< invalid integrity check value  */

	// For KSNET	
	int MPOS_IC_KSNET_OFFLINE		        									    	= 1000;
	int MPOS_IC_KSNET_ONLINE				        									= 1001;
	
	/**
	 * The card insert and remove status values continue after the offline/online pair, at 1002 and
	 * 1003.
	 */
	int MPOS_IC_KSN_STATUS_DELET_CARD			                                = 1002;
  	int MPOS_IC_KSN_STATUS_INSERT_CARD	                         = 1003;
	
	byte MPOS_IC_KSN_REQUEST_READER_STATUS					        	= (byte)0xC0;
	/**
	 * Request codes run 0xC0 to 0xC8 with no 0xC6. Each reply code below is 0x10 higher than its
	 * request code: 0xC0 pairs with 0xD0, and 0xC8 pairs with 0xD8.
	 */
	byte MPOS_IC_KSN_REQUEST_SETTING_READER						        	= (byte)0xC1;
	byte MPOS_IC_KSN_REQUEST_CARD_NO				                                = (byte)0xC2;
	byte MPOS_IC_KSN_REQUEST_2TH_GENERATE	    	                          = (byte)0xC3;
	byte MPOS_IC_KSN_REQUEST_INTEGRITY	        	                            = (byte)0xC4;
	byte MPOS_IC_KSN_REQUEST_FALLBACK	        	                              = (byte)0xC5;
	byte MPOS_IC_KSN_REQUEST_SHARE_KEY  			                                = (byte)0xC7;
	byte MPOS_IC_KSN_REQUEST_KEY_IN							                                = (byte)0xC8;
	
	/**
	 * 0xD6 (detect card) has no request at 0xC6, so it arrives without a matching request.
	 */
	byte MPOS_IC_KSN_RECEIVE_READER_STATUS		                          = (byte)0xD0;
	byte MPOS_IC_KSN_RECEIVE_SETTING_READER	                            = (byte)0xD1;
	byte MPOS_IC_KSN_RECEIVE_CARD_ENCRYPTION	                          = (byte)0xD2;
	byte MPOS_IC_KSN_RECEIVE_2TH_GENERATE	                              = (byte)0xD3;
	byte MPOS_IC_KSN_RECEIVE_INTEGRITY  		                              = (byte)0xD4;
    byte MPOS_IC_KSN_RECEIVE_FALLBACK                                   = (byte)0xD5;
	byte MPOS_IC_KSN_RECEIVE_DETECT_CARD			                              = (byte)0xD6;
	byte MPOS_IC_KSN_RECEIVE_SHARE_KEY				                              = (byte)0xD7;
	byte MPOS_IC_KSN_RECEIVE_KEY_IN									                        = (byte)0xD8;
    
	
	/**
	 * Reply codes here are two-byte arrays. Compare them with Arrays.equals, since == on arrays
	 * only compares references. The fields are final, but their elements are not, so any code
	 * holding an array can change its contents.
	 */
	byte[] MPOS_IC_KSN_RC_SUCCESS					        = {(byte)0x30, (byte)0x30};
	byte[] MPOS_IC_KSN_RC_ERROR_ENCRYPTION					= {(byte)0x32, (byte)0x30};
	byte[] MPOS_IC_KSN_RC_ERROR_SW					        = {(byte)0x32, (byte)0x31};
	byte[] MPOS_IC_KSN_RC_ERROR_TIMEOUT					= {(byte)0x34, (byte)0x30};
	byte[] MPOS_IC_KSN_RC_ERROR_NO_INSERT_CARD_				= {(byte)0x35, (byte)0x30};
	byte[] MPOS_IC_KSN_RC_ERROR_DECLINE_2ND_GENERATION		= {(byte)0x36, (byte)0x30};
	byte[] MPOS_IC_KSN_RC_ERROR_NO_IC_CASH			        = {(byte)0x37, (byte)0x30};
	byte[] MPOS_IC_KSN_RC_ERROR_NO_ACCOUNT_INFO				= {(byte)0x37, (byte)0x31};
	byte[] MPOS_IC_KSN_RC_ERROR_CARD_INFO			        = {(byte)0x37, (byte)0x32};
	byte[] MPOS_IC_KSN_RC_ERROR_MULTIPLE_ACCOUNT			= {(byte)0x37, (byte)0x33};
	byte[] MPOS_IC_KSN_RC_ERROR_CHANGE_READER_STATUS		= {(byte)0x39, (byte)0x30};
	byte[] MPOS_IC_KSN_RC_ERROR_VERIFICATION_CODE_MISMATCH	= {(byte)0x39, (byte)0x31};	
	byte[] MPOS_IC_KSN_RC_ERROR_NO_RESPONSE_CHIP			= {(byte)0x30, (byte)0x31};
	byte[] MPOS_IC_KSN_RC_ERROR_NO_APPLICATION				= {(byte)0x30, (byte)0x32};
	byte[] MPOS_IC_KSN_RC_ERROR_READ_CHIP		            = {(byte)0x30, (byte)0x33};
	byte[] MPOS_IC_KSN_RC_ERROR_NO_MANDATORY			    = {(byte)0x30, (byte)0x34};
	byte[] MPOS_IC_KSN_RC_ERROR_NO_RESPONSE_CVM				= {(byte)0x30, (byte)0x35};
	byte[] MPOS_IC_KSN_RC_ERROR_SET_EMV_COMMAND				= {(byte)0x30, (byte)0x36};
	byte[] MPOS_IC_KSN_RC_ERROR_READER				        = {(byte)0x30, (byte)0x37};
	byte[] MPOS_IC_KSN_RC_ERROR_BLOCK_CHIP				    = {(byte)0x33, (byte)0x30};
	byte[] MPOS_IC_KSN_RC_ERROR_BLOCK_APPLICATION			= {(byte)0x33, (byte)0x31};
	byte[] MPOS_IC_KSN_RC_ERROR_BLOCK_CARD				    = {(byte)0x33, (byte)0x32};
	byte[] MPOS_IC_KSN_RC_ERROR_KEY_EXPIRATION_DATE			= {(byte)0x31, (byte)0x31};
	byte[] MPOS_IC_KSN_RC_ERROR_GENERATION_ENCRYPTION_KEY	= {(byte)0x31, (byte)0x32};
	byte[] MPOS_IC_KSN_RC_ERROR_ALREADY_ENCRYPTION_KEY		= {(byte)0x31, (byte)0x33};
	byte[] MPOS_IC_KSN_RC_ERROR_KEY_VALIDATION				= {(byte)0x31, (byte)0x34};
	byte[] MPOS_IC_KSN_RC_ERROR_IPEK_KEY					= {(byte)0x31, (byte)0x35};
	byte[] MPOS_IC_KSN_RC_ERROR_NO_DATA_IPEK				= {(byte)0x31, (byte)0x36};	

	// For NiceInfoNet
	int MPOS_IC_NICE_OFFLINE					    	= 1000;
	/**
	 * Same offline/online values as the other IC groups.
	 */
	int MPOS_IC_NICE_ONLINE					            = 1001;
		
	/**
	 * Request bytes from 0xA0 upwards need the (byte) cast and read as negative Java bytes. The
	 * 0x3x, 0x40 and 0x6x codes are positive.
	 */
	byte MPOS_IC_NICE_REQUEST_SYSTEM_INFO				= (byte)0x31;
	byte MPOS_IC_NICE_REQUEST_RESET	    				= (byte)0x32;
	byte MPOS_IC_NICE_REQUEST_DIK_DOWNLOAD				= (byte)0x3D;
	byte MPOS_IC_NICE_REQUEST_IC_CANCEL	    			= (byte)0x40;
	byte MPOS_IC_NICE_REQUEST_AUTHENTICATION	    	= (byte)0xA0;
	byte MPOS_IC_NICE_REQUEST_INTEGRITY					= (byte)0xA1;
	byte MPOS_IC_NICE_REQUEST_SAFECARD_KEY_SYNC			= (byte)0x6A;
	byte MPOS_IC_NICE_REQUEST_SAFECARD_KEY_DOWNLOAD		= (byte)0x6B;
	byte MPOS_IC_NICE_REQUEST_IC_CARD_DATA	    		= (byte)0x6C;
	byte MPOS_IC_NICE_REQUEST_COMPLETE_IC_EMV	    	= (byte)0x6D;
	byte MPOS_IC_NICE_REQUEST_MS_FALLBACK	    		= (byte)0x6E;
	
	/**
	 * As with the other groups, the codes from 0x8C up are negative Java bytes; mask with & 0xFF
	 * when comparing against int reads.
	 */
	byte MPOS_IC_NICE_RC_SUCCESS                    		= (byte)0x00;
	byte MPOS_IC_NICE_RC_APDU_ERROR         	    		= (byte)0x8C;
	byte MPOS_IC_NICE_RC_INVALID_CONDITION	    			= (byte)0x8D;
	byte MPOS_IC_NICE_RC_INVALID_PARAM	    				= (byte)0x95;
	byte MPOS_IC_NICE_RC_REVERSAL	    					= (byte)0xCC;
	byte MPOS_IC_NICE_RC_CANCEL	    						= (byte)0xCD;
	byte MPOS_IC_NICE_RC_DECLINE	    					= (byte)0xCE;
	byte MPOS_IC_NICE_RC_FALLBACK	    					= (byte)0xCF;
	byte MPOS_IC_NICE_RC_NO_SIGNATURE	    				= (byte)0xD0;
	byte MPOS_IC_NICE_RC_NO_SafeMSR_KEY	    				= (byte)0xD1;
	byte MPOS_IC_NICE_RC_NO_ID	    						= (byte)0xD2;
	byte MPOS_IC_NICE_RC_ERR_DEVICE_MSR	    				= (byte)0xE1;
	byte MPOS_IC_NICE_RC_ERR_DEVICE_IFM	    				= (byte)0xE2;
	byte MPOS_IC_NICE_RC_INVALID_KEY_PMK	    			= (byte)0xE4;
	byte MPOS_IC_NICE_RC_DIFF_SAFECARD_KEY	    			= (byte)0xE6;
	byte MPOS_IC_NICE_RC_FIRST_IC_INSERT	    			= (byte)0xE8;
	byte MPOS_IC_NICE_RC_FIRST_NOT_FALLBACK	    			= (byte)0xE9;
	byte MPOS_IC_NICE_RC_ERR_DEVICE_INIT	    			= (byte)0xEC;
	/**
	 * 0xF2 (no card), 0xF8 (invalid data) and 0xFF (failure) have the same byte values as the
	 * matching names in the first IC group. 0xD0 equals MPOS_IC_KSN_RECEIVE_READER_STATUS, so the
	 * active reader protocol decides the meaning.
	 */
	byte MPOS_IC_NICE_RC_NO_CARD	    					= (byte)0xF2;
	byte MPOS_IC_NICE_RC_NOT_ACCEPT		    				= (byte)0xF5;
	byte MPOS_IC_NICE_RC_INVALID_DATA	    				= (byte)0xF8;
	byte MPOS_IC_NICE_RC_AUTH_ERROR	    				= (byte)0xFA;
	byte MPOS_IC_NICE_RC_AUTH_NOT_PERFORMED	    				= (byte)0xFB;
	byte MPOS_IC_NICE_RC_APP_INTEGRITY_FAILURE	    			= (byte)0xFC;
	byte MPOS_IC_NICE_RC_KEY_INTEGRITY_FAILURE	    		= (byte)0xFD;
	byte MPOS_IC_NICE_RC_FAILURE	    				    = (byte)0xFF;

	/****************************************/
	/*           UnifiedPOS Error Codes     */
	/****************************************/
	
	int MPOS_ERROR												= 100;
	/**
	 * The base values are 100 and 200. The specific errors below are 101 to 115, one above the
	 * base each in turn.
	 */
	int MPOS_ERROR_EXT											= 200;

	/**
	 * MPOS_ERROR_CLOSED is MPOS_ERROR + 1, and each following code adds one up to 115.
	 */
	int MPOS_ERROR_CLOSED										= 101;
	int MPOS_ERROR_CLAIMED										= 102;
	int MPOS_ERROR_NOT_CLAIMED									= 103;
	int MPOS_ERROR_NO_SERVICE									= 104;
	int MPOS_ERROR_DISABLED										= 105;
	int MPOS_ERROR_ILLEGAL										= 106;
	int MPOS_ERROR_NOHARDWARE									= 107;
	int MPOS_ERROR_OFFLINE										= 108;
	int MPOS_ERROR_NOEXIST										= 109;
	int MPOS_ERROR_EXISTS										= 110;
	int MPOS_ERROR_FAILURE										= 111;
	int MPOS_ERROR_TIMEOUT										= 112;
	int MPOS_ERROR_BUSY											= 113;
	int MPOS_ERROR_EXTENDED										= 114;
	int MPOS_ERRORD_EPRECATED									= 115;

	// Common error messages
	String ERROR_METHOD_NOT_SUPPORTED 							= "The specified method is not supported by the UnifiedPOS Service.";
	/**
	 * These message texts are constants, so code that compares a thrown message with them matches
	 * by content with equals.
	 */
	String ERROR_CANNOT_BE_CLAIMED 								= "This device cannot be claimed for exclusive access.";
	String ERROR_NOT_HAVE_EXCLUSIVE_ACCESS 						= "The application does not have exclusive access to the device.";
	String ERROR_CLAIM_TIMEOUT										= "Another application has exclusive access to the device, and did not relinquish control before timeout milliseconds expired.";
	String ERROR_DEVICE_NOT_ENABLED 								= "The device is not enabled.";
	String ERROR_HEALTH_CHECK_LEVEL_NOT_SUPPORTED	 				= "The specified health check level is not supported by the UnifiedPOS Service.";

	/** 공통 (POS_PrintBarCode, POS_PrintBitmap) */
	String ERROR_TEXT_NULL_OR_LENGTH_ZERO 							= "Specified text is null or length is zero";

	/** 1D Printer BarCode Error Code */
	String ERROR_BAR_CODE_DATA 										= "Not all characters in data are supported by symbology";
	String ERROR_BAR_CODE_HEIGHT_WIDTH								= "Height or width is zero or too big";
	String ERROR_BAR_CODE_SYMBOLOGY									= "Symbology is not supported";
	String ERROR_BAR_CODE_ALIGNMENT									= "Alignment is invalid or too big";
	String ERROR_BAR_CODE_TEXT_POSITION								= "textPosition is invalid";

	/** Printer Bitmap Error Code */
	String ERROR_BITMAP_FILE_NAME									= "fileName was not found";
	String ERROR_BITMAP_WIDTH 										= "width parameter is invalid or too big";
	String ERROR_BITMAP_ALIGNMENT									= "Alignment is invalid or too big";

	String ERROR_INVALID_PARAMETER 									= "Invalid parameter";
	String ERROR_COMMAND_INVALID 									= "Command is invalid";

	/** MSR Error Code */
	String ERROR_MSR_NOT_AUTO 										= "MSR setting value is not read mode AUTO trigger";

	// SCR/W error messages
	String ERROR_SCR_NOT_VALID_COUNT 							= "The count value is not valid for the smart card present in the SCR/W.";
	String ERROR_SCR_NOT_VALID_ACTION 								= "The action is not valid for the type of smart card present in the SCR/W.";
	String ERROR_SCR_BUFFER_NOT_ENOUGH 						= "Buffer not large enough";
	String ERROR_SCR_RESPONSE_INVALID 							= "The response of SCR/W is invalid";

	// File error messages
	String ERROR_FILE_NOT_EXIST_OR_DIRECTORY = "File does not exist or File is a directory.";

	String ERROR_ILLEGAL_PARAMETER = "An invalid parameter value was used.";

	String MANUFACTURER											= "_BIXOLON";

	// Connection states
	int STATE_NONE							    = 1000;
	/**
	 * Connection states 1000 to 1002 overlap MPOS_FAIL and the IC offline/online numbers, so a
	 * state must not be compared with those groups.
	 */
	int STATE_CONNECTING						= 1001;
	int STATE_CONNECTED							= 1002;
	
	// Key Strings
	String KEY_STRING_DEVICE_NAME				= "device_name";
	/**
	 * Key strings are lowercase identifiers, each distinct within this block.
	 */
	String KEY_STRING_TOAST						= "toast";
	String KEY_STRING_MSR_TRACK1				= "msr_track1";
	String KEY_STRING_MSR_TRACK2				= "msr_track2";
	String KEY_STRING_MSR_TRACK3				= "msr_track3";
  
	String KEY_STRING_PRINTER_ID				= "printer_id";
	String KEY_STRING_DIRECT_IO					= "direct_io";
	String KEY_STRING_CODE_PAGE					= "code_page";

	String KEY_STRING_MONO_PIXELS					= "mono_pixels";

	// Handler message types
	int MESSAGE_STATE_CHANGE					= 1;
	/**
	 * Message types are small positive ints from 1. MESSAGE_STATE_CHANGE is 1, so a zero value
	 * matches no message type.
	 */
	int MESSAGE_READ							= 2;
	int MESSAGE_WRITE							= 3;
	int MESSAGE_DEVICE_NAME						= 4;
	int MESSAGE_TOAST							= 5;
	int MESSAGE_LOG								= 6;
	int MESSAGE_BLUETOOTH_DEVICE_SET			= 7;
	int MESSAGE_NETWORK_DEVICE_SET				= 8;
	int MESSAGE_USB_DEVICE_SET					= 9;
	int MESSAGE_USB_SERIAL_SET					= 10;
	
	int MESSAGE_ERROR_OUT_OF_MEMORY				= 11;
	int MESSAGE_ERROR_NV_MEMORY_CAPACITY		= 12;
	int MESSAGE_ERROR_INVALID_ARGUMENT			= 13;
	int MESSAGE_COMPLETE_PROCESS_BITMAP			= 14;
	int MESSAGE_PRINT_COMPLETE					= 15;
	
	int MESSAGE_READ_PRINTER					= 16;
	int MESSAGE_READ_MSR						= 17;
	int MESSAGE_READ_BARCODE_READER				= 18;
	int MESSAGE_READ_RFID						= 19;
	int MESSAGE_READ_DALLASKEY					= 20;
	int MESSAGE_READ_NFC						= 21;
	int MESSAGE_READ_HUB_CONNECTED_DEVICES_LIST	= 22;
	int MESSAGE_READ_HUB_CONNECTED_DEVICES_ID		= 23;
	int MESSAGE_READ_DATA_TOAST	= 24;
	/**
	 * No message type has the value 25; the numbering goes from 24 straight to 26.
	 */
	int MESSAGE_COMPLETE_PROCESS_DIRECT_IO_RESPONSE = 26;
	int MESSAGE_READ_HID_DEVICE = 27;
	int MESSAGE_READ_NO_DEVICE = 28;
	int MESSAGE_READ_USB_TO_SERIAL_DEVICE = 29;
	int MESSAGE_READ_MPOS = 30;
	int MESSAGE_COMPLETE_DOWNLOAD_FIRMWARE = 31;
	int MESSAGE_FAIL_FIRMWARE_UPDATE = 32;

	/** MESSAGE_FAIL_FIRMWARE_UPDATE Error Code
	 * MESSAGE_FAIL_FIRMWARE_UPDATE_SELECT_BFS : Firmware(bfs) file is required
	 * MESSAGE_FAIL_FIRMWARE_UPDATE_MUST_DOWNLOAD_BRIDGE : Printer firmware update after WIFI bridge firmware update is required
	 * **/
	int MESSAGE_FAIL_FIRMWARE_UPDATE_SELECT_BFS = 321;
	/**
	 * The firmware failure details are 321 and 322, which is 32 (MESSAGE_FAIL_FIRMWARE_UPDATE)
	 * followed by 1 and 2. Both lie above 39, outside the message-type range, so they cannot be
	 * read as a message type.
	 */
	int MESSAGE_FAIL_FIRMWARE_UPDATE_MUST_DOWNLOAD_BRIDGE = 322;
	
	/** MESSAGE_READ_HUB_DEVICE_LIST_PNP_ENABLE
	 * Hub interface hotplug event device list update
	 * **/
	int MESSAGE_READ_HUB_DEVICE_LIST_PNP_ENABLE = 33;

	/**
	 * The custom-device and USB-id messages continue the message numbering from 34 to 39.
	 */
	int MESSAGE_GET_CUSTOM_DEVICE = 34;

	int MESSAGE_ADD_CUSTOM_DEVICE = 35;

	int MESSAGE_DEL_CUSTOM_DEVICE = 36;

	int MESSAGE_RE_INIT_CUSTOM_DEVICE = 37;

	int MESSAGE_GET_LIST_USB_ID = 38;

	int MESSAGE_FIND_MATCH_USB_ID = 39;

	// Command Process
	int PROCESS_NONE							= 0;
	/**
	 * Process identifiers run from PROCESS_NONE (0) upwards.
	 */
	int PROCESS_RESPONSE						= 1; 
	int PROCESS_GET_STATUS						= 2; 
	int PROCESS_GET_STATUS1						= 3;
	int PROCESS_GET_STATUS2						= 4;
	int PROCESS_GET_PRINTER_ID					= 5;
	int PROCESS_AUTO_STATUS_BACK				= 6;
	int PROCESS_GET_TPH_THEMISTOR_STATUS		= 7;
	int PROCESS_GET_POWER_MODE					= 8;
	int PROCESS_EXECUTE_DIRECT_IO				= 9;
	int PROCESS_SET_SINGLE_BYTE_FONT			= 10;
	int PROCESS_SET_DOUBLE_BYTE_FONT			= 11;
	/**
	 * No process identifier has the value 12; PROCESS_GET_DOUBLE_BYTE_FONT follows
	 * PROCESS_SET_DOUBLE_BYTE_FONT at 13.
	 */
	int PROCESS_GET_DOUBLE_BYTE_FONT			= 13;
	int PROCESS_GET_PRINT_SPEED					= 14;
	int PROCESS_SET_PRINT_SPEED					= 15;
	int PROCESS_GET_PRINT_DENSITY				= 16;
	int PROCESS_SET_PRINT_DENSITY				= 17;
	int PROCESS_GET_NV_IMAGE_KEY_CODES			= 18;
	int PROCESS_DEFINE_NV_IMAGE					= 19;
	int PROCESS_REMOVE_NV_IMAGE					= 20;
	int PROCESS_UPDATE_FIRMWARE					= 21;

	int PROCESS_CONNECTED						= 22;
	int PROCESS_MSR_TRACK						= 23;
	int PROCESS_GET_POWER_SAVING_MODE			= 24;
	int PROCESS_GET_BATTERY_VOLTAGE_STATUS		= 25;
	int PROCESS_GET_BS_CODE_PAGE				= 26;
	int PROCESS_SET_BS_CODE_PAGE_START			= 27;
	int PROCESS_SET_BS_CODE_PAGE				= 28;
	int PROCESS_GET_BATTERY_STATUS				= 29;
	int PROCESS_GET_MSR_MODE					= 30;
	int PROCESS_GET_RECEIVE_BUFFER_DATA_SIZE	= 31;

	/**
	 * The cash-drawer kick is the highest process value at 32, and the numbering has no gaps from
	 * 13 up to it.
	 */
	int PROCESS_KICK_OUT_CASH_DRAWER	= 32;

}
