/*
 * Base for batch tasks driven by an input XML file. It keeps the file name, adds it to the JSON
 * form and the command line, and runs the batch process in a fixed sequence. Subclasses supply the
 * job type and may append more arguments after -InputFile.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.XciException;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Abstract task to run TSI3DXBatch with an input file
 */
public abstract class TSI3DXBatchInputFileConverterTask extends TSI3DXBatchConverterTask {
	
	private final String inputFileName;
	
	protected TSI3DXBatchInputFileConverterTask(ConverterServerTaskType taskType, String jobName, String jobWorkDirName, String solidWorksCollectionDir, String folderImportInputFile, String serverUrl, String login, long timeoutMillis, boolean debug, String baseDir) {
		super(taskType, jobName, jobWorkDirName, solidWorksCollectionDir, serverUrl, login, timeoutMillis, debug, baseDir);
		this.inputFileName = folderImportInputFile;
	}

 	/**
 	 * Expects a tsi3dxBatchInputFileInfo object with an input.xml key, the same layout toJSON
 	 * writes, so a task survives a JSON round trip.
 	 */
 	protected TSI3DXBatchInputFileConverterTask(JSONObject taskJSON) {
		super(taskJSON);
		JSONObject input = taskJSON.getJSONObject("tsi3dxBatchInputFileInfo");
		this.inputFileName = input.getString("input.xml");
	}

 	@Override
	public JSONObject toJSON() {
 		JSONObject input = new JSONObject();
		input.put("input.xml", inputFileName);
		JSONObject taskJSON =  super.toJSON();
		taskJSON.put("tsi3dxBatchInputFileInfo", input);
		return taskJSON;
	}

	@Override
	protected String buildTSI3DXBatchSpecificCommandArgs() {
		StringBuilder sb = new StringBuilder();
		// The name is resolved against workDirectory, and the absolute path is wrapped in
		// backslash-escaped quotes. For example, workDirectory /w and fimp_input.xml give
		// -InputFile \"/w/fimp_input.xml\" with a leading space.
		sb.append(" -InputFile \\\"").append(Paths.get(workDirectory, inputFileName).toAbsolutePath()).append("\\\"");
		return sb.toString();
	}
	
	@Override
	public boolean run(List<String> infoMessages) throws XciException {
		final String fn = "TSI3DXBatchInputFileConverterTask.run";
		Tasklogger.startFunction(fn);
		// The work directory is created before the process starts, and results are copied back
		// after it ends, whatever the exit code.
		try {
			// Work directory
			createBatchWorkdir();
			// Run
			int exitCode = runProcess(this.buildTSI3DXBatchCommandArgs(), Collections.emptyMap());
			// Get Results
			this.copyBatchResultsToWorkdir();
			// Only exit code 0 counts as success; results were already collected above even on
			// failure.
			return (exitCode == 0);
		} finally {
			Tasklogger.endFunction(fn);
		}
	}
	
	@Override
	protected String getTaskParametersAsString() {
		return "inputFileName=" + inputFileName + "; " + super.getTaskParametersAsString();
	}
	
	@Override
	public String toString() {
		return "TSI3DXBatchInputFileConverterTask(" + this.getTaskParametersAsString() + ")";
	}
}
