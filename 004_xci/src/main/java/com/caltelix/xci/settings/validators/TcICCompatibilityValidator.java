/*
 * Rejects enabled Teamcenter TcICCompatibility settings that combine occurrence note, occurrence
 * property and BOM-line occurrence property in an unsupported way. Null settings, a missing or
 * disabled block, or an allowed combination all give OK. On failure it logs one message listing
 * the allowed options and returns it as the ERROR result.
 */
package com.caltelix.xci.settings.validators;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.configuration.TcICCompatibilityInfo;
import com.caltelix.xci.configuration.XCISettings;
import com.caltelix.xci.settings.SettingsValidator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TcICCompatibilityValidator implements SettingsValidator {
    private static final Logger LOG = LogManager.getLogger(TcICCompatibilityValidator.class);

    @Override
    public SettingsValidationResult isValid(final XCISettings xciSettings) {

        if (xciSettings != null && xciSettings.getTeamcenter() != null) {
            final TcICCompatibilityInfo tcICCompatibility = xciSettings.getTeamcenter().getTcICCompatibility();

            if (tcICCompatibility != null && tcICCompatibility.isEnabled()) {
                // A value counts as present only when it is neither null nor empty, so an empty
                // element acts like an absent one.
                final boolean occurrenceNotePresent = !StringUtil.isNullOrEmpty(tcICCompatibility.getOccurrenceNote());
                final boolean occurrencePropertyPresent = !StringUtil.isNullOrEmpty(tcICCompatibility.getOccurrenceProperty());
                final boolean bomLineOccurrencePropertyPresent = !StringUtil.isNullOrEmpty(tcICCompatibility.getBomLineOccurrenceProperty());

                // Starts at 1, and each rule ANDs in 0 when it is broken, so any single broken
                // rule brings the value to 0. The forbidden cases are note and property together,
                // and either of them without the BOM-line property. Example: note set and the
                // other two empty breaks the second rule, giving ERROR. Only the BOM-line property
                // set keeps 1.
                int validOptions = 1;

                validOptions &= occurrenceNotePresent && occurrencePropertyPresent ? 0 : 1;
                validOptions &= occurrenceNotePresent && !bomLineOccurrencePropertyPresent ? 0 : 1;
                validOptions &= occurrencePropertyPresent && !bomLineOccurrencePropertyPresent ? 0 : 1;

                if (validOptions == 0) {
                    String errorMsg = "choose one of the valid configuration options for <TcICCompatibility> from the options below: \n"
                            + " - define nothing \n"
                            + " - define <OccurrenceProperty> and <BomLineOccurrenceProperty> \n"
                            + " - define <OccurrenceNote> and <BomLineOccurrenceProperty> \n";
                    LOG.error(errorMsg);
                    return new SettingsValidationResult(SettingsValidationStatus.ERROR, errorMsg);
                }
            }
        }
        return new SettingsValidationResult(SettingsValidationStatus.OK);
    }
}
