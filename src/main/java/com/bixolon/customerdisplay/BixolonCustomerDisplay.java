package com.bixolon.customerdisplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bixolon.printer.builder.BitmapBuilder;
import com.bixolon.usbserial.driver.UsbSerialDriver;

import java.nio.ByteBuffer;

/**
 * @brief Bixolon Customer Display class 
 * 
 */
public class BixolonCustomerDisplay {
	/** Log tag. */
	private static final String TAG = BixolonCustomerDisplay.class.getSimpleName();
	public static final boolean D = false;
	
	/**
	 * @name Position Constants
	 * @{
	 */
	/** Move cursor left. */
	public static final int POSITION_LEFT					= 1;
	/** Move cursor right. */
	public static final int POSITION_RIGHT					= 2;
	/** Move cursor down. */
	public static final int POSITION_DOWN					= 3;
	/** Move cursor up. */
	public static final int POSITION_UP						= 4;
	/** Move cursor to home. */
	public static final int POSITION_HOME					= 5;
	/** Move cursor to left. */
	public static final int POSITION_LEFT_MOST				= 6;
	/** Move cursor to right. */
	public static final int POSITION_RIGHT_MOST				= 7;
	/** Move cursor to bottom. */
	public static final int POSITION_BOTTOM					= 8;
	//@}
	
	/**
	 * @name International Code Constants
	 * @{
	 */
	/** USA international code. */
	public static final int INTERNATIONAL_CODE_USA			= 0;
	/** FRANCE international code. */
	public static final int INTERNATIONAL_CODE_FRANCE		= 1;
	/** GERMANY international code. */
	public static final int INTERNATIONAL_CODE_GERMANY		= 2;
	/** UK international code. */
	public static final int INTERNATIONAL_CODE_UK			= 3;
	/** DENMARK1 international code. */
	public static final int INTERNATIONAL_CODE_DENMARK1		= 4;
	/** SWEDEN international code. */
	public static final int INTERNATIONAL_CODE_SWEDEN		= 5;
	/** ITALY international code. */
	public static final int INTERNATIONAL_CODE_ITALY		= 6;
	/** SPAIN1 international code. */
	public static final int INTERNATIONAL_CODE_SPAIN1		= 7;
	/** JAPAN international code. */
	public static final int INTERNATIONAL_CODE_JAPAN		= 8;
	/** NORWAY international code. */
	public static final int INTERNATIONAL_CODE_NORWAY		= 9;
	/** DENMARK2 international code. */
	public static final int INTERNATIONAL_CODE_DENMARK2		= 10;
	/** SPAIN2 international code. */
	public static final int INTERNATIONAL_CODE_SPAIN2		= 11;
	/** LATIN AMERICA international code. */
	public static final int INTERNATIONAL_CODE_LATIN_AMERICA		= 12;
	/** KOREA international code. */
	public static final int INTERNATIONAL_CODE_KOREA		= 13;
	/** SLOVENIA-CROATIA international code. */
	public static final int INTERNATIONAL_CODE_SLOVENIA_CROATIA		= 14;
	/** CHINA international code. */
	public static final int INTERNATIONAL_CODE_CHINA		= 15;
	//@}
	
	/**
	 * @name Code Page Constants
	 * @{
	 */
	public static final int CP_437_STANDARD_EUROPEAN			= 0;
	/**
	 * Code page values are not contiguous. Each one is sent as-is as the font table byte and also
	 * picks the encoder in CodePageManager, so a new value needs a matching case there.
	 */
	public static final int CP_JAPANESE_KATAKANA				= 1;
	public static final int CP_850_MULTILINGUAL					= 2;
	public static final int CP_860_PORTUGUESE					= 3;
	public static final int CP_863_CANADIAN_FRENCH				= 4;
	public static final int CP_865_NORDIC						= 5;
	public static final int CP_737_GREEK						= 29;
	public static final int CP_1250_CENTRAL_EUROPEAN_WINDOWS	= 14;
	public static final int CP_1251_CYRILLIC_WINDOWS			= 15;
	public static final int CP_1252_WESTERN_EUROPEAN_WINDOWS	= 16;
	public static final int CP_866_CYRILLIC2_RUSSIAN			= 17;
	public static final int CP_852_LATIN2_SLAVONIC				= 18;
	public static final int CP_858_EURO							= 19;
	public static final int CP_775_BALTIC						= 28;
	public static final int CP_1253_GREEK_WINDOWS				= 30;
	public static final int CP_857_TURKISH						= 31;
	public static final int CP_864_ARABIC						= 27;
	//@}
	
