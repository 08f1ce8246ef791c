package com.caltelix.xci.xtgw;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.customization.CustomRevisionMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmBusinessObject;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Common Methods for Getting revisions during Conversions, which are used in multiple (xCI)Requests
 *
 */
@SuppressWarnings({"UnusedReturnValue", "unused", "ThrowablePrintedToSystemOut", "deprecation"})
public abstract class RevisionConversionUtil
{
    private static final Logger LOG = LogManager.getLogger(RevisionConversionUtil.class);

    /**
     *  Returns the RevisionIndex for a V6 archive product
     */
    public static int getDocumentRevisionIndex(IPdmSession inSession, TransactionContext inTC, Customization inCustomization, String inXID, String inTcFamilyId, String inTcName, String inStrPdmType)
    throws DBException, PdmException
    {
      // Looks up the stored revision index first; only a negative value (none known) falls back to
      // the customization handler.
      Document docDB = inTC.getAdapter().getDocument();
      int revisionIndex = docDB.getV6RevisionIndex(inXID,inTcFamilyId);
      
      if (revisionIndex < 0 )
      {
          // no revision known, try to resolve it via handler
          List<Integer> listOfExistingRevIdx = docDB.getExistingV6RevisionIndex(inTcFamilyId);
          // The handler is only resolved when needed; it receives every revision index already
          // used in the family so it can pick one not yet taken.
          CustomRevisionMapping  customHandler = inCustomization.getCustInstance(CustomRevisionMapping.class);
          
          if (LOG.isTraceEnabled())
          {
              LOG.trace("calling revision mapping handler " + customHandler.getDescriptor() + ".getRevisionIndex() for '" + inTcName + "'");
          }
          // Argument order differs from getRevisionIndex below: here the PDM type and TC name are
          // passed, there the TC name and XID.
          revisionIndex = customHandler.getRevisionIndex(inSession,inStrPdmType,listOfExistingRevIdx,inTcName);
      }
      return revisionIndex;
    }
  
  
    /**
     *  Returns the RevisionIndex for a V6 product
     */
    public static int getRevisionIndex(IPdmSession inSession, DBAdapter inDbAdapter, Customization inCustomization, String inXID, String inTcFamilyId, String inTcName)
      throws PdmException
    {
        // Same lookup as getDocumentRevisionIndex, but against the product table instead of the
        // document table.
        int revisionIndex = inDbAdapter.getProduct().getV6RevisionIndex(inXID,inTcFamilyId);
        
        if (revisionIndex < 0 )
        {
            // no revision known, try to resolve it via handler
            List<Integer> listOfExistingRevIdx = inDbAdapter.getProduct().getExistingV6RevisionIndex(inTcFamilyId);
            CustomRevisionMapping  customHandler = inCustomization.getCustInstance(CustomRevisionMapping.class);
            
            if (LOG.isTraceEnabled())
            {
                LOG.trace("calling revision mapping handler " + customHandler.getDescriptor() + ".getRevisionIndex() for '" + inXID + "'");
            }
            // The value from the handler is returned without being stored in the DB.
            revisionIndex = customHandler.getRevisionIndex(inSession,inTcName,listOfExistingRevIdx,inXID);
        }
        return revisionIndex;
    }
  
    /** returns the PDM revision id for the given V6 product object. <br>
     * If the revision id is not existing in the DB then the revision id is calculated via the customization 'Revison_Mapping' service.
     * @param inDbAdapter - DB access
     * @param inCustomization - customization data
     * @param inSession - Pdm session
     * @param inProductObj - V6 product object
     * @param inPartObj- PDM product object (can be <b>null</b> )
     * @return string - revision id found in the DB or determined by the customization
     * @throws PdmException - thrown in case of errors
     *
     */
    public static String getPdmRevisionId(DBAdapter inDbAdapter, Customization inCustomization, IPdmSession inSession, Product inProductObj, IPdmModelObject inPartObj, String inTcRevId) throws PdmException
    {
        // A revision id already in the DB wins; the customization is asked only when the lookup
        // returns null.
        String pdmRevId = getExistingPdmRevisionId(inDbAdapter, inProductObj);
        // no revision known, try to resolve it via handler
        if (pdmRevId == null)
        {
            CustomRevisionMapping  customHandler = inCustomization.getCustInstance(CustomRevisionMapping.class);
            
            if (LOG.isTraceEnabled())
            {
                LOG.trace("calling revision mapping handler " + customHandler.getDescriptor() + ".getRevisionID() for '" + inProductObj + "'");
            }
            pdmRevId = customHandler.getRevisionID(inSession,inProductObj,inPartObj, inTcRevId);
        }
        
        if (LOG.isDebugEnabled())
        {
            // inProductObj must have a unique id here, otherwise this debug line throws.
            LOG.debug("got revision [" + pdmRevId +"] for " + inProductObj + "[XID=" + inProductObj.getUniqueId().getExternalId() + "]");
        }
        return pdmRevId;
    }
  
