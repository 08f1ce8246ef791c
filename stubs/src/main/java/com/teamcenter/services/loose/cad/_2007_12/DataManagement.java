// Stand-in for the Teamcenter client library type DataManagement, not the real library.
package com.teamcenter.services.loose.cad._2007_12;

import com.teamcenter.soa.client.model.ModelObject;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.cad._2007_12.DataManagement, not the real
 * library: parts (revisions with their datasets and named references) to create or update in the in-memory Teamcenter.
 */
public class DataManagement {
	public static class ItemRevInfo {
		public ModelObject itemRevision;
	}

	public static class NamedReferenceObjectInfo2 {
		public String clientId;
		public String namedReferenceName;
		public ModelObject object;
	}

	public static class DatasetInfo2 {
		public String clientId;
		public ModelObject dataset;
		public String itemRevRelationName;
		public NamedReferenceObjectInfo2[] namedReferenceObjectInfos;
	}

	public static class PartInfo2 {
		public String clientId;
		public ItemRevInfo itemRevInput = new ItemRevInfo();
		public DatasetInfo2[] datasetInput;
	}

	public static class CreateOrUpdatePartsPref {
		public boolean overwriteForLastModDate;
	}
}
