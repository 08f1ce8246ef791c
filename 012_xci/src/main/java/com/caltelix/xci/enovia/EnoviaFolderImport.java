/*
 * Reads the Enovia folder-import connection settings into a parameter object and then runs a
 * folder import into a local directory. importFolder checks that settings exist, builds the
 * parameters, prepares the target directory, snapshots its content, runs the import while it is
 * counted in BatchMonitor, builds the converter zip from the snapshot and finally finishes the
 * folder. A stored password is decrypted first unless it is marked as plaintext. Both public
 * methods bracket their work with Tasklogger start/end calls in a finally block, so the function
 * trace is closed even when an exception escapes.
 */
package com.caltelix.xci.enovia;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.FilesCompareUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.configuration.EnoviaFolderImportInfo;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.BatchMonitor;
import com.caltelix.xci.processing.EnoviaFolderImportBase;
import com.caltelix.xci.processing.EnoviaFolderImportInput;
import com.caltelix.xci.processing.EnoviaFolderImportParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnoviaFolderImport
{
    private static final Logger logger = LogManager.getLogger(EnoviaFolderImport.class);

    /**
     * Copies each connection setting from the info object onto a new parameter object; it has no
     * side effects apart from logging and reading the key file.
     */
    public static EnoviaFolderImportParameter getEnoviaFolderImportParameter(EnoviaFolderImportInfo fileObject) throws XciException
    {
        final String funcName = "EnoviaFolderImport.getEnoviaFolderImportParameter";
        Tasklogger.startFunction(funcName);
        try
        {
            EnoviaFolderImportParameter parameter = new EnoviaFolderImportParameter();
            try 
            {   
                parameter.catStartPath = fileObject.getCatStartPath();
                parameter.env = fileObject.getCatStartEnv();
                parameter.dirEnv = fileObject.getCatStartDirEnv();
                parameter.userName = fileObject.getUsername();
                // A null Password object fails with a NullPointerException on the next line, which
                // the outer catch turns into a configuration-error XciException.
                EnoviaFolderImportInfo.Password password = fileObject.getPassword();
                parameter.passWord = password.getContent();
                // Only a non-plaintext password goes through DESede decryption with the key file
                // in the home directory; a plaintext one is used exactly as stored.
                if (!password.isPlaintext()) {
                	try {
                		Encryptor encryptor = new Encryptor(); 
                		encryptor.setAlgo("DESede");
                		encryptor.setDecryptionKeyFile(FileUtil.makePath(Settings.getHomeDirectory(), "passwordKey"));
                		parameter.passWord = encryptor.dencrypt(parameter.passWord);
                	} catch (Exception e) {
                		logger.error("password decryption error. " + e.getMessage(), e);
                		throw new XciException("password decryption error. " + e.getMessage(), e);
                	}
                	// A null result from dencrypt is treated as a failure too, so a parameter
                	// object never leaves here with a null password from decryption.
                	if (parameter.passWord == null) {
                		logger.error("could not decrypt password.");
                		throw new XciException("could not decrypt password.");
                	}
                }
                parameter.securityCtx = fileObject.getSecurityCtx();
                parameter.serverUrl = fileObject.getServerUrl();
                parameter.environment = fileObject.getEnvironment();
            }
            catch(Exception e)
            {
                // XciExceptions already carry a specific message, so they are rethrown as they
                // are; only other exceptions get the generic configuration-error wrapper.
                if (e instanceof XciException)
                    throw e;
                logger.error("Enovia->FolderImport Settings configuration error. " + e.getMessage(), e);
                throw new XciException("Enovia->FolderImport Settings configuration error. " + e.getMessage(), e);
            }
            return parameter;
        }
        finally
        {
            Tasklogger.endFunction(funcName);
        }
    }


    /**
     * The steps run in a fixed order: settings check, parameter build, prepare, snapshot, import,
     * zip, finish. An exception at any step skips all later ones.
     */
    public static void importFolder(EnoviaFolderImportInfo fileImport,
                                    File toStoreDir,
                                    EnoviaFolderImportInput requestObjects,
                                    List<String> additionalConverterParameters,
                                    Boolean isLink,
                                    final long timeout,
                                    final String taskkillCommand,
                                    final boolean disableTaskkill) throws XciException
    {
        final String funcName = "EnoviaFolderImport.importFolder";
        Tasklogger.startFunction(funcName);
        try
        {
            if (fileImport == null)
            {
                logger.error("Enovia->FolderImport Settings not configured");
                throw new XciException("Enovia->FolderImport Settings not configured");
            }

            // Parameters are built before the directory is touched, so a configuration or
            // decryption error leaves toStoreDir unchanged.
            final EnoviaFolderImportParameter importParams = getEnoviaFolderImportParameter(fileImport);

            EnoviaFolderImportBase.prepareImportFolder(toStoreDir, requestObjects, isLink);
            // Snapshot of the directory content before the import, used to build the converter zip
            List<String> zipDirEntries = FilesCompareUtil.getDirectoryCompareContent(toStoreDir, "__");

            try {
                // The counter is raised just before the import and lowered in finally, so a failed
                // or timed-out import never leaves the FolderImport count raised.
                BatchMonitor.get().increaseLocalType(BatchMonitor.BatchType.FolderImport);
                EnoviaFolderImportBase.importFolder(toStoreDir, timeout, taskkillCommand, disableTaskkill, importParams);
            } finally {
                BatchMonitor.get().decreaseLocalType(BatchMonitor.BatchType.FolderImport);
            }

            // Runs only after a successful import. It works from the snapshot taken before the
            // import, together with the ADDITIONAL_FILTER_CONVERTER setting.
            FilesCompareUtil.createLocalConverterZip(zipDirEntries, toStoreDir,
                                                     Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"));

            // Finishing comes after the zip is built and gets the same isLink flag as the prepare
            // step.
            EnoviaFolderImportBase.finishImportFolder(toStoreDir, additionalConverterParameters, isLink);
        }
        finally
        {
            Tasklogger.endFunction(funcName);
        }
    }

}
