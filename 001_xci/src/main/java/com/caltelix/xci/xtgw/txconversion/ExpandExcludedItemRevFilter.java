/*
 * Removes from a structure expand each output whose parent revision matches the configured
 * exclusion list, along with every output reachable below it through child instance ids. filter
 * builds two lookup maps keyed by parent instance id and collects the matching ids in one pass.
 * The root revision is never excluded; a match on it only adds a warning. It then prunes each
 * match with the recursive removeSubstructure. When dummy replacement is configured, the matching
 * output itself stays in the result, only its descendants are removed, and its revision uid is
 * returned in the response.
 */
package com.caltelix.xci.xtgw.txconversion;

import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.settings.ExclusionListSettings;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xtgw.Report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * based on the exclusion list the parent revision of each structure expand output is
 * analysed for excluded parts. If so the item revision is either replaced by a dummy
 * item revision or removed, and its children are ignored.
 */
public class ExpandExcludedItemRevFilter {
	private static final Logger LOG = LogManager.getLogger(ExpandExcludedItemRevFilter.class);
	
	/**
	 * Loaded once in the constructor from the configured exclusion list file; a null file name is
	 * passed on when no file is configured.
	 */
	private final ExclusionListSettings exclusionListDummyProducts;
	/**
	 * True only when an exclusion list file is configured and that setting asks for dummy
	 * replacement; otherwise matched outputs are dropped outright.
	 */
	private final boolean isReplaceWithDummyEnabled;
	/**
	 * Filled by filter and handed out as is in its response, so uids from earlier filter calls on
	 * the same instance remain in later responses.
	 */
	private final Set<String> uidsOfRevisionsToBeReplacedWithDummy;
	private final com.caltelix.xci.pdm.interfaces.IPdmSession session;
	private final Report report;
	private final IPdmModelObject rootRevision;
 	
	
	public ExpandExcludedItemRevFilter(com.caltelix.xci.pdm.interfaces.IPdmSession session, Report report, IPdmModelObject rootRevision) {
		this.session = session;
		this.report = report;
		this.uidsOfRevisionsToBeReplacedWithDummy = new HashSet<String>();
		this.rootRevision = rootRevision;
			
		String exclusionListFileName = Settings.general().getConversion().getExclusionListFile() != null ? Settings.general().getConversion().getExclusionListFile().getValue() : null;
		this.exclusionListDummyProducts = new ExclusionListSettings(exclusionListFileName);
		this.isReplaceWithDummyEnabled = (Settings.general().getConversion().getExclusionListFile() != null && Settings.general().getConversion().getExclusionListFile().isReplaceWithDummy());
	}
	 
	/**
	 * check the given structure expand output, if structure contains configured parts.
	 * @see class description. 
	 */
	public ExpandExcludedPartRevFilterResponse filter(ExpandOutput[] expandOutputs) throws PdmException {
		// With an empty exclusion list the input array itself is returned, with no dummy uids and
		// no warnings.
		if (exclusionListDummyProducts.isEmpty()) {
			return new ExpandExcludedPartRevFilterResponse(expandOutputs);
		}
		
		List<ExpandOutput> filteredOutput = new ArrayList<>();
		Collections.addAll(filteredOutput, expandOutputs);
		// Both maps are keyed by parent instance id; if two outputs share an id, the later one
		// overwrites the earlier entry.
		Map<String, ExpandOutput> parentInstanceId2ExpandOutput = new HashMap<>();
		Map<String, List<String>> parentInstanceId2ChildInstanceIds = new HashMap<>();

		for (ExpandOutput expandOutput : filteredOutput) {
			parentInstanceId2ExpandOutput.put(expandOutput.parentInstanceId, expandOutput);
			ArrayList<String> children = new ArrayList<>();
			Collections.addAll(children, expandOutput.childInstanceIds);
			parentInstanceId2ChildInstanceIds.put(expandOutput.parentInstanceId, children);
		}
		List<String> warnings = new ArrayList<>();
		//search ExpandOutput and remember all parent instance ids of excluded
		// parts and remove them after loop to avoid ConcurrentModificationException.
		Set<String> instancesOfRemovedParentIds = new HashSet<String>();
		// Example: with root R and an excluded part X below it, X's instance id is collected here,
		// while R, even if listed, only yields a warning.
		for (ExpandOutput expandOutput : expandOutputs) {
			if (expandOutput.parentRevision != null) {
				String partNumber = PdmSystem.getInstance().getPartIdValue(session, expandOutput.parentRevision);
				String revision = PdmSystem.getInstance().getRevisionIdValue(session, expandOutput.parentRevision);
				String objectType = expandOutput.parentRevision.getType();
				if (exclusionListDummyProducts.isInList(partNumber, objectType, revision)) {
					if (expandOutput.parentRevision.getUid().equals(rootRevision.getUid())) {
						LOG.warn("ignoring exclusion list entry for object {}", rootRevision);
						warnings.add("Ignored exclusion list entry for root object " + rootRevision + ".");
					} else {
						instancesOfRemovedParentIds.add(expandOutput.parentInstanceId);
					}
				}
			}
 		}
		
		for (String instanceOfRemovedParent : instancesOfRemovedParentIds) {
			ExpandOutput excludedExpandOutput = parentInstanceId2ExpandOutput.get(instanceOfRemovedParent);
			// In dummy mode the excluded output is kept in filteredOutput so the revision remains
			// in the structure; only the outputs below it are removed.
			if (isReplaceWithDummyEnabled) {
				String uid = parentInstanceId2ExpandOutput.get(instanceOfRemovedParent).parentRevision.getUid();
				uidsOfRevisionsToBeReplacedWithDummy.add(uid);
				removeSubstructure(instanceOfRemovedParent, filteredOutput, parentInstanceId2ChildInstanceIds, parentInstanceId2ExpandOutput);
				report.excludedPdmRevisionAndReplaceWithDummy(excludedExpandOutput.parentRevision);
			}
			else {
				// Without dummy mode the excluded output is removed first, then everything below
				// it.
				filteredOutput.remove(parentInstanceId2ExpandOutput.get(instanceOfRemovedParent)); 
				removeSubstructure(instanceOfRemovedParent, filteredOutput, parentInstanceId2ChildInstanceIds, parentInstanceId2ExpandOutput);
				report.excludedPdmRevision(excludedExpandOutput.parentRevision);
			}
			warnings.add("Excluded " + excludedExpandOutput.parentRevision + " from structure expand.");
		}
		
		return new ExpandExcludedPartRevFilterResponse(filteredOutput.toArray(new ExpandOutput[0]), uidsOfRevisionsToBeReplacedWithDummy, warnings);
 	}
	
