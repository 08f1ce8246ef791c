/*
 * Wraps an item node for types without revision data. The base constructor parses the node, then
 * every remaining text child is copied into properties and the parse map is dropped. Lookups
 * answer id, type and typeId from the item's own fields and every other name from properties.
 */
package com.caltelix.xci.aras.client;

import java.util.Set;

import org.w3c.dom.Node;

public class ArasNonVersionable extends ArasItem {
    // ---------------------------------------------------------------------------------------
    //  Creation
    // ---------------------------------------------------------------------------------------

    public ArasNonVersionable(final Node dit) {
        super(dit);

        // Push all remaining text children into "properties".
        final Set<String> keys = textChildren.keySet();

        if (keys != null && keys.size() > 0) {
            for (String key : keys) {
                properties.put(key, textChildren.get(key));
            }
        }
        // Clearing the map after the copy leaves properties as the only store for extra values.
        textChildren = null;
    }

    // ---------------------------------------------------------------------------------------
    //  Object
    // ---------------------------------------------------------------------------------------

    public String toString() {
        // For type "Part", display "Bolt" and id "A1" this yields "Part[Bolt](A1)".
        return type+"["+display+"]"+"("+id+")";
    }

    // ---------------------------------------------------------------------------------------
    //  Own (subclass specific) Methods
    // ---------------------------------------------------------------------------------------

	@Override
	public boolean hasProperty(final String name) {
		switch (name) {
            case "id":             return true;
            case "typeId":         return true;
            case "type":           return true;
            default:               return properties.containsKey(name);
		}
	}

    @Override
	protected String getPropertyValue(final String name) {
		switch (name) {
            case "id":             return getUid();
            case "typeId":         return getTypeId();
            case "type":           return getType();
            default:
				// A name that is not stored yields null rather than an empty string.
				if (properties.containsKey(name))
					return properties.get(name);
				return null;
		}
	}

}
