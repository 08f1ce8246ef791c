// Stand-in for the Teamcenter client library type Session, not the real library.
package com.teamcenter.services.loose.core._2007_01;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.Map;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2007_01.Session, not the real library: data of the session
 * service of the in-memory Teamcenter.
 */
public class Session {
	public static class GetTCSessionInfoResponse {
		public ModelObject user;
		public ModelObject group;
		public ModelObject role;
		public ModelObject tcVolume;
		public ModelObject site;
		public String serverVersion;
		public Map<String, String> extraInfo;
		public ServiceData serviceData;
	}
}
