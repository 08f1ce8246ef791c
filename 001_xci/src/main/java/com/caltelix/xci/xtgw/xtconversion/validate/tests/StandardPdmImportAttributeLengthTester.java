/*
 * Checks an object's ID, Name and Description against the maximum lengths in the attribute check
 * settings. The public method returns false when the check is disabled or the object's type has no
 * node name. Otherwise it goes through every configured type entry whose xname equals that node
 * name. For each attribute there whose mapping type matches the object and whose maxlength is not
 * negative, it reads the matching standard value and passes it to the base length check.
 */
package com.caltelix.xci.xtgw.xtconversion.validate.tests;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.PdmAttributeCheck.XType;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * validate pdm import attributes, except custom attributes, which are configured in conversion/PdmImportValidation/attributeCheck:
 * ID, Name, Description
 */
public class StandardPdmImportAttributeLengthTester extends AbstractPdmImportAttributeLengthTester {

    private static final Logger LOG = LogManager.getLogger(StandardPdmImportAttributeLengthTester.class);

    /**
     * validate Standard Attribute length according to config
     * config conversion/PdmImportValidation/attributeCheck/enabled
     *
     * @param object
     * @return true if at least one attribute is too long
     */
    public boolean isStandardAttributeLengthTooLong(XpdmBaseObject object) {
        Tasklogger.startFunction("CustomAttributeLengthTester.isCustomAttributeLengthTooLong");

        // enabled?
        if (Settings.general().getConversion().getPdmImportValidation() == null
                || Settings.general().getConversion().getPdmImportValidation().getAttributeCheck() == null
                || !Settings.general().getConversion().getPdmImportValidation().getAttributeCheck().isEnabled()) {
            // Unlike the custom tester, this one does not depend on the custom attribute mapping
            // settings.
            return false;
        }

        // find out type name
        String xpdmXmlNodeTypeName = getXpdmXmlNodeTypeName(object);
        if (xpdmXmlNodeTypeName == null) {
            return false;
        }

        // One onlyWarning flag applies to all attributes of this object.
        boolean onlyWarning = Settings.general().getConversion().getPdmImportValidation().getAttributeCheck().isOnlyWarning();
        LOG.info("validating standard attribute length for {} with flag isOnlyWarning = {}", object, onlyWarning);

        // get config and object values
        boolean tooLong = false;
        // Several type entries with the same xname are all processed, each against its own
        // attribute list.
        for (XType type : Settings.general().getConversion().getPdmImportValidation().getAttributeCheck().getXType()) {

            if (type.getXname().equals(xpdmXmlNodeTypeName)) {
                for (XType.XAttribute attribute : type.getXAttribute()) {

                    // this attribute enabled for this mapping type
                    if (!attribute.getMappingtype().equals(object.getMappingType())) {
                        // Attribute entries for other mapping types are ignored, so the same
                        // attribute can have different limits per mapping type.
                        continue;
                    }

                    // maxlength enabled?
                    if (attribute.getMaxlength() > -1) {
                        // get value of object
                        String xname = attribute.getXname();
                        // For any xname other than these three, the value stays null and the base
                        // check skips it.
                        String value = null;
                        if (xname.equals("ID")) {
                            value = object.getId();
                        } else if (xname.equals("Name")) {
                            value = object.getName();
                        } else if (xname.equals("Description")) {
                            value = object.getDescription();
                        }
                        // A maxlength of 0 is still checked, so any non-empty value exceeds it;
                        // only negative values turn the check off.
                        if (checkAttrLengthAndTruncateIfConfigured(xname, value, object, attribute.getMaxlength(), attribute.isTruncate(), onlyWarning)) {
                            tooLong = true;
                        }
                    }

                }
            }

        }
        Tasklogger.endFunction("CustomAttributeLengthTester.isCustomAttributeLengthTooLong");
        // True if any standard attribute failed without truncation or onlyWarning.
        return tooLong;
    }

}
