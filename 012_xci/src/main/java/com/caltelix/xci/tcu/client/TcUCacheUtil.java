/*
 * Wraps a Teamcenter session's client-side model store: it resolves objects by UID or through
 * ModelObjectProxy instances, wraps cached objects in proxies, empties the store, and asks the
 * server to refresh objects in batches. refresh first turns proxies into model objects through
 * getModelObjects, so a proxy that does not resolve becomes a null entry in the batch sent to
 * refreshObjects.
 */
package com.caltelix.xci.tcu.client;

import com.teamcenter.services.loose.core.DataManagementService;
import com.teamcenter.soa.client.model.ModelManager;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.tcu.util.ServiceDataHelper;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TcUCacheUtil {
	private static final Logger logger = LogManager.getLogger(TcUCacheUtil.class);
	
	private final Session session;
	
	private final DataManagementService dataManagementService;
	private final ModelManager modelManager;
	
	public TcUCacheUtil(final Session session, final DataManagementService dmService, final ModelManager modelManager) {
		this.session = session;
		this.dataManagementService = dmService;
		this.modelManager = modelManager;
	}
	
	public TcUCacheUtil(final Session session) {
		// Takes both the data management service and the model manager from the session's
		// connection, so all three work against one connection.
		this(	session,
				DataManagementService.getService(session.getConnection()),
				session.getConnection().getModelManager()
		);
	}

	public void clearCache() {
		if(logger.isDebugEnabled())
			logger.debug("clearing local cache on " + modelManager);
        // Empties the entire store, so later lookups through getModelObject return null until the
        // objects are loaded again.
        modelManager.removeAllObjectsFromStore();
	}
	
	public void refresh(final ModelObjectProxy... objs) {
		logger.debug("TcUCacheUtil.refresh start");
		
		final ModelObject[] l_refreshObjs = getModelObjects(objs);
		final int refreshChunkSize = Settings.get().getPdm().getRefreshChunkSize();
		if (logger.isDebugEnabled())
			logger.debug("RefreshChunkSize: " + refreshChunkSize);
		
		// Refreshes in chunks of the configured size, e.g. 250 objects with size 100 gives 1-100,
		// 101-200, 201-250; a size of 0 or less refreshes all objects in one chunk.
		final int chunkStep = refreshChunkSize > 0 ? refreshChunkSize : l_refreshObjs.length;
		// With no objects the loop never runs, which also covers a zero step when the configured
		// size is 0 or less.
		for (int from = 0; from < l_refreshObjs.length; from += chunkStep) {
			// The end index is exclusive: from 200, step 100 and length 250 give min(100, 50) =
			// 50, so to is 250.
			final int to = from + Math.min(chunkStep, l_refreshObjs.length - from);
			final ModelObject[] refreshChunk = Arrays.copyOfRange(l_refreshObjs, from, to);
			if (logger.isDebugEnabled())
				logger.debug("refreshing objects " + (from + 1) + " to " + to + " of " + l_refreshObjs.length);
			// Each chunk is its own server call, and its errors go to ServiceDataHelper before the
			// next chunk is sent.
			final ServiceData serviceData = dataManagementService.refreshObjects(refreshChunk);
			ServiceDataHelper.outputErrors(logger, serviceData);
		}
		logger.debug("TcUCacheUtil.refresh end");
	}
	
	/* Get the modelobject */
	public ModelObject getModelObject(final ModelObjectProxy mop) {
		// A null proxy yields null without touching the store.
		if(mop==null) 
			return null;
		try {
			return modelManager.getObject(mop.getUid());
		} catch (IllegalArgumentException ex) {
			// An IllegalArgumentException from the lookup is treated as not cached.
			if (logger.isTraceEnabled()) logger.trace("expected exception caught - illegal argument on ModelManager.getObject");
			return null;
		}
	}
	
	public ModelObject[] getModelObjects(final ModelObjectProxy... mops) {
		// Entries of the returned array may be null, in the same positions as the proxies that did
		// not resolve.
		if (mops.length > 0) {
			final ModelObject[] objs = new ModelObject[mops.length];
			for (int i = 0; i < mops.length; i++)
				objs[i] = getModelObject(mops[i]);
			return objs;
		} else
			return new ModelObject[0];
	}
	
	/**
	 * Get a cached Tc ModelObject proxy by Tc UID
	 * 
	 * @param uid the UID of the model object
	 * @return the ModelObjectProxy from the ModelObject with the specified uid (can be null)
	 */
	public ModelObjectProxy getModelObjectProxy(final String uid) {
		ModelObject o = null;
		try {
			o = modelManager.getObject(uid);
		} catch (IllegalArgumentException ex) {
			if (logger.isTraceEnabled()) logger.trace("expected exception caught - illegal argument on ModelManager.getObject");
		}
		if(o==null) 
			return null;
		
		final String[] classNameHierarchy = o.getTypeObject().getClassNameHierarchy();
		// An object whose type reports no class hierarchy gets no proxy.
		if(classNameHierarchy == null || classNameHierarchy.length == 0) 
			return null;
		
		return new ModelObjectProxy(session, o );
	}
	
	public ModelObject getModelObject(final String uid) {
		// Unlike the proxy overload, this does not catch IllegalArgumentException, so it reaches
		// the caller.
		return modelManager.getObject(uid);
	}
}
