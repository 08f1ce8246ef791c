/*
 * Adapts a generic PDM system interface to a TcU back end. Most methods check that the caller's
 * session is a TcU Session, cast the passed model objects to ModelObjectProxy and hand the work to
 * the TcU utility classes for queries, structures, forms, items, properties and files. Most also
 * bracket their work with Tasklogger.startFunction and endTcFunction. They let a PdmException pass
 * unchanged and wrap any other exception into a PdmException prefixed with the function name.
 * expandRelation adds a diagnostic retry pass on failure, and findReleasedPartRevision creates,
 * runs and then deletes a temporary saved query.
 */
package com.caltelix.xci.tcu;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.IPdmSystem;
import com.caltelix.xci.pdm.service.PdmQueryService;
import com.caltelix.xci.service.TcUQueryService;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.util.TcUFileTransferUtil;
import com.caltelix.xci.tcu.util.TcUFormUtil;
import com.caltelix.xci.tcu.util.TcUItemUtil;
import com.caltelix.xci.tcu.util.TcUQueryUtil;
import com.caltelix.xci.tcu.util.TcUStructureUtil;
import com.caltelix.xci.tcu.util.TcUUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The only field is a static logger, so instances keep no state between calls and every method
 * works only from its arguments.
 */
public class TcUSystem implements IPdmSystem
{
  private static final Logger LOG = LogManager.getLogger(TcUSystem.class);

  /**
   * Expands the given relations for all objects in one call to TcUStructureUtil.expandGRMRelation
   * and returns that two-dimensional result directly. If that batch call fails, no result is
   * returned. The method retries object by object, and relation by relation when more than one
   * relation was asked for, only to collect messages, and then throws one PdmException carrying
   * them.
   */
  @Override
  public IPdmModelObject[][] expandRelation(IPdmSession session, IPdmModelObject[] objects, String[] relations, String[] relationTypes) throws PdmException
  {
    IPdmModelObject[][] expandedObjectArray = null;
    String functionName = "TcUSystem.expandRelation";
    // The finally block calls endTcFunction with the same name, so the start and end entries stay
    // paired even when an exception leaves the method.
    Tasklogger.startFunction(functionName);
    
    try
    {
      // Rejects any other IPdmSession implementation before the (Session) casts below, so those
      // casts cannot fail. A null session also fails here, since instanceof is false for null.
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }
      ModelObjectProxy[] mops = getMopsFromPmos(objects);
      try {
        expandedObjectArray = TcUStructureUtil.expandGRMRelation((Session)session, mops, relations, relationTypes);
      } catch (Exception e) {
        //
        // to have a robust expanding of structure, we need to expand for each item and each relation
        //

        LOG.error(e.getMessage(), e);
        
        // Holds one line per failed step, in the order the retries ran. The lines are appended
        // after the original message in the final exception.
        List<String> detailedExcpretionsMsg = new ArrayList<String>();
        for (ModelObjectProxy mop : mops) {
          // Stays "unknown" when getObjectStringValue throws, so the retry messages for that
          // object still have an id to show and the retry still runs.
          String strObjectId = "unknown";
          try {
            strObjectId = getObjectStringValue(session, (IPdmModelObject)mop);
          } catch (Exception eN) {
            detailedExcpretionsMsg.add("Failed to get Object String for " + mop + ": " + eN.getMessage());
          }
          try {
            LOG.debug("retrying expandGRMRelation for [" + strObjectId + "]");
            // The result of this single-object retry is discarded. It only shows whether this
            // object alone can be expanded with all relations, and a success adds no message.
            TcUStructureUtil.expandGRMRelation((Session) session, new ModelObjectProxy[] { mop }, relations, relationTypes);
          } catch (Exception e1) {
            LOG.error(e1.getMessage(), e1);
            // With no relations or just one, there is nothing finer to split, so only the failure
            // is recorded. With two or more, each relation name is tried on its own.
            if ((relations == null) || (relations.length <= 1))
            {
              detailedExcpretionsMsg.add("retry for " + strObjectId + " - " + mop + " failed: " + e1.getMessage());
            }
            else
            {
              detailedExcpretionsMsg.add("retry for " + strObjectId + " - " + mop + " failed: " + e1.getMessage() + 
                      " retrying with relation names");
              
              for (String strRelTypeN : relations)
              {
                // Null or empty names are reported and not sent to the back end. For example,
                // relations {"A", ""} retries only "A" and adds one skip message.
                if (StringUtil.isNullOrEmpty(strRelTypeN))
                {
                  detailedExcpretionsMsg.add("Found empty relation name skipping the retry");
                }
                else
                {
                  try
                  {
                    LOG.debug("retrying expandGRMRelation for [" + strObjectId + "] and [" + strRelTypeN + "]");
                    // Despite its name, this array holds the one object being retried. The
                    // relation is narrowed by the one-element names array in the next call, while
                    // relationTypes is passed unchanged.
                    ModelObjectProxy[] singleRelationType = new ModelObjectProxy[] { mop };
                    TcUStructureUtil.expandGRMRelation((Session)session, singleRelationType, new String[] { strRelTypeN }, relationTypes);
                  }
                  catch (Exception e2)
                  {
                    LOG.error(e2.getMessage(), e2);
                    detailedExcpretionsMsg.add("retry for " + strObjectId + " - " + mop + " and " + strRelTypeN + " failed: " + e2.getMessage());
                  }
                }
              }
            } 
          }   
        }

        // report the original failure together with the details collected by the retries
        String concatenatedExceptionMsg = functionName + " failed: " + e.getMessage() + ":\n";
        // Example: a batch failure with message X and two retry messages gives
        // "TcUSystem.expandRelation failed: X:" and a newline, followed by both messages, each
        // ending in a newline.
        for (String strExceptionMsg : detailedExcpretionsMsg) {
          concatenatedExceptionMsg = concatenatedExceptionMsg + strExceptionMsg + "\n";
        }
        // Thrown even when every retry succeeded, because the retries only gather diagnostics and
        // their results never reach expandedObjectArray.
        throw new PdmException(concatenatedExceptionMsg);
      }
    } catch (PdmException pe) {
      // Rethrown as is, so the detailed retry message or the session-check message is not wrapped
      // a second time by the generic catch below.
      throw pe;
    } catch (Exception e) {
      // Any other failure, such as one from getMopsFromPmos before the batch call, becomes a
      // PdmException that keeps the original exception as its cause.
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
    // Reached only when the batch expansion returned normally.
    return expandedObjectArray;
  }

