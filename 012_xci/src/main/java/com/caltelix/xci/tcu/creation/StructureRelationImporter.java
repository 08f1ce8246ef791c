/*
 * Creates or updates the occurrences that place child item revisions under a parent in a
 * Teamcenter BOM view revision, through the StructureManagement createOrUpdateRelativeStructure
 * service. The public method splits the children into two groups: those keyed by an occurrence
 * name and those keyed by an occurrence thread uid. Each group is handled on its own. Handling a
 * group means finding matching existing occurrences under the parent's BOM view revisions, then
 * building one child info per child with its transform, attributes and notes. The service is
 * called with the parent's first BOM view revision checked out for the call, and the response
 * entries are mapped back by client id. Results are merged back into the caller's order, and any
 * child missing from a response fails its group with a TcException.
 */
package com.caltelix.xci.tcu.creation;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.cad.StructureManagementService;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement;
import com.teamcenter.services.loose.cad._2007_12.StructureManagement.CreateOrUpdateRelativeStructureInfo2;
import com.teamcenter.services.loose.cad._2007_12.StructureManagement.CreateOrUpdateRelativeStructurePref2;
import com.teamcenter.soa.client.model.ModelObject;
import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.configuration.TcICCompatibilityInfo;
import com.caltelix.xci.pdm.model.PdmCustomInstanceAttribute;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceInput;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceOutput;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.TcException;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.commons.util.TcUTypeUtil;
import com.caltelix.xci.tcu.util.TcUReservationUtil;
import com.caltelix.xci.tcu.util.TcUStructureUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds no state besides the session, so one instance can serve repeated calls on that session.
 */
public class StructureRelationImporter {
    private static final Logger LOG = LogManager.getLogger(StructureRelationImporter.class);

    /**
     * Used for every property load, cache lookup, reservation and service call in this class.
     */
    private final Session session;

    public StructureRelationImporter(Session session) {
        this.session = session;
    }

    /**
     * Splits by isInstanceIdFromStableId and records, for each original index, its position in its
     * group list. For example, flags [false, true, false] give instIdIndexMap {0:0, 2:1} and
     * stableIdIndexMap {1:0}. After both groups return, each original index is filled from the
     * group that holds it, so the output matches the order of children.
     */
    public List<PdmCreateInstanceOutput> createOrUpdateRelations(ModelObjectProxy parent, List<PdmCreateInstanceInput> children, String revisionRule) throws TcException {
        List<PdmCreateInstanceInput> instIdInputs = new ArrayList<>();
        Map<Integer, Integer> instIdIndexMap = new HashMap<>();
        List<PdmCreateInstanceInput> stableIdInputs = new ArrayList<>();
        Map<Integer, Integer> stableIdIndexMap = new HashMap<>();

        int i_instId = 0;
        int i_stable = 0;
        for (int i = 0; i < children.size(); i++) {
            PdmCreateInstanceInput child = children.get(i);
            if (child.isInstanceIdFromStableId) {
                stableIdInputs.add(child);
                stableIdIndexMap.put(i, i_stable);
                i_stable++;
            }
            else {
                instIdInputs.add(child);
                instIdIndexMap.put(i, i_instId);
                i_instId++;
            }
        }

        List<PdmCreateInstanceOutput> instIdOutputs = new ArrayList<>();
        // The instance-id group runs first; if it throws, the stable-id group is never sent. An
        // empty group makes no service call.
        if (!instIdInputs.isEmpty())
            instIdOutputs = createOrUpdateRelations(parent, instIdInputs, revisionRule, false);

        List<PdmCreateInstanceOutput> stableIdOutputs = new ArrayList<>();
        if (!stableIdInputs.isEmpty())
            stableIdOutputs = createOrUpdateRelations(parent, stableIdInputs, revisionRule, true);

        // Every index sits in exactly one of the two maps, so only one of the checks below applies
        // per slot. A slot stays null where the group left its entry null.
        PdmCreateInstanceOutput[] results = new PdmCreateInstanceOutput[children.size()];
        for (int i = 0;  i < results.length; i++) {
            if (instIdIndexMap.containsKey(i)) {
                PdmCreateInstanceOutput instIdOutput = instIdOutputs.get(instIdIndexMap.get(i));
                results[i] = instIdOutput;
            }
            if (stableIdIndexMap.containsKey(i)) {
                PdmCreateInstanceOutput stableIdOutput = stableIdOutputs.get(stableIdIndexMap.get(i));
                results[i] = stableIdOutput;
            }
        }

        // Arrays.asList gives a fixed-size list backed by the array, so callers cannot add or
        // remove entries.
        return Arrays.asList(results);
    }

