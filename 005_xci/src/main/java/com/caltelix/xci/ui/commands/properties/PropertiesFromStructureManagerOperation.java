package com.caltelix.xci.ui.commands.properties;

import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.dialogs.PropertiesDialog;
import com.caltelix.xci.ui.util.XCIUtil;

import org.apache.log4j.Logger;

/**
 * This class launches properties for a selected item in the Structure Manager.
 */
public class PropertiesFromStructureManagerOperation extends AbstractAIFOperation 
{

    private final Registry registry = Registry.getRegistry(PropertiesFromStructureManagerOperation.class);
    
	protected final Logger logger = Logger.getLogger(PropertiesFromStructureManagerOperation.class);
	 /**
     * Constructs operation for status writing
     *
     * @param operationName is the name of the operation.
     */
    public PropertiesFromStructureManagerOperation(String operationName)
    {
        super(operationName);
    }

    /**
     * This method is executed when the runnable operation is run. It displays the properties of the selected item in the Structure Manager.
     */
    public void executeOperation() throws Exception
    {
        //Getting the selection of the main structure manager application
    	
    	TCComponentBOMLine selectedTCComponentBOMLINE = XCIUtil.getSelectedBOMLineFromStructureManager();
    	
    	// A null selection falls through to the error message box instead of opening the dialog.
    	if(selectedTCComponentBOMLINE != null) {
    		
			/* Retrieving the Name of the UI object */
    		String objectName = selectedTCComponentBOMLINE.toString();
	
			/* Retrieving the uid of the UI object using the itemRevision*/
			String uid = selectedTCComponentBOMLINE.getItemRevision().getUid();
			
			/* Checking if the session is of TCSession and displaying the list of properties of the component */
			if (this.getSession() instanceof TCSession){
			
				PropertiesDialog prop = new PropertiesDialog(objectName,PropertiesDialog.PropertiesType.INFO_TYPE_STRUCTURE_MANAGER,uid);
				prop.pack();
				prop.run();
			}
    	
    	
    	}else{
    	         

			String strErrorTitle = registry.getString("NoItemRevisionNode.TITLE");
			// Error code 2 is passed to MessageBox.post together with the registry title and
			// message.
			int iErrorCode = 2;
			String strErrorNoItemMessage = registry.getString("NoItemRevisionNode.MESSAGE");
			MessageBox.post(strErrorNoItemMessage, strErrorTitle, iErrorCode);
				             		
			// Title and message are also logged so the missing selection shows up in the log.
			logger.info(strErrorTitle);
			logger.info(strErrorNoItemMessage);
    		
    		}
    }
}
