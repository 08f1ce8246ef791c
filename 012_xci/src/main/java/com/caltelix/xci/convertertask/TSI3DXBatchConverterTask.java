/*
 * Launches an external batch process whose command line is built from the task's settings, waits
 * for it to end with an optional timeout, and turns its exit code into either a normal return of 0
 * or an XciException with a code-specific message. buildTSI3DXBatchCommandArgs assembles the
 * launcher part, the credentials, the job name, the server URL, the environment and the batch work
 * directory. Subclasses add their own arguments through buildTSI3DXBatchSpecificCommandArgs. Batch
 * output is expected in workDirectory/batchWorkdirName/jobName; copyBatchResultsToWorkdir moves it
 * up into workDirectory after a run. The task's fields survive serialisation through toJSON and
 * the JSONObject constructor, nested under the "tsi3dxBatch" key.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.ProcessOutputReader;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public abstract class TSI3DXBatchConverterTask extends ConverterServerTask {

    private static final Logger LOG = LogManager.getLogger(TSI3DXBatchConverterTask.class);
    /**
     * Name of the PID file that runProcess looks for in workDirectory after a timeout. Only the
     * first line of that file is read, and it is used as the PID for the configured taskkill
     * command.
     */
    private static final String TSI3DX_BATCH_PID_FILENAME = "TSI3DXBatch.pid";
    
    /**
     * Name of a subdirectory of workDirectory. It is passed to the batch as -WorkDir, created by
     * createBatchWorkdir, and combined with jobName to locate the results.
     */
    private final String batchWorkdirName;
    /**
     * The launcher settings and the credentials below are not final: the first constructor leaves
     * them null, and they are filled in through the setters before the command line is built.
     */
    private String catStartPath;
    private String catStartEnv;
    private String catStartDirEnv;
    private final String serverUrl;
    /**
     * Command building needs either a non-empty loginTicket, or all three of username, password
     * and securityContext non-empty.
     */
    private String loginTicket;
    private String username;
    private String password;
    private String securityContext;
    private final String environment;
    /**
     * Passed as -JobName and also used as the name of the result subfolder inside the batch work
     * directory.
     */
    protected final String jobName;

    /**
     * Sets only the identity, paths and timeout settings; catStartPath, catStartEnv,
     * catStartDirEnv and the credentials must be set through the setters afterwards.
     */
    protected TSI3DXBatchConverterTask(final ConverterServerTaskType taskType,
                                       final String jobName,
                                       final String batchWorkdirName,
                                       final String workDirectory,
                                       final String serverUrl,
                                       final String environment,
                                       final long timeout,
                                       final boolean isTaskkillEnabled,
                                       final String taskkillCommand) {
        super(taskType, workDirectory, timeout, isTaskkillEnabled, taskkillCommand);
        this.jobName = jobName;
        this.batchWorkdirName = batchWorkdirName;
        this.serverUrl = serverUrl;
        this.environment = environment;
    }

    /**
     * Reverses toJSON and expects the "tsi3dxBatch" sub-object. Required keys throw if they are
     * absent. The credential keys fall back to null, so a task may hold either a login ticket or
     * user credentials; catStartDirEnv falls back to null as well.
     */
    protected TSI3DXBatchConverterTask(JSONObject jsonObject) {
        super(jsonObject);
        JSONObject subObject = jsonObject.getJSONObject("tsi3dxBatch");
        this.jobName = subObject.getString("jobName");
        this.batchWorkdirName = subObject.getString("batchWorkdirName");
        this.catStartPath = subObject.getString("catStartPath");
        this.catStartEnv = subObject.getString("catStartEnv");
        this.catStartDirEnv = subObject.optString("catStartDirEnv", null);
        this.serverUrl = subObject.getString("serverUrl");
        this.loginTicket = subObject.optString("loginTicket", null);
        this.username = subObject.optString("username", null);
        this.password = subObject.optString("password", null);
        this.securityContext = subObject.optString("securityContext", null);
        this.environment = subObject.getString("environment");
    }

    @Override
    public JSONObject toJSON() {
        // With org.json, put with a null value leaves the key out, so unset optional fields are
        // omitted and the JSON constructor's optString reads them back as null. catStartPath and
        // catStartEnv must be set at this point, because the JSON constructor reads them with
        // getString.
        JSONObject object = new JSONObject();
        object.put("jobName", jobName);
        object.put("batchWorkdirName", batchWorkdirName);
        object.put("catStartPath", catStartPath);
        object.put("catStartEnv", catStartEnv);
        object.put("catStartDirEnv", catStartDirEnv);
        object.put("serverUrl", serverUrl);
        object.put("loginTicket", loginTicket);
        object.put("username", username);
        object.put("password", password);
        object.put("securityContext", securityContext);
        object.put("environment", environment);

        // Nests this class's values under "tsi3dxBatch" in the superclass's JSON, which is exactly
        // where the JSON constructor looks for them.
        final JSONObject jsonObject = super.toJSON();
        jsonObject.put("tsi3dxBatch", object);
        return jsonObject;
    }

    @Override
    protected int runProcess(final List<String> processStrings, Map<String, String> envToUse) throws XciException
    {
        final String methodName = "TSI3DXBatchConverterTask.runProcess";
        Tasklogger.startFunction(methodName);
        int processStatus = 0;

        try {
            final ProcessBuilder processBuilder = new ProcessBuilder(processStrings);

            // merge stderr with stdout
            processBuilder.redirectErrorStream(true);
            // Entries from envToUse are added on top of the inherited environment and replace any
            // inherited variable of the same name.
            processBuilder.environment().putAll(envToUse);

            // The logged command line masks the secret that is actually on it: the login ticket
            // when one is set, otherwise the password. Both are replaced with XXX.
            if (!StringUtil.isNullOrEmpty(loginTicket)) {
                LOG.info("running {} [{}]", taskType.value(), String.join(" ", processStrings).replace(loginTicket, "XXX"));
            }
            else {
                LOG.info("running {} [{}]", taskType.value(), String.join(" ", processStrings).replace(password, "XXX"));
            }

            // The additional environment is listed only when debug logging is on, as one KEY=VALUE
            // pair per indented line.
            if (LOG.isDebugEnabled() && !envToUse.isEmpty())
            {
                LOG.debug("{} additional environment:\n\t{}",
                    taskType.value(),
                    envToUse.entrySet().stream()
                        .map(e -> e.getKey() + "=" + e.getValue())
                        .collect(Collectors.joining("\n\t")));
            }

            // -1 is reserved as the timeout marker. An exit value of -1 from the process itself
            // ends up in the same timeout branch of the switch below.
            int procReturnStatus = 0;

            try
            {
                // runs the process
                final Process process = processBuilder.start();

                // Both streams are drained on their own threads so that the child cannot stall on
                // a full pipe. Because stderr is merged into stdout, the second reader receives an
                // empty stream and all output arrives in the first.
                final ProcessOutputReader procStdOutReader =
                    new ProcessOutputReader(process.getInputStream(), "\n");
                final ProcessOutputReader procStdErrReader =
                    new ProcessOutputReader(process.getErrorStream(), "\n");

                // start threads for stdout and std err stream processing
                procStdOutReader.start();
                procStdErrReader.start();

                // A timeout of 0 means waiting without limit; any other value is a number of
                // seconds.
                if (timeout == 0) {
                    procReturnStatus = process.waitFor();
                } else {
                    if (process.waitFor(timeout, TimeUnit.SECONDS)) {
                        procReturnStatus = process.exitValue();
                    } else {
                        // The status is marked as timed out whether or not the process is then
                        // stopped, so the switch always throws for this run.
                        procReturnStatus = -1;
                        // If taskkill is disabled, the process is left running. Otherwise the PID
                        // file is preferred; only when it is missing is the started process
                        // destroyed directly.
                        if (isTaskkillEnabled && process.isAlive()) {
                            File taskkillPidFile = new File(workDirectory, TSI3DX_BATCH_PID_FILENAME);
                            if(taskkillPidFile.exists()) {
                                try(BufferedReader reader = new BufferedReader(new FileReader(taskkillPidFile))) {
                                    String pid = reader.readLine();
                                    // An empty first line, or an empty file, skips the kill
                                    // without falling back to destroyForcibly.
                                    if(!StringUtil.isNullOrEmpty(pid)) {
                                        doTaskkill(pid);
                                    }
                                }
                            }
                            else {
                                try {
                                    // if we can not find the pidfile, then we try to destroy the process with Java
                                    process.destroyForcibly();
                                }
                                catch (Throwable e) {
                                    // A failure to destroy the process is only logged, so the
                                    // timeout exception below is still raised.
                                    LOG.atError().withThrowable(e).log("failed to stop TSI3DXBatch process: {}", e.getMessage());
                                }
                            }
                        }
                    }
                }

                LOG.info("{} finished with rc [{}]", taskType.value(), procReturnStatus);

                final String procStdOutMessage = procStdOutReader.getMessage();
                final String procStdErrMessage = procStdErrReader.getMessage();

                // The collected output is logged at error level for any non-zero status, including
                // a timeout, and at debug level on success.
                if (procReturnStatus != 0) {
                    LOG.error("procStdOutMessage: {}", procStdOutMessage);
                    LOG.error("procStdErrMessage: {}", procStdErrMessage);
                } else {
                    LOG.debug("procStdOutMessage: {}", procStdOutMessage);
                    LOG.debug("procStdErrMessage: {}", procStdErrMessage);
                }
            }
            catch (Exception e) {
                // Failures while starting, waiting or reading the PID file are wrapped in
                // XciException, so the exit-code switch is never reached in that case.
                LOG.atError().withThrowable(e).log(e.getMessage());
                throw new XciException(e.getMessage(), e);
            }

            // Only 0 returns normally. Each listed code throws with its own message. Unlisted
            // codes fall to the default branch: for example, 250 is reported as an
            // XPDMImportExportBatch error, while 19 or -2 get the generic TSI3DXBATCH message.
            // Listed codes such as 921 match their own case before the default branch can apply.
            switch (procReturnStatus) {
                case -1:
                    // in this case we need to throw an exception to mark that the task failed in this case
                    LOG.error("TSI3DXBATCH exits from timeout [{}]", timeout);
                    throw new XciException(
                            "TSI3DXBATCH exits from timeout [" + timeout + "]");
                case 0:
                    LOG.debug("TSI3DXBATCH finished with success.");
                    // This is the only assignment of processStatus, so a normal return always
                    // yields 0.
                    processStatus = procReturnStatus;
                    break;
                case 1:
                    LOG.error("invalid arguments / TSI3DXBATCH_* Variables");
                    throw new XciException("invalid arguments / TSI3DXBATCH_* Variables");
                case 2:
                    LOG.error(
                            "problems with <WorkDir>, cannot create <WorkDir> (if needed), cannot change to <WorkDir>, cannot create logfile in <WorkDir>");
                    throw new XciException(
                            "problems with <WorkDir>, cannot create <WorkDir> (if needed), cannot change to <WorkDir>, cannot create logfile in <WorkDir>");
                case 3:
                    LOG.error("Cannot open PLM session (login) / Cannot load environment");
                    throw new XciException(
                            "Cannot open PLM session (login) / Cannot load environment");
                case 4:
                    LOG.error(
                            "Query failed, see log file: 'No object found for applied criteria'");
                    throw new XciException(
                            "Query failed, see log file: 'No object found for applied criteria'");
                case 5:
                    LOG.error("Problems to create XPGClientBatch input file <Jobname>.xml");
                    throw new XciException(
                            "Problems to create XPGClientBatch input file <Jobname>.xml");
                case 6:
                    LOG.error("Failure in DWC see DownwardCompatibility_GlobalReport.htm");
                    throw new XciException(
                            "Failure in DWC see DownwardCompatibility_GlobalReport.htm");
                case 7:
                    LOG.error("Failed to close PLM Session");
                    throw new XciException("Failed to close PLM Session");
                case 8:
                    LOG.error("Read InputFile Failed");
                    throw new XciException("Read InputFile Failed");
                case 9:
                    LOG.error("Cannot get objects from InputFile");
                    throw new XciException("Cannot get objects from InputFile");
                case 10:
                    LOG.error("Export Effectivities failed: Check InputFile");
                    throw new XciException(
                            "Export Effectivities failed: Check InputFile");
                case 11:
                    LOG.error("Failed to get Effectivities");
                    throw new XciException("Failed to get Effectivities");
                case 12:
                    LOG.error("Failed to export JT");
                    throw new XciException("Failed to export JT");
                case 13:
                    LOG.error("Failed to export XCAD");
                    throw new XciException("Failed to export XCAD");
                case 14:
                    LOG.error("Failed to export print");
                    throw new XciException("Failed to export print");
                case 15:
                    LOG.error("Failed to export 3DXML");
                    throw new XciException("Failed to export 3DXML");
                case 16:
                    LOG.error("Failed to export Mapping Information");
                    throw new XciException(
                            "Failed to export Mapping Information");
                case 17:
                    LOG.error("Failed to handle filter");
                    throw new XciException("Failed to handle filter");
                case 18:
                    LOG.error("Failed to change location");
                    throw new XciException("Failed to change location");
                case 20:
                    LOG.error(
                            "Some JTs could not be exported (only with option -JT_ContinueOnError)");
                    throw new XciException(
                            "Some JTs could not be exported (only with option -JT_ContinueOnError)");
                case 21:
                    LOG.error("Failed to allocate Licence (see logfile)");
                    throw new XciException(
                            "Failed to allocate Licence (see logfile)");
                case 23:
                    LOG.error(
                            "Failed to fetch effectivites during export filter.)");
                    throw new XciException(
                            "Failed to fetch effectivites during export filter");
                case 24:
                    LOG.error(
                            "Failed to run PLMCobotIntegrationBatch.");
                    throw new XciException(
                            "Failed to run PLMCobotIntegrationBatch.");
                case 25:
                    LOG.error("Failed to revise objects.");
                    throw new XciException(
                            "Failed to revise objects.");
                case 26:
                    LOG.error("Failed to execute XPDMImportExportBatch.");
                    throw new XciException(
                            "Failed to execute XPDMImportExportBatch.");
                case 27:
                    LOG.error("TSI3DXBATCH failed with unexpected general error (needs debug).");
                    throw new XciException(
                            "TSI3DXBATCH failed with unexpected general error (needs debug).");
                case 920:
                    LOG.error(
                            "TCIXpgPostProcess failed to get mapping service 3DExperience (internal error).");
                    throw new XciException(
                            "TCIXpgPostProcess failed to get mapping service 3DExperience (internal error).");
                case 921:
                    LOG.error(
                            "TCIXpgPostProcess failed to get mapped objects from 3DExperience (internal error).");
                    throw new XciException(
                            "TCIXpgPostProcess failed to get mapped objects from 3DExperience (internal error).");
                case 924:
                    LOG.error("TCIXpgPostProcess failed to set version attributes.");
                    throw new XciException(
                            "TCIXpgPostProcess failed to set version attributes.");
                case 925:
                    LOG.error(
                            "TCIXpgPostProcess cannot connect to XCI Server. Make sure XCI server is running and "
                                    + "TCIXpgPostProcess is connecting to the correct server url.");
                    throw new XciException(
                            "TCIXpgPostProcess cannot connect to XCI Server. Make sure XCI server is running and "
                                    + "TCIXpgPostProcess is connecting to the correct server url.");
                case 926:
                    LOG.error(
                            "TCIXpgPostProcess failed to set reponse at XCI Server.");
                    throw new XciException(
                            "TCIXpgPostProcess failed to set reponse at XCI Server.");
                case 928:
                    LOG.error(
                            "TCIXpgPostProcess failed to check created objects.");
                    throw new XciException(
                            "TCIXpgPostProcess failed to check created objects.");
                case 929:
                    LOG.error(
                            "TCIXpgPostProcess failed to check created objects partional.");
                    throw new XciException(
                            "TCIXpgPostProcess failed to check created objects partional.");
                case 930:
                    LOG.error(
                            "TCIXpgPostProcess failed to set additional instance data (internal error).");
                    throw new XciException(
                            "TCIXpgPostProcess to set additional instance data (internal error).");
                case 931:
                    LOG.error(
                            "TCIXpgPostProcess failed to handle effectivities (internal error).");
                    throw new XciException(
                            "TCIXpgPostProcess failed to handle effectivities (internal error).");
                case 932:
                    LOG.error(
                            "TCIXpgPostProcess Post Process for Export failed (internal error).");
                    throw new XciException(
                            "TCIXpgPostProcess Post Process for Export failed (internal error).");
                case 935:
                    LOG.error(
                            "TCIXpgPostProcess failed to set maturity of app child.");
                    throw new XciException(
                            "TCIXpgPostProcess failed to set maturity of app child.");
                case 936:
                    LOG.error(
                            "TCIXpgPostProcess failed to set maturity of rep.");
                    throw new XciException(
                            "TCIXpgPostProcess failed to set maturity of rep.");
                case 937:
                    LOG.error(
                            "TCIXpgPostProcess failed to create filter.");
                    throw new XciException(
                            "TCIXpgPostProcess failed to create filter.");
                case 938:
                    LOG.error(
                            "TCIXpgPostProcess failed to check material.");
                    throw new XciException(
                            "TCIXpgPostProcess failed to check material.");
                case 939:
                    LOG.error(
                            "TCIXpgPostProcess failed to launch Cobot Integration.");
                    throw new XciException(
                            "TCIXpgPostProcess failed to launch Cobot Integration.");
                case 999:
                    LOG.error(
                            "TCIXpgPostProcess failed with multiple errors.");
                    throw new XciException(
                            "TCIXpgPostProcess failed with multiple errors.");

                default:
                    // codes from 200 on are reported as XPDMImportExportBatch errors
                    if (procReturnStatus >= 200) {
                        LOG.error("XPDMImportExportBatch failed with error code: {}", procReturnStatus);
                        throw new XciException(
                                "XPDMImportExportBatch failed with error code: " + procReturnStatus);
                    }
                    LOG.error("TSI3DXBATCH failed with error code: {}", procReturnStatus);
                    throw new XciException("TSI3DXBATCH failed with error code: " + procReturnStatus);
            }
        } finally {
            // Runs on every path, including every throwing case, so each startFunction is paired
            // with an endFunction.
            Tasklogger.endFunction(methodName);
        }
        return processStatus;
    }

    /**
     * Produces catStartPath, "-env", catStartEnv, optionally "-direnv" with a quoted directory,
     * then "-run" followed by one quoted string. For example, with ticket T the last element
     * starts as "TSI3DXBatch -LoginTicket \"T\" -JobName effe_exp -ServerUrl S -Environment \"E\"
     * -WorkDir \"/abs/w/effe_exp_w\", and the subclass part and a closing quote follow it.
     */
    protected List<String> buildTSI3DXBatchCommandArgs() throws XciException {
        final List<String> commandArgs = new ArrayList<>();
        commandArgs.add(catStartPath);
        commandArgs.add("-env");
        commandArgs.add(catStartEnv);
        // Both checks run before anything is started. For example, catStartDirEnv /envs with
        // catStartEnv ENV1 requires the directory /envs and the file /envs/ENV1.txt to exist.
        if (!StringUtil.isNullOrEmpty(catStartDirEnv)) {
            File direnvDir = new File(catStartDirEnv);
            if (!direnvDir.exists()) {
                throw new XciException("Specified direnv directory does not exist: " + catStartDirEnv);
            }
            File file = new File(catStartDirEnv, catStartEnv + ".txt");
            if (!file.exists()) {
                throw new XciException("Specified environment " + catStartEnv + " could not be found in environment directory: " + catStartDirEnv);
            }
            commandArgs.add("-direnv");
            commandArgs.add("\"" + catStartDirEnv + "\"");
        }
        commandArgs.add("-run");

        final StringBuilder __argsStr = new StringBuilder();
        // Everything after -run is gathered into a single quoted list element, so inner values are
        // wrapped in backslash-escaped quotes rather than plain ones.
        __argsStr.append("\"").append("TSI3DXBatch");

        // A login ticket takes precedence over user credentials. The three user values are used
        // only if all are non-empty, and otherwise the method throws before a command is returned.
        if (!StringUtil.isNullOrEmpty(loginTicket)) {
            __argsStr.append(" ").append("-LoginTicket").append(" ")
                    .append("\\\"").append(loginTicket).append("\\\"");
        } else if (!StringUtil.isNullOrEmpty(username) && !StringUtil.isNullOrEmpty(password) && !StringUtil.isNullOrEmpty(securityContext)) {
            __argsStr.append(" ").append("-User").append(" ")
                    .append("\\\"").append(username).append("\\\"");
            __argsStr.append(" ").append("-Passwd").append(" ")
                    .append("\\\"").append(password).append("\\\"");
            __argsStr.append(" ").append("-SecurityCtx").append(" ")
                    .append("\\\"").append(securityContext).append("\\\"");
        } else {
            throw new XciException("User information not available for TSI3DXBatch Converter Task " + this.taskType + " (LoginTicket or Username with Password!");
        }

        // jobName and serverUrl are appended without quotes, unlike the environment and the work
        // directory.
        __argsStr.append(" ").append("-JobName").append(" ").append(jobName);
        __argsStr.append(" ").append("-ServerUrl").append(" ").append(serverUrl);
        __argsStr.append(" ").append("-Environment").append(" ").append("\\\"").append(environment).append("\\\"");
        // The absolute form of workDirectory/batchWorkdirName, the same directory that
        // createBatchWorkdir creates.
        __argsStr.append(" ").append("-WorkDir").append(" ")
                .append("\\\"").append(Paths.get(workDirectory, batchWorkdirName).toAbsolutePath()).append("\\\"");

        // The subclass text is inserted directly after the -WorkDir value with no separator, and
        // it ends up inside the outer quotes.
        __argsStr.append(buildTSI3DXBatchSpecificCommandArgs());

        __argsStr.append("\"");
        commandArgs.add(__argsStr.toString());

        return commandArgs;
    }

    /**
     * Returns text that is inserted into the quoted -run argument right after -WorkDir. It needs
     * its own leading space and the same backslash-escaped quoting for values.
     */
    protected abstract String buildTSI3DXBatchSpecificCommandArgs();

    /**
     * Writes the given text as UTF-8 to workDirectory/pdm-cust-config.xml, replacing any existing
     * file, and returns that file. Any I/O failure becomes an XciException.
     */
    protected File writePdmCustConfigFile(String pdmCustConfig) throws XciException
    {
        final String fileName = "pdm-cust-config.xml";
        final File file = new File(workDirectory, fileName);

        try
        {
            // create pdm-cust-config.xml file in workdir
            try (FileOutputStream fileOutputStream = new FileOutputStream(file);
                 Writer writer = new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8))
            {
                writer.write(pdmCustConfig);
                writer.flush();
            }
            return file;
        }
        catch (Exception e)
        {
            throw new XciException("Failed to write the " + fileName + " file: " + e.getMessage(), e);
        }
    }

    /**
     * Creates workDirectory/batchWorkdirName, including missing parents, only if it does not exist
     * yet. A failed mkdirs throws.
     */
    protected File createBatchWorkdir() throws XciException {
        final File workdirFile = new File(workDirectory, batchWorkdirName);
        if (!workdirFile.exists()) {
            if (!workdirFile.mkdirs()) {
                throw new XciException("Could not create batch workdir: " + workdirFile.getAbsolutePath());
            }
        }
        return workdirFile;
    }

    /** 
     * moves all files from the batch job result directory into the workDir 
     */
    protected void copyBatchResultsToWorkdir() throws XciException {
        // The result directory is the -WorkDir path plus the -JobName folder. If it is missing or
        // not a directory, the method throws before anything is moved.
        final File batchResultDir = Paths.get(workDirectory, batchWorkdirName, jobName).toFile();
        if (!batchResultDir.exists() || !batchResultDir.isDirectory()) {
            throw new XciException("Cannot read batch result directory " + batchResultDir.getAbsolutePath());
        }
        // listFiles returns null on an I/O error, in which case nothing is moved and no error is
        // raised. Subdirectories are moved along with files.
        File[] results = batchResultDir.listFiles();
        if(results != null) {
            for(File result : results) {
                File toFile = new File(workDirectory, result.getName());
                // Only an existing plain file of the same name is deleted first; a directory of
                // that name is left in place, and the rename then reports any failure.
                if(toFile.exists() && toFile.isFile()) {
                    try {
                        FileUtil.remove(toFile);
                    } catch (IOException e) {
                        throw new XciException("Failed to delete: " + result.getAbsolutePath() + " : " + e.getMessage(), e);
                    }                    
                }
                // A failed move is only logged, and the loop continues with the remaining entries.
                if(!result.renameTo(toFile)) {
                    LOG.error("Failed to rename: {} to {}", result.getAbsolutePath(), toFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Substitutes every ___PID___ in taskkillCommand with the PID; for example, "stop ___PID___"
     * with PID 4711 becomes "stop 4711". The command is started without waiting for it, and any
     * error is logged instead of thrown.
     */
    private void doTaskkill(String pid) {
        try {
            if(!StringUtil.isNullOrEmpty(taskkillCommand) && !StringUtil.isNullOrEmpty(pid)) {
                String taskkillFinalCmd = this.taskkillCommand.replaceAll("___PID___", pid);
                LOG.debug("running taskkill command [{}]", taskkillFinalCmd);
                Runtime.getRuntime().exec(taskkillFinalCmd);
            }
        }
        catch (Throwable e) {
            LOG.atError().withThrowable(e).log("failed to stop process with pid [{}]: {}", pid, e.getMessage());
        }
    }

    /**
     * Credential setters; they must be called before buildTSI3DXBatchCommandArgs, which reads
     * these values.
     */
    public void setLoginTicket(String loginTicket) {
        this.loginTicket = loginTicket;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSecurityContext(String securityContext) {
        this.securityContext = securityContext;
    }

    public void setCatStartDirEnv(String catStartDirEnv) {
        this.catStartDirEnv = catStartDirEnv;
    }

    public void setCatStartEnv(String catStartEnv) {
        this.catStartEnv = catStartEnv;
    }

    public void setCatStartPath(String catStartPath) {
        this.catStartPath = catStartPath;
    }

    @Override
    protected String getTaskParametersAsString() {
        return "catStartPath=" + catStartPath
                + "; catStartDirEnv=" + catStartDirEnv
                + "; catStartEnv=" + catStartEnv
                + "; batchWorkdirName=" + batchWorkdirName
                + "; jobName=" + jobName
                + "; serverUrl=" + serverUrl
                + "; environment=" + environment
                + "; " + super.getTaskParametersAsString();
    }

    @Override
    public String toString() {
        return "TSI3DXBatchConverterTask(" + getTaskParametersAsString() + ")";
    }

}
