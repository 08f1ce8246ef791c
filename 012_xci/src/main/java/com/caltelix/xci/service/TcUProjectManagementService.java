/*
 * Bridges the generic project management calls to Teamcenter project level security. One method
 * assigns and removes objects for a single project and turns partial server errors into an ERROR
 * response rather than an exception. The other two read project assignments, for the session user
 * or for a list of revisions, and pair each project proxy with its project_name in a
 * PdmProjectInfo. Proxies are resolved to server model objects through the session cache, and
 * properties are loaded in bulk with TcUPropertyUtil before being read one object at a time. Every
 * method wraps any failure into a PdmException and brackets its work with task logging.
 */
package com.caltelix.xci.service;

import com.teamcenter.services.loose.core.ProjectLevelSecurityService;
import com.teamcenter.services.loose.core._2007_09.ProjectLevelSecurity;
import com.teamcenter.soa.client.model.ErrorValue;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.service.PdmProjectManagementService;
import com.caltelix.xci.pdm.service.projectmanagement.PdmProjectAssignAndRemoveInput;
import com.caltelix.xci.pdm.service.projectmanagement.PdmProjectAssignAndRemoveResponse;
import com.caltelix.xci.pdm.service.projectmanagement.PdmProjectInfo;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TcUProjectManagementService extends AbstractTcUService implements PdmProjectManagementService {
	private static final Logger LOG = LogManager.getLogger(TcUProjectManagementService.class);

	public TcUProjectManagementService(final IPdmSession pSession) throws PdmException {
		super(pSession);
	}

	@Override
	public PdmProjectAssignAndRemoveResponse assignAndRemoveProjects(final PdmProjectAssignAndRemoveInput pInput) throws PdmException {
		final String methodName = "TcUProjectManagementService.assignAndRemoveProjects";
		Tasklogger.startFunction(methodName);
		try {
			// The input project and objects are cast to ModelObjectProxy without a check; another
			// type raises a ClassCastException that the catch below wraps into a PdmException.
			final ModelObject projectMO = session.getCache().getModelObject((ModelObjectProxy) pInput.project);
			// objectsToAssign and objectsToRemove must be non-null lists; an empty list sends an
			// empty array for that side.
			final ModelObject[] dataToAssignMOs = pInput.objectsToAssign.stream().map(mop -> session.getCache().getModelObject((ModelObjectProxy) mop)).toArray(s -> new ModelObject[s]);
			final ModelObject[] dataToRemoveMOs = pInput.objectsToRemove.stream().map(mop -> session.getCache().getModelObject((ModelObjectProxy) mop)).toArray(s -> new ModelObject[s]);

			final ProjectLevelSecurity.AssignedOrRemovedObjects input = new ProjectLevelSecurity.AssignedOrRemovedObjects();
			// One request carries exactly one project, so the objects are assigned to or removed
			// from that project only.
			input.projects = new ModelObject[]{projectMO};
			input.objectToAssign = dataToAssignMOs;
			input.objectToRemove = dataToRemoveMOs;

			ProjectLevelSecurityService service = ProjectLevelSecurityService.getService(session.getConnection());
			final ServiceData response = service.assignOrRemoveObjects(new ProjectLevelSecurity.AssignedOrRemovedObjects[]{input});
			ServiceDataHelper.outputErrors(LOG, response);
			// Partial errors are reported in the response instead of thrown: for example, two
			// partial errors with one error value each give Status.ERROR with two "code: message"
			// strings.
			if (response.sizeOfPartialErrors() > 0) {
				final List<String> errors = new ArrayList<>();
				for (int i = 0; i < response.sizeOfPartialErrors(); ++i) {
					for (ErrorValue ev : response.getPartialError(i).getErrorValues()) {
						errors.add(ev.getCode() + ": " + ev.getMessage());
					}
				}
				return new PdmProjectAssignAndRemoveResponse(PdmProjectAssignAndRemoveResponse.Status.ERROR, errors);
			} else {
				return new PdmProjectAssignAndRemoveResponse(PdmProjectAssignAndRemoveResponse.Status.OK);
			}
		} catch (final Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endTcFunction(methodName);
		}
	}

	@Override
	public Set<PdmProjectInfo> getAssignedProjectsOfSessionUser() throws PdmException {
		final String methodName = "TcUProjectManagementService.getAssignedProjectsOfCurrentUser";
		Tasklogger.startFunction(methodName);
		try {
			com.teamcenter.services.loose.core._2009_10.ProjectLevelSecurity.UserProjectsInfoInput input = new com.teamcenter.services.loose.core._2009_10.ProjectLevelSecurity.UserProjectsInfoInput();
			// The session user is resolved through the cache so the server receives its model
			// object.
			input.user = session.getCache().getModelObject(session.getUser());
			final com.teamcenter.services.loose.core._2009_10.ProjectLevelSecurity.UserProjectsInfoResponse response = ProjectLevelSecurityService.getService(session.getConnection()).getUserProjects(new com.teamcenter.services.loose.core._2009_10.ProjectLevelSecurity.UserProjectsInfoInput[]{input});
			ServiceDataHelper.outputErrors(LOG, response.serviceData);

			final List<ModelObjectProxy> mops = new ArrayList<>();
			// Only the first user entry is read, as the request holds only the session user; with
			// no entry, the warning is logged and an empty set is returned.
			if (response.userProjectInfos != null && response.userProjectInfos.length > 0 && response.userProjectInfos[0].projectsInfo != null) {
				for (com.teamcenter.services.loose.core._2009_10.ProjectLevelSecurity.ProjectInfo info : response.userProjectInfos[0].projectsInfo) {
					mops.add(new ModelObjectProxy(session, info.project));
				}
			} else
				LOG.warn("no project info received from Teamcenter for user {}", session.getUser());
			// Names are loaded for all projects in one call before each is read below.
			TcUPropertyUtil.loadProperties(session, mops, new String[]{"project_name"});

			final Set<PdmProjectInfo> set = new HashSet<>();
			for (ModelObjectProxy mop : mops) {
				final String name = TcUPropertyUtil.getPropertyDisplayableValue(session, mop, "project_name");
				set.add(new PdmProjectInfo(mop, name));
			}

			return set;
		} catch (final Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endTcFunction(methodName);
		}
	}

	@Override
	public Map<IPdmModelObject, Set<PdmProjectInfo>> getAssignedProjectNamesOfRevisions(final List<IPdmModelObject> pRevisions) throws PdmException {
		final String methodName = "TcUProjectManagementService.getAssignedProjectNamesOfRevisions";
		Tasklogger.startFunction(methodName);
		try {
			// The revisions are cast to ModelObjectProxy without a check; a wrong type fails the
			// call with a wrapped exception.
			final List<ModelObjectProxy> revisions = pRevisions.stream().map(irev -> (ModelObjectProxy) irev).collect(Collectors.toList());
			// project_list is loaded for all revisions in one call before being read one revision
			// at a time.
			TcUPropertyUtil.loadProperties(session, revisions, new String[]{"project_list"});
			// projects holds each distinct project once, in first-seen order, so names are loaded
			// and built once per project even if shared by many revisions.
			final List<ModelObjectProxy> projects = new ArrayList<>();
			final Map<ModelObjectProxy, List<ModelObjectProxy>> projectBaseMap = new HashMap<>();
			for (ModelObjectProxy revision : revisions) {
				final ModelObjectProxy[] assignedProjects = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, revision, "project_list");
				// Only revisions with at least one assigned project get an entry in
				// projectBaseMap.
				if (assignedProjects != null && assignedProjects.length > 0) {
					projectBaseMap.put(revision, new ArrayList<>());
					for (ModelObjectProxy ap : assignedProjects) {
						projectBaseMap.get(revision).add(ap);
						if (!projects.contains(ap))
							projects.add(ap);
					}
				}
			}
			final Map<ModelObjectProxy, PdmProjectInfo> projectMap = new HashMap<>();
			// One bulk load fetches project_name for every distinct project gathered above.
			TcUPropertyUtil.loadProperties(session, projects, new String[]{"project_name"});
			for (ModelObjectProxy project : projects) {
				final String name = TcUPropertyUtil.getPropertyDisplayableValue(session, project, "project_name");
				projectMap.put(project, new PdmProjectInfo(project, name));
			}

			final Map<IPdmModelObject, Set<PdmProjectInfo>> map = new HashMap<>();
			for (ModelObjectProxy revision : revisions) {
				// Revisions without any assigned project are left out of the result map instead of
				// being mapped to an empty set.
				if (projectBaseMap.containsKey(revision)) {
					final List<ModelObjectProxy> assignedProjects = projectBaseMap.get(revision);

					final Set<PdmProjectInfo> set = new HashSet<>();
					for (ModelObjectProxy ap : assignedProjects) {
						if (projectMap.containsKey(ap))
							set.add(projectMap.get(ap));
						else
							LOG.warn("{} is assigned to {} but project info could not be retrieved, ignoring", revision, ap);
					}
					map.put(revision, set);
				}
			}
			return map;
		} catch (final Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endTcFunction(methodName);
		}
	}
}
