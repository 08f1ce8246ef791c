package com.caltelix.xci.settings;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.configuration.Aras;
import com.caltelix.xci.configuration.CIMDatabase;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.Teamcenter;
import com.caltelix.xci.configuration.XCISettings;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
*
* This class provides functionality for the default validation of settings.
*
* 1. Validate, that <Conversion> was defined in XCISettings
* 2. Validate, that at least one(!) of <Teamcenter>, <Aras> and <CIMDatabase> was defined in XCISettings
* 3. For <Teamcenter>/<Server>, <Aras>/<Server> in XCISettings: check, if a keyfile is provided
* if a password is not plaintext. And if the keyfile can not be read -> log a warning.
* 4. Validate, that <Enovia> was defined in XCISettings
* 5. For <Enovia>/<Server>, <Enovia>/<TDXServer> in XCISettings: check, if a keyfile is provided
* if a password is not plaintext. And if the keyfile can not be read -> log a warning.
*
* @see SettingsValidator
*
*/

public class DefaultSettingsValidator implements SettingsValidator {

	/**
	 * Logger
	 */
	private static final Logger LOGGER = LogManager.getLogger(DefaultSettingsValidator.class);

	/**
	 * Runs every check instead of stopping at the first failure, so one call logs all problems;
	 * the result is false if any check failed.
	 */
	@Override
	public boolean isValid(XCISettings settings) {
		boolean isValid = true;

		if (settings.getConversion() == null) {
			LOGGER.error("invalid configuration 'Conversion' not defined");
			isValid = false;
		}
		Teamcenter tc = settings.getTeamcenter();
		Aras aras = settings.getAras();
		CIMDatabase cim = settings.getCIMDatabase();
		// Any one of the three back ends is enough; the log text names only Teamcenter and Aras
		// but CIMDatabase also counts.
		if (tc == null && aras == null && cim == null) {
			LOGGER.error("invalid configuration 'Teamcenter' and 'Aras' not defined");
			isValid = false;
		}

		if (tc != null) {
			String key;
			// Assumes a Teamcenter block always has a Server with a Password; a missing one throws
			// NullPointerException instead of returning false.
			if (!tc.getServer().getPassword().isPlaintext()) {
				// The key path is always the home directory plus the fixed key file name, so this
				// branch only fails when that path comes back null or empty.
				key = FileUtil.makePath(Settings.getHomeDirectory(), Settings.PASSWORD_KEY_FILE_NAME);
				if (!StringUtil.isNullOrEmpty(key)) {
					File file = new File(key);
					// An unreadable keyfile is only a warning and leaves the result valid;
					// decryption may still fail later.
					if (!file.exists() || !file.canRead())
						LOGGER.warn("password is not plaintext but keyfile '" + file.getAbsolutePath()
												+ "' can not be read!");
				} else {
					LOGGER.error("Teamcenter password is not plaintext but no keyfile is configured!");
					isValid = false;
				}
			}

		}

		if (aras != null) {
			String key;
			// Same keyfile rule as for Teamcenter, and likewise no null check on Server or
			// Password.
			if (!aras.getServer().getPassword().isPlaintext()) {
				key = FileUtil.makePath(Settings.getHomeDirectory(), Settings.PASSWORD_KEY_FILE_NAME);
				if (!StringUtil.isNullOrEmpty(key)) {
					File file = new File(key);
					if (!file.exists() || !file.canRead())
						LOGGER.warn("password is not plaintext but keyfile '" + file.getAbsolutePath()
												+ "' can not be read!");
				} else {
					LOGGER.error("aras password is not plaintext but no keyfile is configured!");
					isValid = false;
				}
			}
		}

		Enovia enovia = settings.getEnovia();
		// Enovia is required even when Teamcenter, Aras or CIMDatabase is configured.
		if (enovia == null) {
			LOGGER.error("invalid configuration 'Enovia' not defined");
			isValid = false;
		} else {
			String key;
			// Server and TDXServer are each optional, but a present one must carry a Password.
			if (enovia.getServer() != null && !enovia.getServer().getPassword().isPlaintext()) {
				key = FileUtil.makePath(Settings.getHomeDirectory(), Settings.PASSWORD_KEY_FILE_NAME);
				if (!StringUtil.isNullOrEmpty(key)) {
					File file = new File(key);
					if (!file.exists() || !file.canRead())
						LOGGER.warn("enovia password is not plaintext but keyfile '" + file.getAbsolutePath()
								+ "' can not be read!");
				} else {
					LOGGER.error("enovia password is not plaintext but no keyfile is configured!");
					isValid = false;
				}
			}
			if (enovia.getTDXServer() != null && !enovia.getTDXServer().getPassword().isPlaintext()) {
				key = FileUtil.makePath(Settings.getHomeDirectory(), Settings.PASSWORD_KEY_FILE_NAME);
				if (!StringUtil.isNullOrEmpty(key)) {
					File file = new File(key);
					if (!file.exists() || !file.canRead())
						LOGGER.warn("enovia password is not plaintext but keyfile '" + file.getAbsolutePath()
								+ "' can not be read!");
				} else {
					LOGGER.error("enovia TDX password is not plaintext but no keyfile is configured!");
					isValid = false;
				}
			}
		}

		return isValid;
	}


}
