// Stand-in for the Enovia ADK type matrix.db.MQLCommand, not the real ADK.
package matrix.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.util.MatrixException;

/**
 * Stand-in for the Enovia ADK type matrix.db.MQLCommand, not the real ADK: runs the few MQL
 * commands the stand-in database understands, on a connected context ("$1", "$2" ... stand for
 * the given arguments):
 * <ul>
 * <li>add person NAME password PASSWORD</li>
 * <li>modify person NAME property KEY value VALUE | assign USER</li>
 * <li>print person NAME select property[KEY].value</li>
 * <li>add type NAME derived PARENT</li>
 * <li>add businessobject TYPE NAME REVISION [KEY VALUE]... (prints the new object id)</li>
 * <li>modify businessobject ID [KEY VALUE]...</li>
 * <li>connect businessobject ID relationship TYPE to ID [KEY VALUE]... (prints the new
 * relationship id)</li>
 * <li>checkin businessobject ID FILE</li>
 * </ul>
 * KEY is a basic property (vault, policy, owner, current, description, physicalid, isbestsofar,
 * organization, project, majororder, ...) or else an attribute name.
 */
public class MQLCommand {

	private static final List<String> BASICS = Arrays.asList("vault", "policy", "owner", "current", "description", "physicalid",
			"isbestsofar", "organization", "project", "majororder", "minororder", "versionid", "revindex", "originated", "modified",
			"current.actual");

	public static String exec(Context context, String command, String[] args) throws MatrixException {
		context.checkConnected();
		List<String> t = tokenize(command, args);
		if (t.size() < 3) {
			throw new MatrixException("Unknown command: " + command);
		}
		String verb = t.get(0).toLowerCase();
		boolean bus = t.get(1).toLowerCase().startsWith("bus");
		boolean person = t.get(1).equalsIgnoreCase("person");
		Store.Entry e;
		synchronized (Store.DB) {
			if ("add".equals(verb) && person && t.size() == 5 && "password".equals(t.get(3))) {
				Store.DB.addPerson(t.get(2), t.get(4));
				return "";
			} else if ("modify".equals(verb) && person && Store.DB.person(t.get(2)) != null) {
				Store.PersonEntry p = Store.DB.person(t.get(2));
				if (t.size() == 7 && "property".equals(t.get(3)) && "value".equals(t.get(5))) {
					p.properties.put(t.get(4), t.get(6));
				} else if (t.size() == 5 && "assign".equals(t.get(3))) {
					p.assignments.add(t.get(4));
				} else {
					throw new MatrixException("Unknown command: " + command);
				}
				return "";
			} else if ("print".equals(verb) && person) {
				Store.PersonEntry p = Store.DB.person(t.get(2));
				if (p == null) {
					throw new MatrixException("Person [" + t.get(2) + "] does not exist");
				}
				StringBuilder out = new StringBuilder();
				for (String select : t.subList(Math.min(4, t.size()), t.size())) {
					if (select.startsWith("property[") && select.endsWith("].value")
							&& p.properties.containsKey(select.substring("property[".length(), select.length() - "].value".length()))) {
						String key = select.substring("property[".length(), select.length() - "].value".length());
						out.append(out.length() == 0 ? "person " + t.get(2) + "\n" : "").append("    ").append(select).append(" = ")
								.append(p.properties.get(key)).append("\n");
					}
				}
				return out.toString();
			} else if ("add".equals(verb) && "type".equalsIgnoreCase(t.get(1)) && t.size() == 5 && "derived".equals(t.get(3))) {
				Store.DB.derive(t.get(2), t.get(4));
				return "";
			} else if ("add".equals(verb) && bus && t.size() >= 5) {
				e = Store.DB.add(false);
				e.basics.put("type", t.get(2));
				e.basics.put("name", t.get(3));
				e.basics.put("revision", t.get(4));
				e.basics.put("vault", "vplm");
				e.basics.put("owner", context.getUser());
				set(e, t, 5, command);
				return e.id;
			} else if ("modify".equals(verb) && bus && (e = Store.DB.object(t.get(2))) != null) {
				set(e, t, 3, command);
				e.basics.put("modified", String.valueOf(System.currentTimeMillis() / 1000));
				return "";
			} else if ("connect".equals(verb) && bus && t.size() >= 7 && "relationship".equals(t.get(3)) && "to".equals(t.get(5))
					&& Store.DB.object(t.get(2)) != null && Store.DB.object(t.get(6)) != null) {
				e = Store.DB.add(true);
				e.basics.put("type", t.get(4));
				e.basics.put("name", t.get(4));
				e.basics.put("owner", context.getUser());
				e.from = t.get(2);
				e.to = t.get(6);
				set(e, t, 7, command);
				return e.id;
			} else if ("checkin".equals(verb) && bus && t.size() == 4 && (e = Store.DB.object(t.get(2))) != null) {
				e.files.add(new java.io.File(t.get(3)).getName());
				return "";
			}
		}
		throw new MatrixException("Unknown command or object: " + command);
	}

	private static void set(Store.Entry e, List<String> t, int from, String command) throws MatrixException {
		if ((t.size() - from) % 2 != 0) {
			throw new MatrixException("Key without value: " + command);
		}
		for (int i = from; i < t.size(); i += 2) {
			(BASICS.contains(t.get(i)) ? e.basics : e.attributes).put(t.get(i), t.get(i + 1));
		}
	}

	/** Splits at blanks outside quotes, drops a closing ";" and puts the arguments for $1, $2 .... */
	private static List<String> tokenize(String command, String[] args) {
		List<String> tokens = new ArrayList<>();
		String s = command.trim();
		if (s.endsWith(";")) {
			s = s.substring(0, s.length() - 1);
		}
		StringBuilder current = null;
		char quote = 0;
		for (char c : s.toCharArray()) {
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				} else {
					current.append(c);
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
				current = current == null ? new StringBuilder() : current;
			} else if (Character.isWhitespace(c)) {
				if (current != null) {
					tokens.add(current.toString());
					current = null;
				}
			} else {
				current = current == null ? new StringBuilder() : current;
				current.append(c);
			}
		}
		if (current != null) {
			tokens.add(current.toString());
		}
		for (int i = 0; i < tokens.size(); i++) {
			String token = tokens.get(i);
			if (token.matches("\\$[0-9]+") && args != null && Integer.parseInt(token.substring(1)) <= args.length) {
				tokens.set(i, args[Integer.parseInt(token.substring(1)) - 1]);
			}
		}
		return tokens;
	}
}
