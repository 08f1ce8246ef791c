// Stand-in for the Teamcenter client library type Session, not the real library.
package com.teamcenter.services.loose.core._2006_03;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2006_03.Session, not the real library: data of the session
 * service of the in-memory Teamcenter.
 */
public class Session {
	public static class GetGroupMembershipResponse {
		public ModelObject[] groupMembers;
		public ServiceData serviceData;
	}

	public static class LoginResponse {
		public ServiceData serviceData;
	}
}
