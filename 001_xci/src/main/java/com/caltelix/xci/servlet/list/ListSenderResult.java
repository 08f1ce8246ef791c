/*
 * Carries the outcome of a list job submission: OK or ERROR, the list's object string, the job id
 * returned by the store step, the job parameters and any error messages, each held in a final
 * field as passed in.
 */
package com.caltelix.xci.servlet.list;

import java.util.List;
import java.util.Map;

public class ListSenderResult {
    public final Status status;
    public final String objectString;
    public final String jobId;
    public final List<String> errorMessages;
    public final Map<String, String> parameters;

    public ListSenderResult(Status status, String objectString, String jobId, Map<String, String> parameters,
                            List<String> errorMessages) {
        this.status = status;
        this.objectString = objectString;
        this.jobId = jobId;
        this.errorMessages = errorMessages;
        this.parameters = parameters;
    }

    public enum Status {
        OK,
        ERROR
    }

}
