package com.caltelix.xci.tdxws;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.XCISettings;
import com.caltelix.xci.connector.ExpandResult;
import com.caltelix.xci.connector.TDXWsConnector.HTTP_METHOD;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.db.xciDB1.table.Folder;
import com.caltelix.xci.enovia.versionwrapper.EnoviaVersionAdapter;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderExportTaskResult;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderImportTaskInput;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The TDXWsAdapter implements basic TDX objects calls based on the TDXWSConnector API
 */
public class TDXWsAdapter {

	/**
	 * Shared log4j logger for every helper in this class. The null-returning helpers report
	 * failures only here, so its error output is where a failed REST call becomes visible.
	 */
	private static final Logger LOGGER = LogManager.getLogger(TDXWsAdapter.class);
		
	/**
	 * Kinds of CAD item that downloadXcadAuthoringFile, isPowerbyObject and getPowerbyFileName
	 * turn into a dsxcad type segment of the URL. PART becomes dsxcad:Part, DRAWING becomes
	 * dsxcad:Drawing, and so on; dsxcad:Part is also the starting value in those translations.
	 */
	public static enum XCAD_TYPE {
		PART,
		DRAWING,
		REPRESENTATION,
		FAMILYREPRESENTATION,
		PRODUCT
	}
	
	/**
	 * Direction of the relation walked by getCadItemRepresentation. FROM sends no direction
	 * parameter at all. TO adds parentDirection=to, which getAttachedPowerbyDrawings uses to
	 * follow XCADBaseDependency from the other end.
	 */
	public static enum PARENT_DIRECTION_TYPE {
		FROM, TO
	}
	
	/**
	 * Reports whether an engineering item's usage attribute is exactly "3DPart", via
	 * getUsageForId. A missing item, a failed request and any exception all give false, so false
	 * cannot tell "not a 3D part" apart from "could not ask".
	 */
	public static boolean is3DPart(TDXWsConnector tdxWsConnector, String id) {
		final String m = "TDXWsConnector.is3DPart";
		// startFunction is paired with endFunction in the finally block, so the task log stays
		// balanced on every return path and on exceptions.
		Tasklogger.startFunction(m);
		try {
		
			String usage = getUsageForId(tdxWsConnector, id);
			
			// The null check comes first because getUsageForId returns null for every kind of
			// failure. equals is exact and case-sensitive, so a usage of "3dpart" gives false.
			if (usage != null && usage.equals("3DPart")) {
				return true;
			}
			
			return false;
		} catch (Exception e) {
			LOGGER.error("is3DPart failed", e);
			return false;
		} finally {
			Tasklogger.endFunction(m);
		}
	}
	
