package com.caltelix.xci.commons;

/**
 * HTML helpers for the web pages.
 */
public class HTMLUtil {

	private HTMLUtil() {
	}

	/**
	 * Escapes the characters that start markup or end a double-quoted attribute (&amp;, &lt;, &gt;,
	 * &quot;), so a value can be written as element text. Single quotes are left as they are.
	 *
	 * @param text the raw text, may be null
	 * @return the escaped text, "" for null
	 */
	public static String escape(final String text) {
		if (text == null) {
			return "";
		}
		// The 16 extra characters leave room for a few escapes before the builder grows.
		final StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			// Each '&' is escaped, so existing entities are escaped again: "&lt;" becomes
			// "&amp;lt;".
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
