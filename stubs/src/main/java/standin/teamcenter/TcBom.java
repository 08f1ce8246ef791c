// Stand-in for the product structure of a Teamcenter server, not the real server.
package standin.teamcenter;

import com.teamcenter.soa.client.model.ModelObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the product structure of a Teamcenter server, not the real server: BOM view
 * revisions with their occurrences, revision rules that pick the revision of an item, and BOM
 * windows whose BOM lines show the configured structure of the in-memory Teamcenter.
 */
public final class TcBom {
	/** Occurrence transform names, index i is element i of the 16 values of xform. */
	private static final String[] TRANSFORM = { "rot00", "rot10", "rot20", "per0", "rot01", "rot11", "rot21", "per1", "rot02", "rot12",
			"rot22", "per2", "tra0", "tra1", "tra2", "invscale" };

	private TcBom() {
	}

	/** The BOM view revisions of an item revision. */
	public static List<ModelObject> bomViewRevisions(TcServer server, ModelObject rev) {
		List<ModelObject> out = new ArrayList<>();
		for (ModelObject bvr : server.all("PSBOMViewRevision")) {
			if (bvr.getStored("parent_revision") == rev) {
				out.add(bvr);
			}
		}
		return out;
	}

	/** The BOM view revision of an item revision, created (with its BOM view) if there is none. */
	public static ModelObject bomViewRevision(TcServer server, ModelObject rev, String viewType) {
		List<ModelObject> bvrs = bomViewRevisions(server, rev);
		// Any existing BOM view revision is returned, and viewType only names a new one. In
		// Teamcenter an item revision can hold BOM view revisions of several view types, each its
		// own.
		if (!bvrs.isEmpty()) {
			return bvrs.get(0);
		}
		String type = viewType == null || viewType.isEmpty() ? "view" : viewType;
		ModelObject bv = server.create("BOMView");
		bv.setValue("object_name", type);
		bv.setValue("view_type", type);
		bv.setValue("parent_item", rev.getStored("items_tag"));
		ModelObject bvr = server.create("BOMView Revision");
		bvr.setValue("object_name", type);
		bvr.setValue("bom_view", bv);
		bvr.setValue("parent_revision", rev);
		bvr.setValue("bvr_occurrences", new ArrayList<ModelObject>());
		return bvr;
	}

	/** The occurrences of a BOM view revision. */
	@SuppressWarnings("unchecked")
	public static List<ModelObject> occurrences(ModelObject bvr) {
		Object occs = bvr.getStored("bvr_occurrences");
		return occs instanceof List ? (List<ModelObject>) occs : new ArrayList<>();
	}

	/** The child items or revisions of the first BOM view revision of an item revision. */
	static List<ModelObject> children(TcServer server, ModelObject rev) {
		List<ModelObject> out = new ArrayList<>();
		for (ModelObject bvr : bomViewRevisions(server, rev)) {
			for (ModelObject occ : occurrences(bvr)) {
				out.add((ModelObject) occ.getValue("child_item"));
			}
			break;
		}
		return out;
	}

	/** Adds an occurrence of child below a BOM view revision. */
	public static ModelObject addOccurrence(TcServer server, ModelObject bvr, ModelObject child) {
		ModelObject thread = server.create("PSOccurrenceThread");
		ModelObject occ = server.create("PSOccurrence");
		occ.setValue("child_item", child);
		occ.setValue("occ_thread", thread);
		occ.setValue("parent_bvr", bvr);
		List<ModelObject> occs = new ArrayList<>(occurrences(bvr));
		occ.setValue("seq_no", String.valueOf((occs.size() + 1) * 10));
		occs.add(occ);
		bvr.setValue("bvr_occurrences", occs);
		server.touch(bvr);
		return occ;
	}

	/** Removes an occurrence from its BOM view revision. */
	public static void removeOccurrence(TcServer server, ModelObject occ) {
		ModelObject bvr = (ModelObject) occ.getValue("parent_bvr");
		if (bvr != null) {
			List<ModelObject> occs = new ArrayList<>(occurrences(bvr));
			occs.remove(occ);
			bvr.setValue("bvr_occurrences", occs);
			server.touch(bvr);
		}
		server.delete(occ);
	}

