package com.caltelix.xci.scheduler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Scheduler;

import java.util.List;

public class ScheduleUtil {

	/**
	 * Returns the setting list of the first enabled task whose name equals sTaskName, or null when
	 * the scheduler is null or disabled, has no task list, or no enabled task matches.
	 */
	private static List<Scheduler.TaskList.Task.TaskSetting> getTaskSettings(Scheduler scheduler, 
			String sTaskName) {
		if (scheduler != null && scheduler.isEnabled()) {
			if (scheduler.getTaskList() != null) {
				List<Scheduler.TaskList.Task> tasks = scheduler.getTaskList().getTask();
				if (tasks != null && !tasks.isEmpty()) {
					for (Scheduler.TaskList.Task task : tasks) {
						String sName = task.getName();
						// Disabled tasks are skipped even when their name matches, so a later
						// enabled task with the same name can still be found.
						if (task.isEnabled() && !StringUtil.isNullOrEmpty(sName) 
								&& sName.equals(sTaskName)) {
							return task.getTaskSetting();
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the content of the named setting of an enabled scheduler task.
	 * @param taskName name of the task
	 * @param settingName name of the setting
	 * @param defaultValue value returned if the setting is not found
	 * @return the setting content or the default value
	 */
	public static String getTaskSetting(String taskName, String settingName, 
			String defaultValue) {
		List<Scheduler.TaskList.Task.TaskSetting> settings = getTaskSettings(
				Settings.admin().getScheduler(), taskName);
		// A null or empty settings list falls through to the default value, the same as a missing
		// setting.
		if (settings != null && settings.size() > 0) {
			for (Scheduler.TaskList.Task.TaskSetting setting : settings) {
				if (setting != null) {
					// Null entries are skipped, but a setting with a null name would throw here;
					// the first match wins if names repeat.
					if (setting.getName().equals(settingName)) {
						return setting.getContent();
					}
				}
			}
		}
		return defaultValue;
	}

	/**
	 * Writes key/value into the info table of the service transaction's adapter; any failure is
	 * rethrown as a PdmException carrying the key.
	 */
	public static void storeNewStartTime(String key, String value) throws PdmException {
		try{
			DBServiceConnection.getInstance().getServiceTransactionContext().getAdapter().getInfo().put(key, value);
		} catch (Exception e) {
			throw new PdmException("HandleReleasedPdmObjects: failed to set "+key+" to info table: " + e.getMessage(),e);
		} finally {
			// Runs on success and on failure, so the service transaction context is released even
			// when the put throws.
			DBServiceConnection.getInstance().releaseServiceTransactionContext();
		}
	}
}
