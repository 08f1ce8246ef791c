/*
 * Starts an external batch program from a command list and waits for it, with an optional timeout.
 * It then maps the exit code either to a normal return or to an XciException carrying a matching
 * text. runXCI3DXBatchCommand merges stderr into stdout, adds caller-supplied environment
 * variables and logs the command with a password pattern masked. On timeout it tries to stop the
 * child, first through a pid file in the work directory and doTaskkill, otherwise by destroying
 * the process handle. doTaskkill fills a command template with a pid and launches it without
 * waiting. Tasklogger start and end calls bracket each run.
 */
package com.caltelix.xci.processing;

import com.caltelix.xci.commons.ProcessOutputReader;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XCI3DXBatchbase
{
    private static final Logger LOG = LogManager.getLogger(XCI3DXBatchbase.class);

    public static String PDM_CUST_CONFIG_XML = "pdm-cust-config.xml";
    /**
     * This is the name of the pid file looked for in workDir once the timeout expires; only its
     * first line is used as the pid.
     */
    public static String TSI3DX_BATCH_PID_FILENAME = "TSI3DXBatch.pid";

    /**
     * Same as the full overload with an empty map, so the child gets the current environment with
     * nothing added.
     */
    public static void runXCI3DXBatchCommand(List<String> command, String passwordMaskPattern, long businessLogicTimeoutForCheckinObjects,
                                             String taskkillCommand, boolean disableTaskkill, File workDir) throws XciException
    {
        runXCI3DXBatchCommand(command, passwordMaskPattern, businessLogicTimeoutForCheckinObjects, taskkillCommand, disableTaskkill, workDir,
                new HashMap<>());
    }

    /**
     * Returns normally only when the exit code is 0; every other code, including -1 for a timeout,
     * ends in an XciException. A timeout of 0 waits without limit; any other value is a limit in
     * seconds.
     */
    public static void runXCI3DXBatchCommand(List<String> command, String passwordMaskPattern, long businessLogicTimeoutForCheckinObjects,
                                             String taskkillCommand, boolean disableTaskkill, File workDir, Map<String, String> addEnvVars)
            throws XciException
    {
        final String methodName = "XCI3DXBatchbase.runXCI3DXBatchCommand";
        Tasklogger.startFunction(methodName);

        try
        {
            ProcessBuilder pb = new ProcessBuilder(command);
            // With stderr merged into stdout, all output reaches procStdOutReader, and the stream
            // from getErrorStream is a null stream that is at end of file at once.
            pb.redirectErrorStream(true);

            // pb.environment() starts as a copy of the current process's environment. The given
            // entries are added on top and replace inherited variables of the same name; a null or
            // empty map leaves it unchanged.
            if ( (addEnvVars != null) && (addEnvVars.size() > 0) )
            {
                Map<String, String> environment = pb.environment();
                for (String oneName : addEnvVars.keySet())
                {
                    environment.put(oneName, addEnvVars.get(oneName));
                }
            }

            // The initial values never reach the switch below, since any exception inside the
            // following try is rethrown.
            Process proc = null;
            int rc = 0;
            try
            {
                if (LOG.isInfoEnabled())
                {
                    StringBuilder commandSB = new StringBuilder();
                    // Each argument is followed by one space and none is quoted, so arguments that
                    // contain spaces cannot be told apart in the logged line.
                    List<String> cmd = pb.command();
                    for (String oneStr : cmd)
                    {
                        commandSB.append(oneStr).append(" ");
                    }
                    // The joined command line is logged with every occurrence of passwordMaskPattern
                    // replaced by "XXX"; it is taken literally and must not be null when info
                    // logging is on.
                    String maskedTxt = commandSB.toString().replace(passwordMaskPattern, "XXX");

                    LOG.info("Running command [" + maskedTxt + "]");
                }
                // start() throws an IOException if the program cannot be run; the catch below
                // turns it into an XciException.
                proc = pb.start();
                // Both readers are started before the wait so the output is consumed while the
                // child runs; a pipe that nobody reads can fill up and stall the child.
                final ProcessOutputReader procStdOutReader = new ProcessOutputReader(proc.getInputStream(), "\n");
                final ProcessOutputReader procStdErrReader = new ProcessOutputReader(proc.getErrorStream(), "\n");
                procStdOutReader.start();
                procStdErrReader.start();

                if (businessLogicTimeoutForCheckinObjects == 0)
                {
                    rc = proc.waitFor();
                }
                else
                {
                    // Example: with a limit of 600, the wait lasts up to 600 seconds. If the child
                    // is still running after that, rc becomes -1, the stop attempt runs, and the
                    // switch below throws "TSI3DXBATCH exits from timeout [600]".
                    boolean timelimitReached = proc.waitFor(businessLogicTimeoutForCheckinObjects, TimeUnit.SECONDS);
                    if (timelimitReached)
                    {
                        rc = proc.exitValue();
                    }
                    else
                    {
                        rc = -1;
                        // Kill handling runs only when disableTaskkill is false. If a pid
                        // file exists in workDir, its first line is passed to the external
                        // taskkill command; proc.destroyForcibly is used only when there is no pid
                        // file.
                        if (!disableTaskkill && proc.isAlive())
                        {
                            // read the pid from the work directory
                            File pidFile = new File(workDir, TSI3DX_BATCH_PID_FILENAME);
                            if (pidFile.exists())
                            {
                                try ( // prevent resource leak
                                      BufferedReader pidFr = new BufferedReader(new FileReader(pidFile));)
                                {
                                    // only one line expected
                                    String pidString = pidFr.readLine();
                                    // A pid file whose first line is missing or empty leads to no
                                    // stop attempt at all, because destroyForcibly is only in the
                                    // branch without a pid file.
                                    if (!StringUtil.isNullOrEmpty(pidString))
                                    {
                                        doTaskkill(taskkillCommand, pidString);
                                    }
                                }
                            }
                            else
                            {
                                // destroyForcibly only requests termination; the code goes on to
                                // log and evaluate rc without waiting for the child to end.
                                try
                                {
                                    // only timeout, no pidfile - try to kill it internally
                                    proc.destroyForcibly();
                                }
                                catch (Throwable t1)
                                {
                                    LOG.error("Failed to stop TSI3DXBatch process: " + t1.getMessage(), t1);
                                }
                            }
                        }
                    }
                }
                LOG.info("Command finished with rc [" + rc + "]");
                // The output is logged at error level for any non-zero code, including a timeout,
                // and at debug level on success.
                String procStdOutMessage = procStdOutReader.getMessage();
                String procStdErrMessage = procStdErrReader.getMessage();

                if (rc != 0)
                {
                    LOG.error("procStdOutMessage: " + procStdOutMessage);
                    LOG.error("procStdErrMessage: " + procStdErrMessage);
                }
                else
                {
                    LOG.debug("procStdOutMessage: " + procStdOutMessage);
                    LOG.debug("procStdErrMessage: " + procStdErrMessage);
                }
            }
            catch (Exception e)
            {
                // Any exception from starting, waiting, reading the pid file or stopping the
                // process is logged and rethrown as an XciException with the same message. The
                // exit-code switch stays outside this try, so its XciExceptions are not wrapped
                // again.
                LOG.error(e.getMessage(), e);
                throw new XciException(e.getMessage(), e);
            }

            // Java matches case labels by value, not by position, so the 9xx cases placed after
            // default still catch their own codes. Codes with no label, such as 19 and 22, go to
            // default.
            switch (rc)
            {
                case -1:
                    LOG.error("TSI3DXBATCH exits from timeout [" + businessLogicTimeoutForCheckinObjects + "]");
                    throw new XciException("TSI3DXBATCH exits from timeout [" + businessLogicTimeoutForCheckinObjects + "]");
                // This is the only case that leaves the switch without throwing; the method then
                // returns after the finally block ends the Tasklogger function.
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
                // Example: 19 gives "TSI3DXBATCH failed with error code: 19", while 250 gives the
                // XPDMImportExportBatch text. By the time the code reaches this point, the process
                // has ended, because -1 has its own case, so proc.exitValue() equals rc.
                default:
                    if (rc >= 200)
                    {
                        LOG.error("XPDMImportExportBatch failed with error code: " + proc.exitValue());
                        throw new XciException("XPDMImportExportBatch failed with error code: " + proc.exitValue());
                    }
                    else
                    {
                        LOG.error("TSI3DXBATCH failed with error code: " + proc.exitValue());
                        throw new XciException("TSI3DXBATCH failed with error code: " + proc.exitValue());
                    }

                // TCIXpgPostProcess errors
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
                    LOG.error(
                            "TCIXpgPostProcess cannot connect to XCI Server. Make sure XCI server is running and TCIXpgPostProcess is connecting to the correct server url.");
                    throw new XciException(
                            "TCIXpgPostProcess cannot connect to XCI Server. Make sure XCI server is running and TCIXpgPostProcess is connecting to the correct server url.");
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
            }
        }
        finally
        {
            // Runs on every exit, normal or by exception, so each startFunction call at the top is
            // matched.
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Replaces every ___PID___ in taskkillCommand with pid and launches the result; nothing
     * happens when either argument is null or empty. Any Throwable, such as an IOException when
     * the program cannot start, is logged and swallowed, so the caller's timeout exception still
     * follows.
     */
    public static void doTaskkill(String taskkillCommand, String pid)
    {
        LOG.debug("doTaskkill start [" + taskkillCommand + "][" + pid + "]");
        try
        {
            if ((!StringUtil.isNullOrEmpty(taskkillCommand)) && (!StringUtil.isNullOrEmpty(pid)))
            {
                // Example: the template "stop ___PID___" with pid "4711" becomes "stop 4711".
                String tcs = taskkillCommand.replaceAll("___PID___", pid) ;
                LOG.debug("Running taskkill command [" + tcs + "]");
                // Runtime.exec splits the string at whitespace. The returned Process is neither
                // kept nor waited for, so doTaskkill returns as soon as the command is launched.
                Runtime.getRuntime().exec(tcs);
            }
        }
        catch (Throwable e)
        {
            LOG.error("Failed to stop process with pid [" + pid + "]: " + e.getMessage(), e);
        }
        finally
        {
            LOG.debug("doTaskkill end");
        }
    }
}