    /**
     * Handles one group where every child uses the same id kind. It returns outputs index-aligned
     * with children, or throws TcException if any child has no entry in the service response.
     */
    private List<PdmCreateInstanceOutput> createOrUpdateRelations(ModelObjectProxy parent, List<PdmCreateInstanceInput> children, String revisionRule, boolean isStableId) throws TcException {
        String JOBNAME = "StructureRelationImporter.createOrUpdateRelations";
        Tasklogger.startFunction(JOBNAME);
        // Pre-filled with nulls so results.set(i, ...) works by index. An entry stays null when
        // the response object is not a PSOccurrenceThread.
        List<PdmCreateInstanceOutput> results = new ArrayList<>(Collections.nCopies(children.size(), null));

        try {
            String[] instanceIds = new String[children.size()];
            for (int i = 0; i < children.size(); i++) {
                PdmCreateInstanceInput child = children.get(i);
                // A non-null renameInstIds wins over instId. The chosen id is used three ways: as
                // the lookup key for an existing occurrence, as the occurrence name to write, and
                // as the client id that keys the response.
                instanceIds[i] = child.renameInstIds == null ? child.instId : child.renameInstIds;
            }

            // Each childObject must be a ModelObjectProxy, or the cast fails.
            ModelObjectProxy[] children1_obj = children.stream().map(c -> (ModelObjectProxy) c.childObject).toArray(ModelObjectProxy[]::new);
            // children2_obj[i] is the child item currently placed at the occurrence matching
            // instanceIds[i], or null when no occurrence matches.
            ModelObjectProxy[] children2_obj = getChildrenForOccIds(parent, revisionRule, instanceIds, isStableId);

            // Loads item_id for requested and existing children in one call, so the comparison
            // below reads loaded values.
            TcUPropertyUtil.loadProperties(session, ArrayUtil.concat(children1_obj, children2_obj), new String[]{"item_id"});

            // Only decides the reported ModifyAction and log text; the data sent to the service
            // does not depend on it.
            boolean[] isCreate = new boolean[children.size()];

            StructureManagement.RelativeStructureChildInfo[] childInfos = new StructureManagement.RelativeStructureChildInfo[children.size()];
            for (int i = 0; i < children.size(); i++) {
                childInfos[i] = createRelativeStructureChildInfo(instanceIds[i], children.get(i).trafo, children1_obj[i], isStableId, children.get(i).customAttributes);
                // In stable-id mode the id itself, an occurrence thread uid, is the cadOccId, or
                // empty when it is null.
                if(isStableId)
                    childInfos[i].cadOccId = instanceIds[i] != null ? instanceIds[i] : "";
                else
                    // cadOccId must not be null; use an empty one when no existing child was found
                    childInfos[i].cadOccId = children2_obj[i] != null ? instanceIds[i] : "";
                // The response output map is keyed by this client id, so two children with the
                // same id in one group would share one response entry.
                childInfos[i].clientId = instanceIds[i];

                // An existing occurrence whose child has a different item_id counts as a create.
                // If either item_id is null, it counts as an update.
                if (children2_obj[i] == null) {
                    isCreate[i] = true;
                }
                else {
                    String child2_itemid = TcUPropertyUtil.getPropertyDisplayableValue(session, children2_obj[i], "item_id");
                    String child1_itemid = TcUPropertyUtil.getPropertyDisplayableValue(session, children1_obj[i], "item_id");

                    isCreate[i] = child2_itemid != null && child1_itemid != null && !child2_itemid.equals(child1_itemid);

                }
            }

            CreateOrUpdateRelativeStructureInfo2 structureInfo = new CreateOrUpdateRelativeStructureInfo2();
            // lastModifiedOfBVR is only a default here; createOrUpdateBVR replaces it with the
            // BVR's last_mod_date when a BVR is found.
            structureInfo.parent = session.getCache().getModelObject(parent);
            structureInfo.precise = true;
            structureInfo.lastModifiedOfBVR = new GregorianCalendar();
            structureInfo.childInfo = childInfos;

            StructureManagement.CreateOrUpdateRelativeStructureResponse response = createOrUpdateBVR(new CreateOrUpdateRelativeStructureInfo2[]{structureInfo}, revisionRule, isStableId);
            // The formatted service errors are appended to the exception message if the group
            // fails.
            String errors = ServiceDataHelper.outputErrors(LOG, response != null ? response.serviceData : null);


            StringBuilder missingRelations = new StringBuilder();
            boolean allCreated = true;
            if (response != null && response.output != null) {
                for (int i = 0; i < children.size(); i++) {

                    // Looked up by the clientId set on the child info.
                    Object result = response.output.get(instanceIds[i]);
                    if (result != null) {
                        if (result instanceof ModelObject) {
                            ModelObject mo = (ModelObject) result;
                            // A ModelObject of another type is still counted as present, so it
                            // does not fail the group, but its result slot stays null.
                            if (TcUTypeUtil.isTypeOf(session,mo, "PSOccurrenceThread")) {
                                PdmCreateInstanceOutput.ModifyAction modifyAction = isCreate[i] ? PdmCreateInstanceOutput.ModifyAction.CREATE : PdmCreateInstanceOutput.ModifyAction.UPDATE;
                                PdmCreateInstanceOutput input = new PdmCreateInstanceOutput(modifyAction, new ModelObjectProxy(session,mo));
                                results.set(i, input);
                            }

                            LOG.debug("Instance {} -[{}]-> {} {}", parent, instanceIds[i], children1_obj[i], isCreate[i] ? "created." : "updated.");

                        }
                    } else {
                        // The loop keeps going after a miss, so the exception lists every missing
                        // relation, not just the first.
                        allCreated = false;
                        String missingRelationName = "Instance " + parent + " -[" + instanceIds[i] + "]-> " + children1_obj[i] + " not " + (isCreate[i] ? "created." : "updated.");
                        LOG.debug(missingRelationName);
                        missingRelations.append(' ').append(missingRelationName);
                    }
                }
            } else {
                // A null response, which is how a ServiceException surfaces, or a response with
                // null output, fails the group with only the error text.
                allCreated = false;
            }

            if (!allCreated) {
                throw new TcException(missingRelations + " " + errors);
            }

        } finally {
            // Runs even on exceptions, keeping each Tasklogger start paired with an end.
            Tasklogger.endFunction(JOBNAME);
        }

        return results;
    }

