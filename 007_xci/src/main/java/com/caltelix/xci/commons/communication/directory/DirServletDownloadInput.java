/*
 * Carries a work directory and file name for a directory servlet download request. The
 * two-argument constructor builds it directly, toJson() writes both values under fixed keys, and
 * the JSON constructor reads them back under the same keys.
 */
package com.caltelix.xci.commons.communication.directory;

import com.caltelix.xci.commons.communication.XCIJsonRequestData;

import org.json.JSONObject;

public class DirServletDownloadInput implements XCIJsonRequestData {

    private final String JSON_PARAM_WORKDIR = "workdir";
    private final String JSON_PARAM_FILENAME = "filename";
    
    public final String workdir;
    public final String filename;
    
    public DirServletDownloadInput(final String workdir, final String filename) {
        this.workdir = workdir;
        this.filename = filename;
    }

    public DirServletDownloadInput(final JSONObject json) {

        // Both keys must be present; a missing one raises IllegalArgumentException before any
        // field is assigned.
        if (!json.has(JSON_PARAM_WORKDIR) || !json.has(JSON_PARAM_FILENAME)) {
            throw new IllegalArgumentException("Request data does not contain workdir or filename!");
        }

        this.workdir = json.getString(JSON_PARAM_WORKDIR);
        this.filename = json.getString(JSON_PARAM_FILENAME);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        json.put(JSON_PARAM_WORKDIR, this.workdir);
        json.put(JSON_PARAM_FILENAME, this.filename);
        return json;
    }

}
