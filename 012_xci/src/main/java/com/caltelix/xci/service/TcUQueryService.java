/*
 * Runs the bulk item revision search by attributes through TcUQueryUtil on this session, wrapped
 * in task logging, and returns its results as they come.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.service.PdmQueryService;
import com.caltelix.xci.pdm.service.query.PdmQueryInput;
import com.caltelix.xci.pdm.service.query.PdmQueryResult;
import com.caltelix.xci.tcu.util.TcUQueryUtil;

import java.util.List;

public class TcUQueryService extends AbstractTcUService implements PdmQueryService {

	public TcUQueryService(IPdmSession pSession) throws PdmException {
		super(pSession);
	}

	@Override
	public List<PdmQueryResult> findPartRevisionByAttributesBulk(List<PdmQueryInput> pInputs) throws PdmException {
		String methodName = "TcUQueryService.findPartRevisionByAttributesBulk";
		Tasklogger.startFunction(methodName);
		try {
			return TcUQueryUtil.findItemRevByAttributesBulk(session, pInputs);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endTcFunction(methodName);
		}
	}
}