	/**
	 * @name Scroll Mode Constants
	 * @{
	 */
	/** Overwrite mode. */
	public static final int MODE_OVERWRITE					= 1;
	/** Vertical scroll mode. */
	public static final int MODE_VERTICAL					= 2;
	/** Horizontal scroll mode. */
	public static final int MODE_HORIZONTAL					= 3;
	//@}
	
	/**
	 * @name Brightness Constants
	 * @{
	 */
	public static final int BRIGHTNESS_20					= 1;
	/**
	 * Levels run 1 to 4. setDimmingControl accepts exactly the range BRIGHTNESS_20 to
	 * BRIGHTNESS_100, so a new level must stay inside those bounds or the bounds must move.
	 */
	public static final int BRIGHTNESS_40					= 2;
	public static final int BRIGHTNESS_60					= 3;
	public static final int BRIGHTNESS_100					= 4;
	
	/**
	 * @name UpperLine, LowerLine Constants
	 * @{
	 */
	/** Upper line. */
	public static final int UPPER_LINE						= 0x31;
	/** Lower line. */
	public static final int LOWER_LINE						= 0x32;
	//@}
	
	/** Management for connection to LCD */
	private ConnectivityManager mConnectivityManager;
	/**
	 * -1 means no font table has been selected, and CodePageManager then encodes text by the
	 * default locale. setCharacterFontTable sets it and close resets it.
	 */
	private int mCodePage = -1;
	
	public BixolonCustomerDisplay(Context context) {
		mConnectivityManager = new ConnectivityManager(context);
	}
	
	public boolean open() {
		return mConnectivityManager.open();
	}
	
	public void close() {
		// After a reopen, text is encoded by locale until setCharacterFontTable is called again.
		mCodePage = -1;
		mConnectivityManager.close();
	}
	
	/**
	 * @brief Moves the cursor in the specified direction.
	 * 
	 * @param position
	 * Sets the position you want to move from a current position.
	 */
	public void moveCursor(int position) {
		// Values outside POSITION_LEFT to POSITION_BOTTOM send nothing.
		switch (position) {
		case POSITION_LEFT:
			mConnectivityManager.write(Command.MOVE_CURSOR_LEFT);
			break;
			
		case POSITION_RIGHT:
			mConnectivityManager.write(Command.MOVE_CURSOR_RIGHT);
			break;
			
		case POSITION_DOWN:
			mConnectivityManager.write(Command.MOVE_CURSOR_DOWN);
			break;
			
		case POSITION_UP:
			mConnectivityManager.write(Command.MOVE_CURSOR_UP);
			break;
						
		case POSITION_HOME:
			mConnectivityManager.write(Command.CURSOR_HOME);
			break;
			
		case POSITION_LEFT_MOST:
			mConnectivityManager.write(Command.MOVE_CURSOR_TO_LEFT_MOST);
			break;
			
		case POSITION_RIGHT_MOST:
			mConnectivityManager.write(Command.MOVE_CURSOR_TO_RIGHT_MOST);
			break;		
			
		case POSITION_BOTTOM:
			mConnectivityManager.write(Command.MOVE_CURSOR_TO_BOTTOM);
			break;		

		default:
			// nop
			break;
		}
	}
	
