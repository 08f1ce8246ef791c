/*
 * Immutable outcome of DrawingAPI.getDrawing: a status plus either the found drawing or an error
 * message.
 */
package com.caltelix.xci.tdxws.space.drawing;

import com.caltelix.xci.interfaces.IEnoviaObject;

public class GetDrawingResult {
    public final GetDrawingResult.GetDrawingResultStatus status;
    public final String errorMessage;
    public final IEnoviaObject drawing;
    public enum GetDrawingResultStatus {
        OK,
        ERROR,
        NOT_FOUND,
        MORE_THAN_ONE_FOUND
    }
    /**
     * The success form sets errorMessage to an empty string rather than null.
     */
    public GetDrawingResult(GetDrawingResultStatus status, IEnoviaObject drawing) {
        this.status = status;
        this.drawing = drawing;
        this.errorMessage = "";
    }
    /**
     * The failure form leaves drawing null, so read it only when status is OK.
     */
    public GetDrawingResult(GetDrawingResultStatus status, String errorMessage) {
        this.status = status;
        this.errorMessage = errorMessage;
        this.drawing = null;
    }
}
