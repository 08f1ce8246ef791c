/*
 * Resolves a part number and version to a PDM item through the database tables, then finds either
 * a given PDM revision or the latest one, and stores a PDM-to-3DX job for it. getPartVersion does
 * the lookups and leaves its results in instance fields: the object string, the success flag, the
 * found and V6-owned flags, and the job parameter map. handle then reads these fields to start the
 * job and pick a response message. Nothing resets these fields after a request. The PDM session is
 * closed by handle's try-with-resources, and the database context is released inside
 * getPartVersion before any PDM call.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.licman.LicenseMonitor;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.Response;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ACTION TYPE:
 *  read, no data modification
 */
public class GetPartVersion implements IXmlServletRequestHandler
{
  /**
   * Compared case-insensitively; "ALL" means full expansion, passed on as -1.
   */
  private static final String ALL_LEVELS_STRING = "ALL";
  private static final String REQUEST_NAME = "GetPartVersion";

  private static final String ANAME_PART_NUMBER = "PartNumber";
  private static final String ANAME_VERSION = "Version";
  private static final String ANAME_TC_REVISION = "TC_Revision";
  private static final String ANAME_LEVEL = "Level";

  /**
   * A TC_Revision equal to this, ignoring case, selects the latest revision instead of a named
   * one.
   */
  private static final String LATEST_REV_STRING = "XCI_LAST";
  
  private static final Logger LOG = LogManager.getLogger( GetPartVersion.class );
  /**
   * Set from the found revision and used both as the job parameter value and as the success
   * message text.
   */
  private String partVersionString;
  /**
   * True only when a PDM item id, a revision and a level were all present, even if the revision
   * itself was not found.
   */
  private boolean success = false;
  private boolean requestPartFound = false;
  /**
   * Set when the existence record says TDX owns the part; this gives ERR_01022 in precedence over
   * the found and not-found errors.
   */
  private boolean requestPartV6Owned = false;
  
  /**
   * Filled by JobUtil.setJobParameter in getPartVersion and handed to storeJobPDMTo3DX in handle.
   */
  private Map<String, String> parameter = new HashMap<String,String>();
  
  public GetPartVersion()
  {
  }

  @Override
  public void handle( Request request ) throws XmlServletException
  {
    Response response = request.getResponse();
    
    // getPartVersion does not close this session; it is closed when this block exits.
    try (IPdmSession session = request.getSession())
    {
      if (session != null)
      {
        try
        {
        this.getPartVersion(request, session);
        }
        catch( XciException e )
        {
          // PDM specific exception, session, transaction etc. will be closed in try
          response.addError( Message.ERR_01020_GET_PART_VERSION_FAILED );
          // The error is added before rethrowing; the outer catch logs the exception, so handle
          // itself does not throw it.
          throw e;
        }
    
        boolean status = false;
        
        // Without success no job is stored and status stays false, so one of the error branches
        // below is taken.
        if (success)
        {
          LOG.debug("sending ...");
          List<String> messages = new ArrayList<String>();
          
          // Jobstart
          String userId = request.getAttribute("UserID");
          // An empty or absent UserID falls back to "XCI" as the job owner.
          if( StringUtil.isNullOrEmpty( userId ) ){
            userId = "XCI";
          }
          String jobId = JobUtil.storeJobPDMTo3DX( parameter, partVersionString, partVersionString, userId, messages );
        
          
          // A job counts as started only if a non-empty job id came back.
          status = !StringUtil.isNullOrEmpty( jobId );
          
          // Post the messages
          for (String message : messages)
          {
            // Every message collected during job storage is copied to the response, whatever the
            // outcome.
            if (LOG.isDebugEnabled())
            {
              LOG.debug(message);
            }
            response.addMessage(message);
          }          
        }

          if (status)
          {
            response.addMessage( Message.MSG_0101020_GET_PART_VERSION_OK );
            response.addMessage(partVersionString);
          }
          else
          {
            // License failures are reported first; only with valid licenses is the error chosen
            // from the ownership and found flags.
            LicenseMonitor lm = LicenseMonitor.get();
            if(!lm.isServerLicenseValid()|| !lm.isJobLicensesValid()) 
            {
              response.addError( Message.ERR_01002_SERVER_LICENSE_KO );
            }
            else if(requestPartV6Owned)
            {
              response.addError( Message.ERR_01022_GET_PART_VERSION_FAILED );
            }
            else if (requestPartFound)
            {
              response.addError( Message.ERR_01020_GET_PART_VERSION_FAILED );
            }
            else
            {
              response.addError( Message.ERR_01021_GET_PART_VERSION_FAILED );
            }
          
          }
        }
        else
        {
          // Without a session nothing is looked up and the generic failure error is returned.
          response.addError( Message.ERR_01020_GET_PART_VERSION_FAILED );
        }
    }
    catch( Exception e )
    {
      LOG.warn( e.getMessage(), e );
    }
  }
  
