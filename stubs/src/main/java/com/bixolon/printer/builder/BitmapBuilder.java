// Stand-in for the maker's com.bixolon.printer.builder.BitmapBuilder, which no registry serves: the
// same work as the project's print.BitmapManager, so it hands on to it.
package com.bixolon.printer.builder;

import android.graphics.Bitmap;

import com.bixolon.mpos.print.BitmapManager;

public class BitmapBuilder {
	public static byte[] bitmap2printerData(Bitmap bitmap, int width, int height, int level, int startY) {
		return BitmapManager.bitmap2printerData(bitmap, width, height, level, startY);
	}
}
