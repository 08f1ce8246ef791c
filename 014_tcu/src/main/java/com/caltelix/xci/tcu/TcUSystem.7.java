/*
 * Adapts the generic PDM system interface to a Teamcenter back end. It checks that incoming
 * sessions and model objects are this module's Session and ModelObjectProxy types, casts them, and
 * hands the work to query, structure, form and configuration helpers. Most methods share one
 * frame: a named function is opened with Tasklogger, PdmException passes through unchanged, any
 * other exception is wrapped in a PdmException prefixed with the function name, and the function
 * is closed in finally. Session counts and shutdown use the SessionManager singleton, not a passed
 * session. Some interface methods return fixed values or throw NotImplementedException.
 */
package com.caltelix.xci.tcu;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.NotImplementedException;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmImporter;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.IPdmSystem;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.CMIRIICompatibilityInfo;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.client.SessionManager;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.util.TcUFormUtil;
import com.caltelix.xci.tcu.util.TcUProductConfigurationUtil;
import com.caltelix.xci.tcu.util.TcUQueryUtil;
import com.caltelix.xci.tcu.util.TcUStructureUtil;
import com.caltelix.xci.tcu.util.TcUUtil;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmXml;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TcUSystem implements IPdmSystem {

	private static final Logger LOG = LogManager.getLogger(TcUSystem.class);

	@Override
	public IPdmModelObject[] getVariantRules(IPdmSession session, IPdmModelObject object) throws PdmException {
		// The fn name is used both to bracket the call in Tasklogger and as the prefix of wrapped
		// error messages, so a failure reads like 'TcUSystem.getVariantRules failed: <cause
		// message>'.
		String fn = "TcUSystem.getVariantRules";
		Tasklogger.startFunction(fn);
		try {
			// Both type checks run before any cast, so an object from another implementation fails
			// with a PdmException naming the expected class rather than with a ClassCastException.
			if (!(session instanceof Session))
				throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(object))
				throw new PdmException("Internal Error: model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
			// When the product configurator is in use, the rules come from those attached to the
			// object through the configuration helper; otherwise the general variant rule lookup
			// is used.
			if (TcUUtil.isProductConfiguratorUsed()) {
				return TcUProductConfigurationUtil.getAttachedVariantRules((Session) session, (ModelObjectProxy) object);
			}
			return TcUUtil.getVariantRules((Session) session, (ModelObjectProxy) object);
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		} finally {
			// Runs on every exit path, including the validation throws, so each startFunction is
			// matched by exactly one endTcFunction.
			Tasklogger.endTcFunction(fn);
		}
	}

	public void shutdownSessionManager() throws PdmException {
		String fn = "TcUSystem.shutdownSessionManager";
		Tasklogger.startFunction(fn);
		try {
			// The stopper is taken from the singleton and run on the calling thread; any exception
			// it raises is wrapped.
			SessionManager.INSTANCE.getStopper().run();
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endTcFunction(fn);
		}
	}

	@Override
	public int getSessionInUseCount() throws PdmException {
		String fn = "TcUSystem.getSessionInUseCount";
		// Unlike most other methods here, the counters are read without Tasklogger bracketing.
		try {
			return SessionManager.INSTANCE.getSessionInUseCount();
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		}
	}

	@Override
	public int getMaxInUseCount() throws PdmException {
		String fn = "TcUSystem.getMaxInUseCount";
		try {
			return SessionManager.INSTANCE.getMaxInUseCount();
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		}
	}

	@Override
	public IPdmModelObject[] findFolder(IPdmSession session, String typeName, String propertyName, String propertyValue) throws PdmException {
		String fn = "TcUSystem.findFolder";
		Tasklogger.startFunction(fn);
		try {
			if (!(session instanceof Session))
				throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
			// The helper returns an untyped list; a null list is passed on as null rather than as
			// an empty array.
			List<?> list = TcUQueryUtil.findFolder((Session) session, typeName, propertyName, propertyValue);
			if (list == null) {
				return null;
			}
			IPdmModelObject[] result = new IPdmModelObject[list.size()];
			// Each element is cast to IPdmModelObject; an element of another type raises
			// ClassCastException, which the generic catch wraps.
			for (int i = 0; i < list.size(); i++) {
				result[i] = (IPdmModelObject) list.get(i);
			}
			return result;
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endTcFunction(fn);
		}
	}

	@Override
	public IPdmModelObject[] getFolderContent(IPdmSession session, IPdmModelObject folder)  throws PdmException {
		String fn = "TcUSystem.getFolderContent";
		Tasklogger.startFunction(fn);
		try {
			if (!(session instanceof Session))
				throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
			// The folder contents are read as the 'contents' property through the shared property
			// accessor, and the folder itself is not type-checked here.
			return getPropertyModelObjectArrayValue(session, folder, "contents");
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endTcFunction(fn);
		}
	}

	@Override
	public IPdmModelObject createFolder(IPdmSession session, String name, String description, String type) throws PdmException {
		String fn = "TcUSystem.createFolder";
		Tasklogger.startFunction(fn);
		try {
			if (!(session instanceof Session))
				throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
			return TcUUtil.createFolder((Session) session, name, description, type);
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endTcFunction(fn);
		}
	}

	@Override
	public boolean addContentToFolder(IPdmSession session, IPdmModelObject folder, IPdmModelObject content)  throws PdmException {
		String fn = "TcUSystem.addContentToFolder";
		Tasklogger.startFunction(fn);
		try {
			if (!(session instanceof Session))
				throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(folder) || !isInstanceOfModelObjectProxy(content))
				throw new PdmException("Internal Error: at least one model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
			// Both folder and content must be proxies; the boolean result comes unchanged from the
			// structure helper.
			return TcUStructureUtil.addContentToFolder((Session)session, (ModelObjectProxy)folder, (ModelObjectProxy)content);
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endTcFunction(fn);
		}
	}

	@Override
	public void setContentToFolder(IPdmSession session, IPdmModelObject folder, List<IPdmModelObject> contents)  throws PdmException {
		String fn = "TcUSystem.setContentToFolder";
		Tasklogger.startFunction(fn);
		try {
			if (!(session instanceof Session))
				throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(folder))
				throw new PdmException("Internal Error: at least one model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
			// Entries that are not proxies are dropped silently, so the helper gets only proxies;
			// an empty or fully filtered list passes an empty list on, while a null contents list
			// fails in the loop and is wrapped.
			List<ModelObjectProxy> proxies = new ArrayList<>();
			for (IPdmModelObject o : contents)
				if (isInstanceOfModelObjectProxy(o))
					proxies.add((ModelObjectProxy)o);
			TcUStructureUtil.setContentToFolder((Session)session, (ModelObjectProxy)folder, proxies);
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endTcFunction(fn);
		}
	}

	@Override
	public String getInstanceOrderNumber(IPdmSession session, IPdmModelObject object) throws PdmException {
		String fn = "TcUSystem.getInstanceOrderNumber";
		Tasklogger.startFunction(fn);
		try {
			// The order number is the displayable form of the 'order_no' property; checking the
			// session type is left to the property accessor.
			return getPropertyDisplayableValue(session, object, "order_no");
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endTcFunction(fn);
		}
	}

	@Override
	public IPdmModelObject getDocumentForFormat(IPdmSession session, IPdmModelObject fileParent, IPdmModelObject parentRevisionObject, String documentId,
			String documentFormat, String relationType, String objectType, String category, String folderNameForSingleFiles, String folderTypeForSingleFiles,
			XpdmFileObject fileObject, String requestType, Map<String, String> checkInMap) throws PdmException {
		String fn = "TcUSystem.getDocumentForFormat";
		Tasklogger.startFunction(fn);
		try {
			if (!(session instanceof Session))
				throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(fileParent) || !isInstanceOfModelObjectProxy(parentRevisionObject))
				throw new PdmException("Internal Error: at least one model object is not instance of " + ModelObjectProxy.class.getCanonicalName());
			// expandRelation gets one parent, one relation and one type, so element [0] holds the
			// datasets related to fileParent.
			IPdmModelObject[] datasets = PdmSystem.getInstance().expandRelation(session, new IPdmModelObject[] {fileParent},
					new String[] {relationType}, new String[] {objectType})[0];
			if (datasets.length > 0) {
				for (IPdmModelObject o : datasets) {
					// Only datasets whose document id equals documentId are candidates; all others
					// are skipped.
					String datasetDocumentId = getDocumentIdValue(session, o);
					if (datasetDocumentId != null && datasetDocumentId.equals(documentId)) {
						// The counter and the match are reset for each candidate, so one dataset's
						// map entries never affect the verdict on another.
						int countWrongDatesets = 0;
						IPdmModelObject rightUidDataset = null;
						if (o != null) {
							String uid = o.getUid();
							// A candidate whose uid is not among the checkInMap values is not yet
							// tied to any checked-in file, so it is returned at once.
							if (!checkInMap.containsValue(uid))
								return o;
							// The external id of the file's unique id is the prefix that map keys
							// belonging to this file must start with.
							String documentIdWithoutFormat = fileObject.getUniqueId().getExternalId();
							// Scans each map entry that points at this dataset's uid, counting
							// keys without the prefix and keeping the dataset when a key has it.
							// Example: external id 'P100' and map {'P100.part' -> 'u7'} give zero
							// wrong entries and a match, so dataset u7 is reused; adding
							// {'Q200.part' -> 'u7'} makes one wrong entry and the dataset is
							// passed over.
							for (String checkInFile : checkInMap.keySet()) {
								if (checkInFile == null)
									continue;
								String currentCheckInUid = checkInMap.get(checkInFile);
								if (currentCheckInUid == null)
									continue;
								else if (currentCheckInUid.equals(uid)) {
									if (!checkInFile.startsWith(documentIdWithoutFormat)) {
										countWrongDatesets++;
									} else if (rightUidDataset == null) {
										rightUidDataset = o;
									}
								}
							}
							LOG.debug("Found " + countWrongDatesets + " datasets with wrong xid and [" + rightUidDataset + "]");
							// A dataset is reused only if every key pointing at it carries the
							// prefix; otherwise the loop moves on to the next candidate.
							if (countWrongDatesets == 0 && rightUidDataset != null) {
								return rightUidDataset;
							}
						}
					}
				}
			}
			// Reached when no candidate qualifies, including when the relation yields no datasets;
			// a new document is built from documentId and the file object's description, name and
			// revision index.
			return createDocument(session, documentId, objectType, category, fileObject.getDescription(), fileObject.getName(),
					fileObject.getRevisionIndex(), requestType);
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endTcFunction(fn);
		}
	}

	@Override
	public boolean isSubTypeOf(IPdmSession session, IPdmModelObject object, String expectedType) throws PdmException {
		String fn = "TcUSystem.isSubTypeOf";
		Tasklogger.startFunction(fn);
		try {
			// Returns true for any object and expected type without inspecting either.
			return true;
		} finally {
			Tasklogger.endTcFunction(fn);
		}
	}

	@Override
	public IPdmModelObject getLatestRevisionForId(IPdmSession session, String xid) throws PdmException {
		String fn = "TcUSystem.getLatestRevisionForId";
		Tasklogger.startFunction(fn);
		try {
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
			}
			// A null item means no item with this id was found, and the method returns null rather
			// than failing.
			ModelObjectProxy item = TcUQueryUtil.findItemById((Session)session, xid);
			if (item == null) {
				return null;
			}
			// The revision rule uid comes from the admin settings and must be set; it is then
			// resolved to a proxy within the given session.
			String ruleUid = Settings.admin().getTeamcenter().getLatestRevisionRuleUid();
			if (StringUtil.isNullOrEmpty(ruleUid)) {
				throw new PdmException("LatestRevisionRuleUid not set in Teamcenter XCISettings!");
			}
			ModelObjectProxy configRule = ((Session)session).getModelObjectProxy(ruleUid);
			return TcUStructureUtil.getConfiguredRevision((Session)session, item, configRule);
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endTcFunction(fn);
		}
	}

	@Override
	public String systemCall(IPdmSession session, String arg1, String arg2, Map<String, String> map) throws PdmException {
		throw new NotImplementedException("systemCall not yet implemented for Teamcenter");
	}

	/**
	 * No implementation necessary for Teamcenter system.
	 * 
	 * @see com.caltelix.xci.pdm.interfaces.IPdmSystem#getDocumentSubtype(String, String, PdmNameValueSet, Boolean)
	 * 
	 * @return null
	 */
	@Override
	public String getDocumentSubtype(String documentType, String category, PdmNameValueSet nvSet, Boolean massUpload)	throws PdmException {
		return null;
	}
	
	/**
	 * No implementation necessary for Teamcenter system.
	 * 
	 * @see com.caltelix.xci.pdm.interfaces.IPdmSystem#getDocumentSubtypeValue(IPdmSession, IPdmModelObject)
	 * 
	 * @return null
	 */
	@Override
	public String getDocumentSubtypeValue(IPdmSession session, IPdmModelObject object) throws PdmException {
		return null;
	}

	/**
	 * No implementation necessary for Teamcenter system.
	 * 
	 * @see com.caltelix.xci.pdm.interfaces.IPdmSystem#generateDocumentRevisionId(IPdmSession, String, String, String)
	 * 
	 * @return null
	 */
	@Override
	public String generateDocumentRevisionId(IPdmSession session, String id, String type, String itemClass) throws PdmException {
		return null;
	}
	
	/**
	 * No implementation necessary for Teamcenter system.
	 * 
	 * @see com.caltelix.xci.pdm.interfaces.IPdmSystem#getDocumentRevisionValue(IPdmSession, IPdmModelObject)
	 * 
	 * @return null
	 */
	@Override
	public String getDocumentRevisionValue(IPdmSession session, IPdmModelObject object)	throws PdmException {
		return null;
	}

	@Override
	public void sendNotification(IPdmSession session, String description, String[] messageLines, String userId, boolean stopProcess) throws PdmException {
		String fn = "TcUSystem.sendNotification";
		Tasklogger.startFunction(fn);
		try {
			if (!(session instanceof Session))
				throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
			try {
				// The envelope is sent only when the user id resolves to a user; an unknown user
				// is logged at debug level and the call returns normally.
				if (TcUQueryUtil.getUserById((Session)session, userId) != null) {
					List<String> users = new ArrayList<>();
					users.add(userId);
					StringBuilder text = new StringBuilder();
					// Each line is followed by a newline, so ['a', 'b'] becomes "a\nb\n"; a null
					// or empty messageLines gives an empty body.
					if (messageLines != null && messageLines.length > 0)
						for (String line : messageLines)
							text.append(line + "\n");
					// The single user id is the only recipient, and stopProcess is passed through
					// unchanged.
					TcUUtil.sendEnvelope(null, (Session)session, description, text.toString(), users, null, null, null, null, stopProcess);
				} else {
					LOG.debug("Teamcenter user [" + userId + "] not found");
				}
			} catch (Exception e) {
				// Inner failures are logged with their stack trace before being wrapped, and the
				// outer catch then wraps the result once more.
				LOG.error(fn + " failed: " + e.getMessage(), e);
				throw new PdmException(fn + " failed: " + e.getMessage(), e);
			}
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endTcFunction(fn);
		}
	}

	/**
	 * Skipped generation handling. The given object is returned unchanged.
	 * 
	 * @see com.caltelix.xci.pdm.interfaces.IPdmSystem#getLatestRevisionGeneration(IPdmSession, IPdmModelObject, String)
	 * 
	 * @return the given item
	 */
	@Override
	public IPdmModelObject getLatestRevisionGeneration(IPdmSession session, IPdmModelObject item, String generation) throws PdmException {
		return item;
	}

	/**
	 * Not implemented for Teamcenter system.
	 * 
	 * @see com.caltelix.xci.pdm.interfaces.IPdmSystem#getPdmRevisionId(IPdmSession, String, int)
	 */
	@Override
	public String getPdmRevisionId(IPdmSession session, String documentId, int flgStatus) throws PdmException {
		throw new NotImplementedException("getPdmRevisionId not yet implemented for Teamcenter");
	}

	/**
	 * Not implemented for Teamcenter system.
	 * 
	 * @see com.caltelix.xci.pdm.interfaces.IPdmSystem#getRevisionIndex(IPdmSession, String, String)
	 */
	@Override
	public int getRevisionIndex(IPdmSession session, String documentId, String revisionId) throws PdmException {
		throw new NotImplementedException("getPdmRevisionId not yet implemented for Teamcenter");
	}

	/**
	 * Not implemented for Teamcenter system.
	 *  
	 * @param importFile
	 * @param xpdmXml
	 * @param targetDirectory
	 * @param additionalFlags
	 * @throws PdmException
	 */
	@Override
	public IPdmImporter getImporter(File importFile, XpdmXml xpdmXml, File targetDirectory, String additionalFlags)
			throws PdmException {
		throw new NotImplementedException("getImporter not yet implemented for Teamcenter");
	}

	/**
	 * Set auxiliary properties for the given document.
	 * 
	 * @param session
	 * @param document
	 * @param fileObject
	 * @param parentRevisionObject
	 * @throws PdmException
	 */
	@Override
	public void setDocumentAuxProperties(IPdmSession session, IPdmModelObject document, XpdmFileObject fileObject, IPdmModelObject parentRevisionObject) throws PdmException {
		String fn = "TcUSystem.setDocumentAuxProperties";
		Tasklogger.startFunction(fn);
		try {
			if (!(session instanceof Session))
				throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(document))
				throw new PdmException("Internal Error: document is not instance of " + ModelObjectProxy.class.getCanonicalName());
			// Aux form handling applies only to Rep3D file objects; for any other file object the
			// method only validates its arguments and returns.
			if ((Object) fileObject instanceof Rep3D) {
				CMIRIICompatibilityInfo cmicompatInfo = Settings.admin().getTeamcenter().getCMIRIICompatibility();
				// The compatibility settings must be present and enabled; a null handle-aux-forms
				// flag counts as true, so only an explicit false turns form handling off.
				if (cmicompatInfo != null && cmicompatInfo.isEnabled()
						&& (cmicompatInfo.isHandleAuxForms() == null || cmicompatInfo.isHandleAuxForms())) {
					Session tcuSession = (Session)session;
					ModelObjectProxy datasetProxy = (ModelObjectProxy)document;
					// Looks for forms the dataset already holds under the CMIAuxFileInfo reference
					// with the CMI2AuxFileInfoForm type.
					ModelObjectProxy[] forms = TcUStructureUtil.getNamedReferencesByType(tcuSession, datasetProxy, "CMIAuxFileInfo", "CMI2AuxFileInfoForm");
					Map<String, String[]> aProperties = new HashMap<>();
					// The file object's id becomes the single value of the part number property,
					// used both for a new form and for an update.
					String partnumber = fileObject.getId();
					aProperties.put("cmi2_catia_partnumber", new String[] { partnumber });
					// A null or empty result, or a null first entry, counts as no form and leads
					// to creating one; otherwise only the first form is updated.
					if (forms == null || forms.length <= 0 || forms[0] == null) {
						ModelObjectProxy formProxy = TcUFormUtil.createForm(tcuSession, "CMIAuxFileInfo", "CMI2AuxFileInfoForm", aProperties);
						ModelObjectProxy itemRevision = null;
						String parentRelation = null;
						// Without PDM general settings the relation list is empty, so no item
						// revision is found.
						List<String> relations = Settings.general().getPdm() != null ?
								Settings.general().getPdm().getDocumentRelations().getRelation() : Collections.emptyList();
						// Relations are tried in configured order, and the first one through which
						// the dataset reaches an ItemRevision supplies both the revision and the
						// relation name. If none does, both stay null and are passed to
						// addNamedReference as null.
						for (String relation : relations) {
							ModelObjectProxy[] objectProxies = TcUStructureUtil.getReferencedObjectsByRelationName(tcuSession, datasetProxy, "ItemRevision", relation);
							if (objectProxies != null && objectProxies.length > 0) {
								itemRevision = objectProxies[0];
								parentRelation = relation;
								break;
							}
						}
						TcUStructureUtil.addNamedReference(tcuSession, itemRevision, parentRelation, datasetProxy, "CMIAuxFileInfo", formProxy);
					} else {
						TcUFormUtil.updateForm(tcuSession, forms[0], aProperties);
					}
				}
			}
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endTcFunction(fn);
		}
	}

	/**
	 * Create or update auxiliary relation between document and item (revision).
	 * 
	 * @param session
	 * @param item The item (revision) the relation starts from
	 * @param document The document the relation points to
	 * @param relationName The name of the relation to look for or create
	 * @throws PdmException
	 */
	@Override
	public void createOrUpdateAuxRelation(IPdmSession session, IPdmModelObject item, IPdmModelObject document, String relationName) throws PdmException {
		String fn = "TcUSystem.createOrUpdateAuxRelation";
		Tasklogger.startFunction(fn);
		try {
			if (!(session instanceof Session))
				throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
			if (!isInstanceOfModelObjectProxy(document) || !isInstanceOfModelObjectProxy(item))
				throw new PdmException("Internal Error: document or parentRevision is not instance of " + ModelObjectProxy.class.getCanonicalName());
			boolean hasExistingRelation = false;
			// The item's related objects are filtered by the document's own type, and [0] is the
			// result for the single item passed.
			IPdmModelObject[] relatedObjects = expandRelation(session, new IPdmModelObject[]{item}, new String[] {relationName}, new String[] {document.getType()})[0];
			if (relatedObjects != null) {
				String docUid = document.getUid();
				for (IPdmModelObject o : relatedObjects) {
					// Matching is by uid, so another object of the same type does not count as an
					// existing relation.
					if (docUid.equals(o.getUid())) {
						hasExistingRelation = true;
						break;
					}
				}
			}
			if (!hasExistingRelation) {
				// A relation is created only when none was found; a null result is not treated as
				// an error and only skips the debug message.
				IPdmModelObject newRelationForm = createRelation(session, item, document, relationName);
				if (newRelationForm != null) {
					LOG.debug("added relation between " + item + " and " + document + " with type " + relationName);
				}
			} else {
				LOG.debug("found existing relation between " + item + " and " + document + " with type " + relationName);
			}
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endTcFunction(fn);
		}
	}

	@Override
	public void processAuxRelation(IPdmSession session, IPdmModelObject parentObject, IPdmModelObject document, String relationType,
			String propertyValue) throws PdmException {
		String fn = "TcUSystem.processAuxRelation";
		Tasklogger.startFunction(fn);
		try {
			// The session and both objects are checked for the expected types, with the same
			// pass-through and wrapping of exceptions as the other methods.
			if (!(session instanceof Session)) {
				throw new PdmException("Internal Error: session object is not instance of " + Session.class.getCanonicalName());
			}
			if (!isInstanceOfModelObjectProxy(document) || !isInstanceOfModelObjectProxy(parentObject)) {
				throw new PdmException("Internal Error: document or revision is not instance of " + ModelObjectProxy.class.getCanonicalName());
			}
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new PdmException(fn + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endTcFunction(fn);
		}
	}
}
