/*
 * Runs V5-to-V6 preprocessing on a converter server host through one shared manager instance.
 * doV5Preprocessing reads the preprocessing configuration from the operation context and checks
 * that converter server use is enabled and that at least one host is listed. It then hands the
 * host list, TDS URL, timeout, resource name and this manager to ResourceBalancer, and returns the
 * balancer's result. callProcessing forwards its arguments, together with the filter converter
 * setting, to ConverterServerUtil.convertV5Preprocessing.
 */
package com.caltelix.xci.converterserver;

import com.caltelix.xci.commons.ConverterServerUtil;
import com.caltelix.xci.configuration.Conversion;
import com.caltelix.xci.configuration.ProcessingHost;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.Settings;

import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Manager for V5ToV6 Preprocessing.
 */
public class V5PreProcessingConverterServerManager extends AbstractConverterServerManager {
    private static final Logger LOG = LogManager.getLogger(V5PreProcessingConverterServerManager.class);
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares this
     * one instance.
     */
    private static V5PreProcessingConverterServerManager singleton = new V5PreProcessingConverterServerManager();

    /**
     * Get singleton.
     * @return singleton of this manager.
     */
    public static V5PreProcessingConverterServerManager getInstance() {
        return singleton;
    }

    /**
     * call processing.
     * @throws XciException exception thrown while processing
     */
    @Override
    protected void callProcessing(String urlCs, String structureId, String workdir, String command, Integer timeout,
            String taskkillCommand, boolean disableTaskkill, boolean local, boolean cleanupWorkdir, String tdsUrl, List<String> messages,
            Map<String, Object> parameters) throws XciException {

        // The parameters map is ignored here. The filter converter setting is read again on each
        // call rather than cached.
        ConverterServerUtil.convertV5Preprocessing(urlCs,
                Settings.getSettingNN("ADDITIONAL_FILTER_CONVERTER"), structureId, workdir, command,
                timeout, taskkillCommand, disableTaskkill, local, cleanupWorkdir, tdsUrl, messages);
    }

    /**
     * Do V5ToV6 preprocessing on Converter Server.
     * @return true if processed successfully, false otherwise
     * @throws XciException exception thrown while processing
     */
    public boolean doV5Preprocessing(OperationContext operationContext, String structureId, String workdir,
            List<String> messages, String jobId) throws XciException {

        LOG.debug("V5PreProcessingConverterServerManager.doV5Preprocessing start");

        try {
            Conversion.V5ToV6Preprocessing v5Preprocessing = operationContext.getSettings().getConversion().getV5ToV6Preprocessing();

            // A missing preprocessing section and a disabled usecs flag raise the same message, so
            // callers cannot tell the two apart.
            if (v5Preprocessing == null || !v5Preprocessing.isUsecs()) {
                throw new XciException("CS not configured");
            }

            List<ProcessingHost> processingHosts = v5Preprocessing.getV5PreprocessingHost();

            // A null host list and an empty one both fail here, before the balancer is reached.
            if (processingHosts == null || processingHosts.isEmpty()) {
                throw new XciException("No V5PreprocessingHost configured");
            }

            // limit parallel calls to preprocessing if the resource name is given
            String tdsUrl = v5Preprocessing.getTdsUrl();
            long csTimeout = v5Preprocessing.getCsTimeout();
            String resource = v5Preprocessing.getResource();

            // The parameters argument is null because this manager's callProcessing uses no extra
            // parameters. Any exception from the balancer passes straight to the caller.
            boolean result = ResourceBalancer.getInstance().findHostAndExecute(resource,
                    this, processingHosts, tdsUrl, csTimeout, structureId, workdir, messages, null, jobId);

            return result;
        } finally {
            // The end marker is logged on success and on every exception, including both
            // configuration failures above.
            LOG.debug("V5PreProcessingConverterServerManager.doV5Preprocessing end");
        }
    }
}
