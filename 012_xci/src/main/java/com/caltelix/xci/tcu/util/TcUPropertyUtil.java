package com.caltelix.xci.tcu.util;

import com.teamcenter.services.loose.core.DataManagementService;
import com.teamcenter.services.loose.core._2007_01.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.Type;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.TcException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class TcUPropertyUtil
{
  /** standard logger */
  private static final Logger logger                  = LogManager.getLogger(TcUPropertyUtil.class);
  /** logger for missing properties */
  private static final Logger missingPropertiesLogger = LogManager.getLogger("missing_properties");

  /**
   * sets properties (string values only) on a model object
   * 
   * @param session
   *          session to use
   * @param moProxy
   *          model object proxy
   * @param propertyNames
   *          names of properties
   * @param propertyValues
   *          values of properties
   * @throws TcException
   */
  public static void setProperties(Session session, ModelObjectProxy moProxy, String[] propertyNames, String[] propertyValues) throws TcException
  {
    // Each single value is wrapped as a one-element array. Example: {"x", null} becomes {{"x"},
    // {null}}, and the array overload then turns the null entry into "".
    String[][] allPropertyValues = new String[propertyValues.length][];
    for (int i = 0; i < allPropertyValues.length; i++)
    {
      allPropertyValues[i] = new String[] { propertyValues[i] };
    }
    setProperties(session, moProxy, propertyNames, allPropertyValues);
  }

  /**
   * sets properties on a model object
   * 
   * @param session
   *          session to use
   * @param moProxy
   *          model object proxy
   * @param propertyNames
   *          names of properties
   * @param propertyValues
   *          values of properties
   * @throws TcException
   */
  public static void setProperties(Session session, ModelObjectProxy moProxy, String[] propertyNames, String[][] propertyValues) throws TcException
  {
    Tasklogger.startFunction("TcUPropertyUtil.setProperties");

    try
    {
      PropertyDescription propDesc = null;
      Map<String, PropertyDescription> propDescMap = getAllPropertyDescs(session, moProxy);
      Map<String, DataManagement.VecStruct> vecPropMap = new HashMap<>();
      for (int i = 0; i < propertyNames.length; i++)
      {
        String propertyName = propertyNames[i];
        String[] values = propertyValues[i];
        // A null, empty or blank-first value list is sent as a single empty string. This means the
        // property is cleared rather than left out.
        if (values == null || values.length == 0 || values[0] == null || values[0].length() == 0)
        {
          values = new String[] { "" };
        }
        propDesc = propDescMap.get(propertyName);
        // Names that the object's type does not describe are dropped without any error. The two
        // classification properties are also never written by this method.
        if (propDesc != null)
        {
          DataManagement.VecStruct vecStruct = new DataManagement.VecStruct();
          vecStruct.stringVec = values;
          // "ip_classification" and "gov_classification" are not set here
          if (!propertyName.equals("ip_classification") && !propertyName.equals("gov_classification"))
          {
            vecPropMap.put(propertyName, vecStruct);
          }
        }
      }
      // refresh proxy object
      session.getCache().refresh(moProxy);
      ModelObject moModelObject = session.getCache().getModelObject(moProxy);
      DataManagementService dmService = DataManagementService.getService(session.getConnection());
      ServiceData sd = dmService.setProperties(new ModelObject[] { moModelObject }, vecPropMap);
      String errors = ServiceDataHelper.outputErrors(logger, sd);
      // An error is raised if none of the updated objects equals moProxy, as long as the service
      // updated some objects or reported errors. When nothing was updated and no error was
      // reported, the method returns normally.
      if (sd.sizeOfUpdatedObjects() > 0 || sd.sizeOfPartialErrors() > 0)
      {
        boolean checkOK = false;
        for (int i = 0; i < sd.sizeOfUpdatedObjects(); i++)
        {
          ModelObject myMo = sd.getUpdatedObject(i);
          ModelObjectProxy myProxy = new ModelObjectProxy(session, myMo);
          if (myProxy.equals(moProxy))
          {
            checkOK = true;
          }
        }
        if (checkOK == false)
        {
          String msg = "Set properties failed for [" + moProxy.toString() + "] " + errors;
          logger.error(msg);
          throw new TcException(msg);
        }
      }
    }
    finally
    {
      Tasklogger.endFunction("TcUPropertyUtil.setProperties");
    }
  }

  /**
   * get the PropertyDescription map
   * 
   * @param session
   *          session to use
   * @param moProxy
   *          model object proxy
   * @return the map of all property descriptions
   */
  public static Map<String, PropertyDescription> getAllPropertyDescs(Session session, ModelObjectProxy moProxy)
  {
    // The proxy must resolve to a cached ModelObject. A type without descriptions gives an empty
    // map, never null.
    Type mTypeModelObject = session.getCache().getModelObject(moProxy).getTypeObject();

    if (mTypeModelObject != null)
    {
      return mTypeModelObject.getPropDescs();
    }

    return new Hashtable<String, PropertyDescription>();
  }

  /**
   * get the names of all properties (master data model in client runtime only,
   * no web service)
   * 
   * @param session
   *          session to use
   * @param moProxy
   *          model object proxy
   * @return array with all property names (master data model in client runtime
   *         only, no web service)
   */
  public static String[] getAllPropertyNames(Session session, ModelObjectProxy moProxy)
  {
    Map<String, PropertyDescription> propertyDescs = getAllPropertyDescs(session, moProxy);
    if (propertyDescs != null)
    {
      Set<String> propertyNames = propertyDescs.keySet();
      if (propertyNames != null)
      {
        return propertyNames.toArray(new String[propertyNames.size()]);
      }
    }

    return new String[0];
  }

  /**
   * determines the type of the given objects and logs it
   * 
   * @param session
   *          session to use
   * @param mocProxies
   *          array with model object proxies
   */
  public static void loadBasicProperties(Session session, ModelObjectProxy... mocProxies)
  {
    Tasklogger.startFunction("TcUPropertyUtil.loadBasicProperties");

    if (mocProxies != null)
    {
      String myType = null;
      for (ModelObjectProxy moProxy : mocProxies)
      {
        myType = null;

        // PSOccurrence is recognized by type test only. A WorkspaceObject has object_type loaded
        // and read. Any other object takes its type from the proxy. The result is only logged at
        // debug level.
        if (TcUTypeUtil.isTypeOf(session, moProxy, "PSOccurrence"))
        {
          myType = "PSOccurrence";
        }
        else
        {
          if (TcUTypeUtil.isTypeOf(session, moProxy, "WorkspaceObject"))
          {
            TcUPropertyUtil.loadProperties(session, moProxy, "object_type");
            Property prop = getProperty(session, moProxy, "object_type");
            if (prop != null)
            {
              myType = prop.getStringValue();
            }
          }
          else
          {
            // load type directly
            myType = moProxy.getType();
          }
        }

        if (logger.isDebugEnabled())
        {
          logger.debug("loadBasicProperties for " + myType);
        }
      }
    }

    Tasklogger.endFunction("TcUPropertyUtil.loadBasicProperties");
  }

  /**
   * loads all properties of the given objects
   * 
   * @param session
   *          session to use
   * @param mocProxies
   *          array with model object proxies
   */
  public static void loadAllProperties(Session session, ModelObjectProxy... mocProxies)
  {
    Tasklogger.startFunction("TcUPropertyUtil.loadAllProperties");

    if (mocProxies != null)
    {
      for (ModelObjectProxy moProxy : mocProxies)
      {
        String[] propertyNames = getAllPropertyNames(session, moProxy);
        if (propertyNames != null && propertyNames.length > 0)
        {
          loadProperties(session, moProxy, propertyNames);
        }
      }
    }

    Tasklogger.endFunction("TcUPropertyUtil.loadAllProperties");
  }

  /**
   * log all properties
   * 
   * @param session
   *          session to use
   * @param customLogger
   *          logger to log to
   * @param customLogLevel
   *          level to log with
   * @param mocProxies
   *          array with model object proxies
   */
  public static void logAllProperties(Session session, Logger customLogger, Level customLogLevel, ModelObjectProxy... mocProxies)
  {
    Tasklogger.startFunction("TcUPropertyUtil.logAllProperties");

    // The level check happens before any loading, so a disabled level causes no service calls at
    // all.
    if (mocProxies != null && customLogger.isEnabled(customLogLevel))
    {
      for (ModelObjectProxy moProxy : mocProxies)
      {
        String[] props = getAllPropertyNames(session, moProxy);
        if (props != null && props.length > 0)
        {
          customLogger.log(customLogLevel, "all properties of " + moProxy + ":");
          TcUPropertyUtil.loadProperties(session, moProxy, props);
          for (String prop : props)
          {
            customLogger.log(customLogLevel, prop + ": " + TcUPropertyUtil.getPropertyDisplayableValue(session, moProxy, prop));
          }
        }
      }
    }

    Tasklogger.endFunction("TcUPropertyUtil.logAllProperties");
  }

  /**
   * loads a property of the given object
   * 
   * @param session
   *          session to use
   * @param moProxy
   *          model object proxy
   * @param propertyName
   *          name of property to load
   */
  public static void loadProperty(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    TcUPropertyUtil.loadProperties(session, new ModelObjectProxy[] { moProxy }, propertyName);
  }

  /**
   * loads properties of the given object
   * 
   * @param session
   *          session to use
   * @param moProxy
   *          model object proxy
   * @param propertyNames
   *          names of properties to load
   */
  public static void loadProperties(Session session, ModelObjectProxy moProxy, String... propertyNames)
  {
    TcUPropertyUtil.loadProperties(session, new ModelObjectProxy[] { moProxy }, propertyNames);
  }

  /**
   * loads properties of the given objects
   * 
   * @param session
   *          session to use
   * @param mocProxies
   *          collection of model object proxies
   * @param propertyNames
   *          names of properties to load
   */
  public static void loadProperties(Session session, Collection<ModelObjectProxy> mocProxies, String... propertyNames)
  {
    if (mocProxies != null)
    {
      TcUPropertyUtil.loadProperties(session, mocProxies.toArray(new ModelObjectProxy[mocProxies.size()]), propertyNames);
    }
  }

  /**
   * loads properties of the given object
   * 
   * @param session
   * @param moProxy
   * @param propertyNames
   * @param propertyName
   */
  public static void loadProperties(Session session, ModelObjectProxy moProxy, String[] propertyNames, String propertyName)
  {
    TcUPropertyUtil.loadProperties(session, new ModelObjectProxy[] { moProxy }, propertyNames, propertyName);
  }

  /**
   * loads properties of the given objects
   * 
   * @param session
   * @param mocProxies
   * @param propertyNames
   * @param propertyName
   */
  public static void loadProperties(Session session, ModelObjectProxy[] mocProxies, String[] propertyNames, String... propertyName)
  {
    Tasklogger.startFunction("TcUPropertyUtil.loadProperties2");

    String[] allPropertyNames = null;
    // Both name lists are merged with propertyNames first and the varargs names after. Example:
    // {"a","b"} plus "c" gives {"a","b","c"}. If only one list is non-null it is passed on as it
    // is, so it is not copied.
    if (propertyNames != null || propertyName != null)
    {
      if (propertyNames == null)
      {
        allPropertyNames = propertyName;
      }
      else if (propertyName == null)
      {
        allPropertyNames = propertyNames;
      }
      else
      {
        allPropertyNames = new String[propertyName.length + propertyNames.length];
        System.arraycopy(propertyNames, 0, allPropertyNames, 0, propertyNames.length);
        System.arraycopy(propertyName, 0, allPropertyNames, propertyNames.length, propertyName.length);
      }
    }
    TcUPropertyUtil.loadProperties(session, mocProxies, allPropertyNames);
    Tasklogger.endFunction("TcUPropertyUtil.loadProperties2");
  }

  /**
   * load properties for the given model objects made with this session
   * 
   * @param session
   *          session to use
   * @param mocProxies
   *          array with model object proxies
   * @param propertyNames
   *          names of properties to load
   * @return the given model object proxies
   */
  public static ModelObjectProxy[] loadProperties(Session session, ModelObjectProxy[] mocProxies, String... propertyNames)
  {
    // The global setting picks the strategy. When it is enabled, only incomplete objects are
    // loaded. Otherwise whole chunks are checked and either loaded or skipped.
    if (Settings.get().getTeamcenter().getMinimizeLoadProperties() != null
        && Settings.get().getTeamcenter().getMinimizeLoadProperties().isEnabled())
    {
      return loadPropertiesMinimal(session, mocProxies, propertyNames);
    }

    return loadPropertiesCheckFast(session, mocProxies, propertyNames);
  }

  /**
   * load properties for the given model objects made with this session; a
   * chunk is skipped if all its objects already have the properties
   * 
   * @param session
   *          session to use
   * @param mocProxies
   *          array with model object proxies
   * @param propertyNames
   *          names of properties to load
   * @return the given model object proxies
   */
  public static ModelObjectProxy[] loadPropertiesCheckFast(Session session, ModelObjectProxy[] mocProxies, String... propertyNames)
  {
    Tasklogger.startFunction("TcUPropertyUtil.loadProperties");

    // propertyNames is dereferenced without a null check here, unlike in loadPropertiesMinimal.
    // The four-argument loadProperties can pass null when both of its name arguments are null.
    if (mocProxies != null && propertyNames.length > 0)
    {
      DataManagementService dmService = DataManagementService.getService(session.getConnection());

      ModelObject[] mos = session.getCache().getModelObjects(mocProxies);

      for (int i = 0; i < propertyNames.length; i++)
      {
        // Null names are replaced in the caller's array itself, so the caller sees "" afterwards.
        // This keeps later comparisons and the service request free of nulls.
        if (propertyNames[i] == null)
        {
          propertyNames[i] = "";
        }
      }

      int chunkSize = Settings.get().getPdm().getGetPropertiesChunkSize();

      ModelObjectProxy[] chunkMocProxies = null;
      ModelObject[] chunkMos = null;
      ServiceData sd;

      // load the properties chunk by chunk
      for (int i = 0; i < mos.length; i += chunkSize)
      {

        // Chunks are cut at index i and run for at most chunkSize entries, so the last chunk is
        // shorter. Example: 250 objects with chunkSize 100 give the ranges 0-100, 100-200 and
        // 200-250. A chunkSize of zero or less would never advance i.
        chunkMocProxies = Arrays.copyOfRange(mocProxies, i, i + Math.min(chunkSize, mos.length - i));
        chunkMos = Arrays.copyOfRange(mos, i, i + Math.min(chunkSize, mos.length - i));

        if (logger.isDebugEnabled())
        {
          logger.debug("loading properties for object " + (i + 1) + " to " + (i + chunkMos.length) + " of " + mos.length);
        }

        // A chunk is skipped only if every non-null object in it already holds all the requested
        // names. One object that lacks a name sends the whole chunk to the service, including
        // objects that are already complete.
        boolean skipLoading = true;
        List<String> propertyNamesList = Arrays.asList(propertyNames);
        for (int j = 0; j < chunkMos.length; j++)
        {
          if (chunkMos[j] != null)
          {
            String[] loadedPropertyNames = chunkMos[j].getPropertyNames();
            // The length comparison is a cheap pre-check. containsAll still decides when the
            // loaded list is at least as long as the request. Duplicate requested names can make
            // the length test report a gap that containsAll would not.
            if (loadedPropertyNames.length < propertyNamesList.size() || !Arrays.asList(loadedPropertyNames).containsAll(propertyNamesList))
            {
              skipLoading = false;

              if (missingPropertiesLogger.isDebugEnabled() && loadedPropertyNames.length > 0)
              {
                try
                {
                  String typeName = (chunkMos[j].getTypeObject() == null ? "unknown" : chunkMos[j].getTypeObject().getName());

                  List<String> missingProperties = new ArrayList<>();
                  missingProperties.addAll(propertyNamesList);
                  if (loadedPropertyNames.length > 0 && propertyNames.length > 0)
                  {
                    for (String property : loadedPropertyNames)
                    {
                      missingProperties.remove(property);
                    }
                  }
                  String[] missingPropertyNames = missingProperties.toArray(new String[missingProperties.size()]);

                  missingPropertiesLogger.debug("detected missing properties:\n Type: " + typeName + "\n  " + ArrayUtil.toString(false, missingPropertyNames));
                }
                catch (Exception e)
                {
                  missingPropertiesLogger.warn(e.getMessage(), e);
                }
              }
              else
              {
                // When the missing-properties debug log is off, the first gap is enough to load
                // the chunk, so the scan stops there. When the log is on, the scan goes on so that
                // every incomplete object is reported.
                break;
              }
            }
          }
          else
          {
            if (chunkMocProxies[j] != null)
            {
              logger.warn("no model object in client data model for " + chunkMocProxies[j]);
            }
          }
        }

        if (skipLoading == false)
        {
          if (logger.isTraceEnabled())
          {
            logger.trace("load properties (" + chunkMos.length + ")\n  " + ArrayUtil.toString(false, chunkMocProxies, propertyNames));
          }
          sd = dmService.getProperties(chunkMos, propertyNames);

          ServiceDataHelper.outputErrors(logger, sd);
        }
        else
        {
          if (logger.isTraceEnabled())
          {
            logger.trace("skipping load properties");
          }
        }
      }
    }

    Tasklogger.endFunction("TcUPropertyUtil.loadProperties");
    return mocProxies;
  }

  /**
   * load properties only for those of the given model objects that miss some
   * of them
   * 
   * @param session
   *          session to use
   * @param mocProxies
   *          array with model object proxies
   * @param propertyNames
   *          names of properties to load
   * @return the given model object proxies
   */
  private static ModelObjectProxy[] loadPropertiesMinimal(Session session, ModelObjectProxy[] mocProxies, String... propertyNames)
  {
    Tasklogger.startFunction("TcUPropertyUtil.loadProperties");

    if (mocProxies != null && propertyNames != null)
    {

      ModelObject[] mos = session.getCache().getModelObjects(mocProxies);

      List<ModelObject> availableModels = new ArrayList<>(mos.length);

      for (int i = 0; i < propertyNames.length; i++)
      {
        if (propertyNames[i] == null)
        {
          propertyNames[i] = "";
        }
      }

      List<String> propertyNamesList = Arrays.asList(propertyNames);
      for (int i = 0; i < mos.length; i++)
      {
        if (mos[i] != null)
        {
          String[] loadedPropertyNames = mos[i].getPropertyNames();
          if (loadedPropertyNames.length < propertyNamesList.size() || !Arrays.asList(loadedPropertyNames).containsAll(propertyNamesList))
          {
            if (missingPropertiesLogger.isDebugEnabled() && loadedPropertyNames.length > 0)
            {
              try
              {
                String typeName = (mos[i].getTypeObject() == null ? "unknown" : mos[i].getTypeObject().getName());

                List<String> missingProperties = new ArrayList<>();
                missingProperties.addAll(propertyNamesList);
                if (loadedPropertyNames.length > 0 && missingProperties.size() > 0)
                {
                  for (String property : loadedPropertyNames)
                  {
                    missingProperties.remove(property);
                  }
                }
                String[] missingPropertyNames = missingProperties.toArray(new String[missingProperties.size()]);

                missingPropertiesLogger.debug("detected missing properties:\n Type: " + typeName + "\n  " + ArrayUtil.toString(false, missingPropertyNames));
              }
              catch (Exception e)
              {
                missingPropertiesLogger.warn(e.getMessage(), e);
              }
            }

            // Only objects that lack at least one requested name are collected, so already
            // complete objects are never sent to the service in this mode. Null cache entries are
            // left out entirely.
            availableModels.add(mos[i]);
          }
        }
        else
        {
          if (mocProxies[i] != null)
          {
            logger.warn("no model object in client data model for " + mocProxies[i]);
          }
        }
      }

      // load the properties chunk by chunk
      if (availableModels.size() > 0)
      {
        DataManagementService dmService = DataManagementService.getService(session.getConnection());

        int chunkSize = Settings.get().getPdm().getGetPropertiesChunkSize();
        ServiceData sd;
        for (int i = 0; i < availableModels.size(); i += chunkSize)
        {
          // The chunks here are cut from the filtered list, not from the original array. Example:
          // with 5 of 500 objects incomplete and chunkSize 100, only one request for 5 objects is
          // made.
          ModelObject[] chunkMos = availableModels.subList(i, i + Math.min(chunkSize, availableModels.size() - i)).toArray(
              new ModelObject[Math.min(chunkSize, availableModels.size() - i)]);
          if (logger.isDebugEnabled())
          {
            logger.debug("loading properties for object " + (i + 1) + " to " + (i + chunkMos.length) + " of " + availableModels.size() + " ("
                + mos.length + ")");
            if (logger.isTraceEnabled())
            {
              logger.trace("load properties (" + availableModels.size() + ")\n  " + ArrayUtil.toString(false, mocProxies, propertyNames));
            }
          }

          sd = dmService.getProperties(chunkMos, propertyNames);

          ServiceDataHelper.outputErrors(logger, sd);
        }
      }
      else
      {
        if (logger.isTraceEnabled())
        {
          logger.trace("skipping load properties");
        }
      }

    }

    Tasklogger.endFunction("TcUPropertyUtil.loadProperties");

    return mocProxies;
  }

  /**
   * load properties for the given model objects made with this session
   * 
   * @param session
   *          session to use
   * @param modelObjects
   *          array with model objects
   * @param propertyNames
   *          names of properties to load
   * @return proxies of the non-null model objects
   */
  public static ModelObjectProxy[] loadProperties(Session session, ModelObject[] modelObjects, String... propertyNames)
  {
    // Only non-null model objects get proxies. The returned array can therefore be shorter than
    // the input, and its indices may not line up with it.
    if (modelObjects != null)
    {
      List<ModelObjectProxy> mocProxies = new ArrayList<>(modelObjects.length);
      for (int i = 0; i < modelObjects.length; i++)
      {
        if (modelObjects[i] != null)
        {
          mocProxies.add(new ModelObjectProxy(session, modelObjects[i]));
        }
      }
      ModelObjectProxy[] mocProxiesArr = mocProxies.toArray(new ModelObjectProxy[mocProxies.size()]);
      loadProperties(session, mocProxiesArr, propertyNames);
      return mocProxiesArr;
    }

    return new ModelObjectProxy[0];
  }

  /**
   * get a property of the given object. Note this object has to be in sync with
   * the client data model
   * 
   * @param session
   *          session to use
   * @param moProxy
   *          model object proxy
   * @param propertyName
   *          name of property
   * @return property
   */
  protected static Property getProperty(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    Tasklogger.startFunction("TcUPropertyUtil.getProperty");

    // The property is always requested first. If it still reports NotLoadedException, one more
    // load and read is tried. Any other failure is logged, and null is returned.
    loadProperty(session, moProxy, propertyName);

    Property prop = null;
    if (moProxy != null)
    {
      try
      {
        prop = getPropertyObject2(session, moProxy, propertyName);
      }
      catch (NotLoadedException e1)
      {
        logger.warn(e1.getMessage() + " - on " + moProxy);
        loadProperties(session, moProxy, propertyName);
        try
        {
          prop = getPropertyObject2(session, moProxy, propertyName);
        }
        catch (Exception e)
        {
          // Only the cause is logged here, so a retry exception without a cause loses its stack
          // trace.
          logger.warn("problem when getting property", e.getCause());
        }

      }
      catch (Exception e)
      {
        logger.warn("problem when getting property", e);
      }
    }

    Tasklogger.endFunction("TcUPropertyUtil.getProperty");

    return prop;
  }

  /**
   * @param session
   * @param moProxy
   * @param propertyName
   * @return
   * @throws NotLoadedException
   */
  private static Property getPropertyObject2(Session session, ModelObjectProxy moProxy, String propertyName) throws NotLoadedException
  {
    ModelObject mo = session.getCache().getModelObject(moProxy);
    return mo.getPropertyObject(propertyName);
  }

  /**
   * <code>getPropertyBooleanValue</code> get boolean value from property
   * 
   * @param session
   * @param moProxy
   * @param propertyName
   * @return
   */
  public static boolean getPropertyBooleanValue(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    // Every typed getter returns the type's default (false, 0, 0.0 or an empty array) when the
    // proxy is null or the property cannot be read. This hides the difference between a missing
    // property and a real default value.
    boolean ret = false;

    if (moProxy != null)
    {
      Property temp = getProperty(session, moProxy, propertyName);
      if (temp != null)
      {
        ret = temp.getBoolValue();
      }
    }

    return ret;
  }

  /**
   * get int value of object property
   * 
   * @param session
   * @param moProxy
   * @param propertyName
   * @return
   */
  public static int getPropertyIntValue(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    int ret = 0;

    if (moProxy != null)
    {
      Property temp = getProperty(session, moProxy, propertyName);
      if (temp != null)
      {
        ret = temp.getIntValue();
      }
    }

    return ret;
  }

  /**
   * get int array value of object property
   * 
   * @param session
   * @param moProxy
   * @param propertyName
   * @return
   */
  public static int[] getPropertyIntArrayValue(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    int[] ret = new int[0];

    if (moProxy != null)
    {
      Property temp = getProperty(session, moProxy, propertyName);
      if (temp != null)
      {
        ret = temp.getIntArrayValue();
      }
    }

    return ret;
  }

  /**
   * <code>getPropertyDoubleValue</code> get Double value from property
   * 
   * @param session
   *          session to use
   * @param moProxy
   *          model object proxy
   * @param propertyName
   *          property name
   * @return
   */
  public static double getPropertyDoubleValue(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    double ret = 0.0;

    if (moProxy != null)
    {
      Property temp = getProperty(session, moProxy, propertyName);
      if (temp != null)
      {
        ret = temp.getDoubleValue();
      }
    }

    return ret;
  }

  /**
   * <code>getPropertyStringArrayValue</code> get String array value from
   * property
   * 
   * @param session
   *          session to use
   * @param moProxy
   *          model object proxy
   * @param propertyName
   *          property name
   * @return
   */
  public static String[] getPropertyStringArrayValue(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    String[] ret = new String[0];

    if (moProxy != null)
    {
      Property temp = getProperty(session, moProxy, propertyName);
      if (temp != null)
      {
        ret = temp.getStringArrayValue();
      }
    }

    return ret;
  }

  /**
   * <code>getPropertyDoubleArrayValue</code> get Double array value from
   * property
   * 
   * @param session
   *          session to use
   * @param moProxy
   *          model object proxy
   * @param propertyName
   *          property name
   * @return
   */
  public static double[] getPropertyDoubleArrayValue(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    double[] ret = new double[0];

    if (moProxy != null)
    {
      Property temp = getProperty(session, moProxy, propertyName);
      if (temp != null)
      {
        ret = temp.getDoubleArrayValue();
      }
    }

    return ret;
  }

  /**
   * gets the displayable name of a property
   * 
   * @param session
   *          session to use
   * @param moProxy
   *          model object proxy
   * @param propertyName
   *          property name
   * @return
   */
  public static String getPropertyDisplayableName(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    if (moProxy != null)
    {
      Property temp = getProperty(session, moProxy, propertyName);
      if (temp != null)
      {
        // The UI name comes from the property's description, not from its value.
        return temp.getPropertyDescription().getUiName();
      }
    }
    return null;
  }

  /**
   * get property displayable value
   * 
   * @param session
   * @param moProxy
   * @param propertyName
   * @return
   */
  public static String getPropertyDisplayableValue(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    String ret = null;

    if (moProxy != null)
    {
      loadProperty(session, moProxy, propertyName);

      try
      {
        return getPropertyDisplayableString(session, moProxy, propertyName);
      }
      catch (NotLoadedException e1)
      {
        logger.warn(e1.getMessage() + " - on " + moProxy);
        loadProperties(session, moProxy, propertyName);
        try
        {
          return getPropertyDisplayableString(session, moProxy, propertyName);
        }
        catch (NotLoadedException e)
        {
          logger.error("problem when getting property displayable value", e.getCause());
        }
      }
      catch (Exception e)
      {
        logger.error("problem when getting property displayable value", e);
      }
    }

    return ret;
  }

  /**
   * get property displayable value
   * 
   * @param session
   * @param moProxy
   * @param propertyName
   * @return
   * @throws NotLoadedException
   */
  private static String getPropertyDisplayableString(Session session, ModelObjectProxy moProxy, String propertyName) throws NotLoadedException
  {
    ModelObject mo = session.getCache().getModelObject(moProxy);
    return mo.getPropertyDisplayableValue(propertyName);
  }

  /**
   * get property displayable values as list; a single-valued property gives a
   * list with one element
   * 
   * @param session
   *          session to use
   * @param moProxy
   *          model object proxy
   * @param propertyName
   *          property name
   * @return
   */
  public static List<String> getPropertyDisplayableValues(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    List<String> ret = null;

    if (moProxy != null)
    {
      loadProperty(session, moProxy, propertyName);

      try
      {
        return getPropertyDisplayableValueList(session, moProxy, propertyName);
      }
      catch (NotLoadedException e1)
      {
        logger.warn(e1.getMessage() + " - on " + moProxy);
        loadProperties(session, moProxy, propertyName);
        try
        {
          return getPropertyDisplayableValueList(session, moProxy, propertyName);
        }
        catch (NotLoadedException e)
        {
          logger.error("problem when getting property displayable values", e.getCause());
        }
      }
      catch (Exception e)
      {
        logger.error("problem when getting property displayable values", e);
      }
    }

    return ret;
  }

  /**
   * get property displayable values as String List
   * 
   * @param session
   * @param moProxy
   * @param propertyName
   * @return
   * @throws NotLoadedException
   */
  private static List<String> getPropertyDisplayableValueList(Session session, ModelObjectProxy moProxy, String propertyName) throws NotLoadedException
  {
    List<String> result = null;

    ModelObject mo = session.getCache().getModelObject(moProxy);

    Property prop = mo.getPropertyObject(propertyName);
    // Array properties return their displayable values. Scalar properties are wrapped in a
    // fixed-size one-element list, which cannot take additions.
    if (prop.getPropertyDescription().isArray())
    {
      result = prop.getDisplayableValues();
    }
    else
    {
      result = Arrays.asList(new String[] { prop.getDisplayableValue() });
    }

    return result;
  }

  public static String getPropertyDateDisplayableValue(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    String ret = null;

    if (moProxy != null)
    {
      Property temp = getProperty(session, moProxy, propertyName);
      if (temp != null)
      {
        Calendar c = temp.getCalendarValue();
        DateUtil du = new DateUtil();
        // The calendar is formatted as a UTC string. A property that is set but empty passes its
        // calendar value straight to DateUtil.
        ret = du.getUTCDateString(c);
      }
    }

    return ret;
  }

  /**
   * get property as calendar object
   * 
   * @param session
   * @param moProxy
   * @param propertyName
   * @return
   */
  public static Calendar getPropertyDateValue(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    Calendar ret = null;

    if (moProxy != null)
    {
      Property temp = getProperty(session, moProxy, propertyName);
      if (temp != null)
      {
        ret = temp.getCalendarValue();
      }
    }

    return ret;
  }

  /**
   * @param session
   * @param moProxy
   * @param propertyName
   * @return
   */
  public static ModelObjectProxy getPropertyModelObjectValue(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    ModelObjectProxy ret = null;

    if (moProxy != null)
    {
      Property temp = getProperty(session, moProxy, propertyName);
      if (temp != null)
      {
        ModelObject model = temp.getModelObjectValue();
        if (model != null)
        {
          ret = new ModelObjectProxy(session, model);
        }
      }
    }

    return ret;
  }

  /**
   * @param session
   * @param moProxy
   * @param propertyName
   * @return
   */
  public static ModelObjectProxy[] getPropertyModelObjectArrayValue(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    // This single-name form returns null when the proxy or the property is missing, but an array,
    // possibly empty, when the property exists. Null elements are dropped.
    ModelObjectProxy[] ret = null;

    if (moProxy != null)
    {
      Property temp = getProperty(session, moProxy, propertyName);
      if (temp != null)
      {
        ModelObject[] models = temp.getModelObjectArrayValue();
        if (models != null)
        {
          List<ModelObjectProxy> mocProxies = new ArrayList<>();
          for (int i = 0; i < models.length; i++)
          {
            if (models[i] != null)
            {
              mocProxies.add(new ModelObjectProxy(session, models[i]));
            }
          }
          ret = mocProxies.toArray(new ModelObjectProxy[mocProxies.size()]);
        }
      }
    }

    return ret;
  }

  /**
   * get property as model object array value
   * 
   * @param session
   *          session to use
   * @param moProxy
   *          model object proxy
   * @param propertyNames
   *          property names
   * @return
   */
  public static ModelObjectProxy[] getPropertyModelObjectArrayValue(Session session, ModelObjectProxy moProxy, String... propertyNames)
  {
    // The results of all names are concatenated in argument order without removing duplicates.
    // Null names and missing properties add nothing, so the result is never null.
    List<ModelObjectProxy> ret = new ArrayList<>();

    if (moProxy != null && propertyNames != null)
    {
      for (int i = 0; i < propertyNames.length; i++)
      {
        if (propertyNames[i] != null)
        {
          ModelObjectProxy[] temp = getPropertyModelObjectArrayValue(session, moProxy, propertyNames[i]);
          if (temp != null)
          {
            for (int j = 0; j < temp.length; j++)
            {
              ret.add(temp[j]);
            }
          }
        }
      }
    }

    return ret.toArray(new ModelObjectProxy[ret.size()]);
  }

  /**
   * @param session
   * @param moProxy
   * @param propertyName
   * @return
   */
  public static String getPropertyStringValue(Session session, ModelObjectProxy moProxy, String propertyName)
  {
    String ret = null;

    if (moProxy != null)
    {
      Property temp = getProperty(session, moProxy, propertyName);
      if (temp != null)
      {
        ret = temp.getStringValue();
      }
    }

    return ret;
  }

}
