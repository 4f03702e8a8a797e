/*
 * Puts the current band date and the current instant behind one interface so implementations can
 * be swapped.
 */
package com.torredex.bod.util;

import com.torredex.bod.assets.BandDate;

import org.joda.time.DateTime;

public interface Clock {
	BandDate today();
	DateTime now();
}
