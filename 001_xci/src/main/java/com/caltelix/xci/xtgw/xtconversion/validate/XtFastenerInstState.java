package com.caltelix.xci.xtgw.xtconversion.validate;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

import java.util.Arrays;
import java.util.List;

/**
 * XpdmXml Instance-object handling
 *
 */
class XtFastenerInstState extends XtState {

    /**
     * Positive list of final states.
     */
    public static final List<StateList> POSITIVE_STATES = Arrays.asList(StateList.OK, StateList.SKIP_NOT_MODIFIED,
            StateList.SKIP_XPDM_MASTERED, StateList.SKIP_XPDM_ORIGINATED);

    /**
     * Final state listing.
     *
     * To be kept in sync with {@link #POSITIVE_STATES}
     */
    enum StateList {
        /** State tracking initial untracked creation */
        UNKNOWN,
        /** OK */
        OK, //
        /** Operation FAILED */
        FAILED, //
        /** Modified (v6) attribute values only, for example the linked-file relationship */
        SKIP_NOT_MODIFIED, //
        /** Already v6-mastered */
        SKIP_XPDM_MASTERED, //
        /** Already v6-originated */
        SKIP_XPDM_ORIGINATED, //

        /** failed: no-write-access for itemrevision */
        ITEMREV_NO_WRITE_ACCESS, //
        /** failed: no-write-access for fastenerInstance */
        BVR_NO_WRITE_ACCESS, //

        /** failed: UID-External not defined */
        UIDEXTERNAL_NOTDEFINED, //
        /** failed: the field value exceeds it's allowed maximum length */
        ATTRIBUTE_VALUE_TOO_LONG, //
        /** failed: no-write-access for child itemrevision */
        CHILD_ITEMREV_NO_WRITE_ACCESS //
    }

    /** Tracking the state,  */
    private StateList state = StateList.UNKNOWN;

    /** the V6 Target BOM line (if known) */
    private IPdmModelObject bvr = null;

    /** the V6 parent itemrevision (if known) */
    private IPdmModelObject parentRev = null;

    /** the V6 child itemrevision (if known) */
    private IPdmModelObject childRev = null;

    /** the V6 child item (if known) */
    private IPdmModelObject childItem = null;

    /**
     * Constructor, to set state
     */
    public XtFastenerInstState(StateList state) {
        this.state = state;
        // bvr is already null by default; only the state actually varies between constructors.
        this.bvr = null;
    }

    /**
     * constructs state tracking initial untracked creation
     */
    public XtFastenerInstState() {
        this.state = StateList.UNKNOWN;
        this.bvr = null;
    }

    /**
     * BVR, if known set
     *
     * @return the BVR
     */
    public IPdmModelObject getBvr() {
        return bvr;
    }

    /**
     * Sets BVR when known
     *
     * @param bvr
     *            the BVR
     */
    public void setBvr(IPdmModelObject bvr) {
        this.bvr = bvr;
    }

    /**
     * Sets final state
     *
     * @param state
     *            the final validation state
     */
    public void setState(StateList state) {
        this.state = state;
    }

    /**
     * The final validation state is the initial set state; final aggregated state if aggregation is called
     *
     * @return the final validation state
     */
    public StateList getState() {
        return state;
    }

    /**
     * Sets parent (itemrevision)
     *
     * @param parentRev
     *            the parent (itemrevision)
     */
    public void setParentItemRev(IPdmModelObject parentRev) {
        this.parentRev = parentRev;
    }

    /**
     * Gets the link parent (if known)
     *
     * @return the parent (if known)
     */
    public IPdmModelObject getParentItemRev() {
        return parentRev;
    }

    /**
     * Sets the child
     *
     * @param childRev
     *            the child-object
     */
    public void setChildItemRev(IPdmModelObject childRev) {
        this.childRev = childRev;
    }

    /**
     * Gets the child (if known)
     *
     * @return the child-object
     */
    public IPdmModelObject getChildItemRev() {
        return childRev;
    }

    /**
     * Sets the child item
     *
     * @param childItem
     *            the child-object
     */
    public void setChildItem(IPdmModelObject childItem) {
        this.childItem = childItem;
    }

    /**
     * Gets the child item (if known)
     *
     * @return the child-object
     */
    public IPdmModelObject getChildItem() {
        return childItem;
    }
}
