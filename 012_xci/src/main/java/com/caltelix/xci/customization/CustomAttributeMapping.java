package com.caltelix.xci.customization;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.XpdmDocumentObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handler for mappings of product attributes to V6 attributes.
 */
public class CustomAttributeMapping implements ICustomization {
    private static final Logger LOG = LogManager.getLogger(CustomAttributeMapping.class);

    /**
     * Default constructor.
     */
    public CustomAttributeMapping() {
    }

    /**
     * Tries to get the ID for v6.
     * @param product the product to get the id
     * @param docID the docID (usually from the product)
     * @return the ID for V6
     */
    public String getIDForV6(final Product product, final String docID) {
        // Default mapping: the product's docID is used unchanged as the V6 ID; the product itself
        // is ignored.
        LOG.debug("getIDForV6: " + docID);
        return docID;
    }

    /**
     * Tries to get the name for v6.
     * @param product the product to get the name
     * @param productName the name of the product (usually from the product)
     * @return the name for V6
     */
    public String getNameForV6(final Product product, final String productName) {
        LOG.debug("getNameForV6: " + productName);
        return productName;
    }

    /**
     * Tries to get the description for v6.
     * @param product the product to get the description
     * @param title the title of the product (usually from the product)
     * @return the description for V6
     */
    public String getDescriptionForV6(final Product product, final String title) {
        // Logs under the getNameForV6 label although it returns the description; keep this in mind
        // when searching the logs.
        LOG.debug("getNameForV6: " + title);
        return title;
    }


    /**
     * Tries to get the ID for v6.
     * @param drawing the drawing to get the id
     * @param id the id (usually from the drawing)
     * @return the ID for V6
     */
    public String getIDForV6(final Drawing drawing, String id) {
        // Returns the drawing ID unchanged.
        LOG.debug("getIDForV6: " + id);
        return id;
    }
    /**
     * Tries to get the name for v6.
     * @param drawing the drawing to get the name
     * @param name the name (usually from the drawing)
     * @return the name for V6
     */
    public String getNameForV6(final Drawing drawing, String name) {
        // A null or empty drawing name falls back to the drawing's ID, so V6 always gets a name
        // when the drawing has an ID.
        if (StringUtil.isNullOrEmpty(name)) {
            name = drawing.getId();
            LOG.debug("getNameForV6 using ID: " + name);
            return name;
        } else {
            LOG.debug("getNameForV6: " + name);
        }
        return name;
    }

    /**
     * Tries to get the description for v6.
     * @param drawing the drawing to get the description
     * @param description the description (usually from the drawing)
     * @return the description for V6
     */
    public String getDescriptionForV6(final Drawing drawing, String description) {
        // Passes the description through unchanged, null included.
        LOG.debug("getNameForV6: " + description);
        return description;
    }

    /**
     * Tries to get the ID for v6.
     * @param rep3D the rep3D to get the id
     * @param id the id (usually from the rep3D)
     * @return the ID for V6
     */
    public String getIDForV6(final Rep3D rep3D, final String id) {
        LOG.debug("getIDForV6: " + id);
        return id;
    }
    /**
     * Tries to get the name for v6.
     * @param rep3D the rep3D to get the name
     * @param name the name (usually from the rep3D)
     * @return the name for V6
     */
    public String getNameForV6(final Rep3D rep3D, String name) {
        // Same fallback as for drawings: an empty or null name is replaced by the rep3D's ID.
        if (StringUtil.isNullOrEmpty(name)) {
            name = rep3D.getId();
            LOG.debug("getNameForV6 using ID: " + name);
            return name;
        } else {
            LOG.debug("getNameForV6: " + name);
        }
        return name;
    }

    /**
     * Tries to get the description for v6.
     * @param rep3D the rep3D to get the description
     * @param description the description (usually from the rep3D)
     * @return the description for V6
     */
    public String getDescriptionForV6(final Rep3D rep3D, String description) {
        LOG.debug("getNameForV6: " + description);
        return description;
    }

    /**
     * Tries to get the ID for v6.
     * @param xpdmDocumentObject the document to get the id from
     * @param id the id
     * @return the ID for V6
     */
    public String getIDForV6(final XpdmDocumentObject xpdmDocumentObject, final String id) {
        // Document IDs are passed through unchanged.
        LOG.debug("getIDForV6: " + id);
        return id;
    }

    /**
     * Tries to get the description for v6.
     * @param xpdmDocumentObject the document to get the description from
     * @param description the description
     * @return the description for V6
     */
    public String getDescriptionForV6(final XpdmDocumentObject xpdmDocumentObject, final String description) {
        LOG.debug("getNameForV6: " + description);
        return description;
    }

    @Override
    public final String getCustomizationType() {
        // Same type string as CustomAttributeValue, so both report the same customization type.
        return "CustomAttributeHandler";
    }

    @Override
    public String getDescriptor() {
        return "DEFAULT_" + getCustomizationType();
    }
}
