// Stand-in for the Teamcenter client library type SavedQuery, not the real library.
package com.teamcenter.services.loose.query._2008_06;

import com.teamcenter.soa.client.model.ModelObject;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.query._2008_06.SavedQuery, not the real
 * library: input of a saved query run on the in-memory Teamcenter.
 */
public class SavedQuery {
	public static class QueryInput {
		public ModelObject query;
		public String[] entries;
		public String[] values;
		public int maxNumToReturn;
	}
}