  /**
   * Builds a new TcUQueryService around the given session on each call. Unlike most other methods,
   * it has no session type check and no Tasklogger bracket.
   */
  public PdmQueryService getQueryService(IPdmSession session) throws PdmException
  {
    return new TcUQueryService(session);
  }

  /**
   * Looks up datasets by name and type through TcUQueryUtil, forwarding mode, and copies the hits
   * into a list of the interface type. A null result from the lookup is passed back as null rather
   * than as an empty list, so callers must tell the two apart.
   */
  public List<IPdmModelObject> findDocumentByNameAndType(IPdmSession session, String type, String name, String property, String otherID, String otherType, int mode) throws PdmException
  {
    String functionName = "TcUSystem.findDocumentByNameAndType";
    Tasklogger.startFunction(functionName);
    try {
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }
      List<ModelObjectProxy> tcList = TcUQueryUtil.findDatasetByNameAndType((Session)session, type, name, mode);
      if (tcList == null) {
        return null;
      }
      List<IPdmModelObject> pmoList = new ArrayList<IPdmModelObject>();
      // Copying into a new ArrayList gives the caller its own list, separate from tcList.
      for (ModelObjectProxy foundObject : tcList) {

        pmoList.add((IPdmModelObject)foundObject);
      }

      return pmoList;
    } catch (PdmException pe) {
      throw pe;
    } catch (Exception e) {
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
  }

  /**
   * Returns whatever TcUQueryUtil.findItemById yields for the id, cast to the interface. No result
   * handling happens here, so a missing item surfaces exactly as that utility reports it.
   */
  public IPdmModelObject findPartById(IPdmSession session, String id) throws PdmException
  {
    String functionName = "TcUSystem.findPartById";
    Tasklogger.startFunction(functionName);
    try {
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }
      return (IPdmModelObject)TcUQueryUtil.findItemById((Session)session, id);
    } catch (PdmException pe) {
      throw pe;
    } catch (Exception e) {
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
  }

