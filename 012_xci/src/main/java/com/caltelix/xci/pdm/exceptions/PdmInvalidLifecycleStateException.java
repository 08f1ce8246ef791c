/*
 * Signals that a PDM object of some type is in a lifecycle status outside the allowed list,
 * carrying all three values for the catcher to report.
 */
package com.caltelix.xci.pdm.exceptions;

import java.util.List;
import java.util.Objects;

public class PdmInvalidLifecycleStateException extends PdmException {

    String invalidStatus;
    String pdmType;
    List<String> validStates;

    /**
     * The validStates list is stored as the same reference passed in, so later changes to it show
     * through the getter.
     */
    public PdmInvalidLifecycleStateException(String pdmType, String invalidStatus, List<String> validStates) {
        super();
        this.pdmType = pdmType;
        this.invalidStatus = invalidStatus;
        this.validStates = validStates;
    }

    /**
     * Gets the invalidStatus.
     *
     * @return the invalidStatus
     */
    public String getInvalidStatus() {
        return invalidStatus;
    }

    /**
     * Gets the pdmType.
     *
     * @return the pdmType
     */
    public String getPdmType() {
        return pdmType;
    }

    /**
     * Gets the validStates.
     *
     * @return the validStates
     */
    public List<String> getValidStates() {
        return validStates;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PdmInvalidLifecycleStateException that = (PdmInvalidLifecycleStateException) o;
        // Equality uses only the status and type, so two exceptions differing only in their
        // allowed states are equal; hashCode below hashes the same two fields to stay consistent.
        return Objects.equals(invalidStatus, that.invalidStatus) && Objects.equals(pdmType, that.pdmType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(invalidStatus, pdmType);
    }
}
