/*
 * Converts a PDM product structure, or a list of PDM documents, into a PdmObjectManager model and
 * writes it to a file. buildObjectManager optionally parses an ObjectManager string, then
 * enrichItemRev picks document-list mode or structure mode from the parameter map. In structure
 * mode an expansion, taken from the PDM system or rebuilt from the ObjectManager, is filtered and
 * passed to writeStructure, which writes revisions, occurrences, documents and parent-child links;
 * buildExpandTree then derives a named structure. Revisions reached through document links are
 * queued and expanded afterwards until the queue is empty. The queue, the handled-UID lists and
 * the dummy UID set are instance fields shared by all calls on one converter.
 */
package com.caltelix.xci.xtgw.txconversion;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.ListUtil;
import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.customization.CustomAttributeValue;
import com.caltelix.xci.customization.CustomDocumentFilter;
import com.caltelix.xci.customization.CustomDocumentNaming;
import com.caltelix.xci.customization.CustomPartNumberMapping;
import com.caltelix.xci.customization.CustomRepresentationTypeMapping;
import com.caltelix.xci.customization.CustomTypeMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.enovia.EnoviaFeatureSupportTester;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.ns.NamedStructureProductInstObject;
import com.caltelix.xci.ns.NamedStructureProductObject;
import com.caltelix.xci.objmgr.ObjMgrObject;
import com.caltelix.xci.objmgr.ObjectManager;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.pdmdata.PdmDocument;
import com.caltelix.xci.pdmdata.PdmFile;
import com.caltelix.xci.pdmdata.PdmInstance;
import com.caltelix.xci.pdmdata.PdmObject;
import com.caltelix.xci.pdmdata.PdmObjectManager;
import com.caltelix.xci.pdmdata.PdmPartRevision;
import com.caltelix.xci.service.ExportUtil;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Pdm;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.CustomAttributeDataType;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.ExportWithStateFilterType;
import com.caltelix.xci.settings.general.V6RepresentationType;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.UniqueIDGenerationUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds state for one conversion run. The customization handlers are looked up once when the
 * converter is created. The lists and the set below grow as structures and documents are written,
 * and later steps of the same run read them again.
 */
public class TxConverter {
    private static final Logger LOG = LogManager.getLogger(TxConverter.class);

    /**
     * Supplies the PDM session, the general and admin settings, the warning list and the
     * transaction adapter used for product table lookups and document renaming.
     */
    private final OperationContext context;
    private final IPdmSession session;
    /**
     * When false, writeDatasetInfos returns without attaching any related documents to the written
     * revisions. Documents from DOC_OBID_LIST and drawings attached directly by
     * handleLinkedDrawings are still written, because those paths call writeDocument themselves.
     */
    private final boolean bWriteDatasetInfos;

    /**
     * Used only by setCustomValues, which checks it for null and logs a warning instead of writing
     * attributes when no handler is registered.
     */
    private final CustomAttributeValue attributeHandler = Customization.get().getCustInstance(CustomAttributeValue.class);
    private final CustomTypeMapping typeMappingHandler = Customization.get().getCustInstance(CustomTypeMapping.class);
    /**
     * Filters the related objects of each revision in writeDatasetInfos before any of them is
     * written as a document.
     */
    private final CustomDocumentFilter datsetFilterHandler = Customization.get().getCustInstance(CustomDocumentFilter.class);
    /**
     * Builds exported file names in writeFile and renames documents in updateNameDatasets.
     */
    private final CustomDocumentNaming datasetNamingHandler = Customization.get().getCustInstance(CustomDocumentNaming.class);
    private final CustomPartNumberMapping partNumberMappingHandler = Customization.get().getCustInstance(CustomPartNumberMapping.class);
    /**
     * Decides in enrichItemRev whether a listed document is kept. Decides in
     * postProcessAllDatasets which representation flags, file extension and file format a document
     * gets.
     */
    private final CustomRepresentationTypeMapping representationTypeMappingHandler = Customization.get().getCustInstance(CustomRepresentationTypeMapping.class);

    /**
     * Collects relation expand failures from writeDatasetInfos and occurrence errors from
     * writeInstanceInfos.
     */
    private final Report report;

    /**
     * UIDs of revisions whose linked drawings were already handled. handleLinkedDrawings records a
     * UID before it starts work, which also stops the recursion through writeNodes from handling
     * the same revision twice.
     */
    private final List<String> vHandledItemRevsForDrawing = new ArrayList<>();
    /**
     * UIDs of datasets whose linked revisions were already collected, so each dataset adds its
     * links to vExtraItemRevRoots at most once per converter.
     */
    private final List<String> vHandledDrawingsForItemRev = new ArrayList<>();
    /**
     * Work queue of revision UIDs reached through dataset links. handleLinkedItemRevisions appends
     * to it, and enrichItemRev drains it from the front after the main structure is written.
     */
    private final List<String> vExtraItemRevRoots = new ArrayList<>();

    /**
     * When true, writeInstanceInfos also reads and stores the occurrence configuration of each
     * instance.
     */
    private final boolean isSendConfiguration;
    /**
     * UIDs reported by ExpandExcludedItemRevFilter. Such revisions are still written as nodes, but
     * their linked drawings, related documents and document post-processing are skipped.
     */
    private final Set<String> uidsOfRevisionsToBeReplacedWithDummy;

    /**
     * The session is read from the context once here, so every later PDM call uses the session the
     * context held at construction time.
     */
    public TxConverter(
            OperationContext c,
            boolean bWriteDatasetInfosp,
            Report aReport,
            boolean isSendConfiguration
    ) throws PdmException {
        this.context = c;
        this.session = c.getPdmSession();
        this.bWriteDatasetInfos = bWriteDatasetInfosp;
        this.report = aReport;
        this.isSendConfiguration = isSendConfiguration;
        this.uidsOfRevisionsToBeReplacedWithDummy = new HashSet<>();
    }

    /**
     * Picks the custom type key that writeCustomProperties uses to select a mapping. Documents map
     * by their own type plus the type of the peer object, or an empty relation type when there is
     * no peer. Revisions map by their type plus their part id value. Any other object yields an
     * empty string, so no mapping entry matches it.
     */
    private String getCustType(IPdmModelObject obj, IPdmModelObject peer) throws PdmException {
        Tasklogger.startFunction("TxConverter.getCustType");
        String ret;
        if (PdmSystem.getInstance().isDocumentType(session, obj)) {
            String relationType = "";

            if (peer != null) {
                relationType = peer.getType();
            }
            ret = typeMappingHandler.getPdmDocumentMappingType(obj.getType(), relationType);
        } else if (PdmSystem.getInstance().isRevisionType(session, obj)) {
            String partType = PdmSystem.getInstance().getPartIdValue(session, obj);
            ret = typeMappingHandler.getPdmRevisionMappingType(obj.getType(), partType);
        } else {
            ret = "";
            LOG.warn("no custom typeMapping for " + obj + " " + peer);
        }

        Tasklogger.endFunction("TxConverter.getCustType");
        return ret;
    }

