package com.caltelix.xci.xtgw.xtconversion.validate;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

import java.util.Arrays;
import java.util.List;

/**
 * XpdmXml Link-object handling
 *
 */
class XtFileInstState extends XtState {

    /**
     * Positive list of final states.
     */
    public static final List<StateList> POSITIVE_STATES = Arrays.asList(
            StateList.OK//
            , StateList.SKIP_NOT_MODIFIED//
            , StateList.SKIP_XPDM_MASTERED//
            , StateList.SKIP_XPDM_ORIGINATED//
            , StateList.SKIP_CHILD_IGNORED//
            , StateList.SKIP_RELEASE_STATUS_UPDATE_PARENT //
            );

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
        /** Operation skipped: child (link or product-instance) was ignored */
        SKIP_CHILD_IGNORED, //
        /** Modified (v6) attribute values only, for example the linked-file relationship */
        SKIP_NOT_MODIFIED, //
        /** Already v6-mastered */
        SKIP_XPDM_MASTERED, //
        /** Already v6-originated */
        SKIP_XPDM_ORIGINATED, //

        /** failed: no-write-access for itemrevision */
        ITEMREV_NO_WRITE_ACCESS, //
        /** skipped: no-release-status update for parent-existing itemrevision */
        SKIP_RELEASE_STATUS_UPDATE_PARENT, //
        /** failed: UID-External not defined */
        UIDEXTERNAL_NOTDEFINED //
    }

    /**
     * Tracking the state,
     */
    private StateList state = StateList.UNKNOWN;

    /** the V6 parent itemrevision */
    private IPdmModelObject parentItemRev = null;

    /**
     * Constructor, to set state
     */
    public XtFileInstState() {
        this.state = StateList.UNKNOWN;
    }

    /**
     * Constructor, to set state
     *
     * @param state
     *            the final validation state
     */
    public XtFileInstState(StateList state) {
        this.state = state;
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
     * Gets the parent (itemrevision) (if known)
     *
     * @return the parent (itemrevision)
     */
    public IPdmModelObject getParentItemRev() {
        return parentItemRev;
    }

    /**
     * Sets parent (itemrevision)
     *
     * @param parentItemRev
     *            the parent (itemrevision)
     */
    public void setParentItemRev(IPdmModelObject parentItemRev) {
        this.parentItemRev = parentItemRev;
    }

    @Override
    public String toString() {
        // The parent revision is appended only when one is set.
        return this.getClass().getSimpleName() + " - " + state.toString()
                + (parentItemRev != null ? "[" + parentItemRev + "]" : "") ;
    }
}
