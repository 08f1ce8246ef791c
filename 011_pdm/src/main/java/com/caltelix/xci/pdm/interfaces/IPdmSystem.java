/*
 * Declares the contract for an adapter to a product data management (PDM) backend. It covers
 * opening and counting sessions, check-in and checkout, and creating, finding, expanding and
 * deleting parts, documents, folders, relations and data objects. It also covers moving files both
 * ways and reading typed properties and configuration or effectivity data. Items travel as opaque
 * IPdmModelObject handles, so a handle returned by one method, such as a group from
 * getGroupByName, feeds another, such as changeOwnership. Most methods take an IPdmSession first
 * and report failure through the checked PdmException.
 */
package com.caltelix.xci.pdm.interfaces;

import com.caltelix.xci.commons.FastenerDefinition;
import com.caltelix.xci.configurationdata.Configuration;
import com.caltelix.xci.configurationdata.EffectivityExpressionData;
import com.caltelix.xci.configurationdata.PdmCfgValues;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.pdm.CreateDataObjectsOutput;
import com.caltelix.xci.pdm.DataObjectInfo;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.RelationData;
import com.caltelix.xci.pdm.UploadInfo;
import com.caltelix.xci.pdm.WhereUsedOutput;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.service.PdmCreationService;
import com.caltelix.xci.pdm.service.PdmLifecycleService;
import com.caltelix.xci.pdm.service.PdmProjectManagementService;
import com.caltelix.xci.pdm.service.PdmQueryService;
import com.caltelix.xci.pdm.service.PdmStructureResolutionService;
import com.caltelix.xci.pdm.service.file.PdmFileDownloadInput;
import com.caltelix.xci.pdmdata.PdmDocument;
import com.caltelix.xci.pdmdata.PdmPartRevision;
import com.caltelix.xci.xpdmxml.EvolutionDateCondition;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * Parts of the contract are also reached through per-session service objects (query, creation,
 * lifecycle, structure resolution, project management) returned by the get...Service methods near
 * the end.
 */
public interface IPdmSystem {

	/**
	 * Takes no session and declares no checked exception, so the backend kind can be read before
	 * any session exists; the value is the SystemType enum nested in ISystemImplementation.
	 */
	ISystemImplementation.SystemType getType();

	/**
	 * Applies one status string to the whole array in a single call and returns nothing, so
	 * success is seen only through the absence of PdmException or a later isStatusAttachedToObject
	 * check.
	 */
	void addStatusToModelObject(IPdmSession session, IPdmModelObject[] modelObjects, String newStatus) throws PdmException;

	/**
	 * Batch counterpart of checkout; the returned array lets callers continue with the objects as
	 * the backend reports them after the cancel.
	 */
	IPdmModelObject[] cancelCheckout(IPdmSession session, IPdmModelObject[] modelObjects) throws PdmException;

	/**
	 * Group and user are handles, not names; callers can obtain them from getGroupByName and
	 * getUserByUserId before passing them here.
	 */
	void changeOwnership(IPdmSession session, IPdmModelObject newOwningGroup, IPdmModelObject newOwningUser, IPdmModelObject[] modelObjects)
			throws PdmException;

	/**
	 * Batch operation on an array of handles; isCheckedOut and isCheckedOutBySessionUser can be
	 * used beforehand to decide which objects need it.
	 */
	IPdmModelObject[] checkin(IPdmSession session, IPdmModelObject[] modelObjects) throws PdmException;

	/**
	 * Besides the objects, carries a free-text comment and a status string for the same call.
	 */
	IPdmModelObject[] checkout(IPdmSession session, String comment, String newStatus, IPdmModelObject[] modelObjects) throws PdmException;

	/**
	 * Document identity (id and revision id) and file type are given as plain strings; the created
	 * document comes back as a handle for later upload or relation calls.
	 */
	IPdmModelObject createDocument(IPdmSession session, String path, String name, String description, String documentType, String documentId, String documentRevisionId,
			String fileType) throws PdmException;

	/**
	 * Creates a single or multiple dispatch requests depending on the arguments
	 * 
	 * @return number of created workflows
	 * @throws PdmException
	 */
	int createDispatcherRequests(IPdmSession session, List<IPdmModelObject> processOwners, List<IPdmModelObject> leadProcessParticipants, String dispatchRequestType,
			String dispatchRequestPriority, String dispatchRequestDescription, int requestCount, String dispatchRequestName) throws PdmException;

