// Stand-in for the Teamcenter client library type Finder, not the real library.
package com.teamcenter.services.loose.query._2007_06;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.query._2007_06.Finder, not the real
 * library: data of the finder service of the in-memory Teamcenter.
 */
public class Finder {
	public static class WSOFindCriteria {
		public String objectType;
		public String objectName;
		public ModelObject owner;
		public String scope;
	}

	public static class WSOFindSet {
		public WSOFindCriteria[] criterias;
	}

	public static class FindWSOutput {
		public ModelObject[] foundObjects;
	}

	public static class FindWorkspaceObjectsResponse {
		public FindWSOutput[] outputList;
		public ServiceData serviceData;
	}
}
