package com.caltelix.xci.settings.validators;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.configuration.Conversion;
import com.caltelix.xci.configuration.CustomAttributeType;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.Pdm;
import com.caltelix.xci.configuration.UnitConversion;
import com.caltelix.xci.configuration.XCISettings;
import com.caltelix.xci.settings.SettingsValidator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Checks that every unit conversion name used by an enabled Enovia or Pdm custom attribute mapping
 * is defined in UnitConversionDefinition. Definitions that nothing uses are not reported.
 */
public class UnitConversionValidator implements SettingsValidator {

    private static final Logger LOG = LogManager.getLogger(UnitConversionValidator.class);

    @Override
    public SettingsValidationResult isValid(XCISettings xciSettings) {

        // A set, so a name used by several attributes is reported once.
        Set<String> unitConversionNamesRef = new HashSet<>();

        // collect unit conversion references from the Enovia custom attribute mapping
        Enovia.CustomAttributeMapping enoviaCAM = xciSettings.getEnovia().getCustomAttributeMapping();

        // A disabled mapping contributes no references even if its attributes name conversions.
        if (enoviaCAM != null && enoviaCAM.isEnabled() && enoviaCAM.getCustomObject() != null && !enoviaCAM.getCustomObject().isEmpty()) {

            for (Enovia.CustomAttributeMapping.CustomObject customObject : enoviaCAM.getCustomObject()) {

                if (customObject.getCustomAttribute() != null && !customObject.getCustomAttribute().isEmpty()) {

                    for (CustomAttributeType attr : customObject.getCustomAttribute()) {
                        if (!StringUtil.isNullOrEmpty(attr.getUnitConversionImport())) {
                            unitConversionNamesRef.add(attr.getUnitConversionImport());
                        }
                    }
                }
            }
        }

        // collect unit conversion references from the Pdm custom attribute mapping
        Pdm.CustomAttributeMapping pdmCAM = xciSettings.getPdm().getCustomAttributeMapping();

        if (pdmCAM != null && pdmCAM.isEnabled() && pdmCAM.getCustomObject() != null && !pdmCAM.getCustomObject().isEmpty()) {

            for (Pdm.CustomAttributeMapping.CustomObject customObject : pdmCAM.getCustomObject()) {

                if (customObject.getCustomAttribute() != null && !customObject.getCustomAttribute().isEmpty()) {

                    for (CustomAttributeType attr : customObject.getCustomAttribute()) {
                        if (!StringUtil.isNullOrEmpty(attr.getUnitConversionImport())) {
                            unitConversionNamesRef.add(attr.getUnitConversionImport());
                        }
                    }
                }
            }
        }

        if (unitConversionNamesRef.isEmpty()) {
            // if no unit conversions are referenced/used we can return OK right away
            return new SettingsValidationResult(SettingsValidationStatus.OK);
        }

        // Read only when something is referenced, so a missing definition block is acceptable when
        // no attribute names a conversion. A missing Conversion section counts as a missing definition.
        Conversion.UnitConversionDefinition unitConversionDefinition = (xciSettings.getConversion() != null) ?
                xciSettings.getConversion().getUnitConversionDefinition() : null;

        if (unitConversionDefinition == null || unitConversionDefinition.getUnitConversion() == null || unitConversionDefinition.getUnitConversion().isEmpty()) {
            // if there aren't any defined unit conversions or UnitConversionDefinition is not defined at all,
            // these references must of course fail the validation
            String errorText = "Unit conversions are referenced [" + String.join(",", unitConversionNamesRef) +
                    "] but not defined in UnitConversionDefinition!";
            LOG.error(errorText);
            return new SettingsValidationResult(SettingsValidationStatus.ERROR, errorText);
        }

        // collect all unit conversion names that are defined in UnitConversionDefinition
        Set<String> definedUnitConversionNames = new HashSet<>();
        for (UnitConversion unitConversion : unitConversionDefinition.getUnitConversion()) {
            // Names are compared exactly, with case and whitespace significant. A null name would
            // be added to the set as well.
            definedUnitConversionNames.add(unitConversion.getName());
        }

        // validate references against defined conversions
        boolean hasError = false;
        List<String> errorTexts = new ArrayList<>();
        // Iteration order of the HashSet is unspecified, so the order of names in the message can
        // vary between runs.
        for (String conversionName : unitConversionNamesRef) {
            if (!definedUnitConversionNames.contains(conversionName)) {
                hasError = true;
                String errorText = "Unit Conversion " + conversionName + " is referenced but not defined in UnitConversionDefinition!";
                errorTexts.add(errorText);
            }
        }

        if (hasError) {
            String errorOutput = "unit conversion setting validation failed: " + String.join(", ", errorTexts);
            LOG.error(errorOutput);
            return new SettingsValidationResult(SettingsValidationStatus.ERROR, errorOutput);
        }

        return new SettingsValidationResult(SettingsValidationStatus.OK);
    }
}
