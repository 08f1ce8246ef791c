// Stand-in for the Enovia database behind the ADK, not the real ADK.
package matrix.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import matrix.util.MatrixException;

/**
 * Stand-in for the Enovia database behind the ADK, not the real ADK: one plain in-memory store of
 * business objects, relationships, persons and type derivations, shared by all contexts of the
 * JVM. Objects are added through MQLCommand; the persons that may log in are those added by MQL
 * plus the bootstrap persons of the system property "matrix.standin.persons"
 * ("user:password,user2:password2").
 */
final class Store {

	static final Store DB = new Store();

	/** A business object or relationship: basic properties, attributes, files and its ends. */
	static final class Entry {
		final String id;
		final boolean relationship;
		final Map<String, String> basics = new LinkedHashMap<>();
		final Map<String, String> attributes = new LinkedHashMap<>();
		final List<String> files = new ArrayList<>();
		String from;
		String to;

		Entry(String id, boolean relationship) {
			this.id = id;
			this.relationship = relationship;
		}
	}

	static final class PersonEntry {
		final String password;
		final Map<String, String> properties = new LinkedHashMap<>();
		final List<String> assignments = new ArrayList<>();

		PersonEntry(String password) {
			this.password = password;
		}
	}

	private final Map<String, Entry> objects = new LinkedHashMap<>();
	private final Map<String, Entry> relationships = new LinkedHashMap<>();
	private final Map<String, PersonEntry> persons = new HashMap<>();
	private final Map<String, List<String>> typeParents = new HashMap<>();
	private long sequence = 0;

	private Store() {
	}

	synchronized void login(String user, String password) throws MatrixException {
		String bootstrap = System.getProperty("matrix.standin.persons", "");
		for (String pair : bootstrap.split(",")) {
			int colon = pair.indexOf(':');
			if (colon > 0 && !persons.containsKey(pair.substring(0, colon).trim())) {
				persons.put(pair.substring(0, colon).trim(), new PersonEntry(pair.substring(colon + 1)));
			}
		}
		PersonEntry person = user == null ? null : persons.get(user);
		if (person == null || !person.password.equals(password == null ? "" : password)) {
			throw new MatrixException("Authentication failed for user [" + user + "]");
		}
	}

	synchronized PersonEntry person(String name) {
		return persons.get(name);
	}

	synchronized void addPerson(String name, String password) {
		persons.put(name, new PersonEntry(password));
	}

	synchronized Entry object(String id) {
		return objects.get(id);
	}

	synchronized Entry relationship(String id) {
		return relationships.get(id);
	}

	synchronized List<Entry> objects() {
		return new ArrayList<>(objects.values());
	}

	synchronized List<Entry> relationships() {
		return new ArrayList<>(relationships.values());
	}

	synchronized Entry add(boolean relationship) {
		sequence++;
		String id = (relationship ? "62104." : "21376.") + (40000 + sequence) + "." + (10000 + sequence) + "." + sequence;
		Entry e = new Entry(id, relationship);
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		e.basics.put("originated", now);
		e.basics.put("modified", now);
		(relationship ? relationships : objects).put(id, e);
		return e;
	}

	synchronized void derive(String type, String parent) {
		typeParents.computeIfAbsent(type, k -> new ArrayList<>()).add(parent);
	}

	synchronized List<String> parents(String type) {
		return new ArrayList<>(typeParents.getOrDefault(type, new ArrayList<>()));
	}

