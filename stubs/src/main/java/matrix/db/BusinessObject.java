// Stand-in for the Enovia ADK type matrix.db.BusinessObject, not the real ADK.
package matrix.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Stand-in for the Enovia ADK type matrix.db.BusinessObject, not the real ADK: a business object
 * of the in-memory stand-in database, known by its object id. Query and expansion hits are handed
 * back under their object ids, which getName() returns.
 */
public class BusinessObject {

	protected final String oid;

	public BusinessObject(String oid) {
		this.oid = oid;
	}

	public String getName() {
		return oid;
	}

	/** The selected data of each of the given objects; unknown ids give no element. */
	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] oids, StringList selects,
			StringList relationshipSelects) throws MatrixException {
		context.checkConnected();
		BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
		for (String oid : oids) {
			Store.Entry e = Store.DB.object(oid);
			if (e == null) {
				throw new MatrixException("Business object [" + oid + "] does not exist");
			}
			list.add(new BusinessObjectWithSelect(e, selects));
		}
		return list;
	}

	public boolean exists(Context context) throws MatrixException {
		context.checkConnected();
		return Store.DB.object(oid) != null;
	}

	private Store.Entry entry(Context context) throws MatrixException {
		context.checkConnected();
		Store.Entry e = Store.DB.object(oid);
		if (e == null) {
			throw new MatrixException("Business object [" + oid + "] does not exist");
		}
		return e;
	}

	public BusinessObjectAttributes getAttributes(Context context, boolean all) throws MatrixException {
		AttributeList list = new AttributeList(0);
		for (Map.Entry<String, String> a : entry(context).attributes.entrySet()) {
			list.addElement(new Attribute(new AttributeType(a.getKey()), a.getValue()));
		}
		return new BusinessObjectAttributes(list);
	}

	public void setAttributeValues(Context context, AttributeList attributes) throws MatrixException {
		Store.Entry e = entry(context);
		synchronized (Store.DB) {
			for (Attribute a : attributes) {
				e.attributes.put(a.getAttributeType().getName(), a.getValue());
			}
			e.basics.put("modified", String.valueOf(System.currentTimeMillis() / 1000));
		}
	}

	public FileList getFiles(Context context) throws MatrixException {
		FileList files = new FileList();
		for (String name : entry(context).files) {
			files.add(new File(name));
		}
		return files;
	}

	/**
	 * The relationships of the given types (comma-separated patterns) from this object (getFrom)
	 * and to it (getTo) whose other end has a type matching typePattern; one level only.
	 */
	public ExpansionIterator getExpansionIterator(Context context, String relPattern, String typePattern, StringList objectSelects,
			StringList relationshipSelects, boolean getTo, boolean getFrom, short recurse, String objectWhere,
			String relationshipWhere, short limit, boolean checkHidden, boolean preventDuplicates, short pageSize)
			throws MatrixException {
		// recurse, checkHidden, preventDuplicates and pageSize are ignored here; the ADK expands
		// as many levels as recurse asks for.
		entry(context);
		List<RelationshipWithSelect> hits = new ArrayList<>();
		for (Store.Entry r : Store.DB.relationships()) {
			boolean from = getFrom && oid.equals(r.from);
			boolean to = getTo && oid.equals(r.to);
			Store.Entry other = Store.DB.object(from ? r.to : r.from);
			if ((from || to) && other != null && (limit <= 0 || hits.size() < limit)
					&& Store.DB.typeMatches(r.basics.get("type"), relPattern, true)
					&& Store.DB.typeMatches(other.basics.get("type"), typePattern, true)
					&& Where.matches(objectWhere, other) && Where.matches(relationshipWhere, r)) {
				hits.add(new RelationshipWithSelect(r, relationshipSelects, new BusinessObjectWithSelect(other, objectSelects)));
			}
		}
		return new ExpansionIterator(hits);
	}
}
