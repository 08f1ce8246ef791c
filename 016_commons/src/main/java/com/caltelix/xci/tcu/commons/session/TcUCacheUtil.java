package com.caltelix.xci.tcu.commons.session;

import com.teamcenter.services.loose.core.DataManagementService;
import com.teamcenter.soa.client.model.ModelManager;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TcUCacheUtil {

    private static final Logger LOG = LogManager.getLogger(TcUCacheUtil.class);

    private final TcUSession session;
    /**
     * Both services come from the same connection when the single-argument constructor is used.
     */
    private final DataManagementService dms;
    private final ModelManager modelManager;

    public TcUCacheUtil(TcUSession session, DataManagementService dms, ModelManager modelManager) {
        this.session = session;
        this.dms = dms;
        this.modelManager = modelManager;
    }

    public TcUCacheUtil(TcUSession session) {
        this(session, DataManagementService.getService(session.getConnection()),
                session.getConnection().getModelManager());
    }

    /**
     * Clear the SOA client cache.
     */
    public void clearCache() {
        if (LOG.isDebugEnabled())
            LOG.debug("clearing local cache on " + modelManager);
        // Afterwards every cached object is gone; proxies still work, but objects must be fetched
        // again, for example via refresh.
        modelManager.removeAllObjectsFromStore();
    }

    /**
     * Refresh all objects in {@code proxys}. This is needed to actively fetch the
     * properties of an object from the server. You will need this after calling
     * {@link TcUCacheUtil#clearCache()}.
     *
     * @param proxys objects to refresh
     */
    public void refresh(final ModelObjectProxy... proxys) {
        LOG.debug("TcUCacheUtil.refresh start");
        // Proxies missing from the cache give null entries; these are loaded by uid per chunk, and
        // any that still cannot be found are left out of refreshObjects.
        final ModelObject[] mos = getModelObjects(proxys);
        // Example: 250 objects with chunk size 100 refresh as 1-100, 101-200 and 201-250; a size of
        // 0 or less refreshes all objects in one chunk.
        final int refreshChunkSize = Settings.get().getPdm().getRefreshChunkSize();
        if (LOG.isDebugEnabled())
             LOG.debug("RefreshChunkSize: " + refreshChunkSize);
        final int chunkStep = refreshChunkSize > 0 ? refreshChunkSize : mos.length;
        for (int i = 0; i < mos.length; i += chunkStep) {
            final int chunkLength = Math.min(chunkStep, mos.length - i);
            loadMissing(proxys, mos, i, i + chunkLength);
            final ModelObject[] sublist = Arrays.stream(mos, i, i + chunkLength).filter(Objects::nonNull)
                    .toArray(ModelObject[]::new);
            if (LOG.isDebugEnabled())
                LOG.debug("refreshing objects " + (i + 1) + " to " + (i + chunkLength) + " of " + mos.length);
            final ServiceData sd = dms.refreshObjects(sublist);
            // Partial errors from one chunk are only logged; the remaining chunks are still
            // refreshed.
            ServiceDataHelper.outputErrors(LOG, sd);
        }
        LOG.debug("TcUCacheUtil.refresh end");
    }

    private void loadMissing(final ModelObjectProxy[] proxys, final ModelObject[] mos, final int from, final int to) {
        final List<String> uids = new ArrayList<String>();
        for (int j = from; j < to; j++)
            if (mos[j] == null && proxys[j] != null)
                uids.add(proxys[j].getUid());
        if (uids.isEmpty())
            return;
        ServiceDataHelper.outputErrors(LOG, dms.loadObjects(uids.toArray(new String[0])));
        for (int j = from; j < to; j++)
            if (mos[j] == null)
                mos[j] = getModelObject(proxys[j]);
    }

    /**
     * Get the cached representation of the object with {@code proxy}'s uid.
     *
     * @param proxy proxy of the object to get, potentially (probably) outdated.
     * @return a cached representation of the object, or {@code null} if there is
     *         none
     */
    public ModelObject getModelObject(final ModelObjectProxy proxy) {
        if (proxy == null)
            return null;
        ModelObject ret = null;
        try {
            // An unknown uid may throw IllegalArgumentException instead of returning null; both
            // cases give null here.
            ret = modelManager.getObject(proxy.getUid());
        } catch (IllegalArgumentException e) {
            if (LOG.isTraceEnabled())
                LOG.trace("expected exception caught - illegal argument on ModelManager.getObject");
        }
        return ret;
    }

    /**
     * Return cached model objects corresponding to the given list of proxies
     * 
     * @param proxys proxies of objects
     * @return an array of cached model objects of the same length as the given
     *         proxies, with {@code null} where no object was found
     */
    public ModelObject[] getModelObjects(final ModelObjectProxy... proxys) {
        // proxys must not be null; an empty array returns an empty result.
        if (proxys.length > 0) {
            final ModelObject[] mos = new ModelObject[proxys.length];
            for (int i = 0; i < proxys.length; i++) {
                mos[i] = getModelObject(proxys[i]);
            }
            return mos;
        }
        return new ModelObject[0];
    }

    /**
     * Get a proxy for the {@code uid}, or {@code null} if there is no object with
     * that {@code uid} or its type has no class name hierarchy.
     *
     * @param uid uid of object
     * @return a new proxy for {@code uid}, or {@code null} if none.
     */
    public ModelObjectProxy getModelObjectProxy(final String uid) {
        ModelObject origObj = null;
        try {
            origObj = modelManager.getObject(uid);
        } catch (IllegalArgumentException e) {
            if (LOG.isTraceEnabled())
                LOG.trace("expected exception caught - illegal argument on ModelManager.getObject");
        }
        if (origObj == null) {
            return null;
        }
        final String[] classNameHierarchy = origObj.getTypeObject().getClassNameHierarchy();
        // An object whose type reports no class name hierarchy gets no proxy, just like a missing
        // object.
        if (classNameHierarchy == null || classNameHierarchy.length == 0) {
            return null;
        }

        return new ModelObjectProxy(session, origObj);
    }

    /**
     * Get the cached model object for a uid.
     * 
     * @param uid uid of object.
     * @return the object
     */
    public ModelObject getModelObject(final String uid) {
        // Unlike the proxy overload, exceptions for unknown uids are not caught here.
        return modelManager.getObject(uid);
    }

}
