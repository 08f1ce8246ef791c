/*
 * Looks up the 3DEXPERIENCE type, name and revision that the local XCI database stores for a PDM
 * object id. It can also ask the ENOVIA connector for the object's physical id. A pooled PDM
 * service session and a DB service transaction context are borrowed and given back in finally
 * blocks. Success is tracked by a single ok flag: every path that leaves it false, and every
 * exception, ends with the generic OpenIn3DX-failed error. Attributes added before a failure stay
 * in the response.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.Response;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * XML Servlet request handler for {@value #REQUEST_NAME} requests.
 */
public class OpenIn3DX implements IXmlServletRequestHandler {

    /** Request type / name. */
    private static final String REQUEST_NAME = "OpenIn3DX";
    /** Request argument PDM revision object id. */
    private static final String REQUEST_PDM_REVISION_OBID_ATTR = "UID";
    /** Request argument whether the physical id is requested. */
    private static final String REQUEST_3DX_GET_PHYSICALID = "getPhysicalid";
    /** Response attributes. */
    private static final String RESPONSE_3DX_TYPE_ATTR = "type";
    /**
     * Names of the response attributes; the physicalid name also serves as the single select
     * passed to the connector.
     */
    private static final String RESPONSE_3DX_NAME_ATTR = "name";
    private static final String RESPONSE_3DX_REVISION_ATTR = "revision";
    private static final String RESPONSE_3DX_PHYSICALID_ATTR = "physicalid";

    /** Logger. */
    private static final Logger LOG = LogManager.getLogger(OpenIn3DX.class);

    /**
     * getDescriptor builds on this, giving "DEFAULT_Request_OpenIn3DX".
     */
    public final String getCustomizationType() {
        return "Request_OpenIn3DX";
    }

    @Override
    public String getRequestName() {
        return OpenIn3DX.REQUEST_NAME;
    }

