/*
 * Starts the ENOVIA query action by queueing an EnoviaQueryOperation on the application's session,
 * using the EnoviaQuery.STATUS registry text as its name.
 */
package com.caltelix.xci.ui.commands.enovia;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFCommand;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.util.StringUtil;

import org.apache.log4j.Logger;

public class EnoviaQueryCommand extends AbstractAIFCommand {

  protected AbstractAIFApplication application = null;
  private final Registry registry = Registry.getRegistry(EnoviaQueryCommand.class);
  private final Logger logger = Logger.getLogger(EnoviaQueryCommand.class);

  public EnoviaQueryCommand(AbstractAIFApplication app) {
    this.application = app;
  }

  @Override
  protected void executeCommand() throws Exception {
    // Missing registry text or a null session each logs a warning and skips the queue, so no query
    // dialog opens.
    String status = registry.getString("EnoviaQuery.STATUS");
    if (!StringUtil.isNullOrEmpty(status)) {
      EnoviaQueryOperation operation = new EnoviaQueryOperation(status);
      AbstractAIFSession session = application.getSession();
      if (session != null) {
        session.queueOperation(operation);
      } else {
        logger.warn("EnoviaQueryCommand:executeCommand(): No session.");
      }
    } else {
      logger.warn("EnoviaQueryCommand:executeCommand(): No status.");
    }
    // Runs after either outcome, so the base command behavior happens even when nothing was
    // queued.
    super.executeCommand();
  }
}