	/**
	 * @brief Moves the cursor to the specified position.
	 * 
	 * @param x
	 * Possible range is 1~2.
	 * 
	 * @param y
	 * Possible range is 1~20.
	 */
	public void moveCursor(int x, int y) {
		// x is the line (1 to 2) and y the column (1 to 20). Out-of-range values are ignored
		// rather than reported.
		if (x < 1 || x > 2) {
			// out of range: nothing is sent
		} else if (y < 1 || y > 20) {
			// out of range: nothing is sent
		} else {
			int size = Command.MOVE_CURSOR_TO_SPECIFIED_POSITION.length + 2;
			ByteBuffer buffer = ByteBuffer.allocate(size);			
			buffer.put(Command.MOVE_CURSOR_TO_SPECIFIED_POSITION);	// command 
			// The column goes before the line: moveCursor(2, 5) sends the command followed by 5,
			// 2.
			buffer.put((byte)y);
			buffer.put((byte)x);
			
			mConnectivityManager.write(buffer.array());
		}
	}
	
	/**
	 * @brief Clears the screen of the customer display. 
	 */
	public void clearScreen() {
		mConnectivityManager.write(Command.CLEAR_DISPLAY);
	}
	
	/**
	 * @brief Clears the line where the cursor is located.
	 */
	public void clearLine() {
		mConnectivityManager.write(Command.CLEAR_LINE);
	}
	
	/**
	 * @brief Initializes the display.
	 */
	public void initialize() {
		mConnectivityManager.write(Command.INITIALIZE_DISPLAY);
	}
	
	/**
	 * @brief Sets to display on the Customer Display only, or to display on both printer and Customer Display.
	 * 
	 * @param onlyCustomerDisplay
	 * If <italic>true</italic>, displaying on Customer Display only.
	 * If <italic>false</italic>, displaying on both printer and Customer Display.
	 */
	public void selectPeripheralDevices(boolean onlyCustomerDisplay) {
		if (onlyCustomerDisplay) {
			mConnectivityManager.write(Command.SELECT_PERIPHERAL_DEVICE_ENABLE_DISPLAY_ONLY);
		} else {
			mConnectivityManager.write(Command.SELECT_PERIPHERAL_DEVICE_DISABLE_DISPLAY);
		}
	}
	
	/**
	 * @brief Sets the International Code Set.
	 * 
	 * @param codeSet
	 * International Code Set.
	 */
	public void setInternationalCodeSet(int codeSet) {
		// Accepts 0 to 13 except 8, so INTERNATIONAL_CODE_JAPAN (8),
		// INTERNATIONAL_CODE_SLOVENIA_CROATIA (14) and INTERNATIONAL_CODE_CHINA (15) send nothing.
		if (codeSet < 0 || codeSet > 13 || codeSet == INTERNATIONAL_CODE_JAPAN) {
			// unsupported code set: nothing is sent
		} else {
			int size = Command.SELECT_INTERNATIONAL_CODE_SET.length + 1;
			ByteBuffer buffer = ByteBuffer.allocate(size);
			buffer.put(Command.SELECT_INTERNATIONAL_CODE_SET);			
			buffer.put((byte)codeSet);
					
			mConnectivityManager.write(buffer.array());
		}
	}
	
	/**
	 * @brief Sets characer font table
	 * 
	 * @param codePage
	 * Code Page.
	 */
	public void setCharacterFontTable(int codePage) {
		// There is no range check here: any int is truncated to its low byte, so 300 goes out as
		// 44.
		int size = Command.SELECT_CHARACTER_FONT_TABLE.length + 1;
		ByteBuffer buffer = ByteBuffer.allocate(size);
		buffer.put(Command.SELECT_CHARACTER_FONT_TABLE);
		buffer.put((byte)codePage);
				
		mConnectivityManager.write(buffer.array());
		// This is recorded only after the write, so later writeString calls encode with the table
		// just selected. A value with no case in CodePageManager falls through to locale-based
		// encoding.
		mCodePage = codePage;
	}
	
	/**
	 * @brief Sets a scroll mode of the Customer Display.
	 * 
	 * @param mode
	 * Scroll mode.
	 */
	public void setScrollMode(int mode) {
		
		switch (mode) {
		case MODE_OVERWRITE:
			mConnectivityManager.write(Command.OVERWRITE_MODE);
			break;
			
		case MODE_VERTICAL:
			mConnectivityManager.write(Command.VERTICAL_SCROLL_MODE);
			break;

		case MODE_HORIZONTAL:
			mConnectivityManager.write(Command.HORIZONTAL_SCROLL_MODE);
			break;
					
		default:
			// nop
			break;
		}
	}
	