	/**
	 * The type argument is a string chosen by the caller; the new element is created beneath
	 * parentObject and returned as a handle.
	 */
	IPdmModelObject createEmptyStructureElement(IPdmSession session, IPdmModelObject parentObject, String type) throws PdmException;

	/**
	 * This overload attaches the new object under parentObject through relationName and returns
	 * nothing; properties map each name to a String[] so one property can hold several values.
	 */
	void createDataObject(IPdmSession session, IPdmModelObject parentObject, String type, String name, Map<String, String[]> properties, String relationName)
			throws PdmException;

	/**
	 * Overload without parent or relation that returns the created handle, using the same
	 * name-to-String[] property map.
	 */
	IPdmModelObject createDataObject(IPdmSession session, String type, String name, Map<String, String[]> properties) throws PdmException;

	/**
	 * Takes the xpdmxml Product alongside ids and names; property names arrive as String[] and
	 * values as String[][], so each entry can carry several strings.
	 */
	IPdmModelObject createPart(IPdmSession session, String partId, String revisionId, String name, String type, String description, Product product,
			String[] propertyNames, String[][] propertyValues) throws PdmException;

	/**
	 * Works on an existing document handle and returns nothing; a fresh handle must be fetched
	 * separately if needed.
	 */
	void createNewDocumentVersion(IPdmSession session, IPdmModelObject documentObject) throws PdmException;

	/**
	 * Batch form driven by DataObjectInfo entries, returning one CreateDataObjectsOutput array for
	 * the whole call.
	 */
	CreateDataObjectsOutput[] createOrUpdateDataObjects(IPdmSession session, DataObjectInfo[] dataObjectInfos) throws PdmException;

	/**
	 * The relation itself is returned as a handle, while deleteRelation below works on
	 * RelationData values instead.
	 */
	IPdmModelObject createRelation(IPdmSession session, IPdmModelObject fromObject, IPdmModelObject toObject, String relationName) throws PdmException;

	/**
	 * Removes the given objects found under containerObject through the named relation.
	 */
	void deleteChildren(IPdmSession session, IPdmModelObject containerObject, String relationName, IPdmModelObject[] files) throws PdmException;

	/**
	 * Batch delete; the returned array reports objects from the request as the backend hands them
	 * back.
	 */
	IPdmModelObject[] deleteObjects(IPdmSession session, IPdmModelObject[] modelObjects) throws PdmException;

	/**
	 * Takes and returns RelationData arrays, unlike createRelation which produces a handle.
	 */
	RelationData[] deleteRelation(IPdmSession session, RelationData[] relations) throws PdmException;

	/**
	 * Files are written below targetDirectory and returned as java.io.File objects; downloadMode
	 * is an int whose values the adapter defines.
	 */
	File[] downloadFiles(IPdmSession session, String targetDirectory, int downloadMode, PdmFileDownloadInput[] downloadInputs)
			throws PdmException;

	/**
	 * levels bounds how deep the expansion goes and maxHits caps the result count; relation name,
	 * type and revisionRule narrow what is followed.
	 */
	ExpandOutput[] expandLevel(IPdmSession session, IPdmModelObject modelObject, String relationName, String type, String revisionRule, int levels, int maxHits)
			throws PdmException;

	/**
	 * Accepts arrays of objects, relation names and types together and returns a two-dimensional
	 * handle array.
	 */
	IPdmModelObject[][] expandRelation(IPdmSession session, IPdmModelObject[] modelObjects, String[] relationNames, String[] types) throws PdmException;

	/**
	 * Gives the per-session query service object; the find... methods below are direct search
	 * entry points on this interface.
	 */
	PdmQueryService getQueryService(IPdmSession session) throws PdmException;

	/**
	 * maxHits caps how many documents are returned in the List.
	 */
	List<IPdmModelObject> findDocumentByNameAndType(IPdmSession session, String documentNumber, String documentType, String documentName, String revisionId,
			String fileType, int maxHits) throws PdmException;

	/**
	 * Single-result lookup by id; findPartRevisionById adds a revision id.
	 */
	IPdmModelObject findPartById(IPdmSession session, String partId) throws PdmException;

	/**
	 * Conditions are spread across three separate lists (operators, attribute names, attribute
	 * values) and maxHits caps the result size.
	 */
	IPdmModelObject[] findPartRevisionByAttributes(IPdmSession session, String partRevisionType, List<String> operators, List<String> attributeNames,
			List<String> attributeValues, int maxHits) throws PdmException;

