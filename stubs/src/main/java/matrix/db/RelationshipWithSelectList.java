// Stand-in for the Enovia ADK type matrix.db.RelationshipWithSelectList, not the real ADK.
package matrix.db;

import java.util.ArrayList;

/**
 * Stand-in for the Enovia ADK type matrix.db.RelationshipWithSelectList, not the real ADK: the
 * result of Relationship.getSelectRelationshipData.
 */
public class RelationshipWithSelectList extends ArrayList<RelationshipWithSelect> {

	private static final long serialVersionUID = 1L;

	public RelationshipWithSelect getElement(int index) {
		return get(index);
	}
}
