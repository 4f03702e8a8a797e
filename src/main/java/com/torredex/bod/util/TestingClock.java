/*
 * A clock whose date is set by hand, while its time still follows the system.
 */
package com.torredex.bod.util;

import com.torredex.bod.assets.BandDate;

import org.joda.time.DateTime;

public class TestingClock implements Clock {

	private BandDate today;

	public void setToday(BandDate today) {
		this.today = today;
	}
	@Override
	public BandDate today() {
		// Returns null until setToday has been called.
		return today;
	}
	@Override
	public DateTime now() {
		return DateTime.now();
	}

}
