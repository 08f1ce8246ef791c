/*
 * Starts the ENOVIA login action by queueing an EnoviaLoginOperation, named after the registry key
 * EnoviaLogin.STATUS, on the application's session, following the same pattern as the other
 * commands here.
 */
package com.caltelix.xci.ui.commands.enovia;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFCommand;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.util.StringUtil;

import org.apache.log4j.Logger;

public class EnoviaLoginCommand extends AbstractAIFCommand {

  protected AbstractAIFApplication application = null;
  private final Registry registry = Registry.getRegistry(EnoviaLoginCommand.class);
  private final Logger logger = Logger.getLogger(EnoviaLoginCommand.class);

  public EnoviaLoginCommand(AbstractAIFApplication app) {
    this.application = app;
  }

  @Override
  protected void executeCommand() throws Exception {
    // A null or empty status, or a missing session, only logs a warning, so the login dialog never
    // appears.
    String status = registry.getString("EnoviaLogin.STATUS");
    if (!StringUtil.isNullOrEmpty(status)) {
      EnoviaLoginOperation operation = new EnoviaLoginOperation(status);
      AbstractAIFSession session = application.getSession();
      if (session != null) {
        session.queueOperation(operation);
      } else {
        logger.warn("EnoviaLoginCommand:executeCommand(): No session.");
      }
    } else {
      logger.warn("EnoviaLoginCommand:executeCommand(): No status.");
    }
    // Called last in every case, whether or not anything was queued.
    super.executeCommand();
  }
}
