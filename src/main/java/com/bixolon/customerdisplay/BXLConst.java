/*
 * Holds constants as interface fields, which are implicitly public, static and final: alignment
 * codes 0, 1 and 2, and the text of error messages.
 */
package com.bixolon.customerdisplay;

public interface BXLConst {
	//ALIGNMENT
	final int ALIGNMENT_LEFT 						= 0;
	final int ALIGNMENT_CENTER						= 1;
	final int ALIGNMENT_RIGHT						= 2;
	
	//ERROR_MESSAGE
	final String ERROR_TEXT_NULL_OR_LENGTH_ZERO		= "Specified text is null or length is zero";
	final String ERROR_BITMAP_FILE_NAME				= "fileName was not found";
	final String ERROR_BITMAP_WIDTH					= "width parameter is invalid or too big";
	final String ERROR_BITMAP_ALIGNMENT				= "Alignment is invalid or too big";
	/**
	 * The invalid and illegal parameter texts match the literals thrown by the image store methods
	 * of the customer display class.
	 */
	final String ERROR_INVALID_PARAMETER			= "Invalid parameter";
	final String ERROR_COMMAND_INVALID				= "Command is invalid";
	final String ERROR_ILLEGAL_PARAMETER			= "An invalid parameter value was used.";
}
