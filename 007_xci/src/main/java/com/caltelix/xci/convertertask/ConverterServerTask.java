package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.ProcessOutputReader;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Base class for "files on converter server" tasks.
 * This class implements one tasks which can be done on a converter server. It is assumed, that all Files, that have to
 * be converted are already on the converter server on the same directory. This directory can be changed from task to task.
 * All executed commands will take place in this directory a current directory. Necessary files will stay here even after
 * the task, to be picked up for uploading or further processing.
 * This is an abstract superclass; the different types are implemented in subclasses.
 */
public abstract class ConverterServerTask {

    private static final Logger LOG = LogManager.getLogger(ConverterServerTask.class);

    protected final ConverterServerTaskType taskType;
    protected final String workDirectory;
    protected final boolean isTaskkillEnabled;
    protected final String taskkillCommand;
    protected long timeout;
    protected boolean sharedPersistentDir;
    protected boolean cleanupWorkdir;
    protected String tdsUrl;

    /**
     * This record contains information about files, a task needs. To be more specific these are lists of filenames
     * with the task.
     *
     * @param filenames A Set containing all filenames, that are needed by the task which implements this method
     * @param extensions A Set containing all extensions, that are needed by the task which implements this method
     */
    public record TaskRequiredFiles(Set<String> filenames,
                                    Set<String> extensions) {
    }

    /**
     * Default constructor for subclasses to use
     *
     * @param taskType         the type of the task as enumerator ConverterServerTaskType
     * @param workDirectory    the directory on convert server, where all files for task are stored and where all
     *                         executions take place
     * @param timeout          timeout for commands of this task
     * @param isTaskkillEnabled true, if taskkill should be used if a timeout occurs
     * @param taskkillCommand  - the command, if taskkill should be used
     */
    protected ConverterServerTask(ConverterServerTaskType taskType, String workDirectory, long timeout,
                                  boolean isTaskkillEnabled, String taskkillCommand) {
        this.taskType = taskType;
        this.workDirectory = workDirectory;
        this.timeout = timeout;
        this.isTaskkillEnabled = isTaskkillEnabled;
        this.taskkillCommand = taskkillCommand;
    }

    /**
     * Constructor to create instance from JSON representation of this task.
     *
     * @param object JSONObject with all necessary information to create all needed identifications.
     */
    protected ConverterServerTask(JSONObject object) {
        // Every key read here is required except taskkillCmd and tdsUrl, which toJSON omits when
        // null, so another missing key throws a JSONException. The key names must stay identical
        // to those written in toJSON, or a round trip through JSON breaks.
        this.taskType = ConverterServerTaskType.fromValue(object.getString("taskType"));
        this.workDirectory = object.getString("workDirectory");
        this.isTaskkillEnabled = object.getBoolean("disableTaskkill");
        this.taskkillCommand = object.optString("taskkillCmd", null);
        this.timeout = object.getLong("timeout");
        this.sharedPersistentDir = object.getBoolean("isLocal");
        this.cleanupWorkdir = object.getBoolean("cleanupWorkdir");
        this.tdsUrl = object.optString("tdsUrl", null);
    }

    /**
     * {@code toJSON} creates a JSONObject, which contains everything needed to create an identical ContainerTask
     * using the other constructor.
     *
     * @return a JSONObject which contains everything necessary to recreate an instance of this task
     */
    public JSONObject toJSON() {
        JSONObject returnValue = new JSONObject();

        // The task type is stored by its string value, so ConverterServerTaskType.fromValue can
        // read it back in the JSON constructor.
        returnValue.put("taskType", this.taskType.value());
        returnValue.put("workDirectory", this.workDirectory);
        returnValue.put("disableTaskkill", this.isTaskkillEnabled);
        returnValue.put("taskkillCmd", this.taskkillCommand);
        returnValue.put("timeout", this.timeout);
        returnValue.put("isLocal", this.sharedPersistentDir);
        returnValue.put("cleanupWorkdir", this.cleanupWorkdir);
        returnValue.put("tdsUrl", this.tdsUrl);

        return returnValue;
    }

    /**
     * Starts the task on the container. This method will return true, when the execution was successful and all files
     * are present, to seen new files in the workdir. If one of the steps could not be executed or the exitcode of one
     * commmand is not 0, this method will return false.
     * When an error occurs, the argument messages will filled with error messages for each occurred error.
     *
     * @param messages a List of Strings, which will be filled with (error) messages, if an occurred
     * @return true if the execution has no errors to false else
     * @throws XciException if the run on the container has already failed.
     */
    public abstract boolean run(List<String> messages) throws XciException;

