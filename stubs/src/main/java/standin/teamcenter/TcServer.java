// Stand-in for a Teamcenter server (not the real one): an in-memory Teamcenter behind the client library stand-in.
package standin.teamcenter;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.teamcenter.soa.client.model.Type;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for a Teamcenter server, not the real server: a plain in-memory Teamcenter used by the
 * client library stand-in (com.teamcenter.*). It holds the objects (items, revisions, datasets,
 * files, relations, BOM views and occurrences, users, groups, revision rules, saved queries) in
 * memory; what the client creates is stored here and found again by saved queries and structure
 * expansions. Files go to and come from a local volume folder (see {@link TcVolume}). A fresh
 * server holds the user of the settings with its group and role, the usual saved queries (see
 * {@link TcQueries}), a few site preferences and the revision rules "Latest Working", "Any Status;
 * Working" and "Latest Released", whose uids stay the same from run to run (rr_LatestWorking,
 * rr_AnyStatusWorking, rr_LatestReleased) so that settings can name them.
 * <p>
 * The one user allowed to log in is read by {@link TcUsers} from the Teamcenter server settings of
 * XCI_HOME/XCIAdminSettings.xml, else from the system properties standin.teamcenter.user and
 * standin.teamcenter.password.
 */
public final class TcServer {
	private static TcServer instance;

	private final Map<String, ModelObject> objects = new LinkedHashMap<>();
	private final Map<String, Type> types = new LinkedHashMap<>();
	private final Map<String, String[]> preferences = new LinkedHashMap<>();
	private final AtomicLong uidCounter = new AtomicLong();
	private final String uidPrefix = Long.toString(System.currentTimeMillis(), 36);
	private final TcUsers users;
	private final TcVolume volume;
	private final TcQueries queries;

	public static synchronized TcServer get() {
		if (instance == null) {
			instance = new TcServer();
			instance.init();
		}
		return instance;
	}

	private TcServer() {
		defineTypes();
		users = new TcUsers(this);
		volume = new TcVolume(this);
		queries = new TcQueries(this);
	}

	private void init() {
		users.init();
		queries.init();
		for (String rule : new String[] { "Latest Working", "Any Status; Working", "Latest Released" }) {
			ModelObject rr = create("RevisionRule", "rr_" + rule.replaceAll("[^A-Za-z]", ""));
			rr.setValue("object_name", rule);
		}
		ModelObject statusLov = create("ListOfValuesString");
		statusLov.setValue("object_name", "ReleaseStatus.name");
		statusLov.setValue("lov_values", new String[] { "TCM Released", "Released", "Approved", "Pending" });
		preferences.put("TC_config_rule_name", new String[] { "Latest Working" });
		preferences.put("PSE_default_view_type", new String[] { "view" });
		preferences.put("QRY_dataset_display_option", new String[] { "2" });
	}

	public TcUsers users() {
		return users;
	}

	public TcVolume volume() {
		return volume;
	}

	public TcQueries queries() {
		return queries;
	}

	public synchronized Map<String, String[]> preferences() {
		return preferences;
	}

	// ---------------------------------------------------------------- types

