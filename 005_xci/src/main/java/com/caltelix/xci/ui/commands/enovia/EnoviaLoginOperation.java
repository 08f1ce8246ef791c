/*
 * Opens the ENOVIA login dialog for a Teamcenter session when the queued operation runs.
 */
package com.caltelix.xci.ui.commands.enovia;

import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.kernel.TCSession;
import com.caltelix.xci.ui.dialogs.EnoviaLoginDialog;

public class EnoviaLoginOperation extends AbstractAIFOperation {

  public EnoviaLoginOperation(String name) {
    super(name);
  }

  @Override
  public void executeOperation() throws Exception {
    AbstractAIFSession session = getSession();
    // Any session that is not a TCSession is skipped silently.
    if (session instanceof TCSession) {
      EnoviaLoginDialog dialog = new EnoviaLoginDialog((TCSession) session);
      String title = dialog.getTitle();
      // A null dialog title stops the dialog from being shown.
      if (title != null) {
        dialog.run();
      }
    }
  }
}
