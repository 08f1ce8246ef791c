// Stand-in for the Teamcenter client library type StructureManagement, not the real library.
package com.teamcenter.services.loose.cad._2007_12;

import com.teamcenter.services.loose.cad._2007_01.StructureManagement.RelativeStructureChildInfo;
import com.teamcenter.services.loose.cad._2007_06.StructureManagement.ClassicOptionInfo;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.Calendar;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.cad._2007_12.StructureManagement, not the real
 * library: relative structures and classic options of the in-memory Teamcenter.
 */
public class StructureManagement {
	public static class CreateOrUpdateRelativeStructureInfo2 {
		public ModelObject parent;
		public boolean precise;
		public Calendar lastModifiedOfBVR;
		public RelativeStructureChildInfo[] childInfo;
	}

	public static class CreateOrUpdateRelativeStructurePref2 {
		/** BOM line property that identifies the occurrence of a child (matched on update). */
		public String cadOccIdAttrName;
		public boolean overwriteForLastModDate;
	}

	public static class DeleteRelativeStructureInfo2 {
		public ModelObject parent;
		/** Uids of the occurrence threads to remove. */
		public String[] childInfo;
		public Calendar lastModifiedOfBVR;
	}

	public static class DeleteRelativeStructurePref2 {
		public boolean overwriteForLastModDate;
	}

	public static class ItemRevisionOptionData {
		public ModelObject itemRevision;
		public ClassicOptionInfo[] optionData;
	}

	public static class ClassicOptionsResponse {
		public ItemRevisionOptionData[] itemRevisionOptionData;
		public ServiceData serviceData;
	}
}
