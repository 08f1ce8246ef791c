/*
 * Fetches one 3DShape by id from the 3D shape modeler REST endpoint and returns the outcome as a
 * GetShapeResult. get3DShape appends the id to the connector's space URL and fixed path. It adds
 * the Default mask and a $fields value for customer attributes to the tenant parameters, then runs
 * a GET. The reply's 'member' array picks the status: a failed request or no body gives ERROR, no
 * members gives NOT_FOUND, more than one gives MORE_THAN_ONE_FOUND, and exactly one is wrapped as
 * OK.
 */
package com.caltelix.xci.tdxws.space.shape;

import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.tdxws.EnoviaRestObject;
import com.caltelix.xci.tdxws.RestResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;

public class ShapeAPI {
    private static final Logger LOG = LogManager.getLogger(ShapeAPI.class);
    private static final String SHAPE_ENDPOINT_BASE = "/resources/v1/modeler/ds3sh/ds3sh:3DShape/";
    private final TDXWsConnector connector;
    public ShapeAPI(TDXWsConnector connector) {
        this.connector = connector;
    }
    public GetShapeResult get3DShape(String shapeId) throws EnoviaException {
        String url = connector.getSpaceUrl() + SHAPE_ENDPOINT_BASE + shapeId;
        MultiHashMap parameters = connector.getParameterWithTenant();
        parameters.addValue("$mask", "dsmv3sh:3DShapeMask.Default");
        parameters.addValue("$fields", "dsmveno:CustomerAttributes");
        RestResult restResult = connector.getRestResult(url, parameters, null, null, null, TDXWsConnector.HTTP_METHOD.GET);
        if(restResult.isFailed() || restResult.getJson()==null)
            return new GetShapeResult(GetShapeResult.GetShapeResultStatus.ERROR, "request failed for 3DShape " + shapeId + ": " + restResult.getMessage());
        JSONArray rawShapes = restResult.getJson().optJSONArray("member");
        if(rawShapes==null || rawShapes.isEmpty()) {
            String message = "no 3DShape in response for " + shapeId;
            LOG.error(message);
            return new GetShapeResult(GetShapeResult.GetShapeResultStatus.NOT_FOUND, message);
        }
        if(rawShapes.length()>1) {
            String message = "more than one 3DShape in response for " + shapeId;
            LOG.error(message);
            return new GetShapeResult(GetShapeResult.GetShapeResultStatus.MORE_THAN_ONE_FOUND, message);
        }
        // getJSONObject throws a JSONException if the sole member is not a JSON object, rather
        // than producing a status.
        EnoviaRestObject shape = new EnoviaRestObject(rawShapes.getJSONObject(0));
        return new GetShapeResult(GetShapeResult.GetShapeResultStatus.OK, shape);
    }
}
