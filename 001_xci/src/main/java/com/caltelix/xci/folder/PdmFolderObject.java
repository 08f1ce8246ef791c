/*
 * Builds an in-memory tree of a PDM folder's contents and turns it into import input or flat lists
 * of model objects. expandAll walks the PDM system recursively and wraps each child as a folder,
 * part, revision or document node in content; the other methods then walk that same tree depth
 * first. addChildrenToInputForFolderImport mirrors the tree into the import task's folder objects,
 * looking up existing V6 identities in the database. getDesigns and getDocuments gather model
 * objects into a caller-supplied list without duplicates. expandAll must run before the others,
 * since they only read content.
 */
package com.caltelix.xci.folder;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderImportTaskInput;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.IEnoviaDefaults;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PdmFolderObject extends PdmObject {
    private static final Logger LOG = LogManager.getLogger(PdmFolderObject.class);
    /**
     * Child nodes in the order the PDM system returned them; filled only by expandAll and read by
     * index elsewhere, so position i here matches slot i of the import children array.
     */
    final List<PdmObject> content;

    PdmFolderObject(IPdmModelObject mop) {
        super(mop);
        content = new ArrayList<>();
    }

    /**
     * scans the PDM System for all content inside this folder.
     * the method will be called again if this folder contains subfolders.
     * @param ctx context
     * @throws PdmException e
     */
    public void expandAll(IPdmSession ctx) throws PdmException {
        // Entries are appended without clearing content, so this is meant to run once per node;
        // calling it again would add every child a second time.
        IPdmModelObject[] objects = PdmSystem.getInstance().getFolderContent(ctx, mop);
        // A null result leaves content empty instead of failing.
        if (objects != null) {
            for (IPdmModelObject object : objects) {
                // The type checks run in this order, so an object matching several is taken as the
                // first match; an object matching none is skipped and never appears in content.
                if (PdmSystem.getInstance().isFolderType(ctx, object)) {
                    PdmFolderObject child = new PdmFolderObject(object);
                    content.add(child);
                    // The whole subtree is expanded before the next sibling is examined, so
                    // recursion depth follows the folder nesting in the PDM system.
                    child.expandAll(ctx);
                } else if (PdmSystem.getInstance().isPartType(ctx, object)) {
                    PdmPartObject child = new PdmPartObject(object);
                    content.add(child);
                } else if (PdmSystem.getInstance().isRevisionType(ctx, object)) {
                    PdmRevisionObject child = new PdmRevisionObject(object);
                    content.add(child);
                } else if (PdmSystem.getInstance().isDocumentType(ctx, object)) {
                    PdmDocumentObject child = new PdmDocumentObject(object);
                    content.add(child);
                }
            }
        }
    }

    /**
     * fills the children of the given import folder from the content of this folder
     * @param ctx ctx
     * @param db db
     * @param input in
     * @param folder the import folder to fill
     * @param configurationContext context used to resolve the configured revision of parts
     * @param bookmark use bookmark instead of folder types
     * @throws PdmException e
     * @throws EnoviaException e
     */
    public void addChildrenToInputForFolderImport(IPdmSession ctx, DBAdapter db, TSI3DXBatchFolderImportTaskInput input,
            TSI3DXBatchFolderImportTaskInput.EnoviaFolder folder,
            IPdmModelObject configurationContext, boolean bookmark)
            throws PdmException, EnoviaException {
        // One slot per child node; a slot stays null when its part's revision can't be resolved or
        // when no database record with non-empty external ID, revision name and type exists.
        folder.children = new TSI3DXBatchFolderImportTaskInput.EnoviaObject[content.size()];
        // Defaults are fetched once and reused for every subfolder type at this level.
        IEnoviaDefaults enoviaDefaults = Connector.getDefaults();
        for (int i = 0; i < content.size(); i++) {
            PdmObject obj = content.get(i);
            if (obj instanceof PdmFolderObject) {
                // if the element at i is a subfolder, use the recursive method for that folder to fill the content
                folder.children[i] = new TSI3DXBatchFolderImportTaskInput.EnoviaFolder();
                ((TSI3DXBatchFolderImportTaskInput.EnoviaFolder) folder.children[i]).folderName = PdmSystem.getInstance()
                        .getObjectNameValue(ctx, obj.mop);
                // The flag is passed down unchanged, so every nested folder in the tree gets the
                // same kind, bookmark or folder.
                if (bookmark) {
                    ((TSI3DXBatchFolderImportTaskInput.EnoviaFolder) folder.children[i]).folderType = enoviaDefaults
                            .getBookmarkObjectType();
                } else {
                    ((TSI3DXBatchFolderImportTaskInput.EnoviaFolder) folder.children[i]).folderType = enoviaDefaults
                            .getFolderObjectType();
                }
                PdmFolderObject fobj = (PdmFolderObject) obj;
                // The new child entry is passed as the folder to fill, so the nesting of the
                // import input mirrors the PDM folder tree.
                fobj.addChildrenToInputForFolderImport(ctx, db, input,
                        (TSI3DXBatchFolderImportTaskInput.EnoviaFolder) folder.children[i], configurationContext,
                        bookmark);
            } else if (obj instanceof PdmPartObject) {
                IPdmModelObject latestRevision;
                try {
                    // Parts are mapped through the revision configured for configurationContext,
                    // not their own model object, so the database lookup below uses that
                    // revision's uid.
                    latestRevision = PdmSystem.getInstance().getStructureResolutionService(ctx)
                            .getConfiguredRevision(obj.mop, configurationContext);
                } catch (Exception e) {
                    // Any resolution failure is logged and the part skipped, leaving its slot null
                    // instead of aborting the whole import.
                    LOG.error("Ignoring error for " + obj.mop + " :" + e.getMessage());
                    continue;
                }
                PdmSystem.getInstance().getPartIdValue(ctx, latestRevision);
                PdmSystem.getInstance().getRevisionIdValue(ctx, latestRevision);
                // An empty or null identifier means no stored record for this revision, and the
                // slot stays null.
                String v6PartXID = db.getProduct().getExistingV6Xid(latestRevision.getUid());
                if (!StringUtil.isNullOrEmpty(v6PartXID)) {
                    // Only the first element of the result is read, matching the single identifier
                    // requested.
                    Product.ProductData product[] = db.getProduct().get(new String[] { v6PartXID });
                    // External ID, revision name and type must all be non-empty to build a design
                    // entry; physicalId is copied without that check.
                    if (product[0] != null && !StringUtil.isNullOrEmpty(product[0].v6ExternalID)
                            && !StringUtil.isNullOrEmpty(product[0].v6RevisionName)
                            && !StringUtil.isNullOrEmpty(product[0].v6Type)) {
                        folder.children[i] = new TSI3DXBatchFolderImportTaskInput.EnoviaDesign();
                        ((TSI3DXBatchFolderImportTaskInput.EnoviaDesign) folder.children[i]).designName = product[0].v6ExternalID;
                        ((TSI3DXBatchFolderImportTaskInput.EnoviaDesign) folder.children[i]).designType = product[0].v6Type;
                        ((TSI3DXBatchFolderImportTaskInput.EnoviaDesign) folder.children[i]).designRevision = product[0].v6RevisionName;
                        ((TSI3DXBatchFolderImportTaskInput.EnoviaDesign) folder.children[i]).physicalId = product[0].v6ID;
                    }
                }
            } else if (obj instanceof PdmRevisionObject) {
                // Revision nodes are used as they are, with no configured-revision resolution,
                // then looked up and mapped the same way as parts.
                PdmSystem.getInstance().getPartIdValue(ctx, obj.mop);
                PdmSystem.getInstance().getRevisionIdValue(ctx, obj.mop);
                String v6ProductXID = db.getProduct().getExistingV6Xid(obj.mop.getUid());
                if (!StringUtil.isNullOrEmpty(v6ProductXID)) {
                    Product.ProductData product[] = db.getProduct().get(new String[] { v6ProductXID });
                    if (product[0] != null && !StringUtil.isNullOrEmpty(product[0].v6ExternalID)
                            && !StringUtil.isNullOrEmpty(product[0].v6RevisionName) && !StringUtil
                            .isNullOrEmpty(product[0].v6Type)) {
                        folder.children[i] = new TSI3DXBatchFolderImportTaskInput.EnoviaDesign();
                        ((TSI3DXBatchFolderImportTaskInput.EnoviaDesign) folder.children[i]).designName = product[0].v6ExternalID;
                        ((TSI3DXBatchFolderImportTaskInput.EnoviaDesign) folder.children[i]).designType = product[0].v6Type;
                        ((TSI3DXBatchFolderImportTaskInput.EnoviaDesign) folder.children[i]).designRevision = product[0].v6RevisionName;
                        ((TSI3DXBatchFolderImportTaskInput.EnoviaDesign) folder.children[i]).physicalId = product[0].v6ID;
                    }
                }
            } else if (obj instanceof PdmDocumentObject) {
                // Documents are looked up in the document table by their own uid and mapped to the
                // same design entry shape, requiring the same three fields.
                String v6DocumentXID = db.getDocument().getV6DocumentXID(obj.mop.getUid());
                if (!StringUtil.isNullOrEmpty(v6DocumentXID)) {
                    Document.DocumentData document[] = db.getDocument().get(new String[] { v6DocumentXID });
                    if (document[0] != null && !StringUtil.isNullOrEmpty(document[0].v6ExternalID)
                            && !StringUtil.isNullOrEmpty(document[0].v6RevisionName)
                            && !StringUtil.isNullOrEmpty(document[0].v6Type)) {
                        folder.children[i] = new TSI3DXBatchFolderImportTaskInput.EnoviaDesign();
                        ((TSI3DXBatchFolderImportTaskInput.EnoviaDesign) folder.children[i]).designName = document[0].v6ExternalID;
                        ((TSI3DXBatchFolderImportTaskInput.EnoviaDesign) folder.children[i]).designType = document[0].v6Type;
                        ((TSI3DXBatchFolderImportTaskInput.EnoviaDesign) folder.children[i]).designRevision = document[0].v6RevisionName;
                        ((TSI3DXBatchFolderImportTaskInput.EnoviaDesign) folder.children[i]).physicalId = document[0].v6ID;
                    }
                }
            }
        }
    }

    /**
     * this method will resolve the parts of the PdmStructure to the configured Revision and return the objects to allow
     * processing of those objects
     * @param ctx ctx
     * @param configurationContext context used to resolve the configured revision of parts
     * @param objects resulting list
     */
    public void getDesigns(IPdmSession ctx, IPdmModelObject configurationContext,
            List<IPdmModelObject> objects) {
        // Walks depth first, so results from a subfolder land at that subfolder's position, before
        // its later siblings.
        for (int i = 0; i < content.size(); i++) {
            PdmObject obj = content.get(i);
            if (obj instanceof PdmFolderObject) {
                // if the element at i is a subfolder, use the recursive method for that folder to fill the content
                PdmFolderObject folderObj = (PdmFolderObject) obj;
                folderObj.getDesigns(ctx, configurationContext, objects);
            } else if (obj instanceof PdmPartObject) {
                PdmPartObject partObj = (PdmPartObject) obj;
                IPdmModelObject latestRevision;
                try {
                    latestRevision = PdmSystem.getInstance()
                            .getStructureResolutionService(ctx)
                            .getConfiguredRevision(partObj.mop, configurationContext);
                } catch (Exception e) {
                    // A part whose configured revision can't be resolved is logged and left out of
                    // the result.
                    LOG.error("Ignoring error for " + obj.mop + " :" + e.getMessage());
                    continue;
                }
                // Deduplicates with the list's contains: if parts A and B both resolve to revision
                // R, R is added once, at A's position. Each check scans the list.
                if (!objects.contains(latestRevision)) {
                    objects.add(latestRevision);
                }
            } else if (obj instanceof PdmRevisionObject) {
                PdmRevisionObject revisionObj = (PdmRevisionObject) obj;
                // Revision nodes are added as they are, also deduplicated against revisions
                // already gathered from parts.
                if (!objects.contains(revisionObj.mop)) {
                    objects.add(revisionObj.mop);
                }
            }
        }
    }

    /**
     * this method will collect the documents of the PdmStructure and return the objects to allow
     * processing of those objects
     * @param ctx ctx
     * @param configurationContext passed on to subfolders
     * @param objects resulting list
     */
    public void getDocuments(IPdmSession ctx, IPdmModelObject configurationContext,
            List<IPdmModelObject> objects) {
        // Only folders and documents are considered; parts and revisions are ignored, and
        // configurationContext is only handed on to subfolders.
        for (int i = 0; i < content.size(); i++) {
            PdmObject obj = content.get(i);
            if (obj instanceof PdmFolderObject) {
                // if the element at i is a subfolder, use the recursive method for that folder to fill the content
                PdmFolderObject folderObj = (PdmFolderObject) obj;
                folderObj.getDocuments(ctx, configurationContext, objects);
            } else if (obj instanceof PdmDocumentObject) {
                PdmDocumentObject documentObj = (PdmDocumentObject) obj;
                // A document found in several folders is added once, at its first position in the
                // depth-first walk.
                if (!objects.contains(documentObj.mop)) {
                    objects.add(documentObj.mop);
                }
            }
        }
    }
}
