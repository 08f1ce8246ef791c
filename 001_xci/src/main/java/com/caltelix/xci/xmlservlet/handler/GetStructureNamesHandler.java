package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.XmlServletException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * get all XCI Names for the given XCI context part number
 */
public class GetStructureNamesHandler implements IXmlServletRequestHandler
{
  /**
   * Handler that lists the XCI names stored for a context part number.
   */
  private static final Logger LOG = LogManager.getLogger(GetStructureNamesHandler.class);

  private static final String REQUEST_NAME = "GetStructureNames";

  private static final String CONTEXT_PARTNUMBER_ATTRIBUTE = "ContextPartNumber";

  private static final String XCI_NAMES_ATTRIBUTE = "XciNames";

  @Override
  public void handle(Request request) throws XmlServletException
  {
    String partNumber = request.getAttribute(CONTEXT_PARTNUMBER_ATTRIBUTE);

    String[] xciNameList = null;

    try
    {
      // The service context is released in finally even when it could not be obtained.
      TransactionContext ctx = DBServiceConnection.getInstance().getServiceTransactionContext();
      if(ctx != null)
      {
        xciNameList = ctx.getAdapter().getNamedStructure().getNamesForPartnumber(partNumber);
      }
      else 
      {
        LOG.error("Failed to retrieve service database connection");        
      }
    }
    catch(DBException e)
    {
      // A database error is logged and leaves the list null; the request then fails below.
      xciNameList = null;
      ExceptionFormater.logException(LOG, e.getSQLCause());
    }
    finally
    {
      DBServiceConnection.getInstance().releaseServiceTransactionContext();
    }
                        
    // Added even when null, after a missing context or a database error.
    request.getResponse().addAttributeList(XCI_NAMES_ATTRIBUTE, xciNameList);
    // A part number without names gives an empty list, so null means the lookup failed.
    if (xciNameList == null)
    {
      request.getResponse().addError(Message.ERR_01050_GET_STRUCTURE_NAMES_FAILED);
    }
    else
    {
      request.getResponse().addMessage(Message.MSG_0101050_GET_STRUCTURE_NAMES_OK);
    }
  }

  /**
   * Method getCustomizationType.
   * 
   * @return the customization type for GetStructureNames.
   */
  public final String getCustomizationType()
  {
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
