package com.caltelix.xci.xtgw.xtconversion;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.exceptions.ImportPdmException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.RelationData;
import com.caltelix.xci.pdm.UploadInfo;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.settings.general.PdmDocInfo;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmBusinessObject;
import com.caltelix.xci.xtgw.Report;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XtConverter {
    
    private static final Logger LOG = LogManager.getLogger(XtConverter.class);
    
    private final IPdmSession session;
    private final Report report;
    
    // the current working base path of the import
    private final String bulkPath;
    
    // the temporary data
    private final File tmpDirectory;
    
    // All objects checked out here
    private final Set<IPdmModelObject> checkedOutObjects = new HashSet<>();
    
    // Revisions created here
    private final Set<IPdmModelObject> revisedObjects = new HashSet<>();
    
    // Objects created here
    private final Set<IPdmModelObject> createdObjects = new HashSet<>();
    
    // Relations created here
    private final Set<RelationData> createdRelations = new HashSet<>();
    
    private final List<UploadInfo> uploadItems;
    
    private final XtConverterContext context;
    
    private final Map<String, List<Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes>> cachedCustomFormAttrMapping = new HashMap<>();
    
    private File getUploadFile(String xpdmFileName, String newFileName) throws IOException {
        final String functionName = "XtConverter.getUploadFile";
        Tasklogger.startFunction(functionName);
        
        try {
            File uploadFile = null;
            File xpdmFile = new File(xpdmFileName);
            if (xpdmFile.isAbsolute()) {
                LOG.debug("copying absolute file '" + xpdmFile + "' for upload");
                uploadFile =
                        FileUtil.copyTo(xpdmFile, tmpDirectory.getAbsolutePath(), newFileName);
            } else {
                LOG.debug("copying relative file '" + bulkPath + "'/'" + xpdmFile + "' for upload");
                uploadFile = FileUtil.copyTo(new File(bulkPath, xpdmFileName), tmpDirectory.getAbsolutePath(), newFileName);
            }
            return uploadFile;
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }
    
    private String prepareFileName(IPdmModelObject documentBvr, String oldName, FileRef fRef, String referenceType) throws PdmException {
        final String functionName = "XtConverter.prepareFileName";
        Tasklogger.startFunction(functionName);
        
        try {
            String fileName = fRef.getFileName();
            
            if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER)) {
                // delete existing file
                String oldFileName= PdmSystem.getInstance().getDocumentFileName(session, documentBvr, referenceType, fileName);
                if(oldFileName != null && !oldFileName.equals(fileName)){
                    // remove file from TC References
                    PdmSystem.getInstance().removeAllFilesFromDocument(session, documentBvr, referenceType, oldFileName);
                    
                }
            }
            
            return fileName;
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }
    
    /**
     * update all datasets with new file versions.
     * @throws com.caltelix.xci.exceptions.ImportPdmException 
     */
    private void processFileUpdate() throws ImportPdmException {
        final String functionName = "XtConverter.processFileUpdate";
        Tasklogger.startFunction(functionName);
        
        try {
            int chunkSize;
            if(context.getAdminSettings().getPdm() != null){
                chunkSize = context.getAdminSettings().getPdm().getFileUploadChunkSize();
            } else {
                chunkSize = com.caltelix.xci.settings.admin.Pdm.DEFAULT_FILEUPLOADCHUNKSIZE;
            }
            
            PdmSystem.getInstance().uploadBulkData(session, uploadItems, chunkSize);
            report.importUploadFiles(session, uploadItems);
        } catch (PdmException e) {
            LOG.error(e.getMessage());
            throw new ImportPdmException(e.getMessage(),e);
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }
    
    private void cleanupAndCancelLock() throws PdmException{
        final String functionName = "XtConverter.cleanupAndCancelLock";
        Tasklogger.startFunction(functionName);
        
        try{
            LOG.warn("Performing rollback!");
            
            int lastCheckedinAmount = -1;
            // the number of passes is bounded by the set size taken before each loop
            int loopCount = checkedOutObjects.size();
            // try to check in all checked out structure elements
            for (int i = 0 ; i < loopCount; i++){
                List<IPdmModelObject> objectsToCheckIn = new ArrayList<>();
                
                for (IPdmModelObject bvr : checkedOutObjects) {
                    if (PdmSystem.getInstance().isStructureElementType(session, bvr)) {
                        objectsToCheckIn.add(bvr);
                    }
                }
                if (objectsToCheckIn.isEmpty() || objectsToCheckIn.size() == lastCheckedinAmount) {
                    // nothing to check in
                    break;
                } else {
                    LOG.debug("Check-in BVRs (" + objectsToCheckIn.size() + ", " + lastCheckedinAmount + ")");
                    lastCheckedinAmount = objectsToCheckIn.size();
                    List<IPdmModelObject> returnObjectList = Arrays.asList(PdmSystem.getInstance().checkin(session, objectsToCheckIn.toArray(new IPdmModelObject[objectsToCheckIn.size()])));
                    checkedOutObjects.removeAll(returnObjectList);
                }
            }
            
            // try to unlock all remaining objects
            lastCheckedinAmount = -1;
            loopCount = checkedOutObjects.size();
            for (int i = 0; i < loopCount && !checkedOutObjects.isEmpty() && checkedOutObjects.size() != lastCheckedinAmount; i++) {
                LOG.debug("Cancel check-out (" + checkedOutObjects.size() + ", " + lastCheckedinAmount + ")");
                lastCheckedinAmount = checkedOutObjects.size();
                List<IPdmModelObject> returnObjectList = Arrays.asList(PdmSystem.getInstance().cancelCheckout(session, checkedOutObjects.toArray(new IPdmModelObject[checkedOutObjects.size()])));
                checkedOutObjects.removeAll(returnObjectList);
            }
            
            lastCheckedinAmount = -1;
            loopCount = checkedOutObjects.size();
            for (int i = 0; i < loopCount; i++){
                //check in all objects that can not be unlocked
                List<IPdmModelObject> objectsToCheckIn = new ArrayList<>();
                
                for (IPdmModelObject bvr : checkedOutObjects) {
                    if (createdObjects.contains(bvr) || revisedObjects.contains(bvr)) {
                        objectsToCheckIn.add(bvr);
                    }
                }
                if (objectsToCheckIn.isEmpty() || objectsToCheckIn.size() == lastCheckedinAmount) {
                    // nothing to check in
                    break;
                } else {
                    LOG.debug("Check-in on not cancelable objects (" + objectsToCheckIn.size() + ", " + lastCheckedinAmount + ")");
                    lastCheckedinAmount = objectsToCheckIn.size();
                    List<IPdmModelObject> returnObjectList = Arrays.asList(PdmSystem.getInstance().checkin(session, objectsToCheckIn.toArray(new IPdmModelObject[objectsToCheckIn.size()])));
                    checkedOutObjects.removeAll(returnObjectList);
                }
            }
            
            int lastAmount = -1;
            loopCount = createdRelations.size();
            //delete created relations
            for (int i = 0; i < loopCount && !createdRelations.isEmpty() && createdRelations.size() != lastAmount; i++) {
                LOG.debug("Delete created Relations (" + createdRelations.size() + ", " + lastAmount + ")");
                lastAmount = createdRelations.size();
                
                List<RelationData> returnObjectList = Arrays.asList(PdmSystem.getInstance().deleteRelation(session, createdRelations.toArray(new RelationData[createdRelations.size()])));
                createdRelations.removeAll(returnObjectList);
            }
            
            lastAmount = -1;
            loopCount = createdObjects.size();
            //delete created bvrs (Document and Dataobject)
            for (int i = 0; i < loopCount; i++){
                List <IPdmModelObject> objectsToDelete = new ArrayList<>(createdObjects.size());
                for (IPdmModelObject bvr : createdObjects) {
                    if(bvr != null){
                        if (PdmSystem.getInstance().isDocumentType(session, bvr) || PdmSystem.getInstance().isDataObjectType(session, bvr)) {
                            // document
                            objectsToDelete.add(bvr);
                        }
                    }
                }
                if (objectsToDelete.isEmpty() || objectsToDelete.size() == lastAmount) {
                    // nothing to delete
                    break;
                } else {
                    LOG.debug("Delete created BVRs (" + objectsToDelete.size() + ", " + lastAmount + ")");
                    lastAmount = objectsToDelete.size();
                    List<IPdmModelObject> returnObjectList = Arrays.asList(PdmSystem.getInstance().deleteObjects(session, objectsToDelete.toArray(new IPdmModelObject[objectsToDelete.size()])));
                    createdObjects.removeAll(returnObjectList);
                }
            }
            
            lastAmount = -1;
            loopCount = createdObjects.size();
            //delete created bvrs (Document and Dataobject)
            for (int i = 0; i < loopCount; i++){
                List <IPdmModelObject> objectsToDelete = new ArrayList<>(createdObjects.size());
                for (IPdmModelObject bvr : createdObjects) {
                    if(bvr != null){
                        if (PdmSystem.getInstance().isDocumentType(session, bvr) || PdmSystem.getInstance().isDataObjectType(session, bvr)) {
                            // document
                            objectsToDelete.add(bvr);
                        }
                    }
                }
                if (objectsToDelete.isEmpty() || objectsToDelete.size() == lastAmount) {
                    // nothing to delete
                    break;
                } else {
                    LOG.debug("Delete created Datasets and Forms (" + objectsToDelete.size() + ", " + lastAmount + ")");
                    lastAmount = objectsToDelete.size();
                    List<IPdmModelObject> returnObjectList = Arrays.asList(PdmSystem.getInstance().deleteObjects(session, objectsToDelete.toArray(new IPdmModelObject[objectsToDelete.size()])));
                    createdObjects.removeAll(returnObjectList);
                }
            }
            
            lastAmount = -1;
            loopCount = revisedObjects.size();
            //delete revised item revisions
            for (int i = 0; i < loopCount && !revisedObjects.isEmpty() && revisedObjects.size() != lastAmount; i++) {
                LOG.debug("Delete revised ItemRevisions (" + revisedObjects.size() + ", " + lastAmount + ")");
                lastAmount = revisedObjects.size();
                List<IPdmModelObject> returnObjectList = Arrays.asList(PdmSystem.getInstance().deleteObjects(session,revisedObjects.toArray(new IPdmModelObject[revisedObjects.size()])));
                revisedObjects.removeAll(returnObjectList);
            }
            
            //delete created items (ItemRevision, ItemDefinition)
            lastAmount = -1;
            loopCount = createdObjects.size();
            for (int i = 0; i < loopCount; i++){
                Map<IPdmModelObject, IPdmModelObject> objectsToDelete = new HashMap<>(createdObjects.size());
                for (IPdmModelObject bvr : createdObjects) {
                    if(bvr != null){
                        if (PdmSystem.getInstance().isRevisionType(session, bvr)) {
                            // item revision & child revisions
                            IPdmModelObject item = PdmSystem.getInstance().getPartForRevision(session, bvr);
                            if (item != null) {
                                objectsToDelete.put(item, bvr);
                            }
                        }
                    }
                }
                
                if (objectsToDelete.isEmpty() || objectsToDelete.size() == lastAmount) {
                    // nothing to delete
                    break;
                }else {
                    LOG.debug("Delete created Items (" + objectsToDelete.size() + ", " + lastAmount + ")");
                    lastAmount = objectsToDelete.size();
                    IPdmModelObject[] components = objectsToDelete.keySet().toArray(new IPdmModelObject[objectsToDelete.size()]);
                    List<IPdmModelObject> returnObjectList = new ArrayList<>(Arrays.asList(PdmSystem.getInstance().deleteObjects(session, components)));
                    for (IPdmModelObject item : objectsToDelete.keySet()) {
                        if(returnObjectList.contains(item)){
                            returnObjectList.add(objectsToDelete.get(item));
                        }
                    }
                    createdObjects.removeAll(returnObjectList);
                }
            }
            if(!(createdObjects.isEmpty() && revisedObjects.isEmpty())){
                StringBuilder log = new StringBuilder();
                log.append("Undeleted objects remaining: ");
                for(IPdmModelObject modelObject : createdObjects){
                    log.append("\n  ");
                    log.append(modelObject);
                    log.append('\t');
                    log.append(PdmSystem.getInstance().getObjectStringValue(session, modelObject));
                }
                for(IPdmModelObject modelObject : revisedObjects){
                    log.append("\n  ");
                    log.append(modelObject);
                    log.append('\t');
                    log.append(PdmSystem.getInstance().getObjectStringValue(session, modelObject));
                }
                LOG.error(log.toString());
            }
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Check if its custom objects to import as forms and checks them out for preparation
     * @param object
     * @param partBundle
     * @param objectsToCheckout a list of objects to send to bulkCheckout
     * @throws ImportPdmException 
     */
    private void checkoutOrCreateForm(IPdmModelObject object, XpdmBaseObject partBundle, List<IPdmModelObject> objectsToCheckout) throws ImportPdmException, PdmException {
        final String functionName = "XtConverter.handleCustomFormForTcObject";
        Tasklogger.startFunction(functionName);
        try {
            for (Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes customForm : getCustomFormAttributeMappings(partBundle, object)) {
                // check if the form contains any import custom attributes
                List<CustomAttributeType> customAttributes = customForm.getCustomAttribute();
                boolean mustImport = false;
                if (customAttributes != null) {
                    for (CustomAttributeType curCustomAttribute : customAttributes) {
                        if (curCustomAttribute.isImport()) {
                            mustImport = true;
                            break;
                        }
                    }
                }
                if (mustImport) {
                    String formtype = customForm.getFormtype();
                    String relationname = customForm.getRelationname();
                    
                    IPdmModelObject curForm = PdmSystem.getInstance().getDataObject(session, object, relationname, formtype);
                    
                    if (curForm == null) {
                        handleCreateForm(object, formtype, formtype, customForm.getRelationname(), Collections.emptyMap(), objectsToCheckout);
                    } else {
                        handleCheckout(curForm, objectsToCheckout);
                    }
                }
            }
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }
    
    private List<Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes> getCustomFormAttributeMappings(XpdmBaseObject xBO, IPdmModelObject pdmObject) {
        String key = xBO.getClass().getSimpleName() + "##" + pdmObject.getType() + "##" + xBO.getMappingType();
        if (cachedCustomFormAttrMapping.containsKey(key)) {
            if (LOG.isDebugEnabled() && !cachedCustomFormAttrMapping.get(key).isEmpty()) {
                LOG.debug("got cached custom form mapping for [{}][{}][{}]: {}",
                        xBO.getClass().getSimpleName(),
                        pdmObject.getType(),
                        xBO.getMappingType(),
                        cachedCustomFormAttrMapping.get(key)
                        .stream()
                        .map(cfa -> "(" + cfa.getRelationname() + " -> " + cfa.getFormtype() + ")")
                        .collect(Collectors.joining(", ")));
            }
            return cachedCustomFormAttrMapping.get(key);
        }
        
        List<Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes> customFormAttributes =
                getCustomObjectMapping(xBO, pdmObject.getType())
                .flatMap(customObjectMapping -> Optional.of(customObjectMapping.getCustomFormAttributes()))
                .orElse(Collections.emptyList());
        
        cachedCustomFormAttrMapping.put(key, customFormAttributes);
        
        if (LOG.isDebugEnabled()) {
            if (!customFormAttributes.isEmpty()) {
                LOG.debug("got custom form mapping for [{}][{}][{}]: {}",
                        xBO.getClass().getSimpleName(),
                        pdmObject.getType(),
                        xBO.getMappingType(),
                        customFormAttributes
                        .stream()
                        .map(cfa -> "(" + cfa.getRelationname() + " -> " + cfa.getFormtype() + ")")
                        .collect(Collectors.joining(", ")));
            } else {
                LOG.debug("no custom form mapping for [{}][{}][{}]",
                        xBO.getClass().getSimpleName(),
                        pdmObject.getType(),
                        xBO.getMappingType());
            }
        }
        
        return customFormAttributes;
    }
    
    /**
     * Check if object need to check out or is checked out by the current client
     * @param object Must be a checked out or checked in object
     * @param objectsToCheckout a list of objects to send to bulkCheckout
     * @throws PdmException 
     */
    private void handleCheckout(IPdmModelObject object, List<IPdmModelObject> objectsToCheckout) throws PdmException {
        final String functionName = "XtConverter.handleCheckout";
        Tasklogger.startFunction(functionName);
        
        try {
            if (!PdmSystem.getInstance().isCheckedOutBySessionUser(session, object)) {
                // prepare for later bulkCheckout
                if (LOG.isTraceEnabled()) {
                    LOG.trace("adding " + object + " to checkout list");
                }
                objectsToCheckout.add(object);
            } else {
                // already checked out
                if (LOG.isTraceEnabled()) {
                    LOG.trace("already checked out - adding " + object + " to checkedout list");
                }
                checkedOutObjects.add(object);
            }
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }
    
    /**
     * Handle creation of a form(dataset) and create the relation
     * @param relObject object that is a part relation
     * @param dataobjectType The name of the dataobject to be created 
     * @param dataObjectName defaults to the same value as the dataobjectType
     * @param relationname Relation type e.g. IMAN_specification)
     * @param formProperties
     * @param objectsToCheckout a list of objects to send to bulkCheckout
     * @throws ImportPdmException 
     */
    private void handleCreateForm(IPdmModelObject relObject, String dataobjectType, String dataObjectName, String relationname, Map<String, String[]> formProperties, List<IPdmModelObject> objectsToCheckout) throws ImportPdmException {
        final String functionName = "XtConverter.handleCreateForm";
        Tasklogger.startFunction(functionName);
        
        try {
            IPdmModelObject curForm = PdmSystem.getInstance().createDataObject(session, dataobjectType, dataObjectName, formProperties);
            
            if (null != curForm) {
                // Relation
                if (PdmSystem.getInstance().createRelation(session, relObject, curForm, relationname) != null) {
                    // new BOM
                    
                    createdRelations.add(new RelationData(relObject, curForm, relationname));
                    report.importCreatedGrmRelation(session, relObject, curForm, relationname);
                }
                // create ok
                handleCheckout(curForm, objectsToCheckout);
                createdObjects.add(curForm);
                
                if (PdmSystem.getInstance().isRevisionType(session, relObject)) {
                    // Item Revision Form
                    report.importCreateItemForm(session, relObject, curForm);
                } else if (PdmSystem.getInstance().isDocumentType(session, relObject)) {
                    // document
                    report.importCreateDatsetForm(session, relObject, curForm);
                }
            }
        } catch (PdmException e) {
            LOG.error(e.getMessage());
            throw new ImportPdmException(e.getMessage(),e);
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }
    
    private void updateItemRevsionProperties(IPdmModelObject revision, Product product, boolean syncData, XtReferenceInfos xtReferenceInfos) throws ImportPdmException, PdmException {
        
        final String functionName = "XtConverter.updateItemRevsionProperties";
        Tasklogger.startFunction(functionName);
        
        try {
            // update item revision & item definition attributes
            String objectName = product.getName();
            String objectDescription = product.getDescription();
            
            List<String> propertyNames = new ArrayList<>();
            List<String> propertyTypes = new ArrayList<>();
            List<String[]> propertyValues = new ArrayList<>();
            PdmSystem.getInstance().setRevisionUpdateAttributes(propertyNames, propertyTypes, propertyValues, objectName, objectDescription, product, revision.getType());
            retrieveCustomAttributes(product, propertyNames, propertyTypes, propertyValues, revision.getType(), revision);
            String[] propertyNamesArray = propertyNames.toArray(new String[propertyNames.size()]);
            String[][] propertyStringArrayValues = propertyValues.toArray(new String[propertyValues.size()][]);
            // setProperty on revision
            if(syncData && xtReferenceInfos != null){
                // No properties setting required. Reference infos will be stored for the revision
                String revisionFamilyId = product.getRevisionFamilyId();
                int applObjectType = Integer.valueOf(product.getRevisionIndex());
                String applObjectName = product.getUniqueId().getExternalId();
                String objectID = product.getId();
                String timeModified = product.getTimeModified();
                String xciClsName =null;
                String xciItemRevId= null;
                String majorRevision = null;
                if(product.getCustomAttrs() != null){
                    if(product.getCustomAttrs().containsKey("VPLMtyp")){
                        xciClsName = product.getCustomAttrs().getValue("VPLMtyp");
                    }
                    if (product.getCustomAttrs().containsKey("MinorRevision")) {
                        xciItemRevId = product.getCustomAttrs().getValue("MinorRevision");
                    }
                    if (product.getCustomAttrs().containsKey("MajorRevision")) {
                        majorRevision = product.getCustomAttrs().getValue("MajorRevision");
                    }
                } 
                // create referenceInfo-object and save it to the list of reference Infos
                xtReferenceInfos.addReferenceInfo(revision, propertyNamesArray, propertyStringArrayValues, revisionFamilyId, applObjectType, applObjectName, objectID, majorRevision == null ? product.getRevisionName() : majorRevision, timeModified, xciClsName, xciItemRevId);
            } else {
                try{
                    PdmSystem.getInstance().setProperties(session,revision, propertyNamesArray, propertyStringArrayValues);
                    // report
                    report.importUpdatedItem(session,revision);
                    context.addRelatedObjects(product.getUniqueId().getExternalId());
                } catch (PdmException e) {
                    String message = "Set Properties failed for [" + PdmSystem.getInstance().getObjectStringValue(session, revision) + "] :" + e.getMessage();
                    throw new ImportPdmException(message, e);
                }
            }
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }
    
    /**
     * put custom attributes to list objects.
     * @param xBO
     * @param propertyNames
     * @param propertyTypes
     * @param propertyValues
     * @param pdmObjectType
     * @param pdmObject 
     */
    private void retrieveCustomAttributes(XpdmBusinessObject xBO,
            List<String> propertyNames,
            List<String> propertyTypes,
            List<String[]> propertyValues,
            String pdmObjectType,
            IPdmModelObject pdmObject){
        
        String xName;
        
        Optional<com.caltelix.xci.settings.general.Pdm.CustomAttributeMapping.CustomObject> optionalCustomObjectMapping = getCustomObjectMapping(xBO, pdmObjectType);
        
        List<CustomAttributeType> customAttributes = optionalCustomObjectMapping
                .flatMap(customObjectMapping -> Optional.of(customObjectMapping.getCustomAttribute()))
                .orElse(Collections.emptyList());
        
        for (CustomAttributeType curCustomAttribute : customAttributes) {
            xName = curCustomAttribute.getXname();
            
            // only import enabled
            if (curCustomAttribute.isImport()) {
                String[] propertyStringValues;
                String pdmPropertyMappingName = curCustomAttribute.getName();
                String attributeValue;
                String attributeType;
                
                if (curCustomAttribute.isCore()) {
                    // use default attribute of XT external format bulk data
                    attributeType = curCustomAttribute.getType().value();
                    
                    switch (curCustomAttribute.getXname()) {
                        case "ID": {
                            attributeValue = xBO.getId();
                            break;
                        }
                        case "Name": {
                            attributeValue = xBO.getName();
                            break;
                        }
                        case "Description": {
                            attributeValue = xBO.getDescription();
                            break;
                        }
                        case "TimeCreated": {
                            attributeValue = xBO.getTimeCreated();
                            break;
                        }
                        case "TimeModified": {
                            attributeValue = xBO.getTimeModified();
                            break;
                        }
                        case "SecurityLevel": {
                            attributeValue = xBO.getSecurityLevel();
                            break;
                        }
                        case "UniqueID": {
                            attributeValue = xBO.getUniqueId().getExternalId();
                            break;
                        }
                        case "RevisionName": {
                            attributeValue = xBO.getRevisionName();
                            break;
                        }
                        case "RevisionIndex": {
                            attributeValue = xBO.getRevisionIndex();
                            break;
                        }
                        case "RevisionFamily": {
                            attributeValue = xBO.getRevisionFamilyId();
                            break;
                        }
                        case "Maturity": {
                            attributeValue = xBO.getMaturity();
                            break;
                        }
                        case "Lifecycle": {
                            attributeValue = xBO.getLifecycle();
                            break;
                        }
                        case "Owner": {
                            attributeValue = xBO.getOwner();
                            break;
                        }
                        case "Organization": {
                            attributeValue = xBO.getOrganization();
                            break;
                        }
                        case "Project": {
                            attributeValue = xBO.getProject();
                            break;
                        }
                        case "EnterpriseItemNumber": {
                            if(xBO instanceof Product){
                                Product currentProduct = (Product) xBO;
                                attributeValue = currentProduct.getEnterpriseItemNumber();
                            } else {
                                attributeValue = "";
                            }
                            break;
                        }
                        default:{
                            throw new IllegalStateException("Unsupported core attribute mapping for ["+curCustomAttribute.getXname()+"]["+curCustomAttribute.getName()+"] on "+xBO);
                        }
                    }
                    
                    
                } else {
                    if (xBO.getCustomAttrs().containsName(xName)) {
                        // use custom attributes
                        attributeType = xBO.getCustomAttrs().getType(xName);
                        attributeValue  = xBO.getCustomAttrs().getValue(xName);
                    } else {
                        LOG.debug("ignoring custom attribute on {} as it is neither a custom attribute nor a core attribute [{}[{}]", xBO, curCustomAttribute.getXname(), curCustomAttribute.getName());
                        continue;
                    }
                }
                
                // get property value + adoption of the type from the general setting
                propertyStringValues = getPdmPropertyStringArray(pdmObject,
                        attributeType,
                        attributeValue,
                        curCustomAttribute);
                
                if (propertyStringValues != null) {
                    if (propertyNames.contains(pdmPropertyMappingName)) {
                        // replace existing
                        int foundIndex = propertyNames.indexOf(pdmPropertyMappingName);
                        
                        propertyNames.set(foundIndex, pdmPropertyMappingName);
                        propertyTypes.set(foundIndex, attributeType);
                        propertyValues.set(foundIndex, propertyStringValues);
                    } else {
                        propertyNames.add(pdmPropertyMappingName);
                        propertyTypes.add(attributeType);
                        propertyValues.add(propertyStringValues);
                    }
                    
                    LOG.debug("got custom attribute on {} from {}: [{}][{}][{}]",
                            xBO,
                            curCustomAttribute.getXname(),
                            curCustomAttribute.getName(),
                            curCustomAttribute.getType(),
                            String.join(", ", propertyStringValues));
                }
            }
        }
    }
    
    private String getNamedReferenceType(PdmDocInfo pdmDocInfo, String fileExtension, String defaultValue) throws PdmException {
        String namedReferenceType = defaultValue;
        
        if (pdmDocInfo != null && fileExtension != null) {
            // get named reference type for this file extension
            List<com.caltelix.xci.settings.general.PdmDocInfo.ExtraFile> extraFiles = pdmDocInfo.getExtraFile();
            
            if (extraFiles != null) {
                for (PdmDocInfo.ExtraFile extraFile : extraFiles) {
                    if (fileExtension.equals(extraFile.getExtension())) {
                        namedReferenceType = extraFile.getNamedReference();
                    }
                }
            }
        }
        
        return namedReferenceType;
    }
}
