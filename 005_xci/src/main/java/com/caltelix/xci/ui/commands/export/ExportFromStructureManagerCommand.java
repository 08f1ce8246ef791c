/*
 * Starts export from Structure Manager: it reads the ExportFromStructureManager.STATUS text from
 * the class registry and queues an ExportFromStructureManagerOperation with that name on the
 * application's session.
 */
package com.caltelix.xci.ui.commands.export;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFCommand;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.util.StringUtil;

import org.apache.log4j.Logger;

public class ExportFromStructureManagerCommand extends AbstractAIFCommand {

  protected AbstractAIFApplication application = null;
  private final Registry registry = Registry.getRegistry(ExportFromStructureManagerCommand.class);
  private final Logger logger = Logger.getLogger(ExportFromStructureManagerCommand.class);

  public ExportFromStructureManagerCommand(AbstractAIFApplication app) {
    this.application = app;
  }

  @Override
  protected void executeCommand() throws Exception {
    // The status text is required; when StringUtil.isNullOrEmpty rejects it, or getSession returns
    // null, only a warning is logged and the export never starts.
    String status = registry.getString("ExportFromStructureManager.STATUS");
    if (!StringUtil.isNullOrEmpty(status)) {
      ExportFromStructureManagerOperation operation = new ExportFromStructureManagerOperation(
          status);
      AbstractAIFSession session = application.getSession();
      if (session != null) {
        session.queueOperation(operation);
      } else {
        logger.warn("ExportFromStructureManagerCommand:executeCommand(): No session.");
      }
    } else {
      logger.warn("ExportFromStructureManagerCommand:executeCommand(): No status.");
    }
    // Runs on every path, whether or not the operation was queued.
    super.executeCommand();
  }
}
