// Stand-in for the Teamcenter client library type DataManagement, not the real library.
package com.teamcenter.services.loose.core._2007_09;

import com.teamcenter.soa.client.model.ModelObject;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2007_09.DataManagement, not the real
 * library: data of the data management service of the in-memory Teamcenter.
 */
public class DataManagement {
	public static class NamedReferenceInfo {
		public String clientId;
		public String type;
		public ModelObject targetObject;
		public boolean deleteTarget;
	}

	public static class RemoveNamedReferenceFromDatasetInfo {
		public String clientId;
		public ModelObject dataset;
		public NamedReferenceInfo[] nrInfo;
	}
}
