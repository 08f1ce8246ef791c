/*
 * Describes a batch change-ownership job as a task that can be saved to and rebuilt from JSON. It
 * fixes the task type, job name and work directory name for the parent converter task. It keeps
 * two settings of its own and adds them as extra command-line options when the parent builds the
 * batch command.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.StringUtil;

import org.json.JSONObject;

public class TSI3DXBatchClocTask extends TSI3DXBatchInputFileConverterTask {

  public static final String V5V6MASTER = "V5V6Master";
  static final String V6V5MASTER = "V6V5Master";

  static final String CLOC_JOB_NAME = "clocv5v6";
  private static final String CLOC_WORKDIR_NAME = "clocv5v6_w";
  private final String contextName;
  private final boolean isClocAllChildren;

  public TSI3DXBatchClocTask(String workDir, String inputFile, String contextName, boolean isClocAllChildren, String user, String password, long timeoutMillis, boolean keepFiles, String comment) {
    super(ConverterServerTaskType.TSI3DXBATCH_V6_CLOC, CLOC_JOB_NAME, CLOC_WORKDIR_NAME, workDir, inputFile, user, password, timeoutMillis, keepFiles, comment);
    this.contextName = contextName;
    this.isClocAllChildren = isClocAllChildren;
  }

  /**
   * Reads the settings from the nested cloc object that toJSON writes. org.json throws a
   * JSONException if that object or either key is missing, so both methods must keep the same key
   * names.
   */
  public TSI3DXBatchClocTask(JSONObject json) {
    super(json);
    JSONObject object = json.getJSONObject("cloc");
    this.contextName = object.getString("contextName");
    this.isClocAllChildren = object.getBoolean("isClocAllChildren");
  }

  @Override
  public JSONObject toJSON() {
    JSONObject json = new JSONObject();
    json.put("contextName", contextName);
    json.put("isClocAllChildren", isClocAllChildren);
    JSONObject parentJson = super.toJSON();
    parentJson.put("cloc", json);
    return parentJson;
  }

  @Override
  protected String buildTSI3DXBatchSpecificCommandArgs() {
    StringBuilder arguments = new StringBuilder();
    arguments.append(super.buildTSI3DXBatchSpecificCommandArgs());
    if (!StringUtil.isNullOrEmpty(contextName)) {
      // The escaped quotes put a backslash before each quote in the argument, so a context name of
      // Site A becomes -SiteId \"Site A\". A null or empty name adds nothing.
      arguments.append(" -SiteId \\\"").append(contextName).append("\\\"");
    }
    if (isClocAllChildren) {
      arguments.append(" -CoexAdmin_Propagate All");
    }
    return arguments.toString();
  }

  @Override
  protected String getTaskParametersAsString() {
    return "contextName=" + contextName + "; " + "isClocAllChildren=" + isClocAllChildren + "; " + super.getTaskParametersAsString();
  }

  @Override
  public String toString() {
    return "TSI3DXBatchClocTask(" + getTaskParametersAsString() + ")";
  }
}
