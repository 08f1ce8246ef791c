// Stand-in for the Teamcenter client library type PropertyDescription, not the real library.
package com.teamcenter.soa.client.model;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.soa.client.model.PropertyDescription, not the real library: name, value type
 * and cardinality of a property of the in-memory Teamcenter. Value types as the library numbers
 * them: 2 date, 3 double, 4 float, 5 int, 6 boolean, 8 string, 9 object reference.
 */
public class PropertyDescription {
	private final String name;
	private final int type;
	private final boolean array;

	public PropertyDescription(String name, int type, boolean array) {
		this.name = name;
		this.type = type;
		this.array = array;
	}

	public String getName() {
		return name;
	}

	/** The name shown to users: the words of the name, each capitalized ("item_id": "Item Id"). */
	public String getUiName() {
		StringBuilder sb = new StringBuilder();
		for (String word : name.split("_")) {
			if (!word.isEmpty()) {
				sb.append(sb.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
			}
		}
		return sb.toString();
	}

	public int getType() {
		return type;
	}

	public boolean isArray() {
		return array;
	}
}
