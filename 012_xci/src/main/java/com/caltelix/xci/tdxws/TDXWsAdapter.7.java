package com.caltelix.xci.tdxws;
import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.XCISettings;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.exceptions.EnoviaException;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class TDXWsAdapter {
    private final static Logger A = LogManager.getLogger(TDXWsAdapter.class);

    public static JSONObject getInstanceEnoauthoringAttributes(TDXWsConnector tdxWsConnector, String parentPhysicalId, String physicalId, String instanceId) throws EnoviaException {
        String SERVICE = "TDXWsAdapter.getInstanceEnoauthoringAttributes";
        long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(SERVICE);
        try {
            String url = tdxWsConnector.getSpaceUrl() + "/resources/enoauthoring/expand/v1";

            //- expand the parent one level to get its children with the relation attributes
            String jsonParam =
                    "{" +
                            "    \"select_rel\": [" +
                            "        \"matrixtxt\"," +
                            "        \"ro.plminstance.V_treeorder\"," +
                            "        \"ds6w:type\"" +
                            "    ]," +
                            "    \"root_path_physicalid\": [" +
                            "        [" +
                            "            \"" + parentPhysicalId + "\"" +
                            "        ]" +
                            "    ]," +
                            "    \"locale\": \"en\"," +
                            "    \"tenant\": \"" + tdxWsConnector.getTenant() + "\"," +
                            "    \"types\": [" +
                            "        \"VPMReference\"," +
                            "        \"VPMInstance\"" +
                            "    ]," +
                            "    \"expand_iter\": \"1\"" +
                            "}";

            RestResult result = tdxWsConnector.getRestResult(url, tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", jsonParam, null, TDXWsConnector.HTTP_METHOD.POST);
            if (!(result.isFailed()) && result.getJson() != null && result.getJson().has("results")) {
                JSONArray resultsJsonArray = result.getJson().getJSONArray("results");
                if (resultsJsonArray != null) {
                    Map<String, JSONArray> idToAttributesMap = new HashMap<>();
                    List<JSONArray> pathsList = new ArrayList<>();
                    for (int i = 0; i < resultsJsonArray.length(); i++) {
                        JSONObject resultJsonObject = resultsJsonArray.getJSONObject(i);
                        if (resultJsonObject.has("attributes")) {
                            JSONArray attributes = resultJsonObject.getJSONArray("attributes");
                            for (int j = 0; j < attributes.length(); j++) {
                                JSONObject attribute = attributes.getJSONObject(j);
                                // Rows are keyed by their "did" attribute, which is the id that
                                // appears in the path arrays; the first "did" found wins and the
                                // rest of that row is not scanned.
                                if (attribute.has("name") && attribute.has("value") && "did".equals(attribute.getString("name"))) {
                                    String id = attribute.getString("value");
                                    idToAttributesMap.put(id, attributes);
                                    break;
                                }
                            }
                        }
                        if (resultJsonObject.has("path")) {
                            // paths = [["0-2ebce772853000455c57f0fa000460be","0-2ebce772853000455c621a2b0006081e","0-2ebce7728530004571e80f950009b1de"]]
                            JSONArray path = resultJsonObject.getJSONArray("path");
                            pathsList.add(path);
                        }
                    }
                    // Paths are matched only after every row has been read, because a path can
                    // name ids whose attribute rows come later in the results array.
                    for (JSONArray path : pathsList) {
                        // With expand_iter 1 a child row's path is parent, instance, child, as in
                        // the sample above, so only three-element paths describe a parent-to-child
                        // link; the root row itself has a shorter path.
                        if (path.length() == 3) {
                            String rootId = path.getString(0);
                            String relationId = path.getString(1);
                            String childId = path.getString(2);
                            JSONArray rootAttrs = idToAttributesMap.get(rootId);
                            JSONArray relationAttrs = idToAttributesMap.get(relationId);
                            JSONArray childAttrs = idToAttributesMap.get(childId);

                            // A returns null for a missing attribute, and the get calls above
                            // return null for an id with no row; the null checks below reject both
                            // cases before any equals call.
                            String rootResourceId = A(rootAttrs, "resourceid");
                            String relResourceId = A(relationAttrs, "resourceid");
                            String childResourceId = A(childAttrs, "resourceid");
                            // Only the path whose three ids resolve to exactly the requested
                            // parent, instance and child yields a result; any other sibling under
                            // the parent is skipped.
                            if (rootResourceId != null && (relResourceId != null & childResourceId != null)
                                    && rootResourceId.equals(parentPhysicalId) && relResourceId.equals(physicalId) && childResourceId.equals(instanceId)) {
                                JSONObject attrResult = new JSONObject();
                                // The relation row carries the three attributes asked for in
                                // select_rel, so they are read from the instance, not from the
                                // parent or the child.
                                String matrixtxt = A(relationAttrs, "matrixtxt");
                                String treeorder = A(relationAttrs, "ro.plminstance.V_treeorder");
                                String reltype = A(relationAttrs, "ds6w:type");
                                attrResult.put("matrixtxt", matrixtxt);
                                attrResult.put("treeorder", treeorder);
                                attrResult.put("reltype", reltype);
                                return attrResult;
                            }
                        }
                    }

                }
            }
        } catch (Exception exc) {
            // Every exception raised in the try, including the EnoviaException from A's callers,
            // is rewrapped here, so the original is reachable only as the cause.
            throw new EnoviaException("Failed to getRestResult" + exc.getMessage(), exc);
        } finally {
            // Timing and the task logger end call run on every exit path, including the exceptions
            // thrown above.
            long end = Calendar.getInstance().getTimeInMillis();
            A.debug("getInstanceEnoauthoringAttributes in millis " + (end - start));
            Tasklogger.end3DEXPFunction(SERVICE);
        }
        // Null means no matching path was found or the call failed without throwing; callers must
        // handle both the same way.
        return null;
    }

    public static JSONObject getReferenceEnoauthoringAttributes(TDXWsConnector tdxWsConnector, String physicalId) throws EnoviaException {
        String SERVICE = "TDXWsAdapter.getReferenceEnoauthoringAttributes";
        long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(SERVICE);
        try {
            String url = tdxWsConnector.getSpaceUrl() + "/resources/enoauthoring/expand/v1";

            String jsonParam =
                    "{" +
                            "    \"root_path_physicalid\": [" +
                            "        [" +
                            "            \"" + physicalId + "\"" +
                            "        ]" +
                            "    ]," +
                            "    \"locale\": \"en\"," +
                            "    \"tenant\": \"" + tdxWsConnector.getTenant() + "\"," +
                            "    \"types\": [" +
                            "        \"VPMReference\"," +
                            "        \"PLMCoreRepReference\"" +
                            "    ]," +
                            "    \"extensions\": [" +
                            "        \"XCADExtension\"" +
                            "    ]," +
                            "    \"expand_iter\": \"0\"," +
                            "    \"select_bo\": [" +
                            "        \"physicalid\"," +
                            "        \"ds6wg:XCADExtension.V_CADOrigin\"," +
                            "        \"ds6wg:XCADRepExtension.V_CADFileOrigin\"" +
                            "    ]" +
                            "}";

            RestResult result = tdxWsConnector.getRestResult(url, tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", jsonParam, null, TDXWsConnector.HTTP_METHOD.POST);
            if (!(result.isFailed()) && result.getJson() != null && result.getJson().has("results")) {
                JSONArray resultsJsonArray = result.getJson().getJSONArray("results");
                if (resultsJsonArray != null) {
                    for (int i = 0; i < resultsJsonArray.length(); i++) {
                        JSONObject resultJsonObject = resultsJsonArray.getJSONObject(i);
                        if (resultJsonObject.has("attributes")) {
                            JSONArray attributes = resultJsonObject.getJSONArray("attributes");

                            String resourceId = A(attributes, "resourceid");
                            String v_CADOrigin = A(attributes, "ds6wg:XCADExtension.V_CADOrigin");
                            String v_CADFileOrigin = A(attributes, "ds6wg:XCADRepExtension.V_CADFileOrigin");

                            // expand_iter 0 returns the root row only, but the resource id is
                            // still compared so that an unrelated row never supplies attributes.
                            if (resourceId != null && resourceId.equals(physicalId)) {
                                JSONObject attrResult = new JSONObject();
                                if (v_CADOrigin != null) {
                                    attrResult.put("cadOrigin", v_CADOrigin);
                                }
                                // When both origin attributes are present the file origin is put
                                // second and so is the value kept under "cadOrigin".
                                if (v_CADFileOrigin != null) {
                                    attrResult.put("cadOrigin", v_CADFileOrigin);
                                }
                                return attrResult;
                            }
                        }

                    }
                }
            }
        } catch (Exception exc) {
            throw new EnoviaException("Failed to getRestResult" + exc.getMessage(), exc);
        } finally {
            long end = Calendar.getInstance().getTimeInMillis();
            A.debug("getReferenceEnoauthoringAttributes in millis " + (end - start));
            Tasklogger.end3DEXPFunction(SERVICE);
        }
        return null;
    }

    /**
     * Returns the value of the first entry whose name matches, or null when none matches; entries
     * lacking a name or value are ignored.
     */
    private static String A(JSONArray attributes, String attributeName) {
        for (int i = 0; i < attributes.length(); i++) {
            JSONObject attribute = attributes.getJSONObject(i);
            if (attribute.has("name") && attribute.has("value") && attributeName.equals(attribute.getString("name"))) {
                return attribute.getString("value");
            }
        }
        return null;
    }

    public static boolean importStpxFile(TDXWsConnector tdxWsConnector, File dir, String rootFile
            , List<String> supportingFiles, List<String> report, XCISettings settings) throws EnoviaException {
        String SERVICE = "TDXWsAdapter.importStpxFile";
        long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(SERVICE);
        try {
            // One ticket slot for the root file plus one per supporting file; with two supporting
            // files the server is asked for 3 upload slots.
            Integer numberOfFiles = 1 + supportingFiles.size();
            String url = null;
            url = tdxWsConnector.getExchangeUrl() + "/resources/v1/modeler/exchangejobs/files/checkinticket";
            MultiHashMap<String, String> param = tdxWsConnector.getParameterWithTenant();
            // The server sizes uploadCorrelation from this count, so fileIds and correlationIds
            // below are expected to line up with the files array built later.
            param.addValue("maxNumberOfFiles", "" + numberOfFiles);
            Map<String, String> additionalHeaders = new HashMap<>();
            additionalHeaders.put("Accept", "application/json");

            RestResult result = tdxWsConnector.getRestResult(url, param, "application/json;charset=UTF-8", null, additionalHeaders, TDXWsConnector.HTTP_METHOD.GET);
            if (!(result.isFailed()) && result.getJson() != null) {
                JSONObject jobCheckInTicket = result.getJson();
                Map<String, String> formData = null;
                Map<String, String> headers = null;
                String checkInTicketUrl = jobCheckInTicket.getString("url");
                String ticket = jobCheckInTicket.getString("ticket");
                JSONArray uploadCorrelation = jobCheckInTicket.getJSONArray("uploadCorrelation");
                String[] fileIds = new String[uploadCorrelation.length()];
                String[] correlationIds = new String[uploadCorrelation.length()];
                for (int i = 0; i < uploadCorrelation.length(); i++) {
                    fileIds[i] = uploadCorrelation.getJSONObject(i).getString("fileId");
                    correlationIds[i] = uploadCorrelation.getJSONObject(i).getString("correlationId");
                }
                formData = new HashMap<>();
                formData.put("__fcs__nohtml", "true");
                formData.put("__fcs__jobTicket", ticket);
                for (int i = 0; i < uploadCorrelation.length(); i++) {
                    // Correlation keys are numbered by position, so correlation i belongs to file
                    // i, which must be the same order used in the files array.
                    formData.put("__fcs__corelation_" + i, correlationIds[i]);
                }

                /*   The check-in ticket response holds the link to perform the actual check in with multiple file upload.
                It contains a job ticket and correlation ids for each file
                {  "url":  ".../resources/tdxresults/v1/exchangejobs/createEmpty.do"
                ,  "ticket":"5493a12e-003d-4a60-bffc-d6173df2d7c3"
                ,  "uploadCorrelation": [
                    {"fileId":"file_0", "correlationId":"c8b86775-7be6-4886-b57b-00a857e27739"}
                    ,{"fileId":"file_1", "correlationId":"8941520c-b4c6-4bb0-98e0-1c38a824d886"}]
                */
                String[] files = new String[numberOfFiles];
                // The root file always takes position 0; supporting files follow in list order
                // starting at position 1.
                files[0] = new File(dir, rootFile).getAbsolutePath();
                for (int i = 0; i < supportingFiles.size(); i++) {
                    files[1 + i] = new File(dir, supportingFiles.get(i)).getAbsolutePath();
                }

                /*
                    Upload all the files to the given URL as form data:
                    corelation0:8941520c-b4c6-4bb0-98e0-1c38a824d886
                    jobTicket:5493a12e-003d-4a60-bffc-d6173df2d7c3
                    file_0=<<File>>
                    nohtml=true
                 */
                String jsonResult = null;
                // The "file_" prefix gives the form field names file_0, file_1 and so on, matching
                // the fileId values returned with the ticket.
                jsonResult = tdxWsConnector.uploadFile(checkInTicketUrl, files, formData, "file_");
                // The response body is used unchanged as the receipt for the import job, so an
                // empty body is treated as a failed upload.
                if (StringUtil.isNullOrEmpty(jsonResult)) {
                    throw new EnoviaException("failed to upload files for importStpxFile");
                } else {
                    String receipt = jsonResult;

                    /*  Create the import job:
                    POST <exchangeUrl>/resources/v1/modeler/exchangejobs/imports
                     response json:
                     { "identifier" : "8933"
                     , "status" : "running"   // "pending" | "running" | "succeeded" | "failed" | "canceled"
                     }
                     */
                    url = tdxWsConnector.getExchangeUrl() + "/resources/v1/modeler/exchangejobs/imports";
                    headers = new HashMap<String, String>();
                    JSONObject jobRequest = new JSONObject();
                    jobRequest.put("version", "1.0");
                    jobRequest.put("title", rootFile);
                    jobRequest.put("format", "STEPAP242XML");
                    JSONArray receipts = new JSONArray();
                    jobRequest.put("receipts", receipts);
                    receipts.put(receipt);
                    JSONArray fileIdsArray = new JSONArray();
                    jobRequest.put("fileIds", fileIdsArray);
                    // All file ids from the ticket are sent, in the order the ticket listed them.
                    for (int i = 0; i < fileIds.length; i++) {
                        fileIdsArray.put(fileIds[i]);
                    }
                    JSONArray parameters = new JSONArray();
                    jobRequest.put("parameters", parameters);
                    JSONObject parameter = new JSONObject();
                    parameters.put(parameter);
                    // rootFile tells the import which uploaded file is the assembly entry point;
                    // the title also uses this name.
                    parameter.put("rootFile", rootFile);
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json");
                    headers.put("X-Requested-With", "batch");
                    result = tdxWsConnector.getRestResult(url, tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", jobRequest.toString(), headers, TDXWsConnector.HTTP_METHOD.POST);
                    if (!(result.isFailed()) && result.getJson() != null) {
                        JSONObject jobResult = result.getJson();
                        String jobId = jobResult.getString("identifier");

                        /*
                        Afterwards the job has to be submitted:
                         POST <exchangeUrl>/resources/v1/modeler/exchangejobs/imports/8933/submit
                         */
                        url = tdxWsConnector.getExchangeUrl() + "/resources/v1/modeler/exchangejobs/imports/" + jobId + "/submit";
                        headers = new HashMap<String, String>();
                        headers.put("X-Requested-With", "batch");
                        // The submit call sends an empty body; only a failed result stops the
                        // import here, and its JSON is not read.
                        result = tdxWsConnector.getRestResult(url, tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", "", headers, TDXWsConnector.HTTP_METHOD.POST);
                        if (result.isFailed()) {
                            throw new EnoviaException("failed to start the import job for importStpxFile:" + result.getMessage());
                        }

                        //-  poll the job status until it is finished or the maximum duration (in minutes) is exceeded
                        long sleep = 10000L;
                        long durationInMinutes = 30L;
                        boolean durationMaxErrorResult = true;
                        // Without an import step in the settings the defaults apply: poll every
                        // 10000 ms for up to 30 minutes, about 180 polls.
                        Enovia.ImportStep importStep = settings.getEnovia().getImportStep();
                        // All three values come from the import step together; none falls back to
                        // its default individually once an import step exists.
                        if (importStep != null) {
                            sleep = importStep.getImportJobPollingSleepPeriod();
                            durationInMinutes = importStep.getImportJobMaximumDuration();
                            durationMaxErrorResult = importStep.isImportJobMaximumDurationResultsInError();
                        }

                        long startJob = Calendar.getInstance().getTimeInMillis();

                        // A do-while always polls at least once, even when the configured maximum
                        // duration is zero.
                        do {
                            url = tdxWsConnector.getExchangeUrl() + "/resources/v1/modeler/exchangejobs/imports/" + jobId;
                            headers = new HashMap<String, String>();
                            headers.put("Accept", "application/json");
                            result = tdxWsConnector.getRestResult(url, tdxWsConnector.getParameterWithTenant(), null, null, headers, TDXWsConnector.HTTP_METHOD.GET);
                            // A single failed status request ends the import at once instead of
                            // being retried on the next poll.
                            if (result.isFailed() || result.getJson() == null) {
                                throw new EnoviaException("failed to get the status for the import job for importStpxFile:" + result.getMessage());
                            }
                            jobResult = result.getJson();
                            A.debug("JOB Result JSON: " + jobResult.toString(2));
                            String jobStatus = jobResult.getString("status");
                            String jobProgress = jobResult.getString("progress"); //0 / 100 job finished

                            if ("failed".equals(jobStatus)) {
                                // getString throws if a failed job carries no computeError, which
                                // then surfaces through the outer catch instead of this message.
                                String computeError = jobResult.getString("computeError");
                                String msg = "Job finished with error: " + computeError;
                                A.error(msg);
                                throw new EnoviaException(msg);
                            } else if ("succeeded".equals(jobStatus) && "100".equals(jobProgress)) {
                                //-  look for reporturls and download them
                                if (jobResult.has("reporturls")) {
                                    JSONArray reporturls = jobResult.getJSONArray("reporturls");
                                    if (reporturls != null && reporturls.length() > 0) {
                                        for (int i = 0; i < reporturls.length(); i++) {
                                            String reporturl = reporturls.getString(i);
                                            A.debug("reporturl" + i + ": " + reporturl);
                                            File reportFile = null;
                                            // Report files are saved into the same directory as
                                            // the uploaded files, named by their index, and their
                                            // paths are appended to the caller's report list.
                                            reportFile = tdxWsConnector.downloadFile(reporturl, dir, "reporturl" + i, true);
                                            A.debug("### download report ###: " + reportFile.getAbsolutePath());
                                            report.add(reportFile.getAbsolutePath());
                                        }
                                    }
                                }

                                A.info("Job [" + jobId + "] finished");
                                return true;
                            } else {
                                A.debug("Job [" + jobId + "] " + jobStatus + " with " + jobProgress + " %");
                                //-  sleep for a configurable time, default is 10secs
                                Thread.sleep(sleep);
                            }
                        } while (Calendar.getInstance().getTimeInMillis() - startJob < durationInMinutes * 60L * 1000L);
                        // When the polling window elapses without a final status, the configured
                        // flag decides the return value; the job itself is left running on the
                        // server.
                        return durationMaxErrorResult;
                    } else {
                        throw new EnoviaException("failed to create the import job for importStpxFile:" + result.getMessage());
                    }

                }
            } else {
                throw new EnoviaException("failed to get the checkin tickets for importStpxFile:" + result.getMessage());
            }
        } catch (Exception exc) {
            throw new EnoviaException("Failed to getRestResult" + exc.getMessage(), exc);
        } finally {
            long end = Calendar.getInstance().getTimeInMillis();
            A.debug("importStpxFile in millis " + (end - start));
            Tasklogger.end3DEXPFunction(SERVICE);
        }
    }
}
