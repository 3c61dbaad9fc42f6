/*
 * Stand-in for the maker's commonlib logger (com.bixolon.commonlib.log.LogService), which no registry
 * serves. Only the member MPosControllerLookup calls; it writes to the Android log.
 */
package com.bixolon.commonlib.log;

import android.util.Log;

public class LogService {

	/* level is an android.util.Log priority (3 = DEBUG) */
	public static void LogD(int level, String tag, String message) {
		Log.println(level, tag, message);
	}
}