	private void defineTypes() {
		Type pom = new Type("POM_object", null);
		types.put(pom.getName(), pom);
		addProps("POM_object", 8, "object_string", "object_type", "object_name", "object_desc");
		addProps("POM_object", 2, "creation_date", "last_mod_date", "lsd");
		addProps("POM_object", 9, "owning_user", "owning_group", "last_mod_user");
		define("WorkspaceObject", "POM_object");
		addProps("WorkspaceObject", 9, "checked_out_user");
		addProps("WorkspaceObject", 8, "checked_out");
		addProps("WorkspaceObject", 6, "is_modifiable");
		addProps("WorkspaceObject", 5, "active_seq");
		addArrayProps("WorkspaceObject", 9, "release_status_list", "project_list");
		define("Item", "WorkspaceObject");
		addProps("Item", 8, "item_id");
		addArrayProps("Item", 9, "revision_list", "bom_view_tags");
		define("ItemRevision", "WorkspaceObject");
		addProps("ItemRevision", 8, "item_id", "item_revision_id");
		addProps("ItemRevision", 9, "items_tag");
		addProps("ItemRevision", 6, "has_variants");
		addArrayProps("ItemRevision", 9, "structure_revisions", "ps_children");
		define("Part", "Item");
		define("Dataset", "WorkspaceObject");
		addArrayProps("Dataset", 9, "ref_list");
		addArrayProps("Dataset", 8, "ref_names");
		define("Form", "WorkspaceObject");
		define("Folder", "WorkspaceObject");
		addArrayProps("Folder", 9, "contents");
		define("PSBOMView", "WorkspaceObject");
		define("PSBOMViewRevision", "WorkspaceObject");
		addArrayProps("PSBOMViewRevision", 9, "bvr_occurrences");
		addProps("PSBOMViewRevision", 9, "bom_view");
		define("BOMView", "PSBOMView");
		define("BOMView Revision", "PSBOMViewRevision");
		define("VariantRule", "WorkspaceObject");
		define("StoredOptionSet", "WorkspaceObject");
		define("Envelope", "WorkspaceObject");
		define("DispatcherRequest", "WorkspaceObject");
		define("ImanRelation", "POM_object");
		addProps("ImanRelation", 9, "primary_object", "secondary_object");
		for (String rel : new String[] { "IMAN_specification", "IMAN_reference", "IMAN_master_form", "IMAN_master_form_rev",
				"IMAN_Rendering", "IMAN_manifestation", "TC_Attaches", "IMAN_external_object_link" }) {
			define(rel, "ImanRelation");
		}
		define("ImanFile", "POM_object");
		addProps("ImanFile", 8, "original_file_name", "byte_size", "volume_name");
		define("ImanQuery", "POM_object");
		addProps("ImanQuery", 8, "query_name", "query_desc", "query_class", "query_clauses");
		define("RevisionRule", "POM_object");
		define("ListOfValuesString", "POM_object");
		define("ReleaseStatus", "POM_object");
		addProps("ReleaseStatus", 8, "name");
		addProps("ReleaseStatus", 2, "date_released");
		define("TC_Project", "POM_object");
		addProps("TC_Project", 8, "project_id", "project_name", "project_desc");
		define("POM_user", "POM_object");
		define("User", "POM_user");
		addProps("User", 8, "user_id", "user_name");
		define("POM_group", "POM_object");
		define("Group", "POM_group");
		addProps("Group", 8, "name");
		define("Role", "POM_object");
		addProps("Role", 8, "role_name");
		define("POM_member", "POM_object");
		define("GroupMember", "POM_member");
		addProps("GroupMember", 9, "the_user", "the_group", "the_role");
		define("PSOccurrenceThread", "POM_object");
		define("PSOccurrence", "POM_object");
		addProps("PSOccurrence", 9, "child_item", "occ_thread", "parent_bvr", "variant_condition");
		addProps("PSOccurrence", 8, "occurrence_name", "seq_no", "order_no");
		addProps("PSOccurrence", 3, "qty_value");
		addArrayProps("PSOccurrence", 3, "xform");
		addProps("PSOccurrence", 9, "notes_ref");
		define("OccurrenceNotes", "POM_object");
		addArrayProps("OccurrenceNotes", 9, "note_types");
		addArrayProps("OccurrenceNotes", 8, "note_texts");
		define("NoteType", "POM_object");
		addProps("NoteType", 8, "name");
		define("Effectivity", "POM_object");
		define("RuntimeBusinessObject", "POM_object");
		define("BOMWindow", "RuntimeBusinessObject");
		define("BOMLine", "RuntimeBusinessObject");
		addProps("BOMLine", 9, "bl_revision", "bl_item", "bl_real_occurrence", "bl_parent", "bl_window", "bl_line_object");
		addProps("BOMLine", 8, "bl_line_name", "bl_occurrence_name", "bl_item_item_id", "bl_rev_item_revision_id", "bl_sequence_no",
				"bl_quantity", "bl_variant_state", "bl_variant_condition", "bl_formula", "bl_occurrence_uid", "bl_plmxml_occ_xform",
				"bl_all_notes", "bl_occ_effectivity", "bl_item_object_type", "bl_rev_object_type");
		addProps("BOMLine", 6, "bl_has_children", "bl_is_precise", "bl_is_variant");
		addArrayProps("BOMLine", 9, "bl_child_lines");
	}

	private Type define(String name, String parent) {
		Type t = new Type(name, types.get(parent));
		types.put(name, t);
		return t;
	}

