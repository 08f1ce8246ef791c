/*
 * Maps attributes of XPDM instances onto PDM custom instance attributes, following the general PDM
 * custom attribute mapping in Settings. readFromProductInst and readFromFastenerInst pass a fixed
 * object-type key to readFromInst. readFromInst looks up the attributes configured for that key
 * and the instance's mapping type. It reads each import-enabled value either from a core getter or
 * from the instance's custom attribute set, and converts each non-empty value through the injected
 * CustomAttributeValue handler. getInstanceCreateType consults the same settings to pick a
 * creation type for an instance.
 */
package com.caltelix.xci.xtgw.xtconversion;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.customization.CustomAttributeValue;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.model.PdmCustomInstanceAttribute;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.xpdmxml.FastenerInst;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.XpdmInstObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to read CustomAttributes from XPDMProductInst and FastenerInst objects
 */
public class CustomInstanceInfoPDMImportReader {

    private static final Logger LOG = LogManager.getLogger(CustomInstanceInfoPDMImportReader.class);

    private final IPdmSession session;

    /**
     * Turns each non-empty raw value into the PDM import value array; readFromInst passes it the
     * session stored alongside.
     */
    private final CustomAttributeValue attributeValueHandler;
    

    public CustomInstanceInfoPDMImportReader(IPdmSession session, CustomAttributeValue attributeValueHandler) {
        this.session = session;
        this.attributeValueHandler = attributeValueHandler;
    }

    /**
     * Read custom attributes from a XPDM ProductInst Object and return a list of PDM objects with data.
     * 
     * @param productInst
     * @param modelObject
     * @param ownerObject
     * @return
     */
    public List<PdmCustomInstanceAttribute> readFromProductInst(ProductInst productInst, IPdmModelObject modelObject, IPdmModelObject ownerObject) {
        // The literal "ProductInst" must equal a CustomObject xname in the settings; otherwise no
        // attributes are configured and the result is an empty list.
        return readFromInst(productInst, "ProductInst", modelObject, ownerObject);
    }

    /**
     * Read custom attributes from a XPDM FastenerInst Object and return a list of PDM objects with data.
     * 
     * @param fastenerInst
     * @param pdmInstanceObject
     * @param parentPDMObject
     * @return
     */
    public List<PdmCustomInstanceAttribute> readFromFastenerInst(FastenerInst fastenerInst, IPdmModelObject pdmInstanceObject, IPdmModelObject parentPDMObject) {
        // Same as readFromProductInst but keyed by "FastenerInst"; the instance object and parent
        // map onto readFromInst's modelObject and ownerObject.
        return readFromInst(fastenerInst, "FastenerInst", pdmInstanceObject, parentPDMObject);
    }

    /**
     * Read the custom attributes from the given instance. This method is only valid for <code>ProductInst</code> and
     * <code>FastenerInst</code> objects.
     * 
     * @param inst
     * @param type
     * @param modelObject
     * @param ownerObject
     * @return
     */
    private List<PdmCustomInstanceAttribute> readFromInst(XpdmInstObject inst, String type, IPdmModelObject modelObject, IPdmModelObject ownerObject) {
        List<PdmCustomInstanceAttribute> dataList = new ArrayList<>();
        // Only attributes of custom objects matching both the type key and this instance's mapping
        // type are considered; an empty list yields an empty result.
        List<CustomAttributeType> customAttrs = getCustomAttrsFromSettings(type, inst.getMappingType());
        for (CustomAttributeType attrType : customAttrs) {
            // Attributes without the import flag are skipped and produce no entry.
            if (attrType.isImport()) {
                
                String data = null;
                // Core attributes come from fixed getters on the instance; an Xname outside the
                // six listed throws IllegalStateException, which aborts the whole read rather than
                // skipping one attribute.
                if (attrType.isCore()) {
                    switch (attrType.getXname()) {
                        case "ID":
                            data = inst.getId();
                            break;
                        case "Name":
                            data = inst.getName();
                            break;
                        case "Description":
                            data = inst.getDescription();
                            break;
                        case "TimeCreated":
                            data = inst.getTimeCreated();
                            break;
                        case "TimeModified":
                            data = inst.getTimeModified();
                        break;
                        case "SecurityLevel":
                            data = inst.getSecurityLevel();
                        break;
                        default:
                            throw new IllegalStateException("Unsupported core attribute mapping for [" + attrType.getXname() + "][" + attrType.getName() + "] on " + inst);
                    }
                } else {
                    // For non-core attributes, a name absent from the instance's custom attribute
                    // set is logged at debug level and skipped.
                    if (!inst.getCustomAttrs().containsName(attrType.getXname())) {
                        LOG.debug("ignoring custom attribute on {} as it is neither a custom attribute nor a core attribute [{}[{}]", inst, attrType.getXname(),
                                attrType.getName());
                        continue;
                    }
                    data = inst.getCustomAttrs().getValue(attrType.getXname());
                }
                
                // Null or empty values produce no entry, so the list can be shorter than the
                // import-enabled configuration; three configured attributes with an empty
                // Description yield two entries.
                if (!StringUtil.isNullOrEmpty(data)) {
                    // The handler receives the attribute's type as its string value plus the full
                    // attribute definition, and returns the PDM value as a string array.
                    String[] value = attributeValueHandler.getPdmImportValueForInstanceAttribute(session, inst, modelObject, ownerObject, attrType.getType().value(), data,
                            attrType);
                    dataList.add(new PdmCustomInstanceAttribute(attrType.getName(), value, attrType.getType(), attrType.isIsNote()));
                }
            }
        }
        return dataList;
    }

    /**
     * Concatenates the attributes of every matching custom object in settings order; returns an
     * empty list when the PDM settings or custom attribute mapping is absent or disabled.
     */
    private List<CustomAttributeType> getCustomAttrsFromSettings(String xname, String mappingType) {
        List<CustomAttributeType> customAttrs = new ArrayList<>();
        if (Settings.general().getPdm() != null && Settings.general().getPdm().getCustomAttributeMapping() != null
                && Settings.general().getPdm().getCustomAttributeMapping().isEnabled()) {
			for (Pdm.CustomAttributeMapping.CustomObject customObject : Settings.general().getPdm().getCustomAttributeMapping().getCustomObject()) {
                if (customObject.getXname().equals(xname) && customObject.getMappingtype().equals(mappingType)) {
                    customAttrs.addAll(customObject.getCustomAttribute());
                }
            }
        }
        return customAttrs;
    }

	/**
	 * Unlike getCustomAttrsFromSettings, stops at the first matching custom object and returns its
	 * create type, falling back to its type when the create type is null or empty; returns null
	 * when nothing matches or the mapping is absent or disabled.
	 */
	public String getInstanceCreateType(String xname, String mappingType) {
		if (Settings.general().getPdm() != null && Settings.general().getPdm().getCustomAttributeMapping() != null
				&& Settings.general().getPdm().getCustomAttributeMapping().isEnabled()) {
			for (Pdm.CustomAttributeMapping.CustomObject customObject : Settings.general().getPdm()
					.getCustomAttributeMapping().getCustomObject()) {
				if (customObject.getXname().equals(xname) && customObject.getMappingtype().equals(mappingType)) {
					return !StringUtil.isNullOrEmpty(customObject.getCreateType()) ? customObject.getCreateType() : customObject.getType();
				}
			}
		}
		return null;
	}

}