	/**
	 * @brief Sets the blink interval.
	 * 
	 * @param interval
	 * Blink interval (0~255).
	 */
	public void setBlinkInterval(int interval) {		
		// 0 to 255 fits one unsigned byte on the wire. (byte)200 is -56 in Java but still goes out
		// as 0xC8.
		if (interval < 0 || interval > 255) {
			// out of range: nothing is sent
		} else {
			int size = Command.SET_BLINK_INTERVAL.length + 1;
			ByteBuffer buffer = ByteBuffer.allocate(size);			
			buffer.put(Command.SET_BLINK_INTERVAL);		
			buffer.put((byte)interval);
					
			mConnectivityManager.write(buffer.array());
		}
	}
	
	/**
	 * @brief Sets the time in the display counter.
	 * 
	 * @param hour
	 * Hour in 24 hours.
	 * 
	 * @param min
	 * Minutes.
	 */
	public void setTime(int hour, int min) {
		// Hour and minute are sent as two raw bytes, hour first, so 13:05 becomes 13, 5.
		if (hour < 0 || hour > 23) {
			// out of range: nothing is sent
		} else if (min < 0 || min > 59) {
			// out of range: nothing is sent
		} else {
			int size = Command.SET_DISPLAY_COUNTER.length + 2;
			ByteBuffer buffer = ByteBuffer.allocate(size);			
			buffer.put(Command.SET_DISPLAY_COUNTER);
			buffer.put((byte)hour);
			buffer.put((byte)min);
					
			mConnectivityManager.write(buffer.array());
		}
	}
	
	/**
	 * @brief Displays the time of the display counter.
	 */
	public void displayTime() {
		mConnectivityManager.write(Command.DISPLAY_COUNTER);
	}
	
	/**
	 * @brief Sets brightness of the panel.
	 * Only applied when the connected USB device has product id 0x0011.
	 * 
	 * @param brightnessLevel
	 * The Level of Brightness.
	 */
	public void setDimmingControl(int brightnessLevel) {
		// The check reads the static device of UsbSerialDriver. For any other product id the call
		// sends nothing, even for a valid level.
		if (UsbSerialDriver.mDevice.getProductId() == 0x0011) {
			if (brightnessLevel < BRIGHTNESS_20 ||brightnessLevel > BRIGHTNESS_100) {
				// out of range: nothing is sent
			} else {
				int size = Command.BRIGHTNESS_ADJUSTMENT.length + 1;
				ByteBuffer buffer = ByteBuffer.allocate(size);
				buffer.put(Command.BRIGHTNESS_ADJUSTMENT);			
				buffer.put((byte)brightnessLevel);
								
				mConnectivityManager.write(buffer.array());
			}
		}
	}
	
	/**
	 * @brief Set Reversed Character Mode.
	 * 
	 * @param turnOn
	 * If <i>true</i>, sets character mode to reversed mode.
	 * If <i>false</i>, sets character mode to standard mode.
	 */
	public void setReversedCharacterMode(boolean turnOn) {
		if (turnOn) {
			mConnectivityManager.write(Command.TURN_REVERSED_CHARACTER_MODE_ON);
		} else {
			mConnectivityManager.write(Command.TURN_REVERSED_CHARACTER_MODE_OFF);
		}
	}
	
	/**
	 * @brief Performs self test.
	 */
	public void executeSelfTest() {
		mConnectivityManager.write(Command.EXECUTE_SELF_TEST);
	}
	
	/**
	 * @brief Starts Defining Macro.
	 * The same command is used to start and to end a macro definition.
	 */
	public void startMacroDefinition() {
		// This sends the same bytes as endMacroDefinition, so the two differ only in where the
		// caller places them.
		mConnectivityManager.write(Command.START_END_MACRO_DEFINITION);
	}
	
