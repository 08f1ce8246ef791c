/*
 * Fetches every engineering instance under one engineering item from the dseng REST service, one
 * page of up to 1000 at a time. The two public overloads pass an id and a log label into the
 * private loop. That loop builds each page's URL and parameters from the shared connector, wraps
 * each returned member as an EnoviaRestObject, and packs the collected list into a result object.
 * A failure on any page returns an ERROR result and drops the instances already gathered.
 */
package com.caltelix.xci.tdxws.space.engineering;

import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.tdxws.EnoviaRestObject;
import com.caltelix.xci.tdxws.RestResult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class EngInstanceAPI {
    private static final Logger LOG = LogManager.getLogger(EngInstanceAPI.class);

    /**
     * The item id and the instance segment are appended straight onto this path, so it must keep
     * its trailing slash.
     */
    private static final String ENGITEM_ENDPOINT_BASE = "/resources/v1/modeler/dseng/dseng:EngItem/";

    private final TDXWsConnector connector;

    public EngInstanceAPI(final TDXWsConnector connector) {
        this.connector = connector;
    }

    /**
     * The object's toString value becomes the label in log lines and error text.
     */
    public GetInstancesForEngineeringItemResult getInstancesForEngineeringItem(IEnoviaObject engineeringItem) throws EnoviaException {
        return getInstancesForEngineeringItem(engineeringItem.getId(), engineeringItem.toString());
    }

    public GetInstancesForEngineeringItemResult getInstancesForEngineeringItem(String engineeringItemId) throws EnoviaException {
        // The raw id serves as both the URL path segment and the label.
        return getInstancesForEngineeringItem(engineeringItemId, engineeringItemId);
    }

    /**
     * resultList grows across all pages and is only returned once the loop ends normally.
     */
    private GetInstancesForEngineeringItemResult getInstancesForEngineeringItem(String engineeringItemId, String labelForEngineeringItem) throws EnoviaException {
        final List<IEnoviaObject> resultList = new ArrayList<>();

        final int pageSize = 1000;
        int skip = 0;
        boolean shouldExpand = true;

        while (shouldExpand){
            final String expandUrl = connector.getSpaceUrl() + ENGITEM_ENDPOINT_BASE + engineeringItemId + "/dseng:EngInstance";
            // A fresh parameter map is built on each pass because $skip changes between requests.
            final MultiHashMap parameter = connector.getParameterWithTenant();
            parameter.addValue("$mask", "dsmveng:EngInstanceMask.Position");
            parameter.addValue("$fields", "dsmveno:CustomerAttributes");
            parameter.addValue("$top", String.valueOf(pageSize));
            parameter.addValue("$skip", String.valueOf(skip));

            LOG.debug("retrieving instances for {} with number of already retrieved instances {} and skip {}", labelForEngineeringItem, resultList.size(), skip);
            final RestResult restResult = connector.getRestResult(expandUrl, parameter, null, null, null, TDXWsConnector.HTTP_METHOD.GET);

            // Returning here also ensures getJson is non-null when totalItems is read below.
            if (restResult.isFailed() || restResult.getJson() == null) {
                return new GetInstancesForEngineeringItemResult(GetInstancesForEngineeringItemResult.GetInstancesForEngineeringItemStatus.ERROR, "request failed for Instances of " + labelForEngineeringItem + ": " + restResult.getMessage());
            }
            final JSONArray instances = restResult.getJson().optJSONArray("member");

            if (instances != null && !instances.isEmpty() ) {
                for (int i = 0; i < instances.length(); i++) {
                    final JSONObject instObj = instances.optJSONObject(i);
                    if (instObj != null) {
                        // Null array entries are skipped, so the list can end up shorter than the
                        // members the service sent.
                        resultList.add(new EnoviaRestObject(instObj));
                    }
                }
                if (LOG.isDebugEnabled()){
                    // skip(skip) leaves out the objects from earlier pages, so the log lists
                    // mainly this page's objects.
                    LOG.debug("got {} instance for EngineeringItem {}: {}",
                            instances.length(),
                            labelForEngineeringItem,
                            resultList.stream().skip(skip).map(Object::toString).collect(Collectors.joining(","))
                    );
                }
            } else {
                LOG.debug("no instances found for EngineeringItem {}", labelForEngineeringItem );
                // An empty or missing member array ends the loop even if totalItems would allow
                // another page.
                shouldExpand = false;
            }

            // instance expand rest interface is returning more than one page of data. Hence, check now if should try to continue for more instances.
            if (restResult.getJson().has("totalItems")){
                final int numberOfInstancesReturned = restResult.getJson().getInt("totalItems");
                // if, and only if, returned the pageSize number of instances, expand for more instances
                shouldExpand = shouldExpand && (numberOfInstancesReturned == pageSize);
                // Example: totalItems of 1000 on the first page moves skip to 1000 and triggers
                // another request. A later totalItems of 500 stops the loop.
                skip += pageSize;
            } else {
                LOG.debug("cannot determine if more instances to retrieve, stopping instance expand for EngineeringItem {}", labelForEngineeringItem );
                shouldExpand = false;
            }

        }

        // This point is reached only after every requested page succeeded.
        return new GetInstancesForEngineeringItemResult(GetInstancesForEngineeringItemResult.GetInstancesForEngineeringItemStatus.OK, resultList);
    }




}
