// Stand-in for the Teamcenter client library type StructureManagement, not the real library.
package com.teamcenter.services.loose.cad._2007_09;

import com.teamcenter.soa.client.model.ModelObject;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.cad._2007_09.StructureManagement, not the real
 * library: variant conditions of BOM lines of the in-memory Teamcenter.
 */
public class StructureManagement {
	/** One term of a variant condition: [join] option op value, or a bracket. */
	public static class VariantCondInfo {
		public String itemId;
		public String optionName;
		public String value;
		/** "EQ" or "NE". */
		public String compOperator;
		/** "AND", "OR", "OPEN_BRACKET", "CLOSE_BRACKET" or empty. */
		public String joinOperator;
	}

	public static class CreateOrUpdateVariantCondInput {
		public String clientId;
		public ModelObject bomLine;
		public String operation;
		public VariantCondInfo[] variantCondInfo;
	}
}
