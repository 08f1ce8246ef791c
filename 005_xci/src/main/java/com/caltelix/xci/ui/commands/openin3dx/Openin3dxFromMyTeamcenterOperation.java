package com.caltelix.xci.ui.commands.openin3dx;

import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCSession;
import com.caltelix.xci.ui.util.XCIUtil;

import org.apache.log4j.Logger;

/**
 * This class implements the Operation class to start the operation of the Openin3dxFromMyTeamcenter.
 *
 */
@SuppressWarnings("serial")
public class Openin3dxFromMyTeamcenterOperation extends AbstractAIFOperation
{
   protected final Logger logger = Logger.getLogger(Openin3dxFromMyTeamcenterOperation.class);
   
   /**
    * The constructor of the class.
    *
    * @param operationDesc
    *           The Description of this operation
    */
   public Openin3dxFromMyTeamcenterOperation(String operationDesc)
   {
         super(operationDesc);
   }
   


   /**
    * The method (re-)implements the executeOperation-method of AbstractAIFOperation.
    */
   @Override
   public void executeOperation() throws Exception
   {
      // get the selected component; only item revisions are handled
      TCComponent tcComp = XCIUtil.getSelectedComponentFromMyTeamcenter();
	  // Any other selected type, or no selection, ends the operation silently with no message to
	  // the user.
	  if (tcComp == null || !(tcComp instanceof TCComponentItemRevision)) {
		  return;
	  }
	  
      tcComp.toDisplayString();
      // The cast is guaranteed by the type check above.
      String itemRev = ((TCComponentItemRevision) tcComp).getUid();
      
      // Opening is skipped when the session is not a TCSession; this case is also silent.
      if(getSession() instanceof TCSession)
      {
         // open the item revision in 3DX
         OpenIn3DXUtil.openIn3DX(itemRev);
      }
   }
}