    /**
     * Entry point that builds the model and returns the file it was written to. With null or empty
     * objectManagerData nothing is parsed and null is passed on; the ObjectManager is only read
     * when MUST_EXPAND_FLAG is not "true". An XciException is rethrown wrapped in an unchecked
     * RuntimeException.
     */
    public File buildObjectManager(File targetLocation, String objectManagerData, Map<String, String> params)
            throws IOException, PdmException
    {
        Tasklogger.startFunction("TxConverter.buildObjectManager");
        try {
            ObjectManager om = null;
            if (!StringUtil.isNullOrEmpty(objectManagerData)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("read ObjectManager from string: " + objectManagerData);
                }
                om = new ObjectManager();
                om.readFromString(objectManagerData);
            }
            return buildObjectManagerInternal(targetLocation, om, params);
        } catch (XciException e) {
            throw new RuntimeException(e);
        } finally {
            Tasklogger.endFunction("TxConverter.buildObjectManager");
        }
    }

    /**
     * Reads the expansion parameters, fills a fresh model through enrichItemRev and writes the
     * model out.
     */
    private File buildObjectManagerInternal(File target, ObjectManager om, Map<String, String> params)
            throws IOException, XciException
    {
        Tasklogger.startFunction("TxConverter.buildObjectManager2");

        // Stays 0 unless EXPAND_LEVEL parses. "3" gives 3. A missing key passes null to
        // Integer.parseInt, which throws NumberFormatException just as "abc" does, so both fall
        // back to 0.
        int iExpandLevel = 0;
        boolean bExpandFlag;
        String sRevisionRuleUid;
        String sStoredOptionUid;
        String sVariantRuleUid;

        try {
            try {
                String tmp = params.get("EXPAND_LEVEL");
                iExpandLevel = Integer.parseInt(tmp);
            } catch (NumberFormatException e) {
                LOG.trace("parse int warning - using expand level 0", e);
            }
            // Boolean.valueOf returns true only for "true" in any letter case. A missing key or
            // any other text gives false, which selects the ObjectManager as the expansion source.
            bExpandFlag = Boolean.valueOf(params.get("MUST_EXPAND_FLAG"));
            sRevisionRuleUid = params.get("REVISION_RULE_UID");
            sStoredOptionUid = params.get("STORED_OPTION_SET_UID");
            sVariantRuleUid = params.get("VARIANT_RULE_UID");

            // Starts empty; enrichItemRev fills it before it is written below.
            PdmObjectManager pdmObjectManager = new PdmObjectManager();

            enrichItemRev(om, pdmObjectManager, bExpandFlag, iExpandLevel, sRevisionRuleUid, sStoredOptionUid, sVariantRuleUid, params);

            File file;

            // A directory target gets a new, uniquely named "struct_" temp file with the ".xci"
            // suffix inside it; any other target is used as the output path as given. The temp
            // file is created only after filling succeeds, so a failure while filling leaves no
            // new file behind.
            if (target.isDirectory()) {
                file = File.createTempFile("struct_", ".xci", target);
            } else {
                file = target;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("writing expanded structure to '" + file.getAbsolutePath() + "'");
            }
            pdmObjectManager.write(file.getAbsolutePath());

            return file;
        } finally {
            Tasklogger.endFunction("TxConverter.buildObjectManager2");
        }
    }

    /**
     * Fills the target in one of two modes, and DOC_OBID_LIST takes priority. In that mode each
     * listed document is written on its own, without a revision. Otherwise UID names the root of a
     * structure that is expanded, filtered and written, followed by the queued revisions found
     * through document links. With neither key only a warning is logged and the target stays
     * empty.
     */
    private void enrichItemRev(
            ObjectManager om,
            PdmObjectManager target,
            boolean bExpandFlag,
            int iExpandLevel,
            String sRevisionRuleUid,
            String sStoredOptionUid,
            String sVariantRuleUid,
            Map<String, String> params
    )
            throws XciException
    {
        Tasklogger.startFunction("TxConverter.enrichItemRev");
        if (params.containsKey("DOC_OBID_LIST")) {
            String docObids = params.get("DOC_OBID_LIST");
            if (docObids == null || docObids.trim().isEmpty()) {
                LOG.warn("Parameter DOC_OBID_LIST is empty" );
            } else {
                // Tokens are split on spaces only, so "d1 d2" yields two documents, while tabs or
                // commas stay part of a token.
                StringTokenizer sT = new StringTokenizer(docObids, " ");
                while (sT.hasMoreTokens()) {
                    String docObid = sT.nextToken();
                    IPdmModelObject doc = session.getModelObjectProxy(docObid);
                    PdmDocument pdmDocument = target.getDocument(doc.getUid());
                    // Written with no owning revision and with linked-revision handling off. Part
                    // number, revision and document item obid therefore stay unset, and nothing is
                    // added to vExtraItemRevRoots.
                    writeDocument(target, doc, pdmDocument, null, false);

                    CustomRepresentationTypeMapping.V6RepresentationInfo v6RepInfo = representationTypeMappingHandler.getV6RepresentationTypeForPdmDocument(session, null, pdmDocument);
                    // A mapped document is marked as a document and takes the mapped extension and
                    // format. Without a mapping it is removed again from the target, so only
                    // documents with a representation reach the output.
                    if (v6RepInfo != null) {
                        pdmDocument.setDocument(true);
                        pdmDocument.setFileExtension(v6RepInfo.fileExtension());
                        pdmDocument.setFileFormat(v6RepInfo.fileFormat());
                    } else {
                        target.removeDocument(docObid);
                    }
                }
            }
        } else if (params.containsKey("UID")){
            String sInput = params.get("UID");
            IPdmModelObject rootUid = session.getModelObjectProxy(sInput);

            // An unknown root UID only logs a message; the target then stays empty and receives no
            // copied parameters.
            if(rootUid == null){
                LOG.info("no object with obid '" + sInput + "'");
            } else {
                if (LOG.isTraceEnabled()) {
                    LOG.trace("start writing structure nodes");
                }
                ExpandOutput[] pseExpand = null;
                // The initial 1 is always replaced: by the admin Pdm expand chunk size when that
                // section exists, otherwise by the default constant.
                int nChunkSize = 1;
                if (Settings.admin().getPdm() != null){
                    nChunkSize = Settings.admin().getPdm().getExpandChunkSize();
                } else {
                    nChunkSize = Pdm.DEFAULT_EXPANDCHUNKSIZE;
                }

                // With the flag set, the PDM system expands from the root using the rule UIDs and
                // the level from the parameters. Without it, the expansion is rebuilt from the
                // ObjectManager passed in.
                if(bExpandFlag){
                    // use the PDM-System
                    pseExpand =  PdmSystem.getInstance().expandLevel(session, rootUid, sRevisionRuleUid, sStoredOptionUid, sVariantRuleUid, iExpandLevel, nChunkSize);
                }else{
                    pseExpand = getPseExpandFromObjectManger(om);
                }

                // The expand flag is forced to "0" after the copy, because
                // copyParameterToPdmObjectManager sets it from MUST_EXPAND_FLAG. Swapping these
                // two calls would keep the parameter value instead.
                copyParameterToPdmObjectManager(params, target);
                target.setExpandFlag("0");

                // filter unconfigured item revisions (Teamcenter only)
                if (PdmSystem.getInstance().getType().equals(ISystemImplementation.SystemType.TEAMCENTER)) {
                    ExpandUnconfiguredItemRevFilter ef = new ExpandUnconfiguredItemRevFilter();
                    pseExpand = ef.filter(pseExpand);
                }
                // exclude specific item revision types
                ExpandExcludedItemRevFilter filter = new ExpandExcludedItemRevFilter(this.session, this.report, rootUid);
                ExpandExcludedItemRevFilter.ExpandExcludedPartRevFilterResponse filterResponse = filter.filter(pseExpand);
                pseExpand = filterResponse.expandOutputs;
                this.uidsOfRevisionsToBeReplacedWithDummy.addAll(filterResponse.uidsOfRevisionsToBeReplacedWithDummy);
                this.context.getWarningList().addAll(filterResponse.warningMessages);

                // handle expand
                writeStructure(target, pseExpand);
                buildExpandTree(target, pseExpand);

                // process vExtraItemRevRoots (items from document links)
                while (!vExtraItemRevRoots.isEmpty()) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("handling vExtraItemRevRoots. [" + vExtraItemRevRoots.size() + "] Item Revisions remaining." );
                    }
                    String sItemRev = vExtraItemRevRoots.get(0);
                    IPdmModelObject mpartRev = session.getModelObjectProxy(sItemRev);
                    if (mpartRev != null)  {
                        writeStructure(target, PdmSystem.getInstance().expandLevel(session, mpartRev, sRevisionRuleUid, null, null, -1, nChunkSize));
                    }
                    // Removed by value only after its structure is written, so if the same UID
                    // turns up again during that write, the contains check keeps it from being
                    // queued a second time.
                    vExtraItemRevRoots.remove(sItemRev);
                }
            }
        } else {
            LOG.warn("No UID or DOC_OBID_LIST input found");
        }
        Tasklogger.endFunction("TxConverter.enrichItemRev");
    }

    /**
     * Linear search for the first entry whose parentInstanceId equals id. Returns null when either
     * argument is null or nothing matches. Each lookup scans the whole array, so building a tree
     * of n entries takes on the order of n squared comparisons.
     */
    private ExpandOutput getObjectForId(String id, ExpandOutput[] pseExpand)
    {
        if(id != null && pseExpand != null){
            for (ExpandOutput expandOutput : pseExpand) {
                if (expandOutput.parentInstanceId.equals(id)) {
                    return expandOutput;
                }
            }
        }
        return null;
    }

    /**
     * Walks depth-first. For each non-null child occurrence id it finds that entry and wraps the
     * already written part revision in a named-structure node. It attaches that node to nso under
     * the name of the already written instance, then recurses into the child's own ids. Errors
     * propagate to buildExpandTree, which catches them.
     */
    private void handleChildForBuildExpandTree(
            NamedStructureProductObject nso,
            String[] sChildIds,
            ExpandOutput[] pseExpand,
            PdmObjectManager target)
    {
        Tasklogger.startFunction("TxConverter.handleChildForBuildExpandTree");
        try {
            if (sChildIds == null) {
                return;
            }
            for (String sChildOccObid : sChildIds) {
                if (sChildOccObid != null) {
                    ExpandOutput seChild = getObjectForId(sChildOccObid, pseExpand);
                    PdmPartRevision prChild = target.getPart( seChild.parentRevision.getUid());
                    NamedStructureProductObject nChild = new NamedStructureProductObject(prChild);
                    nso.addChild(new NamedStructureProductInstObject(target.getInstance(seChild.parentInstance.getUid()).getInstanceName(), nChild));
                    handleChildForBuildExpandTree(nChild, seChild.childInstanceIds, pseExpand, target);
                }
            }
        } finally {
            Tasklogger.endFunction("TxConverter.handleChildForBuildExpandTree");
        }
    }

    /**
     * Builds the named structure only when a structure name was set, which happens when
     * STRUCTURE_FILTER was among the parameters. Any exception is logged at debug level, and the
     * named structure is then simply not set.
     */
    private void buildExpandTree(PdmObjectManager target, ExpandOutput[] pseExpand) {
        Tasklogger.startFunction("TxConverter.buildExpandTree");
        try {
            if (!StringUtil.isNullOrEmpty(target.getStructureName())) {
                // only when a structure filter name is set
                if (pseExpand != null) {
                    ExpandOutput seRoot = null;
                    // The root is an entry without a parent instance. The loop does not stop at
                    // the first match, so with several such entries the last one in the array is
                    // used.
                    for (ExpandOutput pseExpandObject : pseExpand) {
                        if (pseExpandObject.parentInstance == null) {
                            seRoot = pseExpandObject;
                        }
                    }
                    if (seRoot != null) {
                        PdmPartRevision prRoot = target.getPart(seRoot.parentRevision.getUid());
                        NamedStructureProductObject nso = new NamedStructureProductObject(prRoot);
                        handleChildForBuildExpandTree(nso, seRoot.childInstanceIds, pseExpand, target);
                        target.setNamedStructureString(nso);
                    }
                }
            }
        } catch (Exception e) {
            LOG.debug("TxConverter.buildExpandTree failed: " + e.getMessage());
        } finally {
            Tasklogger.endFunction("TxConverter.buildExpandTree");
        }
    }

    /**
     * Copies request parameters into the model. The first five setters receive the raw value even
     * when the key is missing, in which case they get null. The remaining setters run only for
     * keys that are present, so otherwise the target keeps whatever value it already had.
     */
    private void copyParameterToPdmObjectManager(Map<String, String> params, PdmObjectManager target) {
        Tasklogger.startFunction("TxConverter.copyParameterToPdmObjectManager");
        target.setExpandLevel(params.get("EXPAND_LEVEL"));
        target.setTransferLocFlag(params.get("TRANSFER_LOC"));
        target.setOnlyStructureFilterFlag(params.get("TRANSFER_STRUCTURE_FILTER_ONLY"));
        target.setRemoveExistingFlag(params.get("REMOVE_EXISTING_NOT_PROVIDED"));
        target.setExpandFlag(params.get("MUST_EXPAND_FLAG"));

        String stmp = params.get("STRUCTURE_FILTER");
        if (stmp != null) {
            target.setStructureName(stmp);
        }
        stmp = params.get("REVISION_RULE");
        if (stmp != null) {
            target.setRevisionRule(stmp);
        }
        stmp = params.get("REVISION_RULE_UID");
        if (stmp != null) {
            target.setRevisionRuleUid(stmp);
        }
        stmp = params.get("STORED_OPTION_SET");
        if (stmp != null) {
            target.setStoredOptionSet(stmp);
        }
        stmp = params.get("STORED_OPTION_SET_UID");
        if (stmp != null) {
            target.setStoredOptionSetUid(stmp);
        }
        stmp = params.get("VARIANT_RULE");
        if (stmp != null) {
            target.setVariantRule(stmp);
        }
        stmp = params.get("VARIANT_RULE_UID");
        if (stmp != null) {
            target.setVariantRuleUid(stmp);
        }

        Tasklogger.endFunction("TxConverter.copyParameterToPdmObjectManager");
    }


    /**
     * Rebuilds an expansion result from the ObjectManager, starting at the object named "ROOT" and
     * flattening the tree below it into one array.
     */
    private ExpandOutput[] getPseExpandFromObjectManger(ObjectManager om) throws PdmException {
        Tasklogger.startFunction("TxConverter.getPseExpandFromObjectManger");

        ObjMgrObject root = om.getObject("ROOT");


        List<ExpandOutput> omExpandOuput = new ArrayList<>();

        getPseExpand(om,root,omExpandOuput);

        Tasklogger.endFunction("TxConverter.getPseExpandFromObjectManger");
        return omExpandOuput.toArray(new ExpandOutput[0]);
    }

    /**
     * Turns one ObjectManager node into an ExpandOutput. OBID becomes the revision, BOMLINE_ID the
     * instance id, and REL_OBID the occurrence together with its thread. A node without REL_OBID
     * keeps a null parent instance, which writeNodes and buildExpandTree treat as a root. Children
     * are converted before the node itself is appended, so a root with one child A yields [A,
     * ROOT].
     */
    private void getPseExpand(ObjectManager om, ObjMgrObject node, List<ExpandOutput> omExpandOuput) throws PdmException {
        Tasklogger.startFunction("TxConverter.getPseExpand");

        ExpandOutput eo = new ExpandOutput();

        String sObid = node.getSlotValue("OBID");
        if (!StringUtil.isNullOrEmpty(sObid)) {
            eo.parentRevision = session.getModelObjectProxy(sObid);
        }
        eo.parentInstanceId = node.getSlotValue("BOMLINE_ID");
        String sRelObid = node.getSlotValue("REL_OBID");
        if (!StringUtil.isNullOrEmpty(sRelObid)) {
            eo.parentInstance = session.getModelObjectProxy(sRelObid);
            // load the instance thread of the occurrence from the PDM system
            try {
                eo.parentInstanceThread = PdmSystem.getInstance().getOccThreadObject(session, eo.parentInstance);
            }catch(PdmException e) {
                String message = "failed to retrieve instance thread for occurrence " + eo.parentInstance + ": " + e.getMessage();
                LOG.error(message);
                throw new PdmException(message, e);
            }
        }
        String[] sChildObids = node.getSlotListValues("SUBASSEMBLIES");
        if (sChildObids != null) {
            // recursion for all child nodes
            List<String> childInstanceIds = new ArrayList<>();
            for (String childId : sChildObids) {
                ObjMgrObject oChild = om.getObject(childId);
                // Child ids that do not resolve to an object are skipped, so they neither appear
                // in childInstanceIds nor get expanded.
                if (oChild != null) {
                    childInstanceIds.add(oChild.getSlotValue("BOMLINE_ID"));
                    getPseExpand(om, oChild, omExpandOuput);
                }
            }
            eo.childInstanceIds = childInstanceIds.toArray(new String[childInstanceIds.size()]);
        } else {
            // Leaf nodes get an empty array rather than null, so later loops over child ids run
            // zero times for them.
            eo.childInstanceIds = new String[0];
        }
        omExpandOuput.add(eo);
        Tasklogger.endFunction("TxConverter.getPseExpand");
    }

    /**
     * Writes one expansion into the target in a fixed order. It splits the entries into parallel
     * arrays and optionally checks release states. It then writes revisions, then occurrences,
     * then documents, and finally links parents to children through a map from instance id to
     * written objects. Every array keeps the index of seApproved, which is what lets the per-index
     * results of the write steps be matched up again.
     */
    private void writeStructure(PdmObjectManager target, ExpandOutput[] seApproved)
            throws XciException
    {
        Tasklogger.startFunction("TxConverter.writeStructure");
        if (seApproved != null) {
            //collect root elements of bom structure - map parentIds for the relation handling later
            IPdmModelObject[] parentRevisions = new IPdmModelObject[seApproved.length];
            IPdmModelObject[] parentInstances = new IPdmModelObject[seApproved.length];
            IPdmModelObject[] parentInstanceThreads = new IPdmModelObject[seApproved.length];
            String[] parentVariantFormulas = new String[seApproved.length];
            // Maps an expansion instance id to the objects written for it: the PdmInstance of an
            // occurrence, or the PdmPartRevision when no instance was written, as for a root.
            MultiHashMap<String, Object> parentIds = new MultiHashMap<>(
                    seApproved.length);
            // The loop runs backwards, but it fills by index, so the order of the arrays still
            // matches seApproved.
            for (int nCounter = seApproved.length - 1; nCounter >= 0; nCounter--) {
                ExpandOutput pResult = seApproved[nCounter];
                if (pResult != null) {
                    if (pResult.parentRevision != null) {
                        // default level

                        parentRevisions[nCounter] = pResult.parentRevision;
                        parentInstances[nCounter] = pResult.parentInstance;
                        parentInstanceThreads[nCounter] = pResult.parentInstanceThread;
                        parentVariantFormulas[nCounter] = pResult.parentVariantFormula;

                    }
                }else{
                    LOG.warn("node null in structure");
                }
            }

            // When the state filter is enabled, every revision is checked against the configured
            // state. An enabled filter with an empty state value is a configuration error and
            // throws at the first revision. Failures are collected and thrown together after the
            // loop, so the message names every failing revision, not just the first.
            ExportWithStateFilterType setting = this.context.getGeneralSettings().getPdm() == null ? null : this.context.getGeneralSettings().getPdm().getExportWithStateFilter();
            // check states if checking is active
            if (setting != null && setting.isEnabled()) {
                String stateToCheck = setting.getValue();
                List<String> failedItems = new ArrayList<>();
                for (IPdmModelObject parentRevision : parentRevisions) {
                    if (!StringUtil.isNullOrEmpty(stateToCheck)) {
                        try {
                            ExportUtil.checkPdmStates(LOG, session, parentRevision, stateToCheck);
                        } catch (Exception e) {
                            String obj = PdmSystem.getInstance().getObjectStringValue(session, parentRevision);
                            failedItems.add(obj);
                            LOG.error("state check failed for " + obj);
                        }
                    } else {
                        throw new PdmException("Pdm->ExportWithStateFilter settings invalid");
                    }
                }
                // break export if ONE object did not pass state check
                // prepare exception string and throw exception
                if (!failedItems.isEmpty()) {
                    String errorStr = "State check failed for the following revisions: " + ListUtil.toString(failedItems);
                    LOG.error(errorStr);
                    throw new PdmException(errorStr);
                }
            }

            // Revisions are written first because writeInstanceInfos sets them as instance
            // children and writeDatasetInfos looks them up in the target by UID.
            PdmPartRevision[] lPartRevisions = writeNodes(target, parentRevisions, parentInstances, true);

            PdmInstance[] foundInstances = writeInstanceInfos(target, parentInstances, parentInstanceThreads, lPartRevisions, parentVariantFormulas);
            writeDatasetInfos(target, parentRevisions, lPartRevisions, true);

            if (LOG.isTraceEnabled()) {
                LOG.trace("got following occurrences of revisions:\n" + ArrayUtil.toString(parentInstances, parentInstanceThreads, foundInstances, parentRevisions));
            }

            // connect instances to PartRevisions
            if (seApproved.length == foundInstances.length) {
                for (int nCounter = seApproved.length - 1; nCounter >= 0; nCounter--) {
                    // create map
                    ExpandOutput pResult = seApproved[nCounter];
                    if (pResult == null) {
                        continue;
                    }
                    String instanceId = pResult.parentInstanceId;
                    if (!StringUtil.isNullOrEmpty(instanceId)) {
                        if (foundInstances[nCounter] == null) {
                            parentIds.addValue(instanceId, lPartRevisions[nCounter]);
                        } else {
                            parentIds.addValue(instanceId, foundInstances[nCounter]);
                        }
                    }

                }
            } else {
                LOG.warn("ignoring inconsistent result from writeItemRevisionOccurrences");
            }

            if (LOG.isTraceEnabled()) {
                LOG.trace("all nodes written - start writing relations");
            }
            // Links every written parent of an entry with every written child of each of its child
            // ids. A parent that is a revision is used directly, while a parent instance
            // contributes the revision it points to. Only instances are accepted as children, so a
            // child mapped to a bare revision is not linked. Continuing the example, entry "1"
            // with child id "2" adds instance 2, with its revision, under R.
            for (int nCounter = seApproved.length - 1; nCounter >= 0; nCounter--) {
                List<Object> parentNodes = seApproved[nCounter] == null ? null : parentIds.get( seApproved[nCounter].parentInstanceId);
                if (parentNodes == null) {
                    continue;
                }
                if (seApproved[nCounter] != null) {
                    // there are child nodes
                    if (seApproved[nCounter].childInstanceIds != null) {
                    // link nodes only for instances
                        for (int i = 0; i < seApproved[nCounter].childInstanceIds.length; i++) {
                            List<Object> childNodes = parentIds.get( seApproved[nCounter].childInstanceIds[i]);
                            // An id with nothing mapped, such as a child dropped by the filters,
                            // is only traced and linked to nothing.
                            if (childNodes == null || childNodes.isEmpty()) {
                                if (LOG.isTraceEnabled()) {
                                    LOG.trace("no children on '" + parentNodes + "'");
                                }
                            } else {
                                for (int nP = 0; nP < parentNodes.size(); nP++) {
                                    for (int nC = 0; nC < childNodes.size(); nC++) {
                                        PdmPartRevision parentPartRevision = null;
                                        PdmObject parentNode = (PdmObject) parentNodes.get(nP);
                                        if (parentNode instanceof PdmPartRevision) {
                                            // parent is an Item Revision - meaning that it is
                                            // a Root Node
                                            parentPartRevision = (PdmPartRevision) parentNode;
                                        } else if (parentNode instanceof PdmInstance) {
                                            parentPartRevision = ((PdmInstance) parentNode).getChild();
                                        }

                                        PdmObject childNode = (PdmObject) childNodes.get(nC);
                                        PdmInstance childInstance = null;
                                        if (childNode instanceof PdmInstance) {
                                            childInstance = (PdmInstance) childNode;
                                        }
                                        if (parentPartRevision != null && childInstance != null) {
                                            target.addChildPart(parentPartRevision, childInstance, childInstance.getChild());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            LOG.warn("no structure info");
        }
        Tasklogger.endFunction("TxConverter.writeStructure");
    }


    /**
     * @param target has to be valid instance, may not be null
     * @param bHandleDrawings flag indicating if Links to Drawings should be handled
     * @throws XciException
     */
    private PdmPartRevision[] writeNodes(PdmObjectManager target, IPdmModelObject[] seApproved,
                                         IPdmModelObject[] parentInstances, boolean bHandleDrawings)
            throws XciException {
        Tasklogger.startFunction("TxConverter.writeNodes");
        // The result keeps the input index, with null wherever the input slot is null, so
        // writeStructure can pair it with the instances and documents of the same entry.
        PdmPartRevision[] lTxPartRevisions = new PdmPartRevision[seApproved.length];
        for (int i = 0; i < lTxPartRevisions.length; i++) {
            IPdmModelObject mObj = seApproved[i];

            if(mObj == null){
                if(LOG.isDebugEnabled()){
                    LOG.debug("skipping null in item revision list");
                }
            }else{
                // Looked up by UID. writeDatasetInfos, postProcessAllDatasets and buildExpandTree
                // later fetch the same revision by this UID.
                PdmPartRevision pRev = target.getPart( mObj.getUid());
                lTxPartRevisions[i] = pRev;

                // A revision without an occurrence becomes a root part. This covers the structure
                // root and also the drawing revisions that handleLinkedDrawings writes with a null
                // occurrence.
                if(parentInstances[i] == null){
                    target.addRootPart(pRev);
                }

                // The owning part is optional. Without it the part UID stays unset and only a
                // debug message is logged.
                IPdmModelObject item = PdmSystem.getInstance().getPartForRevision(session, mObj);
                if(item != null){
                    pRev.setPartUid( item.getUid());
                }else{
                    if(LOG.isDebugEnabled()){
                        LOG.debug("no item present when writing item revision '" + pRev.toString() + "'");
                    }
                }

                pRev.setPartNumber( PdmSystem.getInstance().getPartIdValue(session, mObj));
                pRev.setName( PdmSystem.getInstance().getObjectNameValue(session, mObj));
                pRev.setRevision( PdmSystem.getInstance().getRevisionIdValue(session, mObj));
                pRev.setDescription( PdmSystem.getInstance().getObjectDescValue(session, mObj));
                pRev.setCreationDate( PdmSystem.getInstance().getCreationDateValue(session, mObj));
                pRev.setLastModDate( PdmSystem.getInstance().getLastModDateValue(session, mObj));
                pRev.setOwner( PdmSystem.getInstance().getOwningUserId(session, mObj));
                pRev.setGroup( PdmSystem.getInstance().getOwningGroupValue(session, mObj));
                String[] prl = PdmSystem.getInstance().getProjectList(session, mObj);
                // Only the first project is kept, or an empty string when there is none. A null
                // status list becomes an empty array, so the setter never receives null.
                pRev.setProject(prl == null || prl.length == 0 ? "" : prl[0]);
                String[] statusList = PdmSystem.getInstance().getReleaseStatusList(session, mObj);
                pRev.setStatus( statusList == null ? new String[]{} : statusList);
                pRev.setObjectString( PdmSystem.getInstance().getObjectStringValue(session, mObj));
                pRev.setObjectType( PdmSystem.getInstance().getObjectTypeValue(session, mObj));
                // Revisions are mapped without a peer object, so getCustType uses only their type
                // and part id.
                writeCustomProperties(mObj, null, pRev);

                // handleLinkedDrawings can call writeNodes again for a drawing's revision, with
                // drawing handling still on; vHandledItemRevsForDrawing ends that recursion.
                if (bHandleDrawings) {
                    handleLinkedDrawings(target, mObj, pRev);
                }
            }
        }
        Tasklogger.endFunction("TxConverter.writeNodes");
        return lTxPartRevisions;
    }

    /**
     * Looks for documents of the configured drawing type reached over the configured relation. A
     * drawing that references exactly one revision has that revision written as a separate root,
     * with its documents. A drawing that references no revision is attached to this revision as
     * its own document, with linked-revision handling on. More than one referenced revision only
     * logs a warning.
     */
    private void handleLinkedDrawings(PdmObjectManager target, IPdmModelObject mPartRevision, PdmPartRevision oPartRevision) throws XciException {
        Tasklogger.startFunction("TxConverter.handleLinkedDrawings");

        // skip if object is declared as DUMMY
        if (uidsOfRevisionsToBeReplacedWithDummy.contains(oPartRevision.getUid())) {
            return;
        }

        com.caltelix.xci.settings.general.Pdm settings = context.getGeneralSettings().getPdm();
        if (mPartRevision != null &&
                settings != null &&
                settings.getLinkedDrawingHandling() != null &&
                settings.getLinkedDrawingHandling().isEnabled()) {
            // The UID is recorded before any work is done, so a second call for the same revision
            // returns here, including a call reached through that revision's own drawing.
            if (vHandledItemRevsForDrawing.contains(mPartRevision.getUid())) {
                LOG.debug("skipped handleLinkedDrawings for [" + mPartRevision.getUid() + "]");
                Tasklogger.endFunction("TxConverter.handleLinkedDrawings");
                return;
            } else {
                vHandledItemRevsForDrawing.add(mPartRevision.getUid());
            }
            String documentType = settings.getLinkedDrawingHandling().getLinkedDrawingDocumentType();
            String relationType = settings.getLinkedDrawingHandling().getLinkedDrawingDocumentRelationType();
            // Nothing is searched unless both the drawing document type and the relation type are
            // configured.
            if (!StringUtil.isNullOrEmpty(documentType) && !StringUtil.isNullOrEmpty(relationType)) {
                IPdmModelObject[] referencedObjects = PdmSystem.getInstance().getReferencedObjectsByRelationName(session, mPartRevision, documentType, relationType);
                for (IPdmModelObject referencedObject : referencedObjects) {
                    if (referencedObject != null) {
                        String sType = referencedObject.getType();
                        // Both the type string and the PDM document check must agree; objects of
                        // other types returned by the relation query are ignored.
                        if (!StringUtil.isNullOrEmpty(sType) && documentType.equals(sType) && PdmSystem.getInstance().isDocumentType(session, referencedObject)) {
                            IPdmModelObject[] relatedObjects = PdmSystem.getInstance().getReferencedObjects(session, referencedObject);
                            List<IPdmModelObject> foundItemRevs = new ArrayList<>();
                            for (IPdmModelObject mObj : relatedObjects) {
                                if (mObj != null) {
                                    if (PdmSystem.getInstance().isRevisionType(session, mObj)) {
                                        foundItemRevs.add(mObj);
                                    }
                                }
                            }
                            if (foundItemRevs.size() == 1) {
                                IPdmModelObject mRelItemRevision = foundItemRevs.get(0);
                                // Just write out the Item Revision and its Datasets.
                                IPdmModelObject[] relatedItemRevisions = new IPdmModelObject[]{mRelItemRevision};
                                PdmPartRevision[] drawingItemRevisions = writeNodes(target, relatedItemRevisions, new IPdmModelObject[]{null}, true);
                                // Documents of the drawing revision are written with
                                // linked-revision handling off, so they add nothing to
                                // vExtraItemRevRoots.
                                writeDatasetInfos(target, relatedItemRevisions, drawingItemRevisions, false);
                            } else {
                                if (foundItemRevs.isEmpty()) {
                                    // No Revisions found, try using only the dataset.
                                    PdmDocument pDataset = target.addPartDocument(oPartRevision, referencedObject.getUid());
                                    this.writeDocument(target, referencedObject, pDataset, mPartRevision, true);
                                } else {
                                    LOG.warn("Found more than one related Item revision for related Drawing " + referencedObject + ". Ignoring related Drawing!");
                                }
                            }
                        }
                    }
                }
            }
        }
        Tasklogger.endFunction("TxConverter.handleLinkedDrawings");
    }

    /**
     * @param bLinkedDrawingsReq  flag indicating if Linked Drawings should be handled.
     * @throws XciException
     */
    private void writeDatasetInfos(PdmObjectManager target, IPdmModelObject[] revisionObjects, PdmPartRevision[] parentRevisions, boolean bLinkedDrawingsReq) throws XciException {
        Tasklogger.startFunction("TxConverter.writeDatasetInfos");
        // Attaches the documents related to each revision over the configured document relations,
        // then post-processes and renames them per revision. Nothing is done when the array is
        // null, dataset writing is off, or no relation is configured.
        if (revisionObjects != null) {
            if (bWriteDatasetInfos) {
                com.caltelix.xci.settings.general.Pdm.DocumentRelations relList = context.getGeneralSettings().getPdm() != null ? context.getGeneralSettings().getPdm().getDocumentRelations() : null;
                List<String> sRelationNames = relList == null ? null : relList.getRelation();

                if (sRelationNames != null && !sRelationNames.isEmpty()) {

                    String[] arrayRelationNames = sRelationNames.toArray(new String[0]);
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("expanding relations " + Arrays.toString(arrayRelationNames) + " on " + Arrays.toString(revisionObjects));
                    }
                    // Duplicates and dummy revisions are dropped before the expand, and
                    // revisionObjects is replaced. Index i of the expand result therefore refers
                    // to this reduced array, not to parentRevisions. Example: [A, B, A] with B a
                    // dummy becomes [A].
                    List<IPdmModelObject> relledObjects = new ArrayList<>();
                    for (IPdmModelObject ims : revisionObjects) {
                        if (ims != null) {
                            if (!relledObjects.contains(ims) && !uidsOfRevisionsToBeReplacedWithDummy.contains(ims.getUid())) {
                                relledObjects.add(ims);
                            }
                        }
                    }
                    revisionObjects = relledObjects.toArray(new IPdmModelObject[0]);
                    if (LOG.isTraceEnabled()) {
                        LOG.trace("expand input for " + Arrays.toString(arrayRelationNames) + " on " + Arrays.toString(revisionObjects));
                    }
                    // expand all relations for objects
                    IPdmModelObject[][] lRelatedObjects = PdmSystem.getInstance().expandRelation(session, revisionObjects, arrayRelationNames, new String[]{});

                    // lRelatedObjects contains for each revision objects one IPdmModelObject[]
                    for (int nRevisionIndex = 0; nRevisionIndex < lRelatedObjects.length; nRevisionIndex++) {
                        IPdmModelObject moPartRevision = revisionObjects[nRevisionIndex];
                        IPdmModelObject[] mRelatedObjects = lRelatedObjects[nRevisionIndex];
                        // A failed row is reported to the log, the report's fail messages and the
                        // context warnings. Processing goes on, and the null row still reaches the
                        // document filter.
                        if(mRelatedObjects == null) {
                            String msg;
                            try {
                                // Building the readable object string may itself fail; the plain
                                // object is then used in the message instead.
                                msg = "GRM expand for [" + PdmSystem.getInstance().getObjectStringValue(session, moPartRevision) + "] failed";
                            } catch (Exception e) {
                                msg = "GRM expand for [" + moPartRevision + "] failed";
                                LOG.atError().withThrowable(e).log("failed to log input object after GRM expand failed: {}", e.getMessage());
                            }
                            LOG.error(msg);
                            this.report.getFailMessages().add(msg);
                            this.context.addWarning(msg);
                        }

                        IPdmModelObject[] relatedObjects = datsetFilterHandler.filterDocuments(session, moPartRevision, mRelatedObjects);
                        if(relatedObjects != null){

                            for (IPdmModelObject mRelatedObject : relatedObjects) {
                                // Only objects that the PDM system treats as documents are
                                // written; the filter's result may still contain other related
                                // objects.
                                if(mRelatedObject != null && PdmSystem.getInstance().isDocumentType(session, mRelatedObject)){
                                    //write dataset
                                    PdmPartRevision opr = target.getPart( moPartRevision.getUid());
                                    PdmDocument pds = target.getDocument(mRelatedObject.getUid());
                                    // writeDocument runs before addPartDocument and before the
                                    // CATProduct check, because that check reads the files that
                                    // writeDocument attaches.
                                    writeDocument(target, mRelatedObject, pds, moPartRevision, bLinkedDrawingsReq);
                                    target.addPartDocument(opr, pds);
                                    // If document is a CATProduct we need to expand in noBOM mode to retrieve aux files.
                                    if (catProductFileAttached(pds))
                                    {
                                        Map<String,IPdmModelObject> auxDocuments = PdmSystem.getInstance().expandAuxDocuments(session, opr, pds, mRelatedObject);
                                        if (auxDocuments != null && !auxDocuments.isEmpty())
                                        {
                                            LOG.debug("Found {} aux documents (nobom) for {} document.", auxDocuments.size(), mRelatedObject);
                                            for (String instName : auxDocuments.keySet())
                                            {
                                                mRelatedObject = auxDocuments.get(instName);
                                                LOG.debug("Found aux doc {} for InstanceName {}", mRelatedObject, instName);
                                                PdmDocument auxDataset = target.getDocument(mRelatedObject.getUid());
                                                writeDocument(target, mRelatedObject, auxDataset, moPartRevision, false);
                                                auxDataset.setAux(true);
                                                auxDataset.setAuxInstName(instName);
                                                target.addPartDocument(opr, auxDataset);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Post-processing runs once per distinct revision, because a revision can fill
                    // several slots; dummy revisions are skipped. It runs in its own pass before
                    // renaming, because updateNameDatasets reads the part-3D flag and the file set
                    // that postProcessAllDatasets leaves on each document.
                    Set<PdmPartRevision> processedRevisions = new HashSet<>();
                    for(PdmPartRevision parentRevision : parentRevisions){
                        if (parentRevision != null && !processedRevisions.contains(parentRevision) && !uidsOfRevisionsToBeReplacedWithDummy.contains(parentRevision.getUid())) {
                            postProcessAllDatasets(target, parentRevision);
                            processedRevisions.add(parentRevision);
                        }
                    }

                    Set<PdmPartRevision> updateDatasetsForParts = new HashSet<>();
                    for(PdmPartRevision parentRevision : parentRevisions){
                        if (parentRevision != null && !updateDatasetsForParts.contains(parentRevision) && !uidsOfRevisionsToBeReplacedWithDummy.contains(parentRevision.getUid())) {
                            updateNameDatasets(target, parentRevision);
                            updateDatasetsForParts.add(parentRevision);
                        }
                    }
                } else {
                    LOG.warn("skipping empty export relation");
                }
            }
        }
        Tasklogger.endFunction("TxConverter.writeDatasetInfos");
    }

    /**
     * Returns true when any attached file name ends with ".catproduct", ignoring case; for
     * example, "Engine.CATProduct" matches. A null document, a missing file array or only null
     * names give false.
     */
    private boolean catProductFileAttached(PdmDocument doc)
    {
        if (doc != null)
        {
            PdmFile[] files = doc.getFiles();
            if (files != null)
            {
                for (PdmFile f : files)
                {
                    if (f != null && f.getFileName() != null && f.getFileName().toLowerCase().endsWith(".catproduct"))
                    {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    /**
     * Renames the documents of one revision through the naming customization. For each document it
     * picks a file that matches a configured representation. It passes the qualifying documents as
     * parallel lists to updateDocumentNames and copies the resulting names back into the target.
     * Nothing happens without conversion settings, representations or documents.
     */
    private void updateNameDatasets(PdmObjectManager target, PdmPartRevision parentRevision){
        Tasklogger.startFunction("TxConverter.postProcessAllDatasets");
        Conversion convSettings = this.context.getGeneralSettings().getConversion();

        //do nothing if parentRevision missed or conversion settings are absent
        if(convSettings != null && parentRevision != null){
            List<Conversion.PdmV6FileType.V6Representation> lv6Representation = convSettings.getPdmV6FileType().getV6Representation();
            if (lv6Representation != null) {
                // update names of datasets. Names of datasets are newly generated in the customization handler
                PdmDocument[] lPdmDocuments = parentRevision.getDocuments();
                if (lPdmDocuments != null) {
                    List<String> docUids = new ArrayList<>();
                    List<String> docOrigNames = new ArrayList<>();
                    List<String> docObjectTypes = new ArrayList<>();
                    List<String> docFileNames = new ArrayList<>();
                    List<String> docNames = new ArrayList<>();
                    List<Boolean> part3DFlags = new ArrayList<>();
                    for (PdmDocument pPdmDocument : lPdmDocuments) {

                        if (pPdmDocument != null) {

                            String sDocUid = pPdmDocument.getUid();
                            String sDocType = pPdmDocument.getObjectType();
                            String sDocOrigName = pPdmDocument.getName();
                            PdmFile[] lPdmFiles = pPdmDocument.getFiles();
                            boolean bPart3dDocument = pPdmDocument.isPart3d();

                            String sSelectedPdmFileName = null;

                            if (lPdmFiles != null) {
                                for (PdmFile pFile : lPdmFiles) {
                                    if (pFile != null) {
                                        String sFileName = pFile.getFileName();
                                        if (!StringUtil.isNullOrEmpty(sFileName)) {
                                            // The break leaves only the representation loop, and
                                            // later files are still tested. When several files
                                            // match, the last matching file in the array is the
                                            // one selected.
                                            for (int i = 0; i < lv6Representation.size(); i++) {
                                                Conversion.PdmV6FileType.V6Representation tmpv6type = lv6Representation.get(i);

                                                String tmpExtension = tmpv6type.getFileextension();
                                                String tmpDoctype = tmpv6type.getDoctype();
                                                boolean checkExtension = StringUtil.compareStringWithWildcard(sFileName, "*." + tmpExtension);

                                                if(checkExtension && !StringUtil.isNullOrEmpty(tmpDoctype) && tmpDoctype.equals(sDocType)){
                                                    sSelectedPdmFileName = sFileName;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Only documents with a type, a name and a matching file are passed
                            // on. All six lists receive one element each here, so index i refers
                            // to the same document in every list.
                            if (!StringUtil.isNullOrEmpty(sDocType) && !StringUtil.isNullOrEmpty(sDocOrigName) && !StringUtil.isNullOrEmpty(sSelectedPdmFileName)) {
                                docUids.add(sDocUid);
                                docOrigNames.add(sDocOrigName);
                                docObjectTypes.add(sDocType);
                                docFileNames.add(sSelectedPdmFileName);
                                // docNames starts as a copy of the original names. Whatever the
                                // naming handler leaves in this list is applied as the new
                                // document name below.
                                docNames.add(sDocOrigName);
                                part3DFlags.add(bPart3dDocument);
                            }
                        }
                    }
                    //call update method
                    String sItemNumber = parentRevision.getPartNumber();
                    String sItemRevision = parentRevision.getRevision();
                    String sItemType = parentRevision.getObjectType();

                    // get V6 XID of the revision from the product table
                    Product.ProductData[] pciData =
                            this.context.getTransactionContext().getAdapter().getProduct().getByItemRevOBID(new String[]{parentRevision.getUid()});
                    // The V6 id comes from the first product row for this revision, or is empty
                    // when there is no such row.
                    String v6Id = pciData == null || pciData.length <= 0 || pciData[0] == null ? "" : pciData[0].v6XID;

                    // get family XID from the product table, generate one otherwise
                    String existingV6FamilyId = this.context.getTransactionContext().getAdapter().getProduct().getExistingV6FamilyId(parentRevision.getUid());
                    // An existing family id from the product table is reused; otherwise one is
                    // generated from the part UID, so the call below always receives a family id.
                    if(StringUtil.isNullOrEmpty(existingV6FamilyId)){
                        existingV6FamilyId = UniqueIDGenerationUtil.generateTcItemRevisionFamilyXID(parentRevision.getPartUid());
                    }

                    // The external id returned by get3DxExternalId depends on both ids and on the
                    // part number and type, and it is handed to the naming handler.
                    String partNr3dxValue = this.partNumberMappingHandler.get3DxExternalId(this.context.getTransactionContext(), v6Id, existingV6FamilyId, sItemNumber, sItemType);

                    datasetNamingHandler.updateDocumentNames(this.context.getTransactionContext().getAdapter(), sItemNumber, sItemRevision, sItemType, partNr3dxValue, docUids, docOrigNames, docObjectTypes, docFileNames, docNames, part3DFlags);
                    // set names in TX Object model
                    for (int i = 0; i < docUids.size() && i < docOrigNames.size() && i < docObjectTypes.size() && i < docFileNames.size() && i < docNames.size(); i++) {
                        PdmDocument pds = target.getDocument( docUids.get(i));
                        if (pds != null) {
                            // make sure we are setting the correct values !!!
                            String tmpDocOrigName = docOrigNames.get(i);
                            String tmpDocObjectType = docObjectTypes.get(i);
                            String tmpDocName = docNames.get(i);
                            String sTxDatasetName = pds.getName();
                            String sTxObjectType = pds.getObjectType();

                            //check if parameter passed to updateDocumentNames method are the same as in target object manager
                            if (tmpDocObjectType != null && tmpDocObjectType.equals(sTxObjectType) && tmpDocOrigName != null && tmpDocOrigName.equals(sTxDatasetName) && !StringUtil.isNullOrEmpty(tmpDocName)) {

                                //set the updated dataset name in Object manager
                                pds.setName(tmpDocName);

                                //modify the original name only if not yet exist.
                                if(pds.getOrigName() == null){
                                    pds.setOrigName(tmpDocOrigName);
                                }
                            }
                        }
                    }
                }
            }
        }
        Tasklogger.endFunction("TxConverter.postProcessAllDatasets");
    }

    /**
     * Rebuilds the document set of one revision from the configured V6 representations. Each file
     * whose extension and document type match a representation is recorded under the document name
     * as a triple of document UID, file UID and representation. The document also gets its
     * representation flags, extension and format. Afterwards documents are re-attached only from
     * the recorded triples, each keeping only its matched files.
     */
    private void postProcessAllDatasets(PdmObjectManager target, PdmPartRevision parentRevision) throws XciException {
        Tasklogger.startFunction("TxConverter.postProcessAllDatasets");
        Conversion convSettings = this.context.getGeneralSettings().getConversion();
        if(convSettings != null){

            // Lowercase extensions that count as real part-3D documents. The default "catpart" is
            // replaced completely by a configured list, so a configured list holding only empty
            // entries leaves no entry at all.
            List<String> part3dTypes = new ArrayList<>();
            part3dTypes.add("CATPart".toLowerCase());
            // override with settings if present
            Conversion.Part3DTypeList types3d = convSettings.getPart3DTypeList();
            // if there is settings - clear previously filled list, add every value and convert it to Lowercase
            if(types3d != null && types3d.getPart3DType() != null) {
                part3dTypes.clear();
                for(String part : types3d.getPart3DType()){
                    if(!StringUtil.isNullOrEmpty(part)) {
                        part3dTypes.add(part.toLowerCase());
                    }
                }
            }

            //Get V6 Representation type list from settings
            List<Conversion.PdmV6FileType.V6Representation> lv6Representation = convSettings.getPdmV6FileType().getV6Representation();
            

            if(lv6Representation != null && parentRevision != null) {
                MultiHashMap<String, Object> datasetMap = new MultiHashMap<>();
                //Extract all documents (datasets) from parent Revision
                for (PdmDocument pPdmDocument : parentRevision.getDocuments()) {

                    if (pPdmDocument != null) {
                        String sDocType = pPdmDocument.getObjectType();
                        String sDocName = pPdmDocument.getName();

                        PdmFile[] lPdmFiles = pPdmDocument.getFiles();

                        if (lPdmFiles != null && lPdmFiles.length > 0) {
                            // Compare Document and File types with Settings V6DatasetType
                            for (PdmFile pFile : lPdmFiles) {
                                if (pFile != null) {
                                    String sFileName = pFile.getFileName();
                                    if (!StringUtil.isNullOrEmpty(sFileName)) {

                                        for (int i = 0; i < lv6Representation.size(); i++) {
                                            Conversion.PdmV6FileType.V6Representation tmpv6type = lv6Representation.get(i);

                                            String tmpExtension = tmpv6type.getFileextension();
                                            String tmpDoctype = tmpv6type.getDoctype();
                                            // if pdmFile has corresponding file extension and settings contain the same - mapping is correct.
                                            boolean checkExtension = StringUtil.compareStringWithWildcard(sFileName, "*." + tmpExtension);

                                            // The triple is recorded even when no representation
                                            // mapping exists; the continue then only skips setting
                                            // the flags for this representation.
                                            if(checkExtension && !StringUtil.isNullOrEmpty(tmpDoctype) && tmpDoctype.equals(sDocType)) {
                                                datasetMap.addValue(sDocName, new Object[]{pPdmDocument.getUid(), pFile.getUid(), tmpv6type });
                                                CustomRepresentationTypeMapping.V6RepresentationInfo repInfo = representationTypeMappingHandler.getV6RepresentationTypeForPdmDocument(session, parentRevision, pPdmDocument);
                                                if (repInfo == null) {
                                                    continue;
                                                }
                                                V6RepresentationType repType = repInfo.representationType();
                                                // Example: a REP_3_D_AND_ORIGINAL_DOCUMENT mapping
                                                // sets both the 3D flag and the original-document
                                                // flag, while DRAWING sets only the drawing flag.
                                                // When several files or representations match, the
                                                // flags of the last match remain.
                                                boolean isPart3d = repType.equals(V6RepresentationType.REP_3_D) || repType.equals(V6RepresentationType.REP_3_D_AND_ORIGINAL_DOCUMENT);
                                                boolean isDrawing = repType.equals(V6RepresentationType.DRAWING);
                                                boolean isProduct = repType.equals(V6RepresentationType.PRODUCT);
                                                boolean isDocument = repType.equals(V6RepresentationType.DOCUMENT);
                                                boolean isGenericDocument = repType.equals(V6RepresentationType.GENERIC_DOCUMENT);
                                                boolean isOriginalDoc = repType.equals(V6RepresentationType.REP_3_D_AND_ORIGINAL_DOCUMENT);
                                                pPdmDocument.setRep3d(isPart3d);
                                                pPdmDocument.setDrawing(isDrawing);
                                                pPdmDocument.setProduct(isProduct);
                                                pPdmDocument.setDocument(isDocument);
                                                pPdmDocument.setGenericDocument(isGenericDocument);
                                                pPdmDocument.setOriginalDocument(isOriginalDoc);
                                                // An aux mark that is already set, as
                                                // writeDatasetInfos sets for CATProduct auxiliaries,
                                                // is never cleared here.
                                                if(!pPdmDocument.isAux()) {
                                                    pPdmDocument.setAux(repInfo.isAux());
                                                }
                                                // For 3D representations, the part-3D flag is true
                                                // only when the mapping is not aux and its extension
                                                // is in part3dTypes, compared case-insensitively.
                                                // For example, a non-aux mapping with extension
                                                // "CATPart" passes with the default list.
                                                if (isPart3d) {
                                                    // only non-aux documents with a configured part 3D extension are real part 3D documents
                                                    boolean isReallyPart3D = false;
                                                    String pdmExportFileExtension = repInfo.fileExtension();
                                                    if (!repInfo.isAux() && part3dTypes.contains(pdmExportFileExtension.toLowerCase())) {
                                                        isReallyPart3D = true;
                                                    }
                                                    pPdmDocument.setPart3d(isReallyPart3D );
                                                }

                                                // file extension and file format
                                                pPdmDocument.setFileExtension(repInfo.fileExtension());
                                                pPdmDocument.setFileFormat(repInfo.fileFormat());

                                            }
                                        }
                                    }
                                }
                            }
                        }else{
                            // The Document has no file - keep it as empty document if its type is mapped
                            for (int i = 0; i < lv6Representation.size(); i++) {
                                Conversion.PdmV6FileType.V6Representation tmpv6type = lv6Representation.get(i);
                                String tmpDoctype = tmpv6type.getDoctype();
                                if(!StringUtil.isNullOrEmpty(tmpDoctype) && tmpDoctype.equals(sDocType)) {
                                    parentRevision.addEmptyDocument(pPdmDocument);
                                }
                            }

                        }
                    }
                }
                //now remove all previously added documents from the parentRevision object - we will add it for re-filling
                parentRevision.removeExpandedDocuments();
                //loop the collected pairs of datasets-files and post-process them
                for (Map.Entry<String, List<Object>> docList : datasetMap.entrySet()) {
                    //docList.getValue() --> list of corresponding dataset-file-settings maps
                    List<Object> docElemList = docList.getValue();
                    if(docElemList == null){
                        LOG.warn("no dataset for name [" + docList.getKey() + "]");
                    } else if (docElemList.size() == 1) {
                        // if list has only one set of docs and files - append them to ParentRevision and
                        // update missed information. File name do not need to be updated - it is already correct.
                        Object[] elemListValues = (Object[]) docElemList.get(0);
                        if (elemListValues != null && elemListValues.length == 3) {
                            // unwrap all values from the list and save in target object manager
                            String docUID = (String) elemListValues[0];
                            String fileUID = (String) elemListValues[1];
                            // Update Document information
                            PdmDocument pds = target.getDocument( docUID);
                            if (pds != null) {
                                pds.removeAllFiles();
                                // Add final document to parent Revision
                                target.addPartDocument(parentRevision, pds);
                                // save file to target object manager
                                target.addDocumentFile(pds, fileUID);
                            }
                        }
                    } else if (docElemList.size() > 1) {
                        // for cases when more than one pair of Dataset-File set was found - we need to compare
                        // each object to find proper mapping for each individual tuple.
                        // Collect all pairs for removing purposes.
                        Set<Object> foundPairsForRemoving = new HashSet<>();

                        for (int i = docElemList.size() - 1; i >= 0; i--) {
                            Object[] tmpElemListValues = (Object[]) docElemList.get(i);
                            if (tmpElemListValues != null && tmpElemListValues.length == 3) {
                                // v6 representation of the current entry
                                Conversion.PdmV6FileType.V6Representation secondv6Dataset = (Conversion.PdmV6FileType.V6Representation) tmpElemListValues[2];
                                // derived types of this representation - other entries of these types are removed
                                List<String> docTypesForRemoving = secondv6Dataset.getDerivedType();

                                for (int j = docElemList.size() - 1; j >= 0; j--) {
                                    // ignore if iterators are identical
                                    if (j != i) {
                                        Object[] outerElemListValues = (Object[]) docElemList.get(j);

                                        // instantiate PdmDocument object and check if we may use it
                                        PdmDocument check_ds = target.getDocument((String) outerElemListValues[0]);
                                        if (check_ds != null) {
                                            String check_ds_objectType = check_ds.getObjectType();
                                            // if exists some of derived types - put the pair on the removing list
                                            if (!StringUtil.isNullOrEmpty(check_ds_objectType) && docTypesForRemoving.contains(check_ds_objectType)) {
                                                // add pair for removing to the foundPairsForRemoving set
                                                foundPairsForRemoving.add(outerElemListValues);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        //now remove all previously collected pairs.
                        if(!foundPairsForRemoving.isEmpty()) {
                            if (LOG.isDebugEnabled()) {
                                LOG.debug("removed [" + foundPairsForRemoving.size() + "] Datasets from list.");
                            }
                            // The marked entries are the same array objects held in docElemList,
                            // so removeAll removes exactly those entries.
                            docElemList.removeAll(foundPairsForRemoving);
                        }
                        //if there are still some objects in docElemList list - fill information in Object-Manager
                        if(!docElemList.isEmpty()) {
                            //before we fill necessary information in object manager we need to remove all
                            //previously added files from the documents
                            for (Object la : docElemList) {
                                Object[] elemListValues = (Object[]) la;
                                if (elemListValues != null && elemListValues.length == 3) {
                                    // unwrap all values from the list and save in target object manager
                                    String docUID = (String) elemListValues[0];
                                    // Remove all Files
                                    PdmDocument pds = target.getDocument( docUID);
                                    if (pds != null) {
                                        pds.removeAllFiles();
                                    }
                                }
                            }
                            //now refill all information in the parent Revision
                            for (Object o : docElemList) {
                                Object[] elemListValues = (Object[]) o;
                                if (elemListValues != null && elemListValues.length == 3) {
                                    // unwrap all values from the list and save in target object manager
                                    String docUID = (String) elemListValues[0];
                                    String fileUID = (String) elemListValues[1];
                                    // Update Document information
                                    PdmDocument pds = target.getDocument( docUID);
                                    if (pds != null) {
                                        // Add document to parent Revision
                                        target.addPartDocument(parentRevision, pds);
                                        if (LOG.isDebugEnabled()) {
                                            LOG.debug("appended dataset object [" + docUID + "]");
                                        }
                                        // save file to target object manager
                                        target.addDocumentFile(pds, fileUID);
                                        if (LOG.isDebugEnabled()) {
                                            LOG.debug("appended file object [" + fileUID + "]");
                                        }
                                    }
                                }
                            }
                        } else {
                            // Every triple was marked as derived, so nothing is written for this
                            // name.
                            LOG.warn("Found less than one dataset with name [" + docList.getKey() + "]");
                        }
                    }
                }
            }
        }
        Tasklogger.endFunction("TxConverter.postProcessAllDatasets");
    }

    /**
     * @param bLinkedDrawingsReq  flag indicating if linked item revisions of the dataset should be handled.
     */
    private void writeDocument(PdmObjectManager targetManager, IPdmModelObject dataset, PdmDocument pds, IPdmModelObject part, boolean bLinkedDrawingsReq) {
        Tasklogger.startFunction("TxConverter.writeDocument");
        // Fills one document from the PDM object. It sets owner revision data when a revision is
        // given, then core attributes, the first non-null project, statuses, custom properties and
        // every file-typed child. Finally it optionally queues linked revisions. Any exception is
        // logged as a warning, and the document keeps the values set before the failure.
        if (dataset != null && pds != null) {
            try {
                // part is null for documents from DOC_OBID_LIST; item obid, part number and
                // revision are then left unset.
                if (part != null) {
                    IPdmModelObject item = PdmSystem.getInstance().getPartForRevision(session, part);
                    if (item != null) {
                        pds.setDocumentItemObid( item.getUid());
                    } else {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("no item present when writing dataset '" + pds.getName() +
                                      "'");
                        }
                    }
                    pds.setPartnumber( PdmSystem.getInstance().getPartIdValue(session, part));
                    pds.setRevision( PdmSystem.getInstance().getRevisionIdValue(session, part));
                } else if(part == null){
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("no item revision present when writing dataset '" + pds.getName() + "'");
                    }
                }

                pds.setName( PdmSystem.getInstance().getDocumentIdValue(session, dataset));
                pds.setDescription( PdmSystem.getInstance().getObjectDescValue(session, dataset));
                pds.setObjectType( dataset.getType());
                pds.setObjectSubType( PdmSystem.getInstance().getDocumentSubtypeValue(session, dataset));
                pds.setOwner( PdmSystem.getInstance().getOwningUserId(session, dataset));
                pds.setGroup( PdmSystem.getInstance().getOwningGroupValue(session, dataset));

                // use the first non-null project
                String[] prl = PdmSystem.getInstance().getProjectList(session, dataset);
                String tempProjAcr = "";
                // Null project entries are skipped; when there is no non-null project, the empty
                // string is used.
                for (int m = 0; prl != null && m < prl.length; m++){
                    if (prl[m] != null){
                        tempProjAcr = prl[m];
                        break;
                    }
                }

                pds.setProject(tempProjAcr);

                String[] statusList = PdmSystem.getInstance().getReleaseStatusList(session, dataset);
                pds.setStatus(statusList == null ? new String[]{} : statusList);

                pds.setLastModDate( PdmSystem.getInstance().getLastModDateValue(session, dataset));
                pds.setObjectString( PdmSystem.getInstance().getObjectStringValue(session, dataset));
                // part is passed as the peer, so getCustType maps this document by its type plus
                // the owning revision's type.
                writeCustomProperties(dataset, part, pds);

                IPdmModelObject[] files = PdmSystem.getInstance().getDocumentFiles(session, dataset, null);
                if (files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        IPdmModelObject file = files[i];
                        // Only objects that the PDM system reports as files are filled by
                        // writeFile and attached to the document.
                        if (file != null && PdmSystem.getInstance().isFileType(session, file)) {
                            PdmFile f = targetManager.getFile( file.getUid());
                            writeFile(targetManager, part, dataset, file, f);
                            // Add file to document
                            targetManager.addDocumentFile(pds, f);
                        }
                    }
                }
                // Only paths that ask for linked revisions queue them here; the collected UIDs are
                // expanded later by enrichItemRev.
                if(bLinkedDrawingsReq) {
                    // collect item revisions linked to this dataset
                    handleLinkedItemRevisions(targetManager, dataset, pds);
                }
            } catch (Exception e) {
                LOG.warn("error while handling dataset '" + pds.getName() + "'", e);
            }
        } else {
            LOG.warn("invalid dataset to write");
        }
        Tasklogger.endFunction("TxConverter.writeDocument");
    }

    /**
     * Queues the revisions linked to a dataset through the configured link types into
     * vExtraItemRevRoots. It does this once per dataset UID, and only when linked revision
     * handling is enabled and link types are configured.
     */
    private void handleLinkedItemRevisions(PdmObjectManager target, IPdmModelObject dataset, PdmDocument pds) throws PdmException {
        Tasklogger.startFunction("TxConverter.handleLinkedItemRevisions");
        com.caltelix.xci.settings.general.Pdm settings = this.context.getGeneralSettings().getPdm();

        if (dataset != null && settings != null && settings.getLinkedRevisionHandling() != null
                && settings.getLinkedRevisionHandling().isEnabled()) {
            if (vHandledDrawingsForItemRev.contains(dataset.getUid())) {
                LOG.debug("skipped handleLinkedItemRevisions for [" + dataset.getUid() + "]");
                Tasklogger.endFunction("TxConverter.handleLinkedItemRevisions");
                return;
            } else {
                vHandledDrawingsForItemRev.add(dataset.getUid());
            }

            List<String> relations = settings.getLinkedRevisionHandling().getLinkType();
            if (relations != null && !relations.isEmpty()) {
                String[] arrayRelationNames = relations.toArray(new String[relations.size()]);
                // Only this one dataset is expanded, so row 0 of the result holds all of its
                // linked objects.
                IPdmModelObject[] linkedObjects = PdmSystem.getInstance().expandRelation(session, new IPdmModelObject[]{dataset}, arrayRelationNames, new String[]{})[0];
                for (int i = 0; i < linkedObjects.length; i++) {
                    IPdmModelObject linkedObject = linkedObjects[i];
                    if (linkedObject != null) {
                        if (PdmSystem.getInstance().isRevisionType(session, linkedObject)) {
                            // Non-revision objects are ignored, and a UID already waiting in the
                            // queue is not added again.
                            if (!vExtraItemRevRoots.contains(linkedObject.getUid())) {
                                vExtraItemRevRoots.add(linkedObject.getUid());
                            }
                        }
                    }
                }
            }
        }
        Tasklogger.endFunction("TxConverter.handleLinkedItemRevisions");
    }


    /**
     * @param part item revision owning the dataset, may be null
     * @param dataset dataset holding the file
     * @param file PDM file object
     * @param f target file to fill
     */
    private void writeFile(PdmObjectManager targetManager, IPdmModelObject part, IPdmModelObject dataset, IPdmModelObject file, PdmFile f) {
        Tasklogger.startFunction("TxConverter.writeFile");
        // Fills the dates, size and name of one file; the name comes from the naming handler,
        // which receives the owning revision (possibly null) and the dataset. An exception leaves
        // the file partly filled and is only logged.
        if (file != null && f != null) {
            try {
                f.setLastModDate( PdmSystem.getInstance().getLastModDateValue(session, file));
                f.setCreationDate( PdmSystem.getInstance().getCreationDateValue(session, file));
                f.setFileName( datasetNamingHandler.buildPdmExportFilename(session, part, dataset, file));
                f.setFileByteSize( PdmSystem.getInstance().getByteSizeValue(session, file));

            } catch (Exception e) {
                LOG.warn("error when writing file '" + f.toString() + "'", e);
            }
        } else {
            LOG.warn("can not write file information");
        }
        Tasklogger.endFunction("TxConverter.writeFile");
    }

    /**
     * @param occurrences
     * @param occurrenceThreads
     * @param lPartRevisions
     * @throws PdmException
     */
    private PdmInstance[] writeInstanceInfos(PdmObjectManager target, IPdmModelObject[] occurrences, IPdmModelObject[] occurrenceThreads, PdmPartRevision[] lPartRevisions, String[] sPdmOccurrenceConfiguration) throws PdmException {
        Tasklogger.startFunction("TxConverter.writeInstanceInfos");
        // Writes one PdmInstance per occurrence slot and returns them by the same index. A slot
        // stays null when its object is not an occurrence or when handling it throws;
        // writeStructure then maps that entry's id to the part revision instead.
        PdmInstance[] lInstances = new PdmInstance[occurrences.length];

        // Names for all occurrences are fetched in one batch call and read by the same index.
        String[] instanceNames = getInstanceNameForOccurrences(occurrences);

        // instances are keyed by the occurrence uid
        for (int i = 0; i < occurrences.length; i++) {
            PdmPartRevision pds = lPartRevisions[i];
            IPdmModelObject occ = occurrences[i];
            String instanceName = instanceNames[i];
            try {
                if (PdmSystem.getInstance().isOccurrenceType(session, occ)) {
                    PdmInstance pi = target.getInstance( occ.getUid());

                    // The thread UID doubles as the fallback name: an occurrence with an empty
                    // name in PDM gets its thread UID as its instance name.
                    pi.setInstanceThreadUid( occurrenceThreads[i].getUid());
                    if (!StringUtil.isNullOrEmpty(instanceName)) {
                        pi.setInstanceName( instanceName);
                    } else {
                        instanceName = occurrenceThreads[i].getUid();
                        pi.setInstanceName( instanceName);
                        LOG.info("renaming instance name on '{}' to '{}' due to empty instance name in PDM", pds.toString(), instanceName);
                    }
                    if (this.isSendConfiguration) {
                        // Uses the variant formula from the expansion entry at the same index.
                        String[] occConf = PdmSystem.getInstance().getOccurrenceConfiguration(this.session, occ, sPdmOccurrenceConfiguration[i]);
                        pi.setOccurrenceConfiguration(occConf);
                    }
                    pi.setLastSaveDate( PdmSystem.getInstance().getLastSaveDate(session, occ));

                    // only get creation date when not tc
                    if (PdmSystem.getInstance().getType() != ISystemImplementation.SystemType.TEAMCENTER) {
                        pi.setCreationDate( PdmSystem.getInstance().getCreationDateValue(session, occ));
                    }

                    // element order for V6 if enabled in the settings and child order is supported
                    if (context.getGeneralSettings().getConversion() != null && context.getGeneralSettings().getConversion().isCopyInstanceOrderNumberToV6() && EnoviaFeatureSupportTester.instanceHasChildOrder()) {
                        pi.setOrderNumber( PdmSystem.getInstance().getInstanceOrderNumber(session, occ));
                    }

                    StringBuilder ans = new StringBuilder();

                    // Legacy matrix conversion is on when its admin setting is absent or enabled,
                    // and off only when the setting exists and is disabled.
                    boolean bConvertTransformationMatrix = context.getAdminSettings().getAdministration().getLegacyTransformationSupport() == null || context.getAdminSettings().getAdministration().getLegacyTransformationSupport().isEnabled();
                    String[] matrixStrings = PdmSystem.getInstance().getMatrix(session, occ, bConvertTransformationMatrix);

                    // Matrix values are joined with a trailing space each, so "a" and "b" give "a
                    // b ". An empty or blank result is replaced by the sixteen-value identity
                    // matrix.
                    for (String ms: matrixStrings) {
                        ans.append(ms);
                        ans.append(" ");
                    }
                    String tmp = ans.toString();
                    if (tmp.trim().isEmpty()) {
                        tmp = "1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1";
                    }
                    pi.setMatrix(tmp);

                    pi.setChild(pds);

                    lInstances[i] = pi;
                } else {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("no instance information on '" + pds.toString() + "' " + occ + " - skipping");
                    }
                }
            } catch (Exception e) {
                // The failure goes to the log and to the report, together with the revision and
                // the instance name. The slot stays null, and the loop continues with the next
                // occurrence.
                LOG.warn("problem while reading occurrence " + occ, e);
                this.report.exportOccurrenceError(pds, instanceName, e.getMessage());
            }
        }
        Tasklogger.endFunction("TxConverter.writeInstanceInfos");
        return lInstances;
    }

    /**
     * Fetches instance names for all occurrences in one PDM call and traces the occurrence-name
     * pairs.
     */
    private String[] getInstanceNameForOccurrences(IPdmModelObject[] occurrences) throws PdmException {
        Tasklogger.startFunction("TxConverter.getInstanceNameForOccurrences");

        String[] instancenames = PdmSystem.getInstance().getInstanceNames(session, occurrences);

        if (LOG.isTraceEnabled()) {
            LOG.trace("using following instancenames:\n" + ArrayUtil.toString(occurrences,instancenames));
        }
        Tasklogger.endFunction("TxConverter.getInstanceNameForOccurrences");
        return instancenames;
    }

    /**
     * Writes the configured custom attributes of mChild onto object, using the global settings. A
     * mapping entry applies when its mapping type equals the custom type from getCustType and its
     * type equals the PDM type of mChild. Exported non-core attributes are read first from mChild
     * itself, then from form objects reached by relation name and form type.
     */
    private void writeCustomProperties(IPdmModelObject mChild, IPdmModelObject parent, PdmObject object) throws PdmException {
        Tasklogger.startFunction("TxConverter.writeCustomProperties");

        if (LOG.isTraceEnabled()) {
            LOG.trace("handling custom properties on " + mChild);
        }
        // Numbers the key triples and is shared between own attributes and form attributes. It
        // advances only when a value was written, so the keys stay consecutive. Example: three
        // attributes, where the second has no value, produce keys ending in 1 and 2.
        int attrNum = 1;
        com.caltelix.xci.settings.general.Pdm.CustomAttributeMapping customAttributeSettings = Settings.general().getPdm() == null ? null : Settings.general().getPdm().getCustomAttributeMapping();

        if (customAttributeSettings != null && customAttributeSettings.isEnabled()) {
            List<com.caltelix.xci.settings.general.Pdm.CustomAttributeMapping.CustomObject> objectList = customAttributeSettings.getCustomObject();
            if (objectList != null && !objectList.isEmpty()) {
                String type = getCustType(mChild, parent);

                for (com.caltelix.xci.settings.general.Pdm.CustomAttributeMapping.CustomObject pObject : objectList) {
                    String mappingType = pObject.getMappingtype();
                    if (!StringUtil.isNullOrEmpty(mappingType) && !StringUtil.isNullOrEmpty(type) && type.equals(mappingType)) {
                        String childType = pObject.getType();
                        if (!StringUtil.isNullOrEmpty(childType) && childType.equals(mChild.getType())) {

                            if(LOG.isDebugEnabled()){
                                LOG.debug("found custom configuration for type[" + childType + "]");
                            }

                            // collect child attributes
                            List<CustomAttributeType> exportAttrList = pObject.getCustomAttribute();
                            if (exportAttrList != null && !exportAttrList.isEmpty()) {
                                for (CustomAttributeType aCustomAttribute : exportAttrList) {
                                    if (aCustomAttribute.isExport()) {
                                        if (!aCustomAttribute.isCore()) {
                                            String attributeName = aCustomAttribute.getName();
                                            try {
                                                if (setCustomValues(mChild, object, aCustomAttribute, attrNum)) {
                                                    attrNum++;
                                                }
                                            } catch (Throwable t) {
                                                LOG.warn("failed to get Attribute["+ attributeName + "] on " + mChild, t);
                                            }
                                        }
                                    }
                                }
                            }
                            List<com.caltelix.xci.settings.general.Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes> formAttributes = pObject.getCustomFormAttributes();
                            if (formAttributes != null && !formAttributes.isEmpty()) {
                                for (com.caltelix.xci.settings.general.Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes exportFormType: formAttributes) {
                                    String formType = exportFormType.getFormtype();
                                    String relationname = exportFormType.getRelationname();
                                    List<CustomAttributeType> exportFormAttrList = exportFormType.getCustomAttribute();
                                    if (exportFormAttrList != null && !exportFormAttrList.isEmpty()) {
                                        // expand relation
                                        IPdmModelObject mForm = PdmSystem.getInstance().getDataObject(session, mChild, relationname, formType);
                                        if (mForm != null) {
                                            String attributeName = null;
                                            for (CustomAttributeType aCustomAttribute : exportFormAttrList) {
                                                if (aCustomAttribute.isExport()) {
                                                    if (!aCustomAttribute.isCore()) {
                                                        try {
                                                            if (setCustomValues(mForm, object, aCustomAttribute, attrNum)) {
                                                                attrNum++;
                                                            }
                                                        } catch (Throwable t) {
                                                            LOG.warn("failed to get Attribute["+ attributeName + "] on " + mForm + " on " + mChild, t);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        Tasklogger.endFunction("TxConverter.writeCustomProperties");
    }


    /**
     * @param mObject IPdmModelObject - source of PDM attribute values
     * @param object PdmObject - target Object of PDM attribute values
     * @param customAttribute CustomAttribute - defines what PDM attribute value to transmit
     * @param attrNum int - index used in the custom attribute keys
     * @return boolean - true if a value was written
     * @throws PdmException
     */
    private boolean setCustomValues(IPdmModelObject mObject,
                                    PdmObject object,
                                    CustomAttributeType customAttribute, int attrNum) throws PdmException {
        Tasklogger.startFunction("TxConverter.setCustomValues");
        // Writes one attribute as three custom keys that share attrNum. CUSTOM_ATTR_NAME_n holds
        // the external name, CUSTOM_ATTR_TYPE_n the type and CUSTOM_ATTR_VALUE_n the value.
        // Nothing is written when there is no handler or the handler returns no values.
        boolean bAddedAtt = false;
        String sAttName = customAttribute.getName();
        String sXname = customAttribute.getXname();
        CustomAttributeDataType cxatt = customAttribute.getType();
        String sType = cxatt == null ? null : cxatt.value();

        // A missing type is only logged; the handler is still called, with a null type.
        if (sType == null) {
            LOG.warn("invalid CustomAttribute type in configuration");
        }

        String sAttrNameKey = "CUSTOM_ATTR_NAME_" + attrNum;
        String sAttrTypeKey = "CUSTOM_ATTR_TYPE_" + attrNum;
        String sAttrValueKey = "CUSTOM_ATTR_VALUE_" + attrNum;
        if (this.attributeHandler != null) {
            if(LOG.isTraceEnabled()) {
                LOG.trace("calling attribute handler '" + this.attributeHandler.getDescriptor() +
                          "' with values " + mObject + " " + sXname + " '" +
                          sAttName + "' '" + sType + "'");
            }
            String[] lTmpValues = this.attributeHandler.getPdmExportValue(session, mObject, sXname, sAttName, sType);

            if (lTmpValues != null && lTmpValues.length > 0) {

                //pass sXname as CustomAttribute
                object.addCustomAttribute( sAttrNameKey, sXname);
                //pass sType as CustomAttribute
                object.addCustomAttribute( sAttrTypeKey, sType);
                //pass value as CustomAttribute
                if (attributeHandler.isListType(sType)) {
                    // concatenate string and write single custom as '{String}'
                    String collectedValues = "";
                    for (String lTmpValue : lTmpValues) {
                        collectedValues += " {" + lTmpValue + "}";
                    }
                    object.addCustomAttribute( sAttrValueKey, collectedValues);
                } else {
                    //if there are more than one values in the array write only the first value
                    object.addCustomAttribute( sAttrValueKey, lTmpValues[0]);
                }
                bAddedAtt = true;
            }
        }else{
            LOG.warn("no custom attribute handler");
        }
        Tasklogger.endFunction("TxConverter.setCustomValues");
        return bAddedAtt;
    }
}
