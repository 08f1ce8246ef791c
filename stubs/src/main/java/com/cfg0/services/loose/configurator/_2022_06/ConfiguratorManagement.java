// Stand-in for the Teamcenter product configurator client library type ConfiguratorManagement, not the real library.
package com.cfg0.services.loose.configurator._2022_06;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

/**
 * Stand-in for the Teamcenter product configurator client library type
 * com.cfg0.services.loose.configurator._2022_06.ConfiguratorManagement, not the real
 * library: variant expressions and their validation results of the in-memory Teamcenter.
 */
public class ConfiguratorManagement {
	public static class ExpressionInfo {
		public String variantFormula;
	}

	public static class Expression {
		public ExpressionInfo expressionInfo;
	}

	public static class KeyValuePair {
		public String key;
		public String value;
	}

	public static class OptionList {
		public ModelObject[] objects;
	}

	public static class Violation {
		public String message;
	}

	public static class ViolationList {
		public Violation[] violations;
	}

	public static class ExpressionStatus {
		public boolean isValid;
		/** 0 not computed, 1 cannot expand to complete, 2 expands to complete. */
		public int isComplete;
		public OptionList[] missingSelections;
		public ViolationList[] violations;
	}

	public static class ValidateAndExpandExprsResponse {
		public ExpressionStatus[] status;
		public ServiceData serviceData;
	}
}
