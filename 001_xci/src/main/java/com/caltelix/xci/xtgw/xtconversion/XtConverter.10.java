package com.caltelix.xci.xtgw.xtconversion;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.customization.ChangeLocationOfControl;
import com.caltelix.xci.customization.CustomAttributeValue;
import com.caltelix.xci.customization.CustomMaturityMapping;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.exceptions.ImportPdmException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.exceptions.PdmInvalidLifecycleStateException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.settings.general.StructureLinkElement;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmDocumentObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.xtconversion.validate.XtValidationResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XtConverter {
	private static final Logger LOG = LogManager.getLogger(XtConverter.class);

	private final IPdmSession session;
	private final XpdmXml sourceXpdmXml;
	private final List<XpdmBaseObject> sourceXpdmObjects;
	private final XpdmPdmObjectMap xpdmTcMopMap;
	private final Report report;
	private final XtValidationResult validation;
	private final CustomAttributeValue attributeValue;
	private final CustomMaturityMapping maturityMapping;
	private final ChangeLocationOfControl changeLocationOfControl;

	private final XtConverterContext context;

	private void processStatus() throws PdmException {
		final String functionName = "XtConverter.processStatus";
		Tasklogger.startFunction(functionName);
		try {
			// Lifecycle-state failures are gathered per object instead of aborting, so one bad
			// maturity mapping does not stop status processing of the remaining objects; they are
			// reported together in one PdmException after the loop. Any other PdmException still
			// leaves the method at once.
			Set<PdmInvalidLifecycleStateException> invalidLifecycleStatusExceptions = new HashSet<>();

			for (XpdmBaseObject xpdmo : sourceXpdmObjects) {
				try {
					if (xpdmo instanceof Product) {
						Product xpdmProduct = (Product) xpdmo;
						// Objects mastered in XPDM keep their status there, so no PDM status is
						// written for them.
						if (validation.isXpdmMastered(xpdmProduct)) {
							LOG.debug("ignoring status request for xpdm mastered " + xpdmProduct);
							continue;
						}

						String maturity = xpdmProduct.getMaturity();

						// An empty or missing maturity means no status work at all for this
						// product, including the additional related objects below.
						if (!StringUtil.isNullOrEmpty(maturity)) {
							LOG.trace("maturity [" + maturity + "]");
							IPdmModelObject pdmItemRevision = xpdmTcMopMap.getRevision(session, xpdmProduct.getInternalId());

							// One maturity may map to several PDM statuses; a null or empty result
							// sets nothing.
							String[] desiredStatuses = maturityMapping.getPDMStatusForV6Maturity(maturity, session, pdmItemRevision);
							if (desiredStatuses != null && desiredStatuses.length > 0) {
							    for (String status : desiredStatuses) {
							    	LOG.trace("working on status [" + status + "]");
								    // Statuses already attached are skipped, so running the import
								    // again does not add the same status twice. An unresolved
								    // revision (null) is skipped silently.
								    if (!StringUtil.isNullOrEmpty(status) && pdmItemRevision != null &&
								            !PdmSystem.getInstance().isStatusAttachedToObject(session, pdmItemRevision, status)) {
								        LOG.info("set status [" + status + "] to [" + pdmItemRevision + "]");
								        validateStatusAgainstPDM(pdmItemRevision.getType(), status);
								        PdmSystem.getInstance().addStatusToModelObject(session, new IPdmModelObject[] {pdmItemRevision}, status);
								        report.importSetStatus(session, pdmItemRevision, status);
								    }
							    }
							}

							// Additional status updates run only when the revision was resolved
							// and the handling is configured and enabled.
							Conversion.PdmStatusUpdateHandling pdmStatusUpdateHandling = context.getGeneralSettings().getConversion()
							        .getPdmStatusUpdateHandling();
							if (pdmItemRevision != null && pdmStatusUpdateHandling != null) {
							    if (pdmStatusUpdateHandling.isEnabled()) {
							    	String sourcePdmObjectType = pdmItemRevision.getType();
							        List<Conversion.PdmStatusUpdateHandling.AdditionalPdmStatusUpdate> additionalPdmStatusUpdates = pdmStatusUpdateHandling
							                .getAdditionalPdmStatusUpdate();
							        for (Conversion.PdmStatusUpdateHandling.AdditionalPdmStatusUpdate additionalPdmStatusUpdate : additionalPdmStatusUpdates) {
							        	// Only entries whose source type equals the revision's PDM
							        	// type apply; the others are ignored.
							        	if (!additionalPdmStatusUpdate.getSourceType().equals(sourcePdmObjectType)) {
							        		continue;
							        	}

							            String targetRelationName = additionalPdmStatusUpdate.getTargetRelationType();
							            String targetPropertyName = additionalPdmStatusUpdate.getTargetRelationAttribute();
							            String targetRelationObjectType = additionalPdmStatusUpdate.getTargetObjectType();
							            LOG.debug("expanding relation[" + targetRelationName + "]/[" + targetPropertyName + "] to [" + targetRelationObjectType + "]");

							            IPdmModelObject[] additionalPdmObjects = new IPdmModelObject[] {};
							            // A relation name takes precedence over a property name.
							            // With neither, the entry is only logged as invalid and
							            // nothing is expanded.
							            if (!StringUtil.isNullOrEmpty(targetRelationName)) {
							                // One input object is passed, so only the first result
							                // row is used.
							                additionalPdmObjects = PdmSystem.getInstance().expandRelation(session,
							                        new IPdmModelObject[] {pdmItemRevision}, new String[] {targetRelationName}, new String[] {targetRelationObjectType})[0];
							            } else if (!StringUtil.isNullOrEmpty(targetPropertyName)) {
							                try {
							                    // The property is read as an array first; if that
							                    // throws, it is read again as a single object
							                    // reference. In both cases only objects of the
							                    // target type are kept.
							                    IPdmModelObject[] arrayProp = PdmSystem.getInstance().getPropertyModelObjectArrayValue(session, pdmItemRevision, targetPropertyName);
							                    if (arrayProp != null) {
							                        List<IPdmModelObject> list = new ArrayList<>();
							                        for (int i = 0; i < arrayProp.length; i++) {
							                            if (PdmSystem.getInstance().isTypeOf(session, arrayProp[i], targetRelationObjectType)) {
							                                list.add(arrayProp[i]);
							                            }
							                        }
							                        // If no element matches the type, the empty default
							                        // array stays, so the loop below does nothing.
							                        if (!list.isEmpty()) {
							                            additionalPdmObjects = list.toArray(new IPdmModelObject[list.size()]);
							                        }
							                    }
							                } catch (Exception e) {
							                    LOG.debug("catched exception: " + e.getMessage() + " trying getPropertyModelObjectValue");
							                    IPdmModelObject additionalPdmObject = PdmSystem.getInstance().getPropertyModelObjectValue(session, pdmItemRevision, targetPropertyName);
							                    if (additionalPdmObject != null && PdmSystem.getInstance().isTypeOf(session, additionalPdmObject, targetRelationObjectType)) {
							                        additionalPdmObjects = new IPdmModelObject[] {additionalPdmObject};
							                    }
							                }
							            } else {
							                LOG.warn("configuration not valid, see config for StatusUpdateHandling/AdditionalStatusUpdate[" + targetRelationName + "]");
							            }
							            LOG.debug("found [" + additionalPdmObjects.length + "] objects");

							            // Each related object gets its statuses from its own
							            // mapping, which also receives the source revision. Null
							            // entries are skipped.
							            for (IPdmModelObject additionalPdmObject : additionalPdmObjects) {
							                if (additionalPdmObject != null) {
							                    String[] desiredStatusesForExp = maturityMapping.getPDMStatusForV6MaturityForAdditionalObject(maturity, session,
							                            additionalPdmObject, pdmItemRevision);
							                    if (desiredStatusesForExp != null && desiredStatusesForExp.length > 0) {
							                    	for (String s : desiredStatusesForExp) {
							                        	LOG.trace("working on status for exp [" + s + "]");
							                            if (!StringUtil.isNullOrEmpty(s) && additionalPdmObject != null &&
							                                    !PdmSystem.getInstance().isStatusAttachedToObject(session, additionalPdmObject, s)) {
							                                LOG.info("set status [" + s + "] to [" + additionalPdmObject.toString() + "]");
							                                validateStatusAgainstPDM(additionalPdmObject.getType(), s);
							                                PdmSystem.getInstance().addStatusToModelObject(session, new IPdmModelObject[] {additionalPdmObject}, s);
							                                report.importSetStatus(session, additionalPdmObject, s);
							                            }
							                        }
							                    }
							                }
							            }
							        }
							    }
							}
						}
					} else if (xpdmo instanceof Rep3D) {
						Rep3D xpdmRep3d = (Rep3D) xpdmo;
						if (validation.isXpdmMastered(xpdmRep3d)) {
							LOG.debug("ignoring status request for xpdm mastered " + xpdmRep3d);
							continue;
						}

						String maturity = xpdmRep3d.getMaturity();

						if (!StringUtil.isNullOrEmpty(maturity)) {
							// Rep3D, Drawing and other document objects resolve to a PDM document
							// instead of a revision; there are no additional-object updates for
							// them.
							IPdmModelObject pdmDocument = xpdmTcMopMap.getDocument(session, xpdmRep3d.getInternalId());

							String[] desiredStatuses = maturityMapping.getPDMStatusForV6Maturity(maturity, session, pdmDocument);
							if (desiredStatuses != null && desiredStatuses.length > 0) {
							    for (String status : desiredStatuses) {
								    if (!StringUtil.isNullOrEmpty(status) && pdmDocument != null &&
								            !PdmSystem.getInstance().isStatusAttachedToObject(session, pdmDocument, status)) {
								        LOG.info("set status [" + status + "] to [" + pdmDocument.toString() + "]");
								        validateStatusAgainstPDM(pdmDocument.getType(), status);
								        PdmSystem.getInstance().addStatusToModelObject(session, new IPdmModelObject[] {pdmDocument}, status);
								        report.importSetStatus(session, pdmDocument, status);
								    }
							    }
							}
						}
					} else if (xpdmo instanceof Drawing) {
						Drawing xpdmDrawing = (Drawing) xpdmo;
						if (validation.isXpdmMastered(xpdmDrawing)) {
							LOG.debug("ignoring status request for xpdm mastered " + xpdmDrawing);
							continue;
						}

						String maturity = xpdmDrawing.getMaturity();

						if (!StringUtil.isNullOrEmpty(maturity)) {
							IPdmModelObject pdmDocument = xpdmTcMopMap.getDocument(session, xpdmDrawing.getInternalId());

							String[] desiredStatuses = maturityMapping.getPDMStatusForV6Maturity(maturity, session, pdmDocument);
							if (desiredStatuses != null && desiredStatuses.length > 0) {
							    for (String status : desiredStatuses) {
								    if (!StringUtil.isNullOrEmpty(status) && pdmDocument != null &&
								            !PdmSystem.getInstance().isStatusAttachedToObject(session, pdmDocument, status)) {
								        LOG.info("set status [" + status + "] to [" + pdmDocument.toString() + "]");
								        validateStatusAgainstPDM(pdmDocument.getType(), status);
								        PdmSystem.getInstance().addStatusToModelObject(session, new IPdmModelObject[] {pdmDocument}, status);
								    }
							    }
							}
						}
					} else if (xpdmo instanceof XpdmDocumentObject) {
						XpdmDocumentObject xpdmDM = (XpdmDocumentObject) xpdmo;
						if (validation.isXpdmMastered(xpdmDM)) {
							LOG.debug("ignoring status request for xpdm mastered " + xpdmDM);
							continue;
						}

						String maturity = xpdmDM.getMaturity();

						if (!StringUtil.isNullOrEmpty(maturity)) {
							IPdmModelObject pdmDocument = xpdmTcMopMap.getDocument(session, xpdmDM.getInternalId());

							String[] desiredStatuses = maturityMapping.getPDMStatusForV6Maturity(maturity, session, pdmDocument);
							if (desiredStatuses != null && desiredStatuses.length > 0) {
							    for (String status : desiredStatuses) {
								    if (!StringUtil.isNullOrEmpty(status) && pdmDocument != null &&
								            !PdmSystem.getInstance().isStatusAttachedToObject(session, pdmDocument, status)) {
								        LOG.info("set status [" + status + "] to [" + pdmDocument.toString() + "]");
								        validateStatusAgainstPDM(pdmDocument.getType(), status);
								        PdmSystem.getInstance().addStatusToModelObject(session, new IPdmModelObject[] {pdmDocument}, status);
								        report.importSetStatus(session, pdmDocument, status);
								    }
							    }
							}
						}
					} else {
						// Other XPDM object kinds carry no status to import.
						continue;
					}
				} catch (PdmInvalidLifecycleStateException e) {
					invalidLifecycleStatusExceptions.add(e);
				}
			}

			if (!invalidLifecycleStatusExceptions.isEmpty()) {
				// The message lists type, rejected status and valid states for each collected
				// failure, one per line.
				StringBuilder exceptionMessage = new StringBuilder("Invalid V6MaturityToPdmStatusMapping. Please check your XCISettings.xml: " + System.lineSeparator());
				invalidLifecycleStatusExceptions.forEach(e -> exceptionMessage
						.append("type: ").append(e.getPdmType())
						.append("; invalid status: ").append(e.getInvalidStatus())
						.append("; valid states: ").append(String.join(", ", e.getValidStates()))
						.append(System.lineSeparator())
				);

				throw new PdmException(exceptionMessage.toString());
			}
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}

	private void processXpdmMastered() throws ImportPdmException, PdmException {
		final String functionName = "XtConverter.processXpdmMastered";
		Tasklogger.startFunction(functionName);
		try {
			for (Product product: sourceXpdmXml.getAll(Product.class)) {
				// Only products mastered in XPDM but not originating there are handed over:
				// ownership is moved and location of control is set to XPDM.
				if (validation.isXpdmMastered(product) && !validation.isXpdmOriginated(product)) {
					String itemExternalID = product.getUniqueId().getExternalId();
					if (!StringUtil.isNullOrEmpty(itemExternalID)) {
						// A single external id is looked up, so element 0 is its PDM obid.
						IPdmModelObject pdmObject = session.getModelObjectProxy(context.getCachedDBAdapter().getProduct().getPdmObidsForV6Xids(new String[] {itemExternalID})[0]);
						if (pdmObject != null) {
							// Ownership transfer to a working group applies to Teamcenter only,
							// and only to objects the session user still owns.
							if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER) {
								// change object ownership to working group if assigned
								final String workingGroupName = context.getGeneralSettings().getTeamcenter() != null ? context.getGeneralSettings().getTeamcenter().getWorkingGroup() : null;
								if (!StringUtil.isNullOrEmpty(workingGroupName) && PdmSystem.getInstance().isOwnedBySessionUser(session, pdmObject)) {
									IPdmModelObject workingGroup = PdmSystem.getInstance().getGroupByName(session, workingGroupName);
									if (workingGroup != null) {
										changeItemOwnership(session.getUser(), workingGroup, pdmObject, product.getMappingType(), true);
									}
								}
							}
							// A failed location-of-control change is logged and the loop goes on
							// with the next product.
							try {
								changeLocationOfControl.changeLOCtoXPDM(new String[] { pdmObject.getUid() });
							} catch (Exception e) {
								LOG.error("change LOC to XPDM failed in " + changeLocationOfControl.getDescriptor() + ".changeLOCtoXPDM for " + pdmObject, e);
							}
						}
					}
				}
			}
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}

	/**
	 * Collects the item, its custom forms and, for revisions, the related documents and their
	 * forms, then changes ownership of all of them in one call. Nothing happens if the user, group
	 * or item is null. A PdmException is rethrown as ImportPdmException naming the collected
	 * objects.
	 */
	private void changeItemOwnership(IPdmModelObject sessionUser, IPdmModelObject workingGroup, IPdmModelObject item, String type, boolean customCheck) throws ImportPdmException {
		final String functionName = "XtConverter.changeItemOwnership";
		Tasklogger.startFunction(functionName);
		try {
			// change object ownership to working group if assigned
			if (sessionUser != null && workingGroup != null && item != null) {
				List<IPdmModelObject> objects = new ArrayList<>();
				try {
					final String xRecord = "Product";
					objects.add(item);
					objects.addAll(XtConverterFormUtil.getCustomForms(context, item, type, xRecord, customCheck));
					// Documents are gathered only for revision objects, and only through the
					// configured document relations; without configured relations only the item
					// and its forms are changed.
					if (PdmSystem.getInstance().isRevisionType(session, item)) {
						final IPdmModelObject itemRevision = item;
						final Pdm.DocumentRelations documentRelations = context.getGeneralSettings().getPdm() != null ? context.getGeneralSettings().getPdm().getDocumentRelations() : null;
						final List<String> relations = documentRelations == null ? null : documentRelations.getRelation();
						if (relations != null && !relations.isEmpty()) {
							// expand the configured document relations from the item revision to find documents
							// whose ownership shall be changed as well
							String[] relationNamesExpandArray = relations.toArray(new String[relations.size()]);
							if (LOG.isTraceEnabled()) {
								LOG.trace("expanding relations '" + Arrays.toString(relationNamesExpandArray) + "' on " + itemRevision);
							}
							// An empty type filter passes every related object; the document-type
							// check below does the filtering.
							final IPdmModelObject[] participating = PdmSystem.getInstance().expandRelation(session, new IPdmModelObject[] { itemRevision }, relationNamesExpandArray, new String[0])[0];
							for (IPdmModelObject o : participating) {
								if (PdmSystem.getInstance().isDocumentType(session, o)) {
									// Documents owned by someone else are left alone, matching the
									// rule for the item itself.
									if (PdmSystem.getInstance().isOwnedBySessionUser(session, o)) {
										objects.add(o);
										// Forms of all four document record kinds are collected,
										// since the same document may be any of them.
										String xRecordDoc = "Rep3DAggr";
										objects.addAll(XtConverterFormUtil.getCustomForms(context, o, type, xRecordDoc, customCheck));
										xRecordDoc = "Rep3D";
										objects.addAll(XtConverterFormUtil.getCustomForms(context, o, type, xRecordDoc, customCheck));
										xRecordDoc = "DrawingAggr";
										objects.addAll(XtConverterFormUtil.getCustomForms(context, o, type, xRecordDoc, customCheck));
										xRecordDoc = "Drawing";
										objects.addAll(XtConverterFormUtil.getCustomForms(context, o, type, xRecordDoc, customCheck));
									}
								}
							}
						}
					}
					IPdmModelObject[] itemsToChangeOwnership = objects.toArray(new IPdmModelObject[objects.size()]);
					PdmSystem.getInstance().changeOwnership(session, sessionUser, workingGroup, itemsToChangeOwnership);
					report.changedOwnership(session, sessionUser, workingGroup, itemsToChangeOwnership);
				} catch (PdmException e) {
					throw new ImportPdmException("change item ownership failed on " + objects.toString(), e);
				}
			}
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}

	/**
	 * Returns null when no custom attribute handler is configured or when the handler returns
	 * null; callers must handle both cases.
	 */
	private String[] getPdmPropertyStringArray(IPdmModelObject pdmObject, String pdmType, String pdmTypeRelationName, CustomAttributeType attr) {
		final String functionName = "XtConverter.getPdmPropertyStringArray";
		Tasklogger.startFunction(functionName);
		try {
			String[] retval = null;
			if (attributeValue != null) {
				LOG.trace("calling attribute handler with values {} {} {}", pdmObject, attr.getXname(), attr.getName());
				retval = attributeValue.getPdmImportValue(session, pdmObject, pdmType, pdmTypeRelationName, attr);
				if (retval == null) {
					LOG.info("PDM import attribute mapping returned null for xName {} pdmName {}'", attr.getXname(), attr.getName());
				}
			} else {
				LOG.warn("no custom attribute handler");
			}
			return retval;
		} finally {
			Tasklogger.endFunction(functionName);
		}
	}

	/**
	 * True only if the object's type equals the link type and its displayable classification
	 * equals the link classification. A null object or null classification gives false.
	 */
	private boolean checkStructureLink(IPdmModelObject obj, StructureLinkElement auxStructInfo) throws PdmException {
		if (obj != null) {
			String documentClassification = PdmSystem.getInstance().getPropertyDisplayableValue(session, obj, "classification");
			if (obj.getType().equals(auxStructInfo.getType()) && documentClassification != null && auxStructInfo.getClassification().equals(documentClassification)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * For an aggregate, the one owned by this product is used and the search stops there. For a
	 * plain Rep3D, an instance must link this product (owned) to that Rep3D (instancing). The
	 * break leaves only the instance loop, so later Rep3Ds are still checked and a later match
	 * replaces the entry under the same key.
	 */
	private void processCADForAux(Map<String, Object[]> auxMap, String key, Product xpdmProduct, List<Rep3D> cads, List<Rep3DInst> insts, StructureLinkElement auxStructInfo) throws PdmException {
		for (Rep3D cad : cads) {
			if (cad instanceof Rep3DAggr) {
				Rep3DAggr cadAggr = (Rep3DAggr) cad;
				String cadOwned = cadAggr.getOwned();
				if (cadOwned != null && cadOwned.equals(xpdmProduct.getInternalId())) {
					processCADForAux(auxMap, key, cad, auxStructInfo);
					break;
				}
			} else {
				// Without instances, plain Rep3Ds can never match.
				if (insts != null && insts.size() > 0) {
					for (Rep3DInst inst : insts) {
						if (inst.getOwned().equals(xpdmProduct.getInternalId()) && inst.getInstancing().equals(cad.getInternalId())) {
							processCADForAux(auxMap, key, cad, auxStructInfo);
							break;
						}
					}
				}
			}
		}
	}

	private void processCADForAux(Map<String, Object[]> auxMap, String key, Rep3D cad, StructureLinkElement auxStructInfo) throws PdmException {
		// Only a Rep3D already mapped to a PDM document that passes the structure link check is
		// stored, as the pair PDM object and XPDM object.
		IPdmModelObject cadObj = xpdmTcMopMap.getDocument(session, cad.getInternalId());
		if (cadObj != null && checkStructureLink(cadObj, auxStructInfo)) {
			auxMap.put(key, new Object[] {cadObj, cad});
		}
	}

	private void processProductForAux(Map<String, Object[]> auxMap, Product xpdmProduct, String v6Id, StructureLinkElement auxStructInfo) throws PdmException {
		String xId = xpdmProduct.getUniqueId().getExternalId();
		// One external id is looked up, so element 0 is its document record.
		Document.DocumentData epmDoc = context.getCachedDBAdapter().getDocument().get(new String[] {xId})[0];
		String partRev = XtUtil.getDocumentRevisionFromXpdmInfo(context.getPdmSession(), context.getCachedDBAdapter(), xpdmProduct.getRevisionFamilyId(), xpdmProduct.getRevisionIndex());
		// The document is searched by the stored name, type, subtype and minor revision plus the
		// revision derived from the product's family and index.
		List<IPdmModelObject> referenced = PdmSystem.getInstance().findDocumentByNameAndType(session, epmDoc.pdmDocumentName, epmDoc.pdmDocumentType, epmDoc.pdmDocumentSubType, epmDoc.v6MinorRevision, partRev, -1);
		for (IPdmModelObject ref : referenced) {
			// Only results whose revision id equals the derived revision and that pass the
			// structure link check are stored. Several matches write the same key, so the last one
			// wins.
			if (partRev.equals(PdmSystem.getInstance().getRevisionIdValue(session, ref)) && checkStructureLink(ref, auxStructInfo)) {
				auxMap.put(v6Id, new Object[] {ref, xpdmProduct});
			}
		}
	}

}
