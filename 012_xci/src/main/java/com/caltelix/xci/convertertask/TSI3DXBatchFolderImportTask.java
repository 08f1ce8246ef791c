/*
 * Configures the batch run for a folder import: the fixed job name fimp and work directory fimp_w
 * go to the shared input-file task, which does the running.
 */
package com.caltelix.xci.convertertask;

import org.json.JSONObject;

/**
 * Task to run TSI3DXBatch to import a folder
 */
public class TSI3DXBatchFolderImportTask extends TSI3DXBatchInputFileConverterTask {
	
	static final String FOLDER_IMPORT_JOB_NAME = "fimp";
	private static final String FOLDER_IMPORT_WORKDIR_NAME = "fimp_w";
	
	public TSI3DXBatchFolderImportTask(String solidWorksCollectionDir, String folderImportInputFile, String serverUrl, String login, long timeoutMillis, boolean debug, String baseDir) {
		super(ConverterServerTaskType.TSI3DXBATCH_V6_FOLDER_IMPORT, FOLDER_IMPORT_JOB_NAME, FOLDER_IMPORT_WORKDIR_NAME, solidWorksCollectionDir, folderImportInputFile, serverUrl, login, timeoutMillis, debug, baseDir);
	}

	/**
	 * Restores a task from its JSON form; every field is read by the superclasses.
	 */
	public TSI3DXBatchFolderImportTask(JSONObject taskJSON) {
		super(taskJSON);
	}
	
	@Override
	public String toString() {
		return "TSI3DXBatchFolderImportTask(" + this.getTaskParametersAsString() + ")";
	}
}