    /**
     * This method executes a runtime process to run a task by a ContainerTask
     *
     * @param command a List of Strings as command for Process building
     * @param environment variant of filling environment as Map
     * @return the Return code from the process
     * @throws XciException if the run on the container has failed.
     */
    protected int runProcess(List<String> command, Map<String, String> environment) throws XciException {
        try {
            ProcessBuilder pb = new ProcessBuilder(command);
            // Commands run with workDirectory as current directory, so relative file names in the
            // command resolve against the task's files.
            pb.directory(new File(this.workDirectory));
            // Error output is merged into standard output, so one stream carries all output of the
            // process.
            pb.redirectErrorStream(true);
            Map<String, String> environment_process = pb.environment();
            // Entries from the given map replace inherited variables of the same name. An empty
            // map keeps the inherited environment unchanged.
            environment_process.putAll(environment);
            LOG.info("running {} [{}]", this.taskType.value(), String.join(" ", command));
            if (LOG.isDebugEnabled() && !environment.isEmpty()) {
                LOG.debug("{} additional environment:\n\t{}", this.taskType.value(), environment.entrySet().stream().map(entry -> entry.getKey() + "=" + entry.getValue()).collect(Collectors.joining("\n\t")));
            }
            Process proc = pb.start();
            // Both streams are drained on their own reader threads, so a process that writes a lot
            // does not stall on a full pipe while we wait for it.
            ProcessOutputReader procStdOut = new ProcessOutputReader(proc.getInputStream());
            ProcessOutputReader procStdErr = new ProcessOutputReader(proc.getErrorStream());
            procStdOut.start();
            procStdErr.start();
            int procRc = 0;
            // A timeout of 0 means waiting without limit. Any other value is in seconds.
            if (this.timeout == 0) {
                procRc = proc.waitFor();
            } else if (proc.waitFor(this.timeout, TimeUnit.SECONDS)) {
                procRc = proc.exitValue();
            } else {
                // A process that is still running when the timeout ends is reported with return
                // code -1, whatever it does later.
                procRc = -1;
                // The running process is only destroyed when isTaskkillEnabled is set. Otherwise
                // it is left running after the method returns.
                if (this.isTaskkillEnabled && proc.isAlive()) {
                    try {
                        // A failure to stop the process is logged and not thrown, so the caller
                        // still gets -1.
                        proc.destroyForcibly();
                    } catch (Throwable throwable) {
                        LOG.atError().withThrowable(throwable).log("failed to stop {} process: {}", this.taskType.value(),
                                throwable.getMessage());
                    }
                }
            }
            LOG.info("{} finished with rc [{}]", this.taskType.value(), procRc);
            // The collected output is only fetched and logged at debug level.
            if (LOG.isDebugEnabled()) {
                String procStdOutMessage = procStdOut.getMessage();
                String procStdErrMessage = procStdErr.getMessage();
                LOG.debug("procStdOutMessage: {}", procStdOutMessage);
                LOG.debug("procStdErrMessage: {}", procStdErrMessage);
            }
            return procRc;
        } catch (Throwable throwable) {
            // Every failure, including interruption while waiting, leaves this method as an
            // XciException carrying the task type.
            throw new XciException("Converter Task " + taskType.value() + " failed: " + throwable.getMessage(), throwable);
        }
    }

    /**
     * Getter method for the filenames and extensions this task needs
     *
     * @return all filenames and extensions, this task needs
     */
    public abstract TaskRequiredFiles getRequiredFiles();

    public abstract Set<Path> getResultFiles()  throws XciException;

    public ConverterServerTaskType getTaskType() {
        return taskType;
    }

    /**
     * Set the timeout for Statements of a task
     *
     * @param timeout the timeout in seconds
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Marks that the directory of the ContainerTask is the same for the running system and the Provider
     *
     * @param sharedPersistentDir If true the System does not need to copy the input files from provider to system
     */
    public void setSharedPersistentDir(boolean sharedPersistentDir) {
        this.sharedPersistentDir = sharedPersistentDir;
    }

    public boolean isSharedPersistentDir() {
        return this.sharedPersistentDir;
    }

    /**
     * Marks that the directory of the ContainerTask should be deleted after run.
     *
     * @param cleanupWorkdir If true the workdir is deleted recursively
     */
    public void setCleanupWorkdir(boolean cleanupWorkdir) {
        this.cleanupWorkdir = cleanupWorkdir;
    }

    public boolean isCleanupWorkdir() {
        return this.cleanupWorkdir;
    }

    public String getWorkDirectory() {
        return workDirectory;
    }



    public void setTdsUrl(String tdsUrl) {
        this.tdsUrl = tdsUrl;
    }

    /**
     * Parameters are joined as "name = value; " pairs for toString and log output.
     */
    protected String getTaskParametersAsString() {
        StringBuilder returnBuilder = new StringBuilder();
        returnBuilder.append("workDirectory = ").append(this.workDirectory).append("; ");
        returnBuilder.append("sharedPersistentDir = ").append(this.sharedPersistentDir).append("; ");
        returnBuilder.append("cleanupWorkdir = ").append(this.cleanupWorkdir).append("; ");
        returnBuilder.append("timeout = ").append(this.timeout).append("; ");
        returnBuilder.append("isTaskkillEnabled = ").append(this.isTaskkillEnabled).append("; ");
        returnBuilder.append("taskkillCommand = ").append(this.taskkillCommand).append("; ");
        returnBuilder.append("tdsUrl = ").append(this.tdsUrl);
        return returnBuilder.toString();
    }

    @Override
    public String toString() {
        StringBuilder returnBuilder = new StringBuilder();
        returnBuilder.append("ConverterServerTask(").append(this.getTaskParametersAsString()).append(")");
        return returnBuilder.toString();
    }


    /**
     * Filled and read by subclasses. It starts empty for each instance.
     */
    protected final Set<Path> resultFiles = new HashSet<>();

}
