package com.caltelix.xci.commons;

import java.util.List;

/**
 * Utility class for List operation.
 */
public abstract class ListUtil {

	/**
	 * Joins the entries for log and error messages, e.g. [A/1, B/2] gives "A/1, B/2".
	 *
	 * @param list entries to join, may be null
	 * @return the entries separated by ", ", empty for an empty list and "null" for null
	 */
	public static String toString(List<?> list) {
		// A null list gives "null" rather than an empty string, so a missing list stays visible in
		// a message.
		if (list == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		// This flag keeps ", " out of the front of the text; a null entry is written as "null".
		boolean first = true;
		for (Object entry : list) {
			if (!first) {
				sb.append(", ");
			}
			sb.append(entry);
			first = false;
		}
		return sb.toString();
	}
}
