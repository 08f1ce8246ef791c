/*
 * Holds a directory servlet list request: a work directory plus sets of file names and extensions.
 * The set constructor builds it directly; toJson() writes the work directory as a string and each
 * set as a JSON array. The JSON constructor rebuilds the sets from those arrays, so duplicate
 * entries collapse and array order is not kept.
 */
package com.caltelix.xci.commons.communication.directory;

import com.caltelix.xci.commons.communication.XCIJsonRequestData;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirServletListInput implements XCIJsonRequestData {

    private final String JSON_PARAM_WORKDIR = "workdir";
    private final String JSON_PARAM_FILENAMES = "filenames";
    private final String JSON_PARAM_EXTENSIONS = "extensions";

    public final String workdir;
    public final Set<String> filenames;
    public final Set<String> extensions;

    public DirServletListInput(final String workdir, final Set<String> filenames, final Set<String> extensions) {
        this.workdir = workdir;
        this.filenames = filenames;
        this.extensions = extensions;
    }

    public DirServletListInput(final JSONObject json) {

        // Input is rejected when the work directory key is absent, or when both the filenames and
        // extensions keys are absent.
        if (!json.has(JSON_PARAM_WORKDIR) || (!json.has(JSON_PARAM_FILENAMES) && !json.has(JSON_PARAM_EXTENSIONS))) {
            throw new IllegalArgumentException("Request data does not contain workdir or filenames!");
        }

        this.workdir = json.getString(JSON_PARAM_WORKDIR);
        this.filenames = new HashSet<>();
        // Each array entry is read with getString, and the loop bound is the array's length at the
        // time of each check.
        for (int i = 0; i < json.getJSONArray(JSON_PARAM_FILENAMES).length(); i++) {
            this.filenames.add(json.getJSONArray(JSON_PARAM_FILENAMES).getString(i));
        }

        this.extensions = new HashSet<>();
        for (int i = 0; i < json.getJSONArray(JSON_PARAM_EXTENSIONS).length(); i++) {
            this.extensions.add(json.getJSONArray(JSON_PARAM_EXTENSIONS).getString(i));
        }
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        json.put(JSON_PARAM_WORKDIR, this.workdir);

        final JSONArray filenames = new JSONArray();
        // The set's iteration order decides the array order, so two calls on equal sets need not
        // produce identical arrays.
        for (final String filename: this.filenames) {
            filenames.put(filename);
        }
        json.put(JSON_PARAM_FILENAMES, filenames);

        final JSONArray extensions = new JSONArray();
        for (final String extension: this.extensions) {
            extensions.put(extension);
        }
        json.put(JSON_PARAM_EXTENSIONS, extensions);

        return json;
    }

}
