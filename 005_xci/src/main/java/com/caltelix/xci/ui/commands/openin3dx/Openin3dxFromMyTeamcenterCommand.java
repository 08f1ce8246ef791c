package com.caltelix.xci.ui.commands.openin3dx;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.AbstractAIFCommand;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;
import com.teamcenter.rac.util.Registry;
import com.caltelix.xci.ui.util.StringUtil;

import org.apache.log4j.Logger;

/**
 * This class implements the Command class to start the operation of the Openin3dxFromMyTeamcenter.
 *
 */
@SuppressWarnings("serial")
public class Openin3dxFromMyTeamcenterCommand extends AbstractAIFCommand
{
   protected AbstractAIFApplication application = null;
   private final Registry registry = Registry.getRegistry(Openin3dxFromMyTeamcenterCommand.class);
   private final Logger logger = Logger.getLogger(Openin3dxFromMyTeamcenterCommand.class);

   
   /**
    * The constructor of the class.
    *
    * @param application
    *           The application used by the command
    */
   public Openin3dxFromMyTeamcenterCommand(AbstractAIFApplication application)
   {
      // The application is only read later, at execute time, to obtain the session the operation
      // is queued on.
      this.application = application;
   }



   /**
    * This method (re-)implements the executeCommand-method of AbstractAIFCommand.
    */
   @Override
   protected void executeCommand() throws Exception
   {
      // get the status of this command (from Registry file)
      String status = this.registry.getString("Openin3dxFromMyTeamcenter.STATUS");

      // test if the status of this command is not null or empty
      if (!StringUtil.isNullOrEmpty(status))
      {
         // create an instance of the operation
         Openin3dxFromMyTeamcenterOperation operationInstance = new Openin3dxFromMyTeamcenterOperation(status);

         // get the session
         AbstractAIFSession session = this.application.getSession();

         // test if the session is not null
         if (session != null)
         {
            // queue the operation
            session.queueOperation(operationInstance);
         }
         else
         {
            // Without a session the operation is dropped, not run directly.
            this.logger.warn("Openin3dxFromMyTeamcenterCommand:executeCommand(): No session.");
         }
      }
      else
      {
         this.logger.warn("Openin3dxFromMyTeamcenterCommand:executeCommand(): No status.");
      }

      // execute a Command
      super.executeCommand();
   }

}
