package com.caltelix.xci.tdxws;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.connector.ExpandResult;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.db.xciDB1.table.Folder;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.processing.EnoviaFolderExportOutput;
import com.caltelix.xci.processing.EnoviaFolderImportInput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class TDXWsAdapter {
    private static final Logger LOG = LogManager.getLogger(TDXWsAdapter.class);

    public enum PARENT_DIRECTION_TYPE { FROM, TO };
    /**
     * Returns the ids of bookmarks found by a free-text search, in server order. It asks for at
     * most 1000 hits and keeps at most maxResults of them. A null value is sent as an empty search
     * string. A failed request or a reply without "member" gives an empty array, not an exception.
     */
    public static String[] rootBookmarkQueryCloud(TDXWsConnector tdxConnector, String value, short maxResults) throws EnoviaException{

        String METHOD_NAME = "TDXWsAdapter.rootBookmarkQueryCloud";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(METHOD_NAME);

        List<String> out = new ArrayList<String>();
        try{

            String searchStr = value == null ? "" : value.trim();
            String url = tdxConnector.getSpaceUrl()+"/resources/v1/modeler/dsbks/dsbks:Bookmark/search";
            MultiHashMap  parameter = tdxConnector.getParameterWithTenant();
            parameter.addValue("$top", "1000");
            parameter.addValue("$mask", "dsbks:BksMask.Details");
            parameter.addValue("$searchStr", searchStr);
            RestResult ret= tdxConnector.getRestResult(url, parameter, null, null, null, TDXWsConnector.HTTP_METHOD.GET);
            // A failed REST call is not an error here. It gives the same empty result as a search
            // with no hits.
            if (!ret.isFailed() && ret.getJson()!=null && ret.getJson().has("member")){
                JSONArray member =ret.getJson().getJSONArray("member");
                if(member!=null && member.length()>0){
                    LOG.debug("rootBookmarkQueryCloud found "+member.length()+" members");
                    for(int i=0;i<member.length();i++){
                        out.add(member.getJSONObject(i).getString("id"));
                        // maxResults is compared for equality with the list size, so 0 or a
                        // negative value never stops the loop and every returned member is kept,
                        // bounded only by the $top of 1000.
                        if(maxResults == out.size())
                            break;
                    }
                    LOG.debug("rootBookmarkQueryCloud returns "+out.size() +" results");
                }
            }
        } catch(Exception e){
            // Every failure, including a member without an "id", is wrapped. The timing and
            // end3DEXPFunction in finally still run, so each start3DEXPFunction stays paired with
            // an end call.
            throw new EnoviaException("Failed to getRestResult"+e.getMessage(), e);
        }finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOG.debug("rootBookmarkQueryCloud in millis "+(endTime-startTime));
            Tasklogger.end3DEXPFunction(METHOD_NAME);
        }
        return out.toArray(new String[out.size()]);
    }

    /**
     * Bookmark search by type, name, owner and title, where null, empty or "*" means no filter.
     * Matching items must pass every given filter, and at most maxResults ids are returned.
     */
    public static String[] rootBookmarkQuery(TDXWsConnector tdxConnector, String name, String type, String owner, String title, short maxResults) throws EnoviaException{

        String METHOD_NAME = "TDXWsAdapter.rootBookmarkQuery";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(METHOD_NAME);

        List<String> out = new ArrayList<String>();
        try{
            String searchStr = "";
            // Each criterion that is not empty and not exactly "*" adds a quoted field filter for
            // the server. The same criteria are checked again locally below, because the server
            // search may return looser hits.
            if(!StringUtil.isNullOrEmpty(type)&& !"*".equals(type)){searchStr=searchStr + " type:\""+type+"\"";}
            if(!StringUtil.isNullOrEmpty(name)&& !"*".equals(name)){searchStr=searchStr + " name:\""+name+"\"";}
            if(!StringUtil.isNullOrEmpty(owner)&& !"*".equals(owner)){searchStr=searchStr + " owner:\""+owner+"\"";}
            if(!StringUtil.isNullOrEmpty(title)&& !"*".equals(title)){searchStr=searchStr + " label:\""+title+"\"";}

            searchStr=searchStr.trim();
            String url = tdxConnector.getSpaceUrl()+"/resources/v1/modeler/dsbks/dsbks:Bookmark/search";
            MultiHashMap  parameter = tdxConnector.getParameterWithTenant();
            parameter.addValue("$top", "1000");
            parameter.addValue("$mask", "dsbks:BksMask.Details");
            parameter.addValue("$searchStr", searchStr);
            RestResult ret= tdxConnector.getRestResult(url, parameter, null, null, null, TDXWsConnector.HTTP_METHOD.GET);
            if (!ret.isFailed() && ret.getJson()!=null && ret.getJson().has("member")){
                JSONArray member =ret.getJson().getJSONArray("member");
                if(member!=null && member.length()>0){
                    LOG.debug("rootBookmarkQuery found "+member.length()+" results before filter");
                    for(int i=0;i<member.length();i++){
                        boolean matchType = false;
                        boolean matchName = false;
                        boolean matchOwner = false;
                        boolean matchTitle = false;
                        // filter the results locally
                        JSONObject item = member.getJSONObject(i);
                        if(!StringUtil.isNullOrEmpty(type)&& !"*".equals(type)){
                            // Wildcards are stripped and a case-insensitive substring match is
                            // used, so "*bolt*" and "BOLT" both match a type of "HexBolt". A
                            // criterion made only of wildcards, such as "**", leaves an empty
                            // string and never matches, because the flag stays false.
                            String typeStr = type.replaceAll("\\*", "");
                            if(!StringUtil.isNullOrEmpty(typeStr.trim())){
                                String val = item.getString("type");
                                if(val!=null && val.toLowerCase().indexOf(typeStr.toLowerCase()) !=-1)
                                    matchType=true;
                            }
                        }else{
                            matchType=true;
                        }
                        if(!StringUtil.isNullOrEmpty(name)&& !"*".equals(name)){
                            String nameStr = name.replaceAll("\\*", "");
                            if(!StringUtil.isNullOrEmpty(nameStr.trim())){
                                String val = item.getString("name");
                                if(val!=null && val.toLowerCase().indexOf(nameStr.toLowerCase()) !=-1)
                                    matchName=true;
                            }
                        }else{
                            matchName=true;
                        }
                        if(!StringUtil.isNullOrEmpty(owner)&& !"*".equals(owner)){
                            String ownerStr = owner.replaceAll("\\*", "");
                            if(!StringUtil.isNullOrEmpty(ownerStr.trim())){
                                String val = item.getString("owner");
                                if(val!=null && val.toLowerCase().indexOf(ownerStr.toLowerCase()) !=-1)
                                    matchOwner=true;
                            }
                        }else{
                            matchOwner=true;
                        }
                        if(!StringUtil.isNullOrEmpty(title)&& !"*".equals(title)){
                            String titleStr = title.replaceAll("\\*", "");
                            if(!StringUtil.isNullOrEmpty(titleStr.trim())){
                                // The local title filter reads the "title" field, while the server
                                // query sends the title as "label". A member without a "title" key
                                // makes getString throw, and the whole query fails with an
                                // EnoviaException.
                                String val = item.getString("title");
                                if(val!=null && val.toLowerCase().indexOf(titleStr.toLowerCase()) !=-1)
                                    matchTitle=true;
                            }
                        }else{
                            matchTitle=true;
                        }
                        if(matchType && matchName && matchOwner && matchTitle){
                            out.add(item.getString("id"));
                            // maxResults counts only items that pass the local filter. With
                            // maxResults 5, the loop stops after the fifth match, however many
                            // members were skipped before it.
                            if(maxResults == out.size())
                                break;
                        }
                    }
                    // This logs the unfiltered member count, not out.size().
                    LOG.debug("rootBookmarkQuery found "+member.length()+" results after filter");
                }
            }
        } catch(Exception e){
            throw new EnoviaException("Failed to getRestResult"+e.getMessage(), e);
        }finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOG.debug("rootBookmarkQuery in millis "+(endTime-startTime));
            Tasklogger.end3DEXPFunction(METHOD_NAME);
        }

        return out.toArray(new String[out.size()]);
    }

    public static Date getLastModDate(TDXWsConnector tdxConnector, String id) throws EnoviaException{
        try{
            IEnoviaObject obj = getBusinessObject(tdxConnector, id);
            return (new DateUtil()).parseDate(obj.getModifiedUtc());
        } catch(Exception e){
            throw new EnoviaException("Failed to getLastModDate"+e.getMessage(), e);
        }
    }

    /**
     * Counts the Document items reached through PLMDocConnection. A null result from the lookup
     * counts as 0.
     */
    public static int numberOfAttachedDocuments(TDXWsConnector tdxConnector, String id) throws EnoviaException{
        try{
            EnoviaRestObject[] out = getCadItemRepresentation(tdxConnector, id, Arrays.asList("Document"), "PLMDocConnection");
            return out != null ?  out.length : 0;
        } catch(Exception e){
            throw new EnoviaException("Failed to numberOfAttachedDocuments"+e.getMessage(), e);
        }
    }

    public static IEnoviaObject[] getAttachedNonCADDocuments(TDXWsConnector tdxConnector, String id) throws EnoviaException{
        try{
            return getCadItemRepresentation(tdxConnector, id, Arrays.asList("Document"), "PLMDocConnection");
        } catch(Exception e){
            throw new EnoviaException("Failed to numberOfAttachedDocuments"+e.getMessage(), e);
        }
    }

    /**
     * Looks up Drawing items through XCADBaseDependency in the TO direction, unlike the document
     * lookups above, which use the default direction.
     */
    public static IEnoviaObject[] getAttachedPowerbyDrawings(TDXWsConnector tdxConnector, String id) throws EnoviaException{
        try{
            return getCadItemRepresentation(tdxConnector, id, Arrays.asList("Drawing"), "XCADBaseDependency", PARENT_DIRECTION_TYPE.TO);
        } catch(Exception e){
            throw new EnoviaException("Failed to numberOfAttachedDocuments"+e.getMessage(), e);
        }
    }

    /**
     * Reads only the connector cache and makes no REST call. It returns null when the id is not
     * cached or has no relation modification time.
     */
    public static Date getRelationLastModDate(TDXWsConnector tdxConnector, String id) {
        EnoviaRestObject obj = tdxConnector.getFromCache(id);
        if(obj!=null && !StringUtil.isNullOrEmpty(obj.getRelationModifiedUtc())){
            return (new DateUtil()).parseDate(obj.getRelationModifiedUtc());
        }
        return null;
    }

    /**
     * Only keys already present on the item are sent, and unknown attribute names are dropped
     * without notice. The item's cestamp is passed with the update. Nothing is sent when no key
     * matches or the item is not found.
     */
    public static void updateRevisionAttributes(TDXWsConnector tdxConnector, String id, Map<String, String> attr) throws EnoviaException{
        try{
            EnoviaRestObject obj = getEngItemForId(tdxConnector, id);
            if(obj!=null){
                String cestamp = obj.getString("cestamp");
                Map<String, String> mod = new HashMap<String, String>();
                for(String key: attr.keySet()) {
                    if(obj.C.has(key)){
                        mod.put(key, attr.get(key));
                    }
                }
                if(!mod.isEmpty()){
                    updateEngItemProperties(tdxConnector, id, cestamp, mod);
                }
            }
        } catch(Exception e){
            throw new EnoviaException("Failed to updateRevisionAttributes"+e.getMessage(), e);
        }
    }

    public static void importBookmark(TDXWsConnector tdxConnector, DBAdapter db,
                                      EnoviaFolderImportInput in, List<String> msg, List<String> err)throws EnoviaException {

        String METHOD_NAME = "TDXWsAdapter.importBookmark";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(METHOD_NAME);

        try{
            // The four input arrays are parallel by index. Processing stops at the shortest array,
            // and extra entries in the longer ones are ignored. If any array is null, nothing is
            // imported.
            if(in!=null && in.D!=null && in.B!=null && in.C!=null && in.A!=null){
                // These local replacements are not returned, so a caller passing null will not see
                // the messages.
                if(msg == null)msg = new ArrayList<String>();
                if(err == null)err = new ArrayList<String>();
                for(int i=0;i<in.D.length && i<in.B.length && i<in.C.length && i<in.A.length;i++){
                    String title = in.D[i];
                    String type = in.B[i];
                    String obid = in.A[i];
                    LOG.debug("Handling root Bookmark [" + title + "]["+ type + "]["+obid+"]");
                    IEnoviaObject rootBookmark = resolveRootBookmark(tdxConnector, db, obid, title, type, msg, err);
                    // Root entries that cannot be resolved are skipped; resolveRootBookmark has
                    // already recorded why in err.
                    if(rootBookmark!=null){

                        EnoviaFolderImportInput.EnoviaFolder root = in.C[i];

                        // handle root folder level
                        IEnoviaObject bookmark = findOrCreateBookmark(tdxConnector, rootBookmark,
                                root.D, root.C, msg, err);

                        importChildren(tdxConnector, bookmark, root.B, msg, err);

                    }
                }
            }
        } catch(Exception e){
            throw new EnoviaException("Failed to importBookmark"+e.getMessage(), e);
        }finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOG.debug("importBookmark in millis "+(endTime-startTime));
            Tasklogger.end3DEXPFunction(METHOD_NAME);
        }
    }

    /**
     * Recursively mirrors the input tree. Folders are found or created by title under the parent.
     * Designs are attached only when the query resolves to exactly one reference and no equal
     * type, name and revision is attached yet. Problems go to err, and the loop continues with the
     * next child.
     */
    private static void importChildren(TDXWsConnector tdxConnector, IEnoviaObject parent,
                                       EnoviaFolderImportInput.EnoviaObject[] children, List<String> msg, List<String> err) throws EnoviaException {
        if(children!=null && children.length>0){
            for(EnoviaFolderImportInput.EnoviaObject child :children){

                if(child instanceof EnoviaFolderImportInput.EnoviaFolder){

                    IEnoviaObject bookmark = findOrCreateBookmark(tdxConnector, parent,
                            ((EnoviaFolderImportInput.EnoviaFolder)child).D, ((EnoviaFolderImportInput.EnoviaFolder)child).C, msg, err);
                    if(bookmark!=null){
                        // handle child level
                        importChildren(tdxConnector, bookmark, ((EnoviaFolderImportInput.EnoviaFolder)child).B, msg, err);
                    }else{
                        String message = "Failed to get Bookmark ["+((EnoviaFolderImportInput.EnoviaFolder)child).D+"].";
                        LOG.error(message);
                        err.add(message);
                    }
                }else if(child instanceof EnoviaFolderImportInput.EnoviaDesign){
                    String type = ((EnoviaFolderImportInput.EnoviaDesign)child).E;
                    String name = ((EnoviaFolderImportInput.EnoviaDesign)child).G;
                    String revision = ((EnoviaFolderImportInput.EnoviaDesign)child).F;
                    boolean alreadyAttached = false;
                    // the design must resolve to exactly one reference
                    String[] refs = vpmReferenceQuery(tdxConnector, type, name, revision, null, (short)2, null);
                    if(refs!=null && refs.length==1){
                        // check if already attached
                        ExpandResult expand = expandBookmarkConnection(tdxConnector, parent.getId());
                        if(expand != null && expand.A!=null){
                            // The loop does not stop at the first equal design, so every duplicate
                            // is logged in msg. A design that cannot be read is reported in err
                            // but does not block the attach.
                            for(String d : expand.A){
                                IEnoviaObject design = getEngItemForId(tdxConnector, d);
                                if(design!=null){
                                    String dName = design.getName();
                                    String dType = design.getType();
                                    String dRev = design.getRevision();
                                    if(!StringUtil.isNullOrEmpty(dType) && dType.equals(type) &&
                                            !StringUtil.isNullOrEmpty(dName) && dName.equals(name) &&
                                            !StringUtil.isNullOrEmpty(dRev) && dRev.equals(revision)){
                                        String message = "Used Design ["+dType+" "+dName+" "+dRev+"].";
                                        LOG.debug(message);
                                        msg.add(message);
                                        alreadyAttached=true;
                                    }
                                }else{
                                    String message = "Failed to get design ["+d+"].";
                                    LOG.error(message);
                                    err.add(message);
                                }
                            }
                        }
                        if(!alreadyAttached){
                            // The attach uses the single resolved reference, not the design found
                            // in the expansion.
                            if(attachDesignToBookmark(tdxConnector, parent.getId(), refs[0], msg, err)){
                                String message = "attached Design ["+type+" "+name+" "+revision+"] to ["+parent.getTitle()+"].";
                                LOG.debug(message);
                                msg.add(message);
                            }else{
                                String message = "failed to attach Design ["+type+" "+name+" "+revision+"] to ["+parent.getTitle()+"].";
                                LOG.error(message);
                                err.add(message);
                            }
                        }
                    }else{
                        String message = "Found "+(refs==null?0:refs.length)+" references, cannot select only one for ["+type+"]["+name+"]["+revision+"].";
                        LOG.warn(message);
                        err.add(message);
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the POST succeeds and the reply has JSON. A design that cannot be
     * loaded is reported in err and returns false without calling the server.
     */
    private static boolean attachDesignToBookmark(TDXWsConnector tdxConnector, String bookmarkId, String designId, List<String> msg, List<String> err) throws EnoviaException {

        String METHOD_NAME = "TDXWsAdapter.attachDesignToBookmark";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(METHOD_NAME);

        try{

            String url =tdxConnector.getSpaceUrl()+"/resources/v1/modeler/dsbks/dsbks:Bookmark/"
                    +bookmarkId+"/attach";
            IEnoviaObject design = getEngItemForId(tdxConnector, designId);
            if(design==null){
                String message= "cannot get design for ["+designId+"], maybe a not supported document type";
                err.add(message);
                LOG.warn(message);
                return false;
            }

            JSONArray data = new JSONArray();
            JSONObject json = new JSONObject();
            // The request body is a JSON array with one entry. The entry object is filled in after
            // it is added, and the array is serialized only later, at the POST.
            data.put(json);
            json.put("identifier", design.getId());
            json.put("relativePath", "/resources/v1/modeler/dseng/dseng:EngItem/"+designId);
            json.put("type", design.getType());
            json.put("source", tdxConnector.getSpaceUrl());

            RestResult ret= tdxConnector.getRestResult(url, tdxConnector.getParameterWithTenant(),
                    "application/json;charset=UTF-8",
                    data.toString(), null, TDXWsConnector.HTTP_METHOD.POST);

            if (!ret.isFailed() && ret.getJson()!=null){
                LOG.debug("attachDesignToBookmark ["+bookmarkId+"]["+designId+"] \n"+ret.getJson().toString(2));
                return true;
            }

        } catch(Exception e){
            throw new EnoviaException("Failed to getRestResult"+e.getMessage(), e);
        }finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOG.debug("attachDesignToBookmark in millis "+(endTime-startTime));
            Tasklogger.end3DEXPFunction(METHOD_NAME);
        }

        return false;
    }


    /**
     * The match is on exact, case-sensitive title equality, and the first child with that title
     * wins. Otherwise a new bookmark is created, using name both as name and as title. The type
     * argument is not used in either path.
     */
    private static IEnoviaObject findOrCreateBookmark(TDXWsConnector tdxConnector, IEnoviaObject parent,
                                                      String name, String type, List<String> msg, List<String> err) throws EnoviaException {

        //check if folder already exists
        ExpandResult expand = expandBookmark(tdxConnector, parent.getId());
        if(expand != null && expand.A!=null){
            for(String d : expand.A){
                IEnoviaObject bookmark = getBookmark(tdxConnector, d);
                if(bookmark!=null){
                    String tmp = bookmark.getTitle();
                    if(!StringUtil.isNullOrEmpty(tmp) && tmp.equals(name)){
                        String message = "Used Bookmark ["+bookmark.getTitle()+"].";
                        LOG.debug(message);
                        msg.add(message);
                        return bookmark;
                    }
                }
            }
        }

        // not found, create new one
        IEnoviaObject bookmark = createBookmark(tdxConnector, name, name, parent.getId());
        if(bookmark != null){
            String message = "Created Bookmark ["+bookmark.getTitle()+"].";
            LOG.debug(message);
            msg.add(message);
        }

        return bookmark;
    }

    /**
     * The folder database maps a PDM object to its bookmark ids. No entry means a new root
     * bookmark is created and stored. More than one entry is ambiguous, and the object is skipped.
     * Exactly one entry means the stored bookmark is reused.
     */
    private static IEnoviaObject resolveRootBookmark(TDXWsConnector tdxConnector, DBAdapter db,
                                                     String obid, String name, String type, List<String> msg, List<String> err)
            throws EnoviaException {

        // look up bookmarks registered for this PDM object
        Folder.FolderData[] rootFolder = db.getFolder().getForPdmOBID(obid);

        String[] bookmark;
        if(rootFolder!=null && rootFolder.length>0){
            bookmark = new String[rootFolder.length];
            for(int i=0;i<rootFolder.length;i++){
                LOG.debug("found ["+rootFolder[i].v6Name+"] for ["+obid+"] in Folder DB");
                bookmark[i]=rootFolder[i].v6OBID;
            }
        }else{
            bookmark = new String[0];
        }
        IEnoviaObject rootBookmark = null;
        if(bookmark!=null && bookmark.length > 1){
            String message="Found more than one Bookmark for ["+name+"]["+type+"], skipping this bookmark.";
            LOG.error(message);
            err.add(message);
            return null;
        }
        if(bookmark!=null && bookmark.length==0){
            // create a new folder
            try{
                rootBookmark = createBookmark(tdxConnector, name, name, null);
                String message="Created Bookmark ["+name+"].";
                LOG.debug(message);
                msg.add(message);
            }catch(Exception e){
                LOG.error("createBookmark failed: "+e.getMessage());
            }

            if(rootBookmark==null){
                String message="Failed to create Bookmark for ["+name+"], skipping this bookmark.";
                LOG.error(message);
                err.add(message);
                return null;
            }
            // The mapping is stored only after a successful creation, so the next import reuses
            // this bookmark instead of creating another.
            db.getFolder().storeFolder(rootBookmark.getId(), rootBookmark.getType(),
                    rootBookmark.getName(), obid, name, type);

        }else if(bookmark!=null && bookmark.length==1){
            rootBookmark = getBookmark(tdxConnector, bookmark[0]);
            String message="Used Bookmark ["+rootBookmark.getTitle()+"].";
            LOG.debug(message);
            msg.add(message);
        }
        return rootBookmark;
    }

    public static void exportBookmark(TDXWsConnector tdxConnector, String id, EnoviaFolderExportOutput out,
                                      List<String> msg) throws EnoviaException {

        String METHOD_NAME = "TDXWsAdapter.exportBookmark";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(METHOD_NAME);

        try{
            EnoviaRestObject bookmark = getBookmark(tdxConnector, id);

            // could also be a document
            if(bookmark == null){
                bookmark = getDocumentForId(tdxConnector, id);
                if(bookmark == null){
                    String message="Failed to get Folder for id ["+id+"]";
                    LOG.error(message);
                    msg.add(message);
                    throw new EnoviaException(message);
                }
            }

            // The output is filled in before the children are exported. If exportChildren fails,
            // out stays partly filled while the exception propagates.
            out.B = id;
            out.A = out.new EnoviaFolder();
            out.A.D = bookmark.getTitle();
            out.A.C = bookmark.getType();
            exportChildren(tdxConnector, out, bookmark, out.A, msg);

        } catch(Exception e){
            throw new EnoviaException("Failed to exportBookmark"+e.getMessage(), e);
        }finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOG.debug("exportBookmark in millis "+(endTime-startTime));
            Tasklogger.end3DEXPFunction(METHOD_NAME);
        }
    }
}
