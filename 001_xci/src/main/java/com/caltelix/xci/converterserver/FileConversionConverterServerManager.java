/*
 * Runs file conversions by matching each requested input/output type pair to a conversion task
 * definition from the admin settings. Generic and power-by requests share one loop and differ only
 * in which definition list they search. A definition that accepts lists gets one FileConverterTask
 * for all its files; otherwise each file pair gets its own task. Each task goes to
 * ResourceBalancer with the definition's targets and resource.
 * setInstallationSpecificOptionsToTask copies the chosen installation's conversion command onto
 * the task. The static helpers split the definitions by their XML element name.
 */
package com.caltelix.xci.converterserver;

import com.caltelix.xci.convertertask.ConverterServerTask;
import com.caltelix.xci.convertertask.FileConverterTask;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.service.FileConversion;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.admin.BatchInstallation;
import com.caltelix.xci.settings.admin.FileConversionTask;
import com.caltelix.xci.settings.admin.XCIAdminSettings;
import com.caltelix.xci.settings.util.BatchInstallationFilter;

import jakarta.xml.bind.JAXBElement;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileConversionConverterServerManager extends AbstractConverterServerManager {
	private static final Logger LOG = LogManager.getLogger(FileConversionConverterServerManager.class);

	private static final FileConversionConverterServerManager fileConversionConverterServerManager = new FileConversionConverterServerManager();

	public static FileConversionConverterServerManager getInstance() {
		return fileConversionConverterServerManager;
	}

	/**
	 * Searches definitions stored under the ConversionTask element.
	 */
	public boolean genericFileConversion(OperationContext context, String taskId, Map<FileConversion.ConversionType, List<FileConverterTask.FileConverterTaskInOutPair>> fileConversionPairs, List<String> converterTaskCommandStrings, String sslBackCall) throws XciException {
		return fileConversion(context, taskId, fileConversionPairs, false, converterTaskCommandStrings, sslBackCall);
	}

	/**
	 * Searches definitions stored under the ConversionTaskPowerBy element.
	 */
	public boolean powerByFileConversion(OperationContext context, String taskId, Map<FileConversion.ConversionType, List<FileConverterTask.FileConverterTaskInOutPair>> fileConversionPairs, List<String> converterTaskCommandStrings, String sslBackCall) throws XciException {
		return fileConversion(context, taskId, fileConversionPairs, true, converterTaskCommandStrings, sslBackCall);
	}

	/**
	 * Returns true only if every submission succeeded; a failure logs the files and continues with
	 * the remaining work. An empty map submits nothing and returns true once the settings checks
	 * pass.
	 */
	private boolean fileConversion(OperationContext context, String taskId, Map<FileConversion.ConversionType, List<FileConverterTask.FileConverterTaskInOutPair>> fileConversionPairs,
	                               boolean isPowerByConversion, List<String> converterTaskCommandStrings, String sslBackCall) throws XciException {
		if (context.getAdminSettings().getFileConversion() == null) {
			throw new XciException("No FileConversion installations defined, cannot run FileConversion!");
		}
		if (context.getAdminSettings().getFileConversion().getConversionTaskDefinitions() == null) {
			throw new XciException("No FileConversion -> ConversionTask defined, cannot run FileConversion!");
		}

		boolean result = true;
		// Each map key carries one inputType/outputType pair, and its value is the list of files
		// to convert between them.
		for (var conversion : fileConversionPairs.entrySet()) {
			String inputType = conversion.getKey().inputType();
			String outputType = conversion.getKey().outputType();
			FileConversionTask fileConversionTask = isPowerByConversion ? findMatchingPowerByFileConversionTask(context.getAdminSettings(), inputType, outputType) :
					findMatchingGenericFileConversionTask(context.getAdminSettings(), inputType, outputType);
			// Throwing here ends the loop; tasks for entries handled earlier have already been
			// submitted.
			if (fileConversionTask == null) {
				throw new XciException("Found no matching conversion task for [" + inputType + "] to [" + outputType + "], cannot run FileConversion!");
			}

			// With three pairs in an entry, an accept-list definition submits one task holding all
			// three; otherwise three tasks are submitted, and a failure of the second still lets
			// the third run.
			if (fileConversionTask.isAcceptList()) {
				FileConverterTask task = new FileConverterTask(taskId, conversion.getValue(), fileConversionTask.getTimeout().longValue(),
						getTaskkillEnabledSetting(context), getTaskkillCommandSetting(context));
				if (!submitConversionTask(context, task, fileConversionTask, converterTaskCommandStrings, sslBackCall)) {
					result = false;
					LOG.error("file conversion failed for {} to {} with files: {}", inputType, outputType,
							conversion.getValue().stream()
									.map(p -> "(" + p.inputFileName() + ", " + p.outputFileName() + ")")
									.collect(Collectors.joining(", ")));
				}
			} else {
				for (var pair : conversion.getValue()) {
					FileConverterTask task = new FileConverterTask(taskId, pair, fileConversionTask.getTimeout().longValue(),
							getTaskkillEnabledSetting(context), getTaskkillCommandSetting(context));
					if (!submitConversionTask(context, task, fileConversionTask, converterTaskCommandStrings, sslBackCall)) {
						result = false;
						LOG.error("file conversion failed for {} to {} with files: ({}, {})", inputType, outputType,
								pair.inputFileName(),
								pair.outputFileName());
					}
				}
			}
		}

		return result;
	}

	/**
	 * Targets and resource come from the matched definition, but the installations always come
	 * from the FileConversion installation list.
	 */
	private boolean submitConversionTask(OperationContext context, FileConverterTask task, FileConversionTask fileConversionTask, List<String> converterTaskCommandStrings, String sslBackCall) throws XciException {
		Set<String> targetIds = (fileConversionTask.getTarget() != null) ? new HashSet<>(fileConversionTask.getTarget().getInstallation()) : Collections.emptySet();

		List<BatchInstallation> installations = BatchInstallationFilter.filterInstallationsByTargetIds(
				context.getAdminSettings().getFileConversion().getInstallationList().getInstallation(),
				targetIds);
		// Null when the definition names no resource; it is passed on as is.
		String resourceName = (fileConversionTask.getResource() != null) ? fileConversionTask.getResource() : null;
		return ResourceBalancer.getInstance().findHostAndExecute(resourceName, this, installations, task, converterTaskCommandStrings, sslBackCall);
	}

	/**
	 * The cast assumes a FileConversion installation and fails with ClassCastException for any
	 * other type.
	 */
	@Override
	protected void setInstallationSpecificOptionsToTask(BatchInstallation batchInstallation, ConverterServerTask converterServerTask) {
		FileConverterTask task = (FileConverterTask) converterServerTask;
		com.caltelix.xci.settings.admin.FileConversion.InstallationList.Installation installation = (com.caltelix.xci.settings.admin.FileConversion.InstallationList.Installation) batchInstallation;

		task.setConversionCommand(installation.getConversionCommand());
		LOG.debug("updated installation specific parameters with: conversionCommand = {}", installation.getConversionCommand());
	}

	public static List<FileConversionTask> getGenericFileConversionTaskDefinitions(XCIAdminSettings settings) {
		return getFileConversionTaskDefinitions(settings, "ConversionTask");
	}

	public static List<FileConversionTask> getPowerByFileConversionTaskDefinitions(XCIAdminSettings settings) {
		return getFileConversionTaskDefinitions(settings, "ConversionTaskPowerBy");
	}

	/**
	 * The definitions list mixes both element kinds as JAXBElement values; filtering on the local
	 * element name separates them, and the unwrapped values come back as a list from
	 * Stream.toList. A missing FileConversion or definitions section yields an empty list.
	 */
	private static List<FileConversionTask> getFileConversionTaskDefinitions(XCIAdminSettings settings, String elementName) {
		return settings.getFileConversion() != null && settings.getFileConversion().getConversionTaskDefinitions() != null ?
				settings.getFileConversion().getConversionTaskDefinitions().getConversionTaskOrConversionTaskPowerBy().stream()
						.filter(element -> element.getName().getLocalPart().equals(elementName))
						.map(JAXBElement::getValue).toList() : Collections.emptyList();
	}

	public static FileConversionTask findMatchingGenericFileConversionTask(XCIAdminSettings settings, String inputType, String outputType) {
		return findMatchingFileConversionTask(settings, "ConversionTask", inputType, outputType);
	}

	public static FileConversionTask findMatchingPowerByFileConversionTask(XCIAdminSettings settings, String inputType, String outputType) {
		return findMatchingFileConversionTask(settings, "ConversionTaskPowerBy", inputType, outputType);
	}

	/**
	 * Types are compared with case-sensitive equals, and the first match in configured order wins;
	 * null means no definition fits.
	 */
	private static FileConversionTask findMatchingFileConversionTask(XCIAdminSettings settings, String definitionName, String inputType, String outputType) {
		return getFileConversionTaskDefinitions(settings, definitionName).stream()
				.filter(d -> d.getInputType().equals(inputType) && d.getOutputType().equals(outputType))
				.findFirst().orElse(null);
	}
}
