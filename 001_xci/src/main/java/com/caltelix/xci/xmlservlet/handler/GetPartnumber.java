/*
 * Creates a reusable part through the PartReuse customization and reports its id, either for an
 * HTTP POST or for an XML request. Both entry points call getReuseableItemId: the POST passes an
 * empty preferred id, while the XML request passes its PartNumber attribute. That method takes a
 * PDM service session, asks the customization for the part, reads the part id, revision id and
 * object string into a Result, and releases the session in a finally block. Any failure is logged
 * and returned as a Result with success false, never thrown.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.customization.PartReuse;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.Response;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates a reuseable part, served both as an HTTP servlet and as an XML servlet request handler.
 */

public class GetPartnumber extends HttpServlet implements IXmlServletRequestHandler
{
  private static final String REQUEST_NAME = "GetPartnumber";

  private static final String ANAME_PART_NUMBER = "PartNumber";

  private static final long serialVersionUID = -4254571577269837109L;
  private static final Logger LOG            = LogManager.getLogger( GetPartnumber.class );

  /**
   * Holds the outcome of one creation attempt; on failure the id and string fields stay null.
   */
  private static class Result {
    public boolean success = false;
    public String createdItemId;
    public String createdItemRevId;
    public String createdItemRevObjectString;
  }
  
  @Override
  protected void doPost( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
  {
    // On failure the body prints the still-null id, which PrintWriter writes as the text "null",
    // and the status is 406.
    Result createReuseableItemResult = getReuseableItemId( "", null );
    if (createReuseableItemResult.success)
    {
      response.getWriter().print( createReuseableItemResult.createdItemId );
      response.setStatus( 200 );
      LOG.info( "OK - " + createReuseableItemResult.createdItemId );
    }
    else
    {
      response.getWriter().print( createReuseableItemResult.createdItemId );
      response.setStatus( 406 );
      LOG.info( "NOK" );
    }
  }

  public void handle(Request request) throws XmlServletException
  {
    Response response = request.getResponse();
    Result createReuseableItemResult = getReuseableItemId( request.getAttribute( ANAME_PART_NUMBER ), request.getId() );
    
    if (createReuseableItemResult.success)
    {
      // The created part id is returned as a PartNumber attribute, followed by the OK message and
      // the revision's object string.
      response.addAttribute( ANAME_PART_NUMBER, createReuseableItemResult.createdItemId );
      response.addMessage(Message.MSG_0101010_GET_REUSEABLE_ITEM_ID_OK);
      response.addMessage(createReuseableItemResult.createdItemRevObjectString);
      
    }
    else
    {
      response.addError( Message.ERR_01010_GET_REUSEABLE_ITEM_ID_FAILED );
    }
  }
  
  private Result getReuseableItemId(String preferredId, String requestId)
  {
    Result ret = new Result();
    IPdmSession pdmSession = null;    
    
    try{
    
      // If acquiring the session throws, pdmSession stays null and the finally skips the release.
      pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
      
      PartReuse customization = Customization.get().getCustInstance( PartReuse.class );
      
      IPdmModelObject item = null;
      try
      {
        item = customization.createReuseablePart( Customization.get(), pdmSession, preferredId );
      }
      catch( Exception e )
      {
        // Errors from the customization are wrapped with its descriptor and preferred id, then
        // handled by the outer catch as a failure.
        throw new XciException( customization.getDescriptor() + ".createReuseableItem failed for " + preferredId, e );
      }
      
      // A null result from the customization is treated as a failure in the same way as an
      // exception.
      if (item == null)
        throw new XciException( customization.getDescriptor() + ".createReuseableItem yielded no item revision for " + preferredId );
      
      ret.createdItemId         = PdmSystem.getInstance().getPartIdValue( pdmSession, item);
      ret.createdItemRevId      = PdmSystem.getInstance().getRevisionIdValue( pdmSession , item);
      ret.createdItemRevObjectString = PdmSystem.getInstance().getObjectStringValue( pdmSession, item );
      
      // success is set only after all three values were read, so an exception while reading them
      // leaves it false.
      ret.success = true;
      LOG.info(String.format("created %s - '%s/%s'", item, ret.createdItemId, ret.createdItemRevId) );
    }
    catch( Exception e )
    {
      LOG.warn( "failed to execute", e );
      ret.success = false;
    }
    finally
    {
      if (pdmSession != null)
      {
        PdmServiceSessionManager.getInstance().releaseServiceSession();
      }
    }
    
    return ret;
  }

  final public String getCustomizationType()
  {
    // Yields "Request_GetPartnumber"; getDescriptor prefixes this with "DEFAULT_".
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
