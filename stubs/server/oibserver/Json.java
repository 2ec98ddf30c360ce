// Part of the server stand-in in stubs/: the small JSON reader and writer the server replacement uses.
package oibserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server replacement (see OIBServer): a tiny JSON reader and writer, so that the
 * server needs no library. Objects are LinkedHashMaps, arrays Lists, numbers Long or Double,
 * JSON null is Java null.
 */
final class Json {

	private final String text;
	private int pos;

	private Json(String text) {
		this.text = text;
	}

	/** Parses one JSON value; throws IllegalArgumentException on malformed text. */
	static Object parse(String text) {
		Json json = new Json(text);
		Object value = json.value();
		json.skipSpace();
		if (json.pos != text.length()) {
			throw json.error();
		}
		return value;
	}

	/** Writes a value made of maps, lists, strings, numbers, booleans and null. */
	static String write(Object value) {
		StringBuilder out = new StringBuilder();
		write(value, out);
		return out.toString();
	}

	private static void write(Object value, StringBuilder out) {
		if (value instanceof Map) {
			out.append('{');
			String comma = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				out.append(comma);
				write(String.valueOf(e.getKey()), out);
				out.append(':');
				write(e.getValue(), out);
				comma = ",";
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			String comma = "";
			for (Object item : (List<?>) value) {
				out.append(comma);
				write(item, out);
				comma = ",";
			}
			out.append(']');
		} else if (value instanceof String) {
			out.append('"');
			for (char c : ((String) value).toCharArray()) {
				if (c == '"' || c == '\\') {
					out.append('\\').append(c);
				} else if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
			out.append('"');
		} else {
			out.append(value); // Number, Boolean, or null
		}
	}

	private Object value() {
		skipSpace();
		if (pos >= text.length()) {
			throw error();
		}
		char c = text.charAt(pos);
		if (c == '{') {
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			pos++;
			if (peek('}')) {
				return map;
			}
			do {
				skipSpace();
				String key = string();
				expect(':');
				map.put(key, value());
			} while (peek(','));
			expect('}');
			return map;
		}
		if (c == '[') {
			List<Object> list = new ArrayList<Object>();
			pos++;
			if (peek(']')) {
				return list;
			}
			do {
				list.add(value());
			} while (peek(','));
			expect(']');
			return list;
		}
		if (c == '"') {
			return string();
		}
		for (String word : new String[] { "true", "false", "null" }) {
			if (text.startsWith(word, pos)) {
				pos += word.length();
				return word.equals("null") ? null : Boolean.valueOf(word);
			}
		}
		int start = pos;
		while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
			pos++;
		}
		String number = text.substring(start, pos);
		try {
			return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
		} catch (NumberFormatException e) {
			throw error();
		}
	}

	private String string() {
		if (pos >= text.length() || text.charAt(pos) != '"') {
			throw error();
		}
		StringBuilder out = new StringBuilder();
		for (pos++; pos < text.length(); pos++) {
			char c = text.charAt(pos);
			if (c == '"') {
				pos++;
				return out.toString();
			}
			if (c == '\\' && pos + 1 < text.length()) {
				char e = text.charAt(++pos);
				if (e == 'u' && pos + 4 < text.length()) {
					out.append((char) Integer.parseInt(text.substring(pos + 1, pos + 5), 16));
					pos += 4;
				} else {
					out.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
				}
			} else {
				out.append(c);
			}
		}
		throw error();
	}

	private void skipSpace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
	}

	/** Consumes c (after blanks) when it comes next. */
	private boolean peek(char c) {
		skipSpace();
		if (pos < text.length() && text.charAt(pos) == c) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(char c) {
		if (!peek(c)) {
			throw error();
		}
	}

	private IllegalArgumentException error() {
		return new IllegalArgumentException("malformed JSON at " + pos);
	}
}
