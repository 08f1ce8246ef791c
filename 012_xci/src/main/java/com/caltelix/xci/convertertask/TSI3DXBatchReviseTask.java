/*
 * Configures the batch revise job by fixing the task type, job name and work directory name.
 * Everything else, including construction from JSON, is handled by the input-file converter base.
 */
package com.caltelix.xci.convertertask;

import org.json.JSONObject;

public class TSI3DXBatchReviseTask extends TSI3DXBatchInputFileConverterTask {
	/**
	 * Shared with the input and result classes, which build revise_input.xml and revise_result.xml
	 * from it.
	 */
	static final String REVISE_JOB_NAME = "revise";
	private static final String REVISE_WORKDIR_NAME = "revise_w";
		
	public TSI3DXBatchReviseTask(String serverName, String inputDirectory, String outputDirectory, String workDirectory,
			long timeout, boolean keepWorkDirectory, String additionalArguments) {
		super(ConverterServerTaskType.TSI3DXBATCH_V6_REVISE, REVISE_JOB_NAME, REVISE_WORKDIR_NAME, serverName,
				inputDirectory, outputDirectory, workDirectory, timeout, keepWorkDirectory, additionalArguments);
	}
	
	public TSI3DXBatchReviseTask(JSONObject json) {
		super(json);
	}

	@Override
	public String toString() {
		return "TSI3DXBatchReviseTask(" + this.getTaskParametersAsString() + ")";
	}
}
