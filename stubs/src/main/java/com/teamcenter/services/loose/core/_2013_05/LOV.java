// Stand-in for the Teamcenter client library type LOV, not the real library.
package com.teamcenter.services.loose.core._2013_05;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.Map;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2013_05.LOV, not the real
 * library: lists of values of the in-memory Teamcenter.
 */
public class LOV {
	public static class LovFilterData {
		public int order;
		public int numberToReturn;
		public int maxResults;
	}

	public static class LOVInput {
		public String boName;
		public String operationName;
	}

	public static class InitialLovData {
		public ModelObject lov;
		public LovFilterData filterData;
		public LOVInput lovInput;
	}

	public static class LOVValueRow {
		public Map<String, Object> propInternalValues;
	}

	public static class LOVSearchResults {
		public LOVValueRow[] lovValues;
		public ServiceData serviceData;
	}
}
