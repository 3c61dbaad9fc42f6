/*
 * Declares an empty Thread subclass whose only member is a log tag.
 */
package com.bixolon.mpos.print;

public class PDFDataManager extends Thread {
	private static final String TAG = "MPosBluetooth";
}
