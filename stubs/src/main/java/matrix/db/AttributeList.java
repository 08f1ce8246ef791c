// Stand-in for the Enovia ADK type matrix.db.AttributeList, not the real ADK.
package matrix.db;

import java.util.Vector;

/**
 * Stand-in for the Enovia ADK type matrix.db.AttributeList, not the real ADK: a list of
 * attributes.
 */
public class AttributeList extends Vector<Attribute> {

	private static final long serialVersionUID = 1L;

	public AttributeList(int capacity) {
		super(capacity);
	}
}
