/*
 * Opens the ENOVIA query dialog for the operation's Teamcenter session when the queued operation
 * runs.
 */
package com.caltelix.xci.ui.commands.enovia;

import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.kernel.TCSession;
import com.caltelix.xci.ui.dialogs.EnoviaQueryDialog;

public class EnoviaQueryOperation extends AbstractAIFOperation {

  public EnoviaQueryOperation(String name) {
    super(name);
  }

  @Override
  public void executeOperation() throws Exception {

    AbstractAIFSession session = getSession();
    // Unlike the login operation, there is no title check here, and a session that is not a
    // TCSession does nothing.
    if (session instanceof TCSession) {
      EnoviaQueryDialog dialog = new EnoviaQueryDialog((TCSession) session);
      dialog.run();
    }
  }
}