	/**
	 * The revision of an item a revision rule selects: "Latest Released" the newest released one,
	 * "Any Status; Working" the newest released one or else the newest, any other rule the newest.
	 * A revision stands for itself (precise).
	 */
	public static ModelObject configure(TcServer server, ModelObject itemOrRev, ModelObject revRule) {
		if (itemOrRev == null || itemOrRev.getTypeObject().isInstanceOf("ItemRevision")) {
			return itemOrRev;
		}
		@SuppressWarnings("unchecked")
		List<ModelObject> revs = (List<ModelObject>) itemOrRev.getValue("revision_list");
		if (revs == null || revs.isEmpty()) {
			return null;
		}
		// A rule is recognised here only by its object_name, and a missing rule acts as the newest
		// revision. In Teamcenter the entries of a revision rule decide which revision is
		// configured.
		String rule = revRule == null ? "Latest Working" : String.valueOf(revRule.getValue("object_name"));
		ModelObject released = null;
		for (ModelObject r : revs) {
			Object status = r.getValue("release_status_list");
			if (status instanceof List && !((List<?>) status).isEmpty()) {
				released = r;
			}
		}
		if (rule.equals("Latest Released")) {
			return released;
		}
		if (rule.startsWith("Any Status") && released != null) {
			return released;
		}
		return revs.get(revs.size() - 1);
	}

	/** A BOM window showing the structure below an item or revision, with its top line. */
	public static ModelObject[] createWindow(TcServer server, ModelObject itemOrRev, ModelObject revRule, ModelObject configObject) {
		ModelObject rev = configure(server, itemOrRev, revRule);
		if (rev == null) {
			return null;
		}
		ModelObject window = server.create("BOMWindow");
		window.setValue("revision_rule", revRule);
		window.setValue("config_object", configObject);
		ModelObject top = line(server, window, null, null, rev);
		window.setValue("top_line", top);
		return new ModelObject[] { window, top };
	}

	private static ModelObject line(TcServer server, ModelObject window, ModelObject parent, ModelObject occ, ModelObject rev) {
		ModelObject line = server.create("BOMLine");
		line.setValue("line_window", window);
		line.setValue("line_parent", parent);
		line.setValue("line_occurrence", occ);
		line.setValue("line_revision", rev);
		@SuppressWarnings("unchecked")
		List<ModelObject> lines = (List<ModelObject>) window.getStored("lines");
		lines = lines == null ? new ArrayList<>() : lines;
		lines.add(line);
		window.setValue("lines", lines);
		return line;
	}

	/** The child lines of a BOM line, made when first asked for. */
	@SuppressWarnings("unchecked")
	public static List<ModelObject> childLines(TcServer server, ModelObject line) {
		Object made = line.getStored("line_children");
		if (made instanceof List) {
			return (List<ModelObject>) made;
		}
		List<ModelObject> children = new ArrayList<>();
		ModelObject window = (ModelObject) line.getStored("line_window");
		ModelObject rev = (ModelObject) line.getStored("line_revision");
		for (ModelObject bvr : bomViewRevisions(server, rev)) {
			for (ModelObject occ : occurrences(bvr)) {
				ModelObject child = configure(server, (ModelObject) occ.getValue("child_item"), (ModelObject) window.getStored("revision_rule"));
				if (child != null) {
					children.add(line(server, window, line, occ, child));
				}
			}
			break;
		}
		line.setValue("line_children", children);
		return children;
	}

	/** Closes a BOM window: the window and its lines are gone. */
	public static void closeWindow(TcServer server, ModelObject window) {
		@SuppressWarnings("unchecked")
		List<ModelObject> lines = (List<ModelObject>) window.getStored("lines");
		if (lines != null) {
			for (ModelObject l : lines) {
				server.delete(l);
			}
		}
		server.delete(window);
	}

