// Stand-in for the Teamcenter client library type DataManagement, not the real library.
package com.teamcenter.services.loose.core._2013_05;

import com.teamcenter.soa.client.model.ServiceData;

import java.util.Map;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2013_05.DataManagement, not the real
 * library: data of the value validation of the in-memory Teamcenter.
 */
public class DataManagement {
	public static class ValidateInput {
		public String clientId;
		public int operationType;
		public String businessObjectName;
		public Map<String, String[]> propValuesMap;
	}

	public static class ValidationStatus {
		public String propName;
		/** 0 valid, 1 invalid, 2 duplicate, 3 not checked. */
		public int valueStatus;
	}

	public static class ValidationResults {
		public String clientId;
		public ValidationStatus[] validationStatus;
	}

	public static class ValidateValuesResponse {
		/** Keyed by the client id of the input. */
		public Map<String, ValidationResults> validationResults;
		public ServiceData serviceData;
	}
}
