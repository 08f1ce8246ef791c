/*
 * Answers configuration questions for product structures: the default revision rule name from the
 * TC_config_rule_name preference, the list of available revision rules, and the revision of an
 * object configured by a given rule. Each method delegates to TcUUtil or TcUStructureUtil with the
 * session held by the base class, and surrounds the call with task logging start and end. Failures
 * reach the caller as a PdmException.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.service.PdmStructureResolutionService;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.util.TcUStructureUtil;
import com.caltelix.xci.tcu.util.TcUUtil;

public class TcUStructureResolutionService extends AbstractTcUService implements PdmStructureResolutionService {

	public TcUStructureResolutionService(final IPdmSession pSession) throws PdmException {
		super(pSession);
	}

	@Override
	public String getDefaultRevisionRule() throws PdmException {
		final String methodName = "TcUStructureResolutionService.getDefaultRevisionRule";
		Tasklogger.startFunction(methodName);
		try {
			// Returns the preference value as a string, read on every call rather than kept.
			return TcUUtil.getStringPreference(session, "TC_config_rule_name");
		} catch (final Exception ex) {
			// Here every exception, including a PdmException, is wrapped once more with the method
			// name prefixed.
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endTcFunction(methodName);
		}
	}

	@Override
	public IPdmModelObject[] getRevisionRules() throws PdmException {
		final String methodName = "TcUStructureResolutionService.getRevisionRules";
		Tasklogger.startFunction(methodName);
		try {
			return TcUUtil.getRevisionRules(session);
		} catch (final Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endTcFunction(methodName);
		}
	}

	@Override
	public IPdmModelObject getConfiguredRevision(IPdmModelObject pIPdmModelObject, IPdmModelObject pIPdmRevisionRule) throws PdmException {
		final String methodName = "TcUStructureResolutionService.getConfiguredRevision";
		Tasklogger.startFunction(methodName);
		try {
			// Null passes this check for either argument and is forwarded as null; only a non-null
			// object of another type is rejected.
			if (!isInstanceOfModelObjectProxy(pIPdmModelObject) || !isInstanceOfModelObjectProxy(pIPdmRevisionRule))
				throw new PdmException("Internal Error: at least one model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
			return TcUStructureUtil.getConfiguredRevision(session, (ModelObjectProxy) pIPdmModelObject, (ModelObjectProxy) pIPdmRevisionRule);
		} catch (final PdmException ex) {
			throw ex;
		} catch (final Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endTcFunction(methodName);
		}
	}
}
