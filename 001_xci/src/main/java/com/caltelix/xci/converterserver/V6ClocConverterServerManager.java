/*
 * Runs Cloc processing on a converter server host. doV6Cloc checks the configuration and prepares
 * the work directory from the input. It packs the ClocProcessing configuration and the job name
 * into a map and passes that map, with this manager, to ResourceBalancer. Afterwards it collects
 * the results into the caller's list. callProcessing reads the same two map keys back, selects the
 * configured command by name, turns it into an EnoviaClocParameter and calls
 * ConverterServerUtil.v6Cloc. Because of this, the key strings in the two methods must stay
 * identical.
 */
package com.caltelix.xci.converterserver;

import com.caltelix.xci.commons.ConverterServerUtil;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.EnoviaClocInfo;
import com.caltelix.xci.configuration.ProcessingHost;
import com.caltelix.xci.enovia.EnoviaCloc;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.processing.EnoviaClocBase;
import com.caltelix.xci.processing.EnoviaClocInput;
import com.caltelix.xci.processing.EnoviaClocParameter;
import com.caltelix.xci.processing.EnoviaClocResult;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manager for Converter Server for Cloc.
 */
public class V6ClocConverterServerManager extends AbstractConverterServerManager {
    private static final Logger LOG = LogManager.getLogger(V6ClocConverterServerManager.class);
    /**
     * Created when the class loads and shared by all callers through getInstance.
     */
    private static V6ClocConverterServerManager singleton = new V6ClocConverterServerManager();

    /**
     * Get singleton.
     * @return  singleton of this manager.
     */
    public static V6ClocConverterServerManager getInstance() {
        return singleton;
    }

    /**
     * call processing.
     * @throws XciException if the command is not configured or the processing fails
     */
    @Override
    protected void callProcessing(String urlCs, String structureId, String workdir, String command, Integer timeout,
            String taskkillCommand, boolean disableTaskkill, boolean local, boolean cleanupWorkdir, String tdsUrl, List<String> messages,
            Map<String, Object> parameters) throws XciException {

        Enovia.ClocProcessing.ClocCommand clocCommand = null;

        // The parameters map must hold the ClocProcessing and jobName entries that doV6Cloc puts
        // into it. A missing ClocProcessing entry makes the next dereference throw
        // NullPointerException.
        Enovia.ClocProcessing clocProcessing = (Enovia.ClocProcessing) parameters.get("ClocProcessing");
        String jobName = (String) parameters.get("jobName");

        List<Enovia.ClocProcessing.ClocCommand> clocCommandList = clocProcessing.getClocCommand();
        if (clocCommandList != null) {
            // The loop does not stop at the first match, so the last match wins. For example, if
            // entries A and B are both named "x", command "x" selects B.
            for (Enovia.ClocProcessing.ClocCommand c : clocCommandList) {
                if (c != null
                    && c.getCommandName() != null
                    && c.getCommandName().equals(command)) {

                    clocCommand = c;
                }
            }
        }

        // A null command list, null entries, null names and a plain mismatch all end in this same
        // exception.
        if (clocCommand == null) {
            throw new XciException("ClocCommand [" + command + "] not configured");
        }

        // The cast requires the configured ClocCommand to also be an EnoviaClocInfo. Any other
        // type throws ClassCastException.
        EnoviaClocParameter enoviaClocParameter = EnoviaCloc.getEnoviaClocParameter(
                (EnoviaClocInfo) clocCommand);

        // Unlike the V5 call, the job name is forwarded to the converter server call here.
        ConverterServerUtil.v6Cloc(urlCs, Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"),
                structureId, workdir, enoviaClocParameter,
                timeout, taskkillCommand, disableTaskkill, local, cleanupWorkdir, tdsUrl, jobName, messages);
    }

    /**
     * Do Cloc processing on Converter Server.
     * @return true if processed successfully, false otherwise
     * @throws XciException exception thrown while processing
     */
    public boolean doV6Cloc(Enovia.ClocProcessing processing, String structureId, String workdir,
            List<EnoviaClocResult> results, EnoviaClocInput input, String jobName, List<String> messages, String jobId) throws XciException {

        LOG.debug("V6ClocConverterServerManager.doV6Cloc start");

        try {
            if (processing == null || !processing.isUsecs()) {
                throw new XciException("CS not configured");
            }

            List<ProcessingHost> processingHosts = processing.getClocHost();

            // A null or empty host list fails before the work directory is touched.
            if (processingHosts == null || processingHosts.isEmpty()) {
                throw new XciException("No ClocHosts configured");
            }

            File workdirFile = new File(workdir);

            // Preparation runs only after both configuration checks pass and before any host is
            // chosen.
            EnoviaClocBase.prepareCloc(workdirFile, input);

            String resource = processing.getResource();
            String tdsUrl = processing.getTdsUrl();
            long csTimeout = processing.getCsTimeout();

            // These key strings must match the ones read back in callProcessing.
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put("ClocProcessing", processing);
            parameters.put("jobName", jobName);

            boolean result = ResourceBalancer.getInstance().findHostAndExecute(resource,
                    this, processingHosts, tdsUrl, csTimeout, structureId, workdir, messages, parameters, jobId);

            // finishCloc runs whether the balancer returns true or false. It is skipped only when
            // the balancer throws.
            EnoviaClocBase.finishCloc(workdirFile, results, jobName);

            return result;
        } finally {
            // The end marker is logged on every exit path, including exceptions.
            LOG.debug("V6ClocConverterServerManager.doV6Cloc end");
        }
    }
}
