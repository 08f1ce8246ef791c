package com.caltelix.xci.ui.commands.process;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFCommand;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * This class implements the Command class to start the operation of the ProcessStatus.
 */
@SuppressWarnings("serial")
public class ProcessStatusCommand extends AbstractAIFCommand
{
	protected AbstractAIFApplication application = null;
	private final Registry registry = Registry.getRegistry(ProcessStatusCommand.class);
	private final Logger logger = Logger.getLogger(ProcessStatusCommand.class);

	/**
	 * The constructor of the class.
	 *
	 * @param p_application The application used by the command
	 */
	public ProcessStatusCommand(AbstractAIFApplication p_application) {
		this.application = p_application;
	}


	/**
	 * This method (re-)implements the executeCommand-method of AbstractAIFCommand.
	 */
	@Override
	protected void executeCommand() throws Exception {
		// get the status of this command (from Registry file)
		String p_status = this.registry.getString("ProcessStatus.STATUS");

		// test if the status of this command is not null or empty
		if (!StringUtil.isNullOrEmpty(p_status)) {
			// create an instance of the operation
			ProcessStatusOperation p_operationInstance = new ProcessStatusOperation(p_status);

			// get the session
			AbstractAIFSession p_session = this.application.getSession();

			// test if the session is not null
			if (p_session != null) {
				// queue the operation
				p_session.queueOperation(p_operationInstance);
			} else {
				// Without a session the operation is dropped, not run directly.
				this.logger.warn("ProcessStatusCommand:executeCommand(): No session.");
			}
		} else {
			this.logger.warn("ProcessStatusCommand:executeCommand(): No status.");
		}

		// execute a Command
		super.executeCommand();
	}
}
