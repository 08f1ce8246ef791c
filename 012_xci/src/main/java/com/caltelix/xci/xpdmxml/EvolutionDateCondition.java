/*
 * Plain holder pairing a model name with intervals of start and end dates.
 */
package com.caltelix.xci.xpdmxml;

public class EvolutionDateCondition {
	public String modelName;
	public EvolutionDateConditionInterval[] intervalElements;

	/**
	 * Inner non-static class, so each interval needs an enclosing condition instance to be
	 * created.
	 */
	public class EvolutionDateConditionInterval {
		public String startDate;
		public String endDate;
	}
}
