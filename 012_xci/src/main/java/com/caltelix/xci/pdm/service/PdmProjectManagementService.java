/*
 * Declares project assignment operations: reading the projects assigned to given revisions or to
 * the session user, and assigning and removing objects for one project in a single call.
 */
package com.caltelix.xci.pdm.service;

import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.service.projectmanagement.PdmProjectAssignAndRemoveInput;
import com.caltelix.xci.pdm.service.projectmanagement.PdmProjectAssignAndRemoveResponse;
import com.caltelix.xci.pdm.service.projectmanagement.PdmProjectInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface PdmProjectManagementService {
  /**
   * Results are keyed by the revision objects, so callers look up each set with the same objects
   * they passed in.
   */
  Map<IPdmModelObject, Set<PdmProjectInfo>> getAssignedProjectNamesOfRevisions(List<IPdmModelObject> revisions) throws PdmException;

  /**
   * Success or failure also comes back as the response's status and messages.
   */
  PdmProjectAssignAndRemoveResponse assignAndRemoveProjects(PdmProjectAssignAndRemoveInput input) throws PdmException;

  Set<PdmProjectInfo> getAssignedProjectsOfSessionUser() throws PdmException;
}