  /**
   * Passes the parallel property name and value lists, the relations and the depth straight to
   * findItemByAttributes. This method adds only the session check and the error wrapping.
   */
  public IPdmModelObject[] findPartByAttributes(IPdmSession session, String type, List<String> propertyNames, List<String> propertyValues, List<String> relations, int numberOfLevelsBelow) throws PdmException
  {
    String functionName = "TcUSystem.findPartByAttributes";
    Tasklogger.startFunction(functionName);
    try {
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }
      return TcUQueryUtil.findItemByAttributes((Session)session, type, propertyNames, propertyValues, relations, numberOfLevelsBelow);
    } catch (PdmException pe) {
      throw pe;
    } catch (Exception e) {
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
  }

  /**
   * Works like findPartByAttributes but searches item revisions through findItemRevByAttributes.
   */
  public IPdmModelObject[] findPartRevisionByAttributes(IPdmSession session, String type, List<String> propertyNames, List<String> propertyValues, List<String> relations, int numberOfLevelsBelow) throws PdmException
  {
    String functionName = "TcUSystem.findPartRevisionByAttributes";
    Tasklogger.startFunction(functionName);
    try {
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }
      return TcUQueryUtil.findItemRevByAttributes((Session)session, type, propertyNames, propertyValues, relations, numberOfLevelsBelow);
    } catch (PdmException pe) {
      throw pe;
    } catch (Exception e) {
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
  }