	/**
	 * @brief Ends Defining Macro.
	 */
	public void endMacroDefinition() {
		mConnectivityManager.write(Command.START_END_MACRO_DEFINITION);
	}
	
	/**
	 * @brief Executes Defined Macro.
	 * @param times
	 * Iteration count of macro (Max 255).
	 * 
	 * @param interval
	 * Time interval between executions (Max 255).
	 */
	public void executeDefinedMacro(int times, int interval) {
		// Both values must fit one unsigned byte. times is sent before interval.
		if (times < 0 || times > 255) {
			// out of range: nothing is sent
		} else if (interval < 0 || interval > 255) {
			// out of range: nothing is sent
		} else {
			int size = Command.EXECUTE_QUIT_DEFINED_MACRO.length + 2;
			ByteBuffer buffer = ByteBuffer.allocate(size);			
			buffer.put(Command.EXECUTE_QUIT_DEFINED_MACRO);
			buffer.put((byte)times);
			buffer.put((byte)interval);
					
			mConnectivityManager.write(buffer.array());
		}
	}
	
	/**
	 * @brief Sets the cursor type to ON/OFF.
	 * 
	 * @param on
	 * If <i>true</i>, sets cursor type to ON. If
	 * <i>false</i>, sets cursor type to OFF.
	 */
	public void setCursor(boolean on) {
		if (on) {
			mConnectivityManager.write(Command.SET_CURSOR_ON);
		} else {
			mConnectivityManager.write(Command.SET_CURSOR_OFF);
		}
	}
	
	/**
	 * @brief Sets the blinking of a specified line.
	 * It is invalid to specify lines other than Upper line or Lower line.
	 * 
	 * @param line
	 * Upper line, Lower line.
	 * @see #UPPER_LINE
	 * @see #LOWER_LINE
	 */ 
	public void setLineBlinking(int line) {
		// Lines are compared with 0x31 and 0x32, not 0 and 1. Any other value sends nothing.
		if (line == UPPER_LINE) {
			mConnectivityManager.write(Command.SET_UPPER_LINE_BLINKING);
		} else if (line == LOWER_LINE) {
			mConnectivityManager.write(Command.SET_LOWER_LINE_BLINKING);
		}
	}
	
	/**
	 * @brief Clears the blinking settings of a specified line.
	 * It is invalid to specify lines other than Upper line or Lower line.
	 * 
	 * @param line
	 * Upper line, Lower line.
	 * @see #UPPER_LINE
	 * @see #LOWER_LINE
	 */
	public void clearLineBlinking(int line) {
		if (line == UPPER_LINE) {
			mConnectivityManager.write(Command.CLEAR_UPPER_LINE_BLINKING);
		} else if (line == LOWER_LINE) {
			mConnectivityManager.write(Command.CLEAR_LOWER_LINE_BLINKING);
		}
	}
	
	/**
	 * @brief Writes a string to a specified line, then moves the cursor to the left-most position.
	 * It is invalid to specify lines other than Upper line or Lower line.
	 * 
	 * @param text
	 * Text to output.
	 * 
	 * @param line
	 * Upper line, Lower line.
	 * @see #UPPER_LINE
	 * @see #LOWER_LINE
	 */
	public void writeString(String text, int line) {
		// Null text, empty text, or a line other than UPPER_LINE or LOWER_LINE sends nothing.
		if (text == null || text.length() <= 0) {
			// empty text: nothing is sent
		} else if (line == UPPER_LINE || line == LOWER_LINE) {
			// The text is encoded with the last selected font table, or by locale while mCodePage
			// is -1.
			byte[] value = CodePageManager.getBytes(text, mCodePage);
			
			// The upper-line command length sizes the buffer for both branches. Both write
			// commands must therefore have the same length, or the buffer overflows or ends in
			// zero bytes.
			int size = Command.WRITE_STRING_TO_UPPER_LINE.length + value.length + Command.MOVE_CURSOR_TO_LEFT_MOST.length;
			ByteBuffer buffer = ByteBuffer.allocate(size);
			
			if (line == UPPER_LINE) {
				buffer.put(Command.WRITE_STRING_TO_UPPER_LINE);
				buffer.put(value);
			} else {
				buffer.put(Command.WRITE_STRING_TO_LOWER_LINE);
				buffer.put(value);
			}
			// The cursor move goes out in the same buffer as the text, as a single write.
			buffer.put(Command.MOVE_CURSOR_TO_LEFT_MOST);
			
			mConnectivityManager.write(buffer.array());
		}
	}
	
