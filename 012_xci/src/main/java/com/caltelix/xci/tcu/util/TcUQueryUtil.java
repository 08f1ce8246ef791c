/*
 * Looks up objects on a Teamcenter server through the SOA query services and returns them as
 * ModelObjectProxy wrappers. Saved queries are resolved by name through getQuery and kept in a
 * static map, so every Session shares the same entries. Most public lookups build paired
 * entry-name and entry-value arrays and pass them to the private query, which can merge in the
 * query's default field values, runs one query and turns the returned UIDs into proxies. The bulk
 * revision lookup first validates and normalizes each PdmQueryInput in place, then sends all of
 * them in one executeSavedQueries call. Folder, workspace object and variant rule lookups use
 * FinderService.findWorkspaceObjects and then filter the hits by type on the client. Most failures
 * are logged and turned into a null or empty result, and only methods that declare PdmException
 * pass errors on.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.query.FinderService;
import com.teamcenter.services.loose.query.SavedQueryService;
import com.teamcenter.services.loose.query._2006_03.SavedQuery;
import com.teamcenter.services.loose.query._2007_06.Finder;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.service.query.PdmQueryInput;
import com.caltelix.xci.pdm.service.query.PdmQueryResult;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.TcException;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.commons.util.TcUTypeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TcUQueryUtil {
	/**
	 * Saved query names handed to getQuery, which compares them with the server's query names
	 * while ignoring case.
	 */
	public static final String GENERAL_QUERY_NAME = "General...";
	public static final String PROJECTS_QUERY_NAME = "Projects...";
	public static final String ITEM_REVISION_QUERY_NAME = "Item Revision...";
	public static final String ITEM_QUERY_NAME = "Item...";
	public static final String ITEM_ID_QUERY_NAME = "Item ID";
	public static final String DATASET_QUERY_NAME = "Dataset...";
	public static final String ADMIN_EMPLOYEE_QUERY_NAME = "Admin - Employee Information";
	public static final String __WEB_GROUP_QUERY_NAME = "__WEB_group";
	/**
	 * Preference name that findDatasetByNameAndType reads and temporarily overrides around the
	 * dataset query.
	 */
	public static final String QRY_DATASET_DISPLAY_OPTION = "QRY_dataset_display_option";
	public static final String QRY_SEARCH_TYPE_HIERARCHY = "QRY_search_type_hierarchy";

	private static final Logger LOG = LogManager.getLogger(TcUQueryUtil.class);
	/**
	 * Maps the caller's spelling of a query name to the server's saved query object. Entries are
	 * never removed. A name that is not found is never stored, so each later lookup of that name
	 * fetches the full query list again.
	 */
	private static final Map<String, ModelObject> queries = Collections.synchronizedMap(new HashMap<String, ModelObject>());
	
	/**
	 * Resolves the saved query by name and then runs it. A ServiceException from the lookup is
	 * rethrown as TcException. If no query has that name, getQuery returns null and that null is
	 * passed on as the query.
	 */
	public static ModelObjectProxy[] query(Session session, String queryName, String[] queryFieldNames, String[] queryFieldValues, boolean populateCommonAttributes, int maxHits) throws PdmException {
		ModelObject query;
		try {
			query = getQuery(session, queryName);
		}
		catch (ServiceException e) {
			throw new TcException(e);
		}
		
		return query(session, query, queryFieldNames, queryFieldValues, populateCommonAttributes, maxHits);
	}

	/**
	 * Runs a query the caller already holds as a proxy. The query must already be in the session's
	 * model cache, otherwise a PdmException is thrown before any server call.
	 */
	public static ModelObjectProxy[] runQuery(Session session, ModelObjectProxy queryProxy, String[] queryFieldNames, String[] queryFieldValues, boolean populateCommonAttributes, int maxHits) throws PdmException {
		ModelObject query = session.getCache().getModelObject(queryProxy);
		if(query == null) throw new PdmException(queryProxy.toString() + " is not loaded in the model manager");
		
		return query(session, query, queryFieldNames, queryFieldValues, populateCommonAttributes, maxHits);
	}

	/**
	 * Runs a single saved query and returns its hits as proxies. Names and values are paired by
	 * index, so both arrays must have the same length. With populateCommonAttributes, defaults are
	 * added for entries the caller left out. For example, names {"Item ID"} with values {"A1"} and
	 * a default Type=Item become {"Item ID","Type"} with {"A1","Item"}. Returns null when the
	 * response does not hold exactly one result set.
	 */
	private static ModelObjectProxy[] query(Session session, ModelObject query, String[] queryFieldNames, String[] queryFieldValues, boolean populateCommonAttributes, int maxHits) throws PdmException {
		Tasklogger.startFunction("TcUQueryUtil.query");

		List<String> attributeNames = new ArrayList<>();
		List<String> attributeValues = new ArrayList<>();

		// Run the saved query
		SavedQueryService savedQueryService = SavedQueryService.getService(session.getConnection());

		// The arrays are copied into lists so that defaults can be appended without changing the
		// caller's arrays.
		attributeNames.addAll(Arrays.asList(queryFieldNames));		
		attributeValues.addAll(Arrays.asList(queryFieldValues));
		
		if(populateCommonAttributes) {
			// describeSavedQueries returns each field of the query together with its default
			// value. Only one query is described, so only fieldLists[0] is read.
			SavedQuery.DescribeSavedQueriesResponse resp = savedQueryService.describeSavedQueries(new ModelObject[] { query });	
			ServiceDataHelper.outputErrors(LOG, resp.serviceData);
			
			for (SavedQuery.SavedQueryFieldObject field : resp.fieldLists[0].fields) {
				// A default is added only when its value is non-blank and its entry name is
				// non-blank and not already supplied, so the caller's values always win over
				// defaults.
				if (field.value != null && field.value.trim().length() != 0) {
					if (!attributeNames.contains(field.entryName) && 
						field .entryName != null && field.entryName.trim().length() != 0) {
						attributeNames.add(field.entryName);
						attributeValues.add(field.value);
					}
				}			
			}
		}
		
		@SuppressWarnings("deprecation")
		com.teamcenter.services.loose.query._2008_06.SavedQuery.QueryInput[] queryInput = new com.teamcenter.services.loose.query._2008_06.SavedQuery.QueryInput[1];
		queryInput[0] = new com.teamcenter.services.loose.query._2008_06.SavedQuery.QueryInput();
		// Set the maximum number of results
		if(maxHits < 0) maxHits = 0;
		// Any negative maxHits has been clamped to 0 before it reaches the request.
		queryInput[0].maxNumToReturn = maxHits;
		// Set the saved query
		queryInput[0].query = query;
		// Set the query entries
		queryInput[0].entries = attributeNames.toArray(new String[attributeNames.size()]);
		// Entries and values stay aligned by index, which is how the server pairs each entry with
		// its value.
		queryInput[0].values = attributeValues.toArray(new String[attributeValues.size()]);
		// Execute the saved query
		com.teamcenter.services.loose.query._2007_09.SavedQuery.SavedQueriesResponse results = savedQueryService.executeSavedQueries(queryInput);
		ServiceDataHelper.outputErrors(LOG, results.serviceData);

		com.teamcenter.services.loose.query._2007_09.SavedQuery.QueryResults[] res = results.arrayOfResults;

		// Only one QueryInput was sent, so any number of result sets other than one is treated as
		// no answer and returns null.
		if (results.arrayOfResults.length != 1) return null;

		// The server returns only UIDs, and TcUUtil resolves them into proxies for this session.
		ModelObjectProxy[] hits = TcUUtil.getObjectsForUids(session, res[0].objectUIDS);
		
		Tasklogger.endFunction("TcUQueryUtil.query");
		return hits;
	}
	
	/**
	 * Sends one request that carries one QueryInput per PdmQueryInput, all against the same saved
	 * query. With populateCommonAttributes, the defaults are described once and reused for every
	 * input. Returns one PdmQueryResult per result set in the order the server returns them, and
	 * the count is not compared with the number of inputs.
	 */
	@SuppressWarnings("deprecation")
	private static List<PdmQueryResult> queryBulk(Session session, ModelObject query, List<PdmQueryInput> queryInputs, boolean populateCommonAttributes) {
		final String TASKNAME = "TcUQueryUtil.queryBulk";
		Tasklogger.startFunction(TASKNAME);

		SavedQueryService savedQueryService = SavedQueryService.getService(session.getConnection());
		SavedQuery.SavedQueryFieldListObject fieldList = null;
		if(populateCommonAttributes) {
			SavedQuery.DescribeSavedQueriesResponse resp = savedQueryService.describeSavedQueries(new ModelObject[] { query });	
			ServiceDataHelper.outputErrors(LOG, resp.serviceData);
			
			// fieldList stays null unless populateCommonAttributes is set, and the loop below
			// reads it only under the same flag.
			fieldList = resp.fieldLists[0];
		}
		
		// build saved query request 
		com.teamcenter.services.loose.query._2008_06.SavedQuery.QueryInput[] queryInput = new com.teamcenter.services.loose.query._2008_06.SavedQuery.QueryInput[queryInputs.size()];
		
		for(int i = 0; i < queryInputs.size(); i++) {
			PdmQueryInput queryParams = queryInputs.get(i);
			
			// Populate list of common attributes for saved query
			if(populateCommonAttributes) {
				for(SavedQuery.SavedQueryFieldObject field : fieldList.fields) {
					if (field.value != null &&
						!field.value.trim().isEmpty()) {
						// Defaults are appended straight into the caller's PdmQueryInput lists.
						// Because of the contains check, running the same input again does not add
						// duplicates.
						if (!queryParams.attributeNames.contains(field.entryName) && 
							field .entryName != null && !field.entryName.trim().isEmpty()) {
							queryParams.attributeNames.add(field.entryName);
							queryParams.attributeValues.add(field.value);
						}
					}			
				}
			}
			
			// Negative maxNumToReturn values are clamped to 0, in the same way as the single
			// query.
			com.teamcenter.services.loose.query._2008_06.SavedQuery.QueryInput qi = new com.teamcenter.services.loose.query._2008_06.SavedQuery.QueryInput();
			// Set the maximum number of results
			qi.maxNumToReturn = Math.max(queryParams.maxNumToReturn, 0);
			// Set the saved query
			qi.query = query;
			// Set the query entries
			qi.entries = queryParams.attributeNames.toArray(new String[]{});
			qi.values = queryParams.attributeValues.toArray(new String[]{});
			
			queryInput[i] = qi;
		}
		
		// Execute the saved query
		com.teamcenter.services.loose.query._2007_09.SavedQuery.SavedQueriesResponse results = savedQueryService.executeSavedQueries(queryInput);
		ServiceDataHelper.outputErrors(LOG, results.serviceData);

		// build query result list
		List<PdmQueryResult> queryResults = new ArrayList<>();
		
		// Each result set's UIDs are resolved into proxies separately, keeping the server's order.
		for(com.teamcenter.services.loose.query._2007_09.SavedQuery.QueryResults res : results.arrayOfResults) {
			ModelObjectProxy[] hits = TcUUtil.getObjectsForUids(session, res.objectUIDS);
			queryResults.add(new PdmQueryResult(hits));
		}
				
		Tasklogger.endFunction(TASKNAME);
		return queryResults;
	}

	/**
	 * Returns the cached saved query for the name. On a miss it fetches every saved query, caches
	 * the first one whose name matches ignoring case, and stores it under the caller's spelling.
	 * Returns null when nothing matches.
	 */
	protected static ModelObject getQuery(Session session, String query) throws ServiceException {
		Tasklogger.startFunction("TcUQueryUtil.getQuery");
		// Holding the map's lock across the check, fetch and put means concurrent first lookups of
		// a name do not each fetch the query list.
		synchronized(queries) {
	        if (!queries.containsKey(query)) {
	    		SavedQueryService qs = SavedQueryService.getService(session.getConnection());
				SavedQuery.GetSavedQueriesResponse queriesInfo = qs.getSavedQueries();
				ServiceDataHelper.outputErrors(LOG, queriesInfo.serviceData);
				
	    		// Loop through the list of SavedQueryObject objects
	    		for (int i = 0; i < queriesInfo.queries.length; i++) {
	    			// The scan stops at the first match, so with several names differing only in
	    			// case, the first one the server lists wins.
	    			SavedQuery.SavedQueryObject savedQueryObject = queriesInfo.queries[i];
	    			
	    			// If the requested query is found, cache it
	    			if (savedQueryObject.name.equalsIgnoreCase(query)) {
	    				queries.put(query, savedQueryObject.query);
	    				break;
	    			}
	    		}
	        }
	        
        	Tasklogger.endFunction("TcUQueryUtil.getQuery");
	        return queries.get(query);
		}
	}

	/**
	 * Runs the item ID query with maxHits 0 and returns the first hit whose type string exactly
	 * equals type. The comparison is case-sensitive and does not match subtypes, and type must not
	 * be null. Returns null when nothing matches or the query failed.
	 */
	public static ModelObjectProxy findItemByIdAndType(Session session, String id, String type) {
		ModelObjectProxy temp = null;
		ModelObjectProxy[] items = findItemById(session,id,0);
		if (items!=null) {
			for (ModelObjectProxy item : items) {
				if (item.getType().contentEquals(type)) {
					temp = item;
					break;
				}
			}
		}
		return temp;
	}

	/**
	 * Asks for at most one hit and returns it, or null when there are no hits or the query failed.
	 */
	public static ModelObjectProxy findItemById(Session session, String id) {
		ModelObjectProxy[] mos = findItemById(session, id, 1);
		if (mos != null && mos.length > 0) {
			return mos[0];
		}
		return null;
	}
	/**
	 * Returns an empty array when there are no hits. Returns null only when the query throws
	 * PdmException, which is logged here rather than passed on.
	 */
	public static ModelObjectProxy[] findItemById(Session session, String id, int maxHits) {
		Tasklogger.startFunction("TcUQueryUtil.findItemById");
		ModelObjectProxy[] ret = null;
		String[] fieldNames = { "Item ID" };
		String[] fieldValues = { id };
		try {
			ModelObjectProxy[] mos = query(session, ITEM_ID_QUERY_NAME, fieldNames, fieldValues, false, maxHits);
			if (mos == null || mos.length < 1) {
				ret = new ModelObjectProxy[0];
			}
			else {
				ret = mos;
			}
		} 
		catch (PdmException e) {
			LOG.warn(e.getMessage(), e);
		}
		Tasklogger.endFunction("TcUQueryUtil.findItemById");
		return ret;
	}

	/**
	 * Does for revisions what findItemByIdAndType does for items, with the same exact,
	 * case-sensitive type match on the first matching hit.
	 */
	public static ModelObjectProxy findItemRevByIdAndType(Session session, String id, String revId, String type) {
		ModelObjectProxy temp = null;
		ModelObjectProxy[] itemRevs = findItemRevById(session, id, revId, 0);
		if (itemRevs != null) {
			for (ModelObjectProxy itemRev : itemRevs) {
				if (itemRev.getType().contentEquals(type)) {
					temp = itemRev;
					break;
				}
			}
		}
		return temp;
	}
	/**
	 * Asks for at most one revision and returns it, or null when there is none, an argument is
	 * blank, or the query failed.
	 */
	public static ModelObjectProxy findItemRevById(Session session, String id, String revId) {
		ModelObjectProxy[] mos = findItemRevById(session, id, revId, 1);
		if (mos != null && mos.length > 0) {
			return mos[0];
		}
		return null;
	}
	/**
	 * Both id and revId must be non-empty, otherwise null is returned without querying. As with
	 * findItemById, an empty array means no hits and null means failure.
	 */
	public static ModelObjectProxy[] findItemRevById(Session session, String id, String revId, int maxHits) {
		Tasklogger.startFunction("TcUQueryUtil.findItemRevById");
		ModelObjectProxy[] ret = null;
		if (id == null || id.length() == 0 || revId == null || revId.length() == 0) {
			return null;
		}
		
		String[] fieldNames = { "Item ID", "Revision" };
		String[] fieldValues = { id, revId };
		
		try {
			ModelObjectProxy[] mos = query(session, ITEM_REVISION_QUERY_NAME, fieldNames, fieldValues, false, maxHits);
			if (mos != null && mos.length != 0) {
				// The type check only logs non-revision hits at debug level, and the results are
				// returned unfiltered either way.
				if (LOG.isDebugEnabled()) {
					for (int i = 0; i < mos.length; i++) {
						if (!TcUTypeUtil.isTypeOf(session, mos[i], "ItemRevision")) {
							LOG.debug("search returned not an item revision (" + i + ")");
						}
					}
				}
				ret = mos;
			}
			else {
				LOG.debug("search for ItemRevision [" + id + "/" + revId + "] returned no result");
				ret = new ModelObjectProxy[0];
			}
		} 
		catch (PdmException e) {
			LOG.warn(e.getMessage(), e);
		}
		Tasklogger.endFunction("TcUQueryUtil.findItemRevById");
		return ret;
	}

	/**
	 * Searches with the item query using paired attribute lists. Null lists or lists of different
	 * sizes return null. The caller's lists are changed in place: "Type" is appended when type is
	 * given, and every pair whose value is null or empty is removed. messages must be non-null
	 * because it receives a note on no hits or failure.
	 */
	public static ModelObjectProxy[] findItemByAttributes(Session session, String type, List<String> fieldNames, List<String> fieldValues, List<String> messages, int maxHits) {
		Tasklogger.startFunction("TcUQueryUtil.findItemByAttributes");
		ModelObjectProxy[] ret = null;
		if(fieldNames == null || fieldValues == null || fieldNames.size() != fieldValues.size()) return null;
		
		if(!StringUtil.isNullOrEmpty(type)) {
			fieldNames.add("Type");
			fieldValues.add(type);
		}
		
		// The loop runs backwards so that remove(i) never shifts an index not yet visited. For
		// example, values ["A", "", null] lose index 2 and then index 1, leaving ["A"].
		for(int i = fieldValues.size() - 1; i >= 0; i--) {
			if(StringUtil.isNullOrEmpty(fieldValues.get(i))) {
				fieldNames.remove(i);
				fieldValues.remove(i);
			}
		}
		
		String[] fieldNamesArr = fieldNames.toArray(new String[fieldNames.size()]);
		String[] fieldValuesArr = fieldValues.toArray(new String[fieldValues.size()]);
		
		try {
			// If every pair was removed, Type "*" is used so that the query still gets one entry.
			if(fieldNamesArr.length == 0) {
				fieldNamesArr = new String[] {"Type"};
				fieldValuesArr = new String[] {"*"};
			}
			ModelObjectProxy[] mos = query(session, ITEM_QUERY_NAME, fieldNamesArr, fieldValuesArr, false, maxHits);
			if (mos == null || mos.length == 0) {
				// type may be null here, in which case the message reads "search for null".
				messages.add("search for " + type + " returned no result");
				LOG.debug("search for " + type + " returned no result");
			}
			ret = mos;
		} 
		catch (PdmException e) {
			messages.add(e.getMessage());
			LOG.warn(e.getMessage(), e);
		}
		Tasklogger.endFunction("TcUQueryUtil.findItemByAttributes");
		return ret;
	}

	/**
	 * Works like findItemByAttributes but uses the item revision query and logs why it rejects
	 * input. If every pair is removed, the query runs with no entries, because there is no "*"
	 * fallback here.
	 */
	public static ModelObjectProxy[] findItemRevByAttributes(Session session, String type, List<String> fieldNames, List<String> fieldValues, List<String> messages, int maxHits) {
		Tasklogger.startFunction("TcUQueryUtil.findItemRevByAttributes");
		ModelObjectProxy[] ret = null;
		if(fieldNames == null || fieldValues == null) {
			LOG.error("Query attribute names or values not provided: names [{}] values [{}]", 
					fieldNames == null ? "null" : String.join(", ", fieldNames), fieldValues == null ? "null" : String.join(", ", fieldValues));
			
			return null;
		}
		if(fieldNames.size() != fieldValues.size()) {
			LOG.error("Query attribute names and values of different size: names [{}][{}] values [{}][{}]", 
					fieldNames.size(), String.join(", ", fieldNames), fieldValues.size(), String.join(", ", fieldValues));

			return null;
		}
		
		// As in the item version, the caller's lists are changed in place.
		if(!StringUtil.isNullOrEmpty(type)) {
			fieldNames.add("Type");
			fieldValues.add(type);
		}
		
		for(int i = fieldValues.size() - 1; i >= 0; i--) {
			if(StringUtil.isNullOrEmpty(fieldValues.get(i))) {
				fieldNames.remove(i);
				fieldValues.remove(i);
			}
		}
		
		String[] fieldNamesArr = fieldNames.toArray(new String[fieldNames.size()]);
		String[] fieldValuesArr = fieldValues.toArray(new String[fieldValues.size()]);
		
		try {
			ModelObjectProxy[] mos = query(session, ITEM_REVISION_QUERY_NAME, fieldNamesArr, fieldValuesArr, false, maxHits);
			if (mos == null || mos.length == 0) {
				messages.add("search for " + type + " returned no result");
				LOG.debug("search for " + type + " returned no result");
			}
			ret = mos;
		} 
		catch (PdmException e) {
			messages.add(e.getMessage());
			LOG.warn(e.getMessage(), e);
		}
		Tasklogger.endFunction("TcUQueryUtil.findItemRevByAttributes");
		return ret;
	}

	/**
	 * Find revisions by attributes in bulk.
	 * 
	 * @param session Session to use
	 * @param queryParams list of {@link PdmQueryInput} to run query
	 * @return list of {@link PdmQueryResult}
	 */
	public static List<PdmQueryResult> findItemRevByAttributesBulk(Session session, List<PdmQueryInput> queryParams) throws PdmException {
		final String TASKNAME = "TcUQueryUtil.findItemRevByAttributesBulk";
		Tasklogger.startFunction(TASKNAME);
		
		// Every input is validated and normalized before any server call, so an invalid input
		// throws IllegalArgumentException and nothing is queried. Inputs before it have already
		// been changed in place by then.
		for(PdmQueryInput queryParam : queryParams) {
			validateItemRevisionQueryInput(queryParam);
		}
		
		try {
			// Defaults are not merged here. A ServiceException from resolving the query becomes a
			// PdmException, and the finally block closes the task log on every path.
			ModelObject query = getQuery(session, TcUQueryUtil.ITEM_REVISION_QUERY_NAME);
			return queryBulk(session, query, queryParams, false);
		} 
		catch (ServiceException e) {
			throw new PdmException("Failed to load Saved Query [" + TcUQueryUtil.ITEM_REVISION_QUERY_NAME + "]: " + e.getMessage(), e);
		}
		finally {	
			Tasklogger.endFunction(TASKNAME);
		}
	}
	
	/**
	 * Validate input for queries on ItemRevisions
	 * 
	 * Throws IllegalArgumentException if input is not valid.
	 * 
	 * @param queryParams {@link PdmQueryInput} to run
	 */
	private static void validateItemRevisionQueryInput(PdmQueryInput queryParams) {
		// Besides the checks, this normalizes the input in place, in the same way as
		// findItemRevByAttributes: "Type" is appended when objectType is set, and pairs with null
		// or empty values are dropped.
		String type = queryParams.objectType;
		
		if(queryParams.attributeNames == null || queryParams.attributeValues == null) {
			String errorMessage = "Query attribute names or values not provided: names ["
					+ (queryParams.attributeNames == null ? "null" : String.join(", ", queryParams.attributeNames)) + "] values ["
					+ (queryParams.attributeValues == null ? "null" : String.join(", ", queryParams.attributeValues)) + "]";
			
			LOG.error(errorMessage);
			throw new IllegalArgumentException(errorMessage);
		}	
		if(queryParams.attributeNames.size() != queryParams.attributeValues.size()) {
			String errorMessage = "Query attribute names and values of different size: names ["
					+ queryParams.attributeNames.size() + "][" + String.join(", ", queryParams.attributeNames) 
					+ "] values [" + queryParams.attributeValues.size() + "]["+ String.join(", ", queryParams.attributeValues) + "]";
			
			LOG.error(errorMessage);
			throw new IllegalArgumentException(errorMessage);
		}
		
		if(!StringUtil.isNullOrEmpty(type)) {
			queryParams.attributeNames.add("Type");
			queryParams.attributeValues.add(type);
		}
		
		// Iterating backwards keeps the indices valid while pairs are removed.
		for(int i = queryParams.attributeValues.size() - 1; i >= 0; i--) {
			if(StringUtil.isNullOrEmpty(queryParams.attributeValues.get(i))) {
				queryParams.attributeNames.remove(i);
				queryParams.attributeValues.remove(i);
			}
		}		
	}


	/**
	 * Finds datasets by exact name and type, and keeps only those whose object_name equals
	 * object_string and whose active_seq is not 0. Returns null for a blank name or type, for no
	 * hits, or on error. Returns an empty list when hits exist but all are filtered out.
	 */
	public static List<ModelObjectProxy> findDatasetByNameAndType(Session session, String name, String type, int maxHits) {
		Tasklogger.startFunction("TcUQueryUtil.findDatasetByNameAndType");
		List<ModelObjectProxy> ret = null;

		if (StringUtil.isNullOrEmpty(name) || StringUtil.isNullOrEmpty(type)) {
			Tasklogger.endFunction("TcUQueryUtil.findDatasetByNameAndType");
			return null;
		}
		
		String[] fieldNames = { "Name", "Dataset Type" };
		String[] fieldValues = { name, type };
		
		try {
			// A non-null result is assumed to have at least one element, since origValue[0] is
			// read below.
			String[] origValue = TcUPreferencesUtil.getPreference(session, QRY_DATASET_DISPLAY_OPTION);
			// The dataset display option is forced to "2" just for this query and restored
			// afterwards. If the query throws, the restore below is skipped and the
			// preference keeps the value "2".
			if (origValue != null && !origValue[0].equals("2")) {
				// The same condition guards the restore below, so the preference is only written
				// back when this call changed it.
				TcUPreferencesUtil.setPreference(session, QRY_DATASET_DISPLAY_OPTION, new String[] { "2" });
			}
			
			ModelObjectProxy[] mos = query(session, DATASET_QUERY_NAME, fieldNames, fieldValues, false, maxHits);
		
			if (origValue != null && !origValue[0].equals("2")) {
				TcUPreferencesUtil.setPreference(session, QRY_DATASET_DISPLAY_OPTION, origValue);
			}

			if (mos == null || mos.length == 0) {
				LOG.debug("search for Dataset [" + type + ":" + name + "] returned no result");
			}
			else {
				// All three properties are loaded in one call before the loop reads them for each
				// object.
				TcUPropertyUtil.loadProperties(session, mos, new String[] {"object_name", "object_string", "active_seq"});
				
				List<ModelObjectProxy> found = new ArrayList<>();
					for (ModelObjectProxy temp : mos) {
						// Hits that are not Dataset or a subtype of it are logged and skipped.
						if (!TcUTypeUtil.isTypeOf(session, temp, "Dataset")) {
							LOG.warn("found wrong Type: [" + temp.getType() + "]");
							continue;
						}
						String objName = TcUPropertyUtil.getPropertyDisplayableValue(session, temp, "object_name");
						String objStr = TcUPropertyUtil.getPropertyDisplayableValue(session, temp, "object_string");
						// For example, name "A" with string "A" passes on to the active_seq check,
						// while "A" against "B", or either one blank, is skipped.
						if (StringUtil.isNullOrEmpty(objName) || StringUtil.isNullOrEmpty(objStr) || !objName.equals(objStr)) {
							LOG.debug("ignored non Version 0: [" + objName + "] != [" + objStr + "]");
							continue;
						}
						// active_seq is read as an integer, and only nonzero values are kept.
						int activeSeq = TcUPropertyUtil.getPropertyIntValue(session, temp, "active_seq");
						if (activeSeq != 0) {
							found.add(temp);
						}
						else {
							LOG.debug("ignored non Version 0: [" + objName + "] == [" + objStr + "] but active_seq: [" + activeSeq + "]");
						}
					}
					ret = found;
			}
		}
		catch (ServiceException e) {
			LOG.warn(e.getMessage(), e);
		} 
		catch (PdmException e) {
			LOG.warn(e.getMessage(), e);
		}
		Tasklogger.endFunction("TcUQueryUtil.findDatasetByNameAndType");
		return ret;
	}

	/**
	 * Follows relationType from base to objects of datasetType and keeps Datasets whose
	 * object_name exactly equals datasetName. Returns null when an argument is null or blank or
	 * nothing is related, and returns an empty list when related objects exist but none match.
	 */
	public static List<ModelObjectProxy> findRelatedDatasetByNameAndType(Session session, ModelObjectProxy base, String datasetName, String relationType, String datasetType) {
		Tasklogger.startFunction("TcUQueryUtil.findRelatedDatasetByNameAndType");
		List<ModelObjectProxy> ret = null;
		if (base == null || datasetName == null || datasetName.length() <= 0 || relationType == null || relationType.length() <= 0 || datasetType == null || datasetType.length() <= 0) {
			Tasklogger.endFunction("TcUQueryUtil.findRelatedDatasetByNameAndType");
			return null;
		}
		ModelObjectProxy[][] relatedRels = TcUStructureUtil.expandGRMRelation(session, new ModelObjectProxy[]{base}, new String[] {relationType}, datasetType);
		// Only one base object was expanded, so row 0 holds all of its related objects.
		ModelObjectProxy[] relateds = relatedRels[0];
		if (relateds.length > 0) {
			List<ModelObjectProxy> found = new ArrayList<>();
			TcUPropertyUtil.loadProperties(session, relateds, new String[] {"object_name"});
			for (ModelObjectProxy related : relateds) {
				if (TcUTypeUtil.isTypeOf(session, related, "Dataset")) {
					String objName = TcUPropertyUtil.getPropertyDisplayableValue(session, related, "object_name");
					if (objName != null && objName.equals(datasetName)) {
						found.add(related);
					}
				}
			}
			ret = found;
		}
		Tasklogger.endFunction("TcUQueryUtil.findRelatedDatasetByNameAndType");
		return ret;
	}

	/**
	 * Looks up a user through the employee information query with a limit of 1. Returns the hit
	 * only when exactly one object comes back. A PdmException is logged and null is returned.
	 */
	public static ModelObjectProxy getUserById(Session session, String userId) {
		Tasklogger.startFunction("TcUQueryUtil.getUserById");
		ModelObjectProxy ret = null;
		String[] fieldNames = { "User ID" };
		String[] fieldValues = {userId};
		try {
			ModelObjectProxy[] mos = TcUQueryUtil.query(session, ADMIN_EMPLOYEE_QUERY_NAME, fieldNames, fieldValues, false, 1);
			if (mos.length == 1) {
				ret = mos[0];
			}
		} 
		catch (PdmException e) {
			LOG.warn("could not get user " + userId, e);
		}
		Tasklogger.endFunction("TcUQueryUtil.getUserById");
		return ret;
	}

	public static ModelObjectProxy getGroupByName(Session session, String groupName) {
		Tasklogger.startFunction("TcUQueryUtil.getGroupByName");
		ModelObjectProxy ret = null;
		String[] fieldNames = { "Name" };
		String[] fieldValues = {groupName};
		try {
			// Queries by group name with a limit of 1 and returns the first hit, or null when
			// there is none or the query failed.
			ModelObjectProxy[] mos = TcUQueryUtil.query(session, __WEB_GROUP_QUERY_NAME, fieldNames, fieldValues, false, 1);
			if (mos != null && mos.length > 0) {
				ret = mos[0];
			}
		} 
		catch (PdmException e) {
			LOG.warn("could not get group " + groupName, e);
		}
		Tasklogger.endFunction("TcUQueryUtil.getGroupByName");
		return ret;
	}
	
	/**
	 * Searches workspace objects by name through FinderService, optionally restricted to an owner
	 * resolved from ownerId through getUserById. A blank objectType defaults to "*Folder*", and
	 * only Folder or subtype hits are returned. A ServiceException is logged and the list
	 * collected so far is returned.
	 */
	public static List<ModelObjectProxy> findFolder(Session session, String objectName, String objectType, String ownerId)  throws PdmException {
		Tasklogger.startFunction("TcUQueryUtil.findFolder");
		try {
			List<ModelObjectProxy> folderMOs = new ArrayList<>();
			try {
				ModelObjectProxy owner = null;
				if(!StringUtil.isNullOrEmpty(ownerId))
					owner = getUserById(session, ownerId);
				FinderService service = FinderService.getService(session.getConnection());
				Finder.WSOFindSet[] find = new Finder.WSOFindSet[1];
				find[0] = new Finder.WSOFindSet();
				find[0].criterias = new Finder.WSOFindCriteria[1];
				find[0].criterias[0] = new Finder.WSOFindCriteria();
				find[0].criterias[0].scope = "WSO_scope_All";
				find[0].criterias[0].owner = session.getCache().getModelObject(owner);
				// Only one find set with one criteria is sent, so outputList[0] below holds all
				// the hits.
				find[0].criterias[0].objectType = StringUtil.isNullOrEmpty(objectType) ? "*Folder*" : objectType;
				find[0].criterias[0].objectName = objectName;
				Finder.FindWorkspaceObjectsResponse res = service.findWorkspaceObjects(find);
				ServiceDataHelper.outputErrors(LOG, res.serviceData);
				if (res.outputList != null && res.outputList.length > 0) {
					ModelObject[] mos = res.outputList[0].foundObjects;
					for (int i = 0; i < mos.length; i++) {
						if (TcUTypeUtil.isTypeOf(session, mos[i], "Folder")) {
							folderMOs.add(new ModelObjectProxy(session, mos[i]));
						}
					}
				}
			}
			catch (ServiceException e) {
				LOG.warn("could not find " + objectName + " folder", e);
			}
			return folderMOs;
		}
		finally {
			Tasklogger.endFunction("TcUQueryUtil.findFolder");
		}
	}

	/**
	 * Same find as findFolder without an owner. Hits are kept only when isTypeOf matches
	 * objectType, so objectType is used both as the search pattern and as the type name for the
	 * filter.
	 */
	public static List<ModelObjectProxy> findWorkspaceObject(Session session, String objectType, String objectName)  throws PdmException {
		Tasklogger.startFunction("TcUQueryUtil.findWorkspaceObject");
		try {
			List<ModelObjectProxy> objectsMO = new ArrayList<>();
			try {
				FinderService service = FinderService.getService(session.getConnection());
				Finder.WSOFindSet[] find = new Finder.WSOFindSet[1];
				find[0] = new Finder.WSOFindSet();
				find[0].criterias = new Finder.WSOFindCriteria[1];
				find[0].criterias[0] = new Finder.WSOFindCriteria();
				find[0].criterias[0].scope = "WSO_scope_All";
				find[0].criterias[0].owner = null;
				find[0].criterias[0].objectType = objectType;
				find[0].criterias[0].objectName = objectName;
				Finder.FindWorkspaceObjectsResponse res = service.findWorkspaceObjects(find);
				ServiceDataHelper.outputErrors(LOG, res.serviceData);
				if (res.outputList != null && res.outputList.length > 0) {
					ModelObject[] mos = res.outputList[0].foundObjects;
					for (int i = 0; i < mos.length; i++) {
						if (TcUTypeUtil.isTypeOf(session, mos[i], objectType)) {
							objectsMO.add(new ModelObjectProxy(session, mos[i]));
						}
					}
				}
			}
			catch (ServiceException e) {
				LOG.warn("could not find " + objectName + " Workspace object of type " + objectType, e);
			}
			return objectsMO;
		}
		finally {
			Tasklogger.endFunction("TcUQueryUtil.findWorkspaceObject");
		}
	}

	/**
	 * Uses the type "VariantRule" by default.
	 */
	public static List<ModelObjectProxy> findVariantRule(Session session, String objectName)  throws PdmException {
		return findVariantRule(session, objectName, "VariantRule");
	}
	
	/**
	 * Same find-and-filter flow as findWorkspaceObject, returning hits of objectType. A
	 * ServiceException is logged and the collected list, possibly empty, is returned.
	 */
	public static List<ModelObjectProxy> findVariantRule(Session session, String objectName, String objectType)  throws PdmException {
		Tasklogger.startFunction("TcUQueryUtil.findVariantRule");
		try {
			List<ModelObjectProxy> varRuleMOs = new ArrayList<>();
			try {
				FinderService service = FinderService.getService(session.getConnection());
				Finder.WSOFindSet[] find = new Finder.WSOFindSet[1];
				find[0] = new Finder.WSOFindSet();
				find[0].criterias = new Finder.WSOFindCriteria[1];
				find[0].criterias[0] = new Finder.WSOFindCriteria();
				find[0].criterias[0].scope = "WSO_scope_All";
				find[0].criterias[0].owner = null;
				find[0].criterias[0].objectType = objectType;
				find[0].criterias[0].objectName = objectName;
				Finder.FindWorkspaceObjectsResponse res = service.findWorkspaceObjects(find);
				ServiceDataHelper.outputErrors(LOG, res.serviceData);
				if (res.outputList != null && res.outputList.length > 0) {
					ModelObject[] mos = res.outputList[0].foundObjects;
					for (int i = 0; i < mos.length; i++) {
						if (TcUTypeUtil.isTypeOf(session, mos[i], objectType)) {
							varRuleMOs.add(new ModelObjectProxy(session, mos[i]));
						}
					}
				}
			}
			catch (ServiceException e) {
				LOG.warn("could not find " + objectName + " variant rule", e);
			}
			return varRuleMOs;
		}
		finally {
			Tasklogger.endFunction("TcUQueryUtil.findVariantRule");
		}
	}
	
	/**
	 * Creates one saved query and returns the first created object that is an ImanQuery. If there
	 * is none, TcException is thrown with the error text gathered from the service data. The new
	 * query is not put in the name cache, so getQuery fetches the list again to find it.
	 */
	public static ModelObjectProxy createQuery(Session session, String clientId, String queryDesc, String queryClass, String queryClauses) throws PdmException {
		Tasklogger.startFunction("TcUQueryUtil.createQuery");
		try {
			com.teamcenter.services.loose.query._2013_05.SavedQuery.SavedQueryProperties createIn = new com.teamcenter.services.loose.query._2013_05.SavedQuery.SavedQueryProperties();
			createIn.clientId = clientId;
			// the client id is also used as the query name
			createIn.queryName = clientId;
			createIn.queryDesc = queryDesc;
			createIn.queryClass = queryClass;
			createIn.queryClauses = queryClauses;
	
			SavedQueryService q = SavedQueryService.getService(session.getConnection());
			ServiceData sd = q.createSavedQueries(new com.teamcenter.services.loose.query._2013_05.SavedQuery.SavedQueryProperties[] {createIn});
			String errorMsg = ServiceDataHelper.outputErrors(LOG, sd);
			if (sd.sizeOfCreatedObjects() >= 1) {
				for(int i = 0; i < sd.sizeOfCreatedObjects(); i++) {
					ModelObject mo = sd.getCreatedObject(i);
					if (mo != null && TcUTypeUtil.isTypeOf(session, mo, "ImanQuery")) {
						return new ModelObjectProxy(session, mo);				
					}
				}
			}
			// This is reached when nothing was created or no created object was an ImanQuery, and
			// errorMsg holds whatever outputErrors gathered.
			throw new TcException("Could not create query [" + clientId + "] " + errorMsg);
		}
		finally {
			Tasklogger.endFunction("TcUQueryUtil.createQuery");
		}
	}
}
