package com.caltelix.xci.ui.commands.openin3dx;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFCommand;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * <pre>
 * Class represents a Command for opening the selected object in 3DX dashboard 
 *
 * Following steps are performed:
 * 
 * 1.	Check if an ItemRevision is selected in the content window of MyTC
 * 2.	Invoke the Class Openin3dxDashboardFromMyTcOperation
 * 3.	Method in Openin3dxDashboardFromMyTcOperation is invoked
 * 			--> executeOperation
 * 
 * </pre>
 */
public class Openin3dxDashboardFromMyTcCommand extends AbstractAIFCommand {

	/* reference to the AbstractAIFApplication */
	protected AbstractAIFApplication application = null;

	/* The registry to read property values */
	private final Registry registry = Registry.getRegistry(Openin3dxDashboardFromMyTcCommand.class);
	
	/* A logger */
	private final Logger logger = Logger.getLogger(Openin3dxDashboardFromMyTcCommand.class);

	/**
	 * Constructor
	 * 
	 * @param app
	 *            - The application as {@code AbstractAIFApplication}
	 */
	public Openin3dxDashboardFromMyTcCommand(AbstractAIFApplication app) {
		application = app;
	}

	@Override
	protected void executeCommand() throws Exception {

		// The status text doubles as the operation name; if it is missing, only a warning is
		// logged and no operation is queued.
		String status = registry.getString("Openin3dxDashboardFromMyTc.STATUS");			//$NON-NLS-1$

		if (!StringUtil.isNullOrEmpty(status)) {

			Openin3dxDashboardFromMyTcOperation op = new Openin3dxDashboardFromMyTcOperation(status);

			AbstractAIFSession session = application.getSession();
			
			if (session != null) {
				// The operation runs later on the session's queue; this method does not wait for
				// it.
				session.queueOperation(op);
			}
			else {
				logger.warn("Openin3dxDashboardFromMyTcCommand:executeCommand(): No session.");
			}
		}
		else {
			logger.warn("Openin3dxDashboardFromMyTcCommand:executeCommand(): No status.");
		}
		
		// The superclass call runs on every path, whether or not an operation was queued.
		super.executeCommand();
	}
}
