/*
 * Turns an EnoviaFileExportInfo settings object into an EnoviaFileExportParameter and runs one
 * file export in a working directory with it. exportFiles first checks and empties the caller's
 * two result maps. It then builds the parameters through getEnoviaFileExportParameter, which
 * decrypts the password unless it is marked plaintext, and calls EnoviaFileExportBase in the order
 * prepare, export, finish. Around the export step it takes a FilesCompareUtil snapshot of the
 * working directory and raises the BatchMonitor FileExport count only while the export runs.
 * Failures surface as XciException, and both methods bracket their work with Tasklogger start and
 * end calls.
 */
package com.caltelix.xci.enovia;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.FilesCompareUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.configuration.EnoviaFileExportInfo;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.BatchMonitor;
import com.caltelix.xci.processing.EnoviaFileExportBase;
import com.caltelix.xci.processing.EnoviaFileExportDocumentResult;
import com.caltelix.xci.processing.EnoviaFileExportInput;
import com.caltelix.xci.processing.EnoviaFileExportParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class controlling the actual PLM->FileExport process.
 */

public class EnoviaFileExport {

    private static final Logger LOG = LogManager.getLogger(EnoviaFileExport.class);

  /**
   * Convert the settings object into
   * the export parameters.
   * @param ef representation of the settings (password possibly encrypted)
   * @return export parameters
   * @throws XciException error during any step of the configuration process.
   */

