// Stand-in for the Teamcenter client library type DataManagement, not the real library.
package com.teamcenter.services.loose.core._2007_06;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2007_06.DataManagement, not the real
 * library: data of the data management service of the in-memory Teamcenter.
 */
public class DataManagement {
	public static class RelationAndTypesFilter2 {
		public String relationName;
		public String[] objectTypeNames;
	}

	public static class ExpandGRMRelationsPref {
		public RelationAndTypesFilter2[] info;
		public boolean expItemRev;
	}

	public static class ExpandGRMRelationsData {
		public String relationName;
		public ModelObject[] otherSideObjects;
	}

	public static class ExpandGRMRelationsOutput {
		public ModelObject inputObject;
		public ExpandGRMRelationsData[] otherSideObjData;
	}

	public static class ExpandGRMRelationsResponse {
		public ExpandGRMRelationsOutput[] output;
		public ServiceData serviceData;
	}

	public static class RelationAndTypesFilter {
		public String relationTypeName;
		public String[] otherSideObjectTypes;
	}

	public static class WhereReferencedByRelationNameInfo {
		public ModelObject object;
		public RelationAndTypesFilter[] filter;
	}

	public static class WhereReferencedByRelationNameOutputInfo {
		public ModelObject referencer;
		public String relationTypeName;
		public int level;
	}

	public static class WhereReferencedByRelationNameOutput {
		public ModelObject inputObject;
		public WhereReferencedByRelationNameOutputInfo[] info;
	}

	public static class WhereReferencedByRelationNameResponse {
		public WhereReferencedByRelationNameOutput[] output;
		public ServiceData serviceData;
	}
}
