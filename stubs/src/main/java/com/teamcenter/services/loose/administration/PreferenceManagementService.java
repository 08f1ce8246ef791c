// Stand-in for the Teamcenter client library type PreferenceManagementService, not the real library.
package com.teamcenter.services.loose.administration;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.administration._2012_09.PreferenceManagement.CompletePreference;
import com.teamcenter.services.loose.administration._2012_09.PreferenceManagement.GetPreferencesResponse;
import com.teamcenter.services.loose.administration._2012_09.PreferenceManagement.PreferenceValue;
import com.teamcenter.services.loose.administration._2012_09.PreferenceManagement.SetPreferences2In;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ErrorValue;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.administration.PreferenceManagementService, not the real library:
 * reads and sets the site preferences of the in-memory Teamcenter.
 */
public class PreferenceManagementService {
	private final Connection connection;

	private PreferenceManagementService(Connection connection) {
		this.connection = connection;
	}

	public static PreferenceManagementService getService(Connection connection) {
		return new PreferenceManagementService(connection);
	}

	/**
	 * includeDefinitions is not read in this stub, so no preference definition is ever returned;
	 * the Teamcenter service adds the definitions when it is true.
	 */
	public GetPreferencesResponse getPreferences(String[] names, boolean includeDefinitions) throws ServiceException {
		return connection.callChecked("Administration-2012-09-PreferenceManagement", "getPreferences", true, () -> {
			Map<String, String[]> prefs = TcServer.get().preferences();
			GetPreferencesResponse r = new GetPreferencesResponse();
			r.data = new ServiceData();
			List<CompletePreference> found = new ArrayList<>();
			for (int i = 0; i < names.length; i++) {
				String[] values = prefs.get(names[i]);
				if (values == null) {
					r.data.addError(new ErrorStack(null, names[i], i, new ErrorValue(1700, 2, "The preference " + names[i] + " does not exist.")));
					continue;
				}
				CompletePreference cp = new CompletePreference();
				cp.name = names[i];
				cp.values = new PreferenceValue();
				cp.values.valueOrigination = "Site";
				cp.values.values = values.clone();
				found.add(cp);
			}
			r.response = found.toArray(new CompletePreference[0]);
			return r;
		});
	}

	public ServiceData setPreferences2(SetPreferences2In[] preferences) throws ServiceException {
		return connection.callChecked("Administration-2012-09-PreferenceManagement", "setPreferences2", true, () -> {
			for (SetPreferences2In p : preferences) {
				TcServer.get().preferences().put(p.preferenceName, p.values == null ? new String[0] : p.values.clone());
			}
			return new ServiceData();
		});
	}

	/** Reads the preferences again; the in-memory server always holds the current ones. */
	public boolean refreshPreferences() throws ServiceException {
		return connection.callChecked("Administration-2012-09-PreferenceManagement", "refreshPreferences", true, () -> true);
	}
}
