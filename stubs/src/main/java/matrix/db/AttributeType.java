// Stand-in for the Enovia ADK type matrix.db.AttributeType, not the real ADK.
package matrix.db;

/**
 * Stand-in for the Enovia ADK type matrix.db.AttributeType, not the real ADK: an attribute name.
 */
public class AttributeType {

	private final String name;

	public AttributeType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
