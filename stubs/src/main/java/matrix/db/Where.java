// Stand-in for the where clauses of the Enovia database, not the real ADK.
package matrix.db;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the where clauses of the Enovia database, not the real ADK: evaluates a where
 * expression on one entry of the in-memory store. Understood are comparisons joined with &&, ||
 * and parentheses; the operators ==, !=, ~~ (wildcard, ignoring case), &gt;=, &lt;=, &gt;, &lt;
 * and "matchlist LIST SEPARATOR"; operands are quoted literals, true/false/numbers, or select
 * expressions on the entry.
 */
final class Where {

	private final List<String> tokens = new ArrayList<>();
	private int pos = 0;
	private final Store.Entry entry;

	private Where(String expression, Store.Entry entry) {
		this.entry = entry;
		int i = 0;
		String s = expression;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '(' || c == ')') {
				tokens.add(String.valueOf(c));
				i++;
			} else if (c == '"' || c == '\'') {
				int end = s.indexOf(c, i + 1);
				end = end < 0 ? s.length() : end;
				tokens.add("\u0000" + s.substring(i + 1, end));
				i = end + 1;
			} else if ("=!~<>&|".indexOf(c) >= 0) {
				int start = i;
				while (i < s.length() && "=!~<>&|".indexOf(s.charAt(i)) >= 0) {
					i++;
				}
				tokens.add(s.substring(start, i));
			} else {
				int start = i;
				int depth = 0;
				while (i < s.length()) {
					char d = s.charAt(i);
					if (d == '[') {
						depth++;
					} else if (d == ']') {
						depth--;
					} else if (depth == 0 && (Character.isWhitespace(d) || "()=!~<>&|\"'".indexOf(d) >= 0)) {
						break;
					}
					i++;
				}
				tokens.add(s.substring(start, i));
			}
		}
	}

	static boolean matches(String expression, Store.Entry entry) {
		if (expression == null || expression.trim().isEmpty()) {
			return true;
		}
		Where where = new Where(expression, entry);
		return where.or();
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : null;
	}

	private boolean or() {
		boolean result = and();
		while ("||".equals(peek())) {
			pos++;
			result = and() | result;
		}
		return result;
	}

	private boolean and() {
		boolean result = unary();
		while ("&&".equals(peek())) {
			pos++;
			result = unary() & result;
		}
		return result;
	}

	private boolean unary() {
		if ("(".equals(peek())) {
			pos++;
			boolean result = or();
			if (")".equals(peek())) {
				pos++;
			}
			return result;
		}
		String left = operand(tokens.get(pos++));
		String op = peek();
		if (op == null || ")".equals(op) || "&&".equals(op) || "||".equals(op)) {
			return "true".equalsIgnoreCase(left);
		}
		pos++;
		if ("matchlist".equalsIgnoreCase(op)) {
			String list = operand(tokens.get(pos++));
			String separator = operand(tokens.get(pos++));
			return Arrays.asList(list.split(java.util.regex.Pattern.quote(separator))).contains(left);
		}
		String right = operand(tokens.get(pos++));
		switch (op) {
		case "==":
			return isBoolean(left) && isBoolean(right) ? left.equalsIgnoreCase(right) : left.equals(right);
		case "!=":
			return isBoolean(left) && isBoolean(right) ? !left.equalsIgnoreCase(right) : !left.equals(right);
		case "~~":
			return Store.matches(left, right, true);
		default:
			int cmp = Long.compare(time(left), time(right));
			return ">=".equals(op) ? cmp >= 0 : "<=".equals(op) ? cmp <= 0 : ">".equals(op) ? cmp > 0 : cmp < 0;
		}
	}

	private static boolean isBoolean(String value) {
		return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
	}

	private String operand(String token) {
		if (token.startsWith("\u0000")) {
			return token.substring(1);
		}
		String value = Store.DB.select(entry, token);
		if (value != null) {
			return value;
		}
		return isBoolean(token) || token.matches("-?[0-9.]+") ? token : "";
	}

	/** Seconds since the epoch, or a date in the generic pattern, as milliseconds. */
	private static long time(String value) {
		if (value.matches("[0-9]+")) {
			return Long.parseLong(value) * 1000L;
		}
		SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(value).getTime();
		} catch (ParseException e) {
			return 0L;
		}
	}
}
