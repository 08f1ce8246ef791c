/*
 * Carries only the work directory for a directory servlet upload request. toJson() writes it under
 * the workdir key, and the JSON constructor reads it back, throwing IllegalArgumentException if
 * that key is missing.
 */
package com.caltelix.xci.commons.communication.directory;

import com.caltelix.xci.commons.communication.XCIJsonRequestData;

import org.json.JSONObject;

public class DirServletUploadInput implements XCIJsonRequestData {

    private final String JSON_PARAM_WORKDIR = "workdir";
    
    public final String workdir;
    
    public DirServletUploadInput(final String workdir) {
        this.workdir = workdir;

    }

    public DirServletUploadInput(final JSONObject json) {

        if (!json.has(JSON_PARAM_WORKDIR)) {
            throw new IllegalArgumentException("Request data does not contain workdir!");
        }

        this.workdir = json.getString(JSON_PARAM_WORKDIR);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        json.put(JSON_PARAM_WORKDIR, this.workdir);
        return json;
    }

}
