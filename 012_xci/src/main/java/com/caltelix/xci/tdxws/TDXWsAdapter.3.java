package com.caltelix.xci.tdxws;
import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.connector.ExpandResult;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.util.EnoviaUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

// Creates and looks up Enovia objects, bookmarks and expansion results through the REST connector.
public class TDXWsAdapter {

    private static final Logger A = LogManager.getLogger(TDXWsAdapter.class);
    public static EnoviaRestObject createCadRepresentationInstance(TDXWsConnector connector, String id, String repType, String cadId, String relativePath, String repName, String description) {
        try {
            
            /**
             * POST .../resources/v1/modeler/dseng/dseng:EngItem/{id}/dseng:EngInstance
             * {
    "instances": [
        {
            "referencedObject": {
                "source": "<space url>",
                "type": "PDF",
                "id": "-1",
                "relativePath": "<relative path>"
            },
            "attributes": {
                "name": "attribute name",
                "description": "description",
                "dscfg:Filterable": {}
            }
        }
    ]
}
             * */
            String url = connector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/"+id+"/dseng:EngInstance";
            JSONObject json = new JSONObject();
            JSONArray instances = new JSONArray();
            json.put("instances", instances);
            
            JSONObject instance = new JSONObject();
            instances.put(instance);
            
            JSONObject referencedObject = new JSONObject();
            instance.put("referencedObject", referencedObject);
            
            referencedObject.put("source", connector.getSpaceUrl());
            referencedObject.put("type", repType);
            // cadId becomes the referenced object's id, and the space URL is sent as its source.
            // The request body matches the example shown above.
            referencedObject.put("id", cadId);
            referencedObject.put("relativePath", relativePath);
            
            JSONObject attributes = new JSONObject();
            instance.put("attributes", attributes);
            
            attributes.put("name", repName);
            attributes.put("description", description);
            // dscfg:Filterable is sent as an empty object, matching the example payload.
            attributes.put("dscfg:Filterable", new JSONObject());
            
            
            // Every failure path, whether a failed request, an unexpected member count or an
            // exception, is logged and ends in null. Nothing is thrown to the caller.
            RestResult restResult = connector.getRestResult(url, connector.getParameterWithTenant(), "application/json;charset=UTF-8", json.toString(), null, TDXWsConnector.HTTP_METHOD.POST);
            if (!restResult.isFailed() && restResult.B != null)  {
                JSONArray members = restResult.B.getJSONArray("member");
                // Only a response with exactly one member counts as success. Any other count is
                // logged and the method returns null.
                if (members != null && members.length() == 1) {
                    return new EnoviaRestObject(members.getJSONObject(0));
                } else {
                    A.error("Failed to get members from result: " + restResult.B.toString().replaceAll("\n", ""));
                }
            } else {
                A.error("Failed to createInstance for [" +id+"]["+repName+"]: " + restResult.C);
                if (restResult.B != null)
                    A.error(restResult.B.toString().replaceAll("\n", ""));
            }            
        } catch (Exception e) {
            A.error("Failed to createInstance [" +id+"]["+repName+"]: " +e.getMessage());
        }
        return null;
    }

