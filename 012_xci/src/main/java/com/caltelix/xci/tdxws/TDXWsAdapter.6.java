package com.caltelix.xci.tdxws;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.connector.ExpandResult;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.processing.EnoviaFolderExportOutput;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class TDXWsAdapter {

    private static final Logger A = LogManager.getLogger(TDXWsAdapter.class);

    public enum XCAD_TYPE {
        PART, DRAWING, REPRESENTATION, FAMILYREPRESENTATION
    }


    /**
     * Fills currentFolder with its child folders first, then its designs, in the order the server
     * returns them. Child folders recurse depth first. Children that cannot be loaded are skipped
     * silently. The documentFileNames list is only passed down to the recursive calls.
     */
    private static void A(TDXWsConnector connector, EnoviaFolderExportOutput folderExport, EnoviaRestObject bookmark, EnoviaFolderExportOutput.EnoviaFolder currentFolder, List<String> documentFileNames) throws EnoviaException {
        List<EnoviaFolderExportOutput.EnoviaObject> expandCollect = new ArrayList<>();

        // child bookmarks become sub folders, expanded recursively
        ExpandResult result = expandBookmark(connector, bookmark.getId());
        if (result != null && result.getIds() != null && result.getIds().length > 0) {
            String[] bookmarks = result.getIds();
            for (String bookmarkId : bookmarks) {
                EnoviaRestObject childBookmark = getBookmark(connector, bookmarkId);

                if (childBookmark != null) {
                    EnoviaFolderExportOutput.EnoviaFolder enoviaChildFolder = folderExport.new EnoviaFolder();
                    enoviaChildFolder.setTitle(childBookmark.getTitle());
                    enoviaChildFolder.setType(childBookmark.getType());
                    expandCollect.add(enoviaChildFolder);
                    // The recursion has no depth limit or visited set, so the bookmark hierarchy
                    // must not contain cycles.
                    A(connector, folderExport, childBookmark, enoviaChildFolder, documentFileNames);
                }
            }
        }

        // connected engineering items become designs
        ExpandResult resultCon = expandBookmarkConnection(connector, bookmark.getId());
        if (resultCon != null && resultCon.getIds() != null && resultCon.getIds().length > 0) {
            String[] connections = resultCon.getIds();
            for (String connId : connections) {
                EnoviaRestObject document = getEngItemForId(connector, connId);
                if (document != null) {
                    EnoviaFolderExportOutput.EnoviaDesign enoviaDesign = folderExport.new EnoviaDesign();
                    enoviaDesign.setType(document.getType());
                    enoviaDesign.setFileName(document.getName());
                    enoviaDesign.setRevision(document.getRevision());
                    enoviaDesign.setTitle(document.getTitle());
                    expandCollect.add(enoviaDesign);
                }
            }
        }

        // The child list is always set, even when both expansions are empty, so a folder never
        // keeps children from an earlier pass.
        currentFolder.setChildObjects(expandCollect.toArray(new EnoviaFolderExportOutput.EnoviaObject[expandCollect.size()]));
    }


    /**
     * Returns null when the id is null, no file id is found, the ticket request fails or the
     * response lacks a usable ticket. Errors while reading the first data entry are logged and
     * also give null. Any other exception is wrapped in an EnoviaException.
     */
    public static File downloadFile(TDXWsConnector connector, File localVaultRoot, String fileId) throws EnoviaException {

        String methodNameShort = "TDXWsAdapter.downloadFile";

        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodNameShort);

        try {
            if (fileId == null) {
                return null;
            }

            String internalFileId = getFileIdForDocumentId(connector, fileId);
            if (internalFileId == null) {
                return null;
            }

            // The download ticket is requested with PUT on the document's file, using the internal
            // file id resolved above.
            RestResult result = connector.getRestResult(connector.getSpaceUrl() + "/resources/v1/modeler/documents/" + fileId + "/files/" + internalFileId + "/DownloadTicket", connector.getParameterWithTenant(), null, null, null, TDXWsConnector.HTTP_METHOD.PUT);

            if (result.isFailed()) {
                return null;
            }

            if (result != null && result.getJson() != null && result.getJson().has("data")) {
                JSONArray arr = result.getJson().getJSONArray("data");
                // only the first entry is used
                if (arr != null && arr.length() > 0) {
                    // The loop runs at most once, so only data[0] is examined.
                    for(int i=0;i<1;i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        try {
                            if (obj.has("dataelements")) {
                                JSONObject dataelements = obj.getJSONObject("dataelements");
                                if (dataelements != null) {
                                    String ticketURL = dataelements.getString("ticketURL");
                                    // the file name follows the last '='
                                    String fileNameDecorated = dataelements.getString("fileName");
                                    if (fileNameDecorated.contains("=")) {
                                        // Only the text after the last '=' is kept; for
                                        // "a=b=Housing" the file name becomes "Housing". A value
                                        // without '=' skips the download and the method returns
                                        // null.
                                        String fileName = fileNameDecorated.substring(fileNameDecorated.lastIndexOf("=") + "=".length());

                                        // append an extension from the mappings if missing
                                        if (!fileName.contains(".")) {

                                            String addExtension = null;

                                            Enovia.EnoviaRestMeta enoviaRestMeta = Settings.get().getEnovia().getEnoviaRestMeta();
                                            if (enoviaRestMeta != null) {

                                                List<Enovia.EnoviaRestMeta.CadOriginExtensionMapping> cadOriginExtensionMappingList = enoviaRestMeta.getCadOriginExtensionMapping();
                                                if (cadOriginExtensionMappingList != null) {
                                                    // This makes an extra request per download, and only
                                                    // when a mapping list is configured and the name
                                                    // lacks an extension.
                                                    JSONObject referenceEnoauthoringAttributes = connector.getReferenceEnoauthoringAttributes(fileId);
                                                    if (referenceEnoauthoringAttributes != null && referenceEnoauthoringAttributes.has("cadOrigin")) {
                                                        String cadOriginId = referenceEnoauthoringAttributes.getString("cadOrigin");
                                                        if (!StringUtil.isNullOrEmpty(cadOriginId) ) {
                                                            for(Enovia.EnoviaRestMeta.CadOriginExtensionMapping m : cadOriginExtensionMappingList) {
                                                                // The first mapping whose cad origin matches wins.
                                                                // The document type mapping below is tried only when
                                                                // no cad origin mapping applies.
                                                                if (m!=null && cadOriginId.equals(m.getCadOrigin())) {
                                                                    addExtension = m.getValue();
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }

                                                // fall back to the document type mapping
                                                if (addExtension == null) {
                                                    List<Enovia.EnoviaRestMeta.DocTypeExtensionMapping> docTypeExtensionMapping  = enoviaRestMeta.getDocTypeExtensionMapping();

                                                    if (docTypeExtensionMapping != null) {
                                                        // An empty type matches only a mapping whose type is
                                                        // the empty string, so objects without a type
                                                        // normally fall through to the default extension.
                                                        String objectType = "";
                                                        if (obj.has("type")) {
                                                            objectType = obj.getString("type");
                                                        }

                                                        for(Enovia.EnoviaRestMeta.DocTypeExtensionMapping m : docTypeExtensionMapping) {
                                                            if (m != null && objectType.equals(m.getType())) {
                                                                addExtension = m.getValue();
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            // default
                                            if (addExtension == null) {
                                                // Applies when no settings exist, no mapping
                                                // matches, or a matching mapping holds null as its
                                                // value.
                                                addExtension = "CATProduct";
                                            }

                                            fileName = fileName + "." + addExtension;
                                        }

                                        // The file name is passed on with the extension appended,
                                        // so the local file carries the mapped extension.
                                        File localFile = connector.downloadFile(ticketURL, localVaultRoot, fileName, false);
                                        if (localFile == null) {
                                            return null;
                                        }
                                        A.info("downloaded [" + localFile.getAbsolutePath()+ "]");

                                        return localFile;
                                    }
                                }
                            }
                        }
                        catch (Exception ex) {
                            A.error("failed to get DownloadTicket from " + result.getJson().toString());
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {

            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }
        finally {
            // Runs on every exit path, so each start3DEXPFunction call is paired with an end call
            // even on early returns and exceptions.
            long endTime = Calendar.getInstance().getTimeInMillis();
            A.debug("downloadFile in millis " + (endTime-startTime));
            Tasklogger.end3DEXPFunction(methodNameShort);
        }
    }

    /**
     * Resolves a document id to the id of its first attached file. Returns null on a failed
     * request or an unexpected response shape. Parse errors inside the entry are logged, not
     * thrown.
     */
    public static String getFileIdForDocumentId(TDXWsConnector connector, String documentId) throws EnoviaException {
        String methodNameShort = "TDXWsAdapter.getFileIdForDocumentId";

        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodNameShort);


        try {
            RestResult result = connector.getRestResult(connector.getSpaceUrl() + "/resources/v1/modeler/documents/" + documentId, connector.getParameterWithTenant(), null, null, null, TDXWsConnector.HTTP_METHOD.GET);

            if (result.isFailed()) {
                return null;
            }

            if (result != null && result.getJson() != null && result.getJson().has("data")) {
                JSONArray arr = result.getJson().getJSONArray("data");
                // only the first entry is used
                if (arr != null && arr.length() > 0) {
                    for(int i=0;i<1;i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        try {
                            JSONObject dataElements = obj.getJSONObject("relateddata");
                            JSONArray filesArray = dataElements.getJSONArray("files");
                            // Only the first file is used. A document with no files throws here
                            // and is caught below as a logged failure.
                            JSONObject fileObj = filesArray.getJSONObject(0);
                            String fileIdFound = fileObj.getString("id");

                            return fileIdFound;
                        }
                        catch (Exception ex) {
                            A.error("failed to get fileId from " + result.getJson().toString());
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {

            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }
        finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            A.debug("getFileIdForDocumentId in millis " + (endTime-startTime));
            Tasklogger.end3DEXPFunction(methodNameShort);
        }
    }

    // Downloads the XCAD authoring file via a download ticket
    public static File downloadXcadAuthoringFile(TDXWsConnector connector, File localVaultRoot, String internalId, XCAD_TYPE xcadType) throws EnoviaException {
        String methodNameShort = "TDXWsAdapter.downloadXcadAuthoringFile";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodNameShort);


        try {
            // Unknown or future enum values keep this default type name, so the request still goes
            // to the part endpoint.
            String xcadTypeName = "dsxcad:Part";
            if (xcadType.equals(XCAD_TYPE.PART)) {
                xcadTypeName = "dsxcad:Part";
            } else if (xcadType.equals(XCAD_TYPE.DRAWING)) {
                xcadTypeName = "dsxcad:Drawing";
            } else if (xcadType.equals(XCAD_TYPE.REPRESENTATION)) {
                xcadTypeName = "dsxcad:Representation";
            } else if (xcadType.equals(XCAD_TYPE.FAMILYREPRESENTATION)) {
                xcadTypeName = "dsxcad:FamilyRepresentation";
            }

            // The ticket is requested with POST and an empty JSON body of content type UTF-8.
            RestResult resultUrls = connector.getRestResult(connector.getSpaceUrl() + "/resources/v1/modeler/dsxcad/" + xcadTypeName + "/" + internalId + "/dsxcad:AuthoringFile/DownloadTicket", connector.getParameterWithTenant(), "application/json;charset=UTF-8", "", null, TDXWsConnector.HTTP_METHOD.POST);

            if (!resultUrls.isFailed()) {
                if (resultUrls != null && resultUrls.getJson() != null) {
                    String url = null;
                    if (resultUrls.getJson().has("ticketURL")) {
                        url = resultUrls.getJson().getString("ticketURL");
                    }
                    String filename = null;
                    if (resultUrls.getJson().has("filename")) {
                        filename = resultUrls.getJson().getString("filename");
                    }
                    String ticketValue = null;
                    if (resultUrls.getJson().has("ticket")) {
                        ticketValue = resultUrls.getJson().getString("ticket");
                    }
                    String jobTicketName = null;
                    if (resultUrls.getJson().has("jobticket")) {
                        jobTicketName = resultUrls.getJson().getString("jobticket");
                    }

                    // All four fields must be present. If any is missing, nothing is downloaded
                    // and the failure is logged below.
                    if (url != null && filename != null && ticketValue != null && jobTicketName != null) {
                        // Only the ticket value is URL encoded. The job ticket name and the base
                        // URL are used as returned.
                        File file = connector.downloadFile(url + "?" + jobTicketName + "=" + URLEncoder.encode(ticketValue, "UTF-8") , localVaultRoot, filename, false);
                        if (file != null) {
                            A.info("downloaded [" + file.getAbsolutePath() + "]");
                            return file;
                        }
                    }
                }
            }

            A.error("Failed to download file for [" + internalId + "]");
        } catch (Exception e) {

            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }
        finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            A.debug("downloadXcadAuthoringFile in millis " + (endTime-startTime));
            Tasklogger.end3DEXPFunction(methodNameShort);
        }
        return null;
    }


    public static boolean isPowerbyObject(TDXWsConnector connector, String internalId, XCAD_TYPE xcadType) throws EnoviaException {
        // This task name is what Tasklogger records, so it must match the name passed to
        // end3DEXPFunction.
        String methodNameShort = "TDXWsAdapter.isPowerbyPart";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodNameShort);

        try {
            // Same mapping as in downloadXcadAuthoringFile. Keep the three copies in step when
            // adding an XCAD_TYPE.
            String xcadTypeName = "dsxcad:Part";
            if (xcadType.equals(XCAD_TYPE.PART)) {
                xcadTypeName = "dsxcad:Part";
            } else if (xcadType.equals(XCAD_TYPE.DRAWING)) {
                xcadTypeName = "dsxcad:Drawing";
            } else if (xcadType.equals(XCAD_TYPE.REPRESENTATION)) {
                xcadTypeName = "dsxcad:Representation";
            } else if (xcadType.equals(XCAD_TYPE.FAMILYREPRESENTATION)) {
                xcadTypeName = "dsxcad:FamilyRepresentation";
            }

            RestResult resultUrls = connector.getRestResult(connector.getSpaceUrl() + "/resources/v1/modeler/dsxcad/" + xcadTypeName + "/" + internalId, connector.getParameterWithTenant(), null, null, null, TDXWsConnector.HTTP_METHOD.GET);
            if (!resultUrls.isFailed()) {
                if (resultUrls != null && resultUrls.getJson() != null && resultUrls.getJson().has("member")) {
                    JSONArray members = resultUrls.getJson().getJSONArray("member");
                    // Only the first member is inspected. An empty member array throws here and
                    // ends in the false return of the catch block.
                    JSONObject member = members.getJSONObject(0);
                    if (member != null && member.has("dsxcad:xCADAttributes")) {
                        JSONObject obj = member.getJSONObject("dsxcad:xCADAttributes");
                        if (obj != null && obj.has("cadorigin")) {
                            String cadOriginId = obj.getString("cadorigin");
                            // True only if the attribute is present and non-empty. Every error is
                            // swallowed and reported as false, so a failed request and a
                            // non-powerby object look the same.
                            return !StringUtil.isNullOrEmpty(cadOriginId);
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            A.debug("Get ignorable error for [" + internalId + "]: " + e.getMessage());
            return false;
        }
        finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            A.debug("isPowerbyPart in millis " + (endTime-startTime));
            Tasklogger.end3DEXPFunction(methodNameShort);
        }
    }


    /**
     * Returns the id of the first assembly document, or null when none exist or an error occurs.
     * Errors are only logged at debug level.
     */
    public static String getAssemblyFileId(TDXWsConnector connector, String internalId) {
        String methodNameShort = "TDXWsAdapter.getAssemblyFileId";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodNameShort);

        try {
            EnoviaRestObject[] result = getAssemblyDocuments(connector, internalId);

            if (result != null && result.length > 0) {
                // The order of the returned documents therefore decides which file id is chosen.
                if (result.length > 1) {
                    // the first one is used
                    A.debug("Found more than one assembly file");
                }
                    return result[0].getId();
            }
        } catch (Exception e) {
            A.debug("Get ignorable error for [" + internalId + "]: " + e.getMessage());
        }
        finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            A.debug("getAssemblyFileId in millis " + (endTime-startTime));
            Tasklogger.end3DEXPFunction(methodNameShort);
        }
        return null;
    }


    /**
     * Returns null instead of throwing, so callers cannot tell an error from a missing
     * representation.
     */
    public static EnoviaRestObject[] getAssemblyDocuments(TDXWsConnector connector, String internalId) {
        String methodNameShort = "TDXWsAdapter.getAssemblyDocuments";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodNameShort);

        try {
            String xcadTypeArg = "XCADAssemblyRepReference";
            String relKey = "XCADAssemblyRepInstance";

            String[] types = {xcadTypeArg};

            Enovia.EnoviaRestMeta enoviaRestMeta = Settings.get().getEnovia().getEnoviaRestMeta();

            // configured types and relation override the defaults
            if (enoviaRestMeta != null) {
                String typeStr = enoviaRestMeta.getTDXCADProductRepresentationTypes();
                // A configured type string replaces the default type list completely. "A,B"
                // becomes ["A", "B"], with no trimming around the commas.
                types = typeStr.split(",");
                // The relation is overridden together with the types, so both come from the
                // settings once a rest meta section exists.
                relKey = enoviaRestMeta.getTDXCADProductRepRelation();
            }


            return TDXWsAdapter.getCadItemRepresentation(connector, internalId, Arrays.asList(types), relKey);

        } catch (Exception e) {
            A.debug("Get ignorable error for [" + internalId + "]: " + e.getMessage());
        }
        finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            A.debug("getAssemblyDocuments in millis " + (endTime-startTime));
            Tasklogger.end3DEXPFunction(methodNameShort);
        }
        return null;
    }



    /**
     * Builds a file name for an assembly document from its first data entry. Returns null when the
     * id is null, the request fails or the entry has no dataelements.
     */
    public static String getAssemblyFileName(TDXWsConnector connector, String fileId) throws EnoviaException {
        String methodNameShort = "TDXWsAdapter.getAssemblyFileName";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodNameShort);

        try {
            if (fileId == null) {
                return null;
            }

            // Uses PUT on the plain document URL, unlike the GET used for the same URL in
            // getFileIdForDocumentId.
            RestResult result = connector.getRestResult(connector.getSpaceUrl() + "/resources/v1/modeler/documents/" + fileId, connector.getParameterWithTenant(), null, null, null, TDXWsConnector.HTTP_METHOD.PUT);

            if (result.isFailed()) {
                return null;
            }


            if (result != null && result.getJson() != null && result.getJson().has("data")) {
                JSONArray arr = result.getJson().getJSONArray("data");
                // only the first entry is used
                if (arr != null && arr.length() > 0) {
                    for(int i=0;i<1;i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        try {

                            String objType = "";
                            if( obj.has("type")) {
                                objType = obj.getString("type");
                            }

                            if (!obj.has("dataelements")) {
                                return null;
                            }
                            JSONObject dataelements = obj.getJSONObject("dataelements");
                            if (dataelements != null) {
                                // the file name follows the last '='
                                String originalFileNameEntry = dataelements.getString("fileExtension");
                                if (originalFileNameEntry.contains("=")) {
                                    // Only the text after the last '=' is kept; for
                                    // "name=part=Bracket" the file name becomes "Bracket". An
                                    // entry without '=' yields no name at all.
                                    String fileName = originalFileNameEntry.substring(originalFileNameEntry.lastIndexOf("=") + "=".length());
                                    // append an extension from the mappings if missing
                                    if (!fileName.contains(".")) {

                                        // This default is replaced only by a matching document
                                        // type mapping; no cad origin lookup is made here, unlike
                                        // in downloadFile.
                                        String addExtension = "CATProduct";
                                        Enovia.EnoviaRestMeta enoviaRestMeta = Settings.get().getEnovia().getEnoviaRestMeta();
                                        if (enoviaRestMeta != null) {
                                            List<Enovia.EnoviaRestMeta.DocTypeExtensionMapping> docTypeExtensionMappingList = enoviaRestMeta.getDocTypeExtensionMapping();
                                            if (docTypeExtensionMappingList != null) {
                                                for (Enovia.EnoviaRestMeta.DocTypeExtensionMapping m : docTypeExtensionMappingList) {
                                                    // The loop does not break, so when several mappings
                                                    // share the same type the last match wins, unlike
                                                    // the cad origin lookup in downloadFile, which keeps
                                                    // the first.
                                                    if (m != null && objType.equals(m.getType())) {
                                                        addExtension = m.getValue();
                                                    }
                                                }
                                            }
                                        }
                                        fileName = fileName + "." + addExtension;
                                    }
                                    return fileName;
                                }
                            }
                        }
                        catch (Exception ex) {
                            A.error("failed to get DownloadTicket from " + result.getJson().toString());
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {

            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }
        finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            A.debug("getAssemblyFileName in millis " + (endTime-startTime));
            Tasklogger.end3DEXPFunction(methodNameShort);
        }
    }



    // file name of the XCAD authoring file
    public static String getPowerbyFileName(TDXWsConnector connector, String internalId, XCAD_TYPE xcadType) {

        String methodNameShort = "TDXWsAdapter.getPowerbyFileName";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodNameShort);

        try {
            String xcadTypeName = "dsxcad:Part";
            if (xcadType.equals(XCAD_TYPE.PART)) {
                xcadTypeName = "dsxcad:Part";
            } else if (xcadType.equals(XCAD_TYPE.DRAWING)) {
                xcadTypeName = "dsxcad:Drawing";
            } else if (xcadType.equals(XCAD_TYPE.REPRESENTATION)) {
                xcadTypeName = "dsxcad:Representation";
            } else if (xcadType.equals(XCAD_TYPE.FAMILYREPRESENTATION)) {
                xcadTypeName = "dsxcad:FamilyRepresentation";
            }

            RestResult resultUrls = connector.getRestResult(connector.getSpaceUrl() + "/resources/v1/modeler/dsxcad/" + xcadTypeName + "/" + internalId, connector.getParameterWithTenant(), null, null, null, TDXWsConnector.HTTP_METHOD.GET);
            if (!resultUrls.isFailed()) {
                if (resultUrls != null && resultUrls.getJson() != null && resultUrls.getJson().has("member")) {
                    // only the first member is used
                    JSONArray members = resultUrls.getJson().getJSONArray("member");
                    JSONObject member = members.getJSONObject(0);
                    if (member != null && member.has("dsxcad:AuthoringFile")) {
                        JSONObject obj = member.getJSONObject("dsxcad:AuthoringFile");
                        if (obj != null && obj.has("filename")) {
                            return obj.getString("filename");
                        }
                    }
                }
            }
        } catch (Exception e) {

            A.debug("Get ignorable error for [" + internalId + "]: " + e.getMessage());
        }
        finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            A.debug("getPowerbyFileName in millis " + (endTime-startTime));
            Tasklogger.end3DEXPFunction(methodNameShort);
        }

        return null;
    }




}
