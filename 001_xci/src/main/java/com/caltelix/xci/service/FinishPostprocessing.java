/*
 * Completes postprocessing of a metadata.xml file by handing its path to
 * PostprocessV5Data.finishV5Postprocessing. The boolean result becomes SUCCESS or FAILED, and any
 * collected messages become WARNING. Before that call, the only check made is that the path is
 * non-empty and has a parent directory. As in the other services, the context's skip policy can
 * turn the whole run into SKIPPED unless isForce is set.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.xtconversion.PostprocessV5Data;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FinishPostprocessing implements XciService<String> {

  /** logger */
  private static final Logger LOG = LogManager.getLogger(FinishPostprocessing.class);

  /** parameter für den service */
  private final ServiceParameters params;
  
  /** status des service */
  private final ServiceStatus state;

  /**
   * konstruktor
   * 
   * @param xciServiceParameters parameter
   */
  public FinishPostprocessing(ServiceParameters xciServiceParameters) {
    this.params = xciServiceParameters;
    // The status is identified by entryPoint, not by the metadata path.
    this.state = new ServiceStatus(Activity.POSTPROCESS_FINISH, this.params.entryPoint, this.params.parentOperationCtx, params.report);
  }

  /** {@inheritDoc} */
  @Override
  public ServiceStatus getStatus() {
    return this.state;
  }

  /**
   * prüft ob ein Pfad für metadata.xml mit übergeordnetem Verzeichnis angegeben wurde
   * 
   * @return true wenn der Pfad gültig ist
   * @throws IOException
   */
  private boolean checkparameter() throws IOException {

    if (!StringUtil.isNullOrEmpty(this.params.metadataFullPath)) {
      // Only the form of the path is checked; a bare name such as metadata.xml has no parent and
      // fails, while an existing parent directory or file is not required.
      return (new File(this.params.metadataFullPath).getParentFile() != null);
    }
    return false;
  }

  /**
   * schließt das Postprocessing ab
   * 
   * @return status
   */
  public ServiceStatus doFinishPostprocessing() {
    try (OperationContext context = this.state.getContext()) {
      if (params.isForce || !maySkip()) {
        if (checkparameter()) {
          this.state.setStatus(Status.RUNNING);
          List<String> messages = new ArrayList<>();
          PostprocessV5Data pt = new PostprocessV5Data();
          if (pt.finishV5Postprocessing(new File(this.params.metadataFullPath), messages)) {
            // The messages only choose between WARNING and SUCCESS; they are not copied into the
            // status.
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
        this.state.setResult(context.getAggregatedOperationInformation());
        this.state.setStatus(Status.SKIPPED);
      }
    } catch (XciException e) {
      LOG.error("failed to prepare postprocessing - " + e.getMessage());
      this.state.setStatus(Status.FAILED, e);
    } catch (Throwable t) {
      ExceptionFormater.logException(LOG, "failed to prepare postprocessing - " + t.getMessage(), t);
      this.state.setStatus(Status.FAILED, t);
    } finally {
      // This close runs after the try-with-resources has already closed the same context.
      this.state.getContext().close();
    }

    return this.state;
  }

  private boolean maySkip() {
    return switch (state.getContext().maySkip()) {
      // Both ALLOW and ENFORCE permit skipping; any other policy forces the run.
      case ALLOW -> true;
      case ENFORCE -> true;
      default -> false;
    };
  }

  /** status des service */
  @XmlRootElement(name = "FinishPostprocessingServiceStatus")
  public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
    /**
     * konstruktor
     * 
     * @param activity
     * @param entrypoint
     * @param context
     */
    public ServiceStatus(Activity activity, String entrypoint, OperationContext context, Report report) {
      super(activity, entrypoint, context, report);
    }
  }

  /**
   * parameter fuer den service
   */
  public static class ServiceParameters extends XciServiceParamsSkeleton {
    /**
     * Unlike the other two services, this defaults to false, so by default the context's skip
     * policy decides whether to run.
     */
    public boolean isForce;

    /** Vollständiger Dateiname mit Pfad für metadata.xml */
    public String metadataFullPath;

    public String entryPoint;

    public String jobId;
  }

}
