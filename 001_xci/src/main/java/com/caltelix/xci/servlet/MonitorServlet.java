/*
 * Serves the monitor page and, at servlet start-up, tells the shared BatchMonitor which batch
 * types run on which converter server. doGet first checks for a session user and redirects to
 * login without one. Otherwise it writes a fixed HTML page: progress bars and counters, all
 * starting at zero, plus empty containers, all with element ids, and it loads MonitorServlet.js;
 * no live values are computed here. setupBatchMonitor runs from init and can also be called
 * statically. It walks each configured batch section of the admin settings and builds that
 * section's set of target installation ids. It then hands both to
 * registerBatchInstallationsWithBatchMonitor, which registers the type either against an
 * installation's conversion server URL or as local.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.converterserver.BatchMonitor;
import com.caltelix.xci.converterserver.FileConversionConverterServerManager;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.BatchInstallation;
import com.caltelix.xci.settings.admin.FileConversionTask;
import com.caltelix.xci.settings.admin.XCIAdminSettings;
import com.caltelix.xci.settings.util.BatchInstallationFilter;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * HTTP request handler for displaying the current workload and the running processes
 */
public class MonitorServlet extends XCIServlet
{
   /**
    * Used for the per-request trace entries and for logging any throwable before it is rethrown.
    */
   private static final Logger LOG = LogManager.getLogger(MonitorServlet.class);

   @Override
   public void init() throws ServletException
   {
      // Base servlet setup runs first, so the settings read by setupBatchMonitor are taken only
      // after the parent's init has completed.
      super.init();

      // setup batch monitor, we need to register the batch types in all converter servers
      setupBatchMonitor();
   }

   /**
    * POST is answered exactly like GET; request parameters and body are not read by either path.
    */
   @Override
   protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
   {
      doGet(req, resp);
   }

