/*
 * Checks that every unit conversion named by a non-core custom attribute is defined in the general
 * Conversion section, looking only at enabled Enovia and Pdm custom attribute mappings. It gathers
 * the referenced names from both mappings into one set and returns OK when the set is empty.
 * Otherwise it reads the defined names and reports references that lack a definition. Both
 * failures return a single message tagged GENERAL and logged at error level.
 */
package com.caltelix.xci.settings.validators;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.SettingsValidator;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.settings.general.UnitConversion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validate that all defined Enovia or Pdm Units Conversions (importMapping.unitConversionImport) are existent in the unit conversion definition section (e.g. UnitConversionDefinition).
 */
public class UnitConversionValidator implements SettingsValidator {
    private static final Logger LOG = LogManager.getLogger(UnitConversionValidator.class);

    @Override
    public SettingsValidationResult isValid(final Settings settings) {
        // A set removes duplicates, so a conversion named by several attributes or by both
        // mappings is checked and reported once. HashSet gives no fixed order, so names in
        // messages may appear in any order.
        final Set<String> referencedUnitConversions = new HashSet<>();

        final Enovia.CustomAttributeMapping enoviaImportMapping = settings.getGeneralSettings().getEnovia() != null ?
                settings.getGeneralSettings().getEnovia().getCustomAttributeMapping() : null;
        // References inside a disabled or absent Enovia mapping are ignored completely, even if
        // they name undefined conversions.
        if (enoviaImportMapping != null && enoviaImportMapping.isEnabled()) {
            /* Collect all referenced unit conversions */
            if (enoviaImportMapping.getCustomObject() != null && !enoviaImportMapping.getCustomObject().isEmpty()) {
                for (final Enovia.CustomAttributeMapping.CustomObject customObject : enoviaImportMapping.getCustomObject()) {
                    if (customObject.getCustomAttribute() != null && !customObject.getCustomAttribute().isEmpty()) {
                        for (final CustomAttributeType customAttributeType : customObject.getCustomAttribute()) {
                            // Core attributes are skipped even when they name a conversion, and
                            // null or empty names are skipped too.
                            if (!StringUtil.isNullOrEmpty(customAttributeType.getUnitConversionImport()) && !customAttributeType.isCore()) {
                                referencedUnitConversions.add(customAttributeType.getUnitConversionImport());
                            }
                        }
                    }
                }
            }
        }
        
        // The Pdm mapping is collected into the same set by the same rules, so the two sources are
        // merged before any check.
        final Pdm.CustomAttributeMapping pdmImportMapping = settings.getGeneralSettings().getPdm() != null ?
                settings.getGeneralSettings().getPdm().getCustomAttributeMapping() : null;
        if (pdmImportMapping != null && pdmImportMapping.isEnabled()) {
            /* Collect all referenced unit conversions */
            if (pdmImportMapping.getCustomObject() != null && !pdmImportMapping.getCustomObject().isEmpty()) {
                for (final Pdm.CustomAttributeMapping.CustomObject customObject : pdmImportMapping.getCustomObject()) {
                    if (customObject.getCustomAttribute() != null && !customObject.getCustomAttribute().isEmpty()) {
                        for (final CustomAttributeType customAttributeType : customObject.getCustomAttribute()) {
                            if (!StringUtil.isNullOrEmpty(customAttributeType.getUnitConversionImport()) && !customAttributeType.isCore()) {
                                referencedUnitConversions.add(customAttributeType.getUnitConversionImport());
                            }
                        }
                    }
                }
            }
        }

        /* no referenced unit conversions */
        if (referencedUnitConversions.isEmpty()) {
            // The definitions are never looked at in this case, so unused or even malformed
            // definitions cannot cause an error here.
            return new SettingsValidationResult(SettingsValidationStatus.OK);
        }

        // A missing Conversion section is treated like a missing definition. Once references exist, a
        // Conversion section must be present.
        final Conversion.UnitConversionDefinition unitConversionDefinition = settings.getGeneralSettings().getConversion() != null ?
                settings.getGeneralSettings().getConversion().getUnitConversionDefinition() : null;

        /* unit conversions are referenced but not defined */
        if (unitConversionDefinition == null || unitConversionDefinition.getUnitConversion() == null || unitConversionDefinition.getUnitConversion().isEmpty()) {
            // Every reference is listed because none can resolve. For example, references A and B
            // with an empty definition list give "Unit conversions are referenced [A,B] but not
            // defined in UnitConversionDefinition!".
            final String str = "Unit conversions are referenced [" + String.join(",", referencedUnitConversions) + "] but not defined in UnitConversionDefinition!";
            LOG.error(str);
            return new SettingsValidationResult(SettingsValidationStatus.ERROR, new SettingsValidationErrorMessage(str, Set.of(SettingsTypes.GENERAL)));
        }

        /* collect defined unit conversions */
        final Set<String> definedUnitConversions = new HashSet<>();
        // Only the name of each definition is used; repeated names collapse into one entry.
        for (final UnitConversion unitConversion : unitConversionDefinition.getUnitConversion()) {
            definedUnitConversions.add(unitConversion.getName());
        }

        /* try to find the referenced unit conversion */
        boolean isFailure = false;
        final List<String> validationMessages = new ArrayList<>();
        // All missing names are collected before returning, and the comparison is exact and
        // case-sensitive. For example, referenced {A, B, C} with defined {A, b} gives two
        // messages, for B and C.
        for (final String referencedUnitConversion : referencedUnitConversions) {
            if (!definedUnitConversions.contains(referencedUnitConversion)) {
                isFailure = true;
                validationMessages.add("Unit Conversion " + referencedUnitConversion + " is referenced but not defined in UnitConversionDefinition!");
            }
        }

        if (isFailure) {
            // The per-name texts are joined with ", " into one error message, so callers always
            // receive a single message however many references fail.
            final String str = "unit conversion setting validation failed: " + String.join(", ", validationMessages);
            LOG.error(str);
            return new SettingsValidationResult(SettingsValidationStatus.ERROR, new SettingsValidationErrorMessage(str, Set.of(SettingsTypes.GENERAL)));
        }

        // OK means every referenced name matched a defined name exactly.
        return new SettingsValidationResult(SettingsValidationStatus.OK);
    }
}
