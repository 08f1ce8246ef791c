/*
 * Exports the root BOM line shown in Structure Manager through an ExportDialog of type
 * EXPORT_TYPE_STRUCTURE_MANAGER, or tells the user when there is no root node.
 */
package com.caltelix.xci.ui.commands.export;

import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.pse.common.BOMLineNode;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.dialogs.ExportDialog;
import com.caltelix.xci.ui.util.XCIUtil;

import org.apache.log4j.Logger;

public class ExportFromStructureManagerOperation extends AbstractAIFOperation {

  private final Registry registry = Registry.getRegistry(ExportFromStructureManagerOperation.class);
  private final Logger logger = Logger.getLogger(ExportFromStructureManagerOperation.class);

  public ExportFromStructureManagerOperation(String name) {
    super(name);
  }

  @Override
  public void executeOperation() throws Exception {
    // The BOMLineNode itself is handed to the dialog, and its toString text serves as the item
    // name.
    BOMLineNode itemFromStructureManager = XCIUtil.getRootItemFromStructureManager();
    if (itemFromStructureManager != null) {
      String itemName = itemFromStructureManager.toString();
      AbstractAIFSession session = this.getSession();
      // A session that is not a TCSession ends the operation without a dialog or message.
      if (session instanceof TCSession) {
        ExportDialog dialog = new ExportDialog(itemName, false, false, (TCSession) session,
            ExportDialog.ExportType.EXPORT_TYPE_STRUCTURE_MANAGER, itemFromStructureManager);
        dialog.run();
      }
    } else {
      // The title and message come from the NoRootNode registry keys; both are shown in a
      // MessageBox and then logged at info level.
      String header = registry.getString("NoRootNode.TITLE");
      int type = 2;
      String message = registry.getString("NoRootNode.MESSAGE");
      MessageBox.post(message, header, type);
      logger.info(header);
      logger.info(message);
    }
  }
}
