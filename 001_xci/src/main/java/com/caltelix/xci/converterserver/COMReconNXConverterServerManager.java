/*
 * Runs NX-to-V6 preprocessing through COMRecon on a batch installation picked by ResourceBalancer.
 * preprocess checks the COMReconNX admin settings and builds a COMReconNXPreprocessingTask with
 * the configured timeout and taskkill options. It narrows the installation list to the configured
 * targets and passes it, the task and this manager to findHostAndExecute.
 * setInstallationSpecificOptionsToTask writes the chosen installation's batch file and option file
 * paths onto the task.
 */
package com.caltelix.xci.converterserver;

import com.caltelix.xci.convertertask.COMReconConverterTask;
import com.caltelix.xci.convertertask.COMReconNXPreprocessingTask;
import com.caltelix.xci.convertertask.ConverterServerTask;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.admin.BatchInstallation;
import com.caltelix.xci.settings.admin.COMReconNX;
import com.caltelix.xci.settings.util.BatchInstallationFilter;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class COMReconNXConverterServerManager extends AbstractConverterServerManager {
	private static final Logger LOG = LogManager.getLogger(COMReconNXConverterServerManager.class);

	private static final COMReconNXConverterServerManager comReconNXConverterServerManager = new COMReconNXConverterServerManager();

	public static COMReconNXConverterServerManager getInstance() {
		return comReconNXConverterServerManager;
	}

	/**
	 * Both checks run before the task is built, so a missing COMReconNX or NXToV6Preprocessing
	 * section fails with XciException rather than a NullPointerException in the chained getters;
	 * the result is whatever findHostAndExecute returns.
	 */
	public boolean preprocess(OperationContext context, String taskId, Path logPrefixPath, List<String> converterTaskCommandStrings, String sslBackCall) throws XciException {
		if (context.getAdminSettings().getCOMReconNX() == null) {
			throw new XciException("No COMReconNX installations defined, cannot run NX preprocessing!");
		}
		if (context.getAdminSettings().getCOMReconNX().getNXToV6Preprocessing() == null) {
			throw new XciException("No COMReconNX -> NXToV6Preprocessing defined, cannot run NX preprocessing!");
		}

		COMReconNXPreprocessingTask task = new COMReconNXPreprocessingTask(taskId, logPrefixPath, context.getAdminSettings().getCOMReconNX().getNXToV6Preprocessing().getTimeout(),
				getTaskkillEnabledSetting(context), getTaskkillCommandSetting(context));
		// Target ids come from the optional target element; without one, an empty set goes to the
		// filter.
		Set<String> targetIds = (context.getAdminSettings().getCOMReconNX().getNXToV6Preprocessing().getTarget() != null) ?
				new HashSet<>(context.getAdminSettings().getCOMReconNX().getNXToV6Preprocessing().getTarget().getInstallation()) : Collections.emptySet();

		List<BatchInstallation> installations = BatchInstallationFilter.filterInstallationsByTargetIds(
				context.getAdminSettings().getCOMReconNX().getInstallationList().getInstallation(),
				targetIds);
		String resourceName = context.getAdminSettings().getCOMReconNX().getNXToV6Preprocessing().getResource();
		return ResourceBalancer.getInstance().findHostAndExecute(resourceName, this, installations, task, converterTaskCommandStrings, sslBackCall);
	}

	/**
	 * Both casts assume NX installation and COMRecon task types and otherwise fail with
	 * ClassCastException; any task other than NX preprocessing gets IllegalArgumentException. With
	 * COMReconPath C:/cr, the task gets C:/cr/go/COMReconNX.bat and C:/cr/go/XCI_NX_V6.opt, and a
	 * relative path is made absolute against the working directory.
	 */
	@Override
	protected void setInstallationSpecificOptionsToTask(BatchInstallation batchInstallation, ConverterServerTask converterServerTask) throws XciException {
		COMReconNX.InstallationList.Installation installation = (COMReconNX.InstallationList.Installation) batchInstallation;
		COMReconConverterTask task = (COMReconConverterTask) converterServerTask;

		Path comReconBat = Paths.get(installation.getCOMReconPath(), "go", "COMReconNX.bat");
		Path comReconFile;
		if (task instanceof COMReconNXPreprocessingTask) {
			comReconFile = Paths.get(installation.getCOMReconPath(), "go", "XCI_NX_V6.opt");
		} else {
			throw new IllegalArgumentException("Invalid converter task type: " + converterServerTask.getClass().getName());
		}

		task.setComReconPath(comReconBat.toAbsolutePath().toString());
		task.setComReconOptionFilePath(comReconFile.toAbsolutePath().toString());
		LOG.debug("updated installation specific parameters with: comReconPath = {}; comReconOptionFilePath= {}", comReconBat.toAbsolutePath().toString(), comReconFile.toAbsolutePath().toString());
	}
}
