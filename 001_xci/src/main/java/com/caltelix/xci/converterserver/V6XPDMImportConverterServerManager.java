/*
 * Runs a configured XPDM import command on a ConverterServer host, with two instances of the class
 * that differ only in which host list they use. doV6XPDMImport checks that ConverterServer use is
 * enabled and selects the import hosts or the native import hosts by comparing itself to the two
 * static instances. It then prepares the working directory with the data directory and import
 * options. Next it calls ResourceBalancer with the pool, TDS URL, timeout and hosts, passing
 * itself and a map holding the processing configuration. callProcessing finds the command named
 * cmdName, converts it and sends it through ConverterServerUtil.v6XPDMImport. The working
 * directory is finished afterwards.
 */
package com.caltelix.xci.converterserver;

import com.caltelix.xci.commons.ConverterServerUtil;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.EnoviaXPDMImportInfo;
import com.caltelix.xci.enovia.EnoviaXPDMImport;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.EnoviaXPDMImportBase;
import com.caltelix.xci.processing.EnoviaXPDMImportParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ConverterServer interface for the V6 XPDM import.
 * The instance from getInstanceForPowerByImport() uses the native import hosts.
 */
public class V6XPDMImportConverterServerManager extends AbstractConverterServerManager {
	
	private static final Logger LOG = LogManager.getLogger(V6XPDMImportConverterServerManager.class);

	/**
	 * Both instances are created eagerly at class load; doV6XPDMImport tells them apart only by
	 * object identity, not by any field.
	 */
	private static V6XPDMImportConverterServerManager singleton = new V6XPDMImportConverterServerManager();
	private static V6XPDMImportConverterServerManager singletonForPowerByImport = new V6XPDMImportConverterServerManager();
	
	public static V6XPDMImportConverterServerManager getInstance() {
		return singleton;
	}

	/**
	 * Same class and same callProcessing; only the host list chosen in doV6XPDMImport differs for
	 * this instance.
	 */
	public static V6XPDMImportConverterServerManager getInstanceForPowerByImport() {
		return singletonForPowerByImport;
	}
	
	@Override
	protected void callProcessing(String host, String workdir,
			String loopback, String cmdName, Integer priority, String queue,
			boolean dynamicQueue, boolean thinLinkedClone,
			boolean useFileFilter, String additionalFileFilter,
			List<String> commands, Map<String, Object> processingObject) throws XciException {
		
		Enovia.XPDMImportProcessing.XPDMImportCommand adminCommand = null;
		// Reads the "xpdmImportProcessing" entry stored by doV6XPDMImport; unlike the revise and
		// SetFilter managers, no job name is carried in the map.
		Enovia.XPDMImportProcessing exeProcessing = (Enovia.XPDMImportProcessing) processingObject.get("xpdmImportProcessing");
		List<Enovia.XPDMImportProcessing.XPDMImportCommand> commandList = exeProcessing.getXPDMImportCommand();
		if (commandList != null) {
			// The scan does not stop at the first hit, so for duplicate command names the last
			// matching entry is used; null commands and null names are skipped.
			for (Enovia.XPDMImportProcessing.XPDMImportCommand command : commandList) {
				if (command != null && command.getCommandName() != null && command.getCommandName().equals(cmdName)) {
					adminCommand = command;
				}
			}
		}
		// An absent or empty command list, or no matching name, fails here before anything is sent
		// to ConverterServer.
		if (adminCommand == null) {
			throw new XciException("XPDMImportCommand [" + cmdName + "] not configured");
		}
		
		// The cast via Object always compiles, but at run time it throws ClassCastException unless
		// the command is also an EnoviaXPDMImportInfo. The parameters and the
		// ADDITIONAL_FILTER_CONVERTER setting then go to ConverterServerUtil.v6XPDMImport, with no
		// job name.
		EnoviaXPDMImportParameter enoviaXPDMImportParameter = EnoviaXPDMImport.getEnoviaXPDMImportParameter((EnoviaXPDMImportInfo) (Object) adminCommand);
		
		// call ConverterServerUtil to handle the communication between XCI and ConverterServer
		ConverterServerUtil.v6XPDMImport(host, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"), workdir, loopback, enoviaXPDMImportParameter,
				priority, queue, dynamicQueue, thinLinkedClone, useFileFilter, additionalFileFilter, commands);
	}
	

	/**
	 * Executes an XPDM import activity on ConverterServer
	 * @param activity processing configuration
	 * @param host CS host
	 * @param workdir working directory
	 * @param dataDir directory with the data to import
	 * @param overwriteExisting overwrite existing objects
	 * @param ignoreErrors ignore errors
	 * @param importIntoSelectedParent parent to import into
	 * @param commands list of property strings
	 * @param cmdName name of XPDMImportCommand
	 * @return result of the execution
	 * @throws XciException on configuration or connection errors
	 */
	public boolean doV6XPDMImport(
			Enovia.XPDMImportProcessing activity,
			String host,
			String workdir,
			String dataDir,
			boolean overwriteExisting,
			boolean ignoreErrors,
			String importIntoSelectedParent,
			List<String> commands,
			String cmdName) throws XciException {
		LOG.debug("V6XPDMImportConverterServerManager.doV6XPDMImport start");
		try {
			// A null activity or a disabled ConverterServer flag stops the import before host
			// selection and preparation.
			if (activity == null || activity.isUsecs() == false) {
				throw new XciException("CS not configured");
			}
			List<String> targetHosts = null;
			// Compared with ==, so an instance built through the default constructor matches
			// neither branch, keeps targetHosts null and fails with the no-hosts exception below.
			if (singleton == this) {
				targetHosts = activity.getXPDMImportHost();;
			} else if (singletonForPowerByImport == this) {
				targetHosts = activity.getXPDMImportNativeHost();
			}
			if (targetHosts == null || targetHosts.isEmpty()) {
				throw new XciException("No XPDMImportHosts configured");
			}

			File workDir = new File(workdir);
			// Preparation runs before the balancer, so the import options are applied to the
			// working directory before any host is asked to run the command.
			EnoviaXPDMImportBase.prepareXPDMImports(workDir, dataDir, overwriteExisting, ignoreErrors, importIntoSelectedParent);
						
			String pool = activity.getResource();
			String tdsUrl = activity.getTdsUrl();
			long timeout = activity.getCsTimeout();

			// A new map per call keeps concurrent imports on the same shared instance apart.
			Map<String, Object> processingObject = new HashMap<String, Object>();
			processingObject.put("xpdmImportProcessing", activity);

			boolean result = ResourceBalancer.getInstance().findHostAndExecute(pool, this, targetHosts, tdsUrl, timeout, host, workdir, 
					commands, processingObject, cmdName);

			// Runs whatever the boolean result is, but is skipped when preparation or the balancer
			// throws, since the finally block only logs.
			EnoviaXPDMImportBase.finishImportXPDM(workDir);
			
			return result;
		} finally {
			LOG.debug("V6FileImportConverterServerManager.doV6FileImport end");
		}
	}		

}
