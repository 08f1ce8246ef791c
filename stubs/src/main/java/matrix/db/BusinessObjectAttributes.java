// Stand-in for the Enovia ADK type matrix.db.BusinessObjectAttributes, not the real ADK.
package matrix.db;

/**
 * Stand-in for the Enovia ADK type matrix.db.BusinessObjectAttributes, not the real ADK: the
 * attributes of one business object.
 */
public class BusinessObjectAttributes {

	private final AttributeList attributes;

	BusinessObjectAttributes(AttributeList attributes) {
		this.attributes = attributes;
	}

	public AttributeList getAttributes() {
		return attributes;
	}
}
