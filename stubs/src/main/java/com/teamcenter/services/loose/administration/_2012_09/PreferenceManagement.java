// Stand-in for the Teamcenter client library type PreferenceManagement, not the real library.
package com.teamcenter.services.loose.administration._2012_09;

import com.teamcenter.soa.client.model.ServiceData;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.administration._2012_09.PreferenceManagement, not the real
 * library: data of the preference service of the in-memory Teamcenter.
 */
public class PreferenceManagement {
	public static class PreferenceValue {
		public String valueOrigination;
		public String[] values;
	}

	public static class CompletePreference {
		public String name;
		public PreferenceValue values;
	}

	public static class GetPreferencesResponse {
		public CompletePreference[] response;
		public ServiceData data;
	}

	public static class SetPreferences2In {
		public String preferenceName;
		public String[] values;
	}
}
