// Stand-in for the saved queries of a Teamcenter server, not the real server.
package standin.teamcenter;

import com.teamcenter.soa.client.model.ModelObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the saved queries of a Teamcenter server, not the real server: each saved query
 * (an ImanQuery object) has a class and clauses of the form
 * {@code "property.path" op "${Entry = default}"} joined by AND; executing it walks the objects of
 * that class in the in-memory Teamcenter and keeps those that meet every clause whose entry has a
 * value. Values may hold the wildcard * and several alternatives separated by ';'; text compares
 * ignore case.
 */
public final class TcQueries {
	private static final Pattern CLAUSE = Pattern.compile("\"([^\"]+)\"\\s*(!=|>=|<=|=|>|<)\\s*\"([^\"]*)\"");
	private static final Pattern ENTRY = Pattern.compile("\\$\\{\\s*([^=}]+?)\\s*=\\s*([^}]*)\\}");
	private static final String[] DATE_FORMATS = { "dd-MMM-yyyy HH:mm:ss", "dd-MMM-yyyy HH:mm", "dd-MMM-yyyy", "yyyy-MM-dd'T'HH:mm:ss" };

	private final TcServer server;

	TcQueries(TcServer server) {
		this.server = server;
	}

	/**
	 * Defines only eight saved queries, whereas a real Teamcenter site comes with many more
	 * built-in ones.
	 */
	void init() {
		define("Item ID", "Item", "\"item_id\" = \"${Item ID = }\"");
		define("Item...", "Item", "\"item_id\" = \"${Item ID = }\" AND \"object_name\" = \"${Name = }\" AND \"object_type\" = \"${Type = }\""
				+ " AND \"object_desc\" = \"${Description = }\" AND \"owning_user.user_id\" = \"${Owning User = }\""
				+ " AND \"owning_group.name\" = \"${Owning Group = }\" AND \"release_status_list.name\" = \"${Release Status = }\"");
		define("Item Revision...", "ItemRevision", "\"items_tag.item_id\" = \"${Item ID = }\" AND \"item_revision_id\" = \"${Revision = }\""
				+ " AND \"object_name\" = \"${Name = }\" AND \"object_type\" = \"${Type = }\" AND \"object_desc\" = \"${Description = }\""
				+ " AND \"owning_user.user_id\" = \"${Owning User = }\" AND \"owning_group.name\" = \"${Owning Group = }\""
				+ " AND \"release_status_list.name\" = \"${Release Status = }\" AND \"creation_date\" >= \"${Created After = }\""
				+ " AND \"creation_date\" <= \"${Created Before = }\" AND \"last_mod_date\" >= \"${Modified After = }\""
				+ " AND \"last_mod_date\" <= \"${Modified Before = }\"");
		define("Dataset...", "Dataset", "\"object_name\" = \"${Name = }\" AND \"object_type\" = \"${Dataset Type = }\""
				+ " AND \"owning_user.user_id\" = \"${Owning User = }\" AND \"object_desc\" = \"${Description = }\"");
		define("General...", "WorkspaceObject", "\"object_name\" = \"${Name = }\" AND \"object_type\" = \"${Type = }\""
				+ " AND \"object_desc\" = \"${Description = }\" AND \"owning_user.user_id\" = \"${Owning User = }\"");
		define("Admin - Employee Information", "User", "\"user_id\" = \"${User ID = }\" AND \"user_name\" = \"${Person Name = }\"");
		define("__WEB_group", "Group", "\"name\" = \"${Name = }\"");
		define("Projects...", "TC_Project", "\"project_id\" = \"${Project ID = }\" AND \"project_name\" = \"${Project Name = }\"");
	}

	/** Creates a saved query. */
	public ModelObject define(String name, String queryClass, String clauses) {
		ModelObject q = server.create("ImanQuery");
		q.setValue("query_name", name);
		q.setValue("query_class", queryClass);
		q.setValue("query_clauses", clauses.startsWith("SELECT") ? clauses : "SELECT qid FROM " + queryClass + " WHERE " + clauses);
		return q;
	}

	/** A clause of a saved query. */
	public record Clause(String path, String op, String value, String entry, String defaultValue) {
	}

	/** The clauses of a saved query, in order. */
	public List<Clause> clauses(ModelObject query) {
		List<Clause> out = new ArrayList<>();
		String text = String.valueOf(query.getValue("query_clauses"));
		int where = text.indexOf(" WHERE ");
		Matcher m = CLAUSE.matcher(where < 0 ? text : text.substring(where));
		while (m.find()) {
			Matcher e = ENTRY.matcher(m.group(3));
			if (e.matches()) {
				out.add(new Clause(m.group(1), m.group(2), null, e.group(1).trim(), e.group(2).trim()));
			} else {
				out.add(new Clause(m.group(1), m.group(2), m.group(3), null, null));
			}
		}
		return out;
	}

	/** The class a saved query searches. */
	private static String queryClass(ModelObject query) {
		Object c = query.getValue("query_class");
		if (c != null) {
			return String.valueOf(c);
		}
		Matcher m = Pattern.compile("FROM\\s+(\\w+)").matcher(String.valueOf(query.getValue("query_clauses")));
		return m.find() ? m.group(1) : "WorkspaceObject";
	}

