package com.caltelix.xci.ui.commands.openin3dx;

import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.util.XCIUtil;

import org.apache.log4j.Logger;

/**
 * This class implements the Operation class to start the operation of the Openin3dxFromStructureManager.
 *
 */
@SuppressWarnings("serial")
public class Openin3dxFromStructureManagerOperation extends AbstractAIFOperation
{
   private final Registry registry = Registry.getRegistry(Openin3dxFromStructureManagerOperation.class);
   protected final Logger logger = Logger.getLogger(Openin3dxFromStructureManagerOperation.class);
   
   /**
    * The constructor of the class.
    *
    * @param operationDesc
    *           The Description of this operation
    */
   public Openin3dxFromStructureManagerOperation(String operationDesc)
   {
         super(operationDesc);
   }
   


   /**
    * The method (re-)implements the executeOperation-method of AbstractAIFOperation.
    */
   @Override
   public void executeOperation() throws Exception
   {
      // get the selected BOM line
      TCComponentBOMLine bomLine = XCIUtil.getSelectedBOMLineFromStructureManager();
      // Only a non-null BOM line is opened; a null selection falls through to the message box
      // below instead of failing on the revision lookup.
      if(bomLine != null)
      {
         bomLine.toString();
         // The revision UID is what is handed to the 3DX opener.
         String itemRev = bomLine.getItemRevision().getUid();
         
         if(getSession() instanceof TCSession)
         {
            // open the item revision in 3DX
            OpenIn3DXUtil.openIn3DX(itemRev);
         }
      }
      else
      {
         // Title and message both come from this class's registry under the NoItemRevisionNode
         // keys.
         final String NoItemRevisionNodeTitle = this.registry.getString("NoItemRevisionNode.TITLE");
         final int NoItemRevisionNodeType = 2;
         final String NoItemRevisionNodeMessage = this.registry.getString("NoItemRevisionNode.MESSAGE");

         MessageBox.post(NoItemRevisionNodeMessage, NoItemRevisionNodeTitle, NoItemRevisionNodeType);

         logger.info(NoItemRevisionNodeTitle);
         logger.info(NoItemRevisionNodeMessage);
      }
   }
   
   

   
   
   
   
}
