package com.caltelix.xci.tcu.commons.util;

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
import com.caltelix.xci.tcu.commons.TcException;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;
import com.caltelix.xci.tcu.commons.session.TcUSession;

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

/**
 * This class provides a bundle of property manipulating utilities.
 */
public abstract class TcUPropertyUtil {
    private static final Logger LOG = LogManager.getLogger(TcUPropertyUtil.class);
    /**
     * Missing-property reports go to this separately named logger so they can be enabled without
     * turning on debug output for the whole class.
     */
    private static final Logger LOG_mp = LogManager.getLogger("missing_properties");


    /**
     * set property statically. The cache is refreshed before the properties are set.<br>
     * if the length of values[i] is zero or the value is null all existing value of this property will be removed.
     *
     * @param session,        a valid TCU-session
     * @param proxy,          the object for which the property should be set
     * @param propertyNames[] of one property
     * @param values,         the string representation, property values
     */
    public static void setProperties(final TcUSession session, final ModelObjectProxy proxy, final String[] propertyNames,
                                     final String[] values) throws TcException {
        // Each single value becomes a one-element vector, so this overload can only set
        // single-valued entries. values is indexed in parallel with propertyNames.
        final String[][] avalueTmp = new String[values.length][];

        for (int i = 0; i < avalueTmp.length; i++) {
            avalueTmp[i] = new String[] { values[i] };
        }
        setProperties(session, proxy, propertyNames, avalueTmp);
    }

    /**
     * set property statically. The cache is refreshed before the properties are set.<br>
     * if the length of values[i] is zero or the value is null all existing value of this property will be removed.
     *
     * @param session,        a valid TCU-session
     * @param proxy,          the object for which the property should be set
     * @param propertyNames[] of one property
     * @param values[i][j],         the string representation, property values
     * @throws TcException if updated objects are reported but the given object is not among them, or if errors are
     *                     reported and no object was updated.
     */
    public static void setProperties(final TcUSession session, final ModelObjectProxy proxy, final String[] propertyNames,
                                     final String[][] values) throws TcException {
        Tasklogger.startFunction("TcUPropertyUtil.setProperties");
        String logMessage;
        try {

            ModelObject mo = null;

            final Map<String, PropertyDescription> prop_description_map = getAllPropertyDescs(session, proxy);

            final HashMap<String, DataManagement.VecStruct> prop_map = new HashMap<>();

            for (int i = 0; i < propertyNames.length; i++) {
                final String propertyName = propertyNames[i];
                // values must have at least as many entries as propertyNames, since entry i is
                // read for each name.
                String[] value = values[i];
                // A null vector, an empty vector, or a vector whose first entry is null or empty
                // is sent as {""}, which clears the property on the server. A null first entry
                // followed by further entries also drops those entries.
                if (value == null) {
                    // in case value is null, it's not possible to set it with null, only with an empty string = "" (no
                    // setting = unspecified type)
                    value = new String[] { "" };
                } else if (value.length == 0) {
                    // also set it to 'empty', in case array it empty
                    value = new String[] { "" };
                } else if (value[0] == null || value[0].length() == 0) {
                    // also set it to 'empty', in case array()[0] is null or empty
                    value = new String[] { "" };
                }
                final PropertyDescription property_description = prop_description_map.get(propertyName);
                // Names that the object's type does not describe are skipped silently instead of
                // being sent to the server.
                if (property_description != null) {
                    final DataManagement.VecStruct val = new DataManagement.VecStruct();
                    val.stringVec = value;

                    // classification properties are never set here
                    if (!propertyName.equals("ip_classification") && !propertyName.equals("gov_classification")){
                        prop_map.put(propertyName, val);
                    }
                }
            }

            // retrieve a valid object
            session.getCache().refresh(proxy);
            mo = session.getCache().getModelObject(proxy);

            // build vectors from data
            final ModelObject[] objs = { mo };

            // All collected properties go out in one call for the single object.
            final ServiceData sd = DataManagementService.getService(session.getConnection()).setProperties(objs, prop_map);

            final String outputErrors = ServiceDataHelper.outputErrors(LOG, sd);
            // Failure is detected when the server reports some updated objects but not this
            // one, or when it reports errors and no updated objects at all.
            if (sd.sizeOfUpdatedObjects() > 0) {
                boolean hasUpdated = false;

                for (int i = 0; i < sd.sizeOfUpdatedObjects(); i++) {
                    // Updated objects are wrapped in proxies so that comparison uses proxy
                    // equality instead of model-object identity.
                    if (new ModelObjectProxy(session, sd.getUpdatedObject(i)).equals(proxy)) {
                        hasUpdated = true;
                    }
                }

                if (!hasUpdated) {
                    logMessage = "Set properties failed for [" + proxy.toString() + "] " + outputErrors;
                    LOG.error(logMessage);
                    throw new TcException(logMessage);
                }
            } else if (sd.sizeOfPartialErrors() > 0) {
                logMessage = "Set properties failed for [" + proxy.toString() + "] " + outputErrors;
                LOG.error(logMessage);
                throw new TcException(logMessage);
            }
        }
        finally {
            Tasklogger.endFunction("TcUPropertyUtil.setProperties");
        }
    }

