// Stand-in for the Teamcenter client library type DispatcherManagement, not the real library.
package com.teamcenter.services.loose.core._2008_06;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2008_06.DispatcherManagement, not the real
 * library: dispatcher requests of the in-memory Teamcenter.
 */
public class DispatcherManagement {
	public static class CreateDispatcherRequestArgs {
		public String providerName;
		public String serviceName;
		public String type;
		public int priority;
		public String startTime;
		public String endTime;
		public int interval;
		public ModelObject[] primaryObjects;
		public ModelObject[] secondaryObjects;
	}

	public static class CreateDispatcherRequestResponse {
		public ServiceData svcData;
	}
}
