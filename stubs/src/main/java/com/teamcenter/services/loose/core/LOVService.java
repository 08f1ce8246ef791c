// Stand-in for the Teamcenter client library type LOVService, not the real library.
package com.teamcenter.services.loose.core;

import com.teamcenter.services.loose.core._2013_05.LOV.InitialLovData;
import com.teamcenter.services.loose.core._2013_05.LOV.LOVSearchResults;
import com.teamcenter.services.loose.core._2013_05.LOV.LOVValueRow;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.LinkedHashMap;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core.LOVService, not the real
 * library: the values of a list of values of the in-memory Teamcenter.
 */
public class LOVService {
	private final Connection connection;

	private LOVService(Connection connection) {
		this.connection = connection;
	}

	public static LOVService getService(Connection connection) {
		return new LOVService(connection);
	}

	/** One row holding the values of the list (as many as the filter allows). */
	public LOVSearchResults getInitialLOVValues(InitialLovData data) {
		return connection.call("Core-2013-05-LOV", "getInitialLOVValues", () -> {
			String[] values = (String[]) data.lov.getStored("lov_values");
			int max = data.filterData == null || data.filterData.maxResults <= 0 ? values.length : Math.min(values.length, data.filterData.maxResults);
			// One row holds every value here, while Teamcenter returns one LOVValueRow per value.
			LOVValueRow row = new LOVValueRow();
			row.propInternalValues = new LinkedHashMap<>();
			row.propInternalValues.put("lov_values", java.util.Arrays.copyOf(values, max));
			LOVSearchResults r = new LOVSearchResults();
			r.lovValues = new LOVValueRow[] { row };
			r.serviceData = new ServiceData();
			return r;
		});
	}
}
