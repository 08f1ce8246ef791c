/*
 * Runs a configured SetFilter command on a ConverterServer host, following the same steps as the
 * other V6 managers. doV6SetFilter rejects a missing or disabled configuration and an empty host
 * list, then prepares the working directory from the SetFilter input. It calls ResourceBalancer
 * with the pool, TDS URL, timeout and hosts, passing itself plus a map carrying the processing
 * configuration and job name. callProcessing takes that map, finds the command matching cmdName,
 * converts it to SetFilter parameters and hands them to ConverterServerUtil.v6SetFilter. The
 * working directory is finished with the job name once the balancer returns.
 */
package com.caltelix.xci.converterserver;

import com.caltelix.xci.commons.ConverterServerUtil;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.EnoviaSetFilterInfo;
import com.caltelix.xci.enovia.EnoviaSetFilter;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.EnoviaSetFilterBase;
import com.caltelix.xci.processing.EnoviaSetFilterInput;
import com.caltelix.xci.processing.EnoviaSetFilterParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class V6SetFilterConverterServerManager extends AbstractConverterServerManager {

    private static final Logger LOG = LogManager.getLogger(V6SetFilterConverterServerManager.class);

    /**
     * Eagerly built shared instance, returned by every getInstance call; the manager holds no
     * per-job fields, so all job data travels through method arguments and the map.
     */
    private static V6SetFilterConverterServerManager singleton = new V6SetFilterConverterServerManager();

    public static V6SetFilterConverterServerManager getInstance() {
        return singleton;
    }

    @Override
    protected void callProcessing(String host, String workdir,
            String loopback, String cmdName, Integer priority, String queue,
            boolean dynamicQueue, boolean thinLinkedClone,
            boolean useFileFilter, String additionalFileFilter,
            List<String> commands, Map<String, Object> processingObject) throws XciException {

        Enovia.SetFilterProcessing.SetFilterCommand adminCommand = null;
        // The key here is "SetFilterProcessing" with a capital S; HashMap lookups are
        // case-sensitive, so it must stay identical to the key doV6SetFilter stores.
        Enovia.SetFilterProcessing exeProcessing = (Enovia.SetFilterProcessing) processingObject.get("SetFilterProcessing");
        String jobName = (String) processingObject.get("jobName");
        List<Enovia.SetFilterProcessing.SetFilterCommand> commandList = exeProcessing.getSetFilterCommand();
        if (commandList != null) {
            // All entries are scanned without breaking, so a duplicated command name resolves to
            // the last matching entry; null entries and unnamed commands are ignored.
            for (Enovia.SetFilterProcessing.SetFilterCommand command : commandList) {
                if (command != null && command.getCommandName() != null && command.getCommandName().equals(cmdName)) {
                    adminCommand = command;
                }
            }
        }
        // Reached when the list is absent or empty or no name matches; no ConverterServer request
        // has been made at this point.
        if (adminCommand == null) {
            throw new XciException("SetFilterCommand [" + cmdName + "] not configured");
        }
        
        // Casting through Object lets this compile regardless of type relations; a command that is
        // not also an EnoviaSetFilterInfo throws ClassCastException here. The parameters, the
        // ADDITIONAL_FILTER_CONVERTER setting and the job name are then sent by
        // ConverterServerUtil.v6SetFilter.
        EnoviaSetFilterParameter enoviaSetFilterParameter = EnoviaSetFilter.getEnoviaSetFilterParameter((EnoviaSetFilterInfo) (Object) adminCommand);
		
		// call ConverterServerUtil to handle the communication between XCI and ConverterServer
		ConverterServerUtil.v6SetFilter(host, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"), workdir, loopback, enoviaSetFilterParameter,
				priority, queue, dynamicQueue, thinLinkedClone, useFileFilter, additionalFileFilter, jobName, commands);
    }
 


    /**
     * Executes a SetFilter activity on ConverterServer
     * @param activity processing configuration
     * @param host CS host
     * @param workdir working directory
     * @param dataInput SetFilter input data
     * @param jobName job name
     * @param commands list of property strings
     * @param cmdName Name of SetFilterCommand
     * @return result of the execution
     * @throws XciException configuration or connection errors
     */
	public boolean doV6SetFilter(
			Enovia.SetFilterProcessing activity,
			String host,
			String workdir,
			EnoviaSetFilterInput dataInput,
			String jobName,
			List<String> commands,
			String cmdName) throws XciException {
		LOG.debug("V6SetFilterConverterServerManager.doV6SetFilter start");
		try {
			// A null activity and a disabled ConverterServer flag both stop the job before the
			// working directory is used.
			if (activity == null || activity.isUsecs() == false) {
				throw new XciException("CS not configured");
			}
			List<String> targetHosts = activity.getSetFilterHost();
			if (targetHosts == null || targetHosts.isEmpty()) {
				throw new XciException("No SetFilterHosts configured");
			}

			File workDir = new File(workdir);
			// Preparation must finish before the balancer call so the directory is ready before a
			// host is asked to process it.
			EnoviaSetFilterBase.prepareSetFilter(workDir, dataInput);

			String pool = activity.getResource();
			String tdsUrl = activity.getTdsUrl();
			long timeout = activity.getCsTimeout();

			// Built per call; with the shared instance this keeps one job's configuration and job
			// name apart from another's.
			Map<String, Object> processingObject = new HashMap<String, Object>();
			processingObject.put("SetFilterProcessing", activity);
			processingObject.put("jobName", jobName);

			boolean result = ResourceBalancer.getInstance().findHostAndExecute(pool, this, targetHosts, tdsUrl, timeout, 
					host, workdir, commands, processingObject, cmdName);

			// Runs for both true and false results; an exception from preparation or the balancer
			// skips it, since the finally block only writes the end log line.
			EnoviaSetFilterBase.finishSetFilter(workDir, jobName);

			return result;
		} finally {
			LOG.debug("V6SetFilterConverterServerManager.doV6SetFilter end");
		}
	}
}
