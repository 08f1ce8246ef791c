/*
 * Fetches one Drawing by id from the drawing modeler REST endpoint and returns the outcome as a
 * GetDrawingResult. getDrawing builds the URL from the connector's space URL, the fixed endpoint
 * path and the id. It adds the Details mask to the tenant parameters and runs a GET through the
 * connector. The reply's 'member' array decides the status: a failed request or missing body gives
 * ERROR, no members gives NOT_FOUND, several give MORE_THAN_ONE_FOUND, and exactly one is wrapped
 * as an EnoviaRestObject with OK.
 */
package com.caltelix.xci.tdxws.space.drawing;

import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.tdxws.EnoviaRestObject;
import com.caltelix.xci.tdxws.RestResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;

public class DrawingAPI {
    private static final Logger LOG = LogManager.getLogger(DrawingAPI.class);
    private static final String DRAWING_ENDPOINT_BASE = "/resources/v1/modeler/dsdrw/dsdrw:Drawing/";
    private final TDXWsConnector connector;
    public DrawingAPI(TDXWsConnector connector) {
        this.connector = connector;
    }
    public GetDrawingResult getDrawing(String drawingId) throws EnoviaException {
        String url = connector.getSpaceUrl() + DRAWING_ENDPOINT_BASE + drawingId;
        MultiHashMap parameters = connector.getParameterWithTenant();
        parameters.addValue("$mask", "dsmvdrw:DrawingMask.Details");
        RestResult restresult = connector.getRestResult(url, parameters, null, null, null, TDXWsConnector.HTTP_METHOD.GET);
        // Unlike the other failure cases, ERROR is not logged here; the connector's message goes
        // into the result so the caller can report it.
        if(restresult.isFailed() || restresult.getJson()==null)
            return new GetDrawingResult(GetDrawingResult.GetDrawingResultStatus.ERROR, "request failed for Drawing " + drawingId + ": " + restresult.getMessage());
        JSONArray rawDrawings = restresult.getJson().optJSONArray("member");
        if(rawDrawings==null || rawDrawings.isEmpty()) {
            String message = "no Drawing in response for " + drawingId;
            LOG.error(message);
            return new GetDrawingResult(GetDrawingResult.GetDrawingResultStatus.NOT_FOUND, message);
        }
        if(rawDrawings.length()>1) {
            String message = "more than one Drawing in response for " + drawingId;
            LOG.error(message);
            return new GetDrawingResult(GetDrawingResult.GetDrawingResultStatus.MORE_THAN_ONE_FOUND, message);
        }
        EnoviaRestObject drawing = new EnoviaRestObject(rawDrawings.getJSONObject(0));
        return new GetDrawingResult(GetDrawingResult.GetDrawingResultStatus.OK, drawing);
    }
}