	/**
	 * @brief Writes a string in the current position of the cursor.
	 * 
	 * @param text
	 * Text to output.
	 */
	public void writeString(String text) {
		if (text == null || text.length() <= 0) {
			// empty text: nothing is sent
		} else {

			// No line selection or cursor move is added, so the text lands at the current cursor.
			byte[] value = CodePageManager.getBytes(text, mCodePage);
			
			mConnectivityManager.write(value);
		}
	}
	
	/**
	 * @brief Stores a Bitmap in the display.
	 * The maximum width is 160.
	 * 
	 * @param bitmap
	 * The bitmap object.
	 * 
	 * @param width
	 * The horizontal width.
	 * 
	 * @param height
	 * The vertical length.
	 * 
	 * @param number
	 * Resister number (max 5).
	 */
	public void storeImage(Bitmap bitmap, int width, int height, int number) throws Exception {
		// Width is checked against 0 to 160, but number is checked only from above, so negative
		// register numbers pass. Height is not checked here.
		if (width < 0 || width > 160) {
			throw new Exception("Invalid parameter");
		} else if (number > 5) {
			throw new Exception("Invalid parameter");
		} else {
			if (bitmap == null) {
				throw new Exception("Specified text is null or length is zero");
			} else {
				// This returns null when the bitmap conversion throws, which is reported below as
				// an invalid parameter.
				byte[] buffer = getDisplayBitmapData(bitmap, width, height, number);
				
				if (buffer != null) {
					mConnectivityManager.write(buffer);
				} else {
					throw new Exception("Invalid parameter");
				}
			}
		}
	}
	
	/**
	 * @brief Stores a Bitmap in the display via file name.				
	 * The maximum width is 160.
	 * 
	 * @param fileName
	 * The bitmap file name.
	 * 
	 * @param width
	 * The horizontal width.
	 * 
	 * @param height
	 * The vertical length.
	 * 
	 * @param number
	 * Resister number (max 5).
	 */
	public void storeImageFile(String fileName, int width, int height, int number) throws Exception {
		if (width < 0 || width > 160) {
			throw new Exception("Invalid parameter");
		} else if (number > 5) {
			throw new Exception("Invalid parameter");
		} else {
			// The width and number bounds match storeImage. A null or empty file name is rejected
			// before any decoding.
			if (fileName == null || fileName.length() == 0) {
				throw new Exception("Specified text is null or length is zero");
			} else {
				byte[] buffer = getDisplayBitmapData(fileName, width, height, number);
			
				if (buffer != null) {
					mConnectivityManager.write(buffer);
				} else {
					// Null here covers an out-of-memory decode as well as a conversion failure.
					// The message differs from the one storeImage throws.
					throw new Exception("An invalid parameter value was used.");
				}
			} 
		}
	}
	
	/**
	 * @brief Shows the image that is registered.
	 * 
	 * @param number
	 * Resister number.
	 * 
	 * @param xPos
	 * The x-coordinate of the image.
	 * 
	 * @param yPos
	 * The y-coordinate of the image.
	 */
	public void displayImage(int number, int xPos, int yPos) {
		// number, xPos and yPos are not range-checked; each is truncated to one byte.
		mConnectivityManager.write(getDisplayImageData(number, xPos, yPos));
	}
	
	/**
	 * @brief Clears a stored image.
	 * 
	 * @param clearAll
	 * If <i>true</i>, delete all images.
	 * If <i>false</i>, delete a specified image.
	 * 
	 * @param number
	 * Resister number.
	 */
	public void clearImage(boolean clearAll, int number) {
		mConnectivityManager.write(getDisplayImageClearData(clearAll, number));
	}	
	
