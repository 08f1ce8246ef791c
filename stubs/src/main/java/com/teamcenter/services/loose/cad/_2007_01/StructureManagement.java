// Stand-in for the Teamcenter client library type StructureManagement, not the real library.
package com.teamcenter.services.loose.cad._2007_01;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.Map;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.cad._2007_01.StructureManagement, not the real
 * library: data of the structure management service of the in-memory Teamcenter (BOM windows and lines, relative structures, rules).
 */
public class StructureManagement {
	public static class RevisionRuleConfigInfo {
		public String clientId;
		public ModelObject revRule;
	}

	public static class CreateBOMWindowsInfo {
		public String clientId;
		public ModelObject item;
		public ModelObject itemRev;
		public RevisionRuleConfigInfo revRuleConfigInfo;
		public ModelObject objectForConfigure;
	}

	public static class CreateBOMWindowsOutput {
		public String clientId;
		public ModelObject bomWindow;
		public ModelObject bomLine;
	}

	public static class CreateBOMWindowsResponse {
		public CreateBOMWindowsOutput[] output;
		public ServiceData serviceData;
	}

	public static class CloseBOMWindowsResponse {
		public ServiceData serviceData;
	}

	/** A BOM line with its revision. */
	public static class ExpandPSData {
		public ModelObject bomLine;
		public ModelObject itemRevOfBOMLine;
	}

	public static class ExpandPSOneLevelInfo {
		public ModelObject[] parentBomLines;
		public String excludeFilter;
	}

	public static class ExpandPSOneLevelPref {
		public boolean expItemRev;
	}

	public static class ExpandPSOneLevelOutput {
		public ExpandPSData parent;
		public ExpandPSData[] children;
	}

	public static class ExpandPSOneLevelResponse {
		public ExpandPSOneLevelOutput[] output;
		public ServiceData serviceData;
	}

	public static class ExpandPSAllLevelsInfo {
		public ModelObject[] parentBomLines;
		public String excludeFilter;
	}

	public static class ExpandPSAllLevelsPref {
		public boolean expItemRev;
	}

	public static class ExpandPSAllLevelsOutput {
		public ExpandPSData parent;
		public ExpandPSData[] children;
	}

	public static class ExpandPSAllLevelsResponse {
		public ExpandPSAllLevelsOutput[] output;
		public ServiceData serviceData;
	}

	public static class RevisionRuleInfo {
		public ModelObject revRule;
	}

	public static class GetRevisionRulesResponse {
		public RevisionRuleInfo[] output;
		public ServiceData serviceData;
	}

	public static class GetVariantRulesResponse {
		public Map<ModelObject, ModelObject[]> inputItemRevToVarRules;
		public ServiceData serviceData;
	}

	/** A property of a BOM line to set, e.g. bl_occurrence_name. */
	public static class AttributesInfo {
		public String name;
		public String value;
	}

	public static class OccNote {
		public String noteType;
		public String noteText;
	}

	public static class RelOccInfo {
		/** The 16 values of the occurrence transform. */
		public double[] occTransform;
		public boolean asRequired;
		public AttributesInfo[] attrsToSet;
		public OccNote[] occNotes;
	}

	public static class RelativeStructureChildInfo {
		public String clientId;
		public ModelObject child;
		public String cadOccId;
		public RelOccInfo occInfo;
	}

	public static class CreateOrUpdateRelativeStructureResponse {
		/** Occurrence thread of each child, keyed by the child's client id. */
		public Map<String, ModelObject> output;
		public ServiceData serviceData;
	}

	public static class DeleteRelativeStructureResponse {
		public ServiceData serviceData;
	}
}
