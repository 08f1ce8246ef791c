/*
 * Exports the object selected in My Teamcenter by opening an ExportDialog of type
 * EXPORT_TYPE_MYTEAMCENTER on it.
 */
package com.caltelix.xci.ui.commands.export;

import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCSession;
import com.caltelix.xci.ui.dialogs.ExportDialog;
import com.caltelix.xci.ui.util.XCIUtil;

import org.apache.log4j.Logger;

public class ExportFromMyTeamcenterOperation extends AbstractAIFOperation {

  protected final Logger logger = Logger.getLogger(ExportFromMyTeamcenterOperation.class);

  public ExportFromMyTeamcenterOperation(String name) {
    super(name);
  }

  @Override
  public void executeOperation() throws Exception {
    // With no selection, the operation ends without a message, unlike the Structure Manager
    // variant, which posts one.
    TCComponent selectedObject = XCIUtil.getSelectedObjectFromMyTeamcenter();
    if (selectedObject != null) {
      // The display string becomes the dialog's item name; the third constructor argument is true
      // here but false in the Structure Manager variant.
      String itemName = selectedObject.toDisplayString();
      AbstractAIFSession session = this.getSession();
      if (session instanceof TCSession) {
        ExportDialog dialog = new ExportDialog(itemName, false, true, (TCSession) session,
            ExportDialog.ExportType.EXPORT_TYPE_MYTEAMCENTER, selectedObject);
        dialog.run();
      }
    }
  }
}
