package com.caltelix.xci.tdxws;
import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.connector.ExpandResult;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.IEnoviaObject;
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

	/**
	 * Lists the identifiers of all model versions whose "model" array contains type_id. Errors,
	 * failed requests and empty responses all yield an empty ExpandResult, and null is never
	 * returned.
	 */
	public static ExpandResult getAllModelVersions(TDXWsConnector conector, String type_id) {

		String taskName = "TDXWsAdapter.getAllModelVersions";
		// The elapsed time is logged in the finally block, so it is recorded even when the request
		// throws.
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
											// optJSONObject returns null for a non-object entry,
											// and the following getString would then throw. That
											// ends the whole loop in the catch block, and an empty
											// result is returned.
											JSONObject memberModel2 = memberModelsArray.optJSONObject(idx2);
	
											// getString throws when "identifier" is missing rather
											// than returning null, so the null check below never
											// fires. A member without an identifier aborts the
											// whole scan.
											String modelIdentifier = memberModel2.getString("identifier");
	
											if (modelIdentifier!=null && modelIdentifier.equals(type_id)) {
											
												String modelVersionIdentifier = member.getString("identifier");
												
												// Deduplicates by version identifier, since one
												// version can list the requested model more than
												// once in its "model.member" array.
												if (!expand_label_list.contains(modelVersionIdentifier)) {
													// The value list is kept index-aligned with the
													// label list. Every entry gets an empty value, so
													// only the labels carry the version identifiers.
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
			
			LOG.debug ("found [" + expand_label_list.size()+ "] expand results" );
			
			result = new ExpandResult(expand_value_list.toArray(new String[expand_value_list.size()]),
					expand_label_list.toArray(new String[expand_label_list.size()]));

		} catch (Exception e) {
			LOG.debug("Get ignorable error for [" + type_id + "]: " + e.getMessage());

		} finally {
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOG.debug("getAllModelVersions in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}

		return result;
	}

	
	/**
	 * Fetches one ModelVersion by id. Returns null when the request fails, there is no JSON, or
	 * "member" does not hold exactly one entry. Any exception is rethrown as EnoviaException.
	 */
	private static EnoviaRestObject getModelVersionForId(TDXWsConnector conector, String type_id) throws EnoviaException {

		// Shares its task name with getModelForId, so Tasklogger entries for the two methods
		// cannot be told apart.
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
					LOG.debug("getModelForId ["+type_id+"] \n" + restResult.getJson().toString(2));
					
					if (restResult.getJson().has("member")) {
						JSONArray members = restResult.getJson().getJSONArray("member");
						if (members != null && members.length()>0) {
							// Responses with more than one member are treated like no match, and
							// result stays null.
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
			LOG.debug("getModelForId in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}

		return result;
	}


	/**
	 * Same lookup pattern against the Model endpoint: exactly one "member" gives an object, and
	 * anything else gives null.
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
					LOG.debug("getModelForId ["+type_id+"] \n" + restResult.getJson().toString(2));
					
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
			LOG.debug("getModelForId in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}

		return result;
	}

	/**
	 * Same single-member lookup for a VariabilityGroup id.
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
					LOG.debug("getVariabilityGroupForId ["+type_id+"] \n" + restResult.getJson().toString(2));
					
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
			LOG.debug("getVariabilityGroupForId in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}

		return result;
	}

	/**
	 * Same single-member lookup for a Variant id.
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
					LOG.debug("getModelForId ["+type_id+"] \n" + restResult.getJson().toString(2));
					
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
			LOG.debug("getVariantForId in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}

		return result;
	}

	/**
	 * Reads one ProductConfiguration under a ModelVersion. The mask parameter asks for the
	 * criteria view of the configuration, and the result is null unless exactly one member comes
	 * back.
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
			// Added after the tenant parameters, so the mask travels alongside them in the same
			// request.
			requestParams.addValue("$mask", "dsmvpfl:ProductConfigurationCriteriaMask");
			RestResult restResult = conector.getRestResult(targetUrl, requestParams, null, null, null, TDXWsConnector.HTTP_METHOD.GET);

			if (!restResult.isFailed()) {
				if (restResult.getJson() != null) {
					LOG.debug("getProductConfigurationForModelVersion ["+typeId+"]["+configId+"] \n" + restResult.getJson().toString(2));
					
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
			LOG.debug("getProductConfigurationForModelVersion in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}
		return result;
	}

	/**
	 * Reads one Option under a VariabilityGroup. The result is null unless exactly one member is
	 * returned.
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
					LOG.debug("getOptionForVariabilityOption ["+typeId+"]["+relId+"] \n" + restResult.getJson().toString(2));
					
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
			LOG.debug("getOptionForVariabilityOption in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}
		return result;
	}

	/**
	 * Reads one VariantValue under a Variant. The result is null unless exactly one member is
	 * returned.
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
					LOG.debug("getVariantValueForVariant ["+typeId+"]["+relId+"] \n" + restResult.getJson().toString(2));
					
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
			LOG.debug("getVariantValueForVariant in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}
		return result;
	}

	/**
	 * relativePath is appended directly to the space URL, so it must start with "/". It must also
	 * have at least two segments above the object for the parent lookup.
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
					LOG.debug("getConfigObjectsForRelativepath ["+relativePath+"] \n" + restResult.getJson().toString(2));
					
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
			// Drops two trailing path segments, e.g. "/a/T/1/dspfl:Option/2" becomes "/a/T/1". A
			// path with fewer than two slashes makes lastIndexOf return -1, so substring throws
			// and the call ends in an EnoviaException.
			selectedOptionsInfoParent = selectedOptionsInfoParent.substring(0, selectedOptionsInfoParent.lastIndexOf("/"));
			LOG.debug("selectedOptionsInfoParent ["+selectedOptionsInfoParent+"]");
			
			// Reuses the same requestParams map as the first call. Anything added to it before
			// this line would be sent with both requests.
			restResult = conector.getRestResult(conector.getSpaceUrl() +selectedOptionsInfoParent, requestParams, null, null, null, TDXWsConnector.HTTP_METHOD.GET);
			if (!restResult.isFailed()) {
				if (restResult.getJson() != null) {
					LOG.debug("getConfigObjectsForRelativepath ["+relativePath+"] \n" + restResult.getJson().toString(2));
					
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
			
			
			// Returns null unless both the parent and the object were found as single members, so
			// callers get either a full pair or nothing.
			if (result[0]==null || result[1]==null) {
				result=null;
			}
		} catch (Exception e) {

			throw new EnoviaException("Failed to getRestResult"+e.getMessage(),e);
		} finally {
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOG.debug("getVariantValueForVariant in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}
		return result;
	}
	
	/**
	 * Builds one entry per collabspace/organization/role couple as {name, title}. Both parts are
	 * dot-joined in the order role.organization.collabspace.
	 */
	public static List<String[]> getRoleInfoForUser(TDXWsConnector conector, String typeId) throws EnoviaException {

		
		String taskName = "TDXWsAdapter.getRoleInfoForUser";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(taskName);
		// Stays null on a failed request or an empty body. Callers must tell null (no data) apart
		// from an empty list, which means a user with no couples.
		List<String[]> result= null;

		
		try {
			String targetUrl = conector.getSpaceUrl() +
					"/resources/modeler/pno/person/"+typeId;
			MultiHashMap requestParams = conector.getParameterWithTenant();
			requestParams.addValue("select", "collabspaces");
			requestParams.addValue("select", "isactive");

			
			Map<String,String> header = new HashMap<>();
			String ls = conector.getLanguage();
			// Falls back to English when the connector has no language, so the "nls" and "title"
			// fields come back localized.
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
					
					LOG.debug("getRoleInfoForUser ["+typeId+"] \n" + restResult.getJson().toString(2));
					
					
					if (restResult.getJson().has("collabspaces")) {
						if (restResult.getJson().has("isactive")) {
							// isactive is only logged and does not filter the roles returned.
							boolean active = restResult.getJson().getBoolean("isactive");
							LOG.debug("User [" + typeId + "] isactive [" + active +"]");
						}
						
						JSONArray collabspaces = restResult.getJson().getJSONArray("collabspaces");
						
						if (collabspaces != null) {
							for (Object collabspaceObj : collabspaces) {
								
								if (collabspaceObj instanceof JSONObject) {
									// getString throws if "name" or "title" is missing. A single
									// malformed collabspace then fails the whole call with an
									// EnoviaException.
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

														// Example: role "VIEWER", organization "OrgA",
														// collabspace "CS1" give "VIEWER.OrgA.CS1".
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
			LOG.debug("getRoleInfoForUser in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}

		return result;
		
	}
	

	/**
	 * Returns the preferred credentials as role.organization.collabspace. Returns null if the
	 * request fails or any of the three parts is absent.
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
					LOG.debug("getPreferredCredentials ["+typeId+"] \n" + restResult.getJson().toString(2));
					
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
								
								// Uses the same ordering as getRoleInfoForUser, so the result can
								// be compared with the names that method returns.
								String roleFullName = roleName + "."+ organizationName + "."+ collabspaceName;
								LOG.debug("preferredName [" + typeId+ "]: " + roleFullName);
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
			LOG.debug("getPreferredCredentials in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(taskName);
		}
		return result;
	}

}
