/*
 * Holds the set of file names a directory servlet list call returns. The set constructor builds it
 * directly, and toJson() writes the set as a JSON array under the filenames key. The JSON
 * constructor reads that array into a new HashSet, so duplicate names collapse and order is lost.
 */
package com.caltelix.xci.commons.communication.directory;

import com.caltelix.xci.commons.communication.XCIJsonResponse;

import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * hold all data required for a response for a 'LIST' api call
 */
public class DirServletListResponse implements XCIJsonResponse {

    private static final Logger LOG = LogManager.getLogger(DirServletListResponse.class);

    private static final String JSON_FILENAMES_PARAM = "filenames";

    public final Set<String> filenames;

    public DirServletListResponse(final Set<String> filenames) {
        this.filenames = filenames;
    }

    public DirServletListResponse(final JSONObject json) {

        // A response without the filenames key is logged, including what was or was not found, and
        // then rejected with IllegalArgumentException. A successfully constructed object therefore
        // always has a non-null set.
        if (!json.has(JSON_FILENAMES_PARAM) || json.getJSONArray(JSON_FILENAMES_PARAM) == null) {
            LOG.error("cannot parse data for directory servlet -> list response, {} parameter: {}",
                    JSON_FILENAMES_PARAM,
                    json.has(JSON_FILENAMES_PARAM) ? json.getJSONArray(JSON_FILENAMES_PARAM) : JSON_FILENAMES_PARAM + " parameter missing");
            throw new IllegalArgumentException("Null filenames parameter in DirectoryServlet -> List response!");
        }
        this.filenames = new HashSet<>();
        final JSONArray filenames = json.getJSONArray(JSON_FILENAMES_PARAM);
        for (int i = 0; i < filenames.length(); i++) {
            this.filenames.add(filenames.getString(i));
        }
    }

    @Override
    public JSONObject toJson() {
        final JSONArray filenames = new JSONArray();
        for (final String filename: this.filenames) {
            filenames.put(filename);
        }
        final JSONObject json = new JSONObject();
        json.put(JSON_FILENAMES_PARAM, filenames);
        return json;
    }

}
