package com.caltelix.xci.xtgw.xtconversion.validate;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

import java.util.Arrays;
import java.util.List;

/**
 * XpdmXml Link-object handling
 *
 */
class XtFileState extends XtState {

    /**
     * Positive list of final states.
     */
    public static final List<StateList> POSITIVE_STATES = Arrays.asList(StateList.OK //
            , StateList.SKIP_NOT_MODIFIED //
            , StateList.SKIP_XPDM_MASTERED //
            , StateList.SKIP_XPDM_ORIGINATED //
            , StateList.SKIP_RELEASE_STATUS_UPDATE //
            , StateList.IGNORE_NO_AUX_CONFIGURED //
            , StateList.IGNORE_NON_3DPART //
            , StateList.SKIP_RELEASE_STATUS_UPDATE_PARENT //
            , StateList.SKIP_DOCUMENT_NO_FILE //
            , StateList.UNCONFIGURED_DOCUMENTTYPE_IMPORT //
            , StateList.UNCONFIGURED_DOCUMENTTYPE_WARNING //
    );

    /**
     * Final state listing.
     *
     * To be kept in sync with {@link #POSITIVE_STATES}
     */
    enum StateList {
        /** State tracking initial untracked creation */
        UNKNOWN, //
        /** Modified (v6) attribute values only */
        SKIP_NOT_MODIFIED, //
        /** Already v6-mastered */
        SKIP_XPDM_MASTERED, //
        /** Already v6-originated */
        SKIP_XPDM_ORIGINATED, //
        /** skipped: release status update */
        SKIP_RELEASE_STATUS_UPDATE, //
        /** OK */
        OK, //
        /**
         * This file is ignored in XpdmXml. All AUX rules (see Document specification) can not be applied with this
         * state.
         */
        IGNORE_NO_AUX_CONFIGURED, //

        /** failed: no-write-access for dataset */
        DATASET_NO_WRITE_ACCESS, //
        /** failed: no-write-access for itemrevision */
        ITEMREV_NO_WRITE_ACCESS, //
        /** failed: no-write-access for custom-form */
        CUSTOMFORM_NO_WRITE_ACCESS, //
        /** failed: UID-External not defined */
        UIDEXTERNAL_NOTDEFINED, //

        /** only Rep3dAggregate product should be imported (for Aux) */
        IGNORE_NON_3DPART, //

        ATTRIBUTE_VALUE_TOO_LONG,

        /**
         * skipped: no-release-status update for parent-existing itemrevision
         */
        SKIP_RELEASE_STATUS_UPDATE_PARENT, //
        UNCONFIGURED_DOCUMENTTYPE_IMPORT, //
        UNCONFIGURED_DOCUMENTTYPE_WARNING, //
        UNCONFIGURED_DOCUMENTTYPE_ERROR, //

        /** skip this item fine as we have a document object assigned with no dataset file. */
        SKIP_DOCUMENT_NO_FILE//
    }

    /** the handled document */
    private IPdmModelObject document;

    /**
     * Tracking the state,
     */
    private StateList state = StateList.UNKNOWN;

    /** whether the document was flagged as v6-mastered */
    private boolean bIsXpdmMastered = false;

    /** whether the document was flagged as v6-originated */
    private boolean bIsXpdmOriginated = false;

    /** whether the document has no file */
    private boolean bIsDocumentNoFile = false;

    /**
     * Constructor, to set state
     */
    public XtFileState() {
        this(StateList.UNKNOWN);
    }

    /**
     * Constructor, to set state
     *
     * @param state the final validation state
     */
    public XtFileState(final StateList state) {
        this.state = state;
    }

    public IPdmModelObject getDocument() {
        return document;
    }

    public void setDocument(IPdmModelObject document) {
        this.document = document;
    }

    /**
     * Sets final state
     *
     * @param state the final validation state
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
     * Sets this object as XpdmXmlMastered
     */
    public void setXpdmMastered() {
        this.bIsXpdmMastered = true;
    }

    public boolean isXpdmMastered() {
        return bIsXpdmMastered;
    }

    /**
     * Sets this object as XpdmXmlOriginated
     */
    public void setXpdmOriginated() {
        // Originated implies mastered, so isXpdmMastered is true after this call as well.
        bIsXpdmMastered = true;
        bIsXpdmOriginated = true;
    }

    public boolean isXpdmOriginated() {
        return bIsXpdmOriginated;
    }

    public void setDocumentNoFile() {
        bIsDocumentNoFile = true;
    }

    public boolean isDocumentNoFile() {
        return bIsDocumentNoFile;
    }

    @Override
    public String toString() {
        // The document-no-file flag is not part of this string.
        return this.getClass().getSimpleName() + " - " + state.toString()
                + (document != null ? "[" + document + "]" : "")
                + "[" + bIsXpdmMastered + "]"
                + "[" + bIsXpdmOriginated + "]";
    }
}
