/*
 * Builds an item directly from given id, display, type, typeId and property values instead of from
 * an XML node, copying the given map into properties. It reports every property as present and
 * answers unknown names with an empty string.
 */
package com.caltelix.xci.aras.client;

import java.util.Map;

public class FakeBomInstance extends ArasItem {
    // ---------------------------------------------------------------------------------------
    //  Creation
    // ---------------------------------------------------------------------------------------

    public FakeBomInstance(final String _id, final String _display, final String _type, final String _typeId,
                           final Map<String, String> props)
    {
        super(_id, _display, _type, _typeId, props);
    }

    // ---------------------------------------------------------------------------------------
    //  Own (subclass specific) Methods
    // ---------------------------------------------------------------------------------------

	@Override
	public boolean hasProperty(final String name) {
		return true;
	}

	@Override
	protected String getPropertyValue(final String name) {
		switch (name) {
            // Pseudo properties backed by the item's own fields:
            case "id":          return getUid();
            case "type":        return getType();
            case "typeId":      return getTypeId();
            default:
				if (properties.containsKey(name))
					return properties.get(name);
				// The node-based items return null here, but this class returns an empty string
				// for a missing name, which matches hasProperty always reporting true.
				return "";
		}
	}

}
