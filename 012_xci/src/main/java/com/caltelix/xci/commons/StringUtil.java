package com.caltelix.xci.commons;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utility class for String operation.
 */
public abstract class StringUtil {

	private static final char ESCAPE_CHAR = '~';
	/**
	 * Order matters: '~' must be escaped first so that escapes produced for later characters are
	 * not escaped again. Decoding runs in reverse order so that a restored '~' is not read again
	 * as the start of another escape.
	 */
	private static final String[][] ESCAPE_MAP = {
			{ "" + ESCAPE_CHAR, ESCAPE_CHAR + "00" },
			{ "\\", ESCAPE_CHAR + "01" },
			{ "/", ESCAPE_CHAR + "02" },
			{ ":", ESCAPE_CHAR + "03" },
			{ ";", ESCAPE_CHAR + "04" },
			{ "*", ESCAPE_CHAR + "05" },
			{ "?", ESCAPE_CHAR + "06" },
			{ "\"", ESCAPE_CHAR + "07" },
			{ "<", ESCAPE_CHAR + "08" },
			{ ">", ESCAPE_CHAR + "09" },
			{ "|", ESCAPE_CHAR + "0A" },
			{ "%", ESCAPE_CHAR + "0B" },
			{ ",", ESCAPE_CHAR + "0C" },
			{ "#", ESCAPE_CHAR + "0D" },
			{ "$", ESCAPE_CHAR + "0E" },
			{ "!", ESCAPE_CHAR + "0F" },
			{ "+", ESCAPE_CHAR + "10" },
			{ "{", ESCAPE_CHAR + "11" },
			{ "}", ESCAPE_CHAR + "12" },
			{ "&", ESCAPE_CHAR + "13" },
			{ "[", ESCAPE_CHAR + "14" },
			{ "]", ESCAPE_CHAR + "15" },
			{ "\u2022", ESCAPE_CHAR + "16" },
			{ "'", ESCAPE_CHAR + "17" },
	};

	/**
	 * Returns true if string is null or empty or a NUL.
	 *
	 * @param str string to check
	 * @return true if string is null or empty or a NUL.
	 */
	public static boolean isNullOrEmpty(String str) {
		return (str == null ||
				str.length() <= 0 ||
				"\0".equals(str));
	}

	public static String getValidFileName(String fileName) {
		if (fileName == null) {
			return null;
		}

		// Runs of forbidden characters, optionally preceded by one '.', collapse into a single
		// '_'. For example "a.:b" becomes "a_b". This mapping cannot be reversed.
		return fileName.replaceAll("[.\\\\/:*?\"<>|]?[\\\\/:*?\"<>|]+", "_");
	}

	public static String getValidInvariantFileName(final String fileName) {
		return getValidInvariantFileName(fileName, -1);
	}

	/**
	 * Escapes characters not allowed in file names; if maxLength is exceeded,
	 * the result is truncated without splitting an escape sequence and marked with "~FF".
	 */
	public static String getValidInvariantFileName(String fileName,
			final int maxLength) {
		if (fileName == null) {
			return null;
		}

		String result = fileName;
		for (String[] entry : ESCAPE_MAP) {
			result = result.replace(entry[0], entry[1]);
		}

		// Example with maxLength 10 and "abcdefg~03h": the window at indices 4..6 is "efg", which
		// has no '~', so the cut is at 7 and the result is "abcdefg~FF", length 10. If '~' sits at
		// window offset 1, the cut moves back 2 so the partial escape is dropped. maxLength of 5
		// or less disables truncation.
		if (maxLength > 5 && result.length() > maxLength) {
			int index = maxLength - 3;
			final int escapeCharIndex =
					result.substring(maxLength - 6, maxLength - 3).indexOf(
							ESCAPE_CHAR);

			if (escapeCharIndex >= 0) {
				index = maxLength - 3 - (3 - escapeCharIndex);
			}

			result = result.substring(0, index) + ESCAPE_CHAR + "FF";
		}

		return result;
	}

	/**
	 * Reverses the escaping of getValidInvariantFileName. A "~FF" truncation marker is left as is.
	 */
	public static String getFileNameForValidInvariantFileName(String fileName) {
		if (fileName == null) {
			return null;
		}

		String result = fileName;
		for (int i = ESCAPE_MAP.length - 1; i >= 0; --i) {
			result = result.replace(ESCAPE_MAP[i][1], ESCAPE_MAP[i][0]);
		}

		return result;
	}

	/**
	 * Nulls among values are appended as "null". No values gives "".
	 */
	public static String concat(String separator, String... values) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < values.length; ++i) {
			buf.append(values[i]);
			if (i < (values.length - 1)) {
				buf.append(separator);
			}
		}
		return buf.toString();
	}

	public static String getBoolString(boolean bool) {
		return bool ? "1" : "0";
	}

	/**
	 * Converts a wildcard pattern ('*' and '?') into a regular
	 * expression pattern. The result can be used with the standard {@link
	 * java.util.regex} API to recognize strings which match the wildcard pattern.
	 */
	public static String wildcardToRegex(String pattern) {
		StringBuilder patternBuf = new StringBuilder();
		// Literal runs are wrapped in \Q..\E, '*' becomes .*, '?' becomes ., and a backslash
		// becomes an escaped backslash. Replacement strings double their backslashes for
		// appendReplacement.
		Pattern GLOB_PATTERN = Pattern.compile("[^*?\\\\]+|(\\*)|(\\?)|(\\\\)");
		Matcher matcher = GLOB_PATTERN.matcher(pattern);
		StringBuffer stringBuffer = new StringBuffer();

		while (matcher.find()) {
			if (matcher.group(1) != null) {
				matcher.appendReplacement(stringBuffer, ".*");
			} else if (matcher.group(2) != null) {
				matcher.appendReplacement(stringBuffer, ".");
			} else if (matcher.group(3) != null) {
				matcher.appendReplacement(stringBuffer, "\\\\\\\\");
			} else {
				// A literal run containing "\E" would end the quote early. That cannot happen
				// here, because backslashes are matched separately.
				matcher.appendReplacement(stringBuffer, "\\\\Q" + Matcher.quoteReplacement(matcher.group(0)) + "\\\\E");
			}
		}
		matcher.appendTail(stringBuffer);

		patternBuf.append(stringBuffer.toString());
		return patternBuf.toString();
	}

	/**
	 * Compare string containing optional wildcards to another.
	 *
	 * @param str
	 * @param wildcardPattern
	 * @return true if str matches the given pattern.
	 */
	public static boolean compareStringWithWildcard(String str,
			String wildcardPattern) {

		if (str == null || wildcardPattern == null) {
			return false;
		}

		// If wildcard pattern has no wildcards.
		if (wildcardPattern.indexOf('*') == -1 && wildcardPattern.indexOf('?') == -1) {
			return(str.equals(wildcardPattern));
		}

		String regex = wildcardToRegex(wildcardPattern);
		Matcher matcher = Pattern.compile(regex).matcher(str);
		return matcher.matches();
	}
}
