/*
 * Creates or updates the relations under a parent object by handing the parent, the inputs and the
 * dataset relation name to a StructureRelationImporter built on this session. Each call is
 * bracketed by task logging start and end, and any failure reaches the caller as a PdmException.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.service.PdmCreationService;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceInput;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceOutput;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.creation.StructureRelationImporter;

import java.util.List;

public class TcUCreationService extends AbstractTcUService implements PdmCreationService {

	public TcUCreationService(IPdmSession pSession) throws PdmException {
		super(pSession);
	}

	@Override
	public List<PdmCreateInstanceOutput> createOrUpdateRelations(IPdmModelObject pParentPMO,
			List<PdmCreateInstanceInput> pInputs, String pUserDatasetRelationName) throws PdmException {
		final String methodName = "TcUCreationService.createOrUpdateRelations";
		Tasklogger.startFunction(methodName);
		try {
			// A null parent passes this check and reaches the importer as null.
			if (!isInstanceOfModelObjectProxy(pParentPMO))
				throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
			final StructureRelationImporter importer = new StructureRelationImporter(session);
			return importer.createOrUpdateRelations((ModelObjectProxy) pParentPMO, pInputs, pUserDatasetRelationName);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			// Runs on success and on failure, so every startFunction call is paired with an end
			// call.
			Tasklogger.endTcFunction(methodName);
		}
	}
}
