package com.caltelix.xci.tcu.util;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.administration.PreferenceManagementService;
import com.teamcenter.services.loose.administration._2012_09.PreferenceManagement;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides access to the PreferenceManagement
 */
@SuppressWarnings("deprecation")
public class TcUPreferencesUtil {
	private static final Logger LOG = LogManager.getLogger(TcUPreferencesUtil.class);

	/**
	 * Set preference.
	 *
	 * @param session
	 *            concrete session
	 * @param name
	 *            name of the preference
	 * @param value
	 *            value of the preference
	 *
	 * @throws ServiceException
	 *             in case of errors.
	 */
	public static void setPreference(Session session, String name, String[] value) throws ServiceException {
		Tasklogger.startFunction("TcUPreferenceUtil.setPreference");
		try {
			PreferenceManagementService service = PreferenceManagementService.getService(session.getConnection());

			PreferenceManagement.SetPreferences2In pref[] = new PreferenceManagement.SetPreferences2In[1];
			pref[0] = new PreferenceManagement.SetPreferences2In();
			pref[0].preferenceName = name;
			// The whole value array is sent as the preference's values; how the server treats a
			// null or empty array is not checked here.
			pref[0].values = value;

			// Errors in the returned service data are only logged, so a partial failure does not
			// throw.
			ServiceData ret = service.setPreferences2(pref);
			ServiceDataHelper.outputErrors(LOG, ret);
		} finally {
			Tasklogger.endFunction("TcUPreferenceUtil.setPreference");
		}
	}

	/**
	 * Get preference.
	 *
	 * @param session
	 *            concrete session
	 * @param name
	 *            name of the preference
	 * @return the set of values of the preference
	 *
	 * @throws ServiceException
	 *             in case of errors.
	 */
	public static String[] getPreference(Session session, String name) throws ServiceException {
		Tasklogger.startFunction("TcUPreferenceUtil.getPreference");
		try {
			PreferenceManagementService service = PreferenceManagementService.getService(session.getConnection());

			PreferenceManagement.GetPreferencesResponse response = service.getPreferences(new String[] { name }, false);
			ServiceDataHelper.outputErrors(LOG, response.data);
			// A missing, empty or null result gives null rather than an empty array, so callers
			// must check for null.
			if ((response.response.length < 1) || (response.response[0] == null) || (response.response[0].values == null)) {
				return null;
			}

			return response.response[0].values.values;
		} finally {
			Tasklogger.endFunction("TcUPreferenceUtil.getPreference");
		}
	}

	/**
	 * Refresh preferences.
	 *
	 * @param session
	 *            concrete session
	 * @return true on success
	 *
	 * @throws ServiceException
	 *             in case of errors.
	 */
	public static boolean refreshPreferences(Session session) throws ServiceException {
		// The start and end names must match each other; this method reuses the getPreference
		// label for both.
		Tasklogger.startFunction("TcUPreferenceUtil.getPreference");
		try {
			PreferenceManagementService prefService = PreferenceManagementService.getService(session.getConnection());
			return prefService.refreshPreferences();
		} finally {
			Tasklogger.endFunction("TcUPreferenceUtil.getPreference");
		}
	}
}
