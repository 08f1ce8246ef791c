/*
 * Base for converter tasks that launch the TSI3DXBatch tool through a cat start executable and
 * turn its exit code into success or an XciException. Settings come either from constructor
 * arguments plus setters or from a nested "tsi3dxBatch" JSON object, and toJSON writes the same
 * keys back so a task survives a round trip. createBatchWorkdir creates
 * workDirectory/batchWorkdirName, which buildTSI3DXBatchCommandArgs passes as -WorkDir. runProcess
 * executes that argument list. copyBatchResultsToWorkdir then moves the contents of
 * workDirectory/batchWorkdirName/jobName up into workDirectory. Login uses either a ticket or a
 * username, password and security context, and the ticket wins when both are set.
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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Subclasses supply only the tool-specific option string through
 * buildTSI3DXBatchSpecificCommandArgs; launching, credentials, exit-code mapping and result
 * collection live here.
 */
public abstract class TSI3DXBatchConverterTask extends ConverterServerTask {

    private static final Logger LOG = LogManager.getLogger(TSI3DXBatchConverterTask.class);

    /* static helper variables */
    private static final String TSI3DX_BATCH_PID_FILENAME = "TSI3DXBatch.pid";

    /**
     * Name of the subdirectory of workDirectory handed to the tool as -WorkDir; the tool's results
     * are read from its jobName subdirectory.
     */
    private final String batchWorkdirName;

    /* parameters for starting TSI3DXBatch via cat start */
    private String catStartPath;
    /**
     * Environment name passed after -env; when catStartDirEnv is set, a file named
     * <catStartEnv>.txt must exist in that directory.
     */
    private String catStartEnv;
    /**
     * Optional; when null or empty, the -direnv option is left out and no directory checks are
     * made.
     */
    private String catStartDirEnv;

    /* mandatory start parameters for all jobs! */
    private final String serverUrl;

    /* Login and execution context */
    private String loginTicket;
    /**
     * username, password and securityContext are used only when loginTicket is empty, and then all
     * three must be non-empty.
     */
    private String username;
    private String password;
    private String securityContext;

    /**
     * Passed to the tool as -Environment; separate from catStartEnv, which selects the cat start
     * environment.
     */
    private final String environment;
    /**
     * Passed unquoted as -JobName and also names the result subdirectory read by
     * copyBatchResultsToWorkdir().
     */
    protected final String jobName;


    /**
     * Leaves the cat start settings and all credentials null; they must be set through the setters
     * before buildTSI3DXBatchCommandArgs() is called.
     */
    protected TSI3DXBatchConverterTask(ConverterServerTaskType taskType, String jobName, String batchWorkdir,
                                       String workDirectory, String serverUrl, String environment, long timeout, boolean isTaskkillEnabled,
                                       String taskkillCommand) {
        super(taskType, workDirectory, timeout, isTaskkillEnabled, taskkillCommand);

        this.jobName = jobName;
        this.batchWorkdirName = batchWorkdir;
        this.serverUrl = serverUrl;
        this.environment = environment;
    }

    /**
     * getString throws a JSONException when a required key is missing, while optString with a null
     * default yields null for absent optional keys, matching what toJSON leaves out.
     */
    protected TSI3DXBatchConverterTask(JSONObject objIn) {
        super(objIn);

        JSONObject obj = objIn.getJSONObject("tsi3dxBatch");
        jobName = obj.getString("jobName");
        batchWorkdirName = obj.getString("batchWorkdirName");

        catStartPath = obj.getString("catStartPath");
        catStartEnv = obj.getString("catStartEnv");
        catStartDirEnv = obj.optString("catStartDirEnv", null);

        serverUrl = obj.getString("serverUrl");

        loginTicket = obj.optString("loginTicket", null);
        username = obj.optString("username", null);
        password = obj.optString("password", null);
        securityContext = obj.optString("securityContext", null);

        environment = obj.getString("environment");
    }