	/** True when type is typePattern, a wildcard match of it or, with subtypes, derived from it. */
	synchronized boolean typeMatches(String type, String typePattern, boolean withSubTypes) {
		for (String pattern : typePattern.split(",")) {
			if (matches(type, pattern.trim(), false)) {
				return true;
			}
			if (withSubTypes && type != null) {
				for (String parent : typeParents.getOrDefault(type, new ArrayList<>())) {
					if (typeMatches(parent, pattern.trim(), true)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Wildcard match with * and ?; an empty or null pattern matches everything. */
	static boolean matches(String value, String pattern, boolean ignoreCase) {
		if (pattern == null || pattern.isEmpty() || "*".equals(pattern)) {
			return true;
		}
		if (value == null) {
			return false;
		}
		StringBuilder regex = new StringBuilder();
		for (char c : (ignoreCase ? pattern.toLowerCase(Locale.ROOT) : pattern).toCharArray()) {
			regex.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
		}
		return (ignoreCase ? value.toLowerCase(Locale.ROOT) : value).matches(regex.toString());
	}

	static boolean isDateSelect(String select) {
		String s = select.endsWith(".generic") ? select.substring(0, select.length() - ".generic".length()) : select;
		return s.equals("originated") || s.endsWith(".originated") || s.equals("modified") || s.endsWith(".modified")
				|| s.endsWith("actual");
	}

	/**
	 * Evaluates a select expression on an entry: basic properties (type, name, revision,
	 * majorrevision, minorrevision, id, physicalid, dates as seconds since the epoch, ...),
	 * attribute[NAME], and the navigations majorid, bestsofar, lastmajorid, from and to. Returns
	 * null when the entry has no such value.
	 */
	synchronized String select(Entry entry, String select) {
		List<String> segments = new ArrayList<>();
		int depth = 0;
		StringBuilder current = new StringBuilder();
		for (char c : select.trim().toCharArray()) {
			if (c == '[') {
				depth++;
			} else if (c == ']') {
				depth--;
			}
			if (c == '.' && depth == 0) {
				segments.add(current.toString());
				current.setLength(0);
			} else {
				current.append(c);
			}
		}
		segments.add(current.toString());
		Entry e = entry;
		for (int i = 0; i < segments.size(); i++) {
			String seg = segments.get(i);
			boolean last = i == segments.size() - 1;
			if (e == null) {
				return null;
			}
			if (seg.startsWith("attribute[") && seg.endsWith("]")) {
				String value = e.attributes.get(seg.substring("attribute[".length(), seg.length() - 1));
				// "attribute[X].value" is the same as "attribute[X]"
				return (last || "value".equals(segments.get(i + 1))) ? value : null;
			}
			switch (seg) {
			case "majorid":
				if (last) {
					return e.id;
				}
				break;
			case "bestsofar":
			case "lastmajorid":
				Entry found = null;
				for (Entry o : objects.values()) {
					if (Objects.equals(o.basics.get("type"), e.basics.get("type")) && Objects.equals(o.basics.get("name"), e.basics.get("name"))
							&& ("lastmajorid".equals(seg) || "TRUE".equalsIgnoreCase(o.basics.getOrDefault("isbestsofar", "TRUE")))) {
						found = o;
					}
				}
				if ("lastmajorid".equals(seg)) {
					return found == null ? null : found.id;
				}
				e = found;
				if (last) {
					return e == null ? null : e.id;
				}
				break;
			case "from":
			case "to":
				if (!e.relationship) {
					return null;
				}
				e = objects.get("from".equals(seg) ? e.from : e.to);
				if (last) {
					return e == null ? null : e.id;
				}
				break;
			default:
				if (!last && !"generic".equals(segments.get(i + 1)) && !"actual".equals(segments.get(i + 1))) {
					return null;
				}
				return basic(e, last ? seg : seg + "." + String.join(".", segments.subList(i + 1, segments.size())));
			}
		}
		return null;
	}

	private static String basic(Entry e, String key) {
		String k = key.endsWith(".generic") ? key.substring(0, key.length() - ".generic".length()) : key;
		String revision = e.basics.getOrDefault("revision", "");
		switch (k) {
		case "id":
			return e.id;
		case "physicalid":
			return e.basics.getOrDefault("physicalid", e.id);
		case "majorrevision":
			return revision.contains(".") ? revision.substring(0, revision.indexOf('.')) : revision;
		case "minorrevision":
			return revision.contains(".") ? revision.substring(revision.indexOf('.') + 1) : "";
		case "isbestsofar":
			return e.basics.getOrDefault("isbestsofar", "TRUE");
		case "current.actual":
			return e.basics.getOrDefault("current.actual", e.basics.get("modified"));
		default:
			return e.basics.get(k);
		}
	}
}
