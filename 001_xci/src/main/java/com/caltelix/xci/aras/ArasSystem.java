/*
 * Adapts the generic PDM system interface to an Aras server. Most public operations first check
 * that the session is an ArasSession, then narrow the incoming model objects to ArasItem through
 * getArasItem or getMopsFromPmos, and hand the work to the session, which performs the server
 * calls. Most delegating methods bracket their body with Tasklogger.startFunction and a matching
 * endFunction in a finally block, rethrow PdmException unchanged and wrap any other exception in a
 * PdmException prefixed with the method name. Composite helpers chain these calls: createDocument
 * looks for an existing document and revises it, and getDocumentForFormat chooses between reusing,
 * finding and creating a document. Settings are read from the static Settings object at call time,
 * and the class keeps no instance state.
 */
package com.caltelix.xci.aras;

import com.caltelix.xci.aras.client.ArasItem;
import com.caltelix.xci.aras.client.ArasNonVersionable;
import com.caltelix.xci.aras.client.ArasSession;
import com.caltelix.xci.aras.client.ArasVersionable;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.FastenerDefinition;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.configurationdata.Configuration;
import com.caltelix.xci.configurationdata.EffectivityExpressionData;
import com.caltelix.xci.configurationdata.PdmCfgValues;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.exceptions.NotImplementedException;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.pdm.CreateDataObjectsOutput;
import com.caltelix.xci.pdm.DataObjectInfo;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.RelationData;
import com.caltelix.xci.pdm.UploadInfo;
import com.caltelix.xci.pdm.WhereUsedOutput;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmImporter;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.IPdmSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.pdm.service.PdmCreationService;
import com.caltelix.xci.pdm.service.PdmLifecycleService;
import com.caltelix.xci.pdm.service.PdmProjectManagementService;
import com.caltelix.xci.pdm.service.PdmQueryService;
import com.caltelix.xci.pdm.service.PdmStructureResolutionService;
import com.caltelix.xci.pdm.service.file.PdmFileDownloadInput;
import com.caltelix.xci.pdmdata.PdmDocument;
import com.caltelix.xci.pdmdata.PdmPartRevision;
import com.caltelix.xci.service.ArasCreationService;
import com.caltelix.xci.service.ArasLifecycleService;
import com.caltelix.xci.service.ArasProjectManagementService;
import com.caltelix.xci.service.ArasQueryService;
import com.caltelix.xci.service.ArasStructureResolutionService;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.ArasServerInfo;
import com.caltelix.xci.settings.admin.Pdm;
import com.caltelix.xci.settings.general.Aras;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.CustomAttributeDataType;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.EvolutionDateCondition;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Operations the Aras side does not support either throw NotImplementedException or return a fixed
 * value such as null, false, an empty string or an empty array, so callers have to handle both
 * forms depending on the method.
 */
public class ArasSystem implements IPdmSystem{

	/**
	 * Shared static log4j logger for debug traces of lookups and for errors that are logged before
	 * being rethrown.
	 */
	private static final Logger LOG = LogManager.getLogger(ArasSystem.class);

	/**
	 * Accepts null as well as any ArasItem, so the guard clauses below only reject objects of a
	 * foreign implementation type; a null argument passes the guard and is later turned into a
	 * null ArasItem by getArasItem, so the session can receive null.
	 */
	private boolean isInstanceOfArasItem(final IPdmModelObject pdmo){
		if (pdmo instanceof ArasItem || pdmo == null)  {
			return true;
		}
		return false;
	}
	
	/**
	 * Converts the interface array element by element into an ArasItem array of the same length
	 * and order, keeping null entries as null so positions stay aligned with the caller's array.
	 * One element of another implementation type aborts the whole conversion with a PdmException
	 * before anything reaches the server. A null input array yields null, not an empty array.
	 */
	private ArasItem[] getMopsFromPmos(final ArasSession session, final IPdmModelObject[] pmos) throws PdmException {
		if (pmos != null) {
			ArasItem[] res = new ArasItem[pmos.length];
			for (int i = 0; i < pmos.length; i++) {
				if (pmos[i] instanceof ArasVersionable) {
					res[i] = (ArasVersionable) pmos[i];
				} else if (pmos[i] instanceof ArasItem) {
					res[i] = (ArasItem) pmos[i];
				} else if (pmos[i] != null) {
					throw new PdmException("Internal Error: " + pmos[i].getClass().getCanonicalName()
							+ " object is not instance of " + IPdmModelObject.class.getCanonicalName());
				} else {
					res[i] = null;
				}
			}
			return res;
		}
		return null;
	}
	
	@Override
	public ISystemImplementation.SystemType getType() {
		return ISystemImplementation.SystemType.ARAS;
	}
	
	/**
	 * Narrows to ArasVersionable or ArasNonVersionable and returns null for anything else,
	 * including null and an ArasItem of neither subtype; a caller that passed isInstanceOfArasItem
	 * can therefore still hand null to the session.
	 */
	private ArasItem getArasItem(final ArasSession session, final IPdmModelObject pmo) throws PdmException {
		if (pmo instanceof ArasVersionable) {
			return (ArasVersionable) pmo;
		} else if (pmo instanceof ArasNonVersionable) {
			return (ArasNonVersionable) pmo;
		} else {
			return null;
		}
	}

