/*
 * Drops every expand output whose parent revision is null and strips those outputs' instance ids
 * from the child lists of the outputs that remain. The remaining ExpandOutput objects are changed
 * in place, so holders of the input array also see the shortened child lists. Only the
 * null-revision outputs themselves are dropped; outputs below them stay.
 */
package com.caltelix.xci.xtgw.txconversion;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.pdm.ExpandOutput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Remove any unconfigured multi-revisions from structure expand output.
 */
public class ExpandUnconfiguredItemRevFilter {

	private static final Logger LOG = LogManager.getLogger(ExpandUnconfiguredItemRevFilter.class);

	/**
	 * Removes any unconfigured multi-revisions from structure expand output.
	 * 
	 * @param expandOutputs Original structure expand output.
	 * @return Sanitized structure expand output.
	 */
	public ExpandOutput[] filter(ExpandOutput[] expandOutputs) {
		List<ExpandOutput> filteredOutput = new ArrayList<>();
		Collections.addAll(filteredOutput, expandOutputs);

		Set<ExpandOutput> unconfiguredExpandOutputs = new HashSet<>();
		Map<String, ExpandOutput> parentInstanceId2ExpandOutput = new HashMap<>();

		for (ExpandOutput expandOutput : expandOutputs) {
			parentInstanceId2ExpandOutput.put(expandOutput.parentInstanceId, expandOutput);

			if (expandOutput.parentRevision == null) {
				unconfiguredExpandOutputs.add(expandOutput);
			}
		}

		// When nothing is unconfigured, the original array itself is returned, not a copy.
		if (unconfiguredExpandOutputs.isEmpty()) {
			LOG.debug("no unconfigured ItemRevisions filtered from structure expand");
			return expandOutputs;
		}

		filteredOutput.removeAll(unconfiguredExpandOutputs);

		// These ids of the dropped outputs are what gets removed from the remaining child lists.
		Set<String> parentInstanceIds = unconfiguredExpandOutputs.stream().map(expandOutput -> expandOutput.parentInstanceId).collect(Collectors.toSet());

		for (ExpandOutput filteredExpandOutput : filteredOutput) {
			if (filteredExpandOutput.childInstanceIds == null || filteredExpandOutput.childInstanceIds.length == 0) {
				continue;
			}

			List<String> async = new ArrayList<>();
			Collections.addAll(async, filteredExpandOutput.childInstanceIds);
			// removeAll drops every occurrence of a matching id. Example: children [a, b, c] with
			// b unconfigured leave [a, c]; the size 2 differs from 3, so the child array is
			// replaced.
			async.removeAll(parentInstanceIds);

			if (async.size() != filteredExpandOutput.childInstanceIds.length) {
				// This log is built before the array is replaced, because it reads the old child
				// list to show which ids go.
				if (LOG.isDebugEnabled()) {
					StringBuilder sb = new StringBuilder();

					for (String instanceId : filteredExpandOutput.childInstanceIds) {
						sb.append(parentInstanceIds.contains(instanceId) ? instanceId : "");
					}

					LOG.debug("removed unconfigured BOMLines from parent {} ({}): {}", filteredExpandOutput.parentRevision, filteredExpandOutput.parentInstanceId, sb);
				}

				filteredExpandOutput.childInstanceIds = async.toArray(new String[0]);

				if (LOG.isDebugEnabled()) {
					StringBuilder sb = new StringBuilder();

					for (String instanceId : filteredExpandOutput.childInstanceIds) {
						sb.append("\n\t").append(parentInstanceId2ExpandOutput.get(instanceId).parentRevision).append(" (").append(instanceId).append(")");
					}

					if (StringUtil.isNullOrEmpty(sb.toString())) {
						sb = new StringBuilder("\n\t(none)");
					}

					LOG.debug("children after removal of unconfigured BOMLines from parent {}:{}", filteredExpandOutput.parentRevision, sb.toString());
				}
			}
		}

		// The remaining outputs keep their original order.
		return filteredOutput.toArray(new ExpandOutput[0]);
	}
}