    public static EnoviaFileExportParameter getEnoviaFileExportParameter(EnoviaFileExportInfo ef)
      throws XciException
    {
        String sMethod = "EnoviaFileExport.getEnoviaFileExportParameter";
        // Paired with endFunction in the outer finally, so the Tasklogger entry is closed whether
        // the method returns or throws.
        Tasklogger.startFunction(sMethod);
        try {
            // Filled field by field from ef; a null ef or a null password object raises
            // NullPointerException in the steps below, which the outer catch wraps into an
            // XciException.
            EnoviaFileExportParameter efep = new EnoviaFileExportParameter();
            try {
                efep.catStartPath = ef.getCatStartPath();
                efep.env = ef.getCatStartEnv();
                efep.dirEnv = ef.getCatStartDirEnv();
                efep.userName = ef.getUsername();
                EnoviaFileExportInfo.Password pw = ef.getPassword();
                // Starts from the stored content, which is kept as it is for a plaintext password
                // and replaced by the decrypted value otherwise.
                efep.passWord = pw.getContent();
                if (!pw.isPlaintext()) {
                    try {
                        // Decryption uses the "DESede" algorithm name with a key file called
                        // passwordKey under the Settings home directory; any exception from these
                        // steps becomes an XciException that carries the cause's message.
                        Encryptor enc = new Encryptor();
                        enc.setAlgo("DESede");
                        enc.setDecryptionKeyFile(FileUtil.makePath(Settings.getHomeDirectory(),
                          new String[]{"passwordKey"}));
                        efep.passWord = enc.dencrypt(efep.passWord);
                    } catch (Exception excep) {
                        LOG.error("password decryption error. " + excep.getMessage(), excep);
                        throw new XciException("password decryption error. " + excep.getMessage(), excep);
                    }
                    // A null result from dencrypt also counts as failure, so a non-plaintext
                    // password never leaves passWord null.
                    if (efep.passWord == null) {
                        LOG.error("could not decrypt password.");
                        throw new XciException("could not decrypt password.");
                    }
                }
                efep.securityCtx = ef.getSecurityCtx();
                efep.serverUrl = ef.getServerUrl();
                efep.environment = ef.getEnvironment();
                // A missing timeout maps to -1: an absent value gives -1, while a configured 300
                // gives 300.
                efep.batchInactivityTimeout = (ef.getBatchInactivityTimeout() != null ? ef.getBatchInactivityTimeout().intValue() : -1);
                // Without a downward-compatibility block, the dwc fields get the same values a
                // present block with every entry missing would give: empty strings and false.
                if (ef.getDownwardCompatibility() != null) {
                    // Strings are trimmed, so "  abc " becomes "abc", and a missing entry becomes
                    // an empty string rather than null.
                    efep.dwcFileFormat = (ef.getDownwardCompatibility().getFormat() != null ? ef.getDownwardCompatibility().getFormat().trim() : "");
                    efep.dwcGeometryType3D = (ef.getDownwardCompatibility().getGeometryType3D() != null ? ef.getDownwardCompatibility().getGeometryType3D().trim() : "");
                    efep.dwcTemplateCATPart = (ef.getDownwardCompatibility().getTemplateCATPart() != null ? ef.getDownwardCompatibility().getTemplateCATPart().trim() : "");
                    efep.dwcMappingContextName = (ef.getDownwardCompatibility().getDwcMapping() != null ? ef.getDownwardCompatibility().getDwcMapping().trim() : "");
                    // Boolean options are unboxed only when present; null counts as false.
                    efep.dwcRetryGeometryExport = (ef.getDownwardCompatibility().isRetryGeometryExport() != null ? ef.getDownwardCompatibility().isRetryGeometryExport().booleanValue() : false);
                    efep.dwcExportJtV5 = (ef.getDownwardCompatibility().getJTV5() != null ? ef.getDownwardCompatibility().getJTV5().trim() : "");
                    efep.dwcJtContinueOnError = (ef.getDownwardCompatibility().isJTContinueOnError() != null ? ef.getDownwardCompatibility().isJTContinueOnError().booleanValue() : false);
                    efep.dwcJtCreateClasses = (ef.getDownwardCompatibility().getCreateJtForClass() != null ? ef.getDownwardCompatibility().getCreateJtForClass().trim() : "");
                    efep.dwcJtCatFileFormat = (ef.getDownwardCompatibility().getCATFileFormatForJt() != null ? ef.getDownwardCompatibility().getCATFileFormatForJt().trim() : "");
                } else {
                    efep.dwcFileFormat = "";
                    efep.dwcGeometryType3D = "";
                    efep.dwcTemplateCATPart = "";
                    efep.dwcMappingContextName = "";
                    efep.dwcRetryGeometryExport = false;
                    efep.dwcExportJtV5 = "";
                    efep.dwcJtContinueOnError = false;
                    efep.dwcJtCreateClasses = "";
                    efep.dwcJtCatFileFormat = "";
                }
                // Same default pattern here: a missing maximum object count gives -1 and a missing
                // invalid-character list gives an empty string.
                if (ef.getDataExchangePLMBatch() != null) {
                    efep.xcadMaxCadBatchObjects = (ef.getDataExchangePLMBatch().getMaxXCadBatchObjects() != null ? ef.getDataExchangePLMBatch().getMaxXCadBatchObjects().intValue() : -1);
                    efep.xcadInvalidChars = (ef.getDataExchangePLMBatch().getXCadInvalidCharacters() != null ? ef.getDataExchangePLMBatch().getXCadInvalidCharacters().trim() : "");
                } else {
                    efep.xcadMaxCadBatchObjects = -1;
                    efep.xcadInvalidChars = "";
                }
                // A missing print section or a missing template leaves printTemplate as an empty
                // string.
                if (ef.getPLMPrintBatch() != null) {
                    efep.printTemplate = (ef.getPLMPrintBatch().getPrintTemplate() != null ? ef.getPLMPrintBatch().getPrintTemplate().trim() : "");
                } else {
                    efep.printTemplate = "";
                }
                // All ten 3DXML options follow the trim-or-empty rule, so none of these fields is
                // left null whether or not the section exists.
                if (ef.getExport3DXML() != null) {
                    efep.tdxmlRepresentationExport = (ef.getExport3DXML().getRepresentationExport() != null ? ef.getExport3DXML().getRepresentationExport().trim() : "");
                    efep.tdxmlMode = (ef.getExport3DXML().getMode() != null ? ef.getExport3DXML().getMode().trim() : "");
                    efep.tdxmlFormat = (ef.getExport3DXML().getFormat() != null ? ef.getExport3DXML().getFormat().trim() : "");
                    efep.tdxmlPropagateDepth = (ef.getExport3DXML().getPropagateDepth() != null ? ef.getExport3DXML().getPropagateDepth().trim() : "");
                    efep.tdxmlWithoutWireFrame = (ef.getExport3DXML().getWithoutWireFrame() != null ? ef.getExport3DXML().getWithoutWireFrame().trim() : "");
                    efep.tdxmlSendConfiguration = (ef.getExport3DXML().getSendConfiguration() != null ? ef.getExport3DXML().getSendConfiguration().trim() : "");
                    efep.tdxmlLibraryContent = (ef.getExport3DXML().getLibraryContent() != null ? ef.getExport3DXML().getLibraryContent().trim() : "");
                    efep.tdxmlExportSplit = (ef.getExport3DXML().getExportSplit() != null ? ef.getExport3DXML().getExportSplit().trim() : "");
                    efep.tdxmlCompatibilityMode = (ef.getExport3DXML().getCompatibilityMode() != null ? ef.getExport3DXML().getCompatibilityMode().trim() : "");
                    efep.tdxmlCompatibilityLevel = (ef.getExport3DXML().getCompatibilityLevel() != null ? ef.getExport3DXML().getCompatibilityLevel().trim() : "");
                } else {
                    efep.tdxmlRepresentationExport = "";
                    efep.tdxmlMode = "";
                    efep.tdxmlFormat = "";
                    efep.tdxmlPropagateDepth = "";
                    efep.tdxmlWithoutWireFrame = "";
                    efep.tdxmlSendConfiguration = "";
                    efep.tdxmlLibraryContent = "";
                    efep.tdxmlExportSplit = "";
                    efep.tdxmlCompatibilityMode = "";
                    efep.tdxmlCompatibilityLevel = "";
                }

            } catch (Exception excep) {
                // An XciException from the decryption steps passes through unchanged, so its
                // specific message survives; only other exceptions are wrapped as a configuration
                // error.
                if (excep instanceof XciException) {
                  throw excep;
                }
                LOG.error("Enovia->FileExport Settings configuration error. " + excep.getMessage(), excep);
                throw new XciException("Enovia->FileExport Settings configuration error. " + excep.getMessage(), excep);
            }
            // Reached only when every setting was copied; a new parameter object is created on
            // each call.
            return efep;

        } finally {
            Tasklogger.endFunction(sMethod);
        }
    }


