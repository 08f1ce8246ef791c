package com.caltelix.xci.xtgw.xtconversion;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.customization.CustomPartType;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.exceptions.ImportPdmException;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.DispatcherInfo;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmBusinessObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmIdObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.xtconversion.validate.XtValidationResult;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XtConverter {

    private static final Logger LOG = LogManager.getLogger(XtConverter.class);
    private final IPdmSession session;
    private final XpdmXml sourceXpdmXml;
    private final XpdmPdmObjectMap xpdmTcMopMap;
    private final Report report;
    private final List<String> processedIds;
    private final XtValidationResult validation;
    private final Set<IPdmModelObject> checkedOutObjects = new HashSet<>();
    private final CustomPartType itemType;

    private final XtConverterContext context;

    /** Returns custom object mapping for given xpdm object. */
    private java.util.Optional<Pdm.CustomAttributeMapping.CustomObject>
    getCustomObjectMapping(XpdmBaseObject xpdm, String pdmType) {
        Pdm.CustomAttributeMapping attributeMapping = null;
        if (Settings.general().getPdm() != null
                && Settings.general().getPdm().getCustomAttributeMapping() != null) {
            attributeMapping = Settings.general().getPdm().getCustomAttributeMapping();
        }
        if (attributeMapping != null && attributeMapping.isEnabled()) {
            String xpdmMappingType = xpdm.getMappingType();
            for (var co : attributeMapping.getCustomObject()) {
                if (!xpdm.getClass().getSimpleName().equals(co.getXname())) {
                    continue;
                }
                // by mapping type
                String co_mappingType=co.getMappingtype();
                // A mapping entry only matches when both mapping types are present and equal; an
                // empty type on either side rules the entry out.
                if (!StringUtil.isNullOrEmpty(co_mappingType)
                        && !StringUtil.isNullOrEmpty(xpdmMappingType)
                        && xpdmMappingType.equals(co_mappingType)) {
                    // may match: same mapping type, same class
                }
                else {
                    continue;
                }
                // by pdm type
                boolean mappedProductForDifferentItem=false;
                // For a Product the requested PDM type is compared with the part type it would be
                // created as; a mismatch means the mapping is being asked for a different item.
                if (xpdm instanceof Product product) {
                    String pdmTypeForProduct = itemType.getPartTypeForCreate(product);
                    if (!pdmType.equals(pdmTypeForProduct)) {
                        mappedProductForDifferentItem=true;
                    }
                }
                String co_type=co.getType();
                // The mapping type must be non-empty, and either equal the requested PDM type or
                // belong to a product that is not mapped to a different item; the first matching
                // entry in configuration order is returned.
                if (!StringUtil.isNullOrEmpty(co_type)
                        && !StringUtil.isNullOrEmpty(pdmType)
                        && (pdmType.equals(co_type) || !mappedProductForDifferentItem)) {
                    LOG.debug("found custom object mapping for [{}][{}][{}]"
                            ,xpdm.getClass().getSimpleName(), pdmType, xpdmMappingType);
                    return java.util.Optional.of(co);
                }
            }
        }
        LOG.debug("no custom object mapping for [{}][{}][{}]"
                ,xpdm.getClass().getSimpleName(), pdmType, xpdm.getMappingType());
        return java.util.Optional.empty();
    }

    private void updateDocumentProperties(IPdmModelObject pdmDoc_MOP, XpdmFileObject xpdmDocument,
                                          IPdmModelObject auxPdmDoc_MOP)
            throws ImportPdmException, PdmException {
        String method = "XtConverter.updateDocumentProperties";
        Tasklogger.startFunction(method);
        try {
            // prepare document update properties
            List<String> updatePropertiesNames = new ArrayList<>();
            List<String> updateProperties = new ArrayList<>();
            List<String[]> updateDescriptionsArray = new ArrayList<>();

            String docType = pdmDoc_MOP.getType();
            String format = "";
            // Without a file reference the format stays empty rather than failing, and the
            // document is still updated.
            if (xpdmDocument.getFileRef() != null) {
                format = FileUtil.getExtensionFromFileName(xpdmDocument.getFileRef().getFileName());
            } else {
                LOG.debug("cannot get file ref from " + xpdmDocument);
            }
            PdmSystem.getInstance().setDocumentUpdateAttributes(updatePropertiesNames, updateProperties,
                    updateDescriptionsArray, xpdmDocument.getId(), xpdmDocument.getDescription(),
                    xpdmDocument.getName(), docType, format, xpdmDocument);

            retrieveCustomAttributes(xpdmDocument, updatePropertiesNames, updateProperties, updateDescriptionsArray,
                    docType, pdmDoc_MOP);

            // The names list and the descriptions list are filled in parallel, so index i of each
            // belongs to the same property.
            String[] finalUpdateNamesArray = updatePropertiesNames.toArray(new String[0]);
            String[][] finalUpdateDescriptionsArray = updateDescriptionsArray.toArray(new String[0][]);

            // update document properties
            try {
                PdmSystem.getInstance().setProperties(session, pdmDoc_MOP, finalUpdateNamesArray,
                        finalUpdateDescriptionsArray);
                report.importUpdateDatset(session, pdmDoc_MOP);
                // The document is recorded as related only after its properties and the report
                // update succeeded.
                context.addRelatedObjects(xpdmDocument.getUniqueId().getExternalId());
            } catch (PdmException e) {
                throw new ImportPdmException("Set Properties failed for ["
                        + PdmSystem.getInstance().getObjectStringValue(session, pdmDoc_MOP) + "] :" + e.getMessage(),
                        e);
            }
            // if existing document type has V6 file type (see context.getGeneralSettings().getConversion().getV6PdmFileType())
            // then this doc has an aux doc and we update the aux doc as well
            if (XtUtil.getAuxFlag(pdmDoc_MOP, xpdmDocument, sourceXpdmXml, context.getGeneralSettings().getConversion().getV6PdmFileType()))
                PdmSystem.getInstance().setDocumentAuxProperties(session, pdmDoc_MOP, xpdmDocument, auxPdmDoc_MOP);

        } finally {
            Tasklogger.endFunction(method);
        }
    }

    private void updateCustomFormProperties(IPdmModelObject pdmObject, XpdmBusinessObject xpdmObject,
                                            boolean deferred, XtReferenceInfos infos)
            throws ImportPdmException, PdmException {
        String method = "XtConverter.updateCustomFormProperties";
        Tasklogger.startFunction(method);
        try {
            for (var formAttrCfgCustom : getCustomFormAttributeMappings(xpdmObject, pdmObject)) {
                List<CustomAttributeType> customAttrCfg = formAttrCfgCustom.getCustomAttribute();
                Map<String, String[]> properties = new HashMap<>(customAttrCfg.size());
                for (CustomAttributeType attribute : customAttrCfg) {
                    // Only attributes flagged for import are written to the form; all others are
                    // ignored.
                    if (attribute.isImport()) {
                        String name = attribute.getName();
                        String type;
                        String value;

                        if (attribute.isCore()) {
                            type = attribute.getType().value();
                            // Core attributes are read from fixed xpdm fields; an unknown core
                            // name fails the whole import rather than being ignored, and
                            // EnterpriseItemNumber is empty for anything but a Product.
                            value = switch (attribute.getXname()) {
                                case "ID" -> xpdmObject.getId();
                                case "Name" -> xpdmObject.getName();
                                case "Description" -> xpdmObject.getDescription();
                                case "TimeCreated" -> xpdmObject.getTimeCreated();
                                case "TimeModified" -> xpdmObject.getTimeModified();
                                case "SecurityLevel" -> xpdmObject.getSecurityLevel();
                                case "UniqueID" -> xpdmObject.getUniqueId().getExternalId();
                                case "RevisionName" -> xpdmObject.getRevisionName();
                                case "RevisionIndex" -> xpdmObject.getRevisionIndex();
                                case "RevisionFamily" -> xpdmObject.getRevisionFamilyId();
                                case "Maturity" -> xpdmObject.getMaturity();
                                case "Lifecycle" -> xpdmObject.getLifecycle();
                                case "Owner" -> xpdmObject.getOwner();
                                case "Organization" -> xpdmObject.getOrganization();
                                case "Project" -> xpdmObject.getProject();
                                case "EnterpriseItemNumber" -> (xpdmObject instanceof Product product) ? product.getEnterpriseItemNumber() : "";
                                default -> throw new IllegalStateException("Unsupported core attribute mapping for ["
                                        + attribute.getXname() + "][" + attribute.getName() + "] for Form attribute mapping ["
                                        + formAttrCfgCustom.getFormtype() + "][" + formAttrCfgCustom.getRelationname()
                                        + "] on " + xpdmObject);
                            };
                        } else {
                            if (!xpdmObject.getCustomAttrs().containsName(attribute.getXname())) {
                                // if attribute is neither a core attribute nor a custom attr ignore it
                                LOG.debug("ignoring custom attribute on {} for form [{}][{}] as it is neither a custom attribute nor a core attribute [{}[{}]", formAttrCfgCustom.getFormtype(),
                                        formAttrCfgCustom.getRelationname(), xpdmObject, attribute.getXname(), attribute.getName());
                                continue;
                            }

                            type = xpdmObject.getCustomAttrs().getType(attribute.getXname());
                            value = xpdmObject.getCustomAttrs().getValue(attribute.getXname());
                        }

                        String[] pdmValues = getPdmPropertyStringArray(null, type, value, attribute);
                        // A null conversion result leaves the property out, so the form is not
                        // touched for that attribute.
                        if (pdmValues != null) properties.put(name, pdmValues);
                    }
                }
                // A form is created or updated only when at least one property was collected; an
                // empty map leaves any existing form as it is.
                if (!properties.isEmpty()) {
                    String formType = formAttrCfgCustom.getFormtype();
                    String relationType = formAttrCfgCustom.getRelationname();
                    IPdmModelObject existingForm = PdmSystem.getInstance().getDataObject(session, pdmObject, relationType, formType);
                    // In deferred mode the form changes are only queued on infos; with no infos
                    // given they are applied at once instead.
                    if (deferred && infos != null) {
                        if (existingForm == null) {
                            infos.addCreateFormInfos(pdmObject, formType, formType, properties, relationType);
                        } else {
                            infos.addUpdateFormInfos(pdmObject, existingForm, properties);
                        }
                    } else {
                        // if not deferred create or update the item forms separately
                        try {
                            if (existingForm == null) {
                                // -> create its form
                                PdmSystem.getInstance().createDataObject(session, pdmObject, formType, formType, properties, relationType);
                            } else {
                                PdmSystem.getInstance().updateDataObject(session, existingForm, properties);
                            }
                            // The report entry depends on the owner type; an owner that is neither
                            // a revision nor a document is changed but not reported.
                            if (PdmSystem.getInstance().isRevisionType(session, pdmObject)) {
                                report.importUpdateItemForm(session, pdmObject, existingForm);
                            } else if (PdmSystem.getInstance().isDocumentType(session, pdmObject)){
                                report.importUpdateDatsetForm(session, pdmObject, existingForm);
                            }
                        } catch (PdmException e) {
                            throw new ImportPdmException(e.getMessage(), e);
                        }
                    }
                }
            }
        } finally {
            Tasklogger.endFunction(method);
        }
    }

    /**
     * Checks in all previously checked out objects
     **/
    private void processUnlock() throws PdmException {
        String method = "XtConverter.processUnlock";
        Tasklogger.startFunction(method);
        try {
            if (!checkedOutObjects.isEmpty()) {
                // Every object checked out during the conversion is checked in with a single call;
                // the set is cleared afterwards so a second call does nothing.
                IPdmModelObject[] objectsToCheckin = checkedOutObjects.toArray(new IPdmModelObject[checkedOutObjects.size()]);
                PdmSystem.getInstance().checkin(session, objectsToCheckin);
                checkedOutObjects.clear();
            }
        } finally {
            Tasklogger.endFunction(method);
        }
    }

    /**
     * Sets dispatcher data for each enabled dispatcher.
     */
    private void processDispatcher() throws PdmException {
        String method = "XtConverter.processDispatcher";
        Tasklogger.startFunction(method);
        try {
            // Missing admin PDM settings or a missing dispatcher list means no dispatcher data is
            // set at all.
            com.caltelix.xci.settings.admin.Pdm.Dispatchers dispatchers = (context.getAdminSettings().getPdm() != null) ? context.getAdminSettings().getPdm().getDispatchers() : null;
            if (dispatchers != null) {
                for (DispatcherInfo dispatcherInfo : dispatchers.getDispatcher()) {
                    if (dispatcherInfo.isEnabled()) {
                        setDispatcherData(dispatcherInfo);
                    }
                }
            }
        } finally {
            Tasklogger.endFunction(method);
        }
    }

    private void removeExistingNotProvided(XtInstanceInfos infos) throws ImportPdmException, PdmException {
        String method = "XtConverter.removeExistingNotProvided";
        Tasklogger.startFunction(method);
        try {
            String type = PdmSystem.getInstance().getStructureElementType(session);
            for (String parentRevisionKey : xpdmTcMopMap.getRevisionKeySet()) {
                XpdmIdObject xpdmObject = sourceXpdmXml.get(parentRevisionKey);
                IPdmModelObject parentMop = xpdmTcMopMap.getRevision(session, parentRevisionKey);
                if (xpdmObject instanceof Product && parentMop != null) {
                    Product parentXpdm = (Product) xpdmObject;
                    // Parents that are xpdm mastered, xpdm originated, already processed, skipped,
                    // owned by another user or flagged to ignore missing children never lose
                    // children here.
                    if (validation.isXpdmMastered(parentXpdm)) {
                        LOG.debug("skipping remove instance on xpdm mastered " + parentXpdm);
                        continue;
                    }
                    if (validation.isXpdmOriginated(parentXpdm)) {
                        LOG.debug("skipping remove instance on xpdm originated " + parentXpdm);
                        continue;
                    }
                    if (processedIds.contains(parentXpdm.getInternalId()) || validation.isSkipped(parentXpdm)) {
                        LOG.debug("skipping remove on processed parent " + parentXpdm);
                        continue;
                    }
                    // Only parents owned by the session user are changed; comparing against the
                    // owning user avoids edits that would fail on write access.
                    if (!session.getUser().equals(PdmSystem.getInstance().getOwningUser(session, parentMop))) {
                        LOG.trace("skipping remove on not writeable parent " + parentMop);
                        continue;
                    }
                    if (parentXpdm.isIgnoreExistingNotProvided()) {
                        LOG.debug("skipping remove on ignore child mode parent " + parentXpdm);
                        continue;
                    }

                    // Document cleanup runs unless the PDM settings turn it off; without PDM
                    // settings it is skipped too.
                    if (context.getGeneralSettings().getPdm() != null &&
                            !context.getGeneralSettings().getPdm().isIgnoreRemoveNonExistingDocuments()) {
                        removeNonExistingDocuments(parentXpdm, parentMop);
                        removeNonExistingAuxDocuments(parentXpdm, parentMop);
                    }

                    String parentPartId = PdmSystem.getInstance().getPartIdValue(session, parentMop);
                    String parentRevisionId = PdmSystem.getInstance().getRevisionIdValue(session, parentMop);
                    ProductInstance.ProductInstanceData[] v6Children = context.getCachedDBAdapter().getProductInstance().getCreatedV6ChildrenByParent(parentPartId, parentRevisionId);
                    XtInstanceInfos.InstanceInfo[] handledInstanceInfoArray = infos.getAllInstanceInfos(parentMop);
                    Map<IPdmModelObject, IPdmModelObject> pdmRelationIds = PdmSystem.getInstance().getChildren(session, parentMop, type);
                    int handledCnt = 0;
                    // Instances not marked handled are left out of the desired count but are still
                    // used below when matching duplicates and relations.
                    for (int j = 0; j < handledInstanceInfoArray.length; j++) {
                        // Only count handled instances
                        if (handledInstanceInfoArray[j].isHandled) {
                            handledCnt++;
                        }
                    }
                    LOG.debug("(" + parentRevisionKey + ") " + parentPartId + "/" + parentRevisionId + " " + parentMop +
                            " children (" + v6Children.length + " DB, " + handledCnt + " desired, " + pdmRelationIds.size() + " actual)");

                    // Nothing to do when the DB, desired and actual child counts agree
                    if (Objects.equals(v6Children.length, handledCnt) && Objects.equals(handledCnt, pdmRelationIds.size())) {
                        continue;
                    }
                    IPdmModelObject[] childrenMops = pdmRelationIds.keySet().toArray(new IPdmModelObject[pdmRelationIds.size()]);

                    // Checking that pdm children are uniquely identified via their id (the relationship name, a.k.a. find num). If
                    // this is not the case, there is a problem!
                    HashMap<String, IPdmModelObject> childrenLookup = new HashMap<>(pdmRelationIds.size());
                    String[] instanceNames = PdmSystem.getInstance().getInstanceNames(session, childrenMops);
                    for (int i = 0; i < childrenMops.length; i++) {
                        // Instance names come back in the same order as childrenMops, so index i
                        // pairs each child with its own name; the map keeps one child per name and
                        // put returns the one it displaced.
                        IPdmModelObject childMop = childrenMops[i];
                        String instName = instanceNames[i];
                        IPdmModelObject existing = childrenLookup.put(instName, childMop);
                        if (existing != null) {
                            // There's a duplicate
                            boolean isExpected = false;
                            // On Teamcenter a duplicate is matched against the handled instances
                            // through its occurrence thread object; on other systems the child
                            // object itself is compared with childOccThreadMop.
                            if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER)) {
                                IPdmModelObject occThreadMop = PdmSystem.getInstance().getOccThreadObject(session,
                                        childMop);
                                for (int k = 0; k < handledInstanceInfoArray.length; k++) {
                                    if (occThreadMop
                                            .equals(handledInstanceInfoArray[k].childOccThreadMop)) {
                                        isExpected = true;
                                        break;
                                    }
                                }
                            } else {
                                for (int k = 0; k < handledInstanceInfoArray.length; k++) {
                                    if (
                                            childMop.equals(handledInstanceInfoArray[k].childOccThreadMop)) {
                                        isExpected = true;
                                        break;
                                    }
                                }
                            }
                            IPdmModelObject toDelete;
                            // When the newer child matches no handled instance it is the one
                            // deleted, and the older entry is put back into the lookup so the map
                            // still points at the survivor.
                            if (!isExpected) {
                                // The new one is the duplicate, we keep the old
                                toDelete = childMop;
                                childrenLookup.put(instName, existing);
                            } else {
                                // The old one is the duplicate, we keep the new
                                toDelete = existing;
                            }
                            LOG.warn("deleting duplicated occurrence " + toDelete + " (identified by name '" + instName + "') on parent " + parentMop + " for " + existing + " and " + childMop);
                            try {
                                // Each duplicate is deleted at once, one object per call, before
                                // the removal pass below; a failure aborts the whole run for this
                                // parent as an ImportPdmException.
                                PdmSystem.getInstance().deleteChildren(session, parentMop, type,
                                        new IPdmModelObject[]{toDelete});
                            } catch (PdmException e) {
                                throw new ImportPdmException("duplicated occurrence " + toDelete + " (identified by name '" + instName + "') on parent " + parentMop, e);
                            }
                        }
                    }

                    ArrayList<IPdmModelObject> exclusiveChildrenMops = new ArrayList<>();
                    ArrayList<String> exclusiveRelationIds = new ArrayList<>();
                    for (Map.Entry<String, IPdmModelObject> pdmRelationId : childrenLookup.entrySet()) {
                        boolean desiredChild = false;
                        for (int i = 0; i < handledInstanceInfoArray.length; i++) {
                            // The new instance id wins over the original one when both are
                            // present, because the relation name compared here is the one the
                            // instance should carry after this import.
                            String instId = (handledInstanceInfoArray[i].newInstId == null ? handledInstanceInfoArray[i].instId : handledInstanceInfoArray[i].newInstId);
                            // For each relation, if this relation has NOT been found in the tree (should have been previously if it was in Xpdm-XML)
                            // we need to remove the relation from PDM
                            if (handledInstanceInfoArray[i].childOccMop == null && Objects.equals(instId, pdmRelationId.getKey())
                                    && Objects.equals(handledInstanceInfoArray[i].childMop, pdmRelationIds.get(pdmRelationId.getValue()))) {
                                // We found the desired child (maybe there remains the impossible case where there are two).
                                handledInstanceInfoArray[i].childOccMop = pdmRelationId.getValue();
                                desiredChild = true;
                                break;
                            }
                        }
                        if (!desiredChild) {
                            // This relation was not found (matching by the relation name)
                            boolean contains = false;
                            for (ProductInstance.ProductInstanceData pid : v6Children) {
                                if (Objects.equals(pid.pdmRelationID, pdmRelationId.getKey())) {
                                    contains = true;
                                    break;
                                }
                            }
                            Pdm.ReallyRemoveExistingNotProvided reallyRemoveExistingNotProvided =
                                    context.getGeneralSettings().getPdm() != null
                                    ? context.getGeneralSettings().getPdm().getReallyRemoveExistingNotProvided()
                                    : null;
                            boolean reallyRemoveConfiguration = (reallyRemoveExistingNotProvided != null && reallyRemoveExistingNotProvided.isEnabled());

                            // A relation not desired by the import is removed only if the DB
                            // records it as created by this tool, or if really-remove is enabled;
                            // otherwise foreign children are left alone.
                            if (contains || reallyRemoveConfiguration) {
                                exclusiveChildrenMops.add(pdmRelationId.getValue());
                                exclusiveRelationIds.add(pdmRelationId.getKey());
                            }
                        }
                    }
                    if (!exclusiveChildrenMops.isEmpty()) {
                        try {
                            // remove instances
                            boolean tempCheckOutExisting = false;
                            // On Aras the parent must be checked out to delete children; if it was
                            // not already, it is checked out just for this delete and checked back
                            // in right after.
                            if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS &&
                                    !PdmSystem.getInstance().isCheckedOut(session, parentMop)) {
                                tempCheckOutExisting = true;
                                PdmSystem.getInstance().checkout(session, "", "XCI checkout for deleteChildren", new IPdmModelObject[]{parentMop});
                            }
                            PdmSystem.getInstance().deleteChildren(session, parentMop, type, exclusiveChildrenMops.toArray(new IPdmModelObject[0]));
                            if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS && tempCheckOutExisting) {
                                PdmSystem.getInstance().checkin(session, new IPdmModelObject[]{parentMop});
                            }
                            // DB rows and report entries are removed only after deleteChildren
                            // succeeds, so a failed delete leaves the DB bookkeeping unchanged.
                            for (String relationId : exclusiveRelationIds) {
                                context.getCachedDBAdapter().getProductInstance().removeInstance(parentPartId, parentRevisionId, relationId);
                                report.importRemoveRelation(session, parentMop, relationId);
                            }
                        } catch (PdmException e) {
                            throw new ImportPdmException("removing child instance " + exclusiveRelationIds.toString() + " on " + parentMop + " failed", e);
                        }
                    }
                } else {
                    LOG.trace("nothing to remove for parent " + xpdmObject);
                }
            }
        } finally {
            Tasklogger.endFunction(method);
        }
    }

}
