/*
 * Runs the converter server's postprocessing on an exported XPDM XML file and turns its outcome
 * into a service status. doPostprocessing first honours the context's skip decision unless forced,
 * then checks that the path has a parent directory, and passes that directory and the file to
 * COMReconV5ConverterServerManager. Messages returned by the call are copied into the report when
 * one is given and decide between SUCCESS, WARNING and FAILED.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.converterserver.COMReconV5ConverterServerManager;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.xtgw.Report;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DoPostprocessing implements XciService<String> {

    private static final Logger LOG = LogManager.getLogger(DoPostprocessing.class);
    private final ServiceParameters params;
    private final ServiceStatus status;

    public DoPostprocessing(ServiceParameters params) {
        this.params = params;
        status = new ServiceStatus(Activity.POSTPROCESS_DO, this.params.entryPoint, this.params.parentOperationCtx, params.report);
    }

    @Override
    public ServiceStatus getStatus() {
        return this.status;
    }

    /**
     * A bare file name such as "metadata.xml" has no parent and is rejected, while
     * "/export/metadata.xml" passes; the file itself need not exist.
     */
    private boolean checkParameter() throws IOException {
        if (StringUtil.isNullOrEmpty(params.xmlXpdmFullPath)) {
            return false;
        }
        File file = new File(params.xmlXpdmFullPath);
        File path = file.getParentFile();
        if (path == null) {
            return false;
        }
        return true;
    }

    public ServiceStatus doPostprocessing() {
        try (OperationContext opCtx = status.getContext()) {
            // A skip sets SKIPPED directly, without passing through RUNNING and without checking
            // the path.
            if (!params.isForce && maySkip()) {
                status.setResult(opCtx.getAggregatedOperationInformation());
                status.setStatus(Status.SKIPPED);
            } else if (!checkParameter()) {
                status.setStatus(Status.FAILED_INVALID_PARAMETERS);
            } else {
                status.setStatus(Status.RUNNING);
                List<String> messages = new ArrayList<String>();

                File file = new File(params.xmlXpdmFullPath);
                String exportRootDirectory = file.getParentFile().getAbsolutePath();
                String xpdmXml = file.getAbsolutePath();
                boolean postprocessOk = COMReconV5ConverterServerManager.getInstance().postprocess(opCtx,
                        exportRootDirectory, xpdmXml, messages, params.jobId);
                // A successful call that returned messages yields WARNING, and the messages reach
                // the report only if one was given.
                if (postprocessOk) {
                    if (messages.isEmpty()) {
                        status.setStatus(Status.SUCCESS);
                    } else {
                        if (params.report != null) {
                            for (String message : messages) {
                                params.report.getMessages().add(message);
                            }
                        }
                        status.setStatus(Status.WARNING);
                    }
                } else {
                    // The failure text joins the messages on new lines, e.g. messages m1 and m2
                    // give "V5Postprocessing failed:\nm1\nm2".
                    StringBuilder sb = new StringBuilder("V5Postprocessing failed:");
                    for (String message : messages) {
                        if (params.report != null) {
                            params.report.getMessages().add(message);
                        }
                        sb.append("\n").append(message);
                    }
                    status.setStatus(Status.FAILED, new XciException(sb.toString()));
                }
            }
        } catch (Throwable e) {
            // Any throwable, including one from closing the context, ends as FAILED, so a status
            // is returned in every case.
            ExceptionFormater.logException(LOG, "failed to do postprocessing", e);
            status.setStatus(Status.FAILED, e);
        }
        return status;
    }

    private boolean maySkip() {
        // Both ENFORCE and ALLOW let the step be skipped; any other value runs it.
        switch (status.getContext().maySkip()) {
        case ENFORCE:
            return true;
        case ALLOW:
            return true;
        default:
            return false;
        }
    }

    public static class ServiceParameters extends XciServiceParamsSkeleton {
        /**
         * isForce overrides the context's skip decision; jobId is passed through to the converter
         * server.
         */
        public boolean isForce;
        public String xmlXpdmFullPath;
        public String entryPoint;
        public String jobId;
    }

    public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
        public File baseDirectory;

        public ServiceStatus(Activity activity, String rootObjectId, OperationContext parentOperationCtx,
                Report report) {
            super(activity, rootObjectId, parentOperationCtx, report);
        }
    }
}
