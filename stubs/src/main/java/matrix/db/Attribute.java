// Stand-in for the Enovia ADK type matrix.db.Attribute, not the real ADK.
package matrix.db;

/**
 * Stand-in for the Enovia ADK type matrix.db.Attribute, not the real ADK: an attribute name with
 * its value.
 */
public class Attribute {

	private final AttributeType type;
	private final String value;

	public Attribute(AttributeType type, String value) {
		this.type = type;
		this.value = value;
	}

	public AttributeType getAttributeType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}