    /** {@inheritDoc}. */
    @Override
    public void handle(Request request) throws XmlServletException {
        LOG.debug("OpenIn3DX.handle start");
        List<String> errorList = new ArrayList<String>();
        // Fetched before the try so that the finally block can return it; it is released only when
        // it is not null.
        IPdmSession session = PdmServiceSessionManager.getInstance().getServiceSession();

        try {
            // A missing session becomes an exception, so the catch block adds the failed error and
            // the finally block skips the release.
            if(session == null)
            {
                String[] errs = {};
                errs = errorList.toArray(new String[errorList.size()]);
                String errStr = ArrayUtil.toString(new String[][]{errs});
                LOG.error("Login failed: " + errStr);
                throw new Exception("Login failed: " + errStr);
            }
            // read request:
            String modelObid = request.getAttribute(REQUEST_PDM_REVISION_OBID_ATTR);
            // parseBoolean is true only for "true" in any letter case. A missing attribute, "yes"
            // or "1" all give false, which skips the connector lookup.
            boolean getPhysicalID = Boolean.parseBoolean(request.getAttribute(REQUEST_3DX_GET_PHYSICALID));
            Response response = request.getResponse();
            LOG.debug("Request parameters read:  UID:" + modelObid);
            // Set to true only on the two success paths below. Any other outcome adds ERR_01145 at
            // the end.
            boolean ok = false;
            if (!modelObid.isEmpty())
            { 
                // read data:
                IPdmModelObject pdmModelObject = session.getModelObjectProxy(modelObid);
                if (pdmModelObject != null) {
                    String part = PdmSystem.getInstance().getPartIdValue(session, pdmModelObject);
                    String rev = PdmSystem.getInstance().getRevisionIdValue(session, pdmModelObject);
                    // The context is released in the inner finally block whether or not it is
                    // null.
                    TransactionContext tContext = DBServiceConnection.getInstance().getServiceTransactionContext();
                    try {
                        if (tContext != null) {
                            LOG.debug("Getting 3DX OBID for pair [" + part + ", " + rev + "]");
                            // The XID is looked up by the PDM object id. The part and revision
                            // values read above are used only in the log line.
                            String xid = tContext.getAdapter().getProduct().getExistingV6Xid(modelObid);
                            if (!StringUtil.isNullOrEmpty(xid)) {
                                // The lookup takes an array of XIDs; only the first result is
                                // used.
                                Product.ProductData pd = tContext.getAdapter().getProduct().get(new String[]{xid})[0];
                                // All three 3DX values must be non-empty. Otherwise nothing is
                                // added and nothing is logged, and ok stays false.
                                if (pd != null && !StringUtil.isNullOrEmpty(pd.v6ExternalID) && !StringUtil.isNullOrEmpty(pd.v6Type) && !StringUtil.isNullOrEmpty(pd.v6RevisionName)) {
                                    response.addAttribute(RESPONSE_3DX_TYPE_ATTR, pd.v6Type);
                                    response.addAttribute(RESPONSE_3DX_NAME_ATTR, pd.v6ExternalID);
                                    response.addAttribute(RESPONSE_3DX_REVISION_ATTR, pd.v6RevisionName);
                                    //now get physicalId if requested
                                    if (getPhysicalID) {
                                        // try-with-resources closes the connector once the query
                                        // and the physical-id read are done.
                                        try (I3DXConnector connector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
                                            String[] results = connector.query(pd.v6Type, pd.v6ExternalID, pd.v6RevisionName);
                                            // Zero results, or more than one, add a specific
                                            // error. ok stays false, so the generic failed error
                                            // follows too; the caller therefore gets two errors.
                                            if (results == null || results.length == 0) {
                                                response.addError(Message.MSG_0101103_ENOVIA_QUERY_NO_RESULT);
                                            } else if (results.length > 1) {
                                            	response.addError(Message.MSG_0101106_ENOVIA_QUERY_AMBIGUOUS_RESULT);
                                            } else {
                                                String[] selects = new String[] {
                                                    RESPONSE_3DX_PHYSICALID_ATTR,
                                                };
                                            	// Reads the business object of the single hit with
                                            	// only the physicalid select.
                                            	String physicalid = connector.getBusinessObject(results[0], selects).getPhysicalId();
                                            	response.addAttribute(RESPONSE_3DX_PHYSICALID_ATTR, physicalid);
                                           		response.addMessage(Message.MSG_0101145_OPENIN3DX_OK);
                                                ok = true;
                                            }
                                        }
                                    } else {
                                        //we have got type, name and revision -> OK
                                        response.addMessage(Message.MSG_0101145_OPENIN3DX_OK);
                                        // Without a physical-id request, having type, name and
                                        // revision is enough for success.
                                        ok = true;
                                    }
                                }
                            }
                            else {
                                LOG.debug("Error obtaining XID from XCI db ");
                            }
                        }
                        else {
                            LOG.debug("Error obtaining TransactionContext for XCI db ");
                        }
                    }
                    finally {
                        DBServiceConnection.getInstance().releaseServiceTransactionContext();
                    }
                }
                else {
                    LOG.debug("Error getting object for ["+modelObid+"]");
                }
            }
            else {
                LOG.debug("Important attributes are not set in request");
            }

            if (!ok) {
                response.addError(Message.ERR_01145_OPENIN3DX_FAILED);
            }
        }
        catch (Exception e) {
            // An exception thrown after the type, name and revision were added, for example by the
            // connector, leaves those attributes in place next to the error.
            ExceptionFormater.logException(LOG, e);
            request.getResponse().addError(Message.ERR_01145_OPENIN3DX_FAILED);
        }
        finally {
            if (session != null) {
                try {
                    // A failure to release is only logged, so it cannot replace the response that
                    // was already built.
                    PdmServiceSessionManager.getInstance().releaseServiceSession();
                } catch (Exception e) {
                    LOG.error("Error while releasing service session: {}", e.getMessage());
                }
            }
            LOG.debug("OpenIn3DX.handle end");
        }
    }

    public String getDescriptor() {
        return "DEFAULT_" + getCustomizationType();
    }

}