	private void addProps(String type, int valueType, String... names) {
		for (String n : names) {
			types.get(type).addPropDesc(new PropertyDescription(n, valueType, false));
		}
	}

	private void addArrayProps(String type, int valueType, String... names) {
		for (String n : names) {
			types.get(type).addPropDesc(new PropertyDescription(n, valueType, true));
		}
	}

	/** The type of that name, null if the server does not know it. */
	public synchronized Type type(String name) {
		return name == null ? null : types.get(name);
	}

	/**
	 * The type of that name; a name the server does not know yet becomes a new business object
	 * type below the given parent type (as a site defines its own item or dataset types).
	 */
	public synchronized Type type(String name, String parent) {
		Type t = types.get(name);
		if (t == null) {
			t = define(name, parent);
		}
		return t;
	}

	// ---------------------------------------------------------------- objects

	/** A new uid; it holds no character the export takes as invalid in a name, as an unnamed occurrence is named by its thread's uid. */
	public String newUid() {
		// Uids here are a base-36 start time plus a counter, so they change from run to run and do
		// not have the 14-character form that a real server's uids have.
		return uidPrefix + "_" + Long.toString(uidCounter.incrementAndGet(), 36);
	}

	/** Creates and stores an object of a known type, owned by the logged-in user. */
	public synchronized ModelObject create(String typeName) {
		return create(typeName, newUid());
	}

	/**
	 * Creates and stores an object with a given uid: the objects a fresh server has (e.g. the
	 * revision rules) keep the same uids from run to run, so settings can name them.
	 */
	synchronized ModelObject create(String typeName, String uid) {
		Type type = types.get(typeName);
		if (type == null) {
			throw new IllegalArgumentException("unknown business object type " + typeName);
		}
		ModelObject mo = new ModelObject(uid, type);
		Calendar now = new GregorianCalendar();
		mo.setValue("creation_date", now);
		mo.setValue("last_mod_date", now);
		if (users != null && users.user() != null) {
			mo.setValue("owning_user", users.user());
			mo.setValue("owning_group", users.group());
			mo.setValue("last_mod_user", users.user());
		}
		if (type.isInstanceOf("WorkspaceObject")) {
			mo.setValue("active_seq", 1);
		}
		objects.put(mo.getUid(), mo);
		return mo;
	}

	/** Marks an object as changed now. */
	public void touch(ModelObject mo) {
		mo.setValue("last_mod_date", new GregorianCalendar());
	}

	public synchronized ModelObject find(String uid) {
		return uid == null ? null : objects.get(uid);
	}

	public synchronized void delete(ModelObject mo) {
		// This removes only the object itself. Relations, folder contents and occurrences that
		// point to it keep the reference, whereas a real server refuses to delete an object that
		// is still referenced.
		objects.remove(mo.getUid());
	}

	/** All stored objects of that type or a subtype, in creation order. */
	public synchronized List<ModelObject> all(String typeName) {
		List<ModelObject> out = new ArrayList<>();
		for (ModelObject mo : objects.values()) {
			if (mo.getTypeObject().isInstanceOf(typeName)) {
				out.add(mo);
			}
		}
		return out;
	}

