// Stand-in for the Enovia ADK type matrix.db.RelationshipWithSelect, not the real ADK.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.StringList;

/**
 * Stand-in for the Enovia ADK type matrix.db.RelationshipWithSelect, not the real ADK: a
 * relationship with the values of its selects and the object at its other end.
 */
public class RelationshipWithSelect extends Relationship {

	private final Map<String, String> data = new LinkedHashMap<>();
	private final BusinessObjectWithSelect target;

	RelationshipWithSelect(Store.Entry entry, StringList selects, BusinessObjectWithSelect target) {
		super(entry.id);
		this.target = target;
		for (String select : selects == null ? new StringList() : selects) {
			String value = Store.DB.select(entry, select);
			if (value != null) {
				data.put(select, value);
			}
		}
	}

	public StringList getSelectKeys() {
		return new StringList(data.keySet().toArray(new String[0]));
	}

	public String getSelectData(String select) {
		return data.get(select);
	}

	public int getSelectDataType(String select) {
		return Store.isDateSelect(select) ? 4 : 1;
	}

	/** The object at the other end of the relationship. */
	public BusinessObjectWithSelect getTarget() {
		return target;
	}
}
