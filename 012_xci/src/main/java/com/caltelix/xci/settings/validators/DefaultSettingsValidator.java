/*
 * Checks the admin settings for a minimum setup: an Administration section, at least one of the
 * Teamcenter, Aras or CIMDatabase sections, and a key file path for any non-plaintext Teamcenter
 * or Aras password. Failures are logged, collected as messages, and clear a shared valid flag,
 * which alone decides between OK and ERROR. A non-plaintext password whose key file is absent or
 * unreadable is only logged as a warning and does not fail validation.
 */
package com.caltelix.xci.settings.validators;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.SettingsValidator;
import com.caltelix.xci.settings.admin.Aras;
import com.caltelix.xci.settings.admin.CIMDatabase;
import com.caltelix.xci.settings.admin.Teamcenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultSettingsValidator implements SettingsValidator {

    private static final Logger LOG = LogManager.getLogger(DefaultSettingsValidator.class);

    @Override
    public SettingsValidationResult isValid(Settings settings) {
        // Cleared by every error branch; warning branches leave it set, so the result follows
        // errors, not the warning log.
        boolean valid = true;
        List<SettingsValidationErrorMessage> errors = new ArrayList<>();
        // This message is tagged GENERAL, while every other message here is tagged ADMIN.
        if (settings.getAdminSettings().getAdministration() == null) {
            String msg = "invalid configuration: 'Conversion' not defined";
            errors.add(new SettingsValidationErrorMessage(msg, Set.of(SettingsTypes.GENERAL)));
            LOG.error(msg);
            valid = false;
        }
        Teamcenter tcRef = settings.getAdminSettings().getTeamcenter();
        Aras arasRef = settings.getAdminSettings().getAras();
        CIMDatabase cimref = settings.getAdminSettings().getCIMDatabase();
        // Fails only if all three sections are absent; any one present, for example only
        // CIMDatabase, satisfies it.
        if ((tcRef == null) && (arasRef == null) && (cimref == null)) {
            String msg = "invalid configuration: neither 'Teamcenter' nor 'Aras' nor 'CIMDB' not defined";
            errors.add(new SettingsValidationErrorMessage(msg, Set.of(SettingsTypes.ADMIN)));
            LOG.error(msg);
            valid = false;
        }
        // Runs only for a configured section whose password is not marked plaintext; the key is
        // looked up as "passwordKey" under the settings home directory.
        if (tcRef != null && !tcRef.getServer().getPassword().isPlaintext()) {
            String keyPath = FileUtil.makePath(Settings.getHomeDirectory(), "passwordKey");
            if (!StringUtil.isNullOrEmpty(keyPath)) {
                File keyFile = new File(keyPath);
                // A missing or unreadable key file only logs a warning with the absolute path;
                // only an empty path reaches the error branch.
                if (!keyFile.exists() || !keyFile.canRead()) {
                    LOG.warn("teamcenter password is not plaintext but keyfile '{}' can not be read!", keyFile.getAbsolutePath());
                }
            } else {
                String msg = "Teamcenter password is not plaintext but no keyfile is configured!";
                errors.add(new SettingsValidationErrorMessage(msg, Set.of(SettingsTypes.ADMIN)));
                LOG.error(msg);
                valid = false;
            }
        }
        // Same key file rule for Aras, with its own messages.
        if (arasRef != null && !arasRef.getServer().getPassword().isPlaintext()) {
            String keyPath = FileUtil.makePath(Settings.getHomeDirectory(), "passwordKey");
            if (!StringUtil.isNullOrEmpty(keyPath)) {
                File keyFile = new File(keyPath);
                if (!keyFile.exists() || !keyFile.canRead()) {
                    LOG.warn("aras password is not plaintext but keyfile '{}' can not be read!", keyFile.getAbsolutePath());
                }
            } else {
                String msg = "Aras password is not plaintext but no keyfile is configured!";
                errors.add(new SettingsValidationErrorMessage(msg, Set.of(SettingsTypes.ADMIN)));
                LOG.error(msg);
                valid = false;
            }
        }

        // getEnovia() is dereferenced here without a null check; a missing Administration is
        // skipped here because it was already recorded above.
        if(settings.getAdminSettings().getEnovia().getFileCache() != null && !StringUtil.isNullOrEmpty(settings.getAdminSettings().getEnovia().getFileCache().getXciFcUrl())
                && settings.getAdminSettings().getAdministration() != null
                && StringUtil.isNullOrEmpty(settings.getAdminSettings().getAdministration().getXCIServerUrl())) {
            // Adds the error without logging it, unlike the checks above.
            errors.add(new SettingsValidationErrorMessage("XCIServerUrl must be defined if 3DX FileCache is configured!", Set.of(SettingsTypes.ADMIN)));
            valid = false;
        }

        // Reads the flag rather than the list; in every error branch both change together.
        if (valid) {
            return new SettingsValidationResult(SettingsValidationStatus.OK);
        } else {
            return new SettingsValidationResult(SettingsValidationStatus.ERROR, errors);
        }
    }
}
