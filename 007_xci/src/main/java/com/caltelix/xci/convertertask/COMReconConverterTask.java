/*
 * Base class for converter server tasks that run the COMRecon tool with an option file. It stores
 * the tool and option file paths as a nested comrecon object in the task JSON. runComRecon()
 * starts the tool through the parent's runProcess, using environment variables supplied by the
 * subclass. It then turns the exit code into a success flag and adds explanatory messages to the
 * caller's error list.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * base class for COMRecon converter server tasks
 */
public abstract class COMReconConverterTask extends ConverterServerTask {

    private static final Logger LOG = LogManager.getLogger(COMReconConverterTask.class);

    /**
     * Neither path is set by the typed constructor; both come from the setters or the JSON
     * constructor. They must be non-null before runComRecon() is called, because List.of rejects
     * null elements.
     */
    protected String comReconPath;
    protected String comReconOptionFilePath;


    protected COMReconConverterTask(
            final ConverterServerTaskType type,
            final String name,
            final long timeoutMs,
            final boolean synchronous,
            final String workDirectory
    ) {
        super(type, name, timeoutMs, synchronous, workDirectory);
    }

    protected COMReconConverterTask(final JSONObject json) {
        super(json);
        // These key names must match toJSON(), including the different casing of comreconPath and
        // comReconOptionFilePath. A missing key makes org.json throw.
        final JSONObject comRecon = json.getJSONObject("comrecon");
        this.comReconPath = comRecon.getString("comreconPath");
        this.comReconOptionFilePath = comRecon.getString("comReconOptionFilePath");
    }

    @Override
    public JSONObject toJSON() {
        final JSONObject comRecon = new JSONObject();
        comRecon.put("comreconPath", this.comReconPath);
        comRecon.put("comReconOptionFilePath", this.comReconOptionFilePath);

        final JSONObject json = super.toJSON();
        json.put("comrecon", comRecon);
        return json;
    }

    /**
     * run the COMRecon tool
     *
     * @param env the environment variables
     * @param errorList list of error details to be updated for method errors
     *
     * @return true if COMRecon ended properly
     *
     * @throws XciException for errors when running the COMRecon tool
     */
    protected boolean runComRecon(
            final Map<String, String> env,
            final List<String> errorList
    ) throws XciException {
        final String METHOD_NAME = "COMReconConverterTask.runComRecon";
        // startFunction is paired with endFunction in the finally block, so the task log stays
        // balanced even if runProcess throws.
        Tasklogger.startFunction(METHOD_NAME);
        boolean success = false;
        try {

            final List<String> cmd = List.of(this.comReconPath, this.comReconOptionFilePath);
            final int returnCode = runProcess(cmd, env);

            // The error file is only consulted for exit codes other than 0, 202 and 203.
            final File errorFile = new File(this.workDirectory, "CatUpdateError.txt");
            if (returnCode != 0) {
                errorList.add("COMRecon ended with rc = " + returnCode);
            }
            // Exit codes 202 and 203 still count as success but leave two entries. For example,
            // 203 adds "COMRecon ended with rc = 203" and a fatal-warnings note naming the
            // XCI_LOGFILE value from env.
            if (returnCode == 0) {
                success = true;
            } else if (returnCode == 202) {
                success = true;
                errorList.add("COMRecon ended with warnings, see [" + env.get("XCI_LOGFILE") + "] for details");
            } else if (returnCode == 203) {
                success = true;
                errorList.add("COMRecon ended with fatal warnings, see [" + env.get("XCI_LOGFILE") + "] for details");
            } else if (errorFile.exists()) {
                errorList.add("COMRecon ended with errors - see errorfile " + errorFile.getAbsolutePath());
                final StringBuilder sb = new StringBuilder();
                try (
                        FileReader fr = new FileReader(errorFile);
                        BufferedReader br = new BufferedReader(fr)
                ) {
                    String t = br.readLine();
                    while (t != null) {
                        // readLine already drops line endings, and the replace removes any
                        // remaining line-break sequences. As a result, the whole error file
                        // becomes a single error entry.
                        final String s = t.replaceAll("\\R","");
                        sb.append(s);
                        t = br.readLine();
                    }
                } catch (IOException e) {
                    // A read failure is only logged; whatever text was read before it is still
                    // added as an entry.
                    LOG.atError().withThrowable(e).log(
                            "failed to read COMRecon error file {}: {}",
                            errorFile.toString(),
                            e.getMessage()
                    );
                }
                errorList.add(sb.toString());
            } else {
                errorList.add("ended with errors");
            }

            // Code 250 first takes the failure path above, then also gets this hint. With no error
            // file, the list holds the rc message, "ended with errors" and the command line, and
            // the method returns false.
            if (returnCode == 250) {
                // 250: the COMRecon option file was not found
                errorList.add(
                        "check the configured command [" + String.join(" ", cmd)
                                + "], COMRecon option file was not found."
                );
            }

        } finally {
            Tasklogger.endFunction(METHOD_NAME);
        }
        return success;
    }

    public void setComReconPath(String comReconPath) {
        this.comReconPath = comReconPath;
    }

    public void setComReconOptionFilePath(String comReconOptionFilePath) {
        this.comReconOptionFilePath = comReconOptionFilePath;
    }

    @Override
    protected String getTaskParametersAsString() {
        final String sb = "comReconPath=" + this.comReconPath + "; "
                + "comReconOptionFilePath=" + this.comReconOptionFilePath + "; "
                + super.getTaskParametersAsString();
        return sb;
    }

    @Override
    public String toString() {
        return "COMReconConverterTask(" + getTaskParametersAsString() + ")";
    }
}
