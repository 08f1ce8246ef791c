/*
 * Configures a batch run that imports mapping info. On top of the input-file task it holds three
 * optional values and stores them in its JSON form under mappingInfo. Each non-empty value becomes
 * a command-line option after -InputFile.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.StringUtil;

import org.json.JSONObject;

/**
 * Task to run TSI3DXBatch to import mapping info
 */
public class TSI3DXBatchMappingInfoTask extends TSI3DXBatchInputFileConverterTask {
	
	static final String MAPPING_INFO_JOB_NAME = "minfo";
	private static final String MAPPING_INFO_WORKDIR_NAME = "minfo_w";
	/**
	 * The result, exposed and context values may be null; a null or empty one adds no option.
	 */
	private final String mappingInfoResult;
	private final String mappingInfoExposed;
	private final String contextName;

	public TSI3DXBatchMappingInfoTask(String solidWorksCollectionDir, String mappingInfoImportInputFile, String mappingInfoResult, String mappingInfoExposed, String contextName, String serverUrl, String login, long timeoutMillis, boolean debug, String baseDir) {
		super(ConverterServerTaskType.TSI3DXBATCH_V6_MAPPING_INFO, MAPPING_INFO_JOB_NAME, MAPPING_INFO_WORKDIR_NAME, solidWorksCollectionDir, mappingInfoImportInputFile, serverUrl, login, timeoutMillis, debug, baseDir);
		this.mappingInfoResult = mappingInfoResult;		
		this.mappingInfoExposed = mappingInfoExposed;		
		this.contextName = contextName;		
	}

	/**
	 * Requires a mappingInfo object; any of its three keys that is absent is restored as null,
	 * so null values round-trip.
	 */
	public TSI3DXBatchMappingInfoTask(JSONObject taskJSON) {
		super(taskJSON);
		JSONObject infos = taskJSON.getJSONObject("mappingInfo");
		this.mappingInfoResult = infos.optString("mappingInfoResult", null);
		this.mappingInfoExposed = infos.optString("mappingInfoExposed", null);
		this.contextName = infos.optString("contextName", null);
	}

	@Override
	public JSONObject toJSON() {
		JSONObject infos = new JSONObject();
		// JSONObject.put with a null value leaves the key out, so null fields are absent from the
		// JSON, and the optString defaults in the constructor turn them back into null.
		infos.put("mappingInfoResult", this.mappingInfoResult);
		infos.put("mappingInfoExposed", this.mappingInfoExposed);
		infos.put("contextName", this.contextName);
		JSONObject taskJSON =  super.toJSON();
		taskJSON.put("mappingInfo", infos);
		return taskJSON;
	}

	@Override
	protected String buildTSI3DXBatchSpecificCommandArgs() {
		StringBuilder sb = new StringBuilder();
		// The inherited -InputFile argument comes first. For example, a task with only contextName
		// S1 set adds -SiteId \"S1\" after it, since contextName is passed under the SiteId option
		// name.
		sb.append(super.buildTSI3DXBatchSpecificCommandArgs());
		if (!StringUtil.isNullOrEmpty(mappingInfoResult)) {
			sb.append(" -MappingInfoResult \\\"").append(mappingInfoResult).append("\\\"");
		}
		if (!StringUtil.isNullOrEmpty(mappingInfoExposed)) {
			sb.append(" -MappingInfoExposed \\\"").append(mappingInfoExposed).append("\\\"");
		}
		if (!StringUtil.isNullOrEmpty(contextName)) {
			sb.append(" -SiteId \\\"").append(contextName).append("\\\"");
		}
		return sb.toString();
	}
	
	@Override
	protected String getTaskParametersAsString() {
		return "mappingInfoExposed=" + mappingInfoExposed + "; mappingInfoResult=" + mappingInfoResult + "; " + super.getTaskParametersAsString();
	}

	@Override
	public String toString() {
		return "TSI3DXBatchMappingInfoTask(" + this.getTaskParametersAsString() + ")";
	}
}
