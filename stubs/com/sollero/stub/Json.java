// Tiny JSON reader and writer for the stub server.
package com.sollero.stub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses JSON into maps, lists, strings, Long or Double numbers, booleans and null, and writes
 * such values back, reading somewhat more than standard JSON allows.
 */
public final class Json {
	private final String s;
	private int i;

	private Json(String s) {
		this.s = s;
	}

	public static Object parse(String s) {
		if (s == null) throw new IllegalArgumentException("no JSON");
		Json p = new Json(s);
		Object v = p.value();
		p.ws();
		if (p.i < s.length()) throw p.error("trailing characters");
		return v;
	}

	public static String write(Object o) {
		StringBuilder b = new StringBuilder();
		write(b, o);
		return b.toString();
	}

	private static void write(StringBuilder b, Object o) {
		if (o == null) {
			b.append("null");
		} else if (o instanceof Map) {
			b.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) b.append(',');
				first = false;
				quote(b, String.valueOf(e.getKey()));
				b.append(':');
				write(b, e.getValue());
			}
			b.append('}');
		} else if (o instanceof Collection) {
			b.append('[');
			boolean first = true;
			for (Object v : (Collection<?>) o) {
				if (!first) b.append(',');
				first = false;
				write(b, v);
			}
			b.append(']');
		} else if (o instanceof Double || o instanceof Float) {
			double d = ((Number) o).doubleValue();
			b.append(Double.isNaN(d) || Double.isInfinite(d) ? "null" : String.valueOf(d));
		} else if (o instanceof Number || o instanceof Boolean) {
			b.append(o);
		} else {
			quote(b, o.toString());
		}
	}

	private static void quote(StringBuilder b, String s) {
		b.append('"');
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			switch (c) {
			case '"': b.append("\\\""); break;
			case '\\': b.append("\\\\"); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			case '\t': b.append("\\t"); break;
			case '\b': b.append("\\b"); break;
			case '\f': b.append("\\f"); break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
		}
		b.append('"');
	}

	private IllegalArgumentException error(String what) {
		return new IllegalArgumentException("bad JSON at " + i + ": " + what);
	}

	/**
	 * Skips whatever Character.isWhitespace accepts, form feed included, where standard JSON
	 * allows only space, tab, line feed and carriage return.
	 */
	private void ws() {
		while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
	}

	private char peek() {
		ws();
		if (i >= s.length()) throw error("unexpected end");
		return s.charAt(i);
	}

	private void expect(char c) {
		if (peek() != c) throw error("expected '" + c + "'");
		i++;
	}

	private Object value() {
		char c = peek();
		if (c == '{') return object();
		if (c == '[') return array();
		if (c == '"') return string();
		if (c == '-' || (c >= '0' && c <= '9')) return number();
		if (s.startsWith("true", i)) { i += 4; return Boolean.TRUE; }
		if (s.startsWith("false", i)) { i += 5; return Boolean.FALSE; }
		if (s.startsWith("null", i)) { i += 4; return null; }
		throw error("unexpected '" + c + "'");
	}

	private Map<String, Object> object() {
		Map<String, Object> m = new LinkedHashMap<>();
		expect('{');
		if (peek() == '}') { i++; return m; }
		while (true) {
			if (peek() != '"') throw error("expected key");
			String k = string();
			expect(':');
			m.put(k, value());
			if (peek() == ',') { i++; continue; }
			expect('}');
			return m;
		}
	}

	private List<Object> array() {
		List<Object> l = new ArrayList<>();
		expect('[');
		if (peek() == ']') { i++; return l; }
		while (true) {
			l.add(value());
			if (peek() == ',') { i++; continue; }
			expect(']');
			return l;
		}
	}

	private String string() {
		expect('"');
		StringBuilder b = new StringBuilder();
		while (true) {
			if (i >= s.length()) throw error("unterminated string");
			char c = s.charAt(i++);
			if (c == '"') return b.toString();
			if (c < 0x20) throw error("control character in string");
			if (c != '\\') { b.append(c); continue; }
			if (i >= s.length()) throw error("unterminated string");
			char e = s.charAt(i++);
			switch (e) {
			case '"': case '\\': case '/': b.append(e); break;
			case 'n': b.append('\n'); break;
			case 'r': b.append('\r'); break;
			case 't': b.append('\t'); break;
			case 'b': b.append('\b'); break;
			case 'f': b.append('\f'); break;
			case 'u':
				if (i + 4 > s.length()) throw error("bad \\u escape");
				try {
					b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
				} catch (NumberFormatException x) {
					throw error("bad \\u escape");
				}
				i += 4;
				break;
			default: throw error("bad escape");
			}
		}
	}

	/**
	 * Accepts 007, 1. and -.5, which standard JSON rejects; a run of digits too big for a long
	 * becomes a Double.
	 */
	private Number number() {
		int start = i;
		if (s.charAt(i) == '-') i++;
		boolean real = false;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') i++;
			else if (c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-') { real = true; i++; }
			else break;
		}
		String t = s.substring(start, i);
		try {
			if (!real) {
				try {
					return Long.parseLong(t);
				} catch (NumberFormatException big) {
					return Double.parseDouble(t);
				}
			}
			return Double.parseDouble(t);
		} catch (NumberFormatException x) {
			throw error("bad number " + t);
		}
	}
}
