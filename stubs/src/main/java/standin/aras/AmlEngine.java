/*
 * Stand-in for the Aras Innovator server, not the real server: runs the AML requests (get, add,
 * edit, update, version, lock, unlock, purge, delete, promoteItem and the few server actions a
 * client calls) against the stand-in's in-memory item store and writes the SOAP answer, a Result
 * or a SOAP-ENV:Fault.
 */
package standin.aras;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import standin.aras.ItemStore.Item;

/**
 * One engine per request: it holds the user running the request, the file bytes that came with a
 * vault upload and the response document the results are written into.
 */
class AmlEngine {

	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/** An answer given as SOAP-ENV:Fault; code "0" means "nothing found", not an error. */
	static class AmlFault extends Exception {
		private static final long serialVersionUID = 1L;
		final String code;

		AmlFault(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final ItemStore store;
	private final Item user;
	private final Map<String, byte[]> uploadedFiles;
	private final Document out;
	/** set when a get-like action ran, so an empty answer becomes the "No items" fault */
	private String queriedType;

	AmlEngine(ItemStore store, Item user, Map<String, byte[]> uploadedFiles, Document out) {
		this.store = store;
		this.user = user;
		this.uploadedFiles = uploadedFiles;
		this.out = out;
	}

	/**
	 * Runs every Item of the AML element and fills the SOAP body: the Result element, wrapped in
	 * ApplyItemResponse for an ApplyItem call, or a Fault.
	 */
	void run(Element aml, String soapAction, Element body) {
		Element result = out.createElement("Result");
		try {
			synchronized (store) {
				for (Element itemEl : children(aml, "Item")) {
					for (Node n : apply(itemEl, null)) {
						result.appendChild(n);
					}
				}
			}
			if (!result.hasChildNodes() && queriedType != null) {
				throw new AmlFault("0", "No items of type " + queriedType + " found.");
			}
			if ("ApplyItem".equals(soapAction)) {
				Element wrapper = out.createElement("ApplyItemResponse");
				wrapper.appendChild(result);
				body.appendChild(wrapper);
			} else {
				body.appendChild(result);
			}
		} catch (AmlFault f) {
			body.appendChild(fault(out, f.code, f.getMessage()));
		}
	}

	static Element fault(Document doc, String code, String message) {
		Element fault = doc.createElementNS(SOAP_NS, "SOAP-ENV:Fault");
		Element fc = doc.createElement("faultcode");
		fc.setTextContent(code);
		Element fs = doc.createElement("faultstring");
		fs.setTextContent(message);
		fault.appendChild(fc);
		fault.appendChild(fs);
		return fault;
	}

	// ------------------------------------------------------------------------------------------
	// actions

	private List<Node> apply(Element itemEl, Item parent) throws AmlFault {
		String action = itemEl.getAttribute("action");
		String type = itemEl.getAttribute("type");
		if (type.isEmpty()) {
			throw new AmlFault("SOAP-ENV:Server", "Item without type");
		}
		if (store.typeDef(type) == null) {
			throw new AmlFault("SOAP-ENV:Server", "ItemType '" + type + "' not found");
		}
		List<Node> res = new ArrayList<>();
		switch (action.isEmpty() ? "get" : action) {
		case "get":
			queriedType = type;
			for (Item it : query(itemEl, parent)) {
				res.add(render(it, itemEl, null));
			}
			return res;
		case "add":
			List<Node> related = new ArrayList<>();
			res.add(render(add(itemEl, parent, related), itemEl, related));
			return res;
		case "edit":
		// In this stub, edit and update change any item that no other user has locked. Aras
		// Innovator requires an update to find the item already locked by the requesting user, and
		// edit locks and unlocks the item around the change.
		case "update":
			for (Item it : targets(itemEl, parent)) {
				res.add(edit(it, itemEl));
			}
			return res;
		// Delete and purge both remove only the item named here. In Aras Innovator, delete removes
		// every generation of a versionable item and purge removes just the one generation.
		case "delete":
		case "purge":
			for (Item it : targets(itemEl, parent)) {
				checkNotLockedByOther(it);
				store.remove(it.id);
			}
			return res;
		case "lock":
		case "unlock":
			for (Item it : targets(itemEl, parent)) {
				checkNotLockedByOther(it);
				if ("lock".equals(action)) {
					it.props.put("locked_by_id", user.id);
				} else {
					it.props.remove("locked_by_id");
				}
				res.add(render(it, itemEl, null));
			}
			return res;
		case "version":
			for (Item it : targets(itemEl, parent)) {
				res.add(version(it, itemEl));
			}
			return res;
		// This stub sets whatever state is given, with no check. Aras Innovator promotes an item
		// only along a transition of its life cycle that the user is allowed to take.
		case "promoteItem":
			for (Item it : targets(itemEl, parent)) {
				String state = text(child(itemEl, "state"));
				it.props.put("state", state);
				it.props.put("modified_on", ItemStore.now());
				if ("Released".equalsIgnoreCase(state)) {
					it.props.put("is_released", "1");
					it.props.put("release_date", ItemStore.now());
				}
				res.add(render(it, null, null));
			}
			return res;
		case "getItemLastVersion":
			queriedType = type;
			for (Item it : targets(itemEl, parent)) {
				for (Item gen : store.byType(it.type)) {
					if (it.props.get("config_id") != null && it.props.get("config_id").equals(gen.props.get("config_id"))
							&& "1".equals(gen.props.get("is_current"))) {
						res.add(render(gen, itemEl, null));
					}
				}
			}
			return res;
		case "getAffectedItems":
			queriedType = type;
			for (Item it : targets(itemEl, parent)) {
				for (Item ref : store.all()) {
					if (it.id.equals(ref.props.get("related_id"))) {
						res.add(render(ref, null, null));
					}
				}
			}
			return res;
		case "getPermissions":
			for (Item it : targets(itemEl, parent)) {
				// In this stub, permission depends only on access_type and the lock. Aras
				// Innovator evaluates the item's permission against the user's identities.
				boolean granted = "can_get".equals(itemEl.getAttribute("access_type")) || lockedByOther(it) == null;
				res.add(out.createTextNode(granted ? "1" : "0"));
			}
			return res;
		case "CreateConversionTask":
			Item task = add(itemEl, parent, new ArrayList<>());
			Element message = out.createElement("Message");
			Element event = out.createElement("event");
			event.setAttribute("name", "ids_modified");
			event.setAttribute("value", task.id);
			message.appendChild(event);
			res.add(render(task, null, null));
			res.add(message);
			return res;
		default:
			throw new AmlFault("SOAP-ENV:Server", "Method '" + action + "' is not known");
		}
	}

	/** Adds the item; the answers of the actions below its Relationships go into related. */
	private Item add(Element itemEl, Item parent, List<Node> related) throws AmlFault {
		String type = store.typeDef(itemEl.getAttribute("type")).props.get("name");
		String id = itemEl.getAttribute("id");
		if (!id.isEmpty() && store.get(id) != null) {
			throw new AmlFault("SOAP-ENV:Server", "An item with id " + id + " already exists");
		}
		Item it = new Item(id.isEmpty() ? ItemStore.newId() : id, type);
		if (parent != null) {
			it.props.put("source_id", parent.id);
		}
		setProperties(it, itemEl);
		String now = ItemStore.now();
		it.props.putIfAbsent("created_on", now);
		it.props.put("modified_on", now);
		it.props.put("created_by_id", user.id);
		it.props.put("modified_by_id", user.id);
		if (store.isVersionable(type)) {
			String number = it.props.get("item_number");
			for (Item other : store.byType(type)) {
				if (number != null && number.equalsIgnoreCase(other.props.get("item_number"))) {
					throw new AmlFault("SOAP-ENV:Server",
							"The " + type + " with item_number " + number + " already exists");
				}
			}
			it.props.put("config_id", it.id);
			it.props.put("generation", "1");
			it.props.put("is_current", "1");
			it.props.put("is_released", "0");
			it.props.putIfAbsent("major_rev", store.revisions(type)[0]);
			it.props.putIfAbsent("state", "Preliminary");
		}
		String sourceId = it.props.get("source_id");
		if (sourceId != null && !it.props.containsKey("sort_order")) {
			int siblings = 0;
			for (Item other : store.byType(type)) {
				if (sourceId.equals(other.props.get("source_id"))) {
					siblings++;
				}
			}
			it.props.put("sort_order", String.valueOf(128 * (siblings + 1)));
		}
		if (uploadedFiles != null && uploadedFiles.containsKey(it.id)) {
			it.content = uploadedFiles.get(it.id);
			it.props.put("file_size", String.valueOf(it.content.length));
		}
		store.put(it);
		related.addAll(applyRelationships(it, itemEl));
		return it;
	}

	private Element edit(Item it, Element itemEl) throws AmlFault {
		checkNotLockedByOther(it);
		setProperties(it, itemEl);
		it.props.put("modified_on", ItemStore.now());
		it.props.put("modified_by_id", user.id);
		List<Node> related = applyRelationships(it, itemEl);
		return render(it, itemEl, related);
	}

	/** A new generation with a new id and the same config_id; its relationships are copied. */
	private Element version(Item it, Element itemEl) throws AmlFault {
		if (!store.isVersionable(it.type)) {
			throw new AmlFault("SOAP-ENV:Server", "ItemType '" + it.type + "' is not versionable");
		}
		checkNotLockedByOther(it);
		Item next = new Item(ItemStore.newId(), it.type);
		next.props.putAll(it.props);
		next.props.remove("locked_by_id");
		next.props.put("generation", String.valueOf(Integer.parseInt(it.props.get("generation")) + 1));
		next.props.put("is_current", "1");
		next.props.put("is_released", "0");
		next.props.put("created_on", ItemStore.now());
		next.props.put("modified_on", ItemStore.now());
		it.props.put("is_current", "0");
		setProperties(next, itemEl);
		store.put(next);
		copyRelationships(it.id, next.id);
		return render(next, itemEl, null);
	}

	private void copyRelationships(String fromId, String toId) {
		for (Item rel : store.all()) {
			if (fromId.equals(rel.props.get("source_id"))) {
				Item copy = new Item(ItemStore.newId(), rel.type);
				copy.props.putAll(rel.props);
				copy.props.put("source_id", toId);
				store.put(copy);
				copyRelationships(rel.id, copy.id);
			}
		}
	}

	/** Items an action works on: the one named by the id attribute, else those the criteria find. */
	private List<Item> targets(Element itemEl, Item parent) throws AmlFault {
		String id = itemEl.getAttribute("id");
		List<Item> found = new ArrayList<>();
		if (!id.isEmpty()) {
			Item it = store.get(id);
			if (it == null || !it.type.equalsIgnoreCase(itemEl.getAttribute("type"))) {
				throw new AmlFault("SOAP-ENV:Server", "No " + itemEl.getAttribute("type") + " with id " + id + " found");
			}
			found.add(it);
		} else if (hasCriteria(itemEl)) {
			found.addAll(query(itemEl, parent));
		} else {
			throw new AmlFault("SOAP-ENV:Server", "No id and no criteria for action " + itemEl.getAttribute("action"));
		}
		return found;
	}

	private void checkNotLockedByOther(Item it) throws AmlFault {
		String other = lockedByOther(it);
		if (other != null) {
			throw new AmlFault("SOAP-ENV:Server", "The item " + ItemStore.keyedName(it) + " is locked by " + other);
		}
	}

	private String lockedByOther(Item it) {
		String locker = it.props.get("locked_by_id");
		if (locker == null || locker.equals(user.id)) {
			return null;
		}
		Item u = store.get(locker);
		return u == null ? locker : ItemStore.keyedName(u);
	}

	/**
	 * Sets the properties given as child elements: text, is_null='1' to clear, or a nested Item
	 * (found by get, or added) whose id becomes the value.
	 */
	private void setProperties(Item it, Element itemEl) throws AmlFault {
		for (Element p : children(itemEl, null)) {
			String name = p.getLocalName() == null ? p.getTagName() : p.getLocalName();
			if ("Relationships".equals(name) || "id".equals(name)) {
				continue;
			}
			if ("1".equals(p.getAttribute("is_null"))) {
				it.props.remove(name);
				continue;
			}
			Element nested = child(p, "Item");
			if (nested == null) {
				it.props.put(name, text(p));
			} else if ("add".equals(nested.getAttribute("action"))) {
				it.props.put(name, add(nested, null, new ArrayList<>()).id);
			} else {
				List<Item> found = targets(nested, null);
				if (found.isEmpty()) {
					throw new AmlFault("SOAP-ENV:Server", "No " + nested.getAttribute("type") + " found for " + name);
				}
				it.props.put(name, found.get(0).id);
			}
		}
	}

	/** Runs the Items below Relationships with the given item as their source. */
	private List<Node> applyRelationships(Item source, Element itemEl) throws AmlFault {
		List<Node> res = new ArrayList<>();
		Element rels = child(itemEl, "Relationships");
		if (rels != null) {
			for (Element relEl : children(rels, "Item")) {
				res.addAll(apply(relEl, source));
			}
		}
		return res;
	}

	// ------------------------------------------------------------------------------------------
	// queries

	private List<Item> query(Element itemEl, Item parent) throws AmlFault {
		String type = itemEl.getAttribute("type");
		String id = itemEl.getAttribute("id");
		boolean currentOnly = parent == null && id.isEmpty() && store.isVersionable(type)
				&& !mentions(itemEl, "id") && !mentions(itemEl, "generation") && !mentions(itemEl, "config_id");
		List<Map<String, String>> where = parseWhere(itemEl.getAttribute("where"));
		int max = parseInt(itemEl.getAttribute("maxRecords"));
		List<Item> found = new ArrayList<>();
		for (Item it : store.byType(type)) {
			if ((parent != null && !parent.id.equals(it.props.get("source_id")))
					|| (!id.isEmpty() && !id.equals(it.id))
					|| (currentOnly && !"1".equals(it.props.get("is_current")))
					|| !matchesWhere(it, where) || !matchesAll(it, itemEl)
					|| (parent != null && !matchesNestedRelationships(it, itemEl))) {
				continue;
			}
			found.add(it);
			if (max > 0 && found.size() >= max) {
				break;
			}
		}
		return found;
	}

	/**
	 * A relationship asked for with criteria on its own relationships is only found when one of
	 * them matches.
	 */
	private boolean matchesNestedRelationships(Item it, Element itemEl) throws AmlFault {
		Element rels = child(itemEl, "Relationships");
		if (rels != null) {
			for (Element relEl : children(rels, "Item")) {
				String action = relEl.getAttribute("action");
				if ((action.isEmpty() || "get".equals(action)) && hasCriteria(relEl) && query(relEl, it).isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean matchesAll(Item it, Element itemEl) throws AmlFault {
		for (Element c : children(itemEl, null)) {
			if (!"Relationships".equals(c.getTagName()) && !matches(it, c)) {
				return false;
			}
		}
		return true;
	}

	private boolean matches(Item it, Element c) throws AmlFault {
		switch (c.getTagName()) {
		case "or":
			for (Element e : children(c, null)) {
				if (matches(it, e)) {
					return true;
				}
			}
			return false;
		case "and":
			return matchesAll(it, c);
		case "not":
			return !matchesAll(it, c);
		default:
			String actual = it.get(c.getTagName());
			Element nested = child(c, "Item");
			if (nested != null) {
				if (!hasCriteria(nested)) {
					return true;
				}
				Item ref = store.get(actual);
				if (ref == null) {
					return false;
				}
				return (nested.getAttribute("id").isEmpty() || nested.getAttribute("id").equals(ref.id))
						&& matchesAll(ref, nested);
			}
			String cond = c.getAttribute("condition");
			return compare(actual, cond.isEmpty() ? "eq" : cond.toLowerCase(), text(c));
		}
	}

	static boolean compare(String actual, String cond, String value) throws AmlFault {
		switch (cond) {
		case "is null":
			return actual == null || actual.isEmpty();
		case "is not null":
			return actual != null && !actual.isEmpty();
		case "is":
			return "null".equalsIgnoreCase(value.trim()) ? compare(actual, "is null", value) : compare(actual, "is not null", value);
		case "ne":
			return actual == null || !actual.equalsIgnoreCase(value);
		case "in":
			for (String v : value.split(",")) {
				if (actual != null && actual.equalsIgnoreCase(v.trim().replace("'", ""))) {
					return true;
				}
			}
			return false;
		case "like":
		case "not like":
			boolean like = actual != null && like(actual, value);
			return "like".equals(cond) ? like : !like;
		default:
			if (actual == null) {
				return false;
			}
			int c = compareValues(actual, value);
			switch (cond) {
			case "eq":
				return c == 0;
			case "gt":
				return c > 0;
			case "ge":
				return c >= 0;
			case "lt":
				return c < 0;
			case "le":
				return c <= 0;
			default:
				throw new AmlFault("SOAP-ENV:Server", "Unknown condition '" + cond + "'");
			}
		}
	}

	private static int compareValues(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	/** '*' and '%' stand for any text, '_' for one character; case is ignored. */
	private static boolean like(String actual, String pattern) {
		StringBuilder re = new StringBuilder();
		for (char ch : pattern.toCharArray()) {
			if (ch == '*' || ch == '%') {
				re.append(".*");
			} else if (ch == '_') {
				re.append('.');
			} else {
				re.append(Pattern.quote(String.valueOf(ch)));
			}
		}
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(actual).matches();
	}

	/**
	 * This stub reads only =, <>, != and like terms joined by "and", and any other where clause
	 * becomes a fault. Aras Innovator passes the where attribute to SQL, so clauses with or, in,
	 * functions and similar constructs work there.
	 */
	private static final Pattern WHERE_TERM = Pattern
			.compile("\\s*(?:\\[?[\\w ]+\\]?\\.)?\\[?(\\w+)\\]?\\s*(=|<>|!=|like)\\s*'([^']*)'\\s*", Pattern.CASE_INSENSITIVE);

	/** where='[Type.]prop = 'value' and ...': equality, inequality and like terms joined by and. */
	private static List<Map<String, String>> parseWhere(String where) throws AmlFault {
		List<Map<String, String>> terms = new ArrayList<>();
		if (where.trim().isEmpty()) {
			return terms;
		}
		for (String term : where.split("(?i)\\s+and\\s+")) {
			Matcher m = WHERE_TERM.matcher(term);
			if (!m.matches()) {
				throw new AmlFault("SOAP-ENV:Server", "Cannot read where clause: " + where);
			}
			Map<String, String> t = new LinkedHashMap<>();
			t.put("prop", m.group(1));
			t.put("cond", "=".equals(m.group(2)) ? "eq" : m.group(2).equalsIgnoreCase("like") ? "like" : "ne");
			t.put("value", m.group(3));
			terms.add(t);
		}
		return terms;
	}

	private static boolean matchesWhere(Item it, List<Map<String, String>> terms) throws AmlFault {
		for (Map<String, String> t : terms) {
			if (!compare(it.get(t.get("prop")), t.get("cond"), t.get("value"))) {
				return false;
			}
		}
		return true;
	}

	private static boolean hasCriteria(Element itemEl) {
		if (!itemEl.getAttribute("id").isEmpty() || !itemEl.getAttribute("where").isEmpty()) {
			return true;
		}
		for (Element c : children(itemEl, null)) {
			if (!"Relationships".equals(c.getTagName())) {
				return true;
			}
		}
		return false;
	}

	/** whether a criterion on the property stands in the Item, also inside or/and/not */
	private static boolean mentions(Element itemEl, String prop) {
		for (Element c : children(itemEl, null)) {
			String n = c.getTagName();
			if (n.equals(prop) || (("or".equals(n) || "and".equals(n) || "not".equals(n)) && mentions(c, prop))) {
				return true;
			}
		}
		return itemEl.getAttribute("where").matches("(?is).*\\b" + prop + "\\b.*");
	}

	// ------------------------------------------------------------------------------------------
	// answers

	/**
	 * Writes the item with the selected properties (all when no select is given). The id is
	 * always written, as attribute and as element. related_id is written as the related Item;
	 * another reference is written as Item when the select names its properties in parentheses
	 * or the request put an Item below it; otherwise as the id with type, keyed_name and name.
	 * Relationships asked for below the item follow.
	 */
	private Element render(Item it, Element queryEl, List<Node> related) throws AmlFault {
		Map<String, String> select = parseSelect(queryEl == null ? "" : queryEl.getAttribute("select"));
		Element el = out.createElement("Item");
		el.setAttribute("type", it.type);
		el.setAttribute("id", it.id);
		Item def = store.typeDef(it.type);
		if (def != null) {
			el.setAttribute("typeId", def.id);
		}
		Element idEl = out.createElement("id");
		idEl.setAttribute("keyed_name", ItemStore.keyedName(it));
		idEl.setAttribute("type", it.type);
		idEl.setTextContent(it.id);
		el.appendChild(idEl);
		List<String> names = new ArrayList<>(select.isEmpty() ? it.props.keySet() : select.keySet());
		if (select.isEmpty() && !it.props.containsKey("keyed_name")) {
			names.add(0, "keyed_name");
		}
		for (String name : names) {
			String value = "keyed_name".equals(name) ? ItemStore.keyedName(it) : it.get(name);
			if ("id".equals(name) || value == null) {
				continue;
			}
			Element p = out.createElement(name);
			Item ref = "config_id".equals(name) ? null : store.get(value);
			Element nestedQuery = queryEl == null ? null : child(child(queryEl, name), "Item");
			if (ref == null) {
				p.setTextContent(value);
			} else {
				p.setAttribute("type", ref.type);
				p.setAttribute("keyed_name", ItemStore.keyedName(ref));
				if (ref.props.containsKey("name")) {
					p.setAttribute("name", ref.props.get("name"));
				}
				if ("related_id".equals(name) || select.get(name) != null || nestedQuery != null) {
					Element sub = nestedQuery != null ? nestedQuery : out.createElement("Item");
					if (select.get(name) != null) {
						sub = (Element) sub.cloneNode(true);
						sub.setAttribute("select", select.get(name));
					}
					p.appendChild(render(ref, sub, null));
				} else {
					p.setTextContent(value);
				}
			}
			el.appendChild(p);
		}
		List<Node> relOut = related == null ? new ArrayList<>() : related;
		Element rels = queryEl == null || related != null ? null : child(queryEl, "Relationships");
		if (rels != null) {
			for (Element relEl : children(rels, "Item")) {
				String action = relEl.getAttribute("action");
				if ("delete".equals(action) || "purge".equals(action)) {
					for (Item gone : query(relEl, it)) {
						store.remove(gone.id);
					}
				} else {
					for (Item relItem : query(relEl, it)) {
						relOut.add(render(relItem, relEl, null));
					}
				}
			}
		}
		if (!relOut.isEmpty()) {
			Element relsOut = out.createElement("Relationships");
			for (Node n : relOut) {
				relsOut.appendChild(n);
			}
			el.appendChild(relsOut);
		}
		return el;
	}

	/** select='a,b(c,d),e' as a -> null, b -> "c,d", e -> null */
	static Map<String, String> parseSelect(String select) {
		Map<String, String> res = new LinkedHashMap<>();
		int depth = 0;
		int start = 0;
		String pendingName = null;
		for (int i = 0; i <= select.length(); i++) {
			char ch = i < select.length() ? select.charAt(i) : ',';
			if (ch == '(' && depth++ == 0) {
				pendingName = select.substring(start, i).trim();
				start = i + 1;
			} else if (ch == ')' && --depth == 0) {
				res.put(pendingName, select.substring(start, i));
				pendingName = null;
				start = i + 1;
			} else if (ch == ',' && depth == 0) {
				String name = select.substring(start, i).trim();
				if (!name.isEmpty()) {
					res.put(name, null);
				}
				start = i + 1;
			}
		}
		return res;
	}

	// ------------------------------------------------------------------------------------------
	// DOM helpers

	static List<Element> children(Element parent, String name) {
		List<Element> res = new ArrayList<>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) {
					res.add((Element) n);
				}
			}
		}
		return res;
	}

	static Element child(Element parent, String name) {
		List<Element> c = children(parent, name);
		return c.isEmpty() ? null : c.get(0);
	}

	private static String text(Element e) {
		return e == null ? null : e.getTextContent();
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
