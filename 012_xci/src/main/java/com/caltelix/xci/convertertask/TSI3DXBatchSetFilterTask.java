/*
 * Configures the batch set-filter job with a fixed task type, the setf job name and the setf_w
 * work directory. Everything else, including construction from JSON, is handled by the input-file
 * converter base.
 */
package com.caltelix.xci.convertertask;

import org.json.JSONObject;

public class TSI3DXBatchSetFilterTask extends TSI3DXBatchInputFileConverterTask {
	/**
	 * Also used by the input and result classes to name setf_input.xml and setf_result.xml.
	 */
	static final String SET_FILTER_JOB_NAME = "setf";
	private static final String SET_FILTER_WORKDIR_NAME = "setf_w";
	
	public TSI3DXBatchSetFilterTask(String serverName, String inputDirectory, String outputDirectory, String workDirectory,
			long timeout, boolean keepWorkDirectory, String additionalArguments) {
		super(ConverterServerTaskType.TSI3DXBATCH_V6_SET_FILTER, SET_FILTER_JOB_NAME, SET_FILTER_WORKDIR_NAME, serverName,
				inputDirectory, outputDirectory, workDirectory, timeout, keepWorkDirectory, additionalArguments);
	}
	
	public TSI3DXBatchSetFilterTask(JSONObject json) {
		super(json);
	}

	@Override
	public String toString() {
		return "TSI3DXBatchSetFilterTask(" + this.getTaskParametersAsString() + ")";
	}
}
