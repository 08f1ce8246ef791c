/*
 * Runs a configured ReviseInV6 command on a ConverterServer host. doV6Revise checks that
 * ConverterServer use is enabled and that hosts are listed, then runs the preparation step on the
 * working directory with the revise input. It then calls ResourceBalancer with the pool, TDS URL,
 * timeout and host list, passing itself and a map that holds the processing configuration and job
 * name. callProcessing reads that map back, picks the command named cmdName, turns it into revise
 * parameters and sends them through ConverterServerUtil. After the balancer returns, the working
 * directory is finished with the job name.
 */
package com.caltelix.xci.converterserver;

import com.caltelix.xci.commons.ConverterServerUtil;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.EnoviaReviseInfo;
import com.caltelix.xci.enovia.EnoviaRevise;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.EnoviaReviseBase;
import com.caltelix.xci.processing.EnoviaReviseInput;
import com.caltelix.xci.processing.EnoviaReviseParameter;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class V6ReviseConverterServerManager extends AbstractConverterServerManager {

    private static final Logger LOG = LogManager.getLogger(V6ReviseConverterServerManager.class);

    /**
     * Created eagerly when the class loads, so every getInstance call returns this one shared
     * object; the class keeps no per-call instance state.
     */
    private static V6ReviseConverterServerManager singleton = new V6ReviseConverterServerManager();

    public static V6ReviseConverterServerManager getInstance() {
        return singleton;
    }

    @Override
    protected void callProcessing(String host, String workdir,
            String loopback, String cmdName, Integer priority, String queue,
            boolean dynamicQueue, boolean thinLinkedClone,
            boolean useFileFilter, String additionalFileFilter,
            List<String> commands, Map<String, Object> processingObject) throws XciException {

        Enovia.ReviseInV6Processing.ReviseInV6Command adminCommand = null;
        // The keys "reviseInV6Processing" and "jobName" must match exactly the ones doV6Revise
        // stores in the map.
        Enovia.ReviseInV6Processing exeProcessing = (Enovia.ReviseInV6Processing) processingObject.get("reviseInV6Processing");
        String jobName = (String) processingObject.get("jobName");
        List<Enovia.ReviseInV6Processing.ReviseInV6Command> commandList = exeProcessing.getReviseInV6Command();
        if (commandList != null) {
            // The loop never breaks, so when two commands share the name the last one in the list
            // wins; null entries and commands without a name are skipped.
            for (Enovia.ReviseInV6Processing.ReviseInV6Command command : commandList) {
                if (command != null && command.getCommandName() != null && command.getCommandName().equals(cmdName)) {
                    adminCommand = command;
                }
            }
        }
        // A null or empty command list, or no name match, ends the call here before any
        // ConverterServer contact.
        if (adminCommand == null) {
            throw new XciException("ReviseInV6 command [" + cmdName + "] not configured");
        }
        
        // The cast through Object compiles whatever the declared types are, and at run time throws
        // ClassCastException unless the command is also an EnoviaReviseInfo. The resulting
        // parameters, the ADDITIONAL_FILTER_CONVERTER setting and the job name then go to
        // ConverterServerUtil.v6Revise.
        EnoviaReviseParameter enoviaReviseParameter = EnoviaRevise.getEnoviaReviseParameter((EnoviaReviseInfo) (Object) adminCommand);
		
		// call ConverterServerUtil to handle the communication between XCI and ConverterServer
		ConverterServerUtil.v6Revise(host, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"), workdir, loopback, enoviaReviseParameter,
				priority, queue, dynamicQueue, thinLinkedClone, useFileFilter, additionalFileFilter, jobName, commands);
    }
 
    /**
     * Executes a ReviseInV6 activity on ConverterServer
     * @param activity processing configuration
     * @param host CS host
     * @param workdir working directory
     * @param dataInput revise input data
     * @param jobName job name
     * @param commands list of property strings
     * @param cmdName Name of ReviseInV6Command
     * @return result of the execution
     * @throws XciException configuration or connection errors
     */
    public boolean doV6Revise(
			Enovia.ReviseInV6Processing activity,
			String host,
			String workdir,
			EnoviaReviseInput dataInput,
			String jobName,
			List<String> commands,
			String cmdName) throws XciException {
		LOG.debug("V6ReviseConverterServerManager.doV6Revise start");

		try {
			// A null activity and isUsecs() returning false are treated the same: nothing is
			// prepared and no host is contacted.
			if (activity == null || activity.isUsecs() == false) {
				throw new XciException("CS not configured");
			}
			List<String> targetHosts = activity.getReviseInV6Host();
			// Checked before the working directory is touched, so a configuration without hosts
			// leaves the directory as it was.
			if (targetHosts == null || targetHosts.isEmpty()) {
				throw new XciException("No FileExportHosts configured");
			}

			File workDir = new File(workdir);
			// Runs before the balancer, so preparation of the working directory has finished
			// before any host is asked to run the command.
			EnoviaReviseBase.prepareRevise(workDir, dataInput);
						
			String pool = activity.getResource();
			String tdsUrl = activity.getTdsUrl();
			long timeout = activity.getCsTimeout();

			// A new map is made on each call, so concurrent calls on the shared instance never see
			// each other's entries.
			Map<String, Object> processingObject = new HashMap<String, Object>();
			processingObject.put("reviseInV6Processing", activity);
			processingObject.put("jobName", jobName);

			boolean result = ResourceBalancer.getInstance().findHostAndExecute(pool, this, targetHosts, tdsUrl, timeout, 
					host, workdir, commands, processingObject, cmdName);

			// Runs whether result is true or false, but is skipped when preparation or the
			// balancer throws, because the finally block only logs.
			EnoviaReviseBase.finishRevise(workDir, jobName);

			return result;
		} finally {
			LOG.debug("V6FileExportConverterServerManager.doV6FileExport end");
		}
	}
}
