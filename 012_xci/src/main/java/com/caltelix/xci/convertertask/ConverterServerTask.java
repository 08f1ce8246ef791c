/*
 * Holds the settings that all converter tasks share and starts the external process for them. A
 * task is built either from direct arguments or from a JSON object, and toJSON writes the same
 * keys back so a task can be sent and rebuilt elsewhere. Subclasses add nested JSON objects of
 * their own. A subclass's run builds a command and an environment, calls runProcess, and turns the
 * exit code into a result and messages.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.ProcessOutputReader;
import com.caltelix.xci.exceptions.XciException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public abstract class ConverterServerTask {
    private static final Logger LOG = LogManager.getLogger(ConverterServerTask.class);

    protected final ConverterServerTaskType taskType;
    protected final String workDirectory;
    protected final boolean isTaskkillEnabled;
    protected final String taskkillCommand;
    /**
     * Number of seconds to wait for the process; 0 means wait without limit.
     */
    protected long timeout;
    protected boolean sharedPersistentDir;
    protected boolean cleanupWorkdir;
    protected String tdsUrl;

    protected ConverterServerTask(ConverterServerTaskType taskType, String workDirectory, long timeout,
                                  boolean isTaskkillEnabled, String taskkillCommand) {
        this.taskType = taskType;
        this.workDirectory = workDirectory;
        this.timeout = timeout;
        this.isTaskkillEnabled = isTaskkillEnabled;
        this.taskkillCommand = taskkillCommand;
    }

    /**
     * Some JSON keys differ from the field names: disableTaskkill holds isTaskkillEnabled and
     * isLocal holds sharedPersistentDir, so this constructor and toJSON must be changed together.
     * taskkillCmd and tdsUrl are optional; every other key is required, and a missing one makes
     * org.json throw.
     */
    protected ConverterServerTask(JSONObject src) {
        this.taskType = ConverterServerTaskType.fromValue(src.getString("taskType"));
        this.workDirectory = src.getString("workDirectory");
        this.isTaskkillEnabled = src.getBoolean("disableTaskkill");
        this.taskkillCommand = src.optString("taskkillCmd", null);
        this.timeout = src.getLong("timeout");
        this.sharedPersistentDir = src.getBoolean("isLocal");
        this.cleanupWorkdir = src.getBoolean("cleanupWorkdir");
        this.tdsUrl = src.optString("tdsUrl", null);
    }

    /**
     * A null taskkillCommand or tdsUrl is left out by put, which the optString reads in the
     * constructor accept.
     */
    public JSONObject toJSON() {
        JSONObject root = new JSONObject();
        root.put("taskType", taskType.value());
        root.put("workDirectory", workDirectory);
        root.put("disableTaskkill", isTaskkillEnabled);
        root.put("taskkillCmd", taskkillCommand);
        root.put("timeout", timeout);
        root.put("isLocal", sharedPersistentDir);
        root.put("cleanupWorkdir", cleanupWorkdir);
        root.put("tdsUrl", tdsUrl);
        return root;
    }

    public abstract boolean run(List<String> messages) throws XciException;

    protected int runProcess(List<String> commandArgs, Map<String, String> additionalEnv) throws XciException {
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(commandArgs);
            // redirectErrorStream merges the process's error output into its standard output, so
            // all of its output arrives through getInputStream.
            processBuilder.redirectErrorStream(true);
            Map<String, String> env = processBuilder.environment();
            // The extra variables are added to the inherited environment and replace any inherited
            // variable with the same name.
            env.putAll(additionalEnv);

            LOG.info("running {} [{}]", taskType.value(), String.join(" ", commandArgs));
            if (LOG.isDebugEnabled() && !additionalEnv.isEmpty()) {
                LOG.debug("{} additional environment:\n\t{}", taskType.value(),
                        additionalEnv.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("\n\t")));
            }

            Process process = processBuilder.start();
            ProcessOutputReader inputReader = new ProcessOutputReader(process.getInputStream());
            ProcessOutputReader errReader = new ProcessOutputReader(process.getErrorStream());
            inputReader.start();
            errReader.start();
            int rc;
            // With timeout 0 this blocks until the process exits. Otherwise it waits that many
            // seconds, so 30 means up to 30 s, and a timeout yields rc -1.
            if (timeout == 0) {
                rc = process.waitFor();
            } else if (!process.waitFor(timeout, TimeUnit.SECONDS)) {
                rc = -1;
                // The process is killed only when the flag is set and the process is still
                // running. A failure to kill is logged and rc stays -1.
                if (isTaskkillEnabled && process.isAlive()) {
                    try {
                        process.destroyForcibly();
                    } catch (Throwable e) {
                        LOG.atError().withThrowable(e).log("failed to stop {} process: {}",
                                taskType.value(), e.getMessage());
                    }
                }
            } else {
                rc = process.exitValue();
            }
            LOG.info("{} finished with rc [{}]", taskType.value(), rc);
            // The readers' collected output is fetched only for debug logging and is not part of
            // the result.
            if (LOG.isDebugEnabled()) {
                String procStdOutMessage = inputReader.getMessage();
                String procStdErrMessage = errReader.getMessage();
                LOG.debug("procStdOutMessage: {}", procStdOutMessage);
                LOG.debug("procStdErrMessage: {}", procStdErrMessage);
            }
            return rc;
        } catch (Throwable e) {
            throw new XciException("Converter Task " + taskType.value() + " failed: " + e.getMessage(), e);
        }
    }

    public ConverterServerTaskType getTaskType() {
        return taskType;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setSharedPersistentDir(boolean sharedPersistentDir) {
        this.sharedPersistentDir = sharedPersistentDir;
    }

    public boolean isSharedPersistentDir() {
        return sharedPersistentDir;
    }

    public void setCleanupWorkdir(boolean cleanupWorkdir) {
        this.cleanupWorkdir = cleanupWorkdir;
    }

    public boolean isCleanupWorkdir() {
        return cleanupWorkdir;
    }

    public String getWorkDirectory() {
        return this.workDirectory;
    }

    public void setTdsUrl(String tdsUrl) {
        this.tdsUrl = tdsUrl;
    }

    /**
     * Subclasses prepend their own parameters to this string, so toString output lists subclass
     * fields first.
     */
    protected String getTaskParametersAsString() {
        return "workDirectory = " + workDirectory + "; sharedPersistentDir = " + sharedPersistentDir +
                "; cleanupWorkdir = " + cleanupWorkdir + "; timeout = " + timeout + "; isTaskkillEnabled = " +
                isTaskkillEnabled + "; taskkillCommand = " + taskkillCommand + "; tdsUrl = " + tdsUrl;
    }

    @Override
    public String toString() {
        return "ConverterServerTask(" + getTaskParametersAsString() + ")";
    }
}
