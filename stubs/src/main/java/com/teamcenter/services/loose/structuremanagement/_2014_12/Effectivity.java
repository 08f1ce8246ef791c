// Stand-in for the Teamcenter client library type Effectivity, not the real library.
package com.teamcenter.services.loose.structuremanagement._2014_12;

import com.teamcenter.soa.client.model.ModelObject;

import java.util.Calendar;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.structuremanagement._2014_12.Effectivity, not the real
 * library: date effectivities to create on occurrences of the in-memory Teamcenter.
 */
public class Effectivity {
	public static class EffectivityInfoInput {
		/** Pairs of from and to dates; an open-ended last range has only a from date. */
		public Calendar[] dateRange;
		/** 1 open ended, 0 closed. */
		public int openEndedStatus;
		public boolean isProtected;
	}

	public static class CreateOccEffectivityInput {
		public ModelObject[] bomLines;
		public boolean isShared;
		public EffectivityInfoInput effectivityInfoInput = new EffectivityInfoInput();
	}
}
