package com.caltelix.xci.ui.commands.openin3dx;

import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCSession;
import com.caltelix.xci.ui.util.XCIUtil;

import org.apache.log4j.Logger;

/**
 * 
 * An operation to open the currently selected item revision in 3DX Dashboard
 * 
 */

public class Openin3dxDashboardFromMyTcOperation  extends AbstractAIFOperation {

	/* A logger */
	protected final Logger logger = Logger.getLogger(Openin3dxDashboardFromMyTcOperation.class);

	/**
	 * Constructor
	 * 
	 * @param status - The status name
	 */
	public Openin3dxDashboardFromMyTcOperation(String status) {
		super(status);
	}

	@Override
	public void executeOperation() throws Exception {
		
		// Get selected TCComponent from MyTC
		TCComponent component = XCIUtil.getSelectedComponentFromMyTeamcenter();

		// Anything that is not an item revision, and an empty selection, is ignored without a
		// message.
		if (component != null) {
			if (component instanceof TCComponentItemRevision) {
				// The return value is not used.
				component.toDisplayString();
				
				// Get the UID of the item revision
				String physicalUUID = ((TCComponentItemRevision) component).getUid();
				
				// If the AbstractAIFOperation session is an instance of class TCSession
				if (getSession() instanceof TCSession) {
					// Call method to run the open in dashboard from my Teamcenter
					OpenIn3DXUtil.openIn3DX(physicalUUID, true);
				}
			}
		}
	}
}
