/*
 * Collects the byte sequences for a customer display as named constants, grouped by function. Most
 * are literal arrays, but a few come from the static methods at the end, which run while the
 * interface's fields are initialized. Many commands come in families that share their leading
 * bytes and differ only in a last selector byte. Some arrays hold only a command prefix with no
 * parameter bytes. The int constants give pixel limits for stored and displayed images.
 */
package com.bixolon.customerdisplay;

public interface Command {
	/*########################
	 #  General purpose  command
  	 ########################*/
	byte[] MOVE_CURSOR_LEFT = new byte[]{0x08}; 
	byte[] MOVE_CURSOR_RIGHT =  new byte[]{0x09}; 
	byte[] MOVE_CURSOR_DOWN =  new byte[]{0x0A}; 
	/**
	 * The up and right-most moves reuse the one-byte down and left-most codes behind a 0x1F
	 * prefix.
	 */
	byte[] MOVE_CURSOR_UP = new byte[]{0x1F, 0x0A}; 
	byte[] CURSOR_HOME =  new byte[]{0x0B}; 
	byte[] MOVE_CURSOR_TO_LEFT_MOST =  new byte[]{0x0D}; 
	byte[] MOVE_CURSOR_TO_RIGHT_MOST =  new byte[]{0x1F, 0x0D}; 
	byte[] MOVE_CURSOR_TO_BOTTOM =   new byte[]{0x1F, 0x42};
	/**
	 * Holds only the two command bytes; no column or row bytes are in this array.
	 */
	byte[] MOVE_CURSOR_TO_SPECIFIED_POSITION =  new byte[]{0x1F, 0x24}; 
	byte[] CLEAR_DISPLAY =  new byte[]{0x0C}; 
	byte[] CLEAR_LINE =  new byte[]{0x18}; 
	byte[] INITIALIZE_DISPLAY =  new byte[]{0x1B, 0x40}; 

	/*########################
	 #  Macro function control  command
  	 ########################*/

	byte[] START_END_MACRO_DEFINITION =  new byte[]{0x1F, 0x3A}; 
	byte[] EXECUTE_QUIT_DEFINED_MACRO =  new byte[]{0x1F, 0x5E}; 

	/*###############################
	 #  Peripheral device control command
  	 ###############################*/

	byte[] SELECT_PERIPHERAL_DEVICE_ENABLE_DISPLAY_ONLY =  new byte[]{0x1B, 0x3D, 0x02}; 
	/**
	 * Differs from the enable form only in its last byte, 0x01 instead of 0x02.
	 */
	byte[] SELECT_PERIPHERAL_DEVICE_DISABLE_DISPLAY = new byte[]{0x1B, 0x3D, 0x01}; 

	/*############################
	 # User defined characters control Command
  	 ############################*/

	byte[] SELECT_USER_DEFINED_CHARACTERS =  new byte[]{0x1B, 0x25, 0x01}; 
	/**
	 * Comes from cancelUserDefinedCharacters(), which gives the select sequence with its last byte
	 * 0x00 instead of 0x01.
	 */
	byte[] CANCEL_USER_DEFINED_CHARACTERS = cancelUserDefinedCharacters(); 
	byte[] DEFINE_USER_DEFINED_CHARACTERS = new byte[]{0x1B, 0x26, 0x01}; 
	/**
	 * Two bytes only, while the define, store and restore commands around it end in a 0x01
	 * selector.
	 */
	byte[] DELETE_USER_DEFINED_CHARACTERS =  new byte[]{0x1B, 0x3F};
	byte[] STORE_USER_DEFINED_CHARACTERS = new byte[]{0x1B, 0x73, 0x01};
	byte[] RESTORE_USER_DEFINED_CHARACTERS = new byte[]{0x1B, 0x64, 0x01};

	/*###############################
	 #  Font change control  command
  	 ###############################*/

	byte[] SELECT_INTERNATIONAL_CODE_SET =  new byte[]{0x1B, 0x52}; 
	/**
	 * Like the code set selector above, a two-byte prefix with no table number in it.
	 */
	byte[] SELECT_CHARACTER_FONT_TABLE =  new byte[]{0x1B, 0x74}; 

	/*##################################
	 #  Window function control command
  	 ##################################*/

