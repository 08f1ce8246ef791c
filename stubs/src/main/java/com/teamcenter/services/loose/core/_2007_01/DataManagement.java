// Stand-in for the Teamcenter client library type DataManagement, not the real library.
package com.teamcenter.services.loose.core._2007_01;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.Map;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2007_01.DataManagement, not the real
 * library: data of the data management service of the in-memory Teamcenter.
 */
public class DataManagement {
	public static class VecStruct {
		public String[] stringVec;
	}

	public static class FormInfo {
		public String clientId;
		public ModelObject formObject;
		public ModelObject parentObject;
		public String relationName;
		public boolean saveDB;
		public String name;
		public String description;
		public String formType;
		public Map<String, String[]> attributesMap;
	}

	public static class CreateFormsOutput {
		public String clientId;
		public ModelObject form;
	}

	public static class CreateOrUpdateFormsResponse {
		public CreateFormsOutput[] outputs;
		public ServiceData serviceData;
	}

	public static class WhereReferencedInfo {
		public ModelObject referencer;
		public String relation;
		public int level;
	}

	public static class WhereReferencedOutput {
		public ModelObject inputObject;
		public WhereReferencedInfo[] info;
	}

	public static class WhereReferencedResponse {
		public WhereReferencedOutput[] output;
		public ServiceData serviceData;
	}

	public static class WhereUsedParentInfo {
		public ModelObject parentItemRev;
		public int level;
	}

	public static class WhereUsedOutput {
		public ModelObject inputObject;
		public WhereUsedParentInfo[] info;
	}

	public static class WhereUsedResponse {
		public WhereUsedOutput[] output;
		public ServiceData serviceData;
	}
}
