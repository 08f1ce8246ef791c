// Stand-in for the Teamcenter client library type Workflow, not the real library.
package com.teamcenter.services.loose.workflow._2007_06;

import com.teamcenter.soa.client.model.ModelObject;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.workflow._2007_06.Workflow, not the real
 * library: release status changes on objects of the in-memory Teamcenter.
 */
public class Workflow {
	public static class ReleaseStatusOption {
		/** "Append", "Replace" or "Delete". */
		public String operation;
		public String existingreleaseStatusTypeName;
		public String newReleaseStatusTypeName;
	}

	public static class ReleaseStatusInput {
		public ModelObject[] objects;
		public ReleaseStatusOption[] operations;
	}
}