   @Override
   protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
   {
      LOG.trace("running MonitorServlet");
      try
      {
         // A null or empty result is treated as "not logged in" by the check below.
         String user = getSessionUser(req);

         // Headers are set before the login check, so a redirect response carries them as well.
         setResponseHeader(resp);

         if (StringUtil.isNullOrEmpty(user))
         {
            redirectToLogin(req, resp);
            // Returning here ensures no HTML is written into a response that has already been
            // redirected.
            return;
         }

         // The encoding must be set before getWriter is called; the Servlet API ignores
         // setCharacterEncoding once the writer has been obtained, and the page would not be sent
         // as UTF-8.
         resp.setCharacterEncoding("UTF-8");
         final PrintWriter out = resp.getWriter();

         writeHtmlStart(out);
         // Passing back resp.getCharacterEncoding() makes the page head declare the same charset
         // that the writer actually uses.
         writeHtmlHead(out, resp.getCharacterEncoding(), "Monitor", "<script src='./js/MonitorServlet.js'></script>");

         writeBodyStart(out);
         writeNavBar(out, "Monitor", user);

         writeContentStart(out);
         writeXciHeader(out, "Monitor");

         // main panel
         out.println("<div class='well'>");

         // processing workload
         out.println("<div class='panel panel-success'>");
         out.println("<div class='panel-heading'><strong>processing workload</strong></div>");
         out.println("<div class='panel-body panel-body-badge-label'>");
         // Both pool sizes are read from the settings on every request, so a changed configuration
         // shows up on the next page load. They serve only as the denominators in the bar labels.
         long nJobQueueThreads = Settings.admin().getAdministration().getJobReceiverThreadPoolSize();
         long nComplexJobQueueThreads = Settings.admin().getAdministration().getJobReceiverComplexThreadPoolSize();

         out.println("<div class='progress'>");
         // The bar starts at zero width with the text "0/N jobs"; with a pool size of 8 it reads
         // "0/8 jobs". The min-width of 6em keeps that text readable while the width is zero.
         out.println("<div class='progress-bar progress-bar-success' role='progressbar' id='progress-id' aria-valuenow='0' aria-valuemin='0' aria-valuemax='100' style='font-size: 14px; min-width: 6em; width: 0'>0/" + nJobQueueThreads + " jobs</div>");
         out.println("</div>");
         out.println("<div class='progress'>");
         out.println("<div class='progress-bar progress-bar-success' role='progressbar' id='complex-progress-id' aria-valuenow='0' aria-valuemin='0' aria-valuemax='100' style='font-size: 14px; min-width: 6em; width: 0'>0/" + nComplexJobQueueThreads + " complex jobs</div>");
         out.println("</div>");

         out.println("<span class='label badge-label label-success' id='pool-queue-size-id'>queued jobs <span class='badge' id='pool-queue-size-badge-id'>0</span></span>");
         out.println("<span class='label badge-label label-success' id='complex-pool-queue-size-id'>queued complex jobs <span class='badge' id='complex-pool-queue-size-badge-id'>0</span></span>");
         // Each counter has a badge for the current value and a bracketed max-count span, both
         // rendered as 0 here and addressed by their distinct ids.
         out.println("<span class='label badge-label label-success' id='db-conn-count-id'>database connections <span class='badge' id='db-conn-count-badge-id'>0</span><span class='max-count' id='db-conn-max-count-badge-id'>[0]</span></span>");
         out.println("<span class='label badge-label label-success' id='pdm-session-count-id'>pdm sessions <span class='badge' id='pdm-session-count-badge-id'>0</span><span class='max-count' id='pdm-max-count-badge-id'>[0]</span></span>");
         out.println("<span class='label badge-label label-success' id='eno-session-count-id'>3DX connections <span class='badge' id='eno-session-count-badge-id'>0</span><span class='max-count' id='eno-max-count-badge-id'>[0]</span></span>");

         out.println("</div>");
         out.println("</div>");

         // converter server panels
         out.println("<div id='cs-container-id'></div>");

         // running process panels
         out.println("<div class='panel panel-success'>");
         out.println("<div class='panel-heading'><strong>running processes</strong></div>");
         // Left empty on purpose; only its id identifies it for the running-process panels.
         out.println("<div class='panel-body panel-body-badge-label' id='rp-container-id'>");
         out.println("</div>");
         out.println("</div>");

         // Closes the outer well opened before the workload panel, so every panel above sits
         // inside it.
         out.println("</div>"); // class='well'

         writeContentEnd(out);

         writeFooter(out);
         writeBodyEnd(out);

         writeHtmlEnd(out);

         // Flushing and closing the writer completes the page body.
         out.flush();
         out.close();

         resp.setStatus(HttpServletResponse.SC_OK);

      } catch (final Throwable e)
      {
         // The throwable is logged with its stack trace and rethrown unchanged. This compiles
         // because of Java's precise rethrow: the catch parameter is effectively final and the try
         // block throws only ServletException, IOException or unchecked throwables.
         LOG.atError().withThrowable(e).log("Error in MonitorServlet: {}", e.getMessage());
         throw e;
      } finally
      {
         // Runs on every exit path, including the early return after a login redirect and the
         // rethrow.
         LOG.trace("MonitorServlet finished");
      }
   }

