/*
 * Adds the COMRecon executable path and option file path to the shared converter task state, and
 * nests them under a "comrecon" object in the JSON form. The shown subclasses start that
 * executable with the option file path as its only argument.
 */
package com.caltelix.xci.convertertask;

import org.json.JSONObject;

public abstract class COMReconConverterTask extends ConverterServerTask {
    protected String comReconPath;
    protected String comReconOptionFilePath;

    protected COMReconConverterTask(ConverterServerTaskType taskType, String workDirectory, long timeout,
            boolean isTaskkillEnabled, String taskkillCommand) {
        super(taskType, workDirectory, timeout, isTaskkillEnabled, taskkillCommand);
    }

    /**
     * Reads the base fields first and then the nested comrecon object; if the object or either key
     * is missing, org.json throws a JSONException.
     */
    protected COMReconConverterTask(JSONObject src) {
        super(src);
        JSONObject comReconObject = src.getJSONObject("comrecon");
        comReconPath = comReconObject.getString("comreconPath");
        comReconOptionFilePath = comReconObject.getString("comReconOptionFilePath");
    }

    /**
     * Builds the base JSON and then adds the nested object. A null path is left out by put, so the
     * JSON constructor would later fail on that missing key.
     */
    @Override
    public JSONObject toJSON() {
        JSONObject objectType = new JSONObject();
        objectType.put("comreconPath", comReconPath);
        objectType.put("comReconOptionFilePath", comReconOptionFilePath);
        JSONObject root = super.toJSON();
        root.put("comrecon", objectType);
        return root;
    }

    public void setComReconPath(String comReconPath) {
        this.comReconPath = comReconPath;
    }

    public void setComReconOptionFilePath(String comReconOptionFilePath) {
        this.comReconOptionFilePath = comReconOptionFilePath;
    }

    @Override
    protected String getTaskParametersAsString() {
        return "comReconPath=" + comReconPath + "; comReconOptionFilePath=" + comReconOptionFilePath + "; " +
                super.getTaskParametersAsString();
    }

    @Override
    public String toString() {
        return "COMReconConverterTask(" + getTaskParametersAsString() + ")";
    }
}
