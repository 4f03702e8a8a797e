package com.torredex.bod.util;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;

public class Closeables {
	/**
	 * Accepts null, so it can be called on a cursor that was never opened.
	 */
	public static void safelyClose(Cursor closeable){
		if(closeable != null){
			closeable.close();
		}
	}

	/**
	 * Accepts null as well; a failure to close is ignored, as the stream is done with.
	 */
	public static void safelyClose(Closeable closeable){
		if(closeable != null){
			try {
				closeable.close();
			} catch (IOException ignore) {
			}
		}
	}
}
