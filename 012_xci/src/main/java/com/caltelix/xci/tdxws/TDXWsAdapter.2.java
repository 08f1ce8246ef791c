package com.caltelix.xci.tdxws;
import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.connector.TDXWsConnector.HTTP_METHOD;
import com.caltelix.xci.exceptions.EnoviaException;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

// Static helpers that create, read, update and remove CAD items, documents and
// engineering instances through the REST connector.
public class TDXWsAdapter {
	private static final Logger LOG = LogManager.getLogger(TDXWsAdapter.class);

    public static enum PARENT_DIRECTION_TYPE {
    	FROM,
    	TO
    }

	/**
	 * Creates a CAD item or modifies an existing one, including its authoring file and an optional
	 * visualization file. Every failure is logged and returns null, and no exception reaches the
	 * caller.
	 */
	public static EnoviaRestObject createUpdateCadItem(final TDXWsConnector connector, final String itemId, final String partNumber, final Map<String, String> attributes, final String receipt, final File file, final File file2, final String resourceName, final String cadType) {
    	try {
    		String md5 = null;
	        // The MD5 is taken over the whole local file and sent next to the receipt; file must
	        // not be null, otherwise the catch below logs the failure and the method returns null.
	        try (InputStream is = Files.newInputStream(Paths.get(file.getAbsolutePath()))) {
	            md5 = DigestUtils.md5Hex(is);
	        }
	        
    		String md52 = null;
    		// The visualization file is optional, so md52 stays null when file2 is null, and the
    		// VisualizationFile block further down is then left out.
    		if (file2 != null)
		        try (InputStream is = Files.newInputStream(Paths.get(file2.getAbsolutePath()))) {
		        	md52 = DigestUtils.md5Hex(is);
		        }
    		
    		// With no itemId this posts to the bare collection and creates a new item; with an
    		// itemId it posts to "<id>/Modify" and updates that item instead.
    		final String url = connector.getSpaceUrl() + "/resources/v1/modeler/dsxcad/" + resourceName + (StringUtil.isNullOrEmpty(itemId) ? "" : ("/" + itemId + "/Modify"));
    		final JSONObject body = new JSONObject();
    		JSONObject bodyAtts;
    		// A create body nests the attributes as items[0].attributes, while a modify body takes
    		// the attributes at its top level, so bodyAtts points at whichever object must receive
    		// them.
    		if (StringUtil.isNullOrEmpty(itemId)) {
    			final JSONArray items = new JSONArray();
    			body.put("items", items);
    			final JSONObject item = new JSONObject();
    			items.put(item);
    			bodyAtts = new JSONObject();
    			item.put("attributes", bodyAtts);
    		} else   			
    			bodyAtts = body;
    		
    		// Caller attributes are written before the fixed keys below, so a caller key with the
    		// same name as a fixed key is overwritten by that fixed key.
    		if (attributes != null) {
    			for (String key : attributes.keySet()) {
    				bodyAtts.put(key, attributes.get(key));
    			}
    		}
    	    // The CAD origin and the cadType are sent only on create; a modify never changes them.
    	    if (StringUtil.isNullOrEmpty(itemId)) {
    		    final JSONObject D = new JSONObject();
        		bodyAtts.put("dsxcad:xCADAttributes", D);
        		D.put("cadorigin", "CAD Master");
    	    }
			if (!StringUtil.isNullOrEmpty(partNumber)) {
	    		final JSONObject a1 = new JSONObject();
	    		bodyAtts.put("dseng:EnterpriseReference", a1);
	    		a1.put("partNumber", partNumber);
			}
    		if (StringUtil.isNullOrEmpty(itemId) && !StringUtil.isNullOrEmpty(cadType))
    			bodyAtts.put("cadtype", cadType); 
    		
    		final JSONObject a = new JSONObject();
    		bodyAtts.put("dsxcad:AuthoringFile", a);
    		a.put("filename", file.getName());
    		a.put("receipt", receipt);
    		a.put("MD5", md5);

    		if (file2 != null) {
    			final JSONObject b = new JSONObject();
    			bodyAtts.put("dsxcad:VisualizationFile", b);
    			b.put("filename", file2.getName());
    			// The visualization file reuses the same receipt as the authoring file, so both
    			// files are expected to belong to one upload.
    			b.put("receipt", receipt);
    			b.put("MD5", md52);
    		}

    		final RestResult restResult = connector.getRestResult(url, connector.getParameterWithTenant(), "application/json;charset=UTF-8", body.toString(), null, HTTP_METHOD.POST);
        	if (!restResult.isFailed() && restResult.B != null) {
                // Only a response whose "member" array holds exactly one entry yields an object;
                // zero or several entries return null without an error log.
                LOG.debug("createCadItem [" + partNumber + "] \n" + restResult.B.toString(2));
                JSONArray R = restResult.B.getJSONArray("member");
            	if (R != null && R.length() == 1) {
            		return new EnoviaRestObject(R.getJSONObject(0));
            	}
    	   	    return null;        		
        	} else {
                LOG.error("Failed to createCadItem [" + partNumber + "]: " + restResult.C);
                if (restResult.B != null)
                    LOG.error(restResult.B.toString().replaceAll("\n", ""));
                return null;
        	}
    	} catch (Exception e) {
    		LOG.error("Failed to createCadItem [" + partNumber + "]: " + e.getMessage());
    		return null;
    	}
    }