 /**
  * Finds item revisions with a given release status through a saved query created for this call
  * only. The search can be narrowed by type, name, item id, project and a release-date window.
  * findOptions must be non-null: a null map makes the first get throw, and the generic catch turns
  * that into a PdmException.
  */
 public IPdmModelObject[] findReleasedPartRevision(IPdmSession session, Map<String, String> findOptions, Calendar releasedAfter, Calendar releasedBefore, List<String> relations, int numberOfLevelsBelow) throws PdmException
  {
    String functionName = "TcUSystem.findReleasedPartRevision";
    Tasklogger.startFunction(functionName);
    try {
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }
      IPdmModelObject[] result = null;
      
      Session tcuSession = (Session)session;
      DateUtil dateUtil = new DateUtil();
      // The US English locale keeps month abbreviations in English whatever the JVM default locale
      // is. The pattern gives a two-digit day, a three-letter month, a four-digit year and 24-hour
      // time, and both date bounds are sent in this form.
      SimpleDateFormat dmsSimpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", new Locale("en", "US"));
       
      // Options are read by fixed keys: objectType, objectName, itemId, statusList and projectId.
      // A missing key yields null, and no value is then passed for that criterion.
      String strObjectType = (String)findOptions.get("objectType");
      String strBusinessObjectName = (String)findOptions.get("objectName");
 
      String strPartNo = (String)findOptions.get("itemId");
      String strReleaseStatus = (String)findOptions.get("statusList");
      String strAssemblyCode = (String)findOptions.get("projectId");
     
      // The release status is the one required option. A null or empty status stops the search
      // before the temporary query is created.
      if (StringUtil.isNullOrEmpty(strReleaseStatus))
      {
        throw new PdmException("No release status provided for findReleasedPartRevision!");
      }
     
      // create query
      ModelObjectProxy partRevQueryProxy = TcUQueryUtil.createQuery(
                                                            tcuSession, 
                                                            UUID.randomUUID().toString(), 
                                                            "TCI temporary query for findReleasedPartRevision", 
                                                            "ItemRevision", 
                                                            "SELECT qid FROM ItemRevision WHERE \"items_tag.item_id\" = \"${TCI_ItemID = }\" AND \"active_seq\" != \"0\" AND \"object_type\" = \"${TCI_Type = }\" AND \"object_name\" = \"${TCI_Name = }\" AND \"release_status_list.name\" = \"${TCI_ReleaseStatus = }\" AND \"release_status_list.date_released\" >= \"${TCI_ReleasedAfter = }\" AND \"release_status_list.date_released\" <= \"${TCI_ReleasedBefore = }\" AND \"project_list.project_id\" = \"${TCI_ProjectID = }\"");
     
      // The keys and values lists are filled in step, so index i of one pairs with index i of the
      // other. Each key names a placeholder of the query clause above, and only criteria with a
      // value are added. Example: objectType "Part", statusList "Released" and only releasedAfter
      // set give keys TCI_Type, TCI_ReleaseStatus and TCI_ReleasedAfter with the three matching
      // values.
      List<String> listQueryKeys = new ArrayList<String>();
      List<String> listQueryValues = new ArrayList<String>();
    
      if (!StringUtil.isNullOrEmpty(strObjectType))
      {
        listQueryKeys.add("TCI_Type");
        listQueryValues.add(strObjectType);
      }
    
      if (!StringUtil.isNullOrEmpty(strBusinessObjectName))
      {
        listQueryKeys.add("TCI_Name");
        listQueryValues.add(strBusinessObjectName);
      }
    
      if (!StringUtil.isNullOrEmpty(strPartNo))
      {
        listQueryKeys.add("TCI_ItemID");
        listQueryValues.add(strPartNo);
      }
     
      if (!StringUtil.isNullOrEmpty(strReleaseStatus))
      {
        listQueryKeys.add("TCI_ReleaseStatus");
        listQueryValues.add(strReleaseStatus);
      }
    
      // The clause compares with >= and <=, so both bounds are inclusive. Either bound may be
      // null, and then no value is passed for that side.
      if (releasedAfter != null)
      {
        listQueryKeys.add("TCI_ReleasedAfter");
        listQueryValues.add(dateUtil.getDateString(releasedAfter, dmsSimpleDateFormat));
      }
    
      if (releasedBefore != null)
      {
        listQueryKeys.add("TCI_ReleasedBefore");
        listQueryValues.add(dateUtil.getDateString(releasedBefore, dmsSimpleDateFormat));
      }
      
      if (!StringUtil.isNullOrEmpty(strAssemblyCode))
      {
        listQueryKeys.add("TCI_ProjectID");
        listQueryValues.add(strAssemblyCode);
      }
     
      
      // Runs the temporary query with the collected criteria. A null return is handed to the
      // caller unchanged, and the log line below counts it as zero results.
      ModelObjectProxy[] queryResult = TcUQueryUtil.runQuery(
                                                             tcuSession, 
                                                             partRevQueryProxy, 
                                                             (String[])listQueryKeys.toArray(new String[listQueryKeys.size()]), 
                                                             (String[])listQueryValues.toArray(new String[listQueryValues.size()]), 
                                                             true, 
                                                             0);
      
      // Get the results
      result = queryResult;
    
    
      LOG.debug("found " + (queryResult == null ? 0 : queryResult.length) + " released results.");
    
      // Deletes the temporary query once it has run. This step is reached only when createQuery
      // and runQuery both returned normally.
      TcUUtil.deleteObjects(tcuSession, partRevQueryProxy); 
    
      return result;
    } catch (PdmException pe) {
      throw pe;
    } catch (Exception e) {
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
  }

  /**
   * Looks up one item revision by item id and revision id and returns the utility's result as is.
   */
  public IPdmModelObject findPartRevisionById(IPdmSession session, String id, String revision) throws PdmException
  {
    String functionName = "TcUSystem.findPartRevisionById";
    Tasklogger.startFunction(functionName);
    try {
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }
      return (IPdmModelObject)TcUQueryUtil.findItemRevById((Session)session, id, revision);
    } catch (PdmException pe) {
      throw pe;
    } catch (Exception e) {
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
  }

