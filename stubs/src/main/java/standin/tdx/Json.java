/*
 * Stand-in for the 3DEXPERIENCE web services, not the real server: the JSON reading and writing
 * of the stand-in server (objects as LinkedHashMap, arrays as ArrayList, numbers as Long or
 * Double), so that the stand-ins need nothing beyond the JDK.
 */
package standin.tdx;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

	private final String s;
	private int pos = 0;

	private Json(String s) {
		this.s = s;
	}

	/** Parses a JSON text; throws IllegalArgumentException on malformed input. */
	static Object parse(String text) {
		Json json = new Json(text);
		Object value = json.value();
		json.blank();
		if (json.pos != text.length()) {
			throw new IllegalArgumentException("unexpected text after JSON value at " + json.pos);
		}
		return value;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> object(String text) {
		Object value = parse(text);
		if (!(value instanceof Map)) {
			throw new IllegalArgumentException("JSON object expected");
		}
		return (Map<String, Object>) value;
	}

	private void blank() {
		while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
			pos++;
		}
	}

	private Object value() {
		blank();
		if (pos >= s.length()) {
			throw new IllegalArgumentException("unexpected end of JSON");
		}
		char c = s.charAt(pos);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<>();
			pos++;
			blank();
			if (s.charAt(pos) == '}') {
				pos++;
				return map;
			}
			while (true) {
				blank();
				String key = string();
				blank();
				expect(':');
				map.put(key, value());
				blank();
				if (s.charAt(pos) == ',') {
					pos++;
				} else {
					expect('}');
					return map;
				}
			}
		} else if (c == '[') {
			List<Object> list = new ArrayList<>();
			pos++;
			blank();
			if (s.charAt(pos) == ']') {
				pos++;
				return list;
			}
			while (true) {
				list.add(value());
				blank();
				if (s.charAt(pos) == ',') {
					pos++;
				} else {
					expect(']');
					return list;
				}
			}
		} else if (c == '"') {
			return string();
		} else if (s.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		} else if (s.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		} else if (s.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		int start = pos;
		while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
			pos++;
		}
		String number = s.substring(start, pos);
		if (number.isEmpty()) {
			throw new IllegalArgumentException("unexpected character '" + c + "' at " + start);
		}
		return number.matches("-?[0-9]+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
	}

	private void expect(char c) {
		if (pos >= s.length() || s.charAt(pos) != c) {
			throw new IllegalArgumentException("'" + c + "' expected at " + pos);
		}
		pos++;
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		while (s.charAt(pos) != '"') {
			char c = s.charAt(pos++);
			if (c == '\\') {
				char e = s.charAt(pos++);
				switch (e) {
				case 'n': b.append('\n'); break;
				case 't': b.append('\t'); break;
				case 'r': b.append('\r'); break;
				case 'b': b.append('\b'); break;
				case 'f': b.append('\f'); break;
				case 'u': b.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16)); pos += 4; break;
				default: b.append(e);
				}
			} else {
				b.append(c);
			}
		}
		pos++;
		return b.toString();
	}

	/** Writes a value built of maps, lists, strings, numbers, booleans and null as JSON text. */
	static String write(Object value) {
		StringBuilder b = new StringBuilder();
		write(value, b);
		return b.toString();
	}

	private static void write(Object value, StringBuilder b) {
		if (value == null) {
			b.append("null");
		} else if (value instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				b.append(first ? "" : ",");
				first = false;
				write(String.valueOf(e.getKey()), b);
				b.append(':');
				write(e.getValue(), b);
			}
			b.append('}');
		} else if (value instanceof List) {
			b.append('[');
			boolean first = true;
			for (Object o : (List<?>) value) {
				b.append(first ? "" : ",");
				first = false;
				write(o, b);
			}
			b.append(']');
		} else if (value instanceof Number || value instanceof Boolean) {
			b.append(value);
		} else {
			b.append('"');
			for (char c : value.toString().toCharArray()) {
				switch (c) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default:
					if (c < 0x20) {
						b.append(String.format("\\u%04x", (int) c));
					} else {
						b.append(c);
					}
				}
			}
			b.append('"');
		}
	}
}
