/*
 * Immutable outcome of EngRepInstanceAPI.getRepInstancesForEngineeringItem: a status, an error
 * message and the list of rep instances.
 */
package com.caltelix.xci.tdxws.space.engineering;

import com.caltelix.xci.interfaces.IEnoviaObject;

import java.util.Collections;
import java.util.List;

public class GetRepInstancesForEngineeringItemResult {
    public enum GetRepInstancesForEngineeringItemStatus {
        OK,
        ERROR
    }
    public final GetRepInstancesForEngineeringItemStatus status;
    public final String errorMessage;
    public final List<IEnoviaObject> repInstances;
    public GetRepInstancesForEngineeringItemResult(GetRepInstancesForEngineeringItemStatus status, List<IEnoviaObject> repInstances) {
        this.status = status;
        this.errorMessage = "";
        this.repInstances = repInstances;
    }
    /**
     * The failure form sets repInstances to an empty list rather than null, so callers can iterate
     * it whatever the status; the success form leaves errorMessage empty.
     */
    public GetRepInstancesForEngineeringItemResult(GetRepInstancesForEngineeringItemStatus status, String errorMessage) {
        this.status = status;
        this.errorMessage = errorMessage;
        this.repInstances = Collections.emptyList();
    }
}
