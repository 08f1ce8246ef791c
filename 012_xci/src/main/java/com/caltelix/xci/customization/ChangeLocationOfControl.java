package com.caltelix.xci.customization;

import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles changes to the location of control.
 */
public class ChangeLocationOfControl implements ICustomization {
    private static final Logger    LOG         = LogManager.getLogger(ChangeLocationOfControl.class);

    private IPdmSession            session;
    private DBAdapter              dbAdapter;

    /**
     * Default constructor
     */
    public ChangeLocationOfControl() {
    }

    /**
     * Set with the pdm session and the db adapter.
     * @param session the pdm session to use for interacting with PDM
     * @param dbAdapter the db adapter to use for accessing the xCI database
     */
    public void setContext(final IPdmSession session, final DBAdapter dbAdapter) {
        this.session = session;
        this.dbAdapter = dbAdapter;
    }

    /**
     * Checkout modelobject with obids.
     * @param user user to take ownership
     * @param group group to set ownership
     * @param obids the modelobject to checkout
     * @throws PdmException If an error occured during checkout.
     */
    protected void checkoutTC(final String user, final String group, final String... obids) throws PdmException {
        // An empty obids skips the PDM lookup entirely; the same guard appears in every helper
        // below.
        if (obids.length > 0) {
            IPdmModelObject[] modelObjectProxies = session.getModelObjectProxies(obids);
            List<IPdmModelObject> list = new ArrayList<>(modelObjectProxies.length);
            for (int i = 0; i < modelObjectProxies.length; i++) {
                // Null proxies are obids the session could not resolve; here they are skipped
                // silently, unlike in the flag-driven ownership change which throws.
                if (modelObjectProxies[i] != null) {
                    // Only objects not yet checked out are collected, so calling this twice on the
                    // same obids checks out nothing the second time.
                    if (!PdmSystem.getInstance().isCheckedOut(session, modelObjectProxies[i])) {
                        list.add(modelObjectProxies[i]);
                    }
                }
            }
            // Checkout is called once with the whole batch, and not at all when every object was
            // already checked out or unresolved.
            if (!list.isEmpty()) {
                PdmSystem.getInstance().checkout(session, user, group, list.toArray(new IPdmModelObject[list.size()]));
            }
        }
    }

    /**
     * Checkin modelobject with obids.
     * @param obids the modelobject to checkin
     * @throws PdmException If an error occured during checkin.
     */
    protected void checkinTC(final String... obids) throws PdmException {
        if (obids.length > 0) {
            IPdmModelObject[] modelObjectProxies = session.getModelObjectProxies(obids);
            List<IPdmModelObject> list = new ArrayList<>(modelObjectProxies.length);
            for (int i = 0; i < modelObjectProxies.length; i++) {
                if (modelObjectProxies[i] != null) {
                    // Mirror of checkoutTC: only objects currently checked out are checked in, so
                    // repeated calls are harmless.
                    if (PdmSystem.getInstance().isCheckedOut(session, modelObjectProxies[i])) {
                        list.add(modelObjectProxies[i]);
                    }
                }
            }
            if (!list.isEmpty()) {
                PdmSystem.getInstance().checkin(session, list.toArray(new IPdmModelObject[list.size()]));
            }
        }
    }

    /**
     * Change ownership of modelobject with obids.
     * @param user user to take ownership
     * @param group group to set ownership
     * @param changePart parts are to be changed
     * @param changeRevision revisions are the be changed
     * @param changeDocument documents are to be changed
     * @param changeOther other objects to be changed
     * @param obids list of obid of modelobjects to set ownership
     * @throws PdmException If an error occured during setting ownership or an obid has no object.
     */
    protected void changeOwnershipTC(final String user, final String group, final boolean changePart, final boolean changeRevision, final boolean changeDocument, final boolean changeOther, final String... obids) throws PdmException {
        // With all four flags false nothing is resolved or changed, and unresolved obids are not
        // even detected.
        if (changePart || changeRevision || changeDocument || changeOther) {
            if (obids.length > 0) {
                // A set, because several revisions of one part yield the same part uid, and a
                // revision can be added both as itself and through its part; each uid is changed
                // only once.
                Set<String> set = new HashSet<>();

                IPdmModelObject[] modelObjectProxies = session.getModelObjectProxies(obids);
                for (int i = 0; i < modelObjectProxies.length; i++) {
                    if (modelObjectProxies[i] != null) {
                        // Revision types are tested first, so a revision is never treated as a
                        // document or "other" object.
                        if (PdmSystem.getInstance().isRevisionType(session, modelObjectProxies[i])) {
                            if (changeRevision) {
                                set.add(modelObjectProxies[i].getUid());
                            }
                            if (changePart) {
                                // With changePart the owning part is changed even when
                                // changeRevision is false, so a revision obid can change only its
                                // part.
                                set.add(PdmSystem.getInstance().getPartForRevision(session, modelObjectProxies[i]).getUid());
                            }
                        }
                        else if (PdmSystem.getInstance().isDocumentType(session, modelObjectProxies[i])) {
                            if (changeDocument) {
                                set.add(modelObjectProxies[i].getUid());
                            }
                        }
                        else if (changeOther) {
                            set.add(modelObjectProxies[i].getUid());
                        }
                        else {
                            if (LOG.isTraceEnabled()) {
                                LOG.trace(getDescriptor() + ".changeOwnershipTC object " + modelObjectProxies[i] + " not handled");
                            }
                        }
                    }
                    else {
                        // Unlike checkout and checkin, an unresolved obid aborts the whole call
                        // before any ownership is changed.
                        throw new PdmException(getDescriptor() + ".changeOwnershipTC no object found for OBID '" + obids[i] + "'");
                    }
                }

                if (!set.isEmpty()) {
                    // Delegates with uids, not the original obids; this overload resolves them
                    // again into proxies.
                    changeOwnershipTC(user, group, set.toArray(new String[set.size()]));
                }
            }
        }
    }

