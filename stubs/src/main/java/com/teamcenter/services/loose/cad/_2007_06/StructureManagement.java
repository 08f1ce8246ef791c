// Stand-in for the Teamcenter client library type StructureManagement, not the real library.
package com.teamcenter.services.loose.cad._2007_06;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.cad._2007_06.StructureManagement, not the real
 * library: classic variant options and configured revisions of the in-memory Teamcenter.
 */
public class StructureManagement {
	public static class ClassicOptionInfo {
		public String optionName;
		public String optionDesc;
		public String[] values;
		public String[] existingValues;
	}

	public static class CreateUpdateClassicOptionsInput {
		public String clientId;
		public ModelObject bomLine;
		public String operation;
		public ClassicOptionInfo[] options;
	}

	public static class GetConfiguredItemRevisionInfo {
		public ModelObject object;
		public ModelObject revRule;
	}

	public static class GetConfiguredItemRevisionOutput {
		public GetConfiguredItemRevisionInfo inputInfo;
		public ModelObject configuredItemRev;
	}

	public static class GetConfiguredItemRevisionResponse {
		public GetConfiguredItemRevisionOutput[] output;
		public ServiceData serviceData;
	}
}
