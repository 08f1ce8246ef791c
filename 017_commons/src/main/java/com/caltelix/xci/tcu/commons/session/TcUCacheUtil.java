/*
 * Looks up model objects in a session's ModelManager local store by UID or proxy, clears that
 * store, and reloads objects from the server through DataManagementService. The refresh path first
 * resolves proxies to cached objects, then sends them to refreshObjects in slices whose size comes
 * from the admin settings. Lookups by proxy and getModelObjectProxy catch IllegalArgumentException
 * from getObject and give null instead, while getModelObject(String) lets the exception through.
 */
package com.caltelix.xci.tcu.commons.session;

import com.teamcenter.services.loose.core.DataManagementService;
import com.teamcenter.soa.client.model.ModelManager;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Pdm;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Cache management for local store in ModelManager
 *
 */
public class TcUCacheUtil {

    private static final Logger LOG = LogManager.getLogger(TcUCacheUtil.class);

    private final TcUSession session;
    private final DataManagementService dms;
    private final ModelManager modelManager;

    public TcUCacheUtil(TcUSession session, DataManagementService dms, ModelManager modelManager) {
        this.session = session;
        this.dms = dms;
        this.modelManager = modelManager;
    }

    public TcUCacheUtil(TcUSession session) {
        // Takes the service and the model manager from the session's connection, so all three work
        // on one connection.
        this(session, DataManagementService.getService(session.getConnection()), session.getConnection().getModelManager());
    }

    /**
     * Cleanup Cache on ModelManager
     */
    public void clearCache() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("clearing local cache on " + modelManager);
        }
        modelManager.removeAllObjectsFromStore();
    }

    public void refresh(ModelObjectProxy... proxys) {
        LOG.debug("TcUCacheUtil.refresh start");
        ModelObject[] modelObjects = getModelObjects(proxys);

        // Falls back to Pdm.DEFAULT_REFRESHCHUNKSIZE when no Pdm settings are set; the value must
        // be positive for i to advance.
        int chunkSize = (Settings.admin().getPdm() != null ? Settings.admin().getPdm().getRefreshChunkSize() : Pdm.DEFAULT_REFRESHCHUNKSIZE);
        if (LOG.isDebugEnabled()) { LOG.debug("RefreshChunkSize: " + chunkSize); }
        for ( int i = 0; i < modelObjects.length; i+=chunkSize) {
            // The last slice is cut short by Math.min: with 7 objects and a chunk size of 3, the
            // slices are [0,3), [3,6) and [6,7).
            ModelObject[] objects = Arrays.copyOfRange( modelObjects, i, i + Math.min( chunkSize, modelObjects.length-i) );
            if (LOG.isDebugEnabled()) {  LOG.debug( "refreshing objects " + (i+1) + " to " + (i+objects.length) + " of " + modelObjects.length ); }
            ServiceData sd = dms.refreshObjects(objects);
            ServiceDataHelper.outputErrors(LOG, sd);
        }
        LOG.debug("TcUCacheUtil.refresh end");
    }

    public ModelObject getModelObject(ModelObjectProxy proxy) {
        if (proxy == null) {
            return null;
        }
        ModelObject obj = null;
        try {
            obj = modelManager.getObject(proxy.getUid());
        }
        catch(IllegalArgumentException e) {
            if (LOG.isTraceEnabled()) { LOG.trace("expected exception caught - illegal argument on ModelManager.getObject"); }
        }

        return obj;
    }

    public ModelObject[] getModelObjects(ModelObjectProxy... proxys) {
        // An empty input gives an empty array; otherwise each result keeps its proxy's position,
        // and is null where the proxy is null or not found.
        if (proxys.length > 0) {

            ModelObject[] modelObjects = new ModelObject[proxys.length];
            for (int i = 0; i < proxys.length; i++) {
                modelObjects[i] = getModelObject(proxys[i]);
            }
            return modelObjects;
        } else {
            return new ModelObject[0];
        }
    }

    public ModelObjectProxy getModelObjectProxy(String uid) {
        ModelObject obj = null;
        try {
            obj = modelManager.getObject(uid);
        }
        catch(IllegalArgumentException e) {
            if (LOG.isTraceEnabled()) { LOG.trace("expected exception caught - illegal argument on ModelManager.getObject"); }
        }

        if (obj == null) {
            return null;
        }
        else {
            final String[] classNameHierarchy = obj.getTypeObject().getClassNameHierarchy();
            // If the object's type reports no class hierarchy, no proxy is built and null is
            // returned.
            if ( classNameHierarchy == null || classNameHierarchy.length == 0) {
                return null;
            }
            else {
                return new ModelObjectProxy(this.session, obj);
            }
        }
    }

    public ModelObject getModelObject(String uid) {

        // Unlike the other lookups, an IllegalArgumentException from getObject reaches the caller
        // here.
        return modelManager.getObject(uid);
    }
}