    public static EnoviaRestObject attachToDrawing(TDXWsConnector connector, String drwId, String drawingSheet) {
        try {
            
            /**
             * POST .../resources/v1/modeler/dsxcad/dsxcad:Drawing/{drwId}/Attach
             * {
    "cadlinktype": "drawing",
    "ID": "-1",
    "source": "<space url>",
    "type": "dsxcad:Part",
    "relativePath": "resource/v1/dsxcad/dsxcad:Part/-1"
}
             * */
            String url = connector.getSpaceUrl() + "/resources/v1/modeler/dsxcad/dsxcad:Drawing/"+drwId+"/Attach";
            JSONObject json = new JSONObject();
            json.put("cadlinktype", "drawing");
            // The drawing sheet value is used both as the ID and as the last path segment of
            // relativePath. For example, sheet "-1" gives "resource/v1/dsxcad/dsxcad:Part/-1".
            json.put("ID", drawingSheet);
            json.put("source", connector.getSpaceUrl());
            json.put("type", "dsxcad:Part");
            json.put("relativePath", "resource/v1/dsxcad/dsxcad:Part/"+drawingSheet);
            
            RestResult restResult = connector.getRestResult(url, connector.getParameterWithTenant(), "application/json;charset=UTF-8", json.toString(), null, TDXWsConnector.HTTP_METHOD.POST);
            if (!restResult.isFailed() && restResult.B != null)  {
                JSONArray members = restResult.B.getJSONArray("member");
                if (members != null && members.length() == 1) {
                    return new EnoviaRestObject(members.getJSONObject(0));
                } else {
                    A.error("Failed to get members from result: " + restResult.B.toString().replaceAll("\n", ""));
                }
            } else {
                A.error("Failed to attachToDrawing for [" +drwId+"]["+drawingSheet+"]: " + restResult.C);
                if (restResult.B != null)
                    A.error(restResult.B.toString().replaceAll("\n", ""));
            }            
        } catch (Exception e) {
            A.error("Failed to attachToDrawing [" +drwId+"]["+drawingSheet+"]: " +e.getMessage());
        }
        return null;
    }


    public static IEnoviaObject getBusinessObject(TDXWsConnector connector, String id) throws EnoviaException {
        return getBusinessObject(connector, id, false);
    }

    /**
     * Returns null when nothing matches, unless throwOnNotFound is set. Tasklogger.endFunction
     * runs on every path through the finally block.
     */
    public static IEnoviaObject getBusinessObject(TDXWsConnector connector, String id, boolean throwOnNotFound)
            throws EnoviaException {
        IEnoviaObject ret = null;
        String funcname = "TDXWsConnector.getBusinessObject";
        Tasklogger.startFunction(funcname);

        try {
            // Lookup order matters: an id is tried as an EngItem first, then as a bookmark, then
            // as model data, and last as a document. The first hit wins, so an id that resolves in
            // more than one service always comes back as the earliest kind.
            EnoviaRestObject eng = getEngItemForId(connector, id); // get engitem data
            if (eng != null) {
                A.debug("Found EngItem for id [" + id + "]: " + eng);
                return eng;
            }
            EnoviaRestObject book = getBookmark(connector, id);
            if (book != null) {
                A.debug("Found Bookmark for id [" + id + "]: " + book);
                return book;
            }                

            // get Model data
            if ((Settings.get().getXciWeb() != null) && (Settings.get().getXciWeb().isShow3DXConfigurationExportEnabled() || Settings.get().getXciWeb().isShow3DXSendConfigurationEnabled()))
            {
                EnoviaRestObject mod = C(connector, id);
                if (mod != null) {
                    A.debug("Found Model for id [" + id + "]: " + mod);
                    return mod;
                }
                EnoviaRestObject modv = A(connector, id);
                if (modv != null) {
                    A.debug("Found ModelVersion for id [" + id + "]: " + modv);
                    return modv;
                }
                EnoviaRestObject varmodv= B(connector, id);
                if (varmodv != null) {
                    A.debug("Found Variant for id [" + id + "]: " + varmodv);
                    return varmodv;
                }
                varmodv= D(connector, id);
                if (varmodv != null) {
                    A.debug("Found VariabilityGroupObject for id [" + id + "]: " + varmodv);
                    return varmodv;
                }

            }

            EnoviaRestObject doc = getDocumentForId(connector, id); // get document data
            if (doc != null) {
                A.debug("Found Document for id [" + id + "]: " + doc);
                return doc;
            }                
            A.warn("No object found for [" + id + "]");
        } catch (Exception e) {
            // An exception does not stop the method from returning null when throwOnNotFound is
            // false. The error is logged and the caller sees the same result as "not found".
            A.error("getBusinessObject failed", e);
            if (throwOnNotFound) {
                throw new EnoviaException("getBusinessObject failed for id [" + id + "]: " + e.getMessage(), e);
            }            
        } finally {
            Tasklogger.endFunction(funcname);
        }
        // This is reached only when no lookup matched and nothing was thrown, because every hit
        // returns early. With throwOnNotFound set, a miss becomes an EnoviaException instead of
        // null.
        if (throwOnNotFound) {
            throw new EnoviaException("No result found for id [" + id + "]");
        }
        return ret;
    }

