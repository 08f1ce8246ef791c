// Stand-in for the Teamcenter client library type DataManagement, not the real library.
package com.teamcenter.services.loose.core._2006_03;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.Map;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2006_03.DataManagement, not the real
 * library: data of the data management service of the in-memory Teamcenter.
 */
public class DataManagement {
	public static class Relationship {
		public String clientId;
		public String relationType;
		public ModelObject primaryObject;
		public ModelObject secondaryObject;
	}

	public static class CreateRelationsOutput {
		public String clientId;
		public ModelObject relation;
	}

	public static class CreateRelationsResponse {
		public CreateRelationsOutput[] output;
		public ServiceData serviceData;
	}

	public static class CreateDatasetsOutput {
		public String clientId;
		public ModelObject dataset;
	}

	public static class CreateDatasetsResponse {
		public CreateDatasetsOutput[] output;
		public ServiceData serviceData;
	}

	public static class ObjectOwner {
		public ModelObject object;
		public ModelObject owner;
		public ModelObject group;
	}

	public static class GenerateRevisionIdsProperties {
		public ModelObject item;
		public String itemType;
	}

	public static class RevisionIds {
		public String newRevId;
	}

	public static class GenerateRevisionIdsResponse {
		public Map<ModelObject, RevisionIds> outputRevisionIds;
		public ServiceData serviceData;
	}
}
