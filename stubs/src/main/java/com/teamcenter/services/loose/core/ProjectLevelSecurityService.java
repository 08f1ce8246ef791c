// Stand-in for the Teamcenter client library type ProjectLevelSecurityService, not the real library.
package com.teamcenter.services.loose.core;

import com.teamcenter.services.loose.core._2007_09.ProjectLevelSecurity.AssignedOrRemovedObjects;
import com.teamcenter.services.loose.core._2009_10.ProjectLevelSecurity.ProjectInfo;
import com.teamcenter.services.loose.core._2009_10.ProjectLevelSecurity.UserProjectsInfo;
import com.teamcenter.services.loose.core._2009_10.ProjectLevelSecurity.UserProjectsInfoInput;
import com.teamcenter.services.loose.core._2009_10.ProjectLevelSecurity.UserProjectsInfoResponse;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.ArrayList;
import java.util.List;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core.ProjectLevelSecurityService, not the real
 * library: assigns objects of the in-memory Teamcenter to projects (project_list) and lists the projects a user works in.
 */
public class ProjectLevelSecurityService {
	private final Connection connection;

	private ProjectLevelSecurityService(Connection connection) {
		this.connection = connection;
	}

	public static ProjectLevelSecurityService getService(Connection connection) {
		return new ProjectLevelSecurityService(connection);
	}

	public ServiceData assignOrRemoveObjects(AssignedOrRemovedObjects[] inputs) {
		return connection.call("Core-2007-09-ProjectLevelSecurity", "assignOrRemoveObjects", () -> {
			ServiceData sd = new ServiceData();
			for (AssignedOrRemovedObjects in : inputs) {
				for (ModelObject project : in.projects) {
					for (ModelObject mo : in.objectToAssign == null ? new ModelObject[0] : in.objectToAssign) {
						List<ModelObject> projects = projects(mo);
						if (!projects.contains(project)) {
							projects.add(project);
						}
						mo.setValue("project_list", projects);
						sd.addUpdated(mo);
					}
					for (ModelObject mo : in.objectToRemove == null ? new ModelObject[0] : in.objectToRemove) {
						List<ModelObject> projects = projects(mo);
						projects.remove(project);
						mo.setValue("project_list", projects);
						sd.addUpdated(mo);
					}
				}
			}
			return sd;
		});
	}

	/** Every project of the server counts as one the user works in. */
	public UserProjectsInfoResponse getUserProjects(UserProjectsInfoInput[] inputs) {
		return connection.call("Core-2009-10-ProjectLevelSecurity", "getUserProjects", () -> {
			UserProjectsInfoResponse r = new UserProjectsInfoResponse();
			r.serviceData = new ServiceData();
			r.userProjectInfos = new UserProjectsInfo[inputs.length];
			for (int i = 0; i < inputs.length; i++) {
				List<ProjectInfo> infos = new ArrayList<>();
				// Unlike Teamcenter, which lists only the projects the given user belongs to, this
				// stub reads nothing from inputs[i] but its user, so every input gets the same
				// list of all TC_Project objects.
				for (ModelObject project : TcServer.get().all("TC_Project")) {
					ProjectInfo info = new ProjectInfo();
					info.project = project;
					infos.add(info);
				}
				r.userProjectInfos[i] = new UserProjectsInfo();
				r.userProjectInfos[i].user = inputs[i].user;
				r.userProjectInfos[i].projectsInfo = infos.toArray(new ProjectInfo[0]);
			}
			return r;
		});
	}

	@SuppressWarnings("unchecked")
	private static List<ModelObject> projects(ModelObject mo) {
		Object p = mo.getStored("project_list");
		return p instanceof List ? new ArrayList<>((List<ModelObject>) p) : new ArrayList<>();
	}
}