    /**
     * retrieves all propertyDescriptions for a proxy and adds it to a map
     *
     * @param session, a valid TCU session
     * @param proxy,   the object which properties are requested
     * @return a map containing all property description of the proxy object
     */
    public static Map<String, PropertyDescription> getAllPropertyDescs(final TcUSession session,
                                                                       final ModelObjectProxy proxy) {
        Type typeObject = null;

        // The result of getModelObject is dereferenced, so the proxy must resolve to a cached
        // object.
        typeObject = session.getCache().getModelObject(proxy).getTypeObject();
        if (typeObject != null) {
            return typeObject.getPropDescs();
        }
        else {
            // A type object without metadata yields an empty map, so callers never receive null
            // from this method.
            return new Hashtable<>();
        }
    }

    /**
     * retrieves all property names import from PropertyDescriptions for a proxy
     *
     * @param session, a valid TCU session
     * @param proxy,   the object which properties are requested
     * @return an array containing all property names of the proxy object
     */
    public static String[] getAllPropertyNames(final TcUSession session, final ModelObjectProxy proxy) {
        final Map<String, PropertyDescription> pdmap = getAllPropertyDescs(session, proxy);

        // Under the shown code pdmap is never null, so the two null branches only guard against
        // empty results.
        if (pdmap != null) {
            final Set<String> pdnames = pdmap.keySet();

            if (pdnames != null) {
                return pdnames.toArray(new String[pdnames.size()]);
            }
            else {
                return new String[0];
            }
        }
        else {
            return new String[0];
        }
    }

    /**
     * TCU specific method, determines the type of each object and logs it. For WorkspaceObjects the property
     * object_type is loaded.
     *
     * @param session TcUSession, a valid TCU session
     * @param proxies, the object which properties are requested
     */
    public static void loadBasicProperties(final TcUSession session, final ModelObjectProxy... proxies) {
        Tasklogger.startFunction("TcUPropertyUtil.loadBasicProperties");
        if (proxies != null) {
            for (final ModelObjectProxy proxy : proxies) {
                // type is only used for the debug line. The lasting effect of this loop is that
                // object_type gets loaded for workspace objects.
                String type = null;
                // PSOccurrence
                if (TcUTypeUtil.isTypeOf(session, proxy, "PSOccurrence")) {
                    type = "PSOccurrence";
                }
                // WSOObject
                else if (TcUTypeUtil.isTypeOf(session, proxy, "WorkspaceObject")) {
                    loadProperties(session, proxy, "object_type");
                    final Property propObjType = getProperty(session, proxy, "object_type");

                    if (propObjType != null) {
                        type = propObjType.getStringValue();
                    }
                }
                // fallback
                else {
                    type = proxy.getType();
                }

                if (LOG.isDebugEnabled()) {
                    LOG.debug("loadBasicProperties for " + type);
                }
            }
        }
        Tasklogger.endFunction("TcUPropertyUtil.loadBasicProperties");
    }

    /**
     * loads all properties for proxies.
     *
     * @param session TcUSession, a valid TcU session
     * @param proxies ModelObjecProxy[], the object which properties are requested
     */
    public static void loadAllProperties(final TcUSession session, final ModelObjectProxy... proxies) {
        Tasklogger.startFunction("TcUPropertyUtil.loadAllProperties");
        if (proxies != null) {
            for (final ModelObjectProxy proxy : proxies) {
                final String[] allPropertyNames = getAllPropertyNames(session, proxy);

                if (allPropertyNames != null && allPropertyNames.length > 0) {
                    loadProperties(session, proxy, allPropertyNames);
                }
            }
        }
        Tasklogger.endFunction("TcUPropertyUtil.loadAllProperties");
    }

    /**
     * logs all properties for proxies.
     * @param session TcUSession, a valid TcU session
     * @param logger Logger, the logger<br>
     * @param level Level, the logger level<br>
     * @param proxies ModelObjectProxy[], the object which properties are requested
     */
    public static void logAllProperties(final TcUSession session, final Logger logger, final Level level, final ModelObjectProxy... proxies) {
        Tasklogger.startFunction("TcUPropertyUtil.logAllProperties");
        // When the level is disabled, nothing is loaded at all, so calling this costs no server
        // round trip in production logging setups.
        if (proxies != null && logger.isEnabled(level)) {
            for (final ModelObjectProxy proxy : proxies) {
                final String[] allPropertyNames = getAllPropertyNames(session, proxy);

                if (allPropertyNames != null && allPropertyNames.length > 0) {

                    logger.log(level,"all properties of " + proxy + ":");
                    // All names are loaded in one request before the per-property reads, so the
                    // lookups below normally find the values already in the cache.
                    loadProperties(session, proxy, allPropertyNames);

                    for (final String prop_name: allPropertyNames) {
                        logger.log(level,prop_name + ": " + getPropertyDisplayableValue(session, proxy, prop_name));
                    }

                }
            }
        }
        Tasklogger.endFunction("TcUPropertyUtil.logAllProperties");
    }

