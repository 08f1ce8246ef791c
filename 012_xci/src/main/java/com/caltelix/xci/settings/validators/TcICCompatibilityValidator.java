/*
 * Checks that an enabled TcICCompatibility setting in the Teamcenter admin settings uses an
 * allowed combination of its three occurrence properties. The result is OK when settings are null,
 * the Teamcenter section is missing, or the compatibility info is absent or disabled.
 */
package com.caltelix.xci.settings.validators;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.SettingsValidator;
import com.caltelix.xci.settings.admin.TcICCompatibilityInfo;

import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validate valid configuration values for TcICCompatibility setting
 */
public class TcICCompatibilityValidator implements SettingsValidator {
    private static final Logger LOG = LogManager.getLogger(TcICCompatibilityValidator.class);

    @Override
    public SettingsValidationResult isValid(final Settings settings) {
        if (settings == null || settings.getAdminSettings().getTeamcenter() == null) {
            return new SettingsValidationResult(SettingsValidationStatus.OK);
        }

        TcICCompatibilityInfo tcICCompatibilityInfo = settings.getAdminSettings().getTeamcenter().getTcICCompatibility();
        if (tcICCompatibilityInfo != null && tcICCompatibilityInfo.isEnabled()) {
            // The flag starts true, and each of the next three lines clears it when a forbidden
            // pair occurs. The forbidden pairs are note with property, note without the BOM-line
            // property, and property without the BOM-line property. Example: note plus BOM-line is
            // OK, while note plus property plus BOM-line fails on the first rule.
            boolean noOccurrencePresent = true;
            // A property counts as set only when it is neither null nor empty, so an empty string
            // is treated like an absent one.
            boolean hasOccurrenceNote = !StringUtil.isNullOrEmpty(tcICCompatibilityInfo.getOccurrenceNote());
            boolean hasOccProperty = !StringUtil.isNullOrEmpty(tcICCompatibilityInfo.getOccurrenceProperty());
            boolean hasBomLineOccProperty = !StringUtil.isNullOrEmpty(tcICCompatibilityInfo.getBomLineOccurrenceProperty());
            noOccurrencePresent &= !(hasOccurrenceNote && hasOccProperty);
            noOccurrencePresent &= !(hasOccurrenceNote && !hasBomLineOccProperty);
            noOccurrencePresent &= !(hasOccProperty && !hasBomLineOccProperty);
            // On failure, one combined message is logged and returned at once; all three rules
            // feed this single outcome.
            if (!noOccurrencePresent) {
                final String str = "choose one of the valid configuration options for <TcICCompatibility> from the options below: \n" +
                        " - define nothing \n" +
                        " - define <OccurrenceProperty> and <BomLineOccurrenceProperty> \n" +
                        " - define <OccurrenceNote> and <BomLineOccurrenceProperty> \n";
                LOG.error(str);
                return new SettingsValidationResult(SettingsValidationStatus.ERROR,
                        new SettingsValidationErrorMessage(str, Set.of(SettingsTypes.ADMIN)));
            }
        }

        return new SettingsValidationResult(SettingsValidationStatus.OK);
    }
}
