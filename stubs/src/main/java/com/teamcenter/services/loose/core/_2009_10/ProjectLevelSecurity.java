// Stand-in for the Teamcenter client library type ProjectLevelSecurity, not the real library.
package com.teamcenter.services.loose.core._2009_10;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2009_10.ProjectLevelSecurity, not the real
 * library: the projects of users of the in-memory Teamcenter.
 */
public class ProjectLevelSecurity {
	public static class UserProjectsInfoInput {
		public ModelObject user;
	}

	public static class ProjectInfo {
		public ModelObject project;
	}

	public static class UserProjectsInfo {
		public ModelObject user;
		public ProjectInfo[] projectsInfo;
	}

	public static class UserProjectsInfoResponse {
		public UserProjectsInfo[] userProjectInfos;
		public ServiceData serviceData;
	}
}
