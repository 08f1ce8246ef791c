// Stand-in for the Teamcenter client library type Session, not the real library.
package com.teamcenter.services.loose.core._2007_12;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2007_12.Session, not the real library: data of the session
 * service of the in-memory Teamcenter.
 */
public class Session {
	public static class StateNameValue {
		public String name;
		public String value;
	}
}
