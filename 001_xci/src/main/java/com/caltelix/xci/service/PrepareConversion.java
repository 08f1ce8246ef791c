package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.txconversion.ConversionData;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The PrepareConversion service as a facade from the application to the actual functionality.
 */
public class PrepareConversion implements XciService<String> {
  private static final Logger LOG = LogManager.getLogger(PrepareConversion.class);

  /** The prepare conversion service parameters as entity/bean. */
  public static class ServiceParameters extends XciServiceParamsSkeleton {

    /** The job ID. */
    public String jobId;

    /** The structure identifier. */
    public String structureId;

    /** Indicates that this operation must be executed even if it has run already successfully before. */
    public boolean isForce = true;

    /**
     * Constructor.
     */
    public ServiceParameters() {
      // do nothing
    }

    /**
     * Constructor.
     * @param structureId the structure identifier
     */
    public ServiceParameters(String structureId) {
      this.structureId = structureId;
    }
  }

  /** The prepare conversion service status as entity/bean. */
  @XmlRootElement(name = "PrepareConversionServiceStatus")
  public static class ServiceStatus extends XciServiceStatusSkeleton<String> {

    /**
     * Constructor.
     * @param activity the operation activity
     * @param id the structure identifier
     * @param parentOperationContext the parent context
     * @param logger the report
     */
    public ServiceStatus(Activity activity, String id, OperationContext parentOperationContext, Report logger) {
      super(activity, id, parentOperationContext, logger);
    }
  }

  private final ServiceParameters params;
  private final ServiceStatus state;
  private File workDirectory;

  /**
   * Creates the service.
   * @param params the prepare conversion service parameters must not be null
   */
  public PrepareConversion(ServiceParameters params) {
    this.params = params;
    // The operation context is made here with the structure id as its entry point and shares the
    // parent's transaction when there is a parent.
    this.state = new ServiceStatus(Activity.CONVERT_PREPARE, this.params.structureId, this.params.parentOperationCtx,
        params.report);
  }

  /**
   * Get the service status.
   */
  @Override
  public ServiceStatus getStatus() {
    return this.state;
  }

  /**
   * ALLOW alone is not enough: the first CONVERT_FINISH run found for this entry point must also
   * have succeeded. ENFORCE always skips and DENY never does.
   */
  private boolean maySkip() {
    boolean result = false;
    switch (state.getContext().maySkip()) {
      case ALLOW:
        result = false;
        Operation.OperationData[] previousOperations =
            state.getContext()
                .getTransactionContext()
                .getAdapter()
                .getOperation()
                .getOperationsByEntryPoint(state.getContext().getEntryPoint());
        for (Operation.OperationData od : previousOperations) {
          if (Activity.CONVERT_FINISH.equals(Activity.valueOf(od.activity))) {
            // The od null check never fails here; the result depends only on the status.
            result = (od != null && Status.valueOf(od.status).isSuccessful());
            break;
          }
        }
        break;
      case ENFORCE:
        result = true;
        break;
      default: // false
    }
    return result;
  }

  /**
   * Returns false when structureId is empty or the store gives no file; the field keeps any
   * earlier value.
   */
  private boolean getTargetDirectory() throws IOException {
    // get the target directory
    if (!StringUtil.isNullOrEmpty(params.structureId)) {
      StructureStore structureStore =
          new StructureStore(state.getContext().getSettings().getConversion().getPersistentDir());
      workDirectory = structureStore.getInStoreFile(params.structureId);
    }
    return (workDirectory != null);
  }

  /**
   * Executes this service.
   */
  public ServiceStatus doPrepareConversion() {
    // try-with-resources closes the context on every path, so a failure during RUNNING is saved as
    // FAILED even when the catch block is not reached.
    try (OperationContext oCtx = state.getContext()) {

      if (!params.isForce && maySkip()) {
        state.setResult(oCtx.getAggregatedOperationInformation());
        // A skipped run returns the aggregated information of the earlier runs as its result.
        state.setStatus(Status.SKIPPED);
        return state;
      }

      if (!getTargetDirectory()) {
        state.setStatus(Status.FAILED_INVALID_PARAMETERS);
      } else {
        // RUNNING is set before the work starts, so the start date and the OUTDATED check come
        // before the conversion.
        state.setStatus(Status.RUNNING);
        File conversionidfile = ConversionData.prepareConversion(this.workDirectory);
        
        if (conversionidfile != null) {
          state.setResult(conversionidfile.getAbsolutePath());
          state.setStatus(Status.SUCCESS);
        } else {
          state.setStatus(Status.FAILED);
        }
      }
    } catch (Throwable fail) {
      ExceptionFormater.logException(LOG, "failed to prepare conversion - " + fail.getMessage(), fail);
      state.setStatus(Status.FAILED, fail);
    }
    return state;
  }

}
