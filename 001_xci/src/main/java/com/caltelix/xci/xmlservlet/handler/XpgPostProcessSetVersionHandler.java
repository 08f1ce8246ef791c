/*
 * Handles the XpgPostProcessSetVersion request. For each Attribute element whose name is "Element"
 * and which has a non-empty UniqueID and Version, it updates the major version for that ID and
 * stores an existence entry for it, using the shared service transaction context. Errors are only
 * logged, so the OK message is added to the response even when the context is missing or an
 * Exception was caught.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.XmlServletException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XpgPostProcessSetVersionHandler implements IXmlServletRequestHandler
{
    private static final String   ATTRIBUTE_NODE_NAME = "Attribute";
    private static final String   REQUEST_NAME = "XpgPostProcessSetVersion";
    private static final String   NAME_ATTRIBUTE = "name";
    private static final String   ELEMENT_VALUE = "Element";
    private static final String   UNIQUE_ID_ATTRIBUTE = "UniqueID";
    private static final String   VERSION_ATTRIBUTE = "Version";
    private static final Logger   LOG = LogManager.getLogger(XpgPostProcessSetVersionHandler.class);
  
    @Override
    public void handle(final Request inRequest) throws XmlServletException
    {
      try
      {
        // A null context skips every update but still leads to the OK response below.
        TransactionContext tc = DBServiceConnection.getInstance().getServiceTransactionContext();
        if (null != tc)
        {
          NodeList nl = inRequest.getRequestElement().getElementsByTagName(ATTRIBUTE_NODE_NAME);
          for (int i = 0; null != nl && i < nl.getLength(); i++)
          {
            Node n = nl.item(i);
            NamedNodeMap nm = n.getAttributes();

            Node int_name = nm.getNamedItem(NAME_ATTRIBUTE);
            Node int_xID = nm.getNamedItem(UNIQUE_ID_ATTRIBUTE);
            Node int_version = nm.getNamedItem(VERSION_ATTRIBUTE);

            // Missing attributes become empty strings, so the checks below never see null.
            String str_xName = int_name == null ? "" : int_name.getNodeValue();
            String str_idName = int_xID == null ? "" : int_xID.getNodeValue();
            String str_version = int_version == null ? "" : int_version.getNodeValue();

            // Example: name="Element", UniqueID="A1", Version="" is skipped because the version is
            // empty, and name="element" is skipped because equals is case-sensitive.
            if (str_xName.equals(ELEMENT_VALUE) && !StringUtil.isNullOrEmpty(str_idName) && !StringUtil.isNullOrEmpty(str_version))
            {
              LOG.debug("get Version ["+str_version+"] for ID ["+str_idName+"]");
              // The version is written before the existence entry for the same ID, and both go
              // through the same transaction context adapter.
              tc.getAdapter().getProduct().updateV6MajorVersion(str_idName, str_version);
              tc.getAdapter().getExist().storeExistence(str_idName, null, true, null, null);
            }
          }
        }
        else
        {
          LOG.error("Failed to retrieve service database connection");
        }
      }
      catch (Exception e)
      {
        // in the case of error we don't need to set back a ResponseException
        LOG.error("Failed to update the Version information", e);
      }
      finally
      {
        // This runs on every path, including when tc was null or an update threw.
        DBServiceConnection.getInstance().releaseServiceTransactionContext();
      }

      inRequest.getResponse().addMessage(Message.MSG_0101070_POST_PROCESS_SET_VERSION_OK);
      LOG.info(REQUEST_NAME + " return state OK");
    }
  
    public final String getCustomizationType()
    {
        // Yields "Request_XpgPostProcessSetVersion".
        return "Request_" + REQUEST_NAME;
    }
  
    public String getDescriptor()
    {
        // Yields "DEFAULT_Request_XpgPostProcessSetVersion".
        return "DEFAULT_" + getCustomizationType();
    }
  
    @Override
    public String getRequestName()
    {
        return REQUEST_NAME;
    }
}