    public static String getEnoviaVersion(TDXWsConnector connector) {
        return "Rest Webservices " + EnoviaUtil.getVersionInfo();
    }

    public static Map<String, String> getEnoviaInfo(TDXWsConnector connector) {
        Map<String, String> ret = new HashMap<String, String>();
        ret.put("3D Space URL", connector.getSpaceUrl());
        return ret;
    }

    public static boolean isSubType(TDXWsConnector connector, String subtype, String intftpe) {
        if (subtype != null && intftpe != null) {
            // Equal type names always count as subtypes. Otherwise only the first meta object
            // whose super name matches intftpe is consulted, and its comma-separated value list
            // decides the result.
            if (subtype.equals(intftpe)) return true;
            
            Enovia.EnoviaRestMeta rm = Settings.get().getEnovia().getEnoviaRestMeta();
            if (rm != null) {
                List<Enovia.EnoviaRestMeta.MetaObject> tps = rm.getMetaObject();
                for (Enovia.EnoviaRestMeta.MetaObject metaObject : tps) {
                    String tn = metaObject.getSuperName();
                    if (!StringUtil.isNullOrEmpty(tn) && tn.equals(intftpe)) {                    
                        String values = metaObject.getValue();
                        if (!StringUtil.isNullOrEmpty(values)) {
                            // The split does no trimming, so a list written as "a, b" will not
                            // match "b".
                            List<String> vals = Arrays.asList(values.split(","));
                            return vals.contains(subtype);
                        }
                        // A matching super name with an empty value list ends the search with
                        // false, even if later entries share the same super name.
                        break;
                    }
                }
            }                        
        }
        return false;
    }

    public static IEnoviaObject getRelationship(TDXWsConnector connector, String relId) {
        // When the relation is not cached, a stub object holding only the id is returned. Callers
        // never get null from this method.
        IEnoviaObject relationObj = connector.getFromCache(relId);
        if (relationObj == null) {     
            JSONObject ret = new JSONObject();
            ret.put("id", relId);
            relationObj = new EnoviaRestObject(ret);
        } 
        return relationObj;
    }