   /**
    * Setup the batch monitor and register all batch types on all converter servers and the local job
    * receiver pod
    */
   public static void setupBatchMonitor()
   {
      // The settings object is fetched once, and every section below is read from this same
      // snapshot.
      final XCIAdminSettings xciAdminSettings = Settings.admin();
      final BatchMonitor batchMonitor = BatchMonitor.get();

      // Called before any registration, so each run of this method rebuilds the monitor's batch
      // types from the current settings.
      batchMonitor.cleanTypes();

      // register all conversion jobs
      if (xciAdminSettings.getCOMReconV5() != null
            && xciAdminSettings.getCOMReconV5().getV5ToV6Preprocessing() != null)
      {
         // The HashSet copy removes duplicate ids. When the section has no target, an empty set is
         // passed on, and BatchInstallationFilter decides what an empty id set selects.
         final Set<String> installationIds = xciAdminSettings.getCOMReconV5().getV5ToV6Preprocessing().getTarget() != null
               ? new HashSet<>(xciAdminSettings.getCOMReconV5().getV5ToV6Preprocessing().getTarget().getInstallation())
               : Collections.emptySet();
         // For the COMRecon sections, a missing preprocessing or postprocessing subsection skips
         // registration of that type entirely. The TSI3DXBatch blocks below behave differently.
         registerBatchInstallationsWithBatchMonitor(batchMonitor, BatchMonitor.BatchType.V5ToV6Pre,
               xciAdminSettings.getCOMReconV5().getInstallationList().getInstallation(), installationIds);
      }

      if (xciAdminSettings.getCOMReconV5() != null
            && xciAdminSettings.getCOMReconV5().getV6ToV5Postprocessing() != null)
      {
         final Set<String> installationIds = xciAdminSettings.getCOMReconV5().getV6ToV5Postprocessing().getTarget() != null
               ? new HashSet<>(xciAdminSettings.getCOMReconV5().getV6ToV5Postprocessing().getTarget().getInstallation())
               : Collections.emptySet();
         // Uses the same V5 installation list as the preprocessing block, but with the
         // postprocessing section's own target ids, so the two types can end up on different
         // servers.
         registerBatchInstallationsWithBatchMonitor(batchMonitor, BatchMonitor.BatchType.V6ToV5Post,
               xciAdminSettings.getCOMReconV5().getInstallationList().getInstallation(), installationIds);
      }

      if (xciAdminSettings.getCOMReconNX() != null
            && xciAdminSettings.getCOMReconNX().getNXToV6Preprocessing() != null)
      {
         final Set<String> installationIds = xciAdminSettings.getCOMReconNX().getNXToV6Preprocessing().getTarget() != null
               ? new HashSet<>(xciAdminSettings.getCOMReconNX().getNXToV6Preprocessing().getTarget().getInstallation())
               : Collections.emptySet();
         // The NX installation list is used here, filtered by the NX-to-V6 preprocessing targets.
         registerBatchInstallationsWithBatchMonitor(batchMonitor, BatchMonitor.BatchType.NXToV6Pre,
               xciAdminSettings.getCOMReconNX().getInstallationList().getInstallation(), installationIds);
      }

      // Among the TSI3DXBatch blocks, only the top-level section gates registration. If a
      // subsection or its target is missing, the ids become empty but the batch type is still
      // registered over the full TSI3DXBatch installation list.
      if (xciAdminSettings.getTSI3DXBatch() != null)
      {
         final Set<String> installationIds = xciAdminSettings.getTSI3DXBatch().getFileExport() != null
               && xciAdminSettings.getTSI3DXBatch().getFileExport().getTarget() != null
               ? new HashSet<>(xciAdminSettings.getTSI3DXBatch().getFileExport().getTarget().getInstallation())
               : Collections.emptySet();
         // Each of the ten TSI3DXBatch types is registered separately against the same
         // installation list, differing only in its target id set.
         registerBatchInstallationsWithBatchMonitor(batchMonitor, BatchMonitor.BatchType.FileExport,
               xciAdminSettings.getTSI3DXBatch().getInstallationList().getInstallation(), installationIds);
      }

      if (xciAdminSettings.getTSI3DXBatch() != null)
      {
         final Set<String> installationIds = xciAdminSettings.getTSI3DXBatch().getMappingInfo() != null
               && xciAdminSettings.getTSI3DXBatch().getMappingInfo().getTarget() != null
               ? new HashSet<>(xciAdminSettings.getTSI3DXBatch().getMappingInfo().getTarget().getInstallation())
               : Collections.emptySet();
         registerBatchInstallationsWithBatchMonitor(batchMonitor, BatchMonitor.BatchType.MappingInfo,
               xciAdminSettings.getTSI3DXBatch().getInstallationList().getInstallation(), installationIds);
      }

      if (xciAdminSettings.getTSI3DXBatch() != null)
      {
         final Set<String> installationIds = xciAdminSettings.getTSI3DXBatch().getCloc() != null
               && xciAdminSettings.getTSI3DXBatch().getCloc().getTarget() != null
               ? new HashSet<>(xciAdminSettings.getTSI3DXBatch().getCloc().getTarget().getInstallation())
               : Collections.emptySet();
         registerBatchInstallationsWithBatchMonitor(batchMonitor, BatchMonitor.BatchType.Cloc,
               xciAdminSettings.getTSI3DXBatch().getInstallationList().getInstallation(), installationIds);
      }

      if (xciAdminSettings.getTSI3DXBatch() != null)
      {
         final Set<String> installationIds = xciAdminSettings.getTSI3DXBatch().getSetFilter() != null
               && xciAdminSettings.getTSI3DXBatch().getSetFilter().getTarget() != null
               ? new HashSet<>(xciAdminSettings.getTSI3DXBatch().getSetFilter().getTarget().getInstallation())
               : Collections.emptySet();
         registerBatchInstallationsWithBatchMonitor(batchMonitor, BatchMonitor.BatchType.SetFilter,
               xciAdminSettings.getTSI3DXBatch().getInstallationList().getInstallation(), installationIds);
      }

      if (xciAdminSettings.getTSI3DXBatch() != null)
      {
         final Set<String> installationIds = xciAdminSettings.getTSI3DXBatch().getXPDMExport() != null
               && xciAdminSettings.getTSI3DXBatch().getXPDMExport().getTarget() != null
               ? new HashSet<>(xciAdminSettings.getTSI3DXBatch().getXPDMExport().getTarget().getInstallation())
               : Collections.emptySet();
         // Export and import are separate types with separate targets. For example, XPDMExport may
         // be registered on one converter server and XPDMImport on another.
         registerBatchInstallationsWithBatchMonitor(batchMonitor, BatchMonitor.BatchType.XPDMExport,
               xciAdminSettings.getTSI3DXBatch().getInstallationList().getInstallation(), installationIds);
      }

      if (xciAdminSettings.getTSI3DXBatch() != null
            )
      {
         final Set<String> installationIds = xciAdminSettings.getTSI3DXBatch().getXPDMImport() != null
               && xciAdminSettings.getTSI3DXBatch().getXPDMImport().getTarget() != null
               ? new HashSet<>(xciAdminSettings.getTSI3DXBatch().getXPDMImport().getTarget().getInstallation())
               : Collections.emptySet();
         registerBatchInstallationsWithBatchMonitor(batchMonitor, BatchMonitor.BatchType.XPDMImport,
               xciAdminSettings.getTSI3DXBatch().getInstallationList().getInstallation(), installationIds);
      }

      if (xciAdminSettings.getTSI3DXBatch() != null)
      {
         final Set<String> installationIds = xciAdminSettings.getTSI3DXBatch().getFolderExport() != null
               && xciAdminSettings.getTSI3DXBatch().getFolderExport().getTarget() != null
               ? new HashSet<>(xciAdminSettings.getTSI3DXBatch().getFolderExport().getTarget().getInstallation())
               : Collections.emptySet();
         registerBatchInstallationsWithBatchMonitor(batchMonitor, BatchMonitor.BatchType.FolderExport,
               xciAdminSettings.getTSI3DXBatch().getInstallationList().getInstallation(), installationIds);
      }

      if (xciAdminSettings.getTSI3DXBatch() != null
            )
      {
         final Set<String> installationIds = xciAdminSettings.getTSI3DXBatch().getFolderImport() != null
               && xciAdminSettings.getTSI3DXBatch().getFolderImport().getTarget() != null
               ? new HashSet<>(xciAdminSettings.getTSI3DXBatch().getFolderImport().getTarget().getInstallation())
               : Collections.emptySet();
         // The same pattern as FolderExport, but the ids come from the FolderImport subsection.
         registerBatchInstallationsWithBatchMonitor(batchMonitor, BatchMonitor.BatchType.FolderImport,
               xciAdminSettings.getTSI3DXBatch().getInstallationList().getInstallation(), installationIds);
      }

      if (xciAdminSettings.getTSI3DXBatch() != null)
      {
         final Set<String> installationIds = xciAdminSettings.getTSI3DXBatch().getRevise() != null
               && xciAdminSettings.getTSI3DXBatch().getRevise().getTarget() != null
               ? new HashSet<>(xciAdminSettings.getTSI3DXBatch().getRevise().getTarget().getInstallation())
               : Collections.emptySet();
         registerBatchInstallationsWithBatchMonitor(batchMonitor, BatchMonitor.BatchType.Revise,
               xciAdminSettings.getTSI3DXBatch().getInstallationList().getInstallation(), installationIds);
      }

      if (xciAdminSettings.getTSI3DXBatch() != null)
      {
         final Set<String> installationIds = xciAdminSettings.getTSI3DXBatch().getEffectivityExport() != null
               && xciAdminSettings.getTSI3DXBatch().getEffectivityExport().getTarget() != null
               ? new HashSet<>(xciAdminSettings.getTSI3DXBatch().getEffectivityExport().getTarget().getInstallation())
               : Collections.emptySet();
         // EffectivityExport is the last TSI3DXBatch type registered. File conversion follows and
         // uses a different, merged scheme.
         registerBatchInstallationsWithBatchMonitor(batchMonitor, BatchMonitor.BatchType.EffectivityExport,
               xciAdminSettings.getTSI3DXBatch().getInstallationList().getInstallation(), installationIds);
      }

      // FileConversion
      Set<String> installationIds = new HashSet<>();
      // Unlike the other sections, file conversion collects the target ids of every task
      // definition into one set and registers a single FileConversion type. For example, generic
      // targets {A,B} and PowerBy targets {B,C} give {A,B,C}.
      if (xciAdminSettings.getFileConversion() != null
            && xciAdminSettings.getFileConversion().getConversionTaskDefinitions() != null)
      {
         // Task definitions without a target add no ids, but they do not stop registration.
         for (FileConversionTask fileConversionTaskDefinition : FileConversionConverterServerManager.getGenericFileConversionTaskDefinitions(xciAdminSettings))
         {
            if (fileConversionTaskDefinition.getTarget() != null)
            {
               installationIds.addAll(fileConversionTaskDefinition.getTarget().getInstallation());
            }
         }
         // The second loop adds into the same set, so an id shared by both task kinds is counted
         // once.
         for (FileConversionTask fileConversionTaskDefinition : FileConversionConverterServerManager.getPowerByFileConversionTaskDefinitions(xciAdminSettings))
         {
            if (fileConversionTaskDefinition.getTarget() != null)
            {
               installationIds.addAll(fileConversionTaskDefinition.getTarget().getInstallation());
            }
         }
         // This still registers when no task had a target and the set is empty.
         registerBatchInstallationsWithBatchMonitor(batchMonitor, BatchMonitor.BatchType.FileConversion,
               xciAdminSettings.getFileConversion().getInstallationList().getInstallation(), installationIds);
      }
   }

   /**
    * Narrows the installations to those allowed by the target ids, then registers the batch type
    * once per remaining installation. If two installations share a URL, registerBatchType is
    * called twice for it, and several URL-less installations each call registerLocalBatchType. How
    * repeats are handled is up to BatchMonitor.
    */
   private static void registerBatchInstallationsWithBatchMonitor(BatchMonitor batchMonitor, BatchMonitor.BatchType batchType, List<? extends BatchInstallation> installations, Set<String> installationIds)
   {
      // filter installations depending on targets defined in the configuration of the batch type
      List<? extends BatchInstallation> filteredInstallations = BatchInstallationFilter.filterInstallationsByTargetIds(installations, installationIds);

      // register the batch types with BatchMonitor for all converterservers which are allowed for that installation as target
      for (BatchInstallation installation : filteredInstallations)
      {
         // A null URL marks an installation processed in the local job receiver instead of on a
         // converter server.
         if (installation.getConversionServerUrl() != null)
         {
            batchMonitor.registerBatchType(installation.getConversionServerUrl(), batchType);
         }
         else
         {
            // local batch processing, so no conversion server url is configured
            batchMonitor.registerLocalBatchType(batchType);
         }
      }
   }
}
