/*
 * Holds the outcome of an instance lookup as a status plus either a list of instances or an error
 * message.
 */
package com.caltelix.xci.tdxws.space.engineering;

import com.caltelix.xci.interfaces.IEnoviaObject;

import java.util.Collections;
import java.util.List;

public class GetInstancesForEngineeringItemResult {
    public enum GetInstancesForEngineeringItemStatus { OK, ERROR }

    public final GetInstancesForEngineeringItemStatus status;
    public final String errorMessage;
    public final List<IEnoviaObject> instances;

    public GetInstancesForEngineeringItemResult(final GetInstancesForEngineeringItemStatus status, final List<IEnoviaObject> instances) {
        this.status = status;
        // Empty rather than null, so callers can read the message without a null check.
        this.errorMessage = "";
        this.instances = instances;
    }

    public GetInstancesForEngineeringItemResult(final GetInstancesForEngineeringItemStatus status, final String errorMessage) {
        this.status = status;
        this.errorMessage = errorMessage;
        // An immutable empty list lets callers loop over instances without checking the status
        // first.
        this.instances = Collections.emptyList();
    }
}
