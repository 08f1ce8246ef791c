/*
 * Project management service for Aras, where every operation throws a NotImplementedException
 * instead of acting. Construction still needs an Aras session, because the base constructor
 * rejects any other session with a PdmException.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.exceptions.NotImplementedException;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.service.PdmProjectManagementService;
import com.caltelix.xci.pdm.service.projectmanagement.PdmProjectAssignAndRemoveInput;
import com.caltelix.xci.pdm.service.projectmanagement.PdmProjectAssignAndRemoveResponse;
import com.caltelix.xci.pdm.service.projectmanagement.PdmProjectInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ArasProjectManagementService extends AbstractArasService implements PdmProjectManagementService {

    public ArasProjectManagementService(final IPdmSession session) throws PdmException {
        super(session);
    }

    @Override
    public PdmProjectAssignAndRemoveResponse assignAndRemoveProjects(PdmProjectAssignAndRemoveInput input) {
        // Throws at once, so the input is never read and nothing is assigned or removed.
        throw new NotImplementedException("Project Mapping not supported for Aras!");
    }

    @Override
    public Set<PdmProjectInfo> getAssignedProjectsOfSessionUser() throws PdmException {
        // No lookup is made; callers get the exception rather than an empty set.
        throw new NotImplementedException("Project Mapping not supported for Aras!");
    }

    @Override
    public Map<IPdmModelObject, Set<PdmProjectInfo>> getAssignedProjectNamesOfRevisions(List<IPdmModelObject> pmos) {
        throw new NotImplementedException("Project Mapping not supported for Aras!");
    }

}
