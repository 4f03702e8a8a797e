package com.torredex.bod.util;

import android.database.Cursor;

public class Closeables {
	/**
	 * Accepts null, so it can be called on a cursor that was never opened.
	 */
	public static void safelyClose(Cursor closeable){
		if(closeable != null){
			closeable.close();
		}
	}
}