    /**
     * Scans every occurrence of each BOM view revision found under the revision rule. For each
     * instance id it records the child_item of the first matching occurrence; later matches never
     * overwrite a filled slot. Stable-id mode matches the occ_thread uid, otherwise the occurrence
     * name property or note.
     */
    private ModelObjectProxy[] getChildrenForOccIds( ModelObjectProxy parent, String revisionRule, String[] instanceIds, boolean isStableId){
        String JOBNAME = "StructureRelationImporter.getChildrenForOccIds";
        Tasklogger.startFunction(JOBNAME);

        ModelObjectProxy[] children2_obj = new ModelObjectProxy[instanceIds.length];
        try {
            // The default key is the occurrence_name property. With TcIC compatibility enabled,
            // the configured property is used instead. If that property is empty, occProperty
            // becomes null and names are read from the configured note type, defaulting to
            // catiaOccurrenceName.
            String occProperty = "occurrence_name";
            String occNote = null;

            TcICCompatibilityInfo tcIcCompatibility = Settings.get().getTeamcenter().getTcICCompatibility();
            if (tcIcCompatibility != null && tcIcCompatibility.isEnabled()) {
                LOG.trace("using TcIC compatibility");
                occProperty = tcIcCompatibility.getOccurrenceProperty();
                if (StringUtil.isNullOrEmpty(occProperty)) {
                    occProperty = null;
                    occNote = tcIcCompatibility.getOccurrenceNote();
                    if(StringUtil.isNullOrEmpty(occNote))
                        occNote = "catiaOccurrenceName";
                }
            }

            ModelObjectProxy[] bvrs = TcUStructureUtil.getBomViewRevisions(session, parent, revisionRule);
            TcUPropertyUtil.loadProperties(session, bvrs, new String[]{"bvr_occurrences"});
            for (ModelObjectProxy bvr : bvrs) {
                ModelObject[] occObj = TcUStructureUtil.getOccurrenceObjects(session, parent, bvr);

                // Loads the name property, child_item and notes_ref together for this BVR's
                // occurrences. Note maps are built only in note mode, where noteOccObjectsMap[i]
                // belongs to csNames2_obj[i].
                ModelObjectProxy[] csNames2_obj = TcUPropertyUtil.loadProperties(session, occObj, new String[]{occProperty, "child_item", "notes_ref"});
                Map<String, String>[] noteOccObjectsMap = null;
                if(occProperty == null)
                    noteOccObjectsMap = TcUStructureUtil.getNoteOccObjects(session, csNames2_obj);

                for (int i = 0; i < csNames2_obj.length; i++) {
                    String csName2 = null;
                    if(occProperty != null)
                        csName2 = TcUPropertyUtil.getPropertyDisplayableValue(session, csNames2_obj[i], occProperty);
                    else
                        csName2 = noteOccObjectsMap[i] == null ? null : noteOccObjectsMap[i].get(occNote);
                    // Compares every occurrence against every still-unmatched id, so the cost
                    // grows with occurrences times ids.
                    for (int ii = 0; ii < instanceIds.length; ii++) {
                        if (children2_obj[ii] == null) {
                            if (isStableId) {
                                // In stable-id mode the occurrence name is ignored and only the
                                // thread uid is compared with the id.
                                String uid = TcUPropertyUtil.getPropertyModelObjectValue(session, csNames2_obj[i], "occ_thread").getUid();
                                if (uid.equals(instanceIds[ii])) {
                                    ModelObjectProxy child2 = TcUPropertyUtil.getPropertyModelObjectValue(session, csNames2_obj[i], "child_item");
                                    // An occurrence without a child_item leaves the slot open for
                                    // a later occurrence with the same id.
                                    if (child2 != null) {
                                        children2_obj[ii] = child2;
                                    }
                                }
                            }
                            else {
                                // Objects.equals lets a null id match an occurrence whose name is
                                // null.
                                if (Objects.equals(instanceIds[ii], csName2)) {
                                    ModelObjectProxy child2 = TcUPropertyUtil.getPropertyModelObjectValue(session, csNames2_obj[i], "child_item");
                                    if (child2 != null) {
                                        children2_obj[ii] = child2;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } finally {
            Tasklogger.endFunction(JOBNAME);
        }
        return children2_obj;
    }

    /**
     * Builds one child info: the referenced item revision, a copy of the transform, attributes to
     * set, and occurrence notes. The instance name is written only when not in stable-id mode;
     * custom attributes are added in both modes.
     */
    private StructureManagement.RelativeStructureChildInfo createRelativeStructureChildInfo(String instanceid, double[] trafo, ModelObjectProxy itemrev, boolean isStableId, List<PdmCustomInstanceAttribute> customAttributes) {
        String JOBNAME = "StructureRelationImporter.createRelativeStructureChildInfo";
        Tasklogger.startFunction(JOBNAME);
        try {
            List<StructureManagement.AttributesInfo> attrsToSet = new ArrayList<>(1);
            List<StructureManagement.OccNote> occNotes = new ArrayList<>(2);


            // Non-stable mode always sets bl_occurrence_name. With compatibility enabled it also
            // writes the same name either to the configured property or to a note.
            if (!isStableId) {
                StructureManagement.AttributesInfo attributeInfo = new StructureManagement.AttributesInfo();
                attributeInfo.name = "bl_occurrence_name";
                attributeInfo.value = instanceid;
                attrsToSet.add(attributeInfo);

                TcICCompatibilityInfo tcIcCompatibility = Settings.get().getTeamcenter().getTcICCompatibility();
                if (tcIcCompatibility != null && tcIcCompatibility.isEnabled()) {
                    LOG.trace("using TcIC compatibility");
                    String occurrenceProperty = tcIcCompatibility.getOccurrenceProperty();

                    // A configured property equal to bl_occurrence_name, or an empty one, falls
                    // through to the note branch. For example, property "bl_occurrence_name" with
                    // no note type configured adds a catiaOccurrenceName note.
                    if (!StringUtil.isNullOrEmpty(occurrenceProperty) && !"bl_occurrence_name".equals(occurrenceProperty)) {
                        StructureManagement.AttributesInfo compatibilityAttributeInfo = new StructureManagement.AttributesInfo();
                        compatibilityAttributeInfo.name = occurrenceProperty;
                        compatibilityAttributeInfo.value = instanceid;
                        attrsToSet.add(compatibilityAttributeInfo);
                        LOG.debug("setting instancename {} to property '{}'", instanceid, occurrenceProperty);

                    }
                    else {
                        String occurrenceNote = tcIcCompatibility.getOccurrenceNote();
                        if (StringUtil.isNullOrEmpty(occurrenceNote))
                            occurrenceNote = "catiaOccurrenceName";

                        StructureManagement.OccNote occNote = new StructureManagement.OccNote();
                        occNote.noteType = occurrenceNote;
                        occNote.noteText = instanceid;
                        occNotes.add(occNote);
                        LOG.debug("setting instancename {} to note '{}'", instanceid, occurrenceNote);
                    }
                }
            }

            // customAttributes must not be null. Entries with an empty name or value are skipped;
            // isNote chooses between an occurrence note and an attribute.
            for(PdmCustomInstanceAttribute customAttribute : customAttributes){
                if(!StringUtil.isNullOrEmpty(customAttribute.name) && !StringUtil.isNullOrEmpty(customAttribute.getStringValue())) {
                    if (!customAttribute.isNote) {
                        StructureManagement.AttributesInfo attributeInfo = new StructureManagement.AttributesInfo();
                        attributeInfo.name = customAttribute.name;
                        attributeInfo.value = customAttribute.getStringValue();
                        attrsToSet.add(attributeInfo);
                    } else {
                        StructureManagement.OccNote occNote = new StructureManagement.OccNote();
                        occNote.noteType = customAttribute.name;
                        occNote.noteText = customAttribute.getStringValue();
                        occNotes.add(occNote);
                    }
                }
            }

            StructureManagement.RelOccInfo relOccInfo = new StructureManagement.RelOccInfo();
            // Sends a copy so later changes to the caller's array do not affect the request. A
            // null transform becomes an empty array.
            relOccInfo.occTransform = trafo != null ? Arrays.copyOf(trafo, trafo.length) : new double[0];
            relOccInfo.asRequired = false;
            relOccInfo.attrsToSet = attrsToSet.toArray(new StructureManagement.AttributesInfo[0]);
            relOccInfo.occNotes = occNotes.toArray(new StructureManagement.OccNote[0]);

            StructureManagement.RelativeStructureChildInfo childInfo = new StructureManagement.RelativeStructureChildInfo();
            // The session cache turns the proxy into the ModelObject the service expects.
            childInfo.child = session.getCache().getModelObject(itemrev);
            childInfo.occInfo = relOccInfo;

            return childInfo ;
        }finally {
            Tasklogger.endFunction(JOBNAME);
        }
    }

    /**
     * Prepares each parent's first BOM view revision under the revision rule and then calls the
     * service once for all infos. A BVR is checked out only if it was not already checked out.
     * Only the BVRs checked out here are checked in afterwards, even when the call fails. A
     * ServiceException yields a null response; other exceptions propagate after the check-in.
     */
    private StructureManagement.CreateOrUpdateRelativeStructureResponse createOrUpdateBVR(CreateOrUpdateRelativeStructureInfo2[] structureInfo, String rcs, boolean isStableId) {
        String JOBNAME = "StructureRelationImporter.createOrUpdateBVR";
        Tasklogger.startFunction(JOBNAME);

        StructureManagement.CreateOrUpdateRelativeStructureResponse response;
        Set<ModelObjectProxy> checkedoutBOMViewRevisions = new HashSet<>();
        try {
            for (CreateOrUpdateRelativeStructureInfo2 info : structureInfo) {
                ModelObjectProxy itemRev = new ModelObjectProxy(session, info.parent);
                ModelObjectProxy[] bvrs = TcUStructureUtil.getBomViewRevisions(session, itemRev, rcs);
                ModelObjectProxy bvr = null;
                // Only the first BVR returned is reserved and used for the date; any others are
                // left as they are.
                if (bvrs.length > 0)
                    bvr = bvrs[0];
                if (bvr != null) {
                    LOG.debug("checking out BVR  {}", bvr);
                    if (!TcUReservationUtil.isCheckedOut(session,bvr)) {
                        checkedoutBOMViewRevisions.add(bvr);

                        TcUReservationUtil.checkout(session,"","", bvr);
                    }

                    try {
                        TcUPropertyUtil.loadProperties(session, bvr, new String[]{"last_mod_date"});
                        // The BVR's stored modification date replaces the placeholder. If reading
                        // it fails, the current time is used instead.
                        info.lastModifiedOfBVR = TcUPropertyUtil.getProperty(session,bvr,"last_mod_date" ).getCalendarValue();
                    } catch (Exception e) {
                        LOG.atDebug().withThrowable(e).log("could not get '{}' from {} using current time", "last_mod_date", bvr);
                        info.lastModifiedOfBVR = new GregorianCalendar();
                    }

                    LOG.debug("bvr: {} lastModifiedOfBVR {}", bvr, (new DateUtil().getUTCDateString(info.lastModifiedOfBVR)) );
                }
            }

            CreateOrUpdateRelativeStructurePref2 pref = new CreateOrUpdateRelativeStructurePref2();
            // Only name-keyed mode tells the service which BOM line attribute holds cadOccId.
            // Stable-id mode leaves the preference unset and relies on the occurrence thread uid.
            if (!isStableId)
                pref.cadOccIdAttrName = TcUStructureUtil.getBomLineOccIdAttrName();
            pref.overwriteForLastModDate = true;

            StructureManagementService smService = StructureManagementService.getService(session.getConnection());
            response = smService.createOrUpdateRelativeStructure(structureInfo, rcs, false, pref);
            ServiceDataHelper.outputErrors(LOG, response.serviceData);
        } catch (ServiceException ex) {
            LOG.debug("create or update bom line not successful", ex);
            response = null;
        } finally {
            // Checks in only the BVRs reserved above and still checked out. A check-in that
            // returns no objects is logged as not successful rather than thrown.
            for (ModelObjectProxy bvr : checkedoutBOMViewRevisions.toArray(new ModelObjectProxy[0])) {
                LOG.debug("checking in BVR {}", bvr);
                if (TcUReservationUtil.isCheckedOut(session,bvr)) {
                    ModelObjectProxy[] result = TcUReservationUtil.checkin(session,bvr);
                    LOG.info("BVR checkin {} successful", result.length >= 1 ? "" : "NOT ");
                }
            }

            Tasklogger.endFunction(JOBNAME);
        }
        return response;
    }

}
