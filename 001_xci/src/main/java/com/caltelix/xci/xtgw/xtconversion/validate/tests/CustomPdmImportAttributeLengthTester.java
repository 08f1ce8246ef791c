/*
 * Checks an object's custom attribute values against the maximum lengths in the custom attribute
 * mapping settings. The public method gives up with false unless both the import attribute check
 * and the custom mapping are enabled, the object has custom attributes, and its type has a node
 * name. It then picks every mapping entry whose xname and mapping type match the object. For each
 * one it checks the entry's own attribute list and then each form's attribute list, through a
 * helper that calls the base length check per attribute. The result is true if any of these checks
 * logged an error.
 */
package com.caltelix.xci.xtgw.xtconversion.validate.tests;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Pdm.CustomAttributeMapping.CustomObject;
import com.caltelix.xci.settings.general.Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * validate custom attributes according to config CustomAttributeMapping
 */
public class CustomPdmImportAttributeLengthTester extends AbstractPdmImportAttributeLengthTester {

    private static final Logger LOG = LogManager.getLogger(CustomPdmImportAttributeLengthTester.class);

    /**
     * validate Custom Attribute length
     * config conversion/PdmImportValidation/attributeCheck/enabled
     * config pdm/CustomAttributeMapping/enabled
     *
     * @param object
     * @return true if at least one attribute is too long
     */
    public boolean isCustomAttributeLengthTooLong(XpdmBaseObject object) {
        Tasklogger.startFunction("CustomAttributeLengthTester.isCustomAttributeLengthTooLong");

        // enabled?
        if (Settings.general().getConversion().getPdmImportValidation() == null
                || Settings.general().getConversion().getPdmImportValidation().getAttributeCheck() == null
                || !Settings.general().getConversion().getPdmImportValidation().getAttributeCheck().isEnabled()
                || Settings.general().getPdm() == null
                || Settings.general().getPdm().getCustomAttributeMapping() == null
                || !Settings.general().getPdm().getCustomAttributeMapping().isEnabled()
                || object.getCustomAttrs().isEmpty()) {
            // A missing settings section, a disabled flag or an empty custom attribute set all end
            // here, before any logging.
            return false;
        }

        // find out type name
        String xpdmXmlNodeTypeName = getXpdmXmlNodeTypeName(object);
        // Objects outside the seven mapped node types are not validated at all.
        if (xpdmXmlNodeTypeName == null) {
            return false;
        }

        // flag only warning
        boolean onlyWarning = Settings.general().getConversion().getPdmImportValidation().getAttributeCheck().isOnlyWarning();
        LOG.info("validating custom attribute length for {} and {} custom attributes with flag isOnlyWarning = {}", object, object.getCustomAttrs().size(), onlyWarning);

        // get config and object values
        List<CustomObject> customObjects = Settings.general().getPdm().getCustomAttributeMapping().getCustomObject();

        // walk through object custom attributes
        boolean tooLong = false;
        // One attribute set is shared by all matching entries and forms, so a value truncated by
        // one check is already shorter when a later entry checks the same name.
        PdmNameValueSet customAttrs = object.getCustomAttrs();
        // There is no break here: every mapping entry that matches is processed, not only the
        // first one.
        for (CustomObject customObject : customObjects) {
            // check if xml type same as object
            String xname = customObject.getXname();
            String mappingtype = customObject.getMappingtype();
            // An entry must match on both keys. For example, a Product with mapping type "A" is
            // checked only against entries with xname "Product" and mappingtype "A"; entries with
            // no mapping type are skipped.
            if (mappingtype == null || !mappingtype.equals(object.getMappingType()) || !xname.equals(xpdmXmlNodeTypeName)) {
                continue;
            }

            // walk through configured custom attributes for object
            LOG.debug("checking object custom attributes for {}", object);
            // Results are combined without stopping early, so every configured attribute is still
            // checked and logged after the first failure.
            if (checkConfiguredAttributeSetForTooLongAttribute(customObject.getCustomAttribute(), customAttrs, object, onlyWarning)) {
                tooLong = true;
            }

            // walk through configured custom attributes for forms
            for (CustomFormAttributes formAttributes : customObject.getCustomFormAttributes()) {
                LOG.debug("checking form custom attributes for {} and form {} relation {}", object, formAttributes.getFormtype(), formAttributes.getRelationname());
                // Form attributes are looked up in the same object attribute set as the object's
                // own attributes.
                if (checkConfiguredAttributeSetForTooLongAttribute(formAttributes.getCustomAttribute(), customAttrs, object, onlyWarning)) {
                    tooLong = true;
                }
            }

        }
        Tasklogger.endFunction("CustomAttributeLengthTester.isCustomAttributeLengthTooLong");
        // True means at least one attribute was too long while neither truncation nor onlyWarning
        // was set for it.
        return tooLong;
    }

    /**
     * @param attributeTypes
     * @param customAttrs
     * @param object
     * @param onlyWarning
     * @return true if at least one custom is too long
     */
    private boolean checkConfiguredAttributeSetForTooLongAttribute(List<CustomAttributeType> attributeTypes, PdmNameValueSet customAttrs, XpdmBaseObject object, boolean onlyWarning) {
        boolean tooLong = false;
        // An attribute is measured only if it is imported, not core, present on the object with
        // the same type, and given a maxlength above CustomAttributeType.DEFAULT_MAXLENGTH; all
        // others are skipped.
        for (CustomAttributeType attributeType : attributeTypes) {
            // import attribute with maxlength above default?
            if (!attributeType.isImport() ||
                    attributeType.isCore() ||
                    !customAttrs.containsName(attributeType.getXname()) ||
                    !attributeType.getType().value().equals(customAttrs.getType(attributeType.getXname())) ||
                    attributeType.getMaxlength() <= CustomAttributeType.DEFAULT_MAXLENGTH) {
                continue;
            }
            String xname = attributeType.getXname();
            String value = customAttrs.getValue(xname);
            // The xname is passed as the attribute name, so truncation writes to a custom
            // attribute unless the xname happens to be ID, Name or Description.
            if (checkAttrLengthAndTruncateIfConfigured(xname, value, object, attributeType.getMaxlength(), attributeType.isTruncate(), onlyWarning)) {
                tooLong = true;
            }
        }
        // Stays false when the list is empty or every attribute is skipped.
        return tooLong;
    }

}