    /**
     * Load one property from the TC server.
     * <p>
     * Just like in the teamcenter-java-api the beans contain only values for properties that need to be specifically
     * loaded if they are desired by the problem.
     *
     * @param session  TcuSession, a valid TCU-session
     * @param proxy    ModelObjectProxy, model object, where the identifier is given.
     * @param property the name of the one property to be loaded.
     */
    public static void loadProperty(final TcUSession session, final ModelObjectProxy proxy, final String property) {
        // The single proxy is wrapped in an array so that all load paths share the chunked
        // implementation.
        loadProperties(session, new ModelObjectProxy[] { proxy }, property);
    }

    /**
     * Load properties from the Teamcenter server. The property names are given as String array. If no properties are to
     * be loaded nothing happens.<br>
     * Just like in the Teamcenter-java-api, in the beans there are only values for properties that need to be
     * specifically load, as they are desired by the problem.
     *
     * @param session    TcuSession, a valid TCU-session
     * @param proxy      ModelObjectProxy, model object, where the identifier is given.
     * @param propertyNames the names of the properties to be loaded.
     */
    public static void loadProperties(final TcUSession session, final ModelObjectProxy proxy, final String... propertyNames) {
        // The single proxy is wrapped in an array so that it goes through the same load path as
        // several proxies.
        loadProperties(session, new ModelObjectProxy[] { proxy }, propertyNames);
    }

    /**
     * Load properties from the TC server. The property names are given as String array. If no properties are loaded
     * nothing happens.
     * <p>
     * Jut like in the teamcenter-java-api, there are in the beans only values for properties that need to be
     * specifically loaded as they are desired by the problem.
     *
     * @param session  TcuSession, a valid TCU-session
     * @param proxy    ModelObjectProxy, model object, where the identifier is given.
     * @param property the names of the properties to be loaded.
     */
    public static void loadProperties(final TcUSession session, final Collection<ModelObjectProxy> proxy,
                                      final String... property) {
        // A null collection is ignored. Otherwise it is turned into an array in iteration order
        // before loading.
        if (proxy != null) {
            loadProperties(session, proxy.toArray(new ModelObjectProxy[proxy.size()]), property);
        }
    }

    /**
     * Load properties from the TC server. The property names are given as String array. If no properties are loaded
     * nothing happens.
     * <p>
     * Jut like in the teamcenter-java-api, there are in the beans only values for properties that need to be
     * specifically loaded as they are desired by the problem.
     *
     * @param session  TcuSession, a valid TCU-session
     * @param proxies  ModelObjectProxy[], one or more model objects, which are loaded with the same properties.
     * @param props1   the names of the properties to be loaded.
     * @param property one ore more property, which are loaded.
     */
    public static void loadProperties(final TcUSession session, final ModelObjectProxy[] proxies, final String[] props1,
                                      final String... property) {
        Tasklogger.startFunction("TcUPropertyUtil.loadProperties2");
        String[] loadprops = null;

        // The two name arrays are merged, and when only one is given it is reused as is. Example:
        // {"a"} and {"b","c"} give {"a","b","c"}. Duplicates are kept.
        if (props1 != null || property != null) {
            // combine the two properties to one array
            if (props1 == null) {
                loadprops = property;
            }
            else if (property == null) {
                loadprops = props1;
            }
            else {
                loadprops = new String[props1.length + property.length];
                System.arraycopy(props1, 0, loadprops, 0, props1.length);
                System.arraycopy(property, 0, loadprops, props1.length, property.length);
            }

        }

        loadProperties(session, proxies, loadprops);
        Tasklogger.endFunction("TcUPropertyUtil.loadProperties2");
    }

    /**
     * Load properties from the TC server. The property names are given as String array. If no properties are loaded
     * nothing happens. The function returns the proxies given as parameter.<br>
     * remember to convert proxies back to ModelObjects.
     * <p>
     * Just like in the teamcenter-java-api, in the beans there are only values for properties that need to be
     * specifically loaded if they are desired by the problem.
     *
     * @param session  TcuSession, a valid TCU-session
     * @param proxies  ModelObjectProxy[], one or more model objects, which are loaded with the same properties.
     * @param property the names of the properties to be loaded.
     */
    public static ModelObjectProxy[] loadProperties(final TcUSession session, final ModelObjectProxy[] proxies,
                                                    final String... property) {
        // The configuration flag picks the strategy. The check-all variant collects only the
        // objects that actually miss a property and requests just those, chunked. The fast variant
        // walks the proxies chunk by chunk and, if any object in a chunk misses a property,
        // requests the whole chunk. A chunk where every object already has every property causes
        // no server call.
        if(Settings.get().getTeamcenter().getMinimizeLoadProperties() != null && Settings.get().getTeamcenter().getMinimizeLoadProperties().isEnabled()) {
            return loadPropertiesCheckAll(session, proxies, property);
        } else {
            return loadPropertiesCheckFast(session, proxies, property);
        }

    }

