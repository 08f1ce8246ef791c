/*
 * Static helpers used during conversion to choose PDM document names and revisions for
 * representations, and to read release status and configured file formats. A document name is
 * either reused from the database record for a representation's MUID or generated by the
 * customizable naming handler. Generated names are checked for uniqueness against the caller's
 * list of names made in this run and against datasets already in the database. Revision lookups
 * resolve a stored document OBID to a PDM proxy and ask PdmSystem for its revision value, while
 * the format and AUX helpers match a format string against the V6 file format list from Settings.
 */
package com.caltelix.xci.xtgw.xtconversion;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.customization.CustomDocumentNaming;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmXml;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utillities
 */
public class XtUtil {
    /**
     * Logger
     */
    private static final Logger LOG = LogManager.getLogger(XtUtil.class);
    /**
     * Resolved once when the class loads and shared by every naming call; its getPdmDocumentName
     * must yield a different candidate for each index, or the naming loop below aborts.
     */
    private static final CustomDocumentNaming documentNamingHandler = Customization.get().getCustInstance(CustomDocumentNaming.class);

    /**
     * Reuses the stored dataset name when the MUID already has one; otherwise tries handler
     * candidates for index 1, 2, ... and takes the first that is neither in generatedDocumentNames
     * nor an existing dataset. The accepted name is appended to that list, so passing one list
     * through a whole run keeps names unique. Any failure, including a repeated candidate, is
     * logged and yields the plain representation name, which is not recorded in the list.
     */
    public static String getDocumentNameForRepresentation(IPdmSession pdmSession, DBAdapter dbAdapter, String representationName, String representationType
            , String representationMUID, IPdmModelObject productinst, String itemRevision, String itemType, String itemRevMaster, List<String> generatedDocumentNames
            , boolean reuse_allowed, String position) {
        Tasklogger.startFunction("XtUtil.getDocumentNameForRepresentation");
        String pdmDocumentName = null;
        try {
            // A non-empty hit means the representation was converted before, so its name stays
            // stable across runs and neither the handler nor the list is consulted.
            String olddocname = dbAdapter.getDocument().getExistingDatasetNameForXid(representationMUID);
            if (StringUtil.isNullOrEmpty(olddocname)) {
                // No upper bound: the loop ends only when a free name appears or the repeat check
                // below throws.
                for (int idx = 1; ; idx++) {
                    String name = documentNamingHandler.getPdmDocumentName(idx, pdmSession, productinst, itemRevision, itemType, itemRevMaster, representationName, representationType,
                            reuse_allowed, position);

                    // The key joins the product instance UID (empty without one), item revision,
                    // item type and name, so one name may recur under another revision, type or
                    // instance; e.g. UID u1, revision A, type T, name N gives key u1ATN.
                    if (!generatedDocumentNames.contains((productinst == null ? "" : productinst.getUid()) + itemRevision + itemType + name)) {
                        if (productinst == null) {
                            // Without a product instance, the name must be free among all datasets
                            // of this item revision and type.
                            if (!dbAdapter.getDocument().datasetNameExist(name, itemRevision, itemType)) {
                                pdmDocumentName = name;
                                break;
                            }
                        } else {
                            // we test for dataset name for each productinst obid
                            // to ensure same document name is not assigned to different xpdmxmls
                            if ((!dbAdapter.getDocument()
                                    .datasetNameExistInContext(name, itemRevision, itemType, (productinst == null ? "" : productinst.getUid())))) {
                                pdmDocumentName = name;
                                break;
                            }
                        }
                    }
                    // pdmDocumentName still holds the previous index's candidate here: if index 1
                    // gave N and N was taken, and index 2 gives N again, the handler cannot
                    // progress and the exception, caught below, stops an endless loop.
                    if (pdmDocumentName != null && pdmDocumentName.equals(name)) {
                        throw new PdmException("getPdmDocumentName does not generate a new Document name for index " + idx);
                    }
                    // Kept only for the repeat check; on success the accepted name is set before
                    // the loop breaks, so this line is not reached.
                    pdmDocumentName = name;
                }
                // Records the accepted name so later calls in the same run with the same key skip
                // it even before it is saved to the database.
                generatedDocumentNames.add((productinst == null ? "" : productinst.getUid()) + itemRevision + itemType + pdmDocumentName);
            } else {
                pdmDocumentName = olddocname;
            }
        } catch (Exception e) {
            LOG.error("error on generating DatasetName at " + productinst + " - will use plain representation name '" + representationName + "'", e);
            pdmDocumentName = representationName;
        } finally {
            Tasklogger.endFunction("XtUtil.getDocumentNameForRepresentation");
        }
        return pdmDocumentName;
    }

