/*
 * Runs COMRecon V5-to-V6 preprocessing and V6-to-V5 postprocessing on a batch installation picked
 * by ResourceBalancer. Each entry point checks its section of the COMReconV5 admin settings and
 * builds its own task type with that section's timeout and the shared taskkill options. It then
 * filters the installation list by that section's targets and calls findHostAndExecute with this
 * manager. setInstallationSpecificOptionsToTask uses the task's class to choose which option file
 * goes with the shared COMReconV5.bat.
 */
package com.caltelix.xci.converterserver;

import com.caltelix.xci.convertertask.COMReconConverterTask;
import com.caltelix.xci.convertertask.COMReconV5PostprocessingTask;
import com.caltelix.xci.convertertask.COMReconV5PreprocessingTask;
import com.caltelix.xci.convertertask.ConverterServerTask;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.admin.BatchInstallation;
import com.caltelix.xci.settings.admin.COMReconV5;
import com.caltelix.xci.settings.util.BatchInstallationFilter;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class COMReconV5ConverterServerManager extends AbstractConverterServerManager {
	private static final Logger LOG = LogManager.getLogger(COMReconV5ConverterServerManager.class);

	private static final COMReconV5ConverterServerManager comReconV5ConverterServerManager = new COMReconV5ConverterServerManager();

	public static COMReconV5ConverterServerManager getInstance() {
		return comReconV5ConverterServerManager;
	}

	/**
	 * Fails with XciException before building anything if COMReconV5 or its V5ToV6Preprocessing
	 * section is missing; returns the boolean from findHostAndExecute.
	 */
	public boolean preprocess(OperationContext context, String taskId, List<String> converterTaskCommandStrings, String sslBackCall) throws XciException {
		if (context.getAdminSettings().getCOMReconV5() == null) {
			throw new XciException("No COMRecon installations defined, cannot run Preprocessing!");
		}
		if (context.getAdminSettings().getCOMReconV5().getV5ToV6Preprocessing() == null) {
			throw new XciException("No COMRecon -> V5ToV6Preprocessing defined, cannot run Preprocessing!");
		}

		COMReconV5PreprocessingTask task = new COMReconV5PreprocessingTask(taskId, context.getAdminSettings().getCOMReconV5().getV5ToV6Preprocessing().getTimeout(),
				getTaskkillEnabledSetting(context), getTaskkillCommandSetting(context));
		// Without a target element, an empty set goes to the filter; duplicates in the configured
		// list collapse in the HashSet.
		Set<String> targetIds = (context.getAdminSettings().getCOMReconV5().getV5ToV6Preprocessing().getTarget() != null) ?
				new HashSet<>(context.getAdminSettings().getCOMReconV5().getV5ToV6Preprocessing().getTarget().getInstallation()) : Collections.emptySet();

		List<BatchInstallation> installations = BatchInstallationFilter.filterInstallationsByTargetIds(
				context.getAdminSettings().getCOMReconV5().getInstallationList().getInstallation(),
				targetIds);
		String resourceName = context.getAdminSettings().getCOMReconV5().getV5ToV6Preprocessing().getResource();
		return ResourceBalancer.getInstance().findHostAndExecute(resourceName, this, installations, task, converterTaskCommandStrings, sslBackCall);
	}

	/**
	 * Mirrors preprocess but reads the V6ToV5Postprocessing section for timeout, targets and
	 * resource, and also gives the task a log file name.
	 */
	public boolean postprocess(OperationContext context, String taskId, String logPrefix, List<String> converterTaskCommandStrings, String sslBackCall) throws XciException {
		if (context.getAdminSettings().getCOMReconV5() == null) {
			throw new XciException("No COMRecon installations defined, cannot run Postprocessing!");
		}
		if (context.getAdminSettings().getCOMReconV5().getV6ToV5Postprocessing() == null) {
			throw new XciException("No COMRecon -> V6ToV5Postprocessing defined, cannot run Postprocessing!");
		}

		// Only the last path element is kept: a logPrefix of logs/task1 yields task1.
		String logFileName = Paths.get(logPrefix).getFileName().toString();

		COMReconV5PostprocessingTask task = new COMReconV5PostprocessingTask(taskId, logFileName,
				context.getAdminSettings().getCOMReconV5().getV6ToV5Postprocessing().getTimeout(),
				getTaskkillEnabledSetting(context), getTaskkillCommandSetting(context));
		// Targets are read from the postprocessing section, independent of the preprocessing
		// targets.
		Set<String> targetIds = (context.getAdminSettings().getCOMReconV5().getV6ToV5Postprocessing().getTarget() != null) ?
				new HashSet<>(context.getAdminSettings().getCOMReconV5().getV6ToV5Postprocessing().getTarget().getInstallation()) : Collections.emptySet();

		List<BatchInstallation> installations = BatchInstallationFilter.filterInstallationsByTargetIds(
				context.getAdminSettings().getCOMReconV5().getInstallationList().getInstallation(),
				targetIds);
		String resourceName = context.getAdminSettings().getCOMReconV5().getV6ToV5Postprocessing().getResource();
		return ResourceBalancer.getInstance().findHostAndExecute(resourceName, this, installations, task, converterTaskCommandStrings, sslBackCall);
	}


	/**
	 * Both casts assume V5 installation and COMRecon task types. The task class picks the option
	 * file: preprocessing uses go/XCI_V5_V6.opt, postprocessing uses go/XCI_V6_V5.opt, and both
	 * run go/COMReconV5.bat under COMReconPath. Any other task type gets IllegalArgumentException;
	 * a relative COMReconPath is made absolute against the working directory.
	 */
	@Override
	protected void setInstallationSpecificOptionsToTask(BatchInstallation batchInstallation, ConverterServerTask converterServerTask) throws XciException {
		COMReconV5.InstallationList.Installation installation = (COMReconV5.InstallationList.Installation) batchInstallation;
		COMReconConverterTask task = (COMReconConverterTask) converterServerTask;

		Path comReconBat = Paths.get(installation.getCOMReconPath(), "go", "COMReconV5.bat");
		Path comReconFile;
		if (task instanceof COMReconV5PreprocessingTask) {
			comReconFile = Paths.get(installation.getCOMReconPath(), "go", "XCI_V5_V6.opt");
		} else if (task instanceof COMReconV5PostprocessingTask) {
			comReconFile = Paths.get(installation.getCOMReconPath(), "go", "XCI_V6_V5.opt");
		} else {
			throw new IllegalArgumentException("Invalid converter task type: " + converterServerTask.getClass().getName());
		}

		task.setComReconPath(comReconBat.toAbsolutePath().toString());
		task.setComReconOptionFilePath(comReconFile.toAbsolutePath().toString());
		LOG.debug("updated installation specific parameters with: comReconPath = {}; comReconOptionFilePath= {}", comReconBat.toAbsolutePath().toString(), comReconFile.toAbsolutePath().toString());
	}
}
