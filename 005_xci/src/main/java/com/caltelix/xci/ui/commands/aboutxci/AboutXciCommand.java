/*
 * Starts the About XCI action: it reads the operation name from the class registry and queues an
 * AboutXciOperation, which shows the dialog, on the application's session.
 */
package com.caltelix.xci.ui.commands.aboutxci;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFCommand;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.util.StringUtil;

import org.apache.log4j.Logger;

public class AboutXciCommand extends AbstractAIFCommand {

  protected AbstractAIFApplication application = null;
  private final Registry registry = Registry.getRegistry(AboutXciCommand.class);
  private final Logger logger = Logger.getLogger(AboutXciCommand.class);

  public AboutXciCommand(AbstractAIFApplication app) {
    this.application = app;
  }

  @Override
  protected void executeCommand() throws Exception {
    // The registry text also serves as the operation's name; when StringUtil.isNullOrEmpty rejects
    // it, nothing is queued and only a warning is logged.
    String status = registry.getString("AboutXci.STATUS");
    if (!StringUtil.isNullOrEmpty(status)) {
      AboutXciOperation operation = new AboutXciOperation(status);
      AbstractAIFSession session = application.getSession();
      if (session != null) {
        session.queueOperation(operation);
      } else {
        logger.warn("AboutXciCommand:executeCommand(): No session.");
      }
    } else {
      logger.warn("AboutXciCommand:executeCommand(): No status.");
    }
    // Runs in every branch, even when no operation was queued.
    super.executeCommand();
  }
}