    /**
     * A given format document supplies its own document id as the name; only when there is none,
     * or its id is null, does getDocumentNameForRepresentation generate one. Errors also fall back
     * to the representation name.
     */
    public static String getFormatDocumentNameForRepresentation(IPdmSession pdmSession, DBAdapter dbAdapter, IPdmModelObject formatDocument, String representationName, String representationType
            , String representationMUID, IPdmModelObject productinst, String itemRevision, String itemType, String itemRevMaster, List<String> generatedDocumentNames
            , boolean reuse_allowed, String position) {
        Tasklogger.startFunction("XtUtil.getFormatDocumentNameForRepresentation");
        String pdmDocumentName = null;
        try {
            if (formatDocument != null) {
                pdmDocumentName = PdmSystem.getInstance().getDocumentIdValue(pdmSession, formatDocument);
            }
            // TODO: here we have to introduce some logic on different format documents -
            // if we detect we need to switch from one document type (e.g. MS Word) to another (e.g. MS PowerPoint)
            // then we have to make sure in these different documents we should have different names
            // here the security is missing that using a fixed format document (see if formatDocument != null above) -
            // this will always use the same document

            if (pdmDocumentName == null) {
                pdmDocumentName = getDocumentNameForRepresentation(pdmSession, dbAdapter, representationName, representationType
                        , representationMUID, productinst, itemRevision, itemType, itemRevMaster, generatedDocumentNames
                        , reuse_allowed, position);
            }
        } catch (Exception e) {
            LOG.error("error on generating DatasetName at " + productinst + " - will use plain representation name '" + representationName + "'", e);
            pdmDocumentName = representationName;
        } finally {
            Tasklogger.endFunction("XtUtil.getDocumentNameForRepresentation");
        }
        return pdmDocumentName;
    }

    /**
     * Tries the document stored for the MUID first, then a search by item revision, document id,
     * item type and document revision. Exactly one search hit is used; several hits are only
     * logged, and zero or unresolved hits return null. A null MUID or any exception inside, even a
     * PdmException, surfaces as a new PdmException carrying only the message.
     */
    public static String getFormatDocumentRevisionFromDB(IPdmSession pdmSession, DBAdapter dbAdapter, String representationMUID, String itemRevision, String itemType,String documentId, String documentRevision)
            throws PdmException {
        if (representationMUID != null) {
            try {
                Document.DocumentData[] docs = dbAdapter.getDocument().get(new String[]{representationMUID});
                // Only one MUID is requested, so slot zero is its result; a null entry moves on to
                // the search.
                Document.DocumentData doc = docs[0];
                IPdmModelObject pdmDocument;
                if (doc != null) {
                    pdmDocument = pdmSession.getModelObjectProxy(doc.pdmDocumentOBID);
                    if (pdmDocument != null) {
                        return PdmSystem.getInstance().getDocumentRevisionValue(pdmSession, pdmDocument);
                    }
                }
                List<String> results = dbAdapter.getDocument().getFormatDocObidForTypeNameSubtype(itemRevision, documentId, itemType, documentRevision);
                if (results.size() == 1) {
                    pdmDocument = pdmSession.getModelObjectProxy(results.get(0));
                    if (pdmDocument != null) {
                        return PdmSystem.getInstance().getDocumentRevisionValue(pdmSession, pdmDocument);
                    }
                }
                if (results.size() > 1) {
                    LOG.warn("Found more than one result for [" + itemRevision + "]["+documentId+"]["+itemType+"]["+documentRevision+"]" );
                    for (String x : results) {
                        LOG.warn("   ["+x+"]");
                    }
                }
            } catch (Exception e) {
                throw new PdmException("getDocumentRevisionFromXpdmInfo: " + e.getMessage());
            }
        } else {
            throw new PdmException("getDocumentRevisionFromXpdmInfo: input is not valid");
        }
        return null;
    }