  /**
   * Works like findDocumentByNameAndType but is restricted to datasets attached to pmoItemRev
   * through relType. pmoItemRev must pass isInstanceOfModelObjectProxy before the cast, and a null
   * list from the lookup again comes back as null.
   */
  public List<IPdmModelObject> findRelatedDocumentByNameAndType(IPdmSession session, IPdmModelObject pmoItemRev, String relType, String type, String name, String property, String otherID, String otherType) throws PdmException
  {
    String functionName = "TcUSystem.findRelatedDocumentByNameAndType";
    Tasklogger.startFunction(functionName);
    try {
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }
      if (!isInstanceOfModelObjectProxy(pmoItemRev)) {
        throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
      }
      List<ModelObjectProxy> tcList = TcUQueryUtil.findRelatedDatasetByNameAndType((Session)session, (ModelObjectProxy)pmoItemRev, relType, type, name);
      if (tcList == null) {
        return null;
      }
      List<IPdmModelObject> pmoList = new ArrayList<IPdmModelObject>();
      for (ModelObjectProxy foundObject : tcList) {
        pmoList.add((IPdmModelObject)foundObject);
      }
      return pmoList;
    } catch (PdmException pe) {
      throw pe;
    } catch (Exception e) {
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
  }

  /**
   * Delegates to TcUItemUtil.generateRevisionId with the object and the incrementOfPart text and
   * returns the id it builds. The object check runs before the cast, so a wrong type gives a
   * PdmException with a clear message.
   */
  public String generateRevisionId(IPdmSession session, IPdmModelObject pmoObject, String incrementOfPart) throws PdmException
  {
    String functionName = "TcUSystem.generateRevisionId";
    Tasklogger.startFunction(functionName);
    try {
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }
      if (!isInstanceOfModelObjectProxy(pmoObject)) {
        throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
      }
      return TcUItemUtil.generateRevisionId((Session)session, (ModelObjectProxy)pmoObject, incrementOfPart);
    } catch (PdmException pe) {
      throw pe;
    } catch (Exception e) {
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
  }

  /**
   * Returns the property names of the business object as TcUPropertyUtil reports them for this
   * session.
   */
  public String[] getAllPropertyNames(IPdmSession session, IPdmModelObject businessObject) throws PdmException
  {
    String functionName = "TcUSystem.getAllPropertyNames";
    Tasklogger.startFunction(functionName);
    try {
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }

      if (!isInstanceOfModelObjectProxy(businessObject)) {
        throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
      }

      return TcUPropertyUtil.getAllPropertyNames((Session)session, (ModelObjectProxy)businessObject);
    } catch (PdmException pe) {
      throw pe;
    } catch (Exception e) {
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
  }

  /**
   * Returns the structure elements of the object for the given configuration, as found by
   * getBomViewRevisions.
   */
  public IPdmModelObject[] getStructureElements(IPdmSession session, IPdmModelObject structured, String config) throws PdmException {

    String functionName = "TcUSystem.getStructureElements";
    Tasklogger.startFunction(functionName);
    try {
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }
      if (!isInstanceOfModelObjectProxy(structured)) {
        throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
      }
      return TcUStructureUtil.getBomViewRevisions((Session)session, (ModelObjectProxy)structured, config);
    } catch (PdmException pe) {
      throw pe;
    } catch (Exception e) {
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
  }

  /**
   * This overload asks TcUStructureUtil for the type name through the session. The no-argument
   * overload below returns the fixed name "BOMView Revision" without using any session.
   */
  public String getStructureElementType(IPdmSession session) throws PdmException {

    String functionName = "TcUSystem.getStructureElementType";
    Tasklogger.startFunction(functionName);
    try {
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }
      return TcUStructureUtil.getBvrType((Session)session);
    } catch (PdmException pe) {
      throw pe;
    } catch (Exception e) {
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
  }

  /**
   * Needs no session and throws nothing, so no try/finally is used and the start and end entries
   * are logged back to back.
   */
  public String getStructureElementType() {

    String functionName = "TcUSystem.getStructureElementType";
    Tasklogger.startFunction(functionName);
    String bvrType = "BOMView Revision";
    Tasklogger.endTcFunction(functionName);
    return bvrType;
  }

