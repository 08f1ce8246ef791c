/*
 * Completes preprocessing for a stored structure. It resolves the structure's directory in the
 * structure store and passes that directory, together with a mapping table, to
 * PreprocessV5Data.finishV5Preprocessing. A true result gives SUCCESS, or WARNING if messages were
 * collected, and a false result gives FAILED. A missing structureId gives
 * FAILED_INVALID_PARAMETERS. Skipping follows the context's policy unless isForce is set.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.txconversion.PreprocessV5Data;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FinishPreprocessing implements XciService<String> {

  /** logger */
  private static final Logger LOG = LogManager.getLogger(FinishPreprocessing.class);

  /** parameter für den service */
  private final ServiceParameters params;

  /** work directory */
  private File workDirectory;

  /** status des service */
  private final ServiceStatus state;

  /**
   * konstruktor
   * 
   * @param xciServiceParameters parameter
   */
  public FinishPreprocessing(ServiceParameters xciServiceParameters) {
    this.params = xciServiceParameters;
    // The status is keyed by structureId, which is also the key used to resolve the work
    // directory.
    this.state = new ServiceStatus(Activity.PREPROCESS_FINISH, this.params.structureId, this.params.parentOperationCtx, params.report);
  }

  /** {@inheritDoc} */
  @Override
  public ServiceStatus getStatus() {
    return this.state;
  }

  private boolean checkDirectory() throws IOException {
    if (!StringUtil.isNullOrEmpty(this.params.structureId)) {
      this.workDirectory = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir()).getInStoreFile(this.params.structureId);
      // Returns true whenever structureId is set; the resolved directory is passed on as it is,
      // even when it is null or does not exist.
      return true;
    }
    return false;
  }

  /**
   * schließt das Preprocessing ab
   * 
   * @return status
   */
  public ServiceStatus doFinishPreprocessing() {
    try (OperationContext context = this.state.getContext()) {
      if (params.isForce || !maySkip()) {
        if (checkDirectory()) {
          this.state.setStatus(Status.RUNNING);
          List<String> messages = new ArrayList<>();
          PreprocessV5Data pt = new PreprocessV5Data();
          // The mapping is passed on unchanged and may be null if the caller never set it.
          if (pt.finishV5Preprocessing(this.workDirectory, messages, this.params.idElectricTypeMapping)) {
            if (!messages.isEmpty()) {
              this.state.setStatus(Status.WARNING);
            } else {
              this.state.setStatus(Status.SUCCESS);
            }
          } else {
            this.state.setStatus(Status.FAILED);
          }
        } else {
          this.state.setStatus(Status.FAILED_INVALID_PARAMETERS);
        }
      } else {
        // On the skip path only the context's aggregated information is recorded, and no
        // preprocessing runs.
        this.state.setResult(context.getAggregatedOperationInformation());
        this.state.setStatus(Status.SKIPPED);
      }
    } catch (XciException e) {
      // XciException is logged with its message only; other throwables are logged through
      // ExceptionFormater.
      LOG.error("failed to prepare preprocessing - " + e.getMessage());
      this.state.setStatus(Status.FAILED, e);
    } catch (Throwable t) {
      ExceptionFormater.logException(LOG, "failed to prepare preprocessing - " + t.getMessage(), t);
      this.state.setStatus(Status.FAILED, t);
    } finally {
      // The context is closed here as well as by the try-with-resources.
      this.state.getContext().close();
    }

    return this.state;
  }

  private boolean maySkip() {
    return switch (state.getContext().maySkip()) {
      case ALLOW -> true;
      case ENFORCE -> true;
      default -> false;
    };
  }


  /** status des service */
  @XmlRootElement(name = "FinishPreprocessingServiceStatus")
  public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
    /**
     * konstruktor
     * 
     * @param activity
     * @param structureId
     * @param context
     */
    public ServiceStatus(Activity activity, String structureId, OperationContext context, Report report) {
      super(activity, structureId, context, report);
    }
  }

  /**
   * parameter fuer den service
   */
  public static class ServiceParameters extends XciServiceParamsSkeleton {
    /**
     * Defaults to true, so by default the skip policy is ignored and the run always happens.
     */
    public boolean isForce = true;

    public String structureId;
    public Map<String, String> idElectricTypeMapping;

    public ServiceParameters() {}

    /**
     * A convenience constructor that sets only structureId; the mapping stays null until it is
     * assigned.
     */
    public ServiceParameters(String structureId) {
      this.structureId = structureId;
    }

    public String jobId;
  }

}