    /**
      * Performs the actual process:
      *     call EnoviaFileExportBase.prepareExportFiles,
      *     register process with BatchMonitor,
      *     call EnoviaFileExportBase.exportFiles,
      *     call BatchMonitor (end of process),
      *     create the local converter zip,
      *     call EnoviaFileExportBase.finishExportFiles
      *
      * @param ef representation from settings file
      * @param wih working directory
      * @param fileMap map for the exported files (cleared first)
      * @param formatMap map for the data formats (cleared first)
      * @param input export input
      * @param filteredResult document results
      * @param jobName name passed on to the export
      * @param featureList features passed on to finishExportFiles
      * @param timeout passed on to EnoviaFileExportBase.exportFiles
      * @param taskkillCommand passed on to EnoviaFileExportBase.exportFiles
      * @param disableTaskkill passed on to EnoviaFileExportBase.exportFiles
      * @throws XciException error
      *
      */

    public static void exportFiles(EnoviaFileExportInfo ef,
                                   File wih,
                                   Map<String, String> fileMap,
                                   Map<String, String> formatMap,
                                   EnoviaFileExportInput input,
                                   Map<String, EnoviaFileExportDocumentResult[]> filteredResult,
                                   String jobName,
                                   List<String> featureList,
                                   long timeout,
                                   String taskkillCommand,
                                   boolean disableTaskkill)
      throws XciException
    {
        String sMethod = "EnoviaFileExport.exportFiles";
        Tasklogger.startFunction(sMethod);
        try {
            // Checked before the maps are touched, so a missing configuration leaves fileMap and
            // formatMap as they were.
            if (ef == null) {
                LOG.error("Enovia->FileExport Settings not configured");
                throw new XciException("Enovia->FileExport Settings not configured");
            }
            if (fileMap == null) {
                LOG.error("fileMap is null");
                throw new XciException("fileMap is null");
            }
            // fileMap is emptied before formatMap is checked, so a null formatMap throws after
            // fileMap has already been cleared.
            fileMap.clear();
            if (formatMap == null) {
                LOG.error("formatMap is null");
                throw new XciException("formatMap is null");
            }
            formatMap.clear();

            // Parameters are built before prepareExportFiles runs, so a configuration or
            // decryption failure stops the process before the working directory is handed to
            // EnoviaFileExportBase.
            EnoviaFileExportParameter efep = getEnoviaFileExportParameter(ef);

            EnoviaFileExportBase.prepareExportFiles(wih, input);

            // The snapshot of wih is taken after preparation and before the export, and is later
            // passed to createLocalConverterZip together with the same directory.
            List converterCompareContent = FilesCompareUtil.getDirectoryCompareContent(wih, "__");
            try {
                // The FileExport count is raised just before the export and lowered in the
                // finally, so it stays balanced even when exportFiles throws.
                BatchMonitor.get().increaseLocalType(BatchMonitor.BatchType.FileExport);
                EnoviaFileExportBase.exportFiles(wih, timeout, taskkillCommand, disableTaskkill, efep, jobName);
            } finally {
                BatchMonitor.get().decreaseLocalType(BatchMonitor.BatchType.FileExport);
            }
            // If the export throws, this step and the zip and finish steps are skipped, and the
            // exception propagates once the count has been lowered.
            String additionalFilterConverter = Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER");
            FilesCompareUtil.createLocalConverterZip(converterCompareContent, wih, additionalFilterConverter);

            // Runs last, after the converter zip, and receives the emptied fileMap and formatMap
            // together with filteredResult and featureList.
            EnoviaFileExportBase.finishExportFiles(wih, fileMap, filteredResult, formatMap, jobName, featureList);

        } finally {
            Tasklogger.endFunction(sMethod);
        }
    }

}
