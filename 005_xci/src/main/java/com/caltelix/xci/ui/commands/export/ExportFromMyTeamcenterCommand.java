/*
 * Starts export from My Teamcenter: the ExportFromMyTeamcenter.STATUS registry text names an
 * ExportFromMyTeamcenterOperation, which is queued on the application's session and later opens
 * the export dialog for the current selection.
 */
package com.caltelix.xci.ui.commands.export;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFCommand;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.util.StringUtil;

import org.apache.log4j.Logger;

public class ExportFromMyTeamcenterCommand extends AbstractAIFCommand {

  protected AbstractAIFApplication application = null;
  private final Registry registry = Registry.getRegistry(ExportFromMyTeamcenterCommand.class);
  private final Logger logger = Logger.getLogger(ExportFromMyTeamcenterCommand.class);

  public ExportFromMyTeamcenterCommand(AbstractAIFApplication app) {
    this.application = app;
  }

  @Override
  protected void executeCommand() throws Exception {
    // If the status text is null or empty, or the application has no session, a warning is logged
    // and nothing is queued.
    String status = registry.getString("ExportFromMyTeamcenter.STATUS");
    if (!StringUtil.isNullOrEmpty(status)) {
      ExportFromMyTeamcenterOperation operation = new ExportFromMyTeamcenterOperation(status);
      AbstractAIFSession session = application.getSession();
      if (session != null) {
        session.queueOperation(operation);
      } else {
        logger.warn("ExportFromMyTeamcenterCommand:executeCommand(): No session.");
      }
    } else {
      logger.warn("ExportFromMyTeamcenterCommand:executeCommand(): No status.");
    }
    // Called whatever happened above, including on the warning paths.
    super.executeCommand();
  }
}
