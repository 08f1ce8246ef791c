/*
 * Wraps Teamcenter SOA client calls for product structure work: GRM relations, BOM windows and
 * their expansion into ExpandOutput records, creating, updating and deleting child occurrences
 * under a BOM view revision, occurrence notes and instance names, where-referenced and where-used
 * queries, dataset named references, folder contents, variant conditions and occurrence
 * effectivities. Each method is static and takes a Session, whose cache turns a ModelObjectProxy
 * into the ModelObject a service needs; results are mostly wrapped back into proxies. Properties
 * are usually loaded in one batch through TcUPropertyUtil before they are read object by object.
 * The TcIC compatibility settings decide where an occurrence name is written and where it is read
 * back, so createRelativeStructureChildInfo, getChildForOccId and getInstanceNames follow the same
 * choice. Structure edits check out the BOM view revision and check it back in afterwards.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.cad.StructureManagementService;
import com.teamcenter.services.loose.cad._2007_01.DataManagement.CreateOrUpdatePartsResponse;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.AttributesInfo;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.CreateBOMWindowsInfo;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.CreateBOMWindowsResponse;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.CreateOrUpdateRelativeStructureResponse;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.DeleteRelativeStructureResponse;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSAllLevelsInfo;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSAllLevelsPref;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSAllLevelsResponse;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSData;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSOneLevelInfo;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSOneLevelPref;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSOneLevelResponse;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.OccNote;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.RelOccInfo;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.RelativeStructureChildInfo;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.RevisionRuleConfigInfo;
import com.teamcenter.services.loose.cad._2007_06.StructureManagement.GetConfiguredItemRevisionInfo;
import com.teamcenter.services.loose.cad._2007_06.StructureManagement.GetConfiguredItemRevisionOutput;
import com.teamcenter.services.loose.cad._2007_06.StructureManagement.GetConfiguredItemRevisionResponse;
import com.teamcenter.services.loose.cad._2007_09.StructureManagement.CreateOrUpdateVariantCondInput;
import com.teamcenter.services.loose.cad._2007_09.StructureManagement.VariantCondInfo;
import com.teamcenter.services.loose.cad._2007_12.DataManagement.DatasetInfo2;
import com.teamcenter.services.loose.cad._2007_12.DataManagement.NamedReferenceObjectInfo2;
import com.teamcenter.services.loose.cad._2007_12.DataManagement.PartInfo2;
import com.teamcenter.services.loose.cad._2007_12.StructureManagement.CreateOrUpdateRelativeStructureInfo2;
import com.teamcenter.services.loose.cad._2007_12.StructureManagement.CreateOrUpdateRelativeStructurePref2;
import com.teamcenter.services.loose.cad._2007_12.StructureManagement.DeleteRelativeStructureInfo2;
import com.teamcenter.services.loose.cad._2007_12.StructureManagement.DeleteRelativeStructurePref2;
import com.teamcenter.services.loose.core.DataManagementService;
import com.teamcenter.services.loose.core._2006_03.DataManagement;
import com.teamcenter.services.loose.core._2006_03.DataManagement.CreateRelationsResponse;
import com.teamcenter.services.loose.core._2006_03.DataManagement.Relationship;
import com.teamcenter.services.loose.core._2007_01.DataManagement.WhereReferencedOutput;
import com.teamcenter.services.loose.core._2007_01.DataManagement.WhereReferencedResponse;
import com.teamcenter.services.loose.core._2007_06.DataManagement.ExpandGRMRelationsData;
import com.teamcenter.services.loose.core._2007_06.DataManagement.ExpandGRMRelationsOutput;
import com.teamcenter.services.loose.core._2007_06.DataManagement.ExpandGRMRelationsPref;
import com.teamcenter.services.loose.core._2007_06.DataManagement.ExpandGRMRelationsResponse;
import com.teamcenter.services.loose.core._2007_06.DataManagement.RelationAndTypesFilter;
import com.teamcenter.services.loose.core._2007_06.DataManagement.RelationAndTypesFilter2;
import com.teamcenter.services.loose.core._2007_06.DataManagement.WhereReferencedByRelationNameInfo;
import com.teamcenter.services.loose.core._2007_06.DataManagement.WhereReferencedByRelationNameOutput;
import com.teamcenter.services.loose.core._2007_06.DataManagement.WhereReferencedByRelationNameResponse;
import com.teamcenter.services.loose.core._2007_09.DataManagement.NamedReferenceInfo;
import com.teamcenter.services.loose.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo;
import com.teamcenter.services.loose.structuremanagement.EffectivityService;
import com.teamcenter.services.loose.structuremanagement._2014_12.Effectivity.CreateOccEffectivityInput;
import com.teamcenter.services.loose.structuremanagement._2015_10.Effectivity.RemoveOccEffectivitiesInput;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.configuration.TcICCompatibilityInfo;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.RelationData;
import com.caltelix.xci.pdm.WhereUsedOutput;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.session.TcUCacheUtil;
import com.caltelix.xci.tcu.commons.TcException;
import com.caltelix.xci.xpdmxml.EvolutionDateCondition;
import com.caltelix.xci.xpdmxml.EvolutionDateCondition.EvolutionDateConditionInterval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class TcUStructureUtil {

	private static final Logger log = LogManager
			.getLogger(TcUStructureUtil.class);
	/**
	 * Name of the preference that getBvrType reads, first from the session's stored preferences
	 * and then from the server, when TcIC compatibility is off.
	 */
	public static final String defaultViewTypePreference = "PSE_default_view_type";

	/**
	 * Creates one relation of type relationName from primaryProxy to secondaryProxy and returns a
	 * proxy for the first relation in the response. When the response has no output, a TcException
	 * naming both objects is thrown instead of returning null.
	 */
	public static ModelObjectProxy createGRMRelation(Session session,
			ModelObjectProxy primaryProxy, ModelObjectProxy secondaryProxy,
			String relationName) throws TcException {
		Tasklogger.startFunction("TcUStructureUtil.createGRMRelation");
		DataManagementService dmService = DataManagementService
				.getService(session.getConnection());
		// Both ends are resolved through the session cache, because the service takes ModelObjects
		// and not proxies.
		Relationship relationship = new DataManagement.Relationship();
		relationship.primaryObject = session.getCache().getModelObject(
				primaryProxy);
		relationship.secondaryObject = session.getCache().getModelObject(
				secondaryProxy);
		relationship.relationType = relationName;
		CreateRelationsResponse response = dmService
				.createRelations(new Relationship[] { relationship });
		// Errors in the service data are handed to ServiceDataHelper with this class's logger;
		// they do not stop the method by themselves, only an empty output does.
		ServiceDataHelper.outputErrors(log, response.serviceData);
		Tasklogger.endFunction("TcUStructureUtil.createGRMRelation");
		// Only output[0] is used, since exactly one Relationship was sent; no clientId is set for
		// a single request.
		if (response.output != null && response.output.length > 0)
			return new ModelObjectProxy(session,
					response.output[0].relation);

		// object_string is loaded on both proxies just before the exception message that names
		// them is built.
		TcUPropertyUtil.loadProperties(session,
				new ModelObjectProxy[] { primaryProxy, secondaryProxy },
				"object_string");
		throw new TcException("could not create [" + relationName
				+ "] relation between " + primaryProxy
				+ " and " + secondaryProxy);
	}

	/**
	 * Relates each secondary object to the primary object with a relation of the given type, in
	 * one call; fails unless every relation was created.
	 */
	public static ModelObjectProxy[] createGRMRelations(Session session,
			ModelObjectProxy primaryProxy, ModelObjectProxy[] secondaryProxies,
			String relationName) throws TcException {
		Tasklogger.startFunction("TcUStructureUtil.createGRMRelations");
		try {
			DataManagementService dmService = DataManagementService
					.getService(session.getConnection());
			// One Relationship per secondary object, all with the same primary object and relation
			// type.
			Relationship[] relationships = new Relationship[secondaryProxies.length];
			for (int i = 0; i < secondaryProxies.length; i++) {
				relationships[i] = new DataManagement.Relationship();
				// The clientId is the array index as text, so secondary i gets "i", for example
				// "0", "1" and "2" for three secondaries.
				relationships[i].clientId = String.valueOf(i);
				relationships[i].primaryObject = session.getCache().getModelObject(primaryProxy);
				relationships[i].secondaryObject = session.getCache().getModelObject(secondaryProxies[i]);
				relationships[i].relationType = relationName;
			}
			// All relations go in one service call instead of one call per secondary.
			CreateRelationsResponse response = dmService.createRelations(relationships);
			String errors = ServiceDataHelper.outputErrors(log, response.serviceData);
			// The count must match exactly: with 3 secondaries and only 2 relations in the output,
			// the method throws with the collected error text and returns nothing, even though
			// some relations were reported.
			if (response.output == null || response.output.length != secondaryProxies.length) {
				throw new TcException("could not create [" + relationName + "] relations from "
						+ primaryProxy + " " + errors);
			}
			// Output i is wrapped as result i in the order of the response; the clientIds are not
			// read back to pair them with the inputs.
			ModelObjectProxy[] relations = new ModelObjectProxy[response.output.length];
			for (int i = 0; i < relations.length; i++) {
				relations[i] = new ModelObjectProxy(session, response.output[i].relation);
			}
			return relations;
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.createGRMRelations");
		}
	}

	/**
	 * Opens a BOM window on an item or item revision, configured by the revision rule of the given
	 * uid (none: the default rule), and adds the window to openedBomWindows for the caller to
	 * close. Returns the top BOM line, or null when no window could be opened.
	 */
	public static ModelObject openBomWindow(Session session,
			StructureManagementService structureManagementService,
			ModelObjectProxy itemOrRev, List<ModelObject> openedBomWindows,
			String revisionRuleUid) {
		Tasklogger.startFunction("TcUStructureUtil.openBomWindow");
		try {
			// A single request is sent, so at most one window is expected, although every window
			// in the response is recorded below.
			CreateBOMWindowsInfo[] createBOMWindowsInfo = new CreateBOMWindowsInfo[] { new CreateBOMWindowsInfo() };
			// The request object's own toString text serves as its clientId; the revision rule
			// clientId below is built from it with an "RR_" prefix.
			createBOMWindowsInfo[0].clientId = createBOMWindowsInfo[0].toString();
			// Item is tested before ItemRevision. Any other type returns null before a service
			// call, and openedBomWindows is left unchanged.
			if (TcUTypeUtil.isTypeOf(session, itemOrRev, "Item")) {
				createBOMWindowsInfo[0].item = session.getCache().getModelObject(itemOrRev);
			} else if (TcUTypeUtil.isTypeOf(session, itemOrRev, "ItemRevision")) {
				createBOMWindowsInfo[0].itemRev = session.getCache().getModelObject(itemOrRev);
			} else {
				log.warn("object is no item or item revision");
				return null;
			}
			// An empty or null uid leaves revRuleConfigInfo unset, so the server applies its
			// default rule.
			if (!StringUtil.isNullOrEmpty(revisionRuleUid)) {
				ModelObjectProxy[] rr = TcUUtil.getObjectsForUids(session, revisionRuleUid);
				// A uid that resolves to no object is only logged; the window is still opened with
				// the default rule.
				if (rr.length > 0 && rr[0] != null) {
					createBOMWindowsInfo[0].revRuleConfigInfo = new RevisionRuleConfigInfo();
					createBOMWindowsInfo[0].revRuleConfigInfo.clientId = "RR_" + createBOMWindowsInfo[0].clientId;
					createBOMWindowsInfo[0].revRuleConfigInfo.revRule = session.getCache().getModelObject(rr[0]);
				} else {
					log.info("no object found for revisionRuleUid: " + revisionRuleUid);
				}
			}
			// The window stays open after this method returns; closing it through openedBomWindows
			// is the caller's job.
			CreateBOMWindowsResponse response = structureManagementService.createBOMWindows(createBOMWindowsInfo);
			// A null response returns null without touching openedBomWindows.
			if (response == null) {
				return null;
			}
			ServiceDataHelper.outputErrors(log, response.serviceData);
			ModelObject topLevelBomLine = null;
			// Every non-null window is added for later closing, but only the first such window's
			// top BOM line is returned.
			if (response.output != null) {
				for (int i = 0; i < response.output.length; i++) {
					if (response.output[i] != null && response.output[i].bomWindow != null) {
						openedBomWindows.add(response.output[i].bomWindow);
						if (topLevelBomLine == null) {
							topLevelBomLine = response.output[i].bomLine;
						}
					}
				}
			}
			return topLevelBomLine;
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.openBomWindow");
		}
	}

	/**
	 * Returns one row per input object, in the order of the inputs, listing the objects related to
	 * that input as primary through any of relationNames and restricted to objectTypes. A row is
	 * null when the response holds no entry for that input; null other-side objects are skipped
	 * with a warning.
	 */
	public static ModelObjectProxy[][] expandGRMRelation(Session session,
			ModelObjectProxy[] input, String[] relationNames,
			String... objectTypes) {
		Tasklogger.startFunction("TcUStructureUtil.expandGRMRelation");
		ModelObjectProxy[][] result = new ModelObjectProxy[0][];
		try {
			// A null relationNames is treated like an empty array, which leads to the single
			// filter with an empty relation name below.
			if (relationNames == null) {
				log.debug("correct null argument 'relNames'");
				relationNames = new String[0];
			}

			// Relation and type filters: one filter per relation name, or a
			// single filter with an empty relation name if none is given
			RelationAndTypesFilter2[] relAndTypesFilter = new RelationAndTypesFilter2[relationNames.length == 0 ? 1
					: relationNames.length];
			// Example: relationNames {"R1","R2"} gives two filters; an empty array gives one
			// filter with relationName "" and the same type list.
			if (relationNames.length == 0) {
				RelationAndTypesFilter2 filter = new RelationAndTypesFilter2();
				filter.relationName = "";
				// A null objectTypes becomes an empty type list; otherwise every filter shares the
				// same objectTypes array.
				filter.objectTypeNames = objectTypes == null ? new String[0]
						: objectTypes;
				relAndTypesFilter[0] = filter;
			} else {
				for (int n = 0; n < relAndTypesFilter.length; n++) {
					RelationAndTypesFilter2 filter = new RelationAndTypesFilter2();
					filter.relationName = relationNames[n];
					filter.objectTypeNames = objectTypes == null ? new String[0]
							: objectTypes;
					relAndTypesFilter[n] = filter;
				}
			}
			// The filters go into the preference object sent with the expand call.
			ExpandGRMRelationsPref pref = new ExpandGRMRelationsPref();
			pref.info = relAndTypesFilter;

			DataManagementService dmService = DataManagementService
					.getService(session.getConnection());
			// Inputs are resolved in order, and that order later decides the row order of the
			// result.
			ModelObject[] inputs = session.getCache().getModelObjects(input);
			ExpandGRMRelationsResponse response = dmService
					.expandGRMRelationsForPrimary(inputs, pref);
			ServiceDataHelper.outputErrors(log, response.serviceData);

			// Results are keyed by the input ModelObject the server echoes back, so duplicate
			// inputs end up sharing one row.
			Map<ModelObject, ModelObjectProxy[]> tmpMap = new HashMap<ModelObject, ModelObjectProxy[]>();
			if (response.output != null && response.output.length > 0) {
				for (int i = 0; i < response.output.length; i++) {
					// Each output entry gathers the other-side objects of all relation groups for
					// one input into a single flat list.
					ExpandGRMRelationsOutput eo = response.output[i];
					List<ModelObjectProxy> tmpList = new ArrayList<ModelObjectProxy>();
					for (int j = 0; j < eo.otherSideObjData.length; j++) {
						ExpandGRMRelationsData egr = eo.otherSideObjData[j];
						for (int k = 0; k < egr.otherSideObjects.length; k++) {
							if (egr.otherSideObjects[k] != null) {
								ModelObjectProxy tmpProxy = new ModelObjectProxy(
										session, egr.otherSideObjects[k]);
								tmpList.add(tmpProxy);
							} else {
								log.warn("found null for otherSideObject, ignoring this expand result");
							}
						}
					}
					// If the server reports the same input twice, the later list replaces the
					// earlier one.
					tmpMap.put(eo.inputObject,
							tmpList.toArray(new ModelObjectProxy[tmpList
									.size()]));
					log.debug("found " + tmpList.size() + " objects for "
							+ eo.inputObject.getUid());
				}
			}
			// Rows are rebuilt in input order: for inputs [A, B] with output only for B, the
			// result is [null, objects of B].
			result = new ModelObjectProxy[inputs.length][];
			int k = 0;
			for (ModelObject in : inputs) {
				ModelObjectProxy[] out = tmpMap.get(in);
				// The missing-result diagnostic runs only when debug logging is enabled, although
				// it is written at error level; loading object_string costs an extra service call
				// per input.
				if (out == null && log.isDebugEnabled()) {
					if (in != null) {
						try {
							ModelObjectProxy inProxy = new ModelObjectProxy(
									session, in);
							TcUPropertyUtil.loadProperty(session, inProxy,
									"object_string");
							log.error("found input with no result ["
									+ TcUPropertyUtil
											.getPropertyDisplayableValue(
													session, inProxy,
													"object_string") + "]");
						} catch (Exception e) {
							log.error("failed to log input object: "
									+ e.getMessage());
						}
					} else {
						log.error("found empty input");
					}
				}
				// out may be null here; callers must expect null rows.
				result[k] = out;
				k++;
			}
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.expandGRMRelation");
		}
		return result;
	}

	/**
	 * Opens a BOM window on an item or item revision, configured by the optional revision rule,
	 * stored option set and variant rule uids, expands it and closes the window before returning.
	 * levels below 0 expands all levels in one call; levels 0 returns a record for the top line
	 * only; levels n above 0 expands level by level with batchSize lines per request. Returns null
	 * when the proxy is null or not an item or revision, when the service or window is
	 * unavailable, or when no top line is found.
	 */
	public static ExpandOutput[] expandLevel(Session session,
			ModelObjectProxy proxyItemOrRev, String revisionRuleUid,
			String soUid, String vrUid, int levels, int batchSize) {
		Tasklogger.startFunction("TcUStructureUtil.expandLevel");
		// Stays null and is returned as is when proxyItemOrRev is null, without any service call.
		ExpandOutput[] expandOutput = null;
		if (proxyItemOrRev != null) {
			if (log.isDebugEnabled())
				log.debug(String.format(
						"expanding structure for %d levels from %s '%s' '%s'",
						levels, proxyItemOrRev, revisionRuleUid, vrUid));
			// A null service returns early, before any window exists, so nothing needs closing.
			StructureManagementService structureManagementService = StructureManagementService
					.getService(session.getConnection());
			if (structureManagementService == null) {
				log.warn("no structure management service");
				return expandOutput;
			}

			// Collects every window this call opens so the finally block can close them, including
			// on early returns and exceptions.
			List<ModelObject> windows = new ArrayList<ModelObject>();

			try {
				// The cache is used from here on to switch between proxies and ModelObjects.
				TcUCacheUtil modelObjectCache = session.getCache();

				// The request is built the same way as in openBomWindow, with the request object's
				// toString text as clientId.
				CreateBOMWindowsInfo[] createBOMWindowsInfo = new CreateBOMWindowsInfo[] { new CreateBOMWindowsInfo() };
				createBOMWindowsInfo[0].clientId = createBOMWindowsInfo[0]
						.toString();
				// Only items and item revisions can be opened; any other type ends the method with
				// null, and the finally block then closes nothing.
				if (TcUTypeUtil.isTypeOf(session, proxyItemOrRev, "Item")) {
					createBOMWindowsInfo[0].item = modelObjectCache
							.getModelObject(proxyItemOrRev);
				} else if (TcUTypeUtil.isTypeOf(session, proxyItemOrRev,
						"ItemRevision")) {
					createBOMWindowsInfo[0].itemRev = modelObjectCache
							.getModelObject(proxyItemOrRev);
				} else {
					log.warn("object is no item or item revision");
					return null;
				}

				// A revision rule uid that resolves to no object is only logged, so the default
				// rule applies.
				if (!StringUtil.isNullOrEmpty(revisionRuleUid)) {
					ModelObjectProxy[] rr = TcUUtil.getObjectsForUids(session,
							revisionRuleUid);
					if (rr.length > 0) {
						createBOMWindowsInfo[0].revRuleConfigInfo = new RevisionRuleConfigInfo();
						createBOMWindowsInfo[0].revRuleConfigInfo.clientId = "RR_"
								+ createBOMWindowsInfo[0].clientId;
						createBOMWindowsInfo[0].revRuleConfigInfo.revRule = modelObjectCache
								.getModelObject(rr[0]);
					} else
						log.info("no object found for revisionRuleUid: "
								+ revisionRuleUid);
				}
				// The stored option set and the variant rule both write objectForConfigure. When
				// both uids resolve, the variant rule, set later, replaces the option set.
				if (!StringUtil.isNullOrEmpty(soUid)) {
					ModelObjectProxy[] storedOptionSet = TcUUtil
							.getObjectsForUids(session, soUid);
					if (storedOptionSet.length > 0) {
						createBOMWindowsInfo[0].objectForConfigure = modelObjectCache
								.getModelObject(storedOptionSet[0]);
					} else
						log.info("no object found for storedOptionSetUid: "
								+ soUid);
				}
				// See the stored option set above: this assignment wins when both are given.
				if (!StringUtil.isNullOrEmpty(vrUid)) {
					ModelObjectProxy[] vr = TcUUtil.getObjectsForUids(session,
							vrUid);
					if (vr.length > 0) {
						createBOMWindowsInfo[0].objectForConfigure = modelObjectCache
								.getModelObject(vr[0]);
					} else
						log.info("no object found for variantRuleUid: " + vrUid);
				}

				if (log.isTraceEnabled())
					log.trace(String.format(
							"creating BOM window %s '%s' '%s'", proxyItemOrRev,
							revisionRuleUid, vrUid));
				// Creation failures other than a null response are only logged through
				// ServiceDataHelper; the next checks look at the output itself.
				CreateBOMWindowsResponse createBOMWindowsResponse = structureManagementService
						.createBOMWindows(createBOMWindowsInfo);
				// A null response returns null; windows is still empty, so nothing is closed.
				if (createBOMWindowsResponse == null) {
					log.warn(String.format("could not create BOM window for %s|%s",
							createBOMWindowsInfo[0].item,
							createBOMWindowsInfo[0].itemRev));
					return null;
				}
				// Errors are logged but do not stop the method; the null check on the top line
				// decides.
				ServiceDataHelper.outputErrors(log,
						createBOMWindowsResponse.serviceData);

				ModelObject topLevelBomLine = null;

				// Windows are recorded first, in a separate pass, so they get closed even if no
				// usable top line is found.
				if (createBOMWindowsResponse.output != null) {
					for (int i = 0; i < createBOMWindowsResponse.output.length; i++) {
						if (createBOMWindowsResponse.output[i] != null
								&& createBOMWindowsResponse.output[i].bomWindow != null)
							windows
									.add(createBOMWindowsResponse.output[i].bomWindow);
					}
					// The top line comes from the first non-null output entry; the second loop
					// breaks there.
					for (int i = 0; i < createBOMWindowsResponse.output.length; i++) {
						if (createBOMWindowsResponse.output[i] != null) {
							topLevelBomLine = createBOMWindowsResponse.output[i].bomLine;
							break;
						}
					}
				}
				// Without a top line the method returns null; the finally block still closes any
				// window recorded above.
				if (topLevelBomLine == null) {
					log.info("specified bom line not found");
					return null;
				}

				// Negative levels skip the level loop and expand every level with one
				// expandPSAllLevels request.
				if (levels >= 0) {
					List<ExpandOutput> resultList = new ArrayList<ExpandOutput>();
					// The first level expands just the top line; each later level expands the
					// children gathered in the level before.
					List<ModelObject> childList = Arrays
							.asList(new ModelObject[] { topLevelBomLine });

					if (log.isTraceEnabled())
						log.trace(String
								.format(
										"expanding structure level %d of %d from %s '%s' '%s'",
										0, levels, proxyItemOrRev,
										revisionRuleUid, vrUid));
					// The top line's own record is built for every levels value of 0 or more, but
					// it is kept only for levels 0.
					ExpandOutput ownOutput = createExpandOutput(session,
							topLevelBomLine);
					// For levels 0, parentRevision is replaced by the input proxy, so the single
					// record points at the object the caller passed in and not at the line's
					// bl_revision.
					if (levels == 0) {
						ownOutput.parentRevision = proxyItemOrRev;
						resultList.add(ownOutput);
					}

					// Trace for levels 2: pass 1 expands the top line and collects its children;
					// pass 2 expands those children, and because l equals levels, a leaf record
					// from createExpandOutput is added for each grandchild before that pass's
					// parent records.
					for (int l = 1; l <= levels; l++) {
						if (log.isDebugEnabled())
							log.debug(String
									.format(
											"expanding structure level %d of %d from %s '%s' '%s'",
											l, levels, proxyItemOrRev,
											revisionRuleUid, vrUid));

						// Each call splits the current lines into batches of batchSize for
						// separate expandPSOneLevel requests.
						List<ExpandOutput> expandList = expandLevel1(session,
								structureManagementService, batchSize, childList
										.toArray(new ModelObject[childList
												.size()]));
						// A fresh list replaces the asList-backed first list, which cannot grow.
						childList = new ArrayList<ModelObject>();

						int countChildren = 0;
						// countChildren includes null slots, where a child was dropped by the
						// variant state check, so the traced count can be higher than the number
						// of usable children.
						for (int i = 0; i < expandList.size(); i++) {
							ExpandOutput g = expandList.get(i);
							countChildren += g.childInstanceIds.length;
							// Every childInstanceIds entry, including null slots, is passed to the
							// cache and added to childList.
							for (int k = 0; k < g.childInstanceIds.length; k++) {
								ModelObject child = modelObjectCache
										.getModelObject(g.childInstanceIds[k]);
								childList.add(child);
								// Leaf records are only made on the last level, so the result
								// holds parent records for every level plus childless records for
								// the deepest children.
								if (l >= levels) {
									ExpandOutput gc = createExpandOutput(
											session, child);
									resultList.add(gc);
								}
							}
						}

						if (log.isTraceEnabled())
							log.trace(String
									.format(
											"got %d children from %d parents on structure level %d of %d",
											countChildren, expandList.size(), l,
											levels));
						// Parent records from this level follow the leaf records added during this
						// pass.
						resultList.addAll(expandList);

						// An empty level ends the loop early, but only before the last level; at
						// the last level the loop ends anyway.
						if (childList.isEmpty() && l < levels) {
							if (log.isDebugEnabled())
								log
										.debug(String
												.format(
														"ending expand on structure level %d of %d - no children from last expand",
														l, levels));
							break;
						}
					}
					// The result order is level by level, and within the last level leaf records
					// come before parent records.
					expandOutput = resultList.toArray(new ExpandOutput[resultList
							.size()]);
				} else
					expandOutput = expandAllLevelsInternal(session,
							structureManagementService, topLevelBomLine);

				// Only logged: a null result from expandAllLevelsInternal is returned to the
				// caller as is.
				if (expandOutput == null)
					log.warn(String.format("could not expand from %s '%s' '%s'",
							proxyItemOrRev, revisionRuleUid, vrUid));
			} finally {
				// Runs on every path once the service exists, including the early returns inside
				// the try block.
				if (log.isTraceEnabled())
					log.trace("closing bom windows (" + windows.size() + ")");
				// All windows are closed in one call; when none were created, the call is skipped.
				if (!windows.isEmpty())
					structureManagementService.closeBOMWindows(windows
							.toArray(new ModelObject[windows.size()]));
				Tasklogger.endFunction("TcUStructureUtil.expandLevel");
			}
		}
		return expandOutput;
	}

	/**
	 * Builds a childless ExpandOutput for one BOM line: parentInstanceId is the line's uid,
	 * parentInstance its real occurrence, parentInstanceThread that occurrence's occ_thread and
	 * parentRevision its bl_revision. expandLevel uses it for the top line and for leaves on the
	 * last level.
	 */
	private static ExpandOutput createExpandOutput(Session session, ModelObject mo) {
		ModelObjectProxy proxy = new ModelObjectProxy(session, mo);
		ExpandOutput ownOutput = new ExpandOutput();
		// childInstanceIds is set to an empty array, so callers can iterate it without a null
		// check.
		ownOutput.parentInstanceId = proxy.getUid();
		ownOutput.childInstanceIds = new String[0];
		TcUPropertyUtil.loadProperties(session, proxy,
				"bl_real_occurrence", "bl_revision");
		// The model object value is cast to ModelObjectProxy on the next line to read occ_thread
		// from the occurrence.
		ownOutput.parentInstance = TcUPropertyUtil
				.getPropertyModelObjectValue(session, proxy, "bl_real_occurrence");
		ownOutput.parentInstanceThread = TcUPropertyUtil.getPropertyModelObjectValue(session,
				(ModelObjectProxy) ownOutput.parentInstance, "occ_thread");
		ownOutput.parentRevision = TcUPropertyUtil.getPropertyModelObjectValue(session, proxy,
				"bl_revision");
		return ownOutput;
	}

	/**
	 * Expands the given BOM lines one level in batches of batchSize lines per expandPSOneLevel
	 * request and concatenates the records in input order. batchSize must be at least 1; at 0 the
	 * index never advances.
	 */
	private static List<ExpandOutput> expandLevel1(Session session,
			StructureManagementService structureManagementService,
			int batchSize, ModelObject... topLevelBomLine) {
		Tasklogger.startFunction("TcUStructureUtil.expandLevel1");
		// Capacity is set to the number of parents, one record per expanded parent line.
		List<ExpandOutput> out = new ArrayList<ExpandOutput>(
				topLevelBomLine.length);

		// Example: 7 lines with batchSize 3 give the slices [0,3), [3,6) and [6,7), logged as 1 to
		// 3, 4 to 6 and 7 to 7 of 7.
		for (int i = 0; i < topLevelBomLine.length; i += batchSize) {
			// Math.min keeps the last slice inside the array; without it copyOfRange would pad the
			// last batch with nulls.
			ModelObject[] topLevelSubArray = Arrays.copyOfRange(topLevelBomLine,
					i, i + Math.min(batchSize, topLevelBomLine.length - i));
			if (log.isDebugEnabled())
				log.debug("expanding one level on object " + (i + 1) + " to "
						+ (i + topLevelSubArray.length) + " of "
						+ topLevelBomLine.length);

			// Each batch's records are appended in response order.
			out.addAll(Arrays.asList(expandOneLevel(session,
					structureManagementService, topLevelSubArray)));
		}

		Tasklogger.endFunction("TcUStructureUtil.expandLevel1");
		return out;
	}

	/**
	 * Expands the given BOM lines one level in a single expandPSOneLevel request and returns one
	 * ExpandOutput per output entry of the response. Each record carries the parent's revision,
	 * line uid, real occurrence and its thread, plus the uids of the child lines. Children whose
	 * bl_variant_state is not accepted by isIncludedVariantState keep a null slot. Returns null
	 * when the service returns null.
	 */
	private static ExpandOutput[] expandOneLevel(Session session,
			StructureManagementService structureManagementService,
			ModelObject... topLevelBomLine) {
		// excludeFilter "None" and expItemRev false are passed through unchanged to the service.
		ExpandPSOneLevelInfo expandPSOneLevelInput = new ExpandPSOneLevelInfo();
		expandPSOneLevelInput.parentBomLines = topLevelBomLine;
		expandPSOneLevelInput.excludeFilter = "None";

		ExpandPSOneLevelPref expandPSOneLevelPrefs = new ExpandPSOneLevelPref();
		expandPSOneLevelPrefs.expItemRev = false;

		// One round trip covers all lines of the batch.
		ExpandPSOneLevelResponse expandPSOneLevelResponse = structureManagementService
				.expandPSOneLevel(expandPSOneLevelInput,
						expandPSOneLevelPrefs);
		if (expandPSOneLevelResponse == null)
			return null;
		ServiceDataHelper.outputErrors(log, expandPSOneLevelResponse.serviceData);
		// Two arrays parallel to the response output, index i; entries stay null where the
		// response has no revision or no line.
		ModelObjectProxy[] parentItemRev = new ModelObjectProxy[expandPSOneLevelResponse.output.length];
		ModelObjectProxy[] parentBomLine = new ModelObjectProxy[expandPSOneLevelResponse.output.length];
		for (int i = 0; i < expandPSOneLevelResponse.output.length; i++) {
			if (expandPSOneLevelResponse.output[i].parent.itemRevOfBOMLine != null)
				parentItemRev[i] = new ModelObjectProxy(session,
						expandPSOneLevelResponse.output[i].parent.itemRevOfBOMLine);
			if (expandPSOneLevelResponse.output[i].parent.bomLine != null)
				parentBomLine[i] = new ModelObjectProxy(session,
						expandPSOneLevelResponse.output[i].parent.bomLine);
		}
		// bl_real_occurrence and bl_variant_state are loaded on all parent lines in one batch
		// before the per-record reads below.
		TcUPropertyUtil.loadProperties(session, parentBomLine,
				"bl_real_occurrence", "bl_variant_state");

		// Records are created in response order, not in the order of the input lines.
		ExpandOutput[] output = new ExpandOutput[expandPSOneLevelResponse.output.length];
		List<ModelObject> children = new ArrayList<ModelObject>();
		for (int i = 0; i < expandPSOneLevelResponse.output.length; i++) {
			output[i] = new ExpandOutput();
			output[i].parentRevision = parentItemRev[i];
			output[i].parentInstanceId = parentBomLine[i] == null ? null : parentBomLine[i]
					.getUid();
			output[i].parentInstance = TcUPropertyUtil.getPropertyModelObjectValue(session,
					parentBomLine[i], "bl_real_occurrence");
			output[i].parentInstanceThread = TcUPropertyUtil.getPropertyModelObjectValue(session,
					(ModelObjectProxy) output[i].parentInstance, "occ_thread");
			// Only lines with a non-null child bomLine get a uid; other slots in childInstanceIds
			// stay null.
			ExpandPSData[] children1 = expandPSOneLevelResponse.output[i].children;

			if (children1 != null) {
				ModelObjectProxy[] childBomLine = new ModelObjectProxy[children1.length];
				// childInstanceIds has exactly one slot per response child, so index k lines up
				// with children[k].
				output[i].childInstanceIds = new String[children1.length];
				for (int k = 0; k < children1.length; k++) {
					if (children1[k] != null && children1[k].bomLine != null) {
						childBomLine[k] = new ModelObjectProxy(session,
								children1[k].bomLine);
						output[i].childInstanceIds[k] = childBomLine[k].getUid();
					}
				}
			}
		}
		// Passes the children list to the batch load as an array.
		TcUPropertyUtil.loadProperties(session, children.toArray(new ModelObject[0]),
				"bl_real_occurrence", "bl_variant_state");
		for (int i = 0; i < expandPSOneLevelResponse.output.length; i++) {
			// childInstanceIds stays the empty array from ExpandOutput only if children was null.
			// Here it was always created above, so a null response children array would fail in
			// the read at children[k].
			for (int k = 0; k < output[i].childInstanceIds.length; k++) {
				// A child that fails the variant state check gets a null UID slot rather than
				// being removed, so index k still matches children[k] of the response. Callers
				// must expect null entries in childInstanceIds.
				if (!isIncludedVariantState(TcUPropertyUtil
						.getPropertyDisplayableValue(session, new ModelObjectProxy(
								session, expandPSOneLevelResponse.output[i].children[k].bomLine),
								"bl_variant_state")))
					output[i].childInstanceIds[k] = null;
			}
		}
		// Null slots may come both from missing child lines and from the variant state check.
		return output;
	}

	/**
	 * Public entry for a full expansion from a BOM line the caller already holds. Unlike
	 * expandLevel it opens and closes no BOM window, so the window behind topLevelBomLine must
	 * stay open until this call returns.
	 */
	public static ExpandOutput[] expandAllLevels(Session session,
			StructureManagementService structureManagementService,
			ModelObject topLevelBomLine) {
		return expandAllLevelsInternal(session, structureManagementService,
				topLevelBomLine);
	}

	/**
	 * Expands every level below topLevelBomLine in one expandPSAllLevels request and turns each
	 * output entry into an ExpandOutput the same way as expandOneLevel, including the null slots
	 * for children rejected by the variant state check. There is no batching, and the result is
	 * null when the service returns null.
	 */
	private static ExpandOutput[] expandAllLevelsInternal(Session session,
			StructureManagementService structureManagementService,
			ModelObject topLevelBomLine) {
		Tasklogger.startFunction("TcUStructureUtil.expandAllLevelsInternal");

		// Settings match expandOneLevel: excludeFilter "None" and expItemRev false.
		ExpandPSAllLevelsInfo expandPSAllLevelsInput = new ExpandPSAllLevelsInfo();
		expandPSAllLevelsInput.parentBomLines = new ModelObject[] { topLevelBomLine };
		expandPSAllLevelsInput.excludeFilter = "None";

		ExpandPSAllLevelsPref expandPSAllLevelsPrefs = new ExpandPSAllLevelsPref();
		expandPSAllLevelsPrefs.expItemRev = false;

		// The whole structure comes back in one response, which can be large for deep structures.
		ExpandPSAllLevelsResponse expandPSAllLevelsResponse = structureManagementService
				.expandPSAllLevels(expandPSAllLevelsInput, expandPSAllLevelsPrefs);

		if (expandPSAllLevelsResponse == null)
			return null;
		ServiceDataHelper.outputErrors(log, expandPSAllLevelsResponse.serviceData);

		// Parallel arrays indexed by output entry, null where the response has no revision or
		// line.
		ModelObjectProxy[] parentItemRev = new ModelObjectProxy[expandPSAllLevelsResponse.output.length];
		ModelObjectProxy[] parentBomLine = new ModelObjectProxy[expandPSAllLevelsResponse.output.length];
		for (int i = 0; i < expandPSAllLevelsResponse.output.length; i++) {
			if (expandPSAllLevelsResponse.output[i].parent.itemRevOfBOMLine != null)
				parentItemRev[i] = new ModelObjectProxy(session,
						expandPSAllLevelsResponse.output[i].parent.itemRevOfBOMLine);
			if (expandPSAllLevelsResponse.output[i].parent.bomLine != null)
				parentBomLine[i] = new ModelObjectProxy(session,
						expandPSAllLevelsResponse.output[i].parent.bomLine);
		}
		// One batched load for all parent lines before the per-record reads.
		TcUPropertyUtil.loadProperties(session, parentBomLine,
				"bl_real_occurrence", "bl_variant_state");

		// One record per output entry, in the response's order.
		ExpandOutput[] output = new ExpandOutput[expandPSAllLevelsResponse.output.length];
		List<ModelObject> children = new ArrayList<ModelObject>();
		for (int i = 0; i < expandPSAllLevelsResponse.output.length; i++) {
			output[i] = new ExpandOutput();
			output[i].parentRevision = parentItemRev[i];
			output[i].parentInstanceId = parentBomLine[i] == null ? null : parentBomLine[i]
					.getUid();
			output[i].parentInstance = TcUPropertyUtil.getPropertyModelObjectValue(session,
					parentBomLine[i], "bl_real_occurrence");
			output[i].parentInstanceThread = TcUPropertyUtil.getPropertyModelObjectValue(session,
					(ModelObjectProxy) output[i].parentInstance, "occ_thread");
			// As in expandOneLevel, a child without a bomLine leaves a null uid slot.
			ExpandPSData[] children1 = expandPSAllLevelsResponse.output[i].children;

			if (children1 != null) {
				ModelObjectProxy[] childBomLine = new ModelObjectProxy[children1.length];
				output[i].childInstanceIds = new String[children1.length];
				for (int k = 0; k < children1.length; k++) {
					if (children1[k] != null && children1[k].bomLine != null) {
						childBomLine[k] = new ModelObjectProxy(session,
								children1[k].bomLine);
						output[i].childInstanceIds[k] = childBomLine[k].getUid();
					}
				}
			}
		}
		TcUPropertyUtil.loadProperties(session, children.toArray(new ModelObject[0]),
				"bl_real_occurrence", "bl_variant_state");
		// The variant state check runs after all records exist, reading each child line's
		// displayable bl_variant_state.
		for (int i = 0; i < expandPSAllLevelsResponse.output.length; i++) {
			// A rejected child keeps its slot as null, so index k still matches the response's
			// children[k].
			for (int k = 0; k < output[i].childInstanceIds.length; k++) {
				if (!isIncludedVariantState(TcUPropertyUtil
						.getPropertyDisplayableValue(session, new ModelObjectProxy(
								session, expandPSAllLevelsResponse.output[i].children[k].bomLine),
								"bl_variant_state")))
					output[i].childInstanceIds[k] = null;
			}
		}
		Tasklogger.endFunction("TcUStructureUtil.expandAllLevelsInternal");
		return output;
	}

	/**
	 * Reads the notes of each occurrence into a map from note type name to note text, at the same
	 * index as the input. An occurrence without notes_ref gets an empty map; one whose note
	 * properties are missing, empty or of unequal length keeps a null entry.
	 */
	public static Map<String, String>[] getNoteOccObjects(Session session,
			ModelObjectProxy... occs) {
		Tasklogger.startFunction("TcUStructureUtil.getNoteOccObjects");
		// Raw generic array creation; each slot stays null until it is set below.
		Map<String, String>[] result = new Map[occs.length];

		// notes_ref is loaded on all occurrences in one batch before it is read.
		TcUPropertyUtil.loadProperties(session, occs, "notes_ref");
		// noteOcc[i] is the note object of occs[i], or null when there is none.
		ModelObjectProxy[] noteOcc = new ModelObjectProxy[occs.length];
		for (int i = 0; i < occs.length; i++) {
			noteOcc[i] = TcUPropertyUtil.getPropertyModelObjectValue(session,
					occs[i], "notes_ref");
		}

		// Types and texts are loaded for all note objects in one batch; null entries stand for
		// occurrences without notes.
		TcUPropertyUtil.loadProperties(session, noteOcc, "note_types",
				"note_texts");
		// Each index is handled on its own, so one occurrence's missing properties do not affect
		// the others.
		for (int i = 0; i < occs.length; i++) {
			if (noteOcc[i] != null) {
				Property noteTypesProperty = TcUPropertyUtil.getProperty(session,
						noteOcc[i], "note_types");
				Property noteTextsProperty = TcUPropertyUtil.getProperty(session,
						noteOcc[i], "note_texts");
				// Missing properties leave result[i] null, which is different from the empty map
				// given when there is no note object.
				if (noteTypesProperty == null || noteTextsProperty == null) {
					continue;
				}
				ModelObject[] noteTypes = noteTypesProperty.getModelObjectArrayValue();
				String[] noteTexts = noteTextsProperty.getStringArrayValue();
				// Types and texts are paired by index, so the lengths must match: types [T1, T2]
				// with texts ["a", "b"] give {name of T1: "a", name of T2: "b"}.
				if (noteTypes != null && noteTexts != null
						&& noteTypes.length > 0
						&& noteTypes.length == noteTexts.length) {
					// The name of each note type is loaded in one batch; noteTypeRefs[j] is paired
					// with noteTexts[j].
					ModelObjectProxy[] noteTypeRefs = TcUPropertyUtil
							.loadProperties(session, noteTypes, "name");
					result[i] = new HashMap<String, String>(noteTypeRefs.length);
					for (int j = 0; j < noteTypeRefs.length; j++) {
						String noteTypeName = TcUPropertyUtil
								.getPropertyDisplayableValue(session, noteTypeRefs[j], "name");
						// A type whose name cannot be read is skipped.
						if (noteTypeName != null) {
							// put keeps the later text for a repeated type name and returns the
							// earlier one, which triggers the warning.
							String old = result[i].put(noteTypeName,
									noteTexts[j]);
							if (old != null)
								log.warn("duplicate note with type '"
										+ noteTypeName + "'ignored on "
										+ occs[i]);
						}
					}
				}
			} else {
				// Occurrences without a note object get a shared empty map that cannot be
				// modified.
				log.debug("no notes for occurrence " + occs[i]);
				result[i] = Collections.<String, String> emptyMap();
			}
		}
		Tasklogger.endFunction("TcUStructureUtil.getNoteOccObjects");
		return result;
	}

	/**
	 * @param failureMessages
	 *            error messages of the deletion are added to this list; if
	 *            null is passed in, a list is created internally
	 * @param relations
	 *            relations to delete
	 * @return the relations where the deletion has failed if partial errors
	 *         occurred, otherwise the given relations
	 */
	public static RelationData[] deleteGRMRelation(Session session,
			List<String> failureMessages, RelationData... relations) {
		// A locally created list is never returned, so passing null just means error messages go
		// nowhere beyond the log.
		if (failureMessages == null)
			failureMessages = new ArrayList<String>();
		// Null entries in relations are skipped here and in the failure matching below.
		List<Relationship> input = new ArrayList<Relationship>(relations.length);
		for (RelationData relation : relations) {
			// The relation type is sent as given and only the resolved ends come from the cache.
			if (relation != null) {
				Relationship r = new Relationship();
				r.primaryObject = session.getCache().getModelObject(
						(ModelObjectProxy) relation.getPrimaryObject());
				r.secondaryObject = session.getCache().getModelObject(
						(ModelObjectProxy) relation.getSecondaryObject());
				r.relationType = relation.getRelationType();
				// The clientId joins primary uid, secondary uid and relation type with no
				// separator, for example "uidA" + "uidB" + "RelType" gives "uidAuidBRelType"; the
				// failure matching below rebuilds the same key.
				r.clientId = relation.getPrimaryObject().getUid()
						+ relation.getSecondaryObject().getUid()
						+ relation.getRelationType();
				input.add(r);
			}
		}
		DataManagementService dataManagementService = DataManagementService
				.getService(session.getConnection());
		// All relations are deleted in one call.
		ServiceData response = dataManagementService
				.deleteRelations(input.toArray(new Relationship[input.size()]));
		// Any error text is added as one entry, whether or not individual relations are reported
		// as failed.
		String errorMessage = ServiceDataHelper.outputErrors(log, response);
		if (!StringUtil.isNullOrEmpty(errorMessage))
			failureMessages.add(errorMessage);
		// Without partial errors, the input array itself is returned, nulls included.
		if (response.sizeOfPartialErrors() > 0) {
			List<RelationData> failedRelations = new ArrayList<RelationData>(
					response.sizeOfPartialErrors());
			for (int i = 0; i < response.sizeOfPartialErrors(); i++) {
				// Each partial error carries the clientId built above, which leads back to its
				// relation.
				String key = response.getPartialError(i).getClientId();
				for (RelationData relation : relations) {
					if (relation == null)
						continue;
					String check = relation.getPrimaryObject().getUid()
							+ relation.getSecondaryObject().getUid()
							+ relation.getRelationType();
					// The first match is taken and the inner loop ends; a key that matches nothing
					// adds no entry.
					if (key.equals(check)) {
						failedRelations.add(relation);
						break;
					}
				}
			}
			return failedRelations.toArray(new RelationData[failedRelations
					.size()]);
		}
		// Also reached when relations is empty, after a call with no relationships.
		return relations;
	}

	/**
	 * Creates a BOM view revision of type bvrType with no children under proxyParent and returns
	 * it. Success requires no partial errors and at least one created object of type "BOMView
	 * Revision"; otherwise, including after a ServiceException, a TcException is thrown. When the
	 * session user does not own the parent, the new BOM view and revision are given the parent's
	 * owning user and group.
	 */
	public static ModelObjectProxy createEmptyBVR(Session session,
			ModelObjectProxy proxyParent, String bvrType) throws TcException {
		Tasklogger.startFunction("TcUStructureUtil.createEmptyBVR");
		ModelObjectProxy ret = null;

		// One request with an empty childInfo array, so only the structure container is created.
		CreateOrUpdateRelativeStructureInfo2[] input = new CreateOrUpdateRelativeStructureInfo2[1];
		input[0] = new CreateOrUpdateRelativeStructureInfo2();
		input[0].parent = session.getCache().getModelObject(proxyParent);
		input[0].precise = true;
		// The current time is sent as last modified date; overwriteForLastModDate true is set on
		// the preference below.
		input[0].lastModifiedOfBVR = new GregorianCalendar();
		input[0].childInfo = new RelativeStructureChildInfo[0];

		// cadOccIdAttrName comes from the same settings as in createOrUpdateBVR, so both structure
		// calls name occurrence ids alike.
		CreateOrUpdateRelativeStructurePref2 pref2 = new CreateOrUpdateRelativeStructurePref2();
		pref2.cadOccIdAttrName = getBomLineOccIdAttrName();
		pref2.overwriteForLastModDate = true;
		StructureManagementService service = StructureManagementService
				.getService(session.getConnection());
		try {
			// The third argument is true here, while createOrUpdateBVR passes false.
			CreateOrUpdateRelativeStructureResponse response = service
					.createOrUpdateRelativeStructure(input, bvrType, true,
							pref2);
			ServiceDataHelper.outputErrors(log, response.serviceData);
			// Any partial error counts as failure, even when objects were created.
			if (response != null && response.serviceData.sizeOfPartialErrors() == 0 &&
				response.serviceData.sizeOfCreatedObjects() > 0) {
				ModelObjectProxy createdBVR = null;
				ModelObjectProxy bomView = null;
				// Created objects are sorted by type; if several objects share a type, the last
				// one wins.
				for (int i = 0; i < response.serviceData.sizeOfCreatedObjects(); i++) {
					ModelObject mo = response.serviceData.getCreatedObject(i);
					if (TcUTypeUtil.isTypeOf(session, mo, "BOMView"))
						bomView = new ModelObjectProxy(session, mo);
					else if (TcUTypeUtil.isTypeOf(session, mo, "BOMView Revision"))
						createdBVR = new ModelObjectProxy(session, mo);
				}
				// Without a created "BOMView Revision" the method ends in the TcException below.
				if (createdBVR != null) {
					// Ownership is only changed when the parent belongs to another user, so the
					// new objects share the parent's owner.
					if (!TcUUtil.isOwnedBySessionUser(session, proxyParent))
						TcUUtil.changeOwnership(session, TcUPropertyUtil.getPropertyModelObjectValue(session, proxyParent, "owning_user"),
								TcUPropertyUtil.getPropertyModelObjectValue(session, proxyParent, "owning_group"),
								createdBVR, bomView);
					ret = createdBVR;
				}
			}
		} catch (ServiceException e) {
			log.debug("could not create BVR '" + bvrType + "' on " + proxyParent, e);
		}
		// object_string is loaded on the parent before the message naming it is built; the
		// exception covers both failed creation and a caught ServiceException.
		if (ret == null) {
			TcUPropertyUtil.loadProperty(session, proxyParent, "object_string");
			log.debug("could not create BVR [" + bvrType + "] on " + proxyParent);
			throw new TcException("could not create BVR [" + bvrType + "] on " + proxyParent);
		}
		Tasklogger.endFunction("TcUStructureUtil.createEmptyBVR");
		return ret;
	}

	/**
	 * Creates or updates child occurrences for each parent in input with one
	 * createOrUpdateRelativeStructure call. For each parent, the first BOM view revision of
	 * bvrType is checked out unless it is already out, and its last_mod_date is copied into the
	 * request. Revisions checked out here are checked in again in the finally block. Returns the
	 * response, or null after a ServiceException, which is only logged.
	 */
	private static CreateOrUpdateRelativeStructureResponse createOrUpdateBVR(
			Session session, CreateOrUpdateRelativeStructureInfo2[] input,
			String bvrType) {
		Tasklogger.startFunction("TcUStructureUtil.createOrUpdateBVR");
		CreateOrUpdateRelativeStructureResponse response = null;
		// Holds only revisions this method checked out itself; as a set, a revision shared by two
		// inputs is checked in once.
		Set<ModelObjectProxy> checkout = new HashSet<ModelObjectProxy>();
		try {
			// Each parent's proxy is looked up again to find its existing BOM view revision.
			for (CreateOrUpdateRelativeStructureInfo2 info : input) {
				ModelObjectProxy parentProxy = new ModelObjectProxy(session, info.parent);
				// Only the first revision of the type is used when a parent has several.
				ModelObjectProxy[] bvs = getBomViewRevisions(session, parentProxy, bvrType);
				ModelObjectProxy bvr = null;
				if (bvs != null && bvs.length > 0)
					bvr = bvs[0];

				// A parent without such a revision keeps the lastModifiedOfBVR the caller set.
				if (bvr != null) {
					if (log.isDebugEnabled())
						log.debug("check out " + bvr);
					// An object checked out before this call stays checked out after it, because
					// it is not added to the set.
					if (!TcUReservationUtil.isCheckedOut(session, bvr)) {
						checkout.add(bvr);
						TcUReservationUtil.checkout(session, "", "", bvr);
					}
					// The revision's own last_mod_date is sent so the server sees the current
					// state.
					try {
						TcUPropertyUtil.loadProperties(session, bvr, "last_mod_date");
						info.lastModifiedOfBVR = TcUPropertyUtil.getProperty(session, bvr, "last_mod_date").getCalendarValue();
					} catch (Exception e) {
						if (log.isDebugEnabled())
							log.debug("could not get 'last_mod_date' from " + bvr + " using current time", e);
						// Falls back to the current time when the date cannot be read;
						// overwriteForLastModDate is set to true below.
						info.lastModifiedOfBVR = new GregorianCalendar();
					}
					if (log.isDebugEnabled()) {
						log.debug("bvr: " + bvr);
						log.debug("lastModifiedOfBVR: " + new DateUtil().getUTCDateString(info.lastModifiedOfBVR));
					}
				}
			}

			// Same preference settings as createEmptyBVR.
			CreateOrUpdateRelativeStructurePref2 pref2 = new CreateOrUpdateRelativeStructurePref2();
			pref2.cadOccIdAttrName = getBomLineOccIdAttrName();
			pref2.overwriteForLastModDate = true;

			StructureManagementService service = StructureManagementService.getService(session.getConnection());
			// The third argument is false here; createEmptyBVR passes true.
			response = service.createOrUpdateRelativeStructure(input, bvrType, false, pref2);
			ServiceDataHelper.outputErrors(log, response.serviceData);
		} catch (ServiceException e) {
			log.debug("create or update bom line not successful", e);
		} finally {
			// Iterates over a copy of the set.
			for (ModelObjectProxy bvr : checkout.toArray(new ModelObjectProxy[checkout.size()])) {
				if (log.isDebugEnabled())
					log.debug("check in  " + bvr.getUid());
				// Checks state again before check-in; a failed check-in is only logged and never
				// thrown.
				if (TcUReservationUtil.isCheckedOut(session, bvr)) {
					ModelObjectProxy[] inBvr = TcUReservationUtil.checkin(session, bvr);
					log.info("check in " + (inBvr.length >= 1 ? "" : "NOT ") + "ok");
				}
			}
		}
		Tasklogger.endFunction("TcUStructureUtil.createOrUpdateBVR");
		return response;
	}

	/**
	 * Adds or updates one occurrence per child item under parent's BOM view revision of bvrType.
	 * All array arguments are read at the same index i, so their lengths must be at least that of
	 * instanceNamesEff, and childItems must be no longer. created and occurrenceThreadIfExists are
	 * output arrays filled here. Throws a TcException listing the instances missing from the
	 * response.
	 */
	public static void createOrUpdateChildItems(Session session,
			// Parent Item where the children are added
			ModelObjectProxy parent,
			// Child items to add
			ModelObjectProxy[] childItems,
			// List of instancenames that need to be set/are already set (order
			// corresponding to childItems)
			String[] instanceNamesEff,
			// List of transforms of the instances
			double[][] transforms,
			// Structure type where the instances have to be added
			String bvrType,
			// Filled with true for each instance that is created, false if updated
			Boolean[] created,
			// In case of an returned Objects via occurrence thread instead of
			// occurrence, overwrite it with the corresponding occurrence thread
			IPdmModelObject[] occurrenceThreadIfExists,

			// List of override names, their order corresponds to childItems
			String[] overridenames) throws TcException {
		// The Tasklogger pair spans the whole method, including the throw at the end.
		Tasklogger.startFunction("TcUStructureUtil.createOrUpdateChildItems");
		try {

			// Init list of occurrence names
			String[] instanceNames = new String[instanceNamesEff.length];
			// An override name replaces the effective name: effective "Part.1" with override null
			// stays "Part.1", and with override "X" becomes "X". Those names are looked up on the
			// parent next, which gives an array of existing child items with null where no
			// occurrence has the name, then item_id is loaded on new and existing items in one
			// batch.
			for (int i = 0; i < instanceNames.length; i++)
				instanceNames[i] = overridenames[i] == null ? instanceNamesEff[i]
						: overridenames[i];
			// First: find out if children to ADD to this parent already exist
			// on this parent (according to the occurrence/instance-names)
			// --> Required to determine if there is a conflict between item-ids
			// of existing and target items
			ModelObjectProxy[] existingChilds = getChildForOccId(session,
					parent, bvrType, instanceNames);

			// Properties for verification if existing bvr/ bvrs children match
			TcUPropertyUtil.loadProperties(session,
					ArrayUtil.concat(childItems,
							existingChilds), "item_id");

			// Descriptor for adding child items to the parent
			RelativeStructureChildInfo[] childInfo = new RelativeStructureChildInfo[childItems.length];
			// One child info per child item, built by createRelativeStructureChildInfo with the
			// instance name and transform.
			for (int i = 0; i < childInfo.length; i++) {
				// The cadOccId on the next step is empty for a name not yet under the parent and
				// equals the instance name for an existing one.
				childInfo[i] = createRelativeStructureChildInfo(session,
						instanceNames[i], transforms[i], childItems[i]);
				// --> If not existing add child with empty cadOccId, else with
				// the occurrence name
				childInfo[i].cadOccId = (existingChilds[i] == null) ? ""
						: instanceNames[i];
				childInfo[i].clientId = instanceNames[i];

				// --> Item-IDs Vergleichen
				if (existingChilds[i] == null)
					created[i] = true;
				else {
					// An occurrence with this name exists, so its item_id is compared with the new
					// child's.
					String oldProdId = TcUPropertyUtil
							.getPropertyDisplayableValue(session,
									existingChilds[i], "item_id");
					String newProdId = TcUPropertyUtil
							.getPropertyDisplayableValue(session,
									childItems[i], "item_id");
					// Equal ids, or an id that cannot be read, count as an update (false);
					// different ids count as created (true), like a name not found at all.
					if (oldProdId == null || newProdId == null
							|| oldProdId.equals(newProdId))
						created[i] = false;
					else
						// item ids do not match
						created[i] = true;
				}
			}

			// Descriptor for the parent under which the childs will be added
			CreateOrUpdateRelativeStructureInfo2 createBVRParents = new CreateOrUpdateRelativeStructureInfo2();
			// The parent descriptor uses the current time here; createOrUpdateBVR replaces it with
			// the existing revision's last_mod_date when one is found.
			createBVRParents.parent = session.getCache().getModelObject(parent);
			createBVRParents.precise = true;
			createBVRParents.lastModifiedOfBVR = new GregorianCalendar();
			createBVRParents.childInfo = childInfo;

			// Checkout, the structure call and check-in all happen inside createOrUpdateBVR.
			CreateOrUpdateRelativeStructureResponse response = createOrUpdateBVR(
					session, new CreateOrUpdateRelativeStructureInfo2[] { createBVRParents },
					bvrType);

			// With a null response there is no service data to report.
			String errorMsg = ServiceDataHelper.outputErrors(log,
					response != null ? response.serviceData : null);
			StringBuilder sbFailedMessages = new StringBuilder();
			boolean success = true;

			// A null response or output marks the whole call as failed, and only the error text is
			// reported.
			if (response != null && response.output != null) {
				for (int i = 0; i < childItems.length; i++) {
					// Output is read by instance name, the clientId set above.
					Object createdObject = response.output.get(instanceNames[i]);
					if (createdObject != null) {
						if (createdObject instanceof ModelObject) {
							ModelObject moCreated = (ModelObject) createdObject;
							// Only occurrence thread results are copied back; for other result
							// types the slot keeps whatever the caller put there.
							if (TcUTypeUtil.isTypeOf(session, moCreated,
									"PSOccurrenceThread")) {
								occurrenceThreadIfExists[i] = new ModelObjectProxy(
										session, moCreated);
							}
						}
						log.debug("Instance for " + parent + " -["
								+ instanceNames[i] + "]-> " + childItems[i]
								+ " "
								+ (created[i] ? "created." : "updated."));
					} else {
						// A missing entry adds its line to the exception message and makes the
						// call fail, but the remaining children are still checked first.
						String msg = "Instance " + parent + " -["
								+ instanceNames[i] + "]-> " + childItems[i]
								+ " not " + (created[i] ? "created." : "updated.");
						log.debug(msg);
						sbFailedMessages.append(' ');
						sbFailedMessages.append(msg);
						success = false;
					}
				}
			} else
				success = false;

			// The message joins the per-instance lines with the service error text.
			if (!success) {
				throw new TcException(sbFailedMessages.toString() + " " + errorMsg);
			}
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.createOrUpdateChildItems");
		}
	}

	/**
	 * Builds the child descriptor for one occurrence: the child item from the cache, a copy of the
	 * transform and the occurrence name. The name always goes into bl_occurrence_name. With TcIC
	 * compatibility enabled, it is also written to the configured occurrence property, or, when
	 * none is configured or it equals bl_occurrence_name, as an occurrence note.
	 */
	private static RelativeStructureChildInfo createRelativeStructureChildInfo(
			Session session, String occName, double[] transform,
			ModelObjectProxy child) {
		Tasklogger.startFunction("TcUStructureUtil.createRelativeStructureChildInfo");
		// Capacities of 1 and 2 are hints only; the lists grow when needed.
		List<AttributesInfo> attributesList = new ArrayList<AttributesInfo>(1);
		List<OccNote> notesList = new ArrayList<OccNote>(2);
		// bl_occurrence_name is always the first attribute, whatever the settings.
		AttributesInfo occNameAttributes = new AttributesInfo();
		occNameAttributes.name = "bl_occurrence_name";
		occNameAttributes.value = occName;
		attributesList.add(occNameAttributes);

		// Read on every call, so settings changes apply to the next child.
		TcICCompatibilityInfo tcICCompatibility = Settings.get().getTeamcenter()
				.getTcICCompatibility();
		if (tcICCompatibility != null && tcICCompatibility.isEnabled()) {
			if (log.isTraceEnabled())
				log.trace("using TcIC compatibility");
			// Example: a configured property "P" gives attributes bl_occurrence_name=name and
			// P=name; no property, or bl_occurrence_name itself, gives a note instead.
			String occurrenceProperty = tcICCompatibility.getOccurrenceProperty();
			if (!StringUtil.isNullOrEmpty(occurrenceProperty) &&
				!occNameAttributes.name.equals(occurrenceProperty)) {
				AttributesInfo compatibilityAttribute = new AttributesInfo();
				compatibilityAttribute.name = occurrenceProperty;
				compatibilityAttribute.value = occName;
				attributesList.add(compatibilityAttribute);
				log.debug("setting instancename " + occName + " to property '"
						+ occurrenceProperty + "'");
			} else {
				// The note type defaults to "catiaOccurrenceName" when none is configured;
				// getChildForOccId and getInstanceNames apply the same default when reading.
				String occNote = tcICCompatibility.getOccurrenceNote();
				if (StringUtil.isNullOrEmpty(occNote))
					occNote = "catiaOccurrenceName";
				OccNote noteInput = new OccNote();
				noteInput.noteType = occNote;
				noteInput.noteText = occName;
				notesList.add(noteInput);
				log.debug("setting instancename " + occName + " to note '" + occNote + "'");
			}
		}

		RelOccInfo reloccInfo = new RelOccInfo();
		// The transform is copied, so later changes to the caller's array do not affect the
		// request; null becomes an empty array.
		reloccInfo.occTransform = (transform != null) ? Arrays.copyOf(transform,
				transform.length) : new double[0];
		reloccInfo.asRequired = false;
		reloccInfo.attrsToSet = attributesList
				.toArray(new AttributesInfo[attributesList.size()]);
		reloccInfo.occNotes = notesList.toArray(new OccNote[notesList.size()]);

		// The child is resolved through the session cache like every other service input.
		RelativeStructureChildInfo childAWRel = new RelativeStructureChildInfo();
		childAWRel.child = session.getCache().getModelObject(child);
		childAWRel.occInfo = reloccInfo;

		Tasklogger.endFunction("TcUStructureUtil.createRelativeStructureChildInfo");
		return childAWRel;

	}

	/**
	 * Removes the given occurrences from oldParent's structure of type bvrType with one
	 * deleteRelativeStructure call. The BOM view revision is taken from the first occurrence's
	 * parent_bvr, so all occurrences must belong to that revision. It is checked out if needed and
	 * checked in again only when this method checked it out. A ServiceException becomes a
	 * TcException; errors in the response are only logged.
	 */
	public static void deleteChildren(Session session,
			ModelObjectProxy oldParent, String bvrType,
			ModelObjectProxy... occurrenceThreadProxy) throws TcException {
		Tasklogger.startFunction("TcUStructureUtil.deleteChild");
		try {
			// Nothing to remove: returns before any service call.
			if (occurrenceThreadProxy.length <= 0)
				return;

			// Remembers whether this call did the checkout, so a revision checked out before is
			// left checked out.
			boolean bvrCheckout = false;
			ModelObjectProxy bvr = null;
			try {
				// occ_thread and parent_bvr are loaded on all occurrences in one batch.
				TcUPropertyUtil.loadProperties(session, occurrenceThreadProxy,
						"occ_thread", "parent_bvr");
				bvr = TcUPropertyUtil
						.getPropertyModelObjectValue(session,
								occurrenceThreadProxy[0], "parent_bvr");

				TcUPropertyUtil
						.loadProperties(session, bvr, "last_mod_date");

				// The date is read before checkout and sent as lastModifiedOfBVR with the delete.
				Calendar bvrLastModDate = TcUPropertyUtil
						.getProperty(session, bvr, "last_mod_date")
						.getCalendarValue();
				if (!TcUReservationUtil.isCheckedOut(session, bvr)) {
					TcUReservationUtil.checkout(session, "", "", bvr);
					bvrCheckout = true;
				}

				// The list keeps order while dropping duplicate thread uids: occurrences [o1, o2,
				// o3] where o1 and o3 share thread t1 give [t1, t2].
				List<String> childToDeleteList = new ArrayList<String>(
						occurrenceThreadProxy.length);
				for (int k = 0; k < occurrenceThreadProxy.length; k++) {
					ModelObjectProxy toRemove = TcUPropertyUtil
							.getPropertyModelObjectValue(
									session,
									occurrenceThreadProxy[k],
									"occ_thread");
					// The service deletes by occurrence thread uid, not by occurrence.
					if (!childToDeleteList.contains(toRemove.getUid()))
						childToDeleteList.add(toRemove.getUid());
					else
						log.debug("ignoring duplicate occ_thread " +
								toRemove.getUid());
				}

				// One descriptor for the one parent; all thread uids go together.
				DeleteRelativeStructureInfo2[] deleteInput = new DeleteRelativeStructureInfo2[1];
				deleteInput[0] = new DeleteRelativeStructureInfo2();
				deleteInput[0].childInfo = childToDeleteList
						.toArray(new String[childToDeleteList.size()]);
				deleteInput[0].lastModifiedOfBVR = bvrLastModDate;
				deleteInput[0].parent = session.getCache().getModelObject(
						oldParent);

				// overwriteForLastModDate is true, as in the create and update calls.
				DeleteRelativeStructurePref2 pref2 = new DeleteRelativeStructurePref2();
				pref2.overwriteForLastModDate = true;

				StructureManagementService service = StructureManagementService
						.getService(session.getConnection());
				DeleteRelativeStructureResponse response = service
						.deleteRelativeStructure(deleteInput, bvrType, pref2);

				// Delete errors are only logged; the method then returns normally.
				ServiceDataHelper.outputErrors(log, response.serviceData);
			} catch (ServiceException e) {
				// The exception lists the occurrences and parent for context and keeps the cause.
				throw new TcException("remove children "
						+ Arrays.toString(occurrenceThreadProxy) + " on "
						+ oldParent + " not successful", e);
			} finally {
				// Check-in runs even after an exception, but only for a revision this call checked
				// out and that is still checked out.
				if (bvrCheckout && bvr != null) {
					if (TcUReservationUtil.isCheckedOut(session, bvr))
						TcUReservationUtil.checkin(session, bvr);
				}
			}
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.deleteChild");
		}
	}

	/**
	 * Returns mo's structure revisions whose BOM view has view_type equal to bvrType, compared
	 * without case; a null bvrType keeps all of them. Returns an empty array when there are none,
	 * never null.
	 */
	public static ModelObjectProxy[] getBomViewRevisions(Session session,
			ModelObjectProxy mo, String bvrType) {
		Tasklogger.startFunction("TcUStructureUtil.getBomViewRevisions");
		try {
			// structure_revisions is loaded before it is read, then bom_view on all revisions in
			// one batch.
			TcUPropertyUtil.loadProperties(session, mo, "structure_revisions");
			ModelObjectProxy[] revisions = TcUPropertyUtil
					.getPropertyModelObjectArrayValue(session,
							mo, "structure_revisions");
			if (revisions != null && revisions.length > 0) {
				TcUPropertyUtil.loadProperties(session, revisions, "bom_view");

				List<ModelObjectProxy> finalList = new ArrayList<ModelObjectProxy>(
						revisions.length);
				// Order follows structure_revisions, so callers that take the first entry get the
				// first matching revision.
				for (int i = 0; i < revisions.length; i++) {
					ModelObjectProxy bomView = TcUPropertyUtil
							.getPropertyModelObjectValue(session,
									revisions[i], "bom_view");

					// view_type is loaded one BOM view at a time, so each revision costs its own
					// service call.
					TcUPropertyUtil.loadProperties(session, bomView,
							"view_type");
					String view_type = TcUPropertyUtil
							.getPropertyDisplayableValue(session, bomView,
									"view_type");
					// Example: bvrType "View" keeps a revision whose view_type shows as "view".
					if (bvrType != null
							&& !bvrType.equalsIgnoreCase(view_type))
						continue;
					finalList.add(revisions[i]);
				}
				// The capacity hint equals the number of revisions, the maximum possible size.
				return finalList.toArray(new ModelObjectProxy[finalList.size()]);
			} else {
				if (log.isTraceEnabled())
					log.trace("revision has no children");
				// Returned when the object has no structure revisions at all.
				return new ModelObjectProxy[0];
			}
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.getBomViewRevisions");
		}
	}

	/**
	 * Finds, for each occurrence name, the child item of the first occurrence under
	 * parentItemRev's structure of type bvrType that carries that name. The result is
	 * index-aligned with occNames, with null for names not found. Names are read from
	 * occurrence_name by default, or with TcIC compatibility from the configured property or,
	 * failing that, from a note of the configured or default type.
	 */
	private static ModelObjectProxy[] getChildForOccId(Session session,
			ModelObjectProxy parentItemRev, String bvrType, String... occNames) {
		Tasklogger.startFunction("TcUStructureUtil.getChildForOccId");
		// All slots start null and are only filled by a match.
		ModelObjectProxy[] result = new ModelObjectProxy[occNames.length];

		try {
			// The same three cases as createRelativeStructureChildInfo uses when writing: the
			// default property, a configured property, or a note.
			String occurrenceProperty = "occurrence_name";
			String occurrenceNote = null;
			TcICCompatibilityInfo tcICCompatibility = Settings.get()
					.getTeamcenter().getTcICCompatibility();
			if (tcICCompatibility != null && tcICCompatibility.isEnabled()) {
				if (log.isTraceEnabled())
					log.trace("using TcIC compatibility");
				occurrenceProperty = tcICCompatibility.getOccurrenceProperty();
				// A null occurrenceProperty switches the loop below to reading notes.
				if (StringUtil.isNullOrEmpty(occurrenceProperty)) {
					occurrenceProperty = null;
					occurrenceNote = tcICCompatibility.getOccurrenceNote();
					if (StringUtil.isNullOrEmpty(occurrenceNote))
						occurrenceNote = "catiaOccurrenceName";
				}
			}

			// All revisions of the type are scanned, not only the first.
			ModelObjectProxy[] bomViewRevisions = getBomViewRevisions(session,
					parentItemRev, bvrType);
			if (bomViewRevisions != null) {
			TcUPropertyUtil.loadProperties(session, bomViewRevisions,
					"bvr_occurrences");
			for (ModelObjectProxy bomViewRevision : bomViewRevisions) {

				// bvr_occurrences was loaded above for all revisions, which getOccurrenceObjects
				// checks for.
				ModelObject[] occObjects = getOccurrenceObjects(session,
						parentItemRev, bomViewRevision);
				ModelObjectProxy[] occ = TcUPropertyUtil.loadProperties(session, occObjects, occurrenceProperty,
						"child_item", "notes_ref");

				// Notes are read once per revision for all its occurrences, index-aligned with
				// occ.
				Map<String,String>[] noteMaps = occurrenceProperty != null ? null
						: getNoteOccObjects(session, occ);

				// Each occurrence's name is compared with every requested name.
				for (int k = 0; k < occ.length; k++) {
					String occCheck = null;
					if (occurrenceProperty != null)
						occCheck = TcUPropertyUtil
								.getPropertyDisplayableValue(session, occ[k],
				                        occurrenceProperty);
					else
						occCheck = noteMaps[k] == null ? null
								: noteMaps[k].get(occurrenceNote);
					for (int j = 0; j < occNames.length; j++) {
						// The result[j] null check keeps the first match; Objects.equals also
						// matches a null requested name with an occurrence whose name is null.
						if (result[j] == null
								&& Objects.equals(occNames[j], occCheck)) {
							ModelObjectProxy chck = TcUPropertyUtil
									.getPropertyModelObjectValue(session,
											occ[k], "child_item");
							// An occurrence without a child item does not fill the slot, so a
							// later occurrence with the same name can still match.
							if (chck != null)
								result[j] = chck;
						}
					}
				}
			}
			}

		} finally {
			Tasklogger.endFunction("TcUStructureUtil.getChildForOccId");
		}
		return result;
	}

	/**
	 * Maps each occurrence under parentItemRev's structures of type bvrType to its child item.
	 * Occurrences are collected across all matching BOM view revisions, and those without a
	 * child_item property are left out; an empty map means no structure or no occurrences.
	 */
	public static Map<ModelObjectProxy, ModelObjectProxy> getChildren(
			Session session, ModelObjectProxy parentItemRev, String bvrType) {
		Tasklogger.startFunction("TcUStructureUtil.getChildren");
		Map<ModelObjectProxy, ModelObjectProxy> result = new HashMap<ModelObjectProxy, ModelObjectProxy>();
		// bvr_occurrences is loaded for all revisions in one batch before getOccurrenceObjects
		// reads it.
		ModelObjectProxy[] bomViewRevisions = getBomViewRevisions(session,
				parentItemRev, bvrType);
		if (bomViewRevisions != null) {
		TcUPropertyUtil.loadProperties(session, bomViewRevisions,
				"bvr_occurrences");
		for (ModelObjectProxy bomViewRevision : bomViewRevisions) {

			// Occurrences come from bvr_occurrences or, when that property is absent, from a BOM
			// window expansion.
			ModelObject[] occ = getOccurrenceObjects(session, parentItemRev,
					bomViewRevision);

			if (occ != null)
				for (int i = 0; i < occ.length; i++) {
					ModelObjectProxy occProxy = new ModelObjectProxy(session,
							occ[i]);
					// child_item is loaded one occurrence at a time, which is one service call
					// each.
					TcUPropertyUtil.loadProperties(session, occProxy,
							"child_item");
					Property child = TcUPropertyUtil.getProperty(session,
							occProxy, "child_item");
					// Keys are occurrence proxies, so equal proxies from two revisions would share
					// one entry.
					if (child != null) {
						ModelObject childMO = child.getModelObjectValue();
						result.put(occProxy, new ModelObjectProxy(session,
								childMO));
					}

				}
		}
		}
		Tasklogger.endFunction("TcUStructureUtil.getChildren");
		return result;
	}

	/**
	 * @param bomViewRevisionProxy
	 *          -- If it has the property bvr_occurrences the method returns
	 *          its occurrences, otherwise the method uses the input
	 *          parentItemRev to determine the occurrences with a BOM window
	 */
	public static ModelObject[] getOccurrenceObjects(Session session,
			ModelObjectProxy parentItemRev, ModelObjectProxy bomViewRevisionProxy) {
		// Stays empty when the property is present but has no value.
		ModelObject[] occ = new ModelObject[0];

		// The property check is made on the cached ModelObject, not through the proxy.
		ModelObject mo = session.getCache().getModelObject(bomViewRevisionProxy);
		// The callers shown here load bvr_occurrences beforehand, so the fallback below applies
		// when that property is still absent from the object.
		if (Arrays.asList(mo.getPropertyNames()).contains("bvr_occurrences")) {
			Property occs = TcUPropertyUtil.getProperty(session, bomViewRevisionProxy,
					"bvr_occurrences");
			if (occs != null)
				occ = occs.getModelObjectArrayValue();
		} else {
			// The fallback opens and closes a BOM window through expandLevel, which is much
			// heavier than reading a property.
			log.info("property [bvr_occurrences] not found using BOM window functionality for occurrences");
			ModelObjectProxy[] occProxies = getOccChildrenWithBomWindow(session,
					parentItemRev);
			occ = session.getCache().getModelObjects(occProxies);
		}
		return occ;
	}

	/**
	 * Finds the occurrences directly under parentItemRev by expanding one level in a BOM window
	 * with the default revision rule and batch size 1. From the records it keeps the real
	 * occurrence (parentInstance) of each record whose parentRevision differs from parentItemRev.
	 * Returns an empty array when the expansion gives nothing.
	 */
	private static ModelObjectProxy[] getOccChildrenWithBomWindow(
			Session session, ModelObjectProxy parentItemRev) {
		Tasklogger.startFunction("TcUStructureUtil.getOccChildrenWithBomWindow");
		List<ModelObjectProxy> res = new ArrayList<ModelObjectProxy>();
		// levels 1 makes expandLevel return the top line's record plus one childless record per
		// child line, each created by createExpandOutput.
		ExpandOutput[] expandOutput = expandLevel(session, parentItemRev, null,
				null, null, 1, 1);// window anlegen
		if (expandOutput != null) {
			for (ExpandOutput eo : expandOutput) {
				// The revision check is meant to drop the top line's own record; instanceof also
				// drops records without a usable occurrence.
				if (!parentItemRev.equals(eo.parentRevision) && (eo.parentInstance instanceof ModelObjectProxy)) {
					ModelObjectProxy bvl = (ModelObjectProxy) eo.parentInstance;
					res.add(bvl);
				}
			}
		}
		Tasklogger.endFunction("TcUStructureUtil.getOccChildrenWithBomWindow");
		return res.toArray(new ModelObjectProxy[res.size()]);
	}

	/**
	 * Picks the BOM view revision type: with TcIC compatibility, the configured type or "catia";
	 * otherwise the session's cached PSE_default_view_type, then the server preference, and "view"
	 * when both are empty.
	 */
	public static String getBvrType(Session session) {
		Tasklogger.startFunction("TcUStructureUtil.getBvrType");
		try {
			// TcIC settings take priority over the preference.
			TcICCompatibilityInfo tcICCompatibility = Settings.get()
					.getTeamcenter().getTcICCompatibility();
			if (tcICCompatibility != null && tcICCompatibility.isEnabled()) {
				if (!StringUtil.isNullOrEmpty(tcICCompatibility
						.getBomViewRevisionType()))
					return tcICCompatibility.getBomViewRevisionType();
				else
					return "catia";
			}

			// A non-empty value stored in the session avoids a server call on later calls.
			Object defaultViewType = session
					.getStoredPreferencece(defaultViewTypePreference);
			if (defaultViewType instanceof String) {
				String defaultViewTypeString = (String) defaultViewType;
				if (!StringUtil.isNullOrEmpty(defaultViewTypeString))
					return defaultViewTypeString;
			}

			// Only reached when the session holds no usable value.
			String defaultViewTypeFromPreference = TcUUtil.getStringPreference(
					session, defaultViewTypePreference);
			// The fallback "view" is not stored, so an empty preference is read from the server
			// again on every call.
			if (StringUtil.isNullOrEmpty(defaultViewTypeFromPreference))
				return "view";
			else {
				session.storePreference(defaultViewTypePreference,
						defaultViewTypeFromPreference);
				return defaultViewTypeFromPreference;
			}
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.getBvrType");
		}
	}

	/**
	 * Returns the attribute name sent as cadOccIdAttrName in structure updates: with TcIC
	 * compatibility the configured BOM line occurrence property or "catiaOccurrenceName",
	 * otherwise "bl_occurrence_name".
	 */
	public static String getBomLineOccIdAttrName() {
		TcICCompatibilityInfo tcICCompatibility = Settings.get()
				.getTeamcenter().getTcICCompatibility();
		if (tcICCompatibility != null && tcICCompatibility.isEnabled()) {
			if (!StringUtil.isNullOrEmpty(tcICCompatibility
					.getBomLineOccurrenceProperty()))
				return tcICCompatibility.getBomLineOccurrenceProperty();
			else
				return "catiaOccurrenceName";
		}
		return "bl_occurrence_name";
	}

	/**
	 * Accepts exactly "?" or "Y" in either case; null, empty and every other value count as
	 * excluded, so a child whose bl_variant_state cannot be read gets a null slot.
	 */
	private static boolean isIncludedVariantState(String val) {
		return "?".equals(val) || "Y".equalsIgnoreCase(val);
	}

	/**
	 * Returns the objects that reference proxy, as reported by one whereReferenced call, skipping
	 * null referencers. Only output entries whose input object equals the requested object are
	 * used.
	 */
	public static ModelObjectProxy[] getReferencedObjects(Session session, ModelObjectProxy proxy) {
		Tasklogger.startFunction("TcUStructureUtil.getReferencedObjects");
		DataManagementService dataManagementService = DataManagementService.getService(session.getConnection());
		ModelObject item = session.getCache().getModelObject(proxy);
		// The second argument, 1, is passed through to the service unchanged.
		WhereReferencedResponse whereReferencedRes = dataManagementService.whereReferenced(new ModelObject[]{item}, 1);
		ServiceDataHelper.outputErrors(log, whereReferencedRes.serviceData);
		List<ModelObjectProxy> newLst = new ArrayList<ModelObjectProxy>();
		if (whereReferencedRes.output != null && whereReferencedRes.output.length > 0) {
			for (WhereReferencedOutput whereRefernceOp : whereReferencedRes.output) {
				// Matching on the input object keeps entries for other objects out of the result.
				if (whereRefernceOp.inputObject.equals(item)) {
					for (int i = 0; i < whereRefernceOp.info.length; i++) {
						if (whereRefernceOp.info[i].referencer != null) {
							newLst.add(new ModelObjectProxy(session, whereRefernceOp.info[i].referencer));
						}
					}
				}
			}
		}

		Tasklogger.endFunction("TcUStructureUtil.getReferencedObjects");
		return (newLst.toArray(new ModelObjectProxy[newLst.size()]));
	}

	/**
	 * Returns the objects that reference proxy through relationName, limited to objectType. A
	 * plain where-referenced query runs first, and the filtered query is sent only when at least
	 * one referencer has objectType; otherwise the result is empty.
	 */
	public static ModelObjectProxy[] getReferencedObjectsByRelationName(Session session, ModelObjectProxy proxy, String objectType, String relationName) {
		Tasklogger.startFunction("TcUStructureUtil.getReferencedObjectsByRelationName");
		List<ModelObjectProxy> newLst = new ArrayList<ModelObjectProxy>();
		try {
			// The first query decides whether the second one is needed.
			ModelObjectProxy[] referencedObject = getReferencedObjects(session, proxy);
			boolean mustUseNewFunction = false;
			// The loop stops at the first referencer of the requested type.
			if (referencedObject != null && referencedObject.length > 0) {
				for (ModelObjectProxy modelObjectProxy : referencedObject) {
					if (modelObjectProxy != null) {
						if (modelObjectProxy != null && TcUTypeUtil.isTypeOf(session, modelObjectProxy, objectType)) {
							mustUseNewFunction = true;
							break;
						}
					}
				}
			}
			// An empty array is returned, and the finally block still ends the Tasklogger entry.
			if (!mustUseNewFunction) {
				log.debug("no object with correct type found");
				return (new ModelObjectProxy[0]);
			} else {
				log.debug("using whereReferencedByRelationName API");
				DataManagementService dataManagementService = DataManagementService.getService(session.getConnection());
				ModelObject item = session.getCache().getModelObject(proxy);
				int levels = 1;
				// The filter combines the relation name with the other-side type; an empty
				// objectType sends an empty type list.
				RelationAndTypesFilter filter = new RelationAndTypesFilter();
				filter.relationTypeName = relationName;
				if (!StringUtil.isNullOrEmpty(objectType))
					filter.otherSideObjectTypes = new String[]{objectType};
				else
					filter.otherSideObjectTypes = new String[0];
				WhereReferencedByRelationNameInfo whereReferencedInfo = new WhereReferencedByRelationNameInfo();
				whereReferencedInfo.object = item;
				whereReferencedInfo.filter = new RelationAndTypesFilter[]{filter};

				// levels is 1, matching the plain query above.
				WhereReferencedByRelationNameResponse whereReferencedRes = dataManagementService.whereReferencedByRelationName(new WhereReferencedByRelationNameInfo[]{whereReferencedInfo}, levels);
				ServiceDataHelper.outputErrors(log, whereReferencedRes.serviceData);
				if (whereReferencedRes.output != null && whereReferencedRes.output.length > 0) {
					for (WhereReferencedByRelationNameOutput whereRefernceOp : whereReferencedRes.output) {
						// As in getReferencedObjects, only entries for the requested object are
						// collected.
						if (whereRefernceOp.inputObject.equals(item)) {
							for (int i = 0; i < whereRefernceOp.info.length; i++) {
								if (whereRefernceOp.info[i].referencer != null) {
									newLst.add(new ModelObjectProxy(session, whereRefernceOp.info[i].referencer));
								}
							}
						}
					}
				}
			}
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.getReferencedObjectsByRelationName");
		}
		return (newLst.toArray(new ModelObjectProxy[newLst.size()]));
	}

	/**
	 * Wraps one whereUsed call for all given objects into WhereUsedOutput records, one per output
	 * entry in response order, each listing parent revisions with their level. depth, returnItem
	 * and the revision rule are passed through unchanged.
	 */
	public static WhereUsedOutput[] getUsedObjects(Session session,
			ModelObjectProxy[] modelObjects, int depth, boolean returnItem,
			ModelObjectProxy revisionRuleProxy) {
		Tasklogger.startFunction("TcUStructureUtil.getUsedObjects");
		// All inputs and the revision rule are resolved from the cache into one call.
		com.teamcenter.services.loose.core._2007_01.DataManagement.WhereUsedResponse whereUsedRes = DataManagementService
				.getService(session.getConnection()).whereUsed(
						session.getCache().getModelObjects(modelObjects), depth,
						returnItem, 
				session.getCache().getModelObject(revisionRuleProxy));
		ServiceDataHelper.outputErrors(log, whereUsedRes.serviceData);

		// The result has the length of the service output, which need not match the number of
		// inputs.
		WhereUsedOutput[] res = new WhereUsedOutput[whereUsedRes.output.length];

		for (int j = 0; whereUsedRes.output != null && j < whereUsedRes.output.length; j++) {
			res[j] = new WhereUsedOutput();
			res[j].inputObject = new ModelObjectProxy(session,
					whereUsedRes.output[j].inputObject);
			// The parent info array has the same length as the service info for that entry.
			res[j].info = new com.caltelix.xci.pdm.WhereUsedOutput.WhereUsedParentInfo[whereUsedRes.output[j].info.length];
			for (int k = 0; whereUsedRes.output[j].info != null && k < whereUsedRes.output[j].info.length; k++) {
				// WhereUsedParentInfo is an inner class, so each instance is created through its
				// enclosing WhereUsedOutput.
				res[j].info[k] = res[j].new WhereUsedParentInfo();
				res[j].info[k].level = whereUsedRes.output[j].info[k].level;
				res[j].info[k].parentItemRev = new ModelObjectProxy(session,
						whereUsedRes.output[j].info[k].parentItemRev);
			}
		}
		Tasklogger.endFunction("TcUStructureUtil.getUsedObjects");
		return res;
	}

	/**
	 * Reads the instance name of each occurrence, index-aligned with the input; entries stay null
	 * where no name is found. Without TcIC compatibility the name is occurrence_name. With it, the
	 * name comes from the configured property, or else from a note of the configured type,
	 * defaulting to "catiaOccurrenceName", prefixed by a "catiaParentPartName" note when one is
	 * present.
	 */
	public static String[] getInstanceNames(Session session,
			ModelObjectProxy[] occAwaProxies) {
		// Slots stay null for occurrences whose name cannot be read.
		String[] occNames = new String[occAwaProxies.length];
		TcICCompatibilityInfo tcICCompatibility = Settings.get()
				.getTeamcenter().getTcICCompatibility();
		// The same three cases as getChildForOccId and createRelativeStructureChildInfo.
		if (tcICCompatibility != null && tcICCompatibility.isEnabled()) {
			if(log.isDebugEnabled())
				log.debug("using TcIC compatibility");
			String instanceNameProperty = tcICCompatibility
					.getOccurrenceProperty();
			// The configured property is loaded on all occurrences in one batch.
			if (!StringUtil.isNullOrEmpty(instanceNameProperty)) {
				TcUPropertyUtil.loadProperties(session, occAwaProxies,
						instanceNameProperty);
				for (int i = 0; i < occAwaProxies.length; i++) {
					occNames[i] = TcUPropertyUtil.getPropertyDisplayableValue(
							session, occAwaProxies[i], instanceNameProperty);
				}
				if (log.isTraceEnabled())
					log.trace("using instancename from property '"
							+ instanceNameProperty + "'");
			} else {
				// In the note case each occurrence is read separately, so one getNoteOccObjects
				// round trip per occurrence.
				String noteType = tcICCompatibility.getOccurrenceNote();
				if (StringUtil.isNullOrEmpty(noteType))
					noteType = "catiaOccurrenceName";
				// getNoteOccObjects returns an empty map for an occurrence without notes, which
				// gives a null name here without the warning below.
				for (int i = 0; i < occAwaProxies.length; i++) {
					Map<String, String>[] occNote = getNoteOccObjects(session,
							occAwaProxies[i]);
					Map<String, String> note = occNote[0];
					if (note != null) {
						occNames[i] = note.get(noteType);
						if (log.isTraceEnabled())
							log.trace("using instancename from note '"
									+ noteType + "'");

						// A parent part name note adds a prefix: parent part "A/B" and name
						// "Pin.1" give "A_B_Pin.1".
						final String parentPartNameNoteType = "catiaParentPartName";
						String parentPartName = note.get(parentPartNameNoteType);
						if (!StringUtil.isNullOrEmpty(parentPartName)) {
							log.debug("handling parent part name " + "for ["
									+ occNames[i] + "]");
							// Each "/" becomes "_", and the parts are joined with "_".
							occNames[i] = parentPartName.replaceAll("/", "_")
									+ "_" + occNames[i];
							log.debug("new instance name " + "[" + occNames[i] + "]");
						}
					} else
						log.warn("no notes on occurrence " + occAwaProxies[i]
								+ " to read instance name");
				}
			}
		} else {
			TcUPropertyUtil.loadProperties(session, occAwaProxies,
					"occurrence_name");
			for (int i = 0; i < occAwaProxies.length; i++)
				occNames[i] = TcUPropertyUtil.getPropertyDisplayableValue(
						session, occAwaProxies[i], "occurrence_name");
		}

		return occNames;
	}

	/**
	 * Remove the named reference of the given type from the given dataset
	 * 
	 * @param dataset
	 *            Dataset
	 * @param refName
	 *            type of the named reference
	 */
	public static void removeNamedReferenceFromDataset(Session session, ModelObjectProxy dataset,
			String refName) {
		Tasklogger.startFunction("TcUStructureUtil.removeNamedReferenceFromDataset");
		try {
			// The dataset's uid serves as clientId for both the request and the named reference
			// entry.
			ModelObject datasetMO = session.getCache().getModelObject(dataset);
			DataManagementService dms = DataManagementService.getService(session.getConnection());
			RemoveNamedReferenceFromDatasetInfo[] removeNamedRefInfo = new RemoveNamedReferenceFromDatasetInfo[1];
			removeNamedRefInfo[0] = new RemoveNamedReferenceFromDatasetInfo();
			// Only one dataset and one reference type are sent per call.
			removeNamedRefInfo[0].clientId = dataset.getUid();
			removeNamedRefInfo[0].dataset = datasetMO;
			removeNamedRefInfo[0].nrInfo = new NamedReferenceInfo[1];
			removeNamedRefInfo[0].nrInfo[0] = new NamedReferenceInfo();
			removeNamedRefInfo[0].nrInfo[0].clientId = dataset.getUid();
			removeNamedRefInfo[0].nrInfo[0].type = refName;
			removeNamedRefInfo[0].nrInfo[0].deleteTarget = true; // Lösche Target
			removeNamedRefInfo[0].nrInfo[0].targetObject = null;
			// targetObject is null, so the request names the reference by type only.
			ServiceData serviceData = dms.removeNamedReferenceFromDataset(removeNamedRefInfo);
			ServiceDataHelper.outputErrors(log, serviceData);
		} catch (Exception e) {
			// Every exception is caught and only logged, so the caller is not told about a
			// failure.
			log.error("removeNamedReferenceFromDataset failed: " + e.getMessage());
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.removeNamedReferenceFromDataset");
		}
	}

	/**
	 * Returns the named references of dataset dsMo whose object is of type refType and, when
	 * refName is given, whose entry in ref_names equals refName. Any exception is rethrown as a
	 * TcException.
	 */
	public static ModelObjectProxy[] getNamedReferencesByType(Session session,
			ModelObjectProxy dsMo, String refName, String refType) throws TcException {
		Tasklogger.startFunction("TcUStructureUtil.getNamedReferencesByType");
		try {
			List<ModelObjectProxy> ret = new ArrayList<ModelObjectProxy>();
			// Only ref_list is loaded here before it is read.
			TcUPropertyUtil.loadProperties(session, dsMo, "ref_list");
			ModelObjectProxy[] namedRefs = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, dsMo, "ref_list");
			// ref_names is paired with ref_list by index: ref_list [f1, f2] with ref_names ["A",
			// "B"] and refName "B" gives [f2], if f2 is of type refType.
			String[] namedRefsType = TcUPropertyUtil.getPropertyStringArrayValue(session, dsMo, "ref_names");
			// An empty or missing ref_list gives an empty array.
			if (namedRefs != null && namedRefs.length > 0) {
				for (int i = 0; i < namedRefs.length; i++) {
					if (namedRefs[i] != null) {
						// The type test comes first, so an empty refName returns every reference
						// of refType.
						if (TcUTypeUtil.isTypeOf(session, namedRefs[i], refType)) {
							if (StringUtil.isNullOrEmpty(refName))
								ret.add(namedRefs[i]);
							else if (refName.equals(namedRefsType[i]))
								ret.add(namedRefs[i]);
						}
					}
				}
			}
			return (ret.toArray(new ModelObjectProxy[ret.size()]));
		} catch (Exception e) {
			// The cause is kept, and its message is added to the text.
			throw new TcException("Failed to getNamedReferencesByType: " + e.getMessage(), e);
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.getNamedReferencesByType");
		}
	}

	/**
	 * Attaches targetProxy to dataset datasetTypeProxy as a named reference of namedReferenceName
	 * through the CAD createOrUpdateParts service. When revisionProxy is given, the dataset is
	 * also related to that revision through itemRevRelationName. Error text in the response
	 * becomes a TcException.
	 */
	public static void addNamedReference(Session session, ModelObjectProxy revisionProxy, String itemRevRelationName,
			ModelObjectProxy datasetTypeProxy, String namedReferenceName, ModelObjectProxy targetProxy) throws TcException {
		Tasklogger.startFunction("TcUStructureUtil.addNamedReference");
		try {
			// One part with one dataset and one named reference; the dataset's uid is the clientId
			// at every level.
			PartInfo2[] partInput = new PartInfo2[1];
			partInput[0] = new PartInfo2();
			partInput[0].clientId = datasetTypeProxy.getUid();
			partInput[0].datasetInput = new DatasetInfo2[1];
			partInput[0].datasetInput[0] = new DatasetInfo2();
			partInput[0].datasetInput[0].clientId = datasetTypeProxy.getUid();
			partInput[0].datasetInput[0].dataset = session.getCache().getModelObject(datasetTypeProxy);
			partInput[0].datasetInput[0].namedReferenceObjectInfos = new NamedReferenceObjectInfo2[1];
			partInput[0].datasetInput[0].namedReferenceObjectInfos[0] = new NamedReferenceObjectInfo2();
			partInput[0].datasetInput[0].namedReferenceObjectInfos[0].clientId = datasetTypeProxy.getUid();
			partInput[0].datasetInput[0].namedReferenceObjectInfos[0].namedReferenceName = namedReferenceName;
			partInput[0].datasetInput[0].namedReferenceObjectInfos[0].object = session.getCache().getModelObject(targetProxy);
			// The revision relation is only set when a revision is given; otherwise
			// itemRevRelationName is ignored.
			if (revisionProxy != null) {
				partInput[0].datasetInput[0].itemRevRelationName = itemRevRelationName;
				partInput[0].itemRevInput.itemRevision = session.getCache().getModelObject(revisionProxy);
			}
			com.teamcenter.services.loose.cad._2007_12.DataManagement.CreateOrUpdatePartsPref pref = new com.teamcenter.services.loose.cad._2007_12.DataManagement.CreateOrUpdatePartsPref();
			pref.overwriteForLastModDate = true;

			// overwriteForLastModDate is true, as in the structure calls.
			CreateOrUpdatePartsResponse response = com.teamcenter.services.loose.cad.DataManagementService.getService(session.getConnection()).createOrUpdateParts(partInput, pref);

			// Any error text fails the call before the cleanup below runs.
			String res = ServiceDataHelper.outputErrors(log, response.serviceData);
			if (StringUtil.isNullOrEmpty(res) == false) {
				throw new TcException("Failed to addNamedReference: " + res);
			}
			// Without a target revision, delete the items created by
			// createOrUpdateParts
			if (revisionProxy == null && response.serviceData != null) {
				// Only objects of type "Item" are deleted; other created objects stay.
				int rsp = response.serviceData.sizeOfCreatedObjects();
				for (int i = 0; i < rsp; i++) {
					ModelObject createdObject = response.serviceData.getCreatedObject(i);
					ModelObjectProxy createdObjectProxy = session.getCache().getModelObjectProxy(createdObject.getUid());
					if (createdObjectProxy != null && TcUTypeUtil.isTypeOf(session, createdObjectProxy, "Item")) {
						try {
							// A failed delete is only logged at debug level and does not fail the
							// method.
							TcUUtil.deleteObjects(session, createdObjectProxy);
						} catch (Exception e) {
							log.debug("Delete of created Item failed: " + e.getMessage());
						}
					}
				}
			}
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.addNamedReference");
		}
	}

	/**
	 * Returns the revision of item selected by revRule through one getConfiguredItemRevision call,
	 * or null when the response has no output for item.
	 */
	public static ModelObjectProxy getConfiguredRevision(Session session, ModelObjectProxy item, ModelObjectProxy revRule) {
		Tasklogger.startFunction("TcUStructureUtil.getConfiguredRevision");
		try {
			StructureManagementService sms = StructureManagementService.getService(session.getConnection());
			ModelObject miModel = session.getCache().getModelObject(item);
			ModelObject miRev = session.getCache().getModelObject(revRule);

			// A single request, so the output is expected to have at most one entry.
			GetConfiguredItemRevisionInfo[] itemRevInfo = new GetConfiguredItemRevisionInfo[1];
			itemRevInfo[0] = new GetConfiguredItemRevisionInfo();
			itemRevInfo[0].object = miModel;
			itemRevInfo[0].revRule = miRev;

			GetConfiguredItemRevisionResponse itemRevResponse = sms.getConfiguredItemRevision(itemRevInfo);
			ServiceDataHelper.outputErrors(log, itemRevResponse.serviceData);

			ModelObjectProxy revObject = null;
			// Entries are matched by their input object; if several match, the last one wins.
			if (itemRevResponse.output != null && itemRevResponse.output.length > 0) {
				for (GetConfiguredItemRevisionOutput getConfiguredItemRevisionOutput : itemRevResponse.output) {
					// The revision is looked up in the session cache by uid instead of being
					// wrapped directly.
					if (getConfiguredItemRevisionOutput.inputInfo.object.equals(miModel))
						revObject = session.getCache().getModelObjectProxy(getConfiguredItemRevisionOutput.configuredItemRev.getUid());
				}
			}
			return (revObject);
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.getConfiguredRevision");
		}
	}

	/**
	 * Appends content to folder's contents and returns true, or returns false without writing when
	 * content is already there. The whole list is written back as uids, for example contents [a,
	 * b] plus c become [uid a, uid b, uid c].
	 */
	public static boolean addContentToFolder(Session session, ModelObjectProxy folder, ModelObjectProxy content) throws TcException {
		Tasklogger.startFunction("TcUStructureUtil.addContentToFolder");
		try {
			// contents is read without a load in this method.
			ModelObjectProxy[] objects = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, folder, "contents");

			// Duplicates are detected with equals on the proxies; null entries are skipped.
			if (objects != null && objects.length > 0) {
				for (ModelObjectProxy object : objects) {
					if (object != null) {
						if (object.equals(content)) {
							return (false);
						}
					}
				}
			}
			// The new array holds the existing entries in their order plus one slot for content.
			int newCount = (objects == null ? 0 : objects.length) + 1;
			String[][] arrProps = new String[1][newCount];
			for (int i = 0; i < newCount - 1; i++) {
				arrProps[0][i] = objects[i].getUid();
			}
			arrProps[0][newCount - 1] = content.getUid();
			// setProperties replaces the whole contents property with the uid list.
			TcUPropertyUtil.setProperties(session, folder, new String[] { "contents" }, arrProps);
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.addContentToFolder");
		}
		return (true);
	}

	/**
	 * Replaces folder's contents with the given list, in list order, unless the folder already
	 * holds the same objects. The check ignores order: folder [a, b] and list [b, a] lead to no
	 * write.
	 */
	public static void setContentToFolder(Session session, ModelObjectProxy folder, List<ModelObjectProxy> contents) throws TcException {
		Tasklogger.startFunction("TcUStructureUtil.setContentToFolder");
		try {
			ModelObjectProxy[] objects = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, folder, "contents");

			// An empty folder always gets a write, even for an empty list.
			if (objects != null && objects.length > 0) {
				List<ModelObjectProxy> validatedContents = Arrays.asList(objects);
				// The check only compares size and containment, so folder [a, b] and list [a, a]
				// also count as equal and nothing is written.
				if (validatedContents.size() == contents.size()
						&& validatedContents.containsAll(contents)) {
					// --> there is nothing to do here, since the content is
					// already set to the folder
					log.debug("nothing to do list already contains all child objects");
					return;
				}
			}
			// The property is set as an array of uids built from contents in order.
			String[][] arrProps = new String[1][contents.size()];
			for (int i = 0; i < contents.size(); i++) {
				arrProps[0][i] = contents.get(i).getUid();
			}
			TcUPropertyUtil.setProperties(session, folder, new String[] { "contents" }, arrProps);
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.setContentToFolder");
		}
	}

	/**
	 * @return null on success, otherwise an error message
	 */
	public static String setVariantCondInfoForBomLine(Session session,
			ModelObjectProxy bomline,
			VariantCondInfo[] variantCondInfos, String operationType)
			throws TcException {
		Tasklogger.startFunction("TcUStructureUtil.setVariantCondInfoForBomLine");
		try {
			String res = null;
			// A null bomline returns null, the same value that means success.
			if (bomline != null) {
				ModelObject imanBomLine = session.getCache().getModelObject(bomline);
				CreateOrUpdateVariantCondInput[] varConditionInput = new CreateOrUpdateVariantCondInput[1];
				varConditionInput[0] = new CreateOrUpdateVariantCondInput();
				varConditionInput[0].bomLine = imanBomLine;
				varConditionInput[0].clientId = imanBomLine.getUid();
				// operationType is passed through unchanged, with all conditions in one request.
				varConditionInput[0].operation = operationType;
				varConditionInput[0].variantCondInfo = variantCondInfos;

				StructureManagementService sms = StructureManagementService.getService(session.getConnection());
				// All conditions for the line go in one call.
				ServiceData response = sms.createOrUpdateVariantConditions2(varConditionInput);
				String resTemp = ServiceDataHelper.outputErrors(log, response);
				// On errors, bl_line_name is loaded so the message can name the line.
				if (StringUtil.isNullOrEmpty(resTemp) == false) {
					TcUPropertyUtil.loadProperties(session, bomline, "bl_line_name");
					String blLineName = TcUPropertyUtil.getPropertyDisplayableValue(session, bomline, "bl_line_name");
					String usedValues = "";
					// Only pairs with both option and value set are listed, for example
					// "[Color:Red] [Size:L] ".
					for (VariantCondInfo variantCond : variantCondInfos) {
						if (StringUtil.isNullOrEmpty(variantCond.optionName) == false
								&& StringUtil.isNullOrEmpty(variantCond.value) == false) {
							usedValues += "[" + variantCond.optionName + ":" + variantCond.value + "] ";
						}
					}
					// The message joins line name, used values and service error text; no
					// exception is thrown.
					res = "Failed to set variant condition to " + blLineName + " (" + usedValues + "): " + resTemp;
				}
			}
			return (res);
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.setVariantCondInfoForBomLine");
		}
	}

	/**
	 * Removes the given effectivity components from one BOM line in a single call; does nothing
	 * for a null line or an empty or null list. Errors are only logged.
	 */
	public static void removeOccurrenceEffectivities(Session session, ModelObjectProxy bomline, ModelObjectProxy[] effectivityComponents) {
		Tasklogger.startFunction("TcUStructureUtil.removeOccurrenceEffectivities");
		try {
			// Guards skip the service entirely for empty input.
			if (bomline != null && effectivityComponents != null && effectivityComponents.length > 0) {
				EffectivityService effectivityService = EffectivityService.getService(session.getConnection());
				RemoveOccEffectivitiesInput[] removeOcEffInp = new RemoveOccEffectivitiesInput[1];
				removeOcEffInp[0] = new RemoveOccEffectivitiesInput();
				removeOcEffInp[0].bomLine = session.getCache().getModelObject(bomline);
				// The components are resolved in order from the cache.
				removeOcEffInp[0].effectivityComponents = session.getCache().getModelObjects(effectivityComponents);
				ServiceData response = effectivityService.removeOccurrenceEffectivities(removeOcEffInp);
				ServiceDataHelper.outputErrors(log, response);
			}
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.removeOccurrenceEffectivities");
		}
	}

	/**
	 * @param modelObject
	 *            --> bom line to create the effectivities for
	 * @param effectivityData
	 *            create effectivity with this date
	 * @param dateFormat
	 *            default from date (year-month-day) for intervals without
	 *            from date
	 * @param timeZone
	 *            use this time zone
	 */
	public static void createOccurrenceEffectivities(Session session,
			ModelObjectProxy modelObject, EvolutionDateCondition[] effectivityData,
			String dateFormat, TimeZone timeZone) {
		Tasklogger.startFunction("TcUStructureUtil.createOccurrenceEffectivities");
		try {
			// Each EvolutionDateCondition is handled on its own and leads to its own
			// createOccurrenceEffectivities call.
			if (modelObject != null && effectivityData != null && effectivityData.length > 0) {
				// A condition without intervals still reaches the service call, then with an empty
				// input list.
				for (EvolutionDateCondition evoDateCondition : effectivityData) {
					List<CreateOccEffectivityInput> occEffInp = new ArrayList<CreateOccEffectivityInput>();
					String modelName = evoDateCondition.modelName;
					EvolutionDateConditionInterval[] dateIntervals = evoDateCondition.intervalElements;
					// Intervals are read in order; dates collect in calArray until an interval
					// without an end date closes them into one effectivity.
					if (dateIntervals != null && dateIntervals.length > 0) {

						// --> Bauen einer CreateEffectivity Input Liste damit die Effectivity nicht schon bei der ersten leeren
						// Göltigkeit abgelegt wird
						String fromDateVal = null;
						String toDateVal = null;
						// Reused for each effectivity; a new instance replaces it after each one
						// is added.
						CreateOccEffectivityInput effectivityInput = new CreateOccEffectivityInput();
						// Collects dates as they are parsed: each from date at 00:00:00 and each
						// to date at 23:59:59 in timeZone.
						List<Calendar> calArray = new ArrayList<Calendar>();
						// The interval's dates are read into fromDateVal and toDateVal, which stay
						// set after the loop for the final entry. An interval with neither date is
						// skipped.
						for (EvolutionDateConditionInterval dateInter : dateIntervals) {
							fromDateVal = dateInter.startDate;
							toDateVal = dateInter.endDate;
							// Ignore effectivity if neither dateFrom nor dateTo is set
							if (!StringUtil.isNullOrEmpty(fromDateVal) || !StringUtil.isNullOrEmpty(toDateVal)) {
								// An empty start date takes the dateFormat default, so an end-only
								// interval still gets a start.
								if (StringUtil.isNullOrEmpty(fromDateVal))
									fromDateVal = dateFormat; // If no From specified use the given default

								// The default may be empty too, in which case no start date is
								// added.
								if (StringUtil.isNullOrEmpty(fromDateVal) == false) {
									// The value must split on "-" into exactly three numeric
									// parts, year, month and day; any other shape adds no date,
									// and a part that is not a number throws
									// NumberFormatException.
									String parts[] = fromDateVal.split("-");
									if (parts != null && parts.length == 3) {
										// The month is reduced by one because Calendar months
										// start at 0; the time is midnight.
										Calendar fromCal = Calendar.getInstance(timeZone);
										fromCal.set(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]) - 1, Integer.valueOf(parts[2]),
												0, 0, 0);
										calArray.add(fromCal);
									}
								}

								// An end date is parsed the same way, but with the time set to
								// 23:59:59.
								if (StringUtil.isNullOrEmpty(toDateVal) == false) {
									String parts[] = toDateVal.split("-");
									if (parts != null && parts.length == 3) {
										// Each date gets its own Calendar in the given time zone.
										Calendar toCal = Calendar.getInstance(timeZone);
										toCal.set(Integer.valueOf(parts[0]), Integer.valueOf(parts[1]) - 1, Integer.valueOf(parts[2]),
												23, 59, 59);
										calArray.add(toCal);
									}
								}

								// An interval without to date closes the collected date range as open ended effectivity
								if (StringUtil.isNullOrEmpty(toDateVal)) {
									if (StringUtil.isNullOrEmpty(toDateVal))
										effectivityInput.effectivityInfoInput.openEndedStatus = 1;
									else
										effectivityInput.effectivityInfoInput.openEndedStatus = 0;

									// The effectivity applies to the single BOM line;
									// getModelObjects returns it as a one-element array.
									effectivityInput.bomLines = session.getCache().getModelObjects(modelObject);
									effectivityInput.effectivityInfoInput.dateRange = calArray.toArray(new Calendar[calArray
											.size()]);
									// A new list starts so the next effectivity collects its own
									// dates.
									calArray = new ArrayList<Calendar>();
									effectivityInput.effectivityInfoInput.isProtected = false;
									effectivityInput.isShared = false;
									occEffInp.add(effectivityInput);
									// A fresh input object, so the entry just added is not changed
									// afterwards.
									effectivityInput = new CreateOccEffectivityInput();
								}
							}
						}

						// Example: intervals [a, b] and [c, d], all dates set, never close a range
						// in the loop, so one effectivity with dates a, b, c and d and
						// openEndedStatus 0 is built here. With [a, b] and [c, no end], the loop
						// already created one open-ended effectivity with a, b and c, and nothing
						// is left here.
						if (calArray != null && calArray.size() > 0) {
							// --> With the last entry one remaining date is present --> Create this date as effectivity
							if (StringUtil.isNullOrEmpty(toDateVal))
								effectivityInput.effectivityInfoInput.openEndedStatus = 1;
							else
								effectivityInput.effectivityInfoInput.openEndedStatus = 0;

							// Same fields as the entries built in the loop.
							effectivityInput.bomLines = session.getCache().getModelObjects(modelObject);
							effectivityInput.effectivityInfoInput.dateRange = calArray.toArray(new Calendar[calArray.size()]);
							calArray = new ArrayList<Calendar>();
							effectivityInput.effectivityInfoInput.isProtected = false;
							effectivityInput.isShared = false;
							occEffInp.add(effectivityInput);
						}
					}

					// One call per condition; errors are only logged and do not stop the remaining
					// conditions.
					log.debug("create occurrence effectivity for model [" + modelName + "]");
					EffectivityService effectivityService = EffectivityService.getService(session.getConnection());
					// All effectivities of this condition go in one request.
					ServiceData errStat = effectivityService.createOccurrenceEffectivities(occEffInp
							.toArray(new CreateOccEffectivityInput[occEffInp.size()]));

					ServiceDataHelper.outputErrors(log, errStat);
				}
			}
		} finally {
			Tasklogger.endFunction("TcUStructureUtil.createOccurrenceEffectivities");
		}
	}
}
