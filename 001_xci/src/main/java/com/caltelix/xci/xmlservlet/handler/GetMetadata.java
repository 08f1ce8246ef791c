/*
 * Handles a read-only metadata request for a part given by part number and revision, and answers
 * with XML. The part is resolved to a PDM object id through the database adapter, and an owner
 * label is taken from its existence record and the PDM system type. getMetadata then looks up the
 * PDM object and writes an optional Loc element, then a Group of Attribute elements whose names
 * come from per-type settings or from PDM defaults. After that, the fastener tables are searched
 * for an instance matching the request's instance name and parent, and the match is logged. The
 * database transaction context is released in a finally block and the PDM session is closed by
 * try-with-resources; exceptions are logged, not rethrown.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.db.xciDB1.table.Fastener;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.Response;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * ACTION TYPE:
 *  read, no data modification
 */
public class GetMetadata implements IXmlServletRequestHandler
{
  /**
   * Returned by getRequestName and used to build the customization type and descriptor strings.
   */
  private static final String REQUEST_NAME                = "GetMetadata";

  private static final String ATTRIBUTE_NAME_PART_NUMBER           = "PartNumber";
  private static final String ATTRIBUTE_NAME_REVISION              = "Revision";
  private static final String ATTRIBUTE_NAME_INSTANCE_NAME         = "InstanceName";
  private static final String ATTRIBUTE_NAME_PARENT_PART_NUMBER    = "ParentPartNumber";
  private static final String ATTRIBUTE_NAME_PARENT_REVISION       = "ParentRevision";
  private static final String ATTRIBUTE_NAME_OWNER                 = "OWNER";

  
  private static final Logger LOG = LogManager.getLogger(GetMetadata.class);

  
  @Override
  public void handle(Request request) throws XmlServletException
  {
    
    String partNumber         = request.getAttribute( ATTRIBUTE_NAME_PART_NUMBER );
    String revision           = request.getAttribute( ATTRIBUTE_NAME_REVISION );
    String instanceName       = request.getAttribute( ATTRIBUTE_NAME_INSTANCE_NAME );
    String parentPartNumber   = request.getAttribute( ATTRIBUTE_NAME_PARENT_PART_NUMBER );
    String parentRevision     = request.getAttribute( ATTRIBUTE_NAME_PARENT_REVISION );
    
    LOG.debug("got parameters '" + partNumber + "' '" + revision + "'" );

    // The session is closed when this block exits, including the early return below.
    try (IPdmSession sessionToUse = request.getSession()) {
      // This context is released by the finally block on every path, including the early return
      // and any exception.
      TransactionContext taCtx = DBServiceConnection.getInstance().getServiceTransactionContext();
      
      // If either resource is missing, the handler adds ERR_01040 and stops before any lookup.
      if (sessionToUse == null || taCtx == null) {
        LOG.warn("sessionToUse [" + sessionToUse + "] taCtx[" + taCtx + "]");
        request.getResponse().addError(Message.ERR_01040_GET_METADATA_FAILED);
        return;
      }
      // If no XID exists, pdmObid becomes the empty string, which getMetadata treats as not found
      // and answers with ERR_01042.
      String xidOrExtenalRevisionId = taCtx.getAdapter().getProduct().getXidForV6RevisionName(partNumber, revision);
      String pdmObid = xidOrExtenalRevisionId == null ? "" : 
        taCtx.getAdapter().getProduct().getPdmObidForXid(xidOrExtenalRevisionId);
      
      // owner stays null when there is no existence row, and getMetadata then writes no Loc
      // element.
      String owner = null;
      Exist.ExistData[] existData = taCtx.getAdapter().getExist().get(new String[] { xidOrExtenalRevisionId });
      if (existData.length > 0 && existData[0] != null) {
        // Mapping: a TDX owner gives "3DEXPERIENCE"; a PDM owner gives the name of the configured
        // PDM system, or "PDM" for any other system type; any other owner gives a single space.
        if (existData[0].owner == Exist.Owner.TDX) {
          owner = "3DEXPERIENCE";
        } else if (existData[0].owner == Exist.Owner.PDM) {
          if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS) {
            owner = "Aras";
          } else if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.CIMDB) {
            owner = "CIMDB";
          } else if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER) {
            owner = "Teamcenter";
          } else {
            owner = "PDM";
          }
        } else {
          owner = " ";
        }
        
      }
      
      // If part with given PartNumber was in PDM, add its metadata to the response
      getMetadata( request, pdmObid, sessionToUse, owner );
      
      // For Fastener ...
      // We may have a V6 fastener, try to find a PDM fastener representant
      String existingExternId = taCtx.getAdapter().getV6Fastener().getExistingV6ExternalIDForV6Info(partNumber, revision);
      // The fastener search runs only when an external fastener id is known for this part number
      // and revision.
      if (!StringUtil.isNullOrEmpty( existingExternId ) )
      {
      // Only the first fastener record returned for the id is used, and only for logging.
      Fastener.FastenerData fd = taCtx.getAdapter().getV6Fastener().get(new String[] { existingExternId })[0];
      LOG.debug("found fastener data: " + fd);
      
      String[] fastenerInstanceXids = taCtx.getAdapter().getFastenerInstance().getFastenerInstXidsForFastenerXid( existingExternId );
      // Goal: find the right fastener-instance. We have instanceName as a clue about this.
      ProductInstance.ProductInstanceData[] productInstsData = null;
      // Without fastener instance XIDs there is nothing to match, so the loop is skipped.
      if (fastenerInstanceXids != null && fastenerInstanceXids.length > 0)
      {
        productInstsData = taCtx.getAdapter().getProductInstance().get(fastenerInstanceXids);
        for (ProductInstance.ProductInstanceData productInstanceData : productInstsData)
        {
          // The instance name is compared with the PDM relation id. A relation match still counts
          // only if its parent product has the requested parent revision and part number;
          // otherwise the next instance is tried.
          if (productInstanceData.pdmRelationID.equals(instanceName))  
          {
            Product.ProductData productData = taCtx.getAdapter().getProduct().getByItemRevOBID(new String[] { productInstanceData.pdmParentRevisionOBID })[0];
            if (!productData.v6RevisionName.equals(parentRevision) || 
                !productData.v6ExternalID.equals(  parentPartNumber))
            {
              continue;
            }
            String pdmFastenerRepObid = productInstanceData.pdmChildRevisionOBID;
            LOG.debug("found PDM fastener representant: " + pdmFastenerRepObid);
            // The first instance matching both relation and parent ends the search.
            break;
          }
        }
      }
      }      
    }catch(Exception e) {
      // Failures, including XciException from getMetadata, are logged here, so handle returns
      // normally to its caller.
      ExceptionFormater.logException(LOG, e);
    }finally {
      DBServiceConnection.getInstance().releaseServiceTransactionContext();
    }
  }

  /**
   * Resolves pdmObid to a model object proxy. If one is found, it writes Loc, one Group of
   * attributes and the OK message; otherwise it adds only the not-found error.
   */
  private void getMetadata( Request request, String pdmObid, IPdmSession session, String owner ) throws XciException
  {
    Response response = request.getResponse();
    
    IPdmModelObject theObject = null;
    
    if (!StringUtil.isNullOrEmpty(pdmObid))
    {
      theObject = session.getModelObjectProxy( pdmObid );
    }

    if (theObject != null)
    {
      if(owner != null) {
        Element loc = response.getDocument().createElement("Loc");
        loc.setAttribute("OWNER", owner);
        response.getResponseElement().appendChild(loc);
      }
      
      // get the attributes from settings
      String[] partAttributes = null;
      String[] documentAttributes = null;
      String[] typeAttributes = null;
      // If there are no PDM settings or no GetMetadata settings, the three lists stay null and the
      // PDM defaults are used below.
      Pdm.GetMetadataSettings mdSettings = Settings.general().getPdm() != null ? Settings.general().getPdm().getGetMetadataSettings() : null;
      if ( mdSettings != null )
      {
        String modelObjectType;
        modelObjectType = theObject.getType();
        // An entry whose type equals the object's own type wins and ends the loop. Entries for the
        // generic revision or document type are only stored, and a later one overwrites an earlier
        // one. Example: with entries [revisionType → a,b] then [objType → c], partAttributes
        // becomes [a,b], then typeAttributes becomes [c] and that list is used.
        for (Pdm.GetMetadataSettings.ResultAttributeNames resultAttributeNames : mdSettings.getResultAttributeNames()) {
          String pdmType = resultAttributeNames.getPdmType();
          if(pdmType != null && modelObjectType != null && modelObjectType.equals( pdmType )) {
            List<String> displayProperties = resultAttributeNames.getResultAttributeName();
            if(displayProperties != null) {
              typeAttributes = displayProperties.toArray( new String[displayProperties.size()] );
              break;
            }            
          } else if(pdmType != null && PdmSystem.getInstance().getRevisionType().equals( pdmType )) {
            List<String> displayProperties = resultAttributeNames.getResultAttributeName();
            if(displayProperties != null) {
              partAttributes = displayProperties.toArray( new String[displayProperties.size()] );
            }
          } else if(pdmType != null && PdmSystem.getInstance().getDocumentType().equals( pdmType )) {
            List<String> displayProperties = resultAttributeNames.getResultAttributeName();
            if(displayProperties != null) {
              documentAttributes = displayProperties.toArray( new String[displayProperties.size()] );
            }
          }
        }
      }
      
      // use the defined or the default settings
     
      if (typeAttributes != null)
      {
        // A type-specific list takes precedence over the revision and document lists and over
        // their defaults.
        appendObject( session, response, theObject, typeAttributes);
      }
      else if (PdmSystem.getInstance().isRevisionType( session, theObject)) {
        if (partAttributes != null)
        {
          appendObject( session, response, theObject, partAttributes );
        } else {
          // If the object is a revision and no revision list was configured, the PDM system's
          // default revision properties are used.
          appendObject( session, response, theObject, PdmSystem.getInstance().getDefaultRevisionDisplayProperties() );
        }
      }
      else if(PdmSystem.getInstance().isDocumentType( session, theObject )) {
        if (documentAttributes != null)
        {
          appendObject( session, response, theObject, documentAttributes );
        } else {
          // If the object is a document and no document list was configured, the PDM system's
          // default document properties are used.
          appendObject( session, response, theObject, PdmSystem.getInstance().getDefaultDokumentDisplayProperties() );
        }
      }
      // The OK message is added even when no Group was written, e.g. for an object that is neither
      // a revision nor a document and has no type entry.
      response.addMessage( Message.MSG_0101040_GET_METADATA_OK );
    }
    else
    {
      response.addError( Message.ERR_01042_GET_METADATA_NOT_FOUND );
    }
  }

  
  /**
   * Builds one Group named by the object's type value, with one Attribute per requested name
   * carrying name, display name and display value. It is appended after any Loc element, and an
   * empty name list gives an empty Group.
   */
  private void appendObject( IPdmSession session, Response response, IPdmModelObject theObject, String ... attributes ) throws DOMException,
      PdmException
  {
    Document doc = response.getDocument();

    Element group = doc.createElement( "Group" );
    group.setAttribute( "name", PdmSystem.getInstance().getObjectTypeValue( session, theObject ) );

    for (int i = 0; i < attributes.length; i++)
    {
      Element attribute = doc.createElement( "Attribute" );
      attribute.setAttribute( "name", attributes[i] );
      attribute.setAttribute( "display", PdmSystem.getInstance().getPropertyDisplayableName( session, theObject, attributes[i] ) );
      attribute.setAttribute( "value", PdmSystem.getInstance().getPropertyDisplayableValue( session, theObject , attributes[i] ) );
      group.appendChild( attribute );
    }

    response.getResponseElement().appendChild( group );
  }

  final public String getCustomizationType()
  {
    // Yields "Request_GetMetadata"; getDescriptor prefixes this with "DEFAULT_".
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
