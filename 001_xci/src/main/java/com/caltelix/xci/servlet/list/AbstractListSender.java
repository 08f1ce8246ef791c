/*
 * Turns a request object holding a list array and three boolean flags into a submitted list job.
 * sendList checks that the list is non-empty and generates a UUID. It writes the list as
 * pretty-printed JSON to lists/<uuid>/list.json under the home directory, builds string job
 * parameters and passes them through submitJob to the subclass's storeJobForList. The UUID ties
 * the stored file to the job, as the list directory name and as the LIST_INFO_ID parameter.
 * Subclasses supply the object string and the job storage itself.
 */
package com.caltelix.xci.servlet.list;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores a given list JSON with objects such as elements or releases in a
 * JSON file in the lists/[list-Id] directory. Afterwards a list job is
 * submitted for it.
 *
 */
abstract class AbstractListSender {

    private static final Logger LOG = LogManager.getLogger(AbstractListSender.class);

    public static final String JSON_LIST_FILENAME = "list.json";

    /**
     * Creates lists/<id> if absent and overwrites any list.json already there. The string is
     * parsed back into a JSONArray and written with an indent of 2 as UTF-8. An IOException is
     * logged and rethrown as XciException naming the absolute path, which is also the return value
     * on success.
     */
    protected String storeJsonListInfo(String ls, String id) throws XciException {
        File listBaseDir = new File(Settings.getHomeDirectory(), "lists");
        File listDir = new File(listBaseDir, id);
        listDir.mkdirs();
        File jsonListFile = new File(listDir, JSON_LIST_FILENAME);
        JSONArray list = new JSONArray(ls);

        try (Writer out = new OutputStreamWriter(new FileOutputStream(jsonListFile), "UTF-8")) {
            list.write(out, 2, 0);
        } catch (IOException e) {
            String msg = String.format("failed to write list json file to '%s' %s", jsonListFile.getAbsolutePath(), e.getMessage());
            LOG.error(msg, e);
            throw new XciException(msg, e);
        }

        return jsonListFile.getAbsolutePath();
    }

    /**
     * An empty list throws IllegalArgumentException before any file is written. getBoolean needs
     * force, removeExistingNotProvided and sendConfiguration present with boolean values, else
     * org.json throws JSONException. jobType is passed on as the job's queue.
     */
    public ListSenderResult sendList(JSONObject object, String jobType) throws XciException {
        JSONArray list = object.getJSONArray("list");

        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException("Empty object list.");
        }

        boolean force = object.getBoolean("force");
        boolean removeExisting = object.getBoolean("removeExistingNotProvided");
        boolean sendConfiguration = object.getBoolean("sendConfiguration");

        String uuid = UUID.randomUUID().toString();

        String objectString = buildListObjectString(uuid);
        String jsonFile = storeJsonListInfo(list.toString(), uuid);
        LOG.debug("stored list [{}] content to {}", objectString, jsonFile);

        Map<String, String> jobParameters = buildJobParameters(uuid, objectString, force, removeExisting,
                sendConfiguration);

        return submitJob(objectString, jobType, jobParameters);
    }

    protected abstract String buildListObjectString(String listId);

    protected abstract String storeJobForList(String objectContent, String queue, List<String> errorMessages,
                                     Map<String, String> params);

    /**
     * Flags are stored as the strings true or false, and EXPAND_LEVEL is always -1; subclasses can
     * override this to add or change parameters before submission.
     */
    protected Map<String,String> buildJobParameters(String uuid, String objectString, boolean force,
                                                    boolean removeExisting, boolean sendConfiguration) {
        Map<String, String> jobParameters = new HashMap<>();
        jobParameters.put("FORCE", String.valueOf(force));
        jobParameters.put("REMOVE_EXISTING_NOT_PROVIDED", String.valueOf(removeExisting));
        jobParameters.put("SEND_CONFIGURATION", String.valueOf(sendConfiguration));
        jobParameters.put("EXPAND_LEVEL", "-1");
        jobParameters.put("OBJECT_STRING", objectString);
        jobParameters.put("LIST_INFO_ID", uuid);
        return jobParameters;
    }

    /**
     * storeJobForList gets an empty errorMessages list to fill and returns the job id; a null or
     * empty id counts as failure. Both outcomes carry the same parameters and message list, so an
     * ERROR result holds the subclass's reasons.
     */
    protected ListSenderResult submitJob(String objectString, String queue, Map<String, String> jobParameters) {
        List<String> errorMessages = new ArrayList<>();
        String jobId = storeJobForList(objectString, queue, errorMessages, jobParameters);

        if (StringUtil.isNullOrEmpty(jobId)) {
            LOG.error("Failed to submit list job [{}]: {}", objectString, String.join(",", errorMessages));
            return new ListSenderResult(ListSenderResult.Status.ERROR, objectString, jobId, jobParameters, errorMessages);
        }
        LOG.info("submitted list job [{}] to database: {}", objectString, jobId);
        return new ListSenderResult(ListSenderResult.Status.OK, objectString, jobId, jobParameters, errorMessages);
    }
}