	byte[] SELECT_CANCEL_WINDOW_RANGE =  new byte[]{0x1B, 0x57}; 
	/**
	 * Plain byte values rather than arrays, following the 0x01 on and 0x00 off pattern used by the
	 * toggle commands here.
	 */
	byte WINDOWS_IS_SELECTED = 0x01;
	byte WINDOWS_IS_CANCELED = 0x00;

	/*###############################
	 #  Scroll function control command
  	 ###############################*/

	byte[] OVERWRITE_MODE =  new byte[]{0x1F, 0x01}; 
	/**
	 * The three scroll modes share 0x1F and differ only in the second byte, 0x01 to 0x03.
	 */
	byte[] VERTICAL_SCROLL_MODE =  new byte[]{0x1F, 0x02}; 
	byte[] HORIZONTAL_SCROLL_MODE =  new byte[]{0x1F, 0x03}; 

	/*############################
	 #  LED continuous light up control  command
  	 ############################*/

	byte[] SET_BLINK_INTERVAL = new byte[]{0x1F, 0x45}; 
	byte[] SET_DISPLAY_COUNTER = new byte[]{0x1F, 0x54}; 
	byte[] DISPLAY_COUNTER = new byte[]{0x1F, 0x55}; 
	/**
	 * Each LED command here is a two-byte prefix with no interval, counter or brightness value in
	 * it.
	 */
	byte[] BRIGHTNESS_ADJUSTMENT = new byte[]{0x1F, 0x58}; 

	/*############################
	 #  Character reverse display Command
  	 ############################*/

	byte[] TURN_REVERSED_CHARACTER_MODE_ON = new byte[]{0x1F, 0x72, 0x01}; 
	/**
	 * Comes from turnReversedCharacterModeOff(), which matches the on command except for a last
	 * byte of 0x00.
	 */
	byte[] TURN_REVERSED_CHARACTER_MODE_OFF = turnReversedCharacterModeOff(); 
	/*########################
	 #  Self diagnostic Command
  	 ########################*/

	byte[] EXECUTE_SELF_TEST = new byte[]{0x1F, 0x40}; 

	/*######################
	 #  Cursor display control command
  	 ######################*/

	byte[] SET_CURSOR_ON = new byte[]{0x1F, 0x43, 0x01}; 
	/**
	 * Comes from setCursorOff(), the on command with its last byte 0x00 instead of 0x01.
	 */
	byte[] SET_CURSOR_OFF =  setCursorOff(); 

	/*################################
	 #  Character feed lineage display control command
  	 ################################*/

	byte[] SET_UPPER_LINE_BLINKING = new byte[]{0x1F, 0x11, 0x31}; 
	/**
	 * Set and clear differ in the second byte, 0x11 against 0x12, and the third byte picks the
	 * line: 0x31 upper, 0x32 lower.
	 */
	byte[] SET_LOWER_LINE_BLINKING = new byte[]{0x1F, 0x11, 0x32}; 
	byte[] CLEAR_UPPER_LINE_BLINKING = new byte[]{0x1F, 0x12, 0x31}; 
	byte[] CLEAR_LOWER_LINE_BLINKING = new byte[]{0x1F, 0x12, 0x32}; 

	/*############################
	 #  Character display control command
  	 ############################*/

	byte[] WRITE_STRING_TO_UPPER_LINE = new byte[]{0x1B, 0x51, 0x41}; 
	/**
	 * All four share 0x1B 0x51 and the third byte chooses the action. No text is in these arrays.
	 */
	byte[] WRITE_STRING_TO_LOWER_LINE = new byte[]{0x1B, 0x51, 0x42}; 
	byte[] UPPER_LINE_MESSAGE_SCROLL_CONTINUOUSLY = new byte[]{0x1B, 0x51, 0x44}; 
	byte[] LOWER_LINE_MESSAGE_SCROLL_CONTINUOUSLY = new byte[]{0x1B, 0x51, 0x4F}; 

	/*############################
	 #  Character orientation align control command
  	 ############################*/

	byte[] LEFT_ALIGNMENT =  leftAlignment(); 
	/**
	 * Alignment is picked by the last byte: 0x00 left (from leftAlignment()), 0x01 center, 0x02
	 * right.
	 */
	byte[] CENTER_ALIGNMENT = new byte[]{0x1B, 0x61, 0x01}; 
	byte[] RIGHT_ALIGNMENT = new byte[]{0x1B, 0x61, 0x02}; 
	
	/*################################
	 #  Printing raster format bit image control Command
  	 ################################*/

	byte[] PRINT_RASTER_BIT_IMAGE_NORMAL = printRasterBitImageNormal(); 
	
