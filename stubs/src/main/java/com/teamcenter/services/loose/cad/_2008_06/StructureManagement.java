// Stand-in for the Teamcenter client library type StructureManagement, not the real library.
package com.teamcenter.services.loose.cad._2008_06;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.cad._2008_06.StructureManagement, not the real
 * library: variant rules and saved BOM windows of the in-memory Teamcenter.
 */
public class StructureManagement {
	public static class OptionsInfo {
		public ModelObject assocRev;
		public String optionName;
		public String optionValue;
	}

	public static class CreateVariantRulesInfo {
		public String clientId;
		public ModelObject rev;
		public ModelObject parent;
		public String relation;
		public String vruleName;
		public String vruleDescription;
		public OptionsInfo[] options;
	}

	public static class CreateVariantRulesOutput {
		public String clientId;
		public ModelObject vrule;
	}

	public static class CreateVariantRulesResponse {
		public CreateVariantRulesOutput[] output;
		public ServiceData serviceData;
	}

	public static class SaveBOMWindowsResponse {
		public ServiceData serviceData;
	}
}
