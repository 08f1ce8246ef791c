package com.caltelix.xci.aras.client;

import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Base for Aras model objects; identity is the id plus type, and properties are kept as name to
 * string value pairs.
 */
abstract public class ArasItem implements IPdmModelObject {
    // ---------------------------------------------------------------------------------------
    //  Fields
    // ---------------------------------------------------------------------------------------

    // Aras item ID (GUID)
    protected final String id;

    // A pseudo display name
    protected final String display;

    // Aras item (document) type
    protected final String type;

    // Aras item (document) typeId
    protected final String typeId;

    // List of properties
    protected final HashMap<String, String> properties = new HashMap<>();

    // List of properties as obtained from the (document) Element provided in the constructor.
    // Subclasses null this list again at the end of their construction.
    protected Map<String, String> textChildren;

	// ---------------------------------------------------------------------------------------
    //  Creation
    // ---------------------------------------------------------------------------------------

    protected ArasItem(final String _id, final String _display, final String _type, final String _typeId, final Map<String, String> props) {
        // Only the Node constructor fills textChildren; items built from plain values never have
        // it.
        textChildren = null;
        id        = _id;
        display   = _display;
        type      = _type;
        typeId    = _typeId;
        // Copies the caller's map entries, so later changes to props do not reach this item.
        properties.putAll(props);
    }

	/**
	 * Reads id, type and typeId as attributes of the node; any child elements with these names are
	 * dropped from textChildren so they never end up as ordinary properties.
	 */
	protected ArasItem(final Node dit) {
		// Create a map of all non-attribute child element names with their Text Content:
		textChildren = XmlUtil.getTextChildren(dit);
        id      = XmlUtil.getAttributeFromNode(dit, "id");
        type    = XmlUtil.getAttributeFromNode(dit, "type");
        typeId  = XmlUtil.getAttributeFromNode(dit, "typeId");
        // The display name is the keyed_name of the first "id" child element
        Node[] keyedNames = XmlUtil.getTypedChildren(dit, "id");
        // With no "id" child element the display name is the empty string, never null.
        if (keyedNames != null && keyedNames.length > 0) {
            display = XmlUtil.getAttributeFromNode(keyedNames[0], "keyed_name");
        } else {
            display = "";
        }
        // textChildren stays set after this constructor; each subclass drains it into properties
        // and then sets it to null.
        textChildren.remove("id");
        textChildren.remove("type");
        textChildren.remove("typeId");
	}

    // ---------------------------------------------------------------------------------------
    //  Getters
    // ---------------------------------------------------------------------------------------

    public String getUid() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    // ---------------------------------------------------------------------------------------
    //  Object
    // ---------------------------------------------------------------------------------------

    public boolean equals(Object other) {
        // Two items are equal only when both id and type match; id or type being null throws here.
        if (other instanceof ArasItem)
            return id.equals( ((ArasItem)other).id ) && type.equals( ((ArasItem)other).type );
        return super.equals(other);
    }

    /**
     * Hashes only the id, which is consistent with equals because equal items share the same id.
     */
    public int hashCode() {
        if (id != null)
            return id.hashCode();
        return 17;
    }

    // ---------------------------------------------------------------------------------------
    //  ArasItem own (subclass specific) methods
    // ---------------------------------------------------------------------------------------

    abstract protected boolean hasProperty(final String name);

    abstract protected String getPropertyValue(final String name);

    /**
     * An existing value under the same name is overwritten.
     */
    public void addProperty(String name, String value) {
        properties.put(name, value);
    }

    public void removeProperty(final String id) {
        properties.remove(id);
    }
}
