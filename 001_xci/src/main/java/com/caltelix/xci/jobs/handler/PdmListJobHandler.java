package com.caltelix.xci.jobs.handler;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.logging.JobLogger;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.service.Activity;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.service.OperationContextManager;
import com.caltelix.xci.service.Status;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.eventhandler.WaitEventHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * process a list of PDM objects to 3DX<br>
 *   <br>  
 * <h1>process flow</h1>
 * <ol>
 * 	<li>create and clean up the store directory of the job
 * 	<li>read the stored list info (JSON array with type, name, revision and uid of each object)
 * 	<li>get the PDM model object for each uid and start a 'PDM to 3DX' job for it
 *   <li>wait for all started jobs are finished
 *   <li>write the report and, if there are any fail messages, the 'warning.txt' file
 * </ol>
 * 
 * <h1>Error handling</h1>
 * <ol>
 * 		<li> if e.g. the model object for one entry could not be found, then a fail message 
 * 			is added to the list and stored in the 'warning.txt' file at the end.
 * 		<li> if an exception is thrown, the whole process fails
 * </ol>
 */
public class PdmListJobHandler extends ComplexAbstractJobHandler {
  private static final Logger LOG = LogManager.getLogger(PdmListJobHandler.class);


  public PdmListJobHandler(String jobId, Map<String, String> parameterMap) {
    super(jobId, parameterMap);
  }

  @Override
  protected String buildStructureId() {
    // The structure id is the job id itself, so each list job gets its own store directory.
    return id;
  }

