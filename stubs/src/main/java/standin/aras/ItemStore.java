/*
 * Stand-in for the Aras Innovator server, not the real server: the in-memory item store of the
 * stand-in, with the few item types, relationship types, revisions, user, vault and variables a
 * client reads while it logs in.
 */
package standin.aras;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Items by id. Every item has a type and string properties; properties holding the id of another
 * item (source_id, related_id, locked_by_id, ...) are references. File items also keep their bytes.
 */
class ItemStore {

	/** One stored item. */
	static class Item {
		final String id;
		final String type;
		final Map<String, String> props = new LinkedHashMap<>();
		byte[] content;

		Item(String id, String type) {
			this.id = id;
			this.type = type;
		}

		String get(String name) {
			return "id".equals(name) ? id : props.get(name);
		}
	}

	static final String REVISIONS = "A B C D E F G H I J K L M N O P Q R S T U V W X Y Z";

	private final Map<String, Item> items = new LinkedHashMap<>();

	/** login name to password; passwords are never item properties, so no query returns them */
	private final Map<String, String> passwords = new LinkedHashMap<>();

	ItemStore(String vaultUrl, String user, String password) {
		String rev = add("Revision", "name", "Default", "revision", REVISIONS).id;
		String[][] types = {
				// name, is_versionable, is_relationship
				{ "Part", "1", "0" }, { "CAD", "1", "0" }, { "Document", "1", "0" }, { "File", "0", "0" },
				{ "User", "0", "0" }, { "Vault", "0", "0" }, { "Variable", "0", "0" }, { "ItemType", "0", "0" },
				{ "RelationshipType", "0", "0" }, { "Property", "0", "1" }, { "Revision", "0", "0" },
				{ "Located", "0", "1" }, { "FileContainerLocator", "0", "0" }, { "ConversionRule", "0", "0" },
				{ "ConversionTask", "0", "0" }, { "FileType", "0", "0" }, { "Part BOM", "0", "1" },
				{ "BOM Instance", "0", "1" }, { "Part CAD", "0", "1" }, { "CAD Structure", "0", "1" },
				{ "CAD Instance", "0", "1" }, { "CADFiles", "0", "1" }, { "Document File", "0", "1" },
				{ "Part Document", "0", "1" } };
		for (String[] t : types) {
			Item it = add("ItemType", "name", t[0], "is_versionable", t[1], "is_relationship", t[2]);
			if ("1".equals(t[1])) {
				it.props.put("manual_versioning", "1");
				it.props.put("revisions", rev);
				String[][] props = { { "item_number", "Item Number", "1" }, { "name", "Name", "0" },
						{ "description", "Description", "0" }, { "major_rev", "Revision", "0" },
						{ "classification", "Classification", "0" }, { "state", "State", "0" } };
				for (String[] p : props) {
					add("Property", "source_id", it.id, "name", p[0], "label", p[1], "is_keyed", p[2]);
				}
			}
		}
		String[][] relTypes = {
				// name, source type, related type, behavior
				{ "Part BOM", "Part", "Part", "float" }, { "BOM Instance", "Part BOM", null, "fixed" },
				{ "Part CAD", "Part", "CAD", "float" }, { "CAD Structure", "CAD", "CAD", "float" },
				{ "CAD Instance", "CAD Structure", null, "fixed" }, { "CADFiles", "CAD", null, "fixed" },
				{ "Document File", "Document", "File", "fixed" }, { "Part Document", "Part", "Document", "float" },
				{ "Located", "File", "Vault", "fixed" } };
		for (String[] r : relTypes) {
			Item it = add("RelationshipType", "name", r[0], "behavior", r[3], "source_id", typeDef(r[1]).id);
			if (r[2] != null) {
				it.props.put("related_id", typeDef(r[2]).id);
			}
		}
		add("Vault", "name", "Default", "vault_url", vaultUrl);
		addUser(user, password);
		String[][] variables = { { "VersionMajor", "1" },
				{ "VersionMinor", "0" }, { "VersionServicePack", "None" }, { "VersionBuild", "1" },
				{ "VersionLabel", "Stand-in" }, { "VersionServiceUpdate", "0" } };
		for (String[] v : variables) {
			add("Variable", "name", v[0], "value", v[1]);
		}
	}

	/** Adds a user who may log in with the given password. */
	synchronized Item addUser(String login, String password) {
		passwords.put(login.toLowerCase(), password);
		return add("User", "login_name", login, "keyed_name", login);
	}

	synchronized String password(String login) {
		return login == null ? null : passwords.get(login.toLowerCase());
	}

	private Item add(String type, String... nameValues) {
		Item it = new Item(newId(), type);
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			it.props.put(nameValues[i], nameValues[i + 1]);
		}
		items.put(it.id, it);
		return it;
	}

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
	}

	synchronized Item get(String id) {
		return id == null ? null : items.get(id);
	}

	synchronized void put(Item it) {
		items.put(it.id, it);
	}

	/** Removes the item and, below it, every relationship whose source_id is a removed item. */
	synchronized void remove(String id) {
		items.remove(id);
		for (Item rel : new ArrayList<>(items.values())) {
			if (id.equals(rel.props.get("source_id")) && items.containsKey(rel.id)) {
				remove(rel.id);
			}
		}
	}

	synchronized List<Item> byType(String type) {
		List<Item> list = new ArrayList<>();
		for (Item it : items.values()) {
			if (it.type.equalsIgnoreCase(type)) {
				list.add(it);
			}
		}
		return list;
	}

	synchronized List<Item> all() {
		return new ArrayList<>(items.values());
	}

	/** The ItemType item describing the type, or null for an unknown type (names ignore case). */
	synchronized Item typeDef(String type) {
		for (Item it : items.values()) {
			if ("ItemType".equals(it.type) && it.props.get("name").equalsIgnoreCase(type)) {
				return it;
			}
		}
		return null;
	}

	boolean isVersionable(String type) {
		Item def = typeDef(type);
		return def != null && "1".equals(def.props.get("is_versionable"));
	}

	/** The revision letters of a versionable type, in order. */
	String[] revisions(String type) {
		Item def = typeDef(type);
		Item rev = def == null ? null : get(def.props.get("revisions"));
		return (rev == null ? REVISIONS : rev.props.get("revision")).split(" ");
	}

	/** keyed_name: item_number for versioned items, else name, login name or file name. */
	static String keyedName(Item it) {
		for (String p : new String[] { "keyed_name", "item_number", "name", "login_name", "filename" }) {
			String v = it.props.get(p);
			if (v != null && !v.isEmpty()) {
				return v;
			}
		}
		return it.id;
	}
}
