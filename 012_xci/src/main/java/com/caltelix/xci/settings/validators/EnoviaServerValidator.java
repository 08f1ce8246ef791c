/*
 * Checks the Enovia server entry in the admin settings. A vault is required unless the server is
 * web-service only, and an exchange URL is required when STEPX export or STEPX import mode is
 * selected. Errors are collected and returned together, while a key file problem for a
 * non-plaintext password is only logged.
 */
package com.caltelix.xci.settings.validators;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.SettingsValidator;
import com.caltelix.xci.settings.admin.EnoviaServerInfo;
import com.caltelix.xci.settings.admin.TDXExportModeType;
import com.caltelix.xci.settings.admin.TDXImportModeType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnoviaServerValidator implements SettingsValidator {

    private static final Logger LOG = LogManager.getLogger(EnoviaServerValidator.class);

    @Override
    public SettingsValidationResult isValid(Settings settings) {
        List<SettingsValidationErrorMessage> errors = new ArrayList<>();
        EnoviaServerInfo serverInfo = settings.getAdminSettings().getEnovia().getServer();

        if (!serverInfo.isWebServiceOnly() && StringUtil.isNullOrEmpty(serverInfo.getVault())) {
            errors.add(new SettingsValidator.SettingsValidationErrorMessage("Vault must be specified when 3DEXPERIENCE server is configured with webServiceOnly = false.", Set.of(SettingsValidator.SettingsTypes.ADMIN)));
        }
        // Either mode alone triggers the rule: EXPORT_STEPX with any import mode and an empty
        // exchange URL gives one error.
        if (StringUtil.isNullOrEmpty(serverInfo.getExchangeUrl())
            && (   settings.getAdminSettings().getAdministration().getTDXExportMode() == TDXExportModeType.EXPORT_STEPX
                    || settings.getAdminSettings().getAdministration().getTDXImportMode() == TDXImportModeType.IMPORT_STEPX)
        ) {
            errors.add(new SettingsValidator.SettingsValidationErrorMessage("ExchangeUrl must be specified when 3DEXPERIENCE Enterprise Integration Framework is used (TDXExport = ExportStepx or TDXImportMode = ImportStepx).", Set.of(SettingsValidator.SettingsTypes.ADMIN)));
        }
        if (!serverInfo.getPassword().isPlaintext()) {
            // The key file is "passwordKey" in the settings home directory; if it is missing or
            // unreadable, a warning is logged and the result is unaffected.
            String keyPath = FileUtil.makePath(Settings.getHomeDirectory(), "passwordKey");
            File keyFile = new File(keyPath);
            if (!keyFile.exists() || !keyFile.canRead()) {
                LOG.warn("3DEXPERIENCE password is not plaintext but keyfile '{}' can not be read!", keyFile.getAbsolutePath());
            }
        }
        // Warnings never reach the list, so the status depends only on the vault and exchange URL
        // checks.
        if(errors.isEmpty()){
            return new SettingsValidationResult(SettingsValidationStatus.OK);
        }
        return new SettingsValidationResult(SettingsValidationStatus.ERROR, errors);
    }
}
