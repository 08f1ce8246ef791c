package com.caltelix.xci.tdxws;
import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.exceptions.EnoviaException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class TDXWsAdapter {
    private static final Logger LOG = LogManager.getLogger(TDXWsAdapter.class);


    public static Map<String, String> getAllVariantValues(TDXWsConnector con, String variantUid) throws EnoviaException {
        String methodName = "TDXWsAdapter.getAllVariantValues";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodName);

        try {
            RestResult res = con.getRestResult(con.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:Variant/" + variantUid + "/dspfl:VariantValue",
                    con.getParameterWithTenant(),
                    null,
                    null,
                     null,
                    TDXWsConnector.HTTP_METHOD.GET
                    );
            if (res.isFailed() || res.json == null) {
                String msg = "Failed to getAllVariantValues [" + variantUid + "]: " + res.reason;
                if (res.json != null) {
                    // Newlines are stripped so the JSON error body stays on one log line.
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOG.error(msg);
                throw new EnoviaException("Failed to get all variant values: " + msg);
            }

            Map<String, String> valueMap = new HashMap<>();
            LOG.debug("getAllVariantValues [" + variantUid + "] \n" + res.json.toString(2));

            if(res.json.has("member")) {
                JSONArray jArray = res.json.getJSONArray("member");
                if(jArray != null && jArray.length() > 0) {

                    for(int i=0; i < jArray.length(); i++) {
                        JSONObject val = jArray.getJSONObject(i);
                        // A later member with the same name replaces an earlier one, so duplicate
                        // value names keep only the last id. A member without "name" or "id" makes
                        // getString throw, which fails the whole call.
                        valueMap.put(val.getString("name"), val.getString("id"));
                    }

                }
            }

            // Empty when the response has no "member" or an empty one, so an empty map does not by
            // itself mean the request failed.
            return valueMap;

        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            // Runs on both success and failure, so the timing log and the Tasklogger end call
            // always pair with the start call above.
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOG.debug("getAllVariantValues in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }


    /**
     * Creates one value under the given variant and returns its id, or null when the response does
     * not hold exactly one member.
     */
    public static String createVariantValue(TDXWsConnector con, String variantUid, String valueName) throws EnoviaException {
        String methodName = "TDXWsAdapter.createVariantValue";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodName);

        try {

            String service = "/resources/v1/modeler/dspfl/dspfl:Variant/" + variantUid + "/dspfl:VariantValue";

            JSONObject payLoad = new JSONObject();

            JSONArray items = new JSONArray();
            JSONObject valObj = new JSONObject();
            valObj.put("versionName", "");
            valObj.put("type", "Variant Value");

            JSONObject attributes = new JSONObject();
            attributes.put("name", valueName);
            // The sequence number is always 1 here, whatever values already exist on the variant.
            attributes.put("sequenceNumber", 1);

            valObj.put("attributes", attributes);

            items.put(valObj);
            payLoad.put("items", items);


            LOG.debug("payLoad for createVariantValue [" + payLoad + "]");

            RestResult res = con.getRestResult(con.getSpaceUrl() + service,
                    con.getParameterWithTenant(),
                    "application/json;charset=UTF-8",
                    payLoad.toString(),
                    null,
                    TDXWsConnector.HTTP_METHOD.POST
            );
            if (res.isFailed() || res.json == null) {
                String msg = "Failed to createVariantValue [" + variantUid + "][" + valueName + "]: " + res.reason;
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOG.error(msg);
                throw new EnoviaException("Failed to create a variant value: " + msg);
            }

            LOG.debug("createVariantValue [" + valueName + "] \n" + res.json.toString(2));
            String valueUid = null;

            // getJSONArray throws when "member" is absent, which the catch turns into an
            // EnoviaException even though the POST itself succeeded.
            JSONArray jArray = res.json.getJSONArray("member");
            // The new value id is returned only when the response holds exactly one member with an
            // "id"; any other shape returns null without an error, so callers must check for null.
            if(jArray != null && jArray.length() == 1) {
               JSONObject val = jArray.getJSONObject(0);
               if(val != null && val.has("id")) {
                   valueUid = val.getString("id");
               }
            }

            return valueUid;

        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOG.debug("createVariantValue in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }


    /**
     * Returns variantId -> { instanceId -> valueIds } for every variant instance on the model
     * version. Each inner map holds exactly one entry.
     */
    public static Map<String, Map<String, String[]>> getAllocatedVariantAndValues(TDXWsConnector con, String modelVersion) throws EnoviaException {
        String methodName = "TDXWsAdapter.getAllocatedVariantAndValues";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodName);

        try {

            String service = "/resources/v1/modeler/dspfl/dspfl:ModelVersion/" + modelVersion + "/dspfl:VariantInstance";

            MultiHashMap qryParams = con.getParameterWithTenant();
            // mask so that variant and value references are returned
            qryParams.addValue("$mask", "dsmvpfl:VariantInstanceMask");

            RestResult res = con.getRestResult(con.getSpaceUrl() + service,
                    qryParams,
                    null,
                    null,
                    null,
                    TDXWsConnector.HTTP_METHOD.GET
            );
            if (res.isFailed() || res.json == null) {
                String msg = "Failed to getAllocatedVariantAndValues [" + modelVersion + "]: " + res.reason;
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOG.error(msg);
                throw new EnoviaException("Failed to get all allocated variants and values: " + msg);
            }

            // FORMAT variantId -> <instanceId, valueIds>
            Map<String, Map<String, String[]>> varAndValMap = new HashMap<>();
            LOG.debug("getAllocatedVariantAndValues [" + modelVersion + "] \n" + res.json.toString(2));

            if(res.json.has("member")) {
                JSONArray jArray = res.json.getJSONArray("member");
                if(jArray != null && jArray.length() > 0) {

                    for(int i=0; i < jArray.length(); i++) {
                        JSONObject val = jArray.getJSONObject(i);
                        List<String> valueIds = new ArrayList<>();
                        String varId = null;
                        String instId = null;

                        if(val.has("id")) {
                            instId = val.getString("id");
                        }

                        // Members without a "variant" key are skipped entirely, even when they
                        // carry an id and values.
                        if(val.has("variant")) {
                            JSONArray varArray = val.getJSONObject("variant").getJSONArray("member");

                            // A variant id is taken only when exactly one variant reference is
                            // present; zero or several references leave varId null rather than
                            // picking one.
                            if(varArray != null && varArray.length() == 1 && varArray.getJSONObject(0).has("id")) {
                                varId = varArray.getJSONObject(0).getString("id");
                            }

                            if(val.has("value")) {
                                JSONArray varValueArray = val.getJSONObject("value").getJSONArray("member");
                                for(int j=0; j<varValueArray.length(); j++) {
                                    if (varValueArray.getJSONObject(j).has("id")) {
                                        valueIds.add(varValueArray.getJSONObject(j).getString("id"));
                                    }
                                }
                            }

                            Map<String, String[]> instanceIdMap = new HashMap<>();
                            // The instance id is null when the member has no "id". The value array
                            // is empty, never null, when the member has no "value" or no value
                            // entry carries an "id".
                            instanceIdMap.put(instId, valueIds.toArray(new String[valueIds.size()]));
                            // Keyed by variant id only, so when two instances in "member"
                            // reference the same variant, the later one replaces the earlier one
                            // and only the last instance id survives. An instance with no single
                            // variant reference is stored under a null key.
                            varAndValMap.put(varId, instanceIdMap);
                        }

                    }
                }
            }

            return varAndValMap;

        } catch (Exception e) {
            // This method alone logs the wrapped message at error level before rethrowing; the
            // others rely on the caller or on the earlier LOG.error.
            String msg = "Failed to getRestResult " + e.getMessage();
            LOG.error(msg);
            throw new EnoviaException(msg, e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOG.debug("getAllocatedVariantAndValues in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }


    /**
     * Removes one variant instance from the model version. Any response body that parses as JSON
     * counts as success; only the body is logged.
     */
    public static void deallocateVariantInstance(TDXWsConnector con, String modelVersion, String variantInstanceId) throws EnoviaException {

        String methodName = "TDXWsAdapter.deallocateVariantInstance";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodName);

        try {
            // /resources/v1/modeler/dspfl/dspfl:ModelVersion/{id}/dspfl:VariantInstance/{id}
            RestResult res = con.getRestResult(con.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:ModelVersion/" + modelVersion + "/dspfl:VariantInstance/" + variantInstanceId,
                    con.getParameterWithTenant(),
                    null,
                    null,
                    null,
                    TDXWsConnector.HTTP_METHOD.DELETE
            );
            if (res.isFailed() || res.json == null) {
                String msg = "Failed to deallocateVariantInstance [" + modelVersion + "][" + variantInstanceId + "]: " + res.reason;
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOG.error(msg);
                throw new EnoviaException("Failed to deallocated variant instance: " + msg);
            }

            LOG.debug("deallocateVariantInstance [" + modelVersion + "][" + variantInstanceId + "] \n" + res.json.toString(2));

        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOG.debug("deallocateVariantInstance in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }


    /**
     * Detaches a single value from an instance by posting a one-element "value" array. The variant
     * id is needed only to build the value's relativePath.
     */
    public static void deallocateVariantValueFromInstance(TDXWsConnector con, String modelVersion,
                                                             String variantInstanceId, String variantId, String variantValueId) throws EnoviaException {

        String methodName = "TDXWsAdapter.deallocateVariantValueFromInstance";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodName);

        try {

            String service = "/resources/v1/modeler/dspfl/dspfl:ModelVersion/" + modelVersion + "/dspfl:VariantInstance/" + variantInstanceId + "/detach";

            JSONObject payLoad = new JSONObject();

            JSONArray items = new JSONArray();
            JSONObject valObj = new JSONObject();
            valObj.put("id", variantValueId);
            valObj.put("source", con.getSpaceUrl());
            valObj.put("identifier", variantValueId);
            // The same id goes into "id", "identifier" and the path, so variantValueId must be the
            // raw id, not a path or URL.
            valObj.put("relativePath", "/resources/v1/modeler/dspfl/dspfl:Variant/" + variantId + "/dspfl:VariantValue/" + variantValueId);

            items.put(valObj);
            payLoad.put("value", items);


            LOG.debug("payLoad for deallocateVariantValueFromInstance [" + payLoad + "]");

            RestResult res = con.getRestResult(con.getSpaceUrl() + service,
                    con.getParameterWithTenant(),
                    "application/json;charset=UTF-8",
                    payLoad.toString(),
                    null,
                    TDXWsConnector.HTTP_METHOD.POST
            );
            if (res.isFailed() || res.json == null) {
                String msg = "Failed to deallocateVariantValueFromInstance [" + modelVersion + "][" + variantInstanceId +
                        "][" + variantId + "][" + variantValueId + "]: " + res.reason;
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOG.error(msg);
                throw new EnoviaException("Failed to deallocated variant instance: " + msg);
            }

            LOG.debug("deallocateVariantValueFromInstance [" + modelVersion + "][" + variantInstanceId +
                    "][" + variantId + "][" + variantValueId + "] \n" + res.json.toString(2));

        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOG.debug("deallocateVariantValueFromInstance in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }


    /**
     * Attaches all given values to an existing instance in one POST. An empty list still sends the
     * request with an empty "value" array; a null list throws and is wrapped as EnoviaException.
     */
    public static void allocateVariantValuesToInstance(TDXWsConnector con, String modelVersion,
                                                          String variantInstanceId, String variantId, List<String> variantValueList) throws EnoviaException {

        String methodName = "TDXWsAdapter.allocateVariantValuesToInstance";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodName);

        try {

            String service = "/resources/v1/modeler/dspfl/dspfl:ModelVersion/" + modelVersion + "/dspfl:VariantInstance/" + variantInstanceId + "/attach";

            JSONObject payLoad = new JSONObject();

            JSONArray items = new JSONArray();
            // Built only for log and error messages; it starts with a space, e.g. ids A and B give
            // " A B".
            String valueIdsPrint = "";
            for (String valueId:variantValueList
                    ) {
                valueIdsPrint += " " + valueId;
                JSONObject valObj = new JSONObject();
                valObj.put("id", valueId);
                valObj.put("source", con.getSpaceUrl());
                valObj.put("identifier", valueId);
                valObj.put("relativePath", "/resources/v1/modeler/dspfl/dspfl:Variant/" + variantId + "/dspfl:VariantValue/" + valueId);

                items.put(valObj);
            }


            payLoad.put("value", items);


            LOG.debug("payLoad for allocateVariantValuesToInstance [" + payLoad + "]");

            RestResult res = con.getRestResult(con.getSpaceUrl() + service,
                    con.getParameterWithTenant(),
                    "application/json;charset=UTF-8",
                    payLoad.toString(),
                    null,
                    TDXWsConnector.HTTP_METHOD.POST
            );
            if (res.isFailed() || res.json == null) {
                String msg = "Failed to allocateVariantValuesToInstance [" + modelVersion + "][" + variantInstanceId +
                        "][" + variantId + "][" + valueIdsPrint + "]: " + res.reason;
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOG.error(msg);
                throw new EnoviaException("Failed to allocated variant values to instance: " + msg);
            }

            LOG.debug("allocateVariantValuesToInstance [" + modelVersion + "][" + variantInstanceId +
                    "][" + variantId + "][" + valueIdsPrint + "] \n" + res.json.toString(2));

        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOG.debug("allocateVariantValuesToInstance in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }


    /**
     * Creates a new variant instance with the given variant and values in a single POST and
     * returns the new instance id, or null unless the response holds exactly one member.
     */
    public static String allocateVariantAndValues(TDXWsConnector con, String modelVersion, String variantId,
                                                     List<String> variantValueList) throws EnoviaException {

        String methodName = "TDXWsAdapter.allocateVariantAndValues";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodName);

        try {

            String service = "/resources/v1/modeler/dspfl/dspfl:ModelVersion/" + modelVersion + "/dspfl:VariantInstance";

            JSONObject payLoad = new JSONObject();

            JSONArray items = new JSONArray();
            payLoad.put("items", items);

            // create variant
            JSONObject varObj = new JSONObject();
            // The object is added to the array before it is filled; org.json keeps the reference,
            // so later puts still reach the payload.
            items.put(varObj);
            // Every instance is created with a "Must" constraint and sequence number 1.
            varObj.put("constraint", "Must");
            varObj.put("sequenceNumber", 1);

            JSONObject varRelObj = new JSONObject();
            varRelObj.put("id", variantId);
            varRelObj.put("source", con.getSpaceUrl());
            varRelObj.put("identifier", variantId);
            varRelObj.put("relativePath", "/resources/v1/modeler/dspfl/dspfl:Variant/" + variantId);

            varObj.put("variant", varRelObj);

            // add value objects
            JSONArray valObjArray = new JSONArray();
            String valueIdsPrint = "";
            for (String valueId:variantValueList
                    ) {
                valueIdsPrint += " " + valueId;
                JSONObject valObj = new JSONObject();
                valObj.put("id", valueId);
                valObj.put("source", con.getSpaceUrl());
                valObj.put("identifier", valueId);
                valObj.put("relativePath", "/resources/v1/modeler/dspfl/dspfl:Variant/" + variantId + "/dspfl:VariantValue/" + valueId);

                valObjArray.put(valObj);
            }


            varObj.put("value", valObjArray);


            LOG.debug("payLoad for allocateVariantAndValues [" + payLoad + "]");

            RestResult res = con.getRestResult(con.getSpaceUrl() + service,
                    con.getParameterWithTenant(),
                    "application/json;charset=UTF-8",
                    payLoad.toString(),
                    null,
                    TDXWsConnector.HTTP_METHOD.POST
            );
            if (res.isFailed() || res.json == null) {
                String msg = "Failed to allocateVariantValuesToInstance [" + modelVersion + "]" +
                        "[" + variantId + "][" + valueIdsPrint + "]: " + res.reason;
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOG.error(msg);
                throw new EnoviaException("Failed to allocated variant and values: " + msg);
            }

            LOG.debug("allocateVariantAndValues [" + modelVersion +
                    "][" + variantId + "][" + valueIdsPrint + "] \n" + res.json.toString(2));

            // "member" : [ { "id" : "D8C5055D00001C0357DE7DBA0001486C"

            String instanceUid = null;
            JSONArray memberObj = res.json.getJSONArray("member");
            if(memberObj != null && memberObj.length() == 1) {
                // Unlike createVariantValue, the "id" key is not checked first, so a member
                // without it throws and the call fails.
                instanceUid = memberObj.getJSONObject(0).getString("id");
            }

            LOG.debug("instanceUid [" + instanceUid + "]");
            return instanceUid;

        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOG.debug("allocateVariantAndValues in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }


    /**
     * Builds one "Chosen" criterion per map entry, so at most one value per variant can be chosen.
     * HashMap key order decides the order of the criteria.
     */
    public static String createProductConfiguration(TDXWsConnector con, String modelVersion,
                                              Map<String, String> varAndValueMap, String configName) throws EnoviaException {
        String methodName = "TDXWsAdapter.createProductConfiguration";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodName);

        try {

            String service = "/resources/v1/modeler/dspfl/dspfl:ModelVersion/" + modelVersion + "/dspfl:ProductConfiguration";

            JSONObject payLoad = new JSONObject();

            JSONArray items = new JSONArray();
            payLoad.put("items", items);

            // Prod Config object
            JSONObject prodConfigObj = new JSONObject();
            items.put(prodConfigObj);
            // The version name is "-" here, while createVariantValue sends an empty string.
            prodConfigObj.put("versionName", "-");
            prodConfigObj.put("type", "Product Configuration");

            JSONArray criterion = new JSONArray();
            // An empty map sends an empty selectedCriteria array; a null value id is left out of
            // the criterion by JSONObject.put and also appears as "null" in the relativePath.
            for (String variantId: varAndValueMap.keySet()
                 ) {

                String valueId = varAndValueMap.get(variantId);

                JSONObject criterionObj = new JSONObject();
                criterionObj.put("id", valueId);
                criterionObj.put("status", "Chosen");
                criterionObj.put("source", con.getSpaceUrl());
                criterionObj.put("identifier", valueId);
                criterionObj.put("relativePath", "/resources/v1/modeler/dspfl/dspfl:Variant/" + variantId + "/dspfl:VariantValue/" + valueId);

                criterion.put(criterionObj);
            }

            prodConfigObj.put("selectedCriteria", criterion);

            JSONObject attr = new JSONObject();
            attr.put("name", configName);
            attr.put("title", configName);
            attr.put("purpose", "Evaluation");

            prodConfigObj.put("attributes", attr);

            LOG.debug("payLoad for createProductConfiguration [" + payLoad + "]");

            RestResult res = con.getRestResult(con.getSpaceUrl() + service,
                    con.getParameterWithTenant(),
                    "application/json;charset=UTF-8",
                    payLoad.toString(),
                    null,
                    TDXWsConnector.HTTP_METHOD.POST
            );
            if (res.isFailed() || res.json == null) {
                String msg = "Failed to createProductConfiguration [" + modelVersion + "][" + configName + "]: " + res.reason;
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOG.error(msg);
                throw new EnoviaException("Failed to create a product configuration: " + msg);
            }

            LOG.debug("createProductConfiguration [" + modelVersion + "][" + configName + "] \n" + res.json.toString(2));
            String productConfigUid = null;

            JSONArray jArray = res.json.getJSONArray("member");
            if(jArray != null && jArray.length() == 1) {
                JSONObject val = jArray.getJSONObject(0);
                // No "id" check here either, so a member without it makes getString throw and the
                // call fails.
                productConfigUid = val.getString("id");
            }

            LOG.debug("productConfigurationUid [" + productConfigUid + "]");
            return productConfigUid;

        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOG.debug("createProductConfiguration in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }



    /**
     * Posts to the configuration's "/modify" endpoint with a payload holding only
     * selectedCriteria; name and attributes are left as they are. The criterion shape must match
     * the one built in createProductConfiguration.
     */
    public static void updateProductConfiguration(TDXWsConnector con, String modelVersion,
                                                    Map<String, String> varAndValueMap, String configUid) throws EnoviaException {
        String methodName = "TDXWsAdapter.updateProductConfiguration";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodName);

        try {

            String service = "/resources/v1/modeler/dspfl/dspfl:ModelVersion/" + modelVersion +
                    "/dspfl:ProductConfiguration/" + configUid + "/modify";

            JSONObject payLoad = new JSONObject();

            JSONArray criterion = new JSONArray();
            payLoad.put("selectedCriteria", criterion);

            for (String variantId: varAndValueMap.keySet()
                    ) {

                String valueId = varAndValueMap.get(variantId);

                JSONObject criterionObj = new JSONObject();
                criterionObj.put("id", valueId);
                criterionObj.put("source", con.getSpaceUrl());
                criterionObj.put("status", "Chosen");
                criterionObj.put("identifier", valueId);
                criterionObj.put("relativePath", "/resources/v1/modeler/dspfl/dspfl:Variant/" + variantId + "/dspfl:VariantValue/" + valueId);

                criterion.put(criterionObj);
            }


            LOG.debug("payLoad for updateProductConfiguration [" + payLoad + "]");

            RestResult res = con.getRestResult(con.getSpaceUrl() + service,
                    con.getParameterWithTenant(),
                    "application/json;charset=UTF-8",
                    payLoad.toString(),
                    null,
                    TDXWsConnector.HTTP_METHOD.POST
            );
            if (res.isFailed() || res.json == null) {
                String msg = "Failed to updateProductConfiguration [" + modelVersion + "][" + configUid + "]: " + res.reason;
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOG.error(msg);
                throw new EnoviaException("Failed to update a product configuration: " + msg);
            }

            LOG.debug("updateProductConfiguration [" + modelVersion + "][" + configUid + "] \n" + res.json.toString(2));


        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOG.debug("updateProductConfiguration in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }
}
