package com.caltelix.xci.ui.commands.properties;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFCommand;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * The command for the info popup menu under My Teamcenter tab view.
 */
public class PropertiesFromMyTeamcenterCommand extends AbstractAIFCommand
{

    protected AbstractAIFApplication application = null;

    private final Registry registry = Registry.getRegistry(PropertiesFromMyTeamcenterCommand.class);

    private final Logger logger = Logger.getLogger(PropertiesFromMyTeamcenterCommand.class);

    /**
     * Class Constructor to construct operation
     *
     * @param application The application it is associated with.
     */
    public PropertiesFromMyTeamcenterCommand(AbstractAIFApplication application)
    {

        this.application = application;

    }//PropertiesFromMyTeamcenterCommand

    /**
     * Performs the operation and writes the status of the operation
     *
     */
    protected void executeCommand() throws Exception
    {

        String status = registry.getString("PropertiesFromMyTeamcenter.STATUS");
        // An empty or missing registry status leaves no operation name, so nothing is queued and
        // only a warning is logged.
        if (!StringUtil.isNullOrEmpty(status))
        {
            // The registry status text becomes the operation name.
            PropertiesFromMyTeamcenterOperation operation = new PropertiesFromMyTeamcenterOperation(status);
            // With no session the operation is dropped with a warning rather than run directly.
            AbstractAIFSession session = application.getSession();
            if (session != null)
                session.queueOperation(operation);
            else
                logger.warn("PropertiesFromMyTeamcenterCommand:executeCommand(): No session.");
        }
        else
            logger.warn("PropertiesFromMyTeamcenterCommand:executeCommand(): No status.");
        // The base command runs whether or not an operation was queued.
        super.executeCommand();
    }
}
