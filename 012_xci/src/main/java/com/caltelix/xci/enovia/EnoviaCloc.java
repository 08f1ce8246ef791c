/*
 * Runs a cloc batch for a workspace folder from configured settings. getEnoviaClocParameter turns
 * the cloc settings into an EnoviaClocParameter, decrypting the password when it is not stored as
 * plain text and taking isClocAllChildren from the import-power-by switch. cloc checks its inputs
 * and builds those parameters. It then prepares the folder, records the names present before the
 * batch and runs the batch while BatchMonitor counts it as active. Afterwards it passes the
 * recorded names and a filter setting on to build a zip, and finishCloc fills the result list.
 */
package com.caltelix.xci.enovia;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.FilesCompareUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.configuration.EnoviaClocInfo;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.BatchMonitor;
import com.caltelix.xci.processing.EnoviaClocBase;
import com.caltelix.xci.processing.EnoviaClocInput;
import com.caltelix.xci.processing.EnoviaClocParameter;
import com.caltelix.xci.processing.EnoviaClocResult;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnoviaCloc {
	private static final Logger LOG = LogManager.getLogger(EnoviaCloc.class);

	/**
	 * returns the necessary parameter to get a cloc ready
	 * 
	 * @param clocSettings the cloc settings node
	 * @return EnoviaClocParameter holds all the needed info
	 * @throws XciException
	 */
	public static EnoviaClocParameter getEnoviaClocParameter(EnoviaClocInfo clocSettings) throws XciException {
		// Name under which Tasklogger pairs its start and end entries; the outer finally ends it
		// on every exit path, including thrown exceptions.
		String functionName = "EnoviaCloc.getEnoviaClocParameter";
		Tasklogger.startFunction(functionName);
		try {
			EnoviaClocParameter clocParameter = new EnoviaClocParameter();
			try {
				clocParameter.catStartPath = clocSettings.getCatStartPath();

				clocParameter.env = clocSettings.getCatStartEnv();
				clocParameter.dirEnv = clocSettings.getCatStartDirEnv();
				clocParameter.userName = clocSettings.getUsername();

				EnoviaClocInfo.Password password = clocSettings.getPassword();
				clocParameter.passWord = password.getContent();
				// Encrypted passwords are decrypted with DESede using the key file passwordKey in
				// the settings home directory; any failure, or a null result, aborts with
				// XciException.
				if (!password.isPlaintext()) {
					try {
						Encryptor encryptor = new Encryptor();
						encryptor.setAlgo("DESede");
						encryptor.setDecryptionKeyFile(FileUtil.makePath(Settings.getHomeDirectory(), "passwordKey"));
						clocParameter.passWord = encryptor.dencrypt(clocParameter.passWord);
					} catch (Exception e) {
						LOG.error("password decryption error. " + e.getMessage(), e);
						throw new XciException("password decryption error. " + e.getMessage(), e);
					}
					if (clocParameter.passWord == null) {
						LOG.error("could not decrypt password.");
						throw new XciException("could not decrypt password.");
					}
				}

				clocParameter.securityCtx = clocSettings.getSecurityCtx();
				clocParameter.serverUrl = clocSettings.getServerUrl();
				clocParameter.environment = clocSettings.getEnvironment();
				// A missing context name becomes an empty string; a present one is trimmed of
				// surrounding whitespace.
				clocParameter.contextName = clocSettings.getContextName() != null ? clocSettings.getContextName().trim() : "";
				
				// All children are clocked only when the import-power-by section exists and is
				// enabled; a missing section counts as disabled.
				if (Settings.get().getEnovia().getImportPowerBy() != null && Settings.get().getEnovia().getImportPowerBy().isEnabled()) {
					clocParameter.isClocAllChildren = true;
				} else {
					clocParameter.isClocAllChildren = false;
				}
				
				return clocParameter;
			} catch (Exception e) {
				// XciExceptions from the password step pass through unchanged, while any other
				// failure is wrapped as a settings configuration error.
				if (e instanceof XciException) {
					throw e;
				} else {
					LOG.error("Enovia->Cloc Settings configuration error. " + e.getMessage(), e);
					throw new XciException("Enovia->Cloc Settings configuration error. " + e.getMessage(), e);
				}
			}
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}

	/**
	 * Throws XciException when clocInfo or clocResultList is null; otherwise it empties the result
	 * list before any work, so afterwards the list holds only this run's results.
	 */
	public static void cloc(EnoviaClocInfo clocInfo, File wsFolder, EnoviaClocInput clocInput, List<EnoviaClocResult> clocResultList, String jobName, long timeoutInSeconds, String taskkillCommand, boolean disableTaskkill) throws XciException {
		String functionName = "EnoviaCloc.cloc";
		Tasklogger.startFunction(functionName);
		try {
			if (clocInfo == null) {
				LOG.error("Enovia->Cloc Settings not configured");
				throw new XciException("Enovia->Cloc Settings not configured");
			}
			if (clocResultList == null) {
				LOG.error("clocResultList is null");
				throw new XciException("clocResultList is null");
			}
			clocResultList.clear();

			// Settings
			EnoviaClocParameter clocParameter = getEnoviaClocParameter(clocInfo);
			// prepare
			EnoviaClocBase.prepareCloc(wsFolder, clocInput);
			// collect the Selfocs:
			List selfocsNames = FilesCompareUtil.getDirectoryCompareContent(wsFolder, "__");

			// cloc
			try {
				// The counter is raised just before the batch and lowered in finally, so it drops
				// again even when the batch throws.
				BatchMonitor.get().increaseLocalType(BatchMonitor.BatchType.Cloc);
				// isClocAllChildren reaches the batch through clocParameter.
				EnoviaClocBase.cloc(wsFolder, timeoutInSeconds, taskkillCommand, disableTaskkill, clocParameter, jobName);
			} finally {
				BatchMonitor.get().decreaseLocalType(BatchMonitor.BatchType.Cloc);
			}

			// create the zip file
			FilesCompareUtil.createLocalConverterZip(selfocsNames, wsFolder, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"));
			
			// finish
			EnoviaClocBase.finishCloc(wsFolder, clocResultList, jobName);
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}
}
