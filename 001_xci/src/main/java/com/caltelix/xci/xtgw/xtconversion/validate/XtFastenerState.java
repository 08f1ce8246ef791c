package com.caltelix.xci.xtgw.xtconversion.validate;

import java.util.Arrays;
import java.util.List;

/**
 * XpdmXml Link-object handling
 *
 */
class XtFastenerState extends XtState {

    /**
     * Positive list of final states.
     */
    public static final List<StateList> POSITIVE_STATES = Arrays.asList(StateList.OK
            , StateList.SKIP_NOT_MODIFIED, StateList.SKIP_XPDM_MASTERED, StateList.SKIP_XPDM_ORIGINATED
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
        OK,
        /** Modified (v6) attribute values only */
        SKIP_NOT_MODIFIED,
        /** Already v6-mastered */
        SKIP_XPDM_MASTERED,
        /** Already v6-originated */
        SKIP_XPDM_ORIGINATED,
        /* the field value exceeds it's allowed maximum length */
        ATTRIBUTE_VALUE_TOO_LONG,
        /** failed: UID-External not defined */
        UIDEXTERNAL_NOTDEFINED
    }

    /** Tracking the state,  */
    private StateList state = StateList.UNKNOWN;


    /**
     * Constructor, to set state
     * @param state
     *            the initial validation state
     */
    public XtFastenerState(StateList state) {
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

}
