// Stand-in for the value handling of a Teamcenter server, not the real server.
package standin.teamcenter;

import com.teamcenter.services.loose.core._2008_06.DataManagement.CreateInput;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.PropertyDescription;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the value handling of a Teamcenter server, not the real server: converts the
 * values of create and set-property calls into the values the in-memory Teamcenter stores, makes
 * new item and revision ids, and finds which objects refer to or use an object.
 */
public final class TcValues {
	private static final String[] DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "dd-MMM-yyyy HH:mm:ss",
			"dd-MMM-yyyy HH:mm", "dd-MMM-yyyy" };

	private TcValues() {
	}

	/** Stores the property values of a create input on a new object. */
	public static void setAll(ModelObject mo, CreateInput in) {
		in.stringProps.forEach(mo::setValue);
		in.stringArrayProps.forEach((k, v) -> mo.setValue(k, v.clone()));
		in.intProps.forEach((k, v) -> mo.setValue(k, v == null ? null : v.intValue()));
		in.intArrayProps.forEach((k, v) -> mo.setValue(k, v.clone()));
		in.doubleProps.forEach(mo::setValue);
		in.doubleArrayProps.forEach((k, v) -> mo.setValue(k, v.clone()));
		in.floatProps.forEach((k, v) -> mo.setValue(k, v == null ? null : v.doubleValue()));
		in.floatArrayProps.forEach((k, v) -> {
			double[] d = new double[v.length];
			for (int i = 0; i < v.length; i++) {
				d[i] = v[i];
			}
			mo.setValue(k, d);
		});
		in.boolProps.forEach(mo::setValue);
		in.boolArrayProps.forEach((k, v) -> mo.setValue(k, v.clone()));
		in.dateProps.forEach(mo::setValue);
		in.dateArrayProps.forEach((k, v) -> mo.setValue(k, v.clone()));
		in.tagProps.forEach(mo::setValue);
		in.tagArrayProps.forEach((k, v) -> mo.setValue(k, new ArrayList<>(Arrays.asList(v))));
	}

	/**
	 * A value given as text, converted by the property's type (references are uids); several
	 * texts give an array value.
	 */
	public static Object fromText(TcServer server, PropertyDescription desc, String[] texts) {
		if (texts == null) {
			return null;
		}
		int type = desc == null ? 8 : desc.getType();
		boolean array = desc == null ? texts.length != 1 : desc.isArray();
		List<Object> values = new ArrayList<>();
		for (String t : texts) {
			values.add(one(server, type, t));
		}
		if (array) {
			return type == 9 ? values : switch (type) {
				case 3, 4 -> values.stream().mapToDouble(v -> (Double) v).toArray();
				case 5 -> values.stream().mapToInt(v -> (Integer) v).toArray();
				case 8 -> values.toArray(new String[0]);
				default -> values.toArray();
			};
		}
		return values.isEmpty() ? null : values.get(0);
	}

	private static Object one(TcServer server, int type, String text) {
		switch (type) {
		case 2:
			return text == null || text.isEmpty() ? null : date(text);
		case 3:
		case 4:
			return Double.valueOf(text.trim());
		case 5:
			return new BigInteger(text.trim()).intValue();
		case 6:
			return "1".equals(text) || "true".equalsIgnoreCase(text);
		case 9:
			if (text == null || text.isEmpty()) {
				return null;
			}
			ModelObject mo = server.find(text);
			if (mo == null) {
				throw new IllegalArgumentException("The object " + text + " does not exist.");
			}
			return mo;
		default:
			return text;
		}
	}

	private static Calendar date(String text) {
		for (String f : DATE_FORMATS) {
			try {
				Calendar c = new GregorianCalendar();
				c.setTime(new SimpleDateFormat(f, Locale.US).parse(text));
				return c;
			} catch (ParseException e) {
				// next format
			}
		}
		throw new IllegalArgumentException("The date " + text + " is not valid.");
	}

	/** Whether an object is of one of the types (any type if none given). */
	public static boolean isOfAnyType(ModelObject mo, String[] types) {
		if (types == null || types.length == 0) {
			return true;
		}
		for (String t : types) {
			if (t == null || t.isEmpty() || mo.getTypeObject().isInstanceOf(t)) {
				return true;
			}
		}
		return false;
	}

	/** A new item id: the next free number, six digits. */
	public static String nextItemId(TcServer server) {
		int n = server.all("Item").size() + 1;
		while (true) {
			String id = String.format("%06d", n);
			if (server.all("Item").stream().noneMatch(i -> id.equals(i.getStored("item_id")))) {
				return id;
			}
			n++;
		}
	}

	/** The revision of an item with that id, null if none. */
	public static ModelObject revisionOf(ModelObject item, String revId) {
		@SuppressWarnings("unchecked")
		List<ModelObject> revs = (List<ModelObject>) item.getValue("revision_list");
		for (ModelObject r : revs) {
			if (revId.equals(r.getStored("item_revision_id"))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * The id the next revision of an item (or of the item of a revision) gets: "A" for the first,
	 * then the latest id counted up (letters A..Z, AA..; digits keep their width).
	 */
	public static String nextRevisionId(ModelObject itemOrRevision) {
		ModelObject item = itemOrRevision != null && itemOrRevision.getTypeObject().isInstanceOf("ItemRevision")
				? (ModelObject) itemOrRevision.getStored("items_tag") : itemOrRevision;
		@SuppressWarnings("unchecked")
		List<ModelObject> revs = item == null ? List.of() : (List<ModelObject>) item.getValue("revision_list");
		if (revs.isEmpty()) {
			return "A";
		}
		String last = String.valueOf(revs.get(revs.size() - 1).getStored("item_revision_id"));
		if (last.matches("\\d+")) {
			return String.format("%0" + last.length() + "d", Long.parseLong(last) + 1);
		}
		if (last.matches("[A-Z]+")) {
			char[] c = last.toCharArray();
			int i = c.length - 1;
			while (i >= 0 && c[i] == 'Z') {
				c[i--] = 'A';
			}
			if (i < 0) {
				return "A" + new String(c);
			}
			c[i]++;
			return new String(c);
		}
		return last + ".1";
	}

	/** The objects referring to an object: [referencer, relation name]. */
	public static List<Object[]> referencers(TcServer server, ModelObject mo, String relationType) {
		List<Object[]> out = new ArrayList<>();
		for (ModelObject rel : server.relationsTo(mo, relationType)) {
			out.add(new Object[] { rel.getValue("primary_object"), rel.getTypeObject().getName() });
		}
		for (ModelObject folder : server.all("Folder")) {
			Object contents = folder.getStored("contents");
			if (contents instanceof List && ((List<?>) contents).contains(mo)) {
				out.add(new Object[] { folder, "contents" });
			}
		}
		for (ModelObject rev : usedIn(server, mo)) {
			out.add(new Object[] { rev, "ps_children" });
		}
		return out;
	}

	/** The revisions whose structure holds the object, or for an item any of its revisions. */
	public static List<ModelObject> usedIn(TcServer server, ModelObject child) {
		List<ModelObject> out = new ArrayList<>();
		ModelObject item = child.getTypeObject().isInstanceOf("ItemRevision") ? (ModelObject) child.getStored("items_tag") : child;
		for (ModelObject bvr : server.all("PSBOMViewRevision")) {
			for (ModelObject occ : TcBom.occurrences(bvr)) {
				ModelObject c = (ModelObject) occ.getValue("child_item");
				if (c == child || c == item || (c != null && c.getStored("items_tag") == item && child == item)) {
					ModelObject rev = (ModelObject) bvr.getStored("parent_revision");
					if (rev != null && !out.contains(rev)) {
						out.add(rev);
					}
				}
			}
		}
		return out;
	}

	/** Copies the values of an occurrence (name, transform, notes, ...) to another. */
	public static void copyOccurrence(ModelObject from, ModelObject to) {
		for (String name : from.getPropertyNames()) {
			if (!name.equals("child_item") && !name.equals("occ_thread") && !name.equals("parent_bvr")) {
				Object v = from.getStored(name);
				to.setValue(name, v instanceof Map ? new LinkedHashMap<>((Map<?, ?>) v) : v);
			}
		}
	}
}
