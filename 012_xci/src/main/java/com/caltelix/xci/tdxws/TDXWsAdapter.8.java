package com.caltelix.xci.tdxws;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.XCISettings;
import com.caltelix.xci.connector.ExpandResult;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.exceptions.EnoviaException;

import java.io.File;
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

public class TDXWsAdapter {
	private static final Logger LOGGER = LogManager.getLogger(TDXWsAdapter.class);
	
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
		// The total time is logged in the finally block, whatever the outcome.
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(metricsName);
		try
		{
		EnoviaRestObject mRootObject = getEngItemForId(connector, productMasterId);
		
		if(mRootObject == null)
		{
			throw new EnoviaException("failed to get the root object for exportStepx, [" + productMasterId + "]");
		}
		
		
		String serviceUrlLoginCheck = connector.getExchangeUrl() + "/resources/v1/modeler/logincheck";
		
		// A failed login check aborts before any export job is created on the server.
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
		jsoninputobject.put("relativePath", "resource/v1/modeler/dseng/VPMReference/" + productMasterId);
		
		//parameters
		JSONArray jsoninputParameters = new JSONArray();
		jsoninputCreateJob.put("parameters", jsoninputParameters);
		
		JSONObject jsoninputParameter = new JSONObject();
		
		jsoninputParameters.put(jsoninputParameter);
		jsoninputParameter.put("domain", "Engineering");
		jsoninputParameter.put("expandDepth", expandDepth);
		
		JSONArray jsoninputGeometricalFormats = new JSONArray();
		// geometricalFormats is attached only when a part or drawing is wanted; with both false
		// the key is left out instead of being sent as an empty array.
		if(includeDrawing || includePart)
		{
			jsoninputParameter.put("geometricalFormats", jsoninputGeometricalFormats);
		}
		
		JSONObject jsoninputGeometricalFormatPart = new JSONObject();
		if(includePart)
		jsoninputGeometricalFormats.put(jsoninputGeometricalFormatPart);
		
		// These fields are always filled, but the Part entry only reaches the request when
		// includePart added it to the array above; the same holds for the Drawing entry below.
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
		
		additionalHeaders.put("X-Requested-With", "batch");
		LOGGER.debug("inputJson: " + jsoninputCreateJob.toString());
		
		restResult = connector.getRestResult(serviceUrlCreateJob, connector.getParameterWithTenant(), "application/json;charset=UTF-8", jsoninputCreateJob.toString(), additionalHeaders, TDXWsConnector.HTTP_METHOD.POST);
		
		// The job id comes from "identifier" in the create response, so a success without JSON or
		// without that key is treated as a failure.
		if(restResult.isFailed() || restResult.getJson() == null || (!restResult.getJson().has("identifier")))
		{
			throw new EnoviaException("failed to create the job for exportStepx:" + restResult.getMessage());
		}
		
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
		// The maximum duration is in minutes and the polling period is in milliseconds; settings
		// replace both defaults only when an ExportStep section exists.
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
				// Completion needs both status "succeeded" and progress "100"; a succeeded status
				// with another progress keeps polling.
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
			
			// The elapsed time is checked only after sleeping, so the loop can overrun the limit
			// by up to one polling period plus one request.
			granularEndTime = Calendar.getInstance().getTimeInMillis();
			
			// A maximum duration of zero or less disables the timeout. Example: 60 minutes gives a
			// limit of 60 * 60 * 1000 = 3,600,000 ms measured from the first poll.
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
				
				// Each download gets a name built from its index ("resulturl0", "resulturl1",
				// ...), so names within one call do not clash in tempDownloadDir.
				File resultFile = connector.downloadFile(resulturl, tempDownloadDir, "resulturl" + i, true);
				if(resultFile != null)
				{
					LOGGER.debug("### download result ###: " + resultFile.getAbsolutePath());
					// Only a file ending in .stpx is returned; if several match, the last one wins
					// and earlier matches are neither returned nor queued for deletion.
					if(resultFile.getName() != null && resultFile.getName().toLowerCase().endsWith(".stpx"))
					{
						stepFile = resultFile;
					}
					else
					{
						// The caller owns tobeDeletedFiles; every downloaded result that is not
						// the step file is handed over for cleanup.
						tobeDeletedFiles.add(resultFile);
					}
				}
				else
				{
					LOGGER.error("failed to download file from url: " + resulturl);
				}
			}
		}
				
				
		JSONArray reporturls = restResult.getJson().getJSONArray("reporturls");
		if(reporturls != null && reporturls.length()>0)
		{
			for(int i=0; i<reporturls.length(); i++)
			{
				String reporturl = reporturls.getString(i);
				LOGGER.debug("reporturl" + i + ": " + reporturl);
				
				// Report files are downloaded with index-based names, but they are not returned or
				// added to tobeDeletedFiles.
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
			
			// Every failure, including the EnoviaExceptions thrown above and an interrupted sleep,
			// is wrapped once more in a new EnoviaException.
			throw new EnoviaException("Failed to getRestResult" + ex.getMessage(), ex);
		}
		finally{
			// Runs on success and failure alike, so each start3DEXPFunction is always paired with
			// end3DEXPFunction.
			long endTime = Calendar.getInstance().getTimeInMillis();
			LOGGER.debug("exportStepx in millis " + (endTime - startTime));
			Tasklogger.end3DEXPFunction(metricsName);
		}
		
	}
	
	/**
	 * Returns the ids of model members whose name matches the wildcard pattern, with duplicates
	 * removed and first-seen order kept. An empty or null pattern matches all. Returns null on a
	 * request failure, an empty member list or any exception, and an empty array when "member" is
	 * absent. The filter parameter is not read.
	 */
	public static String[] configurationModelQuery(TDXWsConnector connector, String pattern, short filter) {
		String metricsName = "TDXWsAdapter.configurationModelQuery";
		long startTime = Calendar.getInstance().getTimeInMillis();
		Tasklogger.start3DEXPFunction(metricsName);
		
		try
		{
		// The query is not narrowed on the server; every ModelVersion is fetched and then filtered
		// here.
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
								JSONObject modelobjectJsonjUnit = modelArray.optJSONObject(j);
								String mName = modelobjectJsonjUnit.getString("name");
								// Names are matched against the nested model.member entries, not
								// against the top-level members.
								if(StringUtil.isNullOrEmpty(pattern) || StringUtil.compareStringWithWildcard(mName, pattern))
								{
									String mId = modelobjectJsonjUnit.getString("id");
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
			// Exceptions are logged at debug level only, so callers see just a null result.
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
	 * Returns the ids of VariabilityGroup members whose name matches the pattern, without
	 * duplicates. Unlike configurationModelQuery, an empty pattern is passed to the wildcard
	 * comparison as it is. The null and empty-array returns follow the same rules, and filter is
	 * not read.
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
	 * Builds an ExpandResult whose first array holds one empty string per member, aligned by index
	 * with the member identifiers in the second array. Returns null when the request fails;
	 * "member" being absent gives two empty arrays.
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
						
						// The placeholder keeps objectIds the same length as objectCosmosIds, so
						// index i refers to the same member in both arrays.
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
		
			
			// Stays false on a request failure or when no member qualifies.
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
							
							if(memberJson != null && memberJson.has("configurationCtxt") && memberJson.has("enabledCriteria") ){
								JSONObject configurationCtxt = null;
								int totalItems = 0;
								
								configurationCtxt = memberJson.getJSONObject("configurationCtxt");
								if(configurationCtxt != null && configurationCtxt.has("totalItems")){
									totalItems = configurationCtxt.getInt("totalItems");
								}
								
								Object enabledCriterion = memberJson.get("enabledCriteria");
								if(enabledCriterion instanceof JSONArray){
									// An array of criteria counts only when the context has items
									// and the array is not empty. With a null optionSelection, any
									// such member is enough.
									if(totalItems > 0  && ((JSONArray) enabledCriterion).length() > 0){
										if(optionSelection == null){
											childesExists = true;
											// This break leaves only the inner member loop; no
											// further members are checked once one qualifies.
											break;
										}
										
										JSONArray enableCriteria = (JSONArray) enabledCriterion;
										for(int k = 0;k < enableCriteria.length() ; k++ ){
											//enableCriteria is JSONArray of Strings,Cast to compare
											Object option = enableCriteria.get(k);
											
											if(option instanceof String){
												String enableCriterionKey = (String) option;
												// The match is exact and case-sensitive; entries in
												// enabledCriteria that are not strings are skipped.
												if(enableCriterionKey.equals(optionSelection)){
													return true;
												}
											}
										}
									}
								}
								else if(enabledCriterion instanceof String){
									// A single-string criterion sets the result whenever it is
									// non-empty and the context has items, even when
									// optionSelection is given and differs from it.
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
			// The ids are sent in a single POST, so one call covers any number of effectivities.
			ids_array.putAll(ids);
			
			input.put("ids", ids_array);
			input.put("domain", "ALL");
			input.put("view", "CURRENT");
			input.put("format", "XML");
						
			RestResult restResult = connector.getRestResult(
					serviceUrl, connector.getParameterWithTenant(), "application/json;charset=UTF-8", input.toString(), null, TDXWsConnector.HTTP_METHOD.POST);
			
			if(restResult.isFailed() || restResult.getJson() == null)
			{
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
						
						// If the response repeats an id, the later entry replaces the earlier one.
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
}
