package com.caltelix.xci.ui.commands.metaupdate;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFCommand;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * 
 * Class represents a Command for the meta update of the selected object
 * 
 */
public class MetaUpdateCommand extends AbstractAIFCommand {

	/* reference to the AbstractAIFApplication */
	protected AbstractAIFApplication application = null;

	/* The registry to read property values */
	private final Registry registry = Registry.getRegistry(MetaUpdateCommand.class);
	
	/* A logger */
	private final Logger logger = Logger.getLogger(MetaUpdateCommand.class);

	/**
	 * Constructor
	 * 
	 * @param app
	 *            - The application as {@code AbstractAIFApplication}
	 */
	public MetaUpdateCommand(AbstractAIFApplication app) {
		application = app;
	}

	@Override
	protected void executeCommand() throws Exception {

		// The status text doubles as the operation name; without it nothing is queued, only a
		// warning is logged.
		String status = registry.getString("MetaUpdate.STATUS");			//$NON-NLS-1$

		if (!StringUtil.isNullOrEmpty(status)) {

			MetaUpdateOperation op = new MetaUpdateOperation(status);

			AbstractAIFSession session = application.getSession();
			
			if (session != null) {
				// The operation runs later on the session's queue, not in this call, so nothing
				// after this line can see its result.
				session.queueOperation(op);
			}
			else {
				logger.warn("MetaUpdateCommand:executeCommand(): No session.");
			}
		}
		else {
			logger.warn("MetaUpdateCommand:executeCommand(): No status.");
		}
		
		// The superclass call runs on every path, including when nothing was queued.
		super.executeCommand();
	}
}
