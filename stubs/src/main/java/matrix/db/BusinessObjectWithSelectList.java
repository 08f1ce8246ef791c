// Stand-in for the Enovia ADK type matrix.db.BusinessObjectWithSelectList, not the real ADK.
package matrix.db;

import java.util.ArrayList;

/**
 * Stand-in for the Enovia ADK type matrix.db.BusinessObjectWithSelectList, not the real ADK: the
 * result of BusinessObject.getSelectBusinessObjectData.
 */
public class BusinessObjectWithSelectList extends ArrayList<BusinessObjectWithSelect> {

	private static final long serialVersionUID = 1L;

	public BusinessObjectWithSelect getElement(int index) {
		return get(index);
	}
}
