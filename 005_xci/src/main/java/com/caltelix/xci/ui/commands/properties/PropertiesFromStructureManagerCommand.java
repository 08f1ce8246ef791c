/*
 * Queues the Structure Manager properties operation when the command runs. The constructor stores
 * the owning application. executeCommand then reads the status text from the class registry, uses
 * it as the operation's name, and hands the operation to the application's session queue. If
 * either the text or the session is missing, it logs a warning instead.
 */
package com.caltelix.xci.ui.commands.properties;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFCommand;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.util.StringUtil;

import org.apache.log4j.Logger;

public class PropertiesFromStructureManagerCommand extends AbstractAIFCommand
{
        /**
         * Set by the constructor and read on each run; it must be non-null before executeCommand,
         * since its session is fetched without a check.
         */
        protected AbstractAIFApplication application = null;
        
        private final Registry registry = Registry.getRegistry(PropertiesFromStructureManagerCommand.class);
        
        private final Logger logger = Logger.getLogger(PropertiesFromStructureManagerCommand.class);

    /**
        * Class Constructor to construct operation
        *
        * @param appln The application it is associated with.
        */
    public PropertiesFromStructureManagerCommand(AbstractAIFApplication appln)
    {

        application = appln;

    }//PropertiesFromStructureManagerCommand

    /**
        * Performs the operation and writes the status of the operation
        *
        */
    protected void executeCommand() throws Exception
    {

    		// A null or empty registry value stops here, so no operation is created.
    		String status = registry.getString("PropertiesFromStructureManager.STATUS");
            if(!StringUtil.isNullOrEmpty(status)) 
            {
            	PropertiesFromStructureManagerOperation operation = new PropertiesFromStructureManagerOperation(status);
                AbstractAIFSession session = application.getSession();
                if(session != null)
                        session.queueOperation(operation);
                else
                        logger.warn("PropertiesFromStructureManagerCommand:executeCommand(): No session.");
            }
            else
                logger.warn("PropertiesFromStructureManagerCommand:executeCommand(): No status.");
            // Reached on every path, including both warning branches.
            super.executeCommand();
    }
}
