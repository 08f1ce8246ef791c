package com.caltelix.xci.xtgw.xtconversion;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.customization.CustomFunctions;
import com.caltelix.xci.customization.CustomProjectMapping;
import com.caltelix.xci.customization.CustomRevisionMapping;
import com.caltelix.xci.customization.CustomUserMapping;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.service.pdmimport.ProjectAssignerAndRemover;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.DispatcherInfo;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmBusinessObject;
import com.caltelix.xci.xpdmxml.XpdmDocumentObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmInstObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.xtconversion.validate.XtValidationResult;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Performs the conversion of XPDM data into the PDM system.
 */
public class XtConverter {

	private static final Logger LOG = LogManager.getLogger(XtConverter.class);

	private final IPdmSession session;
	private final XpdmXml sourceXpdmXml;
	private final List<XpdmBaseObject> sourceXpdmObjects;
	private final XpdmPdmObjectMap xpdmTcMopMap;
	private final Report report;
	private final List<String> processedIds;
	private final XtValidationResult validation;
	private final CustomUserMapping userMapping;
	private final CustomFunctions functionHandler;
	private final CustomRevisionMapping revisionMappingHandler;
	private final CustomProjectMapping projectMappingHandler;
	private final XtConverterContext context;

	private IPdmModelObject findExistingDocument(String documentName, String documentNumber, String documentVersion, XpdmFileObject xpdmFile,
			Map<Product, IPdmModelObject> productToXpdmRootPdmItemMap, String baseId, IPdmModelObject productPdmObject, String className, boolean isMultiSite, XtConverterContext context, String externalInternalId) throws PdmException {

		String methodName = "XtConverter.findExistingDocument";
		Tasklogger.startFunction(methodName);

		try {
			IPdmModelObject foundObject = null;

			// Prefer the revision id already recorded for this revision family and index; only
			// when none is recorded is the custom revision mapping asked to derive one.
			String documentRevisionId = XtUtil.getDocumentRevisionFromXpdmInfo(context.getPdmSession(), context.getCachedDBAdapter(), xpdmFile.getRevisionFamilyId(), xpdmFile.getRevisionIndex());
			if (StringUtil.isNullOrEmpty(documentRevisionId)) {
				documentRevisionId = revisionMappingHandler.getDocumentRevisionID(session, xpdmFile, xpdmFile.getRevisionFamilyId(), xpdmFile.getRevisionIndex(), documentName, documentNumber, documentVersion, isMultiSite);
			}

			Document.DocumentData document;

			// Lookup order: first the stored PDM object for this external id, then the custom
			// function without a candidate, then a search by name, number and class. The first hit
			// wins and the later steps are skipped.
			if (!StringUtil.isNullOrEmpty(externalInternalId)) {
				// The adapter is queried with a single id, so only the first entry of the returned
				// array is read; it may be null when no row exists for that id.
				document = context.getCachedDBAdapter().getDocument().get(new String[] { externalInternalId })[0];

				if (document != null && !StringUtil.isNullOrEmpty(document.pdmDocumentOBID)) {

					try {
						IPdmModelObject documentForUID = context.getPdmSession().getModelObjectProxy(document.pdmDocumentOBID);

						if (documentForUID != null) {
							// Failing to build the log string must not stop the lookup, so that
							// exception is only logged.
							try {
								LOG.debug("Found document by unique ID [" + PdmSystem.getInstance().getObjectStringValue(context.getPdmSession(), documentForUID) + "]");
							} catch (PdmException ex) {
								LOG.debug("Failed to retrieve the object string for documentForUID: " + ex.getMessage());
							}
							LOG.debug("Found dataset by unique ID [" + externalInternalId);
							// The custom function gets the object found by unique id as a
							// candidate and decides what to return; its result is returned even
							// when null, so the later searches do not run in that case.
							foundObject = functionHandler.getPdmDocumentForUpdate(
									context.getPdmSession(),
									externalInternalId,
									documentName,
									documentNumber,
									documentVersion,
									xpdmFile,
									documentForUID,
									productToXpdmRootPdmItemMap,
									isMultiSite,
									documentRevisionId);

							LOG.debug("Found dataset by customFunction [" + foundObject);
							return foundObject;
						}
					} catch (PdmException e) {
						LOG.warn("Ignoring: " + e.getMessage(), e);
					}
				}
			}

			// Second attempt: the custom function runs with no candidate object, so it has to do
			// its own search.
			foundObject = functionHandler.getPdmDocumentForUpdate(
					context.getPdmSession(),
					externalInternalId,
					documentName,
					documentNumber,
					documentVersion,
					xpdmFile,
					null,
					productToXpdmRootPdmItemMap,
					isMultiSite,
					documentRevisionId);

			if (foundObject != null) {
				LOG.debug("Found dataset by customFunction [" + foundObject);
				return foundObject;
			}

			// no Document found, search again for existing Document (DataSet)
			if (!StringUtil.isNullOrEmpty(documentName) && !StringUtil.isNullOrEmpty(documentNumber) && !StringUtil.isNullOrEmpty(className)) {

				List<IPdmModelObject> searchResult = null;

				// search for Documents (DataSets) related to the product object
				if (productPdmObject != null) {

					// Get all related Document (DataSets)
					searchResult = PdmSystem.getInstance().findRelatedDocumentByNameAndType(session, productPdmObject, documentName, className, documentNumber, documentVersion, baseId, documentRevisionId);
					if (searchResult != null && !searchResult.isEmpty()) {
						foundObject = searchResult.get(0);
					}
				}

				// just search for Document (DataSets) with same name and number
				if (isMultiSite || PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS) {
					if (foundObject == null) {
						searchResult = PdmSystem.getInstance().findDocumentByNameAndType(session, documentName, documentNumber, documentVersion, baseId, documentRevisionId, -1);
						if (searchResult != null && !searchResult.isEmpty()) {
							foundObject = searchResult.get(0);
						}
					}
				}

				// several matches: the first one is used
				if (searchResult != null && searchResult.size() > 1) {
					LOG.info("found " + searchResult.size() + " maching datasets, using the first");
				}
			}

			return foundObject;
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/*
	 * method to create dispatcher request for given fileType, check for all
	 * documents in xpdmfile or instobj if their sourceDoc matches for the
	 * given docType
	 */
	private void setDispatcherData(DispatcherInfo infoItem) throws PdmException {

		String methodName = "XtConverter.setDispatcherData";
		Tasklogger.startFunction(methodName);

		try {
			List<IPdmModelObject> targetRevision = new ArrayList<>();
			List<IPdmModelObject> sourceDocument = new ArrayList<>();
			String xpdmDocumentID = null;
			String v6Revision = null;

			// Collects pairs of a document and its target revision for one dispatcher setting.
			// Both lists grow together, so the same index in each refers to the same pair.
			for (XpdmBaseObject sourceObject : sourceXpdmObjects) {

				v6Revision = null;
				xpdmDocumentID = null;
				if (sourceObject instanceof Rep3DAggr) {
					v6Revision = ((Rep3DAggr) sourceObject).getOwned();
					xpdmDocumentID = ((Rep3DAggr) sourceObject).getInternalId();
				} else if (sourceObject instanceof DrawingAggr) {
					v6Revision = ((DrawingAggr) sourceObject).getOwned();
					xpdmDocumentID = ((DrawingAggr) sourceObject).getInternalId();
				} else if (sourceObject instanceof DrawingInst || sourceObject instanceof Rep3DInst || sourceObject instanceof DocumentReferenceRelationship) {
					v6Revision = ((XpdmInstObject) sourceObject).getOwned();
					xpdmDocumentID = ((XpdmInstObject) sourceObject).getInstancing();
				} else if (sourceObject instanceof Product) {
					// For a Product the internal id is used both as the revision key and as the
					// document key.
					v6Revision = ((Product) sourceObject).getInternalId();
					xpdmDocumentID = ((Product) sourceObject).getInternalId();
				}

				// create dispatcher queue only if V6/PDM Revision not already processed
				if (StringUtil.isNullOrEmpty(v6Revision) || processedIds.contains(v6Revision)) {
					// Revision already processed, continue
				} else {
					if (!StringUtil.isNullOrEmpty(xpdmDocumentID)) {
						IPdmModelObject xpdmFile = xpdmTcMopMap.getDocument(session, xpdmDocumentID);
						if (xpdmFile != null) {

							try {

								boolean correctDocumentType = true;

								String documentType = infoItem.getDocumentType();
								String docType = xpdmFile.getType();
								// Only documents whose PDM type equals the configured document
								// type are queued; a null on either side counts as a mismatch.
								if (documentType == null || docType == null || !documentType.equals(docType))
									correctDocumentType = false;

								if (!correctDocumentType)
									xpdmFile = null;

							} catch (Exception e1) {
								// ignore
								if (LOG.isDebugEnabled())
									LOG.debug(e1.getMessage(), e1);
								xpdmFile = null;
							}
						}

						IPdmModelObject v6RevisionObject = null;
						if (xpdmFile != null)
							v6RevisionObject = xpdmTcMopMap.getRevision(session, v6Revision);

						if (xpdmFile != null && v6RevisionObject != null) {
							sourceDocument.add(xpdmFile);
							targetRevision.add(v6RevisionObject);

							LOG.debug("added Document [" + sourceObject.getId() + "] to Dispatcher queue");
						}
					}
				}
			}

			if (sourceDocument != null && !sourceDocument.isEmpty()) {
				// create dispatcher requests for the collected Documents
				int returnCode = PdmSystem.getInstance().createDispatcherRequests(
						session,
						sourceDocument,
						targetRevision,
						infoItem.getFileType(),
						infoItem.getProvider(),
						infoItem.getServicename(),
						infoItem.getPriority(),
						infoItem.getType());

				// Return codes: 1 means the requests were created and are reported, 0 means the
				// content type did not match and it is only logged, -1 means failure and adds a
				// report message. Other values are ignored.
				if (1 == returnCode) {
					// Arrays keep the same order as the lists, so each document stays paired with
					// its revision.
					IPdmModelObject[] alphaDocuments = sourceDocument.toArray(new IPdmModelObject[sourceDocument.size()]);
					IPdmModelObject[] alphaRevs = targetRevision.toArray(new IPdmModelObject[targetRevision.size()]);

					report.createDispatcherRequests(session, alphaDocuments, alphaRevs);
					LOG.debug("created dispatcher request for " + infoItem.getFileType() + " document");
				} else {
					if (0 == returnCode) {
						// no error but not the correct Document
						LOG.debug("not correct type in aras, no error but not the correct document content of " + infoItem.getFileType());
					} else if (-1 == returnCode) {
						report.getMessages().add("Failed to create all Dispatcher Requests. Please see logs for details.");
						LOG.warn("Failed to created dispatcher request for " + infoItem.getFileType() + " document and " + infoItem.getServicename() + " service.");
					}
				}
			}

		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/*
	 * method to process info for changing the "owner" of entities in the
	 * V6/PDM, name of user or group for new owner are coming from the
	 * sourceObject and are mapped to a corresponding object identifier
	 */
	private void processOwner() throws PdmException {

		String methodName = "XtConverter.processOwner";
		Tasklogger.startFunction(methodName);
		try {

			for (XpdmBaseObject xpdmObject : sourceXpdmObjects) {

				// Only business objects can carry an owning user or group; all other objects are
				// skipped.
				if (xpdmObject instanceof XpdmBusinessObject) {
					XpdmBusinessObject businessObject = (XpdmBusinessObject) xpdmObject;
					String pdmOwningUser = userMapping.getOwningUserForPdm(businessObject);
					String pdmOwningGroup = userMapping.getOwningGroupForPdm(businessObject);

					if (StringUtil.isNullOrEmpty(pdmOwningUser) && StringUtil.isNullOrEmpty(pdmOwningGroup)) {
						LOG.debug("No user and no group specified for " + businessObject);
						continue;
					}

					// Ownership is not changed on objects the validation marks as xpdm mastered.
					if (validation.isXpdmMastered(businessObject)) {
						LOG.debug("ignoring owner request for xpdm mastered " + businessObject);
						continue;
					}

					try {

						IPdmModelObject newOwning = null;
						if (!StringUtil.isNullOrEmpty(pdmOwningUser))
							newOwning = PdmSystem.getInstance().getUserByUserId(session, pdmOwningUser);
						IPdmModelObject newGroup = null;
						if (!StringUtil.isNullOrEmpty(pdmOwningGroup))
							newGroup = PdmSystem.getInstance().getGroupByName(session, pdmOwningGroup);

						LOG.debug("user [" + newOwning + "] group [" + newGroup + "]");

						// When neither the user nor the group could be resolved in the PDM, the
						// object is left alone.
						if (newOwning == null && newGroup == null) {
							continue;
						}

						IPdmModelObject v6Object = null;
						IPdmModelObject[] additionalObjects = null;

						// A Product maps to a revision, and the document kinds map to a document;
						// any other business object gets a null target and is only logged.
						if (businessObject instanceof Product) {
							v6Object = xpdmTcMopMap.getRevision(session, businessObject.getInternalId());
							additionalObjects = userMapping.getAdditionalChangeOwnerObjects(businessObject, session, v6Object);
						} else if (businessObject instanceof Rep3D || businessObject instanceof Drawing || businessObject instanceof XpdmDocumentObject) {
							v6Object = xpdmTcMopMap.getDocument(session, businessObject.getInternalId());
							additionalObjects = userMapping.getAdditionalChangeOwnerObjects(businessObject, session, v6Object);
						}

						if (v6Object != null) {

							IPdmModelObject owningUser = PdmSystem.getInstance().getOwningUser(session, v6Object);
							// If only one of user and group is given, the current owner's value
							// fills the other, so changeOwnership always receives both.
							if (newOwning == null) {
								LOG.debug("using " + owningUser + " for user");
								newOwning = owningUser;
							}
							IPdmModelObject owningGroup = PdmSystem.getInstance().getOwningGroup(session, v6Object);
							if (newGroup == null) {
								LOG.debug("using " + owningGroup + " for group");
								newGroup = owningGroup;
							}

							try {
								// Each changeOwnership call is tried twice, and a second failure
								// is only logged. Processing then goes on with the additional
								// objects even when the main object failed.
								try {
									PdmSystem.getInstance().changeOwnership(session, newOwning, newGroup, new IPdmModelObject[] { v6Object });
								} catch (PdmException e) {
									LOG.debug("changeOwnership failed for " + v6Object + " with " + e.getMessage());
									LOG.debug("starting second try ...");
									try {
										PdmSystem.getInstance().changeOwnership(session, newOwning, newGroup, new IPdmModelObject[] { v6Object });
										LOG.debug("changeOwnership succeeded for " + v6Object);
									} catch (PdmException ee) {
										LOG.debug("changeOwnership failed for " + v6Object + " with " + ee.getMessage());
									}
								}
								// Additional objects are changed one at a time, so a failure on
								// one does not block the others.
								if (additionalObjects != null && additionalObjects.length > 0) {
									// change owner for the additional objects too
									for (IPdmModelObject model : additionalObjects) {
										try {
											PdmSystem.getInstance().changeOwnership(session, newOwning, newGroup, new IPdmModelObject[] { model });
											LOG.debug("changeOwnership succeeded for " + model);
										} catch (PdmException e1) {
											LOG.debug("changeOwnership failed for " + model + " with " + e1.getMessage());

											// one retry
											LOG.debug("starting second try ...");
											try {
												PdmSystem.getInstance().changeOwnership(session, newOwning, newGroup, new IPdmModelObject[] { model });
												LOG.debug("changeOwnership succeeded for " + model);
											} catch (PdmException e2) {
												LOG.debug("changeOwnership failed for " + model + " with " + e2.getMessage());
											}
										}
									}
								}
							} catch (Exception e) {
								LOG.debug("changeOwnership failed for " + businessObject + " with " + e.getMessage());
							}
						} else {
							LOG.debug("No object found for " + businessObject + ", ignoring change ownership request.");
						}
					} catch (PdmException e) {
						LOG.debug("cannot set user info for " + businessObject + " " + e.getMessage());
					}
				}
			}

		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Project assignment runs only when conversion settings exist and the
	 * collaborative-space-to-project mapping is present and enabled.
	 */
	private void processProject() {

		if (Settings.general().getConversion() == null) {
			return;
		}

		if (Settings.general().getConversion().getV6CollaborativeSpaceToPdmProjectMapping() != null && Settings.general().getConversion().getV6CollaborativeSpaceToPdmProjectMapping().isEnabled()) {
			try {
				ProjectAssignerAndRemover assigner = new ProjectAssignerAndRemover(session, projectMappingHandler, report);
				assigner.assignOrRemoveFromProjects(xpdmTcMopMap, sourceXpdmXml);
			} catch (XciException e) {
				context.addWarning(e.getMessage());
			}
		}
	}
}
