package com.caltelix.xci.commons;

import java.lang.reflect.Array;
import java.util.Arrays;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * Utility class for array operations.
 */
public abstract class ArrayUtil {

	/**
	 * Joins two arrays into a new one holding the elements of the first
	 * followed by those of the second; its element type is that of the first.
	 *
	 * @param first first elements
	 * @param second following elements
	 * @return new array
	 */
	public static <T> T[] concat(final T[] first, final T[] second) {
		// copyOf keeps the runtime element type of first. Elements of second that are not of that
		// type throw ArrayStoreException, and either array being null throws NullPointerException.
		final T[] result = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * Returns the values at the positions where the filter holds a non-null
	 * value, e.g. values [A, B, C] with filter [1, null, 3] give [A, C].
	 *
	 * @param values values to pick from
	 * @param filter values deciding which positions are kept
	 * @param type element type of the result
	 * @return new array of the given type
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] getValuesWhereNotNull(final Object[] values, final Object[] filter, final Class<T> type) {
		int count = 0;
		// The result follows filter's length. A filter longer than values throws
		// ArrayIndexOutOfBoundsException, and values beyond the filter are ignored.
		for (final Object f : filter) {
			if (f != null) {
				count++;
			}
		}
		final T[] result = (T[]) Array.newInstance(type, count);
		int j = 0;
		for (int i = 0; i < filter.length; i++) {
			if (filter[i] != null) {
				// A kept value of another type throws ClassCastException; a null value at a kept
				// position stays null.
				result[j++] = type.cast(values[i]);
			}
		}
		return result;
	}

	/**
	 * Formats one array as a row, e.g. "[A, null, [1, 2]]".
	 *
	 * @param values values, may be null
	 * @return readable text
	 */
	public static String toString(final Object[] values) {
		return Arrays.deepToString(values);
	}

	/**
	 * Formats several arrays, one row each, on lines of their own.
	 *
	 * @param rows arrays to format
	 * @return readable text
	 */
	public static String toString(final Object[]... rows) {
		// A call with one plain Object[] resolves to toString(Object[]) instead and gives a single
		// row.
		return toString(true, rows);
	}

	/**
	 * Formats several arrays, one row each.
	 *
	 * @param multiLine true puts every row on a line of its own, false puts all on one line
	 * @param rows arrays to format
	 * @return readable text
	 */
	public static String toString(final boolean multiLine, final Object[]... rows) {
		// A null row inside rows is printed as "null" by deepToString.
		if (rows == null) {
			return "null";
		}
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows.length; i++) {
			if (i > 0) {
				sb.append(multiLine ? "\n" : " ");
			}
			sb.append(Arrays.deepToString(rows[i]));
		}
		return sb.toString();
	}

	/**
	 * Logs parallel arrays line by line: line i holds the i-th element of
	 * every array, e.g. column names and their values give "NAME = value".
	 *
	 * @param log logger to write to
	 * @param level level to log at
	 * @param columns parallel arrays
	 */
	public static void logValues(final Logger log, final Level level, final Object[]... columns) {
		// Returns early when the level is off, so no strings are built.
		if (columns == null || !log.isEnabled(level)) {
			return;
		}
		// The longest column sets the number of lines, and missing cells print empty: names [A, B]
		// with values [1] give "  A = 1" and "  B = ".
		int lines = 0;
		for (final Object[] column : columns) {
			if (column != null) {
				lines = Math.max(lines, column.length);
			}
		}
		for (int i = 0; i < lines; i++) {
			final StringBuilder sb = new StringBuilder("  ");
			for (int c = 0; c < columns.length; c++) {
				if (c > 0) {
					sb.append(" = ");
				}
				final Object[] column = columns[c];
				sb.append(column != null && i < column.length ? format(column[i]) : "");
			}
			log.log(level, sb.toString());
		}
	}

	/**
	 * Formats one value, arrays with their elements.
	 */
	private static String format(final Object value) {
		// Wrapping the value in an array makes deepToString expand nested arrays too; the outer
		// brackets are cut off. Values [1, 2] become "[1, 2]", and null becomes "null".
		final String s = Arrays.deepToString(new Object[] { value });
		return s.substring(1, s.length() - 1);
	}
}