	/**
	 * GETs one engineering item with the Common mask and returns its usage attribute. The result
	 * is null when the request fails, when the reply does not hold exactly one member, when that
	 * member has no usage key, or when anything throws. Errors are logged but never propagated to
	 * the caller.
	 */
	public static String getUsageForId(TDXWsConnector tdxWsConnector, String id) {
		
		try {
			
			// The id is concatenated into the path as given, so it must already be a valid path
			// segment. The same item URL is built by getEngItemForId and getCadItemForId.
			String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + id;
			
			MultiHashMap<String, String> queryParams = tdxWsConnector.getParameterWithTenant();
			// The Common mask is also what getEngItemForId and getCadItemForId request, so all
			// three single reads see the same attribute set.
			queryParams.addValue("$mask", "dsmveng:EngItemMask.Common");
			
			RestResult res = tdxWsConnector.getRestResult(objUrl, queryParams, null, // contentType
					null, // payload
					null, // extraHeader
					HTTP_METHOD.GET);
			
			// A failed call and a success without a JSON body both count as failure. When JSON is
			// present it is logged on one line with its newlines removed, which keeps the error
			// readable in line-based logs.
			if(res.isFailed() || res.getJson() == null) {
				LOGGER.error("Failed to getUsageForId ["+id+"]: "+res.getMessage());
				if(res.getJson() != null)LOGGER.error(res.getJson().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("getUsageForId ["+id+"] "+"\n"+res.getJson().toString(2));
			
			// org.json's getJSONArray throws when the reply has no member key. The catch below
			// turns that into a null result.
			JSONArray allObjects = res.getJson().getJSONArray("member");
			// Exactly one member is required; zero matches or several matches give null rather
			// than an arbitrary pick.
			if(allObjects != null && allObjects.length() == 1) {
				JSONObject obj = allObjects.getJSONObject(0);
				if(obj != null && obj.has("usage"))
					return obj.getString("usage");
			}
			
			return null;
		} catch (Exception e) {
			LOGGER.error("Failed to getUsageForId ["+id+"]: "+e.getMessage());
			return null;
		} 
	}
	
	/**
	 * Fetches one engineering item with the Common mask and wraps the single member in an
	 * EnoviaRestObject. Failures are logged at debug level. This suits getBusinessObject and the
	 * bookmark code, which treat null as "not an engineering item" and go on to other lookups.
	 */
	public static EnoviaRestObject getEngItemForId(TDXWsConnector tdxWsConnector, String id) {
		
		try {
			
			String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + id;
			
			MultiHashMap<String, String> queryParams = tdxWsConnector.getParameterWithTenant();
			queryParams.addValue("$mask", "dsmveng:EngItemMask.Common");
			
			RestResult res = tdxWsConnector.getRestResult(objUrl, queryParams, null, // contentType
					null, // payload
					null, // extraHeader
					HTTP_METHOD.GET);
			
			if(res.isFailed() || res.getJson() == null) {
				LOGGER.debug("Failed to getEngItemForId ["+id+"]: "+res.getMessage());
				if(res.getJson() != null)LOGGER.debug(res.getJson().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("getEngItemForId ["+id+"] "+"\n"+res.getJson().toString(2));
			
			// As in getUsageForId, a missing member key throws and becomes null, and exactly one
			// member must come back.
			JSONArray allObjects = res.getJson().getJSONArray("member");
			if(allObjects != null && allObjects.length() == 1) {
				JSONObject obj = allObjects.getJSONObject(0);
				if(obj != null)
					return new EnoviaRestObject(obj);
			}
			return null;
		} catch (Exception e) {
			LOGGER.error("Failed to getEngItemForId ["+id+"]: "+e.getMessage());
			return null;
		} 
	}
	
	/**
	 * Searches engineering items by free text and keeps only those whose name equals the given
	 * name exactly. It returns the matches as a JSONArray: empty when none match, null on failure.
	 * Unlike the methods around it, this one is not static, so callers need a TDXWsAdapter
	 * instance.
	 */
	public JSONArray getRevisionsForName(TDXWsConnector tdxWsConnector, String name) {
		
		try {
			String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/Search";
			
			MultiHashMap<String, String> queryParams = tdxWsConnector.getParameterWithTenant();
			// $searchStr is a server-side free-text search and can return items whose names merely
			// contain the text. That is why the exact-name filter below is needed.
			queryParams.addValue("$searchStr", name);
			queryParams.addValue("$mask", "dsmveng:EngItemMask.Common");
			
			RestResult res = tdxWsConnector.getRestResult(objUrl, queryParams, null, // contentType
					null, // payload
					null, // extraHeader
					HTTP_METHOD.GET);
			
			if(res.isFailed() || res.getJson() == null) {
				LOGGER.error("Failed to getRevisionsForName ["+name+"]: "+res.getMessage());
				if(res.getJson() != null)LOGGER.error(res.getJson().toString().replaceAll("\n", ""));
				return null;
			}
			
			JSONArray singleRevisionArr = new JSONArray();
			
			JSONArray allObjects = res.getJson().getJSONArray("member");
			if(allObjects != null && allObjects.length() > 0) {
				for (int i = 0; i < allObjects.length(); i++) {
					JSONObject obj = allObjects.getJSONObject(i);
					String objName = obj.getString("name");
					// Exact, case-sensitive comparison. For example, a search for "P-100" drops a
					// hit named "P-1000" that the free-text search also returned. A member without
					// a name makes getString throw, and the whole search then returns null.
					if(objName != null && objName.equals(name)) {
						LOGGER.debug("Found Revision "+obj.getString("revision"));
						singleRevisionArr.put(obj);
					}
				}
			}

			// All revisions sharing the exact name are returned in server order; no particular
			// revision is selected here.
			return singleRevisionArr;
		} catch (Exception e) {
			LOGGER.error("Failed to getRevisionsForName ["+name+"]: "+e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Searches engineering items by part number with the Details mask and keeps those whose
	 * dseng:EnterpriseReference partNumber equals the argument exactly. Each kept item is enriched
	 * with its usage. Returns the matches, possibly none, or null when the request or parsing
	 * fails.
	 */
	public static JSONArray getRevisionsForEnterpriseReference(TDXWsConnector tdxWsConnector, String partNumber) {
		
		try {
			
			String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/Search";
			
			MultiHashMap<String, String> queryParams = tdxWsConnector.getParameterWithTenant();
			queryParams.addValue("$searchStr", partNumber);
			// The Details mask is requested here, unlike the Common mask of the single reads. The
			// filter below relies on every member carrying a dseng:EnterpriseReference block.
			queryParams.addValue("$mask", "dsmveng:EngItemMask.Details");
			
			RestResult res = tdxWsConnector.getRestResult(objUrl, queryParams, null, // contentType
					null, // payload
					null, // extraHeader
					HTTP_METHOD.GET);
			
			if(res.isFailed() || res.getJson() == null) {
				LOGGER.error("Failed to getRevisionsForName ["+partNumber+"]: "+res.getMessage());
				if(res.getJson() != null)LOGGER.error(res.getJson().toString().replaceAll("\n", ""));
				return null;
			}
			
			JSONArray singleRevisionArr = new JSONArray();
			
			JSONArray allObjects = res.getJson().getJSONArray("member");
			if(allObjects != null && allObjects.length() > 0) {
				for (int i = 0; i < allObjects.length(); i++) {
					
					JSONObject obj = allObjects.getJSONObject(i);
					// getJSONObject throws when a member lacks the enterprise reference. That
					// aborts the whole search into the outer catch with a null result, not just
					// that one member.
					JSONObject enterpriseReference = obj.getJSONObject("dseng:EnterpriseReference");
					if(enterpriseReference != null) {
						String partNumberValue = enterpriseReference.getString("partNumber");
						if(partNumberValue != null && partNumberValue.equals(partNumber)) {
							LOGGER.debug("Found Revision "+obj.getString("revision"));
							
							//check for 3DPart
							try {
								// Costs one extra GET per match. The usage value is stored under
								// the key "3DPart" as it comes: a match whose usage is "3DPart"
								// gets "3DPart": "3DPart", and any other usage string is stored
								// there unchanged.
								String usage = getUsageForId(tdxWsConnector, obj.getString("id"));
								if(usage != null) {
									obj.put("3DPart", usage);
								}
							} catch (Exception e) {
								// A failure to fetch the usage is logged, and the item is still
								// returned without the extra key.
								LOGGER.error(e.getMessage(), e);
							}
							
							singleRevisionArr.put(obj);
						}
					}
				}
			}

			return singleRevisionArr;
		} catch (Exception e) {
			LOGGER.error("Failed to getRevisionsForName ["+partNumber+"]: "+e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Fetches a document by id and flattens its single data entry into a new JSON object. The
	 * object holds type, id and cestamp plus a fixed set of dataelements fields, so callers see
	 * the same flat keys as from the other document helpers. Returns null on failure, when there
	 * is not exactly one data entry, or when any expected field is missing, because getString
	 * throws.
	 */
	public static EnoviaRestObject getDocumentForId(TDXWsConnector tdxWsConnector, String id) {
		
		try {
			
			RestResult res = tdxWsConnector.getRestResult(tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/documents/" + id,
					tdxWsConnector.getParameterWithTenant(), null, // contentType
					null, // payload
					null, // extraHeader
					HTTP_METHOD.GET);
			
			if(res.isFailed() || res.getJson() == null) {
				LOGGER.error("Failed to getDocumentForId ["+id+"]: "+res.getMessage());
				if(res.getJson() != null)LOGGER.error(res.getJson().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("getDocumentForId ["+id+"] "+"\n"+res.getJson().toString(2));
			
			// Document replies use a data array with dataelements inside each entry, not the
			// member array of the engineering-item services.
			JSONArray allObjects = res.getJson().getJSONArray("data");
			if(allObjects != null && allObjects.length() == 1) {
				JSONObject data = new JSONObject();
				data.put("type", allObjects.getJSONObject(0).getString("type"));
				data.put("id", allObjects.getJSONObject(0).getString("id"));
				data.put("cestamp", allObjects.getJSONObject(0).getString("cestamp"));
				
				JSONObject dataelements = allObjects.getJSONObject(0).getJSONObject("dataelements");
				data.put("name", dataelements.getString("name"));
				data.put("description", dataelements.getString("description"));
				// Prefers title and falls back to secondaryTitle. createDocument and
				// updateDocument read secondaryTitle unconditionally, so this method alone copes
				// with documents that carry a title.
				if(dataelements.has("title"))
					data.put("title", dataelements.getString("title"));
				else
					data.put("title", dataelements.getString("secondaryTitle"));
				data.put("modified", dataelements.getString("modified"));
				data.put("revision", dataelements.getString("revision"));
				// The server's originated field is renamed to created in the flat object. The
				// other document flatteners in this class use the same renaming.
				data.put("created", dataelements.getString("originated"));
				data.put("state", dataelements.getString("state"));
				data.put("collabspace", dataelements.getString("collabspace"));
				data.put("policy", dataelements.getString("policy"));
				
				return new EnoviaRestObject(data);
			}
			
			return null;
		} catch (Exception e) {
			LOGGER.error("Failed to getDocumentForId ["+id+"]: "+e.getMessage());
			return null;
		} 
	}
	
	/**
	 * Reads one instance under its parent engineering item. The URL nests the instance id under
	 * the item id, so both must belong together. Returns the single member wrapped, or null;
	 * getInstance performs the same GET but logs a wrong member count as well.
	 */
	public static EnoviaRestObject getEngInstanceForId(TDXWsConnector tdxWsConnector, String id, String instanceId) {
		
		try {
			
			RestResult res = tdxWsConnector.getRestResult(tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + id + "/dseng:EngInstance/" + instanceId,
					tdxWsConnector.getParameterWithTenant(), null, // contentType
					null, // payload
					null, // extraHeader
					HTTP_METHOD.GET);
			
			if(res.isFailed() || res.getJson() == null) {
				LOGGER.error("Failed to getEngInstanceForId ["+instanceId+"]: "+res.getMessage());
				if(res.getJson() != null)LOGGER.error(res.getJson().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("getEngInstanceForId ["+instanceId+"] "+"\n"+res.getJson().toString(2));
			
			JSONArray allObjects = res.getJson().getJSONArray("member");
			if(allObjects != null && allObjects.length() == 1) {
				JSONObject obj = allObjects.getJSONObject(0);
				if(obj != null)
					return new EnoviaRestObject(obj);
			}
			return null;
		} catch (Exception e) {
			LOGGER.error("Failed to getEngInstanceForId ["+instanceId+"]: "+e.getMessage());
			return null;
		} 
	}
	
	/**
	 * PATCHes an engineering item with the given properties plus a cestamp taken from an earlier
	 * read of the same item, and returns the updated item from the reply. Properties are sent as
	 * top-level string values. Returns null on failure.
	 */
	public static EnoviaRestObject updateEngItemProperties(TDXWsConnector tdxWsConnector, String id, String cestamp, Map<String,String> props) {
		
		try {
			
			String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + id;
			
			JSONObject payload = new JSONObject();
			// cestamp is put first. A props entry with the key cestamp would overwrite it, because
			// JSONObject.put replaces an existing key.
			payload.put("cestamp", cestamp);

			// props must not be null; iterating a null map throws, and the catch turns that into a
			// null result.
			for (String key : props.keySet()) {
				payload.put(key, props.get(key));
			}
			
			RestResult res = tdxWsConnector.getRestResult(objUrl, // objUrl
					tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", // contentType
					payload.toString(), // payload
					null, // extraHeader
					HTTP_METHOD.PATCH);
			
			if(res.isFailed() || res.getJson() == null) {
				LOGGER.error("Failed to updateEngItemProperties ["+id+"]: "+res.getMessage());
				if(res.getJson() != null)LOGGER.error(res.getJson().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("updateEngItemProperties ["+id+"] "+"\n"+res.getJson().toString(2));
			
			JSONArray allObjects = res.getJson().getJSONArray("member");
			if(allObjects != null && allObjects.length() == 1) {
				JSONObject obj = allObjects.getJSONObject(0);
				if(obj != null)
					return new EnoviaRestObject(obj);
			}
			return null;
		} catch (Exception e) {
			LOGGER.error("Failed to updateEngItemProperties ["+id+"]: "+e.getMessage());
			return null;
		} 
	}
	
	/**
	 * POSTs a new engineering item wrapped as items[0].attributes, with the part number in a
	 * dseng:EnterpriseReference object. Returns the created member, or null when the request fails
	 * or the reply does not hold exactly one member.
	 */
	public static EnoviaRestObject createEngItem(TDXWsConnector tdxWsConnector, String partNumber, Map<String,String> props) {
		
		try {
			String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem";
			
			JSONObject payload = new JSONObject();
			JSONArray items = new JSONArray();
			payload.put("items", items);
			JSONObject item1 = new JSONObject();
			items.put(item1);
			
			JSONObject attrs = new JSONObject(); 
			item1.put("attributes", attrs);
			
			for (String key : props.keySet()) {
				attrs.put(key, props.get(key));
			}
			
			// The enterprise reference is put after the props loop. A props entry named
			// dseng:EnterpriseReference is therefore replaced by this object, which holds
			// partNumber alone.
			JSONObject enterpriseRef = new JSONObject();
			attrs.put("dseng:EnterpriseReference", enterpriseRef);
			enterpriseRef.put("partNumber", partNumber);

			RestResult res = tdxWsConnector.getRestResult(objUrl, // objUrl
					tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", // contentType
					payload.toString(), // payload
					null, // extraHeader
					HTTP_METHOD.POST);
			
			if(res.isFailed() || res.getJson() == null) {
				LOGGER.error("Failed to createEngItem ["+partNumber+"]: "+res.getMessage());
				if(res.getJson() != null)LOGGER.error(res.getJson().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("createEngItem ["+partNumber+"] "+"\n"+res.getJson().toString(2));
			
			JSONArray allObjects = res.getJson().getJSONArray("member");
			if(allObjects != null && allObjects.length() == 1) {
				JSONObject obj = allObjects.getJSONObject(0);
				if(obj != null)
					return new EnoviaRestObject(obj);
			}
			return null;
		} catch (Exception e) {
			LOGGER.error("Failed to createEngItem ["+partNumber+"]: "+e.getMessage());
			return null;
		} 
	}
	
	/**
	 * Creates a new version of an item through the lifecycle version service, then re-reads the
	 * new item by the id returned in results[0]. This takes two round trips, and a null from
	 * either one gives null.
	 */
	public static EnoviaRestObject reviseEngItem(TDXWsConnector tdxWsConnector, String id) {
		
		try {
			// This endpoint takes data[0].id in its body and answers with a results array, not
			// member.
			String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dslc/version/create";
			
			JSONObject payload = new JSONObject();
			JSONArray dataArr = new JSONArray();
			payload.put("data", dataArr);
			JSONObject data = new JSONObject();
			dataArr.put(data);
			
			data.put("id", id);
			
			RestResult res = tdxWsConnector.getRestResult(objUrl, // objUrl
					tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", // contentType
					payload.toString(), // payload
					null, // extraHeader
					HTTP_METHOD.POST);
			
			if(res.isFailed() || res.getJson() == null) {
				LOGGER.error("Failed to reviseEngItem ["+id+"]: "+res.getMessage());
				if(res.getJson() != null)LOGGER.error(res.getJson().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("reviseEngItem ["+id+"] "+"\n"+res.getJson().toString(2));
			
			JSONArray allObjects = res.getJson().getJSONArray("results");
			if(allObjects != null && allObjects.length() == 1) {
				JSONObject obj = allObjects.getJSONObject(0);
				if(obj != null) {
					String revId = obj.getString("id");
					LOGGER.debug("get revised object id: "+revId);
					// The version service's reply is not an engineering item itself, so the new id
					// is looked up with getEngItemForId to return a full object with the usual
					// fields.
					return getEngItemForId(tdxWsConnector, revId);
				}
			}
			return null;
		} catch (Exception e) {
			LOGGER.error("Failed to reviseEngItem ["+id+"]: "+e.getMessage());
			return null;
		} 
	}
	
	/**
	 * Same request and unpacking as getEngItemForId, against the same engineering-item resource,
	 * but failures are logged at error level.
	 */
	public static EnoviaRestObject getCadItemForId(TDXWsConnector tdxWsConnector, String id) {
		
		try {
			
			String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + id;
			
			MultiHashMap<String, String> queryParams = tdxWsConnector.getParameterWithTenant();
			queryParams.addValue("$mask", "dsmveng:EngItemMask.Common");
			
			RestResult res = tdxWsConnector.getRestResult(objUrl, queryParams, null, // contentType
					null, // payload
					null, // extraHeader
					HTTP_METHOD.GET);
			
			if(res.isFailed() || res.getJson() == null) {
				LOGGER.error("Failed to getCadItemForId ["+id+"]: "+res.getMessage());
				if(res.getJson() != null)LOGGER.error(res.getJson().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("getCadItemForId ["+id+"] "+"\n"+res.getJson().toString(2));
			
			JSONArray allObjects = res.getJson().getJSONArray("member");
			if(allObjects != null && allObjects.length() == 1) {
				JSONObject obj = allObjects.getJSONObject(0);
				if(obj != null)
					return new EnoviaRestObject(obj);
			}
			return null;
		} catch (Exception e) {
			LOGGER.error("Failed to getCadItemForId ["+id+"]: "+e.getMessage());
			return null;
		} 
	}
	
	/**
	 * Uploads CAD files in two steps: it first requests a check-in ticket for the given type, then
	 * uploads one or two files to the ticket URL and returns the receipt string from the
	 * connector. createUpdateCadItem later references that receipt. There is no catch here, so
	 * JSON parsing errors and EnoviaException from the connector reach the caller; a failed ticket
	 * request returns null.
	 */
	public static String uploadFilesForXcadType(TDXWsConnector tdxWsConnector, File baseFile, File attachFile, String typeVal) throws EnoviaException {
				
		String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dsxcad/CheckinTicket";
		
		JSONObject objJson = new JSONObject();
		// FileNumber must match the number of files uploaded below: "1" for the base file alone,
		// "2" when an attachment is given. TicketNumber asks for a single ticket.
		objJson.put("FileNumber", (attachFile == null) ? "1" : "2");
		objJson.put("TicketNumber", "1");
		objJson.put("Type", typeVal);

		RestResult res = tdxWsConnector.getRestResult(objUrl, // objUrl
				tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", // contentType
				objJson.toString(), // payload
				null, // extraHeader
				HTTP_METHOD.POST);
		
		if(res.isFailed() || res.getJson() == null) {
			LOGGER.error("Failed to get CheckinTicket for ["+typeVal+"]: "+res.getMessage());
			if(res.getJson() != null)LOGGER.error(res.getJson().toString().replaceAll("\n", ""));
			return null;
		}
		
		// The reply names the ticket parameter in jobticket and gives the ticket value as
		// tickets[0]. The upload sends the value as a form field with that name.
		String ticketUrl = res.getJson().getString("ticketURL");
		String jobTicketName = res.getJson().getString("jobticket");
		String ticketVal = res.getJson().getJSONArray("tickets").getString(0);
		Map<String,String> ticketParams = new HashMap<String, String>();
		ticketParams.put(jobTicketName, ticketVal);
		
		String receipt = null;
		// One upload call carries both files when an attachment exists, so a single receipt covers
		// the base file and the attachment together.
		if(attachFile == null) {
			receipt = tdxWsConnector.uploadFile(ticketUrl, new String[] {baseFile.getAbsolutePath()}, ticketParams, "uploadFile");
		} else {
			receipt = tdxWsConnector.uploadFile(ticketUrl, new String[] {baseFile.getAbsolutePath(), attachFile.getAbsolutePath()}, ticketParams, "uploadFile");
		}
		
		LOGGER.debug("receipt:"+receipt);
		
		return receipt;
	}
	
	/**
	 * Gets a document check-in ticket and uploads a single file with it, returning the receipt for
	 * createDocument or updateDocument. With a null or empty id the ticket is requested from the
	 * collection, e.g. .../documents/files/CheckinTicket. With id "D1" it is requested from
	 * .../documents/D1/files/CheckinTicket.
	 */
	public static String uploadFilesForDocument(TDXWsConnector tdxWsConnector, String id, File baseFile) throws EnoviaException {
				
		String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/documents/" + (StringUtil.isNullOrEmpty(id) ? "" : id+"/") + "files/CheckinTicket";
		
		JSONObject objJson = new JSONObject();
		// The body carries the connector's CSRF name and value. The request is a PUT, unlike the
		// POST used for CAD tickets.
		objJson.put("name", tdxWsConnector.getCsrfName());
		objJson.put("value", tdxWsConnector.getCsrfValue());

		RestResult res = tdxWsConnector.getRestResult(objUrl, // objUrl
				tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", // contentType
				objJson.toString(), // payload
				null, // extraHeader
				HTTP_METHOD.PUT);
		
		if(res.isFailed() || res.getJson() == null) {
			LOGGER.error("Failed to get CheckinTicket for ["+id+"]: "+res.getMessage());
			if(res.getJson() != null)LOGGER.error(res.getJson().toString().replaceAll("\n", ""));
			return null;
		}
		
		// Unlike the CAD ticket reply, the document ticket fields sit under data[0].dataelements,
		// with the parameter name in ticketparamname and the value in ticket.
		JSONArray allObjects = res.getJson().getJSONArray("data");
		if(allObjects != null && allObjects.length() == 1) {
			JSONObject data = allObjects.getJSONObject(0);
			if(data != null && data.has("dataelements")) {
				JSONObject dataelements = data.getJSONObject("dataelements");
				
				String ticketUrl = dataelements.getString("ticketURL");
				String jobTicketName = dataelements.getString("ticketparamname");
				String ticketVal = dataelements.getString("ticket");
				Map<String,String> ticketParams = new HashMap<String, String>();
				ticketParams.put(jobTicketName, ticketVal);
				
				String receipt = tdxWsConnector.uploadFile(ticketUrl, new String[] {baseFile.getAbsolutePath()}, ticketParams, "uploadFile");
				
				LOGGER.debug("receipt:"+receipt);
				
				return receipt;
			}
		}
		
		
		// Any reply that is not a single data entry with dataelements gives null without a log
		// entry.
		return null;
	}

	/**
	 * Creates a CAD item when itemId is empty and modifies the item with that id otherwise. It
	 * attaches the authoring file, and an optional visualization file, by receipt and MD5. The
	 * receipt comes from uploadFilesForXcadType, so the files must be uploaded first. Returns the
	 * single member of the reply or null; every failure, including file read errors, is logged and
	 * gives null.
	 */
	public static EnoviaRestObject createUpdateCadItem(final TDXWsConnector connector, final String itemId, final String partNumber, final Map<String, String> attributes, final String receipt, final File file, final File file2, final String resourceName, final String cadType) {
    	try {
    		String md5 = null;
	        // The MD5 hex digest is computed from the local file with Commons Codec and sent next
	        // to the receipt. The local file therefore has to still exist when this runs after the
	        // upload.
	        try (InputStream is = Files.newInputStream(Paths.get(file.getAbsolutePath()))) {
	            md5 = DigestUtils.md5Hex(is);
	        }
	        
    		String md52 = null;
    		if (file2 != null)
		        try (InputStream is = Files.newInputStream(Paths.get(file2.getAbsolutePath()))) {
		        	md52 = DigestUtils.md5Hex(is);
		        }
    		
    		// resourceName picks the dsxcad resource. For example, resourceName "dsxcad:Part" with
    		// itemId "X" yields .../dsxcad/dsxcad:Part/X/Modify, and without an itemId it yields
    		// .../dsxcad/dsxcad:Part.
    		final String url = connector.getSpaceUrl() + "/resources/v1/modeler/dsxcad/" + resourceName + (StringUtil.isNullOrEmpty(itemId) ? "" : ("/" + itemId + "/Modify"));
    		final JSONObject body = new JSONObject();
    		JSONObject bodyAtts;
    		// Create wraps the attributes in items[0].attributes, while modify sends them at the
    		// top level of the body. bodyAtts points at whichever object receives them, so the
    		// code below is shared by both cases.
    		if (StringUtil.isNullOrEmpty(itemId)) {
    			final JSONArray items = new JSONArray();
    			body.put("items", items);
    			final JSONObject item = new JSONObject();
    			items.put(item);
    			bodyAtts = new JSONObject();
    			item.put("attributes", bodyAtts);
    		} else   			
    			bodyAtts = body;
    		
    		if (attributes != null) {
    			for (String key : attributes.keySet()) {
    				bodyAtts.put(key, attributes.get(key));
    			}
    		}
    	    // The xCADAttributes block with cadorigin "CAD Master" is sent on create alone; a
    	    // modify sends no such block.
    	    if (StringUtil.isNullOrEmpty(itemId)) {
    		    final JSONObject D = new JSONObject();
        		bodyAtts.put("dsxcad:xCADAttributes", D);
        		D.put("cadorigin", "CAD Master");
    	    }
			// The enterprise reference is added on both create and modify whenever a part number
			// is given.
			if (!StringUtil.isNullOrEmpty(partNumber)) {
	    		final JSONObject a1 = new JSONObject();
	    		bodyAtts.put("dseng:EnterpriseReference", a1);
	    		a1.put("partNumber", partNumber);
			}
    		// cadtype is likewise sent on create only, and only when it is non-empty.
    		if (StringUtil.isNullOrEmpty(itemId) && !StringUtil.isNullOrEmpty(cadType))
    			bodyAtts.put("cadtype", cadType); 
    		
    		// The file attributes are put after the caller's map, so they replace any same-named
    		// entries that came in through attributes.
    		final JSONObject a = new JSONObject();
    		bodyAtts.put("dsxcad:AuthoringFile", a);
    		a.put("filename", file.getName());
    		a.put("receipt", receipt);
    		a.put("MD5", md5);

    		// The visualization file gets the same receipt as the authoring file because both
    		// files went up in a single upload; its MD5 is its own.
    		if (file2 != null) {
    			final JSONObject b = new JSONObject();
    			bodyAtts.put("dsxcad:VisualizationFile", b);
    			b.put("filename", file2.getName());
    			b.put("receipt", receipt);
    			b.put("MD5", md52);
    		}

    		// Both create and modify are sent as POST; the URL alone tells the server which one is
    		// meant.
    		final RestResult restResult = connector.getRestResult(url, connector.getParameterWithTenant(), "application/json;charset=UTF-8", body.toString(), null, HTTP_METHOD.POST);
        	if (!restResult.isFailed() && restResult.getJson() != null) {
                LOGGER.debug("createCadItem [" + partNumber + "] \n" + restResult.getJson().toString(2));
                JSONArray R = restResult.getJson().getJSONArray("member");
            	if (R != null && R.length() == 1) {
            		return new EnoviaRestObject(R.getJSONObject(0));
            	}
    	   	    return null;        		
        	} else {
                LOGGER.error("Failed to createCadItem [" + partNumber + "]: " + restResult.getMessage());
                if (restResult.getJson() != null)
                    LOGGER.error(restResult.getJson().toString().replaceAll("\n", ""));
                return null;
        	}
    	} catch (Exception e) {
    		LOGGER.error("Failed to createCadItem [" + partNumber + "]: " + e.getMessage());
    		return null;
    	}
    }

	/**
	 * Creates a document from a file that is already uploaded. Policy and title go into
	 * data[0].dataelements, and the file is linked through relateddata.files[0] with its name, a
	 * comment and the receipt from uploadFilesForDocument. The reply is flattened like
	 * getDocumentForId, except that title is always read from secondaryTitle and no cestamp is
	 * copied.
	 */
	public static EnoviaRestObject createDocument(final TDXWsConnector connector, final String receipt, final File file, final String policy, final String title, final String comment) {
    	try {
    		final String url = connector.getSpaceUrl() + "/resources/v1/modeler/documents";
    		final JSONObject body = new JSONObject();
    		
    		final JSONArray A = new JSONArray();
    		body.put("data", A);
    		final JSONObject aA = new JSONObject();
    		A.put(aA);
    		final JSONObject att = new JSONObject();
    		aA.put("dataelements", att);
    		att.put("policy", policy);
    		att.put("title", title);
    		final JSONObject aR = new JSONObject();
    		aA.put("relateddata", aR);
    		final JSONArray aRF = new JSONArray();
    		aR.put("files", aRF);
    		final JSONObject aRFE = new JSONObject();
    		aRF.put(aRFE);
    		final JSONObject aRFEa = new JSONObject();
    		aRFE.put("dataelements", aRFEa);
    		aRFEa.put("title", file.getName());
    		aRFEa.put("comments", comment);
    		aRFEa.put("receipt", receipt);
        	// The file's title is the local file name, while the document title is the caller's
        	// title; the two can differ.
        	final RestResult restResult = connector.getRestResult(url, connector.getParameterWithTenant(), "application/json;charset=UTF-8", body.toString(), null, HTTP_METHOD.POST);
        	if (!restResult.isFailed() && restResult.getJson() != null) {
                LOGGER.debug("createDocument \n" + restResult.getJson().toString(2));
                JSONArray R = restResult.getJson().getJSONArray("data");
            	if (R != null && R.length() == 1) {
            		final JSONObject fA = new JSONObject();
            		fA.put("type", R.getJSONObject(0).getString("type"));
            		fA.put("id", R.getJSONObject(0).getString("id"));
            		final JSONObject fa = R.getJSONObject(0).getJSONObject("dataelements");
            		
            		fA.put("name", fa.getString("name"));
            		fA.put("description", fa.getString("description"));		
            		fA.put("title", fa.getString("secondaryTitle"));
            		fA.put("modified", fa.getString("modified"));
            		fA.put("revision", fa.getString("revision"));
            		fA.put("created", fa.getString("originated"));
            		fA.put("state", fa.getString("state"));
            		fA.put("collabspace", fa.getString("collabspace"));
            		fA.put("policy", fa.getString("policy"));
            		
            		return new EnoviaRestObject(fA);
            	}
    	   	    return null;        		
        	} else {
                LOGGER.error("Failed to createDocument: " + restResult.getMessage());
                if (restResult.getJson() != null)
                    LOGGER.error(restResult.getJson().toString().replaceAll("\n", ""));
                return null;
        	}
    	} catch (Exception e) {
    		LOGGER.error("Failed to createDocument: " + e.getMessage());
    		return null;
    	}
	}

	/**
	 * Replaces a file on an existing document. It reads the document, deletes the file whose title
	 * equals the new file's name, posts the new file by receipt, and re-reads the document to
	 * return it flattened. The result of the delete is not checked beyond a debug line, so the
	 * upload goes ahead either way.
	 */
	public static EnoviaRestObject updateDocument(final TDXWsConnector connector, final String documentId, final String receipt, final File file, final String title, final String comment) {
    	try {
    		final String url = connector.getSpaceUrl() + "/resources/v1/modeler/documents/" + documentId;
    		
    		// remove old file version
    		RestResult rr = connector.getRestResult(url, connector.getParameterWithTenant(), null, null, null, HTTP_METHOD.GET);
    		JSONArray oR = null;
    		// Files are matched by name. Uploading bracket.pdf removes an existing file titled
    		// bracket.pdf; when no file has that title, nothing is deleted and the new file is
    		// simply added.
    		final String fileToCheck = file.getName();
    		String fileToRemove = null;
    		if (!rr.isFailed() && rr.getJson() != null) {
                oR = rr.getJson().getJSONArray("data");
            	if (oR != null && oR.length() == 1) {
            		oR.getJSONObject(0).getJSONObject("dataelements").put("title", title);
            		
            		final JSONObject aR = oR.getJSONObject(0).getJSONObject("relateddata");           		
                	if (aR.has("files")) {
                		JSONArray aRF = aR.getJSONArray("files");
                		if (aRF != null && aRF.length() > 0) {
                			// If several files share the title, the loop keeps the id of the last
                			// one, so at most one file is deleted per call.
                			for (int j = 0; j < aRF.length(); j++)
                			{
                				JSONObject ja = aRF.getJSONObject(j);
                				if (ja != null && ja.has("dataelements")) {
                					JSONObject jaad = ja.getJSONObject("dataelements");
                					if (jaad != null && jaad.has("title")) {
                						String fileT = jaad.getString("title");
                						if (!StringUtil.isNullOrEmpty(fileT) && fileT.equals(fileToCheck)) {
                						    fileToRemove = ja.getString("id");
                						}
                					}
                				}
                				
                			}
                		}
                	}
            	}
        	} else {
                // If the first read fails, nothing is deleted or uploaded and null is returned.
                LOGGER.error("Failed to updateDocument: " + rr.getMessage());
                if (rr.getJson() != null)
                    LOGGER.error(rr.getJson().toString().replaceAll("\n", ""));
                return null;
        	}
    		if (!StringUtil.isNullOrEmpty(fileToRemove)) {
    			final RestResult rrr = connector.getRestResult(url + "/files/" + fileToRemove, connector.getParameterWithTenant(), null, null, null, HTTP_METHOD.DELETE);
    			if (!rrr.isFailed() && rrr.getJson() != null) {
    				LOGGER.debug("successfully removed old file versions for " + fileToRemove);
    			}
    		}
    		
    		
    		// The file POST body carries the CSRF token as a separate csrf object next to the data
    		// array, unlike createDocument.
    		final JSONObject body = new JSONObject();
    		
    		final JSONObject csrf = new JSONObject();
    		body.put("csrf", csrf);
    		csrf.put("name", connector.getCsrfName());
    		csrf.put("value", connector.getCsrfValue());
    		
    		final JSONArray A = new JSONArray();
    		body.put("data", A);
    		
    		final JSONObject B = new JSONObject();
    		final JSONObject C = new JSONObject();
    		C.put("title", fileToCheck);
    		C.put("comments", comment);
    		C.put("receipt", receipt);
    		B.put("dataelements", C);
    		A.put(B);
    		
        	final RestResult restResult = connector.getRestResult(url + "/files", connector.getParameterWithTenant(), "application/json;charset=UTF-8", body.toString(), null, HTTP_METHOD.POST);
        	if (!restResult.isFailed() && restResult.getJson() != null) {
        		// The document is read again after the upload, so the returned object reflects the
        		// state after the new file was added.
        		rr = connector.getRestResult(url, connector.getParameterWithTenant(), null, null, null, HTTP_METHOD.GET);
        		oR = rr.getJson().getJSONArray("data");
            	if (oR == null || oR.length() != 1) {
                    return null;        		
            	}
    		
        		final JSONObject fA = new JSONObject();
        		fA.put("type", oR.getJSONObject(0).getString("type"));
        		fA.put("id", oR.getJSONObject(0).getString("id"));
        		final JSONObject fa = oR.getJSONObject(0).getJSONObject("dataelements");
        		
        		fA.put("name", fa.getString("name"));
        		fA.put("description", fa.getString("description"));		
        		fA.put("title", fa.getString("secondaryTitle"));
        		fA.put("modified", fa.getString("modified"));
        		fA.put("revision", fa.getString("revision"));
        		fA.put("created", fa.getString("originated"));
        		fA.put("state", fa.getString("state"));
        		fA.put("collabspace", fa.getString("collabspace"));
        		fA.put("policy", fa.getString("policy"));
        		
                return new EnoviaRestObject(fA);
        	} else {
                // A failed upload returns null without a log entry.
                return null;
        	}
    	} catch (Exception e) {
    		LOGGER.error("Failed to updateDocument: " + e.getMessage());
    		return null;
    	}
	}

	/**
	 * Convenience overload that follows the relation in the FROM direction.
	 */
	public static EnoviaRestObject[] getCadItemRepresentation(final TDXWsConnector connector, final String parentId, final List<String> classes, final String source) throws EnoviaException {
		return getCadItemRepresentation(connector, parentId, classes, source, PARENT_DIRECTION_TYPE.FROM);
	}
	/**
	 * Lists objects related to parentId through the relation named source, keeps those whose type
	 * is in classes, and returns them flattened with a relId. A failed request is logged and gives
	 * an empty array, while an exception, such as a missing dataelements field, gives null, so
	 * callers must handle both.
	 */
	public static EnoviaRestObject[] getCadItemRepresentation(final TDXWsConnector connector, final String parentId, final List<String> classes, final String source, PARENT_DIRECTION_TYPE direction)
			throws EnoviaException {
		try {
	    	List<EnoviaRestObject> R = new ArrayList<EnoviaRestObject>();
			final String url = connector.getSpaceUrl() + "/resources/v1/modeler/documents/parentId/" + parentId;
			final MultiHashMap m = connector.getParameterWithTenant();
			// parentRelName selects the relation; numberOfAttachedDocuments passes
			// PLMDocConnection, for example.
			m.addValue("parentRelName", source);
			if (direction == PARENT_DIRECTION_TYPE.TO)
				m.addValue("parentDirection", "to");
	    	final RestResult restResult = connector.getRestResult(url, m, null, null, null, HTTP_METHOD.GET);
	    	if (!restResult.isFailed() && restResult.getJson() != null) {
	    		JSONArray data = restResult.getJson().getJSONArray("data");
	    		for (int i = 0; data != null && data.length() > i; i++) {
	    			final JSONObject d = data.getJSONObject(i);
	    			final String type = d.getString("type");
	    			// Type matching is exact list membership. With classes ["Drawing"], an object
	    			// whose type is anything else is skipped.
	    			if (classes.contains(type)) {
	    	    		final JSONObject fA = new JSONObject();
	    	    		fA.put("type", type);
	    	    		fA.put("id", d.getString("id"));
	    	    		fA.put("cestamp", d.getString("cestamp"));
	    	    		// When the entry carries no relId, one is built from the object id: id
	    	    		// "A1" gives relId "relIdA1". expandRepresentation puts this value into
	    	    		// its relationship id list.
	    	    		if (d.has("relId"))
	    	    			fA.put("relId", d.getString("relId"));
	    	    		else
	    	    			fA.put("relId", "relId" + d.getString("id"));
	    	    		
	    	    		final JSONObject fa = d.getJSONObject("dataelements");
	    	    		
	    	    		fA.put("name", fa.getString("name"));
	    	    		fA.put("description", fa.getString("description"));		
	    	    		fA.put("title", fa.getString("secondaryTitle"));
	    	    		fA.put("modified", fa.getString("modified"));
	    	    		fA.put("revision", fa.getString("revision"));
	    	    		fA.put("created", fa.getString("originated"));
	    	    		fA.put("state", fa.getString("state"));
	    	    		fA.put("collabspace", fa.getString("collabspace"));
	    	    		fA.put("policy", fa.getString("policy"));
	    	    		
	    	            R.add( new EnoviaRestObject(fA));

	    			}
	    		}
		    } else {
	            LOGGER.error("Failed to get getCadItemRepresentation for [" + parentId + "]: " + restResult.getMessage());
	            if (restResult.getJson() != null)
	                LOGGER.error(restResult.getJson().toString().replaceAll("\n", ""));
	        }
	    	return R.toArray(new EnoviaRestObject[R.size()]);
		} catch (Exception e) {
			LOGGER.error("Failed to getCadItemRepresentation [" + parentId + "]: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Performs the same GET as getEngInstanceForId. It differs in logging, and here a reply whose
	 * member count is not one is logged too.
	 */
	public static EnoviaRestObject getInstance(TDXWsConnector connector, String engitemId, String instanceId) {
		try {
			final String url = connector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + engitemId + "/dseng:EngInstance/" + instanceId;
			final RestResult result = connector.getRestResult(url, connector.getParameterWithTenant(), null, null, null, HTTP_METHOD.GET);
			
			if (!result.isFailed() && result.getJson() != null) {
				final JSONArray member = result.getJson().getJSONArray("member");
				if (member != null && member.length() == 1)
					return new EnoviaRestObject(member.getJSONObject(0));
				else {
					LOGGER.error("Failed to get members from result: " + result.getJson().toString().replaceAll("\n", ""));
				}
			} else {
                LOGGER.error("Failed to get getInstance for [" + instanceId + "]: " + result.getMessage());
                if (result.getJson() != null)
                    LOGGER.error(result.getJson().toString().replaceAll("\n", ""));
			}
		} catch (Exception e) {
			LOGGER.error("Failed to getInstance [" + engitemId + "][" + instanceId + "]: " + e.getMessage());
		}
		return null;
	}

	/**
	 * Adds an instance under engitemId that references objectToLink by its type and id, with the
	 * given name and description and an empty dscfg:Filterable block. Returns the created instance
	 * or null.
	 */
	public static EnoviaRestObject createInstance(final TDXWsConnector connector, final String engitemId, final EnoviaRestObject objectToLink, final String title, final String description, final double[] angles) {
		try {
			final String url = connector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + engitemId + "/dseng:EngInstance";
    		final JSONObject body = new JSONObject();
    		final JSONArray instancesArray = new JSONArray();
    		body.put("instances", instancesArray);
    		final JSONObject instanceItem = new JSONObject();
    		instancesArray.put(instanceItem);
    		final JSONObject refObject = new JSONObject();
    		instanceItem.put("referencedObject", refObject);
    		// The referenced object is described by source, type, id and a relative path built
    		// from objectToLink's id.
    		refObject.put("source", "$3DSpace");
    		refObject.put("type", objectToLink.getString("type"));
    		refObject.put("id", objectToLink.getString("id"));
    		refObject.put("relativePath", "resource/v1/dseng/dseng:EngItem/" + objectToLink.getString("id"));
    		final JSONObject instanceAttributes = new JSONObject();
    		instanceItem.put("attributes", instanceAttributes);
    		instanceAttributes.put("name", title);
    		instanceAttributes.put("description", description);
    		final JSONObject filterObject = new JSONObject();
    		instanceAttributes.put("dscfg:Filterable", filterObject);
    		
    		
			final RestResult result = connector.getRestResult(url, connector.getParameterWithTenant(), "application/json;charset=UTF-8", body.toString(), null, HTTP_METHOD.POST);
			
			if (!result.isFailed() && result.getJson() != null) {
				final JSONArray member = result.getJson().getJSONArray("member");
				if (member != null && member.length() == 1)
					return new EnoviaRestObject(member.getJSONObject(0));
				else {
					LOGGER.error("Failed to get members from result: " + result.getJson().toString().replaceAll("\n", ""));
				}
			} else {
                LOGGER.error("Failed to createInstance for [" + engitemId + "][" + title + "]: " + result.getMessage());
                if (result.getJson() != null)
                    LOGGER.error(result.getJson().toString().replaceAll("\n", ""));
			}
		} catch (Exception e) {
			LOGGER.error("Failed to createInstance [" + engitemId + "][" + title + "]: " + e.getMessage());
		}
		return null;
	}
	/**
	 * PATCHes the name, description and an empty dscfg:Filterable of one instance. cestamp must
	 * come from a recent read of that instance. Returns the updated instance or null.
	 */
	public static EnoviaRestObject updateInstance(final TDXWsConnector connector, final String engitemId, final String instanceId, final String cestamp, final String title, final String description, final double[] angles) {
		try {
			final String url = connector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + engitemId + "/dseng:EngInstance/" + instanceId;
    		final JSONObject body = new JSONObject();
    		/*
    		{
			        "name": "testNewInstance",
			        "description": "your description",
	                "dscfg:Filterable":{},
			        "cestamp": "0 4fn0MxfnzschhmftgpnmdwzchJnlvn", // refreshTime
			  ...
			  }
			  */
    		body.put("name", title);
    		body.put("description", description);
    		final JSONObject filterObject = new JSONObject();
    		body.put("dscfg:Filterable", filterObject);
    		body.put("cestamp", cestamp);
    		
    		
			final RestResult result = connector.getRestResult(url, connector.getParameterWithTenant(), "application/json;charset=UTF-8", body.toString(), null, HTTP_METHOD.PATCH);
			
			if (!result.isFailed() && result.getJson() != null) {
				final JSONArray member = result.getJson().getJSONArray("member");
				if (member != null && member.length() == 1)
					return new EnoviaRestObject(member.getJSONObject(0));
				else {
					LOGGER.error("Failed to get members from result: " + result.getJson().toString().replaceAll("\n", ""));
				}
			} else {
                LOGGER.error("Failed to get updateInstance for [" + instanceId + "]: " + result.getMessage());
                if (result.getJson() != null)
                    LOGGER.error(result.getJson().toString().replaceAll("\n", ""));
			}
		} catch (Exception e) {
			LOGGER.error("Failed to updateInstance [" + engitemId + "][" + instanceId + "]: " + e.getMessage());
		}
		return null;
	}
	/**
	 * Lists all instances under an engineering item with the Details mask. There are three
	 * outcomes: an array of wrapped instances, an empty array when the reply has no member key,
	 * and null when the request fails, when member is empty, or when anything throws. expandDesign
	 * treats null as "no result".
	 */
	public static EnoviaRestObject[] getAllInstances(final TDXWsConnector connector, final String engitemId) {
		try {
			final String url = connector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + engitemId + "/dseng:EngInstance";
    		
			final MultiHashMap m = connector.getParameterWithTenant(); 
			m.addValue("$mask", "dsmveng:EngInstanceMask.Details");
			
    		final RestResult restResult = connector.getRestResult(url, m, null, null, null, HTTP_METHOD.GET);
	    	if (!restResult.isFailed() && restResult.getJson() != null) {
	    		// A reply without member is read as "no instances" and gives an empty array, while
	    		// an empty member array is logged as an error and gives null.
	    		if (restResult.getJson().has("member"))
	    		{
	    		    final JSONArray jsonArray = restResult.getJson().getJSONArray("member");
			    	if (jsonArray != null && jsonArray.length() > 0) {
			    		final List<EnoviaRestObject> memories = new ArrayList<EnoviaRestObject>();
				        for (int i=0; i<jsonArray.length(); i++) 
				        {
				            final JSONObject x = jsonArray.getJSONObject(i);
				            memories.add(new EnoviaRestObject(x)); 
				        }
				        return memories.toArray(new EnoviaRestObject[memories.size()]);
			    	} else {
			    		LOGGER.error("Failed to get members from result: " + restResult.getJson().toString().replaceAll("\n", ""));
			    	}
	    		}
	    		else
	    			return new EnoviaRestObject[0];
		    } else {
	            LOGGER.error("Failed to getAllInstances for [" + engitemId + "]: " + restResult.getMessage());
	            if (restResult.getJson() != null)
	                LOGGER.error(restResult.getJson().toString().replaceAll("\n", ""));
	        }
		} catch (Exception e) 
		{
			LOGGER.error("Failed to getAllInstances [" + engitemId + "]: " + e.getMessage());
		}
    	return null;
	}

	/**
	 * Detaches the given instance ids in one POST whose body is a bare JSON array of ids. Nothing
	 * is returned and failures are only logged, so callers cannot learn from this call whether the
	 * detach happened.
	 */
	public static void removeInstances(final TDXWsConnector connector, final String[] ids) {
		try {
			final String url = connector.getSpaceUrl() + "/resources/v1/modeler/dseng/invoke/dseng:detachEngInstances";
    		
			final JSONArray jA = new JSONArray();
			for (String id : ids)
				jA.put(id); 
			
    		final RestResult restResult = connector.getRestResult(url, connector.getParameterWithTenant(), "application/json;charset=UTF-8", jA.toString(), null, HTTP_METHOD.POST);
	    	if (!restResult.isFailed()) {
    			LOGGER.debug("removed instances: " + restResult.getMessage());
	            if (restResult.getJson() != null)
	                LOGGER.debug(restResult.getJson().toString().replaceAll("\n", ""));
	    	} else {
	            LOGGER.error("Failed to get remove Instances: " + restResult.getMessage());
	            if (restResult.getJson() != null)
	                LOGGER.error(restResult.getJson().toString().replaceAll("\n", ""));
	        }

		} catch (Exception e) 
		{
			LOGGER.error("Failed to remove Instances: " + e.getMessage());
		}
	}

    /**
     * Creates an instance under engineering item id that points at a CAD representation given by
     * type, id and relative path, with the space URL as source. Returns the new instance or null.
     */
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
            
            // Here the source is the space URL itself, where createInstance sends the fixed text
            // "$3DSpace".
            referencedObject.put("source", connector.getSpaceUrl());
            referencedObject.put("type", repType);
            referencedObject.put("id", cadId);
            referencedObject.put("relativePath", relativePath);
            
            JSONObject attributes = new JSONObject();
            instance.put("attributes", attributes);
            
            attributes.put("name", repName);
            attributes.put("description", description);
            attributes.put("dscfg:Filterable", new JSONObject());
            
            
            RestResult restResult = connector.getRestResult(url, connector.getParameterWithTenant(), "application/json;charset=UTF-8", json.toString(), null, TDXWsConnector.HTTP_METHOD.POST);
            if (!restResult.isFailed() && restResult.getJson() != null)  {
                JSONArray members = restResult.getJson().getJSONArray("member");
                if (members != null && members.length() == 1) {
                    return new EnoviaRestObject(members.getJSONObject(0));
                } else {
                    LOGGER.error("Failed to get members from result: " + restResult.getJson().toString().replaceAll("\n", ""));
                }
            } else {
                LOGGER.error("Failed to createInstance for [" +id+"]["+repName+"]: " + restResult.getMessage());
                if (restResult.getJson() != null)
                    LOGGER.error(restResult.getJson().toString().replaceAll("\n", ""));
            }            
        } catch (Exception e) {
            LOGGER.error("Failed to createInstance [" +id+"]["+repName+"]: " +e.getMessage());
        }
        return null;
    }

    /**
     * Attaches to a drawing through the Attach service with cadlinktype drawing. drawingSheet is
     * used both as the ID and as the last segment of the relative path under dsxcad:Part. Returns
     * the single reply member or null.
     */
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
            json.put("ID", drawingSheet);
            json.put("source", connector.getSpaceUrl());
            json.put("type", "dsxcad:Part");
            json.put("relativePath", "resource/v1/dsxcad/dsxcad:Part/"+drawingSheet);
            
            RestResult restResult = connector.getRestResult(url, connector.getParameterWithTenant(), "application/json;charset=UTF-8", json.toString(), null, TDXWsConnector.HTTP_METHOD.POST);
            if (!restResult.isFailed() && restResult.getJson() != null)  {
                JSONArray members = restResult.getJson().getJSONArray("member");
                if (members != null && members.length() == 1) {
                    return new EnoviaRestObject(members.getJSONObject(0));
                } else {
                    LOGGER.error("Failed to get members from result: " + restResult.getJson().toString().replaceAll("\n", ""));
                }
            } else {
                LOGGER.error("Failed to attachToDrawing for [" +drwId+"]["+drawingSheet+"]: " + restResult.getMessage());
                if (restResult.getJson() != null)
                    LOGGER.error(restResult.getJson().toString().replaceAll("\n", ""));
            }            
        } catch (Exception e) {
            LOGGER.error("Failed to attachToDrawing [" +drwId+"]["+drawingSheet+"]: " +e.getMessage());
        }
        return null;
    }


    /**
     * Overload that returns null instead of throwing when nothing is found.
     */
    public static IEnoviaObject getBusinessObject(TDXWsConnector connector, String id) throws EnoviaException {
        return getBusinessObject(connector, id, false);
    }

    /**
     * Resolves an id of unknown kind by trying lookups in order and returning the first hit. The
     * order is engineering item, then bookmark, then model, model version, variant and variability
     * group when the web settings enable configuration export or send, and finally document. With
     * throwOnNotFound, a miss or an exception becomes EnoviaException; otherwise null is returned.
     */
    public static IEnoviaObject getBusinessObject(TDXWsConnector connector, String id, boolean throwOnNotFound)
            throws EnoviaException {
        IEnoviaObject ret = null;
        String funcname = "TDXWsConnector.getBusinessObject";
        Tasklogger.startFunction(funcname);

        try {
            // Engineering items are tried first; getEngItemForId returns null rather than
            // throwing, so a miss just moves on.
            EnoviaRestObject eng = getEngItemForId(connector, id); // get engitem data
            if (eng != null) {
                LOGGER.debug("Found EngItem for id [" + id + "]: " + eng);
                return eng;
            }
            // getBookmark throws instead of returning null on errors. An exception here ends the
            // search before the later lookups are tried.
            EnoviaRestObject book = getBookmark(connector, id);
            if (book != null) {
                LOGGER.debug("Found Bookmark for id [" + id + "]: " + book);
                return book;
            }                

            // get Model data
            if ((Settings.get().getXciWeb() != null) && (Settings.get().getXciWeb().isShow3DXConfigurationExportEnabled() || Settings.get().getXciWeb().isShow3DXSendConfigurationEnabled()))
            {
                // For an id that is none of the earlier kinds, up to four more requests run here
                // before the document lookup.
                EnoviaRestObject mod = getModelForId(connector, id);
                if (mod != null) {
                    LOGGER.debug("Found Model for id [" + id + "]: " + mod);
                    return mod;
                }
                EnoviaRestObject modv = getModelVersionForId(connector, id);
                if (modv != null) {
                    LOGGER.debug("Found ModelVersion for id [" + id + "]: " + modv);
                    return modv;
                }
                EnoviaRestObject varmodv= getVariantForId(connector, id);
                if (varmodv != null) {
                    LOGGER.debug("Found Variant for id [" + id + "]: " + varmodv);
                    return varmodv;
                }
                varmodv= getVariabilityGroupForId(connector, id);
                if (varmodv != null) {
                    LOGGER.debug("Found VariabilityGroupObject for id [" + id + "]: " + varmodv);
                    return varmodv;
                }

            }

            // Documents are tried last, after every other kind.
            EnoviaRestObject doc = getDocumentForId(connector, id); // get document data
            if (doc != null) {
                LOGGER.debug("Found Document for id [" + id + "]: " + doc);
                return doc;
            }                
            LOGGER.warn("No object found for [" + id + "]");
        } catch (Exception e) {
            LOGGER.error("getBusinessObject failed", e);
            if (throwOnNotFound) {
                throw new EnoviaException("getBusinessObject failed for id [" + id + "]: " + e.getMessage(), e);
            }            
        } finally {
            Tasklogger.endFunction(funcname);
        }
        // Reached after a miss, and after a caught exception when throwOnNotFound is false. ret is
        // never assigned, so the result there is null.
        if (throwOnNotFound) {
            throw new EnoviaException("No result found for id [" + id + "]");
        }
        return ret;
    }

    public static String getEnoviaVersion(TDXWsConnector connector) {
        // The text joins a fixed label with the version reported by EnoviaVersionAdapter.
        return "Rest Webservices " + EnoviaVersionAdapter.getAdapterVersion();
    }

    /**
     * Returns a single entry mapping the label "3D Space URL" to the connector's space URL.
     */
    public static Map<String, String> getEnoviaInfo(TDXWsConnector connector) {
        Map<String, String> ret = new HashMap<String, String>();
        ret.put("3D Space URL", connector.getSpaceUrl());
        return ret;
    }

    /**
     * True when subtype equals intftpe, or when the configured REST meta data has an entry whose
     * superName is intftpe and whose comma-separated value list contains subtype. For example, an
     * entry with superName "Base" and value "A,B" makes isSubType(c, "B", "Base") true. The first
     * entry with a matching superName decides, and list items are not trimmed, so "A, B" holds "
     * B".
     */
    public static boolean isSubType(TDXWsConnector connector, String subtype, String intftpe) {
        if (subtype != null && intftpe != null) {
            if (subtype.equals(intftpe)) return true;
            
            Enovia.EnoviaRestMeta rm = Settings.get().getEnovia().getEnoviaRestMeta();
            if (rm != null) {
                List<Enovia.EnoviaRestMeta.MetaObject> tps = rm.getMetaObject();
                for (Enovia.EnoviaRestMeta.MetaObject metaObject : tps) {
                    String tn = metaObject.getSuperName();
                    if (!StringUtil.isNullOrEmpty(tn) && tn.equals(intftpe)) {                    
                        String values = metaObject.getValue();
                        if (!StringUtil.isNullOrEmpty(values)) {
                            List<String> vals = Arrays.asList(values.split(","));
                            return vals.contains(subtype);
                        }
                        // A matching entry with an empty value list ends the search with false
                        // instead of looking at later entries.
                        break;
                    }
                }
            }                        
        }
        return false;
    }

    public static IEnoviaObject getRelationship(TDXWsConnector connector, String relId) {
        // Returns the cached object for a relationship id, which expandDesign or
        // expandRepresentation put there. Otherwise it returns a minimal object holding just the
        // id; that minimal object is not added to the cache.
        IEnoviaObject relationObj = connector.getFromCache(relId);
        if (relationObj == null) {     
            JSONObject ret = new JSONObject();
            ret.put("id", relId);
            relationObj = new EnoviaRestObject(ret);
        } 
        return relationObj;
    }

    /**
     * Expands an engineering item one level through its instances. Relationship ids are the
     * instance ids and object ids are the ids of the referenced objects, index for index. Each
     * instance is stored in the connector cache so that getRelationship and getRelationLastModDate
     * can find it later. Returns null when getAllInstances gave null; exceptions become
     * EnoviaException.
     */
    public static ExpandResult expandDesign(TDXWsConnector connector, String id) throws EnoviaException {
        ExpandResult ret = null;
        String funcname = "TDXWsAdapter.expandDesign";
        // The start time feeds the duration logged in the finally block.
        Long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(funcname);

        try {
            EnoviaRestObject[] result = getAllInstances(connector, id);
            if (result != null) {
                List<String> relids = new ArrayList<String>();
                List<String> ids = new ArrayList<String>();
                ExpandResult er = new ExpandResult();
                for (EnoviaRestObject proxy : result) {
                    JSONObject refObj = proxy.getJSONObject("referencedObject");
                    // Instances without a referencedObject are left out of both lists, which keeps
                    // the two lists parallel.
                    if (refObj != null) {
                        relids.add(proxy.getId());
                        // Caching the instance here is what lets later lookups by relationship id
                        // return full data instead of a bare id.
                        connector.storeInCache(proxy);
                        ids.add(refObj.getString("id"));                       
                    }
                }
                LOGGER.debug("found [" + ids.size() + "] expand results");
                ret = new ExpandResult(relids.toArray(new String[relids.size()]), ids.toArray(new String[ids.size()]));
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            Long end = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandDesign in millis " + (end - start));
            Tasklogger.end3DEXPFunction(funcname);
        }

        return ret;
    }

    /**
     * Collects an item's representations in two passes, part representations and then drawing
     * representations, and returns them in one ExpandResult with relIds and object ids in matching
     * order. Each pass starts from a built-in type and relation name, which the configured REST
     * meta data replaces when present. Every representation is stored in the connector cache.
     */
    public static ExpandResult expandRepresentation(TDXWsConnector connector, String id) throws EnoviaException {
        String funcname = "TDXWsAdapter.expandDesign";
        Long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(funcname);
        ExpandResult ret = null;
        try {
            List<String> relids = new ArrayList<String>();
            List<String> ids = new ArrayList<String>();
            Enovia.EnoviaRestMeta rm = Settings.get().getEnovia().getEnoviaRestMeta();
            String[] types = new String[] { "3DShape" };
            String rel = "VPMRepInstance";
            if (rm != null) {
                // Configured types are a comma-separated list. For example, "3DShape,CGR" becomes
                // two type names, each matched exactly.
                types = rm.getTDPartRepresentationTypes().split(",");
                rel = rm.getTDPartRepRelation();
            }            
            EnoviaRestObject[] result = getCadItemRepresentation(connector, id,Arrays.asList(types), rel);
            if (result != null) {
                ExpandResult er = new ExpandResult();
                for (EnoviaRestObject proxy : result) {
                    // relId may be the value that getCadItemRepresentation built from the object
                    // id when the server gave none.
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
            
            // The drawing pass appends to the same lists, so drawings come after part
            // representations in the result.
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
            LOGGER.debug("found [" + ids.size() + "] expand results");
            ret = new ExpandResult(relids.toArray(new String[relids.size()]), ids.toArray(new String[ids.size()]));

        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            Long end = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandDesign in millis " + (end - start));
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
     * Lists the child bookmarks of a bookmark. With the Bookmarks mask, each member's
     * bookmarks.member entries carry a referencedObject whose identifier is collected.
     * Relationship ids are empty strings, one per child, so both arrays have the same length.
     * Returns null when the request fails.
     */
    public static ExpandResult expandBookmark(TDXWsConnector connector, String boomarkId) throws EnoviaException {
        String funcname = "TDXWsAdapter.expandBookmark";
        Long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(funcname);
        ExpandResult ret = null;
        try {
            String url = connector.getSpaceUrl() + "/resources/v1/modeler/dsbks/dsbks:Bookmark/" + boomarkId;
            MultiHashMap parameter = connector.getParameterWithTenant();
            parameter.addValue("$mask", "dsbks:BksMask.Bookmarks");
            RestResult restResult = connector.getRestResult(url, parameter, null, null, null, TDXWsConnector.HTTP_METHOD.GET);
            if (!restResult.isFailed() && restResult.getJson() != null) {
                List<String> relids = new ArrayList<String>();
                List<String> ids = new ArrayList<String>();
                LOGGER.debug("expandBookmark [" + boomarkId + "] \n" + restResult.getJson().toString(2));                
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
                                                // An empty relationship id is added per child to
                                                // keep the two arrays aligned by index.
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
                LOGGER.debug("found [" + ids.size() + "] expand results");
                ret = new ExpandResult(relids.toArray(new String[relids.size()]), ids.toArray(new String[ids.size()]));
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            Long end = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandBookmark in millis " + (end - start));
            Tasklogger.end3DEXPFunction(funcname);
        }

        return ret;
    }

    /**
     * Reads one bookmark with the Details mask and wraps the single member. Returns null when the
     * request fails or member does not hold exactly one entry. Unlike the engineering-item reads,
     * exceptions are rethrown as EnoviaException.
     */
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
                LOGGER.debug("getBookmark [" + boomarkId + "] \n" + restResult.getJson().toString(2));
                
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
            LOGGER.debug("getBookmark in millis " + (end - start));
            Tasklogger.end3DEXPFunction(funcname);
        }        
        return null;
    }

    /**
     * Creates a bookmark with title name and description imgUrl, optionally under parentId, and
     * returns the created member or null. findOrCreateBookmark and resolveRootBookmark pass the
     * name for both title and description.
     */
    public static EnoviaRestObject createBookmark(TDXWsConnector connector, String name, String imgUrl, String parentId) throws EnoviaException {
        String funcname = "TDXWsAdapter.createBookmark";
        Long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(funcname);
        try {
            String url = connector.getSpaceUrl() + "/resources/v1/modeler/dsbks/dsbks:Bookmark";            
            JSONObject json = new JSONObject();
            
            // Without a parentId no parentId key is sent at all; resolveRootBookmark creates its
            // root bookmarks this way.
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
            attributes.put("description", imgUrl);
                               
            String mediaType = "application/json;charset=UTF-8";
            MultiHashMap parameter = connector.getParameterWithTenant();
            // The Details mask on the create request matches getBookmark, so the returned object
            // has the same shape as a later read.
            parameter.addValue("$mask", "dsbks:BksMask.Details");
            RestResult restResult = connector.getRestResult(url, parameter, mediaType, json.toString(), null, TDXWsConnector.HTTP_METHOD.POST);
            if (!restResult.isFailed() && restResult.getJson() != null) {
                LOGGER.debug("createBookmark [" + name + "] \n" + restResult.getJson().toString(2));
                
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
            LOGGER.debug("createBookmark in millis " + (end - start));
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
     * Walks the bookmark like expandBookmark but with the Items mask, collecting the identifiers
     * of the items attached to a bookmark from items.member entries. importChildren and
     * exportChildren use it to find the designs in a bookmark.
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
                LOGGER.debug("getUsageForId [" + boomarkId + "] \n" + restResult.getJson().toString(2));
                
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
                                                // As in expandBookmark, an empty relationship id per
                                                // item keeps both arrays the same length.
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
                LOGGER.debug("found [" + ids.size() + "] expand results");
                ret = new ExpandResult(relids.toArray(new String[relids.size()]), ids.toArray(new String[ids.size()]));
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            Long end = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandBookmarkConnection in millis " + (end - start));
            Tasklogger.end3DEXPFunction(funcname);
        }
        return ret;
    }

    /**
     * Expands the main product rooted at the given identifier.
     *
     * @param xciconnector  the connector holding the session
     * @param rootIdentifier identifier of the model to expand
     * @return the expand result with just the VPMRefs, names are not resolved
     * @throws EnoviaException
     */
    public static ExpandResult expandMainProduct(final TDXWsConnector xciconnector, final String rootIdentifier) throws EnoviaException {

        String command = "TDXWsAdapter.expandMainProduct";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        ExpandResult result = null;
        try {
            String uri = xciconnector.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:Model/"
                    + rootIdentifier;
            MultiHashMap query = xciconnector.getParameterWithTenant();
            // The root-version mask makes each member carry a rootVersion block; the identifier of
            // its first member is what gets collected.
            query.addValue("$mask", "dsmvpfl:ModelRootVersionMask");
            RestResult restResult = xciconnector.getRestResult(uri, query, null, null, null,
                    TDXWsConnector.HTTP_METHOD.GET);
            if (!restResult.isFailed() && restResult.getJson() != null) {
                List<String> emptyArray = new ArrayList<String>();
                List<String> vpmrefs = new ArrayList<String>();

                LOGGER.debug("expandMainProduct [" + rootIdentifier + "] \n" + restResult.getJson().toString(2));
                if (restResult.getJson().has("member")) {
                    JSONArray members = restResult.getJson().getJSONArray("member");
                    if (members != null && members.length() > 0) {
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject memberObject = members.getJSONObject(i);
                            if (memberObject.has("rootVersion")) {
                                JSONObject rootVersion = memberObject.getJSONObject("rootVersion");
                                if (rootVersion != null) {
                                    emptyArray.add("");

                                    if (rootVersion.has("member")) {
                                        JSONArray subMembers = rootVersion.getJSONArray("member");
                                        if (subMembers != null && subMembers.length() > 0) {
                                            JSONObject expandObject = subMembers.getJSONObject(0);
                                            if (expandObject.has("identifier")) {
                                                // Just the first entry of rootVersion.member is
                                                // read, one identifier per member.
                                                vpmrefs.add(expandObject.getString("identifier"));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                LOGGER.debug("found [" + vpmrefs.size() + "] expand results");
                result = new ExpandResult(emptyArray.toArray(new String[emptyArray.size()]),
                        vpmrefs.toArray(new String[vpmrefs.size()]));
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandMainProduct in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return result;
    }

    /**
     * Expands the main derived content rooted at the given identifier. No API is available,
     * so the result is always empty.
     *
     * @param xciconnector  the connector holding the session
     * @param rootIdentifier identifier of the root model version
     * @return an empty expand result
     * @throws EnoviaException
     */
    public static ExpandResult expandMainDerived(final TDXWsConnector xciconnector, final String rootIdentifier) throws EnoviaException {

        String command = "TDXWsAdapter.expandMainDerived";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        ExpandResult result = null;
        try {
            JSONObject json = null;
            List<String> emptyArray = new ArrayList<String>();
            List<String> vpmrefs = new ArrayList<String>();

            result = new ExpandResult(emptyArray.toArray(new String[emptyArray.size()]),
                    vpmrefs.toArray(new String[vpmrefs.size()]));
            LOGGER.warn("returning empty expand, no api available");
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandMainDerived in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return result;
    }

    /**
     * Expands the derived content rooted at the given identifier (same as main derived,
     * no API available, so the result is always empty).
     *
     * @param xciconnector  the connector holding the session
     * @param rootIdentifier identifier of the root model version
     * @return an empty expand result
     * @throws EnoviaException
     */
    public static ExpandResult expandDerived(final TDXWsConnector xciconnector, final String rootIdentifier) throws EnoviaException {

        String command = "TDXWsAdapter.expandMainDerived";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        ExpandResult result = null;
        try {
            JSONObject json = null;
            List<String> emptyArray = new ArrayList<String>();
            List<String> vpmrefs = new ArrayList<String>();

            result = new ExpandResult(emptyArray.toArray(new String[emptyArray.size()]),
                    vpmrefs.toArray(new String[vpmrefs.size()]));
            LOGGER.warn("returning empty expand, no api available");
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandMainDerived in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return result;
    }

    /**
     * Expands variant instances of configured model versions.
     *
     * @param xciconnector  the connector holding the session
     * @param versionIdentifier identifier of the configured model version
     * @return the expand result with just the VPMRefs, names are not resolved
     * @throws EnoviaException
     */
    public static ExpandResult expandConfigurationFeaturesVariant(final TDXWsConnector xciconnector, final String versionIdentifier) throws EnoviaException {

        String command = "TDXWsAdapter.expandConfigurationFeatures";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        ExpandResult result = null;
        try {
            String uri = xciconnector.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:ModelVersion/"
                    + versionIdentifier + "/dspfl:VariantInstance";
            MultiHashMap query = xciconnector.getParameterWithTenant();
            query.addValue("$mask", "dsmvpfl:VariantInstanceMask");
            RestResult restResult = xciconnector.getRestResult(uri, query, null, null, null,
                    TDXWsConnector.HTTP_METHOD.GET);
            if (!restResult.isFailed() && restResult.getJson() != null) {
                List<String> emptyArray = new ArrayList<String>();
                List<String> vpmrefs = new ArrayList<String>();

                LOGGER.debug(
                        "expandConfigurationFeatures [" + versionIdentifier + "] \n" + restResult.getJson().toString(2));
                if (restResult.getJson().has("member")) {
                    JSONArray members = restResult.getJson().getJSONArray("member");
                    if (members != null && members.length() > 0) {
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject memberObject = members.getJSONObject(i);
                            if (memberObject.has("variant")) {
                                // Every entry under variant.member is collected, not only the
                                // first as in expandMainProduct, each paired with an empty
                                // relationship id.
                                JSONObject rootVersion = memberObject.getJSONObject("variant");
                                if (rootVersion.has("member")) {
                                    JSONArray subMembers = rootVersion.getJSONArray("member");
                                    if (subMembers != null && subMembers.length() > 0) {
                                        for (int x = 0; x < subMembers.length(); x++) {
                                            JSONObject expandObject = subMembers.getJSONObject(x);
                                            emptyArray.add("");
                                            // getString throws for an entry without identifier;
                                            // the catch then wraps it in EnoviaException and no
                                            // partial result is returned.
                                            vpmrefs.add(expandObject.getString("identifier"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                LOGGER.debug("found [" + vpmrefs.size() + "] expand results");
                result = new ExpandResult(emptyArray.toArray(new String[emptyArray.size()]),
                        vpmrefs.toArray(new String[vpmrefs.size()]));
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandConfigurationFeaturesVariant in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return result;
    }

    /**
     * Expands option group instances of configured model versions.
     *
     * @param xciconnector  the connector holding the session
     * @param versionIdentifier identifier of the configured model version
     * @return the expand result with just the VPMRefs, names are not resolved
     * @throws EnoviaException
     */
    public static ExpandResult expandConfigurationFeaturesOptionGroup(final TDXWsConnector xciconnector, final String versionIdentifier) throws EnoviaException {

        String command = "TDXWsAdapter.expandConfigurationFeatures";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        ExpandResult result = null;
        try {
            String uri = xciconnector.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:ModelVersion/"
                    + versionIdentifier + "/dspfl:OptionGroupInstance";
            MultiHashMap query = xciconnector.getParameterWithTenant();
            query.addValue("$mask", "dsmvpfl:OptionGroupInstanceMask");
            RestResult restResult = xciconnector.getRestResult(uri, query, null, null, null,
                    TDXWsConnector.HTTP_METHOD.GET);
            if (!restResult.isFailed() && restResult.getJson() != null) {
                List<String> emptyArray = new ArrayList<String>();
                List<String> vpmrefs = new ArrayList<String>();

                LOGGER.debug(
                        "expandConfigurationFeatures [" + versionIdentifier + "] \n" + restResult.getJson().toString(2));
                if (restResult.getJson().has("member")) {
                    JSONArray members = restResult.getJson().getJSONArray("member");
                    if (members != null && members.length() > 0) {
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject memberObject = members.getJSONObject(i);
                            if (memberObject.has("optionGroup")) {
                                // Mirrors the variant expansion above, reading the optionGroup
                                // block instead of variant.
                                JSONObject rootVersion = memberObject.getJSONObject("optionGroup");
                                if (rootVersion.has("member")) {
                                    JSONArray subMembers = rootVersion.getJSONArray("member");
                                    if (subMembers != null && subMembers.length() > 0) {
                                        for (int x = 0; x < subMembers.length(); x++) {
                                            JSONObject expandObject = subMembers.getJSONObject(x);
                                            emptyArray.add("");
                                            vpmrefs.add(expandObject.getString("identifier"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                LOGGER.debug("found [" + vpmrefs.size() + "] expand results");
                result = new ExpandResult(emptyArray.toArray(new String[emptyArray.size()]),
                        vpmrefs.toArray(new String[vpmrefs.size()]));
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandConfigurationFeaturesOptionGroup in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return result;
    }

    /**
     * Expands the variant values of the given variant.
     *
     * @param xciconnector  the connector holding the session
     * @param variantIdentifiers  identifier of the variant to analyze
     * @return the expand result with just the VPMRefs, names are not resolved
     * @throws EnoviaException
     */
    public static ExpandResult expandVariantValues(final TDXWsConnector xciconnector, final String variantIdentifiers) throws EnoviaException {
        
        String command = "TDXWsAdapter.expandVariantValues";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        ExpandResult result = null;
        try {
            String uri = xciconnector.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:Variant/"
                    + variantIdentifiers + "/dspfl:VariantValue";
            MultiHashMap query = xciconnector.getParameterWithTenant();
            RestResult restResult = xciconnector.getRestResult(uri, query, null, null, null,
                    TDXWsConnector.HTTP_METHOD.GET);
            if (!restResult.isFailed() && restResult.getJson() != null) {
                List<String> emptyArray = new ArrayList<String>();
                List<String> vpmrefs = new ArrayList<String>();

                LOGGER.debug("expandVariantValues [" + variantIdentifiers + "] \n" + restResult.getJson().toString(2));
                if (restResult.getJson().has("member")) {
                    JSONArray members = restResult.getJson().getJSONArray("member");
                    if (members != null && members.length() > 0) {
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject memberObject = members.getJSONObject(i);
                            emptyArray.add("");
                            // Values are collected by their id field, not by identifier as in the
                            // feature expansions.
                            vpmrefs.add(memberObject.getString("id"));
                        }
                    }
                }
                LOGGER.debug("found [" + vpmrefs.size() + "] expand results");
                result = new ExpandResult(emptyArray.toArray(new String[emptyArray.size()]),
                        vpmrefs.toArray(new String[vpmrefs.size()]));
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandVariantValues in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return result;
    }

    /**
     * Expands the options of the given variability group.
     *
     * @param xciconnector  the connector holding the session
     * @param groupedVariantIdentifiers  identifier of the variability group to analyze
     * @return the expand result with just the VPMRefs
     * @throws EnoviaException
     */
    public static ExpandResult expandGroupedVariabilityCriteria(final TDXWsConnector xciconnector, final String groupedVariantIdentifiers) throws EnoviaException {

        String command = "TDXWsAdapter.expandGroupedVariabilityCriteria";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        ExpandResult result = null;
        try {
            String uri = xciconnector.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:VariabilityGroup/"
                    + groupedVariantIdentifiers + "/dspfl:Option";
            MultiHashMap query = xciconnector.getParameterWithTenant();
            RestResult restResult = xciconnector.getRestResult(uri, query, null, null, null,
                    TDXWsConnector.HTTP_METHOD.GET);
            if (!restResult.isFailed() && restResult.getJson() != null) {
                List<String> emptyArray = new ArrayList<String>();
                List<String> vpmrefs = new ArrayList<String>();

                LOGGER.debug(
                        "expandVariantValues [" + groupedVariantIdentifiers + "] \n" + restResult.getJson().toString(2));
                if (restResult.getJson().has("member")) {
                    JSONArray members = restResult.getJson().getJSONArray("member");
                    if (members != null && members.length() > 0) {
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject memberObject = members.getJSONObject(i);
                            emptyArray.add("");
                            // Options are collected by id, in the same way as the variant values
                            // in expandVariantValues.
                            vpmrefs.add(memberObject.getString("id"));
                        }
                    }
                }
                LOGGER.debug("found [" + vpmrefs.size() + "] expand results");
                result = new ExpandResult(emptyArray.toArray(new String[emptyArray.size()]),
                        vpmrefs.toArray(new String[vpmrefs.size()]));
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandGroupedVariabilityCriteria in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return result;
    }

    /**
     * Queries 3DExperience for engineering items matching the given search value.
     *
     * @param xciconnector  the connector holding the session
     * @param searchValue  free text search string applied server-side
     * @param maxResults  maximum number of VPMRefs returned
     * @return the VPMRefs found
     * @throws EnoviaException
     */
    public static String[] vpmReferenceQueryCloud(final TDXWsConnector xciconnector, final String searchValue, final short maxResults)
            throws EnoviaException {

        String command = "TDXWsAdapter.vpmReferenceQueryCloud";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        List<String> vpmrefs = new ArrayList<String>();
        try {
            // A null search value becomes an empty search string rather than a missing parameter;
            // surrounding blanks are trimmed.
            String searchStr = searchValue == null ? "" : searchValue.trim();
            String uri = xciconnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/search";
            MultiHashMap query = xciconnector.getParameterWithTenant();
            // $top caps the server reply at 1000 hits; maxResults trims further on the client
            // side.
            query.addValue("$top", "1000");
            query.addValue("$searchStr", searchStr);
            RestResult restResult = xciconnector.getRestResult(uri, query, null, null, null,
                    TDXWsConnector.HTTP_METHOD.GET);
            if (!restResult.isFailed() && restResult.getJson() != null) {
                if (restResult.getJson().has("member")) {
                    JSONArray members = restResult.getJson().getJSONArray("member");
                    if (members != null && members.length() > 0) {
                        LOGGER.debug("vpmReferenceQueryCloud found " + members.length() + " members");
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject memberObject = members.getJSONObject(i);
                            vpmrefs.add(memberObject.getString("id"));
                            // The cap is checked with == after each add. With maxResults 5, the
                            // loop stops after the fifth id; 0 or a negative value never matches,
                            // so all hits are kept.
                            if (maxResults == vpmrefs.size()) {
                                break;
                            }
                        }
                        LOGGER.debug("vpmReferenceQueryCloud returns " + vpmrefs.size() + " results");
                    }
                }
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("vpmReferenceQueryCloud in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return vpmrefs.toArray(new String[vpmrefs.size()]);
    }

    /**
     * Queries 3DExperience for engineering items matching the given criteria, with wildcard
     * filtering applied client-side to the search result.
     *
     * @param xciconnector  the connector holding the session
     * @param type  type pattern to match
     * @param name  name pattern to match
     * @param version  revision pattern to match (bestsofar revision is assumed unless a minor
     *         revision is provided)
     * @param title  title pattern to match
     * @param maxResults  maximum number of VPMRefs returned
     * @param whereExtra  extra where clauses appended to the search string
     * @return the VPMRefs found
     * @throws EnoviaException
     */
    public static String[] vpmReferenceQuery(final TDXWsConnector xciconnector, final String type, final String name, final String version,
            final String title, final short maxResults, final List<String> whereExtra) throws EnoviaException {

        String command = "TDXWsAdapter.vpmReferenceQuery";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        List<String> vpmrefs = new ArrayList<String>();
        try {
            String searchString = "";
            // Each criterion that is neither empty nor the bare wildcard "*" becomes a quoted
            // field:"value" term. For example, name "P*" and version "B" give name:"P*"
            // majorrevision:"B" isbestsofar:"TRUE".
            if (!StringUtil.isNullOrEmpty(type) && !"*".equals(type)) {
                searchString += " type:\"" + type + "\"";
            }
            if (!StringUtil.isNullOrEmpty(name) && !"*".equals(name)) {
                searchString += " name:\"" + name + "\"";
            }
            if (!StringUtil.isNullOrEmpty(version) && !"*".equals(version)) {
                // A dot marks a full revision such as "B.2", which is searched as revision. A bare
                // major such as "B" is searched as a major revision with the best-so-far flag.
                if (version.indexOf(".") != -1) {
                    searchString += " revision:\"" + version + "\"";
                } else {
                    searchString += " majorrevision:\"" + version + "\"";
                    searchString += " isbestsofar:\"TRUE\"";
                }
            }
            if (!StringUtil.isNullOrEmpty(title) && !"*".equals(title)) {
                searchString += " label:\"" + title + "\"";
            }

            // whereExtra terms are appended as given, so they must already be written in the
            // search syntax.
            if (whereExtra != null) {
                for (String item : whereExtra) {
                    searchString += " " + item;
                }
            }
            // Trimming removes the leading space that the first term brought in; with no criteria
            // the search string is empty.
            searchString = searchString.trim();

            String uri = xciconnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/search";
            MultiHashMap query = xciconnector.getParameterWithTenant();
            query.addValue("$top", "1000");
            query.addValue("$searchStr", searchString);
            RestResult restResult = xciconnector.getRestResult(uri, query, null, null, null,
                    TDXWsConnector.HTTP_METHOD.GET);
            if (!restResult.isFailed() && restResult.getJson() != null) {
                if (restResult.getJson().has("member")) {
                    JSONArray members = restResult.getJson().getJSONArray("member");
                    if (members != null && members.length() > 0) {
                        LOGGER.debug("vpmReferenceQuery found " + members.length() + " results before filter");

                        /*
                         * filter query results in memory, all criteria are matched as wildcard
                         * patterns
                         */
                        for (int j = 0; j < members.length(); j++) {
                            // Each flag starts false and becomes true either through a match or
                            // because its criterion was not given.
                            boolean foundType = false;
                            boolean foundName = false;
                            boolean foundRevision = false;
                            boolean foundTitle = false;

                            JSONObject memberObject = members.getJSONObject(j);
                            if (!StringUtil.isNullOrEmpty(type) && !"*".equals(type)) {
                                // A criterion of blanks only passes the check above but fails
                                // here, so its flag stays false and the item is dropped.
                                if (!StringUtil.isNullOrEmpty(type.trim())) {
                                    if (StringUtil.compareStringWithWildcard(memberObject.getString("type"), type)) {
                                        foundType = true;
                                    }
                                }
                            } else {
                                foundType = true;
                            }
                            if (!StringUtil.isNullOrEmpty(name) && !"*".equals(name)) {
                                if (!StringUtil.isNullOrEmpty(name.trim())) {
                                    if (StringUtil.compareStringWithWildcard(memberObject.getString("name"), name)) {
                                        foundName = true;
                                    }
                                }
                            } else {
                                foundName = true;
                            }
                            if (!StringUtil.isNullOrEmpty(version) && !"*".equals(version)) {
                                if (!StringUtil.isNullOrEmpty(version.trim())) {
                                    String test = memberObject.getString("revision");
                                    if (StringUtil.compareStringWithWildcard(test, version)) {
                                        foundRevision = true;
                                    } else {
                                        // A bare major revision also matches its minor revisions:
                                        // "B" against "B.2" fails the direct comparison, then
                                        // "B.*" matches.
                                        if (version.indexOf(".") == -1) {
                                            if (StringUtil.compareStringWithWildcard(test, version + ".*")) {
                                                foundRevision = true;
                                            }
                                        }
                                    }
                                }
                            } else {
                                foundRevision = true;
                            }
                            if (!StringUtil.isNullOrEmpty(title) && !"*".equals(title)) {
                                if (!StringUtil.isNullOrEmpty(title.trim())) {
                                    if (StringUtil.compareStringWithWildcard(memberObject.getString("title"), title)) {
                                        foundTitle = true;
                                    }
                                }
                            } else {
                                foundTitle = true;
                            }
                            // Items must match every given criterion to be kept; the maxResults
                            // cap counts kept items only, with the same == rule as
                            // vpmReferenceQueryCloud.
                            if (foundType && foundName && foundRevision && foundTitle) {
                                vpmrefs.add(memberObject.getString("id"));
                                if (maxResults == vpmrefs.size()) {
                                    break;
                                }
                            }
                        }

                        LOGGER.debug("vpmReferenceQuery found " + vpmrefs.size() + " results after filter");
                    }
                }
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("vpmReferenceQuery in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return vpmrefs.toArray(new String[vpmrefs.size()]);
    }

    /**
     * Free-text search for bookmarks with the Details mask, returning up to maxResults ids in
     * server order with the same == cap as vpmReferenceQueryCloud. Gives an empty array when
     * nothing matches or the request fails.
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
            if (!ret.isFailed() && ret.getJson()!=null && ret.getJson().has("member")){
                JSONArray member =ret.getJson().getJSONArray("member");
                if(member!=null && member.length()>0){
                    LOGGER.debug("rootBookmarkQueryCloud found "+member.length()+" members");
                    for(int i=0;i<member.length();i++){
                        out.add(member.getJSONObject(i).getString("id"));
                        if(maxResults == out.size())
                            break;
                    }
                    LOGGER.debug("rootBookmarkQueryCloud returns "+out.size() +" results");
                }
            }
        } catch(Exception e){
            throw new EnoviaException("Failed to getRestResult"+e.getMessage(), e);
        }finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("rootBookmarkQueryCloud in millis "+(endTime-startTime));
            Tasklogger.end3DEXPFunction(METHOD_NAME);
        }
        return out.toArray(new String[out.size()]);
    }

    /**
     * Builds a field search from type, name, owner and title like vpmReferenceQuery, then filters
     * the hits locally by case-insensitive substring instead of wildcard comparison.
     */
    public static String[] rootBookmarkQuery(TDXWsConnector tdxConnector, String name, String type, String owner, String title, short maxResults) throws EnoviaException{

        String METHOD_NAME = "TDXWsAdapter.rootBookmarkQuery";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(METHOD_NAME);

        List<String> out = new ArrayList<String>();
        try{
            String searchStr = "";
            // A criterion that is "*" or empty adds no search term, and its match flag below is
            // set true.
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
                    LOGGER.debug("rootBookmarkQuery found "+member.length()+" results before filter");
                    for(int i=0;i<member.length();i++){
                        boolean matchType = false;
                        boolean matchName = false;
                        boolean matchOwner = false;
                        boolean matchTitle = false;
                        // filter the results locally
                        JSONObject item = member.getJSONObject(i);
                        if(!StringUtil.isNullOrEmpty(type)&& !"*".equals(type)){
                            // Stars are removed, and what remains must occur anywhere in the
                            // value, ignoring case. "*pump*" becomes "pump" and matches
                            // "Main-Pump-01".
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
                                String val = item.getString("title");
                                if(val!=null && val.toLowerCase().indexOf(titleStr.toLowerCase()) !=-1)
                                    matchTitle=true;
                            }
                        }else{
                            matchTitle=true;
                        }
                        // A bookmark is kept only when all four checks pass; the cap works as in
                        // the other queries.
                        if(matchType && matchName && matchOwner && matchTitle){
                            out.add(item.getString("id"));
                            if(maxResults == out.size())
                                break;
                        }
                    }
                    LOGGER.debug("rootBookmarkQuery found "+member.length()+" results after filter");
                }
            }
        } catch(Exception e){
            throw new EnoviaException("Failed to getRestResult"+e.getMessage(), e);
        }finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("rootBookmarkQuery in millis "+(endTime-startTime));
            Tasklogger.end3DEXPFunction(METHOD_NAME);
        }

        return out.toArray(new String[out.size()]);
    }

    /**
     * Resolves the id through getBusinessObject and parses its modified UTC text with DateUtil. An
     * id that resolves to nothing leaves obj null, and the resulting exception is wrapped in
     * EnoviaException.
     */
    public static Date getLastModDate(TDXWsConnector tdxConnector, String id) throws EnoviaException{
        try{
            IEnoviaObject obj = getBusinessObject(tdxConnector, id);
            return (new DateUtil()).parseDate(obj.getModifiedUtc());
        } catch(Exception e){
            throw new EnoviaException("Failed to getLastModDate"+e.getMessage(), e);
        }
    }

    /**
     * Counts Document objects attached through PLMDocConnection; a null from
     * getCadItemRepresentation counts as zero.
     */
    public static int numberOfAttachedDocuments(TDXWsConnector tdxConnector, String id) throws EnoviaException{
        try{
            EnoviaRestObject[] out = getCadItemRepresentation(tdxConnector, id, Arrays.asList("Document"), "PLMDocConnection");
            return out != null ?  out.length : 0;
        } catch(Exception e){
            throw new EnoviaException("Failed to numberOfAttachedDocuments"+e.getMessage(), e);
        }
    }

    /**
     * Runs the same query as numberOfAttachedDocuments and returns the objects themselves; the
     * array can be null.
     */
    public static IEnoviaObject[] getAttachedNonCADDocuments(TDXWsConnector tdxConnector, String id) throws EnoviaException{
        try{
            return getCadItemRepresentation(tdxConnector, id, Arrays.asList("Document"), "PLMDocConnection");
        } catch(Exception e){
            throw new EnoviaException("Failed to numberOfAttachedDocuments"+e.getMessage(), e);
        }
    }

    /**
     * Finds drawings linked through XCADBaseDependency by following the relation in the TO
     * direction.
     */
    public static IEnoviaObject[] getAttachedPowerbyDrawings(TDXWsConnector tdxConnector, String id) throws EnoviaException{
        try{
            return getCadItemRepresentation(tdxConnector, id, Arrays.asList("Drawing"), "XCADBaseDependency", PARENT_DIRECTION_TYPE.TO);
        } catch(Exception e){
            throw new EnoviaException("Failed to numberOfAttachedDocuments"+e.getMessage(), e);
        }
    }

    /**
     * Reads the relationship's modified time from the connector cache alone. It returns null
     * unless an expand has cached the object and that object carries a relation modified time.
     */
    public static Date getRelationLastModDate(TDXWsConnector tdxConnector, String id) {
        EnoviaRestObject obj = tdxConnector.getFromCache(id);
        if(obj!=null && !StringUtil.isNullOrEmpty(obj.getRelationModifiedUtc())){
            return (new DateUtil()).parseDate(obj.getRelationModifiedUtc());
        }
        return null;
    }

    /**
     * Updates only attributes the item already exposes as top-level keys of its JSON. Keys from
     * attr that are not present there are dropped, and when none remain no request is sent. The
     * cestamp comes from the read just before, so the PATCH carries the item's stamp as of that
     * read.
     */
    public static void updateRevisionAttributes(TDXWsConnector tdxConnector, String id, Map<String, String> attr) throws EnoviaException{
        try{
            EnoviaRestObject obj = getEngItemForId(tdxConnector, id);
            if(obj!=null){
                String cestamp = obj.getString("cestamp");
                Map<String, String> mod = new HashMap<String, String>();
                for(String key: attr.keySet()) {
                    // obj.json is the wrapped item's raw JSON. For example, attr {description,
                    // foo} against an item that has description but no foo sends description
                    // alone.
                    if(obj.json.has(key)){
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

    /**
     * Imports a folder tree as bookmarks. For each root folder it finds or creates the root
     * bookmark for the PDM object through the folder table in db, finds or creates the first-level
     * bookmark named in in.folders, and then imports its children recursively. Progress messages
     * go to msg and problems to err; any exception aborts the whole import as EnoviaException.
     */
    public static void importBookmark(TDXWsConnector tdxConnector, DBAdapter db,
                                      TSI3DXBatchFolderImportTaskInput in, List<String> msg, List<String> err)throws EnoviaException {

        String METHOD_NAME = "TDXWsAdapter.importBookmark";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(METHOD_NAME);

        try{
            // All four parallel arrays must be present; otherwise nothing is imported and no
            // message is written.
            if(in!=null && in.rootFolderNames!=null && in.rootFolderTypes!=null && in.folders!=null && in.rootFolderUid!=null){
                // A null list is replaced by a local one, so messages written to it are not
                // visible to the caller.
                if(msg == null)msg = new ArrayList<String>();
                if(err == null)err = new ArrayList<String>();
                // Iterates up to the shortest of the four arrays. Lengths 3, 3, 2 and 3 process
                // two roots.
                for(int i=0;i<in.rootFolderNames.length && i<in.rootFolderTypes.length && i<in.folders.length && i<in.rootFolderUid.length;i++){
                    String title = in.rootFolderNames[i];
                    String type = in.rootFolderTypes[i];
                    String obid = in.rootFolderUid[i];
                    LOGGER.debug("Handling root Bookmark [" + title + "]["+ type + "]["+obid+"]");
                    // A null root, caused by an ambiguous mapping or a failed creation, is already
                    // recorded in err, and that root is skipped.
                    IEnoviaObject rootBookmark = resolveRootBookmark(tdxConnector, db, obid, title, type, msg, err);
                    if(rootBookmark!=null){

                        TSI3DXBatchFolderImportTaskInput.EnoviaFolder root = in.folders[i];

                        // handle root folder level
                        IEnoviaObject bookmark = findOrCreateBookmark(tdxConnector, rootBookmark,
                                root.folderName, root.folderType, msg, err);

                        // The folder input's children are attached beneath the first-level
                        // bookmark, not directly beneath the root bookmark.
                        importChildren(tdxConnector, bookmark, root.children, msg, err);

                    }
                }
            }
        } catch(Exception e){
            throw new EnoviaException("Failed to importBookmark"+e.getMessage(), e);
        }finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("importBookmark in millis "+(endTime-startTime));
            Tasklogger.end3DEXPFunction(METHOD_NAME);
        }
    }

    /**
     * Walks the folder input depth first. A folder child becomes a bookmark found or created under
     * parent and is recursed into. A design child is attached to parent unless an equal design is
     * already there. Children of other kinds are passed over.
     */
    private static void importChildren(TDXWsConnector tdxConnector, IEnoviaObject parent,
                                       TSI3DXBatchFolderImportTaskInput.EnoviaObject[] children, List<String> msg, List<String> err) throws EnoviaException {
        if(children!=null && children.length>0){
            for(TSI3DXBatchFolderImportTaskInput.EnoviaObject child :children){

                if(child instanceof TSI3DXBatchFolderImportTaskInput.EnoviaFolder){

                    // A folder that cannot be found or created is reported in err, and its whole
                    // subtree is skipped.
                    IEnoviaObject bookmark = findOrCreateBookmark(tdxConnector, parent,
                            ((TSI3DXBatchFolderImportTaskInput.EnoviaFolder)child).folderName, ((TSI3DXBatchFolderImportTaskInput.EnoviaFolder)child).folderType, msg, err);
                    if(bookmark!=null){
                        // handle child level
                        importChildren(tdxConnector, bookmark, ((TSI3DXBatchFolderImportTaskInput.EnoviaFolder)child).children, msg, err);
                    }else{
                        String message = "Failed to get Bookmark ["+((TSI3DXBatchFolderImportTaskInput.EnoviaFolder)child).folderName+"].";
                        LOGGER.error(message);
                        err.add(message);
                    }
                }else if(child instanceof TSI3DXBatchFolderImportTaskInput.EnoviaDesign){
                    String type = ((TSI3DXBatchFolderImportTaskInput.EnoviaDesign)child).designType;
                    String name = ((TSI3DXBatchFolderImportTaskInput.EnoviaDesign)child).designName;
                    String revision = ((TSI3DXBatchFolderImportTaskInput.EnoviaDesign)child).designRevision;
                    boolean alreadyAttached = false;
                    // the design must resolve to exactly one reference
                    String[] refs = vpmReferenceQuery(tdxConnector, type, name, revision, null, (short)2, null);
                    // Asking for at most two hits is enough to detect ambiguity: two hits give
                    // length 2, and the design is reported in err instead of attached.
                    if(refs!=null && refs.length==1){
                        // check if already attached
                        ExpandResult expand = expandBookmarkConnection(tdxConnector, parent.getId());
                        // Every item already attached to the bookmark is re-read to compare type,
                        // name and revision exactly, which costs one request per attached item.
                        if(expand != null && expand.businessObjectIds!=null){
                            for(String d : expand.businessObjectIds){
                                IEnoviaObject design = getEngItemForId(tdxConnector, d);
                                if(design!=null){
                                    String dName = design.getName();
                                    String dType = design.getType();
                                    String dRev = design.getRevision();
                                    if(!StringUtil.isNullOrEmpty(dType) && dType.equals(type) &&
                                            !StringUtil.isNullOrEmpty(dName) && dName.equals(name) &&
                                            !StringUtil.isNullOrEmpty(dRev) && dRev.equals(revision)){
                                        String message = "Used Design ["+dType+" "+dName+" "+dRev+"].";
                                        LOGGER.debug(message);
                                        msg.add(message);
                                        alreadyAttached=true;
                                    }
                                }else{
                                    String message = "Failed to get design ["+d+"].";
                                    LOGGER.error(message);
                                    err.add(message);
                                }
                            }
                        }
                        // alreadyAttached stays false when the bookmark is empty or no attached
                        // item matches; only then is the single reference attached.
                        if(!alreadyAttached){
                            if(attachDesignToBookmark(tdxConnector, parent.getId(), refs[0], msg, err)){
                                String message = "attached Design ["+type+" "+name+" "+revision+"] to ["+parent.getTitle()+"].";
                                LOGGER.debug(message);
                                msg.add(message);
                            }else{
                                String message = "failed to attach Design ["+type+" "+name+" "+revision+"] to ["+parent.getTitle()+"].";
                                LOGGER.error(message);
                                err.add(message);
                            }
                        }
                    }else{
                        String message = "Found "+(refs==null?0:refs.length)+" references, cannot select only one for ["+type+"]["+name+"]["+revision+"].";
                        LOGGER.warn(message);
                        err.add(message);
                    }
                }
            }
        }
    }

    /**
     * Attaches one engineering item to a bookmark by posting a one-element array that references
     * it by identifier, relative path, type and source. Returns true only when the post returns
     * JSON; a design that cannot be read is reported in err and gives false.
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
                LOGGER.warn(message);
                return false;
            }

            JSONArray data = new JSONArray();
            JSONObject json = new JSONObject();
            data.put(json);
            json.put("identifier", design.getId());
            // The relative path is built from the id passed in, while identifier and type come
            // from the item that was read.
            json.put("relativePath", "/resources/v1/modeler/dseng/dseng:EngItem/"+designId);
            json.put("type", design.getType());
            json.put("source", tdxConnector.getSpaceUrl());

            RestResult ret= tdxConnector.getRestResult(url, tdxConnector.getParameterWithTenant(),
                    "application/json;charset=UTF-8",
                    data.toString(), null, TDXWsConnector.HTTP_METHOD.POST);

            if (!ret.isFailed() && ret.getJson()!=null){
                LOGGER.debug("attachDesignToBookmark ["+bookmarkId+"]["+designId+"] \n"+ret.getJson().toString(2));
                return true;
            }

        } catch(Exception e){
            throw new EnoviaException("Failed to getRestResult"+e.getMessage(), e);
        }finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("attachDesignToBookmark in millis "+(endTime-startTime));
            Tasklogger.end3DEXPFunction(METHOD_NAME);
        }

        return false;
    }


    /**
     * Returns the child bookmark of parent whose title equals name exactly, and creates it under
     * parent when there is none. The first title match wins; matching is by exact title only.
     */
    private static IEnoviaObject findOrCreateBookmark(TDXWsConnector tdxConnector, IEnoviaObject parent,
                                                      String name, String type, List<String> msg, List<String> err) throws EnoviaException {

        //check if folder already exists
        ExpandResult expand = expandBookmark(tdxConnector, parent.getId());
        if(expand != null && expand.businessObjectIds!=null){
            for(String d : expand.businessObjectIds){
                // Each child is read again to get its title, one request per child bookmark.
                IEnoviaObject bookmark = getBookmark(tdxConnector, d);
                if(bookmark!=null){
                    String tmp = bookmark.getTitle();
                    if(!StringUtil.isNullOrEmpty(tmp) && tmp.equals(name)){
                        String message = "Used Bookmark ["+bookmark.getTitle()+"].";
                        LOGGER.debug(message);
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
            LOGGER.debug(message);
            msg.add(message);
        }

        return bookmark;
    }

    /**
     * Maps a PDM object id to its root bookmark through the folder table. No entry creates a new
     * top-level bookmark and stores the mapping. One entry loads that bookmark. More than one
     * entry is reported in err and gives null.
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
                LOGGER.debug("found ["+rootFolder[i].v6Name+"] for ["+obid+"] in Folder DB");
                // The stored v6OBID values are the bookmark ids; the v6Name is only logged.
                bookmark[i]=rootFolder[i].v6OBID;
            }
        }else{
            bookmark = new String[0];
        }
        IEnoviaObject rootBookmark = null;
        if(bookmark!=null && bookmark.length > 1){
            String message="Found more than one Bookmark for ["+name+"]["+type+"], skipping this bookmark.";
            LOGGER.error(message);
            err.add(message);
            return null;
        }
        if(bookmark!=null && bookmark.length==0){
            // create a new folder
            try{
                // A creation error is logged and leaves rootBookmark null, so the failure ends in
                // err below instead of an exception.
                rootBookmark = createBookmark(tdxConnector, name, name, null);
                String message="Created Bookmark ["+name+"].";
                LOGGER.debug(message);
                msg.add(message);
            }catch(Exception e){
                LOGGER.error("createBookmark failed: "+e.getMessage());
            }

            if(rootBookmark==null){
                String message="Failed to create Bookmark for ["+name+"], skipping this bookmark.";
                LOGGER.error(message);
                err.add(message);
                return null;
            }
            // Storing the mapping makes the next import for the same obid take the single-entry
            // path instead of creating a second bookmark.
            db.getFolder().storeFolder(rootBookmark.getId(), rootBookmark.getType(),
                    rootBookmark.getName(), obid, name, type);

        }else if(bookmark!=null && bookmark.length==1){
            // With exactly one mapping, the stored id is loaded as is, without checking the title
            // against name.
            rootBookmark = getBookmark(tdxConnector, bookmark[0]);
            String message="Used Bookmark ["+rootBookmark.getTitle()+"].";
            LOGGER.debug(message);
            msg.add(message);
        }
        return rootBookmark;
    }

    /**
     * Exports the tree under a bookmark into out, or under a document when the id is not a
     * bookmark. The root folder gets the object's title and type, and exportChildren fills in the
     * children recursively. Every failure, including the not-found case, reaches the caller as
     * EnoviaException.
     */
    public static void exportBookmark(TDXWsConnector tdxConnector, String id, TSI3DXBatchFolderExportTaskResult out,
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
                    LOGGER.error(message);
                    msg.add(message);
                    // This exception is caught by the catch below and wrapped again, so the caller
                    // sees it with the exportBookmark prefix.
                    throw new EnoviaException(message);
                }
            }

            out.rootFolderObid = id;
            out.rootFolder = new TSI3DXBatchFolderExportTaskResult.EnoviaFolder();
            out.rootFolder.folderName = bookmark.getTitle();
            out.rootFolder.folderType = bookmark.getType();
            exportChildren(tdxConnector, out, bookmark, out.rootFolder, msg);

        } catch(Exception e){
            throw new EnoviaException("Failed to exportBookmark"+e.getMessage(), e);
        }finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("exportBookmark in millis "+(endTime-startTime));
            Tasklogger.end3DEXPFunction(METHOD_NAME);
        }
    }

    /**
     * Fills currentFolder.children with sub folders first, each in expandBookmark order and
     * recursed into, then with designs from expandBookmarkConnection. Children that cannot be read
     * are left out without a message.
     */
    private static void exportChildren(TDXWsConnector connector, TSI3DXBatchFolderExportTaskResult folderExport, EnoviaRestObject bookmark, TSI3DXBatchFolderExportTaskResult.EnoviaFolder currentFolder, List<String> documentFileNames) throws EnoviaException {
        List<TSI3DXBatchFolderExportTaskResult.EnoviaObject> expandCollect = new ArrayList<>();

        // child bookmarks become sub folders, expanded recursively
        ExpandResult result = expandBookmark(connector, bookmark.getId());
        if (result != null && result.businessObjectIds != null && result.businessObjectIds.length > 0) {
            String[] bookmarks = result.businessObjectIds;
            for (String bookmarkId : bookmarks) {
                EnoviaRestObject childBookmark = getBookmark(connector, bookmarkId);

                if (childBookmark != null) {
                    TSI3DXBatchFolderExportTaskResult.EnoviaFolder enoviaChildFolder = new TSI3DXBatchFolderExportTaskResult.EnoviaFolder();
                    enoviaChildFolder.folderName = childBookmark.getTitle();
                    enoviaChildFolder.folderType = childBookmark.getType();
                    expandCollect.add(enoviaChildFolder);
                    exportChildren(connector, folderExport, childBookmark, enoviaChildFolder, documentFileNames);
                }
            }
        }

        // connected engineering items become designs
        ExpandResult resultCon = expandBookmarkConnection(connector, bookmark.getId());
        if (resultCon != null && resultCon.businessObjectIds != null && resultCon.businessObjectIds.length > 0) {
            String[] connections = resultCon.businessObjectIds;
            for (String connId : connections) {
                // Connected items are read as engineering items; an item of another kind returns
                // null and is skipped.
                EnoviaRestObject document = getEngItemForId(connector, connId);
                if (document != null) {
                    TSI3DXBatchFolderExportTaskResult.EnoviaDesign enoviaDesign = new TSI3DXBatchFolderExportTaskResult.EnoviaDesign();
                    enoviaDesign.designType = document.getType();
                    enoviaDesign.designName = document.getName();
                    enoviaDesign.designRevision = document.getRevision();
                    enoviaDesign.designTitle = document.getTitle();
                    expandCollect.add(enoviaDesign);
                }
            }
        }

        // The children array is assigned once at the end, so a folder keeps its children only if
        // the whole subtree was exported without an exception.
        currentFolder.children = expandCollect.toArray(new TSI3DXBatchFolderExportTaskResult.EnoviaObject[expandCollect.size()]);
    }


    /**
     * Downloads the first file of a document. It finds the file id with getFileIdForDocumentId,
     * requests a download ticket, derives a local file name, and lets the connector fetch the file
     * into localVaultRoot. Returns null for a null id, no file id, a failed ticket, a name without
     * "=", or a failed download; errors reading the ticket reply are logged and give null too.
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

            // The ticket is requested with a PUT and no body.
            RestResult result = connector.getRestResult(connector.getSpaceUrl() + "/resources/v1/modeler/documents/" + fileId + "/files/" + internalFileId + "/DownloadTicket", connector.getParameterWithTenant(), null, null, null, TDXWsConnector.HTTP_METHOD.PUT);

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
                            if (obj.has("dataelements")) {
                                JSONObject dataelements = obj.getJSONObject("dataelements");
                                if (dataelements != null) {
                                    String ticketURL = dataelements.getString("ticketURL");
                                    // the file name follows the last '='
                                    String fileNameDecorated = dataelements.getString("fileName");
                                    if (fileNameDecorated.contains("=")) {
                                        // For example, fileName "x=y=bracket" yields "bracket"; a
                                        // value with no "=" is not downloaded at all.
                                        String fileName = fileNameDecorated.substring(fileNameDecorated.lastIndexOf("=") + "=".length());

                                        // append an extension from the mappings if missing
                                        if (!fileName.contains(".")) {

                                            // Lookup order: the CAD origin mapping first, through
                                            // the connector's reference attributes for this
                                            // document id, then the document type mapping, then
                                            // the fixed default.
                                            String addExtension = null;

                                            Enovia.EnoviaRestMeta enoviaRestMeta = Settings.get().getEnovia().getEnoviaRestMeta();
                                            if (enoviaRestMeta != null) {

                                                List<Enovia.EnoviaRestMeta.CadOriginExtensionMapping> cadOriginExtensionMappingList = enoviaRestMeta.getCadOriginExtensionMapping();
                                                if (cadOriginExtensionMappingList != null) {
                                                    JSONObject referenceEnoauthoringAttributes = connector.getReferenceEnoauthoringAttributes(fileId);
                                                    if (referenceEnoauthoringAttributes != null && referenceEnoauthoringAttributes.has("cadOrigin")) {
                                                        String cadOriginId = referenceEnoauthoringAttributes.getString("cadOrigin");
                                                        if (!StringUtil.isNullOrEmpty(cadOriginId) ) {
                                                            for(Enovia.EnoviaRestMeta.CadOriginExtensionMapping m : cadOriginExtensionMappingList) {
                                                                // The first mapping whose cadOrigin equals the
                                                                // origin wins.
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
                                                        // Without a type on the entry, objectType stays
                                                        // empty and matches only a mapping whose type is the
                                                        // empty string.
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
                                                addExtension = "CATProduct";
                                            }

                                            // For example, "bracket" with no mapping becomes
                                            // "bracket.CATProduct"; a name that already contains a
                                            // dot keeps its own extension.
                                            fileName = fileName + "." + addExtension;
                                        }

                                        File localFile = connector.downloadFile(ticketURL, localVaultRoot, fileName, false);
                                        if (localFile == null) {
                                            return null;
                                        }
                                        LOGGER.info("downloaded [" + localFile.getAbsolutePath()+ "]");

                                        return localFile;
                                    }
                                }
                            }
                        }
                        catch (Exception ex) {
                            // A missing ticketURL or fileName lands here; the ticket reply is
                            // logged and null is returned.
                            LOGGER.error("failed to get DownloadTicket from " + result.getJson().toString());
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
            LOGGER.debug("downloadFile in millis " + (endTime-startTime));
            Tasklogger.end3DEXPFunction(methodNameShort);
        }
    }

    /**
     * Reads a document and returns the id of relateddata.files[0] of its first data entry. A
     * document without files logs the reply and gives null, a failed request gives null, and other
     * exceptions become EnoviaException.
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
                            // Any missing key in here throws JSONException and is handled by the
                            // inner catch, so it ends in null rather than an EnoviaException.
                            JSONObject dataElements = obj.getJSONObject("relateddata");
                            JSONArray filesArray = dataElements.getJSONArray("files");
                            JSONObject fileObj = filesArray.getJSONObject(0);
                            String fileIdFound = fileObj.getString("id");

                            return fileIdFound;
                        }
                        catch (Exception ex) {
                            LOGGER.error("failed to get fileId from " + result.getJson().toString());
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
            LOGGER.debug("getFileIdForDocumentId in millis " + (endTime-startTime));
            Tasklogger.end3DEXPFunction(methodNameShort);
        }
    }

    // Downloads the XCAD authoring file via a download ticket
    public static File downloadXcadAuthoringFile(TDXWsConnector connector, File localVaultRoot, String internalId, XCAD_TYPE xcadType) throws EnoviaException {
        String methodNameShort = "TDXWsAdapter.downloadXcadAuthoringFile";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodNameShort);


        try {
            // dsxcad:Part is both the PART mapping and the starting value, so it stays in effect
            // for any constant not listed below.
            String xcadTypeName = "dsxcad:Part";
            if (xcadType.equals(XCAD_TYPE.PART)) {
                xcadTypeName = "dsxcad:Part";
            } else if (xcadType.equals(XCAD_TYPE.DRAWING)) {
                xcadTypeName = "dsxcad:Drawing";
            } else if (xcadType.equals(XCAD_TYPE.REPRESENTATION)) {
                xcadTypeName = "dsxcad:Representation";
            } else if (xcadType.equals(XCAD_TYPE.FAMILYREPRESENTATION)) {
                xcadTypeName = "dsxcad:FamilyRepresentation";
            } else if (xcadType.equals(XCAD_TYPE.PRODUCT)) {
                xcadTypeName = "dsxcad:Product";
            }

            // The ticket is requested by POST with an empty body.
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

                    // All four reply fields must be present. The ticket is URL-encoded and
                    // appended as a query parameter named by jobticket; a ticket "abc+def" becomes
                    // url?JT=abc%2Bdef when jobticket is "JT".
                    if (url != null && filename != null && ticketValue != null && jobTicketName != null) {
                        File file = connector.downloadFile(url + "?" + jobTicketName + "=" + URLEncoder.encode(ticketValue, "UTF-8") , localVaultRoot, filename, false);
                        if (file != null) {
                            LOGGER.info("downloaded [" + file.getAbsolutePath() + "]");
                            return file;
                        }
                    }
                }
            }

            // Reached after any failed or incomplete reply; an error is logged and null is
            // returned.
            LOGGER.error("Failed to download file for [" + internalId + "]");
        } catch (Exception e) {

            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }
        finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("downloadXcadAuthoringFile in millis " + (endTime-startTime));
            Tasklogger.end3DEXPFunction(methodNameShort);
        }
        return null;
    }


    /**
     * True when the CAD item of the given kind has a non-empty cadorigin in its
     * dsxcad:xCADAttributes. Any failure, including a missing or empty member array, is logged at
     * debug level and gives false.
     */
    public static boolean isPowerbyObject(TDXWsConnector connector, String internalId, XCAD_TYPE xcadType) throws EnoviaException {
        String methodNameShort = "TDXWsAdapter.isPowerbyPart";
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
            } else if (xcadType.equals(XCAD_TYPE.PRODUCT)) {
                xcadTypeName = "dsxcad:Product";
            }

            RestResult resultUrls = connector.getRestResult(connector.getSpaceUrl() + "/resources/v1/modeler/dsxcad/" + xcadTypeName + "/" + internalId, connector.getParameterWithTenant(), null, null, null, TDXWsConnector.HTTP_METHOD.GET);
            if (!resultUrls.isFailed()) {
                if (resultUrls != null && resultUrls.getJson() != null && resultUrls.getJson().has("member")) {
                    JSONArray members = resultUrls.getJson().getJSONArray("member");
                    // getJSONObject(0) throws on an empty array, and the catch turns that into
                    // false.
                    JSONObject member = members.getJSONObject(0);
                    if (member != null && member.has("dsxcad:xCADAttributes")) {
                        JSONObject obj = member.getJSONObject("dsxcad:xCADAttributes");
                        if (obj != null && obj.has("cadorigin")) {
                            String cadOriginId = obj.getString("cadorigin");
                            return !StringUtil.isNullOrEmpty(cadOriginId);
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            LOGGER.debug("Get ignorable error for [" + internalId + "]: " + e.getMessage());
            return false;
        }
        finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("isPowerbyPart in millis " + (endTime-startTime));
            Tasklogger.end3DEXPFunction(methodNameShort);
        }
    }


    /**
     * Returns the id of the first assembly representation from getAssemblyDocuments, or null when
     * there is none or anything fails.
     */
    public static String getAssemblyFileId(TDXWsConnector connector, String internalId) {
        String methodNameShort = "TDXWsAdapter.getAssemblyFileId";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodNameShort);

        try {
            EnoviaRestObject[] result = getAssemblyDocuments(connector, internalId);

            if (result != null && result.length > 0) {
                if (result.length > 1) {
                    // the first one is used
                    LOGGER.debug("Found more than one assembly file");
                }
                    return result[0].getId();
            }
        } catch (Exception e) {
            LOGGER.debug("Get ignorable error for [" + internalId + "]: " + e.getMessage());
        }
        finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("getAssemblyFileId in millis " + (endTime-startTime));
            Tasklogger.end3DEXPFunction(methodNameShort);
        }
        return null;
    }


    /**
     * Lists the assembly representations of an item through getCadItemRepresentation. The types
     * default to XCADAssemblyRepReference over the XCADAssemblyRepInstance relation, or come from
     * the configured types and relation. Errors are logged at debug level and give null.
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
                // The configured type text is split on commas and each part matched exactly, as in
                // expandRepresentation.
                types = typeStr.split(",");
                relKey = enoviaRestMeta.getTDXCADProductRepRelation();
            }


            return TDXWsAdapter.getCadItemRepresentation(connector, internalId, Arrays.asList(types), relKey);

        } catch (Exception e) {
            LOGGER.debug("Get ignorable error for [" + internalId + "]: " + e.getMessage());
        }
        finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("getAssemblyDocuments in millis " + (endTime-startTime));
            Tasklogger.end3DEXPFunction(methodNameShort);
        }
        return null;
    }



    /**
     * Reads the document for fileId with a PUT and derives a file name from the text after the
     * last "=" in dataelements.fileExtension, adding an extension when that name has no dot.
     * Returns null for a null id, a failed request, no dataelements, no "=" in the value, or a
     * parse error.
     */
    public static String getAssemblyFileName(TDXWsConnector connector, String fileId) throws EnoviaException {
        String methodNameShort = "TDXWsAdapter.getAssemblyFileName";
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(methodNameShort);

        try {
            if (fileId == null) {
                return null;
            }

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
                                    String fileName = originalFileNameEntry.substring(originalFileNameEntry.lastIndexOf("=") + "=".length());
                                    // append an extension from the mappings if missing
                                    if (!fileName.contains(".")) {

                                        // Starts from the default and, unlike downloadFile, has no
                                        // break, so the last mapping with a matching type wins.
                                        // Two mappings for the type with values "x" and "y" give
                                        // ".y".
                                        String addExtension = "CATProduct";
                                        Enovia.EnoviaRestMeta enoviaRestMeta = Settings.get().getEnovia().getEnoviaRestMeta();
                                        if (enoviaRestMeta != null) {
                                            List<Enovia.EnoviaRestMeta.DocTypeExtensionMapping> docTypeExtensionMappingList = enoviaRestMeta.getDocTypeExtensionMapping();
                                            if (docTypeExtensionMappingList != null) {
                                                for (Enovia.EnoviaRestMeta.DocTypeExtensionMapping m : docTypeExtensionMappingList) {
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
                            LOGGER.error("failed to get DownloadTicket from " + result.getJson().toString());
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
            LOGGER.debug("getAssemblyFileName in millis " + (endTime-startTime));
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
            } else if (xcadType.equals(XCAD_TYPE.PRODUCT)) {
                xcadTypeName = "dsxcad:Product";
            }

            // Reads the CAD item and returns dsxcad:AuthoringFile.filename of its first member;
            // any missing piece gives null, and errors are logged at debug level.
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

            LOGGER.debug("Get ignorable error for [" + internalId + "]: " + e.getMessage());
        }
        finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("getPowerbyFileName in millis " + (endTime-startTime));
            Tasklogger.end3DEXPFunction(methodNameShort);
        }

        return null;
    }

    /**
     * Finds the relation attributes of one child under a parent by expanding the parent one level
     * through the enoauthoring expand service. Each result row carries an attribute list, indexed
     * here by its did value, and/or a path; a path of three ids reads root, relation, child. The
     * row whose resource ids equal parentPhysicalId, physicalId and instanceId in that order
     * supplies matrixtxt, tree order and type, returned as a small JSON object; otherwise the
     * result is null.
     */
    public static JSONObject getInstanceEnoauthoringAttributes(TDXWsConnector tdxWsConnector, String parentPhysicalId, String physicalId, String instanceId) throws EnoviaException {
        String SERVICE = "TDXWsAdapter.getInstanceEnoauthoringAttributes";
        long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(SERVICE);
        try {
            String url = tdxWsConnector.getSpaceUrl() + "/resources/enoauthoring/expand/v1";

            //- expand the parent one level to get its children with the relation attributes
            String jsonParam =
                    "{" +
                            "    \"select_rel\": [" +
                            "        \"matrixtxt\"," +
                            "        \"ro.plminstance.V_treeorder\"," +
                            "        \"ds6w:type\"" +
                            "    ]," +
                            "    \"root_path_physicalid\": [" +
                            "        [" +
                            "            \"" + parentPhysicalId + "\"" +
                            "        ]" +
                            "    ]," +
                            "    \"locale\": \"en\"," +
                            "    \"tenant\": \"" + tdxWsConnector.getTenant() + "\"," +
                            "    \"types\": [" +
                            "        \"VPMReference\"," +
                            "        \"VPMInstance\"" +
                            "    ]," +
                            "    \"expand_iter\": \"1\"" +
                            "}";

            // The request asks for VPMReference and VPMInstance rows one level deep, together with
            // the three relation attributes read below.
            RestResult result = tdxWsConnector.getRestResult(url, tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", jsonParam, null, TDXWsConnector.HTTP_METHOD.POST);
            if (!(result.isFailed()) && result.getJson() != null && result.getJson().has("results")) {
                JSONArray resultsJsonArray = result.getJson().getJSONArray("results");
                if (resultsJsonArray != null) {
                    // Rows are first indexed by their did attribute, so that the ids in each path
                    // can be resolved to attribute lists in a second pass.
                    Map<String, JSONArray> idToAttributesMap = new HashMap<>();
                    List<JSONArray> pathsList = new ArrayList<>();
                    for (int i = 0; i < resultsJsonArray.length(); i++) {
                        JSONObject resultJsonObject = resultsJsonArray.getJSONObject(i);
                        if (resultJsonObject.has("attributes")) {
                            JSONArray attributes = resultJsonObject.getJSONArray("attributes");
                            for (int j = 0; j < attributes.length(); j++) {
                                JSONObject attribute = attributes.getJSONObject(j);
                                if (attribute.has("name") && attribute.has("value") && "did".equals(attribute.getString("name"))) {
                                    String id = attribute.getString("value");
                                    // Indexing stops at the first did attribute of a row; a
                                    // repeated did keeps the last row's attributes.
                                    idToAttributesMap.put(id, attributes);
                                    break;
                                }
                            }
                        }
                        if (resultJsonObject.has("path")) {
                            // paths = [["0-2ebce772853000455c57f0fa000460be","0-2ebce772853000455c621a2b0006081e","0-2ebce7728530004571e80f950009b1de"]]
                            JSONArray path = resultJsonObject.getJSONArray("path");
                            pathsList.add(path);
                        }
                    }
                    for (JSONArray path : pathsList) {
                        // Only three-element paths, parent to relation to child, are matched.
                        if (path.length() == 3) {
                            String rootId = path.getString(0);
                            String relationId = path.getString(1);
                            String childId = path.getString(2);
                            JSONArray rootAttrs = idToAttributesMap.get(rootId);
                            JSONArray relationAttrs = idToAttributesMap.get(relationId);
                            JSONArray childAttrs = idToAttributesMap.get(childId);

                            // A expects a non-null list, so a path id without an indexed row
                            // throws, and the catch wraps that in EnoviaException.
                            String rootResourceId = A(rootAttrs, "resourceid");
                            String relResourceId = A(relationAttrs, "resourceid");
                            String childResourceId = A(childAttrs, "resourceid");
                            if (rootResourceId != null && (relResourceId != null & childResourceId != null)
                                    && rootResourceId.equals(parentPhysicalId) && relResourceId.equals(physicalId) && childResourceId.equals(instanceId)) {
                                JSONObject attrResult = new JSONObject();
                                String matrixtxt = A(relationAttrs, "matrixtxt");
                                String treeorder = A(relationAttrs, "ro.plminstance.V_treeorder");
                                String reltype = A(relationAttrs, "ds6w:type");
                                attrResult.put("matrixtxt", matrixtxt);
                                attrResult.put("treeorder", treeorder);
                                attrResult.put("reltype", reltype);
                                return attrResult;
                            }
                        }
                    }

                }
            }
        } catch (Exception exc) {
            throw new EnoviaException("Failed to getRestResult" + exc.getMessage(), exc);
        } finally {
            long end = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("getInstanceEnoauthoringAttributes in millis " + (end - start));
            Tasklogger.end3DEXPFunction(SERVICE);
        }
        return null;
    }

    /**
     * Reads the CAD origin of one object without expanding (expand_iter 0). Returns {cadOrigin:
     * value} for the row whose resourceid equals physicalId, an empty object when neither origin
     * attribute is set, or null when no row matches.
     */
    public static JSONObject getReferenceEnoauthoringAttributes(TDXWsConnector tdxWsConnector, String physicalId) throws EnoviaException {
        String SERVICE = "TDXWsAdapter.getReferenceEnoauthoringAttributes";
        long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(SERVICE);
        try {
            String url = tdxWsConnector.getSpaceUrl() + "/resources/enoauthoring/expand/v1";

            String jsonParam =
                    "{" +
                            "    \"root_path_physicalid\": [" +
                            "        [" +
                            "            \"" + physicalId + "\"" +
                            "        ]" +
                            "    ]," +
                            "    \"locale\": \"en\"," +
                            "    \"tenant\": \"" + tdxWsConnector.getTenant() + "\"," +
                            "    \"types\": [" +
                            "        \"VPMReference\"," +
                            "        \"PLMCoreRepReference\"" +
                            "    ]," +
                            "    \"extensions\": [" +
                            "        \"XCADExtension\"" +
                            "    ]," +
                            "    \"expand_iter\": \"0\"," +
                            "    \"select_bo\": [" +
                            "        \"physicalid\"," +
                            "        \"ds6wg:XCADExtension.V_CADOrigin\"," +
                            "        \"ds6wg:XCADRepExtension.V_CADFileOrigin\"" +
                            "    ]" +
                            "}";

            RestResult result = tdxWsConnector.getRestResult(url, tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", jsonParam, null, TDXWsConnector.HTTP_METHOD.POST);
            if (!(result.isFailed()) && result.getJson() != null && result.getJson().has("results")) {
                JSONArray resultsJsonArray = result.getJson().getJSONArray("results");
                if (resultsJsonArray != null) {
                    for (int i = 0; i < resultsJsonArray.length(); i++) {
                        JSONObject resultJsonObject = resultsJsonArray.getJSONObject(i);
                        if (resultJsonObject.has("attributes")) {
                            JSONArray attributes = resultJsonObject.getJSONArray("attributes");

                            String resourceId = A(attributes, "resourceid");
                            String v_CADOrigin = A(attributes, "ds6wg:XCADExtension.V_CADOrigin");
                            String v_CADFileOrigin = A(attributes, "ds6wg:XCADRepExtension.V_CADFileOrigin");

                            if (resourceId != null && resourceId.equals(physicalId)) {
                                JSONObject attrResult = new JSONObject();
                                if (v_CADOrigin != null) {
                                    attrResult.put("cadOrigin", v_CADOrigin);
                                }
                                // When both attributes are present, the file origin, put second,
                                // is the value kept.
                                if (v_CADFileOrigin != null) {
                                    attrResult.put("cadOrigin", v_CADFileOrigin);
                                }
                                return attrResult;
                            }
                        }

                    }
                }
            }
        } catch (Exception exc) {
            throw new EnoviaException("Failed to getRestResult" + exc.getMessage(), exc);
        } finally {
            long end = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("getReferenceEnoauthoringAttributes in millis " + (end - start));
            Tasklogger.end3DEXPFunction(SERVICE);
        }
        return null;
    }

    /**
     * Linear scan for the first attribute whose name equals attributeName and which has a value.
     * It returns that value as a string, or null when there is none. attributes must not be null.
     */
    private static String A(JSONArray attributes, String attributeName) {
        for (int i = 0; i < attributes.length(); i++) {
            JSONObject attribute = attributes.getJSONObject(i);
            if (attribute.has("name") && attribute.has("value") && attributeName.equals(attribute.getString("name"))) {
                return attribute.getString("value");
            }
        }
        return null;
    }

    /**
     * Runs a STEP AP242 XML import on the exchange server. It gets a check-in ticket for the root
     * file plus the supporting files, uploads them all in one form post, creates and submits an
     * import job, and polls the job status until it succeeds, fails or the configured time runs
     * out. Report files of a successful job are downloaded into dir and their paths added to
     * report. Every failure reaches the caller as EnoviaException.
     */
    public static boolean importStpxFile(TDXWsConnector tdxWsConnector, File dir, String rootFile
            , List<String> supportingFiles, List<String> report, XCISettings settings) throws EnoviaException {
        String SERVICE = "TDXWsAdapter.importStpxFile";
        long start = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(SERVICE);
        try {
            // The root file counts as one, so two supporting files ask for three upload slots.
            Integer numberOfFiles = 1 + supportingFiles.size();
            String url = null;
            url = tdxWsConnector.getExchangeUrl() + "/resources/v1/modeler/exchangejobs/files/checkinticket";
            MultiHashMap<String, String> param = tdxWsConnector.getParameterWithTenant();
            param.addValue("maxNumberOfFiles", "" + numberOfFiles);
            Map<String, String> additionalHeaders = new HashMap<>();
            // The ticket request sets Accept: application/json as an extra header besides the
            // content type.
            additionalHeaders.put("Accept", "application/json");

            RestResult result = tdxWsConnector.getRestResult(url, param, "application/json;charset=UTF-8", null, additionalHeaders, TDXWsConnector.HTTP_METHOD.GET);
            if (!(result.isFailed()) && result.getJson() != null) {
                JSONObject jobCheckInTicket = result.getJson();
                Map<String, String> formData = null;
                Map<String, String> headers = null;
                String checkInTicketUrl = jobCheckInTicket.getString("url");
                String ticket = jobCheckInTicket.getString("ticket");
                JSONArray uploadCorrelation = jobCheckInTicket.getJSONArray("uploadCorrelation");
                // fileIds are passed to the job later; correlationIds go into the upload form as
                // __fcs__corelation_0, _1 and so on, in the order of uploadCorrelation.
                String[] fileIds = new String[uploadCorrelation.length()];
                String[] correlationIds = new String[uploadCorrelation.length()];
                for (int i = 0; i < uploadCorrelation.length(); i++) {
                    fileIds[i] = uploadCorrelation.getJSONObject(i).getString("fileId");
                    correlationIds[i] = uploadCorrelation.getJSONObject(i).getString("correlationId");
                }
                formData = new HashMap<>();
                formData.put("__fcs__nohtml", "true");
                formData.put("__fcs__jobTicket", ticket);
                for (int i = 0; i < uploadCorrelation.length(); i++) {
                    formData.put("__fcs__corelation_" + i, correlationIds[i]);
                }

                /*   The check-in ticket response holds the link to perform the actual check in with multiple file upload.
                It contains a job ticket and correlation ids for each file
                {  "url":  ".../resources/tdxresults/v1/exchangejobs/createEmpty.do"
                ,  "ticket":"5493a12e-003d-4a60-bffc-d6173df2d7c3"
                ,  "uploadCorrelation": [
                    {"fileId":"file_0", "correlationId":"c8b86775-7be6-4886-b57b-00a857e27739"}
                    ,{"fileId":"file_1", "correlationId":"8941520c-b4c6-4bb0-98e0-1c38a824d886"}]
                */
                String[] files = new String[numberOfFiles];
                // The root file takes slot 0 and the supporting files follow in list order, so
                // this order has to line up with the correlation order returned above.
                files[0] = new File(dir, rootFile).getAbsolutePath();
                for (int i = 0; i < supportingFiles.size(); i++) {
                    files[1 + i] = new File(dir, supportingFiles.get(i)).getAbsolutePath();
                }

                /*
                    Upload all the files to the given URL as form data:
                    corelation0:8941520c-b4c6-4bb0-98e0-1c38a824d886
                    jobTicket:5493a12e-003d-4a60-bffc-d6173df2d7c3
                    file_0=<<File>>
                    nohtml=true
                 */
                String jsonResult = null;
                // Here the connector gets "file_" where the ticket uploads above pass
                // "uploadFile"; the returned text is the receipt sent with the job.
                jsonResult = tdxWsConnector.uploadFile(checkInTicketUrl, files, formData, "file_");
                if (StringUtil.isNullOrEmpty(jsonResult)) {
                    throw new EnoviaException("failed to upload files for importStpxFile");
                } else {
                    String receipt = jsonResult;

                    /*  Create the import job:
                    POST <exchangeUrl>/resources/v1/modeler/exchangejobs/imports
                     response json:
                     { "identifier" : "8933"
                     , "status" : "running"   // "pending" | "running" | "succeeded" | "failed" | "canceled"
                     }
                     */
                    url = tdxWsConnector.getExchangeUrl() + "/resources/v1/modeler/exchangejobs/imports";
                    headers = new HashMap<String, String>();
                    JSONObject jobRequest = new JSONObject();
                    jobRequest.put("version", "1.0");
                    // The job request lists the receipt, the file ids from the ticket and, as its
                    // one parameter, the root file name.
                    jobRequest.put("title", rootFile);
                    jobRequest.put("format", "STEPAP242XML");
                    JSONArray receipts = new JSONArray();
                    jobRequest.put("receipts", receipts);
                    receipts.put(receipt);
                    JSONArray fileIdsArray = new JSONArray();
                    jobRequest.put("fileIds", fileIdsArray);
                    for (int i = 0; i < fileIds.length; i++) {
                        fileIdsArray.put(fileIds[i]);
                    }
                    JSONArray parameters = new JSONArray();
                    jobRequest.put("parameters", parameters);
                    JSONObject parameter = new JSONObject();
                    parameters.put(parameter);
                    parameter.put("rootFile", rootFile);
                    headers.put("Accept", "application/json");
                    headers.put("Content-Type", "application/json");
                    headers.put("X-Requested-With", "batch");
                    result = tdxWsConnector.getRestResult(url, tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", jobRequest.toString(), headers, TDXWsConnector.HTTP_METHOD.POST);
                    if (!(result.isFailed()) && result.getJson() != null) {
                        JSONObject jobResult = result.getJson();
                        // The job identifier is used for the submit call and for every status
                        // poll.
                        String jobId = jobResult.getString("identifier");

                        /*
                        Afterwards the job has to be submitted:
                         POST <exchangeUrl>/resources/v1/modeler/exchangejobs/imports/8933/submit
                         */
                        url = tdxWsConnector.getExchangeUrl() + "/resources/v1/modeler/exchangejobs/imports/" + jobId + "/submit";
                        headers = new HashMap<String, String>();
                        headers.put("X-Requested-With", "batch");
                        result = tdxWsConnector.getRestResult(url, tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", "", headers, TDXWsConnector.HTTP_METHOD.POST);
                        if (result.isFailed()) {
                            throw new EnoviaException("failed to start the import job for importStpxFile:" + result.getMessage());
                        }

                        //-  poll the job status until it is finished or the maximum duration (in minutes) is exceeded
                        long sleep = 10000L;
                        // The defaults are 10 s between polls and 30 minutes in total, about 180
                        // polls; the import step settings replace all three values when present.
                        long durationInMinutes = 30L;
                        boolean durationMaxErrorResult = true;
                        Enovia.ImportStep importStep = settings.getEnovia().getImportStep();
                        if (importStep != null) {
                            sleep = importStep.getImportJobPollingSleepPeriod();
                            durationInMinutes = importStep.getImportJobMaximumDuration();
                            durationMaxErrorResult = importStep.isImportJobMaximumDurationResultsInError();
                        }

                        long startJob = Calendar.getInstance().getTimeInMillis();

                        // The loop condition is checked after each poll and sleep, so even a zero
                        // duration gives one status check.
                        do {
                            url = tdxWsConnector.getExchangeUrl() + "/resources/v1/modeler/exchangejobs/imports/" + jobId;
                            headers = new HashMap<String, String>();
                            headers.put("Accept", "application/json");
                            result = tdxWsConnector.getRestResult(url, tdxWsConnector.getParameterWithTenant(), null, null, headers, TDXWsConnector.HTTP_METHOD.GET);
                            if (result.isFailed() || result.getJson() == null) {
                                throw new EnoviaException("failed to get the status for the import job for importStpxFile:" + result.getMessage());
                            }
                            jobResult = result.getJson();
                            LOGGER.debug("JOB Result JSON: " + jobResult.toString(2));
                            String jobStatus = jobResult.getString("status");
                            String jobProgress = jobResult.getString("progress"); //0 / 100 job finished

                            // A failed job throws with its computeError text; this EnoviaException
                            // is then wrapped once more by the outer catch.
                            if ("failed".equals(jobStatus)) {
                                String computeError = jobResult.getString("computeError");
                                String msg = "Job finished with error: " + computeError;
                                LOGGER.error(msg);
                                throw new EnoviaException(msg);
                            } else if ("succeeded".equals(jobStatus) && "100".equals(jobProgress)) {
                                //-  look for reporturls and download them
                                if (jobResult.has("reporturls")) {
                                    // Report files are saved in dir as reporturl0, reporturl1 and
                                    // so on.
                                    JSONArray reporturls = jobResult.getJSONArray("reporturls");
                                    if (reporturls != null && reporturls.length() > 0) {
                                        for (int i = 0; i < reporturls.length(); i++) {
                                            String reporturl = reporturls.getString(i);
                                            LOGGER.debug("reporturl" + i + ": " + reporturl);
                                            File reportFile = null;
                                            reportFile = tdxWsConnector.downloadFile(reporturl, dir, "reporturl" + i, true);
                                            LOGGER.debug("### download report ###: " + reportFile.getAbsolutePath());
                                            report.add(reportFile.getAbsolutePath());
                                        }
                                    }
                                }

                                LOGGER.info("Job [" + jobId + "] finished");
                                return true;
                            } else {
                                LOGGER.debug("Job [" + jobId + "] " + jobStatus + " with " + jobProgress + " %");
                                //-  sleep for a configurable time, default is 10secs
                                Thread.sleep(sleep);
                            }
                        } while (Calendar.getInstance().getTimeInMillis() - startJob < durationInMinutes * 60L * 1000L);
                        // Reached when the time runs out without a final status; the return value
                        // is the configured flag, which defaults to true.
                        return durationMaxErrorResult;
                    } else {
                        throw new EnoviaException("failed to create the import job for importStpxFile:" + result.getMessage());
                    }

                }
            } else {
                throw new EnoviaException("failed to get the checkin tickets for importStpxFile:" + result.getMessage());
            }
        } catch (Exception exc) {
            throw new EnoviaException("Failed to getRestResult" + exc.getMessage(), exc);
        } finally {
            long end = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("importStpxFile in millis " + (end - start));
            Tasklogger.end3DEXPFunction(SERVICE);
        }
    }

	/**
	 * Exports the object specified by <code>productMasterId</code> as a stepx file.
	 * Further downloaded result files are added to <code>tobeDeletedFiles</code>.
	 * 
	 * @return the downloaded stepx file, or null if none was found
	 * @throws EnoviaException
	 */
	@SuppressWarnings("unchecked")
	public static File exportStepx(TDXWsConnector connector, String productMasterId, 
			                     File tempDownloadDir, List<File> tobeDeletedFiles, XCISettings settings, 
			                     String expandDepth, boolean includePart, boolean includeDrawing) throws EnoviaException {
		String metricsName = "TDXWsAdapter.exportStepx";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(metricsName);
		try
		{
		// The root item is read first to get its type for the job's object reference, so a missing
		// item fails before any exchange call.
		EnoviaRestObject mRootObject = getEngItemForId(connector, productMasterId);
		
		if(mRootObject == null)
		{
			throw new EnoviaException("failed to get the root object for exportStepx, [" + productMasterId + "]");
		}
		
		
		String serviceUrlLoginCheck = connector.getExchangeUrl() + "/resources/v1/modeler/logincheck";
		
		// A login check against the exchange server runs before the job is created; a failed check
		// stops the export.
		RestResult restResult = connector.getRestResult(serviceUrlLoginCheck, connector.getParameterWithTenant(), null, null, null, TDXWsConnector.HTTP_METHOD.GET);
		
		if(restResult.isFailed())
		{
			throw new EnoviaException("failed to check the login for exportStepx:" + restResult.getMessage());
		}
		
		String serviceUrlCreateJob = connector.getExchangeUrl() + "/resources/v1/modeler/exchangejobs/exports";
		//create job 
		JSONObject jsoninputCreateJob = new JSONObject();
		jsoninputCreateJob.put("version", "1.5");
		jsoninputCreateJob.put("title", productMasterId);
		jsoninputCreateJob.put("format", "STEPAP242XML");
		
		//objects
		JSONArray jsoninputobjects = new JSONArray();
		jsoninputCreateJob.put("objects", jsoninputobjects);
		
		JSONObject jsoninputobject = new JSONObject();
		jsoninputobjects.put(jsoninputobject);
		jsoninputobject.put("source", connector.getSpaceUrl());
		jsoninputobject.put("type", mRootObject.getType());
		jsoninputobject.put("identifier", productMasterId);
		// The export job references the root by identifier and by a relative path under
		// VPMReference, with the space URL as source.
		jsoninputobject.put("relativePath", "resource/v1/modeler/dseng/VPMReference/" + productMasterId);
		
		//parameters
		JSONArray jsoninputParameters = new JSONArray();
		jsoninputCreateJob.put("parameters", jsoninputParameters);
		
		JSONObject jsoninputParameter = new JSONObject();
		
		jsoninputParameters.put(jsoninputParameter);
		jsoninputParameter.put("domain", "Engineering");
		jsoninputParameter.put("expandDepth", expandDepth);
		
		JSONArray jsoninputGeometricalFormats = new JSONArray();
		// geometricalFormats is added only when parts or drawings are requested; each format
		// object joins the array under its own flag.
		if(includeDrawing || includePart)
		{
			jsoninputParameter.put("geometricalFormats", jsoninputGeometricalFormats);
		}
		
		JSONObject jsoninputGeometricalFormatPart = new JSONObject();
		if(includePart)
		jsoninputGeometricalFormats.put(jsoninputGeometricalFormatPart);
		
		jsoninputGeometricalFormatPart.put("type", "Part");
		jsoninputGeometricalFormatPart.put("format", "STEP");
		jsoninputGeometricalFormatPart.put("nativeCADPreference", "CATIAV5");
		jsoninputGeometricalFormatPart.put("ignoreIfNotFound", true);
		
		//geometricalParameters
		JSONArray jsoninputPartGeometricalParameters = new JSONArray();
		jsoninputGeometricalFormatPart.put("geometricalParameters", jsoninputPartGeometricalParameters);
		
		JSONObject jsoninputPartgeometricalParameter = new JSONObject();
		jsoninputPartGeometricalParameters.put(jsoninputPartgeometricalParameter);
		jsoninputPartgeometricalParameter.put("name", "ApplicationProtocol");
		jsoninputPartgeometricalParameter.put("value", "AP242E1");
		
		JSONObject jsoninputDrawingGeometricalFormat = new JSONObject();
		
		if(includeDrawing)
		jsoninputGeometricalFormats.put(jsoninputDrawingGeometricalFormat);
		
		jsoninputDrawingGeometricalFormat.put("type", "Drawing");
		jsoninputDrawingGeometricalFormat.put("format", "PDF");
		jsoninputDrawingGeometricalFormat.put("nativeCADPreference", "CATIAV5");
		jsoninputDrawingGeometricalFormat.put("ignoreIfNotFound", true);
		
		// The Manufacturing and Document domains are always added, and documents are requested
		// with their files.
		JSONObject jsoninputParameterManufacturing = new JSONObject();
		jsoninputParameters.put(jsoninputParameterManufacturing);
		jsoninputParameterManufacturing.put("domain", "Manufacturing");
		jsoninputParameterManufacturing.put("expandDepth", expandDepth);
		
		JSONObject jsoninputParameterDocument = new JSONObject();
		jsoninputParameters.put(jsoninputParameterDocument);
		jsoninputParameterDocument.put("domain", "Document");
		jsoninputParameterDocument.put("withFiles", "Yes");
		
		
		Map<String, String> additionalHeaders = new HashMap<String, String>();
		additionalHeaders.put("Accept", "application/json");
		additionalHeaders.put("Content-Type", "application/json");
		
		// X-Requested-With: batch is sent on create and on submit, as in importStpxFile.
		additionalHeaders.put("X-Requested-With", "batch");
		LOGGER.debug("inputJson: " + jsoninputCreateJob.toString());
		
		restResult = connector.getRestResult(serviceUrlCreateJob, connector.getParameterWithTenant(), "application/json;charset=UTF-8", jsoninputCreateJob.toString(), additionalHeaders, TDXWsConnector.HTTP_METHOD.POST);
		
		if(restResult.isFailed() || restResult.getJson() == null || (!restResult.getJson().has("identifier")))
		{
			throw new EnoviaException("failed to create the job for exportStepx:" + restResult.getMessage());
		}
		
		// The identifier key was checked just above, so this read does not throw.
		String jobId = restResult.getJson().getString("identifier");
		
		String serviceUrlSubmitJob = connector.getExchangeUrl() + "/resources/v1/modeler/exchangejobs/exports/" + jobId + "/submit";
		
		additionalHeaders = new HashMap<String, String>();
		additionalHeaders.put("X-Requested-With", "batch");
		
		restResult = connector.getRestResult(serviceUrlSubmitJob, connector.getParameterWithTenant(), "application/json;charset=UTF-8", "", additionalHeaders, TDXWsConnector.HTTP_METHOD.POST);
		
		if(restResult.isFailed())
		{
			throw new EnoviaException("failed to submit the job for exportStepx" + restResult.getMessage());
		}
		
		long exportJobPollingSleepPeriod = 10000;
		// The defaults are 10 s between polls and 60 minutes in total; the export step settings
		// replace both.
		long exportJobMaximumDuration = 60;
		
		Enovia.ExportStep exportStep = settings.getEnovia().getExportStep();
		if(exportStep != null)
		{
			exportJobPollingSleepPeriod = exportStep.getExportJobPollingSleepPeriod();
			exportJobMaximumDuration = exportStep.getExportJobMaximumDuration();
		}
		
		long granularStartTime = Calendar.getInstance().getTimeInMillis();
		long granularEndTime = Calendar.getInstance().getTimeInMillis();
		
		// poll the job status until it succeeds, fails or the maximum duration (in minutes) is exceeded
		while(true)
		{
			String serviceUrlGetJobStatus = connector.getExchangeUrl() + "/resources/v1/modeler/exchangejobs/exports/" + jobId;
			
			additionalHeaders = new HashMap<String, String>();
			additionalHeaders.put("Accept", "application/json");
			
			restResult = connector.getRestResult(serviceUrlGetJobStatus, connector.getParameterWithTenant(), null, null, additionalHeaders, TDXWsConnector.HTTP_METHOD.GET);
			
			if(restResult.isFailed() || restResult.getJson() == null)
			{
				throw new EnoviaException("failed to get the job status for exportStepx:" + restResult.getMessage());
			}
			
			LOGGER.debug("restResultGetJobStatus:\n" + restResult.getJson());
			String status = restResult.getJson().getString("status");
			String progress = restResult.getJson().getString("progress");
			
			if("failed".equals(status))
			{
				String compError = restResult.getJson().getString("computeError");
				LOGGER.error("Job finished with error: " + compError);
				throw new EnoviaException("Export Step job failed:" + compError);
			}
			else
			{
				if("succeeded".equals(status) && "100".equals(progress))
				{
					LOGGER.info("Job [" + jobId + "] finished");
					break;
				}
				else
				{
					LOGGER.debug("Job " + status + " with " + progress + " %");
					Thread.sleep(exportJobPollingSleepPeriod);
				}
			}
			
			granularEndTime = Calendar.getInstance().getTimeInMillis();
			
			// A maximum of zero or less disables the time limit. Otherwise the elapsed time is
			// compared after each poll; 60 minutes is 3,600,000 ms.
			if(exportJobMaximumDuration <= 0 || (granularEndTime - granularStartTime) <= exportJobMaximumDuration * 60 * 1000)
			{
				//do nothing
			}
			else
			{
				throw new EnoviaException("Job is running more than " + exportJobMaximumDuration + " minutes, timout reached.");
			}
			
		}
		
		File stepFile = null;
		
		//downloadlbyurl
		JSONArray resulturls = restResult.getJson().getJSONArray("resulturls");
		if(resulturls != null && resulturls.length()>0)
		{
			for(int i=0; i<resulturls.length(); i++)
			{
				String resulturl = resulturls.getString(i);
				LOGGER.debug("resulturl" + i + ": " + resulturl);
				
				File resultFile = connector.downloadFile(resulturl, tempDownloadDir, "resulturl" + i, true);
				if(resultFile != null)
				{
					LOGGER.debug("### download result ###: " + resultFile.getAbsolutePath());
					// The downloaded file ending in .stpx, in any case, becomes the result, the
					// last one if several match. Every other result file goes to tobeDeletedFiles
					// for the caller to remove.
					if(resultFile.getName() != null && resultFile.getName().toLowerCase().endsWith(".stpx"))
					{
						stepFile = resultFile;
					}
					else
					{
						tobeDeletedFiles.add(resultFile);
					}
				}
				else
				{
					LOGGER.error("failed to download file from url: " + resulturl);
				}
			}
		}
				
				
		// Report files are downloaded into the same directory and only logged; they are not
		// returned or listed.
		JSONArray reporturls = restResult.getJson().getJSONArray("reporturls");
		if(reporturls != null && reporturls.length()>0)
		{
			for(int i=0; i<reporturls.length(); i++)
			{
				String reporturl = reporturls.getString(i);
				LOGGER.debug("reporturl" + i + ": " + reporturl);
				
				File reportFile = connector.downloadFile(reporturl, tempDownloadDir, "reporturl" + i, true);
				if(reportFile != null)
				{
					LOGGER.debug("### download report ###: " + reportFile.getAbsolutePath());
				}
				else
				{
					LOGGER.error("failed to download file from url: " + reporturl);
				}
			}
		}

		LOGGER.debug("export step file: " + (stepFile != null ? stepFile.getAbsolutePath() : "null"));
		return stepFile;
		}
		catch(Exception ex)
		{
			
			throw new EnoviaException("Failed to getRestResult" + ex.getMessage(), ex);
		}
		finally{
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("exportStepx in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(metricsName);
		}
		
	}
	
	/**
	 * Lists all model versions and collects the ids of their models whose name matches pattern, or
	 * every model when pattern is empty, without duplicates. Returns null on a failed request, an
	 * empty member list or any exception, and an empty array when the reply has no member key.
	 */
	public static String[] configurationModelQuery(TDXWsConnector connector, String pattern, short filter) {
		String metricsName = "TDXWsAdapter.configurationModelQuery";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(metricsName);
		
		try
		{
		String serviceUrl = connector.getSpaceUrl()	+ "/resources/v1/modeler/dspfl/dspfl:ModelVersion";
		
		RestResult restResult = connector.getRestResult(
				serviceUrl, connector.getParameterWithTenant(), null, null, null, TDXWsConnector.HTTP_METHOD.GET);
		
		if(restResult.isFailed() || restResult.json == null)
		{
			LOGGER.error("Failed to configurationModelQuery for [" +  pattern + "]: " + restResult.message);
			if(restResult.json != null) LOGGER.error(restResult.json.toString().replaceAll("\n", ""));
			return null;
		}
		else
		{
			if(restResult.json.has("member"))
			{
				JSONArray resultArray = restResult.json.getJSONArray("member");
				if(resultArray == null || resultArray.length() <= 0)
				{
					LOGGER.error("Failed to get members from result: " + restResult.json.toString().replaceAll("\n", ""));
					return null;
				}
				
				List<String> resultIds = new ArrayList<String>();
				for(int i=0;i<resultArray.length();i++)
				{
					JSONObject objectJson = resultArray.getJSONObject(i);
					if(objectJson.has("model"))
					{
						JSONObject modelobjectJson = objectJson.getJSONObject("model");
						if(modelobjectJson.has("member"))
						{
							JSONArray modelArray = modelobjectJson.getJSONArray("member");
							
							for(int j=0; j<modelArray.length(); j++)
							{
								// optJSONObject yields null for a non-object entry; reading its
								// name then throws, and the catch turns that into null for the
								// whole query.
								JSONObject modelobjectJsonjUnit = modelArray.optJSONObject(j);
								String mName = modelobjectJsonjUnit.getString("name");
								if(StringUtil.isNullOrEmpty(pattern) || StringUtil.compareStringWithWildcard(mName, pattern))
								{
									String mId = modelobjectJsonjUnit.getString("id");
									// Several versions of one model list the same model, so ids
									// are deduplicated; contains is a linear scan over the list.
									if(!resultIds.contains(mId))
									{
										resultIds.add(mId);
									}
								}
							}
						}
					}
				}
				return resultIds.toArray(new String[resultIds.size()]);
			}
			return new String[0];
		}
		}
		catch(Exception ex)
		{
			LOGGER.debug("Get ignorable error for [" + pattern + "]: " + ex.getMessage());
			return null;
		}
		finally{
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("configurationModelQuery in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(metricsName);
		}
	}

	/**
	 * Lists variability groups and returns the ids of those whose name matches pattern by wildcard
	 * comparison, without duplicates. The same null and empty-array rules as
	 * configurationModelQuery apply.
	 */
	public static String[] configurationOptionGroupQuery(TDXWsConnector connector, String pattern, short filter) {
		String metricsName = "TDXWsAdapter.configurationOptionGroupQuery";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(metricsName);
		
		try
		{
		String serviceUrl = connector.getSpaceUrl()	+ "/resources/v1/modeler/dspfl/dspfl:VariabilityGroup";
		
		RestResult restResult = connector.getRestResult(
				serviceUrl, connector.getParameterWithTenant(), null, null, null, TDXWsConnector.HTTP_METHOD.GET);
		
		if(restResult.isFailed() || restResult.json == null)
		{
			LOGGER.error("Failed to configurationOptionGroupQuery for [" +  pattern + "]: " + restResult.message);
			if(restResult.json != null) LOGGER.error(restResult.json.toString().replaceAll("\n", ""));
			return null;
		}
		else
		{
			if(restResult.json.has("member"))
			{
				JSONArray resultArray = restResult.json.getJSONArray("member");
				if(resultArray == null || resultArray.length() <= 0)
				{
					LOGGER.error("Failed to get members from result: " + restResult.json.toString().replaceAll("\n", ""));
					return null;
				}
				
				List<String> resultIds = new ArrayList<String>();
				for(int i=0;i<resultArray.length();i++)
				{
					JSONObject objectJson = resultArray.getJSONObject(i);
					String objectName = objectJson.getString("name");
					if(StringUtil.compareStringWithWildcard(objectName, pattern)){
						String objectId = objectJson.getString("id");
						if(!resultIds.contains(objectId)){
							resultIds.add(objectId);
						}
					}
				}
				return resultIds.toArray(new String[resultIds.size()]);
			}
			return new String[0];
		}
		
		}
		catch(Exception ex)
		{
			LOGGER.debug("Get ignorable error for [" + pattern + "]: " + ex.getMessage());
			return null;
		}
		finally{
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("configurationOptionGroupQuery in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(metricsName);
		}
	}
	
	
	
	
	/**
	 * Lists the product configurations of a model version. The object ids are their identifiers
	 * and the relationship ids are empty strings. Returns null when the request fails; exceptions
	 * become EnoviaException.
	 */
	public static ExpandResult expandProductConfiguration(TDXWsConnector connector, String productID) throws EnoviaException {
		String metricsName = "TDXWsAdapter.expandProductConfiguration";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(metricsName);
		ExpandResult expandResult = null;
		try
		{
				
			String serviceUrl = connector.getSpaceUrl()	+ "/resources/v1/modeler/dspfl/dspfl:ModelVersion/" + productID + "/dspfl:ProductConfiguration";
				
			RestResult resultQuery = connector.getRestResult(
					serviceUrl, connector.getParameterWithTenant(), null, null, null, TDXWsConnector.HTTP_METHOD.GET);
				
			if(resultQuery.isFailed() || resultQuery.getJson() == null)
			{
				return null;
			}
				
			ArrayList<String> objectIds = new ArrayList<String>();
			ArrayList<String> objectCosmosIds = new ArrayList<String>();
			
			LOGGER.debug("expandProductConfiguration [" + productID + "] \n" + resultQuery.getJson().toString(2));
			
			if(resultQuery.getJson().has("member"))
			{
				JSONArray memberArray = resultQuery.getJson().getJSONArray("member");
				if(memberArray != null && memberArray.length() > 0)
				{
					for(int i=0; i<memberArray.length(); i++)
					{
						JSONObject memberJson = memberArray.getJSONObject(i);
						
						objectIds.add("");
						objectCosmosIds.add(memberJson.getString("identifier"));
					}
				}
			}
			LOGGER.debug("found [" + objectCosmosIds.size()+ "] expand results");
			expandResult = new ExpandResult(objectIds.toArray(new String[objectIds.size()]), 
					objectCosmosIds.toArray(new String[objectCosmosIds.size()]));
		}
		catch(Exception ex)
		{
			
			throw new EnoviaException("Failed to getRestResult" + ex.getMessage(), ex);
		}
		finally{
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("expandProductConfiguration in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(metricsName);
		}
		
		return expandResult;
		
	}


	/**
	 * Returns {@code true} if the object has at least one configured member
	 * with a configuration context and enabled criteria; if an option selection
	 * is given, it must be one of the enabled criteria.
	 */
	public static boolean hasChildEffectivities(TDXWsConnector connector, String productId, String optionSelection) throws EnoviaException {
		
			String metricsName = "TDXWsAdapter.hasChildEffectivities";
			long startTime = Calendar.getInstance().getTimeInMillis();
			Tasklogger.start3DEXPFunction(metricsName);
		
			
			boolean childesExists = false;
			
			try
			{
					
				String serviceUrl = connector.getSpaceUrl()	+ "/resources/v1/modeler/dseng/dseng:EngItem/" + productId + "/dscfg:Configured";
					
				RestResult resultQuery = connector.getRestResult(
						serviceUrl, connector.getParameterWithTenant(), null, null, null, TDXWsConnector.HTTP_METHOD.GET);
					
				if(resultQuery.isFailed() || resultQuery.getJson() == null)
				{
					return childesExists;
				}
					
				LOGGER.debug("hasChildEffectivities [" + productId + "] \n" + resultQuery.getJson().toString(2));
				
				//Checks whether at least one member has a configuration context with items
				//and enabled criteria matching the given option selection (any, if none is given)
				if(resultQuery.getJson().has("member"))
				{
					JSONArray memberArray = resultQuery.getJson().getJSONArray("member");
					if(memberArray != null && memberArray.length() > 0)
					{
						for(int i=0; i<memberArray.length(); i++)
						{
							JSONObject memberJson = memberArray.getJSONObject(i);
							
							// Members lacking either configurationCtxt or enabledCriteria are
							// skipped.
							if(memberJson != null && memberJson.has("configurationCtxt") && memberJson.has("enabledCriteria") ){
								JSONObject configurationCtxt = null;
								int totalItems = 0;
								
								configurationCtxt = memberJson.getJSONObject("configurationCtxt");
								if(configurationCtxt != null && configurationCtxt.has("totalItems")){
									// totalItems defaults to 0, so a context without that key
									// never counts.
									totalItems = configurationCtxt.getInt("totalItems");
								}
								
								// For example, totalItems 2, enabledCriteria ["Variant","Option"]
								// and optionSelection "Variant" return true, while optionSelection
								// "Model" goes on to the next member.
								Object enabledCriterion = memberJson.get("enabledCriteria");
								if(enabledCriterion instanceof JSONArray){
									if(totalItems > 0  && ((JSONArray) enabledCriterion).length() > 0){
										// Without an option selection, any non-empty criteria
										// array with items in the context is enough.
										if(optionSelection == null){
											childesExists = true;
											break;
										}
										
										JSONArray enableCriteria = (JSONArray) enabledCriterion;
										for(int k = 0;k < enableCriteria.length() ; k++ ){
											//enableCriteria is JSONArray of Strings,Cast to compare
											Object option = enableCriteria.get(k);
											
											if(option instanceof String){
												String enableCriterionKey = (String) option;
												if(enableCriterionKey.equals(optionSelection)){
													return true;
												}
											}
										}
									}
								}
								else if(enabledCriterion instanceof String){
									// A criteria string counts when non-empty, whatever
									// optionSelection is.
									if(totalItems > 0){
										
										if(!StringUtil.isNullOrEmpty((String)enabledCriterion)){
											childesExists = true;
											break;
										}
									}
								}
								
							}
							
						}
					}
				}
					
			}
			catch(Exception ex)
			{
				throw new EnoviaException("Failed to getRestResult" + ex.getMessage(), ex);
			}
			finally{
				long endTime = Calendar.getInstance().getTimeInMillis();
				LOGGER.debug("hasChildEffectivities in millis " + (endTime - startTime));
				Tasklogger.end3DEXPFunction(metricsName);
			}
		
		return childesExists;
	}
	
	/**
	 * Get Effectivity names(id), Variant and Current Evolution for the effectivity Id.
	 * @param connector
	 * @param ids - Effectivity Ids.
	 * @return - Map with Effectivity ID and Variant,Current Evolution.
	 */
	public static Map<String, String[]> getEffectivities(TDXWsConnector connector,String[] ids) throws EnoviaException {
		String metricsName = "TDXWsAdapter.getEffectivities";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(metricsName);
		Map<String, String[]> effectivities = new HashMap<String, String[]>();

		try{
			
			String serviceUrl = connector.getSpaceUrl()	+ "/resources/v1/modeler/dscfg/invoke/dscfg:getEffectivityContent";

			JSONObject input = new JSONObject();
			
			//Build JSON Array for request
			JSONArray ids_array = new JSONArray();
			// The ids become the request's ids array; domain ALL, view CURRENT and format XML are
			// fixed.
			ids_array.putAll(ids);
			
			input.put("ids", ids_array);
			input.put("domain", "ALL");
			input.put("view", "CURRENT");
			input.put("format", "XML");
						
			RestResult restResult = connector.getRestResult(
					serviceUrl, connector.getParameterWithTenant(), "application/json;charset=UTF-8", input.toString(), null, TDXWsConnector.HTTP_METHOD.POST);
			
			if(restResult.isFailed() || restResult.getJson() == null)
			{
				// A failed request returns the empty map rather than throwing, so an empty map can
				// mean failure or no content.
				return effectivities;
			}

			LOGGER.debug("getEffectivities [" + Arrays.toString(ids) + "] \n" + restResult.getJson().toString(2));
			
			if(restResult.getJson().has("effectivitiesContent"))
			{
				JSONArray effectivitiesContentArray = restResult.getJson().getJSONArray("effectivitiesContent");
				if(effectivitiesContentArray != null && effectivitiesContentArray.length() > 0)
				{
					for(int i=0; i<effectivitiesContentArray.length(); i++)
					{
						JSONObject jo = effectivitiesContentArray.getJSONObject(i);
						String id = null;
						String variant = null;
						String currentEvoluation = null;
						
						if( jo != null &&  jo.has("id")){
							id = jo.getString("id");
						}
						
						if(jo != null && jo.has("Effectivity_Variant")){
							variant = jo.getString("Effectivity_Variant");
						}
						
						if(jo != null && jo.has("Effectivity_Current_Evolution")){
							currentEvoluation = jo.getString("Effectivity_Current_Evolution");
						}
						
						//Without ID, the map cannot be built so no processing further.
						if(StringUtil.isNullOrEmpty(id))
						{
							LOGGER.error("getEffectivities cannot get id from json, ignoring this object");
							continue;
						}
						
						// Each id maps to {variant, current evolution}; either can be null when
						// its key is absent, and a repeated id keeps the last entry.
						effectivities.put(id, new String[] {variant,currentEvoluation});
					}
				}
			}
		}
		catch(Exception ex)
		{
			throw new EnoviaException("Failed to getRestResult" + ex.getMessage(), ex);
		}
		finally{
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("getEffectivities in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(metricsName);
		}
		return effectivities;
	}

	/**
	 * Finds every model version whose model identifier equals type_id and returns their
	 * identifiers as object ids with empty relationship ids. Errors are logged at debug level and
	 * return the default-constructed ExpandResult.
	 */
	public static ExpandResult getAllModelVersions(TDXWsConnector conector, String type_id) {

		String taskName = "TDXWsAdapter.getAllModelVersions";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(taskName);

		ExpandResult result = new ExpandResult();

		try {
			List<String> expand_value_list = new ArrayList<>();
			List<String> expand_label_list = new ArrayList<>();

			
			String targetUrl = conector.getSpaceUrl() +

					"/resources/v1/modeler/dspfl/dspfl:ModelVersion";
			MultiHashMap requestParams = conector.getParameterWithTenant();
			RestResult restResult = conector.getRestResult(targetUrl, requestParams, null, null, null, TDXWsConnector.HTTP_METHOD.GET);

			if (!restResult.isFailed()) {
				if (restResult.getJson() != null) {

					if (restResult.getJson().has("member")) {
						JSONArray members = restResult.getJson().getJSONArray("member");
						if (members != null && members.length()>0) {
							
							for (int idx=0; idx< members.length();idx++) {
								JSONObject member = members.getJSONObject(idx);
								
								if (member.has("model")) {
									
									JSONObject memberModel = member.getJSONObject("model");
									if (memberModel.has("member")) {
										JSONArray memberModelsArray = memberModel.getJSONArray("member");
										
										for (int idx2=0; idx2< memberModelsArray.length();idx2++) {
											JSONObject memberModel2 = memberModelsArray.optJSONObject(idx2);
	
											String modelIdentifier = memberModel2.getString("identifier");
	
											if (modelIdentifier!=null && modelIdentifier.equals(type_id)) {
											
												String modelVersionIdentifier = member.getString("identifier");
												
												// A version that lists the same model more than once
												// is added once.
												if (!expand_label_list.contains(modelVersionIdentifier)) {
													expand_value_list.add("");
													expand_label_list.add(modelVersionIdentifier);
												}
											}
										}
									}	
								}
								
							}
						}
					}
					
				}
				
			}
			
			LOGGER.debug ("found [" + expand_label_list.size()+ "] expand results" );
			
			result = new ExpandResult(expand_value_list.toArray(new String[expand_value_list.size()]),
					expand_label_list.toArray(new String[expand_label_list.size()]));

		} catch (Exception e) {
			LOGGER.debug("Get ignorable error for [" + type_id + "]: " + e.getMessage());

		} finally {
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("getAllModelVersions in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}

		return result;
	}

	
	/**
	 * Reads a model version by id and wraps it when exactly one member comes back, otherwise
	 * returns null; exceptions become EnoviaException. getBusinessObject uses it as one of its
	 * configuration lookups.
	 */
	private static EnoviaRestObject getModelVersionForId(TDXWsConnector conector, String type_id) throws EnoviaException {

		String taskName = "TDXWsAdapter.getModelForId";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(taskName);
		EnoviaRestObject result=null;

		
		try {
			String targetUrl = conector.getSpaceUrl() +
					"/resources/v1/modeler/dspfl/dspfl:ModelVersion/"+type_id;
			MultiHashMap requestParams = conector.getParameterWithTenant();
			RestResult restResult = conector.getRestResult(targetUrl, requestParams, null, null, null, TDXWsConnector.HTTP_METHOD.GET);

			if (!restResult.isFailed()) {
				if (restResult.getJson() != null) {
					LOGGER.debug("getModelForId ["+type_id+"] \n" + restResult.getJson().toString(2));
					
					if (restResult.getJson().has("member")) {
						JSONArray members = restResult.getJson().getJSONArray("member");
						if (members != null && members.length()>0) {
							if (members!=null && members.length()==1) {
								JSONObject member = members.getJSONObject(0);
								result=new EnoviaRestObject(member);
							}
							
						}
					}
					
				}
			}
			
			
		} catch (Exception e) {

			throw new EnoviaException("Failed to getRestResult"+e.getMessage(),e);
		} finally {
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("getModelForId in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}

		return result;
	}


	/**
	 * Same as getModelVersionForId, for the model resource; getBusinessObject tries this lookup
	 * first among the configuration kinds.
	 */
	private static EnoviaRestObject getModelForId(TDXWsConnector conector, String type_id) throws EnoviaException {

		String taskName = "TDXWsAdapter.getModelForId";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(taskName);
		EnoviaRestObject result=null;

		
		try {
			String targetUrl = conector.getSpaceUrl() +
					"/resources/v1/modeler/dspfl/dspfl:Model/"+type_id;
			MultiHashMap requestParams = conector.getParameterWithTenant();
			RestResult restResult = conector.getRestResult(targetUrl, requestParams, null, null, null, TDXWsConnector.HTTP_METHOD.GET);

			if (!restResult.isFailed()) {
				if (restResult.getJson() != null) {
					LOGGER.debug("getModelForId ["+type_id+"] \n" + restResult.getJson().toString(2));
					
					if (restResult.getJson().has("member")) {
						JSONArray members = restResult.getJson().getJSONArray("member");
						if (members != null && members.length()>0) {
							if (members!=null && members.length()==1) {
								JSONObject member = members.getJSONObject(0);
								result=new EnoviaRestObject(member);
							}
							
						}
					}
					
				}
			}
			
			
		} catch (Exception e) {

			throw new EnoviaException("Failed to getRestResult"+e.getMessage(),e);
		} finally {
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("getModelForId in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}

		return result;
	}

	/**
	 * Same single-member read, for variability groups; last of the configuration lookups in
	 * getBusinessObject.
	 */
	private static EnoviaRestObject getVariabilityGroupForId(TDXWsConnector conector, String type_id) throws EnoviaException {

		String taskName = "TDXWsAdapter.getVariabilityGroupForId";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(taskName);
		EnoviaRestObject result=null;

		
		try {
			String targetUrl = conector.getSpaceUrl() +
					"/resources/v1/modeler/dspfl/dspfl:VariabilityGroup/"+type_id;
			MultiHashMap requestParams = conector.getParameterWithTenant();
			RestResult restResult = conector.getRestResult(targetUrl, requestParams, null, null, null, TDXWsConnector.HTTP_METHOD.GET);

			if (!restResult.isFailed()) {
				if (restResult.getJson() != null) {
					LOGGER.debug("getVariabilityGroupForId ["+type_id+"] \n" + restResult.getJson().toString(2));
					
					if (restResult.getJson().has("member")) {
						JSONArray members = restResult.getJson().getJSONArray("member");
						if (members != null && members.length()>0) {
							if (members!=null && members.length()==1) {
								JSONObject member = members.getJSONObject(0);
								result=new EnoviaRestObject(member);
							}
							
						}
					}
					
				}
			}
			
			
		} catch (Exception e) {

			throw new EnoviaException("Failed to getRestResult"+e.getMessage(),e);
		} finally {
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("getVariabilityGroupForId in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}

		return result;
	}

	/**
	 * Same single-member read, for variants.
	 */
	private static EnoviaRestObject getVariantForId(TDXWsConnector conector, String type_id) throws EnoviaException {

		String taskName = "TDXWsAdapter.getVariantForId";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(taskName);
		EnoviaRestObject result=null;

		
		try {
			String targetUrl = conector.getSpaceUrl() +

					"/resources/v1/modeler/dspfl/dspfl:Variant/"+type_id;
			MultiHashMap requestParams = conector.getParameterWithTenant();
			RestResult restResult = conector.getRestResult(targetUrl, requestParams, null, null, null, TDXWsConnector.HTTP_METHOD.GET);

			if (!restResult.isFailed()) {
				if (restResult.getJson() != null) {
					LOGGER.debug("getModelForId ["+type_id+"] \n" + restResult.getJson().toString(2));
					
					if (restResult.getJson().has("member")) {
						JSONArray members = restResult.getJson().getJSONArray("member");
						if (members != null && members.length()>0) {
							if (members!=null && members.length()==1) {
								JSONObject member = members.getJSONObject(0);
								result=new EnoviaRestObject(member);
							}
							
						}
					}
					
				}
			}
			
			
		} catch (Exception e) {

			throw new EnoviaException("Failed to getRestResult"+e.getMessage(),e);
		} finally {
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("getVariantForId in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}

		return result;
	}

	/**
	 * Reads one product configuration under a model version with the criteria mask, returning the
	 * single member or null.
	 */
	public static IEnoviaObject getProductConfigurationForModelVersion(TDXWsConnector conector, String typeId,
			String configId) throws EnoviaException {

		String taskName = "TDXWsAdapter.getProductConfigurationForModelVersion";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(taskName);
		EnoviaRestObject result=null;

		
		try {
			String targetUrl = conector.getSpaceUrl() +
					"/resources/v1/modeler/dspfl/dspfl:ModelVersion/"+typeId+"/dspfl:ProductConfiguration/"+configId;
			MultiHashMap requestParams = conector.getParameterWithTenant();
			requestParams.addValue("$mask", "dsmvpfl:ProductConfigurationCriteriaMask");
			RestResult restResult = conector.getRestResult(targetUrl, requestParams, null, null, null, TDXWsConnector.HTTP_METHOD.GET);

			if (!restResult.isFailed()) {
				if (restResult.getJson() != null) {
					LOGGER.debug("getProductConfigurationForModelVersion ["+typeId+"]["+configId+"] \n" + restResult.getJson().toString(2));
					
					if (restResult.getJson().has("member")) {
						JSONArray members = restResult.getJson().getJSONArray("member");
						if (members != null && members.length()>0) {
							if (members!=null && members.length()==1) {
								JSONObject member = members.getJSONObject(0);
								result=new EnoviaRestObject(member);
							}
							
						}
					}
					
				}
			}
			
			
		} catch (Exception e) {

			throw new EnoviaException("Failed to getRestResult"+e.getMessage(),e);
		} finally {
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("getProductConfigurationForModelVersion in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}
		return result;
	}

	/**
	 * Reads one option of a variability group, addressed by group id and option id, returning the
	 * single member or null.
	 */
	public static IEnoviaObject getOptionForVariabilityOption(TDXWsConnector conector, String typeId,
			String relId) throws EnoviaException {

		String taskName = "TDXWsAdapter.getOptionForVariabilityOption";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(taskName);
		EnoviaRestObject result=null;

		
		try {
			String targetUrl = conector.getSpaceUrl() +
					"/resources/v1/modeler/dspfl/dspfl:VariabilityGroup/"+typeId+"/dspfl:Option/"+relId;
			MultiHashMap requestParams = conector.getParameterWithTenant();
			RestResult restResult = conector.getRestResult(targetUrl, requestParams, null, null, null, TDXWsConnector.HTTP_METHOD.GET);

			if (!restResult.isFailed()) {
				if (restResult.getJson() != null) {
					LOGGER.debug("getOptionForVariabilityOption ["+typeId+"]["+relId+"] \n" + restResult.getJson().toString(2));
					
					if (restResult.getJson().has("member")) {
						JSONArray members = restResult.getJson().getJSONArray("member");
						if (members != null && members.length()>0) {
							if (members!=null && members.length()==1) {
								JSONObject member = members.getJSONObject(0);
								result=new EnoviaRestObject(member);
							}
							
						}
					}
					
				}
			}
			
			
		} catch (Exception e) {

			throw new EnoviaException("Failed to getRestResult"+e.getMessage(),e);
		} finally {
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("getOptionForVariabilityOption in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}
		return result;
	}

	/**
	 * Reads one value of a variant, addressed by variant id and value id, returning the single
	 * member or null.
	 */
	public static IEnoviaObject getVariantValueForVariant(TDXWsConnector conector, String typeId,
			String relId) throws EnoviaException {

		String taskName = "TDXWsAdapter.getVariantValueForVariant";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(taskName);
		EnoviaRestObject result=null;

		
		try {
			String targetUrl = conector.getSpaceUrl() +
					"/resources/v1/modeler/dspfl/dspfl:Variant/"+typeId+"/dspfl:VariantValue/"+relId;
			MultiHashMap requestParams = conector.getParameterWithTenant();
			RestResult restResult = conector.getRestResult(targetUrl, requestParams, null, null, null, TDXWsConnector.HTTP_METHOD.GET);

			if (!restResult.isFailed()) {
				if (restResult.getJson() != null) {
					LOGGER.debug("getVariantValueForVariant ["+typeId+"]["+relId+"] \n" + restResult.getJson().toString(2));
					
					if (restResult.getJson().has("member")) {
						JSONArray members = restResult.getJson().getJSONArray("member");
						if (members != null && members.length()>0) {
							if (members!=null && members.length()==1) {
								JSONObject member = members.getJSONObject(0);
								result=new EnoviaRestObject(member);
							}
							
						}
					}
					
				}
			}
			
			
		} catch (Exception e) {

			throw new EnoviaException("Failed to getRestResult"+e.getMessage(),e);
		} finally {
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("getVariantValueForVariant in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}
		return result;
	}

	/**
	 * Fetches the object at a relative path and its parent two path segments up, and returns
	 * [parent, object], or null unless both were found. For example,
	 * .../dspfl:Variant/V1/dspfl:VariantValue/X has the parent .../dspfl:Variant/V1.
	 */
	public static IEnoviaObject[] getConfigObjectsForRelativepath(TDXWsConnector conector, String relativePath) throws EnoviaException {

		String taskName = "TDXWsAdapter.getConfigObjectsForRelativepath";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(taskName);
		IEnoviaObject[] result=null;
		try {
			
			// first get the object at the relative path itself
			result=new IEnoviaObject[2];

			String targetUrl = conector.getSpaceUrl() +relativePath;
			MultiHashMap requestParams = conector.getParameterWithTenant();
			
			RestResult restResult = conector.getRestResult(targetUrl, requestParams, null, null, null, TDXWsConnector.HTTP_METHOD.GET);

			if (!restResult.isFailed()) {
				if (restResult.getJson() != null) {
					LOGGER.debug("getConfigObjectsForRelativepath ["+relativePath+"] \n" + restResult.getJson().toString(2));
					
					if (restResult.getJson().has("member")) {
						JSONArray members = restResult.getJson().getJSONArray("member");
						if (members != null && members.length()>0) {
							if (members!=null && members.length()==1) {
								JSONObject member = members.getJSONObject(0);
								result[1]=new EnoviaRestObject(member);
							}
							
						}
					}
					
				}
			}
			//now try to get parent (two path segments up)
			String selectedOptionsInfoParent = relativePath.substring(0, relativePath.lastIndexOf("/"));
			// The second cut removes the collection segment; a path with fewer than two slashes
			// throws and becomes EnoviaException.
			selectedOptionsInfoParent = selectedOptionsInfoParent.substring(0, selectedOptionsInfoParent.lastIndexOf("/"));
			LOGGER.debug("selectedOptionsInfoParent ["+selectedOptionsInfoParent+"]");
			
			// requestParams from the first request is reused for the parent request.
			restResult = conector.getRestResult(conector.getSpaceUrl() +selectedOptionsInfoParent, requestParams, null, null, null, TDXWsConnector.HTTP_METHOD.GET);
			if (!restResult.isFailed()) {
				if (restResult.getJson() != null) {
					LOGGER.debug("getConfigObjectsForRelativepath ["+relativePath+"] \n" + restResult.getJson().toString(2));
					
					if (restResult.getJson().has("member")) {
						JSONArray members = restResult.getJson().getJSONArray("member");
						if (members != null && members.length()>0) {
							if (members!=null && members.length()==1) {
								JSONObject member = members.getJSONObject(0);
								result[0]=new EnoviaRestObject(member);
							}
							
						}
					}
					
				}
				
			}
			
			
			if (result[0]==null || result[1]==null) {
				result=null;
			}
		} catch (Exception e) {

			throw new EnoviaException("Failed to getRestResult"+e.getMessage(),e);
		} finally {
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("getVariantValueForVariant in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}
		return result;
	}
	
	/**
	 * Reads a person's collaborative spaces and returns one pair per organization and role couple:
	 * a full name role.organization.space, and a display title built the same way from the role's
	 * nls and the titles. Role "Leader", organization "OrgA" and space "Common" give
	 * "Leader.OrgA.Common". Returns null when the request fails or has no JSON, and an empty list
	 * when there are no collabspaces.
	 */
	public static List<String[]> getRoleInfoForUser(TDXWsConnector conector, String typeId) throws EnoviaException {

		
		String taskName = "TDXWsAdapter.getRoleInfoForUser";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(taskName);
		List<String[]> result= null;

		
		try {
			String targetUrl = conector.getSpaceUrl() +
					"/resources/modeler/pno/person/"+typeId;
			MultiHashMap requestParams = conector.getParameterWithTenant();
			// select is given twice, once per requested field.
			requestParams.addValue("select", "collabspaces");
			requestParams.addValue("select", "isactive");

			
			Map<String,String> header = new HashMap<>();
			String ls = conector.getLanguage();
			// Accept-Language follows the connector's language and is "en" when none is set.
			if (StringUtil.isNullOrEmpty(ls)) {
				ls="en";
			}
			header.put("Accept-Language", ls);
			
			RestResult restResult = conector.getRestResult(targetUrl, requestParams, null, null, header, TDXWsConnector.HTTP_METHOD.GET);

			if (!restResult.isFailed()) {
				if (restResult.getJson() != null) {
					if (result == null) {
						result = new ArrayList<>();
					}
					
					LOGGER.debug("getRoleInfoForUser ["+typeId+"] \n" + restResult.getJson().toString(2));
					
					
					if (restResult.getJson().has("collabspaces")) {
						if (restResult.getJson().has("isactive")) {
							// isactive is read for the log line only and does not filter the
							// roles.
							boolean active = restResult.getJson().getBoolean("isactive");
							LOGGER.debug("User [" + typeId + "] isactive [" + active +"]");
						}
						
						JSONArray collabspaces = restResult.getJson().getJSONArray("collabspaces");
						
						if (collabspaces != null) {
							for (Object collabspaceObj : collabspaces) {
								
								if (collabspaceObj instanceof JSONObject) {
									String collabspaceName= ((JSONObject)collabspaceObj).getString("name");
									String collabspaceTitle= ((JSONObject)collabspaceObj).getString("title");
									if (((JSONObject)collabspaceObj).has("couples")) {
										
										JSONArray couples = ((JSONObject)collabspaceObj).getJSONArray("couples");

										if (couples != null) {
											for (Object coupleObj : couples) {
												
												if (coupleObj instanceof JSONObject) {
													if (((JSONObject)coupleObj).has("organization") && ((JSONObject)coupleObj).has("role")) {
														JSONObject org = ((JSONObject)coupleObj).getJSONObject("organization");
														String organizationName= org.getString("name");
														String organizationTitle= org.getString("title");

														JSONObject role = ((JSONObject)coupleObj).getJSONObject("role");
														String roleName= role.getString("name");
														String roleNLS= role.getString("nls");

														String roleFullName = roleName + "."+ organizationName + "."+ collabspaceName;
														String roleFullTitle = roleNLS + "."+ organizationTitle + "."+ collabspaceTitle;
														
														result.add(new String[]{roleFullName, roleFullTitle});
														
													}
												}
											}
										}
									}
								}
						}
						
						}
						
					}
					
				}
				
			}
			
			
		} catch (Exception e) {

			throw new EnoviaException("Failed to getRestResult"+e.getMessage(),e);
		} finally {
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("getRoleInfoForUser in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}

		return result;
		
	}
	

	/**
	 * Returns the person's preferred credentials as role.organization.space, or null when the
	 * request fails or any of the three parts is missing.
	 */
	public static String getPreferredCredentials(TDXWsConnector conector, String typeId) throws EnoviaException {
		
		String taskName = "TDXWsAdapter.getPreferredCredentials";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(taskName);
		String result= null;

		try {
			String targetUrl = conector.getSpaceUrl() +
					"/resources/modeler/pno/person/"+typeId;
			MultiHashMap requestParams = conector.getParameterWithTenant();
			requestParams.addValue("select", "preferredcredentials");
			
			Map<String,String> header = new HashMap<>();
			String ls = conector.getLanguage();
			if (StringUtil.isNullOrEmpty(ls)) {
				ls="en";
			}
			header.put("Accept-Language", ls);
			RestResult restResult = conector.getRestResult(targetUrl, requestParams, null, null, header, TDXWsConnector.HTTP_METHOD.GET);

			if (!restResult.isFailed()) {
				if (restResult.getJson() != null) {
					LOGGER.debug("getPreferredCredentials ["+typeId+"] \n" + restResult.getJson().toString(2));
					
					if (restResult.getJson().has("preferredcredentials")) {
						JSONObject preferredcredentials = restResult.getJson().getJSONObject("preferredcredentials");
						if (preferredcredentials != null) {
							
							if (preferredcredentials.has("organization") 
									&& preferredcredentials.has("collabspace") &&	preferredcredentials.has("role")) {
								JSONObject org = preferredcredentials.getJSONObject("organization");
								String organizationName= org.getString("name");
								
								JSONObject collabspace = preferredcredentials.getJSONObject("collabspace");
								String collabspaceName= collabspace.getString("name");
								
								JSONObject role = preferredcredentials.getJSONObject("role");
								String roleName= role.getString("name");
								
								String roleFullName = roleName + "."+ organizationName + "."+ collabspaceName;
								LOGGER.debug("preferredName [" + typeId+ "]: " + roleFullName);
								result = roleFullName;
							}
							
						}
					}
					
				}
			}
		} catch (Exception e) {

			throw new EnoviaException("Failed to getRestResult"+e.getMessage(),e);
		} finally {
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("getPreferredCredentials in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}
		return result;
	}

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
        final String name = "TDXWsAdapter.updateEffectivity";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            boolean  attachedmodel = false;
            RestResult res = conn.getRestResult(conn.getSpaceUrl()+"/resources/v1/modeler/dseng/dseng:EngItem/" + itemID + "/dscfg:Configured", conn.getParameterWithTenant(), null, null, null, HTTP_METHOD.GET);
            if (!res.isFailed() && res.getJson() != null && res.getJson().has("member")) {
                JSONArray arr = res.getJson().getJSONArray("member");
                // The configured-item reply must have exactly one member; the model counts as
                // attached when an entry of its configurationCtxt.member has the model's name.
                if(arr != null && arr.length() > 0 && arr.length() == 1) {
                    JSONObject obj = arr.getJSONObject(0);
                    if(obj.has("configurationCtxt")) {
                        obj = obj.getJSONObject("configurationCtxt");
                        if(obj.has("member")) {
                            arr = obj.getJSONArray("member");
                            if(arr != null && arr.length() > 0) {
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
            if(!attachedmodel) {
                // When the model is not attached, it is found by name through
                // configurationModelQuery, where modelName acts as a wildcard pattern, and the
                // first id is attached.
                final String oidsModel[] = configurationModelQuery(conn, modelName, (short)1);
                if(oidsModel == null || oidsModel.length <= 0 || StringUtil.isNullOrEmpty(oidsModel[0]))
                    throw new EnoviaException("Model with name [" + modelName + "] not found in 3DEXPERIENCE");

                attachConfigurationContext(conn, oidsModel[0], itemID);
            }
            // hasChildEffectivities with "Variant" is true when some member lists "Variant" among
            // its enabled criteria with items in context, or holds a non-empty criteria string.
            if(!hasChildEffectivities(conn,itemID,"Variant")) {
                updateConfiguredCriteria(conn, itemID, new String[]{"Variant"});
            }
            setVariant(conn, itemID, variantName, variantUID);
           
        }catch(EnoviaException ex){
            // EnoviaException passes through unchanged, so the not-found message above reaches the
            // caller as written; other exceptions are wrapped.
            throw ex;
        }catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("updateEffectivity in millis " + (nEnd - nStart));
            Tasklogger.end3DEXPFunction(name);
        }
    }

    /**
     * Posts a one-element list referencing the instance variantUID under itemID to the
     * unsetVariant service. Any failure throws; the EnoviaException raised inside is caught below
     * and wrapped once more, so its message gains the "Failed to getRestResult" prefix.
     */
    public static void unsetVariant(TDXWsConnector conn, String itemID, String variantUID) throws EnoviaException {
        final String name = "TDXWsAdapter.unsetVariant";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            String restPath = conn.getSpaceUrl() + "/resources/v1/modeler/dscfg/invoke/dscfg:unsetVariant";
            JSONArray list = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("identifier", variantUID);
            obj.put("type", "dseng:EngInstance");
            obj.put("source", conn.getSpaceUrl());
            obj.put("relativePath", "/resources/v1/modeler/dseng/dseng:EngItem/" + itemID + "/dseng:EngInstance/" + variantUID);
            list.put(obj);

            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), "application/json;charset=UTF-8",list.toString(), null, HTTP_METHOD.POST);
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to unsetVariant for [" + itemID + "][" + variantUID + "]: " + res.message;
                if(res.json != null)
                   sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOGGER.error(sMsg);
                throw new EnoviaException("Failed to unsetVariant: " + sMsg);
            }
            LOGGER.info("unsetVariant for " + variantUID);
            LOGGER.debug(res.json.toString(2));
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("unsetVariant in millis " + (nEnd - nStart));
            Tasklogger.end3DEXPFunction(name);
        }
    }


    /**
     * Sends the same request as unsetVariant with variantContent added: the instance variantUID
     * under itemID gets variantTitle as its content. Failures are wrapped twice in the same way.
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
            obj.put("variantContent", variantTitle);
            obj.put("type", "dseng:EngInstance");
            obj.put("source", conn.getSpaceUrl());
            obj.put("relativePath", "/resources/v1/modeler/dseng/dseng:EngItem/" + itemID + "/dseng:EngInstance/" + variantUID);
            list.put(obj);

            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), "application/json;charset=UTF-8",list.toString(), null, HTTP_METHOD.POST);
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to unsetVariant for [" + itemID + "][" + variantUID + "]: " + res.message;
                if(res.json != null)
                   sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOGGER.error(sMsg);
                throw new EnoviaException("Failed to setVariant: " + sMsg);
            }
            LOGGER.info("setVariant for " + variantUID);
            LOGGER.debug(res.json.toString(2));
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("setVariant in millis " + (nEnd - nStart));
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
        // Attaches a model, by its id, as configuration context of the item; type Model and the
        // model's relative path identify it.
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
            obj.put("relativePath", "/resources/v1/modeler/dspfl/dspfl:Model/" + modelName);
            list.put(obj);

            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), "application/json;charset=UTF-8",list.toString(), null, HTTP_METHOD.POST);
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to attach Model [" + modelName + "] to [" + itemID + "]: " + res.message;
                if(res.json != null)
                    sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOGGER.error(sMsg);
                throw new EnoviaException("Failed to attach model: " + sMsg);
            }
            LOGGER.info("attached model " + modelName + " to " + itemID);
            LOGGER.debug(res.json.toString(2));
        }  catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("attachConfigurationContext in millis " + (nEnd - nStart));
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
        // Detaches with the model id as identifier, but with the item's own type and relative path
        // in the reference.
        final String name = "TDXWsAdapter.detachConfigurationContext";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            String restPath = conn.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + itemID + "/dscfg:Configured/detach";
            JSONArray list = new JSONArray();
            JSONObject obj = new JSONObject();
            obj.put("identifier", modelName);
            obj.put("type", "dseng:EngItem");
            obj.put("source", conn.getSpaceUrl());
            obj.put("relativePath", "/resources/v1/modeler/dseng/dseng:EngItem/" + itemID);
            list.put(obj);

            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), "application/json;charset=UTF-8",list.toString(), null, HTTP_METHOD.POST);
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to detach Model [" + modelName + "] to [" + itemID + "]: " + res.message;
                if(res.json != null)
                    sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOGGER.error(sMsg);
                throw new EnoviaException("Failed to detach model: " + sMsg);
            }
            LOGGER.info("detached model " + modelName + " from " + itemID);
            LOGGER.debug(res.json.toString(2));
        }  catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("detachConfigurationContext in millis " + (nEnd - nStart));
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
        // PATCHes the item's configured block with enabledCriteria set to the given array, such as
        // ["Variant"] from updateEffectivity.
        final String name = "TDXWsAdapter.updateConfiguredCriteria";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            String restPath = conn.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + itemID + "/dscfg:Configured";
            JSONObject obj = new JSONObject();
            obj.put("enabledCriteria", criteria);

            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), "application/json;charset=UTF-8",obj.toString(), null, HTTP_METHOD.PATCH);
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to updateConfiguredCriteria [" + itemID + "]: " + res.message;
                if(res.json != null)
                    sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOGGER.error(sMsg);
                throw new EnoviaException("Failed to update the configured criteria: " + sMsg);
            }
            LOGGER.debug("updateConfiguredCriteria [" + itemID + "] \n" + res.json.toString(2));
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("updateConfiguredCriteria in millis " + (nEnd - nStart));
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
        // Creates a model of type Products together with its first version in one POST and returns
        // {modelID, identifier} from the single reply member, or null when the reply lacks either.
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
            LOGGER.debug("payLoad for createModelAndModelVersion [" + payload + "]");

            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), "application/json;charset=UTF-8",payload.toString(), null, HTTP_METHOD.POST);
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to createModelAndModelVersion [" + modelName + "][" + versionName + "]: " + res.message;
                if(res.json != null)
                    sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOGGER.error(sMsg);
                throw new EnoviaException("Failed to create a model/model version: " + sMsg);
            }
            LOGGER.debug("createModelAndModelVersion [" + modelName + "][" + versionName + "] \n" + res.json.toString(2));
            
            JSONArray arr = res.json.getJSONArray("member");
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
            LOGGER.debug("createModelAndModelVersion in millis " + (nEnd - nStart));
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
        // Reads the model with the root-version mask and returns the identifier of its single root
        // version, or null. Both the model reply and its rootVersion.member must have exactly one
        // entry.
        final String name = "TDXWsAdapter.getRootModelVersion";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            String restPath = conn.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:Model/" + modelName;
            //need to provide a query param 
            MultiHashMap<String,String> param = conn.getParameterWithTenant();
            param.addValue("$mask", "dsmvpfl:ModelRootVersionMask");
            RestResult res = conn.getRestResult(restPath, param, null, null, null, HTTP_METHOD.GET);
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to getRootModelVersion [" + modelName + "]: " + res.message;
                if(res.json != null)
                   sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOGGER.error(sMsg);
                throw new EnoviaException("Failed to get the root model version: " + sMsg);
            }
            LOGGER.debug("getRootModelVersion [" + modelName + "] \n" + res.json.toString(2));
            JSONArray arr = res.json.getJSONArray("member");
            if(arr != null && arr.length() == 1) {
                for(int i=0; i<arr.length();i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    if(obj.has("rootVersion")) {
                        JSONObject child = obj.getJSONObject("rootVersion");
                        if(child != null) {
                            arr = child.getJSONArray("member");
                            if(arr != null && arr.length() == 1) {
                                JSONObject element = arr.getJSONObject(0);
                                if(element.has("identifier")) {
                                    return element.getString("identifier");
                                }
                            }
                        }
                        // After the first member with a rootVersion, the loop stops whether or not
                        // an identifier was found.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("getRootModelVersion in millis " + (nEnd - nStart));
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
        // Returns every variant name mapped to its id. On a duplicate name the later id wins and
        // the replaced id is logged: two variants named Color with ids V1 then V2 keep V2 and log
        // V1.
        final String name = "TDXWsAdapter.getAllVariants";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            String restPath = conn.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:Variant";
            
            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), null, null, null, HTTP_METHOD.GET);
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to getAllVariants: " + res.message;
                if(res.json != null)
                   sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOGGER.error(sMsg);
                throw new EnoviaException("Failed to get the root model version: " + sMsg);
            }
            Map<String,String> mVariants = new HashMap<>();
            LOGGER.debug("getAllVariants \n" + res.json.toString(2));
            JSONArray arr = res.json.getJSONArray("member");
            if(arr != null && arr.length() > 0) {
                for(int i=0; i<arr.length();i++) {
                    JSONObject obj = arr.getJSONObject(i);
                    String variantname = obj.getString("name");
                    String old = mVariants.put(variantname, obj.getString("id"));
                    if(old != null) {
                        LOGGER.error("Found duplicate VariantName [" + old + "]");
                    }
                }
            }
            return mVariants;
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            long nEnd = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("getAllVariants in millis " + (nEnd - nStart));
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
        // Creates one variant with versionName "-" and type Variant; returns the new id, or null
        // when the reply holds no single member with an id.
        final String name = "TDXWsAdapter.createVariant";
        long nStart = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(name);
        try {
            String restPath = conn.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:Variant";
            JSONObject payload = new JSONObject();
            JSONArray list = new JSONArray();
            JSONObject model = new JSONObject();
            model.put("versionName", "-");
            model.put("type", "Variant");
            JSONObject attributes = new JSONObject();
            attributes.put("title", title);
            attributes.put("name", modelName);
            model.put("attributes", attributes);
            list.put(model);
            payload.put("items", list);
            LOGGER.debug("payLoad for createVariant [" + payload + "]");

            RestResult res = conn.getRestResult(restPath, conn.getParameterWithTenant(), "application/json;charset=UTF-8",payload.toString(), null, HTTP_METHOD.POST);
            if (res.isFailed() || res.json == null) {
                String sMsg = "Failed to createVariant [" + modelName + "]: " + res.message;
                if(res.json != null)
                   sMsg += " " + res.json.toString().replaceAll("\n", "");

                LOGGER.error(sMsg);
                throw new EnoviaException("Failed to create a variant: " + sMsg);
            }
            LOGGER.debug("createVariant [" + modelName + "] \n" + res.json.toString(2));
            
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
            LOGGER.debug("createVariant in millis " + (nEnd - nStart));
            Tasklogger.end3DEXPFunction(name);
        }
        return null;
    }

    /**
     * Maps each value name of a variant to its id; duplicate names keep the last id without a
     * message.
     */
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
                String msg = "Failed to getAllVariantValues [" + variantUid + "]: " + res.getMessage();
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOGGER.error(msg);
                throw new EnoviaException("Failed to get all variant values: " + msg);
            }

            Map<String, String> valueMap = new HashMap<>();
            LOGGER.debug("getAllVariantValues [" + variantUid + "] \n" + res.json.toString(2));

            if(res.json.has("member")) {
                JSONArray jArray = res.json.getJSONArray("member");
                if(jArray != null && jArray.length() > 0) {

                    for(int i=0; i < jArray.length(); i++) {
                        JSONObject val = jArray.getJSONObject(i);
                        valueMap.put(val.getString("name"), val.getString("id"));
                    }

                }
            }

            return valueMap;

        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("getAllVariantValues in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }


    /**
     * Creates one value with sequenceNumber 1 and an empty versionName, returning its id or null.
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
            attributes.put("sequenceNumber", 1);

            valObj.put("attributes", attributes);

            items.put(valObj);
            payLoad.put("items", items);


            LOGGER.debug("payLoad for createVariantValue [" + payLoad + "]");

            RestResult res = con.getRestResult(con.getSpaceUrl() + service,
                    con.getParameterWithTenant(),
                    "application/json;charset=UTF-8",
                    payLoad.toString(),
                    null,
                    TDXWsConnector.HTTP_METHOD.POST
            );
            if (res.isFailed() || res.json == null) {
                String msg = "Failed to createVariantValue [" + variantUid + "][" + valueName + "]: " + res.getMessage();
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOGGER.error(msg);
                throw new EnoviaException("Failed to create a variant value: " + msg);
            }

            LOGGER.debug("createVariantValue [" + valueName + "] \n" + res.json.toString(2));
            String valueUid = null;

            JSONArray jArray = res.json.getJSONArray("member");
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
            LOGGER.debug("createVariantValue in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }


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
                String msg = "Failed to getAllocatedVariantAndValues [" + modelVersion + "]: " + res.getMessage();
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOGGER.error(msg);
                throw new EnoviaException("Failed to get all allocated variants and values: " + msg);
            }

            // FORMAT variantId -> <instanceId, valueIds>
            Map<String, Map<String, String[]>> varAndValMap = new HashMap<>();
            LOGGER.debug("getAllocatedVariantAndValues [" + modelVersion + "] \n" + res.json.toString(2));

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

                        // Instances without a variant block are skipped, and value ids are read
                        // only inside this branch.
                        if(val.has("variant")) {
                            JSONArray varArray = val.getJSONObject("variant").getJSONArray("member");

                            // varId stays null unless variant.member has exactly one entry with an
                            // id, and null is then used as the map key.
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
                            instanceIdMap.put(instId, valueIds.toArray(new String[valueIds.size()]));
                            // Each variant gets a fresh inner map, so a second instance for the
                            // same variant replaces the first: instances I1 and I2 both on V1
                            // leave only {V1: {I2: ...}}.
                            varAndValMap.put(varId, instanceIdMap);
                        }

                    }
                }
            }

            return varAndValMap;

        } catch (Exception e) {
            // This method alone logs the wrapped message at error level before rethrowing; the
            // others rely on the caller or on the earlier LOGGER.error.
            String msg = "Failed to getRestResult " + e.getMessage();
            LOGGER.error(msg);
            throw new EnoviaException(msg, e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("getAllocatedVariantAndValues in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }


    /**
     * Deletes a variant instance from a model version; a reply without JSON counts as failure and
     * throws.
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
                String msg = "Failed to deallocateVariantInstance [" + modelVersion + "][" + variantInstanceId + "]: " + res.getMessage();
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOGGER.error(msg);
                throw new EnoviaException("Failed to deallocated variant instance: " + msg);
            }

            LOGGER.debug("deallocateVariantInstance [" + modelVersion + "][" + variantInstanceId + "] \n" + res.json.toString(2));

        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("deallocateVariantInstance in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }


    /**
     * Detaches one value from a variant instance, referencing it by id, identifier and a relative
     * path under its variant.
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
            valObj.put("relativePath", "/resources/v1/modeler/dspfl/dspfl:Variant/" + variantId + "/dspfl:VariantValue/" + variantValueId);

            items.put(valObj);
            payLoad.put("value", items);


            LOGGER.debug("payLoad for deallocateVariantValueFromInstance [" + payLoad + "]");

            RestResult res = con.getRestResult(con.getSpaceUrl() + service,
                    con.getParameterWithTenant(),
                    "application/json;charset=UTF-8",
                    payLoad.toString(),
                    null,
                    TDXWsConnector.HTTP_METHOD.POST
            );
            if (res.isFailed() || res.json == null) {
                String msg = "Failed to deallocateVariantValueFromInstance [" + modelVersion + "][" + variantInstanceId +
                        "][" + variantId + "][" + variantValueId + "]: " + res.getMessage();
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOGGER.error(msg);
                throw new EnoviaException("Failed to deallocated variant instance: " + msg);
            }

            LOGGER.debug("deallocateVariantValueFromInstance [" + modelVersion + "][" + variantInstanceId +
                    "][" + variantId + "][" + variantValueId + "] \n" + res.json.toString(2));

        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("deallocateVariantValueFromInstance in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }


    /**
     * Attaches the listed values to an existing variant instance in one request; valueIdsPrint
     * feeds just the log and error text.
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


            LOGGER.debug("payLoad for allocateVariantValuesToInstance [" + payLoad + "]");

            RestResult res = con.getRestResult(con.getSpaceUrl() + service,
                    con.getParameterWithTenant(),
                    "application/json;charset=UTF-8",
                    payLoad.toString(),
                    null,
                    TDXWsConnector.HTTP_METHOD.POST
            );
            if (res.isFailed() || res.json == null) {
                String msg = "Failed to allocateVariantValuesToInstance [" + modelVersion + "][" + variantInstanceId +
                        "][" + variantId + "][" + valueIdsPrint + "]: " + res.getMessage();
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOGGER.error(msg);
                throw new EnoviaException("Failed to allocated variant values to instance: " + msg);
            }

            LOGGER.debug("allocateVariantValuesToInstance [" + modelVersion + "][" + variantInstanceId +
                    "][" + variantId + "][" + valueIdsPrint + "] \n" + res.json.toString(2));

        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("allocateVariantValuesToInstance in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }


    /**
     * Creates a new variant instance on a model version with constraint Must and sequenceNumber 1,
     * referencing the variant and its listed values. Returns the new instance id or null.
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
            items.put(varObj);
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


            LOGGER.debug("payLoad for allocateVariantAndValues [" + payLoad + "]");

            RestResult res = con.getRestResult(con.getSpaceUrl() + service,
                    con.getParameterWithTenant(),
                    "application/json;charset=UTF-8",
                    payLoad.toString(),
                    null,
                    TDXWsConnector.HTTP_METHOD.POST
            );
            if (res.isFailed() || res.json == null) {
                String msg = "Failed to allocateVariantValuesToInstance [" + modelVersion + "]" +
                        "[" + variantId + "][" + valueIdsPrint + "]: " + res.getMessage();
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOGGER.error(msg);
                throw new EnoviaException("Failed to allocated variant and values: " + msg);
            }

            LOGGER.debug("allocateVariantAndValues [" + modelVersion +
                    "][" + variantId + "][" + valueIdsPrint + "] \n" + res.json.toString(2));

            // "member" : [ { "id" : "D8C5055D00001C0357DE7DBA0001486C"

            String instanceUid = null;
            JSONArray memberObj = res.json.getJSONArray("member");
            if(memberObj != null && memberObj.length() == 1) {
                instanceUid = memberObj.getJSONObject(0).getString("id");
            }

            LOGGER.debug("instanceUid [" + instanceUid + "]");
            return instanceUid;

        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("allocateVariantAndValues in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }


    /**
     * Creates a product configuration named configName with one chosen value per variant from
     * varAndValueMap, which maps variant id to value id, plus the chosen options from
     * optionAndValuesMap, and returns its id. The purpose is Evaluation and the title equals the
     * name.
     */
    public static String createProductConfiguration(TDXWsConnector con, String modelVersion, String configName,
                                              Map<String, String> varAndValueMap, Map<String, List<String>> optionAndValuesMap) throws EnoviaException {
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
            prodConfigObj.put("versionName", "-");
            prodConfigObj.put("type", "Product Configuration");

            JSONArray criterion = new JSONArray();
            // Each variant contributes a single value here, since the map holds one value id per
            // variant; option groups take lists instead.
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

            addOptionCriteria(con, criterion, optionAndValuesMap);
            prodConfigObj.put("selectedCriteria", criterion);

            JSONObject attr = new JSONObject();
            attr.put("name", configName);
            attr.put("title", configName);
            attr.put("purpose", "Evaluation");

            prodConfigObj.put("attributes", attr);

            LOGGER.debug("payLoad for createProductConfiguration [" + payLoad + "]");

            RestResult res = con.getRestResult(con.getSpaceUrl() + service,
                    con.getParameterWithTenant(),
                    "application/json;charset=UTF-8",
                    payLoad.toString(),
                    null,
                    TDXWsConnector.HTTP_METHOD.POST
            );
            if (res.isFailed() || res.json == null) {
                String msg = "Failed to createProductConfiguration [" + modelVersion + "][" + configName + "]: " + res.getMessage();
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOGGER.error(msg);
                throw new EnoviaException("Failed to create a product configuration: " + msg);
            }

            LOGGER.debug("createProductConfiguration [" + modelVersion + "][" + configName + "] \n" + res.json.toString(2));
            String productConfigUid = null;

            JSONArray jArray = res.json.getJSONArray("member");
            if(jArray != null && jArray.length() == 1) {
                JSONObject val = jArray.getJSONObject(0);
                productConfigUid = val.getString("id");
            }

            LOGGER.debug("productConfigurationUid [" + productConfigUid + "]");
            return productConfigUid;

        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("createProductConfiguration in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }



    /**
     * Replaces the selected criteria of an existing configuration through its modify service,
     * building them as createProductConfiguration does; nothing is returned.
     */
    public static void updateProductConfiguration(TDXWsConnector con, String modelVersion, String configUid,
                                                    Map<String, String> varAndValueMap, Map<String, List<String>> optionAndValuesMap) throws EnoviaException {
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
            addOptionCriteria(con, criterion, optionAndValuesMap);


            LOGGER.debug("payLoad for updateProductConfiguration [" + payLoad + "]");

            RestResult res = con.getRestResult(con.getSpaceUrl() + service,
                    con.getParameterWithTenant(),
                    "application/json;charset=UTF-8",
                    payLoad.toString(),
                    null,
                    TDXWsConnector.HTTP_METHOD.POST
            );
            if (res.isFailed() || res.json == null) {
                String msg = "Failed to updateProductConfiguration [" + modelVersion + "][" + configUid + "]: " + res.getMessage();
                if (res.json != null) {
                    msg += " " + res.json.toString().replaceAll("\n", "");
                }
                LOGGER.error(msg);
                throw new EnoviaException("Failed to update a product configuration: " + msg);
            }

            LOGGER.debug("updateProductConfiguration [" + modelVersion + "][" + configUid + "] \n" + res.json.toString(2));


        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endTime = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("updateProductConfiguration in millis " + (endTime - startTime));
            Tasklogger.end3DEXPFunction(methodName);
        }
    }
    /**
     * Adds one "Chosen" criterion per option value of each option group (multi-select features),
     * in the same shape as the variant criteria. A null map adds nothing.
     */
    private static void addOptionCriteria(TDXWsConnector con, JSONArray criterion, Map<String, List<String>> optionAndValuesMap) {
        // A null map adds no option criteria at all.
        if (optionAndValuesMap == null) {
            return;
        }
        for (String groupId : optionAndValuesMap.keySet()) {
            for (String valueId : optionAndValuesMap.get(groupId)) {
                // optionReference returns a fresh object and put returns that same object, so
                // status is set before it joins the array.
                criterion.put(optionReference(con, groupId, valueId).put("status", "Chosen"));
            }
        }
    }

    /**
     * Reference to an option of an option group (variability group), as the criteria and the
     * option group instances carry it.
     */
    private static JSONObject optionReference(TDXWsConnector con, String groupId, String valueId) {
        JSONObject valObj = new JSONObject();
        valObj.put("id", valueId);
        valObj.put("source", con.getSpaceUrl());
        valObj.put("identifier", valueId);
        valObj.put("relativePath", "/resources/v1/modeler/dspfl/dspfl:VariabilityGroup/" + groupId + "/dspfl:Option/" + valueId);
        return valObj;
    }

    /**
     * Sends one request for the option group calls below and returns its JSON. A failed request
     * or a reply without JSON throws, as in the variant calls.
     */
    private static JSONObject optionGroupRequest(TDXWsConnector con, String what, String service, MultiHashMap<String, String> params,
                                                 JSONObject payLoad, TDXWsConnector.HTTP_METHOD method) throws EnoviaException {
        long startTime = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction("TDXWsAdapter." + what);
        try {
            // The URL is the space URL, then the dspfl modeler root, then service; the content
            // type is sent only together with a payload.
            RestResult res = con.getRestResult(con.getSpaceUrl() + "/resources/v1/modeler/dspfl/" + service,
                    params != null ? params : con.getParameterWithTenant(),
                    payLoad != null ? "application/json;charset=UTF-8" : null,
                    payLoad != null ? payLoad.toString() : null, null, method);
            // No catch surrounds this: JSON and runtime errors reach the caller unwrapped, unlike
            // in the variant calls; only failure replies become EnoviaException.
            if (res.isFailed() || res.getJson() == null) {
                String msg = "Failed to " + what + " [" + service + "]: " + res.getMessage();
                if (res.getJson() != null) {
                    msg += " " + res.getJson().toString().replaceAll("\n", "");
                }
                LOGGER.error(msg);
                throw new EnoviaException(msg);
            }
            LOGGER.debug(what + " [" + service + "] \n" + res.getJson().toString(2));
            return res.getJson();
        } finally {
            LOGGER.debug(what + " in millis " + (Calendar.getInstance().getTimeInMillis() - startTime));
            Tasklogger.end3DEXPFunction("TDXWsAdapter." + what);
        }
    }

    /**
     * Maps the name of each member to its id.
     */
    private static Map<String, String> namesToIds(JSONObject json) {
        Map<String, String> ret = new HashMap<>();
        // optJSONArray gives null for a missing member key, so a reply without members yields an
        // empty map; a repeated name keeps its later id.
        JSONArray arr = json.optJSONArray("member");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            ret.put(arr.getJSONObject(i).getString("name"), arr.getJSONObject(i).getString("id"));
        }
        return ret;
    }

    /**
     * The id of the only member, or null unless exactly one member came back.
     */
    private static String singleMemberId(JSONObject json) {
        JSONArray arr = json.optJSONArray("member");
        // optString with a null default keeps a missing id as null instead of throwing.
        return (arr != null && arr.length() == 1) ? arr.getJSONObject(0).optString("id", null) : null;
    }

    /**
     * Option groups (variability groups) by name, mapped to their ids.
     */
    public static Map<String, String> getAllOptionGroups(TDXWsConnector con) throws EnoviaException {
        // One GET of all variability groups.
        return namesToIds(optionGroupRequest(con, "getAllOptionGroups", "dspfl:VariabilityGroup", null, null, HTTP_METHOD.GET));
    }

    public static Map<String, String> getAllOptionGroupValues(TDXWsConnector con, String groupUid) throws EnoviaException {
        return namesToIds(optionGroupRequest(con, "getAllOptionGroupValues", "dspfl:VariabilityGroup/" + groupUid + "/dspfl:Option", null, null, HTTP_METHOD.GET));
    }

    /**
     * Creates an option group with the given name and title and returns its id, like createVariant.
     */
    public static String createOptionGroup(TDXWsConnector con, String groupName, String title) throws EnoviaException {
        JSONObject attributes = new JSONObject().put("name", groupName).put("title", title);
        // The type comes from TDXWsDefaults, and versionName "-" mirrors createVariant.
        JSONObject group = new JSONObject().put("versionName", "-").put("type", TDXWsDefaults.VARIABILITY_GROUP_TYPE).put("attributes", attributes);
        JSONObject payLoad = new JSONObject().put("items", new JSONArray().put(group));
        return singleMemberId(optionGroupRequest(con, "createOptionGroup", "dspfl:VariabilityGroup", null, payLoad, HTTP_METHOD.POST));
    }

    public static String createOptionGroupValue(TDXWsConnector con, String groupUid, String valueName) throws EnoviaException {
        JSONObject attributes = new JSONObject().put("name", valueName).put("sequenceNumber", 1);
        // Like createVariantValue: sequenceNumber 1 and an empty versionName.
        JSONObject value = new JSONObject().put("versionName", "").put("type", TDXWsDefaults.VARIABILITY_OPTION_TYPE).put("attributes", attributes);
        JSONObject payLoad = new JSONObject().put("items", new JSONArray().put(value));
        return singleMemberId(optionGroupRequest(con, "createOptionGroupValue", "dspfl:VariabilityGroup/" + groupUid + "/dspfl:Option", null, payLoad, HTTP_METHOD.POST));
    }

    /**
     * Returns groupId -> { instanceId -> valueIds } for every option group instance on the model
     * version, like getAllocatedVariantAndValues.
     */
    public static Map<String, Map<String, String[]>> getAllocatedOptionGroupAndValues(TDXWsConnector con, String modelVersion) throws EnoviaException {
        MultiHashMap<String, String> params = con.getParameterWithTenant();
        params.addValue("$mask", "dsmvpfl:OptionGroupInstanceMask");
        JSONObject json = optionGroupRequest(con, "getAllocatedOptionGroupAndValues", "dspfl:ModelVersion/" + modelVersion + "/dspfl:OptionGroupInstance", params, null, HTTP_METHOD.GET);
        Map<String, Map<String, String[]>> groupAndValMap = new HashMap<>();
        JSONArray arr = json.optJSONArray("member");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject inst = arr.getJSONObject(i);
            // Instances without an optionGroup object are skipped.
            JSONObject group = inst.optJSONObject("optionGroup");
            if (group == null) {
                continue;
            }
            List<String> valueIds = new ArrayList<>();
            // A value block without member gives an empty value list, not an error.
            JSONArray values = inst.has("value") ? inst.getJSONObject("value").optJSONArray("member") : null;
            for (int j = 0; values != null && j < values.length(); j++) {
                valueIds.add(values.getJSONObject(j).getString("id"));
            }
            Map<String, String[]> instanceIdMap = new HashMap<>();
            instanceIdMap.put(inst.optString("id", null), valueIds.toArray(new String[valueIds.size()]));
            // The group id is the single member id of the optionGroup block, or null when there is
            // not exactly one. As in the variant version, a second instance of the same group
            // replaces the first.
            groupAndValMap.put(singleMemberId(group), instanceIdMap);
        }
        return groupAndValMap;
    }

    public static void deallocateOptionGroupInstance(TDXWsConnector con, String modelVersion, String instanceId) throws EnoviaException {
        // A DELETE with no payload, so no content type is sent.
        optionGroupRequest(con, "deallocateOptionGroupInstance", "dspfl:ModelVersion/" + modelVersion + "/dspfl:OptionGroupInstance/" + instanceId, null, null, HTTP_METHOD.DELETE);
    }

    public static void deallocateOptionGroupValueFromInstance(TDXWsConnector con, String modelVersion, String instanceId,
                                                              String groupId, String valueId) throws EnoviaException {
        // The reference is built by optionReference, the same shape used in the configuration
        // criteria.
        JSONObject payLoad = new JSONObject().put("value", new JSONArray().put(optionReference(con, groupId, valueId)));
        optionGroupRequest(con, "deallocateOptionGroupValueFromInstance", "dspfl:ModelVersion/" + modelVersion + "/dspfl:OptionGroupInstance/" + instanceId + "/detach", null, payLoad, HTTP_METHOD.POST);
    }

    public static void allocateOptionGroupValuesToInstance(TDXWsConnector con, String modelVersion, String instanceId,
                                                           String groupId, List<String> valueIds) throws EnoviaException {
        JSONArray values = new JSONArray();
        for (String valueId : valueIds) {
            values.put(optionReference(con, groupId, valueId));
        }
        // Every value reference points at the same group, groupId.
        optionGroupRequest(con, "allocateOptionGroupValuesToInstance", "dspfl:ModelVersion/" + modelVersion + "/dspfl:OptionGroupInstance/" + instanceId + "/attach", null, new JSONObject().put("value", values), HTTP_METHOD.POST);
    }

    /**
     * Creates a new option group instance with the given group and values and returns its id, like
     * allocateVariantAndValues.
     */
    public static String allocateOptionGroupAndValues(TDXWsConnector con, String modelVersion, String groupId,
                                                      List<String> valueIds) throws EnoviaException {
        JSONArray values = new JSONArray();
        for (String valueId : valueIds) {
            values.put(optionReference(con, groupId, valueId));
        }
        JSONObject group = new JSONObject().put("id", groupId).put("source", con.getSpaceUrl()).put("identifier", groupId)
                .put("relativePath", "/resources/v1/modeler/dspfl/dspfl:VariabilityGroup/" + groupId);
        // Shaped like allocateVariantAndValues but without a constraint, with the group reference
        // under optionGroup.
        JSONObject inst = new JSONObject().put("sequenceNumber", 1).put("optionGroup", group).put("value", values);
        JSONObject payLoad = new JSONObject().put("items", new JSONArray().put(inst));
        return singleMemberId(optionGroupRequest(con, "allocateOptionGroupAndValues", "dspfl:ModelVersion/" + modelVersion + "/dspfl:OptionGroupInstance", null, payLoad, HTTP_METHOD.POST));
    }
}
