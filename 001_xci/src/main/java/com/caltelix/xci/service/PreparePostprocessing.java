/*
 * Runs the step that prepares postprocessing for one entry point and records the outcome in a
 * status object that getStatus also exposes. doPreparePostprocessing drives the step. Unless
 * isForce is set, it asks maySkip whether the operation may be skipped and, if so, returns SKIPPED
 * with aggregated operation information as the result. Otherwise checkparameter validates the
 * metadata path, and PostprocessV5Data produces a file whose canonical path becomes the result.
 * Any throwable is logged and recorded as FAILED.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.xtconversion.PostprocessV5Data;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PreparePostprocessing implements XciService<String> {
	
	private static final Logger LOG = LogManager.getLogger(PreparePostprocessing.class);
	private final ServiceParameters params;
	private final ServiceStatus state;


	public static class ServiceParameters extends XciServiceParamsSkeleton {
		public boolean isForce;
		public String metadataFullPath;
		public String entryPoint;
		public String jobId;
	}
	
	@XmlRootElement(name = "PreparePostprocessingServiceStatus")
	public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
		public ServiceStatus(final Activity activity, final String entryPoint, final OperationContext parentOperationCtx, final Report report) {
			super(activity, entryPoint, parentOperationCtx, report);
		}
	}
	
	public PreparePostprocessing(final ServiceParameters params) {
		this.params = params;
		this.state = new ServiceStatus(Activity.POSTPROCESS_PREPARE, this.params.entryPoint, this.params.parentOperationCtx, params.report);
	}
	
	
	@Override
	public ServiceStatus getStatus() {
		return state;
	}

	/**
	 * The path counts as valid only when it is non-empty and has a parent component: "meta.xml"
	 * alone fails, while "/data/meta.xml" passes. Whether the file exists is not checked here.
	 */
	private boolean checkparameter() throws IOException {
		if (!StringUtil.isNullOrEmpty(params.metadataFullPath)) {
			File file = new File(params.metadataFullPath);
			return file.getParentFile() != null;
		}
		return false;
	}

	/**
	 * Under ALLOW, the recorded operations for this entry point are scanned, and the first
	 * POSTPROCESS_FINISH record decides: the step is skipped only if that record's status is
	 * successful. ENFORCE always skips, and any other mode never skips.
	 */
	private boolean maySkip() {		
		switch (state.getContext().maySkip()) {
		case ALLOW:
			boolean finished = false;
			for (Operation.OperationData operationData : state.getContext().getTransactionContext().getAdapter().getOperation().getOperationsByEntryPoint(state.getContext().getEntryPoint())) {
				if (Activity.POSTPROCESS_FINISH.equals(Activity.valueOf(operationData.activity.intValue()))) {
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

	public ServiceStatus doPreparePostprocessing() {
		// The try-with-resources block closes the operation context after the result and status
		// are set, including when preparation throws.
		try (OperationContext ctx = state.getContext()) {
			if (!params.isForce && maySkip()) {
				state.setResult(ctx.getAggregatedOperationInformation());
				state.setStatus(Status.SKIPPED);
			} else {
				if (!checkparameter()) {
					state.setStatus(Status.FAILED_INVALID_PARAMETERS);
				} else {
					state.setStatus(Status.RUNNING);
					final File metadataFile = new File(params.metadataFullPath);
					Object returnObject = new PostprocessV5Data().prepareV5Postprocessing(metadataFile, ctx);
					// The conversion returns Object, so the result is cast to File. Any other type
					// raises ClassCastException, which the catch below records as FAILED.
					final File newFile =  (File) returnObject;
					state.setResult(newFile.getCanonicalPath());
					state.setStatus(Status.SUCCESS);
				}
			}
		} catch (Throwable t) {
			// Catching Throwable turns errors as well as exceptions into a FAILED status with the
			// cause attached, so nothing propagates to the caller.
			ExceptionFormater.logException(LOG, "failed to prepare postprocessing - " + t.getMessage(), t);
			state.setStatus(Status.FAILED, t); 
		}
		return state;
	}
}
