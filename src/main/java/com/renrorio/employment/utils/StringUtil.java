/*
 * Formats a millisecond timestamp as "MM-dd HH:mm", without the year, in the device's default
 * locale and time zone.
 */
package com.renrorio.employment.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Time formatting for refresh labels. */
public class StringUtil {

	public static String pareHMSData(long time) {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
				.format(new Date(time));
	}
}
