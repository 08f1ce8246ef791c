// Stand-in for the Teamcenter client library type Effectivity, not the real library.
package com.teamcenter.services.loose.structuremanagement._2015_10;

import com.teamcenter.soa.client.model.ModelObject;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.structuremanagement._2015_10.Effectivity, not the real
 * library: effectivities to remove from occurrences of the in-memory Teamcenter.
 */
public class Effectivity {
	public static class RemoveOccEffectivitiesInput {
		public ModelObject bomLine;
		public ModelObject[] effectivityComponents;
	}
}