    /**
     * Set ownership of modelobject with obids.
     * @param user user to take ownership, if null the session user is set
     * @param group group to set ownership, if null the session group is set
     * @param obids list of obid of modelobjects to change ownership
     * @throws PdmException If an error occured during setting ownership.
     */
    protected void changeOwnershipTC(final String user, final String group, final String... obids) throws PdmException {
        if (obids.length > 0) {
            IPdmModelObject userObject;
            // A null user or group falls back to the session's own user or group.
            if (user == null) {
                userObject = session.getUser();
                LOG.debug(getDescriptor() + ".changeOwnershipTC setting user to session user - " + userObject);
            }
            else {
                userObject = session.getModelObjectProxy(user);
                LOG.debug(getDescriptor() + ".changeOwnershipTC setting user to " + userObject);
            }

            IPdmModelObject groupObject;
            if (group == null) {
                groupObject = session.getGroup();
                LOG.debug(getDescriptor() + ".changeOwnershipTC setting group to session user - " + groupObject);
            }
            else {
                groupObject = session.getModelObjectProxy(group);
                LOG.debug(getDescriptor() + ".changeOwnershipTC setting group to " + groupObject);
            }

            IPdmModelObject[] modelObjectProxies = session.getModelObjectProxies(obids);
            // One call changes user and group for all objects together.
            PdmSystem.getInstance().changeOwnership(session, userObject, groupObject, modelObjectProxies);
        }
    }

    /**
     * Get ownership of modelobject with obids (from xci database).
     * @param obids list of obid of modelobjects
     * @return result
     */
    protected Exist.Owner[] getIsOwnedDB(final String... obids) {
        // result is index-aligned with obids: result[i] is the owner of obids[i].
        Exist.Owner[] result = new Exist.Owner[obids.length];

        // Holds one ID per obid, at the same index, for the Exist lookup below.
        String[] v6Ids = new String[obids.length];
        // get the IDs from the products
        Product.ProductData[] byItemRevOBID = dbAdapter.getProduct().getByItemRevOBID(obids);
        for (int i = 0; i < byItemRevOBID.length; i++) {
            if (byItemRevOBID[i] != null) {
                v6Ids[i] = byItemRevOBID[i].v6XID;
            }
        }

        // get the IDs from the documents
        Document.DocumentData[] byDatasetOBID = dbAdapter.getDocument().getByDatasetOBID(obids);
        // Runs after the product lookup, so when an obid matches both a product and a document,
        // the document's v6XID wins.
        for (int i = 0; i < byDatasetOBID.length; i++) {
            if (byDatasetOBID[i] != null) {
                v6Ids[i] = byDatasetOBID[i].v6XID;
            }
        }

        // get the exists with the collected IDs
        Exist.ExistData[] datas = dbAdapter.getExist().get(v6Ids);
        for (int i = 0; i < datas.length; i++) {
            if (datas[i] != null) {
                result[i] = datas[i].owner;
            }
            else {
                // Missing Exist data is reported as UNKNOWN rather than null, so callers can rely
                // on non-null entries.
                result[i] = Exist.Owner.UNKNOWN;
            }
        }

        return result;
    }

    /**
     * Change the location of control to V6 for specified modelobjects.
     * @param obids the modelobject for which change the loc
     * @throws Exception if change of LoC fails
     * @see #getIsOwnedDB(String[])
     * @see #changeOwnershipTC(String, String, boolean, boolean, boolean, boolean, String[])
     */
    public void changeLOCtoV6(final String... obids) throws Exception {
        // With every flag false the flag-driven overload returns without touching PDM, so this
        // call changes no ownership.
        changeOwnershipTC(null, null, false, false, false, false, obids);
    }

    /**
     * Called when change loc was successful.
     * @param obids the modelobjects for which the loc was changed
     * @throws Exception from interface
     * @see #changeLOCtoV6(String[])
     */
    public void finishChangeLOCtoV6(final String... obids) throws Exception {
    }

    /**
     * Change the location of control to XPDM for specified modelobjects.
     * @param obids the modelobjects for which change the loc
     * @throws Exception if change of LoC fails
     * @see #getIsOwnedDB(String[])
     * @see #checkoutTC(String, String, String[])
     */
    public void changeLOCtoXPDM(final String... obids) throws Exception {
        // TODO implement
    }

    /**
     * Called when change loc was successful.
     * @param obids the modelobject for which the loc was changed
     * @throws Exception from interface
     * @see #changeLOCtoXPDM(String[])
     */
    public void finishChangeLOCtoXPDM(final String... obids) throws Exception {
        // Same call as changeLOCtoV6; with all flags false it does nothing.
        changeOwnershipTC(null, null, false, false, false, false, obids);
    }

    /**
     * Determine the LoC for given obids.
     * @param obids the modelobjects for which retrieve the LoC
     * @return the owner
     */
    public Exist.Owner[] getOwnership(final String... obids) {
        // Ownership is read only from the xCI database, not from PDM.
        return getIsOwnedDB(obids);
    }

    @Override
    public final String getCustomizationType() {
        return "ChangeLocationOfControl";
    }

    @Override
    public String getDescriptor() {
        // The "DEFAULT_" prefix marks this built-in implementation; every log message and
        // exception here starts with it.
        return "DEFAULT_" + getCustomizationType();
    }

}
