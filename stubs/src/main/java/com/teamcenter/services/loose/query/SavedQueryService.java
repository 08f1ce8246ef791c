// Stand-in for the Teamcenter client library type SavedQueryService, not the real library.
package com.teamcenter.services.loose.query;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.query._2006_03.SavedQuery.DescribeSavedQueriesResponse;
import com.teamcenter.services.loose.query._2006_03.SavedQuery.GetSavedQueriesResponse;
import com.teamcenter.services.loose.query._2006_03.SavedQuery.SavedQueryFieldListObject;
import com.teamcenter.services.loose.query._2006_03.SavedQuery.SavedQueryFieldObject;
import com.teamcenter.services.loose.query._2006_03.SavedQuery.SavedQueryObject;
import com.teamcenter.services.loose.query._2007_09.SavedQuery.QueryResults;
import com.teamcenter.services.loose.query._2007_09.SavedQuery.SavedQueriesResponse;
import com.teamcenter.services.loose.query._2008_06.SavedQuery.QueryInput;
import com.teamcenter.services.loose.query._2013_05.SavedQuery.SavedQueryProperties;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ErrorValue;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.ArrayList;
import java.util.List;

import standin.teamcenter.TcQueries;
import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.query.SavedQueryService, not the real library: lists, describes,
 * creates and runs the saved queries of the in-memory Teamcenter (see standin.teamcenter.TcQueries).
 */
public class SavedQueryService {
	private final Connection connection;

	private SavedQueryService(Connection connection) {
		this.connection = connection;
	}

	public static SavedQueryService getService(Connection connection) {
		return new SavedQueryService(connection);
	}

	public GetSavedQueriesResponse getSavedQueries() throws ServiceException {
		return connection.callChecked("Query-2006-03-SavedQuery", "getSavedQueries", true, () -> {
			List<SavedQueryObject> out = new ArrayList<>();
			for (ModelObject q : TcServer.get().all("ImanQuery")) {
				SavedQueryObject o = new SavedQueryObject();
				o.query = q;
				o.name = String.valueOf(q.getValue("query_name"));
				out.add(o);
			}
			GetSavedQueriesResponse r = new GetSavedQueriesResponse();
			r.queries = out.toArray(new SavedQueryObject[0]);
			r.serviceData = new ServiceData();
			return r;
		});
	}

	public DescribeSavedQueriesResponse describeSavedQueries(ModelObject[] queries) {
		return connection.call("Query-2006-03-SavedQuery", "describeSavedQueries", () -> {
			TcQueries engine = TcServer.get().queries();
			DescribeSavedQueriesResponse r = new DescribeSavedQueriesResponse();
			r.fieldLists = new SavedQueryFieldListObject[queries.length];
			for (int i = 0; i < queries.length; i++) {
				List<SavedQueryFieldObject> fields = new ArrayList<>();
				for (TcQueries.Clause c : engine.clauses(queries[i])) {
					if (c.entry() != null) {
						SavedQueryFieldObject f = new SavedQueryFieldObject();
						f.entryName = c.entry();
						f.attributeName = c.path();
						f.value = c.defaultValue();
						fields.add(f);
					}
				}
				r.fieldLists[i] = new SavedQueryFieldListObject();
				r.fieldLists[i].fields = fields.toArray(new SavedQueryFieldObject[0]);
			}
			r.serviceData = new ServiceData();
			return r;
		});
	}

	public SavedQueriesResponse executeSavedQueries(QueryInput[] inputs) {
		return connection.call("Query-2008-06-SavedQuery", "executeSavedQueries", () -> {
			SavedQueriesResponse r = new SavedQueriesResponse();
			r.serviceData = new ServiceData();
			r.arrayOfResults = new QueryResults[inputs.length];
			for (int i = 0; i < inputs.length; i++) {
				QueryResults res = new QueryResults();
				res.query = inputs[i].query;
				try {
					res.objectUIDS = TcServer.get().queries().execute(inputs[i].query, inputs[i].entries, inputs[i].values, inputs[i].maxNumToReturn)
							.stream().map(ModelObject::getUid).toArray(String[]::new);
				} catch (IllegalArgumentException e) {
					res.objectUIDS = new String[0];
					r.serviceData.addError(new ErrorStack(inputs[i].query, null, i, new ErrorValue(14008, 3, e.getMessage())));
				}
				r.arrayOfResults[i] = res;
			}
			return r;
		});
	}

	public ServiceData createSavedQueries(SavedQueryProperties[] properties) {
		return connection.call("Query-2013-05-SavedQuery", "createSavedQueries", () -> {
			ServiceData sd = new ServiceData();
			for (SavedQueryProperties p : properties) {
				// The clientId of each input is never read in this stub, whereas the real client
				// library sends every field of the input to the server.
				ModelObject q = TcServer.get().queries().define(p.queryName, p.queryClass, p.queryClauses);
				q.setValue("query_desc", p.queryDesc);
				sd.addCreated(q);
			}
			return sd;
		});
	}
}
