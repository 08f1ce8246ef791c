/*
 * Validates a list of 3DEXPERIENCE objects by running one query task per entry in parallel on a
 * shared connector and collecting the task results into a new array. Each task looks its entry up
 * by type, name and revision, treats blank fields as wildcards and builds a fresh result with a
 * status, adding the object's actual type, name, major revision and uid for a single match. The
 * connector and the executor are both closed by try-with-resources once the tasks have run.
 */
package com.caltelix.xci.servlet.list;

import com.caltelix.xci.concurrent.BulkTaskExecutor;
import com.caltelix.xci.concurrent.BulkTaskResult;
import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Enovia;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class V6ListValidator extends AbstractListValidator {
	private static final Logger LOG = LogManager.getLogger(V6ListValidator.class);
	
	@Override
	protected JSONArray validateList(final JSONArray listJson) throws XciException {
		// iterate through V6 objects
		final JSONArray result = new JSONArray();
		// Any failure is logged and rethrown as an XciException, so no partial result is returned.
		try(final I3DXConnector connector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
			// create bulk query tasks
			final List<V6BulkQueryTask> bulkQueryTasks = new ArrayList<>();
			for(int i = 0; i < listJson.length(); i++) {
				// The entry index becomes the task id, tying each result back to its list
				// position.
				bulkQueryTasks.add(new V6BulkQueryTask(i, connector, listJson.getJSONObject(i)));
			}
			
			// Parallelism comes from the admin bulk operation setting, or the Enovia default when
			// that block is not configured.
			try(final BulkTaskExecutor executor = new BulkTaskExecutor("3DX BulkPartRevisionQuery",
													(Settings.admin().getEnovia().getBulkOperation() != null
													 ? Settings.admin().getEnovia().getBulkOperation().getVPMReferenceQueryParallelSize()
													 : Enovia.BulkOperation.DEFAULT_VPMREFERENCEQUERYPARALLELSIZE).intValue(),
													bulkQueryTasks)) {
				final List<BulkTaskResult<JSONObject>> bulkQueryResults = executor.run();
				for(int i = 0; i < bulkQueryResults.size(); i++) {
					// set JSON object after possible restoring current order
					result.put(i, bulkQueryResults.get(i));
				}
			}
		}
		catch(final Exception e) {
			LOG.atError().withThrowable(e).log("failed to query 3DEXPERIENCE for object list [{}]: {}", listJson.toString(), e.getMessage());
			throw new XciException(e);
		}
		
		return result;
	}

	
	/**
	 * Each task builds a new result object, so the input entry itself is never changed.
	 */
	private class V6BulkQueryTask implements Callable<BulkTaskResult<JSONObject>> {
		private final int taskId;
		private final I3DXConnector connector;
		private final JSONObject v6Object;
		
		private V6BulkQueryTask(final int taskId, final I3DXConnector connector, final JSONObject v6Object) {
			this.taskId = taskId;
			this.connector = connector;
			this.v6Object = v6Object;
		}

		@Override
		public BulkTaskResult<JSONObject> call() throws Exception {
			// A missing line gives -1 and the line is then left out of the result.
			final int line = v6Object.optInt("line", -1);
			String type = v6Object.getString("type");
			String name = v6Object.getString("name");
			String revision = v6Object.getString("revision");
			
			final JSONObject result = new JSONObject();
			if(line >= 0) {
				result.put("line", line);
			}
			result.put("type", type);
			result.put("name", name);
			result.put("revision", revision);
			
			// query connector, empty values match everything
			final String queryType = type != null && !type.trim().isEmpty() ? type.trim() : "*";
			final String queryName = name != null && !name.trim().isEmpty() ? name.trim() : "*";
			final String queryRevision = revision != null && !revision.trim().isEmpty() ? revision.trim() : "*";
			
			final String[] queryResult = connector.query(queryType, queryName, queryRevision);
			
			// process response
			if(queryResult == null || queryResult.length == 0) {
				String status = "No object found";
				LOG.info("validation result for 3DX TNR [{}][{}][{}]: {}", type, name, revision, status);
				result.put("status", status);							
			}
			else if(queryResult != null && queryResult.length == 1) {
				// fetch resulting object data from query result
				IEnoviaObject enoviaObject = connector.getBusinessObject(queryResult[0]);
				type = enoviaObject.getType();
				name = enoviaObject.getName();
				revision = enoviaObject.getMajorRevision();
				
				if(line >= 0) {
					result.put("line", line);
				}
				result.put("type", type);
				result.put("name", name);
				result.put("revision", revision);
				result.put("uid", queryResult[0]);
				
				final String status = "Valid";
				result.put("status", status);
				LOG.debug("validation result for 3DX TNR [{}][{}][{}]: Valid", type, name, revision);
			}
			else if(queryResult != null && queryResult.length > 1){
				// Several matches fail validation and list every returned id.
				final String status = "More than one object found: "+String.join(", ", queryResult);
				LOG.info("validation result for 3DX TNR [{}][{}][{}]: {}", type, name, revision, status);
				result.put("status", status);
			}
			
			return new BulkTaskResult<>(taskId, result);
		}
		
		@Override
		public String toString() {
			return new StringBuilder("3DX BulkQueryTask [").append(taskId).append("] v6 object [")
					   .append(v6Object.toString()).append(']').toString();
		}
	}
}