	/**
	 * @brief Retrieves bitmap data.
	 * 
	 * @param bitmap
	 * The bitmap object.
	 * 
	 * @param width
	 * The horizontal width.
	 * 
	 * @param height
	 * The vertical length.
	 * 
	 * @return byte[]
	 * The bitmap data.
	 */
	private byte[] getDisplayBitmapData(Bitmap bitmap, int width, int height, int number) {
		byte[] buffer = null;
		try {
			// A RuntimeException from the builder becomes null, so the public callers can raise a
			// checked Exception instead.
			buffer = BitmapBuilder.bitmap2printerData(bitmap, width, height, 80, 0);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
		// There are three header bytes: register number, bytes per line and line count. A 160 by
		// 40 bitmap gives 20 and 40 as the last two.
		int size = Command.BCD_IMAGE_STORE.length + 3 + buffer.length;
		ByteBuffer writeBuffer = ByteBuffer.allocate(size);
		
		writeBuffer.put(Command.BCD_IMAGE_STORE);				
		writeBuffer.put((byte)number);							// Resister number
		// A partial byte counts, as in the data: width 160 gives 20 and width 100 gives 13. A
		// height above 255 wraps when cast.
		writeBuffer.put((byte)((width + 7) / 8));				// The number of bytes
		writeBuffer.put((byte)height);							// The number of lines
		writeBuffer.put(buffer);

		return writeBuffer.array();			
	}	
	
	/**
	 * @brief Retrieves bitmap data.
	 * 
	 * @param fileName
	 * The bitmap file name.
	 * 
	 * @param width
	 * The horizontal width.
	 * 
	 * @param height
	 * The vertical length.
	 * 
	 * @return byte[]
	 * The bitmap data.
	 */
	private byte[] getDisplayBitmapData(String fileName, int width, int height, int number) {
		byte[] buffer = null;
		
		BitmapFactory.Options options= new BitmapFactory.Options();
		
		// The file is decoded at full size with no subsampling. RGB_565 stores 2 bytes per pixel
		// against 4 for ARGB_8888, which halves decode memory.
		options.inJustDecodeBounds= false;
		options.inSampleSize= 1;
		options.inPreferredConfig= Bitmap.Config.RGB_565;
		
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
			buffer = getDisplayBitmapData(bitmap, width, height, number);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
		return buffer;
	}
	
	/**
	 * @brief Retrieves print data to show a registered image
	 * 
	 * @param resisterNumber
	 * Number of registering the bitmap image
	 * 
	 * @param xPos
	 * x coordinate of the image
	 * 
	 * @param yPos
	 * y coordinate of the image
	 * 
	 * @return byte[]
	 * Print data for showing the registered bitmap.
	 */
	private byte[] getDisplayImageData(int resisterNumber, int xPos, int yPos) {
		// The bytes go out as x, y, then register number, which is not the parameter order.
		int size = Command.BCD_IMAGE_DISPLAY.length + 3;
		ByteBuffer buffer = ByteBuffer.allocate(size);
		buffer.put(Command.BCD_IMAGE_DISPLAY);
		buffer.put((byte)xPos);
		buffer.put((byte)yPos);
		buffer.put((byte)resisterNumber);
		
		return buffer.array();
	}	
	
	private byte[] getDisplayImageClearData(boolean clearAll, int resisterNumber) {
		// BCD_IMAGE_REMOVE sizes the buffer for both branches, so BCD_IMAGE_REMOVE_ALL must have
		// the same length.
		int size = Command.BCD_IMAGE_REMOVE.length + 1;
		ByteBuffer buffer = ByteBuffer.allocate(size);
		
		if (clearAll) {
			buffer.put(Command.BCD_IMAGE_REMOVE_ALL);
			// When clearing all images, a fixed byte 5 is sent in place of a register number.
			buffer.put((byte)5);
		} else {
			buffer.put(Command.BCD_IMAGE_REMOVE);
			buffer.put((byte)resisterNumber);
		}
		
		return buffer.array();
	}	

}