  @Override
  public boolean handleJob(JobLogger jobLoggerParam) {

	  Tasklogger.startFunction(PdmListJobHandler.class.getName() +".handleJob");
	  
    JobLogger jobLogger = jobLoggerParam;

    List<String> warningMessage = new ArrayList<>();

    LOG.debug("structureId [{}]", structureId);

    // create operation context
    OperationContext context = OperationContextManager.get().createNewOperation(Activity.TRANSFER_LIST_TO_3DX, structureId + "-job");

    // Stays false until the very end of the try block, so any throwable, including a cancel,
    // finishes the process as FAILED in the outer finally.
    boolean successful = false;
    Long processId = null;
    try {
      if (jobLogger != null) {
        jobLogger.start(id);
      }

      // get parent process id
      Long parentProcessId = null;
      if (parameterMap.containsKey("PARENT_PROCESS_ID")) {
        parentProcessId = Long.valueOf(parameterMap.get("PARENT_PROCESS_ID"));
      }

      // set operation context status
      context.setStatus(Status.RUNNING);

      String objectString = parameterMap.get("OBJECT_STRING");
      String user = parameterMap.get("USER");

      // start process info
      processId = context.getTransactionContext().getAdapter().getProcessInfo().startNewProcess(
          com.caltelix.xci.process.Activity.RUNNING.getValue(), com.caltelix.xci.process.Status.RUNNING.getValue(),
          Activity.TRANSFER_LIST_TO_3DX.name() + " " + objectString, user, id, parentProcessId);

      // check if the list transfer feature is enabled
      if (Settings.general().getFeatures() != null && Settings.general().getFeatures().getListTo3DX() != null && !Settings.general().getFeatures().getListTo3DX().isEnabled()) {
        // Only an explicit disabled flag stops the job; if the features or list setting is absent,
        // list transfer is allowed.
        throw new IllegalAccessException("List processing from PDM to 3DEXPERIENCE is disabled!");
      }

      String sendConfigurationStr = parameterMap.get("SEND_CONFIGURATION");
      LOG.debug("send_configuration [" + sendConfigurationStr + "]");
      boolean send_configuration = false;
      // Any value except "true", in any case, including a missing parameter, leaves configuration
      // sending off.
      if (sendConfigurationStr != null && sendConfigurationStr.equalsIgnoreCase("true")) {
        send_configuration = true;
      }

      // get parameters for the jobs
      String pdmForceStr = parameterMap.get("FORCE");
      LOG.debug("force [" + pdmForceStr + "]");

      String removeExisting = parameterMap.get("REMOVE_EXISTING_NOT_PROVIDED");
      LOG.debug("remove_existing_not_provided [" + removeExisting + "]");

      // create report with message metadata
      String title = "Transfer list from PDM to 3DX";
      String subject = "Job ID: [" + id + "] [" + objectString + "]";
      Report report = new Report(title, subject);

      // store the structure id of the job
      context.getTransactionContext().getAdapter().getJob().updateStructureId(id, structureId);

      // get the target directory within the store
      StructureStore store = new StructureStore(context.getAdminSettings().getAdministration().getPersistentDir());
      // The store directory is emptied on every run, so files from an earlier run of the same
      // structure id are lost.
      File directory3DX = store.getInStoreFile(structureId);
      // create the directory
      directory3DX.mkdirs();
      // clear the content of this directory
      FileUtil.cleanDirectory(directory3DX);

      // connect to PDM
      try {

        // get PDM service session
        IPdmSession sseSession = PdmServiceSessionManager.getInstance().getServiceSession();

        List<String> waitIdList = new ArrayList<>();
        List<String> uidProcessedList = new ArrayList<>();

        try {

          // check if job is cancelled
          terminateIfJobIsCancelled();

          // parameters to set
          String revisionRuleUid = parameterMap.get("REVISION_RULE_UID");
          String revisionRule = parameterMap.get("REVISION_RULE");

          // get the id of the stored list
          String listInfoId = parameterMap.get("LIST_INFO_ID");
          // Checked before any sub job is started, so a missing list id fails the whole job
          // without side effects beyond the cleaned directory.
          if (StringUtil.isNullOrEmpty(listInfoId)) {
            throw new XciException("required list info id parameter does not exist.");
          }

          // loop over the stored list
          JSONArray jsonArrayOfList = JobUtil.getJsonListInfo(listInfoId);
          // Cancellation is checked before every entry, so sub jobs already started stay in
          // startedJobList for cancelAllStartedSubJobs.
          for (int index = 0; index < jsonArrayOfList.length(); index++) {

            // check if job is cancelled
            terminateIfJobIsCancelled();

            JSONObject jsonObject = jsonArrayOfList.getJSONObject(index);

            String subTransferObjectStringType = jsonObject.getString("type");
            String subTransferObjectStringName = jsonObject.getString("name");
            String subTransferObjectStringRevision = jsonObject.getString("revision");
            String subTransferObjectUid = jsonObject.getString("uid");
            LOG.debug("from JSON [" + subTransferObjectStringType + "][" + subTransferObjectStringName + "][" + subTransferObjectStringRevision + "][" + subTransferObjectUid + "]");

            // The check runs before the proxy lookup, so a uid repeated in the list is skipped
            // without a second session call. A uid whose design lookup failed is never added to
            // the processed list, so a later duplicate of it is tried again.
            if (uidProcessedList.contains(subTransferObjectUid)) {
              LOG.debug("skipping duplicate uid " + subTransferObjectUid);
              continue;
            }

            // get the PDM model object for the uid
            IPdmModelObject subTransferObjectDesign = sseSession.getModelObjectProxy(subTransferObjectUid);

            // no design object was returned
            if (subTransferObjectDesign == null) {
              String message = "Failed to get design for [" + subTransferObjectStringType + "][" + subTransferObjectStringName + "][" + subTransferObjectStringRevision + "]---[" + subTransferObjectUid + "]";
              LOG.error(message);
              report.getMessages().add(message);
              report.getFailMessages().add(message);
              warningMessage.add(message);
            }
            else {

              // create unique id
              String waitId = structureId + "_" + new Date().getTime() + "_" + subTransferObjectDesign.getUid();

              // get object string of the design object
              String subTransferObjectString = PdmSystem.getInstance().getObjectStringValue(sseSession, subTransferObjectDesign);

              // set the parameters for the PDM transfer job of the sub item
              Map<String, String> subJobParameterMap = new HashMap<>();
              subJobParameterMap.put("SEND_CONFIGURATION", Boolean.valueOf(send_configuration).toString());

              // REMOVE_EXISTING_NOT_PROVIDED is true unless the parameter is exactly "false" in
              // any case, so a missing value means true. FORCE goes through Boolean.valueOf, so a
              // missing or non-"true" value means false.
              JobUtil.setJobParameter(subTransferObjectDesign.getUid(), -1, ("FALSE".equalsIgnoreCase(removeExisting) ? false : true),
                  false,
                  false,
                  revisionRule, revisionRuleUid, null, null, null, Boolean.valueOf(pdmForceStr), true, subTransferObjectString, subJobParameterMap);

              List<String> subTransferJsonObjects = new ArrayList<>();

              // id to wait for
              subJobParameterMap.put("WAIT_FOR_ID", waitId);
              // add process id
              subJobParameterMap.put("PARENT_PROCESS_ID", Long.valueOf(processId.longValue()).toString());
              // store PDM To 3DX job
              String jobId = JobUtil.storeJobPDMTo3DX(subJobParameterMap, subTransferObjectString, subTransferObjectString, user, subTransferJsonObjects);

              // set job to started
              boolean started = !StringUtil.isNullOrEmpty(jobId);
              // A null or empty job id counts as not started; only started jobs get a wait id, so
              // the wait below covers just those.
              if (started) {
                waitIdList.add(waitId);

                report.jobStarted(subTransferObjectString, jobId, waitId);

                startedJobList.add(jobId);
              }
              else {
                String message = "cannot start job for " + subTransferObjectDesign.toString();
                LOG.error(message);
                report.getMessages().add(message);
                report.getFailMessages().add(message);
                warningMessage.add(message);
              }

              // store that this uid is already processed
              uidProcessedList.add(subTransferObjectUid);
            }
          }

        }
        finally {

          // release the service session
          if (sseSession != null) {

            // Release errors are only logged, so they never hide an exception from the loop or
            // stop the wait for started jobs.
            try {
              PdmServiceSessionManager.getInstance().releaseServiceSession();
            } catch (Exception e) {
              LOG.atError().withThrowable(e).log("failed to release PDM service session: {}", e.getMessage());
            }

          }

        }

        // wait for all PDM transfers
        WaitEventHandler.get().waitForEvent(0, waitIdList, this);

        // short sleep before reading the states of the started jobs
        Thread.sleep(3000);

        // if all jobs are finished check if any process has failed status
        ProcessInfo.ProcessData[] processDataArray = context.getTransactionContext().getAdapter().getProcessInfo()
            .getByJobId(startedJobList.toArray(new String[startedJobList.size()]));
        Job.JobData[] jobDataArray = context.getTransactionContext().getAdapter().getJob()
            .get(startedJobList.toArray(new String[startedJobList.size()]));

        // Old-style index pairing relies on both lookups returning rows in the same order as
        // startedJobList; only the shorter array's length is walked, so surplus entries on either
        // side are not reported.
        for (int i = 0; i < jobDataArray.length && i < processDataArray.length; i++) {
          String message = report.jobFinished(jobDataArray[i], processDataArray[i]);
          // there are some jobs, which failed
          if (processDataArray[i] == null || com.caltelix.xci.process.Status.SUCCESS.getValue() != processDataArray[i].status) {
            warningMessage.add(message);
          }
        }
        report.setSuccess(true);

      } catch (XciCancelException e) {
        // A failure while cancelling sub jobs is only logged, so the original cancel exception is
        // still rethrown below.
        try {
          cancelAllStartedSubJobs(report);
        } catch (Exception e2) {
          LOG.error("failed to cancel all sub jobs: " + e2.getMessage());
        }
        report.getMessages().add(e.getMessage());
        throw e;
      } finally {

        // Runs on success, cancel and failure alike, so a report file is written, stored and sent
        // even when the inner block threw; directory3DX always exists here because it is created
        // before this try.
        if (report != null) {
          report.endReport();
          String normalizeName = objectString;
          // Slashes in the object string are replaced before the name is made file-safe and capped
          // at 120 characters, e.g. "A/B" gives "report_A-B".
          normalizeName = StringUtil.getValidInvariantFileName(("report_" + normalizeName).replace('/', '-'), 120);
          File reportFile = report.writeReportToFile(directory3DX, normalizeName + ".log");
          if (reportFile != null) {
            LOG.debug("report written to " + reportFile.getAbsolutePath());
          }

          // store report to process
          report.storeReport(processId, normalizeName);

          // log report
          report.logReport();

          // send report
          report.sendEnvelope(context, null);
        }

        // stop the job logger
        if (jobLogger != null) {
          jobLogger.stop(store.getInStoreFile(structureId));
        }
      }

      // write warning message to additional file
      if (warningMessage != null && warningMessage.size() > 0) {
        // Written after the report block, so it is only reached when the inner block completed
        // without an exception; any existing warning.txt is overwritten.
        File messageFile = new File(directory3DX, "warning.txt");
        try (Writer messageWriter = new OutputStreamWriter(new FileOutputStream(messageFile), "UTF-8")) {
          messageWriter.write(id + ": " + (new Date()).toString());
          messageWriter.write(System.getProperty("line.separator"));
          for (String infoMessage : warningMessage) {
            messageWriter.write(infoMessage);
            messageWriter.write(System.getProperty("line.separator"));
          }
          messageWriter.flush();
        }
        LOG.info("Warning file written to '" + messageFile.getAbsolutePath() + "'");
      }

      // job successfully done
      successful = true;
      context.setStatus(Status.SUCCESS);

    }
    catch(Throwable e) {
    	LOG.warn("transfer list failed: " + e.getMessage(), e);

      successful = false;
      // Errors thrown before startNewProcess returns leave processId null, so there is no process
      // row to attach the message and stack to.
      if (processId != null) {
        String errorMsg = e.getMessage();
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        String errorStack = errors.toString();

        context.getTransactionContext().getAdapter().getProcessInfo().setProcessError(processId, errorMsg, errorStack);
      }
    } finally {
      try {
        if (processId != null) {
          if (successful) {
            // A successful run with any collected warning (missing design, unstarted job, or
            // non-successful sub-process) finishes as WARNING instead of SUCCESS.
            if (warningMessage.isEmpty()) {
              context.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId,
                  com.caltelix.xci.process.Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.SUCCESS.getValue());
            }
            else {{
              context.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId,
                  com.caltelix.xci.process.Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.WARNING.getValue());
            }}
          }
          else {
            context.getTransactionContext().getAdapter().getProcessInfo().finishProcess(processId,
                com.caltelix.xci.process.Activity.FINISHED.getValue(), com.caltelix.xci.process.Status.FAILED.getValue());
          }
        }
      } catch (Exception e) {
        LOG.error("failed to finish process: " + e.getMessage(), e);
      }
      if (context != null) {
        context.close();
      }
      Tasklogger.endFunction(PdmListJobHandler.class.getName() +".handleJob");
    }

    return successful;
  }

}
