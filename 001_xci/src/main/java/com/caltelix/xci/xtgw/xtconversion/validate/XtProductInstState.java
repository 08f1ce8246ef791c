/*
 * Holds the check outcome for one product instance as a StateList value, with an optional bvr
 * object and parent revision attached, plus the message lists from XtState; callers set the state,
 * attach objects and can test the state against POSITIVE_STATES.
 */
package com.caltelix.xci.xtgw.xtconversion.validate;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

import java.util.Arrays;
import java.util.List;

class XtProductInstState extends XtState {

    enum StateList {
        UNKNOWN,
        OK,
        SKIP_NOT_MODIFIED,
        SKIP_XPDM_MASTERED,
        SKIP_XPDM_ORIGINATED,
        ITEMREV_NO_WRITE_ACCESS,
        BVR_NO_WRITE_ACCESS,
        SKIP_RELEASE_STATUS_UPDATE_PARENT,
        ATTRIBUTE_VALUE_TOO_LONG,
        UIDEXTERNAL_NOTDEFINED
    }
    /**
     * Starts as UNKNOWN, which is not in POSITIVE_STATES; neither are the write-access, too-long
     * or UID-not-defined states.
     */
    private StateList state = StateList.UNKNOWN;
    private IPdmModelObject bvr = null;
    private IPdmModelObject parentRev = null;

    /**
     * OK plus the four SKIP states count as positive; Arrays.asList gives a fixed-size list, so
     * add or remove throws UnsupportedOperationException.
     */
    public static final List<StateList> POSITIVE_STATES = Arrays.asList(StateList.OK,
            StateList.SKIP_NOT_MODIFIED, StateList.SKIP_XPDM_MASTERED, StateList.SKIP_XPDM_ORIGINATED,
            StateList.SKIP_RELEASE_STATUS_UPDATE_PARENT);

    public XtProductInstState(StateList state) {
        this.state = state;
        this.bvr = null;
    }

    /**
     * parentRev is never set by either constructor and stays null until setParentItemRev is
     * called.
     */
    public XtProductInstState() {
        this.state = StateList.UNKNOWN;
        this.bvr = null;
    }

    public IPdmModelObject getBvr() {
        return bvr;
    }

    public void setBvr(IPdmModelObject bvr) {
        this.bvr = bvr;
    }

    public void setState( StateList state ) {
        this.state = state;
    }
    public StateList getState() {
        return state;
    }
    public void setParentItemRev( IPdmModelObject parentRev ) {
        this.parentRev = parentRev;
    }
    public IPdmModelObject getParentItemRev() {
        return parentRev;
    }

    @Override
    public String toString() {
        // Example: state OK with both objects set gives 'XtProductInstState - OK[b][p]' from each
        // object's toString; a null object adds nothing, and state must not be null here.
        return this.getClass().getSimpleName()+" - "+state.toString()
            +(bvr!=null?"["+bvr+"]":"")
            +(parentRev!=null?"["+parentRev+"]":"");
    }
}
