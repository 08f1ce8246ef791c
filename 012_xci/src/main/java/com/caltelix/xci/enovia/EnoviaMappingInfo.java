/*
 * Builds the parameter set for an external mapping-info batch from configuration, then runs that
 * batch against a result directory. getEnoviaMappingInfoParameter copies the start path,
 * environments, credentials, server and context settings into an EnoviaMappingInfoParameter, and
 * decrypts the password when it is not marked as plain text. mapInfo checks its inputs and builds
 * those parameters. It then prepares the directory, snapshots its content, runs the batch while it
 * is counted in the BatchMonitor, zips what the run changed and finally fills the caller's file
 * map.
 */
package com.caltelix.xci.enovia;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.FilesCompareUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.configuration.EnoviaMappingInfoInfo;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.BatchMonitor;
import com.caltelix.xci.processing.EnoviaMappingInfoBase;
import com.caltelix.xci.processing.EnoviaMappingInfoInput;
import com.caltelix.xci.processing.EnoviaMappingInfoParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * class for handling the MappingInfo batches
 */
public class EnoviaMappingInfo {

	private static final Logger log = LogManager.getLogger(EnoviaMappingInfo.class);

	/**
	 * method for creation of enovia mapping info
	 * @param config the config
	 * @return the enovia mapping info parameter
	 * @throws XciException exception
	 */
	public static EnoviaMappingInfoParameter getEnoviaMappingInfoParameter(EnoviaMappingInfoInfo config)  throws XciException {
		String function = "EnoviaMappingInfo.getEnoviaMappingInfoParameter";
		// The finally block below calls endFunction on every exit, including thrown exceptions, so
		// the Tasklogger start and end calls stay paired.
		Tasklogger.startFunction(function);
		
		try {
			EnoviaMappingInfoParameter enoviaMappingInfoParameter = new EnoviaMappingInfoParameter();
			
			try {
				enoviaMappingInfoParameter.catStartPath = config.getCatStartPath();
				enoviaMappingInfoParameter.env = config.getCatStartEnv(); 
				enoviaMappingInfoParameter.dirEnv = config.getCatStartDirEnv();
				
				enoviaMappingInfoParameter.userName = config.getUsername();
				
				// If the configuration carries no password element, getContent throws a
				// NullPointerException, which the outer catch turns into a configuration-error
				// XciException.
				EnoviaMappingInfoInfo.Password password = config.getPassword();
				enoviaMappingInfoParameter.passWord = password.getContent();
				// Content not flagged as plain text is treated as ciphertext and decrypted with
				// DESede, using the key file "passwordKey" in the settings home directory; a
				// failure anywhere in this setup becomes an XciException that keeps the cause.
				if (!password.isPlaintext()) {
					try {
						Encryptor e = new Encryptor();
						e.setAlgo("DESede");
						e.setDecryptionKeyFile(FileUtil.makePath(Settings.getHomeDirectory(), "passwordKey"));
						enoviaMappingInfoParameter.passWord = e.dencrypt(enoviaMappingInfoParameter.passWord);
					} catch (Exception e) {
						log.error("password decryption error. "+e.getMessage(), e);
						throw new XciException("password decryption error. "+e.getMessage(), e);
					}
					// A null decryption result also counts as failure, so when decryption was
					// requested the parameter never carries a null password.
					if (enoviaMappingInfoParameter.passWord==null) {
						log.error("could not decrypt password.");
						throw new XciException("could not decrypt password.");
					}
				}
				enoviaMappingInfoParameter.securityCtx = config.getSecurityCtx();
				
				enoviaMappingInfoParameter.serverUrl = config.getServerUrl();
				enoviaMappingInfoParameter.environment = config.getEnvironment();
				
				// Missing optional settings get defaults: the result setting becomes an empty
				// string and the exposed setting becomes "TRUE"; when present, the enum's value()
				// string is stored.
				enoviaMappingInfoParameter.mappingInfoResult = config.getMappingInfoResult()==null ? "" : config.getMappingInfoResult().value();
				enoviaMappingInfoParameter.mappingInfoExposed = config.getMappingInfoExposed()==null ? "TRUE" : config.getMappingInfoExposed().value();
				
				// The context name is trimmed so whitespace around it in the configuration does
				// not reach the batch; a missing name becomes an empty string.
				enoviaMappingInfoParameter.contextName = (config.getContextName()!=null) ? config.getContextName().trim() : "";
			} catch (Exception e) {
				// XciExceptions from the password step pass through unchanged, so their message is
				// not prefixed a second time; any other exception is logged and wrapped.
				if (e instanceof XciException) {
					throw (XciException)e;
				} else {
					log.error("Enovia->MappingInfo Settings configuration error. "+e.getMessage(), e);
					throw new XciException("Enovia->MappingInfo Settings configuration error. "+e.getMessage(), e);
				}
			}
			
			return enoviaMappingInfoParameter;
		} finally {
			Tasklogger.endFunction(function);
		}
	}
	
	/**
	 * method for mapping enovia infos and generating compare output
	 * @param config the config
	 * @param mappingResultDirectory the mapping result directory
	 * @param fileMap the file map
	 * @param info the mapping info
	 * @param jobName the job name
	 * @param timeout time to wait for the batch to finish
	 * @param taskkillCommand the command that kills the batch process after a timeout
	 * @param disableTaskkill if true, the batch process is not killed after a timeout
	 * @throws XciException the xci exception
	 */
	public static void mapInfo(EnoviaMappingInfoInfo config, File mappingResultDirectory, Map<String, String> fileMap, EnoviaMappingInfoInput info, String jobName, long timeout, String taskkillCommand, boolean disableTaskkill)  throws XciException {
		String function = "EnoviaMappingInfo.exportFiles";
		Tasklogger.startFunction(function);
		
		try {
			if (config==null) {
				log.error("Enovia->MappingInfo Settings not configured");
				throw new XciException("Enovia->MappingInfo Settings not configured");
			}
			
			if (fileMap == null) {
				log.error("fileMap is null");
				throw new XciException("fileMap is null");
			} else {
				// The map is cleared before any other step runs, so entries from an earlier call
				// cannot survive even if a later step fails.
				fileMap.clear();
			}
			
			// Parameters are built before the directory is prepared, so a configuration or
			// password error aborts without touching the directory.
			EnoviaMappingInfoParameter parameter = getEnoviaMappingInfoParameter(config);

			EnoviaMappingInfoBase.prepareMappingInfo(mappingResultDirectory, info);
			
			// This snapshot must be taken after preparation and before the batch, because
			// createLocalConverterZip compares the directory against it afterwards to find what
			// the run produced.
			List<String> compareBeforeList = FilesCompareUtil.getDirectoryCompareContent(mappingResultDirectory, "__");
			
			try {
				// The increase and the decrease in finally are paired, so the MappingInfo count
				// returns to its prior value even when the batch throws.
				BatchMonitor.get().increaseLocalType(BatchMonitor.BatchType.MappingInfo);
				EnoviaMappingInfoBase.mapInfo(mappingResultDirectory, timeout, taskkillCommand, disableTaskkill, parameter, jobName);
			} finally {
				BatchMonitor.get().decreaseLocalType(BatchMonitor.BatchType.MappingInfo);
			}
			
			FilesCompareUtil.createLocalConverterZip(compareBeforeList, mappingResultDirectory, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"));
			
			EnoviaMappingInfoBase.finishMappingInfo(mappingResultDirectory, fileMap, jobName);
		} finally {
			Tasklogger.endFunction(function);
		}
	}
	
}