    public static ExpandResult expandDesign(TDXWsConnector connector, String id) throws EnoviaException {
        ExpandResult ret = null;
        String funcname = "TDXWsAdapter.expandDesign";
        // The timing and the Tasklogger end call sit in finally, so they run even when the
        // expansion throws.
        Long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(funcname);

        try {
            EnoviaRestObject[] result = getAllInstances(connector, id);
            // When getAllInstances returns null, ret stays null rather than becoming an empty
            // ExpandResult. Callers must handle both null and empty.
            if (result != null) {
                List<String> relids = new ArrayList<String>();
                List<String> ids = new ArrayList<String>();
                ExpandResult er = new ExpandResult();
                for (EnoviaRestObject proxy : result) {
                    // Instances without a referencedObject are skipped entirely. This keeps relids
                    // and ids the same length and index-aligned, which ExpandResult pairs by
                    // position.
                    JSONObject refObj = proxy.getJSONObject("referencedObject");
                    if (refObj != null) {
                        relids.add(proxy.getId());
                        // The instance proxy is cached under its own id so that getRelationship
                        // can later return the full instance data for the relation id instead of a
                        // bare stub.
                        connector.storeInCache(proxy);
                        ids.add(refObj.getString("id"));                       
                    }
                }
                A.debug("found [" + ids.size() + "] expand results");
                ret = new ExpandResult(relids.toArray(new String[relids.size()]), ids.toArray(new String[ids.size()]));
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            Long end = Calendar.getInstance().getTimeInMillis();
            A.debug("expandDesign in millis " + (end - start));
            Tasklogger.end3DEXPFunction(funcname);
        }

        return ret;
    }

    public static ExpandResult expandRepresentation(TDXWsConnector connector, String id) throws EnoviaException {
        // The funcname and the timing log reuse the expandDesign label, so Tasklogger entries for
        // this method appear under expandDesign.
        String funcname = "TDXWsAdapter.expandDesign";
        Long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(funcname);
        ExpandResult ret = null;
        try {
            List<String> relids = new ArrayList<String>();
            List<String> ids = new ArrayList<String>();
            // The representation types and the relation name default to "3DShape" over
            // "VPMRepInstance" for parts, and to "Drawing" for drawings. They are replaced by the
            // comma-separated lists from the REST meta settings when those are configured.
            Enovia.EnoviaRestMeta rm = Settings.get().getEnovia().getEnoviaRestMeta();
            String[] types = new String[] { "3DShape" };
            String rel = "VPMRepInstance";
            if (rm != null) {
                types = rm.getTDPartRepresentationTypes().split(",");
                rel = rm.getTDPartRepRelation();
            }            
            EnoviaRestObject[] result = getCadItemRepresentation(connector, id,Arrays.asList(types), rel);
            if (result != null) {
                ExpandResult er = new ExpandResult();
                for (EnoviaRestObject proxy : result) {
                    // Each representation contributes its relId and its own id at the same index,
                    // so relids and ids stay aligned across both the part and the drawing passes.
                    relids.add(proxy.getString("relId"));
                    ids.add(proxy.getId());
                    connector.storeInCache(proxy);                    
                }
            }
            
            // for TD Drawing
            types = new String[] { "Drawing" };
            rel = "VPMRepInstance";
            if (rm != null) {
                types = rm.getTDDrawingRepresentationTypes().split(",");
                rel = rm.getTDDrawingRepRelation();
            }
            
            // The drawing representations are appended after the part representations in the same
            // lists. One ExpandResult therefore holds both kinds, with parts first.
            result = getCadItemRepresentation(connector, id,Arrays.asList(types), rel);
            if (result != null) {
                ExpandResult er = new ExpandResult();
                for (EnoviaRestObject proxy : result) {
                    relids.add(proxy.getString("relId"));
                    ids.add(proxy.getId());
                    connector.storeInCache(proxy);                    
                }
            }
            // end drawing
            A.debug("found [" + ids.size() + "] expand results");
            ret = new ExpandResult(relids.toArray(new String[relids.size()]), ids.toArray(new String[ids.size()]));

        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            Long end = Calendar.getInstance().getTimeInMillis();
            A.debug("expandDesign in millis " + (end - start));
            Tasklogger.end3DEXPFunction(funcname);
        }
        return ret;
    }

    public static ExpandResult expandFolder(TDXWsConnector connector, String rootId)
            throws EnoviaException {
        // not implemented
        return null;
    }

    /**
     * Walks every member's "bookmarks.member" list. Members or entries lacking the expected keys
     * are skipped silently, and a failed request yields null rather than an empty result.
     */
    public static ExpandResult expandBookmark(TDXWsConnector connector, String boomarkId) throws EnoviaException {
        String funcname = "TDXWsAdapter.expandBookmark";
        Long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(funcname);
        ExpandResult ret = null;
        try {
            String url = connector.getSpaceUrl() + "/resources/v1/modeler/dsbks/dsbks:Bookmark/" + boomarkId;
            MultiHashMap parameter = connector.getParameterWithTenant();
            // Each bookmark call picks its view through $mask. BksMask.Bookmarks lists child
            // bookmarks, BksMask.Items lists contained items, and BksMask.Details is used for
            // single-bookmark reads and creation.
            parameter.addValue("$mask", "dsbks:BksMask.Bookmarks");
            RestResult restResult = connector.getRestResult(url, parameter, null, null, null, TDXWsConnector.HTTP_METHOD.GET);
            if (!restResult.isFailed() && restResult.getJson() != null) {
                List<String> relids = new ArrayList<String>();
                List<String> ids = new ArrayList<String>();
                A.debug("expandBookmark [" + boomarkId + "] \n" + restResult.getJson().toString(2));                
                if (restResult.getJson().has("member")) {
                    JSONArray arr = restResult.getJson().getJSONArray("member");
                    if (arr != null && arr.length() > 0) {
                        for (int j = 0; j < arr.length(); j++) {
                            JSONObject jsonObject = arr.getJSONObject(j);
                            if (jsonObject.has("bookmarks")) {
                                JSONObject arrbookmarks = jsonObject.getJSONObject("bookmarks");
                                if (arrbookmarks.has("member")) {
                                    JSONArray bookmarks = arrbookmarks.getJSONArray("member");
                                    if (bookmarks != null && bookmarks.length() > 0) {
                                        for (int i = 0; i < bookmarks.length(); i++) {
                                            JSONObject proxy = bookmarks.getJSONObject(i);
                                            if (proxy.has("referencedObject")) {
                                                JSONObject refObj = proxy.getJSONObject("referencedObject");
                                                // Bookmark entries have no relation id, so an empty
                                                // string is added to keep relids index-aligned with
                                                // ids. Entries are identified by
                                                // referencedObject.identifier, not by id.
                                                relids.add("");
                                                ids.add(refObj.getString("identifier"));
                                                
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                A.debug("found [" + ids.size() + "] expand results");
                ret = new ExpandResult(relids.toArray(new String[relids.size()]), ids.toArray(new String[ids.size()]));
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            Long end = Calendar.getInstance().getTimeInMillis();
            A.debug("expandBookmark in millis " + (end - start));
            Tasklogger.end3DEXPFunction(funcname);
        }

        return ret;
    }

    public static EnoviaRestObject getBookmark(TDXWsConnector connector, String boomarkId) throws EnoviaException {
        String funcname = "TDXWsAdapter.getBookmark";
        Long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(funcname);
        try {
            String url = connector.getSpaceUrl() + "/resources/v1/modeler/dsbks/dsbks:Bookmark/" + boomarkId;
            MultiHashMap parameter = connector.getParameterWithTenant();
            parameter.addValue("$mask", "dsbks:BksMask.Details");
            RestResult restResult = connector.getRestResult(url, parameter, null, null, null, TDXWsConnector.HTTP_METHOD.GET);
            if (!restResult.isFailed() && restResult.getJson() != null) {
                A.debug("getBookmark [" + boomarkId + "] \n" + restResult.getJson().toString(2));
                
                if (restResult.getJson().has("member")) {
                     JSONArray arr = restResult.getJson().getJSONArray("member");
                     // Exactly one member is required. Zero or several members are treated as not
                     // found and return null, and so is a failed request.
                     if (arr != null && arr.length() == 1) {                                               
                         JSONObject jsonObject = arr.getJSONObject(0);
                         return new EnoviaRestObject(jsonObject);
                     }
                }
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            Long end = Calendar.getInstance().getTimeInMillis();
            A.debug("getBookmark in millis " + (end - start));
            Tasklogger.end3DEXPFunction(funcname);
        }        
        return null;
    }

    public static EnoviaRestObject createBookmark(TDXWsConnector connector, String name, String imgUrl, String parentId) throws EnoviaException {
        String funcname = "TDXWsAdapter.createBookmark";
        Long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(funcname);
        try {
            String url = connector.getSpaceUrl() + "/resources/v1/modeler/dsbks/dsbks:Bookmark";            
            JSONObject json = new JSONObject();
            
            // parentId is sent only when non-empty. Without it the bookmark is created with no
            // parent.
            if (!StringUtil.isNullOrEmpty(parentId)) {
                json.put("parentId", parentId);
            }
            
            JSONArray items = new JSONArray();
            json.put("items", items);
            
            JSONObject item = new JSONObject();
            items.put(item);

            JSONObject attributes = new JSONObject();
            item.put("attributes", attributes);
            
            attributes.put("title", name);
            // The image URL is stored in the bookmark's description attribute, because the payload
            // has no separate field for it.
            attributes.put("description", imgUrl);
                               
            String mediaType = "application/json;charset=UTF-8";
            MultiHashMap parameter = connector.getParameterWithTenant();
            parameter.addValue("$mask", "dsbks:BksMask.Details");
            RestResult restResult = connector.getRestResult(url, parameter, mediaType, json.toString(), null, TDXWsConnector.HTTP_METHOD.POST);
            if (!restResult.isFailed() && restResult.getJson() != null) {
                A.debug("createBookmark [" + name + "] \n" + restResult.getJson().toString(2));
                
                if (restResult.getJson().has("member")) {
                     JSONArray arr = restResult.getJson().getJSONArray("member");
                     if (arr != null && arr.length() == 1) {                                               
                         JSONObject jsonObject = arr.getJSONObject(0);
                         return new EnoviaRestObject(jsonObject);
                     }
                }
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            Long end = Calendar.getInstance().getTimeInMillis();
            A.debug("createBookmark in millis " + (end - start));
            Tasklogger.end3DEXPFunction(funcname);
        }        
        return null;
    }

    public static ExpandResult expandFolderConnection(TDXWsConnector connector, String boomarkId)
            throws EnoviaException {
        // not implemented
        return null;
    }

    /**
     * Same traversal as expandBookmark, but over the "items.member" list returned by the Items
     * mask.
     */
    public static ExpandResult expandBookmarkConnection(TDXWsConnector connector, String boomarkId)
            throws EnoviaException {
        String funcname = "TDXWsAdapter.expandBookmarkConnection";
        Long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(funcname);
        ExpandResult ret = null;
        try {
            String url = connector.getSpaceUrl() + "/resources/v1/modeler/dsbks/dsbks:Bookmark/" + boomarkId;
            MultiHashMap parameter = connector.getParameterWithTenant();
            parameter.addValue("$mask", "dsbks:BksMask.Items");
            RestResult restResult = connector.getRestResult(url, parameter, null, null, null, TDXWsConnector.HTTP_METHOD.GET);
            if (!restResult.isFailed() && restResult.getJson() != null) {
                List<String> relids = new ArrayList<String>();
                List<String> ids = new ArrayList<String>();
                A.debug("getUsageForId [" + boomarkId + "] \n" + restResult.getJson().toString(2));
                
                if (restResult.getJson().has("member")) {
                    JSONArray arr = restResult.getJson().getJSONArray("member");
                    if (arr != null && arr.length() > 0) {
                        for (int j = 0; j < arr.length(); j++) {
                            JSONObject jsonObject = arr.getJSONObject(j);
                            if (jsonObject.has("items")) {
                                JSONObject arritems = jsonObject.getJSONObject("items");
                                if (arritems.has("member")) {
                                    JSONArray items = arritems.getJSONArray("member");
                                    if (items != null && items.length() > 0) {
                                        for (int i = 0; i < items.length(); i++) {
                                            JSONObject proxy = items.getJSONObject(i);
                                            if (proxy.has("referencedObject")) {
                                                JSONObject refObj = proxy.getJSONObject("referencedObject");
                                                // Items carry no relation id here either, so an
                                                // empty string keeps relids aligned with ids.
                                                relids.add("");
                                                ids.add(refObj.getString("identifier"));
                                                
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                A.debug("found [" + ids.size() + "] expand results");
                ret = new ExpandResult(relids.toArray(new String[relids.size()]), ids.toArray(new String[ids.size()]));
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            Long end = Calendar.getInstance().getTimeInMillis();
            A.debug("expandBookmarkConnection in millis " + (end - start));
            Tasklogger.end3DEXPFunction(funcname);
        }
        return ret;
    }

}
