/*
 * Answers a GET for one process id by reading its job row and its single process row from the
 * service database and returning them as one JSON object. handleRequest borrows the service
 * transaction context, reads the job, then the process by that same id as job id, and then adds
 * the error message, persistent work dir, parent job id and child job ids when present. The two
 * helper lookups run on the same borrowed context and only inside that window. A missing id gives
 * 400, a missing job or process gives 404, and more than one process gives 500.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.communication.client.APIJSONResult;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APISimpleResult;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.jobs.JobInfoUtil;
import com.caltelix.xci.jobs.Status;
import com.caltelix.xci.jobs.Type;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessStatusEndpoint implements APIRequestHandler {

    private static final Logger LOG = LogManager.getLogger(ProcessStatusEndpoint.class);

    /**
     * The {ID} segment is read back in handleRequest from pathParams under the key "ID".
     */
    private static final String ROUTE = "Process/{ID}";

    @Override
    public Set<Route> getRoutes() {
        return Set.of(new Route("GET", ROUTE));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String path, Map<String, String> pathParams, JSONObject body) {
        // A null map and a null or empty id both end here with 400, before any database access.
        if (pathParams == null || StringUtil.isNullOrEmpty(pathParams.get("ID"))) {
            LOG.error("Invalid request, missing process id!");
            return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Missing process id!");
        } else {
            String processId = pathParams.get("ID");

            JSONObject result = new JSONObject();
            TransactionContext serviceTransactionContext;
            try {
                // The finally block below releases this context, so every return after this point,
                // including the 404 and 500 paths, gives it back.
                serviceTransactionContext = DBServiceConnection.getInstance().getServiceTransactionContext();

                // The lookup takes an array of ids. The result counts as empty when it is null,
                // has zero length or holds only null entries.
                Job.JobData[] jobs = serviceTransactionContext.getAdapter().getJob().get(new String[]{processId});

                if (jobs == null
                        || jobs.length == 0
                        || Arrays.stream(jobs).allMatch(job -> job == null)) {
                    LOG.error("No job found for ID {}", processId);
                    return new APISimpleResult(HttpServletResponse.SC_NOT_FOUND, "No process found for ID " + processId);
                }
                // Only the first entry is used, even if the array holds more.
                Job.JobData job = jobs[0];

                // Status and type are stored as numbers and are mapped to their enum constant
                // names here.
                result.put("status", Status.valueOf(job.status.intValue()).toString());
                result.put("type", Type.valueOf(job.type.intValue()).toString());
                result.put("id", job.id);
                result.put("creationTime", formatDate(job.creationTime));
                result.put("modificationTime", formatDate(job.modificationTime));

                // The route id is used again, this time as a job id, to find the process rows that
                // belong to this job.
                ProcessInfo.ProcessData[] processes = serviceTransactionContext.getAdapter().getProcessInfo().getByJobId(new String[]{processId});

                if (processes == null
                        || processes.length == 0
                        || Arrays.stream(processes).allMatch(process -> process == null)) {
                    LOG.error("No process found for ID {}", processId);
                    return new APISimpleResult(HttpServletResponse.SC_NOT_FOUND, "No process found for ID " + processId);
                } else if (processes.length > 1) {
                    return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Multiple processes found for ID " + processId);
                }

                ProcessInfo.ProcessData process = processes[0];

                result.put("description", process.description);
                result.put("user", process.username);

                String errorMsg = process.errorMsg;

                if (!StringUtil.isNullOrEmpty(errorMsg)) {
                    result.put("errorMessage", errorMsg);
                }

                // The work dir is resolved from the process's job id, and the key is left out when
                // no dir is returned.
                String persistentDir = JobInfoUtil.getPersistentDir(process.jobId);

                if (!StringUtil.isNullOrEmpty(persistentDir)) {
                    result.put("workDir", persistentDir);
                }

                // parentProcessId is a numeric process key. The helper turns it into the parent's
                // job id, so clients get the same kind of id they use in the route.
                String parentId = findParentProcess(serviceTransactionContext, process.parentProcessId);

                if (!StringUtil.isNullOrEmpty(parentId)) {
                    JSONObject parent = new JSONObject();
                    parent.put("id", parentId);
                    result.put("parent", parent);
                }

                // Children are found by this process's numeric key. The "children" key appears
                // only when at least one child exists.
                JSONArray children = findChildrenIds(serviceTransactionContext, process.id);
                if (!children.isEmpty()) {
                    result.put("children", children);
                }
            } finally {
                DBServiceConnection.getInstance().releaseServiceTransactionContext();
            }

            return new APIJSONResult(HttpServletResponse.SC_OK, result);
        }
    }

    /**
     * Returns null when there is no parent key or no row matches it. Otherwise it returns the job
     * id of the first matching row.
     */
    private String findParentProcess(TransactionContext ctx, Long parentProcessId) {
        String parentUid = null;
        if (parentProcessId != null) {
            ProcessInfo.ProcessData[] candidateParent = ctx.getAdapter().getProcessInfo().get(new Long[]{parentProcessId});
            if (candidateParent != null && candidateParent.length > 0) {
                parentUid = candidateParent[0].jobId;
            }
        }
        return parentUid;
    }

    /**
     * Builds [{"id": jobId}, ...] from the child rows and returns an empty array when there are
     * none.
     */
    private JSONArray findChildrenIds(TransactionContext ctx, Long processId) {

        ProcessInfo.ProcessData[] children = ctx.getAdapter().getProcessInfo().getChildrenByParentProcessId(processId);
        JSONArray childrenArray = new JSONArray();
        for (ProcessInfo.ProcessData child : children) {
            JSONObject childObject = new JSONObject();
            childObject.put("id", child.jobId);
            childrenArray.put(childObject);
        }
        return childrenArray;
    }

    private String formatDate(Date date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // requests may run at the same time. XXX writes the offset as "+02:00", or "Z" at zero
        // offset.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        return sdf.format(date);
    }

    private String getCATUpdateErrorMessage(ProcessInfo.ProcessData processData, String file) {
        String update_error = "";

        if (processData.status.intValue() == com.caltelix.xci.process.Status.FAILED.getValue() && !StringUtil.isNullOrEmpty(file)) {
            Path path = Paths.get(file, "CatUpdateError.txt");

            if (Files.exists(path)) {
                try {
                    List<String> lines = Files.readAllLines(path);
                    update_error = String.join("\\n", lines);

                } catch (Throwable e) {
                    LOG.atError().withThrowable(e).log("failed to read COMRecon error file for display in process servlet: {}", e.getMessage());
                }
            }
        }

        return update_error;
    }
}