    /**
     * Load properties from the TC server. The property names are given as String array. If no properties are loaded
     * nothing is executed. The function returns the proxies given as parameter.<br>
     * remember to convert proxies back to ModelObjects.
     * <p>
     * Just like in the teamcenter-java-api, in the beans there are only values for properties that need to be
     * specifically loaded if they are desired by the problem.
     *
     * @param session  TcuSession, a valid TCU-session
     * @param proxies  ModelObjectProxy[], one or more model objects, which are loaded with the same properties.
     * @param property the names of the properties to be loaded.
     */
    public static ModelObjectProxy[] loadPropertiesCheckFast(final TcUSession session, final ModelObjectProxy[] proxies,
                                                             final String... property) {
        Tasklogger.startFunction("TcUPropertyUtil.loadProperties");
        // the request is load at least one property
        if (proxies != null && property.length > 0) {
            ModelObject[] objs;
            DataManagementService pdm_service;

            pdm_service = DataManagementService.getService(session.getConnection());

            objs = session.getCache().getModelObjects(proxies);
            // replace null entry with "" for some methods
            for (int i = 0; i < property.length; i++) {
                if (property[i] == null) {
                    // Null names are replaced inside the caller's own array, so the caller sees ""
                    // afterwards. Because varargs arrays are passed through unchanged, this also
                    // affects arrays handed in explicitly.
                    property[i] = "";
                }
            }
            // The chunk size comes from the settings on every call. It must be positive, or the
            // loop never advances.
            int chunkSize = Settings.get().getPdm().getGetPropertiesChunkSize().intValue();
            final int size = objs.length;

            for (int i = 0; i < size; i = i + chunkSize) {
                // Each chunk covers indices i up to i + min(chunkSize, size - i), so the last
                // chunk is shorter. Example: 250 objects and a chunk size of 100 give ranges
                // 0-100, 100-200 and 200-250. Proxies and objects are cut with the same bounds,
                // which relies on getModelObjects returning an array aligned index by index with
                // the proxies.
                final ModelObjectProxy[] currentProxies = Arrays.copyOfRange(proxies, i, i + Math.min(chunkSize, size - i));
                final ModelObject[] currentObjs = Arrays.copyOfRange(objs, i, i + Math.min(chunkSize, size - i));
                if (LOG.isDebugEnabled()) {
                    LOG.debug("loading properties for object " + ((i + 1)) + " to " + (i + currentObjs.length) + " of " + objs.length);
                }

                boolean propertyLoaded = true;
                final List<String> properties = Arrays.asList(property);
                for (int j = 0; j < currentObjs.length; j++) {
                    if (currentObjs[j] != null) {
                        // getting the properties that are actually loaded
                        final String[] loaded_props = currentObjs[j].getPropertyNames();
                        // The length comparison is a cheap early exit: with fewer loaded names
                        // than requested names, some requested name must be missing, so
                        // containsAll is only reached when the counts allow a full match.
                        if (loaded_props.length < properties.size() || !Arrays.asList(loaded_props).containsAll(properties)) {
                            propertyLoaded = false;
                            // print some missing properties, if debug is enabled; otherwise one missing object is enough
                            if (LOG_mp.isDebugEnabled() && loaded_props.length > 0) {
                                try {
                                    String objtype = ( currentObjs[j].getTypeObject() == null ? "unknown" : currentObjs[j].getTypeObject().getName() );
                                    List<String> mProps = new ArrayList<>();
                                    mProps.addAll(properties);
                                    if (loaded_props.length > 0 && property.length > 0) {
                                        for (final String lprop : loaded_props) {
                                            // List.remove drops only the first occurrence, so a
                                            // name requested twice stays in the missing list once
                                            // even when it is loaded.
                                            mProps.remove(lprop);
                                        }
                                    }
                                    String[] mPropsA = mProps.toArray(new String[mProps.size()]);
                                    LOG_mp.debug("detected missing properties - Type: {} Prop: {}", objtype, ArrayUtil.toString(false, new String[][] { mPropsA }));
                                } catch (Exception ex) {
                                    // cannot do anything
                                    LOG_mp.warn(ex.getMessage(), ex);
                                }
                            } else {
                                // With missing-property debugging off, one object lacking a
                                // property is enough to reload the whole chunk, so the scan stops
                                // here. With debugging on, the loop goes on so that every object's
                                // missing names get logged.
                                break;
                            }
                        }
                    }
                    else if (currentProxies[j] != null) {
                        LOG.warn("no model object in client data model for " + currentProxies[j]);
                    }
                }

                if (!propertyLoaded) {
                    if (LOG.isTraceEnabled()) {
                        LOG.trace(
                                "load properties (" + currentObjs.length + ")\n  " + ArrayUtil.toString(false, currentProxies, property));
                    }
                    // Load failures are only logged through the service data helper; no exception
                    // reaches the caller, so a later read of the property can still throw
                    // NotLoadedException.
                    final ServiceData serviceData = pdm_service.getProperties(currentObjs, property);
                    ServiceDataHelper.outputErrors(LOG, serviceData);
                } else {
                    if(LOG.isTraceEnabled()) {
                        LOG.trace("skipping load properties");
                    }
                }

            }


        }
        Tasklogger.endFunction("TcUPropertyUtil.loadProperties");
        return proxies;
    }

