/*
 * Runs one preprocessing pass over a stored structure's directory through the converter-server
 * manager singleton and records the outcome in a ServiceStatus. A caller builds ServiceParameters,
 * constructs the service and calls doPreprocessing. That call may skip the work when the run is
 * not forced and the operation context allows skipping; otherwise it resolves the structure's
 * store directory under the configured persistent directory and passes its absolute path to
 * preprocess. Warnings the preprocessor collects are copied into the report, if there is one, and
 * choose between SUCCESS and WARNING, or become the failure message.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.converterserver.COMReconV5ConverterServerManager;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DoPreprocessing implements XciService<String> {
    private static final Logger LOG = LogManager.getLogger(DoPreprocessing.class);

    private final ServiceParameters params;
    private final ServiceStatus state;

    /**
     * Set only by checkParameter, so it is null until that method has run and returned true.
     */
    private File workDirectory;

    public DoPreprocessing(ServiceParameters _params) {
        params = _params;
        state = new ServiceStatus(Activity.PREPROCESS_DO, params.structureId, params.parentOperationCtx, _params.report);
    }

    @Override
    public ServiceStatus getStatus() {
        return state;
    }

    /**
     * Returns true only for a non-empty structure id, and in that case also resolves workDirectory
     * inside the structure store; a null or empty id returns false and leaves workDirectory
     * untouched.
     */
    private boolean checkParameter() {
        final boolean result = !StringUtil.isNullOrEmpty(params.structureId);
        if (result) {
            final String persistentDir = state.getContext().getAdminSettings().getAdministration().getPersistentDir();
            final StructureStore store = new StructureStore(persistentDir);
            workDirectory = store.getInStoreFile(params.structureId);
        }
        return result;
    }

    public ServiceStatus doPreprocessing() {
        // The try-with-resources closes the status's operation context on every exit, including
        // the catch path.
        try (OperationContext ctx = state.getContext()) {

            // Skipping is decided before parameters are checked, so a skipped run reports SKIPPED
            // even when the structure id is empty.
            if (!params.isForce && maySkip()) {
                state.setResult(ctx.getAggregatedOperationInformation());
                state.setStatus(Status.SKIPPED);
            } else if (checkParameter()) {
                state.setStatus(Status.RUNNING);

                final List<String> warnings = new ArrayList<String>();
                if (COMReconV5ConverterServerManager.getInstance().preprocess(ctx, workDirectory.getAbsolutePath(), warnings, params.jobId)) {
                    // V5Preprocessing succeeded
                    if (!warnings.isEmpty()) {
                        if (params.report != null) {
                            for(String warn : warnings) {
                                params.report.getMessages().add(warn);
                            }
                        }
                        state.setStatus(Status.WARNING);
                    } else {
                        state.setStatus(Status.SUCCESS);
                    }
                } else {
                    // V5Preprocessing failed
                    final StringBuilder sb = new StringBuilder("V5Preprocessing failed:");
                    // On failure each warning goes both to the report and into the exception text,
                    // one per line after the fixed prefix; two warnings give a three-line message.
                    for(String warn : warnings) {
                        if (params.report != null) {
                            params.report.getMessages().add(warn);
                        }
                        sb.append("\n").append(warn);
                    }
                    state.setStatus(Status.FAILED, new XciException(sb.toString()));
                }
            } else {
                state.setStatus(Status.FAILED_INVALID_PARAMETERS);
            }
        } catch (Throwable th) {
            // Any throwable, including errors from the context or the converter manager, is logged
            // and turned into FAILED instead of propagating.
            ExceptionFormater.logException(LOG, "failed to do preprocessing", th);
            state.setStatus(Status.FAILED, th);
        }
        return state;
    }

    /**
     * ALLOW and ENFORCE both permit skipping; any other answer from the context makes the work
     * run.
     */
    private boolean maySkip() {
        boolean result;
        switch (state.getContext().maySkip()) {
            case ALLOW:
            case ENFORCE:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    public static class ServiceParameters extends XciServiceParamsSkeleton {
        /**
         * Forcing is the default, so maySkip is consulted only when a caller clears this flag.
         */
        public boolean isForce = true;
        public String structureId;
        public String jobId;
    }

    public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
        public ServiceStatus(Activity _activity, String _name, OperationContext _ctx, Report _report) {
            super(_activity, _name, _ctx, _report);
        }
    }
}
