// Stand-in for the Teamcenter client library type SavedQuery, not the real library.
package com.teamcenter.services.loose.query._2006_03;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.query._2006_03.SavedQuery, not the real
 * library: data of the saved query service of the in-memory Teamcenter.
 */
public class SavedQuery {
	public static class SavedQueryObject {
		public ModelObject query;
		public String name;
	}

	public static class GetSavedQueriesResponse {
		public SavedQueryObject[] queries;
		public ServiceData serviceData;
	}

	/** One entry of a saved query and its default value. */
	public static class SavedQueryFieldObject {
		public String entryName;
		public String attributeName;
		public String value;
	}

	public static class SavedQueryFieldListObject {
		public SavedQueryFieldObject[] fields;
	}

	public static class DescribeSavedQueriesResponse {
		public SavedQueryFieldListObject[] fieldLists;
		public ServiceData serviceData;
	}
}
