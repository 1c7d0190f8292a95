/*
 * Produces the compact local time stamp as a string.
 */
package hbyc.china.medical.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PublicUtils {

	/** The current local time as "yyyyMMddHHmmss", the time stamp sent with a check code. */
	public static String getDateMyFormat() {
		// Uses the device's default time zone; a new formatter on each call keeps SimpleDateFormat
		// from being shared between threads.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}
}
