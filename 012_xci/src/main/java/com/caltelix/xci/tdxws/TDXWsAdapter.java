package com.caltelix.xci.tdxws;
import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.connector.TDXWsConnector.HTTP_METHOD;
import com.caltelix.xci.exceptions.EnoviaException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The TDXWsAdapter implements basic TDX objects calls based on the TDXWSConnector API
 */
public class TDXWsAdapter {

	private static final Logger LOGGER = LogManager.getLogger(TDXWsAdapter.class);
		
	public static enum XCAD_TYPE {
		PART,
		DRAWING,
		REPRESENTATION,
		FAMILYREPRESENTATION
	}
	
	public static enum PARENT_DIRECTION_TYPE {
		FROM, TO
	}
	
	/**
	 * Any failure, missing usage or other usage value gives false, so false does not prove the
	 * item exists.
	 */
	public static boolean is3DPart(TDXWsConnector tdxWsConnector, String id) {
		final String m = "TDXWsConnector.is3DPart";
		Tasklogger.startFunction(m);
		try {
		
			String usage = getUsageForId(tdxWsConnector, id);
			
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
	
	public static String getUsageForId(TDXWsConnector tdxWsConnector, String id) {
		
		try {
			
			// id is appended to the path as given, without encoding.
			String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + id;
			
			MultiHashMap<String, String> queryParams = tdxWsConnector.getParameterWithTenant();
			queryParams.addValue("$mask", "dsmveng:EngItemMask.Common");
			
			RestResult res = tdxWsConnector.getRestResult(objUrl, queryParams, null, // contentType
					null, // payload
					null, // extraHeader
					HTTP_METHOD.GET);
			
			if(res.isFailed() || res.getB() == null) {
				LOGGER.error("Failed to getUsageForId ["+id+"]: "+res.getC());
				// Newlines are stripped so the response body stays on one log line.
				if(res.getB() != null)LOGGER.error(res.getB().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("getUsageForId ["+id+"] "+"\n"+res.getB().toString(2));
			
			JSONArray allObjects = res.getB().getJSONArray("member");
			// Exactly one member is required. Zero or several members give null, the same result
			// as a failed request.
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
	 * Failures are logged at debug level here, unlike the sibling lookups, so a missing item is
	 * not reported as an error.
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
			
			if(res.isFailed() || res.getB() == null) {
				LOGGER.debug("Failed to getEngItemForId ["+id+"]: "+res.getC());
				if(res.getB() != null)LOGGER.debug(res.getB().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("getEngItemForId ["+id+"] "+"\n"+res.getB().toString(2));
			
			JSONArray allObjects = res.getB().getJSONArray("member");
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
	 * Same null-versus-empty rule as the enterprise reference search, but this method is an
	 * instance method and does not add "3DPart".
	 */
	public JSONArray getRevisionsForName(TDXWsConnector tdxWsConnector, String name) {
		
		try {
			String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/Search";
			
			MultiHashMap<String, String> queryParams = tdxWsConnector.getParameterWithTenant();
			queryParams.addValue("$searchStr", name);
			queryParams.addValue("$mask", "dsmveng:EngItemMask.Common");
			
			RestResult res = tdxWsConnector.getRestResult(objUrl, queryParams, null, // contentType
					null, // payload
					null, // extraHeader
					HTTP_METHOD.GET);
			
			if(res.isFailed() || res.getB() == null) {
				LOGGER.error("Failed to getRevisionsForName ["+name+"]: "+res.getC());
				if(res.getB() != null)LOGGER.error(res.getB().toString().replaceAll("\n", ""));
				return null;
			}
			
			JSONArray singleRevisionArr = new JSONArray();
			
			JSONArray allObjects = res.getB().getJSONArray("member");
			if(allObjects != null && allObjects.length() > 0) {
				for (int i = 0; i < allObjects.length(); i++) {
					JSONObject obj = allObjects.getJSONObject(i);
					String objName = obj.getString("name");
					// Only items whose name equals the argument exactly are kept. An item without
					// "name" makes getString throw, and the method then returns null.
					if(objName != null && objName.equals(name)) {
						LOGGER.debug("Found Revision "+obj.getString("revision"));
						singleRevisionArr.put(obj);
					}
				}
			}

			return singleRevisionArr;
		} catch (Exception e) {
			LOGGER.error("Failed to getRevisionsForName ["+name+"]: "+e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Returns an empty array when nothing matches exactly, and null when the request fails or the
	 * response cannot be read.
	 */
	public static JSONArray getRevisionsForEnterpriseReference(TDXWsConnector tdxWsConnector, String partNumber) {
		
		try {
			
			String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/Search";
			
			MultiHashMap<String, String> queryParams = tdxWsConnector.getParameterWithTenant();
			queryParams.addValue("$searchStr", partNumber);
			queryParams.addValue("$mask", "dsmveng:EngItemMask.Details");
			
			RestResult res = tdxWsConnector.getRestResult(objUrl, queryParams, null, // contentType
					null, // payload
					null, // extraHeader
					HTTP_METHOD.GET);
			
			if(res.isFailed() || res.getB() == null) {
				LOGGER.error("Failed to getRevisionsForName ["+partNumber+"]: "+res.getC());
				if(res.getB() != null)LOGGER.error(res.getB().toString().replaceAll("\n", ""));
				return null;
			}
			
			JSONArray singleRevisionArr = new JSONArray();
			
			JSONArray allObjects = res.getB().getJSONArray("member");
			if(allObjects != null && allObjects.length() > 0) {
				for (int i = 0; i < allObjects.length(); i++) {
					
					JSONObject obj = allObjects.getJSONObject(i);
					// getJSONObject and getString throw when the key is missing. One member
					// without "dseng:EnterpriseReference" or "partNumber" ends the whole search in
					// the outer catch, returning null instead of a partial array.
					JSONObject enterpriseReference = obj.getJSONObject("dseng:EnterpriseReference");
					if(enterpriseReference != null) {
						String partNumberValue = enterpriseReference.getString("partNumber");
						// Only exact part number matches are kept. Other items the free-text
						// search returns are dropped.
						if(partNumberValue != null && partNumberValue.equals(partNumber)) {
							LOGGER.debug("Found Revision "+obj.getString("revision"));
							
							//check for 3DPart
							try {
								// Every matching revision costs one extra GET. getUsageForId
								// returns null instead of throwing, so a failed lookup only leaves
								// "3DPart" unset, and the revision is still added.
								String usage = getUsageForId(tdxWsConnector, obj.getString("id"));
								if(usage != null) {
									obj.put("3DPart", usage);
								}
							} catch (Exception e) {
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
	
	public static EnoviaRestObject getDocumentForId(TDXWsConnector tdxWsConnector, String id) {
		
		try {
			
			RestResult res = tdxWsConnector.getRestResult(tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/documents/" + id,
					tdxWsConnector.getParameterWithTenant(), null, // contentType
					null, // payload
					null, // extraHeader
					HTTP_METHOD.GET);
			
			if(res.isFailed() || res.getB() == null) {
				LOGGER.error("Failed to getDocumentForId ["+id+"]: "+res.getC());
				if(res.getB() != null)LOGGER.error(res.getB().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("getDocumentForId ["+id+"] "+"\n"+res.getB().toString(2));
			
			// The documents service wraps results in "data", unlike the "member" array of the
			// dseng calls.
			JSONArray allObjects = res.getB().getJSONArray("data");
			if(allObjects != null && allObjects.length() == 1) {
				JSONObject data = new JSONObject();
				// Each listed field is read with getString, so a document missing any of them
				// throws and the method returns null. Only "title" has a fallback.
				data.put("type", allObjects.getJSONObject(0).getString("type"));
				data.put("id", allObjects.getJSONObject(0).getString("id"));
				data.put("cestamp", allObjects.getJSONObject(0).getString("cestamp"));
				
				JSONObject dataelements = allObjects.getJSONObject(0).getJSONObject("dataelements");
				data.put("name", dataelements.getString("name"));
				data.put("description", dataelements.getString("description"));
				// "title" falls back to "secondaryTitle", and "originated" is stored as "created".
				// Callers read these normalized keys, not the raw dataelements.
				if(dataelements.has("title"))
					data.put("title", dataelements.getString("title"));
				else
					data.put("title", dataelements.getString("secondaryTitle"));
				data.put("modified", dataelements.getString("modified"));
				data.put("revision", dataelements.getString("revision"));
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
	
	public static EnoviaRestObject getEngInstanceForId(TDXWsConnector tdxWsConnector, String id, String instanceId) {
		
		try {
			
			RestResult res = tdxWsConnector.getRestResult(tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + id + "/dseng:EngInstance/" + instanceId,
					tdxWsConnector.getParameterWithTenant(), null, // contentType
					null, // payload
					null, // extraHeader
					HTTP_METHOD.GET);
			
			if(res.isFailed() || res.getB() == null) {
				LOGGER.error("Failed to getEngInstanceForId ["+instanceId+"]: "+res.getC());
				if(res.getB() != null)LOGGER.error(res.getB().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("getEngInstanceForId ["+instanceId+"] "+"\n"+res.getB().toString(2));
			
			JSONArray allObjects = res.getB().getJSONArray("member");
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
	 * Sends a PATCH with the given cestamp. Returns the updated item, or null on any failure.
	 */
	public static EnoviaRestObject updateEngItemProperties(TDXWsConnector tdxWsConnector, String id, String cestamp, Map<String,String> props) {
		
		try {
			
			String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + id;
			
			JSONObject payload = new JSONObject();
			// cestamp is written before the props loop, so a "cestamp" key in props overrides the
			// argument.
			payload.put("cestamp", cestamp);

			for (String key : props.keySet()) {
				payload.put(key, props.get(key));
			}
			
			RestResult res = tdxWsConnector.getRestResult(objUrl, // objUrl
					tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", // contentType
					payload.toString(), // payload
					null, // extraHeader
					HTTP_METHOD.PATCH);
			
			if(res.isFailed() || res.getB() == null) {
				LOGGER.error("Failed to updateEngItemProperties ["+id+"]: "+res.getC());
				if(res.getB() != null)LOGGER.error(res.getB().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("updateEngItemProperties ["+id+"] "+"\n"+res.getB().toString(2));
			
			JSONArray allObjects = res.getB().getJSONArray("member");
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
	 * Creates a single item. The body is {"items":[{"attributes":{...props,
	 * "dseng:EnterpriseReference":{"partNumber":...}}}]}.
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
			
			JSONObject enterpriseRef = new JSONObject();
			// The enterprise reference is written after the props loop, so it replaces any
			// "dseng:EnterpriseReference" entry in props. partNumber always wins.
			attrs.put("dseng:EnterpriseReference", enterpriseRef);
			enterpriseRef.put("partNumber", partNumber);

			RestResult res = tdxWsConnector.getRestResult(objUrl, // objUrl
					tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", // contentType
					payload.toString(), // payload
					null, // extraHeader
					HTTP_METHOD.POST);
			
			if(res.isFailed() || res.getB() == null) {
				LOGGER.error("Failed to createEngItem ["+partNumber+"]: "+res.getC());
				if(res.getB() != null)LOGGER.error(res.getB().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("createEngItem ["+partNumber+"] "+"\n"+res.getB().toString(2));
			
			JSONArray allObjects = res.getB().getJSONArray("member");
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
	
	public static EnoviaRestObject reviseEngItem(TDXWsConnector tdxWsConnector, String id) {
		
		try {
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
			
			if(res.isFailed() || res.getB() == null) {
				LOGGER.error("Failed to reviseEngItem ["+id+"]: "+res.getC());
				if(res.getB() != null)LOGGER.error(res.getB().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("reviseEngItem ["+id+"] "+"\n"+res.getB().toString(2));
			
			// The version service lists the new version under "results", not "member". Its id is
			// then read back through getEngItemForId so the caller gets the same object shape as a
			// plain lookup. If that read fails, null is returned even though the revision exists.
			JSONArray allObjects = res.getB().getJSONArray("results");
			if(allObjects != null && allObjects.length() == 1) {
				JSONObject obj = allObjects.getJSONObject(0);
				if(obj != null) {
					String revId = obj.getString("id");
					LOGGER.debug("get revised object id: "+revId);
					return getEngItemForId(tdxWsConnector, revId);
				}
			}
			return null;
		} catch (Exception e) {
			LOGGER.error("Failed to reviseEngItem ["+id+"]: "+e.getMessage());
			return null;
		} 
	}
	
	public static EnoviaRestObject getCadItemForId(TDXWsConnector tdxWsConnector, String id) {
		
		try {
			
			String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + id;
			
			MultiHashMap<String, String> queryParams = tdxWsConnector.getParameterWithTenant();
			queryParams.addValue("$mask", "dsmveng:EngItemMask.Common");
			
			RestResult res = tdxWsConnector.getRestResult(objUrl, queryParams, null, // contentType
					null, // payload
					null, // extraHeader
					HTTP_METHOD.GET);
			
			if(res.isFailed() || res.getB() == null) {
				LOGGER.error("Failed to getCadItemForId ["+id+"]: "+res.getC());
				if(res.getB() != null)LOGGER.error(res.getB().toString().replaceAll("\n", ""));
				return null;
			}
			
			LOGGER.debug("getCadItemForId ["+id+"] "+"\n"+res.getB().toString(2));
			
			JSONArray allObjects = res.getB().getJSONArray("member");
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
	 * Returns the upload receipt, or null when no checkin ticket is granted. Errors from the
	 * upload itself are not caught here and reach the caller as EnoviaException or runtime
	 * exceptions.
	 */
	public static String uploadFilesForXcadType(TDXWsConnector tdxWsConnector, File baseFile, File attachFile, String typeVal) throws EnoviaException {
				
		String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/dsxcad/CheckinTicket";
		
		JSONObject objJson = new JSONObject();
		// FileNumber has to agree with the number of paths passed to uploadFile below: "1" for the
		// base file alone, "2" when attachFile is also sent.
		objJson.put("FileNumber", (attachFile == null) ? "1" : "2");
		objJson.put("TicketNumber", "1");
		objJson.put("Type", typeVal);

		RestResult res = tdxWsConnector.getRestResult(objUrl, // objUrl
				tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", // contentType
				objJson.toString(), // payload
				null, // extraHeader
				HTTP_METHOD.POST);
		
		if(res.isFailed() || res.getB() == null) {
			LOGGER.error("Failed to get CheckinTicket for ["+typeVal+"]: "+res.getC());
			if(res.getB() != null)LOGGER.error(res.getB().toString().replaceAll("\n", ""));
			return null;
		}
		
		String ticketUrl = res.getB().getString("ticketURL");
		String jobTicketName = res.getB().getString("jobticket");
		// Only the first entry of "tickets" is used, which fits the single ticket requested
		// through TicketNumber "1".
		String ticketVal = res.getB().getJSONArray("tickets").getString(0);
		Map<String,String> ticketParams = new HashMap<String, String>();
		// The server names the ticket parameter in "jobticket", so the upload sends the ticket
		// under that returned name rather than under a fixed key.
		ticketParams.put(jobTicketName, ticketVal);
		
		String receipt = null;
		if(attachFile == null) {
			receipt = tdxWsConnector.uploadFile(ticketUrl, new String[] {baseFile.getAbsolutePath()}, ticketParams, "uploadFile");
		} else {
			receipt = tdxWsConnector.uploadFile(ticketUrl, new String[] {baseFile.getAbsolutePath(), attachFile.getAbsolutePath()}, ticketParams, "uploadFile");
		}
		
		LOGGER.debug("receipt:"+receipt);
		
		return receipt;
	}
	
	public static String uploadFilesForDocument(TDXWsConnector tdxWsConnector, String id, File baseFile) throws EnoviaException {
				
		// A null or empty id asks for a ticket without a document, giving
		// ".../documents/files/CheckinTicket". An id of "abc" gives
		// ".../documents/abc/files/CheckinTicket".
		String objUrl = tdxWsConnector.getSpaceUrl() + "/resources/v1/modeler/documents/" + (StringUtil.isNullOrEmpty(id) ? "" : id+"/") + "files/CheckinTicket";
		
		JSONObject objJson = new JSONObject();
		// The checkin ticket request carries the connector's CSRF name and value in the body.
		objJson.put("name", tdxWsConnector.getCsrfName());
		objJson.put("value", tdxWsConnector.getCsrfValue());

		RestResult res = tdxWsConnector.getRestResult(objUrl, // objUrl
				tdxWsConnector.getParameterWithTenant(), "application/json;charset=UTF-8", // contentType
				objJson.toString(), // payload
				null, // extraHeader
				HTTP_METHOD.PUT);
		
		if(res.isFailed() || res.getB() == null) {
			LOGGER.error("Failed to get CheckinTicket for ["+id+"]: "+res.getC());
			if(res.getB() != null)LOGGER.error(res.getB().toString().replaceAll("\n", ""));
			return null;
		}
		
		JSONArray allObjects = res.getB().getJSONArray("data");
		if(allObjects != null && allObjects.length() == 1) {
			JSONObject data = allObjects.getJSONObject(0);
			// A ticket is taken only from a single "data" entry that has "dataelements". Any other
			// response shape returns null without uploading.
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
		
		
		return null;
	}
}