  private void getPartVersion( Request request, IPdmSession session) throws XciException
  {
    LOG.debug("GetPartVersion.getPartVersion start");
    // session will be closed in caller
    
    try
    {
      // get parameters

      String partNumber       = request.getAttribute( ANAME_PART_NUMBER );
      String version          = request.getAttribute( ANAME_VERSION );
      String tcRevision       = request.getAttribute( ANAME_TC_REVISION );
      String level            = request.getAttribute( ANAME_LEVEL );
      
      LOG.debug("got parameters '" + partNumber + "' " + version + "' '" + tcRevision + "' '" + level + "'" );

      String pdmItemId = null;
      
      // The database is consulted only when both part number and version are given; otherwise
      // pdmItemId stays null and success stays false.
      if ( !StringUtil.isNullOrEmpty( partNumber ) && !StringUtil.isNullOrEmpty( version ))
      {
        // Use TransactionContext to operate on the DB
        TransactionContext taCtx = null;
        try
        {
          // The context is released in the finally below, before any PDM lookup.
          taCtx = DBServiceConnection.getInstance().getServiceTransactionContext();
          String xidOrExtenalRevisionId = taCtx.getAdapter().getProduct().getExistingV6XidForV6Info( partNumber, version);
          
          if (StringUtil.isNullOrEmpty( xidOrExtenalRevisionId ))
          {
            LOG.debug("no XID found for partnumber [" + partNumber + "]");
          }
          else
          {
            // Only the first existence row for the XID is examined.
            Exist.ExistData d = taCtx.getAdapter().getExist().get(new String[] { xidOrExtenalRevisionId })[0];
            if (d.owner != null && d.owner.equals( Exist.Owner.TDX ))
            {
              requestPartV6Owned  = true;
            }
            else
            {
              String rawJtn = xidOrExtenalRevisionId;
              
              Product.ProductData entity = taCtx.getAdapter().getProduct().get( new String[] { rawJtn } )[0];
              
              if( entity != null )
              {
                // The PDM part id of the product row becomes the item whose revision is searched
                // below.
                pdmItemId = entity.pdmPartID;
                LOG.debug("got pdm item id '" + pdmItemId + "'" );
                requestPartFound = true;
              }
              else
              {
                LOG.debug("no data found for XID [" + rawJtn + "]");              
              }
            }
          }
        }
        finally
        {
          DBServiceConnection.getInstance().releaseServiceTransactionContext();
        }
      }
      
      // All three values are needed to look up a revision and build job parameters.
      if ( !StringUtil.isNullOrEmpty( pdmItemId ) && !StringUtil.isNullOrEmpty( tcRevision ) && !StringUtil.isNullOrEmpty( level ) )
      {
        IPdmModelObject theObject = null;

          theObject = translateRevisionIfNecessary(session, pdmItemId, tcRevision);
        
        if (theObject != null)
        {
          if (LOG.isDebugEnabled())
          {
            LOG.debug("item revision found '" + partNumber + "' '" + tcRevision + "' " + theObject);
          }
          
          partVersionString = PdmSystem.getInstance().getObjectStringValue(session, theObject );
          
          // The level is converted by parseLevels, e.g. "3" gives 3, while "ALL" or unreadable
          // text gives -1.
          JobUtil.setJobParameter( theObject.getUid(), Integer.valueOf(  parseLevels( level ) ), true, false, false, null, null, null, null, null, false, true, partVersionString, parameter );          
        }
        else if (LOG.isDebugEnabled())
        {
          LOG.debug("item revision not found '" + partNumber + "' '" + tcRevision + "'");
        }

        success = true;
      }
    }
    finally
    {
      // session will be closed in caller
      LOG.debug("GetPartVersion.getPartVersion end");
    }
  }


  /**
   * Returns the latest revision for "XCI_LAST", otherwise the revision with the given id, or null
   * when the PDM finds none.
   */
  private IPdmModelObject translateRevisionIfNecessary( IPdmSession session, String partObid, String tcRevisionId) throws PdmException
  {
    IPdmModelObject theObject = null;
    
    if (LATEST_REV_STRING.equalsIgnoreCase(tcRevisionId))
    {
      theObject = PdmSystem.getInstance().getLatestRevisionForId( session, partObid );
    }
    else
    {
      theObject = PdmSystem.getInstance().findPartRevisionById( session, partObid, tcRevisionId);
    }
    
    if (theObject != null)
    {
      return theObject;
    }
    else
    {
      return null;
    }
  }

  /**
   * Examples: "all" gives -1 without parsing; "2" gives 2; "x" fails to parse, logs at info and
   * gives -1.
   */
  private int parseLevels(String levels){
	int ret = -1;
    if (!ALL_LEVELS_STRING.equalsIgnoreCase(levels))
    {
      try
      {
        ret = Integer.parseInt( levels );
      }
      catch (NumberFormatException nfe)
      {
        ret = -1;
        LOG.info("levels not readable '" + levels +  "' using full expand" );
      }
    }

	return ret;
  }
  
  final public String getCustomizationType()
  {
    // Yields "Request_GetPartVersion"; getDescriptor prefixes this with "DEFAULT_".
    return "Request_" + REQUEST_NAME;
  }

  public String getDescriptor()
  {
    return "DEFAULT_" + getCustomizationType();
  }
  
  @Override
  public String getRequestName()
  {
    return REQUEST_NAME;
  }

}