	/**
	 * The whole array is converted before setStatus is called, so a single foreign object fails
	 * the call before any status reaches the server; a null array is passed to setStatus as null.
	 */
	@Override
	public void addStatusToModelObject(final IPdmSession pdmSession, final IPdmModelObject[] modelObjects, final String statusName)
			throws PdmException {
		final String methodName = "ArasSystem.addStatusToModelObject";
		Tasklogger.startFunction(methodName);
		try {
			// instanceof is false for null, so this guard rejects a null session as well as a
			// session of another PDM system.
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			((ArasSession) pdmSession).setStatus(getMopsFromPmos((ArasSession) pdmSession, modelObjects), statusName);
		} catch (PdmException ex) {
			// PdmException is rethrown as it is so its message is not wrapped twice; every other
			// exception, including runtime exceptions from the session, becomes a PdmException
			// whose message starts with the method name and which keeps the original as cause.
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			// endFunction sits in finally so the task log is closed for this method whether the
			// call returns or throws.
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Returns whatever model objects the session reports after cancelling the checkout of the
	 * converted items; null entries in the input are passed through in place.
	 */
	@Override
	public IPdmModelObject[] cancelCheckout(final IPdmSession pmSession, final IPdmModelObject[] pmo) throws PdmException {
		final String methodName = "ArasSystem.cancelCheckout";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			return ((ArasSession) pmSession).cancelCheckout(getMopsFromPmos((ArasSession) pmSession, pmo));
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public void changeOwnership(final IPdmSession sessionHandle, final IPdmModelObject revision, final IPdmModelObject newParent,
			final IPdmModelObject[] newChildren) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	/**
	 * Same conversion and error wrapping as cancelCheckout; the session's checkin receives the
	 * converted array and its returned objects are handed back unchanged.
	 */
	@Override
	public IPdmModelObject[] checkin(final IPdmSession pmSession, final IPdmModelObject[] pmo) throws PdmException {
		final String methodName = "ArasSystem.checkin";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			return ((ArasSession) pmSession).checkin(getMopsFromPmos((ArasSession) pmSession, pmo));
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Converts the objects and returns the result of the session's checkout, with the same session
	 * guard and exception wrapping as checkin.
	 */
	@Override
	public IPdmModelObject[] checkout(final IPdmSession pmSession, final String checkedOutDrawingsFolderId, final String checkedOutFolderId,
			IPdmModelObject[] pmo) throws PdmException {
		final String methodName = "ArasSystem.checkout";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			return ((ArasSession) pmSession).checkout(getMopsFromPmos((ArasSession) pmSession, pmo));
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Builds the property map for a document, then either revises the first document that
	 * findDocumentByNameAndType returns for the same number, type and subtype, writing the new
	 * properties onto that revision, or creates a new item of the given type when nothing is
	 * found. The revision is docRev when it is non-empty, otherwise the value looked up from the
	 * 1-based docRevIndex.
	 */
	@Override
	public IPdmModelObject createDocument(final IPdmSession pmSession, final String docNo, final String type, final String subtype,
			final String docDescription, final String docName, final String docRevIndex, final String docRev) throws PdmException {
		final String methodName = "ArasSystem.createDocument";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			final Map<String, Object> properties = new HashMap<>();
			// The fixed external_owner literal is the same one that createPart,
			// setRevisionUpdateAttributes and setDocumentUpdateAttributes write, so items created
			// or updated by these methods carry one owner value.
			properties.put("external_owner", "T-Systems.Mechanical.3DEXPERIENCE");
			properties.put("item_number", docNo);
			properties.put("name", docName);
			properties.put("description", docDescription);
			// major_rev is only put into the map when docRevIndex is non-null, even if docRev
			// itself is set; with a null index the item is created or revised without an explicit
			// revision value.
			if (docRevIndex != null) {
				try {
					String revVal = docRev;
					if (StringUtil.isNullOrEmpty(docRev)) {
						// The index is 1-based while the session expects a 0-based position, hence
						// the minus one. Example: docRev empty and docRevIndex "2" asks for the
						// value at position 1 for the type; a non-numeric index makes parseInt
						// throw and is reported below with the type and index.
						revVal = ((ArasSession) pmSession).getRevisionValueForType(type, Integer.parseInt(docRevIndex) - 1);	
					}
					properties.put("major_rev", revVal);
				} catch (Exception e) {
					throw new PdmException("Internal Error: failed to get an revision for [" + type + "]: " + docRevIndex, e);
				}
			}
			// classification is only sent when a subtype is given, so a null subtype leaves the
			// server default in place.
			if (subtype != null) {
				properties.put("classification", subtype);
			}
			// The lookup passes no revision index or value and update status -1, so any existing
			// revision of that number, type and subtype counts as a match and is revised rather
			// than duplicated.
			List<IPdmModelObject> exisitingDocsList = findDocumentByNameAndType(pmSession, docNo, type, subtype, null, null, -1);
			// Only the first hit is revised and further hits are ignored; a first hit that is not
			// an ArasItem falls through to creating a new item.
			if (exisitingDocsList != null && !exisitingDocsList.isEmpty() && exisitingDocsList.get(0) instanceof ArasItem) {
				// reviseItem receives the new major_rev from the map, which is null when
				// docRevIndex was null.
				ArasItem revisedItem = ((ArasSession) pmSession).reviseItem(getArasItem((ArasSession) pmSession, exisitingDocsList.get(0)),
						(String) properties.get("major_rev"));
				if (revisedItem != null) {
					// Flattens the map into parallel name and value arrays in the map's iteration
					// order; a null value becomes an empty string, so a null description is
					// written as an empty value on the revision.
					final int size = properties.keySet().size();
					final String[] names = new String[size];
					final String[] values = new String[size];
					int count = 0;
					for (String key : properties.keySet()) {
						names[count] = key;
						values[count] = properties.get(key) != null ? properties.get(key).toString() : "";
						++count;
					}
					((ArasSession) pmSession).setAttributeValues(revisedItem, names, values);
				} else {
					// A null result from reviseItem is treated as failure, with no fallback to
					// creating a new item.
					throw new PdmException("Failed to revise document " + exisitingDocsList.get(0));
				}
				return revisedItem;
			} else {
				// The map is handed to createItem as built, so null values such as a missing
				// description stay null here instead of becoming empty strings.
				return ((ArasSession) pmSession).createItem(type, properties);
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Filters both lists down to ArasItem entries and forwards them with the remaining arguments
	 * to the session, which also receives itself as first argument; the returned count comes from
	 * the session. Because isInstanceOfArasItem accepts null, null entries stay in the lists,
	 * while objects of another type are dropped without an error, unlike the array conversion used
	 * elsewhere. A null list raises a NullPointerException that is wrapped as PdmException.
	 */
	@Override
	public int createDispatcherRequests(final IPdmSession pmSession, final List<IPdmModelObject> leftObjects,
			final List<IPdmModelObject> rightObjects, final String userName, final String relationName, final String linkIdle, final int initialState,
			final String jobId) throws PdmException {
		final String methodName = "ArasSystem.createDispatcherRequests";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}

			List<ArasItem> leftObjs = new ArrayList<>();
			for (IPdmModelObject leftTemp : leftObjects) {
				if (isInstanceOfArasItem(leftTemp)) {
					leftObjs.add((ArasItem) leftTemp);
				}
			}
			List<ArasItem> rightObjs = new ArrayList<>();
			for (IPdmModelObject rightTemp : rightObjects) {
				if (isInstanceOfArasItem(rightTemp)) {
					rightObjs.add((ArasItem) rightTemp);
				}
			}
			return ((ArasSession) pmSession).createDispatcherRequests((ArasSession) pmSession, leftObjs, rightObjs, userName, relationName, linkIdle, initialState, jobId);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	
	@Override
	public IPdmModelObject createEmptyStructureElement(final IPdmSession pmSession, final IPdmModelObject part, final String remark)
			throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public void createDataObject(final IPdmSession pmSession, final IPdmModelObject pmo, final String cxnName, final String dataType, final Map<String, String[]> attributes,
			final String cxnJobNumber) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public IPdmModelObject createDataObject(final IPdmSession pmSession, final String type, final String cxnName, final Map<String, String[]> attributes) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	/**
	 * Assembles the part properties and creates a new item of partType; unlike createDocument it
	 * does not look for an existing item first. Classification and the extra attributes are only
	 * applied when both xpdmProduct and partType are present. Because the extra attributes are put
	 * after the fixed keys, an extra attribute named like item_number or name replaces the fixed
	 * value.
	 */
	@Override
	public IPdmModelObject createPart(final IPdmSession pmSession, String partType, String docNo, String docTitle, String docDescription,
			String docIssueStatus, Product xpdmProduct, String[] partAttributes, String[][] partAttributesVals) throws PdmException {
		final String methodName = "ArasSystem.createPart";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			Map<String, Object> partProperties = new HashMap<>();
			partProperties.put("external_owner", "T-Systems.Mechanical.3DEXPERIENCE");
			partProperties.put("item_number", docNo);
			partProperties.put("name", docTitle);
			partProperties.put("major_rev", docIssueStatus);
			partProperties.put("description", docDescription);
			if (xpdmProduct != null && !StringUtil.isNullOrEmpty(partType)) {
				// The classification is derived statically from the part type and the product
				// data; an empty result leaves classification out of the map.
				String revisionClassification = ArasSession.getRevisionClassification(partType, xpdmProduct);
				if (!StringUtil.isNullOrEmpty(revisionClassification)) {
					partProperties.put("classification", revisionClassification);
				}
				// The extra attributes are skipped as a whole when either array is null or their
				// lengths differ, so one missing value drops every extra attribute.
				if (partAttributes != null && partAttributesVals != null && partAttributes.length == partAttributesVals.length) {
					for (int i = 0; i < partAttributes.length; ++i) {
						// Only index 0 of each value array is used; an empty inner array makes
						// this line throw, which ends up as a wrapped PdmException.
						partProperties.put(partAttributes[i], partAttributesVals[i][0]);
					}
				}
			}
			// partType is used as the item type even when null or empty, since the default applies
			// only in the query methods.
			return ((ArasSession) pmSession).createItem(partType, partProperties);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public void createNewDocumentVersion(final IPdmSession pdmSession, final IPdmModelObject document) throws PdmException {
		final String methodName = "ArasSystem.createNewDocumentVersion";
		Tasklogger.startFunction(methodName);
		Tasklogger.endFunction(methodName);
	}

	@Override
	public CreateDataObjectsOutput[] createOrUpdateDataObjects(final IPdmSession sessionHandle, final DataObjectInfo[] dataObjectInfos) throws PdmException {
		final String methodName = "ArasSystem.createOrUpdateDataObjects";
		Tasklogger.startFunction(methodName);
		try {
			return new CreateDataObjectsOutput[0];
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Both ends pass the guard when null and then reach the session as null; the relation item
	 * that the session creates is returned.
	 */
	@Override
	public IPdmModelObject createRelation(final IPdmSession pdmSession, final IPdmModelObject object1, final IPdmModelObject object2,
			final String relationName) throws PdmException {
		final String methodName = "ArasSystem.createRelation";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(object1) || !isInstanceOfArasItem(object2)) {
				// The message names ArasItem even though either of the two objects may be the one
				// that failed.
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) pdmSession).createRelation(relationName, getArasItem((ArasSession) pdmSession, object1), getArasItem((ArasSession) pdmSession, object2));
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * The parent is converted on its own and the children as an array, with null entries kept in
	 * place, before the session removes them from the parent.
	 */
	@Override
	public void deleteChildren(final IPdmSession pdmSession, final IPdmModelObject parent, final String relationName, final IPdmModelObject[] children)
			throws PdmException {
		final String methodName = "ArasSystem.deleteChildren";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(parent)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			((ArasSession) pdmSession).deleteChildren(getArasItem((ArasSession) pdmSession, parent), getMopsFromPmos((ArasSession) pdmSession, children));
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Returns the objects the session reports for the deletion of the converted items; one foreign
	 * object fails the call before any deletion.
	 */
	@Override
	public IPdmModelObject[] deleteObjects(final IPdmSession pdmSession, final IPdmModelObject[] pmos) throws PdmException {
		final String methodName = "ArasSystem.deleteObjects";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			return ((ArasSession) pdmSession).deleteObjects(getMopsFromPmos((ArasSession) pdmSession, pmos));
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * RelationData entries need no conversion and are passed to the session unchanged; its
	 * returned relations are handed back.
	 */
	@Override
	public RelationData[] deleteRelation(IPdmSession pdmSession, RelationData[] relations) throws PdmException {
		final String methodName = "ArasSystem.deleteRelation";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			return ((ArasSession) pdmSession).deleteRelations(relations);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Target directory, download mode and inputs are forwarded unchanged, and the files that the
	 * session wrote are returned as it reports them.
	 */
	@Override
	public File[] downloadFiles(final IPdmSession pdmSession, final String targetDir, final int downloadMode, final PdmFileDownloadInput[] inputs)
			throws PdmException {
		final String methodName = "ArasSystem.downloadFiles";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			return ((ArasSession) pdmSession).downloadFiles(targetDir, downloadMode, inputs);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Narrows root and forwards it with the view selector to the session's expansion, returning
	 * the session's ExpandOutput array unchanged.
	 */
	@Override
	public ExpandOutput[] expandLevel(final IPdmSession pdmSession, final IPdmModelObject root, final String configurationDate, final String rootSeqXid,
			final String rootRevXid, final int view, final int whereUsedRevUsage) throws PdmException {
		final String methodName = "ArasSystem.expandLevel";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(root)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) pdmSession).expandLevel(getArasItem((ArasSession) pdmSession, root), view);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Returns a jagged array with one row per input object, aligned by index with pmos; each row
	 * holds what the session finds for that object across the given relation names and types. A
	 * null pmos fails when sizing the result and is wrapped as PdmException, while a null entry
	 * reaches the session as null.
	 */
	@Override
	public IPdmModelObject[][] expandRelation(final IPdmSession pdmSession, final IPdmModelObject[] pmos, final String[] relationNames, final String[] relationTypes)
			throws PdmException {
		final String methodName = "ArasSystem.expandRelation";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			final IPdmModelObject[][] res = new IPdmModelObject[pmos.length][];
			// Conversion runs before the loop, so a foreign object fails the call before any
			// server expansion takes place.
			ArasItem[] mops = getMopsFromPmos((ArasSession) pdmSession, pmos);
			for (int i = 0; i < res.length; ++i) {
				res[i] = ((ArasSession) pdmSession).expandRelations(mops[i], relationNames, relationTypes);
			}
			return res;
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Returns a fresh ArasQueryService bound to the given session on every call; unlike the
	 * delegating methods, the session type is not checked here.
	 */
	@Override
	public PdmQueryService getQueryService(IPdmSession pdmSession) throws PdmException {
		return new ArasQueryService(pdmSession);
	}
	
	/**
	 * Queries versionable items of docType by item_number, adding major_rev when a revision can be
	 * determined and classification when a subtype is given and the type keys on classification.
	 * The revision is docRev when non-empty, else the value for the 1-based docRevIndex, else it
	 * is left out so every revision of the number matches. The result is an empty list, not null,
	 * when nothing matches.
	 */
	@Override
	public List<IPdmModelObject> findDocumentByNameAndType(final IPdmSession pdmSession, final String docNo, final String docType, final String docSubtype,
			final String docRevIndex, final String docRev, final int updateStatus) throws PdmException {
		final String methodName = "ArasSystem.findDocumentByNameAndType";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			List<IPdmModelObject> resultList = new ArrayList<>();

			String revisionValue = null;
			try {
				// Example: docRev "B" is used as given whatever the index; docRev empty with
				// docRevIndex "3" gives the session's value at position 2; both empty and null
				// leave revisionValue null.
				revisionValue = StringUtil.isNullOrEmpty(docRev) 
						? (docRevIndex != null 
								? ((ArasSession) pdmSession).getRevisionValueForType(docType, Integer.parseInt(docRevIndex) - 1)
										: null)
						: docRev;
			} catch (Exception e) {
				throw new PdmException("Internal Error: failed to get an revision for [" + docType + "]: " + docRevIndex, e);
			}	

			// keys and vals are parallel lists; the session pairs them by position, so each add to
			// keys is followed by the matching add to vals.
			final List<String> keys = new ArrayList<>();
			final List<String> vals = new ArrayList<>();
			keys.add("item_number");
			vals.add(docNo);
			if (revisionValue != null) {
				keys.add("major_rev");
				vals.add(revisionValue);
			}
			if (docSubtype != null) {
				List<String> keyedAttributes = ((ArasSession) pdmSession).getKeyedAttributes(docType);
				// A null keyed-attribute list counts as not containing classification, and in that
				// case the subtype has no effect on the query.
				final boolean containsClassification = keyedAttributes == null ? false : keyedAttributes.contains("classification");
				if (containsClassification) {
					keys.add("classification");
					vals.add(docSubtype);
				}
			}
			// No extra result attributes are requested, and updateStatus is passed through from
			// the caller.
			final ArasVersionable[] results = ((ArasSession) pdmSession).queryVersionableItem(keys, vals, docType, new ArrayList<>(), updateStatus);
			if (results != null) {
				for (ArasVersionable itemForType : results) {
					resultList.add(itemForType);
				}
			}
			return resultList;
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Unlike most methods here, a non-Aras session yields null instead of an exception. The Part
	 * with the given id is resolved to its config_id, and the returned object is the proxy the
	 * session builds for that config id, not the found item.
	 */
	@Override
	public IPdmModelObject findPartById(final IPdmSession pdmSession, final String productId) throws PdmException {
		final String methodName = "ArasSystem.findPartById";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				return null;
			}

			ArasVersionable itemForType = ((ArasSession) pdmSession).findItemForTypeAndId("Part", productId);
			// A null lookup result fails instanceof and also returns null.
			if (!(itemForType instanceof ArasItem)) {
				return null;
			}
			String configIdName = ((ArasSession) pdmSession).getAttributeValue((ArasItem) itemForType, "config_id");
			return ((ArasSession) pdmSession).getModelObjectProxy(configIdName);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Translates caller labels to Aras property names before querying; unknown labels pass through
	 * unchanged, so Aras names can also be used directly. Values are matched by position with the
	 * translated names. Example: names ["Item ID", "Revision", "weight"] become ["item_number",
	 * "major_rev", "weight"] and are queried on type Part when partType is blank.
	 */
	@Override
	public IPdmModelObject[] findPartRevisionByAttributes(final IPdmSession pdmSession, String partType, List<String> revisionAttributeNames,
			List<String> revisionAttributeValues, final List<String> resultAttributeNames, final int updateStatus) throws PdmException {
		final String methodName = "ArasSystem.findPartRevisionByAttributes";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else {
				final List<String> attributeNames = new ArrayList<>();
				for (int i = 0; i < revisionAttributeNames.size(); ++i) {
					final String name = revisionAttributeNames.get(i);
					// A null name makes the switch throw NullPointerException, which is wrapped
					// into a PdmException by the generic catch.
					switch (name) {
					case "Name":
						attributeNames.add("name");
						break;
					case "Item ID":
						attributeNames.add("item_number");
						break;
					case "Description":
						attributeNames.add("description");
						break;
					case "Revision":
						attributeNames.add("major_rev");
						break;						
					default:
						attributeNames.add(name);
						break;
					}
				}
				// A null, empty or whitespace-only partType falls back to Part.
				if (partType == null || partType.trim().length() == 0) {
					partType = "Part";
				}

				return ((ArasSession) pdmSession).queryVersionableItem(attributeNames, revisionAttributeValues, partType, resultAttributeNames, updateStatus);
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Builds five conditions: item_number and name with like, release_date from startDate to
	 * endDate through ge and le, and state like the statusList value. The query runs once per
	 * pipe-separated object type and the results are merged without duplicates in first-seen
	 * order. A missing objectType defaults to Part, while a missing statusList is rejected before
	 * any query.
	 */
	@Override
	public IPdmModelObject[] findReleasedPartRevision(final IPdmSession pdmSession, final Map<String, String> parameters, final Calendar startDate,
			final Calendar endDate, final List<String> resultAttributeNames, final int updateStatus) throws PdmException {
		final String methodName = "ArasSystem.findPartRevisionByAttributes";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else {
                final List<String> key = new ArrayList<>();
                final List<String> val = new ArrayList<>();
                final List<String> cond = new ArrayList<>();
                
                String partType = parameters.get("objectType");
                if (partType == null || partType.trim().length() == 0) {
                    partType = "Part";
                }
    
                String statusType = parameters.get("statusList");
                if (StringUtil.isNullOrEmpty(statusType)) {
                    // Without a release state the query would not be limited to released items, so
                    // the call fails here instead.
                    throw new PdmException("No release status provided for findReleasedPartRevision!");
                }
                // itemId and objectName are added even when absent from the map, in which case the
                // value is null and its handling is left to the session.
                String productId = parameters.get("itemId");
                key.add("item_number");
                val.add(productId);
                cond.add("like");
                String name = parameters.get("objectName");
                key.add("name");
                val.add(name);
                cond.add("like");
                key.add("release_date");
                // The same release_date key appears twice with different operators so the query
                // expresses a closed range; both bounds are converted with
                // getArasTimeFromCalendar.
                val.add(((ArasSession) pdmSession).getArasTimeFromCalendar(startDate));
                cond.add("ge");
                key.add("release_date");
                val.add(((ArasSession) pdmSession).getArasTimeFromCalendar(endDate));
                cond.add("le");
                key.add("state");
                val.add(statusType);
                cond.add("like");
    
                List<IPdmModelObject> results = new ArrayList<>();
                // Example: "Part|Part||Assembly" splits into Part, Part, an empty entry and
                // Assembly; the empty entry is skipped, and items returned again by the second
                // Part query are dropped by the contains check when they compare equal.
                String[] partTypes = partType.split("\\|");
                if (partTypes != null && partTypes.length > 0) {
                    for (String type : partTypes) {
                        if (!StringUtil.isNullOrEmpty(type)) {
                            ArasVersionable[] itemForType =
                            		((ArasSession) pdmSession).queryVersionableItem(key, val, cond, type, resultAttributeNames, updateStatus, true);
                            if (itemForType != null && itemForType.length > 0) {
                                for (ArasVersionable item : itemForType) {
                                    if (!results.contains(item)) {
                                        results.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
                return results.toArray(new IPdmModelObject[results.size()]);
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public IPdmModelObject[] findPartByAttributes(final IPdmSession pdmSession, final String objectType, final List<String> searchAttributes,
			final List<String> searchAttributeValues, final List<String> resultAttributeNames, final int updateStatus) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	/**
	 * Looks up a Part by item_number and major_rev and returns it only when exactly one item
	 * matches; zero or several matches give null. A missing or empty id or revision id returns
	 * null at once, before the session is checked.
	 */
	@Override
	public IPdmModelObject findPartRevisionById(final IPdmSession pdmSession, final String productId, final String productRevId) throws PdmException {
		final String methodName = "ArasSystem.findPartRevisionById";
		Tasklogger.startFunction(methodName);
		if (productId == null || productId.length() == 0 || productRevId == null || productRevId.length() == 0) {
			return null;
		}
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			final List<String> keys = new ArrayList<>();
			final List<String> vals = new ArrayList<>();

			keys.add("item_number");
			vals.add(productId);
			keys.add("major_rev");
			vals.add(productRevId);
			final String type = "Part";
			final ArrayList<String> resultAttributeName = new ArrayList<>();
			// Update status 0 and no extra result attributes are used for this lookup, unlike the
			// -1 status passed by createDocument's lookup.
			final ArasVersionable[] items = ((ArasSession) pdmSession).queryVersionableItem(keys, vals, type, resultAttributeName, 0);
			LOG.debug("Found " + (items != null ? items.length : 0) + " Part's for [" + productId + "][" + productRevId + "]");
			if (items != null && items.length == 1) {
				return items[0];
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
		return null;
	}

	/**
	 * Expands parentPart over relationName restricted to docType, then filters the related items
	 * in memory: an item has to be versionable, carry the requested major revision and item
	 * number, and, when a subtype is given and docType keys on classification, the same
	 * classification. The revision is resolved like in findDocumentByNameAndType; with neither
	 * docRev nor docRevIndex it stays null and no item matches.
	 */
	@Override
	public List<IPdmModelObject> findRelatedDocumentByNameAndType(final IPdmSession pdmSession, final IPdmModelObject parentPart, final String docNo,
			String relationName, final String docType, final String docSubtype, final String docRevIndex, final String docRev) throws PdmException {
		final String methodName = "ArasSystem.findRelatedDocumentByNameAndType";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(parentPart)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			List<IPdmModelObject> resultList = new ArrayList<>();

			// Only items related through relationName are considered, so a document of the same
			// number that is not linked to parentPart is not found here.
			ArasItem[] results = ((ArasSession) pdmSession).expandRelation(getArasItem((ArasSession) pdmSession, parentPart), relationName, new String[] { docType });

			String revisionValue = null;
			if (StringUtil.isNullOrEmpty(docRev)) {
				if(docRevIndex != null) {
					try {
						revisionValue = ((ArasSession) pdmSession).getRevisionValueForType(docType, Integer.parseInt(docRevIndex) - 1);
					} catch (Exception e) {
						throw new PdmException("Internal Error: failed to get an revision for [" + docType + "]: " + docRevIndex, e);
					}	
				}
			} else {
				revisionValue = docRev;
			}

			if (results != null && results.length > 0) {
				for (ArasItem itemForType : results) {
					if (itemForType instanceof ArasVersionable) {
						// Both comparisons are exact and case-sensitive, so "b" does not match a
						// revision "B".
						if (((ArasVersionable) itemForType).getMajorRev().equals(revisionValue) && ((ArasVersionable) itemForType).getItemNumber().equals(docNo)) {
							List<String> keyedAttributes = ((ArasSession) pdmSession).getKeyedAttributes(docType);
							final boolean containsClassification = keyedAttributes == null ? false : keyedAttributes.contains("classification");
							// The subtype filter is skipped when docSubtype is null or the type
							// does not key on classification; otherwise the item's classification
							// read through getDocumentSubtypeValue has to equal docSubtype.
							if ((docSubtype == null || !containsClassification) || (docSubtype.equals(getDocumentSubtypeValue(pdmSession, itemForType)))) {
								resultList.add(itemForType);
							}
						}
					}
				}
			}
			return resultList;
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * pdmObject is cast directly, so a null object passes the guard and reaches the session as
	 * null; revisionType defaults to Part when null.
	 */
	@Override
	public String generateRevisionId(final IPdmSession pdmSession, final IPdmModelObject pdmObject, final String revisionType) throws PdmException {
		final String methodName = "ArasSystem.generateRevisionId";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pdmObject)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) pdmSession).generateRevisionId((ArasItem) pdmObject, revisionType == null ? "Part" : revisionType);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * null is rejected explicitly because the type name is read from modelObject before the
	 * session is called; the names returned are those of the object's type, not values of the
	 * item.
	 */
	@Override
	public String[] getAllPropertyNames(final IPdmSession pdmSession, final IPdmModelObject modelObject) throws PdmException {
		final String methodName = "ArasSystem.getAllPropertyNames";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(modelObject) || modelObject == null) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) pdmSession).getAllAttributeNames(modelObject.getType());
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public IPdmModelObject[] getStructureElements(final IPdmSession session, final IPdmModelObject productRev, final String seqXid) throws PdmException {
		final String methodName = "ArasSystem.getStructureElements";
		Tasklogger.startFunction(methodName);
		IPdmModelObject[] result = null;
		Tasklogger.endFunction(methodName);
		return result;
	}

	@Override
	public String getStructureElementType(IPdmSession session) throws PdmException {
		final String methodName = "ArasSystem.getStructureElementType";
		Tasklogger.startFunction(methodName);
		String type = null;
		Tasklogger.endFunction(methodName);
		return type;
	}

	/**
	 * Narrows the item and returns the map that the session builds for its children, keyed and
	 * valued by model objects as the session produces them.
	 */
	@Override
	public Map<IPdmModelObject, IPdmModelObject> getChildren(final IPdmSession pdmSession, final IPdmModelObject mo, final String configurationDate)
			throws PdmException {
		final String methodName = "ArasSystem.getChildren";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(mo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) pdmSession).getChildren(getArasItem((ArasSession) pdmSession, mo));
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public IPdmModelObject getDataObject(final IPdmSession pdmSession, final IPdmModelObject part, final String type, final String name) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	/**
	 * contentType is forwarded with the narrowed document, and the file objects the session finds
	 * are returned unchanged.
	 */
	@Override
	public IPdmModelObject[] getDocumentFiles(final IPdmSession pdmSession, final IPdmModelObject document, final String contentType) throws PdmException {
		final String methodName = "ArasSystem.getDocumentFiles";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(document)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) pdmSession).getDocumentFiles(getArasItem((ArasSession) pdmSession, document), contentType);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Both document and file are narrowed; either may be null after the guard, since
	 * isInstanceOfArasItem accepts null.
	 */
	@Override
	public void removeFileFromDocument(final IPdmSession pdmSession, final IPdmModelObject document, final IPdmModelObject fileToRemove, final String fileExtension)
			throws PdmException {
		final String methodName = "ArasSystem.removeFileFromDocument";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(document) || !isInstanceOfArasItem(fileToRemove)) {
				throw new PdmException("Internal Error: at least one model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			((ArasSession) pdmSession).removeFileFromDocument(getArasItem((ArasSession) pdmSession, document), getArasItem((ArasSession) pdmSession, fileToRemove), fileExtension);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Document and revision display lists use the same five Aras properties; a new array is
	 * returned on each call, so callers may change it without affecting later calls.
	 */
	@Override
	public String[] getDefaultDokumentDisplayProperties() {
		final String methodName = "ArasSystem.getDefaultDokumentDisplayProperties";
		Tasklogger.startFunction(methodName);
		try {
			return new String[] { "item_number", "major_rev", "name", "state", "classification" };
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public String[] getDefaultRevisionDisplayProperties() {
		final String methodName = "ArasSystem.getDefaultRevisionDisplayProperties";
		Tasklogger.startFunction(methodName);
		try {
			return new String[] { "item_number", "major_rev", "name", "state", "classification" };
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public String[] getDefaultPartDisplayProperties() {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public String[] getDefaultFolderDisplayProperties() {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public IPdmModelObject getGroupByName(final IPdmSession pdmSession, final String group) throws PdmException {
		final String methodName = "ArasSystem.getGroupByName";
		Tasklogger.startFunction(methodName);
		IPdmModelObject result = null;
		Tasklogger.endFunction(methodName);
		return result;
	}

	/**
	 * Casts without the instanceof guard used elsewhere, so a non-Aras session fails with
	 * ClassCastException, which the generic catch wraps into a PdmException.
	 */
	@Override
	public IPdmModelObject getUserByUserId(final IPdmSession pdmSession, final String user) throws PdmException {
		final String methodName = "ArasSystem.getUserByUserId";
		Tasklogger.startFunction(methodName);
		try {
			return ((ArasSession) pdmSession).getUserObject(user);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Maps a revision to its part by reading the revision's config_id and asking the session for
	 * the matching proxy, the same two steps findPartById takes after its lookup.
	 */
	@Override
	public IPdmModelObject getPartForRevision(IPdmSession session, final IPdmModelObject productRev) throws PdmException {
		final String methodName = "ArasSystem.getPartForRevision";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(productRev)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			String configIdName = ((ArasSession) session).getAttributeValue(getArasItem((ArasSession) session, productRev), "config_id");
			return ((ArasSession) session).getModelObjectProxy(configIdName);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}
	
	@Override
	public void shutdownSessionManager() throws PdmException {
		final String methodName = "ArasSystem.shutdownSessionManager";
		Tasklogger.startFunction(methodName);

		Tasklogger.endFunction(methodName);
	}

	/**
	 * Delegates to a static ArasSession method, so no session object is needed; any failure is
	 * wrapped as PdmException.
	 */
	@Override
	public int getSessionInUseCount() throws PdmException {
		final String methodName = "ArasSystem.getSessionInUseCount";
		try {
			return ArasSession.getSessionInUseCount();
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		}
	}

	@Override
	public int getMaxInUseCount() throws PdmException {
		final String methodName = "ArasSystem.getSessionInUseCount";
		try {
			return ArasSession.getMaxInUseCount();
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Opens a session from the server settings in the admin configuration; any failure other than
	 * PdmException is reported with a generic message that keeps the cause.
	 */
	@Override
	public IPdmLogoutSession getNewSession(final List<String> sPASSPortIds) throws PdmException {
		final String methodName = "ArasSystem.getNewSession";
		Tasklogger.startFunction(methodName);
		LOG.debug("getNewSession start");
		try {
			// Server settings are read from Settings at call time and not cached in this class.
			final ArasServerInfo arasServer = Settings.admin().getAras().getServer();
			return new ArasSession(arasServer);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException("Failed to get new Aras session", ex);
		} finally {
			LOG.debug("getNewSession end");
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Builds a session from explicit credentials, taking url, vault and the access-token flag from
	 * the admin server settings and forwarding user, password and role.
	 */
	@Override
	public IPdmLogoutSession getNewSession(final String user, final String password, final String group,
			final String host, final String role, final String database,
			final List<String> sPASSPortIds) throws PdmException {
		final String methodName = "ArasSystem.getNewSession2";
		Tasklogger.startFunction(methodName);
		LOG.debug("getNewSession start");
		try {
			final String url = Settings.admin().getAras().getServer().getUrl();
			final String vault = Settings.admin().getAras().getServer().getVault();
			final boolean useAccessToken = Settings.admin().getAras().getServer().isUseAccessToken();
			// The configured database is the fallback for a null or empty argument. Example:
			// database "" uses the configured name, database "test" uses "test".
			final String dbd = StringUtil.isNullOrEmpty(database) ? Settings.admin().getAras().getServer().getDatabase() : database;
			
			return new ArasSession(url, user, password, role, dbd, vault, useAccessToken);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException("Failed to get new Aras session", ex);
		} finally {
			LOG.debug("getNewSession end");
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Returns the display label the session gives for the property on the narrowed object, not the
	 * property value.
	 */
	@Override
	public String getPropertyDisplayableName(final IPdmSession pdmSession, final IPdmModelObject pdmo, final String propertyName) throws PdmException {
		final String methodName = "ArasSystem.getPropertyDisplayableName";
		Tasklogger.startFunction(methodName);
		LOG.debug("getNewSession start");
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pdmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) pdmSession).getAttributeNameDisplay(getArasItem((ArasSession) pdmSession, pdmo), propertyName);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException("Failed to get new Aras session", ex);
		} finally {
			LOG.debug("getNewSession end");
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Returns the property value as the session's string form, the same lookup used by the typed
	 * getters further down.
	 */
	@Override
	public String getPropertyDisplayableValue(final IPdmSession pdmSession, final IPdmModelObject pdmo, final String propertyName) throws PdmException {
		final String methodName = "ArasSystem.getPropertyDisplayableValue";
		Tasklogger.startFunction(methodName);
		LOG.debug("getNewSession start");
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pdmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) pdmSession).getAttributeValue(getArasItem((ArasSession) pdmSession, pdmo), propertyName);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException("Failed to get new Aras session", ex);
		} finally {
			LOG.debug("getNewSession end");
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Wraps the single-value lookup in a one-element list; the entry is null when the session
	 * returns null for the property.
	 */
	@Override
	public List<String> getPropertyDisplayableValues(IPdmSession pdmSession, IPdmModelObject pdmo, String propertyName) throws PdmException {
		final List<String> res = new ArrayList<>();
		res.add(getPropertyDisplayableValue(pdmSession, pdmo, propertyName));
		return res;
	}

	@Override
	public String getPropertyDateDisplayableValue(final IPdmSession pdmSession, final IPdmModelObject pdmo, final String propertyName) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public boolean getPropertyBooleanValue(IPdmSession pdmSession, IPdmModelObject pdmo, String propertyName) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public Calendar getPropertyDateValue(IPdmSession pdmSession, IPdmModelObject pdmo, String propertyName) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public int getPropertyIntValue(IPdmSession pdmSession, IPdmModelObject pdmo, String propertyName) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public IPdmModelObject getPropertyModelObjectValue(IPdmSession pdmSession, IPdmModelObject pdmo, String propertyName) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public IPdmModelObject[] getPropertyModelObjectArrayValue(IPdmSession pdmSession, IPdmModelObject pdmo, String propertyName) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public String[] getPropertyStringArrayValue(IPdmSession pdmSession, IPdmModelObject pdmo, String propertyName) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public IPdmModelObject[] getReferencedObjects(IPdmSession pdmSession, IPdmModelObject pdmo) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public IPdmModelObject[] getReferencedObjectsByRelationName(IPdmSession pdmSession, IPdmModelObject pdmo, String relationName, String linkName)
			throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public String[] getAdditionalExceptionMessages(Throwable pdmException) throws PdmException {
		final String methodName = "ArasSystem.getAdditionalExceptionMessages";
		Tasklogger.startFunction(methodName);
		try {
			return new String[] {};
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Returns one name per instance in the same order; the attribute holding the CAD instance name
	 * is supplied by the session. Entries that are not ArasItem, including null entries, become
	 * empty strings instead of failing the call, and a null instances array throws and is wrapped.
	 */
	@Override
	public String[] getInstanceNames(final IPdmSession pdmSession, final IPdmModelObject[] instances) throws PdmException {
		final String methodName = "ArasSystem.getInstanceNames";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			// The result array has the input's length, so index i of the names always belongs to
			// index i of the instances.
			final String[] names = new String[instances.length];
			for (int i = 0; i < instances.length; ++i) {
				if (instances[i] instanceof ArasItem) {
					names[i] = ((ArasSession) pdmSession).getAttributeValue(getArasItem((ArasSession) pdmSession, instances[i]),
							((ArasSession) pdmSession).getCadInstanceNameAttributeName());
				} else {
					names[i] = "";
				}
			}
			return names;
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public WhereUsedOutput[] getUsedObjects(IPdmSession pdmSession, IPdmModelObject[] children, int structureView, boolean singleLevel,
			IPdmModelObject target) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public boolean isActiveSequence(IPdmSession pdmSession, IPdmModelObject sequence) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	/**
	 * Narrows the item and returns the session's answer on whether it is checked out, by any user.
	 */
	@Override
	public boolean isCheckedOut(final IPdmSession pSession, final IPdmModelObject mo) throws PdmException {
		final String methodName = "ArasSystem.isCheckedOut";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(mo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) pSession).isCheckedOut(getArasItem((ArasSession) pSession, mo));
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Returns the session's answer on whether the checkout belongs to the user of this session;
	 * isModifiable relies on this check.
	 */
	@Override
	public boolean isCheckedOutBySessionUser(final IPdmSession pdmSession, final IPdmModelObject mo) throws PdmException {
		final String methodName = "ArasSystem.isCheckedOutBySessionUser";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(mo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) pdmSession).isCheckedOutBySessionUser(getArasItem((ArasSession) pdmSession, mo));
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Narrows the item and returns the session's ownership check for the session user.
	 */
	@Override		
	public boolean isOwnedBySessionUser(final IPdmSession pdmSession, final IPdmModelObject pmo) throws PdmException {	
		final String methodName = "ArasSystem.isOwnedBySessionUser";	
		Tasklogger.startFunction(methodName);	
		try {	
			if (!(pdmSession instanceof ArasSession)) {	
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());	
			} else if (!isInstanceOfArasItem(pmo)) {	
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());	
			}	
			return ((ArasSession) pdmSession).isOwnedBySessionUser(getArasItem((ArasSession) pdmSession, pmo));	
		} catch (PdmException ex) {	
			throw ex;	
		} catch (Exception ex) {	
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);	
		} finally {	
			Tasklogger.endFunction(methodName);	
		}	
	}	

	/**
	 * Compares the item's state attribute with configurationState by exact, case-sensitive
	 * equality; a null state gives false, and so does a null configurationState.
	 */
	@Override
	public boolean isStatusAttachedToObject(final IPdmSession pdmSession, final IPdmModelObject pmo, String configurationState) throws PdmException {
		final String methodName = "ArasSystem.isStatusAttachedToObject";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			final String statusInfo = ((ArasSession) pdmSession).getAttributeValue(getArasItem((ArasSession) pdmSession, pmo), "state");
			if (statusInfo != null && statusInfo.equals(configurationState)) {
				return true;
			} else {
				return false;
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public void printEnvironmentInfo(Logger wLogger) throws PdmException {
		final String methodName = "ArasSystem.printEnvironmentInfo";
		Tasklogger.startFunction(methodName);
		Tasklogger.endFunction(methodName);
	}

	/**
	 * revisionId is handed to reviseItem as the new major revision, the same call createDocument
	 * makes after finding an existing document.
	 */
	@Override
	public IPdmModelObject revise(final IPdmSession pdmSession, final IPdmModelObject productOrRev, final String revisionId) throws PdmException {
		final String methodName = "ArasSystem.revise";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(productOrRev)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) pdmSession).reviseItem(getArasItem((ArasSession) pdmSession, productOrRev), revisionId);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public void sendEnvelope(TransactionContext transactionContext, IPdmSession session, String userId, String destDir, File cidFile, String mailTo, boolean copyAttachments)
			throws PdmException {
		final String methodName = "ArasSystem.sendEnvelope";
		Tasklogger.startFunction(methodName);
		Tasklogger.endFunction(methodName);
	}

	/**
	 * Takes only the first value of every value array and pairs it with the name at the same
	 * index. An empty inner array throws and is wrapped as PdmException; no length check between
	 * names and values is done here, so differing lengths are left to the session.
	 */
	@Override
	public void setProperties(final IPdmSession pdmSession, final IPdmModelObject pdmo, final String[] propertyNames, final String[][] propertyValues)
			throws PdmException {
		final String methodName = "ArasSystem.setProperties";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pdmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			} else {
				final String[] values = new String[propertyValues.length];
				for (int i = 0; i < propertyValues.length; ++i) {
					values[i] = propertyValues[i][0];
				}
				((ArasSession) pdmSession).setAttributeValues(getArasItem((ArasSession) pdmSession, pdmo), propertyNames, values);
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public IPdmModelObject updateDataObject(IPdmSession session, IPdmModelObject dataObjectRev, Map<String, String[]> attributes) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	/**
	 * Uploads the file to the narrowed item under plmObjectListId through the session's
	 * uploadFile.
	 */
	@Override
	public void upload(final IPdmSession pdmSession, final IPdmModelObject rcsEntry, final String plmObjectListId, final File file, final boolean zipAtServer, final boolean withRelations, final boolean checkin) throws PdmException {
		final String methodName = "ArasSystem.upload";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(rcsEntry)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			} else {
				((ArasSession) pdmSession).uploadFile(getArasItem((ArasSession) pdmSession, rcsEntry), plmObjectListId, file);
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * The upload entries and processing flags go to the session unchanged; this method adds only
	 * the guard and error wrapping.
	 */
	@Override
	public void uploadBulkData(final IPdmSession pdmSession, final List<UploadInfo> entries, final int processingFlags) throws PdmException {
		final String methodName = "ArasSystem.uploadBulkData";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			((ArasSession) pdmSession).uploadBulkData(entries, processingFlags);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public IPdmModelObject getPartFromRevision(IPdmSession session, IPdmModelObject revision) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	/**
	 * Decides in order: checked out by the session user means modifiable, checked out otherwise
	 * means not modifiable, and an item not checked out is modifiable only when the user holds
	 * update permission.
	 */
	@Override
	public boolean isModifiable(final IPdmSession pdmSession, final IPdmModelObject mo) throws PdmException {
		final String methodName = "ArasSystem.isModifiable";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(mo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			} else {
				final ArasItem item = getArasItem((ArasSession) pdmSession, mo);
				//check if checkedout by session user
				if (((ArasSession) pdmSession).isCheckedOutBySessionUser(item)) {
					return true;
				} else if (((ArasSession) pdmSession).isCheckedOut(item)) {
					return false;
				} else {
					return ((ArasSession) pdmSession).hasPermissionForAction(item, "update");
				}
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public String getStructureElementType() {
		final String methodName = "ArasSystem.getStructureElementType";
		Tasklogger.startFunction(methodName);
		String type = null;
		Tasklogger.endFunction(methodName);
		return type;
	}

	/**
	 * The type names returned by these getters are the literals that the type checks below compare
	 * against: CAD for documents, File, BOM Instance and Part.
	 */
	@Override
	public String getDocumentType() {
		final String methodName = "ArasSystem.getDocumentType";
		Tasklogger.startFunction(methodName);
		String type = "CAD";
		Tasklogger.endFunction(methodName);
		return type;
	}

	@Override
	public String getFileType() {
		final String methodName = "ArasSystem.getFileType";
		Tasklogger.startFunction(methodName);
		String type = "File";
		Tasklogger.endFunction(methodName);
		return type;
	}

	@Override
	public String getPartType() {
		final String methodName = "ArasSystem.getPartType";
		Tasklogger.startFunction(methodName);
		String type = null;
		Tasklogger.endFunction(methodName);
		return type;
	}

	@Override
	public String getFolderType() {
		final String methodName = "ArasSystem.getFolderType";
		Tasklogger.startFunction(methodName);
		String type = null;
		Tasklogger.endFunction(methodName);
		return type;
	}

	@Override
	public String getOccurrenceType() {
		final String methodName = "ArasSystem.getOccurrenceType";
		Tasklogger.startFunction(methodName);
		String type = "BOM Instance";
		Tasklogger.endFunction(methodName);
		return type;
	}

	@Override
	public String getRevisionType() {
		final String methodName = "ArasSystem.getRevisionType";
		Tasklogger.startFunction(methodName);
		String type = "Part";
		Tasklogger.endFunction(methodName);
		return type;
	}

	@Override
	public boolean isStructureElementType(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.isStructureElementType";
		Tasklogger.startFunction(methodName);
		boolean result = false;
		Tasklogger.endFunction(methodName);
		return result;
	}

	@Override
	public boolean isDataObjectType(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.isDataObjectType";
		Tasklogger.startFunction(methodName);
		boolean result = false;
		Tasklogger.endFunction(methodName);
		return result;
	}

	/**
	 * Accepts both CAD and Document type names, while getDocumentType reports only CAD; comparison
	 * is exact and case-sensitive, and null answers false.
	 */
	@Override
	public boolean isDocumentType(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.isDocumentType";
		Tasklogger.startFunction(methodName);
		try {
			if (pmo == null) {
				return false;
			}
			return "CAD".equals(pmo.getType()) || "Document".equals(pmo.getType());
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public boolean isFileType(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.isFileType";
		Tasklogger.startFunction(methodName);
		try {
			if (pmo == null) {
				return false;
			}
			return "File".equals(pmo.getType());
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public boolean isPartType(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.isPartType";
		Tasklogger.startFunction(methodName);
		boolean result = false;
		Tasklogger.endFunction(methodName);
		return result;
	}

	/**
	 * Non-Aras objects, including null, answer false here instead of throwing; only a non-Aras
	 * session raises an exception.
	 */
	@Override
	public boolean isOccurrenceType(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.isOccurrenceType";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!(pmo instanceof ArasItem)) {
				return false;
			}
			String type = ((ArasItem) pmo).getType();
			return (type == null) ? false : type.equals("BOM Instance");
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * The guard lets null through and the following instanceof turns null into false, while an
	 * object of a foreign type still throws.
	 */
	@Override
	public boolean isRevisionType(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.isRevisionType";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			} else {
				if (!(pmo instanceof ArasItem)) {
					return false;
				}
				String type = ((ArasItem) pmo).getType();
				return (type == null) ? false : type.equals("Part");
			}
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public boolean isFolderType(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.isFolderType";
		Tasklogger.startFunction(methodName);
		boolean result = false;
		Tasklogger.endFunction(methodName);
		return result;
	}
	
	/**
	 * Compares the type name exactly; a null pmo or a null type on the object throws
	 * NullPointerException, which is not wrapped because this method has no catch.
	 */
	@Override
	public boolean isTypeOf(final IPdmSession session, final IPdmModelObject pmo, final String type) throws PdmException {
		final String methodName = "ArasSystem.isTypeOf";
		Tasklogger.startFunction(methodName);
		try {
			return pmo.getType().equals(type);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Parts and documents both use item_number as their id, so getPartIdValue and
	 * getDocumentIdValue return the same value for the same item.
	 */
	@Override
	public String getPartIdValue(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getPartIdValue";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) session).getAttributeValue(getArasItem((ArasSession) session, pmo), "item_number");
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public String getDocumentIdValue(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getDocumentIdValue";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) session).getAttributeValue(getArasItem((ArasSession) session, pmo), "item_number");
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * The object name is read from the Aras name property, the same property that createDocument
	 * and createPart set from the title argument.
	 */
	@Override
	public String getObjectNameValue(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getObjectNameValue";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) session).getAttributeValue(getArasItem((ArasSession) session, pmo), "name");
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * The revision id is the major_rev property; getDocumentRevisionValue reads the same property.
	 */
	@Override
	public String getRevisionIdValue(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getRevisionIdValue";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) session).getAttributeValue(getArasItem((ArasSession) session, pmo), "major_rev");
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Returns the description property as a string, the property that setDescription writes.
	 */
	@Override
	public String getObjectDescValue(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getObjectDescValue";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) session).getAttributeValue(getArasItem((ArasSession) session, pmo), "description");
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}


	/**
	 * Returns created_on in the string form the session gives, without parsing it into a date.
	 */
	@Override
	public String getCreationDateValue(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getCreationDateValue";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) session).getAttributeValue(getArasItem((ArasSession) session, pmo), "created_on");
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Returns modified_on as a string; getLastModDateObject parses this value and getLastSaveDate
	 * reads the same property.
	 */
	@Override
	public String getLastModDateValue(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getLastModDateValue";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) session).getAttributeValue(getArasItem((ArasSession) session, pmo), "modified_on");
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public String getOwningUserValue(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getOwningUserValue";
		Tasklogger.startFunction(methodName);
		String result = "";
		Tasklogger.endFunction(methodName);
		return result;
	}

	@Override
	public String getOwningUserId(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getOwningUserId";
		Tasklogger.startFunction(methodName);
		String result = "";
		Tasklogger.endFunction(methodName);
		return result;
	}

	@Override
	public String getOwningGroupValue(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getOwningGroupValue";
		Tasklogger.startFunction(methodName);
		String result = "";
		Tasklogger.endFunction(methodName);
		return result;
	}

	@Override
	public String[] getProjectList(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getProjectList";
		Tasklogger.startFunction(methodName);
		try {
			return new String[] {};
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Reports the item's state as a one-element array only when it counts as released; otherwise
	 * the result is empty. The released states are the configured Aras state list, or just
	 * Released when no non-empty list is configured. Example: with no configured list, state
	 * "Released" gives ["Released"] and state "In Work" gives an empty array.
	 */
	@Override
	public String[] getReleaseStatusList(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getReleaseStatusList";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			List<String> statusList = new ArrayList<>();
			statusList.add("Released");
			final Aras arasSettings = Settings.general().getAras();
			if (arasSettings != null) {
				Aras.StateList stateList = arasSettings.getStateList();
				if (stateList != null) {
					List<String> tmp = stateList.getState();
					if (tmp != null && !tmp.isEmpty()) {
						// A configured list replaces the default instead of extending it, so
						// Released only counts if the list contains it.
						statusList = tmp;	
					}
				}
			}
			final String state = ((ArasSession) session).getAttributeValue(getArasItem((ArasSession) session, pmo), "state");
			if (!StringUtil.isNullOrEmpty(state) && statusList.contains(state)) {
				return new String[] { state };
			} else {
				return new String[] {};
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Returns the keyed_name value; null is rejected explicitly rather than passed to the session.
	 */
	@Override
	public String getObjectStringValue(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getObjectStringValue";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo) || pmo == null) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) session).getAttributeValue(getArasItem((ArasSession) session, pmo), "keyed_name");
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * The type comes from the narrowed item itself without a property lookup; a null pmo passes
	 * the guard, getArasItem returns null and the resulting NullPointerException is wrapped.
	 */
	@Override
	public String getObjectTypeValue(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getObjectTypeValue";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return getArasItem((ArasSession) session, pmo).getType();
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public String getProjectIdValue(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getProjectIdValue";
		Tasklogger.startFunction(methodName);
		String result = "";
		Tasklogger.endFunction(methodName);
		return result;
	}

	/**
	 * Returns the filename property of the item as the original file name.
	 */
	@Override
	public String getOriginalFileNameValue(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getOriginalFileNameValue";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) session).getAttributeValue(getArasItem((ArasSession) session, pmo), "filename");
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	}

	/**
	 * Returns file_size as the string the session gives, without converting it to a number.
	 */
	@Override
	public String getByteSizeValue(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getByteSizeValue";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) session).getAttributeValue(getArasItem((ArasSession) session, pmo), "file_size");
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public String getUserNameValue(IPdmSession session, IPdmModelObject pmo) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public String getGroupNameValue(IPdmSession session, IPdmModelObject pmo) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	/**
	 * Returns the transformation as sixteen strings taken from the space-separated attribute whose
	 * name the session supplies. A missing or empty value gives the 4x4 identity matrix in row
	 * order, and a value with any other token count is rejected.
	 */
	@Override
	public String[] getMatrix(final IPdmSession session, final IPdmModelObject pmo, final boolean globalFallback) throws PdmException {
		final String methodName = "ArasSystem.getMatrix";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			} else {
				try {
					final String matrix = ((ArasSession) session).getAttributeValue(getArasItem((ArasSession) session, pmo), ((ArasSession) session).getTransformationMatrixAttributeName());
					if (StringUtil.isNullOrEmpty(matrix)) {
						return new String[] { "1", "0", "0", "0", "0", "1", "0", "0", "0", "0", "1", "0", "0", "0", "0", "1" };
					}
					// split on a single space means two adjacent spaces produce an empty token and
					// change the count, which the sixteen-token check then rejects.
					final String[] res = matrix.split(" ");
					if (res.length != 16) {
						throw new PdmException("inconsistant matrix " + matrix);
					}
					// translation values are scaled down by 1000
					double divisor1000 = 1000.0;
					// Example: tokens 12 to 14 of "2500", "0" and "-750" become "2.5", "0.0" and
					// "-0.75"; a non-numeric token makes Double.valueOf throw
					// NumberFormatException.
					res[12] = Double.valueOf(res[12]) / divisor1000 + "";
					res[13] = Double.valueOf(res[13]) / divisor1000 + "";
					res[14] = Double.valueOf(res[14]) / divisor1000 + "";
					return res;
				} catch (Exception ex) {
					// This inner catch also catches the inconsistent-matrix PdmException and wraps
					// it again, so that error reaches the caller with the object name added.
					throw new PdmException("Failed to get matrix of " + pmo + " " + ex.getMessage(), ex);
				}
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Finds every Part sharing the item's item_number, which covers all revisions of that number;
	 * the query type is Part whatever type the given item has, and update status -1 is used.
	 */
	@Override
	public IPdmModelObject[] getRevisionObjects(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getRevisionObjects";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			} else {
				final List<String> keys = new ArrayList<>();
				final List<String> vals = new ArrayList<>();
				final List<String> cond = new ArrayList<>();

				String attributeValue = ((ArasSession) session).getAttributeValue(getArasItem((ArasSession) session, pmo), "item_number");
				keys.add("item_number");
				vals.add(attributeValue);
				// An empty list is passed in the position of the result-attribute names, so no
				// extra attributes are requested.
				return ((ArasSession) session).queryVersionableItem(keys, vals, "Part", cond, -1);
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public IPdmModelObject getOccThreadObject(IPdmSession session, IPdmModelObject occurrence) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public Calendar getLastModDateObject(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getLastModDateObject";
		Tasklogger.startFunction(methodName);
		try {
			// Parses the modified_on string with DateUtil; a PdmException from getLastModDateValue
			// is caught by the generic catch below and wrapped once more.
			Date d = new DateUtil().parseDate(getLastModDateValue(session, pmo));
			if (d != null) {
				// The Calendar is created in the default time zone and locale of the running JVM.
				Calendar c = Calendar.getInstance();
				c.setTime(d);
				return c;
			}
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
		// Reached only when parsing yields null, so the method either returns a Calendar or
		// throws.
		throw new PdmException("Failed to get the last mod date for " + pmo);
	}

	/**
	 * Appends to three caller-owned parallel lists, one entry per attribute at the same index in
	 * each: the fixed external owner, description and name, plus classification when xpdmProduct
	 * and revisionType are both given and a classification is found. Nothing is sent to the server
	 * here; the name entry takes partTypeShort.
	 */
	@Override
	public void setRevisionUpdateAttributes(final List<String> attrNames, final List<String> attrTypes, final List<String[]> attrValues, final String partTypeShort,
			final String partRevisionDescription, final Product xpdmProduct, final String revisionType) throws PdmException {
		final String methodName = "ArasSystem.setRevisionUpdateAttributes";
		Tasklogger.startFunction(methodName);
		try {
			attrNames.add("external_owner");
			attrTypes.add(CustomAttributeDataType.STRING.value());
			attrValues.add(new String[] { "T-Systems.Mechanical.3DEXPERIENCE" });
			attrNames.add("description");
			attrTypes.add(CustomAttributeDataType.STRING.value());
			attrValues.add(new String[] { partRevisionDescription });
			attrNames.add("name");
			attrTypes.add(CustomAttributeDataType.STRING.value());
			attrValues.add(new String[] { partTypeShort });
			if (xpdmProduct != null && !StringUtil.isNullOrEmpty(revisionType)) {
				String revisionClassification = ArasSession.getRevisionClassification(revisionType, xpdmProduct);

				if (!StringUtil.isNullOrEmpty(revisionClassification)) {
					attrNames.add("classification");
					attrTypes.add(CustomAttributeDataType.STRING.value());
					attrValues.add(new String[] { revisionClassification });
				}
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Appends external owner, description and name entries at matching positions in the three
	 * caller-owned lists; the name entry takes cdocSubType, and nothing is written to the server.
	 */
	@Override
	public void setDocumentUpdateAttributes(final List<String> attrNames, final List<String> attrTypes, final List<String[]> attrValues, final String cdocMajorRev,
			final String cdocDesription, final String cdocSubType, final String iterationId, final String plmEntityExternalId, final XpdmFileObject xpdmFileObject) throws PdmException {
		final String methodName = "ArasSystem.setDocumentUpdateAttributes";
		Tasklogger.startFunction(methodName);
		try {
			attrNames.add("external_owner");
			attrTypes.add(CustomAttributeDataType.STRING.value());
			attrValues.add(new String[] { "T-Systems.Mechanical.3DEXPERIENCE" });
			attrNames.add("description");
			attrTypes.add(CustomAttributeDataType.STRING.value());
			attrValues.add(new String[] { cdocDesription });
			attrNames.add("name");
			attrTypes.add(CustomAttributeDataType.STRING.value());
			attrValues.add(new String[] { cdocSubType });
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Errors from the session are logged before being rethrown; the outer catches then pass the
	 * already converted PdmException through unchanged.
	 */
	@Override
	public String getDocumentFileName(final IPdmSession session, final IPdmModelObject pmo, final String plmEntityExternalId, final String fileType) throws PdmException {
		final String methodName = "ArasSystem.getDocumentFileName";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			} else {
				try {
					return ((ArasSession) session).getDocumentFileName(getArasItem((ArasSession) session, pmo), plmEntityExternalId, fileType);
				} catch (PdmException ex) {
					LOG.error("getDocumentFileName: " + ex.getMessage());
					throw ex;
				} catch (Exception ex) {
					LOG.error("getDocumentFileName: " + ex.getMessage());
					throw new PdmException("getDocumentFileName failed: " + ex.getMessage(), ex);
				}
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Writes only the description property, using one-element name and value arrays.
	 */
	@Override
	public void setDescription(final IPdmSession session, final IPdmModelObject pmo, final String cdocDescription) throws PdmException {
		final String methodName = "ArasSystem.setDescription";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			((ArasSession) session).setAttributeValues(getArasItem((ArasSession) session, pmo), new String[] { "description" }, new String[] { cdocDescription });
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Returns the display label of the keyed_name property, not its value; getObjectStringValue
	 * returns the value.
	 */
	@Override
	public String getObjectStringName(IPdmSession session, IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getObjectStringName";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) session).getAttributeNameDisplay(getArasItem((ArasSession) session, pmo), "keyed_name");
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Returns the display label of the itemtype property, whereas getObjectTypeValue returns the
	 * item's type itself.
	 */
	@Override
	public String getObjectTypeName(IPdmSession session, IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getObjectTypeName";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) session).getAttributeNameDisplay(getArasItem((ArasSession) session, pmo), "itemtype");
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Forwards configXid and fileType with the narrowed item to the session's removeFileReference.
	 */
	@Override
	public void removeAllFilesFromDocument(final IPdmSession session, final IPdmModelObject pmo, final String configXid, final String fileType) throws PdmException {
		final String methodName = "ArasSystem.removeAllFilesFromDocument";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			((ArasSession) session).removeFileReference(getArasItem((ArasSession) session, pmo), configXid, fileType);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public String getLastSaveDate(IPdmSession session, IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getLastSaveDate";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) session).getAttributeValue(getArasItem((ArasSession) session, pmo), "modified_on");
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	@Override
	public void storeManufacturingInfo(IPdmSession pdmSession, IPdmModelObject partRev, List<FastenerDefinition> fasteners)
			throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");

	}

	/**
	 * Returns the map of server information the session collects; getVersion returns a single
	 * version string instead.
	 */
	@Override
	public Map<String, String> getVersionInfo(IPdmSession session) throws PdmException {
		final String methodName = "ArasSystem.getVersionInfo";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			return ((ArasSession) session).getArasInfo();
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public String getAdapterVersion() throws PdmException {
		final String methodName = "ArasSystem.getAdapterVersion";
		Tasklogger.startFunction(methodName);
		String type = "Aras";
		Tasklogger.endFunction(methodName);
		return type;
	}

	@Override
	public String getVersion(IPdmSession session) throws PdmException {
		final String methodName = "ArasSystem.getVersion";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			return ((ArasSession) session).getArasVersion();
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}
	
	/**
	 * Returns the user object the session resolves as owner of the narrowed item.
	 */
	@Override
	public IPdmModelObject getOwningUser(final IPdmSession session, final IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getOwningUser";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) session).getOwningUser(getArasItem((ArasSession) session, pmo));
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	@Override
	public IPdmModelObject getOwningGroup(IPdmSession session, IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getOwningGroup";
		Tasklogger.startFunction(methodName);
		IPdmModelObject result = null;
		Tasklogger.endFunction(methodName);
		return result;
	}

	@Override
	public IPdmModelObject[] getVariantRules(IPdmSession session, IPdmModelObject pmo) throws PdmException {
		final String methodName = "ArasSystem.getVariantRules";
		Tasklogger.startFunction(methodName);
		try {
			return new IPdmModelObject[0];
		} finally {
			Tasklogger.endFunction(methodName);
		}
	}

	@Override
	public IPdmModelObject[] findFolder(IPdmSession pdmSession, String group, String parentFolder, String folderName) throws PdmException {
		final String methodName = "ArasSystem.findFolder";
		Tasklogger.startFunction(methodName);
		IPdmModelObject[] result = null;
		Tasklogger.endFunction(methodName);
		return result;
	}

	@Override
	public IPdmModelObject[] getFolderContent(IPdmSession session, IPdmModelObject pmo) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public IPdmModelObject createFolder(IPdmSession pdmSession, String groupName, String parentFolder, String folderName)
			throws PdmException {
		final String methodName = "ArasSystem.findFolder";
		Tasklogger.startFunction(methodName);
		IPdmModelObject result = null;
		Tasklogger.endFunction(methodName);
		return result;
	}

	@Override
	public boolean addContentToFolder(IPdmSession pdmSession, IPdmModelObject folder, IPdmModelObject pdmObject) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public void setContentToFolder(IPdmSession pdmSession, IPdmModelObject folder, List<IPdmModelObject> pdmObjects) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	/**
	 * The pattern-matching instanceof binds the cast session in the guard; occurrence is cast
	 * directly, so null reaches the session as null.
	 */
	@Override
	public String getInstanceOrderNumber(final IPdmSession pdmSession, final IPdmModelObject occurrence) throws PdmException {
		final String methodName = "ArasSystem.getInstanceOrderNumber";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession session)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(occurrence)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return session.getInstanceOrderForInstance((ArasItem)occurrence);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	/**
	 * Finds the document of the requested format for a revision in steps: reuse newRevision when
	 * it already has the format type and a matching classification; otherwise, for 3D
	 * representations, drawings and products, look up existing documents by item id, format, class
	 * and revision, and create one when none exist. Other file object types, and a lookup where no
	 * document qualifies, give null.
	 */
	@Override
	public IPdmModelObject getDocumentForFormat(final IPdmSession pdmSession, final IPdmModelObject pdmo, final IPdmModelObject newRevision, final String itemId, 
			final String partName, final String newRevId, final String fileFormat, final String docClass, final String docName, final String docTitle, final XpdmFileObject xpdmFileObject, 
			final String lastIssueRevId, final Map<String, String> configFiles) throws PdmException {
		final String methodName = "ArasSystem.getDocumentForFormat";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(pdmo) || !isInstanceOfArasItem(newRevision)) {
				throw new PdmException("Internal Error: at least one model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			
			if (newRevision != null && newRevision.getType().equals(fileFormat)) {
				String docSubtype = getDocumentSubtypeValue(pdmSession, newRevision);
				// Classification matches when both sides are null or empty, or when they are
				// equal. Example: subtype null and docClass "" reuse newRevision, while subtype ""
				// and docClass "X" do not.
				if ((StringUtil.isNullOrEmpty(docSubtype) && StringUtil.isNullOrEmpty(docClass)) || (docSubtype != null && docSubtype.equals(docClass))) {
					return newRevision;
				}
			}

			if (xpdmFileObject instanceof Rep3D 
					|| xpdmFileObject instanceof Drawing 
					|| xpdmFileObject instanceof Product) {
				// lastIssueRevId is passed as the explicit revision, which takes precedence over
				// the revision index inside findDocumentByNameAndType; update status -1 is used.
				List<IPdmModelObject> existingDocuments = findDocumentByNameAndType(pdmSession, itemId, fileFormat, docClass, xpdmFileObject.getRevisionIndex(), lastIssueRevId, -1);
				if (existingDocuments != null && existingDocuments.size() > 0) {
					for (IPdmModelObject newDoc : existingDocuments) {
						if (newDoc == null) {
							continue;
						}
						String newDocumentUid = newDoc.getUid();
						// When the document's uid already appears as a value in configFiles, the
						// keys that point to it decide whether it may be returned; a uid not found
						// there is returned directly.
						if (configFiles.containsValue(newDocumentUid)) {
							String externalId = xpdmFileObject.getUniqueId().getExternalId();
							int faultyXids = 0;
							IPdmModelObject faultyDocument = null;
							// Counts keys for this uid that do not start with the file object's
							// external id. Example: external id "X1" with keys "X1.a" and "Y2.b"
							// both mapped to the uid gives one mismatching key, so the document is
							// skipped.
							for (String xpdmEntityXid : configFiles.keySet()) {
								if (xpdmEntityXid == null) {
									continue;
								}
								String pdmoUID = configFiles.get(xpdmEntityXid);
								if (pdmoUID != null && pdmoUID.equals(newDocumentUid)) {
									if (!xpdmEntityXid.startsWith(externalId)) {
										++faultyXids;
									} else {
										if (faultyDocument == null) {
											faultyDocument = newDoc;
										}
									}
								}
							}
							LOG.debug("Found " + faultyXids + " documents with wrong xid and [" + faultyDocument +"]");
							// Reuse needs no mismatching key and at least one matching key;
							// faultyDocument can only ever hold newDoc, so this keeps the same
							// document.
							if (faultyXids == 0 && faultyDocument != null) {
								newDoc = faultyDocument;
							} else {
								newDoc = null;
							}
						}
						if (newDoc == null) {
							continue;
						}
						// The first qualifying document in lookup order is returned; if none
						// qualifies the loop ends and the method returns null without creating a
						// document.
						return newDoc;
					}
				} else {
					// Creation only happens when the lookup found nothing; createDocument searches
					// again without a revision, so an existing document of another revision is
					// revised rather than created anew.
					return createDocument(pdmSession, itemId, fileFormat, docClass, xpdmFileObject.getDescription(), partName, xpdmFileObject.getRevisionIndex(), lastIssueRevId);
				}
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}
		return null;
		
	}

	/**
	 * Exact, case-sensitive match of the item's classification with the given one; an empty value
	 * on either side gives false, so two empty classifications do not count as a match.
	 */
	@Override
	public boolean isSubTypeOf(final IPdmSession pdmSession, final IPdmModelObject creationRevision, final String classification) throws PdmException {
		final String methodName = "ArasSystem.isSubTypeOf";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(creationRevision)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			} else {
				String ac = ((ArasSession) pdmSession).getAttributeValue(getArasItem((ArasSession) pdmSession, creationRevision), "classification");
				if (StringUtil.isNullOrEmpty(ac) || StringUtil.isNullOrEmpty(classification)) {
					return false;
				}
				return ac.equals(classification);
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}
	
	/**
	 * Rejects a null or empty part number before any server call and otherwise returns the
	 * session's latest revision for it.
	 */
	@Override
	public IPdmModelObject getLatestRevisionForId(final IPdmSession session, final String partnumber) throws PdmException {
		final String methodName = "ArasSystem.getLatestRevisionForId";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (StringUtil.isNullOrEmpty(partnumber)) {
				throw new PdmException("Internal Error: partnumber is not set.");
			} else {
				return ((ArasSession) session).getLatestRevision(partnumber);
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	/**
	 * Both pdmType and configXid are required; parameters are passed through unchanged and the
	 * session's string result is returned as it is.
	 */
	@Override
	public String systemCall(final IPdmSession session, final String pdmType, final String configXid, final Map<String, String> parameters) throws PdmException {
		final String methodName = "ArasSystem.systemCall";
		Tasklogger.startFunction(methodName);
		try {
			if (!(session instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (StringUtil.isNullOrEmpty(pdmType) || StringUtil.isNullOrEmpty(configXid)) {
				throw new PdmException("Internal Error: required input type/action is not set.");
			} else {
				return ((ArasSession) session).systemCall(pdmType, configXid, parameters);
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	/**
	 * Resolves the classification from configuration through a static ArasSession method without a
	 * server call; an empty result is logged as an error but still returned, so callers must
	 * handle null or empty values.
	 */
	@Override
	public String getDocumentSubtype(final String plmObjectListId, final String docNumber, final PdmNameValueSet pmpros, final Boolean isV6External) throws PdmException {
		final String classification = ArasSession.getDocumentClassificationFromConfig(plmObjectListId, docNumber, pmpros, isV6External);
		if (StringUtil.isNullOrEmpty(classification)) {
			LOG.error("Failed to retrieve Document Sub Type for [" + plmObjectListId + "][" + docNumber + "]");
		}
		return classification;
	}
	
	/**
	 * Uses a strict instanceof check instead of isInstanceOfArasItem, so null is rejected here
	 * rather than passed on to the session.
	 */
	@Override
	public String getDocumentSubtypeValue(final IPdmSession pdmSession, final IPdmModelObject document) throws PdmException {
		final String methodName = "ArasSystem.getDocumentSubtypeValue";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!(document instanceof ArasItem)) {
				throw new PdmException("Internal Error: pmo object is not instance of " + ArasItem.class.getCanonicalName());
			} else {
				return ((ArasSession) pdmSession).getAttributeValue((ArasItem) document, "classification");
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}


	/**
	 * docType defaults to CAD, the document type that getDocumentType reports.
	 */
	@Override
	public String generateDocumentRevisionId(final IPdmSession pdmSession, final String newDocRev, final String docType, final String docNo) throws PdmException {
		final String methodName = "ArasSystem.generateDocumentRevisionId";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else {
				return ((ArasSession) pdmSession).generateDocumentRevisionId(newDocRev, docType == null ? "CAD" : docType, docNo);
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	/**
	 * Reads major_rev, the same property getRevisionIdValue uses.
	 */
	@Override
	public String getDocumentRevisionValue(final IPdmSession pdmSession, final IPdmModelObject document) throws PdmException {
		final String methodName = "ArasSystem.getDocumentRevisionValue";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(document)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			} else {
				return ((ArasSession) pdmSession).getAttributeValue(getArasItem((ArasSession) pdmSession, document), "major_rev");
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}
	
	/**
	 * Returns the content of the first entry whose name matches, or def when notifications are
	 * disabled, the list is missing or empty, or no entry matches. Example: with notifications
	 * disabled, the width lookup returns "300". An entry with a null name makes getName().equals
	 * throw.
	 */
	private String getJobNotificationSetting(final Pdm.SendJobNotifications settings, final String name, final String def) {
		if (settings != null && settings.isEnabled() && settings.getJobNotificationSetting() != null) {
			List<Pdm.SendJobNotifications.JobNotificationSetting> sList = settings.getJobNotificationSetting();
			if (sList != null && !sList.isEmpty()) {
				for (Pdm.SendJobNotifications.JobNotificationSetting s : sList) {
					if (s != null && s.getName().equals(name)) {
						return s.getContent();
					}
				}
			}	
		}
		return def;
	}
	
	/**
	 * Builds an Aras Message item for one user from the job notification settings: display options
	 * come from settings with literal defaults, the body is plain text or HTML depending on
	 * is_standard_template, and the message targets the item referenced by the user's owned_by_id.
	 * A missing user or owned_by_id is only logged, and no message is created.
	 */
	@Override
	public void sendNotification(final IPdmSession pdmSession, final String title, final String[] bodyLines, final String userId, final boolean isClear) throws PdmException {
		final String methodName = "ArasSystem.sendNotification";
		Tasklogger.startFunction(methodName);
		
		// This check runs before the try block, so its PdmException is thrown as created and not
		// wrapped.
		if (Settings.admin().getPdm() == null || Settings.admin().getPdm().getSendJobNotifications() == null) {
			throw new PdmException("No SendJobNotifications settings defined!");
		}
		
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else {
				final Pdm.SendJobNotifications settings = Settings.admin().getPdm().getSendJobNotifications();
				final Map<String, Object> values = new HashMap<>();
				
				// Each value is looked up by name with a literal fallback, and the first
				// configured entry with that name wins over the default.
				final String width = getJobNotificationSetting(settings, "width", "300");
				final String height = getJobNotificationSetting(settings, "height", "200");
				final String okIconWaiting = getJobNotificationSetting(settings, "okIcon", "../Images/Following.svg");
				final String okIconError = getJobNotificationSetting(settings, "okIcon", "../Images/Error.svg");
				final String okButtonLabel = getJobNotificationSetting(settings, "ok_button_label", "Acknowledge");
				final String exitButtonLabel = getJobNotificationSetting(settings,  "exit_button_label", "Close");
				final String priority = getJobNotificationSetting(settings,  "priority","3");
				final String ackowledge = getJobNotificationSetting(settings,  "acknowledge", "Once");
				final String standardTemplate = getJobNotificationSetting(settings,  "is_standard_template", "1");
				final String dialogType = getJobNotificationSetting(settings, "type", "Standard");
				
				final String setExpirationDate = getJobNotificationSetting(settings,  "setExpirationDate", "1");
				// Expiration is set unless setExpirationDate is configured to something other than
				// "1"; the default lifetime is 60*60*24 = 86400 seconds. Example:
				// messageExpirationSeconds "3600" adds 3600*1000 ms to the current time; a
				// non-numeric value makes Long.valueOf throw and is wrapped.
				if ("1".equals(setExpirationDate)) {
					Long sec = Long.valueOf(getJobNotificationSetting(settings, "messageExpirationSeconds", Long.toString(60 * 60 * 24))); 
					Calendar expirationDate = Calendar.getInstance();
					expirationDate.setTimeInMillis(expirationDate.getTimeInMillis() + sec * 1000);
					values.put("expiration_date", ((ArasSession) pdmSession).getArasTimeFromCalendar(expirationDate));
				}					
				
				
				values.put("width", width);
				values.put("height", height);
				// isClear selects the waiting icon; otherwise the error icon is used.
				if (isClear) {
					values.put("icon", okIconWaiting);
				} else {
					values.put("icon", okIconError);
				}
				values.put("ok_button_label", okButtonLabel);
				values.put("exit_button_label", exitButtonLabel); 
				values.put("priority", priority); 
				values.put("acknowledge", ackowledge); 
				values.put("show_exit_button", "1"); 
				values.put("show_ok_button", "1");
				values.put("type", dialogType);
				
				final StringBuilder sb = new StringBuilder();
				// Any configured value other than "1" selects the custom HTML branch, which stores
				// "0". Example: title T with lines a and b gives text "a\nb\n" in the standard
				// branch, or "<h1>T</h1><p>a</p><p>b</p>" as custom_html.
				if ("1".equals(standardTemplate)) {
					if (bodyLines != null && bodyLines.length > 0) {
						for (String line : bodyLines) {
							sb.append(line + "\n");
						}
					}
					values.put("is_standard_template", "1");
					values.put("text", sb.toString());
					values.put("title", title);
				} else {
					sb.append("<h1>" + title + "</h1>");
					if (bodyLines != null && bodyLines.length > 0) {
						for (String line : bodyLines) {
							sb.append("<p>" + line + "</p>");
						}
					}
					values.put("is_standard_template", "0");
					values.put("custom_html", sb.toString());
				}
				
				// The message target is the owned_by_id item of the user, not the user item
				// itself; the map's Object value type lets it hold an ArasItem.
				ArasItem aUser = ((ArasSession) pdmSession).getUserForId(userId); 
				if (aUser != null) {
					ArasItem ownedById = ((ArasSession) pdmSession).getObjectForAttribute(aUser, "owned_by_id");
					if (ownedById != null) {
						values.put("target",ownedById); 
						ArasItem msg = ((ArasSession) pdmSession).createItem("Message", values);
						LOG.debug("created Message " + msg);	
					} else {
						LOG.error("Failed to get owned_by_id attribute for user ID: " + userId);
					}
				} else {
					LOG.debug("Aras user [" + userId + "] not found");
				}
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	/**
	 * Casts the object directly, so null passes the guard and reaches the session as null together
	 * with revisionType.
	 */
	@Override
	public IPdmModelObject getLatestRevisionGeneration(final IPdmSession pdmSession, final IPdmModelObject pdmModelObject, final String revisionType) throws PdmException {
		final String methodName = "ArasSystem.getLatestRevisionGeneration";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			}
			if (!isInstanceOfArasItem(pdmModelObject)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
			return ((ArasSession) pdmSession).getLatestRevisionGeneration((ArasItem) pdmModelObject, revisionType);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	/**
	 * Converts the 1-based revisionIndex to the 0-based position the session expects. Indexes
	 * below 1 are rejected only when revisionType is set, so with an empty type index 0 reaches
	 * the session as -1. Example: a set type and index 1 give the value at position 0.
	 */
	@Override
	public String getPdmRevisionId(IPdmSession pdmSession, String revisionType, int revisionIndex) throws PdmException {
		final String methodName = "ArasSystem.getPdmRevisionId";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} 
			if (revisionIndex < 1 && !StringUtil.isNullOrEmpty(revisionType)) {
				throw new PdmException("getPdmRevisionId: Type or revision index not correct [" + revisionType + "][" + revisionIndex + "]");
			}
			return ((ArasSession) pdmSession).getRevisionValueForType(revisionType, revisionIndex - 1);
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	/**
	 * Counterpart of getPdmRevisionId: the session's 0-based position is returned plus one, so the
	 * first revision value reports 1.
	 */
	@Override
	public int getRevisionIndex(IPdmSession pdmSession, String type, String revision) throws PdmException {
		final String methodName = "ArasSystem.getRevisionIndex";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} 
			return ((ArasSession) pdmSession).getRevisionIndex(type, revision) + 1;
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	@Override
	public IPdmImporter getImporter(File workDir, XpdmXml xpdmXml, File vars, String envelope) throws PdmException {
		throw new NotImplementedException("getImporter not implemented in ArasSystem");
	}

	@Override
	public void setDocumentAuxProperties(final IPdmSession pdmSession, final IPdmModelObject parentPdmo, final XpdmFileObject xpdmFileObject, 
			final IPdmModelObject auxDocument) throws PdmException {
		final String methodName = "ArasSystem.setDocumentAuxProperties";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(parentPdmo)) {
				throw new PdmException("Internal Error: model object is not instance of " + ArasItem.class.getCanonicalName());
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	@Override
	public void createOrUpdateAuxRelation(final IPdmSession pdmSession, final IPdmModelObject revision, final IPdmModelObject document,
			final String pwbLink) throws PdmException {
		final String methodName = "ArasSystem.createOrUpdateAuxRelation";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(document) || !isInstanceOfArasItem(revision)) {
				throw new PdmException("Internal Error: document or parentRevision is not instance of " + ArasItem.class.getCanonicalName());
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	/**
	 * Locates the main document of a revision: takes the document type and relation configured for
	 * the product format in the conversion settings, expands the revision over that relation, and
	 * returns the first related document whose classification equals the one configured for that
	 * type. Missing configuration and a missing document both raise PdmException, so callers
	 * receive a document or an exception.
	 */
	private ArasItem getCatProductDocument(final ArasSession session, final ArasItem revision) throws PdmException {
		String mainDocumentType = null;
		String mainRelationType = null;
		final Conversion plmPdmConversion = Settings.general().getConversion();
		if (plmPdmConversion != null) {
			final Conversion.V6PdmFileType plmPdmFormats = plmPdmConversion.getV6PdmFileType();
			if (plmPdmFormats != null) {
				List<Conversion.V6PdmFileType.V6FileFormat> formats = plmPdmFormats.getV6FileFormat();
				if (formats != null) {
					// The loop does not stop at a match, so when several format entries match
					// case-insensitively, the last one's type and relation are used.
					for (Conversion.V6PdmFileType.V6FileFormat format : formats) {
						String formatTemp = format.getV6Format();
						if (!StringUtil.isNullOrEmpty(formatTemp) && formatTemp.equalsIgnoreCase("catproduct") && format.getMain() != null) {
							mainDocumentType = format.getMain().getPdmDocType();
							mainRelationType = format.getMain().getPdmDocRelation();
						}
					}
				}
			}
		}
		
		if (StringUtil.isNullOrEmpty(mainDocumentType) || StringUtil.isNullOrEmpty(mainRelationType)) {
			throw new PdmException("failed to get the .CATProduct configuration from XCISettings [" + mainDocumentType + "][" + mainRelationType +"]");
		}

		ArasItem[] documents = null;
		ArasItem document = null;
		// The classification to look for is resolved from configuration with an empty name-value
		// set and the external flag off.
		final String documentIdentifier = ArasSession.getDocumentClassificationFromConfig(mainDocumentType, "CATProduct", new PdmNameValueSet(), false);
		documents = session.expandRelation(revision, mainRelationType, new String[]{mainDocumentType});
		if (documentIdentifier != null && documents != null && documents.length > 0) {
			for (ArasItem doc : documents) {
				if (doc != null && documentIdentifier.equals(getDocumentSubtypeValue(session, doc))) {
					document = doc;
					break;
				}
			}
		}

		if (document == null) {
			throw new PdmException("failed to get the .CATProduct document [" + mainDocumentType + "][" + mainRelationType + "] for " + revision);
		}
		return document;
	}
	
	/**
	 * Adds or updates the given document as a CAD structure child of the revision's main document
	 * under documentFileName; a revision without a main document fails with the PdmException from
	 * getCatProductDocument.
	 */
	@Override
	public void processAuxRelation(final IPdmSession pdmSession, final IPdmModelObject revision, final IPdmModelObject document, final String position, final String documentFileName) throws PdmException {
		final String methodName = "ArasSystem.processAuxRelation";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(document) || !isInstanceOfArasItem(revision)) {
				throw new PdmException("Internal Error: document or revision is not instance of " + ArasItem.class.getCanonicalName());
			} else {
				ArasItem mainDocument = getCatProductDocument((ArasSession) pdmSession, (ArasItem) revision);
				((ArasSession) pdmSession).addUpdateCadStructureChild(mainDocument, (ArasItem) document, documentFileName);
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	
	/**
	 * Prunes CAD structure under the revision's main document: every CAD relation whose instance
	 * name has no valid entry in docsInside is deleted, and every CAD structure left without a
	 * kept relation is deleted too. A revision without a main document is skipped, and single
	 * deletion failures are only logged so the sweep continues.
	 */
	@Override
	public void removeNonExistingAuxDocuments(final IPdmSession pdmSession, final Map<String, Object[]> docsInside, final IPdmModelObject parentRevision) throws PdmException {
		final String methodName = "ArasSystem.removeNonExistingAuxDocuments";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else {
				Set<String> toCheck = docsInside.keySet();
				ArasItem mainDocument = null;
				try {
					// Beyond the logged message, a missing main document leaves mainDocument null,
					// so the rest of the method does nothing.
					mainDocument = getCatProductDocument((ArasSession) pdmSession, (ArasItem) parentRevision);
				} catch (PdmException ex) {
					//ignore
					LOG.debug("no document found for " + parentRevision);
				}

				if (mainDocument != null) {
					LOG.debug("Found document: " + mainDocument);
					Map<ArasItem, Map<ArasItem, ArasItem>> catStructureList = ((ArasSession) pdmSession).getCadChildrenForDocument(mainDocument);
					for (ArasItem catStructure : catStructureList.keySet()) {
						// Starts true and turns false once any relation of this structure is kept,
						// so a structure with no relations at all is deleted.
						boolean catStructureListEmpty = true;
						LOG.debug("Working on CAD Structure: " + catStructure);
						Map<ArasItem, ArasItem> catRelations = catStructureList.get(catStructure);
						for (ArasItem catRelation : catRelations.keySet()) {
							String instanceName = ((ArasSession) pdmSession).getCadInstanceNameForCadInstance(catRelation);
							boolean catRelationAvailable = false;
							for (String key : toCheck) {
								if (key != null && key.equals(instanceName)) {
									Object[] vals = docsInside.get(key);
									// A relation is kept only if its entry holds an ArasItem at
									// index 0 equal to the item the relation maps to and an
									// XpdmFileObject at index 1. Example: a matching name whose
									// first value differs from the mapped item leaves the relation
									// unkept, and it is deleted.
									if (vals == null || vals.length <= 1 ||
											!(vals[0] instanceof ArasItem) || !(vals[1] instanceof XpdmFileObject) 
											|| !((ArasItem) vals[0]).equals(catRelations.get(catRelation))) {
										continue;
									}
									catRelationAvailable = true;
								}
							}
							if (!catRelationAvailable) {
								try {
									//delete catRelation
									((ArasSession) pdmSession).deleteItem(catRelation);
								} catch (Exception ex) {
									LOG.error("failed to remove instance " + catRelation);
								}
							} else {
								catStructureListEmpty = false;
							}
						}
						
						if (catStructureListEmpty) {
							//delete catStructure
							try {
								((ArasSession) pdmSession).deleteItem(catStructure);
							} catch (Exception ex) {
								LOG.error("failed to remove CAD Structure " + catStructure);
							}
						}
						
					}
				}
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	/**
	 * The aux part number is the main revision's item_number, so the result depends only on
	 * mainRevision and is the same for every document of that revision.
	 */
	@Override
	public String getAuxPartNumberFromDocument(final IPdmSession pdmSession, final IPdmModelObject mainRevision, final PdmDocument document) throws PdmException {
		final String methodName = "ArasSystem.removeNonExistingAuxDocuments";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(mainRevision) || mainRevision == null) {
				throw new PdmException("Internal Error: document or revision is not instance of " + ArasItem.class.getCanonicalName());
			} else {
				return ((ArasSession) pdmSession).getAttributeValue(getArasItem((ArasSession) pdmSession, (ArasItem) mainRevision), "item_number");
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	/**
	 * Returns a map from CAD instance name to the item each CAD relation under mainDocument maps
	 * to, but only when PWB compatibility and non-BOM geometry expansion are both enabled in the
	 * admin Aras settings; otherwise the map is empty. When an instance name occurs in several
	 * structures, the entry put last is kept.
	 */
	@Override
	public Map<String, IPdmModelObject> expandAuxDocuments(final IPdmSession pdmSession, final PdmPartRevision revision, final PdmDocument document,
			final IPdmModelObject mainDocument) throws PdmException {
		final String methodName = "ArasSystem.removeNonExistingAuxDocuments";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else if (!isInstanceOfArasItem(mainDocument) || mainDocument == null) {
				throw new PdmException("Internal Error: mainDocument is not instance of " + ArasItem.class.getCanonicalName());
			} else {
				final Map<String, IPdmModelObject> refDocs = new HashMap<>();
				// Written with its full name because the imported Aras class is the general
				// settings class used by getReleaseStatusList, not this admin one.
				com.caltelix.xci.settings.admin.Aras pdmAras = Settings.admin().getAras();
				if (pdmAras != null && pdmAras.getPWBCompatibility() != null && pdmAras.getPWBCompatibility().isEnabled() 
						&& pdmAras.getPWBCompatibility().isExpandNonBomGeo()) {
					LOG.debug("search main document: " + mainDocument);
					Map<ArasItem, Map<ArasItem, ArasItem>> catStructureList = ((ArasSession) pdmSession).getCadChildrenForDocument((ArasItem)mainDocument);
					for (ArasItem catStructure : catStructureList.keySet()) {
						LOG.debug("Working on CAD Structure: " + catStructure);
						Map<ArasItem, ArasItem> catRelations = catStructureList.get(catStructure);
						for (ArasItem catRelation : catRelations.keySet()) {
							String instanceName = ((ArasSession) pdmSession).getCadInstanceNameForCadInstance(catRelation);
							refDocs.put(instanceName, catRelations.get(catRelation));
						}
					}
				} else {
					LOG.debug("ExpandNonBomGeo not enabled in Aras->PWBCompatibility");
				}
				return refDocs;
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	@Override
	public IPdmModelObject getFolder(IPdmSession pdmSession, String folderPath) throws PdmException {
		return null;
	}

	@Override
	public IPdmModelObject[] importConfiguration(IPdmSession pdmSession, Configuration cfgToImport, String configData, List<String> partsUseOnly)
			throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	@Override
	public void updateEffectivities(IPdmSession pdmSession, final List<IPdmModelObject> processedParts, final Map<String, XpdmXmlVariant[]> cfgData,
			final Map<String, String> issueDates, final Map<String, EvolutionDateCondition[]> dateConditions) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}
	
	@Override
	public IPdmModelObject getConfigurationObject(final IPdmSession pdmSession, final String partNumber, final String cfgId) throws PdmException {
		throw new NotImplementedException("not implemented in ArasSystem!");
	}

	/**
	 * A revision value counts as valid when getRevisionIndex finds it for the type; any exception
	 * from that lookup answers false, while a non-Aras session still throws.
	 */
	@Override
	public boolean isRevisionValid(final IPdmSession pdmSession, final String revisionType, final String revisionValue) throws PdmException {
		final String methodName = "ArasSystem.isRevisionValid";
		Tasklogger.startFunction(methodName);
		try {
			if (!(pdmSession instanceof ArasSession)) {
				throw new PdmException("Internal Error: session object is not instance of " + ArasSession.class.getCanonicalName());
			} else {
				try {
					((ArasSession) pdmSession).getRevisionIndex(revisionType, revisionValue);
					return true;
				} catch (Exception ex) {
					// an unknown revision value makes the lookup fail
				}
				return false;
			}
		} catch (PdmException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new PdmException(methodName + " failed: " + ex.getMessage(), ex);
		} finally {
			Tasklogger.endFunction(methodName);
		}	
	}

	@Override
	public String[] getOccurrenceConfiguration(IPdmSession pdmSession, IPdmModelObject pmo, String progId) throws PdmException {
		return new String[] {};
	}

	@Override
	public EffectivityExpressionData getEffectivityExpressionForOccConfig(IPdmSession pdmSession, String[] occCfg) throws PdmException {
		throw new NotImplementedException("getEffectivityExpressionForOccConfig not implemented in ArasSystem!");
	}
	
	@Override
	public boolean hasConfigurationData(IPdmSession pdmSession, IPdmModelObject config) throws PdmException {
		throw new NotImplementedException("hasConfigurationData not implemented in ArasSystem!");
	}

	@Override
	public Map<String, String[]> getVariantData(IPdmSession pdmSession, IPdmModelObject config) throws PdmException {
		throw new NotImplementedException("getVariantData not implemented in ArasSystem!");
	}

	@Override
	public void refreshObject(IPdmSession pdmSession, IPdmModelObject pmo) throws PdmException {
	}

	@Override
	public IPdmModelObject[] getAttachedConfigurations(IPdmSession pdmSession, IPdmModelObject pmo) throws PdmException {
		throw new NotImplementedException("getAttachedConfigurations not implemented in ArasSystem!");
	}

	@Override
	public PdmCfgValues getCfgObjectValues(IPdmSession pdmSession, IPdmModelObject cfg) throws PdmException {
		throw new NotImplementedException("getAttachedCfgValues not implemented in ArasSystem!");
	}

	@Override
	public String getConfigurationType() {
		return null;
	}

	@Override
	public IPdmModelObject[] findConfiguration(IPdmSession pdmSession, String cfgXid) throws PdmException {
		return new IPdmModelObject[0];
	}

	@Override
	public String[] getDefaultConfigurationDisplayProperties() {
		throw new NotImplementedException("getDefaultConfigurationDisplayProperties not implemented in ArasSystem!");
	}
		
	@Override
	public boolean isConfigurationType(final IPdmSession pdmSession, final IPdmModelObject pmo) {
		return false;
	}

	/**
	 * Each service getter builds a new service object around the given session on every call,
	 * without checking the session type here.
	 */
	@Override
	public PdmStructureResolutionService getStructureResolutionService(final IPdmSession session) throws PdmException {
		return new ArasStructureResolutionService(session);
	}
	
	@Override
	public PdmCreationService getCreationService(final IPdmSession session) throws PdmException {
		return new ArasCreationService(session);
	}

	@Override
	public PdmProjectManagementService getProjectManagementService(final IPdmSession session) throws PdmException {
		return new ArasProjectManagementService(session);
	}

	@Override
	public PdmLifecycleService getLifecycleService(final IPdmSession session) throws PdmException {
		return new ArasLifecycleService(session);
	}
	
	@Override
	public boolean validateVariantExpressionOnVariantRule(IPdmSession pdmSession, IPdmModelObject variantRule)
			throws PdmException {
		throw new NotImplementedException("validateVariantExpressionOnVariantRule not implemented in ArasSystem!");
		
	}

	@Override
	public String getAttachedProductConfigurationContextObjectId(IPdmSession pdmSession, IPdmModelObject mo) throws PdmException {
		throw new NotImplementedException("getAttachedProductConfigurationContextObjectId not implemented in ArasSystem!");
	}

	@Override
	public IPdmModelObject getAttachedProductConfigurationContextObject(IPdmSession pdmSession, IPdmModelObject mo) throws PdmException {
		throw new NotImplementedException("getAttachedProductConfigurationContextObject not implemented in ArasSystem!");
	}
}
