/*
 * Wraps the Teamcenter DataManagement form service for the rest of the program. getForm reads a
 * relation property on an item revision and returns the first related object whose type name
 * equals the requested form type. The create and update entry points build a DataObjectInfo and
 * send it through createOrUpdateForm. That method wraps the info in a one-element array for
 * createOrUpdateForms2, which converts each info into the service's FormInfo, calls
 * createOrUpdateForms and turns the response back into proxy-based outputs. Proxies are resolved
 * to raw model objects through the session cache, and Tasklogger start and end markers bracket the
 * longer methods.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.services.loose.core.DataManagementService;
import com.teamcenter.services.loose.core._2007_01.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.Type;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.CreateDataObjectsOutput;
import com.caltelix.xci.pdm.DataObjectInfo;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.TcException;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.commons.util.TcUTypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TcUFormUtil
{

  // =======================================================================
  // Attributes
  // =======================================================================

  private static final Logger logger = LogManager.getLogger(TcUFormUtil.class);

  // =======================================================================
  // static Methods
  // =======================================================================

  // =======================================================================
  public static ModelObjectProxy getForm(Session session,
                           ModelObjectProxy itemRevision,
                           String relationTypeName,
                           String formType)
  // =======================================================================
  {
    // The catch below keeps an exception from skipping the matching endFunction call.
    Tasklogger.startFunction("TcUFormUtil.getForm");
    ModelObjectProxy rc = null;

    try
    {
      // If any argument is null, the method returns null without contacting the server.
      if (itemRevision != null && relationTypeName != null && formType != null)
      {
        // Loading the relation property first lets getProperty read its value from the revision.
        TcUPropertyUtil.loadProperties(session,itemRevision, new String[] {relationTypeName});
        Property prop = TcUPropertyUtil.getProperty(session, itemRevision, relationTypeName);
        if (prop != null)
        {
          // The relation holds an array of related objects; null entries and entries without a
          // type name are skipped.
          ModelObject[] targets = prop.getModelObjectArrayValue();
          if (targets != null)
          {
            for (ModelObject mo : targets)
            {
              if (mo == null)
              {
                continue;
              }

              Type type = mo.getTypeObject();
              String targetTypename = type.getName();
              if (type == null || targetTypename == null)
              {
                continue;
              }

              // Matching is by exact type name string, and the first match ends the loop.
              if (formType.equals(targetTypename))
              {
                rc = new ModelObjectProxy(session, mo);
                break;
              }
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      // Failures are logged as warnings and swallowed, so callers get null both when nothing
      // matches and when an error occurs.
      logger.warn(e.getMessage(), e);
    }

    Tasklogger.endFunction("TcUFormUtil.getForm");
    return rc;
  }

  // =======================================================================
  public static ModelObjectProxy createForm(Session pSession,
                              ModelObjectProxy parentObject,
                              String newFormName,
                              String createFormType,
                              Map<String, String[]> attrMap,
                              String createRelationType)
  throws TcException
  // =======================================================================
  {
    // DataObjectInfo builds the create request tied to parentObject and createRelationType; the
    // shared path then throws if no form comes back.
    DataObjectInfo formInfo = DataObjectInfo.getCreateFormInfo(parentObject, newFormName, createFormType, attrMap, createRelationType);

    return createOrUpdateForm(pSession, formInfo);
  }

  // =======================================================================
  public static DataObjectInfo getCreateFormInfo( Session session, 
                                                  String name, 
                                                  String formType, 
                                                  Map<String, String[]> attributesMap)
  // =======================================================================
  {
    // Builds a standalone create request with no parent or relation; saveDB is set so the new form
    // is saved to the database.
    DataObjectInfo formInfo = new DataObjectInfo();

    // The info object's own string form serves as its client id; the service echoes client ids
    // back so outputs can be matched to their requests.
    formInfo.clientId = formInfo.toString();

    formInfo.name = name;
    formInfo.formType = formType;
    formInfo.attributesMap = attributesMap;

    formInfo.saveDB = true;

    return formInfo;
  }

  // =======================================================================
  public static ModelObjectProxy createForm(Session pSession, String pName, String pFormType, Map<String, String[]> pAttrMap)
  throws TcException
  // =======================================================================
  {
    ModelObjectProxy rc = null;

    DataObjectInfo formInfo = getCreateFormInfo(pSession, pName, pFormType, pAttrMap);

    rc = TcUFormUtil.createOrUpdateForm(pSession, formInfo);
    return rc;
  }

  // =======================================================================
  public static ModelObjectProxy updateForm(Session pSession, ModelObjectProxy pItemRev, Map<String, String[]> pAttrMap)
  throws TcException
  // =======================================================================
  {
    // The update request is built by DataObjectInfo from pItemRev and pAttrMap and sent through
    // the same path as creation.
    DataObjectInfo formUpdateInfo = DataObjectInfo.getUpdateFormInfo(pItemRev, pAttrMap);
    return createOrUpdateForm(pSession, formUpdateInfo);
  }

  // =======================================================================
  public static ModelObjectProxy createOrUpdateForm(Session pSession, DataObjectInfo pFormInfo)
  throws TcException
  // =======================================================================
  {
    Tasklogger.startFunction("TcUFormUtil.createOrUpdateForm");
    try
    {
      ModelObjectProxy rc = null;
      // A null info is logged and returns null rather than throwing, unlike an empty result below.
      if (pFormInfo == null)
      {
        logger.warn("(formInfo== null)");
        return null;
      }

      DataObjectInfo[] formInfos = new DataObjectInfo[]{pFormInfo};
      // Only the first output is used: the service's returned form, or, if the service returned
      // none, the first matching updated form collected afterwards.
      CreateDataObjectsOutput[] formOuts = createOrUpdateForms2(pSession, formInfos);
      if (formOuts.length > 0)
      {
        rc = (ModelObjectProxy) formOuts[0].dataObject;
      }

      // An empty result becomes a TcException naming the form, relation and type, so this method
      // returns null only for a null info.
      if (rc == null)
      {
        String error = "create/update Form failed" +
            " for [" + pFormInfo.name + "]" +
            " [" + pFormInfo.relationName + "]" +
            "[" + pFormInfo.formType + "]";
        logger.error(error);
        throw new TcException(error);
      }

      return rc;
    }
    finally
    {
      // Runs even when the TcException above is thrown.
      Tasklogger.endFunction("TcUFormUtil.createOrUpdateForm");
    }
  }

  // =======================================================================
  public static CreateDataObjectsOutput[] createOrUpdateForms2(Session pSession, DataObjectInfo[] pFormsInfo)
  // =======================================================================
  {
    Tasklogger.startFunction("TcUFormUtil.createOrUpdateForms2");
    try
    {
      // A null array returns null, not an empty array, so callers must check before reading the
      // length.
      if (pFormsInfo == null)
    {
      logger.warn("(formInfos == null)");
      return null;
      }

      DataManagementService dms = DataManagementService.getService(pSession.getConnection());

      // Each DataObjectInfo is copied field by field into the service's FormInfo at the same
      // index.
      DataManagement.FormInfo[] formInfos = new DataManagement.FormInfo[pFormsInfo.length];
      for(int i = 0; i < pFormsInfo.length; i++)
      {
        formInfos[i] = new DataManagement.FormInfo();

        formInfos[i].attributesMap = pFormsInfo[i].attributesMap;
        formInfos[i].clientId = pFormsInfo[i].clientId;
        formInfos[i].description = pFormsInfo[i].description;
        // formObject and parentObject must be ModelObjectProxy instances or null, because of the
        // casts; the session cache turns them into the model objects the service needs.
        formInfos[i].formObject = pSession.getCache().getModelObject((ModelObjectProxy)pFormsInfo[i].formObject);
        formInfos[i].formType = pFormsInfo[i].formType;
        formInfos[i].name = pFormsInfo[i].name;
        formInfos[i].parentObject = pSession.getCache().getModelObject((ModelObjectProxy)pFormsInfo[i].parentObject);
        formInfos[i].relationName = pFormsInfo[i].relationName;
        formInfos[i].saveDB = pFormsInfo[i].saveDB;
      }

      // One service call covers the whole batch; errors in serviceData are logged but do not stop
      // the conversion.
      DataManagement.CreateOrUpdateFormsResponse formsResponse = dms.createOrUpdateForms(formInfos);
      ServiceDataHelper.outputErrors(logger, formsResponse.serviceData);

      List<CreateDataObjectsOutput> rcList = new ArrayList<CreateDataObjectsOutput>();

      if (formsResponse.outputs != null)
      {
        logger.debug("outputs.length=" + formsResponse.outputs.length);

        if (formsResponse.outputs.length > 0)
        {
          // Each service output becomes a result that carries its client id and a new proxy for
          // the returned form.
          for (DataManagement.CreateFormsOutput formOut : formsResponse.outputs)
          {
            CreateDataObjectsOutput cfo = new CreateDataObjectsOutput();
            cfo.clientId = formOut.clientId;
            cfo.dataObject = new ModelObjectProxy(pSession, formOut.form);
            logger.debug("cfo.clientId=[" + cfo.clientId+"]");
            logger.debug("cfo.dataObject=[" + cfo.dataObject+"]");
            rcList.add(cfo);
          }
        }

        // Updated objects are a second source of results: an updated object that is a Form and
        // equals a request's formObject is added under that request's client id.
        if (formsResponse.serviceData.sizeOfUpdatedObjects() > 0)
        {
          logger.debug("response.serviceData.sizeOfUpdatedObjects=["+formsResponse.serviceData.sizeOfUpdatedObjects()+"]");

          for (int i=0; i<formsResponse.serviceData.sizeOfUpdatedObjects(); i++)
          {
            ModelObjectProxy mop = new ModelObjectProxy(pSession, formsResponse.serviceData.getUpdatedObject(i));
            if (TcUTypeUtil.isTypeOf(pSession, mop, "Form"))
            {
              for (DataObjectInfo formInfo : pFormsInfo)
              {
                // Only requests that name an existing form object as a proxy can match here, which
                // excludes create requests built without one.
                if (formInfo.formObject instanceof ModelObjectProxy)
                {
                  if (mop.equals((ModelObjectProxy)formInfo.formObject))
                  {
                    CreateDataObjectsOutput cfo = new CreateDataObjectsOutput();
                    String errorOccured = formInfo.clientId;
                    // A request whose client id has a partial error in serviceData is left out.
                    // Example: requests A and B update forms F1 and F2, and F1 fails; only B's
                    // entry with F2 is added.
                    if( ! ServiceDataHelper.hasPartialError(errorOccured, formsResponse.serviceData) )
                  {
                      cfo.clientId = errorOccured;
                      cfo.dataObject = mop;
                      rcList.add(cfo);
                      logger.debug("cfo.clientId=["+cfo.clientId+"]");
                      logger.debug("cfo.dataObject=["+cfo.dataObject+"]");
                    }
                  }
                }
              }
            }
          }
        }
      }

      // convert list to array
      CreateDataObjectsOutput[] rc = new CreateDataObjectsOutput[rcList.size()];
      // Service outputs come first in the array, followed by the matches from updated objects in
      // updated-object order.
      rc = rcList.toArray(rc); 
      return rc; 
    }
    finally
    {
      Tasklogger.endFunction("TcUFormUtil.createOrUpdateForms2");
    }
  }
}
