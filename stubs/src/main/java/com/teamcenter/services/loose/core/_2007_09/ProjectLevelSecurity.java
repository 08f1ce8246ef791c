// Stand-in for the Teamcenter client library type ProjectLevelSecurity, not the real library.
package com.teamcenter.services.loose.core._2007_09;

import com.teamcenter.soa.client.model.ModelObject;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2007_09.ProjectLevelSecurity, not the real
 * library: objects to assign to or remove from projects of the in-memory Teamcenter.
 */
public class ProjectLevelSecurity {
	public static class AssignedOrRemovedObjects {
		public ModelObject[] projects;
		public ModelObject[] objectToAssign;
		public ModelObject[] objectToRemove;
	}
}
