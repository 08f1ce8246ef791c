/*
 * Runs the COMRecon preprocessing step for a whole work directory as an external process. Every
 * file location is a fixed name inside that directory, built by the static helpers. Five XCI_
 * environment variables carry these locations before comReconPath is started with
 * comReconOptionFilePath via runProcess. The exit code maps to a success flag and messages in the
 * same way as in postprocessing, and on failure CatUpdateError.txt is read from the work
 * directory. It adds no JSON fields of its own.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class COMReconV5PreprocessingTask extends COMReconConverterTask {
    private static final Logger LOG = LogManager.getLogger(COMReconV5PreprocessingTask.class);

    /**
     * Base name from which the preprocessing input name is derived;
     * getPreprocessingMetadataFileName also returns it.
     */
    public static final String EVENT_DATA_FILE_NAME = "metadata.xml";
    public static final String PREPROCESSING_FILES_NEW_FILE_NAME = "files.new";
    public static final String PREPROCESSING_PRODUCTS_SIMPLE_FILE_NAME = "products.simple";
    public static final String PREPROCESSING_ELEC_TYPES_FILE_NAME = "elec.types";

    public COMReconV5PreprocessingTask(String workDirectory, long timeout, boolean isTaskkillEnabled,
            String taskkillCommand) {
        super(ConverterServerTaskType.COMRECONV_V5_PREPROCESSING, workDirectory, timeout,
                isTaskkillEnabled, taskkillCommand);
    }

    /**
     * Reads only the base and comrecon parts, which are the same parts the inherited toJSON
     * writes, so reading and writing stay symmetric.
     */
    public COMReconV5PreprocessingTask(JSONObject src) {
        super(src);
    }

    @Override
    public boolean run(List<String> messages) throws XciException {
        final String functionName = "PreprocessingTask.run";
        Tasklogger.startFunction(functionName);
        try {
            // initializing preprocess dir
            if (StringUtil.isNullOrEmpty(this.workDirectory)) {
                throw new XciException("preprocessDirectory is null for V5 preprocessing converter task");
            }
            File preprocessingDirectory = new File(this.workDirectory);
            String catupdate_new_files_name = getPreprocessingFilesNewFileName(preprocessingDirectory);
            String catupdate_elec_types_name = getPreprocessingElecTypesFileName(preprocessingDirectory);
            String catupdate_products_simple_name = getPreprocessingProductsSimpleFileName(preprocessingDirectory);
            // Resolves to <workDirectory>/metadata.pre.in.xpdm, and the log file name is that path
            // plus ".log".
            String in_file_name = getPreprocessingInputFileName(preprocessingDirectory);

            Map<String, String> additionalEnv = new HashMap<>();
            additionalEnv.put("XCI_INFILE", in_file_name);
            LOG.debug("XCI_INFILE={}",in_file_name);
            additionalEnv.put("XCI_LOGFILE", in_file_name + ".log");
            LOG.debug("XCI_LOGFILE={}.log", in_file_name);
            additionalEnv.put("XCI_CATUPDATENEWFILES", catupdate_new_files_name);
            LOG.debug("XCI_CATUPDATENEWFILES={}",catupdate_new_files_name);
            additionalEnv.put("XCI_CATUPDATEELECTYPES", catupdate_elec_types_name);
            LOG.debug("XCI_CATUPDATEELECTYPES={}",catupdate_elec_types_name);
            additionalEnv.put("XCI_CATUPDATESIMPLEPRODUCTS", catupdate_products_simple_name);
            LOG.debug("XCI_CATUPDATESIMPLEPRODUCTS={}",catupdate_products_simple_name);

            List<String> runCommand = new ArrayList<>();
            runCommand.add(comReconPath);
            runCommand.add(comReconOptionFilePath);

            int rc = runProcess(runCommand, additionalEnv);

            File catupdateErrorFile = new File(preprocessingDirectory, "CatUpdateError.txt");

            // Codes 0, 202 and 203 return true and every other code returns false. A nonzero code
            // always adds the rc line first, so rc 203 yields that line followed by a fatal
            // warnings line naming "metadata.pre.in.xpdm.log".
            if (rc != 0) {
                messages.add("preprocessing ended with rc = " + rc);
            }
            if (rc == 0) {
                return true;
            } else if (rc == 202) {
                messages.add("preprocessing ended with warnings, see [" + new File(in_file_name + ".log").getName() + "] for details");
                return true;
            } else if (rc == 203) {
                messages.add("preprocessing ended with fatal warnings, see [" + new File(in_file_name + ".log").getName() + "] for details");
                return true;
            } else {
                // The lines of the error file are joined into a single message without separators.
                if (catupdateErrorFile.exists()) {
                    messages.add("preprocessing ended with errors - see errorfile " + catupdateErrorFile.getAbsolutePath());
                    StringBuilder sb = new StringBuilder();
                    try (FileReader fr = new FileReader(catupdateErrorFile);
                         BufferedReader br = new BufferedReader(fr)) {
                        String str;
                        while ((str = br.readLine()) != null) {
                            str = str.replaceAll("\\R", "");
                            sb.append(str);
                        }
                    }
                    messages.add(sb.toString());
                } else {
                    messages.add("ended with errors");
                }
                // For rc 250 the command is also echoed, so the configured option file path can be
                // checked.
                if (rc == 250) {
                    messages.add("check the configured command [" + String.join(" ", runCommand) + "], the option file was not found.");
                }
            }
            return false;
        } catch (XciException xex) {
            throw xex;
        } catch (Exception ex) {
            throw new XciException(ex);
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Each helper resolves a fixed name against the absolute form of the given directory, so a
     * relative work directory is anchored at the process's current directory.
     */
    public static String getPreprocessingFilesNewFileName(File preprocessingDir) {
        return FileUtil.makePath(preprocessingDir.getAbsolutePath(), PREPROCESSING_FILES_NEW_FILE_NAME);
    }

    public static String getPreprocessingElecTypesFileName(File preprocessingDir) {
        return FileUtil.makePath(preprocessingDir.getAbsolutePath(), PREPROCESSING_ELEC_TYPES_FILE_NAME);
    }

    public static String getPreprocessingProductsSimpleFileName(File preprocessingDir) {
        return FileUtil.makePath(preprocessingDir.getAbsolutePath(), PREPROCESSING_PRODUCTS_SIMPLE_FILE_NAME);
    }

    public static String getPreprocessingMetadataFileName(File preprocessingDir) {
        return FileUtil.makePath(preprocessingDir.getAbsolutePath(), EVENT_DATA_FILE_NAME);
    }

    public static String getPreprocessingInputFileName(File preprocessingDir) {
        // Drops the extension of EVENT_DATA_FILE_NAME, so "metadata.xml" becomes
        // "metadata.pre.in.xpdm".
        String in_file_name = EVENT_DATA_FILE_NAME.substring(0, EVENT_DATA_FILE_NAME.lastIndexOf(".")) + ".pre.in.xpdm";
        return FileUtil.makePath(preprocessingDir.getAbsolutePath(), in_file_name);
    }

    @Override
    public String toString() {
        // Uses the inherited parameter string, so the output lists the comrecon paths followed by
        // the base fields.
        return "COMReconV5PreprocessingTask(" + super.getTaskParametersAsString() + ")";
    }
}
