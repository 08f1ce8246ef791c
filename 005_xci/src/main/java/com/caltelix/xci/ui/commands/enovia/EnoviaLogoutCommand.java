/*
 * Starts the ENOVIA logout action: it looks up EnoviaLogout.STATUS in the class registry and
 * queues an EnoviaLogoutOperation under that name on the application's session.
 */
package com.caltelix.xci.ui.commands.enovia;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFCommand;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.util.StringUtil;

import org.apache.log4j.Logger;

public class EnoviaLogoutCommand extends AbstractAIFCommand {

  protected AbstractAIFApplication application = null;
  private final Registry registry = Registry.getRegistry(EnoviaLogoutCommand.class);
  private final Logger logger = Logger.getLogger(EnoviaLogoutCommand.class);

  public EnoviaLogoutCommand(AbstractAIFApplication app) {
    this.application = app;
  }

  @Override
  protected void executeCommand() throws Exception {
    // Without status text or a session, nothing is queued, and each case logs its own warning
    // naming this class and method.
    String status = registry.getString("EnoviaLogout.STATUS");
    if (!StringUtil.isNullOrEmpty(status)) {
      EnoviaLogoutOperation operation = new EnoviaLogoutOperation(status);
      AbstractAIFSession session = application.getSession();
      if (session != null) {
        session.queueOperation(operation);
      } else {
        logger.warn("EnoviaLogoutCommand:executeCommand(): No session.");
      }
    } else {
      logger.warn("EnoviaLogoutCommand:executeCommand(): No status.");
    }
    // Reached on every path, either after queueing or after a warning, so the base command
    // behavior always runs.
    super.executeCommand();
  }
}
