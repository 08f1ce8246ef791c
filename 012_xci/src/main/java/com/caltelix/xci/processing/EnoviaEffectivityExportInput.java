/*
 * Holds the request data for input.xml as parallel arrays: index i across the five reference
 * arrays forms one Reference element, and across the four instance arrays one Instance element.
 */
package com.caltelix.xci.processing;

public class EnoviaEffectivityExportInput {
	
	public String[] referenceKey = new String[]{};

	public String[] referenceId = new String[]{};

	public String[] referenceVersion = new String[]{};

	public String[] referenceMinorrevision = new String[]{};

	public String[] referenceType = new String[]{};
	
	public String[] instanceKey = new String[]{};

	public String[] instanceId = new String[]{};

	public String[] instanceOwned = new String[]{};

	public String[] instanceInstancing = new String[]{};

}
