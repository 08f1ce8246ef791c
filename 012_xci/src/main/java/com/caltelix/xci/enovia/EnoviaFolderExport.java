package com.caltelix.xci.enovia;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.FilesCompareUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.configuration.EnoviaFolderExportInfo;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.BatchMonitor;
import com.caltelix.xci.processing.EnoviaFolderExportBase;
import com.caltelix.xci.processing.EnoviaFolderExportOutput;
import com.caltelix.xci.processing.EnoviaFolderExportParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class controlling the actual PLM->FolderExport process.
 */

public class EnoviaFolderExport {

    private static final Logger LOG = LogManager.getLogger(EnoviaFolderExport.class);

  /**
   * Convert the settings object into
   * the export parameters.
   * @param ef representation of the settings (password possibly encrypted)
   * @return export parameters
   * @throws XciException error during any step of the configuration process.
   */

    public static EnoviaFolderExportParameter getEnoviaFolderExportParameter(EnoviaFolderExportInfo ef)
      throws XciException
    {
        String sMethod = "EnoviaFolderExport.getEnoviaFolderExportParameter";
        Tasklogger.startFunction(sMethod);
        try {
            // This mirrors EnoviaFileExport.getEnoviaFileExportParameter but has no optional
            // sub-blocks: only connection and credential fields are copied, and none are trimmed.
            EnoviaFolderExportParameter efep = new EnoviaFolderExportParameter();
            try {
                efep.catStartPath = ef.getCatStartPath();
                efep.env = ef.getCatStartEnv();
                efep.dirEnv = ef.getCatStartDirEnv();
                efep.userName = ef.getUsername();
                EnoviaFolderExportInfo.Password pw = ef.getPassword();
                efep.passWord = pw.getContent();
                // A password flagged as not plaintext is decrypted with DESede, using the key file
                // "passwordKey" in the home directory. A null result is rejected.
                if (!pw.isPlaintext()) {
                    try {
                        Encryptor enc = new Encryptor();
                        enc.setAlgo("DESede");
                        enc.setDecryptionKeyFile(FileUtil.makePath(Settings.getHomeDirectory(),
                          new String[]{"passwordKey"}));
                        efep.passWord = enc.dencrypt(efep.passWord);
                    } catch (Exception excep) {
                        LOG.error("password decryption error. " + excep.getMessage(), excep);
                        throw new XciException("password decryption error. " + excep.getMessage(), excep);
                    }
                    if (efep.passWord == null) {
                        LOG.error("could not decrypt password.");
                        throw new XciException("could not decrypt password.");
                    }
                }
                efep.securityCtx = ef.getSecurityCtx();
                efep.serverUrl = ef.getServerUrl();
                efep.environment = ef.getEnvironment();
            } catch (Exception excep) {
                // XciExceptions from decryption pass through unchanged. Other errors, including a
                // NullPointerException from a null password, are wrapped once.
                if (excep instanceof XciException) {
                  throw excep;
                }
                LOG.error("Enovia->FolderExport Settings configuration error. " + excep.getMessage(), excep);
                throw new XciException("Enovia->FolderExport Settings configuration error. " + excep.getMessage(), excep);
            }
            return efep;

        } finally {
            Tasklogger.endFunction(sMethod);
        }
    }


    /**
     * Performs the actual process:
     * 	call EnoviaFolderExportBase.prepareExportFolder,
     * 	register process with BatchMonitor,
     * 	call EnoviaFolderExportBase.exportFolder,
     *     call BatchMonitor (end of process),
     *     create the local converter zip,
     *     call EnoviaFolderExportBase.finishExportFolder
     *
     * @param ef representation from settings file
     * @param wih working directory
     * @param parent passed on to prepareExportFolder
     * @param nameForCADZips passed on to prepareExportFolder
     * @param efefo container for the output result
     * @param clearzip passed on to prepareExportFolder and finishExportFolder
     * @param timeout passed on to EnoviaFolderExportBase.exportFolder
     * @param taskkillCommand passed on to EnoviaFolderExportBase.exportFolder
     * @param disableTaskkill passed on to EnoviaFolderExportBase.exportFolder
     * @throws XciException export failed
     */

    public static void exportFolder(EnoviaFolderExportInfo ef,
	                                File wih,
	                                String parent,
	                                String nameForCADZips,
	                                EnoviaFolderExportOutput efefo,
	                                boolean clearzip,
	                                long timeout,
	                                String taskkillCommand,
	                                boolean disableTaskkill)
    throws XciException
    {
        String sMethod = "EnoviaFolderExport.exportFolder";
        Tasklogger.startFunction(sMethod);
        try {
            if (ef == null) {
                LOG.error("Enovia->FolderExport Settings not configured");
                throw new XciException("Enovia->FolderExport Settings not configured");
            }
            // Unlike exportFiles, there are no output maps to check or clear. The settings are
            // converted before the working directory is prepared, so a bad configuration fails
            // first.
            EnoviaFolderExportParameter efep = getEnoviaFolderExportParameter(ef);

            EnoviaFolderExportBase.prepareExportFolder(wih, parent, nameForCADZips, clearzip);

            // The snapshot must be taken after prepareExportFolder and before exportFolder, so the
            // converter zip covers only what the export adds.
            List converterCompareContent = FilesCompareUtil.getDirectoryCompareContent(wih, "__");
            try {
                // The FolderExport counter is always lowered in the finally block, even if the
                // export throws.
                BatchMonitor.get().increaseLocalType(BatchMonitor.BatchType.FolderExport);
                EnoviaFolderExportBase.exportFolder(wih, timeout, taskkillCommand, disableTaskkill, efep);
            } finally {
                BatchMonitor.get().decreaseLocalType(BatchMonitor.BatchType.FolderExport);
            }
            String additionalFilterConverter = Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER");
            FilesCompareUtil.createLocalConverterZip(converterCompareContent, wih, additionalFilterConverter);

            EnoviaFolderExportBase.finishExportFolder(wih, efefo, clearzip);

        } finally {
            Tasklogger.endFunction(sMethod);
        }
    }

}
