package com.caltelix.xci.convertertask;

import org.json.JSONObject;

/**
 * Task to run TSI3DXBatch to export a folder (or bookmark) structure
 */
public class TSI3DXBatchFolderExportTask extends TSI3DXBatchInputFileConverterTask {

	/**
	 * Job name passed to the batch base class; the input and result files are named after it
	 * (fexp_input.xml, fexp_result.xml).
	 */
	static final String FOLDER_EXPORT_JOB_NAME = "fexp";
	/**
	 * This is the name of the work directory passed to the base class, next to the job name.
	 */
	private static final String FOLDER_EXPORT_WORKDIR_NAME = "fexp_w";

	public TSI3DXBatchFolderExportTask(String workDirectory, String inputFileName, String serverUrl, String environment,
			long timeout, boolean isTaskkillEnabled, String taskkillCommand) {
		super(ConverterServerTaskType.TSI3DXBATCH_V6_FOLDER_EXPORT, FOLDER_EXPORT_JOB_NAME, FOLDER_EXPORT_WORKDIR_NAME,
				workDirectory, inputFileName, serverUrl, environment, timeout, isTaskkillEnabled, taskkillCommand);
	}

	/**
	 * This constructor takes every task parameter from taskJSON instead of the constants above.
	 */
	public TSI3DXBatchFolderExportTask(JSONObject taskJSON) {
		super(taskJSON);
	}

	@Override
	public String toString() {
		return "TSI3DXBatchFolderExportTask(" + this.getTaskParametersAsString() + ")";
	}
}
