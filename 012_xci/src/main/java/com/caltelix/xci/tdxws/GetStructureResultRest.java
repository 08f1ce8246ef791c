/*
 * Extends GetStructureResult with a mutable set of engineering item ids, empty at construction,
 * where duplicates collapse.
 */
package com.caltelix.xci.tdxws;

import com.caltelix.xci.connector.GetStructureResult;

import java.util.HashSet;
import java.util.Set;

public class GetStructureResultRest extends GetStructureResult {
	public final Set<String> engineeringItemIds = new HashSet<>();

	public GetStructureResultRest(String rootHierarchyId) {
		super(rootHierarchyId);
	}

}