  /** return the existing PDM revision id for the given V6 product object. <br>
   * If the revision id is not existing in the DB then <b>null</b> is returned.
   * @param inDbAdapter - DB access
   * @param inProductObj - V6 product object
   * @return string - revision id found in the DB or null
   *
   */
  public static String getExistingPdmRevisionId(DBAdapter inDbAdapter, Product inProductObj)
  {
    String pdmRevId     = null;
    String xId          = inProductObj.getUniqueId().getExternalId();
    String tcFamilyId   = inProductObj.getRevisionFamilyId();
    // try to get revision from DB
    pdmRevId = inDbAdapter.getProduct().getRevisionId(xId, tcFamilyId);
    // Guarded by the trace level although the messages are written at debug level, so they appear
    // only with trace enabled.
    if (LOG.isTraceEnabled())
    {
      if( pdmRevId == null )
      {
        LOG.debug("got no revision for " + ""+inProductObj + "[XID=" + xId + "] from DB"); 
      }
      else
      {
        LOG.debug("got revision [" + pdmRevId + "] for " + ""+inProductObj + "[XID=" + xId + "] from DB");
      }
    }
    return pdmRevId;
  } 
  
    
  /** Store information for the V6-PDM mapping in the DB for PDM artefacts being synchronized into V6.
   * @param inDbAdapter - DB access
   * @param inCustomization - customization data
   * @param inSession - Pdm session
   * @param inPartObj - current based part object
   * @param inTcRevId - TC revision id
   * @param inRevIndex - the revision index calculated for the TC revision id
   * @param inXid - the V6 xID
   * @param inTcId - the TC id (non-invariant ID), which is used in PDM as a working product number 
   * @param inTcFamilyId - the TC revision family id
   * @param inTcModified - the time stamp for the last modification of the TC part
   * @param inTcType - the TC type name
   * @param inTcObjId - the TC UID
   *
   */
  public static void updateMappingV6Pdm(DBAdapter inDbAdapter, Customization inCustomization, IPdmSession inSession,
    IPdmModelObject inPartObj, String inTcRevId, int inRevIndex, String inXid, String inTcId, String inTcFamilyId, String inTcModified,
    String inTcType, String inTcObjId)
  throws PdmException
  {
    String objType = inPartObj.getType();
    String pdmProductNo = PdmSystem.getInstance().getPartIdValue(inSession,inPartObj);
    String pdmRevId = PdmSystem.getInstance().getRevisionIdValue(inSession,inPartObj);
    String pdmObjId = inPartObj.getUid();
    
    Date lastModified = null;
    // A null or blank timestamp leaves lastModified null instead of being parsed.
    if (inTcModified != null && inTcModified.trim().isEmpty() == false)
    {
      lastModified = new DateUtil().parseDate(inTcModified);
    }
    
    inDbAdapter.getProduct().storeFamilyInfosFromV6(
    inXid,
    inTcId,
    inTcType,
    inTcObjId,
    inTcFamilyId,
    inTcRevId,
    inRevIndex,
    lastModified,
    objType, /* sub type */
    pdmProductNo,
    pdmRevId,
    pdmObjId,
    null, /*product status*/
    null);  /*pdm release status*/

    // Nur abspeichern wenn Product existiert
    if(!StringUtil.isNullOrEmpty(pdmObjId))
    {
      // Tabelle aktualisieren. Wenn keine Existenz fuer ID/Familie gefunden wird, dann neuen anlegen
      inDbAdapter.getExist().storeExistence(inXid, true, null, null, null);
    }
  }
  
  /** Store information for the PDM-V6 in the DB for Identity being synchronized from PDM into V6.
   * @param inTC - Transaction context
   * @param  inCustomization - customization data
   * @param inXObj - current based part object
   * @param inModifiedDate - the commit date; the current date is used if it cannot be parsed
   *
   */
  public static void updateMappingPdmV6(TransactionContext inTC, Customization inCustomization, XpdmBusinessObject inXObj,String inCurrIdValue, String inProductNo, String inCurrRevisionIdValue, String inModifiedDate, boolean pdmHasStatus)
  {
    String revisionFamilyId = inXObj.getRevisionFamilyId();
    String externalId = inXObj.getUniqueId().getExternalId(); // get Unique ID
    String tcId = inXObj.getId();
    String tcRevId = inXObj.getRevisionName();
    // Integer.valueOf throws NumberFormatException when the revision index is not numeric; nothing
    // here catches it.
    int revIndex = Integer.valueOf(inXObj.getRevisionIndex());
    String pdmType = inXObj.getPdmType();
    String productStatus = null;
    // An unparsable or missing modified date falls back to the current time.
    Date commitDate = new DateUtil().parseDateWithDefault(inModifiedDate, new Date());
    
    // Update database 
    inTC.getAdapter().getProduct().storeFamilyInfosFromTc(externalId,tcId,
        productStatus,
        null,
        tcRevId,
        revisionFamilyId,
        revIndex,/* revision index */
        pdmType,
        inProductNo,
        inCurrRevisionIdValue,
        inCurrIdValue,commitDate,pdmHasStatus);
  }
}
