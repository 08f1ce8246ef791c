/*
 * Checks the PDM and Enovia custom attribute mappings in the general settings for export core
 * attributes whose xname is outside a fixed set of core names. Both sections are optional and are
 * walked independently, and every offending attribute adds its own message naming the attribute
 * and its object mapping. Nothing is changed; the result is OK when no message was produced,
 * otherwise ERROR with all of them.
 */
package com.caltelix.xci.settings.validators;

import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.SettingsValidator;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.settings.general.Pdm;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CustomAttributeMappingValidator implements SettingsValidator {

    private final Set<String> validCoreAttributeNames;

    public CustomAttributeMappingValidator() {
        // Built once per instance; the lookup is exact and case-sensitive, so "name" fails where
        // "Name" passes, and because Set.of rejects null lookups, a checked attribute must have a
        // non-null xname.
        validCoreAttributeNames = Set.of("ID", "Name", "Description", "TimeCreated", "TimeModified", "SecurityLevel", "EnterpriseItemNumber");
    }

    @Override
    public SettingsValidationResult isValid(Settings settings) {
        List<SettingsValidationErrorMessage> errors = new ArrayList<>();
        // A missing Pdm section and a Pdm without a mapping are both treated as nothing to check.
        Pdm.CustomAttributeMapping customAttributeMappingPDM = settings.getGeneralSettings().getPdm() != null ? settings.getGeneralSettings().getPdm().getCustomAttributeMapping() : null;
        if (customAttributeMappingPDM != null) {
            List<Pdm.CustomAttributeMapping.CustomObject> customObjects = customAttributeMappingPDM.getCustomObject();
            for (Pdm.CustomAttributeMapping.CustomObject customObject : customObjects) {
                List<CustomAttributeType> customAttributes = customObject.getCustomAttribute();
                for (CustomAttributeType customAttribute : customAttributes) {
                    // An attribute is flagged only when it is both core and export and its xname
                    // is outside the set; non-core or non-export attributes are never checked.
                    // Example: core, export and xname "Weight" gives one error.
                    if (customAttribute.isCore() && customAttribute.isExport() && !validCoreAttributeNames.contains(customAttribute.getXname())) {
                        errors.add(new SettingsValidationErrorMessage("Invalid core attribute mapping for PDM export custom attribute mapping [" + customAttribute.getXname() + "][" + customAttribute.getName() + "][" + customAttribute.getType() + "] on object mapping [" + customObject.getXname() + "][" + customObject.getType() + "][" + customObject.getMappingtype() + "]!", Set.of(SettingsValidator.SettingsTypes.GENERAL)));
                    }
                }
                List<Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes> customFormAttributes = customObject.getCustomFormAttributes();
                for (Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes customFormAttribute : customFormAttributes) {
                    // For each form entry, the object's own custom attributes are checked again
                    // and failures carry that form's type and relation name; with two form
                    // entries, one bad attribute yields three messages, one from the loop above
                    // and one per form.
                    for (CustomAttributeType customAttribute : customObject.getCustomAttribute()) {
                        if (customAttribute.isCore() && customAttribute.isExport() && !validCoreAttributeNames.contains(customAttribute.getXname())) {
                            errors.add(new SettingsValidationErrorMessage("Invalid core attribute mapping for PDM export custom form attribute mapping [" + customAttribute.getXname() + "][" + customAttribute.getName() + "][" + customAttribute.getType() + "] on form [" + customFormAttribute.getFormtype() + "][" + customFormAttribute.getRelationname() + "] for object mapping [" + customObject.getXname() + "][" + customObject.getType() + "][" + customObject.getMappingtype() + "]!", Set.of(SettingsValidator.SettingsTypes.GENERAL)));
                        }
                    }
                }
            }
        }
        // The Enovia mapping gets the same attribute check, but its form attributes are not
        // examined.
        Enovia.CustomAttributeMapping customAttributeMapping3DX = settings.getGeneralSettings().getEnovia() != null ? settings.getGeneralSettings().getEnovia().getCustomAttributeMapping() : null;
        if (customAttributeMapping3DX != null) {
            List<Enovia.CustomAttributeMapping.CustomObject> customObjects = customAttributeMapping3DX.getCustomObject();
            for (Enovia.CustomAttributeMapping.CustomObject customObject : customObjects) {
                List<CustomAttributeType> customAttributes = customObject.getCustomAttribute();
                for (CustomAttributeType customAttribute : customAttributes) {
                    if (customAttribute.isCore() && customAttribute.isExport() && !validCoreAttributeNames.contains(customAttribute.getXname())) {
                        errors.add(new SettingsValidationErrorMessage("Invalid core attribute mapping for 3DEXPERIENCE export custom attribute mapping [" + customAttribute.getXname() + "][" + customAttribute.getName() + "][" + customAttribute.getType() + "] on object mapping [" + customObject.getXname() + "][" + customObject.getType() + "][" + customObject.getMappingtype() + "]!", Set.of(SettingsValidator.SettingsTypes.GENERAL)));
                    }
                }
            }
        }
        // The status depends only on whether any message was collected.
        if (errors.isEmpty()) {
            return new SettingsValidationResult(SettingsValidationStatus.OK);
        }
        return new SettingsValidationResult(SettingsValidationStatus.ERROR, errors);
    }
}
