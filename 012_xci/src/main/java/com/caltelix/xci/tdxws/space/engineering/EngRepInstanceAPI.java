/*
 * Lists the representation instances attached to an engineering item, using the item's
 * EngRepInstance sub-resource of the engineering modeler REST API.
 * getRepInstancesForEngineeringItem builds the URL from the item's id, asks for the Details mask
 * and runs a GET through the connector. It converts each object in the reply's 'member' array into
 * an EnoviaRestObject. Unlike the single-object lookups, an empty or absent member array is not an
 * error here: it yields OK with an empty list.
 */
package com.caltelix.xci.tdxws.space.engineering;

import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.tdxws.EnoviaRestObject;
import com.caltelix.xci.tdxws.RestResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class EngRepInstanceAPI {
    private static final Logger LOG = LogManager.getLogger(EngRepInstanceAPI.class);
    private static final String ENGITEM_ENDPOINT_BASE = "/resources/v1/modeler/dseng/dseng:EngItem/";
    private final TDXWsConnector connector;
    public EngRepInstanceAPI(TDXWsConnector connector) {
        this.connector = connector;
    }
    public GetRepInstancesForEngineeringItemResult getRepInstancesForEngineeringItem(IEnoviaObject engineeringItem) throws EnoviaException {
        String url = connector.getSpaceUrl() + ENGITEM_ENDPOINT_BASE + engineeringItem.getId() + "/dseng:EngRepInstance";
        MultiHashMap parameters = connector.getParameterWithTenant();
        parameters.addValue("$mask", "dsmveng:EngRepInstanceMask.Details");
        RestResult restResult = connector.getRestResult(url, parameters, null, null, null, TDXWsConnector.HTTP_METHOD.GET);
        if(restResult.isFailed() || restResult.getJson()==null)
            return new GetRepInstancesForEngineeringItemResult(GetRepInstancesForEngineeringItemResult.GetRepInstancesForEngineeringItemStatus.ERROR, "request failed for Rep Instances of " + engineeringItem + ": " + restResult.getMessage());
        JSONArray rawRepInstances = restResult.getJson().optJSONArray("member");
        // Having no instances is a normal case, so it is logged only at debug level and returned
        // as OK with an empty list.
        if(rawRepInstances==null || rawRepInstances.isEmpty()) {
            LOG.debug("no rep instances found for EngineeringItem {}", engineeringItem);
            return new GetRepInstancesForEngineeringItemResult(GetRepInstancesForEngineeringItemResult.GetRepInstancesForEngineeringItemStatus.OK, Collections.emptyList());
        }
        List<IEnoviaObject> repInstances = new ArrayList<>();
        for(int i=0; i<rawRepInstances.length(); i++) {
            // optJSONObject returns null for entries that are not JSON objects, so those entries
            // are skipped without logging; for example, a member array of three entries where one
            // is a plain string yields a list of two.
            JSONObject rawRepInstance = rawRepInstances.optJSONObject(i);
            if(rawRepInstance!=null) {
                EnoviaRestObject repInstance = new EnoviaRestObject(rawRepInstance);
                repInstances.add(repInstance);
                LOG.debug("got rep instance for EngineeringItem {}: {}", engineeringItem, repInstance);
            }
        }
        return new GetRepInstancesForEngineeringItemResult(GetRepInstancesForEngineeringItemResult.GetRepInstancesForEngineeringItemStatus.OK, repInstances);
    }
}
