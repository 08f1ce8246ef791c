// Stand-in for the Teamcenter client library type StructureManagement, not the real library.
package com.teamcenter.services.loose.core._2008_06;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2008_06.StructureManagement, not the real
 * library: in-structure associations between BOM lines of the in-memory Teamcenter.
 */
public class StructureManagement {
	public static class InStructureAssociationInfo {
		public String associationType;
		public ModelObject primaryBOMLine;
		public ModelObject[] secondaries;
		public ModelObject contextBOMLine;
	}

	public static class CreateInStructureAssociationResponse {
		public ServiceData serviceData;
	}

	public static class GetSecondariesOfInStructureAssociationInfo {
		public String associationType;
		public ModelObject primaryBOMLine;
		public ModelObject contextBOMLine;
	}

	public static class SecondariesOfInStructureAssociation {
		public String associationType;
		public ModelObject primaryBOMLine;
		public ModelObject[] secondaries;
	}

	public static class GetSecondariesOfInStructureAssociationResponse {
		public SecondariesOfInStructureAssociation[] secondariesInfo;
		public ServiceData serviceData;
	}

	public static class RemoveInStructureAssociationsInfo {
		public String associationType;
		public ModelObject primaryBOMLine;
		public ModelObject[] secondaries;
		public ModelObject contextBOMLine;
	}

	public static class RemoveInStructureAssociationsResponse {
		public ServiceData serviceData;
	}
}
