/*
 * Builds the parameter set for an Enovia revise run from its configuration and drives that run on
 * a data directory. revise rejects a missing configuration and has getEnoviaReviseParameter copy
 * the fields and decrypt the password. It then prepares the directory, lists it, runs the batch
 * step while counted in BatchMonitor, builds the converter zip from that listing, and finishes.
 * Both public methods bracket their work with Tasklogger start and end calls, the end call sitting
 * in finally so it runs on every exit.
 */
package com.caltelix.xci.enovia;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.FilesCompareUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.configuration.EnoviaReviseInfo;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.BatchMonitor;
import com.caltelix.xci.processing.EnoviaReviseBase;
import com.caltelix.xci.processing.EnoviaReviseInput;
import com.caltelix.xci.processing.EnoviaReviseParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnoviaRevise {
	private static final Logger LOG = LogManager.getLogger(EnoviaRevise.class);
	
	public static EnoviaReviseParameter getEnoviaReviseParameter(EnoviaReviseInfo enoviaReviseInfo) throws XciException {
		String functionName = "EnoviaRevise.getEnoviaReviseParameter";
		Tasklogger.startFunction(functionName);
		
		try {
			EnoviaReviseParameter result = new EnoviaReviseParameter();
			
			try {
				result.catStartPath = enoviaReviseInfo.getCatStartPath();
				result.env = enoviaReviseInfo.getCatStartEnv();
				result.dirEnv = enoviaReviseInfo.getCatStartDirEnv();
				result.userName = enoviaReviseInfo.getUsername();
				
				// A null Password object makes getContent throw NullPointerException, which the
				// outer catch wraps as a configuration error.
				EnoviaReviseInfo.Password reviseParamPW = enoviaReviseInfo.getPassword();
				result.passWord = reviseParamPW.getContent();
				// Only non-plaintext content is decrypted, with DESede and the passwordKey file in
				// the home directory; plaintext content is used as given.
				if (!reviseParamPW.isPlaintext()) {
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

					// A decryption call that returns null instead of throwing is also treated as a
					// failure, so encrypted input never yields a null password in params.
					if (result.passWord == null) {
						LOG.error("could not decrypt password.");
						throw new XciException(
								"could not decrypt password.");
					}
				}
				
				result.securityCtx = enoviaReviseInfo.getSecurityCtx();
				result.serverUrl = enoviaReviseInfo.getServerUrl();
				result.environment = enoviaReviseInfo.getEnvironment();
				
			} catch (Exception ex) {
				
				// XciExceptions from the decryption block pass on unchanged, so they are not
				// wrapped a second time under the configuration error message.
				if (ex instanceof XciException) {
					throw ex;
				}
				
				final String messageString = "Enovia->Revise Settings configuration error. " + ex.getMessage();
				LOG.error(messageString, ex);
				throw new XciException(messageString, ex);
			}
			
			return result;
			
			
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}
	
	public static void revise(EnoviaReviseInfo enoviaReviseInfo, File dataDir, EnoviaReviseInput input, String jobName, 
			              	  long timeout, String taskkillCommand, boolean disableTaskkill) throws XciException {
		String functionName = "EnoviaRevise.revise";
    	Tasklogger.startFunction(functionName);
    	try {
    	    if (enoviaReviseInfo == null) {
    	    	LOG.error("Enovia->Revise Settings not configured");
    	    	throw new XciException("Enovia->Revise Settings not configured");
    	    }
    	    
    	    EnoviaReviseParameter params = getEnoviaReviseParameter(enoviaReviseInfo);
    	    // The directory is prepared before the listing is taken, so the listing reflects the
    	    // prepared state.
    	    EnoviaReviseBase.prepareRevise(dataDir, input);
    	    
    	    final String attachmentIdentifier = "__";
    		List<String> filesWithoutIdentifier = FilesCompareUtil.getDirectoryCompareContent(dataDir, attachmentIdentifier);
    	    
    		try {
    			// The Revise count is raised just around the batch run and lowered in finally, so
    			// a run that throws still leaves the count balanced.
    			BatchMonitor.get().increaseLocalType(BatchMonitor.BatchType.Revise);
    			EnoviaReviseBase.revise(dataDir, timeout, taskkillCommand, disableTaskkill, params, jobName);
    		} finally {
    			BatchMonitor.get().decreaseLocalType(BatchMonitor.BatchType.Revise);
    		}
    		
    		// The zip is built from the listing taken before the run plus this extra filter
    		// setting; finishRevise then closes the job.
    		String addFilter = Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER");
    		
    		FilesCompareUtil.createLocalConverterZip(filesWithoutIdentifier, dataDir, addFilter);
    		
    	    EnoviaReviseBase.finishRevise(dataDir, jobName);
	        
    	} finally {
    		Tasklogger.endFunction(functionName);
    	}
    }

}
