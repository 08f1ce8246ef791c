/*
 * Runs the step that prepares preprocessing for one structure, and the structure ID doubles as the
 * entry point of the status. doPreparePreprocessing first applies the same kind of skip check as
 * postprocessing, this time against PREPROCESS_FINISH records. It then calls prepare, which
 * resolves the structure's directory inside the persistent store and keeps it in workDirectory.
 * PreprocessV5Data converts that directory, honouring the reGenerateProducts flag, and the
 * canonical path of the directory it returns becomes the result. An empty structure ID yields
 * FAILED_INVALID_PARAMETERS, and any throwable is logged and recorded as FAILED.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.txconversion.PreprocessV5Data;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PreparePreprocessing implements XciService<String> {

	private static final Logger LOG = LogManager.getLogger(PreparePreprocessing.class);
	private final ServiceParameters params;
	private final ServiceStatus state;
	/**
	 * This field is set only by prepare and is read afterwards by the conversion call, so prepare
	 * has to succeed before preprocessing runs.
	 */
	private File workDirectory;

	public static class ServiceParameters extends XciServiceParamsSkeleton {
		/**
		 * Because this defaults to true, the skip checks are bypassed and preprocessing always
		 * runs unless a caller explicitly sets it to false.
		 */
		public boolean isForce = true;
		public boolean reGenerateProducts = false;
		public String structureId;
		public String jobId;
	}

	@XmlRootElement(name = "PreparePreprocessingServiceStatus")
	public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
		public ServiceStatus(final Activity activity, final String entryPoint, final OperationContext parentOperationCtx,
				final Report report) {
			super(activity, entryPoint, parentOperationCtx, report);
		}
	}

	public PreparePreprocessing(final ServiceParameters params) {
		this.params = params;
		this.state = new ServiceStatus(Activity.PREPROCESS_PREPARE, this.params.structureId, this.params.parentOperationCtx, params.report);
	}


	@Override
	public ServiceStatus getStatus() {
		return state;
	}

	/**
	 * Under ALLOW, the first PREPROCESS_FINISH record among this entry point's operations decides,
	 * and the step is skipped only if that record succeeded. ENFORCE always skips, and other modes
	 * never do.
	 */
	private boolean maySkip() {
		switch (state.getContext().maySkip()) {
		case ALLOW:
			boolean finished = false;
			for (Operation.OperationData operationData : state.getContext().getTransactionContext().getAdapter().getOperation().getOperationsByEntryPoint(state.getContext().getEntryPoint())) {
				if (Activity.PREPROCESS_FINISH.equals(Activity.valueOf(operationData.activity.intValue()))) {
					finished = operationData != null ? Status.valueOf(operationData.status.intValue()).isSuccessful() : false;
					break;
				}
			}
			return finished;
		case ENFORCE:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Returns false only for a null or empty structure ID. Any other ID returns true, because the
	 * store lookup is not checked for an existing directory here.
	 */
	private boolean prepare() throws IOException {
		if (!StringUtil.isNullOrEmpty(params.structureId)) {
			// The structure store is rooted at the administration's persistent directory, so the
			// same ID resolves to a different location if that setting changes.
			final String structurePath = state.getContext().getAdminSettings().getAdministration().getPersistentDir();
			StructureStore structureStore = new StructureStore(structurePath);
			workDirectory = structureStore.getInStoreFile(params.structureId);
			return true;
		}
		return false;
	}

	public ServiceStatus doPreparePreprocessing() {
		// The operation context is closed when this block exits, whether the step is skipped,
		// fails or succeeds.
		try (OperationContext ctx = state.getContext()) {
			if (!params.isForce && maySkip()) {
				state.setResult(ctx.getAggregatedOperationInformation());
				state.setStatus(Status.SKIPPED);
			} else {
				if (!prepare()) {
					state.setStatus(Status.FAILED_INVALID_PARAMETERS);
				} else {
					if (!params.isForce && !params.reGenerateProducts && maySkip()) {
						state.setStatus(Status.SKIPPED);
					} else {
						state.setStatus(Status.RUNNING);
						// reGenerateProducts is passed straight to the conversion.
						final File xtXmlDir = new PreprocessV5Data().prepareV5Preprocessing(workDirectory, params.reGenerateProducts);
						state.setResult(xtXmlDir.getCanonicalPath());
						state.setStatus(Status.SUCCESS);
					}
				}
			}
		} catch (Throwable t) {
			// Errors as well as exceptions are caught, so every failure returns as a FAILED status
			// with its cause instead of propagating.
			ExceptionFormater.logException(LOG, "failed to prepare preprocessing - " + t.getMessage(), t);
			state.setStatus(Status.FAILED, t); 
		}
		return state;
	}
}
