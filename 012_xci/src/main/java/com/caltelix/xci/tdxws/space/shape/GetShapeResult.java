/*
 * Immutable outcome of ShapeAPI.get3DShape: a status plus either the found 3DShape or an error
 * message; the success constructor leaves errorMessage empty and the failure constructor leaves
 * shape null.
 */
package com.caltelix.xci.tdxws.space.shape;

import com.caltelix.xci.interfaces.IEnoviaObject;

public class GetShapeResult {
    public final GetShapeResultStatus status;
    public final String errorMessage;
    public final IEnoviaObject shape;
    public enum GetShapeResultStatus {
        OK,
        ERROR,
        NOT_FOUND,
        MORE_THAN_ONE_FOUND
    }
    public GetShapeResult(GetShapeResultStatus status, IEnoviaObject shape) {
        this.status = status;
        this.shape = shape;
        this.errorMessage = "";
    }
    public GetShapeResult(GetShapeResultStatus status, String errorMessage) {
        this.status = status;
        this.errorMessage = errorMessage;
        this.shape = null;
    }
}
