// Stand-in for the Teamcenter client library type SavedQuery, not the real library.
package com.teamcenter.services.loose.query._2007_09;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.query._2007_09.SavedQuery, not the real
 * library: results of saved queries run on the in-memory Teamcenter.
 */
public class SavedQuery {
	public static class QueryResults {
		public ModelObject query;
		public String[] objectUIDS;
	}

	public static class SavedQueriesResponse {
		public QueryResults[] arrayOfResults;
		public ServiceData serviceData;
	}
}
