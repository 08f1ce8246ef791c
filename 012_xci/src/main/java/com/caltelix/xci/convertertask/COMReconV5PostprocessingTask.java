/*
 * Runs the COMRecon postprocessing step on one metadata file inside the work directory as an
 * external process. It derives a log file and a files.new output file next to that metadata file
 * and passes all three paths to the process as XCI_ environment variables. It then starts
 * comReconPath with comReconOptionFilePath through the inherited runProcess. The exit code becomes
 * a success flag plus messages added to the caller's list, and on failure it reads
 * CatUpdateError.txt from the same folder.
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

public class COMReconV5PostprocessingTask extends COMReconConverterTask {
    private static final Logger LOG = LogManager.getLogger(COMReconV5PostprocessingTask.class);

    /**
     * Metadata file, relative to {@link #workDirectory}.
     */
    public final String metadataFileName;

    /**
     * Fixed name of the output file that the process is told to write, placed in the metadata
     * file's folder.
     */
    public static final String POSTPROCESSING_OUTPUT_FILE_NAME = "files.new";

    public COMReconV5PostprocessingTask(String workDirectory, String metadataFilename, long timeout,
            boolean isTaskkillEnabled, String taskkillCommand) {
        super(ConverterServerTaskType.COMRECON_V5_POSTPROCESSING, workDirectory, timeout,
                isTaskkillEnabled, taskkillCommand);
        this.metadataFileName = metadataFilename;
    }

    /**
     * Expects a nested v5Postprocessing object with a metadataFilename key, after super has read
     * the base and comrecon parts.
     */
    public COMReconV5PostprocessingTask(JSONObject src) {
        super(src);
        JSONObject postprocessingObject = src.getJSONObject("v5Postprocessing");
        this.metadataFileName = postprocessingObject.getString("metadataFilename");
    }

    @Override
    public JSONObject toJSON() {
        JSONObject objectType = new JSONObject();
        objectType.put("metadataFilename", metadataFileName);
        JSONObject root = super.toJSON();
        root.put("v5Postprocessing", objectType);
        return root;
    }

    @Override
    public boolean run(List<String> messages) throws XciException {
        final String functionName = "COMReconV5PostprocessingTask.run";
        Tasklogger.startFunction(functionName);
        try {
            // An empty or missing metadata name is refused before any process is started.
            if (StringUtil.isNullOrEmpty(metadataFileName)) {
                throw new XciException("postprocessXmlXpdmFile is null in COMReconV5PostprocessingTask");
            }

            File metadataFile = new File(workDirectory, metadataFileName);
            // With a null workDirectory and a bare name such as "meta.xml", the File has no
            // parent, so there is no folder in which to place files.new or look for the error
            // file.
            if (metadataFile.getParentFile() == null) {
                throw new XciException("postprocessXmlXpdmFile parent Directory is null in COMReconV5PostprocessingTask");
            }
            String catupdateNewFile = getPostprocessingOutputFileName(metadataFile.getParentFile());
            // getPath keeps the form built from workDirectory, so the paths in the environment are
            // absolute only when workDirectory is absolute.
            String metadataFileAbsolutePath = metadataFile.getPath();

            Map<String, String> additionalEnv = new HashMap<>();
            additionalEnv.put("XCI_INFILE", metadataFileAbsolutePath);
            LOG.debug("XCI_INFILE={}", metadataFileAbsolutePath);
            additionalEnv.put("XCI_LOGFILE", metadataFileAbsolutePath + ".log");
            LOG.debug("XCI_LOGFILE={}.log", metadataFileAbsolutePath);
            additionalEnv.put("XCI_CATUPDATENEWFILES", catupdateNewFile);
            LOG.debug("XCI_CATUPDATENEWFILES={}", catupdateNewFile);

            List<String> runCommand = new ArrayList<>();
            runCommand.add(comReconPath);
            runCommand.add(comReconOptionFilePath);

            int rc = runProcess(runCommand, additionalEnv);

            File catupdateErrorFile = new File(metadataFile.getParentFile(), "CatUpdateError.txt");

            // Codes 0, 202 and 203 return true, and any other code returns false. For example, rc
            // 202 adds "postprocessing ended with rc = 202" and then a warning line naming
            // "meta.xml.log", and returns true.
            if (rc != 0) {
                messages.add("postprocessing ended with rc = " + rc);
            }
            if (rc == 0) {
                return true;
            } else if (rc == 202) {
                messages.add("postprocessing ended with warnings, see [" + new File(metadataFileAbsolutePath + ".log").getName() + "] for details");
                return true;
            } else if (rc == 203) {
                messages.add("postprocessing ended with fatal warnings, see [" + new File(metadataFileAbsolutePath + ".log").getName() + "] for details");
                return true;
            } else {
                // readLine already drops line ends and the \R removal strips any that remain, so
                // all lines of the error file are joined into one message with no separator.
                if (catupdateErrorFile.exists()) {
                    messages.add("postprocessing ended with errors - see errorfile " + catupdateErrorFile.getAbsolutePath() + ": ");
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
                // For 250 a third message shows the full command. For example, rc 250 with no
                // error file gives the rc line, then "ended with errors", then this hint.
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
            // endFunction runs on every exit path, so it always pairs with the startFunction call
            // above.
            Tasklogger.endFunction(functionName);
        }
    }

    public static String getPostprocessingOutputFileName(File postprocessDirectory) throws XciException {
        if (postprocessDirectory == null) {
            throw new XciException("postprocessDirectory is null in getPostprocessingOutputFileName");
        }
        return FileUtil.makePath(postprocessDirectory.getAbsolutePath(), POSTPROCESSING_OUTPUT_FILE_NAME);
    }

    /**
     * Replaces the last extension of the absolute path, so /w/meta.xml becomes
     * /w/meta.post.in.xpdm. A path with no dot gives lastIndexOf -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    public static String getPostprocessingInputFileName(File metadataFile) {
        return metadataFile.getAbsolutePath().substring(0, metadataFile.getAbsolutePath().lastIndexOf(".")) + ".post.in.xpdm";
    }

    @Override
    protected String getTaskParametersAsString() {
        return "metadataFilename=" + metadataFileName + "; " +  super.getTaskParametersAsString();
    }

    @Override
    public String toString() {
        return "COMReconV5PostprocessingTask(" + getTaskParametersAsString() + ")";
    }
}