	/** The list of values attached to a property of a type, null if none. */
	public synchronized ModelObject lovOf(String typeName, String propName) {
		for (ModelObject lov : all("ListOfValuesString")) {
			if ((typeName + "." + propName).equals(lov.getStored("object_name"))) {
				return lov;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- relations

	/** Creates a relation of that type from primary to secondary (or returns the existing one). */
	public synchronized ModelObject relate(ModelObject primary, ModelObject secondary, String relationType) {
		for (ModelObject rel : relations(primary, relationType)) {
			if (rel.getValue("secondary_object") == secondary) {
				return rel;
			}
		}
		type(relationType, "ImanRelation");
		ModelObject rel = create(relationType);
		rel.setValue("primary_object", primary);
		rel.setValue("secondary_object", secondary);
		return rel;
	}

	/** The relations of that type (any type if empty) with this primary. */
	public synchronized List<ModelObject> relations(ModelObject primary, String relationType) {
		List<ModelObject> out = new ArrayList<>();
		for (ModelObject rel : all("ImanRelation")) {
			if (rel.getValue("primary_object") == primary
					&& (relationType == null || relationType.isEmpty() || rel.getTypeObject().getName().equals(relationType))) {
				out.add(rel);
			}
		}
		return out;
	}

	/** The relations of that type (any type if empty) with this secondary. */
	public synchronized List<ModelObject> relationsTo(ModelObject secondary, String relationType) {
		List<ModelObject> out = new ArrayList<>();
		for (ModelObject rel : all("ImanRelation")) {
			if (rel.getValue("secondary_object") == secondary
					&& (relationType == null || relationType.isEmpty() || rel.getTypeObject().getName().equals(relationType))) {
				out.add(rel);
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- derived properties

	/**
	 * The value of a property the server derives from other objects, null if the property is a
	 * stored one.
	 */
	public Object derive(ModelObject mo, String name) {
		Type t = mo.getTypeObject();
		switch (name) {
		case "object_type":
			return t.getName();
		case "object_string":
			return objectString(mo);
		case "lsd":
			return mo.getValue("last_mod_date");
		default:
			break;
		}
		if (t.isInstanceOf("BOMLine")) {
			return TcBom.bomLineProperty(this, mo, name);
		}
		if (t.isInstanceOf("PSOccurrence") && name.startsWith("ext_transform_")) {
			return TcBom.occurrenceValue(mo, name);
		}
		if (t.isInstanceOf("Item")) {
			if (name.equals("revision_list")) {
				List<ModelObject> revs = new ArrayList<>();
				for (ModelObject r : all("ItemRevision")) {
					if (r.getStored("items_tag") == mo) {
						revs.add(r);
					}
				}
				return revs;
			}
		}
		if (t.isInstanceOf("ItemRevision")) {
			ModelObject item = (ModelObject) mo.getStored("items_tag");
			switch (name) {
			case "item_id":
				return item == null ? null : item.getValue("item_id");
			case "structure_revisions":
				return TcBom.bomViewRevisions(this, mo);
			case "ps_children":
				return TcBom.children(this, mo);
			default:
				break;
			}
		}
		if (t.isInstanceOf("WorkspaceObject")) {
			if (name.equals("is_modifiable")) {
				// the logged-in user may modify what is not released
				return !(mo.getStored("release_status_list") instanceof List<?> statuses && !statuses.isEmpty());
			}
			Type rel = type(name);
			if (rel != null && rel.isInstanceOf("ImanRelation") && !rel.getName().equals("ImanRelation")) {
				List<ModelObject> secondaries = new ArrayList<>();
				for (ModelObject r : relations(mo, name)) {
					secondaries.add((ModelObject) r.getValue("secondary_object"));
				}
				return secondaries;
			}
		}
		return null;
	}

	private Object objectString(ModelObject mo) {
		Type t = mo.getTypeObject();
		Object name = mo.getValue("object_name");
		if (t.isInstanceOf("ItemRevision")) {
			return mo.getValue("item_id") + "/" + mo.getValue("item_revision_id") + ";1-" + (name == null ? "" : name);
		}
		if (t.isInstanceOf("Item")) {
			return mo.getValue("item_id") + "-" + (name == null ? "" : name);
		}
		if (t.isInstanceOf("BOMLine")) {
			return mo.getValue("bl_line_name");
		}
		if (t.isInstanceOf("User")) {
			return mo.getValue("user_name") + " (" + mo.getValue("user_id") + ")";
		}
		if (t.isInstanceOf("Group") || t.isInstanceOf("ReleaseStatus")) {
			return mo.getValue("name");
		}
		if (t.isInstanceOf("Role")) {
			return mo.getValue("role_name");
		}
		if (t.isInstanceOf("ImanFile")) {
			return mo.getValue("original_file_name");
		}
		if (t.isInstanceOf("ImanQuery")) {
			return mo.getValue("query_name");
		}
		if (t.isInstanceOf("TC_Project")) {
			return mo.getValue("project_id");
		}
		if (t.isInstanceOf("PSBOMViewRevision")) {
			ModelObject rev = (ModelObject) mo.getStored("parent_revision");
			return (rev == null ? "" : objectString(rev)) + "-" + (name == null ? "view" : name);
		}
		return name;
	}

	/** Working folder of the server (volume and the like): below java.io.tmpdir unless set. */
	static File home() {
		String dir = System.getProperty("standin.teamcenter.home");
		return dir != null ? new File(dir) : new File(System.getProperty("java.io.tmpdir"), "teamcenter-standin");
	}
}