    /**
     * Both ids are required. Matches arrive sorted from the database and the first one alone
     * decides the revision; null when there is none or its OBID does not resolve to a proxy.
     */
    public static String getDocumentRevisionFromXpdmInfo(IPdmSession pdmSession, DBAdapter dbAdapter, String formatId, String docId)
            throws PdmException {
        if ((formatId != null) && (docId != null)) {
            try {
                Document.DocumentData[] infoMatches =
                        dbAdapter.getDocument().getExistingDocumentDataForFamilyInfoSorted(formatId, docId);

                if ((infoMatches != null) && (infoMatches.length > 0)) {
                    IPdmModelObject pdmDocument = pdmSession.getModelObjectProxy(infoMatches[0].pdmDocumentOBID);
                    if (pdmDocument != null) {
                        return PdmSystem.getInstance().getDocumentRevisionValue(pdmSession, pdmDocument);
                    }
                }
            } catch (Exception e) {
                throw new PdmException("getDocumentRevisionFromXpdmInfo: " + e.getMessage());
            }
        } else {
            throw new PdmException("getDocumentRevisionFromXpdmInfo: input is not valid");
        }
        return null;
    }

    /**
     * True only when the object reports at least one release status; null inputs, an empty or null
     * list and a PdmException all give false.
     */
    public static boolean hasReleaseStatus(IPdmSession pdmSession, IPdmModelObject object) {
        if (pdmSession != null && object != null) {
            try {
                String[] releaseStatus = PdmSystem.getInstance().getReleaseStatusList(pdmSession, object);
                if (releaseStatus == null || releaseStatus.length == 0) {
                    // Building the object string costs another PDM call, so it is done only with
                    // debug logging on.
                    if (LOG.isDebugEnabled()) {
                        String objectstr = PdmSystem.getInstance().getObjectStringValue(pdmSession, object);
                        LOG.debug("ReleaseStatusCheck not OK " + objectstr + " has no status");
                    }
                    return false;
                }
                return true;
            } catch (PdmException e) {
                LOG.error("cannot evaluate ReleaseStatus for " + object, e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Case-sensitive scan without a break, so with duplicate entries the last match wins: entries
     * X, Y, X for format X return the third. Null or empty input, or no match, gives null.
     */
    public static Conversion.V6PdmFileType.V6FileFormat getV6FileFormatForFormat(String format) {
        Conversion.V6PdmFileType.V6FileFormat out = null;
        if (!StringUtil.isNullOrEmpty(format)) {
            List<Conversion.V6PdmFileType.V6FileFormat> fileTypes = Settings.general().getConversion().getV6PdmFileType().getV6FileFormat();
            for (Conversion.V6PdmFileType.V6FileFormat t : fileTypes) {
                if (format.equals(t.getV6Format())) {
                    out = t;
                }
            }
        }
        return out;
    }

    /**
     * True only for a Rep3D link whose file format matches, ignoring case, a configured V6 format
     * whose AUX document type equals the document's type. Other link kinds, a null type list, a
     * missing file ref, or a Rep3DAggr owned by a 3D part give false.
     */
    public static boolean getAuxFlag(IPdmModelObject document, XpdmFileObject linkedObject, XpdmXml xpdmXML, Conversion.V6PdmFileType v6PdmFileTypes) {
        boolean auxflag = false;
        if (linkedObject instanceof Rep3D) {
            boolean aggr3d = false;
            if (linkedObject instanceof Rep3DAggr) {
                Product p = xpdmXML.get(Product.class, ((Rep3DAggr) linkedObject).getOwned());
                if (p != null && p.is3DPart()) {
                    aggr3d = true;
                }
            }
            if (!aggr3d && v6PdmFileTypes != null) {
                FileRef fileRef = linkedObject.getFileRef();
                if (fileRef != null) {
                    String fileRefFormat = fileRef.getFormat().getContent();
                    List<Conversion.V6PdmFileType.V6FileFormat> list = v6PdmFileTypes.getV6FileFormat();

                    if (list != null && list.size() > 0) {
                        // every format entry matching the file format is checked for an AUX document type
                        for (Conversion.V6PdmFileType.V6FileFormat v6FileFormat : list) {
                            String v6Format = v6FileFormat.getV6Format();
                            if (!StringUtil.isNullOrEmpty(v6Format) && v6Format.equalsIgnoreCase(fileRefFormat)
                                    && v6FileFormat != null && v6FileFormat.getAux() != null && document != null
                                    && document.getType() != null
                                    && document.getType().equals(v6FileFormat.getAux().getPdmDocType())) {
                                auxflag = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return auxflag;
    }
}
