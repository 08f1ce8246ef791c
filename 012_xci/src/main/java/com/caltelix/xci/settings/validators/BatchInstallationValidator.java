/*
 * Walks up to three admin installation lists, each only when its section exists, and collects
 * every problem into one error list instead of stopping at the first. Duplicate IDs are checked
 * within each section, so the same ID in a TSI3DXBatch and a FileConversion list is not reported.
 * A single flag shared across all sections records whether any installation has a conversion
 * server URL, and the XCIServerUrl check runs only after all sections are scanned. The result is
 * OK with no messages, or ERROR with all of them.
 */
package com.caltelix.xci.settings.validators;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.SettingsValidator;
import com.caltelix.xci.settings.admin.COMReconV5;
import com.caltelix.xci.settings.admin.FileConversion;
import com.caltelix.xci.settings.admin.TSI3DXBatch;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Validates that batch installation IDs are unique, that JTV5 is configured on all or none of the TSI3DXBatch installations,
 * and that the XCI server URL is configured if remote (conversion server) batch installations exist.
 */
public class BatchInstallationValidator implements SettingsValidator {

    @Override
    public SettingsValidationResult isValid(Settings settings) {

        List<SettingsValidationErrorMessage> errors = new ArrayList<>();
        // Set by any of the three sections and read only after all of them, so the order of the
        // blocks does not affect the outcome.
        boolean oneInstallationConfiguredRemote = false;

        if (settings.getAdminSettings().getTSI3DXBatch() != null) {
            Set<String> uniqueIds = new HashSet<>();
            // An empty list yields no errors here: there are no duplicates, and a JTV5 count of
            // zero passes.
            List<TSI3DXBatch.InstallationList.Installation> installationList = settings.getAdminSettings().getTSI3DXBatch().getInstallationList().getInstallation();
            int installationConfiguredWithJTV5 = 0;
            for (TSI3DXBatch.InstallationList.Installation installation : installationList) {
                // A repeated ID is reported at each later occurrence, so an ID that appears three
                // times gives two messages; only the first occurrence enters the set.
                if (uniqueIds.contains(installation.getId())) {
                    errors.add(new SettingsValidationErrorMessage("TSI3DXBatch installation ID not unique: " + installation.getId(), Set.of(SettingsTypes.ADMIN)));
                } else {
                    uniqueIds.add(installation.getId());
                }
                // Null and empty JTV5 strings both count as unconfigured.
                if (!StringUtil.isNullOrEmpty(installation.getJTV5())){
                    installationConfiguredWithJTV5++;
                }
                // One remote installation in any section is enough to require XCIServerUrl below.
                if (!StringUtil.isNullOrEmpty(installation.getConversionServerUrl())){
                    oneInstallationConfiguredRemote = true;
                }
            }
            // JTV5 must be configured for all installations or none of them
            if ((installationConfiguredWithJTV5 > 0) && (installationConfiguredWithJTV5 < installationList.size())) {
                // With 2 of 3 installations set, the message reads "configured on 2 of 3"; 0 of 3
                // and 3 of 3 both pass.
                errors.add(new SettingsValidationErrorMessage("JTV5 must be configured on all TSI3DXBatch installations but is configured on " + installationConfiguredWithJTV5 + " of " + installationList.size() + "!", Set.of(SettingsValidator.SettingsTypes.ADMIN)));
            }
        }

        // Same duplicate-ID and remote-URL scan as above, with its own ID set and no JTV5 rule.
        if(settings.getAdminSettings().getCOMReconV5() != null){
            Set<String> uniqueIds = new HashSet<>();
            List<COMReconV5.InstallationList.Installation> installationList = settings.getAdminSettings().getCOMReconV5().getInstallationList().getInstallation();
            for (COMReconV5.InstallationList.Installation installation : installationList) {
                if (uniqueIds.contains(installation.getId())) {
                    errors.add(new SettingsValidationErrorMessage("COMReconV5 installation ID not unique: " + installation.getId(), Set.of(SettingsValidator.SettingsTypes.ADMIN)));
                } else {
                    uniqueIds.add(installation.getId());
                }
                if (!StringUtil.isNullOrEmpty(installation.getConversionServerUrl())) {
                    oneInstallationConfiguredRemote = true;
                }
            }
        }

        // Same scan again for FileConversion; its IDs are tracked apart from the other two
        // sections.
        if(settings.getAdminSettings().getFileConversion() != null){
            Set<String> uniqueIds = new HashSet<>();
            List<FileConversion.InstallationList.Installation> installationList = settings.getAdminSettings().getFileConversion().getInstallationList().getInstallation();
            for (FileConversion.InstallationList.Installation installation : installationList) {
                if (uniqueIds.contains(installation.getId())) {
                    errors.add(new SettingsValidationErrorMessage("FileConversion installation ID not unique: " + installation.getId(), Set.of(SettingsValidator.SettingsTypes.ADMIN)));
                } else {
                    uniqueIds.add(installation.getId());
                }
                if (!StringUtil.isNullOrEmpty(installation.getConversionServerUrl())) {
                    oneInstallationConfiguredRemote = true;
                }
            }
        }

        // A missing Administration section is reported like an empty XCIServerUrl
        // once any remote installation is found.
        if (oneInstallationConfiguredRemote && (settings.getAdminSettings().getAdministration() == null
                || StringUtil.isNullOrEmpty(settings.getAdminSettings().getAdministration().getXCIServerUrl()))) {
            errors.add(new SettingsValidationErrorMessage("Administration -> XCIServerUrl must be set to XCI server URL if remote batch installations are configured!", Set.of(SettingsValidator.SettingsTypes.ADMIN)));
        }

        // Each failed check adds exactly one message, so the status is ERROR exactly when at least
        // one message was collected.
        if(errors.isEmpty()){
            return new SettingsValidationResult(SettingsValidationStatus.OK);
        }
        return new SettingsValidationResult(SettingsValidationStatus.ERROR, errors);
    }
}