    /**
     * Load properties from the TC server. The property names are given as String array. If no properties are loaded
     * nothing is executed. The function returns the proxies given as parameter.<br>
     * remember to convert proxies back to ModelObjects.
     * <p>
     * Just like in the teamcenter-java-api, in the beans there are only values for properties that need to be
     * specifically loaded if they are desired by the problem.
     *
     * @param session  TcuSession, a valid TCU-session
     * @param proxies  ModelObjectProxy[], one or more model objects, which are loaded with the same properties.
     * @param property the names of the properties to be loaded.
     */
    private static ModelObjectProxy[] loadPropertiesCheckAll(final TcUSession session, final ModelObjectProxy[] proxies,
                                                             final String... property) {
        Tasklogger.startFunction("TcUPropertyUtil.loadProperties");
        // the request is to load at least one property
        if (proxies != null && property != null) {
            ModelObject[] objs;


            objs = session.getCache().getModelObjects(proxies);
            List<ModelObject> toLoadObjs = new ArrayList<>(objs.length);
            // replace null entry with "" for some methods
            for (int i = 0; i < property.length; i++) {
                if (property[i] == null) {
                    property[i] = "";
                }
            }

            final List<String> properties = Arrays.asList(property);
            for (int i = 0; i < objs.length; i++) {
                if (objs[i] != null) {
                    // get the properties that are actually loaded
                    final String[] ldprop = objs[i].getPropertyNames();
                    // This is the same missing-property test as in the fast variant, but each
                    // object is judged on its own and added to the load list independently.
                    if (ldprop.length < properties.size() || !Arrays.asList(ldprop).containsAll(properties)) {
                        // print some missing properties, if debug is enabled
                        if (LOG_mp.isDebugEnabled() && ldprop.length > 0) {
                            try {
                                String objtype = ( objs[i].getTypeObject() == null ? "unknown" : objs[i].getTypeObject().getName() );
                                List<String> mProps = new ArrayList<>();
                                mProps.addAll(properties);
                                if (ldprop.length > 0 && mProps.size() > 0) {
                                    for (final String lprop : ldprop) {
                                        mProps.remove(lprop);
                                    }
                                }
                                String[] mPropsA = mProps.toArray(new String[mProps.size()]);
                                LOG_mp.debug("detected missing properties - Type: {} Prop: {}", objtype, ArrayUtil.toString(false, new String[][] { mPropsA }));
                            } catch (Exception ex) {
                                // cannot do anything
                                LOG_mp.warn(ex.getMessage(), ex);
                            }
                        } // end debug property block
                        toLoadObjs.add(objs[i]);

                    }
                }
                else if (proxies[i] != null) {
                    LOG.warn("no model object in client data model for " + proxies[i]);
                }
            }

            if (!toLoadObjs.isEmpty()) {
                final DataManagementService pdm_service = DataManagementService.getService(session.getConnection());

                // The same positive chunk-size requirement applies here.
                final int chunkSize = Settings.get().getPdm().getGetPropertiesChunkSize().intValue();
                final int size = toLoadObjs.size();
                for (int i = 0; i < size; i = i + chunkSize) {
                    // The slice is taken from the filtered list, not from the input, so the
                    // indices refer to objects needing a load. Example: 5 of 300 proxies miss a
                    // property and the chunk size is 100, so there is one call for those 5
                    // objects.
                    final ModelObject[] currentObjs = toLoadObjs.subList(i, i + Math.min(chunkSize, size - i)).toArray(new ModelObject[Math.min(chunkSize, size - i)]);
                    if (LOG.isDebugEnabled()) {
                        // The total in brackets is the number of proxies given; the count before
                        // it is the number actually being loaded.
                        LOG.debug("loading properties for object " + ((i + 1)) + " to " + (i + currentObjs.length) + " of " + toLoadObjs.size() + " ("+objs.length+")");
                        if (LOG.isTraceEnabled()) {
                            // This trace lists all given proxies, not only the chunk being loaded.
                            LOG.trace("load properties (" + toLoadObjs.size() + ")\n  " + ArrayUtil.toString(false, proxies, property));
                        }
                    }
                    final ServiceData serviceData = pdm_service.getProperties(currentObjs, property);
                    ServiceDataHelper.outputErrors(LOG, serviceData);
                }
            } else {
                if(LOG.isTraceEnabled()) {
                    LOG.trace("skipping load properties");
                }
            }
        }
        Tasklogger.endFunction("TcUPropertyUtil.loadProperties");
        return proxies;
    }

    /**
     * Load properties from the TC server. The property names are given as String array. If no properties are loaded
     * nothing happens. The function returns the proxies created for the given objects.<br>
     * remember to convert proxies back to ModelObjects.
     * <p>
     * Just like in the teamcenter-java-api, in the beans there are only values for properties that need to be
     * specifically loaded if they are desired by the problem.
     *
     * @param session  TcuSession, a valid TCU-session
     * @param objs     ModelObject[], one or more model objects, which are loaded with the same properties.
     * @param property the names of the properties to be loaded.
     */
    public static ModelObjectProxy[] loadProperties(final TcUSession session, final ModelObject[] objs, final String... property) {
        if (objs != null) {
            final List<ModelObjectProxy> list = new ArrayList<>(objs.length);
            for (int i = 0; i < objs.length; i++) {
                // Null entries are dropped, so the returned proxies may be fewer than the objects
                // given and their indices need not match.
                if (objs[i] != null) {
                    list.add(new ModelObjectProxy(session, objs[i]));
                }
            }
            final ModelObjectProxy[] proxies = list.toArray(new ModelObjectProxy[list.size()]);
            // The returned array is the one built here, not the one returned by the load call,
            // although both hold the same proxies.
            loadProperties(session, proxies, property);
            return proxies;
        }
        else {
            return new ModelObjectProxy[0];
        }
    }

