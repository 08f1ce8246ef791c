package com.caltelix.xci.ui.commands.properties;

import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCSession;
import com.caltelix.xci.ui.dialogs.PropertiesDialog;
import com.caltelix.xci.ui.util.XCIUtil;

import org.apache.log4j.Logger;

/**
 * This class launches properties for a selected item in the My Teamcenter tab View.
 */
public class PropertiesFromMyTeamcenterOperation extends AbstractAIFOperation {
	
	protected final Logger logger = Logger.getLogger(PropertiesFromMyTeamcenterOperation.class);

	/**
     * Constructs operation for status writing
     *
     * @param operationName is the name of the operation.
     */
    public PropertiesFromMyTeamcenterOperation(String operationName)
    {

        super(operationName);

    }

    /**
     * This method is executed when the runnable operation is run. It Launches the info panel for the selected
     * item in myTeamcenter search based tree view.
     */
    public void executeOperation() throws Exception
    {

		/* Retrieving the TCComponent currently selected in MyTeacentre tree in a currently active application.*/
		TCComponent selectedComponentFromMyTeamcenter = XCIUtil.getSelectedComponentFromMyTeamcenter();
		// Nothing happens when no component is selected; unlike the Structure Manager variant, no
		// message is shown.
		if (selectedComponentFromMyTeamcenter != null)
		{
			
			/* Checking If the component obtained from myTeamcenter is an instance of TCComponentItemRevision and retrieving its name */
			if (selectedComponentFromMyTeamcenter instanceof TCComponentItemRevision)
			{
				// The display string becomes the dialog title name, and the uid identifies the
				// revision for the properties lookup.
				String nameComponent = selectedComponentFromMyTeamcenter.toDisplayString();
				
				/* Retrieving the uid of the UI object using the itemRevision*/
				String uid  = ((TCComponentItemRevision) selectedComponentFromMyTeamcenter).getUid();
				
				/* Checking if the session is of TCSession and displaying the list of properties of the my teamcenter component */
				if (getSession() instanceof TCSession){
					
					// The dialog is only opened for item revisions in a TCSession; any other
					// selection type or session is silently ignored.
					PropertiesDialog prop = new PropertiesDialog(nameComponent,PropertiesDialog.PropertiesType.INFO_TYPE_MYTEAMCENTER,uid);
					// Pack sizes the dialog to its contents before it is shown.
					prop.pack();
					prop.run();
				}
				
			}
		}
	}
}
