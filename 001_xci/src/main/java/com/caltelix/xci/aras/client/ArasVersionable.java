/*
 * Wraps an item node for revisioned types, moving generation, config_id, item_number and major_rev
 * out of the parsed text children into their own fields before the rest go into properties. The
 * base constructor must run first because it fills textChildren, and this constructor clears that
 * reference when it is done. Lookups treat the four revision names plus id, type and typeId as
 * built in and fall back to properties for the rest.
 */
package com.caltelix.xci.aras.client;

import java.util.Set;

import org.w3c.dom.Node;

public class ArasVersionable extends ArasItem {
    // ---------------------------------------------------------------------------------------
    //  Fields
    // ---------------------------------------------------------------------------------------

    // A kind of revision number
    private final String generation;
    // The item's configuration ID
    private final String config_id;
    // The item's part number (string identifier, not a GUID)
    private final String item_number;
    // The major revision
    private final String major_rev;

    // ---------------------------------------------------------------------------------------
    //  Creation
    // ---------------------------------------------------------------------------------------

    public ArasVersionable(final Node dit) {
        super(dit);

        // Each revision value is read and then removed, so the later copy loop does not also store
        // it in properties; a child absent from the node leaves its field null.
        generation = textChildren.get("generation");
        textChildren.remove("generation");
        config_id  = textChildren.get("config_id");
        textChildren.remove("config_id");
        item_number= textChildren.get("item_number");
        textChildren.remove("item_number");
        major_rev  = textChildren.get("major_rev");
        textChildren.remove("major_rev");

        // Push all remaining text children into "properties".
        final Set<String> keys = textChildren.keySet();

        // Only the children left after the four removals reach properties here.
        if (keys != null && keys.size() > 0) {
            for (String key : keys) {
                properties.put(key, textChildren.get(key));
            }
        }
        textChildren = null;
    }

    // ---------------------------------------------------------------------------------------
    //  Getters
    // ---------------------------------------------------------------------------------------

    public String getGeneration() {
        return generation;
    }

    public String getConfigId() {
        return config_id;
    }

    public String getItemNumber() {
        return item_number;
    }

    public String getMajorRev() {
        return major_rev;
    }

    // ---------------------------------------------------------------------------------------
    //  Object
    // ---------------------------------------------------------------------------------------

    public String toString() {
        // For item_number "P-100", major_rev "B" and generation "3" the tail reads "[P-100][B][3]"
        // after the type, display and id parts; a missing value prints as "null".
        return type+"["+display+"]"+"("+id+")"+"["+item_number+"]"+"["+major_rev+"]"+"["+generation+"]";
    }

    // ---------------------------------------------------------------------------------------
    //  Own (subclass specific) Methods
    // ---------------------------------------------------------------------------------------

	@Override
	public boolean hasProperty(final String name) {
		// The seven built-in names report true even when the backing field is null, so a true
		// answer does not promise a non-null value.
		switch (name) {
            case "item_number":    return true;
            case "major_rev":      return true;
            case "generation":     return true;
            case "config_id":      return true;
            case "id":             return true;
            case "typeId":         return true;
            case "type":           return true;
            default:               return properties.containsKey(name);
		}
	}

	@Override
	protected String getPropertyValue(final String name) {
		switch (name) {
            case "item_number":    return getItemNumber();
            case "major_rev":      return getMajorRev();
            case "generation":     return getGeneration();
            case "config_id":      return getConfigId();
            case "id":             return getUid();
            case "typeId":         return getTypeId();
            case "type":           return getType();
            default:
				// An unknown name and a name stored with a null value both come back as null.
				if (properties.containsKey(name))
					return properties.get(name);
				return null;
		}
	}

}
