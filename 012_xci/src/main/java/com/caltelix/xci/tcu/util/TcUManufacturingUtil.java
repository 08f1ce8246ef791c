/*
 * Writes "ConnectedTo" links between fastener occurrences and the parts they join, in a product
 * structure. It opens a BOM window on the given item or item revision and expands every level
 * below it. Then, for each fastener definition, it finds the fastener's line and the lines of its
 * stackings by parent item id, revision and occurrence name. It compares these lines with the
 * links already on the fastener and removes or creates links until they match. The windows are
 * saved only when a link was changed, and they are always closed once opened. Failures are logged
 * and never thrown.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.services.loose.cad.StructureManagementService;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement;
import com.teamcenter.soa.client.model.ModelObject;
import com.caltelix.xci.commons.FastenerDefinition;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;
import com.caltelix.xci.tcu.commons.session.TcUCacheUtil;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.commons.util.TcUTypeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stateless helper; the only field is the logger, and the one method is static.
 */
@SuppressWarnings("deprecation")
public class TcUManufacturingUtil {
	private static final Logger LOG = LogManager.getLogger(TcUManufacturingUtil.class);

	/**
	 * Store manufacturing information.
	 *
	 * @param session         the session
	 * @param parentRef       item or item revision whose structure is processed (may be null)
	 * @param fastenerDefList fastener list
	 */
	@SuppressWarnings("boxing")
	public static void storeManufacturingInfo(Session session, ModelObjectProxy parentRef, List<FastenerDefinition> fastenerDefList) {
		// Paired with endFunction in the outer finally, so the task log is closed on every early
		// return and on any exception.
		Tasklogger.startFunction("TcUManufacturingUtil.storeManufacturingInfo");
		try {
			// A null parent returns at once with no log and no server call.
			if (parentRef == null) {
				return;
			}
			StructureManagementService structureService = StructureManagementService.getService(session.getConnection());
			if (structureService == null) {
				LOG.warn("no structure management service");
				return;
			}

			// Holds every window the server returns, so the inner finally can save and close them
			// even if a later step fails or returns early.
			List<ModelObject> bomWindowList = new ArrayList<>();
			// Set only when a remove or create call has been sent; it decides whether the windows
			// are saved before closing.
			boolean changedLinks = false;

			try {
				TcUCacheUtil cacheUtil = session.getCache();
				StructureManagement.CreateBOMWindowsInfo[] parents = new StructureManagement.CreateBOMWindowsInfo[1];
				parents[0] = new StructureManagement.CreateBOMWindowsInfo();
				// Only one window is requested, so the info object's own toString is enough as a
				// client id.
				parents[0].clientId = parents[0].toString();

				// Item is tested before ItemRevision. Any other type returns while bomWindowList
				// is still empty, so the finally block has nothing to close.
				if (TcUTypeUtil.isTypeOf(session, parentRef, "Item")) {
					parents[0].item = cacheUtil.getModelObject(parentRef);
				} else if (TcUTypeUtil.isTypeOf(session, parentRef, "ItemRevision")) {
					parents[0].itemRev = cacheUtil.getModelObject(parentRef);
				} else {
					LOG.warn("object is no item or item revision");
					return;
				}

				if (LOG.isTraceEnabled()) {
					LOG.trace(String.format("creating BOM window %s", parentRef));
				}

				StructureManagement.CreateBOMWindowsResponse createBomWindowsCreateBOMWindowsResponse = structureService
						.createBOMWindows(parents);
				if (createBomWindowsCreateBOMWindowsResponse == null) {
					LOG.warn(String.format("could not create BOM window for %s|%s", parents[0].item, parents[0].itemRev));
					return;
				}
				// Partial errors are only logged; the method goes on with whatever output came
				// back.
				ServiceDataHelper.outputErrors(LOG, createBomWindowsCreateBOMWindowsResponse.serviceData);

				ModelObject contextBomLine = null;

				if (createBomWindowsCreateBOMWindowsResponse.output != null) {
					// The first loop records every returned window for closing. The second loop
					// takes the bomLine of the first non-null output, even if that bomLine is
					// null.
					for (int zz = 0; zz < createBomWindowsCreateBOMWindowsResponse.output.length; zz++) {
						if (createBomWindowsCreateBOMWindowsResponse.output[zz] == null) {
							continue;
						}
						if (createBomWindowsCreateBOMWindowsResponse.output[zz].bomWindow != null) {
							bomWindowList.add(createBomWindowsCreateBOMWindowsResponse.output[zz].bomWindow);
						}
					}
					for (int zz = 0; zz < createBomWindowsCreateBOMWindowsResponse.output.length; zz++) {
						if (createBomWindowsCreateBOMWindowsResponse.output[zz] == null) {
							continue;
						}
						contextBomLine = createBomWindowsCreateBOMWindowsResponse.output[zz].bomLine;
						break;
					}
				}

				// Returning here still runs the inner finally, which closes the windows already
				// collected.
				if (contextBomLine == null) {
					LOG.info("specified bom line not found");
					return;
				}

				// Expands all levels below the top line. expItemRev is false, and excludeFilter is
				// "None".
				StructureManagement.ExpandPSAllLevelsInfo info = new StructureManagement.ExpandPSAllLevelsInfo();
				info.parentBomLines = new ModelObject[]{contextBomLine};
				info.excludeFilter = "None";

				StructureManagement.ExpandPSAllLevelsPref pref = new StructureManagement.ExpandPSAllLevelsPref();
				pref.expItemRev = false;
				StructureManagement.ExpandPSAllLevelsResponse expandResponse = structureService.expandPSAllLevels(info, pref);
				if (expandResponse == null) {
					LOG.warn(String.format("could not expand from %s", parentRef));
					return;
				}

				ServiceDataHelper.outputErrors(LOG, expandResponse.serviceData);

				// Gathers each distinct parent and child line across the whole expansion, using
				// ModelObjectProxy equality, so the property load below covers every line the
				// matching loops read.
				List<ModelObjectProxy> referencesOfOccurence = new ArrayList<>();
				for (int ii = 0; ii < expandResponse.output.length; ii++) {
					ModelObject bobj = expandResponse.output[ii].parent.bomLine;
					ModelObjectProxy tmp;

					if (bobj != null) {
						tmp = new ModelObjectProxy(session, bobj);
						if (!referencesOfOccurence.contains(tmp)) {
							referencesOfOccurence.add(tmp);
						}
					}

					StructureManagement.ExpandPSData[] expandPSData = expandResponse.output[ii].children;
					if (expandPSData == null) {
						continue;
					}
					for (int zz = 0; zz < expandPSData.length; zz++) {
						if (expandPSData[zz] == null || expandPSData[zz].bomLine == null) {
							continue;
						}
						tmp = new ModelObjectProxy(session, expandPSData[zz].bomLine);
						if (referencesOfOccurence.contains(tmp)) {
							continue;
						}
						referencesOfOccurence.add(tmp);
					}
				}

				// Loads item id, revision id and occurrence name for all collected lines in one
				// call before any of them are compared.
				TcUPropertyUtil.loadProperties(session, referencesOfOccurence, new String[] { "bl_item_item_id", "bl_rev_item_revision_id",
					"bl_occurrence_name"});
				// For each fastener, this scans every expanded parent. For example, if
				// fastenerInst has parent "A", revision "B" and instId "F1", then a child named
				// "F1" under the line A/B becomes parentOcc. A stacking ref (A, B, "W1") adds the
				// child named "W1" to connectedObjectList.
				for (FastenerDefinition fastenerDef : fastenerDefList) {
					ModelObjectProxy parentOcc = null;
					List<ModelObject> connectedObjectList = new ArrayList<>();
					for (int ii = 0; ii < expandResponse.output.length; ii++) {
						if (expandResponse.output[ii].parent.bomLine == null) {
							continue;
						}
						ModelObjectProxy ref = new ModelObjectProxy(session, expandResponse.output[ii].parent.bomLine);
						String parentId = TcUPropertyUtil.getPropertyDisplayableValue(session, ref, "bl_item_item_id");
						String parentRev = TcUPropertyUtil.getPropertyDisplayableValue(session, ref, "bl_rev_item_revision_id");

						if (parentId.equals(fastenerDef.fastenerInst.parentId) && parentRev.equals(fastenerDef.fastenerInst.parentRevision)) {
							StructureManagement.ExpandPSData[] expandPSData = expandResponse.output[ii].children;
							if (expandPSData != null) {
								for (int zz = 0; zz < expandPSData.length; zz++) {
									if (expandPSData[zz] == null || expandPSData[zz].bomLine == null) {
										continue;
									}
									ModelObjectProxy tmp = new ModelObjectProxy(session, expandPSData[zz].bomLine);

									String idOfRef = TcUPropertyUtil.getPropertyDisplayableValue(session, tmp, "bl_occurrence_name");

									if (idOfRef.equals(fastenerDef.fastenerInst.instId)) {
										// If several children match, the last one wins. If none
										// matches, parentOcc stays null and the fastener is
										// skipped.
										parentOcc = tmp;
									}
								}
							}
						}

						// Stackings are checked against every parent, whether or not it held the
						// fastener. If one child matches several refs, it is added once for each
						// ref.
						for (FastenerDefinition.InstRef currRef : fastenerDef.stackings) {
							if (parentId.equals(currRef.parentId) && parentRev.equals(currRef.parentRevision)) {
								StructureManagement.ExpandPSData[] expandPSData = expandResponse.output[ii].children;
								if (expandPSData == null) {
									// This continue moves to the next stacking ref, not to the
									// next parent.
									continue;
								}
								for (int zz = 0; zz < expandPSData.length; zz++) {
									if (expandPSData[zz] == null || expandPSData[zz].bomLine == null) {
										continue;
									}
									ref = new ModelObjectProxy(session, expandPSData[zz].bomLine);

									String idOfRef = TcUPropertyUtil.getPropertyDisplayableValue(session, ref, "bl_occurrence_name");
									if (idOfRef.equals(currRef.instId)) {
										connectedObjectList.add(expandPSData[zz].bomLine);
									}
								}
							}
						}
					}
					LOG.debug("found " + connectedObjectList.size() + " lines to connect");
					// A fastener with no matching occurrence is skipped, and the stacking lines
					// found for it are dropped.
					if (parentOcc == null) {
						LOG.warn(String.format("no occurrence found for fastener instance %s", fastenerDef.fastenerInst.instId));
						continue;
					}

					// use core service
					com.teamcenter.services.loose.core.StructureManagementService coreService = com.teamcenter.services.loose.core.StructureManagementService
							.getService(session.getConnection());
					com.teamcenter.services.loose.core._2008_06.StructureManagement.GetSecondariesOfInStructureAssociationInfo[] getInStruct = new com.teamcenter.services.loose.core._2008_06.StructureManagement.GetSecondariesOfInStructureAssociationInfo[1];

					getInStruct[0] = new com.teamcenter.services.loose.core._2008_06.StructureManagement.GetSecondariesOfInStructureAssociationInfo();
					getInStruct[0].associationType = "ConnectedTo";
					// Reads the links that already exist, with the fastener line as primary and
					// the top line as context.
					getInStruct[0].primaryBOMLine = session.getCache().getModelObject(parentOcc);
					getInStruct[0].contextBOMLine = contextBomLine;
					com.teamcenter.services.loose.core._2008_06.StructureManagement.GetSecondariesOfInStructureAssociationResponse queryResponse = coreService.getSecondariesOfInStructureAssociation(getInStruct);

					ServiceDataHelper.outputErrors(LOG, queryResponse.serviceData);

					// if response has no results there is no connected to ...
					com.teamcenter.services.loose.core._2008_06.StructureManagement.SecondariesOfInStructureAssociation[] results = queryResponse.secondariesInfo.clone();
					if (results.length > 0) {
						LOG.debug("found " + results[0].secondaries.length + " secondaries");
						if (results[0].secondaries.length > 0) {
							List<ModelObject> lineToRemove = new ArrayList<>();

							// Matches the links that exist against the lines wanted. Existing
							// links that are not wanted are queued for removal. Wanted lines that
							// are already linked are taken out of connectedObjectList, so only the
							// missing ones are created. Example: existing {P1, P2}, wanted {P2,
							// P3}; this removes P1 and creates P3.
							for (ModelObject existingPart : results[0].secondaries) {
								if (!connectedObjectList.contains(existingPart)) {
									lineToRemove.add(existingPart);
								} else {
									connectedObjectList.remove(existingPart);
								}
							}
							if (lineToRemove.size() > 0) {
								LOG.debug("removing  " + lineToRemove.size() + " lines");

								com.teamcenter.services.loose.core._2008_06.StructureManagement.RemoveInStructureAssociationsInfo[] infos = new com.teamcenter.services.loose.core._2008_06.StructureManagement.RemoveInStructureAssociationsInfo[1];
								infos[0] = new com.teamcenter.services.loose.core._2008_06.StructureManagement.RemoveInStructureAssociationsInfo();
								// The association type and primary come from the query result, not
								// from the request.
								infos[0].associationType = results[0].associationType;
								infos[0].contextBOMLine = contextBomLine;
								infos[0].primaryBOMLine = results[0].primaryBOMLine;
								infos[0].secondaries = lineToRemove.toArray(new ModelObject[lineToRemove.size()]);

								com.teamcenter.services.loose.core._2008_06.StructureManagement.RemoveInStructureAssociationsResponse response = coreService.removeInStructureAssociations(infos);
								ServiceDataHelper.outputErrors(LOG, response.serviceData);
								changedLinks = true;
							}
						}
					}
					// Whatever remains in connectedObjectList has no link yet, so it is created in
					// one call for this fastener.
					if (connectedObjectList.size() > 0) {
						LOG.info("debug  " + connectedObjectList.size() + " lines");
						com.teamcenter.services.loose.core._2008_06.StructureManagement.InStructureAssociationInfo[] infos = new com.teamcenter.services.loose.core._2008_06.StructureManagement.InStructureAssociationInfo[1];
						infos[0] = new com.teamcenter.services.loose.core._2008_06.StructureManagement.InStructureAssociationInfo();
						infos[0].associationType = "ConnectedTo";
						infos[0].primaryBOMLine = session.getCache().getModelObject(parentOcc);
						infos[0].secondaries = connectedObjectList.toArray(new ModelObject[connectedObjectList.size()]);
						infos[0].contextBOMLine = contextBomLine;
						com.teamcenter.services.loose.core._2008_06.StructureManagement.CreateInStructureAssociationResponse response = coreService.createInStructureAssociations(infos);
						ServiceDataHelper.outputErrors(LOG, response.serviceData);
						changedLinks = true;
					}
				}
			} finally {
				if (LOG.isTraceEnabled()) {
					LOG.trace("closing bom windows (" + bomWindowList.size() + ")");
				}
				// Saving comes before closing, because changes made in the windows are saved only
				// when changedLinks is set. The windows are then closed whenever any were
				// recorded.
				if (!bomWindowList.isEmpty()) {
					if (changedLinks) {
						com.teamcenter.services.loose.cad._2008_06.StructureManagement.SaveBOMWindowsResponse response = structureService.saveBOMWindows(bomWindowList.toArray(new ModelObject[bomWindowList.size()]));
						ServiceDataHelper.outputErrors(LOG, response.serviceData);
					}
					StructureManagement.CloseBOMWindowsResponse response = structureService.closeBOMWindows(bomWindowList.toArray(new ModelObject[bomWindowList.size()]));
					ServiceDataHelper.outputErrors(LOG, response.serviceData);
				}
			}
		} catch (Exception e) {
			// Exceptions from the work and from the save and close calls all end here. They are
			// logged as warnings and swallowed, so the caller sees a normal return.
			LOG.warn("failed to store info: " + e.getMessage(), e);
		} finally {
			// Matches the startFunction call at entry, whichever way the method exits.
			Tasklogger.endFunction("TcUManufacturingUtil.storeManufacturingInfo");
		}
	}
}
