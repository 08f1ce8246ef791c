/*
 * Defines a closable PDM session that reports requests to registered listeners and resolves uids
 * to model object proxies, singly or in bulk, plus its group and user.
 */
package com.caltelix.xci.pdm.interfaces;

import com.caltelix.xci.commons.Event;
import com.caltelix.xci.commons.RequestInfo;

public interface IPdmSession extends AutoCloseable {

	/**
	 * adds pdm request event listener
	 */
	public void addRequestListener(Event<RequestInfo> requestListener);

	public IPdmModelObject getModelObjectProxy(String uid);

	public IPdmModelObject[] getModelObjectProxies(String[] uids);

	public IPdmModelObject getGroup();

	public IPdmModelObject getUser();

}