	/**
	 * Recursively remove the substructure of the given {@code parentInstanceId}
	 * from {@code filteredOutput}.
	 * 
	 * @param parentInstanceId InstanceId of parent.
	 * @param filteredOutput Expand of filtered substructure.
	 * @param parentInstanceId2ChildInstanceIds children map
	 * @param parentInstanceId2ExpandOutput parent map
	 */
	private void removeSubstructure(String parentInstanceId, List<ExpandOutput> filteredOutput, Map<String, List<String>> parentInstanceId2ChildInstanceIds, Map<String, ExpandOutput> parentInstanceId2ExpandOutput) {
		// Depth-first. Only child ids that have their own expand output are removed and followed;
		// leaf children without an output have nothing to remove. Example: X has children B and C,
		// and B's output lists D. B and D are removed, and C is skipped. List.remove drops the
		// first equal element and does nothing if that element is already gone.
		if (parentInstanceId2ChildInstanceIds.containsKey(parentInstanceId)) {
			for (String parentInstanceId2BeRemoved : parentInstanceId2ChildInstanceIds.get(parentInstanceId)) {
				if (parentInstanceId2ExpandOutput.containsKey(parentInstanceId2BeRemoved)) {
					filteredOutput.remove(parentInstanceId2ExpandOutput.get(parentInstanceId2BeRemoved));
					removeSubstructure(parentInstanceId2BeRemoved, filteredOutput, parentInstanceId2ChildInstanceIds, parentInstanceId2ExpandOutput);
				}
			}
		}
	}

	
	/**
	 * As an inner class it needs an enclosing filter instance to be created; all three fields are
	 * public and final.
	 */
	public class ExpandExcludedPartRevFilterResponse {
		public final ExpandOutput[] expandOutputs;
		public final Set<String> uidsOfRevisionsToBeReplacedWithDummy;
		public final List<String> warningMessages;
		
		public ExpandExcludedPartRevFilterResponse(ExpandOutput[] expandOutputs, Set<String> uidsOfRevisionsToBeReplacedWithDummy, List<String> warningMessages) {
			this.expandOutputs = expandOutputs;
			this.uidsOfRevisionsToBeReplacedWithDummy = uidsOfRevisionsToBeReplacedWithDummy;
			this.warningMessages = warningMessages;
 		}

		/**
		 * Pass-through case: an empty immutable uid set and an empty mutable warning list.
		 */
		public ExpandExcludedPartRevFilterResponse(ExpandOutput[] expandOutputs) {
			this.expandOutputs = expandOutputs;
			this.uidsOfRevisionsToBeReplacedWithDummy = Collections.emptySet();
			this.warningMessages = new ArrayList<>();
		}
	}
}
