package com.caltelix.xci.ui.commands.openin3dx;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFCommand;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * 
 * Class represents a Command for opening the selected object in 3DX dashboard from structure manager
 * 
 */
public class Openin3dxDashboardFromStrManCommand extends AbstractAIFCommand {

	/* reference to the AbstractAIFApplication */
	protected AbstractAIFApplication application = null;

	/* The registry to read property values */
	private final Registry registry = Registry.getRegistry(Openin3dxDashboardFromStrManCommand.class);
	
	/* A logger */
	private final Logger logger = Logger.getLogger(Openin3dxDashboardFromStrManCommand.class);
	
	/**
	 * Constructor
	 * 
	 * @param app
	 *            - The application as {@code AbstractAIFApplication}
	 */
	public Openin3dxDashboardFromStrManCommand(AbstractAIFApplication app) {
		application = app;
	}

	@Override
	protected void executeCommand() throws Exception {

		// The status text doubles as the operation name; if it is empty, only a warning is logged
		// and nothing is queued.
		String status = registry.getString("Openin3dxDashboardFromStrMan.STATUS");			//$NON-NLS-1$

		if (!StringUtil.isNullOrEmpty(status)) {

			Openin3dxDashboardFromStrManOperation op = new Openin3dxDashboardFromStrManOperation(status);

			AbstractAIFSession session = application.getSession();
			
			if (session != null) {
				// The operation runs later on the session's queue; this method does not wait for
				// it.
				session.queueOperation(op);
			}
			else {
				logger.warn("Openin3dxDashboardFromStrManCommand:executeCommand(): No session.");
			}
		}
		else {
			logger.warn("Openin3dxDashboardFromStrManCommand:executeCommand(): No status.");
		}
		
		// The superclass call runs on every path, whether or not an operation was queued.
		super.executeCommand();
	}
}