  /**
   * Fetches the child map from TcUStructureUtil and copies every entry into a new HashMap keyed on
   * the interface type, with the same keys and values. If getChildren returns null, keySet throws
   * and the caller gets a wrapped PdmException.
   */
  public Map<IPdmModelObject, IPdmModelObject> getChildren(IPdmSession session, IPdmModelObject structuredObject, String config) throws PdmException
  {
    String functionName = "TcUSystem.getChildren";
    Tasklogger.startFunction(functionName);
    try {
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }
      if (!isInstanceOfModelObjectProxy(structuredObject)) {
        throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
      }
      Map<ModelObjectProxy, ModelObjectProxy> tcMap = TcUStructureUtil.getChildren((Session)session, (ModelObjectProxy)structuredObject, config);
      Map<IPdmModelObject, IPdmModelObject> pmoMap = new HashMap<IPdmModelObject, IPdmModelObject>();
      Iterator<ModelObjectProxy> localIterator = tcMap.keySet().iterator();
      while (localIterator.hasNext()) {
        ModelObjectProxy key = (ModelObjectProxy)localIterator.next();

        pmoMap.put((IPdmModelObject)key, (IPdmModelObject)tcMap.get(key));
      }
      return pmoMap;
    } catch (PdmException pe) {
      throw pe;
    } catch (Exception e) {
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
  }

  /**
   * Returns the form of the given type and purpose attached to businessObject, as found by
   * TcUFormUtil.getForm.
   */
  public IPdmModelObject getDataObject(IPdmSession session, IPdmModelObject businessObject, String formType, String purpose) throws PdmException
  {
    String functionName = "TcUSystem.getDataObject";
    Tasklogger.startFunction(functionName);
    try {
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }
      if (!isInstanceOfModelObjectProxy(businessObject)) {
        throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
      }
      return (IPdmModelObject)TcUFormUtil.getForm((Session)session, (ModelObjectProxy)businessObject, formType, purpose);
    } catch (PdmException pe) {
      throw pe;
    } catch (Exception e) {
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
  }

  /**
   * Wraps the single dataset in a one-element array, since getDatasetFiles takes an array, and
   * returns the file objects for the given reference identifier.
   */
  public IPdmModelObject[] getDocumentFiles(IPdmSession session, IPdmModelObject dataset, String referenceIdentifier) throws PdmException
  {
    String functionName = "TcUSystem.getDocumentFiles";
    Tasklogger.startFunction(functionName);
    try {
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }
      if (!isInstanceOfModelObjectProxy(dataset)) {
        throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
      }
      return TcUFileTransferUtil.getDatasetFiles((Session)session, new ModelObjectProxy[] { (ModelObjectProxy)dataset }, referenceIdentifier);
    } catch (PdmException pe) {
      throw pe;
    } catch (Exception e) {
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
  }

  public void removeFileFromDocument(IPdmSession session, IPdmModelObject dataset, IPdmModelObject file, String referenceIdentifier) throws PdmException
  {
    String functionName = "TcUSystem.removeFileFromDocument";
    Tasklogger.startFunction(functionName);
    try {
      if (!(session instanceof Session)) {
        throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
      }
      // Both the dataset and the file must pass the proxy check. The message does not say which of
      // the two failed.
      if ((!isInstanceOfModelObjectProxy(dataset)) || (!isInstanceOfModelObjectProxy(file))) {
        throw new PdmException("Internal Error: one model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
      }
      TcUFileTransferUtil.removeNamedRefFromDataset((Session)session, (ModelObjectProxy)dataset, (ModelObjectProxy)file, referenceIdentifier);
    } catch (PdmException pe) {
      throw pe;
    } catch (Exception e) {
      throw new PdmException(functionName + " failed: " + e.getMessage(), e);
    } finally {
      Tasklogger.endTcFunction(functionName);
    }
  }

  /**
   * Returns a new array on each call, so a caller that changes its copy does not affect later
   * calls.
   */
  public String[] getDefaultDokumentDisplayProperties()
  {
    String functionName = "TcUSystem.getDefaultDokumentDisplayProperties";
    Tasklogger.startFunction(functionName);
    try {
      return new String[] { "object_name", "object_type", "object_desc", "creation_date", "last_mod_date", "owning_user", "owning_group" };
    }
    finally {
      Tasklogger.endTcFunction(functionName);
    }
  }
}
