package com.caltelix.xci.service.pdmimport;

import com.caltelix.xci.customization.CustomProjectMapping;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.service.PdmProjectManagementService;
import com.caltelix.xci.pdm.service.projectmanagement.PdmProjectAssignAndRemoveInput;
import com.caltelix.xci.pdm.service.projectmanagement.PdmProjectAssignAndRemoveResponse;
import com.caltelix.xci.pdm.service.projectmanagement.PdmProjectInfo;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.xtconversion.XpdmPdmObjectMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Service to assign {@link IPdmModelObject} to project and to remove them if
 * required.
 */
public class ProjectAssignerAndRemover {

	/** Log4j2 logger */
	private static final Logger LOG = LogManager.getLogger(ProjectAssignerAndRemover.class);

	/** activity name for report */
	private static final String PROJECT_MAPPING_REPORT_ACITVITY_NAME = "PDM Project Assignment / Removal";

	/** custom project mapping implementation */
	private final CustomProjectMapping projectCustomization;

	/** pdm session */
	private final IPdmSession session;

	/** import report */
	private final Report report;

	/** indicator if error occurred during project assignment and removal */
	private boolean hasErrorOccurred = false;

	/**
	 * Public Constructor.
	 * 
	 * @param session            - {@link IPdmSession}.
	 * @param projectCustomization - {@link CustomProjectMapping}.
	 * @param report             - {@link Report}.
	 */
	public ProjectAssignerAndRemover(IPdmSession session, CustomProjectMapping projectCustomization, Report report) {
		this.projectCustomization = projectCustomization;
		this.session = session;
		this.report = report;
	}