	/** Properties of a BOM line, taken from its revision, item and occurrence. */
	static Object bomLineProperty(TcServer server, ModelObject line, String name) {
		ModelObject rev = (ModelObject) line.getStored("line_revision");
		ModelObject occ = (ModelObject) line.getStored("line_occurrence");
		if (rev == null) {
			return null;
		}
		ModelObject item = (ModelObject) rev.getStored("items_tag");
		switch (name) {
		case "bl_revision":
		case "bl_line_object":
			return rev;
		case "bl_item":
			return item;
		case "bl_real_occurrence":
			return occ;
		case "bl_parent":
			return line.getStored("line_parent");
		case "bl_window":
			return line.getStored("line_window");
		case "bl_line_name":
			return rev.getValue("object_string");
		case "bl_occurrence_name":
			return occ == null ? "" : occ.getValue("occurrence_name");
		case "bl_sequence_no":
			return occ == null ? "" : occ.getValue("seq_no");
		case "bl_quantity":
			return occ == null || occ.getValue("qty_value") == null ? "" : String.valueOf(occ.getValue("qty_value"));
		case "bl_occurrence_uid":
			return occ == null ? "" : ((ModelObject) occ.getValue("occ_thread")).getUid();
		case "bl_plmxml_occ_xform":
			return transform(occ);
		case "bl_has_children":
			return !children(server, rev).isEmpty();
		case "bl_is_precise":
			// Every line reports precise, whatever its BOM view revision. In Teamcenter this
			// follows the precise setting of the BOM view revision.
			return true;
		case "bl_is_variant":
			return false;
		case "bl_variant_state":
			return "Y";
		case "bl_variant_condition":
		case "bl_formula":
		case "bl_occ_effectivity":
			return occ == null ? "" : occ.getValue(name);
		case "bl_all_notes":
			return occ == null ? "" : notes(occ);
		case "bl_child_lines":
			return childLines(server, line);
		default:
			break;
		}
		if (name.startsWith("bl_item_")) {
			return item == null ? null : item.getValue(name.substring("bl_item_".length()));
		}
		if (name.startsWith("bl_rev_")) {
			return rev.getValue(name.substring("bl_rev_".length()));
		}
		if (occ == null) {
			return null;
		}
		if (name.startsWith("bl_occ_")) {
			return occurrenceValue(occ, name.substring("bl_occ_".length()));
		}
		if (name.startsWith("ext_transform_")) {
			return occurrenceValue(occ, name);
		}
		return occ.getValue(name);
	}

	static Object occurrenceValue(ModelObject occ, String name) {
		if (name.startsWith("ext_transform_")) {
			String part = name.substring("ext_transform_".length());
			double[] xform = (double[]) occ.getValue("xform");
			for (int i = 0; i < TRANSFORM.length; i++) {
				if (TRANSFORM[i].equals(part)) {
					return xform == null || xform.length <= i ? "" : String.valueOf(xform[i]);
				}
			}
		}
		return occ.getValue(name);
	}

	private static String transform(ModelObject occ) {
		double[] xform = occ == null ? null : (double[]) occ.getValue("xform");
		if (xform == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (double d : xform) {
			sb.append(sb.length() == 0 ? "" : " ").append(d);
		}
		return sb.toString();
	}

	private static String notes(ModelObject occ) {
		ModelObject notes = (ModelObject) occ.getStored("notes_ref");
		if (notes == null) {
			return "";
		}
		@SuppressWarnings("unchecked")
		List<ModelObject> types = (List<ModelObject>) notes.getStored("note_types");
		String[] texts = (String[]) notes.getStored("note_texts");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < types.size(); i++) {
			sb.append(sb.length() == 0 ? "" : ",").append(types.get(i).getStored("name")).append('=').append(texts[i]);
		}
		return sb.toString();
	}

	/** Sets the text of a note of an occurrence (the note type is made when first used). */
	public static void setNote(TcServer server, ModelObject occ, String noteType, String text) {
		ModelObject notes = (ModelObject) occ.getStored("notes_ref");
		if (notes == null) {
			notes = server.create("OccurrenceNotes");
			notes.setValue("note_types", new ArrayList<ModelObject>());
			notes.setValue("note_texts", new String[0]);
			occ.setValue("notes_ref", notes);
		}
		@SuppressWarnings("unchecked")
		List<ModelObject> types = new ArrayList<>((List<ModelObject>) notes.getStored("note_types"));
		List<String> texts = new ArrayList<>(List.of((String[]) notes.getStored("note_texts")));
		ModelObject type = null;
		for (ModelObject t : server.all("NoteType")) {
			if (noteType.equals(t.getStored("name"))) {
				type = t;
			}
		}
		if (type == null) {
			type = server.create("NoteType");
			type.setValue("name", noteType);
		}
		int i = types.indexOf(type);
		if (i >= 0) {
			texts.set(i, text);
		} else {
			types.add(type);
			texts.add(text);
		}
		notes.setValue("note_types", types);
		notes.setValue("note_texts", texts.toArray(new String[0]));
	}

	/** The occurrence property a BOM line property is kept in. */
	public static String occurrenceProperty(String lineProperty) {
		switch (lineProperty) {
		case "bl_occurrence_name":
			return "occurrence_name";
		case "bl_sequence_no":
			return "seq_no";
		case "bl_quantity":
			return "qty_value";
		default:
			return lineProperty;
		}
	}

	/** The date a BOM view revision was last changed. */
	static Calendar lastModified(ModelObject bvr) {
		return (Calendar) bvr.getValue("last_mod_date");
	}
}
