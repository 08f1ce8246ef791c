/*
 * Checks that the parsed settings contain the sections the program requires and that every
 * configured password which is not plaintext has a key file path. A missing Conversion section,
 * the absence of all three of Teamcenter, Aras and CIMDatabase, a missing Enovia section, or an
 * encrypted password with an empty key path each add a message and mark the result as failed. A
 * key file that is missing or unreadable only logs a warning and does not fail validation. Every
 * check runs even after an earlier failure, so one result reports all problems found.
 */
package com.caltelix.xci.settings.validators;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.configuration.Aras;
import com.caltelix.xci.configuration.CIMDatabase;
import com.caltelix.xci.configuration.Conversion;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.Teamcenter;
import com.caltelix.xci.configuration.XCISettings;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.SettingsValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultSettingsValidator implements SettingsValidator {
    private static final Logger LOG = LogManager.getLogger(DefaultSettingsValidator.class);

    @Override
    public SettingsValidator.SettingsValidationResult isValid(final XCISettings settings) {
        boolean success = true;
        final List<String> errorsList = new ArrayList<>();

        final Conversion conversion = settings.getConversion();
        if (conversion == null) {
            final String message = "invalid configuration: 'Conversion' not defined";
            errorsList.add(message);
            LOG.error(message);
            success = false;
        }
        final Teamcenter teamcenter = settings.getTeamcenter();
        final Aras aras = settings.getAras();
        final CIMDatabase cimdb = settings.getCIMDatabase();
        // Fails only when all three sections are absent; any one of them being present is enough.
        if (teamcenter == null && aras == null && cimdb == null) {
            final String message = "invalid configuration: neither 'Teamcenter' nor 'Aras' nor 'CIMDB' not defined";
            errorsList.add(message);
            LOG.error(message);
            success = false;
        }

        if (teamcenter != null) {
            // Assumes the Teamcenter section has a Server element with a Password, as both getters
            // are dereferenced without checks.
            final var password = teamcenter.getServer().getPassword();
            if (!password.isPlaintext()) {
                // The key path is XCI_HOME joined with "passwordKey"; getHomeDirectory throws
                // XciConfigException if XCI_HOME is unset, which ends validation with an exception
                // instead of a result.
                String passwordKey = FileUtil.makePath(Settings.getHomeDirectory(), Settings.XCI_ENCRYPTION_KEY_FILE);
                // The error branch is reached only if makePath returns null or an empty string.
                if (!StringUtil.isNullOrEmpty(passwordKey)) {
                    final File passwordKeyFile = new File(passwordKey);
                    // A missing or unreadable key file only warns, leaving success unchanged.
                    if (!passwordKeyFile.exists() || !passwordKeyFile.canRead()) {
                        LOG.warn("teamcenter password is not plaintext but keyfile '"
                                + passwordKeyFile.getAbsolutePath() + "' can not be read!");
                    }
                } else {
                    final String message = "Teamcenter password is not plaintext but no keyfile is configured!";
                    errorsList.add(message);
                    LOG.error(message);
                    success = false;
                }
            }
        }

        // Aras follows the same rules as Teamcenter: it is optional, but a present Aras section
        // needs a Server with a Password.
        if (aras != null) {
            final var password = aras.getServer().getPassword();
            if (!password.isPlaintext()) {
                String passwordKey = FileUtil.makePath(Settings.getHomeDirectory(), Settings.XCI_ENCRYPTION_KEY_FILE);
                if (!StringUtil.isNullOrEmpty(passwordKey)) {
                    final File passwordKeyFile = new File(passwordKey);
                    if (!passwordKeyFile.exists() || !passwordKeyFile.canRead()) {
                        LOG.warn("aras password is not plaintext but keyfile '"
                                + passwordKeyFile.getAbsolutePath() + "' can not be read!");
                    }
                } else {
                    final String message = "Aras password is not plaintext but no keyfile is configured!";
                    errorsList.add(message);
                    LOG.error(message);
                    success = false;
                }
            }
        }

        final Enovia enovia = settings.getEnovia();
        // Unlike the other systems, Enovia is mandatory; its Server and TDXServer are each
        // optional and checked only when present.
        if (enovia == null) {
            final String message = "invalid configuration: 'Enovia' not defined";
            errorsList.add(message);
            LOG.error(message);
            success = false;
        } else {
            if (enovia.getServer() != null) {
                final var eNOVIApassword = enovia.getServer().getPassword();
                if (!eNOVIApassword.isPlaintext()) {
                    String passwordKey = FileUtil.makePath(Settings.getHomeDirectory(), Settings.XCI_ENCRYPTION_KEY_FILE);
                    if (!StringUtil.isNullOrEmpty(passwordKey)) {
                        final File passwordKeyFile = new File(passwordKey);
                        if (!passwordKeyFile.exists() || !passwordKeyFile.canRead()) {
                            LOG.warn("enovia password is not plaintext but keyfile '"
                                    + passwordKeyFile.getAbsolutePath() + "' can not be read!");
                        }
                    } else {
                        final String message = "Enovia password is not plaintext but no keyfile is configured!";
                        errorsList.add(message);
                        LOG.error(message);
                        success = false;
                    }
                }
            }
            if (enovia.getTDXServer() != null) {
                final var eNOVIApassword = enovia.getTDXServer().getPassword();
                if (!eNOVIApassword.isPlaintext()) {
                    String passwordKey = FileUtil.makePath(Settings.getHomeDirectory(), Settings.XCI_ENCRYPTION_KEY_FILE);
                    if (!StringUtil.isNullOrEmpty(passwordKey)) {
                        final File passwordKeyFile = new File(passwordKey);
                        if (!passwordKeyFile.exists() || !passwordKeyFile.canRead()) {
                            LOG.warn("enovia password is not plaintext but keyfile '"
                                    + passwordKeyFile.getAbsolutePath() + "' can not be read!");
                        }
                    } else {
                        final String message = "Enovia TDX password is not plaintext but no keyfile is configured!";
                        errorsList.add(message);
                        LOG.error(message);
                        success = false;
                    }
                }
            }
        }

        // Example: with Conversion missing and none of Teamcenter, Aras or CIMDatabase present,
        // the result is ERROR with two messages; on success the OK result carries an empty,
        // immutable message list.
        return success
                ? new SettingsValidator.SettingsValidationResult(SettingsValidator.SettingsValidationStatus.OK)
                : new SettingsValidator.SettingsValidationResult(SettingsValidator.SettingsValidationStatus.ERROR,
                errorsList);
    }
}