	/**
	 * Creates one document with one attached file and returns a flattened summary of it. The name,
	 * description, secondaryTitle, modified, revision, originated, state, collabspace and policy
	 * keys must all be present in the response, otherwise getString throws and the method returns
	 * null.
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
        	final RestResult restResult = connector.getRestResult(url, connector.getParameterWithTenant(), "application/json;charset=UTF-8", body.toString(), null, HTTP_METHOD.POST);
        	if (!restResult.isFailed() && restResult.B != null) {
                LOG.debug("createDocument \n" + restResult.B.toString(2));
                JSONArray R = restResult.B.getJSONArray("data");
            	if (R != null && R.length() == 1) {
            		final JSONObject fA = new JSONObject();
            		fA.put("type", R.getJSONObject(0).getString("type"));
            		fA.put("id", R.getJSONObject(0).getString("id"));
            		final JSONObject fa = R.getJSONObject(0).getJSONObject("dataelements");
            		
            		fA.put("name", fa.getString("name"));
            		fA.put("description", fa.getString("description"));		
            		// The summary key "title" is filled from the response key "secondaryTitle",
            		// and "created" is filled from "originated"; the same mapping is used in
            		// updateDocument and getCadItemRepresentation.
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
                LOG.error("Failed to createDocument: " + restResult.C);
                if (restResult.B != null)
                    LOG.error(restResult.B.toString().replaceAll("\n", ""));
                return null;
        	}
    	} catch (Exception e) {
    		LOG.error("Failed to createDocument: " + e.getMessage());
    		return null;
    	}
	}

	/**
	 * Replaces the file on a document that has the same name as the given file: it reads the
	 * document, deletes the matching file, posts the new file, then reads the document again to
	 * build the result.
	 */
	public static EnoviaRestObject updateDocument(final TDXWsConnector connector, final String documentId, final String receipt, final File file, final String title, final String comment) {
    	try {
    		final String url = connector.getSpaceUrl() + "/resources/v1/modeler/documents/" + documentId;
    		
    		// remove old file version
    		RestResult rr = connector.getRestResult(url, connector.getParameterWithTenant(), null, null, null, HTTP_METHOD.GET);
    		JSONArray oR = null;
    		final String fileToCheck = file.getName();
    		String fileToRemove = null;
    		if (!rr.isFailed() && rr.B != null) {
                oR = rr.B.getJSONArray("data");
            	if (oR != null && oR.length() == 1) {
            		// This only changes the locally fetched JSON; the new title is never sent
            		// back, so the document title stays as it was.
            		oR.getJSONObject(0).getJSONObject("dataelements").put("title", title);
            		
            		final JSONObject aR = oR.getJSONObject(0).getJSONObject("relateddata");           		
                	if (aR.has("files")) {
                		JSONArray aRF = aR.getJSONArray("files");
                		if (aRF != null && aRF.length() > 0) {
                			for (int j = 0; j < aRF.length(); j++)
                			{
                				JSONObject ja = aRF.getJSONObject(j);
                				if (ja != null && ja.has("dataelements")) {
                					JSONObject jaad = ja.getJSONObject("dataelements");
                					if (jaad != null && jaad.has("title")) {
                						String fileT = jaad.getString("title");
                						// The comparison is exact and case-sensitive. If several
                						// files share the name, only the last one found is
                						// deleted.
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
                LOG.error("Failed to updateDocument: " + rr.C);
                if (rr.B != null)
                    LOG.error(rr.B.toString().replaceAll("\n", ""));
                return null;
        	}
    		// A failed delete is neither logged nor fatal, and the upload goes ahead, which can
    		// leave two files with the same name.
    		if (!StringUtil.isNullOrEmpty(fileToRemove)) {
    			final RestResult rrr = connector.getRestResult(url + "/files/" + fileToRemove, connector.getParameterWithTenant(), null, null, null, HTTP_METHOD.DELETE);
    			if (!rrr.isFailed() && rrr.B != null) {
    				LOG.debug("successfully removed old file versions for " + fileToRemove);
    			}
    		}
    		
    		
    		final JSONObject body = new JSONObject();
    		
    		// Only this POST carries the CSRF name and value inside its body.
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
        	if (!restResult.isFailed() && restResult.B != null) {
        		// The second read does not check isFailed or a null B; a failure there raises an
        		// exception, and the catch returns null.
        		rr = connector.getRestResult(url, connector.getParameterWithTenant(), null, null, null, HTTP_METHOD.GET);
        		oR = rr.B.getJSONArray("data");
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
                return null;
        	}
    	} catch (Exception e) {
    		LOG.error("Failed to updateDocument: " + e.getMessage());
    		return null;
    	}
	}

	/**
	 * Defaults to the FROM direction, so no parentDirection parameter is sent.
	 */
	public static EnoviaRestObject[] getCadItemRepresentation(final TDXWsConnector connector, final String parentId, final List<String> classes, final String source) throws EnoviaException {
		return getCadItemRepresentation(connector, parentId, classes, source, PARENT_DIRECTION_TYPE.FROM);
	}
	public static EnoviaRestObject[] getCadItemRepresentation(final TDXWsConnector connector, final String parentId, final List<String> classes, final String source, PARENT_DIRECTION_TYPE direction)
			throws EnoviaException {
		try {
	    	List<EnoviaRestObject> R = new ArrayList<EnoviaRestObject>();
			final String url = connector.getSpaceUrl() + "/resources/v1/modeler/documents/parentId/" + parentId;
			final MultiHashMap m = connector.getParameterWithTenant();
			// This assumes getParameterWithTenant returns a map the caller may add to without side
			// effects elsewhere.
			m.addValue("parentRelName", source);
			if (direction == PARENT_DIRECTION_TYPE.TO)
				m.addValue("parentDirection", "to");
	    	final RestResult restResult = connector.getRestResult(url, m, null, null, null, HTTP_METHOD.GET);
	    	if (!restResult.isFailed() && restResult.B != null) {
	    		JSONArray data = restResult.B.getJSONArray("data");
	    		for (int i = 0; data != null && data.length() > i; i++) {
	    			final JSONObject d = data.getJSONObject(i);
	    			final String type = d.getString("type");
	    			// Entries whose type is not in classes are skipped, and classes must not be
	    			// null.
	    			if (classes.contains(type)) {
	    	    		final JSONObject fA = new JSONObject();
	    	    		fA.put("type", type);
	    	    		fA.put("id", d.getString("id"));
	    	    		fA.put("cestamp", d.getString("cestamp"));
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
	            LOG.error("Failed to get getCadItemRepresentation for [" + parentId + "]: " + restResult.C);
	            if (restResult.B != null)
	                LOG.error(restResult.B.toString().replaceAll("\n", ""));
	        }
	    	return R.toArray(new EnoviaRestObject[R.size()]);
		} catch (Exception e) {
			LOG.error("Failed to getCadItemRepresentation [" + parentId + "]: " + e.getMessage());
			return null;
		}
	}

	public static EnoviaRestObject getInstance(TDXWsConnector connector, String engitemId, String instanceId) {
		try {
			final String url = connector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + engitemId + "/dseng:EngInstance/" + instanceId;
			final RestResult result = connector.getRestResult(url, connector.getParameterWithTenant(), null, null, null, HTTP_METHOD.GET);
			
			if (!result.isFailed() && result.B != null) {
				final JSONArray member = result.B.getJSONArray("member");
				if (member != null && member.length() == 1)
					return new EnoviaRestObject(member.getJSONObject(0));
				else {
					LOG.error("Failed to get members from result: " + result.B.toString().replaceAll("\n", ""));
				}
			} else {
                LOG.error("Failed to get getInstance for [" + instanceId + "]: " + result.C);
                if (result.B != null)
                    LOG.error(result.B.toString().replaceAll("\n", ""));
			}
		} catch (Exception e) {
			LOG.error("Failed to getInstance [" + engitemId + "][" + instanceId + "]: " + e.getMessage());
		}
		return null;
	}

	/**
	 * The angles parameter is not used; no position or rotation is sent.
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
    		refObject.put("source", "$3DSpace");
    		refObject.put("type", objectToLink.getString("type"));
    		refObject.put("id", objectToLink.getString("id"));
    		// The path starts with "resource/v1" without the "s", unlike the URLs built above, and
    		// it always uses EngItem whatever type objectToLink has.
    		refObject.put("relativePath", "resource/v1/dseng/dseng:EngItem/" + objectToLink.getString("id"));
    		final JSONObject instanceAttributes = new JSONObject();
    		instanceItem.put("attributes", instanceAttributes);
    		instanceAttributes.put("name", title);
    		instanceAttributes.put("description", description);
    		final JSONObject filterObject = new JSONObject();
    		instanceAttributes.put("dscfg:Filterable", filterObject);
    		
    		
			final RestResult result = connector.getRestResult(url, connector.getParameterWithTenant(), "application/json;charset=UTF-8", body.toString(), null, HTTP_METHOD.POST);
			
			if (!result.isFailed() && result.B != null) {
				final JSONArray member = result.B.getJSONArray("member");
				if (member != null && member.length() == 1)
					return new EnoviaRestObject(member.getJSONObject(0));
				else {
					LOG.error("Failed to get members from result: " + result.B.toString().replaceAll("\n", ""));
				}
			} else {
                LOG.error("Failed to createInstance for [" + engitemId + "][" + title + "]: " + result.C);
                if (result.B != null)
                    LOG.error(result.B.toString().replaceAll("\n", ""));
			}
		} catch (Exception e) {
			LOG.error("Failed to createInstance [" + engitemId + "][" + title + "]: " + e.getMessage());
		}
		return null;
	}
	/**
	 * The cestamp must be the one the server last returned for this instance, as in
	 * getCadItemRepresentation, so the PATCH applies to that exact state. The angles parameter is
	 * not used.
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
			
			if (!result.isFailed() && result.B != null) {
				final JSONArray member = result.B.getJSONArray("member");
				if (member != null && member.length() == 1)
					return new EnoviaRestObject(member.getJSONObject(0));
				else {
					LOG.error("Failed to get members from result: " + result.B.toString().replaceAll("\n", ""));
				}
			} else {
                LOG.error("Failed to get updateInstance for [" + instanceId + "]: " + result.C);
                if (result.B != null)
                    LOG.error(result.B.toString().replaceAll("\n", ""));
			}
		} catch (Exception e) {
			LOG.error("Failed to updateInstance [" + engitemId + "][" + instanceId + "]: " + e.getMessage());
		}
		return null;
	}
	public static EnoviaRestObject[] getAllInstances(final TDXWsConnector connector, final String engitemId) {
		try {
			final String url = connector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/" + engitemId + "/dseng:EngInstance";
    		
			final MultiHashMap m = connector.getParameterWithTenant(); 
			// The mask asks for detailed instance fields instead of the default set.
			m.addValue("$mask", "dsmveng:EngInstanceMask.Details");
			
    		final RestResult restResult = connector.getRestResult(url, m, null, null, null, HTTP_METHOD.GET);
	    	if (!restResult.isFailed() && restResult.B != null) {
	    		// No "member" key means the item has no instances, which gives an empty array; a
	    		// "member" array that is present but empty is logged and returns null.
	    		if (restResult.B.has("member"))
	    		{
	    		    final JSONArray jsonArray = restResult.B.getJSONArray("member");
			    	if (jsonArray != null && jsonArray.length() > 0) {
			    		final List<EnoviaRestObject> memories = new ArrayList<EnoviaRestObject>();
				        for (int i=0; i<jsonArray.length(); i++) 
				        {
				            final JSONObject x = (JSONObject)jsonArray.getJSONObject(i);
				            memories.add(new EnoviaRestObject(x)); 
				        }
				        return memories.toArray(new EnoviaRestObject[memories.size()]);
			    	} else {
			    		LOG.error("Failed to get members from result: " + restResult.B.toString().replaceAll("\n", ""));
			    	}
	    		}
	    		else
	    			return new EnoviaRestObject[0];
		    } else {
	            LOG.error("Failed to getAllInstances for [" + engitemId + "]: " + restResult.C);
	            if (restResult.B != null)
	                LOG.error(restResult.B.toString().replaceAll("\n", ""));
	        }
		} catch (Exception e) 
		{
			LOG.error("Failed to getAllInstances [" + engitemId + "]: " + e.getMessage());
		}
    	return null;
	}

	/**
	 * The body is a bare JSON array of instance ids; the result is only logged and nothing is
	 * reported back to the caller. A null ids array throws, and the exception is logged.
	 */
	public static void removeInstances(final TDXWsConnector connector, final String[] ids) {
		try {
			final String url = connector.getSpaceUrl() + "/resources/v1/modeler/dseng/invoke/dseng:detachEngInstances";
    		
			final JSONArray jA = new JSONArray();
			for (String id : ids)
				jA.put(id); 
			
    		final RestResult restResult = connector.getRestResult(url, connector.getParameterWithTenant(), "application/json;charset=UTF-8", jA.toString(), null, HTTP_METHOD.POST);
	    	// Success depends only on isFailed; a missing body is still treated as success.
	    	if (!restResult.isFailed()) {
    			LOG.debug("removed instances: " + restResult.C);
	            if (restResult.B != null)
	                LOG.debug(restResult.B.toString().replaceAll("\n", ""));
	    	} else {
	            LOG.error("Failed to get remove Instances: " + restResult.C);
	            if (restResult.B != null)
	                LOG.error(restResult.B.toString().replaceAll("\n", ""));
	        }

		} catch (Exception e) 
		{
			LOG.error("Failed to remove Instances: " + e.getMessage());
		}
	}
}