	/**
	 * Assigns or removes {@link IPdmModelObject} from projects by {@link CustomProjectMapping} and system properties.
	 * 
	 * @param partRevisionMap - {@link XpdmPdmObjectMap}.
	 * @param xpdmXml         - {@link XpdmXml}.
	 * @throws XciException - thrown when error occured;
	 */
	public void assignOrRemoveFromProjects(XpdmPdmObjectMap partRevisionMap, XpdmXml xpdmXml) throws XciException {
		// The report activity is opened before the try block. The catch block below can then
		// always close it with ERROR.
		this.report.startActivity(PROJECT_MAPPING_REPORT_ACITVITY_NAME);

		try {
			// get project mapping for incoming partrevisions
			Map<IPdmModelObject, List<String>> incomingRevisionsPdmProjectMapping = getMappedProjectsForIncomingPartRevisions(
					partRevisionMap, xpdmXml);
			// The guard avoids building joined strings when debug logging is off.
			if (LOG.isDebugEnabled()) {
				incomingRevisionsPdmProjectMapping.entrySet().forEach(entry -> {
					LOG.debug("got project mapping for {}: {}", entry.getKey(), String.join(", ", entry.getValue()));
				});
			}

			PdmProjectManagementService projectManagementService = PdmSystem.getInstance()
					.getProjectManagementService(session);

			// get current project mapping of incoming revisions
			Map<IPdmModelObject, Set<PdmProjectInfo>> currentProjectsOfRevisions = projectManagementService
					.getAssignedProjectNamesOfRevisions(new ArrayList<>(incomingRevisionsPdmProjectMapping.keySet()));
			if (LOG.isDebugEnabled()) {
				currentProjectsOfRevisions.keySet().forEach(obj -> {
					if (!currentProjectsOfRevisions.get(obj).isEmpty()) {
						LOG.debug("{} is assigned to {} projects: {}", obj,
								currentProjectsOfRevisions.get(obj).size(),
								currentProjectsOfRevisions.get(obj).stream().map(PdmProjectInfo::toString)
										.collect(Collectors.joining(", ")));
					} else {
						LOG.debug("{} is assigned to 0 projects", obj);
					}
				});
			}

			// map revisions to their new project assignments
			Map<String, List<IPdmModelObject>> projectsToAssign = matchMappingAndCurrentProjectsForAssignment(
					incomingRevisionsPdmProjectMapping, currentProjectsOfRevisions);
			// This map stays empty unless removal from unmapped projects is enabled in the
			// settings.
			Map<String, List<IPdmModelObject>> projectsToRemoveFrom = matchMappingAndCurrentProjectsForRemoval(
					incomingRevisionsPdmProjectMapping, currentProjectsOfRevisions);

			// get project of user, required to check if assignment of a revision to a project is allowed
			Set<PdmProjectInfo> accessibleProjects = projectManagementService.getAssignedProjectsOfSessionUser();
			// Only projects the session user belongs to can be modified. Assignments and removals
			// to any other project are dropped below and counted as errors.
			LOG.debug("user {} is assigned to projects {}", session.getUser(),
					accessibleProjects.stream().map(PdmProjectInfo::toString).collect(Collectors.joining(", ")));

			// build assign and remove input, considering allowed projects for user and current assignments
			Set<PdmProjectAssignAndRemoveInput> assignAndRemoveInputs = buildAssignAndRemoveInputWithRespectToAllowedProjects(
					projectsToAssign, projectsToRemoveFrom, accessibleProjects);

			// A failing project does not stop the loop. The error is recorded and the remaining
			// projects are still processed.
			for (PdmProjectAssignAndRemoveInput assignRemoveInput : assignAndRemoveInputs) {
				if (LOG.isInfoEnabled()) {
					if (!assignRemoveInput.objectsToAssign.isEmpty()) {
						String objectsToAssign = assignRemoveInput.objectsToAssign.stream().map(Object::toString)
								.collect(Collectors.joining(", "));
						LOG.info("assigning {} objects to project {}: {}", assignRemoveInput.objectsToAssign.size(),
								assignRemoveInput.project, objectsToAssign);
					}

					if (!assignRemoveInput.objectsToRemove.isEmpty()) {
						String objectsToRemove = assignRemoveInput.objectsToRemove.stream().map(Object::toString)
								.collect(Collectors.joining(", "));
						LOG.info("removing {} objects from project {}: {}", assignRemoveInput.objectsToRemove.size(),
								assignRemoveInput.project, objectsToRemove);
					}
				}

				// perform assignment and removal execution in PDM
				PdmProjectAssignAndRemoveResponse assignAndRemoveResponse = projectManagementService
						.assignAndRemoveProjects(assignRemoveInput);
				// Only an ERROR status counts as a failure. Any other status is taken as done.
				if (assignAndRemoveResponse.status == PdmProjectAssignAndRemoveResponse.Status.ERROR) {
					LOG.error("assign and remove failed with: {}", String.join(", ", assignAndRemoveResponse.messages));
					this.report.projectAssignAndRemoveErrors(assignRemoveInput, assignAndRemoveResponse.messages);
					this.hasErrorOccurred = true;
				}
			}

			// check that execution was successful and add the results to the report
			Map<IPdmModelObject, Set<PdmProjectInfo>> actualAssignedProjectNames = projectManagementService
					.getAssignedProjectNamesOfRevisions(new ArrayList<>(incomingRevisionsPdmProjectMapping.keySet()));
			// Validation runs before the error check. Per-object results therefore reach the
			// report even when the run ends in an exception.
			validateAssignmentAndRemoval(actualAssignedProjectNames, projectsToAssign, projectsToRemoveFrom);

			// This flag also covers projects skipped for lack of user permission, which were never
			// sent to PDM.
			if (this.hasErrorOccurred) {
				this.report.activityStatusChanged(PROJECT_MAPPING_REPORT_ACITVITY_NAME, "ERROR");
				throw new XciException("Project mapping to PDM finished with errors! See report for details.");
			}

			this.report.activityStatusChanged(PROJECT_MAPPING_REPORT_ACITVITY_NAME, "SUCCESS");
		} catch (Exception e) {
			this.report.activityStatusChanged(PROJECT_MAPPING_REPORT_ACITVITY_NAME, "ERROR");
			// This branch recognises the exception thrown above by its message text, so that
			// literal must match the one used there. That exception is rewrapped without the
			// "failed" prefix and is not logged again. Every other exception is logged and
			// wrapped.
			if ("Project mapping to PDM finished with errors! See report for details.".equals(e.getMessage())) {
				throw new XciException(e.getMessage(), e);
			} else {
				LOG.atError().withThrowable(e).log("project mapping to PDM failed: {}", e.getMessage());
				throw new XciException("Project mapping to PDM failed: " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Gets the corresponding PDM project names for a map of PDM objects.
	 * 
	 * @param partRevisionMap - {@link XpdmPdmObjectMap}.
	 * @param xpdmXml         - {@link XpdmXml}.
	 * @return {@link Map}.
	 * @throws PdmException - thrown when error occurred.
	 */
	private Map<IPdmModelObject, List<String>> getMappedProjectsForIncomingPartRevisions(XpdmPdmObjectMap partRevisionMap,
			XpdmXml xpdmXml) throws PdmException {
		Map<IPdmModelObject, List<String>> incomingRevisionsPdmProjectMapping = new HashMap<>();

		// iterate all incoming revisions and identify related projects names to assign
		for (String revisionKey : partRevisionMap.getRevisionKeySet()) {
			// The cast assumes every revision key resolves to a Product in the XML.
			Product product = xpdmXml.get(Product.class, revisionKey);

			// get corresponding PDM projects for V6PnO
			List<String> pdmProjectNames = projectCustomization.getPdmProjectNamesForV6PnO(product);
			// Revisions with no mapped projects are left out entirely. They are then neither
			// assigned nor removed from any project, even when removal is enabled.
			if (!pdmProjectNames.isEmpty()) {
				incomingRevisionsPdmProjectMapping.put(partRevisionMap.getRevision(session, revisionKey),
						pdmProjectNames);
			}
		}

		return incomingRevisionsPdmProjectMapping;
	}

	/**
	 * Matches incoming pdm projects and current projects to determine pdm project<br>
	 * names to assign.
	 * 
	 * @param pdmProjectNamesToAssign - {@link Map}.
	 * @param currentAssignedPdmProjectsOfRevisions -
	 *                                              {@link Map}.
	 * @return {@link Map}.
	 */
	private Map<String, List<IPdmModelObject>> matchMappingAndCurrentProjectsForAssignment(Map<IPdmModelObject, 
			List<String>> pdmProjectNamesToAssign,
			Map<IPdmModelObject, Set<PdmProjectInfo>> currentAssignedPdmProjectsOfRevisions) {
		Map<String, List<IPdmModelObject>> toAssign = new HashMap<>();

		for (Entry<IPdmModelObject, List<String>> projectsToAssignEntry : pdmProjectNamesToAssign.entrySet()) {
			IPdmModelObject revision = projectsToAssignEntry.getKey();
			List<String> projectNames = projectsToAssignEntry.getValue();

			// projects already assigned to the revision are skipped
			Set<String> currentProjectNames = Collections.emptySet();

			// A revision missing from the current assignments is treated as belonging to no
			// project.
			Set<PdmProjectInfo> currentProjects = currentAssignedPdmProjectsOfRevisions.get(revision);
			if (currentProjects != null) {
				currentProjectNames = currentProjects.stream().map(p -> p.projectName).collect(Collectors.toSet());
			}

			// Example: A is mapped to [P1, P2] and B to [P1], and A is already in P2. The result
			// is P1 -> [A, B]. P2 is reported as already assigned for A.
			for (String projectName : projectNames) {
				// if project is already assigned skip
				if (!currentProjectNames.isEmpty() && currentProjectNames.contains(projectName)) {
					report.projectAlreadyAssigned(revision, projectName);
					LOG.debug("skipping project assignment of {} to {} because it is already assigned", revision,
							projectName);
				} else {
					if (toAssign.containsKey(projectName)) {
						toAssign.get(projectName).add(revision);
					} else {
						List<IPdmModelObject> revisions = new ArrayList<>();
						revisions.add(revision);
						toAssign.put(projectName, revisions);
					}
				}
			}
		}

		if (LOG.isDebugEnabled()) {
			toAssign.forEach((projectName, revisions) -> {
				LOG.debug("matched project assignment of {} objects to {}: {}", revisions.size(), projectName,
						revisions.stream().map(Object::toString).collect(Collectors.joining(", ")));
			});
		}

		return toAssign;
	}

	/**
	 * Matches incoming pdm projects and current projects to determine pdm project<br>
	 * names to optionally remove from.
	 * 
	 * @param pdmProjectNamesToAssign - {@link Map}.
	 * @param currentAssignedPdmProjectsOfRevisions -
	 *                                              {@link Map}.
	 * @return {@link Map}.
	 */
	private Map<String, List<IPdmModelObject>> matchMappingAndCurrentProjectsForRemoval(
			Map<IPdmModelObject, List<String>> pdmProjectNamesToAssign,
			Map<IPdmModelObject, Set<PdmProjectInfo>> currentAssignedPdmProjectsOfRevisions) {
		Map<String, List<IPdmModelObject>> toRemoveFrom = new HashMap<>();

		// remove from currently assigned projects which are not mapped, if setting is enabled
		if (Settings.general().getConversion().getV6CollaborativeSpaceToPdmProjectMapping()
				.isRemoveFromNotMappedProjects()) {
			for (Entry<IPdmModelObject, List<String>> projectsToAssignEntry : pdmProjectNamesToAssign.entrySet()) {
				IPdmModelObject revision = projectsToAssignEntry.getKey();
				List<String> newProjectNames = projectsToAssignEntry.getValue();

				// As in the assignment match, a missing entry means no current projects.
				Set<PdmProjectInfo> currentProjects = currentAssignedPdmProjectsOfRevisions.get(revision);
				Set<String> currentProjectNames = currentProjects != null
						? currentProjects.stream().map(p -> p.projectName).collect(Collectors.toSet())
						: Collections.emptySet();

				// Example: A is mapped to [P1] and currently belongs to P1 and P3. Only P3 -> [A]
				// is planned for removal.
				for (String currentProjectName : currentProjectNames) {
					if (!newProjectNames.contains(currentProjectName)) {
						if (toRemoveFrom.containsKey(currentProjectName)) {
							toRemoveFrom.get(currentProjectName).add(revision);
						} else {
							List<IPdmModelObject> revisions = new ArrayList<>();
							revisions.add(revision);
							toRemoveFrom.put(currentProjectName, revisions);
						}
					}
				}
			}
		}

		if (LOG.isDebugEnabled()) {
			toRemoveFrom.forEach((projectName, revisions) -> {
				LOG.debug("matched project removal of {} objects from {}: {}", revisions.size(), projectName,
						revisions.stream().map(Object::toString).collect(Collectors.joining(", ")));
			});
		}

		return toRemoveFrom;
	}

	/**
	 * Builds {@link PdmProjectAssignAndRemoveInput} with respect to allowed<br>
	 * projects, since only projects the session user is assigned to<br>
	 * can be modified.
	 * 
	 * @param toAssign   - {@link Map}.
	 * @param toRemove   - {@link Map}.
	 * @param allowedPdmProjects - {@link Set}.
	 * @return {@link Set}.
	 */
	private Set<PdmProjectAssignAndRemoveInput> buildAssignAndRemoveInputWithRespectToAllowedProjects(
			Map<String, List<IPdmModelObject>> toAssign, Map<String, List<IPdmModelObject>> toRemove,
			Set<PdmProjectInfo> allowedPdmProjects) {
		Map<String, IPdmModelObject> allowedPdmProjectsMap = new HashMap<>();

		// The project name is the key. If two allowed projects share a name, the later one
		// replaces the earlier.
		for (PdmProjectInfo project : allowedPdmProjects) {
			allowedPdmProjectsMap.put(project.projectName, project.projectMop);
		}

		Map<String, PdmProjectAssignAndRemoveInput> assignAndRemoveInputsMap = new HashMap<>();

		// adding require new assignments
		updateAssignAndRemoveInputWithAssignments(assignAndRemoveInputsMap, toAssign, allowedPdmProjectsMap);

		// adding requires removals
		updateAssignAndRemoveInputWithRemovals(assignAndRemoveInputsMap, toRemove, allowedPdmProjectsMap);

		if (LOG.isDebugEnabled()) {
			assignAndRemoveInputsMap.forEach((project, input) -> {
				LOG.debug("planned project assignment for {}: {}", project,
						input.objectsToAssign.stream().map(Object::toString).collect(Collectors.joining(", ")));
				LOG.debug("planned project removal for {}: {}", project,
						input.objectsToRemove.stream().map(Object::toString).collect(Collectors.joining(", ")));
			});
		}

		// The result holds one input per project. An input may carry both objects to assign and
		// objects to remove.
		return new HashSet<>(assignAndRemoveInputsMap.values());
	}

	/**
	 * Update the to assign list in the {@link PdmProjectAssignAndRemoveInput} map.
	 * @param assignAndRemoveInputsMap - {@link Map}.
	 * @param toAssignMap - {@link Map}.
	 * @param allowedPdmProjectsMap - {@link Map}.
	 */
	private void updateAssignAndRemoveInputWithAssignments(
			Map<String, PdmProjectAssignAndRemoveInput> assignAndRemoveInputsMap,
			Map<String, List<IPdmModelObject>> toAssignMap, Map<String, IPdmModelObject> allowedPdmProjectsMap) {
		for (Entry<String, List<IPdmModelObject>> toAssign : toAssignMap.entrySet()) {
			// adding requires new assignments
			String forProject = toAssign.getKey();
			List<IPdmModelObject> objectsToAssign = toAssign.getValue();

			// A project the user does not belong to is not sent to PDM. It is reported, and the
			// run is flagged as failed.
			if (allowedPdmProjectsMap.containsKey(forProject)) {
				if (assignAndRemoveInputsMap.containsKey(forProject)) {
					assignAndRemoveInputsMap.get(forProject).objectsToAssign.addAll(objectsToAssign);
				} else {
					assignAndRemoveInputsMap.put(forProject, new PdmProjectAssignAndRemoveInput(
							allowedPdmProjectsMap.get(forProject), objectsToAssign, new ArrayList<>()));
				}
			} else {
				String objectsToAssignString = toAssign.getValue().stream().map(Object::toString)
						.collect(Collectors.joining(", "));
				LOG.error("cannot add objects to project {} because user {} is not assigned to the project: {}",
						forProject, session.getUser(), objectsToAssignString);
				report.projectAssignmentNotAllowed(forProject, session.getUser(), objectsToAssign);
				hasErrorOccurred = true;
			}
		}
	}

	/**
	 * Update the to remove list in the {@link PdmProjectAssignAndRemoveInput} map.
	 * @param assignAndRemoveInputsMap - {@link Map}.
	 * @param toRemoveMap - {@link Map}.
	 * @param allowedPdmProjectsMap - {@link Map}.
	 */
	private void updateAssignAndRemoveInputWithRemovals(
			Map<String, PdmProjectAssignAndRemoveInput> assignAndRemoveInputsMap,
			Map<String, List<IPdmModelObject>> toRemoveMap, Map<String, IPdmModelObject> allowedPdmProjectsMap) {
		for (Entry<String, List<IPdmModelObject>> toRemove : toRemoveMap.entrySet()) {
			// adding requires removals
			String fromProject = toRemove.getKey();
			List<IPdmModelObject> objectsToRemove = toRemove.getValue();

			// As with assignments, removal from a project outside the user's projects is reported
			// and flagged, not executed.
			if (allowedPdmProjectsMap.containsKey(fromProject)) {
				if (assignAndRemoveInputsMap.containsKey(fromProject)) {
					assignAndRemoveInputsMap.get(fromProject).objectsToRemove.addAll(objectsToRemove);
				} else {
					assignAndRemoveInputsMap.put(fromProject, new PdmProjectAssignAndRemoveInput(
							allowedPdmProjectsMap.get(fromProject), new ArrayList<>(), objectsToRemove));
				}
			} else {
				String objectsToRemoveString = toRemove.getValue().stream().map(Object::toString)
						.collect(Collectors.joining(", "));
				LOG.error("cannot remove objects from project {} because user {} is not assigned to the project: {}",
						fromProject, session.getUser(), objectsToRemoveString);
				report.projectRemovalNotAllowed(fromProject, session.getUser(), objectsToRemove);
				hasErrorOccurred = true;
			}
		}
	}

	/**
	 * Validates that assignments and removals of objects of specified projects<br>
	 * were performed in PDM as planned.
	 * 
	 * @param assignedProjectNamesOfRevisions - {@link Map}.
	 * @param toAssignProjectNames            - {@link Map}.
	 * @param toRemoveFromProjectNames        - {@link Map}.
	 */
	private void validateAssignmentAndRemoval(Map<IPdmModelObject, Set<PdmProjectInfo>> assignedProjectNamesOfRevisions,
			Map<String, List<IPdmModelObject>> toAssignProjectNames,
			Map<String, List<IPdmModelObject>> toRemoveFromProjectNames) {
		// map UID to project names
		Map<String, Set<String>> assignedProjectNamesOfRevisionsMap = new HashMap<>();

		for (Entry<IPdmModelObject, Set<PdmProjectInfo>> entry : assignedProjectNamesOfRevisions.entrySet()) {
			Set<String> projectNames = entry.getValue().stream().map(p -> p.projectName).collect(Collectors.toSet());
			// The read-back is keyed by UID, so validation matches revisions by UID rather than by
			// object identity.
			assignedProjectNamesOfRevisionsMap.put(entry.getKey().getUid(), projectNames);
		}

		validateAssignment(assignedProjectNamesOfRevisionsMap, toAssignProjectNames);
		validateRemoval(assignedProjectNamesOfRevisionsMap, toRemoveFromProjectNames);
	}

	/**
	 * Validates assignment and adds results to report 
	 * @param assignedProjectNamesOfRevisionsMap - {@link Map}.
	 * @param toAssignProjectNames - {@link Map}.
	 */
	private void validateAssignment(Map<String, Set<String>> assignedProjectNamesOfRevisionsMap,
			Map<String, List<IPdmModelObject>> toAssignProjectNames) {
		// ensure to assign project names are contained in assigned project names of
		// revisions
		for (Entry<String, List<IPdmModelObject>> assignProjects : toAssignProjectNames.entrySet()) {
			String assignedProjectName = assignProjects.getKey();

			for (IPdmModelObject revisionToAssign : assignProjects.getValue()) {
				String revisionToAssignUid = revisionToAssign.getUid();

				// check if project was assigned
				if (assignedProjectNamesOfRevisionsMap.containsKey(revisionToAssignUid)) {
					if (assignedProjectNamesOfRevisionsMap.get(revisionToAssignUid).contains(assignedProjectName)) {
						report.projectAssigned(revisionToAssign, assignedProjectName);
					} else {
						report.projectNotAssigned(revisionToAssign, assignedProjectName);
					}
				}
			}
		}
	}

	/**
	 * Validates removal and adds results to report
	 * @param assignedProjectNamesOfRevisionsMap - {@link Map}.
	 * @param toRemoveFromProjectNames - {@link Map}.
	 */
	private void validateRemoval(Map<String, Set<String>> assignedProjectNamesOfRevisionsMap,
			Map<String, List<IPdmModelObject>> toRemoveFromProjectNames) {
		// ensure to remove from project names are NOT contained in assigned project names of
		// revisions
		for (Entry<String, List<IPdmModelObject>> removeFromProjects : toRemoveFromProjectNames.entrySet()) {
			String removedFromProjectName = removeFromProjects.getKey();

			for (IPdmModelObject revisionToRemoveFrom : removeFromProjects.getValue()) {
				String revisionToRemoveFromUid = revisionToRemoveFrom.getUid();

				// check if project was removed
				if (assignedProjectNamesOfRevisionsMap.containsKey(revisionToRemoveFromUid)) {
					if (!assignedProjectNamesOfRevisionsMap.get(revisionToRemoveFromUid)
							.contains(removedFromProjectName)) {
						report.projectRemoved(revisionToRemoveFrom, removedFromProjectName);
					} else {
						report.projectNotRemoved(revisionToRemoveFrom, removedFromProjectName);
					}
				}
			}
		}
	}

}
