package com.caltelix.xci.tdxws;

import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.connector.TDXWsConnector.HTTP_METHOD;
import com.caltelix.xci.exceptions.EnoviaException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class TDXWsAdapter {

    private static final Logger LOG = LogManager.getLogger(TDXWsAdapter.class);

    /**
     * Attaches the configuration model to the given VV component if it is not attached yet,
     * enables the Variant criteria if no child effectivities exist and sets the variant.
     * @param  conn Connector
     * @param  modelName name of the configuration model
     * @param  itemID id of the VV component in 3DEXPERIENCE
     * @param  variantName identifier passed to setVariant
     * @param  variantUID variant content passed to setVariant
     * @throws EnoviaException
     */
    public static void updateEffectivity(TDXWsConnector conn, String modelName, String itemID, String variantName, String variantUID) throws EnoviaException {
        // Method name used to pair Tasklogger start and end; the finally block closes it on every
        // exit path, including exceptions.
        final String name = "TDXWsAdapter.updateEffectivity";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            boolean  attachedmodel = false;
            // Reads the configuration contexts already attached to the item, so that the model is
            // only attached when it is missing.
            RestResult res = conn.getRestResult(conn.getSpaceUrl()+"/resources/v1/modeler/dseng/dseng:EngItem/" + itemID + "/dscfg:Configured", conn.getParameterWithTenant(), null, null, null, HTTP_METHOD.GET);
            // A failed call or a body without "member" is not an error here; it only leaves
            // attachedmodel false, so the attach step below runs.
            if (!res.isFailed() && res.getJson() != null && res.getJson().has("member")) {
                JSONArray arr = res.getJson().getJSONArray("member");
                // Only a response with exactly one member is inspected; zero or several members
                // are treated as "model not attached".
                if(arr != null && arr.length() > 0 && arr.length() == 1) {
                    JSONObject obj = arr.getJSONObject(0);
                    if(obj.has("configurationCtxt")) {
                        obj = obj.getJSONObject("configurationCtxt");
                        if(obj.has("member")) {
                            arr = obj.getJSONArray("member");
                            if(arr != null && arr.length() > 0) {
                                // Stops at the first context whose name equals modelName; the
                                // comparison is case-sensitive and exact.
                                for (int i = 0; i < arr.length();i++) {
                                    obj = arr.getJSONObject(i);
                                    if(obj.has("name")) {
                                        String value = obj.getString("name");
                                        if (value != null && value.equals(modelName)) {
                                            attachedmodel = true;
                                            break;
                                        }
                                    }
                                }
                        
                            }
                        }
                    }
                }
            }
            // Attach only when no matching context was found, so a repeated call does not attach
            // the same model twice.
            if(!attachedmodel) {
                // Looks the model up by name and uses only the first returned oid; the oid, not
                // the name, is what attachConfigurationContext needs.
                final String oidsModel[] = configurationModelQuery(conn, modelName, (short)1);
                // A null result, an empty array or a blank first oid all mean the model does not
                // exist, and the update stops before anything is changed.
                if(oidsModel == null || oidsModel.length <= 0 || StringUtil.isNullOrEmpty(oidsModel[0]))
                    throw new EnoviaException("Model with name [" + modelName + "] not found in 3DEXPERIENCE");

                attachConfigurationContext(conn, oidsModel[0], itemID);
            }
            // The Variant criterion is enabled only when the item has no child effectivities on
            // Variant.
            if(!hasChildEffectivities(conn,itemID,"Variant")) {
                updateConfiguredCriteria(conn, itemID, new String[]{"Variant"});
            }
            // Runs on every call, whether or not the model was attached or the criteria were
            // changed in this call.
            setVariant(conn, itemID, variantName, variantUID);
           
        }catch(EnoviaException ex){
            throw ex;
        }catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            // Elapsed time is logged even when the call fails.
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOG.debug("updateEffectivity in millis " + (nEnd - nStart));
            Tasklogger.end3DEXPFunction(name);
        }
    }

    /**
     * Removes the variant from the engineering instance variantUID under item itemID by calling
     * dscfg:unsetVariant.
     */
    public static void unsetVariant(TDXWsConnector conn, String itemID, String variantUID) throws EnoviaException {
        final String name = "TDXWsAdapter.unsetVariant";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            String restPath = conn.getSpaceUrl() + "/resources/v1/modeler/dscfg/invoke/dscfg:unsetVariant";
            JSONArray list = new JSONArray();
            JSONObject obj = new JSONObject();
            // The same variantUID is used both as the identifier and as the last segment of
            // relativePath.
            obj.put("identifier", variantUID);
            obj.put("type", "dseng:EngInstance");
            obj.put("source", conn.getSpaceUrl());
            obj.put("relativePath", "/resources/v1/modeler/dseng/dseng:EngItem/" + itemID + "/dseng:EngInstance/" + variantUID);
            list.put(obj);

            // The body is a JSON array holding one reference object, sent as UTF-8 JSON.
            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), "application/json;charset=UTF-8",list.toString(), null, HTTP_METHOD.POST);
            // A reply without a JSON body counts as a failure, just like a failed request, because
            // it is logged and printed below.
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to unsetVariant for [" + itemID + "][" + variantUID + "]: " + res.message;
                // Newlines are stripped so that the server reply fits on one log line.
                if(res.json != null)
                   sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOG.error(sMsg);
                throw new EnoviaException("Failed to unsetVariant: " + sMsg);
            }
            LOG.info("unsetVariant for " + variantUID);
            LOG.debug(res.json.toString(2));
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOG.debug("unsetVariant in millis " + (nEnd - nStart));
            Tasklogger.end3DEXPFunction(name);
        }
    }


    /**
     * Sets variantTitle as the variant content of the engineering instance variantUID under item
     * itemID by calling dscfg:setVariant.
     */
    public static void setVariant(TDXWsConnector conn, String itemID, String variantUID, String variantTitle) throws EnoviaException {
        final String name = "TDXWsAdapter.setVariant";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            String restPath = conn.getSpaceUrl() + "/resources/v1/modeler/dscfg/invoke/dscfg:setVariant";
            JSONArray list = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("identifier", variantUID);
            // variantContent carries the value the server applies; identifier and relativePath
            // both use variantUID.
            obj.put("variantContent", variantTitle);
            obj.put("type", "dseng:EngInstance");
            obj.put("source", conn.getSpaceUrl());
            obj.put("relativePath", "/resources/v1/modeler/dseng/dseng:EngItem/" + itemID + "/dseng:EngInstance/" + variantUID);
            list.put(obj);

            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), "application/json;charset=UTF-8",list.toString(), null, HTTP_METHOD.POST);
            // A reply without a JSON body is treated as a failure.
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to unsetVariant for [" + itemID + "][" + variantUID + "]: " + res.message;
                if(res.json != null)
                   sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOG.error(sMsg);
                throw new EnoviaException("Failed to setVariant: " + sMsg);
            }
            LOG.info("setVariant for " + variantUID);
            LOG.debug(res.json.toString(2));
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOG.debug("setVariant in millis " + (nEnd - nStart));
            Tasklogger.end3DEXPFunction(name);
        }
    }


    /**
     * 
     * @param  conn Connector
     * @param  modelName oid of the model
     * @param  itemID   oid of the item of the VV component
     * @throws EnoviaException
     */
    public static void attachConfigurationContext(TDXWsConnector conn, String modelName, String itemID) throws EnoviaException {
        final String name = "TDXWsAdapter.attachConfigurationContext";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            String restPath = conn.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + itemID + "/dscfg:Configured/attach";
            JSONArray list = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("identifier", modelName);
            obj.put("type", "Model");
            obj.put("source", conn.getSpaceUrl());
            // relativePath points to the model resource, while the POST goes to the item's attach
            // endpoint.
            obj.put("relativePath", "/resources/v1/modeler/dspfl/dspfl:Model/" + modelName);
            list.put(obj);

            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), "application/json;charset=UTF-8",list.toString(), null, HTTP_METHOD.POST);
            // A reply without a JSON body counts as a failure.
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to attach Model [" + modelName + "] to [" + itemID + "]: " + res.message;
                if(res.json != null)
                    sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOG.error(sMsg);
                throw new EnoviaException("Failed to attach model: " + sMsg);
            }
            LOG.info("attached model " + modelName + " to " + itemID);
            LOG.debug(res.json.toString(2));
        }  catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOG.debug("attachConfigurationContext in millis " + (nEnd - nStart));
            Tasklogger.end3DEXPFunction(name);
        }
    }

    /**
     * 
     * @param  conn Connector
     * @param  modelName oid of the model
     * @param  itemID   oid of the item of the VV component
     * @throws EnoviaException
     */
    public static void detachConfigurationContext(TDXWsConnector conn, String modelName, String itemID) throws EnoviaException {
        final String name = "TDXWsAdapter.detachConfigurationContext";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            String restPath = conn.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + itemID + "/dscfg:Configured/detach";
            JSONArray list = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("identifier", modelName);
            // Here the reference has type dseng:EngItem and its relativePath points to the item
            // itself, not to the model.
            obj.put("type", "dseng:EngItem");
            obj.put("source", conn.getSpaceUrl());
            obj.put("relativePath", "/resources/v1/modeler/dseng/dseng:EngItem/" + itemID);
            list.put(obj);

            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), "application/json;charset=UTF-8",list.toString(), null, HTTP_METHOD.POST);
            // A reply without a JSON body is treated as a failure.
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to detach Model [" + modelName + "] to [" + itemID + "]: " + res.message;
                if(res.json != null)
                    sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOG.error(sMsg);
                throw new EnoviaException("Failed to detach model: " + sMsg);
            }
            LOG.info("detached model " + modelName + " from " + itemID);
            LOG.debug(res.json.toString(2));
        }  catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOG.debug("detachConfigurationContext in millis " + (nEnd - nStart));
            Tasklogger.end3DEXPFunction(name);
        }
    }


    /**
     * 
     * @param  conn Connector
     * @param  itemID   oid of the item of the VV component
     * @param  criteria criteria to enable
     * @throws EnoviaException
     */
    public static void updateConfiguredCriteria(TDXWsConnector conn, String itemID, String[] criteria) throws EnoviaException {
        final String name = "TDXWsAdapter.updateConfiguredCriteria";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            String restPath = conn.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + itemID + "/dscfg:Configured";
            JSONObject obj = new JSONObject();
            obj.put("enabledCriteria", criteria);

            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), "application/json;charset=UTF-8",obj.toString(), null, HTTP_METHOD.PATCH);
            // A reply without a JSON body is treated as a failure.
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to updateConfiguredCriteria [" + itemID + "]: " + res.message;
                if(res.json != null)
                    sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOG.error(sMsg);
                throw new EnoviaException("Failed to update the configured criteria: " + sMsg);
            }
            LOG.debug("updateConfiguredCriteria [" + itemID + "] \n" + res.json.toString(2));
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOG.debug("updateConfiguredCriteria in millis " + (nEnd - nStart));
            Tasklogger.end3DEXPFunction(name);
        }
    }

    /**
     * 
     * @param  conn Connector
     * @param  modelName   name of the model
     * @param  title       title of the model
     * @param  versionName name of the model version
     * @return model id and model version identifier, or null
     * @throws EnoviaException
     */
    public static String[] createModelAndModelVersion(TDXWsConnector conn, String modelName, String title, String versionName) throws EnoviaException {
        final String name = "TDXWsAdapter.createModelAndModelVersion";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            String restPath = conn.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:ModelVersion";
            JSONObject payload = new JSONObject();
            JSONArray list = new JSONArray();
            JSONObject model = new JSONObject();
            model.put("versionName", versionName);
            model.put("type", "Products");
            JSONObject attributes = new JSONObject();
            attributes.put("title", title);
            attributes.put("name", modelName);
            model.put("attributes", attributes);
            list.put(model);
            payload.put("items", list);
            // The payload is logged at debug level before sending, so a rejected request can be
            // reproduced.
            LOG.debug("payLoad for createModelAndModelVersion [" + payload + "]");

            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), "application/json;charset=UTF-8",payload.toString(), null, HTTP_METHOD.POST);
            // A failed request or a missing body raises an exception; a malformed success instead
            // returns null.
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to createModelAndModelVersion [" + modelName + "][" + versionName + "]: " + res.message;
                if(res.json != null)
                    sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOG.error(sMsg);
                throw new EnoviaException("Failed to create a model/model version: " + sMsg);
            }
            LOG.debug("createModelAndModelVersion [" + modelName + "][" + versionName + "] \n" + res.json.toString(2));
            
            // getJSONArray throws if "member" is missing, and that exception is wrapped as
            // EnoviaException.
            JSONArray arr = res.json.getJSONArray("member");
            // A result is returned only for exactly one member carrying both modelID and
            // identifier. Index 0 holds the model id and index 1 holds the version identifier.
            // Otherwise the method falls through to return null.
            if(arr != null && arr.length() == 1) {
                JSONObject obj = arr.getJSONObject(0);
                if(obj != null && obj.has("identifier") && obj.has("modelID")){
                    String output[] = new String[2];
                    output[0] = obj.getString("modelID");
                    output[1] = obj.getString("identifier");
                    return output;
                }
                
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOG.debug("createModelAndModelVersion in millis " + (nEnd - nStart));
            Tasklogger.end3DEXPFunction(name);
        }
        return null;
    }

    /**
     * 
     * @param  conn Connector
     * @param  modelName oid of the model
     * @return identifier of the root model version, or null
     * @throws EnoviaException
     */
    public static String getRootModelVersionUid(TDXWsConnector conn, String modelName) throws EnoviaException {
        final String name = "TDXWsAdapter.getRootModelVersion";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            String restPath = conn.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:Model/" + modelName;
            //need to provide a query param 
            MultiHashMap<String,String> param = conn.getParameterWithTenant();
            // The mask makes the reply include the rootVersion block; without it the lookup below
            // finds nothing and the method returns null.
            param.addValue("$mask", "dsmvpfl:ModelRootVersionMask");
            RestResult res = conn.getRestResult(restPath, param, null, null, null, HTTP_METHOD.GET);
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to getRootModelVersion [" + modelName + "]: " + res.message;
                if(res.json != null)
                   sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOG.error(sMsg);
                throw new EnoviaException("Failed to get the root model version: " + sMsg);
            }
            LOG.debug("getRootModelVersion [" + modelName + "] \n" + res.json.toString(2));
            JSONArray arr = res.json.getJSONArray("member");
            // Only a reply with exactly one member is used. The loop therefore runs once, and
            // break leaves it after the first member with rootVersion.
            if(arr != null && arr.length() == 1) {
                for(int i=0; i<arr.length();i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    if(obj.has("rootVersion")) {
                        JSONObject child = obj.getJSONObject("rootVersion");
                        if(child != null) {
                            // The root version must also hold exactly one member with an
                            // identifier; any other shape gives null.
                            arr = child.getJSONArray("member");
                            if(arr != null && arr.length() == 1) {
                                JSONObject element = arr.getJSONObject(0);
                                if(element.has("identifier")) {
                                    return element.getString("identifier");
                                }
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOG.debug("getRootModelVersion in millis " + (nEnd - nStart));
            Tasklogger.end3DEXPFunction(name);
        }
        return null;
    }

    /**
     * 
     * @param  conn Connector
     * @return variant names mapped to their ids
     * @throws EnoviaException
     */
    public static Map<String,String> getAllVariants(TDXWsConnector conn) throws EnoviaException {
        final String name = "TDXWsAdapter.getAllVariants";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            String restPath = conn.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:Variant";
            
            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), null, null, null, HTTP_METHOD.GET);
            // A reply without a JSON body counts as a failure.
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to getAllVariants: " + res.message;
                if(res.json != null)
                   sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOG.error(sMsg);
                throw new EnoviaException("Failed to get the root model version: " + sMsg);
            }
            // An empty or missing member list yields an empty map, not null, although a missing
            // "member" key throws first and is wrapped.
            Map<String,String> mVariants = new HashMap<>();
            LOG.debug("getAllVariants \n" + res.json.toString(2));
            JSONArray arr = res.json.getJSONArray("member");
            if(arr != null && arr.length() > 0) {
                for(int i=0; i<arr.length();i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    // getString throws when a member lacks "name" or "id", so one incomplete entry
                    // aborts the whole listing.
                    String variantname = obj.getString("name");
                    // When two variants share a name, the later one wins and the replaced id is
                    // logged; the map never holds both.
                    String old = mVariants.put(variantname, obj.getString("id"));
                    if(old != null) {
                        LOG.error("Found duplicate VariantName [" + old + "]");
                    }
                }
            }
            return mVariants;
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOG.debug("getAllVariants in millis " + (nEnd - nStart));
            Tasklogger.end3DEXPFunction(name);
        }
    }


    /**
     * 
     * @param  conn Connector
     * @param  modelName name (id) of the variant
     * @param  title     title of the varaint
     * @throws EnoviaException
     */
    public static String createVariant(TDXWsConnector conn, String modelName, String title) throws EnoviaException {
        final String name = "TDXWsAdapter.createVariant";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            String restPath = conn.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:Variant";
            JSONObject payload = new JSONObject();
            JSONArray list = new JSONArray();
            JSONObject model = new JSONObject();
            // Variants are created with the fixed version name "-".
            model.put("versionName", "-");
            model.put("type", "Variant");
            JSONObject attributes = new JSONObject();
            attributes.put("title", title);
            attributes.put("name", modelName);
            model.put("attributes", attributes);
            list.put(model);
            payload.put("items", list);
            LOG.debug("payLoad for createVariant [" + payload + "]");

            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), "application/json;charset=UTF-8",payload.toString(), null, HTTP_METHOD.POST);
            // A failed request or a missing body raises an exception; an unexpected reply shape
            // returns null instead.
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to createVariant [" + modelName + "]: " + res.message;
                if(res.json != null)
                   sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOG.error(sMsg);
                throw new EnoviaException("Failed to create a variant: " + sMsg);
            }
            LOG.debug("createVariant [" + modelName + "] \n" + res.json.toString(2));
            
            JSONArray arr = res.json.getJSONArray("member");
            if(arr != null && arr.length() == 1) {
                JSONObject obj = arr.getJSONObject(0);
                if(obj != null && obj.has("id")){
                    return obj.getString("id");
                }
                
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOG.debug("createVariant in millis " + (nEnd - nStart));
            Tasklogger.end3DEXPFunction(name);
        }
        return null;
    }

}
