// Stand-in for the Enovia ADK type matrix.util.DateFormatUtil, not the real ADK.
package matrix.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import matrix.db.Context;

/**
 * Stand-in for the Enovia ADK type matrix.util.DateFormatUtil, not the real ADK: the date formats
 * of the stand-in database. The stand-in hands out dates as seconds since the epoch; these patterns
 * are the ones its users and its generic date strings would use.
 */
public class DateFormatUtil {

	private DateFormatUtil() {
	}

	/**
	 * The user's preferred date format; the stand-in's users all use the US pattern.
	 */
	public static SimpleDateFormat initDateFormat(Context context) {
		return new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
	}

	public static DateFormat getGenericDateFormat() {
		return new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
	}
}
