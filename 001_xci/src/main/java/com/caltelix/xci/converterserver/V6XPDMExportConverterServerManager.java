package com.caltelix.xci.converterserver;

import com.caltelix.xci.commons.ConverterServerUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.EnoviaXPDMExportInfo;
import com.caltelix.xci.enovia.EnoviaXPDMExport;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.EnoviaXPDMExportBase;
import com.caltelix.xci.processing.EnoviaXPDMExportParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ConverterServer interface for the V6 XPDM export.
 */
public class V6XPDMExportConverterServerManager extends AbstractConverterServerManager {
	
	private static final Logger LOG = LogManager.getLogger(V6XPDMExportConverterServerManager.class);

	/**
	 * The single shared instance, created when the class loads.
	 */
	private static V6XPDMExportConverterServerManager singleton = new V6XPDMExportConverterServerManager();
	
	public static V6XPDMExportConverterServerManager getInstance() {
		return singleton;
	}
	
	@Override
	protected void callProcessing(String host, String workdir,
			String loopback, String cmdName, Integer priority, String queue,
			boolean dynamicQueue, boolean thinLinkedClone,
			boolean useFileFilter, String additionalFileFilter,
			List<String> commands, Map<String, Object> processingObject) throws XciException {
		
		Enovia.XPDMExportProcessing.XPDMExportCommand adminCommand = null;
		// "xpdmExportProcessing" must match the key doV6XPDMExport puts into the map, or the next
		// line throws a NullPointerException.
		Enovia.XPDMExportProcessing exeProcessing = (Enovia.XPDMExportProcessing) processingObject.get("xpdmExportProcessing");
		List<Enovia.XPDMExportProcessing.XPDMExportCommand> commandList = exeProcessing.getXPDMExportCommand();
		if (commandList != null) {
			// Every entry is scanned and the last matching command name wins.
			for (Enovia.XPDMExportProcessing.XPDMExportCommand command : commandList) {
				if (command != null && command.getCommandName() != null && command.getCommandName().equals(cmdName)) {
					adminCommand = command;
				}
			}
		}
		if (adminCommand == null) {
			throw new XciException("XPDMExportCommand [" + cmdName + "] not configured");
		}
		
		// The cast through Object requires the configured command to implement
		// EnoviaXPDMExportInfo at runtime.
		EnoviaXPDMExportParameter enoviaXPDMExportParameter = EnoviaXPDMExport.getEnoviaXPDMExportParameter((EnoviaXPDMExportInfo) (Object) adminCommand);
		// The key exists only when doV6XPDMExport received a non-empty value. In that case it
		// overrides whatever effectivityExport the parameter got from the command configuration.
		if (processingObject.containsKey("EffectivityExport")) {
			enoviaXPDMExportParameter.effectivityExport = (String) processingObject.get("EffectivityExport");
		}
		
		// call ConverterServerUtil to handle the communication between XCI and ConverterServer
		ConverterServerUtil.v6XPDMExport(host, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"), workdir, loopback, enoviaXPDMExportParameter,
				priority, queue, dynamicQueue, thinLinkedClone, useFileFilter, additionalFileFilter, commands);
	}
	
	
	/**
	 * Executes an XPDM export activity on ConverterServer
	 * @param activity processing configuration
	 * @param host CS host
	 * @param workdir working directory
	 * @param rootPartUrn URN of the root part
	 * @param ilFormat export format
	 * @param primMode export mode
	 * @param disassemblyDepth disassembly depth
	 * @param globalCfgAssemblyIrs global configuration of the assembly
	 * @param effectivityExport effectivity export value, ignored when empty
	 * @param commands list of property strings
	 * @param cmdName name of XPDMExportCommand
	 * @return result of the execution
	 * @throws XciException configuration or connection errors
	 */
	public boolean doV6XPDMExport(
			Enovia.XPDMExportProcessing activity,
			String host,
			String workdir,
			String rootPartUrn,
			String ilFormat,
			String primMode,
			Integer disassemblyDepth,
			String globalCfgAssemblyIrs,
			String effectivityExport,
			List<String> commands,
			String cmdName) throws XciException {
		LOG.debug("V6XPDMExportConverterServerManager.doV6XPDMExport start");
		try {
			if (activity == null || activity.isUsecs() == false) {
				throw new XciException("CS not configured");
			}
			// Only the XPDM export host list is used. Null or empty fails before the work
			// directory is prepared.
			List<String> targetHosts = activity.getXPDMExportHost();;
			if (targetHosts == null || targetHosts.isEmpty()) {
				throw new XciException("No XPDMExportHosts configured");
			}

			File workDir = new File(workdir);
			// The export request files are written to the work directory before a host is
			// selected.
			EnoviaXPDMExportBase.prepareXPDMExports(workDir, rootPartUrn, ilFormat, primMode, disassemblyDepth, globalCfgAssemblyIrs);
						
			String pool = activity.getResource();
			String tdsUrl = activity.getTdsUrl();
			long timeout = activity.getCsTimeout();

			// Unlike the revise and set filter managers, no jobName is stored here, and
			// ConverterServerUtil.v6XPDMExport is not given one.
			Map<String, Object> processingObject = new HashMap<String, Object>();
			processingObject.put("xpdmExportProcessing", activity);
			// A null or empty effectivityExport leaves the key out, so the command's configured
			// value stays in effect.
			if (!StringUtil.isNullOrEmpty(effectivityExport)) {
				processingObject.put("EffectivityExport", effectivityExport);
			}

			boolean result = ResourceBalancer.getInstance().findHostAndExecute(pool, this, targetHosts, tdsUrl, timeout, host, workdir, 
					commands, processingObject, cmdName);

			// This is skipped if execution throws, but still runs when the result is false.
			EnoviaXPDMExportBase.finishExportXPDM(workDir);
			
			return result;
		} finally {
			LOG.debug("V6FileExportConverterServerManager.doV6FileExport end");
		}
	}		

}
