/*
 * Records the check outcome for one product as a StateList value, the item and item revision found
 * for it, and three flags for XPDM-mastered, XPDM-originated and released-skip cases. Messages
 * come from XtState. POSITIVE_STATES lets callers tell accepted outcomes from failures without
 * listing the enum values themselves.
 */
package com.caltelix.xci.xtgw.xtconversion.validate;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

import java.util.Arrays;
import java.util.List;

class XtProductState extends XtState {

    enum StateList {
        UNKNOWN,
        OK_CREATE,
        OK_REVISE,
        OK_UPDATE,
        OK,
        SKIP_NOT_MODIFIED,
        SKIP_XPDM_MASTERED,
        SKIP_XPDM_ORIGINATED,
        SKIP_RELEASE_STATUS_UPDATE,
        ITEMREV_NOTFOUND,
        UIDEXTERNAL_NOTFOUND,
        UIDEXTERNAL_NOTDEFINED,
        ITEMREV_NO_WRITE_ACCESS,
        ITEM_NO_WRITE_ACCESS,
        CUSTOMFORM_NO_WRITE_ACCESS,
        MAPPING_NOTDEFINED,
        ITEMREV_FOUND_NOT_MAPPED,
        ATTRIBUTE_VALUE_TOO_LONG,
        INCONSISTENT_MAPPING_INFO
    }
    /**
     * Changed only by the constructor and setState; item and itemRev stay null until their setters
     * run.
     */
    private StateList state = StateList.UNKNOWN;
    private IPdmModelObject item;
    private IPdmModelObject itemRev;
    /**
     * These three flags only go from false to true: their setters take no argument and nothing
     * resets them, and none of them changes state.
     */
    private boolean bIsXpdmMastered = false;
    private boolean bIsXpdmOriginated = false;
    private boolean bIsReleasedSkip = false;

    /**
     * The create, revise, update and plain OK outcomes plus the four SKIP states; every NOTFOUND,
     * NO_WRITE_ACCESS, mapping, inconsistency and too-long state is left out, as is UNKNOWN.
     */
    public static final List<StateList> POSITIVE_STATES = Arrays.asList(
            StateList.OK_CREATE, StateList.OK_REVISE, StateList.OK_UPDATE,
            StateList.OK, StateList.SKIP_NOT_MODIFIED, StateList.SKIP_XPDM_MASTERED,
            StateList.SKIP_XPDM_ORIGINATED, StateList.SKIP_RELEASE_STATUS_UPDATE);

    /**
     * The only constructor, so every instance starts with a caller-chosen state; a null state
     * would make toString fail.
     */
    public XtProductState(StateList state) {
        this.state = state;
    }
    public IPdmModelObject getItem() {
        return item;
    }
    public void setItem( IPdmModelObject item ) {
        this.item = item;
    }
    public IPdmModelObject getItemRev() {
        return itemRev;
    }
    public void setItemRev( IPdmModelObject itemRev ) {
        this.itemRev = itemRev;
    }
    public void setState( StateList state ) {
        this.state = state;
    }
    public StateList getState() {
        return state;
    }
    public void setXpdmMastered() {
        bIsXpdmMastered = true;
    }
    public boolean isXpdmMastered() {
        return bIsXpdmMastered;
    }
    public void setXpdmOriginated() {
        bIsXpdmOriginated = true;
    }
    public boolean isXpdmOriginated() {
        return bIsXpdmOriginated;
    }
    public void setReleasedSkip() {
        bIsReleasedSkip = true;
    }
    public boolean isReleasedSkip() {
        return bIsReleasedSkip;
    }


    @Override
    public String toString() {
        // The three flags are always printed, in the order mastered, originated, released-skip;
        // e.g. OK_UPDATE with no objects and only the released flag set gives 'XtProductState -
        // OK_UPDATE[false][false][true]'.
        return this.getClass().getSimpleName()+" - "+state.toString()
            +(item!=null?"["+item+"]":"")+(itemRev!=null?"["+itemRev+"]":"")
            +"["+bIsXpdmMastered+"]"+"["+bIsXpdmOriginated+"]"+"["+bIsReleasedSkip+"]";
    }
}