	/*################################
	 #  BCD image store Command
  	 ################################*/

	byte[] BCD_IMAGE_STORE =  bcdImageStore(); 
	/**
	 * Store limits in pixels: the 2000 pair allows 160 by 64, the 3000 pair 240 by 32.
	 */
	int 	BCD_2000_STORE_IMAGE_MAX_WIDTH = 160;
	int 	BCD_3000_STORE_IMAGE_MAX_WIDTH = 240;
	int 	BCD_2000_STORE_IMAGE_MAX_HEIGHT = 64;
	int 	BCD_3000_STORE_IMAGE_MAX_HEIGHT = 32;
	
	/*################################
	 #  BCD image remove Command
  	 ################################*/

	byte[] BCD_IMAGE_REMOVE = new byte[]{0x1B, 0x49, 0x01}; 
	/**
	 * Store, remove, remove-all and display share 0x1B 0x49 and end in 0x00, 0x01, 0x02 and 0x03.
	 */
	byte[] BCD_IMAGE_REMOVE_ALL = new byte[]{0x1B, 0x49, 0x02}; 
	
	/*################################
	 #  BCD image display Command
  	 ################################*/

	byte[] BCD_IMAGE_DISPLAY = new byte[]{0x1B, 0x49, 0x03};
	/**
	 * Display limits in pixels: 240 by 64 for the 2000 constants and 160 by 32 for the 3000 ones.
	 * The trailing underscores belong to the names.
	 */
	int 	BCD_2000_DISPLAY_IMAGE_MAX_WIDTH_ = 240;
	int 	BCD_3000_DISPLAY_IMAGE_MAX_WIDTH_ = 160;
	int 	BCD_2000_DISPLAY_IMAGE_MAX_HEIGHT_ = 64;
	int 	BCD_3000_DISPLAY_IMAGE_MAX_HEIGHT_ = 32;

	
	/*############################
	 # User defined characters control Command
  	 ############################*/
	
	 /**
     * 0x20 ~ 0x7F ASCII (transmission) (Default)
     * @return cmd
     */
    static byte[] cancelUserDefinedCharacters(){
        // Allocates a new array on each call. As a field initializer it runs once, so
        // CANCEL_USER_DEFINED_CHARACTERS always refers to that single array.
        byte[] cmd = new byte[3];
        cmd[0] = 0x1B;
        cmd[1] = 0x25;
        cmd[2] = 0x00;
        return cmd;
    }

    /*####################
    *# Visual function control  Command
    ####################*/

   /**
    * Character reverse display mode is turned off (default)
    * @return cmd
    */
   static byte[] turnReversedCharacterModeOff(){
       byte[] cmd = new byte[3];
       cmd[0] = 0x1F;
       cmd[1] = 0x72;
       cmd[2] = 0x00;
       return cmd;
   }

   /*######################
    *# Cursor display control command
    ######################*/

   /**
    * Cursor is not shown(default)
    * @return cmd
    */
   static byte[] setCursorOff(){
       byte[] cmd = new byte[3];
       cmd[0] = 0x1F;
       cmd[1] = 0x43;
       cmd[2] = 0x00;
       return cmd;
   }

   /*############################
   *# Character orientation align control command
   ############################*/

  /**
   * Set Left-alignment(default)
   * @return cmd
   */
  static byte[] leftAlignment(){
	  byte[] cmd = new byte[3]; 
	  cmd[0] = 0x1B;
	  cmd[1] = 0x61;
	  cmd[2] = 0x00;
      return cmd;
  }
  
  /*################################
  	 #  Printing raster format bit image control Command
    	 ################################*/

  static byte[] printRasterBitImageNormal(){
	  // Four bytes long, unlike every other method here, which builds three.
	  byte[] cmd = new byte[4];
	  cmd[0] = 0x1D;
	  cmd[1] = 0x76;
	  cmd[2] = 0x30;
	  cmd[3] = 0x00;
      return cmd;
  }

  /*################################
    	 #  BCD image store Command
      	 ################################*/

    static byte[] bcdImageStore(){
  	  // Supplies the 0x00 member of the 0x1B 0x49 image family for BCD_IMAGE_STORE.
  	  byte[] cmd = new byte[3];
  	  cmd[0] = 0x1B ;
  	  cmd[1] = 0x49 ;
  	  cmd[2] = 0x00 ;
        return cmd;
    }

	
}
