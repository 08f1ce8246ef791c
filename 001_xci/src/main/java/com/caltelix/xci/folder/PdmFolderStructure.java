package com.caltelix.xci.folder;

import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderImportTaskInput;
import com.caltelix.xci.db.xciDB1.DBAdapter;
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

/**
 * Builds the whole folder tree eagerly in the constructor, so PDM errors surface at construction.
 */
public class PdmFolderStructure {
    private static final Logger LOG = LogManager.getLogger(PdmFolderStructure.class);
    PdmFolderObject root;

    public PdmFolderStructure(IPdmSession ctx, String rootObjectUid) throws PdmException {
        // The root is treated as a folder no matter what type the uid actually has.
        IPdmModelObject mop = ctx.getModelObjectProxy(rootObjectUid);
        root = new PdmFolderObject(mop);
        root.expandAll(ctx);
    }

    /**
     * creates the input for the ENOVIA-Folder-Import task for designs.
     * @param ctx ctx
     * @param db db
     * @param configurationContext context used to resolve the configured revision of parts
     * @param bookmark use bookmark instead of folder types
     * @return the packaged input for the ENOVIA-Folder-Import task
     * @throws PdmException e
     * @throws EnoviaException e
     */
    public TSI3DXBatchFolderImportTaskInput createInputForFolderImport(IPdmSession ctx, DBAdapter db,
            IPdmModelObject configurationContext, boolean bookmark)
            throws PdmException, EnoviaException {
        LOG.debug("createInputForFolderImport start");
        IEnoviaDefaults enoviaDefaults = Connector.getDefaults();
        TSI3DXBatchFolderImportTaskInput input = new TSI3DXBatchFolderImportTaskInput();
        try {
            // The root name is used both as the root folder name and as the name of the single top
            // folder entry.
            String objectName = PdmSystem.getInstance().getObjectNameValue(ctx, root.mop);
            // The root arrays always hold exactly one element, with matching positions.
            input.rootFolderUid = new String[] { root.mop.getUid() };
            input.rootFolderNames = new String[] { objectName };
            if (bookmark) {
                input.rootFolderTypes = new String[] { enoviaDefaults.getRootBookmarkObjectType() };
            } else {
                input.rootFolderTypes = new String[] { enoviaDefaults.getRootFolderObjectType() };
            }
            // Exactly one top-level folder, the root, with all content nested beneath it.
            input.folders = new TSI3DXBatchFolderImportTaskInput.EnoviaFolder[1];
            input.folders[0] = new TSI3DXBatchFolderImportTaskInput.EnoviaFolder();
            input.folders[0].folderName = objectName;
            if (bookmark) {
                input.folders[0].folderType = enoviaDefaults.getBookmarkObjectType();
            } else {
                input.folders[0].folderType = enoviaDefaults.getFolderObjectType();
            }
            // Fills the nested children in place; the returned input is complete only after this
            // call.
            root.addChildrenToInputForFolderImport(ctx, db, input, input.folders[0], configurationContext, bookmark);
        } finally {
            LOG.debug("createInputForFolderImport end");
        }
        return input;
    }

    /**
     * this method will resolve the parts of the PdmStructure to the configured Revision and return the objects to allow
     * processing of those objects
     * @param session session
     * @param configurationContext context used to resolve the configured revision of parts
     * @return return value
     */
    public IPdmModelObject[] getDesigns(IPdmSession session, IPdmModelObject configurationContext) {
        // The result is ordered and free of duplicates; it is empty if no parts or revisions
        // resolve.
        List<IPdmModelObject> objects = new ArrayList<>();
        root.getDesigns(session, configurationContext, objects);
        return objects.toArray(new IPdmModelObject[objects.size()]);
    }

    /**
     * this method will collect the documents of the PdmStructure and return the objects to allow
     * processing of those objects
     * @param session session
     * @param configurationContext passed on to subfolders
     * @return return value
     */
    public IPdmModelObject[] getDocuments(IPdmSession session, IPdmModelObject configurationContext) {
        // Empty if the tree holds no documents.
        List<IPdmModelObject> objects = new ArrayList<>();
        root.getDocuments(session, configurationContext, objects);
        return objects.toArray(new IPdmModelObject[objects.size()]);
    }

}
