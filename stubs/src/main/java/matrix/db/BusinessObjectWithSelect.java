// Stand-in for the Enovia ADK type matrix.db.BusinessObjectWithSelect, not the real ADK.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.StringList;

/**
 * Stand-in for the Enovia ADK type matrix.db.BusinessObjectWithSelect, not the real ADK: a
 * business object with the values of the selects it was read with, taken when it was read.
 */
public class BusinessObjectWithSelect extends BusinessObject {

	private final Map<String, String> data = new LinkedHashMap<>();

	BusinessObjectWithSelect(Store.Entry entry, StringList selects) {
		super(entry.id);
		for (String select : selects == null ? new StringList() : selects) {
			String value = Store.DB.select(entry, select);
			if (value != null) {
				data.put(select, value);
			}
		}
	}

	/** The selects that have a value. */
	public StringList getSelectKeys() {
		return new StringList(data.keySet().toArray(new String[0]));
	}

	public String getSelectData(String select) {
		return data.get(select);
	}

	/** 4 for dates (handed out as seconds since the epoch), 1 for everything else. */
	public int getSelectDataType(String select) {
		return Store.isDateSelect(select) ? 4 : 1;
	}
}
