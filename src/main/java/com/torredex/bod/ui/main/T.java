/*
 * Shows a long toast for a text, a list of ints, a float or a boolean, converting the value to a
 * string first.
 */
package com.torredex.bod.ui.main;

import android.content.Context;
import android.widget.Toast;

public class T extends Toast {

	public T(Context context) {
		super(context);
	}

	public static void s(Context context, CharSequence text) {
		makeToast(context, text);
	}

	/**
	 * Each value gets a leading space, so (3, 7) shows " 3 7"; with no values the toast text is
	 * empty.
	 */
	public static void s(Context context, int... integer) {
		String buildString = "";
		for (int val = 0; val < integer.length; val++) {
			buildString += " " + Integer.toString(integer[val]);
		}
		makeToast(context, buildString);
	}

	public static void s(Context context, float value) {
		makeToast(context, Float.toString(value));
	}

	public static void s(Context context, boolean bool) {
		makeToast(context, Boolean.toString(bool));
	}
	
	private static void makeToast(Context context, CharSequence text) {
		makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
