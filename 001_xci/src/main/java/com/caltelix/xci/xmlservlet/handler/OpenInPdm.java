/*
 * Resolves a part number and revision from the request to a PDM model object. It first follows the
 * local XCI database mapping: revision name, then XID, then PDM obid. When no obid is found there,
 * it falls back to the last revision object of the part found in PDM and marks the result as a
 * different revision. buildResponse then writes the object's uid and type, plus part number and
 * revision for CIMDB, and adds either an OK message or a filled-in "revision different" message.
 * The service session and the transaction context are given back in finally blocks.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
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
public class OpenInPdm implements IXmlServletRequestHandler
{

    /** Request type / name. */
    private static final String REQUEST_NAME = "OpenInPdm";
    /**
     * Names of the request attributes that carry the part number and the revision.
     */
    private static final String ATTRIBUTE_NAME_PART_NUMBER = "PartNumber";
    private static final String ATTRIBUTE_NAME_REVISION = "Revision";

    /** Response attribute for the items revision object id. */
    private static final String REQUEST_ITEMOBID_ATTR = "Id";
    /** Response attribute for retrieved items type. */
    private static final String REQUEST_ITEMTYPE_ATTR = "Type";
    /** Response attribute for retrieved item part number. */
    private static final String REQUEST_PART_NO_ATTR = "PartNo";
    /** Response attribute for retrieved item tindex. */
    private static final String REQUEST_T_INDEX_ATTR = "TIndex";
    
    /** Logger. */
    private static final Logger LOG = LogManager.getLogger(OpenInPdm.class);

    /** {@inheritDoc}. */
    public final String getCustomizationType()
    {
    	return "Request_OpenInPdm";
    }

    /** {@inheritDoc}. */
    public String getRequestName()
    {
    	return OpenInPdm.REQUEST_NAME;
    }

    /** {@inheritDoc}. */
    public void handle(Request request) throws XmlServletException
    {
    	LOG.debug("OpenInPdm.handle start");
    	// read request:
    	String partNumber = request.getAttribute(ATTRIBUTE_NAME_PART_NUMBER);
    	String revision = request.getAttribute(ATTRIBUTE_NAME_REVISION);
    	Response response = request.getResponse();
    	LOG.debug("Request parameters read:  PN:"+partNumber+", Rev:"+revision);
    	List<String> errorList = new ArrayList<String>();
    	// Fetched before the try so that the finally block can release it; a null session is
    	// turned into an exception just below.
    	IPdmSession session = PdmServiceSessionManager.getInstance().getServiceSession();

    	try
    	{
    		if(session == null)
    		{
    			String[] errs = {};
    			errs = errorList.toArray(new String[errorList.size()]);
    			String errStr = ArrayUtil.toString(new String[][]{errs});
    			LOG.error("Login failed: " + errStr);
    			throw new Exception("Login failed: " + errStr);
    		}

    		// These flags and the object found are handed to buildResponse. Leaving pdmModelObject
    		// null always ends in the query-failed error.
    		boolean pdmQueryResult = false;
    		boolean revisionDifferentResult = false;
    		String modelObjectUid = "";
    		IPdmModelObject pdmModelObject = null;
    		// Both values must be non-empty. Otherwise no lookup is made and buildResponse adds
    		// the failed error.
    		if (!partNumber.isEmpty() && !revision.isEmpty())
    		{
    			//try to get the PDM OBID for part and revision from the local db
    			TransactionContext tContext = DBServiceConnection.getInstance().getServiceTransactionContext();
    			try
    			{
    				if (tContext != null)
    				{
    					LOG.debug("Getting PDM OBID for pair [" + partNumber + ", " + revision + "]");
    					String xid = tContext.getAdapter().getProduct().getXidForV6RevisionName(partNumber, revision);
    					// A missing XID becomes an empty obid, which takes the same PDM fallback
    					// as an XID that has no obid.
    					String obid = (xid == null) ? "" : tContext.getAdapter().getProduct().getPdmObidForXid(xid);

    					if (StringUtil.isNullOrEmpty(obid))
    					{
    						//try to find by part-id in pdm and return the last revision, if nothing found
    						LOG.debug("PDM OBID not found in local db");
    						// The fallback ignores the requested revision. revisionDifferentResult
    						// is set whenever an object is found, without comparing its revision
    						// to the one requested.
    						IPdmModelObject pdmModelObjectResult = getMopForLastRevisionInPdm(partNumber, session);
    						if (pdmModelObjectResult != null)
    						{
    							pdmQueryResult = true;
    							revisionDifferentResult = true;
    							pdmModelObject = pdmModelObjectResult;
    						}
    					}
    					else
    					{
    						pdmQueryResult = true;
    						// The proxy may be null. buildResponse checks the object as well as
    						// the flag, so a null proxy still ends in the failed error.
    						pdmModelObject = session.getModelObjectProxy(obid);
    					}
    				}
    				else
    				{
    					// With no context, the PDM fallback is not tried and the response reports
    					// failure.
    					LOG.debug("Error obtaining TransactionContext from XCI db ");
    				}
    			}
    			finally
    			{
    				DBServiceConnection.getInstance().releaseServiceTransactionContext();
    			}
    		}
    		else
    		{
    			LOG.debug("Important attributes are not set in request");
    		}

    		// Called outside the inner try block, so a PdmException thrown while filling the
    		// response reaches the outer catch and adds the query-failed error.
    		buildResponse(session, response, partNumber, pdmModelObject, pdmQueryResult, revisionDifferentResult);
    	}
    	catch (Exception e)
    	{
    		ExceptionFormater.logException(LOG, e);
    		response.addError(com.caltelix.xci.xmlservlet.Message.ERR_01031_QUERY_ITEM_REVISION_FAILED);
    	}
    	finally
    	{
    		if (session != null)
    		{
    			try
    			{
    				PdmServiceSessionManager.getInstance().releaseServiceSession();
    			} 
    			catch (Exception e)
    			{
    				// A failure to release is only logged, so the response already built is kept.
    				LOG.error("Error while releasing service session: {}", e.getMessage());
    			}
    		}
    		LOG.debug("OpenInPdm.handle end");
    	}
    }

    /**
     * Returns null when the part is not found, when it has no revisions, or when PDM throws; the
     * exception is logged. For revisions [A, B, C] it returns C.
     */
    private IPdmModelObject getMopForLastRevisionInPdm(String partNumber, IPdmSession session)
	{
		try
		{
			IPdmModelObject part = PdmSystem.getInstance().findPartById(session, partNumber);
			if (part == null)
				return null;

			IPdmModelObject[] revisions = PdmSystem.getInstance().getRevisionObjects(session, part);
			if (revisions != null && revisions.length > 0)
			{
				// latest revision should be the last one in the list
				return revisions[revisions.length-1];
			}
		}
		catch (PdmException e)
		{
			ExceptionFormater.logException(LOG, e);
		}

		return null;
	}

	private void buildResponse(IPdmSession session, Response response, String partNumber, IPdmModelObject pdmModelObject, 
			boolean pdmQueryResult, boolean revisionDifferentResult) throws PdmException
    {
    	// Both conditions are needed: a non-null object together with a successful query.
    	if (pdmModelObject != null && pdmQueryResult)
    	{
    		ISystemImplementation.SystemType pdmSystemType = PdmSystem.getInstance().getType();

    		// fill the response-attributes
    		response.addAttribute(REQUEST_ITEMOBID_ATTR, pdmModelObject.getUid());
    		response.addAttribute(REQUEST_ITEMTYPE_ATTR, pdmModelObject.getType());

    		// Only CIMDB receives the extra PartNo and TIndex attributes; other PDM types get just
    		// Id and Type.
    		if (pdmSystemType.equals(ISystemImplementation.SystemType.CIMDB))
    		{
    			response.addAttribute(REQUEST_PART_NO_ATTR, PdmSystem.getInstance().getPartIdValue(session, pdmModelObject));
    			response.addAttribute(REQUEST_T_INDEX_ATTR, PdmSystem.getInstance().getRevisionIdValue(session, pdmModelObject));
    		}

    		//prepare output message
    		if (revisionDifferentResult)
    		{
    			Message msg = Message.MSG_0090000_QUERY_ITEM_REVISION_DIFFERENT;

    			// Maps the PDM type to the name shown in the message; any unlisted type becomes
    			// "UnknownPDM".
    			String pdmName = "";
    			if (pdmSystemType.equals(ISystemImplementation.SystemType.TEAMCENTER))
    				pdmName = "Teamcenter";
    			else if (pdmSystemType.equals(ISystemImplementation.SystemType.ARAS))
    				pdmName = "Aras";
    			else if (pdmSystemType.equals(ISystemImplementation.SystemType.CIMDB))
    				pdmName = "CIMDB";
    			else
    				pdmName = "UnknownPDM";

    			// Example: part 4711 found in Teamcenter at revision C fills <ActualPartnumber>
    			// with 4711, <PDMName> with Teamcenter and <FoundRevision> with C.
    			String tIndexDummy = PdmSystem.getInstance().getRevisionIdValue(session, pdmModelObject);
    			msg.ReplacePattern("<ActualPartnumber>", partNumber);
    			msg.ReplacePattern("<PDMName>", pdmName);
    			msg.ReplacePattern("<FoundRevision>", tIndexDummy);

    			response.addMessage(msg);
    		}
    		else
    		{
    			response.addMessage(com.caltelix.xci.xmlservlet.Message.MSG_0101031_QUERY_ITEM_REVISION_OK);
    		}
    	}
    	else
    	{
    		// Reached when the lookup found nothing or the proxy was null.
    		response.addError(com.caltelix.xci.xmlservlet.Message.ERR_01031_QUERY_ITEM_REVISION_FAILED);
    	}
    }

    /** {@inheritDoc}. */
    public String getDescriptor() {
        // Gives "DEFAULT_Request_OpenInPdm".
        return "DEFAULT_" + getCustomizationType();
    }

}
