// Stand-in for the Enovia ADK type matrix.db.BusinessType, not the real ADK.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Stand-in for the Enovia ADK type matrix.db.BusinessType, not the real ADK: a type of the
 * in-memory stand-in database; its parents are the types it was derived from with "add type".
 */
public class BusinessType {

	private final String name;

	public BusinessType(String name, Vault vault) {
		this.name = name;
	}

	public StringList getParents(Context context) throws MatrixException {
		context.checkConnected();
		return new StringList(Store.DB.parents(name).toArray(new String[0]));
	}
}
