/*
 * Base for the Teamcenter-backed services: the constructor accepts a generic PDM session only if
 * it is the concrete Session, and stores it in the protected field that subclasses use for every
 * server call. The helpers let subclasses check and convert generic model objects into
 * ModelObjectProxy before passing them on.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;

public class AbstractTcUService {
	protected final Session session;

	public AbstractTcUService(final IPdmSession pSession) throws PdmException {
		if (pSession instanceof Session)
			session = (Session) pSession;
		else
			throw new PdmException("Internal Error: session object is not instance of Teamcenter session " + Session.class.getCanonicalName());
	}

	protected boolean isInstanceOfModelObjectProxy(final IPdmModelObject pIPdmModelObject) {
		// A null argument counts as acceptable, so callers that cast after this check may pass
		// null on.
		return pIPdmModelObject instanceof ModelObjectProxy || pIPdmModelObject == null;
	}

	protected ModelObjectProxy[] getMopsFromPmos(final IPdmModelObject[] pPmos) throws PdmException {
		// A null array returns null; otherwise each element maps by position, e.g. [proxy, null]
		// becomes [proxy, null], and any element of another type aborts the whole conversion with
		// an exception.
		if (pPmos != null) {
			final ModelObjectProxy[] mops = new ModelObjectProxy[pPmos.length];
			for (int i = 0; i < pPmos.length; i++) {
				if (pPmos[i] instanceof ModelObjectProxy)
					mops[i] = (ModelObjectProxy) pPmos[i];
				else if (pPmos[i] == null)
					mops[i] = null;
				else
					throw new PdmException("Internal Error: " + pPmos[i].getClass().getCanonicalName() + " object is not instance of " + IPdmModelObject.class.getCanonicalName());
			}
			return mops;
		}
		return null;
	}
}
