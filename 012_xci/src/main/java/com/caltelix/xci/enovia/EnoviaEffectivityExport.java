package com.caltelix.xci.enovia;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.FilesCompareUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.configuration.EnoviaEffectivityExportInfo;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.BatchMonitor;
import com.caltelix.xci.processing.EnoviaEffectivityExportBase;
import com.caltelix.xci.processing.EnoviaEffectivityExportInput;
import com.caltelix.xci.processing.EnoviaEffectivityExportParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnoviaEffectivityExport {
    private static final Logger LOG = LogManager.getLogger(EnoviaEffectivityExport.class);

    /**
     * Get Enovia effectivity export parameters from the configuration data structure. Decrypt the password, if it is encrypted.
     *
     * @param info configuration data structure
     * @return enovia effectivity export parameters (password in plain text)
     * @throws XciException if the configuration cannot be read or the password cannot be decrypted
     */
    public static EnoviaEffectivityExportParameter getEnoviaEffectivityExportParameter(EnoviaEffectivityExportInfo info) throws XciException {
        // This name is passed to Tasklogger to mark where the function starts and ends.
        final String fn = "EnoviaFileExport.getEnoviaFileExportParameter";
        Tasklogger.startFunction( fn);
        try {
            EnoviaEffectivityExportParameter result = new EnoviaEffectivityExportParameter();

            try {
                result.catStartPath = info.getCatStartPath();
                result.env = info.getCatStartEnv();
                result.dirEnv = info.getCatStartDirEnv();
                result.userName = info.getUsername();
                EnoviaEffectivityExportInfo.Password password = info.getPassword();
                // The content is used as it is when it is plain text. Otherwise it is decrypted
                // below with DESede, using the key file "passwordKey" in the home directory.
                result.passWord = password.getContent();
                if (!password.isPlaintext()) {
                    try {
                        Encryptor enc = new Encryptor();
                        enc.setAlgo("DESede");
                        enc.setDecryptionKeyFile(FileUtil.makePath(Settings.getHomeDirectory(), "passwordKey")) ;
                        result.passWord = enc.dencrypt(result.passWord);
                    } catch (Exception e) {
                        LOG.error("password decryption error. " + e.getMessage(), e);
                        throw new XciException("password decryption error. " + e.getMessage(), e);
                    }
                    // A null result from decryption is treated as a failure, so a null password is
                    // never returned.
                    if (result.passWord == null) {
                        LOG.error("could not decrypt password.");
                        throw new XciException("could not decrypt password.");
                    }
                }
                result.securityCtx = info.getSecurityCtx();
                result.serverUrl = info.getServerUrl();
                result.environment = info.getEnvironment();
            } catch (Exception e) {
                // XciException is rethrown unchanged, so decryption errors keep their own message.
                // Any other exception, such as a null password element, is wrapped as a
                // configuration error.
                if (e instanceof XciException)
                    throw e;
                LOG.error("Enovia->EffectivityExport Settings configuration error. " + e.getMessage(), e);
                throw new XciException("Enovia->EffectivityExport Settings configuration error. " + e.getMessage(), e);
            }
            return result;
        } finally {
            Tasklogger.endFunction( fn);
        }
    }

    /**
     * Run Enovia effectivity export.
     *
     * @param info configuration data structure
     * @param dstDir destination directory (no checks of existence)
     * @param params see {@link EnoviaEffectivityExportInput}
     * @param jobName passed on to the export and to its finishing step
     * @param timeout passed on to the export
     * @param taskkillCommand passed on to the export
     * @param disableTaskkill passed on to the export
     * @throws XciException if any error occurs
     */
    public static void exportEffectivities(EnoviaEffectivityExportInfo info
            , File dstDir, EnoviaEffectivityExportInput params
            , String jobName, long timeout, String taskkillCommand, boolean disableTaskkill) throws XciException {
        String fn ="EnoviaEffectivityExport.exportEffectivities";
        Tasklogger.startFunction(fn);
        try {
            if (info == null) {
                LOG.error("Enovia->EffectivityExport Settings not configured");
                throw new XciException("Enovia->EffectivityExport Settings not configured");
            }
            // The parameters, including the decryption, are resolved before anything is written to
            // dstDir. A configuration error therefore leaves the directory untouched.
            EnoviaEffectivityExportParameter enoviaEffectivityExportParameter = getEnoviaEffectivityExportParameter(info);
            EnoviaEffectivityExportBase.prepareExportEffectivities(dstDir, params);
            // This snapshot of the directory is taken before the export. It is compared afterwards
            // when building the converter zip, so the order matters.
            List<String> existingFiles = FilesCompareUtil.getDirectoryCompareContent(dstDir, "__");
            try {
                // The counter is decreased in finally, so it stays balanced even when the export
                // throws.
                BatchMonitor.get().increaseLocalType(BatchMonitor.BatchType.EffectivityExport);
                EnoviaEffectivityExportBase.exportEffectivities(dstDir, timeout, taskkillCommand, disableTaskkill, enoviaEffectivityExportParameter, jobName);
            } finally {
                BatchMonitor.get().decreaseLocalType(BatchMonitor.BatchType.EffectivityExport);
            }
            // This step and the finishing step are only reached if the export succeeded. If the
            // export fails, neither the zip nor the finishing step runs.
            FilesCompareUtil.createLocalConverterZip(existingFiles, dstDir, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"));
            EnoviaEffectivityExportBase.finishExportEffectivities(dstDir, jobName);
        } finally {
            Tasklogger.endFunction(fn);
        }
    }
}