	/**
	 * Same condition lists as findPartRevisionByAttributes, but searching parts of partType
	 * instead of revisions.
	 */
	IPdmModelObject[] findPartByAttributes(IPdmSession session, String partType, List<String> operators, List<String> attributeNames, List<String> attributeValues, int maxHits)
			throws PdmException;

	/**
	 * Single-result lookup needing both part id and revision id.
	 */
	IPdmModelObject findPartRevisionById(IPdmSession session, String partId, String revisionId) throws PdmException;

	/**
	 * Searches only documents tied to relatedObject through relationName, filtered further by
	 * number, type, subtype and revision values.
	 */
	List<IPdmModelObject> findRelatedDocumentByNameAndType(IPdmSession session, IPdmModelObject relatedObject, String documentNumber, String relationName, String docType,
			String docSubtype, String revisionIndex, String revisionId) throws PdmException;

	/**
	 * Produces a revision id string for the given object; the third argument is used as it is
	 * named.
	 */
	String generateRevisionId(IPdmSession session, IPdmModelObject modelObject, String passwordOrGenerationIndex) throws PdmException;

	/**
	 * Gathers all properties for the given model object.
	 * Example how to use this method
	 * To retrieve the property value in windchill use:
	 * 
	 * String[] allPDMProperties = iPDMSystem.getAllPropertyNames(m_session, m_partRevision);
	 * PdmProperty p = pdmObject.getPropertyByPdmName(key);
	 * Wildchill does not manage properties for the part anymore, the method also include
	 * the properties from the part revision object
	 */
	String[] getAllPropertyNames(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	/**
	 * Returns elements below modelObject, leaving out objects of excludedObjectType.
	 */
	IPdmModelObject[] getStructureElements(IPdmSession session, IPdmModelObject modelObject, String excludedObjectType) throws PdmException;

	/**
	 * @return for File based PDM systems "new" returns new documents tab, otherwise empty string
	 */
	String getStructureElementType(IPdmSession session) throws PdmException;

	/**
	 * 
	 * @param session
	 *        session
	 * @param modelObject
	 *        document for which children must be returned
	 * @param type
	 *        include only children of this type
	 * @return map of children with document model objects as keys and their fileType wrapped as a model object as well
	 * @throws PdmException
	 */
	Map<IPdmModelObject, IPdmModelObject> getChildren(IPdmSession session, IPdmModelObject modelObject, String type) throws PdmException;

	/**
	 * Lookup counterpart of createDataObject: finds a data object of the given type and name under
	 * modelObject.
	 */
	IPdmModelObject getDataObject(IPdmSession session, IPdmModelObject modelObject, String type, String name) throws PdmException;

	/**
	 * Returns the file handles of a document for the given versionID.
	 */
	IPdmModelObject[] getDocumentFiles(IPdmSession session, IPdmModelObject document, String versionID) throws PdmException;

	/**
	 * Removes one file, identified by handle and fileID, from a document;
	 * removeAllFilesFromDocument clears all files at once.
	 */
	void removeFileFromDocument(IPdmSession session, IPdmModelObject document, IPdmModelObject file, String fileID) throws PdmException;

	/**
	 * This and the next four getters take no session and declare no checked exception, so their
	 * arrays are fixed per adapter rather than read from the backend.
	 */
	String[] getDefaultDokumentDisplayProperties();

	String[] getDefaultRevisionDisplayProperties();

	String[] getDefaultPartDisplayProperties();

	String[] getDefaultFolderDisplayProperties();

	String[] getDefaultConfigurationDisplayProperties();

	/**
	 * Resolves a group name to a handle, for example as input to changeOwnership.
	 */
	IPdmModelObject getGroupByName(IPdmSession session, String groupName) throws PdmException;

	/**
	 * Resolves a user id to a handle; the parameter is named ownerName.
	 */
	IPdmModelObject getUserByUserId(IPdmSession session, String ownerName) throws PdmException;

	/**
	 * Maps a revision handle to its part handle; getPartFromRevision further down has the same
	 * shape.
	 */
	IPdmModelObject getPartForRevision(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	/**
	 * Starts an auto logout session.
	 * <p>
	 * new IPdmLogoutSession() starts the housekeeping thread hence instantiation needs to be avoided in the code.
	 * This method is used instead of the constructor.
	 * 
	 * @param arguments
	 *        session arguments
	 * @return IPdmLogoutSession implementation
	 * @throws PdmException
	 */
	IPdmLogoutSession getNewSession(List<String> arguments) throws PdmException;

	/**
	 * Declared alongside the session counters below; together they let callers manage the pool
	 * behind getNewSession.
	 */
	void shutdownSessionManager() throws PdmException;

	/**
	 * Reports a count of sessions currently in use as an int.
	 */
	int getSessionInUseCount() throws PdmException;

	/**
	 * Companion of getSessionInUseCount, reporting a maximum count as an int.
	 */
	int getMaxInUseCount() throws PdmException;

	/**
	 * Overload taking adapter name, server URL, credentials, group and project as separate strings
	 * plus extra arguments, returning the same IPdmLogoutSession type as the list-only variant.
	 */
	IPdmLogoutSession getNewSession(String adapterName, String webserverUrl, String user, String password, String group, String project, List<String> arguments)
			throws PdmException;

	/**
	 * The property getters below all look a property up by valueName on one object; the
	 * Displayable variants return text for display, the others typed values.
	 */
	String getPropertyDisplayableName(IPdmSession session, IPdmModelObject modelObject, String valueName) throws PdmException;

	String getPropertyDisplayableValue(IPdmSession session, IPdmModelObject modelObject, String valueName) throws PdmException;

	List<String> getPropertyDisplayableValues(IPdmSession session, IPdmModelObject modelObject, String valueName) throws PdmException;

	/**
	 * Returns a date as display text; getPropertyDateValue returns the same kind of property as a
	 * Calendar.
	 */
	String getPropertyDateDisplayableValue(IPdmSession session, IPdmModelObject modelObject, String valueName) throws PdmException;

	/**
	 * Typed accessors return Java primitives or handles, so callers can skip parsing strings.
	 */
	boolean getPropertyBooleanValue(IPdmSession session, IPdmModelObject modelObject, String valueName) throws PdmException;

	Calendar getPropertyDateValue(IPdmSession session, IPdmModelObject modelObject, String valueName) throws PdmException;

	int getPropertyIntValue(IPdmSession session, IPdmModelObject modelObject, String valueName) throws PdmException;

	/**
	 * Returns a referenced object handle; the Array variant below returns several.
	 */
	IPdmModelObject getPropertyModelObjectValue(IPdmSession session, IPdmModelObject modelObject, String valueName) throws PdmException;

	IPdmModelObject[] getPropertyModelObjectArrayValue(IPdmSession session, IPdmModelObject modelObject, String valueName) throws PdmException;

	String[] getPropertyStringArrayValue(IPdmSession session, IPdmModelObject modelObject, String valueName) throws PdmException;

	/**
	 * 
	 * @return !never empty! list of related pdm objects, but must have at least one name
	 * @throws PdmException
	 */
	IPdmModelObject[] getReferencedObjects(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	/**
	 * Narrows referenced objects by type and PDM relation name, unlike getReferencedObjects which
	 * takes only the object.
	 */
	IPdmModelObject[] getReferencedObjectsByRelationName(IPdmSession session, IPdmModelObject modelObject, String type, String pdmRelationName) throws PdmException;

	/**
	 * Takes any Throwable and returns extra message lines the adapter can pull from it, for fuller
	 * error reports.
	 */
	String[] getAdditionalExceptionMessages(Throwable e) throws PdmException;

	/**
	 * Returns one String[] for an array of handles in one call.
	 */
	String[] getInstanceNames(IPdmSession session, IPdmModelObject[] modelObjects) throws PdmException;

	/**
	 * Where-used query: levels bounds the upward search, the boolean flag and baseline further
	 * shape it.
	 */
	WhereUsedOutput[] getUsedObjects(IPdmSession session, IPdmModelObject[] modelObjects, int levels, boolean fnImmediateUsers, IPdmModelObject baseline) throws PdmException;

	/**
	 * The boolean checks below each inspect one object and can guard lifecycle calls such as
	 * checkout or setProperties.
	 */
	boolean isActiveSequence(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	boolean isCheckedOut(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	boolean isCheckedOutBySessionUser(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	boolean isOwnedBySessionUser(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	boolean isStatusAttachedToObject(IPdmSession session, IPdmModelObject modelObject, String status) throws PdmException;

	/**
	 * Writes environment details to the passed log4j Logger rather than returning them.
	 */
	void printEnvironmentInfo(Logger logger) throws PdmException;

	/**
	 * Returns a handle for the result of the revise call, with a comment attached.
	 */
	IPdmModelObject revise(IPdmSession session, IPdmModelObject modelObject, String comment) throws PdmException;

	/**
	 * The only method here that takes a TransactionContext, along with a message, recipient and a
	 * file with its name.
	 */
	void sendEnvelope(TransactionContext transaction, IPdmSession session, String message, String recipient, File file, String fileName, boolean flag) throws PdmException;

	/**
	 * keys is one-dimensional and values two-dimensional, so each key can get several strings.
	 */
	void setProperties(IPdmSession session, IPdmModelObject modelObject, String[] keys, String[][] values) throws PdmException;

	/**
	 * Returns the data object handle after updating it with the name-to-String[] map.
	 */
	IPdmModelObject updateDataObject(IPdmSession session, IPdmModelObject dataObject, Map<String, String[]> properties) throws PdmException;

	/**
	 * The three booleans control check-in/checkout handling, replacing existing content and
	 * marking the file as primary.
	 */
	void upload(IPdmSession session, IPdmModelObject modelObject, String format, File uploadFile, boolean noCheckinCheckoutFlag, boolean replaceFlag, boolean primaryFlag) throws PdmException;

	/**
	 * Bulk form of upload taking UploadInfo entries and an int uploadMode.
	 */
	void uploadBulkData(IPdmSession session, List<UploadInfo> uploadFiles, int uploadMode) throws PdmException;

	/**
	 * Same shape as getPartForRevision: maps a revision handle to its part.
	 */
	IPdmModelObject getPartFromRevision(IPdmSession session, IPdmModelObject revisionObject) throws PdmException;

	/**
	 * Boolean check whether the given object can be changed.
	 */
	boolean isModifiable(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	/**
	 * Takes no session and, unlike the overload with a session, declares no checked exception;
	 * this and the following type getters return fixed type names.
	 */
	String getStructureElementType();

	String getDocumentType();

	String getFileType();

	String getPartType();

	String getFolderType();

	String getOccurrenceType();

	String getRevisionType();

	/**
	 * Each is...Type check tests one object against a kind; isTypeOf and isSubTypeOf take the type
	 * as a string.
	 */
	boolean isStructureElementType(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	boolean isDataObjectType(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	boolean isDocumentType(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	boolean isFileType(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	boolean isPartType(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	boolean isOccurrenceType(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	boolean isRevisionType(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	boolean isFolderType(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	boolean isTypeOf(IPdmSession session, IPdmModelObject modelObject, String type) throws PdmException;

	/**
	 * The get...Value methods below each read one standard attribute of an object and return it as
	 * a String.
	 */
	String getPartIdValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	String getDocumentIdValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	String getObjectNameValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	String getRevisionIdValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	String getObjectDescValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	/**
	 * Dates come back as String here; getLastModDateObject returns a Calendar instead.
	 */
	String getCreationDateValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	String getLastModDateValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	/**
	 * Returns the owner as text; getOwningUserId returns the id and getOwningUser a handle.
	 */
	String getOwningUserValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	String getOwningUserId(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	String getOwningGroupValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	String getObjectStringValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	String getObjectTypeValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	String getProjectIdValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	String getOriginalFileNameValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	String getByteSizeValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	String getUserNameValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	String getGroupNameValue(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	/**
	 * Returns a list of project strings for one object.
	 */
	String[] getProjectList(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	/**
	 * Returns a list of release status strings; isStatusAttachedToObject tests for one status.
	 */
	String[] getReleaseStatusList(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	// TODO: Remove generatePlainExpandFlag from all function signatures
	String[] getMatrix(IPdmSession session, IPdmModelObject modelObject, boolean generatePlainExpandFlag) throws PdmException;

	/**
	 * Returns all revision handles of an object.
	 */
	IPdmModelObject[] getRevisionObjects(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	IPdmModelObject getOccThreadObject(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	/**
	 * Calendar form of the last modification date, as opposed to getLastModDateValue's string.
	 */
	Calendar getLastModDateObject(IPdmSession session, IPdmModelObject objectReference) throws PdmException;

	/**
	 * Takes no session and returns nothing, so its effect lands in the passed lists, the Product
	 * or the adapter's own state.
	 */
	void setRevisionUpdateAttributes(List<String> attributeKeys, List<String> attributeOperators, List<String[]> attributeValues, String revisionId, String name, Product rootObject,
			String isPrincipalFlag) throws PdmException;

	/**
	 * Like setRevisionUpdateAttributes, needs no session and returns nothing; it also takes the
	 * XpdmFileObject for the document.
	 */
	void setDocumentUpdateAttributes(List<String> attributeKeys, List<String> attribute_operators, List<String[]> attributeValues, String documentId, String fileType, String documentType,
			String retainFilesFlag, String sourceObjectFilter, XpdmFileObject partDocObjects) throws PdmException;

	/**
	 * Resolves a file name for a document object using the retain-files flag and owner reference
	 * strings.
	 */
	String getDocumentFileName(IPdmSession session, IPdmModelObject modelObject, String retainFilesFlag, String ownerReference) throws PdmException;

	void setDescription(IPdmSession session, IPdmModelObject modelObject, String addIfNotPresentFlag) throws PdmException;

	/**
	 * getObjectStringName and getObjectTypeName return names, while getObjectStringValue and
	 * getObjectTypeValue above return values.
	 */
	String getObjectStringName(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	String getObjectTypeName(IPdmSession session, IPdmModelObject objectReference) throws PdmException;

	/**
	 * Removes all files from a document, identified by file id and version strings.
	 */
	void removeAllFilesFromDocument(IPdmSession session, IPdmModelObject document, String fileId, String fileVersion) throws PdmException;

	/**
	 * Returns a date as a String, like the other date value getters.
	 */
	String getLastSaveDate(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	/**
	 * Stores a list of FastenerDefinition entries against the object and returns nothing.
	 */
	void storeManufacturingInfo(IPdmSession session, IPdmModelObject objectReference, List<FastenerDefinition> saveUserData) throws PdmException;

	/**
	 * Needs no session, so the adapter's own version is available before login, unlike getVersion.
	 */
	String getAdapterVersion() throws PdmException;

	String getVersion(IPdmSession session) throws PdmException;

	/**
	 * Returns version details as a name-to-value map for the session's backend.
	 */
	Map<String, String> getVersionInfo(IPdmSession session) throws PdmException;

	/**
	 * Handle form of the owner; see getOwningUserValue for text.
	 */
	IPdmModelObject getOwningUser(IPdmSession session, IPdmModelObject objectReference) throws PdmException;

	IPdmModelObject getOwningGroup(IPdmSession session, IPdmModelObject objectReference) throws PdmException;

	/**
	 * Returns the variant rule handles for an object; the variant-rule checks at the end take one
	 * such handle.
	 */
	IPdmModelObject[] getVariantRules(IPdmSession session, IPdmModelObject objectReference) throws PdmException;

	/**
	 * Finds folders by container name and type plus folder name; several matches can come back.
	 */
	IPdmModelObject[] findFolder(IPdmSession session, String containerName, String containerType, String folderName) throws PdmException;

	IPdmModelObject[] getFolderContent(IPdmSession session, IPdmModelObject folder) throws PdmException;

	/**
	 * Creates a folder under a parent given by type and name strings, returning the new handle.
	 */
	IPdmModelObject createFolder(IPdmSession session, String parentFolderType, String parentFolderName, String folerName) throws PdmException;

	/**
	 * Returns a boolean for adding one document or revision to a folder; setContentToFolder sets a
	 * whole list.
	 */
	boolean addContentToFolder(IPdmSession session, IPdmModelObject folder, IPdmModelObject documentOrRevision) throws PdmException;

	void setContentToFolder(IPdmSession session, IPdmModelObject folder, List<IPdmModelObject> content) throws PdmException;

	// TODO: Replace with PdmPartInstance object
	String getInstanceOrderNumber(IPdmSession session, IPdmModelObject occurrenceObject) throws PdmException;

	/**
	 * Takes a dozen arguments describing a document, its parent and its file, plus a string map;
	 * returns a document handle.
	 */
	IPdmModelObject getDocumentForFormat(IPdmSession session, IPdmModelObject documentId, IPdmModelObject parentType, String parentId, String parentName, String parentType_,
			String fileType, String fileName, String uniqueFlag, String signature, XpdmFileObject fileObject, String fileFlag, Map<String, String> objectMap) throws PdmException;

	/**
	 * Companion of isTypeOf that checks against a type hierarchy.
	 */
	boolean isSubTypeOf(IPdmSession session, IPdmModelObject modelObject, String type) throws PdmException;

	/**
	 * Gives access to the latest revision of a document.
	 * If a document with the given id contains multiple revisions,
	 * the one with the latest modification date should be returned.
	 * 
	 * @param documentId
	 *        identifier of the document
	 * @return pdm modelobject for latest revision.
	 *         Must be checked for null from the caller.
	 * @throws PdmException
	 *         if session is null, documentId is empty
	 *         or an error occurs during PDM communication
	 */
	IPdmModelObject getLatestRevisionForId(IPdmSession session, String documentId) throws PdmException;

	/**
	 * Executes an operation against the PDM using the given parameters.
	 * The operation must be defined by the concrete (proprietary) implementation and returns a text result.
	 * The details of all given parameters and the text result are up to the concrete implementation.
	 * 
	 * @param session
	 *        session which has the required access rights for the operation
	 * @param operation
	 *        name of operation
	 * @param executionMode
	 *        string ot file name specific for the given command
	 * @param parameters
	 *        someting specific for the given operation
	 * @return text result
	 * @throws PdmException
	 */
	String systemCall(IPdmSession session, String operation, String executionMode, Map<String, String> parameters) throws PdmException;

	/**
	 * Needs no session; derives a subtype string from file type, version and a PdmNameValueSet,
	 * with a Boolean object that can be null.
	 */
	String getDocumentSubtype(String fileType, String fileVersion, PdmNameValueSet attribute_names, Boolean attribute_create_if_not_found) throws PdmException;
	/**
	 * The four document subtype and revision helpers pair up: two derive values without a handle,
	 * two read them from an existing object.
	 */
	String getDocumentSubtypeValue(IPdmSession session, IPdmModelObject objectReference) throws PdmException;
	/**
	 * Builds a document revision id from version, revision index and root object id strings.
	 */
	String generateDocumentRevisionId(IPdmSession session, String fileVersion, String revisionIndex, String rootObjectId) throws PdmException;
	String getDocumentRevisionValue(IPdmSession session, IPdmModelObject objectReference) throws PdmException;

	/**
	 * Searches released part revisions by an attribute map, a date range, a list of statuses and a
	 * hit cap.
	 */
	IPdmModelObject[] findReleasedPartRevision(IPdmSession session, Map<String, String> attributes, Calendar fromDate, Calendar toDate,
											   List<String> statuses, int maxHits) throws PdmException;

	/**
	 * Sends a notification with a String[] argument and a boolean flag, returning nothing.
	 */
	void sendNotification(IPdmSession session, String nameOrStatus, String[] executionMode, String nameOrStatus2, boolean flag) throws PdmException;

	/**
	 * Returns the latest revision handle relative to an existing object and a root object id.
	 */
	IPdmModelObject getLatestRevisionGeneration(IPdmSession session, IPdmModelObject objectReference, String rootObjectId) throws PdmException;

	/**
	 * Maps a flag and an int index to a revision id; getRevisionIndex works in the other direction
	 * from major and minor strings.
	 */
	String getPdmRevisionId(IPdmSession session, String fileFlag, int index) throws PdmException;

	/**
	 * Returns an int index from major and minor strings.
	 */
	int getRevisionIndex(IPdmSession session, String major, String minor) throws PdmException;

	/**
	 * Needs no session; builds an IPdmImporter from a directory, parsed XpdmXml, a result path
	 * file and a file id.
	 */
	IPdmImporter getImporter(File directory, XpdmXml xml, File resultDocumentPaths, String fileId) throws PdmException;

	// TODO: Below usages known from Windchill only. No PDM system independent interface defined yet.
	void setDocumentAuxProperties(IPdmSession session, IPdmModelObject objectReference, XpdmFileObject dataObject, IPdmModelObject documentObject) throws PdmException;

	/**
	 * The aux methods below work together: relations are created or processed, then stale aux
	 * documents removed.
	 */
	void createOrUpdateAuxRelation(IPdmSession session, IPdmModelObject objectReference, IPdmModelObject documentObject, String rootObjectId) throws PdmException;

	void processAuxRelation(IPdmSession session, IPdmModelObject objectReference, IPdmModelObject document, String relationName, String rootObjectId) throws PdmException;

	/**
	 * documentMap maps a string key to an Object[], checked against what partRevision still holds.
	 */
	void removeNonExistingAuxDocuments(IPdmSession session, Map<String, Object[]> documentMap, IPdmModelObject partRevision) throws PdmException;

	/**
	 * Reads an aux part number from a document using both its handle and PdmDocument view.
	 */
	String getAuxPartNumberFromDocument(IPdmSession session, IPdmModelObject document, PdmDocument pdmDoc) throws PdmException;

	/**
	 * Returns aux documents keyed by string, expanded from a PdmPartRevision into a folder handle.
	 */
	Map<String, IPdmModelObject> expandAuxDocuments(IPdmSession session, PdmPartRevision objectReference, PdmDocument rootObjectId, IPdmModelObject folder)
			throws PdmException;

	//The following methods are PDM specific and not implemented 
	IPdmModelObject getFolder(IPdmSession session, String baselineId) throws PdmException;

	/**
	 * Imports a Configuration together with a string and component names, returning the created or
	 * affected handles.
	 */
	IPdmModelObject[] importConfiguration(IPdmSession session, Configuration newStatus, String xpdmCNV, List<String> componentNames) throws PdmException;

	/**
	 * Applies variant and evolution-date data to a list of objects through three maps keyed by
	 * string.
	 */
	void updateEffectivities(IPdmSession session, List<IPdmModelObject> modelObject, Map<String, XpdmXmlVariant[]> variantItemSetId,
							 Map<String, String> multiVariantItemSetId, Map<String, EvolutionDateCondition[]> evolutionDateMap) throws PdmException;

	/**
	 * Returns a configuration handle selected by two strings.
	 */
	IPdmModelObject getConfigurationObject(IPdmSession session, String fileFlag, String comment) throws PdmException;

	// TODO: Following 2 methods have no PDM system independent interface
	boolean isRevisionValid(IPdmSession session, String documentId, String revisionId) throws PdmException;

	//TODO: Move Effectivities methods to specialized interface
	String[] getOccurrenceConfiguration( IPdmSession session, IPdmModelObject occurrence_revision, String configuration_object_type) throws PdmException;

	/**
	 * Takes a String[], the same shape getOccurrenceConfiguration returns, and turns it into
	 * EffectivityExpressionData.
	 */
	EffectivityExpressionData getEffectivityExpressionForOccConfig(IPdmSession session, String[] list_occ_config) throws PdmException;

	/**
	 * Boolean check for configuration data on an object; getVariantData reads it as a string map.
	 */
	boolean hasConfigurationData(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	/**
	 * Returns variant data as names mapped to String[] values.
	 */
	Map<String, String[]> getVariantData(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	/**
	 * Asks the adapter to refresh the cached state of one handle.
	 */
	void refreshObject(IPdmSession session, IPdmModelObject modelObject) throws PdmException;

	//TODO: Move Configuration methods to specialized interface
	IPdmModelObject[] getAttachedConfigurations(IPdmSession session, IPdmModelObject modelObject) throws PdmException;
	/**
	 * Reads PdmCfgValues from a configuration handle, such as one from getAttachedConfigurations
	 * or findConfiguration.
	 */
	PdmCfgValues getCfgObjectValues(IPdmSession session, IPdmModelObject object) throws PdmException;
	/**
	 * Takes no session and declares no checked exception, like the other fixed type-name getters.
	 */
	String getConfigurationType();
	/**
	 * Searches configurations by name; several matches can come back.
	 */
	IPdmModelObject [] findConfiguration(IPdmSession session, String configurationName) throws PdmException;
	/**
	 * Boolean check whether an object is a configuration.
	 */
	boolean isConfigurationType(IPdmSession session, IPdmModelObject object) throws PdmException;

	/**
	 * The get...Service methods each return a service object for one session.
	 */
	PdmStructureResolutionService getStructureResolutionService(IPdmSession session) throws PdmException;

	PdmCreationService getCreationService(IPdmSession session) throws PdmException;

	PdmProjectManagementService getProjectManagementService(IPdmSession session) throws PdmException;

	PdmLifecycleService getLifecycleService(IPdmSession session) throws PdmException;

	/**
	 * Boolean check of a variant expression for one variant rule handle.
	 */
	boolean validateVariantExpressionOnVariantRule(IPdmSession session, IPdmModelObject variantRule) throws PdmException;

	/**
	 * Returns the product configuration context of a variant rule as an id string.
	 */
	String getAttachedProductConfigurationContextObjectId(IPdmSession session, IPdmModelObject variantRule) throws PdmException;

	/**
	 * Handle form of getAttachedProductConfigurationContextObjectId.
	 */
	IPdmModelObject getAttachedProductConfigurationContextObject(IPdmSession session, IPdmModelObject variantRule) throws PdmException;

}
