/*
 * Turns the Enovia set-filter configuration into an EnoviaSetFilterParameter and runs the
 * set-filter batch on a data directory. setFilter rejects a missing configuration, fetches the
 * parameters, prepares the directory and lists its contents. It then runs
 * EnoviaSetFilterBase.setFilter while the SetFilter batch count is raised, zips converter output
 * using that earlier listing, and calls finishSetFilter. Tasklogger start and end calls bracket
 * both public methods, with the end call in finally.
 */
package com.caltelix.xci.enovia;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.FilesCompareUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.configuration.EnoviaSetFilterInfo;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.BatchMonitor;
import com.caltelix.xci.processing.EnoviaSetFilterBase;
import com.caltelix.xci.processing.EnoviaSetFilterInput;
import com.caltelix.xci.processing.EnoviaSetFilterParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnoviaSetFilter {
	private static final Logger LOG = LogManager.getLogger(EnoviaSetFilter.class);
	
	public static EnoviaSetFilterParameter getEnoviaSetFilterParameter(EnoviaSetFilterInfo enoviaSetFilterInfo) throws XciException {
		String functionName = "EnoviaSetFilter.getEnoviaSetFilterParameter";
		Tasklogger.startFunction(functionName);
		
		try {
			EnoviaSetFilterParameter result = new EnoviaSetFilterParameter();
			
			try {
				result.catStartPath = enoviaSetFilterInfo.getCatStartPath();
				result.env = enoviaSetFilterInfo.getCatStartEnv();
				result.dirEnv = enoviaSetFilterInfo.getCatStartDirEnv();
				result.userName = enoviaSetFilterInfo.getUsername();
				
				// getPassword must not return null: getContent would then throw
				// NullPointerException, and the outer catch reports it as a SetFilter
				// configuration error.
				EnoviaSetFilterInfo.Password setFilterParamPW = enoviaSetFilterInfo.getPassword();
				result.passWord = setFilterParamPW.getContent();
				// Encrypted content is replaced by its DESede decryption using the passwordKey
				// file under the home directory; any exception here becomes an XciException that
				// names the cause.
				if (!setFilterParamPW.isPlaintext()) {
					try {
						Encryptor encrPw = new Encryptor();
						encrPw.setAlgo("DESede");
						encrPw.setDecryptionKeyFile(FileUtil.makePath(Settings.getHomeDirectory(),"passwordKey"));
						result.passWord = encrPw.dencrypt(result.passWord);
					} catch (Exception ex) {
						LOG.error("password decryption error. "
								+ ex.getMessage(), ex);
						throw new XciException(
								"password decryption error. "
										+ ex.getMessage(), ex);
					}

					// Guards against a decryptor that signals failure by returning null instead of
					// throwing.
					if (result.passWord == null) {
						LOG.error("could not decrypt password.");
						throw new XciException(
								"could not decrypt password.");
					}
				}
				
				result.securityCtx = enoviaSetFilterInfo.getSecurityCtx();
				result.serverUrl = enoviaSetFilterInfo.getServerUrl();
				result.environment = enoviaSetFilterInfo.getEnvironment();
				
			} catch (Exception ex) {
				
				// Without this check, the XciException thrown above would be caught here and
				// wrapped again under a second, configuration-error message.
				if (ex instanceof XciException) {
					throw ex;
				}
				
				final String messageString = "Enovia->SetFilter Settings configuration error. " + ex.getMessage();
				LOG.error(messageString, ex);
				throw new XciException(messageString, ex);
			}
			
			return result;
			
			
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}
	
	public static void setFilter(EnoviaSetFilterInfo enoviaSetFilterInfo, File dataDir, EnoviaSetFilterInput input, String jobName, 
			              	  long timeout, String taskkillCommand, boolean disableTaskkill) throws XciException {
		String functionName = "EnoviaSetFilter.setFilter";
    	Tasklogger.startFunction(functionName);
    	try {
    	    if (enoviaSetFilterInfo == null) {
    	    	LOG.error("Enovia->SetFilter Settings not configured");
    	    	throw new XciException("Enovia->SetFilter Settings not configured");
    	    }
    	    
    	    EnoviaSetFilterParameter params = getEnoviaSetFilterParameter(enoviaSetFilterInfo);
    	    // Preparation runs before the directory listing, and both run before the batch, so the
    	    // listing holds the files present just ahead of EnoviaSetFilterBase.setFilter.
    	    EnoviaSetFilterBase.prepareSetFilter(dataDir, input);
    	    
    	    final String attachmentIdentifier = "__";
    		List<String> filesWithoutIdentifier = FilesCompareUtil.getDirectoryCompareContent(dataDir, attachmentIdentifier);
    	    
    		try {
    			// Raise and lower are paired through finally, so the SetFilter count returns to
    			// its earlier value even when the batch throws.
    			BatchMonitor.get().increaseLocalType(BatchMonitor.BatchType.SetFilter);
    			EnoviaSetFilterBase.setFilter(dataDir, timeout, taskkillCommand, disableTaskkill, params, jobName);
    		} finally {
    			BatchMonitor.get().decreaseLocalType(BatchMonitor.BatchType.SetFilter);
    		}
    		
    		// If the batch throws, this zip step and finishSetFilter are skipped; the exception
    		// leaves the method after the count is lowered.
    		String addFilter = Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER");
    		
    		FilesCompareUtil.createLocalConverterZip(filesWithoutIdentifier, dataDir, addFilter);
    		
    	    EnoviaSetFilterBase.finishSetFilter(dataDir, jobName);
	        
    	} finally {
    		Tasklogger.endFunction(functionName);
    	}
    }

}