    @Override
    public JSONObject toJSON() {
        // org.json drops a key whose value is null on put, so unset optional fields are simply
        // absent and read back as null.
        JSONObject obj = new JSONObject();
        obj.put("jobName", jobName);
        obj.put("batchWorkdirName", batchWorkdirName);
        obj.put("catStartPath", catStartPath);
        obj.put("catStartEnv", catStartEnv);
        obj.put("catStartDirEnv", catStartDirEnv);
        obj.put("serverUrl", serverUrl);
        obj.put("loginTicket", loginTicket);
        obj.put("username", username);
        obj.put("password", password);
        obj.put("securityContext", securityContext);
        obj.put("environment", environment);

        // Nests these fields under "tsi3dxBatch" inside the parent's object, the same layout the
        // JSON constructor reads.
        JSONObject superObj = super.toJSON();
        superObj.put("tsi3dxBatch", obj);
        return superObj;
    }

    /**
     * Starts the command, waits with an optional timeout, logs the output and maps the exit code.
     * Code 0 returns, and every other value ends in an XciException, so a normal return value is
     * always 0.
     */
    @Override
    protected int runProcess(List<String> commandArgs, Map<String, String> execEnv) throws XciException {
        String functionName = "TSI3DXBatchConverterTask.runProcess";
        Tasklogger.startFunction(functionName);
        int rc = 0;
        try {
            ProcessBuilder processBuilder = new ProcessBuilder(commandArgs);
            // With the error stream merged into standard output, the error-stream reader below
            // reads nothing, and all tool output arrives through procStdOutReader.
            processBuilder.redirectErrorStream(true);
            Map<String, String> environment = processBuilder.environment();
            // Entries in execEnv override inherited variables of the same name.
            environment.putAll(execEnv);

            // mask the credentials literally, they may contain regex characters
            if (!StringUtil.isNullOrEmpty(loginTicket)) {
                // String.replace matches text, not a pattern, and the choice between ticket and
                // password follows the same rule that buildTSI3DXBatchCommandArgs uses to pick
                // which credential goes on the command line.
                LOG.info("running {} [{}]", taskType.value(), String.join(" ", commandArgs).replace(loginTicket, "XXX"));
            } else {
                LOG.info("running {} [{}]", taskType.value(), String.join(" ", commandArgs).replace(password, "XXX"));
            }

            // Extra environment variables are printed one per line as key=value, and only at debug
            // level.
            if (LOG.isDebugEnabled()) {
                if (!execEnv.isEmpty()) {
                    LOG.debug("{} additional environment:\n\t{}", taskType.value(), execEnv.entrySet().stream()
                            .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("\n\t")));
                }
            }

            try {
                Process proc = processBuilder.start();

                ProcessOutputReader procStdOutReader = new ProcessOutputReader(proc.getInputStream(), "\n");
                ProcessOutputReader procStdErrReader = new ProcessOutputReader(proc.getErrorStream(), "\n");

                // Both readers are started before the wait, and their collected text is read only
                // after the wait ends.
                procStdOutReader.start();
                procStdErrReader.start();

                // A timeout of 0 means wait without limit; any other value is a number of seconds.
                if (timeout == 0) {
                    rc = proc.waitFor();
                } else {
                    if (proc.waitFor(timeout, TimeUnit.SECONDS)) {
                        rc = proc.exitValue();
                    } else {
                        // -1 marks a timeout and is turned into the timeout exception by case -1
                        // below.
                        rc = -1;
                        // With taskkill disabled the process is left running, but -1 is still
                        // reported as a timeout.
                        if (isTaskkillEnabled && proc.isAlive()) {
                            // The PID file in the work directory takes precedence. If it exists
                            // but its first line is empty, nothing is killed, and the launcher is
                            // destroyed directly only when the file is absent.
                            File pidFile = new File(workDirectory, TSI3DX_BATCH_PID_FILENAME);
                            if (pidFile.exists()) {
                                try (BufferedReader rdr = new BufferedReader(new FileReader(pidFile))) {
                                    String pid = rdr.readLine();
                                    if (!StringUtil.isNullOrEmpty(pid)) {
                                        // The PID is substituted into the configured taskkill
                                        // command; see doTaskkill.
                                        doTaskkill(pid);
                                    }
                                }
                            } else {
                                try {
                                    proc.destroyForcibly();
                                } catch (Throwable t) {
                                    LOG.atError().withThrowable(t).log("failed to stop TSI3DXBatch process: {}",
                                            t.getMessage());
                                }
                            }
                        }
                    }
                }
                LOG.info("{} finished with rc [{}]", taskType.value(), rc);

                String procStdOutMessage = procStdOutReader.getMessage();
                String procStdErrMessage = procStdErrReader.getMessage();

                // Output is logged at error level for any non-zero code, including the -1 timeout
                // marker.
                if (rc != 0) {
                    LOG.error("procStdOutMessage: {}", procStdOutMessage);
                    LOG.error("procStdErrMessage: {}", procStdErrMessage);
                } else {
                    LOG.debug("procStdOutMessage: {}", procStdOutMessage);
                    LOG.debug("procStdErrMessage: {}", procStdErrMessage);
                }
            } catch (Exception e) {
                LOG.atError().withThrowable(e).log(e.getMessage());
                throw new XciException(e.getMessage(), e);
            }

            // Maps each known exit code to a fixed message. For example, rc 925 throws the message
            // about failing to connect to the XCI server.
            switch (rc) {
                case 0:
                    LOG.debug("TSI3DXBATCH finished with success.");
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
                    throw new XciException("Cannot open PLM session (login) / Cannot load environment");
                case 4:
                    LOG.error("Query failed, see log file: 'No object found for applied criteria'");
                    throw new XciException("Query failed, see log file: 'No object found for applied criteria'");
                case 5:
                    LOG.error("Problems to create XPGClientBatch input file <Jobname>.xml");
                    throw new XciException("Problems to create XPGClientBatch input file <Jobname>.xml");
                case 6:
                    LOG.error("Failure in DWC see DownwardCompatibility_GlobalReport.htm");
                    throw new XciException("Failure in DWC see DownwardCompatibility_GlobalReport.htm");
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
                    throw new XciException("Export Effectivities failed: Check InputFile");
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
                    throw new XciException("Failed to export Mapping Information");
                case 17:
                    LOG.error("Failed to handle filter");
                    throw new XciException("Failed to handle filter");
                case 18:
                    LOG.error("Failed to change location");
                    throw new XciException("Failed to change location");
                case 20:
                    LOG.error("Some JTs could not be exported (only with option -JT_ContinueOnError)");
                    throw new XciException("Some JTs could not be exported (only with option -JT_ContinueOnError)");
                case 21:
                    LOG.error("Failed to allocate Licence (see logfile)");
                    throw new XciException("Failed to allocate Licence (see logfile)");
                case 23:
                    LOG.error("Failed to fetch effectivites during export filter.)");
                    throw new XciException("Failed to fetch effectivites during export filter");
                case 24:
                    LOG.error("Failed to run PLMCobotIntegrationBatch.");
                    throw new XciException("Failed to run PLMCobotIntegrationBatch.");
                case 25:
                    LOG.error("Failed to revise objects.");
                    throw new XciException("Failed to revise objects.");
                case 26:
                    LOG.error("Failed to execute XPDMImportExportBatch.");
                    throw new XciException("Failed to execute XPDMImportExportBatch.");
                case 27:
                    LOG.error("TSI3DXBATCH failed with unexpected general error (needs debug).");
                    throw new XciException("TSI3DXBATCH failed with unexpected general error (needs debug).");

                // Codes 920 to 999 carry messages attributed to TCIXpgPostProcess.
                case 920:
                    LOG.error("TCIXpgPostProcess failed to get mapping service 3DExperience (internal error).");
                    throw new XciException("TCIXpgPostProcess failed to get mapping service 3DExperience (internal error).");
                case 921:
                    LOG.error("TCIXpgPostProcess failed to get mapped objects from 3DExperience (internal error).");
                    throw new XciException("TCIXpgPostProcess failed to get mapped objects from 3DExperience (internal error).");
                case 924:
                    LOG.error("TCIXpgPostProcess failed to set version attributes.");
                    throw new XciException("TCIXpgPostProcess failed to set version attributes.");
                case 925:
                    LOG.error("TCIXpgPostProcess cannot connect to XCI Server. Make sure XCI server is running and TCIXpgPostProcess is connecting to the correct server url.");
                    throw new XciException("TCIXpgPostProcess cannot connect to XCI Server. Make sure XCI server is running and TCIXpgPostProcess is connecting to the correct server url.");
                case 926:
                    LOG.error("TCIXpgPostProcess failed to set reponse at XCI Server.");
                    throw new XciException("TCIXpgPostProcess failed to set reponse at XCI Server.");
                case 928:
                    LOG.error("TCIXpgPostProcess failed to check created objects.");
                    throw new XciException("TCIXpgPostProcess failed to check created objects.");
                case 929:
                    LOG.error("TCIXpgPostProcess failed to check created objects partional.");
                    throw new XciException("TCIXpgPostProcess failed to check created objects partional.");
                case 930:
                    LOG.error("TCIXpgPostProcess failed to set additional instance data (internal error).");
                    throw new XciException("TCIXpgPostProcess to set additional instance data (internal error).");
                case 931:
                    LOG.error("TCIXpgPostProcess failed to handle effectivities (internal error).");
                    throw new XciException("TCIXpgPostProcess failed to handle effectivities (internal error).");
                case 932:
                    LOG.error("TCIXpgPostProcess Post Process for Export failed (internal error).");
                    throw new XciException("TCIXpgPostProcess Post Process for Export failed (internal error).");
                case 935:
                    LOG.error("TCIXpgPostProcess failed to set maturity of app child.");
                    throw new XciException("TCIXpgPostProcess failed to set maturity of app child.");
                case 936:
                    LOG.error("TCIXpgPostProcess failed to set maturity of rep.");
                    throw new XciException("TCIXpgPostProcess failed to set maturity of rep.");
                case 937:
                    LOG.error("TCIXpgPostProcess failed to create filter.");
                    throw new XciException("TCIXpgPostProcess failed to create filter.");
                case 938:
                    LOG.error("TCIXpgPostProcess failed to check material.");
                    throw new XciException("TCIXpgPostProcess failed to check material.");
                case 939:
                    LOG.error("TCIXpgPostProcess failed to launch Cobot Integration.");
                    throw new XciException("TCIXpgPostProcess failed to launch Cobot Integration.");
                case 999:
                    LOG.error("TCIXpgPostProcess failed with multiple errors.");
                    throw new XciException("TCIXpgPostProcess failed with multiple errors.");

                case -1:
                    LOG.error("TSI3DXBATCH exits from timeout [{}]", timeout);
                    throw new XciException("TSI3DXBATCH exits from timeout [" + timeout + "]");
                // Unlisted codes are split by value: 250 reports an XPDMImportExportBatch failure,
                // while 19, 22 or -2 report a generic TSI3DXBATCH failure.
                default:
                    if (rc >= 200) {
                        LOG.error("XPDMImportExportBatch failed with error code: {}", rc);
                        throw new XciException("XPDMImportExportBatch failed with error code: " + rc);
                    }
                    LOG.error("TSI3DXBATCH failed with error code: {}", rc);
                    throw new XciException("TSI3DXBATCH failed with error code: " + rc);
            }
        } finally {
            // Runs on both paths, so the function is closed even when an exit code is turned into
            // an exception.
            Tasklogger.endFunction(functionName);
        }
        return rc;
    }

    /*
     * The TSI3DXBatch command is invoked by the cat start with param -run [cmd].
     */
    protected List<String> buildTSI3DXBatchCommandArgs() throws XciException {
        // Produces [catStartPath, -env, catStartEnv, optional -direnv "dir", -run, one quoted
        // string]. The whole tool call is a single element, so its inner values use
        // backslash-escaped quotes, as in "TSI3DXBatch -LoginTicket \"T\" -JobName J ...".
        List<String> args = new ArrayList<>();

        args.add(catStartPath);

        args.add("-env");
        args.add(catStartEnv);

        if (!StringUtil.isNullOrEmpty(catStartDirEnv)) {
            // The -direnv checks fail early: the directory must exist and must contain
            // <catStartEnv>.txt, or an XciException is thrown before anything runs.
            if (!new File(catStartDirEnv).exists()) {
                throw new XciException("Specified direnv directory does not exist: " + catStartDirEnv);
            }

            if (!new File(catStartDirEnv, catStartEnv + ".txt").exists()) {
                throw new XciException(
                        "Specified environment " + catStartEnv + " could not be found in environment directory: " +
                                catStartDirEnv);
            }
            args.add("-direnv");
            args.add("\"" + catStartDirEnv + "\"");
        }

        args.add("-run");

        StringBuilder tsi3dxBatchArgsAndOptions = new StringBuilder();
        tsi3dxBatchArgsAndOptions.append("\"").append("TSI3DXBatch");
        // A non-empty ticket is enough on its own, and username, password and security context are
        // then ignored.
        if (!StringUtil.isNullOrEmpty(loginTicket)) {
            tsi3dxBatchArgsAndOptions.append(" -LoginTicket \\\"").append(loginTicket).append("\\\"");
        } else {
            // Without a ticket, all three of user, password and security context must be
            // non-empty, or the command is not built.
            if (StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(password) ||
                    StringUtil.isNullOrEmpty(securityContext)) {
                throw new XciException("User information not available for TSI3DXBatch Converter Task " + taskType +
                        " (LoginTicket or Username with Password!");
            }

            tsi3dxBatchArgsAndOptions.append(" -User \\\"").append(username).append("\\\"");
            tsi3dxBatchArgsAndOptions.append(" -Passwd \\\"").append(password).append("\\\"");
            tsi3dxBatchArgsAndOptions.append(" -SecurityCtx \\\"").append(securityContext).append("\\\"");
        }

        // JobName and ServerUrl are appended without the escaped quotes that the other values get.
        tsi3dxBatchArgsAndOptions.append(" -JobName ").append(jobName);
        tsi3dxBatchArgsAndOptions.append(" -ServerUrl ").append(serverUrl);
        tsi3dxBatchArgsAndOptions.append(" -Environment \\\"").append(environment).append("\\\"");
        // Absolute form of workDirectory/batchWorkdirName, the same directory createBatchWorkdir()
        // creates.
        tsi3dxBatchArgsAndOptions
                .append(" -WorkDir \\\"")
                .append(Paths.get(workDirectory, batchWorkdirName).toAbsolutePath())
                .append("\\\"");

        // The subclass string is appended with no separator, so it must begin with its own space
        // and put its values in escaped quotes the same way.
        tsi3dxBatchArgsAndOptions.append(buildTSI3DXBatchSpecificCommandArgs());

        // Closes the quote opened before TSI3DXBatch, ending the single -run argument.
        tsi3dxBatchArgsAndOptions.append("\"");

        args.add(tsi3dxBatchArgsAndOptions.toString());

        return args;
    }

    /**
     * Returns the tool-specific options placed after -WorkDir and before the closing quote of the
     * -run argument.
     */
    protected abstract String buildTSI3DXBatchSpecificCommandArgs();

    /**
     * Writes the text as UTF-8 to workDirectory/pdm-cust-config.xml, replacing any earlier file.
     * Any failure, including opening the stream, becomes an XciException naming the file.
     */
    protected File writePdmCustConfigFile(String evaluatedText) throws XciException {
        String filename = "pdm-cust-config.xml";
        File pdmCustConfigFile = new File(this.workDirectory, filename);
        try (FileOutputStream fos = new FileOutputStream(pdmCustConfigFile);
             Writer writer = new OutputStreamWriter(fos, StandardCharsets.UTF_8)) {
            writer.write(evaluatedText);
            writer.flush();

            return pdmCustConfigFile;
        } catch (Exception e) {
            throw new XciException("Failed to write the " + filename + " file: " + e.getMessage(), e);
        }
    }

    /**
     * Creates missing parent directories too. An XciException is thrown only when the path is
     * absent and mkdirs fails; an existing path is returned unchanged.
     */
    protected File createBatchWorkdir() throws XciException {
        File batchWorkDirectory = new File(this.workDirectory, this.batchWorkdirName);

        if (!batchWorkDirectory.exists() && !batchWorkDirectory.mkdirs()) {
            throw new XciException("Could not create batch workdir: " + batchWorkDirectory.getAbsolutePath());
        }

        return batchWorkDirectory;
    }

    protected void copyBatchResultsToWorkdir() throws XciException {
        // Default result location: workDirectory/batchWorkdirName/jobName.
        copyBatchResultsToWorkdir(Paths.get(this.workDirectory, this.batchWorkdirName, this.jobName).toFile());
    }

    /**
     * Moves all files of the given batch result directory into the work directory and registers them as result files.
     */
    protected void copyBatchResultsToWorkdir(File resultDirectory) throws XciException {
        // A missing path or a plain file is an error, but an empty directory moves nothing and
        // passes.
        if (!resultDirectory.exists() || !resultDirectory.isDirectory()) {
            throw new XciException("Cannot read batch result directory " + resultDirectory.getAbsolutePath());
        }

        // listFiles returns null on an I/O error, and then nothing is moved and no exception is
        // thrown.
        File[] resultFiles = resultDirectory.listFiles();
        if (resultFiles != null) {
            for (File resultFile : resultFiles) {
                File newFile = new File(this.workDirectory, resultFile.getName());
                // An existing file of the same name is deleted first, because File.renameTo may
                // fail on some platforms when the target exists. An existing directory of that
                // name is not removed.
                if (newFile.exists() && newFile.isFile()) {
                    try {
                        FileUtil.remove(newFile);
                    } catch (IOException e) {
                        throw new XciException("Failed to delete: " + resultFile.getAbsolutePath() + " : " +
                                e.getMessage(), e);
                    }
                }

                // A failed move is only logged, and the target path is registered on the next line
                // whether or not the move succeeded.
                if (!resultFile.renameTo(newFile)) {
                    LOG.error("Failed to rename: {} to {}", resultFile.getAbsolutePath(), newFile.getAbsolutePath());
                }

                this.resultFiles.add(newFile.toPath());
            }
        }
    }

    @Override
    public Set<Path> getResultFiles() {
        // Returns the inherited set itself, so callers see entries added later by
        // copyBatchResultsToWorkdir.
        return resultFiles;
    }

    /**
     * Replaces every ___PID___ in the configured command and launches it without waiting.
     * Runtime.exec splits the string on whitespace, and failures are only logged, so runProcess
     * still reports the timeout.
     */
    private void doTaskkill(String pidValue) {
        try {
            if (StringUtil.isNullOrEmpty(taskkillCommand) || StringUtil.isNullOrEmpty(pidValue)) {
                return;
            }
            String taskKill = taskkillCommand.replaceAll("___PID___", pidValue);
            LOG.debug("running taskkill command [{}]", taskKill);
            Runtime.getRuntime().exec(taskKill);
        } catch (Throwable t) {
            LOG.atError().withThrowable(t).log("failed to stop process with pid [{}]: {}", pidValue, t.getMessage());
        }
    }

    /**
     * These credential setters take effect the next time buildTSI3DXBatchCommandArgs, runProcess
     * or toJSON runs; a non-empty ticket overrides the other three.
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

    /**
     * Setting null or an empty string omits -direnv from the built command.
     */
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
        // Lists configuration values without loginTicket, username, password or securityContext,
        // then appends the parent's parameters.
        return "catStartPath=" + catStartPath +
                "; catStartDirEnv=" + catStartDirEnv +
                "; catStartEnv=" + catStartEnv +
                "; batchWorkdirName=" + batchWorkdirName +
                "; jobName=" + jobName +
                "; serverUrl=" + serverUrl +
                "; environment=" + environment +
                "; " + super.getTaskParametersAsString();
    }

    @Override
    public String toString() {
        // Uses this base class's simple name, so every subclass prints the same prefix.
        return TSI3DXBatchConverterTask.class.getSimpleName() + "(" + getTaskParametersAsString() + ")";
    }
}
