/*
 * Answers a request that names a context part number and a structure name by asking the service
 * database for a matching file name, then reading that file from the persistent conversion
 * directory and copying its first XCINamedStructure element into the response. The database
 * context is always released before the file is touched. Every outcome ends with one final success
 * message or failure error, chosen from a single flag.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Provide the structure view for a given XCI context part number and XCI Name.
 */
public class GetStructureForNameHandler implements IXmlServletRequestHandler
{
  private static final Logger LOG = LogManager.getLogger(GetStructureForNameHandler.class);

  private static final String REQUEST_NAME = "GetStructureForName";

  private static final String CONTEXT_PARTNUMBER_ATTRIBUTE = "ContextPartNumber";

  private static final String XCI_NAME_ATTRIBUTE = "XciName";

  @Override
  public void handle(Request request) throws XmlServletException
  {
    // Only set once the structure element has been added, so every other path ends with the
    // failure error below.
    boolean returnValue = false;

    String partNumber = request.getAttribute(CONTEXT_PARTNUMBER_ATTRIBUTE);
    String xciName = request.getAttribute(XCI_NAME_ATTRIBUTE);

    String matchingFile = null;

    try
    {
      // A null context is logged and leaves the file name null, which is then reported as not
      // found.
      TransactionContext ctx = DBServiceConnection.getInstance().getServiceTransactionContext();
      if(ctx != null)
      {
        matchingFile = ctx.getAdapter().getNamedStructure().getXciFileNames(partNumber, xciName);
      }
      else
      {
        LOG.error("Failed to retrieve service database connection");
      }
    }
    catch(DBException e)
    {
      matchingFile = null;
      ExceptionFormater.logException(LOG, e.getSQLCause());
    }
    finally
    {
      // Runs on success, on a null context and on a database error, so the service context is
      // handed back whichever way the lookup ended.
      DBServiceConnection.getInstance().releaseServiceTransactionContext();
    }

    // A null or empty name adds the not-found error here and, since the flag stays false, the
    // general failure error as well.
    if (StringUtil.isNullOrEmpty(matchingFile))
    {
      request.getResponse().addError(Message.ERR_01052_GET_STRUCTURE_FOR_NAME_FILE_NOT_FOUND);
    }
    else
    {
      // The stored name is resolved against the persistent directory, so a name such as "a.xml"
      // becomes that directory's "a.xml".
      File file = new File(Settings.get().getConversion().getPersistentDir(), matchingFile);
      if (file.exists()) 
      {
        try
        {
          Document xmlDocument = XmlUtil.readXmlDocument(file); 
          NodeList structureRootList = xmlDocument.getElementsByTagName("XCINamedStructure");
          
          // If the file holds several such elements, only the first is returned; a file without
          // one adds only the failure error.
          if (structureRootList != null && structureRootList.getLength() >= 1)
          {
            Node structureNode =  structureRootList.item(0);
            request.getResponse().addDocumentContent(structureNode);
            returnValue = true;
          }
        }
        catch (Exception e)
        {
          // Read or parse problems are logged, not rethrown, so the request still finishes with
          // the failure error.
          LOG.warn("could not read named structure document", e);
        }
      } 
      else 
      {
        LOG.warn("structure file '" + file.getAbsolutePath() + "' does not exist!");
        request.getResponse().addError(Message.ERR_01052_GET_STRUCTURE_FOR_NAME_FILE_NOT_FOUND);
      }
    }

    if (returnValue)
    {
      request.getResponse().addMessage(Message.MSG_0101051_GET_STRUCTURE_FOR_NAME_OK);
    }
    else
    {
      request.getResponse().addError(Message.ERR_01051_GET_STRUCTURE_FOR_NAME_FAILED);
    }
  }

  /**
   * Method getCustomizationType.
   * 
   * @return the customization type for GetStructureForName.
   */
  public final String getCustomizationType()
  {
    return "Request_" + REQUEST_NAME;
  }

  public String getDescriptor()
  {
    // Builds "DEFAULT_Request_GetStructureForName".
    return "DEFAULT_" + getCustomizationType();
  }

  @Override
  public String getRequestName()
  {
    return REQUEST_NAME;
  }
}