    /**
     * Returns a properties or null, if the object itself or the property does not exist.
     *
     * @param session  TcuSession, a valid TCU-session
     * @param proxy    ModelObjectProxy, the object which property is requested
     * @param property the name of the property
     * @return a Property or null
     */
    public static Property getProperty(final TcUSession session, final ModelObjectProxy proxy, final String property) {
        Tasklogger.startFunction("TcUPropertyUtil.getProperty");
        // The property is loaded before the read. The load is skipped when the cached object
        // already has the name.
        loadProperty(session, proxy, property);
        Property returnValue = null;

        if (proxy != null) {
            try {
                returnValue = getPropertyUnsafe(session, proxy, property);
            }
            catch (final NotLoadedException exp) {
                LOG.warn(exp.getMessage() + " - on " + proxy);
                // try loading again and print reason for failed again loading
                loadProperties(session, proxy, property);
                try {
                    returnValue = getPropertyUnsafe(session, proxy, property);

                }
                catch (final Exception exp1) {
                    LOG.warn("problem when getting property", exp1.getCause());
                }
            }
            catch (final Exception e) {
                LOG.warn("problem when getting property", e);
            }
        }

        Tasklogger.endFunction("TcUPropertyUtil.getProperty");
        return returnValue;
    }

    /**
     * This may throw NotLoadedException when the name is not among the object's loaded properties;
     * callers handle the retry.
     */
    private static Property getPropertyUnsafe(final TcUSession session, final ModelObjectProxy proxy, final String property) throws NotLoadedException {
        final ModelObject mo = session.getCache().getModelObject(proxy);

        return mo.getPropertyObject(property);
    }

    /**
     *
     * @param session TcUSession, a valid TCU-session
     * @param proxy ModelObjectProxy, the object which property's boolean value is requested
     * @param property String, the name of the property
     * @return boolean, the desired boolean value
     */
    public static boolean getPropertyBooleanValue(final TcUSession session, final ModelObjectProxy proxy, final String property) {
        if (proxy != null) {
            final Property p = getProperty(session, proxy, property);
            if (p != null) {
                // false is also returned for a null proxy or a missing property, so a stored false
                // cannot be told apart from "not available".
                return p.getBoolValue();
            }
        }
        return false;
    }

    /**
     * Returns Integer value of the property.
     *
     * @param session  TcuSession, a valid TCU-session
     * @param proxy    ModelObjectProxy, the object which property's value is requested.
     * @param property the name of the property.
     * @return integer, the Property's integer value.
     */
    public static int getPropertyIntValue(final TcUSession session, final ModelObjectProxy proxy, final String property) {
        if (proxy != null) {
            final Property p = getProperty(session, proxy, property);
            if (p != null) {
                // 0 doubles as the result for a null proxy or a missing property.
                return p.getIntValue();
            }
        }
        return 0;
    }

    /**
     * Returns an integer array of the property.
     *
     * @param session  TcuSession, a valid TCU-session
     * @param proxy    ModelObjectProxy, the object which property's values are requested
     * @param property the name of the property
     * @return integer array of the properties value
     */
    public static int[] getPropertyIntArrayValue(final TcUSession session, final ModelObjectProxy proxy,
                                                 final String property) {
        if (proxy != null) {
            final Property p = getProperty(session, proxy, property);
            if (p != null) {
                return p.getIntArrayValue();
            }
        }
        // An empty array is returned when the proxy or property is missing, never null.
        return new int[0];
    }

    /**
     * Returns double value of the property.
     *
     * @param session  TcuSession, a valid TCU-session
     * @param proxy    ModelObjectProxy, the object which property's value is requested.
     * @param property the name of the property.
     * @return double, the Property's double value.
     */
    public static double getPropertyDoubleValue(final TcUSession session, final ModelObjectProxy proxy, final String property) {
        if (proxy != null) {
            final Property p = getProperty(session, proxy, property);
            if (p != null) {
                return p.getDoubleValue();
            }
        }
        // 0 is also returned for a null proxy or a missing property.
        return 0;
    }

    /**
     * Returns an String array of the property.
     *
     * @param session  TcuSession, a valid TCU-session
     * @param proxy    ModelObjectProxy, the object which property's values are requested
     * @param property the name of the property
     * @return String array of the properties value
     */
    public static String[] getPropertyStringArrayValue(final TcUSession session, final ModelObjectProxy proxy, final String property) {
        if (proxy != null) {
            final Property p = getProperty(session, proxy, property);
            if (p != null) {
                return p.getStringArrayValue();
            }
        }
        // An empty array is returned when the proxy or property is missing, never null.
        return new String[0];
    }

