// Stand-in for the Enovia ADK type matrix.db.Relationship, not the real ADK.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Stand-in for the Enovia ADK type matrix.db.Relationship, not the real ADK: a relationship of
 * the in-memory stand-in database, known by its id, which getName() returns.
 */
public class Relationship {

	protected final String relId;

	public Relationship(String relId) {
		this.relId = relId;
	}

	public String getName() {
		return relId;
	}

	public static RelationshipWithSelectList getSelectRelationshipData(Context context, String[] relIds, StringList selects,
			StringList objectSelects) throws MatrixException {
		context.checkConnected();
		RelationshipWithSelectList list = new RelationshipWithSelectList();
		for (String relId : relIds) {
			Store.Entry r = Store.DB.relationship(relId);
			if (r == null) {
				throw new MatrixException("Relationship [" + relId + "] does not exist");
			}
			Store.Entry target = Store.DB.object(r.to);
			list.add(new RelationshipWithSelect(r, selects, target == null ? null : new BusinessObjectWithSelect(target, objectSelects)));
		}
		return list;
	}
}
