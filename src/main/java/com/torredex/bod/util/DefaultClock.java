/*
 * Answers both clock queries from the system's current date and time.
 */
package com.torredex.bod.util;

import com.torredex.bod.assets.BandDate;

import org.joda.time.DateTime;

public class DefaultClock implements Clock {
	@Override
	public BandDate today() {
		return BandDate.today();
	}

	@Override
	public DateTime now() {
		return DateTime.now();
	}
}