    /**
     * Returns an double array of the property.
     *
     * @param session  TcuSession, a valid TCU-session
     * @param proxy    ModelObjectProxy, the object which property's values are requested
     * @param property the name of the property
     * @return double array of the properties value
     */
    public static double[] getPropertyDoubleArrayValue(final TcUSession session, final ModelObjectProxy proxy, final String property) {
        if (proxy != null) {
            final Property p = getProperty(session, proxy, property);
            if (p != null) {
                return p.getDoubleArrayValue();
            }
        }
        // An empty array is returned when the proxy or property is missing, never null.
        return new double[0];
    }

    /**
     * returns the displayable name of the property.
     *
     * @param session  TcuSession, a valid TCU-session
     * @param proxy    ModelObjectProxy, value object to be retrieved.
     * @param property the name of the property.
     * @return a string, in UI-name or null.
     */
    public static String getPropertyDisplayableName(final TcUSession session, final ModelObjectProxy proxy, final String property) {
        if (proxy != null) {
            final Property p = getProperty(session, proxy, property);
            if (p != null) {
                // The UI name comes from the property's description, not from the value.
                return p.getPropertyDescription().getUiName();
            }
        }

        return null;

    }

    /**
     * retrieve the value of the property in a displayableValue form. If the ModelObjectProxy or name, or the openProperty does not exist return
     * null.
     *
     * @param session  TcuSession, a valid TCU-session
     * @param proxy    ModelObjectProxy, value object to be retrieved.
     * @param property the name of the property.
     * @return the displayableValue of the property or null
     */
    public static String getPropertyDisplayableValue(final TcUSession session, final ModelObjectProxy proxy, final String property) {
        if (proxy != null) {
            String returnValue = null;
            // The same load-then-read pattern as in getProperty. Here only a second
            // NotLoadedException is caught on retry; other exceptions from the retry propagate.
            loadProperty(session, proxy, property);

            try {
                returnValue = getPropertyDisplayableValueUnsafe(session, proxy, property);
            }
            catch (final NotLoadedException exp) {
                LOG.warn(exp.getMessage() + " - on " + proxy);
                // try loading again and print reason for failed again loading
                loadProperties(session, proxy, property);
                try {
                    returnValue = getPropertyDisplayableValueUnsafe(session, proxy, property);
                }
                catch (final NotLoadedException exp1) {
                    LOG.error("problem when getting property displayable value", exp1.getCause());
                }
            }
            catch (final Exception e) {
                // The first read's other failures are logged at error level and yield null.
                LOG.error("problem when getting property displayable value", e);
            }
            return returnValue;
        }
        return null;
    }

    private static String getPropertyDisplayableValueUnsafe(final TcUSession session, final ModelObjectProxy proxy, final String property) throws NotLoadedException {
        final ModelObject mo = session.getCache().getModelObject(proxy);

        return mo.getPropertyDisplayableValue(property);
    }

    /**
     * retrieve the value of the property in a displayableValues form. If the ModelObjectProxy or name, or the openProperty does not exist return
     * null.
     *
     * @param session  TcUSession, a valid TCU-session
     * @param proxy    ModelObjectProxy, value object to be retrieved.
     * @param property the name of the property.
     * @return the displayableValue of the property or null
     */
    public static List<String> getPropertyDisplayableValues(final TcUSession session, final ModelObjectProxy proxy, final String property) {
        if (proxy != null) {
            List<String> returnValue = null;
            loadProperty(session, proxy, property);

            try {
                returnValue = getPropertyDisplayableValuesUnsafe(session, proxy, property);
            }
            catch (final NotLoadedException exp) {
                LOG.warn(exp.getMessage() + " - on " + proxy);
                // try loading again and print reason for failed again loading
                loadProperties(session, proxy, property);
                try {
                    returnValue = getPropertyDisplayableValuesUnsafe(session, proxy, property);

                }
                catch (final NotLoadedException exp1) {
                    LOG.error("problem when getting property displayable values", exp1.getCause());

                }
            }
            catch (final Exception e) {
                LOG.error("problem when getting property displayable values", e);
            }
            return returnValue;
        }
        return null;
    }

    private static List<String> getPropertyDisplayableValuesUnsafe(final TcUSession session, final ModelObjectProxy proxy, final String property)
            throws NotLoadedException {
        final ModelObject mo = session.getCache().getModelObject(proxy);

        final Property property2 = mo.getPropertyObject(property);

        PropertyDescription propDescription = null;
        propDescription = property2.getPropertyDescription();
        // Array properties return their list of displayable values. A scalar is wrapped in a
        // fixed-size one-element list, so callers must not add to or remove from it.
        if (propDescription.isArray()) {
            return property2.getDisplayableValues();
        }
        else {
            return Arrays.asList(property2.getDisplayableValue());
        }
    }

