/*
 * Reads the display metrics of a context's resources once, in the constructor, and reports the
 * screen's density bucket. Each is* check is an exact match on densityDpi, so a density outside
 * the four named buckets makes all four return false.
 */
package com.torredex.bod.ui.main;

import android.content.Context;
import android.util.DisplayMetrics;

public class Screen {

	private Context context;
	private DisplayMetrics metrics;

	public Screen(Context setContext) {
		context = setContext;
		metrics = context.getResources().getDisplayMetrics();
	}

	public boolean isXHDPI() {
		return getDensityDpi() == DisplayMetrics.DENSITY_XHIGH;
	}

	public boolean isHDPI() {
		return getDensityDpi() == DisplayMetrics.DENSITY_HIGH;
	}

	public boolean isMDPI() {
		return getDensityDpi() == DisplayMetrics.DENSITY_MEDIUM;
	}

	public boolean isLDPI() {
		return getDensityDpi() == DisplayMetrics.DENSITY_LOW;
	}

	public int getDensityDpi() {
		return metrics.densityDpi;
	}
}
