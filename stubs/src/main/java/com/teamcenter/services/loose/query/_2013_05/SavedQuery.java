// Stand-in for the Teamcenter client library type SavedQuery, not the real library.
package com.teamcenter.services.loose.query._2013_05;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.query._2013_05.SavedQuery, not the real
 * library: a saved query to create on the in-memory Teamcenter.
 */
public class SavedQuery {
	public static class SavedQueryProperties {
		public String clientId;
		public String queryName;
		public String queryDesc;
		public String queryClass;
		public String queryClauses;
	}
}