    /**
     * retrieves the displayValue as Date-string of a property. If the ModelObjectProxy or name, or the openProperty does not exist return
     * null.
     *
     * @param session  TcUSession, a valid TCU-session
     * @param proxy    ModelObjectProxy, the object which property is requested
     * @param property, the name of the date property
     * @return the string representation of the date
     */
    public static String getPropertyDateDisplayableValue(final TcUSession session, final ModelObjectProxy proxy,
                                                         final String property) {
        String retValue = null;
        if (proxy != null) {
            final Property p = getProperty(session, proxy, property);
            if (p != null) {
                // The calendar is formatted as a UTC string by DateUtil. A missing proxy or
                // property yields null.
                final Calendar dateValue = p.getCalendarValue();
                final DateUtil dateUtil = new DateUtil();
                retValue = dateUtil.getUTCDateString(dateValue);
            }
        }
        return retValue;
    }

    /**
     * retrieves date property. if the ModelObjectProxy or name does not exist return null.
     *
     * @param session  TcUSession, a valid TCU-session
     * @param proxy    ModelObjectProxy, the object which property is requested
     * @param property, the property name to retrieve
     * @return the datevalue of the property or null
     */
    public static Calendar getPropertyDateValue(final TcUSession session, final ModelObjectProxy proxy, final String property) {
        if (proxy != null) {
            final Property p = getProperty(session, proxy, property);
            if (p != null) {
                // null is returned for a missing proxy or property.
                return p.getCalendarValue();
            }
        }
        return null;
    }

    /**
     * retrieves a object property of the type object. A property of the type object contains a reference to an other
     * object in the data model.
     * If the ModelObjectProxy or name does not exist return null.
     *
     * @param session  TcUSession, a valid TCU-session
     * @param proxy    ModelObjectProxy, the object which property is requested
     * @param property String, the name of the request property
     * @return the desired object or null
     */
    public static ModelObjectProxy getPropertyModelObjectValue(final TcUSession session, final ModelObjectProxy proxy, final String property) {
        if (proxy != null) {
            final Property p = getProperty(session, proxy, property);
            if (p != null) {
                final ModelObject modelObject = p.getModelObjectValue();
                // An empty reference gives null, not a proxy around null.
                if (modelObject != null) {
                    return new ModelObjectProxy(session, modelObject);
                }
            }
        }
        return null;
    }

    /**
     * retrieves a object-array property of the type object.
     * A property of the type object array contains a reference to an other objects in the data model.
     * If the ModelObjectProxy or name does not exist return null.
     *
     * @param session  TcUSession, a valid TCU-session
     * @param proxy    ModelObjectProxy, the object which property is requested
     * @param property String, the name of the request property
     * @return the desired objects or null.
     */
    public static ModelObjectProxy[] getPropertyModelObjectArrayValue(final TcUSession session, final ModelObjectProxy proxy, final String property) {
        if (proxy != null) {
            final Property p = getProperty(session, proxy, property);
            if (p != null) {
                final ModelObject[] mo = p.getModelObjectArrayValue();
                if (mo != null) {
                    final List<ModelObjectProxy> objs = new ArrayList<>();
                    for (int i = 0; i < mo.length; i++) {
                        // Null references are dropped, so the result can be shorter than the
                        // stored array. null is returned only when the proxy, the property or the
                        // whole array is missing.
                        if (mo[i] != null) {
                            objs.add(new ModelObjectProxy(session, mo[i]));
                        }
                    }
                    return objs.toArray(new ModelObjectProxy[objs.size()]);
                }
            }
        }

        return null;
    }

    /**
     * retrieves a object-array property of the type object. A property of the type object array contains a reference
     * to an other objects in the data model. If the ModelObjectProxy does not exist or the name does not exist, this
     * element will be ignored.
     *
     * @param session   TcUSession, a valid TCU-session
     * @param proxy     ModelObjectProxy, the object which property is requested
     * @param property  String..., a array of properties of type object
     * @return the desired objects
     */
    public static ModelObjectProxy[] getPropertyModelObjectArrayValue(final TcUSession session, final ModelObjectProxy proxy,
                                                                      final String... property) {
        // Results of all named properties are concatenated in the order given. Null names and
        // missing properties contribute nothing, so the result is empty rather than null.
        final List<ModelObjectProxy> retObj = new ArrayList<>();

        if (proxy != null && property != null) {
            for (int i = 0; i < property.length; i++) {
                if (property[i] != null) {
                    final ModelObjectProxy[] retObj2 = getPropertyModelObjectArrayValue(session, proxy, property[i]);
                    if (retObj2 != null) {
                        for (int j = 0; j < retObj2.length; j++) {
                            retObj.add(retObj2[j]);
                        }
                    }
                }
            }
        }

        return retObj.toArray(new ModelObjectProxy[retObj.size()]);

    }

    /**
     * retrieves a string property. If the ModelObjectProxy or name does not exist return null.
     *
     * @param session TcUSession, a valid TCU-session
     * @param proxy ModelObjectProxy, the object which property is requested
     * @param property, the name of the property
     * @return the string value of the property
     */
    public static String getPropertyStringValue(final TcUSession session, final ModelObjectProxy proxy, final String property) {
        if (proxy != null) {
            final Property p = getProperty(session, proxy, property);
            if (p != null) {
                // null is returned for a missing proxy or property; an empty stored string comes
                // back as is.
                return p.getStringValue();
            }
        }
        return null;
    }

}