	/**
	 * Runs a saved query with the given entries and values.
	 *
	 * @throws IllegalArgumentException for an entry the query does not have
	 */
	public List<ModelObject> execute(ModelObject query, String[] entries, String[] values, int maxHits) {
		List<Clause> clauses = clauses(query);
		Map<String, String> given = new LinkedHashMap<>();
		for (int i = 0; entries != null && i < entries.length; i++) {
			String entry = entries[i];
			if (clauses.stream().noneMatch(c -> entry.equals(c.entry()))) {
				throw new IllegalArgumentException("The query entry \"" + entry + "\" is not valid for the query "
						+ query.getValue("query_name") + ".");
			}
			String value = values != null && i < values.length ? values[i] : null;
			if (value != null && !value.trim().isEmpty()) {
				given.put(entry, value);
			}
		}
		List<ModelObject> out = new ArrayList<>();
		for (ModelObject mo : server.all(queryClass(query))) {
			if (matches(mo, clauses, given)) {
				out.add(mo);
				if (maxHits > 0 && out.size() >= maxHits) {
					break;
				}
			}
		}
		return out;
	}

	private boolean matches(ModelObject mo, List<Clause> clauses, Map<String, String> given) {
		for (Clause c : clauses) {
			String wanted = c.entry() == null ? c.value() : given.getOrDefault(c.entry(), c.defaultValue());
			if (wanted == null || wanted.isEmpty()) {
				continue;
			}
			boolean any = false;
			for (Object v : values(mo, c.path().split("\\."), 0)) {
				for (String alternative : wanted.split(";")) {
					if (compare(v, c.op(), alternative.trim(), c.path())) {
						any = true;
					}
				}
			}
			if (!any && !(c.op().equals("!=") && values(mo, c.path().split("\\."), 0).isEmpty())) {
				return false;
			}
		}
		return true;
	}

	/** The values a property path reaches from an object (references and lists followed). */
	private List<Object> values(Object from, String[] path, int index) {
		List<Object> out = new ArrayList<>();
		if (from == null) {
			return out;
		}
		if (index == path.length) {
			if (from instanceof Collection) {
				out.addAll((Collection<?>) from);
			} else if (from instanceof Object[]) {
				out.addAll(List.of((Object[]) from));
			} else {
				out.add(from);
			}
			return out;
		}
		if (from instanceof Collection || from instanceof Object[]) {
			for (Object o : from instanceof Collection ? (Collection<?>) from : List.of((Object[]) from)) {
				out.addAll(values(o, path, index));
			}
			return out;
		}
		if (from instanceof ModelObject) {
			out.addAll(values(((ModelObject) from).getValue(path[index]), path, index + 1));
		}
		return out;
	}

	private boolean compare(Object actual, String op, String wanted, String path) {
		if (actual instanceof Calendar) {
			Calendar w = parseDate(wanted);
			if (w == null) {
				return false;
			}
			int cmp = ((Calendar) actual).compareTo(w);
			return test(cmp, op);
		}
		String a = actual instanceof ModelObject ? String.valueOf(((ModelObject) actual).getValue("object_string")) : String.valueOf(actual);
		if (op.equals("=") || op.equals("!=")) {
			boolean eq = path.endsWith("object_type") ? typeMatches(actual, wanted) : like(a, wanted);
			return op.equals("=") == eq;
		}
		try {
			return test(Double.compare(Double.parseDouble(a), Double.parseDouble(wanted)), op);
		} catch (NumberFormatException e) {
			return test(a.compareToIgnoreCase(wanted), op);
		}
	}

	private boolean typeMatches(Object actual, String wanted) {
		if (like(String.valueOf(actual), wanted)) {
			return true;
		}
		// a type also matches the names of its parent types when the search takes the type hierarchy
		String[] pref = server.preferences().get("QRY_search_type_hierarchy");
		if (pref != null && pref.length > 0 && "true".equalsIgnoreCase(pref[0])) {
			var type = server.type(String.valueOf(actual));
			return type != null && type.isInstanceOf(wanted);
		}
		return false;
	}

	private static boolean test(int cmp, String op) {
		switch (op) {
		case ">=":
			return cmp >= 0;
		case "<=":
			return cmp <= 0;
		case ">":
			return cmp > 0;
		case "<":
			return cmp < 0;
		case "!=":
			return cmp != 0;
		default:
			return cmp == 0;
		}
	}

	/** Text match ignoring case, * standing for any characters. */
	public static boolean like(String actual, String wanted) {
		StringBuilder regex = new StringBuilder();
		String[] parts = wanted.split("\\*", -1);
		for (int i = 0; i < parts.length; i++) {
			regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(actual).matches();
	}

	private static Calendar parseDate(String text) {
		for (String f : DATE_FORMATS) {
			try {
				Calendar c = Calendar.getInstance();
				c.setTime(new SimpleDateFormat(f, Locale.US).parse(text));
				return c;
			} catch (ParseException e) {
				// next format
			}
		}
		return null;
	}
}
